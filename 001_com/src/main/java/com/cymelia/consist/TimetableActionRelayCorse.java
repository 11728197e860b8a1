/*
 * Action listener that passes each action event unchanged to onCorseChanged on its
 * EditorOrarioFamiglia; it keeps no state besides that editor reference.
 */
package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TimetableActionRelayCorse implements ActionListener {
    final EditorOrarioFamiglia editor;

    TimetableActionRelayCorse(EditorOrarioFamiglia timetableEditor) {
        this.editor = timetableEditor;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        this.editor.onCorseChanged(actionEvent);
    }
}
