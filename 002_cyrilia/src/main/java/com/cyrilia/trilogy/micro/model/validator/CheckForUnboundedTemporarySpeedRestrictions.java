/*
 * Searches forward from the vertex of each SpeedRestrictionStartSignal for paths on which a
 * restriction is still open when the path reaches a buffer stop or a route-fetcher stop signal, or
 * on which it stays open past 30 edges. The lambda rates each candidate path by replaying the
 * start and end signals along its nodes into a running count, and a count of zero ends that
 * branch. The paths it marks INCLUDE are reported in the loop after the search, with their own
 * message for the over-length ones.
 */
package com.cyrilia.trilogy.micro.model.validator;

import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.common.traversal.Evaluation;
import com.cyrilia.trilogy.common.traversal.Path;
import com.cyrilia.trilogy.macro.Macro;
import com.cyrilia.trilogy.micro.Micro;
import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.items.Edge;
import com.cyrilia.trilogy.micro.model.items.Signal;
import com.cyrilia.trilogy.micro.model.items.Vertex;
import com.cyrilia.trilogy.micro.model.items.signals.BufferStop;
import com.cyrilia.trilogy.micro.model.items.signals.RouteFetcherStopSignal;
import com.cyrilia.trilogy.micro.model.items.signals.SpeedRestrictionEndSignal;
import com.cyrilia.trilogy.micro.model.items.signals.SpeedRestrictionStartSignal;
import com.cyrilia.trilogy.regulations.model.Regulations;

/**
 * Checks for temporary speed restrictions without a clear reset signal or end of track
 */
public class CheckForUnboundedTemporarySpeedRestrictions implements MicroModelValidator {

    @Override
    public void validate(Micro micro, Macro macro, Regulations regulations, ValidationResults results) {
        for(MicroModel microModel : micro.getMicroModels()) {
            for(SpeedRestrictionStartSignal startSignal : microModel.getItems(SpeedRestrictionStartSignal.class)) {
                Iterable<Path<Vertex, Edge>> errorPaths = startSignal.getVertex()
                    .findPaths(
                        path->{
                            // The empty path at the start vertex is only a seed to extend from.
                            if(path.length() == 0) {
                                return Evaluation.EXCLUDE_AND_CONTINUE;
                            }
                            else if(path.length() > 30) {
                                return Evaluation.INCLUDE_AND_PRUNE;
                            }
                            // Recounted from scratch on each call. Example: nodes carrying start,
                            // start, end give 1; start, start, cancel-all give 0.
                            int runningCount = 0;
                            for(Vertex v : path.nodes()) {
                                Signal s = v.getSignal();
                                if(s instanceof SpeedRestrictionStartSignal) {
                                    runningCount++;
                                }
                                else if(s instanceof SpeedRestrictionEndSignal) {
                                    SpeedRestrictionEndSignal ses = (SpeedRestrictionEndSignal)s;
                                    if(ses.isCancelAllSpeedRestrictions()) {
                                        runningCount = 0;
                                    }
                                    else {
                                        // A plain end closes one restriction, so the count can
                                        // fall below zero, which does not prune the branch.
                                        runningCount--;
                                    }
                                }
                            }
                            if(runningCount == 0) {
                                return Evaluation.EXCLUDE_AND_PRUNE;
                            }

                            // With a nonzero count, reaching any of these three kinds of end stops
                            // the branch and reports it.
                            Vertex endVertex = path.endNode();
                            if(endVertex.isBufferStop()) {
                                return Evaluation.INCLUDE_AND_PRUNE;
                            }
                            else if(endVertex.getSignal() instanceof BufferStop) {
                                return Evaluation.INCLUDE_AND_PRUNE;
                            }
                            else if (endVertex.getSignal() instanceof RouteFetcherStopSignal) {
                                return Evaluation.INCLUDE_AND_PRUNE;
                            }
                            // Any other vertex keeps the branch growing.
                            return Evaluation.EXCLUDE_AND_CONTINUE;
                        });
                for(var path : errorPaths) {
                    // Same 30-edge cap as the evaluator, so paths included by the cap get their
                    // own message.
                    if(path.length() > 30) {
                        results.add("Speed restriction over more than 30 edges: %s - %s", path.startNode().toString(), path.endNode().toString());
                        continue;
                    }
                    results.add("Unbounded speed restriction: %s - %s", path.startNode().toString(), path.endNode().toString());
                }
            }
        }
    }
}
