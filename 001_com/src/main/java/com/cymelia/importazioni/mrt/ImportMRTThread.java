package com.cymelia.importazioni.mrt;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiTipoCodice;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Reads simulated timetable files off the UI thread and stores, per family, the travel time in
 * seconds of each leg between consecutive stops.
 */
class ImportMRTThread extends Thread {
	private ImportaMRTFamiglieFrame parent;
	private ResourceBundle testi;
	private List<File> inputFilesList;
	private InterfacciaOrario io;
	private IDatiTipoCodice tipoCodice;

	public ImportMRTThread(ImportaMRTFamiglieFrame parent, ResourceBundle testi, InterfacciaOrario io,
			List<File> inputFilesList, IDatiTipoCodice tipoCodice) {
		super();
		this.parent = parent;
		this.testi = testi;
		this.io = io;
		this.inputFilesList = inputFilesList;
		this.tipoCodice = tipoCodice;
	}

	@Override
	public void run() {
		try {
			// prendo la mappa delle localita' con le chiavi la descrizione
			Map<String, Integer> mapLocalitaId = new HashMap<>();
			// Keys are the descriptions in the chosen code type, so two places sharing a
			// description keep only the last one read.
			for (Entry<Integer, DatiLocalita> localitaEntry : io.getGestoreLocalita().getLocalita().entrySet())
				mapLocalitaId.put(localitaEntry.getValue().getDescrizione(tipoCodice), localitaEntry.getKey());

			// set con oggetti treno che non e' possibile importare
			Set<TrenoRiferimento> skipTreni = new HashSet<>();

			// per ogni treno simulato, la lista dei tempi di percorrenza in
			// secondi tra fermate consecutive del percorso
			Map<TrenoRiferimento, List<Integer>> newArriviPercorsoTreniSimulati = new HashMap<>();

			for (File inputFile : inputFilesList) {
				parent.writeLog(MessageFormat.format(testi.getString("ImportMRTThread.importFileIniziato"),
						inputFile.getAbsolutePath()));

				BufferedReader inputStream = new BufferedReader(
						new InputStreamReader(new FileInputStream(inputFile)));
				String line;
				// Every line up to and including the first one starting with "Course" is header
				// and is skipped.
				boolean isInHeader = true;

				// variabili a livello di treno
				TrenoRiferimento previousTreno = null;
				Integer previousOrarioPartenza = null;

				// leggo le righe del file in 2 fasi:
				// 1. non sono dopo l'intestazione
				// 2. sono dopo l'intestazione

				while ((line = inputStream.readLine()) != null) {
					// salto le righe dell'intestazione
					if (isInHeader) {
						if (line.startsWith("Course"))
							isInHeader = false;

						continue;
					}

					// salto le righe con il primo campo vuoto
					List<String> lineTokens = Arrays.asList(line.split("\t"));
					if (lineTokens.isEmpty() || lineTokens.get(0).trim().isEmpty())
						continue;

					// Columns 0, 1, 7 and 9 are read, so fewer than ten tokens cannot be parsed.
					if (lineTokens.size() < 10) {
						parent.writeLog(MessageFormat.format(testi.getString("ImportMRTThread.rigaTroppoCorta"), line));
						continue;
					}

					// l'orario di arrivo e' nella colonna 7, quello di
					// partenza nella colonna 9
					String treno = lineTokens.get(0);
					String nomeLocalita = lineTokens.get(1);

					Integer arrivo, partenza;
					try {
						// Fractional times are truncated toward zero, so 125.9 becomes 125
						// seconds.
						arrivo = (int) (Double.parseDouble(lineTokens.get(7)));
						partenza = (int) (Double.parseDouble(lineTokens.get(9)));
					} catch (Exception e) {
						// gli orari di arrivo e partenza devono essere dei
						// numeri altrimenti la riga viene ignorata
						continue;
					}
					// -1 indica un orario assente
					if (arrivo == -1)
						arrivo = null;
					if (partenza == -1)
						partenza = null;

					// recupero l'oggetto treno con quel numero treno
					TrenoRiferimento currentTreno = io.getGestoreTreni().getTreno(treno);
					if (currentTreno == null) {
						parent.writeLog(
								MessageFormat.format(testi.getString("ImportMRTThread.numeroTrenoNonEsistente"), treno));
						// Clearing the previous train makes the next valid row start a fresh list
						// even if it is the same train.
						previousTreno = null;
						continue;
					}
					if (skipTreni.contains(currentTreno))
						// non è possibile fare questo treno
						continue;

					// importo solo treni che hanno una famiglia e di cui la
					// famiglia ha un solo blocco

					if (currentTreno.getIDFamiglia() == null) {
						parent.writeLog(
								MessageFormat.format(testi.getString("ImportMRTThread.numeroTrenoNonFamiglia"), treno));
						skipTreni.add(currentTreno);
						continue;
					}

					// se il treno appartiene a una famiglia con piu' di un blocco
					if (io.getGestoreFamiglie().getBlocchi(currentTreno.getIDFamiglia()).size() > 1) {

						parent.writeLog(MessageFormat.format(
								testi.getString("ImportMRTThread.trenoConFamigliaMultiBlocco"), treno,
								io.getGestoreFamiglie().getNomeFamiglia(currentTreno.getIDFamiglia().intValue()),
								io.getGestoreFamiglie().getBlocchi(currentTreno.getIDFamiglia().intValue()).size()));
						skipTreni.add(currentTreno);
						continue;
					}

					// Rows of one train must be consecutive; when it reappears after another train
					// its list is restarted and earlier times are lost.
					if ((previousTreno != null) && previousTreno.equals(currentTreno)) {
						// e' ancora il treno precedente
						if (arrivo == null) {
							// senza arrivo uso la partenza
							arrivo = partenza;
						}
					} else {
						// nuovo treno: inizio una nuova lista di tempi
						newArriviPercorsoTreniSimulati.put(currentTreno, new ArrayList<>());
						previousOrarioPartenza = null;
					}
					List<Integer> treniSimulati = newArriviPercorsoTreniSimulati.get(currentTreno);
					List<DatiPercorsoLocalita> percorsoTreno = io.getGestoreTreni().getPercorso(currentTreno);
					// The list holds one entry less than the stops matched, so this catches a
					// simulated run longer than the stored route.
					if (percorsoTreno.size() <= treniSimulati.size() + (previousOrarioPartenza == null ? 0 : 1)) {
						parent.writeLog(MessageFormat
								.format(testi.getString("ImportMRTThread.percorsoTrenoSimulatoTroppoLungo"), treno));
						previousTreno = null;

						// rimuovo l'elemento da newArriviPercorsoTreniSimulati
						newArriviPercorsoTreniSimulati.remove(currentTreno);
						skipTreni.add(currentTreno);
						continue;
					}

					// se non trovo la localita' salto il treno
					Integer idLocalita = mapLocalitaId.get(nomeLocalita);
					if (idLocalita == null) {
						parent.writeLog(MessageFormat.format(
								testi.getString("ImportMRTThread.nomeLocalitaNonTrovatoSaltoTreno"), nomeLocalita, treno));
						previousTreno = null;
						newArriviPercorsoTreniSimulati.remove(currentTreno);
						skipTreni.add(currentTreno);
						continue;
					}

					// The first row matches route index 0; later rows match index size+1, since
					// after the first stop the list trails the matched stops by one.
					DatiPercorsoLocalita percorso = percorsoTreno
							.get(treniSimulati.size() + (previousOrarioPartenza == null ? 0 : 1));
					if (percorso.idLocalita != idLocalita) {
						// la localita' non corrisponde alla fermata attesa del percorso
						parent.writeLog(MessageFormat.format(testi.getString("ImportMRTThread.localitaErrataPercorso"),
								nomeLocalita, treniSimulati.size() + 1, treno,
								io.getGestoreLocalita().getLocalita().get(
										percorsoTreno.get(treniSimulati.size() + (previousOrarioPartenza == null ? 0 : 1))
												.idLocalita)
										.getDescrizione(tipoCodice)));
						previousTreno = null;
						newArriviPercorsoTreniSimulati.remove(currentTreno);
						skipTreni.add(currentTreno);
						continue;
					}

					// Only the first stop may lack a departure; without one a later leg has no
					// start time.
					if ((previousOrarioPartenza == null) && (!treniSimulati.isEmpty())) {
						parent.writeLog(MessageFormat.format(testi.getString("ImportMRTThread.orarioPartenzaNonValido"),
								treniSimulati.size() + 1, treno));
						previousTreno = null;

						// rimuovo l'elemento da newArriviPercorsoTreniSimulati
						newArriviPercorsoTreniSimulati.remove(currentTreno);
						skipTreni.add(currentTreno);
						continue;
					}

					// An intermediate stop needs an arrival, already replaced by its departure
					// when that was missing.
					if ((arrivo == null) && (!treniSimulati.isEmpty())) {
						parent.writeLog(MessageFormat.format(testi.getString("ImportMRTThread.orarioArrivoNonValido"),
								treniSimulati.size() + 1, treno));
						previousTreno = null;

						// rimuovo l'elemento da newArriviPercorsoTreniSimulati
						newArriviPercorsoTreniSimulati.remove(currentTreno);
						skipTreni.add(currentTreno);
						continue;
					}
					// tempo di percorsenza dalla partenza precedente, anche a
					// cavallo della mezzanotte
					if ((previousOrarioPartenza != null) && (arrivo != null))
						treniSimulati.add(
								arrivo - previousOrarioPartenza + ((arrivo < previousOrarioPartenza) ? 86400 : 0));

					// A null departure here is caught on the next row of the same train.
					previousOrarioPartenza = partenza;
					previousTreno = currentTreno;
				}
				// Not reached when an exception aborts the file, which is then left open.
				inputStream.close();
			}

			salvaTempiPercorrenzaFamiglie(getTempiPercorrenzaFamiglie(newArriviPercorsoTreniSimulati));
			parent.importCompleted(true);
		} catch (Exception e) {
			// Any failure ends the whole import; families already saved stay saved.
			parent.writeLog("Exception: " + e.getMessage());
			parent.importCompleted(false);
		}
	}

