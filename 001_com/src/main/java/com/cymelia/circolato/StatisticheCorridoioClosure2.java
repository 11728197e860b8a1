/*
 * Forwards each mouse click unchanged to jTableIMouseClicked on the held StatisticheCorridoio;
 * MouseAdapter's empty defaults ignore other mouse events.
 */
package com.cymelia.circolato;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class StatisticheCorridoioClosure2 extends MouseAdapter {
    final StatisticheCorridoio corridoio;

    StatisticheCorridoioClosure2(StatisticheCorridoio corridoio) {
        this.corridoio = corridoio;
    }

    @Override
    public void mouseClicked(MouseEvent me) {
        corridoio.jTableIMouseClicked(me);
    }
}
