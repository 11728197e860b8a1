/*
 * Reports pairs of vertices joined by more than one edge, looking outward from each switch vertex
 * in every micro model. For each switch it counts the vertex at the far end of each edge in a
 * multiset. A count above one means there are parallel edges.
 */
package com.cyrilia.trilogy.micro.model.validator;

import com.google.common.collect.HashMultiset;
import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.macro.Macro;
import com.cyrilia.trilogy.micro.Micro;
import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.items.Edge;
import com.cyrilia.trilogy.micro.model.items.Vertex;
import com.cyrilia.trilogy.regulations.model.Regulations;

public class CheckForDuplicateEdges implements MicroModelValidator {

	@Override
	public void validate(Micro micro, Macro macro, Regulations regulations, ValidationResults out) {
		for(MicroModel microModel : micro.getMicroModels()) {
			// Pairs in which neither end is a switch are not examined.
			for (Vertex vertex : microModel.getItems(Vertex.class, Vertex::isSwitch)) {
				// A fresh multiset for each switch keeps counts from mixing between vertices.
				HashMultiset<Vertex> otherVertices = HashMultiset.create();
				
				for (Edge edge : vertex.getEdges()) {
					otherVertices.add(edge.getOtherVertex(vertex));
				}
				
				for(Vertex otherVertex: otherVertices.elementSet()) {
					// The id test reports each pair once when both ends are switches. When the
					// neighbour is not a switch, the switch always reports it.
					if (otherVertices.count(otherVertex) > 1
							&& (!otherVertex.isSwitch() || vertex.getId() < otherVertex.getId())) {
						out.add("Duplicate edges between " + vertex   + " and " + otherVertex);
					}
				}
			}
		}
	}
}
