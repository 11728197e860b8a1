/*
 * Keeps an index of micro-models that is loaded lazily and cached: the connections between
 * connector joints in different models, the routes that cross models, and the stations linked to
 * macro-stations. It keeps that index in step with the models that are open at the time, which are
 * held in activeModels. Each change updates the stored index, applies the same change to live
 * joints and models when they can be resolved, fires an undoable property change event, and calls
 * requestSave, which groups saves into one task on the Swing event thread. Because
 * resolveReference only searches activeModels, callers must call onModelOpened and onModelClosed
 * as models open and close. Any reference into a model that is not open throws
 * IllegalArgumentException, which many methods here catch. Subclasses provide loadModel and
 * saveModel.
 */
package com.cyrilia.trilogy.micro;

import com.cyrilia.trilogy.ErrorSink;
import com.cyrilia.trilogy.ModelEntity;
import com.cyrilia.trilogy.ModelEntityReference;
import com.cyrilia.trilogy.ObjectUtils;
import com.cyrilia.trilogy.Pair;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.micro.model.ConnectorJointReference;
import com.cyrilia.trilogy.micro.model.ExternalConnection;
import com.cyrilia.trilogy.micro.model.MicroIndexModel;
import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.MicroModelReference;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.MicroRouteContainer;
import com.cyrilia.trilogy.micro.model.MicroRouteReference;
import com.cyrilia.trilogy.micro.model.MicroStationReference;
import com.cyrilia.trilogy.micro.model.ReferenceResolver;
import com.cyrilia.trilogy.micro.model.items.ConnectorJoint;
import com.cyrilia.trilogy.micro.model.items.MicroStation;
import com.cyrilia.trilogy.micro.model.items.Vertex;
import com.cyrilia.trilogy.undo.UndoRedoPropertyChangeSupport;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.apache.commons.lang3.mutable.MutableBoolean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Index of the micro-models, keeping track of their external connections, external routes and stations. The index
 * model is loaded lazily and saved on the Swing event thread after changes.
 */
public abstract class AbstractMicroIndex implements MicroRouteContainer, MicroIndex, ReferenceResolver, PropertyChangeListener {

    private final Logger logger = LoggerFactory.getLogger(AbstractMicroIndex.class);
    /**
     * Each firePropertyChange call with method references passes the inverse operation first, then
     * the operation that repeats the change, then its argument. For example, adding a connection
     * passes removeExternalConnection as the inverse.
     */
    private final UndoRedoPropertyChangeSupport propertyChangeSupport = new UndoRedoPropertyChangeSupport(this);
    /**
     * Open models keyed by UUID, filled by onModelOpened and emptied by onModelClosed; this is the
     * only place resolveReference and getAvailableConnectors look for live entities.
     */
    private final Map<String, MicroModel> activeModels = new HashMap<>();

    /**
     * Null until the first getModel call, and again after notifyExternalChange.
     */
    private MicroIndexModel microIndexModel;

    protected abstract MicroIndexModel loadModel();

    protected abstract void saveModel();

    /**
     * Synchronized, so two threads calling it on an empty cache trigger only one loadModel; later
     * calls return the cached instance.
     */
    protected final synchronized MicroIndexModel getModel() {
        if (microIndexModel == null) {
            microIndexModel = loadModel();
        }

        return microIndexModel;
    }

    /**
     * Drops the cached index so the next getModel reloads it; joints and routes already linked
     * from the old index are left as they are.
     */
    protected synchronized void notifyExternalChange() {
        microIndexModel = null;
    }

    @Override
    public long assignId() {
        return getModel().assignId();
    }

    @Override
    public String getUUID() {
        return getModel().getUUID();
    }

    @Override
    public String getName() {
        return getModel().getName();
    }

    @Override
    public void addExternalConnection(ConnectorJoint firstJoint, ConnectorJoint secondJoint) {
        addExternalConnection(new Pair<>(firstJoint, secondJoint));
    }

