/*
 * Mirrors the track table's selection onto the station drawing. The value in column 3 of the
 * selected jTableDatiBinari row becomes the panel's selected object, and then the panel repaints.
 */
package com.cymelia.layoutStazione;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class LayoutStazioneClosure implements ListSelectionListener {

    LayoutStazioneClosure(LayoutStazione stazione) {
        this.stazione = stazione;
    }

    @Override
    public void valueChanged(ListSelectionEvent listselectionevent)
    {
        DatiBinarioTableModel datibinariotablemodel = (DatiBinarioTableModel)stazione.jTableDatiBinari.getModel();
        // getSelectedRow is -1 when nothing is selected, and both bounds keep getValueAt on an
        // existing model row; otherwise the previous selection stays as it was.
        if(stazione.jTableDatiBinari.getSelectedRow() >= 0 && stazione.jTableDatiBinari.getSelectedRow() < datibinariotablemodel.getRowCount())
        {
            stazione.layoutStazionePanel.oggettoSelezionato = datibinariotablemodel.getValueAt(stazione.jTableDatiBinari.getSelectedRow(), 3);
            stazione.layoutStazionePanel.repaint();
        }
    }

    final LayoutStazione stazione;
}
