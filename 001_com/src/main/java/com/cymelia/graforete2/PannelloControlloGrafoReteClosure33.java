/*
 * Passes every action event straight to the held panel's jButtonSetLayerColorActionPerformed,
 * keeping no state beyond the panel reference fixed at construction.
 */
package com.cymelia.graforete2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PannelloControlloGrafoReteClosure33
  implements ActionListener
{
  final PannelloControlloGrafoRete pannello;
  
  PannelloControlloGrafoReteClosure33(PannelloControlloGrafoRete pannello)
  {
    this.pannello = pannello;
  }
  
  @Override
  public void actionPerformed(ActionEvent evt)
  {
    this.pannello.jButtonSetLayerColorActionPerformed(evt);
  }
}
