package com.cymelia.fondamentali.circulation;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.PlatformLookup;
import com.cymelia.ritardisecondari.TrattaSenzaIncroci;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiArcoLocalita;
import com.cymelia.strutture.DatiArcoLocalita.LatoStazione;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiCorridoioArco;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiCorridoio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An instance of this class gathers together network data provided by the 
 * backend (arcs, localities, corridors and platforms) and provides methods 
 * for further elaboration of these data.
 */

public class RailGraph
{
    // Passages between pairs of arcs, for each locality
    private Map<Integer, List<ArcPassage>> passages;
        
    // Lookup tables by locality id, built on demand; null where the 
    // locality has no platform data
    private Map<Integer, LookupTable> tables;
    
    // Map localities to ids of arcs from or towards
    private Map<Integer, Set<Integer>> arcsByLocality;
        
    // The object providing access to the backend
    private InterfacciaOrario network;
    
    /**
     * Not read by any code in this class; kept as passed to the constructor.
     */
    private MainWindowController context;
    
    // Constructor
    public RailGraph(InterfacciaOrario network, MainWindowController context)
    {
        this.network = network;
        this.context = context;
        
        // Builds passages and the locality-to-arc map straight away, so every query works on a
        // fresh object.
        rebuild();
    }

    /**
     * Same as refresh: the cached lookup tables are dropped, and passages and the locality-to-arc
     * map are built again.
     */
    public void aggiorna()
    {
        refresh();
    }
    
    /**
     * Called by the constructor and by refresh. All three structures are replaced, so lists
     * obtained earlier, such as those from getPassages, keep the old data.
     */
    private void rebuild()
    {
        // Cleared before buildPassages runs, because findBinaryArc fills it through getTable and
        // must not reuse tables from an earlier network.
        tables = new HashMap<>();
        
        // Build passages and arcs for each locality
        passages = buildPassages();
        // Runs after buildPassages; the two are independent, but both must be rebuilt before any
        // query reads them.
        buildLocalityArcs();
    }
    
    // Direct access to the corridors (backend delivery)
    private Map<Integer, IDatiCorridoio> corridors()
    {
        // Read from the backend on every call and never cached here, so corridor queries always
        // see the backend's current data.
        return network.getInfrastructure().getCorridoi();
    }
    
    // Buffer all connections between arcs <source arc, binary, destination arc>
    // for each locality
    private Map<Integer, List<ArcPassage>> buildPassages()
    {
        // Every locality gets an entry, possibly an empty list, so later lookups by a known
        // locality id never return null.
        Map<Integer, List<ArcPassage>> passages = new HashMap<>();
    
        // Iterate over all locality ids
        for (int nodeId : network.getInfrastructure().getLocalita().keySet())
        {
            // All relevant data, for the current locality, collected in list
            List<ArcPassage> entry = new ArrayList<>();            
            
            // Find data about arcs in current node
            Map<Integer, DatiArcoLocalita> datiArcoStazione = network.getInfrastructure().getArchiDiLocalita(nodeId);
            
            // Localities without arc data keep an empty passage list.
            if (datiArcoStazione != null)
            {
                // Copied into a new list so the sort below does not reorder the backend's
                // collection.
                List<DatiArcoLocalita> arcList = new LinkedList<>(datiArcoStazione.values());
                // Sorting fixes the pair order, so for each pair the lower-ordered arc always
                // becomes the first of the two passages.
                Collections.sort(arcList);

                // Iterate over all arc pairs
                for (int i = 0; i < arcList.size(); i++)
                {
                    // Starting at i + 1 visits each unordered pair once and never pairs an arc
                    // with itself; n arcs give n(n-1)/2 pairs, e.g. 4 arcs give 6.
                    for (int j = i + 1; j < arcList.size(); j++)
                    {
                        // In and out refer only to sort order; a passage is stored for both arcs.
                        DatiArcoLocalita inArc = arcList.get(i);
                        DatiArcoLocalita outArc= arcList.get(j);
                        
                        // Find arc binary
                        Integer binary = findBinaryArc(nodeId, inArc.idArco, outArc.idArco);
                        if(binary == null)
                        {
                            // No lookup table for the locality, or no binary joining the pair: the
                            // pair has no passage.
                            continue;
                        }            
                        
                        // The passage between the two current arcs exists: store 
                        ArcPassage link = new ArcPassage();
                        // position and sideS come from each arc's own end at this locality, and
                        // findConflicts compares exactly these values.
                        link.arcId = inArc.idArco;
                        link.binaryId = binary;
                        link.position = inArc.posizione;
                        link.sideS = (inArc.lato == LatoStazione.S);

                        ArcPassage link2 = new ArcPassage();
                        link2.arcId = outArc.idArco;
                        link2.binaryId = binary;
                        link2.position = outArc.posizione;
                        link2.sideS = (outArc.lato == LatoStazione.S);

                        // Both ends of one connection are stored next to each other and share the
                        // same binaryId.
                        entry.add(link);
                        entry.add(link2);
                    }
                }
            }
            
            // Store collected data
            passages.put(nodeId, entry);
        }
        
        return passages;
    }

