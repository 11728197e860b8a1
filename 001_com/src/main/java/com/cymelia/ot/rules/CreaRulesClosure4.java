/*
 * An action listener that passes each event on to the held CreaRules instance's
 * jButtonAnnullaActionPerformed method.
 */
package com.cymelia.ot.rules;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

 class CreaRulesClosure4 implements ActionListener { final CreaRules rules;
  CreaRulesClosure4(final CreaRules rules) { this.rules = rules; }
    public void actionPerformed(ActionEvent evt) {
      rules.jButtonAnnullaActionPerformed(evt);
    }
  }
