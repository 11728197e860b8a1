package com.cyrilia.trilogy.simulation.state;

import com.cyrilia.trilogy.macro.model.MacroStation;

import java.util.Objects;

/**
 * Class used for referencing MacroStations during simulations.
 *
 */
public class MacroStationReference implements SimulationEntityReference {

    /**
     * Fields are protected so that OperationControlPointReference can build its text from code.
     */
    protected final String macroStationUUID;
    protected final String name;
    protected final String code;
    
    /**
     * Constructor for the class.
     * @param macroStation MacroStation to be referenced. 
     */
    public MacroStationReference(MacroStation macroStation) {
        macroStationUUID = macroStation.getUUID();
        name = macroStation.getName();
        code = macroStation.getCode();
    }
    
    /**
     * Constructor for the class from the values of the referenced MacroStation.
     * @param macroStationUUID UUID of the referenced MacroStation.
     * @param name name of the referenced MacroStation.
     * @param code code of the referenced MacroStation.
     */
    public MacroStationReference(String macroStationUUID, String name, String code) {
        this.macroStationUUID = macroStationUUID;
        this.name = name;
        this.code = code;
    }

    @Override
    public Class getEntityClass() {
        return MacroStation.class;
    }

    /**
     * Only the UUID decides a match; name and code are kept for display only.
     */
    @Override
    public boolean matches(Object target) {
        if (!(target instanceof MacroStation)) {
            return false;
        }
        MacroStation macroStation = (MacroStation)target;
        return macroStation.getUUID().equals(macroStationUUID);
    }

    /**
     * Get the UUID of the referenced MacroStation.
     * @return the UUID of the referenced MacroStation.
     */
    public String getUUID() {
        return macroStationUUID;
    }

    /**
     * Get the name of the referenced MacroStation.
     * @return the name of the referenced MacroStation.
     */
    public String getName() {
        return name;
    }
    
    /**
     * Get the code of the referenced MacroStation.
     * @return the code of the referenced MacroStation.
     */
    public String getCode() {
        return code;
    }

    @Override
    public String getKey() {
        return "macrostation_" + macroStationUUID;
    }

    /**
     * Equality and hashing use only the UUID, so references with different names or codes but the
     * same UUID are equal.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 53 * hash + Objects.hashCode(this.macroStationUUID);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The exact class comparison keeps a MacroStationReference from ever equalling an
        // OperationControlPointReference of the same station.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final MacroStationReference other = (MacroStationReference) obj;
        if (!Objects.equals(this.macroStationUUID, other.macroStationUUID)) {
            return false;
        }
        return true;
    }

    /**
     * Returns the name as captured, which may be null.
     */
    @Override
    public String toString() {
        return name;
    }
}
