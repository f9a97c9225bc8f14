/*
 * Runs a topic model from the command line: main reads "-name value" options, loads one input file
 * or a list of files into a TopicModel, initializes it and runs a fixed number of sweeps. While
 * iterating it can show progress plots, report the iteration through a JMX status bean, and write
 * topic and per-document snapshots every writeModulo iterations, plus a final one. The option
 * getters remove each matched pair from args and record every lookup in paramLog, so all getters
 * must run before the leftover check that reports unhandled parameters or prints help.
 */
package ch.velsatec.test.sampling.core;

import ch.velsatec.common.tools.ProgressWindow;
import ch.velsatec.common.tools.TextFiles;
import ch.velsatec.test.sampling.SamplingStatus;
import ch.velsatec.visual.plot.Plot;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

/**
 * Runs the HDLSM model on a given input file or input list.
 */
public class HdlsmRunner {

  /**
   * Set only when MBean registration is attempted, and reset to null if it fails, so a non-null
   * value means the loop can report progress to it.
   */
  private static SamplingStatus status;
  /**
   * Shrinks as getters consume flag/value pairs; whatever remains afterwards was not recognized.
   */
  private String[] args;
  /**
   * One record per getter call: a null marker, the type, the name, the default, then the supplied
   * value only if the flag was found.
   */
  private List<String> paramLog = new ArrayList<>();

