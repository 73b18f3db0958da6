package app.bridge;

import app.bridge.Callbacks.Callback;
import app.event.Listeners.Invoker;
import app.model.Checks;

/**
 * Capture listener: two scalars — bind statically.
 */
public final class IntPairBridge implements Invoker {
  public final Callback callback;
  public final int first;
  public final int second;

  /**
   * Both ints are copied at construction and fixed for the bridge's lifetime.
   */
  public IntPairBridge(final Callback callback, final int first, final int second) {
    this.callback = callback;
    this.first = first;
    this.second = second;
  }

  @Override public void invoke(final Object value) {
    // the value is only checked; the dispatch body gets null in its place
    Checks.checkNonNull(value);
    // First and second are both int, so swapping them compiles silently and changes what dispatch
    // receives.
    Dispatch.dispatchIntPair(callback, first, second, null);
  }
}
