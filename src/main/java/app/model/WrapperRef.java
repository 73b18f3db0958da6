package app.model;

/**
 * A wrapper a bridge captures.
 */
public class WrapperRef {
}
