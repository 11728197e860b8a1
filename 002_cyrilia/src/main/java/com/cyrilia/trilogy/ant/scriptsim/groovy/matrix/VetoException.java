/*
 * Unchecked exception that carries only a simulation name, read back through getSimulationName; it
 * is built with no message or cause.
 */
package com.cyrilia.trilogy.ant.scriptsim.groovy.matrix;

public class VetoException extends RuntimeException {

    private final String simulationName;

    public VetoException(String simulationName) {
        this.simulationName = simulationName;
    }

    public String getSimulationName() {
        return simulationName;
    }

}
