package com.cymelia.scenari;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.layoutStazione.Arco;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiLocalita;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

/**
 * A frame that checks two scenarios' networks against each other, station by station and track by
 * track. It collects messages for the user and marks the differing localita.
 */
@SuppressWarnings("serial")
public class ConfrontoReti extends BaseFrame implements AscoltatoreDati, DocumentHandle {
	/**
	 * Every key looked up here must exist in the bundle, since getString throws
	 * MissingResourceException for an unknown key.
	 */
	public ResourceBundle testi = null;
	/**
	 * Scenario names keyed by id, used only to fill message parameters. As a TreeMap with natural
	 * ordering, get throws on a null key, so idScenario1 and idScenario2 must be set before any
	 * message is built.
	 */
	TreeMap<Integer, String> mapScenari = null;// id, nome

	/**
	 * idScenario1 and idScenario2 identify the two scenarios compared. Scenario 2 supplies the
	 * keys and scenario 1 the values in the correspondence maps.
	 */
	Integer idScenario1 = null;
	Integer idScenario2 = null;

	// mappa degli id dei binari corrispondenti
	// key: id binario Scenario2, value: id binario Scenario1
	Map<Integer, Integer> mapCorrispondenzeBinari = new HashMap<Integer, Integer>();

	// mappa degli id dei marciapiedi corrispondenti
	// key: id marciapiede Scenario2, value: id marciapiede Scenario1
	Map<Integer, Integer> mapCorrispondenzeMarciapiedi = new HashMap<Integer, Integer>();

	// mappa tra l'id della localita e la mappa tra id del binario e il
	// DatiBinario
	// key: id localita
	// value: mappa per la singola Localita.
	Map<Integer, Map<Integer, DatiBinario>> mapIdLocalitaDatiBinario = new HashMap<Integer, Map<Integer, DatiBinario>>();

	/**
	 * The number passed to setColoreLocalita rises as impact falls, from 1 for the highest impact
	 * to 6 for the rest. The value 3 is not used.
	 */
	static int VERY_HIGH_IMPACT_PRIORITY = 1;
	static int HIGH_IMPACT_PRIORITY = 2;
	static int LOW_IMPACT_PRIORITY = 4;
	static int VERY_LOW_IMPACT_PRIORITY = 5;
	static int OTHER_NA_PRIORITY = 6;

	/**
	 * Returns the first arco for which contieneIdArco matches, or null when none does. If several
	 * archi match, which one comes first depends on the Set's iteration order.
	 */
	Arco getArcoDaIdArco(int idArco, Set<Arco> archi) {
		for (Arco arco : archi) {
			if (arco.contieneIdArco(idArco))
				return arco;
		}

		return null;
	}

	/**
	 * Compares the tracks of two localita taken as equivalent, localita1 from scenario 1 and
	 * localita2 from scenario 2. It returns one formatted message per difference found. As a side
	 * effect it colours and annotates the localita through setColoreLocalita and
	 * aggiungiCommentoLocalita. testi, mapScenari, idScenario1, idScenario2 and both
	 * correspondence maps must be filled before the call.
	 */
	List<String> confrontaBinari(DatiLocalita localita1, DatiLocalita localita2) {
		List<String> listaErrori = new ArrayList<String>();

		// verifico che il numero dei binari sia lo stesso in entrambe
		// le localita
		if (mapIdLocalitaDatiBinario.get(localita1.idLocalita).size() != mapIdLocalitaDatiBinario.get(localita2.idLocalita).size()) {
			System.out.println("il numero di binari tra due stazioni equivalenti non corrisponde");
			String messaggioErrore = MessageFormat.format(testi.getString("ConfrontaScenari.errori.localita.binari.numeroNonCoincidente"), localita1.mappaDescrizioni
					.values().toString(), mapScenari.get(idScenario1), localita2.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2));
			String messaggioErroreGrafico = testi.getString("ConfrontaScenariGrafico.errori.localita.binari.numeroNonCoincidente");

			// A count mismatch marks both localita at the highest priority, so it outweighs any
			// per-track finding.
			setColoreLocalita(localita1.idLocalita, VERY_HIGH_IMPACT_PRIORITY);
			setColoreLocalita(localita2.idLocalita, VERY_HIGH_IMPACT_PRIORITY);

			aggiungiCommentoLocalita(localita1, messaggioErroreGrafico);
			aggiungiCommentoLocalita(localita2, messaggioErroreGrafico);

			listaErrori.add(messaggioErrore);
			return listaErrori;
		}

