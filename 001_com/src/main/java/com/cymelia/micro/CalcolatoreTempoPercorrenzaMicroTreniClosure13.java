/*
 * Receives Swing change events and forwards each one unchanged to the calculator's
 * jSpinnerVMaxConvoglioStateChanged method, so all handling stays inside that class.
 */
package com.cymelia.micro;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class CalcolatoreTempoPercorrenzaMicroTreniClosure13 implements ChangeListener
{
  final CalcolatoreTempoPercorrenzaMicroTreni calcolatore;
  
  CalcolatoreTempoPercorrenzaMicroTreniClosure13(CalcolatoreTempoPercorrenzaMicroTreni calcolatore) {
    this.calcolatore = calcolatore;
  }
  
  @Override
  public void stateChanged(ChangeEvent evt) {
    this.calcolatore.jSpinnerVMaxConvoglioStateChanged(evt);
  }
}
