/*
 * Passes item-state changes from the code-type combo box to the handler on the wrapped
 * QualitaEsercizio.
 */
package com.cymelia.circolato;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class QualitaEsercizioClosure5 implements ItemListener {
final QualitaEsercizio adaptee;

QualitaEsercizioClosure5(QualitaEsercizio adaptee) {
  this.adaptee = adaptee;
}

@Override
public void itemStateChanged(ItemEvent e) {
  adaptee.jComboBoxTipiCodiceItemStateChanged(e);
}
}
