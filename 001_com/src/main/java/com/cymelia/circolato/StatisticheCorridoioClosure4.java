/*
 * Forwards each action event unchanged to jButtonColoriDefaultVerdeRossoIActionPerformed on the
 * StatisticheCorridoio given at construction, which does the handling.
 */
package com.cymelia.circolato;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StatisticheCorridoioClosure4 implements ActionListener {
    final StatisticheCorridoio corridoio;

    StatisticheCorridoioClosure4(StatisticheCorridoio adaptee) {
        this.corridoio = adaptee;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        corridoio.jButtonColoriDefaultVerdeRossoIActionPerformed(e);
    }
}
