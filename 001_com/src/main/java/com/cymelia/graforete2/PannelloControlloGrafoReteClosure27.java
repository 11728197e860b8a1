/*
 * Forwards each action event unchanged to the held panel's jCheckBoxTitleActionPerformed; action
 * events carry no deselect notice, so that handler must read the state itself.
 */
package com.cymelia.graforete2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PannelloControlloGrafoReteClosure27
  implements ActionListener
{
  final PannelloControlloGrafoRete pannello;
  
  PannelloControlloGrafoReteClosure27(PannelloControlloGrafoRete pannello)
  {
    this.pannello = pannello;
  }
  
  @Override
  public void actionPerformed(ActionEvent evt)
  {
    this.pannello.jCheckBoxTitleActionPerformed(evt);
  }
}
