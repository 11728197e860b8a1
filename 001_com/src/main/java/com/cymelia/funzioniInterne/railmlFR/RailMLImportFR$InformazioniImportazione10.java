package com.cymelia.funzioniInterne.railmlFR;

import com.cymelia.editor.MainWindowController;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.IDatiTipoCodice;

import java.io.File;

/**
 * Holds the options and targets of one import run for this format, together with its result
 * counters.
 */
public class RailMLImportFR$InformazioniImportazione10 {
   IDatiTipoCodice tipoCodice;
   boolean importaPeriodicita;
   boolean isAnnullato;
   boolean numeroTrenoDaID;
   boolean nomeArcoDaSection;
   boolean nomeBinarioStazioneDaInfo;
   boolean importaFamiglia;
   boolean forzaBeginEndFermate;
   boolean forzaBeginEndTransiti;
   boolean forzaImportazioneFamiglieSenzaPeriodicita;
   RailMLImportFR$Source source;
   File file;
   RailMLImportFR rmi;
   MainWindowController trenoBase;
   RailMLImportFR$Out out;
   String timetablePeriodID;
   boolean forzaImportazioneTreniSenzaCategoria;
   /**
    * The default category and family service ids are boxed, so either may be null.
    */
   Integer idCategoriaPredefinita;
   Integer idServizioFamigliaPredefinita;
   DatiCollezione datiCollezione;
   final RailMLImportFR owner;

   protected RailMLImportFR$InformazioniImportazione10(RailMLImportFR owner) {
      this.owner = owner;
      // Every instance gets its own counters, so separate runs never share imported or skipped
      // totals.
      this.out = new RailMLImportFR$Out(this.owner);
   }
}
