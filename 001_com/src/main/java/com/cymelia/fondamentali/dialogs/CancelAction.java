/*
 * Cancels its ConfirmDialog through onCancel, but only while the dialog's jButtonAnnulla is
 * visible, so a dialog showing no cancel button ignores this action.
 */
package com.cymelia.fondamentali.dialogs;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CancelAction extends AbstractAction {
    CancelAction(ConfirmDialog win){
        this.dialog = win;
    }
    @Override
    public void actionPerformed(ActionEvent e)
    {
        cancelIfVisible();
    }
    private void cancelIfVisible(){
        if (dialog.jButtonAnnulla.isVisible())
        {
            dialog.onCancel(null);
        }
    }
    final ConfirmDialog dialog;
}
