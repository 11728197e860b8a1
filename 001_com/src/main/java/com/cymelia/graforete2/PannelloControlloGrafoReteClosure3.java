/*
 * Repaints the component returned by PannelloControlloGrafoRete.access$000 for the held panel on
 * every key typed, pressed and released, so one keystroke can request up to three repaints, which
 * Swing may coalesce.
 */
package com.cymelia.graforete2;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

class PannelloControlloGrafoReteClosure3
  implements KeyListener
{
  final PannelloControlloGrafoRete pannello;
  
  PannelloControlloGrafoReteClosure3(PannelloControlloGrafoRete pannello)
  {
    this.pannello = pannello;
  }
  
  @Override
  public void keyTyped(KeyEvent e)
  {
    PannelloControlloGrafoRete.access$000(this.pannello).repaint();
  }
  
  @Override
  public void keyPressed(KeyEvent e)
  {
    PannelloControlloGrafoRete.access$000(this.pannello).repaint();
  }
  
  @Override
  public void keyReleased(KeyEvent e)
  {
    PannelloControlloGrafoRete.access$000(this.pannello).repaint();
  }
}
