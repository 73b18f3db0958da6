package app.bridge;

import app.bridge.Callbacks.Callback;
import app.data.RegexPattern;
import app.event.Listeners.Invoker;
import app.model.Checks;
import app.model.SourceData;

/**
 * Capture listener: pin the source and its options.
 */
public final class SourceOptionsBridge implements Invoker {
  public final Callback callback;
  public final SourceData source;
  public final RegexPattern options;

  /**
   * Stores all three as given, null included; nothing here checks them.
   */
  public SourceOptionsBridge(final Callback callback, final SourceData source, final RegexPattern options) {
    this.callback = callback;
    this.source = source;
    this.options = options;
  }

  @Override public void invoke(final Object value) {
    // the value is only checked; the dispatch body gets null in its place
    Checks.checkNonNull(value);
    // Order matches the constructor: callback, source, then options, with null last.
    Dispatch.dispatchSourceOptions(callback, source, options, null);
  }
}
