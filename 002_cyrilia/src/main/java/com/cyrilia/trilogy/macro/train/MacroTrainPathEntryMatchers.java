/*
 * Builds and combines predicates over train path entries. The leaf matchers test one attribute of
 * a single entry: its station type, its entry type, its station code, or its station and track.
 * FirstStopAfterStationMatcher looks backwards for the nearest earlier stop. The And, Or and Nor
 * combinators test a list of child matchers. NotMatcher is a Nor over a single child.
 * PreviousEntryMatcher and NextEntryMatcher test the neighbouring entry instead of the given one.
 * Every class defines equals and hashCode over its configuration, so two matchers built from the
 * same arguments compare equal.
 */
package com.cyrilia.trilogy.macro.train;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.macro.model.OperationControlPoint;
import com.cyrilia.trilogy.macro.model.StationType;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Convenience methods to build MacroTrainPathEntryMatcher objects
 */
public class MacroTrainPathEntryMatchers {

    /**
     * Accepts every entry. expression() also returns it when there is no expression text.
     */
    public static MacroTrainPathEntryMatcher any() {
        return (e -> true);
    }

    /**
     * A null or empty expression matches everything instead of failing.
     */
    public static MacroTrainPathEntryMatcher expression(String expression) {

        if (Strings.isNullOrEmpty(expression)) {
            return any();
        } else {

            return new MacroTrainPathEntryExpressionMatcher(expression);
        }
    }

    public static MacroTrainPathEntryMatcher stationType(StationType stationType) {

        return new StationTypeMatcher(stationType);
    }

    public static MacroTrainPathEntryMatcher station(String stationCode) {

        return new StationCodeMatcher(stationCode);
    }

    public static MacroTrainPathEntryMatcher stationTrack(String stationCode, String trackCode) {

        return new StationTrackCodeMatcher(stationCode, trackCode);
    }

    public static MacroTrainPathEntryMatcher entryType(PathEntryType pathEntryType) {

        return new EntryTypeMatcher(pathEntryType);
    }

    /**
     * True only when none of the given matchers accepts the entry. With no matchers at all it is
     * always true.
     */
    public static MacroTrainPathEntryMatcher nor(MacroTrainPathEntryMatcher... matchers) {
        return new NorMatcher(matchers);
    }

    /**
     * Negates one matcher by wrapping it in a single-element Nor, so not(m) accepts exactly the
     * entries m rejects.
     */
    public static MacroTrainPathEntryMatcher not(MacroTrainPathEntryMatcher matcher) {
        return new NotMatcher(matcher);
    }

    public static MacroTrainPathEntryMatcher and(MacroTrainPathEntryMatcher... matchers) {
        return new AndMatcher(matchers);
    }

    public static MacroTrainPathEntryMatcher or(MacroTrainPathEntryMatcher... matchers) {
        return new OrMatcher(matchers);
    }

    /**
     * Matches an entry when its immediate predecessor satisfies at least one of the given
     * matchers. For example, prev(station("X")) accepts the entry that directly follows station X.
     */
    public static MacroTrainPathEntryMatcher prev(MacroTrainPathEntryMatcher... matchers) {
        return new PreviousEntryMatcher(matchers);
    }

    /**
     * Mirror of prev(): tests the entry that directly follows the given one.
     */
    public static MacroTrainPathEntryMatcher next(MacroTrainPathEntryMatcher... matchers) {
        return new NextEntryMatcher(matchers);
    }

    // ------------------
    // Matcher Subclasses
    // ------------------
    public static class StationTypeMatcher implements MacroTrainPathEntryMatcher {

        private final StationType stationType;

        public StationTypeMatcher(StationType stationType) {
            Preconditions.checkArgument(stationType != null, "StationType can't be null or empty");

            this.stationType = stationType;
        }

        @Override
        public boolean test(MacroTrainPathEntry entry) {
            // Compared by equals, so an entry whose station type differs, including a different
            // enum constant, fails the test.
            return entry.getStationType().equals(stationType);
        }

        @Override
        public String toString() {
            return "Station of type " + stationType.toString();
        }

