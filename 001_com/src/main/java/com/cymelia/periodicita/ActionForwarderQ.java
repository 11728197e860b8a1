/*
 * Action listener that passes each action event straight to onNextMonth on the PeriodicitaEditor
 * given at construction.
 */
package com.cymelia.periodicita;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionForwarderQ implements ActionListener {
  
  final PeriodicitaEditor editor;

  ActionForwarderQ(PeriodicitaEditor editor) {
    this.editor = editor;
  }
  
  public void actionPerformed(ActionEvent e) {
    editor.onNextMonth(e);
  }
}
