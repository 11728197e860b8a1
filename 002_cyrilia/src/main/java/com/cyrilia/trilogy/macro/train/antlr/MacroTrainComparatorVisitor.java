/*
 * Builds a Comparator over trains from a sort expression in the Trilogy grammar. doParse lexes and
 * parses the text, throws on the first syntax error, and walks the macroTrainSorter tree with this
 * visitor. visitMacroTrainSorter chains one comparator per sort key and consults them in order
 * until one differs. Each key first asks the visitor from createComparatorVisitor for a dedicated
 * ordering. If that yields null, it compares values from the visitor returned by
 * createEvaluatorVisitor. Subclasses override both factories to sort other train types with the
 * same chaining logic.
 */
package com.cyrilia.trilogy.macro.train.antlr;

import com.cyrilia.trilogy.common.NumericComparator;
import com.cyrilia.trilogy.common.antlr.TrilogyBaseVisitor;
import com.cyrilia.trilogy.common.antlr.TrilogyLexer;
import com.cyrilia.trilogy.common.antlr.TrilogyParser;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.TokenStream;
import org.antlr.v4.runtime.misc.ParseCancellationException;

public class MacroTrainComparatorVisitor<T extends MacroTrain, E extends MacroTrainPathEntry> extends TrilogyBaseVisitor<Comparator<T>> {

    /**
     * Entry point for plain MacroTrain sorting; it throws ParseCancellationException when expr
     * does not match the sorter grammar.
     */
    public static Comparator<MacroTrain> parseComparator(final String expr) {
        return new MacroTrainComparatorVisitor<>().doParse(expr);
    }

    protected Comparator<T> doParse(final String expr) {
        final CharStream charStream = CharStreams.fromString(expr);
        final TrilogyLexer lexer = new TrilogyLexer(charStream);
        final TokenStream tokens = new CommonTokenStream(lexer);
        final TrilogyParser parser = new TrilogyParser(tokens);
        // Abort parsing on the first syntax error instead of recovering
        parser.addErrorListener(new BaseErrorListener() {
            @Override
            public void syntaxError(final Recognizer<?, ?> recognizer, final Object offendingSymbol, final int line, final int charPositionInLine, final String msg,
                    final RecognitionException e) {
                // The message gives the position as "line L:C" followed by the parser's own text,
                // so callers can report where the expression went wrong.
                throw new ParseCancellationException("line " + line + ":" + charPositionInLine + " " + msg);
            }
        });
        return parser.macroTrainSorter().accept(this);
    }

    @Override
    public Comparator<T> visitMacroTrainSorter(final TrilogyParser.MacroTrainSorterContext ctx) {
        // Comparators are kept in source order, and that order fixes key priority.
        final List<Comparator<T>> comparators = new ArrayList<>();
        for (final TrilogyParser.MacroTrainComparatorContext macroTrainComparatorContext : ctx.macroTrainComparator()) {
            comparators.add(macroTrainComparatorContext.accept(this));
        }
        // With keys A then B, two trains equal under A are ordered by B. If every key returns 0,
        // or there are no keys, the trains compare equal, so a stable sort such as List.sort keeps
        // their input order.
        Comparator<T> compositeComparator = (o1, o2) -> {
            for (Comparator<T> comparator : comparators) {
                int cmp = comparator.compare(o1, o2);
                if (cmp != 0) {
                    return cmp;
                }
            }
            return 0;
        };
        return compositeComparator;
    }

    @Override
    public Comparator<T> visitTrainComparatorExpression(final TrilogyParser.TrainComparatorExpressionContext ctx) {
        final TrilogyParser.TrainEvaluatorContext trainEvaluatorContext = ctx.trainEvaluator();
        final boolean desc = ctx.DESC() != null;
        // A dedicated comparator takes precedence over value comparison; the base
        // TrainExpressionVisitor supplies one only for the train number attribute.
        Comparator<T> comparator = trainEvaluatorContext.accept(createComparatorVisitor());
        if (comparator == null) {
            final Function<T, ? extends Comparable> attribute = trainEvaluatorContext.accept(createEvaluatorVisitor());
            if (attribute == null) {
                // When neither visitor yields anything for the key, every pair compares equal, so
                // the key leaves the order untouched instead of failing.
                comparator = (o1, o2) -> 0;
            } else {
                comparator = (o1, o2) -> {
                    Comparable v1 = attribute.apply(o1);
                    Comparable v2 = attribute.apply(o2);
                    // Nulls sort after real values, so ascending values 3, null, 1 come out as 1,
                    // 3, null. Objects.compare returns 0 at once when both sides are the same
                    // reference, including both null.
                    return Objects.compare(v1, v2, Comparator.nullsLast(Comparator.naturalOrder()));
                };
            }
        }
        if (desc) {
            // reversed() flips the whole comparator, nullsLast included, so in a descending key
            // trains with a null value come first.
            comparator = comparator.reversed();
        }

        return comparator;
    }

    @Override
    public Comparator<T> visitFallbackTrainComparatorExpression(final TrilogyParser.FallbackTrainComparatorExpressionContext ctx) {
        // Each alternative gets its own evaluator, built once at parse time and reused for every
        // comparison.
        final List<Function<T, ? extends Comparable>> expressions = new ArrayList<>();
        for (final TrilogyParser.TrainEvaluatorContext trainEvaluatorContext : ctx.trainEvaluator()) {
            expressions.add(trainEvaluatorContext.accept(createEvaluatorVisitor()));
        }
        final boolean desc = ctx.DESC() != null;
        // Uses the first non-null value among the expressions
        final Function<T, ? extends Comparable> attribute = train -> {
            for (Function<T, ? extends Comparable> expression : expressions) {
                final Comparable result = expression.apply(train);
                if (result != null) {
                    return result;
                }
            }
            return null;
        };
        // Example with alternatives (a, b): train1 has a = null and b = 5, train2 has a = 2, so 5
        // is compared with 2. A train whose alternatives are all null sorts last in ascending
        // order.
        Comparator<T> comparator = (o1, o2) -> {
            Comparable v1 = attribute.apply(o1);
            Comparable v2 = attribute.apply(o2);
            return Objects.compare(v1, v2, Comparator.nullsLast(Comparator.naturalOrder()));
        };
        if (desc) {
            comparator = comparator.reversed();
        }

        return comparator;
    }

    /**
     * Subclasses override this to evaluate attributes of their own train type; the result is used
     * for sort keys without a dedicated comparator and for every fallback alternative.
     */
    protected TrilogyBaseVisitor<Function<T, ? extends Comparable>> createEvaluatorVisitor() {
        return new MacroTrainEvaluatorVisitor.TrainExpressionVisitor<>();
    }

    /**
     * Returns the visitor asked first for a key's ordering; a null result from it sends the key to
     * value comparison.
     */
    protected TrilogyBaseVisitor<Comparator<T>> createComparatorVisitor() {
        return new TrainExpressionVisitor<>();
    }

    /**
     * Supplies orderings for attributes whose natural order is not suitable; only the train number
     * has one here.
     */
    public static class TrainExpressionVisitor<T extends MacroTrain, E extends MacroTrainPathEntry> extends TrilogyBaseVisitor<Comparator<T>> {

        @Override
        public Comparator<T> visitTrainNumberAttribute(final TrilogyParser.TrainNumberAttributeContext ctx) {
            // Train numbers are compared with NumericComparator rather than by their natural
            // order.
            return Comparator.comparing(MacroTrain::getTrainNumber, new NumericComparator());
        }
    }
}
