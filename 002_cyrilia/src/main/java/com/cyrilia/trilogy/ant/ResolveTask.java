/*
 * Ant task that sets a project property to the canonical path of location, resolved against
 * basedir or, when basedir is unset, against the project base directory.
 */
package com.cyrilia.trilogy.ant;

import java.io.File;
import java.io.IOException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.openide.util.Exceptions;

public class ResolveTask extends Task {

  private String location;

  private File basedir;

  private String name;

  public ResolveTask() {
  }

  public void setLocation(String location) {
    this.location = location;
  }

  public void setBasedir(File basedir) {
    this.basedir = basedir;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void execute() throws BuildException {
    if (basedir == null) {
      // The default is stored in the field, so later executions of this task reuse it.
      basedir = getProject().getBaseDir();
    }
    File file = new File(basedir, location);
    try {
      String absolutePath
              = file.getCanonicalPath();
      getProject().setProperty(name, absolutePath);
    } catch (IOException ex) {
      // On failure the stack trace is reported, the property stays unset and the build continues.
      Exceptions.printStackTrace(ex);
    }
  }
}
