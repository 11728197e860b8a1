/*
 * Adapts an ojAlgo Variable to the Var interface. Bounds are read directly from the variable each
 * time, and a missing limit is reported as an infinity, so OJAlgoLinExpr's evalMin and evalMax
 * give infinite results for unbounded terms.
 */
package com.cyrilia.milp.wrapper.ojalgo;

import com.cyrilia.milp.Var;

import org.ojalgo.optimisation.Variable;

class OJAlgoVar implements Var {

    /**
     * Package-visible so OJAlgoLinExpr.buildExpression can put it into model expressions.
     */
    final Variable variable;

    @Override
    public double getLowerBound() {
        // A variable with no limit set is reported as unbounded.
        return this.variable.getLowerLimit() == null ? Double.NEGATIVE_INFINITY
                : this.variable.getLowerLimit().doubleValue();
    }
    
    @Override
    public double getUpperBound() {
        return this.variable.getUpperLimit() == null ? Double.POSITIVE_INFINITY
                : this.variable.getUpperLimit().doubleValue();
    }
    
    @Override
    public double getOptVal() {
        // Reads the value ojAlgo holds after solving, so it is meaningful only after optimisation.
        return this.variable.getValue().doubleValue();
    }
    
    @Override
    public void setStartValue(double startValue) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getName() {
        return this.variable.getName();
    }

    public OJAlgoVar(Variable var) {
        this.variable = var;
    }

}
