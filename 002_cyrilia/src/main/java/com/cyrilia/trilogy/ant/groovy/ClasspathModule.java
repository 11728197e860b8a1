/*
 * Holds one module name, given as moduleName, as module or as nested text. The text is trimmed,
 * and blank text is ignored so it can't wipe out a value set by an attribute.
 */
package com.cyrilia.trilogy.ant.groovy;

public class ClasspathModule {

  private String moduleName;

  public void setModuleName(String moduleName) {
    this.moduleName = moduleName;
  }

  public void setModule(String moduleName) {
    this.moduleName = moduleName;
  }

  public String getModuleName() {
    return moduleName;
  }

  public void addText(String moduleName) {
    moduleName = moduleName.trim();

    if (!moduleName.isEmpty()) {
      this.moduleName = moduleName;
    }
  }
}
