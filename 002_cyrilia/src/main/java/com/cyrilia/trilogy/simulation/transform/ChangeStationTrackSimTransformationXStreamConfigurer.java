/*
 * Maps ChangeStationTrackSimTransformation to the XML element changeStationTrack, with
 * stationCode, originalTrackName and newTrackName as the attributes station, from and to. Both
 * matcher lists are written as direct child elements. Leaving out from yields a null source track,
 * which matches any track. The false flag makes instances non-referenceable, so each occurrence is
 * written in full.
 */
package com.cyrilia.trilogy.simulation.transform;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.train.MacroTrainCourseMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;

import org.openide.util.Lookup;

public class ChangeStationTrackSimTransformationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("changeStationTrack", ChangeStationTrackSimTransformation.class);
        xStream.addImmutableType(ChangeStationTrackSimTransformation.class, false);
        xStream.aliasAttribute(ChangeStationTrackSimTransformation.class, "stationCode", "station");
        xStream.aliasAttribute(ChangeStationTrackSimTransformation.class, "originalTrackName", "from");
        xStream.aliasAttribute(ChangeStationTrackSimTransformation.class, "newTrackName", "to");
        xStream.addImplicitCollection(ChangeStationTrackSimTransformation.class, "trainMatchers", MacroTrainCourseMatcher.class);
        xStream.addImplicitCollection(ChangeStationTrackSimTransformation.class, "pathEntryMatchers", MacroTrainPathEntryMatcher.class);
    }

}
