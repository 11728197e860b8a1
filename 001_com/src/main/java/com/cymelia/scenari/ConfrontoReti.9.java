package com.cymelia.scenari;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiArcoLocalita;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiTipoDiLocalita;

import java.awt.Color;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("serial")
public class ConfrontoReti extends BaseFrame implements AscoltatoreDati, DocumentHandle {

	private boolean chiudiForzatamente = false;
	
	
	Integer idScenario1 = null;
	Integer idScenario2 = null;
	
	Map<Integer, Map<Integer, DatiArco>> mapIdScenarioDatiArco = new HashMap<Integer, Map<Integer,DatiArco>>();
	
	Map<Integer, Map<Integer, DatiLinea>> mapIdScenarioDatiLinea = new HashMap<Integer, Map<Integer,DatiLinea>>();
	
	Map<Integer, Color> mapIdLocalitaColori = new HashMap<Integer, Color>();
	Map<Integer, Color> mapIdArcoColori = new HashMap<Integer, Color>();
	
	Map<Integer, LinkedList<DatiArco>> mapLineaListaArchiAndata = new HashMap<Integer, LinkedList<DatiArco>>();
	Map<Integer, LinkedList<DatiArco>> mapLineaListaArchiRitorno = new HashMap<Integer, LinkedList<DatiArco>>();
	
	Map<Integer, Integer> mapCorrispondenzeLocalita = new HashMap<Integer, Integer>();
	
	Map<Integer, Integer> mapCorrispondenzeArchi = new HashMap<Integer, Integer>();
	
	Map<Integer, Set<DatiArco>> mapIdLocalitaArchi = new HashMap<Integer, Set<DatiArco>>();
	
	public static Map<Integer, Color> MAP_PRIORITA_COLORI;
	
	public boolean isSTA(DatiLocalita l) {
		IDatiTipoDiLocalita t = l.getTipo();
		return (t != null) ? (t.isStazione()) : false;
	}
	
	public boolean isJUN(DatiLocalita l) {
		IDatiTipoDiLocalita t = l.getTipo();
		return (t != null) ? (t.isBivio()) : false;
	}
	
	private void setColoreLocalita(int idLocalita, int priorita){
		setColoreLocalita(idLocalita, priorita, true);
	}
	
	private void setColoreLocalita(int idLocalita, int priorita, boolean check){
		// Propagates the colour to the corresponding locality in either direction of the map, with
		// check=false so the propagation stops after one step. Only the first key that maps to
		// this id is coloured.
		if(check){
			//Controllo se la località deve essere propagata ad un'altra località dato che collegata a questa tramite mappa di corrispondenze
			if(mapCorrispondenzeLocalita.containsKey(idLocalita))
				setColoreLocalita(mapCorrispondenzeLocalita.get(idLocalita), priorita, false);
			if(mapCorrispondenzeLocalita.containsValue(idLocalita))
				for(Map.Entry<Integer, Integer> e : mapCorrispondenzeLocalita.entrySet())
					if(e.getValue() == idLocalita){
						setColoreLocalita(e.getKey(), priorita, false);
						break;
					}
		}
		if(!mapIdLocalitaColori.containsKey(idLocalita))
			mapIdLocalitaColori.put(idLocalita, MAP_PRIORITA_COLORI.get(priorita));
		else{
			Color c = mapIdLocalitaColori.get(idLocalita);
			// The existing colour is replaced only when it is one of the priority colours and the
			// new priority number is smaller. A lower number therefore wins, and colours outside
			// MAP_PRIORITA_COLORI are never overwritten.
			if(MAP_PRIORITA_COLORI.containsValue(c))
				for(Map.Entry<Integer, Color> e : MAP_PRIORITA_COLORI.entrySet())
					if(e.getValue().getRGB() == c.getRGB()){
						if(e.getKey() > priorita)
							mapIdLocalitaColori.put(idLocalita, MAP_PRIORITA_COLORI.get(priorita));
						break;
					}
		}
	}
	
	private void setColoreArco(int idArco, int priorita){
		setColoreArco(idArco, priorita, true);
	}
	
	private void setColoreArco(int idArco, int priorita, boolean check){
		// Propagates to the corresponding arc one step in either direction. check=false keeps the
		// two arcs from recursing into each other.
		if(check){
			//Controllo se l'arco deve essere propagato ad un altro arco dato che collegato a questo tramite mappa di corrispondenze
			if(mapCorrispondenzeArchi.containsKey(idArco))
				setColoreArco(mapCorrispondenzeArchi.get(idArco), priorita, false);
			if(mapCorrispondenzeArchi.containsValue(idArco))
				for(Map.Entry<Integer, Integer> e : mapCorrispondenzeArchi.entrySet())
					if(e.getValue() == idArco){
						setColoreArco(e.getKey(), priorita, false);
						break;
					}
		}
		if(!mapIdArcoColori.containsKey(idArco))
			mapIdArcoColori.put(idArco, MAP_PRIORITA_COLORI.get(priorita));
		else{
			Color c = mapIdArcoColori.get(idArco);
			// A lower priority number replaces the arc's colour, but a colour not found in
			// MAP_PRIORITA_COLORI is kept.
			if(MAP_PRIORITA_COLORI.containsValue(c))
				for(Map.Entry<Integer, Color> e : MAP_PRIORITA_COLORI.entrySet())
					if(e.getValue().getRGB() == c.getRGB()){
						if(e.getKey() > priorita)
							mapIdArcoColori.put(idArco, MAP_PRIORITA_COLORI.get(priorita));
						break;
					}
		}
	}
	
