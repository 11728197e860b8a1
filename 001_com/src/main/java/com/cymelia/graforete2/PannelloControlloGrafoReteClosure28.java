/*
 * Passes key releases to the held panel's jTextFieldTitleKeyReleased; key presses and typed keys
 * keep the adapter's empty defaults and are ignored.
 */
package com.cymelia.graforete2;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class PannelloControlloGrafoReteClosure28
  extends KeyAdapter
{
  final PannelloControlloGrafoRete pannello;
  
  PannelloControlloGrafoReteClosure28(PannelloControlloGrafoRete pannello)
  {
    this.pannello = pannello;
  }
  
  @Override
  public void keyReleased(KeyEvent evt)
  {
    this.pannello.jTextFieldTitleKeyReleased(evt);
  }
}
