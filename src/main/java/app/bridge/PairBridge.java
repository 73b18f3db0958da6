package app.bridge;

import app.bridge.Callbacks.Callback;
import app.event.Listeners.Invoker;
import app.model.Checks;
import app.ref.PrimaryRef;
import app.ref.SecondRef;

/**
 * Capture listener: pin the first and second refs.
 */
public final class PairBridge implements Invoker {
  public final Callback callback;
  public final PrimaryRef first;
  public final SecondRef second;

  /**
   * Stores both refs unchecked and by reference; neither can be replaced after construction.
   */
  public PairBridge(final Callback callback, final PrimaryRef first, final SecondRef second) {
    this.callback = callback;
    this.first = first;
    this.second = second;
  }

  @Override public void invoke(final Object value) {
    // the value is only checked; the dispatch body gets null in its place
    Checks.checkNonNull(value);
    // First goes before second, matching the field order; null is always the last argument.
    Dispatch.dispatchPair(callback, first, second, null);
  }
}
