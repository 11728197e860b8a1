package com.cyrilia.trilogy.micro.model.items.powermodelling;

import com.cyrilia.trilogy.micro.model.AbstractMarker;
import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.items.Edge;
import com.cyrilia.trilogy.micro.model.items.Joint;
import com.cyrilia.trilogy.micro.model.items.Vertex;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Electrical section fed from a substation.
 * <ul>
 *   <li> Owner: joint where the feeding section (both up-feeding and 
 *      down feeding) starts/ends.</li>
 *   <li> No references to other objects in the microModel.</li>
 * </ul>
 * 
 */
public class Feeder extends AbstractMarker<Joint> {

    public Feeder(MicroModel model, Joint owner) {
        super(model, owner);
    }

    public String getSubstationName() {
        Substation subsation = getSubstation();
        if (subsation != null) {
            return subsation.toString();
        }
        // An unlinked feeder yields an empty name rather than null.
        return "";
    }
    
    /**
     * Linear scan over every substation in the model. Returns the first one that lists this
     * feeder, or null when none does.
     */
    public Substation getSubstation() {
        for (Substation substation : getMicroModel().getSubstations()) {
            if (substation.isSubstationFeeder(this)) {
                return substation;
            }
        }
        return null;
    }

    @Override
    public void applyToRelatedObjects(Consumer<Object> accept) {
        super.applyToRelatedObjects(accept);
        // The argument may be null when no substation feeds this feeder.
        accept.accept(getSubstation());
        for (Edge edge: getElectricalSection()) {
            accept.accept(edge);
        }
    }

    /**
     * Collects edges reachable from every vertex of the owner joint. The set removes duplicates
     * where walks from several vertices overlap.
     */
    public Set<Edge> getElectricalSection() {
        Set<Edge> section = new HashSet<>();
        Joint joint = getOwner();
        for (Vertex vertex: joint.getVertices()) {
            for (Edge edge: vertex.getEdges()) {
                addElectricalEdgesToSection(edge, section);
            }
        }
        return section;
    }
    
    /**
     * Add edges to section, applying the rule that electrical section starts
     * at a vertex, and is continuos through all non-marked joints until a 
     * <class>SectionInsulator</class> is encountered.
     */
    private void addElectricalEdgesToSection(
            Edge edge, 
            Set<Edge> section) {

        // A fresh visited set per start edge, so each walk from the owner can re-enter edges
        // another walk already reached.
        findElectricalEdgesRecursive(edge, section, new HashSet<>());
    }

    private void findElectricalEdgesRecursive(
            Edge edge,
            Set<Edge> section,
            Set<Edge> path) {
    
        for (Joint joint: edge.getJoints()) {
            for (Edge jointEdge: joint.getEdges()) {
                // Marking edges as visited stops the recursion from looping forever on cyclic
                // track.
                if (path.contains(jointEdge)) continue;
                path.add(jointEdge);
                // A joint carrying a section insulator ends the section. Its other edges are
                // marked visited but neither added nor followed.
                if (!joint.isMarkerPresent(SectionInsulator.class)) {
                    section.add(jointEdge);
                    findElectricalEdgesRecursive(jointEdge, section, path);
                }
            }
        }
    }

}
