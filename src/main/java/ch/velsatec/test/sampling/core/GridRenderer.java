/*
 * Paints a NormalizedMatrix as unit squares in shades of grey, darker for larger values. paint
 * scales the matrix to the given size, fills every cell, then undoes the scaling to draw an
 * optional label in pixel units.
 */
package ch.velsatec.test.sampling.core;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.Formatter;

import ch.velsatec.visual.plot.Plot;

/**
 * Scalable viewer that shows a grid of values
 * using the brightness.
 */
final class GridRenderer extends Plot
{
    private Double label;
    private NormalizedMatrix grid;
    private boolean keepAspect;

    GridRenderer(NormalizedMatrix grid, boolean keepAspect, Double label)
    {
        this.grid = grid;
        this.keepAspect = keepAspect;
        this.label = label;
    }

    @Override
    public final void paint(Graphics2D g, int width, int height)
    {
        int w = grid.getColumnCount(), h = grid.getRowCount();
        // Pixels per cell on each axis, e.g. 10 columns in 200 pixels gives 20.
        float scaleX = (float)width / w, scaleY = (float)height / h;

        if(keepAspect)
        {
            // Both axes take the smaller factor, so cells stay square and one axis may be left
            // partly empty.
            scaleX = scaleY = Math.min(scaleX, scaleY);
        }

        g.scale(scaleX, scaleY);
        for(int y = 0; y < grid.getRowCount(); y++)
        {
            for(int x = 0; x < grid.getColumnCount(); x++)
            {
                float val = grid.valueAt(y, x);
                // Brightness is 1 minus value over the maximum, so the maximum paints black and
                // zero paints white.
                g.setColor(Color.getHSBColor(0, 0, 1 - val / grid.getMax()));
                g.fill(new Rectangle2D.Float(x, y, 1, 1));
            }
        }

        // Show label if requested
        g.scale(1.0f / scaleX, 1.0f / scaleY);
        if(label != null)
        {
            g.setColor(Color.RED);
            // The scale was restored first, so the text is drawn at pixel size.
            g.drawString(new Formatter().format("%.1f", label).toString(), 5, 20);
        }

        g.dispose();
    }
}
