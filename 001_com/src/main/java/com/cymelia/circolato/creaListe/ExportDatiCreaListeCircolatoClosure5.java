/*
 * Action listener that passes every event it receives to jButtonExportActionPerformed on the
 * ExportDatiCreaListeCircolato dialog it was built with.
 */
package com.cymelia.circolato.creaListe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExportDatiCreaListeCircolatoClosure5 implements ActionListener {
   final ExportDatiCreaListeCircolato circolato;

   ExportDatiCreaListeCircolatoClosure5(final ExportDatiCreaListeCircolato circolato) {
      this.circolato = circolato;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      this.circolato.jButtonExportActionPerformed(e);
   }
}
