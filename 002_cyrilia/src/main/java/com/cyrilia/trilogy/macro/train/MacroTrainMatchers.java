/*
 * Builds MacroTrain predicates that accept a train by operator, category, train-number prefix or
 * exact number, bundle, stops and passes on its path, origin, destination or a path section
 * between two stations. Leaf matchers each read one property of the train, and AndMatcher,
 * OrMatcher, NorMatcher and NotMatcher nest them into trees that are evaluated left to right with
 * short-circuiting. Every named matcher class holding a field bases equals, hashCode and toString
 * on that field, so equal trees compare equal and print as text like "(Operator = X AND Calling at
 * Y)". The static factory methods are the entry points and just wrap their arguments in the
 * matching class.
 */
package com.cyrilia.trilogy.macro.train;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * A collection of factory methods and related implementations
 * for building {@link MacroTrainMatcher} instances.
 */
@Deprecated
public class MacroTrainMatchers
{
	// ================================================================================
	// Basic matchers
	// ================================================================================

	public static final class AnyMatcher implements MacroTrainMatcher
	{
		@Override
		public boolean test(MacroTrain t)
		{
			// Accepts every train without reading it.
			return true;
		}
	}

	public static MacroTrainMatcher any()
	{
		// Returns a new lambda on each call; a lambda gets identity-based equals, so two results
		// of any() are not equal to each other.
		return t -> true;
	}

	public static MacroTrainMatcher expression(String expression)
	{
		// A null or empty expression means no restriction, so callers can pass an unset filter
		// text and still get a matcher that accepts all trains.
		if (Strings.isNullOrEmpty(expression))
		{
			return any();
		}

		return new MacroTrainExpressionMatcher(expression);
	}

	public static final class OperatorMatcher implements MacroTrainMatcher
	{
		private final String operatorName;

		public OperatorMatcher(String operatorName)
		{
			this.operatorName = operatorName;
		}

		@Override
		public boolean test(MacroTrain t)
		{
			// Calls equals on the stored name, so a matcher built with a null name throws
			// NullPointerException here rather than returning false.
			return operatorName.equals(t.getOperator().getName());
		}

		@Override
		public int hashCode()
		{
			return Objects.hash(operatorName);
		}

		@Override
		public boolean equals(Object obj)
		{
			if (obj instanceof OperatorMatcher)
			{
				final OperatorMatcher other = (OperatorMatcher) obj;

				return Objects.equals(operatorName, other.operatorName);
			}

			return false;
		}

		@Override
		public String toString()
		{
			// Prints as "Operator = X", the leaf format that And and Or join inside parentheses.
			return String.format("Operator = %s", operatorName);
		}
	}

	public static MacroTrainMatcher operator(String operator)
	{
		return new OperatorMatcher(operator);
	}

	public static class CategoryMatcher implements MacroTrainMatcher
	{
		private final String categoryName;

		public CategoryMatcher(String categoryName)
		{
			this.categoryName = categoryName;
		}

		@Override
		public boolean test(MacroTrain t)
		{
			// Matches on the category's name only, so two category objects with the same name are
			// treated as the same.
			return categoryName.equals(t.getCategory().getName());
		}

		@Override
		public int hashCode()
		{
			return Objects.hash(categoryName);
		}

		@Override
		public boolean equals(Object obj)
		{
			if (obj instanceof CategoryMatcher)
			{
				final CategoryMatcher other = (CategoryMatcher) obj;

				return Objects.equals(categoryName, other.categoryName);
			}

			return false;
		}

		@Override
		public String toString()
		{
			return String.format("Category = %s", categoryName);
		}
	}

	public static MacroTrainMatcher category(String category)
	{
		return new CategoryMatcher(category);
	}

	public static class PassengerMatcher implements MacroTrainMatcher
	{
		/**
		 * INSTANCE is the shared object returned by readResolve below; the passenger() factory
		 * still creates a new instance on each call.
		 */
		private static final PassengerMatcher INSTANCE = new PassengerMatcher();

