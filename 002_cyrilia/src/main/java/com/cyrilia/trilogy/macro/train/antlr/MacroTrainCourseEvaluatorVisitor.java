/*
 * Parses a Trilogy expression into a function that extracts a comparable value from a
 * MacroTrainCourse. The evaluation logic lives in MacroTrainEvaluatorVisitor. Apart from the
 * static entry point, every method here is a factory override that returns the course variant of a
 * nested visitor. As a result, whichever sub-visitor the base class walks into (train, entry or
 * section level, predicate or typed attribute) still resolves course-specific attributes. The
 * three nested classes mirror the base train, entry and section visitors and hand out each other's
 * course versions.
 */
package com.cyrilia.trilogy.macro.train.antlr;

import com.cyrilia.trilogy.common.antlr.TrilogyBaseVisitor;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathSection;

import java.util.function.Function;

public class MacroTrainCourseEvaluatorVisitor<T extends MacroTrainCourse, E extends MacroTrainPathEntry> extends MacroTrainEvaluatorVisitor<T, E> {

    /**
     * doParse is inherited, so parsing and syntax-error handling are those of
     * MacroTrainEvaluatorVisitor.
     */
    public static Function<MacroTrainCourse, ? extends Comparable> parseTrainCourseExpression(final String expr) {
        return new MacroTrainCourseEvaluatorVisitor<>().doParse(expr);
    }

    @Override
    protected TrilogyBaseVisitor<Function<T, ? extends Comparable>> createTrainEvaluatorVisitor() {
        return new MacroTrainCourseEvaluatorVisitor.TrainExpressionVisitor<>();
    }

    /**
     * Train-level evaluator; MacroTrainCourseComparatorVisitor obtains it through
     * createEvaluatorVisitor for course sort keys.
     */
    public static class TrainExpressionVisitor<T extends MacroTrainCourse, E extends MacroTrainPathEntry> extends MacroTrainEvaluatorVisitor.TrainExpressionVisitor<T, E> {

        @Override
        protected TrilogyBaseVisitor<Function<T, Boolean>> createTrainPredicateVisitor() {
            return new MacroTrainCoursePredicateVisitor.TrainExpressionVisitor<>();
        }

        /**
         * Typed attribute visitors come from MacroTrainCoursePredicateVisitor, so evaluation and
         * filtering share one definition of each course attribute, for example day index, course
         * index, run index and schedule date.
         */
        @Override
        protected MacroTrainCoursePredicateVisitor.IntegerTrainAttributeVisitor<T> createIntegerTrainAttributeVisitor() {
            return new MacroTrainCoursePredicateVisitor.IntegerTrainAttributeVisitor<>();
        }

        @Override
        protected MacroTrainCoursePredicateVisitor.StringTrainAttributeVisitor<T> createStringTrainAttributeVisitor() {
            return new MacroTrainCoursePredicateVisitor.StringTrainAttributeVisitor<>();
        }

        @Override
        protected MacroTrainCoursePredicateVisitor.BooleanTrainAttributeVisitor<T> createBooleanTrainAttributeVisitor() {
            return new MacroTrainCoursePredicateVisitor.BooleanTrainAttributeVisitor<>();
        }

        /**
         * Entry and section sub-expressions get course versions too, so nested expressions stay
         * course-aware.
         */
        @Override
        protected MacroTrainCourseEvaluatorVisitor.EntryExpressionVisitor<T, E> createEntryExpressionVisitor() {
            return new MacroTrainCourseEvaluatorVisitor.EntryExpressionVisitor<>();
        }

        @Override
        protected MacroTrainCourseEvaluatorVisitor.SectionExpressionVisitor<T, E> createSectionExpressionVisitor() {
            return new MacroTrainCourseEvaluatorVisitor.SectionExpressionVisitor<>();
        }

    }

    /**
     * Entry-level evaluator; every typed attribute visitor it creates is a course variant from
     * MacroTrainCoursePredicateVisitor.
     */
    public static class EntryExpressionVisitor<T extends MacroTrainCourse, E extends MacroTrainPathEntry> extends MacroTrainEvaluatorVisitor.EntryExpressionVisitor<T, E> {

        @Override
        protected MacroTrainCoursePredicateVisitor.IntegerEntryAttributeVisitor<T, E> createIntegerEntryAttributeVisitor() {
            return new MacroTrainCoursePredicateVisitor.IntegerEntryAttributeVisitor<>();
        }

        @Override
        protected MacroTrainCoursePredicateVisitor.DecimalEntryAttributeVisitor<T, E> createDecimalEntryAttributeVisitor() {
            return new MacroTrainCoursePredicateVisitor.DecimalEntryAttributeVisitor<>();
        }

        @Override
        protected MacroTrainCoursePredicateVisitor.StringEntryAttributeVisitor<T, E> createStringEntryAttributeVisitor() {
            return new MacroTrainCoursePredicateVisitor.StringEntryAttributeVisitor<>();
        }

        @Override
        protected MacroTrainCoursePredicateVisitor.BooleanEntryAttributeVisitor<T, E> createBooleanEntryAttributeVisitor() {
            return new MacroTrainCoursePredicateVisitor.BooleanEntryAttributeVisitor<>();
        }

        /**
         * The predicate here works on entries of type E only, so the plain train entry visitor is
         * used instead of a course variant.
         */
        @Override
        protected TrilogyBaseVisitor<Function<E, Boolean>> createEntryPredicateVisitor() {
            return new MacroTrainPredicateVisitor.EntryExpressionVisitor<>();
        }

        @Override
        protected MacroTrainCourseEvaluatorVisitor.SectionExpressionVisitor<T, E> createSectionExpressionVisitor() {
            return new MacroTrainCourseEvaluatorVisitor.SectionExpressionVisitor<>();
        }
    }


    /**
     * Section-level evaluator whose section attribute visitors all come from
     * MacroTrainCoursePredicateVisitor.
     */
    public static class SectionExpressionVisitor<T extends MacroTrainCourse, E extends MacroTrainPathEntry> extends MacroTrainEvaluatorVisitor.SectionExpressionVisitor<T, E> {

        @Override
        protected TrilogyBaseVisitor<Function<MacroTrainPathSection<E>, Integer>> createIntegerSectionAttributeVisitor() {
            return new MacroTrainCoursePredicateVisitor.IntegerSectionAttributeVisitor<>();
        }

        @Override
        protected TrilogyBaseVisitor<Function<MacroTrainPathSection<E>, String>> createStringSectionAttributeVisitor() {
            return new MacroTrainCoursePredicateVisitor.StringSectionAttributeVisitor<>();
        }

        @Override
        protected TrilogyBaseVisitor<Function<MacroTrainPathSection<E>, Boolean>> createBooleanSectionAttributeVisitor() {
            return new MacroTrainCoursePredicateVisitor.BooleanSectionAttributeVisitor<>();
        }

    }

}
