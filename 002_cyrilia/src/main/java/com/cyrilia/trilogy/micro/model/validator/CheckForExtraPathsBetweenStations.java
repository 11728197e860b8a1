/*
 * Cross-checks the micro model against the macro model: stations that the micro model links
 * directly must share an edge in the macro model. A breadth-first traversal starts from each
 * vertex of every top-level station track joint and stops at the first track joint of a different
 * station. Stations met along each path found are turned into pairs and gathered in one set.
 * Afterwards, each pair whose stations have no macro edge in common is reported.
 */
package com.cyrilia.trilogy.micro.model.validator;

import com.google.common.collect.Iterables;
import com.cyrilia.trilogy.Pair;
import com.cyrilia.trilogy.PairIterable;
import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.common.traversal.Direction;
import com.cyrilia.trilogy.common.traversal.Evaluation;
import com.cyrilia.trilogy.common.traversal.Evaluator;
import com.cyrilia.trilogy.common.traversal.Path;
import com.cyrilia.trilogy.common.traversal.Traversal;
import com.cyrilia.trilogy.common.traversal.Traverser;
import com.cyrilia.trilogy.common.traversal.Uniqueness;
import com.cyrilia.trilogy.macro.Macro;
import com.cyrilia.trilogy.macro.model.MacroEdge;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.micro.Micro;
import com.cyrilia.trilogy.micro.model.MicroItem;
import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.items.DoubleVertexGraphExpander;
import com.cyrilia.trilogy.micro.model.items.Edge;
import com.cyrilia.trilogy.micro.model.items.Joint;
import com.cyrilia.trilogy.micro.model.items.MicroStationJoint;
import com.cyrilia.trilogy.micro.model.items.MicroStationTrackJoint;
import com.cyrilia.trilogy.micro.model.items.Vertex;
import com.cyrilia.trilogy.regulations.model.Regulations;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

public class CheckForExtraPathsBetweenStations implements MicroModelValidator {

	@Override
	public void validate(Micro micro, Macro macro, Regulations regulations, ValidationResults out) {
		// Pairs from all micro models are gathered before any check, so equal pairs found several
		// times are reported at most once.
		Set<Pair<MacroStation>> directlyConnectedStations = new HashSet<>();
		
		for (MicroModel microModel : micro.getMicroModels()) {
			for (MicroItem topLevelItem : microModel.getTopLevelItems()) {
				if (topLevelItem instanceof MicroStationTrackJoint) {
					MicroStationTrackJoint joint = (MicroStationTrackJoint)topLevelItem;
					for(Vertex vertex: joint.getVertices()) {
						// With NODE_GLOBAL uniqueness, each vertex is visited at most once in a
						// traversal, so a vertex already reached is not explored again by a later
						// path.
						Traverser<Vertex, Edge> traverser = Traversal.traversal(Vertex.class, Edge.class)
								.breadthFirst()
								.expand(new DoubleVertexGraphExpander())
								.expand(Traversal.pathExpanderForAllTypes(Direction.OUTGOING))
								.uniqueness(Uniqueness.NODE_GLOBAL)
								.evaluator(NextMicroStationTrackJointEvaluator.INSTANCE)
								.traverse(vertex);
						
						for(Path<Vertex,Edge> path: traverser) {
							// Only vertices whose joint is a MicroStationJoint contribute a
							// station, in the order the path visits them. Other vertices along the
							// way are dropped.
							List<MacroStation> traversedStations = StreamSupport.stream(path.nodes().spliterator(), false)
									.map(Vertex::getJoint)
									.filter(MicroStationJoint.class::isInstance)
									.map(MicroStationJoint.class::cast)
									.map(Joint::getMacroStation)
									.collect(Collectors.toList());
							
							// Pairs built from the station list go into the shared set, where
							// repeats collapse.
							Iterables.addAll(directlyConnectedStations, new PairIterable<>(traversedStations));
						}
					}
				}
			}
		}
		
		for (Pair<MacroStation> macroStationsPair: directlyConnectedStations) {
			MacroStation originStation = macroStationsPair.getFirst();
			MacroStation destinationStation = macroStationsPair.getSecond();
			
			// Intersecting the two stations' macro edges leaves any edge that touches both, which
			// counts as a match.
			Set<MacroEdge> candidateEdges = new HashSet<>(originStation.getEdges());
			candidateEdges.retainAll(destinationStation.getEdges());
			
			if (candidateEdges.isEmpty()) {
				out.add("Path between '%s' and '%s' in the microscopic model without a matching edge on the macro model\n", 
						originStation.getCode(),
						destinationStation.getCode());
			}
		}
	}

	/**
	 * Ends each branch at the first vertex whose joint is a track joint of a station other than
	 * the start's. That path is included and not extended. Every other path is excluded but still
	 * expanded.
	 */
	public static class NextMicroStationTrackJointEvaluator implements Evaluator<Vertex, Edge> {

		/**
		 * The evaluator keeps no state, so one shared instance serves every traversal.
		 */
		private static final NextMicroStationTrackJointEvaluator INSTANCE = new NextMicroStationTrackJointEvaluator();
	
		@Override
		public Evaluation evaluate(Path<Vertex, Edge> path) {
			// The zero-length path holds only the start vertex, which is never a result.
			if (path.length() == 0) {
				return Evaluation.EXCLUDE_AND_CONTINUE;
			}
	
			Vertex startVertex = path.startNode();
			Joint startJoint = startVertex.getJoint();
			// The cast assumes the start vertex's joint is a track joint; validate starts
			// traversals only from vertices taken from such a joint.
			MicroStationTrackJoint startMicroStationTrackJoint = (MicroStationTrackJoint)startJoint;
	
			Vertex endVertex = path.endNode();
			Joint endJoint = endVertex.getJoint();
			if (!(endJoint instanceof MicroStationTrackJoint)) {
				return Evaluation.EXCLUDE_AND_CONTINUE;
			}
	
			MicroStationTrackJoint endMicroStationTrackJoint = (MicroStationTrackJoint)endJoint;
			// Reaching another track of the same station does not end the branch, and the search
			// goes on through it. Stations are compared by reference.
			if (endMicroStationTrackJoint.getMacroStation() == startMicroStationTrackJoint.getMacroStation()) {
				return Evaluation.EXCLUDE_AND_CONTINUE;
			} 
			
			// Pruning here means stations beyond the first one reached are never paired through
			// this path.
			return Evaluation.INCLUDE_AND_PRUNE;
		}
	
	}
}
