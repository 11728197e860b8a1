package com.cyrilia.trilogy.ant.scriptsim.groovy;

import com.cyrilia.trilogy.ant.groovy.BaseScript;

import groovy.lang.Binding;

/**
 * Base class of the scripts run by the script simulation task.
 */
public abstract class ScriptSimBaseScript extends BaseScript {

    /**
     * Both constructors mirror those of BaseScript and groovy.lang.Script, as required.
     */
    protected ScriptSimBaseScript() {
    }

    protected ScriptSimBaseScript(Binding binding) {
        super(binding);
    }

}
