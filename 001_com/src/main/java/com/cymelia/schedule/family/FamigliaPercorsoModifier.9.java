package com.cymelia.schedule.family;

import com.cymelia.schedule.TimetableEditor;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.core.bitmask.TravelTimeInterpolator;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiFamigliaTreni;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Set;

public class FamigliaPercorsoModifier implements TrainFamilyData {
  private final TimetableEditor context;

  /**
   * Applies a new minimum travel time to the arc that ends at stop. The arc runs from stop - 1 to
   * the next station that is not interpolated, and every interpolated station in between is folded
   * into it.
   */
  private void propagateMinimumTime(
    Integer familyId, int stop, Integer tempoPercorrenzaMinimo,
    LinkedList<DatiFamigliaPercorsoLocalita> timetable)
    throws ErroreFamigliaNonValida {
    // A station with an interpolated time cannot start an arc of its own, so nothing is changed
    // from there.
    DatiFamigliaPercorsoLocalita fromStationData = timetable.get(stop - 1);
    if (fromStationData.orarioInterpolato) {
      return;
    }
    if (tempoPercorrenzaMinimo == null) {
      DatiFamigliaPercorsoLocalita toStationData = timetable.get(stop);
      int i = stop;
      // Each interpolated-station loop walks to the next station that is not interpolated. The
      // route must end with such a station, or LinkedList.get throws IndexOutOfBoundsException.
      while (toStationData.orarioInterpolato) {
        toStationData.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo = null;
        toStationData = timetable.get(++i);
      }
      if (fromStationData.datiFamigliaPercorsoArco == null) {
        return;
      }
      fromStationData.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo =
        tempoPercorrenzaMinimo;
    } else {
      if (fromStationData.datiFamigliaPercorsoArco
        .tempoPercorrenzaMinimo == null) {
        DatiFamigliaPercorsoLocalita toStationData = timetable.get(stop);
        int i = stop;
        while (toStationData.orarioInterpolato) {
          // The first minimum time is being set, so the interpolated sub-arcs are zeroed and the
          // whole minimum sits on the arc from stop - 1.
          toStationData.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo = 0;
          toStationData = timetable.get(++i);
        }
      } else {
        // Totals for the whole folded arc. They start from the value of the arc at stop - 1 and
        // grow by each interpolated sub-arc.
        int sumMinimumTravelTimes =
          fromStationData.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo;
        int sumSupplementaryTimesMax =
          fromStationData.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare;
        int sumAdditionalTimesMax =
          fromStationData.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale;
        int sumFurtherTimesMax =
          fromStationData.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore;
        DatiFamigliaPercorsoLocalita toStationData = timetable.get(stop);
        int i = stop;
        int arcDistancesSum =
          this.context.arcs.get(fromStationData.datiFamigliaPercorsoArco.idArco).lunghezza;
        // fold the interpolated stations into this arc
        while (toStationData.orarioInterpolato) {
          sumMinimumTravelTimes +=
            toStationData.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo;
          // Additional times of the sub-arcs are added only for non-reversible families and
          // supplementary times only for non-electric ones. The other setters use the same split
          // when they decide whether to fold or scale.
          if (!isFamilyReversible(familyId)) {
            // A null on any sub-arc turns the whole total null, and computeTotalTime then gets no
            // value for that component.
            sumAdditionalTimesMax = addIfPresent(
              sumAdditionalTimesMax,
              toStationData.datiFamigliaPercorsoArco
                .tempoPercorrenzaAddizionale);
          }
          if (!isFamilyElectric(familyId)) {
            sumSupplementaryTimesMax = addIfPresent(
              sumSupplementaryTimesMax,
              toStationData.datiFamigliaPercorsoArco
                .tempoPercorrenzaSupplementare);
          }
          sumFurtherTimesMax = addIfPresent(
            sumFurtherTimesMax,
            toStationData.datiFamigliaPercorsoArco
              .tempoPercorrenzaUlteriore);
          arcDistancesSum +=
            this.context.arcs.get(toStationData
              .datiFamigliaPercorsoArco.idArco).lunghezza;
          // The sub-arc minimum is now counted in the folded total, so it is zeroed here to avoid
          // counting it twice.
          toStationData
            .datiFamigliaPercorsoArco.tempoPercorrenzaMinimo = 0;
          toStationData = timetable.get(++i);
        }
        if (fromStationData.datiFamigliaPercorsoArco == null) {
          return;
        }
        // This null result is what separates the two shift branches below.
        Integer newMaxTravelTime =
          computeTotalTime(
            familyId.intValue(), arcDistancesSum, tempoPercorrenzaMinimo,
            sumAdditionalTimesMax, sumSupplementaryTimesMax,
            sumFurtherTimesMax);
        if (newMaxTravelTime != null) {
          shiftTimesAfter(familyId.intValue(), stop, newMaxTravelTime);
        } else {
          // Without a computed total, the current arc duration is changed by the drop in minimum.
          // Example: duration 600, old folded minimum 500, new minimum 450 gives a shift of 600 +
          // 500 - 450 = 650.
          shiftTimesAfter(
            familyId.intValue(), stop,
            toStationData.oraArrivo - fromStationData.oraPartenza
              + sumMinimumTravelTimes - tempoPercorrenzaMinimo);
        }
      }
      fromStationData.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo =
        tempoPercorrenzaMinimo;
    }
    // Times are interpolated again only after the shift, so the interpolated stations fall between
    // the moved end times.
    interpolateTravelTimes(
      familyId.intValue(),
      Collections.singleton(Integer.valueOf(stop)), false);
    // Dwell times are adjusted after interpolation because arrivals may have moved.
    adjustDwellTimes(familyId.intValue(), stop, true);
  }

