/*
 * Maps KillTimeSimTransformation to a killTime element whose stop time fields are XML attributes,
 * each readable under a short and a long name, with values passed through a duration converter.
 */
package com.cyrilia.trilogy.simulation.transform;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.DurationToSecondsSingleValueConverter;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.train.MacroTrainMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;

import org.openide.util.Lookup;

public class KillTimeSimTransformationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("killTime", KillTimeSimTransformation.class);
        // aliasAttribute also makes the field an attribute; registering two aliases lets "time"
        // and "stopTime" both read into stopTime, and likewise "minStopTime" and "minimumStopTime"
        // into minimumStopTime.
        xStream.aliasAttribute(KillTimeSimTransformation.class, "stopTime", "time");
        xStream.aliasAttribute(KillTimeSimTransformation.class, "stopTime", "stopTime");
        xStream.aliasAttribute(KillTimeSimTransformation.class, "minimumStopTime", "minStopTime");
        xStream.aliasAttribute(KillTimeSimTransformation.class, "minimumStopTime", "minimumStopTime");
        xStream.registerLocalConverter(KillTimeSimTransformation.class, "stopTime", new DurationToSecondsSingleValueConverter());
        xStream.registerLocalConverter(KillTimeSimTransformation.class, "minimumStopTime", new DurationToSecondsSingleValueConverter());
        // Immutable types are written out in full at each occurrence rather than as XStream
        // back-references; false keeps them non-referenceable.
        xStream.addImmutableType(KillTimeSimTransformation.class, false);
        xStream.addImmutableType(MacroTrainPathEntryMatcher.class, false);
        xStream.addImmutableType(MacroTrainMatcher.class, false);
        // Matchers appear as direct child elements and are sorted into each list by element type.
        xStream.addImplicitCollection(KillTimeSimTransformation.class, "trainMatchers", MacroTrainMatcher.class);
        xStream.addImplicitCollection(KillTimeSimTransformation.class, "pathEntryMatchers", MacroTrainPathEntryMatcher.class);
    }

}
