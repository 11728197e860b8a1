/*
 * Registers XStream mapping for RemoveDistributionsSimTransformation: the element name
 * removeDistributions maps to the class, and both matcher lists are implicit collections, so their
 * items appear as direct child elements with no wrapping list element.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.train.MacroTrainCourseMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;

import org.openide.util.Lookup;

public class RemoveDistributionsSimTransformationXStreamConfigurer implements XStreamConfigurer {

	@Override
	public void configure(XStream xStream, Lookup lookup) {
		xStream.alias("removeDistributions", RemoveDistributionsSimTransformation.class);
		xStream.addImplicitCollection(RemoveDistributionsSimTransformation.class, "trainMatchers", MacroTrainCourseMatcher.class);
		xStream.addImplicitCollection(RemoveDistributionsSimTransformation.class, "pathEntryMatchers", MacroTrainPathEntryMatcher.class);
	}
	
}
