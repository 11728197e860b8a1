/*
 * Repaints the component returned by PannelloControlloGrafoRete.access$000 for the held panel
 * whenever its source gains or loses keyboard focus, so the redraw can reflect the focus change
 * either way.
 */
package com.cymelia.graforete2;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

class PannelloControlloGrafoReteClosure2
  implements FocusListener
{
  final PannelloControlloGrafoRete pannello;
  
  PannelloControlloGrafoReteClosure2(PannelloControlloGrafoRete pannello)
  {
    this.pannello = pannello;
  }
  
  @Override
  public void focusGained(FocusEvent evt)
  {
    PannelloControlloGrafoRete.access$000(this.pannello).repaint();
  }
  
  @Override
  public void focusLost(FocusEvent evt)
  {
    PannelloControlloGrafoRete.access$000(this.pannello).repaint();
  }
}
