package com.cyrilia.trilogy.trenoconnector;

import com.google.common.base.Strings;

import java.util.Objects;

/**
 * A register of the timetable program: a set of codes or names given to the entities; registers
 * are identified by their code.
 */
public class TrenoRegister {

    /**
     * The register holding the default codes and names.
     */
    private static final TrenoRegister DEFAULT = new TrenoRegister("default", "Default", null, true);

    private final String code;
    private final String name;
    private final String description;
    private final boolean mandatory;

    public TrenoRegister(String code, String name, String description, boolean mandatory) {
        this.code = code;
        this.name = name;
        this.description = description;
        this.mandatory = mandatory;
    }

    /**
     * Always returns the same shared instance. Any register with code "default" is equal to it,
     * whatever its other fields.
     */
    public static TrenoRegister getDefault() {
        return DEFAULT;
    }

    public String getCode() {
        return code;
    }

    @Override
    public int hashCode() {
        // Only the code takes part. Name, description and the mandatory flag do not affect
        // equality or hash.
        return Objects.hashCode(code);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return Objects.equals(code, ((TrenoRegister) obj).code);
    }

    @Override
    public String toString() {
        // Shows the name, or the code when the name is null or empty.
        return Strings.isNullOrEmpty(name) ? code : name;
    }
}