		private PassengerMatcher() {}

		@Override
		public boolean test(MacroTrain t)
		{
			// The rule for what counts as passenger is left to the category itself, as for the
			// freight, empty, revenue and passenger-revenue matchers below.
			return t.getCategory().isPassenger();
		}

		/**
		 * When an instance is restored through Java serialization, this hands back INSTANCE in
		 * place of the newly read copy.
		 */
		public Object readResolve()
		{
			return INSTANCE;
		}
	}

	public static MacroTrainMatcher passenger()
	{
		return new PassengerMatcher();
	}

	public static class FreightMatcher implements MacroTrainMatcher
	{
		private static final FreightMatcher INSTANCE = new FreightMatcher();

		private FreightMatcher() {}

		@Override
		public boolean test(MacroTrain t)
		{
			return t.getCategory().isFreight();
		}

		public Object readResolve()
		{
			return INSTANCE;
		}
	}

	public static MacroTrainMatcher freight()
	{
		return new FreightMatcher();
	}

	public static class EmptyMatcher implements MacroTrainMatcher
	{
		private static final EmptyMatcher INSTANCE = new EmptyMatcher();

		private EmptyMatcher() {}

		@Override
		public boolean test(MacroTrain t)
		{
			return t.getCategory().isEmpty();
		}

		public Object readResolve()
		{
			return INSTANCE;
		}
	}

	public static MacroTrainMatcher empty()
	{
		return new EmptyMatcher();
	}

	public static class RevenueMatcher implements MacroTrainMatcher
	{
		private static final RevenueMatcher INSTANCE = new RevenueMatcher();

		private RevenueMatcher() {}

		@Override
		public boolean test(MacroTrain t)
		{
			return t.getCategory().isRevenue();
		}

		public Object readResolve()
		{
			return INSTANCE;
		}
	}

	public static MacroTrainMatcher revenue()
	{
		return new RevenueMatcher();
	}

	public static class PassengerRevenueMatcher implements MacroTrainMatcher
	{
		private static final PassengerRevenueMatcher INSTANCE = new PassengerRevenueMatcher();

		private PassengerRevenueMatcher() {}

		@Override
		public boolean test(MacroTrain t)
		{
			// Asks the category's own combined check; the result is not computed from the separate
			// passenger and revenue checks here.
			return t.getCategory().isPassengerRevenue();
		}

		public Object readResolve()
		{
			return INSTANCE;
		}
	}

	public static MacroTrainMatcher passengerRevenue()
	{
		return new PassengerRevenueMatcher();
	}

	public static class ServiceClassMatcher implements MacroTrainMatcher
	{
		private final String serviceClass;

		public ServiceClassMatcher(String serviceClass)
		{
			this.serviceClass = serviceClass;
		}

		@Override
		public boolean test(MacroTrain t)
		{
			// Prefix test on the train number: with serviceClass "1", numbers "1A23" and "1" match
			// while "21A3" does not.
			return t.getTrainNumber().startsWith(serviceClass);
		}

		@Override
		public int hashCode()
		{
			return Objects.hash(serviceClass);
		}

		@Override
		public boolean equals(Object obj)
		{
			if (obj instanceof ServiceClassMatcher)
			{
				final ServiceClassMatcher other = (ServiceClassMatcher) obj;

				return Objects.equals(serviceClass, other.serviceClass);
			}

			return false;
		}

		@Override
		public String toString()
		{
			return String.format("Service class = %s", serviceClass);
		}
	}

	public static MacroTrainMatcher serviceClass(String serviceClass)
	{
		return new ServiceClassMatcher(serviceClass);
	}

	public static class TrainNumberMatcher implements MacroTrainMatcher
	{
		private final String trainNumber;

		public TrainNumberMatcher(String trainNumber)
		{
			this.trainNumber = trainNumber;
		}

