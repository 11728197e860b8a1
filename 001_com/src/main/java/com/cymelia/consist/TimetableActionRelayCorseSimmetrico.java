/*
 * Action listener that hands every action event, without inspecting it, to
 * onCorseSimmetricoChanged on the EditorOrarioFamiglia supplied at construction; it holds no other
 * state.
 */
package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TimetableActionRelayCorseSimmetrico implements ActionListener {
    final EditorOrarioFamiglia editor;

    TimetableActionRelayCorseSimmetrico(EditorOrarioFamiglia timetableEditor) {
        this.editor = timetableEditor;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        this.editor.onCorseSimmetricoChanged(actionEvent);
    }
}
