package com.cyrilia.trilogy.ant.groovy;

import groovy.lang.Binding;

/**
 * Base class of the scripts acting as simulation state sources.
 */
public abstract class GroovySimulationStateSourceBaseScript extends BaseScript {

    /**
     * Both constructors mirror those of BaseScript and groovy.lang.Script, as required.
     */
    protected GroovySimulationStateSourceBaseScript() {
    }

    protected GroovySimulationStateSourceBaseScript(Binding binding) {
        super(binding);
    }

}
