/*
 * Creates a Component whose mean is drawn uniformly from the unit square.
 */
package ch.velsatec.test.sampling.mixture;

public final class ComponentFactory {

    public static Component create() {
        return new Component(Math.random(), Math.random(), 0.05);
    }

}
