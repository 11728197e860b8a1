/*
 * Joins several incident models into one Incidents view: each query concatenates the matching
 * results of every added model in insertion order, lazily, so models added later also show up in
 * iterables obtained earlier.
 */
package com.cyrilia.trilogy.simulation.incidents;

import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.List;

public class IncidentsModelList implements Incidents {

    private final List<IncidentsModel> models = new ArrayList<>();

    public void addIncidentsModel (IncidentsModel model) {
        models.add(model);
    }

    @Override
    public Iterable<IncidentInstance> getInstances () {
        return Iterables.concat(Iterables.transform(models, IncidentsModel::getInstances));
    }

    @Override
    public <T extends IncidentConfiguration> Iterable<IncidentInstance<T>> getInstancesOfTemplate (IncidentTemplate<T> template) {
        return Iterables.concat(Iterables.transform(models, model -> model.getInstancesOfTemplate(template)));
    }
}
