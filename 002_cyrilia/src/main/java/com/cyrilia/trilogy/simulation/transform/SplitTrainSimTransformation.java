/*
 * Splits each selected train into two consecutive courses at the first path entry accepted by the
 * entry matchers. The first course keeps the train number, and the second gets a number rewritten
 * by a sed-style replacement. transform first copies or splits every course into an empty mutable
 * timetable and records each split in a map keyed by the original course. It then rebuilds the
 * connections, dispatching rules and timetable constraints against the new courses, redirecting
 * any entry at or after a pivot to the matching split course. The replacement object is a
 * transient field created lazily on the first call and kept for later calls.
 */
package com.cyrilia.trilogy.simulation.transform;

import com.google.common.base.Preconditions;
import com.google.common.base.VerifyException;
import com.cyrilia.trilogy.SedReplacement;
import com.cyrilia.trilogy.macro.train.LimitedTrainPath;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainCourseMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPath;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainsDispatchingRuleEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainsTimetableConstraintEntry;
import com.cyrilia.trilogy.rollingstock.model.TrainsetMatcher;
import com.cyrilia.trilogy.simulation.MacroTrainCoursesConnection;
import com.cyrilia.trilogy.simulation.MacroTrainCoursesDispatchingRule;
import com.cyrilia.trilogy.simulation.MacroTrainCoursesTimetableConstraint;
import com.cyrilia.trilogy.simulation.MutableSimulationTimetable;
import com.cyrilia.trilogy.simulation.SimulationTimetable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SplitTrainSimTransformation
	implements SimulationTimetableTransformation
{
	private static final Logger logger = LoggerFactory.getLogger(SplitTrainSimTransformation.class);
	private final List<MacroTrainCourseMatcher> trainMatchers;
	private final List<MacroTrainPathEntryMatcher> pathEntryMatchers;
	private final String newTrainNumber;
	/**
	 * Not serialized. It is built from newTrainNumber inside transform, so a deserialized instance
	 * rebuilds it on first use.
	 */
	private transient SedReplacement sedReplacement;

	private SplitTrainSimTransformation(List<MacroTrainCourseMatcher> trainMatchers, List<MacroTrainPathEntryMatcher> pathEntryMatchers, String newTrainNumber)
	{
		this.trainMatchers = trainMatchers;
		this.pathEntryMatchers = pathEntryMatchers;
		this.newTrainNumber = newTrainNumber;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();

		sb.append("Duplicate train(s)");

		sb.append("matching ").append(trainMatchers.toString()).append(" "); // NOI18N 

		sb.append("at entry matching ").append(pathEntryMatchers.toString()); // NOI18N 

		return sb.toString();
	}

	@Override
	public SimulationTimetable transform(SimulationTimetable originalTimetable)
	{
		// With no expression configured, the default appends -bis, the same form withSuffix builds
		// for suffix -bis. This branch runs on every call and replaces any cached value.
		if(newTrainNumber == null || newTrainNumber.isEmpty())
			sedReplacement = new SedReplacement("s/$/-bis/"); // NOI18N 

		// Only the first call with a non-empty expression creates the replacement; later calls
		// reuse it.
		if(sedReplacement == null)
			sedReplacement = new SedReplacement(newTrainNumber);

		// Every original course reaches this timetable exactly once: unchanged through ensureNew,
		// or as two split courses.
		final MutableSimulationTimetable newTimetable = originalTimetable.toEmptyMutable();
		// Keyed by the original course, because the connection, rule and constraint entries read
		// later still point at original courses.
		final Map<MacroTrainCourse, Replacement> replacements = new HashMap<>();

		for(MacroTrainCourse train : originalTimetable.getCourses()) {
			if(!SimulationTimetableTransformationsUtil.anyMatch(trainMatchers, train)) {
				newTimetable.addTrain(train.ensureNew());
				continue;
			}

			String trainNumber = train.getTrainNumber();

			// Trains whose number the replacement expression does not match are copied unchanged,
			// even if the train matchers accept them.
			if(!sedReplacement.matches(trainNumber)) {
				newTimetable.addTrain(train.ensureNew());
				continue;
			}

			MacroTrainPath trainPath = train.getTrainPath();

			if(!SimulationTimetableTransformationsUtil.anyMatch(pathEntryMatchers, trainPath.getEntries())) {
				newTimetable.addTrain(train.ensureNew());
				continue;
			}

			// check if the split trains would be valid
			int firstEntryIndex = trainPath.getFirstEntry().getIndex();
			int lastEntryIndex = trainPath.getLastEntry().getIndex();
			// Only the first matching entry is used as the pivot; later matches on the same path
			// are ignored.
			int pivotEntryIndex = SimulationTimetableTransformationsUtil.firstMatchingIndex(pathEntryMatchers, trainPath.getEntries());

			if(firstEntryIndex >= pivotEntryIndex || pivotEntryIndex >= lastEntryIndex) {
				// the pivot must lie strictly between origin and destination,
				// otherwise one of the two split trains would be empty
				newTimetable.addTrain(train.ensureNew());
				continue;
			}

			MacroTrainPathEntry pivotEntry = train.getTrainPath().getEntry(pivotEntryIndex);
			// Both halves share the pivot; for example, entries 0 to 5 with pivot 3 give a first
			// course over 0..3 and a second over 3..5, each with its own cloned path.
			MacroTrainCourse firstTrain = train.withPath(new LimitedTrainPath(trainPath.clonePath(), firstEntryIndex, pivotEntryIndex));
			// Only the second course is renumbered, so the first course keeps the original number
			// and can be found by it later.
			MacroTrainCourse secondTrain = train.withPath(new LimitedTrainPath(trainPath.clonePath(), pivotEntryIndex, lastEntryIndex)).withTrainNumber(sedReplacement.replace(train.getTrainNumber()));

			newTimetable.addTrain(firstTrain);
			newTimetable.addTrain(secondTrain);

			// Stored before the connection step so the later loops can remap entries even when the
			// pivot already belongs to a connection.
			replacements.put(train, new Replacement(pivotEntry, firstTrain, secondTrain));

			// A pivot that is already a connection gets no extra connection here; the existing one
			// is rebuilt in the next loop and is given both split ends.
			if(pivotEntry.isConnection())
				continue;

			// Links the first course's destination with the second course's origin at the pivot's
			// control point, using the pivot's minimum stop time.
			MacroTrainCoursesConnection newConnection = new MacroTrainCoursesConnection(newTimetable, pivotEntry.getControlPoint(), pivotEntry.getMinimumStopTime(),
					String.format("Split trian %s", train));

			newConnection.addEntry(firstTrain.getDestinationEntry());
			newConnection.addEntry(secondTrain.getOriginEntry());

			newTimetable.addConnection(newConnection);
		}

		// Each original connection is recreated against the new timetable, and its entries are
		// mapped onto the new courses one by one.
		for(MacroTrainCoursesConnection connection : originalTimetable.getCoursesConnections()) {
			MacroTrainCoursesConnection newConnection = new MacroTrainCoursesConnection(newTimetable, connection);

			for(MacroTrainPathEntry connectionPathEntry : connection.getPathEntries()) {
				MacroTrainCourse train = (MacroTrainCourse) connectionPathEntry.getMacroTrain();

				if(replacements.containsKey(train)) {
					Replacement replacement = replacements.get(train);
					int pivotIndex = replacement.pivotEntry.getIndex();

					// The pivot entry is replaced by both split ends, so the connection keeps both
					// halves of the train.
					if(connectionPathEntry.getIndex() == pivotIndex) {
						newConnection.addEntry(replacement.firstReplacementTrain.getDestinationEntry());
						newConnection.addEntry(replacement.secondReplacementTrain.getOriginEntry());
						continue;
					} else if(connectionPathEntry.getIndex() > pivotIndex) {
						// Entries after the pivot are looked up in the second course by their
						// original index. This relies on LimitedTrainPath keeping the original
						// entry indexes.
						MacroTrainPathEntry newEntry = replacement.secondReplacementTrain.getTrainPath().getEntry(connectionPathEntry.getIndex());
						newConnection.addEntry(newEntry);
						continue;
					}
				}

				// Covers unsplit trains and entries before the pivot, which belong to the first
				// course under the unchanged number. A missing number throws VerifyException.
				MacroTrainCourse newTrain = newTimetable.getCourseByNumber(train.getTrainNumber()).orElseThrow(VerifyException::new);
				MacroTrainPathEntry newEntry = newTrain.getTrainPath().getEntry(connectionPathEntry.getIndex());
				newConnection.addEntry(newEntry);
			}

			newTimetable.addConnection(newConnection);
		}

		for(MacroTrainCoursesDispatchingRule dispatchingRule : originalTimetable.getCoursesDispatchingRules()) {
			MacroTrainCoursesDispatchingRule newDispatchingRule = new MacroTrainCoursesDispatchingRule(newTimetable, dispatchingRule);

			for(MacroTrainsDispatchingRuleEntry dispatchingRuleEntry : dispatchingRule.getDispatchingRuleEntries()) {
				MacroTrainPathEntry dispatchingRulePathEntry = dispatchingRuleEntry.getTrainPathEntry();
				MacroTrainCourse train = (MacroTrainCourse) dispatchingRulePathEntry.getMacroTrain();

				if(replacements.containsKey(train)) {
					Replacement replacement = replacements.get(train);
					int pivotIndex = replacement.pivotEntry.getIndex();

					if(dispatchingRulePathEntry.getIndex() == pivotIndex) {
						// At the pivot, ENTER goes to the first course's destination and EXIT to
						// the second course's origin. Any other event there is dropped by the
						// continue after the switch.
						switch(dispatchingRuleEntry.getEvent()) {
							case ENTER:
								newDispatchingRule.addEntry(replacement.firstReplacementTrain.getDestinationEntry(), dispatchingRuleEntry);
								continue;
							case EXIT:
								newDispatchingRule.addEntry(replacement.secondReplacementTrain.getOriginEntry(), dispatchingRuleEntry);
								continue;
						}
						continue;
					} else if(dispatchingRulePathEntry.getIndex() > pivotIndex) {
						MacroTrainPathEntry newTrainPathEntry = replacement.secondReplacementTrain.getTrainPath().getEntry(dispatchingRulePathEntry.getIndex());
						newDispatchingRule.addEntry(newTrainPathEntry, dispatchingRuleEntry);
						continue;
					}
				}

				MacroTrainCourse newTrain = newTimetable.getCourseByNumber(train.getTrainNumber()).orElseThrow(VerifyException::new);
				MacroTrainPathEntry newPathEntry = newTrain.getTrainPath().getEntry(dispatchingRulePathEntry.getIndex());
				newDispatchingRule.addEntry(newPathEntry, dispatchingRuleEntry);
			}

			newTimetable.addDispatchingRule(newDispatchingRule);
		}

		// Same remapping as for dispatching rules, except that at the pivot ARRIVAL maps to the
		// first course and DEPARTURE to the second.
		for(MacroTrainCoursesTimetableConstraint timetableConstraint : originalTimetable.getCoursesTimetableConstraints()) {
			MacroTrainCoursesTimetableConstraint newTimetableConstraint = new MacroTrainCoursesTimetableConstraint(newTimetable, timetableConstraint);

			for(MacroTrainsTimetableConstraintEntry timetableConstraintEntry : timetableConstraint.getTimetableConstraintEntries()) {
				MacroTrainPathEntry dispatchingRulePathEntry = timetableConstraintEntry.getTrainPathEntry();
				MacroTrainCourse train = (MacroTrainCourse) dispatchingRulePathEntry.getMacroTrain();

				if(replacements.containsKey(train)) {
					Replacement replacement = replacements.get(train);
					int pivotIndex = replacement.pivotEntry.getIndex();

					if(dispatchingRulePathEntry.getIndex() == pivotIndex) {
						switch(timetableConstraintEntry.getEvent()) {
							case ARRIVAL:
								newTimetableConstraint.addEntry(replacement.firstReplacementTrain.getDestinationEntry(), timetableConstraintEntry);
								continue;
							case DEPARTURE:
								newTimetableConstraint.addEntry(replacement.secondReplacementTrain.getOriginEntry(), timetableConstraintEntry);
								continue;
						}
						continue;
					} else if(dispatchingRulePathEntry.getIndex() > pivotIndex) {
						MacroTrainPathEntry newTrainPathEntry = replacement.secondReplacementTrain.getTrainPath().getEntry(dispatchingRulePathEntry.getIndex());
						newTimetableConstraint.addEntry(newTrainPathEntry, timetableConstraintEntry);
						continue;
					}
				}

				MacroTrainCourse newTrain = newTimetable.getCourseByNumber(train.getTrainNumber()).orElseThrow(VerifyException::new);
				MacroTrainPathEntry newPathEntry = newTrain.getTrainPath().getEntry(dispatchingRulePathEntry.getIndex());
				newTimetableConstraint.addEntry(newPathEntry, timetableConstraintEntry);
			}

			newTimetable.addTimetableConstraint(newTimetableConstraint);
		}

		return newTimetable;
	}

	/**
	 * Holds, per split train, the pivot entry of the original course and the two courses that
	 * replace it.
	 */
	private final static class Replacement
	{
		private final MacroTrainPathEntry pivotEntry;
		private final MacroTrainCourse firstReplacementTrain;
		private final MacroTrainCourse secondReplacementTrain;

		public Replacement(MacroTrainPathEntry pivotEntry, MacroTrainCourse firstReplacementTrain, MacroTrainCourse secondReplacementTrain)
		{
			this.pivotEntry = pivotEntry;
			this.firstReplacementTrain = firstReplacementTrain;
			this.secondReplacementTrain = secondReplacementTrain;
		}

	}

	/**
	 * The transient replacement is left out because it is derived from newTrainNumber.
	 */
	@Override
	public int hashCode()
	{
		int hash = 3;
		hash = 89 * hash + Objects.hashCode(this.trainMatchers);
		hash = 89 * hash + Objects.hashCode(this.pathEntryMatchers);
		hash = 89 * hash + Objects.hashCode(this.newTrainNumber);
		return hash;
	}

	@Override
	public boolean equals(Object obj)
	{
		if(this == obj)
			return true;

		if(obj == null)
			return false;

		if(getClass() != obj.getClass())
			return false;

		final SplitTrainSimTransformation other = (SplitTrainSimTransformation) obj;
		if(!Objects.equals(this.newTrainNumber, other.newTrainNumber))
			return false;

		if(!Objects.equals(this.trainMatchers, other.trainMatchers))
			return false;

		if(!Objects.equals(this.pathEntryMatchers, other.pathEntryMatchers))
			return false;

		return true;
	}

	public static SplitTrainSimTransformationBuilder withNewTrainNumber(String newTrainNumber)
	{
		return new SplitTrainSimTransformationBuilder().withNewTrainNumber(newTrainNumber);
	}


	/**
	 * Shortcut for a builder whose expression appends the suffix to the train number.
	 */
	public static SplitTrainSimTransformationBuilder withSuffix(String suffix)
	{
		return new SplitTrainSimTransformationBuilder().withSuffix(suffix);
	}

	public static SplitTrainSimTransformationBuilder withPrefix(String prefix)
	{
		return new SplitTrainSimTransformationBuilder().withPrefix(prefix);
	}


	public static class SplitTrainSimTransformationBuilder
		extends AbstractSimulationTimetableTransformationBuilder<SplitTrainSimTransformation>
	{
		private String newTrainNumber;

		public SplitTrainSimTransformationBuilder withNewTrainNumber(String newTrainNumber)
		{
			this.newTrainNumber = newTrainNumber;

			return this;
		}

		/**
		 * For example, suffix B becomes the expression s/$/B/; a slash is rejected because it
		 * would end the expression early.
		 */
		public SplitTrainSimTransformationBuilder withSuffix(String suffix)
		{
			Preconditions.checkArgument(!suffix.contains("/"), "Suffix cannot contain a slash symbol."); // NOI18N 

			return withNewTrainNumber("s/$/" + suffix + "/"); // NOI18N 
		}

		/**
		 * For example, prefix X becomes s/^/X/, which puts X before the train number.
		 */
		public SplitTrainSimTransformationBuilder withPrefix(String prefix)
		{
			Preconditions.checkArgument(!prefix.contains("/"), "PRefix cannot contain a slash symbol."); // NOI18N 

			return withNewTrainNumber("s/^/" + prefix + "/"); // NOI18N 
		}

		@Override
		protected SplitTrainSimTransformation build(List<MacroTrainCourseMatcher> trainMatchers, List<MacroTrainPathEntryMatcher> pathEntryMatchers, List<TrainsetMatcher> trainsetMatchers)
		{
			// A split needs a pivot, so at least one entry matcher is required; the trainset
			// matchers are not used.
			Preconditions.checkArgument(pathEntryMatchers != null && !pathEntryMatchers.isEmpty(), "At least one PathEntryMatcher is required");

			return new SplitTrainSimTransformation(trainMatchers, pathEntryMatchers, newTrainNumber);
		}
	}

}
