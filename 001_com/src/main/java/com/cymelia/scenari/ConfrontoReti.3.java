package com.cymelia.scenari;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.DatiLineaProgressive;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiTipoCodice;
import com.cymelia.strutture.IDatiArco;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

@SuppressWarnings("serial")
public class ConfrontoReti extends BaseFrame implements
		AscoltatoreDati,DocumentHandle {

	public ResourceBundle testi = null;

	TreeMap<Integer, String> mapScenari = null;
	DBConnector con = null;
	JDialogConfrontoReti jDialogConfrontoScenari = null;
	Integer idScenario1 = null;
	Integer idScenario2 = null;
	
	int progresso = 0;

	public Map<Integer, DatiTipoCodice> mapTipiCodice = new HashMap<Integer, DatiTipoCodice>();

	/**
	 * mappa contenente le localita' corrispondenti tra i due Scenari. Key=id Localita Scenario2 
	 * Value=id localita Scenario1. Associa la localita' dello scenario 2 alle localita sullo scenario 1 (che
	 * non e' detto ci siano)
	 */
	Map<Integer, Integer> mapCorrispondenzeLocalita = new HashMap<Integer, Integer>();
	/**
	 * Same convention as locations: key is the scenario-2 arc id, value is the scenario-1 arc id.
	 */
	Map<Integer, Integer> mapCorrispondenzeArchi = new HashMap<Integer, Integer>();
	/**
	 * Key is the scenario-2 line id, value is the matched scenario-1 line id.
	 */
	Map<Integer, Integer> mapCorrispondenzeLinee = new HashMap<Integer, Integer>();
	/**
	 * Ids of scenario-1 arcs with no counterpart. These sets are filled during confrontaLocalita
	 * and are not cleared there.
	 */
	Set<Integer> archi1SenzaCorrispondenze = new HashSet<Integer>();
	Set<Integer> archi2SenzaCorrispondenze = new HashSet<Integer>();
	Set<Integer> localita1SenzaCorrispondenze = new HashSet<Integer>();
	Set<Integer> localita2SenzaCorrispondenze = new HashSet<Integer>();

	Map<Integer, Map<Integer, DatiLocalita>> mapIdScenarioDatiLocalita = new HashMap<Integer, Map<Integer, DatiLocalita>>();

	Map<Integer, Map<Integer, DatiArco>> mapIdScenarioDatiArco = new HashMap<Integer, Map<Integer, DatiArco>>();

	Map<Integer, Map<Integer, DatiLinea>> mapIdScenarioDatiLinea = new HashMap<Integer, Map<Integer, DatiLinea>>();

	Map<Integer, LinkedList<DatiLineaProgressive>> mapLineeCambiProgressiva = new HashMap<Integer, LinkedList<DatiLineaProgressive>>();

	Map<Integer, HashSet<Integer>> mapIdLocalitaDepositi = new HashMap<Integer, HashSet<Integer>>();

	Map<Integer, List<DatiLineaProgressive>> mapIdLineaProgressive = new HashMap<Integer, List<DatiLineaProgressive>>();
	
	
	/**
	 * Messages that differ only in letter case collapse into one entry, and the set stays sorted
	 * alphabetically regardless of insertion order.
	 */
	TreeSet<String> output = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);

	/*
	 * priorita' usate per colorare localita' e archi nel grafico
	 */
	static int VERY_HIGH_IMPACT_PRIORITY = 1;
	static int HIGH_IMPACT_PRIORITY = 2;

	List<String> confrontaLocalita() {
		// cerco le localita' con le stesse descrizioni del precedente
		// scenario
		List<String> warnings = new ArrayList<String>();
		// Each scenario-1 location is paired with every scenario-2 location, for every description
		// type, so the cost is locations1 × locations2 × types. The map is keyed by the scenario-2
		// id. A scenario-2 location that matches several scenario-1 locations keeps the last one
		// visited. Several scenario-2 locations may end up pointing at the same scenario-1
		// location.
		for (DatiLocalita localita : mapIdScenarioDatiLocalita.get(idScenario1).values()) {
			for (DatiLocalita localita2 : mapIdScenarioDatiLocalita.get(idScenario2).values()) {
				/*
				 * per ogni tipo di descrizione
				 */
				for (int idTipoCodice : mapTipiCodice.keySet()) {
					String descrLoc1 = localita.mappaDescrizioni.get(idTipoCodice);
					
					String descrLoc2 = localita2.mappaDescrizioni.get(idTipoCodice);

					if ((descrLoc1 != null) && (descrLoc2 != null)
							&& descrLoc1.equals(descrLoc2)) {
						mapCorrispondenzeLocalita.put(localita2.idLocalita,
								localita.idLocalita);
						// This break only leaves the description-type loop. The scan goes on to
						// the next scenario-2 location, so later matches can still overwrite this
						// entry.
						break;
					}
					
				}
			}
		}
		
		caricaArchi();
		
		caricaCommentiLinea();
		
		caricaBinari();
		
		caricaMarciapiedi();
		
		caricaDatiArcoLocalita();
		
		caricaMatriciStazione();

		/*
		 * confrontiamo gli attributi delle localita' corrispondenti
		 */
		for (Map.Entry<Integer,Integer> corr : mapCorrispondenzeLocalita
				.entrySet()) {
			DatiLocalita localita1 = mapIdScenarioDatiLocalita.get(idScenario1).get(corr.getValue());
			DatiLocalita localita2 = mapIdScenarioDatiLocalita.get(idScenario2).get(corr.getKey());
			
			/*
			 * messaggi localita'
			 */
			output.addAll(confrontaLocalita(localita1, localita2));
			
			/*
			 * messaggi archi
			 */
			output.addAll(confrontaArchi(localita1, localita2));
			
			// The progress value advances once per correspondence in this loop and again in the
			// next one. A full run therefore adds twice the number of matched locations.
			jDialogConfrontoScenari.progresso.setValue(progresso++);
		}
		
		/*
		 * controllo binari
		 */
		for (Map.Entry<Integer,Integer> corr : mapCorrispondenzeLocalita
				.entrySet()) {
			DatiLocalita localita1 = mapIdScenarioDatiLocalita.get(idScenario1).get(corr.getValue());
			DatiLocalita localita2 = mapIdScenarioDatiLocalita.get(idScenario2).get(corr.getKey());
			
			/*
			 * messaggi binari
			 */
			if (localita1.getTipo().getTipo().equals(localita2.getTipo().getTipo())) {
				if (this.isSTA(localita1)) {
					warnings.addAll(confrontaBinari(localita1, localita2));
					warnings.addAll(confrontaMarciapiedi(localita1, localita2));
				}
				if (this.isSTA(localita1)) {
					warnings.addAll(confrontaMatriciStazione(localita1, localita2));
					warnings.addAll(confrontaDepositi(localita1, localita2));
				}
			}
			
			jDialogConfrontoScenari.progresso.setValue(progresso++);
		}
		
		/*
		 * cosi' posso colorare nel grafico le localita' dello scenario 1 che non esistono nello 2
		 */
		for (DatiLocalita localita : mapIdScenarioDatiLocalita.get(idScenario1).values()) {
			// Scenario-1 ids are the values of the correspondence map, so containsValue is needed.
			// It scans the whole map for every location.
			if (!mapCorrispondenzeLocalita.containsValue(localita.idLocalita)) {
				
				// The description list of the location is printed together with the name of the
				// scenario where it is missing.
				String descrizioneTxt = MessageFormat.format(testi.getString("ConfrontaScenari.localitaNonPresente"), 
						localita.mappaDescrizioni.values().toString(), 
						mapScenari.get(idScenario2));
				
				String descrizioneGrafico = MessageFormat.format(testi.getString("ConfrontaScenariGrafico.localitaNonPresente"), 
						mapScenari.get(idScenario2));
				
				warnings.add(descrizioneTxt);
				
				localita1SenzaCorrispondenze.add(localita.idLocalita);
				
				aggiungiCommentoLocalita(localita, descrizioneGrafico);
				
				if (isSTA(localita) || isJUN(localita)) {
					setColoreLocalita(localita.idLocalita, VERY_HIGH_IMPACT_PRIORITY);
				} else {
					/*
					 * il colore dipende dagli archi che toccano la localita':
					 * impatto minore se la loro linea esiste anche nell'altro scenario
					 */
					for (DatiArco arco : mapIdScenarioDatiArco.get(idScenario1).values()) {
						if ((arco.idLocalitaProvenienza == localita.idLocalita) || (arco.idLocalitaDestinazione == localita.idLocalita)) {
							if (arco.idLinea != null) {
								// Scenario-1 arcs carry scenario-1 line ids, and those are the
								// values of mapCorrispondenzeLinee, so containsValue is the
								// correct test here. Each arc touching the location calls
								// setColoreLocalita again for the same location.
								if (!mapCorrispondenzeLinee.containsValue(arco.idLinea))
									setColoreLocalita(localita.idLocalita, VERY_HIGH_IMPACT_PRIORITY);
								else
									setColoreLocalita(localita.idLocalita, HIGH_IMPACT_PRIORITY);
							} else {
								setColoreLocalita(localita.idLocalita, VERY_HIGH_IMPACT_PRIORITY);
							}
						}
					}
				}
			}
		}

		/*
		 * cosi' posso colorare nel grafico le localita' dello scenario 2 che non esistono nello 1
		 */
		for (DatiLocalita localita2 : mapIdScenarioDatiLocalita.get(idScenario2).values()) {
			if (!mapCorrispondenzeLocalita.containsKey(localita2.idLocalita)) {
				
				String descrizioneTxt = MessageFormat.format(testi.getString("ConfrontaScenari.localitaNonPresente"), 
						localita2.mappaDescrizioni.values().toString(), 
						mapScenari.get(idScenario1));
				
				String descrizioneGrafico = MessageFormat.format(testi.getString("ConfrontaScenariGrafico.localitaNonPresente"), 
						mapScenari.get(idScenario1));

				warnings.add(descrizioneTxt);
				
				localita2SenzaCorrispondenze.add(localita2.idLocalita);
				
				aggiungiCommentoLocalita(localita2, descrizioneGrafico);

				if (isSTA(localita2) || isJUN(localita2)) {
					setColoreLocalita(localita2.idLocalita, VERY_HIGH_IMPACT_PRIORITY);
				} else {
					for (DatiArco arcoDati : mapIdScenarioDatiArco.get(idScenario2).values()) {
						if ((arcoDati.idLocalitaProvenienza == localita2.idLocalita) || (arcoDati.idLocalitaDestinazione == localita2.idLocalita)) {
							if (arcoDati.idLinea != null) {
								// Scenario-2 line ids are the keys of mapCorrispondenzeLinee,
								// hence containsKey, the mirror of the scenario-1 loop.
								if (!mapCorrispondenzeLinee.containsKey(arcoDati.idLinea))
									setColoreLocalita(localita2.idLocalita, VERY_HIGH_IMPACT_PRIORITY);
								else
									setColoreLocalita(localita2.idLocalita, HIGH_IMPACT_PRIORITY);
							} else {
								setColoreLocalita(localita2.idLocalita, VERY_HIGH_IMPACT_PRIORITY);
							}
						}
					}
				}
				
			}
		}

		/*
		 * archi dello scenario 1 senza corrispondenza nello scenario 2
		 */
		for (DatiArco arco : mapIdScenarioDatiArco.get(idScenario1).values()) {
			// Scenario-1 arc ids are values of mapCorrispondenzeArchi. An unmatched arc whose line
			// still exists in scenario 2 gets the milder priority.
			if (!mapCorrispondenzeArchi.containsValue(arco.idArco)) {
				archi1SenzaCorrispondenze.add(arco.idArco);
				if (arco.idLinea != null) {
					if (mapCorrispondenzeLinee.containsValue(arco.idLinea)) {
						setColoreArco(arco.idArco, HIGH_IMPACT_PRIORITY);
						String descrizioneTxt = MessageFormat.format(testi.getString("ConfrontaScenari.arcoDiLineaNonPresente"), 
								arco.mappaDescrizioni.values().toString(), 
								mapScenari.get(idScenario2));

						String descrizioneGrafico = MessageFormat.format(testi.getString("ConfrontaScenariGrafico.arcoDiLineaNonPresente"), 
								mapScenari.get(idScenario2));

						warnings.add(descrizioneTxt);
						aggiungiCommentoArco(arco, descrizioneGrafico);

					} else {
						setColoreArco(arco.idArco, VERY_HIGH_IMPACT_PRIORITY);

						String descrizioneTxt = MessageFormat.format(testi.getString("ConfrontaScenari.arcoNonPresente"), 
								arco.mappaDescrizioni.values().toString(), 
								mapScenari.get(idScenario2));

						String descrizioneGrafico = MessageFormat.format(testi.getString("ConfrontaScenariGrafico.arcoNonPresente"), 
								mapScenari.get(idScenario2));

						warnings.add(descrizioneTxt);
						aggiungiCommentoArco(arco, descrizioneGrafico);
					}
				} else {
					setColoreArco(arco.idArco, VERY_HIGH_IMPACT_PRIORITY);

					String descrizioneTxt = MessageFormat.format(testi.getString("ConfrontaScenari.arcoNonPresente"), 
							arco.mappaDescrizioni.values().toString(), 
							mapScenari.get(idScenario2));

					String descrizioneGrafico = MessageFormat.format(testi.getString("ConfrontaScenariGrafico.arcoNonPresente"), 
							mapScenari.get(idScenario2));

					warnings.add(descrizioneTxt);
					aggiungiCommentoArco(arco, descrizioneGrafico);
				}
			}
		}

		/*
		 * archi dello scenario 2 senza corrispondenza nello scenario 1
		 */
		for (DatiArco arco : mapIdScenarioDatiArco.get(idScenario2).values()) {
			// Scenario-2 arc ids are the keys of mapCorrispondenzeArchi.
			if (!mapCorrispondenzeArchi.containsKey(arco.idArco)) {
				archi2SenzaCorrispondenze.add(arco.idArco);
				if (arco.idLinea != null) {
					if (mapCorrispondenzeLinee.containsKey(arco.idLinea)) {
						setColoreArco(arco.idArco, HIGH_IMPACT_PRIORITY);

						String descrizioneTxt = MessageFormat.format(testi.getString("ConfrontaScenari.arcoDiLineaNonPresente"), 
								arco.mappaDescrizioni.values().toString(), 
								mapScenari.get(idScenario1));

						String descrizioneGrafico = MessageFormat.format(testi.getString("ConfrontaScenariGrafico.arcoDiLineaNonPresente"), 
								mapScenari.get(idScenario1));

						warnings.add(descrizioneTxt);
						aggiungiCommentoArco(arco, descrizioneGrafico);

					} else {
						setColoreArco(arco.idArco, VERY_HIGH_IMPACT_PRIORITY);

						String descrizioneTxt = MessageFormat.format(testi.getString("ConfrontaScenari.arcoNonPresente"), 
								arco.mappaDescrizioni.values().toString(), 
								mapScenari.get(idScenario1));

						String descrizioneGrafico = MessageFormat.format(testi.getString("ConfrontaScenariGrafico.arcoNonPresente"), 
								mapScenari.get(idScenario1));

						warnings.add(descrizioneTxt);
						aggiungiCommentoArco(arco, descrizioneGrafico);
					}
				} else {
					setColoreArco(arco.idArco, VERY_HIGH_IMPACT_PRIORITY);

					String descrizioneTxt = MessageFormat.format(testi.getString("ConfrontaScenari.arcoNonPresente"), 
							arco.mappaDescrizioni.values().toString(), 
							mapScenari.get(idScenario1));

					String descrizioneGrafico = MessageFormat.format(testi.getString("ConfrontaScenariGrafico.arcoNonPresente"), 
							mapScenari.get(idScenario1));

					warnings.add(descrizioneTxt);
					aggiungiCommentoArco(arco, descrizioneGrafico);
				}
			}
		}

		return warnings;
	}

	void caricaLinee() {

		// Only the progressive cache is reset here. Line correspondences and mapIdLineaProgressive
		// keep earlier contents.
		mapLineeCambiProgressiva.clear();

		Map<Integer, DatiLinea> mappaDatiLineaScenario1 = mapIdScenarioDatiLinea.get(idScenario1);
		Map<Integer, DatiLinea> mappaDatiLineaScenario2 = mapIdScenarioDatiLinea.get(idScenario2);

		for (DatiLinea linea : mappaDatiLineaScenario1.values()) {
			// Progressives from both scenarios share one map keyed by line id. If the same id
			// appears in both scenarios, the scenario-2 read replaces the scenario-1 one.
			mapLineeCambiProgressiva.put(linea.getID(), con.leggiProgressiveLinea(linea.getID()));
		}
		for (DatiLinea linea : mappaDatiLineaScenario2.values()) {
			mapLineeCambiProgressiva.put(linea.getID(), con.leggiProgressiveLinea(linea.getID()));
		}

		for (DatiLinea linea2 : mappaDatiLineaScenario2.values()) {
			for (DatiLinea linea : mappaDatiLineaScenario1.values()) {
				// per ogni tipo di descrizione
				for (int idTipoCodice : mapTipiCodice.keySet()) {
					String descrLinea1 = linea.mappaDescrizioni.get(idTipoCodice);
					String descrLinea2 = linea2.mappaDescrizioni.get(idTipoCodice);
					if ((descrLinea1 != null) && (descrLinea2 != null)
							&& descrLinea1.equals(descrLinea2)) {
						// Keyed by the scenario-2 line id, as for locations. The map is not
						// cleared here, so entries from a previous run stay unless they are
						// overwritten.
						mapCorrispondenzeLinee.put(linea2.getID(), linea.getID());
						// Each line's progressives are read from the database at most once, even
						// when it matches several lines.
						if (!mapIdLineaProgressive.containsKey(linea.getID()))
							mapIdLineaProgressive.put(linea.getID(), con.leggiProgressiveLinea(linea.getID()));
						if (!mapIdLineaProgressive.containsKey(linea2.getID()))
							mapIdLineaProgressive.put(linea2.getID(), con.leggiProgressiveLinea(linea2.getID()));

						// Like the location matching, this break only leaves the description-type
						// loop.
						break;
					}
				}
			}
		}
	}

	private int getIdLocalitaProvenienzaLinea(Integer idLinea, int idScenario) {
		Collection<DatiArco> valori = mapIdScenarioDatiArco.get(idScenario).values();
		Set<DatiArco> ff = new HashSet<DatiArco>();
		for (DatiArco a : valori) {
			/*
			 * se l'arco appartiene alla stessa linea
			 */
			if (idLinea.equals(a.idLinea)) {
				/*
				 *  se l'uso dell'arco e' DN oppure DC
				 */
				if (IDatiArco.UsoArco.DN.equals(a.usoArco) || IDatiArco.UsoArco.DC.equals(a.usoArco)) {
					ff.add(a);
				}
			}


		}

		/*
		 * ora metto in ordine tutti gli archi della linea identificata
		 */
		LinkedList<DatiArco> linkedList = new LinkedList<DatiArco>();
		int ultimaSizeSet = 0;
		// The loop repeats until a full pass places no arc. Example: with arcs B→C, A→B and C→D,
		// the first pass may place B→C first, then append C→D and prepend A→B. Arcs that never
		// connect to either end of the chain stay in ff and are left out of the result.
		while (ff.size()!=ultimaSizeSet) {
			ultimaSizeSet = ff.size();
			Iterator<DatiArco> iterator = ff.iterator();
			while (iterator.hasNext()) {
				DatiArco a = iterator.next();
				if (IDatiArco.UsoArco.DN.equals(a.usoArco) || IDatiArco.UsoArco.DC.equals(a.usoArco)) {
					/*
					 * la lista e' vuota, oppure il punto iniziale dell'arco
					 * coincide con quello finale dell'arco gia' messo
					 */
					if (linkedList.isEmpty()) {
						linkedList.add(a);
						iterator.remove();
					} else {
						// The chain only grows at its two ends. An arc that touches the middle of
						// the chain, or a second branch, is never placed.
						if (a.idLocalitaProvenienza == linkedList.getLast().idLocalitaDestinazione) {
							linkedList.addLast(a);
							iterator.remove();
						} else /*
						 * il punto finale dell'arco coincide con quello iniziale dell'arco gia' messo
						 */
						if (a.idLocalitaDestinazione == linkedList.getFirst().idLocalitaProvenienza) {
							linkedList.addFirst(a);
							iterator.remove();
						}
					}
				}
			}
		}


		// The line must have at least one DN or DC arc in this scenario. Otherwise the list is
		// empty and getFirst throws NoSuchElementException.
		return linkedList.getFirst().idLocalitaProvenienza;
	}

	private int getIdLocalitaDestinazioneLinea(Integer idLinea, int idScenario) {
		Collection<DatiArco> valori = mapIdScenarioDatiArco.get(idScenario).values();
		Set<DatiArco> ff = new HashSet<DatiArco>();
		for (DatiArco a : valori) {
			/*
			 * se l'arco appartiene alla stessa linea
			 */
			if (idLinea.equals(a.idLinea)) {
				/*
				 *  se l'uso dell'arco e' DN oppure DC
				 */
				if (IDatiArco.UsoArco.DN.equals(a.usoArco) || IDatiArco.UsoArco.DC.equals(a.usoArco)) {
					ff.add(a);
				}
			}


		}

		/*
		 * ora metto in ordine tutti gli archi della linea identificata
		 */
		LinkedList<DatiArco> linkedList = new LinkedList<DatiArco>();
		int ultimaSizeSet = 0;
		while (ff.size()!=ultimaSizeSet) {
			ultimaSizeSet = ff.size();
			Iterator<DatiArco> iterator = ff.iterator();
			while (iterator.hasNext()) {
				DatiArco a = iterator.next();
				if (IDatiArco.UsoArco.DN.equals(a.usoArco) || IDatiArco.UsoArco.DC.equals(a.usoArco)) {
					/*
					 * la lista e' vuota, oppure il punto iniziale dell'arco
					 * coincide con quello finale dell'arco gia' messo
					 */
					if (linkedList.isEmpty()) {
						linkedList.add(a);
						iterator.remove();
					} else {
						if (a.idLocalitaProvenienza == linkedList.getLast().idLocalitaDestinazione) {
							linkedList.addLast(a);
							iterator.remove();
						} else /*
						 * il punto finale dell'arco coincide con quello iniziale dell'arco gia' messo
						 */
						if (a.idLocalitaDestinazione == linkedList.getFirst().idLocalitaProvenienza) {
							linkedList.addFirst(a);
							iterator.remove();
						}
					}
				}
			}
		}


		// Same precondition as the origin lookup: with no DN or DC arcs for the line, getLast
		// throws NoSuchElementException.
		return linkedList.getLast().idLocalitaDestinazione;
	}

	List<String> confrontaLinee() {

		List<String> warnings = new ArrayList<String>();

		Map<Integer, DatiLinea> mappaDatiLineaScenario1 = mapIdScenarioDatiLinea.get(idScenario1);
		Map<Integer, DatiLinea> mappaDatiLineaScenario2 = mapIdScenarioDatiLinea.get(idScenario2);

		// This relies on caricaLinee having run first. It fills mapIdLineaProgressive for both ids
		// of every matched pair, so both progressive lists are present here.
		for (Map.Entry<Integer,Integer> corr : mapCorrispondenzeLinee.entrySet()) {
			DatiLinea linea1 = mappaDatiLineaScenario1.get(corr.getValue());
			DatiLinea linea2 = mappaDatiLineaScenario2.get(corr.getKey());

			/*
			 * ora confronto gli attributi della linea
			 * Mi occupo di controllare se la localita' di origine e destinazione esiste in tutti e due gli scenari
			 */
			if (!mapCorrispondenzeLocalita.containsKey((getIdLocalitaProvenienzaLinea(linea2.getID(), idScenario2)))
					|| (getIdLocalitaProvenienzaLinea(linea1.getID(), idScenario1) != mapCorrispondenzeLocalita.get(getIdLocalitaProvenienzaLinea(linea2.getID(), idScenario2)))) {
				System.out.println("linee: origini non coincidenti");
				String testo = MessageFormat.format(testi.getString("ConfrontaScenari.errori.linee.origini.nonCoincidente"),
						linea1.mappaDescrizioni.values().toString(), 
						mapScenari.get(idScenario1), 
						linea2.mappaDescrizioni.values().toString(),
						mapScenari.get(idScenario2));
				warnings.add(testo);
			}
			if (!mapCorrispondenzeLocalita.containsKey((getIdLocalitaDestinazioneLinea(linea2.getID(), idScenario2)))
					|| (getIdLocalitaDestinazioneLinea(linea1.getID(), idScenario1) != mapCorrispondenzeLocalita.get(getIdLocalitaDestinazioneLinea(linea2.getID(), idScenario2)))) {
				System.out.println("linee: destinazioni non coincidenti");
				String testo = MessageFormat.format(testi.getString("ConfrontaScenari.errori.linee.destinazioni.nonCoincidente"),
						linea1.mappaDescrizioni.values().toString(), 
						mapScenari.get(idScenario1), 
						linea2.mappaDescrizioni.values().toString(),
						mapScenari.get(idScenario2));
				warnings.add(testo);
			}

			/*
			 * ora confronto le progressive di queste due linee
			 */
			List<DatiLineaProgressive> progressiveLinea1 = mapIdLineaProgressive.get(linea1.getID());
			List<DatiLineaProgressive> progressiveLinea2 = mapIdLineaProgressive.get(linea2.getID());

			List<String> confrontaProgressiveLinee = confrontaProgressiveLinee(
					progressiveLinea1, progressiveLinea2);
			warnings.addAll(confrontaProgressiveLinee);

		}


		/*
		 * linee presenti in uno solo dei due scenari
		 */
		for (DatiLinea linea1 : mappaDatiLineaScenario1.values()) {
			if (!mapCorrispondenzeLinee.containsValue(linea1.getID())) {
				String testo = MessageFormat.format(testi.getString("ConfrontaScenari.lineaNonPresente"), 
						linea1.mappaDescrizioni.values().toString(),
						mapScenari.get(idScenario2));
				warnings.add(testo);
			}
		}
		for (DatiLinea linea2 : mappaDatiLineaScenario2.values()) {
			if (!mapCorrispondenzeLinee.containsKey(linea2.getID())) {
				String testo = MessageFormat.format(testi.getString("ConfrontaScenari.lineaNonPresente"), 
						linea2.mappaDescrizioni.values().toString(),
						mapScenari.get(idScenario1));
				warnings.add(testo);
			}
		}

		return warnings;
	}

	List<String> confrontaProgressiveLinee(
			List<DatiLineaProgressive> progressiveLinea1,
			List<DatiLineaProgressive> progressiveLinea2) {
		List<String> warnings = new ArrayList<String>();
		for (DatiLineaProgressive progressivaLinea2 : progressiveLinea2) {
			for (DatiLineaProgressive progressivaLinea1 : progressiveLinea1) {
				// Progressives are paired only when both the arc progressive and the change point
				// coincide. Entries with no such partner in the other line produce no message.
				if ((progressivaLinea1.progressivaArco == progressivaLinea2.progressivaArco) && (progressivaLinea1.puntoCambioProgressiva == progressivaLinea2.puntoCambioProgressiva)) {
					if (progressivaLinea1.kmCrescente != progressivaLinea2.kmCrescente) {
						System.out.println("attributo km crescente non coincidente tra le progressive di due linee");
						String testo = MessageFormat.format(testi.getString("ConfrontaScenari.errori.linee.kmCrescente.nonCoincidente"),
								mapIdScenarioDatiLinea.get(idScenario1).get(progressivaLinea1.idLinea).mappaDescrizioni.values().toString(), 
								mapScenari.get(idScenario1), 
								mapIdScenarioDatiLinea.get(idScenario2).get(progressivaLinea2.idLinea).mappaDescrizioni.values().toString(),
								mapScenari.get(idScenario2));
						warnings.add(testo);
					}
					if (progressivaLinea1.nuovaProgressiva != progressivaLinea2.nuovaProgressiva) {
						System.out.println("attributo nuova progressiva non coincidente tra le progressive di due linee");
						String testo = MessageFormat.format(testi.getString("ConfrontaScenari.errori.linee.nuovaProgressiva.nonCoincidente"),
								mapIdScenarioDatiLinea.get(idScenario1).get(progressivaLinea1.idLinea).mappaDescrizioni.values().toString(), 
								mapScenari.get(idScenario1), 
								mapIdScenarioDatiLinea.get(idScenario2).get(progressivaLinea2.idLinea).mappaDescrizioni.values().toString(),
								mapScenari.get(idScenario2));
						warnings.add(testo);
					}
				}
			}
		}
		return warnings;
	}

	void caricaDepositi(){
		// Cleared so that depots from a previously compared pair of scenarios do not remain.
		mapIdLocalitaDepositi.clear();

		/*
		 * key = id localita
		 */
		Map<Integer, HashSet<Integer>> depositiScenario1 = con.leggiDepositi(idScenario1);
		mapIdLocalitaDepositi.putAll(depositiScenario1);

		Map<Integer, HashSet<Integer>> depositiScenario2 = con.leggiDepositi(idScenario2);
		// The depots of scenario 2 replace those of scenario 1 for any location id present in
		// both.
		mapIdLocalitaDepositi.putAll(depositiScenario2);


	}
}
