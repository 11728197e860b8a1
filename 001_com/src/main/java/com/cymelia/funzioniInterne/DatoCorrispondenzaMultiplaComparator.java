/*
 * Each comparison looks up its keys again through the timetable interface. At each of the three
 * levels, a null key sorts after any non-null one.
 */
package com.cymelia.funzioniInterne;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.Objects;

/**
 * Ordina le corrispondenze come le mostra la tabella: per nome della stazione, poi per orario di
 * arrivo del treno in arrivo, poi per numero del treno in partenza.
 */
class DatoCorrispondenzaMultiplaComparator implements Comparator<DatoCorrispondenzaMultipla> {

    private final InterfacciaOrario io;
    private final int idTipoCodice;

    DatoCorrispondenzaMultiplaComparator(InterfacciaOrario io, int idTipoCodice) {
        this.io = io;
        this.idTipoCodice = idTipoCodice;
    }

    @Override
    public int compare(DatoCorrispondenzaMultipla a, DatoCorrispondenzaMultipla b) {
        int c = Objects.compare(nomeStazione(a), nomeStazione(b), Comparator.nullsLast(Comparator.naturalOrder()));
        if (c != 0) {
            return c;
        }
        c = Objects.compare(arrivo(a), arrivo(b), Comparator.nullsLast(Comparator.naturalOrder()));
        if (c != 0) {
            return c;
        }
        return Objects.compare(io.getSchedules().getNumeroTreno(a.getIdTrenoPartenza()), io.getSchedules().getNumeroTreno(b.getIdTrenoPartenza()),
                Comparator.nullsLast(Comparator.naturalOrder()));
    }

    private String nomeStazione(DatoCorrispondenzaMultipla d) {
        // The station id must be in the location map. A missing description in the code type gives
        // null, which sorts last.
        return io.getLocations().getLocationMap().get(d.getIdLocalita()).mappaDescrizioni.get(idTipoCodice);
    }

    private Integer arrivo(DatoCorrispondenzaMultipla d) {
        LinkedList<DatiPercorsoLocalita> percorso = io.getSchedules().getPercorso(d.getIdTrenoArrivo());
        // The arriving train's path must not be empty; the arrival time comes from its last
        // passage.
        return percorso.getLast().oraArrivo;
    }
}
