/*
 * Base for state processors that only care about one kind of entity, reference and state DTO.
 * Updates where all three match are cast and passed to the subclass; all other updates go through
 * untouched.
 */
package com.cyrilia.trilogy.ant.sender;

import com.cyrilia.trilogy.simulation.state.SimulationEntityReference;
import com.cyrilia.trilogy.simulation.state.SimulationEntityStateDTO;
import com.cyrilia.trilogy.simulator.state.SimulationStateProcessor;

public abstract class FilteringSimulationStateProcessor<E, R extends SimulationEntityReference, T extends SimulationEntityStateDTO> implements SimulationStateProcessor {

    private final Class<E> entityType;

    private final Class<R> referenceType;

    private final Class<T> stateType;

    public FilteringSimulationStateProcessor(Class<E> entityType, Class<R> referenceType, Class<T> stateType) {
        this.entityType = entityType;
        this.referenceType = referenceType;
        this.stateType = stateType;
    }

    @Override
    public final SimulationEntityStateDTO processEntityUpdate(double time, Object entity, SimulationEntityReference reference, SimulationEntityStateDTO stateValue) {
        // All three checks must pass. A null entity, reference or state fails isInstance, so such
        // an update is returned just as it came.
        if (entityType.isInstance(entity) && referenceType.isInstance(reference) && stateType.isInstance(stateValue)) {
            return processMatchingEntityUpdate(time, entityType.cast(entity), referenceType.cast(reference), stateType.cast(stateValue));
        } else {
            return stateValue;
        }
    }

    /**
     * Whatever the subclass returns is handed back in place of stateValue.
     */
    abstract protected T processMatchingEntityUpdate(double time, E entity, R reference, T stateValue);

}
