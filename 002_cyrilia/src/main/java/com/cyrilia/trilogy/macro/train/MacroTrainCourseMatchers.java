/*
 * Builds filters that decide whether a MacroTrainCourse matches, through static factory methods
 * that return either lambdas or the nested matcher classes. Leaf matchers each read one attribute
 * of the course: operator name, category flags, bundle, train number, or the station entries of
 * its train path. AndMatcher, OrMatcher and NorMatcher (with NotMatcher as the one-child case of
 * NorMatcher) test their children in list order and stop at the first decisive result. Matchers
 * that hold values define equals, hashCode and toString over those values, so equal filter trees
 * compare equal and print as nested readable expressions. The category-flag matchers carry no
 * state and keep a shared INSTANCE.
 */
package com.cyrilia.trilogy.macro.train;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

@Deprecated
public class MacroTrainCourseMatchers {

    /**
     * Returns a lambda rather than AnyMatcher; it accepts every course and has no equals or
     * toString of its own, so each result compares by identity.
     */
    public static MacroTrainCourseMatcher any() {
        return t -> true;
    }

    /**
     * Null and empty text both fall back to any(), so an unset filter accepts every course; any
     * other text goes to MacroTrainCourseExpressionMatcher unchanged, including text of only
     * spaces, because isNullOrEmpty does not trim.
     */
    public static MacroTrainCourseMatcher expression(String expression) {
        if (Strings.isNullOrEmpty(expression)) {
            return any();
        } else {
            return new MacroTrainCourseExpressionMatcher(expression);
        }
    }

    public static MacroTrainCourseMatcher operator(String operator) {
        return new OperatorMatcher(operator);
    }

    public static MacroTrainCourseMatcher category(String category) {
        return new CategoryMatcher(category);
    }

    /**
     * Each flag factory builds a new instance rather than handing out INSTANCE; these classes
     * don't override equals, so two results compare by identity.
     */
    public static MacroTrainCourseMatcher passenger() {
        return new PassengerMatcher();
    }

    public static MacroTrainCourseMatcher freight() {
        return new FreightMatcher();
    }

    public static MacroTrainCourseMatcher empty() {
        return new EmptyMatcher();
    }

    public static MacroTrainCourseMatcher revenue() {
        return new RevenueMatcher();
    }

    public static MacroTrainCourseMatcher passengerRevenue() {
        return new PassengerRevenueMatcher();
    }

    /**
     * Matches on a prefix of the train number, not on equality; trainNumber below is the exact
     * form.
     */
    public static MacroTrainCourseMatcher serviceClass(String serviceClass) {
        return new ServiceClassMatcher(serviceClass);
    }

    public static MacroTrainCourseMatcher trainNumber(String trainNumber) {
        return new TrainNumberMatcher(trainNumber);
    }

    public static MacroTrainCourseMatcher trainBundle(String folder, String name) {
        return new TrainBundleMatcher(folder, name);
    }

    /**
     * Accepts a course only when no matcher accepts it; with no arguments it accepts every course.
     */
    public static MacroTrainCourseMatcher nor(MacroTrainCourseMatcher... matchers) {
        return new NorMatcher(matchers);
    }

    /**
     * Wraps the one matcher in a NorMatcher, since NOR over a single operand is its negation.
     */
    public static MacroTrainCourseMatcher not(MacroTrainCourseMatcher matcher) {
        return new NotMatcher(matcher);
    }

    /**
     * With no arguments the result accepts every course, while or() with no arguments rejects
     * every course.
     */
    public static MacroTrainCourseMatcher and(MacroTrainCourseMatcher... matchers) {
        return new AndMatcher(matchers);
    }

    public static MacroTrainCourseMatcher or(MacroTrainCourseMatcher... matchers) {
        return new OrMatcher(matchers);
    }

    /**
     * Looks only at stop entries, so a station the train merely passes does not match here.
     */
    public static MacroTrainCourseMatcher callingAt(String station) {
        return new StationStopMatcher(station);
    }

    /**
     * Looks only at pass entries, so a station where the train stops does not match here.
     */
    public static MacroTrainCourseMatcher passingThrough(String station) {
        return new StationPassMatcher(station);
    }

    public static MacroTrainCourseMatcher origin(String station) {
        return new OriginStationMatcher(station);
    }

    public static MacroTrainCourseMatcher destination(String station) {
        return new DestinationStationMatcher(station);
    }

