/*
 * Parses a filter string with the ANTLR-generated Trilogy lexer and parser, then folds the parse
 * tree into nested lambdas that are built once and applied to many trains. Control passes through
 * three levels of visitors: train expressions, entry expressions that look at single stops or
 * passes, and section expressions that look at stretches of a train path. Each level asks small
 * attribute visitors for getter lambdas and combines them with comparator, list and time helpers.
 * Sub-results use three values, and only the outermost predicate turns null into a rejection. The
 * visitors are stateless, and subclasses can swap any of them through the protected factory
 * methods.
 */
package com.cyrilia.trilogy.macro.train.antlr;

import com.google.common.collect.Iterables;
import com.cyrilia.trilogy.common.antlr.CollectionOperatorVisitor;
import com.cyrilia.trilogy.common.antlr.DecimalComparatorVisitor;
import com.cyrilia.trilogy.common.antlr.DecimalVisitor;
import com.cyrilia.trilogy.common.antlr.DurationVisitor;
import com.cyrilia.trilogy.common.antlr.IntegerComparatorVisitor;
import com.cyrilia.trilogy.common.antlr.IntegerVisitor;
import com.cyrilia.trilogy.common.antlr.ListVisitor;
import com.cyrilia.trilogy.common.antlr.PredicateExpr;
import com.cyrilia.trilogy.common.antlr.StringComparatorVisitor;
import com.cyrilia.trilogy.common.antlr.StringVisitor;
import com.cyrilia.trilogy.common.antlr.TimeVisitor;
import com.cyrilia.trilogy.common.antlr.TrilogyBaseVisitor;
import com.cyrilia.trilogy.common.antlr.TrilogyLexer;
import com.cyrilia.trilogy.common.antlr.TrilogyParser;
import com.cyrilia.trilogy.common.traversal.Direction;
import com.cyrilia.trilogy.common.traversal.Evaluation;
import com.cyrilia.trilogy.common.traversal.Evaluator;
import com.cyrilia.trilogy.common.traversal.Evaluators;
import com.cyrilia.trilogy.common.traversal.Path;
import com.cyrilia.trilogy.common.traversal.Traversal;
import com.cyrilia.trilogy.common.traversal.Traverser;
import com.cyrilia.trilogy.macro.model.MacroEdgeTrack;
import com.cyrilia.trilogy.macro.model.MacroLine;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.PathElement;
import com.cyrilia.trilogy.macro.model.antlr.MacroStationPredicateVisitor;
import com.cyrilia.trilogy.macro.train.ConnectingTrains;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEdge;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathSection;
import com.cyrilia.trilogy.rollingstock.model.Trainset;
import com.cyrilia.trilogy.rollingstock.model.antlr.TrainsetPredicateVisitor;
import com.cyrilia.trilogy.timetable.Timetable;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.NavigableSet;
import java.util.TreeSet;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.TokenStream;
import org.antlr.v4.runtime.misc.ParseCancellationException;

/*
	Compiles train filter expressions into predicates over macro trains,
	their train path entries and train path sections.

	Sub-expressions evaluate to TRUE, FALSE or null (not applicable).
*/
@SuppressWarnings("unchecked")
public class MacroTrainPredicateVisitor<T extends MacroTrain, E extends MacroTrainPathEntry> extends TrilogyBaseVisitor<Predicate<T>> {

	/**
	 * Wraps the compiled predicate together with its source text, so the returned predicate still
	 * carries the expression it was built from. Any syntax error surfaces as a
	 * ParseCancellationException thrown out of this call.
	 */
	public static Predicate<MacroTrain> parseTrainPredicate(String expr) {
		return new PredicateExpr<>(
			new MacroTrainPredicateVisitor<>().doParse(expr), expr);
	}

	/**
	 * Builds a fresh lexer, token stream and parser for each call, so nothing is shared between
	 * parses. The whole expression must match the macroTrainPredicate rule.
	 */
	protected Predicate<T> doParse(String expr) {
		CharStream charStream = CharStreams.fromString(expr);
		TrilogyLexer lexer = new TrilogyLexer(charStream);
		TokenStream tokenStream = new CommonTokenStream(lexer);
		TrilogyParser parser = new TrilogyParser(tokenStream);

		// The listener aborts at the first syntax error instead of letting ANTLR recover, so a
		// malformed filter never yields a partial predicate. It is added only to the parser, so
		// lexer errors still go through the lexer's own listeners. The parser's default console
		// listener stays attached and runs as well.
		parser.addErrorListener(new BaseErrorListener() {
			public void syntaxError(final Recognizer<?, ?> recognizer, final Object offendingSymbol,
					final int line, final int charPositionInLine,
					final String msg, final RecognitionException e) {
				throw new ParseCancellationException("line " + line + ":" + charPositionInLine + " " + msg);
			}
		});

		// The macroTrainPredicate context dispatches to one of the two visit methods below,
		// depending on whether the text is a train expression or a bare list of train numbers.
		return parser.macroTrainPredicate().accept(this);
	}

	/**
	 * Both FALSE and null reject the train: a train for which the expression is not applicable
	 * never passes the final filter.
	 */
	@Override
	public Predicate<T> visitTrainPredicateExpression(TrilogyParser.TrainPredicateExpressionContext ctx) {

		Function<T, Boolean> matcher = ctx
			.trainExpression()
			.accept(createMacroTrainExpressionVisitor());

		return train -> Boolean.TRUE.equals(matcher.apply(train));
	}

	/*
	macroTrainPredicate: listValue;
	*/
	@Override
	public Predicate<T> visitTrainNumberListExpression(TrilogyParser.TrainNumberListExpressionContext ctx) {

		// ListVisitor turns the list literal into a collection once, at parse time, and the lambda
		// reuses it for every train.
		Collection<String> allowedNumbers = ctx
			.listValue()
			.accept(new ListVisitor());

		// Exact lookup of the train number in the list. Unlike the station matching further down,
		// no case folding happens here.
		return train -> allowedNumbers.contains(train.getTrainNumber());
	}

	/**
	 * Overridable factory, so a subclass can plug in a train visitor that also handles extra
	 * grammar alternatives while reusing this parse entry point.
	 */
	protected TrainExpressionVisitor<T, E> createMacroTrainExpressionVisitor() {
		return new TrainExpressionVisitor<>();
	}

	/**
	 * Builds Function<T, Boolean> matchers for each train-level grammar alternative. A null
	 * Boolean means the expression did not apply to the train. The logical operators combine such
	 * values, and the path-scoped forms bridge into entry and section matchers.
	 */
	public static class TrainExpressionVisitor<T extends MacroTrain, E extends MacroTrainPathEntry> extends TrilogyBaseVisitor<Function<T, Boolean>> {

		/**
		 * Unchecked cast from the path's entry type to E. Subclasses with their own entry type
		 * rely on their trains holding entries of that type.
		 */
		protected Iterable<E> getEntries(T train) {
			return (Iterable<E>) train
				.getTrainPath()
				.getEntries();
		}

		/*
		'(' expression ')'								# ParenTrainExpression;
		*/
		@Override
		public Function<T, Boolean> visitParenTrainExpression(TrilogyParser.ParenTrainExpressionContext  ctx) {
			return ctx.trainExpression().accept(this);
		}

		/*
		'!'? expression									# NotTrainExpression;
		*/
		@Override
		public Function<T, Boolean> visitNotTrainExpression(TrilogyParser.NotTrainExpressionContext  ctx) {

			// The child matcher is built once here. The lambda only evaluates it.
			Function<T, Boolean> matcher = ctx
				.trainExpression()
				.accept(this);

			// Negation keeps null as null, so not applicable stays not applicable rather than
			// turning into a match.
			return train -> {
				Boolean value = matcher == null ? null : matcher.apply(train);
				return value == null ? null : !value;
			};
		}

		/*
		left=expression (AND | '&&') right=expression	# AndTrainExpression;
		*/
		@Override
		public Function<T, Boolean> visitAndTrainExpression(TrilogyParser.AndTrainExpressionContext  ctx) {

			Function<T, Boolean> left = ctx
				.left
				.accept(this);

			Function<T, Boolean> right = ctx
				.right
				.accept(this);

			// Three-valued AND. FALSE on either side wins, and the right side is skipped once the
			// left is FALSE. Otherwise any null side makes the result null: left TRUE and right
			// null gives null, while left null and right FALSE gives false.
			return train -> {
				Boolean lValue = left == null ? null : left.apply(train);
				if (Boolean.FALSE.equals(lValue)) return false;

				Boolean rValue = right == null ? null : right.apply(train);
				if (Boolean.FALSE.equals(rValue)) return false;

				if (lValue == null || rValue == null) return null;
				return true;
			};
		}

		/*
		| left=expression (OR | '||') right=expression	# OrTrainExpression;
		*/
		@Override
		public Function<T, Boolean> visitOrTrainExpression(TrilogyParser.OrTrainExpressionContext  ctx) {

			Function<T, Boolean> left = ctx
				.left
				.accept(this);

			Function<T, Boolean> right = ctx
				.right
				.accept(this);

			// Three-valued OR, the mirror of AND. TRUE on either side wins, any remaining null
			// gives null, and only two FALSE values give false.
			return train -> {
				Boolean lValue = left == null ? null : left.apply(train);
				if (Boolean.TRUE.equals(lValue)) return true;

				Boolean rValue = right == null ? null : right.apply(train);
				if (Boolean.TRUE.equals(rValue)) return true;

				if (lValue == null || rValue == null) return null;
				return false;
			};
		}

		/*
		expression: integerTrainAttribute integerOperator integerValue		# IntegerTrainExpression;
		*/
		@Override
		public Function<T, Boolean> visitIntegerTrainExpression(TrilogyParser.IntegerTrainExpressionContext  ctx) {

			// The attribute visitor yields the getter for the named train attribute. A null result
			// means nothing was built for that attribute, and the whole expression then yields
			// null for every train.
			Function<T, Integer> attribute = ctx
				.left
				.accept(createIntegerAttributeVisitor());

			if (attribute == null) return t -> null;

			BiFunction<Integer, Integer, Boolean> comparisonFunction = ctx
				.op
				.accept(new IntegerComparatorVisitor());

			// The literal is parsed once, at compile time. Each train evaluation then only reads
			// the attribute and applies the comparator.
			int value = ctx.integerValue().accept(new IntegerVisitor());

			return train -> comparisonFunction.apply(
				attribute.apply(train), value);
		}

		/*
		expression: durationTrainAttribute durationOperatorValue				# DurationTrainExpression;
		*/
		@Override
		public Function<T, Boolean> visitDurationTrainExpression(TrilogyParser.DurationTrainExpressionContext  ctx) {

			// Duration attributes share the integer attribute visitor. Only the right-hand literal
			// differs, because DurationVisitor converts the duration text to an int in the same
			// unit as the attribute.
			Function<T, Integer> attribute = ctx
				.left
				.accept(createIntegerAttributeVisitor());

			if (attribute == null) return t -> null;

			BiFunction<Integer, Integer, Boolean> comparisonFunction = ctx
				.op
				.accept(new IntegerComparatorVisitor());

			int value = ctx.durationValue().accept(new DurationVisitor());

			return train -> comparisonFunction.apply(
				attribute.apply(train), value);
		}

		/*
		timeTrainAttribute ('>=' | '<=' | '>' | '<' | '=' | '!=') timeValue		# TimeTrainExpression;
		*/
		@Override
		public Function<T, Boolean> visitTimeTrainExpression(TrilogyParser.TimeTrainExpressionContext  ctx) {

			// Time comparisons also read the attribute through the integer attribute visitor, but
			// the value is folded into one day before comparing.
			Function<T, Integer> attribute = ctx
				.left
				.accept(createIntegerAttributeVisitor());
	
			if (attribute == null) return t -> null;
	
			BiFunction<Integer, Integer, Boolean> comparisonFunction = ctx
				.op
				.accept(new IntegerComparatorVisitor());
	
			int value = ctx.right.accept(new TimeVisitor());
	
			// Only the attribute is wrapped by toSecondsOfDay. A departure of 90000 becomes 3600
			// and is compared with the literal as 01:00:00.
			return train -> comparisonFunction.apply(
				toSecondsOfDay(attribute.apply(train)), value);
		}

