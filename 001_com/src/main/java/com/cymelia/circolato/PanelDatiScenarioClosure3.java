/*
 * Forwards action events from the "from" date picker to the matching handler on the wrapped
 * PanelDatiScenario.
 */
package com.cymelia.circolato;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelDatiScenarioClosure3 implements ActionListener {
final PanelDatiScenario adaptee;

PanelDatiScenarioClosure3(PanelDatiScenario adaptee) {
  this.adaptee = adaptee;
}

@Override
public void actionPerformed(ActionEvent e) {
  adaptee.datePickerCircolatoDaActionPerformed(e);
}
}
