package app.bridge;

import app.bridge.Callbacks.Callback;
import app.event.Listeners.Invoker;
import app.model.Checks;
import app.model.HolderRef;

/**
 * Capture listener: bundles the user {@link Callback} and the {@link HolderRef}.
 */
public final class HolderBridge implements Invoker {
  public final Callback callback;
  public final HolderRef holder;

  /**
   * Stores both unchecked; the holder is kept by reference, so dispatch sees its state at invoke
   * time.
   */
  public HolderBridge(final Callback callback, final HolderRef holder) {
    this.callback = callback;
    this.holder = holder;
  }

  @Override public void invoke(final Object value) {
    // the value is only checked; the dispatch body gets null in its place
    Checks.checkNonNull(value);
    Dispatch.dispatchHolder(callback, holder, null);
  }
}
