package com.cymelia.funzioniInterne.railmlFR;

import com.cymelia.railml.model2.Report;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the pre-scan result: the best code type for each element kind, with match percentages from
 * 0 to 100.
 */
public class RailMLImportFR$InformazioniScan22 {
   /**
    * Each code type stays null when no element of its kind matched any known description.
    */
   IDatiTipoCodice tipoCodiceOCP22;
   IDatiTipoCodice tipoCodiceCode22;
   IDatiTipoCodice tipoCodiceCategorie22;
   IDatiTipoCodice tipoCodiceBinari22;
   float numeroMatchOCP22 = 0.0F;
   float numeroMatchCode22 = 0.0F;
   float numeroMatchCategorie22 = 0.0F;
   float numeroMatchBinari22 = 0.0F;
   /**
    * Maps trimmed period ids to reports; it is empty when periodicity is not imported.
    */
   Map<String, Report> timetablePeriods = new HashMap();

   protected RailMLImportFR$InformazioniScan22() {
   }
}
