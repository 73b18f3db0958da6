/*
 * Callback shapes for event values: Invoker takes the value alone, and BiInvoker also receives a
 * Context.
 */
package app.event;

/**
 * Listeners that take the value an event carries.
 */
public final class Listeners {
  private Listeners() {
  }

  public interface Invoker {
    void invoke(Object value);
  }

  public interface BiInvoker {
    void invoke(Object value, Context context);
  }
}
