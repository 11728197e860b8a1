/*
 * Finds the signals of class T that follow this entity's vertex, by traversing the vertex graph
 * from it, and exposes them through a consumer callback or as iterables. Each method builds a new
 * traversal on every call, and each returned path's end vertex supplies the signal.
 */
package com.cyrilia.trilogy.micro.model.items.signals;

import com.cyrilia.trilogy.ModelEntity;
import com.cyrilia.trilogy.common.traversal.IterableWrapper;
import com.cyrilia.trilogy.common.traversal.Path;
import com.cyrilia.trilogy.common.traversal.Traversal;
import com.cyrilia.trilogy.common.traversal.Traverser;
import com.cyrilia.trilogy.common.traversal.Uniqueness;
import com.cyrilia.trilogy.micro.model.items.DoubleVertexGraphExpander;
import com.cyrilia.trilogy.micro.model.items.Edge;
import com.cyrilia.trilogy.micro.model.items.NextEnabledSignalEvaluator;
import com.cyrilia.trilogy.micro.model.items.NextSignalEvaluator;
import com.cyrilia.trilogy.micro.model.items.Signal;
import com.cyrilia.trilogy.micro.model.items.Vertex;

import java.util.function.Consumer;

public interface WarningSignalTrait<T extends Signal> extends ModelEntity {
	
	/**
	 * Start vertex of every traversal below.
	 */
	Vertex getVertex();

	/**
	 * Handed to the evaluators to pick the signals that end paths, and the type those end signals
	 * are cast to.
	 */
	Class<T> getNextSignalClass();
	
	default void applyToNextSignal(Consumer<? super T> consumer) {
		for (Path<Vertex, Edge> path : getPathsToNextSignal()) {
			// The cast is unchecked; the signal's type rests on the evaluator built from
			// getNextSignalClass().
			@SuppressWarnings("unchecked")
			T nextSignal = (T) path.endNode().getSignal();
			consumer.accept(nextSignal);
		}
	}
	
	default Iterable<T> getNextSignals() {
		// Each path from the traverser becomes the signal at its end vertex.
		return new IterableWrapper<T, Path<Vertex, Edge>>(getPathsToNextSignal()) {
			@Override
			@SuppressWarnings("unchecked")
			protected T underlyingObjectToObject(Path<Vertex, Edge> path) {
				return (T) path.endNode().getSignal();
			}
		};
	}
	
	/**
	 * Same mapping as getNextSignals, but over paths from getPathsToNextEnabledSignal.
	 */
	default Iterable<T> getEnabledNextSignals() {
		return new IterableWrapper<T, Path<Vertex, Edge>>(getPathsToNextEnabledSignal()) {
			@Override
			@SuppressWarnings("unchecked")
			protected T underlyingObjectToObject(Path<Vertex, Edge> path) {
				return (T) path.endNode().getSignal();
			}
		};
	}
	
	default Traverser<Vertex, Edge> getPathsToNextSignal() {
		return Traversal.traversal(Vertex.class, Edge.class)
				.breadthFirst()
				.expand(new DoubleVertexGraphExpander())
				.uniqueness(Uniqueness.NODE_PATH)
				.evaluator(new NextSignalEvaluator(getNextSignalClass()))
				.traverse(getVertex());
	}
	
	/**
	 * Differs from getPathsToNextSignal only in using NextEnabledSignalEvaluator.
	 */
	default Traverser<Vertex, Edge> getPathsToNextEnabledSignal() {
		return Traversal.traversal(Vertex.class, Edge.class)
				.breadthFirst()
				.expand(new DoubleVertexGraphExpander())
				.uniqueness(Uniqueness.NODE_PATH)
				.evaluator(new NextEnabledSignalEvaluator(getNextSignalClass()))
				.traverse(getVertex());
	}
}
