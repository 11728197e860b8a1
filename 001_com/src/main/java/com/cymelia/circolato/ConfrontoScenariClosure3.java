/*
 * Forwards each action event unchanged to ConfrontoScenari.jMenuItemNotExistingActionPerformed on
 * the instance given at construction.
 */
package com.cymelia.circolato;

class ConfrontoScenariClosure3 implements java.awt.event.ActionListener {

    final ConfrontoScenari scenari;

    ConfrontoScenariClosure3(ConfrontoScenari scenari) {
        this.scenari = scenari;
    }

    @Override
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        scenari.jMenuItemNotExistingActionPerformed(evt);
    }

}
