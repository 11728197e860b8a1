/*
 * Iterable over T elements that also reports an initial state of type S.
 */
package com.cyrilia.trilogy.simulation.state;

public interface IterableWithInitialState<T, S> extends Iterable<T> {
	
	S initialState();
	
}
