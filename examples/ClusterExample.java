import ch.velsatec.common.tools.ProgressWindow;
import ch.velsatec.test.sampling.mixture.ClusterSampler;
import ch.velsatec.test.sampling.mixture.ComponentFactory;

/**
 * Draws 2-D points from 4 random Gaussian components, clusters them with the
 * Dirichlet-process mixture sampler and shows the result in a window.
 */
public class ClusterExample {

    public static void main(String[] args) {
        ClusterSampler sampler = new ClusterSampler();
        sampler.initialize(4, 400);
        sampler.run(1, new ComponentFactory(), 30, false);
        ProgressWindow window = new ProgressWindow().status("Clusters after 30 steps").layoutWindow();
        window.addDrawable(sampler.snapshot());
        window.showWindow();
    }

}
