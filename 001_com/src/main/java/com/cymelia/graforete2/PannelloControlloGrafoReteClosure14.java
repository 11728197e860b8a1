/*
 * Hands every change event to the held panel's jSpinnerSpessoreLineeStateChanged without
 * filtering, so each value change of the source reaches that handler exactly once.
 */
package com.cymelia.graforete2;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class PannelloControlloGrafoReteClosure14
  implements ChangeListener
{
  final PannelloControlloGrafoRete pannello;
  
  PannelloControlloGrafoReteClosure14(PannelloControlloGrafoRete pannello)
  {
    this.pannello = pannello;
  }
  
  @Override
  public void stateChanged(ChangeEvent evt)
  {
    this.pannello.jSpinnerSpessoreLineeStateChanged(evt);
  }
}
