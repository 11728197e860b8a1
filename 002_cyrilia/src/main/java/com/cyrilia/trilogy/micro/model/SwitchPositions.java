/*
 * Works out how each switch is set along a route. The two calculate methods do the same walk, one
 * over a traversal path and one over a list of EdgeDirection. For each traversed edge they look at
 * the vertices at both ends. A switch counts as STRAIGHT when that edge is its first edge and
 * DIVERGING otherwise. Results go into a LinkedHashMap in the order switches are first met, and
 * the key and description helpers turn such positions into compact strings.
 */
package com.cyrilia.trilogy.micro.model;

import com.cyrilia.trilogy.common.traversal.DirectedRelationship;
import com.cyrilia.trilogy.common.traversal.Path;
import com.cyrilia.trilogy.micro.SwitchPosition;
import com.cyrilia.trilogy.micro.model.items.Edge;
import com.cyrilia.trilogy.micro.model.items.EdgeDirection;
import com.cyrilia.trilogy.micro.model.items.Vertex;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

public class SwitchPositions
{
    public static Map<Vertex, SwitchPosition> calculate(Path<Vertex, Edge> path)
    {
        Map<Vertex, SwitchPosition> switchPositions = new LinkedHashMap<>();

        for (DirectedRelationship<Vertex, Edge> directedRelationship : path.directedRelationships())
        {
            Vertex firstVertex = directedRelationship.startNode().getOtherVertex();
            Vertex lastVertex = directedRelationship.endNode();
            Edge edge = directedRelationship.relationship();
            if (firstVertex.isSwitch())
            {
                // put overwrites any earlier entry, so a switch met twice keeps the position from
                // its last edge. LinkedHashMap keeps the switch's original insertion order when it
                // is updated.
                switchPositions.put(firstVertex,
                    firstVertex.getFirstEdge() == edge ? SwitchPosition.STRAIGHT : SwitchPosition.DIVERGING);
            }
            if (lastVertex.isSwitch())
            {
                switchPositions.put(lastVertex,
                    lastVertex.getFirstEdge() == edge ? SwitchPosition.STRAIGHT : SwitchPosition.DIVERGING);
            }
        }

        return switchPositions;
    }

    public static Map<Vertex, SwitchPosition> calculate(List<EdgeDirection> edges)
    {
        Map<Vertex, SwitchPosition> switchPositions = new LinkedHashMap<>();

        for (EdgeDirection edgeDirection : edges)
        {
            // Same derivation as the path variant, reading the start-side vertex, end vertex and
            // edge from the EdgeDirection instead.
            Vertex firstVertex = edgeDirection.getEdgeStart().getOtherVertex();
            Vertex lastVertex = edgeDirection.getEdgeEnd();
            Edge edge = edgeDirection.getEdge();
            if (firstVertex.isSwitch())
            {
                switchPositions.put(firstVertex,
                    firstVertex.getFirstEdge() == edge ? SwitchPosition.STRAIGHT : SwitchPosition.DIVERGING);
            }
            if (lastVertex.isSwitch())
            {
                switchPositions.put(lastVertex,
                    lastVertex.getFirstEdge() == edge ? SwitchPosition.STRAIGHT : SwitchPosition.DIVERGING);
            }
        }

        return switchPositions;
    }

    /**
     * Encodes positions in iteration order, with '0' for STRAIGHT and '1' for any other value. For
     * example, [STRAIGHT, DIVERGING, STRAIGHT] gives "010". Pass the values of a map from
     * calculate to get keys whose order is consistent.
     */
    public static String calculateSwitchPositionsKey(Collection<SwitchPosition> positions)
    {
        StringBuilder sb = new StringBuilder();
        for (SwitchPosition switchPosition : positions)
        {
            sb.append(switchPosition == SwitchPosition.STRAIGHT ? '0' : '1');
        }
        return sb.toString();
    }

    /**
     * Lists each switch by name or id with "Normal" for STRAIGHT and "Reverse" otherwise,
     * separated by spaces. For example, W1 straight and W2 diverging give "W1 [Normal] W2
     * [Reverse]".
     */
    public static String calculateSwitchPositionsDescription(Map<Vertex, SwitchPosition> positions)
    {
        StringJoiner sj = new StringJoiner(" ");
        for (Map.Entry<Vertex, SwitchPosition> entry : positions.entrySet())
        {
            Vertex vertex = entry.getKey();
            SwitchPosition switchPosition = entry.getValue();
            String vertexName = vertex.getNameOrId();
            String positionDescription = switchPosition == SwitchPosition.STRAIGHT ? "Normal" : "Reverse";
            sj.add(String.format("%s [%s]", vertexName, positionDescription));
        }
        return sj.toString();
    }
}
