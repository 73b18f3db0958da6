package app.bridge;

import app.bridge.Callbacks.Callback;
import app.event.Listeners.Invoker;
import app.model.Checks;
import app.ref.PrimaryRef;
import app.ref.SecondRef;

/**
 * Capture listener: pin the first and second refs.
 */
public final class SecondPairBridge implements Invoker {
  public final Callback callback;
  public final PrimaryRef first;
  public final SecondRef second;

  /**
   * Same fields as PairBridge; only the dispatch method called differs.
   */
  public SecondPairBridge(final Callback callback, final PrimaryRef first, final SecondRef second) {
    this.callback = callback;
    this.first = first;
    this.second = second;
  }

  @Override public void invoke(final Object value) {
    // the value is only checked; the dispatch body gets null in its place
    Checks.checkNonNull(value);
    // First, then second, then null, in the same order as PairBridge.
    Dispatch.dispatchSecondPair(callback, first, second, null);
  }
}
