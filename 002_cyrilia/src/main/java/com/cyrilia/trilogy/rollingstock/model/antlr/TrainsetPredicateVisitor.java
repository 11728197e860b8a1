/*
 * Compiles a textual filter written in the Trilogy ANTLR grammar into a Predicate<Trainset> that
 * can then be applied to many trainsets. The outer visitor handles the top-level rule and either
 * checks the name against a list or hands the expression to TrainsetExpressionVisitor. That
 * visitor builds three-valued functions, where TRUE, FALSE and null (unknown) are combined by NOT,
 * AND and OR. Leaf comparisons take an attribute extractor from one of the typed attribute
 * visitors, and an operator and literal from the shared common visitors. All parsing and lookup of
 * operators happens once at build time, and the returned lambdas only read the trainset.
 */
package com.cyrilia.trilogy.rollingstock.model.antlr;

import com.cyrilia.trilogy.common.antlr.CollectionOperatorVisitor;
import com.cyrilia.trilogy.common.antlr.DecimalComparatorVisitor;
import com.cyrilia.trilogy.common.antlr.DecimalVisitor;
import com.cyrilia.trilogy.common.antlr.IntegerComparatorVisitor;
import com.cyrilia.trilogy.common.antlr.IntegerVisitor;
import com.cyrilia.trilogy.common.antlr.ListVisitor;
import com.cyrilia.trilogy.common.antlr.PredicateExpr;
import com.cyrilia.trilogy.common.antlr.StringComparatorVisitor;
import com.cyrilia.trilogy.common.antlr.StringVisitor;
import com.cyrilia.trilogy.common.antlr.TrilogyBaseVisitor;
import com.cyrilia.trilogy.common.antlr.TrilogyLexer;
import com.cyrilia.trilogy.common.antlr.TrilogyParser;
import com.cyrilia.trilogy.regulations.braking.Brakes;
import com.cyrilia.trilogy.regulations.capabilities.Capability;
import com.cyrilia.trilogy.regulations.capabilities.antlr.CapabilityVisitor;
import com.cyrilia.trilogy.rollingstock.TrainsetPart;
import com.cyrilia.trilogy.rollingstock.model.Trainset;
import com.cyrilia.trilogy.rollingstock.model.brakes.BrakedWeightPercentageBasedBrakes;
import com.cyrilia.trilogy.rollingstock.model.engines.Engine;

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

public class TrainsetPredicateVisitor extends TrilogyBaseVisitor<Predicate<Trainset>> {

	/**
	 * The compiled predicate is wrapped in PredicateExpr together with the source text it came
	 * from.
	 */
	public static Predicate<Trainset> parseTrainsetPredicate(String expr) {

		return new PredicateExpr<>(new TrainsetPredicateVisitor().doParse(expr), expr);
	}

	/**
	 * Each call builds a new lexer, token stream and parser, so one visitor instance can parse
	 * several expressions one after another.
	 */
	protected Predicate<Trainset> doParse(final String expr) {

		CharStream charStream = CharStreams.fromString(expr);
		TrilogyLexer lexer = new TrilogyLexer(charStream);
		TokenStream tokens = new CommonTokenStream(lexer);
		TrilogyParser parser = new TrilogyParser(tokens);

		// Without this listener the parser would report syntax errors and recover, returning a
		// partial tree; throwing makes malformed input fail the whole parse instead.
		parser.addErrorListener(new BaseErrorListener() {
			@Override
			public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line,
					int charPositionInLine, String msg, RecognitionException e) {
				throw new ParseCancellationException("line " + line + ":" + charPositionInLine + " " + msg);
			}
		});

