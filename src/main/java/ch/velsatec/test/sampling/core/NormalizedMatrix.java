/*
 * Holds a grid of floats whose cells the constructor divides in place by their grand total, so the
 * caller's row arrays are changed, and tracks the largest normalized cell. valueAt applies a scale
 * and offset, which the constructor sets to 1 and 0.
 */
package ch.velsatec.test.sampling.core;

import java.util.Random;

/**
 * A matrix (implemented as a 2D array of floats) which is normalized so
 * that its cells sum up to 1.
 */
public final class NormalizedMatrix {

  private float[][] data;
  private float max;
  private float scale;
  private float offset;

  public final float getMax() {
    return max;
  }

  public final float valueAt(int row, int col) {
    return scale * data[row][col] + offset;
  }

  public final int getRowCount() {
    return data.length;
  }

  public final int getColumnCount() {
    return data[0].length;
  }

  private static final Random RAND = new Random();

  public NormalizedMatrix(float[]... data) {
    this.scale = 1;
    this.offset = 0;
    this.data = data;

    double sum = 0;
    for (float[] fs : data) {
      for (float f : fs) {
        sum += f;
      }
    }

    max = 0;
    // An all-zero grid is kept unchanged with max 0 instead of dividing by zero.
    if (sum == 0) {
      return;
    }

    for (float[] fs : data) {
      for (int j = 0; j < fs.length; ++j) {
        // e.g. cells 1 and 3 sum to 4, becoming 0.25 and 0.75 with max 0.75; the double quotient
        // is narrowed back to float.
        max = Math.max(max, fs[j] /= sum);
      }
    }
  }
}
