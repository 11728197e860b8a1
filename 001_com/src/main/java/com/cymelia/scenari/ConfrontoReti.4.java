package com.cymelia.scenari;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.fondamentali.PlatformLookup;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.layoutStazione.Arco;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiArcoLocalita;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiCommentoLinea;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiMarciapiede;
import com.cymelia.strutture.DatiTipoDiArco.TipoDiArco;
import com.cymelia.strutture.IDatiTipoDiArco;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

@SuppressWarnings("serial")
public class ConfrontoReti extends BaseFrame implements AscoltatoreDati, DocumentHandle {

	DBConnector con = null;
	
	// questi deciderà l'utente
	Integer idScenario1 = null;
	Integer idScenario2 = null;
	
	// <Integer, Integer> localita2 -> localita1
	Map<Integer, Integer> mapCorrispondenzeLocalita = new HashMap<Integer, Integer>();
	// <Integer,Integer> idArco2 -> idArco1
	Map<Integer, Integer> mapCorrispondenzeArchi = new HashMap<Integer, Integer>();
	// <Integer, Integer> idLinea2 -> idLinea1
	Map<Integer, Integer> mapCorrispondenzeLinee = new HashMap<Integer, Integer>();
	// stessa cosa con i binari
	Map<Integer, Integer> mapCorrispondenzeBinari = new HashMap<Integer, Integer>();
	// marciapiedi
	Map<Integer, Integer> mapCorrispondenzeMarciapiedi = new HashMap<Integer, Integer>();
	
