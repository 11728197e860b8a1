/*
 * Holds the persisted index that ties several micro models together: references to each model, the
 * model holding the station for each macro station, the external connections joining connector
 * joints of different models, and the routes that cross models. Lookups scan the linked sets in
 * insertion order. linkModel turns stored references into live links: given a newly opened model
 * and those already open, it joins their connector joints and rebuilds the cross-model routes that
 * have just become fully loaded, registering each route on its start and end models.
 */
package com.cyrilia.trilogy.micro.model;

import com.cyrilia.trilogy.ModelEntity;
import com.cyrilia.trilogy.micro.model.items.ConnectorJoint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;

import org.openide.util.Lookup;

/**
 * The stored index of the micro models: the models, their stations indexed by macro station, the
 * external connections and the routes crossing models.
 */
public class MicroIndexModel implements MicroRouteContainer {

    private String uuid;
    private String name;
    /**
     * Counter behind assignId, starting at 1; it is saved with the index so ids keep growing after
     * reloading.
     */
    private long nextId = 1;
    /**
     * Linked sets keep insertion order, so entries are written and iterated in the order they were
     * added, and equal entries are kept once.
     */
    private Set<MicroModelReference> models = new LinkedHashSet<>();
    private Set<MicroStationReference> stations = new LinkedHashSet<>();
    private Set<ExternalConnection> externalConnections = new LinkedHashSet<>();
    private Set<MicroRouteReference> routes = new LinkedHashSet<>();

    public MicroIndexModel() {
        uuid = UUID.randomUUID().toString();
    }

