package com.cyrilia.trilogy.trenoconnector;

import com.google.common.base.Strings;

import java.util.Objects;

/**
 * A power supply of the timetable program; the uuid is the one given to the imported power supply.
 * The fields stay in this class: the XML mappings name them on this class.
 */
public class TrenoPowerSupply {

    private final String uuid;
    private final String code;
    private final String name;
    private final String description;

    public TrenoPowerSupply(String uuid, String code, String name, String description) {
        this.uuid = uuid;
        this.code = code;
        this.name = name;
        this.description = description;
    }

    public String getUuid() {
        return uuid;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int hashCode() {
        // Equality and hash use the uuid alone. Two supplies with the same uuid but a different
        // code or name count as one in sets and maps.
        return Objects.hashCode(uuid);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return Objects.equals(uuid, ((TrenoPowerSupply) obj).uuid);
    }

    @Override
    public String toString() {
        // Shows the name, or the code when the name is null or empty.
        return Strings.isNullOrEmpty(name) ? code : name;
    }
}
