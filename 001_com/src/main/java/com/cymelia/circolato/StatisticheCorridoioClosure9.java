/*
 * Forwards each action event unchanged to jButtonModificaListaTreniActionPerformed on the
 * StatisticheCorridoio given at construction, which does all the handling.
 */
package com.cymelia.circolato;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StatisticheCorridoioClosure9 implements ActionListener {
    final StatisticheCorridoio corridoio;

    StatisticheCorridoioClosure9(StatisticheCorridoio corridoio) {
        this.corridoio = corridoio;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        corridoio.jButtonModificaListaTreniActionPerformed(evt);
    }
}