    /**
     * Adds a new external connection between two joints in different models.
     *
     * @param joints the joints to be connected.
     */
    public void addExternalConnection(Pair<ConnectorJoint> joints) {
        // The duplicate check below runs before anything is stored, so connecting the same two
        // joints twice leaves a single connection.
        ConnectorJoint firstJoint = joints.getFirst();
        ConnectorJoint secondJoint = joints.getSecond();

        ConnectorJointReference firstJointReference = new ConnectorJointReference(firstJoint);
        ConnectorJointReference secondJointReference = new ConnectorJointReference(secondJoint);

        for (ExternalConnection externalConnection : getModel().getExternalConnections()) {
            // A connection counts as existing when it contains both joints, whichever side each is
            // on; the method then returns without firing an event or saving.
            if (externalConnection.hasConnectorJoint(firstJointReference)
                    && externalConnection.hasConnectorJoint(secondJointReference)) {
                logger.debug("Joints {} and {} are already connected!", joints.getFirst(), joints.getSecond());
                return;
            }
        }

        ExternalConnection externalConnection = new ExternalConnection(firstJointReference, secondJointReference);
        getModel().addExternalConnection(externalConnection);
        // The live joints are linked in both directions so that each side can reach the other at
        // once, without a lookup in the index.
        firstJoint.setOtherJoint(secondJoint);
        secondJoint.setOtherJoint(firstJoint);

        // The undo action is removeExternalConnection(Pair) with the same joints, which also
        // deletes routes through them.
        propertyChangeSupport.firePropertyChange("connection", this::removeExternalConnection, this::addExternalConnection, joints);
        requestSave();
    }

    /**
     * Unlike the Pair overload, this skips the duplicate check; it is the undo target of
     * removeExternalConnection(ExternalConnection).
     */
    public void addExternalConnection(ExternalConnection externalConnection) {
        getModel().addExternalConnection(externalConnection);
        try {
            ConnectorJointReference firstJointReference = externalConnection.getFirst();
            ConnectorJointReference secondJointReference = externalConnection.getSecond();
            // If the first joint resolves but the second throws, neither joint is linked, because
            // the exception comes before either setOtherJoint call.
            ConnectorJoint firstJoint = resolveReference(firstJointReference);
            ConnectorJoint secondJoint = resolveReference(secondJointReference);
            firstJoint.setOtherJoint(secondJoint);
            secondJoint.setOtherJoint(firstJoint);
        } catch (IllegalArgumentException ignored) {
            // Models may not be open, therefore the joints may not have been resolved
        }

        propertyChangeSupport.firePropertyChange("connection", this::removeExternalConnection, this::addExternalConnection, externalConnection);
        requestSave();
    }

    @Override
    public void removeExternalConnection(ExternalConnection externalConnection) {
        // The stored connection is removed before anything else; each joint is then unlinked in
        // its own try, so the joint in an open model is cleared even when the other model is
        // closed.
        getModel().removeExternalConnection(externalConnection);

        ConnectorJointReference firstJointReference = externalConnection.getFirst();
        ConnectorJointReference secondJointReference = externalConnection.getSecond();

        try {
            ConnectorJoint firstJoint = resolveReference(firstJointReference);
            firstJoint.setOtherJoint(null);
        } catch (IllegalArgumentException ignored) {
            // Models may not be open, therefore the joints may not have been resolved
        }
        try {
            ConnectorJoint secondJoint = resolveReference(secondJointReference);
            secondJoint.setOtherJoint(null);
        } catch (IllegalArgumentException ignored) {
            // Models may not be open, therefore the joints may not have been resolved
        }

        propertyChangeSupport.firePropertyChange("connection", this::addExternalConnection, this::removeExternalConnection, externalConnection);
        requestSave();
    }

    @Override
    public void removeExternalConnection(ConnectorJoint firstJoint, ConnectorJoint secondJoint) {
        removeExternalConnection(new Pair<>(firstJoint, secondJoint));
    }

