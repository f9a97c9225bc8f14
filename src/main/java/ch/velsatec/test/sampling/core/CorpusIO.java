/*
 * Reads bag-of-words text files into an array of OccurrenceTable documents, tracks the vocabulary
 * size as one past the largest word id seen, and writes normalized matrices back out as
 * space-separated text. Loading goes through loadDocuments or loadDocument, which both reset the
 * documents and vocabSize fields and then call parseDocument, which appends one table per
 * document. plotDocuments reads that array, so it needs a load call first. The static helpers
 * (list truncation, count remapping, grid and sparse-matrix writers, plot grouping) use no
 * instance state.
 */
package ch.velsatec.test.sampling.core;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Formatter;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.ujmp.core.Matrix;
import org.ujmp.core.SparseMatrix;
import org.ujmp.core.calculation.Calculation;

import ch.velsatec.common.tools.TextFiles;
import ch.velsatec.visual.plot.Plot;
import ch.velsatec.visual.plot.Plots;

public class CorpusIO 
{
    /**
     * Grows by one slot per parsed document; null until a load method runs.
     */
    protected OccurrenceTable[] documents;

    /**
     * One more than the largest word id with a non-zero scaled count; null before loading.
     */
    protected Integer vocabSize;
    /**
     * Shared by all instances and created once by the static block.
     */
    protected static Random random;

    static
    {
        random = new Random();
    }

    public CorpusIO()
    {
        documents = null;
        vocabSize = null;
    }

    /**
     * Removes elements from the end until the list has size elements, e.g. a list of 5 cut to 3
     * loses index 4 and then index 3. A target larger than the current size throws instead of
     * padding.
     */
    public static void truncate(List l, int size)
    {
        if(l.size() < size){ throw new IllegalArgumentException("List smaller than new size!"); }
        while(l.size() > size)
        {
            l.remove(l.size() - 1);
        }
    }

    /**
     * Builds a new vector where each old index i below map.length adds its count to map[i], so
     * several old indices mapped to one new index are summed. Example: map {2,0,2} with src counts
     * [1,4,3] gives index 0 = 4 and index 2 = 1+3 = 4. Counts at indices at or past map.length are
     * dropped, and src is not changed.
     */
    public static CountVector remapCounts(int[] map, CountVector src)
    {
        CountVector result = new CountVector();
        for(int i = 0; i < map.length; i++)
        {
            int n = 0;
            if((n = src.getValue(i)) != 0)
            {
                result.addTo(map[ i ], n);
            }
        }

        return result;
    }

    /**
     * Each path is parsed with -1, which makes every file one document whose row count equals its
     * line count.
     */
    public final void loadDocuments(final ArrayList<String> paths, final float scale)
            throws FileNotFoundException
    {
        // Read documents
        documents = new OccurrenceTable[0];
        vocabSize = 0;
        Iterator<String> iter = paths.iterator();
        while(iter.hasNext())
        {
            String path = iter.next();
            parseDocument(-1, path, scale);
        }
    }

    /**
     * Splits one file into documents of linesPerDocument rows each, counting only lines that are
     * not comments.
     */
    public final void loadDocument(int linesPerDocument, final String path, final float scale)
            throws FileNotFoundException
    {
        // Read documents
        documents = new OccurrenceTable[0];
        vocabSize = 0;
        parseDocument(linesPerDocument, path, scale);
    }

    private void parseDocument(int lines, String path, float scale)
            throws FileNotFoundException
    {
        // Load file or string into list
        ArrayList<String> lines_strs = new ArrayList<>();
        for(String line : TextFiles.readLines(path))
        {
            lines_strs.add(line);
        }
        // With -1 the whole file is one document; its size counts comment lines too, though those
        // add no rows.
        lines = lines != -1 ? lines : lines_strs.size();


        // Row index inside the current document; a new table starts whenever it is 0.
        int ln = 0;

        Iterator<String> iter = lines_strs.iterator();
        while(iter.hasNext())
        {
            String line = iter.next();
            // Lines beginning with # are skipped and do not advance the row counter.
            if(line.startsWith("#")){ continue; }

            // Create new document
            if(ln == 0)
            {
                // The array grows one element at a time, so the newest document is always the last
                // slot.
                documents = Arrays.copyOf(documents, documents.length + 1);
                documents[documents.length - 1] = new OccurrenceTable(lines);
            }

            // Parse bag-of-words representation
            String[] tokens = line.split(" ");
            // A first token without ':' is treated as a label and skipped; otherwise every token
            // is a word:count pair.
            int start = 1;
            if(tokens.length > 0 && tokens[0].contains(":"))
            {
                start = 0;
            }
            for(int j = start; j < tokens.length; j++)
            {
                String[] counts = tokens[j].split(":");
                int w = Integer.parseInt(counts[0]);
                double c = Double.parseDouble(counts[1]);
                // The count is scaled and truncated toward zero: with scale 2, '5:2.5' adds 5
                // occurrences of word 5, while '7:0.4' gives 0 and is left out, so it also does
                // not raise vocabSize.
                int n = (int)(c * scale);
                if(n != 0)
                {
                    documents[documents.length - 1].add(w, ln, n);
                    vocabSize = Math.max(vocabSize, w + 1);
                }
            }

            // Proceed with next document
            ln++;
            // After lines rows the counter wraps and the next non-comment line opens a new
            // document; a final group with fewer rows still stays in the array.
            if(ln == lines) { ln = 0; }

        }
    }

