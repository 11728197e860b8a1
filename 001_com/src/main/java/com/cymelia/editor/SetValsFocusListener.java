package com.cymelia.editor;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Listener per intercettare la perdita del focus nella textbox per il set
 * values to
 *
 */
class SetValsFocusListener extends FocusAdapter {

    final TdsMinimiDialog form;

    SetValsFocusListener(TdsMinimiDialog form) {
        this.form = form;
    }

    @Override
    public void focusLost(FocusEvent ev) {
        form.onSetValsFocusLost(ev);
    }
}
