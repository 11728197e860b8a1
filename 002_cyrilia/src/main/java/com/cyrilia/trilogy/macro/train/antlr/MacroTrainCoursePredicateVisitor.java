/*
 * Parses a Trilogy filter expression into a Predicate over MacroTrainCourse. It extends the train
 * predicate parser. Factory overrides swap in course-aware attribute visitors, and the overridden
 * visit methods add course attributes: an operating period check, day, course and run indexes, and
 * the schedule date. They also let train number lists match course keys. The entry-level and
 * section-level visitors, and the boolean train visitor, are empty subclasses that only narrow the
 * type bounds and inherit all behaviour.
 */
package com.cyrilia.trilogy.macro.train.antlr;

import com.cyrilia.trilogy.common.antlr.ListVisitor;
import com.cyrilia.trilogy.common.antlr.PredicateExpr;
import com.cyrilia.trilogy.common.antlr.TrilogyParser;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.simulation.stochastic.StochasticActualTimetable;
import com.cyrilia.trilogy.timetable.Timetable;

import java.time.LocalDate;
import java.util.Collection;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;

public class MacroTrainCoursePredicateVisitor<T extends MacroTrainCourse, E extends MacroTrainPathEntry> extends MacroTrainPredicateVisitor<T, E> {

    /**
     * The parsed predicate is wrapped together with the source text expr in PredicateExpr.
     */
    public static Predicate<MacroTrainCourse> parseTrainCoursePredicate(final String expr) {
        return new PredicateExpr<>(new MacroTrainCoursePredicateVisitor<>().doParse(expr), expr);
    }

    @Override
    protected MacroTrainCoursePredicateVisitor.TrainExpressionVisitor<T, E> createMacroTrainExpressionVisitor() {
        return new TrainExpressionVisitor<>();
    }

    /**
     * A list such as [A, B] matches a course whose train number is A, or one whose key is B. The
     * list is read once at parse time.
     */
    @Override
    public Predicate<T> visitTrainNumberListExpression(final TrilogyParser.TrainNumberListExpressionContext ctx) {
        final Collection<String> value = ctx.listValue().accept(new ListVisitor());
        // Matches either the train number or the course key
        return train -> value.contains(train.getTrainNumber()) || value.contains(train.getKey());
    }

    /**
     * Train-level predicate visitor whose attribute factories all return the course variants
     * declared below.
     */
    public static class TrainExpressionVisitor<T extends MacroTrainCourse, E extends MacroTrainPathEntry>
            extends MacroTrainPredicateVisitor.TrainExpressionVisitor<T, E> {

        @Override
        protected MacroTrainPredicateVisitor.ListTrainAttributeVisitor createListAttributeVisitor() {
            return new MacroTrainCoursePredicateVisitor.ListTrainAttributeVisitor<>();
        }

        @Override
        protected MacroTrainPredicateVisitor.StringTrainAttributeVisitor<T> createStringAttributeVisitor() {
            return new MacroTrainCoursePredicateVisitor.StringTrainAttributeVisitor<>();
        }

        @Override
        protected MacroTrainCoursePredicateVisitor.IntegerTrainAttributeVisitor<T> createIntegerAttributeVisitor() {
            return new MacroTrainCoursePredicateVisitor.IntegerTrainAttributeVisitor<>();
        }

        @Override
        protected MacroTrainCoursePredicateVisitor.BooleanTrainAttributeVisitor<T> createBooleanAttributeVisitor() {
            return new MacroTrainCoursePredicateVisitor.BooleanTrainAttributeVisitor<>();
        }
    }

    public static class ListTrainAttributeVisitor<T extends MacroTrainCourse>
            extends MacroTrainPredicateVisitor.ListTrainAttributeVisitor<T> {

        @Override
        public BiFunction<T, String, Boolean> visitOperatingPeriodTrainScheduleAttribute(final TrilogyParser.OperatingPeriodTrainScheduleAttributeContext ctx) {
            return (course, date) -> course.getOperatingPeriod().test(LocalDate.parse(date));
        }

    }

