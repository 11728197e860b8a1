package com.cymelia.editor;

/**
 * Marks a window that stays open when the scenario is disconnected: TrenoBase.canDisconnect
 * neither asks it to save nor disposes of it.
 */
public interface PersistentWindow {
}
