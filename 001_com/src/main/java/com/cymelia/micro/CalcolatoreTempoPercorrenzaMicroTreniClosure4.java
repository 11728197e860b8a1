/*
 * Receives action events and forwards each one unchanged to the calculator's
 * jCheckBoxLegaZoomXActionPerformed method, so all handling stays inside that class.
 */
package com.cymelia.micro;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CalcolatoreTempoPercorrenzaMicroTreniClosure4 implements ActionListener
{
  final CalcolatoreTempoPercorrenzaMicroTreni calcolatore;
  
  CalcolatoreTempoPercorrenzaMicroTreniClosure4(CalcolatoreTempoPercorrenzaMicroTreni calcolatore) {
    this.calcolatore = calcolatore;
  }
  
  @Override
  public void actionPerformed(ActionEvent evt) {
    this.calcolatore.jCheckBoxLegaZoomXActionPerformed(evt);
  }
}
