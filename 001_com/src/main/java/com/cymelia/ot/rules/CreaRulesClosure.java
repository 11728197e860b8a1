/*
 * Forwards a window-closing event to the CreaRules instance it holds, through formWindowClosing.
 */
package com.cymelia.ot.rules;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

 class CreaRulesClosure extends WindowAdapter { final CreaRules rules;
  CreaRulesClosure(final CreaRules rules) { this.rules = rules; }
    public void windowClosing(WindowEvent evt) {
      rules.formWindowClosing(evt);
    }
  }
