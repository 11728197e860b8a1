/*
 * Forwards each action event from the provider combo to MapSettingsPanel.onProviderChanged.
 */
package com.cymelia.fondamentali.grafica.geo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ProviderListener implements ActionListener {
    final MapSettingsPanel panel;
    ProviderListener(MapSettingsPanel panel) {this.panel=panel;}
    
    @Override
    public void actionPerformed(ActionEvent evt) {panel.onProviderChanged(evt);}
}
