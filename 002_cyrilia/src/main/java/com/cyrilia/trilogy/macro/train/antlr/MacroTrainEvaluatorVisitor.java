/*
 * Compiles a textual train evaluation expression into a Function that maps a train to a Comparable
 * value, using the ANTLR-generated TrilogyLexer and TrilogyParser and a family of nested visitors.
 * The top-level visitor parses the expression into an ordered list of conditional branches, builds
 * each branch with a TrainExpressionVisitor, and chains them so that the first non-null result
 * wins. Train-level visitors hand entry, section, station and trainset subexpressions to their own
 * visitors, and those visitors reuse attribute visitors from the predicate visitors. The whole
 * tree is walked once during parsing, so the returned lambdas only evaluate. Factory methods
 * create every sub-visitor, so a subclass can substitute its own.
 */
package com.cyrilia.trilogy.macro.train.antlr;

import com.google.common.base.Functions;
import com.google.common.collect.Iterables;
import com.cyrilia.trilogy.common.antlr.ConstantVisitor;
import com.cyrilia.trilogy.common.antlr.IntegerVisitor;
import com.cyrilia.trilogy.common.antlr.StringVisitor;
import com.cyrilia.trilogy.common.antlr.TimeRoundingVisitor;
import com.cyrilia.trilogy.common.antlr.TrilogyBaseVisitor;
import com.cyrilia.trilogy.common.antlr.TrilogyLexer;
import com.cyrilia.trilogy.common.antlr.TrilogyParser;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.antlr.MacroStationPredicateVisitor;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathSection;
import com.cyrilia.trilogy.rollingstock.model.Trainset;
import com.cyrilia.trilogy.rollingstock.model.antlr.TrainsetPredicateVisitor;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.TokenStream;
import org.antlr.v4.runtime.misc.ParseCancellationException;

/**
 * Visitor that extracts the evaluation function from train expressions.
 *
 * @param <T> Base type for {@link MacroTrain}.
 * @param <E> Base type for {@link MacroTrainPathEntry}.
 */
