/*
 * Forwards each action event from the map type combo to MapSettingsPanel.onMapTypeChanged.
 */
package com.cymelia.fondamentali.grafica.geo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MapTypeListener implements ActionListener {
    final MapSettingsPanel panel;
    MapTypeListener(MapSettingsPanel panel) {this.panel=panel;}
    
    @Override
    public void actionPerformed(ActionEvent evt) {panel.onMapTypeChanged(evt);}
}
