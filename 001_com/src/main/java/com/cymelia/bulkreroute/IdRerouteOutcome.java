/*
 * Pairs a family id with a pass range and, in applyReroute, writes a rule's chain of arcs into
 * those passes of the timetable. The method works in two steps. First it walks the chain against
 * the family's stations and collects one arc per step, writing nothing. Then it writes only the
 * arcs that differ from what the passes already hold, and reports FAILED, NOT_NEEDED or APPLIED.
 */
package com.cymelia.bulkreroute;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.ErroreParametro;
import com.cymelia.data.model.ErroreRango;
import com.cymelia.routing.matching.TrenoCorrispondenzaException;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;

import java.util.ArrayList;
import java.util.List;

/**
 * A reroute segment of a train family, from pass startOffset to pass endOffset inclusive (1-based,
 * as in Rule.buildPath).
 */
public class IdRerouteOutcome {
    /**
     * Offsets are pass numbers counted from 1, so pass h is element h-1 of the family's stop list.
     */
    private final Integer familyId;
    private final int startOffset;
    private final int endOffset;

    public IdRerouteOutcome(Integer familyId, int startOffset, int endOffset) {
        this.familyId = familyId;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    public Integer getFamilyId() {
        return familyId;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }

    /**
     * Writes the arcs of the rule's chain into the family's passes. A chain that does not follow
     * the family's stations pass by pass would change the stopping pattern and fails.
     */
    RerouteResult applyReroute(Rule rule, InterfacciaOrario timetable)
            throws TrenoCorrispondenzaException, ErroreFamigliaNonValida, ErroreRango, ErroreParametro {
        List<DatiFamigliaPercorsoLocalita> stops = timetable.getFamiglie().getPercorso(familyId);
        List<Integer> rerouteArcs = new ArrayList<>();
        int h = startOffset;
        // Node k of the chain must be the station at pass startOffset+k. Running past endOffset,
        // past the family's last stop, or meeting a different station returns FAILED before any
        // arc is written. A null start node skips the loop and leaves no arcs.
        for (RoutingStop node = rule.getStartNode(); node != null; h++) {
            if (h > endOffset || h > stops.size() || stops.get(h - 1).idLocalita != node.getIndex())
                return RerouteResult.FAILED;
            if (node.getNextReroute() == null) {
                node = null;
            } else {
                rerouteArcs.add(node.getNextReroute().getArcIndex());
                node = node.getNextReroute().getTrack();
            }
        }
        // A chain of n stations has n-1 arcs, so it must cover exactly the passes from startOffset
        // to endOffset. For example, passes 3 to 5 need three nodes and two arcs. A chain that
        // ends early yields fewer arcs and fails here.
        if (rerouteArcs.size() != endOffset - startOffset)
            return RerouteResult.FAILED;
        int reroutedItems = 0;
        // Arc i leaves pass startOffset+i, so the last pass, endOffset, gets no arc. A pass with
        // no arc, or with another arc, is rewritten. If every pass already matches, nothing is
        // written and NOT_NEEDED is returned.
        for (h = startOffset; h < endOffset; h++) {
            DatiFamigliaPercorsoLocalita stop = stops.get(h - 1);
            int arc = rerouteArcs.get(h - startOffset);
            if (stop.datiFamigliaPercorsoArco == null || stop.datiFamigliaPercorsoArco.idArco != arc) {
                timetable.getTrainFamilies().setFamilyArc(familyId, h, arc);
                reroutedItems++;
            }
        }
        return reroutedItems == 0 ? RerouteResult.NOT_NEEDED : RerouteResult.APPLIED;
    }
}
