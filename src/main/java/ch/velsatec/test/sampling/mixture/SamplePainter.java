/*
 * Plots sample points as small dots and mixture components as circles labelled with their weight,
 * in a unit-square frame with a margin. components and weights are parallel arrays read by index,
 * so weights needs at least one entry per component.
 */
package ch.velsatec.test.sampling.mixture;

import ch.velsatec.visual.plot.Plot;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.util.Formatter;

final class SamplePainter extends Plot {

    private String label;
    private Point[] points;
    private Component[] components;
    private double[] weights;

    SamplePainter(String label, Point[] points, Component[] components, double[] weights) {
        this.label = label;
        this.points = points;
        this.components = components;
        this.weights = weights;
        setTitle(label);
    }

    @Override
    public final void paint(Graphics2D g, int width, int height) {

        // Works on a copy so the transforms below do not leak into the caller's Graphics.
        g = (Graphics2D) g.create();

        double side = Math.max(width, height);
        double sideInv = 1 / side;

        g.scale(width, height);

        // Together with the scale above, x in [0,1] lands between 15% and 85% of the width; for
        // example, 0.5 maps to 0.15 + 0.35 = 0.5.
        g.translate(0.15, 0.15);
        g.scale(0.7, 0.7);

        g.setStroke(new BasicStroke(4f / (width + height)));
        g.setColor(Color.GREEN.darker().darker());
        for (int i = 0; i < points.length; i++) {

            Point point = points[i];

            g.translate(point.sampleX, point.sampleY);

            double strokeSizeX = 1 / (double) width;
            double strokeSizeY = 1 / (double) height;
            // A radius of 1/width units, scaled by 0.7·width, gives a dot about 0.7 pixels across.
            g.fill(new Ellipse2D.Double(-strokeSizeX, -strokeSizeY, 2 * strokeSizeX, 2 * strokeSizeY));

            g.translate(-point.sampleX, -point.sampleY);

        }

        for (int i = 0; i < components.length; i++) {

            Component component = components[i];

            double weight = weights[i];

            g.setColor(weight <= 0.009 ? Color.GRAY : Color.RED);

            g.translate(component.meanX, component.meanY);

            // The circle's radius is two sigma around the mean.
            double sigmaX = 2 * component.sigma;
            double sigmaY = 2 * component.sigma;

            Shape s = new Ellipse2D.Double(-sigmaX, -sigmaY, 2 * sigmaX, 2 * sigmaY);

            g.draw(s);

            // Undoes the unit scaling so the label text is drawn near pixel size; the next scale
            // restores it before translating back.
            g.scale(sideInv * 2, sideInv * 2);

            g.drawString(new Formatter().format("%.2f", weight).toString(), 0f, 0f);

            g.scale(side / 2, side / 2);

            g.translate(-component.meanX, -component.meanY);

        }

    }

}
