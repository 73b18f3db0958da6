package app.bridge;

import app.bridge.Callbacks.Callback;
import app.event.Listeners.Invoker;
import app.model.Checks;

/**
 * Capture listener: pin the {@code (boolean, int)} parameter pair.
 */
public final class LevelBridge implements Invoker {
  public final Callback callback;
  public final boolean enabled;
  public final int level;

  /**
   * Same fields as EnabledLevelBridge; the two differ only in which dispatch method they call.
   */
  public LevelBridge(final Callback callback, final boolean enabled, final int level) {
    this.callback = callback;
    this.enabled = enabled;
    this.level = level;
  }

  @Override public void invoke(final Object value) {
    // the value is only checked; the dispatch body gets null in its place
    Checks.checkNonNull(value);
    // Scalars captured at construction; every call passes the same pair.
    Dispatch.dispatchLevel(callback, enabled, level, null);
  }
}
