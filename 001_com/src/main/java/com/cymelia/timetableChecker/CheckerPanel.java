/*
 * Base class for Swing panels that show one kind of check. Subclasses receive their shared context
 * through initialize and must supply the hooks for renaming, closing and running checks.
 */
package com.cymelia.timetableChecker;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.MainWindowController;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.ResourceBundle;

import javax.swing.JPanel;

abstract class CheckerPanel extends JPanel {

    InterfacciaOrario io;
    MainWindowController tb;
    ResourceBundle testi;
    CheckData ttChecker;

    /**
     * Must be called before any hook uses these fields, since nothing else in this class sets
     * them.
     */
    void initialize(InterfacciaOrario io, MainWindowController tb, ResourceBundle testi, CheckData ttChecker) {
        this.io = io;
        this.tb = tb;
        this.testi = testi;
        this.ttChecker = ttChecker;
    }

    abstract void updateTypeName(IDatiTipoCodice tipoCodice);

    abstract void onClose();

    abstract void runChecks(CheckData checkParams);
}
