/*
 * Registers how XStream reads and writes ChangeStationTrackTransformation as XML: the element name
 * changeStationTrack, the station, from and to attributes that carry the station code and the
 * original and new track names, and the two matcher lists.
 */
package com.cyrilia.trilogy.timetable.transform;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.train.MacroTrainMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;

import org.openide.util.Lookup;

public class ChangeStationTrackTransformationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("changeStationTrack", ChangeStationTrackTransformation.class);
        // Marks the class as immutable and not referenceable, so XStream writes each occurrence in
        // full instead of as a reference to an earlier one.
        xStream.addImmutableType(ChangeStationTrackTransformation.class, false);
        xStream.aliasAttribute(ChangeStationTrackTransformation.class, "stationCode", "station");
        xStream.aliasAttribute(ChangeStationTrackTransformation.class, "originalTrackName", "from");
        xStream.aliasAttribute(ChangeStationTrackTransformation.class, "newTrackName", "to");
        // Implicit collections put each matcher directly under the element, with no wrapping list
        // element.
        xStream.addImplicitCollection(ChangeStationTrackTransformation.class, "trainMatchers", MacroTrainMatcher.class);
        xStream.addImplicitCollection(ChangeStationTrackTransformation.class, "pathEntryMatchers", MacroTrainPathEntryMatcher.class);
    }

}
