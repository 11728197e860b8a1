/*
 * Registers XStream mappings so a CreateAdvancedTimetableConstraintTimetableTransformation reads
 * and writes as a createAdvancedTimetableConstraint element, with its AdvancedConstraintEntry
 * items as repeated entry children. Both the default station and each entry's station use the XML
 * name station, while train and guard stand for trainNumber and guardExpression. The four time
 * fields become attributes read and written through DurationToSecondsSingleValueConverter, and
 * description is written as a plain attribute. getDependencies reports one dependency key.
 */
package com.cyrilia.trilogy.timetable.transform;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.DurationToSecondsSingleValueConverter;
import com.cyrilia.trilogy.XStreamConfigurerWithDependencies;

import org.openide.util.Lookup;

public class CreateAdvancedTimetableConstraintTimetableTransformationXStreamConfigurer implements XStreamConfigurerWithDependencies {

  private final static String[] DEPENDENCIES = {"text/operatingperiod+xml"};

  @Override
  public void configure(XStream xStream, Lookup lookup) {
    xStream.alias("createAdvancedTimetableConstraint", 
            CreateAdvancedTimetableConstraintTimetableTransformation.class);
    // Entries sit directly inside the root element as entry elements, with no wrapper element for
    // the list.
    xStream.addImplicitCollection(CreateAdvancedTimetableConstraintTimetableTransformation.class, 
            "advancedConstraintEntries", "entry", 
            CreateAdvancedTimetableConstraintTimetableTransformation.AdvancedConstraintEntry.class);
    // The root's default station and an entry's own station share the name station, but on
    // different elements, so they do not clash.
    xStream.aliasAttribute(CreateAdvancedTimetableConstraintTimetableTransformation.class,
            "defaultStationCode", "station");
    xStream.aliasAttribute(CreateAdvancedTimetableConstraintTimetableTransformation.AdvancedConstraintEntry.class,
            "stationCode", "station");
    xStream.useAttributeFor(CreateAdvancedTimetableConstraintTimetableTransformation.AdvancedConstraintEntry.class,
            "event");
    xStream.useAttributeFor(CreateAdvancedTimetableConstraintTimetableTransformation.AdvancedConstraintEntry.class,
            "trainNumber");
    xStream.useAttributeFor(CreateAdvancedTimetableConstraintTimetableTransformation.AdvancedConstraintEntry.class,
            "entryIndex");
    xStream.useAttributeFor(CreateAdvancedTimetableConstraintTimetableTransformation.AdvancedConstraintEntry.class,
            "guardExpression");
    xStream.aliasAttribute(CreateAdvancedTimetableConstraintTimetableTransformation.AdvancedConstraintEntry.class,
            "trainNumber", "train");
    xStream.aliasAttribute(CreateAdvancedTimetableConstraintTimetableTransformation.AdvancedConstraintEntry.class,
            "guardExpression", "guard");
    
    // Each converter is registered locally for one named field of this class only, so int fields
    // elsewhere are unaffected.
    xStream.useAttributeFor(CreateAdvancedTimetableConstraintTimetableTransformation.class, "transferTime");
    xStream.registerLocalConverter(CreateAdvancedTimetableConstraintTimetableTransformation.class, "transferTime",
            new DurationToSecondsSingleValueConverter());
    xStream.useAttributeFor(CreateAdvancedTimetableConstraintTimetableTransformation.class, "departureDelaySoftLimit");
    xStream.registerLocalConverter(CreateAdvancedTimetableConstraintTimetableTransformation.class, "departureDelaySoftLimit",
            new DurationToSecondsSingleValueConverter());
    xStream.useAttributeFor(CreateAdvancedTimetableConstraintTimetableTransformation.class, "departureDelayHardLimit");
    xStream.registerLocalConverter(CreateAdvancedTimetableConstraintTimetableTransformation.class, "departureDelayHardLimit",
            new DurationToSecondsSingleValueConverter());
    xStream.useAttributeFor(CreateAdvancedTimetableConstraintTimetableTransformation.class, "minimumWaitingTime");
    xStream.registerLocalConverter(CreateAdvancedTimetableConstraintTimetableTransformation.class, "minimumWaitingTime",
            new DurationToSecondsSingleValueConverter());
    xStream.useAttributeFor(CreateAdvancedTimetableConstraintTimetableTransformation.class, "description");
  }

  @Override
  public String[] getDependencies() {
    return DEPENDENCIES;
  }

}
