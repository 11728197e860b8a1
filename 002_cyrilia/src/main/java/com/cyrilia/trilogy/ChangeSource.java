/*
 * Marks objects that can register listeners for property change events.
 */
package com.cyrilia.trilogy;

import java.beans.PropertyChangeListener;

public interface ChangeSource {
    public void addPropertyChangeListener(PropertyChangeListener l);
}
