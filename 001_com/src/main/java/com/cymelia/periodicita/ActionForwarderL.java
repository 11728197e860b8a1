/*
 * Action listener that passes each action event straight to onStartDateChanged on the
 * PeriodicitaEditor given at construction.
 */
package com.cymelia.periodicita;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionForwarderL implements ActionListener {
  
  final PeriodicitaEditor editor;

  ActionForwarderL(PeriodicitaEditor editor) {
    this.editor = editor;
  }
  
  public void actionPerformed(ActionEvent e) {
    editor.onStartDateChanged(e);
  }
}
