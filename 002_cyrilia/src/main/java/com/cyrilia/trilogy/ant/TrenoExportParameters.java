/*
 * Connection parameters extended with a target project and scenario name. The with... methods set
 * the field and return this, so calls can be chained, as in new
 * TrenoExportParameters().withProject("p").withScenario("s").
 */
package com.cyrilia.trilogy.ant;

import com.cyrilia.trilogy.trenoconnector.TrenoConnectionParameters;

import java.util.Objects;

public class TrenoExportParameters
        extends TrenoConnectionParameters {

    protected String project;
    protected String scenario;

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public TrenoExportParameters withProject(String project) {
        this.project = project;
        return this;
    }

    public String getScenario() {
        return scenario;
    }

    public void setScenario(String scenario) {
        this.scenario = scenario;
    }

    public TrenoExportParameters withScenario(String scenario) {
        this.scenario = scenario;
        return this;
    }

    /**
     * Hash with seed 7 and multiplier 67 over project then scenario; with both null it is 67 * (67
     * * 7) = 31423. It uses the same two fields as equals, so equal objects hash alike; inherited
     * connection fields take no part in either.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 67 * hash + Objects.hashCode(this.project);
        hash = 67 * hash + Objects.hashCode(this.scenario);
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
        // Exact class comparison: a subclass instance never equals a plain TrenoExportParameters,
        // even with the same field values.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final TrenoExportParameters other = (TrenoExportParameters) obj;
        if (!Objects.equals(this.project, other.project)) {
            return false;
        }
        if (!Objects.equals(this.scenario, other.scenario)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "TrenoExportParameters{" + "url=" + url + ", username=" + username + ", password=" + password + ", project=" + project + ", scenario=" + scenario + '}';
    }

}
