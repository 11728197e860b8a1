/*
 * Static factories build predicate objects that test a train path section. Leaf matchers check the
 * macro lines of the section's edges, whether it stops only at its two ends, or whether it stops
 * at a given station. Composite matchers combine other matchers with AND, OR, NOR and NOT, so
 * trees of any depth can be built, for example and(line("A"), not(direct())). Composites evaluate
 * their submatchers in list order and return as soon as the result is decided. equals compares the
 * matcher type and its arguments, and toString gives a readable phrase, so the example above
 * prints "(on line A AND Not (with no intermediate stops))".
 */
package com.cyrilia.trilogy.macro.train;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Class containing predicates for {@link MacroTrainPathSection}
 */
@Deprecated
public class MacroTrainPathSectionMatchers {
    /**
     * Matcher testing whether the section uses a given macro line
     *
     * @param line the macro line code
     */
    public static MacroTrainPathSectionMatcher line(String line) {
        return new LineMatcher(line);
    }

    /**
     * Matcher testing whether the section is entirely within a given macro line
     *
     * @param line the macro line code
     */
    public static MacroTrainPathSectionMatcher exclusiveLine(String line) {
        return new ExclusiveLineMatcher(line);
    }

    /**
     * Matcher testing whether the section is within a given macro line
     *
     * @param line      the macro line code
     * @param exclusive when true it only matches sections whose edges are all
     *                  on the given line
     */
    public static MacroTrainPathSectionMatcher line(String line, boolean exclusive) {
        // The flag only chooses between the two line matchers, so line(x, false) is equal to
        // line(x) and line(x, true) is equal to exclusiveLine(x).
        if (exclusive) {
            return new ExclusiveLineMatcher(line);
        } else {
            return new LineMatcher(line);
        }
    }

    /**
     * Matcher testing whether the section starts and ends with a stop and only
     * passes in between
     */
    public static MacroTrainPathSectionMatcher direct() {
        return new DirectTrainMatcher();
    }

    /**
     * Matcher testing whether the section contains a stop at a given station
     *
     * @param stationCode the station code
     */
    public static MacroTrainPathSectionMatcher callingAt(String stationCode) {
        return new StationStopInSectionMatcher(stationCode);
    }

    /**
     * Matcher that takes in several matchers and inverts the complex predicate's
     * result. It is true if none of its submatchers is true
     *
     * @param matchers the matchers for the NOR.
     */
    public static MacroTrainPathSectionMatcher nor(MacroTrainPathSectionMatcher... matchers) {
        // With no arguments the NOR matches every section, because the underlying OR of an empty
        // list is false.
        return new NorMatcher(matchers);
    }

    /**
     * Matcher that takes in a matcher and inverts its result
     *
     * @param matcher the matcher to be negated
     */
    public static MacroTrainPathSectionMatcher not(MacroTrainPathSectionMatcher matcher) {
        return new NotMatcher(matcher);
    }

    /**
     * Matches when every given matcher matches, and stops at the first one that fails. With no
     * arguments it matches every section.
     */
    public static MacroTrainPathSectionMatcher and(MacroTrainPathSectionMatcher... matchers) {
        return new AndMatcher(matchers);
    }

    /**
     * Matches when at least one given matcher matches, and stops at the first one that succeeds.
     * With no arguments it matches no section.
     */
    public static MacroTrainPathSectionMatcher or(MacroTrainPathSectionMatcher... matchers) {
        return new OrMatcher(matchers);
    }

    /**
     * Matches a section if any of its edges runs on the given line, so a section with no edges
     * never matches.
     */
    public static class LineMatcher implements MacroTrainPathSectionMatcher {
        private final String line;

        public LineMatcher(String line) {
            this.line = line;
        }

