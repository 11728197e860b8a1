/*
 * Relays every change event from its source into the held panel's
 * jSpinnerTitleFontSizeStateChanged; no filtering happens here, so each value change reaches that
 * method.
 */
package com.cymelia.graforete2;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class PannelloControlloGrafoReteClosure31
  implements ChangeListener
{
  final PannelloControlloGrafoRete pannello;
  
  PannelloControlloGrafoReteClosure31(PannelloControlloGrafoRete pannello)
  {
    this.pannello = pannello;
  }
  
  @Override
  public void stateChanged(ChangeEvent evt)
  {
    this.pannello.jSpinnerTitleFontSizeStateChanged(evt);
  }
}
