package com.cymelia.importazioni.FNM;

import com.google.common.collect.Multimap;
import com.google.common.collect.MultimapBuilder;
import com.cymelia.core.bitmask.RoutePlanner;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.TimetableInterface;
import com.cymelia.fondamentali.tasks.ProgressUpdater;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiScenario;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.function.Consumer;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipException;

public class ParserOrarioFNM {
	protected final ResourceBundle testi;
	
	protected final Connection con;
	protected final TimetableInterface interfacciaOrario;
	protected final ParserOrarioFNMParametri parametri;
	protected final DatiScenario datiScenario;
	protected final RoutePlanner umpt;
	
	private final boolean verbose;
	protected final ProgressUpdater progressUpdater;
	protected final Consumer<Object[]> eventSink;
	
	final Map<String, Integer> codiceLocalitaToIdCache = new HashMap<>();
	final Map<String, Integer> codiceLocalitaBinarioToIdCache = new HashMap<>();
	/**
	 * Tree keys keep uids sorted; hash-set values make re-adding the same train under a uid a
	 * no-op, while one uid can still map to several trains.
	 */
	final Multimap<String, TrenoRiferimento> uidToIdCache = MultimapBuilder.treeKeys().hashSetValues().build();
	
	/**
	 * Each statement upserts one column of a (train, passage, day) row, so departure, arrival and
	 * platform can arrive in any order and fill the same row; the trailing parameter repeats the
	 * value for the update branch.
	 */
	private static final String INSERT_PARTENZA = "INSERT INTO \"tblCircolato\" (\"IDTreno\", \"Passaggio\", \"Giornata\", " + 
			"\"DifferenzaPartenza\", \"IDScenario\", \"TipoPassaggio\") VALUES (?, ?, ?, ?, ?, ?)\n" + 
			"ON CONFLICT (\"IDTreno\", \"Passaggio\", \"Giornata\") DO UPDATE SET \"DifferenzaPartenza\"=?;";
			
	private static final String INSERT_ARRIVO = "INSERT INTO \"tblCircolato\" (\"IDTreno\", \"Passaggio\", \"Giornata\", " + 
			"\"DifferenzaArrivo\", \"IDScenario\", \"TipoPassaggio\") VALUES (?, ?, ?, ?, ?, ?)\n" + 
			"ON CONFLICT (\"IDTreno\", \"Passaggio\", \"Giornata\") DO UPDATE SET \"DifferenzaArrivo\"=?;";

	private static final String INSERT_BINARIO = "INSERT INTO \"tblCircolato\" (\"IDTreno\", \"Passaggio\", \"Giornata\", " + 
			"\"IDBinarioStazione\", \"IDScenario\", \"TipoPassaggio\") VALUES (?, ?, ?, ?, ?, ?)\n" +
			"ON CONFLICT (\"IDTreno\", \"Passaggio\", \"Giornata\") DO UPDATE SET \"IDBinarioStazione\"=?;";

	/**
	 * Transit rows get one shared delay: the mean of departure and arrival, or the single non-null
	 * one copied to both. Example: departure 4, arrival 2 gives 3 for both; departure null,
	 * arrival 6 gives 6 for both.
	 */
	private static final String FIX_TRANSITI = "UPDATE \"tblCircolato\" \n" + 
			"SET \"DifferenzaPartenza\" = (COALESCE(\"DifferenzaPartenza\", \"DifferenzaArrivo\") + COALESCE(\"DifferenzaArrivo\", \"DifferenzaPartenza\")) / 2, " +
			"\"DifferenzaArrivo\" =  (COALESCE(\"DifferenzaPartenza\", \"DifferenzaArrivo\") + COALESCE(\"DifferenzaArrivo\", \"DifferenzaPartenza\")) / 2 \n" +
			"WHERE \"IDScenario\" = ? AND \"TipoPassaggio\" = 'T' AND (\"DifferenzaPartenza\" <> \"DifferenzaArrivo\" OR \"DifferenzaPartenza\" IS NULL OR \"DifferenzaArrivo\" IS NULL);";
	
	public enum EsitoImportaTreno {
		CREATO, UNITO, SALTATO, ERRORE;
	}
	
	public ParserOrarioFNM(ParserOrarioFNMParametri parametri,
			DatiScenario datiScenario, 
			TimetableInterface interfacciaOrario,
			Connection con,
			ProgressUpdater progressUpdater,
			Consumer<Object[]> eventSink){
		this.parametri = parametri;
		this.testi = ResourceBundle.getBundle("com.cymelia.importazioni.FNM.testi", TrenoMain.lingua);
		this.interfacciaOrario = interfacciaOrario;
		this.con = con;
		this.umpt = new RoutePlanner(interfacciaOrario);
		this.datiScenario = datiScenario;
		
		this.progressUpdater = progressUpdater;
		this.eventSink = eventSink;
		
		verbose = parametri.isVerboseLog();
		
		// Caches are filled once here; localities or trains added to the timetable later are not
		// seen by this parser.
		for (DatiLocalita localita : interfacciaOrario.getStations().getLocalities().values()) {
			String descrizione = localita.getDescrizione(parametri.getTipoCodiceLocalita());
			
			// Two localities sharing a code overwrite each other; the last one read wins.
			this.codiceLocalitaToIdCache.put(descrizione, localita.idLocalita);
			
			for (DatiBinario binario : interfacciaOrario.getStations().getPlatforms(localita.idLocalita).values()) {
				String descrizioneBinario = binario.getDescrizione(parametri.getTipoCodiceBinario());				
				// Platform keys are "locality code/platform code", so lookups must build the same
				// composite string.
				this.codiceLocalitaBinarioToIdCache.put(descrizione + "/" + descrizioneBinario, binario.idBinario);
			}
		}
		
		for (TrenoRiferimento trenoRiferimento : interfacciaOrario.getTrains().getTrainReferences()) {
			// The uid list is split on a comma with an optional space, so "a,b" and "a, b" both
			// yield two keys.
			for (String uid : interfacciaOrario.getTrains().getUids(trenoRiferimento).split(", ?")) {
				this.uidToIdCache.put(uid, trenoRiferimento);
			}
		}
	}

	@FunctionalInterface
	public static interface BatchExecutor {
		void run() throws SQLException;
	}
	
	final void publish(String... messages) {
		// Verbose-only messages; publishImportant always reaches the sink.
		if (verbose) this.eventSink.accept(messages);
	}

	final void publishImportant(String... messages) {
		this.eventSink.accept(messages);
	}
	
	public static BufferedReader openReader(File f) throws IOException {
		BufferedReader in;
		
		FileInputStream gzipSource = new FileInputStream(f);
		// A ZipException from the gzip header check means the file is plain text, so it is
		// reopened from the start; both paths decode as US-ASCII.
		try {
			in = new BufferedReader(new InputStreamReader(new GZIPInputStream(gzipSource), StandardCharsets.US_ASCII));
		} catch (ZipException e) {
			// not gzip-compressed: reopen as plain text
			gzipSource.close();
			in = new BufferedReader(new InputStreamReader(new FileInputStream(f), StandardCharsets.US_ASCII));
		}
		return in;
	}
	
	/**
	 * Each daily parser shares this instance's caches, connection and parameters.
	 */
	public ParserOrarioGiornalieroFNM creaParserGiornaliero(LocalDate giorno) {
		return new ParserOrarioGiornalieroFNM(this, giorno);
	}

}
