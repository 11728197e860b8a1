/*
 * Holds three ordered lists of factories (senders, processors and sources) and keeps lists of such
 * configurations in an Ant Project under named references. Every static helper goes through
 * doProvideConfigurationsList, which derives the reference key and returns the list already stored
 * there, or else creates and registers an empty one. Tasks add to that shared list and readers
 * fetch it later, so all callers with the same reference see one list.
 */
package com.cyrilia.trilogy.ant.sender;

import com.cyrilia.trilogy.simulator.state.SimulationStateProcessorFactory;
import com.cyrilia.trilogy.simulator.state.SimulationStateSenderFactory;
import com.cyrilia.trilogy.simulator.state.SimulationStateSourceFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class holds configuration for zero or more {@link com.cyrilia.trilogy.simulator.state.SimulationStateSender}s,
 * zero or more {@link com.cyrilia.trilogy.simulator.state.SimulationStateProcessor}s and zero or more
 * {@link com.cyrilia.trilogy.simulator.state.SimulationStateSource}s.
 */
public class SimulationStateOutputConfiguration {
  protected static final String REFERENCE_PREFIX = "additionalSimulationStateOutputConfiguration-";
  protected static final String DEFAULT_REFERENCE = "default";
  @SuppressWarnings("unused")
  private final Logger logger = LoggerFactory.getLogger(SimulationStateOutputConfiguration.class);

  /**
   * Each list keeps insertion order, matching the order in which add was called.
   */
  private final List<SimulationStateSenderFactory> simulationStateSenderFactories = new ArrayList<>();
  private final List<SimulationStateProcessorFactory> simulationStateProcessorFactories =
      new ArrayList<>();
  private final List<SimulationStateSourceFactory> simulationStateSourceFactories = new ArrayList<>();

  public void add(SimulationStateSenderFactory simulationStateSenderFactory) {
    simulationStateSenderFactories.add(simulationStateSenderFactory);
  }

  public void add(SimulationStateProcessorFactory simulationStateProcessorFactory) {
    simulationStateProcessorFactories.add(simulationStateProcessorFactory);
  }

  public void add(SimulationStateSourceFactory simulationStateSourceFactory) {
    simulationStateSourceFactories.add(simulationStateSourceFactory);
  }

  public List<SimulationStateSenderFactory> getSimulationStateSenderFactories() {
    // The getters return the live lists, so callers can change a configuration's contents through
    // them.
    return simulationStateSenderFactories;
  }

  public List<SimulationStateProcessorFactory> getSimulationStateProcessorFactories() {
    return simulationStateProcessorFactories;
  }

  public List<SimulationStateSourceFactory> getSimulationStateSourceFactories() {
    return simulationStateSourceFactories;
  }

  public static List<SimulationStateOutputConfiguration> doProvideConfigurationsList(
      Project project,
      String configurationReference
  ) {
    // For example, "fast" becomes "fast-additionalSimulationStateOutputConfiguration-". A null or
    // empty reference becomes "default-additionalSimulationStateOutputConfiguration-", which is
    // the same key as passing "default" explicitly.
    if (configurationReference != null && !configurationReference.isEmpty()) {
      configurationReference =
          configurationReference + "-" + REFERENCE_PREFIX;

    } else {
      configurationReference = DEFAULT_REFERENCE + "-" +
          REFERENCE_PREFIX;
    }

    if (project.hasReference(configurationReference)) {
      Object maybeDestCollection = project.getReference(configurationReference);
      // A reference holding anything but a List fails the build. The unchecked cast does not check
      // the list's elements.
      if (maybeDestCollection instanceof List<?>) {
        @SuppressWarnings("unchecked")
        List<SimulationStateOutputConfiguration> destinationList =
            (List<SimulationStateOutputConfiguration>) maybeDestCollection;
        return destinationList;
      } else {
        throw new BuildException(
            "Not a collection: " + configurationReference);
      }
    } else {
      List<SimulationStateOutputConfiguration> newConfigurationsList =
          new ArrayList<SimulationStateOutputConfiguration>();
      // Registering the new list makes later calls with the same reference return this same
      // instance.
      project.addReference(configurationReference, newConfigurationsList);
      return newConfigurationsList;
    }
  }

  /**
   * Provide an unmodifiable view of the configurations list.
   */
  public static List<SimulationStateOutputConfiguration> provideConfigurationsList(
      Project project,
      String configurationReference
  ) {
    // The view is read-only but still reflects configurations added afterwards through
    // addConfiguration.
    return Collections.unmodifiableList(
        doProvideConfigurationsList(project, configurationReference));
  }


  public static void addConfiguration(
      Project project,
      String configurationReference,
      SimulationStateOutputConfiguration configuration
  ) {
    doProvideConfigurationsList(project, configurationReference).add(configuration);
  }

  public static void clearConfigurations(
      Project project,
      String configurationReference
  ) {
    // Clearing empties the shared list for everyone holding it, including unmodifiable views
    // handed out earlier.
    doProvideConfigurationsList(project, configurationReference).clear();
  }
}
