/*
 * Orders a set of Tratta sections into one chain between two end localities and sorts them into
 * the two running directions, AB and BA. setRaggruppamento must be called first. It resets the
 * direction map and runs calcolaLocalita, which grows the chain outward from a starting section.
 * Each reached section goes into raggruppamentoAB, and each section with inverse arcs, or the
 * reverse twin of one without, goes into raggruppamentoBA. The chain's ends become localita1 and
 * localita2 only when every section was placed, and the locality getters throw until then.
 */
package com.cymelia.schemaLinee.UIC406;

import com.cymelia.strutture.IDatiArco;
import com.cymelia.strutture.IDatiLocalita;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

public class RisultatoArco
{
    /**
     * Direction flag for each section placed by calcolaLocalita, keyed by Tratta equality; HashMap
     * order is unspecified, and the first-key readers at the end of the class inherit it.
     */
    private HashMap<Tratta, Boolean> raggruppamento;
    /**
     * Insertion-ordered sets, null until setRaggruppamento runs, so the query methods below throw
     * NullPointerException before that call.
     */
    private Set<Tratta> raggruppamentoAB;
    private Set<Tratta> raggruppamentoBA;
    int numeroTreniAB = 0;

    int numeroTreniBA = 0;
    double capacityConsumptionAB = Double.MAX_VALUE,
            capacityConsumptionBA = Double.MAX_VALUE;
    double occRateAB = Double.MAX_VALUE,
            occRateBA = Double.MAX_VALUE;   
    
    /**
     * Chain ends, stored together only on full success; both getters check both fields.
     */
    private IDatiLocalita    localita1,
                             localita2;
        
    void setRaggruppamento(Set<Tratta> raggruppamento) throws UIC406Exception
    {
        // The map must be fresh before calcolaLocalita fills it; a second call discards the
        // earlier result, and the AB and BA sets are rebuilt there too.
        this.raggruppamento = new HashMap<>();
        calcolaLocalita(raggruppamento);
    }

    IDatiLocalita getLocalita1()
    {
        if(localita1 != null && localita2 != null)
            return localita1;
        else
            throw new NullPointerException("raggruppamento non calcolato");
    }

    IDatiLocalita getLocalita2()
    {
        if(localita1 != null && localita2 != null )
            return localita2;
        else
            throw new NullPointerException("raggruppamento non calcolato");
    }

    
    
    public boolean isRaggruppamentoABEmpty() {
        return raggruppamentoAB.isEmpty();
    }

    public boolean doesRaggruppamentoABContainTratta(Tratta trata) {
        return raggruppamentoAB.contains(trata);
    }

    public boolean isRaggruppamentoBAEmpty() {
        return raggruppamentoBA.isEmpty();
    }

    public boolean doesRaggruppamentoBAContainTratta(Tratta trata) {
        return raggruppamentoBA.contains(trata);
    }
    
