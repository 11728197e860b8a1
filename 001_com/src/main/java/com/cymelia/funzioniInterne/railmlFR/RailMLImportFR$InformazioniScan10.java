package com.cymelia.funzioniInterne.railmlFR;

import com.cymelia.railml.model.Cell2;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the result of a pre-scan: the best code type, its match percentage and the timetable
 * periods found.
 */
public class RailMLImportFR$InformazioniScan10 {
   IDatiTipoCodice tipoCodice10;
   /**
    * Match percentage from 0 to 100; it stays 0 when nothing matched.
    */
   float numeroMatchPosID = 0.0F;
   Map<String, Cell2> timetablePeriods = new HashMap();

   protected RailMLImportFR$InformazioniScan10() {
   }
}
