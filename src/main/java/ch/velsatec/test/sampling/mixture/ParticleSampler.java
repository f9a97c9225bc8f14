/*
 * Builds a random mixture of components in the unit square, then fills particles with samples,
 * each drawn from a uniformly chosen component.
 */
package ch.velsatec.test.sampling.mixture;

import java.util.Random;

public class ParticleSampler {

    protected Point[] particles = null;

    private Random random = new Random();

    public final void initialize(int numComponents, int numSamples) {

        Component[] components = new Component[numComponents];

        for (int i = 0; i < components.length; i++) {
            double corr = Math.max(0.01, 0.02 + Math.random() * 0.04);
            components[i] = new Component(Math.random(), Math.random(), 0.05);
        }

        // particles stays null until initialize runs, and each call replaces it.
        particles = new Point[numSamples];

        for (int i = 0; i < particles.length; i++) {
            particles[i] = components[random.nextInt(components.length)].sample();
        }

    }

}