		// Parsing starts at the trainsetPredicate rule, and accept dispatches to one of the two
		// visit methods below depending on which alternative matched.
		return parser.trainsetPredicate().accept(this);
	}

	@Override
	public Predicate<Trainset> visitTrainsetPredicateExpression(
			TrilogyParser.TrainsetPredicateExpressionContext ctx) {

		Function<Trainset, Boolean> function = ctx.trainsetExpression()
				.accept(new TrainsetExpressionVisitor());

		// An unknown (null) result counts as false here, so a trainset whose attributes cannot be
		// evaluated is never selected.
		return trainset -> Boolean.TRUE.equals(function.apply(trainset));
	}

	@Override
	public Predicate<Trainset> visitTrainsetNameListExpression(
			TrilogyParser.TrainsetNameListExpressionContext ctx) {

		// The list literal is parsed once, and each test is a contains lookup of the trainset name
		// in that collection.
		Collection<String> value = ctx.listValue().accept(new ListVisitor());
		return trainset -> value.contains(trainset.getName());
	}

	/**
	 * Generates functions that returns true is the trainset satisfies the given expression. Returns null if the expression can't be evaluated.
	 */
	public static class TrainsetExpressionVisitor extends TrilogyBaseVisitor<Function<Trainset, Boolean>> {

		/**
		 * Parentheses only group, so the inner expression is compiled by this same visitor and
		 * returned unchanged.
		 */
		@Override
		public Function<Trainset, Boolean> visitParenTrainsetExpression(
				TrilogyParser.ParenTrainsetExpressionContext ctx) {
			return ctx.trainsetExpression().accept(this);
		}

		@Override
		public Function<Trainset, Boolean> visitNotTrainsetExpression(
				TrilogyParser.NotTrainsetExpressionContext ctx) {

			// The inner function may itself be null; that case is checked when the predicate runs
			// rather than here.
			final Function<Trainset, Boolean> inner = ctx.trainsetExpression().accept(this);

			return trainset -> {

				final Boolean result = inner == null ? null : inner.apply(trainset);

				// NOT keeps unknown as unknown instead of turning it into true.
				return result == null ? null : !result;
			};
		}

		@Override
		public Function<Trainset, Boolean> visitAndTrainsetExpression(
				TrilogyParser.AndTrainsetExpressionContext ctx) {

			// Both operands are compiled up front, even though the right one may never run for a
			// given trainset.
			final Function<Trainset, Boolean> left = ctx.left.accept(this);
			final Function<Trainset, Boolean> right = ctx.right.accept(this);

			return trainset -> {

				final Boolean leftResult = left == null ? null : left.apply(trainset);
				// A FALSE left side decides the result without applying the right side at all.
				if (Boolean.FALSE.equals(leftResult)) {
					return false;
				} else {
					// Truth table for the remaining cases: TRUE and TRUE give true, unknown and
					// FALSE give false, TRUE and unknown give null.
					final Boolean rightResult = right == null ? null : right.apply(trainset);
					if (Boolean.FALSE.equals(rightResult)) {
						return false;
					} else if (leftResult != null && rightResult != null) {
						return true;
					} else {
						return null;
					}
				}

			};
		}

		@Override
		public Function<Trainset, Boolean> visitOrTrainsetExpression(
				TrilogyParser.OrTrainsetExpressionContext ctx) {

			final Function<Trainset, Boolean> left = ctx.left.accept(this);
			final Function<Trainset, Boolean> right = ctx.right.accept(this);

			return trainset -> {

				final Boolean leftResult = left == null ? null : left.apply(trainset);
				// A TRUE left side decides the result without applying the right side.
				if (Boolean.TRUE.equals(leftResult)) {
					return true;
				} else {

					// Remaining cases: FALSE or FALSE gives false, unknown or TRUE gives true,
					// unknown or FALSE gives null.
					final Boolean rightResult = right == null ? null : right.apply(trainset);

					if (Boolean.TRUE.equals(rightResult)) {
						return true;
					} else if (leftResult != null && rightResult != null) {
						return false;
					} else {
						return null;
					}
				}
			};
		}

		@Override
		public Function<Trainset, Boolean> visitIntegerTrainsetExpression(
				TrilogyParser.IntegerTrainsetExpressionContext ctx) {

			final Function<Trainset, Integer> attribute = ctx.left
					.accept(createIntegerAttributeVisitor());

			// When the extractor visitor yields no function for this attribute, the comparison is
			// unknown for every trainset.
			if (attribute == null) {

				return t -> null;

			} else {

				// Operator and literal are resolved once, so evaluation per trainset only reads
				// the attribute and compares.
				final BiFunction<Integer, Integer, Boolean> comparisonFunction = ctx.op.accept(
						new IntegerComparatorVisitor());

				// The literal is unboxed to int, so IntegerVisitor must return a non-null value
				// here.
				final int value = ctx.integerValue().accept(new IntegerVisitor());

				// The extracted value is passed to the comparator as it is, which can be null, for
				// example BWP when the trainset has other brakes.
				return trainset -> comparisonFunction.apply(attribute.apply(trainset), value);
			}
		}

		/**
		 * Subclasses can override this factory to supply an extractor visitor that knows
		 * additional integer attributes; the same holds for the other create methods.
		 */
		protected IntegerTrainsetAttributeVisitor createIntegerAttributeVisitor() {
			return new IntegerTrainsetAttributeVisitor();
		}

		@Override
		public Function<Trainset, Boolean> visitLengthTrainsetExpression(
				TrilogyParser.LengthTrainsetExpressionContext ctx) {

			// Length, speed and weight expressions all follow the integer pattern but use double
			// values and the decimal comparator.
			final Function<Trainset, Double> attribute = ctx.left
					.accept(createDecimalAttributeVisitor());

			if (attribute == null) {

				return t -> null;
			} else {

				final BiFunction<Double, Double, Boolean> comparisonFunction = ctx.op.accept(
						new DecimalComparatorVisitor());

				final double value = ctx.right.accept(new DecimalVisitor());

				return trainset -> comparisonFunction.apply(attribute.apply(trainset), value);
			}
		}

		@Override
		public Function<Trainset, Boolean> visitSpeedTrainsetExpression(
				TrilogyParser.SpeedTrainsetExpressionContext ctx) {

			final Function<Trainset, Double> attribute = ctx.left
					.accept(createDecimalAttributeVisitor());

			if (attribute == null) {

				return t -> null;

			} else {

				final BiFunction<Double, Double, Boolean> comparisonFunction = ctx.op.accept(
						new DecimalComparatorVisitor());

				final double value = ctx.right.accept(new DecimalVisitor());

				return trainset -> comparisonFunction.apply(attribute.apply(trainset), value);
			}
		}

		@Override
		public Function<Trainset, Boolean> visitWeightTrainsetExpression(
				TrilogyParser.WeightTrainsetExpressionContext ctx) {

			final Function<Trainset, Double> attribute = ctx.left
					.accept(createDecimalAttributeVisitor());

			if (attribute == null) {

				return t -> null;

			} else {

				final BiFunction<Double, Double, Boolean> comparisonFunction = ctx.op.accept(
						new DecimalComparatorVisitor());

				final double value = ctx.right.accept(new DecimalVisitor());

				return trainset -> comparisonFunction.apply(attribute.apply(trainset), value);
			}
		}

		protected DecimalTrainsetAttributeVisitor createDecimalAttributeVisitor() {
			return new DecimalTrainsetAttributeVisitor();
		}

		@Override
		public Function<Trainset, Boolean> visitStringTrainsetExpression(
				TrilogyParser.StringTrainsetExpressionContext ctx) {

			final Function<Trainset, String> attribute = ctx.left
					.accept(createStringAttributeVisitor());

			if (attribute == null) {

				return t -> null;

			} else {

				final BiFunction<String, String, Boolean> comparisonFunction = ctx.op.accept(
						new StringComparatorVisitor());

				final String value = ctx.right.accept(new StringVisitor());

				return trainset -> comparisonFunction.apply(attribute.apply(trainset), value);
			}
		}

		@Override
		public Function<Trainset, Boolean> visitStringInTrainsetExpression(
				TrilogyParser.StringInTrainsetExpressionContext ctx) {

			final Function<Trainset, String> attribute = ctx.left
					.accept(createStringAttributeVisitor());

			if (attribute == null) {

				return t -> null;

			} else {

				// The list literal is parsed once, and the collection operator decides how the
				// attribute value relates to it.
				final Collection<String> collectionValue = ctx.right.accept(new ListVisitor());

				final BiFunction<String, Collection<String>, Boolean> operator = ctx.collectionOperator().accept(
						new CollectionOperatorVisitor<String>());

				return trainset -> operator.apply(attribute.apply(trainset), collectionValue);
			}
		}

		protected StringTrainsetAttributeVisitor createStringAttributeVisitor() {
			return new StringTrainsetAttributeVisitor();
		}

		@Override
		public Function<Trainset, Boolean> visitListContainsTrainsetExpression(
				TrilogyParser.ListContainsTrainsetExpressionContext ctx) {

			// Operand roles are swapped compared with the other comparisons: the literal is on the
			// left and the list attribute on the right. The attribute visitor returns a BiFunction
			// that performs the membership test itself.
			final BiFunction<Trainset, String, Boolean> listAttribute = ctx.right
					.accept(createListAttributeVisitor());
			if (listAttribute == null) {

				return t -> null;

			} else {
				final String value = ctx.left.accept(new StringVisitor());

				return trainset -> listAttribute.apply(trainset, value);
			}
		}

		@Override
		public Function<Trainset, Boolean> visitCapabilityPresentTrainsetExpression(
				TrilogyParser.CapabilityPresentTrainsetExpressionContext ctx) {

			final Capability capability = ctx.capability.accept(new CapabilityVisitor());

			// Capability checks always yield a plain boolean and never unknown, because satisfy
			// returns the answer directly.
			return trainset -> trainset.getCapabilities().satisfy(capability);
		}

		@Override
		public Function<Trainset, Boolean> visitCapabilityMissingTrainsetExpression(
				TrilogyParser.CapabilityMissingTrainsetExpressionContext ctx) {

			final Capability capability = ctx.capability.accept(new CapabilityVisitor());

			// Plain boolean negation; as with the present check, the result is never null.
			return trainset -> !trainset.getCapabilities().satisfy(capability);
		}

		protected ListTrainsetAttributeVisitor createListAttributeVisitor() {
			return new ListTrainsetAttributeVisitor();
		}

		@Override
		public Function<Trainset, Boolean> visitBooleanTrainsetExpression(
				TrilogyParser.BooleanTrainsetExpressionContext ctx) {

			// The boolean attribute visitor defines no visit methods itself, so any attribute
			// function here comes from TrilogyBaseVisitor or from a subclass returned by the
			// factory.
			final Function<Trainset, Boolean> attribute = ctx.booleanTrainsetAttribute()
					.accept(createBooleanAttributeVisitor());

			if (attribute == null) {

				return t -> null;

			} else {
				// Null results from the attribute pass through unchanged, so they count as unknown
				// to the enclosing combinators.
				return trainset -> attribute.apply(trainset);
			}
		}

		protected BooleanTrainsetAttributeVisitor createBooleanAttributeVisitor() {
			return new BooleanTrainsetAttributeVisitor();
		}
	}

	public static class IntegerTrainsetAttributeVisitor extends
			TrilogyBaseVisitor<Function<Trainset, Integer>> {

		@Override
		public Function<Trainset, Integer> visitPartsTrainsetAttribute(
				TrilogyParser.PartsTrainsetAttributeContext ctx) {
			// Every part of the trainset is counted, whatever its kind.
			return trainset -> trainset.getParts().size();
		}

		@Override
		public Function<Trainset, Integer> visitBwpTrainsetAttribute(
				TrilogyParser.BwpTrainsetAttributeContext ctx) {

			// BWP exists only for the braked-weight-percentage brake model; any other brake object
			// gives null.
			return trainset -> {

				final Brakes brakes = trainset.getBrakes();
				if (brakes instanceof BrakedWeightPercentageBasedBrakes) {

					// If getBWP yields a fractional value, the cast truncates toward zero, so 87.9
					// becomes 87 before the comparison.
					return (int) ((BrakedWeightPercentageBasedBrakes) brakes).getBWP();
				} else {
					return null;
				}

			};
		}
	}

	public static class DecimalTrainsetAttributeVisitor extends
			TrilogyBaseVisitor<Function<Trainset, Double>> {

		@Override
		public Function<Trainset, Double> visitTrainsetLengthAttribute(
				TrilogyParser.TrainsetLengthAttributeContext ctx) {
			return trainset -> trainset.getLength();
		}

		@Override
		public Function<Trainset, Double> visitMaxSpeedTrainsetAttribute(
				TrilogyParser.MaxSpeedTrainsetAttributeContext ctx) {
			return trainset -> trainset.getMaximumSpeed();
		}

		@Override
		public Function<Trainset, Double> visitTrainsetWeightAttribute(
				TrilogyParser.TrainsetWeightAttributeContext ctx) {
			return trainset -> trainset.getWeight();
		}

		@Override
		public Function<Trainset, Double> visitTrainsetGrossWeightAttribute(
				TrilogyParser.TrainsetGrossWeightAttributeContext ctx) {
			return trainset -> trainset.getGrossWeight();
		}

		@Override
		public Function<Trainset, Double> visitTrainsetTareWeightAttribute(
				TrilogyParser.TrainsetTareWeightAttributeContext ctx) {
			return trainset -> trainset.getTareWeight();
		}

		@Override
		public Function<Trainset, Double> visitTrainsetNetWeightAttribute(
				TrilogyParser.TrainsetNetWeightAttributeContext ctx) {
			return trainset -> trainset.getNetWeight();
		}

	}

	public static class StringTrainsetAttributeVisitor extends
			TrilogyBaseVisitor<Function<Trainset, String>> {

		@Override
		public Function<Trainset, String> visitNameTrainsetAttribute(
				TrilogyParser.NameTrainsetAttributeContext ctx) {
			return trainset -> trainset.getName();
		}

		@Override
		public Function<Trainset, String> visitSpeedTypeTrainsetAttribute(
				TrilogyParser.SpeedTypeTrainsetAttributeContext ctx) {
			// The comparison is made on the speed type's name, not on the speed type object.
			return trainset -> trainset.getSpeedType().getName();
		}
	}

	public static class ListTrainsetAttributeVisitor extends
			TrilogyBaseVisitor<BiFunction<Trainset, String, Boolean>> {

		@Override
		public BiFunction<Trainset, String, Boolean> visitEnginesTrainsetAttribute(
				TrilogyParser.EnginesTrainsetAttributeContext ctx) {

			// Engine names are matched case-insensitively against the literal; parts that are not
			// engines are skipped, and false is returned when nothing matches, so the result is
			// never null.
			return (trainset, engineName) -> {
				for (final TrainsetPart part : trainset.getParts()) {
					if (part instanceof Engine) {
						final Engine engine = (Engine) part;
						if (engine.getName().equalsIgnoreCase(engineName)) {
							return true;
						}
					}
				}
				return false;
			};
		}

		@Override
		public BiFunction<Trainset, String, Boolean> visitCapabilitiesTrainsetAttributes(
				TrilogyParser.CapabilitiesTrainsetAttributesContext ctx) {

			// Only supplied capabilities are scanned, matched case-insensitively by code. This
			// differs from the capability-present expression, which parses a Capability and calls
			// satisfy.
			return (trainset, capability) -> {

				for (final Capability suppliedCapability : trainset.getCapabilities()
						.getSuppliedCapabilities()) {
					if (suppliedCapability.getCode().equalsIgnoreCase(capability)) {
						return true;
					}
				}

				return false;
			};
		}

	}

	/**
	 * No overrides are declared, so every result comes from the inherited TrilogyBaseVisitor
	 * behaviour.
	 */
	public static class BooleanTrainsetAttributeVisitor extends
			TrilogyBaseVisitor<Function<Trainset, Boolean>> {

	}
}
