package app.bridge;

import app.event.Context;
import app.event.Listeners.BiInvoker;
import app.model.Checks;
import app.model.LevelRef;

/**
 * Two-argument listener: captures a {@link Dispatch} instance and a {@link LevelRef}; the
 * context is passed on unchecked.
 */
public final class OwnerTargetBridge implements BiInvoker {
  /**
   * Owner is passed as an ordinary argument to a static dispatch, not used as the call's receiver.
   */
  public final Dispatch owner;
  public final LevelRef target;

  public OwnerTargetBridge(final Dispatch owner, final LevelRef target) {
    this.owner = owner;
    this.target = target;
  }

  @Override public void invoke(final Object value, final Context context) {
    // the value is only checked; the dispatch body gets null in its place
    Checks.checkNonNull(value);
    // Context goes last, after the null.
    Dispatch.dispatchWithContext(owner, target, null, context);
  }
}
