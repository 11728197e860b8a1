/*
 * Forwards each item event, selected or deselected, to the held panel's
 * jRadioButtonAffiancatoItemStateChanged without inspecting which of the two occurred.
 */
package com.cymelia.graforete2;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class PannelloControlloGrafoReteClosure25
  implements ItemListener
{
  final PannelloControlloGrafoRete pannello;
  
  PannelloControlloGrafoReteClosure25(PannelloControlloGrafoRete pannello)
  {
    this.pannello = pannello;
  }
  
  @Override
  public void itemStateChanged(ItemEvent evt)
  {
    this.pannello.jRadioButtonAffiancatoItemStateChanged(evt);
  }
}
