/*
 * Window listener that reacts only to a window closing, handing that event to onWindowClosing on a
 * PeriodicitaEditor.
 */
package com.cymelia.periodicita;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener extends WindowAdapter {

  final PeriodicitaEditor editor;

  WindowCloseListener(PeriodicitaEditor editor) {
    this.editor = editor;
  }
  
  public void windowClosing(WindowEvent e) {
    editor.onWindowClosing(e);
  }
}