  /**
   * A null on either side gives null, so one missing component makes the whole sum unknown.
   */
  private Integer addIfPresent(Integer x, Integer y) {
    if (x == null || y == null) {
      return null;
    }
    return x.intValue() + y.intValue();
  }

  /**
   * Sets the additional travel time of the arc ending at stop and shifts the later times by the
   * change. The new value is stored only if the shift succeeds.
   */
  @Override
  public void setCompositionTimeout(
    int familyId, int stop, Integer tempoPercorrenzaAddizionale)
    throws ErroreFamigliaNonValida {
    if (!this.context.hasUnsavedData()) {
      return;
    }
    DatiFamigliaTreni compositionData =
      this.context.trainFamilies.get(familyId);
    // Families with mandatory lengthenings cannot have this value cleared.
    if (compositionData.allungamentiObbigatori
      && tempoPercorrenzaAddizionale == null) {
      return;
    }
    LinkedList<DatiFamigliaPercorsoLocalita> timetable =
      this.context.familyRoutes.get(familyId);
    if (timetable == null) {
      return;
    }
    if (stop < 1 || stop >= timetable.size()) {
      return;
    }
    DatiFamigliaPercorsoLocalita fromStationData = timetable.get(stop - 1);
    if (fromStationData.orarioInterpolato) {
      return;
    }
    if (fromStationData.datiFamigliaPercorsoArco == null) {
      return;
    }
    // The lock is taken only if no caller holds it already. In that case only this call unlocks or
    // rolls back, and an outer transaction is left for its owner to close.
    boolean locked = this.context.lockManager.isLocked();
    if (!locked) {
      this.context.lockManager.lock();
    }
    this.context.lockManager.lockFamily(familyId);
    boolean ok = true;
    DatiFamigliaPercorsoLocalita toStationData = timetable.get(stop);
    // With a null value or an incomplete arc, ok stays true. The new value is still stored and the
    // times are interpolated again, but nothing is shifted.
    if (tempoPercorrenzaAddizionale == null || fromStationData
      .datiFamigliaPercorsoArco
      .tempoPercorrenzaMinimo == null || fromStationData.datiFamigliaPercorsoArco
      .tempoPercorrenzaSupplementare == null || fromStationData
      .datiFamigliaPercorsoArco
      .tempoPercorrenzaUlteriore == null) {
      // value cleared or arc times incomplete: no shift
    } else if (isFamilyReversible(familyId)) {
      // Reversible families keep the additional time as a share scaled over the folded arc.
      // Sub-arc minimums are summed so the scaling covers the whole span.
      int sumMinimumTravelTimes =
        fromStationData.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo;
      int i = stop;
      toStationData = timetable.get(i);
      while (toStationData.orarioInterpolato) {
        sumMinimumTravelTimes +=
          toStationData.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo;
        toStationData = timetable.get(++i);
      }
      if (fromStationData.datiFamigliaPercorsoArco
        .tempoPercorrenzaAddizionale == null) {
        // The first additional time on the arc gives the new duration: the folded minimum plus the
        // scaled additional and supplementary times.
        ok =
          shiftTimesAfter(
            familyId, stop,
            sumMinimumTravelTimes +
              TravelTimeInterpolator.scaleFixedPoint(
                tempoPercorrenzaAddizionale
                  .intValue(), sumMinimumTravelTimes,
                this.context
                  .arcs
                  .get(fromStationData.datiFamigliaPercorsoArco.idArco).lunghezza)
                + TravelTimeInterpolator.scaleFixedPoint(
                fromStationData
                  .datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare
                  .intValue(), sumMinimumTravelTimes,
                this.context
                  .arcs
                  .get(fromStationData.datiFamigliaPercorsoArco.idArco).lunghezza));
      } else {
        // shift by the change of the scaled additional time
        int fixedAdditionalTravelTimeContinuation =
          TravelTimeInterpolator.scaleFixedPoint(
            fromStationData
              .datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale
              .intValue(), sumMinimumTravelTimes,
            this.context
              .arcs
              .get(fromStationData.datiFamigliaPercorsoArco.idArco).lunghezza);
        int newFixedAdditionalTravelTimeContinuation =
          TravelTimeInterpolator.scaleFixedPoint(
            tempoPercorrenzaAddizionale.intValue(),
            sumMinimumTravelTimes,
            this.context
              .arcs
              .get(fromStationData.datiFamigliaPercorsoArco.idArco).lunghezza)
            - fixedAdditionalTravelTimeContinuation;
        // The current duration plus the difference between the new and the old scaled value.
        // Example: duration 900, old scaled 60, new scaled 90 gives 930.
        ok =
          shiftTimesAfter(
            familyId, stop,
            toStationData.oraArrivo
              - fromStationData.oraPartenza
              + newFixedAdditionalTravelTimeContinuation);
      }
    } else {
      // Non-reversible families keep a fixed additional time. The sub-arc values are moved onto
      // the arc at stop - 1 and zeroed on the sub-arcs.
      int i = stop;
      int toSetFixedAdditionalTravelTime =
        fromStationData
          .datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale == null ?
          0 : fromStationData.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale
          .intValue();
      while (toStationData.orarioInterpolato) {
        // Clearing the value also clears it on every folded sub-arc.
        if (tempoPercorrenzaAddizionale == null) {
          toStationData
            .datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale = null;
        } else {
          toSetFixedAdditionalTravelTime +=
            toStationData
              .datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale == null ?
              0 : toStationData.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale
              .intValue();
          toStationData
            .datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale = 0;
        }
        toStationData = timetable.get(++i);
      }
      if (fromStationData.datiFamigliaPercorsoArco
        .tempoPercorrenzaAddizionale == null) {
        // The first value gives an absolute duration: the new additional time plus the other
        // components of the arc and its sub-arcs.
        int newFixedAdditionalTravelTime =
          tempoPercorrenzaAddizionale.intValue()
            + (fromStationData
            .datiFamigliaPercorsoArco.tempoPercorrenzaMinimo
            + fromStationData
            .datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare
            + fromStationData
            .datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore);
        i = stop;
        toStationData = timetable.get(i);
        while (toStationData.orarioInterpolato) {
          newFixedAdditionalTravelTime +=
            toStationData.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo
              + toStationData
              .datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare
              + fromStationData
              .datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore;
          toStationData = timetable.get(++i);
        }
        ok =
          shiftTimesAfter(
            familyId, stop, newFixedAdditionalTravelTime);
      } else {
        // reduce the previous total to within one day
        while (toSetFixedAdditionalTravelTime >= 86400) {
          toSetFixedAdditionalTravelTime -= 86400;
        }
        // Shift by the difference between the new and the old fixed value.
        int newFixedAdditionalTravelTime =
          tempoPercorrenzaAddizionale
            .intValue() - toSetFixedAdditionalTravelTime;
        // The shifted duration never goes below 1.
        ok =
          shiftTimesAfter(
            familyId, stop,
            Math.max(
              1, toStationData.oraArrivo - fromStationData.oraPartenza
                + newFixedAdditionalTravelTime));
      }
    }
    // Bookkeeping and notification happen only when the shift succeeded. Otherwise a lock taken
    // here is rolled back, so partial changes are discarded.
    if (ok) {
      fromStationData
        .datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale =
        tempoPercorrenzaAddizionale;
      interpolateTravelTimes(
        familyId,
        Collections.<Integer>singleton(Integer.valueOf(stop)), true);
      adjustDwellTimes(familyId, stop, true);
      this.context.editedServiceIds.add(Integer.valueOf(familyId));
      this.context.selectedServiceIds.add(Integer.valueOf(familyId));
      // Normalized after interpolation and dwell adjustment so the stored route reflects the final
      // times.
      normalizeRoute(familyId, timetable);
      this.context.trainCache.notifyRouteChanged(
        null, Integer.valueOf(familyId));
      if (!locked) {
        this.context.lockManager.unlock();
      }
    } else if (!locked) {
      this.context.lockManager.rollback();
    }
  }

