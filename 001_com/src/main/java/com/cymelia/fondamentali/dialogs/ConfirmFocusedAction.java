/*
 * Triggers whichever ConfirmDialog button has focus by calling that button's handler directly:
 * jButtonAnnulla maps to onCancel, jButtonSi to onOk, jButtonNo to onNo and jButtonOk to
 * onOkWithCallback.
 */
package com.cymelia.fondamentali.dialogs;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Action emulation for focused buttons */
class ConfirmFocusedAction extends AbstractAction{
    ConfirmFocusedAction(ConfirmDialog win){
        this.dialog = win;
    }
    @Override
    public void actionPerformed(ActionEvent e)
    {
        confirmFocused();
    }
    private void confirmFocused(){
        Component focused = dialog.getFocusOwner();
        // Nothing happens when the dialog has no focus owner or the focused component is none of
        // the four buttons.
        if (null == focused){
            return;
        }

        if (focused==dialog.jButtonAnnulla){
            dialog.onCancel(null);
        } else if (focused==dialog.jButtonSi){
            dialog.onOk(null);
        } else if (focused==dialog.jButtonNo){
            dialog.onNo(null);
        } else if (focused==dialog.jButtonOk){
            dialog.onOkWithCallback(null);
        }
    }
    final ConfirmDialog dialog;
}
