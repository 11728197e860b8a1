package com.cyrilia.trilogy.ant.groovy;

import groovy.lang.Binding;
import groovy.lang.Script;

/**
 * Base class of the scripts run by the Groovy script tasks; the tasks hand them their variables
 * (project, log, out, references, properties...) through the binding.
 */
public abstract class BaseScript extends Script {

    /**
     * Both constructors match those of groovy.lang.Script, so subclass scripts can offer either.
     */
    protected BaseScript() {
    }

    protected BaseScript(Binding binding) {
        super(binding);
    }

}
