/*
 * Registers with XStream how a DropStationTrackTransformation is read from and written to XML:
 * element name dropStationTrack, its stationCode and originalTrackName fields as attributes
 * station and track, and its two matcher lists as bare child elements.
 */
package com.cyrilia.trilogy.timetable.transform;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.train.MacroTrainMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;

import org.openide.util.Lookup;

public class DropStationTrackTransformationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("dropStationTrack", DropStationTrackTransformation.class);
        // Marked immutable with referenceable false, so repeated instances are written in full
        // instead of as back-references.
        xStream.addImmutableType(DropStationTrackTransformation.class, false);
        xStream.aliasAttribute(DropStationTrackTransformation.class, "stationCode", "station");
        xStream.aliasAttribute(DropStationTrackTransformation.class, "originalTrackName", "track");
        xStream.addImplicitCollection(DropStationTrackTransformation.class, "trainMatchers", MacroTrainMatcher.class);
        xStream.addImplicitCollection(DropStationTrackTransformation.class, "pathEntryMatchers", MacroTrainPathEntryMatcher.class);
    }

}
