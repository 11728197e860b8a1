/*
 * Turns the cumulative passage-time lists held in MultipleRunningTimeData into per-segment minimum
 * running times for families and for reference trains, and can also write those times into the
 * timetable. The update method runs the family computation first and the train computation second,
 * and stores both result lists back into the same data object. Each computation differences
 * consecutive cumulative times, folds segments that end at interpolated stops into the segment
 * before them, and raises each minimum to at least 1. When timetable updates are requested, the
 * writes happen between begin and end calls on the edit batch, and end is called before each
 * return.
 */
package com.cymelia.micro;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.ErroreParametro;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MultipleMinRunningTimeEditor {
   private InterfacciaOrario interfacciaOrario;
   /**
    * Shared in both directions: it supplies the item lists and passage-time maps that are read,
    * and it receives the result lists.
    */
   private MultipleRunningTimeData mrtd;

   public MultipleMinRunningTimeEditor(InterfacciaOrario interfacciaOrario, MultipleRunningTimeData _mrtd) {
      this.interfacciaOrario = interfacciaOrario;
      this.mrtd = _mrtd;
   }

   /**
    * Passes null as the item list, so every family and every train in mrtd is processed; a null
    * result from either computation is stored as it is.
    */
   void updateMultipleRunningTimeDataWithMinimumRunningTimes(boolean updateTimetable, boolean keepTimes) throws ErroreFamigliaNonValida, ErroreParametro {
      List<RisultatiCalcoloTPMFamiglia> list = this.getTempiDiPercorrenzaMinimi(updateTimetable, keepTimes, null);
      this.mrtd.setListRisultati(list);
      List<RisultatiCalcoloTPMTreno> list2 = this.getTempiDiPercorrenzaMinimiTreni(updateTimetable, keepTimes, null);
      this.mrtd.setListRisultatiTreni(list2);
   }

   /**
    * Returns one result per train that has data in either passage-time map, or null as soon as a
    * train has a normal list but no max list; a null treni argument means every train in mrtd.
    */
   List<RisultatiCalcoloTPMTreno> getTempiDiPercorrenzaMinimiTreni(boolean updateTimetable, boolean keepTimes, Iterable<TrenoRiferimento> treni) throws ErroreFamigliaNonValida, ErroreParametro {
      List<RisultatiCalcoloTPMTreno> risultati = new ArrayList();
      if (updateTimetable) {
         this.interfacciaOrario.getEditBatch().begin();
      }

      if (treni == null) {
         treni = this.mrtd.getListTreni();
      }

      Iterator<TrenoRiferimento> treniIterator = treni.iterator();

      while(true) {
         TrenoRiferimento tr;
         do {
            if (!treniIterator.hasNext()) {
               if (updateTimetable) {
                  this.interfacciaOrario.getEditBatch().end();
               }
               return risultati;
            }

            tr = treniIterator.next();
         } while(!this.mrtd.getMapTempiPassaggiNormaleTreni().containsKey(tr) && !this.mrtd.getMapTempiPassaggiNormaleMaxTreni().containsKey(tr));

         RisultatiCalcoloTPMTreno rtpmFTRS = new RisultatiCalcoloTPMTreno(tr);
         List<Integer> fs = (List)this.mrtd.getMapTempiPassaggiNormaleTreni().get(tr);
         List<Integer> fsMax = (List)this.mrtd.getMapTempiPassaggiNormaleMaxTreni().get(tr);
         if (fsMax == null) {
            if (updateTimetable) {
               this.interfacciaOrario.getEditBatch().end();
            }

            return null;
         }

         // With no normal list, the max times also serve as the nominal times, so the additional
         // time written later becomes the max delta minus the floored minimum.
         if (fs == null) {
            fs = fsMax;
         }

         // Index 0 holds a placeholder 0, so index i is the segment from stop i-1 to stop i; for
         // example fsMax [0,120,300] gives [0,120,180]. fs is read at the same indexes, so it must
         // be at least as long as fsMax.
         List<Integer> deltaTemposMax = new ArrayList();
         List<Integer> deltaTempos = new ArrayList();
         int aux = fsMax.get(0);
         deltaTemposMax.add(0);
         int aux2 = fs.get(0);
         deltaTempos.add(0);

         int i;
         int cSum;
         for(i = 1; i < fsMax.size(); ++i) {
            deltaTemposMax.add(fsMax.get(i) - aux);

            aux = fsMax.get(i);
            deltaTempos.add(fs.get(i) - aux2);

            aux2 = fs.get(i);
         }

         if (!deltaTemposMax.isEmpty()) {
            List<DatiPercorsoLocalita> fps = this.interfacciaOrario.getTrainTimetable().getTrainPath(tr);
            cSum = 0;
            List<Integer> relStats = new ArrayList();
            Iterator<DatiPercorsoLocalita> localitaIterator = fps.iterator();

            while(localitaIterator.hasNext()) {
               DatiPercorsoLocalita datiLocalita = localitaIterator.next();
               if (datiLocalita.oraArrivo != null) {
                  relStats.add(datiLocalita.oraArrivo - cSum);
               } else {
                  relStats.add(datiLocalita.oraPartenza - cSum);
               }

               if (datiLocalita.oraArrivo != null && datiLocalita.oraPartenza != null) {
                  cSum += datiLocalita.oraPartenza - datiLocalita.oraArrivo;
               }
            }

            // A segment is handled only when its start stop is not interpolated, because segments
            // that start at an interpolated stop have already been added into the previous
            // segment. fps needs at least as many entries as there are deltas.
            for(i = 1; i < deltaTemposMax.size(); ++i) {
               if (!fps.get(i - 1).orarioInterpolato) {
                  int tma = deltaTemposMax.get(i);
                  int tmi = deltaTempos.get(i);
                  int partenza = fps.get(i - 1).oraPartenza;
                  int fine = fps.get(i).oraArrivo;

                  // interpolated stops are merged into the current segment
                  int j;
                  // Example: with stop i interpolated and stop i+1 not, j becomes i+1, both deltas
                  // of segment i+1 are added, and fine moves to the arrival at stop i+1, so the
                  // merged segment is stored under index i.
                  for(j = i; fps.get(j).orarioInterpolato; fine = fps.get(j).oraArrivo) {
                     ++j;
                     tma += deltaTemposMax.get(j);
                     tmi += deltaTempos.get(j);
                  }

                  // j is reused to hold the minimum, floored at 1 so that a zero or negative delta
                  // still yields 1.
                  j = Math.max(tma, 1);
                  if (updateTimetable) {
                     this.interfacciaOrario.getTrainTimetable().setTempoPercorrenzaMinimo(tr, i, j, true);
                     if (this.interfacciaOrario.getTrainTimetable().isAllungamentiCalcolati(tr)) {
                        // Written only when the train already has lengthenings calculated; it is
                        // nominal minus minimum and can be negative.
                        this.interfacciaOrario.getTrainTimetable().setTempoPercorrenzaAddizionale(tr, i, tmi - j, true);
                     }

                     if (!keepTimes) {
                        // Unless keepTimes is set, the scheduled time becomes the span from the
                        // departure at the segment's first stop to the arrival at its last stop,
                        // read from the current path.
                        this.interfacciaOrario.getTrainTimetable().setTempoOrario(tr, i, fine - partenza, true);
                     }

                     this.interfacciaOrario.getTrainTimetable().setDatiCalcolo(tr, TrilogyManager.getLastBuildTimestamp(), TrilogyManager.getLoadedMicroFolder().getAbsolutePath());
                  }

                  // The result map is filled whether or not the timetable is updated, keyed by the
                  // index of the segment's first stop.
                  rtpmFTRS.getMapTempiPercorrenzaMinimi().put(i, j);
               }
            }

            risultati.add(rtpmFTRS);
         }
      }
   }

   /**
    * Returns one result per family that has data in either normal map. A family is skipped when it
    * has inverse trains but no data in either inverse map. Returns null as soon as a family has a
    * normal list but no max list. A null famiglie argument means every family in mrtd.
    */
   List<RisultatiCalcoloTPMFamiglia> getTempiDiPercorrenzaMinimi(boolean updateTimetable, boolean keepTimes, Iterable<Integer> famiglie) throws ErroreFamigliaNonValida {
      List<RisultatiCalcoloTPMFamiglia> risultati = new ArrayList();
      if (updateTimetable) {
         this.interfacciaOrario.getEditBatch().begin();
      }

      if (famiglie == null) {
         famiglie = this.mrtd.getListFamiglie();
      }

      Iterator<Integer> famiglieIterator = famiglie.iterator();

      while(true) {
         Integer f;
         do {
            do {
               if (!famiglieIterator.hasNext()) {
                  if (updateTimetable) {
                     this.interfacciaOrario.getEditBatch().end();
                  }
                  return risultati;
               }

               f = famiglieIterator.next();
            } while(!this.mrtd.getMapTempiPassaggiNormale().containsKey(f) && !this.mrtd.getMapTempiPassaggiNormaleMax().containsKey(f));
         } while(this.interfacciaOrario.getFamilyTimetable().getNumeroTreniInversi(f) > 0 && !this.mrtd.getMapTempiPassaggiInverso().containsKey(f) && !this.mrtd.getMapTempiPassaggiInversoMax().containsKey(f));

         RisultatiCalcoloTPMFamiglia rtpmFTRS = new RisultatiCalcoloTPMFamiglia(f);
         List<Integer> fs = (List)this.mrtd.getMapTempiPassaggiNormale().get(f);
         List<Integer> fsMax = (List)this.mrtd.getMapTempiPassaggiNormaleMax().get(f);
         List<Integer> ss = (List)this.mrtd.getMapTempiPassaggiInverso().get(f);
         List<Integer> ssMax = (List)this.mrtd.getMapTempiPassaggiInversoMax().get(f);
         if (fsMax == null) {
            if (updateTimetable) {
               this.interfacciaOrario.getEditBatch().end();
            }

            return null;
         }

         if (fs == null) {
            fs = fsMax;
         }

         // ssMax may also be null, and in that case only the normal direction is used below.
         if (ss == null) {
            ss = ssMax;
         }

         List<Integer> deltaTemposMax = new ArrayList();
         List<Integer> deltaTempos = new ArrayList();
         int aux;
         int aux2;
         if (ssMax == null) {
            aux = fsMax.get(0);
            deltaTemposMax.add(0);
            aux2 = fs.get(0);
            deltaTempos.add(0);

            int i;
            for(i = 1; i < fsMax.size(); ++i) {
               deltaTemposMax.add(fsMax.get(i) - aux);

               aux = fsMax.get(i);
               deltaTempos.add(fs.get(i) - aux2);

               aux2 = fs.get(i);
            }
         } else {
            // the inverse direction is walked backwards; each segment takes the larger of both deltas
            aux = fsMax.get(0);
            aux2 = ssMax.get(ssMax.size() - 1);
            deltaTemposMax.add(0);
            int aux4 = fs.get(0);
            int aux5 = ss.get(ss.size() - 1);
            deltaTempos.add(0);

            // Example: fsMax [0,100,250] and ssMax [0,140,260]. At i=1 the inverse delta is
            // 260-140=120 against 100, so 120 is taken; at i=2 it is 140-0=140 against 150, so 150
            // is taken. The inverse lists must be as long as the normal ones for the stops to line
            // up.
            for(int i = 1; i < fsMax.size(); ++i) {
               int tempoMax = fsMax.get(i);
               int tempoInversoMax = ssMax.get(ssMax.size() - i - 1);
               deltaTemposMax.add(Math.max(tempoMax - aux, aux2 - tempoInversoMax));
               aux = tempoMax;
               aux2 = tempoInversoMax;
               int tempo = fs.get(i);
               int tempoInverso = ss.get(ss.size() - i - 1);
               deltaTempos.add(Math.max(tempo - aux4, aux5 - tempoInverso));
               aux4 = tempo;
               aux5 = tempoInverso;
            }
         }

         if (!deltaTemposMax.isEmpty()) {
            List<DatiFamigliaPercorsoLocalita> fps = this.interfacciaOrario.getFamilyTimetable().getFamilyPath(f);
            aux = 0;
            List<Integer> relStats = new ArrayList();
            Iterator<DatiFamigliaPercorsoLocalita> localitaIterator = fps.iterator();

            // relStats is each stop's arrival time, or its departure time when there is no
            // arrival, minus all dwell time accumulated before that stop, so dwells are removed.
            // For example dep 0; arr 100 and dep 130; arr 250 gives [0,100,220].
            while(localitaIterator.hasNext()) {
               DatiFamigliaPercorsoLocalita datiLocalita = localitaIterator.next();
               if (datiLocalita.oraArrivo != null) {
                  relStats.add(datiLocalita.oraArrivo - aux);
               } else {
                  relStats.add(datiLocalita.oraPartenza - aux);
               }

               if (datiLocalita.oraArrivo != null && datiLocalita.oraPartenza != null) {
                  aux += datiLocalita.oraPartenza - datiLocalita.oraArrivo;
               }
            }

            // aux is reused to hold the relStats value at the end of the previously handled
            // segment, starting at 0.
            aux = 0;

            for(int i = 1; i < deltaTemposMax.size(); ++i) {
               if (!fps.get(i - 1).orarioInterpolato) {
                  int tma = deltaTemposMax.get(i);
                  int tmi = deltaTempos.get(i);
                  int fine = relStats.get(i);

                  // interpolated stops are merged into the current segment
                  int j;
                  // Same merging as for trains, but the end point comes from relStats, so dwells
                  // at the stops inside the merged segment are excluded.
                  for(j = i; fps.get(j).orarioInterpolato; fine = relStats.get(j)) {
                     ++j;
                     tma += deltaTemposMax.get(j);
                     tmi += deltaTempos.get(j);
                  }

                  j = Math.max(tma, 1);
                  if (updateTimetable) {
                     this.interfacciaOrario.getFamilyTimetable().setTempoPercorrenzaMinimo(f, i, j);
                     if (this.interfacciaOrario.getFamilyTimetable().hasFamilyRecoveryMargin(f)) {
                        // Written only when the family already has a recovery margin; it is
                        // nominal minus minimum and can be negative.
                        this.interfacciaOrario.getFamilyTimetable().setFamilyRecoveryMargin(f, i, tmi - j);
                     }

                     if (!keepTimes) {
                        // Continuing the relStats example, the segment from the second stop to the
                        // third stop gets 220-100=120, which is running time without the dwell.
                        this.interfacciaOrario.getFamilyTimetable().setTempoOrario(f, i, fine - aux);
                     }

                     this.interfacciaOrario.getFamilyTimetable().setRiferimentoCalcolo(f, TrilogyManager.getLastBuildTimestamp(), TrilogyManager.getLoadedMicroFolder().getAbsolutePath());
                  }

                  rtpmFTRS.getMapTempiPercorrenzaMinimi().put(i, j);
                  // Advanced even when the timetable is not updated, so the next handled segment
                  // starts where this one ended, including any interpolated stops it absorbed.
                  aux = fine;
               }
            }

            risultati.add(rtpmFTRS);
         }
      }
   }
}
