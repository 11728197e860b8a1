/*
 * Passes every action event, such as pressing Enter in the field, to the held panel's
 * jTextFieldTransparencyValueActionPerformed without reading the field's text itself.
 */
package com.cymelia.graforete2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PannelloControlloGrafoReteClosure36
  implements ActionListener
{
  final PannelloControlloGrafoRete pannello;
  
  PannelloControlloGrafoReteClosure36(PannelloControlloGrafoRete pannello)
  {
    this.pannello = pannello;
  }
  
  @Override
  public void actionPerformed(ActionEvent evt)
  {
    this.pannello.jTextFieldTransparencyValueActionPerformed(evt);
  }
}