		/*
		timeTrainAttribute BETWEEN timeValue AND timeValue		# TimeBetweenTrainExpression;
		*/
		@Override
		public Function<T, Boolean> visitTimeBetweenTrainExpression(TrilogyParser.TimeBetweenTrainExpressionContext  ctx) {

			Function<T, Integer> attribute = ctx
				.left
				.accept(createIntegerAttributeVisitor());

			if (attribute == null) return train -> null;

			// The two bounds are kept in the order written. Their relative order decides below
			// whether the window is a plain range or one that wraps past midnight.
			int value1 = ctx.right1.accept(new TimeVisitor());
			int value2 = ctx.right2.accept(new TimeVisitor());

			return train -> {
				// Wrapping happens before the null check because toSecondsOfDay passes null
				// through. A missing time therefore gives null, not a mismatch.
				Integer attrValue = toSecondsOfDay(attribute.apply(train));
				if (attrValue == null) return null;
				else if (value1 <= value2)
					return attrValue >= value1 && attrValue <= value2;
				else {
					// Midnight-crossing window, e.g. value1 = 79200 and value2 = 7200. This tests
					// attrValue >= value1 || attrValue <= value2.
					return attrValue >= value1 || attrValue <= value2;
				}
			};
		}

		/**
		 * Overridable factory for the integer, duration and time attribute getters used by the
		 * three comparisons above.
		 */
		protected IntegerTrainAttributeVisitor<T> createIntegerAttributeVisitor() {
			return new IntegerTrainAttributeVisitor<>();
		}

		/*
		stringTrainAttribute stringOperator stringValue									# StringTrainExpression;
		*/
		@Override
		public Function<T, Boolean> visitStringTrainExpression(TrilogyParser.StringTrainExpressionContext  ctx) {

			// String attributes come from a separate visitor. When it builds nothing, the
			// expression yields null rather than failing at parse time.
			Function<T, String> attribute = ctx
				.left
				.accept(createStringAttributeVisitor());

			if (attribute == null) return t -> null;

			BiFunction<String, String, Boolean> comparisonFunction = ctx
				.op
				.accept(new StringComparatorVisitor());

			// The comparison itself, for example equality or a pattern, is delegated to the
			// function from StringComparatorVisitor. This method only pairs it with the attribute
			// and the literal.
			String value = ctx.right.accept(new StringVisitor());

			return train -> comparisonFunction.apply(
				attribute.apply(train), value);
		}

		/*
		| stringTrainAttribute ('in') listValue		# StringInTrainExpression;
		*/
		@Override
		public Function<T, Boolean> visitStringInTrainExpression(TrilogyParser.StringInTrainExpressionContext  ctx) {

			Function<T, String> attribute = ctx
				.left
				.accept(createStringAttributeVisitor());

			if (attribute == null) return t -> null;

			// The literal list is materialised once. CollectionOperatorVisitor supplies the
			// membership test used against it.
			Collection<String> collectionValue = ctx
				.right
				.accept(new ListVisitor());

			BiFunction<String, Collection<String>, Boolean> operator = ctx
				.collectionOperator()
				.accept(new CollectionOperatorVisitor<>());

			return train -> operator.apply(attribute.apply(train), collectionValue);
		}

		protected StringTrainAttributeVisitor<T> createStringAttributeVisitor() {
			return new StringTrainAttributeVisitor<>();
		}

		/*
		| listValue stringInOperator listTrainAttribute						# ListContainsTrainExpression;
		*/
		@Override
		public Function<T, Boolean> visitListContainsTrainExpression(TrilogyParser.ListContainsTrainExpressionContext  ctx) {

			// Reversed shape: the list lives on the train, such as diagrams or service codes, and
			// the literal string is tested against it through a two-argument function.
			BiFunction<T, String, Boolean> listAttribute = ctx
				.right
				.accept(createListAttributeVisitor());

			if (listAttribute == null) return t -> null;

			String value = ctx
				.left
				.accept(new StringVisitor());

			return train -> listAttribute.apply(train, value);
		}

		protected ListTrainAttributeVisitor<T> createListAttributeVisitor() {
			return new ListTrainAttributeVisitor<>();
		}

		/*
		booleanTrainAttribute						# BooleanTrainExpression;
		*/
		@Override
		public Function<T, Boolean> visitBooleanTrainExpression(TrilogyParser.BooleanTrainExpressionContext  ctx) {

			// Boolean attributes are used directly as the expression result, so a null from the
			// getter passes straight through as not applicable.
			Function<T, Boolean> attribute = ctx
				.booleanTrainAttribute()
				.accept(createBooleanAttributeVisitor());

			if (attribute == null) return t -> null;

			return train -> attribute.apply(train);
		}

		protected BooleanTrainAttributeVisitor<T> createBooleanAttributeVisitor() {
			return new BooleanTrainAttributeVisitor<>();
		}

		/*
		True if any section between the from and to stations matches the section
		expression; null if the expression was not applicable to any section.
		*/
		@Override
		public Function<T, Boolean> visitSectionTrainExpression(TrilogyParser.SectionTrainExpressionContext  ctx) {

			Function<MacroTrainPathSection<E>, Boolean> sectionFilter = ctx
				.left
				.accept(createSectionPredicateVisitor());

			// A section expression that builds nothing makes the whole scoped expression null for
			// every train.
			if (sectionFilter == null) return train -> null;

			String from = ctx.from.accept(new StringVisitor());
			String to = ctx.to.accept(new StringVisitor());

			// Station names are fixed at compile time, but the section list is rebuilt from the
			// train path on every evaluation.
			return train -> {
				// Despite its name, allFalse stays true while no section has produced a non-null
				// result. For example, results [null, false] give false, [null, null] give null,
				// and a train with no matching section also gives null.
				boolean allFalse = true;

				Iterable<E> trainPath = getEntries(train);

				// Stations match by code or name, ignoring case, through hasCodeOrName.
				Predicate<MacroTrainPathEntry> fromPred = entry ->
					hasCodeOrName(entry.getStation(), from);

				Predicate<MacroTrainPathEntry> toPred = entry ->
					hasCodeOrName(entry.getStation(), to);

				// MacroTrainPathSection.iterable cuts the path into sections that start at entries
				// matching the from test and end at entries matching the to test. The first
				// section that evaluates TRUE ends the loop.
				for (MacroTrainPathSection<E> section : MacroTrainPathSection.iterable(
					trainPath, fromPred, toPred)) {

					Boolean result = sectionFilter.apply(section);
					if (Boolean.TRUE.equals(result)) return true;
					else if (result != null) allFalse = false;
				}

				return allFalse ? null : false;
			};
		}

		/*
		| trainExpression ':::' RUNNING BETWEEN stringValue and stringValue		# RunningBetweenTrainExpression;
		*/
		@Override
		public Function<T, Boolean> visitRunningBetweenTrainExpression(TrilogyParser.RunningBetweenTrainExpressionContext  ctx) {

			String from = ctx.from.accept(new StringVisitor());
			String to = ctx.to.accept(new StringVisitor());

			// No section expression is involved: MacroTrainPathSection.apply gets a section test
			// that accepts every section and false as the fallback value. Whether such a section
			// exists therefore decides the answer, and this form never yields null.
			return train -> {

				Iterable<E> trainPath = getEntries(train);

				return MacroTrainPathSection.apply(
					trainPath,
					entry -> hasCodeOrName(entry.getStation(), from),
					entry -> hasCodeOrName(entry.getStation(), to),
					section -> true,
					false);
			};
		}

		/**
		 * Overridable factory for the section-level visitor used by the scoped section forms in
		 * this class.
		 */
		protected SectionExpressionVisitor<E> createSectionPredicateVisitor() {
			return new SectionExpressionVisitor<>();
		}

		/*
		trainExpression ':::' stringValue ':::' entryExpression					# EntryTrainExpression;
		*/
		@Override
		public Function<T, Boolean> visitEntryTrainExpression(TrilogyParser.EntryTrainExpressionContext  ctx) {

			// Entry filters are built by a separate visitor and applied only to entries at the
			// scope station.
			Function<E, Boolean> entryFilter = ctx
				.left
				.accept(createEntryPredicateVisitor());

			if (entryFilter == null) return train -> null;

			String scope = ctx.scope.accept(new StringVisitor());

			// Same aggregation as the section form. With entries at the scope station giving
			// [false, true], the result is true. With all of them giving null, or with the train
			// never visiting the station, the result is null.
			return train -> {
				boolean allFalse = true;

				for (E entry : getEntries(train)) {

					if (hasCodeOrName(entry.getStation(), scope)) {

						Boolean result = entryFilter.apply(entry);
						if (Boolean.TRUE.equals(result)) return true;
						else if (result != null) allFalse = false;
					}
				}

				return allFalse ? null : false;
			};
		}

		/*
		| trainExpression ':::' RUNNING THROUGH stringValue						# RunningThroughTrainExpression;
		*/
		@Override
		public Function<T, Boolean> visitRunningThroughTrainExpression(TrilogyParser.RunningThroughTrainExpressionContext  ctx) {

			String scope = ctx.scope.accept(new StringVisitor());

			// Pure presence test over the path. It returns false, never null, when no entry is at
			// the station, including for an empty path.
			return train -> {

				for (E entry : getEntries(train)) {
					if (hasCodeOrName(entry.getStation(), scope)) return true;
				}

				return false;
			};
		}

		/*
		| trainExpression ':::' entryExpression									# OriginEntryTrainExpression;
		*/
		@Override
		public Function<T, Boolean> visitOriginEntryTrainExpression(TrilogyParser.OriginEntryTrainExpressionContext  ctx) {

			Function<E, Boolean> entryFilter = ctx
				.left
				.accept(createEntryPredicateVisitor());

			if (entryFilter == null) return train -> null;

			// Only the first path entry is tested. Iterables.getFirst returns null for an empty
			// path, and that null is what the filter receives.
			return train -> {
				return entryFilter.apply(
					Iterables.getFirst(getEntries(train), null));
			};
		}

		/*
		| trainExpression ':::' entryExpression									# DestinationEntryTrainExpression;
		*/
		@Override
		public Function<T, Boolean> visitDestinationEntryTrainExpression(TrilogyParser.DestinationEntryTrainExpressionContext  ctx) {

			Function<E, Boolean> entryFilter = ctx
				.left
				.accept(createEntryPredicateVisitor());

			if (entryFilter == null) return train -> null;

			// Mirror of the origin form: Iterables.getLast supplies the final entry, or null for
			// an empty path.
			return train -> {
				return entryFilter.apply(
					Iterables.getLast(getEntries(train), null));
			};
		}

		/*
		| trainExpression ':::' entryExpression '|' entryExpression				# EntriesTrainExpression;
		*/
		@Override
		public Function<T, Boolean> visitEntriesTrainExpression(TrilogyParser.EntriesTrainExpressionContext  ctx) {

			Function<E, Boolean> entryFilter1 = ctx
				.first
				.accept(createEntryPredicateVisitor());

			Function<E, Boolean> entryFilter2 = ctx
				.second
				.accept(createEntryPredicateVisitor());

			// Both scope strings are read before the null check so that they are ready for the
			// lambda, even though a null filter makes them unused.
			String scope1 = ctx.firstScope.accept(new StringVisitor());
			String scope2 = ctx.secondScope.accept(new StringVisitor());

			if (entryFilter1 == null || entryFilter2 == null)
				return train -> null;

			// Sequence test: the first entry at scope1 must satisfy filter one, and the next later
			// entry at scope2 then decides the result. With path A, B, C, scope1 A and scope2 C,
			// filter one runs on A and filter two on C.
			return train -> {

				boolean allFalse = true;
				Iterable<E> entries = getEntries(train);

				// An explicit iterator is used so that the inner search for scope2 continues from
				// the entry after the scope1 match instead of restarting at the path's start.
				for (Iterator<E> it = entries.iterator(); it.hasNext();) {
					E entry = it.next();

					if (hasCodeOrName(entry.getStation(), scope1)) {

						// Only the first entry at scope1 is considered. If its filter gives false
						// or null, that value is returned at once and later visits to scope1 are
						// not tried.
						Boolean res1 = entryFilter1.apply(entry);
						if (Boolean.TRUE.equals(res1)) {

							while (it.hasNext()) {
								entry = it.next();

								if (hasCodeOrName(entry.getStation(), scope2))
									return entryFilter2.apply(entry);
							}
						} else return res1;
					}
				}
	
				// Reached when scope1 never occurs, or when no scope2 entry follows a matching
				// scope1 entry, since the inner loop then exhausts the shared iterator.
				return false;
			};
		}

