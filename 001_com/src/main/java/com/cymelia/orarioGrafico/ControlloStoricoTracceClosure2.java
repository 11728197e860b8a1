package com.cymelia.orarioGrafico;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Hands the event on unchanged to jComboBoxTipoCodiceActionPerformed of the trace history controller.
 */
class ControlloStoricoTracceClosure2 implements ActionListener {

    final ControlloStoricoTracce controllo;

    ControlloStoricoTracceClosure2(ControlloStoricoTracce controllostoricotracce) {
        super();
        controllo = controllostoricotracce;
    }

    /**
     * A combo box fires an action event when its selection is set from code as well as by the
     * user.
     */
    @Override
    public void actionPerformed(ActionEvent actionevent) {
        controllo.jComboBoxTipoCodiceActionPerformed(actionevent);
    }
}
