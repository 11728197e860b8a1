package com.cymelia.funzioniInterne.railmlFR;

import com.cymelia.editor.MainWindowController;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.IDatiTipoCodice;

import java.io.File;

/**
 * Holds the options and targets of one import run for this format, with a separate code type for
 * each kind of element.
 */
public class RailMLImportFR$InformazioniImportazione22 {
   IDatiTipoCodice tipoCodiceOCP;
   IDatiTipoCodice tipoCodiceCode;
   IDatiTipoCodice tipoCodiceCategoria;
   IDatiTipoCodice tipoCodiceBinari;
   boolean importaPeriodicita;
   boolean skipTreniInattivi;
   boolean forzaImportazioneTreniSenzaCategoria;
   boolean forzaImportazioneFamiglieSenzaPeriodicita;
   Integer idCategoriaPredefinita;
   Integer idServizioFamigliaPredefinita;
   boolean numeroTrenoDaID;
   boolean nomeArcoDaSection;
   boolean importaFamiglia;
   boolean forzaBeginEndFermate;
   boolean forzaBeginEndTransiti;
   boolean usaNumeroTrenoAggiuntivo;
   RailMLImportFR$Source source;
   File file;
   RailMLImportFR rmi;
   MainWindowController trenoBase;
   boolean isAnnullato;
   /**
    * This references a key of the timetable periods collected by the scan.
    */
   String timetablePeriodRef;
   RailMLImportFR$Out out;
   DatiCollezione datiCollezione;
   final RailMLImportFR owner;

   protected RailMLImportFR$InformazioniImportazione22(RailMLImportFR owner) {
      this.owner = owner;
      // Every instance gets its own counters, so separate runs never share imported or skipped
      // totals.
      this.out = new RailMLImportFR$Out(this.owner);
   }
}
