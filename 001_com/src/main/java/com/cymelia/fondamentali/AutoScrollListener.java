package com.cymelia.fondamentali;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JScrollBar;

/**
 * Scroll bar listener that, once asked with {@link #scrollTo}, moves the bar to the top or the
 * bottom at its next change, e.g. after rows are added.
 */
public class AutoScrollListener implements AdjustmentListener {

    private ScrollPosition pending = null;

    public void scrollTo(ScrollPosition position) {
        pending = position;
    }

    @Override
    public void adjustmentValueChanged(AdjustmentEvent e) {
        if (pending == null || !(e.getAdjustable() instanceof JScrollBar)) {
            return;
        }
        JScrollBar bar = (JScrollBar) e.getAdjustable();
        ScrollPosition p = pending;
        // Cleared before moving the bar, so the change this move causes finds nothing pending;
        // each request acts once.
        pending = null;
        // Maximum minus visible amount is the furthest a bar can go: a maximum of 500 with 100
        // visible gives 400.
        bar.setValue(p == ScrollPosition.TOP ? bar.getMinimum() : bar.getMaximum() - bar.getVisibleAmount());
    }
}