	/**
	 * Merges per-train leg times into one list per family, keeping the largest time for each leg.
	 */
	private Map<Integer, List<Integer>> getTempiPercorrenzaFamiglie(
			Map<TrenoRiferimento, List<Integer>> newArriviPercorsoTreniSimulati) {
		Map<Integer, List<Integer>> newScambiFamilia = new HashMap<>();
		for (Entry<TrenoRiferimento, List<Integer>> tSimulatoEntry : newArriviPercorsoTreniSimulati.entrySet()) {
			// per ogni famiglia tengo, tratta per tratta, il tempo di
			// percorrenza massimo tra i treni simulati

			Integer idFamilia = tSimulatoEntry.getKey().getIDFamiglia();
			// percorso simulato
			List<Integer> tempiPercorrenze = tSimulatoEntry.getValue();

			// il percorso simulato deve coprire tutto il percorso della famiglia
			if (tempiPercorrenze.size() != io.getGestoreFamiglie().getPercorsoFamiglia(idFamilia.intValue()).size() - 1) {
				parent.writeLog(MessageFormat.format(testi.getString("ImportMRTThread.percorsoTrenoNonCompleto"),
						io.getGestoreTreni().getNumeroTreno(tSimulatoEntry.getKey())));
				continue;
			}

			// Trains without a progressive number run the family route backwards, so their legs
			// are reversed to match its order.
			if (tSimulatoEntry.getKey().getProgressivaTrenoFamiglia() == null)
				// me lo trovo a ritroso, quindi devo andare da
				// arrivo alla partenza
				Collections.reverse(tempiPercorrenze);

			// famiglia gia' trovata: tengo il massimo per ogni tratta
			if (newScambiFamilia.containsKey(idFamilia)) {
				List<Integer> percorsoMedioSecondi = newScambiFamilia.get(idFamilia);
				// Both lists have the same length, guaranteed by the completeness check above.
				for (int i = 0; i < percorsoMedioSecondi.size(); i++)
					percorsoMedioSecondi.set(i,
							Math.max(percorsoMedioSecondi.get(i), tempiPercorrenze.get(i)));
				newScambiFamilia.put(idFamilia, percorsoMedioSecondi);
			} else
				newScambiFamilia.put(idFamilia, tempiPercorrenze);
		}
		return newScambiFamilia;
	}

