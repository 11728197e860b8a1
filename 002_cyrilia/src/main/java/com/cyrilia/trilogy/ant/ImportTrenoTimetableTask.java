package com.cyrilia.trilogy.ant;

import com.cyrilia.trilogy.trenoconnector.TrenoConnection;
import com.cyrilia.trilogy.trenoconnector.TrenoProject;
import com.cyrilia.trilogy.trenoconnector.TrenoRegister;
import com.cyrilia.trilogy.trenoconnector.TrenoScenario;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * Ant task for importing simulation timetable from TRENO.
 * 
 * <p>The task configuration requires a set of connection parameters describing where and how to connect to TRENO
 * service and a set of additional parameters describing which data to import and which codification to interpret. The
 * remaining parameters are optional.</p>
 */
public class ImportTrenoTimetableTask extends Task {

  private TrenoImportParameters importParameters;
  private File destDir;
  private String simulationName;

  /**
   * Sets the destination directory where the output is placed. Defaults to Ant base directory.
   * 
   * @param destDir destination directory
   */
  public void setDestDir(File destDir) {
    this.destDir = destDir;
  }

  /**
   * Creates import parameters.
   * 
   * @return embedded import parameters
   */
  public TrenoImportParameters createImportParameters() {
    importParameters = new TrenoImportParameters();
    return importParameters;
  }

  /**
   * Sets the simulation name.
   *
   * @param simulationName simulation name to assign
   */
  public void setSimulationName(String simulationName) {
    this.simulationName = simulationName;
  }

  @Override
  public void execute() throws BuildException {
    if (importParameters == null) {
      throw new BuildException("import parameters not found");
    }

    // When no destination is given, the project base directory is used, and the field keeps that
    // value for later runs of this task instance.
    if (destDir == null) {
      this.destDir = getProject().getBaseDir();
    }

    TrenoConnection trenoConnection = TrenoConnection.createConnection(importParameters);
    // An instance without simulation support only logs a warning, so the build still succeeds with
    // nothing imported.
    if (!trenoConnection.isSimulationSupported()) {
      log("Timetable not supported by this TRENO instance", Project.MSG_WARN);
      return;
    }
    TrenoProject project = trenoConnection.getProject(importParameters.getProject());
    TrenoScenario scenario = trenoConnection.getScenario(project, importParameters.getScenario());
    TrenoRegister codeRegister = trenoConnection.getRegister(project, importParameters.getCodeRegister());
    TrenoRegister nameRegister = trenoConnection.getRegister(project, importParameters.getNameRegister());
    // The simulation name may be null when no value was set.
    trenoConnection.loadTimetable(project, scenario, codeRegister, nameRegister, this.simulationName, this.destDir);
  }

}
