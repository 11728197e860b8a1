/*
 * Forwards each action event unchanged to the held panel's jButtonSalvaComeActionPerformed; the
 * listener keeps no state beyond the panel reference fixed at construction.
 */
package com.cymelia.graforete2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PannelloControlloGrafoReteClosure10
  implements ActionListener
{
  final PannelloControlloGrafoRete pannello;
  
  PannelloControlloGrafoReteClosure10(PannelloControlloGrafoRete pannello)
  {
    this.pannello = pannello;
  }
  
  @Override
  public void actionPerformed(ActionEvent evt)
  {
    this.pannello.jButtonSalvaComeActionPerformed(evt);
  }
}