	Map<Integer, HashMap<Integer,DatiCommentoLinea>> mapIdArcoCommentiLinea = new HashMap<Integer, HashMap<Integer,DatiCommentoLinea>>();
	// <scenario, <idLocalita_, DatiLocalita>>
	Map<Integer, Map<Integer, DatiLocalita>> mapIdScenarioDatiLocalita = new HashMap<Integer, Map<Integer, DatiLocalita>>();
	// <scenario, <idArco_, DatiArco>>
	Map<Integer, Map<Integer, DatiArco>> mapIdScenarioDatiArco = new HashMap<Integer, Map<Integer, DatiArco>>();
	// <localita, <pos, DatiBinario>>
	HashMap<Integer, TreeMap<Integer, DatiBinario>> mapIdLocalitaPosizioneBinari = new HashMap<Integer, TreeMap<Integer,DatiBinario>>();
	// <localita, <pos, DatiMarciapiede>>
	HashMap<Integer, TreeMap<Integer,DatiMarciapiede>> mapIdLocalitaPosizioneMarciapiedi = new HashMap<Integer, TreeMap<Integer,DatiMarciapiede>>();
	// <localita, <idBinario_, DatiBinario>>
	Map<Integer, Map<Integer, DatiBinario>> mapIdLocalitaDatiBinario = new HashMap<Integer, Map<Integer, DatiBinario>>();
	// <localita, <idMarciapiede_, DatiMarciapiede>>
	Map<Integer, Map<Integer, DatiMarciapiede>> mapIdLocalitaDatiMarciapiede = new HashMap<Integer, Map<Integer, DatiMarciapiede>>();
	// <localita, <idArco_, DatiArcoLocalita>>
	Map<Integer, Map<Integer, DatiArcoLocalita>> mapIdLocalitaDatiArcoLocalita = new HashMap<Integer, Map<Integer, DatiArcoLocalita>>();
	// <localita, <idArco_, Arco>>
	Map<Integer, Map<Integer, Arco>> mapIdLocalitaIdArcoArco = new HashMap<Integer, Map<Integer,Arco>>();
	// per ogni stazione la sua matrice
	Map<Integer, PlatformLookup> mapIdLocalitaMatriciStazione = new HashMap<Integer, PlatformLookup>();
	
	
	
	
	void caricaBinari(){
		mapIdLocalitaDatiBinario.clear();
		// Keys from the second scenario replace equal keys from the first, because putAll
		// overwrites.
		mapIdLocalitaDatiBinario.putAll(con.leggiBinariStazioneScenario(idScenario1));
		mapIdLocalitaDatiBinario.putAll(con.leggiBinariStazioneScenario(idScenario2));
		for(Map<Integer, DatiBinario> mapBinario:mapIdLocalitaDatiBinario.values())
			for(DatiBinario dBinario:mapBinario.values()){
				if(!mapIdLocalitaPosizioneBinari.containsKey(dBinario.idLocalita))
					mapIdLocalitaPosizioneBinari.put(dBinario.idLocalita, new TreeMap<Integer, DatiBinario>());
				// The TreeMap keeps tracks ordered by posizione. A second track with the same
				// posizione in a locality replaces the first one.
				mapIdLocalitaPosizioneBinari.get(dBinario.idLocalita).put(dBinario.posizione, dBinario);
			}
		// ora le correlazioni
		LinkedList<DatiBinario> listaBinari1;
		LinkedList<DatiBinario> listaBinari2;
		// The key is the scenario 2 locality and the value is the scenario 1 locality. The pairs
		// written to mapCorrispondenzeBinari keep the same direction.
		for(Entry<Integer, Integer> entry:mapCorrispondenzeLocalita.entrySet()){
			// Empty entries are created for corresponding localities that have no tracks, so the
			// get calls below never return null.
			if(!mapIdLocalitaDatiBinario.containsKey(entry.getKey()))
				mapIdLocalitaDatiBinario.put(entry.getKey(), new HashMap<Integer, DatiBinario>());
			if(!mapIdLocalitaDatiBinario.containsKey(entry.getValue()))
				mapIdLocalitaDatiBinario.put(entry.getValue(), new HashMap<Integer, DatiBinario>());
			
			if(!mapIdLocalitaPosizioneBinari.containsKey(entry.getKey()))
				mapIdLocalitaPosizioneBinari.put(entry.getKey(), new TreeMap<Integer, DatiBinario>());
			if(!mapIdLocalitaPosizioneBinari.containsKey(entry.getValue()))
				mapIdLocalitaPosizioneBinari.put(entry.getValue(), new TreeMap<Integer, DatiBinario>());
			
			// The i-th track by position in the scenario 1 locality is paired with the i-th track
			// in the scenario 2 locality. Tracks beyond the shorter list stay unmatched: with 3
			// tracks against 2, only the first two pairs are recorded.
			listaBinari1 = new LinkedList<DatiBinario>(mapIdLocalitaPosizioneBinari.get(entry.getValue()).values());
			listaBinari2 = new LinkedList<DatiBinario>(mapIdLocalitaPosizioneBinari.get(entry.getKey()).values());
			for(int i=0; i < Math.min(listaBinari1.size(), listaBinari2.size()); i++)
				mapCorrispondenzeBinari.put(listaBinari2.get(i).idBinario, listaBinari1.get(i).idBinario);
		}
	}
	