  /**
   * Same flow as setCompositionTimeout, with the supplementary time and electric families in place
   * of the additional time and reversible families.
   */
  @Override
  public void setCompositionCapacity(
    int familyId, int stop, Integer tempoPercorrenzaSupplementare)
    throws ErroreFamigliaNonValida {
    if (!this.context.hasUnsavedData()) {
      return;
    }
    DatiFamigliaTreni compositionData =
      this.context.trainFamilies.get(familyId);
    if (compositionData.allungamentiObbigatori
      && tempoPercorrenzaSupplementare == null) {
      return;
    }
    LinkedList<DatiFamigliaPercorsoLocalita> timetable =
      this.context.familyRoutes.get(familyId);
    if (timetable == null) {
      return;
    }
    if (stop < 1 || stop > timetable.size()) {
      return;
    }
    DatiFamigliaPercorsoLocalita fromStationData = timetable.get(stop - 1);
    if (fromStationData.orarioInterpolato) {
      return;
    }
    if (fromStationData.datiFamigliaPercorsoArco == null) {
      return;
    }
    boolean locked = this.context.lockManager.isLocked();
    if (!locked) {
      this.context.lockManager.lock();
    }
    this.context.lockManager.lockFamily(familyId);
    DatiFamigliaPercorsoLocalita toStationData = timetable.get(stop);
    boolean ok = true;
    if (tempoPercorrenzaSupplementare == null || fromStationData
      .datiFamigliaPercorsoArco
      .tempoPercorrenzaMinimo == null || fromStationData.datiFamigliaPercorsoArco
      .tempoPercorrenzaAddizionale == null || fromStationData
      .datiFamigliaPercorsoArco
      .tempoPercorrenzaUlteriore == null) {
      // value cleared or arc times incomplete: no shift
    } else if (isFamilyElectric(familyId)) {
      // Electric families scale the supplementary time over the folded arc's total minimum.
      int sumMinimumTravelTimes =
        fromStationData.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo;
      int i = stop;
      toStationData = timetable.get(i);
      while (toStationData.orarioInterpolato) {
        sumMinimumTravelTimes +=
          toStationData.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo;
        toStationData = timetable.get(++i);
      }
      if (fromStationData.datiFamigliaPercorsoArco
        .tempoPercorrenzaSupplementare == null) {
        ok =
          shiftTimesAfter(
            familyId, stop,
            sumMinimumTravelTimes +
              TravelTimeInterpolator.scaleFixedPoint(
                tempoPercorrenzaSupplementare
                  .intValue(), sumMinimumTravelTimes,
                this.context
                  .arcs
                  .get(fromStationData.datiFamigliaPercorsoArco.idArco).lunghezza)
                + TravelTimeInterpolator.scaleFixedPoint(
                fromStationData
                  .datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale
                  .intValue(), sumMinimumTravelTimes,
                this.context
                  .arcs
                  .get(fromStationData.datiFamigliaPercorsoArco.idArco).lunghezza));
      } else {
        // shift by the change of the scaled supplementary time
        int fixedSupplementaryTravelTimeContinuation =
          TravelTimeInterpolator
            .scaleFixedPoint(
              fromStationData.datiFamigliaPercorsoArco
                .tempoPercorrenzaSupplementare
                .intValue(), sumMinimumTravelTimes,
              this.context
                .arcs
                .get(fromStationData.datiFamigliaPercorsoArco.idArco).lunghezza);
        int newFixedSupplementaryTravelTimeContinuation =
          TravelTimeInterpolator
            .scaleFixedPoint(
              tempoPercorrenzaSupplementare
                .intValue(), sumMinimumTravelTimes,
              this.context
                .arcs
                .get(fromStationData.datiFamigliaPercorsoArco.idArco).lunghezza)
            - fixedSupplementaryTravelTimeContinuation;
        // Current duration plus the change in the scaled supplementary time.
        ok =
          shiftTimesAfter(
            familyId, stop,
            toStationData
              .oraArrivo
              - fromStationData
              .oraPartenza
              + newFixedSupplementaryTravelTimeContinuation);
      }
    } else {
      // Non-electric families move sub-arc supplementary times onto the arc at stop - 1 and zero
      // them on the sub-arcs.
      int i = stop;
      int toSetFixedSupplementaryTravelTime =
        fromStationData
          .datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare == null ?
          0 : fromStationData.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare
          .intValue();
      while (toStationData.orarioInterpolato) {
        if (tempoPercorrenzaSupplementare == null) {
          toStationData
            .datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare = null;
        } else {
          toSetFixedSupplementaryTravelTime +=
            toStationData
              .datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare == null ? 0 :
              toStationData.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare
                .intValue();
          toStationData
            .datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare = 0;
        }
        toStationData = timetable.get(++i);
      }
      if (fromStationData.datiFamigliaPercorsoArco
        .tempoPercorrenzaSupplementare == null) {
        // The first value gives an absolute duration built from all components of the arc and its
        // sub-arcs.
        int newFixedSupplementaryTravelTime =
          tempoPercorrenzaSupplementare
            .intValue()
            + (fromStationData
            .datiFamigliaPercorsoArco.tempoPercorrenzaMinimo
            + fromStationData
            .datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale
            + fromStationData
            .datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore);
        i = stop;
        toStationData = timetable.get(i);
        while (toStationData.orarioInterpolato) {
          newFixedSupplementaryTravelTime +=
            toStationData
              .datiFamigliaPercorsoArco.tempoPercorrenzaMinimo
              + toStationData
              .datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale
              + fromStationData
              .datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore;
          toStationData = timetable.get(++i);
        }
        ok =
          shiftTimesAfter(
            familyId, stop, newFixedSupplementaryTravelTime);
      } else {
        // reduce the previous total to within one day
        while (toSetFixedSupplementaryTravelTime >= 86400) {
          toSetFixedSupplementaryTravelTime -= 86400;
        }
        // Shift by the difference between the new and the old fixed value. The result is clamped
        // to at least 1 below.
        int newFixedSupplementaryTravelTime =
          tempoPercorrenzaSupplementare
            .intValue() - toSetFixedSupplementaryTravelTime;
        ok =
          shiftTimesAfter(
            familyId, stop,
            Math.max(
              1, toStationData.oraArrivo - fromStationData.oraPartenza
                + newFixedSupplementaryTravelTime));
      }
    }
    if (ok) {
      fromStationData
        .datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare =
        tempoPercorrenzaSupplementare;
      interpolateTravelTimes(
        familyId,
        Collections.<Integer>singleton(Integer.valueOf(stop)), true);
      adjustDwellTimes(familyId, stop, true);
      this.context.editedServiceIds.add(Integer.valueOf(familyId));
      this.context.selectedServiceIds.add(Integer.valueOf(familyId));
      normalizeRoute(familyId, timetable);
      this.context.trainCache.notifyRouteChanged(
        null, Integer.valueOf(familyId));
      if (!locked) {
        this.context.lockManager.unlock();
      }
    } else if (!locked) {
      this.context.lockManager.rollback();
    }
  }

