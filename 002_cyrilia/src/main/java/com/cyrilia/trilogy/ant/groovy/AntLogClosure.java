/*
 * Lets Groovy scripts log through the Ant project as a closure. Groovy picks the doCall overload
 * by its arguments, using info level for a message alone and error level when a throwable is
 * given.
 */
package com.cyrilia.trilogy.ant.groovy;

import groovy.lang.Closure;

import org.apache.tools.ant.Project;

public class AntLogClosure extends Closure<Void> {

  private final Project project;

  public AntLogClosure(Project project) {
    super(null);
    this.project = project;
  }

  public void doCall(String message) {
    doCall(message, Project.MSG_INFO);
  }

  public void doCall(String message, int level) {
    project.log(message, level);
  }

  public void doCall(String message, Throwable throwable) {
    doCall(message, throwable, Project.MSG_ERR);
  }

  public void doCall(String message, Throwable throwable, int level) {
    project.log(message, throwable, level);
  }

}
