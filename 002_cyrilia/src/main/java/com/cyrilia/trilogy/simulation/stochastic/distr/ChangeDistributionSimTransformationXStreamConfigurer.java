/*
 * Tells XStream how ChangeDistributionSimTransformation maps to XML: the changeDistribution
 * element name, attribute aliases for the two distribution names, the two matcher lists as
 * implicit collections, and the three filter sets as attributes read through local enum-set
 * converters.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.EnumSetCommaSeparatedConverter;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.train.MacroTrainCourseMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.macro.train.TimeType;

import org.openide.util.Lookup;

public class ChangeDistributionSimTransformationXStreamConfigurer implements XStreamConfigurer {

	@Override
	public void configure(XStream xStream, Lookup lookup) {
		xStream.alias("changeDistribution", ChangeDistributionSimTransformation.class);
		// Both names are carried as attributes; the from and to aliases below point at the same
		// two fields.
		xStream.aliasAttribute(ChangeDistributionSimTransformation.class, "oldDistributionName", "oldName");
		xStream.aliasAttribute(ChangeDistributionSimTransformation.class, "newDistributionName", "newName");
		// Allows reading in nicer manner
		xStream.aliasAttribute(ChangeDistributionSimTransformation.class, "oldDistributionName", "from");
		xStream.aliasAttribute(ChangeDistributionSimTransformation.class, "newDistributionName", "to");

		// Matcher elements sit directly inside changeDistribution with no wrapper element, and
		// each one is collected into a list by its type.
		xStream.addImplicitCollection(ChangeDistributionSimTransformation.class, "trainMatchers", MacroTrainCourseMatcher.class);
		xStream.addImplicitCollection(ChangeDistributionSimTransformation.class, "pathEntryMatchers", MacroTrainPathEntryMatcher.class);
		xStream.useAttributeFor(ChangeDistributionSimTransformation.class, "performanceTypes");
		xStream.useAttributeFor(ChangeDistributionSimTransformation.class, "trainDelayStatuses");
		xStream.useAttributeFor(ChangeDistributionSimTransformation.class, "delayTypes");
		// These converters apply only to these fields and turn each set to and from a single
		// attribute value; when the attribute is absent the field stays null, which means no
		// filter.
		xStream.registerLocalConverter(ChangeDistributionSimTransformation.class, "performanceTypes", new EnumSetCommaSeparatedConverter(PerformanceType.class));
		xStream.registerLocalConverter(ChangeDistributionSimTransformation.class, "trainDelayStatuses", new EnumSetCommaSeparatedConverter(TrainDelayStatus.class));
		xStream.registerLocalConverter(ChangeDistributionSimTransformation.class, "delayTypes", new EnumSetCommaSeparatedConverter(TimeType.class));
	}

}
