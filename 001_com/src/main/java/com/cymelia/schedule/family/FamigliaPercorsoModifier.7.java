package com.cymelia.schedule.family;

import com.cymelia.schedule.TimetableEditor;
import com.cymelia.core.bitmask.TravelTimeInterpolator;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiFamigliaTreni;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class FamigliaPercorsoModifier implements TrainFamilyData
{
  private final TimetableEditor context;

  private boolean adjustDwellTimes(int familyID, int posizione, boolean hiddenLocality)
  {
    boolean retVal = false;

    DatiFamigliaTreni datiFamiglia = this.context.trainFamilies.get(Integer.valueOf(familyID));
    LinkedList<DatiFamigliaPercorsoLocalita> datiPercorso = this.context.familyRoutes.get(Integer.valueOf(familyID));
    DatiFamigliaPercorsoLocalita trenoLocalita = (DatiFamigliaPercorsoLocalita)datiPercorso.get(posizione - 1);
    if (trenoLocalita.tipoPassaggio.isFermata())
    {
      int diff;
      if (hiddenLocality)
      {
          // Without mandatory allowances, a stop that is missing either allowance keeps its values
          // unchanged.
          if (!datiFamiglia.allungamentiObbigatori && ((trenoLocalita.tempoDiSostaAddizionale == null) || (trenoLocalita.tempoDiSostaSupplementare == null)))
            return retVal;
          if (trenoLocalita.tipoPassaggio.isFermataServizio())
          {
            trenoLocalita.tempoDiSostaMinimo = Integer.valueOf(0);
            trenoLocalita.tempoDiSostaAddizionale = Integer.valueOf(0);
            diff = trenoLocalita.oraPartenza.intValue() - trenoLocalita.oraArrivo.intValue();
            trenoLocalita.tempoDiSostaSupplementare = Integer.valueOf(diff);

            return retVal; } else {
          if (trenoLocalita.tempoDiSostaMinimo == null)
            trenoLocalita.tempoDiSostaMinimo= Integer.valueOf(0);
          if (trenoLocalita.tempoDiSostaAddizionale == null)
            trenoLocalita.tempoDiSostaAddizionale = Integer.valueOf(0);
          if (trenoLocalita.tempoDiSostaSupplementare == null)
            trenoLocalita.tempoDiSostaSupplementare = Integer.valueOf(0);
          // split the dwell time beyond the minimum into additional and supplementary parts
          diff = trenoLocalita.oraPartenza.intValue() - trenoLocalita.oraArrivo.intValue() - trenoLocalita.tempoDiSostaMinimo.intValue();
          int addDiff = trenoLocalita.tempoDiSostaAddizionale.intValue();
          int supDiff;
          // Any dwell beyond the minimum fills the additional part up to its current value, and
          // the rest goes to the supplementary part. A dwell shorter than the minimum clears the
          // additional part and leaves a negative supplementary part.
          if (diff >= 0)
          {
            if (diff > addDiff)
            {
              supDiff = diff - addDiff;
            }
            else
            {
              supDiff = 0;
              addDiff = diff;
            }
          }
          else
          {
            addDiff = 0;
            supDiff = diff;
          }
          trenoLocalita.tempoDiSostaAddizionale = Integer.valueOf(addDiff);
          trenoLocalita.tempoDiSostaSupplementare = Integer.valueOf(supDiff);
        }

      }
      else
      {
        if ((trenoLocalita.tempoDiSostaMinimo == null) || (trenoLocalita.tempoDiSostaAddizionale == null) || (trenoLocalita.tempoDiSostaSupplementare == null)) {
          return retVal;
        }

        // Target dwell is the sum of the three parts; a service stop keeps the same total but
        // moves all of it into the supplementary part.
        diff = trenoLocalita.tempoDiSostaMinimo.intValue() + trenoLocalita.tempoDiSostaAddizionale.intValue() + trenoLocalita.tempoDiSostaSupplementare.intValue();
        if (trenoLocalita.tipoPassaggio.isFermataServizio())
        {
          trenoLocalita.tempoDiSostaMinimo = Integer.valueOf(0);
          trenoLocalita.tempoDiSostaAddizionale = Integer.valueOf(0);
          trenoLocalita.tempoDiSostaSupplementare = Integer.valueOf(diff);
        }

        // move the departure and every following time so that the dwell matches the stored parts
        int timeDiff = trenoLocalita.oraPartenza.intValue() - trenoLocalita.oraArrivo.intValue() - diff;
        trenoLocalita.oraPartenza = Integer.valueOf(trenoLocalita.oraPartenza.intValue() - timeDiff);
        for (int x = posizione; x < datiPercorso.size(); x++)
        {
          DatiFamigliaPercorsoLocalita otherTrenoLocalita = (DatiFamigliaPercorsoLocalita)datiPercorso.get(x);
          if (otherTrenoLocalita.oraArrivo != null)
            otherTrenoLocalita.oraArrivo = Integer.valueOf(otherTrenoLocalita.oraArrivo.intValue() - timeDiff);
          if (otherTrenoLocalita.oraPartenza != null)
            otherTrenoLocalita.oraPartenza = Integer.valueOf(otherTrenoLocalita.oraPartenza.intValue() - timeDiff);
        }
      }
    }
    else
    {
      // Non-stop passages carry no dwell values.
      trenoLocalita.tempoDiSostaMinimo = null;
      trenoLocalita.tempoDiSostaMassimo = null;
      trenoLocalita.tempoDiSostaAddizionale = null;
      trenoLocalita.tempoDiSostaSupplementare = null;
    }

    return retVal;
  }

  private Integer computeTotalTime(int familyID, int lunghezzaPercorso, Integer tempoMinimo, Integer tempoAddizionale, Integer tempoSupplementare, Integer tempoUlteriore)
  {
    Integer retVal = null;
    // Returns null unless all four parts are present.
    if ((tempoMinimo != null) && (tempoAddizionale != null) && (tempoSupplementare != null) && (tempoUlteriore != null))
    {
      int time = tempoMinimo.intValue();
      // Reversible and electric families store the additional and supplementary parts as values
      // that TravelTimeInterpolator scales by minimum time and length; other families add them as
      // plain times.
      if (isFamilyReversible(familyID))
        time += TravelTimeInterpolator.calcolaTempo(tempoAddizionale.intValue(), tempoMinimo.intValue(), lunghezzaPercorso);
      else
        time += tempoAddizionale.intValue();
      if (isFamilyElectric(familyID))
        time += TravelTimeInterpolator.calcolaTempo(tempoSupplementare.intValue(), tempoMinimo.intValue(), lunghezzaPercorso);
      else
        time += tempoSupplementare.intValue();
      time += tempoUlteriore.intValue();
      retVal = Integer.valueOf(time);
    }
    return retVal;
  }

  private boolean interpolateTravelTimes(int familyID, Collection<Integer> posizioni, boolean hiddenLocality)
  {
    boolean retVal = false;
    LinkedList<DatiFamigliaPercorsoLocalita> datiPercorso = this.context.familyRoutes.get(Integer.valueOf(familyID));
    for (Integer posizioneValue : posizioni) { int posizione = posizioneValue.intValue();

      DatiFamigliaTreni datiFamiglia = this.context.trainFamilies.get(Integer.valueOf(familyID));
      DatiFamigliaPercorsoLocalita trenoLocalita = (DatiFamigliaPercorsoLocalita)datiPercorso.get(posizione - 1);
      if (trenoLocalita.datiFamigliaPercorsoArco == null) {
        // A locality with no arc stops the whole loop and returns true before the route is
        // interpolated again.
        return true;
      }if (datiFamiglia.allungamentiObbigatori)
      {
        if (trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo == null)
          trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo = Integer.valueOf(0);
        if (trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale == null)
          trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale = Integer.valueOf(0);
        if (trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare == null)
          trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare = Integer.valueOf(0);
        if (trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore == null)
          trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore = Integer.valueOf(0);
      }

      if ((trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo != null) && (trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale != null) && (trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare != null) && (trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore != null) && (!trenoLocalita.orarioInterpolato))
      {
        int tempoMinimo = trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo.intValue();
        int tempoAddizionale = datiFamiglia.allungamentiPercentualiAdd ? 0 : trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale.intValue();
        int tempoSupplementare = datiFamiglia.allungamentiPercentualiSupp ? 0 : trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare.intValue();
        int tempoUlteriore = trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore.intValue();
        DatiFamigliaPercorsoLocalita datiFamigliaPercorsoLocalita = (DatiFamigliaPercorsoLocalita)datiPercorso.get(posizione);
        int departureTimeIndex = posizione;
        int oraPartenza = trenoLocalita.oraPartenza.intValue();
        int oraArrivo = datiFamigliaPercorsoLocalita.oraArrivo.intValue();
        int lunghezzaPercorso = ((DatiArco)this.context.getStationEditor().getArcMap().get(Integer.valueOf(trenoLocalita.datiFamigliaPercorsoArco.idArco))).lunghezza;

        // the arcs of the following interpolated localities are merged into this one
        while (datiFamigliaPercorsoLocalita.orarioInterpolato) {
          tempoMinimo += (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo == null ? 0 : datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo.intValue());
          if (!datiFamiglia.allungamentiPercentualiAdd)
            tempoAddizionale += (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale == null ? 0 : datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale.intValue());
          if (!datiFamiglia.allungamentiPercentualiSupp)
            tempoSupplementare += (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare == null ? 0 : datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare.intValue());
          tempoUlteriore += (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore == null ? 0 : datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore.intValue());

          lunghezzaPercorso += ((DatiArco)this.context.getStationEditor().getArcMap().get(Integer.valueOf(datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.idArco))).lunghezza;

          datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo = Integer.valueOf(0);
          datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale = Integer.valueOf(0);
          datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare = Integer.valueOf(0);
          datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore = Integer.valueOf(0);
          departureTimeIndex++;
          datiFamigliaPercorsoLocalita = (DatiFamigliaPercorsoLocalita)datiPercorso.get(departureTimeIndex);
          oraArrivo = datiFamigliaPercorsoLocalita.oraArrivo.intValue();
        }

        trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo = Integer.valueOf(tempoMinimo);
        if (!datiFamiglia.allungamentiPercentualiAdd)
          trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale = Integer.valueOf(tempoAddizionale);
        if (!datiFamiglia.allungamentiPercentualiSupp)
          trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare = Integer.valueOf(tempoSupplementare);
        trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore = Integer.valueOf(tempoUlteriore);
        if (hiddenLocality) {
          // fit the allowances to the times already in the schedule
          int tempoMassimo = oraArrivo - oraPartenza - tempoMinimo;
          int scaledas = tempoAddizionale;
          if (isFamilyReversible(familyID))
            scaledas = TravelTimeInterpolator.calcolaTempo(trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale.intValue(), tempoMinimo, this.context.arcs.get(Integer.valueOf(trenoLocalita.datiFamigliaPercorsoArco.idArco)).lunghezza);

          int scaledsup = tempoSupplementare;
          if (isFamilyElectric(familyID))
            scaledsup = TravelTimeInterpolator.calcolaTempo(trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare.intValue(), tempoMinimo, this.context.arcs.get(Integer.valueOf(trenoLocalita.datiFamigliaPercorsoArco.idArco)).lunghezza);

          int addDiff = 0;
          int remDiff = 0;
          // With computed allowances the additional part is kept and everything left after the
          // minimum, additional and further times goes to the supplementary part.
          if (datiFamiglia.allungamentiCalcolati) {
            remDiff = tempoMassimo - scaledas - tempoUlteriore;
          } else {
            // When the supplementary part is a percentage it keeps its scaled value and the
            // additional part absorbs the remainder; otherwise the additional part keeps its value
            // and the supplementary part absorbs the remainder.
            if (datiFamiglia.allungamentiPercentualiSupp)
            {
              remDiff = scaledsup;
              addDiff = tempoMassimo - scaledsup - tempoUlteriore;
            } else {
              remDiff = tempoMassimo - scaledas - tempoUlteriore;
              addDiff = scaledas;
            }

            if (isFamilyReversible(familyID)) {
              // step the percentage until the scaled time reaches the target
              while ((addDiff < scaledas) && (trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale.intValue() % 100 > 0)) {
                trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale = Integer.valueOf(trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale.intValue() - 1);
                scaledas = TravelTimeInterpolator.calcolaTempo(trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale.intValue(), tempoMinimo, this.context.arcs.get(Integer.valueOf(trenoLocalita.datiFamigliaPercorsoArco.idArco)).lunghezza);
              }

              while ((addDiff > scaledas) && (trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale.intValue() % 100 < 99)) {
                trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale = Integer.valueOf(trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale.intValue() + 1);
                scaledas = TravelTimeInterpolator.calcolaTempo(trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale.intValue(), tempoMinimo, this.context.arcs.get(Integer.valueOf(trenoLocalita.datiFamigliaPercorsoArco.idArco)).lunghezza);
              }

            }
            else
            {
              trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale = Integer.valueOf(addDiff); }
          }
          if (isFamilyElectric(familyID))
          {
            int currentSup = TravelTimeInterpolator.calcolaTempo(trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare.intValue(), tempoMinimo, this.context.arcs.get(Integer.valueOf(trenoLocalita.datiFamigliaPercorsoArco.idArco)).lunghezza);
            // Same two-direction search for the supplementary allowance: it lowers the value while
            // the remaining time exceeds the scaled share and raises it while the share exceeds
            // the remaining time, within the 0 to 99 remainder.
            while ((remDiff > currentSup) && (trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare.intValue() % 100 > 0)) {
              trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare = Integer.valueOf(trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare.intValue() - 1);
              currentSup = TravelTimeInterpolator.calcolaTempo(trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare.intValue(), tempoMinimo, this.context.arcs.get(Integer.valueOf(trenoLocalita.datiFamigliaPercorsoArco.idArco)).lunghezza);
            }
            while ((remDiff < currentSup) && (trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare.intValue() % 100 < 99)) {
              trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare = Integer.valueOf(trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare.intValue() + 1);
              currentSup = TravelTimeInterpolator.calcolaTempo(trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare.intValue(), tempoMinimo, this.context.arcs.get(Integer.valueOf(trenoLocalita.datiFamigliaPercorsoArco.idArco)).lunghezza);
            }

          }
          else
          {
            trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare = Integer.valueOf(remDiff);
          }
          trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore = Integer.valueOf(tempoUlteriore);
        } else {
          // move the following times so that they match the allowances
          int tempoPercorrenza = datiFamigliaPercorsoLocalita.oraArrivo.intValue() - trenoLocalita.oraPartenza.intValue();
          int scaledas = isFamilyReversible(familyID) ? TravelTimeInterpolator.calcolaTempo(trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale.intValue(), tempoMinimo, lunghezzaPercorso) : tempoAddizionale;

          int scaledsup = isFamilyElectric(familyID) ? TravelTimeInterpolator.calcolaTempo(trenoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare.intValue(), tempoMinimo, lunghezzaPercorso) : tempoSupplementare;

          // Positive when the scheduled run is longer than the allowances give. For example, a run
          // of 600 against 480 + 60 + 30 + 0 gives 30, so every later time moves 30 earlier.
          int dhlDiff = tempoPercorrenza - (tempoMinimo + scaledas + scaledsup + tempoUlteriore);
          if (dhlDiff != 0)
          {
            for (departureTimeIndex = posizione; departureTimeIndex < datiPercorso.size(); departureTimeIndex++) {
              DatiFamigliaPercorsoLocalita datiFamigliaPercorsoLocalita1 = (DatiFamigliaPercorsoLocalita)datiPercorso.get(departureTimeIndex);
              if (datiFamigliaPercorsoLocalita1.oraArrivo != null)
                datiFamigliaPercorsoLocalita1.oraArrivo = Integer.valueOf(datiFamigliaPercorsoLocalita1.oraArrivo.intValue() - dhlDiff);
              if (datiFamigliaPercorsoLocalita1.oraPartenza != null)
                datiFamigliaPercorsoLocalita1.oraPartenza = Integer.valueOf(datiFamigliaPercorsoLocalita1.oraPartenza.intValue() - dhlDiff);
            }
          }
        }
      }
    }

    // Runs after every position is handled, so interpolated times are rebuilt from the adjusted
    // arcs.
    TravelTimeInterpolator.interpolateFamilyRoute(this.context, datiPercorso, true, isFamilyExclusive(familyID), isFamilyReversible(familyID), isFamilyElectric(familyID));

    return retVal; }

  private Integer estimateDeparture(int familyID, int posizione)
  {
    Integer retVal = null;
    List<DatiFamigliaPercorsoLocalita> schedule = this.context.getPlatformEditor().getPercorso(familyID);
    // Returns null when the position is past the end of the route or when every earlier locality
    // is interpolated.
    if (schedule.size() < posizione)
      return retVal;
    // last locality before the given one whose time is not interpolated
    Integer posRif = null;
    for (int y = posizione - 1; y >= 1; y--) {
      if (!((DatiFamigliaPercorsoLocalita)schedule.get(y - 1)).orarioInterpolato) {
        posRif = Integer.valueOf(y);
        break;
      }
    }
    if (posRif != null)
    {
      int timeDiff = ((DatiFamigliaPercorsoLocalita)schedule.get(posRif.intValue() - 1)).oraPartenza.intValue();
      // Estimated as one time unit per step after the reference locality's departure.
      timeDiff += posizione - posRif.intValue();
      retVal = Integer.valueOf(timeDiff);
    }
    return retVal;
  }

  @Override
  public void setCompositionFlagged(int familyID, int step, int time, boolean movebyRotation) throws ErroreFamigliaNonValida
  {
    // Edits are applied only while the editor holds unsaved data; the shared lock is released at
    // the end only if this call took it.
    if (!this.context.hasUnsavedData())
      return;
    LinkedList<DatiFamigliaPercorsoLocalita> datiPercorso = this.context.familyRoutes.get(Integer.valueOf(familyID));
    if (datiPercorso == null)
      return;
    // step is 1-based.
    if ((step < 1) || (step > datiPercorso.size()))
      return;
    DatiFamigliaPercorsoLocalita datiFamigliaPercorsoLocalita = (DatiFamigliaPercorsoLocalita)datiPercorso.get(step - 1);
    if (datiFamigliaPercorsoLocalita.tipoPassaggio.isPartenza())
      return;
    if (datiFamigliaPercorsoLocalita.orarioInterpolato)
      return;
    this.context.periodicityEditor.invalidateFamily(familyID);
    boolean contextLocked = this.context.lockManager.isLocked();
    if (!contextLocked)
      this.context.lockManager.lock();
    this.context.lockManager.lockFamily(familyID);
    if (movebyRotation)
    {
      boolean symmetricPart1 = false;
      boolean symmetricPart2 = false;

      DatiFamigliaTreni datiFamiglia = this.context.trainFamilies.get(Integer.valueOf(familyID));
      // Symmetry progressives on both sides of the step make a rotation move impossible, so the
      // call returns without changes after releasing the lock.
      for (Integer progressiva : datiFamiglia.progressiveSimmetria) { int p = progressiva.intValue();
        if (p < step)
          symmetricPart1 = true;
        if (p >= step)
          symmetricPart2 = true;
      }
      if ((symmetricPart1) && 
        (symmetricPart2)) {
        if (!contextLocked)
          this.context.lockManager.unlock();
        return;
      }if ((!symmetricPart1) && (!symmetricPart2))
        symmetricPart2 = false;

      int timeDiff = time - datiFamigliaPercorsoLocalita.oraArrivo.intValue();
      Integer dep = estimateDeparture(familyID, step);
      // a time before the previous departure belongs to the next day
      if ((dep != null) && (time < dep.intValue()))
        timeDiff += 86400;
      shiftTimes(datiFamiglia, datiPercorso, step, symmetricPart2, timeDiff);
    }
    else
    {
      // The dwell is measured before the arrival moves and is applied again to the departure, so
      // the stop length stays the same.
      if (datiFamigliaPercorsoLocalita.tipoPassaggio.isFermata()) {
        int sosta = datiFamigliaPercorsoLocalita.oraPartenza.intValue() - datiFamigliaPercorsoLocalita.oraArrivo.intValue();
        shiftDepartureTime(familyID, step, sosta);
        updateTimesAround(familyID, step, time, true);
      } else {
        updateTimesAround(familyID, step, time, true);
      }
    }
    this.context.editedServiceIds.add(familyID);
    this.context.selectedServiceIds.add(familyID);

    // Normalization and the cache refresh follow every time change, before the shared lock is
    // released.
    normalizeRoute(familyID, datiPercorso);
    this.context.trainCache.refresh(null, Integer.valueOf(familyID));

    if (!contextLocked)
      this.context.lockManager.unlock();
  }

  @Override
  public void setCompositionHidden(int familyID, int step, int time, boolean movebyRotation) throws ErroreFamigliaNonValida
  {
    if (!this.context.hasUnsavedData())
      return;
    LinkedList<DatiFamigliaPercorsoLocalita> datiPercorso = this.context.familyRoutes.get(Integer.valueOf(familyID));
    if (datiPercorso == null)
      return;
    if ((step < 1) || (step > datiPercorso.size()))
      return;
    DatiFamigliaPercorsoLocalita datiFamigliaPercorsoLocalita = (DatiFamigliaPercorsoLocalita)datiPercorso.get(step - 1);
    if (datiFamigliaPercorsoLocalita.tipoPassaggio.isArrivo())
      return;
    if (datiFamigliaPercorsoLocalita.orarioInterpolato)
      return;
    this.context.periodicityEditor.invalidateFamily(familyID);
    boolean contextLocked = this.context.lockManager.isLocked();
    if (!contextLocked)
      this.context.lockManager.lock();
    this.context.lockManager.lockFamily(familyID);
    if (movebyRotation)
    {
      boolean symmetricPart1 = false;
      boolean symmetricPart2 = false;

      DatiFamigliaTreni datiFamiglia = this.context.trainFamilies.get(Integer.valueOf(familyID));
      for (Integer progressiva : datiFamiglia.progressiveSimmetria) { int p = progressiva.intValue();
        if (p < step)
          symmetricPart1 = true;
        if (p >= step)
          symmetricPart2 = true;
      }
      if ((symmetricPart1) && (symmetricPart2)) {
        if (!contextLocked)
          this.context.lockManager.unlock();
        return;
      }
      if ((!symmetricPart1) && (!symmetricPart2)) {
        symmetricPart2 = false;
      }

      int timeDiff = time - datiFamigliaPercorsoLocalita.oraPartenza.intValue();
      Integer dep = null;
      if (datiFamigliaPercorsoLocalita.oraArrivo != null) {
        dep = Integer.valueOf(movebyRotation ? datiFamigliaPercorsoLocalita.oraArrivo.intValue() + timeDiff : datiFamigliaPercorsoLocalita.oraArrivo.intValue());
      }
      Integer depRif = estimateDeparture(familyID, step);
      // a time before the previous departure belongs to the next day
      if ((depRif != null) && (dep.intValue() < depRif.intValue())) {
        timeDiff += 86400;
      }
      shiftTimes(datiFamiglia, datiPercorso, step, symmetricPart2, timeDiff);
    } else {
      if (step > 1)
      {
        // The new departure becomes the end of the dwell, measured from the current arrival; the
        // first locality is not changed when not rotating.
        if (datiFamigliaPercorsoLocalita.tipoPassaggio.isFermata()) {
          updateTimesAround(familyID, step, time, false);
          int sosta = time - datiFamigliaPercorsoLocalita.oraArrivo.intValue();
          shiftDepartureTime(familyID, step, sosta);
        } else {
          updateTimesAround(familyID, step, time, true);
        }
      }
    }
    this.context.editedServiceIds.add(familyID);
    this.context.selectedServiceIds.add(familyID);

    normalizeRoute(familyID, datiPercorso);
    this.context.trainCache.refresh(null, Integer.valueOf(familyID));

    if (!contextLocked)
      this.context.lockManager.unlock();
  }

}
