/*
 * Imports a gzipped CSV feed of actual train movements and turns each correction record into an
 * actual-time row in tblCircolato for a timetable train. The constructor indexes the editor's
 * single trains by the schedule ids kept in their notes. parse then reads every line inside one
 * transaction: processaLinea matches the line to a train and a route stop (passaggio), works out
 * the event time and delay, and queues an upsert on the departure or arrival statement.
 * fixTransiti is a separate pass that makes arrival and departure agree at pass-through stops.
 * Messages go to eventSink through publish or publishImportant, which drop a message equal to the
 * previous one.
 */
package com.cymelia.importazioni.NetworkRail;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.tasks.CountingInputStream;
import com.cymelia.fondamentali.tasks.ProgressUpdater;
import com.cymelia.importazioni.DatiScostamento;
import com.cymelia.modello.editor.EditorTreni;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiPeriodicitaTreno;
import com.cymelia.strutture.DatiScenario;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

public class NetworkRailCircolatoParser {

	private final Connection con;
	private final InterfacciaOrario interfacciaOrario;
	private final DatiScenario datiScenario;
	private final boolean verbose;
	protected final ProgressUpdater progressUpdater;
	protected final Consumer<Object[]> eventSink;
	/**
	 * Route of each matched train, filled lazily by processaLinea so each route is read from the
	 * editor once per parser instance.
	 */
	private final Map<TrenoRiferimento, List<DatiPercorsoLocalita>> mapPercorsiTreni;
	private final SimpleDateFormat stf;
	private final SimpleDateFormat sdf;
	private final EditorTreni treni;
	private final boolean orarioPubblicato;
	private final int idTipoCodiceTiploc;
	private final int idTipoCodiceStanox;
	/**
	 * Schedule id, built as trainId_originDep_yyMMdd, mapped to its train; filled only in the
	 * constructor.
	 */
	private final Map<String, TrenoRiferimento> scheduleIdtoIdTreno = new HashMap<String, TrenoRiferimento>();

	protected NetworkRailCircolatoParser(Connection con,  InterfacciaOrario interfacciaOrario,
			int idTipoCodiceTiploc, int idTipoCodiceStanox, boolean orarioPubblicato,
			DatiScenario datiScenario, ProgressUpdater pu, Consumer<Object[]> es, boolean verbose) {
		this.con = con;
		this.interfacciaOrario = interfacciaOrario;
		treni = interfacciaOrario.getEditor();
		progressUpdater = pu;
		eventSink = es;
		this.verbose = verbose;
		this.orarioPubblicato = orarioPubblicato;
		this.datiScenario = interfacciaOrario.getScenario();
		this.idTipoCodiceTiploc = idTipoCodiceTiploc;
		this.idTipoCodiceStanox = idTipoCodiceStanox;
		mapPercorsiTreni = new HashMap<TrenoRiferimento, List<DatiPercorsoLocalita>>();
		stf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		sdf = new SimpleDateFormat("yyyy-MM-dd");

		//Important step: associate every train with its schedule ids
		for (TrenoRiferimento t : interfacciaOrario.getEditor().getTreni()) {
			// Only single trains are indexed, so feed records for any other train are reported as
			// unknown.
			if (!t.isTrenoSingolo()) continue;
			String noteTreno = interfacciaOrario.getEditor().getNoteTreno(t);
			if (noteTreno == null || noteTreno.isEmpty()) continue;
			// Notes hold ids separated by ", ", so "X_1_A, Y_2_B" yields two keys; if two trains
			// list the same id, the one iterated later wins.
			for (String id : noteTreno.split(", ")) {
				if (id.isEmpty()) continue;
				scheduleIdtoIdTreno.put(id, t);
			}
		}
	}

