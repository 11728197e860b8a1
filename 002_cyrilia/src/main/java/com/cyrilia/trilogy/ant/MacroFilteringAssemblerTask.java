/*
 * Builds a jar from a serialized macro model plus simulation-area and corridor resources, then
 * writes the macro back out with the loaded areas attached. execute reads an optional
 * SimulationSettings from the Ant project to get a simulation area, deserializes the macro model
 * file and wraps it in a MacroImpl. It then makes two passes over the added resource collections:
 * the first loads every ".simarea" resource into the macro and copies it into the jar, and the
 * second copies ".corridor" resources, filtered by the settings' area when there is one. The area
 * pass runs first, and the corridor serializer is built with a lookup holding that same macro, so
 * corridors are parsed against a macro that already has every area. After the jar is closed, the
 * macro is serialized to the output writer supplied by the base task.
 */
package com.cyrilia.trilogy.ant;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurationSupport;
import com.cyrilia.trilogy.macro.Macro;
import com.cyrilia.trilogy.macro.MacroImpl;
import com.cyrilia.trilogy.macro.corridor.model.MacroCorridor;
import com.cyrilia.trilogy.macro.corridor.model.MacroCorridorEdge;
import com.cyrilia.trilogy.macro.model.MacroModel;
import com.cyrilia.trilogy.macro.simarea.model.MacroSimulationArea;
import com.cyrilia.trilogy.simulation.settings.SimulationSettings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.jar.JarOutputStream;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.Resource;
import org.apache.tools.ant.types.ResourceCollection;
import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;

public class MacroFilteringAssemblerTask extends JarArchiveTask {

    /**
     * Name of an Ant project reference expected to hold a SimulationSettings; when it is unset or
     * its area is null, no corridor is filtered out.
     */
    private String settingsReference;
    /**
     * Read as the macro model and also copied into the jar unchanged.
     */
    private File macroModelFile;

    /**
     * Each collection is scanned twice in execute, once for simulation areas and once for
     * corridors; resources with other name endings are skipped.
     */
    private final Collection<ResourceCollection> resourceCollections = new ArrayList<>();

    public void setSettingsReference(final String settingsReference) {
        this.settingsReference = settingsReference;
    }

    public void setMacroModelFile(final File macroModelFile) {
        this.macroModelFile = macroModelFile;
    }

    /**
     * Ant calls this for each nested resource collection; the order in which collections are added
     * is the order their resources are processed and written to the jar.
     */
    public void add(final ResourceCollection resourceCollection) {
        this.resourceCollections.add(resourceCollection);
    }

    @Override
    public void execute() {

        // A reference name that Ant cannot resolve gives null and turns filtering off; a reference
        // of another type fails here with a ClassCastException.
        final SimulationSettings simulationSettings = (this.settingsReference == null ? null
                : (SimulationSettings) this.getProject().getReference(this.settingsReference));
        final MacroSimulationArea simulationArea = (simulationSettings == null ? null
                : simulationSettings.getSimulationArea());

        final XStream macroModelSerializer = XStreamConfigurationSupport.create(Lookup.EMPTY,
                this.getClass().getClassLoader(), Macro.getMimeTypes());

        final MacroModel macroModel = (MacroModel) macroModelSerializer.fromXML(this.macroModelFile);

        // The MacroImpl collects the simulation areas loaded below, and it is the object written
        // to the output file at the end.
        final MacroImpl macro = new MacroImpl(macroModel);

        // The jar stays open across both passes; an IOException from opening or writing it becomes
        // a BuildException, and the macro output file is then not written.
        try (final JarOutputStream jar = createJarFile()) {

            // Add Macro Model
            addFileToJar(jar, this.macroModelFile);

            // Add Simulation areas
            final XStream simulationAreaModelSerializer = XStreamConfigurationSupport.create(Lookups.fixed(macro),
                    this.getClass().getClassLoader(), new String[]{"text/simarea+xml"});
            for (final ResourceCollection resourceCollection : this.resourceCollections) {
                for (final Resource resource : resourceCollection) {

                    // Only names ending in ".simarea" are loaded; each one is both registered on
                    // the macro and copied into the jar.
                    if (resource.getName().endsWith(".simarea")) {

                        final MacroSimulationArea newSimArea
                                = (MacroSimulationArea) XStreamLoader.loadFromResource(simulationAreaModelSerializer, resource, this.getProject());
                        macro.addSimulationArea(newSimArea);

                        addResourceToJar(jar, resource);

                    }

                }
            }

            // Add filtered Corridors
            final XStream macroCorridorModelSerializer = XStreamConfigurationSupport.create(Lookups.fixed(macro),
                    this.getClass().getClassLoader(), new String[]{"text/corridor+xml"});
            for (final ResourceCollection resourceCollection : this.resourceCollections) {
                for (final Resource resource : resourceCollection) {

                    if (resource.getName().endsWith(".corridor")) {

                        // Without a settings area, every corridor is copied into the jar without
                        // being parsed.
                        if (simulationArea == null) {
                            addResourceToJar(jar, resource);
                            continue;
                        }

                        try (final InputStream inputStream = resource.getInputStream()) {

                            final MacroCorridor macroCorridor = (MacroCorridor) macroCorridorModelSerializer.fromXML(inputStream);

                            // A corridor is kept as soon as one edge has from and to stations for
                            // which containsStations returns true; break stops the scan so the
                            // resource is added only once, and a corridor with no edges is never
                            // added.
                            for (final Object edge : macroCorridor.getEdges()) {
                                final MacroCorridorEdge corridorEdge = (MacroCorridorEdge) edge;
                                if (simulationArea.containsStations(corridorEdge.getFrom().getMacroStation(),
                                        corridorEdge.getTo().getMacroStation())) {
                                    addResourceToJar(jar, resource);
                                    break;
                                }
                            }

                        } catch (RuntimeException | IOException ex) {
                            // RuntimeException is caught as well, so XStream parse errors and
                            // failed casts are reported with the resource name.
                            this.log("Error reading " + resource.getName(), ex, Project.MSG_ERR);
                            // A corridor that fails to read fails the build: the jar is closed
                            // as built so far and the macro output file is not written.
                            throw new BuildException("Error reading " + resource.getName(), ex);
                        }

                    }

                }
            }

        } catch (final IOException ex) {
            this.log(ex, Project.MSG_ERR);
            throw new BuildException(ex);
        }

        // Write out the Macro file
        final XStream macroSerializer = XStreamConfigurationSupport.create(Lookup.EMPTY,
                this.getClass().getClassLoader(), Macro.getMimeTypes());
        // Reached only after the jar closed without error; the macro now holds every simulation
        // area loaded in the first pass.
        try (final Writer distWriter = getOutputFileWriter()) {

            macroSerializer.toXML(macro, distWriter);
            this.log("Macro dist File saved");

        } catch (final IOException ex) {
            this.log(ex, Project.MSG_ERR);
            throw new BuildException(ex);
        }

    }

}
