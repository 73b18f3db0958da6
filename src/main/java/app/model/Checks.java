/*
 * Holds a static argument guard; the private constructor keeps the class from being instantiated.
 */
package app.model;

/**
 * Argument checks.
 */
public final class Checks {
  private Checks() {
  }

  /**
   * Throws NullPointerException when value is null.
   */
  public static void checkNonNull(final Object value) {
    if (value == null) {
      throw new NullPointerException("value is null");
    }
  }
}
