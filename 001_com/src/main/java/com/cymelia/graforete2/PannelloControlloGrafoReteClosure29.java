/*
 * Forwards each action event unchanged to the held panel's
 * jButtonResetDefaultTitleActionPerformed; the listener keeps no state beyond the panel reference
 * set at construction.
 */
package com.cymelia.graforete2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PannelloControlloGrafoReteClosure29
  implements ActionListener
{
  final PannelloControlloGrafoRete pannello;
  
  PannelloControlloGrafoReteClosure29(PannelloControlloGrafoRete pannello)
  {
    this.pannello = pannello;
  }
  
  @Override
  public void actionPerformed(ActionEvent evt)
  {
    this.pannello.jButtonResetDefaultTitleActionPerformed(evt);
  }
}
