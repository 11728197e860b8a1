/*
 * Passes focus-lost events from the "to" text field to the wrapped PanelDatiScenario's matching
 * handler.
 */
package com.cymelia.circolato;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class PanelDatiScenarioClosure5 extends FocusAdapter {
final PanelDatiScenario adaptee;

PanelDatiScenarioClosure5(PanelDatiScenario adaptee) {
  this.adaptee = adaptee;
}

@Override
public void focusLost(FocusEvent e) {
  adaptee.jTextFieldCircolatoAFocusLost(e);
}
}
