/*
 * Action listener that hands every action event, without inspecting it, to
 * onPartenzaSimmetricoChanged on the EditorOrarioFamiglia supplied at construction; it holds no
 * other state.
 */
package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TimetableActionRelayPartenzaSimmetrico implements ActionListener {
    final EditorOrarioFamiglia editor;

    TimetableActionRelayPartenzaSimmetrico(EditorOrarioFamiglia timetableEditor) {
        this.editor = timetableEditor;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        this.editor.onPartenzaSimmetricoChanged(actionEvent);
    }
}
