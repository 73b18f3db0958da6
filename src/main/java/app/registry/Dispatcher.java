/*
 * Empty abstract base class with no fields or methods to inherit.
 */
package app.registry;

public abstract class Dispatcher {
}
