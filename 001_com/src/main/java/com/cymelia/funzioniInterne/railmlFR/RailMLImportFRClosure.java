/*
 * Forwards the window-closing event of the frame it is registered on, unchanged, to
 * RailMLImportFR.formWindowClosing.
 */
package com.cymelia.funzioniInterne.railmlFR;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class RailMLImportFRClosure extends WindowAdapter {
   final RailMLImportFR owner;

   RailMLImportFRClosure(RailMLImportFR owner) {
      this.owner = owner;
   }

   public void windowClosing(WindowEvent event) {
      this.owner.formWindowClosing(event);
   }
}
