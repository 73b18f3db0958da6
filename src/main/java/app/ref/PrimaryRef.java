package app.ref;

/**
 * The first of a pair a bridge captures.
 */
public class PrimaryRef {
}
