package app.bridge;

import app.bridge.Callbacks.Callback;
import app.event.Listeners.Invoker;
import app.model.Checks;
import app.model.SourceRef;

/**
 * Capture listener: pin the source.
 */
public final class SourceBridge implements Invoker {
  public final Callback callback;
  public final SourceRef source;

  /**
   * Stores both arguments unchecked; a null passes through to every later dispatch.
   */
  public SourceBridge(final Callback callback, final SourceRef source) {
    this.callback = callback;
    this.source = source;
  }

  @Override public void invoke(final Object value) {
    // the value is only checked; the dispatch body gets null in its place
    Checks.checkNonNull(value);
    // The same callback and source go out on every call.
    Dispatch.dispatchSource(callback, source, null);
  }
}
