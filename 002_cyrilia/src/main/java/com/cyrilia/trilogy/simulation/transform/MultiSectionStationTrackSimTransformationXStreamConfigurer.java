/*
 * Registers the XStream mappings that read and write the track transformation as a
 * multiSectionStationTrack XML element. The scalar settings become attributes with short names.
 * The alternate track list gets its own converter so that it fits in one attribute. The train and
 * path entry matchers appear as child elements directly inside the element.
 */
package com.cyrilia.trilogy.simulation.transform;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.StringCollectionCommaSeparatedConverter;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.train.MacroTrainCourseMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;

import org.openide.util.Lookup;

public class MultiSectionStationTrackSimTransformationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("multiSectionStationTrack", MultiSectionStationTrackSimTransformation.class);
        // aliasAttribute both renames the field and writes it as an XML attribute, as in
        // station="…", rather than as a nested element.
        xStream.aliasAttribute(MultiSectionStationTrackSimTransformation.class, "stationCode", "station");
        xStream.aliasAttribute(MultiSectionStationTrackSimTransformation.class, "originalTrackName", "track");
        xStream.aliasAttribute(MultiSectionStationTrackSimTransformation.class, "newTrackName", "newTrack");
        xStream.aliasAttribute(MultiSectionStationTrackSimTransformation.class, "originStationCode", "from");
        xStream.aliasAttribute(MultiSectionStationTrackSimTransformation.class, "destinationStationCode", "to");
        xStream.aliasAttribute(MultiSectionStationTrackSimTransformation.class, "newAlternateTracksNames", "newAlternateTracks");
        // An attribute holds a single string, so this list field gets a converter local to it;
        // other List<String> fields keep the default handling.
        xStream.registerLocalConverter(MultiSectionStationTrackSimTransformation.class, "newAlternateTracksNames", new StringCollectionCommaSeparatedConverter());
        // Implicit collections put each matcher element straight under multiSectionStationTrack
        // with no wrapping list element; the element's type decides which of the two lists
        // receives it.
        xStream.addImplicitCollection(MultiSectionStationTrackSimTransformation.class, "trainMatchers", MacroTrainCourseMatcher.class);
        xStream.addImplicitCollection(MultiSectionStationTrackSimTransformation.class, "pathEntryMatchers", MacroTrainPathEntryMatcher.class);
    }
}
