package com.cymelia.presentation.periodicita.listeners;

import com.google.common.base.Objects;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.DatiPercorsoArco;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.TipoPassaggio;

import java.util.List;

/**
 * Represents a row in a train's timetable.
 *
 * A row is backed by the train's {@code DatiPercorsoLocalita} at its
 * position and keeps its own copy of the arc times.
 */
public class TimetableEntry {
    private InterfacciaOrario timetable;
    private TrenoRiferimento trainId;
    private int position;
    private Integer arcId;
    private Integer minTravelTime;
    private Integer additionalTime;
    private Integer supplementaryTime;
    private Origin info;
    private String label;
    private boolean stopping;
    private boolean flagged;

    public TimetableEntry(
            InterfacciaOrario timetable,
            TrenoRiferimento trainId,
            int position,
            Origin info,
            String label,
            boolean stopping)
    {
        this.timetable = timetable;
        this.trainId = trainId;
        this.position = position;
        this.info = info;
        // Positions are 1-based, so position 1 reads passage index 0; a position of 0 or beyond
        // the passage count throws here.
        DatiPercorsoLocalita passage = timetable.getTreni().getPercorsoTreno(trainId).get(position - 1);
        // A passage with no arc, such as the first location, leaves all four arc fields null, and
        // every total built from them then treats that row as having no time.
        if (passage.datiPercorsoArco == null) {
            arcId = null;
            minTravelTime = null;
            additionalTime = null;
            supplementaryTime = null;
        } else {
            // These values are copied once; the setters change only this row, so later edits never
            // reach the DatiPercorsoArco they came from.
            arcId = passage.datiPercorsoArco.idArco;
            minTravelTime = passage.datiPercorsoArco.tempoPercorrenzaMinimo;
            additionalTime = passage.datiPercorsoArco.tempoPercorrenzaAddizionale;
            supplementaryTime = passage.datiPercorsoArco.tempoPercorrenzaSupplementare;
        }
        this.label = label;
        this.stopping = stopping;
        this.flagged = false;
    }

    public TimetableEntry(
            InterfacciaOrario timetable,
            TrenoRiferimento trainId,
            int position,
            String originCode,
            Integer arcId,
            Integer tempo,
            String descrizione,
            String label,
            boolean stopping)
    {
        // Convenience form that builds the Origin from its parts before delegating.
        this(timetable, trainId, position, new Origin(originCode, descrizione, arcId, tempo),
             label, stopping);
    }

    /**
     * Get the position in the timetable, starting with 1.
     *
     * @return  position in the timetable, starting with 1
     */
    public int getPosition() {
        return this.position;
    }

    public int getLocationId() {
        return timetable.getTreni().getPercorsoTreno(trainId).get(
                this.position - 1).idLocalita;
    }

    public Integer getArcId() {
        return this.arcId;
    }

    /**
     * Get the minimum travel time of this row plus that of the following
     * rows, as long as they are stopping.
     *
     * @param rows  the list of rows for the timetable (needed to peek into
     *      neighboring rows; will not be modified)
     * @return the accumulated minimum travel time, or null if this row is
     *      stopping or has no minimum travel time
     */
    public Integer getMinTravelTotal(List<TimetableEntry > rows) {
        // A stopping row gets no total of its own; its time has already been folded into the
        // preceding non-stopping row's total.
        if (this.stopping) {
            return null;
        }
        if (this.minTravelTime == null) {
            return null;
        }
        int accum = this.minTravelTime;
        // Because position is 1-based, rows.get(this.position) is the row just after this one, so
        // the loop starts at the next row. It stops at the first non-stopping row; e.g. times 5,
        // 3, 4 with the second and third rows stopping give 12 for the first row.
        for (int rowPos = this.position; rowPos < rows.size(); rowPos++) {
            TimetableEntry row = rows.get(rowPos);
            if (!row.isStopping()) {
                break;
            }
            // A null time on a folded row counts as 0, as in sumTotals.
            accum += row.getMinTravelTime() == null ? 0 : row.getMinTravelTime();
        }
        return accum;
    }

