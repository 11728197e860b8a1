/*
 * Looks up speed types by UUID or by name within one tree. fromName scans getAll in order and
 * returns the first exact match, or null if there is none.
 */
package com.cyrilia.trilogy.regulations.speedtypes.model;

import java.util.List;

public interface SpeedTypeResolver {

    SpeedType fromUUID(String uuid);

    default SpeedType fromName(String name) {
        for (SpeedType speedType : getAll()) {
            if (speedType.getName().equals(name)) {
                return speedType;
            }
        }
        return null;
    }

    List<SpeedType> getAll();

    SpeedType getRoot();

}
