/*
 * Forwards checkbox item changes to MapSettingsPanel.onZoomChanged, whether selected or
 * deselected.
 */
package com.cymelia.fondamentali.grafica.geo;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ZoomListener implements ItemListener {
    final MapSettingsPanel panel;
    ZoomListener(MapSettingsPanel panel) {this.panel=panel;}

    @Override
    public void itemStateChanged(ItemEvent evt) {panel.onZoomChanged(evt);}
}
