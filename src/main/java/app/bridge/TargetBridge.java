package app.bridge;

import app.bridge.Callbacks.Callback;
import app.event.Listeners.Invoker;
import app.model.Checks;
import app.target.TargetRef;

/**
 * Capture listener: pin the target.
 */
public final class TargetBridge implements Invoker {
  public final Callback callback;
  public final TargetRef target;

  /**
   * Stores both unchecked; each invoke dispatches with the same target.
   */
  public TargetBridge(final Callback callback, final TargetRef target) {
    this.callback = callback;
    this.target = target;
  }

  @Override public void invoke(final Object value) {
    // the value is only checked; the dispatch body gets null in its place
    Checks.checkNonNull(value);
    // The target is passed by reference, as stored.
    Dispatch.dispatchTarget(callback, target, null);
  }
}
