/*
 * Builds a macro from a macro model file plus every ".simarea" resource in the nested resource
 * collections, then writes the assembled macro to the output file through AbstractStoreTask's
 * writer. The order matters: the macro is created from the model first, so the simulation-area
 * deserializer can receive it through its lookup. The areas are then added to that macro, and
 * finally a serializer for the macro MIME types writes it out.
 */
package com.cyrilia.trilogy.ant;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurationSupport;
import com.cyrilia.trilogy.macro.Macro;
import com.cyrilia.trilogy.macro.MacroImpl;
import com.cyrilia.trilogy.macro.model.MacroModel;
import com.cyrilia.trilogy.macro.simarea.model.MacroSimulationArea;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.Resource;
import org.apache.tools.ant.types.ResourceCollection;
import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;

public class MacroAssemblerTask extends AbstractStoreTask {

    private File macroModelFile;
    /**
     * Collections are scanned in the order Ant adds them.
     */
    private final Collection<ResourceCollection> resourceCollections = new ArrayList<>();

    public void setMacroModelFile(File macroModelFile) {
        this.macroModelFile = macroModelFile;
    }

    public void add(ResourceCollection resourceCollection) {
        this.resourceCollections.add(resourceCollection);
    }

    @Override
    public void execute() {
        XStream macroModelSerializer = XStreamConfigurationSupport.create(Lookup.EMPTY,
                MacroAssemblerTask.this.getClass().getClassLoader(), new String[]{"text/macromodel+xml"});
        // Errors while reading the model file are not caught here.
        MacroModel macroModel = (MacroModel) macroModelSerializer.fromXML(this.macroModelFile);
        MacroImpl macro = new MacroImpl(macroModel);
        XStream simulationAreaModelSerializer = XStreamConfigurationSupport.create(Lookups.fixed(macro),
                MacroAssemblerTask.this.getClass().getClassLoader(), new String[]{"text/simarea+xml"});
        for (ResourceCollection resourceCollection: this.resourceCollections) {
            for (Resource resource: resourceCollection) {
                // The suffix test is case-sensitive, so "area.SIMAREA" and every other resource
                // are skipped without notice.
                if (resource.getName().endsWith(".simarea")) {
                    macro.addSimulationArea((MacroSimulationArea) XStreamLoader.loadFromResource(
                            simulationAreaModelSerializer, resource, MacroAssemblerTask.this.getProject()));
                }
            }
        }
        XStream xStream = XStreamConfigurationSupport.create(Lookup.EMPTY,
                MacroAssemblerTask.this.getClass().getClassLoader(), Macro.getMimeTypes());
        // The writer is closed by try-with-resources. An IOException is logged at error level and
        // then rethrown wrapped in a BuildException.
        try (Writer distWriter = this.getOutputFileWriter()) {
            xStream.toXML(macro, distWriter);
            MacroAssemblerTask.this.log("Macro dist File saved");
        } catch (IOException ex) {
            MacroAssemblerTask.this.log(ex, Project.MSG_ERR);
            throw new BuildException(ex);
        }
    }
}
