/*
 * Action listener that passes each action event straight to onEndDateChanged on the
 * PeriodicitaEditor given at construction.
 */
package com.cymelia.periodicita;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionForwarderN implements ActionListener {
  
  final PeriodicitaEditor editor;

  ActionForwarderN(PeriodicitaEditor editor) {
    this.editor = editor;
  }
  
  public void actionPerformed(ActionEvent e) {
    editor.onEndDateChanged(e);
  }
}
