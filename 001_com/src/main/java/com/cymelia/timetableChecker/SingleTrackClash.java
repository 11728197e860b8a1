/*
 * Holds one clash between trains on the stretch between two locations: the two passing times, the
 * trains involved, whether the stretch is single track, and the day of the clash. The constructor
 * settles which location comes first. The display methods then build text from the panel's
 * localized strings (panel.testi) with MessageFormat, so the key, value and description all show
 * the locations in that stored order.
 */
package com.cymelia.timetableChecker;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiLocalita;
import com.cymelia.strutture.IDatiTipoCodice;

import java.text.MessageFormat;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class SingleTrackClash {

    private final IDatiLocalita keyDatiLocalitaInizio;
    private final IDatiLocalita keyDatiLocalitaFine;
    private final String passingTimeTrain1;
    private final String passingTimeTrain2;
    private final Set<TrenoRiferimento> trains;
    public final boolean singleTrack;
    final int clashDay;
    private final DatiPercorsoLocalita firstTrainPath;
    final SingleTrackClashesCheckerPanel panel;

    public SingleTrackClash(SingleTrackClashesCheckerPanel panel,
            IDatiLocalita keyDatiLocalitaFine,
            IDatiLocalita keyDatiLocalitaInizio, String passingTime1, String passingTime2,
            List<TrenoRiferimento> trains, int stationsComparison, boolean singleTrack, int day,
            DatiPercorsoLocalita firstTrainPath) {
        this.panel = panel;
        // A LinkedHashSet keeps the trains in the order given and drops repeated entries.
        this.trains = new LinkedHashSet<>();
        this.trains.addAll(trains);
        // The parameter list takes the end location before the start. A positive comparison keeps
        // the pair as named, and zero or a negative value swaps it. The passing times are stored
        // the same way in both branches.
        if (stationsComparison > 0) {
            this.passingTimeTrain1 = passingTime1;
            this.passingTimeTrain2 = passingTime2;
            this.keyDatiLocalitaInizio = keyDatiLocalitaInizio;
            this.keyDatiLocalitaFine = keyDatiLocalitaFine;
        } else {
            this.passingTimeTrain1 = passingTime1;
            this.passingTimeTrain2 = passingTime2;
            this.keyDatiLocalitaInizio = keyDatiLocalitaFine;
            this.keyDatiLocalitaFine = keyDatiLocalitaInizio;
        }
        this.singleTrack = singleTrack;
        this.clashDay = day;
        this.firstTrainPath = firstTrainPath;
    }

    /**
     * Fills the localized key pattern with the descriptions of the start and end locations, so two
     * clashes on the same pair in the same order get the same text.
     */
    public String getKey(IDatiTipoCodice codCod) {
        String abbzStr = MessageFormat.format(panel.testi.getString(
                                            "SingleTrackClashesCheckerPanel.stationConflictKey"),
                keyDatiLocalitaInizio
                        .getDescrizione(codCod),
                keyDatiLocalitaFine
                        .getDescrizione(codCod));

        return abbzStr;
    }

    public String getValue(IDatiTipoCodice codCod) {
        String dString = panel.testi.getString(
                "TrackOccupationCheckerPanel.conflictString");
        String abbzStr = MessageFormat.format(dString,
                passingTimeTrain1, passingTimeTrain2);
        // The day suffix is appended after the formatted pair of passing times.
        return abbzStr + getClashDayString(clashDay);
    }

    private String getClashDayString(int day) {
        String s = "";
        // Day 0 adds nothing. A later day is shown counting from one, so day 2 is formatted with 3
        // after a " - " separator.
        if (day > 0) {
            String g = panel.testi.getString("TimetableChecker.giorno");
            s = " - " + MessageFormat.format(g, day + 1);
        }
        return s;
    }

    public String getDescription(IDatiTipoCodice codCod) {
        return keyDatiLocalitaInizio.getDescrizione(codCod) + ", " + keyDatiLocalitaFine.getDescrizione(
                codCod);
    }

    public Set<TrenoRiferimento> getTrains() {
        return trains;
    }

    /**
     * Uses the first train's arrival time at this location when it has one, otherwise its
     * departure time.
     */
    final int getFirstTrainTime() {
        return firstTrainPath.oraArrivo == null ? firstTrainPath.oraPartenza
                : firstTrainPath.oraArrivo;
    }

}
