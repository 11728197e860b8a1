/*
 * Mouse adapter that overrides only mouseClicked, passing each click to onTableMouse on its
 * TrainTimetableEditor; presses, releases and other mouse events fall to empty defaults.
 */
package com.cymelia.consist;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TrainTableClickRelay9100 extends MouseAdapter {
    final TrainTimetableEditor editor;

    TrainTableClickRelay9100(TrainTimetableEditor trainTimetableEditor) {
        this.editor = trainTimetableEditor;
    }

    @Override // java.awt.event.MouseListener, java.awt.event.MouseAdapter
    public void mouseClicked(MouseEvent mouseEvent) {
        this.editor.onTableMouse(mouseEvent);
    }
}
