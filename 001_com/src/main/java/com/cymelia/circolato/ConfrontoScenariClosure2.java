/*
 * Forwards each action event unchanged to ConfrontoScenari.jMenuItemExistingActionPerformed on the
 * instance given at construction.
 */
package com.cymelia.circolato;

class ConfrontoScenariClosure2 implements java.awt.event.ActionListener {

    final ConfrontoScenari scenari;

    ConfrontoScenariClosure2(ConfrontoScenari scenari) {
        this.scenari = scenari;
    }

    @Override
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        scenari.jMenuItemExistingActionPerformed(evt);
    }

}
