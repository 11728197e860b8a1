/*
 * Passes focus-lost events from the "from" text field to the wrapped PanelDatiScenario's matching
 * handler.
 */
package com.cymelia.circolato;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class PanelDatiScenarioClosure4 extends FocusAdapter {
final PanelDatiScenario adaptee;

PanelDatiScenarioClosure4(PanelDatiScenario adaptee) {
  this.adaptee = adaptee;
}

@Override
public void focusLost(FocusEvent e) {
  adaptee.jTextFieldCircolatoDaFocusLost(e);
}
}
