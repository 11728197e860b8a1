/*
 * Adds listener registration to a unit conversion so callers can be notified of its property
 * changes.
 */
package com.cyrilia.trilogy.common.measures;

import java.beans.PropertyChangeListener;

public interface MutableMeasureUnitConversion extends MeasureUnitConversion {
    void addPropertyChangeListener(PropertyChangeListener listener);
    void removePropertyChangeListener(PropertyChangeListener listener);
}
