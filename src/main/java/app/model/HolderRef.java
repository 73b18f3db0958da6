package app.model;

/**
 * A holder a bridge captures.
 */
public class HolderRef {
}
