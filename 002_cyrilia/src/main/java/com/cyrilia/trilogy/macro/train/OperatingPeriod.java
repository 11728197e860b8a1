/*
 * Models when a service runs as a predicate on dates, with an optional name and description.
 * Static factories build the everyday, single-date, weekday and timetable-wide variants. Each
 * subclass supplies test: the nested ones compare against one date or one weekday, or accept every
 * date. The timetable-wide variant instead takes a bitmask created from a TimetablePeriod.
 */
package com.cyrilia.trilogy.macro.train;

import com.google.common.base.Strings;
import com.cyrilia.trilogy.timetable.Timetable;
import com.cyrilia.trilogy.timetable.TimetablePeriod;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Arrays;
import java.util.Locale;
import java.util.function.Predicate;

public abstract class OperatingPeriod implements Predicate<LocalDate> {
	public static final String MIME_TYPE = "text/operatingperiod+xml"; //$NON-NLS-1$
	
	protected final String name, description;
	
	public OperatingPeriod(String name, String description) {
		this.name = name;
		this.description = description;
	}
	
	public OperatingPeriod() {
		this.name = null;
		this.description = null;
	}
	
	public OperatingPeriod(OperatingPeriod copyFrom) {
		this.name = copyFrom.name;
		this.description = copyFrom.description;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Falls back to the name when no description is set, so this returns null only when both are
	 * null.
	 */
	public String getDescription() {
		return description == null ? name : description;
	}
	
	/**
	 * Returns this instance itself, not a copy.
	 */
	protected OperatingPeriod cloneOperatingPeriod() {
		return this;
	}
	
	@Override
	public abstract boolean test(LocalDate localDate);

	/**
	 * Does nothing in the base type; MacroTrainsTimetableConstraintSchedule.setOwner calls it
	 * whenever a schedule's owner changes.
	 */
	void setOwner(Timetable timetable) {
	}
	
	@Override
	public String toString() {
		// A null or empty name displays as Custom.
		if (Strings.isNullOrEmpty(name)) {
			return "Custom";
		} else {
			return name;
		}
	}
	
	public static OperatingPeriod everyday() {
		return new EveryDayOperatingPeriod();
	}
	
	/**
	 * Takes the bitmask the period creates and sets every element to true, so the result is active
	 * at every position of the mask.
	 */
	public static OperatingPeriod everyday(TimetablePeriod timetablePeriod) {
		boolean[] bitMask = timetablePeriod.createBitmask();
		Arrays.fill(bitMask, true);
		return new TimetableWideOperatingPeriod(timetablePeriod, bitMask);
	}
	
	public static OperatingPeriod singleDay(LocalDate scheduledDate) {
		return new SingleDayOperatingPeriod(scheduledDate);
	}
	
	public static OperatingPeriod dayOfWeek(DayOfWeek dayOfWeek) {
		return new DayOfWeekOperatingPeriod(dayOfWeek);
	}
	
	public static class SingleDayOperatingPeriod extends OperatingPeriod {
		private final LocalDate scheduledDate;

		public SingleDayOperatingPeriod(LocalDate scheduledDate) {
			this.scheduledDate = scheduledDate;
		}

		@Override
		public boolean test(LocalDate localDate) {
			// Matches only that exact date; a null argument throws NullPointerException.
			return localDate.equals(scheduledDate);
		}
		
		@Override
		public String toString() {
			return scheduledDate.toString();
		}
	}
	
	public static class EveryDayOperatingPeriod extends OperatingPeriod {

		@Override
		public boolean test(LocalDate localDate) {
			return true;
		}
		
		@Override
		public String toString() {
			return "Everyday";
		}
	}
	
	public static class DayOfWeekOperatingPeriod extends OperatingPeriod {
		private final DayOfWeek dayOfWeek;

		public DayOfWeekOperatingPeriod(DayOfWeek dayOfWeek) {
			this.dayOfWeek = dayOfWeek;
		}

		@Override
		public boolean test(LocalDate localDate) {
			return localDate.getDayOfWeek() == dayOfWeek;
		}

		@Override
		public String toString() {
			// The weekday name follows the JVM default locale, e.g. "Every Monday" in English.
			return "Every " + dayOfWeek.getDisplayName(TextStyle.FULL, Locale.getDefault());
		}

	}
}
