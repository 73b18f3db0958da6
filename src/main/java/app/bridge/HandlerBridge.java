package app.bridge;

import app.bridge.Callbacks.Callback;
import app.event.Listeners.Invoker;
import app.model.Checks;
import app.model.HandlerRef;

/**
 * Capture listener: pin the user's {@link Callback} and the handler.
 */
public final class HandlerBridge implements Invoker {
  public final Callback callback;
  public final HandlerRef handler;

  /**
   * Both references are stored unchecked and never replaced, so each invoke dispatches with the
   * same handler.
   */
  public HandlerBridge(final Callback callback, final HandlerRef handler) {
    this.callback = callback;
    this.handler = handler;
  }

  @Override public void invoke(final Object value) {
    // the value is only checked; the dispatch body gets null in its place
    Checks.checkNonNull(value);
    Dispatch.dispatchHandler(callback, handler, null);
  }
}
