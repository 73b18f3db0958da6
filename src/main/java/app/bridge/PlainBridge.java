package app.bridge;

import app.bridge.Callbacks.Callback;
import app.event.Listeners.Invoker;
import app.model.Checks;

/**
 * Capture listener: only the callback is captured.
 */
public final class PlainBridge implements Invoker {
  public final Callback callback;

  public PlainBridge(final Callback callback) {
    this.callback = callback;
  }

  /**
   * The check runs before dispatch; the callback is passed on without any check.
   */
  @Override public void invoke(final Object value) {
    // the value is only checked; the dispatch body gets null in its place
    Checks.checkNonNull(value);
    Dispatch.dispatchPlain(callback, null);
  }
}