  /**
   * Sets the further travel time of the arc ending at stop. It is always a fixed value, with no
   * scaled branch.
   */
  @Override
  public void setCompositionSpeedCap(
    int familyId, int stop, Integer tempoPercorrenzaUlteriore)
    throws ErroreFamigliaNonValida {
    if (!this.context.hasUnsavedData()) {
      return;
    }
    DatiFamigliaTreni compositionData =
      this.context.trainFamilies.get(familyId);
    if (compositionData.allungamentiObbigatori
      && tempoPercorrenzaUlteriore == null) {
      return;
    }
    LinkedList<DatiFamigliaPercorsoLocalita> timetable =
      this.context.familyRoutes.get(familyId);
    if (timetable == null) {
      return;
    }
    if (stop < 1 || stop > timetable.size()) {
      return;
    }
    DatiFamigliaPercorsoLocalita fromStationData = timetable.get(stop - 1);
    if (fromStationData.orarioInterpolato) {
      return;
    }
    if (fromStationData.datiFamigliaPercorsoArco == null) {
      return;
    }
    // Stops before any lock is taken, so nothing needs to be undone.
    if (compositionData.allungamentiPercentualiAdd
      || compositionData.allungamentiPercentualiSupp) {
      return;
    }// not applied when lengthenings are percentages

    boolean locked = this.context.lockManager.isLocked();
    if (!locked) {
      this.context.lockManager.lock();
    }
    this.context.lockManager.lockFamily(familyId);

    DatiFamigliaPercorsoLocalita toStationData = timetable.get(stop);
    int i = stop;
    // The sub-arcs are folded before the null checks below. Unlike the other setters, this happens
    // even when no shift follows.
    int toSetFixedFurtherTravelTime =
      fromStationData
        .datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore == null ?
        0 : fromStationData.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore
        .intValue();
    while (toStationData.orarioInterpolato) {
      if (tempoPercorrenzaUlteriore == null) {
        toStationData
          .datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore = null;
      } else {
        toSetFixedFurtherTravelTime +=
          toStationData
            .datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore == null ? 0 :
            toStationData.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore
              .intValue();
        toStationData
          .datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore = 0;
      }
      toStationData = timetable.get(++i);
    }
    boolean ok = true;
    if (tempoPercorrenzaUlteriore == null || fromStationData
      .datiFamigliaPercorsoArco.tempoPercorrenzaMinimo == null || fromStationData
      .datiFamigliaPercorsoArco
      .tempoPercorrenzaAddizionale == null || fromStationData
      .datiFamigliaPercorsoArco
      .tempoPercorrenzaSupplementare == null) {
      // value cleared or arc times incomplete: no shift
    } else if (fromStationData
      .datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore
      == null) {
      // The first value gives an absolute duration: the new further time plus the minimum,
      // additional and supplementary times of the arc and its sub-arcs.
      int newFixedFurtherTravelTime =
        tempoPercorrenzaUlteriore
          .intValue()
          + (fromStationData
          .datiFamigliaPercorsoArco.tempoPercorrenzaMinimo
          + fromStationData
          .datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale
          + fromStationData
          .datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare);
      i = stop;
      toStationData = timetable.get(i);
      while (toStationData.orarioInterpolato) {
        newFixedFurtherTravelTime +=
          toStationData
            .datiFamigliaPercorsoArco.tempoPercorrenzaMinimo
            + toStationData
            .datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale
            + toStationData
            .datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare;
        toStationData = timetable.get(++i);
      }
      ok =
        shiftTimesAfter(
          familyId, stop, newFixedFurtherTravelTime);
    } else {
      // reduce the previous total to within one day
      while (toSetFixedFurtherTravelTime >= 86400) {
        toSetFixedFurtherTravelTime -= 86400;
      }
      // Shift by the difference from the previous fixed total. The result is clamped to at least
      // 1.
      int newFixedFurtherTravelTime =
        tempoPercorrenzaUlteriore
          .intValue() - toSetFixedFurtherTravelTime;
      ok =
        shiftTimesAfter(
          familyId, stop,
          Math.max(
            1, toStationData.oraArrivo - fromStationData.oraPartenza
              + newFixedFurtherTravelTime));
    }
    if (ok) {
      fromStationData
        .datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore =
        tempoPercorrenzaUlteriore;
      interpolateTravelTimes(
        familyId,
        Collections.<Integer>singleton(Integer.valueOf(stop)), true);
      adjustDwellTimes(familyId, stop, true);
      this.context.editedServiceIds.add(Integer.valueOf(familyId));
      this.context.selectedServiceIds.add(Integer.valueOf(familyId));
      normalizeRoute(familyId, timetable);
      this.context.trainCache.notifyRouteChanged(
        null, Integer.valueOf(familyId));
      if (!locked) {
        this.context.lockManager.unlock();
      }
    } else if (!locked) {
      this.context.lockManager.rollback();
    }
  }