        @Override
        public int hashCode() {
            // The class literal is mixed into the hash so matchers of different kinds holding
            // equal values tend to hash apart.
            return Objects.hash(StationTypeMatcher.class, stationType);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof StationTypeMatcher) {
                final StationTypeMatcher other = (StationTypeMatcher) obj;
                return Objects.equals(stationType, other.stationType);
            }

            return false;
        }
    }

    public static class EntryTypeMatcher implements MacroTrainPathEntryMatcher {

        private final PathEntryType entryType;

        public EntryTypeMatcher(PathEntryType entryType) {
            Preconditions.checkArgument(entryType != null, "EntryType can't be null or empty");

            this.entryType = entryType;
        }

        @Override
        public boolean test(MacroTrainPathEntry entry) {
            // Compares the entry's own type (for example stop versus passing), not the type of its
            // station.
            return entry.getType().equals(entryType);
        }

        @Override
        public String toString() {
            return "Entry of type " + entryType.toString();
        }

        @Override
        public int hashCode() {
            return Objects.hash(EntryTypeMatcher.class, entryType);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof EntryTypeMatcher) {
                final EntryTypeMatcher other = (EntryTypeMatcher) obj;
                return Objects.equals(entryType, other.entryType);
            }

            return false;
        }
    }

    public static class StationCodeMatcher implements MacroTrainPathEntryMatcher {

        private final String stationCode;

        public StationCodeMatcher(String stationCode) {
            Preconditions.checkArgument(!Strings.isNullOrEmpty(stationCode), "StationCode can't be null or empty");

            this.stationCode = stationCode;
        }

        @Override
        public boolean test(MacroTrainPathEntry entry) {
            // Matches on the station code only, so any track or control point at that station
            // satisfies the test.
            return entry.getStation().getCode().equals(stationCode);
        }

        @Override
        public String toString() {
            return "Station " + stationCode;
        }

        @Override
        public int hashCode() {
            return Objects.hash(StationCodeMatcher.class, stationCode);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof StationCodeMatcher) {
                final StationCodeMatcher other = (StationCodeMatcher) obj;
                return Objects.equals(stationCode, other.stationCode);
            }

            return false;
        }
    }

    public static class StationTrackCodeMatcher implements MacroTrainPathEntryMatcher {

        private final String stationCode;
        private final String stationTrackCode;

        public StationTrackCodeMatcher(String stationCode, String stationTrackCode) {
            Preconditions.checkArgument(!Strings.isNullOrEmpty(stationCode), "StationCode can't be null or empty");
            Preconditions.checkArgument(!Strings.isNullOrEmpty(stationTrackCode), "StationTrackCode can't be null or empty");

            this.stationCode = stationCode;
            this.stationTrackCode = stationTrackCode;
        }

        /**
         * Only entries whose control point is a MacroStationTrack can match. Any other kind of
         * control point yields false.
         */
        @Override
        public boolean test(MacroTrainPathEntry entry) {
            OperationControlPoint ocp;
            if (((ocp = entry.getControlPoint()) instanceof MacroStationTrack)) {
                final MacroStationTrack st = (MacroStationTrack) ocp;
                final MacroStation s = st.getMacroStation();
                // Both the owning station's code and the track's name must equal the configured
                // codes. The same track name at a different station does not match.
                return (s.getCode().equals(stationCode) && st.getName().equals(stationTrackCode));
            } else {
                return false;
            }
        }

        @Override
        public String toString() {
            return "Station " + stationCode + " track " + stationTrackCode;
        }

        @Override
        public int hashCode() {
            // Combines the two codes with the usual 7/41 multiply-and-add scheme. Because it uses
            // Objects.hashCode, a null field would hash as 0.
            int hash = 7;
            hash = 41 * hash + Objects.hashCode(this.stationCode);
            hash = 41 * hash + Objects.hashCode(this.stationTrackCode);
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            // Requires the exact same runtime class, so an instance of a subclass never equals
            // this one.
            if (getClass() != obj.getClass()) {
                return false;
            }
            final StationTrackCodeMatcher other = (StationTrackCodeMatcher) obj;
            if (!Objects.equals(this.stationCode, other.stationCode)) {
                return false;
            }
            if (!Objects.equals(this.stationTrackCode, other.stationTrackCode)) {
                return false;
            }
            return true;
        }
    }

    /**
     * Accepts a stop whose nearest earlier stop is at the configured station, skipping any
     * non-stop entries in between. For the sequence stop A, pass B, stop C, the entry C matches
     * for "A".
     */
    public static class FirstStopAfterStationMatcher implements MacroTrainPathEntryMatcher {

        private final String stationCode;

        public FirstStopAfterStationMatcher(String stationCode) {
            Preconditions.checkArgument(!Strings.isNullOrEmpty(stationCode), "StationCode can't be null or empty");

            this.stationCode = stationCode;
        }

        @Override
        public boolean test(MacroTrainPathEntry entry) {
            // A non-stop entry is rejected before any walking back.
            if (!entry.isStop()) {
                return false;
            } else {
                // Reuses the parameter as a cursor and moves backwards until it reaches a stop or
                // runs off the start of the path.
                for (entry = entry.getPreviousEntry(); entry != null && !entry.isStop(); entry = entry.getPreviousEntry()) {
                    // NOOP
                }

                // If there is no earlier stop, the cursor is null and the result is false rather
                // than an exception.
                return entry != null && entry.getStation().getCode().equals(stationCode);
            }
        }

        @Override
        public String toString() {
            return "Station " + stationCode;
        }

        @Override
        public int hashCode() {
            return Objects.hash(StationCodeMatcher.class, stationCode);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof FirstStopAfterStationMatcher) {
                final FirstStopAfterStationMatcher other = (FirstStopAfterStationMatcher) obj;
                return Objects.equals(stationCode, other.stationCode);
            }

            return false;
        }
    }

    /**
     * Adds no behaviour of its own. It inherits Nor's inverted test, equality and the "Not (...)"
     * text.
     */
    public static class NotMatcher extends MacroTrainPathEntryMatchers.NorMatcher {

        public NotMatcher(MacroTrainPathEntryMatcher matcher) {
            super(matcher);
        }
    }

    public static class AndMatcher implements MacroTrainPathEntryMatcher {

        /**
         * Evaluated in list order. Equality and hashing depend on the list contents and their
         * order.
         */
        protected final List<MacroTrainPathEntryMatcher> matchers;

        /**
         * Arrays.asList gives a fixed-size list backed by the varargs array.
         */
        public AndMatcher(MacroTrainPathEntryMatcher... matchers) {
            this.matchers = Arrays.asList(matchers);
        }

        /**
         * Keeps the supplied list reference as is.
         */
        public AndMatcher(List<MacroTrainPathEntryMatcher> matchers) {
            this.matchers = matchers;
        }

        @Override
        public boolean test(MacroTrainPathEntry entry) {
            // Short-circuits on the first failing child. An empty list therefore accepts every
            // entry.
            for (MacroTrainPathEntryMatcher matcher : matchers) {
                if (!matcher.test(entry)) {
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
                final AndMatcher other = (AndMatcher) obj;
                return Objects.equals(matchers, other.matchers);
            }

            return false;
        }

        @Override
        public String toString() {
            // Renders children as "(a AND b)"; an empty list renders as "()".
            return matchers.stream().map(Object::toString).collect(Collectors.joining(" AND ", "(", ")"));
        }
    }

    public static class OrMatcher implements MacroTrainPathEntryMatcher {

        protected final List<MacroTrainPathEntryMatcher> matchers;

        public OrMatcher(MacroTrainPathEntryMatcher... matchers) {
            this.matchers = Arrays.asList(matchers);
        }

        public OrMatcher(List<MacroTrainPathEntryMatcher> matchers) {
            this.matchers = matchers;
        }

        @Override
        public boolean test(MacroTrainPathEntry entry) {
            // Short-circuits on the first accepting child. An empty list therefore rejects every
            // entry.
            for (MacroTrainPathEntryMatcher matcher : matchers) {
                if (matcher.test(entry)) {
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
            // Equal only when both sides are Nor matchers or neither is, so or(a) and nor(a) never
            // compare equal even though they share a list.
            if (obj instanceof OrMatcher && (obj instanceof NorMatcher) == (this instanceof NorMatcher)) {
                final OrMatcher other = (OrMatcher) obj;
                return Objects.equals(matchers, other.matchers);
            }

            return false;
        }

        @Override
        public String toString() {
            return matchers.stream().map(Object::toString).collect(Collectors.joining(" OR ", "(", ")"));
        }
    }

    public static class NorMatcher extends MacroTrainPathEntryMatchers.OrMatcher {

        public NorMatcher(MacroTrainPathEntryMatcher... matchers) {
            super(matchers);
        }

        public NorMatcher(List<MacroTrainPathEntryMatcher> matchers) {
            super(matchers);
        }

        /**
         * The exact negation of the Or test. For children a and b it is true only when both
         * reject.
         */
        @Override
        public boolean test(MacroTrainPathEntry entry) {
            return !super.test(entry);
        }

        @Override
        public int hashCode() {
            // Wraps the Or hash with the Nor class so the negated form hashes differently from
            // or() over the same children.
            return Objects.hash(NorMatcher.class, super.hashCode());
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof MacroTrainPathEntryMatchers.NorMatcher) {
                final MacroTrainPathEntryMatchers.NorMatcher other = (MacroTrainPathEntryMatchers.NorMatcher) obj;
                return super.equals(other);
            }

            return false;
        }

        @Override
        public String toString() {
            // Prefixes the Or rendering, giving for example "Not (a OR b)".
            return String.format("Not %s", super.toString());
        }
    }

    public static class PreviousEntryMatcher extends MacroTrainPathEntryMatchers.OrMatcher {

        public PreviousEntryMatcher(MacroTrainPathEntryMatcher... matchers) {
            super(matchers);
        }

        public PreviousEntryMatcher(List<MacroTrainPathEntryMatcher> matchers) {
            super(matchers);
        }

        @Override
        public boolean test(MacroTrainPathEntry entry) {
            // The first entry of a path has no predecessor, so it never matches.
            MacroTrainPathEntry previousEnty = entry.getPreviousEntry();
            // The predecessor is tested with the inherited Or logic: at least one child matcher
            // must accept it.
            return previousEnty != null && super.test(previousEnty);
        }

        @Override
        public boolean equals(Object obj) {
            // Demands the exact class, then delegates to the Or comparison of the child lists.
            return obj != null && MacroTrainPathEntryMatchers.PreviousEntryMatcher.class.equals(obj.getClass()) && super.equals(obj);
        }

        @Override
        public int hashCode() {
            // Mixes the class hash into the Or hash so prev(m) and next(m) over the same children
            // hash differently.
            return super.hashCode() * 47 + MacroTrainPathEntryMatchers.PreviousEntryMatcher.class.hashCode();
        }
    }

    public static class NextEntryMatcher extends MacroTrainPathEntryMatchers.OrMatcher {

        public NextEntryMatcher(MacroTrainPathEntryMatcher... matchers) {
            super(matchers);
        }

        public NextEntryMatcher(List<MacroTrainPathEntryMatcher> matchers) {
            super(matchers);
        }

        @Override
        public boolean test(MacroTrainPathEntry entry) {
            // The last entry has no successor and never matches. Otherwise any child matcher
            // accepting the successor is enough.
            MacroTrainPathEntry nextEntryMatcher = entry.getNextEntry();
            return nextEntryMatcher != null && super.test(nextEntryMatcher);
        }

        @Override
        public boolean equals(Object obj) {
            return obj != null && MacroTrainPathEntryMatchers.NextEntryMatcher.class.equals(obj.getClass()) && super.equals(obj);
        }

        @Override
        public int hashCode() {
            return super.hashCode() * 47 + MacroTrainPathEntryMatchers.NextEntryMatcher.class.hashCode();
        }
    }
}