        @Override
        public boolean test(MacroTrainPathSection<MacroTrainPathEntry> t) {
            for (MacroTrainPathEdge edge : t.getEdges()) {
                // The line code must match exactly, using case-sensitive String.equals.
                if (edge.getMacroLine().getCode().equals(line)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Objects.hash(ExclusiveLineMatcher.class, line);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof LineMatcher) {
                LineMatcher other = (LineMatcher) obj;
                return Objects.equals(line, other.line);
            } else {
                return false;
            }
        }

        @Override
        public String toString() {
            return String.format("on line %s", line);
        }
    }

    /**
     * Fails as soon as one edge runs on another line. For example, edges on A, A, B tested with
     * "A" return false at the third edge. A section with no edges matches, because there is
     * nothing to contradict it.
     */
    public static class ExclusiveLineMatcher implements MacroTrainPathSectionMatcher {
        private final String line;

        public ExclusiveLineMatcher(String line) {
            this.line = line;
        }

        @Override
        public boolean test(MacroTrainPathSection<MacroTrainPathEntry> t) {
            for (MacroTrainPathEdge edge : t.getEdges()) {
                if (!edge.getMacroLine().getCode().equals(line)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int hashCode() {
            return Objects.hash(ExclusiveLineMatcher.class, line);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof ExclusiveLineMatcher) {
                ExclusiveLineMatcher other = (ExclusiveLineMatcher) obj;
                return Objects.equals(line, other.line);
            } else {
                return false;
            }
        }

        @Override
        public String toString() {
            return String.format("on line %s only", line);
        }
    }

    /**
     * Requires both end entries to be stops and every intermediate entry to be a pass. Any
     * intermediate entry for which isPass is false, including a stop, rejects the section.
     */
    public static class DirectTrainMatcher implements MacroTrainPathSectionMatcher {
        @Override
        public boolean test(MacroTrainPathSection<MacroTrainPathEntry> section) {
            if (!section.getFirstEntry().isStop() || !section.getLastEntry().isStop()) {
                return false;
            }
            for (MacroTrainPathEntry intermediateEntry : section.getIntermediateEntries()) {
                if (!intermediateEntry.isPass()) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int hashCode() {
            return Objects.hash(DirectTrainMatcher.class);
        }

        @Override
        public boolean equals(Object obj) {
            // The matcher has no state, so all instances are equal, which is consistent with the
            // constant class-based hashCode.
            if (obj instanceof DirectTrainMatcher) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public String toString() {
            return String.format("with no intermediate stops");
        }
    }

    /**
     * Scans every entry, including the first and last. Only entries that are stops count, so a
     * section that merely passes through the station does not match.
     */
    public static class StationStopInSectionMatcher implements MacroTrainPathSectionMatcher {
        private final String stationCode;

        public StationStopInSectionMatcher(String stationCode) {
            this.stationCode = stationCode;
        }

        @Override
        public boolean test(MacroTrainPathSection<MacroTrainPathEntry> section) {
            for (MacroTrainPathEntry entry : section.getEntries()) {
                if (entry.isStop() && entry.getStation().getCode().equals(stationCode)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Objects.hash(stationCode);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof StationStopInSectionMatcher) {
                StationStopInSectionMatcher other = (StationStopInSectionMatcher) obj;
                return Objects.equals(stationCode, other.stationCode);
            } else {
                return false;
            }
        }

        @Override
        public String toString() {
            return String.format("Calling at %s", stationCode);
        }
    }

    /**
     * Reuses the OR list and loop and negates the result. This makes it true exactly when no
     * submatcher matches.
     */
    public static class NorMatcher extends OrMatcher {
        public NorMatcher(MacroTrainPathSectionMatcher... matchers) {
            super(matchers);
        }

        public NorMatcher(List<MacroTrainPathSectionMatcher> matchers) {
            super(matchers);
        }

        @Override
        public boolean test(MacroTrainPathSection t) {
            return !super.test(t);
        }

        @Override
        public int hashCode() {
            return Objects.hash(NorMatcher.class, super.hashCode());
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof NorMatcher) {
                NorMatcher other = (NorMatcher) obj;
                // Delegates to OrMatcher.equals, which also checks that both sides are NOR
                // matchers, so the submatcher lists decide equality.
                return super.equals(other);
            } else {
                return false;
            }
        }

        @Override
        public String toString() {
            // Wraps the parenthesised OR text, for example "Not (on line A OR on line B)".
            return String.format("Not %s", super.toString());
        }
    }

    public static class NotMatcher implements MacroTrainPathSectionMatcher {
        private final MacroTrainPathSectionMatcher matcher;

        public NotMatcher(MacroTrainPathSectionMatcher matcher) {
            this.matcher = matcher;
        }

        @Override
        public boolean test(MacroTrainPathSection t) {
            // Returns the inverse of the wrapped matcher's result for the same section.
            return !matcher.test(t);
        }

        @Override
        public int hashCode() {
            return Objects.hash(matcher);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof NotMatcher) {
                NotMatcher other = (NotMatcher) obj;
                return Objects.equals(matcher, other.matcher);
            } else {
                return false;
            }
        }

        @Override
        public String toString() {
            return String.format("Not (%s)", matcher);
        }
    }

    /**
     * The submatchers are held in the order given, and that order is the order in which test
     * evaluates them.
     */
    public static class AndMatcher implements MacroTrainPathSectionMatcher {
        private final List<MacroTrainPathSectionMatcher> matchers;

        public AndMatcher(MacroTrainPathSectionMatcher... matchers) {
            // Arrays.asList gives a fixed-size list backed by the varargs array. The List
            // constructor keeps the caller's list as given.
            this.matchers = Arrays.asList(matchers);
        }

        public AndMatcher(List<MacroTrainPathSectionMatcher> matchers) {
            this.matchers = matchers;
        }

        @Override
        public boolean test(MacroTrainPathSection t) {
            for (MacroTrainPathSectionMatcher matcher : matchers) {
                if (!matcher.test(t)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int hashCode() {
            return Objects.hash(AndMatcher.class, matchers);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof AndMatcher) {
                AndMatcher other = (AndMatcher) obj;
                // List equality depends on order, so and(a, b) is not equal to and(b, a) even
                // though they test the same thing.
                return Objects.equals(matchers, other.matchers);
            } else {
                return false;
            }
        }

        @Override
        public String toString() {
            return matchers.stream()
                    .map(Object::toString)
                    .collect(Collectors.joining(" AND ", "(", ")"));
        }
    }

    /**
     * NorMatcher extends this class and reuses its list, its test loop and its equality.
     */
    public static class OrMatcher implements MacroTrainPathSectionMatcher {
        private final List<MacroTrainPathSectionMatcher> matchers;

        public OrMatcher(MacroTrainPathSectionMatcher... matchers) {
            this.matchers = Arrays.asList(matchers);
        }

        public OrMatcher(List<MacroTrainPathSectionMatcher> matchers) {
            this.matchers = matchers;
        }

        @Override
        public boolean test(MacroTrainPathSection t) {
            for (MacroTrainPathSectionMatcher matcher : matchers) {
                if (matcher.test(t)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Objects.hash(OrMatcher.class, matchers);
        }

        @Override
        public boolean equals(Object obj) {
            // The second condition requires either both objects or neither object to be a NOR. An
            // OR and a NOR over the same submatchers are then unequal in either direction, which
            // keeps equals symmetric.
            if (obj instanceof OrMatcher && (obj instanceof NorMatcher) == (this instanceof NorMatcher)) {
                OrMatcher other = (OrMatcher) obj;
                return Objects.equals(matchers, other.matchers);
            } else {
                return false;
            }
        }

        @Override
        public String toString() {
            return matchers.stream()
                    .map(Object::toString)
                    .collect(Collectors.joining(" OR ", "(", ")"));
        }
    }
}
