/*
 * Forwards every action event unchanged to controllo.jComboBoxAreaSimulazioneActionPerformed,
 * letting ControlloStoricoTracce use this object as a combo box's ActionListener.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ControlloStoricoTracceClosure52 implements ActionListener {

    /**
     * Fixed at construction; all events go to this controller.
     */
    final ControlloStoricoTracce controllo;

    ControlloStoricoTracceClosure52(ControlloStoricoTracce controllostoricotracce) {
        super();
        controllo = controllostoricotracce;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent) {
        controllo.jComboBoxAreaSimulazioneActionPerformed(actionevent);
    }
}
