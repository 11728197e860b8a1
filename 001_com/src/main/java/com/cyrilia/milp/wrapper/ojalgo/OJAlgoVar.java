package com.cyrilia.milp.wrapper.ojalgo;

import com.cyrilia.milp.Var;

import org.ojalgo.optimisation.Variable;

class OJAlgoVar implements Var {

    /**
     * The ojalgo variable behind this one; OJAlgoLinExpr reads it directly when building
     * expressions.
     */
    final Variable variable;

    @Override
    public double getLowerBound() {
        // Going through float loses precision beyond about 7 significant digits, for example for
        // large time bounds. A variable with no limit set makes this throw.
        return this.variable.getLowerLimit().floatValue();
    }
    
    @Override
    public double getUpperBound() {
        return this.variable.getUpperLimit().floatValue();
    }
    
    @Override
    public double getOptVal() {
        return this.variable.getValue().floatValue();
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
