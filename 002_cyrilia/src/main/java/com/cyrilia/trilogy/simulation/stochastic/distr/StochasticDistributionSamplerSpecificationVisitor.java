/*
 * Parses a text expression into a DistributionSpecification with the project's ANTLR grammar. The
 * text can take three forms: a single time value, a named distribution given as a string, or an
 * inline distribution. The form is chosen by the grammar alternative that matches, and each
 * alternative maps to its own visit method. A syntax error stops the parse with an exception
 * instead of being recovered from.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

import com.cyrilia.trilogy.common.antlr.StringVisitor;
import com.cyrilia.trilogy.common.antlr.TimeVisitor;
import com.cyrilia.trilogy.common.antlr.TrilogyBaseVisitor;
import com.cyrilia.trilogy.common.antlr.TrilogyLexer;
import com.cyrilia.trilogy.common.antlr.TrilogyParser;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.TokenStream;
import org.antlr.v4.runtime.misc.ParseCancellationException;

public class StochasticDistributionSamplerSpecificationVisitor extends
        TrilogyBaseVisitor<DistributionSpecification> {

    /**
     * A fresh visitor is built for every call, so callers share no parser state.
     */
    public static DistributionSpecification parse(String expr) {
        return new StochasticDistributionSamplerSpecificationVisitor().doParse(expr);
    }

    protected DistributionSpecification doParse(String expr) {
        CharStream charStream = CharStreams.fromString(expr);
        TrilogyLexer lexer = new TrilogyLexer(charStream);
        TokenStream tokens = new CommonTokenStream(lexer);
        TrilogyParser parser = new TrilogyParser(tokens);
        // Turns the first syntax error reported by the parser into a ParseCancellationException
        // whose message reads "line L:C msg". This stops a partial parse tree from being visited.
        parser.addErrorListener(new BaseErrorListener() {
            @Override
            public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line,
                    int charPositionInLine, String msg, RecognitionException e) {
                throw new ParseCancellationException("line " + line + ":" + charPositionInLine + " " + msg);
            }
        });
        // Parsing starts at the stochasticDistributionSamplerSpecification rule. Which alternative
        // matched decides the visit method that accept calls on this visitor.
        return parser.stochasticDistributionSamplerSpecification().accept(this);
    }

    @Override
    public DistributionSpecification visitSingleValueStochasticDistributionSamplerSpecification(
            TrilogyParser.SingleValueStochasticDistributionSamplerSpecificationContext ctx) {
        // TimeVisitor turns the time literal into an int. That int becomes a fixed-value sampler.
        final int value = ctx.value.accept(new TimeVisitor());
        return new SingleValueDistributionSampler(value);
    }

    @Override
    public DistributionSpecification visitNamedStochasticDistributionSamplerSpecification(
            TrilogyParser.NamedStochasticDistributionSamplerSpecificationContext ctx) {
        // The name is only recorded here. It is looked up in a Distributions object later, when a
        // sampler is requested.
        final String value = ctx.value.accept(new StringVisitor());
        return new NamedDistributionSpecification(value);
    }

    @Override
    public DistributionSpecification visitDistributionStochasticDistributionSamplerSpecification(
            TrilogyParser.DistributionStochasticDistributionSamplerSpecificationContext ctx) {
        // An inline distribution is handed to a separate DistributionSpecificationVisitor instead
        // of being built by this class.
        return ctx.distributionSpecification().accept(new DistributionSpecificationVisitor());
    }
}
