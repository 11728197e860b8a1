/*
 * Forwards a button's action event to handleCloseButton on the VersionHistoryDialog given at
 * construction, which then closes that dialog.
 */
package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * ActionListener for the version frame (close the frame).
 */
class DialogCloseListener implements ActionListener {
    final VersionHistoryDialog dialog;
    
    DialogCloseListener(VersionHistoryDialog dialog) {
        this.dialog = dialog;
    }
    
    public void actionPerformed(ActionEvent evt) {
        dialog.handleCloseButton(evt);
    }
    
}