		@Override
		public boolean test(MacroTrain t)
		{
			// Reversed compared with the operator check: a null expected number yields false here,
			// provided the train's number is not null.
			return t.getTrainNumber().equals(trainNumber);
		}

		@Override
		public int hashCode()
		{
			return Objects.hash(trainNumber);
		}

		@Override
		public boolean equals(Object obj)
		{
			if (obj instanceof TrainNumberMatcher)
			{
				final TrainNumberMatcher other = (TrainNumberMatcher) obj;

				return Objects.equals(trainNumber, other.trainNumber);
			}

			return false;
		}

		@Override
		public String toString()
		{
			return String.format("Train number = %s", trainNumber);
		}
	}

	public static MacroTrainMatcher trainNumber(String trainNumber)
	{
		return new TrainNumberMatcher(trainNumber);
	}

	public static class TrainBundleMatcher implements MacroTrainMatcher
	{
		private final String folder;
		private final String name;

		public TrainBundleMatcher(String folder, String name)
		{
			this.folder = folder;
			this.name = name;
		}

		@Override
		public boolean test(MacroTrain t)
		{
			// Both folder and name must equal the stored values; the name is compared only when
			// the folder already matches.
			final TrainBundle bundle = t.getBundle();

			return bundle.getFolder().equals(folder) && bundle.getName().equals(name);
		}

		@Override
		public int hashCode()
		{
			return Objects.hash(folder, name);
		}

		@Override
		public boolean equals(Object obj)
		{
			if (obj instanceof TrainBundleMatcher)
			{
				final TrainBundleMatcher other = (TrainBundleMatcher) obj;

				return Objects.equals(folder, other.folder)
						&& Objects.equals(name, other.name);
			}

			return false;
		}

		@Override
		public String toString()
		{
			// Prints both parts separated by a slash, for example "Train Bundle = folder/name".
			return String.format("Train Bundle = %s/%s", folder, name);
		}
	}

	public static MacroTrainMatcher trainBundle(String folder, String name)
	{
		return new TrainBundleMatcher(folder, name);
	}

	public static MacroTrainMatcher nor(MacroTrainMatcher... matchers)
	{
		// The result is true only when none of the given matchers accepts the train; with no
		// matchers at all it accepts everything.
		return new NorMatcher(matchers);
	}

	public static MacroTrainMatcher not(MacroTrainMatcher matcher)
	{
		// Wraps a single matcher in a NotMatcher, which is a NorMatcher over a one-element list.
		return new NotMatcher(matcher);
	}

	public static class NorMatcher extends OrMatcher
	{
		public NorMatcher(MacroTrainMatcher... matchers)
		{
			super(matchers);
		}

		public NorMatcher(List<MacroTrainMatcher> matchers)
		{
			super(matchers);
		}

		@Override
		public boolean test(MacroTrain t)
		{
			// Negates the OR of the same list, so evaluation still stops at the first matcher that
			// accepts and the result is then false.
			return !super.test(t);
		}

		@Override
		public int hashCode()
		{
			// Mixes NorMatcher.class into the parent hash, which already mixes in OrMatcher.class,
			// so a Nor and an Or over the same list usually hash apart.
			return Objects.hash(NorMatcher.class, super.hashCode());
		}

		@Override
		public boolean equals(Object obj)
		{
			if (obj instanceof NorMatcher)
			{
				final NorMatcher other = (NorMatcher) obj;

				// The parent's equals also checks that both sides are Nor-kind, and then compares
				// the lists, so a NotMatcher over m equals a NorMatcher over the list [m].
				return super.equals(other);
			}

			return false;
		}

		@Override
		public String toString()
		{
			// Prefixes the parent's text, so not(operator("X")) prints as "Not (Operator = X)".
			return String.format("Not %s", super.toString());
		}
	}

	public static class NotMatcher extends NorMatcher
	{
		public NotMatcher(MacroTrainMatcher matcher)
		{
			// Passes the single matcher to the varargs constructor, which wraps it as a
			// one-element list.
			super(matcher);
		}
	}

