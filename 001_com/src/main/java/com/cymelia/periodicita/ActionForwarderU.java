/*
 * Action listener that calls onApplyClicked on the stored PeriodicitaEditor for each action event
 * it receives.
 */
package com.cymelia.periodicita;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionForwarderU implements ActionListener {
  
  final PeriodicitaEditor editor;

  ActionForwarderU(PeriodicitaEditor editor) {
    this.editor = editor;
  }
  
  public void actionPerformed(ActionEvent e) {
    editor.onApplyClicked(e);
  }
}
