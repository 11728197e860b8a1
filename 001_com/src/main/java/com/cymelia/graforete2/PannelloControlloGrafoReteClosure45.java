/*
 * Passes each action event to the held panel's jRadioButtonThresholdsColorsActionPerformed; action
 * events fire only when the button is activated, never when it is deselected.
 */
package com.cymelia.graforete2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PannelloControlloGrafoReteClosure45
  implements ActionListener
{
  final PannelloControlloGrafoRete pannello;
  
  PannelloControlloGrafoReteClosure45(PannelloControlloGrafoRete pannello)
  {
    this.pannello = pannello;
  }
  
  @Override
  public void actionPerformed(ActionEvent evt)
  {
    this.pannello.jRadioButtonThresholdsColorsActionPerformed(evt);
  }
}
