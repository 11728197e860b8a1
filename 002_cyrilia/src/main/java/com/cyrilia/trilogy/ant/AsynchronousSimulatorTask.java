/*
 * Runs a simulation of every course in a simulation timetable as an Ant task. Micro data, settings
 * and timetable are looked up by reference name in the project, and the task fails at once if any
 * of the three names is empty. One simulator, built from the inherited context plus the settings,
 * is shared by all courses and closed at the end. A failing course does not stop the others: its
 * key and root-cause message are collected and reported together as one build failure. While the
 * task runs, the log file path sits in the logging MDC under "logFileName", and it is removed
 * again in every case.
 */
package com.cyrilia.trilogy.ant;

import ch.qos.logback.classic.ClassicConstants;

import com.google.common.base.Throwables;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.micro.Micro;
import com.cyrilia.trilogy.simulation.SimulationTimetable;
import com.cyrilia.trilogy.simulation.settings.SimulationSettings;
import com.cyrilia.trilogy.simulator.Simulator;
import com.cyrilia.trilogy.simulator.StandardSimulator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * Only the micro, settings and simulation timetable references are required; the context path and
 * log file are optional.
 */
public class AsynchronousSimulatorTask extends AbstractDeterministicSimulatorConfigurationTask {

    private final Logger logger = LoggerFactory.getLogger(AsynchronousSimulatorTask.class);

    private String microReference;
    private String simulationTimetableReference;
    private String settingsReference;
    private String contextPath;
    private File logFile;

    public void setMicroReference(String microReference) {
        this.microReference = microReference;
    }

    public void setSimulationTimetableReference(String simulationTimetableReference) {
        this.simulationTimetableReference = simulationTimetableReference;
    }

    public void setSettingsReference(String settingsReference) {
        this.settingsReference = settingsReference;
    }

    public void setContextPath(String contextPath) {
        this.contextPath = contextPath;
    }

    public void setLogFile(File logFile) {
        this.logFile = logFile;
    }

    /**
     * Gives logFile a default of simulation.log, resolved against the project, so that a later
     * setLogFile call replaces it.
     */
    @Override
    public void setProject(Project project) {
        super.setProject(project);

        logFile = getProject().resolveFile("simulation.log");
    }

    /**
     * Context order is inherited context, then the settings, then whatever the parent's retrieve()
     * yields; all of it goes into one set handed to the simulator.
     */
    private Simulator createSimulator(Micro micro, SimulationSettings settings) {
        Set<Object> simulatorContext = super.createSimulationContext();
        simulatorContext.add(settings);
        simulatorContext.addAll(super.retrieve());

        // Without a context path the services come from the context and the default lookup only.
        return contextPath == null
                ? new StandardSimulator(settings.getSimulationOptions(), micro, simulatorContext)
                : new StandardSimulator(settings.getSimulationOptions(), micro, contextPath, simulatorContext);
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
            // Set current job configuration
            MDC.put("logFileName", logFile.getAbsolutePath());

            // A missing reference fails with a NullPointerException carrying the given message; a
            // reference of the wrong type fails with a ClassCastException.
            Micro micro = Objects.requireNonNull(((Micro) getProject().getReference(microReference)), "Micro reference is missing");
            SimulationSettings settings = Objects.requireNonNull(((SimulationSettings) getProject().getReference(settingsReference)), "Settings reference is missing");
            SimulationTimetable simulationTimetable = Objects.requireNonNull(((SimulationTimetable) getProject().getReference(simulationTimetableReference)), "Simulation Timetable reference is missing");

            List<String> errors = new ArrayList<>();
            // Closing the simulator through try-with-resources happens after the last course,
            // before errors are reported.
            try (Simulator simulator = createSimulator(micro, settings)) {
                for (MacroTrainCourse course : simulationTimetable.getCourses()) {
                    try {
                        simulator.simulate(course);
                    } catch (RuntimeException ex) {
                        // Only the root cause's message is kept, e.g. "K17: no path found", where
                        // K17 is the course key.
                        errors.add(String.format("%s: %s", course.getKey(), Throwables.getRootCause(ex).getMessage()));
                    }
                }
            } catch (RuntimeException ex) {
                logger.error(ex.getMessage(), ex);
                throw ex;
            }

            if (!errors.isEmpty()) {
                throw new BuildException("Asynchronous simulation failed:\n  " + String.join("\n  ", errors));
            }
        } finally {

            // The logback finalize-session marker tells a sifting appender to close the appender
            // for the current MDC value, so the per-run log file is released before the key is
            // removed.
            LoggerFactory.getLogger(AsynchronousSimulatorTask.class)
                .trace(ClassicConstants.FINALIZE_SESSION_MARKER, "Resetting log files");

            MDC.remove("logFileName");
        }
    }
}