    // Collect pairs of passages of the same locality that conflict 
    // with each other
    Set<Connection2> findConflicts()
    {
        // A set, so the same pair found twice is stored once, as far as Connection2 equality
        // allows.
        Set<Connection2> entry = new HashSet<>();
        
        // Iterate over all locality ids
        for (int nodeId : passages.keySet())
        {
            // Find binary data
            Map<Integer, DatiBinario> turnoutData = network.getInfrastructure().getBinari(nodeId);
            
            // Iterate over all passage pairs
            for (int i = 0; i < passages.get(nodeId).size(); i++)
            {                
                // Each unordered pair of passages is compared once; the two ends of the same
                // connection are compared as well.
                for (int j = i + 1; j < passages.get(nodeId).size(); j++)
                {
                    // Find relevant passages
                    ArcPassage inArc = passages.get(nodeId).get(i);
                    ArcPassage outArc = passages.get(nodeId).get(j);
                    
                    // Each passage end is looked up by its own binaryId; the two ends of one
                    // connection share the same binaryId, so they look up the same binary.
                    DatiBinario binaryIn =
                            turnoutData.get(inArc.binaryId);
                    DatiBinario binaryOut =
                            turnoutData.get(outArc.binaryId);

                    // Passages whose binary has no track data are never reported as conflicting.
                    if((binaryIn == null) || (binaryOut == null))
                    {
                        continue;
                    }
                    
                    // The two passages are on different sides: they conflict
                    // when their binaries have the same position
                    if(inArc.sideS != outArc.sideS)
                    {
                        if(binaryIn.posizione == binaryOut.posizione)
                        {            
                            // Every conflict found here is built with false as the third argument,
                            // and the passage that comes first in the stored list comes first in
                            // the pair.
                            Connection2 connection = new Connection2(inArc, outArc, false);
                            entry.add(connection);                        
                        }
                        // Opposite sides differ only by binary position; the arc-order test below
                        // is for same-side pairs only.
                        continue;
                    }

                    // Same side: arcs with the same position or binaries 
                    // with the same position conflict
                    if((inArc.position == outArc.position) || 
                            (binaryIn.posizione == binaryOut.posizione))
                    {
                        Connection2 connection = new Connection2(inArc, outArc, false);
                        entry.add(connection);
                        continue;
                    }

                    // Otherwise the passages cross when the order of the arcs 
                    // differs from the order of the binaries
                    boolean inPairIsInner = inArc.position < outArc.position;
                    // Example: arcs at positions 1 and 3 with binaries at 5 and 2 give true and
                    // false, so the passages cross.
                    boolean outPairIsInner = binaryIn.posizione < binaryOut.posizione;
                    if(inPairIsInner != outPairIsInner)
                    {
                        Connection2 connection = new Connection2(inArc, outArc, false);
                        entry.add(connection);   
                    }
                }
            }
        }
        
        return entry;
    }
        
    // Rebuild internal structures representing network under display
    public void refresh()
    {
        // Also discards every cached lookup table, so platform data is read again from the
        // backend.
        rebuild();
    }
    
