/*
 * Forwards each action event, such as pressing Enter in the field, to the held panel's
 * jTextFieldThresholdsFromActionPerformed without reading the field's text itself.
 */
package com.cymelia.graforete2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PannelloControlloGrafoReteClosure47
  implements ActionListener
{
  final PannelloControlloGrafoRete pannello;
  
  PannelloControlloGrafoReteClosure47(PannelloControlloGrafoRete pannello)
  {
    this.pannello = pannello;
  }
  
  @Override
  public void actionPerformed(ActionEvent evt)
  {
    this.pannello.jTextFieldThresholdsFromActionPerformed(evt);
  }
}