    /**
     * XStream does not run the constructor or field initialisers, so a field absent from the file
     * stays null; a fresh uuid and empty sets are filled in here.
     */
    public Object readResolve() {
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
        }
        if (models == null) {
            models = new LinkedHashSet<>();
        }
        if (stations == null) {
            stations = new LinkedHashSet<>();
        }
        if (externalConnections == null) {
            externalConnections = new LinkedHashSet<>();
        }
        if (routes == null) {
            routes = new LinkedHashSet<>();
        }
        return this;
    }

    @Override
    public long assignId() {
        // Returns the current value, then increments it: the first call yields 1, the next 2.
        return nextId++;
    }

    @Override
    public String getUUID() {
        return uuid;
    }

    @Override
    public String getName() {
        return name;
    }

    public Collection<MicroModelReference> getModels() {
        return models;
    }

    public void addModel(MicroModelReference model) {
        models.add(model);
    }

    public Collection<MicroStationReference> getStations() {
        return stations;
    }

    public boolean addStation(MicroStationReference station) {
        return stations.add(station);
    }

    public void removeStation(MicroStationReference station) {
        stations.remove(station);
    }

    /**
     * The station referencing the macro station with the given UUID, or null.
     */
    public MicroStationReference getStation(String macroStationUUID) {
        for (MicroStationReference station : stations) {
            // The comparison is made from the argument side, so the argument must not be null; the
            // first match in insertion order wins.
            if (macroStationUUID.equals(station.getStationUUID())) {
                return station;
            }
        }
        return null;
    }

    public MicroModelReference getModelContainingStation(String macroStationUUID) {
        MicroStationReference station = getStation(macroStationUUID);
        if (station != null) {
            for (MicroModelReference model : models) {
                // The station is mapped to a model through the station's model UUID; null is
                // returned if either the station or its model reference is missing.
                if (model.getModelUUID().equals(station.getModelUUID())) {
                    return model;
                }
            }
        }
        return null;
    }

    public Collection<ExternalConnection> getExternalConnections() {
        return externalConnections;
    }

    public void addExternalConnection(ExternalConnection externalConnection) {
        externalConnections.add(externalConnection);
    }

    public void removeExternalConnection(ExternalConnection externalConnection) {
        externalConnections.remove(externalConnection);
    }

    public Collection<MicroRouteReference> getRoutes() {
        return routes;
    }

    public void addRoute(MicroRouteReference route) {
        routes.add(route);
    }

    public void removeRoute(MicroRouteReference route) {
        routes.remove(route);
    }

    @Override
    public void removeRoute(MicroRoute route) {
        // Removes every reference matching the route, identified together with the model of the
        // route's starting vertex.
        routes.removeIf(routeReference -> routeReference.isReferenceOf(route.getStartingVertex().getMicroModel(), route));
    }

    public MicroRouteReference getRoute(MicroRoute route) {
        for (MicroRouteReference routeReference : routes) {
            if (routeReference.isReferenceOf(route.getStartingVertex().getMicroModel(), route)) {
                return routeReference;
            }
        }
        return null;
    }

    public void linkModel(MicroModel microModel, Collection<MicroModel> linkedModels, BiConsumer<MicroModelEntity, String> errorSink) {
        linkModel(microModel, linkedModels, errorSink, Lookup.EMPTY);
    }

    /**
     * Links a model to the models already linked: the joints of the external connections between
     * them are joined, and the routes that the new model makes complete are built and attached to
     * their end models.
     */
    public void linkModel(MicroModel microModel, Collection<MicroModel> linkedModels, BiConsumer<MicroModelEntity, String> errorSink, Lookup lookup) {
        // All models that are open after this call, keyed by UUID; the resolver below only finds
        // entities inside these.
        Map<String, MicroModel> activeModels = new HashMap<>();
        for (MicroModel linkedModel : linkedModels) {
            activeModels.put(linkedModel.getUUID(), linkedModel);
        }
        // The snapshot is taken before the new model is added, so routes lying wholly in older
        // models can be skipped as already linked.
        Set<String> previouslyActiveModels = new LinkedHashSet<>(activeModels.keySet());
        activeModels.put(microModel.getUUID(), microModel);

        ReferenceResolver referenceResolver = new ReferenceResolver() {
            @Override
            public <T extends ModelEntity> T resolveReference(String modelUUID, Class<T> entityClass, long entityId) {
                // Resolves a stored model, class and id to the live entity. An unknown model or
                // entity ends in IllegalArgumentException, which the loops below catch.
                MicroModel model = activeModels.get(modelUUID);
                if (model != null) {
                    ModelEntity entity = model.findObject(entityId, e -> entityClass.isInstance(e));
                    if (entity != null) {
                        return (T) entity;
                    }
                }
                throw new IllegalArgumentException("cannot resolve ModelEntityReference "
                        + modelUUID + "/" + entityClass.getSimpleName() + "/" + entityId);
            }
        };

        for (MicroModel linkedModel : linkedModels) {
            for (ExternalConnection externalConnection : externalConnections) {
                // Only connections between the new model and an already open one are joined here,
                // and each joint is pointed at the other in both directions.
                if (externalConnection.hasModels(microModel.getUUID(), linkedModel.getUUID())) {
                    try {
                        ConnectorJoint firstJoint = referenceResolver.resolveReference(externalConnection.getFirst());
                        ConnectorJoint secondJoint = referenceResolver.resolveReference(externalConnection.getSecond());
                        firstJoint.setOtherJoint(secondJoint);
                        secondJoint.setOtherJoint(firstJoint);
                    } catch (IllegalArgumentException ex) {
                        // A connection whose joint cannot be resolved is reported and skipped, so
                        // the other connections still get linked.
                        errorSink.accept(null, "Invalid external connection (between "
                                + externalConnection.getFirst().getDescription() + " and " + externalConnection.getSecond().getDescription() + ")");
                    }
                }
            }
        }

        for (MicroRouteReference routeReference : new ArrayList<>(routes)) {
            Set<String> crossedModels = routeReference.getModelsUUIDs();
            // A route is built only when the new model completes it. For example, a route crossing
            // A and B passes with A already open and B just linked; it is skipped if only A is
            // open, or if A and B were both open before.
            if (previouslyActiveModels.containsAll(crossedModels) || !activeModels.keySet().containsAll(crossedModels)) {
                continue;
            }
            try {
                MicroRoute route = routeReference.toMicroRoute(this, referenceResolver);
                // A valid route is attached to both of its end models; an invalid one is reported
                // with the route itself as the entity.
                if (route.validateAndFix(errorSink)) {
                    route.getStartingVertex().getMicroModel().addExternalRoute(route);
                    route.getEndingVertex().getMicroModel().addExternalRoute(route);
                } else {
                    errorSink.accept(route, "Invalid route: " + routeReference);
                }
            } catch (RuntimeException ex) {
                // Any runtime failure while rebuilding one route is reported with its message, and
                // the loop moves on to the next route.
                errorSink.accept(null, "Invalid route: " + routeReference + " (" + ex.getMessage() + ")");
            }
        }
    }
}
