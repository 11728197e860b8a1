/*
 * Builds a simulation timetable from Ant project references and registers it under
 * simulationTimetableReference. execute reads the settings, the scheduled timetable and the
 * optional regulations, rolling stock, macro and train templates. It applies timetable
 * transformations to the scheduled timetable and turns the result into a SimulationTimetable with
 * the settings. It then applies simulation timetable transformations bound to the same context
 * objects. A transformations reference that is unset or not registered falls back to the Void
 * singleton, so each stage still has an object to apply. When singleTrainKey is set, the settings
 * are wrapped so that every other train reports as disabled, and a result with no courses fails
 * the build.
 */
package com.cyrilia.trilogy.ant;

import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.cyrilia.trilogy.macro.Macro;
import com.cyrilia.trilogy.regulations.model.Regulations;
import com.cyrilia.trilogy.rollingstock.RollingStock;
import com.cyrilia.trilogy.simulation.SimulationTimetable;
import com.cyrilia.trilogy.simulation.settings.SimulationSettings;
import com.cyrilia.trilogy.simulation.settings.SimulationSettingsDecorator;
import com.cyrilia.trilogy.simulation.transform.SimulationTimetableTransformations;
import com.cyrilia.trilogy.simulation.transform.VoidSimulationTimetableTransformations;
import com.cyrilia.trilogy.timetable.EmptyMacroTrainTemplates;
import com.cyrilia.trilogy.timetable.MacroTrainTemplates;
import com.cyrilia.trilogy.timetable.Timetable;
import com.cyrilia.trilogy.timetable.transform.TimetableTransformations;
import com.cyrilia.trilogy.timetable.transform.VoidTimetableTransformations;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.netbeans.api.annotations.common.NonNull;
import org.openide.util.lookup.Lookups;

import java.util.Objects;
import java.util.stream.Stream;

public class TimetableFilteringLoaderTask extends Task {

    /**
     * Names of project references resolved when execute runs, so the objects must be registered by
     * earlier tasks; settingsReference and timetableReference are required, while the
     * transformations, regulations, rolling stock, macro and templates names may stay unset.
     */
    private String timetableReference;
    private String timetableTransformationsReference;
    private String simulationTimetableTransformationsReference;
    /**
     * When non-null, the simulation keeps only the train whose key equals this value exactly; the
     * comparison is case-sensitive.
     */
    private String singleTrainKey;
    private String settingsReference;
    private String rollingStockReference;

    private String regulationsReference;
    private String macroReference;
    private String trainTemplatesReference;

    /**
     * Name under which execute registers the resulting SimulationTimetable for later tasks.
     */
    private String simulationTimetableReference;

    public void setTimetableReference(String timetableReference) {
        this.timetableReference = timetableReference;
    }

    public void setTimetableTransformationsReference(String timetableTransformationsReference) {
        this.timetableTransformationsReference = timetableTransformationsReference;
    }

    public void setSimulationTimetableTransformationsReference(String simulationTimetableTransformationsReference) {
        this.simulationTimetableTransformationsReference = simulationTimetableTransformationsReference;
    }

    public void setSingleTrainKey(String singleTrainKey) {
        this.singleTrainKey = singleTrainKey;
    }

