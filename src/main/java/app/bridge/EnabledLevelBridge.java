package app.bridge;

import app.bridge.Callbacks.Callback;
import app.event.Listeners.Invoker;
import app.model.Checks;

/**
 * Capture listener: two scalars — bind statically.
 */
public final class EnabledLevelBridge implements Invoker {
  public final Callback callback;
  public final boolean enabled;
  public final int level;

  /**
   * Same fields as LevelBridge; only the dispatch method called differs.
   */
  public EnabledLevelBridge(final Callback callback, final boolean enabled, final int level) {
    this.callback = callback;
    this.enabled = enabled;
    this.level = level;
  }

  @Override public void invoke(final Object value) {
    // the value is only checked; the dispatch body gets null in its place
    Checks.checkNonNull(value);
    // Both scalars were copied at construction, so every call passes the same pair.
    Dispatch.dispatchEnabledLevel(callback, enabled, level, null);
  }
}
