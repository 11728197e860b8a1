/*
 * Assembles a simulation timetable inside an Ant build and publishes it in several forms. execute
 * resolves regulations, rolling stock and the macro model from project references, reads the index
 * file and every train resource into a mutable timetable, and then adds any connections,
 * dispatching rules and constraints from optional files. The result passes through timetable
 * transformations, is combined with simulation settings, and then passes through
 * simulation-timetable transformations. The untransformed simulation timetable can be saved to a
 * file and exposed as a reference. The final one can go to a jar of per-item XML entries, the
 * output file and a project reference. Ant fills the fields through the setters before execute
 * reads them.
 */
package com.cyrilia.trilogy.ant;

import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.ValidationException;
import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.XStreamConfigurationSupport;
import com.cyrilia.trilogy.macro.Macro;
import com.cyrilia.trilogy.macro.model.MacroEdge;
import com.cyrilia.trilogy.macro.model.MacroEdgeTrack;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainPath;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEdge;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainTemplate;
import com.cyrilia.trilogy.macro.train.MacroTrainsConnection;
import com.cyrilia.trilogy.macro.train.MacroTrainsConnections;
import com.cyrilia.trilogy.macro.train.MacroTrainsDispatchingRule;
import com.cyrilia.trilogy.macro.train.MacroTrainsDispatchingRules;
import com.cyrilia.trilogy.macro.train.MacroTrainsTimetableConstraint;
import com.cyrilia.trilogy.macro.train.MacroTrainsTimetableConstraints;
import com.cyrilia.trilogy.regulations.model.Regulations;
import com.cyrilia.trilogy.rollingstock.RollingStock;
import com.cyrilia.trilogy.simulation.OriginalSimulationTimetable;
import com.cyrilia.trilogy.simulation.SimulationTimetable;
import com.cyrilia.trilogy.simulation.settings.SimulationSettings;
import com.cyrilia.trilogy.simulation.settings.SimulationSettingsDecorator;
import com.cyrilia.trilogy.simulation.settings.SimulationSettingsModel;
import com.cyrilia.trilogy.simulation.transform.SimulationTimetableTransformations;
import com.cyrilia.trilogy.simulation.transform.VoidSimulationTimetableTransformations;
import com.cyrilia.trilogy.timetable.EmptyMacroTrainTemplates;
import com.cyrilia.trilogy.timetable.MacroTrainTemplates;
import com.cyrilia.trilogy.timetable.MutableTimetable;
import com.cyrilia.trilogy.timetable.Timetable;
import com.cyrilia.trilogy.timetable.TimetableIndexModel;
import com.cyrilia.trilogy.timetable.transform.TimetableTransformations;
import com.cyrilia.trilogy.timetable.transform.VoidTimetableTransformations;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.jar.JarOutputStream;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.Resource;
import org.apache.tools.ant.types.ResourceCollection;
import org.netbeans.api.annotations.common.NonNull;
import org.openide.util.lookup.Lookups;

/**
 * Ant task configured through the attribute setters and nested resource collections below;
 * everything is read later by execute and its private helpers, so setter order does not matter.
 */
public class TimetableFilteringAssemblerTask extends JarArchiveTask {

    /**
     * Read unconditionally by loadScheduledTimetable, unlike the connections, dispatching-rules
     * and constraints files, which are skipped when null or absent on disk.
     */
    private File indexFile;
    private File connectionsFile;
    private File dispatchingRulesFile;
    private File timetableConstraintsFile;
    private String timetableTransformationsReference;
    private String simulationTimetableTransformationsReference;
    private File originalTimetableFile;
    /**
     * Filled by add from nested elements; each resource in each collection is deserialized as one
     * train or train template.
     */
    private final Collection<ResourceCollection> resourceCollections = new ArrayList<>();
    /**
     * When set, getSimulationSettings disables every train whose key differs from this one.
     */
    private String singleTrainKey;
    private String rollingStockReference;
    /**
     * This reference, and the rolling stock and macro references, are cast in execute without a
     * null check.
     */
    private String regulationsReference;
    private String macroReference;
    private String settingsReference;
    private String trainTemplatesReference;
    /**
     * Name under which the simulation timetable, before simulation-timetable transformations, is
     * published; skipped when null or empty.
     */
    private String originalTimetableReference;
    private String timetableReference;

