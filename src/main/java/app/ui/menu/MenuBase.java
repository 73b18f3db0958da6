package app.ui.menu;

/**
 * Abstract and empty, so it adds no state or behaviour to subclasses.
 */
public abstract class MenuBase {
}
