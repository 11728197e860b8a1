/*
 * Item listener that hands each item state change, selection or deselection alike, to
 * onServiceChanged on a PeriodicitaEditor2.
 */
package com.cymelia.periodicita;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ItemStateForwarder implements ItemListener {

  final PeriodicitaEditor2 editor;

  ItemStateForwarder(PeriodicitaEditor2 editor) {
    this.editor = editor;
  }

  public void itemStateChanged(ItemEvent e) {
    editor.onServiceChanged(e);
  }
}