	private void generaArchiLineaOrdinati(){
		// Both maps are rebuilt from scratch, so lines from both scenarios are merged under their
		// line ids. A line id shared by both scenarios keeps the list from scenario 2.
		mapLineaListaArchiAndata = new HashMap<Integer, LinkedList<DatiArco>>();
		mapLineaListaArchiRitorno = new HashMap<Integer, LinkedList<DatiArco>>();
		creaListaArchiLineaOrdinati(idScenario1);
		creaListaArchiLineaOrdinati(idScenario2);
	}
	
	private void creaListaArchiLineaOrdinati(int idScenario){
		Map<Integer, Set<DatiArco>> mapIdLineaArchi = new HashMap<Integer, Set<DatiArco>>();
		for(DatiArco a : mapIdScenarioDatiArco.get(idScenario).values()){
			// Arcs with no line are not part of any ordered path.
			if(a.idLinea == null) continue;
			if(!mapIdLineaArchi.containsKey(a.idLinea)) mapIdLineaArchi.put(a.idLinea, new HashSet<DatiArco>());
			// Stores the arc taken from the scenario map by its id. If a.idArco differs from the
			// key it was stored under, this may add null.
			mapIdLineaArchi.get(a.idLinea).add(mapIdScenarioDatiArco.get(idScenario).get(a.idArco));
		}
		for(Map.Entry<Integer, Set<DatiArco>> e : mapIdLineaArchi.entrySet()){
			DatiLinea linea = mapIdScenarioDatiLinea.get(idScenario).get(e.getKey());
			int idLocalitaProvenienza, idLocalitaDestinazione;
			idLocalitaDestinazione = getIdLocalitaDestinazioneLinea(linea.getID(), idScenario);
			idLocalitaProvenienza = getIdLocalitaProvenienzaLinea(linea.getID(), idScenario);
			LinkedList<DatiArco> archiLineaAndata = new LinkedList<DatiArco>();
			int idDestinazioneAttuale = idLocalitaProvenienza;
			Set<Integer> idVisitati = new HashSet<Integer>();
			idVisitati.add(idLocalitaProvenienza);
			// Walks the line's arcs from the origin to the destination, always taking the first
			// unvisited successor found in the set. If no arc leaves the current locality toward
			// an unvisited one, the locality never changes and this loop does not end.
			while(idDestinazioneAttuale != idLocalitaDestinazione){
				for(DatiArco a : e.getValue()){
					if(a.idLocalitaProvenienza == idDestinazioneAttuale && !idVisitati.contains(a.idLocalitaDestinazione)){
						archiLineaAndata.addLast(a);
						idDestinazioneAttuale = a.idLocalitaDestinazione;
						idVisitati.add(a.idLocalitaDestinazione);
						break;
					}
				}
			}
			mapLineaListaArchiAndata.put(linea.getID(), archiLineaAndata);
			LinkedList<DatiArco> archiLineaRitorno = new LinkedList<DatiArco>();
			idDestinazioneAttuale = idLocalitaDestinazione;
			idVisitati = new HashSet<Integer>();
			idVisitati.add(idLocalitaDestinazione);
			// The return path is built the same way, from the destination back to the origin. It
			// uses only arcs whose origin is the current locality, so it needs arcs stored in the
			// reverse direction too.
			while(idDestinazioneAttuale != idLocalitaProvenienza){
				for(DatiArco a : e.getValue()){
					if(a.idLocalitaProvenienza == idDestinazioneAttuale && !idVisitati.contains(a.idLocalitaDestinazione)){
						archiLineaRitorno.addLast(a);
						idDestinazioneAttuale = a.idLocalitaDestinazione;
						idVisitati.add(a.idLocalitaDestinazione);
						break;
					}
				}
			}
			mapLineaListaArchiRitorno.put(linea.getID(), archiLineaRitorno);
		}
	}
	
	private Map<Integer, DatiArcoLocalita> creaDatiArcoLocalitaHalOth(int idLocalita){
		Map<Integer, DatiArcoLocalita> map = new HashMap<Integer, DatiArcoLocalita>();
		
		if(mapIdLocalitaArchi.containsKey(idLocalita))
			for(DatiArco a : mapIdLocalitaArchi.get(idLocalita)) {
				DatiArcoLocalita dal = new DatiArcoLocalita();
				// Position -1 and a null side mean this entry has no placement of its own. It is
				// keyed by arc id, so each arc appears once.
				dal.posizione = -1;
				dal.lato = null;
				dal.idArco = a.idArco;
				dal.idLocalita = idLocalita;
				map.put(dal.idArco,dal);
			}
		
		return map;
	}
	
	@Override
	public void save() {
		

	}

	@Override
	public void print() {
		

	}

	@Override
	public void close() {
		// Disposes of the frame only when a forced close was requested; otherwise the close goes
		// through annulla().
		if (chiudiForzatamente) {
			dispose();
		} else
			annulla();
	}
	
}
