package com.cyrilia.trilogy.ant;

import ch.qos.logback.classic.ClassicConstants;

import com.google.common.base.Strings;
import com.cyrilia.trilogy.ObjectUtils;
import com.cyrilia.trilogy.TrainException;
import com.cyrilia.trilogy.micro.Micro;
import com.cyrilia.trilogy.simulation.MacroActualTrainCourse;
import com.cyrilia.trilogy.simulation.SimulationActualTimetable;
import com.cyrilia.trilogy.simulation.SimulationTimetable;
import com.cyrilia.trilogy.simulation.settings.SimulationSettings;
import com.cyrilia.trilogy.simulator.SimulationException;
import com.cyrilia.trilogy.simulator.Simulator;
import com.cyrilia.trilogy.simulator.StandardSimulator;

import java.io.File;
import java.util.Objects;
import java.util.Set;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.MacroDef;
import org.apache.tools.ant.taskdefs.MacroInstance;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * Generic simulator task.
 * <p/>
 * Simulation is relative to an already built Micro instance, and uses the data found in the executing ant project to
 * fill up the simulation context.
 */
public class DeterministicSimulatorTask extends AbstractDeterministicSimulatorConfigurationTask {

    private String microReference;
    private String simulationTimetableReference;
    private String settingsReference;
    private String contextPath;
    private File logFile;
    private String actualTimetableReference;
    private boolean failOnError = true;
    private MacroDef finalizer;

    /**
     * Contains code to execute on cleanup phase.
     *
     * @return the sequential container of the finalizer.
     */
    public Object createFinalizer() {
        finalizer = new MacroDef();
        finalizer.setProject(getProject());
        return finalizer.createSequential();
    }

    /**
     * Sets the micro type to evolve the state of the simulation and control the movement of trains.
     *
     * @param microReference
     *         micro reference, cannot be {@code null} or empty.
     */
    public void setMicroReference(String microReference) {
        this.microReference = microReference;
    }

    /**
     * Sets the Simulation Timetable to simulate.
     *
     * @param simulationTimetableReference
     *         the reference of the Simulation Timetable.
     */
    public void setSimulationTimetableReference(String simulationTimetableReference) {
        this.simulationTimetableReference = simulationTimetableReference;
    }

    /**
     * Sets the simulation settings.
     *
     * @param settingsReference
     *         the reference to simulation settings.
     */
    public void setSettingsReference(String settingsReference) {
        this.settingsReference = settingsReference;
    }

    /**
     * Path for simulation context files.
     *
     * @param contextPath
     *         the directory relative to which to construct the path for context file.
     */
    public void setContextPath(String contextPath) {
        this.contextPath = contextPath;
    }

    /**
     * Sets the log file.
     *
     * @param logFile
     *         the logFile to set.
     */
    public void setLogFile(File logFile) {
        this.logFile = logFile;
    }

    @Override
    public void setProject(Project project) {
        super.setProject(project);
        // Sets a default log file whenever the project is set, so a logFile attribute applied
        // afterwards replaces it.
        this.logFile = getProject().resolveFile("simulation.log");
    }

    /**
     * Sets the reference under which the actual timetable is stored when all trains arrived at destination.
     *
     * @param actualTimetableReference
     *         the actual timetable reference to set.
     */
    public void setActualTimetableReference(String actualTimetableReference) {
        this.actualTimetableReference = actualTimetableReference;
    }

    /**
     * @param failOnError
     *         the failOnError to set
     */
    public void setFailOnError(boolean failOnError) {
        this.failOnError = failOnError;
    }

    private Simulator createSimulator(Micro micro, SimulationSettings settings) {
        Set<Object> simulatorContext = super.createSimulationContext();
        simulatorContext.add(settings);
        // The context combines freshly created entries, the settings, and anything stored earlier
        // by a configuration task.
        simulatorContext.addAll(super.retrieve());

        // build simulator; without a context path the services come from the context and the
        // default lookup only
        Simulator simulator = contextPath == null
                ? new StandardSimulator(settings.getSimulationOptions(), micro, simulatorContext)
                : new StandardSimulator(settings.getSimulationOptions(), micro, contextPath, simulatorContext);
        return simulator;
    }

    @Override
    public void execute() {
        if (microReference == null || microReference.isEmpty()) {
            throw new BuildException("Illegal value for microReference property: found null, required not null");
        }

        if (settingsReference == null || settingsReference.isEmpty()) {
            throw new BuildException("Illegal value for settingsReference property: found null, required not null");
        }

        if (simulationTimetableReference == null || simulationTimetableReference.isEmpty()) {
            throw new BuildException("Illegal value for simulationTimetableReference property: found null, required not null");
        }

        try {
            // The MDC key selects the per-simulation log file; it is removed in the finally block
            // so later log output does not go to this file.
            MDC.put("logFileName", logFile.getAbsolutePath());

            // setup
            Micro micro = Objects.requireNonNull((Micro) getProject().getReference(microReference), "Micro reference is missing");
            SimulationSettings settings = Objects.requireNonNull((SimulationSettings) getProject().getReference(settingsReference), "Settings reference is missing");
            SimulationTimetable simulationTimetable = Objects.requireNonNull((SimulationTimetable) getProject().getReference(simulationTimetableReference),
                    "Simulation Timetable reference is missing");

            // process
            try (Simulator simulator = createSimulator(micro, settings)) {
                SimulationActualTimetable actualTimetable = simulator.simulate(simulationTimetable);
                storeActualTimetable(actualTimetable);
            } catch (SimulationException | TrainException ex) {
                LoggerFactory.getLogger(getClass()).debug(ex.getMessage(), ex);
                log(ex.getMessage(), ex, Project.MSG_ERR);

                if (failOnError) {
                    throw new BuildException(ex.getMessage(), ex);
                }
            } catch (RuntimeException ex) {
                LoggerFactory.getLogger(getClass()).error(ObjectUtils.coalesce(ex.getMessage(), "Internal error"), ex);
                log(ObjectUtils.coalesce(ex.getMessage(), "Internal error"), ex, Project.MSG_ERR);
                throw new BuildException(ObjectUtils.coalesce(ex.getMessage(), "Internal error"), ex);
            }
        } finally {
            // finalize
            if (finalizer != null) {
                MacroInstance finalizerInstance = new MacroInstance();
                finalizerInstance.setProject(getProject());
                finalizerInstance.setOwningTarget(getOwningTarget());
                finalizerInstance.setMacroDef(finalizer);

                finalizerInstance.perform();
            }
            // cleanup
            // tell Logback to finalize the session log
            LoggerFactory.getLogger(DeterministicSimulatorTask.class).trace(ClassicConstants.FINALIZE_SESSION_MARKER, "Resetting log files");
            MDC.remove("logFileName");
        }
    }

    private void storeActualTimetable(SimulationActualTimetable actualTimetable) {
        // If any train has not arrived, nothing is stored and the reference keeps whatever value
        // it had before.
        if (!Strings.isNullOrEmpty(actualTimetableReference)) {
            // store it ONLY if all trains have exited the timetable with success.
            for (MacroActualTrainCourse actualCourse : actualTimetable.getActualCourses()) {
                if (!actualCourse.isArrived()) {
                    log("Timetable " + actualTimetableReference + " not stored, train not arrived at destination: " + actualCourse.getKey(),
                            Project.MSG_ERR);
                    return;
                }
            }

            getProject().addReference(actualTimetableReference, actualTimetable);
        }
    }

}