    // Rebuild map from localities to arcs from or to
    private void buildLocalityArcs()
    {
        arcsByLocality = new HashMap<>();

        // An arc with both ends set is listed under its origin and under its destination.
        for (int idArco : network.getInfrastructure().getArchi().keySet())
        {
            // Either locality id may be null. A null end adds no entry, so such an arc is listed
            // under one locality only.
            Integer idLocalitaDestinazione = network.getInfrastructure().getArchi().get(idArco).idLocalitaDestinazione;
            Integer idLocalitaProvenienza = network.getInfrastructure().getArchi().get(idArco).idLocalitaProvenienza;

            if(idLocalitaDestinazione != null)
            {
                // Sets are created on first use, so only localities with at least one arc get a
                // key. For every other locality, arcsByLocality.get returns null.
                if(!arcsByLocality.containsKey(idLocalitaDestinazione))
                {
                    arcsByLocality.put(idLocalitaDestinazione, new HashSet<>());
                }

                arcsByLocality.get(idLocalitaDestinazione).add(idArco);
            }

            if(idLocalitaProvenienza != null)
            {
                if(!arcsByLocality.containsKey(idLocalitaProvenienza))
                {
                    arcsByLocality.put(idLocalitaProvenienza, new HashSet<>());
                }

                arcsByLocality.get(idLocalitaProvenienza).add(idArco);
            }
        }
    }
    
    // Provide access the backend info on arcs
    public DatiArco getArc(Integer idArco)
    {
        // Returns null for an unknown id instead of relying on the backend map.
        if(!network.getInfrastructure().getArchi().containsKey(idArco))
            return null;
        
        return network.getInfrastructure().getArchi().get(idArco);
    }
        
    // Is the arc of FSB type?
    public boolean isFsbArc(Integer idArco)
    {
        // Unknown arcs count as non-FSB.
        if (!network.getInfrastructure().getArchi().containsKey(idArco))
            return false;

        // getTipo() is dereferenced without a check, so every known arc needs a type.
        return network.getInfrastructure().getArchi().get(idArco).getTipo().isFSB();
    }
    
    // Return same arc moving in opposite direction, null if there isn't one
    Integer findReverseArc(Integer idArco)
    {        
        // Expects a known arc whose two locality ids are both set; the first candidate found is
        // returned, and the arc itself matches when its two ends are the same locality.
        Integer idLocalitaProvenienza = getArc(idArco).idLocalitaProvenienza;
        Integer idLocalitaDestinazione = getArc(idArco).idLocalitaDestinazione;
                
        for(Integer candidateArc: network.getInfrastructure().getArchi().keySet())
        {
            // The ids are compared as unboxed values, so equal ids held in separate Integer
            // objects still match.
            if((getArc(candidateArc).idLocalitaProvenienza == 
                    idLocalitaDestinazione.intValue()) && 
                    (getArc(candidateArc).idLocalitaDestinazione == 
                    idLocalitaProvenienza.intValue()))
                return candidateArc;
        }
        
        return null;
    }
    
    // Build list of segments without crossings along the path of the train:
    // consecutive FSB arcs are joined until a station (or, if requested,
    // a branch) is reached
    public List<TrattaSenzaIncroci> buildSegments(TrenoRiferimento riferimento, boolean scambiTronco)
    { 
        // An empty path gives an empty list; each closed segment appears once, in path order.
        List<TrattaSenzaIncroci> risultato = new ArrayList<>();
                
        // Initialise segment under construction
        TrattaSenzaIncroci tratta = new TrattaSenzaIncroci();
        
        // Each entry's passaggio field is used as an index into this same list to find the
        // locality it leads to.
        List<DatiPercorsoLocalita> percorso = network.getTrains().getPercorsoTreno(riferimento);
        
        for(DatiPercorsoLocalita nodo: percorso)
        {
            // As long as found nodes are on an arc
            if(nodo.datiPercorsoArco != null)
            {               
                // Only FSB arcs extend the segment; any other arc closes the open one.
                if(isFsbArc(nodo.datiPercorsoArco.idArco))
                {
                    // Update segment under construction
                    tratta.allungaTratta
                    (
                        nodo,
                        findReverseArc(nodo.datiPercorsoArco.idArco)
                    );                     

                    // If reached node is a station or branch, terminate
                    // segment and start the construction of a new one
                    if
                    (
                        isStationLocality
                        (
                            percorso.get(nodo.passaggio).idLocalita
                        ) ||
                        (
                            scambiTronco &&
                            isBranchLocality
                            (
                                percorso.get(nodo.passaggio).idLocalita
                            )
                        )
                    )
                    {
                        // The closing locality is the one the arc leads to, not the current entry.
                        tratta.terminaTratta(percorso.get(nodo.passaggio));
                        // The closed segment is stored and a fresh one started, so each segment
                        // object is added to the result exactly once.
                        risultato.add(tratta);
                        tratta = new TrattaSenzaIncroci();
                    }    
                }
                else
                {
                    // Terminate segment and start the construction of a new one
                    if(tratta.getTratta().size() > 0)
                    {
                        // A non-FSB arc closes a non-empty segment at the current entry; empty
                        // segments are never stored.
                        tratta.terminaTratta(nodo);
                        risultato.add(tratta);
                        tratta = new TrattaSenzaIncroci();
                    }
                }
            }
            else
            {
                // Last locality reached: if there is a segment under construction,
                // store it
                if(tratta.getTratta().size() > 0)
                    risultato.add(tratta);					
                // The first entry without arc data ends the scan; later entries are ignored, and
                // the last segment is stored without terminaTratta.
                break;
            }
        }
                
        // A segment still open when the path ends without an entry lacking arc data is not added.
        return risultato;
    }
    
