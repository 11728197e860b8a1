/*
 * Builds one combined SimulationTimetableTransformations through AbstractMultiLoaderTask from
 * three sources. These are factories nested directly in this task, factories from the
 * SimulationTimetableTransformationsConfiguration entries found under the configuration reference,
 * and the serializable transformations handed in by the base class. Factory results that are lists
 * are flattened into their members. The gathered items are then sorted by priority and wrapped in
 * a new list, with shortcuts when there are zero or one items.
 */
package com.cyrilia.trilogy.ant;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurationSupport;
import com.cyrilia.trilogy.simulation.transform.SerializableSimulationTimetableTransformations;
import com.cyrilia.trilogy.simulation.transform.SimulationTimetableTransformations;
import com.cyrilia.trilogy.simulation.transform.SimulationTimetableTransformationsList;
import com.cyrilia.trilogy.simulation.transform.VoidSimulationTimetableTransformations;
import com.cyrilia.trilogy.simulator.SimulationTimetableTransformationsFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.openide.util.Lookup;

public class LoadSimulationTimetableTransformationsTask extends AbstractMultiLoaderTask<SerializableSimulationTimetableTransformations> {
    /**
     * This defaults to the shared configuration reference, so configurations registered there are
     * picked up without this field being set.
     */
    protected String configurationReference = SimulationTimetableTransformationsConfiguration.DEFAULT_REFERENCE;
    private final List<SimulationTimetableTransformationsFactory> transformationsFactories = new ArrayList<>();

    public void add(SimulationTimetableTransformationsFactory transformationsFactory) {
        transformationsFactories.add(transformationsFactory);
    }

    @Override
    protected XStream createXStream() {
        return XStreamConfigurationSupport.create(
                Lookup.EMPTY,
                getClass().getClassLoader(),
                SimulationTimetableTransformations.MIME_TYPES);
    }

    @Override
    protected SimulationTimetableTransformations transform(List<SerializableSimulationTimetableTransformations> serializableTransformationsList) {
        List<SimulationTimetableTransformations> simulationTimetableTransformationsList = new ArrayList<>();
        // Nested factories go first in the gathered list. That order matters only for equal
        // priorities, because the later sort is stable.
        for (SimulationTimetableTransformationsFactory transformationsFactory: transformationsFactories) {
            SimulationTimetableTransformations simulationTimetableTransformations = transformationsFactory.createSimulationTimetableTransformations();
            // A list result is flattened one level so that its members are sorted individually
            // alongside the others. A list nested inside it stays whole.
            if (simulationTimetableTransformations instanceof SimulationTimetableTransformationsList) {
                for (SimulationTimetableTransformations nestedSimulationTimetableTransformations: (SimulationTimetableTransformationsList) simulationTimetableTransformations) {
                    simulationTimetableTransformationsList.add(nestedSimulationTimetableTransformations);
                }
            } else {
                simulationTimetableTransformationsList.add(simulationTimetableTransformations);
            }
        }

        List<SimulationTimetableTransformationsConfiguration> externalConfigurations =
                SimulationTimetableTransformationsConfiguration.provideConfigurationsList(this.getProject(), configurationReference);
        for (SimulationTimetableTransformationsConfiguration externalConfiguration: externalConfigurations) {
            for (SimulationTimetableTransformationsFactory transformationsFactory: externalConfiguration.getSimulationTimetableTransformationsFactories()) {
                SimulationTimetableTransformations simulationTimetableTransformations = transformationsFactory.createSimulationTimetableTransformations();
                if (simulationTimetableTransformations instanceof SimulationTimetableTransformationsList) {
                    for (SimulationTimetableTransformations nestedSimulationTimetableTransformations: (SimulationTimetableTransformationsList) simulationTimetableTransformations) {
                        simulationTimetableTransformationsList.add(nestedSimulationTimetableTransformations);
                    }
                } else {
                    simulationTimetableTransformationsList.add(simulationTimetableTransformations);
                }
            }
        }

        // Loaded transformations are appended after all factory results.
        simulationTimetableTransformationsList.addAll(serializableTransformationsList);

        if (simulationTimetableTransformationsList.isEmpty()) {
            // With no factories and no loaded items, the shared void instance is returned instead
            // of an empty list.
            return VoidSimulationTimetableTransformations.getInstance();
        }
        if (simulationTimetableTransformationsList.size() == 1) {
            // A single item is returned as is, skipping the sort and the list wrapper.
            return simulationTimetableTransformationsList.iterator().next();
        }
        // Items are sorted ascending by getPriority, and the stable sort keeps gathered order
        // among ties. For example, priorities 2, 1, 1 become 1, 1, 2, with the two 1s still in
        // factory-then-loaded order.
        Collections.sort(simulationTimetableTransformationsList, Comparator.comparing(SimulationTimetableTransformations::getPriority));

        // The sorted items are copied into a fresh ArrayList before being wrapped.
        return new SimulationTimetableTransformationsList(new ArrayList<>(simulationTimetableTransformationsList));
    }
}
