package com.cyrilia.trilogy.simulator.train;

import java.util.Collections;

/**
 * Represents a source of information on the items that are halt positions in a train path.
 */
public interface HaltPositionsSource {
    
    /**
     * The halt positions in the path.
     * @return Returns the halt positions for the path.
     */
    public Iterable<SimTrainHaltPosition> getHaltPositions();
    
    
    //
    // Composition and delegating
    //
    
    /**
     * The source of halt positions is used as a proxy for another source.
     * This allows two-stage initialization: first instantiate this source and then initialize the final one.<br/>
     * While no inner source is set, no halt positions are returned.
     */
    public static class HaltPositionsSourceProxy implements HaltPositionsSource {
        
        /**
         * Stays null until setInner is called, and may be replaced later; callers always see the
         * current inner source.
         */
        private HaltPositionsSource inner;
        
        /**
         * Returns the source currently used as internal.
         * @return The source currently used as internal.
         */
        public HaltPositionsSource getInner() {
            return inner;
        }
        
        /**
         * Allows setting or changing the internal source.
         * @param inner the internal source.
         */
        public void setInner(HaltPositionsSource inner) {
            this.inner = inner;
        }

        @Override
        public Iterable<SimTrainHaltPosition> getHaltPositions() {
            // Returning an empty list rather than null lets callers iterate before the second
            // initialization stage completes.
            if (inner == null) {
                return Collections.emptyList();
            }
            return inner.getHaltPositions();
        }
        
    }
    
}
