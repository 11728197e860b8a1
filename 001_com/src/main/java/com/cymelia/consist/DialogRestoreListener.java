package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * ActionListener for the version frame (recover the selected version).
 */
class DialogRestoreListener implements ActionListener {
    final VersionHistoryDialog dialog;
    
    DialogRestoreListener(VersionHistoryDialog dialog) {
        this.dialog = dialog;
    }
    
    public void actionPerformed(ActionEvent evt) {
        dialog.restoreSelectedVersion(evt);
    }
    
}
