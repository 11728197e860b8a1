/*
 * Forwards action events from the open button to the matching handler on the wrapped
 * QualitaEsercizio.
 */
package com.cymelia.circolato;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class QualitaEsercizioClosure4 implements ActionListener {
final QualitaEsercizio adaptee;

QualitaEsercizioClosure4(QualitaEsercizio adaptee) {
  this.adaptee = adaptee;
}

@Override
public void actionPerformed(ActionEvent e) {
  adaptee.jButtonApriActionPerformed(e);
}
}
