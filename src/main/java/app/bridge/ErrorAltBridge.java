package app.bridge;

import app.bridge.Callbacks.Callback;
import app.event.Listeners.Invoker;
import app.model.Checks;

/**
 * Capture listener: pin the {@link Exception} parameter.
 */
public final class ErrorAltBridge implements Invoker {
  public final Callback callback;
  public final Exception error;

  /**
   * Same fields as ErrorBridge; only the dispatch method called differs.
   */
  public ErrorAltBridge(final Callback callback, final Exception error) {
    this.callback = callback;
    this.error = error;
  }

  @Override public void invoke(final Object value) {
    // the value is only checked; the dispatch body gets null in its place
    Checks.checkNonNull(value);
    // The captured error, not the invoked value, is what dispatch receives.
    Dispatch.dispatchErrorAlt(callback, error, null);
  }
}
