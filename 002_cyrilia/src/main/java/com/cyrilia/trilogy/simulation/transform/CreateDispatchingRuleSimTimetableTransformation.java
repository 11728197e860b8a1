/*
 * Turns a configured pair of train numbers into dispatching rules that link one visit of each
 * train at a given station. The builder from atStation gathers the settings, build creates the
 * immutable transformation, and readResolve checks the same fields when the object is read back
 * through XStream. transform first runs isValid against the given timetable. If any check fails,
 * it logs a warning and hands back the timetable unchanged; otherwise it works on a mutable copy
 * and adds one rule for each pair of courses whose chosen visits fall within 12 hours of each
 * other.
 */
package com.cyrilia.trilogy.simulation.transform;

import com.google.common.collect.Iterables;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainsDispatchingRuleEvent;
import com.cyrilia.trilogy.simulation.MacroTrainCoursesDispatchingRule;
import com.cyrilia.trilogy.simulation.MutableSimulationTimetable;
import com.cyrilia.trilogy.simulation.SimulationTimetable;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateDispatchingRuleSimTimetableTransformation implements SimulationTimetableTransformation {
	private static final Logger logger = LoggerFactory.getLogger(CreateDispatchingRuleSimTimetableTransformation.class);
	
	private final String station;
	private final String description;
	private final MacroTrainsDispatchingRuleEvent firstTrainEvent;
	private final String firstTrainNumber;
	/**
	 * Zero-based count of visits to station along the first train's path: 0 picks the first entry
	 * whose station code equals station, 1 the second, and so on; secondTrainEntryIndex has the
	 * same meaning for the other train.
	 */
	private final int firstTrainEntryIndex;
	/**
	 * Allowed delay of the first train in seconds; null means the first entry is added to the rule
	 * without a condition.
	 */
	private final Integer firstTrainMaxDelay;
	private final MacroTrainsDispatchingRuleEvent secondTrainEvent;
	private final String secondTrainNumber;
	private final int secondTrainEntryIndex;
	
	/**
	 * Private, so instances come from the builder or from XStream, which sets the fields directly
	 * and then calls readResolve.
	 */
	private CreateDispatchingRuleSimTimetableTransformation(String station, String description, 
	        MacroTrainsDispatchingRuleEvent firstTrainEvent, String firstTrainNumber,
			int firstTrainEntryIndex, Integer firstTrainMaxDelay,
			MacroTrainsDispatchingRuleEvent secondTrainEvent, String secondTrainNumber,
			int secondTrainEntryIndex) {
		this.station = station;
		this.description = description;
		this.firstTrainEvent = firstTrainEvent;
		this.firstTrainNumber = firstTrainNumber;
		this.firstTrainEntryIndex = firstTrainEntryIndex;
		this.firstTrainMaxDelay = firstTrainMaxDelay;
		this.secondTrainEvent = secondTrainEvent;
		this.secondTrainNumber = secondTrainNumber;
		this.secondTrainEntryIndex = secondTrainEntryIndex;
	}

	/**
	 * Checks run in order and stop at the first failure, each logging a warning. The entry checks
	 * need every course of each number to pass, while the final time check needs only one pair of
	 * courses to pass.
	 */
	private boolean isValid(SimulationTimetable originalTimetable) {
		// Verify if station was configured
		if (station == null || station.isEmpty()) {
			logger.warn("CreateDispatchingRule requires a valid station. {} - {} @ {}", firstTrainNumber, secondTrainNumber, station);
			return false;
		}

		// Verify if first train exists on the timetable
		if (Iterables.isEmpty(originalTimetable.getCoursesByNumber(firstTrainNumber))) {
			logger.warn("CreateDispatchingRule requires a valid first train. {} - {} @ {}", firstTrainNumber, secondTrainNumber, station);
			return false;
		}
		
		// Verify if second train exists on the timetable
		if (Iterables.isEmpty(originalTimetable.getCoursesByNumber(secondTrainNumber))) {
			logger.warn("CreateDispatchingRule requires a valid second train. {} - {} @ {}", firstTrainNumber, secondTrainNumber, station);
			return false;
		}
		
		// Verify if first train entry is valid
		for (MacroTrainCourse firstTrain : originalTimetable.getCoursesByNumber(firstTrainNumber)) {
			// skip(index).count() is zero when the path has index or fewer entries at the station;
			// for example, with index 1 a course that passes the station only once fails, since
			// there is no second visit.
			if (firstTrain.getTrainPath().getEntries().stream().filter(e -> e.getStation().getCode().equals(station)).skip(firstTrainEntryIndex).count() == 0) {
				logger.warn("CreateDispatchingRule requires a valid first train entry. {} - {} @ {}, on day {}", firstTrainNumber, secondTrainNumber, station, firstTrain.getScheduleDate());
				return false;
			}
		}
		
		// Verify if second train entry is valid
		for (MacroTrainCourse secondTrain : originalTimetable.getCoursesByNumber(secondTrainNumber)) {
			 if (secondTrain.getTrainPath().getEntries().stream().filter(e -> e.getStation().getCode().equals(station)).skip(secondTrainEntryIndex).count() == 0) {
				logger.warn("CreateDispatchingRule requires a valid second train entry. {} - {} @ {}, on day {}", firstTrainNumber, secondTrainNumber, station, secondTrain.getScheduleDate());
				return false;
			}
		}
		
		// Check if both trains go through the station within less than 12hs of difference
		for (MacroTrainCourse firstTrain : originalTimetable.getCoursesByNumber(firstTrainNumber)) {
			for (MacroTrainCourse secondTrain : originalTimetable.getCoursesByNumber(secondTrainNumber)) {
				// Check difference between earliest times
				MacroTrainPathEntry firstEntry = firstTrain.getTrainPath().getEntries().stream().filter(e -> e.getStation().getCode().equals(station)).skip(firstTrainEntryIndex).findFirst().get();
				MacroTrainPathEntry secondEntry = secondTrain.getTrainPath().getEntries().stream().filter(e -> e.getStation().getCode().equals(station)).skip(secondTrainEntryIndex).findFirst().get();
				// 12 * 3600 is 43200, the 12-hour limit named in the warning below, compared with
				// the raw difference of getEarliestTime values; earliest times 3600 and 46800
				// differ by exactly 43200 and still pass.
				if (Math.abs(firstEntry.getEarliestTime() - secondEntry.getEarliestTime()) <= 12 * 3600)
					return true;
			}
		}
		
		// Reached only when no pair of courses met the 12-hour limit.
		logger.warn("CreateDispatchingRule requires two train entries less than 12 hours apart. {} - {} @ {}", firstTrainNumber, secondTrainNumber, station);
		return false;
	}
	
	@Override
	public SimulationTimetable transform(SimulationTimetable originalTimetable) {
		// A configuration that fails validation is not an error here: the caller gets back the
		// very same timetable object.
		if (!isValid(originalTimetable))
			return originalTimetable;
		
		// Courses and entries are looked up on the copy, and each rule is built against the same
		// copy, so the new rules never reach the original timetable.
		final MutableSimulationTimetable newTimetable = originalTimetable.toMutable();
		for (MacroTrainCourse firstTrain : newTimetable.getCoursesByNumber(firstTrainNumber)) {
			final MacroTrainPathEntry firstEntry = firstTrain.getTrainPath().getEntries().stream().filter(e -> e.getStation().getCode().equals(station)).skip(firstTrainEntryIndex).findFirst().get();
			if (firstEntry == null)
				// This should never happen
				continue;
			
			// Every course of the second number is tried against every course of the first, and a
			// pair gets a rule only when both chosen visits are within 12 hours; with two courses
			// of each number, all within the window, four rules are added.
			for (MacroTrainCourse secondTrain : newTimetable.getCoursesByNumber(secondTrainNumber)) {
				// Check difference between earliest times
				final MacroTrainPathEntry secondEntry = secondTrain.getTrainPath().getEntries().stream().filter(e -> e.getStation().getCode().equals(station)).skip(secondTrainEntryIndex).findFirst().get();
				if (secondEntry != null && Math.abs(firstEntry.getEarliestTime() - secondEntry.getEarliestTime()) <= 12 * 3600) {
					// Each qualifying pair gets its own rule object carrying the configured
					// description.
					final MacroTrainCoursesDispatchingRule rule = new MacroTrainCoursesDispatchingRule(newTimetable, description);
					if (firstTrainMaxDelay != null) {
						// The condition text names arrival delay only when the first train's event
						// is ENTER at a station that is not its origin; an origin entry, or any
						// other event, uses departure delay. With a max delay of 300 and ENTER at
						// a mid-path stop, the text is "estimated arrival delay <= 300".
						if (firstTrainEvent == MacroTrainsDispatchingRuleEvent.ENTER && !firstEntry.isOrigin())
							rule.addEntry(firstEntry, firstTrainEvent, "estimated arrival delay <= " + firstTrainMaxDelay);
						else
							rule.addEntry(firstEntry, firstTrainEvent, "estimated departure delay <= " + firstTrainMaxDelay);
					} else
						rule.addEntry(firstEntry, firstTrainEvent);
					// The second entry is added after the first and never carries a condition.
					rule.addEntry(secondEntry, secondTrainEvent);
					newTimetable.addDispatchingRule(rule);
				}
			}
		}
		
		return newTimetable;
	}
	
	/**
	 * Defines a post unmarshal validation.
	 * 
	 * @return this object after validation.
	 */
	public Object readResolve() {
		// XStream, like Java serialization, calls readResolve after reading an object, so throwing
		// here rejects a configuration that lacks a station, an event or a train number. A
		// negative index is rejected because Stream.skip throws IllegalArgumentException on a
		// negative count.
		if (station == null || station.isEmpty())
			throw new IllegalStateException("CreateDispatchingRule requires a valid station.");
		if (firstTrainEvent == null)
			throw new IllegalStateException("Missing 'firstTrainEvent' in CreateDispatchingRule transformation");
		if (secondTrainEvent == null)
			throw new IllegalStateException("Missing 'secondTrainEvent' in CreateDispatchingRule transformation");
		if (firstTrainNumber == null || firstTrainNumber.isEmpty())
			throw new IllegalStateException("Missing 'firstTrain' in CreateDispatchingRule transformation");
		if (secondTrainNumber == null || secondTrainNumber.isEmpty())
			throw new IllegalStateException("Missing 'secondTrain' in CreateDispatchingRule transformation");
		if (station == null || station.isEmpty())
			throw new IllegalStateException("CreateDispatchingRule requires a valid station.");
		if (firstTrainEntryIndex < 0)
			throw new IllegalStateException("Negative 'firstTrainEntryIndex' in CreateDispatchingRule transformation");
		if (secondTrainEntryIndex < 0)
			throw new IllegalStateException("Negative 'secondTrainEntryIndex' in CreateDispatchingRule transformation");
		return this;
	}
	
	/**
	 * hashCode and equals cover the same eight fields, and description takes part in neither, so
	 * two transformations that differ only in description compare equal.
	 */
	@Override
	public int hashCode() {
		int hash = 7;
		hash = 83 * hash + Objects.hashCode(this.station);
		hash = 83 * hash + Objects.hashCode(this.firstTrainEvent);
		hash = 83 * hash + Objects.hashCode(this.firstTrainNumber);
		hash = 83 * hash + this.firstTrainEntryIndex;
		hash = 83 * hash + Objects.hashCode(this.firstTrainMaxDelay);
		hash = 83 * hash + Objects.hashCode(this.secondTrainEvent);
		hash = 83 * hash + Objects.hashCode(this.secondTrainNumber);
		hash = 83 * hash + this.secondTrainEntryIndex;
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
		final CreateDispatchingRuleSimTimetableTransformation other = (CreateDispatchingRuleSimTimetableTransformation) obj;
		if (this.firstTrainEntryIndex != other.firstTrainEntryIndex) {
			return false;
		}
		if (this.secondTrainEntryIndex != other.secondTrainEntryIndex) {
			return false;
		}
		if (!Objects.equals(this.station, other.station)) {
			return false;
		}
		if (!Objects.equals(this.firstTrainNumber, other.firstTrainNumber)) {
			return false;
		}
		if (!Objects.equals(this.secondTrainNumber, other.secondTrainNumber)) {
			return false;
		}
		if (this.firstTrainEvent != other.firstTrainEvent) {
			return false;
		}
		if (!Objects.equals(this.firstTrainMaxDelay, other.firstTrainMaxDelay)) {
			return false;
		}
		if (this.secondTrainEvent != other.secondTrainEvent) {
			return false;
		}
		return true;
	}
	
	/**
	 * Entry point for configuring in code. The station code is fixed here, and the builder starts
	 * with both entry indices at 0 and no max delay.
	 */
	public static CreateDispatchingRuleSimTimetableTransformationBuilder atStation(String stationCode) {
		return new CreateDispatchingRuleSimTimetableTransformationBuilder(stationCode);
	}
	
	/**
	 * The setters do no checks, and build passes whatever was set, including nulls, straight to
	 * the constructor.
	 */
	public static class CreateDispatchingRuleSimTimetableTransformationBuilder {
		private final String station;
		private String description;
		private MacroTrainsDispatchingRuleEvent firstTrainEvent;
		private String firstTrainNumber;
		private int firstTrainEntryIndex;
		private Integer firstTrainMaxDelay;
		private MacroTrainsDispatchingRuleEvent secondTrainEvent;
		private String secondTrainNumber;
		private int secondTrainEntryIndex;
		
		public CreateDispatchingRuleSimTimetableTransformationBuilder(String station) {
			this.station = station;
		}
		
		public CreateDispatchingRuleSimTimetableTransformationBuilder withDescription(String description) {
			this.description = description;
			return this;
		}
		
		public CreateDispatchingRuleSimTimetableTransformationBuilder withFirstTrain(String trainNumber, int entryIndex, MacroTrainsDispatchingRuleEvent event) {
			this.firstTrainNumber = trainNumber;
			this.firstTrainEvent = event;
			this.firstTrainEntryIndex = entryIndex;
			return this;
		}
		
		/**
		 * Shorthand for entry index 0, the train's first visit to the station.
		 */
		public CreateDispatchingRuleSimTimetableTransformationBuilder withFirstTrain(String trainNumber, MacroTrainsDispatchingRuleEvent event) {
			return this.withFirstTrain(trainNumber, 0, event);
		}
		
		public CreateDispatchingRuleSimTimetableTransformationBuilder withSecondTrain(String trainNumber, int entryIndex, MacroTrainsDispatchingRuleEvent event) {
			this.secondTrainNumber = trainNumber;
			this.secondTrainEvent = event;
			this.secondTrainEntryIndex = entryIndex;
			return this;
		}
		
		public CreateDispatchingRuleSimTimetableTransformationBuilder withSecondTrain(String trainNumber, MacroTrainsDispatchingRuleEvent event) {
			return this.withSecondTrain(trainNumber, 0, event);
		}
		
		public CreateDispatchingRuleSimTimetableTransformationBuilder withMaxDelaySeconds(Integer delaySeconds) {
			this.firstTrainMaxDelay = delaySeconds;
			return this;
		}
		
		public CreateDispatchingRuleSimTimetableTransformationBuilder withMaxDelayMinutes(Integer delayMinutes) {
			// Converts to seconds before storing, so 5 minutes becomes 300; the single max-delay
			// field applies only to the first train.
			return this.withMaxDelaySeconds(delayMinutes * 60);
		}
		
		public CreateDispatchingRuleSimTimetableTransformation build() {
			return new CreateDispatchingRuleSimTimetableTransformation(station, description, firstTrainEvent, 
					firstTrainNumber, firstTrainEntryIndex, firstTrainMaxDelay,
					secondTrainEvent, secondTrainNumber, secondTrainEntryIndex);
		}
	}
}
