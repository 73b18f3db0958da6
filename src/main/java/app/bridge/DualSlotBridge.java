package app.bridge;

import app.bridge.Callbacks.Callback;
import app.event.Listeners.Invoker;
import app.model.Checks;
import app.model.LevelRef;

/**
 * Capture listener: pin a count and two {@link LevelRef.Slot} values.
 */
public final class DualSlotBridge implements Invoker {
  public final Callback callback;
  public final int count;
  public final LevelRef.Slot primary;
  public final LevelRef.Slot secondary;

  /**
   * Stores all four unchecked; count is copied, while the slots are kept by reference.
   */
  public DualSlotBridge(final Callback callback, final int count, final LevelRef.Slot primary,
      final LevelRef.Slot secondary) {
    this.callback = callback;
    this.count = count;
    this.primary = primary;
    this.secondary = secondary;
  }

  @Override public void invoke(final Object value) {
    // the value is only checked; the dispatch body gets null in its place
    Checks.checkNonNull(value);
    // Order is count, primary, secondary, then null; primary and secondary share a type, so
    // swapping them still compiles.
    Dispatch.dispatchDualSlot(callback, count, primary, secondary, null);
  }
}
