package app.bridge;

import app.bridge.Callbacks.Callback;
import app.event.Listeners.Invoker;
import app.model.Checks;

/**
 * Capture listener: only the {@link Callback} is captured.
 */
public final class CallbackBridge implements Invoker {
  public final Callback callback;

  /**
   * A null callback is stored as is; only the invoked value gets checked.
   */
  public CallbackBridge(final Callback callback) {
    this.callback = callback;
  }

  @Override public void invoke(final Object value) {
    // the value is only checked; the dispatch body gets null in its place
    Checks.checkNonNull(value);
    Dispatch.dispatchCallback(callback, null);
  }
}
