/*
 * Forwards each action event unchanged to jButtonColoriDefaultBluIActionPerformed on the
 * StatisticheCorridoio given at construction, which does the handling.
 */
package com.cymelia.circolato;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StatisticheCorridoioClosure3 implements ActionListener {
    final StatisticheCorridoio corridoio;

    StatisticheCorridoioClosure3(StatisticheCorridoio adaptee) {
        this.corridoio = adaptee;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        corridoio.jButtonColoriDefaultBluIActionPerformed(e);
    }
}
