/*
 * Maps SplitTrainSimTransformation to a splitTrain XML element for XStream. Its matcher lists
 * appear as bare child elements, and the replacement expression is stored as an attribute.
 */
package com.cyrilia.trilogy.simulation.transform;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.train.MacroTrainCourseMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;

import org.openide.util.Lookup;

public class SplitTrainSimTransformationXStreamConfigurer
	implements XStreamConfigurer
{

	@Override
	public void configure(XStream xStream, Lookup lookup)
	{
		xStream.alias("splitTrain", SplitTrainSimTransformation.class); // NOI18N 
		xStream.addImplicitCollection(SplitTrainSimTransformation.class, "trainMatchers", MacroTrainCourseMatcher.class); // NOI18N 
		xStream.addImplicitCollection(SplitTrainSimTransformation.class, "pathEntryMatchers", MacroTrainPathEntryMatcher.class); // NOI18N 
		// Only the expression is persisted; the transient replacement built from it is recreated
		// by transform after loading.
		xStream.aliasAttribute(SplitTrainSimTransformation.class, "newTrainNumber", "newTrainNumber"); // NOI18N 
	}

}
