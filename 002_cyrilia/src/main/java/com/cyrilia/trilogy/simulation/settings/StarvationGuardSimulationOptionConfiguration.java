/*
 * Configuration for the starvation guard option. It adds one timeout value that starts at
 * DEFAULT_TIMEOUT and announces each change through the inherited property change support.
 */
package com.cyrilia.trilogy.simulation.settings;

public class StarvationGuardSimulationOptionConfiguration extends SimulationOptionConfiguration {
    public static String PROP_TIMEOUT = "timeout";

    public static final int DEFAULT_TIMEOUT = 3600;
    private int timeout = DEFAULT_TIMEOUT;

    public StarvationGuardSimulationOptionConfiguration(String optionName) {
        super(optionName);
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        int oldTimeout = this.timeout;
        this.timeout = timeout;

        // There is no range check, so zero or negative values are stored and announced as given.
        propertyChangeSupport.firePropertyChange(PROP_TIMEOUT, oldTimeout, timeout, this::setTimeout);
    }
}
