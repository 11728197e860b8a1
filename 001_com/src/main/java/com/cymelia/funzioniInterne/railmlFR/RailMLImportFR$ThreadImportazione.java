package com.cymelia.funzioniInterne.railmlFR;

/**
 * Runs the import on its own thread so the calling thread is not blocked while it runs.
 */
class RailMLImportFR$ThreadImportazione extends Thread {
   RailMLImportFR rmi;
   final RailMLImportFR owner;

   RailMLImportFR$ThreadImportazione(RailMLImportFR owner, RailMLImportFR rmi) {
      this.owner = owner;
      this.rmi = rmi;
   }

   public void run() {
      this.rmi.importa();
   }
}
