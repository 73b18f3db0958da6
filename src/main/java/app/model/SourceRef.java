package app.model;

/**
 * A source a bridge captures.
 */
public class SourceRef {
}
