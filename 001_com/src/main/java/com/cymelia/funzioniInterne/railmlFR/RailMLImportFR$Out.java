package com.cymelia.funzioniInterne.railmlFR;

/**
 * Counts the trains imported and the trains skipped during one import run.
 */
public class RailMLImportFR$Out {
   int importati;
   int nonImportati;
   final RailMLImportFR owner;

   protected RailMLImportFR$Out(RailMLImportFR owner) {
      this.owner = owner;
   }
}
