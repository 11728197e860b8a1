package com.cyrilia.trilogy.macro.train.antlr;

import com.cyrilia.trilogy.common.antlr.PredicateExpr;
import com.cyrilia.trilogy.common.antlr.TrilogyParser;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainSchedule;

import java.time.LocalDate;
import java.util.function.BiFunction;
import java.util.function.Predicate;

/**
 * A visitor for matching macro train schedules with given expressions.
 */
public class MacroTrainSchedulePredicateVisitor <
        T extends MacroTrainSchedule,
        E extends MacroTrainPathEntry> extends MacroTrainPredicateVisitor<T, E> {

    /**
     * Parses a predicate over whole train schedules, keeping the source text with it.
     */
    public static Predicate<MacroTrainSchedule> parseTrainSchedulePredicate(String expr) {
        return new PredicateExpr<MacroTrainSchedule>(new MacroTrainSchedulePredicateVisitor<MacroTrainSchedule, MacroTrainPathEntry>().doParse(expr), expr);
    }

    /**
     * Swaps in the schedule train expression visitor so schedule-only attributes such as the
     * operating period are recognised.
     */
    @Override
    protected MacroTrainSchedulePredicateVisitor.TrainExpressionVisitor createMacroTrainExpressionVisitor() {
        return new MacroTrainSchedulePredicateVisitor.TrainExpressionVisitor<>();
    }

    /**
     * Train expression visitor whose list operations also know the schedule's operating period.
     */
    public static class TrainExpressionVisitor<
            T extends MacroTrainSchedule,
            E extends MacroTrainPathEntry> extends MacroTrainPredicateVisitor.TrainExpressionVisitor<T, E> {

        @Override
        protected MacroTrainPredicateVisitor.ListTrainAttributeVisitor<T> createListAttributeVisitor() {

            // Each invocation returns a new instance
            return new MacroTrainSchedulePredicateVisitor.ListTrainAttributeVisitor<>();

        }

    }

    /**
     * A visitor for operations on lists.
     */
    public static class ListTrainAttributeVisitor<T extends MacroTrainSchedule> extends MacroTrainPredicateVisitor.ListTrainAttributeVisitor<T> {

        /**
         * When executed from the perspective of "list", this visitor returns a boolean
         * function that tells whether the schedule's operating period includes the given date.
         */
        @Override
        public BiFunction<T, String, Boolean> visitOperatingPeriodTrainScheduleAttribute(TrilogyParser.OperatingPeriodTrainScheduleAttributeContext ctx) {

            return (t, value) -> {
               // The value must be an ISO date like "2024-03-15"; any other text throws
               // DateTimeParseException when the predicate is evaluated.
               return t.getOperatingPeriod().test(LocalDate.parse(value));
            };

        }

    }

}
