package com.cymelia.railml;

/**
 * Esegue l'importazione di RailMLImportPanel fuori dal thread della finestra.
 */
class BackgroundWorker extends Thread {

    final RailMLImportPanel owner;
    private final RailMLImportPanel target;

    BackgroundWorker(RailMLImportPanel owner, RailMLImportPanel target) {
        this.owner = owner;
        this.target = target;
    }

    @Override
    public void run() {
        // runImport runs on this thread, not on the event dispatch thread.
        target.runImport();
    }
}
