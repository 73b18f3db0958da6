package app.data;

/**
 * A pattern a bridge captures with its source.
 */
public class RegexPattern {
}