		/*
		| trainExpression ':::' entryExpression NTH stringValue					# NthEntryTrainExpression;
		*/
		@Override
		public Function<T, Boolean> visitNthEntryTrainExpression(TrilogyParser.NthEntryTrainExpressionContext  ctx) {

			Function<E, Boolean> entryFilter = ctx
				.left
				.accept(createEntryPredicateVisitor());

			if (entryFilter == null) return train -> null;

			String scope = ctx.scope.accept(new StringVisitor());
			// The index counts from one. For a train that calls at the scope station three times,
			// index 2 selects the second visit.
			int index = ctx.index.accept(new IntegerVisitor());

			return train -> {

				// The post-increment compares before counting up, so the first matching entry is
				// compared with 1. An index of zero or below, or above the number of visits, never
				// matches, and the result is then false.
				int count = 1;
				for (E entry : getEntries(train)) {

					if (hasCodeOrName(entry.getStation(), scope)) {

						if ((count++) == index)
							return entryFilter.apply(entry);
					}
				}

				return false;
			};
		}

		/*
		| trainExpression 'train set' trainsetExpression.
		*/
		@Override
		public Function<T, Boolean> visitTrainsetTrainExpression(TrilogyParser.TrainsetTrainExpressionContext ctx) {

			// Trainset expressions come from the rolling stock visitor, so trainset grammar is
			// shared with other filters.
			Function<Trainset, Boolean> filter = ctx
				.trainsetExpression()
				.accept(new TrainsetPredicateVisitor.TrainsetExpressionVisitor());

			if (filter == null) return entry -> null;

			return train -> {

				// Only a train with one trainset over its whole run is tested. When
				// getUniqueTrainset returns null, the result is null rather than false.
				Trainset trainset = train.getUniqueTrainset();
				return trainset == null ? null : filter.apply(trainset);
			};
		}

		/**
		 * Overridable factory for the entry-level visitor used by every entry-scoped train form
		 * above.
		 */
		protected EntryExpressionVisitor<T, E> createEntryPredicateVisitor() {
			return new EntryExpressionVisitor<>();
		}
	}

	/**
	 * Maps train-level integer attributes to getters on the train path. The same getters serve
	 * integer, duration and time comparisons.
	 */
	public static class IntegerTrainAttributeVisitor<T extends MacroTrain> extends TrilogyBaseVisitor<Function<T, Integer>> {

		/*
		RUNTIME							# RunningTimeTrainAttribute;
		*/
		@Override
		public Function<T, Integer> visitRunningTimeTrainAttribute(TrilogyParser.RunningTimeTrainAttributeContext  ctx) {
			return train -> train
				.getTrainPath()
				.getRunningTime();
		}

		/*
		ARRIVAL							# ArrivalTimeTrainAttribute;
		*/
		@Override
		public Function<T, Integer> visitArrivalTimeTrainAttribute(TrilogyParser.ArrivalTimeTrainAttributeContext  ctx) {
			return train -> train
				.getTrainPath()
				.getArrivalTime();
		}

		/*
		DEPARTURE						# DepartureTimeTrainAttribute;
		*/
		@Override
		public Function<T, Integer> visitDepartureTimeTrainAttribute(TrilogyParser.DepartureTimeTrainAttributeContext  ctx) {
			return train -> train
				.getTrainPath()
				.getDepartureTime();
		}
	}

	/**
	 * Maps train-level text attributes to getters. Each getter is chained directly, so an
	 * intermediate null such as a missing bundle or group is not caught here.
	 */
	public static class StringTrainAttributeVisitor<T extends MacroTrain> extends TrilogyBaseVisitor<Function<T, String>> {

		/*
		OPERATOR						# TrainOperatorAttribute;
		*/
		@Override
		public Function<T, String> visitTrainOperatorAttribute(TrilogyParser.TrainOperatorAttributeContext  ctx) {
			return t -> t.getOperatorName();
		}

		/*
		COLLECTION						# TrainCollectionAttribute;
		*/
		@Override
		public Function<T, String> visitTrainCollectionAttribute(TrilogyParser.TrainCollectionAttributeContext  ctx) {
			return t -> t.getCollectionName();
		}

		/*
		CATEGORY						# TrainCategoryAttribute;
		*/
		@Override
		public Function<T, String> visitTrainCategoryAttribute(TrilogyParser.TrainCategoryAttributeContext  ctx) {
			return t -> t.getCategoryName();
		}

		/*
		TRAIN							# TrainNumberAttribute;
		*/
		@Override
		public Function<T, String> visitTrainNumberAttribute(TrilogyParser.TrainNumberAttributeContext  ctx) {
			return t -> t.getTrainNumber();
		}

		/*
		CLASS							# ServiceClassAttribute	;
		*/
		@Override
		public Function<T, String> visitServiceClassAttribute(TrilogyParser.ServiceClassAttributeContext  ctx) {
			// Service class is the first character of the train number, for example "R" for a
			// train numbered "R123".
			return t -> t.getTrainNumber().substring(0, 1);
		}

		/*
		ORIGIN							# OriginAttribute;
		*/
		@Override
		public Function<T, String> visitOriginAttribute(TrilogyParser.OriginAttributeContext  ctx) {
			// Origin and destination compare station codes only. Names are not consulted here,
			// unlike the scope matching in hasCodeOrName.
			return t -> t.getTrainPath().getFirstEntry().getStation().getCode();
		}

		/*
		DESTINATION						# DestinationAttribute;
		*/
		@Override
		public Function<T, String> visitDestinationAttribute(TrilogyParser.DestinationAttributeContext  ctx) {
			return t -> t.getTrainPath().getLastEntry().getStation().getCode();
		}

		/*
		BUNDLE FOLDER					# BundleFolderAttribute;
		*/
		@Override
		public Function<T, String> visitBundleFolderAttribute(TrilogyParser.BundleFolderAttributeContext  ctx) {
			return t -> t.getBundle().getFolder();
		}

		/*
		BUNDLE NAME						# BundleNameAttribute;
		*/
		@Override
		public Function<T, String> visitBundleNameAttribute(TrilogyParser.BundleNameAttributeContext  ctx) {
			return t -> t.getBundle().getName();
		}

		/*
		BUNDLE							# BundleFolderAndNameAttribute;
		*/
		@Override
		public Function<T, String> visitBundleFolderAndNameAttribute(TrilogyParser.BundleFolderAndNameAttributeContext  ctx) {
			// Bundle attributes give the folder, the name, or both combined through
			// getFolderAndName, for string comparison or list membership.
			return t -> t.getBundle().getFolderAndName();
		}

		/*
		GROUP							# TrainGroupAttribute;
		*/
		@Override
		public Function<T, String> visitTrainGroupAttribute(TrilogyParser.TrainGroupAttributeContext  ctx) {
			return t -> t.getGroup().getName();
		}

		/*
		SERVICE							# TrainServiceCodeAttribute;
		*/
		@Override
		public Function<T, String> visitTrainServiceCodeAttribute(TrilogyParser.TrainServiceCodeAttributeContext  ctx) {
			// The train-level service code is the one on the first path entry. Later changes along
			// the path are seen only through the SERVICE CODES list attribute.
			return t -> t.getTrainPath().getFirstEntry().getServiceCode();
		}
	}

	/**
	 * Builds two-argument tests that ask whether a train-level list contains a given string.
	 */
	public static class ListTrainAttributeVisitor<T extends MacroTrain> extends TrilogyBaseVisitor<BiFunction<T, String, Boolean>> {

		/*
		DIAGRAM							# DiagramTrainAttribute;
		*/
		@Override
		public BiFunction<T, String, Boolean> visitDiagramTrainAttribute(TrilogyParser.DiagramTrainAttributeContext ctx) {

			// True if the train, or any train reachable over connections, has the given number
			return (train, trainNumber) -> {

				// The train itself counts as part of its own diagram, so a direct number match
				// needs no traversal.
				if (train.getTrainNumber().equals(trainNumber))
					return true;

				// Depth-first traversal over ConnectingTrains links in both directions, starting
				// from the train. The fromDepth(1) evaluator leaves out the start node, which was
				// already checked above.
				Traverser<MacroTrain, ConnectingTrains> traverser = Traversal
					.traversal(MacroTrain.class, ConnectingTrains.class)
					.depthFirst()
					.evaluator(Evaluators.fromDepth(1))
					.relationships(ConnectingTrains.TYPE, Direction.BOTH)
					.evaluator(new Evaluator<MacroTrain, ConnectingTrains>() {

						@Override
						public Evaluation evaluate(Path<MacroTrain, ConnectingTrains> path) {

							// A matching train is included and the walk stops below it. Other
							// trains are skipped but their connections are still followed, so the
							// search can reach any train linked through intermediate ones.
							MacroTrain endNode = path.endNode();
							if (endNode.getTrainNumber().equals(trainNumber)) {
								return Evaluation.INCLUDE_AND_PRUNE;
							} else {
								return Evaluation.EXCLUDE_AND_CONTINUE;
							}
						}
					})
					.traverse(train);

				Iterator<Path<MacroTrain, ConnectingTrains>> it = traverser.iterator();

				// Only the existence of one included path matters. The first path found ends the
				// evaluation, so the traversal is not run to completion.
				if (it.hasNext()) {
					Path<MacroTrain, ConnectingTrains> path = it.next();
					return true;
				} else {
					return false;
				}
			};
		}

		/*
		TRAINSETS						# TrainsetsTrainAttribute;
		*/
		@Override
		public BiFunction<T, String, Boolean> visitTrainsetsTrainAttribute(TrilogyParser.TrainsetsTrainAttributeContext ctx) {

			// Matches the trainset name ignoring case against every trainset the train uses over
			// its run, not just a unique one.
			return (train, trainsetName) -> {
				for (Trainset arrivalTrainset : train.getAllTrainsets()) {
					if (arrivalTrainset.getName().equalsIgnoreCase(trainsetName)) {
						return true;
					}
				}

				return false;
			};
		}

		/*
		| SERVICE CODES										# ServiceCodesTrainAttribute;
		*/
		@Override
		public BiFunction<T, String, Boolean> visitServiceCodesTrainAttribute(TrilogyParser.ServiceCodesTrainAttributeContext ctx) {

			return (train, trainsetName) -> {
				// Service codes match ignoring case against all codes the train carries, so a code
				// used on only part of the path still counts.
				for (String serviceCode : train.getAllServiceCodes()) {
					if (serviceCode.equalsIgnoreCase(trainsetName)) {
						return true;
					}
				}

				return false;
			};
		}
	}

	/**
	 * Maps category flags to boolean getters on the train's category object.
	 */
	public static class BooleanTrainAttributeVisitor<T extends MacroTrain> extends TrilogyBaseVisitor<Function<T, Boolean>> {

		/*
		EMPTY							# EmptyTrainAttribute;
		*/
		@Override
		public Function<T, Boolean> visitEmptyTrainAttribute(TrilogyParser.EmptyTrainAttributeContext  ctx) {
			return t -> t.getCategory().isEmpty();
		}

		/*
		REVENUE							# RevenueTrainAttribute;
		*/
		@Override
		public Function<T, Boolean> visitRevenueTrainAttribute(TrilogyParser.RevenueTrainAttributeContext  ctx) {
			return t -> t.getCategory().isRevenue();
		}

		/*
		FREIGHT							# FreightTrainAttribute;
		*/
		@Override
		public Function<T, Boolean> visitFreightTrainAttribute(TrilogyParser.FreightTrainAttributeContext  ctx) {
			return t -> t.getCategory().isFreight();
		}

		/*
		PASSENGER						# PassengerTrainAttribute;
		*/
		@Override
		public Function<T, Boolean> visitPassengerTrainAttribute(TrilogyParser.PassengerTrainAttributeContext  ctx) {
			return t -> t.getCategory().isPassenger();
		}
	}

	/**
	 * Builds Function<E, Boolean> matchers for a single path entry. Besides plain attributes, it
	 * supports relative navigation along the same train, links to entries of other trains on the
	 * same track, and embedded train and station expressions.
	 */
	public static class EntryExpressionVisitor<T extends MacroTrain, E extends MacroTrainPathEntry> extends TrilogyBaseVisitor<Function<E, Boolean>> {

		/*
		'(' entryExpression ')'										# ParenEntryExpression;
		*/
		@Override
		public Function<E, Boolean> visitParenEntryExpression(TrilogyParser.ParenEntryExpressionContext  ctx) {
			return ctx.entryExpression().accept(this);
		}

