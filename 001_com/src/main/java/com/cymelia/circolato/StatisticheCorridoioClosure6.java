/*
 * Forwards each mouse click unchanged to jTableMMouseClicked on the held StatisticheCorridoio;
 * MouseAdapter's empty defaults ignore other mouse events.
 */
package com.cymelia.circolato;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class StatisticheCorridoioClosure6 extends MouseAdapter {
    final StatisticheCorridoio corridoio;

    StatisticheCorridoioClosure6(StatisticheCorridoio corridoio) {
        this.corridoio = corridoio;
    }

    @Override
    public void mouseClicked(MouseEvent me) {
        corridoio.jTableMMouseClicked(me);
    }
}
