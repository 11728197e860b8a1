/*
 * Forwards the window-closing event to QualitaEsercizio's formWindowClosing on the instance given
 * at construction.
 */
package com.cymelia.circolato;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class QualitaEsercizioClosure extends WindowAdapter {
final QualitaEsercizio adaptee;

QualitaEsercizioClosure(QualitaEsercizio adaptee) {
  this.adaptee = adaptee;
}

@Override
public void windowClosing(WindowEvent e) {
  adaptee.formWindowClosing(e);
}
}
