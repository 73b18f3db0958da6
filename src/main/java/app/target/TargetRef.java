package app.target;

/**
 * A target a bridge captures.
 */
public class TargetRef {
}
