package app.bridge;

import app.bridge.Callbacks.Callback;
import app.event.Listeners.Invoker;
import app.model.Checks;

/**
 * Capture listener: single-primitive parameter, pin the count in the bridge.
 */
public final class CountOnlyBridge implements Invoker {
  public final Callback callback;
  public final int count;

  /**
   * Same fields as CountBridge; only the dispatch method called differs.
   */
  public CountOnlyBridge(final Callback callback, final int count) {
    this.callback = callback;
    this.count = count;
  }

  @Override public void invoke(final Object value) {
    // the value is only checked; the dispatch body gets null in its place
    Checks.checkNonNull(value);
    // The count was copied at construction, so every call passes the same number.
    Dispatch.dispatchCountOnly(callback, count, null);
  }
}