    public void setIndexFile(File indexFile) {
        this.indexFile = indexFile;
    }

    public void setConnectionsFile(File connectionsFile) {
        this.connectionsFile = connectionsFile;
    }

    public void setDispatchingRulesFile(File dispatchingRulesFile) {
        this.dispatchingRulesFile = dispatchingRulesFile;
    }

    public void setTimetableConstraintsFile(File timetableConstraintsFile) {
        this.timetableConstraintsFile = timetableConstraintsFile;
    }

    public void setTimetableTransformationsReference(String timetableTransformationsReference) {
        this.timetableTransformationsReference = timetableTransformationsReference;
    }

    public void setSimulationTimetableTransformationsReference(String simulationTimetableTransformationsReference) {
        this.simulationTimetableTransformationsReference = simulationTimetableTransformationsReference;
    }

    public void setOriginalTimetableFile(File originalTimetableFile) {
        this.originalTimetableFile = originalTimetableFile;
    }

    public void setSingleTrainKey(String singleTrainKey) {
        this.singleTrainKey = singleTrainKey;
    }

    public void setSettingsReference(String settingsReference) {
        this.settingsReference = settingsReference;
    }

    public void setTrainTemplatesReference(String trainTemplatesReference) {
        this.trainTemplatesReference = trainTemplatesReference;
    }

    public void setRollingStockReference(String rollingStockReference) {
        this.rollingStockReference = rollingStockReference;
    }

    public void setRegulationsReference(String regulationsReference) {
        this.regulationsReference = regulationsReference;
    }

    public void setMacroReference(String macroReference) {
        this.macroReference = macroReference;
    }

    public void add(ResourceCollection resourceCollection) {
        resourceCollections.add(resourceCollection);
    }

    public void setOriginalTimetableReference(String originalTimetableReference) {
        this.originalTimetableReference = originalTimetableReference;
    }

    public void setTimetableReference(String timetableReference) {
        this.timetableReference = timetableReference;
    }

    @NonNull
    private SimulationSettings getSimulationSettings() {
        // A fresh SimulationSettingsModel is used whenever the project reference lookup yields
        // null.
        SimulationSettings simulationSettings = Optional.ofNullable((SimulationSettings) getProject().getReference(settingsReference)).orElseGet(SimulationSettingsModel::new);
        if (singleTrainKey != null) {
            // Only the selected train stays enabled
            return new SimulationSettingsDecorator(simulationSettings) {
                @Override
                public boolean isTrainDisabled(String key) {
                    // For example, with singleTrainKey "A", key "B" is disabled and key "A" stays
                    // enabled; any disabling rule in the wrapped settings is ignored by this
                    // override.
                    return !key.equals(singleTrainKey);
                }
            };
        }
        return simulationSettings;
    }

    private TimetableTransformations getTimetableTransformations() {
        // A null or empty name and a name the project does not know both fall back to the no-op
        // singleton, so a misspelt reference silently applies no transformation.
        if (!Strings.isNullOrEmpty(timetableTransformationsReference) && getProject().hasReference(timetableTransformationsReference)) {
            return (TimetableTransformations) getProject().getReference(timetableTransformationsReference);
        }
        return VoidTimetableTransformations.getInstance();
    }

    private SimulationTimetableTransformations getSimulationTimetableTransformations() {
        if (!Strings.isNullOrEmpty(simulationTimetableTransformationsReference) && getProject().hasReference(simulationTimetableTransformationsReference)) {
            return (SimulationTimetableTransformations) getProject().getReference(simulationTimetableTransformationsReference);
        }
        return VoidSimulationTimetableTransformations.getInstance();
    }

