/*
 * Immutable coordinate pair produced by sampling a Component.
 */
package ch.velsatec.test.sampling.mixture;

public final class Point {

    public final double sampleX, sampleY;

    public Point(double x, double y) {
        sampleX = x;
        sampleY = y;
    }

}