    /**
     * At each step takes the first remaining section that shares a locality, compared by
     * reference, with either current end, and moves that end to the section's other locality.
     * Empty input returns with both sets empty and the ends untouched; input with no straight arcs
     * anywhere throws UIC406Exception.
     */
    private void calcolaLocalita(Set<Tratta> raggruppamento) throws UIC406Exception
    {        
        raggruppamentoAB = new LinkedHashSet<>();
        raggruppamentoBA = new LinkedHashSet<>();
        
        if(raggruppamento.isEmpty())
            return;
        
        // trovo l'arco di partenza
        Tratta partenza = null;
        // The whole set is scanned, but only the first section with straight arcs, in the set's
        // iteration order, is kept.
        for(Tratta tratta : raggruppamento)
        {
            if(!tratta.getArchiDritti().isEmpty() && partenza == null)
                partenza = tratta;
        }
        
        // senza una tratta con archi dritti il raggruppamento non è valido
        if(partenza == null)
            throw new UIC406Exception ("Raggruppamento con solo archi inversi");

        // cerco il primo arco, posso scegliere una qualsiasi delle sue località
        // iniziamo da quelle di default
        IDatiLocalita  lProvenienza     = partenza.getLocalita1(),
                         lDestinazione    = partenza.getLocalita2();
        
        // aggiorno l'insieme di archi senza quello di partenza
        HashSet<Tratta> daScorrere  = new LinkedHashSet<>(raggruppamento);
        
        
        // Copy of the input, so removing placed sections leaves the caller's set untouched.
        daScorrere.remove(partenza);  

        // se non ho archi inversi cerco la tratta opposta sulla stessa linea
        this.raggruppamentoAB.add(partenza);
        this.raggruppamento.put(partenza, true);
        // A section with inverse arcs covers both directions itself. Otherwise each remaining
        // section running the opposite way on the same line ID is a twin: removed from the work
        // list, put only in BA and flagged true.
        if(partenza.getArchiInversi().isEmpty())
        {
            Tratta doppioBinario;
            Iterator<Tratta> it = daScorrere.iterator();
            while(it.hasNext())
            {
                doppioBinario = it.next();
                if(doppioBinario.getLocalita1() == partenza.getLocalita2()
                   && (doppioBinario.getLocalita2()) == partenza.getLocalita1()
                   && Objects.equals(partenza.getLinea().getID(), doppioBinario.getLinea().getID()))
                {
                    it.remove();
                    this.raggruppamentoBA.add(doppioBinario);
                    this.raggruppamento.put(doppioBinario, true);
                }
            }        
        }
        else
            this.raggruppamentoBA.add(partenza);
        
        /**
         * * Cerco le altre tratte
         *
         * Il while termina sia quando ho trovato tutte le localita sia quando
         * non riesco a trovare un proseguimento
         */
        boolean fProgress = true;

        Tratta prossimoArcoDaAggiungere;
        // Ends when all sections are placed or a full pass finds none touching either end; in the
        // latter case the ends are never stored.
        while(!daScorrere.isEmpty() && fProgress)
        {

            /**
             * Cerco il prossimo arco da aggiungere. Prossimo arco significa un
             * arco che contiene l'una o l'altra tra lDestinazione e lProvenienza
             */
            Iterator<Tratta> it  = daScorrere.iterator();

            prossimoArcoDaAggiungere    = null;
            fProgress   = false;
            
            // Stops at the first match, so with several candidates the work list's order decides
            // which end grows.
            while(it.hasNext() && prossimoArcoDaAggiungere == null)
            {
                Tratta trattaItr = it.next();

                // devo fare un controllo dell'arco
                if(trattaItr.getLocalita1() == lDestinazione || trattaItr.getLocalita2() == lProvenienza
                   || trattaItr.getLocalita1() == lProvenienza || trattaItr.getLocalita2() == lDestinazione)
                {
                    fProgress                   = true;
                    prossimoArcoDaAggiungere    = trattaItr;
                    it.remove();                    
                }
            }

            /**
             * Se ho trovato l'arco proseguo le modifiche interne al
             * raggruppamento
             */
            if(prossimoArcoDaAggiungere != null)
            {
                // Aggiornamento archi risultanti
                // se non ho archi inversi cerco la tratta opposta sulla stessa linea


                this.raggruppamentoAB.add(prossimoArcoDaAggiungere);
                // Same split as for the start: sections with inverse arcs also go to BA, the
                // others look for their reverse twin on the same line.
                if(!prossimoArcoDaAggiungere.getArchiInversi().isEmpty())
                    this.raggruppamentoBA.add(prossimoArcoDaAggiungere);
                if(prossimoArcoDaAggiungere.getArchiInversi().isEmpty())
                {
                    Iterator<Tratta> it1 = daScorrere.iterator();
                    while(it1.hasNext())
                    {
                        Tratta doppioBinario = it1.next();
                        if(doppioBinario.getLocalita1() == prossimoArcoDaAggiungere.getLocalita2()
                           && (doppioBinario.getLocalita2()) == prossimoArcoDaAggiungere.getLocalita1()
                           && Objects.equals(prossimoArcoDaAggiungere.getLinea().getID(), doppioBinario.getLinea().getID()))
                        {
                            it1.remove();
                            this.raggruppamentoBA.add(doppioBinario);
                            this.raggruppamento.put(doppioBinario, true);
                        }
                    }        
                }

                // individuo il verso                           
                // aggiornamento localita
                if(prossimoArcoDaAggiungere.getLocalita1() == lProvenienza)
                {
                    // The four cases are tried in order, and one always holds because the match
                    // test used the same four pairs. Example: start X–Y gives A=X, B=Y; section
                    // Y–Z has localita1 equal to B, so B becomes Z, flag true; X–V has localita1
                    // equal to A, so A becomes V, flag false.
                    lProvenienza    = prossimoArcoDaAggiungere.getLocalita2();
                    this.raggruppamento.put(prossimoArcoDaAggiungere, false);
                }
                else if(prossimoArcoDaAggiungere.getLocalita1() == lDestinazione)
                {
                    lDestinazione   = prossimoArcoDaAggiungere.getLocalita2();
                    this.raggruppamento.put(prossimoArcoDaAggiungere, true);
                }
                else if(prossimoArcoDaAggiungere.getLocalita2() == lProvenienza)
                {
                    lProvenienza    = prossimoArcoDaAggiungere.getLocalita1();
                    this.raggruppamento.put(prossimoArcoDaAggiungere, true);
                }
                else if(prossimoArcoDaAggiungere.getLocalita2() == lDestinazione)
                {
                    lDestinazione   = prossimoArcoDaAggiungere.getLocalita1();
                    this.raggruppamento.put(prossimoArcoDaAggiungere, false);
                }

            }
            else
                System.out.println("asd");
        }
        // Otherwise localita1 and localita2 keep whatever they held before, null on a first call.
        if(daScorrere.isEmpty())
        {
            localita1   = lProvenienza;
            localita2   = lDestinazione;

        }
        else
            System.out.println("asd");
    }
    
    /**
     * Uses whichever key the HashMap yields first and returns its first straight arc, or its first
     * inverse arc when it has none; an empty grouping makes next() throw NoSuchElementException.
     */
    IDatiArco getArcoDelRaggruppamento() 
    {
        Tratta t        = raggruppamento.keySet().iterator().next();
        IDatiArco arco  = t.getArchiDritti().isEmpty() ? t.getArchiInversi().iterator().next()
                                                             : t.getArchiDritti().iterator().next();
        return arco;
    }

    /**
     * Reads only the first key the HashMap yields; the other sections are not consulted.
     */
    boolean isDoubleTrack()
    {
        return raggruppamento.keySet().iterator().next().isDoppioBinario();
    }

    /**
     * Null for a section that is not in the grouping.
     */
    Boolean getDirezione(Tratta t)
    {
        return raggruppamento.get(t);
    }
}
