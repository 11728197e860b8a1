/*
 * Forwards each mouse click on the table to the frame's onTableMouseClicked, which reacts only to
 * color double clicks.
 */
package com.cymelia.editor;

import java.awt.event.MouseAdapter;

class ClassificaTreniMouseListener extends MouseAdapter {

    final ClassificaTreniFrame frame;

    ClassificaTreniMouseListener(ClassificaTreniFrame frame) {
        this.frame = frame;
    }

    @Override
    public void mouseClicked(java.awt.event.MouseEvent evt) {
        frame.onTableMouseClicked(evt);
    }
}
