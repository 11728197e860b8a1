/*
 * Keeps named lists of TimetableTransformationsConfiguration objects in the Ant project's
 * reference table; each configuration holds an ordered list of transformation factories. The
 * static helpers all go through doProvideConfigurationsList, which maps a name to a reference key
 * and registers an empty list there on first use, so later calls with the same name share one
 * list. addConfiguration and clearConfigurations change that shared list, while
 * provideConfigurationsList returns a read-only view of it.
 */
package com.cyrilia.trilogy.ant;

import com.cyrilia.trilogy.simulator.TimetableTransformationsFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimetableTransformationsConfiguration {

    protected static final String REFERENCE_PREFIX = "additionalTimetableTransformationsConfiguration-";
    protected static final String DEFAULT_REFERENCE = "default";
    private final Logger LOG = LoggerFactory.getLogger(TimetableTransformationsConfiguration.class);
    /**
     * Factories in the order add was called; the getter returns this live list, not a copy.
     */
    private final List<TimetableTransformationsFactory> timetableTransformationsFactories = new ArrayList<>();

    public void add(TimetableTransformationsFactory source) {
        timetableTransformationsFactories.add(source);
    }

    public List<TimetableTransformationsFactory> getTimetableTransformationsFactories() {
        return timetableTransformationsFactories;
    }

    /**
     * The key is the name plus "-" plus REFERENCE_PREFIX: null or "" becomes
     * "default-additionalTimetableTransformationsConfiguration-", and "x" becomes
     * "x-additionalTimetableTransformationsConfiguration-". A reference under that key that is not
     * a List fails the build; the element type of an existing List is not checked.
     */
    public static List<TimetableTransformationsConfiguration> doProvideConfigurationsList(Project project, String configurationReference) {
        if (configurationReference == null || configurationReference.isEmpty()) {
            configurationReference = DEFAULT_REFERENCE;
        }
        configurationReference = configurationReference + "-" + REFERENCE_PREFIX;
        
        if (project.hasReference(configurationReference)) {
            Object maybeDestCollection = project.getReference(configurationReference);
            if (maybeDestCollection instanceof List) {
                return (List<TimetableTransformationsConfiguration>) maybeDestCollection;
            } else {
                throw new BuildException("Not a collection: " + configurationReference);
            }
        } else {
            List<TimetableTransformationsConfiguration> configurations = new ArrayList<>();
            project.addReference(configurationReference, configurations);
            return configurations;
        }
    }

    public static List<TimetableTransformationsConfiguration> provideConfigurationsList(Project project, String configurationReference) {
        return Collections.unmodifiableList(doProvideConfigurationsList(project, configurationReference));
    }

    public static void addConfiguration(Project project, String configurationReference, TimetableTransformationsConfiguration configuration) {
        doProvideConfigurationsList(project, configurationReference).add(configuration);
    }

    public static void clearConfigurations(Project project, String configurationReference) {
        doProvideConfigurationsList(project, configurationReference).clear();
    }

}
