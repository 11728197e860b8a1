/*
 * Holds one editable track-layout model: top-level items, level crossings, substations, edges,
 * connector-joint links, routes, paths, linked switch pairs and linked edges, plus settings such
 * as driving side and the editable speed types and signalling systems. The add and remove methods
 * for items, level crossings, substations, edges and routes update a LinkedHashSet, clear the id
 * lookup cache and call the entity's lifecycle hooks. When listeners exist, they also fire a
 * change event that carries the opposite operation and the operation itself. The model listens to
 * its children only while it has listeners of its own. It refires their events after telling
 * affected signals about route and path edits. readResolve rebuilds transient state after
 * deserialization, and validateAndFix repairs or removes inconsistent entities in a fixed order.
 */
package com.cyrilia.trilogy.micro.model;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.cyrilia.trilogy.ModelEntity;
import com.cyrilia.trilogy.ModelEntityReference;
import com.cyrilia.trilogy.UUIDIdentifiable;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.micro.model.items.ConnectorJoint;
import com.cyrilia.trilogy.micro.model.items.Edge;
import com.cyrilia.trilogy.micro.model.items.Joint;
import com.cyrilia.trilogy.micro.model.items.MicroStation;
import com.cyrilia.trilogy.micro.model.items.MicroStationTrackJoint;
import com.cyrilia.trilogy.micro.model.items.Signal;
import com.cyrilia.trilogy.micro.model.items.Speeds;
import com.cyrilia.trilogy.micro.model.items.Vertex;
import com.cyrilia.trilogy.micro.model.items.levelcrossing.LevelCrossing;
import com.cyrilia.trilogy.micro.model.items.powermodelling.Substation;
import com.cyrilia.trilogy.micro.model.items.signals.MovementAuthoritySignal;
import com.cyrilia.trilogy.micro.model.items.signals.StopSignal;
import com.cyrilia.trilogy.regulations.model.Regulations;
import com.cyrilia.trilogy.regulations.signalling.SignalType;
import com.cyrilia.trilogy.regulations.signalling.SignallingSystem;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedType;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedTypeResolver;
import com.cyrilia.trilogy.undo.UndoRedoPropertyChangeSupport;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.openide.util.Lookup;

/**
 * JAXB binds every non-transient field directly because of FIELD access, so the transient views,
 * external route sets, change support and id cache are not stored. readResolve recreates most of
 * them, and the id cache is rebuilt lazily because it starts out null.
 */
