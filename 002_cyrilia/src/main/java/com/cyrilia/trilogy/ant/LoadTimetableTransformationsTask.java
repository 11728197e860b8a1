/*
 * Gathers timetable transformations from three sources into one object. The sources are nested
 * factories declared in the build file, factories from configurations found through a project
 * reference, and serialized transformations read from input files by the multi-loader base.
 * Factory results that are TimetableTransformationsList are flattened into their elements, and the
 * combined list is sorted by priority. The result is the void instance when nothing is found, the
 * lone element when there is one, and a new TimetableTransformationsList otherwise.
 */
package com.cyrilia.trilogy.ant;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurationSupport;
import com.cyrilia.trilogy.simulator.TimetableTransformationsFactory;
import com.cyrilia.trilogy.timetable.transform.SerializableTimetableTransformations;
import com.cyrilia.trilogy.timetable.transform.TimetableTransformations;
import com.cyrilia.trilogy.timetable.transform.TimetableTransformationsList;
import com.cyrilia.trilogy.timetable.transform.VoidTimetableTransformations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.openide.util.Lookup;

public class LoadTimetableTransformationsTask extends AbstractMultiLoaderTask<SerializableTimetableTransformations> {

    /**
     * This reference name is passed to provideConfigurationsList; it is protected so subclasses
     * can point it elsewhere.
     */
    protected String configurationReference = TimetableTransformationsConfiguration.DEFAULT_REFERENCE;

    /**
     * The factories are kept in the order Ant adds them and are invoked only inside transform.
     */
    private final List<TimetableTransformationsFactory> transformationsFactories = new ArrayList<>();

    /**
     * Ant calls this once for each nested element whose type is a TimetableTransformationsFactory.
     */
    public void add(TimetableTransformationsFactory transformationsFactory) {
        this.transformationsFactories.add(transformationsFactory);
    }

    @Override
    protected XStream createXStream() {
        // An empty lookup is used, since serialized transformations need no project objects.
        return XStreamConfigurationSupport.create(
                Lookup.EMPTY,
                this.getClass().getClassLoader(),
                TimetableTransformations.MIME_TYPES);
    }

    @Override
    protected TimetableTransformations transform(List<SerializableTimetableTransformations> serializableTransformationsList) {
        List<TimetableTransformations> timetableTransformationsList = new ArrayList<>();
        // FIRST: Add timetable transformations from the nested factories
        for (TimetableTransformationsFactory transformationsFactory: this.transformationsFactories) {
            TimetableTransformations timetableTransformations = transformationsFactory.createTimetableTransformations();
            // Flattening goes one level deep: a factory returning a list of A and B adds A and B
            // separately, so each is sorted by its own priority. A list nested inside that list
            // stays whole.
            if (timetableTransformations instanceof TimetableTransformationsList) {
                for (TimetableTransformations nestedTimetableTransformations: ((TimetableTransformationsList) timetableTransformations)) {
                    timetableTransformationsList.add(nestedTimetableTransformations);
                }
            } else {
                timetableTransformationsList.add(timetableTransformations);
            }
        }
        // SECOND: Add timetable transformations from external references
        List<TimetableTransformationsConfiguration> externalConfigurations = TimetableTransformationsConfiguration.provideConfigurationsList(
                getProject(),
                this.configurationReference);
        // External factories are handled exactly like the nested ones, in the order the
        // configurations are returned.
        for (TimetableTransformationsConfiguration externalConfiguration: externalConfigurations) {
            for (TimetableTransformationsFactory transformationsFactory: externalConfiguration.getTimetableTransformationsFactories()) {
                TimetableTransformations timetableTransformations = transformationsFactory.createTimetableTransformations();
                if (timetableTransformations instanceof TimetableTransformationsList) {
                    for (TimetableTransformations nestedTimetableTransformations: ((TimetableTransformationsList) timetableTransformations)) {
                        timetableTransformationsList.add(nestedTimetableTransformations);
                    }
                } else {
                    timetableTransformationsList.add(timetableTransformations);
                }
            }
        }
        // THIRD: Add timetable transformations loaded from the input files
        timetableTransformationsList.addAll(serializableTransformationsList);
        // FOURTH: Sort by priority
        if (timetableTransformationsList.isEmpty()) {
            // With no nested factories, no external configurations and no loaded files, the shared
            // void instance is returned.
            return VoidTimetableTransformations.getInstance();
        } else if (timetableTransformationsList.size() == 1) {
            // A single transformation is returned unwrapped, and it needs no sorting.
            return timetableTransformationsList.iterator().next();
        } else {
            // Collections.sort is stable, so equal priorities keep their order of collection:
            // nested, then external, then file. For example, priorities 5 (nested), 1 (file) and 5
            // (external) end as file, nested, external.
            Collections.sort(timetableTransformationsList, Comparator.comparing(TimetableTransformations::getPriority));
            // The sorted list is wrapped in a fresh ArrayList.
            return new TimetableTransformationsList(new ArrayList(timetableTransformationsList));
        }
    }
}
