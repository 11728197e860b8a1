/*
 * Selection listener that forwards each ListSelectionEvent whole to
 * jTableBinariPredefinitiValueChanged. Because the full event is passed on, the handler can still
 * check getValueIsAdjusting.
 */
package com.cymelia.layoutStazione;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class LayoutStazioneClosure3 implements ListSelectionListener {

    LayoutStazioneClosure3(LayoutStazione stazione) {
        this.stazione = stazione;
    }

    @Override
    public void valueChanged(ListSelectionEvent listselectionevent)
    {
        stazione.jTableBinariPredefinitiValueChanged(listselectionevent);
    }

    final LayoutStazione stazione;
}
