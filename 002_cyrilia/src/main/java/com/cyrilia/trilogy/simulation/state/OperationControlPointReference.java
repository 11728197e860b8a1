package com.cyrilia.trilogy.simulation.state;

import com.google.common.base.Strings;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.macro.model.OperationControlPoint;

import java.util.Objects;

/**
 * Class used for referencing OperationControlPoints during simulations.
 *
 */
public class OperationControlPointReference extends MacroStationReference {

    private final String stationTrackUUID;
    private final String stationTrackName;
    
    /**
     * Constructor for the class.
     * @param ocp OperationControlPoint to be referenced by the class.
     */
    public OperationControlPointReference(OperationControlPoint ocp) {
        // The station part is always filled from the station owning the control point.
        super(ocp.getMacroStation());
        // Only a MacroStationTrack supplies track fields; for any other control point both stay
        // null, and isStationTrackReference returns false.
        if (ocp instanceof MacroStationTrack) {
            stationTrackUUID = ((MacroStationTrack)ocp).getUUID();
            stationTrackName = ((MacroStationTrack)ocp).getName();
        } else {
            stationTrackUUID = null;
            stationTrackName = null;
        }
    }
    
    @Override
    public Class getEntityClass() {
        return OperationControlPoint.class;
    }

    /**
     * Check if the referenced OperationControlPoint is a MacroStationTrack.
     * @return true if the referenced OperationControlPoint is a MacroStationTrack.
     */
    public boolean isStationTrackReference() {
        return stationTrackUUID != null;
    }
    
    /**
     * Get the UUID of the referenced MacroStationTrack. If the referenced OperationControlPoint is
     * not a MacroStationTrack, null is returned.
     * @return the UUID of the referenced MacroStationTrack.
     */
    public String getStationTrackUUID() {
        return stationTrackUUID;
    }

    /**
     * Get the name of the referenced MacroStationTrack. If the referenced OperationControlPoint is
     * not a MacroStationTrack, null is returned.
     * @return the name of the referenced MacroStationTrack.
     */
    public String getStationTrackName() {
        return stationTrackName;
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        hash = 11 * hash + Objects.hashCode(this.stationTrackUUID);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        // The cast is safe because super.equals already required the exact same class.
        final OperationControlPointReference other = (OperationControlPointReference) obj;
        if (!Objects.equals(this.stationTrackUUID, other.stationTrackUUID)) {
            return false;
        }
        return true;
    }

    /**
     * A target must first match the station UUID; a MacroStationTrack target must also carry the
     * same track UUID, while any other matching target is accepted.
     */
    @Override
    public boolean matches(Object target) {
        if (!super.matches(target)) {
            return false;
        }
        if (target instanceof MacroStationTrack) {
            return ((MacroStationTrack)target).getUUID().equals(stationTrackUUID);
        }
        return true;
    }

    /**
     * Shows the station code, followed by "/" and the track name when one is set, for example
     * "ABC/3".
     */
    @Override
    public String toString() {
        if (Strings.isNullOrEmpty(stationTrackName)) {
            return code;
        }
        else {
            return code + "/" + stationTrackName;
        }
    }
}
