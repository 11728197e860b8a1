/*
 * Reads and writes three semicolon-separated CSV tables for automatic timetabling: headways
 * between two trainsets on an edge, minimum running times (MRT) of one trainset on an edge, and
 * station track penalisations per train category. Readers treat the first record as a header. They
 * match each text cell against descriptions under the code type `tipoCodice` in the network and
 * base data reached through `io`, log and skip rows that do not resolve, and drop rows equal to
 * one already kept. Writers add a `.csv` extension, create parent folders, and write the header
 * and then one line per item, turning ids back into descriptions. Readers print exceptions to
 * stderr and return the rows gathered so far, while writers log them.
 */
package com.cymelia.automaticTimetabling;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TipoPassaggio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.TreeMap;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

/**
 *
 *
 * This class deal with the import/export of data for/from the "Automatic
 * Timetabling" module
 *
 */
public class AutoTTDataImportExport {

	/**
	 * One separator is used for both reading and writing, so exported files parse back with the
	 * same format.
	 */
	private static final char CSV_SEPARATOR = ';';
	/**
	 * `newFormat` sets only the delimiter, with no quote character, so a cell holding a `;` would
	 * split into extra columns.
	 */
	private static final CSVFormat CSV_FORMAT = CSVFormat.newFormat(CSV_SEPARATOR);

	private InterfacciaOrario io;
	/**
	 * Selects which description of stations, lines, trainsets and categories is matched when
	 * reading and written when exporting.
	 */
	private IDatiTipoCodice tipoCodice;
	private final ParserLogFrame2 log;
	/**
	 * Supplies the message templates for the `AutoTTDataImport.*` keys used when rows are skipped
	 * or names are unknown.
	 */
	private ResourceBundle testi;

	public AutoTTDataImportExport(InterfacciaOrario io, IDatiTipoCodice tipoCodice, ResourceBundle testi,
			ParserLogFrame2 log) {
		this.io = io;
		this.tipoCodice = tipoCodice;
		this.testi = testi;
		this.log = log;
	}

