/*
 * Repaints the component returned by PannelloControlloGrafoRete.access$000 for the held panel
 * whenever the mouse moves or is dragged over the source; every other mouse-motion callback keeps
 * the adapter's empty default.
 */
package com.cymelia.graforete2;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class PannelloControlloGrafoReteClosure
  extends MouseMotionAdapter
{
  final PannelloControlloGrafoRete pannello;
  
  PannelloControlloGrafoReteClosure(PannelloControlloGrafoRete pannello)
  {
    this.pannello = pannello;
  }
  
  @Override
  public void mouseDragged(MouseEvent evt)
  {
    PannelloControlloGrafoRete.access$000(this.pannello).repaint();
  }
  
  @Override
  public void mouseMoved(MouseEvent evt)
  {
    PannelloControlloGrafoRete.access$000(this.pannello).repaint();
  }
}
