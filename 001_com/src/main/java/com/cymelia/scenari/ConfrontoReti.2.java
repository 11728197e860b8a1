package com.cymelia.scenari;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiLineaProgressive;
import com.cymelia.strutture.DatiLocalita;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.TreeMap;

public class ConfrontoReti extends BaseFrame implements AscoltatoreDati, DocumentHandle
{
	public ResourceBundle testi = null;

	// Identificativi dei due scenari:
	TreeMap<Integer, String> mapScenari 	= null;
	Integer idScenario1, idScenario2 		= null;

	// Dati sulle linee e localita' di interesse
	Map<Integer, Integer> mapCorrispondenzeLinee = new HashMap<>();
	Map<Integer,LinkedList<DatiArco>> mapLineaListaArchiAndata = new HashMap<>();
	Map<Integer,LinkedList<DatiLineaProgressive>> mapLineeCambiProgressiva = new HashMap<>();
	Map<Integer,TreeMap<Integer,DatiLineaProgressive>> mapCambiProgressivaArco = new HashMap<>();

	static int MEDIUM_IMPACT_PRIORITY = 3;
	static int VERY_LOW_IMPACT_PRIORITY = 5;
	static int OTHER_NA_PRIORITY = 6;

	/* Popola la struttura mapCambiProgressivaArco, che viene utilizzata
	per calcolare il valore della progressiva della localita' d'interesse rispetto ad 
	una specifica scenario/linea
*/
	private void creaListaCambiProgressiveSuArchi() {
		for (Map.Entry<Integer,LinkedList<DatiLineaProgressive>> elementoMappaLineaProgressive : mapLineeCambiProgressiva.entrySet()) {
			Integer idLinea = elementoMappaLineaProgressive.getKey();
			LinkedList<DatiLineaProgressive> listaCambiProgressiva = elementoMappaLineaProgressive.getValue();
			// lista di archi che compongono la linea presa in esame:
			LinkedList<DatiArco> listaArchi = mapLineaListaArchiAndata.get(idLinea);

			for (DatiLineaProgressive cambioProgressiva : listaCambiProgressiva) {
				// progressivaArco counts arcs from 1, hence the minus one; a value of 0 or beyond
				// the list size makes get throw.
				DatiArco arco = listaArchi.get(cambioProgressiva.progressivaArco-1); // lista zero based

				if (!mapCambiProgressivaArco.containsKey(arco.idArco))
					mapCambiProgressivaArco.put(arco.idArco, new TreeMap<Integer,DatiLineaProgressive>());

				// Inserisce nella lista degli archi del punto di cambio la progressiva inserita
				mapCambiProgressivaArco.get(arco.idArco).put(cambioProgressiva.puntoCambioProgressiva, cambioProgressiva);
   			}
		}
	}