    /**
     * Removes an external connection between two joints in different models.
     *
     * @param joints the joints to be separated.
     */
    public void removeExternalConnection(Pair<ConnectorJoint> joints) {
        // Unlike removeExternalConnection(ExternalConnection), this overload also deletes every
        // route that passes through either joint.
        ConnectorJoint firstJoint = joints.getFirst();
        ConnectorJoint secondJoint = joints.getSecond();

        ConnectorJointReference firstJointReference = new ConnectorJointReference(firstJoint);
        ConnectorJointReference secondJointReference = new ConnectorJointReference(secondJoint);

        for (ExternalConnection externalConnection : getModel().getExternalConnections()) {
            if (externalConnection.hasConnectorJoint(firstJointReference)
                && externalConnection.hasConnectorJoint(secondJointReference)) {
                getModel().removeExternalConnection(externalConnection);

                // Every route passing through the separated joints is removed, so the circuit remains valid.
                Set<MicroRoute> routesToBeDeleted = new LinkedHashSet<>();
                // A LinkedHashSet collects the routes, so a route that passes through both joints
                // is removed once, in the order it was found.
                for (ConnectorJoint connectorJoint : joints) {
                    for (Vertex vertex : connectorJoint.getVertices()) {
                        for (MicroRoute routeToBeDeleted : vertex.findRoutes()) {
                            routesToBeDeleted.add(routeToBeDeleted);
                        }
                    }
                }

                for (MicroRoute microRoute : routesToBeDeleted) {
                    // Each route is removed through its own container, which may be this index or
                    // a single model.
                    microRoute.getMicroRouteContainer().removeRoute(microRoute);
                }

                // The joints are unlinked only after their routes are gone.
                firstJoint.setOtherJoint(null);
                secondJoint.setOtherJoint(null);

                propertyChangeSupport.firePropertyChange("connection", this::addExternalConnection, this::removeExternalConnection, joints);
                requestSave();
                return;
            }
        }

        // No connection between these joints was found, so nothing changes: no event and no save.
        logger.debug("Joints {} and {} are not connected!", joints.getFirst(), joints.getSecond());
    }

    @Override
    public void addRoute(MicroRoute microRoute) {
        MicroRouteReference microRouteReference = new MicroRouteReference(microRoute);
        // This check runs before any change, so a route that touches a closed model is rejected
        // with no side effects.
        if (!activeModels.keySet().containsAll(microRouteReference.getModelsUUIDs()))
            throw new IllegalStateException("All models crossed by the route must be open");

        // The route is registered with the model of its start vertex and the model of its end
        // vertex, and then stored as a reference in the index.
        microRoute.getStartingVertex().getMicroModel().addExternalRoute(microRoute);
        microRoute.getEndingVertex().getMicroModel().addExternalRoute(microRoute);

        getModel().addRoute(microRouteReference);
        propertyChangeSupport.firePropertyChange("routes", this::removeRoute, this::addRoute, microRoute);
        requestSave();
        // The listener is attached after the event, so later edits to the route keep its stored
        // reference up to date.
        microRoute.addPropertyChangeListener(MICRO_ROUTE_CHANGE_LISTENER);
    }

    @Override
    public void removeRoute(MicroRoute route) {
        // The listener is detached even when no stored reference matches the route.
        route.removePropertyChangeListener(MICRO_ROUTE_CHANGE_LISTENER);

        // Only the first stored reference that matches the route within its starting model is
        // removed; if none matches, no event is fired and nothing is saved.
        for (MicroRouteReference routeReference : getModel().getRoutes()) {
            MicroModel startingVertexMicroModel = route.getStartingVertex().getMicroModel();
            MicroModel endingVertexMicroModel = route.getEndingVertex().getMicroModel();
            if (routeReference.isReferenceOf(startingVertexMicroModel, route)) {
                getModel().removeRoute(routeReference);
                startingVertexMicroModel.removeExternalRoute(route);
                endingVertexMicroModel.removeExternalRoute(route);
                propertyChangeSupport.firePropertyChange("routes", this::addRoute, this::removeRoute, route);
                requestSave();
                return;
            }
        }
    }

