/*
 * Sends each item event, both selection and deselection, to the held panel's
 * jRadioButtonSovrappostoItemStateChanged, leaving any check on the new state to that method.
 */
package com.cymelia.graforete2;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class PannelloControlloGrafoReteClosure24
  implements ItemListener
{
  final PannelloControlloGrafoRete pannello;
  
  PannelloControlloGrafoReteClosure24(PannelloControlloGrafoRete pannello)
  {
    this.pannello = pannello;
  }
  
  @Override
  public void itemStateChanged(ItemEvent evt)
  {
    this.pannello.jRadioButtonSovrappostoItemStateChanged(evt);
  }
}