	/* Calcola il valore della progressiva della localita' d'interesse rispetto ad 
		una specifica scenario/linea.
		Richiede che le strutture mapLineaListaArchiAndata e mapCambiProgressivaArco siano state popolate.
	 */
	public Integer getKmPointSuLinea(int idLocalita, int idLinea) {
		// lista di archi che compongono la linea presa in esame:
		LinkedList<DatiArco> listaArchi = mapLineaListaArchiAndata.get(idLinea);
		if (listaArchi.isEmpty())
			return null;

		try {
			int nuovaProgressiva;

			// The lookup default is a fresh map, so on a first arc with no recorded changes the
			// default start entry below is built and then stored.
			TreeMap<Integer, DatiLineaProgressive> cambiProgressivoSuArco = mapCambiProgressivaArco.getOrDefault(listaArchi.getFirst().idArco, new TreeMap<>());
			DatiLineaProgressive lineaProgressivaPrimoArco;

			if(cambiProgressivoSuArco.containsKey(0))
				lineaProgressivaPrimoArco = cambiProgressivoSuArco.get(0);
			else
			{
				// Default start of the line: kilometre 0 at point 0 of the first arc
				// (progressivaArco is 1-based), increasing. It is written into
				// mapCambiProgressivaArco, so this call leaves state behind and later calls find
				// it as if it had been loaded.
				lineaProgressivaPrimoArco = new DatiLineaProgressive();
				lineaProgressivaPrimoArco.idLinea = idLinea;
				lineaProgressivaPrimoArco.kmCrescente = true;
				lineaProgressivaPrimoArco.nuovaProgressiva = 0;
				lineaProgressivaPrimoArco.progressivaArco = 1;
				lineaProgressivaPrimoArco.puntoCambioProgressiva = 0;
				cambiProgressivoSuArco.put(0, lineaProgressivaPrimoArco );
				mapCambiProgressivaArco.put(listaArchi.getFirst().idArco, cambiProgressivoSuArco);
			}

			// Se la localita' e' il punto iniziale della linea, la progressiva e' quella di partenza:
			if (listaArchi.getFirst().idLocalitaProvenienza==idLocalita)
				return mapCambiProgressivaArco.get(listaArchi.getFirst().idArco).get(0).nuovaProgressiva;

			// Running kilometre value, carried arc by arc in the direction of the last change
			// seen.
			nuovaProgressiva = lineaProgressivaPrimoArco.nuovaProgressiva;

			for (DatiArco arco : listaArchi) {
				// Only the last entry of the arc's TreeMap is used, which is the change with the
				// highest puntoCambioProgressiva; earlier changes on the same arc do not affect
				// the result. On the first arc this entry is the point-0 entry unless a later
				// change exists there.
				if (mapCambiProgressivaArco.containsKey(arco.idArco) && !mapCambiProgressivaArco.get(arco.idArco).isEmpty()) {
					// Se vi sono cambi di progressiva sull'arco, si riparte dall'ultimo; il suo verso vale anche per gli archi successivi:
					lineaProgressivaPrimoArco = mapCambiProgressivaArco.get(arco.idArco).lastEntry().getValue();
						// The value restarts from the change and covers the rest of the arc past
						// the change point. Example: nuovaProgressiva 5000, puntoCambioProgressiva
						// 200, arc length 1000 gives 5800 if increasing and 4200 if decreasing.
						nuovaProgressiva = (lineaProgressivaPrimoArco.kmCrescente)
									? lineaProgressivaPrimoArco.nuovaProgressiva + arco.lunghezza - lineaProgressivaPrimoArco.puntoCambioProgressiva
									: lineaProgressivaPrimoArco.nuovaProgressiva - arco.lunghezza + lineaProgressivaPrimoArco.puntoCambioProgressiva;
					}
				else
					nuovaProgressiva += (lineaProgressivaPrimoArco.kmCrescente) ? arco.lunghezza : -arco.lunghezza;

				// The value returned is at the arc's end, so it already includes the full length
				// of the arc that reaches the location.
				if (arco.idLocalitaDestinazione == idLocalita) {
					return nuovaProgressiva;
				}
			}
			// The location is not reached by any arc of the line.
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Ricerca delle differenze tra due data object DatiLocalita.
	 * 
	 * @return - una lista vuota se le due localita' non presentano differenze, altrimenti una lista di stringhe che
	 * presentino le differenze trovate.
		
	 */
	List<String> confrontaLocalita(DatiLocalita localita, DatiLocalita localitaDue) {
		List<String> listaDifferenze = new ArrayList<>();
		boolean checkShifting = false;
		// The key is the line of the first set and the value the matching line of the other; the
		// first location is measured on the value, the second on the key.
		for (Map.Entry<Integer, Integer> cppLinee : mapCorrispondenzeLinee.entrySet()) {
			Integer idLineaOriginale = cppLinee.getKey();
			Integer idLineaVariata = cppLinee.getValue();
			Integer kmPointScenario1 = getKmPointSuLinea(localita.idLocalita, idLineaVariata);
			Integer kmPointScenario2 = getKmPointSuLinea(localitaDue.idLocalita, idLineaOriginale);

			// La localita' non e' su nessuna delle due linee, oppure ha la stessa progressiva su entrambe:
			if ((kmPointScenario1==null && kmPointScenario2==null) ||
				(kmPointScenario1!=null && kmPointScenario2!=null && kmPointScenario1.equals(kmPointScenario2)))
				continue;

			// Every message uses the same four arguments: descriptions and scenario name of the
			// first location, then of the second.
			String diffTrovata = MessageFormat.format(testi.getString("ConfrontaScenari.errori.localita.kmPointNonCoincidenti"), localita.mappaDescrizioni.values().toString(), mapScenari.get(idScenario1), localitaDue.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2));
			String commento				= testi.getString("ConfrontaScenariGrafico.errori.localita.kmPointNonCoincidenti");
			setColoreLocalita(localita.idLocalita, VERY_LOW_IMPACT_PRIORITY);
			setColoreLocalita(localitaDue.idLocalita, VERY_LOW_IMPACT_PRIORITY);
			listaDifferenze.add(diffTrovata);
			aggiungiCommentoLocalita(localita, commento);
			aggiungiCommentoLocalita(localitaDue, commento);

			// Set by every check up to the gated block, so the block below runs only when none of
			// them found a difference.
			checkShifting  		= true;
			System.out.println("nomi diversi");
		}

		// Compares the whole description map, so a difference in any entry counts, not only in the
		// printed values.
		if (!localita.mappaDescrizioni.equals(localitaDue.mappaDescrizioni)) {
			String diffTrovata = MessageFormat.format(testi.getString("ConfrontaScenari.errori.localita.nomiNonCoincidenti"), localita.mappaDescrizioni.values().toString(), mapScenari.get(idScenario1), localitaDue.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2));
			String commento				= testi.getString("ConfrontaScenariGrafico.errori.localita.nomiNonCoincidenti");
			setColoreLocalita(localita.idLocalita, OTHER_NA_PRIORITY);
			setColoreLocalita(localitaDue.idLocalita, OTHER_NA_PRIORITY);
			listaDifferenze.add(diffTrovata);
			aggiungiCommentoLocalita(localita, commento);
			aggiungiCommentoLocalita(localitaDue, commento);

			checkShifting  		= true;
			System.out.println("nomi diversi");
		}		
		// At most one latitude message per call: missing on one side only, or present on both but
		// unequal. Both missing counts as equal.
		if (localita.latitudine == null && localitaDue.latitudine != null) {
			String diffTrovata = MessageFormat.format(testi.getString("ConfrontaScenari.errori.localita.coordinateNonCoincidenti"), localita.mappaDescrizioni.values().toString(), mapScenari.get(idScenario1), localitaDue.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2));
			String commento				= testi.getString("ConfrontaScenariGrafico.errori.localita.coordinateNonCoincidenti");
			setColoreLocalita(localita.idLocalita, OTHER_NA_PRIORITY);
			setColoreLocalita(localitaDue.idLocalita, OTHER_NA_PRIORITY);
			listaDifferenze.add(diffTrovata);
			aggiungiCommentoLocalita(localita, commento);
			aggiungiCommentoLocalita(localitaDue, commento);

			checkShifting = true;
			System.out.println("latitudine diversa");		
		}
		else if (localita.latitudine != null && localitaDue.latitudine == null) {
			String diffTrovata = MessageFormat.format(testi.getString("ConfrontaScenari.errori.localita.coordinateNonCoincidenti"), localita.mappaDescrizioni.values().toString(), mapScenari.get(idScenario1), localitaDue.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2));
			String commento				= testi.getString("ConfrontaScenariGrafico.errori.localita.coordinateNonCoincidenti");
			setColoreLocalita(localita.idLocalita, OTHER_NA_PRIORITY);
			setColoreLocalita(localitaDue.idLocalita, OTHER_NA_PRIORITY);
			listaDifferenze.add(diffTrovata);
			aggiungiCommentoLocalita(localita, commento);
			aggiungiCommentoLocalita(localitaDue, commento);

