/*
 * Forwards each item event, both selection and deselection, to the held panel's
 * jRadioButtonNoColoriItemStateChanged without inspecting which one occurred.
 */
package com.cymelia.graforete2;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class PannelloControlloGrafoReteClosure22
  implements ItemListener
{
  final PannelloControlloGrafoRete pannello;
  
  PannelloControlloGrafoReteClosure22(PannelloControlloGrafoRete pannello)
  {
    this.pannello = pannello;
  }
  
  @Override
  public void itemStateChanged(ItemEvent evt)
  {
    this.pannello.jRadioButtonNoColoriItemStateChanged(evt);
  }
}
