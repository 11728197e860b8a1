/*
 * Orders station penalisation rows alphabetically by the description of their location. The
 * description is rendered with a changeable IDatiTipoCodice, which lets
 * TrackPenalisationsTableModel keep its rows sorted by station name.
 */
package com.cymelia.automaticTimetabling;

import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.Comparator;

/**
 * Class "StationTrackPenalisationsComparator": used to compare
 * StationTrackPenalisations instances.
 */
class StationTrackPenalisationsComparator
    implements Comparator<StationTrackPenalisations> {

    private IDatiTipoCodice tipoCodice;

    /**
     * Ctor.
     * @param tipoCodice
     */
    public StationTrackPenalisationsComparator(
        final IDatiTipoCodice tipoCodice) {
        this.tipoCodice = tipoCodice;
    }

    /**
     * @param tipoCodice the tipoCodice to set
     */
    public void setTipoCodice(final IDatiTipoCodice tipoCodice) {
        // A new code type affects only later sorts; lists that are already sorted must be sorted
        // again.
        this.tipoCodice = tipoCodice;
    }

    @Override
    public int compare(final StationTrackPenalisations o1,
        final StationTrackPenalisations o2) {
        // A null first argument sorts first, and otherwise a null second argument sorts last.
        // String.compareTo is case-sensitive, so "b" sorts after "C".
        if (o1 == null) {
            return -1;
        } else if (o2 == null) {
            return 1;
        } else {
            final DatiLocalita datiLocalita1 = o1.getDatiLocalita();
            final DatiLocalita datiLocalita2 = o2.getDatiLocalita();
            return datiLocalita1.getDescrizione(tipoCodice)
                    .compareTo(datiLocalita2.getDescrizione(tipoCodice));
        }
    }
}
