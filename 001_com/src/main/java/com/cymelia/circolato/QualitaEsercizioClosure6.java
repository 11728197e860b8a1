/*
 * Passes item-state changes from the use-file checkbox to the handler on the wrapped
 * QualitaEsercizio.
 */
package com.cymelia.circolato;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class QualitaEsercizioClosure6 implements ItemListener {
final QualitaEsercizio adaptee;

QualitaEsercizioClosure6(QualitaEsercizio adaptee) {
  this.adaptee = adaptee;
}

@Override
public void itemStateChanged(ItemEvent e) {
  adaptee.jCheckBoxUsaFileItemStateChanged(e);
}
}
