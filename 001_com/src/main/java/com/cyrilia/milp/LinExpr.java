package com.cyrilia.milp;

/**
 * Mutating linear expression: the add methods change this instance and return it for chaining.
 */
public interface LinExpr {
        
    public LinExpr linExprAdd(LinExpr expr);

    public LinExpr termAdd(double coeff, Var var);
    
    public LinExpr multAndAdd(double coeff, LinExpr expr);

    public LinExpr constantAdd(double val);

    /**
     * Evaluate the minimum possible value of the linear expression, depending
     * on variables' lower and upper bounds
     *
     * @return
     */
    public double evalMin();
    
    /**
     * Evaluate the maximum possible value of the linear expression, depending
     * on variables' lower and upper bounds
     *
     * @return
     */
    public double evalMax();
    
    /**
     * Evaluate the current value of the linear expression, using current
     * variables' value
     *
     * @return
     */
    public double eval();
    
    /**
     * True when the expression has no variable terms, so its value is just its constant.
     */
    public boolean isFixed();

}