    // Return set of ids of localities reachable, through arcs leaving 
    // the input locality, up to the first stations
    public Set<Integer> findNextLocalities(Integer idLocalita)
    {
        Set<Integer> risultato = new HashSet<>();
        
        // Expects a locality that has arcs; otherwise this set is null.
        Set<Integer> idArchiDestinazione = arcsByLocality.get(idLocalita);
                
        // One visited set is shared by every starting arc, so a locality reached from one arc is
        // not expanded again from another.
        Set<Integer> verificati = new HashSet<>();
        // The start locality is marked as visited, so no walk returns to it.
        verificati.add(idLocalita);
                
        // arcsByLocality keys an arc by both of its ends, so this loop also meets arcs that only
        // arrive here.
        for(Integer idArco: idArchiDestinazione)
        {   
            DatiArco arco = getArc(idArco);
            
            // Only arcs leaving the start locality are followed; arcs arriving there are skipped.
            if(arco.idLocalitaProvenienza == idLocalita.intValue())
            {                               
                risultato.addAll(collectDestinations(idArco, 
                        arco.idLocalitaProvenienza, verificati));
            }
        }
        
        return risultato;
    }
    
    // Collect localities reachable starting from input arc, stopping at 
    // stations. Localities already in the verified set are skipped, 
    // which avoids loops.
    private Set<Integer> collectDestinations(Integer idArco, 
            Integer idLocalitaAlQuale, Set<Integer> verificati)
    {        
        // Results are the localities visited, including the station that stops each branch of the
        // walk.
        Set<Integer> risultato = new HashSet<>();
        
        if(idArco == null)
            return risultato;
        
        DatiArco arco = getArc(idArco);
        
        if(arco == null)
            return risultato;
        
        // A station destination is added even when it is already in the visited set, and the walk
        // never continues past a station.
        if(network.getInfrastructure().getTipoDiLocalita(arco.idLocalitaDestinazione).isStazione())
        {
            // Input arc leads straight to a station
            risultato.add(arco.idLocalitaDestinazione);
            
            return risultato;
        }
        
        Set<Integer> idArchiProvenienti = arcsByLocality.get(
                arco.idLocalitaDestinazione);
        
        // A destination with no arcs at all ends this branch of the walk.
        if(idArchiProvenienti == null)
        {
            return risultato;
        } 
        
        if(idArchiProvenienti.isEmpty())
        {
            return risultato;
        }
        
        for(Integer newIdArco: idArchiProvenienti)
        {
            DatiArco newArco = getArc(newIdArco);
            
            // Only arcs leaving from the given locality are followed, so the walk moves outward
            // from it.
            if(newArco.idLocalitaProvenienza == idLocalitaAlQuale.intValue())
            {                     	
            	if(!verificati.contains(newArco.idLocalitaDestinazione))
            	{                                  
                    // Marked before recursing, so each locality is expanded at most once across
                    // all branches that share this set.
                    verificati.add(newArco.idLocalitaDestinazione);
                    // Non-station localities passed on the way are part of the result as well as
                    // the stations that end each branch.
                    risultato.add(newArco.idLocalitaDestinazione);

                    risultato.addAll(collectDestinations(newIdArco, 
                                                     newArco.idLocalitaDestinazione,
                                                     verificati));
            	}
            }
        }
    
        return risultato;
    }
    
