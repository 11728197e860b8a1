/*
 * Decides for each path whether to include it and whether to continue past it.
 */
package com.cyrilia.trilogy.common.traversal;

@FunctionalInterface
public interface Evaluator<N, R> {

    Evaluation evaluate(Path<N, R> path);
}
