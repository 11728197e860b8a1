/*
 * Action listener that passes each action event straight to onCreateService on the
 * PeriodicitaEditor given at construction.
 */
package com.cymelia.periodicita;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionForwarderH implements ActionListener {
  
  final PeriodicitaEditor editor;

  ActionForwarderH(PeriodicitaEditor editor) {
    this.editor = editor;
  }
  
  public void actionPerformed(ActionEvent e) {
    editor.onCreateService(e);
  }
}
