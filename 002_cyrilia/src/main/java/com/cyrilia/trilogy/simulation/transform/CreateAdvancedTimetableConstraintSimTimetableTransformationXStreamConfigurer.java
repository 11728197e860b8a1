/*
 * Registers the XStream mapping that lets the advanced timetable-constraint transformation be read
 * from and written to XML. The transformation becomes a createAdvancedTimetableConstraint element
 * whose scalar settings are attributes. Each AdvancedConstraintEntry becomes a repeated entry
 * child with station, train, event, entryIndex and guard attributes. getDependencies names one
 * other configuration key that this one declares.
 */
package com.cyrilia.trilogy.simulation.transform;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.DurationToSecondsSingleValueConverter;
import com.cyrilia.trilogy.XStreamConfigurerWithDependencies;

import org.openide.util.Lookup;

public class CreateAdvancedTimetableConstraintSimTimetableTransformationXStreamConfigurer implements XStreamConfigurerWithDependencies {

    /**
     * Returned as the same array instance on every call.
     */
    private static final String[] DEPENDENCIES = {"text/operatingperiod+xml"};
    
    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("createAdvancedTimetableConstraint", CreateAdvancedTimetableConstraintSimTimetableTransformation.class);
        
        // As an implicit collection, the entries sit directly inside the element as entry
        // children, with no wrapper element for the list.
        xStream.addImplicitCollection(CreateAdvancedTimetableConstraintSimTimetableTransformation.class, "advancedConstraintEntries", "entry", CreateAdvancedTimetableConstraintSimTimetableTransformation.AdvancedConstraintEntry.class);
        
        // Both classes expose their station field under the same attribute name, station: here as
        // the transformation's default, and below as the per-entry value.
        xStream.aliasAttribute(CreateAdvancedTimetableConstraintSimTimetableTransformation.class, "defaultStationCode", "station");
        xStream.aliasAttribute(CreateAdvancedTimetableConstraintSimTimetableTransformation.AdvancedConstraintEntry.class, "stationCode", "station");
        xStream.useAttributeFor(CreateAdvancedTimetableConstraintSimTimetableTransformation.AdvancedConstraintEntry.class, "event");
        xStream.useAttributeFor(CreateAdvancedTimetableConstraintSimTimetableTransformation.AdvancedConstraintEntry.class, "trainNumber");
        xStream.useAttributeFor(CreateAdvancedTimetableConstraintSimTimetableTransformation.AdvancedConstraintEntry.class, "entryIndex");
        xStream.useAttributeFor(CreateAdvancedTimetableConstraintSimTimetableTransformation.AdvancedConstraintEntry.class, "guardExpression");
        
        xStream.aliasAttribute(CreateAdvancedTimetableConstraintSimTimetableTransformation.AdvancedConstraintEntry.class, "trainNumber", "train");
        
        xStream.aliasAttribute(CreateAdvancedTimetableConstraintSimTimetableTransformation.AdvancedConstraintEntry.class, "guardExpression", "guard");

        xStream.useAttributeFor(CreateAdvancedTimetableConstraintSimTimetableTransformation.class, "transferTime");
        // Each duration field gets its own local converter, so only these four attributes go
        // through DurationToSecondsSingleValueConverter, and the other fields keep XStream's
        // default handling.
        xStream.registerLocalConverter(CreateAdvancedTimetableConstraintSimTimetableTransformation.class, "transferTime", new DurationToSecondsSingleValueConverter());
        
        xStream.useAttributeFor(CreateAdvancedTimetableConstraintSimTimetableTransformation.class, "departureDelaySoftLimit");
        xStream.registerLocalConverter(CreateAdvancedTimetableConstraintSimTimetableTransformation.class, "departureDelaySoftLimit", new DurationToSecondsSingleValueConverter());
        
        xStream.useAttributeFor(CreateAdvancedTimetableConstraintSimTimetableTransformation.class, "departureDelayHardLimit");
        xStream.registerLocalConverter(CreateAdvancedTimetableConstraintSimTimetableTransformation.class, "departureDelayHardLimit", new DurationToSecondsSingleValueConverter());
        
        xStream.useAttributeFor(CreateAdvancedTimetableConstraintSimTimetableTransformation.class, "minimumWaitingTime");
        xStream.registerLocalConverter(CreateAdvancedTimetableConstraintSimTimetableTransformation.class, "minimumWaitingTime", new DurationToSecondsSingleValueConverter());
        
        // Description is mapped as an attribute even though equals and hashCode ignore it.
        xStream.useAttributeFor(CreateAdvancedTimetableConstraintSimTimetableTransformation.class, "description");
    }

    @Override
    public String[] getDependencies() {
        return DEPENDENCIES;
    }
}
