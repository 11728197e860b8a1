/*
 * Builds a speed type hierarchy from a Treno connection and saves it as an XML file. execute
 * resolves the project and registers named in the nested import parameters and looks up the root
 * type by the rootSpeedType code. It then lists all speed types and attaches each non-root type
 * beneath the type attached before it. The result is serialized in UTF-8 to outputFile with the
 * regulations XStream configuration.
 */
package com.cyrilia.trilogy.ant;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurationSupport;
import com.cyrilia.trilogy.regulations.model.Regulations;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedType;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedTypes;
import com.cyrilia.trilogy.trenoconnector.TrenoConnection;
import com.cyrilia.trilogy.trenoconnector.TrenoProject;
import com.cyrilia.trilogy.trenoconnector.TrenoRegister;
import com.cyrilia.trilogy.trenoconnector.TrenoSpeedType;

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

public class ImportSpeedTypesTask extends Task {

    private TrenoImportParameters importParameters;
    private File outputFile;
    /**
     * Code of the speed type that becomes the root. It is looked up through the code and name
     * registers, and the task fails if no type matches.
     */
    private String rootSpeedTypeCode;

    public void setOutputFile(File outputFile) {
        this.outputFile = outputFile;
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
    
    public void setRootSpeedType(String rootSpeedType) {
        rootSpeedTypeCode = rootSpeedType;
    }

    @Override
    public void execute() throws BuildException {

        if (importParameters == null) {
            throw new BuildException("import parameters not found");
        }

        TrenoConnection trenoConnection = TrenoConnection.createConnection(importParameters);
        TrenoProject project = trenoConnection.getProject(importParameters.getProject());

        TrenoRegister codeRegister = trenoConnection.getRegister(project, importParameters.getCodeRegister());
        TrenoRegister nameRegister = trenoConnection.getRegister(project, importParameters.getNameRegister());
        
        TrenoSpeedType rootTrenoSpeedType = trenoConnection.getSpeedType(project, codeRegister, nameRegister,
                rootSpeedTypeCode);
        if (rootTrenoSpeedType == null) throw new BuildException("Root Speed Type not found");

        Collection<TrenoSpeedType> trenoSpeedTypes = trenoConnection.listSpeedTypes(project, codeRegister, nameRegister);

        SpeedType currentSpeedType = SpeedType.withUUID(rootTrenoSpeedType.getUuid())
                    .withName(rootTrenoSpeedType.getName())
                    .withDescription(rootTrenoSpeedType.getDescription());
        
        // The root is placed in SpeedTypes first, and the loop below only extends the tree through
        // childWithUUID.
        SpeedTypes speedTypes = new SpeedTypes(currentSpeedType);

        for (TrenoSpeedType trenoSpeedType : trenoSpeedTypes) {
            // The root also appears in the full listing, so it is skipped by equals to keep it
            // from being added twice.
            if (trenoSpeedType.equals(rootTrenoSpeedType)) continue; 
            
            // Each type becomes a child of the previously created type, not of the root. For
            // example, a listing [A, root, B] gives root, then A under root, then B under A,
            // following the order that listSpeedTypes returns.
            currentSpeedType = currentSpeedType.childWithUUID(trenoSpeedType.getUuid())
                    .withName(trenoSpeedType.getName())
                    .withDescription(trenoSpeedType.getDescription());
        }

        XStream xstream = XStreamConfigurationSupport.create(Lookup.EMPTY, getClass().getClassLoader(), Regulations.getMimeTypes());
        try (OutputStream destOutputStream = new FileOutputStream(outputFile);
                OutputStreamWriter destWriter = new OutputStreamWriter(destOutputStream, "UTF-8")) {
            xstream.toXML(speedTypes, destWriter);

            log("SpeedTypes File saved");
        } catch (IOException ex) {
            log(ex, Project.MSG_ERR);
            throw new BuildException(ex);
        }
    }

}
