/*
 * Forwards action events from the calculate button to the matching handler on the wrapped
 * QualitaEsercizio.
 */
package com.cymelia.circolato;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class QualitaEsercizioClosure3 implements ActionListener {
final QualitaEsercizio adaptee;

QualitaEsercizioClosure3(QualitaEsercizio adaptee) {
  this.adaptee = adaptee;
}

@Override
public void actionPerformed(ActionEvent e) {
  adaptee.jButtonCalcolaActionPerformed(e);
}
}