	void caricaMarciapiedi(){
		mapIdLocalitaDatiMarciapiede.clear();
		mapIdLocalitaDatiMarciapiede.putAll(con.leggiMarciapiediScenario(idScenario1));
		mapIdLocalitaDatiMarciapiede.putAll(con.leggiMarciapiediScenario(idScenario2));
		// creo mappa posizioni
		for(Map<Integer, DatiMarciapiede> mapMarciapiede:mapIdLocalitaDatiMarciapiede.values())
			for(DatiMarciapiede dMarciapiede:mapMarciapiede.values()){
				if(!mapIdLocalitaPosizioneMarciapiedi.containsKey(dMarciapiede.idLocalita))
					mapIdLocalitaPosizioneMarciapiedi.put(dMarciapiede.idLocalita, new TreeMap<Integer, DatiMarciapiede>());
				mapIdLocalitaPosizioneMarciapiedi.get(dMarciapiede.idLocalita).put(dMarciapiede.posizione, dMarciapiede);
			}
		// ora le correlazioni
		LinkedList<DatiMarciapiede> listaMarciapiedi1;
		LinkedList<DatiMarciapiede> listaMarciapiedi2;
		for(Entry<Integer, Integer> entry:mapCorrispondenzeLocalita.entrySet()){
			// Empty entries guarantee that the position lookups below find a TreeMap.
			if(!mapIdLocalitaDatiMarciapiede.containsKey(entry.getKey()))
				mapIdLocalitaDatiMarciapiede.put(entry.getKey(), new HashMap<Integer, DatiMarciapiede>());
			if(!mapIdLocalitaDatiMarciapiede.containsKey(entry.getValue()))
				mapIdLocalitaDatiMarciapiede.put(entry.getValue(), new HashMap<Integer, DatiMarciapiede>());
			
			if(!mapIdLocalitaPosizioneMarciapiedi.containsKey(entry.getKey()))
				mapIdLocalitaPosizioneMarciapiedi.put(entry.getKey(), new TreeMap<Integer, DatiMarciapiede>());
			if(!mapIdLocalitaPosizioneMarciapiedi.containsKey(entry.getValue()))
				mapIdLocalitaPosizioneMarciapiedi.put(entry.getValue(), new TreeMap<Integer, DatiMarciapiede>());
			
			// Platforms are paired by position order, just like tracks. Extra platforms at the
			// larger locality get no correspondence.
			listaMarciapiedi1 = new LinkedList<DatiMarciapiede>(mapIdLocalitaPosizioneMarciapiedi.get(entry.getValue()).values());
			listaMarciapiedi2 = new LinkedList<DatiMarciapiede>(mapIdLocalitaPosizioneMarciapiedi.get(entry.getKey()).values());
			for(int i=0; i < Math.min(listaMarciapiedi1.size(), listaMarciapiedi2.size()); i++)
				mapCorrispondenzeMarciapiedi.put(listaMarciapiedi2.get(i).idMarciapiede, listaMarciapiedi1.get(i).idMarciapiede);
		}
	}
	
