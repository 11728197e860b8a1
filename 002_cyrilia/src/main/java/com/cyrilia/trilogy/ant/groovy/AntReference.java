package com.cyrilia.trilogy.ant.groovy;

/**
 * Nested element binding an Ant reference to a script variable: the variable {@code name} gets
 * the object registered in the project under the id {@code reference}.
 */
public class AntReference {
  private String name;
  private String reference;

  public String getName() {
    return name;
  }

  public void setName(final String name) {
    this.name = name;
  }

  public String getReference() {
    return reference;
  }

  public void setReference(final String reference) {
    this.reference = reference;
  }

  @Override
  public String toString() {
    // Unset fields print as null, e.g. x -> null.
    return name + " -> " + reference;
  }
}
