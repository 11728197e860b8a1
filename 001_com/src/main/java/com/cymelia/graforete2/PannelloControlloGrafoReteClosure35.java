/*
 * Forwards each action event unchanged to the held panel's jComboBoxFontFamilyActionPerformed; the
 * listener adds no logic and holds only the final panel reference.
 */
package com.cymelia.graforete2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PannelloControlloGrafoReteClosure35
  implements ActionListener
{
  final PannelloControlloGrafoRete pannello;
  
  PannelloControlloGrafoReteClosure35(PannelloControlloGrafoRete pannello)
  {
    this.pannello = pannello;
  }
  
  @Override
  public void actionPerformed(ActionEvent evt)
  {
    this.pannello.jComboBoxFontFamilyActionPerformed(evt);
  }
}
