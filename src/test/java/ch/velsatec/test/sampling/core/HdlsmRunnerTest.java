/*
 * Runs the command-line runner end to end on a generated document. It checks the files written at
 * each write step and where the per-document files go for a list of inputs. It also checks the
 * messages printed for bad arguments and the status bean published over JMX. TopicModelTest reuses
 * writeDocument, TOKENS and sum.
 */
package ch.velsatec.test.sampling.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HdlsmRunnerTest {

  /** Tokens of the document that {@link #writeDocument} writes. */
  static final int TOKENS = 36;

  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  /** A labelled document of 30 time steps and 5 words: a motif of words 1-3 every 6 steps, word 4 every 5. */
  static File writeDocument(File file) throws IOException {
    StringBuilder text = new StringBuilder("# test document\n");
    for (int t = 0; t < 30; t++) {
      // Each line starts with a label, s0 to s29, which the loader skips.
      text.append("s").append(t);
      // t % 6 of 0, 1 and 2 adds words 1, 2 and 3 in turn, so each block of six steps opens with
      // the motif.
      if (t % 6 < 3) {
        text.append(' ').append(t % 6 + 1).append(":2");
      }
      if (t % 5 == 0) {
        text.append(" 4:1");
      }
      text.append('\n');
    }
    Files.write(file.toPath(), text.toString().getBytes());
    return file;
  }

  static double sum(List<String> lines) {
    double total = 0;
    for (String line : lines) {
      total += Double.parseDouble(line);
    }
    return total;
  }

  @Test
  public void writesTopicsAndDocumentAtEachWrite() throws Exception {
    File doc = writeDocument(dir.newFile("doc.txt"));
    String out = dir.getRoot() + "/run";

    // 40 iterations with writeModulo 20 should write at steps 20 and 40, and the file names pad
    // the step to four digits.
    HdlsmRunner.main(new String[] {"-in", doc.getPath(), "-out", out, "-iter", "40", "-writeModulo", "20", "-duration", "5"});

    for (String step : new String[] {"0020", "0040"}) {
      List<String> pwz = Files.readAllLines(new File(out + "-step-" + step + ".pwz").toPath());
      List<String> pzd = Files.readAllLines(new File(out + "-step-" + step + "_0.pzd").toPath());
      assertTrue(new File(out + "-step-" + step + ".ptrwz").exists());
      assertTrue(new File(out + "-step-" + step + "_0.ptszd").exists());
      assertEquals("one row per word", 5, pwz.size());
      // The rows of the document file must match the columns of the word file, so both files give
      // one value per topic.
      assertEquals("one column per topic", pzd.size(), pwz.get(0).split(" ").length);
      // Document 0's values over all topics add up to its 36 tokens, so every token is counted
      // exactly once.
      assertEquals(TOKENS, sum(pzd), 1e-6);
    }
  }

  @Test
  public void listWritesEachDocumentNextToItsInput() throws Exception {
    File first = writeDocument(new File(dir.newFolder("a"), "one.txt"));
    File second = writeDocument(new File(dir.newFolder("b"), "two.txt"));
    File list = dir.newFile("list.txt");
    // The blank line between the two paths does not take an index, since the second file is
    // expected under index 1.
    Files.write(list.toPath(), (first + "\n\n" + second + "\n").getBytes());

    HdlsmRunner.main(new String[] {"-inList", list.getPath(), "-out", dir.getRoot() + "/run", "-iter", "10", "-writeModulo", "10", "-duration", "5"});

    assertTrue(new File(dir.getRoot(), "run-step-0010.pwz").exists());
    // The word-topic file goes to the -out path, while each document's files go to its input's
    // folder, named with its index and file name.
    assertTrue(new File(first.getParentFile(), "run-step-0010_0_one.txt.pzd").exists());
    assertTrue(new File(second.getParentFile(), "run-step-0010_1_two.txt.ptszd").exists());
  }

  @Test
  public void reportsCommandLineErrors() throws Exception {
    assertTrue(errorOutput("-help").contains("param 'inList' (String)"));
    assertTrue(errorOutput("-iter", "2").contains("You must specify an input file"));
    assertTrue(errorOutput("-in", dir.getRoot() + "/missing.txt").contains("could not be found"));
    // The positional argument left over after the named options is reported back by name.
    assertTrue(errorOutput("-in", "doc.txt", "extra").contains("Overnumbered/unhandled parameters: [extra]"));
  }

  @Test
  public void publishesStatusThroughJmx() throws Exception {
    File doc = writeDocument(dir.newFile("doc.txt"));
    MBeanServer server = ManagementFactory.getPlatformMBeanServer();
    // The name has to match the one the runner registers; unregistering in finally lets a later
    // run in the same JVM register it again without a name clash.
    ObjectName name = new ObjectName("ch.velsatec.test.sampling:type=HdlsmStatus");
    try {
      HdlsmRunner.main(new String[] {"-in", doc.getPath(), "-iter", "7", "-duration", "5", "-mbean", "1"});

      // After main returns, the bean still reports the last iteration, 7, and one list size for
      // the single document.
      assertEquals(7, server.getAttribute(name, "Iteration"));
      assertEquals(1, ((int[]) server.getAttribute(name, "ListSizes")).length);
    } finally {
      server.unregisterMBean(name);
    }
  }

  /**
   * Sends System.err to a buffer while main runs and restores it in finally, even if main throws,
   * so the result is exactly what main printed to standard error.
   */
  private static String errorOutput(String... args) throws Exception {
    PrintStream err = System.err;
    ByteArrayOutputStream captured = new ByteArrayOutputStream();
    System.setErr(new PrintStream(captured, true));
    try {
      HdlsmRunner.main(args);
    } finally {
      System.setErr(err);
    }
    return captured.toString();
  }
}