	void caricaDatiArcoLocalita(){
		mapIdLocalitaDatiArcoLocalita.clear();
		Map<Integer, Map<Integer, DatiArcoLocalita>> mapIdLocalitaDatiArcoLocalita1;
		Map<Integer, Map<Integer, DatiArcoLocalita>> mapIdLocalitaDatiArcoLocalita2;

		mapIdLocalitaDatiArcoLocalita1 = con.leggiDatiArcoLocalitaScenario(idScenario1);
		mapIdLocalitaDatiArcoLocalita2 = con.leggiDatiArcoLocalitaScenario(idScenario2);
		
		// aggiungo le halt e gli oth del primo scenario
		for(DatiLocalita dLocalita:mapIdScenarioDatiLocalita.get(idScenario1).values()){
			// Localities that are neither stations nor junctions get their arc data built here
			// rather than read from the scenario.
			if(!isSTA(dLocalita)&&!isJUN(dLocalita)){
				Map<Integer, DatiArcoLocalita> mappaArchi = 
						creaDatiArcoLocalitaHalOth(dLocalita.idLocalita);
				mapIdLocalitaDatiArcoLocalita1.put(dLocalita.idLocalita, mappaArchi);
			}
		}
		// aggiungo le halt e gli oth del secondo scenario
		for(DatiLocalita dLocalita:mapIdScenarioDatiLocalita.get(idScenario2).values()){
			if(!isSTA(dLocalita)&&!isJUN(dLocalita)){
				Map<Integer, DatiArcoLocalita> mappaArchi = 
						creaDatiArcoLocalitaHalOth(dLocalita.idLocalita);
				mapIdLocalitaDatiArcoLocalita2.put(dLocalita.idLocalita, mappaArchi);
			}
		}
		// The second scenario's entries overwrite the first's when a locality id appears in both.
		mapIdLocalitaDatiArcoLocalita.putAll(mapIdLocalitaDatiArcoLocalita1);
		mapIdLocalitaDatiArcoLocalita.putAll(mapIdLocalitaDatiArcoLocalita2);
		
		// per lo scenario 1
		// idLocalita ==> ( idArco_ ==> Arco )
		Set<Arco> setArco;
		for(Entry<Integer, Map<Integer, DatiArcoLocalita>> entry:mapIdLocalitaDatiArcoLocalita1.entrySet()){ // per ogni idLocalita1
			setArco = creaSetArco(entry.getValue(),idScenario1);
			Map<Integer, Arco> mapArco = new HashMap<Integer, Arco>();
			// Every idArco inside a merged Arco points to the same Arco instance, so both
			// directions of a pair resolve to one arc.
			for(Arco arco_:setArco)
				for(DatiArcoLocalita dal:arco_.setDAL)
					mapArco.put(dal.idArco,arco_);
			mapIdLocalitaIdArcoArco.put(entry.getKey(), mapArco);
		}
		// per lo scenario 2
		for(Entry<Integer, Map<Integer, DatiArcoLocalita>> entry:mapIdLocalitaDatiArcoLocalita2.entrySet()){ // per ogni idLocalita2
			setArco = creaSetArco(entry.getValue(),idScenario2);
			Map<Integer, Arco> mapArco = new HashMap<Integer, Arco>();
			for(Arco arco_:setArco)
				for(DatiArcoLocalita dal:arco_.setDAL)
					mapArco.put(dal.idArco,arco_);
			mapIdLocalitaIdArcoArco.put(entry.getKey(), mapArco);
		}
		// aggiungo le localita senza archi
		for(int idLoc:mapIdScenarioDatiLocalita.get(idScenario1).keySet())
			if(!mapIdLocalitaIdArcoArco.containsKey(idLoc))
			mapIdLocalitaIdArcoArco.put(idLoc, new HashMap<Integer, Arco>());
		for(int idLoc:mapIdScenarioDatiLocalita.get(idScenario2).keySet())
			if(!mapIdLocalitaIdArcoArco.containsKey(idLoc))
				mapIdLocalitaIdArcoArco.put(idLoc, new HashMap<Integer, Arco>());
				
		// anche qui devo aggiungere quelli senza arco
		for(int idLoc:mapIdScenarioDatiLocalita.get(idScenario1).keySet())
			if(!mapIdLocalitaDatiArcoLocalita.containsKey(idLoc))
				mapIdLocalitaDatiArcoLocalita.put(idLoc, new HashMap<Integer, DatiArcoLocalita>());
		for(int idLoc:mapIdScenarioDatiLocalita.get(idScenario2).keySet())
			if(!mapIdLocalitaDatiArcoLocalita.containsKey(idLoc))
				mapIdLocalitaDatiArcoLocalita.put(idLoc, new HashMap<Integer, DatiArcoLocalita>());
		
	} // fine caricaDatiArcoLocalita
	
	
	void caricaMatriciStazione(){
		// The matrices of both scenarios share one map keyed by locality, and the second scenario
		// wins on equal keys.
		mapIdLocalitaMatriciStazione.clear();
		mapIdLocalitaMatriciStazione.putAll(con.leggiMatriciStazioneScenario(idScenario1));
		mapIdLocalitaMatriciStazione.putAll(con.leggiMatriciStazioneScenario(idScenario2));
	}
	
	
	
	void caricaArchi(){
		// Every arc of scenario 1 is compared with every arc of scenario 2. A pair matches only
		// when both endpoints correspond through mapCorrispondenzeLocalita and the lines either
		// are both absent or correspond through mapCorrispondenzeLinee. An unmapped endpoint gives
		// null, and equals then fails.
		for(DatiArco dArco_1 : mapIdScenarioDatiArco.get(idScenario1).values())
			for(DatiArco dArco_2 : mapIdScenarioDatiArco.get(idScenario2).values())
				if(
						(new Integer(dArco_1.idLocalitaProvenienza).equals(mapCorrispondenzeLocalita.get(dArco_2.idLocalitaProvenienza)))&&
						(new Integer(dArco_1.idLocalitaDestinazione).equals(mapCorrispondenzeLocalita.get(dArco_2.idLocalitaDestinazione)))&&
						( 
								( (dArco_1.idLinea==null) && (dArco_2.idLinea==null) )||
								( (dArco_1.idLinea!=null) && (dArco_2.idLinea!=null) && (dArco_1.idLinea.equals(mapCorrispondenzeLinee.get(dArco_2.idLinea))) )
						)
				){
					// sono corrispondenti

					mapCorrispondenzeArchi.put(dArco_2.idArco, dArco_1.idArco);
				}

	} // fine caricaArchi
	
