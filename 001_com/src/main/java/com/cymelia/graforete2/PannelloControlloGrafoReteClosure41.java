/*
 * Passes every action event straight to the held panel's jButtonSelectAllActionPerformed, adding
 * no logic; the final panel reference is set once at construction.
 */
package com.cymelia.graforete2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PannelloControlloGrafoReteClosure41
  implements ActionListener
{
  final PannelloControlloGrafoRete pannello;
  
  PannelloControlloGrafoReteClosure41(PannelloControlloGrafoRete pannello)
  {
    this.pannello = pannello;
  }
  
  @Override
  public void actionPerformed(ActionEvent evt)
  {
    this.pannello.jButtonSelectAllActionPerformed(evt);
  }
}
