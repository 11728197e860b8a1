/*
 * Holds a storable copy of a micro route in which every vertex and edge is replaced by a
 * reference, so the route can be written out and rebuilt later. The MicroRoute constructor and
 * update copy the live route's data into reference form. readResolve restores defaults for fields
 * that deserialization left null. toMicroRoute turns the references back into vertices through a
 * ReferenceResolver and applies them to a new MicroRoute. isReferenceOf matches a live entity by
 * class, id and the set of model UUIDs the route touches, which getModelsUUIDs computes once and
 * caches.
 */
package com.cyrilia.trilogy.micro.model;

import com.cyrilia.trilogy.ModelEntity;
import com.cyrilia.trilogy.ModelEntityReference;
import com.cyrilia.trilogy.UUIDIdentifiable;
import com.cyrilia.trilogy.micro.model.items.Vertex;
import com.cyrilia.trilogy.micro.model.routeclass.MicroRouteClassesConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class MicroRouteReference extends MicroRouteProperties implements ModelEntityReference<MicroRoute> {

    /**
     * Route vertices in travel order. The first and last give the starting and ending references,
     * and the first also gives the model UUID, so those getters need at least one entry.
     */
    private final List<VertexReference> vertices = new ArrayList<VertexReference>();
    private List<VertexReference> releaseGroupStartVertices = new ArrayList<VertexReference>();
    private Integer overlapReleaseTime;
    private MicroRouteOverlapReleaseTrigger overlapReleaseTrigger;
    /**
     * A reference built from properties alone keeps this default and a null release trigger.
     */
    private MicroRouteOverlapType overlapType = MicroRouteOverlapType.NON_LOCKING;
    private Set<EdgeReference> overlapEdges = new HashSet<EdgeReference>();
    private List<VertexReference> overlapEndVertices = new ArrayList<VertexReference>();
    private Map<String, VertexReference> namedOverlapEndVertices = new HashMap<String, VertexReference>();
    private VertexReference slowSpeedZoneStart;
    private VertexReference slowSpeedZoneEnd;
    private boolean validForHeadOnly;
    private MicroRouteClassesConfiguration routeClassesConfiguration;
    /**
     * Transient, so it is not stored; it is filled on the first getModelsUUIDs call.
     */
    private transient Set<String> modelsUUIDs;

    /**
     * Deserialization can leave these fields null, so each null is replaced by an empty collection
     * or a default: NON_LOCKING for the type and TRAIN_STOP for the release trigger.
     */
    @Override
    public Object readResolve() {
        super.readResolve();
        if ( overlapEdges == null ) {
            overlapEdges = new HashSet<EdgeReference>();
        }
        if ( overlapEndVertices == null ) {
            overlapEndVertices = new ArrayList<VertexReference>();
        }
        if ( releaseGroupStartVertices == null ) {
            releaseGroupStartVertices = new ArrayList<VertexReference>();
        }
        if ( overlapType == null ) {
            overlapType = MicroRouteOverlapType.NON_LOCKING;
        }
        if ( overlapReleaseTrigger == null ) {
            overlapReleaseTrigger =
                    MicroRouteOverlapReleaseTrigger.TRAIN_STOP;
        }
        if ( namedOverlapEndVertices == null ) {
            namedOverlapEndVertices =
                    new HashMap<String, VertexReference>();
        }
        return this;
    }

    /**
     * Copies the route's vertices and release group starts in order. The head-only flag is taken
     * only when a slow speed zone exists and is false otherwise.
     */
    public MicroRouteReference(MicroRoute microRoute) {
        super(microRoute);
        for ( Vertex vertex : microRoute.getVertices() ) {
            vertices.add(new VertexReference(vertex));
        }
        for ( Vertex vertex : microRoute.getReleaseGroupStartVertices() ) {
            releaseGroupStartVertices.add(new VertexReference(vertex));
        }
        overlapReleaseTime = microRoute.getOverlapReleaseTime();
        overlapReleaseTrigger = microRoute.getOverlapReleaseTrigger();
        overlapType = microRoute.getOverlapType();
        overlapEdges = microRoute.getOverlapEdges().stream().
            map(EdgeReference::new).collect(Collectors.toSet());
        overlapEndVertices = microRoute.getOverlapEndVertices().stream().
            map(VertexReference::new).collect(Collectors.toList());
        for ( Map.Entry<String, Vertex> namedOverlapEndVertex
                : microRoute.getNamedOverlapEndVertices().entrySet() ) {
            namedOverlapEndVertices.put(namedOverlapEndVertex.getKey(),
                    new VertexReference(namedOverlapEndVertex.getValue()));
        }
        if ( microRoute.getSlowSpeedZone() != null ) {
            slowSpeedZoneStart =
                    new VertexReference(microRoute.getSlowSpeedZone().getFrom());
            slowSpeedZoneEnd =
                    new VertexReference(microRoute.getSlowSpeedZone().getTo());
            validForHeadOnly = microRoute.getValidForHeadOnly();
        } else {
            slowSpeedZoneStart = null;
            slowSpeedZoneEnd = null;
            validForHeadOnly = false;
        }
        if ( microRoute.isClassfulRoute() ) {
            // Cloned without an owner, so the stored copy is detached from the live route;
            // toMicroRoute clones it again with the rebuilt route as owner.
            routeClassesConfiguration = microRoute
                    .getRouteClassesConfiguration().clone(null);
        }
    }

    /**
     * Copies only the inherited properties; with no vertices, the starting, ending and model UUID
     * getters throw IndexOutOfBoundsException.
     */
    public MicroRouteReference(MicroRouteProperties microRouteProperties) {
        super(microRouteProperties);
    }

    @Override
    public boolean isReferenceOf(UUIDIdentifiable model, ModelEntity entity) {
        // The class must be exactly MicroRoute; a subclass instance does not match.
        if ( !entity.getClass().equals(getEntityClass()) ) {
            return false;
        }
        if ( entity.getId() != getEntityId() ) {
            return false;
        }

        // Matches when the given model's UUID appears among the UUIDs the route spans.
        for ( String modelUUID : getModelsUUIDs() ) {
            if (modelUUID.equals(model.getUUID())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The route is created from the resolved vertices first, because every later setter and the
     * route classes clone need that instance.
     */
    public MicroRoute toMicroRoute(MicroRouteContainer microRouteContainer,
            ReferenceResolver referenceResolver) {
        List<Vertex> vertices =
                new ArrayList<Vertex>(this.vertices.size());
        for ( VertexReference vertexReference : this.vertices ) {
            vertices.add(referenceResolver.resolveReference(vertexReference));
        }

        MicroRoute microRoute = new MicroRoute(microRouteContainer, this,
                vertices);

        if ( !releaseGroupStartVertices.isEmpty() ) {
            List<Vertex> releaseGroupStartVerticesL =
                    new ArrayList<Vertex>(releaseGroupStartVertices.size());
            for ( VertexReference vertexReference
                    : releaseGroupStartVertices ) {
                releaseGroupStartVerticesL.
                        add(referenceResolver.resolveReference(vertexReference));
            }
            microRoute.setReleaseGroupStartVertices(releaseGroupStartVerticesL);
        } else {
            // An empty list of release group starts is passed on as null, not as an empty list.
            microRoute.setReleaseGroupStartVertices(null);
        }

        // A zone needs both ends; if either is missing, no zone and no head-only flag are set.
        if ( slowSpeedZoneStart != null && slowSpeedZoneEnd != null ) {
            microRoute.setSlowSpeedZone(new MicroRoute.SlowSpeedZone(
                    referenceResolver.
                    resolveReference(slowSpeedZoneStart),
                    referenceResolver.
                    resolveReference(slowSpeedZoneEnd)));
            microRoute.setValidForHeadOnly(validForHeadOnly);
        }

        // These three are copied even when null, unlike the optional parts around them.
        microRoute.setOverlapReleaseTime(overlapReleaseTime);
        microRoute.setOverlapReleaseTrigger(overlapReleaseTrigger);
        microRoute.setOverlapType(overlapType);

        // Left untouched when empty, so the new route keeps whatever overlap ends it starts with.
        if ( !overlapEndVertices.isEmpty() ) {
            microRoute.setOverlapEndVertices(overlapEndVertices.stream().
                    map(vertexReference ->
                            referenceResolver.resolveReference(
                            vertexReference)).collect(Collectors.toList()));
        }

        if ( !namedOverlapEndVertices.isEmpty() ) {
            for ( Map.Entry<String, VertexReference> namedOverlapEndVertex
                    : namedOverlapEndVertices.entrySet() ) {
                microRoute.setNamedOverlap(namedOverlapEndVertex.getKey(),
                        referenceResolver.resolveReference(
                                namedOverlapEndVertex.getValue()));
            }
        }

        if ( routeClassesConfiguration != null ) {
            microRoute.setRouteClassesConfiguration(
                    routeClassesConfiguration.clone(microRoute));
        }

        return microRoute;
    }

    public VertexReference getStartingVertexReference() {
        return vertices.get(0);
    }

    public VertexReference getEndingVertexReference() {
        // For a one-vertex route this is the same reference as the start.
        return vertices.get(vertices.size() - 1);
    }

    public boolean isSlowSpeedZoneSet() {
        return(slowSpeedZoneStart != null && slowSpeedZoneEnd != null);
    }

    public VertexReference getSlowSpeedZoneStartVertexReference() {
        return slowSpeedZoneStart;
    }

    public VertexReference getSlowSpeedZoneEndVertexReference() {
        return slowSpeedZoneEnd;
    }

    /**
     * Union of the model UUIDs of the route vertices, the overlap edges and both slow speed zone
     * ends when set. For example, vertices in models M1, M1 and M2 plus an overlap edge in M3 give
     * {M1, M2, M3}. Later calls return the cached set.
     */
    public Set<String> getModelsUUIDs() {
        if ( modelsUUIDs == null ) {
            Set<String> uuids = new HashSet<String>();
            for ( VertexReference vertice : vertices ) {
                uuids.add(vertice.getModelUUID());
            }
            if ( overlapEdges != null ) {
                for ( EdgeReference edge : overlapEdges ) {
                    uuids.add(edge.getModelUUID());
                }
            }
            if ( slowSpeedZoneEnd != null && slowSpeedZoneStart != null ) {
                uuids.add(slowSpeedZoneStart.getModelUUID());
                uuids.add(slowSpeedZoneEnd.getModelUUID());
            }

            modelsUUIDs = uuids;
        }

        return modelsUUIDs;
    }

    public List<VertexReference> getVertices() {
        return vertices;
    }

    public Set<EdgeReference> getOverlapEdges() {
        return overlapEdges;
    }

    public List<VertexReference> getOverlapEndVertices() {
        return overlapEndVertices;
    }

    @Override
    public Class<MicroRoute> getEntityClass() {
        return MicroRoute.class;
    }

    @Override
    public long getEntityId() {
        return id;
    }

    @Override
    public String getModelUUID() {
        // Only the first vertex decides, even when getModelsUUIDs shows the route spans several
        // models.
        return vertices.get(0).getModelUUID();
    }

    @Override
    public boolean updateDescription(
            UUIDIdentifiable microModel, MicroRoute name) {
        // Reports no change for any input.
        return false;
    }

    /**
     * Vertices, release group starts and named overlap ends are cleared and refilled in place,
     * while the overlap edge set and end vertex list are replaced by new collections.
     */
    public void update(MicroRoute microRoute) {
        super.update(microRoute);

        vertices.clear();
        for ( Vertex vertex : microRoute.getVertices() ) {
            vertices.add(new VertexReference(vertex));
        }
        // This field is not final and may be null here, so it is created rather than cleared.
        if ( releaseGroupStartVertices == null ) {
            releaseGroupStartVertices = new ArrayList<VertexReference>();
        } else {
            releaseGroupStartVertices.clear();
        }
        for ( Vertex vertex : microRoute.getReleaseGroupStartVertices() ) {
            releaseGroupStartVertices.add(new VertexReference(vertex));
        }
        overlapReleaseTime = microRoute.getOverlapReleaseTime();
        overlapReleaseTrigger = microRoute.getOverlapReleaseTrigger();
        overlapType = microRoute.getOverlapType();
        overlapEdges = microRoute.getOverlapEdges().stream().
                map(EdgeReference::new).collect(Collectors.toSet());
        overlapEndVertices = microRoute.getOverlapEndVertices().stream().
                map(VertexReference::new).collect(Collectors.toList());
        namedOverlapEndVertices.clear();
        for ( Map.Entry<String, Vertex> namedOverlapEndVertex
                : microRoute.getNamedOverlapEndVertices().entrySet() ) {
            namedOverlapEndVertices.put(namedOverlapEndVertex.getKey(),
                    new VertexReference(namedOverlapEndVertex.getValue()));
        }
        if ( microRoute.getSlowSpeedZone() != null ) {
            slowSpeedZoneStart =
                    new VertexReference(microRoute.getSlowSpeedZone().getFrom());
            slowSpeedZoneEnd =
                    new VertexReference(microRoute.getSlowSpeedZone().getTo());
            validForHeadOnly = microRoute.getValidForHeadOnly();
        } else {
            slowSpeedZoneStart = null;
            slowSpeedZoneEnd = null;
            validForHeadOnly = false;
        }
        // A route that is no longer classful drops the previously stored configuration.
        if ( microRoute.isClassfulRoute() ) {
            routeClassesConfiguration = microRoute
                    .getRouteClassesConfiguration().clone(null);
        } else {
            routeClassesConfiguration = null;
        }
    }
}
