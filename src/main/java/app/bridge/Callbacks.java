/*
 * Holds the Callback type that Dispatch methods invoke; the private constructor keeps it from
 * being instantiated.
 */
package app.bridge;

/**
 * The callbacks the bridges capture.
 */
public final class Callbacks {
  private Callbacks() {
  }

  /**
   * Receives the values a bridge's dispatch hands on, in the order the dispatch names them.
   */
  public interface Callback {
    void call(Object... values);
  }
}
