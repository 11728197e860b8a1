package com.cyrilia.trilogy.ant.groovy;

/**
 * Nested element binding an Ant property to a script variable both ways: the variable
 * {@code name} starts from the property {@code property}, and its final value is written back to
 * that property.
 */
public class AntBinding {
  private String name;
  private String property;

  public String getName() {
    return name;
  }

  public void setName(final String name) {
    this.name = name;
  }

  public String getProperty() {
    return property;
  }

  public void setProperty(final String property) {
    this.property = property;
  }

  @Override
  public String toString() {
    // Unset fields print as null, e.g. x <-> null.
    return name + " <-> " + property;
  }
}
