package app.bridge;

import app.bridge.Callbacks.Callback;
import app.event.Listeners.Invoker;
import app.model.Checks;
import app.ref.SecondRef;

/**
 * Capture listener: capture the user callback and the second-source input.
 */
public final class SecondAltBridge implements Invoker {
  public final Callback callback;
  public final SecondRef second;

  /**
   * Same fields as SecondBridge; only the dispatch method called differs.
   */
  public SecondAltBridge(final Callback callback, final SecondRef second) {
    this.callback = callback;
    this.second = second;
  }

  @Override public void invoke(final Object value) {
    // the value is only checked; the dispatch body gets null in its place
    Checks.checkNonNull(value);
    // The same callback and ref go out on every call.
    Dispatch.dispatchSecondAlt(callback, second, null);
  }
}
