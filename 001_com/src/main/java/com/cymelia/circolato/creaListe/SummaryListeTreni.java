/*
 * Writes a semicolon-separated summary with a header and one row per train list, in list order.
 * For a list with both an origin and a destination reference station and at least one train, the
 * row holds the count of non-null trains. It also holds the earliest and latest departure at the
 * origin and the earliest and latest arrival at the destination, taken from every stop that is not
 * a transit. A list missing either reference or its trains gives an empty line, so rows still line
 * up with the lists. writeSummary returns true on success and false on any exception, after
 * printing its stack trace.
 */
package com.cymelia.circolato.creaListe;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.format.TimeFormatter;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.TipoPassaggio;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.List;

/**
 * Scrive in un file un riassunto, una riga per ogni lista di treni.
 */
class SummaryListeTreni {

   private InterfacciaOrario trainData;
   private List<ListaTreni> listaTreni;
   private File fileDestinazione;

   /**
    * Costruttore.
    */
   SummaryListeTreni(InterfacciaOrario trainData,List<ListaTreni> listaTreni,File fileDestinazione) {
      this.trainData = trainData;
      this.listaTreni = listaTreni;
      this.fileDestinazione = fileDestinazione;
   }

   boolean writeSummary() {
      BufferedWriter out = null;
      try {
         out = new BufferedWriter(new FileWriter(fileDestinazione));
         out.write("N courses;First dep.;Last dep.;First arr.;Last arr.\n");
         TimeFormatter timeFormatter = new TimeFormatter("HH:mm:ss");
         for (ListaTreni lt : listaTreni) {
            Integer idLocalitaRiferimentoOrigine = lt.getIDLocalitaRiferimentoOrigine();
            Integer idLocalitaRiferimentoDestinazione = lt.getIDLocalitaRiferimentoDestinazione();
            List<TrenoRiferimento> listaTrenoRiferimento = lt.getTrainsList();
            if (idLocalitaRiferimentoOrigine == null ||
                idLocalitaRiferimentoDestinazione == null ||
                listaTrenoRiferimento == null ||
                listaTrenoRiferimento.isEmpty()) {
               out.write("\n");
            } else {
               Integer firstDeparture = null;
               Integer lastDeparture = null;
               Integer firstArrival = null;
               Integer lastArrival = null;
               int nTreni = 0;
               for (TrenoRiferimento trenoRiferimento : listaTrenoRiferimento) {
                  // A null train is reported on the error stream and not counted in nTreni.
                  if (trenoRiferimento == null) {
                     System.err.println("Train number " + trainData.getTrainSchedules().getNumeroTreno(trenoRiferimento) + " was not found");
                  } else {
                     nTreni += 1;
                     for (DatiPercorsoLocalita dp : trainData.getTrainSchedules().getPercorso(trenoRiferimento)) {
                        // Transit passages are skipped, so only real stops contribute times.
                        if (dp.tipoPassaggio != TipoPassaggio.TRANSITO) {
                           if (dp.idLocalita == idLocalitaRiferimentoOrigine && dp.oraPartenza != null) {
                              // Times are seconds of the day; departures of 28800 and 30600 at the
                              // origin give a first departure of 08:00:00 and a last of 08:30:00.
                              if (firstDeparture == null || firstDeparture > dp.oraPartenza) {
                                 firstDeparture = dp.oraPartenza;
                              }
                              if (lastDeparture == null || lastDeparture < dp.oraPartenza) {
                                 lastDeparture = dp.oraPartenza;
                              }
                           }
                           if (dp.idLocalita == idLocalitaRiferimentoDestinazione && dp.oraArrivo != null) {
                              if (firstArrival == null || firstArrival > dp.oraArrivo) {
                                 firstArrival = dp.oraArrivo;
                              }
                              if (lastArrival == null || lastArrival < dp.oraArrivo) {
                                 lastArrival = dp.oraArrivo;
                              }
                           }
                        }
                     }
                  }
               }
               // A column with no matching time, for example no train stopping at the destination,
               // prints NONE instead of a time.
               out.write("" + nTreni + ";" +
                         ((firstDeparture == null) ? "NONE" : timeFormatter.formatSecondOfDay(firstDeparture)) + ";" +
                         ((lastDeparture == null) ? "NONE" : timeFormatter.formatSecondOfDay(lastDeparture)) + ";" +
                         ((firstArrival == null) ? "NONE" : timeFormatter.formatSecondOfDay(firstArrival)) + ";" +
                         ((lastArrival == null) ? "NONE" : timeFormatter.formatSecondOfDay(lastArrival)) + "\n");
            }
         }
         out.close();
         return true;
      } catch (Exception e) {
         e.printStackTrace();
         // On failure the writer is closed if it was opened, and any error from closing is
         // ignored.
         if (out != null) {
            try {
               out.close();
            } catch (Exception z) {
               //niente.
            }
         }
         return false;
      }
   }
}
