/*
 * Coalesces refresh requests so that a burst of requestRefresh calls leaves at most one refresh
 * pending on the Swing event thread. The work comes from the given Runnable or from an override of
 * doRefresh.
 */
package com.cyrilia.trilogy;

import javax.swing.SwingUtilities;

public class Refreshr {

    private final Runnable refresher;
    
    private boolean refreshed = false;
    private boolean stopped = false;
    
    public Refreshr(Runnable refresher) {
        this.refresher = refresher;
    }
    
    public Refreshr() {
        this.refresher = () -> {
            throw new UnsupportedOperationException("Please supply a runnable or override doRefresh");
        };
    }
    
    public final void requestRefresh() {
        // refreshed stays true from queuing until doRefresh returns, so requests made in between
        // are dropped. After stop nothing new is queued, and a refresh already queued skips its
        // work.
        if (!refreshed && !stopped) {
            refreshed = true;
            SwingUtilities.invokeLater(this::refresh);
        }
    }
    
    public final void stop() {
        stopped = true;
    }
    
    private void refresh() {
        if (!stopped) {
            doRefresh();
            refreshed = false;
        }
    }
    
    protected void doRefresh() {
        refresher.run();
    }
}
