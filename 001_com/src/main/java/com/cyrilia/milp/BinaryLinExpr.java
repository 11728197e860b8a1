package com.cyrilia.milp;

/**
 * Linear expression over binary variables; overloads keep the binary return type when both
 * operands are binary.
 */
public interface BinaryLinExpr extends LinExpr {

    /**
     * @param expr
     * @return updated expression
     */ 
    @Override
    LinExpr linExprAdd(LinExpr expr);

    /**
     * Overload of {@link #linExprAdd(LinExpr expr)} to handle the return type.
     *
     * @param expr
     * @return updated expression
     */    
    BinaryLinExpr linExprAdd(BinaryLinExpr expr);

    /**
     * @param coeff
     * @param var
     * @return updated expression
     */    
    @Override
    BinaryLinExpr termAdd(double coeff, Var var);
    
    /**
     * Mixing in a general expression can leave the binary domain, so this returns a plain LinExpr.
     */
    @Override
    LinExpr multAndAdd(double coeff, LinExpr expr);

    /**
     * Overload of {@link #multAndAdd(double factor, LinExpr expr)} to handle the return type.
     * 
     * @param factor
     * @param expr
     * @return updated expression
     */    
    BinaryLinExpr multAndAdd(double factor, BinaryLinExpr expr);

    /**
     * @param val
     * @return updated expression
     */    
    @Override
    BinaryLinExpr constantAdd(double val);

    /**
     * Evaluate the minimum possible value of the linear expression, depending
     * on variables' lower and upper bounds
     *
     * @return
     */
    @Override
    double evalMin();
    
    /**
     * Evaluate the maximum possible value of the linear expression, depending
     * on variables' lower and upper bounds
     *
     * @return
     */
    @Override
    double evalMax();
    
    /**
     * Evaluate the current value of the linear expression, using current
     * variables' value
     *
     * @return
     */
    @Override
    double eval();
    
    /**
     * Integer value of the expression under the current variable values.
     */
    int binaryEval();

}
