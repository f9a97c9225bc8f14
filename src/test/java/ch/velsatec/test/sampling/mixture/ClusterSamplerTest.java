/*
 * Tests the mixture sampler and its Distributions helpers. A short sampling run must produce a
 * snapshot that paints green points and red circles on a white image. The helpers must sample an
 * index in proportion to its weight and normalize log weights against their maximum. A component's
 * density must be highest at its mean.
 */
package ch.velsatec.test.sampling.mixture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class ClusterSamplerTest {

  @Test
  public void snapshotDrawsPointsAndClusters() {
    ClusterSampler sampler = new ClusterSampler();
    sampler.initialize(3, 300);
    sampler.run(1, new ComponentFactory(), 10, false);

    BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setColor(Color.WHITE);
    g.fillRect(0, 0, 400, 400);
    sampler.snapshot().paint(g, 400, 400);

    int green = 0, red = 0;
    for (int y = 0; y < 400; y++) {
      for (int x = 0; x < 400; x++) {
        Color c = new Color(image.getRGB(x, y));
        // White has full red and full green, so the background counts as neither green nor red.
        green += c.getRed() == 0 && c.getBlue() == 0 && c.getGreen() > 0 ? 1 : 0;
        red += c.getRed() == 255 && c.getGreen() == 0 && c.getBlue() == 0 ? 1 : 0;
      }
    }
    assertTrue("points", green > 0);
    assertTrue("cluster circles", red > 0);
  }

  @Test
  public void distributionsSampleByWeight() {
    for (int i = 0; i < 1000; i++) {
      // The zero weights can never be drawn, so only indexes 1 and 3 may come back; 3 is the total
      // weight, 1 + 2.
      int index = Distributions.sampleIndex(new double[] {0, 1, 0, 2, 0}, 3);
      assertTrue(index == 1 || index == 3);
    }

    // far below what exp() can represent, unless taken relative to the max
    double[] logs = {-2000, -2000 + Math.log(3)};
    // exp(-2000) and exp(-1000) both underflow to zero in a double, so only weighting relative to
    // the max of -1000 gives 0 and 1 and picks index 1.
    assertEquals(1, Distributions.sampleFromLogs(new double[] {-2000, -1000}, -1000));
    // The array is overwritten in place with exp(log - max): exp(-log 3) is 1/3 and exp(0) is 1.
    Distributions.sampleFromLogs(logs, -2000 + Math.log(3));
    assertEquals(1 / 3d, logs[0], 1e-9);
    assertEquals(1, logs[1], 1e-9);

    Component c = new Component(0.5, 0.5, 0.05);
    // A step of 0.03 away from the mean in either axis must give a lower density than the mean
    // itself.
    double atMean = Distributions.density(c, 0.5, 0.5);
    assertTrue(atMean > Distributions.density(c, 0.53, 0.5));
    assertTrue(atMean > Distributions.density(c, 0.5, 0.47));
  }
}
