/*
 * Passes every item event, selected or deselected, to the held panel's
 * jCheckBoxLockDimensioniArchiItemStateChanged; the listener itself makes no decision on the
 * state.
 */
package com.cymelia.graforete2;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class PannelloControlloGrafoReteClosure18
  implements ItemListener
{
  final PannelloControlloGrafoRete pannello;
  
  PannelloControlloGrafoReteClosure18(PannelloControlloGrafoRete pannello)
  {
    this.pannello = pannello;
  }
  
  @Override
  public void itemStateChanged(ItemEvent evt)
  {
    this.pannello.jCheckBoxLockDimensioniArchiItemStateChanged(evt);
  }
}
