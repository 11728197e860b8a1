package com.cyrilia.trilogy.ant.groovy;

import groovy.lang.Binding;

/**
 * Base class of the scripts run by the post-run script task.
 */
public abstract class PostRunBaseScript extends BaseScript {

    /**
     * Both constructors mirror those of BaseScript and groovy.lang.Script.
     */
    protected PostRunBaseScript() {
    }

    protected PostRunBaseScript(Binding binding) {
        super(binding);
    }

}