	public static class AndMatcher implements MacroTrainMatcher
	{
		protected final List<MacroTrainMatcher> matchers;

		public AndMatcher(MacroTrainMatcher... matchers)
		{
			// Arrays.asList keeps a fixed-size list backed by the varargs array rather than
			// copying it.
			this.matchers = Arrays.asList(matchers);
		}

		public AndMatcher(List<MacroTrainMatcher> matchers)
		{
			// Stores the caller's list reference as given, so later changes the caller makes to
			// that list are seen by test, equals and hashCode.
			this.matchers = matchers;
		}

		@Override
		public boolean test(MacroTrain t)
		{
			// Stops at the first matcher that rejects the train, so later matchers are not
			// evaluated; an empty list reaches the end and accepts.
			for (final MacroTrainMatcher matcher : matchers)
			{
				if (!matcher.test(t))
				{
					return false;
				}
			}

			return true;
		}

		@Override
		public int hashCode()
		{
			// Mixes in the class so an And and an Or over the same list usually hash differently.
			return Objects.hash(AndMatcher.class, matchers);
		}

		@Override
		public boolean equals(Object obj)
		{
			if (obj instanceof AndMatcher)
			{
				final AndMatcher other = (AndMatcher) obj;

				// List equality is order-sensitive, so and(a, b) is not equal to and(b, a) even
				// though both accept the same trains.
				return Objects.equals(matchers, other.matchers);
			}

			return false;
		}

		@Override
		public String toString()
		{
			// An empty list prints as "()".
			return matchers.stream()
					.map(Object::toString)
					.collect(Collectors.joining(" AND ", "(", ")"));
		}
	}

	public static MacroTrainMatcher and(MacroTrainMatcher... matchers)
	{
		return new AndMatcher(matchers);
	}

	public static class OrMatcher implements MacroTrainMatcher
	{
		protected final List<MacroTrainMatcher> matchers;

		public OrMatcher(MacroTrainMatcher... matchers)
		{
			this.matchers = Arrays.asList(matchers);
		}

		public OrMatcher(List<MacroTrainMatcher> matchers)
		{
			this.matchers = matchers;
		}

		@Override
		public boolean test(MacroTrain t)
		{
			// Returns at the first matcher that accepts; an empty list accepts nothing.
			for (final MacroTrainMatcher matcher : matchers)
			{
				if (matcher.test(t))
				{
					return true;
				}
			}

			return false;
		}

		@Override
		public int hashCode()
		{
			return Objects.hash(OrMatcher.class, matchers);
		}

		@Override
		public boolean equals(Object obj)
		{
			// Both sides must agree on being a NorMatcher, so a plain Or never equals a Nor over
			// the same list, and x.equals(y) gives the same answer as y.equals(x).
			if (obj instanceof OrMatcher && (obj instanceof NorMatcher) == (this instanceof NorMatcher))
			{
				final OrMatcher other = (OrMatcher) obj;

				return Objects.equals(matchers, other.matchers);
			}

			return false;
		}

		@Override
		public String toString()
		{
			return matchers.stream()
					.map(Object::toString)
					.collect(Collectors.joining(" OR ", "(", ")"));
		}
	}

	public static MacroTrainMatcher or(MacroTrainMatcher... matchers)
	{
		return new OrMatcher(matchers);
	}

	// ================================================================================
	// Path matchers
	// ================================================================================

	public static class StationStopMatcher implements MacroTrainMatcher
	{
		private final String stationCode;

		public StationStopMatcher(String stationCode)
		{
			this.stationCode = stationCode;
		}

		@Override
		public boolean test(MacroTrain t)
		{
			// Scans the whole path in order and returns at the first stop entry whose station code
			// matches; pass entries at that station do not count.
			for (final MacroTrainPathEntry entry : t.getTrainPath().getEntries())
			{
				if (entry.isStop() && entry.getStation().getCode().equals(stationCode))
				{
					return true;
				}
			}

			return false;
		}

