/*
 * Contract for an amendment's settings: they can be validated and must notify property-change
 * listeners, which AmendmentInstance uses to relay configuration edits.
 */
package com.cyrilia.trilogy.simulation.amendments;

import com.cyrilia.trilogy.ValidableTrait;

import java.beans.PropertyChangeListener;

public interface AmendmentConfiguration extends ValidableTrait {

    public void addPropertyChangeListener(PropertyChangeListener listener);

    public void removePropertyChangeListener(PropertyChangeListener listener);

}