    /**
     * Both overloads build a PathSectionMatcher, whose test hands the search for sections to
     * MacroTrainPathSection.any.
     */
    public static MacroTrainCourseMatcher section(String from, String to,
            MacroTrainPathSectionMatcher matcher) {
        return new PathSectionMatcher(from, to, matcher);
    }

    public static MacroTrainCourseMatcher section(String from, String to) {
        return new PathSectionMatcher(from, to, null);
    }

    /**
     * Extracts a value from the course and compares it with the fixed right-hand side: with
     * valueExtractor giving 5, comparisonFunction (a, b) -> a > b and rhs 3, the test computes 5 >
     * 3 and the course matches. The Boolean is unboxed, so a null result throws
     * NullPointerException.
     */
    public static <T, U> MacroTrainCourseMatcher comparison(Function<MacroTrainCourse, T> valueExtractor,
            BiFunction<T, U, Boolean> comparisonFunction, U rhs) {
        return lhs -> comparisonFunction.apply(valueExtractor.apply(lhs), rhs).booleanValue();
    }

    /**
     * Adapts a Boolean-returning function; unboxing throws NullPointerException if it returns null
     * for a course.
     */
    public static <T, U> MacroTrainCourseMatcher predicate(Function<MacroTrainCourse, Boolean> predicate) {
        return lhs -> predicate.apply(lhs).booleanValue();
    }

    /**
     * Class form of any(); it has no equals override, so instances compare by identity.
     */
    public static final class AnyMatcher implements MacroTrainCourseMatcher {

        @Override
        public boolean test(MacroTrainCourse t) {
            return true;
        }

    }

    public static final class OperatorMatcher implements MacroTrainCourseMatcher {

        private final String operatorName;

        public OperatorMatcher(String operatorName) {
            this.operatorName = operatorName;
        }

        /**
         * Calls equals on the stored name, so a null operatorName throws NullPointerException on
         * the first test, while a course whose operator name is null simply fails to match.
         */
        @Override
        public boolean test(MacroTrainCourse t) {
            return operatorName.equals(t.getOperator().getName());
        }

        @Override
        public int hashCode() {
            return Objects.hash(operatorName);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof OperatorMatcher) {
                OperatorMatcher other = (OperatorMatcher) obj;
                return Objects.equals(operatorName, other.operatorName);
            } else {
                return false;
            }
        }

