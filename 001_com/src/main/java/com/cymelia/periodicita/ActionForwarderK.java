/*
 * Action listener that passes each action event straight to onCommitClicked on the
 * PeriodicitaEditor given at construction.
 */
package com.cymelia.periodicita;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionForwarderK implements ActionListener {
  
  final PeriodicitaEditor editor;

  ActionForwarderK(PeriodicitaEditor editor) {
    this.editor = editor;
  }
  
  public void actionPerformed(ActionEvent e) {
    editor.onCommitClicked(e);
  }
}
