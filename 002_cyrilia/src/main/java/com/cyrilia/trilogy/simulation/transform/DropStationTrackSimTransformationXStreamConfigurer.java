/*
 * Registers how XStream reads and writes DropStationTrackSimTransformation: as a dropStationTrack
 * element whose station code and track name are attributes named station and track, with its
 * course and path-entry matchers as direct child elements rather than wrapped lists.
 */
package com.cyrilia.trilogy.simulation.transform;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.train.MacroTrainCourseMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;

import org.openide.util.Lookup;

public class DropStationTrackSimTransformationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {

        xStream.alias("dropStationTrack", DropStationTrackSimTransformation.class);
        // Immutable and not referenceable, so XStream writes each occurrence in full instead of a
        // back-reference to an earlier one.
        xStream.addImmutableType(DropStationTrackSimTransformation.class, false);
        xStream.aliasAttribute(DropStationTrackSimTransformation.class, "stationCode", "station");
        xStream.aliasAttribute(DropStationTrackSimTransformation.class, "originalTrackName", "track");
        // On reading, each child element of the given matcher type is added to the named list.
        xStream.addImplicitCollection(DropStationTrackSimTransformation.class, "trainMatchers", MacroTrainCourseMatcher.class);
        xStream.addImplicitCollection(DropStationTrackSimTransformation.class, "pathEntryMatchers", MacroTrainPathEntryMatcher.class);

    } // configure()

}
