package app.bridge;

import app.bridge.Callbacks.Callback;
import app.event.Listeners.Invoker;
import app.model.Checks;

/**
 * Capture listener: pin the {@code (int, boolean)} parameter pair.
 */
public final class CountEnabledBridge implements Invoker {
  public final Callback callback;
  public final int count;
  /**
   * Both scalars are copied at construction and fixed for the bridge's lifetime.
   */
  public final boolean enabled;

  public CountEnabledBridge(final Callback callback, final int count, final boolean enabled) {
    this.callback = callback;
    this.count = count;
    this.enabled = enabled;
  }

  @Override public void invoke(final Object value) {
    // the value is only checked; the dispatch body gets null in its place
    Checks.checkNonNull(value);
    // Count precedes the flag, unlike LevelBridge, which passes the boolean first.
    Dispatch.dispatchCountEnabled(callback, count, enabled, null);
  }
}
