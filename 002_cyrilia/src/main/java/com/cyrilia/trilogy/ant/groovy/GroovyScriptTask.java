/*
 * Concrete Ant task that adds nothing to AbstractGroovyScriptTask.
 */
package com.cyrilia.trilogy.ant.groovy;

public class GroovyScriptTask extends AbstractGroovyScriptTask {

}
