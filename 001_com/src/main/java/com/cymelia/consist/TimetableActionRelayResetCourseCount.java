/*
 * Action listener that passes each action event unchanged to resetCourseCount on its
 * EditorOrarioFamiglia; it keeps no state besides that editor reference.
 */
package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TimetableActionRelayResetCourseCount implements ActionListener {
    final EditorOrarioFamiglia editor;

    TimetableActionRelayResetCourseCount(EditorOrarioFamiglia timetableEditor) {
        this.editor = timetableEditor;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        this.editor.resetCourseCount(actionEvent);
    }
}
