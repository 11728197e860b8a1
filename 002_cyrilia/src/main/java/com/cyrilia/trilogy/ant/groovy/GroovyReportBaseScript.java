package com.cyrilia.trilogy.ant.groovy;

import groovy.lang.Binding;

/**
 * Base class of the report scripts run on the simulation results.
 */
public abstract class GroovyReportBaseScript extends BaseScript {

    /**
     * Both constructors mirror those of BaseScript and groovy.lang.Script.
     */
    protected GroovyReportBaseScript() {
    }

    protected GroovyReportBaseScript(Binding binding) {
        super(binding);
    }

}