    /**
     * Get the cumulative minimum travel time, accumulating from row to row
     * where adjacent rows are marked as time interpolated.  The cumulative
     * travel time value is connected to the row's arc, not the departure
     * time from the location.
     *
     * @return cumulative minimum travel time, or null if this row is
     *      interpolated or has no arc
     */
    public Integer getCumulativeMinTime() {
        // This mirrors getMinTravelTotal but uses the stored orarioInterpolato flags instead of
        // the rows' stopping flags, so the two can be compared in hasChanged.
        if (this.isTimeInterpolated()) {
            return null;
        }
        DatiPercorsoArco currentArco = timetable.getTreni().getPercorsoTreno(trainId).get(
                this.position - 1).datiPercorsoArco;
        if (currentArco == null) {
            return null;
        }
        // A null time counts as 0 here, unlike getMinTravelTotal, which returns null when this row
        // has no time.
        int accum = currentArco.tempoPercorrenzaMinimo == null ? 0 :
                currentArco.tempoPercorrenzaMinimo;
        for (int position = this.position; position < timetable.getTreni().getPercorsoTreno(trainId).size(); position++) {
            DatiPercorsoArco nextArco =
                    timetable.getTreni().getPercorsoTreno(trainId).get(position).datiPercorsoArco;
            // An interpolated passage is expected to have an arc; if its datiPercorsoArco is null,
            // the addition below throws.
            if (!timetable.getTreni().getPercorsoTreno(trainId).get(position).orarioInterpolato) {
                break;
            }
            accum += nextArco.tempoPercorrenzaMinimo == null ? 0 :
                    nextArco.tempoPercorrenzaMinimo;
        }
        return accum;
    }

    /**
     * Returns only the minimum travel time of this row's arc, without
     * accumulating the following rows.
     *
     * @return the minimum travel time of the current row's arc, or null if
     *      there is no arc
     */
    public Integer getArcMinTravelTime() {
        DatiPercorsoArco currentArco = timetable.getTreni().getPercorsoTreno(trainId).get(
                this.position - 1).datiPercorsoArco;
        return currentArco == null ? null : currentArco.tempoPercorrenzaMinimo;
    }

    /**
     * Simple getter: returns the row's stored minimum travel time,
     * regardless of whether the row has an interpolated time.
     *
     * @return the raw row time for MinTravelTime
     */
    public Integer getMinTravelTime() {
        return this.minTravelTime;
    }

    /**
     * Get the cumulative additional arc time of this row and the following
     * interpolated rows.
     *
     * @return the additional arc time
     */
    public Integer getArcAdditionalTime() {
        return sumArcTimes(true);
    }

    /**
     * Get the cumulative supplementary arc time of this row and the
     * following interpolated rows.
     *
     * @return the supplementary arc time
     */
    public Integer getArcSupplementaryTime () {
        return sumArcTimes(false);
    }

    /**
     * Get the accumulated additional or supplementary arc time.
     *
     * @param isArcAdditionalTime true if the link time values to sum are
     *      additional; false for supplementary
     * @return the accumulated sum, or null if this row is interpolated or
     *      has no arc
     */
    private Integer sumArcTimes(boolean isArcAdditionalTime) {
        // Stored-data counterpart of sumTotals: interpolated passages are folded into the nearest
        // preceding non-interpolated one.
        if (this.isTimeInterpolated()) {
            return null;
        }
        DatiPercorsoArco currentArco = timetable.getTreni().getPercorsoTreno(trainId).get(
                this.position - 1).datiPercorsoArco;
        if (currentArco == null) {
            return null;
        }
        Integer currentAdditionalTime =
            isArcAdditionalTime ? currentArco.tempoPercorrenzaAddizionale :
            currentArco.tempoPercorrenzaSupplementare;
        int accum = currentAdditionalTime == null ? 0 :
                currentAdditionalTime;
        for (int position = this.position; position < timetable.getTreni().getPercorsoTreno(trainId).size(); position++) {
            DatiPercorsoArco nextArco =
                    timetable.getTreni().getPercorsoTreno(trainId).get(position).datiPercorsoArco;
            if (!timetable.getTreni().getPercorsoTreno(trainId).get(position).orarioInterpolato) {
                break;
            }
            Integer nextAdditionalTime =
                    isArcAdditionalTime ? nextArco.tempoPercorrenzaAddizionale :
                    nextArco.tempoPercorrenzaSupplementare;
            accum += nextAdditionalTime == null ? 0 :
                    nextAdditionalTime;
        }
        return accum;
    }

    /**
     * Get the additional time of this row plus that of the following rows,
     * as long as they are stopping.
     *
     * @param rows  the list of rows for the timetable (needed to peek into
     *      neighboring rows; will not be modified)
     * @return the accumulated additional time, or null if this row is
     *      stopping or has no additional time
     */
    public Integer getAdditionalTotal(List<TimetableEntry > rows) {
        return sumTotals(rows, true);
    }

    /**
     * Get the supplementary time of this row plus that of the following
     * rows, as long as they are stopping.
     *
     * @param rows  the list of rows for the timetable (needed to peek into
     *      neighboring rows; will not be modified)
     * @return the accumulated supplementary time, or null if this row is
     *      stopping or has no supplementary time
     */
    public Integer getSupplementaryTotal(List<TimetableEntry > rows) {
        return sumTotals(rows, false);
    }

