/*
 * Sets up XML aliases, implicit collections and two converters for dispatching rules. Entries are
 * written as attributes: entry index, station code, train number, event, and a discriminator and
 * guard expression when present. They are read back bound to the timetable taken from the lookup,
 * and their path entries are resolved later. Stations are written with their UUID and code and
 * read back by UUID through the macro's station resolver. The Macro must be present in the lookup.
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
import com.cyrilia.trilogy.macro.Macro;
import com.cyrilia.trilogy.macro.MacroResolver;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.simulation.MacroActualTrainsDispatchingRule;
import com.cyrilia.trilogy.simulation.MacroTrainCoursesDispatchingRule;
import com.cyrilia.trilogy.timetable.Timetable;

import org.openide.util.Lookup;

public class MacroTrainsDispatchingRuleXStreamConfigurer implements XStreamConfigurer {

  @Override
  public void configure(XStream xStream, Lookup lookup) {
      xStream.alias("dispatchingRule", MacroTrainsDispatchingRule.class);
      xStream.alias("dispatchingRuleSchedule", MacroTrainsDispatchingRuleSchedule.class);
      xStream.alias("stationTrack", MacroStationTrack.class);
      xStream.alias("station", MacroStation.class);
      xStream.alias("train", MacroTrain.class);
      // The false flag makes XStream write each station in full instead of by reference.
      xStream.addImmutableType(MacroStation.class, false);
      xStream.addImmutableType(MacroStationTrack.class, false);

    xStream.addImplicitCollection(MacroTrainsDispatchingRules.class, "dispatchingRules");
    // Entries appear directly under the rule element as "train" elements, with no wrapping
    // collection element.
    xStream.addImplicitCollection(MacroTrainsDispatchingRule.class, "dispatchingRuleEntries", "train", MacroTrainsDispatchingRuleEntry.class);
    xStream.alias("actualDispatchingRule", MacroActualTrainsDispatchingRule.class);
    xStream.alias("coursesDispatchingRule", MacroTrainCoursesDispatchingRule.class);
    xStream.useAttributeFor(MacroTrainCoursesDispatchingRule.class, "description");

    // Skips any controlPoint element in the input; the control point is derived from the entries,
    // not stored.
    xStream.ignoreUnknownElements("controlPoint");

    xStream.addImmutableType(MacroTrain.class, false);

    Macro macro = lookup.lookup(Macro.class);
    // The assertion only runs when assertions are enabled.
    assert macro != null;
    MacroResolver macroResolver = macro.getMacroStationResolver();
    // Read once here and captured by the entry converter, so every entry read gets this timetable,
    // even if it is null.
    Timetable timetable = lookup.lookup(Timetable.class);

    xStream.registerConverter(new Converter() {
      @Override
      public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        MacroTrainsDispatchingRuleEntry dispatchingRuleEntry = (MacroTrainsDispatchingRuleEntry) source;
        writer.addAttribute("entryIndex", String.valueOf(dispatchingRuleEntry.getEntryIndex()));
        // Finding the station resolves the path entry, so writing needs a timetable in which the
        // train can be found. The station attribute is not read back.
        writer.addAttribute("station", dispatchingRuleEntry.getMacroStation().getCode());
        writer.addAttribute("trainNumber", dispatchingRuleEntry.getTrainNumber());
        writer.addAttribute("event", dispatchingRuleEntry.getEvent().name());
        // Both null and empty discriminators are left out; on reading, a missing attribute gives
        // null.
        if (!Strings.isNullOrEmpty(dispatchingRuleEntry.getDiscriminator())) {
          writer.addAttribute("discriminator", dispatchingRuleEntry.getDiscriminator());
        }
        // Written whenever it is not null, even if empty.
        if (dispatchingRuleEntry.getGuardExpression() != null) {
          writer.addAttribute("guardExpression", dispatchingRuleEntry.getGuardExpression());
        }
      }

      @Override
      public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        // parseInt throws NumberFormatException when the attribute is missing or not numeric.
        // valueOf below throws IllegalArgumentException for an unknown event name.
        int index = Integer.parseInt(reader.getAttribute("entryIndex"));
        String trainNumber = reader.getAttribute("trainNumber");
        String discriminator = reader.getAttribute("discriminator");
        String guardExpression = reader.getAttribute("guardExpression");
        MacroTrainsDispatchingRuleEvent event = MacroTrainsDispatchingRuleEvent.valueOf(reader.getAttribute("event"));
        // The entry has no cached path entry; it resolves through the timetable on first use.
        return new MacroTrainsDispatchingRuleEntry(timetable, trainNumber, discriminator, index, event, guardExpression);
      }

      @Override
      public boolean canConvert(Class type) {
        // Matches this exact class only, not subclasses.
        return MacroTrainsDispatchingRuleEntry.class.equals(type);
      }
    });

    // Stations are written by UUID and resolved back through the macro resolver.
    xStream.registerConverter(new Converter() {
      @Override
      public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        MacroStation macroStation = (MacroStation) source;
        writer.addAttribute("uuid", macroStation.getUUID());
        writer.addAttribute("station", macroStation.getCode());
      }

      @Override
      public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        String uuid = reader.getAttribute("uuid");
        // Only the UUID is used; the written station code is ignored when reading.
        return macroResolver.getStation(uuid);
      }

      @Override
      public boolean canConvert(Class type) {
        // isAssignableFrom also covers subclasses of MacroStation.
        return MacroStation.class.isAssignableFrom(type);
      }
    });
  }

}
