/*
 * Forwards each action event unchanged to jButtonUpdateListTrainNodesActionPerformed on the
 * StatisticheStazione given at construction, which does the handling.
 */
package com.cymelia.circolato;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StatisticheStazioneClosure6 implements ActionListener {
    final StatisticheStazione stazione;

    StatisticheStazioneClosure6(StatisticheStazione adaptee) {
        this.stazione = adaptee;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        stazione.jButtonUpdateListTrainNodesActionPerformed(e);
    }
}
