/*
 * Forwards each action event unchanged to the held panel's
 * jButtonPosizionaLocalitaActionPerformed; the listener keeps no state beyond the panel reference
 * set at construction.
 */
package com.cymelia.graforete2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PannelloControlloGrafoReteClosure37
  implements ActionListener
{
  final PannelloControlloGrafoRete pannello;
  
  PannelloControlloGrafoReteClosure37(PannelloControlloGrafoRete pannello)
  {
    this.pannello = pannello;
  }
  
  @Override
  public void actionPerformed(ActionEvent evt)
  {
    this.pannello.jButtonPosizionaLocalitaActionPerformed(evt);
  }
}
