/*
 * Collects the stops whose reverse arcs belong to a given Tratta, plus the one stop just after
 * that run. The constructor does all the work. It keeps only stops whose passaggio lies in the cut
 * range of percorso, reads computed times from the end of tempiPassaggio, and mirrors planned
 * times against the last stop's arrival. The getters expose what was found, and the times stay -1
 * and the localities null when no arc matched.
 */
package com.cymelia.schemaLinee.UIC405;

import com.impossibl.postgres.utils.guava.Preconditions;
import com.cymelia.micro.DatiTaglioPercorso;
import com.cymelia.micro.TempiOccupazioneEdge;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiArco;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SpezzoneConsideratoInverso implements SpezzoneConsiderato {

    private final LinkedList<DatiFamigliaPercorsoLocalita> spezzonePercorso = new LinkedList<>();
    private int tempoCalcolatoStazioneInizio = -1;
    private int tempoPianificatoStazioneInizio = -1;
    private int tempoCalcolatoStazioneFine = -1;
    private DatiLocalita localitaInizio = null;
    private DatiLocalita localitaFine = null;
    /**
     * Never filled by this class.
     */
    public LinkedList<TempiOccupazioneEdge> occupazioni = new LinkedList<>();

    public SpezzoneConsideratoInverso(LinkedList<DatiFamigliaPercorsoLocalita> percorsoLocalita, LinkedList<Integer> tempiPassaggio, Tratta tratta, DatiTaglioPercorso percorso, Map<Integer, DatiLocalita> localitaPerId, Map<Integer, DatiArco> archiPerId) {
        Preconditions.checkNotNull(percorsoLocalita);
        Preconditions.checkNotNull(tempiPassaggio);
        Preconditions.checkNotNull(percorso);
        boolean fine = false;
        // The list must not be empty and its last stop must have a non-null arrival, because that
        // arrival is unboxed into an int here.
        int oraArrivoUltima = percorsoLocalita.getLast().oraArrivo;
        for (DatiFamigliaPercorsoLocalita localita : percorsoLocalita) {
            // passaggio is treated as 1-based, so with from 2 and to 5 only passaggio 3, 4 and 5
            // pass.
            if ((localita.passaggio - 1) >= percorso.getFrom() && (localita.passaggio - 1) < percorso.getTo()) {
                // The list is read from its end: with ten times, passaggio 1 reads index 9 and
                // passaggio 10 reads index 0.
                int tempoCalcolato = tempiPassaggio.get(tempiPassaggio.size() - localita.passaggio);
                if (tempoCalcolatoStazioneInizio < 0 && localita.oraArrivo != null) {
                    tempoCalcolatoStazioneInizio = tempoCalcolato;
                }
                if (tempoPianificatoStazioneInizio < 0 && localita.oraArrivo != null) {
                    // For example, a last arrival of 600 and this arrival of 450 give 150.
                    tempoPianificatoStazioneInizio = oraArrivoUltima - localita.oraArrivo;
                }
                if (localita.datiFamigliaPercorsoArco != null) {
                    IDatiArco arco = archiPerId.get(localita.datiFamigliaPercorsoArco.idArcoInverso);
                    // An unknown arc id yields null, which matches neither list and falls to the
                    // else branch.
                    if (tratta.getArchiDritti().contains(arco) || tratta.getArchiInversi().contains(arco)) {
                        spezzonePercorso.add(localita);
                        fine = true;
                        // Only the first matching stop sets the end. The start below is
                        // overwritten on every match, so it ends at the origin of the last matched
                        // arc.
                        if (localitaFine == null) {
                            localitaFine = localitaPerId.get(localita.idLocalita);
                            tempoCalcolatoStazioneFine = tempoCalcolato;
                        }
                        // The reset makes the start times come from the first stop with an arrival
                        // after the last match, or leaves them at -1 if no such stop follows.
                        tempoCalcolatoStazioneInizio = -1;
                        tempoPianificatoStazioneInizio = -1;
                        localitaInizio = localitaPerId.get(archiPerId.get(localita.datiFamigliaPercorsoArco.idArcoInverso).idLocalitaProvenienza);
                    } else {
                        // Only the one stop following a run of matches is added. Stops with no arc
                        // are skipped without ending the run.
                        if (fine) {
                            spezzonePercorso.add(localita);
                            fine = false;
                        }
                    }
                }
            }
        }
    }

    @Override
    public String toString() {
        return getLocalitaInizio() + " " + getLocalitaFine();
    }

    @Override
    public DatiLocalita getLocalitaInizio() {
        return this.localitaInizio;
    }

    @Override
    public DatiLocalita getLocalitaFine() {
        return this.localitaFine;
    }

    /**
     * Throws NoSuchElementException when no stop matched.
     */
    @Override
    public Integer getPassaggioInizio() {
        return this.spezzonePercorso.getFirst().passaggio;
    }

    @Override
    public Integer getPassaggioFine() {
        return this.spezzonePercorso.getLast().passaggio;
    }

    @Override
    public List<DatiFamigliaPercorsoLocalita> getSpezzonePercorso() {
        // Read-only view of the live list, not a copy.
        return Collections.unmodifiableList(spezzonePercorso);
    }

    @Override
    public int getTempoCalcolatoStazioneInizio() {
        return tempoCalcolatoStazioneInizio;
    }

    @Override
    public int getTempoPianificatoStazioneInizio() {
        return tempoPianificatoStazioneInizio;
    }

    @Override
    public int getTempoCalcolatoStazioneFine() {
        return tempoCalcolatoStazioneFine;
    }

}
