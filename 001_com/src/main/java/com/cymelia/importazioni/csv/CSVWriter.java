/*
 * Exports the timetable of a chosen set of trains to a delimited CSV file, one row per route
 * location of each train. esporta opens the file and the printer, then builds a writer whose
 * constructor loads the localized header texts and caches the time formatter and line map.
 * scriviCsv then writes the header row and each train's rows in turn. For each train, scriviTreno
 * resolves the values shared by all its rows once, then for each route location looks up names,
 * times, dwell and travel times and the service in force. When interpolated locations are skipped,
 * the travel times of their outgoing edges are added to the preceding exported row.
 */
package com.cymelia.importazioni.csv;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.core.bitmask.TravelTimeInterpolator;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.format.TimeFormatter;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiCategoriaTreno;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoArco;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiPeriodicitaTreno;
import com.cymelia.strutture.IDatiComposizione;

import java.awt.Color;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

public class CSVWriter {

	/**
	 * Source of every network, train, collection and service lookup made while writing.
	 */
	private InterfacciaOrario interfacciaOrario;
	/**
	 * Export options read throughout: output file, separator, train set, description code type and
	 * whether interpolated locations are skipped.
	 */
	private CsvExport.InformazioniEsportazione exportInfo;
	/**
	 * Static, so it is shared by all instances and loaded only in the constructor; the static
	 * writeHeader therefore depends on a writer having been built first.
	 */
	private static ResourceBundle testi;
	private TimeFormatter formatOra;
	private DBConnector con;
	/**
	 * Line map cached once per export and read by getNomeLineaUscente.
	 */
	private Map<Integer, DatiLinea> mapLinee;

	private CSVWriter(InterfacciaOrario interfacciaOrario, CsvExport.InformazioniEsportazione exportInfo) {
		this.interfacciaOrario = interfacciaOrario;
		this.exportInfo = exportInfo;

		// The process exits with status 0 if the bundle or its VersioneProgramma key is missing,
		// or if that key differs from the running program's version; getString also throws
		// MissingResourceException for a missing key.
		try {
			testi = ResourceBundle.getBundle("com.cymelia.importazioni.csv.testi", TrenoMain.lingua);

			if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
				System.exit(0);
			}
		} catch (MissingResourceException e) {
			System.exit(0);
		}

