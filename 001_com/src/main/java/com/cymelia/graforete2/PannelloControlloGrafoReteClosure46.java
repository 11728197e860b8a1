/*
 * Passes focus-lost events to the held panel's jTextFieldThresholdsFromFocusLost; focus gains keep
 * FocusAdapter's empty default and are ignored.
 */
package com.cymelia.graforete2;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class PannelloControlloGrafoReteClosure46
  extends FocusAdapter
{
  final PannelloControlloGrafoRete pannello;
  
  PannelloControlloGrafoReteClosure46(PannelloControlloGrafoRete pannello)
  {
    this.pannello = pannello;
  }
  
  @Override
  public void focusLost(FocusEvent evt)
  {
    this.pannello.jTextFieldThresholdsFromFocusLost(evt);
  }
}
