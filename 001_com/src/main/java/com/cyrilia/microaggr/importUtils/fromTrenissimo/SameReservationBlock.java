/*
 * Cuts a list of occupations into runs that share one lock time, and lets callers remove from a
 * run the occupations of chosen tds ids.
 */
package com.cyrilia.microaggr.importUtils.fromTrenissimo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

class SameReservationBlock {
    
    private final List<ImportedOccupation> occs;
    
    private SameReservationBlock() {
        occs = new ArrayList();
    }
    
    /**
     * Needs at least one remaining element. It stops at the first differing lock time and steps
     * the iterator back, so the next call starts from that occupation.
     */
    static SameReservationBlock next (ListIterator<ImportedOccupation> iter) {
        SameReservationBlock srb = new SameReservationBlock();
        ImportedOccupation io = iter.next();
        srb.occs.add(io);
        while (iter.hasNext()) {
            io = iter.next();
            if (io.getLockTime() == srb.getLockTime()) {
                srb.occs.add(io);
            } else {
                iter.previous();
                break;
            }
        }
        return srb;
    }
    
    int getLockTime(){
        return occs.get(0).getLockTime();
    }
    
    /**
     * Results keep list order because each popped item is pushed to the front. E.g. [A from split,
     * B] with {B} pops B and then A, returning [A, B].
     */
    List<ImportedOccupation> pop (Set<String> tdsIds)  {
        LinkedList<ImportedOccupation> popped = new LinkedList<>();
        ListIterator<ImportedOccupation> iter = occs.listIterator(occs.size());
        boolean popping = false;
        // Walks backwards; once a listed tds is popped, split fragments met afterwards are popped too
        while (iter.hasPrevious()) {
            ImportedOccupation io = iter.previous();
            if (tdsIds.contains(io.getTdsId()) || (popping && io.isFromSplit())) {
                popped.push(io);
                iter.remove();
                popping = true;
            }
        }
        return popped;
    }
    
    boolean isEmpty() {
        return this.occs.isEmpty();
    }
    
}
