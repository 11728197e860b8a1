package com.cyrilia.trilogy.ant.groovy;

/**
 * Runs a groovy script.
 *
 * Script should extend from the class
 * {@link com.cyrilia.trilogy.ant.groovy.PostRunBaseScript}
 *
 */
public class PostRunScriptTask extends AbstractGroovyScriptTask {

  /**
   * Scripts run by this task are compiled against this base script class.
   */
  public PostRunScriptTask() {
    super("com.cyrilia.trilogy.ant.groovy.PostRunBaseScript");
  }

}
