/*
 * On every list selection change, calls updateManagerHistogram and then refreshAssignTMs on the
 * owning Distribuzioni, in that order.
 */
package com.cymelia.ot.distribuzioni.ot;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TableSelectionHandler implements ListSelectionListener {

    private Distribuzioni parent;

    TableSelectionHandler(Distribuzioni parent) {
        this.parent = parent;
    }

    @Override
    public void valueChanged(ListSelectionEvent event) {
        parent.updateManagerHistogram();
        parent.refreshAssignTMs();
    }
}
