/*
 * Lets callers register and remove Swing ChangeListeners; the listener arguments are marked
 * non-null.
 */
package com.cyrilia.trilogy;

import javax.swing.event.ChangeListener;

import org.netbeans.api.annotations.common.NonNull;

public interface Listenable {
    public void addChangeListener(@NonNull ChangeListener listener);
    public void removeChangeListener(@NonNull ChangeListener listener);
}
