/*
 * Routes mouse presses to the held panel's jPanel1MouseDragged and mouse releases to its
 * jPanel1MouseMoved; clicks, entry, exit, motion and wheel callbacks keep MouseAdapter's empty
 * defaults.
 */
package com.cymelia.graforete2;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PannelloControlloGrafoReteClosure4
  extends MouseAdapter
{
  final PannelloControlloGrafoRete pannello;
  
  PannelloControlloGrafoReteClosure4(PannelloControlloGrafoRete pannello)
  {
    this.pannello = pannello;
  }
  
  @Override
  public void mousePressed(MouseEvent evt)
  {
    this.pannello.jPanel1MouseDragged(evt);
  }
  
  @Override
  public void mouseReleased(MouseEvent evt)
  {
    this.pannello.jPanel1MouseMoved(evt);
  }
}
