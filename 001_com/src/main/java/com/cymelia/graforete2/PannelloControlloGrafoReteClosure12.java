/*
 * Relays every change event from its source into the held panel's
 * jSpinnerDistanzaArchiDoppiStateChanged; the panel reference is final, so one instance always
 * targets the same panel.
 */
package com.cymelia.graforete2;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class PannelloControlloGrafoReteClosure12
  implements ChangeListener
{
  final PannelloControlloGrafoRete pannello;
  
  PannelloControlloGrafoReteClosure12(PannelloControlloGrafoRete pannello)
  {
    this.pannello = pannello;
  }
  
  @Override
  public void stateChanged(ChangeEvent evt)
  {
    this.pannello.jSpinnerDistanzaArchiDoppiStateChanged(evt);
  }
}