  /**
   * @param args the command line arguments
   */
  public static void main(String[] args) throws FileNotFoundException {

    // Parse and remember all command line arguments; this corrupts args!!
    HdlsmRunner runner = new HdlsmRunner(args);
    // The order of these calls sets the order of the help listing; a parameter repeated on the
    // command line is consumed once, and its second pair is left over as unhandled.
    String inputFile = runner.getString("in", null);
    String inputList = runner.getString("inList", null);
    double inputScale = runner.getDouble("inScale", 1);
    String outPrefix = runner.getString("out", null);
    int duration = runner.getInt("duration", 10);
    double gamma = runner.getDouble("gamma", 1);
    double alpha = runner.getDouble("alpha", .01);
    double etaBase = runner.getDouble("etaBase", 0.15);
    int writeModulo = runner.getInt("writeModulo", 500);
    int iterations = runner.getInt("iter", 4000);
    int vocabularySize = runner.getInt("vocabularySize", -1);
    boolean interactive = 0 != runner.getInt("interactive", 0);
    boolean mbean = 0 != runner.getInt("mbean", 0);
    int iPeriod = runner.getInt("iPeriod", 1);
    int iPeriodReconstruction = runner.getInt("iPeriodReconstruction", 1);

    // Verify command line and dump params if requested
    boolean errors = false;
    // An empty args means every token was consumed by a getter.
    if (runner.args.length == 0) {
      errors = false;
    } else if (runner.args[0].contains("help")) {
      // A null starts a record whose three fields are skipped with ++i; a following non-null entry
      // is a supplied value, e.g. "-iter 100" prints "param 'iter' (Integer) defaults to '4000'
      // --> '100'".
      for (int i = 0; i < runner.paramLog.size(); ++i) {
        Object o = runner.paramLog.get(i);
        if (o == null) {
          String prefix = i == 0 ? "Parameters:\n" : "\n";
          String type = runner.paramLog.get(++i);
          String name = runner.paramLog.get(++i);
          String defaultValue = runner.paramLog.get(++i);
          System.err.format("%s   param '%s' (%s) defaults to '%s'",
                  prefix,
                  name,
                  type,
                  defaultValue);
        } else {
          System.err.format(" --> '%s'", o);
        }
      }
      System.err.println();
      // Help also stops the run.
      errors = true;
    } else {
      System.err.println("Overnumbered/unhandled parameters: "
              + Arrays.toString(runner.args));
      errors = true;
    }

    if (errors) {
      return;
    }

    // Create core model
    TopicModel model = new TopicModel();

    // Register with the JMX MBean engine, if requested.
    if (mbean) {
      boolean registered = false;
      try {
        MBeanServer platformMBeanServer = ManagementFactory.getPlatformMBeanServer();
        ObjectName topicsStatus = new ObjectName("ch.velsatec.test.sampling:type=HdlsmStatus");
        // status is assigned before registration can throw, which is why it is cleared below when
        // registration did not complete.
        platformMBeanServer.registerMBean(status = new SamplingStatus(model), topicsStatus);
        registered = true;
      } catch (InstanceAlreadyExistsException ex) {
        Logger.getLogger(HdlsmRunner.class.getName()).log(Level.SEVERE, null, ex);
      } catch (MBeanRegistrationException ex) {
        Logger.getLogger(HdlsmRunner.class.getName()).log(Level.SEVERE, null, ex);
      } catch (NotCompliantMBeanException ex) {
        Logger.getLogger(HdlsmRunner.class.getName()).log(Level.SEVERE, null, ex);
      } catch (MalformedObjectNameException ex) {
        Logger.getLogger(HdlsmRunner.class.getName()).log(Level.SEVERE, null, ex);
      } catch (NullPointerException ex) {
        Logger.getLogger(HdlsmRunner.class.getName()).log(Level.SEVERE, null, ex);
      }
      if (!registered) {
        status = null;
      }
    }

    // Set up input data
    if (inputFile == null && inputList == null) {
      System.err.println("You must specify an input file");
      return;
    }

    ArrayList<String> documents = new ArrayList<>();
    // If both are given, the single file wins and documents stays empty, so every per-document
    // output uses the plain prefix naming.
    if (inputFile != null) {
      if (!new File(inputFile).exists()) {
        System.err.println("Input file '" + inputFile + "' could not be found.");
        return;
      }
      model.loadDocument(-1, inputFile, (float) inputScale);
    } else {
      if (!new File(inputList).exists()) {
        System.err.println("Input file '" + inputList + "' could not be found.");
        return;
      }
      // Blank lines are skipped, and missing files are reported but dropped rather than ending the
      // run.
      for (String s : TextFiles.readLines(inputList)) {
        if (s.equals("")) {
          continue;
        }
        if (!new File(s).exists()) {
          System.err.println("Input file '" + s + "' could not be found.");
        } else {
          documents.add(s);
        }
      }
      model.loadDocuments(documents, (float) inputScale);
    }
    
    model.initialize(vocabularySize, duration);

    // progress is null when not interactive; every use below is guarded by the interactive flag.
    ProgressWindow progress = interactive ? new ProgressWindow() : null;

    if (interactive) {
      progress.status("Estimating topics").layoutWindow().showWindow();
      Plot w = model.plotObservations(true).toChart("Observations");
      progress.addDrawable(w);
    }

    // lastWrite lets the final block skip a snapshot already written on the last iteration.
    int lastWrite = -1, iteration = 0;
    while (iteration < iterations) {
      ++iteration;
      if (status != null) {
        status.setIteration(iteration);
      }
      log(mbean, "Doing iteration " + iteration);

      model.sweep(gamma, alpha, etaBase);

      if (interactive) {
        progress.status("... iteration " + iteration + " —");
      }

      // The modulo is evaluated only when interactive, and then iPeriod must be nonzero or it
      // throws ArithmeticException; the same holds for iPeriodReconstruction below.
      if (interactive && iteration % iPeriod == 0) {
        Plot chart = model.buildTopicChart("Motifs after iteration " + iteration, true);
        
        progress.addDrawable(chart);
      }
      
      if (interactive && iteration % iPeriodReconstruction == 0) {
        Plot chart = model.reconstructDocuments(true).toChart("Reconstructed document after iteration " + iteration);
        progress.addDrawable(chart);
      }

      // writeModulo is evaluated on every iteration, so it must be nonzero; with iter 4000 and
      // writeModulo 500 this writes eight snapshots, the last at 4000.
      if (iteration % writeModulo == 0 && outPrefix != null) {
        // e.g. prefix "out/run" at iteration 500 gives "out/run-step-0500".
        final String f = String.format("%s-step-%04d", outPrefix, iteration);

        System.out.println(model.getNumActiveTopics());
        model.writeTopicMatrix(f + ".pwz", f + ".ptrwz");
        // With input "/data/a.txt", prefix "out/run", iteration 500 and z 0, the name becomes
        // "/data/run-step-0500_0_a.txt"; documents without a listed file get
        // "out/run-step-0500_0".
        for (int z = 0; z < model.documents.length; z++) {
          String fz;
          if(z < documents.size()) {
              // Per-document output goes next to the listed input file
              fz = new File(documents.get(z).toString()).getAbsoluteFile().getParent() + "/"
                + String.format("%s-step-%04d", new File(outPrefix).getName(), iteration) + "_"
                + z + "_" + new File(documents.get(z).toString()).getName();
          }
          else
              fz = f + "_" + z;
          model.writeDocument(z, fz + ".pzd", fz + ".ptszd");
        }

        log(mbean, "  written to '" + f + "*'");
        
        lastWrite = iteration;
      }
    }

    // Writes the final state when the last iteration was not a multiple of writeModulo, e.g. iter
    // 1200 with writeModulo 500 adds step 1200; with iter 0 the loop never runs and step 0000 is
    // written.
    if (lastWrite != iteration && outPrefix != null) {
      final String f = String.format("%s-step-%04d", outPrefix, iteration);
      model.writeTopicMatrix(f + ".pwz", f + ".ptrwz");
      for (int z = 0; z < model.documents.length; z++) {
        String fz;
          if(z < documents.size()) {
              fz = new File(documents.get(z).toString()).getAbsoluteFile().getParent() + "/"
                + String.format("%s-step-%04d", new File(outPrefix).getName(), iteration) + "_"
                + z + "_" + new File(documents.get(z).toString()).getName();
          }
          else
              fz = f + "_" + z;
        model.writeDocument(z, fz + ".pzd", fz + ".ptszd");
      }
      log(mbean, "  written to '" + f + "*'");
    }
  }

