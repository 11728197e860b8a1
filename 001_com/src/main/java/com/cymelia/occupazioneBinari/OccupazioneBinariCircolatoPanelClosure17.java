/*
 * Forwards every mouse wheel movement to the panel's formMouseWheelMoved, holding only the panel
 * given at construction and adding no logic of its own.
 */
package com.cymelia.occupazioneBinari;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

class OccupazioneBinariCircolatoPanelClosure17 implements MouseWheelListener {
        final OccupazioneBinariCircolatoPanel panel;

        OccupazioneBinariCircolatoPanelClosure17(OccupazioneBinariCircolatoPanel panel) {
            this.panel = panel;
        }

        @Override
        public void mouseWheelMoved(MouseWheelEvent evt) {
            panel.formMouseWheelMoved(evt);
        }
    }