    public void setSettingsReference(String settingsReference) {
        this.settingsReference = settingsReference;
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


    public void setTrainTemplatesReference(String trainTemplatesReference) {
        this.trainTemplatesReference = trainTemplatesReference;
    }


    public void setSimulationTimetableReference(String simulationTimetableReference) {
        this.simulationTimetableReference = simulationTimetableReference;
    }

    /**
     * An empty or unregistered settings name throws IllegalStateException rather than
     * BuildException. The decorator overrides only isTrainDisabled: with singleTrainKey "T1", key
     * "T1" gives false (enabled) and "T2" gives true, whatever the wrapped settings say for either
     * key.
     */
    @NonNull
    private SimulationSettings getSimulationSettings() {
        if (Strings.isNullOrEmpty(settingsReference) || !getProject().hasReference(settingsReference)) {
            throw new IllegalStateException("settingsReference not set");
        }
        
        SimulationSettings simulationSettings = 
                (SimulationSettings) getProject().getReference(settingsReference);
        
        if (singleTrainKey != null) {
            return new SimulationSettingsDecorator(simulationSettings) {
                @Override
                public boolean isTrainDisabled(String key) {
                    return !key.equals(singleTrainKey);
                }
            };
        } else {
            return simulationSettings;
        }
    }

    /**
     * Returns the referenced object only when the name is non-empty and registered; otherwise the
     * no-op singleton, so an unset or misspelled name skips this stage without an error.
     */
    private TimetableTransformations getTimetableTransformations() {
        if (!Strings.isNullOrEmpty(timetableTransformationsReference) && getProject().hasReference(timetableTransformationsReference)) {
            return (TimetableTransformations) getProject().getReference(timetableTransformationsReference);
        }
        return VoidTimetableTransformations.getInstance();
    }

    /**
     * Same fallback rule as getTimetableTransformations, for the stage that runs after the
     * SimulationTimetable is created.
     */
    private SimulationTimetableTransformations getSimulationTimetableTransformations() {
        if (!Strings.isNullOrEmpty(simulationTimetableTransformationsReference) && getProject().hasReference(simulationTimetableTransformationsReference)) {
            return (SimulationTimetableTransformations) getProject().getReference(simulationTimetableTransformationsReference);
        }
        return VoidSimulationTimetableTransformations.getInstance();
    }

    /**
     * Priority order: a registered templates reference, then the scheduled timetable itself when
     * it carries templates (it is returned as a MacroTrainTemplates), then the empty singleton.
     * execute passes the timetable before any transformation, so templates are judged on the
     * untransformed schedule.
     */
    private MacroTrainTemplates loadTrainTemplates(Timetable scheduledTimetable) {
        if (!Strings.isNullOrEmpty(trainTemplatesReference) && getProject().hasReference(trainTemplatesReference)) {
            return (MacroTrainTemplates) getProject().getReference(trainTemplatesReference);
        }
        if (!scheduledTimetable.getTrainTemplates().isEmpty()) {
            return scheduledTimetable;
        }
        return EmptyMacroTrainTemplates.getInstance();
    }

    @Override
    public void execute() {
        // Resolved first, so a missing settings reference fails before any other reference is
        // read.
        final SimulationSettings simulationSettings = getSimulationSettings();

        // These references are read without checks; a missing one is left out of the
        // transformation context.
        Regulations regulations = regulationsReference == null ? null : (Regulations) getProject().getReference(regulationsReference);
        RollingStock trainsets = rollingStockReference == null ? null : (RollingStock) getProject().getReference(rollingStockReference);
        Macro macro = macroReference == null ? null : (Macro) getProject().getReference(macroReference);

        // The generic getReference gives the timetable with no cast and no presence check.
        Timetable scheduledTimetable = getProject().getReference(timetableReference);
        MacroTrainTemplates trainTemplates = loadTrainTemplates(scheduledTimetable);
        
        // Only the non-null objects among regulations, rolling stock, macro, settings and
        // templates go into the fixed Lookup given to forContext. The settings in it are the
        // possibly decorated instance, so transformations see the single-train filter.
        TimetableTransformations transformations = 
                getTimetableTransformations().forContext(Lookups.fixed(Stream.of(regulations, trainsets, macro, simulationSettings, trainTemplates)
                        .filter(Objects::nonNull).toArray()));
        // The returned timetable replaces the local variable; this must happen before
        // SimulationTimetable.create so the simulation is built from the transformed schedule.
        scheduledTimetable = scheduledTimetable.applyTransformations(transformations);

        SimulationTimetable simulationTimetable =
                SimulationTimetable.create(
                        scheduledTimetable, 
                        simulationSettings);

        // Bound to a context with the same objects as the first stage, but applied to the
        // simulation timetable.
        SimulationTimetableTransformations simulationTimetableTransformations = 
                getSimulationTimetableTransformations().forContext(Lookups.fixed(Stream.of(regulations, trainsets, macro, simulationSettings, trainTemplates)
                        .filter(Objects::nonNull).toArray()));
        simulationTimetable = simulationTimetable.applyTransformations(simulationTimetableTransformations);

        // Checked after both transformation stages, so anything that leaves no courses fails the
        // build instead of registering an empty timetable.
        if (Iterables.isEmpty(simulationTimetable.getCourses())) {
            throw new BuildException("No enabled courses found for the selected dates and simulation area");
        }

        getProject().addReference(simulationTimetableReference, simulationTimetable);
    }

}
