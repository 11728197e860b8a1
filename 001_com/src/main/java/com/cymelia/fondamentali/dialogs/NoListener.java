/*
 * Forwards No button actions to ConfirmDialog.onNo, which records the No result, clears the text
 * value and disposes.
 */
package com.cymelia.fondamentali.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NoListener implements ActionListener
{
    final ConfirmDialog dialog;

    NoListener(ConfirmDialog d)
    {
        dialog = d;
    }

    @Override
    public void actionPerformed(ActionEvent evt)
    {
        dialog.onNo(evt);
    }
}
