/*
 * Decides, for each path of a traversal over vertices and edges, whether the path ends a route and
 * whether to keep expanding it. Stop signals of the chosen signalling system end routes, while
 * fetcher stop markers and stop signals of other systems cut the search. Other signals, connector
 * joints and ordinary vertices are passed through, and a dead end whose other vertex has no edges
 * also ends a route.
 */
package com.cyrilia.trilogy.micro.model.items.signals;

import com.cyrilia.trilogy.common.traversal.Evaluation;
import com.cyrilia.trilogy.common.traversal.Evaluator;
import com.cyrilia.trilogy.common.traversal.Path;
import com.cyrilia.trilogy.micro.model.items.ConnectorJoint;
import com.cyrilia.trilogy.micro.model.items.Edge;
import com.cyrilia.trilogy.micro.model.items.Signal;
import com.cyrilia.trilogy.micro.model.items.Vertex;
import com.cyrilia.trilogy.regulations.signalling.SignallingSystem;

public class RouteFetcherEvaluator implements Evaluator<Vertex, Edge> {
   private final SignallingSystem signallingSystem;

   public RouteFetcherEvaluator(final SignallingSystem signallingSystem) {
      this.signallingSystem = signallingSystem;
   }

   /**
    * Hook for subclasses to skip a stop signal; here nothing is skipped, so every stop signal
    * reaches the signalling-system check.
    */
   protected boolean isIgnored(final StopSignal stopSignal, final Path<Vertex, Edge> path) {
      return false;
   }

   @Override
   public Evaluation evaluate(final Path<Vertex, Edge> path) {
      // The empty path is only the start vertex, so its own signal is never taken as a route end,
      // but the search still expands from it.
      if (path.length() == 0) {
         return Evaluation.EXCLUDE_AND_CONTINUE;
      }
      final Vertex endNode = path.endNode();
      if (endNode.getSignal() != null) {
         final Signal endNodeSignal = endNode.getSignal();
         // A fetcher stop marker ends the search on this branch without yielding a route.
         if (endNodeSignal instanceof RouteFetcherStopSignal) {
            return Evaluation.EXCLUDE_AND_PRUNE;
         } else if (endNodeSignal instanceof StopSignal) {
            final StopSignal stopSignal = (StopSignal) endNodeSignal;
            if (isIgnored(stopSignal, path)) {
               return Evaluation.EXCLUDE_AND_CONTINUE;
            } else if (stopSignal.getSupportedSignallingSystems().contains(signallingSystem)) {
               // A supported stop signal that allows pass-through routes is both reported and
               // expanded, so longer routes past it are also found.
               if (stopSignal.isAllowPassThroughRoutes()) {
                  return Evaluation.INCLUDE_AND_CONTINUE;
               }
               return Evaluation.INCLUDE_AND_PRUNE;
            }
            return Evaluation.EXCLUDE_AND_PRUNE;
         } else if (endNodeSignal instanceof MovementAuthoritySignal) {
            return Evaluation.EXCLUDE_AND_CONTINUE;
         }
      }
      if (endNode.getParent() instanceof ConnectorJoint) {
         return Evaluation.EXCLUDE_AND_CONTINUE;
      }
      final Vertex otherVertex = endNode.getOtherVertex();
      // With no other vertex the branch is dropped, while an other vertex with no edges is
      // reported as a route end.
      if (otherVertex == null) {
         return Evaluation.EXCLUDE_AND_PRUNE;
      } else if (otherVertex.getEdges().isEmpty()) {
         return Evaluation.INCLUDE_AND_PRUNE;
      }
      return Evaluation.EXCLUDE_AND_CONTINUE;
   }
}
