/*
 * Runs the target dialog's runImport on a separate thread once start() is called, so the import
 * work leaves the calling thread.
 */
package com.cymelia.railml;

class ImportWorker extends Thread {

    @Override
    public void run() {
        target.runImport();
    }

    ImportWorker(final RailMLImportDialog owner, final RailMLImportDialog target) {
        super();
        this.owner = owner;
        this.target = target;
    }

    RailMLImportDialog target;

    final RailMLImportDialog owner;
}
