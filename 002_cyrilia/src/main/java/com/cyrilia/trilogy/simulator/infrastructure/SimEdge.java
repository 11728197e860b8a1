package com.cyrilia.trilogy.simulator.infrastructure;

import com.cyrilia.trilogy.simulator.ReferenceableSimEntity;
import com.cyrilia.trilogy.simulator.train.SimTrain;

/**
 * A simulated edge that trains occupy and free. Locking is handled through a separate locking
 * section.
 */
public interface SimEdge extends ReferenceableSimEntity {
    String getName();

    boolean isFree();

    /**
     * Occupations may nest, so listeners are told only when the edge changes between free and
     * occupied.
     */
    void occupy(double time, SimTrain train);

    void free(double time, SimTrain train);

    void lock(double time, SimTrain simTrain);

    void unlock(double time, SimTrain simTrain);

    void addStateListener(SimEdgeStateListener listener);

    void addStateListener(SimEdgeStateListener listener, boolean once);

    void removeStateListener(SimEdgeStateListener listener);

    /**
     * Implemented by objects that are interested in {@link SimEdge} state changes.
     */
    interface SimEdgeStateListener {
        /**
         * Called when a {@link SimEdge} becomes occupied by a {@link SimTrain}.
         * @param edge The edge that became occupied
         * @param time The time at which it becomes occupied
         * @param train The train that occupies the edge
         */
        void occupied(SimEdge edge, double time, SimTrain train);

        /**
         * Called when a {@link SimEdge} becomes free from the occupation of a {@link SimTrain}.
         * @param edge The edge that was freed
         * @param time The time at which it becomes free
         * @param train The train that frees the edge
         */
        void freed(SimEdge edge, double time, SimTrain train);
    }
}
