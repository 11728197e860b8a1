/*
 * Focus adapter that overrides only focusLost and passes each such event to onCadenzaFocusLost on
 * its EditorOrarioFamiglia; FocusAdapter's empty default ignores focus-gained events.
 */
package com.cymelia.consist;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class TimetableFocusLostRelay12400 extends FocusAdapter {
    final EditorOrarioFamiglia editor;

    TimetableFocusLostRelay12400(EditorOrarioFamiglia timetableEditor) {
        this.editor = timetableEditor;
    }

    @Override // java.awt.event.FocusAdapter, java.awt.event.FocusListener
    public void focusLost(FocusEvent focusEvent) {
        this.editor.onCadenzaFocusLost(focusEvent);
    }
}
