/*
 * Builds a TrenoMain frame and makes it visible each time it runs.
 */
package com.cymelia.main;

final class TrenoMainLauncher implements Runnable {
    
    @Override
    public void run() {
        
        TrenoMain trenoMainFrame = new TrenoMain();
        trenoMainFrame.setVisible(true);
        
    }
    
}
