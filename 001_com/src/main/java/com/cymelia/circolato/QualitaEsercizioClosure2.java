/*
 * Passes item-state changes from the line combo box to the handler on the wrapped
 * QualitaEsercizio.
 */
package com.cymelia.circolato;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class QualitaEsercizioClosure2 implements ItemListener {
final QualitaEsercizio adaptee;

QualitaEsercizioClosure2(QualitaEsercizio adaptee) {
  this.adaptee = adaptee;
}

@Override
public void itemStateChanged(ItemEvent e) {
  adaptee.jComboBoxLineaItemStateChanged(e);
}
}
