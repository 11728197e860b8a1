/*
 * Forwards each change event unchanged to the held panel's jSpinnerScalaFontStateChanged; no
 * filtering happens here, so every notification from the source reaches that method.
 */
package com.cymelia.graforete2;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class PannelloControlloGrafoReteClosure16
  implements ChangeListener
{
  final PannelloControlloGrafoRete pannello;
  
  PannelloControlloGrafoReteClosure16(PannelloControlloGrafoRete pannello)
  {
    this.pannello = pannello;
  }
  
  @Override
  public void stateChanged(ChangeEvent evt)
  {
    this.pannello.jSpinnerScalaFontStateChanged(evt);
  }
}
