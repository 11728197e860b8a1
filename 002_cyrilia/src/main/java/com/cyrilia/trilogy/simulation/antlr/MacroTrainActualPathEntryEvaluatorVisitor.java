/*
 * Compiles entry evaluator expressions into functions that compute a Comparable value from one
 * actual path entry. The parse flow is inherited; only the visitor that walks the entry expression
 * is replaced. That visitor's factory methods route predicates, integer, decimal, string and
 * boolean attributes, sections and train references to their actual-course visitors, so every part
 * of an expression sees actual-course types.
 */
package com.cyrilia.trilogy.simulation.antlr;

import com.cyrilia.trilogy.common.antlr.TrilogyBaseVisitor;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.antlr.MacroTrainPathEntryEvaluatorVisitor;
import com.cyrilia.trilogy.simulation.MacroActualTrainCourse;

import java.util.function.Function;

public class MacroTrainActualPathEntryEvaluatorVisitor<T extends MacroActualTrainCourse, E extends MacroTrainActualPathEntry> extends MacroTrainPathEntryEvaluatorVisitor<T, E> {

  public static Function<MacroTrainActualPathEntry, ? extends Comparable> parseActualPathEntryExpression(String expr) {
    // A new visitor is built per call and compiles the text through the inherited doParse.
    return new MacroTrainActualPathEntryEvaluatorVisitor<>().doParse(expr);
  }

  @Override
  protected TrilogyBaseVisitor<Function<E, ? extends Comparable>> createEntryExpressionVisitor() {
    return new MacroTrainActualPathEntryEvaluatorVisitor.EntryExpressionVisitor<>();
  }

  /**
   * Each factory below is called by the inherited entry logic when it meets the matching kind of
   * sub-expression.
   */
  public static class EntryExpressionVisitor<T extends MacroActualTrainCourse, E extends MacroTrainActualPathEntry> extends MacroTrainPathEntryEvaluatorVisitor.EntryExpressionVisitor<T, E> {

    @Override
    protected TrilogyBaseVisitor<Function<E, Boolean>> createEntryPredicateVisitor() {
      return new MacroActualTrainCoursePredicateVisitor.EntryExpressionVisitor<>();
    }

    @Override
    protected MacroActualTrainCoursePredicateVisitor.IntegerEntryAttributeVisitor<T, E> createIntegerEntryAttributeVisitor() {
      return new MacroActualTrainCoursePredicateVisitor.IntegerEntryAttributeVisitor<>();
    }

    @Override
    protected MacroActualTrainCoursePredicateVisitor.DecimalEntryAttributeVisitor<T, E> createDecimalEntryAttributeVisitor() {
      return new MacroActualTrainCoursePredicateVisitor.DecimalEntryAttributeVisitor<>();
    }

    @Override
    protected MacroActualTrainCoursePredicateVisitor.StringEntryAttributeVisitor<T, E> createStringEntryAttributeVisitor() {
      return new MacroActualTrainCoursePredicateVisitor.StringEntryAttributeVisitor<>();
    }

    @Override
    protected MacroActualTrainCoursePredicateVisitor.BooleanEntryAttributeVisitor<T, E> createBooleanEntryAttributeVisitor() {
      return new MacroActualTrainCoursePredicateVisitor.BooleanEntryAttributeVisitor<>();
    }

    @Override
    protected MacroActualTrainCourseEvaluatorVisitor.SectionExpressionVisitor<T, E> createSectionExpressionVisitor() {
      return new MacroActualTrainCourseEvaluatorVisitor.SectionExpressionVisitor<>();
    }

    @Override
    protected MacroActualTrainCoursePredicateVisitor.TrainExpressionVisitor<T, E> createTrainExpressionVisitor() {
      return new MacroActualTrainCoursePredicateVisitor.TrainExpressionVisitor<>();
    }

  }

}