	/**
	 * Returns an empty list for a null or missing file. Each data row must hold 15 columns in
	 * header order, and column 3 (track type) is read but ignored.
	 */
	public List<Headway> readHeadways(File fileHeadways) {
		List<Headway> headways = new ArrayList<>();
		if (fileHeadways != null && fileHeadways.exists()) {
			try (FileReader reader = new FileReader(fileHeadways)) {
				// All records are loaded into memory before any row is processed.
				Iterator<CSVRecord> records = new CSVParser(reader, CSV_FORMAT).getRecords().iterator();
				while (records.hasNext()) {
					CSVRecord record = records.next();
					// Record numbers start at 1, so the first line is dropped as a header whatever
					// it contains.
					if (record.getRecordNumber() == 1) {
						continue; // skip header row
					}

					// These are reset for every row, so a short row leaves its trailing fields
					// null, and the check below then rejects it.
					DatiLocalita fromLocalita = null;
					DatiLocalita toLocalita = null;
					DatiArco arco = null;
					IDatiComposizione composizione1 = null;
					IDatiComposizione composizione2 = null;
					TipoPassaggio tipoPassaggioDa1 = null;
					TipoPassaggio tipoPassaggioA1 = null;
					TipoPassaggio tipoPassaggioDa2 = null;
					TipoPassaggio tipoPassaggioA2 = null;
					Integer binarioDa1 = null;
					Integer binarioA1 = null;
					Integer binarioDa2 = null;
					Integer binarioA2 = null;
					Integer distanziamento = null;

					// Raw cell values are kept only to echo the row in the log message.
					List<String> valori = new ArrayList<String>();
					for (int i = 0; i < record.size(); i++) {
						String val = record.get(i);
						valori.add(val);
						switch (i) {
						case 0: // From
							fromLocalita = getDatiLocalita(val);
							break;
						case 1: // To
							toLocalita = getDatiLocalita(val);
							break;
						case 2: // Line name
							// This relies on columns 0 and 1 being processed earlier in the same
							// loop. An unknown station or line leaves the edge null.
							arco = getArcoTraLocalitaSuLinea(fromLocalita, toLocalita, getDatiLinea(val));
							break;
						// 3 = Track type; not used here
						case 4: // Trainset 1
							composizione1 = getComposizione(val);
							break;
						case 5: // Trainset 2
							composizione2 = getComposizione(val);
							break;
						case 6: // Stop type from 1
							tipoPassaggioDa1 = getTipoPassaggio(val);
							break;
						case 7: // Stop type to 1
							tipoPassaggioA1 = getTipoPassaggio(val);
							break;
						case 8: // Stop type from 2
							tipoPassaggioDa2 = getTipoPassaggio(val);
							break;
						case 9: // Stop type to 2
							tipoPassaggioA2 = getTipoPassaggio(val);
							break;
						case 10: // From track 1
							binarioDa1 = getInteger(val);
							break;
						case 11: // To track 1
							binarioA1 = getInteger(val);
							break;
						case 12: // From track 2
							binarioDa2 = getInteger(val);
							break;
						case 13: // To track 2
							binarioA2 = getInteger(val);
							break;
						case 14: // Time
							distanziamento = getInteger(val);
							break;
						}
					}

					// Stations, edge, trainsets, stop types and time are mandatory. A track may be
					// empty, meaning no track. For example, an empty column 10 gives null but
					// passes, while "A" in column 10, or a row that stops before column 10, fails.
					if (fromLocalita == null || toLocalita == null || arco == null || composizione1 == null
							|| composizione2 == null || tipoPassaggioDa1 == null || tipoPassaggioA1 == null
							|| tipoPassaggioDa2 == null || tipoPassaggioA2 == null || isTrackMissing(binarioDa1, record, 10)
							|| isTrackMissing(binarioA1, record, 11) || isTrackMissing(binarioDa2, record, 12)
							|| isTrackMissing(binarioA2, record, 13) || distanziamento == null) {
						log.logMessage(MessageFormat.format(testi.getString("AutoTTDataImport.skippingRow"),
								String.join(";", valori)));
						continue;
					} else {
						// The stop types are passed as from 1, from 2, to 1, to 2, which is not
						// the CSV column order of from 1, to 1, from 2, to 2.
						Headway headway = new Headway(arco.idArco, composizione1.getID(), composizione2.getID(),
								tipoPassaggioDa1, tipoPassaggioDa2, tipoPassaggioA1, tipoPassaggioA2, binarioDa1,
								binarioA1, binarioDa2, binarioA2, distanziamento);
						// The check relies on `Headway.equals` and scans the list, so the first of
						// two equal rows is kept and the later one is only logged.
						if (headways.contains(headway)) {
							log.logMessage(MessageFormat.format(testi.getString("AutoTTDataImport.duplicateHeadway"),
									String.join(";", valori)));
						} else {
							headways.add(headway);
						}
					}
				}
			} catch (Exception e) {
				// Any exception, including a missing message key, ends the read, and the rows
				// accepted so far are still returned.
				System.err.println("I will continue despite this exception: " + e.getMessage());
			}
		}
		return headways;
	}

	/**
	 * Returns the first station whose description equals the text exactly, case included, or null
	 * if none does. The whole station map is scanned on every call.
	 */
	private DatiLocalita getDatiLocalita(String descrizioneLocalita) {
		return io.getRete().getLocalita().values().stream()
				.filter(localita -> localita.getDescrizione(tipoCodice).equals(descrizioneLocalita)).findFirst()
				.orElse(null);
	}

	private DatiLinea getDatiLinea(String descrizioneLinea) {
		return io.getRete().getMappaLinee().values().stream()
				.filter(linea -> linea.getDescrizione(tipoCodice).equals(descrizioneLinea))
				.findFirst().orElse(null);
	}

	/**
	 * The direction matters: an edge A to B does not match a row that goes from B to A. Edges with
	 * no line never match.
	 */
	private DatiArco getArcoTraLocalitaSuLinea(DatiLocalita fromLocalita, DatiLocalita toLocalita, DatiLinea linea) {
		if (fromLocalita == null || toLocalita == null || linea == null) {
			return null;
		}
		return io.getRete().getArchi().values().stream()
				.filter(arco -> arco.idLinea != null && linea.getID() == arco.idLinea.intValue()
						&& arco.idLocalitaProvenienza == fromLocalita.idLocalita
						&& arco.idLocalitaDestinazione == toLocalita.idLocalita)
				.findFirst().orElse(null);
	}

