/*
 * Tests that the corpus loader reads documents from text files and that grids are written as text.
 * One test loads a file with a comment line, a labelled line and an unlabelled line under a count
 * scale. Another splits a file into documents of a fixed number of lines. The last writes one
 * matrix, normalizing each input array so it sums to one, with line i holding element i of every
 * array.
 */
package ch.velsatec.test.sampling.core;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CorpusIOTest {

  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  @Test
  public void parsesLabelsCommentsAndScaledCounts() throws Exception {
    File file = dir.newFile("doc.txt");
    Files.write(file.toPath(), "# comment 9:9\nlabel 2:3 5:1\n7:4.9\n".getBytes());
    CorpusIO corpus = new CorpusIO();

    // The -1 keeps the whole file as one document and 0.5 scales every count: 3 gives 1.5, kept as
    // 1; 1 gives 0.5 and is dropped; 4.9 gives 2.
    corpus.loadDocument(-1, file.getPath(), 0.5f);

    OccurrenceTable doc = corpus.documents[0];
    assertEquals(1, corpus.documents.length);
    assertEquals("label skipped, 3 * 0.5 truncated to 1", Integer.valueOf(1), doc.maps[0].get(2));
    assertEquals("1 * 0.5 truncates to nothing", null, doc.maps[0].get(5));
    assertEquals("a line without label", Integer.valueOf(2), doc.maps[1].get(7));
    // The kept counts add up to three, 1 for word 2 plus 2 for word 7.
    assertEquals(3, doc.getEntryCount());
    // Eight is the largest word id counted, 7, plus one, because word 9 appears only on the
    // comment line.
    assertEquals("comment's word 9 not counted", 8, (int) corpus.vocabSize);
  }

  @Test
  public void splitsInputIntoDocumentsOfGivenLines() throws Exception {
    File file = dir.newFile("docs.txt");
    Files.write(file.toPath(), "1:1\n2:1\n3:1\n4:1\n".getBytes());
    CorpusIO corpus = new CorpusIO();

    corpus.loadDocument(2, file.getPath(), 1);

    assertEquals(2, corpus.documents.length);
    assertEquals(Integer.valueOf(1), corpus.documents[1].maps[1].get(4));
  }

  @Test
  public void writesEachGridRowNormalizedOverColumns() throws Exception {
    File file = dir.newFile("grid.txt");

    CorpusIO.writeGrids(file.getPath(), Arrays.asList(new NormalizedMatrix(new float[] {1, 3}, new float[] {2, 2})));

    assertEquals(Arrays.asList("0.250000 0.500000", "0.750000 0.500000"), Files.readAllLines(file.toPath()));
  }
}
