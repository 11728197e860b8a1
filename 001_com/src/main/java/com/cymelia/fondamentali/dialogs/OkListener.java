/*
 * Forwards OK button actions to ConfirmDialog.onOkWithCallback, which stops any mouse-moved
 * listener before confirming with the OK result.
 */
package com.cymelia.fondamentali.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkListener implements ActionListener
{
    final ConfirmDialog dialog;

    OkListener(ConfirmDialog d)
    {
        dialog = d;
    }

    @Override
    public void actionPerformed(ActionEvent evt)
    {
        dialog.onOkWithCallback(evt);
    }
}
