/*
 * Holds the Gaussian density and roulette-wheel sampling. sampleFromLogs turns log weights into
 * relative weights, then sampleIndex picks an index with probability proportional to its weight.
 */
package ch.velsatec.test.sampling.mixture;

import java.util.Arrays;

public final class Distributions {

    private static final double SQRT_2PI = Math.sqrt(2 * Math.PI);

    public static double density(Component c, double x, double y) {
        double sigma = c.sigma;
        double x_u = x - c.meanX;
        double y_u = y - c.meanY;
        // Squared distance from the mean in units of sigma; the density falls with exp of minus
        // half of it.
        double tmp = (x_u * x_u + y_u * y_u) / (sigma * sigma);
        return Math.exp(-tmp / 2) / sigma / SQRT_2PI;
    }

    public static int sampleIndex(double[] t, double trueTotal) {

        if (trueTotal == 0) {
            System.err.println("WARNING: should use log/exp thing as the non-log sum ! is 0\n  " + Arrays.toString(t));
            System.err.println(Arrays.toString(Thread.currentThread().getStackTrace()).replaceAll(",", "\n"));
        }

        // Picks a uniform point in [0, trueTotal) and subtracts weights until it fits. Example: t
        // = {1, 3}, total 2.5 passes 1, leaves 1.5 ≤ 3, returns 1.
        double total = Math.random() * trueTotal;

        int cluster = 0;
        while (total > t[cluster]) {
            total -= t[cluster];
            cluster++;
            if (cluster == t.length) {
                System.err.println(Arrays.toString(t));
                System.err.println(trueTotal);
                System.err.println(total);
            }
        }

        return cluster;

    }

    public static int sampleFromLogs(double[] weight, double max) {

        double trueTotal = 0;

        for (int i = 0; i < weight.length; i++) {

            // Subtracting max keeps exp from overflowing. The weights are overwritten in place, so
            // the caller's array holds them afterwards.
            weight[i] = Math.exp(weight[i] - max);

            trueTotal += weight[i];

        }

        return sampleIndex(weight, trueTotal);

    }

}
