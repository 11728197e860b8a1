/*
 * Declares an event that exposes a result of type T through getResult.
 */
package com.cyrilia.trilogy.simulator;

public interface EventWithFeedback<T> {

    T getResult();

}
