/*
 * Forwards mouse clicks, presses and releases to the matching form handlers on the panel. Enter,
 * exit, wheel, drag and move events reach MouseAdapter's empty defaults and are ignored unless
 * registered elsewhere.
 */
package com.cymelia.occupazioneBinari;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class OccupazioneBinariCircolatoPanelClosure18 extends MouseAdapter {
        final OccupazioneBinariCircolatoPanel panel;

        OccupazioneBinariCircolatoPanelClosure18(OccupazioneBinariCircolatoPanel panel) {
            this.panel = panel;
        }

        @Override
        public void mouseClicked(MouseEvent evt) {
            panel.formMouseClicked(evt);
        }

        @Override
        public void mousePressed(MouseEvent evt) {
            panel.formMousePressed(evt);
        }

        @Override
        public void mouseReleased(MouseEvent evt) {
            panel.formMouseReleased(evt);
        }
    }
