package com.cyrilia.trilogy.ant;

import com.cyrilia.trilogy.simulator.SimulationTimetableTransformationsFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds named lists of timetable transformation factories, which are shared through project
 * references.
 */
public class SimulationTimetableTransformationsConfiguration {

    protected static final String REFERENCE_PREFIX = "additionalSimulationTimetableTransformationsConfiguration-";
    protected static final String DEFAULT_REFERENCE = "default";

    @SuppressWarnings("unused")
    private final Logger logger = LoggerFactory.getLogger(SimulationTimetableTransformationsConfiguration.class);

    private final List<SimulationTimetableTransformationsFactory> timetableTransformationsFactories = new ArrayList<>();

    public void add(SimulationTimetableTransformationsFactory source) {
        timetableTransformationsFactories.add(source);
    }

    public List<SimulationTimetableTransformationsFactory> getSimulationTimetableTransformationsFactories() {
        return timetableTransformationsFactories;
    }

    @SuppressWarnings("unchecked")
    public static List<SimulationTimetableTransformationsConfiguration> doProvideConfigurationsList(Project project, String configurationReference) {
        // The reference id is built as the name, a hyphen, then the prefix. A null or empty name
        // maps to "default-additionalSimulationTimetableTransformationsConfiguration-".
        if (configurationReference == null || configurationReference.isEmpty()) {
            configurationReference = DEFAULT_REFERENCE + "-" + REFERENCE_PREFIX;
        } else {
            configurationReference = configurationReference + "-" + REFERENCE_PREFIX;
        }

        // The first access creates and registers an empty list, and every later access returns
        // that same mutable list. An id already bound to a non-list object makes the build fail.
        if (project.hasReference(configurationReference)) {
            final Object maybeDestCollection = project.getReference(configurationReference);
            if (maybeDestCollection instanceof List) {
                return (List<SimulationTimetableTransformationsConfiguration>) maybeDestCollection;
            }
            throw new BuildException("Not a collection: " + configurationReference);
        }

        final List<SimulationTimetableTransformationsConfiguration> configurations = new ArrayList<>();
        project.addReference(
            configurationReference,
            configurations
        );
        return configurations;
    }

    /**
     * The returned view is read-only, but it still reflects later additions made through
     * addConfiguration.
     */
    public static List<SimulationTimetableTransformationsConfiguration> provideConfigurationsList(Project project, String referencePrefix) {
        return Collections.unmodifiableList(doProvideConfigurationsList(project, referencePrefix));
    }

    public static void addConfiguration(Project project, String referencePrefix, SimulationTimetableTransformationsConfiguration configuration) {
        doProvideConfigurationsList(project, referencePrefix).add(configuration);
    }

    public static void clearConfigurations(Project project, String referencePrefix) {
        doProvideConfigurationsList(project, referencePrefix).clear();
    }
}
