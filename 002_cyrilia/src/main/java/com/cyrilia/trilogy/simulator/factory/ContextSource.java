/*
 * Supplies a collection of objects that serve as context.
 */
package com.cyrilia.trilogy.simulator.factory;

import java.util.Collection;

public interface ContextSource {

    Collection<Object> getContext();
}
