package app.bridge;

import app.bridge.Callbacks.Callback;
import app.event.Listeners.Invoker;
import app.model.Checks;
import app.ref.SecondRef;

/**
 * Capture listener: pin the second-source ref.
 */
public final class SecondBridge implements Invoker {
  public final Callback callback;
  public final SecondRef second;

  /**
   * Stores both unchecked; the ref is kept by reference for every later dispatch.
   */
  public SecondBridge(final Callback callback, final SecondRef second) {
    this.callback = callback;
    this.second = second;
  }

  @Override public void invoke(final Object value) {
    // the value is only checked; the dispatch body gets null in its place
    Checks.checkNonNull(value);
    // Same callback and ref on every call.
    Dispatch.dispatchSecond(callback, second, null);
  }
}
