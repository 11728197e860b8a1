/*
 * Swing action that, when fired, calls addPassageAtLine on the TrainTimetableEditor it was built
 * with, passing null rather than the triggering event.
 */
package com.cymelia.consist;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ResetTrainTableAction extends AbstractAction {
    final TrainTimetableEditor editor;

    ResetTrainTableAction(TrainTimetableEditor trainTimetableEditor) {
        this.editor = trainTimetableEditor;
    }

    @Override // javax.swing.AbstractAction, javax.swing.Action
    public void actionPerformed(ActionEvent actionEvent) {
        this.editor.addPassageAtLine(null);
    }
}
