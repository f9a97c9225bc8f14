/*
 * Immutable pair of a word index and the position it was counted under.
 */
package ch.velsatec.test.sampling.core;

public final class Occurrence {

  public final int word;
  public final int position;

  public Occurrence(int word, int position) {
    this.word = word;
    this.position = position;
  }
}
