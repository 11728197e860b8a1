/*
 * Backend contract: reports which solver names it handles and builds wrappers.
 */
package com.cyrilia.milp;

import java.util.Set;

public interface ModelWrapperFactory {

    public boolean isSolverSupported(String solver);

    public ModelWrapper createSolver(String solver);

    public Set<String> getSolvers();
    
}
