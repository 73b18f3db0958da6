package app.bridge;

import app.bridge.Callbacks.Callback;
import app.event.Listeners.Invoker;
import app.model.Checks;
import app.model.WrapperRef;

/**
 * Capture listener: pin the wrapper.
 */
public final class WrapperBridge implements Invoker {
  public final Callback callback;
  public final WrapperRef wrapper;

  /**
   * Stores both unchecked; the wrapper is held by reference, not copied.
   */
  public WrapperBridge(final Callback callback, final WrapperRef wrapper) {
    this.callback = callback;
    this.wrapper = wrapper;
  }

  @Override public void invoke(final Object value) {
    // the value is only checked; the dispatch body gets null in its place
    Checks.checkNonNull(value);
    // The same wrapper goes out on every call.
    Dispatch.dispatchWrapper(callback, wrapper, null);
  }
}
