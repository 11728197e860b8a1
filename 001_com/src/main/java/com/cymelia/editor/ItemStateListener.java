/*
 * Item listener that forwards every selection or deselection event unchanged to the editor's
 * onTipoCodiceChanged.
 */
package com.cymelia.editor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ItemStateListener implements ItemListener {

    final LocalityEditor mainWindow;

    ItemStateListener(LocalityEditor mainWindow) {
        this.mainWindow = mainWindow;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        mainWindow.onTipoCodiceChanged(e);
    }
}
