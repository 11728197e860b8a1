/*
 * Holds Groovy source from a build file and evaluates it to an object, with the listed Ant
 * references and typed properties bound as script variables.
 */
package com.cyrilia.trilogy.ant.groovy;

import groovy.lang.GroovyShell;

import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.types.DataType;

public class AntGroovyFunction extends DataType {
  private String name;
  private String text;

  private final List<AntReference> references = new ArrayList<>();
  private final List<AntProperty> properties = new ArrayList<>();

  public String getFunctionName() {
    return name;
  }

  public void setName(final String name) {
    this.name = name;
  }

  public void addText(final String text) {
    // Ant ${...} properties are expanded when the text is added, so the project must already be
    // set; a later call replaces the text rather than appending to it.
    this.text = getProject().replaceProperties(text);
  }

  public void addConfiguredReference(AntReference reference) {
    references.add(reference);
  }

  public void addConfiguredProperty(AntProperty property) {
    properties.add(property);
  }

  public Object createClosure() {
    GroovyShell shell = new GroovyShell(getClass().getClassLoader());

    for (AntReference reference : references) {
      shell.setVariable(reference.getName(), getProject().getReference(reference.getReference()));
    }

    for (AntProperty property : properties) {
      shell.setVariable(property.getName(), property.getValue());
    }

    // Each call builds a new shell and reruns the script, so every call yields a fresh result;
    // name is used as the script's name.
    return shell.parse(text, name).run();
  }

  @Override
  public String toString() {
    return "Function " + name + " => " + text;
  }
}
