/*
 * Matches actual train courses against a textual expression. It parses the expression into a
 * Predicate on the first test call and reuses that predicate for every later call. Only the
 * expression string is meant to persist; the transient predicate is rebuilt on demand after
 * deserialization.
 */
package com.cyrilia.trilogy.simulation;

import com.cyrilia.trilogy.simulation.antlr.MacroActualTrainCoursePredicateVisitor;

import java.util.function.Predicate;

public class MacroActualTrainCourseExpressionMatcher implements MacroActualTrainCourseMatcher {

    private final String expression;
    private transient Predicate<MacroActualTrainCourse> cachedPredicate;

    public MacroActualTrainCourseExpressionMatcher(String expression) {
        this.expression = expression;
    }

    @Override
    public boolean test(MacroActualTrainCourse t) {
        if (cachedPredicate == null) {
            cachedPredicate = MacroActualTrainCoursePredicateVisitor.parseActualTrainCoursePredicate(expression);
        }
        return cachedPredicate.test(t);
    }

    public String getExpression() {
        return expression;
    }

    @Override
    public String toString() {
        return expression;
    }
}
