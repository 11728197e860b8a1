/*
 * Turns the micro edges of a path into a queue of simulator edges, handed out one at a time. All
 * conversions happen in the constructor. A temporary copy gets its own queue, so taking edges from
 * the copy leaves this supplier's position unchanged.
 */
package com.cyrilia.trilogy.simulator.train;

import com.cyrilia.trilogy.micro.train.MicroTrainPath;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.infrastructure.UnavailableSimTrainPathEdge;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainPathEdge;

import java.util.ArrayDeque;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Adapts a micro train path as a NextEdgeSupplier when created.
 * <p>Note: this adapter creates all the entities when instantiated.</p>
 * <p> The supplier is cloneable.</p>
 */
public class MicroTrainPathNextEdgeSupplierAdapter implements NextEdgeSupplier {
    
    private final ArrayDeque<SimTrainPathEdge> allEdges;
    
    public MicroTrainPathNextEdgeSupplierAdapter(MicroTrainPath microTrainPath, SimEntityFactory factory) {
        
        Objects.requireNonNull(factory);
        Objects.requireNonNull(microTrainPath);
        
        microTrainPath.getTrainset();
        // Every micro edge is converted at construction, in stream order, so later getNextEdge
        // calls make no factory calls.
        this.allEdges = microTrainPath.getMicroEdgesStream().map(factory.createTransform(SimTrainPathEdge.class))
                .collect(Collectors.toCollection(ArrayDeque::new));
    }
    
    private MicroTrainPathNextEdgeSupplierAdapter( ArrayDeque<SimTrainPathEdge> allEdges) {
        // ArrayDeque.clone copies only the queue, so both suppliers share the same edge objects
        // but keep separate positions.
        this.allEdges = allEdges.clone();
    }

    @Override
    public SimTrainPathEdge getNextEdge() {
        // With edges A and B, the calls return A, then B, then the shared unavailable edge on
        // every later call, never null.
        if (allEdges.isEmpty()) {
            return UnavailableSimTrainPathEdge.getInstance();
        }
        else {
            return allEdges.remove();
        }
    }

    @Override
    public NextEdgeSupplier createTemporaryCopy() {
        MicroTrainPathNextEdgeSupplierAdapter newProvider = new MicroTrainPathNextEdgeSupplierAdapter(allEdges);
        return newProvider;
    }
    
}
