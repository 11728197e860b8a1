/*
 * Solver variable handle: bounds, solved value, name and start-value hint.
 */
package com.cyrilia.milp;

public interface Var {

    public double getLowerBound();
    
    public double getUpperBound();
    
    public double getOptVal();
    
    public void setStartValue(double startValue);

    public String getName();

}