    /**
     * For each grid, every row is divided by its own sum over all columns and then written
     * transposed: one output line per column, one value per row. Rows summing to zero are divided
     * by 1. All grids go one after another into the same file, which is overwritten.
     */
    public static void writeGrids(final String path, final Iterable<NormalizedMatrix> grids)
            throws FileNotFoundException
    {
        Formatter out = new Formatter(new File(path));
        for(Iterator<NormalizedMatrix> iter = grids.iterator(); iter.hasNext();)
        {
            NormalizedMatrix src = iter.next();
            float sums[] = new float[src.getRowCount()];

            for(int n = 0; n < src.getColumnCount(); n++)
            {
                for(int w = 0; w < src.getRowCount(); w++)
                {
                    sums[w] += src.valueAt(w, n);
                }
            }

            for(int n = 0; n < src.getColumnCount(); n++)
            {
                out.format("%f", src.valueAt(0, n) / (sums[0] != 0 ? sums[0] : 1));
                for(int w = 1; w < src.getRowCount(); w++)
                {
                    float d = sums[w] != 0 ? sums[w] : 1;
                    out.format(" %f", src.valueAt(w, n) / d);
                }
                out.format("%n");
            }
        }
        out.close();
    }

    /**
     * For the k-th pair, adds weights[k] at row pair.second, column pair.first of a count by
     * stride matrix, so repeated pairs add up. Each column is then divided by its column sum (zero
     * sums by 1) and rows are written one per line. Any exception, including a missing file, is
     * rethrown unchecked.
     */
    public static void writeSparseMatrix(final String path, final Iterable<IntPair> cooc, final double[] weights, int stride, int count)
    {
        try
        {
            Matrix M = SparseMatrix.Factory.zeros(count, stride);
            int it = 0;
            for(Iterator<IntPair> iter = cooc.iterator(); iter.hasNext(); it++)
            {
                IntPair pair = iter.next();
                long[] coords = new long[] { pair.second, pair.first };
                double val = M.getAsDouble(coords);
                M.setAsDouble(val + weights[it], coords);
            }
            // Summing over dimension 0 yields a 1 by stride row of column sums, read back at {0,
            // n}.
            Matrix D = M.sum(Calculation.Ret.NEW, 0, true);
            Formatter out = new Formatter(new File(path));
            for(int w = 0; w < M.getSize(0); w++)
            {
                String fmt = "%f";
                for(int n = 0; n < M.getSize(1); n++)
                {
                    double den = D.getAsDouble(new long[] { 0, n });
                    if(den == 0) { den = 1; }
                    out.format(fmt, M.getAsDouble(new long[] { w, n }) / den);
                    fmt = " %f";
                }
                out.format("%n");
            }

            out.close();
        }
        catch(Throwable t) { throw rethrow(t); }
    }

    /**
     * normalize is passed as the renderer's keep-aspect flag, giving equal x and y scaling.
     */
    public final Plot plotDocuments(int height, boolean normalize)
    {
        Plot[] viewers = new Plot[documents.length];
        for(int i = 0; i < viewers.length; i++)
        {
            viewers[i] = new DocumentRenderer("Doc " + i, height, documents[i], normalize);
        }
        return newDocumentSet("Reconstructed documents", viewers);
    }

    public static Plot newDocumentSet(String title, Plot[] viewers)
    {
        return Plots.group(title, null, null, false, viewers);
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T
    {
        // The cast to T is erased at run time, so the original exception passes through unchanged;
        // the RuntimeException return type only lets callers write throw rethrow(t).
        throw (T)t;
    }
}
