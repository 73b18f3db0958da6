package app.event;

/**
 * The context a two-argument listener is given.
 */
public class Context {
}
