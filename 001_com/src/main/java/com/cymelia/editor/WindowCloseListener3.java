/*
 * Routes the window's close-box request to the dialog's close method, so its placement is saved
 * before hiding.
 */
package com.cymelia.editor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener3 extends WindowAdapter {
    final CreaScenarioDialog dialog;


    WindowCloseListener3(CreaScenarioDialog adaptee) {
        dialog = adaptee;
    }


    @Override
    public void windowClosing(WindowEvent e) {
        dialog.close(e);
    }


}