		/*
		'!'? entryExpression										# NotEntryExpression;
		*/
		@Override
		public Function<E, Boolean> visitNotEntryExpression(TrilogyParser.NotEntryExpressionContext  ctx) {

			Function<E, Boolean> matcher = ctx
				.entryExpression()
				.accept(this);

			// Negation on entries keeps null as null, as at train level.
			return entry -> {
				Boolean value = matcher == null ? null : matcher.apply(entry);
				return value == null ? null : !value;
			};
		}

		/*
		left=entryExpression (AND | '&&') right=entryExpression		# AndEntryExpression;
		*/
		@Override
		public Function<E, Boolean> visitAndEntryExpression(TrilogyParser.AndEntryExpressionContext  ctx) {

			Function<E, Boolean> left = ctx
				.left
				.accept(this);

			Function<E, Boolean> right = ctx
				.right
				.accept(this);

			// Entry-level AND yields null only when both sides are null. A single null side is
			// ignored: left null and right TRUE give true, and any FALSE gives false.
			return entry -> {
				Boolean lValue = left == null ? null : left.apply(entry);
				if (Boolean.FALSE.equals(lValue)) return false;

				Boolean rValue = right == null ? null : right.apply(entry);
				if (Boolean.FALSE.equals(rValue)) return false;

				if (lValue == null && rValue == null) return null;
				return true;
			};
		}

		/*
		| left=entryExpression (OR | '||') right=entryExpression		# OrEntryExpression;
		*/
		@Override
		public Function<E, Boolean> visitOrEntryExpression(TrilogyParser.OrEntryExpressionContext  ctx) {

			Function<E, Boolean> left = ctx
				.left
				.accept(this);

			Function<E, Boolean> right = ctx
				.right
				.accept(this);

			// Entry-level OR is the mirror of AND. Null needs both sides null, so left null and
			// right FALSE give false.
			return entry -> {
				Boolean lValue = left == null ? null : left.apply(entry);
				if (Boolean.TRUE.equals(lValue)) return true;

				Boolean rValue = right == null ? null : right.apply(entry);
				if (Boolean.TRUE.equals(rValue)) return true;

				if (lValue == null && rValue == null) return null;
				return false;
			};
		}

		/*
		left=entryExpression direction ':::' entryClassifier ':::' entryExpression															# RelativeEntryExpression;
		*/
		@Override
		public Function<E, Boolean> visitRelativeEntryExpression(TrilogyParser.RelativeEntryExpressionContext  ctx) {

			// Relative form: the entry filter is evaluated on a neighbouring entry of the same
			// train, not on the entry itself.
			Function<E, Boolean> left = ctx
				.left
				.accept(this);

			if (left == null) return entry -> null;

			// The direction is a step function, previous or next entry, that yields null past
			// either end of the path.
			Function<E, E> direction = ctx
				.direction
				.accept(createRelativeEntryDirectionVisitor());

			Predicate<E> classifer = ctx
				.classifier
				.accept(createRelativeEntryClassifierVisitor());

			// The walk starts one step away, so the entry itself is never the target. From entry 3
			// with direction next and classifier stop, entries 4, 5 and so on are tried until the
			// first stop, and the filter runs on that stop only. It yields false when the path
			// ends first.
			return entry -> {

				for (entry = direction.apply(entry);
					entry != null; entry = direction.apply(entry)) {

					if (classifer.test(entry))
						return left.apply(entry);
				}

				return false;
			};
		}

		/*
		| direction ':::' entryClassifier	# RelativeSectionExpression;
		*/
		@Override
		public Function<E, Boolean> visitRelativeSectionExpression(TrilogyParser.RelativeSectionExpressionContext  ctx) {

			// Like the relative entry form, but the neighbour search produces a section. The
			// section expression then decides.
			Function<MacroTrainPathSection<E>, Boolean> left = ctx
				.left
				.accept(createSectionPredicateVisitor());

			if (left == null) return entry -> null;

			Function<E, E> direction = ctx
				.direction
				.accept(createRelativeEntryDirectionVisitor());

			Predicate<E> classifer = ctx
				.classifier
				.accept(createRelativeEntryClassifierVisitor());

			// MacroTrainPathSection.create builds the section from this entry to the first entry
			// in the given direction that satisfies the classifier. An empty Optional, when no
			// such entry exists, yields null rather than false.
			return entry -> MacroTrainPathSection
				.create(entry, direction, classifer)
				.map(left)
				.orElse(null);
		}

		/**
		 * Overridable factory for the section visitor used by the relative section form.
		 */
		protected SectionExpressionVisitor<E> createSectionPredicateVisitor() {
			return new SectionExpressionVisitor<>();
		}

		/**
		 * Entries of the entry's own train, used to find anchor stations. Unchecked cast to E as
		 * in the train visitor.
		 */
		protected Iterable<E> getEntries(E entry) {
			return (Iterable<E>) entry
				.getMacroTrain()
				.getTrainPath()
				.getEntries();
		}

		/*
		| direction ':::' entryClassifier ':::' stringValue ':::' entryExpression
		*/
		@Override
		public Function<E, Boolean> visitVoidRelativeEntryExpression(TrilogyParser.VoidRelativeEntryExpressionContext  ctx) {

			// This form has no entry of its own to start from. Instead it finds anchors by station
			// and asks whether the tested entry is the neighbour of such an anchor.
			Function<E, E> direction = ctx
				.direction
				.accept(createRelativeEntryDirectionVisitor());

			Predicate<E> classifer = ctx
				.classifier
				.accept(createRelativeEntryClassifierVisitor());

			String scope = ctx.scope.accept(new StringVisitor());

			// For each entry at the scope station, the walk goes in the direction until the
			// classifier matches, and the answer is whether that entry is the tested one. The
			// first anchor whose walk reaches a classifier match decides. Anchors whose walk
			// reaches the path's end without a match are skipped.
			return entry -> {

				for (MacroTrainPathEntry anchorEntry : getEntries(entry)) {
					if (hasCodeOrName(anchorEntry.getStation(), scope)) {
						// The loop variable is reused to step away from the anchor. Because the
						// enhanced for loop holds its own iterator, this does not disturb the scan
						// over anchors.
						for (anchorEntry = direction.apply((E) anchorEntry);
							anchorEntry != null; anchorEntry = direction.apply((E) anchorEntry)) {

							if (classifer.test((E) anchorEntry)) {
								// Decided by equals on the path entries.
								return entry.equals(anchorEntry);
							}
						}
					}
				}

				return false;
			};
		}

		/*
		| direction ':::' entryClassifier ':::' stringValue NTH stringValue ':::' entryExpression		# VoidRelativeNthEntryExpression;
		*/
		@Override
		public Function<E, Boolean> visitVoidRelativeNthEntryExpression(TrilogyParser.VoidRelativeNthEntryExpressionContext  ctx) {

			Function<E, E> direction = ctx
				.direction
				.accept(createRelativeEntryDirectionVisitor());

			Predicate<E> classifer = ctx
				.classifier
				.accept(createRelativeEntryClassifierVisitor());

			String scope = ctx.scope.accept(new StringVisitor());
			int index = ctx.index.accept(new IntegerVisitor());

			return entry -> {

				// Same as the form above, restricted to the index-th visit to the scope station,
				// counted from one. Other visits are passed over even when their walk would match.
				int count = 1;
				for (MacroTrainPathEntry anchorEntry : getEntries(entry)) {
					if (hasCodeOrName(anchorEntry.getStation(), scope)) {
						if ((count++) == index) {
							for (anchorEntry = direction.apply((E) anchorEntry);
								anchorEntry != null; anchorEntry = direction.apply((E) anchorEntry)) {

								if (classifer.test((E) anchorEntry)) {
									// Decided by reference identity: only the very same entry
									// object counts.
									return anchorEntry == entry;
								}
							}
						}
					}
				}

				return false;
			};
		}

		@Override
		public Function<E, Boolean> visitRelativeTrainEntryExpression(TrilogyParser.RelativeTrainEntryExpressionContext  ctx) {

			// Cross-train form: an entry of another train on the same track, just before or after
			// this one in time, is located and tested with the entry filter.
			Function<E, Boolean> expression = ctx
				.left
				.accept(this);

			if (expression == null) return entry -> null;

			ctx.direction.getText();
			// The classifier builds the candidate set of other trains' entries on the shared
			// track, ordered by arrival or departure time. The direction then picks the neighbour
			// from that set.
			Function<E, NavigableSet<E>> trainClassifier = ctx.classifier.accept(
				createRelativeTrainClassifierVisitor());

			BiFunction<E, NavigableSet<E>, E> trainDirection = ctx.direction.accept(
				createRelativeTrainDirectionVisitor());

			return entry -> {

				// The candidate set is rebuilt on every evaluation from the whole timetable. No
				// neighbour, for example no earlier train on that track, gives false.
				E relativeEntry = trainDirection.apply(entry, trainClassifier.apply(entry));
				if (relativeEntry == null) return false;
				else return expression.apply(relativeEntry);
			};
		}

		/*
		| entryExpression trainClassifier ':::' range ':::' entryExpression								# RelativeTrainEntryWithinExpression;
		*/
		@Override
		public Function<E, Boolean> visitRelativeTrainEntryWithinExpression(TrilogyParser.RelativeTrainEntryWithinExpressionContext  ctx) {

			// The same classifier node is visited twice: once for the time getter and once for the
			// ordered candidate set. The time used for the distance therefore matches the order in
			// which the neighbour was chosen.
			Function<E, Integer> time = ctx
				.classifier
				.accept(createRelativeTrainClassifierTimeVisitor());

			Function<E, NavigableSet<E>> trainClassifier = ctx
				.classifier
				.accept(createRelativeTrainClassifierVisitor());

			BiFunction<E, NavigableSet<E>, E> trainDirection = ctx
				.direction
				.accept(createRelativeTrainDirectionVisitor());

			// The range is a duration literal, in the same unit as the entry times.
			int range = ctx.right.accept(new DurationVisitor());

			return entry -> {

				// True when the neighbouring train's entry lies within the range of this entry.
				// Arrivals at 36000 and 36180 with a range of 300 give |180| ≤ 300, so true. The
				// absolute value makes the test symmetric for both directions.
				E relativeEntry = trainDirection.apply(entry, trainClassifier.apply(entry));
				if (relativeEntry == null) return false;
				else return (Math.abs(time.apply(relativeEntry) - time.apply(entry)) <= range);
			};
		}

		@Override
		public Function<E, Boolean> visitRelativeTrainExpression(TrilogyParser.RelativeTrainExpressionContext  ctx) {

			// Like the cross-train entry form, but the test is a full train expression evaluated
			// on the neighbouring entry's train.
			Function<T, Boolean> expression = ctx
				.left
				.accept(createTrainExpressionVisitor());

			if (expression == null) return entry -> null;

			Function<E, NavigableSet<E>> trainClassifier = ctx.classifier.accept(
				createRelativeTrainClassifierVisitor());

			BiFunction<E, NavigableSet<E>, E> trainDirection = ctx.direction.accept(
				createRelativeTrainDirectionVisitor());

			return entry -> {

				E relativeEntry = trainDirection.apply(entry, trainClassifier.apply(entry));
				// The neighbour's train is cast to T unchecked, so the train expression sees it as
				// the subclass type this visitor was built for.
				if (relativeEntry == null) return false;
				else return expression.apply((T) relativeEntry.getMacroTrain());
			};
		}

		/**
		 * Overridable factories follow. Each relative form obtains its direction, classifier and
		 * time getter through them, so subclasses can add further directions or classifiers.
		 */
		protected RelativeEntryDirectionVisitor<T, E> createRelativeEntryDirectionVisitor() {
			return new RelativeEntryDirectionVisitor<>();
		}

		protected RelativeEntryClassifierVisitor<T, E> createRelativeEntryClassifierVisitor() {
			return new RelativeEntryClassifierVisitor<>();
		}

		protected RelativeTrainDirectionVisitor<T, E> createRelativeTrainDirectionVisitor() {
			return new RelativeTrainDirectionVisitor<>();
		}

		protected RelativeTrainClassifierVisitor<T, E> createRelativeTrainClassifierVisitor() {
			return new RelativeTrainClassifierVisitor<>();
		}

		protected RelativeTrainClassifierTimeVisitor<T, E> createRelativeTrainClassifierTimeVisitor() {
			return new RelativeTrainClassifierTimeVisitor<>();
		}