    @Override
    public void removeRoute(MicroRouteReference routeReference) {
        // The stored reference is removed even when its models are closed; the live route is
        // unhooked only if it resolves.
        getModel().removeRoute(routeReference);
        try {
            MicroRoute route = resolveReference(routeReference);
            route.removePropertyChangeListener(MICRO_ROUTE_CHANGE_LISTENER);
            route.getStartingVertex().getMicroModel().removeExternalRoute(route);
            route.getEndingVertex().getMicroModel().removeExternalRoute(route);
        } catch (IllegalArgumentException ignored) {
            // Models may not be open, therefore the route may not have been resolved
        }

        propertyChangeSupport.firePropertyChange("routes", this::addRoute, this::removeRoute, routeReference);
        requestSave();
    }

    @Override
    public void addRoute(MicroRouteReference routeReference) {
        // Unlike addRoute(MicroRoute), this does not require the models to be open. For example, a
        // route crossing A and B while only A is open is stored but not built; onModelOpened
        // builds it when B opens.
        getModel().addRoute(routeReference);

        if (activeModels.keySet().containsAll(routeReference.getModelsUUIDs())) {
            MicroRoute microRoute = routeReference.toMicroRoute(this, this);
            microRoute.getStartingVertex().getMicroModel().addExternalRoute(microRoute);
            microRoute.getEndingVertex().getMicroModel().addExternalRoute(microRoute);
            microRoute.addPropertyChangeListener(MICRO_ROUTE_CHANGE_LISTENER);
        }

        propertyChangeSupport.firePropertyChange("routes", this::removeRoute, this::addRoute, routeReference);
        requestSave();
    }

    @Override
    public Iterable<MicroRouteReference> getRouteReferences() {
        return getModel().getRoutes();
    }

    @Override
    public void addStation(MicroStation station) {
        // The listener is attached in every case, so a later assignment of a macro-station is
        // still caught; the station is indexed only while it has one.
        station.addPropertyChangeListener(MICRO_STATION_CHANGE_LISTENER);

        if (station.getMacroStation() != null) {
            getModel().addStation(new MicroStationReference(station));
            requestSave();
        }
    }

    @Override
    public void removeStation(MicroStation station) {
        // Mirrors addStation: the index entry is removed only if the station is linked, and the
        // listener is always detached.
        if (station.getMacroStation() != null) {
            getModel().removeStation(new MicroStationReference(station));
            requestSave();
        }

        station.removePropertyChangeListener(MICRO_STATION_CHANGE_LISTENER);
    }

