package app.bridge;

import app.bridge.Callbacks.Callback;
import app.event.Listeners.Invoker;
import app.model.Checks;

/**
 * Capture listener: only the callback is captured.
 */
public final class StandaloneBridge implements Invoker {
  public final Callback callback;

  /**
   * Captures only the callback, so dispatch gets nothing else but the null.
   */
  public StandaloneBridge(final Callback callback) {
    this.callback = callback;
  }

  @Override public void invoke(final Object value) {
    // the value is only checked; the dispatch body gets null in its place
    Checks.checkNonNull(value);
    Dispatch.dispatchStandalone(callback, null);
  }
}