		/*
		expression: integerEntryAttribute integerComparator integerValue	# IntegerEntryExpression;
		*/
		@Override
		public Function<E, Boolean> visitIntegerEntryExpression(TrilogyParser.IntegerEntryExpressionContext  ctx) {

			// Entry integer attributes, such as stop time, share one visitor with the duration and
			// time comparisons below.
			Function<E, Integer> attribute = ctx
				.left
				.accept(createIntegerEntryAttributeVisitor());

			if (attribute == null) return entry -> null;

			BiFunction<Integer, Integer, Boolean> comparisonFunction = ctx
				.op
				.accept(new IntegerComparatorVisitor());

			int value = ctx.right.accept(new IntegerVisitor());

			// The comparator receives the raw attribute value. Any handling of a null value is
			// left to the comparator function.
			return entry -> comparisonFunction.apply(
				attribute.apply(entry), value);
		}

		/*
		expression: durationEntryAttribute durationComparator durationValue	# DurationEntryExpression;
		*/
		@Override
		public Function<E, Boolean> visitDurationEntryExpression(TrilogyParser.DurationEntryExpressionContext  ctx) {

			Function<E, Integer> attribute = ctx
				.left
				.accept(createIntegerEntryAttributeVisitor());

			if (attribute == null) return entry -> null;

			BiFunction<Integer, Integer, Boolean> comparisonFunction = ctx
				.op
				.accept(new IntegerComparatorVisitor());

			int value = ctx.right.accept(new DurationVisitor());

			return entry -> comparisonFunction.apply(
				attribute.apply(entry), value);
		}

		/*
		timeEntryAttribute ('>=' | '<=' | '>' | '<' | '=' | '!=') timeValue		# TimeEntryExpression;
		*/
		@Override
		public Function<E, Boolean> visitTimeEntryExpression(TrilogyParser.TimeEntryExpressionContext  ctx) {

			Function<E, Integer> attribute = ctx
				.left
				.accept(createIntegerEntryAttributeVisitor());

			if (attribute == null) return entry -> null;

			BiFunction<Integer, Integer, Boolean> comparisonFunction = ctx
				.op
				.accept(new IntegerComparatorVisitor());

			// Time literal, compared against the attribute after it is wrapped into one day.
			int value = ctx.right.accept(new TimeVisitor());

			// As at train level, only the attribute is wrapped: an arrival of 86400 becomes 0
			// before the comparison.
			return entry -> comparisonFunction.apply(
				toSecondsOfDay(attribute.apply(entry)), value);
		}

		/*
		timeEntryAttribute BETWEEN timeValue AND timeValue				# TimeBetweenEntryExpression;
		*/
		@Override
		public Function<E, Boolean> visitTimeBetweenEntryExpression(TrilogyParser.TimeBetweenEntryExpressionContext  ctx) {

			Function<E, Integer> attribute = ctx
				.left
				.accept(createIntegerEntryAttributeVisitor());

			if (attribute == null) return entry -> null;

			int value1 = ctx.right1.accept(new TimeVisitor());
			int value2 = ctx.right2.accept(new TimeVisitor());

			return entry -> {
				// Same window logic as at train level. For example, with bounds 3600 and 7200, an
				// arrival of 90000 wraps to 3600 and falls inside the window.
				Integer attrValue = toSecondsOfDay(attribute.apply(entry));
				if (attrValue == null) return null;
				else if (value1 <= value2)
					return attrValue >= value1 && attrValue <= value2;
				else {
					// Reversed bounds describe a window across midnight, so either side of it
					// matches.
					return attrValue >= value1 || attrValue <= value2;
				}
			};
		}

		protected IntegerEntryAttributeVisitor<T, E> createIntegerEntryAttributeVisitor() {
			return new IntegerEntryAttributeVisitor<>();
		}

		/*
		| lengthEntryAttribute decimalComparator decimalValue		# LengthEntryExpression;
		*/
		@Override
		public Function<E, Boolean> visitLengthEntryExpression(TrilogyParser.LengthEntryExpressionContext  ctx) {

			// Length comparisons use decimal values and the decimal comparator, in contrast to the
			// integer-based time and duration forms.
			Function<E, Double> attribute = ctx
				.left
				.accept(createDecimalEntryAttributeVisitor());

			if (attribute == null) return entry -> null;

			BiFunction<Double, Double, Boolean> comparisonFunction = ctx
				.op
				.accept(new DecimalComparatorVisitor());

			// Parsed once into a primitive double and boxed on each comparison.
			double value = ctx.right.accept(new DecimalVisitor());

			return entry -> comparisonFunction.apply(
				attribute.apply(entry), value);
		}

		protected DecimalEntryAttributeVisitor<T, E> createDecimalEntryAttributeVisitor() {
			return new DecimalEntryAttributeVisitor<>();
		}

		/*
		expression: stringEntryAttribute stringOperator stringValue				# StringEntryExpression;
		*/
		@Override
		public Function<E, Boolean> visitStringEntryExpression(TrilogyParser.StringEntryExpressionContext  ctx) {

			Function<E, String> attribute = ctx
				.left
				.accept(createStringEntryAttributeVisitor());

			if (attribute == null) return entry -> null;

			BiFunction<String, String, Boolean> comparisonFunction = ctx
				.op
				.accept(new StringComparatorVisitor());

			// The literal is fixed at compile time. Only the entry attribute is read per
			// evaluation.
			String value = ctx.right.accept(new StringVisitor());

			return entry -> comparisonFunction.apply(
				attribute.apply(entry), value);
		}

		/*
		| stringEntryAttribute ('in') listValue						# StringInEntryExpression;
		*/
		@Override
		public Function<E, Boolean> visitStringInEntryExpression(TrilogyParser.StringInEntryExpressionContext  ctx) {

			Function<E, String> attribute = ctx
				.left
				.accept(createStringEntryAttributeVisitor());

			if (attribute == null) return entry -> null;

			Collection<String> collectionValue = ctx
				.right
				.accept(new ListVisitor());

			BiFunction<String, Collection<String>, Boolean> operator = ctx
				.collectionOperator()
				.accept(new CollectionOperatorVisitor<>());

			// Membership of the entry's string attribute in the literal list, with the semantics
			// of the operator from CollectionOperatorVisitor.
			return entry -> operator.apply(attribute.apply(entry), collectionValue);
		}

		protected StringEntryAttributeVisitor<T, E> createStringEntryAttributeVisitor() {
			return new StringEntryAttributeVisitor<>();
		}

		/*
		| listValue stringInOperator listEntryAttribute				# ListContainsEntryExpression;
		*/
		@Override
		public Function<E, Boolean> visitListContainsEntryExpression(TrilogyParser.ListContainsEntryExpressionContext  ctx) {

			// Reversed shape at entry level: the entry holds the list and the literal is tested
			// for membership in it.
			BiFunction<E, String, Boolean> attribute = ctx
				.right
				.accept(createListEntryAttributeVisitor());

			if (attribute == null) return entry -> null;

			String value = ctx
				.left
				.accept(new StringVisitor());

			return entry -> attribute.apply(entry, value);
		}

		protected ListEntryAttributeVisitor<T, E> createListEntryAttributeVisitor() {
			return new ListEntryAttributeVisitor<>();
		}

		/*
		booleanEntryAttribute										# BooleanEntryExpression;
		*/
		@Override
		public Function<E, Boolean> visitBooleanEntryExpression(TrilogyParser.BooleanEntryExpressionContext  ctx) {

			// The entry's boolean attribute is the expression result, so a null flag passes
			// straight through.
			Function<E, Boolean> attribute = ctx
				.booleanEntryAttribute()
				.accept(createBooleanEntryAttributeVisitor());

			if (attribute == null) return entry -> null;

			return entry -> attribute.apply(entry);
		}

		protected BooleanEntryAttributeVisitor<T, E> createBooleanEntryAttributeVisitor() {
			return new BooleanEntryAttributeVisitor<>();
		}

		/*
		| trainExpression 'train' trainExpression							# TrainEntryExpression;
		*/
		@Override
		public Function<E, Boolean> visitTrainEntryExpression(TrilogyParser.TrainEntryExpressionContext  ctx) {

			// Embeds a train expression: the entry matches when the train it belongs to matches.
			Function<T, Boolean> expression = ctx
				.trainExpression()
				.accept(createTrainExpressionVisitor());

			if (expression == null) return entry -> null;

			return entry -> {
				// The train result, null included, is passed through unchanged.
				Boolean value = expression.apply(
					(T) entry.getMacroTrain());

				return value == null ? null : value;
			};
		}

		protected TrainExpressionVisitor<T, E> createTrainExpressionVisitor() {
			return new TrainExpressionVisitor<>();
		}

		/*
		| stationExpression												# StationEntryExpression;
		*/
		@Override
		public Function<E, Boolean> visitStationEntryExpression(TrilogyParser.StationEntryExpressionContext  ctx) {

			// Station expressions come from the station predicate visitor and are applied to the
			// entry's station.
			Function<MacroStation, Boolean> expression = ctx
				.stationExpression()
				.accept(new MacroStationPredicateVisitor.StationExpressionVisitor());

			if (expression == null) return entry -> null;

			return entry -> {
				Boolean value = expression.apply(
					entry.getStation());

				return value == null ? null : value;
			};
		}

		/*
		| OUTBOUND ROLLINGSTOCK trainsetExpression							# OutboundTrainsetEntryExpression;
		*/
		@Override
		public Function<E, Boolean> visitOutboundTrainsetEntryExpression(TrilogyParser.OutboundTrainsetEntryExpressionContext ctx) {

			// Reuses the rolling stock grammar for the trainset leaving this entry.
			Function<Trainset, Boolean> filter = ctx
				.trainsetExpression()
				.accept(new TrainsetPredicateVisitor.TrainsetExpressionVisitor());

			if (filter == null) return entry -> null;

			return entry -> {

				// A destination entry has no outbound trainset
				if (entry.isDestination()) return null;

				Boolean value = filter.apply(
					entry.getOutboundTrainset());

				return value == null ? null : value;
			};
		}

		/*
		| INBOUND ROLLINGSTOCK trainsetExpression							# InboundTrainsetEntryExpression;
		*/
		@Override
		public Function<E, Boolean> visitInboundTrainsetEntryExpression(TrilogyParser.InboundTrainsetEntryExpressionContext ctx) {

			// Reuses the rolling stock grammar for the trainset arriving at this entry.
			Function<Trainset, Boolean> filter = ctx
				.trainsetExpression()
				.accept(new TrainsetPredicateVisitor.TrainsetExpressionVisitor());

			if (filter == null) return entry -> null;

			return entry -> {

				// An origin entry has no inbound trainset
				if (entry.isOrigin()) return null;

				Boolean value = filter.apply(
					entry.getInboundTrainset());

				return value == null ? null : value;
			};
		}

		/*
		True if a matching entry exists at or before this entry, and another at or after it;
		the entry itself is skipped on a side marked as excluded.
		*/
		@Override
		public Function<E, Boolean> visitEntryBetweenMatchingEntriesExpression(TrilogyParser.EntryBetweenMatchingEntriesExpressionContext  ctx) {

			// Both ends are entry expressions built by this same visitor. The excluded markers
			// decide whether the entry itself may serve as its own boundary.
			Function<E, Boolean> from = ctx.from.accept(this);
			Function<E, Boolean> to = ctx.to.accept(this);
			boolean fromInclusive = (ctx.fromExcluded == null);
			boolean toInclusive = (ctx.toExcluded == null);

			return entry -> hasMatchingEntry(
				entry, from, MacroTrainPathEntry::getPreviousEntry, fromInclusive)
				&& hasMatchingEntry(
					entry, to, MacroTrainPathEntry::getNextEntry, toInclusive);
		}

		@Override
		public Function<E, Boolean> visitEntryBetweenStationsExpression(TrilogyParser.EntryBetweenStationsExpressionContext  ctx) {

			// Station codes are compared with equals, so case matters here, unlike the
			// code-or-name matching used by scoped train forms.
			String from = ctx.from.accept(new StringVisitor());
			String to = ctx.to.accept(new StringVisitor());
			boolean fromInclusive = (ctx.fromExcluded == null);
			boolean toInclusive = (ctx.toExcluded == null);

			// Needs a matching entry on each side. On a path A, B, C tested at B with from A and
			// to C, the backward walk checks B, then A, and the forward walk checks B, then C, so
			// the result is true.
			return entry -> hasMatchingEntry(
				entry, e -> from.equals(e.getStationCode()), MacroTrainPathEntry::getPreviousEntry, fromInclusive) &&
				hasMatchingEntry(
					entry, e -> to.equals(e.getStationCode()), MacroTrainPathEntry::getNextEntry, toInclusive);
		}

