/*
 * Forwards every action event to the panel's jMenuItemSchedaTrenoCActionPerformed, holding only
 * the panel given at construction and adding no logic of its own.
 */
package com.cymelia.occupazioneBinari;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OccupazioneBinariCircolatoPanelClosure implements ActionListener {
       final OccupazioneBinariCircolatoPanel panel;

        OccupazioneBinariCircolatoPanelClosure(OccupazioneBinariCircolatoPanel panel) {
             this.panel = panel;
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            panel.jMenuItemSchedaTrenoCActionPerformed(evt);
        }
    }
