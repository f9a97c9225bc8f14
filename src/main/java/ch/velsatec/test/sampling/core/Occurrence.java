package ch.velsatec.test.sampling.core;

public final class Occurrence {

  public final int word;
  public final int topic;

  public Occurrence(int word, int topic) {
    this.word = word;
    this.topic = topic;
  }
}
