/*
 * Forwards each action event unchanged to jComboBoxTipoRitardoActionPerformed on the
 * StatisticheStazione given at construction, which does all the handling.
 */
package com.cymelia.circolato;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StatisticheStazioneClosure4 implements ActionListener {
    final StatisticheStazione stazione;

    StatisticheStazioneClosure4(StatisticheStazione adaptee) {
        this.stazione = adaptee;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        stazione.jComboBoxTipoRitardoActionPerformed(e);
    }
}
