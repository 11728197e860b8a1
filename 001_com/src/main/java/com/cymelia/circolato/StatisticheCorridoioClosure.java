/*
 * Forwards each windowClosing event unchanged to formWindowClosing on the held
 * StatisticheCorridoio; WindowAdapter's empty defaults ignore all other window events.
 */
package com.cymelia.circolato;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class StatisticheCorridoioClosure extends WindowAdapter {
    final StatisticheCorridoio corridoio;

    StatisticheCorridoioClosure(StatisticheCorridoio corridoio) {
        this.corridoio = corridoio;
    }

    @Override
    public void windowClosing(WindowEvent evt) {
        corridoio.formWindowClosing(evt);
    }
}
