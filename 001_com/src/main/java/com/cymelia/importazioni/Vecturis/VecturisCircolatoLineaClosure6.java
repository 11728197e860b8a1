/*
 * Adapts a Swing ActionListener callback into a call on the held VecturisCircolatoLinea, passing
 * the event unchanged to jButtonStartStopActionPerformed.
 */
package com.cymelia.importazioni.Vecturis;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class VecturisCircolatoLineaClosure6 implements ActionListener {
   final VecturisCircolatoLinea linea;

   VecturisCircolatoLineaClosure6(VecturisCircolatoLinea linea) {
      this.linea = linea;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.linea.jButtonStartStopActionPerformed(event);
   }
}