  /**
   * Clears published arrival and departure times on every station of each given family. Every id
   * must have a route in familyRoutes.
   */
  @Override
  public void restoreFamilies(Set<Integer> familyIds)
    throws ErroreFamigliaNonValida {
    if (!this.context.hasUnsavedData()) {
      return;
    }
    boolean locked = this.context.lockManager.isLocked();
    if (!locked) {
      this.context.lockManager.lock();
    }
    for (Integer fid : familyIds) {
      // Invalidated before the stations change, per family and per station, so cached periodicity
      // is rebuilt.
      this.context.periodicityEditor.invalidateFamily(fid);
      this.context.lockManager.lockFamily(
        fid.intValue());
      for (DatiFamigliaPercorsoLocalita stationData : this.context
        .familyRoutes
        .get(fid)) {
        this.context.periodicityEditor.invalidateLocalita(
          stationData.idLocalita);
        stationData.arrivoPubblicato = null;
        stationData.partenzaPubblicata = null;
      }
      this.context.editedServiceIds.add(fid);
      this.context.selectedServiceIds.add(fid);
      this.context.trainCache.notifyPublishedTimesChanged(null, fid);
    }
    if (!locked) {
      this.context.lockManager.unlock();
    }
  }

  /**
   * Sets the published arrival at station stop - 1 only. Running times are not shifted.
   */
  @Override
  public void setCompositionPlatform(
    int familyId, int stop, Integer arrivoPubblicato)
    throws ErroreFamigliaNonValida {
    if (!this.context.hasUnsavedData()) {
      return;
    }
    LinkedList<DatiFamigliaPercorsoLocalita> timetable =
      this.context.familyRoutes.get(familyId);
    if (timetable == null) {
      return;
    }
    if (stop < 1 || stop > timetable.size()) {
      return;
    }
    DatiFamigliaPercorsoLocalita stationData = timetable.get(stop - 1);
    if (stationData.orarioInterpolato) {
      return;
    }
    // Invalidation happens before the lock is taken. An early return above leaves the caches
    // untouched.
    this.context.periodicityEditor.invalidateFamily(familyId);
    this.context.periodicityEditor.invalidateLocalita(stationData.idLocalita);
    boolean locked = this.context.lockManager.isLocked();
    if (!locked) {
      this.context.lockManager.lock();
    }
    this.context.lockManager.lockFamily(familyId);
    // A null value clears the published arrival.
    stationData.arrivoPubblicato = arrivoPubblicato;
    this.context.editedServiceIds.add(Integer.valueOf(familyId));
    this.context.selectedServiceIds.add(Integer.valueOf(familyId));
    this.context.trainCache.notifyPublishedTimesChanged(
      null, Integer.valueOf(familyId));
    if (!locked) {
      this.context.lockManager.unlock();
    }
  }