    /**
     * @return the raw row time for AdditionalTime
     */
    public Integer getAdditionalTime() {
        return this.additionalTime;
    }

    /**
     * @return the raw row time for SupplementaryTime
     */
    public Integer getSupplementaryTime() {
        return this.supplementaryTime;
    }

    /**
     * Get the additional or supplementary time of this row plus that of the
     * following rows, as long as they are stopping.
     *
     * @param rows  the list of rows for the timetable (needed to peek into
     *      neighboring rows; will not be modified)
     * @param isArcAdditionalTime true if the link time values to sum are
     *      additional; false for supplementary
     * @return the accumulated sum, or null if this row is stopping or has
     *      no such time
     */
    private Integer sumTotals(
            List<TimetableEntry > rows,
            boolean isArcAdditionalTime)
    {
        // Same folding rule as getMinTravelTotal, applied to the row's own copies of the
        // additional or supplementary time.
        if (this.stopping) {
            return null;
        }
        Integer currentAdditionalTime =
                isArcAdditionalTime ? this.additionalTime :
                this.supplementaryTime;
        if (currentAdditionalTime == null) {
            return null;
        }
        int accum = currentAdditionalTime;
        for (int lineno = this.position; lineno < rows.size(); lineno++) {
            TimetableEntry row = rows.get(lineno);
            if (!row.isStopping()) {
                break;
            }
            Integer nextAdditionalTime =
                    isArcAdditionalTime ?
                    row.getAdditionalTime() :
                    row.getSupplementaryTime();
            // A null time on a folded row counts as 0, so only this row's own null stops the
            // total.
            accum += nextAdditionalTime == null ? 0 : nextAdditionalTime;
        }
        return accum;
    }

    public Origin getInfo() {
        return this.info;
    }

