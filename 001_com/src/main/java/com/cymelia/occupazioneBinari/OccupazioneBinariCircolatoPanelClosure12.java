/*
 * Forwards every action event to the panel's jMenuItemPasseggeriActionPerformed, holding only the
 * panel given at construction and adding no logic of its own.
 */
package com.cymelia.occupazioneBinari;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OccupazioneBinariCircolatoPanelClosure12  implements ActionListener {
        final OccupazioneBinariCircolatoPanel panel;

        OccupazioneBinariCircolatoPanelClosure12(OccupazioneBinariCircolatoPanel panel) {
          this.panel = panel;   
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            panel.jMenuItemPasseggeriActionPerformed(evt);
        }
    }
