/*
 * An action listener that passes each event on to the held CreaRules instance's
 * jButtonCreaActionPerformed method.
 */
package com.cymelia.ot.rules;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

 class CreaRulesClosure3 implements ActionListener { final CreaRules rules;
  CreaRulesClosure3(final CreaRules rules) { this.rules = rules; }
    public void actionPerformed(ActionEvent evt) {
      rules.jButtonCreaActionPerformed(evt);
    }
  }
