package com.cymelia.importazioni.importTrainset;

/**
 * Esegue l'importazione delle composizioni fuori dal thread della finestra: per treni singoli o
 * per famiglie, secondo la scelta fatta.
 */
class ImportTrainsetThread extends Thread {

  private final ImportTrainset owner;
  private final boolean treniSingoli;

  ImportTrainsetThread(ImportTrainset owner, boolean treniSingoli) {
    this.owner = owner;
    this.treniSingoli = treniSingoli;
  }

  @Override
  public void run() {
    // The choice is fixed when the thread is built, and each thread runs exactly one of the two
    // imports.
    if (treniSingoli) {
      owner.startImportTreniSingoli();
    } else {
      owner.startImportFamiglie();
    }
  }
}