  /**
   * Progress messages go to stderr only when no MBean was requested.
   */
  private static void log(boolean mbean, String msg) {
    if (!mbean) {
      System.err.println(msg);
    }
  }

  private HdlsmRunner(String[] args) {
    this.args = args;
  }

  /**
   * The scan stops before the last token, so a trailing flag with no value is never matched and
   * stays in args as unhandled; a malformed number throws NumberFormatException.
   */
  private double getDouble(String name, double defaultValue) {
    paramLog.add(null);
    paramLog.add("Real");
    paramLog.add(name);
    paramLog.add("" + defaultValue);
    for (int i = 0; i < args.length - 1; ++i) {
      if (args[i].equals("-" + name)) {
        double value = Double.parseDouble(consumeValue(i));
        paramLog.add("" + value);
        return value;
      }
    }
    return defaultValue;
  }

  /**
   * The default is not used: a missing flag returns null, and the logged default is null.
   */
  private String getString(String name, String defaultValue) {
    paramLog.add(null);
    paramLog.add("String");
    paramLog.add(name);
    paramLog.add(null);
    for (int i = 0; i < args.length - 1; ++i) {
      if (args[i].equals("-" + name)) {
        String value = consumeValue(i);
        paramLog.add(value);
        return value;
      }
    }
    return null;
  }

  private int getInt(String name, int defaultValue) {
    paramLog.add(null);
    paramLog.add("Integer");
    paramLog.add(name);
    paramLog.add("" + defaultValue);
    for (int i = 0; i < args.length - 1; ++i) {
      if (args[i].equals("-" + name)) {
        int value = Integer.parseInt(consumeValue(i));
        paramLog.add("" + value);
        return value;
      }
    }
    return defaultValue;
  }

  /**
   * Shifts the tail left over the flag and its value, then drops the last two slots; e.g.
   * ["-a","1","-b","2"] at index 0 returns "1" and leaves ["-b","2"].
   */
  private String consumeValue(int index) {
    String value = args[index + 1];
    System.arraycopy(args,
            index + 2,
            args,
            index,
            args.length - index - 2);
    args = Arrays.copyOf(args, args.length - 2);
    return value;
  }
}
