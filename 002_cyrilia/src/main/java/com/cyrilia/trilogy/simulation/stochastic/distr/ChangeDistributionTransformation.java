/*
 * Renames the named distributions that a MacroTrain's performances and path entries use, as a
 * transformation over a Timetable. The matches overloads decide through the train and path-entry
 * matcher lists which objects are handled. Each doTransform overload visits the enum values
 * allowed by the optional filter sets. It rewrites only NamedDistributionSpecification names that
 * fully match the oldDistributionName regular expression, building the result with
 * Matcher.replaceFirst and newDistributionName. Instances come only from the nested builder,
 * reached through changeDistribution or from, which checks that both names are present.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.macro.train.TimeType;
import com.cyrilia.trilogy.performances.Performances;
import com.cyrilia.trilogy.rollingstock.model.TrainsetMatcher;
import com.cyrilia.trilogy.timetable.Timetable;
import com.cyrilia.trilogy.timetable.transform.AbstractTimetableTransformation;
import com.cyrilia.trilogy.timetable.transform.AbstractTimetableTransformationBuilder;
import com.cyrilia.trilogy.timetable.transform.TimetableTransformationsUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChangeDistributionTransformation extends AbstractTimetableTransformation {

	private static final Logger logger = LoggerFactory.getLogger(ChangeDistributionTransformation.class);

	private final List<MacroTrainMatcher> trainMatchers;
	private final List<MacroTrainPathEntryMatcher> pathEntryMatchers;
	/**
	 * Used as a regular expression and compiled anew on every call to matches or replace;
	 * newDistributionName serves as the replacement text, so group references such as $1 in it are
	 * expanded.
	 */
	private final String oldDistributionName;
	private final String newDistributionName;
	/**
	 * When these sets are null, every enum value is visited; a non-null set restricts the loops to
	 * its members, so an empty one leaves every slot untouched.
	 */
	private final Set<PerformanceType> performanceTypes;
	private final Set<TrainDelayStatus> trainDelayStatuses;
	private final Set<TimeType> delayTypes;

	private ChangeDistributionTransformation(List<MacroTrainMatcher> trainMatchers,
			List<MacroTrainPathEntryMatcher> pathEntryMatchers, String oldDistributionName, String newDistributionName,
			Set<PerformanceType> performanceTypes, Set<TrainDelayStatus> trainDelayStatuses, Set<TimeType> delayTypes) {
		this.trainMatchers = trainMatchers;
		this.pathEntryMatchers = pathEntryMatchers;
		this.oldDistributionName = oldDistributionName;
		this.newDistributionName = newDistributionName;
		this.performanceTypes = performanceTypes;
		this.trainDelayStatuses = trainDelayStatuses;
		this.delayTypes = delayTypes;
	}

	@Override
	protected boolean matches(MacroTrain train, Timetable originalTimetable) {
		return TimetableTransformationsUtil.anyMatch(trainMatchers, train);
	}

	@Override
	protected boolean matches(MacroTrainPathEntry entry, Timetable originalTimetable) {
		return TimetableTransformationsUtil.anyMatch(pathEntryMatchers, entry);
	}

	/**
	 * Copy-on-write: the input is returned unchanged when nothing matches. Otherwise the first
	 * match creates one copy, and that rename and all later ones are written into the copy instead
	 * of the passed-in performances.
	 */
	@Override
	public Performances doTransform(Performances performances, MacroTrain originalTrain, Timetable originalTimetable) {
		if (!DistributionsAwarePerformances.class.isInstance(performances)) {
			// No distributions in performances
			// There's nothing to change!
			return performances;
		}

		if (performances instanceof DistributionsAwarePerformances) {
			DistributionsAwarePerformances distributionsAwarePerformances = (DistributionsAwarePerformances) performances;
			for (PerformanceType performanceType : PerformanceType.values()) {
				if (performanceTypes == null || performanceTypes.contains(performanceType)) {
					for (TrainDelayStatus trainDelayStatus : TrainDelayStatus.values()) {
						if (trainDelayStatuses == null || trainDelayStatuses.contains(trainDelayStatus)) {
							DistributionSpecification distributionSpecification = distributionsAwarePerformances
								.getRawDistributionSpecification(performanceType, trainDelayStatus);
							// A null or non-named specification fails this test, so that pair
							// keeps what it has.
							if (distributionSpecification instanceof NamedDistributionSpecification) {
								NamedDistributionSpecification nameBasedDistributionSpecification = (NamedDistributionSpecification) distributionSpecification;
								String distributionName = nameBasedDistributionSpecification.getName();
								if (matches(distributionName)) {
									// Reference equality shows that no copy exists yet; later
									// matches skip this step and reuse the copy.
									if (distributionsAwarePerformances == performances) {
										// Copy the original object before changing it
										distributionsAwarePerformances = new DistributionsAwarePerformances(distributionsAwarePerformances);
									}
									// Example: with pattern uniform_(\d+) and replacement
									// triangular_$1, the name uniform_5 becomes triangular_5 for
									// this pair.
									distributionsAwarePerformances.addDistribution(performanceType, trainDelayStatus,
										new NamedDistributionSpecification(replace(distributionName)));
								}
							}
						}
					}
				}
			}

			return distributionsAwarePerformances;
		}
		return performances;
	}

	/**
	 * Always returns builder.build(), with the builder seeded from the entry, whether or not any
	 * time type matched; time types that did not match keep their specification from the seed.
	 */
	@Override
	public MacroTrainPathEntry doTransform(MacroTrainPathEntry entry, MacroTrain originalTrain, Timetable originalTimetable) {
		if (!DistributionsAwareMacroTrainPathEntry.class.isInstance(entry)) {
			// No distributions in path entry times definition
			// There's nothing to change!
			return entry;
		}

		DistributionsAwareMacroTrainPathEntry distributionsAwareEntry = (DistributionsAwareMacroTrainPathEntry) entry;
		DistributionsAwareMacroTrainPathEntryBuilder builder = DistributionsAwareMacroTrainPathEntryBuilder.builderFor(distributionsAwareEntry);

		for (TimeType delayType : TimeType.values()) {
			if (delayTypes == null || delayTypes.contains(delayType)) {
				// Lookups read the original entry, while renamed specifications go only into the
				// builder.
				DistributionSpecification distributionSpecification = distributionsAwareEntry.getRawDistributionSpecification(delayType);
				if (distributionSpecification instanceof NamedDistributionSpecification) {
					NamedDistributionSpecification nameBasedDistributionSpecification = (NamedDistributionSpecification) distributionSpecification;
					String distributionName = nameBasedDistributionSpecification.getName();
					if (matches(distributionName)) {
						builder.addDistribution(delayType, new NamedDistributionSpecification(replace(distributionName)));
					}
				}
			}
		}

		return builder.build();
	}

	/**
	 * Matcher.matches needs the whole name to fit, so pattern uniform accepts uniform but not
	 * uniform_5. A malformed pattern throws PatternSyntaxException on the first call.
	 */
	private boolean matches(String distributionName) {
		return Pattern.compile(oldDistributionName).matcher(distributionName).matches();
	}
	
	/**
	 * replaceFirst finds its match with find, which can pick a shorter match than the one matches
	 * accepted; with pattern a|ab, the name ab keeps its trailing b after the a is replaced.
	 */
	private String replace(String distributionName) {
		return Pattern.compile(oldDistributionName).matcher(distributionName).replaceFirst(newDistributionName);
	}

        /**
         * Example: names p and q with one path-entry matcher e give "Change distribution from p to
         * q when path entry  (e)"; a null or empty list adds nothing.
         */
        @Override
        public String toString() {
		String str = "Change distribution from " + oldDistributionName + " to " + newDistributionName;
                if (trainMatchers != null && !trainMatchers.isEmpty()) {
                        str += trainMatchers.stream().map(Object::toString).collect(Collectors.joining(") or (", " when train (", ")"));
                }
                if (pathEntryMatchers != null && !pathEntryMatchers.isEmpty()) {
                        str += pathEntryMatchers.stream().map(Object::toString).collect(Collectors.joining(") or (", " when path entry  (", ")"));
                }
                return str;
        }

	/**
	 * Sets both names at once; the type, status and time filters can still be chained before
	 * building.
	 */
	public static ChangeDistributionTransformationBuilder changeDistribution(String oldDistributionName, String newDistributionName) {
		return new ChangeDistributionTransformationBuilder().from(oldDistributionName).to(newDistributionName);
	}

	/**
	 * Starts with only the old name; without a later call to to, build fails its state check.
	 */
	public static ChangeDistributionTransformationBuilder from(String oldDistributionName) {
		return new ChangeDistributionTransformationBuilder().from(oldDistributionName);
	}

	/**
	 * Fields left unset stay null and are passed on as null, which the transformation reads as no
	 * filter.
	 */
	public static class ChangeDistributionTransformationBuilder extends AbstractTimetableTransformationBuilder<ChangeDistributionTransformation> {

		private String oldDistributionName;
		private String newDistributionName;
		private Set<PerformanceType> performanceTypes;
		private Set<TrainDelayStatus> trainDelayStatuses;
		private Set<TimeType> delayTypes;

		public ChangeDistributionTransformationBuilder from(String oldDistributionName) {
			this.oldDistributionName = oldDistributionName;
			return this;
		}

		public ChangeDistributionTransformationBuilder to(String newDistributionName) {
			this.newDistributionName = newDistributionName;
				return this;
		}

		/**
		 * Replaces any earlier set rather than merging; calling it with no arguments gives an
		 * empty set, which matches no performance type.
		 */
		public ChangeDistributionTransformationBuilder forPerformanceTypes(PerformanceType ... performanceTypes) {
			this.performanceTypes = new HashSet<>(Arrays.asList(performanceTypes));
			return this;
		}

		public ChangeDistributionTransformationBuilder forPerformanceType(PerformanceType performanceType) {
			return forPerformanceTypes(performanceType);
		}

		public ChangeDistributionTransformationBuilder forTrainDelayStatuses(TrainDelayStatus ... trainDelayStatuses) {
			this.trainDelayStatuses = new HashSet<>(Arrays.asList(trainDelayStatuses));
			return this;
		}

		public ChangeDistributionTransformationBuilder forTrainDelayStatus(TrainDelayStatus trainDelayStatus) {
			return forTrainDelayStatuses(trainDelayStatus);
		}

		public ChangeDistributionTransformationBuilder forTimeTypes(TimeType ... delayTypes) {
			this.delayTypes = new HashSet<>(Arrays.asList(delayTypes));
			return this;
		}

		public ChangeDistributionTransformationBuilder forTimeType(TimeType delayType) {
			return forTimeTypes(delayType);
		}

		/**
		 * Both names must be non-null and non-empty, or IllegalStateException is thrown.
		 */
		@Override
		protected ChangeDistributionTransformation build(List<MacroTrainMatcher> trainMatchers, List<MacroTrainPathEntryMatcher> pathEntryMatchers, List<TrainsetMatcher> trainsetMatchers) {
			Preconditions.checkState(!Strings.isNullOrEmpty(oldDistributionName), "The oldName parameter is missing");
			Preconditions.checkState(!Strings.isNullOrEmpty(newDistributionName), "The newName parameter is missing");
			return new ChangeDistributionTransformation(
				trainMatchers, pathEntryMatchers, oldDistributionName,
				newDistributionName, performanceTypes, trainDelayStatuses,
				delayTypes
			);
		}
	}

	/**
	 * Combines the same seven fields that equals compares, using multiplier 29, so instances that
	 * are equal hash alike.
	 */
	@Override
	public int hashCode() {
		int hash = 3;
		hash = 29 * hash + Objects.hashCode(this.trainMatchers);
		hash = 29 * hash + Objects.hashCode(this.pathEntryMatchers);
		hash = 29 * hash + Objects.hashCode(this.oldDistributionName);
		hash = 29 * hash + Objects.hashCode(this.newDistributionName);
		hash = 29 * hash + Objects.hashCode(this.performanceTypes);
		hash = 29 * hash + Objects.hashCode(this.trainDelayStatuses);
		hash = 29 * hash + Objects.hashCode(this.delayTypes);
		return hash;
	}

	/**
	 * Needs an identical runtime class, so subclasses are never equal; each field is compared with
	 * Objects.equals, so two nulls count as equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final ChangeDistributionTransformation other = (ChangeDistributionTransformation) obj;
		if (!Objects.equals(this.oldDistributionName, other.oldDistributionName)) {
			return false;
		}
		if (!Objects.equals(this.newDistributionName, other.newDistributionName)) {
			return false;
		}
		if (!Objects.equals(this.trainMatchers, other.trainMatchers)) {
			return false;
		}
		if (!Objects.equals(this.pathEntryMatchers, other.pathEntryMatchers)) {
			return false;
		}
		if (!Objects.equals(this.performanceTypes, other.performanceTypes)) {
			return false;
		}
		if (!Objects.equals(this.trainDelayStatuses, other.trainDelayStatuses)) {
			return false;
		}
		if (!Objects.equals(this.delayTypes, other.delayTypes)) {
			return false;
		}
		return true;
	}
}
