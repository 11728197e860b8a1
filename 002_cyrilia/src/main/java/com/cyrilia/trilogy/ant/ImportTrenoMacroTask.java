/*
 * Imports a macro model from a Treno connection. execute resolves the project, the scenario and
 * the code and name registers named in the nested import parameters, then passes them with destDir
 * to loadMacro; this class writes nothing itself.
 */
package com.cyrilia.trilogy.ant;

import com.cyrilia.trilogy.trenoconnector.TrenoConnection;
import com.cyrilia.trilogy.trenoconnector.TrenoProject;
import com.cyrilia.trilogy.trenoconnector.TrenoRegister;
import com.cyrilia.trilogy.trenoconnector.TrenoScenario;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class ImportTrenoMacroTask extends Task {

    private TrenoImportParameters importParameters;
    private File destDir;

    /**
     * The setter lets Ant accept a macroModelFile attribute in the build file, but the value is
     * discarded.
     */
    public void setMacroModelFile(File macroModelFile) {
        // attribute accepted but ignored
    }

    public void setCorridorsDestDir(File corridorsDestDir) {
        // alias for destDir
        destDir = corridorsDestDir;
    }

    public void setDestDir(File destDir) {
        this.destDir = destDir;
    }

    /**
     * Both nested element names fill the same field, so a later element replaces an earlier one.
     */
    public TrenoImportParameters createConnection() {
        importParameters = new TrenoImportParameters();
        return importParameters;
    }

    public TrenoImportParameters createImportParameters() {
        importParameters = new TrenoImportParameters();
        return importParameters;
    }

    @Override
    public void execute() throws BuildException {

        // Checked first so that no connection is attempted without parameters.
        if (importParameters == null) {
            throw new BuildException("import parameters not found");
        }

        TrenoConnection trenoConnection = TrenoConnection.createConnection(importParameters);
        TrenoProject project = trenoConnection.getProject(importParameters.getProject());
        TrenoScenario scenario = trenoConnection.getScenario(project, importParameters.getScenario());
        TrenoRegister codeRegister = trenoConnection.getRegister(project, importParameters.getCodeRegister());
        TrenoRegister nameRegister = trenoConnection.getRegister(project, importParameters.getNameRegister());

        trenoConnection.loadMacro(project, scenario, codeRegister, nameRegister, destDir);

    }

}
