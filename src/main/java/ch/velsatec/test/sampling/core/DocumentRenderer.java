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
    private CountTable2 document;
    private boolean keepAspect;

    DocumentRenderer(final String title, int height,
                     final CountTable2 document, boolean keepAspect)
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

        float mx = 0;

        // Compute maximum
        for(int n = 0; n < document.maps.length; n++)
        {
            Map hist = document.maps[n];
            Set es = hist.entrySet();
            for(Iterator iter = es.iterator(); iter.hasNext();)
            {
                Map.Entry entry = (Map.Entry)iter.next();
                mx = Math.max(mx, (Integer)entry.getValue());
            }
        }

        // Plot histograms
        for(int x = 0; x < document.maps.length; x++)
        {
            Map hist = document.maps[x];
            Set es = hist.entrySet();
            for(Iterator iter = es.iterator(); iter.hasNext();)
            {
                Map.Entry entry = (Map.Entry)iter.next();
                int y = (Integer)entry.getKey();
                g.setColor(Color.getHSBColor(0, 0, 1 - (Integer)entry.getValue() / mx));
                g.fill(new Rectangle2D.Float(x, y, 1, 1));
            }
        }
    }
}
