/*
 * Timetable transformation that strips distribution data from selected trains and path entries of
 * a plain Timetable. Each matches overload selects by checking whether any configured matcher
 * accepts the train or entry. Each doTransform overload swaps distribution-aware objects for plain
 * ones and returns others unchanged. Instances come only from removeDistributions() and its
 * builder, and equality depends on the two matcher lists alone.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.performances.Performances;
import com.cyrilia.trilogy.performances.PerformancesModel;
import com.cyrilia.trilogy.rollingstock.model.TrainsetMatcher;
import com.cyrilia.trilogy.timetable.Timetable;
import com.cyrilia.trilogy.timetable.transform.AbstractTimetableTransformation;
import com.cyrilia.trilogy.timetable.transform.AbstractTimetableTransformationBuilder;
import com.cyrilia.trilogy.timetable.transform.TimetableTransformationsUtil;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoveDistributionsTransformation extends AbstractTimetableTransformation {
	
	private static final Logger logger = LoggerFactory.getLogger(RemoveDistributionsTransformation.class);
	
	private final List<MacroTrainMatcher> trainMatchers;
	private final List<MacroTrainPathEntryMatcher> pathEntryMatchers;

	private RemoveDistributionsTransformation(List<MacroTrainMatcher> trainMatchers, List<MacroTrainPathEntryMatcher> pathEntryMatchers) {
		this.trainMatchers = trainMatchers;
		this.pathEntryMatchers = pathEntryMatchers;
	}
	
	@Override
	protected boolean matches(MacroTrain train, Timetable originalTimetable) {
		return TimetableTransformationsUtil.anyMatch(trainMatchers, train);
	}
	
	@Override
	protected boolean matches(MacroTrainPathEntry entry, Timetable originalTimetable) {
		return TimetableTransformationsUtil.anyMatch(pathEntryMatchers, entry);
	}

	@Override
	public Performances doTransform(Performances performances, MacroTrain originalTrain, Timetable originalTimetable) {
		
		if (performances instanceof DistributionsAwarePerformances) {
			return new PerformancesModel(performances);
		} else {
			return performances;
		}
	}

	@Override
	public MacroTrainPathEntry doTransform(MacroTrainPathEntry entry, MacroTrain originalTrain, Timetable originalTimetable) {
		
		if (entry instanceof DistributionsAwareMacroTrainPathEntry) {
			return new MacroTrainPathEntry(entry);
		} else {
			return entry;
		}
	}
	
	@Override
	public String toString() {
		// Null or empty lists add nothing. A single train matcher T gives "Remove distributions
		// when train (T)", and path entry matchers are appended after that in the same form.
		String description = "Remove distributions";
		
		if (trainMatchers != null && !trainMatchers.isEmpty()) {
			description = description + trainMatchers.stream().map((matcher) -> matcher.toString()).collect(Collectors.joining(") or (", " when train (", ")"));
		}
		if (pathEntryMatchers != null && !pathEntryMatchers.isEmpty()) {
			description = description + pathEntryMatchers.stream().map((matcher) -> matcher.toString()).collect(Collectors.joining(") or (", " when path entry  (", ")"));
		}
		return description;
	}

	/**
	 * The constructor is private, so this builder is the only way to obtain an instance.
	 */
	public static RemoveDistributionsTransformationBuilder removeDistributions() {
		return new RemoveDistributionsTransformationBuilder();
	}

	public static class RemoveDistributionsTransformationBuilder extends AbstractTimetableTransformationBuilder<RemoveDistributionsTransformation> {
		
		@Override
		protected RemoveDistributionsTransformation build(List<MacroTrainMatcher> trainMatchers, List<MacroTrainPathEntryMatcher> pathEntryMatchers, List<TrainsetMatcher> trainsetMatchers) {
			return new RemoveDistributionsTransformation(trainMatchers, pathEntryMatchers);
		}

	}

	@Override
	public int hashCode() {
		int hash = 3;
		hash = 29 * hash + Objects.hashCode(this.trainMatchers);
		hash = 29 * hash + Objects.hashCode(this.pathEntryMatchers);
		return hash;
	}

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
		final RemoveDistributionsTransformation other = (RemoveDistributionsTransformation) obj;
		if (!Objects.equals(this.trainMatchers, other.trainMatchers)) {
			return false;
		}
		if (!Objects.equals(this.pathEntryMatchers, other.pathEntryMatchers)) {
			return false;
		}
		return true;
	}

}
