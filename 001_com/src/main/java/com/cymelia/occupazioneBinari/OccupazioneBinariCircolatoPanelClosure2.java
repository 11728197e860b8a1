/*
 * Forwards every action event to the panel's jMenuItemDuplicaTrenoCActionPerformed, holding only
 * the panel given at construction and adding no logic.
 */
package com.cymelia.occupazioneBinari;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OccupazioneBinariCircolatoPanelClosure2 implements ActionListener {
    final OccupazioneBinariCircolatoPanel panel;

        OccupazioneBinariCircolatoPanelClosure2(OccupazioneBinariCircolatoPanel panel) {
            this.panel = panel;
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            panel.jMenuItemDuplicaTrenoCActionPerformed(evt);
        }
    }
