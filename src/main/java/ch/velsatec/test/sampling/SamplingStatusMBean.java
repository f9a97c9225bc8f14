package ch.velsatec.test.sampling;

/**
 * What a JMX client reads of a running sampler.
 */
public interface SamplingStatusMBean {

  int getIteration();

  int getNumActiveTopics();

  int[] getListSizes();
}
