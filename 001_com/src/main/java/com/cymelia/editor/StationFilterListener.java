/*
 * Keeps the lines table model's station filter in step with its search field: each insert, removal
 * or attribute change rereads the field's whole text, trims it and passes it to setFiltroStazione,
 * without reading the event's own details.
 */
package com.cymelia.editor;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/*package*/ class StationFilterListener implements DocumentListener {

    final LineeFrame owner;

    StationFilterListener(LineeFrame owner) {
        this.owner = owner;
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        owner.tableModel.setFiltroStazione(owner.searchFieldFiltroStazione.getText().trim());
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        owner.tableModel.setFiltroStazione(owner.searchFieldFiltroStazione.getText().trim());
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        owner.tableModel.setFiltroStazione(owner.searchFieldFiltroStazione.getText().trim());
    }

}