    private Timetable loadScheduledTimetable(Regulations regulations, RollingStock trainsets, Macro macro) {
        // The serializer lookup carries the macro model, regulations and rolling stock; the same
        // three are passed to every serializer in this class.
        XStream indexSerializer = XStreamConfigurationSupport.create(Lookups.fixed(macro, regulations, trainsets), getClass(), "text/timetable-index+xml");
        TimetableIndexModel scheduledTimetableIndex = (TimetableIndexModel) indexSerializer.fromXML(indexFile);
        // The timetable starts from the index and is then filled in place; the optional sections
        // below are read only after all trains have been added.
        MutableTimetable scheduledTimetable = MutableTimetable.create(scheduledTimetableIndex);
        XStream trainSerializer = XStreamConfigurationSupport.create(Lookups.fixed(macro, regulations, trainsets), getClass().getClassLoader(), MacroTrain.MIME_TYPES);
        for (ResourceCollection resourceCollection : resourceCollections) {
            for (Resource resource : resourceCollection) {
                try {
                    // Only ValidationException is caught here; any other failure while loading a
                    // resource propagates out of execute unchanged.
                    MacroTrain train = (MacroTrain) XStreamLoader.loadFromResource(trainSerializer, resource, getProject());
                    // A train with any mandatory-data problem aborts the whole build, after the
                    // failing resource is logged.
                    validateMandatoryTrainData(train).assertValid();
                    // Templates are stored apart from ordinary trains; loadTrainTemplates later
                    // checks whether any were found.
                    if (train instanceof MacroTrainTemplate) {
                        scheduledTimetable.addTrainTemplate((MacroTrainTemplate) train);
                    } else {
                        scheduledTimetable.addTrain(train);
                    }
                } catch (ValidationException ex) {
                    log("Error reading " + resource.toString(), ex, Project.MSG_ERR);
                    throw new BuildException(ex);
                }
            }
        }
        // The lookup for this serializer also holds the timetable built so far, which already
        // contains every loaded train.
        if (connectionsFile != null && connectionsFile.exists()) {
            XStream connectionsSerializer = XStreamConfigurationSupport.create(Lookups.fixed(macro, regulations, trainsets, scheduledTimetable), getClass().getClassLoader(), MacroTrainsConnections.getMimeTypes());
            try (InputStream connectionsInputStream = new FileInputStream(connectionsFile)) {
                MacroTrainsConnections connections = (MacroTrainsConnections) connectionsSerializer.fromXML(connectionsInputStream);
                for (MacroTrainsConnection connection : connections) {
                    // Connections that fail isValid are dropped without a log entry; the
                    // always-true predicate places no extra restriction on the check.
                    if (connection.isValid(Predicates.alwaysTrue())) {
                        scheduledTimetable.addConnection(connection);
                    }
                }
            } catch (IOException ex) {
                log(ex, Project.MSG_ERR);
                throw new BuildException(ex);
            }
        }
        if (dispatchingRulesFile != null && dispatchingRulesFile.exists()) {
            XStream dispatchingRulesSerializer = XStreamConfigurationSupport.create(Lookups.fixed(macro, regulations, trainsets, scheduledTimetable), getClass().getClassLoader(), MacroTrainsDispatchingRules.getMimeTypes());
            try (InputStream dispatchingRulesInputStream = new FileInputStream(dispatchingRulesFile)) {
                MacroTrainsDispatchingRules dispatchingRules = (MacroTrainsDispatchingRules) dispatchingRulesSerializer.fromXML(dispatchingRulesInputStream);
                for (MacroTrainsDispatchingRule dispatchingRule : dispatchingRules) {
                    // Invalid dispatching rules are skipped silently, as with connections.
                    if (dispatchingRule.isValid(Predicates.alwaysTrue())) {
                        scheduledTimetable.addDispatchingRule(dispatchingRule);
                    }
                }
            } catch (IOException ex) {
                log(ex, Project.MSG_ERR);
                throw new BuildException(ex);
            }
        }
        if (timetableConstraintsFile != null && timetableConstraintsFile.exists()) {
            XStream timetableConstraintsSerializer = XStreamConfigurationSupport.create(Lookups.fixed(macro, regulations, trainsets, scheduledTimetable), getClass().getClassLoader(), MacroTrainsTimetableConstraints.getMimeTypes());
            try (InputStream timetableConstraintsInputStream = new FileInputStream(timetableConstraintsFile)) {
                MacroTrainsTimetableConstraints timetableConstraints = (MacroTrainsTimetableConstraints) timetableConstraintsSerializer.fromXML(timetableConstraintsInputStream);
                for (MacroTrainsTimetableConstraint timetableConstraint : timetableConstraints) {
                    // Invalid constraints are skipped silently, as with connections and
                    // dispatching rules.
                    if (timetableConstraint.isValid(Predicates.alwaysTrue())) {
                        scheduledTimetable.addTimetableConstraint(timetableConstraint);
                    }
                }
            } catch (IOException ex) {
                log(ex, Project.MSG_ERR);
                throw new BuildException(ex);
            }
        }
        return scheduledTimetable;
    }

