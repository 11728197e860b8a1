/*
 * Computes where the head of a train halts at an operation control point along a path of vertices
 * and directed edges, and stores the result as a directed edge plus a distance back from that
 * edge's end. The static entry point creates an ExactHaltPositionBuilder, whose constructor fixes
 * the trainset length once. Its calculateExactHaltPosition() then narrows a window of candidate
 * vertices around the reference vertex and tries a ranked series of rules: signals, stop markers,
 * station joints and centring. It passes the chosen vertex and a forward advance to the indexed
 * overload, which checks that enough track lies behind and walks forward to place the head.
 * Throughout, edge i-1 is the one behind vertex i and edge i the one after it. The reference type
 * and an optional reference signal record which rule produced the position.
 */
package com.cyrilia.trilogy.micro.train;

import com.google.common.collect.Iterables;
import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.macro.model.OperationControlPoint;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainsConnection;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.items.Edge;
import com.cyrilia.trilogy.micro.model.items.EdgeDirection;
import com.cyrilia.trilogy.micro.model.items.Joint;
import com.cyrilia.trilogy.micro.model.items.MicroStationJoint;
import com.cyrilia.trilogy.micro.model.items.MicroStationTrackJoint;
import com.cyrilia.trilogy.micro.model.items.Signal;
import com.cyrilia.trilogy.micro.model.items.Vertex;
import com.cyrilia.trilogy.micro.model.items.signals.MainSignal;
import com.cyrilia.trilogy.micro.model.items.signals.StarterSignal;
import com.cyrilia.trilogy.micro.model.items.signals.StopMarker;
import com.cyrilia.trilogy.micro.model.items.signals.StopSignal;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExactHaltPosition {

    /**
     * Directed edge the train head lies on; together with offset it pins the head's exact point.
     */
    final private EdgeDirection edge;
    /**
     * Distance in metres back from the end of edge, as toString reports it; 0.0 means the head
     * stands exactly on the edge's end vertex.
     */
    final private double offset;

    final private ReferenceType referenceType;
    /**
     * Signal the halt relates to; it is null when none was found or the entry is not a stop, and
     * toString then prints undefined.
     */
    final private StopSignal referenceSignal;
    final private MacroTrainPathEntry trainPathEntry;
    final private OperationControlPoint actualOperationControlPoint;

    private final static Logger logger = LoggerFactory.getLogger(ExactHaltPosition.class);

    /**
     * Records which builder rule produced the position: a stop marker (STOP_SIGNAL), a starter
     * signal, a main stop signal, or a plain station vertex.
     */
    public static enum ReferenceType {
        STOP_SIGNAL, STARTER_SIGNAL, MAIN_SIGNAL, STATION_VERTEX
    }
    
    /**
     * Builds a position with no reference signal attached.
     */
    public ExactHaltPosition(EdgeDirection edge, double offset, ReferenceType referenceType, MacroTrainPathEntry trainPathEntry, OperationControlPoint actualOperationControlPoint) {
        this (edge, offset, referenceType, null,  trainPathEntry, actualOperationControlPoint);
    }

    public ExactHaltPosition(EdgeDirection edge, double offset, ReferenceType referenceType, StopSignal referenceSignal, MacroTrainPathEntry trainPathEntry, OperationControlPoint actualOperationControlPoint) {
        // Negative offsets are rejected; zero is accepted and places the head at the edge end.
        if (offset < 0.0) {
            throw new IllegalArgumentException ("Invalid offset. Was " + offset + "m, valid range is 0.0m -" + edge.getLength() + "m");
        }
        this.edge = edge;
        this.offset = offset;
        this.referenceType = referenceType;
        this.referenceSignal = referenceSignal;
        this.trainPathEntry = trainPathEntry;
        this.actualOperationControlPoint = actualOperationControlPoint;
    }    

    public MacroTrainPathEntry getTrainPathEntry() {
        return trainPathEntry;
    }

    public OperationControlPoint getOperationControlPoint() {
        return actualOperationControlPoint;
    }
    
    public MacroStation getMacroStation() {
        return actualOperationControlPoint.getMacroStation();
    }

    public ReferenceType getReferenceType() {
        return referenceType;
    }

    public StopSignal getReferenceSignal() {
        return referenceSignal;
    }

    /**
     * With offset 0 the head sits on the end vertex, so that vertex counts as the one just passed;
     * otherwise the head is still inside the edge and the start vertex was the last one passed.
     */
    public Vertex getPrevVertex() {
        if (offset == 0.0) {
            return edge.getEdgeEnd();
        } 
        
        return edge.getEdgeStart();
    }

    /**
     * Always the edge's end vertex, even when the head already stands on it.
     */
    public Vertex getNextVertex() {
        return edge.getEdgeEnd();
    }

    public Edge getStartingEdge() {
        return edge.getEdge();
    }

    public EdgeDirection getEdge() {
        return edge;
    }

    /**
     * Converts distance-before-end into distance-after-start: on a 100 m edge with offset 30 the
     * head is 70 m past the start vertex. Offset 0 yields 0 because getPrevVertex then reports the
     * end vertex itself.
     */
    public double getVertexOffset() {
        if (offset == 0.0) {
            return 0.0;
        }
        
        return edge.getLength() - offset;
    }

    public double getEdgeOffset() {
        return offset;
    }

    public Integer getDepartureTime() {
        return trainPathEntry.getDepartureTime();
    }
    
    @Override
    public int hashCode() {
        // Hashes edge, offset, path entry and reference type but not the reference signal; equals
        // compares all of these plus the signal, so equal objects still get equal hashes.
        int hash = 7;
        hash = 37 * hash + Objects.hashCode(this.edge);
        // Folds the 64 bits of the offset into an int in the same way Double.hashCode does.
        hash = 37 * hash + (int) (Double.doubleToLongBits(this.offset) ^ (Double.doubleToLongBits(this.offset) >>> 32));
        hash = 37 * hash + Objects.hashCode(this.trainPathEntry);
        hash = 37 * hash + Objects.hashCode(this.referenceType);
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
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ExactHaltPosition other = (ExactHaltPosition) obj;
        // Compares bit patterns, so 0.0 and -0.0 differ and NaN equals NaN, which matches the
        // hash.
        if (Double.doubleToLongBits(this.offset) != Double.doubleToLongBits(other.offset)) {
            return false;
        }
        if (!Objects.equals(this.edge, other.edge)) {
            return false;
        }
        if (!Objects.equals(this.trainPathEntry, other.trainPathEntry)) {
            return false;
        }
        if (this.referenceType != other.referenceType) {
            return false;
        }
        if (!Objects.equals(this.referenceSignal, other.referenceSignal)) {
            return false;
        }
        return true;
    }
    
    @Override
    public String toString() {
        // Prints both views of the same point: the distance after the previous vertex and the
        // distance before the edge end.
        return String.format("Head of the train %s after vertex #%s, or %s before the end of edge #%s. Reference is %s@%s. Reference main signal is %s."
                , getVertexOffset(), getPrevVertex().getId()
                , getEdgeOffset(), edge.getEdgeId()
                , this.referenceType, this.actualOperationControlPoint.getOCPDescription(), this.referenceSignal == null ? "undefined" : this.referenceSignal.toString()
        );
    }
            
    /**
     * A fresh builder is created for each call, so the trainset length is derived from this path
     * entry only.
     */
    public static ExactHaltPosition calculateExactHaltPosition(MacroTrainPathEntry trainPathEntry, OperationControlPoint actualOperationControlPoint
            , List<Vertex> allVertices, int referenceVertexIndex
            , List<EdgeDirection> allEdges
            , Set<StopSignal> validStopSignals) {

        ExactHaltPositionBuilder builder = new ExactHaltPositionBuilder(trainPathEntry, actualOperationControlPoint, allVertices, referenceVertexIndex, allEdges, validStopSignals);
        
        return builder.calculateExactHaltPosition();
    }

    /**
     * Holds the inputs for one halt computation: the path as ordered vertices and edges, the index
     * of the reference vertex where the search is anchored, and the stop signals allowed for this
     * entry.
     */
    public static class ExactHaltPositionBuilder {
        final MacroTrainPathEntry trainPathEntry;
        final OperationControlPoint actualOperationControlPoint;
        final List<Vertex> allVertices;
        final int referenceVertexIndex;
        final List<EdgeDirection> allEdges;
        final Set<StopSignal> validStopSignals;
        /**
         * Length the halt must accommodate; it is fixed once in the constructor and used by every
         * length check, centring step and halt-position filter.
         */
        final double trainsetLength;

        public ExactHaltPositionBuilder(MacroTrainPathEntry trainPathEntry, OperationControlPoint actualOperationControlPoint
                , List<Vertex> allVertices, int referenceVertexIndex
                , List<EdgeDirection> allEdges
                , Set<StopSignal> validStopSignals) {
        
            this.trainPathEntry = trainPathEntry;
            this.actualOperationControlPoint = actualOperationControlPoint;
            this.allVertices = allVertices;
            this.referenceVertexIndex = referenceVertexIndex;
            this.allEdges = allEdges;
            this.validStopSignals = validStopSignals;

            // Without an entry connection, a trainset change uses the longer of the inbound and
            // outbound trainsets, so inbound 150 m and outbound 200 m gives 200 m. An unbalanced
            // turnaround connection supplies its own maximum. Otherwise a destination uses the
            // inbound trainset and any other entry the outbound one.
            MacroTrainsConnection entryConnection = trainPathEntry.getEntryConnection();
            if (entryConnection == null && trainPathEntry.isTrainsetChange()) {
                trainsetLength = Math.max(trainPathEntry.getInboundTrainset().getLength(), trainPathEntry.getOutboundTrainset().getLength());
            } else if (entryConnection != null && entryConnection.isTurnaround() && entryConnection.isUnbalanced()) {
                trainsetLength = entryConnection.getMaximumTrainsetLength();
            } else {
                if (trainPathEntry.isDestination()) {
                    trainsetLength = trainPathEntry.getInboundTrainset().getLength();
                } else {
                    trainsetLength = trainPathEntry.getOutboundTrainset().getLength();
                }
            } 
        }

        public ExactHaltPosition calculateExactHaltPosition() {
            // The first pass walks backward from the reference vertex to find the earliest
            // candidate vertex; each stopping rule steps forward by one so the vertex that
            // triggered it is excluded from the window.
            int firstCandidateVertexIndex = this.referenceVertexIndex; 
            if (firstCandidateVertexIndex > 0) {
                for (;;) {
                    // Reaching index 0 ends the walk with 0 as the first candidate, without
                    // checking vertex 0 against the station rules; a reference index of 0 skips
                    // the walk entirely.
                    if ((--firstCandidateVertexIndex)<=0) {
                        break;
                    }

                    Vertex vertex = allVertices.get(firstCandidateVertexIndex);
                    // A vertex outside the station area ends the walk, and the index moves back
                    // onto the last vertex that was inside.
                    if (vertex.isOutsideStationArea()) {
                        firstCandidateVertexIndex++;
                        break;
                    } 

                    if (!actualOperationControlPoint.getMacroStation().equals(vertex.getMacroStation())) {
                        // don't move out of the station area
                       firstCandidateVertexIndex++;
                       break;
                    } 
                    
                    // Signal checks apply only when the macro station's type is a station; for
                    // other types only the area and station boundaries end the walk.
                    if (actualOperationControlPoint.getMacroStation().getStationType().isStation()) {
                        Signal signal = vertex.getSignal();
                        if (signal instanceof StopSignal && ((StopSignal)signal).isHomeSignal()) {
                            // don't move the reference signal outside this (home)station area
                            firstCandidateVertexIndex++;
                            break;
                        }

                        // For a non-passing entry at a station track, an exit signal with at least
                        // one station track on its approach also ends the walk.
                        if (
                                   this.actualOperationControlPoint instanceof MacroStationTrack 
                                && !trainPathEntry.isPass() 
                                && signal instanceof StopSignal 
                                && ((StopSignal)signal).isExitSignal() 
                        ) {
                            StopSignal innerSignal = (StopSignal)signal;
                            if (!Iterables.isEmpty(innerSignal.findMacroStationTracksOnApproach())) {
                                // don't move the reference signal outside this (home)station area
                                firstCandidateVertexIndex++;
                                break;
                            }
                        }

                        // A home signal on the vertex returned by getOtherVertex bounds the window
                        // as well.
                        Signal otherSignal = vertex.getOtherVertex().getSignal();
                        if (otherSignal instanceof StopSignal && ((StopSignal)otherSignal).isHomeSignal()) {
                            // don't move the reference signal outside this (home)station area
                            firstCandidateVertexIndex++;
                            break;
                        }
                    }
                }                
            }
            
            
            // Starts the running length at the path length from vertex 0 to the reference vertex,
            // so the forward walk compares the whole length up to each vertex with the trainset
            // length.
            double candidateEdgesLength = 0.0;
            for (int vertexIndex =1; vertexIndex <= referenceVertexIndex; vertexIndex++) {
                candidateEdgesLength += allEdges.get(vertexIndex-1).getLength();
            }        
            int verticesCount = allVertices.size();            
            int lastCandidateVertexIndex = referenceVertexIndex;
            for (;;) {
                // Reaching the final vertex ends the walk with that vertex as the last candidate,
                // unchecked; when the reference is already at or past the second-to-last vertex
                // the index overshoots and is clamped below.
                if ((++lastCandidateVertexIndex)>=verticesCount-1) {
                    break;
                }
                
                // Adds the edge ending at this vertex, so candidateEdgesLength is now the path
                // length from vertex 0 to it.
                candidateEdgesLength += allEdges.get(lastCandidateVertexIndex-1).getLength();
                
                Vertex vertex = allVertices.get(lastCandidateVertexIndex);
                if (vertex.isOutsideStationArea()) {
                    lastCandidateVertexIndex--;
                    break;
                } 
                
                if (!actualOperationControlPoint.getMacroStation().equals(vertex.getMacroStation())) {
                    // don't move out of the station area
                   lastCandidateVertexIndex--;
                   break;
                } 

                // Once the path from vertex 0 is at least the trainset length, a non-passing stop
                // at a station track may not extend onto a joint of a different station track;
                // joints of other kinds never end the walk here.
                if (
                           this.actualOperationControlPoint instanceof MacroStationTrack 
                        && !trainPathEntry.isPass() 
                        && candidateEdgesLength >= trainsetLength
                ) {
                    MacroStationTrack actualStationTrack = (MacroStationTrack)this.actualOperationControlPoint;
                    Joint joint = vertex.getJoint();
                    if (joint instanceof MicroStationTrackJoint) {
                        MicroStationTrackJoint stationTrackJoint = (MicroStationTrackJoint)joint;
                        if (stationTrackJoint.getMacroStationTrack()!=actualStationTrack) {
                            // don't move out of the actual station track once the whole train fits
                            lastCandidateVertexIndex--;
                            break;
                        }
                    }                        
                }

                // A home signal on the paired vertex ends the forward window, just as in the
                // backward walk.
                Signal otherSignal = vertex.getOtherVertex().getSignal();
                if (otherSignal instanceof StopSignal && ((StopSignal) otherSignal).isHomeSignal()) {
                    // don't move the reference signal outside this (home)station area
                    lastCandidateVertexIndex--;
                    break;
                }
                
                
            }    
            
            // Example: with 5 vertices and reference index 4 the loop leaves index 5, which
            // becomes 4 here.
            lastCandidateVertexIndex = Math.min(allVertices.size()-1, lastCandidateVertexIndex);
            
            // Stopping entries try the A cases in turn; the first rule that matches returns, so
            // the order of the blocks below is the priority order.
            if (this.trainPathEntry.isStop()) {
                // Home signals are considered only for intermediate stops that do not turn back.
                if (this.trainPathEntry.isIntermediateStop() && !this.trainPathEntry.isTurnback()) {
                    
                    // case #A2.0 - any vertex with a HomeSignal that *can* be a halt position
                    for (int candidateVertexIndex = firstCandidateVertexIndex; candidateVertexIndex <= lastCandidateVertexIndex; candidateVertexIndex++) {
                        Vertex candidateStartingVertex = allVertices.get(candidateVertexIndex);
                        Signal candidateStartingSignal = candidateStartingVertex.getSignal();
                        if (candidateStartingSignal instanceof StopSignal) {
                            StopSignal candidateStopSignal = (StopSignal)candidateStartingSignal;
                            if (
                                       candidateStopSignal.isHomeSignal()
                                    && isHaltPosition(candidateStopSignal)
                            ) {
                                // A virtual home signal may be replaced by an earlier exit signal;
                                // the walk goes backward from the candidate, down to index 0 if
                                // needed, and stops at the first signal in validStopSignals.
                                if (candidateStopSignal.isVirtual()) {
                                    // see if current station has free exit signal on approach to 
                                    // re-assign the reference signal
                                    for (int previousVertexIndex = candidateVertexIndex; (--previousVertexIndex)>=0;) {
                                        Vertex previousVertex = allVertices.get(previousVertexIndex);
                                        Signal previousSignal = previousVertex.getSignal();
                                        if (previousSignal instanceof StopSignal) {
                                            StopSignal previousStopSignal = (StopSignal)previousSignal;
                                            if (validStopSignals.contains(previousStopSignal)) {
                                                // That earlier signal is used only if it is a real
                                                // exit signal repeating the next aspect and at least
                                                // one of its outgoing routes is reserved with the
                                                // next route; otherwise the virtual home signal
                                                // stays the reference.
                                                if (
                                                                previousStopSignal.isExitSignal() 
                                                            && !previousStopSignal.isVirtual()
                                                            && previousStopSignal.isRepeatNextSignalAspect()
                                                            
                                                ) {
                                                    for (MicroRoute routeBetweenSignals : previousStopSignal.findOutgoingMicroRoutes()) {
                                                        if (routeBetweenSignals.isReserveWithNextRoute()) {
                                                            return calculateExactHaltPosition(previousVertexIndex, 0.0, ReferenceType.MAIN_SIGNAL);
                                                        }
                                                    }
                                                }

                                                // Only the nearest valid stop signal is examined;
                                                // any farther ones are never considered.
                                                break;
                                            }
                                        }
                                    }
                                }

                                // The head halts right at the home signal, with no advance.
                                return calculateExactHaltPosition(candidateVertexIndex, 0.0, ReferenceType.MAIN_SIGNAL);
                            }
                        } 
                    }
                }
                
                // case #A3.0 - any vertex with a STOP MARKER that *can* be a halt position
                for (int candidateVertexIndex = firstCandidateVertexIndex; candidateVertexIndex <= lastCandidateVertexIndex; candidateVertexIndex++) {
                    if (candidateVertexIndex>=allVertices.size()) {
                        System.out.println("Unsupported condition in ExactHaltPosition.calculateExactHaltPosition");
                    }
                    Vertex candidateStartingVertex = allVertices.get(candidateVertexIndex);
                    Signal candidateStartingSignal = candidateStartingVertex.getSignal();
                    if (candidateStartingSignal instanceof StopMarker) {
                        StopMarker candidateStopMarker = (StopMarker)candidateStartingSignal;
                        if (isHaltPosition(candidateStopMarker)) {
                            StopMarker.TrainPosition trainPosition = candidateStopMarker.getTrainPosition();
                            // The marker says which part of the train stands at it, so the head
                            // advances past it by 0 for HEAD, half the trainset for CENTER and the
                            // whole trainset for TAIL. A 200 m trainset at a CENTER marker halts
                            // with the head 100 m beyond it.
                            switch (trainPosition) {
                                case HEAD:
                                    return calculateExactHaltPosition(candidateVertexIndex, 0.0, ReferenceType.STOP_SIGNAL);
                                case CENTER:
                                    return calculateExactHaltPosition(candidateVertexIndex, trainsetLength/2.0, ReferenceType.STOP_SIGNAL);
                                case TAIL:
                                    return calculateExactHaltPosition(candidateVertexIndex, trainsetLength, ReferenceType.STOP_SIGNAL);
                            }
                        }
                    } 

                    // case #A4.0 - any possible halt position that is a StarterSignal
                    if (candidateStartingSignal instanceof StarterSignal) {
                        StarterSignal candidateStarterSignal = (StarterSignal)candidateStartingSignal;
                        if (
                                isHaltPosition(candidateStarterSignal)
                        ) {
                            return calculateExactHaltPosition(candidateVertexIndex, 0.0, ReferenceType.STARTER_SIGNAL);
                        }
                    } 

                    // case #A5.0 - any possible halt position that is an exit signal
                    if (candidateStartingSignal instanceof StopSignal) {
                        StopSignal candidateStopSignal = (StopSignal)candidateStartingSignal;
                        if (
                                   validStopSignals.contains(candidateStopSignal)
                                && candidateStopSignal.isExitSignal()
                                && isHaltPosition(candidateStopSignal)
                        ) {
                            // halt right behind the StopSignal
                            return calculateExactHaltPosition(candidateVertexIndex, 0.0, ReferenceType.MAIN_SIGNAL);
                        }                    
                    }
                }
                
                // Remembers the farthest valid exit signal after the first candidate and stops at
                // the first common exit signal; a common exit signal itself is never chosen here.
                Integer lastValidExitSignalVertexIndex = null;
                for (int candidateVertexIndex = firstCandidateVertexIndex+1; candidateVertexIndex <= lastCandidateVertexIndex; candidateVertexIndex++) {
                    Vertex candidateStartingVertex = allVertices.get(candidateVertexIndex);
                    Signal candidateStartingSignal = candidateStartingVertex.getSignal();
                    if (candidateStartingSignal instanceof StopSignal) {
                        StopSignal candidateStopSignal = (StopSignal)candidateStartingSignal;
                        if (
                                   validStopSignals.contains(candidateStopSignal)
                                && candidateStopSignal.isExitSignal()
                        ) {
                            if (candidateStopSignal.isCommonExitSignal()) {
                                // don't skip over common exit signals
                                break; 
                            }
                            
                            lastValidExitSignalVertexIndex = candidateVertexIndex;
                        }                    
                    }                    
                }

                // case #A5.1 - the last valid exit signal before any common exit signal
                if (lastValidExitSignalVertexIndex != null) {
                    return calculateExactHaltPosition(lastValidExitSignalVertexIndex, 0.0, ReferenceType.MAIN_SIGNAL);
                }
                
                // case #A5.2 - any possible halt position that is an exit signal in the first vertex of the only edge  
                if (firstCandidateVertexIndex == lastCandidateVertexIndex) {
                    Vertex candidateStartingVertex = allVertices.get(firstCandidateVertexIndex);
                    Signal candidateStartingSignal = candidateStartingVertex.getSignal();
                    if (candidateStartingSignal instanceof StopSignal) {
                        StopSignal candidateStopSignal = (StopSignal)candidateStartingSignal;
                        if (
                                   validStopSignals.contains(candidateStopSignal)
                                && candidateStopSignal.isExitSignal()
                                && !candidateStopSignal.isCommonExitSignal() 
                        ) {
                            return calculateExactHaltPosition(firstCandidateVertexIndex, 0.0, ReferenceType.MAIN_SIGNAL);
                        }                    
                    }                    
                }

                // case #A5.3 - any vertex that *can* have a halt position that is near the center of the train 
                candidateEdgesLength = 0.0;
                // Recomputes the length from the reference vertex to the last candidate; if half
                // the trainset fits, the train is centred on the reference vertex. With a 180 m
                // trainset and 95 m ahead, 95 >= 90, so the head halts 90 m past the reference
                // vertex.
                for (int vertexIndex =referenceVertexIndex+1; vertexIndex <= lastCandidateVertexIndex; vertexIndex++) {
                    candidateEdgesLength += allEdges.get(vertexIndex-1).getLength();
                }
                if (candidateEdgesLength >= trainsetLength/2.0) {
                    return calculateExactHaltPosition(referenceVertexIndex, trainsetLength/2.0, ReferenceType.STATION_VERTEX);
                }

                // case #A6.0 - any valid stop signal, searching backwards from the last candidate vertex
                for (int candidateVertexIndex = lastCandidateVertexIndex; candidateVertexIndex > firstCandidateVertexIndex; candidateVertexIndex--) {
                    Vertex candidateStartingVertex = allVertices.get(candidateVertexIndex);
                    Signal candidateStartingSignal = candidateStartingVertex.getSignal();
                    if (
                               candidateStartingSignal instanceof StopSignal
                    ) {
                        StopSignal candidateStopSignal = (StopSignal)candidateStartingSignal;
                        if (
                                   validStopSignals.contains(candidateStopSignal)
                        ) {
                            return calculateExactHaltPosition(candidateVertexIndex, 0.0, ReferenceType.MAIN_SIGNAL);
                        }
                    }
                }

                // returning to case #A5.3, as a last fallback
                return calculateExactHaltPosition(referenceVertexIndex, trainsetLength / 2.0, ReferenceType.STATION_VERTEX);
            }
            
            // case #B1.0 - the reference vertex is a station reference
            Vertex referenceVertex = allVertices.get(referenceVertexIndex);
            // Non-stopping entries skip every A case; a reference vertex that is itself a station
            // reference becomes the halt point directly.
            if (referenceVertex.isStationReference()) {
                return calculateExactHaltPosition(referenceVertexIndex, 0.0, ReferenceType.STATION_VERTEX);
            }

            // case #B2.0 - any vertex that can have a halt position that is centered on the current station
            for (int candidateVertexIndex = firstCandidateVertexIndex; candidateVertexIndex <= lastCandidateVertexIndex; candidateVertexIndex++) {
                // Each vertex in the window is checked in order, first for a centred joint of this
                // macro station and then for a valid stop signal; the first hit wins.
                Vertex candidateStartingVertex = allVertices.get(candidateVertexIndex);
                Joint candidateStartingJoint = candidateStartingVertex.getJoint();
                if (candidateStartingJoint instanceof MicroStationJoint) {
                    MicroStationJoint candidateStationJoint = (MicroStationJoint)candidateStartingJoint;
                    if (
                               candidateStationJoint.getMacroStation().equals(actualOperationControlPoint.getMacroStation())
                            && !candidateStationJoint.isOffCenter()                                                        
                    ) {
                        return calculateExactHaltPosition(candidateVertexIndex, 0.0, ReferenceType.STATION_VERTEX);
                    }
                }

                Signal candidateStartingSignal = candidateStartingVertex.getSignal();
                if (candidateStartingSignal instanceof StopSignal) {
                    StopSignal candidateStopSignal = (StopSignal)candidateStartingSignal;
                    if (
                            validStopSignals.contains(candidateStopSignal)
                    ) {
                        return calculateExactHaltPosition(candidateVertexIndex, 0.0, ReferenceType.MAIN_SIGNAL);
                    }
                }    
            }

            // case #B3.0 - fall back to the reference vertex
            return calculateExactHaltPosition(referenceVertexIndex, 0.0, ReferenceType.STATION_VERTEX);

        }

        /**
         * Turns a chosen stop vertex and an advance, in metres beyond it, into a position. It
         * first checks that trainsetLength minus advance fits on the edges behind the stop vertex.
         * It then either halts at the vertex or walks forward edge by edge until the advance is
         * used up.
         */
        public ExactHaltPosition calculateExactHaltPosition(int stopVertexIndex, double advance, ReferenceType referenceType) {
            Vertex stopVertex = allVertices.get(stopVertexIndex);
            double requiredLengthBehindStopVertex = trainsetLength - advance;
            int vertexIndex = stopVertexIndex;
            // Subtracts the edges behind the stop vertex until the requirement drops to zero or
            // vertex 0 is reached. With a 200 m train, an advance of 100 m and edges of 60 m and
            // 50 m behind, the requirement goes 100, 40, -10, so the train fits.
            for(;;vertexIndex--) {
                if (vertexIndex<=0) {
                    break;
                }
                
                EdgeDirection edgeBehindStopVertex = allEdges.get(vertexIndex-1);
                requiredLengthBehindStopVertex -= edgeBehindStopVertex.getLength();
                if (requiredLengthBehindStopVertex <= 0) {
                    break;
                }
            }
            
            // Any leftover means the path before the stop vertex is shorter than needed; this is
            // reported as an unchecked exception instead of trying another position.
            if (requiredLengthBehindStopVertex > 0) {
                throw new RuntimeException("Track is " + MeasureUnitConversion.getDefault().displayText(requiredLengthBehindStopVertex, "m") + " short at " + actualOperationControlPoint.getOCPDescription() + " behind stop point " + stopVertex.toString());
            }

            if (advance == 0.0) {
                // An advance of 0 puts the head at the end of the edge that ends at the stop
                // vertex, so stopVertexIndex must be at least 1 here.
                EdgeDirection edgeDirection = allEdges.get(stopVertexIndex-1);
                return new ExactHaltPosition(edgeDirection, 0.0, referenceType, findReferenceSignal(stopVertexIndex, referenceType), trainPathEntry, actualOperationControlPoint);
            }

            // Stops at the second-to-last vertex because each step reads the edge leaving the
            // current vertex.
            int lastPossibleVertexIndex = allVertices.size()-2;
            // The loop starts at the stop vertex itself, so the station-reference and signal
            // checks below apply to it too.
            for(vertexIndex=stopVertexIndex;vertexIndex<=lastPossibleVertexIndex;vertexIndex++) {
                Vertex vertex = allVertices.get(vertexIndex);
                // The head is placed at the end of edge vertexIndex-1, which is the foreign
                // station's reference vertex; the reference signal is looked up from the vertex
                // before it.
                if (
                           !actualOperationControlPoint.getMacroStation().equals(vertex.getMacroStation()) 
                        && vertex.isStationReference()
                ) {
                    // don't let the train advance beyond the station reference vertex of another station
                    return new ExactHaltPosition(allEdges.get(vertexIndex-1), 0.0, referenceType, findReferenceSignal(vertexIndex-1, referenceType), trainPathEntry, actualOperationControlPoint);
                }
                
                Signal signal = vertex.getSignal();
                // A valid stop signal that passes the halt-position filter cuts the advance short
                // before the train can run past it.
                if (signal instanceof StopSignal && validStopSignals.contains((StopSignal)signal)) {
                    StopSignal stopSignal = (StopSignal)vertex.getSignal();
                    if (isHaltPosition(stopSignal)) {
                        // there is a valid halt position with a main signal before the originally computed one
                        logger.warn("Main signal {} with keep closed found before halt position, at entry {}", stopSignal, trainPathEntry);
                        // Halts at the blocking signal, which is the end of edge
                        // vertexIndex-1; no reference signal is attached.
                        return new ExactHaltPosition(allEdges.get(vertexIndex-1), 0.0, referenceType, null, trainPathEntry, actualOperationControlPoint);
                    }
                }
                
                // Offset counts back from the edge end, so edgeLength minus advance puts the head
                // advance metres into this edge. With an advance of 90 m and a 60 m first edge, 30
                // m remains; a 50 m next edge then gives an offset of 20 m.
                EdgeDirection edgeAfterStopVertex = allEdges.get(vertexIndex);
                double edgeLength = edgeAfterStopVertex.getLength();
                if (edgeLength >= advance) {
                    return new ExactHaltPosition(edgeAfterStopVertex, edgeLength-advance, referenceType, findReferenceSignal(vertexIndex, referenceType), trainPathEntry, actualOperationControlPoint);                
                }

                // Carries the unused part of the advance into the next edge.
                advance -= edgeAfterStopVertex.getLength();
            }
            
            // If the advance outruns every edge, the head halts at the end of the last edge, typed
            // MAIN_SIGNAL with no reference signal, whatever type was requested.
            return new ExactHaltPosition(allEdges.get(allEdges.size()-1), 0.0, ReferenceType.MAIN_SIGNAL, null, trainPathEntry, actualOperationControlPoint);
        }

        /**
         * A stop marker qualifies only if every filter passes: the trainset length, turnback
         * availability when this entry turns back, stop availability when it does not, and the
         * train and path-entry filters.
         */
        private boolean isHaltPosition(StopMarker signal) {
            if (!signal.isAvailableForTrainsetLength(this.trainsetLength)) {
                return false;
            }

            if (this.trainPathEntry.isTurnback() && !signal.isAvailableForTurnback()) {
                return false;
            }

            // An entry connection that turns back also demands turnback availability; for an entry
            // that is not itself a turnback, the marker must then allow both turnback and stop.
            if (this.trainPathEntry.getEntryConnection() != null && this.trainPathEntry.getEntryConnection().isTurnback() && !signal.isAvailableForTurnback()) {
                return false;
            }

            if (!this.trainPathEntry.isTurnback() && !signal.isAvailableForStop()) {
                return false;
            }

            if (!signal.isAvailableForTrain(this.trainPathEntry.getMacroTrain())) {
                return false;
            }

            if (!signal.isAvailableForPathEntry(this.trainPathEntry)) {
                return false;
            }
            
            return true;
        }        

        /**
         * A starter signal qualifies when it fits the trainset and at least one of its next main
         * signals is in validStopSignals; with no next signals it never qualifies.
         */
        private boolean isHaltPosition(StarterSignal signal) {
            if (!signal.isAvailableForTrainsetLength(this.trainsetLength)) {
                return false;
            }

            for (MainSignal nextSignal : signal.getNextSignals()) {
                if (validStopSignals.contains(nextSignal)) {
                    return true;
                }
            }

            return false;
        }

        /**
         * A main stop signal qualifies only when it is kept closed for station stops and fits the
         * trainset length.
         */
        private boolean isHaltPosition(StopSignal signal) {
            if (!signal.isKeepClosedForStationStop()) {
                return false;
            }

            if (!signal.isAvailableForTrainsetLength(this.trainsetLength)) {
                return false;
            }

            return true;
        }
        
        /**
         * Returns null for non-stopping entries. For MAIN_SIGNAL it takes the signal at the stop
         * vertex, which must be a StopSignal. For other types it walks forward and returns the
         * first valid stop signal, giving up at the first vertex of a different dispatcher
         * station.
         */
        private StopSignal findReferenceSignal(int stopVertexIndex, ReferenceType referenceType) {
            if (!trainPathEntry.isStop()) {
                return null;
            }
            
            if (referenceType == ReferenceType.MAIN_SIGNAL) {
                return (StopSignal)allVertices.get(stopVertexIndex).getSignal();
            }
            
            for (int vertexIndex = stopVertexIndex; vertexIndex<allVertices.size(); vertexIndex++) {
                Vertex vertex = allVertices.get(vertexIndex);
                // Compares by reference, so the vertex's dispatcher station must be the very
                // object the path entry returns.
                if (vertex.getDispatcherStation()!=trainPathEntry.getStation()) {
                    return null;
                }
                
                Signal signal = vertex.getSignal();
                if (signal instanceof StopSignal && validStopSignals.contains((StopSignal)signal)) {
                    return (StopSignal)vertex.getSignal();
                }  
            }
            
            return null;
        }
    }               
}
