package app.data;

/**
 * A path entry a bridge captures.
 */
public class PathEntry {
}
