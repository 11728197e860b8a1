/*
 * Compiles a textual station filter into a Predicate over MacroStation using the Trilogy ANTLR
 * grammar. parseStationPredicate calls doParse, which lexes and parses the text as a
 * macroStationPredicate rule and then visits the tree. The top-level visitor hands the inner
 * expression to StationExpressionVisitor, which builds one Function per node. Those functions use
 * three-valued logic, where null means unknown. Attribute visitors turn attribute nodes into
 * accessors on MacroStation. Only a TRUE result lets a station pass the final predicate.
 */
package com.cyrilia.trilogy.macro.model.antlr;

import com.cyrilia.trilogy.common.antlr.CollectionOperatorVisitor;
import com.cyrilia.trilogy.common.antlr.IntegerComparatorVisitor;
import com.cyrilia.trilogy.common.antlr.IntegerVisitor;
import com.cyrilia.trilogy.common.antlr.ListVisitor;
import com.cyrilia.trilogy.common.antlr.PredicateExpr;
import com.cyrilia.trilogy.common.antlr.StringComparatorVisitor;
import com.cyrilia.trilogy.common.antlr.StringVisitor;
import com.cyrilia.trilogy.common.antlr.TrilogyBaseVisitor;
import com.cyrilia.trilogy.common.antlr.TrilogyLexer;
import com.cyrilia.trilogy.common.antlr.TrilogyParser;
import com.cyrilia.trilogy.macro.model.MacroStation;

import java.util.Collection;
import java.util.function.BiFunction;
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

public class MacroStationPredicateVisitor extends TrilogyBaseVisitor<Predicate<MacroStation>> {

	/**
	 * Pairs the compiled predicate with its source text. A syntax error throws
	 * ParseCancellationException before any predicate is built.
	 */
	public static Predicate<MacroStation> parseStationPredicate(String expr) {
		return new PredicateExpr<>(new MacroStationPredicateVisitor().doParse(expr), expr);
	}

