/*
 * Snapshot reference to a MicroStation that also records its MacroStation's UUID, code and name at
 * creation time. update later refreshes these three values from another reference and reports
 * whether any of them differed.
 */
package com.cyrilia.trilogy.micro.model;

import com.google.common.base.Objects;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.micro.model.items.MicroStation;

/**
 * Represents a reference towards a MicroStation instance.
 */
public final class MicroStationReference extends AbstractModelEntityReference<MicroStation> {

    private String macroStationUUID;
    private String name;
    private String code;

    public MicroStationReference(MicroStation microStation) {
        super(microStation.getMicroModel(), microStation);
        final MacroStation macroStation = microStation.getMacroStation();
        // A reference can only be built for a station tied to a MacroStation, since the three
        // copied values come from it.
        if (macroStation == null) {
            throw new IllegalArgumentException("MicroStation '" + microStation.name + "' has no associated MacroStation");
        }
        macroStationUUID = macroStation.getUUID();
        code = macroStation.getCode();
        name = macroStation.getName();
    }

    @Override
    public Class<MicroStation> getEntityClass() {
        return MicroStation.class;
    }

    public String getStationUUID() {
        return macroStationUUID;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * Copies the station data from another reference.
     *
     * @return <code>true</code> if anything was changed, <code>false</code> if
     * nothing was changed
     */
    public boolean update(MicroStationReference microStationReference) {
        // Each field is compared null-safely with Guava's Objects.equal and overwritten only when
        // it differs. So calling update with identical data returns false, and a single changed
        // code returns true.
        boolean changed = false;
        if (!Objects.equal(macroStationUUID, microStationReference.macroStationUUID)) {
            macroStationUUID = microStationReference.macroStationUUID;
            changed = true;
        }
        if (!Objects.equal(code, microStationReference.code)) {
            code = microStationReference.code;
            changed = true;
        }
        if (!Objects.equal(name, microStationReference.name)) {
            name = microStationReference.name;
            changed = true;
        }
        return changed;
    }

}
