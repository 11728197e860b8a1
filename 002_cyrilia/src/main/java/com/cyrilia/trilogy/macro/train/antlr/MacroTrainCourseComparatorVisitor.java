/*
 * Adapts the comparator parser to MacroTrainCourse. The sorting and chaining logic is inherited
 * unchanged. The two factory overrides swap in course-aware visitors, so sort keys can use course
 * attributes such as day index or schedule date.
 */
package com.cyrilia.trilogy.macro.train.antlr;

import com.cyrilia.trilogy.common.antlr.TrilogyBaseVisitor;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;

import java.util.Comparator;
import java.util.function.Function;

public class MacroTrainCourseComparatorVisitor<T extends MacroTrainCourse, E extends MacroTrainPathEntry> extends MacroTrainComparatorVisitor<T, E> {

    /**
     * Same grammar and error behaviour as parseComparator, but typed for courses.
     */
    public static Comparator<MacroTrainCourse> parseCourseComparator(final String expr) {
        return new MacroTrainCourseComparatorVisitor<>().doParse(expr);
    }

    @Override
    protected MacroTrainCourseComparatorVisitor.TrainExpressionVisitor<T, E> createComparatorVisitor() {
        return new MacroTrainCourseComparatorVisitor.TrainExpressionVisitor<>();
    }

    @Override
    protected TrilogyBaseVisitor<Function<T, ? extends Comparable>> createEvaluatorVisitor() {
        return new MacroTrainCourseEvaluatorVisitor.TrainExpressionVisitor<>();
    }

    /**
     * Adds no orderings of its own and inherits the train number comparator under the course type
     * bounds.
     */
    public static class TrainExpressionVisitor<T extends MacroTrainCourse, E extends MacroTrainPathEntry> extends MacroTrainComparatorVisitor.TrainExpressionVisitor<T, E> {

    }

}
