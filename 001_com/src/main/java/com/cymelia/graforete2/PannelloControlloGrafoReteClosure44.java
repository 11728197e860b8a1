/*
 * Forwards each action event to the held panel's jRadioButtonProgressiveShadesActionPerformed;
 * unlike item events, action events fire only when the button is activated, not when it is
 * deselected.
 */
package com.cymelia.graforete2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PannelloControlloGrafoReteClosure44
  implements ActionListener
{
  final PannelloControlloGrafoRete pannello;
  
  PannelloControlloGrafoReteClosure44(PannelloControlloGrafoRete pannello)
  {
    this.pannello = pannello;
  }
  
  @Override
  public void actionPerformed(ActionEvent evt)
  {
    this.pannello.jRadioButtonProgressiveShadesActionPerformed(evt);
  }
}
