/*
 * Forwards each action event unchanged to the frame's onExportCsv, keeping only the frame
 * reference it was built with.
 */
package com.cymelia.bulkreroute;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExportCsvListener implements ActionListener {

    final BulkRerouteFrame parent;

    ExportCsvListener(BulkRerouteFrame parent) {
        this.parent = parent;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        parent.onExportCsv(evt);
    }

}
