/*
 * Registers how SpawnTimeSimTransformation is read and written by XStream. It appears as a
 * spawnTime element with stopTime as an attribute, converted by the duration-to-seconds converter.
 * Its matcher lists are written as bare child elements, and the transformation and matcher types
 * are treated as immutable.
 */
package com.cyrilia.trilogy.simulation.transform;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.DurationToSecondsSingleValueConverter;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.train.MacroTrainCourseMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;

import org.openide.util.Lookup;

public class SpawnTimeSimTransformationXStreamConfigurer
	implements XStreamConfigurer
{
	@Override
	public void configure(XStream xStream, Lookup lookup)
	{
		xStream.alias("spawnTime", SpawnTimeSimTransformation.class);
		xStream.aliasAttribute(SpawnTimeSimTransformation.class, "stopTime", "stopTime");
		// stopTime is stored as an int, and this local converter maps it to and from the attribute
		// text as a duration in seconds.
		xStream.registerLocalConverter(SpawnTimeSimTransformation.class, "stopTime", new DurationToSecondsSingleValueConverter());
		xStream.addImmutableType(SpawnTimeSimTransformation.class, false);

		xStream.addImmutableType(MacroTrainPathEntryMatcher.class, false);
		xStream.addImmutableType(MacroTrainCourseMatcher.class, false);
		// Implicit collections put each matcher directly under the spawnTime element, with no
		// wrapper element for the list field.
		xStream.addImplicitCollection(SpawnTimeSimTransformation.class, "trainMatchers", MacroTrainCourseMatcher.class);
		xStream.addImplicitCollection(SpawnTimeSimTransformation.class, "pathEntryMatchers", MacroTrainPathEntryMatcher.class);
	}
}
