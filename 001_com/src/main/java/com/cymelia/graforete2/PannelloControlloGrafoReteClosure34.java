/*
 * Relays every change event from its source into the held panel's
 * jSliderColoredLayerTransparencyStateChanged, including intermediate values while the slider is
 * still being dragged.
 */
package com.cymelia.graforete2;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class PannelloControlloGrafoReteClosure34
  implements ChangeListener
{
  final PannelloControlloGrafoRete pannello;
  
  PannelloControlloGrafoReteClosure34(PannelloControlloGrafoRete pannello)
  {
    this.pannello = pannello;
  }
  
  @Override
  public void stateChanged(ChangeEvent evt)
  {
    this.pannello.jSliderColoredLayerTransparencyStateChanged(evt);
  }
}
