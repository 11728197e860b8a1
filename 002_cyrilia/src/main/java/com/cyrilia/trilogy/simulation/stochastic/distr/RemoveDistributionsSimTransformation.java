/*
 * Simulation-timetable transformation that strips distribution data from selected trains and path
 * entries. Each matches overload selects by checking whether any configured matcher accepts the
 * train or entry. Each doTransform overload replaces distribution-aware objects with plain ones
 * and returns any other object unchanged. Instances come only from removeDistributions() and its
 * builder. Two instances are equal when both matcher lists are equal.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainCourseMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.performances.Performances;
import com.cyrilia.trilogy.performances.PerformancesModel;
import com.cyrilia.trilogy.rollingstock.model.TrainsetMatcher;
import com.cyrilia.trilogy.simulation.SimulationTimetable;
import com.cyrilia.trilogy.simulation.transform.AbstractSimulationTimetableTransformation;
import com.cyrilia.trilogy.simulation.transform.AbstractSimulationTimetableTransformationBuilder;
import com.cyrilia.trilogy.timetable.transform.TimetableTransformationsUtil;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoveDistributionsSimTransformation extends AbstractSimulationTimetableTransformation {
	
	private static final Logger logger = LoggerFactory.getLogger(RemoveDistributionsSimTransformation.class);
	
	private final List<MacroTrainCourseMatcher> trainMatchers;
	private final List<MacroTrainPathEntryMatcher> pathEntryMatchers;

	private RemoveDistributionsSimTransformation(List<MacroTrainCourseMatcher> trainMatchers, List<MacroTrainPathEntryMatcher> pathEntryMatchers) {
		this.trainMatchers = trainMatchers;
		this.pathEntryMatchers = pathEntryMatchers;
	}
	
	@Override
	protected boolean matches(MacroTrainCourse train, SimulationTimetable originalTimetable) {
		return TimetableTransformationsUtil.anyMatch(trainMatchers, train);
	}
	
	@Override
	protected boolean matches(MacroTrainPathEntry entry, SimulationTimetable originalTimetable) {
		return TimetableTransformationsUtil.anyMatch(pathEntryMatchers, entry);
	}

	@Override
	public Performances doTransform(Performances performances, MacroTrainCourse originalTrain, SimulationTimetable originalTimetable) {
		
		if (performances instanceof DistributionsAwarePerformances) {
			return new PerformancesModel(performances);
		} else {
			return performances;
		}
	}

	@Override
	public MacroTrainPathEntry doTransform(MacroTrainPathEntry entry, MacroTrainCourse originalTrain, SimulationTimetable originalTimetable) {
		
		if (entry instanceof DistributionsAwareMacroTrainPathEntry) {
			return new MacroTrainPathEntry(entry);
		} else {
			return entry;
		}
	}
	
	@Override
	public String toString() {
		// Null or empty lists add nothing. Train matchers A and B give "Remove distributions when
		// train (A) or (B)", and path entry matchers are appended after that in the same form.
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
	public static RemoveDistributionsSimTransformationBuilder removeDistributions() {
		return new RemoveDistributionsSimTransformationBuilder();
	}

	public static class RemoveDistributionsSimTransformationBuilder extends AbstractSimulationTimetableTransformationBuilder<RemoveDistributionsSimTransformation> {
		
		@Override
		protected RemoveDistributionsSimTransformation build(List<MacroTrainCourseMatcher> trainMatchers, List<MacroTrainPathEntryMatcher> pathEntryMatchers, List<TrainsetMatcher> trainsetMatchers) {
			return new RemoveDistributionsSimTransformation(trainMatchers, pathEntryMatchers);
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
		final RemoveDistributionsSimTransformation other = (RemoveDistributionsSimTransformation) obj;
		if (!Objects.equals(this.trainMatchers, other.trainMatchers)) {
			return false;
		}
		if (!Objects.equals(this.pathEntryMatchers, other.pathEntryMatchers)) {
			return false;
		}
		return true;
	}

}
