/*
 * Wires the import button of PlatformTableFrame to its importCsv method, passing each action event
 * on unchanged.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImportCsvListener2 implements ActionListener {
    final PlatformTableFrame target;

    ImportCsvListener2(PlatformTableFrame target) {
        this.target = target;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        target.importCsv(ev);
    }
}
