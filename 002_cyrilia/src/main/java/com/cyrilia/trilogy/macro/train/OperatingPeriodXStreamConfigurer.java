/*
 * Configures XStream for operating periods. Names, descriptions and each variant's key field
 * become attributes, and each variant gets its own element alias. Two local converters write a
 * boolean mask and a weekday set as strings of 0 and 1. When an element declared as
 * OperatingPeriod carries no class hint, XStream builds a TimetableWideOperatingPeriod.
 */
package com.cyrilia.trilogy.macro.train;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.SingleValueConverter;
import com.cyrilia.trilogy.XStreamConfigurer;

import java.time.DayOfWeek;
import java.util.EnumSet;
import java.util.Set;

import org.openide.util.Lookup;

public class OperatingPeriodXStreamConfigurer implements XStreamConfigurer {

	@Override
	public void configure(XStream xStream, Lookup lookup) {
		xStream.addImmutableType(OperatingPeriod.class, false);
		xStream.useAttributeFor(OperatingPeriod.class, "name");
		xStream.useAttributeFor(OperatingPeriod.class, "description");
		
		xStream.addDefaultImplementation(TimetableWideOperatingPeriod.class, OperatingPeriod.class);
		xStream.alias("operatingPeriod", TimetableWideOperatingPeriod.class);
		xStream.alias("singleDay", OperatingPeriod.SingleDayOperatingPeriod.class);
		xStream.alias("everyDay", OperatingPeriod.EveryDayOperatingPeriod.class);
		xStream.alias("dayOfWeek", OperatingPeriod.DayOfWeekOperatingPeriod.class);
		
		xStream.useAttributeFor(OperatingPeriod.SingleDayOperatingPeriod.class, "scheduledDate");
		xStream.useAttributeFor(OperatingPeriod.DayOfWeekOperatingPeriod.class, "dayOfWeek");
		
		xStream.useAttributeFor(TimetableWideOperatingPeriod.class, "bitMask");
		// Writes one character per mask element, e.g. true,false,true becomes 101. Reading makes
		// the mask as long as the string and treats every character other than 1 as false.
		xStream.registerLocalConverter(TimetableWideOperatingPeriod.class, "bitMask", new SingleValueConverter() {
			@Override
			public String toString(Object obj) {
				boolean[] bitmask = (boolean[]) obj;
				char[] charArray = new char[bitmask.length];
				for (int i = 0; i < bitmask.length; i++) {
					charArray[i] = bitmask[i] ? '1' : '0';
				}

				return new String(charArray);
			}

			@Override
			public Object fromString(String str) {
				char[] charArray = str.toCharArray();
				boolean[] bitmask = new boolean[str.length()];
				for (int i = 0; i < charArray.length; i++) {
					bitmask[i] = charArray[i] == '1';
				}

				return bitmask;
			}

			@Override
			public boolean canConvert(Class type) {
				return boolean[].class.equals(type);
			}
		});

		// Both aliases name the weekly class, so either element name is read into it.
		xStream.alias("weeklyOperatingPeriod", WeeklyOperatingPeriod.class);
		xStream.alias("weekly", WeeklyOperatingPeriod.class);
		xStream.useAttributeFor(WeeklyOperatingPeriod.class, "fromDate");
		xStream.useAttributeFor(WeeklyOperatingPeriod.class, "toDate");
		xStream.useAttributeFor(WeeklyOperatingPeriod.class, "daysOfWeek");
		xStream.registerLocalConverter(WeeklyOperatingPeriod.class, "daysOfWeek",
				new SingleValueConverter() {

					@Override
					public String toString(Object obj) {
						Set<DayOfWeek> daysOfWeek = (Set<DayOfWeek>) obj;
						
						// One character per weekday in ordinal order, Monday first; e.g. Monday to
						// Friday becomes 1111100.
						char[] charArray = new char[DayOfWeek.values().length];
						for (DayOfWeek dayOfWeek : DayOfWeek.values()) {
							charArray[dayOfWeek.ordinal()] = daysOfWeek.contains(dayOfWeek) ? '1' : '0';
						}

						return new String(charArray);
					}

					@Override
					public Object fromString(String str) {
						// A seven-character string of 0 and 1 is decoded by position; any other
						// string must be one of the three codes below.
						if (str.length() == DayOfWeek.values().length && str.matches("[01]+")) {
							Set<DayOfWeek> daysOfWeek = EnumSet.noneOf(DayOfWeek.class);
							char[] charArray = str.toCharArray();
							for (DayOfWeek dayOfWeek : DayOfWeek.values()) {
								if (charArray[dayOfWeek.ordinal()] == '1') {
									daysOfWeek.add(dayOfWeek);
								}
							}

							return daysOfWeek;
						} else {
							// SX gives Monday to Friday, SO gives Saturday only and Su gives
							// Sunday only; matching is case-sensitive.
							switch (str) {
								case "SX":

									return EnumSet.range(DayOfWeek.MONDAY, DayOfWeek.FRIDAY);
								case "SO":

									return EnumSet.of(DayOfWeek.SATURDAY);
								case "Su":

									return EnumSet.of(DayOfWeek.SUNDAY);
							}
						}
						
						// Any other string fails the read, including a string of 0 and 1 whose
						// length is not seven.
						throw new UnsupportedOperationException("Unsupported DoW: " + str);
					}

					@Override
					public boolean canConvert(Class type) {
						// Accepts any type, but it is registered only for the daysOfWeek field of
						// the weekly class.
						return true;
					}
				});
	}

}
