/*
 * Relays every action event it receives to the target platform table frame's exportSimulationCsv,
 * which holds all of the handling logic.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExportSimulationCsvListener implements ActionListener {
    final PlatformTableFrame target;

    ExportSimulationCsvListener(PlatformTableFrame target) {
        this.target = target;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        target.exportSimulationCsv(ev);
    }
}
