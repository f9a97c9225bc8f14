/*
 * Publishes a sampler's progress through JMX: the sampling loop stores the iteration, while topic
 * counts and list sizes are read from the model at each call.
 */
package ch.velsatec.test.sampling;

import ch.velsatec.test.sampling.core.TopicModel;

/**
 * The progress of a model's sampling, published through JMX.
 */
public class SamplingStatus implements SamplingStatusMBean {

  private final TopicModel model;
  /**
   * Volatile so a JMX reader thread sees the latest value written by the sampling thread.
   */
  private volatile int iteration;

  public SamplingStatus(TopicModel model) {
    this.model = model;
  }

  public void setIteration(int iteration) {
    this.iteration = iteration;
  }

  @Override
  public int getIteration() {
    return iteration;
  }

  @Override
  public int getNumActiveTopics() {
    return model.getNumActiveTopics();
  }

  @Override
  public int[] getListSizes() {
    return model.getListSizes();
  }
}
