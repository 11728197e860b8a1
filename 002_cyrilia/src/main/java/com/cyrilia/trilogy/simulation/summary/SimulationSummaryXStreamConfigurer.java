/*
 * Sets up how an XStream instance writes simulation summaries and their parts as XML. Scalar
 * fields of the summary, its items, tags, delay scenario, version and licensing data become
 * attributes, several under shorter names. The summary's three nested objects and the item
 * subclasses get element aliases, and the errors, items and tags lists are written as repeated
 * child elements without a wrapping list element. The Lookup argument is not used here.
 */
package com.cyrilia.trilogy.simulation.summary;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.simulation.state.SimulationSummaryItemDTO;

import org.openide.util.Lookup;

public class SimulationSummaryXStreamConfigurer implements XStreamConfigurer {

  @Override
  public void configure(XStream xStream, Lookup lkp) {
    // successful is stored as a field, so it is written and read back as the attribute rather than
    // recomputed from the error list.
    xStream.useAttributeFor(SimulationSummary.class, "elapsedMillis");
    xStream.useAttributeFor(SimulationSummary.class, "successful");
    // aliasAttribute both renames the field and writes it as an attribute, so the summary carries
    // name and started attributes.
    xStream.aliasAttribute(SimulationSummary.class, "simulationName", "name");
    xStream.aliasAttribute(SimulationSummary.class, "timeStarted", "started");

    xStream.useAttributeFor(SimulationSummaryItemDTO.class, "name");
    xStream.useAttributeFor(SimulationSummaryItemDTO.class, "displayName");
    xStream.useAttributeFor(SimulationSummaryItemDTO.class, "displayValue");
    xStream.useAttributeFor(SimulationSummaryItemDTO.class, "description");

    // The value attribute is declared for each concrete item class. MissingItem gets an element
    // alias below but no value attribute, so any value field it has stays a child element.
    xStream.useAttributeFor(SimulationSummaryItemDTO.IntegerItem.class, "value");
    xStream.useAttributeFor(SimulationSummaryItemDTO.DoubleItem.class, "value");
    xStream.useAttributeFor(SimulationSummaryItemDTO.StringItem.class, "value");
    xStream.useAttributeFor(SimulationSummaryItemDTO.DurationItem.class, "value");
    xStream.useAttributeFor(SimulationSummaryItemDTO.BooleanItem.class, "value");
    xStream.useAttributeFor(SimulationSummaryItemDTO.PercentageItem.class, "value");

    xStream.useAttributeFor(SimulationSummaryTag.class, "key");
    xStream.useAttributeFor(SimulationSummaryTag.class, "value");

    xStream.useAttributeFor(DelayScenarioData.class, "runIndex");
    xStream.useAttributeFor(DelayScenarioData.class, "setKey");
    xStream.useAttributeFor(DelayScenarioData.class, "runKey");

    xStream.useAttributeFor(TrilogyVersionData.class, "id");
    xStream.useAttributeFor(TrilogyVersionData.class, "hash");
    xStream.useAttributeFor(TrilogyVersionData.class, "timestamp");
    xStream.useAttributeFor(TrilogyVersionData.class, "branch");
    xStream.useAttributeFor(TrilogyVersionData.class, "dirty");
    xStream.useAttributeFor(TrilogyVersionData.class, "authorName");
    xStream.useAttributeFor(TrilogyVersionData.class, "authorEmail");
    
    // The licensing fields appear as attributes id, group and name on the license element.
    xStream.aliasAttribute(TrilogyLicensingData.class, "licenseID", "id");
    xStream.aliasAttribute(TrilogyLicensingData.class, "groupName", "group");
    xStream.aliasAttribute(TrilogyLicensingData.class, "licenseName", "name");
    
    // These field aliases name the child elements inside a summary. The class aliases below apply
    // where these types are written outside that field context.
    xStream.aliasField("trilogyVersion", SimulationSummary.class, "trilogyVersionData");
    xStream.aliasField("delayScenario", SimulationSummary.class, "delayScenarioData");
    xStream.aliasField("license", SimulationSummary.class, "trilogyLicensingData");
    
    xStream.alias("simulationSummary", SimulationSummary.class);
    xStream.alias("delayScenario", DelayScenarioData.class);
    xStream.alias("trilogyVersion", TrilogyVersionData.class);

    xStream.alias("integerItem", SimulationSummaryItemDTO.IntegerItem.class);
    xStream.alias("doubleItem", SimulationSummaryItemDTO.DoubleItem.class);
    xStream.alias("stringItem", SimulationSummaryItemDTO.StringItem.class);
    xStream.alias("durationItem", SimulationSummaryItemDTO.DurationItem.class);
    xStream.alias("booleanItem", SimulationSummaryItemDTO.BooleanItem.class);
    xStream.alias("percentageItem", SimulationSummaryItemDTO.PercentageItem.class);
    xStream.alias("missingItem", SimulationSummaryItemDTO.MissingItem.class);

    // Implicit collections drop the list wrapper element: each error, item and tag becomes its own
    // child element with the given name.
    xStream.addImplicitCollection(SimulationSummary.class, "errors", "error", String.class);
    xStream.addImplicitCollection(SimulationSummary.class, "summaryItems", "item", SimulationSummaryItemDTO.class);
    xStream.addImplicitCollection(SimulationSummary.class, "tags", "tag", SimulationSummaryTag.class);
  }

}
