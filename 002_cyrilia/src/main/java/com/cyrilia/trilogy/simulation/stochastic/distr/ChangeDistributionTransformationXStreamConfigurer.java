/*
 * Sets up how XStream reads and writes ChangeDistributionTransformation as a changeDistribution
 * element. Its two distribution names and three enum sets become attributes. Its train and
 * path-entry matchers become child elements. Each enum set is read and written through a
 * comma-separated converter for its own enum type.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.EnumSetCommaSeparatedConverter;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.train.MacroTrainMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.macro.train.TimeType;

import org.openide.util.Lookup;

public class ChangeDistributionTransformationXStreamConfigurer implements XStreamConfigurer {
    @Override
    public void configure(XStream xStream, Lookup lookup) {
	xStream.alias("changeDistribution", ChangeDistributionTransformation.class);
	// Each distribution-name field gets two attribute names here, oldName and from for the old one
	// and newName and to for the new one.
	xStream.aliasAttribute(ChangeDistributionTransformation.class, "oldDistributionName", "oldName");
	xStream.aliasAttribute(ChangeDistributionTransformation.class, "newDistributionName", "newName");
	xStream.aliasAttribute(ChangeDistributionTransformation.class, "oldDistributionName", "from");
	xStream.aliasAttribute(ChangeDistributionTransformation.class, "newDistributionName", "to");

	// With an implicit collection, each matcher is written as a direct child of
	// changeDistribution, with no element wrapping the list; the element type picks which list it
	// joins.
	xStream.addImplicitCollection(ChangeDistributionTransformation.class, "trainMatchers", MacroTrainMatcher.class);
	xStream.addImplicitCollection(ChangeDistributionTransformation.class, "pathEntryMatchers", MacroTrainPathEntryMatcher.class);

	xStream.useAttributeFor(ChangeDistributionTransformation.class, "performanceTypes");
	xStream.useAttributeFor(ChangeDistributionTransformation.class, "trainDelayStatuses");
	xStream.useAttributeFor(ChangeDistributionTransformation.class, "delayTypes");

	// The attribute holds enum constant names joined by commas, so a set with two constants
	// becomes one attribute value such as "A,B".
	xStream.registerLocalConverter(ChangeDistributionTransformation.class, "performanceTypes", new EnumSetCommaSeparatedConverter(PerformanceType.class));
	xStream.registerLocalConverter(ChangeDistributionTransformation.class, "trainDelayStatuses", new EnumSetCommaSeparatedConverter(TrainDelayStatus.class));
	xStream.registerLocalConverter(ChangeDistributionTransformation.class, "delayTypes", new EnumSetCommaSeparatedConverter(TimeType.class));
    }
}
