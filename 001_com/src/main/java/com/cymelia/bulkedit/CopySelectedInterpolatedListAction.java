/*
 * Action listener that forwards every action event, unchanged and with no state of its own, to the
 * family bulk editor's copySelectedInterpolatedList method.
 */
package com.cymelia.bulkedit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CopySelectedInterpolatedListAction implements ActionListener {

    final FamigliaBulkEditor target;

    CopySelectedInterpolatedListAction(FamigliaBulkEditor target) {
        this.target = target;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        target.copySelectedInterpolatedList(e);
    }
}
