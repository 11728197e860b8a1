/*
 * Represents a station in the micro model that may be bound to a macro station and owns a
 * dispatching configuration. The station listens to that configuration and fires each of its
 * changes again as a single station property, so observers only need to watch the station. Related
 * joints and sibling stations are found by scanning the model's top-level items for ones mapped to
 * the same macro station, so results follow the current model at the cost of a full scan.
 * Restoring from XML goes through readResolve, which sets up again the listener link that the
 * constructors create.
 */
package com.cyrilia.trilogy.micro.model.items;

import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.micro.model.MicroItem;
import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.dispatching.StationDispatchingConfiguration;
import com.cyrilia.trilogy.undo.UndoRedoSupport;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Consumer;

public class MicroStation extends MicroItem {

    public static final String PROP_MACRO_STATION = "macroStation";
    public static final String PROP_DISPATCHING_CONFIGURATION = "dispatchingConfiguration";

    private MacroStation macroStation;

    /**
     * Owned by this station; this station is registered as its listener in every constructor and
     * in readResolve, and propertyChange tells its events apart by source identity.
     */
    private StationDispatchingConfiguration dispatchingConfiguration = new StationDispatchingConfiguration();

    public MicroStation(MicroModel microModel, MacroStation macroStation) {
        super(microModel, macroStation.getName());
        this.macroStation = macroStation;
        dispatchingConfiguration.addPropertyChangeListener(this);
    }

    /**
     * Builds a station with no macro station, so the getters that depend on the macro station
     * return null and the related-object scans find nothing.
     */
    public MicroStation(MicroModel microModel, String name) {
        super(microModel, name);
        this.macroStation = null;
        dispatchingConfiguration.addPropertyChangeListener(this);
    }

    /**
     * XStream fills in fields without running constructors or field initializers, so the
     * configuration can be missing and the listener link has to be made again here before the
     * superclass finishes resolving.
     */
    @Override
    public Object readResolve() {
        if (dispatchingConfiguration == null) {
            dispatchingConfiguration = new StationDispatchingConfiguration();
        }
        dispatchingConfiguration.addPropertyChangeListener(this);
        return super.readResolve();
    }

    public StationDispatchingConfiguration getDispatchingConfiguration() {
        return dispatchingConfiguration;
    }

    /**
     * Events from the configuration are passed to UndoRedoSupport.wrap with this station and
     * PROP_DISPATCHING_CONFIGURATION, and the result is fired; all other events go to the
     * superclass handler.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getSource() == dispatchingConfiguration) {
            propertyChangeSupport.firePropertyChange(UndoRedoSupport.wrap(evt, MicroStation.this, PROP_DISPATCHING_CONFIGURATION));
        } else {
            super.propertyChange(evt);
        }
    }

    public MacroStation getMacroStation() {
        return macroStation;
    }

    public String getMacroStationName() {
        return macroStation == null ? null : macroStation.getName();
    }

    public String getMacroStationCode() {
        return macroStation == null ? null : macroStation.getCode();
    }

    /**
     * Renames the station after the new macro station; a null macro station leaves the name as
     * it is. The setter is passed along as the undo action.
     */
    public void setMacroStation(MacroStation macroStation) {
        MacroStation oldMacroStation = this.macroStation;
        this.macroStation = macroStation;
        if (macroStation != null) {
            setName(macroStation.getName());
        }
        // The event fires after the name change, so listeners that react to PROP_MACRO_STATION
        // already see the new name.
        propertyChangeSupport.firePropertyChange(PROP_MACRO_STATION, oldMacroStation, macroStation,
                this::setMacroStation);
    }

    /**
     * Besides the superclass's objects, gives the consumer the macro station and every top-level
     * track joint, station joint and other station mapped to it. The track-joint test comes first
     * because MicroStationTrackJoint extends MicroStationJoint; both branches do the same thing.
     */
    @Override
    public void applyToRelatedObjects(Consumer<Object> consumer) {
        super.applyToRelatedObjects(consumer);
        if (macroStation != null) {
            consumer.accept(macroStation);
            for (MicroItem topLevelItem : getMicroModel().getTopLevelItems()) {
                if (topLevelItem instanceof MicroStationTrackJoint) {
                    MicroStationTrackJoint microStationTrackJoint = (MicroStationTrackJoint) topLevelItem;
                    MacroStation jointMacroStation = microStationTrackJoint.getMacroStation();
                    if (macroStation.equals(jointMacroStation)) {
                        consumer.accept(microStationTrackJoint);
                    }
                } else if (topLevelItem instanceof MicroStationJoint) {
                    MicroStationJoint microStationJoint = (MicroStationJoint) topLevelItem;
                    MacroStation jointMacroStation = microStationJoint.getMacroStation();
                    if (macroStation.equals(jointMacroStation)) {
                        consumer.accept(microStationJoint);
                    }
                } else if (topLevelItem instanceof MicroStation) {
                    MicroStation otherMicroStation = (MicroStation) topLevelItem;
                    // The identity check keeps this station from being reported as related to
                    // itself.
                    if (otherMicroStation != this && macroStation.equals(otherMicroStation.macroStation)) {
                        consumer.accept(otherMicroStation);
                    }
                }
            }
        }
    }

    /**
     * Returns an empty list when no macro station is set; only top-level items are checked,
     * matched by equals on the macro station.
     */
    public Collection<MicroStationTrackJoint> getMicroStationTrackJoints() {
        Collection<MicroStationTrackJoint> tracks = new ArrayList<>();
        if (macroStation != null) {
            for (MicroItem topLevelItem : getMicroModel().getTopLevelItems()) {
                if (topLevelItem instanceof MicroStationTrackJoint) {
                    MicroStationTrackJoint microStationTrack = (MicroStationTrackJoint) topLevelItem;
                    if (macroStation.equals(microStationTrack.getMacroStation())) {
                        tracks.add(microStationTrack);
                    }
                }
            }
        }
        return tracks;
    }

    /**
     * instanceof also matches MicroStationTrackJoint, so track joints of the same macro station
     * are included here as well.
     */
    public Collection<MicroStationJoint> getMicroStationJoints() {
        Collection<MicroStationJoint> tracks = new ArrayList<>();
        if (macroStation != null) {
            for (MicroItem topLevelItem : getMicroModel().getTopLevelItems()) {
                if (topLevelItem instanceof MicroStationJoint) {
                    MicroStationJoint microStationTrack = (MicroStationJoint) topLevelItem;
                    if (macroStation.equals(microStationTrack.getMacroStation())) {
                        tracks.add(microStationTrack);
                    }
                }
            }
        }
        return tracks;
    }
}
