package com.cyrilia.trilogy.simulator.train;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.macro.model.OperationControlPoint;
import com.cyrilia.trilogy.micro.train.MicroTrainPath;
import com.cyrilia.trilogy.micro.train.MicroTrainPathEdge;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Elaborates the current edge of a train path from a train path navigator.
 */
public class MicroTrainPathMacroEdgeProvider implements MacroEdgeProvider, MicroTrainPathChangeListener {
    
    /**
     * Progress is measured against this source; every sync point stores a reading of it.
     */
    private final TotalDistanceProvider absoluteDistanceProvider;
    private final Deque<MicroTrainPathEdge> expectedEdges;
    private final Deque<MicroTrainPathEdge> previousEdges;
    private double edgeStartDistance;
    private double lastSyncPointAbsoluteDistance;
    private double lastSyncPointProgress;
    
    private double remainingMicroLength;
    private MicroTrainPathEdge currentEdge;

    
    public MicroTrainPathMacroEdgeProvider(MicroTrainPath microTrainPath, TotalDistanceProvider absoluteDistanceProvider) {
        this.absoluteDistanceProvider = absoluteDistanceProvider;
        
        // The constructor requires at least one edge; with an empty path, remove() throws
        // NoSuchElementException.
        this.expectedEdges = new ArrayDeque<MicroTrainPathEdge>(microTrainPath.getTrainPathEdges());
        this.previousEdges = new ArrayDeque<MicroTrainPathEdge>(microTrainPath.getTrainPathEdges().size());
        
        // Take the current edge
        this.currentEdge = expectedEdges.remove();
        this.remainingMicroLength = currentEdge.getMicroLength();
        
        // Sync point
        edgeStartDistance = absoluteDistanceProvider.getTotalDistance() + microTrainPath.getStationVertexOffset();
        // The first sync point is shifted by the station vertex offset, so progress starts at 0 at
        // the station vertex, not at the current distance.
        lastSyncPointAbsoluteDistance = absoluteDistanceProvider.getTotalDistance() + microTrainPath.getStationVertexOffset();
        lastSyncPointProgress = 0;
    }
    
    /**
     * Called when the train crosses a station axis; the edge advances only if that station is the
     * destination of the current edge.
     */
    public void passStationAxis(OperationControlPoint operationControlPoint, double absoluteDistanceAtStationAxis) {
        Preconditions.checkArgument(operationControlPoint != null, "operationControlPoint must be non-null");
        

        // Only the station at the destination of the current edge lets the train advance to the next edge
        if (!operationControlPoint.getMacroStation().equals(getEdge().getDestination().getMacroStation())) {
            return;
        }
        
        // The train never moves past the last edge, nor past an edge ending at a segment boundary;
        // those wait for a path change.
        if (expectedEdges.isEmpty() || currentEdge.getDestinationEntry().isSegmentBoundary()) {
            return;
        }
        
        advanceEdge(absoluteDistanceAtStationAxis);
    }

    /**
     * Precondition: expectedEdges is not empty, as checked by passStationAxis.
     */
    private void advanceEdge(double absoluteDistanceAtStationAxis) {
        previousEdges.addFirst(currentEdge);
        currentEdge = expectedEdges.remove(); // There is at least one edge in "next"
        
        lastSyncPointProgress = 0; 
        lastSyncPointAbsoluteDistance = absoluteDistanceAtStationAxis; // As we have received it exactly at axis point
        
        // The new edge starts at the axis distance, so progress restarts from 0 on each edge.
        edgeStartDistance = absoluteDistanceAtStationAxis;
        
        remainingMicroLength = currentEdge.getMicroLength();
    }
    
    @Override
    public void onMicroTrainPathChanged(MicroTrainPath newPath) {
        Preconditions.checkArgument(newPath != null, "newPath must be non-null");
        
        // If the current macro edge is absent from the new path, the current edge is kept and no
        // edges are expected afterwards.
        boolean edgeFound = false;
        
        // Removes all the next edges and then fetch the next edges from the new path.
        expectedEdges.clear();
        for (MicroTrainPathEdge newEdge : newPath.getTrainPathEdges()) {
            // Only the first match is taken, so a macro edge repeated later in the path is queued
            // as a following edge instead.
            if (!edgeFound && currentEdge.getMacroEdge().equals(newEdge.getMacroEdge())) {
                // Sets the new edge as actual
                currentEdge = newEdge;
                edgeFound = true;
                // The sync point at the edge start stays; progress is measured against the new length
                remainingMicroLength = newEdge.getMicroLength();
            }
            else if (edgeFound) {
                // Adds the new edge to next
                expectedEdges.add(newEdge);
            }
            
            // Ignores it if we have not found an edge
        }
    }

    @Override
    public MicroTrainPathEdge getEdge() {
        return currentEdge;
    }

    @Override
    public Iterable<? extends MicroTrainPathEdge> getExpectedEdges() {
        return expectedEdges;
    }

    @Override
    public Iterable<? extends MicroTrainPathEdge> getPreviousEdges() {
        return previousEdges;
    }

    @Override
    public double getProgress() {
        // Linear interpolation: with sync at 1000 m, progress 0 and 500 m to cover, a total
        // distance of 1250 m gives 0.5. The value is not clamped and can go above 1.
        return lastSyncPointProgress + ((absoluteDistanceProvider.getTotalDistance() - lastSyncPointAbsoluteDistance) / 
                                                    remainingMicroLength);
    }

    @Override
    public double getEdgeStartDistance() {
        return edgeStartDistance;
    }
    
}
