/*
 * Holds a project's code, name and description and an instant for its last common data edit; of
 * these, only the code has a getter.
 */
package com.cyrilia.trilogy.trenoconnector;

import com.google.common.base.Strings;

import java.time.Instant;
import java.util.Objects;

/**
 * A project of the timetable program; projects are identified by their code.
 */
public class TrenoProject {

    private final String code;
    private final String name;
    private final String description;
    private final Instant lastCommonDataEdit;

    public TrenoProject(String code, String name, String description, Instant lastCommonDataEdit) {
        this.code = code;
        this.name = name;
        this.description = description;
        this.lastCommonDataEdit = lastCommonDataEdit;
    }

    public String getCode() {
        return code;
    }

    @Override
    public int hashCode() {
        // Two projects with the same code are equal and hash alike even when their names or other
        // fields differ; a null code equals only another null code.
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
        return Objects.equals(code, ((TrenoProject) obj).code);
    }

    @Override
    public String toString() {
        // Shows the name, falling back to the code when the name is null or empty.
        return Strings.isNullOrEmpty(name) ? code : name;
    }
}
