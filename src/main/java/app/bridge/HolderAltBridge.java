package app.bridge;

import app.bridge.Callbacks.Callback;
import app.data.PathEntry;
import app.event.Listeners.Invoker;
import app.model.Checks;

/**
 * Capture listener: capture the user callback and the holder.
 */
public final class HolderAltBridge implements Invoker {
  public final Callback callback;
  public final PathEntry holder;

  /**
   * Holder here is a PathEntry, not a HolderRef; stored unchecked and by reference.
   */
  public HolderAltBridge(final Callback callback, final PathEntry holder) {
    this.callback = callback;
    this.holder = holder;
  }

  @Override public void invoke(final Object value) {
    // the value is only checked; the dispatch body gets null in its place
    Checks.checkNonNull(value);
    // The same holder goes out on every call.
    Dispatch.dispatchHolderAlt(callback, holder, null);
  }
}
