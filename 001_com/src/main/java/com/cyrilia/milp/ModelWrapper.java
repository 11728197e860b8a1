package com.cyrilia.milp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ServiceLoader;

public abstract class ModelWrapper {

    /* Instantiation methods */
    
    public static ModelWrapper getModelWrapper(String solver) {
        // The first factory found by ServiceLoader that accepts the name wins; factories must be
        // registered as services to be found.
        for (ModelWrapperFactory modelWrapperFactory : ServiceLoader.load(ModelWrapperFactory.class)) {
            if (modelWrapperFactory.isSolverSupported(solver)) {
                return modelWrapperFactory.createSolver(solver);
            }
        }
        // Reached when no registered factory accepts the name, including when none are registered.
        throw new IllegalArgumentException("Unsupported solver: " + solver);
    }

    /* Expressions methods */

    public abstract LinExpr getNewLinearExpression();

    public abstract BinaryLinExpr getNewBinaryLinearExpression();

    /* Variable creation methods */

    public abstract Var addContVar(int lowerBound, int upperBound, String name);
    
    public abstract Var addContVar(double lowerBound, double upperBound, String name);
        
    /**
     * Add binary variable
     *
     * @param name
     * @return
     */ 
    public abstract Var addBinaryVar(String name);

    /**
     * Add binary variable
     * 
     * @return
     */
    public abstract Var addBinaryVar();

    /* Objective methods */

    private final List<LinExpr> objectiveExpressions = new ArrayList<>();
    private final List<String> objectiveNames = new ArrayList<>();
    
    /**
     * The solver is told first; the expression and name are recorded only if that call returns,
     * and are used later by the optimisation summary.
     */
    public void setObjective(LinExpr expr, String name) {
        this.abstractSetObjective(expr, name);
        this.objectiveExpressions.add(expr);
        this.objectiveNames.add(name);
    }
    
    protected abstract void abstractSetObjective(LinExpr expr, String name);

    /**
     * Arrays are expected to be the same length, since the summary pairs names and expressions by
     * index.
     */
    public void setObjectives(LinExpr[] exprs, String[] names) {
        this.abstractSetObjectives(exprs, names);
        this.objectiveExpressions.addAll(Arrays.asList(exprs));
        this.objectiveNames.addAll(Arrays.asList(names));
    }
    
    protected abstract void abstractSetObjectives(LinExpr[] exprs, String[] names);

    /* Constraint methods */
    
    /**
     * Add linear constraint
     *
     * @param lhs
     * @param sense
     * @param rhs
     * @param name
     */ 
    public abstract void addConstr(LinExpr lhs, Sense sense, LinExpr rhs, String name);

    /**
     * Add linear constraint
     *
     * @param lhs
     * @param sense
     * @param rhs
     * @param name
     */ 
    public abstract void addConstr(LinExpr lhs, Sense sense, Var rhs, String name);

    /**
     * Add linear constraint
     *
     * @param lhs
     * @param sense
     * @param rhs
     * @param name
     */ 
    public abstract void addConstr(LinExpr lhs, Sense sense, int rhs, String name);

    /**
     * Add linear constraint
     *
     * @param lhs
     * @param sense
     * @param rhs
     * @param name
     */ 
    public abstract void addConstr(LinExpr lhs, Sense sense, double rhs, String name);

    /**
     * Add linear constraint
     *
     * @param lhs
     * @param sense
     * @param rhs
     * @param name
     */ 
    public abstract void addConstr(Var lhs, Sense sense, LinExpr rhs, String name);

    /**
     * Add linear constraint
     *
     * @param lhs
     * @param sense
     * @param rhs
     * @param name
     */ 
    public abstract void addConstr(Var lhs, Sense sense, Var rhs, String name);

    /**
     * Add linear constraint
     *
     * @param lhs
     * @param sense
     * @param rhs
     * @param name
     */ 
    public abstract void addConstr(Var lhs, Sense sense, int rhs, String name);
    
    /* Solver methods */
    
    public abstract void update();

    /**
     * Set the MIP gap
     *
     * @param mipGap
     */    
    public abstract void setMIPGap(double mipGap);

    /**
     * Set time limit
     *
     * @param timeLimit 
     */    
    public abstract void setTimeLimit(int timeLimit);

    public abstract void showSolverOutput(boolean show);

    public void optimize() {
        long t0 = System.nanoTime();
        this.abstractOptimize();
        if (this.isSolved()) {
            // Integer division truncates to whole seconds, e.g. 2.9e9 ns gives 2. The summary is
            // printed only when the solve produced an accepted state.
            final long dt = (System.nanoTime() - t0) / NANOS_PER_SECOND;
            this.printSummary(dt);
        }
    }
    
    protected abstract void abstractOptimize();
    
    public abstract double getElapsedTime();
    
    public abstract boolean isSolved();

    public abstract void computeIIS();

    public abstract String getName();

    private void printSummary(double time) {
        System.out.println("Optimization terminatated with " + this.getName()
                + ". Elapsed time: " + String.format("%.0f", time) + " s.");
        // Values come from eval(), so they reflect the variable values after the solve.
        for (int i = 0; i < objectiveNames.size(); i++) {
            System.out.println("\t" + objectiveNames.get(i) + ": " + String.format("%.2f", objectiveExpressions.get(i).eval()));
        }
        System.out.println("");
    }
    
    // Utility methods

    public BinaryLinExpr invertBinayExpression(LinExpr expr) {
        if (!(expr instanceof BinaryLinExpr)) {
            throw new IllegalArgumentException("Impossible to invert a non-binary linear expression!");
        }
        // Builds 1 - expr, which for a binary expression swaps 0 and 1.
        return this
                .getNewBinaryLinearExpression()
                .constantAdd(1)
                .multAndAdd(-1, (BinaryLinExpr) expr);
        
    }
    
    /**
     * M = v + producerDeptTrips - u + 2*variableCount, taken at its maximum over variable bounds,
     * plus 86400 seconds of slack. For example, a max of 100 gives 86500.
     */
    public double evalBigM(LinExpr u, LinExpr v, LinExpr producerDeptTrips, int variableCount) {
        final LinExpr M = this.getNewLinearExpression();
        M.linExprAdd(v);
        M.linExprAdd(producerDeptTrips);
        M.multAndAdd(-1, u);
        M.constantAdd(2 * variableCount);
        // one day in seconds
        return M.evalMax() + 86400.0;
    }

    /**
     * Wraps the fixed departure time as a constant expression and delegates to the general form.
     */
    public double evalBigM(LinExpr trip, LinExpr variable, int deptTime, int variableCount) {
        final LinExpr deptTimeExpr = this.getNewLinearExpression();
        deptTimeExpr.constantAdd(deptTime);
        return this.evalBigM(trip, variable, deptTimeExpr, variableCount);
    }


    private static final int NANOS_PER_SECOND = 1_000_000_000;

    
}
