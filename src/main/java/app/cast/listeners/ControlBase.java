/*
 * Empty abstract base class that declares no members of its own.
 */
package app.cast.listeners;

public abstract class ControlBase {
}
