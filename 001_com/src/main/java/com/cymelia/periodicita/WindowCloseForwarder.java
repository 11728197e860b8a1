/*
 * Window listener that reacts only to a window closing, handing that event to onWindowClosing on a
 * PeriodicitaEditor2.
 */
package com.cymelia.periodicita;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseForwarder extends WindowAdapter {

  final PeriodicitaEditor2 editor;

  WindowCloseForwarder(PeriodicitaEditor2 editor) {
    this.editor = editor;
  }
  
  public void windowClosing(WindowEvent e) {
    editor.onWindowClosing(e);
  }
}
