/*
 * Forwards each action event unchanged to jButtonModificaListaTreniNodoActionPerformed on the
 * StatisticheCorridoio given at construction, which does all the handling.
 */
package com.cymelia.circolato;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StatisticheCorridoioClosure10 implements ActionListener {
    final StatisticheCorridoio corridoio;

    StatisticheCorridoioClosure10(StatisticheCorridoio adaptee) {
        this.corridoio = adaptee;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        corridoio.jButtonModificaListaTreniNodoActionPerformed(e);
    }
}
