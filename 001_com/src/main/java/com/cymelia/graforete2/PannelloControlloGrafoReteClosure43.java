/*
 * Relays every change event from its source into the held panel's
 * jSpinnerUICMaxLineWidthStateChanged; no filtering happens here, so each value change reaches
 * that method.
 */
package com.cymelia.graforete2;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class PannelloControlloGrafoReteClosure43
  implements ChangeListener
{
  final PannelloControlloGrafoRete pannello;
  
  PannelloControlloGrafoReteClosure43(PannelloControlloGrafoRete pannello)
  {
    this.pannello = pannello;
  }
  
  @Override
  public void stateChanged(ChangeEvent evt)
  {
    this.pannello.jSpinnerUICMaxLineWidthStateChanged(evt);
  }
}
