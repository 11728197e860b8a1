/*
 * Implements ModelWrapper on an ojAlgo ExpressionsBasedModel. Each variable is created directly in
 * the single model and wrapped in OJAlgoVar. Each constraint becomes a named model expression with
 * bounds. Objectives are only stored when they are set. At optimisation time one objective is
 * built as a weighted expression and minimised, and several objectives throw. Callers must add the
 * objective before optimize, and should read isSolved and getElapsedTime only after it. Several
 * tuning methods throw UnsupportedOperationException.
 */
package com.cyrilia.milp.wrapper.ojalgo;

import com.cyrilia.milp.BinaryLinExpr;
import com.cyrilia.milp.LinExpr;
import com.cyrilia.milp.ModelWrapper;
import com.cyrilia.milp.Sense;
import com.cyrilia.milp.Var;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.ojalgo.optimisation.Expression;
import org.ojalgo.optimisation.ExpressionsBasedModel;
import org.ojalgo.optimisation.Optimisation;

public class OJAlgoModelWrapper extends ModelWrapper {

    /**
     * The exact, case-sensitive name the factory matches.
     */
    public final static String NAME = "OJALGO";
    
    /**
     * Result states that count as solved. Any other state makes isSolved false, and the base
     * optimize then prints no summary.
     */
    private static final List<Optimisation.State> SOLVED_STATES = Arrays.asList(
            Optimisation.State.DISTINCT,
            Optimisation.State.FEASIBLE,
            Optimisation.State.OPTIMAL);
    
    private final ExpressionsBasedModel model = new ExpressionsBasedModel();
    /**
     * Stays null until a single-objective minimise has run.
     */
    private Optimisation.Result result = null;
    /**
     * Null until abstractOptimize finishes, so getElapsedTime throws NullPointerException when the
     * null is unboxed before then.
     */
    private Double elapsedTime = null;

    @Override
    public LinExpr getNewLinearExpression() {
        return new OJAlgoLinExpr();
    }

    @Override
    public BinaryLinExpr getNewBinaryLinearExpression() {
        // Binary expressions are not available here, so the base invertBinayExpression also throws
        // through this.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Var addContVar(int lowerBound, int upperBound, String name) {
        return new OJAlgoVar(this.model.addVariable(name).lower(lowerBound).upper(upperBound));
    }
    
    @Override
    public Var addContVar(double lowerBound, double upperBound, String name) {
        return new OJAlgoVar(this.model.addVariable(name).lower(lowerBound).upper(upperBound));
    }

    @Override
    public Var addBinaryVar(String name) {
        return new OJAlgoVar(this.model.addVariable(name).binary());
    }

    @Override
    public Var addBinaryVar() {
        return new OJAlgoVar(this.model.addVariable().binary());
    }

    @Override
    protected void abstractSetObjective(LinExpr expr, String name) {
        // Sends the single objective through the array form, so both paths share the same storage;
        // nothing reaches the model until optimisation.
        this.abstractSetObjectives(new LinExpr[] {expr}, new String[] {name});
    }

    /**
     * Replaced, not appended, on each call, so the last objective set wins; the caller's arrays
     * are held by reference.
     */
    private LinExpr[] objectiveExprs;
    private String[] objectiveNames;

    @Override
    protected void abstractSetObjectives(LinExpr[] objectiveExprs, String[] objectiveNames) {
        this.objectiveExprs = objectiveExprs;
        this.objectiveNames = objectiveNames;
    }

    /**
     * Add linear constraint
     *
     * @param lhs
     * @param sense
     * @param rhs
     * @param name
     */ 
    @Override
    public void addConstr(LinExpr lhs, Sense sense, LinExpr rhs, String name) {
        this.generalAddConstr(lhs, sense, rhs, name);
    }

    /**
     * Add linear constraint
     *
     * @param lhs
     * @param sense
     * @param rhs
     * @param name
     */ 
    @Override
    public void addConstr(LinExpr lhs, Sense sense, Var rhs, String name) {
        // Each overload below turns a Var into the expression 1*var and a number into a constant
        // expression, then passes both to generalAddConstr.
        this.generalAddConstr(lhs, sense,
                this.getNewLinearExpression().termAdd(1, rhs), name);
    }

    /**
     * Add linear constraint
     *
     * @param lhs
     * @param sense
     * @param rhs
     * @param name
     */
    @Override
    public void addConstr(LinExpr lhs, Sense sense, int rhs, String name) {
        this.generalAddConstr(lhs, sense,
                this.getNewLinearExpression().constantAdd(rhs), name);
    }

