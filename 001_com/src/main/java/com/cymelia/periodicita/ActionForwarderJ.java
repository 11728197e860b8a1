/*
 * Action listener that passes each action event straight to onRemoveHolidayTab on the
 * PeriodicitaEditor given at construction.
 */
package com.cymelia.periodicita;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionForwarderJ implements ActionListener {
  
  final PeriodicitaEditor editor;

  ActionForwarderJ(PeriodicitaEditor editor) {
    this.editor = editor;
  }
  
  public void actionPerformed(ActionEvent e) {
    editor.onRemoveHolidayTab(e);
  }
}
