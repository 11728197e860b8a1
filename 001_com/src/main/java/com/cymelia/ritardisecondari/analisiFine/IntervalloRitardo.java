/*
 * Integer interval with a start and an end, ordered by its start, that can merge with an
 * overlapping interval into one spanning both.
 */
package com.cymelia.ritardisecondari.analisiFine;

public class IntervalloRitardo implements Comparable<IntervalloRitardo> {
    private int inizio, fine;
    
    public IntervalloRitardo(int inizio, int fine) {
        this.inizio = inizio;
        this.fine = fine;
    }
    
    public int getInizio() {
        return inizio;
    }
    
    public int getFine() {
        return fine;
    }
    
    /**
     * Orders the two intervals by start. They merge only if the first's end is strictly past the
     * second's start. For example, [0,10] with [5,20] gives [0,20], while touching intervals
     * [0,10] and [10,20] return null.
     */
    public IntervalloRitardo mergeWith(IntervalloRitardo i) {
        IntervalloRitardo first = (this.inizio<=i.inizio) ? this : i;
        IntervalloRitardo second = (this.inizio<=i.inizio) ? i : this;
        if (first.fine>second.inizio) {
            return new IntervalloRitardo(first.inizio, Math.max(first.fine, second.fine));
        }
        else
            return null;
    }

    @Override
    public int compareTo(IntervalloRitardo i) {
        return this.inizio-i.inizio;
    }
}
