/*
 * Forwards every item state change, whether selection or deselection, to the panel's
 * jMenuItemPasseggeriItemStateChanged, holding only the panel given at construction.
 */
package com.cymelia.occupazioneBinari;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class OccupazioneBinariCircolatoPanelClosure11 implements ItemListener {
     final OccupazioneBinariCircolatoPanel panel;

        OccupazioneBinariCircolatoPanelClosure11(OccupazioneBinariCircolatoPanel panel) {
            this.panel = panel;
        }

        @Override
        public void itemStateChanged(ItemEvent evt) {
            panel.jMenuItemPasseggeriItemStateChanged(evt);
        }
    }