    /**
     * Add linear constraint
     *
     * @param lhs
     * @param sense
     * @param rhs
     * @param name
     */
    @Override
    public void addConstr(LinExpr lhs, Sense sense, double rhs, String name) {
        this.generalAddConstr(lhs, sense,
                this.getNewLinearExpression().constantAdd(rhs), name);
    }

    /**
     * Add linear constraint
     *
     * @param lhs
     * @param sense
     * @param rhs
     * @param name
     */ 
    @Override
    public void addConstr(Var lhs, Sense sense, LinExpr rhs, String name) {
        this.generalAddConstr(this.getNewLinearExpression().termAdd(1, lhs), sense, rhs, name);
    }

    /**
     * Add linear constraint
     *
     * @param lhs
     * @param sense
     * @param rhs
     * @param name
     */
    @Override
    public void addConstr(Var lhs, Sense sense, Var rhs, String name) {
        this.generalAddConstr(this.getNewLinearExpression().termAdd(1, lhs), sense,
                this.getNewLinearExpression().termAdd(1, rhs), name);
    }

    /**
     * Add linear constraint
     *
     * @param lhs
     * @param sense
     * @param rhs
     * @param name
     */ 
    @Override
    public void addConstr(Var lhs, Sense sense, int rhs, String name) {
        this.generalAddConstr(this.getNewLinearExpression().termAdd(1, lhs), sense,
                this.getNewLinearExpression().constantAdd(rhs), name);
    }

    /**
     * Example: lhs = 2x + 3, rhs = y + 5, LESS_EQUAL gives expr = 2x - y - 2 and value = 2, so the
     * model gets 2x - y <= 2. The constant goes into the bound because buildExpression leaves it
     * out. A null sense throws NullPointerException at the switch.
     */
    private void generalAddConstr(LinExpr lhs, Sense sense, LinExpr rhs, String name) {
        // Moves everything to the left as lhs - rhs, in a new expression, so the caller's lhs
        // expression is left as it was.
        final OJAlgoLinExpr expr = (OJAlgoLinExpr) this.getNewLinearExpression().linExprAdd(lhs).multAndAdd(-1, rhs);
        Double value = -expr.getConstant();
        final Expression newExpr = expr.buildExpression(this.model, name);
        switch (sense) {
        case LESS_EQUAL:
            newExpr.upper(value);
            break;
        case GREATER_EQUAL:
            newExpr.lower(value);
            break;
        // Setting both bounds to the same value makes the expression an equality.
        case EQUAL:
            newExpr.upper(value);
            newExpr.lower(value);
            break;
        }
    }
 
    /**
     * Variables and constraints are written into the model as they are created, so there is
     * nothing left to push.
     */
    @Override
    public void update() {
        // Nothing to do with OJAlgo
    }

    @Override
    public void setMIPGap(double mipGap) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setTimeLimit(int timeLimit) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void showSolverOutput(boolean show) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void abstractOptimize() {
        // The timing also covers building the objective expression.
        long t0 = System.nanoTime();
        if (objectiveExprs == null) {
            throw new IllegalStateException("No objective set!");
        }
        if (objectiveExprs.length == 1) {
            // The cast picks the private overload below, so the objective is not recorded again by
            // the base class lists.
            this.setObjective((OJAlgoLinExpr) objectiveExprs[0], objectiveNames[0]);
            // Only minimisation is done; the objective's constant is left out of the model but
            // still counted by eval in the base summary.
            result = this.model.minimise();
        } else {
            this.performMultiObjective();
        }
        // Converts nanoseconds to fractional seconds.
        elapsedTime = (System.nanoTime() - t0) / 1e9;
    }

    private void setObjective(OJAlgoLinExpr expr, String name) {
        // Weight 1 adds this expression to what ojAlgo minimises. Every call adds one more
        // expression to the model.
        expr.buildExpression(this.model, name).weight(1L);
    }

    private void performMultiObjective() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public double getElapsedTime() {
        return this.elapsedTime;
    }

    @Override
    public boolean isSolved() {
        // False before any solve and for any state not listed in SOLVED_STATES.
        return Objects.nonNull(result) && SOLVED_STATES.contains(result.getState());
    }

    @Override
    public void computeIIS() {
        throw new UnsupportedOperationException("Not supported with OJAlgo!");
    }

    @Override
    public String getName() {
        return OJAlgoModelWrapper.NAME;
    }

}
