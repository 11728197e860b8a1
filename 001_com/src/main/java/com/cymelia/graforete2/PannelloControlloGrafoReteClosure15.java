/*
 * Relays every change event from its source into the held panel's
 * jSpinnerDistanzaArchiSempliciStateChanged; the final panel reference set at construction is the
 * only state kept.
 */
package com.cymelia.graforete2;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class PannelloControlloGrafoReteClosure15
  implements ChangeListener
{
  final PannelloControlloGrafoRete pannello;
  
  PannelloControlloGrafoReteClosure15(PannelloControlloGrafoRete pannello)
  {
    this.pannello = pannello;
  }
  
  @Override
  public void stateChanged(ChangeEvent evt)
  {
    this.pannello.jSpinnerDistanzaArchiSempliciStateChanged(evt);
  }
}
