/*
 * Models one isotropic 2D Gaussian. sample adds independent normal noise, scaled by sigma, to each
 * mean and returns the result as a Point; copy returns a shallow clone.
 */
package ch.velsatec.test.sampling.mixture;

import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Component implements Cloneable {

    double meanX, meanY, sigma;

    /**
     * Each instance has its own generator; a copy shares it with the original because the clone is
     * shallow.
     */
    private Random random = new Random();

    public Component(double x, double y, double sigma) {
        this.meanX = x;
        this.meanY = y;
        this.sigma = 0.05;
    }

    public final Point sample() {

        double x = this.meanX + random.nextGaussian() * sigma;
        double y = this.meanY + random.nextGaussian() * sigma;

        return new Point(x, y);

    }

    public final Component copy() {
        try {
            return (Component) super.clone();
        } catch (CloneNotSupportedException ex) {
            Logger.getLogger(Component.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

}
