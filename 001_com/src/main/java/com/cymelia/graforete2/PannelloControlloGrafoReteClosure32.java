/*
 * Forwards each action event unchanged to the held panel's
 * jCheckBoxShowColoredLayerActionPerformed; action events carry no deselect notice, so that
 * handler must read the box state itself.
 */
package com.cymelia.graforete2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PannelloControlloGrafoReteClosure32
  implements ActionListener
{
  final PannelloControlloGrafoRete pannello;
  
  PannelloControlloGrafoReteClosure32(PannelloControlloGrafoRete pannello)
  {
    this.pannello = pannello;
  }
  
  @Override
  public void actionPerformed(ActionEvent evt)
  {
    this.pannello.jCheckBoxShowColoredLayerActionPerformed(evt);
  }
}
