/*
 * Receives action events and forwards each one unchanged to the calculator's
 * jComboBoxTipoGraficoActionPerformed method, so all handling stays inside that class.
 */
package com.cymelia.micro;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CalcolatoreTempoPercorrenzaMicroTreniClosure2 implements ActionListener
{
  final CalcolatoreTempoPercorrenzaMicroTreni calcolatore;
  
  CalcolatoreTempoPercorrenzaMicroTreniClosure2(CalcolatoreTempoPercorrenzaMicroTreni calcolatore) {
    this.calcolatore = calcolatore;
  }
  
  @Override
  public void actionPerformed(ActionEvent evt) {
    this.calcolatore.jComboBoxTipoGraficoActionPerformed(evt);
  }
}
