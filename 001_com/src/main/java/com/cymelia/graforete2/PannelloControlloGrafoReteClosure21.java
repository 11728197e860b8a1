/*
 * Sends each item event, selected or deselected, to the held panel's
 * jRadioButtonColoriStandardItemStateChanged; any check on the new state is left to that method.
 */
package com.cymelia.graforete2;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class PannelloControlloGrafoReteClosure21
  implements ItemListener
{
  final PannelloControlloGrafoRete pannello;
  
  PannelloControlloGrafoReteClosure21(PannelloControlloGrafoRete pannello)
  {
    this.pannello = pannello;
  }
  
  @Override
  public void itemStateChanged(ItemEvent evt)
  {
    this.pannello.jRadioButtonColoriStandardItemStateChanged(evt);
  }
}
