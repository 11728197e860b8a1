/*
 * Registers the XStream XML form of the advanced dispatching-rule transformation. It becomes a
 * createAdvancedDispatchingRule element with station and description attributes. Each rule entry
 * is a child element named entry, carrying event, train, entryIndex and guard attributes.
 * getDependencies names one other configuration this one declares it depends on.
 */
package com.cyrilia.trilogy.simulation.transform;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurerWithDependencies;
import com.cyrilia.trilogy.simulation.transform.CreateAdvancedDispatchingRuleSimTimetableTransformation.AdvancedRuleEntry;

import org.openide.util.Lookup;

public class CreateAdvancedDispatchingRuleSimTimetableTransformationXStreamConfigurer implements XStreamConfigurerWithDependencies {

    /**
     * This array is returned by getDependencies.
     */
    private static final String[] DEPENDENCIES = new String[]{
        "text/operatingperiod+xml",};

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("createAdvancedDispatchingRule", CreateAdvancedDispatchingRuleSimTimetableTransformation.class);
        xStream.useAttributeFor(CreateAdvancedDispatchingRuleSimTimetableTransformation.class, "stationCode");
        // Items in advancedRuleEntries are written directly as entry elements, with no wrapping
        // list element.
        xStream.addImplicitCollection(CreateAdvancedDispatchingRuleSimTimetableTransformation.class,
                "advancedRuleEntries", "entry",
                AdvancedRuleEntry.class);
        // stationCode is first marked as an attribute and then renamed, so it appears in XML as
        // station.
        xStream.aliasAttribute(CreateAdvancedDispatchingRuleSimTimetableTransformation.class,
                "stationCode", "station");
        xStream.useAttributeFor(CreateAdvancedDispatchingRuleSimTimetableTransformation.class,
                "description");
        // All four entry fields become attributes; trainNumber and guardExpression are then
        // renamed to train and guard.
        xStream.useAttributeFor(AdvancedRuleEntry.class, "event");
        xStream.useAttributeFor(AdvancedRuleEntry.class, "trainNumber");
        xStream.useAttributeFor(AdvancedRuleEntry.class, "entryIndex");
        xStream.useAttributeFor(AdvancedRuleEntry.class, "guardExpression");
        xStream.aliasAttribute(AdvancedRuleEntry.class, "trainNumber", "train");
        xStream.aliasAttribute(AdvancedRuleEntry.class, "guardExpression", "guard");
    }

    @Override
    public String[] getDependencies() {
        return DEPENDENCIES;
    }
}