		// One formatter shared by all four time columns, see calcolaOra.
		formatOra = new TimeFormatter("HH:mm:ss");
		con = new DBConnector(exportInfo.trenoBase.trenoMain.connection, exportInfo.trenoBase.scenario.idScenario);
		mapLinee = interfacciaOrario.getRete().getMappaLinee();
	}
	
	/**
	 * Returns true only when writing and closing finish without an exception; any exception,
	 * including one from opening the file or from a lookup, is printed and turns into false.
	 * Try-with-resources closes the printer on both paths, so a failed export can leave a partial
	 * file behind.
	 */
	static boolean esporta(InterfacciaOrario interfaccia, CsvExport.InformazioniEsportazione exportInfo) {
		// The delimiter is the first character of exportInfo.separator; any further characters are
		// ignored.
		try (CSVPrinter printer = new CSVPrinter(new FileWriter(exportInfo.file), CSVFormat.RFC4180.withDelimiter(exportInfo.separator.charAt(0)))) {

			CSVWriter exporter = new CSVWriter(interfaccia, exportInfo);
			exporter.scriviCsv(printer);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The header comes first, then each train's rows in the iteration order of
	 * exportInfo.setTreni.
	 */
	protected void scriviCsv(CSVPrinter printer) throws IOException {
		writeHeader(printer);

		for (TrenoRiferimento trenoRiferimento : exportInfo.setTreni) {
			scriviTreno(trenoRiferimento, printer);
		}
	}

	/**
	 * Writes 29 localized column titles. Their order must match the values list in scriviTreno, so
	 * a new column needs an entry in both places. Uses the static testi, so a constructor must
	 * already have run.
	 */
	private static void writeHeader(CSVPrinter printer) throws IOException {
		printer.printRecord(	
				Arrays.asList(
						testi.getString("CSVWriter.numeroTreno"),
						testi.getString("CSVWriter.localita"),
						testi.getString("CSVWriter.oraArrivo"),
						testi.getString("CSVWriter.oraPartenza"),
						testi.getString("CSVWriter.tipoPassaggio"),
						testi.getString("CSVWriter.binario"),
						testi.getString("CSVWriter.linea"),
						testi.getString("CSVWriter.classifica"),
						testi.getString("CSVWriter.composizione"),
						testi.getString("CSVWriter.colore"),
						testi.getString("CSVWriter.tempoDiSostaMinimo"),
						testi.getString("CSVWriter.tempoDiSostaAddizionale"),
						testi.getString("CSVWriter.tempoDiSostaSupplementare"),
						testi.getString("CSVWriter.tempoPercorrenzaMinimo"),
						testi.getString("CSVWriter.tempoPercorrenzaAggiunto"),
						testi.getString("CSVWriter.tempoPercorrenzaSupplementare"),
						testi.getString("CSVWriter.tempoPercorrenzaUlteriore"),
						testi.getString("CSVWriter.serviceCode"),
						testi.getString("CSVWriter.publishedArrival"),
						testi.getString("CSVWriter.publishedDeparture"),
						testi.getString("CSVWriter.interpolation"),
						testi.getString("CSVWriter.trainComment"),
						testi.getString("CSVWriter.edgeLength"),
						testi.getString("CSVWriter.collection"),
						testi.getString("CSVWriter.passaggio"),
						testi.getString("CSVWriter.toc"),
						testi.getString("CSVWriter.tpSpeed"),
						testi.getString("CSVWriter.maxSpeed"),
						testi.getString("CSVWriter.operatingDays")));	
	}

	/**
	 * Writes one record per route location of the train. Values that are the same for every row
	 * (number, category, notes, collection, colour, operator) are resolved once before the loop,
	 * and missing optional data becomes an empty cell.
	 */
	private void scriviTreno(TrenoRiferimento trenoRiferimento, CSVPrinter printer) throws IOException {
		String numeroTreno = interfacciaOrario.getGestoreTreni().getNumeroTreno(trenoRiferimento);
		Integer categoriaTreno = interfacciaOrario.getGestoreTreni().getCategoriaTreno(trenoRiferimento);

		// A train without a category gets an empty cell; otherwise the category must exist in the
		// registry.
		String descrizioneCategoria = categoriaTreno == null ? "" :
			interfacciaOrario.getAnagrafiche().getCategorieTreno().getCategoria(categoriaTreno)
			.getDescrizione(exportInfo.tipoCodice);

		String noteTreno = interfacciaOrario.getGestoreTreni().getNoteTreno(trenoRiferimento);
		// Each run of CR/LF characters becomes two literal backslashes so a note stays on one CSV
		// line; for example a, CR, LF, b becomes a\\b. The literal holds four backslashes because
		// replaceAll treats a backslash in the replacement as an escape.
		String noteFormattate = noteTreno == null ? "" : noteTreno.replaceAll("[\\r\\n]+", "\\\\\\\\");
		int collezioneTreno = interfacciaOrario.getGestoreTreni().getCollezioneTreno(trenoRiferimento);
		// The train's collection id must be present in the collection map, otherwise this throws
		// and the whole export returns false.
		String descrizione = interfacciaOrario.getGestoreCollezioni().getMappaCollezioni().get(collezioneTreno).descrizione;
		Color color = interfacciaOrario.getGestoreTreni().getColore(trenoRiferimento, false);
		// Operator id; its description fills the Toc column and is empty when the train has none.
		Integer idComposizione = interfacciaOrario.getGestoreTreni().getIdOperatore(trenoRiferimento);
		String descrizioneComposizione = idComposizione != null ? interfacciaOrario.getAnagrafiche().getGestori().getOperatore(idComposizione)
				.getDescrizione(exportInfo.tipoCodice) : "";

		List<DatiPercorsoLocalita> localitaList = interfacciaOrario.getGestoreTreni().getPercorso(trenoRiferimento);

		for (DatiPercorsoLocalita localita : localitaList) {
			// With skipInterpolato, interpolated locations produce no row; the getTempoPercorrenza
			// methods add their outgoing travel times to the previous row.
			if (exportInfo.skipInterpolato && localita.orarioInterpolato) {
				continue;
			}

			String nomeLocalita = getNomeLocalita(localita);
			String nomeBinarioPiazzamento = getNomeBinarioPiazzamento(localita);
			String nomeLineaUscente = getNomeLineaUscente(localita);
			String oraArrivo = calcolaOra(localita.oraArrivo);
			String oraPartenza = calcolaOra(localita.oraPartenza);
			String arrivoPubblicato = calcolaOra(localita.arrivoPubblicato);
			String partenzaPubblicata = calcolaOra(localita.partenzaPubblicata);
			String tipoPassaggioCsv = localita.tipoPassaggio.toCSV();
			String nomeComposizione = getNomeComposizione(localita);

			DatiPercorsoArco datiPercorsoArco = localita.datiPercorsoArco;
			// Length of the outgoing edge; it stays null, and the cell stays empty, at a location
			// without an outgoing edge.
			Integer lunghezzaArco = null;
			if(datiPercorsoArco != null) {
				lunghezzaArco = interfacciaOrario.getRete().getMappaArchi().get(datiPercorsoArco.idArco).lunghezza;
			}

			// The last periodicity in list order whose daPassaggio is not after this location
			// wins. For example, entries starting at passaggio 1 (service A) and 4 (service B)
			// give A for passaggio 3 and B for 5. With no match the cell is empty.
			Integer idServizio = null;
			for(DatiPeriodicitaTreno periodicita : interfacciaOrario.getGestoreTreni().getPeriodicita(trenoRiferimento)) {
				if(periodicita.daPassaggio <= localita.passaggio) {
					idServizio = periodicita.idServizio;
				}
			}

			String nomeServizio = idServizio == null ? "" : interfacciaOrario.getGestoreServizi().getServizio(idServizio).getNomeCompleto();

			// Values must stay in the same order as the titles in writeHeader. The travel-time,
			// service code and speed cells are empty when the location has no outgoing edge.
			printer.printRecord(
					Arrays.asList(
							// Numero treno
							numeroTreno,
							// Localita
							nomeLocalita, 
							// Ora arrivo
							oraArrivo,
							// Ora partenza
							oraPartenza,
							// Tipo passaggio
							tipoPassaggioCsv,
							// Nome binario
							nomeBinarioPiazzamento, 
							// Nome linea
							nomeLineaUscente,
							// Classifica
							descrizioneCategoria, 
							// Composizione
							nomeComposizione,
							// Colore
							color != null ? DatiCategoriaTreno.daColoreAStringaHex(color) : "", 
									// Tempo minimo di sosta
									toString(localita.tempoDiSostaMinimo), 
									// Tempo addizionale di sosta
									toString(localita.tempoDiSostaAddizionale), 
									// Tempo supplementare di sosta
									toString(localita.tempoDiSostaSupplementare), 
									// Tempo di percorrenza minimo
									datiPercorsoArco == null ? "" : toString(getTempoPercorrenzaMinimo(localitaList, localita.passaggio)), 
											// Tempo di percorrenza addizionale
											datiPercorsoArco == null ? "" : toString(getTempoPercorrenzaAddizionale(localitaList, localita.passaggio)), 
													// Tempo di percorrenza supplementare
													datiPercorsoArco == null ? "" : toString(getTempoPercorrenzaSupplementare(localitaList, localita.passaggio)), 
															// Tempo di percorrenza ulteriore
															datiPercorsoArco == null ? "" : toString(getTempoPercorrenzaUlteriore(localitaList, localita.passaggio)), 
																	// Service Code
																	datiPercorsoArco == null ? "" : datiPercorsoArco.getServiceCode() != null ? datiPercorsoArco.getServiceCode() : "",	
																			// Ora arrivo pubblicata
																			arrivoPubblicato,
																			// Ora partenza pubblicata
																			partenzaPubblicata,
																			// Orario interpolato
																			Boolean.toString(localita.orarioInterpolato),
																			// Note treno
																			noteFormattate,
																			// Lunghezza della tratta uscente
																			toString(lunghezzaArco),
																			// Collezioni
																			descrizione,
																			// Passaggio
																			toString(localita.passaggio),
																			// Toc
																			descrizioneComposizione,
																			// Tp speed
																			datiPercorsoArco == null ? "" : toString(localita.datiPercorsoArco.getVelocitaImpostazione()),
																			// Max speed
																			datiPercorsoArco == null ? "" : toString(localita.datiPercorsoArco.getVelocitaMassima()),
																			// Nome periodicita
																			nomeServizio));		
		}
	}

	/**
	 * Minimum travel time on the edge leaving location passaggio, read at index passaggio - 1, so
	 * passaggio must be the 1-based position in localitaList. Returns null at the last position
	 * (passaggio equal to the size) or when that location has no edge.
	 */
	private Integer getTempoPercorrenzaMinimo(List<DatiPercorsoLocalita> localitaList, int passaggio) {
		if (passaggio < localitaList.size() && localitaList.get(passaggio - 1).datiPercorsoArco != null) {
			Integer tempoPercorrenzaMinimoAggiunto = localitaList.get(passaggio - 1).datiPercorsoArco.tempoPercorrenzaMinimo;

			// When interpolated rows are skipped and the next location is interpolated, the next
			// edge's time is added recursively, chaining across runs of interpolated locations.
			// For example, with five locations and only location 2 interpolated, row 1 gets edge 1
			// plus edge 2, and the call for 2 stops because location 3 is not interpolated.
			// Checking passaggio + 1 against the size also keeps the recursive call inside the
			// list.
			if (exportInfo.skipInterpolato && passaggio + 1 < localitaList.size() && localitaList.get(passaggio).orarioInterpolato) {
				return somma(tempoPercorrenzaMinimoAggiunto, getTempoPercorrenzaMinimo(localitaList,  passaggio + 1));
			}

			return tempoPercorrenzaMinimoAggiunto;
		}
		return null;
	}
	
	/**
	 * Same walk as getTempoPercorrenzaMinimo, except that the additional time may be rescaled
	 * first.
	 */
	private Integer getTempoPercorrenzaAddizionale(List<DatiPercorsoLocalita> localitaList, int passaggio) {
		if (passaggio < localitaList.size() && localitaList.get(passaggio - 1).datiPercorsoArco != null) {
			DatiPercorsoLocalita localita = localitaList.get(passaggio - 1);
			Integer tempoPercorrenzaAddizionaleAggiunto;

			// Rescaled only when the additional value exists, the train has a family and that
			// family marks additional time as interpolated. The scaling takes the additional time,
			// the minimum time and the edge length from the network, which must contain the edge.
			if (localita.datiPercorsoArco != null && localita.datiPercorsoArco.tempoPercorrenzaAddizionale != null
					&& localita.idTreno.getIDFamiglia() != null
					&& interfacciaOrario.getGestoreFamiglie().isAddizionaleInterpolato(localita.idTreno.getIDFamiglia())) {

				tempoPercorrenzaAddizionaleAggiunto = TravelTimeInterpolator.scaleFixedPoint(localita.datiPercorsoArco.tempoPercorrenzaAddizionale,
						localita.datiPercorsoArco.tempoPercorrenzaMinimo,
						interfacciaOrario.getRete().getMappaArchi().get(localita.datiPercorsoArco.idArco).lunghezza);
			} else {
				tempoPercorrenzaAddizionaleAggiunto = localita.datiPercorsoArco.tempoPercorrenzaAddizionale;
			}

			if (exportInfo.skipInterpolato && passaggio + 1 < localitaList.size() && localitaList.get(passaggio).orarioInterpolato) {
				return somma(tempoPercorrenzaAddizionaleAggiunto, getTempoPercorrenzaAddizionale(localitaList,  passaggio + 1));
			}

			return tempoPercorrenzaAddizionaleAggiunto;
		}
		return null;
	}

	/**
	 * Same structure as getTempoPercorrenzaAddizionale, using the supplementary time and the
	 * family's isSupplementareInterpolato flag.
	 */
	private Integer getTempoPercorrenzaSupplementare(List<DatiPercorsoLocalita> localitaList, int passaggio) {
		if (passaggio < localitaList.size() && localitaList.get(passaggio - 1).datiPercorsoArco != null) {
			DatiPercorsoLocalita localita = localitaList.get(passaggio - 1);
			Integer tempoPercorrenzaSupplementareAggiunto;

			if (localita.datiPercorsoArco != null && localita.datiPercorsoArco.tempoPercorrenzaSupplementare != null
					&& localita.idTreno.getIDFamiglia() != null
					&& interfacciaOrario.getGestoreFamiglie().isSupplementareInterpolato(localita.idTreno.getIDFamiglia())) {

				tempoPercorrenzaSupplementareAggiunto = TravelTimeInterpolator.scaleFixedPoint(localita.datiPercorsoArco.tempoPercorrenzaSupplementare,
						localita.datiPercorsoArco.tempoPercorrenzaMinimo,
						interfacciaOrario.getRete().getMappaArchi().get(localita.datiPercorsoArco.idArco).lunghezza);
			} else {
				tempoPercorrenzaSupplementareAggiunto = localita.datiPercorsoArco.tempoPercorrenzaSupplementare;
			}

			if (exportInfo.skipInterpolato && passaggio + 1 < localitaList.size() && localitaList.get(passaggio).orarioInterpolato) {
				return somma(tempoPercorrenzaSupplementareAggiunto, getTempoPercorrenzaSupplementare(localitaList,  passaggio + 1));
			}

			return tempoPercorrenzaSupplementareAggiunto;
		}
		return null;
	}
	
	/**
	 * Same walk as getTempoPercorrenzaMinimo for the further time, with no rescaling.
	 */
	private Integer getTempoPercorrenzaUlteriore(List<DatiPercorsoLocalita> localitaList, int passaggio) {
		if (passaggio < localitaList.size() && localitaList.get(passaggio - 1).datiPercorsoArco != null) {
			Integer tempoPercorrenzaUlterioreAggiunto = localitaList.get(passaggio - 1).datiPercorsoArco.tempoPercorrenzaUlteriore;

			if (exportInfo.skipInterpolato && passaggio + 1 < localitaList.size() && localitaList.get(passaggio).orarioInterpolato) {
				return somma(tempoPercorrenzaUlterioreAggiunto, getTempoPercorrenzaUlteriore(localitaList,  passaggio + 1));
			}

			return tempoPercorrenzaUlterioreAggiunto;
		}
		return null;
	}

	/**
	 * Null-tolerant sum used when chaining skipped edges. It returns null only if both values are
	 * null, and otherwise ignores a missing one; for example, somma(null, 30) is 30.
	 */
	private Integer somma(Integer t1, Integer t2) {
		if (t1 == null && t2 == null) {
			return null;
		} else if (t1 == null) {
			return t2;
		} else if (t2 == null) {
			return t1;
		} else {
			return t1 + t2;
		}
	}

	/**
	 * Maps null to an empty cell instead of the text null.
	 */
	private String toString(Integer t) {
		if (t == null) {
			return "";
		}
		return t.toString();
	}


	/**
	 * Composition is looked up per location with the location's own train id and passaggio, so it
	 * can change along the route. With no composition the cell is empty; a composition without a
	 * description for the chosen code is written as # plus its id, for example #7.
	 */
	private String getNomeComposizione(DatiPercorsoLocalita localita) {
		TrenoRiferimento idTreno = localita.idTreno;
		IDatiComposizione composizione = interfacciaOrario.getGestoreTreni().getComposizioneTreno(idTreno, localita.passaggio).getComposizione();

		if (composizione != null) {
			String descrizione = composizione.getDescrizione(exportInfo.tipoCodice);
			if (descrizione == null) {
				return "#" + composizione.getID();
			}			
			return descrizione;
		}
		return "";
	}

	/**
	 * The location must exist in the network map. The description for the export's code type is
	 * preferred; otherwise the first value the map yields is used, which depends on the map's
	 * iteration order. An empty map gives an empty cell.
	 */
	private String getNomeLocalita(DatiPercorsoLocalita localita) {
		DatiLocalita datiLocalita = interfacciaOrario.getRete().getMappaLocalita().get(localita.idLocalita);

		if (datiLocalita.mappaDescrizioni.isEmpty()) {
			return "";
		}

		if (datiLocalita.mappaDescrizioni.containsKey(exportInfo.tipoCodice.getID())) {
			return datiLocalita.mappaDescrizioni.get(exportInfo.tipoCodice.getID());
		} else {
			return datiLocalita.mappaDescrizioni.values().iterator().next();
		}

	}

	/**
	 * Name of the line the outgoing edge belongs to, with the same code-type preference and
	 * first-value fallback as getNomeLocalita. A missing edge, edge entry, line id or line gives
	 * an empty cell.
	 */
	private String getNomeLineaUscente(DatiPercorsoLocalita localita) {
		if (localita.datiPercorsoArco == null) {
			return "";
		}

		DatiArco arco = interfacciaOrario.getRete().getMappaArchi().get(localita.datiPercorsoArco.idArco);

		if (arco == null) {
			return "";
		}

		Integer idLinea = arco.idLinea;

		if (idLinea == null || !mapLinee.containsKey(idLinea)) {
			return "";
		}

		DatiLinea linea = mapLinee.get(idLinea);

		if (linea.mappaDescrizioni.isEmpty()) {
			return "";
		}

		if (linea.mappaDescrizioni.containsKey(exportInfo.tipoCodice.getID())) {
			return linea.mappaDescrizioni.get(exportInfo.tipoCodice.getID());
		} else {
			return linea.mappaDescrizioni.values().iterator().next();
		}
	}

	/**
	 * Placement track name from the location's track map, with the same fallback rules. No track
	 * id, no map or an unknown id gives an empty cell.
	 */
	private String getNomeBinarioPiazzamento(DatiPercorsoLocalita localita) {
		if (localita.idBinarioPiazzamento == null) {
			return "";
		}

		Map<Integer, DatiBinario> binari = interfacciaOrario.getRete().getMappaBinari(localita.idLocalita);

		if (binari == null ||!binari.containsKey(localita.idBinarioPiazzamento)) {
			return "";
		}

		DatiBinario binario = binari.get(localita.idBinarioPiazzamento);

		if (binario.mappaDescrizioniBinario.isEmpty()) {
			return "";
		}

		if (binario.mappaDescrizioniBinario.containsKey(exportInfo.tipoCodice.getID())) {
			return binario.mappaDescrizioniBinario.get(exportInfo.tipoCodice.getID());
		} else {
			return binario.mappaDescrizioniBinario.values().iterator().next();
		}
	}

	/**
	 * Null times become empty cells; other times go through the HH:mm:ss formatter built in the
	 * constructor.
	 */
	private String calcolaOra(Integer ora) {
		return ora == null ? "" : formatOra.formatSecondOfDay(ora);
	}
}
