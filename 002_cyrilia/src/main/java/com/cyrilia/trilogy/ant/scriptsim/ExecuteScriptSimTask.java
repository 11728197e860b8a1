/*
 * Ant task that runs a Groovy script on a fixed base script class and fails the build on script
 * errors. Scripts get star imports of two scriptsim Groovy packages and a "params" variable bound
 * to a ParamsSetter.
 */
package com.cyrilia.trilogy.ant.scriptsim;

import com.cyrilia.trilogy.ant.groovy.AbstractGroovyScriptTask;
import com.cyrilia.trilogy.ant.groovy.GroovyScriptSupport;

public class ExecuteScriptSimTask extends AbstractGroovyScriptTask {

    public ExecuteScriptSimTask() {
        super("com.cyrilia.trilogy.ant.scriptsim.groovy.ScriptSimBaseScript");
        setFailOnError(true);
    }

    @Override
    protected GroovyScriptSupport configure(GroovyScriptSupport scriptSupport) {
        return super.configure(scriptSupport)
                .addStarImports(
                        "com.cyrilia.trilogy.ant.scriptsim.groovy",
                        "com.cyrilia.trilogy.ant.scriptsim.groovy.matrix")
                .withVariable(
                        "params",
                        new ParamsSetter("params")
                );
    }

}
