package app.util;

import java.util.HashMap;

/**
 * An enum's constants by name.
 */
public class LookupMap<E extends Enum<E>> extends HashMap<String, E> {
}
