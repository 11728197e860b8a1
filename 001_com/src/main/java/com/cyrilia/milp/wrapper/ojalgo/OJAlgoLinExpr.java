/*
 * Holds a linear expression for the ojAlgo backend as a constant plus a map from variable to
 * coefficient. Every add method changes this object and returns it, so chained calls build up one
 * expression. The argument is cast to OJAlgoLinExpr or OJAlgoVar, so an object from another
 * backend throws ClassCastException. Coefficients of exactly zero are dropped after each merge.
 * buildExpression copies only the terms into ojAlgo, so callers must handle the constant
 * themselves.
 */
package com.cyrilia.milp.wrapper.ojalgo;

import com.cyrilia.milp.LinExpr;
import com.cyrilia.milp.Var;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.ojalgo.optimisation.Expression;
import org.ojalgo.optimisation.ExpressionsBasedModel;

class OJAlgoLinExpr implements LinExpr {

    double constant = 0.0;
    /**
     * OJAlgoVar does not override equals or hashCode, so terms are keyed by wrapper identity: two
     * wrappers around one ojAlgo variable stay separate terms.
     */
    private final HashMap<OJAlgoVar, Double> terms = new HashMap<>();

    double getConstant() {
        return this.constant;
    }

    HashMap<OJAlgoVar, Double> getTerms() {
        return this.terms;
    }

    /**
     * Registers a new model expression under the given name on every call and leaves out the
     * constant.
     */
    Expression buildExpression(ExpressionsBasedModel model, String name) {
        final Expression expression = model.addExpression(name);
        this.terms.entrySet().forEach((entry) -> {
            expression.set(entry.getKey().variable, entry.getValue());
        });
        return expression;
    }

    /**
     * Remove terms with 0 coefficient
     *
     */
    private void termsReduce() {
        // Collects the keys into a list before removing them, so the map is not changed while its
        // entries are being streamed. The test is exact, so a float residue such as 1e-17 stays in
        // the map.
        this.terms.entrySet().stream().filter((entry) -> {
            return entry.getValue() == 0;
        }).map((entry) -> {
            return entry.getKey();
        }).collect(Collectors.toList()).forEach((key) -> {
            this.terms.remove(key);
        });
    }

    @Override
    public LinExpr linExprAdd(LinExpr expr) {
        // Example: this = 2x + 1 and expr = -2x + y + 3 gives 4 + y, because x's summed
        // coefficient of 0 is removed. The argument is not changed.
        this.constant += ((OJAlgoLinExpr) expr).getConstant();
        for (OJAlgoVar key : ((OJAlgoLinExpr) expr).getTerms().keySet()) {
            final double value = ((OJAlgoLinExpr) expr).getTerms().get(key);
            this.terms.merge(key, value, Double::sum);
        }
        this.termsReduce();
        return this;
    }

    @Override
    public LinExpr termAdd(double coeff, Var var) {
        // Adding a coefficient of 0 for a new variable creates an entry that termsReduce removes
        // straight away.
        if (Objects.isNull(var)) {
            throw new IllegalArgumentException("Var must be non-null!");
        }
        this.terms.merge((OJAlgoVar) var, coeff, Double::sum);
        this.termsReduce();
        return this;
    }

    @Override
    public LinExpr multAndAdd(double coeff, LinExpr expr) {
        // Scales the argument's constant and coefficients as they are added; a coeff of -1
        // subtracts expr, which is how constraints move rhs to the left.
        this.constant += coeff * ((OJAlgoLinExpr) expr).getConstant();
        for (OJAlgoVar key : ((OJAlgoLinExpr) expr).getTerms().keySet()) {
            final double value = coeff * ((OJAlgoLinExpr) expr).getTerms().get(key);
            this.terms.merge(key, value, Double::sum);
        }
        this.termsReduce();
        return this;
    }

    @Override
    public LinExpr constantAdd(double val) {
        this.constant += val;
        return this;
    }

    /**
     * Each term takes the bound of its variable that minimises it
     *
     * @return
     */
    @Override
    public double evalMin() {
        // Example: 3x - 2y with x in [0,5] and y in [1,4] gives 3*0 - 2*4 = -8. An unbounded
        // variable gives an infinite result; because zero coefficients are removed, 0 * infinity
        // never yields NaN.
        double res = constant;
        for (Map.Entry<OJAlgoVar, Double> entry : this.terms.entrySet()) {
            res += entry.getValue() * (entry.getValue() > 0 ? entry.getKey().getLowerBound() : entry.getKey().getUpperBound());
        }
        return res;
    }
    
    /**
     * Each term takes the bound of its variable that maximises it
     *
     * @return
     */
    @Override
    public double evalMax() {
        // With the same example, 3x - 2y gives 3*5 - 2*1 = 13.
        double res = constant;
        for (Map.Entry<OJAlgoVar, Double> entry : this.terms.entrySet()) {
            res += entry.getValue() * (entry.getValue() > 0 ? entry.getKey().getUpperBound() : entry.getKey().getLowerBound());
        }
        return res;
    }
    
    @Override
    public double eval() {
        // Uses the solved values, so it is only meaningful after optimisation.
        return constant + this.terms.entrySet().stream()
                .mapToDouble((entry) -> entry.getKey().getOptVal() * entry.getValue()).sum();
    }

    @Override
    public boolean isFixed() {
        // True when only the constant remains, since zero terms have already been removed.
        return terms.isEmpty();
    }
    
}
