/*
 * Forwards each action event unchanged to jComboBoxStazioneActionPerformed on the
 * StatisticheStazione given at construction, which does all the handling.
 */
package com.cymelia.circolato;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StatisticheStazioneClosure2 implements ActionListener {
    final StatisticheStazione stazione;

    StatisticheStazioneClosure2(StatisticheStazione adaptee) {
        this.stazione = adaptee;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        stazione.jComboBoxStazioneActionPerformed(e);
    }
}