    /**
     * Order of precedence: a named project reference, then the templates loaded with the timetable
     * itself, then the shared empty instance.
     */
    private MacroTrainTemplates loadTrainTemplates(Timetable scheduledTimetable) {
        if (!Strings.isNullOrEmpty(trainTemplatesReference) && getProject().hasReference(trainTemplatesReference)) {
            return (MacroTrainTemplates) getProject().getReference(trainTemplatesReference);
        }
        if (!scheduledTimetable.getTrainTemplates().isEmpty()) {
            // The timetable is returned as its own template source, so the templates it holds are
            // the ones used.
            return scheduledTimetable;
        }
        return EmptyMacroTrainTemplates.getInstance();
    }

    @Override
    public void execute() {
        // These three models feed every serializer and transformation context below, so they are
        // resolved first.
        Regulations regulations = (Regulations) getProject().getReference(regulationsReference);
        RollingStock trainsets = (RollingStock) getProject().getReference(rollingStockReference);
        Macro macro = (Macro) getProject().getReference(macroReference);
        SimulationSettings simulationSettings = getSimulationSettings();
        // Settings are resolved before loading, but the timetable itself is loaded without them;
        // they first take effect when the simulation timetable is created.
        Timetable scheduledTimetable = loadScheduledTimetable(regulations, trainsets, macro);
        MacroTrainTemplates trainTemplates = loadTrainTemplates(scheduledTimetable);
        // The transformation context holds the settings and the chosen templates, so a
        // single-train restriction is visible to transformations too.
        TimetableTransformations transformations = getTimetableTransformations().forContext(Lookups.fixed(regulations, trainsets, macro, simulationSettings, trainTemplates));
        Timetable transformedTimetable = scheduledTimetable.applyTransformations(transformations);
        // The simulation timetable combines the transformed timetable with the settings, including
        // any single-train override.
        SimulationTimetable simulationTimetable = SimulationTimetable.create(transformedTimetable, simulationSettings);
        // This file holds the timetable before simulation-timetable transformations, for
        // comparison with the final output.
        if (originalTimetableFile != null) {
            XStream simulationTimetableSerializer = XStreamConfigurationSupport.create(Lookups.fixed(macro, regulations, trainsets), getClass().getClassLoader(), Timetable.getMimeTypes());
            try (Writer distWriter = getOutputFileWriter(originalTimetableFile)) {
                simulationTimetableSerializer.toXML(OriginalSimulationTimetable.wrap(simulationTimetable), distWriter);
            } catch (IOException ex) {
                log(ex, Project.MSG_ERR);
                throw new BuildException(ex);
            }
        }
        if (!Strings.isNullOrEmpty(originalTimetableReference)) {
            // A separate wrapper is created here instead of reusing the one written to the file.
            getProject().addReference(originalTimetableReference, OriginalSimulationTimetable.wrap(simulationTimetable));
        }
        // Built with the same context objects as the timetable transformations, and falls back to
        // the no-op instance in the same way.
        SimulationTimetableTransformations simulationTimetableTransformations = getSimulationTimetableTransformations().forContext(Lookups.fixed(regulations, trainsets, macro, simulationSettings, trainTemplates));
        SimulationTimetable transformedSimulationTimetable = simulationTimetable.applyTransformations(simulationTimetableTransformations);
        XStream indexSerializer = XStreamConfigurationSupport.create(Lookups.fixed(macro, regulations, trainsets), getClass(), "text/timetable-index+xml");
        // Connection, dispatching-rule and constraint serializers see the final simulation
        // timetable in their lookup, mirroring how the inputs were read against the scheduled
        // timetable.
        XStream connectionsSerializer = XStreamConfigurationSupport.create(Lookups.fixed(macro, regulations, trainsets, transformedSimulationTimetable), getClass().getClassLoader(), MacroTrainsConnections.getMimeTypes());
        XStream dispatchingRulesSerializer = XStreamConfigurationSupport.create(Lookups.fixed(macro, regulations, trainsets, transformedSimulationTimetable), getClass().getClassLoader(), MacroTrainsDispatchingRules.getMimeTypes());
        XStream timetableConstraintsSerializer = XStreamConfigurationSupport.create(Lookups.fixed(macro, regulations, trainsets, transformedSimulationTimetable), getClass().getClassLoader(), MacroTrainsTimetableConstraints.getMimeTypes());
        XStream trainSerializer = XStreamConfigurationSupport.create(Lookups.fixed(macro, regulations, trainsets), getClass().getClassLoader(), MacroTrain.MIME_TYPES);
        // The jar gets four fixed entries plus one entry named from each course key with a
        // ".train" suffix.
        if (isArchiveEnabled()) {
            try (JarOutputStream jar = createJarFile()) {
                addToJar(jar, "timetable.connections", outputStream -> connectionsSerializer.toXML(new MacroTrainsConnections(transformedSimulationTimetable, transformedSimulationTimetable.getConnections()), outputStream));
                addToJar(jar, "timetable.dispatchingrules", outputStream -> dispatchingRulesSerializer.toXML(new MacroTrainsDispatchingRules(transformedSimulationTimetable, transformedSimulationTimetable.getDispatchingRules()), outputStream));
                addToJar(jar, "timetable.constraints", outputStream -> timetableConstraintsSerializer.toXML(new MacroTrainsTimetableConstraints(transformedSimulationTimetable, transformedSimulationTimetable.getTimetableConstraints()), outputStream));
                addToJar(jar, "timetable.index", outputStream -> indexSerializer.toXML(transformedSimulationTimetable.getTimetableIndex(), outputStream));
                for (MacroTrainCourse course : transformedSimulationTimetable.getCourses()) {
                    // Each lambda captures its own loop variable, so every entry serializes the
                    // course it is named after.
                    addToJar(jar, course.getKey() + ".train", out -> trainSerializer.toXML(course, out));
                }
                // Disabled courses are archived as well, so the jar holds both enabled and
                // disabled courses, while the log message below counts only enabled ones.
                for (MacroTrainCourse course : transformedSimulationTimetable.getDisabledCourses()) {
                    addToJar(jar, course.getKey() + ".train", out -> trainSerializer.toXML(course, out));
                }
            } catch (IOException ex) {
                log(ex, Project.MSG_ERR);
                throw new BuildException(ex);
            }
        }
        // The output file gets the whole final simulation timetable in one document, alongside the
        // per-entry jar.
        if (isOutputEnabled()) {
            XStream simulationTimetableSerializer = XStreamConfigurationSupport.create(Lookups.fixed(macro, regulations, trainsets), getClass().getClassLoader(), Timetable.getMimeTypes());
            try (Writer distWriter = getOutputFileWriter()) {
                simulationTimetableSerializer.toXML(transformedSimulationTimetable, distWriter);
                log("Timetable dist file saved. " + Iterables.size(transformedSimulationTimetable.getCourses()) + " active courses.");
            } catch (IOException ex) {
                log(ex, Project.MSG_ERR);
                throw new BuildException(ex);
            }
        }
        if (!Strings.isNullOrEmpty(timetableReference)) {
            // Published before the empty-course check, so the reference exists even when the build
            // then fails.
            getProject().addReference(timetableReference, transformedSimulationTimetable);
        }
        // Checked last, so the archive, output file and references are all produced before a
        // timetable with no enabled course fails the build.
        if (Iterables.isEmpty(transformedSimulationTimetable.getCourses())) {
            throw new BuildException("No enabled courses found for the selected dates and simulation area");
        }
    }

