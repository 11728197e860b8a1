/*
 * Builds composable predicates over MacroActualTrainCourse values. The static factories return
 * either lambdas for constant, status and comparison tests, or instances of the nested combinator
 * classes that wrap other matchers. A combinator's test runs its children in list order and stops
 * at the first child that settles the result. NorMatcher reuses OrMatcher's loop and negates it,
 * so OrMatcher's equality check has to tell the two apart. Combinators compare and hash by their
 * child lists, so two built from equal children are equal.
 */
package com.cyrilia.trilogy.simulation;

import com.google.common.base.Strings;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;

@Deprecated
public class MacroActualTrainCourseMatchers {

    public static MacroActualTrainCourseMatcher any() {
        return t -> true;
    }

    /**
     * A null or empty expression gives the match-everything matcher instead of an expression
     * matcher.
     */
    public static MacroActualTrainCourseMatcher expression(String expression) {
        if (Strings.isNullOrEmpty(expression))
            return any();

        return new MacroActualTrainCourseExpressionMatcher(expression);
    }

    /**
     * Matches only when no child matches. With zero children it matches everything, because the
     * inner OR over an empty list is false.
     */
    public static MacroActualTrainCourseMatcher nor(MacroActualTrainCourseMatcher... matchers) {
        return new NorMatcher(matchers);
    }

    public static MacroActualTrainCourseMatcher not(MacroActualTrainCourseMatcher matcher) {
        return new NotMatcher(matcher);
    }

    public static MacroActualTrainCourseMatcher and(MacroActualTrainCourseMatcher... matchers) {
        return new AndMatcher(matchers);
    }

    public static MacroActualTrainCourseMatcher or(MacroActualTrainCourseMatcher... matchers) {
        return new OrMatcher(matchers);
    }

    public static MacroActualTrainCourseMatcher arrived() {
        return t -> t.isArrived();
    }

    public static MacroActualTrainCourseMatcher departed() {
        return t -> t.isDeparted();
    }

    /**
     * The extracted value is passed as the left operand and the fixed rhs as the right one. For
     * example, an extractor giving 7, comparisonFunction (a, b) -> a > b and rhs 5 match. The
     * Boolean result is unboxed, so the comparison must not return null.
     */
    public static <T, U> MacroActualTrainCourseMatcher comparison(Function<MacroActualTrainCourse, T> valueExtractor, BiFunction<T, U, Boolean> comparisonFunction, U rhs) {
        return (lhs) -> comparisonFunction.apply(valueExtractor.apply(lhs), rhs);
    }

    public static <T, U> MacroActualTrainCourseMatcher predicate(Function<MacroActualTrainCourse, Boolean> predicate) {
        return (lhs) -> predicate.apply(lhs);
    }

    public static class NotMatcher implements MacroActualTrainCourseMatcher {

        private final MacroActualTrainCourseMatcher matcher;

        public NotMatcher(MacroActualTrainCourseMatcher matcher) {
            this.matcher = matcher;
        }

        @Override
        public boolean test(MacroActualTrainCourse t) {
            return !this.matcher.test(t);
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
            }
            return false;
        }

        @Override
        public String toString() {
            return String.format("Not (%s)", matcher);
        }

    }

    public static class AndMatcher implements MacroActualTrainCourseMatcher {

        private final List<MacroActualTrainCourseMatcher> matchers;

        public AndMatcher(MacroActualTrainCourseMatcher... matchers) {
            // Arrays.asList gives a fixed-size list backed by the varargs array, not a copy of it.
            this.matchers = Arrays.asList(matchers);
        }

        public AndMatcher(List<MacroActualTrainCourseMatcher> matchers) {
            // Keeps the caller's list itself, so later changes to that list change what this
            // matcher tests.
            this.matchers = matchers;
        }

        @Override
        public boolean test(MacroActualTrainCourse t) {
            // Short-circuits on the first false child. An empty list falls through and returns
            // true.
            for (MacroActualTrainCourseMatcher matcher : this.matchers) {
                if (!matcher.test(t))
                    return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Mixing in the class literal makes an AND and an OR over the same children hash
            // differently.
            return Objects.hash(AndMatcher.class, matchers);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof AndMatcher) {
                AndMatcher other = (AndMatcher) obj;
                // Lists compare in order, so AND(a, b) and AND(b, a) are unequal even though they
                // test the same thing.
                return Objects.equals(matchers, other.matchers);
            }
            return false;
        }

        @Override
        public String toString() {
            return matchers.stream().map(Object::toString).collect(Collectors.joining(" AND ", "(", ")"));
        }
    }

    public static class OrMatcher implements MacroActualTrainCourseMatcher {

        private final List<MacroActualTrainCourseMatcher> matchers;

        public OrMatcher(MacroActualTrainCourseMatcher... matchers) {
            this.matchers = Arrays.asList(matchers);
        }

        public OrMatcher(List<MacroActualTrainCourseMatcher> matchers) {
            this.matchers = matchers;
        }

        @Override
        public boolean test(MacroActualTrainCourse t) {
            // Short-circuits on the first true child. An empty list returns false.
            for (MacroActualTrainCourseMatcher matcher : this.matchers) {
                if (matcher.test(t))
                    return true;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Objects.hash(OrMatcher.class, matchers);
        }

        @Override
        public boolean equals(Object obj) {
            // NorMatcher extends this class, so instanceof alone would let a plain OR equal a NOR
            // over the same children. The second clause requires both objects to be NORs or both
            // to be non-NORs.
            if (obj instanceof OrMatcher && (obj instanceof NorMatcher) == (this instanceof NorMatcher)) {
                OrMatcher other = (OrMatcher) obj;
                return Objects.equals(matchers, other.matchers);
            }
            return false;
        }

        @Override
        public String toString() {
            return matchers.stream().map(Object::toString).collect(Collectors.joining(" OR ", "(", ")"));
        }

    }

    public static class NorMatcher extends OrMatcher {

        public NorMatcher(MacroActualTrainCourseMatcher... matchers) {
            super(matchers);
        }

        public NorMatcher(List<MacroActualTrainCourseMatcher> matchers) {
            super(matchers);
        }

        @Override
        public boolean test(MacroActualTrainCourse t) {
            // Negates the inherited OR. For example, children giving false and false make the OR
            // false, so this returns true.
            return !super.test(t);
        }

        @Override
        public int hashCode() {
            // Wraps the parent hash, which already includes OrMatcher.class, so a NOR and an OR
            // over the same children hash differently.
            return Objects.hash(NorMatcher.class, super.hashCode());
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof NorMatcher) {
                NorMatcher other = (NorMatcher) obj;
                return super.equals(other);
            }
            return false;
        }

        @Override
        public String toString() {
            // With children a and b this prints "Not (a OR b)".
            return String.format("Not %s", super.toString());
        }

    }

}
