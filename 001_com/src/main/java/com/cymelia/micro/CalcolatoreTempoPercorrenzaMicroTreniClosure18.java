/*
 * Receives action events and forwards each one unchanged to the calculator's
 * jButtonSaveImageActionPerformed method, so all handling stays inside that class.
 */
package com.cymelia.micro;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CalcolatoreTempoPercorrenzaMicroTreniClosure18 implements ActionListener
{
  final CalcolatoreTempoPercorrenzaMicroTreni calcolatore;
  
  CalcolatoreTempoPercorrenzaMicroTreniClosure18(CalcolatoreTempoPercorrenzaMicroTreni calcolatore) {
    this.calcolatore = calcolatore;
  }
  
  @Override
  public void actionPerformed(ActionEvent evt) {
    this.calcolatore.jButtonSaveImageActionPerformed(evt);
  }
}
