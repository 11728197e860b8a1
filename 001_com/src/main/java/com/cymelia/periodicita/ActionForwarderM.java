/*
 * Action listener that passes each action event straight to onSaveClicked on the PeriodicitaEditor
 * given at construction.
 */
package com.cymelia.periodicita;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionForwarderM implements ActionListener {
  
  final PeriodicitaEditor editor;

  ActionForwarderM(PeriodicitaEditor editor) {
    this.editor = editor;
  }
  
  public void actionPerformed(ActionEvent e) {
    editor.onSaveClicked(e);
  }
}