		DatiBinario tempDatiBinario1 = null;
		DatiBinario tempDatiBinario2 = null;
		// The scan is driven by scenario 2 because mapCorrispondenzeBinari is keyed by scenario 2
		// track ids. Its iteration order follows the HashMap, so the order of messages is not tied
		// to track position.
		for (Map.Entry<Integer, DatiBinario> entryBinario : mapIdLocalitaDatiBinario.get(localita2.idLocalita).entrySet()) {
			// se il binario del secondo scenario non ha binario equivalente sul
			// primo, segnalo l'errore e interrompo il confronto
			if (!mapCorrispondenzeBinari.containsKey(entryBinario.getValue().idBinario)) {
				System.out.println("un binario del secondo scenario non ha corrispondenza sul primo");
				String messaggioErrore = MessageFormat.format(testi.getString("ConfrontaScenari.errori.binari.nonPresente"), localita1.mappaDescrizioni.values()
						.toString(), mapScenari.get(idScenario1), entryBinario.getValue().mappaDescrizioniBinario.values().toString());
				String messaggioErroreGrafico = MessageFormat.format(testi.getString("ConfrontaScenariGrafico.errori.binari.nonPresente"), entryBinario.getValue().mappaDescrizioniBinario
						.values().toString());
				// Only the scenario 1 localita is coloured and annotated here, since the missing
				// counterpart belongs to it.
				setColoreLocalita(localita1.idLocalita, VERY_HIGH_IMPACT_PRIORITY);

				aggiungiCommentoLocalita(localita1, messaggioErroreGrafico);

				listaErrori.add(messaggioErrore);
				return listaErrori;
			}

			// The mapped scenario 1 id must exist in localita1's track map. Otherwise
			// tempDatiBinario1 is null and the field checks below throw.
			tempDatiBinario1 = mapIdLocalitaDatiBinario.get(localita1.idLocalita).get(mapCorrispondenzeBinari.get(entryBinario.getValue().idBinario));
			tempDatiBinario2 = entryBinario.getValue();

			// verifico i nomi
			// controllo grezzo per capire se sono due valori equivalenti sul
			// singolo binario
			for (Map.Entry<String, String> entryDescrizione : tempDatiBinario1.mappaDescrizioniBinario.entrySet()) {
				if ((entryDescrizione.getValue() != null && tempDatiBinario2.mappaDescrizioniBinario.containsKey(entryDescrizione.getKey()))
						&& !entryDescrizione.getValue().equals(tempDatiBinario2.mappaDescrizioniBinario.get(entryDescrizione.getKey()))) {
					System.out.println("i nomi di un binario non corrispondono (1)");
					String messaggioErrore = MessageFormat.format(testi.getString("ConfrontaScenari.errori.binari.mappaDescrizione.nonCoincidente"), localita1.mappaDescrizioni
							.values().toString(), mapScenari.get(idScenario1), localita2.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2), tempDatiBinario1.posizione);
					String messaggioErroreGrafico = MessageFormat.format(testi.getString("ConfrontaScenariGrafico.errori.binari.mappaDescrizione.nonCoincidente"),
							tempDatiBinario1.posizione);

					// Name, alignment and marciapiede differences use the lowest or near-lowest
					// priorities. Length differences use HIGH and signal differences use LOW.
					setColoreLocalita(localita1.idLocalita, OTHER_NA_PRIORITY);
					setColoreLocalita(localita2.idLocalita, OTHER_NA_PRIORITY);

					aggiungiCommentoLocalita(localita1, messaggioErroreGrafico);
					aggiungiCommentoLocalita(localita2, messaggioErroreGrafico);

					listaErrori.add(messaggioErrore);
				}
			}
			// This is the mirror pass. It catches a key whose value is null in scenario 1 but set
			// in scenario 2, which the first pass skips.
			for (Map.Entry<String, String> entryDescrizione : tempDatiBinario2.mappaDescrizioniBinario.entrySet()) {
				if ((entryDescrizione.getValue() != null && tempDatiBinario1.mappaDescrizioniBinario.containsKey(entryDescrizione.getKey()))
						&& !entryDescrizione.getValue().equals(tempDatiBinario1.mappaDescrizioniBinario.get(entryDescrizione.getKey()))) {
					System.out.println("i nomi di un binario non corrispondono (2)");
					String messaggioErrore = MessageFormat.format(testi.getString("ConfrontaScenari.errori.binari.mappaDescrizione.nonCoincidente"), localita1.mappaDescrizioni
							.values().toString(), mapScenari.get(idScenario1), localita2.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2), tempDatiBinario1.posizione);
					String messaggioErroreGrafico = MessageFormat.format(testi.getString("ConfrontaScenariGrafico.errori.binari.mappaDescrizione.nonCoincidente"),
							tempDatiBinario1.posizione);

					setColoreLocalita(localita1.idLocalita, OTHER_NA_PRIORITY);
					setColoreLocalita(localita2.idLocalita, OTHER_NA_PRIORITY);

					aggiungiCommentoLocalita(localita1, messaggioErroreGrafico);
					aggiungiCommentoLocalita(localita2, messaggioErroreGrafico);

					listaErrori.add(messaggioErrore);
				}
			}

			// An allineamentoFermata set on one side only counts as a mismatch. Null on both sides
			// counts as equal. When both are set, the else branch compares them with equals.
			if ((tempDatiBinario1.allineamentoFermata == null && tempDatiBinario2.allineamentoFermata != null)
					|| (tempDatiBinario1.allineamentoFermata != null && tempDatiBinario2.allineamentoFermata == null)) {
				System.out.println("un binario ha un allineamento di fermata assegnato, mentre il suo corrispettivo non lo ha.");
				String messaggioErrore = MessageFormat.format(testi.getString("ConfrontaScenari.errori.binari.allineamentoFermata.nonCoincidente"), localita1.mappaDescrizioni.values()
						.toString(), mapScenari.get(idScenario1), localita2.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2), tempDatiBinario1.posizione);
				String messaggioErroreGrafico = MessageFormat.format(testi.getString("ConfrontaScenariGrafico.errori.binari.allineamentoFermata.nonCoincidente"),
						tempDatiBinario1.posizione);

				setColoreLocalita(localita1.idLocalita, OTHER_NA_PRIORITY);
				setColoreLocalita(localita2.idLocalita, OTHER_NA_PRIORITY);

				aggiungiCommentoLocalita(localita1, messaggioErroreGrafico);
				aggiungiCommentoLocalita(localita2, messaggioErroreGrafico);

				listaErrori.add(messaggioErrore);
			} else if (tempDatiBinario1.allineamentoFermata != null && tempDatiBinario2.allineamentoFermata != null && !tempDatiBinario1.allineamentoFermata.equals(tempDatiBinario2.allineamentoFermata)) {
				System.out.println("allineamento fermata non corrispondente");
				String messaggioErrore = MessageFormat.format(testi.getString("ConfrontaScenari.errori.binari.allineamentoFermata.nonCoincidente"), localita1.mappaDescrizioni.values()
						.toString(), mapScenari.get(idScenario1), localita2.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2), tempDatiBinario1.posizione);
				String messaggioErroreGrafico = MessageFormat.format(testi.getString("ConfrontaScenariGrafico.errori.binari.allineamentoFermata.nonCoincidente"),
						tempDatiBinario1.posizione);

				setColoreLocalita(localita1.idLocalita, OTHER_NA_PRIORITY);
				setColoreLocalita(localita2.idLocalita, OTHER_NA_PRIORITY);

				aggiungiCommentoLocalita(localita1, messaggioErroreGrafico);
				aggiungiCommentoLocalita(localita2, messaggioErroreGrafico);

				listaErrori.add(messaggioErrore);
			}

			// verifico i marciapiedi
			if (tempDatiBinario1.idMarciapiede != null && tempDatiBinario2.idMarciapiede != null) {
				// The scenario 2 marciapiede is translated through mapCorrispondenzeMarciapiedi
				// before comparing. If it has no entry there, get returns null, equals is false,
				// and the pair is reported as mismatched.
				if (!tempDatiBinario1.idMarciapiede.equals(mapCorrispondenzeMarciapiedi.get(tempDatiBinario2.idMarciapiede))) {
					System.out.println("marciapiede non corrispondente");
					String messaggioErrore = MessageFormat.format(testi.getString("ConfrontaScenari.errori.binari.marciapiede.nonCoincidente"), localita1.mappaDescrizioni.values()
							.toString(), mapScenari.get(idScenario1), localita2.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2), tempDatiBinario1.mappaDescrizioniBinario
							.values(), tempDatiBinario1.posizione);
					String messaggioErroreGrafico = MessageFormat.format(testi.getString("ConfrontaScenariGrafico.errori.binari.marciapiede.nonCoincidente"),
							tempDatiBinario1.mappaDescrizioniBinario.values(), tempDatiBinario1.posizione);

					aggiungiCommentoLocalita(localita1, messaggioErroreGrafico);
					aggiungiCommentoLocalita(localita2, messaggioErroreGrafico);

					listaErrori.add(messaggioErrore);
				}
			} else if ((tempDatiBinario1.idMarciapiede == null && tempDatiBinario2.idMarciapiede != null)
					|| (tempDatiBinario1.idMarciapiede != null && tempDatiBinario2.idMarciapiede == null)) {
				System.out.println("un binario ha un marciapiede assegnato, mentre il suo corrispettivo non lo ha.");
				String messaggioErrore = MessageFormat.format(testi.getString("ConfrontaScenari.errori.binari.marciapiede.nonCoincidente"), localita1.mappaDescrizioni.values()
						.toString(), mapScenari.get(idScenario1), localita2.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2), tempDatiBinario1.mappaDescrizioniBinario.values(),
						tempDatiBinario1.posizione);
				String messaggioErroreGrafico = MessageFormat.format(testi.getString("ConfrontaScenariGrafico.errori.binari.marciapiede.nonCoincidente"), tempDatiBinario1.mappaDescrizioniBinario
						.values(), tempDatiBinario1.posizione);

				setColoreLocalita(localita1.idLocalita, VERY_LOW_IMPACT_PRIORITY);
				setColoreLocalita(localita2.idLocalita, VERY_LOW_IMPACT_PRIORITY);

				aggiungiCommentoLocalita(localita1, messaggioErroreGrafico);
				aggiungiCommentoLocalita(localita2, messaggioErroreGrafico);

				listaErrori.add(messaggioErrore);
			}

			// verifico le lunghezze
			if (tempDatiBinario1.lunghezza != null && tempDatiBinario2.lunghezza != null) {
				if (!tempDatiBinario1.lunghezza.equals(tempDatiBinario2.lunghezza)) {
					System.out.println("la lunghezza di un binario non corrisponde a quella del suo corrispettivo (1)");
					String messaggioErrore = MessageFormat.format(testi.getString("ConfrontaScenari.errori.binari.lunghezza.nonCoincidente"), localita1.mappaDescrizioni.values()
							.toString(), mapScenari.get(idScenario1), localita2.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2), localita1.mappaDescrizioni.values()
							.toString(), tempDatiBinario1.posizione);
					String messaggioErroreGrafico = MessageFormat.format(testi.getString("ConfrontaScenariGrafico.errori.binari.lunghezza.nonCoincidente"), localita1.mappaDescrizioni.values()
							.toString(), tempDatiBinario1.posizione);

					setColoreLocalita(localita1.idLocalita, HIGH_IMPACT_PRIORITY);
					setColoreLocalita(localita2.idLocalita, HIGH_IMPACT_PRIORITY);

					aggiungiCommentoLocalita(localita1, messaggioErroreGrafico);
					aggiungiCommentoLocalita(localita2, messaggioErroreGrafico);

					listaErrori.add(messaggioErrore);
				}
			} else if ((tempDatiBinario1.lunghezza == null && tempDatiBinario2.lunghezza != null) || (tempDatiBinario1.lunghezza != null && tempDatiBinario2.lunghezza == null)) {
				System.out.println("la lunghezza di un binario non corrisponde a quella del suo corrispettivo (2)");
				String messaggioErrore = MessageFormat.format(testi.getString("ConfrontaScenari.errori.binari.lunghezza.nonCoincidente"), localita1.mappaDescrizioni.values().toString(),
						mapScenari.get(idScenario1), localita2.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2), tempDatiBinario1.posizione);
				String messaggioErroreGrafico = MessageFormat.format(testi.getString("ConfrontaScenariGrafico.errori.binari.lunghezza.nonCoincidente"), tempDatiBinario1.posizione);

				setColoreLocalita(localita1.idLocalita, HIGH_IMPACT_PRIORITY);
				setColoreLocalita(localita2.idLocalita, HIGH_IMPACT_PRIORITY);

				aggiungiCommentoLocalita(localita1, messaggioErroreGrafico);
				aggiungiCommentoLocalita(localita2, messaggioErroreGrafico);

				listaErrori.add(messaggioErrore);
			}

			// controllo i segnali Dx
			for (Map.Entry<String, String> entryDescrizione : tempDatiBinario1.mappaDescrizioniSegnaleDx.entrySet()) {
				if ((entryDescrizione.getValue() != null && tempDatiBinario2.mappaDescrizioniSegnaleDx.containsKey(entryDescrizione.getKey()))
						&& !entryDescrizione.getValue().equals(tempDatiBinario2.mappaDescrizioniSegnaleDx.get(entryDescrizione.getKey()))) {
					System.out.println("il segnale Dx di un binario non corrisponde (1)");
					String messaggioErrore = MessageFormat.format(testi.getString("ConfrontaScenari.errori.binari.segnaleDx.nonCoincidente"), localita1.mappaDescrizioni.values()
							.toString(), mapScenari.get(idScenario1), localita2.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2), tempDatiBinario1.posizione);
					String messaggioErroreGrafico = MessageFormat.format(testi.getString("ConfrontaScenariGrafico.errori.binari.segnaleDx.nonCoincidente"), tempDatiBinario1.posizione);

					setColoreLocalita(localita1.idLocalita, LOW_IMPACT_PRIORITY);
					setColoreLocalita(localita2.idLocalita, LOW_IMPACT_PRIORITY);

					aggiungiCommentoLocalita(localita1, messaggioErroreGrafico);
					aggiungiCommentoLocalita(localita2, messaggioErroreGrafico);

					listaErrori.add(messaggioErrore);
				}
			}
			for (Map.Entry<String, String> entryDescrizione : tempDatiBinario2.mappaDescrizioniSegnaleDx.entrySet()) {
				if ((entryDescrizione.getValue() != null && tempDatiBinario1.mappaDescrizioniSegnaleDx.containsKey(entryDescrizione.getKey()))
						&& !entryDescrizione.getValue().equals(tempDatiBinario1.mappaDescrizioniSegnaleDx.get(entryDescrizione.getKey()))) {
					System.out.println("il segnale Dx di un binario non corrisponde (2)");
					String messaggioErrore = MessageFormat.format(testi.getString("ConfrontaScenari.errori.binari.segnaleDx.nonCoincidente"), localita1.mappaDescrizioni.values()
							.toString(), mapScenari.get(idScenario1), localita2.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2), tempDatiBinario1.posizione);
					String messaggioErroreGrafico = MessageFormat.format(testi.getString("ConfrontaScenariGrafico.errori.binari.segnaleDx.nonCoincidente"), tempDatiBinario1.posizione);

					setColoreLocalita(localita1.idLocalita, LOW_IMPACT_PRIORITY);
					setColoreLocalita(localita2.idLocalita, LOW_IMPACT_PRIORITY);

					aggiungiCommentoLocalita(localita1, messaggioErroreGrafico);
					aggiungiCommentoLocalita(localita2, messaggioErroreGrafico);

					listaErrori.add(messaggioErrore);
				}
			}

			// controllo i segnali Sx
			for (Map.Entry<String, String> entryDescrizione : tempDatiBinario1.mappaDescrizioniSegnaleSx.entrySet()) {
				if ((entryDescrizione.getValue() != null && tempDatiBinario2.mappaDescrizioniSegnaleSx.containsKey(entryDescrizione.getKey()))
						&& !entryDescrizione.getValue().equals(tempDatiBinario2.mappaDescrizioniSegnaleSx.get(entryDescrizione.getKey()))) {
					System.out.println("il segnale Sx di un binario non corrisponde (1)");
					String messaggioErrore = MessageFormat.format(testi.getString("ConfrontaScenari.errori.binari.segnaleSx.nonCoincidente"), localita1.mappaDescrizioni.values()
							.toString(), mapScenari.get(idScenario1), localita2.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2), tempDatiBinario1.posizione);
					String messaggioErroreGrafico = MessageFormat.format(testi.getString("ConfrontaScenariGrafico.errori.binari.segnaleSx.nonCoincidente"), tempDatiBinario1.posizione);

					setColoreLocalita(localita1.idLocalita, LOW_IMPACT_PRIORITY);
					setColoreLocalita(localita2.idLocalita, LOW_IMPACT_PRIORITY);

					aggiungiCommentoLocalita(localita1, messaggioErroreGrafico);
					aggiungiCommentoLocalita(localita2, messaggioErroreGrafico);

					listaErrori.add(messaggioErrore);
				}
			}
			for (Map.Entry<String, String> entryDescrizione : tempDatiBinario2.mappaDescrizioniSegnaleSx.entrySet()) {
				if ((entryDescrizione.getValue() != null && tempDatiBinario1.mappaDescrizioniSegnaleSx.containsKey(entryDescrizione.getKey()))
						&& !entryDescrizione.getValue().equals(tempDatiBinario1.mappaDescrizioniSegnaleSx.get(entryDescrizione.getKey()))) {
					System.out.println("il segnale Sx di un binario non corrisponde (2)");
					String messaggioErrore = MessageFormat.format(testi.getString("ConfrontaScenari.errori.binari.segnaleSx.nonCoincidente"), localita1.mappaDescrizioni.values()
							.toString(), mapScenari.get(idScenario1), localita2.mappaDescrizioni.values().toString(), mapScenari.get(idScenario2), tempDatiBinario1.posizione);
					String messaggioErroreGrafico = MessageFormat.format(testi.getString("ConfrontaScenariGrafico.errori.binari.segnaleSx.nonCoincidente"), tempDatiBinario1.posizione);

					setColoreLocalita(localita1.idLocalita, LOW_IMPACT_PRIORITY);
					setColoreLocalita(localita2.idLocalita, LOW_IMPACT_PRIORITY);

					aggiungiCommentoLocalita(localita1, messaggioErroreGrafico);
					aggiungiCommentoLocalita(localita2, messaggioErroreGrafico);

					listaErrori.add(messaggioErrore);
				}
			}
		}

		// An empty list means no difference was found for this pair of localita.
		return listaErrori;
	}

}
