/*
 * Matches train path entries against a textual expression that is turned into a predicate, and
 * uses the text as the matcher's identity for display, equality and serialization. The predicate
 * is parsed in the main constructor or supplied ready made, and is parsed again on the first test
 * if it is absent.
 */
package com.cyrilia.trilogy.macro.train;

import com.cyrilia.trilogy.macro.train.antlr.MacroTrainPathEntryPredicateVisitor;

import java.util.Objects;
import java.util.function.Predicate;

public class MacroTrainPathEntryExpressionMatcher implements MacroTrainPathEntryMatcher {

    private final String expression;

    /**
     * Transient, so it is null after Java deserialization; test then re-parses the expression.
     */
    private transient Predicate<MacroTrainPathEntry> cachedPredicate;

    public MacroTrainPathEntryExpressionMatcher(String expression) {
        this.expression = expression;
        this.cachedPredicate = MacroTrainPathEntryPredicateVisitor.parseEntryPredicate(expression);
    }

    public MacroTrainPathEntryExpressionMatcher(String expression, Predicate<MacroTrainPathEntry> predicate) {
        this.expression = expression;
        this.cachedPredicate = predicate;
    }

    @Override
    public boolean test(MacroTrainPathEntry t) {
        if (cachedPredicate == null) {
            cachedPredicate = MacroTrainPathEntryPredicateVisitor.parseEntryPredicate(expression);
        }

        return this.cachedPredicate.test(t);
    }

    @Override
    public String toString() {
        return this.expression;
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

    /**
     * Equality and the hash use only the expression text, so two matchers with the same text but
     * different supplied predicates compare equal. Example: a null expression hashes to 7 times
     * 71, which is 497.
     */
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
        final MacroTrainPathEntryExpressionMatcher other = (MacroTrainPathEntryExpressionMatcher) obj;
        if (!Objects.equals(this.expression, other.expression)) {
            return false;
        }
        return true;
    }

}