    /**
     * Reacts only to changes of the macro-station property. It removes, adds or updates the index
     * entry depending on which of the old and new values is null.
     */
    private final PropertyChangeListener MICRO_STATION_CHANGE_LISTENER = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getSource() instanceof MicroStation
                && MicroStation.PROP_MACRO_STATION.equals(evt.getPropertyName())) {
                MicroStation microStation = (MicroStation) evt.getSource();

                MacroStation oldMacroStation = (MacroStation) evt.getOldValue();
                MacroStation newMacroStation = (MacroStation) evt.getNewValue();

                MicroStationReference microStationReference = new MicroStationReference(microStation);

                if (oldMacroStation != null && newMacroStation == null) {
                    getModel().removeStation(microStationReference);
                } else if (oldMacroStation == null && newMacroStation != null) {
                    getModel().addStation(microStationReference);
                } else if (oldMacroStation != null && newMacroStation != null) {
                    // The micro-station now references another macro-station
                    getModel().getStation(oldMacroStation.getUUID()).update(microStationReference);
                }

                // This also runs when both values are null and the index is unchanged, so that
                // event still leads to a save and is forwarded.
                requestSave();

                // The original event is forwarded unchanged, with no undo or redo actions
                // attached.
                propertyChangeSupport.firePropertyChange(evt);
            }
        }
    };

    /**
     * Copies the current state of a changed route into its stored reference. A route with no
     * stored reference still causes a save and is forwarded.
     */
    private final PropertyChangeListener MICRO_ROUTE_CHANGE_LISTENER = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getSource() instanceof MicroRoute) {
                MicroRoute microRoute = (MicroRoute) evt.getSource();
                MicroRouteReference microRouteReference = getModel().getRoute(microRoute);

                if (microRouteReference != null) {
                    microRouteReference.update(microRoute);
                }
                requestSave();

                propertyChangeSupport.firePropertyChange(evt);
            }
        }
    };

    @Override
    public MicroModelReference getModelContainingStation(String uuid) {
        return getModel().getModelContainingStation(uuid);
    }

    @Override
    public MicroStationReference getStation(String uuid) {
        return getModel().getStation(uuid);
    }

    @Override
    public Iterable<MicroStationReference> getStations() {
        return getModel().getStations();
    }

    @Override
    public ExternalConnection getExternalConnection(ConnectorJoint from) {
        ConnectorJointReference fromReference = new ConnectorJointReference(from);

        for (ExternalConnection externalConnection : getModel().getExternalConnections()) {
            if (externalConnection.hasConnectorJoint(fromReference)) {
                return externalConnection;
            }
        }

        return null;
    }

    @Override
    public ConnectorJointReference getConnectedJoint(ConnectorJoint from) {
        ConnectorJointReference fromReference = new ConnectorJointReference(from);

        for (ExternalConnection externalConnection : getModel().getExternalConnections()) {
            if (externalConnection.hasConnectorJoint(fromReference)) {
                return externalConnection.getOtherConnectorJoint(fromReference);
            }
        }

        return null;
    }

    @Override
    public MicroModelReference getModelInfo(String uuid) {
        for (MicroModelReference model : getModel().getModels()) {
            if (model.getModelUUID().equals(uuid))
                return model;
        }

        throw new IllegalArgumentException("Unknown uuid " + uuid);
    }

    /**
     * otherModels holds the models that were already open and does not include newModel. newModel
     * is put into activeModels first, so that its entities resolve in the checks below.
     */
    public void onModelOpened(MicroModel newModel, Set<MicroModel> otherModels) {
        activeModels.put(newModel.getUUID(), newModel);

        try {
            MicroModelReference microModelReference = getModelInfo(newModel.getUUID());
            // An indexed model has its entry refreshed, and a save is requested only if update
            // reports a change; an unknown model is added as a new entry.
            if (microModelReference.update(newModel))
                requestSave();
        } catch (IllegalArgumentException ex) {
            MicroModelReference externalModel = new MicroModelReference(newModel);
            getModel().addModel(externalModel);
            requestSave();
        }

        // Check the external connections
        Set<ExternalConnection> invalidExternalConnections = new HashSet<>();
        // Only connections between newModel and another open model are linked here. Connections to
        // models that are still closed are left until their other side opens.
        for (MicroModel openedModel : otherModels) {
            for (ExternalConnection externalConnection : getModel().getExternalConnections()) {
                if (externalConnection.hasModels(newModel.getUUID(), openedModel.getUUID())) {
                    ConnectorJointReference firstReference = externalConnection.getFirst();
                    ConnectorJointReference secondReference = externalConnection.getSecond();

                    try {
                        ConnectorJoint firstJoint = resolveReference(firstReference);
                        ConnectorJoint secondJoint = resolveReference(secondReference);
                        firstJoint.setOtherJoint(secondJoint);
                        secondJoint.setOtherJoint(firstJoint);
                    } catch (IllegalArgumentException ex) {
                        invalidExternalConnections.add(externalConnection);
                    }
                }
            }
        }
        // Connections that could not be resolved are reported and removed from the stored index
        // directly, without an event, so they cannot be undone.
        for (ExternalConnection externalConnection : invalidExternalConnections) {
            ErrorSink.sendError("Invalid external connection detected (between "
                    + externalConnection.getFirst().getDescription() + " and " + externalConnection.getSecond().getDescription()  + ")");
            getModel().removeExternalConnection(externalConnection);
            requestSave();
        }

        // Check the external routes
        Set<String> previouslyActiveModels = new HashSet<>();
        for (MicroModel otherModel : otherModels) {
            previouslyActiveModels.add(otherModel.getUUID());
        }

        Set<String> currentlyActiveModels = new HashSet<>();
        currentlyActiveModels.add(newModel.getUUID());
        for (MicroModel otherModel : otherModels) {
            currentlyActiveModels.add(otherModel.getUUID());
        }

        Set<MicroRouteReference> invalidRoutes = new HashSet<>();
        for (MicroRouteReference routeReference : getModel().getRoutes()) {
            Set<String> crossedModels = routeReference.getModelsUUIDs();

            // A route is built only when this open completes its set of models. With A already
            // open, a route crossing A and B is built when B opens. It is skipped when C opens
            // later, because it was already live, and it is skipped while any model it crosses is
            // still closed.
            if (previouslyActiveModels.containsAll(crossedModels)
                    || !currentlyActiveModels.containsAll(crossedModels))
                continue;

            try {
                // requireSave becomes true when validateAndFix reports a problem through the
                // callback, which also passes the problem on to ErrorSink.
                MutableBoolean requireSave = new MutableBoolean(false);
                MicroRoute route = routeReference.toMicroRoute(this, this);
                // A route that cannot be fixed is not attached to any model and is removed below.
                if (!route.validateAndFix((t, u) -> { ErrorSink.sendError(t, u); requireSave.setTrue(); })) {
                    invalidRoutes.add(routeReference);
                    continue;
                }

                route.getStartingVertex().getMicroModel().addExternalRoute(route);
                route.getEndingVertex().getMicroModel().addExternalRoute(route);
                route.addPropertyChangeListener(MICRO_ROUTE_CHANGE_LISTENER);

                // The stored reference is rewritten from the fixed route so that the fix is saved.
                if (requireSave.isTrue()) {
                    routeReference.update(route);
                    requestSave();
                }
            } catch (Exception ex) {
                // Any failure while building the route, such as a vertex that cannot be resolved,
                // marks it invalid; a null exception message is reported as "Internal error".
                ErrorSink.sendError(String.format("Route %s - %s", routeReference, ObjectUtils.coalesce(ex.getMessage(), "Internal error")));
                invalidRoutes.add(routeReference);
            }
        }
        for (MicroRouteReference invalidRoute : invalidRoutes) {
            ErrorSink.sendError("Invalid route detected: " + invalidRoute + " (between "
                    + invalidRoute.getStartingVertexReference().getDescription() + " and " + invalidRoute.getEndingVertexReference().getDescription()  + ")");
            // As with connections, invalid routes are removed from the stored index directly,
            // without an event.
            getModel().removeRoute(invalidRoute);
            requestSave();
        }

        // Update stations
        for (MicroStation station : newModel.getItems(MicroStation.class)) {
            // A save is requested only when addStation returns true. The listener is attached to
            // every station, with or without a macro-station.
            if (station.getMacroStation() != null
                    && getModel().addStation(new MicroStationReference(station)))
            {
                requestSave();
            }
            station.addPropertyChangeListener(MICRO_STATION_CHANGE_LISTENER);
        }
    }

    /**
     * closedModel stays in activeModels until the last line, so its entities still resolve during
     * the checks; otherModels holds the models that remain open.
     */
    public void onModelClosed(MicroModel closedModel, Set<MicroModel> otherModels) {
        // Check the external connections
        Set<ExternalConnection> invalidConnections = new HashSet<>();
        // Joints linked across closedModel and each remaining open model are unlinked, and a
        // connection that fails to resolve is marked invalid.
        for (MicroModel openedModel : otherModels) {
            for (ExternalConnection externalConnection : getModel().getExternalConnections()) {
                if (externalConnection.hasModels(closedModel.getUUID(), openedModel.getUUID())) {
                    ConnectorJointReference firstReference = externalConnection.getFirst();
                    ConnectorJointReference secondReference = externalConnection.getSecond();

                    try {
                        ConnectorJoint firstJoint = resolveReference(firstReference);
                        ConnectorJoint secondJoint = resolveReference(secondReference);
                        firstJoint.setOtherJoint(null);
                        secondJoint.setOtherJoint(null);
                    } catch (IllegalArgumentException ex) {
                        invalidConnections.add(externalConnection);
                    }
                }
            }
        }
        // This second pass resolves every joint reference into closedModel, which also catches
        // connections whose other side is in a closed model.
        for (ExternalConnection externalConnection : getModel().getExternalConnections()) {
            for (ConnectorJointReference connectorJointReference : externalConnection) {
                if (connectorJointReference.getModelUUID().equals(closedModel.getUUID())) {
                    try {
                        resolveReference(connectorJointReference);
                    } catch (IllegalArgumentException ex) {
                        invalidConnections.add(externalConnection);
                    }
                }
            }
        }
        for (ExternalConnection invalidConnection : invalidConnections) {
            ErrorSink.sendError("Invalid connection detected: " + invalidConnection  + " (between "
                    + invalidConnection.getFirst().getDescription() + " and " + invalidConnection.getSecond().getDescription()  + ")");
            // Unlike onModelOpened, invalid connections are removed through
            // removeExternalConnection, which fires an undoable event and saves.
            removeExternalConnection(invalidConnection);
        }

        // Check the external routes
        // Routes whose crossed models were all open before, but are no longer all open, get detached from their models.
        Set<String> previouslyActiveModels = new HashSet<>();
        // Unlike onModelOpened, the previous set includes the model being closed and the current
        // set does not.
        previouslyActiveModels.add(closedModel.getUUID());
        for (MicroModel otherModel : otherModels) {
            previouslyActiveModels.add(otherModel.getUUID());
        }

        Set<String> currentlyActiveModels = new HashSet<>();
        for (MicroModel otherModel : otherModels) {
            currentlyActiveModels.add(otherModel.getUUID());
        }

        Set<MicroRouteReference> invalidRoutes = new HashSet<>();
        for (MicroRouteReference routeReference : getModel().getRoutes()) {
            Set<String> crossedModels = routeReference.getModelsUUIDs();

            // For example, when closing B with A open, a route crossing A and B is detached. A
            // route crossing only A is skipped because it stays complete. A route crossing B and a
            // closed C is skipped because it was never live.
            if (!previouslyActiveModels.containsAll(crossedModels)
                    || currentlyActiveModels.containsAll(crossedModels))
                continue;

            try {
                // The route still resolves because closedModel has not yet been removed from
                // activeModels.
                MicroRoute route = resolveReference(routeReference);
                route.getStartingVertex().getMicroModel().removeExternalRoute(route);
                route.getEndingVertex().getMicroModel().removeExternalRoute(route);
                route.removePropertyChangeListener(MICRO_ROUTE_CHANGE_LISTENER);
            } catch (Exception ex) {
                invalidRoutes.add(routeReference);
            }
        }
        for (MicroRouteReference invalidRoute : invalidRoutes) {
            ErrorSink.sendError("Invalid route detected: " + invalidRoute + " (between "
                    + invalidRoute.getStartingVertexReference().getDescription() + " and " + invalidRoute.getEndingVertexReference().getDescription() + ")");
            // removeRoute(MicroRouteReference) fires an event and saves for each route removed.
            removeRoute(invalidRoute);
        }

        // Update stations
        for (MicroStation station : closedModel.getItems(MicroStation.class)) {
            station.removePropertyChangeListener(MICRO_STATION_CHANGE_LISTENER);
        }

        // Removing the model last keeps resolveReference working throughout the method.
        activeModels.remove(closedModel.getUUID());
    }

    @Override
    public boolean isAvailableForConnection(ConnectorJoint connectorJoint) {
        // A joint is available only if it is a broken connector and no stored connection contains
        // it, whether or not the other side is open.
        if (!connectorJoint.isBrokenConnector())
            return false;

        ConnectorJointReference connectorJointReference = new ConnectorJointReference(connectorJoint);
        for (ExternalConnection externalConnection : getModel().getExternalConnections()) {
            if (externalConnection.hasConnectorJoint(connectorJointReference))
                return false;
        }

        return true;
    }

    @Override
    public Collection<ConnectorJoint> getAvailableConnectors(ConnectorJoint sourceJoint) {
        // Scans the joints of every open model. The set merges duplicates, and the source joint is
        // removed at the end, so it is never offered as a target for itself.
        Set<ConnectorJoint> unconnectedConnectors = new HashSet<>();
        for (MicroModel microModel : activeModels.values()) {
            for (ConnectorJoint connectorJoint : microModel.getItems(ConnectorJoint.class)) {
                if (isAvailableForConnection(connectorJoint))
                    unconnectedConnectors.add(connectorJoint);
            }
        }

        unconnectedConnectors.remove(sourceJoint);

        return unconnectedConnectors;
    }

    @Override
    public <T extends ModelEntity> T resolveReference(ModelEntityReference<T> reference) {
        // Looks up the model by UUID in activeModels, then the entity by id and class. It throws
        // IllegalArgumentException when the model is closed or the entity is missing, which
        // callers treat as "not resolvable now".
        String microModelUUID = reference.getModelUUID();
        MicroModel microModel = activeModels.get(microModelUUID);
        if (microModel != null) {
            long entityId = reference.getEntityId();
            Class<T> entityClass = reference.getEntityClass();
            ModelEntity entity = microModel.findObject(entityId, (e) -> entityClass.isInstance(e));
            if (entity != null) {
                // The raw cast allows the reference to refresh its stored description from the
                // live entity; a save is requested only if the description changed.
                if (((ModelEntityReference) reference).updateDescription(microModel, entity))
                    requestSave();
                return (T) entity;
            }
        }
        throw new IllegalArgumentException("cannot resolve ModelEntityReference " + reference);
    }

    @Override
    public <T extends ModelEntity> T resolveReference(String modelUUID, Class<T> entityClass, long entityId) {
        MicroModel microModel = activeModels.get(modelUUID);
        if (microModel != null) {
            ModelEntity entity = microModel.findObject(entityId, (e) -> entityClass.isInstance(e));
            if (entity != null) {
                return (T) entity;
            }
        }
        throw new IllegalArgumentException("cannot resolve ModelEntityReference "
                + modelUUID + "/" + entityClass.getSimpleName() + "/" + entityId);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    /**
     * While this is true, further requests do not queue another task. For example, three changes
     * in one event-thread turn lead to a single saveModel call.
     */
    private boolean saveRequested;

    private void requestSave() {
        if (!saveRequested) {
            saveRequested = true;
            // invokeLater defers the save until the current event is finished, so a series of
            // changes in one turn is written together.
            SwingUtilities.invokeLater(this::saveModelInternal);
        }
    }

    private void saveModelInternal() {
        saveModel();
        // The flag is cleared only after saveModel returns, so requests made during the save do
        // not queue a second task.
        saveRequested = false;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Any event from a source this index listens to causes a save, and the event is forwarded
        // unchanged to the listeners of this index.
        requestSave();
        propertyChangeSupport.firePropertyChange(evt);
    }
}
