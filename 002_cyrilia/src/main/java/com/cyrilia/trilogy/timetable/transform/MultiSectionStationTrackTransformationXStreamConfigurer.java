/*
 * Registers XStream XML mappings for MultiSectionStationTrackTransformation: its element name,
 * short attribute names for its string fields and the alternate-track list, and inline lists of
 * matchers. XStream fills the fields directly, so the builder is not used when a transformation is
 * read from XML.
 */
package com.cyrilia.trilogy.timetable.transform;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.StringCollectionCommaSeparatedConverter;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.train.MacroTrainMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;

import org.openide.util.Lookup;

public class MultiSectionStationTrackTransformationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        // The attribute aliases below map short XML names onto the private field names of the
        // transformation.
        xStream.alias("multiSectionStationTrack", MultiSectionStationTrackTransformation.class);
        xStream.aliasAttribute(MultiSectionStationTrackTransformation.class, "stationCode", "station");
        xStream.aliasAttribute(MultiSectionStationTrackTransformation.class, "originalTrackName", "track");
        xStream.aliasAttribute(MultiSectionStationTrackTransformation.class, "newTrackName", "newTrack");
        xStream.aliasAttribute(MultiSectionStationTrackTransformation.class, "originStationCode", "from");
        xStream.aliasAttribute(MultiSectionStationTrackTransformation.class, "destinationStationCode", "to");
        // Two attribute names are registered for the same alternate-track field.
        xStream.aliasAttribute(MultiSectionStationTrackTransformation.class, "newAlternateTracksNames", "newAlternateTracks");
        xStream.aliasAttribute(MultiSectionStationTrackTransformation.class, "newAlternateTracksNames", "newAlternativeTracks");

        // A field-local converter is used for the list of alternate track names, so that the list
        // can be written as a single attribute value.
        xStream.registerLocalConverter(MultiSectionStationTrackTransformation.class, "newAlternateTracksNames", new StringCollectionCommaSeparatedConverter());

        // Implicit collections let matcher elements appear directly inside the transformation
        // element, with no wrapping list element.
        xStream.addImplicitCollection(MultiSectionStationTrackTransformation.class, "trainMatchers", MacroTrainMatcher.class);
        xStream.addImplicitCollection(MultiSectionStationTrackTransformation.class, "pathEntryMatchers", MacroTrainPathEntryMatcher.class);
    }

}
