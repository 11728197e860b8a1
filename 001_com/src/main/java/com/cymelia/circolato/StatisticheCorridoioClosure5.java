/*
 * Forwards each action event unchanged to jButtonColoriDefaultMActionPerformed on the
 * StatisticheCorridoio given at construction, which does the handling.
 */
package com.cymelia.circolato;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StatisticheCorridoioClosure5 implements ActionListener {
    final StatisticheCorridoio corridoio;

    StatisticheCorridoioClosure5(StatisticheCorridoio adaptee) {
        this.corridoio = adaptee;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        corridoio.jButtonColoriDefaultMActionPerformed(e);
    }
}
