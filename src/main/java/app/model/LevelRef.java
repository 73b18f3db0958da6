/*
 * An empty marker type with an empty nested Slot type.
 */
package app.model;

/**
 * A level a bridge captures, and the slots it has.
 */
public class LevelRef {
  public static class Slot {
  }
}
