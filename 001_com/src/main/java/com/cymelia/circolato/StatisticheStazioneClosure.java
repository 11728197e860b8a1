/*
 * Forwards each windowClosing event unchanged to formWindowClosing on the held
 * StatisticheStazione; WindowAdapter's empty defaults ignore other window events.
 */
package com.cymelia.circolato;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class StatisticheStazioneClosure extends WindowAdapter {
    final StatisticheStazione stazione;

    StatisticheStazioneClosure(StatisticheStazione adaptee) {
        this.stazione = adaptee;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        stazione.formWindowClosing(e);
    }
}
