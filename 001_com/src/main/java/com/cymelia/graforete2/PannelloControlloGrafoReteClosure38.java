/*
 * Sends each item event, both selection and deselection, to the held panel's
 * jCheckBoxMostraLocalitaSenzaCoordinateItemStateChanged, leaving any check on the new state to
 * that method.
 */
package com.cymelia.graforete2;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class PannelloControlloGrafoReteClosure38
  implements ItemListener
{
  final PannelloControlloGrafoRete pannello;
  
  PannelloControlloGrafoReteClosure38(PannelloControlloGrafoRete pannello)
  {
    this.pannello = pannello;
  }
  
  @Override
  public void itemStateChanged(ItemEvent evt)
  {
    this.pannello.jCheckBoxMostraLocalitaSenzaCoordinateItemStateChanged(evt);
  }
}
