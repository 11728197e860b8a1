/*
 * Ant data type that turns amendment model files from nested resource collections into simulation
 * timetable transformations. On each call it loads every resource as an AmendmentsModel, validates
 * that model's enabled instances and adds the model to one AmendmentsModelList, which it returns.
 * An optional minimum time wraps the list in a context that carries a
 * MinimumTimeAmendmentEventListener.
 */
package com.cyrilia.trilogy.ant;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.ValidationException;
import com.cyrilia.trilogy.XStreamConfigurationSupport;
import com.cyrilia.trilogy.simulation.amendments.AmendmentInstance;
import com.cyrilia.trilogy.simulation.amendments.AmendmentsModel;
import com.cyrilia.trilogy.simulation.amendments.AmendmentsModelList;
import com.cyrilia.trilogy.simulation.amendments.MinimumTimeAmendmentEventListener;
import com.cyrilia.trilogy.simulation.transform.SimulationTimetableTransformations;
import com.cyrilia.trilogy.simulator.SimulationTimetableTransformationsFactory;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.types.DataType;
import org.apache.tools.ant.types.Resource;
import org.apache.tools.ant.types.ResourceCollection;
import org.openide.util.lookup.Lookups;

public class TimetableAmendmentsType extends DataType implements SimulationTimetableTransformationsFactory {

    private final Collection<ResourceCollection> resourceCollections = new ArrayList<>();
    /**
     * Boxed so that null means no minimum time was given, in which case no listener context is
     * added.
     */
    private Integer minimumTime;

    public void add(ResourceCollection resourceCollection) {
        this.resourceCollections.add(resourceCollection);
    }

    public void setMinimumTime(int minimumTime) {
        this.minimumTime = minimumTime;
    }

    @Override
    public SimulationTimetableTransformations createSimulationTimetableTransformations() {
        // A new XStream is built on each call, with this type as caller and the amendments-model
        // MIME type.
        XStream xStream = XStreamConfigurationSupport.builder().
                withCaller(this).
                withMimeType("text/amendments-model+xml").
                build();

        AmendmentsModelList amendments = new AmendmentsModelList();

        for (ResourceCollection resourceCollection : this.resourceCollections) {
            for (Resource resource : resourceCollection) {
                // The cast throws ClassCastException if a resource holds something other than an
                // AmendmentsModel.
                AmendmentsModel amendmentsModel = (AmendmentsModel) XStreamLoader.loadFromResource(xStream, resource, getProject());
                // Only enabled instances are checked; the first invalid one stops the build with
                // its title and message, before its model is added.
                for (AmendmentInstance instance : amendmentsModel.getEnabledInstances()) {
                    try {
                        instance.assertValid();
                    } catch (ValidationException ex) {
                        throw new BuildException("Amendment " + instance.getTitle() + " is not valid: " + ex.getLocalizedMessage() + ".");
                    }
                }
                amendments.addAmendmentsModel(amendmentsModel);
            }
        }

        if (minimumTime != null) {
            // The listener is carried by the list that forContext returns, which is why the
            // variable is reassigned rather than left as it was.
            amendments = amendments.forContext(Lookups.fixed(new MinimumTimeAmendmentEventListener(minimumTime)));
        }

        return amendments;
    }
}