	/**
	 * Progress is counted in KiB of compressed bytes, because CountingInputStream sits under the
	 * GZIP stream; this matches the stage maximum taken from the file length.
	 */
	protected void parse(File importFile, String archiveFileName) {
		final long startTimestamp = System.currentTimeMillis();
		int recordIn=0;
		int recordOut=0;
		// contatore per progress bar
		progressUpdater.startStageWithMax("Read " + archiveFileName, (int) (importFile.length() / 1024));
		try {
			// Saved so the finally block can restore the caller's auto-commit mode whether the
			// import succeeds or fails.
			boolean oldAutoCommit = con.getAutoCommit();
			try {
				try (CountingInputStream cis = new CountingInputStream(new FileInputStream(importFile))) {
					try (BufferedReader r = new BufferedReader(new InputStreamReader(new GZIPInputStream(cis)))) {
						try (PreparedStatement ps = con.prepareStatement(INSERT_PARTENZA)){
							try (PreparedStatement ps2 = con.prepareStatement(INSERT_ARRIVO)){

								// With auto-commit off, every executed batch belongs to one
								// transaction, so any exception below rolls back the whole file,
								// including batches already sent.
								con.setAutoCommit(false);
								String line;
								int batchTransaction =0;
								final int batchSize=10000;
								while ((line = r.readLine()) != null) {
									// recordIn counts every line, including malformed or skipped
									// ones; processaLinea returns true only when it added a row to
									// ps or ps2.
									final boolean readOut =processaLinea(line, recordIn++, ps, ps2);
									if (readOut) {
										recordOut++;
										batchTransaction++;
									}
									// Only accepted rows count towards the batch, and both
									// statements are flushed every 10000 of them to bound the
									// memory held in pending batches.
									if (batchTransaction>=batchSize) {
										ps2.executeBatch();
										ps.executeBatch();
										batchTransaction=0;
										progressUpdater.setProgress((int) (cis.getBytesRead() / 1024));
									}
								}
								// Flushes the final partial batches before the commit, since rows
								// still queued would otherwise never be written.
								ps2.executeBatch();
								ps.executeBatch();

								progressUpdater.setProgress((int) (cis.getBytesRead() / 1024));
								con.commit();
							}
						}
					}
				}
			}catch (Exception e) {
				con.rollback();
				Logger.getLogger("mainLogger").log(Level.SEVERE, "Import of " + archiveFileName + " failed", e);
				publish("FATAL: " + e.getMessage());
				return;
			}
			finally {
				con.setAutoCommit(oldAutoCommit);
			}
			//Stampe risultati ed eccezioni
			final long endTimestamp = System.currentTimeMillis();
			final long duration=endTimestamp-startTimestamp;
			// Records written per second, guarded against a zero duration; for example, 50000 rows
			// in 2500 ms gives 20000.
			final long throughput = duration==0?0:(recordOut*1000)/duration;
			publish("Import completed in " + duration + " millis, " + recordIn + " records in, " + recordOut + " records out. " + throughput + " records per second");
		}catch (SQLException e) {
			publish("FATAL: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Meant to run after parse. For pass-through rows ('T') of this scenario whose two delays
	 * differ or where one side is missing, it sets both times to the average of arrival and
	 * departure and both delays to the average of the two delays. COALESCE makes a missing side
	 * take the other's value, so arrival delay 60 and departure delay 120 become 90 each, and a
	 * lone 60 stays 60.
	 */
	protected void fixTransiti() {
		progressUpdater.startStageWithFlag("Check actual timetable", true);
		try {
			boolean oldAutoCommit = con.getAutoCommit();
			try {
				try (PreparedStatement ps = con.prepareStatement(FIX_TRANSITI)){
					ps.setInt(1, datiScenario.idScenario);
					ps.executeUpdate();
				}
			}finally {
				con.setAutoCommit(oldAutoCommit);
			}
		}catch (SQLException e) {
			publish("FATAL: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Last message sent to eventSink; only a repeat of the immediately previous message is
	 * suppressed.
	 */
	private String[] lastEvent = null;

	/**
	 * Diagnostic messages are dropped unless verbose is set, but they still use lastEvent for
	 * duplicate checks.
	 */
	private void publish(String... s) {
		if (!verbose) return;
		if (lastEvent == null || !Arrays.equals(lastEvent, s)) {
			eventSink.accept(s);
			lastEvent = s;
		}
	}

	/**
	 * Sent whatever the verbose setting, and shares lastEvent with publish.
	 */
	private void publishImportant(String... s) {
		if (lastEvent == null || !Arrays.equals(lastEvent, s)) {
			eventSink.accept(s);
			lastEvent = s;
		}
	}

	/**
	 * Returns true only when a row was queued. Columns used: 0 record identity, 1 TIPLOC, 2
	 * STANOX, 3 platform, 4 event type, 5 train id, 8 start date, 9 origin departure, 10 the time
	 * used as the event time, 11 scheduled time, 12 the time that sets the event day. Because
	 * split drops trailing empty fields, a line ending in empty columns fails the length check.
	 */
	private boolean processaLinea(String line, int lineNumber, PreparedStatement ps, PreparedStatement ps2) {
		String[] s = line.split(",");
		if (s.length < 13) {
			publish("Line " + lineNumber + " malformed. Expecting 13 fields, got " + s.length + ".");
			return false;
		}
		final String recordIdentity = s[0];
		final String eventType = s[4];
		final String trainId = s[5];
		final String originDep = s[9];
		final String startDate = s[8];
		final String correctionInd = s[7];
		final String trsrutIdentity = s[6];
		final String platform = s[3].trim();
		final String actualTime2;
		final String plannedTime;
		final String actualTime;

		// Any other event type is skipped without a message.
		if (eventType.equals("ARRIVAL") || eventType.equals("DESTINATION") || eventType.equals("DEPARTURE")) {
			plannedTime = s[11];
			actualTime = s[12];
			actualTime2 = s[10];
		}
		else {
			return false;
		}
		// Only records whose identity is CORR are processed; all others fall through to return
		// false.
		if (recordIdentity.equals("CORR")) {
			//Data cleansing
			if (plannedTime.isEmpty()) {
				publish("Line " + lineNumber + " malformed. Missing planned time.");
				return false;
			}

			if (startDate == null || startDate.isEmpty()) return false;
			//Identity
			final String id = String.format("%s_%s_%s", trainId, originDep, startDate.replaceAll("-", "").substring(2));
			final TrenoRiferimento trenoRiferimento = scheduleIdtoIdTreno.get(id);
			if (trenoRiferimento == null) {
				publish("Unknown train ID: " + id);
				return false;
			}
			//Punti comuni e condivisi
			final String tiploc = s[1];
			final String stanox = s[2];
			//Attenzione che qui ci può stare un treno diverso dal treno della linea precedente (direzioni diverse ma stesso schedule id)
			final List<DatiPercorsoLocalita> percorso = mapPercorsiTreni.computeIfAbsent(trenoRiferimento, treni::getPercorso);
			try {
				// Parse failures throw a RuntimeException, which the handler at the end of this
				// try reports as an internal error before skipping the line.
				final Instant actualTimeStamp = Instant.parse(actualTime);
				final Instant scheduledDepTimeStamp = Instant.parse(plannedTime);
				final Instant plannedTimeStamp = Instant.parse(actualTime2);
				// The event day is the London local date of column 12; it selects the scenario day
				// (giornata).
				final LocalDate event_day = LocalDateTime.ofInstant(actualTimeStamp, ZoneId.of("Europe/London")).toLocalDate();

				final LocalTime scheduledTime = LocalDateTime.ofInstant(scheduledDepTimeStamp, ZoneId.of("Europe/London")).toLocalTime();

				final boolean isDeparture = eventType.equals("DEPARTURE");
				// The scheduled time as seconds after London midnight, used to choose among
				// repeated visits to the same location.
				final long seconds = Duration.between(LocalTime.MIDNIGHT, scheduledTime).getSeconds();
				// Matches by STANOX first and uses the TIPLOC only when no stop on the route
				// carries that STANOX.
				int numeroPassaggio = findPassaggio(percorso, isDeparture, seconds, stanox, idTipoCodiceStanox);
				//Try matching with the TIPLOC
				if (numeroPassaggio == -1) {
					numeroPassaggio = findPassaggio(percorso, isDeparture, seconds, tiploc, idTipoCodiceTiploc);
				}

				if (numeroPassaggio == -1) {
					publishImportant(String.format("Train %s (%s) does not pass station %s", id,
							interfacciaOrario.getEditor().getNumeroTreno(trenoRiferimento),
							tiploc));
					return false;
				}

				// Relies on passaggio n being stored at index n-1 of the route list.
				final DatiPercorsoLocalita dl = percorso.get(numeroPassaggio - 1);

				// Days since the scenario start; for example, an event two days after dataInizio
				// gives 2. Events outside [0, durata) are dropped silently.
				final int giornata = (int) ChronoUnit.DAYS.between(datiScenario.dataInizio.toLocalDate(), event_day);
				if (giornata < 0 || giornata >= datiScenario.durata) {
					return false;
				}

				// Only a warning: the row is still written even if the periodicity says the train
				// does not run that day.
				if (!circolaNellaGiornata(trenoRiferimento, giornata, numeroPassaggio)) {
					publishImportant(String.format("Train %s (%s) does not run on day %s", id, interfacciaOrario.getEditor().getNumeroTreno(trenoRiferimento), event_day));
				}

				// A gap of more than two minutes on the 24-hour circle between the route time and
				// the feed's scheduled time is reported, but the row is still written.
				if (distance((isDeparture ? dl.oraPartenza : dl.oraArrivo), seconds) > 120) {
					// Wrong description scheduled time
					publishImportant(String.format("Train %s (%s) has wrong planned time at %s: %s", id,
							interfacciaOrario.getEditor().getNumeroTreno(trenoRiferimento),
							tiploc, plannedTime));
				}

				// Seconds of day in London local time, shifted below by whole days to lie within 12 hours of the
				// route time. For example, a route time of 86000 and an event at 300 gives 300 <
				// 42800, so the value becomes 86700, past midnight.
				final int actualEventTime = plannedTimeStamp.atZone(ZoneId.of("Europe/London")).toLocalTime().toSecondOfDay();
				int epoch = actualEventTime;
				if (isDeparture && dl.oraPartenza != null) {
					while (epoch < dl.oraPartenza - 43200) {
						epoch += 86400;
					}
					while (epoch > dl.oraPartenza + 43200) {
						epoch -= 86400;
					}
				}
				else if (!isDeparture && dl.oraArrivo != null) {
					while (epoch < dl.oraArrivo - 43200) {
						epoch += 86400;
					}
					while (epoch > dl.oraArrivo + 43200) {
						epoch -= 86400;
					}
				}

				// Delay, wrap 12/12
				long delay = ChronoUnit.SECONDS.between(scheduledDepTimeStamp, plannedTimeStamp);
				// With published times, the delay is measured against the public time instead. For
				// example, feed scheduled 600, actual 660 and a published time of 540 give 60 +
				// (600 - 540) = 120. The wrap that follows keeps the delay within ±12 hours.
				if (orarioPubblicato) {
					if (isDeparture) {
						if (dl.oraPartenza != null && dl.partenzaPubblicata != null) {
							delay += dl.oraPartenza - dl.partenzaPubblicata;
						}
					}
					else {
						if (dl.oraArrivo != null && dl.arrivoPubblicato != null) {
							delay += dl.oraArrivo - dl.arrivoPubblicato;
						}
					}
				}
				while (delay < -43200) delay += 86400;
				while (delay > 43200) delay -= 86400;
				// giornata comes from column 12, while ora and differenza come from column 10 and
				// the matched stop.
				final DatiScostamento o = new DatiScostamento();
				o.idTreno = trenoRiferimento.getIDTreno();
				o.passaggio = numeroPassaggio;
				o.partenza = isDeparture;
				o.ora = epoch;
				o.giornata = giornata;
				o.differenza = (int) delay;
				o.tipoPassaggio = dl.tipoPassaggio;

				// The track is looked up only when a platform is given; if nothing matches, the
				// column is written as NULL.
				if (platform != null && !platform.isEmpty()) {
					o.idBinarioPiazzamento = getIDBinario(dl.idLocalita, platform);
				}
				// This catch only covers binding the parameters; database errors from the batch
				// surface later at executeBatch in parse and abort the whole import.
				try {
					batchStatement(o, isDeparture ? ps : ps2);
					return true;
				}catch (SQLException e) {
					Logger.getLogger("mainLogger").log(Level.SEVERE, "Passaggio: " + o.passaggio + " treno coinvolto: " + o.idTreno + " giornata " + o.giornata, e);
					publishImportant(String.format("Train %s (%s), error writing actual data: %s", id,
							interfacciaOrario.getEditor().getNumeroTreno(trenoRiferimento),
							e.getLocalizedMessage()));
					return false;
				}
			}catch (RuntimeException e) {
				publishImportant("Internal error: " + e.getLocalizedMessage());
				return false;
			}
		}
		return false;
	}

	/**
	 * Keeps non-interpolated stops whose location code of the given type equals the code and which
	 * have the needed time. It then picks the stop nearest the scheduled seconds on the 24-hour
	 * circle and returns its passaggio, or -1 if none match. On equal distances the stable sort
	 * keeps the stop that comes first on the route.
	 */
	private int findPassaggio(final List<DatiPercorsoLocalita> percorso, final boolean isDeparture, final long seconds,
			final String stnanox, int tipoCodice) {
		return percorso.stream()
				.filter(u -> !u.orarioInterpolato)
				.filter(u -> {
					final String description = interfacciaOrario.getPassageSlots()
							.getDescrizioneLocalita(u.idLocalita, tipoCodice);
					return Objects.equals(description, stnanox);
				})
				.filter(u -> isDeparture ? u.oraPartenza != null : u.oraArrivo != null)
				.sorted((a, b) -> {
					if (isDeparture) return Long.compare(distance(a.oraPartenza, seconds), distance(b.oraPartenza, seconds));
					else return Long.compare(distance(a.oraArrivo, seconds), distance(b.oraArrivo, seconds));
				})
				.findFirst()
				.map(f -> f.passaggio)
				.orElse(-1); 
	}

	/**
	 * Circular distance on a 24-hour clock, never above 43200. For example, (86000, 300) gives a
	 * raw difference of 85700, so the result is 86400 - 85700 = 700. Adding 86400 before the
	 * modulo keeps inputs down to -86400 non-negative.
	 */
	static long distance(long a, long b) {
		final long reduce = Math.abs((a + 86400) % 86400 - (b + 86400) % 86400); 
		if (reduce < 43200) return reduce;
		return 86400 - reduce;
	}

	/**
	 * Skips periodicity records that start after this passaggio. The first applicable record
	 * either has a service id, which counts as running, or is checked against its daily occurrence
	 * flag. Returns false when no record applies.
	 */
	private boolean circolaNellaGiornata(TrenoRiferimento trenoRiferimento, int giornata, int passaggio) {
		for (DatiPeriodicitaTreno daysRecord : interfacciaOrario.getEditor().getPeriodicita(trenoRiferimento)) {
			if (daysRecord.daPassaggio > passaggio) continue;
			if (daysRecord.idServizio != null) return true;
			if (daysRecord.occorrenze[giornata]) return true; 
		}
		return false;
	}

	/**
	 * Returns the key of a track at the location with any description that, after trimming, equals
	 * the platform, or null if none matches or the location has no tracks.
	 */
	private Integer getIDBinario(int idLocalita, String description) {
		Map<Integer, DatiBinario> binario = interfacciaOrario.getPassageSlots().getBinari(idLocalita);
		if (binario != null) {
			for (java.util.Map.Entry<Integer, DatiBinario> b : binario.entrySet()) {
				for (String d : b.getValue().mappaDescrizioniBinario.values()) {
					if (d != null && d.trim().equals(description)) {
						return b.getKey();
					}
				}
			}
		}
		return null;
	}

	/**
	 * Parameter order fits both insert statements. TipoPassaggio is stored as the first letter of
	 * the enum name, which is the value fixTransiti tests against 'T'.
	 */
	void batchStatement(DatiScostamento o, PreparedStatement ps) throws SQLException {
		ps.clearParameters();
		ps.setInt(1, o.idTreno);
		ps.setInt(2, o.passaggio);
		ps.setInt(3, o.giornata);
		ps.setInt(4, o.ora);
		ps.setInt(5, o.differenza);
		if (o.idBinarioPiazzamento != null) ps.setInt(6, o.idBinarioPiazzamento);
		else ps.setNull(6, Types.INTEGER);
		ps.setInt(7, datiScenario.idScenario);
		ps.setString(8, o.tipoPassaggio.name().substring(0, 1));
		ps.addBatch();
	}

	/**
	 * The upsert key is train, passaggio and day. A departure updates only the departure columns
	 * and the track, so a stop's arrival and departure merge into one row, and IDScenario and
	 * TipoPassaggio keep the values from the first insert.
	 */
	private static final String INSERT_PARTENZA = "INSERT INTO \"tblCircolato\" (\"IDTreno\", \"Passaggio\", \"Giornata\", \"OraPartenza\", \"DifferenzaPartenza\", \"IDBinarioStazione\", \"IDScenario\", \"TipoPassaggio\") VALUES (?, ?, ?, ?, ?, ?, ?, ?)\n" + 
			"ON CONFLICT (\"IDTreno\", \"Passaggio\", \"Giornata\") DO UPDATE SET \"OraPartenza\" = excluded.\"OraPartenza\", \"DifferenzaPartenza\"= EXCLUDED.\"DifferenzaPartenza\", \"IDBinarioStazione\" = EXCLUDED.\"IDBinarioStazione\";";

	private static final String INSERT_ARRIVO = "INSERT INTO \"tblCircolato\" (\"IDTreno\", \"Passaggio\", \"Giornata\", \"OraArrivo\", \"DifferenzaArrivo\", \"IDBinarioStazione\", \"IDScenario\", \"TipoPassaggio\") VALUES (?, ?, ?, ?, ?, ?, ?, ?)\n" + 
			"ON CONFLICT (\"IDTreno\", \"Passaggio\", \"Giornata\") DO UPDATE SET \"OraArrivo\" = excluded.\"OraArrivo\", \"DifferenzaArrivo\" = excluded.\"DifferenzaArrivo\", \"IDBinarioStazione\" = excluded.\"IDBinarioStazione\" ;";

	/**
	 * The condition also selects rows with one side NULL, so a pass-through that was reported only
	 * on arrival or only on departure gets both sides filled.
	 */
	private static final String FIX_TRANSITI = "UPDATE \"tblCircolato\" \n" + 
			"SET \"OraPartenza\" = (COALESCE(\"OraPartenza\", \"OraArrivo\") + COALESCE(\"OraArrivo\", \"OraPartenza\")) / 2, \"OraArrivo\" = (COALESCE(\"OraPartenza\", \"OraArrivo\") + COALESCE(\"OraArrivo\", \"OraPartenza\")) / 2, \"DifferenzaPartenza\" = (COALESCE(\"DifferenzaPartenza\", \"DifferenzaArrivo\") + COALESCE(\"DifferenzaArrivo\", \"DifferenzaPartenza\")) / 2, \"DifferenzaArrivo\" =  (COALESCE(\"DifferenzaPartenza\", \"DifferenzaArrivo\") + COALESCE(\"DifferenzaArrivo\", \"DifferenzaPartenza\")) / 2 \n" + 
			"WHERE \"IDScenario\" = ? AND \"TipoPassaggio\" = 'T' AND (\"DifferenzaPartenza\" <> \"DifferenzaArrivo\" OR \"DifferenzaPartenza\" IS NULL OR \"DifferenzaArrivo\" IS NULL);";

}
