package app.bridge;

import app.bridge.Callbacks.Callback;
import app.event.Listeners.Invoker;
import app.model.Checks;
import java.util.List;

/**
 * Capture listener: pin the callback and the item list.
 */
public final class ListBridge implements Invoker {
  public final Callback callback;
  /**
   * The list is kept by reference, not copied, so later changes to it show through this field.
   */
  public final List items;

  public ListBridge(final Callback callback, final List items) {
    this.callback = callback;
    this.items = items;
  }

  /**
   * Every call dispatches the same captured callback and list, whatever value arrives.
   */
  @Override public void invoke(final Object value) {
    // the value is only checked; the dispatch body gets null in its place
    Checks.checkNonNull(value);
    Dispatch.dispatchItems(callback, items, null);
  }
}
