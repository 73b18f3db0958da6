/*
 * Forwards a bridge's captured values to its Callback in one varargs call, keeping the parameter
 * order and always putting extra last. Primitive arguments are boxed into the Object array, so a
 * callback reading values[0] from dispatchCount gets an Integer, and from dispatchTimedFlags a
 * Long. Several methods have identical bodies and differ only in name. Each body calls callback
 * directly, so callback must be non-null or the call throws NullPointerException.
 */
package app.bridge;

import app.bridge.Callbacks.Callback;
import app.data.PathEntry;
import app.data.RegexPattern;
import app.event.Context;
import app.model.HandlerRef;
import app.model.HolderRef;
import app.model.LevelRef;
import app.model.SourceData;
import app.model.SourceRef;
import app.model.WrapperRef;
import app.ref.PrimaryRef;
import app.ref.SecondRef;
import app.target.TargetRef;
import java.util.List;

/**
 * The bodies of the bridges: each hands the values its bridge captured, then the extra value, to
 * the bridge's callback.
 */
public final class Dispatch {

  static void dispatchCallback(final Callback callback, final Object extra) {
    // extra has static type Object, so Java wraps it in a one-element array even when it is null
    // or is itself an array at runtime; the callback always sees exactly one value here.
    callback.call(extra);
  }

  static void dispatchPlain(final Callback callback, final Object extra) {
    callback.call(extra);
  }

  static void dispatchStandalone(final Callback callback, final Object extra) {
    callback.call(extra);
  }

  static void dispatchCount(final Callback callback, final int count, final Object extra) {
    // For count 3 the callback receives [Integer 3, extra]; dispatchCountOnly below builds the
    // same array.
    callback.call(count, extra);
  }

  static void dispatchCountOnly(final Callback callback, final int count, final Object extra) {
    callback.call(count, extra);
  }

  static void dispatchCountEnabled(final Callback callback, final int count, final boolean enabled, final Object extra) {
    // The order is count, enabled, extra: an Integer then a Boolean, the reverse of dispatchLevel,
    // which puts the boolean first.
    callback.call(count, enabled, extra);
  }

  static void dispatchCountTime(final Callback callback, final int count, final long time, final Object extra) {
    // A count of 2 and a time of 1500 arrive as [Integer 2, Long 1500, extra]; dispatchTimedFlags
    // swaps the two kinds and puts the long first.
    callback.call(count, time, extra);
  }

  static void dispatchTimedFlags(final Callback callback, final long time, final int flags, final Object extra) {
    callback.call(time, flags, extra);
  }

  static void dispatchLevel(final Callback callback, final boolean enabled, final int level, final Object extra) {
    // enabled comes before level here and in dispatchEnabledLevel, so both callbacks read
    // values[0] as a Boolean and values[1] as an Integer.
    callback.call(enabled, level, extra);
  }

  static void dispatchEnabledLevel(final Callback callback, final boolean enabled, final int level, final Object extra) {
    callback.call(enabled, level, extra);
  }

  static void dispatchIntPair(final Callback callback, final int first, final int second, final Object extra) {
    callback.call(first, second, extra);
  }

  static void dispatchDualSlot(final Callback callback, final int count, final LevelRef.Slot primary, final LevelRef.Slot secondary, final Object extra) {
    // Four values in total; the two slots are handed on as the same object references, and nothing
    // here rejects a null slot.
    callback.call(count, primary, secondary, extra);
  }

  static void dispatchError(final Callback callback, final Exception error, final Object extra) {
    // The exception is handed on as a value, not thrown, so the callback decides what happens to
    // it.
    callback.call(error, extra);
  }

  static void dispatchErrorAlt(final Callback callback, final Exception error, final Object extra) {
    callback.call(error, extra);
  }

  static void dispatchItems(final Callback callback, final List items, final Object extra) {
    // The list goes in as one element and is not spread into values, so the callback sees [items,
    // extra] whatever the list's size.
    callback.call(items, extra);
  }

  static void dispatchPair(final Callback callback, final PrimaryRef primary, final SecondRef second, final Object extra) {
    // primary comes before second; dispatchSecondPair builds the same three-element array.
    callback.call(primary, second, extra);
  }

  static void dispatchSecondPair(final Callback callback, final PrimaryRef primary, final SecondRef second, final Object extra) {
    callback.call(primary, second, extra);
  }

  static void dispatchSecond(final Callback callback, final SecondRef second, final Object extra) {
    callback.call(second, extra);
  }

  static void dispatchSecondAlt(final Callback callback, final SecondRef second, final Object extra) {
    callback.call(second, extra);
  }

  static void dispatchSource(final Callback callback, final SourceRef source, final Object extra) {
    callback.call(source, extra);
  }

  static void dispatchSourceOptions(final Callback callback, final SourceData source, final RegexPattern pattern, final Object extra) {
    // The pattern travels beside the source as a separate value, giving [source, pattern, extra].
    callback.call(source, pattern, extra);
  }

  static void dispatchHandler(final Callback callback, final HandlerRef handler, final Object extra) {
    callback.call(handler, extra);
  }

  static void dispatchHolder(final Callback callback, final HolderRef holder, final Object extra) {
    callback.call(holder, extra);
  }

  static void dispatchHolderAlt(final Callback callback, final PathEntry entry, final Object extra) {
    // This method and the two after it each take a PathEntry and build the same [entry, extra]
    // array.
    callback.call(entry, extra);
  }

  static void dispatchHolderThird(final Callback callback, final PathEntry entry, final Object extra) {
    callback.call(entry, extra);
  }

  static void dispatchHolderFourth(final Callback callback, final PathEntry entry, final Object extra) {
    callback.call(entry, extra);
  }

  static void dispatchTarget(final Callback callback, final TargetRef target, final Object extra) {
    callback.call(target, extra);
  }

  static void dispatchWrapper(final Callback callback, final WrapperRef wrapper, final Object extra) {
    callback.call(wrapper, extra);
  }

  /**
   * The owner's form has no callback to hand its values to, so nothing is passed on.
   */
  static void dispatchWithContext(final Dispatch owner, final LevelRef target, final Object extra,
      final Context context) {
  }
}
