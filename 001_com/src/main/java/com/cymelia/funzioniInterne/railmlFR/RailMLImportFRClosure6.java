/*
 * Listens for item-state changes and passes each event unchanged to the owner's
 * jCheckBoxAutoTipoCodice22ItemStateChanged handler on RailMLImportFR.
 */
package com.cymelia.funzioniInterne.railmlFR;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class RailMLImportFRClosure6 implements ItemListener {
   final RailMLImportFR owner;

   RailMLImportFRClosure6(RailMLImportFR owner) {
      this.owner = owner;
   }

   public void itemStateChanged(ItemEvent event) {
      this.owner.jCheckBoxAutoTipoCodice22ItemStateChanged(event);
   }
}
