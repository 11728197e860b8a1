/*
 * Registers how SpawnTimeTransformation is read from and written to XML by XStream, under the
 * element name spawnTime. Its stopTime field is an attribute whose duration is converted to and
 * from seconds. The matcher lists appear as bare child elements, and the transformation and
 * matcher types are marked immutable, so XStream writes each occurrence in full rather than as a
 * back-reference.
 */
package com.cyrilia.trilogy.timetable.transform;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.DurationToSecondsSingleValueConverter;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.train.MacroTrainMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;

import org.openide.util.Lookup;

public class SpawnTimeTransformationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("spawnTime", SpawnTimeTransformation.class);
        xStream.aliasAttribute(SpawnTimeTransformation.class, "stopTime", "stopTime");
        xStream.registerLocalConverter(SpawnTimeTransformation.class, "stopTime",
                new DurationToSecondsSingleValueConverter());
        xStream.addImmutableType(SpawnTimeTransformation.class, false);
        xStream.addImmutableType(MacroTrainPathEntryMatcher.class, false);
        xStream.addImmutableType(MacroTrainMatcher.class, false);
        xStream.addImplicitCollection(SpawnTimeTransformation.class, "trainMatchers", MacroTrainMatcher.class);
        xStream.addImplicitCollection(SpawnTimeTransformation.class, "pathEntryMatchers",
                MacroTrainPathEntryMatcher.class);
    }

}
