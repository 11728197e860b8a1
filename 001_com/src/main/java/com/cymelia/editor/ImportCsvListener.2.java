package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the CSV import action to the platform table frame.
 */
class ImportCsvListener implements ActionListener {
    final PlatformTableFrame target;

    ImportCsvListener(PlatformTableFrame target) {
        this.target = target;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        target.importCsv(ev);
    }
}
