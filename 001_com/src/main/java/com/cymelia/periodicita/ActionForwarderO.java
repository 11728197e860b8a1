/*
 * Action listener that passes each action event straight to onOpenMultipleDelete on the
 * PeriodicitaEditor it was constructed with.
 */
package com.cymelia.periodicita;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionForwarderO implements ActionListener {
  
  final PeriodicitaEditor editor;

  ActionForwarderO(PeriodicitaEditor editor) {
    this.editor = editor;
  }
  
  public void actionPerformed(ActionEvent e) {
    editor.onOpenMultipleDelete(e);
  }
}
