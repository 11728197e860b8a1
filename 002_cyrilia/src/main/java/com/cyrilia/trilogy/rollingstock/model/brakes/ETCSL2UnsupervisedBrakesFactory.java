/*
 * Supplies brakes for the ETCS L2 unsupervised braking system: isSupported checks only that the
 * system equals that singleton, whatever the trainset, and createBrakes returns the result of the
 * trainset's no-argument getBrakes() without further computation.
 */
package com.cyrilia.trilogy.rollingstock.model.brakes;

import com.cyrilia.trilogy.regulations.braking.Brakes;
import com.cyrilia.trilogy.regulations.braking.BrakingSystem;
import com.cyrilia.trilogy.regulations.braking.ETCSL2UnsupervisedBrakingSystem;
import com.cyrilia.trilogy.rollingstock.model.Trainset;

public class ETCSL2UnsupervisedBrakesFactory implements BrakesFactory {
    @Override
    public boolean isSupported(BrakingSystem brakingSystem, Trainset trainset) {
        return ETCSL2UnsupervisedBrakingSystem.getInstance().equals(brakingSystem);
    }

    @Override
    public Brakes createBrakes(BrakingSystem brakingSystem, Trainset trainset) {
        return trainset.getBrakes();
    }
}
