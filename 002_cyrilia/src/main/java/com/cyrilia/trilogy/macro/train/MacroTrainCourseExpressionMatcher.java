/*
 * Matches train courses against a text expression, which MacroTrainCoursePredicateVisitor parses
 * into a predicate. The predicate is transient and is rebuilt lazily on the first test after
 * deserialization. Identity, hashing and the text form rest only on the expression string.
 */
package com.cyrilia.trilogy.macro.train;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.macro.train.antlr.MacroTrainCoursePredicateVisitor;

import java.util.Objects;
import java.util.function.Predicate;

public class MacroTrainCourseExpressionMatcher implements MacroTrainCourseMatcher {
    private final String expression;
    private transient Predicate<MacroTrainCourse> cachedPredicate;

    public MacroTrainCourseExpressionMatcher(String expression) {
        Preconditions.checkArgument(expression != null);
        Preconditions.checkArgument(!expression.isEmpty());
        this.expression = expression;
        // Parsing happens here, so the first test needs no parse.
        this.cachedPredicate = MacroTrainCoursePredicateVisitor.parseTrainCoursePredicate(expression);
    }

    /**
     * Takes a prebuilt predicate; it is not checked against the expression, and the expression
     * alone decides equality.
     */
    public MacroTrainCourseExpressionMatcher(String expression, Predicate<MacroTrainCourse> predicate) {
        Preconditions.checkArgument(expression != null);
        Preconditions.checkArgument(!expression.isEmpty());
        Preconditions.checkArgument(predicate != null);
        this.expression = expression;
        this.cachedPredicate = predicate;
    }

    @Override
    public boolean test(MacroTrainCourse t) {
        // Null after deserialization because the field is transient; the parse then happens once
        // and its result is kept for later calls.
        if (cachedPredicate == null) {
            cachedPredicate = MacroTrainCoursePredicateVisitor.parseTrainCoursePredicate(expression);
        }
        return cachedPredicate.test(t);
    }
    
    @Override
    public String toString() {
        return expression;
    }

    public String getExpression() {
        return expression;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 71 * hash + Objects.hashCode(this.expression);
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
        if (getClass() != obj.getClass()) {
            return false;
        }
        final MacroTrainCourseExpressionMatcher other = (MacroTrainCourseExpressionMatcher) obj;
        if (!Objects.equals(this.expression, other.expression)) {
            return false;
        }
        return true;
    }
    
}