	// crea la mappa tra idArco e commenti
	void caricaCommentiLinea(){
		mapIdArcoCommentiLinea.clear();
		DatiArco dArco1;
		DatiArco dArco2;
		// The key is the scenario 2 arc and the value is the scenario 1 arc, so each one is looked
		// up in its own scenario map.
		for( Entry<Integer, Integer> entry: mapCorrispondenzeArchi.entrySet()){
			dArco1 = mapIdScenarioDatiArco.get(idScenario1).get(entry.getValue());
			dArco2 = mapIdScenarioDatiArco.get(idScenario2).get(entry.getKey());
			// An arc shared by several correspondences has its comments read only once. Arcs
			// without a line get an empty comment map.
			if(!mapIdArcoCommentiLinea.containsKey(dArco1.idArco)){
				if(dArco1.idLinea!=null)
					mapIdArcoCommentiLinea.put(dArco1.idArco, con.leggiCommentiLinea(dArco1.idArco));
				else
					mapIdArcoCommentiLinea.put(dArco1.idArco, new HashMap<Integer, DatiCommentoLinea>());
			}
			
			if(!mapIdArcoCommentiLinea.containsKey(dArco2.idArco)){
				if(dArco2.idLinea!=null)
					mapIdArcoCommentiLinea.put(dArco2.idArco, con.leggiCommentiLinea(dArco2.idArco));
				else
					mapIdArcoCommentiLinea.put(dArco2.idArco, new HashMap<Integer, DatiCommentoLinea>());
			}
			
		}
	} // fine caricaCommentiLinea()
	
	
	// confronto se 2 dati arco localita sono comprimibili
	boolean comprimibili(DatiArcoLocalita dal1, DatiArcoLocalita dal2, int idScenario){
		boolean ouput;
		DatiArco dArco1 = mapIdScenarioDatiArco.get(idScenario).get(dal1.idArco);
		DatiArco dArco2 = mapIdScenarioDatiArco.get(idScenario).get(dal2.idArco);
		// Two arcs are compressible only if they run in opposite directions between the same two
		// localities and belong to the same line, or both have no line.
		ouput = datiArcoAntiparalleli(dArco1, dArco2)&&stessaLinea(dArco1, dArco2,idScenario);
		return ouput;
	}
	
	// confronta se il primo e l'antiparallelo del secondo
	boolean datiArcoAntiparalleli(DatiArco dArco1, DatiArco dArco2){
		// The first arc's origin must be the second arc's destination, and the first arc's
		// destination must be the second arc's origin.
		return (dArco1.idLocalitaProvenienza==dArco2.idLocalitaDestinazione)&&(dArco1.idLocalitaDestinazione==dArco2.idLocalitaProvenienza);
	}
	
	// confronta se i due dati arco appartengono alla stessa linea
	boolean stessaLinea(DatiArco dArco1, DatiArco dArco2, int idScenario){
		// Two missing arcs count as the same line. A single missing arc does not.
		if(dArco1 == null && dArco2 == null) return true;
		if(dArco1 == null) return false;
		if(dArco2 == null) return false;
		// When the first line is non-null, equals on a null second line gives false.
		return ((dArco1.idLinea==null)&&(dArco2.idLinea==null))||((dArco1.idLinea!=null)&&(dArco1.idLinea.equals(dArco2.idLinea)));
	}
	
	
	
	
	