			checkShifting = true;
			System.out.println("latitudine diversa");
		}
		else if (localita.latitudine != null && localitaDue.latitudine != null && !localita.latitudine.equals(localitaDue.latitudine) ) {
			String diffTrovata = MessageFormat.format(testi.getString("ConfrontaScenari.errori.localita.coordinateNonCoincidenti"), localita.mappaDescrizioni.values().toString(), mapScenari.get(idScenario1), localitaDue.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2));
			String commento				= testi.getString("ConfrontaScenariGrafico.errori.localita.coordinateNonCoincidenti");
			setColoreLocalita(localita.idLocalita, OTHER_NA_PRIORITY);
			setColoreLocalita(localitaDue.idLocalita, OTHER_NA_PRIORITY);
			listaDifferenze.add(diffTrovata);
			aggiungiCommentoLocalita(localita, commento);
			aggiungiCommentoLocalita(localitaDue, commento);

			checkShifting = true;
			System.out.println("latitudine diversa");
		}

		// Same three cases for longitude, independent of the latitude result, so a location can
		// get two coordinate messages.
		if (localita.longitudine == null && localitaDue.longitudine != null) {
			String diffTrovata = MessageFormat.format(testi.getString("ConfrontaScenari.errori.localita.coordinateNonCoincidenti"), localita.mappaDescrizioni.values().toString(), mapScenari.get(idScenario1), localitaDue.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2));
			String commento				= testi.getString("ConfrontaScenariGrafico.errori.localita.coordinateNonCoincidenti");
			setColoreLocalita(localita.idLocalita, OTHER_NA_PRIORITY);
			setColoreLocalita(localitaDue.idLocalita, OTHER_NA_PRIORITY);
			listaDifferenze.add(diffTrovata);
			aggiungiCommentoLocalita(localita, commento);
			aggiungiCommentoLocalita(localitaDue, commento);

			checkShifting = true;
			System.out.println("longitudine diversa");		
		}
		else if (localita.longitudine != null && localitaDue.longitudine == null) {
			String diffTrovata = MessageFormat.format(testi.getString("ConfrontaScenari.errori.localita.coordinateNonCoincidenti"), localita.mappaDescrizioni.values().toString(), mapScenari.get(idScenario1), localitaDue.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2));
			String commento				= testi.getString("ConfrontaScenariGrafico.errori.localita.coordinateNonCoincidenti");
			setColoreLocalita(localita.idLocalita, OTHER_NA_PRIORITY);
			setColoreLocalita(localitaDue.idLocalita, OTHER_NA_PRIORITY);
			listaDifferenze.add(diffTrovata);
			aggiungiCommentoLocalita(localita, commento);
			aggiungiCommentoLocalita(localitaDue, commento);

			checkShifting = true;
			System.out.println("longitudine diversa");
		}
		else if (localita.longitudine != null && localitaDue.longitudine != null && !localita.longitudine.equals(localitaDue.longitudine) ) {
			String diffTrovata = MessageFormat.format(testi.getString("ConfrontaScenari.errori.localita.coordinateNonCoincidenti"), localita.mappaDescrizioni.values().toString(), mapScenari.get(idScenario1), localitaDue.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2));
			String commento				= testi.getString("ConfrontaScenariGrafico.errori.localita.coordinateNonCoincidenti");
			setColoreLocalita(localita.idLocalita, OTHER_NA_PRIORITY);
			setColoreLocalita(localitaDue.idLocalita, OTHER_NA_PRIORITY);
			listaDifferenze.add(diffTrovata);
			aggiungiCommentoLocalita(localita, commento);
			aggiungiCommentoLocalita(localitaDue, commento);

			checkShifting = true;
			System.out.println("longitudine diversa");		
		}

		// A value present on only one side is reported here even without the gated block; both
		// missing is equal.
		if (localita.coincidenzaAltroMarciapiede == null && localitaDue.coincidenzaAltroMarciapiede != null ) {
			String diffTrovata = MessageFormat.format(testi.getString("ConfrontaScenari.errori.localita.coincidenzaAltroMarciapiede.nonCoincidente"), localita.mappaDescrizioni.values().toString(), mapScenari.get(idScenario1), localitaDue.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2));
			String commento				= testi.getString("ConfrontaScenariGrafico.errori.localita.coincidenzaAltroMarciapiede.nonCoincidente");
			setColoreLocalita(localita.idLocalita, VERY_LOW_IMPACT_PRIORITY);
			setColoreLocalita(localitaDue.idLocalita, VERY_LOW_IMPACT_PRIORITY);
			listaDifferenze.add(diffTrovata);
			aggiungiCommentoLocalita(localita, commento);
			aggiungiCommentoLocalita(localitaDue, commento);
			checkShifting  		= true;
		}
		if (localita.coincidenzaAltroMarciapiede != null && localitaDue.coincidenzaAltroMarciapiede == null ) {
			String diffTrovata = MessageFormat.format(testi.getString("ConfrontaScenari.errori.localita.coincidenzaAltroMarciapiede.nonCoincidente"), localita.mappaDescrizioni.values().toString(), mapScenari.get(idScenario1), localitaDue.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2));
			String commento				= testi.getString("ConfrontaScenariGrafico.errori.localita.coincidenzaAltroMarciapiede.nonCoincidente");
			setColoreLocalita(localita.idLocalita, VERY_LOW_IMPACT_PRIORITY);
			setColoreLocalita(localitaDue.idLocalita, VERY_LOW_IMPACT_PRIORITY);
			listaDifferenze.add(diffTrovata);
			aggiungiCommentoLocalita(localita, commento);
			aggiungiCommentoLocalita(localitaDue, commento);
			checkShifting  		= true;
		}
		if (localita.coincidenzaStessoMarciapiede == null && localitaDue.coincidenzaStessoMarciapiede != null ) {
			String diffTrovata = MessageFormat.format(testi.getString("ConfrontaScenari.errori.localita.coincidenzaStessoMarciapiede.nonCoincidente"), localita.mappaDescrizioni.values().toString(), mapScenari.get(idScenario1), localitaDue.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2));
			String commento				= testi.getString("ConfrontaScenariGrafico.errori.localita.coincidenzaStessoMarciapiede.nonCoincidente");
			listaDifferenze.add(diffTrovata);
			setColoreLocalita(localita.idLocalita, VERY_LOW_IMPACT_PRIORITY);
			setColoreLocalita(localitaDue.idLocalita, VERY_LOW_IMPACT_PRIORITY);
			aggiungiCommentoLocalita(localita, commento);
			aggiungiCommentoLocalita(localitaDue, commento);
			checkShifting  		= true;
		}
		if (localita.coincidenzaStessoMarciapiede != null && localitaDue.coincidenzaStessoMarciapiede == null ) {
			String diffTrovata = MessageFormat.format(testi.getString("ConfrontaScenari.errori.localita.coincidenzaStessoMarciapiede.nonCoincidente"), localita.mappaDescrizioni.values().toString(), mapScenari.get(idScenario1), localitaDue.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2));
			String commento				= testi.getString("ConfrontaScenariGrafico.errori.localita.coincidenzaStessoMarciapiede.nonCoincidente");
			listaDifferenze.add(diffTrovata);
			setColoreLocalita(localita.idLocalita, VERY_LOW_IMPACT_PRIORITY);
			setColoreLocalita(localitaDue.idLocalita, VERY_LOW_IMPACT_PRIORITY);
			aggiungiCommentoLocalita(localita, commento);
			aggiungiCommentoLocalita(localitaDue, commento);
			checkShifting  		= true;
		}

		// These comparisons start from the first location, so a value missing there and present in
		// the second is not reported by them; the one-sided cases for coincidences were handled
		// above, but not for distanzaPSSx and distanzaPSDx.
		if (!checkShifting) // confronti eseguiti solo se non sono emerse differenze nei controlli precedenti
		{
			if (localita.coincidenzaAltroMarciapiede != null && !localita.coincidenzaAltroMarciapiede.equals(localitaDue.coincidenzaAltroMarciapiede)) {
				String diffTrovata = MessageFormat.format(testi.getString("ConfrontaScenari.errori.localita.coincidenzaAltroMarciapiede.nonCoincidente"), localita.mappaDescrizioni.values().toString(), mapScenari.get(idScenario1), localitaDue.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2));
				String commento				= testi.getString("ConfrontaScenariGrafico.errori.localita.coincidenzaAltroMarciapiede.nonCoincidente");
				listaDifferenze.add(diffTrovata);
				setColoreLocalita(localita.idLocalita, VERY_LOW_IMPACT_PRIORITY);
				setColoreLocalita(localitaDue.idLocalita, VERY_LOW_IMPACT_PRIORITY);
				aggiungiCommentoLocalita(localita, commento);
				aggiungiCommentoLocalita(localitaDue, commento);
				checkShifting  		= true;
			}
			if (localita.coincidenzaStessoMarciapiede != null && !localita.coincidenzaStessoMarciapiede.equals(localitaDue.coincidenzaStessoMarciapiede)) {
				String diffTrovata = MessageFormat.format(testi.getString("ConfrontaScenari.errori.localita.coincidenzaStessoMarciapiede.nonCoincidente"), localita.mappaDescrizioni.values().toString(), mapScenari.get(idScenario1), localitaDue.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2));
				String commento				= testi.getString("ConfrontaScenariGrafico.errori.localita.coincidenzaStessoMarciapiede.nonCoincidente");
				setColoreLocalita(localita.idLocalita, VERY_LOW_IMPACT_PRIORITY);
				setColoreLocalita(localitaDue.idLocalita, VERY_LOW_IMPACT_PRIORITY);
				listaDifferenze.add(diffTrovata);
				aggiungiCommentoLocalita(localita, commento);
				aggiungiCommentoLocalita(localitaDue, commento);
				checkShifting  		= true;
			}
			// Distance differences are the only checks with MEDIUM_IMPACT_PRIORITY.
			if (localita.distanzaPSSx != null && !localita.distanzaPSSx.equals(localitaDue.distanzaPSSx)) {
				String diffTrovata = MessageFormat.format(testi.getString("ConfrontaScenari.errori.localita.distanzaPSSx.nonCoincidente"), localita.mappaDescrizioni.values().toString(), mapScenari.get(idScenario1), localitaDue.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2));
				String commento				= testi.getString("ConfrontaScenariGrafico.errori.localita.distanzaPSSx.nonCoincidente");
				setColoreLocalita(localita.idLocalita, MEDIUM_IMPACT_PRIORITY);
				setColoreLocalita(localitaDue.idLocalita, MEDIUM_IMPACT_PRIORITY);
				listaDifferenze.add(diffTrovata);
				aggiungiCommentoLocalita(localita, commento);
				aggiungiCommentoLocalita(localitaDue, commento);
				checkShifting  		= true;
			}
			if (localita.distanzaPSDx != null && !localita.distanzaPSDx.equals(localitaDue.distanzaPSDx)) {
				String diffTrovata = MessageFormat.format(testi.getString("ConfrontaScenari.errori.localita.distanzaPSDx.nonCoincidente"), localita.mappaDescrizioni.values().toString(), mapScenari.get(idScenario1), localitaDue.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2));
				String commento				= testi.getString("ConfrontaScenariGrafico.errori.localita.distanzaPSDx.nonCoincidente");
				setColoreLocalita(localita.idLocalita, MEDIUM_IMPACT_PRIORITY);
				setColoreLocalita(localitaDue.idLocalita, MEDIUM_IMPACT_PRIORITY);
				listaDifferenze.add(diffTrovata);
				aggiungiCommentoLocalita(localita, commento);
				aggiungiCommentoLocalita(localitaDue, commento);
				checkShifting  		= true;
			}
		}

		// Runs whatever the earlier checks found; checkShifting is set here but no later check
		// reads it.
		if (localita.idGestore != localitaDue.idGestore) {
			String diffTrovata = MessageFormat.format(testi.getString("ConfrontaScenari.errori.localita.idGestore.nonCoincidente"), localita.mappaDescrizioni.values().toString(), mapScenari.get(idScenario1), localitaDue.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2));
			String commento			= testi.getString("ConfrontaScenariGrafico.errori.localita.idGestore.nonCoincidente");
			setColoreLocalita(localita.idLocalita, OTHER_NA_PRIORITY);
			setColoreLocalita(localitaDue.idLocalita, OTHER_NA_PRIORITY);
			listaDifferenze.add(diffTrovata);
			aggiungiCommentoLocalita(localita, commento);
			aggiungiCommentoLocalita(localitaDue, commento);
			checkShifting = true;
		}

		// Objects.equals treats two null types as equal and one null as a difference.
		if (!Objects.equals(localita.getTipo(), localitaDue.getTipo() )) 
		{
			String diffTrovata = MessageFormat.format(testi.getString("ConfrontaScenari.errori.localita.idTipo.nonCoincidente"), localita.mappaDescrizioni.values().toString(), mapScenari.get(idScenario1), localitaDue.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2));
			String commento			= testi.getString("ConfrontaScenariGrafico.errori.localita.idTipo.nonCoincidente");
			setColoreLocalita(localita.idLocalita, OTHER_NA_PRIORITY);
			setColoreLocalita(localitaDue.idLocalita, OTHER_NA_PRIORITY);
			listaDifferenze.add(diffTrovata);
			aggiungiCommentoLocalita(localita, commento);
			aggiungiCommentoLocalita(localitaDue, commento);
		}

		// Empty when the two locations match on every check; messages appear in the order of the
		// checks.
		return listaDifferenze;
	}

}
