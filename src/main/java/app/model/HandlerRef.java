package app.model;

/**
 * A handler a bridge captures.
 */
public class HandlerRef {
}
