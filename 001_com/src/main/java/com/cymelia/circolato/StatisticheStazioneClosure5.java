/*
 * Forwards each action event unchanged to jButtonUpdateListActionPerformed on the
 * StatisticheStazione given at construction, which does all the handling.
 */
package com.cymelia.circolato;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StatisticheStazioneClosure5 implements ActionListener {
    final StatisticheStazione stazione;

    StatisticheStazioneClosure5(StatisticheStazione adaptee) {
        this.stazione = adaptee;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        stazione.jButtonUpdateListActionPerformed(e);
    }
}
