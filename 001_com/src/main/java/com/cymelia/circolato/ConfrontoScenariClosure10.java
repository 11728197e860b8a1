/*
 * Forwards each action event unchanged to ConfrontoScenari.jComboBoxLocalitaActionPerformed on the
 * instance given at construction.
 */
package com.cymelia.circolato;

class ConfrontoScenariClosure10 implements java.awt.event.ActionListener {

    final ConfrontoScenari scenari;

    ConfrontoScenariClosure10(ConfrontoScenari scenari) {
        this.scenari = scenari;
    }

    @Override
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        scenari.jComboBoxLocalitaActionPerformed(evt);
    }

}
