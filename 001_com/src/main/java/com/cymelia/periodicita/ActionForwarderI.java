/*
 * Action listener that passes each action event straight to onAddHolidayTab on the
 * PeriodicitaEditor given at construction.
 */
package com.cymelia.periodicita;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionForwarderI implements ActionListener {
  
  final PeriodicitaEditor editor;

  ActionForwarderI(PeriodicitaEditor editor) {
    this.editor = editor;
  }
  
  public void actionPerformed(ActionEvent e) {
    editor.onAddHolidayTab(e);
  }
}