	protected Predicate<MacroStation> doParse(String expr) {
		CharStream charStream = CharStreams.fromString(expr);
		TrilogyLexer lexer = new TrilogyLexer(charStream);
		TokenStream tokens = new CommonTokenStream(lexer);
		TrilogyParser parser = new TrilogyParser(tokens);
		// Any parser syntax error aborts at the first problem with a line:column message instead
		// of recovering, so a malformed filter never yields a partial predicate.
		parser.addErrorListener(new BaseErrorListener() {
			@Override
			public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line, int charPositionInLine, String msg, RecognitionException e) {
				throw new ParseCancellationException("line " + line + ":" + charPositionInLine + " " + msg);
			}
		});
		// The tree is visited once here; the returned predicate keeps only the built lambdas.
		return parser.macroStationPredicate().accept(this);
	}

	@Override
	public Predicate<MacroStation> visitMacroStationPredicate(TrilogyParser.MacroStationPredicateContext ctx) {
		// Folds unknown into rejection: both a null and a FALSE result make the predicate false.
		Function<MacroStation, Boolean> function = ctx.stationExpression().accept(new StationExpressionVisitor());
		return station -> Boolean.TRUE.equals(function.apply(station));
	}

	/**
	 * Every visit method returns a Function yielding TRUE, FALSE or null. Null spreads upward
	 * unless a connective can decide without it. The protected create*AttributeVisitor hooks let
	 * subclasses replace attribute handling.
	 */
	public static class StationExpressionVisitor extends TrilogyBaseVisitor<Function<MacroStation, Boolean>> {

		@Override
		public Function<MacroStation, Boolean> visitParenStationExpression(TrilogyParser.ParenStationExpressionContext ctx) {
			return ctx.stationExpression().accept(this);
		}

		@Override
		public Function<MacroStation, Boolean> visitNotStationExpression(TrilogyParser.NotStationExpressionContext ctx) {
			Function<MacroStation, Boolean> inner = ctx.stationExpression().accept(this);
			// Negation leaves unknown as unknown instead of turning it into true.
			return station -> {
				Boolean result = inner == null ? null : inner.apply(station);
				return result == null ? null : !result;
			};
		}

		@Override
		public Function<MacroStation, Boolean> visitAndStationExpression(TrilogyParser.AndStationExpressionContext ctx) {
			Function<MacroStation, Boolean> left = ctx.left.accept(this);
			Function<MacroStation, Boolean> right = ctx.right.accept(this);
			// Three-valued AND: a FALSE side wins, and the right side is skipped once the left is
			// FALSE. TRUE needs both sides known. Left null with right FALSE gives false, while
			// left TRUE with right null gives null.
			return station -> {
				Boolean leftResult = left == null ? null : left.apply(station);
				if (Boolean.FALSE.equals(leftResult)) {
					return false;
				}
				Boolean rightResult = right == null ? null : right.apply(station);
				if (Boolean.FALSE.equals(rightResult)) {
					return false;
				}
				if (leftResult != null && rightResult != null) {
					return true;
				}
				return null;
			};
		}

		@Override
		public Function<MacroStation, Boolean> visitOrStationExpression(TrilogyParser.OrStationExpressionContext ctx) {
			Function<MacroStation, Boolean> left = ctx.left.accept(this);
			Function<MacroStation, Boolean> right = ctx.right.accept(this);
			// Mirrors the AND above: a TRUE side wins and short-circuits, FALSE needs both sides
			// known, and anything else gives null.
			return station -> {
				Boolean leftResult = left == null ? null : left.apply(station);
				if (Boolean.TRUE.equals(leftResult)) {
					return true;
				}
				Boolean rightResult = right == null ? null : right.apply(station);
				if (Boolean.TRUE.equals(rightResult)) {
					return true;
				}
				if (leftResult != null && rightResult != null) {
					return false;
				}
				return null;
			};
		}

		@Override
		public Function<MacroStation, Boolean> visitIntegerStationExpression(TrilogyParser.IntegerStationExpressionContext ctx) {
			Function<MacroStation, Integer> attribute = ctx.left.accept(createIntegerAttributeVisitor());
			// If the attribute visitor yields no function, the expression is unknown for every
			// station.
			if (attribute == null) {
				return t -> null;
			}
			// The comparator and literal are resolved once while visiting; only the attribute is
			// read on each test.
			BiFunction<Integer, Integer, Boolean> comparisonFunction = ctx.op.accept(new IntegerComparatorVisitor());
			int value = ctx.integerValue().accept(new IntegerVisitor());
			return station -> comparisonFunction.apply(attribute.apply(station), value);
		}

		protected IntegerStationAttributeVisitor createIntegerAttributeVisitor() {
			return new IntegerStationAttributeVisitor();
		}

		@Override
		public Function<MacroStation, Boolean> visitStringStationExpression(TrilogyParser.StringStationExpressionContext ctx) {
			// Same shape as the integer case: the comparator and literal are fixed at build time,
			// and the station's string attribute is read per call.
			Function<MacroStation, String> attribute = ctx.left.accept(createStringAttributeVisitor());
			if (attribute == null) {
				return t -> null;
			}
			BiFunction<String, String, Boolean> comparisonFunction = ctx.op.accept(new StringComparatorVisitor());
			String value = ctx.right.accept(new StringVisitor());
			return station -> comparisonFunction.apply(attribute.apply(station), value);
		}

		@Override
		public Function<MacroStation, Boolean> visitStringInStationExpression(TrilogyParser.StringInStationExpressionContext ctx) {
			Function<MacroStation, String> attribute = ctx.left.accept(createStringAttributeVisitor());
			if (attribute == null) {
				return t -> null;
			}
			// The list literal is built once and shared by every evaluation. The collection
			// operator from the expression is applied to the attribute value and that list.
			Collection<String> collectionValue = ctx.right.accept(new ListVisitor());
			BiFunction<String, Collection<String>, Boolean> operator = ctx.collectionOperator().accept(new CollectionOperatorVisitor<>());
			return station -> operator.apply(attribute.apply(station), collectionValue);
		}

		protected StringStationAttributeVisitor createStringAttributeVisitor() {
			return new StringStationAttributeVisitor();
		}

		@Override
		public Function<MacroStation, Boolean> visitListContainsStationExpression(TrilogyParser.ListContainsStationExpressionContext ctx) {
			// Operands are reversed compared with the other comparisons: the string literal is on
			// the left and the list-valued attribute on the right. The attribute function receives
			// both the station and the literal.
			BiFunction<MacroStation, String, Boolean> listAttribute = ctx.right.accept(createListAttributeVisitor());
			if (listAttribute == null) {
				return t -> null;
			}
			String value = ctx.left.accept(new StringVisitor());
			return station -> listAttribute.apply(station, value);
		}

		protected ListStationAttributeVisitor createListAttributeVisitor() {
			return new ListStationAttributeVisitor();
		}

		@Override
		public Function<MacroStation, Boolean> visitBooleanStationExpression(TrilogyParser.BooleanStationExpressionContext ctx) {
			// A missing mapping becomes a constant-unknown function rather than an error.
			Function<MacroStation, Boolean> attribute = ctx.booleanStationAttribute().accept(createBooleanAttributeVisitor());
			if (attribute == null) {
				return t -> null;
			}
			return station -> attribute.apply(station);
		}

		protected BooleanStationAttributeVisitor createBooleanAttributeVisitor() {
			return new BooleanStationAttributeVisitor();
		}

	}

	/**
	 * Declares no attribute mappings of its own, so integer attributes resolve only through what
	 * it inherits or a visitor returned by an overriding createIntegerAttributeVisitor.
	 */
	public static class IntegerStationAttributeVisitor extends TrilogyBaseVisitor<Function<MacroStation, Integer>> {

	}

	/**
	 * Maps each string attribute node to a station getter. The type attribute uses the enum
	 * constant name, so StationType.Junction compares as Junction.
	 */
	public static class StringStationAttributeVisitor extends TrilogyBaseVisitor<Function<MacroStation, String>> {

		@Override
		public Function<MacroStation, String> visitTypeStationAttribute(TrilogyParser.TypeStationAttributeContext ctx) {
			return station -> station.getStationType().name();
		}

		@Override
		public Function<MacroStation, String> visitLoadFactorStationAttribute(TrilogyParser.LoadFactorStationAttributeContext ctx) {
			return station -> station.getLoadFactor();
		}

		@Override
		public Function<MacroStation, String> visitGroupStationAttribute(TrilogyParser.GroupStationAttributeContext ctx) {
			return station -> station.getStationGroup();
		}

		@Override
		public Function<MacroStation, String> visitNameStationAttribute(TrilogyParser.NameStationAttributeContext ctx) {
			return station -> station.getName();
		}

		@Override
		public Function<MacroStation, String> visitCodeStationAttribute(TrilogyParser.CodeStationAttributeContext ctx) {
			return station -> station.getCode();
		}

	}

	/**
	 * Declares no mappings of its own. Its functions receive the station and the string literal
	 * and return the test result.
	 */
	public static class ListStationAttributeVisitor extends TrilogyBaseVisitor<BiFunction<MacroStation, String, Boolean>> {

	}

	/**
	 * Declares no mappings of its own; boolean expressions rely on inherited behaviour or on a
	 * visitor returned by an overriding createBooleanAttributeVisitor.
	 */
	public static class BooleanStationAttributeVisitor extends TrilogyBaseVisitor<Function<MacroStation, Boolean>> {

	}

}