		// Walks from the entry along nextEntry until the test matches
		private boolean hasMatchingEntry(E entry, Function<E, Boolean> test, Function<E, ?> nextEntry, boolean inclusive) {

			// With the boundary excluded, the search begins one step away. At the first or last
			// entry this step yields null, and the result is then false.
			if (!inclusive) {
				entry = (E) nextEntry.apply(entry);
				if (entry == null) return false;
			}

			// A null result from the test counts as no match.
			while (!Boolean.TRUE.equals(test.apply(entry))) {
				// Walks until a TRUE result or the end of the path. The loop always ends, because
				// the step eventually yields null.
				entry = (E) nextEntry.apply(entry);
				if (entry == null) return false;
			}

			return true;
		}
	}

	/**
	 * Turns previous and next into step functions along the same train's path. They yield null
	 * past either end, and the relative walks use that null as their stop condition.
	 */
	public static class RelativeEntryDirectionVisitor<T extends MacroTrain, E extends MacroTrainPathEntry> extends TrilogyBaseVisitor<Function<E, E>> {

		/*
		previousTrainEntryDirection						# PreviousRelativeEntryDirection;
		*/
		@Override
		public Function<E, E> visitPreviousRelativeEntryDirection(TrilogyParser.PreviousRelativeEntryDirectionContext  ctx) {
			return entry -> (E) entry.getPreviousEntry();
		}

		/*
		nextTrainEntryDirection							# NextRelativeEntryDirection;
		*/
		@Override
		public Function<E, E> visitNextRelativeEntryDirection(TrilogyParser.NextRelativeEntryDirectionContext  ctx) {
			return entry -> (E) entry.getNextEntry();
		}
	}

	/**
	 * Predicates that pick which neighbouring entry a relative walk stops at, for example any
	 * entry, the next stop, or the next pass.
	 */
	public static class RelativeEntryClassifierVisitor<T extends MacroTrain, E extends MacroTrainPathEntry> extends TrilogyBaseVisitor<Predicate<E>> {

		/*
		anyTrainEntryClassifier							# AnyRelativeEntryClassifier;
		*/
		@Override
		public Predicate<E> visitAnyRelativeEntryClassifier(TrilogyParser.AnyRelativeEntryClassifierContext  ctx) {
			return entry -> true;
		}

		/*
		stopTrainEntryClassifier						# StopRelativeEntryClassifier;
		*/
		@Override
		public Predicate<E> visitStopRelativeEntryClassifier(TrilogyParser.StopRelativeEntryClassifierContext  ctx) {
			return entry -> {
				return entry.isStop();
			};
		}

		/*
		stationTrainEntryClassifier						# StationStopRelativeEntryClassifier;
		*/
		@Override
		public Predicate<E> visitStationStopRelativeEntryClassifier(TrilogyParser.StationStopRelativeEntryClassifierContext  ctx) {
			// Requires both a stop and a station track. A stop elsewhere is skipped by the walk.
			return entry -> {
				return entry.isStop()
					&& entry.isAtStationTrack();
			};
		}

		@Override
		public Predicate<E> visitStationTrackRelativeEntryClassifier(TrilogyParser.StationTrackRelativeEntryClassifierContext  ctx) {
			return entry -> {
				return entry.isAtStationTrack();
			};
		}

		@Override
		public Predicate<E> visitDepartureRelativeEntryClassifier(TrilogyParser.DepartureRelativeEntryClassifierContext  ctx) {
			return entry -> {
				return entry.isDeparture();
			};
		}

		@Override
		public Predicate<E> visitArrivalRelativeEntryClassifier(TrilogyParser.ArrivalRelativeEntryClassifierContext  ctx) {
			return entry -> {
				return entry.isArrival();
			};
		}

		/*
		passTrainEntryClassifier								# PassRelativeEntryClassifier;
		*/
		@Override
		public Predicate<E> visitPassRelativeEntryClassifier(TrilogyParser.PassRelativeEntryClassifierContext  ctx) {
			return entry -> {
				return entry.isPass();
			};
		}
	}

	/**
	 * Chooses the neighbouring entry of another train from a time-ordered set. floor and ceiling
	 * compare only by the set's time comparator, so no identity check against the tested entry
	 * takes place.
	 */
	public static class RelativeTrainDirectionVisitor<T extends MacroTrain, E extends MacroTrainPathEntry> extends TrilogyBaseVisitor<BiFunction<E, NavigableSet<E>, E>> {

		@Override
		public BiFunction<E, NavigableSet<E>, E> visitPreviousRelativeEntryDirection(TrilogyParser.PreviousRelativeEntryDirectionContext ctx) {
			return (entry, entries) -> {
				// floor means at or before in the set's time order. This entry is not in the set,
				// but another entry with the same time is treated as equal by the TreeSet and can
				// be returned.
				return entries.floor(entry);
			};
		}

		@Override
		public BiFunction<E, NavigableSet<E>, E> visitNextRelativeEntryDirection(TrilogyParser.NextRelativeEntryDirectionContext  ctx) {
			return (entry, entries) -> {
				// ceiling means at or after in the set's time order. An entry of another train
				// with exactly the same time counts as the next one.
				return entries.ceiling(entry);
			};
		}
	}

	/**
	 * Builds, per evaluated entry, the set of other trains' entries that share a track with it.
	 * Both classifiers scan every entry of every train in the entry's timetable, so the cost grows
	 * with the timetable size on each call.
	 */
	public static class RelativeTrainClassifierVisitor<T extends MacroTrain, E extends MacroTrainPathEntry> extends TrilogyBaseVisitor<Function<E, NavigableSet<E>>> {

		// Entries of all trains arriving over the same inbound track, ordered by arrival time
		@Override
		public Function<E, NavigableSet<E>> visitArrivingRelativeTrainClassifier(TrilogyParser.ArrivingRelativeTrainClassifierContext ctx) {
			return entry -> {

				Timetable timetable = entry.getTimetable();
				MacroEdgeTrack arrivalEdge = entry.getInboundTrack();

				// The TreeSet orders by arrival time only. Entries of other trains with equal times
				// collapse into one, so only the first added with each time is kept.
				NavigableSet<E> allEntries = new TreeSet<>(Comparator.comparing(MacroTrainPathEntry::getArrivalTime));

				// Entries of the tested entry's own train are included too, provided they use the
				// same track object.
				for (MacroTrain train : timetable.getTrains()) {
					for (MacroTrainPathEntry trainEntry : train.getTrainPath().getEntries()) {
						// Identity comparison: only the very same track object counts. This entry
						// is left out, so it cannot hide or remove another one with the same time.
						if (trainEntry != entry && trainEntry.getInboundTrack() == arrivalEdge) {
							allEntries.add((E) trainEntry);
						}
					}
				}

				return allEntries;
			};
		}

		// Entries of all trains departing over the same outbound track, ordered by departure time
		@Override
		public Function<E, NavigableSet<E>> visitDepartingRelativeTrainClassifier(TrilogyParser.DepartingRelativeTrainClassifierContext ctx) {
			return entry -> {

				Timetable timetable = entry.getTimetable();
				// The variable named arrivalEdge holds the entry's outbound track here, and
				// identity comparison against it selects the candidates.
				MacroEdgeTrack arrivalEdge = entry.getOutboundTrack();

				// Ordered by departure time only; entries of other trains with equal departure
				// times collapse into one. This entry is left out.
				NavigableSet<E> allEntries = new TreeSet<>(Comparator.comparing(MacroTrainPathEntry::getDepartureTime));

				for (MacroTrain train : timetable.getTrains()) {
					for (MacroTrainPathEntry trainEntry : train.getTrainPath().getEntries()) {
						if (trainEntry != entry && trainEntry.getOutboundTrack() == arrivalEdge) {
							allEntries.add((E) trainEntry);
						}
					}
				}

				return allEntries;
			};
		}
	}

	/**
	 * Supplies the time that matches each classifier's set order: arrival time for arriving,
	 * departure time for departing.
	 */
	public static class RelativeTrainClassifierTimeVisitor<T extends MacroTrain, E extends MacroTrainPathEntry> extends TrilogyBaseVisitor<Function<E, Integer>> {

		@Override
		public Function<E, Integer> visitArrivingRelativeTrainClassifier(TrilogyParser.ArrivingRelativeTrainClassifierContext ctx) {
			return entry -> {
				return entry.getArrivalTime();
			};
		}

		@Override
		public Function<E, Integer> visitDepartingRelativeTrainClassifier(TrilogyParser.DepartingRelativeTrainClassifierContext ctx) {
			return entry -> {
				return entry.getDepartureTime();
			};
		}
	}

	/**
	 * Raw integer getters on an entry. Time comparisons wrap these values with toSecondsOfDay,
	 * while duration and integer comparisons use them unchanged.
	 */
	public static class IntegerEntryAttributeVisitor<T extends MacroTrain, E extends MacroTrainPathEntry> extends TrilogyBaseVisitor<Function<E, Integer>> {

		/*
		| STOP							# StopTimeAttribute;
		*/
		@Override
		public Function<E, Integer> visitStopTimeAttribute(TrilogyParser.StopTimeAttributeContext  ctx) {
			return entry -> entry
				.getStopTime();
		}

		/*
		| ARRIVAL						# ArrivalTimeEntryAttribute;
		*/
		@Override
		public Function<E, Integer> visitArrivalTimeEntryAttribute(TrilogyParser.ArrivalTimeEntryAttributeContext  ctx) {
			return entry -> entry
				.getArrivalTime();
		}

		/*
		| DEPARTURE						# DepartureTimeEntryAttribute;
		*/
		@Override
		public Function<E, Integer> visitDepartureTimeEntryAttribute(TrilogyParser.DepartureTimeEntryAttributeContext  ctx) {
			return entry -> entry
				.getDepartureTime();
		}
	}

	public static class DecimalEntryAttributeVisitor<T extends MacroTrain, E extends MacroTrainPathEntry> extends TrilogyBaseVisitor<Function<E, Double>> {
	}

	public static class StringEntryAttributeVisitor<T extends MacroTrain, E extends MacroTrainPathEntry> extends TrilogyBaseVisitor<Function<E, String>> {

		@Override
		public Function<E, String> visitStationEntryAttribute(TrilogyParser.StationEntryAttributeContext  ctx) {

			// STATION gives the code alone, while the indexed variant below gives the code with a
			// visit index, telling repeated calls at one station apart.
			return entry -> entry.getStationCode();
		}

		@Override
		public Function<E, String> visitStationWithIndexEntryAttribute(TrilogyParser.StationWithIndexEntryAttributeContext  ctx) {

			return entry -> entry.getStationCodeAndIndex();
		}

		/*
		| TRACK									# TrackEntryAttribute;
		*/
		@Override
		public Function<E, String> visitTrackEntryAttribute(TrilogyParser.TrackEntryAttributeContext  ctx) {
			// Entries not at a station track give an empty string instead of a name, so a
			// comparison never dereferences a missing track.
			return entry -> entry.isAtStationTrack()
				? entry.getStationTrack().getName()
				: "";
		}

		/*
		| entryType									# TypeEntryAttribute;
		*/
		@Override
		public Function<E, String> visitTypeEntryAttribute(TrilogyParser.TypeEntryAttributeContext  ctx) {
			// The enum constant's name, so comparisons use the constant spelling exactly.
			return entry -> entry.getType().name();
		}

		/*
		| INBOUND LINE								# InboundLineEntryAttribute;
		*/
		@Override
		public Function<E, String> visitInboundLineEntryAttribute(TrilogyParser.InboundLineEntryAttributeContext  ctx) {
			// Line and track codes are read through a direct chain from the inbound or outbound
			// track, with no guard for entries lacking one.
			return entry -> entry
				.getInboundTrack()
				.getMacroLine()
				.getCode();
		}

		/*
		| INBOUND LINE TRACK						# InboundLineTrackEntryAttribute;
		*/
		@Override
		public Function<E, String> visitInboundLineTrackEntryAttribute(TrilogyParser.InboundLineTrackEntryAttributeContext  ctx) {
			return entry -> entry
				.getInboundTrack()
				.getCode();
		}