	private IDatiComposizione getComposizione(String descrizioneComposizione) {
		// Callers treat a null result as an unresolved trainset and skip the row.
		return io.getDatiBase().getComposizioni().cerca(descrizioneComposizione, tipoCodice);
	}

	private TipoPassaggio getTipoPassaggio(String tipoPassaggioString) {
		// Any exception from unknown text becomes null, so the row is skipped instead of ending
		// the read.
		try {
			return TipoPassaggio.fromCSV(tipoPassaggioString);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * This is true only when the parsed value is null and the column is either absent or holds
	 * non-empty text that is not an integer. For example, "" gives false and "x" gives true.
	 */
	private boolean isTrackMissing(Integer binario, CSVRecord record, int index) {
		// An empty track column means the row has no track
		return binario == null && (index >= record.size() || !record.get(index).isEmpty());
	}

	/**
	 * Text is not trimmed, so " 5" returns null, as does an empty or null string.
	 */
	private Integer getInteger(String integerString) {
		try {
			return Integer.parseInt(integerString);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Works the same way as `readHeadways` with 10 columns: stations, line, an ignored track type,
	 * trainset, two stop types, two tracks and the time.
	 */
	public List<MRT> readMRTs(File fileMRTs) {
		List<MRT> mrts = new ArrayList<>();
		if (fileMRTs != null && fileMRTs.exists()) {
			try (FileReader reader = new FileReader(fileMRTs)) {
				Iterator<CSVRecord> records = new CSVParser(reader, CSV_FORMAT).getRecords().iterator();
				while (records.hasNext()) {
					CSVRecord record = records.next();
					if (record.getRecordNumber() == 1) {
						continue; // skip header row
					}

					DatiLocalita fromLocalita = null;
					DatiLocalita toLocalita = null;
					DatiArco arco = null;
					IDatiComposizione composizione = null;
					TipoPassaggio tipoPassaggioDa = null;
					TipoPassaggio tipoPassaggioA = null;
					Integer binarioDa = null;
					Integer binarioA = null;
					Integer mrt = null;

					List<String> valori = new ArrayList<String>();
					for (int i = 0; i < record.size(); i++) {
						String val = record.get(i);
						valori.add(val);
						switch (i) {
						case 0: // From
							fromLocalita = getDatiLocalita(val);
							break;
						case 1: // To
							toLocalita = getDatiLocalita(val);
							break;
						case 2: // Line name
							arco = getArcoTraLocalitaSuLinea(fromLocalita, toLocalita, getDatiLinea(val));
							break;
						// 3 = Track type; not used here
						case 4: // Trainset
							composizione = getComposizione(val);
							break;
						case 5: // Stop type from
							tipoPassaggioDa = getTipoPassaggio(val);
							break;
						case 6: // Stop type to
							tipoPassaggioA = getTipoPassaggio(val);
							break;
						case 7: // From track
							binarioDa = getInteger(val);
							break;
						case 8: // To track
							binarioA = getInteger(val);
							break;
						case 9: // Time
							mrt = getInteger(val);
							break;
						}
					}

					// Tracks in columns 7 and 8 follow the same empty-means-no-track rule as the
					// headway tracks.
					if (fromLocalita == null || toLocalita == null || arco == null || composizione == null
							|| tipoPassaggioDa == null || tipoPassaggioA == null || isTrackMissing(binarioDa, record, 7)
							|| isTrackMissing(binarioA, record, 8) || mrt == null) {
						log.logMessage(MessageFormat.format(testi.getString("AutoTTDataImport.skippingRow"),
								String.join(";", valori)));
						continue;
					} else {
						MRT mrtObj = new MRT(arco.idArco, composizione.getID(), tipoPassaggioDa, tipoPassaggioA,
								binarioDa, binarioA, mrt);
						if (mrts.contains(mrtObj)) {
							log.logMessage(MessageFormat.format(testi.getString("AutoTTDataImport.duplicateMRT"),
									String.join(";", valori)));
						} else {
							mrts.add(mrtObj);
						}
					}
				}
			} catch (Exception e) {
				System.err.println("I will continue despite this exception: " + e.getMessage());
			}
		}
		return mrts;
	}

	/**
	 * Overwrites the target file. The column order matches `readHeadways`, so an exported file can
	 * be read back. The track type column is written for reference only.
	 */
	void writeHeadways(File file, List<Headway> headways) {
		file = getFileWithCSVExtension(file);

		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		try (PrintWriter writer = new PrintWriter(file, "UTF-8")) {
			file.createNewFile();
			writer.println(
					"From;To;Line name;Track type;Trainset 1;Trainset 2;Stop type from 1;Stop type to 1;Stop type from 2;Stop type to 2;From track 1;To track 1;From track 2;To track 2;Time [s]");

			for (Headway headway : headways) {
				// Every headway's edge id must exist in the network, because the edge supplies the
				// stations, the line and the track type.
				DatiArco arco = io.getRete().getArchi().get(headway.getIdArco());
				StringBuilder line = new StringBuilder();
				line.append(io.getRete().getLocalita().get(arco.idLocalitaProvenienza).getDescrizione(tipoCodice));
				line.append(CSV_SEPARATOR)
						.append(io.getRete().getLocalita().get(arco.idLocalitaDestinazione).getDescrizione(tipoCodice));
				line.append(CSV_SEPARATOR)
						.append(arco.idLinea == null ? ""
								: io.getRete().getLineaById(arco.idLinea).getDescrizione(tipoCodice));
				line.append(CSV_SEPARATOR).append(arco.getTipo().getTipo().getDescrizioneExport());
				// The trainset is found by scanning all trainsets. `get()` throws if the id is
				// absent, which ends writing at this line, with the earlier lines already written.
				line.append(CSV_SEPARATOR)
						.append(io.getDatiBase().getComposizioni().getAll().stream()
								.filter(composizione -> composizione.getID() == headway.getIdComposizione1()).findFirst()
								.get().getDescrizione(tipoCodice));
				line.append(CSV_SEPARATOR)
						.append(io.getDatiBase().getComposizioni().getAll().stream()
								.filter(composizione -> composizione.getID() == headway.getIdComposizione2()).findFirst()
								.get().getDescrizione(tipoCodice));
				line.append(CSV_SEPARATOR).append(headway.getDaTipoPassaggio1().toCSV());
				line.append(CSV_SEPARATOR).append(headway.getATipoPassaggio1().toCSV());
				line.append(CSV_SEPARATOR).append(headway.getDaTipoPassaggio2().toCSV());
				line.append(CSV_SEPARATOR).append(headway.getATipoPassaggio2().toCSV());
				// A null track is written as an empty cell, which the reader accepts as no track.
				// From tracks are described at the origin station and to tracks at the destination
				// station.
				line.append(CSV_SEPARATOR)
						.append(headway.getIdBinarioProvenienza1() == null ? ""
								: io.getRete().getDescrizioneBinario(arco.idLocalitaProvenienza,
										headway.getIdBinarioProvenienza1(), tipoCodice.getID()));
				line.append(CSV_SEPARATOR)
						.append(headway.getIdBinarioDestinazione1() == null ? ""
								: io.getRete().getDescrizioneBinario(arco.idLocalitaDestinazione,
										headway.getIdBinarioDestinazione1(), tipoCodice.getID()));
				line.append(CSV_SEPARATOR)
						.append(headway.getIdBinarioProvenienza2() == null ? ""
								: io.getRete().getDescrizioneBinario(arco.idLocalitaProvenienza,
										headway.getIdBinarioProvenienza2(), tipoCodice.getID()));
				line.append(CSV_SEPARATOR)
						.append(headway.getIdBinarioDestinazione2() == null ? ""
								: io.getRete().getDescrizioneBinario(arco.idLocalitaDestinazione,
										headway.getIdBinarioDestinazione2(), tipoCodice.getID()));
				line.append(CSV_SEPARATOR).append(headway.getDistanziamento());
				writer.println(line.toString());
			}
		} catch (Exception e) {
			// `PrintWriter` is closed by try-with-resources, so the lines printed before the
			// failure remain in the file.
			log.logMessage("An exception has occurred: " + e.getMessage());
		}
	}

	/**
	 * Writes 11 columns. The last column, the edge length, follows the time and is ignored by
	 * `readMRTs`, which reads only columns 0 to 9.
	 */
	void writeMRTs(File file, List<MRT> mrts) {
		file = getFileWithCSVExtension(file);

		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		try (PrintWriter writer = new PrintWriter(file, "UTF-8")) {
			file.createNewFile();
			writer.println(
					"From;To;Line name;Track type;Trainset;Stop type from;Stop type to;From track;To track;Time [s];Edge length [m]");

			for (MRT mrt : mrts) {
				DatiArco arco = io.getRete().getArchi().get(mrt.getIdArco());
				StringBuilder line = new StringBuilder();
				line.append(io.getRete().getLocalita().get(arco.idLocalitaProvenienza).getDescrizione(tipoCodice));
				line.append(CSV_SEPARATOR)
						.append(io.getRete().getLocalita().get(arco.idLocalitaDestinazione).getDescrizione(tipoCodice));
				line.append(CSV_SEPARATOR)
						.append(arco.idLinea == null ? ""
								: io.getRete().getLineaById(arco.idLinea).getDescrizione(tipoCodice));
				line.append(CSV_SEPARATOR).append(arco.getTipo().getTipo().getDescrizioneExport());
				line.append(CSV_SEPARATOR)
						.append(io.getDatiBase().getComposizioni().getAll().stream()
								.filter(composizione -> composizione.getID() == mrt.getIdComposizione()).findFirst()
								.get().getDescrizione(tipoCodice));
				line.append(CSV_SEPARATOR).append(mrt.getDaTipoPassaggio().toCSV());
				line.append(CSV_SEPARATOR).append(mrt.getATipoPassaggio().toCSV());
				line.append(CSV_SEPARATOR).append(mrt.getIdBinarioProvenienza() == null ? ""
						: io.getRete().getDescrizioneBinario(arco.idLocalitaProvenienza, mrt.getIdBinarioProvenienza(),
								tipoCodice.getID()));
				line.append(CSV_SEPARATOR).append(mrt.getIdBinarioDestinazione() == null ? ""
						: io.getRete().getDescrizioneBinario(arco.idLocalitaDestinazione,
								mrt.getIdBinarioDestinazione(), tipoCodice.getID()));
				line.append(CSV_SEPARATOR).append(mrt.getMrt());
				// The edge length is exported for information only and is not needed for reimport.
				line.append(CSV_SEPARATOR).append(arco.lunghezza);
				writer.println(line.toString());
			}
		} catch (Exception e) {
			log.logMessage("An exception has occurred: " + e.getMessage());
		}
	}

	/**
	 * The suffix check is case-sensitive, so "data.CSV" becomes "data.CSV.csv". A changed file
	 * carries an absolute path.
	 */
	private File getFileWithCSVExtension(File file) {
		if (!file.getName().endsWith(".csv")) {
			file = new File(file.getAbsolutePath() + ".csv");
		}
		return file;
	}

	/**
	 * The file is a matrix: the header lists category descriptions from column 1 on, and each
	 * later row gives a station name and then integer penalties per category. The `io` parameter
	 * shadows the field, so all lookups here use the argument. The file is read as UTF-8, while
	 * the other readers use `FileReader` with the platform default charset.
	 */
	List<StationTrackPenalisations> readPenalisations(File fileStationTrackPenalisations, InterfacciaOrario io) {
		List<StationTrackPenalisations> penalisations = new ArrayList<>();
		List<IDatiCategoriaTreno> categories = new ArrayList<>();
		if (fileStationTrackPenalisations != null && fileStationTrackPenalisations.exists()) {
			try (InputStreamReader reader = new InputStreamReader(new FileInputStream(fileStationTrackPenalisations),
					"UTF-8")) {
				Iterator<CSVRecord> records = new CSVParser(reader, CSV_FORMAT).getRecords().iterator();
				while (records.hasNext()) {
					CSVRecord record = records.next();

					if (record.getRecordNumber() == 1) {
						// Headers
						for (int i = 1; i < record.size(); i++) {
							if (record.get(i) != null && !record.get(i).isEmpty()) {
								IDatiCategoriaTreno cat = io.getDatiBase().getCategorieTreno()
										.cercaPerDescrizione(tipoCodice, record.get(i));
								if (cat == null) {
									log.logMessage(MessageFormat
											.format(testi.getString("AutoTTDataImport.unknownCategory"), record.get(i)));
								}
								categories.add(cat);
							}
						}

						continue;
					}

					// The station is matched by exact description, the same way as in
					// `getDatiLocalita`.
					Optional<DatiLocalita> opt = io.getRete().getLocalita().values().stream()
							.filter(localita -> localita.getDescrizione(tipoCodice).equals(record.get(0))).findFirst();
					if (opt.isPresent()) {
						StationTrackPenalisations stp = new StationTrackPenalisations(opt.get());
						boolean hasData = false;
						for (int i = 1; i < record.size(); i++) {
							if (record.get(i) != null && !record.get(i).isEmpty()) {
								// A non-integer cell throws here, outside the inner try, so the
								// outer catch ends the whole read, and only the stations already
								// added are returned.
								int penalisationVal = Integer.parseInt(record.get(i));
								try {
									// Columns beyond the last header category and columns under an
									// unknown (null) category are ignored.
									if (categories.size() >= i) {
										IDatiCategoriaTreno category = categories.get(i - 1);
										if (category != null) {
											stp.setCategoryPenalisation(category.getID(), penalisationVal);
											hasData = true;
										}
									}
								} catch (Exception e) {
								}
							}
						}
						// A station is returned only if at least one known category got a value.
						if (hasData) {
							penalisations.add(stp);
						}
					} else {
						log.logMessage(
								MessageFormat.format(testi.getString("AutoTTDataImport.unknownStation"), record.get(0)));
					}
				}
			} catch (Exception e) {
				System.err.println("I will continue despite this exception: " + e.getMessage());
			}
		}
		return penalisations;
	}

	/**
	 * Writes one row for every station in the network, not only those in the list, and one column
	 * for every category. Cells without a penalisation stay empty. Stations and categories come
	 * from the field `io` through the ordering helpers, while the `io` parameter is not read here.
	 */
	void writePenalisations(File file, InterfacciaOrario io,
			List<StationTrackPenalisations> stationTrackPenalisationsList) {
		file = getFileWithCSVExtension(file);

		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		try (PrintWriter writer = new PrintWriter(file, "UTF-8")) {
			file.createNewFile();
			List<IDatiCategoriaTreno> categories = getCategorieOrdinate();
			writer.print("Station/Category;");
			// Each header cell ends with `;`, so the line has a trailing empty cell, which
			// `readPenalisations` skips as an empty header.
			categories.stream().forEach(category -> writer.print(category.getDescrizione(tipoCodice) + ";"));

			for (DatiLocalita localita : getLocalitaOrdinate()) {
				// The newline is written before each station row, so the header line is ended here
				// and the file has no final newline.
				writer.println("");
				writer.print(localita.getDescrizione(tipoCodice) + ";");
				// The station is matched with `DatiLocalita.equals`, and only the first matching
				// entry is used.
				Optional<StationTrackPenalisations> optStp = stationTrackPenalisationsList.stream()
						.filter(stationTrackPenalisations -> stationTrackPenalisations.getDatiLocalita()
								.equals(localita))
						.findFirst();
				for (IDatiCategoriaTreno category : categories) {
					if (optStp.isPresent()) {
						Integer penalisation = optStp.get().getPenalisationByCategory(category.getID());
						if (penalisation != null) {
							writer.print(penalisation);
						}
					}
					writer.print(';');
				}
			}
		} catch (Exception e) {
			log.logMessage("An exception has occurred: " + e.getMessage());
		}
	}

	private List<IDatiCategoriaTreno> getCategorieOrdinate() {
		// Order train categories by description
		Map<String, IDatiCategoriaTreno> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		io.getDatiBase().getCategorieTreno().getAll().stream()
				.forEach(categoria -> map.put(categoria.getDescrizione(tipoCodice), categoria));
		return new ArrayList<>(map.values());
	}

	private List<DatiLocalita> getLocalitaOrdinate() {
		// Order stations by description
		Map<String, DatiLocalita> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		// Only network locations for which `isStazione` is true are kept, and they are sorted by
		// description in the same case-insensitive way as the categories.
		io.getRete().getLocalita().values().stream().filter(localita -> io.getRete().isStazione(localita.idLocalita))
				.forEach(localita -> map.put(localita.getDescrizione(tipoCodice), localita));
		return new ArrayList<>(map.values());
	}
}
