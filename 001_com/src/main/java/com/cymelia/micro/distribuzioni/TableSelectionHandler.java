/*
 * On every list selection change, including events while the selection is still adjusting, calls
 * updateManagerHistogram and then refreshAssignTMs on the Distribuzioni instance.
 */
package com.cymelia.micro.distribuzioni;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TableSelectionHandler implements ListSelectionListener {
    private Distribuzioni d;

    TableSelectionHandler(Distribuzioni d) {
        this.d = d;
    }

    @Override
    public void valueChanged(ListSelectionEvent lse) {
        d.updateManagerHistogram();
        d.refreshAssignTMs();
    }
}
