/*
 * Background thread that initializes the shared editor, clears its action history and, for a full
 * reload, queues a refresh with all-null sets, then closes its loading dialog.
 */
package com.cymelia.database;

import com.cymelia.fondamentali.dialogs.LoadingDialog;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;

class TimetableStartupThread extends Thread {

    LoadingDialog dialog;
    private boolean reloadAll;
    
    TimetableStartupThread(boolean redo) {
        reloadAll=redo;
    }
    
    @Override
    public void run() {
        // Default dialog decoration is switched off while the editors are built and restored at
        // the end.
        boolean defaultDecorated=JDialog.isDefaultLookAndFeelDecorated();
        JDialog.setDefaultLookAndFeelDecorated(false);
        try {
            TimetableFactory.instance.initializeEditors();
            TimetableFactory.instance.actionGroup.clearHistory();
            if (reloadAll) {
                TimetableFactory.instance.queueRefresh(null, null, null, null, null, null);
            }
        } catch (Exception ex) {
            // Failures are only logged, so the dialog is closed and the decoration flag restored
            // in every case.
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        }
        dialog.closeLoading();
        JDialog.setDefaultLookAndFeelDecorated(defaultDecorated);
    }
    
}
