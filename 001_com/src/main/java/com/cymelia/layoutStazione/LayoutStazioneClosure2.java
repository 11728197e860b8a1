/*
 * Mirrors the platform table's selection onto the station drawing. The value in column 4 of the
 * selected jTableDatiMarciapiedi row becomes the panel's selected object, and then the panel
 * repaints.
 */
package com.cymelia.layoutStazione;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class LayoutStazioneClosure2 implements ListSelectionListener {

    LayoutStazioneClosure2(LayoutStazione stazione) {
        this.stazione = stazione;
    }

    @Override
    public void valueChanged(ListSelectionEvent listselectionevent)
    {
        DatiMarciapiedeTableModel datimarciapiedetablemodel = (DatiMarciapiedeTableModel)stazione.jTableDatiMarciapiedi.getModel();
        // getSelectedRow is -1 with no selection, and the upper bound rejects a row the model no
        // longer has; in either case the panel's previous selection is left unchanged.
        if(stazione.jTableDatiMarciapiedi.getSelectedRow() >= 0 && stazione.jTableDatiMarciapiedi.getSelectedRow() < datimarciapiedetablemodel.getRowCount())
        {
            stazione.layoutStazionePanel.oggettoSelezionato = datimarciapiedetablemodel.getValueAt(stazione.jTableDatiMarciapiedi.getSelectedRow(), 4);
            stazione.layoutStazionePanel.repaint();
        }
    }

    final LayoutStazione stazione;
}
