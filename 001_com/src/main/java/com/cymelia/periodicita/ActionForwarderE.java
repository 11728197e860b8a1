/*
 * Action listener that passes each action event straight to onDeleteService on the
 * PeriodicitaEditor given at construction.
 */
package com.cymelia.periodicita;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionForwarderE implements ActionListener {
  
  final PeriodicitaEditor editor;

  ActionForwarderE(PeriodicitaEditor editor) {
    this.editor = editor;
  }
  
  public void actionPerformed(ActionEvent e) {
    editor.onDeleteService(e);
  }
}
