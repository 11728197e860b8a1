/*
 * Receives item selection events and forwards each one unchanged to the calculator's
 * jCheckBoxTransitiItemStateChanged method, so all handling stays inside that class.
 */
package com.cymelia.micro;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class CalcolatoreTempoPercorrenzaMicroTreniClosure3 implements ItemListener
{
  final CalcolatoreTempoPercorrenzaMicroTreni calcolatore;
  
  CalcolatoreTempoPercorrenzaMicroTreniClosure3(CalcolatoreTempoPercorrenzaMicroTreni calcolatore) {
    this.calcolatore = calcolatore;
  }
  
  @Override
  public void itemStateChanged(ItemEvent evt) {
    this.calcolatore.jCheckBoxTransitiItemStateChanged(evt);
  }
}
