/*
 * Runs exportRailML on the target frame in a thread of its own, so the caller's thread returns at
 * once; run reads only target, not owner.
 */
package com.cymelia.railml;

class BackgroundTaskThread extends Thread {

    RailMLExportFrame target;

    final RailMLExportFrame owner;


    BackgroundTaskThread ( RailMLExportFrame candidate, RailMLExportFrame properties ) {
        super();
        owner      = candidate;
        target     = properties;
    }


    @Override
    public void run () {
        target.exportRailML();
    }

}
