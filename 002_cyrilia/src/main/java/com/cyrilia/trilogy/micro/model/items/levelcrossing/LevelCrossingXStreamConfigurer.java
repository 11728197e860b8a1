/*
 * Configures XStream to write level crossings and both kinds of strike-in point under short
 * element names, with their scalar settings as XML attributes. Each PROP_ constant is used as a
 * field name, so it must match its field exactly. LevelCrossing is registered as immutable and not
 * referenceable, so XStream does not write references to it. Edge and strike-in point sets stay as
 * child elements.
 */
package com.cyrilia.trilogy.micro.model.items.levelcrossing;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class LevelCrossingXStreamConfigurer implements XStreamConfigurer {

	@Override
	public void configure(XStream xStream, Lookup lookup) {
		xStream.alias("levelCrossing", LevelCrossing.class);
		xStream.addImmutableType(LevelCrossing.class, false);
		xStream.useAttributeFor(LevelCrossing.class, LevelCrossing.PROP_CONTROL_TYPE);
		xStream.useAttributeFor(LevelCrossing.class, LevelCrossing.PROP_CLOSURE_TIME);
		xStream.useAttributeFor(LevelCrossing.class, LevelCrossing.PROP_OPENING_TIME);
		xStream.useAttributeFor(LevelCrossing.class, LevelCrossing.PROP_AUTO_RAISE_DELAY);
		xStream.useAttributeFor(LevelCrossing.class, LevelCrossing.PROP_MINIMUM_ROAD_OPEN_TIME);
		xStream.useAttributeFor(LevelCrossing.class, LevelCrossing.PROP_SPEED_DISCRIMINATION);
		xStream.useAttributeFor(LevelCrossing.class, LevelCrossing.PROP_WARNING_TIME);

		xStream.alias("strikeInPoint", StrikeInPoint.class);
		xStream.useAttributeFor(StrikeInPoint.class, StrikeInPoint.PROP_TRAIN_ACTIVITY);

		xStream.alias("anotherTrainComingStrikeInPoint", AnotherTrainComingStrikeInPoint.class);
		xStream.useAttributeFor(AnotherTrainComingStrikeInPoint.class, AnotherTrainComingStrikeInPoint.PROP_ANOTHER_TRAIN_COMING_DELAY);
	}

}
