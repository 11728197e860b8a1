/*
 * Forwards button actions to PanelDatiScenario's handler for opening the circolato, holding the
 * panel it was built with.
 */
package com.cymelia.circolato;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelDatiScenarioClosure implements ActionListener {
final PanelDatiScenario adaptee;

PanelDatiScenarioClosure(PanelDatiScenario adaptee) {
  this.adaptee = adaptee;
}

@Override
public void actionPerformed(ActionEvent e) {
  adaptee.jButtonApriCircolatoActionPerformed(e);
}
}