    // Passages between arcs of the input locality
    List<ArcPassage> getPassages(Integer idNodo)
    {
        // Unknown localities give a new empty list; known ones give the stored list itself.
        if(!passages.containsKey(idNodo))
            return new ArrayList<>();
            
        return passages.get(idNodo);
    }
    
    // List of passages of the input locality starting from the input arc
    public List<ArcPassage> getPassagesOnArc(Integer idNodo, Integer idArco)
    {
        // A new list is returned on every call; an unknown locality or a null arc id gives it
        // empty.
        List<ArcPassage> risultato = new LinkedList<>();
        
        if(!passages.containsKey(idNodo))
            return risultato;

        if(idArco == null)
            return risultato;

        for(ArcPassage passage: passages.get(idNodo))
        {
            // equals compares values, so boxed ids outside the small Integer cache still match.
            if(idArco.equals(passage.arcId))
                risultato.add(passage);
        }
        
        return risultato;
    }
    
    // Lookup table for mapping from pairs of arc ids to binaries.
    // If no platform data available, null returned
    LookupTable getTable(Integer idNodo)
    {
        // Table not built yet?
        if(!tables.containsKey(idNodo))            
        {   
            // Retrieve platform data from backend
            PlatformLookup platform = network.getInfrastructure().getPlatformLookup(idNodo);
            
            // No platform data available
            if(platform == null)         
            {
                // A null value is cached too, so a locality without platform data is not requested
                // from the backend again.
                tables.put(idNodo, null);
                return null;
            }
            
            // Built once per locality and reused by every findBinaryArc call until the next
            // rebuild.
            LookupTable table = new LookupTable(platform);  
            
            // Store table
            tables.put(idNodo, table); 
        }
        // Either the cached table, or null for a locality already recorded as having no platform
        // data.
        return tables.get(idNodo);
    }  
    
    // Id of binary connecting the arcs provided
    public Integer findBinaryArc(Integer idLocalita, Integer idArco1, Integer idArco2)
    {
        // The first call for a locality may query the backend, and it caches the result, including
        // a missing table.
        LookupTable table = getTable(idLocalita);
        if(table == null)
        {
            return null;
        }
        
        // Whether the lookup depends on argument order is up to LookupTable.
        return table.lookup(idArco1, idArco2);
    }
        
    // Return passage from input arc over input binary for input locality, 
    // null if there is not
    public ArcPassage findPassage(Integer idNodo, Integer inArc, Integer binaryId)
    {
        // A null argument gives null without searching.
        if(idNodo == null || inArc == null || binaryId == null)
            return null;
            
        if(!passages.containsKey(idNodo))
            return null;
            
        for(ArcPassage passage: passages.get(idNodo))
        {
            // The first match in stored order is returned.
            if (inArc.equals(passage.arcId) && binaryId.equals(passage.binaryId))
            {                
                return passage;
            }
        }

        return null;
    }
    
    // Is <locality>id a station? 
    public boolean isStationLocality(int idLocalita)
    {
        // getTipoDiLocalita is dereferenced directly, so the id must be a locality the backend
        // knows. The same holds for isBranchLocality.
        return network.getInfrastructure().getTipoDiLocalita(idLocalita).isStazione();
    }
    
    // Is <locality>id branch?
    public boolean isBranchLocality(int idLocalita)
    {
        return network.getInfrastructure().getTipoDiLocalita(idLocalita).isBivio();
    }
    
    // Is <locality>id at the end? 
    public boolean isTerminalLocality(int idLocalita)
    {
        // A locality is at the end when it is joined to one other locality at most.
        Set<Integer> collegate = new HashSet<>();
        if (arcsByLocality.containsKey(idLocalita))
        {
            for (Integer idArco : arcsByLocality.get(idLocalita))
            {
                DatiArco arco = getArc(idArco);
                // Collects the far end of each arc. Arcs in both directions to the same neighbour
                // count once, so a locality linked to a single neighbour is terminal, and so is
                // one with no arcs.
                collegate.add(arco.idLocalitaProvenienza == idLocalita ? arco.idLocalitaDestinazione : arco.idLocalitaProvenienza);
            }
        }
        return collegate.size() <= 1;
    }   
    
