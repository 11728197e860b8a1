/*
 * Receives Swing change events and forwards each one unchanged to the calculator's
 * jSpinnerAderenzaStateChanged method, so all handling stays inside that class.
 */
package com.cymelia.micro;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class CalcolatoreTempoPercorrenzaMicroTreniClosure11 implements ChangeListener
{
  final CalcolatoreTempoPercorrenzaMicroTreni calcolatore;
  
  CalcolatoreTempoPercorrenzaMicroTreniClosure11(CalcolatoreTempoPercorrenzaMicroTreni calcolatore) {
    this.calcolatore = calcolatore;
  }
  
  @Override
  public void stateChanged(ChangeEvent evt) {
    this.calcolatore.jSpinnerAderenzaStateChanged(evt);
  }
}
