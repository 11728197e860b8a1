package com.cyrilia.trilogy.timetable.transform;

import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;

import java.util.Collection;
import java.util.function.Predicate;

/**
 * Matcher helpers shared by the timetable transformations. A null or empty matcher list (and a
 * null matcher) matches everything.
 */
public final class TimetableTransformationsUtil {

    private TimetableTransformationsUtil() {
    }

    public static <T> boolean anyMatch(Collection<? extends Predicate<? super T>> matchers, T item) {
        // Empty means no filter, so a null or empty list accepts everything rather than nothing.
        return matchers == null || matchers.isEmpty() || matchers.stream().anyMatch(m -> m.test(item));
    }

    /**
     * Whether at least one of the items is accepted by at least one matcher.
     */
    public static <T> boolean anyMatch(Collection<? extends Predicate<? super T>> matchers, Iterable<? extends T> items) {
        // Checked before iterating, so empty matchers give true even when items is empty. With
        // matchers, empty items give false.
        if (matchers == null || matchers.isEmpty()) {
            return true;
        }
        for (T item : items) {
            if (anyMatch(matchers, item)) {
                return true;
            }
        }
        return false;
    }

    public static <T> boolean anyMatch(Predicate<? super T> matcher, Iterable<? extends T> items) {
        // A null matcher accepts everything, even when items is empty.
        if (matcher == null) {
            return true;
        }
        for (T item : items) {
            if (matcher.test(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Index of the first entry accepted by the matcher, or the index of the fallback entry when the
     * matcher is null or accepts none.
     */
    public static int matchingIndex(Predicate<? super MacroTrainPathEntry> matcher, Iterable<? extends MacroTrainPathEntry> entries,
                                    MacroTrainPathEntry fallback) {
        if (matcher != null) {
            for (MacroTrainPathEntry entry : entries) {
                if (matcher.test(entry)) {
                    return entry.getIndex();
                }
            }
        }
        // fallback must not be null, because this line always runs when nothing matches or the
        // matcher is null.
        return fallback.getIndex();
    }

    /**
     * Index of the first entry accepted by any matcher, or -1 when none is.
     */
    public static int firstMatchingIndex(Collection<? extends Predicate<? super MacroTrainPathEntry>> matchers,
                                         Iterable<? extends MacroTrainPathEntry> entries) {
        // With null or empty matchers the first entry matches, giving its index, or -1 when
        // entries is empty.
        for (MacroTrainPathEntry entry : entries) {
            if (anyMatch(matchers, entry)) {
                return entry.getIndex();
            }
        }
        return -1;
    }
}
