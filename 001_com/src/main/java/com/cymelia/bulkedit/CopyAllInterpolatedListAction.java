/*
 * Action listener with no state of its own that hands every action event straight to the family
 * bulk editor's copyAllInterpolatedList method.
 */
package com.cymelia.bulkedit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CopyAllInterpolatedListAction implements ActionListener {

    final FamigliaBulkEditor target;

    CopyAllInterpolatedListAction(FamigliaBulkEditor target) {
        this.target = target;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        target.copyAllInterpolatedList(e);
    }
}
