/*
 * Mouse listener that forwards only clicks to onCalendarClicked on a PeriodicitaEditor2; other
 * mouse events do nothing.
 */
package com.cymelia.periodicita;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class MouseClickForwarder extends MouseAdapter {

  final PeriodicitaEditor2 editor;

  MouseClickForwarder(PeriodicitaEditor2 editor) {
    this.editor = editor;
  }

  public void mouseClicked(MouseEvent e) {
    editor.onCalendarClicked(e);
  }
}
