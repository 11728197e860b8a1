/*
 * Forwards every action event to the panel's
 * jMenuItemScollegaGiroMaterialeFamigliaActionPerformed, holding only the panel given at
 * construction and adding no logic of its own.
 */
package com.cymelia.occupazioneBinari;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OccupazioneBinariCircolatoPanelClosure8 implements ActionListener {
     final   OccupazioneBinariCircolatoPanel panel;

        OccupazioneBinariCircolatoPanelClosure8(OccupazioneBinariCircolatoPanel panel) {
            this.panel = panel;
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            panel.jMenuItemScollegaGiroMaterialeFamigliaActionPerformed(evt);
        }
    }
