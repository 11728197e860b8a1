/*
 * Action listener that passes each action event straight to onPreviousMonth on the
 * PeriodicitaEditor given at construction.
 */
package com.cymelia.periodicita;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionForwarderP implements ActionListener {
  
  final PeriodicitaEditor editor;

  ActionForwarderP(PeriodicitaEditor editor) {
    this.editor = editor;
  }
  
  public void actionPerformed(ActionEvent e) {
    editor.onPreviousMonth(e);
  }
}
