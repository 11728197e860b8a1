/*
 * Configures XStream for MicroStationTrackJoint: element aliases, offCenter written as an
 * attribute, and the macro station track stored through a converter that resolves it against the
 * Macro found in the environment.
 */
package com.cyrilia.trilogy.micro.model.items;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.Macro;
import com.cyrilia.trilogy.macro.MacroResolver;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.micro.model.MacroStationTrackConverter;

import java.util.Objects;

import org.openide.util.Lookup;

public class MicroStationTrackJointXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup environment) {
        xStream.alias("stationTrackJoint", MicroStationTrackJoint.class);
        // Marks MacroStationTrack as immutable and not referenceable, so XStream writes it at each
        // occurrence rather than as a reference to an earlier element.
        xStream.addImmutableType(MacroStationTrack.class, false);
        xStream.useAttributeFor(MicroStationTrackJoint.class, MicroStationTrackJoint.PROP_OFF_CENTER);
        xStream.alias("stationTrackJointPropertyLabel", StationTrackJointPropertyLabel.class);
        // The environment must provide a Macro; otherwise configure fails with
        // NullPointerException before the converter is registered.
        Macro macro = Objects.requireNonNull(environment.lookup(Macro.class));
        MacroResolver macroResolver = macro.getMacroStationResolver();
        // Only the macroStationTrack field of the joint uses this converter, which resolves tracks
        // through the macro's station resolver.
        xStream.registerLocalConverter(MicroStationTrackJoint.class, MicroStationTrackJoint.PROP_MACRO_STATION_TRACK,
                new MacroStationTrackConverter(macroResolver));
    }
}
