/*
 * Creates an entity's reference on the first getReference call and returns that same cached object
 * afterwards. Subclasses supply it through createReference and cannot override getReference.
 */
package com.cyrilia.trilogy.simulator;

import com.cyrilia.trilogy.simulation.state.SimulationEntityReference;

public abstract class AbstractReferenceableSimEntity<T extends SimulationEntityReference> implements ReferenceableSimEntity<T> {

    private T reference;

    @Override
    public final T getReference() {
        if (this.reference == null) {
            this.reference = this.createReference();
        }
        return reference;
    }

    protected abstract T createReference();

}
