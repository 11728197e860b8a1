/*
 * Receives Swing change events and forwards each one unchanged to the calculator's
 * jSpinnerAccelerazioneStateChanged method, so all handling stays inside that class.
 */
package com.cymelia.micro;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class CalcolatoreTempoPercorrenzaMicroTreniClosure5 implements ChangeListener
{
  final CalcolatoreTempoPercorrenzaMicroTreni calcolatore;
  
  CalcolatoreTempoPercorrenzaMicroTreniClosure5(CalcolatoreTempoPercorrenzaMicroTreni calcolatore) {
    this.calcolatore = calcolatore;
  }
  
  @Override
  public void stateChanged(ChangeEvent evt) {
    this.calcolatore.jSpinnerAccelerazioneStateChanged(evt);
  }
}
