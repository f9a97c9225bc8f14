/*
 * Draws one OccurrenceTable as a grayscale image: column x is the table's x-th map, row y is a map
 * key, and a cell darkens from white toward black as its count approaches the largest count in the
 * document. The image is mapCount wide and height tall and is stretched to the panel size.
 */
package ch.velsatec.test.sampling.core;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import ch.velsatec.visual.plot.Plot;

final class DocumentRenderer extends Plot
{
    private String title;
    private int height;
    private OccurrenceTable document;
    private boolean keepAspect;

    DocumentRenderer(final String title, int height,
                     final OccurrenceTable document, boolean keepAspect)
    {
        this.title = title;
        this.height = height;
        this.document = document;
        this.keepAspect = keepAspect;

        setTitle(this.title);
    }

    @Override
    public final void paint(Graphics2D g, int w, int h)
    {
        // Example: a 400 by 300 panel with mapCount 200 and height 100 gives scales 2 and 3; with
        // keepAspect both become 2.
        final int H = height;
        final int W = document.mapCount;

        float scaleW = (float)w / W;
        float scaleH = (float)h / H;

        if(keepAspect)
        {
            scaleW = scaleH = Math.min(scaleW, scaleH);
        }
     
        g.scale(scaleW, scaleH);

        g.setColor(Color.WHITE);
        g.fill(new Rectangle2D.Float(0, 0, W, H));

        // Maximum over all cells, used to normalize brightness so the largest cell is drawn black.
        float mx = 0;

        // Compute maximum
        for(int n = 0; n < document.maps.length; n++)
        {
            Map<Integer, Integer> hist = document.maps[n];
            Set<Map.Entry<Integer, Integer>> es = hist.entrySet();
            for(Iterator<Map.Entry<Integer, Integer>> iter = es.iterator(); iter.hasNext();)
            {
                Map.Entry<Integer, Integer> entry = iter.next();
                mx = Math.max(mx, entry.getValue());
            }
        }

        // Plot histograms
        for(int x = 0; x < document.maps.length; x++)
        {
            Map<Integer, Integer> hist = document.maps[x];
            Set<Map.Entry<Integer, Integer>> es = hist.entrySet();
            for(Iterator<Map.Entry<Integer, Integer>> iter = es.iterator(); iter.hasNext();)
            {
                Map.Entry<Integer, Integer> entry = iter.next();
                int y = entry.getKey();
                // Brightness is 1 - value/mx, so a count of half the maximum gives mid gray.
                g.setColor(Color.getHSBColor(0, 0, 1 - entry.getValue() / mx));
                g.fill(new Rectangle2D.Float(x, y, 1, 1));
            }
        }
    }
}
