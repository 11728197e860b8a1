/*
 * Compiles a statistics expression into a function that reduces a collection of actual train
 * courses to one Double. Parsing stops on the first syntax error. The compiled function keeps the
 * trains that pass an optional filter, extracts one value per train, keeps only numeric values,
 * converts each with an optional time unit, and applies a statistics operator to the result. An
 * input with no usable values yields null.
 */
package com.cyrilia.trilogy.simulation.antlr;

import com.cyrilia.trilogy.common.antlr.StatisticsOperatorVisitor;
import com.cyrilia.trilogy.common.antlr.TimeUnitVisitor;
import com.cyrilia.trilogy.common.antlr.TrilogyBaseVisitor;
import com.cyrilia.trilogy.common.antlr.TrilogyLexer;
import com.cyrilia.trilogy.common.antlr.TrilogyParser;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.simulation.MacroActualTrainCourse;

import java.util.Collection;
import java.util.function.Function;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.TokenStream;
import org.antlr.v4.runtime.misc.ParseCancellationException;
import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

public class MacroActualTrainCourseStatisticsEvaluatorVisitor<T extends MacroActualTrainCourse, E extends MacroTrainActualPathEntry> extends TrilogyBaseVisitor<Function<Collection<T>, Double>> {

  public static Function<Collection<MacroActualTrainCourse>, Double> parseActualTrainCourseExpression(String expr) {
    return new MacroActualTrainCourseStatisticsEvaluatorVisitor<>().doParse(expr);
  }

  /**
   * Builds a lexer, token stream and parser from the text and compiles it against the
   * macroTrainStatisticsEvaluator rule.
   */
  protected Function<Collection<T>, Double> doParse(String expr) {
    CharStream charStream = CharStreams.fromString(expr);
    TrilogyLexer lexer = new TrilogyLexer(charStream);
    TokenStream tokens = new CommonTokenStream(lexer);
    TrilogyParser parser = new TrilogyParser(tokens);
    parser.addErrorListener(new BaseErrorListener() {
      @Override
      public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line, int charPositionInLine, String msg, RecognitionException e) {
        // Throwing here aborts the parse, so a malformed expression never yields a half-built
        // function; the message reads as "line L:C text".
        throw new ParseCancellationException("line " + line + ":" + charPositionInLine + " " + msg);
      }
    });
    return parser.macroTrainStatisticsEvaluator().accept(this);
  }

  /**
   * Defaults used when the expression has no filter or no unit converter: accept every train, and
   * leave each value unchanged.
   */
  private static final Function<MacroActualTrainCourse, Boolean> TRUE = it -> true;
  private static final Function<Double, Double> UNIT = it -> it;

  @Override
  public Function<Collection<T>, Double> visitMacroTrainStatisticsEvaluatorExpression(TrilogyParser.MacroTrainStatisticsEvaluatorExpressionContext ctx) {
    Function<DescriptiveStatistics, Double> operator = ctx.op.accept(new StatisticsOperatorVisitor());

    Function<MacroActualTrainCourse, Boolean> trainPredicate = (ctx.filter == null) ? TRUE
            : ctx.filter.accept(new MacroActualTrainCoursePredicateVisitor.TrainExpressionVisitor<>());

    Function<Double, Double> converter = (ctx.converter == null) ? UNIT : ctx.converter.accept(new TimeUnitVisitor());

    Function<MacroActualTrainCourse, ? extends Comparable> valuesExtractor = ctx.value.accept(new MacroActualTrainCourseEvaluatorVisitor.TrainExpressionVisitor<>());

    // A new DescriptiveStatistics per call keeps the returned function reusable across
    // collections.
    return (Collection<T> courses) -> {
      DescriptiveStatistics descriptiveStatistics = new DescriptiveStatistics();

      courses
              .stream()
              .filter(train -> Boolean.TRUE.equals(trainPredicate.apply(train)))
              .map(valuesExtractor::apply)
              .filter(it -> it instanceof Number)
              .map(it -> ((Number) it).doubleValue())
              .map(converter)
              .forEach(it -> descriptiveStatistics.addValue(it));

      // Returns null when no value survived the filters, rather than applying the operator to
      // empty statistics.
      return (descriptiveStatistics.getN() == 0) ? null : operator.apply(descriptiveStatistics);
    };
  }

}
