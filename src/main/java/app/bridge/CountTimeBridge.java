package app.bridge;

import app.bridge.Callbacks.Callback;
import app.event.Listeners.Invoker;
import app.model.Checks;

/**
 * Capture listener: pin the {@code (int, long)} parameter pair.
 */
public final class CountTimeBridge implements Invoker {
  public final Callback callback;
  public final int count;
  /**
   * Copied at construction; every call dispatches the same count and timestamp.
   */
  public final long timestamp;

  public CountTimeBridge(final Callback callback, final int count, final long timestamp) {
    this.callback = callback;
    this.count = count;
    this.timestamp = timestamp;
  }

  @Override public void invoke(final Object value) {
    // the value is only checked; the dispatch body gets null in its place
    Checks.checkNonNull(value);
    // The int comes before the long here, the reverse of TimedFlagsBridge.
    Dispatch.dispatchCountTime(callback, count, timestamp, null);
  }
}
