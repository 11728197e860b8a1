/*
 * Keeps the lines table model's name filter in step with its search field: each insert, removal or
 * attribute change rereads the field's whole text, trims it and hands it to setFiltroNomeLinea, so
 * the event's own details are never used.
 */
package com.cymelia.editor;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/*package*/ class LineNameFilterListener implements DocumentListener {

    final LineeFrame owner;

    LineNameFilterListener(LineeFrame owner) {
        this.owner = owner;
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        owner.tableModel.setFiltroNomeLinea(owner.searchFieldFiltroNomeLinea.getText().trim());
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        owner.tableModel.setFiltroNomeLinea(owner.searchFieldFiltroNomeLinea.getText().trim());
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        owner.tableModel.setFiltroNomeLinea(owner.searchFieldFiltroNomeLinea.getText().trim());
    }

}
