/*
 * Sends each item event, both selection and deselection, to the held panel's
 * jCheckBoxLineaSingolaArchiSempliciItemStateChanged, leaving any check on the new state to that
 * method.
 */
package com.cymelia.graforete2;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class PannelloControlloGrafoReteClosure13
  implements ItemListener
{
  final PannelloControlloGrafoRete pannello;
  
  PannelloControlloGrafoReteClosure13(PannelloControlloGrafoRete pannello)
  {
    this.pannello = pannello;
  }
  
  @Override
  public void itemStateChanged(ItemEvent evt)
  {
    this.pannello.jCheckBoxLineaSingolaArchiSempliciItemStateChanged(evt);
  }
}
