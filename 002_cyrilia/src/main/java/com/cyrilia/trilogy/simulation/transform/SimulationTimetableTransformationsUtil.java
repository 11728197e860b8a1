package com.cyrilia.trilogy.simulation.transform;

import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainCourseMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;

import java.util.Collection;
import java.util.function.Predicate;

/**
 * Matcher helpers shared by the simulation timetable transformations. A null or empty matcher list
 * (and a null matcher) matches everything.
 */
public final class SimulationTimetableTransformationsUtil {

    /**
     * Holds static helpers only.
     */
    private SimulationTimetableTransformationsUtil() {
    }

    public static boolean anyMatch(Collection<? extends MacroTrainCourseMatcher> matchers, MacroTrainCourse course) {
        // A null or empty matcher list means no restriction: the result is true without testing
        // the course.
        return matchers == null || matchers.isEmpty() || matchers.stream().anyMatch(m -> m.test(course));
    }

    public static boolean anyMatch(Collection<? extends MacroTrainPathEntryMatcher> matchers, MacroTrainPathEntry entry) {
        return matchers == null || matchers.isEmpty() || matchers.stream().anyMatch(m -> m.test(entry));
    }

    /**
     * Whether at least one of the items is accepted by at least one matcher.
     */
    public static <T> boolean anyMatch(Collection<? extends Predicate<? super T>> matchers, Iterable<? extends T> items) {
        // No matchers means no restriction, even for an empty items iterable. With matchers but no
        // items the result is false.
        if (matchers == null || matchers.isEmpty()) {
            return true;
        }
        for (T item : items) {
            for (Predicate<? super T> matcher : matchers) {
                if (matcher.test(item)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean anyMatch(MacroTrainPathEntryMatcher matcher, Iterable<? extends MacroTrainPathEntry> entries) {
        // A null matcher accepts everything. A non-null matcher with no entries gives false.
        if (matcher == null) {
            return true;
        }
        for (MacroTrainPathEntry entry : entries) {
            if (matcher.test(entry)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Index of the first entry accepted by the matcher, or the index of the fallback entry when the
     * matcher is null or accepts none.
     */
    public static int matchingIndex(MacroTrainPathEntryMatcher matcher, Iterable<? extends MacroTrainPathEntry> entries,
                                    MacroTrainPathEntry fallback) {
        // Returns entry.getIndex(), not the position in the iterable. A null matcher and a matcher
        // with no hit both yield the fallback's index, so callers cannot tell them apart.
        if (matcher != null) {
            for (MacroTrainPathEntry entry : entries) {
                if (matcher.test(entry)) {
                    return entry.getIndex();
                }
            }
        }
        return fallback.getIndex();
    }

    /**
     * Index of the first entry accepted by any matcher, or -1 when none is.
     */
    public static int firstMatchingIndex(Collection<? extends MacroTrainPathEntryMatcher> matchers,
                                         Iterable<? extends MacroTrainPathEntry> entries) {
        // Since anyMatch treats null or empty matchers as matching everything, such matchers
        // return the first entry's index. -1 comes only from no entries or no accepted entry.
        for (MacroTrainPathEntry entry : entries) {
            if (anyMatch(matchers, entry)) {
                return entry.getIndex();
            }
        }
        return -1;
    }

}
