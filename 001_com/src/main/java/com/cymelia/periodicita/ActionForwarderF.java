/*
 * Action listener that passes each action event straight to onServiceSelected on the
 * PeriodicitaEditor given at construction.
 */
package com.cymelia.periodicita;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionForwarderF implements ActionListener {
  
  final PeriodicitaEditor editor;

  ActionForwarderF(PeriodicitaEditor editor) {
    this.editor = editor;
  }
  
  public void actionPerformed(ActionEvent e) {
    editor.onServiceSelected(e);
  }
}
