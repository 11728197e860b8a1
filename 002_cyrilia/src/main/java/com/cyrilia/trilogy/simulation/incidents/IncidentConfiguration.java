package com.cyrilia.trilogy.simulation.incidents;

import com.cyrilia.trilogy.ValidableTrait;
import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;

import java.beans.PropertyChangeListener;

/**
 * Configuration of an incident. Implementations need a no-arg constructor that sets up a default configuration, and
 * notify property changes to their listeners.
 */
public interface IncidentConfiguration extends ValidableTrait {

    /**
     * Add a property change listener to notify changes on a configuration of this incident template.
     *
     * @param listener a property change listener.
     */
    public void addPropertyChangeListener (PropertyChangeListener listener);

    /**
     * Remove a property change listener.
     *
     * @param listener a property change listener.
     */
    public void removePropertyChangeListener (PropertyChangeListener listener);

    /**
     * Return a brief textual description of a configuration of the incident.
     *
     * @return description.
     */
    String getConfigurationDescription (MeasureUnitConversion measureUnitConversion);
}
