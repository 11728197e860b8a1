/*
 * Registers how XStream writes and reads timetable constraints. It sets element aliases for
 * constraints, schedules, stations, tracks, trains and the simulation constraint variants, and
 * writes the scalar constraint settings as attributes. A custom converter handles constraint
 * entries: it writes each entry as flat attributes that name the train by number and the station
 * by code. On reading, it rebuilds the entry against the Timetable that the Lookup held when
 * configure ran.
 */
package com.cyrilia.trilogy.macro.train;

import com.google.common.base.Strings;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.simulation.MacroActualTrainsTimetableConstraint;
import com.cyrilia.trilogy.simulation.MacroTrainCoursesTimetableConstraint;
import com.cyrilia.trilogy.timetable.Timetable;

import org.openide.util.Lookup;

public class MacroTrainsTimetableConstraintXStreamConfigurer implements XStreamConfigurer {

	@Override
	public void configure(XStream xStream, Lookup lookup) {
		xStream.alias("timetableConstraint", MacroTrainsTimetableConstraint.class);
		xStream.alias("timetableConstraintSchedule", MacroTrainsTimetableConstraintSchedule.class);
		xStream.alias("stationTrack", MacroStationTrack.class);
		xStream.alias("station", MacroStation.class);
		xStream.alias("train", MacroTrain.class);

		// With the second argument false, these types are immutable and not referenceable, so
		// XStream writes each occurrence in full instead of a back-reference to an earlier
		// element.
		xStream.addImmutableType(MacroStation.class, false);
		xStream.addImmutableType(MacroStationTrack.class, false);

		// Implicit collections put the constraints, and each constraint's entries, directly under
		// their parent element with no wrapping list element; entries appear as elements named
		// entry.
		xStream.addImplicitCollection(MacroTrainsTimetableConstraints.class, "timetableConstraints");
		xStream.addImplicitCollection(MacroTrainsTimetableConstraint.class, "timetableConstraintEntries", "entry",
				MacroTrainsTimetableConstraintEntry.class);
		
		xStream.alias("actualTimetableConstraint", MacroActualTrainsTimetableConstraint.class);
		xStream.alias("coursesTimetableConstraint", MacroTrainCoursesTimetableConstraint.class);

		// These settings become attributes of the constraint element rather than child elements.
		xStream.useAttributeFor(MacroTrainsTimetableConstraint.class, "transferTime");
		xStream.useAttributeFor(MacroTrainsTimetableConstraint.class, "departureDelaySoftLimit");
		xStream.useAttributeFor(MacroTrainsTimetableConstraint.class, "departureDelayHardLimit");
		xStream.useAttributeFor(MacroTrainsTimetableConstraint.class, "minimumWaitingTime");
		xStream.useAttributeFor(MacroTrainsTimetableConstraint.class, "description");

		xStream.addImmutableType(MacroTrain.class, false);

		// Resolved once, when configure runs, not per entry; every entry this XStream reads is
		// bound to this one timetable, and to null if the Lookup holds no Timetable.
		Timetable timetable = lookup.lookup(Timetable.class);

		xStream.registerConverter(new Converter() {
			@Override
			public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
				MacroTrainsTimetableConstraintEntry timetableConstraintEntry = (MacroTrainsTimetableConstraintEntry) source;

				// The train and the station go out as plain identifiers, not as nested objects.
				writer.addAttribute("trainNumber", timetableConstraintEntry.getTrainNumber());
				writer.addAttribute("station", timetableConstraintEntry.getMacroStation().getCode());
				writer.addAttribute("entryIndex", String.valueOf(timetableConstraintEntry.getEntryIndex()));
				writer.addAttribute("event", timetableConstraintEntry.getEvent().name());
				// The optional attributes are left out when null, and the discriminator also when
				// empty, so reading yields null for them in both cases.
				if (!Strings.isNullOrEmpty(timetableConstraintEntry.getDiscriminator())) {
					writer.addAttribute("discriminator", timetableConstraintEntry.getDiscriminator());
				}
				if (timetableConstraintEntry.getGuardExpression() != null) {
					writer.addAttribute("guardExpression", timetableConstraintEntry.getGuardExpression());
				}
			}

			@Override
			public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
				// entryIndex and event are required. A missing index makes parseInt throw
				// NumberFormatException, a missing event makes valueOf throw NullPointerException,
				// and an unknown event name throws IllegalArgumentException.
				int index = Integer.parseInt(reader.getAttribute("entryIndex"));
				String trainNumber = reader.getAttribute("trainNumber");
				String discriminator = reader.getAttribute("discriminator");
				String guardExpression = reader.getAttribute("guardExpression");
				MacroTrainsTimetableConstraintEvent event = MacroTrainsTimetableConstraintEvent
						.valueOf(reader.getAttribute("event"));
				return new MacroTrainsTimetableConstraintEntry(timetable, trainNumber, discriminator, index, event,
						guardExpression);
			}

			@Override
			public boolean canConvert(Class type) {
				// Uses an exact class match, so subclasses of the entry type are not handled here.
				return MacroTrainsTimetableConstraintEntry.class.equals(type);
			}
		});
	}

}
