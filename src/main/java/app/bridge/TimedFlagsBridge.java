package app.bridge;

import app.bridge.Callbacks.Callback;
import app.event.Listeners.Invoker;
import app.model.Checks;

/**
 * Capture listener: two-element mixed param ({@code long, int}).
 */
public final class TimedFlagsBridge implements Invoker {
  public final Callback callback;
  /**
   * Both scalars are copied at construction, so invoke always dispatches the values seen then.
   */
  public final long timestamp;
  public final int flags;

  public TimedFlagsBridge(final Callback callback, final long timestamp, final int flags) {
    this.callback = callback;
    this.timestamp = timestamp;
    this.flags = flags;
  }

  @Override public void invoke(final Object value) {
    // the value is only checked; the dispatch body gets null in its place
    Checks.checkNonNull(value);
    // The long comes before the int here, the reverse of CountTimeBridge.
    Dispatch.dispatchTimedFlags(callback, timestamp, flags, null);
  }
}
