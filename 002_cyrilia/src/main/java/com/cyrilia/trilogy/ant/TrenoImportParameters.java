/*
 * Connection parameters extended with project, scenario and the names of a code register and a
 * name register, set from Ant attributes. Several setters are aliases: database writes project,
 * codeTypeName writes codeRegister, and nameTypeName and withDisplayNameRegister write
 * nameRegister, so whichever of an aliased pair runs last wins. The with... methods return this,
 * but typed as the base class, so a chain continues with base-class methods only.
 */
package com.cyrilia.trilogy.ant;

import com.cyrilia.trilogy.trenoconnector.TrenoConnectionParameters;

import java.util.Objects;

public class TrenoImportParameters
        extends TrenoConnectionParameters {

    protected String project;
    protected String scenario;
    protected String codeRegister;
    protected String nameRegister;

    /**
     * Alias of setProject: the database attribute writes the same field.
     */
    public void setDatabase(String dbName) {
        this.project = dbName;
    }

    /**
     * Alias attribute for codeRegister.
     */
    public void setCodeTypeName(String codeTypeName) {
        this.codeRegister = codeTypeName;
    }

    /**
     * Alias attribute for nameRegister.
     */
    public void setNameTypeName(String nameTypeName) {
        this.nameRegister = nameTypeName;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public TrenoConnectionParameters withProject(String project) {
        this.project = project;
        return this;
    }

    public String getScenario() {
        return scenario;
    }

    public void setScenario(String scenario) {
        this.scenario = scenario;
    }

    public TrenoConnectionParameters withScenario(String scenario) {
        this.scenario = scenario;
        return this;
    }

    public String getCodeRegister() {
        return codeRegister;
    }

    public void setCodeRegister(String codeRegister) {
        this.codeRegister = codeRegister;
    }

    public TrenoConnectionParameters withCodeRegister(String codeRegister) {
        this.codeRegister = codeRegister;
        return this;
    }

    public String getNameRegister() {
        return nameRegister;
    }

    public void setNameRegister(String nameRegister) {
        this.nameRegister = nameRegister;
    }

    public TrenoConnectionParameters withDisplayNameRegister(String displayNameRegister) {
        this.nameRegister = displayNameRegister;
        return this;
    }

    /**
     * Seed 7, multiplier 67, over the four fields in declaration order; with all four null the
     * result is 7 * 67^4 = 141057847, which still fits in an int. Like equals, it leaves out the
     * inherited connection fields.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 67 * hash + Objects.hashCode(this.project);
        hash = 67 * hash + Objects.hashCode(this.scenario);
        hash = 67 * hash + Objects.hashCode(this.codeRegister);
        hash = 67 * hash + Objects.hashCode(this.nameRegister);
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
        // Exact class comparison: a subclass instance never compares equal to this class.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final TrenoImportParameters other = (TrenoImportParameters) obj;
        if (!Objects.equals(this.project, other.project)) {
            return false;
        }
        if (!Objects.equals(this.scenario, other.scenario)) {
            return false;
        }
        if (!Objects.equals(this.codeRegister, other.codeRegister)) {
            return false;
        }
        if (!Objects.equals(this.nameRegister, other.nameRegister)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "TrenoImportParameters{" + "url=" + url + ", username=" + username + ", password=" + password + ", project=" + project + ", scenario=" + scenario + ", codeRegister=" + codeRegister + ", nameRegister="
               + nameRegister + '}';
    }

}