    public String getLabel() {
        return this.label;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setArcId(Integer arcId) {
        this.arcId = arcId;
    }

    public void setMinTravelTime(Integer time) {
        this.minTravelTime = time;
    }

    public void setInfo(Origin info) {
        this.info = info;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    Integer getArrivalTime() {
        return timetable.getTreni().getPercorsoTreno(trainId).get(
                this.position - 1).oraArrivo;
    }

    Integer getDepartureTime() {
        return timetable.getTreni().getPercorsoTreno(trainId).get(
                this.position - 1).oraPartenza;
    }

    /**
     * Compute the "start" column for the row.  For the first row, this column
     * is left blank.
     * <p>
     * Starting from the first departure time, it totals every previous row's
     * minimumTravelTime, additionalTime, and supplementaryTime, plus each
     * previous row's stop duration:
     *<pre>
     *      (previous row's departureTime) -
     *      (previous row's arrivalTime) = stop duration = (Integer number of minutes)
     *</pre>
     *
     * @param timingsRows the rows of the timetable
     * @return the start calculation for the current row, or null if it
     *      cannot be computed
     */
    Integer computeStartTime(List<TimetableEntry > timingsRows) {
        // There is no previous row for position 1, so there is nothing to add to the first
        // departure.
        if (this.position == 1) {
            // First row.
            return null;
        }
        try {
            // Unboxing a null first departure throws and is caught below, giving null. For
            // example, with a departure of 600, a previous row with times 5+1+0 and a 2-minute
            // stop, row 2 starts at 608.
            int accumTime = timetable.getTreni().getPercorsoTreno(trainId).get(0).oraPartenza;
            for (int lineno = 1; lineno < this.position; lineno++) {
                int accum = 0;
                accum += timingsRows.get(lineno - 1).getMinTravelTime() ==
                        null ? 0 : timingsRows.get(lineno - 1).getMinTravelTime();
                accum += timingsRows.get(lineno - 1).getAdditionalTime() ==
                        null ? 0 : timingsRows.get(lineno - 1).getAdditionalTime();
                accum += timingsRows.get(lineno - 1).getSupplementaryTime() ==
                        null ? 0 : timingsRows.get(lineno - 1).getSupplementaryTime();
                // The stop duration is counted only when both the departure and the arrival are
                // known.
                accum += timetable.getTreni().getPercorsoTreno(trainId).get(lineno - 1).oraPartenza == null ||
                        timetable.getTreni().getPercorsoTreno(trainId).get(lineno - 1).oraArrivo == null ?
                        0 : timetable.getTreni().getPercorsoTreno(trainId).get(lineno - 1).oraPartenza -
                        timetable.getTreni().getPercorsoTreno(trainId).get(lineno - 1).oraArrivo;
                accumTime += accum;
            }
            return accumTime;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Compute the "end" column for the row.  For the last row, this column
     * is left blank.
     * <p>
     * Starting from the first departure time, it totals every previous row's
     * minimumTravelTime, additionalTime, and supplementaryTime, plus the stop
     * duration of the previous rows and of the current row:
     *<pre>
     *      (row's departureTime) -
     *      (row's arrivalTime) = stop length = (Integer number of minutes)
     *</pre>
     *
     * @param timingsRows the rows of the timetable
     * @return the end calculation for the current row, or null if it cannot
     *      be computed
     */
    Integer computeEndTime(List<TimetableEntry > timingsRows) {
        // This depends on timingsRows having one entry for each passage, so its size marks the
        // last row.
        if (this.position == timingsRows.size()) {
            // Last row.
            return null;
        }
        try {
            int accumTime = timetable.getTreni().getPercorsoTreno(trainId).get(0).oraPartenza;
            // The loop includes this row, so its own stop duration is added, but the guard below
            // skips this row's travel times.
            for (int lineno = 1; lineno <= this.position; lineno++) {
                int accum = 0;
                if (lineno != this.position) {
                    // skip the travel time increment for this row
                    accum += timingsRows.get(lineno - 1).getMinTravelTime() ==
                            null ? 0 : timingsRows.get(lineno - 1).getMinTravelTime();
                    accum += timingsRows.get(lineno - 1).getAdditionalTime() ==
                            null ? 0 : timingsRows.get(lineno - 1).getAdditionalTime();
                    accum += timingsRows.get(lineno - 1).getSupplementaryTime() ==
                            null ? 0 : timingsRows.get(lineno - 1).getSupplementaryTime();
                }
                accum +=
                        timetable.getTreni().getPercorsoTreno(trainId).get(lineno - 1).oraPartenza ==
                        null ||
                        timetable.getTreni().getPercorsoTreno(trainId).get(lineno - 1).oraArrivo ==
                        null ?
                        0 : (timetable.getTreni().getPercorsoTreno(trainId).get(lineno - 1).oraPartenza -
                        timetable.getTreni().getPercorsoTreno(trainId).get(lineno - 1).oraArrivo);
                accumTime += accum;
            }
            return accumTime;
        } catch (Exception e) {
            return null;
        }
    }

    TipoPassaggio getPassType() {
        return timetable.getTreni().getPercorsoTreno(trainId).get(this.position - 1).tipoPassaggio;
    }

    public boolean isStopping() {
        return this.stopping;
    }

    public void setStopping(boolean stopping) {
        this.stopping = stopping;
    }

    /**
     * Get whether the row's original arc times were interpolated.
     *
     * @return true if the arc times were interpolated
     */
    public boolean isTimeInterpolated() {
        return timetable.getTreni().getPercorsoTreno(trainId).get(
                this.position - 1).orarioInterpolato;
    }

    public boolean isFlagged() {
        return this.flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    /**
     * Set the additional arc time value.  ** Does not modify the associated
     * DatiPercorsoArco with the change.
     *
     * @param time the new additional arc time value
     */
    void setAdditionalTime(Integer time) {
        this.additionalTime = time;
    }

    /**
     * Set the supplementary arc time value.  ** Does not modify the associated
     * DatiPercorsoArco with the change.
     *
     * @param time the new supplementary arc time value
     */
    void setSupplementaryTime(Integer time) {
        this.supplementaryTime = time;
    }

    /**
     * Returns whether the row differs from the stored train data.
     * <p>
     * Compares the cumulative minimum, additional and supplementary times of
     * the stored data with the totals computed from the rows, and whether the
     * row is stopping with whether its travel time was interpolated.
     *
     * @param timingsRows the rows of the timetable
     * @return whether the row has been changed
     */
    boolean hasChanged(List<TimetableEntry > timingsRows)
    {
        // A row counts as changed if any total differs from the stored cumulative value, or if its
        // stopping flag no longer matches the interpolated flag. Both sides are null for a
        // stopping, interpolated row.
        return !Objects.equal(
                this.getCumulativeMinTime(),
                this.getMinTravelTotal(timingsRows)) ||
                !Objects.equal(
                this.getArcAdditionalTime(),
                this.getAdditionalTotal(timingsRows)) ||
                !Objects.equal(
                this.getArcSupplementaryTime(),
                this.getSupplementaryTotal(timingsRows)) ||
                this.isStopping() != this.isTimeInterpolated();
    }


    boolean isStopPoint() {
        // Every passage type other than TRANSITO counts as a stop.
        return timetable.getTreni().getPercorsoTreno(trainId).get(
                this.position - 1).tipoPassaggio != TipoPassaggio.TRANSITO;
    }
}
