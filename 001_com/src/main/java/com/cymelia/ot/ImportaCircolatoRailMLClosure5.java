/*
 * Forwards each item state change to the frame's jComboBoxTipiCodiceItemStateChanged handler,
 * passing the event unchanged to the frame fixed at construction.
 */
package com.cymelia.ot;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ImportaCircolatoRailMLClosure5 implements ItemListener {
   final ImportaCircolatoRailML frame;

   ImportaCircolatoRailMLClosure5(ImportaCircolatoRailML frame) {
      this.frame = frame;
   }

   @Override
   public void itemStateChanged(ItemEvent event) {
      this.frame.jComboBoxTipiCodiceItemStateChanged(event);
   }
}
