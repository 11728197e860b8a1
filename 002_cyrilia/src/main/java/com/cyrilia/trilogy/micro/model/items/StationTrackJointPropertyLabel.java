/*
 * Label whose value is the name of the station track a station track joint belongs to. The value
 * is null when the joint has no track. It reports the joint's own station-track property name and
 * takes its display names from the package bundle.
 */
package com.cyrilia.trilogy.micro.model.items;

import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.micro.model.ItemPropertyLabel;
import com.cyrilia.trilogy.micro.model.MicroModel;

/**
 * Label showing the station track of a station track joint.
 */
public class StationTrackJointPropertyLabel extends ItemPropertyLabel<MicroStationTrackJoint> {

    public StationTrackJointPropertyLabel(MicroModel microModel, MicroStationTrackJoint owner) {
        super(microModel, owner);
    }

    public StationTrackJointPropertyLabel(StationTrackJointPropertyLabel copyFrom) {
        super(copyFrom);
    }

    @Override
    protected Object calculatePropertyValue() {
        MacroStationTrack macroStationTrack = owner.getMacroStationTrack();
        // A joint without a station track gives null rather than failing.
        return macroStationTrack == null ? null : macroStationTrack.getName();
    }

    @Override
    public String getPropertyName() {
        // Reuses the joint's property constant, so the label names the same property the joint
        // reports.
        return MicroStationTrackJoint.PROP_MACRO_STATION_TRACK;
    }

    @Override
    public String getPropertyDisplayName() {
        return Bundle.stationTrack_DN();
    }

    @Override
    public String getOwnerTypeDisplayName() {
        return Bundle.macroStationTrack_DN();
    }
}
