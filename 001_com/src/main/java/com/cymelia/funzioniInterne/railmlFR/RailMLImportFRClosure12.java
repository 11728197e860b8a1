/*
 * Listens for item-state changes and passes each event unchanged to the owner's
 * jCheckBoxForzaImportTreniSenzaCategoria22ItemStateChanged handler.
 */
package com.cymelia.funzioniInterne.railmlFR;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class RailMLImportFRClosure12 implements ItemListener {
   final RailMLImportFR owner;

   RailMLImportFRClosure12(RailMLImportFR owner) {
      this.owner = owner;
   }

   public void itemStateChanged(ItemEvent event) {
      this.owner.jCheckBoxForzaImportTreniSenzaCategoria22ItemStateChanged(event);
   }
}
