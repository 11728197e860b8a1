/*
 * Creates an object without arguments.
 */
package com.cyrilia.trilogy.simulator.factory;

public interface SingletonFactory {

    Object createInstance();
}
