/*
 * Receives Swing change events and forwards each one unchanged to the calculator's
 * jSpinnerFrenaturaStateChanged method, so all handling stays inside that class.
 */
package com.cymelia.micro;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class CalcolatoreTempoPercorrenzaMicroTreniClosure7 implements ChangeListener
{
  final CalcolatoreTempoPercorrenzaMicroTreni calcolatore;
  
  CalcolatoreTempoPercorrenzaMicroTreniClosure7(CalcolatoreTempoPercorrenzaMicroTreni calcolatore) {
    this.calcolatore = calcolatore;
  }
  
  @Override
  public void stateChanged(ChangeEvent evt) {
    this.calcolatore.jSpinnerFrenaturaStateChanged(evt);
  }
}
