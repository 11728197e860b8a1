/*
 * Forwards each item event, both selection and deselection, to the held panel's
 * jCheckBoxArchiQualitaAltaItemStateChanged without inspecting which one occurred.
 */
package com.cymelia.graforete2;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class PannelloControlloGrafoReteClosure19
  implements ItemListener
{
  final PannelloControlloGrafoRete pannello;
  
  PannelloControlloGrafoReteClosure19(PannelloControlloGrafoRete pannello)
  {
    this.pannello = pannello;
  }
  
  @Override
  public void itemStateChanged(ItemEvent evt)
  {
    this.pannello.jCheckBoxArchiQualitaAltaItemStateChanged(evt);
  }
}
