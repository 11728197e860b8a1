/*
 * Sends combo-box action events to onTipoCodiceChanged, which ignores them until the dialog's
 * constructor has finished.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TipoCodiceListener implements ActionListener {

    final TdsMinimiDialog form;

    TipoCodiceListener(TdsMinimiDialog form) {
        this.form = form;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        form.onTipoCodiceChanged(ev);
    }
}