	/**
	 * Writes each family's leg times in its own transaction; a failing family is logged and the
	 * others still go through.
	 */
	private void salvaTempiPercorrenzaFamiglie(Map<Integer, List<Integer>> newScambiFamilia) {
		for (Entry<Integer, List<Integer>> entry : newScambiFamilia.entrySet()) {
			int idFamilia = entry.getKey();
			List<Integer> tempiPercorrenzaFamiglia = entry.getValue();
			LinkedList<DatiFamigliaPercorsoLocalita> percorsoFamiglia = io.getGestoreFamiglie()
					.getPercorsoFamiglia(idFamilia);
			try {
				io.getTransazione().inizia();
				for (DatiFamigliaPercorsoLocalita percorso : percorsoFamiglia) {
					// prima tolgo gli orari interpolati
					if (percorso.orarioInterpolato)
						io.getGestoreFamiglie().setOrarioInterpolato(idFamilia, percorso.passaggio, false);
				}

				// salvo il tempo di percorrenza di ogni tratta
				for (int i = 0; i < tempiPercorrenzaFamiglia.size(); i++) {
					int secondi = tempiPercorrenzaFamiglia.get(i);
					// Leg numbers start at 1, so list index 0 is leg 1.
					io.getGestoreFamiglie().setTempoPercorrenza(idFamilia, i + 1, secondi);
				}

				// commit
				io.getTransazione().conferma();
			} catch (ErroreFamigliaNonValida e) {
				parent.writeLog("Exception: " + e.getMessage());
			}
		}
	}
}