		/*
		| OUTBOUND LINE								# OutboundLineEntryAttribute;
		*/
		@Override
		public Function<E, String> visitOutboundLineEntryAttribute(TrilogyParser.OutboundLineEntryAttributeContext  ctx) {
			return entry -> entry
				.getOutboundTrack()
				.getMacroLine()
				.getCode();
		}

		/*
		| OUTBOUND LINE TRACK						# OutboundLineTrackEntryAttribute;
		*/
		@Override
		public Function<E, String> visitOutboundLineTrackEntryAttribute(TrilogyParser.OutboundLineTrackEntryAttributeContext  ctx) {
			return entry -> entry
				.getOutboundTrack()
				.getCode();
		}

		/*
		| INBOUND SERVICE							# InboundServiceCodeEntryAttribute;
		*/
		@Override
		public Function<E, String> visitInboundServiceCodeEntryAttribute(TrilogyParser.InboundServiceCodeEntryAttributeContext  ctx) {
			return entry -> entry
				.getInboundServiceCode();
		}

		/*
		| OUTBOUND SERVICE							# OutboundServiceCodeEntryAttribute;
		*/
		@Override
		public Function<E, String> visitOutboundServiceCodeEntryAttribute(TrilogyParser.OutboundServiceCodeEntryAttributeContext  ctx) {
			return entry -> entry
				.getOutboundServiceCode();
		}

		/*
		| SERVICE									# ServiceCodeEntryAttribute;
		*/
		@Override
		public Function<E, String> visitServiceCodeEntryAttribute(TrilogyParser.ServiceCodeEntryAttributeContext  ctx) {
			// A single service code for the entry, taken from the outbound side or else the
			// inbound side, as getOutboundOrInboundServiceCode decides.
			return entry -> entry
				.getOutboundOrInboundServiceCode();
		}
	}

	public static class ListEntryAttributeVisitor<T extends MacroTrain, E extends MacroTrainPathEntry> extends TrilogyBaseVisitor<BiFunction<E, String, Boolean>> {
	}

	/**
	 * Boolean flags of an entry, each read directly from the entry with no extra logic.
	 */
	public static class BooleanEntryAttributeVisitor<T extends MacroTrain, E extends MacroTrainPathEntry> extends TrilogyBaseVisitor<Function<E, Boolean>> {

		/*
		| CALLING							# CallingEntryAttribute;
		*/
		@Override
		public Function<E, Boolean> visitCallingEntryAttribute(TrilogyParser.CallingEntryAttributeContext  ctx) {
			return entry -> entry
				.isCall();
		}

		/*
		| STOPPING							# StoppingEntryAttribute;
		*/
		@Override
		public Function<E, Boolean> visitStoppingEntryAttribute(TrilogyParser.StoppingEntryAttributeContext  ctx) {
			return entry -> entry
				.isStop();
		}

		/*
		| ARRIVING							# ArrivingEntryAttribute;
		*/
		@Override
		public Function<E, Boolean> visitArrivingEntryAttribute(TrilogyParser.ArrivingEntryAttributeContext  ctx) {
			return entry -> entry
				.isArrival();
		}

		/*
		| DEPARTING						# DepartingEntryAttribute;
		*/
		@Override
		public Function<E, Boolean> visitDepartingEntryAttribute(TrilogyParser.DepartingEntryAttributeContext  ctx) {
			return entry -> entry
				.isDeparture();
		}

		/*
		| PASSING							# PassingEntryAttribute;
		*/
		@Override
		public Function<E, Boolean> visitPassingEntryAttribute(TrilogyParser.PassingEntryAttributeContext  ctx) {
			return entry -> entry
				.isPass();
		}

		/*
		| FIRST								# OriginEntryAttribute;
		*/
		@Override
		public Function<E, Boolean> visitOriginEntryAttribute(TrilogyParser.OriginEntryAttributeContext  ctx) {
			return entry -> entry
				.isOrigin();
		}

		/*
		| LAST								# DestinationEntryAttribute;
		*/
		@Override
		public Function<E, Boolean> visitDestinationEntryAttribute(TrilogyParser.DestinationEntryAttributeContext  ctx) {
			return entry -> entry
				.isDestination();
		}

		/*
		| INTERPOLATED					# InterpolatedEntryAttribute;
		*/
		@Override
		public Function<E, Boolean> visitInterpolatedEntryAttribute(TrilogyParser.InterpolatedEntryAttributeContext  ctx) {
			return entry -> entry
				.isInterpolation();
		}

		/*
		| PEAK								# PeakHourEntryAttribute;
		*/
		@Override
		public Function<E, Boolean> visitPeakHourEntryAttribute(TrilogyParser.PeakHourEntryAttributeContext  ctx) {
			return entry -> entry
				.isPeakHour();
		}

		/*
		| TURNBACK							# TurnbackEntryAttribute;
		*/
		@Override
		public Function<E, Boolean> visitTurnbackEntryAttribute(TrilogyParser.TurnbackEntryAttributeContext  ctx) {
			return entry -> entry
				.isTurnback();
		}

		/*
		| ROLLINGSTOCK CHANGE				# TrainsetChangeEntryAttribute;
		*/
		@Override
		public Function<E, Boolean> visitTrainsetChangeEntryAttribute(TrilogyParser.TrainsetChangeEntryAttributeContext  ctx) {
			return entry -> entry
				.isTrainsetChange();
		}

		/*
		| CONNECTION						# ConnectionEntryAttribute;
		*/
		@Override
		public Function<E, Boolean> visitConnectionEntryAttribute(TrilogyParser.ConnectionEntryAttributeContext  ctx) {
			return entry -> entry
				.isConnection();
		}
	}

	/**
	 * Builds Function<MacroTrainPathSection<E>, Boolean> matchers for a stretch of path between
	 * two entries. Time attributes refer to the section's departure at its start and arrival at
	 * its end. Logical operators use the same null rules as the entry level.
	 */
	public static class SectionExpressionVisitor<E extends MacroTrainPathEntry> extends TrilogyBaseVisitor<Function<MacroTrainPathSection<E>, Boolean>> {

		/*
		'(' sectionExpression ')'								# ParenSectionExpression;
		*/
		@Override
		public Function<MacroTrainPathSection<E>, Boolean> visitParenSectionExpression(TrilogyParser.ParenSectionExpressionContext  ctx) {
			return ctx.sectionExpression().accept(this);
		}

		/*
		'!'? sectionExpression									# NotSectionExpression;
		*/
		@Override
		public Function<MacroTrainPathSection<E>, Boolean> visitNotSectionExpression(TrilogyParser.NotSectionExpressionContext  ctx) {

			Function<MacroTrainPathSection<E>, Boolean> matcher = ctx
				.sectionExpression()
				.accept(this);

			// Negation keeps null for sections too.
			return section -> {
				Boolean value = matcher == null ? null : matcher.apply(section);
				return value == null ? null : !value;
			};
		}

		/*
		left=sectionExpression (AND | '&&') right=sectionExpression		# AndSectionExpression;
		*/
		@Override
		public Function<MacroTrainPathSection<E>, Boolean> visitAndSectionExpression(TrilogyParser.AndSectionExpressionContext  ctx) {

			Function<MacroTrainPathSection<E>, Boolean> left = ctx
				.left
				.accept(this);

			Function<MacroTrainPathSection<E>, Boolean> right = ctx
				.right
				.accept(this);

			// Section AND gives null only when both sides are null, as with entries. A single null
			// side does not block a TRUE from the other side.
			return section -> {
				Boolean lValue = left == null ? null : left.apply(section);
				if (Boolean.FALSE.equals(lValue)) return false;

				Boolean rValue = right == null ? null : right.apply(section);
				if (Boolean.FALSE.equals(rValue)) return false;

				if (lValue == null && rValue == null) return null;
				return true;
			};
		}

		/*
		| left=sectionExpression (OR | '||') right=sectionExpression		# OrSectionExpression;
		*/
		@Override
		public Function<MacroTrainPathSection<E>, Boolean> visitOrSectionExpression(TrilogyParser.OrSectionExpressionContext  ctx) {

			Function<MacroTrainPathSection<E>, Boolean> left = ctx
				.left
				.accept(this);

			Function<MacroTrainPathSection<E>, Boolean> right = ctx
				.right
				.accept(this);

			// Section OR: null only when both sides are null. One FALSE with one null gives false.
			return section -> {
				Boolean lValue = left == null ? null : left.apply(section);
				if (Boolean.TRUE.equals(lValue)) return true;

				Boolean rValue = right == null ? null : right.apply(section);
				if (Boolean.TRUE.equals(rValue)) return true;

				if (lValue == null && rValue == null) return null;
				return false;
			};
		}

		/*
		left=... integerSectionAttribute integerComparator integerValue		# IntegerSectionExpression;
		*/
		@Override
		public Function<MacroTrainPathSection<E>, Boolean> visitIntegerSectionExpression(TrilogyParser.IntegerSectionExpressionContext  ctx) {

			// Integer section attributes, such as running time, are shared by the integer,
			// duration and time comparisons below.
			Function<MacroTrainPathSection<E>, Integer> attribute = ctx
				.left
				.accept(createIntegerSectionAttributeVisitor());

			if (attribute == null) return section -> null;

			BiFunction<Integer, Integer, Boolean> comparisonFunction = ctx
				.op
				.accept(new IntegerComparatorVisitor());

			int value = ctx.integerValue().accept(new IntegerVisitor());

			return section -> comparisonFunction.apply(
				attribute.apply(section), value);
		}

		/*
		| left=... durationSectionAttribute durationComparator timeValue		# DurationSectionExpression;
		*/
		@Override
		public Function<MacroTrainPathSection<E>, Boolean> visitDurationSectionExpression(TrilogyParser.DurationSectionExpressionContext  ctx) {

			Function<MacroTrainPathSection<E>, Integer> attribute = ctx
				.left
				.accept(createIntegerSectionAttributeVisitor());

			if (attribute == null) return section -> null;

			BiFunction<Integer, Integer, Boolean> comparisonFunction = ctx
				.op
				.accept(new IntegerComparatorVisitor());

			// Duration literal compared against the raw attribute, for example a running time in
			// the same unit.
			int value = ctx.right.accept(new DurationVisitor());

			return section -> comparisonFunction.apply(
				attribute.apply(section), value);
		}

		/*
		| left=sectionExpression timeAttribute timeComparator timeValue		# TimeSectionExpression;
		*/
		@Override
		public Function<MacroTrainPathSection<E>, Boolean> visitTimeSectionExpression(TrilogyParser.TimeSectionExpressionContext  ctx) {

			Function<MacroTrainPathSection<E>, Integer> attribute = ctx
				.left
				.accept(createIntegerSectionAttributeVisitor());

			if (attribute == null) return section -> null;

			BiFunction<Integer, Integer, Boolean> comparisonFunction = ctx
				.op
				.accept(new IntegerComparatorVisitor());

			// This form compares the raw section time against the literal without folding it into
			// one day, unlike the between form below.
			int value = ctx.right.accept(new TimeVisitor());

			return section -> comparisonFunction.apply(
				attribute.apply(section), value);
		}

		/*
		| timeSectionAttribute BETWEEN timeValue AND timeValue				# TimeBetweenSectionExpression;
		*/
		@Override
		public Function<MacroTrainPathSection<E>, Boolean> visitTimeBetweenSectionExpression(TrilogyParser.TimeBetweenSectionExpressionContext  ctx) {

			Function<MacroTrainPathSection<E>, Integer> attribute = ctx
				.left
				.accept(createIntegerSectionAttributeVisitor());

			if (attribute == null) return section -> null;

			int value1 = ctx.right1.accept(new TimeVisitor());
			int value2 = ctx.right2.accept(new TimeVisitor());

			return section -> {
				// Wrapping applies here, so a section entering at 90000 is treated as 3600 before
				// the window test.
				Integer attrValue = toSecondsOfDay(attribute.apply(section));
				if (attrValue == null) return null;
				else if (value1 <= value2)
					return attrValue >= value1 && attrValue <= value2;
				else {
					return attrValue >= value1 || attrValue <= value2;
				}
			};
		}