  /**
   * Sets the published departure at station stop - 1 only, in the same way as
   * setCompositionPlatform.
   */
  @Override
  public void setCompositionSpeedLimit(
    int familyId, int stop, Integer partenzaPubblicata)
    throws ErroreFamigliaNonValida {
    if (!this.context.hasUnsavedData()) {
      return;
    }
    LinkedList<DatiFamigliaPercorsoLocalita> timetable =
      this.context.familyRoutes.get(familyId);
    if (timetable == null) {
      return;
    }
    if (stop < 1 || stop > timetable.size()) {
      return;
    }
    DatiFamigliaPercorsoLocalita stationData = timetable.get(stop - 1);
    if (stationData.orarioInterpolato) {
      return;
    }
    this.context.periodicityEditor.invalidateFamily(familyId);
    this.context.periodicityEditor.invalidateLocalita(stationData.idLocalita);
    boolean locked = this.context.lockManager.isLocked();
    if (!locked) {
      this.context.lockManager.lock();
    }
    this.context.lockManager.lockFamily(familyId);
    // A null value clears the published departure.
    stationData.partenzaPubblicata = partenzaPubblicata;
    this.context.editedServiceIds.add(Integer.valueOf(familyId));
    this.context.selectedServiceIds.add(Integer.valueOf(familyId));
    this.context.trainCache.notifyPublishedTimesChanged(
      null, Integer.valueOf(familyId));
    if (!locked) {
      this.context.lockManager.unlock();
    }
  }
}
