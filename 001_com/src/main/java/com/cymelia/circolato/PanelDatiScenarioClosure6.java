/*
 * Forwards action events from the "to" date picker to the matching handler on the wrapped
 * PanelDatiScenario.
 */
package com.cymelia.circolato;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelDatiScenarioClosure6 implements ActionListener {
final PanelDatiScenario adaptee;

PanelDatiScenarioClosure6(PanelDatiScenario adaptee) {
  this.adaptee = adaptee;
}

@Override
public void actionPerformed(ActionEvent e) {
  adaptee.datePickerCircolatoAActionPerformed(e);
}
}
