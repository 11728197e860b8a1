/*
 * Window listener that forwards each window-closing event to formWindowClosing on the
 * ExportDatiCreaListeCircolato dialog it was built with, so that dialog handles its own shutdown.
 */
package com.cymelia.circolato.creaListe;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ExportDatiCreaListeCircolatoClosure extends WindowAdapter {
   final ExportDatiCreaListeCircolato circolato;

   ExportDatiCreaListeCircolatoClosure(final ExportDatiCreaListeCircolato circolato) {
      super();
      this.circolato = circolato;
   }

   @Override
   public void windowClosing(WindowEvent e) {
      this.circolato.formWindowClosing(e);
   }
}
