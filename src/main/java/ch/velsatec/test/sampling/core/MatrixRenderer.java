/*
 * Draws a weighted sum of NormalizedMatrix blocks as a grayscale image. The constructor builds the
 * sum once into a sparse matrix and records its maximum; paint only reads that matrix, so the sum
 * is not rebuilt on repaint.
 */
package ch.velsatec.test.sampling.core;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;

import org.ujmp.core.Matrix;
import org.ujmp.core.SparseMatrix;

import ch.velsatec.visual.plot.Plot;

final class MatrixRenderer extends Plot
{
    private Matrix coOccurrence;
    private double maxValue;
    private String title;
    private NormalizedMatrix[] blocks;
    private OccurrenceTable document;
    private IntPair[] placements;
    private double weights[];
    private boolean keepAspect;

    MatrixRenderer(final String title, final NormalizedMatrix[] blocks,
                   final OccurrenceTable document, final IntPair[] placements,
                   final double[] weights, boolean keepAspect)
    {
        this.title = title;
        this.blocks = blocks;
        this.document = document;
        this.placements = placements;
        this.weights = weights;
        this.keepAspect = keepAspect;

        setTitle(this.title);

        // Height is taken from the first block, and every block is added starting at row 0.
        int rows = this.blocks[0].getRowCount();

        // Create new sparse matrix
        coOccurrence = SparseMatrix.Factory.zeros(rows, document.mapCount);
        // Each placement names a block (first) and a column offset (second); the block is added,
        // scaled by weights[i], with its column y landing at y + offset. Overlapping placements
        // add up, e.g. two values of 0.5 with weights 1 and 2 at one cell give 1.5.
        for(int i = 0; i < placements.length; i++)
        {
            NormalizedMatrix block = this.blocks[placements[i].first];
            int c = this.placements[i].second;
            for(int x = 0; x < block.getRowCount(); x++)
            {
                for(int y = 0; y < block.getColumnCount(); y++)
                {
                    double val = coOccurrence.getAsDouble(new long[] { x, y + c });
                    coOccurrence.setAsDouble(val + weights[i] * block.valueAt(x, y), new long[] { x, y + c });
                }
            }
        }

        // Maximum of the summed values, used to normalize brightness in paint.
        maxValue = coOccurrence.getMaxValue();
    }

    @Override
    public final void paint(Graphics2D g, int w, int h)
    {
        int rows = blocks[0].getRowCount();
        final int W = document.mapCount;

        final int H = rows;

        float scaleW = (float)w / W;
        float scaleH = (float)h / H;

        if(keepAspect)
        {
            scaleW = scaleH = Math.min(scaleW, scaleH);
        }

        g.scale(scaleW, scaleH);

        g.setColor(Color.WHITE);
        g.fill(new Rectangle2D.Float(0, 0, W, H));

        // Plot non-zero entries
        Iterator<long[]> iter = coOccurrence.nonZeroCoordinates().iterator();

        while(iter.hasNext())
        {
            long[] coords = iter.next();
            int x = (int)coords[1], y = (int)coords[0];
            // The largest value becomes black and smaller values get lighter in proportion.
            float val = (float)(1 - coOccurrence.getAsDouble(coords) / maxValue);
            g.setColor(Color.getHSBColor(0, 0, val));
            g.fill(new Rectangle2D.Float(x, y, 1, 1));
        }
    }
}