    /**
     * Each course integer attribute becomes a getter lambda built once at parse time.
     */
    public static class IntegerTrainAttributeVisitor<T extends MacroTrainCourse>
            extends MacroTrainPredicateVisitor.IntegerTrainAttributeVisitor<T> {

        @Override
        public Function<T, Integer> visitDayIndexTrainCourseAttribute(final TrilogyParser.DayIndexTrainCourseAttributeContext ctx) {
            return train -> train.getDayIndex();
        }

        @Override
        public Function<T, Integer> visitCourseIndexTrainCourseAttribute(final TrilogyParser.CourseIndexTrainCourseAttributeContext ctx) {
            return train -> train.getCourseIndex();
        }

        @Override
        public Function<T, Integer> visitRunIndexTrainCourseAttribute(final TrilogyParser.RunIndexTrainCourseAttributeContext ctx) {
            // Run index is only defined for stochastic simulation timetables
            return train -> {
                Timetable timetable = train.getOwner();
                if (timetable instanceof StochasticActualTimetable) {
                    return ((StochasticActualTimetable) timetable).getRunIndex();
                } else {
                    // Courses in any other timetable get null. A null owner also ends up here,
                    // because instanceof is false for null.
                    return null;
                }
            };
        }
    }

    public static class BooleanTrainAttributeVisitor<T extends MacroTrainCourse>
            extends MacroTrainPredicateVisitor.BooleanTrainAttributeVisitor<T> {

    }

    /**
     * String attributes specific to courses.
     */
    public static class StringTrainAttributeVisitor<T extends MacroTrainCourse>
            extends MacroTrainPredicateVisitor.StringTrainAttributeVisitor<T> {
        @Override
        public Function<T, String> visitDateTrainCourseAttribute(final TrilogyParser.DateTrainCourseAttributeContext ctx) {
            // A missing schedule date yields null instead of throwing; otherwise the date's
            // toString text is the value that is matched.
            return t -> t.getScheduleDate() == null ? null : t.getScheduleDate().toString();
        }
    }

    /**
     * Empty subclasses like this one only narrow T to MacroTrainCourse and behave exactly like
     * their base visitors.
     */
    public static class ListEntryAttributeVisitor<T extends MacroTrainCourse, E extends MacroTrainPathEntry>
            extends MacroTrainPredicateVisitor.ListEntryAttributeVisitor<T, E> {

    }

    public static class DecimalEntryAttributeVisitor<T extends MacroTrainCourse, E extends MacroTrainPathEntry>
            extends MacroTrainPredicateVisitor.DecimalEntryAttributeVisitor<T, E> {

    }

    public static class IntegerEntryAttributeVisitor<T extends MacroTrainCourse, E extends MacroTrainPathEntry>
            extends MacroTrainPredicateVisitor.IntegerEntryAttributeVisitor<T, E> {

    }

    public static class StringEntryAttributeVisitor<T extends MacroTrainCourse, E extends MacroTrainPathEntry>
            extends MacroTrainPredicateVisitor.StringEntryAttributeVisitor<T, E> {

    }

    public static class BooleanEntryAttributeVisitor<T extends MacroTrainCourse, E extends MacroTrainPathEntry>
            extends MacroTrainPredicateVisitor.BooleanEntryAttributeVisitor<T, E> {

    }

    /**
     * The section visitors are likewise empty and take only the entry type, since sections do not
     * depend on the course type.
     */
    public static class IntegerSectionAttributeVisitor<E extends MacroTrainPathEntry>
            extends MacroTrainPredicateVisitor.IntegerSectionAttributeVisitor<E> {

    }

    public static class BooleanSectionAttributeVisitor<E extends MacroTrainPathEntry>
            extends MacroTrainPredicateVisitor.BooleanSectionAttributeVisitor<E> {

    }

    public static class StringSectionAttributeVisitor<E extends MacroTrainPathEntry>
            extends MacroTrainPredicateVisitor.StringSectionAttributeVisitor<E> {

    }

    public static class ListSectionAttributeVisitor<E extends MacroTrainPathEntry>
            extends MacroTrainPredicateVisitor.ListSectionAttributeVisitor<E> {

    }
}
