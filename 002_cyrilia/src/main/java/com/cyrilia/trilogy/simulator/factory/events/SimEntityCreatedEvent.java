package com.cyrilia.trilogy.simulator.factory.events;

import com.cyrilia.trilogy.simulator.SimEntity;

/**
 * Event to be posted when a SimEntity is successfully created.
 */
public class SimEntityCreatedEvent {

    private final Object in;
    private final SimEntity out;
    private final Class<? extends SimEntity> entityClass;

    /**
     * @param in
     *            the in object
     * @param out
     *            the created SimEntity
     * @param entityClass
     *            the SimEntity class
     */
    public SimEntityCreatedEvent(final Object in, final SimEntity out, final Class<? extends SimEntity> entityClass) {
        this.in = in;
        this.out = out;
        this.entityClass = entityClass;
    }

    /**
     * Getter.
     * 
     * @return the in object.
     */
    public Object getIn() {
        return this.in;
    }

    /**
     * Getter.
     * 
     * @return the created SimEntity.
     */
    public SimEntity getOut() {
        return this.out;
    }

    /**
     * Getter.
     * 
     * @return the class of the create SimEntity.
     */
    public Class<? extends SimEntity> getEntityClass() {
        return this.entityClass;
    }

    @Override
    public String toString() {
        // entityClass must be non-null here, or toString throws NullPointerException; in and out
        // may be null and print as "null".
        return String.format("Created instance of '%s' for '%s': '%s'",
                this.entityClass.getSimpleName(), this.in, this.out);
    }

}
