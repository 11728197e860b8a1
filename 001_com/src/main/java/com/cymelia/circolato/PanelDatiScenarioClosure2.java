/*
 * Passes each action event to PanelDatiScenario's use-file checkbox handler on the panel given at
 * construction.
 */
package com.cymelia.circolato;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelDatiScenarioClosure2 implements ActionListener {
final PanelDatiScenario adaptee;

PanelDatiScenarioClosure2(PanelDatiScenario adaptee) {
  this.adaptee = adaptee;
}

@Override
public void actionPerformed(ActionEvent e) {
  adaptee.jCheckUsaFileActionPerformed(e);
}
}
