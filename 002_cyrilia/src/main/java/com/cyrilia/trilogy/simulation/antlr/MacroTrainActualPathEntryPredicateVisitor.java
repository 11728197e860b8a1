/*
 * Compiles entry filter expressions into predicates over actual path entries. The entry part of
 * the expression is compiled by the actual-course entry visitor into a Boolean function, which is
 * then turned into a strict predicate.
 */
package com.cyrilia.trilogy.simulation.antlr;

import com.cyrilia.trilogy.common.antlr.PredicateExpr;
import com.cyrilia.trilogy.common.antlr.TrilogyParser;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.antlr.MacroTrainPathEntryPredicateVisitor;
import com.cyrilia.trilogy.simulation.MacroActualTrainCourse;

import java.util.function.Function;
import java.util.function.Predicate;

public class MacroTrainActualPathEntryPredicateVisitor<T extends MacroActualTrainCourse, E extends MacroTrainActualPathEntry> extends MacroTrainPathEntryPredicateVisitor<E, T> {
  
  public static Predicate<MacroTrainActualPathEntry> parseActualEntryPredicate(String expr) {
    // The predicate is wrapped together with its source text.
    return new PredicateExpr<>(new MacroTrainActualPathEntryPredicateVisitor<>().doParse(expr), expr);
  }
  
    @Override
    public Predicate<E> visitEntryPredicateExpression(TrilogyParser.EntryPredicateExpressionContext ctx) {
      Function<E, Boolean>  function = ctx.entryExpression().accept(createEntryExpressionVisitor());
      return t -> (Boolean.TRUE.equals(function.apply(t)));
    }

  @Override
  protected MacroActualTrainCoursePredicateVisitor.EntryExpressionVisitor<T, E> createEntryExpressionVisitor() {
    return new MacroActualTrainCoursePredicateVisitor.EntryExpressionVisitor<>();
  }

}