        @Override
        public String toString() {
            return String.format("Operator = %s", operatorName);
        }

    }

    /**
     * Holds no state and reads one category flag. If instances are serialized, readResolve swaps
     * the read copy for INSTANCE. RevenueMatcher, FreightMatcher, PassengerMatcher and
     * PassengerRevenueMatcher follow the same pattern.
     */
    public static class EmptyMatcher implements MacroTrainCourseMatcher {

        private static final EmptyMatcher INSTANCE = new EmptyMatcher();

        /**
         * Private, so instances are created only inside this class: by INSTANCE and the factory
         * methods.
         */
        private EmptyMatcher() {
        }

        @Override
        public boolean test(MacroTrainCourse t) {
            return t.getCategory().isEmpty();
        }

        /**
         * Java serialization calls this after reading an object and uses the returned object in
         * its place.
         */
        public Object readResolve() {
            return INSTANCE;
        }

    }

    public static class RevenueMatcher implements MacroTrainCourseMatcher {

        private static final RevenueMatcher INSTANCE = new RevenueMatcher();

        private RevenueMatcher() {
        }

        @Override
        public boolean test(MacroTrainCourse t) {
            return t.getCategory().isRevenue();
        }

        public Object readResolve() {
            return INSTANCE;
        }

    }

    public static class FreightMatcher implements MacroTrainCourseMatcher {

        private static final FreightMatcher INSTANCE = new FreightMatcher();

        private FreightMatcher() {
        }

        @Override
        public boolean test(MacroTrainCourse t) {
            return t.getCategory().isFreight();
        }

        public Object readResolve() {
            return INSTANCE;
        }

    }

    public static class PassengerMatcher implements MacroTrainCourseMatcher {

        private static final PassengerMatcher INSTANCE = new PassengerMatcher();

        private PassengerMatcher() {
        }

        @Override
        public boolean test(MacroTrainCourse t) {
            return t.getCategory().isPassenger();
        }

        public Object readResolve() {
            return INSTANCE;
        }

    }

    public static class PassengerRevenueMatcher implements MacroTrainCourseMatcher {

        private static final PassengerRevenueMatcher INSTANCE = new PassengerRevenueMatcher();

        private PassengerRevenueMatcher() {
        }

        @Override
        public boolean test(MacroTrainCourse t) {
            return t.getCategory().isPassengerRevenue();
        }

        public Object readResolve() {
            return INSTANCE;
        }

    }

    public static class CategoryMatcher implements MacroTrainCourseMatcher {

        private final String categoryName;

        public CategoryMatcher(String categoryName) {
            this.categoryName = categoryName;
        }

        /**
         * Exact, case-sensitive name match; as in OperatorMatcher, a null categoryName throws on
         * test.
         */
        @Override
        public boolean test(MacroTrainCourse t) {
            return categoryName.equals(t.getCategory().getName());
        }

        @Override
        public int hashCode() {
            return Objects.hash(categoryName);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof CategoryMatcher) {
                CategoryMatcher other = (CategoryMatcher) obj;
                return Objects.equals(categoryName, other.categoryName);
            } else {
                return false;
            }
        }

        @Override
        public String toString() {
            return String.format("Category = %s", categoryName);
        }

    }

    public static class TrainBundleMatcher implements MacroTrainCourseMatcher {

        private final String folder;
        private final String name;

        public TrainBundleMatcher(String folder, String name) {
            this.folder = folder;
            this.name = name;
        }

        /**
         * Folder is compared first and name only if the folder matches. Because the course
         * bundle's values call equals, a null folder or name on the matcher never matches but does
         * not throw.
         */
        @Override
        public boolean test(MacroTrainCourse t) {
            TrainBundle bundle = t.getBundle();
            return bundle.getFolder().equals(folder) && bundle.getName().equals(name);
        }

        @Override
        public int hashCode() {
            return Objects.hash(folder, name);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof TrainBundleMatcher) {
                TrainBundleMatcher other = (TrainBundleMatcher) obj;
                return Objects.equals(folder, other.folder) && Objects.equals(name, other.name);
            } else {
                return false;
            }
        }

        @Override
        public String toString() {
            return String.format("Train Bundle = %s/%s", folder, name);
        }

    }

    public static class TrainNumberMatcher implements MacroTrainCourseMatcher {

        private final String trainNumber;

        public TrainNumberMatcher(String trainNumber) {
            this.trainNumber = trainNumber;
        }

        /**
         * Exact comparison, unlike ServiceClassMatcher, which compares a prefix.
         */
        @Override
        public boolean test(MacroTrainCourse t) {
            return t.getTrainNumber().equals(trainNumber);
        }

        @Override
        public int hashCode() {
            return Objects.hash(trainNumber);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof TrainNumberMatcher) {
                TrainNumberMatcher other = (TrainNumberMatcher) obj;
                return Objects.equals(trainNumber, other.trainNumber);
            } else {
                return false;
            }
        }

        @Override
        public String toString() {
            return String.format("Train number = %s", trainNumber);
        }

    }

    public static class ServiceClassMatcher implements MacroTrainCourseMatcher {

        private final String serviceClass;

        public ServiceClassMatcher(String serviceClass) {
            this.serviceClass = serviceClass;
        }

        /**
         * Prefix test: service class "IC" matches train number "IC123" but not "EC123"; an empty
         * serviceClass matches every train number.
         */
        @Override
        public boolean test(MacroTrainCourse t) {
            return t.getTrainNumber().startsWith(serviceClass);
        }

        @Override
        public int hashCode() {
            return Objects.hash(serviceClass);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof ServiceClassMatcher) {
                ServiceClassMatcher other = (ServiceClassMatcher) obj;
                return Objects.equals(serviceClass, other.serviceClass);
            } else {
                return false;
            }
        }

        @Override
        public String toString() {
            return String.format("Service class = %s", serviceClass);
        }

    }

    /**
     * Adds no behaviour. Test, equals, hashCode and toString all come from NorMatcher, so not(m)
     * equals nor(m) and prints as "Not (m)".
     */
    public static class NotMatcher extends NorMatcher {

        public NotMatcher(MacroTrainCourseMatcher matcher) {
            super(matcher);
        }

    }

    public static class AndMatcher implements MacroTrainCourseMatcher {

        /**
         * Children are tested in list order; the field is protected so subclasses read the same
         * list.
         */
        protected final List<MacroTrainCourseMatcher> matchers;

        /**
         * Arrays.asList wraps the varargs array without copying, so writes to an array the caller
         * passed explicitly show up in the matcher.
         */
        public AndMatcher(MacroTrainCourseMatcher... matchers) {
            this.matchers = Arrays.asList(matchers);
        }

        /**
         * Keeps the caller's list, so later changes to it change what the matcher tests and its
         * hash code.
         */
        public AndMatcher(List<MacroTrainCourseMatcher> matchers) {
            this.matchers = matchers;
        }

        @Override
        public boolean test(MacroTrainCourse t) {
            // Stops at the first rejecting child. An empty list passes the loop, so an AND of
            // nothing accepts every course.
            for (MacroTrainCourseMatcher matcher : matchers) {
                if (!matcher.test(t)) {
                    return false;
                }
            }

            return true;
        }

        @Override
        public int hashCode() {
            // Mixing in the class keeps an AND and an OR over the same children from sharing a
            // hash code.
            return Objects.hash(AndMatcher.class, matchers);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof AndMatcher) {
                AndMatcher other = (AndMatcher) obj;
                // List equality is order-sensitive, so (a AND b) and (b AND a) are unequal even
                // though they accept the same courses.
                return Objects.equals(matchers, other.matchers);
            } else {
                return false;
            }
        }

        @Override
        public String toString() {
            // Prints the children in parentheses joined by AND, e.g. "(Operator = X AND Calling at
            // Y)"; an empty list prints "()".
            return matchers.stream()
                    .map(Object::toString)
                    .collect(Collectors.joining(" AND ", "(", ")"));
        }

    }

    public static class OrMatcher implements MacroTrainCourseMatcher {

        protected final List<MacroTrainCourseMatcher> matchers;

        public OrMatcher(MacroTrainCourseMatcher... matchers) {
            this.matchers = Arrays.asList(matchers);
        }

        public OrMatcher(List<MacroTrainCourseMatcher> matchers) {
            this.matchers = matchers;
        }

        @Override
        public boolean test(MacroTrainCourse t) {
            // Returns at the first accepting child. An empty list gives false, which NorMatcher
            // turns into true.
            for (MacroTrainCourseMatcher matcher : matchers) {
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
            // NorMatcher extends this class, so the extra check keeps an OR from equalling a NOR
            // over the same children. With NorMatcher.equals requiring a NorMatcher, this holds in
            // both call directions.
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

    /**
     * Reuses the OR loop and negates its result, so nor(a, b) accepts a course only when both a
     * and b reject it.
     */
    public static class NorMatcher extends OrMatcher {

        public NorMatcher(MacroTrainCourseMatcher... matchers) {
            super(matchers);
        }

        public NorMatcher(List<MacroTrainCourseMatcher> matchers) {
            super(matchers);
        }

        @Override
        public boolean test(MacroTrainCourse t) {
            return !super.test(t);
        }

        @Override
        public int hashCode() {
            // Hashes the OR hash again together with NorMatcher.class, so a NOR and an OR over the
            // same children get different inputs to the hash.
            return Objects.hash(NorMatcher.class, super.hashCode());
        }

        @Override
        public boolean equals(Object obj) {
            // Accepts NotMatcher as well, since it is a NorMatcher; the list comparison is left to
            // OrMatcher.equals.
            if (obj instanceof NorMatcher) {
                NorMatcher other = (NorMatcher) obj;
                return super.equals(other);
            } else {
                return false;
            }
        }

        @Override
        public String toString() {
            // Prefixes the OR form, e.g. "Not (Calling at X OR Calling at Y)".
            return String.format("Not %s", super.toString());
        }

    }

    public static class StationPassMatcher implements MacroTrainCourseMatcher {

        private final String stationCode;

        public StationPassMatcher(String stationCode) {
            this.stationCode = stationCode;
        }

        @Override
        public boolean test(MacroTrainCourse t) {
            // Scans the path entries in order and returns at the first pass entry whose station
            // code matches and whose type the hook accepts. A code that appears only on stop
            // entries gives false.
            for (MacroTrainPathEntry entry : t.getTrainPath().getEntries()) {
                if (entry.isPass()
                        && entry.getStation().getCode().equals(stationCode)
                        && test(entry.getType())) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Hook for subclasses to limit the accepted entry types; here every type is accepted, so
         * only the pass flag and the code decide.
         */
        protected boolean test(PathEntryType pathEntryType) {
            return true;
        }

        @Override
        public int hashCode() {
            return Objects.hash(stationCode);
        }

        @Override
        public boolean equals(Object obj) {
            // Equality uses only the code and not the hook, so a subclass instance with a narrower
            // hook equals a base matcher over the same code.
            if (obj instanceof StationPassMatcher) {
                StationPassMatcher other = (StationPassMatcher) obj;
                return Objects.equals(stationCode, other.stationCode);
            } else {
                return false;
            }
        }

        @Override
        public String toString() {
            return String.format("Passing through %s", stationCode);
        }

    }

    public static class StationStopMatcher implements MacroTrainCourseMatcher {

        private final String stationCode;

        public StationStopMatcher(String stationCode) {
            this.stationCode = stationCode;
        }

        @Override
        public boolean test(MacroTrainCourse t) {
            // Same scan as StationPassMatcher, but over stop entries and with no entry-type hook.
            for (MacroTrainPathEntry entry : t.getTrainPath().getEntries()) {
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
            if (obj instanceof StationStopMatcher) {
                StationStopMatcher other = (StationStopMatcher) obj;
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

    public static class OriginStationMatcher implements MacroTrainCourseMatcher {

        private final String stationCode;

        public OriginStationMatcher(String stationCode) {
            this.stationCode = stationCode;
        }

        @Override
        public boolean test(MacroTrainCourse t) {
            // Reads only the first path entry, so a station that occurs later on the path does not
            // count as origin.
            return t.getTrainPath().getFirstEntry().getStationCode().equals(stationCode);
        }

        @Override
        public int hashCode() {
            return Objects.hash(stationCode);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof OriginStationMatcher) {
                OriginStationMatcher other = (OriginStationMatcher) obj;

                return Objects.equals(stationCode, other.stationCode);
            } else {
                return false;
            }
        }

        @Override
        public String toString() {
            return String.format("Origin at %s", stationCode);
        }

    }

    public static class DestinationStationMatcher implements MacroTrainCourseMatcher {

        private final String stationCode;

        public DestinationStationMatcher(String stationCode) {
            this.stationCode = stationCode;
        }

        @Override
        public boolean test(MacroTrainCourse t) {
            // Reads only the last path entry, so the train must end at the station; calling there
            // earlier does not count.
            return t.getTrainPath().getLastEntry().getStationCode().equals(stationCode);
        }

        @Override
        public int hashCode() {
            return Objects.hash(stationCode);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof DestinationStationMatcher) {
                DestinationStationMatcher other = (DestinationStationMatcher) obj;

                return Objects.equals(stationCode, other.stationCode);
            } else {
                return false;
            }
        }

        @Override
        public String toString() {
            return String.format("Destination at %s", stationCode);
        }

    }

    public static class PathSectionMatcher implements MacroTrainCourseMatcher {

        private final String fromStation;
        private final String toStation;
        private final List<MacroTrainPathSectionMatcher> matchers;

        public PathSectionMatcher(String fromStation, String toStation,
                MacroTrainPathSectionMatcher matcher) {
            this.fromStation = fromStation;
            this.toStation = toStation;
            // A null matcher is kept as a null list, which makes test accept any section between
            // the stations.
            this.matchers = matcher == null ? null : ImmutableList.of(matcher);
        }

        @Override
        public boolean test(MacroTrainCourse t) {
            // Both predicates compare an entry's station code with the stored codes. They go with
            // the section test to MacroTrainPathSection.any, whose answer is returned directly.
            Predicate<MacroTrainPathEntry> from = entry -> entry
                    .getStation()
                    .getCode()
                    .equals(fromStation);
            Predicate<MacroTrainPathEntry> to = entry -> entry
                    .getStation()
                    .getCode()
                    .equals(toStation);
            // A section passes if there are no section matchers or at least one matcher accepts it.
            Predicate<MacroTrainPathSection<MacroTrainPathEntry>> test = section -> matchers == null
                    || matchers.isEmpty()
                    || matchers.stream().anyMatch(p -> p.test(section));

            return MacroTrainPathSection.any(t.getTrainPath().getEntries(), from, to, test);
        }

        @Override
        public int hashCode() {
            // Includes the matcher list, so section(a, b) and section(a, b, m) hash and compare as
            // different even when they accept the same courses.
            return Objects.hash(fromStation, toStation, matchers);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof PathSectionMatcher) {
                PathSectionMatcher other = (PathSectionMatcher) obj;

                return Objects.equals(fromStation, other.fromStation)
                        && Objects.equals(toStation, other.toStation)
                        && Objects.equals(matchers, other.matchers);
            } else {
                return false;
            }
        }

        @Override
        public String toString() {
            // Without a section matcher the list is null, so the text reads, e.g., "Section
            // between X and Y: null".
            return String.format("Section between %s and %s: %s",
                    fromStation,
                    toStation,
                    matchers);
        }

    }

}
