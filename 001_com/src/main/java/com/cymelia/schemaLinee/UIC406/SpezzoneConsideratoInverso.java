package com.cymelia.schemaLinee.UIC406;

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

/**
 * Part of a train path that runs on the reverse arcs of one section; the path is listed backward,
 * so the start and end found here are swapped compared with the direct case.
 */
public class SpezzoneConsideratoInverso implements SpezzoneConsiderato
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
    public SpezzoneConsideratoInverso(final LinkedList<DatiFamigliaPercorsoLocalita> percorsoLocalita,
                                 final LinkedList<Integer>        tempiCalcolati,
                                 final Tratta                     raggruppamento,
                                 final DatiTaglioPercorso    percorso,
                                 final Map<Integer, DatiLocalita>  localitaPerId,
                                 final Map<Integer, DatiArco>         archiPerId)
    {
        // test null
        Preconditions.checkNotNull(percorsoLocalita);
        Preconditions.checkNotNull(tempiCalcolati);
        Preconditions.checkNotNull(percorso);

        boolean fSpezzone = false;
        
        // The planned start is taken as the time remaining from a node's arrival to the arrival at
        // the last node, so the path must not be empty.
        int tempoFine   = percorsoLocalita.getLast().oraArrivo;

        // scorro tutto il percorso del treno (il treno è tagliato al suo interno)
        for(DatiFamigliaPercorsoLocalita nodo:percorsoLocalita)
        {
             // se nello spezzone aggiungo tutti gli archi finchè non ne trovo uno dello spezzone
             // e alla fine di questi dico a false fSpezzone
             if(nodo.passaggio - 1 >= percorso.getFrom() && nodo.passaggio - 1 < percorso.getTo())
             {

                // Computed times are stored in the opposite order of the nodes: passaggio p maps
                // to index size - p, e.g. size 10, p = 3 gives index 7.
                int     tCalcolato  = tempiCalcolati.get(tempiCalcolati.size() - nodo.passaggio);

                // setto il tempo di inizio del raggruppamento
                if(tempoCalcolatoStazioneInizio < 0 && nodo.oraArrivo != null)
                    tempoCalcolatoStazioneInizio        = tCalcolato;

                if(tempoPianificatoStazioneInizio < 0 && nodo.oraArrivo != null)
                    tempoPianificatoStazioneInizio      = tempoFine - nodo.oraArrivo;
                
                // verifico se lo spezzone ha l'arco generato da l'attuale localita
                if(nodo.datiFamigliaPercorsoArco != null)
                {
                    // Arcs are looked up by their reverse id, so the section's arcs are matched
                    // against the reverse of the path's arcs.
                    IDatiArco arco   =   archiPerId.get(nodo.datiFamigliaPercorsoArco.idArcoInverso);

                    if( raggruppamento.getArchiDritti().contains(arco) ||
                        raggruppamento.getArchiInversi().contains(arco))
                    {
                        spezzonePercorso.add(nodo);
                        fSpezzone  = true;

                        // The first matching node gives the end location, since the path is walked
                        // against the section's direction.
                        if(localitaFine == null)
                        {
                            localitaFine                   = localitaPerId.get(nodo.idLocalita);
                            tempoCalcolatoStazioneFine     = tCalcolato;
                        }

                        // stazione di inizio la calcolo quindi comunque quando trovo un arco
                        tempoCalcolatoStazioneInizio   = -1;
                        tempoPianificatoStazioneInizio = -1;
                        
                        // Every matching arc overwrites the start, so the last matching arc's
                        // origin becomes the start location.
                        localitaInizio          = localitaPerId.get(
                                                        archiPerId.get(nodo.datiFamigliaPercorsoArco.idArcoInverso)
                                                        .idLocalitaProvenienza);
                    }
                    else
                    {
                        // Unlike the direct case, the closing node is added only when it has an
                        // arc, is inside the cut and does not belong to the section.
                        if(fSpezzone)
                        {
                            spezzonePercorso.add(nodo);
                            fSpezzone  = false;
                        }
                    }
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
        return spezzonePercorso.getFirst().passaggio;
    }

    @Override
    public Integer getPassaggioFine()
    {
        return spezzonePercorso.getLast().passaggio;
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