		@Override
		public int hashCode()
		{
			return Objects.hash(stationCode);
		}

		@Override
		public boolean equals(Object obj)
		{
			if (obj instanceof StationStopMatcher)
			{
				final StationStopMatcher other = (StationStopMatcher) obj;

				return Objects.equals(stationCode, other.stationCode);
			}

			return false;
		}

		@Override
		public String toString()
		{
			return String.format("Calling at %s", stationCode);
		}
	}

	public static MacroTrainMatcher callingAt(String station)
	{
		return new StationStopMatcher(station);
	}

	public static class StationPassMatcher implements MacroTrainMatcher
	{
		private final String stationCode;

		public StationPassMatcher(String stationCode)
		{
			this.stationCode = stationCode;
		}

		@Override
		public boolean test(MacroTrain t)
		{
			for (final MacroTrainPathEntry entry : t.getTrainPath().getEntries())
			{
				// Only pass entries count, and the entry type must also be accepted by the hook
				// below.
				if (entry.isPass() && entry.getStation().getCode().equals(stationCode)
						&& test(entry.getType()))
				{
					return true;
				}
			}

			return false;
		}

		/**
		 * Hook for narrowing by the type of path entry; here every type is accepted, and a
		 * subclass can override it to restrict matches.
		 */
		protected boolean test(PathEntryType pathEntryType)
		{
			return true;
		}

		@Override
		public int hashCode()
		{
			return Objects.hash(stationCode);
		}

		@Override
		public boolean equals(Object obj)
		{
			if (obj instanceof StationPassMatcher)
			{
				final StationPassMatcher other = (StationPassMatcher) obj;

				// Compares only the station code, so the hook does not take part in equality or in
				// the hash.
				return Objects.equals(stationCode, other.stationCode);
			}

			return false;
		}

		@Override
		public String toString()
		{
			return String.format("Passing through %s", stationCode);
		}
	}

	public static MacroTrainMatcher passingThrough(String station)
	{
		return new StationPassMatcher(station);
	}

	public static class OriginStationMatcher implements MacroTrainMatcher
	{
		private final String stationCode;

		public OriginStationMatcher(String stationCode)
		{
			this.stationCode = stationCode;
		}

		@Override
		public boolean test(MacroTrain t)
		{
			// Looks only at the first path entry, whether it is a stop or a pass.
			return t.getTrainPath().getFirstEntry().getStationCode().equals(stationCode);
		}

		@Override
		public int hashCode()
		{
			return Objects.hash(stationCode);
		}

		@Override
		public boolean equals(Object obj)
		{
			if (obj instanceof OriginStationMatcher)
			{
				final OriginStationMatcher other = (OriginStationMatcher) obj;

				return Objects.equals(stationCode, other.stationCode);
			}

			return false;
		}

		@Override
		public String toString()
		{
			return String.format("Origin at %s", stationCode);
		}
	}

	public static MacroTrainMatcher origin(String station)
	{
		return new OriginStationMatcher(station);
	}

	public static class DestinationStationMatcher implements MacroTrainMatcher
	{
		private final String stationCode;

		public DestinationStationMatcher(String stationCode)
		{
			this.stationCode = stationCode;
		}

		@Override
		public boolean test(MacroTrain t)
		{
			// Looks only at the last path entry of the path.
			return t.getTrainPath().getLastEntry().getStationCode().equals(stationCode);
		}

		@Override
		public int hashCode()
		{
			return Objects.hash(stationCode);
		}

		@Override
		public boolean equals(Object obj)
		{
			if (obj instanceof DestinationStationMatcher)
			{
				final DestinationStationMatcher other = (DestinationStationMatcher) obj;

				return Objects.equals(stationCode, other.stationCode);
			}

			return false;
		}

		@Override
		public String toString()
		{
			return String.format("Destination at %s", stationCode);
		}
	}

