/*
 * Builds a DeterministicSimTrainPerformances for each Performances object, with the class tokens
 * passed to the parent factory fixing the input type and the output type.
 */
package com.cyrilia.trilogy.simulator.train;

import com.cyrilia.trilogy.performances.Performances;
import com.cyrilia.trilogy.simulator.factory.TypeSafeSimEntityFactory;

public class DeterministicSimTrainPerformancesFactory extends TypeSafeSimEntityFactory<Performances, SimTrainPerformances> {

    public DeterministicSimTrainPerformancesFactory() {
        super(Performances.class, SimTrainPerformances.class);
    }

    @Override
    protected SimTrainPerformances createEntityForObj(Performances performances) {
        return new DeterministicSimTrainPerformances(performances);
    }

}
