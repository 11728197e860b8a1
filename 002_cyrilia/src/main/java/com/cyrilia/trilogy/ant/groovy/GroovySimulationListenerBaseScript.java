package com.cyrilia.trilogy.ant.groovy;

import groovy.lang.Binding;

/**
 * Base class of the scripts registering simulation listeners.
 */
public abstract class GroovySimulationListenerBaseScript extends BaseScript {

    /**
     * Both constructors mirror those of BaseScript and groovy.lang.Script.
     */
    protected GroovySimulationListenerBaseScript() {
    }

    protected GroovySimulationListenerBaseScript(Binding binding) {
        super(binding);
    }

}
