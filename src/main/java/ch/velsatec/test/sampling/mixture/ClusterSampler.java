/*
 * Clusters the 2-D sample points held in particles. Each pass reassigns every point, one at a
 * time, either to an existing cluster with weight equal to that cluster's size times its density
 * at the point, or to a new cluster with weight scaled from the concentration parameter. Empty
 * clusters are then dropped and the assignments renumbered, and each cluster's mean is reset to
 * the mean of its points. The first call to run must pass resume as false, because that call
 * creates the assignments and the first cluster. snapshot reports each cluster's share of the
 * points together with copies of the clusters.
 */
package ch.velsatec.test.sampling.mixture;

import ch.velsatec.visual.plot.Plot;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ClusterSampler extends ParticleSampler {

    private int[] assignments;
    private List<Component> clusters;

    public final void run(double concentrationParam, ComponentFactory factory, int iterations, boolean resume) {

        if (!resume) {

            // Every point starts in cluster 0, the single cluster created below.
            assignments = new int[particles.length];
            Arrays.fill(assignments, 0);

            clusters = new ArrayList<>();
            clusters.add(factory.create());

        }

        for (int i = 0; i < iterations; i++) {

            System.err.println("Step " + i);

            updateAssignments(concentrationParam, factory);

        }

    }

    private void updateAssignments(double concentrationParam, ComponentFactory factory) {

        int[] size = new int[clusters.size()]; // n_k

        for (int i = 0; i < particles.length; i++) {
            size[assignments[i]]++;
        }

        for (int i = 0; i < particles.length; i++) {

            Point point = particles[i];
            // The point's own count is removed first, so its current cluster is weighted only by
            // the other points; a cluster with no other points gets weight zero.
            size[assignments[i]]--;

            double total = 0;
            double[] t = new double[clusters.size() + 1]; // roulette-wheel of the weight for each item (including the new one)

            for (int k = 0; k < clusters.size(); k++) {

                double density = Distributions.density(clusters.get(k), point.sampleX, point.sampleY);

                t[k] = size[k] * density;
                total += t[k];

            }

            t[clusters.size()] = concentrationParam * 0.7224999999999999; // weight of opening a new cluster
            int cluster;
            // Drawing the last slot appends a factory-made cluster and widens size, so
            // size[cluster]++ below stays in range.
            if ((cluster = Distributions.sampleIndex(t, total + t[clusters.size()])) == clusters.size()) {
                clusters.add(factory.create());
                size = Arrays.copyOf(size, size.length + 1);
            }

            assignments[i] = cluster;

            size[cluster]++;

        }

        {

            int[] transform = new int[clusters.size()];
            ArrayList<Component> newClusters = new ArrayList<>();
            for (int i = 0; i < clusters.size(); i++) {
                if (size[i] == 0) {
                    // Because size counts every point exactly once, no assignment ever maps to -1.
                    transform[i] = -1;
                } else {
                    transform[i] = newClusters.size();
                    newClusters.add(clusters.get(i));
                }
            }

            clusters = newClusters;

            for (int i = 0; i < particles.length; i++) {
                assignments[i] = transform[assignments[i]];
            }

        }

        // move each cluster mean to the mean of its assigned points
        for (int i = 0; i < clusters.size(); i++) {
            double x = 0, y = 0; // mean
            int count = 0;
            for (int j = 0; j < particles.length; j++) {
                if (assignments[j] == i) {
                    x += particles[j].sampleX;
                    y += particles[j].sampleY;
                    count++;
                }
            }
            // count is never zero here, since each kept cluster holds at least one point; a new
            // cluster keeps the factory's mean until this step.
            clusters.get(i).meanX = x / count;
            clusters.get(i).meanY = y / count;

        }

    }

    public final Plot snapshot() {

        double[] weight = new double[clusters.size()];

        // Each point adds 1 / particles.length to its cluster's weight, so with 4 points each adds
        // 0.25 and the weights sum to 1.
        double share = 1d / particles.length;

        for (int i = 0; i < particles.length; i++) {
            weight[assignments[i]] += share;
        }

        Component[] copies = new Component[clusters.size()];

        for (int i = 0; i < copies.length; i++) {
            copies[i] = clusters.get(i).copy();
        }

        // The painter gets a new particle array from Arrays.copyOf and each cluster through
        // copy(), rather than the live list.
        return new SamplePainter(this.getClass().getName(), Arrays.copyOf(particles, particles.length), copies, weight);

    }

}
