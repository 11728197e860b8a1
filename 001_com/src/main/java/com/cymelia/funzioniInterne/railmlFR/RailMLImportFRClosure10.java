/*
 * Listens for item-state changes and passes each event unchanged to the owner's
 * jCheckBoxForzaBeginEndFermate22ItemStateChanged handler.
 */
package com.cymelia.funzioniInterne.railmlFR;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class RailMLImportFRClosure10 implements ItemListener {
   final RailMLImportFR owner;

   RailMLImportFRClosure10(RailMLImportFR owner) {
      this.owner = owner;
   }

   public void itemStateChanged(ItemEvent event) {
      this.owner.jCheckBoxForzaBeginEndFermate22ItemStateChanged(event);
   }
}