@XmlRootElement(name = "model", namespace = "http://modelhost.example/schema/1/micro")
@XmlAccessorType(XmlAccessType.FIELD)
public class MicroModel
implements ModelEntity, Serializable, PropertyChangeListener, UUIDIdentifiable, MicroRouteContainer {

    private final String version = "1.0";
    
    /**
     * Each new model gets a random UUID. The UUID alone drives equals and hashCode, and it is the
     * toString fallback.
     */
    public MicroModel() {
        uuid = UUID.randomUUID().toString();
    }
    
    /**
     * Starts with one editable signalling system. The no-argument constructor leaves the set
     * empty, and isEditableSignallingSystem treats an empty set as allowing every system.
     */
    public MicroModel(SignallingSystem defaultSignallingSystem) {
        this();
        editableSignallingSystems.add(defaultSignallingSystem);
    }
    
    // Model Info
    
    private static final String PROP_RELATIVE_PATH = "relativePath";
    
    private String relativePath;
    
    public String getRelativePath() {
        return relativePath;
    }
    
    /**
     * Unlike setName, this passes no setter reference, so the change support receives only the old
     * and new path.
     */
    public void setRelativePath(String relativePath) {
        String oldRelativePath = this.relativePath;
        this.relativePath = relativePath;
        propertyChangeSupport.firePropertyChange(PROP_RELATIVE_PATH, oldRelativePath, relativePath);
    }
    
    
    
    private static final String PROP_NAME = "name";
            
    private String name;
    
    @Override
    public String getName() {
        return name;
    }
    
    /**
     * The setter reference goes to UndoRedoPropertyChangeSupport together with the old and new
     * name.
     */
    public void setName(String name) {
        String oldName = this.name;
        this.name = name;
        propertyChangeSupport.firePropertyChange(PROP_NAME, oldName, name, this::setName);
    }
    
    
    
    private static final String PROP_UUID = "uuid";
            
    private String uuid;
    
    /**
     * Always 0. The model's identity comes from its UUID, while assignId hands out ids to the
     * entities inside it.
     */
    @Override
    public long getId() {
        return 0L;
    }
    
    @Override
    public String getUUID() {
        return uuid;
    }
    
    /**
     * equals and hashCode use the UUID, so changing it while the model sits in a hash-based
     * collection leaves the model filed under its old hash.
     */
    public void setUUID(String uuid) {
        String oldUUID = this.uuid;
        this.uuid = uuid;
        propertyChangeSupport.firePropertyChange(PROP_UUID, oldUUID, uuid);
    }
    
    
    public static final String PROP_TOP_LEVEL_ITEMS = "topLevelItems";
    
    // Model Containing Items
    
    private Set<MicroItem> topLevelItems = new LinkedHashSet<>();
    /**
     * Read-only view over topLevelItems, returned by getTopLevelItems. It follows the live set,
     * and readResolve rebuilds it because transient fields come back null.
     */
    private transient
            Collection<MicroItem> topLevelItemsUM = Collections.unmodifiableCollection(topLevelItems);
    
    private static final String PROP_EDGES = "edges";
    
    
    /**
     * Adding an item that is already present does nothing and returns the argument. When the model
     * has listeners, it also subscribes to the item, so children are watched exactly while the
     * model itself is watched. With no listeners, no event fires at all.
     */
    public <T extends MicroItem> T addItem(T microItem) {
        if (!topLevelItems.contains(microItem)) {
            topLevelItems.add(microItem);
            // Any membership change drops the id cache, and findObject rebuilds it on its next
            // use.
            objectsByIdCache = null;
            microItem.notifyAdded();
            if (propertyChangeSupport.hasListeners(null)) {
                microItem.addPropertyChangeListener(this);
                // removeItem is passed as the operation that reverses this add and addItem as the
                // one that repeats it. removeItem passes the same pair the other way round.
                propertyChangeSupport.firePropertyChange(PROP_TOP_LEVEL_ITEMS, this::removeItem, this::addItem, microItem);
            }
        }
        return microItem;
    }
    
    
    /**
     * beforeRemoved runs while the item is still a member, and notifyRemoved runs after it has
     * left. Removing an absent item does nothing.
     */
    public void removeItem(MicroItem microItem) {
        if (topLevelItems.contains(microItem)) {
            microItem.beforeRemoved();
            topLevelItems.remove(microItem);
            objectsByIdCache = null;
            microItem.notifyRemoved();
            if (propertyChangeSupport.hasListeners(null)) {
                microItem.removePropertyChangeListener(this);
                propertyChangeSupport.firePropertyChange(PROP_TOP_LEVEL_ITEMS, this::addItem, this::removeItem, microItem);
            }
        }
    }
    
    public Collection<MicroItem> getTopLevelItems() {
        return topLevelItemsUM;
    }
    
    
    /**
     * This method returns a list of items of the given type, which is
     * obviously a subset of the return value of {@link #getTopLevelItems()}
     * 
     * @param <T>
     * @param itemClass
     * @return Items of the given type
     */
    public <T extends MicroItem> Collection<T> getTopLevelItems(Class<T> itemClass) {
        // Returns a fresh list in insertion order that callers may modify. The unchecked cast is
        // backed by the isInstance test.
        List<T> items = new ArrayList<>();
        for (MicroItem edge : topLevelItems) {
            if (itemClass.isInstance(edge)) {
                items.add((T) edge);
            }
        }
        
        return items;
    }
    
    
    // The whole tracks network
    
    private Set<MicroEdge> edges = new LinkedHashSet<>();
    private transient
            Collection<MicroEdge> edgesUM = Collections.unmodifiableCollection(edges);
    
    
    public static final String PROP_LEVEL_CROSSINGS = "levelCrossings";
    
    /**
     * Follows the same rules as addItem: a duplicate is ignored, and the listener is attached and
     * the event fired only while the model has listeners.
     */
    public <T extends MicroEdge> T addEdge(T microEdge) {
        if (!edges.contains(microEdge)) {
            edges.add(microEdge);
            objectsByIdCache = null;
            microEdge.notifyAdded();
            if (propertyChangeSupport.hasListeners(null)) {
                microEdge.addPropertyChangeListener(this);
                propertyChangeSupport.firePropertyChange(PROP_EDGES, this::removeEdge, this::addEdge, microEdge);
            }
        }
        return microEdge;
    }
    
    /**
     * Unlike the removers for items, level crossings and substations, this makes no beforeRemoved
     * call. The edge only gets notifyRemoved once it has left the set.
     */
    public void removeEdge(MicroEdge microEdge) {
        if (edges.contains(microEdge)) {
            edges.remove(microEdge);
            objectsByIdCache = null;
            microEdge.notifyRemoved();
            if (propertyChangeSupport.hasListeners(null)) {
                microEdge.removePropertyChangeListener(this);
                propertyChangeSupport.firePropertyChange(PROP_EDGES, this::addEdge, this::removeEdge, microEdge);
            }
        }
    }
    
    public Collection<MicroEdge> getEdges() {
        return edgesUM;
    }
    
    
    private Set<LevelCrossing> levelCrossings = new LinkedHashSet<>();
    private transient
            Collection<LevelCrossing> levelCrossingsUM = Collections.unmodifiableCollection(levelCrossings);
    
    
    public static final String PROP_SUBSTATIONS = "substations";

    /**
     * Same pattern as addItem. Level crossings are kept apart from topLevelItems, but accept, the
     * id cache and findObjects still reach them.
     */
    public LevelCrossing addLevelCrossing(LevelCrossing levelCrossing) {
        if (!levelCrossings.contains(levelCrossing)) {
            levelCrossings.add(levelCrossing);
            objectsByIdCache = null;
            levelCrossing.notifyAdded();
            if (propertyChangeSupport.hasListeners(null)) {
                levelCrossing.addPropertyChangeListener(this);
                propertyChangeSupport.firePropertyChange(PROP_LEVEL_CROSSINGS, this::removeLevelCrossing, this::addLevelCrossing, levelCrossing);
            }
        }
        return levelCrossing;
    }
    
    
    public void removeLevelCrossing(LevelCrossing levelCrossing) {
        if (levelCrossings.contains(levelCrossing)) {
            levelCrossing.beforeRemoved();
            levelCrossings.remove(levelCrossing);
            objectsByIdCache = null;
            levelCrossing.notifyRemoved();
            if (propertyChangeSupport.hasListeners(null)) {
                levelCrossing.removePropertyChangeListener(this);
                propertyChangeSupport.firePropertyChange(PROP_LEVEL_CROSSINGS, this::addLevelCrossing, this::removeLevelCrossing, levelCrossing);
            }
        }
    }
    
    public Collection<LevelCrossing> getLevelCrossings() {
        return levelCrossingsUM;
    }
    
    private Set<Substation> substations = new LinkedHashSet<>();
    private transient
            Collection<Substation> substationUM = Collections.unmodifiableCollection(substations);
    
    private static final String PROP_INTERNAL_CONNECTIONS = "internalConnections";
    
    /**
     * Same pattern again for substations, which also get beforeRemoved on removal.
     */
    public Substation addSubstation(Substation substation) {
        if (!substations.contains(substation)) {
            substations.add(substation);
            objectsByIdCache = null;
            substation.notifyAdded();
            if (propertyChangeSupport.hasListeners(null)) {
                substation.addPropertyChangeListener(this);
                propertyChangeSupport.firePropertyChange(PROP_SUBSTATIONS, this::removeSubstation, this::addSubstation, substation);
            }
        }
        return substation;
    }
    
    
    public void removeSubstation(Substation substation) {
        if (substations.contains(substation)) {
            substation.beforeRemoved();
            substations.remove(substation);
            objectsByIdCache = null;
            substation.notifyRemoved();
            if (propertyChangeSupport.hasListeners(null)) {
                substation.removePropertyChangeListener(this);
                propertyChangeSupport.firePropertyChange(PROP_SUBSTATIONS, this::addSubstation, this::removeSubstation, substation);
            }
        }
    }
    
    
    public Collection<Substation> getSubstations() {
        return substationUM;
    }
    
    
    private Set<InternalConnection> internalConnections = new LinkedHashSet<>();
    private transient
            Collection<InternalConnection> internalConnectionsUM = Collections.unmodifiableCollection(internalConnections);
    
    public static final String PROP_ROUTES = "routes";
    
    /**
     * Builds a new connection and delegates. If an equal connection is already stored, the new
     * object is returned without being stored.
     */
    public InternalConnection addInternalConnection(ConnectorJoint firstJoint, ConnectorJoint secondJoint) {
        return addInternalConnection(new InternalConnection(firstJoint, secondJoint));
    }
    
    /**
     * A linear scan removes only the first stored connection whose hasElements matches both
     * joints. Nothing happens when none matches.
     */
    public void removeInternalConnection(ConnectorJoint firstJoint, ConnectorJoint secondJoint) {
        for (InternalConnection internalConnection : internalConnections) {
            if (internalConnection.hasElements(firstJoint, secondJoint)) {
                removeInternalConnection(internalConnection);
                break;
            }
        }
    }
    
    /**
     * Each joint of the connection is pointed at its partner through setOtherJoint, so a joint
     * knows its counterpart without searching this set. The event fires whether or not the model
     * has listeners. The id cache is left alone because connections are not cached.
     */
    protected InternalConnection addInternalConnection(InternalConnection internalConnection) {
        if (!internalConnections.contains(internalConnection)) {
            internalConnections.add(internalConnection);
            for (ConnectorJoint internalConnectorJoint : internalConnection) {
                internalConnectorJoint.setOtherJoint(internalConnection.getOther(internalConnectorJoint));
            }
            propertyChangeSupport.firePropertyChange(PROP_INTERNAL_CONNECTIONS, 
                    this::removeInternalConnection, this::addInternalConnection, internalConnection);
        }
        return internalConnection;
    }
    
    
    /**
     * When the connection was stored, both of its joints have their partner link cleared.
     */
    public void removeInternalConnection(InternalConnection internalConnection) {
        if (internalConnections.contains(internalConnection)) {
            internalConnections.remove(internalConnection);
            for (ConnectorJoint internalConnectorJoint : internalConnection) {
                internalConnectorJoint.setOtherJoint(null);
            }
        }
        propertyChangeSupport.firePropertyChange(PROP_INTERNAL_CONNECTIONS, 
                    this::addInternalConnection, this::removeInternalConnection, internalConnection);
    }
    
    
    public Collection<InternalConnection> getInternalConnections() {
        return internalConnectionsUM;
    }
    
    
    private Set<MicroRoute> routes = new LinkedHashSet<>();
    private transient
            Collection<MicroRoute> routesUM = Collections.unmodifiableCollection(routes);
    
    public static final String PROP_EXTERNAL_ROUTES = "externalRoutes";
    
    
    /**
     * There is no membership guard here. LinkedHashSet ignores a repeated route, but notifyAdded
     * and the routeAdded calls run again. Every signal listed among the route's route signals
     * receives routeAdded.
     */
    public <T extends MicroRoute> T addRoute(T microRoute) {
        routes.add(microRoute);
        objectsByIdCache = null;
        microRoute.notifyAdded();
        
        for (RouteSignal routeSignal : microRoute.getAllRouteSignals()) {
            routeSignal.getSignal().routeAdded(microRoute);
        }
        
        if (propertyChangeSupport.hasListeners(null)) {
            microRoute.addPropertyChangeListener(this);
            propertyChangeSupport.firePropertyChange(PROP_ROUTES, this::removeRoute, this::addRoute, microRoute);
        }
        return microRoute;
    }
    
    
    /**
     * The order is beforeRemoved while the route is still a member, then the set removal, then
     * routeDeleted on each route signal, and notifyRemoved last. Paths that use the route are left
     * untouched here; validateAndFix removes such paths itself.
     */
    @Override
    public void removeRoute(MicroRoute microRoute) {
        microRoute.beforeRemoved();
        routes.remove(microRoute);
        objectsByIdCache = null;
        for (RouteSignal routeSignal : microRoute.getAllRouteSignals()) {
            routeSignal.getSignal().routeDeleted(microRoute);
        }
        
        microRoute.notifyRemoved();
        
        if (propertyChangeSupport.hasListeners(null)) {
            microRoute.removePropertyChangeListener(this);
            propertyChangeSupport.firePropertyChange(PROP_ROUTES, this::addRoute, this::removeRoute, microRoute);
        }
    }
    
    
    /**
     * Routes registered through addExternalRoute. They are not serialized, and readResolve resets
     * the set to empty.
     */
    private transient Set<MicroRoute> externalRoutes = new LinkedHashSet<>();
    
    /**
     * Subset of externalRoutes whose starting vertex lies in this model. These count as outgoing
     * routes in getOutgoingRoutes and in the starting-signal and starting-vertex queries.
     */
    private transient Set<MicroRoute> outgoingExternalRoutes = new LinkedHashSet<>();
    
    private static final String PROP_PATHS = "paths";
    
    /**
     * Every external route is recorded. Only a route that starts here gets the routeAdded calls
     * and notifyAdded; a route that merely ends here is only recorded. The transient event carries
     * no values and no undo operations.
     */
    public void addExternalRoute(MicroRoute microRoute) {
        externalRoutes.add(microRoute);
        objectsByIdCache = null;
        Vertex startingVertex = microRoute.getStartingVertex();
        if (startingVertex.getMicroModel() == this) {
            outgoingExternalRoutes.add(microRoute);
            for (RouteSignal routeSignal : microRoute.getAllRouteSignals()) {
                routeSignal.getSignal().routeAdded(microRoute);
            }
            microRoute.notifyAdded();
        }
        propertyChangeSupport.fireTransientPropertyChange(PROP_EXTERNAL_ROUTES, null, null);
    }
    
    
    /**
     * Mirror of addExternalRoute. Whether the hooks and routeDeleted run depends on the starting
     * vertex's model at the time of removal.
     */
    public void removeExternalRoute(MicroRoute microRoute) {
        externalRoutes.remove(microRoute);
        objectsByIdCache = null;
        Vertex startingVertex = microRoute.getStartingVertex();
        if (startingVertex.getMicroModel() == this) {
            outgoingExternalRoutes.remove(microRoute);
            microRoute.beforeRemoved();
            for (RouteSignal routeSignal : microRoute.getAllRouteSignals()) {
                routeSignal.getSignal().routeDeleted(microRoute);
            }
            microRoute.notifyRemoved();
        }
        propertyChangeSupport.fireTransientPropertyChange(PROP_EXTERNAL_ROUTES, null, null);
    }
    
    
    /**
     * Returns routes contained in this model.
     * 
     * @return routes contained in this model.
     */
    public Collection<MicroRoute> getRoutes() {
        return routesUM;
    }
    
    
    /**
     * Routes owned here plus every external route, incoming or outgoing.
     */
    public Collection<MicroRoute> getAllRoutes() {
        return new UnionCollection<>(routes, externalRoutes);
    }
    
    
    /**
     * Routes owned here plus only those external routes that start in this model.
     */
    public Collection<MicroRoute> getOutgoingRoutes() {
        return new UnionCollection<>(routes, outgoingExternalRoutes);
    }
    
    
    /**
     * Returns all the routes starting from the given signal.
     * 
     * @param startingSignal
     * @return 
     */
    public Iterable<MicroRoute> getRoutesByStartingSignal(StopSignal startingSignal) {
        // These are lazy Guava views that filter on each iteration, so results follow later
        // changes to the sets. Starting queries search owned and outgoing external routes; ending
        // queries search owned routes and all external routes.
        return Iterables.filter(Iterables.concat(routes, outgoingExternalRoutes), input -> startingSignal.equals(input.getStartingSignal()));
    }
    
    /**
     * Returns all the routes starting from the given vertex.
     * 
     * @param startingVertex
     * @return 
     */
    public Iterable<MicroRoute> getRoutesByStartingVertex(Vertex startingVertex) {
        return Iterables.filter(Iterables.concat(routes, outgoingExternalRoutes), input -> startingVertex.equals(input.getStartingVertex()));
    }
    
    
    /**
     * Returns all the routes ending at the given signal.
     * 
     * @param endingSignal
     * @return 
     */
    public Iterable<MicroRoute> getRoutesByEndingSignal(StopSignal endingSignal) {
        return Iterables.filter(Iterables.concat(routes, externalRoutes), input -> endingSignal.equals(input.getEndingSignal()));
    }
    
    /**
     * Returns all the routes ending at the given vertex.
     * 
     * @param endingVertex
     * @return 
     */
    public Iterable<MicroRoute> getRoutesByEndingVertex(Vertex endingVertex) {
        return Iterables.filter(Iterables.concat(routes, externalRoutes), input -> endingVertex.equals(input.getEndingVertex()));
    }
    
    
    /**
     * Returns all the routes starting or ending at the given signal.
     * 
     * @param signal
     * @return 
     */
    public Iterable<MicroRoute> getRoutesBySignal(StopSignal signal) {
        // A route that starts and ends at the same signal appears twice, once from each half of
        // the concatenation.
        return Iterables.concat(getRoutesByStartingSignal(signal), getRoutesByEndingSignal(signal));
    }
    
    private Set<MicroPath> paths = new LinkedHashSet<>();
    private transient
            Collection<MicroPath> pathsUM = Collections.unmodifiableCollection(paths);
    
    
    /**
     * Path queries look only at the paths owned by this model; there is no set of external paths.
     */
    public Iterable<MicroPath> getPathsByStartingSignal(StopSignal signal) {
        return Iterables.filter(paths, input -> signal.equals(input.getStartingSignal()));
    }
    
    
    public Iterable<MicroPath> getPathsByEndingSignal(StopSignal signal) {
        return Iterables.filter(paths, input -> signal.equals(input.getEndingSignal()));
    }
    
    
    public Iterable<MicroPath> getPathsByEndingVertex(Vertex vertex) {
        return Iterables.filter(paths, input -> vertex.equals(input.getEndingVertex()));
    }
    
    
    public Iterable<MicroPath> getPathsBySignal(StopSignal signal) {
        return Iterables.concat(getPathsByStartingSignal(signal), getPathsByEndingSignal(signal));
    }
    

    public Collection<MicroPath> getPaths() {
        return pathsUM;
    }
    
    /**
     * There is no membership guard and no cache clearing; paths are not in the id cache. Every
     * route of the path passes pathAdded to all of its route signals, so a signal that appears in
     * two of the path's routes is called twice.
     */
    public <T extends MicroPath> T addPath(T microPath) {
        paths.add(microPath);
        microPath.notifyAdded();
        
        for (MicroRoute microRoute : microPath.getMicroRoutes()) {
            for (RouteSignal routeSignal : microRoute.getAllRouteSignals()) {
                routeSignal.getSignal().pathAdded(microPath);
            }
        }
        
        if (propertyChangeSupport.hasListeners(null)) {
            microPath.addPropertyChangeListener(this);
            propertyChangeSupport.firePropertyChange(PROP_PATHS, this::removePath, this::addPath, microPath);
        }
        return microPath;
    }
    
    /**
     * Here notifyRemoved runs before pathDeleted reaches the signals, which is the reverse of the
     * order in removeRoute.
     */
    public void removePath(MicroPath microPath) {
        microPath.beforeRemoved();
        paths.remove(microPath);
        microPath.notifyRemoved();
        
        for (MicroRoute microRoute : microPath.getMicroRoutes()) {
            for (RouteSignal routeSignal : microRoute.getAllRouteSignals()) {
                routeSignal.getSignal().pathDeleted(microPath);
            }
        }
        
        if (propertyChangeSupport.hasListeners(null)) {
            microPath.removePropertyChangeListener(this);
            propertyChangeSupport.firePropertyChange(PROP_PATHS, this::addPath, this::removePath, microPath);
        }
    }
    
    private Set<SwitchesPair> linkedSwitchesPairs = new LinkedHashSet<>();
    public static final String PROP_LINKED_SWITCHES = "linkedSwitches";
    
    /**
     * Both vertices must be switches. Otherwise Preconditions throws an IllegalArgumentException
     * that names the vertex. The pair overload below skips this check.
     */
    public void linkSwitches(Vertex a, Vertex b) {
        Preconditions.checkArgument(a.isSwitch(), "%s is not a switch", a);
        Preconditions.checkArgument(b.isSwitch(), "%s is not a switch", b);
        SwitchesPair pair = new SwitchesPair(a, b);
        linkSwitches(pair);
    }
    
    /**
     * Fires only when the set actually grows, so linking an equal pair twice records one change.
     */
    public void linkSwitches(SwitchesPair pair) {
        if (linkedSwitchesPairs.add(pair)) {
            propertyChangeSupport.firePropertyChange(PROP_LINKED_SWITCHES, this::unlinkSwitchesPair, this::linkSwitches, pair);
        }
    }
    
    /**
     * Builds a new pair and relies on SwitchesPair equality to match the stored one. There is no
     * switch check, so pairs of non-switches can be unlinked too.
     */
    public void unlinkSwitches(Vertex a, Vertex b) {
        SwitchesPair pair = new SwitchesPair(a, b);
        unlinkSwitchesPair(pair);
    }
    
    public void unlinkSwitchesPair(SwitchesPair pair) {
        if (linkedSwitchesPairs.remove(pair)) {
            propertyChangeSupport.firePropertyChange(PROP_LINKED_SWITCHES, this::linkSwitches, this::unlinkSwitchesPair, pair);
        }
    }
    
    /**
     * Returns the backing set itself rather than a read-only view.
     */
    public Iterable<SwitchesPair> getLinkedSwitchesPairs() {
        return linkedSwitchesPairs;
    }
    
    /**
     * Matches are collected first and removed afterwards, because removing from
     * linkedSwitchesPairs while iterating over it would throw ConcurrentModificationException.
     * Removal goes straight to the set, so unlike unlinkSwitchesPair no change event is fired.
     */
    public void unlinkSwitch(Vertex vertex) {
        Set<SwitchesPair> switchesPairToRemove = new HashSet<>();
        for (SwitchesPair linkedSwitch : linkedSwitchesPairs) {
            if (linkedSwitch.hasElement(vertex)) {
                switchesPairToRemove.add(linkedSwitch);
            }
        }
        for (SwitchesPair switchesPair : switchesPairToRemove) {
            linkedSwitchesPairs.remove(switchesPair);
        }
    }
    
    /**
     * Returns the partner vertices across all pairs, or an empty set when the vertex is in none.
     */
    public Set<Vertex> getLinkedSwitches(Vertex vertex) {
        Set<Vertex> otherSwitches = new HashSet<>();
        for (SwitchesPair linkedSwitch : linkedSwitchesPairs) {
            if (linkedSwitch.hasElement(vertex)) {
                otherSwitches.add(linkedSwitch.getOther(vertex));
            }
        }
        return otherSwitches;
    }
    
    public Set<SwitchesPair> getLinkedSwitchesPairs(Vertex vertex) {
        Set<SwitchesPair> switchesPairs = new HashSet<>();
        for (SwitchesPair linkedSwitch : linkedSwitchesPairs) {
            if (linkedSwitch.hasElement(vertex)) {
                switchesPairs.add(linkedSwitch);
            }
        }
        return switchesPairs;
    }
    
    /**
     * Edges linked to another edge.
     */
    private Set<LinkedEdges> linkedEdges = new LinkedHashSet<>();
    
    public static final String PROP_DEPENDENT_EDGES = "dependentEdges";
            
    
    /**
     * Links two edges so that getSafetyRelatedEdges and calculateSafetyElements treat them as one
     * safety element. The event fires only when the pair is new.
     */
    public void mergeSafetyElements(Edge a, Edge b) {
        mergeSafetyElements(new LinkedEdges(a, b));
    }
    
    public void mergeSafetyElements(LinkedEdges pair) {
        if (linkedEdges.add(pair)) {
            propertyChangeSupport.firePropertyChange(PROP_DEPENDENT_EDGES, this::splitSafetyElements, 
                    this::mergeSafetyElements, pair);
        }
    }
    
    
    public void splitSafetyElements(Edge a, Edge b) {
        splitSafetyElements(new LinkedEdges(a, b));
    }
    
    
    public void splitSafetyElements(LinkedEdges pair) {
        if (linkedEdges.remove(pair)) {
            propertyChangeSupport.firePropertyChange(PROP_DEPENDENT_EDGES, this::mergeSafetyElements, 
                    this::splitSafetyElements, pair);
        }
    }
    
    
    /**
     * Starts from what the edge itself collects, then widens the set through linkedEdges until a
     * pass finds nothing new. Example: E1 collects {E1, E2}, E5 collects {E5, E6}, and E1 is
     * linked to E5. The first pass adds E5's edges and the second finds nothing, giving {E1, E2,
     * E5, E6}.
     */
    public Set<Edge> getSafetyRelatedEdges(Edge edge) {
        Set<Edge> safetyElement = new HashSet<>();
        edge.collectSafetyRelatedEdges(safetyElement);
        while (augmentSafetyElement(safetyElement)) {}
        return safetyElement;
    }
    
    
    /**
     * Returns right after one addition, because collectSafetyRelatedEdges grows the set being
     * iterated and continuing would throw ConcurrentModificationException. The caller's loop then
     * restarts the scan. Returns false only after every member has been checked against every
     * pair.
     */
    private boolean augmentSafetyElement(Set<Edge> safetyElement) {
        for (Edge safetyElementEdge : safetyElement) {
            for (LinkedEdges linkedEdge : linkedEdges) {
                if (linkedEdge.hasElement(safetyElementEdge)) {
                    Edge otherEdge = linkedEdge.getOther(safetyElementEdge);
                    if (!safetyElement.contains(otherEdge)) {
                        otherEdge.collectSafetyRelatedEdges(safetyElement);
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    
    /**
     * Keeps, in linkedEdges order, only the pairs whose first edge lies in this edge's safety
     * element.
     */
    public Set<LinkedEdges> getLinkedEdges(Edge edge) {
        Set<Edge> safetyElement = getSafetyRelatedEdges(edge);
        Set<LinkedEdges> myLinkedEdges = new LinkedHashSet<>();
        for (LinkedEdges linkedEdge : linkedEdges) {
            if (safetyElement.contains(linkedEdge.getFirst())) {
                myLinkedEdges.add(linkedEdge);
            }
        }
        return myLinkedEdges;
    }
    
    
    /**
     * Maps every Edge to the set of its safety element. All members of one element share the same
     * Set instance, and both the map and the sets order edges by id, so edges with equal ids
     * collapse. Linked pairs are handled first, merging into an already mapped element when either
     * edge is known. Each remaining edge then gets its own element.
     */
    public Map<Edge, Set<Edge>> calculateSafetyElements() {
        Map<Edge, Set<Edge>> safetyElements = new TreeMap<>(Comparator.comparing(MicroEdge::getId));
        
        for (LinkedEdges edges : linkedEdges) {
            // Growing the existing set also updates every edge already keyed to it, because they
            // share the instance. Example, with each edge collecting only itself: pair (E1,E2)
            // yields {E1,E2}. Pair (E2,E3) then finds E2 mapped and grows that set to {E1,E2,E3}.
            if (safetyElements.containsKey(edges.getFirst())) {
                addToSafetyElement(safetyElements, edges.getFirst(), edges.getSecond());
                continue;
            }
            if (safetyElements.containsKey(edges.getSecond())) {
                addToSafetyElement(safetyElements, edges.getSecond(), edges.getFirst());
                continue;
            }
            // Neither edge is mapped yet, so a new element is built from both. If any of its edges
            // is already keyed to another element, two elements overlap and an
            // IllegalStateException is thrown.
            Set<Edge> safetyElement = new TreeSet<>(Comparator.comparing(MicroEdge::getId));
            edges.getFirst().collectSafetyRelatedEdges(safetyElement);
            edges.getSecond().collectSafetyRelatedEdges(safetyElement);
            for (Edge safetyElementEdge : safetyElement) {
                if (!safetyElements.containsKey(safetyElementEdge)) {
                    safetyElements.put(safetyElementEdge, safetyElement);
                } else {
                    throw new IllegalStateException();
                }
            }
        }
        
        // Handles edges untouched by any pair. An edge already covered as part of an earlier
        // element is skipped.
        for (Edge edge : getEdges(Edge.class)) {
            if (!safetyElements.containsKey(edge)) {
                Set<Edge> safetyElement = new TreeSet<>(Comparator.comparing(MicroEdge::getId));
                edge.collectSafetyRelatedEdges(safetyElement);
                for (Edge safetyElementEdge : safetyElement) {
                    safetyElements.put(safetyElementEdge, safetyElement);
                }
            }
        }
        
        // Every Edge in the model must be mapped exactly once. Only Edge instances are counted,
        // since edges of another kind are never mapped.
        if (safetyElements.size() != Iterables.size(getEdges(Edge.class))) {
            throw new IllegalStateException();
        } 
        
        return safetyElements;
    }
    
    /**
     * Adds newEdge's related edges to existingEdge's shared set and keys only the edges not yet
     * mapped. An edge already keyed to a different set keeps that mapping.
     */
    private static void addToSafetyElement(Map<Edge, Set<Edge>> safetyElements, Edge existingEdge, Edge newEdge) {
        Set<Edge> safetyElement = safetyElements.get(existingEdge);
        newEdge.collectSafetyRelatedEdges(safetyElement);
        for (Edge safetyElementEdge : safetyElement) {
            if (!safetyElements.containsKey(safetyElementEdge)) {
                safetyElements.put(safetyElementEdge, safetyElement);
            }
        }
    }
    
    public enum DrivingSide {
        LEFT, RIGHT
    }
    
    
    /**
     * Null until it is set, or until readResolve defaults it to RIGHT after loading.
     */
    private DrivingSide drivingSide;
    private static final String PROP_DRIVING_SIDE = "name";

    public DrivingSide getDrivingSide() {
        return drivingSide;
    }
    
    public void setDrivingSide(DrivingSide drivingSide) {
        DrivingSide oldDrivingSide = this.drivingSide;
        this.drivingSide = drivingSide;
        propertyChangeSupport.firePropertyChange(PROP_DRIVING_SIDE, oldDrivingSide, drivingSide, this::setDrivingSide);
    }
    
    
    private Set<SpeedType> editableSpeedTypes = new LinkedHashSet<>();
    public static final String PROP_EDITABLE_SPEED_TYPES = "editableSpeedTypes";

    public Set<SpeedType> getEditableSpeedTypes() {
        return Collections.unmodifiableSet(editableSpeedTypes);
    }
    
    /**
     * Replaces the contents in place instead of swapping the set, so views from
     * getEditableSpeedTypes stay live. The argument must be a separate set, since a view of this
     * one would be emptied by clear() before addAll copies it. Old and new values are passed as
     * copies, so the event never carries the live set.
     */
    public void setEditableSpeedTypes(Set<SpeedType> editableSpeedTypes) {
        Set<SpeedType> oldEditableSpeedTypes = new LinkedHashSet<>(this.editableSpeedTypes);
        this.editableSpeedTypes.clear();
        this.editableSpeedTypes.addAll(editableSpeedTypes);
        propertyChangeSupport.firePropertyChange(PROP_EDITABLE_SPEED_TYPES, oldEditableSpeedTypes, 
                new LinkedHashSet<>(this.editableSpeedTypes), this::setEditableSpeedTypes);
    }
    
    /**
     * A null or empty set means no restriction, so every type is editable. A root speed type is
     * editable even when it is absent from a non-empty set.
     */
    public boolean isEditableSpeedType(SpeedType speedType) {
        return editableSpeedTypes == null || editableSpeedTypes.isEmpty() || 
                editableSpeedTypes.contains(speedType) || speedType.isRoot();
    }
    
    /**
     * Checks both directions of every Edge and stops at the first edge whose Speeds defines the
     * type.
     */
    public boolean isSpeedTypeDefined(SpeedType speedType) {
        for (MicroEdge.Direction direction : MicroEdge.Direction.values()) {
            for (Edge edge : getEdges(Edge.class)) {
                Speeds speeds = edge.getSpeeds(direction);
                if (speeds.isDefined(speedType)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Fires even when the type was already present, with equal old and new copies.
     */
    public void addEditableSpeedType(SpeedType speedType) {
        Set<SpeedType> oldEditableSpeedTypes = new LinkedHashSet<>(editableSpeedTypes);
        editableSpeedTypes.add(speedType);
        propertyChangeSupport.firePropertyChange(PROP_EDITABLE_SPEED_TYPES, oldEditableSpeedTypes, 
                new LinkedHashSet<>(editableSpeedTypes), this::setEditableSpeedTypes);
    }
    
    public void removeEditableSpeedType(SpeedType speedType) {
        removeEditableSpeedType(speedType, msg -> true);
    }
    
    /**
     * Asking to remove the sole remaining type is ignored. When edges still use the type, the
     * confirmation function decides: false leaves everything unchanged, while true strips the
     * type's speeds from both directions of every edge before the type leaves the set. The
     * one-argument overload always confirms.
     */
    public void removeEditableSpeedType(SpeedType speedType, Function<String, Boolean> confirmation) {
        if (editableSpeedTypes.size() == 1 && editableSpeedTypes.contains(speedType)) {
            return; // can't delete all speed types
        }
        
        if (isSpeedTypeDefined(speedType)) {
            if (!confirmation.apply(Bundle.speedTypeInUse_FS(speedType))) {
                return;
            }
            for (Edge edge : getEdges(Edge.class)) {
                for (MicroEdge.Direction direction : MicroEdge.Direction.values()) {
                    Speeds speeds = edge.getSpeeds(direction);
                    if (speeds.isDefined(speedType)) {
                        speeds.remove(speedType);
                    }
                }
            }
        }
            
        Set<SpeedType> oldEditableSpeedTypes = new LinkedHashSet<>(editableSpeedTypes);
        editableSpeedTypes.remove(speedType);
        propertyChangeSupport.firePropertyChange(PROP_EDITABLE_SPEED_TYPES, oldEditableSpeedTypes, 
                new LinkedHashSet<>(editableSpeedTypes), this::setEditableSpeedTypes);
    }
    
    
    private Set<SignallingSystem> editableSignallingSystems = new LinkedHashSet<>();
    public static final String PROP_EDITABLE_SIGNALLING_SYSTEMS = "editableSignallingSystems";

    public Set<SignallingSystem> getEditableSignallingSystems() {
        return Collections.unmodifiableSet(editableSignallingSystems);
    }
    
    /**
     * True when any editable system supports the signal type; false for an empty set.
     */
    public boolean hasEditableSignallingSystem(SignalType signalType) {
        for (SignallingSystem signallingSystem : editableSignallingSystems) {
            if (signallingSystem.isSignalTypeSupported(signalType)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Prefers a system that is already editable. Otherwise it takes the first supporting system
     * from SignallingSystem.getAll() and, as a side effect, adds it to the editable set, which
     * fires a change. Throws RuntimeException when no system supports the type.
     */
    public SignallingSystem getEditableSignallingSystem(SignalType signalType) {
        for (SignallingSystem signallingSystem : editableSignallingSystems) {
            if (signallingSystem.isSignalTypeSupported(signalType)) {
                return signallingSystem;
            }
        }
        
        for (SignallingSystem signallingSystem : SignallingSystem.getAll()) {
            if (signallingSystem.isSignalTypeSupported(signalType)) {
                addEditableSignallingSystem(signallingSystem);
                return signallingSystem ;
            }
        }
        throw new RuntimeException("Unsupported signal type: " + signalType);
    }
    
    /**
     * Same in-place replacement as setEditableSpeedTypes, so the argument must likewise be a
     * separate set.
     */
    public void setEditableSignallingSystems(Set<SignallingSystem> editableSignallingSystems) {
        Set<SignallingSystem> oldEditableSignallingSystems = new LinkedHashSet<>(this.editableSignallingSystems);
        this.editableSignallingSystems.clear();
        this.editableSignallingSystems.addAll(editableSignallingSystems);
        propertyChangeSupport.firePropertyChange(PROP_EDITABLE_SIGNALLING_SYSTEMS, oldEditableSignallingSystems, 
                new LinkedHashSet<>(this.editableSignallingSystems), this::setEditableSignallingSystems);
    }
    
    /**
     * A null or empty set allows every system.
     */
    public boolean isEditableSignallingSystem(SignallingSystem signallingSystem) {
        return editableSignallingSystems == null || editableSignallingSystems.isEmpty() || 
                editableSignallingSystems.contains(signallingSystem);
    }
    
    public void addEditableSignallingSystem(SignallingSystem signallingSystem) {
        Set<SignallingSystem> oldEditableSignallingSystems = new LinkedHashSet<>(editableSignallingSystems);
        editableSignallingSystems.add(signallingSystem);
        propertyChangeSupport.firePropertyChange(PROP_EDITABLE_SIGNALLING_SYSTEMS, oldEditableSignallingSystems, 
                new LinkedHashSet<>(editableSignallingSystems), this::setEditableSignallingSystems);
    }
    
    /**
     * The last remaining system is never removed. A system still required by a route or a movement
     * authority signal is kept without any report.
     */
    public void removeEditableSignallingSystem(SignallingSystem signallingSystem) {
         if (editableSignallingSystems.size() == 1 && editableSignallingSystems.contains(signallingSystem)) {
            return; // can't delete all signalling systems
        }
        
        if (!isSignallingSystemRequired(signallingSystem)) {
            Set<SignallingSystem> oldEditableSignallingSystems = new LinkedHashSet<>(editableSignallingSystems);
            editableSignallingSystems.remove(signallingSystem);
            propertyChangeSupport.firePropertyChange(PROP_EDITABLE_SIGNALLING_SYSTEMS, oldEditableSignallingSystems, 
                    new LinkedHashSet<>(editableSignallingSystems), this::setEditableSignallingSystems);
        }
    }
    
    /**
     * Checks whether the signalling system is required by some route or
     * movement authority signal.
     * 
     * @param signallingSystem
     * @return 
     */
    public boolean isSignallingSystemRequired(SignallingSystem signallingSystem) {
        // Only owned routes count, and they are compared by identity, so external routes are
        // ignored. The signal check runs a full traversal through getItems.
        for (MicroRoute route : routes) {
            if (route.getSignallingSystem() == signallingSystem) {
                return true;
            }
        }
        for (MovementAuthoritySignal signal : getItems(MovementAuthoritySignal.class)) {
            if (signal.isSignallingSystemSupported(signallingSystem)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Visits top-level items, then level crossings, substations and edges; routes, paths and
     * internal connections are not visited. This order decides which match findItem returns.
     */
    public void accept(MicroModelTraverser traverser) {
        for (MicroItem item : topLevelItems) {
            item.accept(traverser);
        }
        for (LevelCrossing levelCrossing : levelCrossings) {
            levelCrossing.accept(traverser);
        }
        for (Substation substation : substations) {
            substation.accept(traverser);
        }
        if (edges != null) {
            for (MicroEdge edge : edges) {
                edge.accept(traverser);
            }
        }
    }
    
    
    /**
     * The traverser keeps the first match, but the traversal still visits every entity. Returns
     * null when nothing matches.
     */
    public MicroItem findItem(Predicate<MicroItem> predicate) {
        FindItemTraverser traverser = new FindItemTraverser(predicate);
        accept(traverser);
        return traverser.getResult();
    }

    /**
     * Id-to-entity map built on demand by findObject. Every membership change and every forwarded
     * child event set it back to null.
     */
    private transient Map<Long, ModelEntity> objectsByIdCache;
    
    public ModelEntity findObject(long id) {
        return findObject(id, Predicates.alwaysTrue());
    }
    
    
    /**
     * The predicate only filters the single entity cached under the id. If it rejects that entity,
     * null is returned without looking for another entity with the same id.
     */
    public ModelEntity findObject(long id, Predicate<ModelEntity> predicate) {
        if (objectsByIdCache == null) {
            objectsByIdCache = populateObjectByIdCache();
        }
        ModelEntity modelEntity = objectsByIdCache.get(id);
        if (modelEntity != null && predicate.test(modelEntity)) {
            return modelEntity;
        }
        
        return null;
    }
    
    
    /**
     * Later puts overwrite earlier ones, so on an id clash the insertion order decides. The order
     * is external routes, owned routes, edges, then top-level items with what their traversal
     * reaches, then level crossings and substations. For example, an external route and an edge
     * that both have id 7 leave the edge under 7. Paths and internal connections are not indexed.
     */
    private HashMap populateObjectByIdCache() {
        HashMap cache = new HashMap();
        for (MicroRoute externalRoute : externalRoutes) {
            cache.put(externalRoute.getId(), externalRoute);
        }
        for (MicroRoute route : routes) {
            cache.put(route.getId(), route);
        }
        for (MicroEdge edge : edges) {
            cache.put(edge.getId(), edge);
        }
        for (MicroItem topLevelItem : topLevelItems) {
            cache.put(topLevelItem.getId(), topLevelItem);
            topLevelItem.accept(new MicroModelTraverser() {
                @Override
                public void traverse(MicroItem item, MicroItem parent) {
                    cache.put(item.getId(), item);
                }
            });
        }
        for (LevelCrossing levelCrossing : levelCrossings) {
            cache.put(levelCrossing.getId(), levelCrossing);
            levelCrossing.accept(new MicroModelTraverser() {
                @Override
                public void traverse(MicroItem item, MicroItem parent) {
                    cache.put(item.getId(), item);
                }
            });
        }
        for (Substation substation : substations) {
            cache.put(substation.getId(), substation);
            substation.accept(new MicroModelTraverser() {
                @Override
                public void traverse(MicroItem item, MicroItem parent) {
                    cache.put(item.getId(), item);
                }
            });
        }
        return cache;
    }
    
    
    /**
     * Returns lazy Guava views in the order external routes, owned routes, items, edges. Items
     * come from top-level items, level crossings and substations, each expanded with the
     * two-argument accept. Because Iterables.transform is lazy, that expansion reruns on every
     * iteration. Unlike findObject, this does not use the id cache.
     */
    public Iterable<ModelEntity> findObjects(Predicate<ModelEntity> predicate) {
        
        Iterable<MicroRoute> externalMicroRoutesIterable = Iterables.filter(externalRoutes, r -> predicate.test(r));
        
        Iterable<MicroRoute> microRoutesIterable = Iterables.filter(routes, r -> predicate.test(r));
        
        Iterable<MicroEdge> microEdgesIterable = Iterables.filter(edges, r -> predicate.test(r));
        
        Iterable<MicroItem> microItemsIterable = Iterables.filter(Iterables.concat(Iterables.transform(Iterables.concat(topLevelItems, levelCrossings, substations), microItem -> {
            List<MicroItem> items = new ArrayList<>();
            microItem.accept(new MicroModelTraverser() {
                @Override
                public void traverse(MicroItem item, MicroItem parent) {
                    items.add(item);
                }
            }, microItem);
            return items;
        }) 
        ), r -> predicate.test(r));
        
        
        return Iterables.concat(externalMicroRoutesIterable, microRoutesIterable, microItemsIterable, microEdgesIterable);
    }
    
    /**
     * Runs a full traversal on every call through findItem. The first item of that class with that
     * id, in accept order, wins.
     */
    public <T extends MicroItem> T getItem(Class<T> itemClass, long id) {
        return (T) findItem(new Predicate<MicroItem>() {
            @Override
            public boolean test(MicroItem t) {
                return itemClass.isInstance(t) && t.getId() == id;
            }
            
        });
    }
    
    /**
     * Matches the first item, in accept order, that the reference reports as its target within
     * this model.
     */
    public <T extends MicroItem> T getItem(ModelEntityReference<T> reference) {
        return (T) findItem(new Predicate<MicroItem>() {
            @Override
            public boolean test(MicroItem t) {
                return reference.isReferenceOf(MicroModel.this, t);
            }
            
        });
    }
    
    /**
     * Results go into a HashSet, so they have no defined order and an item reached twice appears
     * once.
     */
    public <T extends MicroItem> Collection<T> getItems(Class<T> itemClass) {
        Set<T> items = new HashSet<>();
        accept(new MicroModelTraverser() {
            @Override
            public void traverse(MicroItem item, MicroItem parent) {
                if (itemClass.isInstance(item)) {
                    items.add((T) item);
                }
            }
        });
        return items;
    }
    
    
    public <T extends MicroItem> Collection<T> getItems(Class<T> itemClass, Predicate<T> predicate) {
        Set<T> items = new HashSet<>();
        accept(new MicroModelTraverser() {
            @Override
            public void traverse(MicroItem item, MicroItem parent) {
                if (itemClass.isInstance(item) && predicate.test((T) item)) {
                    items.add((T) item);
                }
            }
        });
        return items;
    }
    
    /**
     * Linear scan over edges only; returns the first match or null if none.
     */
    public <T extends MicroEdge> T getEdge(Class<T> edgeClass, long id) {
        for (MicroEdge edge : edges) {
            if (edgeClass.isInstance(edge) && edge.getId() == id) {
                return (T) edge;
            }
        }
        
        return null;
    }
    
    /**
     * Live lazy view filtered by class, so each iteration sees the current edges.
     */
    public <T extends MicroEdge> Iterable<T> getEdges(Class<T> edgeClass) {
        return Iterables.filter(edges, edgeClass);
    }
    
    
    private static final class FindItemTraverser implements MicroModelTraverser {
        private final Predicate<MicroItem> predicate;
        private MicroItem result;

        public FindItemTraverser(Predicate<MicroItem> predicate) {
            this.predicate = predicate;
        }
        
        @Override
        public void traverse(MicroItem item, MicroItem parent) {
            if (result == null) {
                if (predicate.test(item)) {
                    result = item;
                }
            }
        }

        public MicroItem getResult() {
            return result;
        }
        
    }
    
    
    /**
     * Attach entities to the current model.
     * 
     * @param entities entities to attach.
     */
    public void attachEntities(Collection<? extends ModelEntity> entities) {
        // Each entity is first reassigned to this model with fresh ids, then added through the
        // normal add method so hooks and events run. Level crossings and substations are tested
        // before the general MicroItem case so that they go to their own sets. Entities of any
        // other type are ignored.
        ReassignModelTraverser traverser = new ReassignModelTraverser();
        for (ModelEntity entity : entities) {
            if (entity instanceof LevelCrossing) {
                LevelCrossing item = (LevelCrossing) entity;
                item.accept(traverser);
                addLevelCrossing(item);
            } else if (entity instanceof Substation) {
                Substation item = (Substation) entity;
                item.accept(traverser);
                addSubstation(item);
            } else if (entity instanceof MicroItem) {
                MicroItem item = (MicroItem) entity;
                item.accept(traverser);
                addItem(item);
            } else if (entity instanceof MicroEdge) {
                MicroEdge edge = (MicroEdge) entity;
                edge.accept(traverser);
                addEdge(edge);
            } else if (entity instanceof MicroRoute) {
                MicroRoute route = (MicroRoute) entity;
                route.accept(traverser);
                addRoute(route);
            }
        }
    }
    
    
    /**
     * Gives every entity the traversal reaches this model as its owner and a new id from this
     * model's counter.
     */
    private class ReassignModelTraverser implements MicroModelTraverser {

        @Override
        public void traverse(MicroItem item, MicroItem parent) {
            item.reassign(MicroModel.this, assignId());
        }

        @Override
        public void traverse(MicroEdge edge) {
            edge.reassign(MicroModel.this, assignId());
        }
        
        @Override
        public void traverse(MicroRoute route) {
            route.reassign(MicroModel.this, assignId());
        }
        
    }
    
    
    /**
     * Serialized with the model, so ids keep counting upward after a reload. The first id assigned
     * in a new model is 1.
     */
    private long nextId = 1;
    
    @Override
    public long assignId() {
        return nextId++;
    }
    
    // Property Change Support
    
    
    private transient UndoRedoPropertyChangeSupport propertyChangeSupport = new UndoRedoPropertyChangeSupport(this);
    
    
    /**
     * On the first listener, the model subscribes to every item, level crossing, substation, edge,
     * route and path, so their events bubble up through propertyChange. The check runs before the
     * listener is added, because afterwards hasListeners would already be true. External routes
     * and internal connections are not subscribed.
     */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        if (!propertyChangeSupport.hasListeners(null)) {
            for (MicroItem topLevelItem : topLevelItems) {
                topLevelItem.addPropertyChangeListener(this);
            }
            for (LevelCrossing levelCrossing : levelCrossings) {
                levelCrossing.addPropertyChangeListener(this);
            }
            for (Substation substation : substations) {
                substation.addPropertyChangeListener(this);
            }
            for (MicroEdge edge : edges) {
                edge.addPropertyChangeListener(this);
                
            }
            for (MicroRoute route : routes) {
                route.addPropertyChangeListener(this);
            }
            for (MicroPath path : paths) {
                path.addPropertyChangeListener(this);
            }
        }
        propertyChangeSupport.addPropertyChangeListener(listener);
    }
    
    /**
     * The listener is removed first so that the emptiness check sees the new state. Once the last
     * listener is gone, the model unsubscribes from all children.
     */
    @Override
    public  void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
        if (!propertyChangeSupport.hasListeners(null)) {
            for (MicroItem topLevelItem : topLevelItems) {
                topLevelItem.removePropertyChangeListener(this);
            }
            for (LevelCrossing levelCrossing : levelCrossings) {
                levelCrossing.removePropertyChangeListener(this);
            }
            for (Substation substation : substations) {
                substation.removePropertyChangeListener(this);
            }
            for (MicroEdge edge : edges) {
                edge.removePropertyChangeListener(this);
            }
            for (MicroRoute route : routes) {
                route.removePropertyChangeListener(this);
            }
            for (MicroPath path : paths) {
                path.removePropertyChangeListener(this);
            }
        }
    }
    
    // ---------  Model Lifecycle Methods ------------
    
    public Object readResolve() {
        // Runs after Java deserialization, where transient fields come back null. The change
        // support and the external route sets are recreated empty, because external routes are
        // never stored.
        propertyChangeSupport = new UndoRedoPropertyChangeSupport(this);
        externalRoutes = new LinkedHashSet<>();
        outgoingExternalRoutes = new LinkedHashSet<>();

        SetMicroModelTraverser setMicroModelTraverser = new SetMicroModelTraverser();
        
        // Collections that arrive null are replaced by empty sets before any later step iterates
        // over them.
        if (routes == null) {
            routes = new LinkedHashSet<>();
        }
        if (paths == null) {
            paths = new LinkedHashSet<>();
        }
        if (edges == null) {
            edges = new LinkedHashSet<>();
        }
        if (topLevelItems == null) {
            topLevelItems = new LinkedHashSet<>();
        }
        if (levelCrossings == null) {
            levelCrossings = new LinkedHashSet<>();
        }
        if (substations == null) {
            substations = new LinkedHashSet<>();
        }
        if (internalConnections == null) {
            internalConnections = new LinkedHashSet<>();
        }
        if (editableSpeedTypes == null) {
            editableSpeedTypes = new LinkedHashSet<>();
        }
        // When no editable speed types were stored, every type used in either direction of any
        // Edge becomes editable.
        if (editableSpeedTypes.isEmpty()) {
            for (MicroEdge microEdge : edges) {
                if (microEdge instanceof Edge) {
                    Edge edge = (Edge) microEdge;
                    for (SpeedType speedType : edge.getSpeedsBackward().keySet()) {
                        editableSpeedTypes.add(speedType);
                    }
                    for (SpeedType speedType : edge.getSpeedsForward().keySet()) {
                        editableSpeedTypes.add(speedType);
                    }
                }
            }
        }
        if (editableSignallingSystems == null) {
            editableSignallingSystems = new LinkedHashSet<>();
        }
        // Systems supported by movement authority signals are always added, and the default system
        // then fills an empty set. getItems works here because topLevelItems, levelCrossings and
        // substations are already non-null.
        for (MovementAuthoritySignal signal : getItems(MovementAuthoritySignal.class)) {
            editableSignallingSystems.addAll(signal.getSupportedSignallingSystems());
        }
        if (editableSignallingSystems.isEmpty()) {
            editableSignallingSystems.add(SignallingSystem.getDefault());
        }

        // Back-references are set only where they are missing, while paths and routes get theirs
        // unconditionally below.
        for (MicroEdge edge : edges) {
            edge.accept(setMicroModelTraverser);
        }
        for (MicroItem topLevelItem : topLevelItems) {
            topLevelItem.accept(setMicroModelTraverser);
        }
        for (LevelCrossing levelCrossing : levelCrossings) {
            levelCrossing.accept(setMicroModelTraverser);
        }
        for (Substation substation : substations) {
            substation.accept(setMicroModelTraverser);
        }
        for (MicroPath path : paths) {
            path.setMicroModel(this);
        }
        for (MicroRoute route : routes) {
            route.setMicroRouteContainer(this);
        }
        // Restores each connector joint's link to its partner, since that link is set by this
        // model rather than read from the stored connection.
        for (InternalConnection internalConnection : internalConnections) {
            for (ConnectorJoint internalConnectorJoint : internalConnection) {
                internalConnectorJoint.setOtherJoint(internalConnection.getOther(internalConnectorJoint));
            }
        }
        if (drivingSide == null) {
            drivingSide = DrivingSide.RIGHT;
        }
        
        // The views are rebuilt after the null sets have been replaced, so they wrap the sets
        // actually in use.
        topLevelItemsUM = Collections.unmodifiableSet(topLevelItems);
        levelCrossingsUM = Collections.unmodifiableSet(levelCrossings);
        substationUM = Collections.unmodifiableSet(substations);
        edgesUM = Collections.unmodifiableSet(edges);
        routesUM = Collections.unmodifiableSet(routes);
        pathsUM = Collections.unmodifiableSet(paths);
        internalConnectionsUM = Collections.unmodifiableSet(internalConnections);
        
        if (linkedEdges == null) {
            linkedEdges = new LinkedHashSet<>();
        }
        
        if (linkedSwitchesPairs == null) {
            linkedSwitchesPairs = new LinkedHashSet<>();
        }
        
        return this;
    }
    
    
    // ----------------------------------------------
    
    private class SetMicroModelTraverser implements MicroModelTraverser {

        /**
         * Entities that already name a model keep it; only null owners are filled in.
         */
        @Override
        public void traverse(MicroItem item, MicroItem parent) {
            if (item.getMicroModel() == null) {
                item.setMicroModel(MicroModel.this);
            }
        }

        @Override
        public void traverse(MicroEdge edge) {
            if (edge.getMicroModel() == null) {
                edge.setMicroModel(MicroModel.this);
            }
        }
        
        @Override
        public void traverse(MicroRoute route) {
            if (route.getMicroRouteContainer() == null) {
                route.setMicroRouteContainer(MicroModel.this);
            }
        }
        
    }
    

    /**
     * Route events make every route signal run routeModified. Path events make every signal of
     * every route in the path run pathModified. Any child event then clears the id cache, and the
     * event is refired unchanged to the model's own listeners.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        
        if (evt.getSource() instanceof MicroRoute) {
            MicroRoute microRoute = (MicroRoute) evt.getSource();
            for (RouteSignal routeSignal : microRoute.getAllRouteSignals()) {
                routeSignal.getSignal().routeModified(microRoute);
            }

        } else if (evt.getSource() instanceof MicroPath) {
            MicroPath microPath = (MicroPath) evt.getSource();
            for (MicroRoute microRoute : microPath.getMicroRoutes()) {
                for (RouteSignal routeSignal : microRoute.getAllRouteSignals()) {
                    routeSignal.getSignal().pathModified(microPath);
                }
            }
        }
        
        objectsByIdCache = null;
        propertyChangeSupport.firePropertyChange(evt);
    }
    
    @Override
    public String toString() {
        // Falls back to the UUID when the name is null or empty.
        return name == null || name.isEmpty() ? uuid : name;
    }

    /**
     * Based only on the UUID, matching equals.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 97 * hash + Objects.hashCode(this.uuid);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires an exact class match, so a subclass instance never equals a MicroModel with the
        // same UUID.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final MicroModel other = (MicroModel) obj;
        if (!Objects.equals(this.uuid, other.uuid)) {
            return false;
        }
        return true;
    }
    
    /**
     * Find a micro station track joint belonging to this model representing the given 
     * macro station track. Throws an {@link IllegalArgumentException} if no such object is found.
     * 
     * @param macroStationTrack
     * @return
     * @throws IllegalArgumentException 
     */
    public MicroStationTrackJoint findMicroStationTrackJoint(MacroStationTrack macroStationTrack) {
        // Searches top-level items only and returns the first joint whose macro station track is
        // equal. When none matches, it throws an IllegalArgumentException naming the track and its
        // station.
        for (MicroItem topLevelItem : getTopLevelItems()) {
            if (topLevelItem instanceof MicroStationTrackJoint) {
                MicroStationTrackJoint microStationTrackJoint = (MicroStationTrackJoint) topLevelItem;
                if (macroStationTrack.equals(microStationTrackJoint.getMacroStationTrack())) {
                    return microStationTrackJoint;
                }
            }
        }
        throw new IllegalArgumentException("Unknown macro station track: " + macroStationTrack.getName() + 
                " at " + macroStationTrack.getMacroStation().getName());
    }
    
    
    /**
     * Finds the station belonging to this model representing the given macro station.
     * Throws {@link IllegalArgumentException} if no such object is found.
     * 
     * @param macroStation macro station to look for.
     * @return <code>MicroStation</code> object representing the given macro station.
     * @throws IllegalArgumentException 
     */
    public MicroStation findMicroStation(MacroStation macroStation) {
        // Searches top-level items only and returns the first station whose macro station is
        // equal.
        for (MicroItem topLevelItem : getTopLevelItems()) {
            if (topLevelItem instanceof MicroStation) {
                MicroStation microStation = (MicroStation) topLevelItem;
                if (macroStation.equals(microStation.getMacroStation())) {
                    return microStation;
                }
            }
        }
        throw new IllegalArgumentException("Unknown macro station: " + macroStation);
    }
    
    // ------------ Model Verification ----------------
    
    
    public void validateAndFix(BiConsumer<MicroModelEntity, String> errorSink) {
        // Lookup.EMPTY yields no Regulations, so this overload does not add the root speed type.
        validateAndFix(errorSink, Lookup.EMPTY);
    }
    
    
    public void validateAndFix(BiConsumer<MicroModelEntity, String> errorSink, Lookup lookup) {
        
        // When Regulations are available, the root speed type is made editable before the edges
        // are checked.
        Regulations regulations = lookup.lookup(Regulations.class);
        if (regulations != null) {
            SpeedTypeResolver speedTypeResolver = regulations.getSpeedTypeResolver();
            editableSpeedTypes.add(speedTypeResolver.getRoot());
        }
        
        for (Edge edge : getEdges(Edge.class)) {
            edge.validateAndFix(errorSink, lookup);
        }
        
        // After edge repair, every speed type used by any edge in either direction is added to the
        // editable set.
        for (MicroEdge.Direction direction : MicroEdge.Direction.values()) {
            for (Edge edge : getEdges(Edge.class)) {
                editableSpeedTypes.addAll(edge.getSpeeds(direction).keySet());
            }
        }
        
        // Remove invalid internal connections:
        Set<InternalConnection> invalidInternalConnections = new HashSet<>();
        // A connection whose joints are not both in this model is dropped. The report goes to the
        // joint that still belongs here: the second if the first is foreign, otherwise the first.
        // Connections are flagged first and removed afterwards, because removal changes
        // internalConnections.
        for (InternalConnection internalConnection : internalConnections) {
            if (internalConnection.getFirst().getMicroModel() != this || internalConnection.getSecond().getMicroModel() != this) {
                invalidInternalConnections.add(internalConnection);
            }
        }
        for (InternalConnection invalidInternalConnection : invalidInternalConnections) {
            if (invalidInternalConnection.getFirst().getMicroModel() != this) {
                errorSink.accept(invalidInternalConnection.getSecond(), "Connector joint disconnected because of an unrecoverable error.");
            } else {
                errorSink.accept(invalidInternalConnection.getFirst(), "Connector joint disconnected because of an unrecoverable error.");
            }
            removeInternalConnection(invalidInternalConnection);
        }
        
        Set<MicroRoute> invalidRoutes = new HashSet<>();
        for (MicroRoute route : getRoutes()) {
            try {
                // A route fails when validateAndFix returns false or throws. A
                // NullPointerException gets a generic message, and other exceptions report their
                // own message. Removal waits until the loop ends, because removeRoute changes the
                // set being iterated.
                if (!route.validateAndFix((t, u) -> errorSink.accept(t, u))) {
                    invalidRoutes.add(route);
                }
            } catch (NullPointerException ex) {
                errorSink.accept(route, "Route will be removed because of an internal error");
                invalidRoutes.add(route);
            } catch (Exception ex) {
                errorSink.accept(route, "Route will be removed because of: " + ex.getMessage());
                invalidRoutes.add(route);
            }
        }
        for (MicroRoute invalidRoute : invalidRoutes) {
            errorSink.accept(invalidRoute, "Route deleted because of an unrecoverable error.");
            removeRoute(invalidRoute);
        }
        
        // Paths that use a removed route are flagged and skip validation. The rest are validated
        // and flagged when validation returns false or throws.
        Set<MicroPath> invalidPaths = new HashSet<>();
        for (MicroPath path : getPaths()) {
            for (MicroRoute invalidRoute : invalidRoutes) {
                if (path.hasRoute(invalidRoute)) {
                    errorSink.accept(path, "Path will be removed because it contains an invalid route: " + invalidRoute);
                    invalidPaths.add(path);
                    break;
                }
            }
        }
        for (MicroPath path : getPaths()) {
            if (invalidPaths.contains(path)) {
                continue;
            }
            try {
                if (!path.validateAndFix((t, u) -> errorSink.accept(t, u))) {
                    invalidPaths.add(path);
                }
            } catch (Exception ex) {
                errorSink.accept(path, "Path will be removed due to: " + ex.getMessage());
                invalidPaths.add(path);
            }
        }
        for (MicroPath invalidPath : invalidPaths) {
            errorSink.accept(invalidPath, "Path deleted due to an unrecoverable error.");
            removePath(invalidPath);
        }

        // Outgoing route priorities of a stop signal must be distinct. On the first duplicate, all
        // of that signal's routes are renumbered from 0, ordered by old priority and then by
        // switch position key. Example: priorities 2, 0, 2 become 0 for the old 0, and 1 and 2 for
        // the two old 2s in key order.
        for (StopSignal signal : getItems(StopSignal.class)) {
            Set<Integer> priorities = new TreeSet<>();
            for (MicroRoute route : signal.findOutgoingMicroRoutes()) {
                if (!priorities.add(route.getPriority())) {
                    List<MicroRoute> routesToFix = new ArrayList<>();
                    Iterables.addAll(routesToFix, signal.findOutgoingMicroRoutes());
                    
                    routesToFix.sort(Comparator.<MicroRoute, Integer>comparing(MicroRouteProperties::getPriority).thenComparing(MicroRoute::getSwitchPositionKey));
                    int priority = 0;
                    for (MicroRoute routeToFix : routesToFix) {
                        routeToFix.setPriority(priority++);
                    }
                    errorSink.accept(signal, "Duplicate route priorities have been reset.");
                    break;
                }
            }
        }
        
        // Applies the same renumbering to the paths leaving each stop signal.
        for (StopSignal signal : getItems(StopSignal.class)) {
            Set<Integer> priorities = new TreeSet<>();
            for (MicroPath path : signal.findOutgoingMicroPaths()) {
                if (!priorities.add(path.getPriority())) {
                    List<MicroPath> pathsToFix = new ArrayList<>();
                    Iterables.addAll(pathsToFix, signal.findOutgoingMicroPaths());
                    
                    pathsToFix.sort(Comparator.comparing(MicroPath::getPriority).thenComparing(MicroPath::getSwitchPositionKey));
                    int priority = 0;
                    for (MicroPath pathToFix : pathsToFix) {
                        pathToFix.setPriority(priority++);
                    }
                    errorSink.accept(signal, "Duplicate path priorities have been reset.");
                    break;
                }
            }
        }
        
        for (Signal signal : getItems(Signal.class)) {
            signal.validateAndFix((t, u) -> errorSink.accept(t, u));
        }
        
        // An edge whose from or to end is missing, or whose end has no joint, is flagged. Flagged
        // edges are removed after the scan, since removeEdge changes the edge set.
        Set<Edge> invalidEdges = new HashSet<>();
        for (Edge edge : getEdges(Edge.class)) {
            if (edge.getFrom() == null || edge.getFrom().getJoint() == null || 
                    edge.getTo() == null || edge.getTo().getJoint() == null) {
                invalidEdges.add(edge);
                errorSink.accept(edge, "Unlinked edge has been removed.");
            }
        }
        for (Edge invalidEdge : invalidEdges) {
            removeEdge(invalidEdge);
        }
        
        // Labels with a missing colour get a white background or black text.
        for (MicroLabel label : getItems(MicroLabel.class)) {
            if (label.getBackground() == null) {
                label.setBackground(Color.white);
            }
            if (label.getColor()== null) {
                label.setColor(Color.black);
            }
        }
        
        // A station track joint with no station takes the station of its macro station track. If
        // its station differs from that one both by identity and by equals, the joint is reported
        // and corrected.
        for (MicroStationTrackJoint microStationTrackJoint : getTopLevelItems(MicroStationTrackJoint.class)) {
            MacroStationTrack macroStationTrack = microStationTrackJoint.getMacroStationTrack();
            if (macroStationTrack != null) {
                // Fix macro station if it's not set:
                if (microStationTrackJoint.getMacroStation() == null) {
                    microStationTrackJoint.setMacroStation(macroStationTrack.getMacroStation());
                } else if (macroStationTrack.getMacroStation() != microStationTrackJoint.getMacroStation() && !macroStationTrack.getMacroStation().equals(microStationTrackJoint.getMacroStation())) {
                    // Fix macro station if it's set to wrong station:
                    errorSink.accept(microStationTrackJoint, "Mismatch between station area and station track");
                    microStationTrackJoint.setMacroStation(macroStationTrack.getMacroStation());
                }
            }
        }
        
        // Known stations are those of the top-level MicroStation items. A joint that points at any
        // other station loses its station link.
        Set<MacroStation> stations = new HashSet<>();
        for (MicroStation microStation : getTopLevelItems(MicroStation.class)) {
            stations.add(microStation.getMacroStation());
        }
        
        // Fix joints to correct station areas:
        for (Joint joint : getTopLevelItems(Joint.class)) {
            if (joint.getMacroStation() != null) {
                if (!stations.contains(joint.getMacroStation())) {
                    errorSink.accept(joint, "Joint " + joint + " belongs to an unknown station area: " + joint.getMacroStation());
                    joint.setMacroStation(null);
                }
            }
        }
        
        // Remove invalid element sets:
        Set<SwitchesPair> invalidSwitchesPairs = new HashSet<>();
        // A non-switch vertex flags the pair and ends the check for that pair. A vertex from
        // another model flags the pair without breaking, so both vertices may be reported. Pairs
        // are unlinked after the scan, which fires change events.
        for (SwitchesPair switchesPair : linkedSwitchesPairs) {
            for (Vertex linkedSwitch : switchesPair) {
                if (!linkedSwitch.isSwitch()) {
                    invalidSwitchesPairs.add(switchesPair);
                    errorSink.accept(switchesPair, "Vertex " + linkedSwitch + " not a switch, but it's linked to " + switchesPair.getOther(linkedSwitch));
                    break;
                }
                if (linkedSwitch.getMicroModel() != this) {
                    errorSink.accept(switchesPair, "Vertex " + linkedSwitch + " unknown, but it's linked to " + switchesPair.getOther(linkedSwitch));
                    invalidSwitchesPairs.add(switchesPair);
                }
            }
        }
        for (SwitchesPair invalidSwitchesPair : invalidSwitchesPairs) {
            unlinkSwitchesPair(invalidSwitchesPair);
        }
        
        // Joints, level crossings and substations are validated last, after the model-level
        // repairs above.
        for (Joint joint: getTopLevelItems(Joint.class)) {
            joint.validateAndFix((t, u) -> errorSink.accept(t, u));
        }
        
        for (LevelCrossing levelCrossing : levelCrossings) {
            levelCrossing.validateAndFix(errorSink);
        }
        
        for (Substation substation : substations) {
            substation.validateAndFix(errorSink);
        }
    }
}
