/*
 * Passes every action event straight to the held panel's jButtonSetTitleColorActionPerformed,
 * adding no logic; the final panel reference is set once at construction.
 */
package com.cymelia.graforete2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PannelloControlloGrafoReteClosure30
  implements ActionListener
{
  final PannelloControlloGrafoRete pannello;
  
  PannelloControlloGrafoReteClosure30(PannelloControlloGrafoRete pannello)
  {
    this.pannello = pannello;
  }
  
  @Override
  public void actionPerformed(ActionEvent evt)
  {
    this.pannello.jButtonSetTitleColorActionPerformed(evt);
  }
}
