/*
 * Tells XStream how to read and write KillTimeTransformation as XML. The class appears as a
 * killTime element, and stopTime and minimumStopTime are attributes that can each be read under
 * two names. Both attributes go through a duration converter, and the two matcher lists appear as
 * implicit child collections. The lookup argument is not used here.
 */
package com.cyrilia.trilogy.timetable.transform;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.DurationToSecondsSingleValueConverter;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.train.MacroTrainMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;

import org.openide.util.Lookup;

public class KillTimeTransformationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("killTime",
                KillTimeTransformation.class);

        // aliasAttribute makes the field an attribute; registering both time and stopTime lets
        // either attribute name be read into stopTime.
        xStream.aliasAttribute(KillTimeTransformation.class,
                "stopTime",
                "time");
        xStream.aliasAttribute(KillTimeTransformation.class,
                "stopTime",
                "stopTime");
        // Registered the same way, so either minStopTime or minimumStopTime is read into
        // minimumStopTime.
        xStream.aliasAttribute(KillTimeTransformation.class,
                "minimumStopTime",
                "minStopTime");
        xStream.aliasAttribute(KillTimeTransformation.class,
                "minimumStopTime",
                "minimumStopTime");

        // The converter is local to this field, so other int or Integer fields in the model are
        // not parsed this way.
        xStream.registerLocalConverter(
                KillTimeTransformation.class,
                "stopTime",
                new DurationToSecondsSingleValueConverter());
        xStream.registerLocalConverter(
                KillTimeTransformation.class,
                "minimumStopTime",
                new DurationToSecondsSingleValueConverter());

        // Passing false marks these types as not referenceable, so each occurrence is written out
        // in full and not as an XStream back-reference.
        xStream.addImmutableType(
                KillTimeTransformation.class,
                false);
        xStream.addImmutableType(
                MacroTrainPathEntryMatcher.class,
                false);
        xStream.addImmutableType(
                MacroTrainMatcher.class,
                false);

        // The matchers appear as direct children of killTime with no wrapping list element; they
        // are sorted into the two lists by their element type.
        xStream.addImplicitCollection(
                KillTimeTransformation.class,
                "trainMatchers",
                MacroTrainMatcher.class);
        xStream.addImplicitCollection(
                KillTimeTransformation.class,
                "pathEntryMatchers",
                MacroTrainPathEntryMatcher.class);

    }

}
