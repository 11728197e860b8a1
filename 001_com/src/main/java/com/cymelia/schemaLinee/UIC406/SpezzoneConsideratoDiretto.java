package com.cymelia.schemaLinee.UIC406;

import com.impossibl.postgres.utils.guava.Preconditions;
import com.cymelia.micro.DatiTaglioPercorso;
import com.cymelia.micro.TempiOccupazioneEdge;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiLocalita;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Part of a train path that runs on the arcs of one section, walked in the forward direction of
 * the path.
 */
public class SpezzoneConsideratoDiretto implements SpezzoneConsiderato
{

    /**
     * Nodi del percorso che passano sugli archi della tratta, seguiti dal nodo
     * successivo all'ultimo di essi
     */
    private final LinkedList<DatiFamigliaPercorsoLocalita> spezzonePercorso = new LinkedList<>();

    /**
     * Tempi alla localita di inizio e di fine dello spezzone, -1 se non
     * ancora trovati
     */
    private int tempoCalcolatoStazioneInizio = -1;

    private int tempoPianificatoStazioneInizio = -1;

    private int tempoCalcolatoStazioneFine = -1;

    /**
     * Identificano le due localita su cui è situato il raggruppamento
     */
    private DatiLocalita         localitaInizio  = null,
                                    localitaFine    = null;
    
    /**
     * Occupazioni legate a questo spezzone
     */
    public LinkedList<TempiOccupazioneEdge> occupazioni = new LinkedList<>();

    /**
     * Costruisce un nuovo spezzone considerato di un treno
     * @param percorsoLocalita      percorso calcolato
     * @param tempiCalcolati        tempi calcolati
     * @param raggruppamento        raggruppamento da considerare    
     * @param percorso              taglio del percorso del treno
     */
    public SpezzoneConsideratoDiretto(final LinkedList<DatiFamigliaPercorsoLocalita> percorsoLocalita,
                                 final LinkedList<Integer>        tempiCalcolati,
                                 final Tratta                     raggruppamento,
                                 final DatiTaglioPercorso    percorso,
                                 final Map<Integer, DatiLocalita>  localitaPerId,
                                 final Map<Integer, DatiArco>         archiPerId)
    {
        // test null
        Preconditions.checkNotNull(percorsoLocalita);
        // Only these three arguments are checked; the section and the two lookup maps are used
        // without a check.
        Preconditions.checkNotNull(tempiCalcolati);
        Preconditions.checkNotNull(percorso);

        boolean fSpezzone = false;

        // scorro tutto il percorso del treno (il treno è tagliato al suo interno)
        for(DatiFamigliaPercorsoLocalita nodo:percorsoLocalita)
        {
             // se nello spezzone aggiungo tutti gli archi finchè non ne trovo uno dello spezzone
             // e alla fine di questi dico a false fSpezzone
             if(nodo.getPassaggio() - 1 >= percorso.getFrom() && nodo.getPassaggio() - 1 < percorso.getTo())
             {

                // Computed times are indexed from the start of the cut: passaggio p maps to index
                // p - 1 - from, e.g. p = 5, from = 2 gives index 2.
                int     tCalcolato  = tempiCalcolati.get(nodo.getPassaggio() - 1 - percorso.getFrom());

                // verifico se lo spezzone ha l'arco generato da l'attuale localita
                if(nodo.getDatiFamigliaPercorsoArco() != null)
                {
                    DatiArco arco   =   archiPerId.get(nodo.getDatiFamigliaPercorsoArco().getIDArco());

                    if( raggruppamento.getArchiDritti().contains(arco) ||
                        raggruppamento.getArchiInversi().contains(arco))
                    {
                        spezzonePercorso.add(nodo);
                        fSpezzone  = true;

                        // primo arco della tratta: fisso la localita e i tempi di inizio
                        if(localitaInizio == null)
                        {
                            localitaInizio             = localitaPerId.get(nodo.getIDLocalita());
                            tempoCalcolatoStazioneInizio        = tCalcolato;
                            tempoPianificatoStazioneInizio      = nodo.getOraPartenza();
                        }

                        localitaFine            = localitaPerId.get(
                                                        archiPerId.get(nodo.getDatiFamigliaPercorsoArco().getIDArco())
                                                        .getIDLocalitaDestinazione());

                        // Index p - from is one past the node's own time, the arrival at the arc's
                        // destination, so the list needs an entry after the last node of the cut.
                        tempoCalcolatoStazioneFine   = tempiCalcolati.get(nodo.getPassaggio() - percorso.getFrom());
                    }
                }
             }

             // Runs also for nodes outside the cut, so the node following the last matching one is
             // appended once to close the part at its arrival location.
             if(fSpezzone)
             {
                 if(!spezzonePercorso.contains(nodo))
                 {
                    spezzonePercorso.add(nodo);
                    fSpezzone  = false;
                 }
             }
        }
    }

    @Override
    public String toString()
    {
        return    getLocalitaInizio() + " " + getLocalitaFine();
    }

    @Override
    public DatiLocalita getLocalitaInizio()
    {
        return localitaInizio;
    }

    @Override
    public DatiLocalita getLocalitaFine()
    {
        return localitaFine;
    }

    @Override
    public Integer getPassaggioInizio()
    {
        // Throws when the train never used the section, because the list is then empty.
        return spezzonePercorso.getFirst().getPassaggio();
    }

    @Override
    public Integer getPassaggioFine()
    {
        return spezzonePercorso.getLast().getPassaggio();
    }

    @Override
    public List<DatiFamigliaPercorsoLocalita> getSpezzonePercorso()
    {
        return Collections.unmodifiableList(spezzonePercorso);
    }

    @Override
    public int getTempoCalcolatoStazioneInizio()
    {
        return tempoCalcolatoStazioneInizio;
    }
    
    @Override
    public int getTempoPianificatoStazioneInizio()
    {
        return tempoPianificatoStazioneInizio;
    }

    @Override
    public int getTempoCalcolatoStazioneFine()
    {
        return tempoCalcolatoStazioneFine;
    }

}
