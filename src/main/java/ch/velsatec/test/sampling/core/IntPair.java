package ch.velsatec.test.sampling.core;

public final class IntPair {

  /**
   * Package-private and non-final, so code in this package may reassign either value after
   * construction.
   */
  int first, second;

  public IntPair(int first, int second) {
    this.first = first;
    this.second = second;
  }
}
