/*
 * Registers XStream mappings so a CreateAdvancedDispatchingRuleTimetableTransformation reads and
 * writes as a createAdvancedDispatchingRule element. Its station code and description are
 * attributes of that element, and each AdvancedRuleEntry is a repeated entry child carrying event,
 * train, entryIndex and guard attributes. configure does all the registration on the XStream it is
 * given, and getDependencies reports one dependency key.
 */
package com.cyrilia.trilogy.timetable.transform;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurerWithDependencies;

import org.openide.util.Lookup;

public class CreateAdvancedDispatchingRuleTimetableTransformationXStreamConfigurer implements XStreamConfigurerWithDependencies {

  private final static String[] DEPENDENCIES = {"text/operatingperiod+xml"};

  @Override
  public void configure(XStream xStream, Lookup lookup) {
    xStream.alias("createAdvancedDispatchingRule", CreateAdvancedDispatchingRuleTimetableTransformation.class);
    // Mapping is keyed by the Java field name, so the alias set a few lines below is what turns
    // this attribute into station in the XML.
    xStream.useAttributeFor(CreateAdvancedDispatchingRuleTimetableTransformation.class, "stationCode");
    // Implicit collection: entries appear as sibling entry elements directly inside the root
    // element, with no advancedRuleEntries wrapper.
    xStream.addImplicitCollection(CreateAdvancedDispatchingRuleTimetableTransformation.class,
            "advancedRuleEntries", "entry",
            CreateAdvancedDispatchingRuleTimetableTransformation.AdvancedRuleEntry.class);
    xStream.aliasAttribute(CreateAdvancedDispatchingRuleTimetableTransformation.class, "stationCode", "station");

    xStream.useAttributeFor(CreateAdvancedDispatchingRuleTimetableTransformation.class, "description");

    xStream.useAttributeFor(CreateAdvancedDispatchingRuleTimetableTransformation.AdvancedRuleEntry.class, "event");
    xStream.useAttributeFor(CreateAdvancedDispatchingRuleTimetableTransformation.AdvancedRuleEntry.class, "trainNumber");
    xStream.useAttributeFor(CreateAdvancedDispatchingRuleTimetableTransformation.AdvancedRuleEntry.class,
            "entryIndex");
    xStream.useAttributeFor(CreateAdvancedDispatchingRuleTimetableTransformation.AdvancedRuleEntry.class,
            "guardExpression");
    // Only trainNumber and guardExpression are renamed; the event and entryIndex attributes keep
    // their field names.
    xStream.aliasAttribute(CreateAdvancedDispatchingRuleTimetableTransformation.AdvancedRuleEntry.class,
            "trainNumber", "train");
    xStream.aliasAttribute(CreateAdvancedDispatchingRuleTimetableTransformation.AdvancedRuleEntry.class,
            "guardExpression", "guard");
  }

  @Override
  public String[] getDependencies() {
    return DEPENDENCIES;
  }

}
