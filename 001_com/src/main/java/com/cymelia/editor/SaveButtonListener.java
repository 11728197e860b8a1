/*
 * Passes the save button's action to TdsMinimiDialog.onSave, which hands the timetable interface
 * and the dialog to SaveFeedback.showSaveResult.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener per pressione bottone salva
 *
 */
class SaveButtonListener implements ActionListener {

    final TdsMinimiDialog form;

    SaveButtonListener(TdsMinimiDialog form) {
        this.form = form;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        form.onSave(ev);
    }
}
