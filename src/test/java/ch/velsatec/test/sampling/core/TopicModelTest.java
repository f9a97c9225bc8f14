/*
 * Tests the topic model on documents generated by HdlsmRunnerTest. One test checks that each
 * document's per-topic totals stay at the token count across many sampling sweeps. The other
 * checks that each of the three charts the model builds paints a solid black block. Documents are
 * loaded and the model initialized before any sweep.
 */
package ch.velsatec.test.sampling.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.velsatec.visual.plot.Plot;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TopicModelTest {

  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  /**
   * Writes the given number of identical generated documents, loads them with a count scale of 1
   * and initializes the model, ready for sweep.
   */
  private TopicModel model(int documents) throws Exception {
    ArrayList paths = new ArrayList();
    for (int d = 0; d < documents; d++) {
      paths.add(HdlsmRunnerTest.writeDocument(dir.newFile("doc" + d + ".txt")).getPath());
    }
    TopicModel model = new TopicModel();
    model.loadDocuments(paths, 1);
    model.initialize(-1, 5);
    return model;
  }

  @Test
  public void everyTokenStaysInOnePhraseOverManySweeps() throws Exception {
    TopicModel model = model(2);
    File pzd = new File(dir.getRoot(), "d.pzd"), ptszd = new File(dir.getRoot(), "d.ptszd");

    // After each of the 150 sweeps both documents are written and checked, so a token lost or
    // counted twice by any single sweep fails at that sweep.
    for (int i = 0; i < 150; i++) {
      model.sweep(1, 0.01, 0.15);
      for (int d = 0; d < 2; d++) {
        // Both documents share the same two paths, so the check relies on each write replacing the
        // file's earlier contents.
        model.writeDocument(d, pzd.getPath(), ptszd.getPath());
        assertEquals("sweep " + i, HdlsmRunnerTest.TOKENS, HdlsmRunnerTest.sum(Files.readAllLines(pzd.toPath())), 1e-6);
      }
    }
  }

  @Test
  public void chartsPaintTheDocumentsWords() throws Exception {
    TopicModel model = model(1);
    for (int i = 0; i < 5; i++) {
      model.sweep(1, 0.01, 0.15);
    }

    for (Plot chart : Arrays.asList(model.plotObservations(true), model.buildTopicChart("Motifs", true), model.reconstructDocuments(true))) {
      BufferedImage image = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
      Graphics2D g = image.createGraphics();
      g.setColor(Color.WHITE);
      // A white background leaves only painted pixels non-white, so a black block found later must
      // come from the chart.
      g.fillRect(0, 0, 600, 400);
      chart.paint(g, 600, 400);
      assertTrue(hasDarkCell(image));
    }
  }

  /** Whether a solid block of black pixels, larger than any letter's stroke, is painted. */
  private static boolean hasDarkCell(BufferedImage image) {
    // Checks each 6 by 6 window whose top-left corner lies inside the bounds; any pixel that is
    // not black moves on to the next x through the labelled continue, and the first all-black
    // window returns true.
    for (int y = 0; y + 6 < image.getHeight(); y++) {
      search:
      for (int x = 0; x + 6 < image.getWidth(); x++) {
        for (int dy = 0; dy < 6; dy++) {
          for (int dx = 0; dx < 6; dx++) {
            if ((image.getRGB(x + dx, y + dy) & 0xffffff) != 0) {
              continue search;
            }
          }
        }
        return true;
      }
    }
    return false;
  }
}
