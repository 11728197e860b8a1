/*
 * Action listener that passes every event it receives to jCheckBoxSimulatedDataActionPerformed on
 * the ExportDatiCreaListeCircolato dialog it was built with.
 */
package com.cymelia.circolato.creaListe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExportDatiCreaListeCircolatoClosure3 implements ActionListener {
   final ExportDatiCreaListeCircolato circolato;

   ExportDatiCreaListeCircolatoClosure3(final ExportDatiCreaListeCircolato circolato) {
      this.circolato = circolato;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      this.circolato.jCheckBoxSimulatedDataActionPerformed(e);
   }
}
