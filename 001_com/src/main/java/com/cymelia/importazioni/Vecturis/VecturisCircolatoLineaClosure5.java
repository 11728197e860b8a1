/*
 * Adapts a Swing ActionListener callback into a call on the held VecturisCircolatoLinea, passing
 * the event unchanged to jButtonDirectoryActionPerformed.
 */
package com.cymelia.importazioni.Vecturis;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class VecturisCircolatoLineaClosure5 implements ActionListener {
   final VecturisCircolatoLinea linea;

   VecturisCircolatoLineaClosure5(VecturisCircolatoLinea linea) {
      this.linea = linea;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.linea.jButtonDirectoryActionPerformed(event);
   }
}
