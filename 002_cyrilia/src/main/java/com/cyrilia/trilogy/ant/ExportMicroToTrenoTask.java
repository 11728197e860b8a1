/*
 * Uploads a micro model file to a project scenario on a remote service, using a connection built
 * from nested export parameters. Before any connection is opened, the parameters, micro code and
 * input file must all be set, and the file must be a readable regular file. When the service
 * reports no simulation support, the upload is skipped without a message.
 */
package com.cyrilia.trilogy.ant;

import com.cyrilia.trilogy.trenoconnector.TrenoConnection;
import com.cyrilia.trilogy.trenoconnector.TrenoProject;
import com.cyrilia.trilogy.trenoconnector.TrenoScenario;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * Uploads a microscopic infrastructure model file to TRENO.
 */
public class ExportMicroToTrenoTask extends Task {

    private TrenoExportParameters exportParameters;
    private String microCode;
    private File inputFile;

    /**
     * Ant calls this for the nested element; a second element replaces the first.
     */
    public TrenoExportParameters createExportParameters() {
        this.exportParameters = new TrenoExportParameters();
        return exportParameters;
    }

    public void setMicroCode(String microCode) {
        this.microCode = microCode;
    }

    public void setInputFile(File inputFile) {
        this.inputFile = inputFile;
    }

    @Override
    public void execute() throws BuildException {
        if (exportParameters == null) {
            throw new BuildException("export parameters not found");
        }

        if (microCode == null) {
            throw new BuildException("micro code not set");
        }

        if (inputFile == null) {
            throw new BuildException("input file not set");
        }

        // Rejects directories and unreadable paths before a connection is created.
        if (!inputFile.canRead() || !inputFile.isFile()) {
            throw new BuildException("invalid input file: " + inputFile.getAbsolutePath());
        }

        final TrenoConnection trenoConnection = TrenoConnection.createConnection(exportParameters);

        // Returns without logging when the service does not support simulation.
        if (!trenoConnection.isSimulationSupported()) {
            return;
        }

        TrenoProject project = trenoConnection.getProject(exportParameters.getProject());
        TrenoScenario scenario = trenoConnection.getScenario(project, exportParameters.getScenario());
        
        trenoConnection.storeMicroModel(project, scenario, microCode, inputFile);
        // The byte count is the local file length, not a figure reported back by the service.
        log(String.format("Microscopic infrastructure model uploaded. %d bytes sent", inputFile.length()), Project.MSG_INFO);
    }

}