    // Find arcs of <locality Id> arriving in <destination Id>. 
    // Return null if the locality has no arcs
    public Set<Integer> findArcsToLocality(int idLocalita, int idDestinazione)
    {
        // No arcs gives null, while arcs of which none lead to idDestinazione give an empty set.
        if(!arcsByLocality.containsKey(idLocalita))
            return null;

        Set<Integer> risultato = new HashSet<>();
        for(Integer idArco: arcsByLocality.get(idLocalita))
        {
            if(idArco == null)
                continue;

            if(!network.getInfrastructure().getArchi().containsKey(idArco))
                continue;

            // Only arcs whose destination is the given id are kept; arcs arriving at idLocalita
            // itself are not.
            if(network.getInfrastructure().getArchi().get(idArco).idLocalitaDestinazione != idDestinazione)
                continue;

            risultato.add(idArco);
        }

        return risultato;
    }
    
    // List of positions (starting from 1) where each arc id is encountered 
    // moving on input corridor. The null key holds the size of the map
    public Map<Integer, List<Integer>> positionsByArc(int idCorridoio)
    {
        Map<Integer, List<Integer>> risultato = new HashMap<>();
        
        // Positions count from 1, and an arc seen twice collects every position, e.g. arcs A,B,A
        // give A -> [1, 3] and B -> [2].
        int index = 1;
        // corridors().get is dereferenced, so idCorridoio must name a known corridor.
        // getCorridorArcs is the variant that accepts unknown ids.
        for(DatiCorridoioArco arco: corridors().get(idCorridoio).
                getDatiCorridoioArchi())
        {
            if(!risultato.containsKey(arco.idArco))
            {
                risultato.put(arco.idArco, new LinkedList<>());
            }
            
            risultato.get(arco.idArco).add(index++);
        }
        
        // An empty corridor gives an empty map with no null key.
        if(!risultato.isEmpty())
        {
            risultato.put(null, new LinkedList<>());
            // The size is read after the null key is added, so it counts that key too: for A,B,A
            // the null key holds 3.
            risultato.get(null).add(risultato.size());
        }
        
        return risultato;
    }
    
    // List of positions (starting from 1) where each reverse arc id is 
    // encountered moving on input corridor. The null key holds the size 
    // of the map
    public Map<Integer, List<Integer>> positionsByReverseArc(int idCorridoio)
    {
        Map<Integer, List<Integer>> risultato = new HashMap<>();
        
        int index = 1;
        // Same requirement as positionsByArc: the corridor must exist.
        for(DatiCorridoioArco arco: corridors().get(idCorridoio).
                getDatiCorridoioArchi())
        {
            if(!risultato.containsKey(arco.idArcoInverso))
            {
                risultato.put(arco.idArcoInverso, new LinkedList<>());
            }
            
            // Same numbering as positionsByArc, with the reverse arc id as key.
            risultato.get(arco.idArcoInverso).add(index++);
        }
        
        if(!risultato.isEmpty())
        {
            risultato.put(null, new LinkedList<>());
            // As in positionsByArc, the stored count includes the null key itself.
            risultato.get(null).add(risultato.size());
        }
        
        return risultato;
    }
    
    // Direct access to the backend information on arcs along a corridor
    public List<DatiCorridoioArco> getCorridorArcs(int idCorridoio)
    {
        // Unknown corridors give an empty list instead of null.
        return corridors().containsKey(idCorridoio) ?
                corridors().get(idCorridoio).getDatiCorridoioArchi() : 
                new ArrayList<>();
    }
    
    // Set of IDs of arcs and reverse arcs, for each corridor in network
    public Map<Integer, Set<Integer>> corridorArcSets()
    {
        // Every corridor gets a set, even one without arcs. Arcs repeated along a corridor count
        // once, so a set can hold fewer than twice the arc count.
        Map<Integer, Set<Integer>> risultato = new HashMap<>();
        
        for(IDatiCorridoio corridor: corridors().values())
        {
            // Keyed by getID() of each corridor, not by its key in the backend map.
            risultato.put(corridor.getID(), new HashSet<>());
            
            for(DatiCorridoioArco info: corridor.getDatiCorridoioArchi())
            {
                // Arc and reverse arc go into one set, so a corridor is matched from either
                // direction.
                risultato.get(corridor.getID()).add(info.idArco);
                risultato.get(corridor.getID()).add(info.idArcoInverso);
            }
        }
        
        return risultato;
    }    
}
