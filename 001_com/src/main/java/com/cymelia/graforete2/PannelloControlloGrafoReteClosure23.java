/*
 * Passes every item event, selected or deselected, to the held panel's
 * jRadioButtonColoriTipoArcoItemStateChanged; the listener makes no decision on the state itself.
 */
package com.cymelia.graforete2;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class PannelloControlloGrafoReteClosure23
  implements ItemListener
{
  final PannelloControlloGrafoRete pannello;
  
  PannelloControlloGrafoReteClosure23(PannelloControlloGrafoRete pannello)
  {
    this.pannello = pannello;
  }
  
  @Override
  public void itemStateChanged(ItemEvent evt)
  {
    this.pannello.jRadioButtonColoriTipoArcoItemStateChanged(evt);
  }
}
