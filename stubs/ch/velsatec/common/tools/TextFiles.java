/*
 * Stand-in for the maker's library ch.velsatec.common (not available): reads text files.
 * Only the members the project calls.
 */
package ch.velsatec.common.tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public final class TextFiles {

    /** The lines of the named file. */
    public static List<String> readLines(String path) throws FileNotFoundException {
        List<String> lines = new ArrayList<>();
        try (Scanner in = new Scanner(new File(path))) {
            while (in.hasNextLine()) {
                lines.add(in.nextLine());
            }
        }
        return lines;
    }

}
