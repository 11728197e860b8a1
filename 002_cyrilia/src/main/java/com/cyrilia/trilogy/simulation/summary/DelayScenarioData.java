/*
 * Mutable bean holding the run index and the set and run keys of a delay scenario; every field
 * starts null until its setter is called, and the XStream configurer writes all three as
 * attributes.
 */
package com.cyrilia.trilogy.simulation.summary;

public class DelayScenarioData {

    private Integer runIndex;
    private String setKey;
    private String runKey;

    public Integer getRunIndex() {
        return runIndex;
    }

    public void setRunIndex(Integer runIndex) {
        this.runIndex = runIndex;
    }

    public String getSetKey() {
        return setKey;
    }

    public void setSetKey(String setKey) {
        this.setKey = setKey;
    }

    public String getRunKey() {
        return runKey;
    }

    public void setRunKey(String runKey) {
        this.runKey = runKey;
    }

}