public class MacroTrainEvaluatorVisitor<T extends MacroTrain, E extends MacroTrainPathEntry>
        extends TrilogyBaseVisitor<Function<T, ? extends Comparable>>
{
    /**
     * Parses an evaluation expression for trains into an evaluator.
     * @param expr The evaluation expression.
     * @return The evaluator parsed from the expression.
     * @throws ParseCancellationException in case of error.
     */
    public static Function<MacroTrain, ? extends Comparable> parseTrainExpression(String expr)
    {
        // A new visitor is created for each call, and doParse walks the whole parse tree before
        // returning, so calling the resulting function later does no parsing.
        return new MacroTrainEvaluatorVisitor<>().doParse(expr);
    }

    /**
     * Uses this instance as the visitor for the root rule, so a subclass that overrides
     * createTrainEvaluatorVisitor changes how every branch is built.
     */
    protected Function<T, ? extends Comparable> doParse(String expr)
    {
        // Lexer
        CharStream charStream = CharStreams.fromString(expr);
        TrilogyLexer lexer = new TrilogyLexer(charStream);

        TokenStream tokens = new CommonTokenStream(lexer);
        TrilogyParser parser = new TrilogyParser(tokens);
        // Throwing from the listener ends the parse at the first syntax error that reaches the
        // parser, so no partial evaluator is returned for malformed input.
        parser.addErrorListener(new BaseErrorListener()
        {
            @Override
            public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol,
                                    int line, int charPositionInLine, String msg, RecognitionException e)
            {
                throw new ParseCancellationException("line " + line + ":" + charPositionInLine + " " + msg);
            }
        });

        // Parser
        return parser.macroTrainEvaluator().accept(this);
    }

    @Override
    public Function<T, ? extends Comparable> visitMacroTrainEvaluator(TrilogyParser.MacroTrainEvaluatorContext ctx)
    {
        // Branch order follows the source text, which matters because evaluation stops at the
        // first branch that yields a non-null value.
        List<Function<T, ? extends Comparable>> expressions = new ArrayList<>();

        for (TrilogyParser.ConditionalTrainEvaluatorContext trainEvaluatorContext : ctx.conditionalTrainEvaluator())
        {
            // Each branch gets a fresh visitor from the factory, so no visitor state is shared
            // between branches.
            expressions.add(trainEvaluatorContext.accept(createTrainEvaluatorVisitor()));
        }

        // For each train, find the first expression that evaluates non-null and return its result
        return train -> {
            for (Function<T, ? extends Comparable> expression : expressions)
            {
                Comparable result = expression.apply(train);
                if (result != null)
                {
                    return result;
                }
            }

            // Reached when there are no branches, or when every branch yields null, for example
            // because every condition was false; callers must therefore handle a null result.
            return null;
        };
    }

    /**
     * Hook that subclasses override to plug in a specialised branch visitor.
     */
    protected TrilogyBaseVisitor<Function<T, ? extends Comparable>> createTrainEvaluatorVisitor()
    {
        return new TrainExpressionVisitor<>();
    }

    /**
     * Parses train evaluator expressions.
     *
     * @param <T> Base type for {@link MacroTrain}.
     * @param <E> Base type for {@link MacroTrainPathEntry}.
     */
    public static class TrainExpressionVisitor<T extends MacroTrain, E extends MacroTrainPathEntry>
            extends TrilogyBaseVisitor<Function<T, ? extends Comparable>>
    {
        /**
         * The cast is unchecked, so E must match the entry type the train path really holds;
         * otherwise a ClassCastException appears later, where an entry is used as E.
         */
        protected Iterable<E> getEntries(T train)
        {
            return (Iterable<E>) train.getTrainPath().getEntries();
        }

        protected static boolean hasCodeOrName(MacroStation station, String codeOrName)
        {
            // Matches case-insensitively against either the station code or the name, so "ABC" and
            // "abc" both select a station coded "abc". codeOrName must be non-null because its
            // equalsIgnoreCase is called; a null code or name on the station simply fails to
            // match.
            return codeOrName.equalsIgnoreCase(station.getCode()) || codeOrName.equalsIgnoreCase(station.getName());
        }

        /*
         * FACTORIES
         */

        protected TrilogyBaseVisitor<Function<T, Boolean>> createTrainPredicateVisitor()
        {
            // Conditions in conditional branches are compiled by the predicate visitor, which
            // yields Boolean-valued functions on the train.
            return new MacroTrainPredicateVisitor.TrainExpressionVisitor<>();
        }

        protected MacroTrainPredicateVisitor.IntegerTrainAttributeVisitor<T> createIntegerTrainAttributeVisitor()
        {
            return new MacroTrainPredicateVisitor.IntegerTrainAttributeVisitor<>();
        }

        protected MacroTrainPredicateVisitor.StringTrainAttributeVisitor<T> createStringTrainAttributeVisitor()
        {
            return new MacroTrainPredicateVisitor.StringTrainAttributeVisitor<>();
        }

        protected MacroTrainPredicateVisitor.BooleanTrainAttributeVisitor<T> createBooleanTrainAttributeVisitor()
        {
            return new MacroTrainPredicateVisitor.BooleanTrainAttributeVisitor<>();
        }

        /**
         * Creates the train path entry expression parser.
         * @return The visitor instance, not null.
         */
        protected EntryExpressionVisitor<T, E> createEntryExpressionVisitor()
        {
            return new EntryExpressionVisitor<>();
        }

        /**
         * Section subexpressions of a train, between two named stations, are compiled by this
         * visitor.
         */
        protected SectionExpressionVisitor<T, E> createSectionExpressionVisitor() { return new SectionExpressionVisitor<>(); }

        protected MacroTrainPredicateVisitor.RelativeEntryDirectionVisitor<T, E> createRelativeEntryDirectionVisitor()
        {
            return new MacroTrainPredicateVisitor.RelativeEntryDirectionVisitor<>();
        }

        protected MacroTrainPredicateVisitor.RelativeEntryClassifierVisitor<T, E> createRelativeEntryClassifierVisitor()
        {
            return new MacroTrainPredicateVisitor.RelativeEntryClassifierVisitor<>();
        }

        /*
         * VISITORS
         */

        @Override
        public Function<T, ? extends Comparable> visitTrainEvaluatorExpression(TrilogyParser.TrainEvaluatorExpressionContext ctx)
        {
            // An unconditional branch just delegates to its evaluator and so applies to every
            // train.
            return ctx.trainEvaluator().accept(this);
        }

        @Override
        public Function<T, ? extends Comparable> visitConditionalTrainEvaluatorExpression(
                TrilogyParser.ConditionalTrainEvaluatorExpressionContext ctx)
        {
            Function<T, ? extends Comparable> evaluator = ctx.trainEvaluator().accept(this);
            // The condition and the value are both compiled at parse time, and the lambda below
            // only combines them.
            Function<T, Boolean> trainPredicate = ctx.trainExpression().accept(createTrainPredicateVisitor());

            // When the expression is complete, return the evaluated content when the predicate evaluates to true
            return train -> {
                // Boolean.TRUE.equals treats a null predicate result like false instead of
                // throwing on unboxing.
                if (Boolean.TRUE.equals(trainPredicate.apply(train)))
                {
                    // The evaluator may itself return null, in which case the top-level chain
                    // moves on to the next branch.
                    return evaluator.apply(train);
                }
                else
                {
                    return null;
                }
            };
        }

        @Override
        public Function<T, ? extends Comparable> visitTrainEvaluatorConstantExpression(
                TrilogyParser.TrainEvaluatorConstantExpressionContext ctx)
        {
            // The constant is computed once during parsing and the same instance is returned for
            // every train.
            Comparable constant = ctx.constant().accept(new ConstantVisitor());
            return train -> constant;
        }

        @Override
        public Function<T, ? extends Comparable> visitConditionalTrainEvaluatorConstantExpression(
                TrilogyParser.ConditionalTrainEvaluatorConstantExpressionContext ctx)
        {
            Comparable constant = ctx.constant().accept(new ConstantVisitor());
            // Same shape as the conditional evaluator above, but the value is a parse-time
            // constant rather than a per-train computation.
            Function<T, Boolean> trainPredicate = ctx.trainExpression().accept(createTrainPredicateVisitor());

            // When the expression is complete, return the constant when the predicate evaluates to true
            return train -> {
                if (Boolean.TRUE.equals(trainPredicate.apply(train)))
                {
                    return constant;
                }
                else
                {
                    return null;
                }
            };
        }

        @Override
        public Function<T, ? extends Comparable> visitIntegerTrainValue(TrilogyParser.IntegerTrainValueContext ctx)
        {
            Function<T, Integer> attribute = ctx.left.accept(createIntegerTrainAttributeVisitor());
            return train -> attribute.apply(train);
        }

        @Override
        public Function<T, ? extends Comparable> visitTimeTrainValue(TrilogyParser.TimeTrainValueContext ctx)
        {
            Function<T, Integer> attribute = ctx.left.accept(createIntegerTrainAttributeVisitor());
            // Without a rounding clause the value passes through unchanged; otherwise
            // TimeRoundingVisitor supplies an Integer-to-Integer rounding function.
            Function<Integer, Integer> converter = (ctx.converter == null)
                    ? Functions.identity()
                    : ctx.converter.accept(new TimeRoundingVisitor());

            // The pattern is compiled once here; an invalid pattern makes
            // DateTimeFormatter.ofPattern throw IllegalArgumentException during parsing rather
            // than during evaluation.
            DateTimeFormatter formatter = (ctx.formatter == null
                    ? null
                    : DateTimeFormatter.ofPattern(ctx.formatter.accept(new StringVisitor())));

            // Without a formatter the result is the rounded Integer; with one it is a String. The
            // value is read as seconds of day and wrapped at 24 hours, so 90000 becomes 3600 and
            // "HH:mm" gives "01:00". A negative value stays negative after %, and
            // LocalTime.ofSecondOfDay rejects it with a DateTimeException.
            return train -> formatter == null
                    ? converter.apply(attribute.apply(train))
                    : formatter.format(LocalTime.ofSecondOfDay(converter.apply(attribute.apply(train)) % (24 * 3600)));
        }

        @Override
        public Function<T, ? extends Comparable> visitDurationTrainValue(TrilogyParser.DurationTrainValueContext ctx)
        {
            Function<T, Integer> attribute = ctx.left.accept(createIntegerTrainAttributeVisitor());
            // Durations are read through the integer attribute visitor and returned unformatted.
            return train -> attribute.apply(train);
        }

        @Override
        public Function<T, ? extends Comparable> visitStringTrainValue(TrilogyParser.StringTrainValueContext ctx)
        {
            Function<T, String> attribute = ctx.left.accept(createStringTrainAttributeVisitor());
            return train -> attribute.apply(train);
        }

        @Override
        public Function<T, ? extends Comparable> visitBooleanTrainValue(TrilogyParser.BooleanTrainValueContext ctx)
        {
            Function<T, Boolean> attribute = ctx.left.accept(createBooleanTrainAttributeVisitor());
            return train -> attribute.apply(train);
        }

        @Override
        public Function<T, ? extends Comparable> visitEntryTrainValue(TrilogyParser.EntryTrainValueContext ctx)
        {
            // A null function from the entry visitor turns the whole value into a constant null
            // evaluator, so nothing else in this method is evaluated.
            Function<E, ? extends Comparable> left = ctx.left.accept(createEntryExpressionVisitor());
            if (left == null)
            {
                return train -> null;
            }

            // Scope is the station code or name to look for along the train path.
            String scope = ctx.scope.accept(new StringVisitor());

            return train -> {
                // Only the first path entry at a matching station is used, even if the train calls
                // there more than once; a train that never calls there yields null.
                for (E entry : getEntries(train))
                {
                    if (hasCodeOrName(entry.getStation(), scope))
                    {
                        return left.apply(entry);
                    }
                }

                return null;
            };
        }

        @Override
        public Function<T, ? extends Comparable> visitNthEntryTrainValue(TrilogyParser.NthEntryTrainValueContext ctx)
        {
            Function<E, ? extends Comparable> left = ctx.left.accept(createEntryExpressionVisitor());
            if (left == null)
            {
                return train -> null;
            }

            String scope = ctx.scope.accept(new StringVisitor());
            // The index is 1-based and counts only entries at matching stations. For stops A, B, A
            // with scope "A" and index 2, the third entry is used. An index of 0, a negative
            // index, or one beyond the number of matches yields null.
            int index = ctx.index.accept(new IntegerVisitor());

            return train -> {
                int currentIndex = 1;
                for (E entry : getEntries(train))
                {
                    if (hasCodeOrName(entry.getStation(), scope))
                    {
                        // The post-increment compares before counting, so the first match is
                        // compared with 1.
                        if (currentIndex++ == index)
                        {
                            return left.apply(entry);
                        }
                    }
                }

                return null;
            };
        }

        @Override
        public Function<T, ? extends Comparable> visitOriginEntryTrainValue(TrilogyParser.OriginEntryTrainValueContext ctx)
        {
            Function<E, ? extends Comparable> left = ctx.left.accept(createEntryExpressionVisitor());
            if (left == null)
            {
                return train -> null;
            }

            return train -> {
                // For an empty path, null is passed to left rather than short-circuiting to null
                // as the station lookups do.
                E first = Iterables.getFirst(getEntries(train), null);
                return left.apply(first);
            };
        }

        @Override
        public Function<T, ? extends Comparable> visitDestinationEntryTrainValue(
                TrilogyParser.DestinationEntryTrainValueContext ctx)
        {
            Function<E, ? extends Comparable> left = ctx.left.accept(createEntryExpressionVisitor());
            if (left == null)
            {
                return train -> null;
            }

            return train -> {
                // Despite its name, this variable holds the last entry of the path, the
                // destination; an empty path again passes null to left.
                E first = Iterables.getLast(getEntries(train), null);
                return left.apply(first);
            };
        }

        @Override
        public Function<T, ? extends Comparable> visitTrainsetTrainValue(TrilogyParser.TrainsetTrainValueContext ctx)
        {
            // Trainset attributes are compiled once by a fresh TrainsetExpressionVisitor and
            // applied per train below.
            Function<Trainset, ? extends Comparable> attribute = ctx.expr.accept(new TrainsetExpressionVisitor());

            return train -> {
                Trainset trainset = train.getUniqueTrainset();
                // When getUniqueTrainset returns null, the attribute is not evaluated and the
                // value is null.
                if (trainset == null)
                {
                    return null;
                }
                else
                {
                    return attribute.apply(trainset);
                }
            };
        }

        @Override
        public Function<T, ? extends Comparable> visitSectionTrainValue(TrilogyParser.SectionTrainValueContext ctx)
        {
            Function<MacroTrainPathSection<E>, ? extends Comparable> left = ctx.left.accept(createSectionExpressionVisitor());
            if (left == null)
            {
                return train -> null;
            }

            String from = ctx.from.accept(new StringVisitor());
            String to = ctx.to.accept(new StringVisitor());

            // Delegates to MacroTrainPathSection.apply with start and end predicates that match
            // stations by code or name, the compiled section function, and null as the last
            // argument.
            return train -> MacroTrainPathSection.apply(
                    getEntries(train),
                    entry -> hasCodeOrName(entry.getStation(), from),
                    entry -> hasCodeOrName(entry.getStation(), to),
                    left,
                    null);
        }
    }

    /**
     * Parses train path entry evaluator expressions.
     *
     * @param <T> Base type for {@link MacroTrain}.
     * @param <E> Base type for {@link MacroTrainPathEntry}.
     */
    public static class EntryExpressionVisitor<T extends MacroTrain, E extends MacroTrainPathEntry>
            extends TrilogyBaseVisitor<Function<E, ? extends Comparable>>
    {
        /*
         * FACTORIES
         */
        protected TrilogyBaseVisitor<Function<E, Boolean>> createEntryPredicateVisitor()
        {
            // Entry conditions used by relative classifiers are compiled into Boolean-valued
            // functions on a single path entry.
            return new MacroTrainPredicateVisitor.EntryExpressionVisitor<>();
        }

        protected MacroTrainPredicateVisitor.IntegerEntryAttributeVisitor<T, E> createIntegerEntryAttributeVisitor()
        {
            return new MacroTrainPredicateVisitor.IntegerEntryAttributeVisitor<>();
        }

        protected MacroTrainPredicateVisitor.DecimalEntryAttributeVisitor<T, E> createDecimalEntryAttributeVisitor()
        {
            return new MacroTrainPredicateVisitor.DecimalEntryAttributeVisitor<>();
        }

        protected MacroTrainPredicateVisitor.StringEntryAttributeVisitor<T, E> createStringEntryAttributeVisitor()
        {
            return new MacroTrainPredicateVisitor.StringEntryAttributeVisitor<>();
        }

        protected MacroTrainPredicateVisitor.BooleanEntryAttributeVisitor<T, E> createBooleanEntryAttributeVisitor()
        {
            return new MacroTrainPredicateVisitor.BooleanEntryAttributeVisitor<>();
        }

        /**
         * Sections relative to an entry are compiled by a separate visitor, which this class
         * creates through a factory like its other sub-visitors.
         */
        protected SectionExpressionVisitor<T, E> createSectionExpressionVisitor() { return new SectionExpressionVisitor<>(); }

        /*
         * VISITORS
         */

        @Override
        public Function<E, ? extends Comparable> visitIntegerEntryValue(TrilogyParser.IntegerEntryValueContext ctx)
        {
            Function<E, Integer> attribute = ctx.left.accept(createIntegerEntryAttributeVisitor());
            return entry -> attribute.apply(entry);
        }

        @Override
        public Function<E, ? extends Comparable> visitDurationEntryValue(TrilogyParser.DurationEntryValueContext ctx)
        {
            Function<E, Integer> attribute = ctx.left.accept(createIntegerEntryAttributeVisitor());
            // Durations are read through the integer attribute visitor and returned as raw
            // Integers, with no rounding or formatting.
            return entry -> attribute.apply(entry);
        }

        @Override
        public Function<E, ? extends Comparable> visitTimeEntryValue(TrilogyParser.TimeEntryValueContext ctx)
        {
            Function<E, Integer> attribute = ctx.left.accept(createIntegerEntryAttributeVisitor());
            // Same time handling as the train-level time value: optional rounding, then optional
            // formatting of seconds of day wrapped at 24 hours.
            Function<Integer, Integer> converter = (ctx.converter == null)
                    ? Functions.identity()
                    : ctx.converter.accept(new TimeRoundingVisitor());

            DateTimeFormatter formatter = (ctx.formatter == null
                    ? null
                    : DateTimeFormatter.ofPattern(ctx.formatter.accept(new StringVisitor())));

            return entry -> formatter == null
                    ? converter.apply(attribute.apply(entry))
                    : formatter.format(LocalTime.ofSecondOfDay(converter.apply(attribute.apply(entry)) % (24 * 3600)));
        }

        @Override
        public Function<E, ? extends Comparable> visitLengthEntryValue(TrilogyParser.LengthEntryValueContext ctx)
        {
            Function<E, Double> attribute = ctx.left.accept(createDecimalEntryAttributeVisitor());
            // Length values come from the decimal attribute visitor, so the result is a Double
            // rather than an Integer.
            return entry -> attribute.apply(entry);
        }

        @Override
        public Function<E, ? extends Comparable> visitStringEntryValue(TrilogyParser.StringEntryValueContext ctx)
        {
            Function<E, String> attribute = ctx.left.accept(createStringEntryAttributeVisitor());
            return entry -> attribute.apply(entry);
        }

        @Override
        public Function<E, ? extends Comparable> visitBooleanEntryValue(TrilogyParser.BooleanEntryValueContext ctx)
        {
            Function<E, Boolean> attribute = ctx.left.accept(createBooleanEntryAttributeVisitor());
            return entry -> attribute.apply(entry);
        }

        @Override
        public Function<E, ? extends Comparable> visitRelativeEntryValue(TrilogyParser.RelativeEntryValueContext ctx)
        {
            // The target value is compiled with this same visitor, so relative expressions can
            // nest, and the target of one can itself be relative.
            Function<E, ? extends Comparable> left = ctx.left.accept(this);
            if (left == null)
            {
                return entry -> null;
            }

            // The direction function returns the neighbouring entry, or null at the end of the
            // path; the classifier selects which neighbour counts.
            Function<E, E> direction = ctx.direction.accept(createRelativeEntryDirectionVisitor());
            Predicate<E> classifier = ctx.classifier.accept(createRelativeEntryClassifierVisitor());

            return entry -> {
                // The walk starts at the neighbour, never at the entry itself, and reuses the
                // lambda parameter as the cursor. If the direction steps to following entries,
                // then for A, B, C starting at A with a classifier matching only C, left is
                // applied to C; no match before null yields null.
                for (entry = direction.apply(entry); entry != null; entry = direction.apply(entry))
                {
                    if (classifier.test(entry))
                    {
                        return left.apply(entry);
                    }
                }

                return null;
            };
        }

        @Override
        public Function<E, ? extends Comparable> visitRelativeSectionValue(TrilogyParser.RelativeSectionValueContext ctx)
        {
            Function<MacroTrainPathSection<E>, ? extends Comparable> left = ctx.left.accept(createSectionExpressionVisitor());
            if (left == null)
            {
                return entry -> null;
            }

            Function<E, E> direction = ctx.direction.accept(createRelativeEntryDirectionVisitor());
            Predicate<E> classifier = ctx.classifier.accept(createRelativeEntryClassifierVisitor());

            return entry -> {
                // An empty Optional, meaning no section could be built from this entry, maps to
                // null, as does a section function that returns null.
                Optional<MacroTrainPathSection<E>> section = MacroTrainPathSection.create(entry, direction, classifier);
                return section
                        .map(left)
                        .orElse(null);
            };
        }

        /**
         * These factories mirror the ones in TrainExpressionVisitor, so a subclass overriding them
         * there must also override them here to affect relative entry expressions.
         */
        protected MacroTrainPredicateVisitor.RelativeEntryDirectionVisitor<T, E> createRelativeEntryDirectionVisitor()
        {
            return new MacroTrainPredicateVisitor.RelativeEntryDirectionVisitor<>();
        }

        protected MacroTrainPredicateVisitor.RelativeEntryClassifierVisitor<T, E> createRelativeEntryClassifierVisitor()
        {
            return new MacroTrainPredicateVisitor.RelativeEntryClassifierVisitor<>();
        }

        @Override
        public Function<E, ? extends Comparable> visitStationEntryValue(TrilogyParser.StationEntryValueContext ctx)
        {
            Function<MacroStation, ? extends Comparable> attribute = ctx.left.accept(new StationExpressionVisitor());
            // Station attributes are evaluated on the entry's station, through the station visitor
            // compiled once at parse time.
            return entry -> attribute.apply(entry.getStation());
        }

        @Override
        public Function<E, ? extends Comparable> visitOutboundTrainsetEntryValue(TrilogyParser.OutboundTrainsetEntryValueContext ctx)
        {
            Function<Trainset, ? extends Comparable> attribute = ctx.expr.accept(new TrainsetExpressionVisitor());
            // A destination entry has no outbound trainset in this model, so the value is null
            // there and the attribute is never called.
            return entry -> entry.isDestination() ? null : attribute.apply(entry.getOutboundTrainset());
        }

        @Override
        public Function<E, ? extends Comparable> visitInboundTrainsetEntryValue(TrilogyParser.InboundTrainsetEntryValueContext ctx)
        {
            Function<Trainset, ? extends Comparable> attribute = ctx.expr.accept(new TrainsetExpressionVisitor());
            // Symmetrically, an origin entry yields null because it has no inbound trainset.
            return entry -> entry.isOrigin() ? null : attribute.apply(entry.getInboundTrainset());
        }
    }

    /**
     * Parses train path section evaluator expressions.
     *
     * @param <T> Base type for {@link MacroTrain}.
     * @param <E> Base type for {@link MacroTrainPathEntry}.
     */
    public static class SectionExpressionVisitor<T extends MacroTrain, E extends MacroTrainPathEntry>
            extends TrilogyBaseVisitor<Function<MacroTrainPathSection<E>, ? extends Comparable>>
    {
        /*
         * FACTORIES
         */
        protected TrilogyBaseVisitor<Function<MacroTrainPathSection<E>, Integer>> createIntegerSectionAttributeVisitor()
        {
            // Section attributes reuse the predicate visitor's attribute visitors, so values and
            // conditions read the same section data.
            return new MacroTrainPredicateVisitor.IntegerSectionAttributeVisitor<>();
        }

        protected TrilogyBaseVisitor<Function<MacroTrainPathSection<E>, String>> createStringSectionAttributeVisitor()
        {
            return new MacroTrainPredicateVisitor.StringSectionAttributeVisitor<>();
        }

        protected TrilogyBaseVisitor<Function<MacroTrainPathSection<E>, Boolean>> createBooleanSectionAttributeVisitor()
        {
            return new MacroTrainPredicateVisitor.BooleanSectionAttributeVisitor<>();
        }

        /*
         * VISITORS
         */

        @Override
        public Function<MacroTrainPathSection<E>, ? extends Comparable> visitIntegerSectionValue(
                TrilogyParser.IntegerSectionValueContext ctx)
        {
            Function<MacroTrainPathSection<E>, Integer> attribute = ctx.left.accept(createIntegerSectionAttributeVisitor());
            return section -> attribute.apply(section);
        }

        @Override
        public Function<MacroTrainPathSection<E>, ? extends Comparable> visitDurationSectionValue(
                TrilogyParser.DurationSectionValueContext ctx)
        {
            Function<MacroTrainPathSection<E>, Integer> attribute = ctx.left.accept(createIntegerSectionAttributeVisitor());
            // Section durations are read through the integer attribute visitor, the same one used
            // for plain integer section values.
            return section -> attribute.apply(section);
        }

        @Override
        public Function<MacroTrainPathSection<E>, ? extends Comparable> visitStringSectionValue(
                TrilogyParser.StringSectionValueContext ctx)
        {
            Function<MacroTrainPathSection<E>, String> attribute = ctx.left.accept(createStringSectionAttributeVisitor());
            return section -> attribute.apply(section);
        }

        @Override
        public Function<MacroTrainPathSection<E>, ? extends Comparable> visitBooleanSectionValue(
                TrilogyParser.BooleanSectionValueContext ctx)
        {
            Function<MacroTrainPathSection<E>, Boolean> attribute = ctx.left.accept(createBooleanSectionAttributeVisitor());
            return section -> attribute.apply(section);
        }

        @Override
        public Function<MacroTrainPathSection<E>, ? extends Comparable> visitTrainsetSectionValue(
                TrilogyParser.TrainsetSectionValueContext ctx)
        {
            Function<Trainset, ? extends Comparable> attribute = ctx.expr.accept(new TrainsetExpressionVisitor());

            return section -> {
                // As at train level, a section without a unique trainset yields null instead of
                // applying the attribute.
                Trainset trainset = section.getUniqueTrainset();
                if (trainset == null)
                {
                    return null;
                }
                else
                {
                    return attribute.apply(trainset);
                }
            };
        }
    }

    /**
     * Parses station evaluator expressions.
     */
    public static class StationExpressionVisitor
            extends TrilogyBaseVisitor<Function<MacroStation, ? extends Comparable>>
    {
        /*
         * VISITORS
         */

        @Override
        public Function<MacroStation, ? extends Comparable> visitIntegerStationValue(TrilogyParser.IntegerStationValueContext ctx)
        {
            // Station attribute visitors come from the station predicate visitor, so values and
            // predicates share one set of attribute definitions.
            Function<MacroStation, Integer> attribute = ctx.left.accept(new MacroStationPredicateVisitor.IntegerStationAttributeVisitor());
            return station -> attribute.apply(station);
        }

        @Override
        public Function<MacroStation, ? extends Comparable> visitStringStationValue(TrilogyParser.StringStationValueContext ctx)
        {
            Function<MacroStation, String> attribute = ctx.left.accept(new MacroStationPredicateVisitor.StringStationAttributeVisitor());
            return station -> attribute.apply(station);
        }

        @Override
        public Function<MacroStation, ? extends Comparable> visitBooleanStationValue(TrilogyParser.BooleanStationValueContext ctx)
        {
            Function<MacroStation, Boolean> attribute = ctx.left.accept(new MacroStationPredicateVisitor.BooleanStationAttributeVisitor());
            return station -> attribute.apply(station);
        }
    }

    /**
     * Parses trainset evaluator expressions.
     */
    public static class TrainsetExpressionVisitor extends TrilogyBaseVisitor<Function<Trainset, ? extends Comparable>>
    {
        /*
         * VISITORS
         */

        @Override
        public Function<Trainset, ? extends Comparable> visitIntegerTrainsetValue(TrilogyParser.IntegerTrainsetValueContext ctx)
        {
            // Each trainset value wraps a typed attribute function from the trainset predicate
            // visitor.
            Function<Trainset, Integer> attribute = ctx.left.accept(new TrainsetPredicateVisitor.IntegerTrainsetAttributeVisitor());
            return trainset -> attribute.apply(trainset);
        }

        @Override
        public Function<Trainset, ? extends Comparable> visitStringTrainsetValue(TrilogyParser.StringTrainsetValueContext ctx)
        {
            Function<Trainset, String> attribute = ctx.left.accept(new TrainsetPredicateVisitor.StringTrainsetAttributeVisitor());
            return trainset -> attribute.apply(trainset);
        }

        @Override
        public Function<Trainset, ? extends Comparable> visitBooleanTrainsetValue(TrilogyParser.BooleanTrainsetValueContext ctx)
        {
            Function<Trainset, Boolean> attribute = ctx.left.accept(new TrainsetPredicateVisitor.BooleanTrainsetAttributeVisitor());
            return trainset -> attribute.apply(trainset);
        }

        @Override
        public Function<Trainset, ? extends Comparable> visitSpeedTrainsetValue(TrilogyParser.SpeedTrainsetValueContext ctx)
        {
            // Speed, length and weight all use the decimal attribute visitor; the parsed attribute
            // in ctx.left decides which quantity is read, and each yields a Double.
            Function<Trainset, Double> attribute = ctx.left.accept(new TrainsetPredicateVisitor.DecimalTrainsetAttributeVisitor());
            return trainset -> attribute.apply(trainset);
        }

        @Override
        public Function<Trainset, ? extends Comparable> visitLengthTrainsetValue(TrilogyParser.LengthTrainsetValueContext ctx)
        {
            Function<Trainset, Double> attribute = ctx.left.accept(new TrainsetPredicateVisitor.DecimalTrainsetAttributeVisitor());
            return trainset -> attribute.apply(trainset);
        }

        @Override
        public Function<Trainset, ? extends Comparable> visitWeightTrainsetValue(TrilogyParser.WeightTrainsetValueContext ctx)
        {
            Function<Trainset, Double> attribute = ctx.left.accept(new TrainsetPredicateVisitor.DecimalTrainsetAttributeVisitor());
            return trainset -> attribute.apply(trainset);
        }
    }
}
