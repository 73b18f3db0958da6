package app.bridge;

import app.bridge.Callbacks.Callback;
import app.event.Listeners.Invoker;
import app.model.Checks;

/**
 * Capture listener: single-primitive parameter, pin the count in the bridge.
 */
public final class CountBridge implements Invoker {
  public final Callback callback;
  /**
   * Copied at construction; later changes to the caller's variable never reach this bridge.
   */
  public final int count;

  public CountBridge(final Callback callback, final int count) {
    this.callback = callback;
    this.count = count;
  }

  @Override public void invoke(final Object value) {
    // the value is only checked; the dispatch body gets null in its place
    Checks.checkNonNull(value);
    // The check runs first, then the fixed count goes out.
    Dispatch.dispatchCount(callback, count, null);
  }
}