	public static MacroTrainMatcher destination(String station)
	{
		return new DestinationStationMatcher(station);
	}

	public static class PathSectionMatcher implements MacroTrainMatcher
	{
		private final String fromStation;
		private final String toStation;
		private final List<MacroTrainPathSectionMatcher> matchers;

		/**
		 * When matcher is null, matchers stays null and test() accepts any section between the
		 * stations, the same as an empty list.
		 */
		public PathSectionMatcher(String fromStation, String toStation,
				MacroTrainPathSectionMatcher matcher)
		{
			this.fromStation = fromStation;
			this.toStation = toStation;
			// ImmutableList.of rejects null elements, hence the explicit null check before
			// wrapping the single matcher.
			this.matchers = matcher == null ? null : ImmutableList.of(matcher);
		}

		@Override
		public boolean test(MacroTrain t)
		{
			// Section bounds match on station code only; whether the bounding entries are stops or
			// passes is not checked here.
			final Predicate<MacroTrainPathEntry> from =
					entry -> entry.getStation().getCode().equals(fromStation);

			final Predicate<MacroTrainPathEntry> to =
					entry -> entry.getStation().getCode().equals(toStation);

			// The inner matchers are OR-ed: one accepting matcher is enough for a section to
			// count. With no matchers, any section counts.
			final Predicate<MacroTrainPathSection<MacroTrainPathEntry>> test =
					section -> matchers == null || matchers.isEmpty()
							|| matchers.stream().anyMatch(p -> p.test(section));

			// Hands the path entries, the two boundary predicates and the per-section test to
			// MacroTrainPathSection.any, which decides whether a section that passes the test
			// exists.
			return MacroTrainPathSection.any(t.getTrainPath().getEntries(),
					from, to, test);
		}

		@Override
		public int hashCode()
		{
			// A section built with no matcher keeps a null list, and Objects.hash and
			// Objects.equals accept it without throwing.
			return Objects.hash(fromStation, toStation, matchers);
		}

		@Override
		public boolean equals(Object obj)
		{
			if (obj instanceof PathSectionMatcher)
			{
				final PathSectionMatcher other = (PathSectionMatcher) obj;

				return Objects.equals(fromStation, other.fromStation)
						&& Objects.equals(toStation, other.toStation)
						&& Objects.equals(matchers, other.matchers);
			}

			return false;
		}

		@Override
		public String toString()
		{
			// With no inner matcher the last part prints as "null"; otherwise it shows the
			// one-element list in brackets.
			return String.format("Section between %s and %s: %s",
					fromStation, toStation, matchers);
		}
	}

	public static MacroTrainMatcher section(String from, String to,
			MacroTrainPathSectionMatcher matcher)
	{
		return new PathSectionMatcher(from, to, matcher);
	}

	public static MacroTrainMatcher section(String from, String to)
	{
		// Passes null, so the matcher accepts as soon as any section bounded by the two stations
		// is found.
		return new PathSectionMatcher(from, to, null);
	}

	// ================================================================================
	// Comparison matchers
	// ================================================================================

	public static <T, U> MacroTrainMatcher comparison(
			Function<MacroTrain, T> valueExtractor,
			BiFunction<T, U, Boolean> comparisonFunction, U rhs)
	{
		// Extracts a value from the train and compares it with rhs, for example
		// comparison(MacroTrain::getTrainNumber, String::startsWith, "1") accepts a train numbered
		// "1A23"; a null Boolean from the comparison throws NullPointerException when unboxed.
		return lhs -> comparisonFunction.apply(valueExtractor.apply(lhs), rhs);
	}

	public static <T, U> MacroTrainMatcher predicate(
			Function<MacroTrain, Boolean> predicate)
	{
		// Adapts a Boolean-returning function into a matcher; the type parameters are not used,
		// and a null result throws NullPointerException when it is unboxed.
		return lhs -> predicate.apply(lhs);
	}
}