	/**
	 * ---------------------------------------------------------------------------------------------------------------------------------------------
	 *   funzioni per avere l'albero dell'incrocio dinamicamente
	 * ---------------------------------------------------------------------------------------------------------------------------------------------
	 */
	Set<Arco> creaSetArco(Map<Integer, DatiArcoLocalita> mapDatiArcoLocalita, int idScenario){
		Set<Arco> setArco = new HashSet<Arco>();
		
		Set<DatiArcoLocalita> setDatiArcoLocalita;
		
		for(DatiArcoLocalita dal_i : mapDatiArcoLocalita.values()){
			setDatiArcoLocalita = new HashSet<DatiArcoLocalita>();
			setDatiArcoLocalita.add(dal_i);
			IDatiTipoDiArco tipoDiArco = mapIdScenarioDatiArco.get(idScenario).get(dal_i.idArco).getTipo();
			// Each DatiArcoLocalita starts as its own single-element Arco. FSB arcs are merged
			// afterwards by comprimiMapArco.
			Arco arco_i = new Arco(setDatiArcoLocalita,tipoDiArco.getTipo());
			setArco.add(arco_i);
		}
		
		setArco = comprimiMapArco(setArco,idScenario);
		
		return setArco;
	}
	
	// Set di archi -> set di archi: se 2 hanno tipo fsb e sono comprimibili li unico
	// la prendo solo se dopo ci sono 2 fsb unici, sennò la rendo null
	Set<Arco> comprimiMapArco(Set<Arco> mapArchi, int idScenario){
		Set<Arco> mapArchiCompressa = new HashSet<Arco>();
		Iterator<Arco> iterArchi = mapArchi.iterator();
		// creo il set degli archi fsb
		Set<Arco> setArchiFsb = new HashSet<Arco>();
		Arco arco;
		while(iterArchi.hasNext()){
			arco = iterArchi.next();
			if(arco.tipo==TipoDiArco.FSB)
				setArchiFsb.add(arco);
		}
		
		Arco arco1;
		Iterator<Arco> iterArchi2;
		// compatto a coppie
		while(!setArchiFsb.isEmpty()){
			iterArchi2 = setArchiFsb.iterator();
			arco = iterArchi2.next();
			// The taken arc is removed before the inner loop, so it is never compared with itself
			// and the outer loop ends.
			iterArchi2.remove();

			while(iterArchi2.hasNext()){
				arco1 = iterArchi2.next();
				if(comprimibili(arco.getDatiArcoLocalita(), arco1.getDatiArcoLocalita(),idScenario)){
					arco.setDAL.add(arco1.getDatiArcoLocalita());
					iterArchi2.remove();
				}
			}
			// Each FSB arc must end up as exactly one antiparallel pair, for example A->B together
			// with B->A on the same line. A lone FSB arc, or three that merge, makes the whole set
			// null.
			if(arco.setDAL.size()!=2)
				return null;	// torno null perche non sono riuscito a compattare la mappa
			else
				mapArchiCompressa.add(arco);
		}
		// aggiungo quelli non fsb
		for( Arco a : mapArchi){
			if(a.tipo!=TipoDiArco.FSB)
				mapArchiCompressa.add(a);
		}
		return mapArchiCompressa;
	} 
	/**
	 * The position is the number of other arcs on the same side whose minimum DatiArcoLocalita
	 * position is strictly smaller. With minima 2, 5 and 5, the two arcs at 5 both get position 1.
	 */
	int posizioneArco(Arco arco, Set<Arco> setArco){
		int posizioneArco = 0;
		int numeroCompreso;
		
		numeroCompreso = arco.getMinimaPosizioneDatiArcoLocalita();
		// posizione dell'arco = # di archi dello stesso lato con minima posizione minore di quella dell'arco
		for(Arco arco_:setArco)
			if((arco_!=arco)&&(arco_.getLato()==arco.getLato()))
				if(arco_.getMinimaPosizioneDatiArcoLocalita() < numeroCompreso )
					posizioneArco++;
		
		return posizioneArco;
	}
	
	
}
