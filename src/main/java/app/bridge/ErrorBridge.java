package app.bridge;

import app.bridge.Callbacks.Callback;
import app.event.Listeners.Invoker;
import app.model.Checks;

/**
 * Capture listener: pin the {@link Exception} parameter.
 */
public final class ErrorBridge implements Invoker {
  public final Callback callback;
  /**
   * Holds the exception object itself, not a copy; a null error is stored unchecked.
   */
  public final Exception error;

  public ErrorBridge(final Callback callback, final Exception error) {
    this.callback = callback;
    this.error = error;
  }

  @Override public void invoke(final Object value) {
    // the value is only checked; the dispatch body gets null in its place
    Checks.checkNonNull(value);
    // The captured error, not the invoked value, reaches dispatch.
    Dispatch.dispatchError(callback, error, null);
  }
}