    /**
     * Collects problems into results keyed by the train key instead of throwing; callers decide
     * whether to fail, as loadScheduledTimetable does through assertValid. Path entries are
     * checked first, then each edge of the path.
     */
    public static ValidationResults validateMandatoryTrainData(MacroTrain train) {
        MacroTrainPath trainPath = train.getTrainPath();
        ValidationResults validationResults = new ValidationResults(train.getKey());
        for (MacroTrainPathEntry entry : trainPath.getEntries()) {
            entry.validate(validationResults);
        }
        for (MacroTrainPathEdge timetableEdge : trainPath.getEdges()) {
            // An edge without an origin or destination stops the edge checks at once, so later
            // edges of that train are not examined.
            if (timetableEdge.getOrigin() == null || timetableEdge.getDestination() == null) {
                validationResults.add(String.format("Uknown station in the timetable, please check consistency between the TRENO and trenissimo macroscopic infrastructure models"));
                break;
            }
            MacroStation originStation = timetableEdge.getOrigin().getMacroStation();
            MacroStation destinationStation = timetableEdge.getDestination().getMacroStation();
            Set<MacroEdge> originEdges = originStation.getEdges();
            Set<MacroEdge> destinationEdges = destinationStation.getEdges();
            // Candidate macro edges are those attached to both stations. For example, origin edges
            // {E1, E2} and destination edges {E2, E3} leave {E2}.
            Set<MacroEdge> possibleEdges = new HashSet<>(originEdges);
            possibleEdges.retainAll(destinationEdges);
            // No shared edge means the two stations are not directly linked in the macro model.
            if (possibleEdges.isEmpty()) {
                validationResults.add(String.format("No macroscopic model edges between %s and %s, please check consistency between the TRENO and trenissimo macroscopic infrastructure models", originStation.getCode(), destinationStation.getCode()));
            }
            // The track chosen for this edge must lie on one of the candidate edges. With
            // candidates {E2}, a track on E3 adds a "not between" message, while a track on E2
            // passes.
            MacroEdgeTrack macroEdgeTrack = timetableEdge.getTrack();
            if (macroEdgeTrack != null) {
                MacroEdge macroEdge = macroEdgeTrack.getMacroEdge();
                // When the candidate set is empty, any non-null track also fails this test, so the
                // same edge can record two messages.
                if (!possibleEdges.contains(macroEdge)) {
                    validationResults.add(String.format("Macroscopic model edge %s not between %s and %s", macroEdge.getCode(), originStation.getCode(), destinationStation.getCode()));
                }
            } else {
                // A missing track is reported for each such edge and does not stop the checks on
                // later edges.
                validationResults.add(String.format("Uknown line track between %s and %s", originStation.getCode(), destinationStation.getCode()));
            }
        }
        return validationResults;
    }
}
