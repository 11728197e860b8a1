/*
 * Relays every change event from its source into the held panel's
 * jSliderControlloTrasparenzaStateChanged, including intermediate values while the slider is still
 * being adjusted.
 */
package com.cymelia.graforete2;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class PannelloControlloGrafoReteClosure20
  implements ChangeListener
{
  final PannelloControlloGrafoRete pannello;
  
  PannelloControlloGrafoReteClosure20(PannelloControlloGrafoRete pannello)
  {
    this.pannello = pannello;
  }
  
  @Override
  public void stateChanged(ChangeEvent evt)
  {
    this.pannello.jSliderControlloTrasparenzaStateChanged(evt);
  }
}
