/*
 * Registers XStream mapping for RemoveDistributionsTransformation: the element removeDistributions
 * maps to the class, and both matcher lists are implicit collections, so each matcher is written
 * as a direct child element without a wrapping list.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.train.MacroTrainMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;

import org.openide.util.Lookup;

public class RemoveDistributionsTransformationXStreamConfigurer implements XStreamConfigurer {

	@Override
	public void configure(XStream xStream, Lookup lookup) {
		xStream.alias("removeDistributions", RemoveDistributionsTransformation.class);
		xStream.addImplicitCollection(RemoveDistributionsTransformation.class, "trainMatchers", MacroTrainMatcher.class);
		xStream.addImplicitCollection(RemoveDistributionsTransformation.class, "pathEntryMatchers", MacroTrainPathEntryMatcher.class);
	}
	
}
