/*
 * Plugs the ojAlgo backend into ModelWrapper's service lookup. It accepts only the exact name
 * OJALGO, and each createSolver call returns a new wrapper with its own empty model.
 */
package com.cyrilia.milp.wrapper.ojalgo;

import com.cyrilia.milp.ModelWrapper;
import com.cyrilia.milp.ModelWrapperFactory;

import java.util.Collections;
import java.util.Set;

public class OJAlgoModelWrapperFactory implements ModelWrapperFactory {

    @Override
    public boolean isSolverSupported(String solver) {
        return OJAlgoModelWrapper.NAME.equals(solver);
    }

    @Override
    public Set<String> getSolvers() {
        return Collections.singleton(OJAlgoModelWrapper.NAME);
    }

    @Override
    public ModelWrapper createSolver(String solver) {
        // The argument is not checked; ModelWrapper.getModelWrapper calls isSolverSupported first.
        return new OJAlgoModelWrapper();
    }
    
}
