/*
 * Holds a trainset's identifier, code, name, description and speed type as an immutable value.
 */
package com.cyrilia.trilogy.trenoconnector;

import com.cyrilia.trilogy.ObjectUtils;

public class TrenoTrainset {
    
    private final String uuid;
    private final String code;
    private final String name;
    private final String description;
    private final String speedType;

    public TrenoTrainset(String uuid, String code, String name, String description, String speedType) {
        this.uuid = uuid;
        this.code = code;
        this.name = name;
        this.description = description;
        this.speedType = speedType;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Passes code first and name second to ObjectUtils.coalesce, the reverse order of getName, so
     * the two getters favour different fields.
     */
    public String getCode() {
        return ObjectUtils.coalesce(code, name);
    }

    public String getName() {
        return ObjectUtils.coalesce(name, code);
    }

    public String getDescription() {
        return description;
    }
    
    public String getSpeedType() {
        return speedType;
    }
    
    @Override
    public String toString() {
        // Uses the raw fields in the same order as getCode.
        return ObjectUtils.coalesce(code, name);
    }
    
}
