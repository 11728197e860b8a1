/*
 * Builds a power supply catalogue from a Treno connection and saves it as an XML file. execute
 * opens the connection described by the nested import parameters and resolves the project with its
 * code and name registers. It lists the power supplies through those registers, converts each one
 * into a PowerSupply keyed by its UUID, and serializes the whole set in UTF-8 to outputFile.
 */
package com.cyrilia.trilogy.ant;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurationSupport;
import com.cyrilia.trilogy.regulations.model.Regulations;
import com.cyrilia.trilogy.regulations.powersupplies.model.PowerSupplies;
import com.cyrilia.trilogy.regulations.powersupplies.model.PowerSupply;
import com.cyrilia.trilogy.trenoconnector.TrenoConnection;
import com.cyrilia.trilogy.trenoconnector.TrenoPowerSupply;
import com.cyrilia.trilogy.trenoconnector.TrenoProject;
import com.cyrilia.trilogy.trenoconnector.TrenoRegister;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Collection;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.openide.util.Lookup;

public class ImportPowerSuppliesTask extends Task {

    private TrenoImportParameters importParameters;
    private File outputFile;

    public void setOutputFile(File outputFile) {
        this.outputFile = outputFile;
    }

    /**
     * Ant calls this for a nested connection element, and calls createImportParameters for an
     * importParameters element. Both fill the same field, so when both elements appear the later
     * one wins.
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

        // Fails before any connection is opened when neither nested element was given.
        if (importParameters == null) {
            throw new BuildException("import parameters not found");
        }

        TrenoConnection trenoConnection = TrenoConnection.createConnection(importParameters);
        TrenoProject project = trenoConnection.getProject(importParameters.getProject());

        TrenoRegister codeRegister = trenoConnection.getRegister(project, importParameters.getCodeRegister());
        TrenoRegister nameRegister = trenoConnection.getRegister(project, importParameters.getNameRegister());

        Collection<TrenoPowerSupply> trenoPowerSupplies = trenoConnection.listPowerSupplies(project, codeRegister, nameRegister);

        PowerSupplies powerSupplies = new PowerSupplies();

        for (TrenoPowerSupply trenoPowerSupply : trenoPowerSupplies) {
            powerSupplies.addPowerSupply(PowerSupply.withUUID(trenoPowerSupply.getUuid())
                    .withName(trenoPowerSupply.getName())
                    .withDescription(trenoPowerSupply.getDescription()));
        }

        // The serializer is built with an empty lookup and the regulations MIME types. An existing
        // outputFile is overwritten, and any I/O error is logged and rethrown as a BuildException.
        XStream xstream = XStreamConfigurationSupport.create(Lookup.EMPTY, getClass().getClassLoader(), Regulations.getMimeTypes());
        try (OutputStream destOutputStream = new FileOutputStream(outputFile);
                OutputStreamWriter destWriter = new OutputStreamWriter(destOutputStream, "UTF-8")) {
            xstream.toXML(powerSupplies, destWriter);

            log("PowerSupplies File saved");
        } catch (IOException ex) {
            log(ex, Project.MSG_ERR);
            throw new BuildException(ex);
        }
    }

}