		/*
		| sectionExpression INSIDE AT timeValue							# RunningAtSectionExpression;
		*/
		@Override
		public Function<MacroTrainPathSection<E>, Boolean> visitRunningAtSectionExpression(TrilogyParser.RunningAtSectionExpressionContext  ctx) {

			// A single instant: the train is inside the section when it departed the start at or
			// before the time and arrives at the end at or after it. Both bounds are inclusive.
			int value = ctx.right.accept(new TimeVisitor());

			return section -> {

				Integer entryTime = section.getDepartureTime();
				Integer exitTime = section.getArrivalTime();

				// Missing times make the test not applicable rather than false.
				if (entryTime != null && exitTime != null)
					return entryTime <= value && exitTime >= value;
				else return null;
			};
		}

		/*
		| sectionExpression INSIDE BETWEEN timeValue timeValue				# RunningBetweenSectionExpression;
		*/
		@Override
		public Function<MacroTrainPathSection<E>, Boolean> visitRunningBetweenSectionExpression(TrilogyParser.RunningBetweenSectionExpressionContext ctx) {

			// Overlap test between the section's run and the window, both ends inclusive. A
			// section running 3600 to 5400 with a window of 5000 to 7000 gives 3600 ≤ 7000 and
			// 5400 ≥ 5000, so true.
			int value1 = ctx.right1.accept(new TimeVisitor());
			int value2 = ctx.right2.accept(new TimeVisitor());

			return section -> {

				Integer entryTime = section.getDepartureTime();
				Integer exitTime = section.getArrivalTime();

				// No midnight wrapping is applied to either times or bounds in this form.
				if (entryTime != null && exitTime != null)
					return entryTime <= value2 && exitTime >= value1;
				else return null;
			};
		}

		/**
		 * Overridable factories for section attribute getters follow, so a subclass can add
		 * section attributes.
		 */
		protected IntegerSectionAttributeVisitor<E> createIntegerSectionAttributeVisitor() {
			return new IntegerSectionAttributeVisitor<>();
		}

		/*
		| left=... stringSectionAttribute stringComparator stringValue		# StringSectionExpression;
		*/
		@Override
		public Function<MacroTrainPathSection<E>, Boolean> visitStringSectionExpression(TrilogyParser.StringSectionExpressionContext  ctx) {

			Function<MacroTrainPathSection<E>, String> attribute = ctx
				.left
				.accept(createStringSectionAttributeVisitor());

			if (attribute == null) return section -> null;

			BiFunction<String, String, Boolean> comparisonFunction = ctx
				.op
				.accept(new StringComparatorVisitor());

			String value = ctx.right.accept(new StringVisitor());

			// Compares the joined attribute string. For multi-valued attributes this is the
			// comma-joined text, not a single value.
			return section -> comparisonFunction.apply(
				attribute.apply(section), value);
		}

		/*
		| left=stringSectionAttribute stringInOperator listValue			# StringInSectionExpression;
		*/
		@Override
		public Function<MacroTrainPathSection<E>, Boolean> visitStringInSectionExpression(TrilogyParser.StringInSectionExpressionContext  ctx) {

			Function<MacroTrainPathSection<E>, String> attribute = ctx
				.left
				.accept(createStringSectionAttributeVisitor());

			if (attribute == null) return section -> null;

			Collection<String> collectionValue = ctx
				.right
				.accept(new ListVisitor());

			BiFunction<String, Collection<String>, Boolean> operator = ctx
				.collectionOperator()
				.accept(new CollectionOperatorVisitor<>());

			// Membership of the section's string attribute in the literal list.
			return section -> operator.apply(attribute.apply(section), collectionValue);
		}

		protected StringSectionAttributeVisitor<E> createStringSectionAttributeVisitor() {
			return new StringSectionAttributeVisitor<>();
		}

		/*
		| stringValue stringInOperator listSectionAttribute					# ListContainsSectionExpression;
		*/
		@Override
		public Function<MacroTrainPathSection<E>, Boolean> visitListContainsSectionExpression(TrilogyParser.ListContainsSectionExpressionContext  ctx) {

			BiFunction<MacroTrainPathSection<E>, String, Boolean> attribute = ctx
				.right
				.accept(createListSectionAttributeVisitor());

			if (attribute == null) return section -> null;

			String value = ctx
				.left
				.accept(new StringVisitor());

			// Literal membership in a list held by the section, such as its lines or service
			// codes.
			return section -> attribute.apply(section, value);
		}

		protected ListSectionAttributeVisitor<E> createListSectionAttributeVisitor() {
			return new ListSectionAttributeVisitor<>();
		}

		/*
		| left=booleanSectionAttribute										# BooleanSectionExpression;
		*/
		@Override
		public Function<MacroTrainPathSection<E>, Boolean> visitBooleanSectionExpression(TrilogyParser.BooleanSectionExpressionContext  ctx) {

			Function<MacroTrainPathSection<E>, Boolean> attribute = ctx
				.booleanSectionAttribute()
				.accept(createBooleanSectionAttributeVisitor());

			if (attribute == null) return section -> null;

			// Boolean section attributes are used directly as the result.
			return section -> attribute.apply(section);
		}

		protected BooleanSectionAttributeVisitor<E> createBooleanSectionAttributeVisitor() {
			return new BooleanSectionAttributeVisitor<>();
		}

		/*
		left=... 'rollingstock' trainsetExpression                   # TrainsetSectionExpression;
		*/
		@Override
		public Function<MacroTrainPathSection<E>, Boolean> visitTrainsetSectionExpression(TrilogyParser.TrainsetSectionExpressionContext  ctx) {

			// Rolling stock expression applied only when the section runs with a single trainset.
			Function<Trainset, Boolean> expression = ctx
				.trainsetExpression()
				.accept(new TrainsetPredicateVisitor.TrainsetExpressionVisitor());

			if (expression == null) return entry -> null;

			return section -> {

				// getUniqueTrainset returns null when no single trainset covers the section, and
				// the result is then null.
				Trainset trainset = section.getUniqueTrainset();
				return trainset == null ? null : expression.apply(trainset);
			};
		}
	}

	/**
	 * Time getters for a section: entry time is the departure at its first entry, exit time the
	 * arrival at its last.
	 */
	public static class IntegerSectionAttributeVisitor<E extends MacroTrainPathEntry> extends TrilogyBaseVisitor<Function<MacroTrainPathSection<E>, Integer>> {

		/*
		RUNTIME							# RunningTimeSectionAttribute;
		*/
		@Override
		public Function<MacroTrainPathSection<E>, Integer> visitRunningTimeSectionAttribute(TrilogyParser.RunningTimeSectionAttributeContext  ctx) {
			return section -> section.getRunningTime();
		}

		/*
		ENTRY							# EntryTimeSectionAttribute;
		*/
		@Override
		public Function<MacroTrainPathSection<E>, Integer> visitEntryTimeSectionAttribute(TrilogyParser.EntryTimeSectionAttributeContext  ctx) {
			return section -> section.getDepartureTime();
		}

		/*
		EXIT							# ExitTimeSectionAttribute;
		*/
		@Override
		public Function<MacroTrainPathSection<E>, Integer> visitExitTimeSectionAttribute(TrilogyParser.ExitTimeSectionAttributeContext  ctx) {
			return section -> section.getArrivalTime();
		}
	}

	/**
	 * Multi-valued section attributes become one string: distinct values in edge order, joined by
	 * commas.
	 */
	public static class StringSectionAttributeVisitor<E extends MacroTrainPathEntry> extends TrilogyBaseVisitor<Function<MacroTrainPathSection<E>, String>> {

		/*
		LINE							# LineSectionAttribute;
		*/
		@Override
		public Function<MacroTrainPathSection<E>, String> visitLineSectionAttribute(TrilogyParser.LineSectionAttributeContext  ctx) {
			// Edges on lines L1, L1, L2 give "L1,L2", so an equality test against "L1" fails on a
			// mixed section. The LINES list attribute tests single membership instead.
			return s -> s
				.getEdges()
				.stream()
				.map(PathElement::getMacroLine)
				.map(MacroLine::getCode)
				.distinct()
				.collect(Collectors.joining(","));
		}

		/*
		ROLLINGSTOCK							# TrainsetSectionAttribute;
		*/
		@Override
		public Function<MacroTrainPathSection<E>, String> visitTrainsetSectionAttribute(TrilogyParser.TrainsetSectionAttributeContext  ctx) {
			// Same joining for trainset names. Each edge must carry a trainset for the name lookup
			// to succeed.
			return s -> s
				.getEdges()
				.stream()
				.map(MacroTrainPathEdge::getTrainset)
				.map(Trainset::getName)
				.distinct()
				.collect(Collectors.joining(","));
		}

		/*
		SERVICE CODE						# ServiceCodeSectionAttribute;
		*/
		@Override
		public Function<MacroTrainPathSection<E>, String> visitServiceCodeSectionAttribute(TrilogyParser.ServiceCodeSectionAttributeContext  ctx) {
			return s -> s
				.getEdges()
				.stream()
				.map(MacroTrainPathEdge::getServiceCode)
				.distinct()
				.collect(Collectors.joining(","));
		}
	}

	/**
	 * Per-edge membership tests, ignoring case, which avoids the comma-joined strings above.
	 */
	public static class ListSectionAttributeVisitor<E extends MacroTrainPathEntry> extends TrilogyBaseVisitor<BiFunction<MacroTrainPathSection<E>, String, Boolean>> {

		/*
		LINES							# LinesSectionAttribute;
		*/
		@Override
		public BiFunction<MacroTrainPathSection<E>, String, Boolean> visitLinesSectionAttribute(TrilogyParser.LinesSectionAttributeContext ctx) {
			// True if any edge lies on the given line code. A section with no edges gives false.
			return (section, lineCode) -> section
				.getEdges()
				.stream()
				.anyMatch(e -> e.getMacroLine()
					.getCode()
					.equalsIgnoreCase(lineCode));
		}

		/*
		| SERVICE CODES						# ServiceCodesSectionAttribute;
		*/
		@Override
		public BiFunction<MacroTrainPathSection<E>, String, Boolean> visitServiceCodesSectionAttribute(TrilogyParser.ServiceCodesSectionAttributeContext ctx) {
			return (section, serviceCode) -> section
				.getEdges()
				.stream()
				.anyMatch(e -> e.getServiceCode()
					.equalsIgnoreCase(serviceCode));
		}
	}

	public static class BooleanSectionAttributeVisitor<E extends MacroTrainPathEntry> extends TrilogyBaseVisitor<Function<MacroTrainPathSection<E>, Boolean>> {

		/*
		NO STOP							# NoStopSectionAttribute;
		*/
		@Override
		public Function<MacroTrainPathSection<E>, Boolean> visitNoStopSectionAttribute(TrilogyParser.NoStopSectionAttributeContext  ctx) {
			// The section must start and end with a stop, and every entry between them must be a
			// pass. A section with no intermediate entries only needs the two end stops, because
			// allMatch on an empty stream is true.
			return s -> s
				.getFirstEntry()
				.isStop()
				&& s.getLastEntry()
				.isStop()
				&& s.getIntermediateEntries()
				.stream()
				.allMatch(MacroTrainPathEntry::isPass);
		}

		/*
		| CALLING							# CallingSectionAttribute;
		*/
		@Override
		public Function<MacroTrainPathSection<E>, Boolean> visitCallingSectionAttribute(TrilogyParser.CallingSectionAttributeContext  ctx) {
			// True if any entry of the section, ends included, is a call.
			return s -> s
				.getEntries()
				.stream()
				.anyMatch(MacroTrainPathEntry::isCall);
		}

		/*
		| STOPPING						# StoppingSectionAttribute;
		*/
		@Override
		public Function<MacroTrainPathSection<E>, Boolean> visitStoppingSectionAttribute(TrilogyParser.StoppingSectionAttributeContext  ctx) {
			return s -> s
				.getEntries()
				.stream()
				.anyMatch(MacroTrainPathEntry::isStop);
		}
	}
	/**
	 * Scope matching for station strings: the value may be the station's code or its name, in any
	 * case. The value is the receiver, so a null station code or name simply fails to match.
	 */
	protected static boolean hasCodeOrName(MacroStation station, String value) {
		return value.equalsIgnoreCase(station.getCode()) || value.equalsIgnoreCase(station.getName());
	}

	/**
	 * Folds a time into one day by remainder, so 90000 becomes 3600 and 172800 becomes 0. Null
	 * passes through as null. Negative values keep their sign under Java's remainder, so -3600
	 * stays -3600.
	 */
	protected static Integer toSecondsOfDay(Integer value) {
		return value == null ? null : value % 86400;
	}
}
