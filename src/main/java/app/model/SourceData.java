package app.model;

/**
 * The data of a source a bridge captures.
 */
public class SourceData {
}
