/*
 * Matches a MacroTrain against a text expression that MacroTrainPredicateVisitor turns into a
 * Predicate, which is kept in a transient cache. Test runs that predicate, while equality, hashing
 * and toString go by the text alone.
 */
package com.cyrilia.trilogy.macro.train;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.macro.train.antlr.MacroTrainPredicateVisitor;

import java.util.Objects;
import java.util.function.Predicate;

public class MacroTrainExpressionMatcher implements MacroTrainMatcher {

    private final String expression;

    private transient Predicate<MacroTrain> cachedPredicate;

    /**
     * Parses at once, so the parser's response to bad text comes at construction rather than on
     * the first test.
     */
    public MacroTrainExpressionMatcher(String expression) {
        Preconditions.checkArgument(expression != null);
        Preconditions.checkArgument(!expression.isEmpty());

        this.expression = expression;
        this.cachedPredicate = MacroTrainPredicateVisitor.parseTrainPredicate(expression);
    }

    /**
     * The given predicate is used as is and not checked against the expression, yet equality still
     * compares only the text.
     */
    public MacroTrainExpressionMatcher(String expression, Predicate<MacroTrain> predicate) {
        Preconditions.checkArgument(expression != null);
        Preconditions.checkArgument(!expression.isEmpty());
        Preconditions.checkArgument(predicate != null);

        this.expression = expression;
        this.cachedPredicate = predicate;
    }

    @Override
    public boolean test(MacroTrain t) {
        // A transient field is null again after deserialization, so the predicate is parsed anew
        // on first use.
        if (cachedPredicate == null) {
            cachedPredicate = MacroTrainPredicateVisitor.parseTrainPredicate(expression);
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
        final MacroTrainExpressionMatcher other = (MacroTrainExpressionMatcher) obj;
        if (!Objects.equals(this.expression, other.expression)) {
            return false;
        }
        return true;
    }

}
