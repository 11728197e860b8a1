/*
 * Action listener that passes each action event straight to onRenameService on the
 * PeriodicitaEditor given at construction.
 */
package com.cymelia.periodicita;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionForwarderG implements ActionListener {
  
  final PeriodicitaEditor editor;

  ActionForwarderG(PeriodicitaEditor editor) {
    this.editor = editor;
  }
  
  public void actionPerformed(ActionEvent e) {
    editor.onRenameService(e);
  }
}
