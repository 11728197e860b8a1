/*
 * Action listener that hands every action event it receives to
 * EditorLinee.jButtonNuovaLocalitaActionPerformed, keeping the handling inside EditorLinee.
 */
package com.cymelia.editorlinee;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditorLineeClosure12 implements ActionListener {

  final EditorLinee editorLinee;

  EditorLineeClosure12(EditorLinee editorLinee) {
    this.editorLinee = editorLinee;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    editorLinee.jButtonNuovaLocalitaActionPerformed(e);

  }

}
