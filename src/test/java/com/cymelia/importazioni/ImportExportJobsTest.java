/*
 * Exercises the program's import and export windows end to end against a real PostgreSQL database:
 * the whole application is started once, migrated, connected to a fresh scenario and given a
 * three-station network before any test runs. Each test builds a window on the event thread, fills
 * its fields and calls its handlers by reflection, then waits for the job through its
 * worker-thread field, its status label or the text of its closing dialog. A watchdog thread
 * answers file choosers from a queue and records and closes the other modal dialogs, so no job
 * waits for a user. Results are checked through the timetable API and by SQL on the test database;
 * the tests share one scenario and run in @Order sequence, later ones relying on trains, families,
 * arcs and code types that earlier ones leave.
 */
package com.cymelia.importazioni;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cymelia.cache.ValidationResult;
import com.cymelia.core.operators.DescrizioneColorata;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.SaveResult;
import com.cymelia.database.TimetableFactory;
import com.cymelia.db.DBMigration;
import com.cymelia.editor.ScenarioSelectionDialog;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.dialogs.LoadingDialog;
import com.cymelia.importazioni.backup.EsportaScenarioXML;
import com.cymelia.importazioni.backup.ImportaScenarioXML;
import com.cymelia.importazioni.csv.CsvExport;
import com.cymelia.importazioni.csv.ImportaPianificatoCSV;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiCorridoioArco;
import com.cymelia.strutture.IDatiCorridoio;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TipoPassaggio;
import com.cyrilia.keygensh.LicenseInformationGUI;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The import-export jobs doing their work, behind the licence check as in TimetableProgramJobsTest:
 * a small network (Alfa - Beta - Gamma) built as the infrastructure editors build it, a planned
 * timetable imported from CSV through ImportaPianificatoCSV, exported again (CSV, railML, WTT and
 * GBTT of a corridor), and the scenario backed up to XML and restored. File choosers are answered
 * with a queued file, the way the windows read them (getSelectedFile, getFileFilter).
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ImportExportJobsTest {

	/**
	 * Database name, host and user come from system properties, each with a default, so a run can
	 * point at another server; every connection the class opens itself, through JDBC or through
	 * the program's connect and migrate, passes an empty password.
	 */
	static final String DB = System.getProperty("treno.test.db", "treno_iex");
	static final String HOST = System.getProperty("treno.test.dbhost", "localhost");
	static final String USER = System.getProperty("treno.test.dbuser", "postgres");
	/**
	 * Times throughout the class are seconds after midnight: H8 is 28800 and H9 is 32400, so H8 +
	 * 600 is 08:10 and H9 + 1500 is 09:25.
	 */
	static final int H8 = 8 * 3600, H9 = 9 * 3600;

	/**
	 * Set once by startWithNetwork; with the per-class lifecycle the same instance, and so the
	 * same running program and scenario, serves every test.
	 */
	TrenoMain main;
	TrenoBase base;
	/**
	 * Filled by the default uncaught-exception handler installed in setup, so failures on the
	 * program's worker threads reach the test thread; awaitMessage and awaitThread stop waiting as
	 * soon as it holds anything. Tests clear it before each job so that an earlier failure is not
	 * charged to them.
	 */
	final List<Throwable> uncaught = Collections.synchronizedList(new ArrayList<>());
	/**
	 * Each modal dialog the watchdog closes adds one entry: its title, a colon and the text of its
	 * labels, text fields and option-pane message. Assertions search it with contains, after
	 * formatting the expected text from the program's own resource bundles.
	 */
	final List<String> messages = Collections.synchronizedList(new ArrayList<>());
	/** Files given, in order, to the next file choosers the windows open. */
	final ConcurrentLinkedDeque<File> chooserAnswers = new ConcurrentLinkedDeque<>();
	/**
	 * Volatile because the watchdog thread reads it on every pass while stop sets it from the test
	 * thread.
	 */
	volatile boolean watching = true;
	/**
	 * Temporary folder, created anew in setup, for the files the tests write or export.
	 */
	File dir;
	/**
	 * Locality ids of the three stations, assigned in setup; expected routes and SQL rows are
	 * compared with these ids rather than with names.
	 */
	int alfa, beta, gamma;
	/**
	 * Messages of the CSV importer, loaded with TrenoMain.lingua so the expected texts are in the
	 * language the program shows.
	 */
	ResourceBundle csvTexts;

	static {
		// Runs when the test class is initialised, before setup starts the program, so anything
		// the program reads or writes under user.home lands in a fresh, empty temporary folder. A
		// static initialiser cannot throw a checked exception, hence the
		// ExceptionInInitializerError wrapper.
		try {
			System.setProperty("user.home", Files.createTempDirectory("treno-home").toString());
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * Runs once before any test: creates an empty database, starts the whole program, migrates and
	 * connects it, opens a scenario and builds the network Alfa - Beta - Gamma that every test
	 * relies on. Each step asserts its outcome, so a broken environment fails here rather than
	 * somewhere in a later test.
	 */
	@BeforeAll
	void startWithNetwork() throws Exception {
		dir = Files.createTempDirectory("iex").toFile();
		// Connects to the maintenance database postgres, since a database cannot be dropped from a
		// session connected to it; DROP with FORCE also ends other sessions on it, so each run
		// starts from an empty database whatever the previous run left behind.
		try (Connection c = DriverManager.getConnection("jdbc:postgresql://" + HOST + "/postgres", USER, "");
				Statement s = c.createStatement()) {
			s.execute("DROP DATABASE IF EXISTS " + DB + " WITH (FORCE)");
			s.execute("CREATE DATABASE " + DB);
		}
		// Installed before the program starts, so exceptions escaping any of its threads from the
		// very first moment are collected in uncaught.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
		// Started before main so that modal dialogs shown during start-up, other than the licence
		// and loading dialogs it leaves alone, are recorded and closed instead of blocking the
		// start.
		startWatchdog();
		TrenoMain.main(new String[0]);
		// The main window appears asynchronously; the loop looks for it among all windows on the
		// EDT every 200 ms for up to 60 s, and the assertion below fails if none appeared.
		long end = System.currentTimeMillis() + 60_000;
		while (main == null && System.currentTimeMillis() < end) {
			Thread.sleep(200);
			main = onEdt(() -> (TrenoMain) Arrays.stream(Window.getWindows()).filter(w -> w instanceof TrenoMain)
					.findFirst().orElse(null));
		}
		assertNotNull(main, "the main window opens");
		// DBMigration is built on the EDT with the main window as owner; silent mode is set before
		// migrate, which must report success.
		DBMigration migration = onEdt(() -> new DBMigration(main, true));
		migration.setSilentMode(true);
		assertTrue(onEdt(() -> migration.migrate(HOST, DB, USER, "")));
		// Flyway is used here only to check the schema: the loop polls every 500 ms, for up to 180
		// s, until validation against the v9 migrations on the classpath succeeds. It does not
		// fail when time runs out; the connect below then runs on whatever schema is there.
		org.flywaydb.core.Flyway flyway = org.flywaydb.core.Flyway.configure()
				.dataSource("jdbc:postgresql://" + HOST + "/" + DB, USER, "").locations("classpath:/com/cymelia/db/v9").load();
		end = System.currentTimeMillis() + 180_000;
		while (!flyway.validateWithResult().validationSuccessful && System.currentTimeMillis() < end) {
			Thread.sleep(500);
		}
		// connect is private, so it is called by reflection on the EDT; onEdt unwraps
		// InvocationTargetException, so a failure inside connect surfaces as its own exception.
		// The failure text lists the dialogs recorded so far.
		Method connect = TrenoMain.class.getDeclaredMethod("connect", String.class, String.class, String.class, char[].class);
		connect.setAccessible(true);
		assertTrue((Boolean) onEdt(() -> connect.invoke(main, HOST, DB, USER, new char[0])), () -> "connect: " + messages);
		// The scenario choice is read from TrenoBase's field startupFrame, the dialog shown while
		// no scenario is chosen.
		base = (TrenoBase) field(main, "trenoBase");
		ScenarioSelectionDialog selection = (ScenarioSelectionDialog) field(base, "startupFrame");
		onEdt(() -> {
			// The scenario iex is added through the data manager's private aggiungiScenario, the
			// list reloaded, the first entry selected and confirmed. On a fresh database this code
			// adds only that scenario, and the assertion after the block checks that the scenario
			// chosen is indeed iex.
			Object dataManager = field(base, "dataManager");
			Method aggiungi = dataManager.getClass().getDeclaredMethod("aggiungiScenario", String.class, java.sql.Date.class,
					java.sql.Date.class, boolean.class);
			aggiungi.setAccessible(true);
			aggiungi.invoke(dataManager, "iex", java.sql.Date.valueOf("2026-01-01"), java.sql.Date.valueOf("2026-12-31"), false);
			invoke(selection, "reloadScenarios");
			((JList<?>) field(selection, "jListScenari")).setSelectedIndex(0);
			invoke(selection, "confirmSelection", (Object) null);
			return null;
		});
		assertEquals("iex", base.scenario.descrizione);
		csvTexts = ResourceBundle.getBundle("com.cymelia.importazioni.csv.testi", TrenoMain.lingua);
		// The network, as TipoCodiceWindow, the registry windows, LocalityDialog and the arc editor make it.
		onEdt(() -> {
			// Each registry gets exactly one entry here: one code type, locality type, operator,
			// station load factor, arc type, train category, rank and composition. Helpers and
			// later tests take get(0) of these lists or look up Codice and Regionale by name,
			// which picks these entries as long as nothing is added before them.
			InterfacciaOrario t = timetable();
			IDatiTipoCodice codice = t.getAnagrafiche().getRegistroTipiCodice().creaTipoCodice("Codice", true);
			// setStazione is called on the new locality type, the one localita then gives to every
			// station.
			t.getAnagrafiche().getTipiDiLocalita().crea(codice, "Stazione").setStazione();
			DescrizioneColorata gestore = t.getAnagrafiche().getGestori().crea(true, true, java.awt.Color.BLUE);
			gestore.setDescrizione(codice, "RFI");
			t.getAnagrafiche().getStationLoadFactors().creaStationLoadFactor("SLF");
			t.getAnagrafiche().getTipiDiArco().crea(codice, "Binario");
			t.getAnagrafiche().getCategorieTreno().crea(codice, "Regionale");
			t.getAnagrafiche().getRanghi().crea(codice, "R1");
			t.getAnagrafiche().getComposizioni().crea(codice, "ETR");
			// A service running every day of the scenario, as the periodicity editor makes it.
			com.cymelia.strutture.DatiPeriodicitaServizio servizio = (com.cymelia.strutture.DatiPeriodicitaServizio) t.getServizi()
					.createService("Giornaliero", "G");
			com.cymelia.strutture.DatiPeriodicitaCodice tuttiIGiorni = new com.cymelia.strutture.DatiPeriodicitaCodice(servizio);
			// Arrays.fill sets every element of the code array whatever its length;
			// setPeriodicitaCodici returns whether the single code was accepted, and must.
			Arrays.fill(tuttiIGiorni.codice, true);
			assertTrue(servizio.setPeriodicitaCodici(List.of(tuttiIGiorni)));
			// Arcs are one-way, so after these calls only Alfa→Beta and Beta→Gamma exist; the
			// reverse pair is added later by arcsBack or by the order-6 family import test.
			alfa = localita(t, codice, gestore, "Alfa");
			beta = localita(t, codice, gestore, "Beta");
			gamma = localita(t, codice, gestore, "Gamma");
			arco(t, codice, gestore, alfa, beta);
			arco(t, codice, gestore, beta, gamma);
			// A single save at the end persists the whole network; the importers and the SQL
			// checks that follow read it from the database.
			assertEquals(SaveResult.OK, t.save());
			return null;
		});
	}

	/**
	 * Ends the watchdog loop within one 300 ms pass; the thread is a daemon anyway, so it would
	 * not keep the JVM alive.
	 */
	@AfterAll
	void stop() {
		watching = false;
	}

	/**
	 * Adds a station named nome in the code type codice, with the scenario's first locality type
	 * and first station load factor, which after setup are the ones it created. aggiungiLocalita
	 * must accept it; the id returned is dati.idLocalita as it stands after the add, and the tests
	 * compare routes with it.
	 */
	static int localita(InterfacciaOrario t, IDatiTipoCodice codice, DescrizioneColorata gestore, String nome) {
		DatiLocalita dati = new DatiLocalita(true);
		dati.setDescrizione(codice, nome);
		dati.setTipo(t.getDatiBase().getTipiDiLocalita().getElenco().get(0));
		dati.idGestore = gestore.getID();
		dati.setStationLoadFactor(t.getDatiBase().getStationLoadFactors().getElenco().get(0));
		assertEquals(ValidationResult.OK, t.getRete().aggiungiLocalita(dati));
		return dati.idLocalita;
	}

	/**
	 * Adds a one-way arc from da to a, 5000 long, with the first arc type and the given operator,
	 * described by its two ids, e.g. "12-13" for ids 12 and 13. The network must accept it; the
	 * opposite direction needs a second call with the ids swapped.
	 */
	static void arco(InterfacciaOrario t, IDatiTipoCodice codice, DescrizioneColorata gestore, int da, int a) {
		DatiArco arco = new DatiArco(true);
		arco.idLocalitaProvenienza = da;
		arco.idLocalitaDestinazione = a;
		arco.lunghezza = 5000;
		arco.idGestore = gestore.getID();
		arco.setTipo(t.getAnagrafiche().getTipiDiArco().getAll().get(0));
		arco.setDescrizione(codice, da + "-" + a);
		assertEquals(ValidationResult.OK, t.getRete().aggiungiArco(arco));
	}

	/**
	 * Every use asks TimetableFactory again rather than keeping a field, so after discardInstance
	 * in the scenario switches the tests work on whatever timetable the factory then hands out.
	 */
	InterfacciaOrario timetable() {
		return TimetableFactory.getInstance(base, base);
	}

	/**
	 * Class.getResource without a leading slash resolves the name against this class's package, so
	 * the files sit beside it among the test resources; a missing file yields null and so a
	 * NullPointerException here.
	 */
	File resource(String name) throws Exception {
		return new File(getClass().getResource(name).toURI());
	}

	// ---------------------------------------------------------------- planned timetable from CSV

	/** Opens the CSV import on a file, loads a template through its button, and runs the import. */
	ImportaPianificatoCSV importCsv(String csv, String template) throws Exception {
		// Both lists are cleared first, so the checks made after the call see only this import.
		messages.clear();
		uncaught.clear();
		// The queue is FIFO: the CSV goes in before the window is built and the template after, so
		// the first chooser to open gets the data file and the second, opened by the template
		// button, gets the template.
		chooserAnswers.add(resource(csv));
		ImportaPianificatoCSV window = onEdt(() -> new ImportaPianificatoCSV(base));
		chooserAnswers.add(resource(template));
		// Template and import run in one EDT task; the import's closing message is then awaited
		// from the test thread.
		onEdt(() -> {
			invoke(window, "jButtonCaricaTemplateActionPerformed", (Object) null);
			invoke(window, "jButtonCaricaPianificatoActionPerformed", (Object) null);
			return null;
		});
		// Waits for either the completion or the wrong-values title, so a bad file ends the wait
		// too; callers then check which message came.
		awaitMessage(m -> m.contains(csvTexts.getString("ImportaPianificatoCSV2.importazioneCompletataTitolo"))
				|| m.contains(csvTexts.getString("ImportaPianificatoCSV2.valoriErratiTitolo")));
		return window;
	}

	/**
	 * Imports orario.csv with orario.tmpl and checks, through the timetable API, the two trains'
	 * stations, times, passage types and operating days.
	 */
	@Test
	@Order(1)
	void importsPlannedTimetableFromCsv() throws Exception {
		importCsv("orario.csv", "orario.tmpl");
		// The completion text formatted with 2 and 0, two trains imported and none skipped; the
		// same key with 0 and 1 in rejectsBadInput stands for one train skipped.
		String done = MessageFormat.format(csvTexts.getString("ImportaPianificatoCSV2.importazioneCompletata"), 2, 0);
		assertTrue(messages.stream().anyMatch(m -> m.contains(done)), () -> "two trains imported: " + messages);
		onEdt(() -> {
			List<DatiPercorsoLocalita> r1 = route("1001");
			assertEquals(List.of(alfa, beta, gamma), r1.stream().map(p -> p.idLocalita).collect(Collectors.toList()));
			// 1001 leaves Alfa at 08:00 (H8), is at Beta from 08:10 to 08:12 (H8 + 600, H8 + 720)
			// and reaches Gamma at 08:20 (H8 + 1200).
			assertEquals(H8, r1.get(0).oraPartenza);
			assertEquals(H8 + 600, r1.get(1).oraArrivo);
			assertEquals(H8 + 720, r1.get(1).oraPartenza);
			assertEquals(TipoPassaggio.FERMATA, r1.get(1).tipoPassaggio);
			assertEquals(H8 + 1200, r1.get(2).oraArrivo);
			TrenoRiferimento t1 = timetable().getTreni().getTrainByNumber("1001");
			// Operating days come from the template, not from the file: the train's periodicity
			// list must be exactly the service Giornaliero made in setup.
			assertEquals(List.of(timetable().getServizi().getMappaDescrizioni().get("Giornaliero")), timetable().getGestoreTreni()
					.getPeriodicita(t1).stream().map(p -> p.idServizio).collect(Collectors.toList()), "the template's fixed operating days");
			// 1002 names only its ends: the route planner finds Beta between them.
			List<DatiPercorsoLocalita> r2 = route("1002");
			// 1002 leaves at 09:00 and reaches Gamma at 09:25 (H9 + 1500); Beta, added by the
			// route planner, must not be a stop.
			assertEquals(List.of(alfa, beta, gamma), r2.stream().map(p -> p.idLocalita).collect(Collectors.toList()));
			assertEquals(H9, r2.get(0).oraPartenza);
			assertEquals(H9 + 1500, r2.get(2).oraArrivo);
			assertTrue(r2.get(1).tipoPassaggio != TipoPassaggio.FERMATA, "Beta is passed, not a stop");
			return null;
		});
	}

	/**
	 * Asserting the train exists first gives a clear failure instead of a null handed to
	 * getPercorso.
	 */
	List<DatiPercorsoLocalita> route(String numero) {
		TrenoRiferimento treno = timetable().getTreni().getTrainByNumber(numero);
		assertNotNull(treno, "train " + numero + " exists");
		return timetable().getTreni().getPercorso(treno);
	}

	/**
	 * orario-sosta gives an arrival and a dwell instead of a departure at Beta: arrival 600 s
	 * after 08:00 plus a 90 s dwell puts the departure at H8 + 690, 08:11:30.
	 */
	@Test
	@Order(2)
	void importsArrivalAndDwellColumns() throws Exception {
		importCsv("orario-sosta.csv", "orario-sosta.tmpl");
		onEdt(() -> {
			List<DatiPercorsoLocalita> r = route("2001");
			assertEquals(H8, r.get(0).oraPartenza);
			assertEquals(H8 + 600, r.get(1).oraArrivo);
			assertEquals(H8 + 690, r.get(1).oraPartenza, "departure = arrival + 90 s dwell");
			assertEquals(H8 + 1200, r.get(2).oraArrivo);
			return null;
		});
	}

	/**
	 * A template without a time format must be refused with the importer's own invalid-time-format
	 * message, and a file with one known station must be skipped and counted.
	 */
	@Test
	@Order(3)
	void rejectsBadInput() throws Exception {
		importCsv("orario.csv", "senza-formato-ora.tmpl");
		String text = csvTexts.getString("ImportaPianificatoCSV2.formatoOraNonValido");
		assertTrue(messages.stream().anyMatch(m -> m.contains(text)), () -> "the importer's own message: " + messages);
		// Checking 1001 itself would prove nothing, since it exists from the first test; the check
		// is on 1001#2 instead, which this run must not have created.
		assertNull(onEdt(() -> timetable().getTreni().getTrainByNumber("1001#2")), "no train imported");
		// A train with one known station is skipped, and counted so.
		importCsv("stazione-ignota.csv", "orario.tmpl");
		// The completion text with 0 imported and 1 skipped; 3001, the file's train, must not
		// exist afterwards.
		String skipped = MessageFormat.format(csvTexts.getString("ImportaPianificatoCSV2.importazioneCompletata"), 0, 1);
		assertTrue(messages.stream().anyMatch(m -> m.contains(skipped)), () -> "one train skipped: " + messages);
		assertNull(onEdt(() -> timetable().getTreni().getTrainByNumber("3001")));
	}

	// ---------------------------------------------------------------- exports

	@Test
	@Order(4)
	void exportsTrainsToCsv() throws Exception {
		messages.clear();
		uncaught.clear();
		File out = new File(dir, "export.csv");
		// Unlike the imports, the window is built before the output file is queued: its chooser
		// opens only when OK is pressed.
		CsvExport window = onEdt(() -> new CsvExport(base));
		chooserAnswers.add(out);
		onEdt(() -> {
			((JTextComponent) field(window, "jTextAreaNumeriTreno")).setText("1001\n1002");
			invoke(window, "jButtonOKActionPerformed", (Object) null);
			return null;
		});
		ResourceBundle texts = ResourceBundle.getBundle("com.cymelia.importazioni.csv.testi", TrenoMain.lingua);
		awaitMessage(m -> m.contains(texts.getString("CsvExport.esportazioneCompletataTitolo"))
				|| m.contains(texts.getString("CsvExport.erroreEsportazioneTitolo")));
		assertTrue(messages.stream().anyMatch(m -> m.contains(texts.getString("CsvExport.esportazioneCompletata"))), () -> "" + messages);
		List<String> lines = Files.readAllLines(out.toPath(), StandardCharsets.UTF_8);
		// One header line and one row per passage, three each for 1001 and 1002, seven lines in
		// all; index 1 is 1001 at Alfa and index 6 is 1002 at Gamma.
		assertEquals(1 + 3 + 3, lines.size(), () -> "a header and a row per passage: " + lines);
		// A departing station's row has an empty arrival field; times are written as HH:mm:ss.
		assertTrue(lines.get(1).startsWith("1001,Alfa,,08:00:00"), lines.get(1));
		assertTrue(lines.get(2).startsWith("1001,Beta,08:10:00,08:12:00"), lines.get(2));
		assertTrue(lines.get(6).startsWith("1002,Gamma,09:25:00,"), lines.get(6));
		onEdt(() -> {
			window.close();
			return null;
		});
	}

	@Test
	@Order(4)
	void exportsTrainsToRailML() throws Exception {
		messages.clear();
		uncaught.clear();
		File out = new File(dir, "orario.xml");
		// The number list holds only 1001, so the file must name 1001 and not 1002, along with
		// 1001's first and last stations.
		com.cymelia.railml.RailMLExportFrame window = onEdt(() -> new com.cymelia.railml.RailMLExportFrame(base));
		chooserAnswers.add(out);
		onEdt(() -> {
			((JTextComponent) field(window, "jTextAreaNumeriTreno")).setText("1001");
			// startExport opens the chooser, which takes the queued file, then writes the railML
			// document.
			invoke(window, "startExport", (Object) null);
			return null;
		});
		ResourceBundle texts = ResourceBundle.getBundle("com.cymelia.railml.testi", TrenoMain.lingua);
		awaitMessage(m -> m.contains(texts.getString("RailMLExport.esportazioneCompletataTitolo"))
				|| m.contains(texts.getString("RailMLExport.erroreEsportazioneTitolo")));
		assertTrue(messages.stream().anyMatch(m -> m.contains(texts.getString("RailMLExport.esportazioneCompletata"))), () -> "" + messages);
		String xml = Files.readString(out.toPath());
		assertTrue(xml.contains("railml"), "a railML document");
		assertTrue(xml.contains("1001") && !xml.contains("1002"), "only the train asked for");
		assertTrue(xml.contains("Alfa") && xml.contains("Gamma"), "with its stations");
		onEdt(() -> {
			window.close();
			return null;
		});
	}

	@Test
	@Order(4)
	void exportsWorkingTimeTableOfCorridor() throws Exception {
		// Cells are joined with '|', so "|08:12|" matches a whole cell: 1001's departure from
		// Beta; 08:20 and 09:25 are the arrivals at Gamma of 1001 and 1002.
		String wtt = exportCorridorTimetable(() -> new com.cymelia.workingTimeTable.wtt.WorkingTimeTable(base), "wtt.xlsx");
		assertTrue(wtt.contains("1001") && wtt.contains("1002"), wtt);
		assertTrue(wtt.contains("|08:12|") && wtt.contains("|08:20|") && wtt.contains("|09:25|"), wtt);
	}

	@Test
	@Order(4)
	void exportsPublicTimetableOfCorridor() throws Exception {
		// The public timetable writes times as four digits without a colon; the run of cells 0811,
		// 0812 and two empty ones is where, per the assertion message, 1002 passes Beta with no
		// public time.
		String gbtt = exportCorridorTimetable(() -> new com.cymelia.workingTimeTable.gbtt.GBTT(base), "gbtt.xlsx");
		assertTrue(gbtt.contains("|0800|0800|0900|") && gbtt.contains("|0820|0820|0925|"), gbtt);
		assertTrue(gbtt.contains("|0811|0812|||"), "1002 passes Beta: no public time");
	}

	/**
	 * Runs a corridor timetable window (WTT, GBTT) as a user does: without stations it refuses to
	 * list trains; then the corridor Alfa - Gamma is added, the trains listed and the table exported.
	 * Returns the exported sheet's cells.
	 */
	String exportCorridorTimetable(EdtCall<Window> open, String name) throws Exception {
		// The corridor is made only on the first call; later callers, including
		// gbttSecondaryStationInsertedAboveAnother, reuse the corridor Linea it leaves.
		messages.clear();
		uncaught.clear();
		onEdt(() -> {
			// A corridor Alfa - Gamma, as CorridoioEditor.applyAndClose stores it.
			InterfacciaOrario t = timetable();
			if (t.getInfrastruttura().getCorridoioPerNome("Linea") == null) {
				LinkedList<DatiCorridoioArco> archi = new LinkedList<>();
				// Numbers each arc by whether it leaves Alfa: Alfa→Beta gets 1, any other arc 2.
				// With only the two forward arcs present, as when this first runs at order 4, that
				// gives Alfa - Beta then Beta - Gamma, the order the sort puts them in.
				for (DatiArco a : t.getRete().getArchi().values()) {
					archi.add(new DatiCorridoioArco(a.idLocalitaProvenienza == alfa ? 1 : 2, a.idArco, 0));
				}
				archi.sort(java.util.Comparator.comparingInt(c -> c.progressivo));
				// A random UUID is passed as the new corridor's second value; setArchiCorridoio
				// must accept the arcs before the save.
				IDatiCorridoio c = t.getInfrastruttura().creaCorridoio("Linea", UUID.randomUUID().toString());
				assertTrue(t.getInfrastruttura().setArchiCorridoio(c, archi));
				assertEquals(SaveResult.OK, t.save());
			}
			return null;
		});
		ResourceBundle texts = ResourceBundle.getBundle("com.cymelia.workingTimeTable.testi", TrenoMain.lingua);
		// Listing trains with no stations selected must bring up the message asking for at least
		// two stations; the watchdog records and closes that dialog, and awaitMessage waits for
		// it.
		Window window = onEdt(open);
		onEdt(() -> invoke(window, "jButtonListaTreniActionPerformed", (Object) null));
		awaitMessage(m -> m.contains(texts.getString("WorkingTimeTable.SelezionareAlmenoDueStazioni")));
		// The output file is queued only now: the listing above opens no chooser, and the export
		// below takes the next file in the queue.
		File out = new File(dir, name);
		chooserAnswers.add(out);
		onEdt(() -> {
			((javax.swing.JComboBox<?>) field(window, "jComboBoxCorridoi")).setSelectedItem("Linea");
			// Choosing Linea and adding its stations fills the station list; listing and export
			// then run in the same EDT task.
			invoke(window, "jButtonAggiungiStazioniCorridoioActionPerformed", (Object) null);
			invoke(window, "jButtonListaTreniActionPerformed", (Object) null);
			invoke(window, "jButtonEsportaActionPerformed", (Object) null);
			return null;
		});
		ResourceBundle writer = ResourceBundle.getBundle("com.cymelia.fondamentali.testi", TrenoMain.lingua);
		// TableWriter's completion message marks the end of the export; the file is read only
		// after it.
		awaitMessage(m -> m.contains(writer.getString("TableWriter.exportEseguito")));
		StringBuilder cells = new StringBuilder();
		// Apache POI's DataFormatter gives each cell's text as displayed, so times compare as
		// text; every cell is followed by '|', and row ends leave no other mark.
		try (org.apache.poi.xssf.usermodel.XSSFWorkbook wb = new org.apache.poi.xssf.usermodel.XSSFWorkbook(out)) {
			org.apache.poi.ss.usermodel.DataFormatter format = new org.apache.poi.ss.usermodel.DataFormatter();
			wb.getSheetAt(0).forEach(row -> row.forEach(cell -> cells.append(format.formatCellValue(cell)).append('|')));
		}
		onEdt(() -> {
			window.dispose();
			return null;
		});
		return cells.toString();
	}

	// ---------------------------------------------------------------- scenario XML backup

	@Test
	@Order(5)
	void scenarioXmlRoundTrip() throws Exception {
		// Backs the scenario up to XML, deletes its trains, family and simulation areas, restores
		// the file into the same scenario and then into a new one, checking each time that
		// network, trains, family runs and simulation areas come back.
		int famiglia = shuttleFamily();
		// shuttleRuns must run on the EDT, hence the method reference passed to onEdt; its result
		// is the reference the restored family is compared with.
		Map<String, List<String>> corse = onEdt(this::shuttleRuns);
		// With H10 = 36000, run 4601 leaves Alfa at 36000, is at Beta from 36600 to 36720 and
		// reaches Gamma at 37200; 4603 is the same an hour (3600 s) later. A missing time shows as
		// null.
		assertEquals(Map.of("4601", List.of("Alfa null " + H10, "Beta " + (H10 + 600) + " " + (H10 + 720), "Gamma " + (H10 + 1200) + " null"),
				"4603", List.of("Alfa null " + (H10 + 3600), "Beta " + (H10 + 4200) + " " + (H10 + 4320), "Gamma " + (H10 + 4800) + " null")),
				corse, "two runs an hour apart");
		File xml = new File(dir, "scenario.xml");
		// Simulation areas are added before the backup so the file carries them, and dropped
		// before the restore so their return proves the restore brought them.
		addSimulationAreas();
		EsportaScenarioXML export = onEdt(() -> new EsportaScenarioXML(base));
		chooserAnswers.add(xml);
		onEdt(() -> {
			invoke(export, "jButtonOKActionPerformed", (Object) null);
			return null;
		});
		// awaitLabel returns once the worker-thread field is null and the status label no longer
		// reads "..."; the label must then say OK.
		awaitLabel(export, "jLabelStato");
		assertEquals("OK", ((JLabel) field(export, "jLabelStato")).getText());
		String text = Files.readString(xml.toPath());
		assertTrue(text.contains("Gamma") && text.contains("1002"), "the backup holds the network and the trains");
		onEdt(() -> {
			export.close();
			// The trains are deleted in the editor, then come back from the backup.
			InterfacciaOrario t = timetable();
			// The trains are deleted through the editor's own calls; the family delete must also
			// remove its runs, checked by 4601 being gone after the save.
			Set<TrenoRiferimento> treni = new HashSet<>(Arrays.asList(t.getTreni().getTrainByNumber("1001"),
					t.getTreni().getTrainByNumber("1002")));
			t.getTreni().eliminaTreni(treni);
			// and so is the family, with its runs
			t.getFamiglie().delete(Set.of(famiglia));
			assertEquals(SaveResult.OK, t.save());
			assertNull(t.getTreni().getTrainByNumber("1001"));
			assertNull(t.getTreni().getTrainByNumber("4601"));
			return null;
		});
		// dropSimulationAreas itself asserts that the scenario has none left.
		dropSimulationAreas();
		// The restore window's import button is clicked as a user would, and its chooser takes the
		// same backup file.
		ImportaScenarioXML restore = onEdt(() -> new ImportaScenarioXML(base));
		chooserAnswers.add(xml);
		onEdt(() -> {
			((AbstractButton) field(restore, "jButtonImporta")).doClick();
			return null;
		});
		awaitLabel(restore, "jLabelStato");
		assertEquals("OK", ((JLabel) field(restore, "jLabelStato")).getText());
		onEdt(() -> {
			// Still three stations: the restore matched the backup's stations to the existing ones
			// instead of adding copies.
			assertEquals(3, timetable().getRete().getLocalita().size(), "the stations are matched, not doubled");
			List<DatiPercorsoLocalita> r = route("1001");
			assertEquals(List.of(alfa, beta, gamma), r.stream().map(p -> p.idLocalita).collect(Collectors.toList()));
			assertEquals(H8 + 720, r.get(1).oraPartenza);
			assertEquals(H9 + 1500, route("1002").get(2).oraArrivo);
			assertEquals(corse, shuttleRuns(), "the family and its runs are back");
			// and leaves again, as it was not there before
			timetable().getFamiglie().delete(Set.of(timetable().getFamiglie().cercaFamiglia("Spola backup")));
			assertEquals(SaveResult.OK, timetable().save());
			return null;
		});
		// "New from backup", as the scenario choice runs it: the backup becomes a new scenario, the current one.
		int iex = newScenarioFromBackup(xml);
		// The finally switches back to iex even when an assertion inside fails, since every later
		// test expects that scenario.
		try {
			onEdt(() -> {
				assertEquals(3, timetable().getRete().getLocalita().size());
				assertEquals(corse, shuttleRuns(), "the family and its two runs, at the same times");
				return null;
			});
			// simulationAreas is keyed by scenario id, so this reads only the new scenario's rows.
			assertEquals(SIMULATION_AREAS, simulationAreas(base.scenario.idScenario), "the new scenario's simulation set and zone");
		} finally {
			backToScenario(iex);
		}
		onEdt(() -> {
			// The arcs back the family ran on leave too: the later tests add them as they need them.
			InterfacciaOrario t = timetable();
			// Walks a copy of the arcs, so removing arcs does not change the collection being
			// walked; only the reverse arcs Beta→Alfa and Gamma→Beta are removed, and each removal
			// must succeed.
			for (DatiArco a : new ArrayList<>(t.getRete().getArchi().values())) {
				if (a.idLocalitaProvenienza == beta && a.idLocalitaDestinazione == alfa
						|| a.idLocalitaProvenienza == gamma && a.idLocalitaDestinazione == beta) {
					assertTrue(t.getRete().eliminaArco(a.idArco));
				}
			}
			assertEquals(SaveResult.OK, t.save());
			return null;
		});
		// Read after switching back: the areas restored into iex earlier must still be there.
		assertEquals(SIMULATION_AREAS, simulationAreas(base.scenario.idScenario), "the simulation set and zone come back");
	}

	// ---------------------------------------------------------------- helpers

	void awaitMessage(Predicate<String> done) throws Exception {
		// Polls every 200 ms for up to 120 s. Iterating a Collections.synchronizedList needs its
		// lock, hence the synchronized block; an exception on another thread ends the wait at once
		// with the first one as cause, and a timeout fails with every message seen.
		long end = System.currentTimeMillis() + 120_000;
		while (System.currentTimeMillis() < end) {
			synchronized (messages) {
				if (messages.stream().anyMatch(done)) {
					return;
				}
			}
			if (!uncaught.isEmpty()) {
				throw new AssertionError("failed on another thread", uncaught.get(0));
			}
			Thread.sleep(200);
		}
		throw new AssertionError("no end message: " + messages);
	}

	/** Waits until the window's worker thread ends (its status label leaves "..."). */
	void awaitLabel(Object window, String label) throws Exception {
		// The pause keeps the first check from running before the job has set its thread and
		// status label, when thread could still be null and the label still show an earlier text.
		// Then it polls every 200 ms for up to 120 s; unlike awaitMessage it does not look at
		// uncaught.
		long end = System.currentTimeMillis() + 120_000;
		Thread.sleep(300);
		while (System.currentTimeMillis() < end) {
			// Both fields are read by reflection from the test thread; the thread field must be
			// empty and the label must show a final state.
			if (field(window, "thread") == null && !"...".equals(((JLabel) field(window, label)).getText())) {
				return;
			}
			Thread.sleep(200);
		}
		throw new AssertionError("the job did not end: " + messages);
	}

	static Object field(Object owner, String name) throws Exception {
		// Walks from the object's class up through its superclasses and returns the first field
		// with that name, so a subclass field hides one of the same name higher up; private fields
		// are made accessible. NoSuchFieldException comes out only when no class in the chain
		// declares it.
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** Calls a window's (package-private) handler by name, as its button does. */
	static Object invoke(Object owner, String name, Object... args) throws Exception {
		// Picks the first declared method, walking up from the object's class, whose name and
		// parameter count match; argument types are not compared, so among overloads of equal
		// count the choice follows getDeclaredMethods' unspecified order. Callers pass (Object)
		// null to send one null argument, e.g. a handler's ActionEvent: without the cast, null
		// would become the whole varargs array and args.length would throw.
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterCount() == args.length) {
					m.setAccessible(true);
					return m.invoke(owner, args);
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	/**
	 * A task that returns a value and may throw checked exceptions, the form every lambda given to
	 * onEdt takes, so the reflective helpers can be called inside them.
	 */
	interface EdtCall<T> {
		T call() throws Exception;
	}

	/**
	 * Runs call on the event dispatch thread via invokeLater and blocks the caller up to 180 s for
	 * the result. On the way out ExecutionException and then InvocationTargetException are
	 * unwrapped, so a handler's own exception reaches the test; an Error such as a failed
	 * assertion comes back wrapped in a new AssertionError, and running out of time throws
	 * TimeoutException. Calling it from the EDT itself would wait the whole 180 s, since the
	 * queued task cannot run while the EDT waits.
	 */
	static <T> T onEdt(EdtCall<T> call) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<>();
		SwingUtilities.invokeLater(() -> {
			try {
				result.complete(call.call());
			} catch (Throwable e) {
				result.completeExceptionally(e);
			}
		});
		try {
			return result.get(180, TimeUnit.SECONDS);
		} catch (java.util.concurrent.ExecutionException e) {
			Throwable cause = e.getCause();
			if (cause instanceof java.lang.reflect.InvocationTargetException) {
				cause = cause.getCause();
			}
			if (cause instanceof Exception) {
				throw (Exception) cause;
			}
			throw new AssertionError(cause);
		}
	}

	/**
	 * Answers file choosers with the queued files and closes modal messages (noting their text),
	 * so that a job never waits for a user; the licence dialog and loading dialogs are left alone.
	 */
	void startWatchdog() {
		// Each window is handled once: the weak map remembers windows already seen without keeping
		// closed ones alive, and the synchronized wrapper guards it.
		Map<Window, Boolean> seen = Collections.synchronizedMap(new java.util.WeakHashMap<>());
		// Every 300 ms the thread scans all windows; an interrupt ends it.
		Thread t = new Thread(() -> {
			while (watching) {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					return;
				}
				for (Window w : Window.getWindows()) {
					// A window is handled when it is a modal dialog that is showing and is neither
					// the licence dialog nor a loading dialog. seen.put comes last in the
					// condition, so a dialog is marked only once it qualifies, and one not yet
					// showing is picked up on a later pass.
					if (w instanceof Dialog && ((Dialog) w).isModal() && w.isShowing() && !(w instanceof LicenseInformationGUI)
							&& !(w instanceof LoadingDialog) && seen.put(w, true) == null) {
						JFileChooser chooser = chooser(w);
						// The queue is polled only for a dialog holding a JFileChooser, so message
						// dialogs never consume a queued file.
						File answer = chooser == null ? null : chooserAnswers.poll();
						if (answer != null) {
							// Chooser changes run on the EDT. The first offered filter that
							// accepts the file is selected, since the windows read getFileFilter
							// as well as getSelectedFile; if none accepts it the current filter
							// stays. approveSelection then closes the chooser as its approve
							// button would.
							SwingUtilities.invokeLater(() -> {
								// the file type a user picks for this name, when the chooser offers types
								Arrays.stream(chooser.getChoosableFileFilters()).filter(f -> f.accept(answer)).findFirst()
										.ifPresent(chooser::setFileFilter);
								chooser.setSelectedFile(answer);
								chooser.approveSelection();
							});
						} else {
							// Otherwise, for a message dialog or a chooser with nothing queued,
							// the title and text are recorded before the dispose is queued, so
							// when a modal dialog shown on the EDT returns to its caller its text
							// is already in the list.
							messages.add(((Dialog) w).getTitle() + ": " + text(w));
							SwingUtilities.invokeLater(w::dispose);
						}
					}
				}
			}
		}, "modal-watchdog");
		// A daemon thread, so it never keeps the JVM alive after the tests end.
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Depth-first search of the component tree for the first JFileChooser; null when the window
	 * holds none.
	 */
	static JFileChooser chooser(Component c) {
		if (c instanceof JFileChooser) {
			return (JFileChooser) c;
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				JFileChooser found = chooser(child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Collects the text of labels, text components and option-pane messages, depth first, each
	 * followed by a space. Children of buttons are skipped so captions stay out; an option pane's
	 * message can appear twice, from the pane and from its own labels, which the contains checks
	 * tolerate. The result is trimmed.
	 */
	static String text(Component c) {
		StringBuilder b = new StringBuilder();
		if (c instanceof JLabel) {
			b.append(((JLabel) c).getText()).append(' ');
		} else if (c instanceof JTextComponent) {
			b.append(((JTextComponent) c).getText()).append(' ');
		} else if (c instanceof javax.swing.JOptionPane) {
			b.append(((javax.swing.JOptionPane) c).getMessage()).append(' ');
		}
		if (c instanceof Container && !(c instanceof AbstractButton)) {
			for (Component child : ((Container) c).getComponents()) {
				b.append(text(child));
			}
		}
		return b.toString().trim();
	}

	// ---------------------------------------------------------------- timetable importers

	/** Each train (number at passage 1) read from PostgreSQL: its passages as "locality arrival departure". */
	Map<String, List<String>> trainsInDb(String numeri) throws Exception {
		// Keys each train by the number it bears at passage 1 in tblCambioNumero and lists its
		// passages in order. The pattern is SQL LIKE, where "_" is one character: "700_" matches
		// any four-character number starting 700, so equality with a map of two entries also
		// proves no third train matched.
		return rows("SELECT n.\"NumeroTreno\", p.\"IDLocalita\", p.\"Arrivo\", p.\"Partenza\" FROM \"tblCambioNumero\" n"
				+ " JOIN \"tblPercorsoLocalita\" p ON p.\"IDTreno\" = n.\"IDTreno\" WHERE n.\"Passaggio\" = 1"
				+ " AND n.\"NumeroTreno\" LIKE ? ORDER BY n.\"NumeroTreno\", p.\"Passaggio\"", numeri);
	}

	Map<String, List<String>> rows(String sql, String like) throws Exception {
		// A TreeMap keyed by the first column, each value the "id arrival departure" strings of
		// its rows in query order; getObject turns SQL NULL into the text null, as at writes a
		// missing time. It opens its own connection, so it sees only what the program has
		// committed.
		Map<String, List<String>> rows = new java.util.TreeMap<>();
		try (Connection c = DriverManager.getConnection("jdbc:postgresql://" + HOST + "/" + DB, USER, "");
				java.sql.PreparedStatement ps = c.prepareStatement(sql)) {
			// The single parameter is the LIKE pattern, bound rather than pasted into the SQL.
			ps.setString(1, like);
			try (java.sql.ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					rows.computeIfAbsent(rs.getString(1), k -> new ArrayList<>())
							.add(rs.getInt(2) + " " + rs.getObject(3) + " " + rs.getObject(4));
				}
			}
		}
		return rows;
	}

	/** Passage "locality arrival departure", times in seconds (null when not given). */
	static String at(int localita, Integer arrivo, Integer partenza) {
		// String concatenation writes a null Integer as null, matching what rows produces for an
		// empty column; e.g. at(alfa, null, H8) gives the id of Alfa, then null, then 28800.
		return localita + " " + arrivo + " " + partenza;
	}

	/** Runs a window's import thread (started on the EDT by its OK button) to its end. */
	void awaitThread(Object window, String thread) throws Exception {
		// Polls the named field every 200 ms, up to 120 s, failing at once with the first uncaught
		// exception; the last assertion fails if the field is still set when time runs out. If the
		// field is already null when this is called, it returns at once, so the job must have been
		// started.
		long end = System.currentTimeMillis() + 120_000;
		while (field(window, thread) != null && System.currentTimeMillis() < end) {
			if (!uncaught.isEmpty()) {
				throw new AssertionError("failed on another thread", uncaught.get(0));
			}
			Thread.sleep(200);
		}
		assertNull(field(window, thread), () -> "the import ends: " + messages);
	}

	/** The text of the importers' log windows, closed once read. */
	String importLog() throws Exception {
		// Runs on the EDT, reading the text of every displayable log frame and disposing it;
		// disposed frames are no longer displayable, so the next call sees only logs opened since.
		return onEdt(() -> {
			StringBuilder b = new StringBuilder();
			for (Window w : Window.getWindows()) {
				if (w instanceof com.cymelia.fondamentali.ParserLogFrame2 && w.isDisplayable()) {
					b.append(text(w)).append('\n');
					w.dispose();
				}
			}
			return b.toString();
		});
	}

	/** Two trains of an OT-Format file (one passes Beta, planned between its stops); the third, at Omega, reported. */
	@Test
	@Order(6)
	void importsOTFormatTimetable() throws Exception {
		messages.clear();
		uncaught.clear();
		// The window is built first; its open button takes the queued file, then the category
		// Regionale is chosen and OK starts the import thread awaited below.
		ImportaOrarioDaOTFormat window = onEdt(() -> new ImportaOrarioDaOTFormat(base));
		chooserAnswers.add(resource("orario-ot.txt"));
		onEdt(() -> {
			invoke(window, "jButtonApriOTFormatActionPerformed", (Object) null);
			((javax.swing.JComboBox<?>) field(window, "jComboBoxClassificaTreno")).setSelectedItem("Regionale");
			// The handler's result is returned only because onEdt needs a value; nothing uses it.
			return invoke(window, "jButtonOKActionPerformed", (Object) null);
		});
		awaitThread(window, "thread");
		// The unknown station is named in the log window, which importLog also closes.
		assertTrue(importLog().contains("Omega"), "the unknown station is reported");
		// 7002 passes Beta at H9 + 750 with arrival equal to departure: halfway between 09:00 and
		// 09:25, on two arcs of equal length (5000 each). Both trains are read from the database,
		// so the import must have saved them.
		assertEquals(Map.of("7001", List.of(at(alfa, null, H8), at(beta, H8 + 600, H8 + 720), at(gamma, H8 + 1200, null)),
				"7002", List.of(at(alfa, null, H9), at(beta, H9 + 750, H9 + 750), at(gamma, H9 + 1500, null))), trainsInDb("700_"));
		onEdt(() -> {
			window.close();
			return null;
		});
	}

	/** Format 1 of the SNCF import: a row per time (D, A, P); 5003 runs to an unknown station. */
	@Test
	@Order(6)
	void importsSNCFTimetable() throws Exception {
		messages.clear();
		uncaught.clear();
		// The same pattern with this loader: the browse button takes the queued file, the category
		// Regionale is chosen and OK starts the job.
		com.cymelia.importazioni.sncf.CaricaOrarioDaSNCF window = onEdt(() -> new com.cymelia.importazioni.sncf.CaricaOrarioDaSNCF(base));
		chooserAnswers.add(resource("orario-sncf.csv"));
		onEdt(() -> {
			invoke(window, "jButtonSfogliaActionPerformed", (Object) null);
			((javax.swing.JComboBox<?>) field(window, "jComboBoxCategoria")).setSelectedItem("Regionale");
			return invoke(window, "jButtonOKActionPerformed", (Object) null);
		});
		ResourceBundle texts = ResourceBundle.getBundle("com.cymelia.importazioni.sncf.testi", TrenoMain.lingua);
		awaitMessage(m -> m.contains(texts.getString("CaricaOrarioDaSNCF.completatoTitolo")));
		// Completion text formatted with 2 and 1, two trains in and one skipped per the assertion
		// message; 5003 runs to an unknown station.
		String done = MessageFormat.format(texts.getString("CaricaOrarioDaSNCF.completato"), 2, 1);
		assertTrue(messages.stream().anyMatch(m -> m.contains(done)), () -> "two trains, one skipped: " + messages);
		assertEquals(Map.of("5001", List.of(at(alfa, null, H8), at(beta, H8 + 600, H8 + 720), at(gamma, H8 + 1200, null)),
				"5002", List.of(at(alfa, null, H9), at(beta, H9 + 750, H9 + 750), at(gamma, H9 + 1500, null))), trainsInDb("500_"));
		onEdt(() -> {
			// For 5001, Beta must be a real stop, 08:10 to 08:12, not a pass.
			assertEquals(TipoPassaggio.FERMATA, route("5001").get(1).tipoPassaggio, "5001 stops at Beta");
			window.close();
			return null;
		});
	}

	/** The JBV OT-Format (";" separated): 6003 runs to an unknown station. */
	@Test
	@Order(6)
	void importsJBVOTFormatTimetable() throws Exception {
		messages.clear();
		uncaught.clear();
		// The semicolon-separated OT-Format loader; its cancel handler closes the window at the
		// end.
		com.cymelia.importazioni.JBV.ImportaOrarioJBVOTFormat window = onEdt(
				() -> new com.cymelia.importazioni.JBV.ImportaOrarioJBVOTFormat(base));
		chooserAnswers.add(resource("orario-jbv-ot.csv"));
		onEdt(() -> {
			invoke(window, "jButtonApriOTFormatActionPerformed", (Object) null);
			((javax.swing.JComboBox<?>) field(window, "jComboBoxCategoriaPredefinita")).setSelectedItem("Regionale");
			return invoke(window, "jButtonOKActionPerformed", (Object) null);
		});
		ResourceBundle texts = ResourceBundle.getBundle("com.cymelia.importazioni.JBV.testi", TrenoMain.lingua);
		// Completion formatted with 2 and 1, then the log must name Omega, the unknown station of
		// 6003.
		awaitMessage(m -> m.contains(texts.getString("ImportaOrarioJVBOTFormat.completatoTitolo")));
		String done = MessageFormat.format(texts.getString("ImportaOrarioJVBOTFormat.completato"), 2, 1);
		assertTrue(messages.stream().anyMatch(m -> m.contains(done)), () -> "two trains, one skipped: " + messages);
		assertTrue(importLog().contains("Omega"), "the unknown station is reported");
		assertEquals(Map.of("6001", List.of(at(alfa, null, H8), at(beta, H8 + 600, H8 + 720), at(gamma, H8 + 1200, null)),
				"6002", List.of(at(alfa, null, H9), at(beta, H9 + 750, H9 + 750), at(gamma, H9 + 1500, null))), trainsInDb("600_"));
		onEdt(() -> invoke(window, "jButtonAnnullaActionPerformed", (Object) null));
	}

	/** A TDEF file (PIF, then BID, THD and TSP lines per train): 8003 runs to an unknown station. */
	@Test
	@Order(6)
	void importsTDefTimetable() throws Exception {
		messages.clear();
		uncaught.clear();
		// This importer reports its result in its status label rather than a dialog, so the test
		// waits for the thread and compares the label with the completion text formatted with 2
		// and 1.
		com.cymelia.importazioni.JBV.ImportaOrarioTDefJBV window = onEdt(() -> new com.cymelia.importazioni.JBV.ImportaOrarioTDefJBV(base));
		chooserAnswers.add(resource("orario-tdef.txt"));
		onEdt(() -> {
			// The first code type in the combo is selected, which at this point is Codice, the
			// only one made so far.
			invoke(window, "jButtonApriRuteplanActionPerformed", (Object) null);
			((javax.swing.JComboBox<?>) field(window, "jComboBoxTipoCodice")).setSelectedIndex(0);
			return invoke(window, "jButtonOKActionPerformed", (Object) null);
		});
		awaitThread(window, "thread");
		ResourceBundle texts = ResourceBundle.getBundle("com.cymelia.importazioni.JBV.testi", TrenoMain.lingua);
		assertEquals(MessageFormat.format(texts.getString("ImportaOrarioTDefJBV.completato"), 2, 1),
				((JLabel) field(window, "jLabelStato")).getText(), "two trains, one warning (Omega)");
		assertEquals(Map.of("8001", List.of(at(alfa, null, H8), at(beta, H8 + 600, H8 + 720), at(gamma, H8 + 1200, null)),
				"8002", List.of(at(alfa, null, H9), at(beta, H9 + 750, H9 + 750), at(gamma, H9 + 1500, null))), trainsInDb("800_"));
		onEdt(() -> {
			window.close();
			return null;
		});
	}

	/** ProRail planned families, a row per stop: IC-100 and IC-200 imported; IC-300 (at Omega) is left out. */
	@Test
	@Order(6)
	void importsProRailFamilies() throws Exception {
		messages.clear();
		uncaught.clear();
		// Both reverse arcs are added without checking: scenarioXmlRoundTrip, which runs earlier,
		// removes the pair it had added, so none exists here, and arcsBack finds them from now on.
		onEdt(() -> {
			// the way back on each arc, as the arc editor adds it: a family runs on arcs paired with their inverse
			InterfacciaOrario t = timetable();
			IDatiTipoCodice codice = t.getTipiCodice().findTipoCodice("Codice");
			DescrizioneColorata gestore = t.getAnagrafiche().getGestori().getElenco().get(0);
			arco(t, codice, gestore, beta, alfa);
			arco(t, codice, gestore, gamma, beta);
			assertEquals(SaveResult.OK, t.save());
			return null;
		});
		com.cymelia.importazioni.prorail.ImportaPianificatoProrail window = onEdt(
				() -> new com.cymelia.importazioni.prorail.ImportaPianificatoProrail(base));
		// The open handler takes the queued file and the import handler starts threadImportazione,
		// awaited below.
		chooserAnswers.add(resource("pianificato-prorail.csv"));
		onEdt(() -> {
			invoke(window, "jButtonApriActionPerformed", (Object) null);
			return invoke(window, "jButtonImportaActionPerformed", (Object) null);
		});
		awaitThread(window, "threadImportazione");
		// Keys each family by its description and its first train's departure, so "IC-100 28800"
		// is IC-100 from 08:00; LIKE "IC-_00" matches IC-100, IC-200 and IC-300, and the expected
		// map of two proves IC-300 absent.
		Map<String, List<String>> famiglie = rows("SELECT f.\"DescrizioneFamiglia\" || ' ' || f.\"PartenzaPrimoTreno\", p.\"IDLocalita\", p.\"Arrivo\", p.\"Partenza\""
				+ " FROM \"tblFamigliaTreni\" f JOIN \"tblFamigliaPercorsoLocalita\" p ON p.\"IDFamiglia\" = f.\"IDFamiglia\""
				+ " WHERE f.\"DescrizioneFamiglia\" LIKE ? ORDER BY f.\"DescrizioneFamiglia\", p.\"Passaggio\"", "IC-_00");
		// a family's times count from its first train's departure
		assertEquals(Map.of("IC-100 " + H8, List.of(at(alfa, null, 0), at(beta, 600, 720), at(gamma, 1200, null)),
				"IC-200 " + H9, List.of(at(alfa, null, 0), at(beta, 750, 750), at(gamma, 1500, null))), famiglie);
		onEdt(() -> {
			window.close();
			return null;
		});
	}

	/** Trains copied from the family IC-100 (imported above) at the times of a CSV line; a line at an unknown station skipped. */
	@Test
	@Order(7)
	void duplicatesFamilyFromCsv() throws Exception {
		messages.clear();
		uncaught.clear();
		// Open, OK and cancel run in one EDT task, then an explicit save, since trainsInDb reads
		// only saved trains.
		com.cymelia.importazioni.csv.DuplicaFamiglieDaCSV window = onEdt(() -> new com.cymelia.importazioni.csv.DuplicaFamiglieDaCSV(base));
		chooserAnswers.add(resource("famiglie-duplica.csv"));
		onEdt(() -> {
			invoke(window, "jButtonApriActionPerformed", (Object) null);
			invoke(window, "jButtonOKActionPerformed", (Object) null);
			invoke(window, "jButtonAnnullaActionPerformed", (Object) null);
			assertEquals(SaveResult.OK, timetable().save(), "saved as the main window's Save does");
			return null;
		});
		// IC-100's relative times are shifted to each copy's start: A1 leaves Alfa at 09:00 and is
		// at Beta from H9 + 600 to H9 + 720; A2 is an hour later. The pattern IC-100.A% keeps
		// other trains out.
		assertEquals(Map.of("IC-100.A1", List.of(at(alfa, null, H9), at(beta, H9 + 600, H9 + 720), at(gamma, H9 + 1200, null)),
				"IC-100.A2", List.of(at(alfa, null, H9 + 3600), at(beta, H9 + 4200, H9 + 4320), at(gamma, H9 + 4800, null))),
				trainsInDb("IC-100.A%"));
	}

	// ---------------------------------------------------------------- railML and family imports

	ResourceBundle railmlTexts() {
		return ResourceBundle.getBundle("com.cymelia.railml.testi", TrenoMain.lingua);
	}

	/** The railML 1.x import of the planned timetable, on trains whose stops carry no section. */
	@Test
	@Order(10)
	void importsRailML1TrainsWithoutSections() throws Exception {
		messages.clear();
		uncaught.clear();
		// The file path is typed into the field rather than chosen, so no chooser opens; automatic
		// code-type detection is switched off before OK is clicked.
		com.cymelia.railml.RailMLImportPanel window = onEdt(() -> new com.cymelia.railml.RailMLImportPanel(base));
		onEdt(() -> {
			((JTextComponent) field(window, "placeHolderTextFieldNomeFile")).setText(resource("railml-qr.xml").getPath());
			((AbstractButton) field(window, "jCheckBoxAutoTipoCodice10")).setSelected(false);
			((AbstractButton) field(window, "jButtonOK")).doClick();
			return null;
		});
		awaitMessage(m -> m.contains(railmlTexts().getString("RailMLImport.completatoTitolo")));
		// Completion formatted with 2 and 3: two trains of the file's three, per the assertion
		// message.
		String done = MessageFormat.format(railmlTexts().getString("RailMLImport.completato"), 2, 3);
		assertTrue(messages.stream().anyMatch(m -> m.contains(done)), () -> "two of three trains: " + messages);
		onEdt(() -> {
			List<DatiPercorsoLocalita> r1 = route("4001");
			assertEquals(List.of(alfa, beta, gamma), r1.stream().map(p -> p.idLocalita).collect(Collectors.toList()));
			// 4001 leaves Beta at 10:12 (36000 + 720); 4002 reaches Gamma at 11:25 (39600 + 1500).
			assertEquals(10 * 3600 + 720, r1.get(1).oraPartenza);
			assertEquals(List.of(alfa, beta, gamma), route("4002").stream().map(p -> p.idLocalita).collect(Collectors.toList()));
			assertEquals(11 * 3600 + 1500, route("4002").get(2).oraArrivo);
			assertNull(timetable().getTreni().getTrainByNumber("4003"), "one known station: not imported");
			window.close();
			return null;
		});
	}

	ResourceBundle familyTexts() {
		return ResourceBundle.getBundle("com.cymelia.famiglieImportExport.testi", TrenoMain.lingua);
	}

	/** The arcs back (Beta - Alfa, Gamma - Beta) that a family's return runs need, as the arc editor adds them. */
	void arcsBack() throws Exception {
		onEdt(() -> {
			InterfacciaOrario t = timetable();
			// Checks only Beta→Alfa but adds both reverse arcs, so it expects them present or
			// absent as a pair, as they are added and removed together elsewhere in this class. It
			// uses the default code type and the first operator, and saves at once.
			if (t.getRete().getArchi().values().stream().noneMatch(a -> a.idLocalitaProvenienza == beta && a.idLocalitaDestinazione == alfa)) {
				IDatiTipoCodice codice = t.getAnagrafiche().getRegistroTipiCodice().getTipoCodiceDefault();
				DescrizioneColorata gestore = t.getAnagrafiche().getGestori().getListGestori().get(0);
				arco(t, codice, gestore, beta, alfa);
				arco(t, codice, gestore, gamma, beta);
				assertEquals(SaveResult.OK, t.save());
			}
			return null;
		});
	}

	/** Parses a families file in ImportaFamiglieFrame and imports the families it finds. */
	void importFamilies(File file) throws Exception {
		// Parses and imports in a single EDT task, then disposes the window. Callers check
		// messages right after this returns: the watchdog records a modal dialog before disposing
		// it, so a completion dialog shown during the handlers is already recorded when the EDT
		// task ends.
		messages.clear();
		uncaught.clear();
		com.cymelia.famiglieImportExport.ImportaFamiglieFrame window = onEdt(
				() -> new com.cymelia.famiglieImportExport.ImportaFamiglieFrame(base));
		onEdt(() -> {
			((JTextComponent) field(window, "jTextFieldImportFile")).setText(file.getPath());
			invoke(window, "jButtonParseDataActionPerformed", (Object) null);
			invoke(window, "jButtonImportaActionPerformed", (Object) null);
			window.dispose();
			return null;
		});
	}

	/** The family "Navetta" (Alfa - Beta - Gamma, two runs from 07:00, minimum run times only), from famiglie.xml. */
	int navetta() throws Exception {
		// Imports famiglie.xml only when Navetta is missing, e.g. after a test deleted it, so
		// tests may call this in any order; the reverse arcs come first since the family's return
		// runs need them. Returns the family id.
		arcsBack();
		if (onEdt(() -> timetable().getFamiglie().cercaFamiglia("Navetta")) == null) {
			importFamilies(resource("famiglie.xml"));
			// Completion text formatted with 1 and 1 for the file's single family.
			String done = MessageFormat.format(familyTexts().getString("ImportaFamiglieFrame.completedMessage"), 1, 1);
			assertTrue(messages.stream().anyMatch(m -> m.contains(done)), () -> "the family is imported: " + messages);
		}
		return onEdt(() -> timetable().getFamiglie().cercaFamiglia("Navetta"));
	}

	/**
	 * Exports Navetta to XML and imports the file again beside the family already there, then
	 * checks the copy's operating days and path.
	 */
	@Test
	@Order(11)
	void exportedFamilyImportsAgain() throws Exception {
		navetta();
		messages.clear();
		uncaught.clear();
		// The chooser is answered with a name without extension; the file imported afterwards is
		// navetta.xml, the name the export writes.
		File out = new File(dir, "navetta");
		com.cymelia.famiglieImportExport.EsportaFamiglieFrame export = onEdt(
				() -> new com.cymelia.famiglieImportExport.EsportaFamiglieFrame(base));
		chooserAnswers.add(out);
		onEdt(() -> {
			((JTextComponent) field(export, "jTextAreaNomiFamiglie")).setText("Navetta");
			invoke(export, "jButtonEsportaActionPerformed", (Object) null);
			return null;
		});
		awaitMessage(m -> m.contains(familyTexts().getString("EsportaFamiglieFrame.completedMessage")));
		onEdt(() -> {
			export.dispose();
			return null;
		});
		// Imported next to the original, the copy is named Navetta_2.
		importFamilies(new File(dir, "navetta.xml"));
		String done = MessageFormat.format(familyTexts().getString("ImportaFamiglieFrame.completedMessage"), 1, 1);
		assertTrue(messages.stream().anyMatch(m -> m.contains(done)), () -> "the exported family is imported: " + messages);
		onEdt(() -> {
			// The copy must have the same operating days, Giornaliero, and the same path Alfa -
			// Beta - Gamma.
			Integer copia = timetable().getFamiglie().cercaFamiglia("Navetta_2");
			assertNotNull(copia);
			assertEquals(List.of(timetable().getServizi().getMappaDescrizioni().get("Giornaliero")), timetable().getDatiFamiglie()
					.getPeriodicita(copia).stream().map(p -> p.idServizio).collect(Collectors.toList()), "the same operating days");
			assertEquals(List.of(alfa, beta, gamma), timetable().getFamiglie().getPercorso(copia).stream().map(p -> p.idLocalita)
					.collect(Collectors.toList()));
			return null;
		});
	}

	/** Simulated run times of the family's trains (a simulator's timetable file) become the family's run times. */
	@Test
	@Order(12)
	void importsSimulatedRunTimesIntoFamily() throws Exception {
		int navetta = navetta();
		messages.clear();
		uncaught.clear();
		ResourceBundle texts = ResourceBundle.getBundle("com.cymelia.importazioni.mrt.testi", TrenoMain.lingua);
		// The window is built on the EDT; then selFiles, the private list the multiple-selection
		// chooser fills, is set directly and the import handler run.
		com.cymelia.importazioni.mrt.ImportaMRTFamiglieFrame window = onEdt(() -> new com.cymelia.importazioni.mrt.ImportaMRTFamiglieFrame(base));
		onEdt(() -> {
			// the file as the (multiple-selection) file chooser leaves it
			Field selected = window.getClass().getDeclaredField("selFiles");
			selected.setAccessible(true);
			selected.set(window, List.of(resource("mrt.txt")));
			invoke(window, "jButtonImportaActionPerformed", (Object) null);
			return null;
		});
		// Waits for either the completed or the error title, then requires the completed text.
		awaitMessage(m -> m.contains(texts.getString("ImportaMRTFamiglie.completato")) || m.contains(texts.getString("ImportaMRTFamiglie.errore")));
		assertTrue(messages.stream().anyMatch(m -> m.contains(texts.getString("ImportaMRTFamiglie.messaggioCompletato"))), () -> "" + messages);
		onEdt(() -> {
			// the longest simulated time of each leg: 700 s Alfa - Beta, 540 s Beta - Gamma
			LinkedList<com.cymelia.strutture.DatiFamigliaPercorsoLocalita> r = timetable().getFamiglie().getPercorso(navetta);
			// The arrival at Beta minus the departure from Alfa must equal the new 700 s minimum,
			// so the family's times follow the imported run times.
			assertEquals(700, r.get(0).datiFamigliaPercorsoArco.tempoPercorrenzaMinimo);
			assertEquals(540, r.get(1).datiFamigliaPercorsoArco.tempoPercorrenzaMinimo);
			assertEquals(700, r.get(1).oraArrivo - r.get(0).oraPartenza, () -> "Beta is reached in 700 s: " + r.get(1).oraArrivo);
			window.dispose();
			return null;
		});
	}

	/** The optimiser's timetable of a family (rows of tblTimetable) becomes single trains, one per run and direction. */
	@Test
	@Order(13)
	void importsOptimisedRunsOfFamily() throws Exception {
		int navetta = navetta();
		// the optimiser's rows: run 0 of the family out (Alfa - Gamma) and back, the back run's ids 100000 on
		try (Connection c = DriverManager.getConnection("jdbc:postgresql://" + HOST + "/" + DB, USER, "");
				java.sql.PreparedStatement ps = c.prepareStatement("INSERT INTO \"tblTimetable\" (\"IDFamiglia\", \"IDTreno\", "
						+ "\"IDPassaggio\", \"OrarioArrivo\", \"OrarioPartenza\", \"Costo\") VALUES (?, ?, ?, ?, ?, 0)")) {
			// The back run's family and train ids are the family id plus 100000. Each array is
			// family id, train id, passage, arrival, departure in seconds, bound in that order,
			// with cost fixed at 0. Out: Alfa 32400 (09:00), Beta 33000 to 33060, Gamma 33600;
			// back: Gamma 36000 (10:00), Beta 36540 to 36600, Alfa 37200.
			int back = navetta + 100000;
			int[][] rows = { { navetta, navetta, 1, 32400, 32400 }, { navetta, navetta, 2, 33000, 33060 }, { navetta, navetta, 3, 33600, 33600 },
					{ back, back, 1, 36000, 36000 }, { back, back, 2, 36540, 36600 }, { back, back, 3, 37200, 37200 } };
			for (int[] row : rows) {
				for (int i = 0; i < row.length; i++) {
					ps.setInt(i + 1, row[i]);
				}
				ps.executeUpdate();
			}
		}
		messages.clear();
		uncaught.clear();
		// The trains go into the collection named Ottimizzato; the import handler starts the
		// window's thread.
		ImportaDaPesenti window = onEdt(() -> new ImportaDaPesenti(base));
		onEdt(() -> {
			((JTextComponent) field(window, "placeHolderCollezione")).setText("Ottimizzato");
			invoke(window, "jButtonImportaActionPerformed", (Object) null);
			return null;
		});
		// The wait is written out here: a 300 ms pause, then polling of thread for up to 60 s,
		// with no failure on timeout; an unfinished import shows up in the assertions below.
		long end = System.currentTimeMillis() + 60_000;
		Thread.sleep(300);
		while (field(window, "thread") != null && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
		assertTrue(uncaught.isEmpty(), () -> "the import ends: " + uncaught);
		onEdt(() -> {
			InterfacciaOrario t = timetable();
			// each run is a train numbered and described "family.km" and its direction
			TrenoRiferimento out = t.getTreni().getTrainByNumber(navetta + ".0D");
			TrenoRiferimento back = t.getTreni().getTrainByNumber(navetta + ".0I");
			assertNotNull(out, "the run out");
			assertNotNull(back, "the run back");
			// The back run's note must be the same text as its number.
			assertEquals(navetta + ".0I", t.getTreni().getNoteTreno(back));
			List<DatiPercorsoLocalita> r = t.getTreni().getPercorso(out);
			assertEquals(List.of(alfa, beta, gamma), r.stream().map(p -> p.idLocalita).collect(Collectors.toList()));
			// The out run's departures from Alfa and Beta are 32400 and 33060, the optimiser's
			// times unchanged; the back run reaches Beta at 36540 and Alfa at 37200, running Gamma
			// - Beta - Alfa.
			assertEquals(List.of(32400, 33060), Arrays.asList(r.get(0).oraPartenza, r.get(1).oraPartenza));
			r = t.getTreni().getPercorso(back);
			assertEquals(List.of(gamma, beta, alfa), r.stream().map(p -> p.idLocalita).collect(Collectors.toList()));
			assertEquals(List.of(36540, 37200), Arrays.asList(r.get(1).oraArrivo, r.get(2).oraArrivo));
			int ottimizzato = t.collezioni().getCollectionId("Ottimizzato");
			assertEquals(List.of(ottimizzato, ottimizzato), List.of(t.getTreni().getCollezioneTreno(out), t.getTreni().getCollezioneTreno(back)),
					"both runs in the collection named");
			assertEquals(SaveResult.OK, t.save(), () -> "" + messages);
			window.dispose();
			return null;
		});
	}

	/** railML 2.4 that the program writes of a family's trains is imported again as the family. */
	@Test
	@Order(14)
	void railML24ExportOfFamilyImportsAgain() throws Exception {
		int navetta = navetta();
		messages.clear();
		uncaught.clear();
		// Exports the trains 5101 and 5103 of Navetta with the railML 2.4 export; the family is
		// then deleted and read back from the file.
		File out = new File(dir, "navetta24.xml");
		com.cymelia.railml.RailMLExport24NorFrame export = onEdt(() -> new com.cymelia.railml.RailMLExport24NorFrame(base));
		chooserAnswers.add(out);
		onEdt(() -> {
			((JTextComponent) field(export, "jTextAreaNumeriTreno")).setText("5101\n5103");
			invoke(export, "startExport", (Object) null);
			return null;
		});
		awaitMessage(m -> m.contains(railmlTexts().getString("RailMLExport.esportazioneCompletataTitolo"))
				|| m.contains(railmlTexts().getString("RailMLExport.erroreEsportazioneTitolo")));
		assertTrue(messages.stream().anyMatch(m -> m.contains(railmlTexts().getString("RailMLExport.esportazioneCompletata"))), () -> "" + messages);
		onEdt(() -> {
			export.close();
			// The family is deleted in the editor, then comes back from the file.
			timetable().getFamiglie().delete(Set.of(navetta));
			assertEquals(SaveResult.OK, timetable().save());
			return null;
		});
		messages.clear();
		// The import dialog reads the path from its field; detection of the 2.x code type is
		// switched off.
		com.cymelia.railml.RailMLImportDialog window = onEdt(() -> new com.cymelia.railml.RailMLImportDialog(base));
		onEdt(() -> {
			((JTextComponent) field(window, "placeHolderTextFieldNomeFile")).setText(out.getPath());
			((AbstractButton) field(window, "jCheckBoxAutoTipoCodice22")).setSelected(false);
			((AbstractButton) field(window, "jButtonOK")).doClick();
			return null;
		});
		awaitMessage(m -> m.contains(railmlTexts().getString("RailMLImport.completatoTitolo")));
		// Completion formatted with 2 and 2: both trains of the file.
		String done = MessageFormat.format(railmlTexts().getString("RailMLImport.completato"), 2, 2);
		assertTrue(messages.stream().anyMatch(m -> m.contains(done)), () -> "the family's two trains: " + messages);
		onEdt(() -> {
			Integer famiglia = timetable().getFamiglie().cercaFamiglia("Navetta");
			assertNotNull(famiglia, "the family is back");
			// Family start 25200 s (07:00); 5103 leaves Alfa at 28800 (08:00), one hour after the
			// first run.
			assertEquals(7 * 3600, timetable().getFamiglie().getFamilyStartTime(famiglia), "its first run leaves at 07:00");
			assertEquals(List.of(alfa, beta, gamma), route("5103").stream().map(p -> p.idLocalita).collect(Collectors.toList()));
			assertEquals(8 * 3600, route("5103").get(0).oraPartenza, "its second run an hour later");
			window.close();
			return null;
		});
	}

	/**
	 * The error paths these jobs rest on: a cancelled file choice in the railML export, a train of
	 * the railML 1.0 import with a single known station, a family train whose progressive names no
	 * run of its family. Each is reported and the good trains or families go in.
	 */
	@Test
	@Order(15)
	void importersReportBadInput() throws Exception {
		// railML export: the file choice is cancelled (no file given); the window stays usable.
		messages.clear();
		uncaught.clear();
		// No file is queued, so the watchdog closes the export's chooser without a selection and
		// records it; the wait accepts the completed or the error title, and the window must then
		// have cleared threadEsportazione.
		com.cymelia.railml.RailMLExportFrame export = onEdt(() -> new com.cymelia.railml.RailMLExportFrame(base));
		onEdt(() -> invoke(export, "startExport", (Object) null));
		awaitMessage(m -> m.contains(railmlTexts().getString("RailMLExport.esportazioneCompletataTitolo"))
				|| m.contains(railmlTexts().getString("RailMLExport.erroreEsportazioneTitolo")));
		assertNull(field(export, "threadEsportazione"), "the window can export again");
		onEdt(() -> {
			export.close();
			return null;
		});

		// railML 1.0 import: 4103 has only Alfa among the known stations.
		messages.clear();
		// The railML MainWindow with its 1.0 radio button set and code-type detection off; the
		// file's 4103 has Alfa as its only known station.
		com.cymelia.railml.MainWindow railml = onEdt(() -> new com.cymelia.railml.MainWindow(base));
		onEdt(() -> {
			((JTextComponent) field(railml, "placeHolderTextFieldNomeFile")).setText(resource("railml-una-stazione.xml").getPath());
			((AbstractButton) field(railml, "jRadioButtonRailML10")).setSelected(true);
			((AbstractButton) field(railml, "jCheckBoxAutoTipoCodice10")).setSelected(false);
			((AbstractButton) field(railml, "jButtonOK")).doClick();
			return null;
		});
		awaitMessage(m -> m.contains(railmlTexts().getString("RailMLImport.completatoTitolo")));
		// Completion formatted with 1 and 2, one train of two; the window's log component must
		// hold the impossible-route text formatted with 4103.
		String done = MessageFormat.format(railmlTexts().getString("RailMLImport.completato"), 1, 2);
		assertTrue(messages.stream().anyMatch(m -> m.contains(done)), () -> "one train of two: " + messages);
		String reported = MessageFormat.format(railmlTexts().getString("RailMLImport.percorsoImpossibile"), "4103");
		// text walks the log component on the EDT.
		assertTrue(onEdt(() -> text((Component) field(railml, "log"))).contains(reported), "the train is reported");
		onEdt(() -> {
			assertEquals(List.of(alfa, beta, gamma), route("4101").stream().map(p -> p.idLocalita).collect(Collectors.toList()));
			assertNull(timetable().getTreni().getTrainByNumber("4103"));
			railml.close();
			return null;
		});

		// families import: the second train of Spola names progressive 5 of a family of two runs.
		arcsBack();
		// The family file's second train names a progressive the family does not have: the
		// completed-with-errors text with 1 and 1 must appear, Spola and its good train 6101 go
		// in, 6111 does not.
		importFamilies(resource("famiglia-corsa-ignota.xml"));
		String withErrors = MessageFormat.format(familyTexts().getString("ImportaFamiglieFrame.completedWithErrorsMessage"), 1, 1);
		assertTrue(messages.stream().anyMatch(m -> m.contains(withErrors)), () -> "the family, with the train reported: " + messages);
		onEdt(() -> {
			assertNotNull(timetable().getFamiglie().cercaFamiglia("Spola"));
			assertEquals(List.of(alfa, beta, gamma), route("6101").stream().map(p -> p.idLocalita).collect(Collectors.toList()));
			assertNull(timetable().getTreni().getTrainByNumber("6111"));
			return null;
		});
	}

	// ---------------------------------------------------------------- RailSys, service codes, PIF, IVT, TT infrastructure, FNM

	/** The first column of a query on the test database, as the program left it. */
	List<String> column(String sql, Object... params) throws Exception {
		// Binds the parameters in order with setObject and returns the first column of every row
		// as a string, null where the value is NULL; a fresh connection per call, so only
		// committed data is seen.
		List<String> values = new ArrayList<>();
		try (Connection c = DriverManager.getConnection("jdbc:postgresql://" + HOST + "/" + DB, USER, "");
				java.sql.PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			try (java.sql.ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					values.add(rs.getString(1));
				}
			}
		}
		return values;
	}

	/** The stations of a saved train, in order, by their names in the code type "Codice". */
	List<String> savedRoute(String numero) throws Exception {
		// Station names of the train's saved passages, in passage order, in the code type Codice;
		// a train not saved gives an empty list.
		return column("SELECT lc.\"CodiceLocalita\" FROM \"tblPercorsoLocalita\" pl"
				+ " JOIN \"tblCambioNumero\" cn ON cn.\"IDTreno\" = pl.\"IDTreno\""
				+ " JOIN \"tblLocalitaCodice\" lc ON lc.\"IDLocalita\" = pl.\"IDLocalita\""
				+ " JOIN \"tblTipoCodice\" tc ON tc.\"IDTipoCodice\" = lc.\"IDTipoCodice\""
				+ " WHERE cn.\"NumeroTreno\" = ? AND tc.\"Descrizione\" = 'Codice' ORDER BY pl.\"Passaggio\"", numero);
	}

	/** What the import logs (ParserLogFrame2) open now say. */
	static String logMessages() throws Exception {
		// Unlike importLog, it reads the private list messaggi of every log frame in
		// Window.getWindows, displayable or not, closes none and runs off the EDT; each list is
		// read under its own lock.
		StringBuilder b = new StringBuilder();
		for (Window w : Window.getWindows()) {
			if (w instanceof com.cymelia.fondamentali.ParserLogFrame2) {
				@SuppressWarnings("unchecked")
				List<String> lines = (List<String>) field(w, "messaggi");
				synchronized (lines) {
					lines.forEach(l -> b.append(l).append('\n'));
				}
			}
		}
		return b.toString();
	}

	/**
	 * Imports an .rsx timetable: trains on known arcs are saved with their category and operating
	 * days, the train on a missing arc is logged and left out.
	 */
	@Test
	@Order(20)
	void importsRailSysTimetable() throws Exception {
		messages.clear();
		uncaught.clear();
		// Any file left in the queue by an earlier test would reach this window's chooser first,
		// so the queue is emptied.
		chooserAnswers.clear();
		com.cymelia.importazioni.RailSys.ImportaOrarioRailSys window = onEdt(() -> new com.cymelia.importazioni.RailSys.ImportaOrarioRailSys(base));
		// Open and OK run in one EDT task, with the save right after them; the checks below then
		// read the log and the database.
		chooserAnswers.add(resource("orario.rsx"));
		onEdt(() -> {
			invoke(window, "jButtonApriActionPerformed", (Object) null);
			invoke(window, "jButtonOKActionPerformed", (Object) null);
			// the user's Save
			assertEquals(SaveResult.OK, timetable().save());
			return null;
		});
		// The log must report the arc Gamma→Alfa missing for 4703, and 4703 must have no saved
		// passages, while 4701 and 4702 are saved along Alfa - Beta - Gamma.
		assertTrue(logMessages().contains("Error: edge Gamma-Alfa not found (train: 4703)"), logMessages());
		assertEquals(List.of("Alfa", "Beta", "Gamma"), savedRoute("4701"));
		assertEquals(List.of("Alfa", "Beta", "Gamma"), savedRoute("4702"));
		assertEquals(List.of(), savedRoute("4703"), "the train on no arc is left out");
		onEdt(() -> {
			List<DatiPercorsoLocalita> r = route("4701");
			// 4701 leaves Beta at 10:12 and 4702 passes it; category Regionale and the service
			// Giornaliero are then checked through the registries.
			assertEquals(10 * 3600 + 720, r.get(1).oraPartenza);
			assertEquals(TipoPassaggio.TRANSITO, route("4702").get(1).tipoPassaggio);
			TrenoRiferimento t = timetable().getTreni().getTrainByNumber("4701");
			assertEquals("Regionale", timetable().getAnagrafiche().getCategorieTreno()
					.getCategoria(timetable().getTreni().getCategoriaTreno(t)).getDescrizione(timetable().getAnagrafiche().getRegistroTipiCodice().cercaPerDescrizione("Codice")));
			assertEquals(List.of(timetable().getServizi().getMappaDescrizioni().get("Giornaliero")),
					timetable().getGestoreTreni().getPeriodicita(t).stream().map(p -> p.idServizio).collect(Collectors.toList()));
			window.dispose();
			return null;
		});
	}

	/** The service codes of a saved train's arcs, by passage. */
	List<String> savedServiceCodes(String numero) throws Exception {
		// One row per arc passage of the saved train, in passage order; a NULL code comes back as
		// null.
		return column("SELECT pa.\"ServiceCode\" FROM \"tblPercorsoArco\" pa"
				+ " JOIN \"tblCambioNumero\" cn ON cn.\"IDTreno\" = pa.\"IDTreno\""
				+ " WHERE cn.\"NumeroTreno\" = ? ORDER BY pa.\"Passaggio\"", numero);
	}

	/**
	 * Imports service codes onto saved trains' arcs, checks the codes per arc in the database and
	 * that a later save is not refused.
	 */
	@Test
	@Order(21)
	void importsServiceCodes() throws Exception {
		// saveTexts holds the concurrent-save error text checked at the end.
		ResourceBundle texts = ResourceBundle.getBundle("com.cymelia.importazioni.serviceCodeImport.testi", TrenoMain.lingua);
		ResourceBundle saveTexts = ResourceBundle.getBundle("com.cymelia.motoreOrario.testi", TrenoMain.lingua);
		messages.clear();
		uncaught.clear();
		chooserAnswers.clear();
		com.cymelia.importazioni.serviceCodeImport.ImportaServiceCode window = onEdt(
				() -> new com.cymelia.importazioni.serviceCodeImport.ImportaServiceCode(base));
		chooserAnswers.add(resource("service-codes.csv"));
		onEdt(() -> {
			invoke(window, "jButtonSelectFileActionPerformed", (Object) null);
			invoke(window, "jButtonImportActionPerformed", (Object) null);
			return null;
		});
		// DoneMessage formatted with 2 and 1; the log must report train 9999 as not found.
		String done = MessageFormat.format(texts.getString("ImportaServiceCode.DoneMessage"), 2, 1);
		awaitMessage(m -> m.contains(done));
		assertTrue(logMessages().contains("Train number 9999 not found"), logMessages());
		// 1001's two arcs both carry SC000001; 1002's first arc has none and its second SC000002.
		assertEquals(List.of("SC000001", "SC000001"), savedServiceCodes("1001"));
		assertEquals(Arrays.asList(null, "SC000002"), savedServiceCodes("1002"), "from Beta on");
		// A later Save of the user's is not refused.
		onEdt(() -> timetable().save());
		// The result of that save is not checked; only that no concurrent-save error message came.
		assertTrue(messages.stream().noneMatch(m -> m.contains(saveTexts.getString("InterfacciaOrario.erroreSalvataggioContemporaneo"))),
				() -> "" + messages);
		onEdt(() -> {
			window.dispose();
			return null;
		});
	}

	/**
	 * Runs the PIF export twice in one window: on a number no train has, then on two real trains.
	 */
	@Test
	@Order(22)
	void exportsTimetableToPif() throws Exception {
		ResourceBundle texts = ResourceBundle.getBundle("com.cymelia.importazioni.NetworkRail.PIF.testi", TrenoMain.lingua);
		messages.clear();
		uncaught.clear();
		chooserAnswers.clear();
		// The window stays open across both runs and is closed at the end.
		com.cymelia.importazioni.NetworkRail.PIF.PIFExport window = onEdt(() -> new com.cymelia.importazioni.NetworkRail.PIF.PIFExport(base));
		// A number no train has: the empty list is said, and nothing after it.
		onEdt(() -> {
			((JTextComponent) field(window, "jTextAreaTrainNumbers")).setText("9999");
			invoke(window, "jButtonOKActionPerformed", (Object) null);
			return null;
		});
		// Exactly one message, the empty-list text. No file was queued, so a chooser opening would
		// have added a second entry; its absence shows the export stopped before asking for a
		// file.
		assertEquals(1, messages.size(), () -> "one message: " + messages);
		assertTrue(messages.get(0).contains(texts.getString("PIFExport.listaTreniVuota")), () -> "" + messages);
		// The two trains from RailSys, whose arcs are on no line and carry no allowances.
		messages.clear();
		// 4701 comes from the .rsx import and 4002 from the railML 1.x import; the completion text
		// must count 2.
		File out = new File(dir, "orario.pex");
		chooserAnswers.add(out);
		onEdt(() -> {
			((JTextComponent) field(window, "jTextAreaTrainNumbers")).setText("4701\n4002");
			invoke(window, "jButtonOKActionPerformed", (Object) null);
			return null;
		});
		String done = MessageFormat.format(texts.getString("PIFExport.esportazioneCompletata"), 2);
		assertTrue(messages.stream().anyMatch(m -> m.contains(done)), () -> "both trains exported: " + messages);
		List<String> lines = Files.readAllLines(out.toPath());
		// One THD line per train, two in all; the TMV line asserted covers Alfa to Beta from
		// 10:00:00 to 10:10:00 with zero figures, and the last line starts with PIT, THD and 2.
		assertEquals(2, lines.stream().filter(l -> l.startsWith("THD\t")).count(), () -> "" + lines);
		assertTrue(lines.contains("TMV\tA\t3\tAlfa\tBeta\t\t10:00:00\t10:10:00\t0\t0\t+00'00\t+00'00\t+00'00\t+00'00"), () -> "" + lines);
		assertTrue(lines.get(lines.size() - 1).startsWith("PIT\tTHD\t2\t"), () -> "" + lines);
		onEdt(() -> {
			window.close();
			return null;
		});
	}

	/**
	 * Imports an IVT line from a forward and a reverse file into arcs of a new double-track arc
	 * type, then checks arcs, lengths and progressives in the database.
	 */
	@Test
	@Order(23)
	void importsIvtLine() throws Exception {
		ResourceBundle texts = ResourceBundle.getBundle("com.cymelia.importazioni.IVT2.testi", TrenoMain.lingua);
		messages.clear();
		uncaught.clear();
		chooserAnswers.clear();
		// A double-track arc type (a single track takes no reverse file), as the arc type window makes it.
		onEdt(() -> {
			// The arc type Doppio binario, of kind FDD, is saved first; the window's arc type
			// combo selects it by name below.
			InterfacciaOrario t = timetable();
			((com.cymelia.strutture.DatiTipoDiArco) t.getAnagrafiche().getTipiDiArco()
					.crea(t.getAnagrafiche().getRegistroTipiCodice().cercaPerDescrizione("Codice"), "Doppio binario"))
					.setTipo(com.cymelia.strutture.DatiTipoDiArco.TipoDiArco.FDD);
			return t.save();
		});
		com.cymelia.importazioni.IVT2.ImportazioneIVT window = onEdt(() -> new com.cymelia.importazioni.IVT2.ImportazioneIVT(base));
		// Two files queued in the order the two buttons open their choosers: the forward file
		// first, then the reverse one.
		chooserAnswers.add(resource("ivt-dir.txt"));
		chooserAnswers.add(resource("ivt-inv.txt"));
		onEdt(() -> {
			((javax.swing.JComboBox<?>) field(window, "jComboBoxTipoArco")).setSelectedItem("Doppio binario");
			invoke(window, "jButtonIVTDirActionPerformed", (Object) null);
			invoke(window, "jButtonIVTInvActionPerformed", (Object) null);
			// Every row of the first table gets the line name Linea IVT in column 1.
			javax.swing.table.TableModel names = ((javax.swing.JTable) field(window, "jTable1")).getModel();
			for (int r = 0; r < names.getRowCount(); r++) {
				names.setValueAt("Linea IVT", r, 1);
			}
			// One speed a direction, as the scenario has one rank.
			javax.swing.table.TableModel ranks = ((javax.swing.JTable) field(window, "jTable2")).getModel();
			// Column 0 is ticked only on row 0 and on row getRowCount()/2, e.g. rows 0 and 2 of
			// four: the first row of each half of the table.
			for (int r = 0; r < ranks.getRowCount(); r++) {
				ranks.setValueAt(r == 0 || r == ranks.getRowCount() / 2, r, 0);
			}
			invoke(window, "jButtonImportaActionPerformed", (Object) null);
			return null;
		});
		// Monte - Centro - Valle, the start found from the reverse file; the short row is skipped.
		awaitMessage(m -> m.contains(texts.getString("ImportazioneIVT.lineaImportataTitolo"))
				|| m.contains(texts.getString("ImportazioneIVT.lineaNonImportataTitolo")));
		assertTrue(messages.stream().anyMatch(m -> m.contains(texts.getString("ImportazioneIVT.lineaImportata"))), () -> "" + messages);
		// A query template: %s is filled with the column wanted; arcs of the line Linea IVT,
		// described in the line's code type, ordered by UsoArco then Progressiva.
		String arcs = "SELECT %s FROM \"tblArco\" a JOIN \"tblLineaCodice\" l ON l.\"IDLinea\" = a.\"IDLinea\""
				+ " JOIN \"tblArcoCodice\" ac ON ac.\"IDArco\" = a.\"IDArco\" AND ac.\"IDTipoCodice\" = l.\"IDTipoCodice\""
				+ " WHERE l.\"Descrizione\" = 'Linea IVT' ORDER BY a.\"UsoArco\", a.\"Progressiva\"";
		// Forward arcs Monte - Centro and Centro - Valle, then their reverses; every arc is 1000
		// long and the line has one progressive, 10000.
		assertEquals(List.of("Monte - Centro", "Centro - Valle", "Centro - Monte", "Valle - Centro"), column(String.format(arcs, "ac.\"CodiceArco\"")));
		assertEquals(List.of("1000", "1000", "1000", "1000"), column(String.format(arcs, "a.\"Lunghezza\"")));
		assertEquals(List.of("10000"), column("SELECT p.\"NuovaProgressiva\" FROM \"tblLineaProgressive\" p"
				+ " JOIN \"tblLineaCodice\" l ON l.\"IDLinea\" = p.\"IDLinea\" WHERE l.\"Descrizione\" = 'Linea IVT'"));
		onEdt(() -> {
			window.dispose();
			return null;
		});
	}

	/**
	 * Imports a stops file into the network with technical names in a second code type, then
	 * checks codes, coordinates and arcs in the database.
	 */
	@Test
	@Order(24)
	void importsTriesteInfrastructure() throws Exception {
		// texts are the importer's messages; the code type Tecnico is created and saved first for
		// the stops' technical names.
		ResourceBundle texts = ResourceBundle.getBundle("com.cymelia.importazioni.testi", TrenoMain.lingua);
		messages.clear();
		uncaught.clear();
		chooserAnswers.clear();
		// A second code type for the stops' technical names, as the code type window makes it.
		IDatiTipoCodice tecnico = onEdt(() -> {
			IDatiTipoCodice c = timetable().getAnagrafiche().getRegistroTipiCodice().creaTipoCodice("Tecnico", false);
			timetable().save();
			return c;
		});
		// The second code-type combo takes Tecnico, splitting by line is off, and the open handler
		// reads the queued stops file.
		ImportaInfrastrutturaTriesteTrasporti window = onEdt(() -> new ImportaInfrastrutturaTriesteTrasporti(base));
		chooserAnswers.add(resource("tt-fermate.csv"));
		onEdt(() -> {
			((javax.swing.JComboBox<?>) field(window, "jComboBoxTipiCodice2")).setSelectedItem(tecnico);
			((AbstractButton) field(window, "jCheckBoxDivisaPerLinea")).setSelected(false);
			invoke(window, "jButtonApriActionPerformed", (Object) null);
			return null;
		});
		// The third row, marked NOT_VALID, has empty coordinates: its stop comes without them.
		String done = MessageFormat.format(texts.getString("ImportaInfrastrutturaTT.importazioneCompletata"), 3, 2);
		// Completion formatted with 3 and 2; the stops and the two arcs are then checked in the
		// database.
		awaitMessage(m -> m.contains(done));
		// A template: %s is the column selected, and the two parameters are a code type
		// description and a station code.
		String localita = "SELECT %s FROM \"tblLocalita\" l JOIN \"tblLocalitaCodice\" lc ON lc.\"IDLocalita\" = l.\"IDLocalita\""
				+ " JOIN \"tblTipoCodice\" tc ON tc.\"IDTipoCodice\" = lc.\"IDTipoCodice\" WHERE tc.\"Descrizione\" = ? AND lc.\"CodiceLocalita\" = ?";
		// The inner query's placeholder comes first in the SQL text, so the Tecnico id is bound
		// before Codice and Stazione: the stop coded Stazione must be STA in Tecnico.
		assertEquals(List.of("STA"), column(String.format(localita, "(SELECT \"CodiceLocalita\" FROM \"tblLocalitaCodice\" t"
				+ " WHERE t.\"IDLocalita\" = l.\"IDLocalita\" AND t.\"IDTipoCodice\" = ?)"), tecnico.getID(), "Codice", "Stazione"));
		// Centrale has a latitude near 45.6 (within 0.1), Porto none, and Beta, a station already
		// in the network, gains one near 45.7.
		assertEquals(45.6, Double.parseDouble(column(String.format(localita, "l.\"Latitudine\""), "Codice", "Centrale").get(0)), 0.1);
		assertEquals(Arrays.asList((String) null), column(String.format(localita, "l.\"Latitudine\""), "Codice", "Porto"));
		assertEquals(45.7, Double.parseDouble(column(String.format(localita, "l.\"Latitudine\""), "Codice", "Beta").get(0)), 0.1,
				"the network's own stop takes the coordinates it lacked");
		// Arcs leaving the three stops, by their Codice names, sorted: Centrale - Stazione and
		// Stazione - Porto.
		assertEquals(List.of("Centrale - Stazione", "Stazione - Porto"), column("SELECT ac.\"CodiceArco\" FROM \"tblArco\" a"
				+ " JOIN \"tblArcoCodice\" ac ON ac.\"IDArco\" = a.\"IDArco\" JOIN \"tblTipoCodice\" tc ON tc.\"IDTipoCodice\" = ac.\"IDTipoCodice\""
				+ " JOIN \"tblLocalitaCodice\" lc ON lc.\"IDLocalita\" = a.\"IDProvenienza\" AND lc.\"IDTipoCodice\" = tc.\"IDTipoCodice\""
				+ " WHERE tc.\"Descrizione\" = 'Codice' AND lc.\"CodiceLocalita\" IN ('Centrale', 'Stazione', 'Porto') ORDER BY 1"));
		onEdt(() -> {
			window.dispose();
			return null;
		});
	}

	/**
	 * Runs the automatic import against a local folder laid out as its server: a connection test
	 * first, then the import of the days not yet read.
	 */
	@Test
	@Order(25)
	void autoImportsFnmTimetable() throws Exception {
		messages.clear();
		uncaught.clear();
		// The queue is emptied; this job reads its files from a server URL, not through a chooser.
		chooserAnswers.clear();
		// The FNM type name the job asks for, the stations' FNM codes and the categories their arcs
		// serve, as the code type window, LocalityDialog and the arc editor make them.
		onEdt(() -> {
			// A new code type: each station gets as code its first three letters in capitals, ALF,
			// BET and GAM, and each arc leaving Alfa or Beta gets REG. Copies are edited and
			// passed to aggiornaLocalita and aggiornaArco, which must accept them.
			InterfacciaOrario t = timetable();
			IDatiTipoCodice codice = t.getAnagrafiche().getRegistroTipiCodice().cercaPerDescrizione("Codice");
			IDatiTipoCodice fnm = t.getAnagrafiche().getRegistroTipiCodice().creaTipoCodice("FNM", false);
			for (int id : new int[] { alfa, beta, gamma }) {
				DatiLocalita l = new DatiLocalita(t.getRete().getLocalita().get(id));
				l.setDescrizione(fnm, l.getDescrizione(codice).substring(0, 3).toUpperCase());
				assertEquals(ValidationResult.OK, t.getRete().aggiornaLocalita(l));
			}
			for (DatiArco a : new ArrayList<>(t.getRete().getArchi().values())) {
				if (a.idLocalitaProvenienza == alfa || a.idLocalitaProvenienza == beta) {
					DatiArco copia = new DatiArco(a);
					copia.setDescrizione(fnm, "REG");
					assertEquals(ValidationResult.OK, t.getRete().aggiornaArco(copia));
				}
			}
			return t.save();
		});
		// The server: a folder of the files of the two last days to import (the scenario's, up to today);
		// the day before runs no train, the last day's platforms name an unknown station.
		java.time.LocalDate day = java.time.LocalDate.now().isAfter(java.time.LocalDate.of(2026, 12, 31))
				? java.time.LocalDate.of(2026, 12, 31) : java.time.LocalDate.now();
		// day is today, or the scenario's last day set in setup when today is later. Each
		// subfolder gets a file for day and for the day before holding an empty JSON array, some
		// overwritten below.
		File server = new File(dir, "fnm");
		for (String kind : new String[] { "orario", "andamenti", "binari" }) {
			new File(server, kind).mkdirs();
			Files.writeString(new File(server, kind + "/" + day + ".json").toPath(), "[]");
			Files.writeString(new File(server, kind + "/" + day.minusDays(1) + ".json").toPath(), "[]");
		}
		// The day's timetable comes from the resource; the day before gets a timetable with an
		// empty Tracce list; the day's binari file names QQQ, a code no station has in the new
		// type.
		Files.copy(resource("fnm-orario.json").toPath(), new File(server, "orario/" + day + ".json").toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		Files.writeString(new File(server, "orario/" + day.minusDays(1) + ".json").toPath(), "{\"Tracce\": []}");
		Files.writeString(new File(server, "binari/" + day + ".json").toPath(),
				"[{\"Treno\": {\"NT\": 3501, \"Ramo\": \"R\", \"Rete\": \"N\"}, \"Impianto\": \"QQQ\", \"ProgFerm\": 1, \"Binario\": \"1\"}]");
		// lastImportedDay two days back makes the job read the day before and the day itself.
		base.getScenarioData("AutoImportFNM").put("lastImportedDay", day.minusDays(2).toString());
		com.cymelia.importazioni.FNM.AutoImportFNM window = onEdt(() -> new com.cymelia.importazioni.FNM.AutoImportFNM(base));
		JTextComponent output = (JTextComponent) field(window, "jTextAreaOutput");
		onEdt(() -> {
			((JTextComponent) field(window, "jTextServerUrl")).setText(server.toURI().toString());
			// The server URL is the folder as a file: URI; the test button must end with Test
			// passed and report the day's timetable OK.
			invoke(window, "jButtonTestActionPerformed", (Object) null);
			return null;
		});
		awaitOutput(output, "Test passed", "Test failed");
		assertTrue(onEdt(output::getText).contains("orario/" + day + ": OK"), () -> output.getText());
		onEdt(() -> invoke(window, "jButtonStartImportActionPerformed", (Object) null));
		awaitOutput(output, "Import completed", "Import failed");
		String text = onEdt(output::getText);
		assertTrue(text.contains("Import completed"), text);
		assertTrue(text.contains("orario/" + day.minusDays(1) + ": I: 0, M: 0, S: 0, E: 0"), text);
		assertTrue(text.contains("orario/" + day + ": I: 2, M: 0, S: 0, E: 0"), text);
		// ZZZ comes from the resource timetable and QQQ from the binari file; no Fatal error line
		// may appear.
		assertTrue(text.contains("sconosciuta: ZZZ"), text);
		assertTrue(text.contains("Binari " + day + ", località sconosciuta: QQQ") && !text.contains("Fatal error"), text);
		// The job stores the last day read in the scenario data, which must have moved on to day.
		assertEquals(day.toString(), base.getScenarioData("AutoImportFNM").get("lastImportedDay"), "the last day read");
		// The imported trains bear the suffix #1; 5002's route holds the known stations only.
		assertEquals(List.of("Alfa", "Beta", "Gamma"), savedRoute("5001#1"));
		assertEquals(List.of("Alfa", "Beta", "Gamma"), savedRoute("5002#1"), "the unknown station is left out");
		onEdt(() -> {
			window.close();
			return null;
		});
	}

	/** Waits until a job's output area shows one of its end lines. */
	static void awaitOutput(JTextComponent output, String... ends) throws Exception {
		// Reads the area on the EDT every 200 ms, up to 120 s, and returns as soon as any of the
		// given end lines appears; on timeout the failure shows the whole text.
		long end = System.currentTimeMillis() + 120_000;
		while (System.currentTimeMillis() < end) {
			String text = onEdt(output::getText);
			if (Arrays.stream(ends).anyMatch(text::contains)) {
				return;
			}
			Thread.sleep(200);
		}
		throw new AssertionError("the job did not end: " + output.getText());
	}

	// ---------------------------------------------------------------- simulation areas in the XML backup

	/** The set and the zone addSimulationAreas makes, as simulationAreas reads them back. */
	static final String SIMULATION_AREAS = "set Set backup: Alfa, Beta (3 vertici); zona Zona backup: Alfa, Beta (3 vertici)";

	/**
	 * One simulation set (an "area": tblAreaSimulazione) and one zone (tblFileSimulazione), each with Alfa and Beta and a
	 * triangle, saved as the window AreeSimulazione saves them, through its DBConnector.
	 */
	void addSimulationAreas() throws Exception {
		onEdt(() -> {
			// Uses the program's own JDBC connection and the current scenario id, so the rows land
			// where the backup reads them.
			com.cymelia.ot.DBConnector con = new com.cymelia.ot.DBConnector(base.trenoMain.connection, base.scenario.idScenario);
			com.cymelia.ot.AreaSimulazione set = new com.cymelia.ot.AreaSimulazione();
			set.descrizione = "Set backup";
			com.cymelia.ot.FileSimulazione zona = new com.cymelia.ot.FileSimulazione();
			zona.descrizione = "Zona backup";
			// i % 2 alternates the second coordinate: the set gets (45, 9), (45.5, 9.5), (46, 9)
			// and the zone (45.1, 9.1), (45.35, 9.35), (45.6, 9.1).
			for (int i = 0; i < 3; i++) {
				set.polilinea.add(new com.cymelia.ot.Posizione(45 + i * 0.5, 9 + (i % 2) * 0.5));
				zona.polilinea.add(new com.cymelia.ot.Posizione(45.1 + i * 0.25, 9.1 + (i % 2) * 0.25));
			}
			set.localitaComprese.addAll(List.of(alfa, beta));
			zona.localitaComprese.addAll(List.of(alfa, beta));
			// The edits are bracketed by startEditingSimulazione and completeEditingSimulazione;
			// the zone goes in before the set, and each add must return true.
			invoke(con, "startEditingSimulazione");
			assertTrue((Boolean) invoke(con, "aggiungiFileSimulazione", zona));
			assertTrue((Boolean) invoke(con, "aggiungiAreaSimulazione", set));
			invoke(con, "completeEditingSimulazione");
			return null;
		});
		assertEquals(SIMULATION_AREAS, simulationAreas(base.scenario.idScenario));
	}

	/** Deletes the scenario's simulation sets and zones, as the window's delete buttons and save do. */
	void dropSimulationAreas() throws Exception {
		onEdt(() -> {
			com.cymelia.ot.DBConnector con = new com.cymelia.ot.DBConnector(base.trenoMain.connection, base.scenario.idScenario);
			invoke(con, "startEditingSimulazione");
			// Zones are deleted before sets, each by the keys of the map the connector returns;
			// every delete must return true, and the scenario must then read as the empty string.
			for (Object id : ((Map<?, ?>) invoke(con, "mapFileSimulazione")).keySet()) {
				assertTrue((Boolean) invoke(con, "eliminaFileSimulazione", id));
			}
			for (Object id : ((Map<?, ?>) invoke(con, "mapAreeSimulazione")).keySet()) {
				assertTrue((Boolean) invoke(con, "eliminaAreaSimulazione", id));
			}
			invoke(con, "completeEditingSimulazione");
			return null;
		});
		assertEquals("", simulationAreas(base.scenario.idScenario));
	}

	/**
	 * A scenario's simulation sets and zones read from PostgreSQL: "set|zona description: its stations' names (n
	 * vertici)", sets first, each kind by description, joined by "; ".
	 */
	String simulationAreas(int idScenario) throws Exception {
		List<String> aree = new ArrayList<>();
		// Two passes over one query shape: Area names the set tables and File the zone tables,
		// e.g. tblAreaSimulazione with IDAreaSimulazione. Each row gives the description, its
		// stations' codes sorted and joined by ", ", and the count of its polygon points.
		for (String[] t : new String[][] {{"set", "Area"}, {"zona", "File"}}) {
			String tabella = "\"tbl" + t[1] + "Simulazione\"", id = "\"ID" + t[1] + "Simulazione\"";
			String sql = "SELECT s.\"Descrizione\","
					+ " (SELECT string_agg(c.\"CodiceLocalita\", ', ' ORDER BY c.\"CodiceLocalita\") FROM \"tblLocalita" + t[1]
					+ "Simulazione\" l JOIN \"tblLocalitaCodice\" c ON c.\"IDLocalita\" = l.\"IDLocalita\" WHERE l." + id + " = s." + id + "),"
					+ " (SELECT count(*) FROM \"tblPoligono" + t[1] + "Simulazione\" p WHERE p." + id + " = s." + id + ")"
					+ " FROM " + tabella + " s WHERE s.\"IDScenario\" = ? ORDER BY s.\"Descrizione\"";
			try (Connection c = DriverManager.getConnection("jdbc:postgresql://" + HOST + "/" + DB, USER, "");
					java.sql.PreparedStatement ps = c.prepareStatement(sql)) {
				ps.setInt(1, idScenario);
				try (java.sql.ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						aree.add(t[0] + " " + rs.getString(1) + ": " + rs.getString(2) + " (" + rs.getInt(3) + " vertici)");
					}
				}
			}
		}
		// Sets first, then zones, joined by "; "; with none at all the result is the empty string.
		return String.join("; ", aree);
	}

	/**
	 * 36000, 10:00; a static constant, so the methods above may use it before its declaration.
	 */
	static final int H10 = 10 * 3600;

	/**
	 * The family "Spola backup" on Alfa - Beta - Gamma, made as AutoTTTrainGroupCreator makes one (the
	 * way back on each arc added as the arc editor adds it): a stop at Beta, two runs an hour apart
	 * from 10:00 every day, numbered 4601 and 4603.
	 */
	int shuttleFamily() throws Exception {
		arcsBack();
		return onEdt(() -> {
			InterfacciaOrario t = timetable();
			// Maps "from-to" locality ids to arc ids, so each leg finds its arc and the reverse
			// one the family needs; the reverse arcs exist because arcsBack ran first.
			Map<String, Integer> archi = new java.util.HashMap<>();
			for (DatiArco a : t.getRete().getArchi().values()) {
				archi.put(a.idLocalitaProvenienza + "-" + a.idLocalitaDestinazione, a.idArco);
			}
			int id = t.getFamiglie().creaFamiglia();
			t.getFamiglie().setDescrizione(id, "Spola backup");
			LinkedList<com.cymelia.strutture.DatiFamigliaPercorsoLocalita> percorso = new LinkedList<>();
			int[] fermate = { alfa, beta, gamma };
			// Times relative to the run's start: leave Alfa at 0, Beta from 600 to 720, reach
			// Gamma at 1200; null where no time applies.
			Integer[][] orari = { { null, 0 }, { 600, 720 }, { 1200, null } };
			for (int i = 0; i < 3; i++) {
				com.cymelia.strutture.DatiFamigliaPercorsoLocalita f = new com.cymelia.strutture.DatiFamigliaPercorsoLocalita();
				f.idFamiglia = id;
				f.passaggio = i + 1;
				f.idLocalita = fermate[i];
				f.tipoPassaggio = i == 0 ? TipoPassaggio.PARTENZA : i == 1 ? TipoPassaggio.FERMATA : TipoPassaggio.ARRIVO;
				f.oraArrivo = orari[i][0];
				f.oraPartenza = orari[i][1];
				// Only the first two passages get an arc, the leg to the next stop, with minimum
				// run times of 600 s and 480 s.
				if (i < 2) {
					f.datiFamigliaPercorsoArco = new com.cymelia.strutture.DatiFamigliaPercorsoArco();
					f.datiFamigliaPercorsoArco.idArco = archi.get(fermate[i] + "-" + fermate[i + 1]);
					f.datiFamigliaPercorsoArco.idArcoInverso = archi.get(fermate[i + 1] + "-" + fermate[i]);
					f.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo = i == 0 ? 600 : 480;
				}
				percorso.add(f);
			}
			t.getFamiglie().setPercorso(id, percorso);
			// Cadence 3600 s, first departure H10, two runs, first number 4601; together with the
			// step of 2, these agree with the run numbers 4601 and 4603 the test expects.
			t.getFamiglie().setCadenza(id, 3600);
			t.getFamiglie().setPartenzaPrimoTreno(id, H10);
			t.getFamiglie().setNumeroCorse(id, 2);
			t.getFamiglie().setNumeroPrimoTreno(id, 4601);
			t.getFamiglie().setShiftSimmetrico(id, 1);
			t.getFamiglie().setStepSomma(id, 2);
			// One periodicity from passage 1 on, the service Giornaliero; then a save that must
			// succeed.
			com.cymelia.strutture.DatiPeriodicitaFamiglia periodicita = new com.cymelia.strutture.DatiPeriodicitaFamiglia();
			periodicita.idFamiglia = id;
			periodicita.daPassaggio = 1;
			periodicita.idServizio = t.getServizi().getMappaDescrizioni().get("Giornaliero");
			t.getFamiglie().setPeriodicita(new LinkedList<>(List.of(periodicita)));
			assertEquals(SaveResult.OK, t.save());
			return id;
		});
	}

	/** The runs of the family "Spola backup" by number, each passage as "locality arrival departure" (the locality by name). */
	Map<String, List<String>> shuttleRuns() {
		// Must be called on the EDT, like every timetable call here. Keys each run by its number
		// in a TreeMap, each passage as its name in Codice, arrival and departure; a null time
		// prints as null.
		InterfacciaOrario t = timetable();
		Integer famiglia = t.getFamiglie().cercaFamiglia("Spola backup");
		assertNotNull(famiglia, "the family is there");
		int codice = t.getTipiCodice().findTipoCodice("Codice").getID();
		Map<String, List<String>> corse = new java.util.TreeMap<>();
		for (TrenoRiferimento treno : t.getFamiglie().getTreniFamiglia(famiglia)) {
			corse.put(t.getTreni().getNumeroTreno(treno), t.getTreni().getPercorso(treno).stream()
					.map(p -> t.getInfrastruttura().getDescrizioneLocalita(p.idLocalita, codice) + " " + p.oraArrivo + " " + p.oraPartenza)
					.collect(Collectors.toList()));
		}
		return corse;
	}

	/**
	 * "New from backup" of the scenario choice (the ScenarioSelectionDialog TrenoBase opens while no
	 * scenario is chosen): BackupScenarioDialog on the file, OK. The choice runs with no timetable open,
	 * as after a disconnect: the open one, saved, is let go first. Returns the scenario left.
	 */
	int newScenarioFromBackup(File xml) throws Exception {
		// The current scenario id is kept to be returned for backToScenario.
		int iex = base.scenario.idScenario;
		messages.clear();
		onEdt(() -> {
			// The open timetable is saved, with OK or nothing to save, and discarded, so the
			// scenario choice runs with no timetable open.
			assertTrue(Set.of(SaveResult.OK, SaveResult.NESSUNA_MODIFICA).contains(timetable().save()));
			TimetableFactory.discardInstance();
			// A new scenario choice owns the backup dialog; the file path is typed, OK clicked and
			// the choice disposed.
			ScenarioSelectionDialog selection = new ScenarioSelectionDialog(base);
			com.cymelia.editor.BackupScenarioDialog backup = new com.cymelia.editor.BackupScenarioDialog(selection);
			((JTextComponent) field(backup, "jTextFile")).setText(xml.getAbsolutePath());
			((AbstractButton) field(backup, "jButtonOK")).doClick();
			selection.dispose();
			return null;
		});
		// The completion text comes from TrenoBase's own bundle; the current scenario id must
		// differ from iex afterwards.
		String finito = ((ResourceBundle) field(base, "bundle")).getString("CreaScenarioDaBackup.finito");
		assertTrue(messages.stream().anyMatch(m -> m.contains(finito)), () -> "the backup is a new scenario: " + messages);
		assertTrue(base.scenario.idScenario != iex, "the new scenario is the current one");
		return iex;
	}

	/**
	 * Deletes the scenario made from the backup (it bears the same name, and the scenario choice lists
	 * a name once), then chooses the scenario iex again in the scenario choice.
	 */
	void backToScenario(int iex) throws Exception {
		// The current scenario is the copy: its timetable is discarded and the copy deleted
		// through the data manager, then a new scenario choice selects iex by its index in
		// listaIDScenari and confirms.
		int copia = base.scenario.idScenario;
		onEdt(() -> {
			TimetableFactory.discardInstance();
			invoke(field(base, "dataManager"), "eliminaScenario", copia);
			ScenarioSelectionDialog selection = new ScenarioSelectionDialog(base);
			@SuppressWarnings("unchecked")
			List<Integer> scenari = (List<Integer>) field(selection, "listaIDScenari");
			((JList<?>) field(selection, "jListScenari")).setSelectedIndex(scenari.indexOf(iex));
			invoke(selection, "confirmSelection", (Object) null);
			return null;
		});
		assertEquals(iex, base.scenario.idScenario);
	}

	/**
	 * Minimum running times of the automatic timetabling read from CSV: a row with the track columns
	 * left empty, as writeMRTs writes a time that holds on any track, is read, not skipped.
	 */
	@Test
	@Order(30)
	void readsMinimumRunningTimeWithoutTracks() throws Exception {
		// A header and one row, semicolon-separated; the row's From track and To track fields are
		// empty, the time 300 s over 5000 m.
		File csv = new File(dir, "mrt-senza-binari.csv");
		Files.write(csv.toPath(), List.of(
				"From;To;Line name;Track type;Trainset;Stop type from;Stop type to;From track;To track;Time [s];Edge length [m]",
				"Alfa;Beta;Linea Alfa-Beta;Binario;ETR;departure;stop;;;300;5000"), StandardCharsets.UTF_8);
		List<com.cymelia.automaticTimetabling.MRT> mrts = onEdt(() -> {
			InterfacciaOrario t = timetable();
			IDatiTipoCodice codice = t.getTipiCodice().findTipoCodice("Codice");
			// The arc Alfa - Beta put on a line, as LineeDaArchiSingoli does.
			DatiArco arco = t.getRete().getArchi().values().stream()
					.filter(a -> a.idLocalitaProvenienza == alfa && a.idLocalitaDestinazione == beta).findFirst().get();
			// The arc object taken from the network's map is edited in place: a new line, usage DN
			// and progressive 1, then salvaArco must accept it.
			arco.idLinea = t.getRete().creaLinea(codice, "Linea Alfa-Beta").getID();
			arco.usoArco = com.cymelia.strutture.IDatiArco.UsoArco.DN;
			arco.progressivo = 1;
			assertEquals(ValidationResult.OK, t.getRete().salvaArco(arco));
			// readMRTs runs directly on an AutoTTDataImportExport built with the code type Codice,
			// its bundle and a fresh log frame, and returns the rows it parsed.
			return new com.cymelia.automaticTimetabling.AutoTTDataImportExport(t, codice,
					ResourceBundle.getBundle("com.cymelia.automaticTimetabling.testi", TrenoMain.lingua),
					new com.cymelia.fondamentali.ParserLogFrame2()).readMRTs(csv);
		});
		// One MRT of 300 s whose two track ids are null.
		assertEquals(1, mrts.size(), "the row without tracks is read");
		assertEquals(300, mrts.get(0).getMrt());
		assertNull(mrts.get(0).getIdBinarioProvenienza());
		assertNull(mrts.get(0).getIdBinarioDestinazione());
	}

	// ---------------------------------------------------------------- a family's services along a completed path

	/**
	 * A family Alfa - Gamma - Beta whose service changes at Gamma: the import adds Beta between Alfa
	 * and Gamma, and the change stays at Gamma, now the path's third stop.
	 */
	@Test
	@Order(3606)
	void familyServiceChangeKeepsItsStop() throws Exception {
		arcsBack();
		// Rewrites famiglie.xml into the family Giro; the order matters. Every Beta becomes Gamma
		// first; replaceFirst then finds the first Gamma followed by arrival 1200, the last stop,
		// and makes it Beta at 1800; only after that does arrival 600 become 1200, which would
		// otherwise be matched too. If the file lists Alfa, Beta at 600/660 and Gamma at 1200, as
		// these replacements expect, Giro runs Alfa, Gamma at 1200/1260, Beta at 1800, with a
		// second periodicity from passage 2, code G.
		String xml = new String(Files.readAllBytes(resource("famiglie.xml").toPath()), StandardCharsets.UTF_8)
				.replace("<descrizione>Navetta</descrizione>", "<descrizione>Giro</descrizione>")
				.replace("<codiceLocalita>Beta</codiceLocalita>", "<codiceLocalita>Gamma</codiceLocalita>")
				.replaceFirst("<codiceLocalita>Gamma</codiceLocalita>\\s*<arrivo>1200</arrivo>",
						"<codiceLocalita>Beta</codiceLocalita><arrivo>1800</arrivo>")
				.replace("<arrivo>600</arrivo>", "<arrivo>1200</arrivo>").replace("<partenza>660</partenza>", "<partenza>1260</partenza>")
				.replace("</periodicita>", "</periodicita><periodicita><daPassaggio>2</daPassaggio><codiceServizio>G</codiceServizio></periodicita>");
		File file = new File(dir, "giro.xml");
		Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		importFamilies(file);
		String done = MessageFormat.format(familyTexts().getString("ImportaFamiglieFrame.completedMessage"), 1, 1);
		assertTrue(messages.stream().anyMatch(m -> m.contains(done)), () -> "the family is imported: " + messages);
		onEdt(() -> {
			Integer famiglia = timetable().getFamiglie().cercaFamiglia("Giro");
			assertNotNull(famiglia, () -> "imported: " + messages);
			// The imported path gains Beta between Alfa and Gamma, so Gamma moves from passage 2
			// to 3 and the service change must move with it: periodicities from passages 1 and 3.
			assertEquals(List.of(alfa, beta, gamma, beta), timetable().getFamiglie().getPercorso(famiglia).stream().map(p -> p.idLocalita)
					.collect(Collectors.toList()), () -> "" + messages);
			assertEquals(List.of(1, 3), timetable().getDatiFamiglie().getPeriodicita(famiglia).stream().map(p -> p.daPassaggio)
					.collect(Collectors.toList()), () -> "" + messages);
			return null;
		});
	}

	/** Split by line, the NOT_VALID marker of the stops' file still spares its row's empty coordinates. */
	@Test
	void importsTriesteInfrastructureByLine() throws Exception {
		// Without @Order this test runs after every ordered test here, since OrderAnnotation gives
		// unannotated methods a default larger than any order used; Tecnico then normally exists
		// from the unsplit import, else it is created and saved.
		ResourceBundle texts = ResourceBundle.getBundle("com.cymelia.importazioni.testi", TrenoMain.lingua);
		messages.clear();
		uncaught.clear();
		chooserAnswers.clear();
		IDatiTipoCodice tecnico = onEdt(() -> {
			IDatiTipoCodice c = timetable().getTipiCodice().findTipoCodice("Tecnico");
			if (c == null) {
				c = timetable().getAnagrafiche().getRegistroTipiCodice().creaTipoCodice("Tecnico", false);
				timetable().save();
			}
			return c;
		});
		ImportaInfrastrutturaTriesteTrasporti window = onEdt(() -> new ImportaInfrastrutturaTriesteTrasporti(base));
		chooserAnswers.add(resource("tt-fermate.csv"));
		onEdt(() -> {
			((javax.swing.JComboBox<?>) field(window, "jComboBoxTipiCodice2")).setSelectedItem(tecnico);
			((AbstractButton) field(window, "jCheckBoxDivisaPerLinea")).setSelected(true);
			// The same file with splitting by line on; completion must be formatted with 4 and 2.
			invoke(window, "jButtonApriActionPerformed", (Object) null);
			return null;
		});
		awaitMessage(m -> m.contains(MessageFormat.format(texts.getString("ImportaInfrastrutturaTT.importazioneCompletata"), 4, 2)));
		// Split by line, the stop codes are prefixed with the line, so Porto is L1|Porto; its
		// latitude stays NULL.
		assertEquals(Arrays.asList((String) null), column("SELECT l.\"Latitudine\" FROM \"tblLocalita\" l JOIN \"tblLocalitaCodice\" lc"
				+ " ON lc.\"IDLocalita\" = l.\"IDLocalita\" WHERE lc.\"CodiceLocalita\" = ?", "L1|Porto"));
		onEdt(() -> {
			window.dispose();
			return null;
		});
	}

	/** An empty line among the rows of a JBV OT-Format file is passed over, not the end of the import. */
	@Test
	void importsJBVOTFormatWithEmptyLine() throws Exception {
		messages.clear();
		uncaught.clear();
		File file = new File(dir, "orario-jbv-riga-vuota.csv");
		// A file written here: a comment header, two rows of 6901, an empty line, two rows of 6902
		// and a closing comment; had the empty line ended the import, 6902 would be missing from
		// the database.
		Files.write(file.toPath(), List.of("// Timetable (Import/Export)",
				"6901;;;;Alfa;;HH:MM:SS;;08:00:00;;0;0", "6901;;;;Beta;;08:10:00;;HH:MM:SS;;0;1", "",
				"6902;;;;Alfa;;HH:MM:SS;;09:00:00;;0;0", "6902;;;;Beta;;09:10:00;;HH:MM:SS;;0;1", "// Connections"),
				StandardCharsets.UTF_8);
		com.cymelia.importazioni.JBV.ImportaOrarioJBVOTFormat window = onEdt(
				() -> new com.cymelia.importazioni.JBV.ImportaOrarioJBVOTFormat(base));
		chooserAnswers.add(file);
		onEdt(() -> {
			invoke(window, "jButtonApriOTFormatActionPerformed", (Object) null);
			((javax.swing.JComboBox<?>) field(window, "jComboBoxCategoriaPredefinita")).setSelectedItem("Regionale");
			return invoke(window, "jButtonOKActionPerformed", (Object) null);
		});
		ResourceBundle texts = ResourceBundle.getBundle("com.cymelia.importazioni.JBV.testi", TrenoMain.lingua);
		awaitMessage(m -> m.contains(texts.getString("ImportaOrarioJVBOTFormat.completatoTitolo")));
		// The key set must be exactly 6901 and 6902.
		assertEquals(Set.of("6901", "6902"), trainsInDb("690_").keySet(), () -> "" + messages);
		onEdt(() -> invoke(window, "jButtonAnnullaActionPerformed", (Object) null));
	}

	/** The last run of a Queensland Rail timetable, which no later run closes, is written too. */
	@Test
	void importsLastQueenslandRailRun() throws Exception {
		messages.clear();
		uncaught.clear();
		// The scenario's first day, formatted day-month-year with an English month abbreviation,
		// as the file's date column holds it.
		String day = new java.text.SimpleDateFormat("dd-MMM-yy", java.util.Locale.ENGLISH).format(base.scenario.dataInizio);
		File file = new File(dir, "queensland.csv");
		Files.write(file.toPath(), List.of("pkdDate;train;station;arr;x;dep;y;platform",
				day + ";QH1;Alfa;08:00;;08:00;;1", day + ";QH1;Beta;08:10;;08:10;;1"), StandardCharsets.UTF_8);
		ImportaOrarioQueenslandRail window = onEdt(() -> new ImportaOrarioQueenslandRail(base));
		// Drives the import thread directly rather than the window: its fields get the file, code
		// type Codice, the first category, the base, the window as parent and a fresh log frame,
		// all set on the EDT.
		ImportaOrarioQueenslandRailThread thread = onEdt(() -> {
			ImportaOrarioQueenslandRailThread t = new ImportaOrarioQueenslandRailThread(timetable());
			t.f = file;
			t.tipoCodice = timetable().getTipiCodice().findTipoCodice("Codice");
			t.categoria = timetable().getAnagrafiche().getCategorieTreno().getAll().get(0);
			t.trenoBase = base;
			t.sup = window;
			t.log = new com.cymelia.fondamentali.ParserLogFrame2();
			return t;
		});
		// Started and joined for up to 120 s; join does not fail on timeout, the checks below do.
		thread.start();
		thread.join(120_000);
		assertTrue(uncaught.isEmpty(), () -> "" + uncaught);
		// The file's single run is saved as QH1-1 even though no later run follows it.
		assertEquals(Set.of("QH1-1"), trainsInDb("QH1-%").keySet());
		onEdt(() -> {
			window.close();
			return null;
		});
	}

	// ---------------------------------------------------------------- delays and Ruteplan times

	/**
	 * A delay read by the SNCF/SMA import for a passage whose row is already in "tblCircolato" with
	 * both differences empty (as a row of planned times only is written): the row is updated, not
	 * inserted again.
	 */
	@Test
	@Order(3702)
	void smaDelayUpdatesRowWithoutDifferences() throws Exception {
		// Any earlier rows of this train id are deleted first, then one row with only the planned
		// departure H8 and no differences is inserted at passage 1, day 0.
		int treno = 970_002;
		try (Connection c = DriverManager.getConnection("jdbc:postgresql://" + HOST + "/" + DB, USER, "");
				Statement s = c.createStatement()) {
			s.execute("DELETE FROM \"tblCircolato\" WHERE \"IDTreno\" = " + treno);
			s.execute("INSERT INTO \"tblCircolato\"(\"IDTreno\", \"Passaggio\", \"Giornata\", \"OraPartenza\") VALUES (" + treno + ", 1, 0, " + H8 + ")");
		}
		// The connector's constructor taking a connection and a scenario id is reached by
		// reflection and made accessible.
		Class<?> type = Class.forName("com.cymelia.importazioni.SMAch.DBConnector");
		java.lang.reflect.Constructor<?> make = type.getDeclaredConstructor(Connection.class, int.class);
		make.setAccessible(true);
		Object connector = make.newInstance(base.trenoMain.connection, base.scenario.idScenario);
		// A 120 s delay on the departure of passage 1, day 0.
		DatiScostamento ritardo = new DatiScostamento();
		ritardo.idTreno = treno;
		ritardo.passaggio = 1;
		ritardo.giornata = 0;
		ritardo.partenza = true;
		ritardo.differenza = 120;
		assertEquals(true, invoke(connector, "inserisciScostamento", ritardo), "the delay is written");
		// A single row with DifferenzaPartenza 120: a second insert would have given two rows.
		assertEquals(List.of("120"), column("SELECT \"DifferenzaPartenza\" FROM \"tblCircolato\" WHERE \"IDTreno\" = ?", treno));
	}

	/**
	 * The Ruteplan import moves a time that equals the previous stop's by one second: only that stop
	 * moves, the later stops keep their times.
	 */
	@Test
	@Order(3703)
	void ruteplanDuplicateTimeMovesOneStop() throws Exception {
		List<com.cymelia.importazioni.JBV.RigaRuteplan> righe = new ArrayList<>();
		// Arrival and departure per stop in seconds: stop 2 arrives at 600, the same second stop 1
		// leaves.
		Integer[][] ore = { { null, 600 }, { 600, 660 }, { 720, 780 }, { 840, null } };
		for (int i = 0; i < ore.length; i++) {
			com.cymelia.importazioni.JBV.RigaRuteplan riga = new com.cymelia.importazioni.JBV.RigaRuteplan();
			riga.numeroTreno = "8801";
			riga.idLocalita = i + 1;
			riga.oraArrivo = ore[i][0];
			riga.oraPartenza = ore[i][1];
			righe.add(riga);
		}
		onEdt(() -> {
			com.cymelia.importazioni.JBV.ImportaOrarioRuteplanJBV window = new com.cymelia.importazioni.JBV.ImportaOrarioRuteplanJBV(base);
			// The method changes the rows in the list it is given; the window only serves to call
			// it.
			invoke(window, "sistemaOreDuplicateRuteplan", righe);
			window.dispose();
			return null;
		});
		// Only stop 2's arrival moves, from 600 to 601; arrivals 720 and 840 and every departure
		// stay as they were.
		assertEquals(Arrays.asList(null, 601, 720, 840), righe.stream().map(r -> r.oraArrivo).collect(Collectors.toList()));
		assertEquals(Arrays.asList(600, 660, 780, null), righe.stream().map(r -> r.oraPartenza).collect(Collectors.toList()));
	}

	/**
	 * A periodicity CSV row with only the train number: it is logged as an invalid line and the
	 * import ends normally.
	 */
	@Test
	@Order(3704)
	void periodicityRowWithoutDaysIsReported() throws Exception {
		// 1001 is imported again only if an earlier test left it missing.
		if (onEdt(() -> timetable().getTreni().getTrainByNumber("1001")) == null) {
			importCsv("orario.csv", "orario.tmpl");
		}
		File csv = new File(dir, "periodicita-senza-giorni.csv");
		// A single line holding just the train number and no days.
		Files.write(csv.toPath(), List.of("1001"), StandardCharsets.UTF_8);
		onEdt(() -> {
			com.cymelia.importazioni.NetworkRail.ImportaPeriodicitaCSV window = new com.cymelia.importazioni.NetworkRail.ImportaPeriodicitaCSV(base);
			((JTextComponent) field(window, "jTextFieldFilePath")).setText(csv.getPath());
			invoke(window, "jButtonImportActionPerformed", (Object) null);
			window.dispose();
			return null;
		});
		// The log must call it an invalid line; it is read right after the EDT task that ran the
		// import.
		assertTrue(logMessages().contains("Invalid line: 1001"), logMessages());
	}

	// ---------------------------------------------------------------- ProRail families and their copies

	/** Imports a ProRail planned file of the given rows, as importsProRailFamilies does. */
	void importProRail(String nome, String... righe) throws Exception {
		// Writes the given rows to a file in the temp folder, imports it as the order-6 family
		// import test does, waits for threadImportazione and closes the window; the reverse arcs
		// are ensured first.
		arcsBack();
		File csv = new File(dir, nome);
		Files.write(csv.toPath(), List.of(righe), StandardCharsets.UTF_8);
		com.cymelia.importazioni.prorail.ImportaPianificatoProrail window = onEdt(
				() -> new com.cymelia.importazioni.prorail.ImportaPianificatoProrail(base));
		chooserAnswers.add(csv);
		onEdt(() -> {
			invoke(window, "jButtonApriActionPerformed", (Object) null);
			return invoke(window, "jButtonImportaActionPerformed", (Object) null);
		});
		awaitThread(window, "threadImportazione");
		onEdt(() -> {
			window.close();
			return null;
		});
	}

	/** Passages of the families named like the pattern, as "locality arrival departure" (times from the first departure). */
	Map<String, List<String>> families(String like) throws Exception {
		// Keyed by description alone; times are relative to the family's first departure, as in
		// the order-6 family check.
		return rows("SELECT f.\"DescrizioneFamiglia\", p.\"IDLocalita\", p.\"Arrivo\", p.\"Partenza\" FROM \"tblFamigliaTreni\" f"
				+ " JOIN \"tblFamigliaPercorsoLocalita\" p ON p.\"IDFamiglia\" = f.\"IDFamiglia\""
				+ " WHERE f.\"DescrizioneFamiglia\" LIKE ? ORDER BY f.\"DescrizioneFamiglia\", p.\"Passaggio\"", like);
	}

	/** The file's last family is written although the row after its last stop (at an unknown station) is skipped. */
	@Test
	@Order(9301)
	void importsLastProRailFamily() throws Exception {
		// IC-700 leaves Alfa at 07:00, reaches Gamma at 07:20, and has a last row at the unknown
		// Omega, which is skipped; the family must still be written, ending at Gamma 1200 s after
		// its start.
		importProRail("prorail-ultima-famiglia.csv", "IC-700;Alfa;;;Regionale;;07:00:00;ETR", "IC-700;Gamma;;;Regionale;07:20:00;;ETR",
				"IC-700;Omega;;;Regionale;07:40:00;;ETR");
		List<String> percorso = families("IC-700").get("IC-700");
		assertNotNull(percorso, "the family is imported");
		assertEquals(at(alfa, null, 0), percorso.get(0));
		assertEquals(at(gamma, 1200, null), percorso.get(percorso.size() - 1));
	}

	/** Copies of a family at the times of its last station, which has an arrival and no departure. */
	@Test
	@Order(9302)
	void duplicatesFamilyAtItsLastStation() throws Exception {
		importProRail("prorail-da-duplicare.csv", "IC-710;Alfa;;;Regionale;;07:00:00;ETR", "IC-710;Gamma;;;Regionale;07:20:00;;ETR");
		File csv = new File(dir, "duplica-ultima-stazione.csv");
		// One copy line for IC-710 giving a time at Gamma, its last station, which has an arrival
		// and no departure: reaching Gamma at 08:20 means leaving Alfa 1200 s earlier, at 08:00
		// (H8).
		Files.write(csv.toPath(), List.of("IC-710;A;Gamma;08:20:00"), StandardCharsets.UTF_8);
		com.cymelia.importazioni.csv.DuplicaFamiglieDaCSV window = onEdt(() -> new com.cymelia.importazioni.csv.DuplicaFamiglieDaCSV(base));
		chooserAnswers.add(csv);
		onEdt(() -> {
			invoke(window, "jButtonApriActionPerformed", (Object) null);
			invoke(window, "jButtonOKActionPerformed", (Object) null);
			invoke(window, "jButtonAnnullaActionPerformed", (Object) null);
			// one copy, leaving Alfa at 08:00 and reaching Gamma at 08:20
			List<DatiPercorsoLocalita> r = route("IC-710.A1");
			assertEquals(List.of(alfa, H8), List.of(r.get(0).idLocalita, r.get(0).oraPartenza));
			assertEquals(List.of(gamma, H8 + 1200), List.of(r.get(r.size() - 1).idLocalita, r.get(r.size() - 1).oraArrivo));
			return null;
		});
	}

	/** A simulated run longer than its train's route skips that train; the others' run times still go in. */
	@Test
	@Order(9303)
	void simulatedRunLongerThanRouteSkipsItsTrain() throws Exception {
		int navetta = navetta();
		File mrt = new File(dir, "mrt-oltre-il-percorso.txt");
		// righe.set(4) replaces the fifth line of mrt.txt and righe.add(5) inserts a line after
		// it; the result is written beside the other files.
		List<String> righe = new ArrayList<>(Files.readAllLines(resource("mrt.txt").toPath(), StandardCharsets.UTF_8));
		// 5101 leaves Gamma, the end of its route, and runs on
		righe.set(4, "5101\tGamma\tL\t1\t0\t0\t0\t26460\t60\t26520");
		righe.add(5, "5101\tGamma\tL\t1\t0\t0\t0\t27000\t0\t-1");
		Files.write(mrt.toPath(), righe, StandardCharsets.UTF_8);
		messages.clear();
		uncaught.clear();
		ResourceBundle texts = ResourceBundle.getBundle("com.cymelia.importazioni.mrt.testi", TrenoMain.lingua);
		com.cymelia.importazioni.mrt.ImportaMRTFamiglieFrame window = onEdt(() -> new com.cymelia.importazioni.mrt.ImportaMRTFamiglieFrame(base));
		onEdt(() -> {
			Field selected = window.getClass().getDeclaredField("selFiles");
			selected.setAccessible(true);
			selected.set(window, List.of(mrt));
			invoke(window, "jButtonImportaActionPerformed", (Object) null);
			return null;
		});
		awaitMessage(m -> m.contains(texts.getString("ImportaMRTFamiglie.completato")) || m.contains(texts.getString("ImportaMRTFamiglie.errore")));
		assertTrue(messages.stream().anyMatch(m -> m.contains(texts.getString("ImportaMRTFamiglie.messaggioCompletato"))), () -> "" + messages);
		onEdt(() -> {
			// 5103 alone: 650 s Alfa - Beta
			assertEquals(650, timetable().getFamiglie().getPercorso(navetta).get(0).datiFamigliaPercorsoArco.tempoPercorrenzaMinimo);
			window.dispose();
			return null;
		});
	}

	// ---------------------------------------------------------------- railML imports on plain input

	/** A railML 1.x connection without connOperation is a plain connection; the trains are saved. */
	@Test
	@Order(3608)
	void railML1ConnectionWithoutOperation() throws Exception {
		File xml = new File(dir, "railml-coincidenza.xml");
		// Two trains; 4802's first entry at Beta holds a connection to t4801 with a minimum
		// connection time of PT5M, an ISO 8601 duration of five minutes, and no connOperation.
		Files.write(xml.toPath(), List.of("<?xml version=\"1.0\" encoding=\"UTF-8\"?>",
				"<railml><timetable version=\"1.1\">",
				"<train trainID=\"t4801\" trainNumber=\"4801\"><timetableentries>",
				"<entry posID=\"Alfa\" departure=\"15:00:00\" type=\"begin\"/>",
				"<entry posID=\"Beta\" arrival=\"15:10:00\" type=\"end\"/>",
				"</timetableentries></train>",
				"<train trainID=\"t4802\" trainNumber=\"4802\"><timetableentries>",
				"<entry posID=\"Beta\" departure=\"15:20:00\" type=\"begin\"><connection trainID=\"t4801\" minConnTime=\"PT5M\"/></entry>",
				"<entry posID=\"Gamma\" arrival=\"15:30:00\" type=\"end\"/>",
				"</timetableentries></train>",
				"</timetable></railml>"), StandardCharsets.UTF_8);
		messages.clear();
		uncaught.clear();
		com.cymelia.railml.RailMLImportPanel window = onEdt(() -> new com.cymelia.railml.RailMLImportPanel(base));
		onEdt(() -> {
			((JTextComponent) field(window, "placeHolderTextFieldNomeFile")).setText(xml.getPath());
			((AbstractButton) field(window, "jCheckBoxAutoTipoCodice10")).setSelected(false);
			((AbstractButton) field(window, "jButtonOK")).doClick();
			return null;
		});
		awaitMessage(m -> m.contains(railmlTexts().getString("RailMLImport.completatoTitolo")));
		onEdt(() -> {
			window.close();
			return null;
		});
		// Checked from the database after the window closes: both 4801 and 4802 must be saved.
		assertEquals(Set.of("4801", "4802"), trainsInDb("480%").keySet(), () -> "both trains are saved: " + messages);
	}

	/** A railML 1.0 stop without a type attribute leaves its pass type unset; the train is saved. */
	@Test
	@Order(3609)
	void railML10EntryWithoutType() throws Exception {
		File xml = new File(dir, "railml-senza-tipo.xml");
		// Beta's entry has an arrival and a departure but no type attribute.
		Files.write(xml.toPath(), List.of("<?xml version=\"1.0\" encoding=\"UTF-8\"?>",
				"<railml><timetable version=\"1.1\">",
				"<train trainID=\"4811\" trainNumber=\"4811\"><timetableentries>",
				"<entry posID=\"Alfa\" departure=\"16:00:00\" type=\"begin\"/>",
				"<entry posID=\"Beta\" arrival=\"16:10:00\" departure=\"16:12:00\"/>",
				"<entry posID=\"Gamma\" arrival=\"16:20:00\" type=\"end\"/>",
				"</timetableentries></train>",
				"</timetable></railml>"), StandardCharsets.UTF_8);
		messages.clear();
		uncaught.clear();
		com.cymelia.railml.MainWindow railml = onEdt(() -> new com.cymelia.railml.MainWindow(base));
		onEdt(() -> {
			((JTextComponent) field(railml, "placeHolderTextFieldNomeFile")).setText(xml.getPath());
			((AbstractButton) field(railml, "jRadioButtonRailML10")).setSelected(true);
			((AbstractButton) field(railml, "jCheckBoxAutoTipoCodice10")).setSelected(false);
			((AbstractButton) field(railml, "jButtonOK")).doClick();
			return null;
		});
		awaitMessage(m -> m.contains(railmlTexts().getString("RailMLImport.completatoTitolo")));
		onEdt(() -> {
			railml.close();
			return null;
		});
		assertEquals(Set.of("4811"), trainsInDb("481%").keySet(), () -> "the train is saved: " + messages);
	}

	/** The railML 1.0 export without periodicities still writes each train's service reference. */
	@Test
	@Order(3610)
	void railML10ExportWithoutPeriodicities() throws Exception {
		messages.clear();
		uncaught.clear();
		File out = new File(dir, "senza-periodicita.xml");
		com.cymelia.railml.RailMLExportFrame window = onEdt(() -> new com.cymelia.railml.RailMLExportFrame(base));
		// Exports 4811, imported by the previous test, as railML 1.0 with periodicities switched
		// off.
		chooserAnswers.add(out);
		onEdt(() -> {
			((AbstractButton) field(window, "jRadioButtonRailML10")).setSelected(true);
			((AbstractButton) field(window, "jCheckBoxEsportaPeriodicita")).setSelected(false);
			((JTextComponent) field(window, "jTextAreaNumeriTreno")).setText("4811");
			invoke(window, "startExport", (Object) null);
			return null;
		});
		awaitMessage(m -> m.contains(railmlTexts().getString("RailMLExport.esportazioneCompletataTitolo"))
				|| m.contains(railmlTexts().getString("RailMLExport.erroreEsportazioneTitolo")));
		onEdt(() -> {
			window.close();
			return null;
		});
		assertTrue(messages.stream().anyMatch(m -> m.contains(railmlTexts().getString("RailMLExport.esportazioneCompletata"))), () -> "" + messages);
		assertTrue(Files.readString(out.toPath()).contains("4811"), "the train is written");
	}

	/** railML 2 import: an ocp with neither name nor a known code is kept unresolved, the trains go in. */
	@Test
	@Order(14)
	void railML2OcpWithoutName() throws Exception {
		// Shares order 14 with railML24ExportOfFamilyImportsAgain; navetta reimports the family if
		// the other test deleted it, so either may run first.
		int navetta = navetta();
		messages.clear();
		uncaught.clear();
		File out = new File(dir, "ocp-senza-nome.xml");
		com.cymelia.railml.RailMLExport24NorFrame export = onEdt(() -> new com.cymelia.railml.RailMLExport24NorFrame(base));
		chooserAnswers.add(out);
		onEdt(() -> {
			((JTextComponent) field(export, "jTextAreaNumeriTreno")).setText("5101\n5103");
			invoke(export, "startExport", (Object) null);
			return null;
		});
		awaitMessage(m -> m.contains(railmlTexts().getString("RailMLExport.esportazioneCompletataTitolo"))
				|| m.contains(railmlTexts().getString("RailMLExport.erroreEsportazioneTitolo")));
		String xml = Files.readString(out.toPath());
		assertTrue(xml.contains("<operationControlPoints>"), xml);
		// An ocp with only an id, no name and no code, is inserted as the first child of
		// operationControlPoints before the family is deleted and the file reimported.
		Files.writeString(out.toPath(), xml.replace("<operationControlPoints>", "<operationControlPoints><ocp id=\"ocpSenzaNome\"/>"));
		onEdt(() -> {
			export.close();
			timetable().getFamiglie().delete(Set.of(navetta));
			assertEquals(SaveResult.OK, timetable().save());
			return null;
		});
		messages.clear();
		com.cymelia.railml.RailMLImportDialog window = onEdt(() -> new com.cymelia.railml.RailMLImportDialog(base));
		onEdt(() -> {
			((JTextComponent) field(window, "placeHolderTextFieldNomeFile")).setText(out.getPath());
			((AbstractButton) field(window, "jCheckBoxAutoTipoCodice22")).setSelected(false);
			((AbstractButton) field(window, "jButtonOK")).doClick();
			return null;
		});
		awaitMessage(m -> m.contains(railmlTexts().getString("RailMLImport.completatoTitolo")));
		onEdt(() -> {
			window.close();
			return null;
		});
		// The family must be back after the import.
		assertNotNull(onEdt(() -> timetable().getFamiglie().cercaFamiglia("Navetta")), () -> "the family's trains go in: " + messages);
	}

	/** A timetable's saved category filter keeps -1 (trains without a category) when it is loaded again. */
	@Test
	@Order(3611)
	void savedCategoryFilterKeepsTrainsWithoutCategory() throws Exception {
		onEdt(() -> {
			InterfacciaOrario t = timetable();
			IDatiTipoCodice codice = t.getAnagrafiche().getRegistroTipiCodice().getTipoCodiceDefault();
			int categoria = t.getAnagrafiche().getCategorieTreno().getAll().get(0).getID();
			// The HashSet of -1 and a real category id is the argument that comes back as
			// filtroCategorie; the other arguments are empty or default values.
			com.cymelia.workingTimeTable.WTTSaveData salvati = new com.cymelia.workingTimeTable.WTTSaveData(t, "", "", 0,
					codice, codice, null, true, true, new LinkedList<>(), new java.util.HashMap<>(),
					new HashSet<>(List.of(-1, categoria)), new HashSet<>(), "", true,
					new java.util.HashMap<>(), new java.util.HashMap<>(), new java.util.HashMap<>(), new java.util.HashMap<>());
			// Written and read with Java serialization in memory; the object read is then prepared
			// against the timetable and base before its filter is compared.
			java.io.ByteArrayOutputStream file = new java.io.ByteArrayOutputStream();
			try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(file)) {
				out.writeObject(salvati);
			}
			com.cymelia.workingTimeTable.WTTSaveData letti = (com.cymelia.workingTimeTable.WTTSaveData) new java.io.ObjectInputStream(
					new java.io.ByteArrayInputStream(file.toByteArray())).readObject();
			letti.fixData(t, base, new java.util.HashMap<>(), new java.util.HashMap<>());
			assertEquals(Set.of(-1, categoria), letti.filtroCategorie);
			return null;
		});
	}

	/**
	 * Same order as the exports; it adds its own corridors, one arc each, and leaves them in the
	 * scenario.
	 */
	@Test
	@Order(4)
	void movingTopCorridorsUpKeepsThemInPlace() throws Exception {
		// Corridors Alfa - Beta and Beta - Gamma, of one arc each, as CorridoioEditor.applyAndClose stores them.
		onEdt(() -> {
			InterfacciaOrario t = timetable();
			// Corridors named after the two ids of their one arc, e.g. "Tratta 12-13", made only
			// if missing.
			for (int[] tratta : new int[][] {{alfa, beta}, {beta, gamma}}) {
				String nome = "Tratta " + tratta[0] + "-" + tratta[1];
				if (t.getInfrastruttura().getCorridoioPerNome(nome) == null) {
					DatiArco a = t.getRete().getArchi().values().stream()
							.filter(x -> x.idLocalitaProvenienza == tratta[0] && x.idLocalitaDestinazione == tratta[1]).findFirst().get();
					IDatiCorridoio c = t.getInfrastruttura().creaCorridoio(nome, UUID.randomUUID().toString());
					assertTrue(t.getInfrastruttura().setArchiCorridoio(c, new LinkedList<>(List.of(new DatiCorridoioArco(1, a.idArco, 0)))));
				}
			}
			assertEquals(SaveResult.OK, t.save());
			return null;
		});
		Window window = onEdt(() -> new com.cymelia.workingTimeTable.wtt.WorkingTimeTable(base));
		// Adds both corridors' stations in the WTT window and copies idCorridoi as it then stands.
		List<?> prima = onEdt(() -> {
			for (String nome : List.of("Tratta " + alfa + "-" + beta, "Tratta " + beta + "-" + gamma)) {
				((javax.swing.JComboBox<?>) field(window, "jComboBoxCorridoi")).setSelectedItem(nome);
				invoke(window, "jButtonAggiungiStazioniCorridoioActionPerformed", (Object) null);
			}
			return new ArrayList<>((List<?>) field(window, "idCorridoi"));
		});
		// Both corridors selected and moved up: the block already touches the top and stays as it is.
		List<Object> dopo = onEdt(() -> {
			((javax.swing.JTable) field(window, "jTableCorridoi")).setRowSelectionInterval(0, 1);
			invoke(window, "jButtonCorridoioUpActionPerformed", (Object) null);
			javax.swing.JTable corridoi = (javax.swing.JTable) field(window, "jTableCorridoi");
			// After the move, records idCorridoi, the corridor name in the first table row and the
			// station at key 0 of the model's mapLoc.
			Map<?, ?> stazioni = (Map<?, ?>) field(field(window, "selezioneLocalitaCorridoioTM"), "mapLoc");
			List<Object> righe = new ArrayList<>((List<?>) field(window, "idCorridoi"));
			righe.add(corridoi.getValueAt(0, 0));
			righe.add(stazioni.get(0));
			window.dispose();
			return righe;
		});
		// Rows 0 and 1 already touch the top: the ids keep their order, the first row is still
		// Alfa - Beta and Alfa the first station.
		assertEquals(List.of(prima.get(0), prima.get(1), "Tratta " + alfa + "-" + beta, alfa), dopo);
	}

	/** The import log shows a message by writing its text area on the event thread, as Swing asks. */
	@Test
	@Order(5321)
	void importLogWritesItsTextOnTheEventThread() throws Exception {
		// Records, for every edit made to the log's text area, whether it ran on the EDT.
		List<Boolean> sulEdt = Collections.synchronizedList(new ArrayList<>());
		com.cymelia.fondamentali.ParserLogFrame2 log = onEdt(() -> {
			com.cymelia.fondamentali.ParserLogFrame2 l = new com.cymelia.fondamentali.ParserLogFrame2();
			((JTextComponent) field(l, "jTextArea1")).getDocument().addUndoableEditListener(e -> sulEdt.add(SwingUtilities.isEventDispatchThread()));
			l.logMessage("Riga importata");
			return l;
		});
		// Waits up to 5 s, 100 passes of 50 ms, for the first edit, which may come after
		// logMessage returns.
		for (int i = 0; i < 100 && sulEdt.isEmpty(); i++) {
			Thread.sleep(50);
		}
		String testo = onEdt(() -> {
			String r = ((JTextComponent) field(log, "jTextArea1")).getText();
			log.close();
			return r;
		});
		assertEquals("Riga importata", testo);
		// The text must be the message alone, and every recorded edit must have run on the EDT.
		assertEquals(Set.of(true), new HashSet<>(sulEdt));
	}

	/**
	 * The parameters the WTT and GBTT windows save load again; a parameter file holding a JDK type
	 * the program never saves (the category filter as a TreeSet) is not loaded.
	 */
	@Test
	@Order(5)
	void workingTimeTableLoadsOnlyTheTypesItSaves() throws Exception {
		ResourceBundle texts = ResourceBundle.getBundle("com.cymelia.workingTimeTable.testi", TrenoMain.lingua);
		// A parameter file like the ones the windows save, but holding the category filter as a
		// TreeSet.
		File treeSet = new File(dir, "wtt-treeset.dat");
		onEdt(() -> {
			InterfacciaOrario t = timetable();
			IDatiTipoCodice codice = t.getAnagrafiche().getRegistroTipiCodice().getTipoCodiceDefault();
			try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(new java.io.FileOutputStream(treeSet))) {
				out.writeObject(new com.cymelia.workingTimeTable.WTTSaveData(t, "", "", 0, codice, codice, null, true, true,
						new LinkedList<>(), new java.util.HashMap<>(), new java.util.TreeSet<>(Set.of(-1)), new HashSet<>(), "", true,
						new java.util.HashMap<>(), new java.util.HashMap<>(), new java.util.HashMap<>(), new java.util.HashMap<>()));
			}
			return null;
		});
		List<String> results = new ArrayList<>();
		// For each window, WTT then GBTT: save its parameters to a queued file, then load that
		// file and the TreeSet file, recording loaded, refused or, with neither message, the
		// messages themselves.
		for (EdtCall<Window> open : List.<EdtCall<Window>>of(() -> new com.cymelia.workingTimeTable.wtt.WorkingTimeTable(base),
				() -> new com.cymelia.workingTimeTable.gbtt.GBTT(base))) {
			Window window = onEdt(open);
			File saved = new File(dir, window.getClass().getSimpleName() + "-parametri.dat");
			chooserAnswers.add(saved);
			onEdt(() -> invoke(window, "jButtonSaveActionPerformed", (Object) null));
			for (File file : List.of(saved, treeSet)) {
				// Messages are cleared before each load so the result depends only on that load.
				messages.clear();
				chooserAnswers.add(file);
				onEdt(() -> invoke(window, "jButtonLoadActionPerformed", (Object) null));
				results.add(messages.stream().anyMatch(m -> m.contains(texts.getString("WorkingTimeTable.caricamentoCompletato"))) ? "loaded"
						: messages.stream().anyMatch(m -> m.contains(texts.getString("WorkingTimeTable.impossibileCaricare"))) ? "refused" : "" + messages);
			}
			onEdt(() -> {
				window.dispose();
				return null;
			});
		}
		// Each window loads its own file and refuses the TreeSet one.
		assertEquals(List.of("loaded", "refused", "loaded", "refused"), results);
	}

	/** A train whose destination has no code in the chosen code type is exported, and the missing code is logged. */
	@Test
	@Order(9321)
	void pifExportLogsMissingDestinationCode() throws Exception {
		ResourceBundle texts = ResourceBundle.getBundle("com.cymelia.importazioni.NetworkRail.PIF.testi", TrenoMain.lingua);
		// A new code type, as the code type window makes it: no station has a code in it yet.
		IDatiTipoCodice pif = onEdt(() -> {
			// The new code type PIF; only Alfa, the origin, is given a code in it, so 4701's
			// destination has none.
			IDatiTipoCodice c = timetable().getAnagrafiche().getRegistroTipiCodice().creaTipoCodice("PIF", false);
			DatiLocalita origine = timetable().getRete().getLocalita(alfa); // only the origin gets a code
			origine.setDescrizione(c, "ALF");
			assertEquals(ValidationResult.OK, timetable().getRete().aggiornaLocalita(origine));
			timetable().save();
			return c;
		});
		File codici = new File(dir, "pif-codici.csv");
		// The one-line lines file given to the export.
		Files.writeString(codici.toPath(), "SC000009;ALF;GAM\n");
		messages.clear();
		uncaught.clear();
		chooserAnswers.clear();
		com.cymelia.importazioni.NetworkRail.PIF.PIFExport window = onEdt(() -> new com.cymelia.importazioni.NetworkRail.PIF.PIFExport(base));
		chooserAnswers.add(new File(dir, "senza-codice.pex"));
		onEdt(() -> {
			javax.swing.JComboBox<?> tipi = (javax.swing.JComboBox<?>) field(window, "jComboBoxTipoCodiceTiploc");
			Object prima = tipi.getSelectedItem();
			// The code type combo is set to PIF through a new KeyValuePair of its id and name;
			// after OK, the lines file field and the combo are put back before the window closes.
			tipi.setSelectedItem(new com.cymelia.importazioni.NetworkRail.PIF.KeyValuePair(pif.getID(), "PIF"));
			((JTextComponent) field(window, "jTextFieldLinesFile")).setText(codici.getPath());
			((JTextComponent) field(window, "jTextAreaTrainNumbers")).setText("4701");
			invoke(window, "jButtonOKActionPerformed", (Object) null);
			((JTextComponent) field(window, "jTextFieldLinesFile")).setText("");
			tipi.setSelectedItem(prima);
			window.close();
			return null;
		});
		// Completion formatted with 1: the train is still exported, and the log names the missing
		// destination.
		String done = MessageFormat.format(texts.getString("PIFExport.esportazioneCompletata"), 1);
		assertTrue(messages.stream().anyMatch(m -> m.contains(done)), () -> "the train is exported: " + messages);
		assertTrue(importLog().contains("Missing destination station name for train 4701"), "the missing code is logged");
	}

	/** A save object built from a stream holding saved WTT parameters carries them. */
	@Test
	@Order(9322)
	void wttSaveDataReadsFromStream() throws Exception {
		onEdt(() -> {
			InterfacciaOrario t = timetable();
			IDatiTipoCodice codice = t.getAnagrafiche().getRegistroTipiCodice().getTipoCodiceDefault();
			java.io.ByteArrayOutputStream file = new java.io.ByteArrayOutputStream();
			try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(file)) {
				out.writeObject(new com.cymelia.workingTimeTable.WTTSaveData(t, "", "Titolo", 0, codice, codice, null, true, true,
						new LinkedList<>(), new java.util.HashMap<>(), new HashSet<>(Set.of(-1)), new HashSet<>(), "", true,
						new java.util.HashMap<>(), new java.util.HashMap<>(), new java.util.HashMap<>(), new java.util.HashMap<>()));
			}
			// The constructor taking an ObjectInputStream reads the saved parameters; the third
			// argument given above shows up as headerTitle.
			com.cymelia.workingTimeTable.WTTSaveData letti = new com.cymelia.workingTimeTable.WTTSaveData(
					new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(file.toByteArray())));
			assertEquals("Titolo", letti.headerTitle);
			assertEquals(Set.of(-1), letti.filtroCategorie);
			return null;
		});
	}

	/** A secondary station inserted above another leaves the primary rows primary: each hangs from its own station. */
	@Test
	@Order(9323)
	void gbttSecondaryStationInsertedAboveAnother() throws Exception {
		messages.clear();
		uncaught.clear();
		Window window = onEdt(() -> new com.cymelia.workingTimeTable.gbtt.GBTT(base));
		// Uses the corridor Linea made by exportCorridorTimetable; adding its stations fills
		// jTableSelezioni.
		Map<?, ?> genitori = onEdt(() -> {
			((javax.swing.JComboBox<?>) field(window, "jComboBoxCorridoi")).setSelectedItem("Linea");
			invoke(window, "jButtonAggiungiStazioniCorridoioActionPerformed", (Object) null);
			javax.swing.JTable righe = (javax.swing.JTable) field(window, "jTableSelezioni");
			javax.swing.JComboBox<?> stazioni = (javax.swing.JComboBox<?>) field(window, "jComboBoxStazioniSecondarie");
			// Gamma after Beta, then Alfa after Alfa, above it
			for (Object[] riga : new Object[][] {{2, "Gamma"}, {1, "Alfa"}}) {
				// For each pair a row is selected and a secondary station added: Gamma at row 2,
				// then Alfa at row 1.
				righe.setRowSelectionInterval((Integer) riga[0], (Integer) riga[0]);
				stazioni.setSelectedItem(riga[1]);
				invoke(window, "jButtonAggiungiStazioniSecondarieActionPerformed", (Object) null);
			}
			Map<?, ?> r = ((com.cymelia.workingTimeTable.gbtt.SelezioneLocalitaGBTTTableModel) field(window, "selezioneLocalitaCorridoioTM"))
					.getMapStazioniSecondarie();
			window.dispose();
			return r;
		});
		// Each secondary station maps to the primary it hangs from: Gamma to Beta, Alfa to Alfa.
		assertEquals(Map.of(gamma, beta, alfa, alfa), genitori, () -> "" + messages);
	}

	// ---------------------------------------------------------------- delays read by CaricaGaston and ImportaCircolatoQueenslandRail

	/** A Gaston archive's arrival and departure of train 1001 at Beta (code BET) are saved as its delays. */
	@Test
	@Order(9411)
	void gastonRecordsSaveTheirTrainsDelays() throws Exception {
		// 1001 is imported again if missing; its planned times at Beta are 08:10 and 08:12.
		if (onEdt(() -> timetable().getTreni().getTrainByNumber("1001")) == null) {
			importCsv("orario.csv", "orario.tmpl");
		}
		messages.clear();
		uncaught.clear();
		// the code type and code the records carry, as the registry window and LocalityDialog set them (not saved)
		int treno = onEdt(() -> {
			// The code type is created only if absent, and Beta's code in it is set through
			// aggiornaLocalita without a save; 1001's train id is returned for the SQL check.
			InterfacciaOrario t = timetable();
			IDatiTipoCodice gaston = t.getTipiCodice().findTipoCodice("Gaston");
			if (gaston == null) {
				gaston = t.getAnagrafiche().getRegistroTipiCodice().creaTipoCodice("Gaston", false);
			}
			DatiLocalita b = new DatiLocalita(t.getRete().getLocalita().get(beta));
			b.setDescrizione(gaston, "BET");
			assertEquals(ValidationResult.OK, t.getRete().aggiornaLocalita(b));
			return t.getTreni().getTrainByNumber("1001").getIDTreno();
		});
		// 1001 reaches Beta at 08:10 and leaves at 08:12: here at 08:11 and 08:14
		String coda = "0123456789abcdefghij";
		// The archive holds a single entry in a folder named after the scenario's first day in
		// ddMMyyyy; the records are written as US-ASCII bytes, with the filler string between
		// them.
		File zip = new File(dir, "gaston.zip");
		try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zip))) {
			out.putNextEntry(new java.util.zip.ZipEntry(new java.text.SimpleDateFormat("ddMMyyyy").format(base.scenario.dataInizio) + "/gaston.dat"));
			out.write(("H" + coda + "A0000081100 BETxxx  1001" + coda + "D0000081400 BETxxx  1001" + coda).getBytes(StandardCharsets.US_ASCII));
		}
		ImportaGaston window = onEdt(() -> new ImportaGaston(base));
		// as ImportaGaston.carica starts it, on the archive and the code type chosen
		CaricaGaston loader = new CaricaGaston(new DBConnector(base.trenoMain.connection, base.scenario.idScenario), base,
				onEdt(() -> timetable().getTipiCodice().getMappa().get("Gaston")));
		// The loader gets the archive path and the window, then runs on its own thread, joined for
		// up to 120 s.
		loader.imposta(List.of(zip.getPath()), window);
		loader.start();
		loader.join(120_000);
		assertTrue(uncaught.isEmpty(), () -> "" + uncaught);
		// It must report itself finished after the join; the log text becomes the failure message.
		assertTrue(loader.hasFinished());
		String log = importLog();
		// Delays at passage 2, Beta, day 0: 60 s on arrival (08:11 against 08:10) and 120 s on
		// departure (08:14 against 08:12).
		assertEquals(List.of("60 120"), column("SELECT \"DifferenzaArrivo\" || ' ' || \"DifferenzaPartenza\" FROM \"tblCircolato\""
				+ " WHERE \"IDTreno\" = ? AND \"Passaggio\" = 2 AND \"Giornata\" = 0", treno), log);
		onEdt(() -> {
			window.dispose();
			return null;
		});
	}

	/** The actual times of a Queensland Rail run of a known train are saved as its delays. */
	@Test
	@Order(9412)
	void queenslandRailRunSavesItsDelays() throws Exception {
		messages.clear();
		uncaught.clear();
		// The scenario's first day, in the file's date format.
		String day = new java.text.SimpleDateFormat("dd-MMM-yy", java.util.Locale.ENGLISH).format(base.scenario.dataInizio);
		// the planned train QC1-1, as importsLastQueenslandRailRun imports it
		File orario = new File(dir, "queensland-qc1.csv");
		Files.write(orario.toPath(), List.of("pkdDate;train;station;arr;x;dep;y;platform",
				day + ";QC1;Alfa;08:00;;08:00;;1", day + ";QC1;Beta;08:10;;08:10;;1"), StandardCharsets.UTF_8);
		ImportaOrarioQueenslandRail planned = onEdt(() -> new ImportaOrarioQueenslandRail(base));
		// The planned train QC1 is imported through the thread directly, as in the earlier
		// single-run test, and becomes QC1-1.
		ImportaOrarioQueenslandRailThread thread = onEdt(() -> {
			ImportaOrarioQueenslandRailThread t = new ImportaOrarioQueenslandRailThread(timetable());
			t.f = orario;
			t.tipoCodice = timetable().getTipiCodice().findTipoCodice("Codice");
			t.categoria = timetable().getAnagrafiche().getCategorieTreno().getAll().get(0);
			t.trenoBase = base;
			t.sup = planned;
			t.log = new com.cymelia.fondamentali.ParserLogFrame2();
			return t;
		});
		thread.start();
		thread.join(120_000);
		onEdt(() -> {
			planned.close();
			return null;
		});
		// The train id is read back so the delay rows can be found by it.
		int treno = onEdt(() -> timetable().getTreni().getTrainByNumber("QC1-1").getIDTreno());
		// its run: leaving Alfa at 08:02, reaching Beta at 08:13
		File circolato = new File(dir, "queensland-circolato.csv");
		// The file adds actualArr and actualDep columns; Alfa's actual departure and Beta's actual
		// arrival are the only actual times given.
		Files.write(circolato.toPath(), List.of("pkdDate;train;station;arr;actualArr;dep;actualDep;platform",
				day + ";QC1;Alfa;08:00;;08:00;08:02;1", day + ";QC1;Beta;08:10;08:13;08:10;;1"), StandardCharsets.UTF_8);
		// The menu opens it on a locked scenario only, as the window itself checks.
		boolean editabile = base.scenario.editabile;
		// The scenario is marked not editable only while the window is built; the finally puts the
		// flag back even if construction fails.
		base.scenario.editabile = false;
		ImportaCircolatoQueenslandRail window;
		try {
			window = onEdt(() -> new ImportaCircolatoQueenslandRail(base));
		} finally {
			base.scenario.editabile = editabile;
		}
		chooserAnswers.add(circolato);
		onEdt(() -> {
			((javax.swing.JComboBox<?>) field(window, "jComboBoxTipiCodice")).setSelectedItem("Codice");
			// The open handler takes the queued actual-run file and imports it; the rows are read
			// right after.
			invoke(window, "jButtonApriFileActionPerformed", (Object) null);
			return null;
		});
		// One row per passage, '-' for a NULL difference: passage 1 is 120 s late on departure
		// (08:02 against 08:00), passage 2 180 s late on arrival (08:13 against 08:10).
		assertEquals(List.of("1 - 120", "2 180 -"), column("SELECT \"Passaggio\" || ' ' || coalesce(\"DifferenzaArrivo\"::text, '-') || ' '"
				+ " || coalesce(\"DifferenzaPartenza\"::text, '-') FROM \"tblCircolato\" WHERE \"IDTreno\" = ? ORDER BY \"Passaggio\"", treno));
		// Called for its side effect: it closes the log windows left open.
		importLog();
		onEdt(() -> {
			window.close();
			return null;
		});
	}

	// ---------------------------------------------------------------- actual runs without a planned timetable

	/**
	 * Runs ImportazioneCircolatoTreno, logging to the given file, on a run of the train from Alfa to
	 * Beta with a row at the unknown Omega between them; returns the messages of its log window.
	 */
	String importActualRun(String treno, File logFile) throws Exception {
		messages.clear();
		uncaught.clear();
		// Three rows of the train: Alfa, the unknown Omega, Beta, with HH:mm times.
		File csv = new File(dir, "circolato-" + treno + ".csv");
		Files.write(csv.toPath(), List.of(treno + ";Alfa;08:00;08:01", treno + ";Omega;08:05;08:05", treno + ";Beta;08:11;08:12"),
				StandardCharsets.UTF_8);
		// A template of tab-separated key and value lines, the form the template button reads:
		// semicolon separator, code type Codice, train number and station in columns 1 and 2,
		// category Regionale, arrival and departure in columns 3 and 4.
		File template = new File(dir, "circolato-treno.tmpl");
		Files.write(template.toPath(), List.of("separator\t;", "typeName\tCodice", "isFixedDate\ttrue", "isTrainNumberFromColumn\ttrue",
				"trainNumberColumn\t1", "stationColumn\t2", "isFixedCategory\ttrue", "fixedCategory\tRegionale", "timeFormat\tHH:mm",
				"isArrivalTimeDepartureTime\ttrue", "arrivalTimeColumn\t3", "departureTimeColumn\t4"), StandardCharsets.UTF_8);
		// CSV queued before the window, template after, in the order the two choosers open.
		chooserAnswers.add(csv);
		com.cymelia.importazioni.circolatoSenzaPianificato.ImportazioneCircolatoTreno window = onEdt(
				() -> new com.cymelia.importazioni.circolatoSenzaPianificato.ImportazioneCircolatoTreno(base));
		chooserAnswers.add(template);
		onEdt(() -> {
			invoke(window, "jButtonCaricaTemplateActionPerformed", (Object) null);
			((AbstractButton) field(window, "jCheckBoxLogSuFile")).setSelected(true);
			((JTextComponent) field(window, "placeHolderLogFile")).setText(logFile.getPath());
			return invoke(window, "jButtonCaricaPianificatoActionPerformed", (Object) null);
		});
		ResourceBundle texts = ResourceBundle.getBundle("com.cymelia.importazioni.circolatoSenzaPianificato.testi", TrenoMain.lingua);
		awaitMessage(m -> m.contains(texts.getString("ImportazioneCircolatoTreno.importazioneCompletataTitolo")));
		// Completion formatted with 1 and 0: the run is imported.
		assertTrue(messages.stream().anyMatch(m -> m.contains(MessageFormat.format(texts.getString("ImportazioneCircolatoTreno.importazioneCompletata"), 1, 0))),
				() -> "the run is imported: " + messages);
		// A short pause lets late failures on the import thread reach uncaught before it is
		// checked.
		Thread.sleep(500);
		assertTrue(uncaught.isEmpty(), () -> "" + uncaught);
		onEdt(() -> {
			window.close();
			return null;
		});
		return importLog();
	}

	/** A log file that cannot be created is reported, and the import logs to its window instead. */
	@Test
	@Order(9413)
	void actualRunWithoutItsLogFileLogsToTheWindow() throws Exception {
		// The log file lies in a folder that does not exist.
		String log = importActualRun("7701", new File(dir, "nessuna-cartella/circolato.log"));
		ResourceBundle texts = ResourceBundle.getBundle("com.cymelia.importazioni.circolatoSenzaPianificato.testi", TrenoMain.lingua);
		assertTrue(messages.stream().anyMatch(m -> m.contains(texts.getString("ImportazioneCircolatoTreno.fileLogNonCorrettoTitolo"))),
				() -> "" + messages);
		// The unknown station still appears in the log window.
		assertTrue(log.contains("Omega"), log);
	}

	/** The messages of an import logging to a file are in that file once the import ends. */
	@Test
	@Order(9414)
	void actualRunWritesItsLogFile() throws Exception {
		File logFile = new File(dir, "circolato.log");
		// The log text returned by importActualRun is ignored; the file itself must hold the Omega
		// message.
		importActualRun("7702", logFile);
		assertTrue(Files.readString(logFile.toPath()).contains("Omega"), () -> "the unknown station is logged: " + messages);
	}

	// ---------------------------------------------------------------- minimum running times of families

	/**
	 * A file of no runs, imported before the progress dialog is up (the log window of the run is open
	 * and the dialog waits for the window tree): the import ends with its message, and the dialog closes.
	 */
	@Test
	@Order(9415)
	void mrtImportFasterThanItsProgressDialog() throws Exception {
		File mrt = new File(dir, "mrt-vuoto.txt");
		// Only a header line: a file of no runs.
		Files.write(mrt.toPath(), List.of("Course\tStation"), StandardCharsets.UTF_8);
		messages.clear();
		uncaught.clear();
		ResourceBundle texts = ResourceBundle.getBundle("com.cymelia.importazioni.mrt.testi", TrenoMain.lingua);
		// writeLog is called with MRT before the import starts.
		com.cymelia.importazioni.mrt.ImportaMRTFamiglieFrame window = onEdt(() -> {
			com.cymelia.importazioni.mrt.ImportaMRTFamiglieFrame w = new com.cymelia.importazioni.mrt.ImportaMRTFamiglieFrame(base);
			Field selected = w.getClass().getDeclaredField("selFiles");
			selected.setAccessible(true);
			selected.set(w, List.of(mrt));
			invoke(w, "writeLog", "MRT");
			return w;
		});
		// The test thread holds the AWT tree lock for 2 s while the import handler is queued on
		// the EDT; whatever needs that lock meanwhile waits, so the import can end before the
		// progress dialog is up. An exception from the handler goes into uncaught, where
		// awaitMessage finds it.
		synchronized (window.getTreeLock()) {
			SwingUtilities.invokeLater(() -> {
				try {
					invoke(window, "jButtonImportaActionPerformed", (Object) null);
				} catch (Exception e) {
					uncaught.add(e);
				}
			});
			Thread.sleep(2000);
		}
		awaitMessage(m -> m.contains(texts.getString("ImportaMRTFamiglie.completato")) || m.contains(texts.getString("ImportaMRTFamiglie.errore")));
		assertTrue(messages.stream().anyMatch(m -> m.contains(texts.getString("ImportaMRTFamiglie.messaggioCompletato"))), () -> "" + messages);
		onEdt(() -> {
			// Once the import has ended, the progress dialog must not be visible.
			assertTrue(!((Window) field(window, "progressDialog")).isVisible(), "the progress dialog closes");
			window.dispose();
			return null;
		});
		importLog();
	}

	// ---------------------------------------------------------------- log files that cannot be opened

	/** Passages read along the line for an unknown train, the log file in a missing folder: the train is logged in the window. */
	@Test
	@Order(9501)
	void linePassagesWithoutTheirLogFileLogToTheWindow() throws Exception {
		messages.clear();
		uncaught.clear();
		File csv = new File(dir, "circolato-linea.csv");
		// One row for 9501, a number no train in the timetable has.
		Files.write(csv.toPath(), List.of("9501;Alfa;08:00"), StandardCharsets.UTF_8);
		File template = new File(dir, "circolato-linea.tmpl");
		// This template reads one time column per row rather than arrival and departure.
		Files.write(template.toPath(), List.of("isSeparator\ttrue", "separator\t;", "typeName\tCodice", "isFixedDate\ttrue",
				"isTrainNumberFromColumn\ttrue", "trainNumberColumn\t1", "stationColumn\t2", "timeFormat\tHH:mm", "timeColumn\t3"),
				StandardCharsets.UTF_8);
		chooserAnswers.add(csv);
		com.cymelia.importazioni.circolatoLinea.ImportaCircolatoLinea window = onEdt(
				() -> new com.cymelia.importazioni.circolatoLinea.ImportaCircolatoLinea(base));
		chooserAnswers.add(template);
		onEdt(() -> {
			invoke(window, "jButtonCaricaTemplateActionPerformed", (Object) null);
			((AbstractButton) field(window, "jCheckBoxLogSuFile")).setSelected(true);
			((JTextComponent) field(window, "placeHolderLogFile")).setText(new File(dir, "nessuna-cartella/linea.log").getPath());
			return invoke(window, "jButtonCaricaPianificatoActionPerformed", (Object) null);
		});
		// Waits for threadImportazione, then pauses so the log holds its messages before it is
		// read.
		awaitThread(window, "threadImportazione");
		Thread.sleep(500);
		ResourceBundle texts = ResourceBundle.getBundle("com.cymelia.importazioni.circolatoLinea.testi", TrenoMain.lingua);
		assertTrue(messages.stream().anyMatch(m -> m.contains(texts.getString("ImportaCircolatoLinea.fileLogNonCorrettoTitolo"))),
				() -> "" + messages);
		String log = importLog();
		assertTrue(log.contains("9501"), log);
		onEdt(() -> {
			window.close();
			return null;
		});
	}

	/** SNCF delays of an unknown train, the log file in a missing folder: the import ends, the train logged in the window. */
	@Test
	@Order(9502)
	void sncfDelaysWithoutTheirLogFileLogToTheWindow() throws Exception {
		messages.clear();
		uncaught.clear();
		File csv = new File(dir, "circolato-sncf.csv");
		// A delay row for train 9502 at Alfa; format type 1 is chosen.
		Files.write(csv.toPath(), List.of(";15/03/2026;9502;;Alfa;;;;;;A;;;60"), StandardCharsets.UTF_8);
		com.cymelia.importazioni.sncf.CaricaCircolatoDaSNCF window = onEdt(() -> new com.cymelia.importazioni.sncf.CaricaCircolatoDaSNCF(base));
		onEdt(() -> {
			((JTextComponent) field(window, "placeHolderFile")).setText(csv.getPath());
			((AbstractButton) field(window, "jRadioButtonTipo1")).setSelected(true);
			((javax.swing.JComboBox<?>) field(window, "jComboBoxTipoCodice")).setSelectedItem("Codice");
			((AbstractButton) field(window, "jCheckBoxLogSuFile")).setSelected(true);
			((JTextComponent) field(window, "placeHolderLogFile")).setText(new File(dir, "nessuna-cartella/sncf.log").getPath());
			return invoke(window, "jButtonOKActionPerformed", (Object) null);
		});
		ResourceBundle texts = ResourceBundle.getBundle("com.cymelia.importazioni.sncf.testi", TrenoMain.lingua);
		awaitMessage(m -> m.contains(texts.getString("CaricaCircolatoDaSNCF.completatoTitolo"))
				|| m.contains(texts.getString("CaricaCircolatoDaSNCF.annullatoTitolo")));
		// Completion formatted with 0 and 1: the row is read and skipped.
		assertTrue(messages.stream().anyMatch(m -> m.contains(MessageFormat.format(texts.getString("CaricaCircolatoDaSNCF.completato"), 0, 1))),
				() -> "the row is read and skipped: " + messages);
		Thread.sleep(500);
		String log = importLog();
		assertTrue(log.contains("9502"), log);
		onEdt(() -> {
			window.close();
			return null;
		});
	}

	/** An SNCF timetable row of an unknown passage type, the log file in a missing folder: the row is logged in the window. */
	@Test
	@Order(9503)
	void sncfTimetableWithoutItsLogFileLogsToTheWindow() throws Exception {
		messages.clear();
		uncaught.clear();
		File csv = new File(dir, "orario-sncf-tipo.csv");
		// A row with passage type X for train 9503.
		Files.write(csv.toPath(), List.of("15/03/2026;9503;;Alfa;;;;;;X;15/03/2026 08:00:00"), StandardCharsets.UTF_8);
		com.cymelia.importazioni.sncf.CaricaOrarioDaSNCF window = onEdt(() -> new com.cymelia.importazioni.sncf.CaricaOrarioDaSNCF(base));
		onEdt(() -> {
			((JTextComponent) field(window, "placeHolderFile")).setText(csv.getPath());
			((javax.swing.JComboBox<?>) field(window, "jComboBoxCategoria")).setSelectedItem("Regionale");
			((AbstractButton) field(window, "jCheckBoxLogSuFile")).setSelected(true);
			((JTextComponent) field(window, "placeHolderLogFile")).setText(new File(dir, "nessuna-cartella/orario-sncf.log").getPath());
			return invoke(window, "jButtonOKActionPerformed", (Object) null);
		});
		awaitThread(window, "threadImportazione");
		Thread.sleep(500);
		ResourceBundle texts = ResourceBundle.getBundle("com.cymelia.importazioni.sncf.testi", TrenoMain.lingua);
		assertTrue(messages.stream().anyMatch(m -> m.contains(texts.getString("CaricaOrarioDaSNCF.completatoTitolo"))), () -> "" + messages);
		String log = importLog();
		assertTrue(log.contains("9503"), log);
		onEdt(() -> {
			window.close();
			return null;
		});
	}

	/** A planned train with one known station, logging to a folder that cannot be opened as a file: it is logged in the window. */
	@Test
	@Order(9504)
	void plannedCsvWithoutItsLogFileLogsToTheWindow() throws Exception {
		messages.clear();
		uncaught.clear();
		// Same order as importCsv: the data file before the window, the template after.
		chooserAnswers.add(resource("stazione-ignota.csv"));
		ImportaPianificatoCSV window = onEdt(() -> new ImportaPianificatoCSV(base));
		chooserAnswers.add(resource("orario.tmpl"));
		onEdt(() -> {
			invoke(window, "jButtonCaricaTemplateActionPerformed", (Object) null);
			((AbstractButton) field(window, "jCheckBoxLogSuFile")).setSelected(true);
			((JTextComponent) field(window, "placeHolderLogFile")).setText(dir.getPath());
			// The log path is the temp folder itself, a directory, which cannot be opened as a log
			// file.
			return invoke(window, "jButtonCaricaPianificatoActionPerformed", (Object) null);
		});
		awaitMessage(m -> m.contains(csvTexts.getString("ImportaPianificatoCSV2.importazioneCompletataTitolo")));
		assertTrue(messages.stream().anyMatch(m -> m.contains(csvTexts.getString("ImportaPianificatoCSV2.fileLogNonCorrettoTitolo"))),
				() -> "" + messages);
		Thread.sleep(500);
		String log = importLog();
		// 3001, the train with one known station, is logged in the window.
		assertTrue(log.contains("3001"), log);
		onEdt(() -> {
			window.close();
			return null;
		});
	}

	/** A CSV preview, in each of the three import windows that show one, leaves no handle open on its file. */
	@Test
	@Order(9505)
	void csvPreviewsCloseTheirFile() throws Exception {
		File csv = new File(dir, "anteprima.csv");
		Files.write(csv.toPath(), List.of("9505;Alfa;08:00;08:01"), StandardCharsets.UTF_8);
		// Each window receives the same CSV through its chooser as it is built; after
		// aggiornaAnteprima, the process must hold no descriptor open on the file.
		List<EdtCall<DocumentHandle>> windows = List.of(() -> new com.cymelia.importazioni.circolatoLinea.ImportaCircolatoLinea(base),
				() -> new ImportaPianificatoCSV(base), () -> new com.cymelia.importazioni.circolatoSenzaPianificato.ImportazioneCircolatoTreno(base));
		for (EdtCall<DocumentHandle> open : windows) {
			chooserAnswers.add(csv);
			DocumentHandle window = onEdt(open);
			// invoke with no extra arguments finds the zero-parameter method.
			onEdt(() -> invoke(window, "aggiornaAnteprima"));
			// On Linux, /proc/self/fd lists this process's open descriptors as symbolic links to
			// their targets; links that cannot be read count as not matching. The window's class
			// name is the failure message.
			try (java.util.stream.Stream<java.nio.file.Path> handles = Files.list(java.nio.file.Path.of("/proc/self/fd"))) {
				assertEquals(0, handles.filter(h -> {
					try {
						return Files.readSymbolicLink(h).equals(csv.toPath());
					} catch (Exception e) {
						return false;
					}
				}).count(), window.getClass().getSimpleName());
			}
			onEdt(() -> {
				window.close();
				return null;
			});
		}
	}
}
