/*
 * Passes the set button's action to TdsMinimiDialog.onSetValues, which writes the text field's
 * content into the currently selected table cells.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener per pressione bottone setvaluesto
 *
 */
class SetValuesListener implements ActionListener {

    final TdsMinimiDialog form;

    SetValuesListener(TdsMinimiDialog form) {
        this.form = form;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        form.onSetValues(ev);
    }
}
