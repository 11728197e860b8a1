/*
 * Turns a table selection change into the set of selected arc ids and broadcasts it to every
 * registered TrenoFareListener through the controller's trenoMain.
 */
package com.cymelia.editor;

import com.cymelia.events.TrenoFareListener;

import java.util.HashSet;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ArcoSelectionListener implements ListSelectionListener {

    private JTable table;
    private ArcoTableModel model;
    private MainWindowController trenoBase;

    public ArcoSelectionListener(JTable table, ArcoTableModel model, MainWindowController trenoBase) {
        this.table = table;
        this.model = model;
        this.trenoBase = trenoBase;
    }

    @Override
    public void valueChanged(ListSelectionEvent event) {

        // A set, so repeated ids collapse; an empty selection still notifies listeners, with an
        // empty set.
        HashSet<Integer> idArchiSelezionati = new HashSet<Integer>();

        int[] rows = table.getSelectedRows();

        for (int i = 0; i < rows.length; i++) {

            int row = rows[i];
            // Selected rows are view indices, and the row sorter maps them to model rows, so the
            // table needs a sorter installed here.
            row = table.getRowSorter().convertRowIndexToModel(row);
            idArchiSelezionati.add(model.getArcoIdAt(row));
        }

        trenoBase.trenoMain.notifyListeners(TrenoFareListener.class, idArchiSelezionati);
    }
}
