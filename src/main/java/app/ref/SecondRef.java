package app.ref;

/**
 * The second of a pair a bridge captures.
 */
public class SecondRef {
}
