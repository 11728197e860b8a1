/*
 * Adapts window events for the calculator: when the window is about to close, windowClosing passes
 * the event unchanged to its formWindowClosing method.
 */
package com.cymelia.micro;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CalcolatoreTempoPercorrenzaMicroTreniClosure
  extends WindowAdapter
{
  final CalcolatoreTempoPercorrenzaMicroTreni calcolatore;
  
  CalcolatoreTempoPercorrenzaMicroTreniClosure(CalcolatoreTempoPercorrenzaMicroTreni calcolatore) {
    this.calcolatore = calcolatore;
  }
  
  @Override
  public void windowClosing(WindowEvent evt)
  {
    this.calcolatore.formWindowClosing(evt);
  }
}
