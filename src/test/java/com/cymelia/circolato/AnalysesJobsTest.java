package com.cymelia.circolato;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cymelia.cache.ValidationResult;
import com.cymelia.core.operators.DescrizioneColorata;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.SaveResult;
import com.cymelia.database.TimetableFactory;
import com.cymelia.db.DBMigration;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.dialogs.LoadingDialog;
import com.cymelia.importazioni.csv.ImportaCircolatoCSV;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoArco;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TipoPassaggio;
import com.cyrilia.keygensh.LicenseInformationGUI;
import com.cyrilia.milp.LinExpr;
import com.cyrilia.milp.ModelWrapper;
import com.cyrilia.milp.Sense;
import com.cyrilia.milp.Var;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The analyses and checks on a small line Alfa - Beta - Gamma - Delta with two trains Alfa - Gamma,
 * built through the editors' own calls: the timetable checker, the actual running imported from
 * CSV and shown as delays, and the MILP solver the timetable compression uses.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AnalysesJobsTest {

	static final String DB = System.getProperty("treno.test.db", "treno_chk");
	static final String HOST = System.getProperty("treno.test.dbhost", "localhost");
	static final String USER = System.getProperty("treno.test.dbuser", "postgres");
	static final int ORA1 = 8 * 3600, ORA2 = 9 * 3600;

	TrenoMain main;
	TrenoBase base;
	final List<Throwable> uncaught = Collections.synchronizedList(new ArrayList<>());
	final List<String> messages = Collections.synchronizedList(new ArrayList<>());
	volatile boolean watching = true;
	IDatiTipoCodice codice;
	int a, b, c, d, ab, bc, cb, ba, cd;

	static {
		try {
			System.setProperty("user.home", Files.createTempDirectory("treno-home").toString());
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@BeforeAll
	void startWithScenarioAndLine() throws Exception {
		try (Connection k = DriverManager.getConnection("jdbc:postgresql://" + HOST + "/postgres", USER, "");
				Statement s = k.createStatement()) {
			s.execute("DROP DATABASE IF EXISTS " + DB + " WITH (FORCE)");
			s.execute("CREATE DATABASE " + DB);
		}
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
		startWatchdog();
		TrenoMain.main(new String[0]);
		long end = System.currentTimeMillis() + 60_000;
		while (main == null && System.currentTimeMillis() < end) {
			Thread.sleep(200);
			main = onEdt(() -> (TrenoMain) Arrays.stream(Window.getWindows()).filter(w -> w instanceof TrenoMain)
					.findFirst().orElse(null));
		}
		assertNotNull(main, "the main window opens");
		DBMigration migration = onEdt(() -> new DBMigration(main, true));
		migration.setSilentMode(true);
		assertTrue(onEdt(() -> migration.migrate(HOST, DB, USER, "")));
		org.flywaydb.core.Flyway flyway = org.flywaydb.core.Flyway.configure()
				.dataSource("jdbc:postgresql://" + HOST + "/" + DB, USER, "").locations("classpath:/com/cymelia/db/v9").load();
		end = System.currentTimeMillis() + 180_000;
		while (!flyway.validateWithResult().validationSuccessful && System.currentTimeMillis() < end) {
			Thread.sleep(500);
		}
		Method connect = TrenoMain.class.getDeclaredMethod("connect", String.class, String.class, String.class, char[].class);
		connect.setAccessible(true);
		assertTrue((Boolean) onEdt(() -> connect.invoke(main, HOST, DB, USER, new char[0])), () -> "connect: " + messages);
		base = (TrenoBase) get(main, "trenoBase");
		Object selection = get(base, "startupFrame");
		onEdt(() -> {
			Object dataManager = get(base, "dataManager");
			Method aggiungi = com.cymelia.editor.DataAccess.class.getDeclaredMethod("aggiungiScenario", String.class,
					java.sql.Date.class, java.sql.Date.class, boolean.class);
			aggiungi.setAccessible(true);
			aggiungi.invoke(dataManager, "chk", java.sql.Date.valueOf("2026-01-01"), java.sql.Date.valueOf("2026-12-31"), false);
			call(selection, "reloadScenarios");
			((JList<?>) get(selection, "jListScenari")).setSelectedIndex(0);
			call(selection, "confirmSelection", (Object) null);
			return null;
		});
		assertEquals("chk", base.scenario.descrizione);
		InterfacciaOrario t = timetable();
		onEdt(() -> {
			codice = t.getAnagrafiche().getRegistroTipiCodice().creaTipoCodice("Codice", true);
			t.getAnagrafiche().getTipiDiLocalita().crea(codice, "Stazione");
			DescrizioneColorata gestore = t.getAnagrafiche().getGestori().crea(true, true, java.awt.Color.BLUE);
			gestore.setDescrizione(codice, "RFI");
			t.getAnagrafiche().getStationLoadFactors().creaStationLoadFactor("SLF");
			t.getAnagrafiche().getTipiDiArco().crea(codice, "Binario");
			t.getAnagrafiche().getCategorieTreno().crea(codice, "Regionale");
			t.getAnagrafiche().getRanghi().crea(codice, "R1");
			t.getAnagrafiche().getComposizioni().crea(codice, "ETR");
			a = localita(t, gestore, "Alfa");
			b = localita(t, gestore, "Beta");
			c = localita(t, gestore, "Gamma");
			d = localita(t, gestore, "Delta");
			ab = arco(t, gestore, a, b);
			bc = arco(t, gestore, b, c);
			cb = arco(t, gestore, c, b);
			ba = arco(t, gestore, b, a);
			cd = arco(t, gestore, c, d);
			treno(t, "1001", ORA1, 600);
			treno(t, "1003", ORA2, 600);
			assertEquals(SaveResult.OK, t.save());
			return null;
		});
	}

	@AfterAll
	void stop() {
		watching = false;
	}

	int localita(InterfacciaOrario t, DescrizioneColorata gestore, String nome) {
		DatiLocalita dati = new DatiLocalita(true);
		dati.setDescrizione(codice, nome);
		dati.setTipo(t.getDatiBase().getTipiDiLocalita().getElenco().get(0));
		dati.idGestore = gestore.getID();
		dati.setStationLoadFactor(t.getDatiBase().getStationLoadFactors().getElenco().get(0));
		assertEquals(ValidationResult.OK, t.getRete().aggiungiLocalita(dati));
		return dati.idLocalita;
	}

	int arco(InterfacciaOrario t, DescrizioneColorata gestore, int da, int verso) {
		DatiArco arco = new DatiArco(true);
		arco.idLocalitaProvenienza = da;
		arco.idLocalitaDestinazione = verso;
		arco.lunghezza = 10000;
		arco.idGestore = gestore.getID();
		arco.setTipo(t.getAnagrafiche().getTipiDiArco().getAll().get(0));
		arco.setDescrizione(codice, da + "-" + verso);
		assertEquals(ValidationResult.OK, t.getRete().aggiungiArco(arco));
		return arco.idArco;
	}

	/** A train on the line, running every day of the scenario (the default periodicity the importers give). */
	TrenoRiferimento treno(InterfacciaOrario t, String numero, int partenza, int bc) {
		TrenoRiferimento treno = t.getTreni().creaTrenoConPercorso(numero, percorso(partenza, bc));
		t.getTreni().impostaPeriodicitaPredefinita(treno);
		return treno;
	}

	/** Alfa (departure) - Beta (one minute stop) - Gamma (arrival): ten minutes to Beta, {@code bc} seconds on. */
	LinkedList<DatiPercorsoLocalita> percorso(int partenza, int bc) {
		LinkedList<DatiPercorsoLocalita> percorso = new LinkedList<>();
		percorso.add(passaggio(1, a, TipoPassaggio.PARTENZA, null, partenza, ab, 600));
		percorso.add(passaggio(2, b, TipoPassaggio.FERMATA, partenza + 600, partenza + 660, this.bc, bc));
		percorso.add(passaggio(3, c, TipoPassaggio.ARRIVO, partenza + 660 + bc, null, null, 0));
		return percorso;
	}

	static DatiPercorsoLocalita passaggio(int n, int idLocalita, TipoPassaggio tipo, Integer arrivo, Integer partenza,
			Integer idArco, int percorrenza) {
		DatiPercorsoLocalita p = new DatiPercorsoLocalita();
		p.passaggio = n;
		p.idLocalita = idLocalita;
		p.tipoPassaggio = tipo;
		p.oraArrivo = arrivo;
		p.oraPartenza = partenza;
		if (idArco != null) {
			p.datiPercorsoArco = new DatiPercorsoArco();
			p.datiPercorsoArco.passaggio = n;
			p.datiPercorsoArco.idArco = idArco;
			p.datiPercorsoArco.tempoPercorrenzaMinimo = percorrenza;
		}
		return p;
	}

	// ---------------------------------------------------------------- timetable checker

	/** Single-line clashes of the checker's window: none on the clean timetable, one for a planted overtaking. */
	@Test
	@Order(1)
	void timetableCheckerFindsPlantedOvertaking() throws Exception {
		com.cymelia.timetableChecker.TimetableChecker window = onEdt(
				() -> new com.cymelia.timetableChecker.TimetableChecker(base));
		Object panel = get(window, "singleTrackClashesCheckerPanel");
		assertEquals(0, runClashes(panel).size(), "the clean timetable has no clash");
		InterfacciaOrario t = timetable();
		// 1005 leaves Beta a minute after 1001 and reaches Gamma two minutes before it, then goes on to Delta.
		TrenoRiferimento planted = onEdt(() -> {
			LinkedList<DatiPercorsoLocalita> percorso = percorso(ORA1 + 60, 420);
			percorso.getLast().tipoPassaggio = TipoPassaggio.FERMATA;
			percorso.getLast().oraPartenza = percorso.getLast().oraArrivo + 60;
			percorso.getLast().datiPercorsoArco = passaggio(3, c, null, null, null, cd, 600).datiPercorsoArco;
			percorso.add(passaggio(4, d, TipoPassaggio.ARRIVO, percorso.getLast().oraPartenza + 600, null, null, 0));
			TrenoRiferimento treno = t.getTreni().creaTrenoConPercorso("1005", percorso);
			t.getTreni().impostaPeriodicitaPredefinita(treno);
			return treno;
		});
		List<?> clashes = runClashes(panel);
		assertEquals(1, clashes.size(), () -> "one clash: " + clashes);
		Object clash = clashes.get(0);
		assertEquals("Beta, Gamma", call(clash, "getDescription", codice), "the clash is on the arc Beta - Gamma");
		assertEquals("Beta - Gamma", call(clash, "getKey", codice));
		assertTrue(((java.util.Set<?>) call(clash, "getTrains")).contains(planted));
		String value = (String) call(clash, "getValue", codice);
		assertTrue(value.matches("1001 .* clashes with 1005 .*"), value);
		String title = onEdt(() -> ((javax.swing.border.TitledBorder) ((javax.swing.JComponent) get(panel, "jPanelResults"))
				.getBorder()).getTitle());
		assertEquals(testo("com.cymelia.timetableChecker.testi", "TimetableChecker.conflictsFoundSummary", 1), title);
		// A start hour past 23 with the hour filter on: the check is refused with the window's message.
		Object dati = get(window, "checkDataPanel");
		onEdt(() -> {
			((AbstractButton) get(dati, "jCheckBoxApplyInterval")).setSelected(true);
			((JTextComponent) get(dati, "jTextFieldBeginHour")).setText("24");
			return null;
		});
		messages.clear();
		runClashes(panel);
		String attesa = testo("com.cymelia.timetableChecker.testi", "CheckDataPanel.oraInizioNonValida");
		assertTrue(messages.stream().anyMatch(m -> m.contains(attesa)), () -> attesa + " in " + messages);
		onEdt(() -> {
			((AbstractButton) get(dati, "jCheckBoxApplyInterval")).setSelected(false);
			t.getTreni().eliminaTreno(planted);
			window.close();
			return null;
		});
		assertTrue(uncaught.isEmpty(), () -> "event thread: " + uncaught);
	}

	List<?> runClashes(Object panel) throws Exception {
		onEdt(() -> call(panel, "jButtonRunChecksActionPerformed", (Object) null));
		AbstractButton run = (AbstractButton) get(panel, "jButtonRunChecks");
		long end = System.currentTimeMillis() + 60_000;
		while (!onEdt(run::isEnabled) && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
		return onEdt(() -> new ArrayList<>((List<?>) get(panel, "messages")));
	}

	// ---------------------------------------------------------------- actual running and delays

	/** The CSV import the Circolato menu opens writes the deviations; the viewer shows them at Beta. */
	@Test
	@Order(2)
	void importedRunningShowsDelays() throws Exception {
		List<String> log = importa("circolato.csv");
		assertEquals(List.of(testo("com.cymelia.importazioni.csv.testi", "ImportaCircolatoCSV.completato", 3, 0)), log);
		CircolatoViewer viewer = onEdt(() -> new CircolatoViewer(base));
		onEdt(() -> {
			((JComboBox<?>) get(viewer, "jComboStazioni")).setSelectedItem("Beta");
			viewer.jButtonAggiornaActionPerformed(null);
			return null;
		});
		long end = System.currentTimeMillis() + 60_000;
		while (!onEdt(viewer.jButtonAggiorna::isEnabled) && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
		TableModel table = viewer.tableModel;
		List<String> righe = onEdt(() -> {
			List<String> r = new ArrayList<>();
			for (int i = 0; i < table.getRowCount(); i++) {
				r.add(table.getValueAt(i, 0) + " " + table.getValueAt(i, 1) + " " + table.getValueAt(i, 2) + " "
						+ table.getValueAt(i, 3));
			}
			viewer.close();
			return r;
		});
		assertEquals(List.of("1001 04/03/2026 180 210"), righe);
		assertTrue(uncaught.isEmpty(), () -> "event thread: " + uncaught);
	}

	/**
	 * The delay analysis on the imported running: a list for 1001 at Beta over the collected data of
	 * 04/03/2026, exported as the Calculate button does once the workbook is chosen.
	 */
	@Test
	@Order(3)
	void delayAnalysisExportsMeanDelay() throws Exception {
		com.cymelia.circolato.qualita.AnalisiRitardi window = onEdt(() -> new com.cymelia.circolato.qualita.AnalisiRitardi(base));
		Path xlsx = Files.createTempDirectory("ritardi").resolve("ritardi.xlsx");
		javax.swing.SwingWorker<?, ?> worker = onEdt(() -> {
			Object configuration = get(window, "configuration");
			call(configuration, "setIdTipoCodice", codice.getID());
			com.cymelia.circolato.qualita.TrainList lista = new com.cymelia.circolato.qualita.TrainList("L1", "Beta");
			lista.setTrainNumbers(0, "1001");
			call(configuration, "addTrainList", lista);
			com.cymelia.circolato.qualita.AnalisiRitardiScenarioDatabase rilevato = new com.cymelia.circolato.qualita.AnalisiRitardiScenarioDatabase();
			rilevato.setName("Marzo");
			rilevato.setFromDate("04/03/2026");
			rilevato.setToDate("04/03/2026");
			rilevato.setDaysOfWeek(java.util.EnumSet.allOf(java.time.DayOfWeek.class));
			call(configuration, "addScenario", rilevato);
			Class<?> export = Class.forName("com.cymelia.circolato.qualita.AnalisiRitardiClosure34");
			java.lang.reflect.Constructor<?> k = export.getDeclaredConstructor(com.cymelia.circolato.qualita.AnalisiRitardi.class, File.class);
			k.setAccessible(true);
			javax.swing.SwingWorker<?, ?> w = (javax.swing.SwingWorker<?, ?>) k.newInstance(window, xlsx.toFile());
			w.execute();
			return w;
		});
		worker.get(60, TimeUnit.SECONDS);
		StringBuilder dump = new StringBuilder();
		try (org.apache.poi.xssf.usermodel.XSSFWorkbook wb = new org.apache.poi.xssf.usermodel.XSSFWorkbook(Files.newInputStream(xlsx))) {
			for (org.apache.poi.ss.usermodel.Sheet sheet : wb) {
				if (!sheet.getSheetName().equals("Table 1")) {
					continue;
				}
				for (org.apache.poi.ss.usermodel.Row row : sheet) {
					for (org.apache.poi.ss.usermodel.Cell cell : row) {
						dump.append(new org.apache.poi.ss.usermodel.DataFormatter().formatCellValue(cell)).append('|');
					}
					dump.append('\n');
				}
			}
		}
		// Mean delay, mean of non-negative delays and their deviation, in seconds, per event at Beta.
		assertTrue(dump.toString().endsWith("L1|Beta [A]|Marzo|1|1|1|180|180|0|\nL1|Beta [D]|Marzo|1|1|1|210|210|0|\n"), dump::toString);
		onEdt(() -> {
			window.dispose();
			return null;
		});
	}

	/** The running export (Circolato menu): 1001's imported deviations and actual times on 04/03/2026. */
	@Test
	@Order(6)
	void runningExportWritesDeviations() throws Exception {
		com.cymelia.circolato.export.ExportCircolato window = onEdt(() -> new com.cymelia.circolato.export.ExportCircolato(base));
		Path csv = Files.createTempDirectory("export").resolve("circolato.csv");
		int giorno = (int) java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.of(2026, 1, 1), java.time.LocalDate.of(2026, 3, 4));
		javax.swing.SwingWorker<?, ?> worker = onEdt(() -> {
			InterfacciaOrario io = (InterfacciaOrario) get(window, "io");
			// What the export button starts once the file is chosen, with the window's own calculators.
			javax.swing.SwingWorker<?, ?> w = new com.cymelia.circolato.export.ThreadExportCircolato(window, base, io,
					(com.cymelia.fondamentali.circulation.SeparationTimes) get(window, "pt"), (com.cymelia.fondamentali.circulation.HeadwayCalculator) get(window, "ct"),
					(com.cymelia.fondamentali.circulation.RailGraph) get(window, "rete"), (Integer) get(window, "idTipoCodice"), giorno, giorno,
					csv.toString(), io.getTreni().getIDTrenoDaNumeroGlobMultiplo("1001"), false, false, false);
			w.execute();
			return w;
		});
		worker.get(60, TimeUnit.SECONDS);
		assertTrue(Files.exists(csv), () -> "written: " + messages);
		List<String> righe = Files.readAllLines(csv);
		assertEquals(3, righe.size(), () -> "header and two passages: " + righe);
		// train id; number; day; passage; platform; deviations; planned and actual times (seconds of day)
		assertEquals("1;1001;04/03/2026;2;;180;210;29400;29460;29580;29670", righe.get(1));
		assertEquals("1;1001;04/03/2026;3;;240;;30060;;30300;", righe.get(2));
		onEdt(() -> {
			window.dispose();
			return null;
		});
	}

	/** Rows the import can't place are skipped, each with the importer's own message in its log. */
	@Test
	@Order(4)
	void importRejectsUnknownRowsWithItsMessages() throws Exception {
		List<String> log = importa("circolato-errato.csv");
		String bundle = "com.cymelia.importazioni.csv.testi";
		assertEquals(testo(bundle, "ImportaCircolatoCSV.localitaNonTrovata", 2, "Omega"), log.get(0));
		assertEquals(testo(bundle, "ImportaCircolatoCSV.trenoNonTrovato", 3, "9999"), log.get(1));
		assertTrue(log.get(2).startsWith(testo(bundle, "ImportaCircolatoCSV.rigaNonValida", 4, "").trim()), log.get(2));
		assertEquals(testo(bundle, "ImportaCircolatoCSV.completato", 2, 3), log.get(3));
		assertEquals(4, log.size(), () -> "log: " + log);
	}

	/** Runs the import as its load button does once the file and columns are chosen; returns its log lines. */
	List<String> importa(String risorsa) throws Exception {
		Path dir = Files.createTempDirectory("circolato");
		Path csv = dir.resolve(risorsa);
		Files.copy(getClass().getResourceAsStream(risorsa), csv);
		Path log = dir.resolve("import.log");
		ImportaCircolatoCSV window = onEdt(() -> new ImportaCircolatoCSV(base));
		onEdt(() -> {
			set(window, "nomeFile", csv.toString());
			call(window, "riempiComboColonne");
			((JComboBox<?>) get(window, "jComboBoxColonnaNumeroTreno")).setSelectedIndex(0);
			((JComboBox<?>) get(window, "jComboBoxColonnaLocalita")).setSelectedIndex(1);
			((JComboBox<?>) get(window, "jComboBoxColonnaData")).setSelectedIndex(2);
			((JComboBox<?>) get(window, "jComboBoxColonnaOraArrivo")).setSelectedIndex(3);
			((JComboBox<?>) get(window, "jComboBoxColonnaOraPartenza")).setSelectedIndex(4);
			((AbstractButton) get(window, "jCheckBoxLogSuFile")).setSelected(true);
			((JTextComponent) get(window, "jTextLogFile")).setText(log.toString());
			return null;
		});
		call(window, "carica", csv.toString()); // what ThreadImportazioneCircolato runs
		onEdt(() -> {
			window.close();
			return null;
		});
		return Files.readAllLines(log, StandardCharsets.UTF_8);
	}

	static String testo(String bundle, String chiave, Object... argomenti) {
		return java.text.MessageFormat.format(ResourceBundle.getBundle(bundle, TrenoMain.lingua).getString(chiave), argomenti);
	}

	// ---------------------------------------------------------------- compliance check

	/**
	 * A requirement file asks for three services Alfa - Gamma in the day; the timetable has two.
	 * The window's load (names confirmed in its correction frame) and its check write the outcome.
	 */
	@Test
	@Order(5)
	void compliancyCheckReportsMissingServices() throws Exception {
		Path dir = Files.createTempDirectory("compliancy");
		Path file = dir.resolve("route.csv");
		Files.write(file, List.of("TITLE;Alfa - Gamma", "ST;Alfa;Station A;Mandatory", "ST;Gamma;Station B;Mandatory",
				"SN;Alfa;Gamma;3", "SN;Alfa;Gamma;2"));
		com.cymelia.compliancycheck.CompliancyCheck window = onEdt(() -> new com.cymelia.compliancycheck.CompliancyCheck(base));
		assertTrue(load(window, file), () -> "loaded: " + messages);
		onEdt(() -> {
			((com.michaelbaranov.microba.calendar.DatePicker) get(window, "jDatePickerDataSelezionata"))
					.setDate(java.sql.Date.valueOf("2026-03-04"));
			call(window, "jButtonEffettuaCompliancyCheckActionPerformed", (Object) null);
			return null;
		});
		// The passenger levels, checked only around a key station, are reported as not verifiable on an A - B file.
		assertEquals(List.of("NSN;Alfa;Gamma;2;3", "", "NPCL;KEY_STATION"), Files.readAllLines(dir.resolve("errors/route-errors.csv")));
		assertEquals(List.of("--- route --- ", "Minimum number of service not respected at station Alfa for services towards Gamma, "
				+ "3 services were requested, 2 found over the whole day",
				"Passenger levels can only be verified when a key station is given", ""),
				Files.readAllLines(dir.resolve("errors/errors_summary.txt")));
		// Two Station A lines: the load stops with the window's message.
		Path rotta = dir.resolve("rotta.csv");
		Files.write(rotta, List.of("ST;Alfa;Station A;Mandatory", "ST;Beta;Station A;Mandatory", "ST;Gamma;Station B;Mandatory"));
		messages.clear();
		assertFalse(load(window, rotta), "the load stops");
		String attesa = testo("com.cymelia.compliancycheck.testi", "CompliancyCheck.erroreStazioniRotta");
		assertTrue(messages.stream().anyMatch(m -> m.contains(attesa)), () -> attesa + " in " + messages);
		onEdt(() -> {
			window.close();
			return null;
		});
		assertTrue(uncaught.isEmpty(), () -> "event thread: " + uncaught);
	}

	/** What the open button does with the chosen file, then the correction frame's confirm. */
	boolean load(Object window, Path file) throws Exception {
		boolean primo = onEdt(() -> {
			set(window, "checks", new ArrayList<>(List.of(Files.readAllLines(file))));
			set(window, "inputFiles", new LinkedList<>(List.of(file.toString())));
			set(window, "requisiti", new LinkedList<>());
			return (Boolean) call(window, "elaboraDatiCaricati", true);
		});
		if (!primo) {
			return false;
		}
		onEdt(() -> call(window, "correggiNomiStazioni", get(window, "checks")));
		com.cymelia.compliancycheck.FixDati fix = onEdt(() -> (com.cymelia.compliancycheck.FixDati) Arrays
				.stream(Window.getWindows()).filter(w -> w instanceof com.cymelia.compliancycheck.FixDati && w.isShowing())
				.findFirst().get());
		onEdt(() -> {
			call(fix, "jButtonConfermaActionPerformed", (Object) null);
			fix.dispose();
			return null;
		});
		return onEdt(() -> !((List<?>) get(window, "requisiti")).isEmpty());
	}

	// ---------------------------------------------------------------- secondary delays

	/**
	 * 1007 follows 1001 four minutes behind; on 05/03/2026 1001 reaches Beta three minutes late and 1007,
	 * held on Alfa - Beta behind it, two minutes late: the window's Calculate puts those two minutes on 1001.
	 */
	@Test
	@Order(7)
	void secondaryDelaysBlameTheTrainAhead() throws Exception {
		InterfacciaOrario t = timetable();
		onEdt(() -> {
			treno(t, "1007", ORA1 + 240, 600);
			assertEquals(SaveResult.OK, t.save());
			return null;
		});
		assertEquals(testo("com.cymelia.importazioni.csv.testi", "ImportaCircolatoCSV.completato", 8, 0), importa("circolato-secondari.csv").get(0));
		com.cymelia.ritardisecondari.RitardiSecondari window = onEdt(() -> new com.cymelia.ritardisecondari.RitardiSecondari(base));
		List<String> righe = onEdt(() -> {
			for (String picker : List.of("dataInizioSelezionataJDP", "dataFineSelezionataJDP")) {
				((com.michaelbaranov.microba.calendar.DatePicker) get(window, picker)).setDate(java.sql.Date.valueOf("2026-03-05"));
			}
			call(window, "calcolaJBActionPerformed", (Object) null);
			com.cymelia.ritardisecondari.RisultatiRitardiSecondari risultati = (com.cymelia.ritardisecondari.RisultatiRitardiSecondari) Arrays
					.stream(Window.getWindows()).filter(w -> w instanceof com.cymelia.ritardisecondari.RisultatiRitardiSecondari && w.isShowing())
					.findFirst().orElseThrow(() -> new AssertionError("results: " + messages));
			TableModel table = (TableModel) get(risultati, "rsTableModel");
			List<String> r = new ArrayList<>();
			for (int i = 0; i < table.getRowCount(); i++) {
				StringBuilder riga = new StringBuilder();
				for (int j = 1; j < table.getColumnCount(); j++) {
					riga.append(j == 10 ? "" : table.getValueAt(i, j) + (j < 11 ? "|" : ""));
				}
				r.add(riga.toString());
			}
			for (Window w : Window.getWindows()) {
				if (w.getClass().getPackageName().equals("com.cymelia.ritardisecondari")) {
					w.dispose();
				}
			}
			return r;
		});
		// train; date; passage; station; arrival/departure; at; primary and secondary delay; cause; train ahead
		String testi = "com.cymelia.ritardisecondari.testi";
		assertEquals(List.of("1007|2026-03-05|2|Beta|" + testo(testi, "RitardiSecondari.risultatiArrivo") + "|08:14:00|0|120|"
				+ testo(testi, "RitardiSecondari.codiceSeparazioneArco") + "|1001"), righe);
		assertTrue(uncaught.isEmpty(), () -> "event thread: " + uncaught);
	}

	// ---------------------------------------------------------------- lists from actual running

	/**
	 * A list with the window's default row, calculated, then its trains' actual running of 04/03/2026
	 * exported as the export window does once the file is chosen.
	 */
	@Test
	@Order(8)
	void listsExportTheirActualRunning() throws Exception {
		InterfacciaOrario t = timetable();
		com.cymelia.circolato.creaListe.CreaListe window = onEdt(() -> new com.cymelia.circolato.creaListe.CreaListe(base));
		List<String> treni = onEdt(() -> {
			call(window, "jButtonAddRowActionPerformed", (Object) null);
			call(window, "jButtonCalculateActionPerformed", (Object) null);
			List<String> n = new ArrayList<>();
			for (TrenoRiferimento treno : ((java.util.Map<TrenoRiferimento, ?>) call(window, "getAssegnazioneTreni")).keySet()) {
				n.add(t.getTreni().getNumeroTreno(treno));
			}
			Collections.sort(n);
			return n;
		});
		assertEquals(List.of("1001", "1003", "1007"), treni, () -> "messages: " + messages);
		Path csv = Files.createTempDirectory("liste").resolve("circolato.csv");
		javax.swing.SwingWorker<?, ?> worker = onEdt(() -> {
			com.cymelia.circolato.creaListe.ExportDatiCreaListe export = new com.cymelia.circolato.creaListe.ExportDatiCreaListe(window, base, codice);
			com.cymelia.circolato.creaListe.ExportDatiCreaListeCircolato circolato = new com.cymelia.circolato.creaListe.ExportDatiCreaListeCircolato(export, base, codice);
			java.util.Date giorno = java.sql.Date.valueOf("2026-03-04");
			// What the export button starts once the file is chosen.
			javax.swing.SwingWorker<?, ?> w = new com.cymelia.circolato.creaListe.ExportDatiCreaListeCircolatoThread(circolato, t, base,
					new ArrayList<>(), (java.util.Map) call(window, "getAssegnazioneTreni"), true, false, giorno, giorno, Collections.nCopies(7, true), 0, 0,
					csv.toFile(), codice, null);
			set(circolato, "isExporting", true);
			w.execute();
			return w;
		});
		worker.get(60, TimeUnit.SECONDS);
		List<String> righe = Files.readAllLines(csv);
		assertEquals(3, righe.size(), () -> "header and 1001's two passages: " + righe);
		// source; day; folder; bundle; train; passage; movement; station; line; tracks; planned and actual times; delays
		assertEquals("Actual\t04/03/2026\tfolder\tbundle\t1001\t2\tstop\tBeta\t\t\t\t08:10:00\t08:11:00\t08:13:00\t08:14:30\t180\t210\tfalse\tnone\t", righe.get(1));
		assertEquals("Actual\t04/03/2026\tfolder\tbundle\t1001\t3\tend\tGamma\t\t\t\t08:21:00\t\t08:25:00\t\t240\t\tfalse\tnone\t", righe.get(2));
		onEdt(() -> {
			window.dispose();
			return null;
		});
		assertTrue(uncaught.isEmpty(), () -> "event thread: " + uncaught);
	}

	// ---------------------------------------------------------------- MILP

	/** The solver the timetable compression asks for by name: a tiny mixed model solved to its optimum. */
	@Test
	@Order(10)
	void milpSolvesTinyModel() {
		ModelWrapper model = ModelWrapper.getModelWrapper("OJALGO");
		Var x = model.addContVar(0, 10, "x");
		Var y = model.addContVar(0.0, 10.0, "y");
		Var z = model.addBinaryVar("z");
		// x + y >= 4, x - y <= 1, y <= 3 + 5z; minimise x + 2y + 3z
		model.addConstr(model.getNewLinearExpression().termAdd(1, x).termAdd(1, y), Sense.GREATER_EQUAL, 4, "c1");
		model.addConstr(model.getNewLinearExpression().termAdd(1, x).termAdd(-1, y), Sense.LESS_EQUAL, 1, "c2");
		model.addConstr(y, Sense.LESS_EQUAL, model.getNewLinearExpression().constantAdd(3).termAdd(5, z), "c3");
		LinExpr objective = model.getNewLinearExpression().termAdd(1, x).termAdd(2, y).termAdd(3, z);
		model.setObjective(objective, "cost");
		model.optimize();
		assertTrue(model.isSolved());
		assertEquals(2.5, x.getOptVal(), 1e-6);
		assertEquals(1.5, y.getOptVal(), 1e-6);
		assertEquals(0.0, z.getOptVal(), 1e-6);
		assertEquals(5.5, objective.eval(), 1e-6);
		IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> ModelWrapper.getModelWrapper("GUROBI"));
		assertEquals("Unsupported solver: GUROBI", e.getMessage());
	}

	// ---------------------------------------------------------------- helpers

	InterfacciaOrario timetable() throws Exception {
		return onEdt(() -> TimetableFactory.getInstance(base, base));
	}

	static Field field(Object o, String name) throws Exception {
		for (Class<?> k = o.getClass(); k != null; k = k.getSuperclass()) {
			try {
				Field f = k.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// the superclass may declare it
			}
		}
		throw new NoSuchFieldException(name);
	}

	static Object get(Object o, String name) throws Exception {
		return field(o, name).get(o);
	}

	static void set(Object o, String name, Object value) throws Exception {
		field(o, name).set(o, value);
	}

	static Object call(Object o, String name, Object... args) throws Exception {
		for (Class<?> k = o.getClass(); k != null; k = k.getSuperclass()) {
			for (Method m : k.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterCount() == args.length) {
					m.setAccessible(true);
					try {
						return m.invoke(o, args);
					} catch (java.lang.reflect.InvocationTargetException e) {
						if (e.getCause() instanceof Exception) {
							throw (Exception) e.getCause();
						}
						throw (Error) e.getCause();
					}
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	interface EdtCall<T> {
		T call() throws Exception;
	}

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
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new AssertionError(cause);
		}
	}

	/** Closes modal messages (noting their text) so that nothing waits for a user. */
	void startWatchdog() {
		Thread t = new Thread(() -> {
			while (watching) {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					return;
				}
				for (Window w : Window.getWindows()) {
					if (w instanceof Dialog && ((Dialog) w).isModal() && w.isShowing()
							&& !(w instanceof LicenseInformationGUI) && !(w instanceof LoadingDialog)) {
						messages.add(((Dialog) w).getTitle() + ": " + text(w));
						SwingUtilities.invokeLater(w::dispose);
					}
				}
			}
		}, "modal-watchdog");
		t.setDaemon(true);
		t.start();
	}

	static String text(java.awt.Component k) {
		StringBuilder s = new StringBuilder();
		if (k instanceof javax.swing.JOptionPane) {
			s.append(((javax.swing.JOptionPane) k).getMessage()).append(' ');
		} else if (k instanceof javax.swing.JLabel) {
			s.append(((javax.swing.JLabel) k).getText()).append(' ');
		}
		if (k instanceof java.awt.Container) {
			for (java.awt.Component child : ((java.awt.Container) k).getComponents()) {
				s.append(text(child));
			}
		}
		return s.toString().trim();
	}

	// ---------------------------------------------------------------- other actual-running importers

	/**
	 * Roma Termini reporting: the station is Alfa, where 1001 and 1003 start; each line gives the
	 * timetable and the actual time there and the track. An unknown train is left out.
	 */
	@Test
	@Order(2401)
	void terminiReportingStoresDelayAndTrack() throws Exception {
		InterfacciaOrario t = timetable();
		int binario = onEdt(() -> {
			com.cymelia.strutture.DatiBinario nuovo = new com.cymelia.strutture.DatiBinario(true);
			nuovo.idLocalita = a;
			nuovo.posizione = 1;
			nuovo.mappaDescrizioniBinario.put(codice.getID(), "1");
			int id = t.getDatiRete().aggiungiBinario(nuovo, false).idBinario;
			assertEquals(SaveResult.OK, t.save());
			return id;
		});
		Path file = risorsa("circolato-termini.storAscii");
		com.cymelia.importazioni.RFI.ImportaRendicontazioneTermini window = onEdt(
				() -> new com.cymelia.importazioni.RFI.ImportaRendicontazioneTermini(base));
		onEdt(() -> {
			((JComboBox<?>) get(window, "jComboBoxTipoCodiceRFI")).setSelectedItem("Codice");
			((JComboBox<?>) get(window, "jComboBoxTipoCodiceRomaTermini")).setSelectedItem("Codice");
			((JComboBox<?>) get(window, "jComboBoxRT")).setSelectedItem("Alfa");
			rispostaChooser(file);
			call(window, "jButtonOpenActionPerformed", (Object) null);
			return call(window, "jButtonGoActionPerformed", (Object) null);
		});
		aspetta(() -> ((com.cymelia.importazioni.RFI.CaricaRomaTermini) get(window, "cf")).hasfinshed());
		onEdt(() -> call(window, "jButtonAnnullaActionPerformed", (Object) null));
		assertEquals(List.of("1|null|120|" + binario), circolato("1001", "2026-03-10"));
		assertEquals(List.of("1|null|240|" + binario), circolato("1003", "2026-03-10"));
		assertTrue(uncaught.isEmpty(), () -> "threads: " + uncaught);
	}

	/**
	 * The two SMA windows on the same file: Beta's arrival and departure of 1001 (told apart by the
	 * timetable time) are stored; an unknown train and a time 1003 has not at Beta are reported.
	 */
	@Test
	@Order(2402)
	void smaImportsStoreEachRow() throws Exception {
		InterfacciaOrario t = timetable();
		onEdt(() -> {
			IDatiTipoCodice sma = t.getAnagrafiche().getRegistroTipiCodice().creaTipoCodice("SMA", false);
			DatiLocalita beta = t.getRete().getMappaLocalita().get(b);
			beta.setDescrizione(sma, "Beta+BE");
			assertEquals(ValidationResult.OK, t.getRete().aggiornaLocalita(beta));
			assertEquals(SaveResult.OK, t.save());
			return null;
		});
		Path file = risorsa("circolato-sma.csv");
		String bundle = "com.cymelia.importazioni.SMAch.testi";
		for (boolean sncf : new boolean[] { true, false }) {
			sql("DELETE FROM \"tblCircolato\" WHERE \"Giornata\"=" + giornata("2026-03-11"));
			com.cymelia.importazioni.SMAch.ImportazioneCircolatoSNCFSMA window = onEdt(() -> sncf
					? new com.cymelia.importazioni.SMAch.ImportazioneCircolatoSNCFSMA(base)
					: new com.cymelia.importazioni.SMA.CaricaCircolatoDaSMA(base));
			onEdt(() -> {
				((JTextComponent) get(window, "placeHolderFile")).setText(file.toString());
				((JComboBox<?>) get(window, "jComboBoxTipoCodice")).setSelectedItem("SMA");
				return null;
			});
			call(window, "carica"); // what its OK button's thread runs
			assertEquals(List.of("2|180|240|null"), circolato("1001", "2026-03-11"));
			List<String> righe = onEdt(() -> {
				window.close();
				return messaggiLog();
			});
			assertEquals(List.of(testo(bundle, "ImportazioneCircolatoSNCFSMA.trenoNonTrovato", 4, "9999"),
					testo(bundle, "ImportazioneCircolatoSNCFSMA.passaggioNonTrovato", 5, "1003"),
					testo("com.cymelia.fondamentali.testi", "ParserLog.finito")), righe);
		}
	}

	/**
	 * The line running import, its chooser answered: 1001 at Alfa, Beta (start of the arc on) and
	 * Gamma (end of the arc in), with the train and day from columns; Delta and 9999 are logged.
	 */
	@Test
	@Order(2403)
	void lineRunningImportStoresPassages() throws Exception {
		Path file = risorsa("circolato-linea.csv");
		Path log = file.resolveSibling("linea.log");
		com.cymelia.importazioni.circolatoLinea.ImportaCircolatoLinea window = onEdt(() -> {
			rispostaChooser(file);
			return new com.cymelia.importazioni.circolatoLinea.ImportaCircolatoLinea(base);
		});
		onEdt(() -> {
			((JTextComponent) get(window, "placeHolderSkipRighe")).setText("1");
			((JComboBox<?>) get(window, "jComboBoxTipoCodice")).setSelectedItem("Codice");
			((AbstractButton) get(window, "jRadioButtonNumeroTrenoDaColonna")).setSelected(true);
			((JComboBox<?>) get(window, "jComboBoxColonnaNumeroTreno")).setSelectedItem("1");
			((AbstractButton) get(window, "jRadioButtonDataDaColonna")).setSelected(true);
			((JComboBox<?>) get(window, "jComboBoxColonnaData")).setSelectedItem("2");
			((JTextComponent) get(window, "placeHolderFormatoData")).setText("dd/MM/yyyy");
			((JComboBox<?>) get(window, "jComboBoxColonnaOra")).setSelectedItem("3");
			((JTextComponent) get(window, "placeHolderFormatoOra")).setText("HH:mm:ss");
			((JComboBox<?>) get(window, "jComboBoxColonnaLocalita")).setSelectedItem("4");
			((AbstractButton) get(window, "jCheckBoxLogSuFile")).setSelected(true);
			((JTextComponent) get(window, "placeHolderLogFile")).setText(log.toString());
			return null;
		});
		call(window, "carica"); // what its load button's thread runs
		onEdt(() -> {
			messaggiLog();
			window.close();
			return null;
		});
		String bundle = "com.cymelia.importazioni.circolatoLinea.testi";
		assertEquals(List.of(testo(bundle, "ImportaCircolatoLinea.passaggioNonTrovato", 5, "1001", "Delta"),
				testo(bundle, "ImportaCircolatoLinea.trenoNonTrovato", 6, "9999")), Files.readAllLines(log), () -> "messages: " + messages);
		InterfacciaOrario t = timetable();
		int idTreno = onEdt(() -> t.getTreni().cercaTreno("1001").getIDTreno());
		assertEquals(List.of(ab + "|0|28830", bc + "|0|29580", bc + "|9999|30240"),
				sql("SELECT \"IDArco\", \"Progressiva\", \"Ora\" FROM \"tblCircolatoLinea\" WHERE \"IDTreno\"=" + idTreno
						+ " AND \"Giornata\"=" + giornata("2026-03-12") + " ORDER BY \"Ora\""));
	}

	/**
	 * Vecturis line running on a line L1 over Alfa - Beta - Gamma (kilometres from 0 at Alfa): two
	 * rows placed by kilometre on 1001's arcs, one by its station Gamma; a train not in the timetable
	 * is left out.
	 */
	@Test
	@Order(2404)
	void vecturisRowsFollowTheTrainsArcs() throws Exception {
		InterfacciaOrario t = timetable();
		onEdt(() -> {
			com.cymelia.strutture.IDatiLinea linea = t.getRete().creaLinea(codice, "L1");
			int progressivo = 1;
			for (int[] coppia : new int[][] { { ab, ba }, { bc, cb } }) {
				for (int id : coppia) {
					DatiArco arco = t.getRete().getArchi().get(id);
					arco.idLinea = linea.getID();
					arco.usoArco = id == coppia[0] ? com.cymelia.strutture.IDatiArco.UsoArco.DN : com.cymelia.strutture.IDatiArco.UsoArco.IN;
					arco.progressivo = progressivo;
					assertEquals(ValidationResult.OK, t.getRete().salvaArco(arco));
				}
				progressivo++;
			}
			com.cymelia.strutture.DatiLineaProgressive km = new com.cymelia.strutture.DatiLineaProgressive();
			km.idLinea = linea.getID();
			km.progressivaArco = 1;
			km.kmCrescente = true;
			t.getRete().setProgressiveLinea(linea.getID(), List.of(km));
			assertEquals(SaveResult.OK, t.save());
			return null;
		});
		Path file = risorsa("circolato-vecturis.csv");
		com.cymelia.importazioni.Vecturis.VecturisCircolatoLinea window = onEdt(
				() -> new com.cymelia.importazioni.Vecturis.VecturisCircolatoLinea(base));
		onEdt(() -> {
			((com.cymelia.fondamentali.combo.TipoCodiceComboBox) get(window, "tipoCodiceModel1")).selectById(codice.getID());
			((JTextComponent) get(window, "jTextFile")).setText(file.toString());
			call(window, "jButtonImportaActionPerformed", (Object) null);
			return call(window, "jButtonAnnullaActionPerformed", (Object) null);
		});
		int idTreno = onEdt(() -> t.getTreni().cercaTreno("1001").getIDTreno());
		assertEquals(List.of(idTreno + "|A10XX01|" + ab + "|5000|29100", idTreno + "|A10XX01|" + bc + "|5000|29760",
				idTreno + "|A10XX01|" + bc + "|9999|30240"),
				sql("SELECT \"IDTrenoModello\", \"NumeroTreno\", \"IDArco\", \"Progressiva\", \"Ora\" FROM \"tblCircolatoLinea2\" WHERE \"Giornata\"="
						+ giornata("2026-03-13") + " ORDER BY \"Ora\""));
	}

	/**
	 * Trieste Trasporti running of Monday 16/03/2026 for all three stations of 1001: the arrival at
	 * its first station and the departure at its last have no timetable time and are skipped.
	 */
	@Test
	@Order(2406)
	void triesteRunningSkipsTimesTheTimetableHasNot() throws Exception {
		Path file = risorsa("circolato-tt.csv");
		// The menu opens it on a locked scenario only, as the window itself checks.
		boolean editabile = base.scenario.editabile;
		base.scenario.editabile = false;
		com.cymelia.importazioni.ImportaCircolatoTriesteTrasporti window;
		try {
			window = onEdt(() -> new com.cymelia.importazioni.ImportaCircolatoTriesteTrasporti(base));
		} finally {
			base.scenario.editabile = editabile;
		}
		onEdt(() -> {
			((JComboBox<?>) get(window, "jComboBoxTipiCodice")).setSelectedItem("Codice");
			rispostaChooser(file);
			return call(window, "jButtonCaricaActionPerformed", (Object) null);
		});
		aspetta(() -> get(window, "thread") == null);
		onEdt(() -> {
			window.close();
			return null;
		});
		assertEquals(List.of("1|null|60|null", "2|120|120|null", "3|120|null|null"), circolato("1001", "2026-03-16"));
		assertTrue(uncaught.isEmpty(), () -> "threads: " + uncaught);
	}

	/**
	 * A ZIP of RFI running: the line with an empty arrival field is reported to the program's log
	 * and skipped, the next line is still stored and the window's buttons come back.
	 */
	@Test
	@Order(2405)
	void zipRunningReportsEmptyDelayAndGoesOn() throws Exception {
		// 1001 has the first category (Regionale), as the file's lines say.
		Path zip = Files.createTempDirectory("zip").resolve("circolato.zip");
		try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(Files.newOutputStream(zip))) {
			out.putNextEntry(new java.util.zip.ZipEntry("circolato.txt"));
			out.write(Files.readAllBytes(risorsa("circolato-zip.txt")));
		}
		List<java.util.logging.LogRecord> segnalati = Collections.synchronizedList(new ArrayList<>());
		java.util.logging.Handler handler = new java.util.logging.Handler() {
			@Override
			public void publish(java.util.logging.LogRecord r) {
				segnalati.add(r);
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		// Held until the handler is removed: the logging manager keeps a logger nobody holds only weakly.
		java.util.logging.Logger mainLogger = java.util.logging.Logger.getLogger("mainLogger");
		mainLogger.addHandler(handler);
		com.cymelia.importazioni.RFI.ImportaCircolatoZIP window = onEdt(() -> new com.cymelia.importazioni.RFI.ImportaCircolatoZIP(base));
		try {
			onEdt(() -> {
				((JComboBox<?>) get(window, "jComboBoxTipiCodice")).setSelectedItem("Codice");
				rispostaChooser(zip);
				call(window, "jButtonOpenActionPerformed", (Object) null);
				return call(window, "jButtonGoActionPerformed", (Object) null);
			});
			aspetta(() -> ((AbstractButton) get(window, "jButtonGo")).isEnabled());
		} finally {
			mainLogger.removeHandler(handler);
		}
		onEdt(() -> {
			window.close();
			return null;
		});
		assertEquals(List.of("1|null|120|null", "3|240|300|null"), circolato("1001", "2026-03-17"));
		assertEquals(List.of("1001;17/03/2026;X;Regionale;;+3,0;a;b;Beta"), segnalati.stream().map(r -> r.getMessage()).toList());
		assertTrue(uncaught.isEmpty(), () -> "threads: " + uncaught);
	}

	/** The messages of the import log windows shown, which are then closed. */
	@SuppressWarnings("unchecked")
	static List<String> messaggiLog() throws Exception {
		List<String> righe = new ArrayList<>();
		for (Window w : Window.getWindows()) {
			if (w instanceof com.cymelia.fondamentali.ParserLogFrame2 && w.isShowing()) {
				righe.addAll((List<String>) get(w, "messaggi"));
				((com.cymelia.fondamentali.ParserLogFrame2) w).close();
			}
		}
		return righe;
	}

	/** A test resource copied to a file of its own name in a new folder. */
	Path risorsa(String nome) throws Exception {
		Path file = Files.createTempDirectory("circolato").resolve(nome);
		Files.copy(getClass().getResourceAsStream(nome), file);
		return file;
	}

	/**
	 * Answers the next file chooser a job opens with the file, as a user picks it: as soon as its
	 * dialog opens, before the watchdog would close it.
	 */
	void rispostaChooser(Path file) {
		java.awt.event.AWTEventListener risposta = new java.awt.event.AWTEventListener() {
			@Override
			public void eventDispatched(java.awt.AWTEvent e) {
				javax.swing.JFileChooser chooser = chooser((java.awt.Component) e.getSource());
				if (e.getID() == java.awt.event.WindowEvent.WINDOW_OPENED && chooser != null) {
					java.awt.Toolkit.getDefaultToolkit().removeAWTEventListener(this);
					chooser.setSelectedFiles(new File[] { file.toFile() });
					chooser.approveSelection();
				}
			}
		};
		java.awt.Toolkit.getDefaultToolkit().addAWTEventListener(risposta, java.awt.AWTEvent.WINDOW_EVENT_MASK);
	}

	/** The file chooser among a window's components, if any. */
	static javax.swing.JFileChooser chooser(java.awt.Component k) {
		if (k instanceof javax.swing.JFileChooser) {
			return (javax.swing.JFileChooser) k;
		}
		if (k instanceof java.awt.Container) {
			for (java.awt.Component child : ((java.awt.Container) k).getComponents()) {
				javax.swing.JFileChooser found = chooser(child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits (a minute at most) for a job's thread to end, as the window shows it. */
	void aspetta(EdtCall<Boolean> finito) throws Exception {
		long end = System.currentTimeMillis() + 60_000;
		while (!onEdt(finito) && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
		assertTrue(onEdt(finito), () -> "the job ends: " + uncaught + " " + messages);
	}

	static int giornata(String giorno) {
		return (int) java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.of(2026, 1, 1), java.time.LocalDate.parse(giorno));
	}

	/** A train's actual running of a day from tblCircolato: passage|arrival and departure deviation|track. */
	List<String> circolato(String numero, String giorno) throws Exception {
		InterfacciaOrario t = timetable();
		int idTreno = onEdt(() -> t.getTreni().cercaTreno(numero).getIDTreno());
		return sql("SELECT \"Passaggio\", \"DifferenzaArrivo\", \"DifferenzaPartenza\", \"IDBinarioStazione\" FROM \"tblCircolato\" WHERE \"IDTreno\"="
				+ idTreno + " AND \"Giornata\"=" + giornata(giorno) + " ORDER BY \"Passaggio\"");
	}

	/** Runs a statement on the test database; for a query, its rows with the columns joined by |. */
	List<String> sql(String sql) throws Exception {
		List<String> righe = new ArrayList<>();
		try (Connection k = DriverManager.getConnection("jdbc:postgresql://" + HOST + "/" + DB, USER, ""); Statement s = k.createStatement()) {
			if (s.execute(sql)) {
				java.sql.ResultSet rs = s.getResultSet();
				while (rs.next()) {
					StringBuilder riga = new StringBuilder();
					for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
						riga.append(i > 1 ? "|" : "").append(rs.getObject(i));
					}
					righe.add(riga.toString());
				}
			}
		}
		return righe;
	}

	// ---------------------------------------------------------------- analyses and OT windows

	/**
	 * The operating quality's delay at destination with "Usa file" unticked reads the imported
	 * running from the database: 1001 reaches Gamma four minutes late on 04/03/2026. An empty
	 * threshold is refused like the window's other bad input, with no result.
	 */
	@Test
	@Order(261)
	void operatingQualityReadsDelaysFromDatabase() throws Exception {
		QualitaEsercizio window = onEdt(() -> new QualitaEsercizio(base));
		assertEquals(List.of("1.0|0.0|240.0|240.0|240.0"), ritardoADestino(window, "60", "04/03/2026", "04/03/2026"));
		assertEquals(List.of(), ritardoADestino(window, "", "04/03/2026", "04/03/2026"), "no result for an empty threshold");
		onEdt(() -> {
			window.close();
			return null;
		});
		assertTrue(uncaught.isEmpty(), () -> "event thread: " + uncaught);
	}

	/** Its second tab for 1001 at Gamma, calculated: the rows of the result window it opens. */
	List<String> ritardoADestino(QualitaEsercizio window, String soglia, String da, String a) throws Exception {
		return onEdt(() -> {
			((com.cymelia.fondamentali.combo.TipoCodiceComboBox) get(window, "tipoCodiceModel")).selectById(codice.getID());
			TableModel righe = (TableModel) get(window, "ritardoADestinoTM");
			if (righe.getRowCount() == 1) {
				righe.setValueAt("Gamma", 0, 0);
				righe.setValueAt("1001", 0, 1);
			}
			((JTextComponent) get(window, "jTextSogliaRitardo")).setText(soglia);
			((JTextComponent) get(window, "jTextDa")).setText(da);
			((JTextComponent) get(window, "jTextA")).setText(a);
			return calcola(window, 1);
		});
	}

	/** Calculate on the given tab: the rows of the result window it opens, closed. On the event thread. */
	static List<String> calcola(QualitaEsercizio window, int scheda) throws Exception {
		((javax.swing.JTabbedPane) get(window, "jTabbedPane")).setSelectedIndex(scheda);
		call(window, "jButtonCalcolaActionPerformed", (Object) null);
		List<String> r = new ArrayList<>();
		for (Window w : Window.getWindows()) {
			if (w instanceof QualitaEsercizioForm && w.isShowing()) {
				TableModel form = (TableModel) get(w, "tableModel");
				for (int i = 0; i < form.getRowCount(); i++) {
					StringBuilder riga = new StringBuilder();
					for (int j = 0; j < form.getColumnCount(); j++) {
						riga.append(j > 0 ? "|" : "").append(form.getValueAt(i, j));
					}
					r.add(riga.toString());
				}
				w.dispose();
			}
		}
		return r;
	}

	/**
	 * The actual running of a railML file saved as a .circolato by the OT menu's import, then read
	 * back by the operating quality with "Usa file": 1001 reaches Gamma four minutes late. Its
	 * headway tab refuses an empty day like the window's other bad input.
	 */
	@Test
	@Order(262)
	void savedCirculationFileReadsBack() throws Exception {
		reteNordSud();
		Path dir = Files.createTempDirectory("circolato-railml");
		Path xml = dir.resolve("marzo.xml");
		Files.copy(getClass().getResourceAsStream("circolato-railml.xml"), xml);
		Path circolato = dir.resolve("marzo.circolato");
		com.cymelia.ot.ImportaCircolatoRailML importa = onEdt(() -> new com.cymelia.ot.ImportaCircolatoRailML(base));
		onEdt(() -> {
			((JComboBox<?>) get(importa, "jComboBoxTipiCodice")).setSelectedItem("Codice");
			// What the save button runs once the output file is chosen.
			com.cymelia.ot.RailMLTimetableParser parser = new com.cymelia.ot.RailMLTimetableParser(base,
					(com.cymelia.ot.DBConnector) get(importa, "con"), (InterfacciaOrario) get(importa, "interfacciaOrario"),
					circolato.toFile(), (IDatiTipoCodice) get(importa, "tipoCodice"));
			parser.parse(xml.toString(), true, true);
			parser.chiudiFile();
			importa.close();
			return null;
		});
		QualitaEsercizio window = onEdt(() -> new QualitaEsercizio(base));
		onEdt(() -> {
			((AbstractButton) get(window, "jCheckBoxUsaFile")).setSelected(true);
			((JTextComponent) get(window, "jTextFile")).setText(circolato.toString());
			return null;
		});
		// With a file the days are given as numbers.
		assertEquals(List.of("1.0|0.0|240.0|240.0|240.0"), ritardoADestino(window, "60", "0", "364"));
		// The headway tab on line NS at Centro with no first day: refused, with no result.
		assertEquals(List.of(), onEdt(() -> {
			((JComboBox<?>) get(window, "jComboBoxLinea")).setSelectedItem("NS");
			((JComboBox<?>) get(window, "jComboBoxTratta")).setSelectedItem("Centro");
			((JTextComponent) get(window, "jTextDa")).setText("");
			return calcola(window, 0);
		}));
		onEdt(() -> {
			window.close();
			return null;
		});
		assertTrue(uncaught.isEmpty(), () -> "event thread: " + uncaught);
	}

	/**
	 * Two stations' trains placed on Centro's one track at overlapping times: the window's search
	 * reports the pair both ways, with its trains and the station.
	 */
	@Test
	@Order(263)
	void precedenceLocalisationReportsSharedTrack() throws Exception {
		reteNordSud();
		InterfacciaOrario t = timetable();
		List<TrenoRiferimento> treni = onEdt(() -> {
			LinkedList<DatiPercorsoLocalita> uno = percorsoNordSud(nord, nordCentro, 10 * 3600, 720, 480, 720);
			LinkedList<DatiPercorsoLocalita> due = percorsoNordSud(est, estCentro, 10 * 3600 + 300, 600, 60, 720);
			uno.get(1).idBinarioPiazzamento = binarioCentro;
			due.get(1).idBinarioPiazzamento = binarioCentro;
			return List.of(treno(t, "2611", uno), treno(t, "2613", due));
		});
		com.cymelia.ot.LocalizzazionePrecedenze window = onEdt(() -> new com.cymelia.ot.LocalizzazionePrecedenze(base));
		assertEquals(List.of("2611|2613|Centro", "2613|2611|Centro"), cerca(window, "2611\n2613", "jTableConflitti", 3));
		chiudi(window, treni);
	}

	/**
	 * 2621 from Nord and 2623 from Est meet at Centro and both go on to Sud, 2623 a minute behind on
	 * arrival: the window's search reports that connection.
	 */
	@Test
	@Order(264)
	void connectionsReportTrainsJoiningAtCentro() throws Exception {
		reteNordSud();
		InterfacciaOrario t = timetable();
		List<TrenoRiferimento> treni = onEdt(() -> List.of(
				treno(t, "2621", percorsoNordSud(nord, nordCentro, 11 * 3600, 720, 120, 720)),
				treno(t, "2623", percorsoNordSud(est, estCentro, 11 * 3600 + 120, 660, 240, 720))));
		com.cymelia.ot.Connections window = onEdt(() -> new com.cymelia.ot.Connections(base));
		onEdt(() -> {
			((AbstractButton) get(window, "jCheckBoxStessaCategoria")).setSelected(true);
			return null;
		});
		// first train, second train, station, seconds between them
		assertEquals(List.of("2621|2623|Centro|60"), cerca(window, "2621\n2623", "jTableConnections", 4));
		chiudi(window, treni);
	}

	/** Types the trains in the window, runs its search and reads the first columns of its table, sorted. */
	List<String> cerca(Window window, String treni, String tabella, int colonne) throws Exception {
		onEdt(() -> {
			((JComboBox<?>) get(window, "jComboBoxTipiCodice")).setSelectedItem("Codice");
			((JTextComponent) get(window, "jTextAreaTreni")).setText(treni);
			call(window, "jButtonGoActionPerformed", (Object) null);
			return null;
		});
		javax.swing.JTable table = (javax.swing.JTable) get(window, tabella);
		long end = System.currentTimeMillis() + 30_000;
		while (onEdt(table::getRowCount) == 0 && uncaught.isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
		Thread.sleep(500);
		assertTrue(uncaught.isEmpty(), () -> "search: " + uncaught);
		return onEdt(() -> {
			TableModel m = table.getModel();
			List<String> r = new ArrayList<>();
			for (int i = 0; i < m.getRowCount(); i++) {
				StringBuilder riga = new StringBuilder();
				for (int j = 0; j < colonne; j++) {
					riga.append(j > 0 ? "|" : "").append(m.getValueAt(i, j));
				}
				r.add(riga.toString());
			}
			Collections.sort(r);
			return r;
		});
	}

	/** Closes the window and its search log, drops the test's trains. */
	void chiudi(Window window, List<TrenoRiferimento> treni) throws Exception {
		InterfacciaOrario t = timetable();
		onEdt(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof com.cymelia.fondamentali.ParserLogFrame2) {
					w.dispose();
				}
			}
			window.dispose();
			for (TrenoRiferimento treno : treni) {
				t.getTreni().eliminaTreno(treno);
			}
			return null;
		});
		assertTrue(uncaught.isEmpty(), () -> "event thread: " + uncaught);
	}

	int nord, est, centro, sud, nordCentro, estCentro, centroSud, binarioCentro, binarioSud;

	/**
	 * Stations Nord, Est, Centro and Sud (Centro and Sud with a track "I"): Nord - Centro - Sud, 12 km an
	 * arc, on line "NS"; Est - Centro on no line.
	 */
	void reteNordSud() throws Exception {
		if (nord != 0) {
			return;
		}
		InterfacciaOrario t = timetable();
		onEdt(() -> {
			var stazione = t.getAnagrafiche().getTipiDiLocalita().crea(codice, "Stazione NS");
			stazione.setStazione();
			DatiLocalita alfa = t.getRete().getLocalita().get(a);
			int[] ids = new int[4];
			// made from the south: the ids run against the line's direction
			List<String> nomi = List.of("Sud", "Centro", "Est", "Nord");
			for (int i = 0; i < 4; i++) {
				DatiLocalita dati = new DatiLocalita(true);
				dati.setDescrizione(codice, nomi.get(i));
				dati.setTipo(stazione);
				dati.idGestore = alfa.idGestore;
				dati.setStationLoadFactor(t.getDatiBase().getStationLoadFactors().getElenco().get(0));
				assertEquals(ValidationResult.OK, t.getRete().aggiungiLocalita(dati));
				ids[i] = dati.idLocalita;
			}
			sud = ids[0];
			centro = ids[1];
			est = ids[2];
			nord = ids[3];
			nordCentro = arcoNS(t, alfa.idGestore, nord, centro);
			estCentro = arcoNS(t, alfa.idGestore, est, centro);
			centroSud = arcoNS(t, alfa.idGestore, centro, sud);
			com.cymelia.strutture.IDatiLinea linea = t.getRete().creaLinea(codice, "NS");
			int progressivo = 1;
			for (int id : List.of(nordCentro, centroSud)) {
				DatiArco arco = new DatiArco(t.getRete().getArchi().get(id));
				arco.idLinea = linea.getID();
				arco.progressivo = progressivo++;
				arco.usoArco = com.cymelia.strutture.IDatiArco.UsoArco.DN;
				assertEquals(ValidationResult.OK, t.getRete().aggiornaArco(arco));
			}
			binarioCentro = binarioI(t, centro);
			binarioSud = binarioI(t, sud);
			assertEquals(SaveResult.OK, t.save());
			return null;
		});
	}

	int binarioI(InterfacciaOrario t, int idLocalita) {
		com.cymelia.strutture.DatiBinario binario = new com.cymelia.strutture.DatiBinario(true);
		binario.idLocalita = idLocalita;
		binario.mappaDescrizioniBinario.put(codice.getID(), "I");
		return t.getDatiRete().aggiungiBinario(binario, false).idBinario;
	}

	int arcoNS(InterfacciaOrario t, int idGestore, int da, int verso) {
		DatiArco arco = new DatiArco(true);
		arco.idLocalitaProvenienza = da;
		arco.idLocalitaDestinazione = verso;
		arco.lunghezza = 12000;
		arco.idGestore = idGestore;
		arco.setTipo(t.getAnagrafiche().getTipiDiArco().getAll().get(0));
		arco.setDescrizione(codice, da + "-" + verso);
		assertEquals(ValidationResult.OK, t.getRete().aggiungiArco(arco));
		return arco.idArco;
	}

	/** From (departure) - Centro (stop) - Sud (arrival): {@code corsa} seconds to Centro, {@code sosta} there, {@code corsa2} on. */
	LinkedList<DatiPercorsoLocalita> percorsoNordSud(int da, int arcoDa, int partenza, int corsa, int sosta, int corsa2) {
		LinkedList<DatiPercorsoLocalita> percorso = new LinkedList<>();
		percorso.add(passaggio(1, da, TipoPassaggio.PARTENZA, null, partenza, arcoDa, corsa));
		percorso.add(passaggio(2, centro, TipoPassaggio.FERMATA, partenza + corsa, partenza + corsa + sosta, centroSud, corsa2));
		percorso.add(passaggio(3, sud, TipoPassaggio.ARRIVO, partenza + corsa + sosta + corsa2, null, null, 0));
		return percorso;
	}

	TrenoRiferimento treno(InterfacciaOrario t, String numero, LinkedList<DatiPercorsoLocalita> percorso) {
		TrenoRiferimento treno = t.getTreni().creaTrenoConPercorso(numero, percorso);
		t.getTreni().impostaPeriodicitaPredefinita(treno);
		return treno;
	}

	/**
	 * The timetable checker's Calculate writes the scenario for the checker program and hands it
	 * over: the network's arc Est - Centro is on no line and is left out of the lines, which hold
	 * NS's two arcs; the trains of 04/03/2026 are in the schedule. Only a placeholder stands where
	 * the checker program goes, so the hand-over ends with the exit code of java refusing it.
	 */
	@Test
	@Order(265)
	void timetableCheckerExportsNetworkWithArcOnNoLine() throws Exception {
		reteNordSud();
		Path programma = Path.of(TrenoMain.baseDir, "TTPRChecker.jar");
		Files.createDirectories(programma.getParent());
		Files.write(programma, new byte[0]);
		Path controlli = Files.createTempFile("controlli", ".csv");
		com.cymelia.ttprChecker.TTPRChecker window = onEdt(() -> new com.cymelia.ttprChecker.TTPRChecker(base));
		messages.clear();
		javax.swing.SwingWorker<?, ?> worker = onEdt(() -> {
			((com.cymelia.fondamentali.combo.TipoCodiceComboBox) get(window, "tipoCodiceModel")).selectById(codice.getID());
			((com.michaelbaranov.microba.calendar.DatePicker) get(window, "datePickerData")).setDate(java.sql.Date.valueOf("2026-03-04"));
			((java.util.Map<Integer, ? extends AbstractButton>) get(window, "mapCheckboxCollezioniToCheck")).get(0).setSelected(true);
			((JTextComponent) get(window, "placeHolderChecksFile")).setText(controlli.toString());
			call(window, "jButtonCalcolaActionPerformed", (Object) null);
			return (javax.swing.SwingWorker<?, ?>) get(window, "thread");
		});
		assertEquals(1, worker.get(60, TimeUnit.SECONDS), () -> "handed over to java: " + messages);
		org.w3c.dom.Document xml = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(Path.of(TrenoMain.baseDir, "TTPR", "TTPRscenario.xml").toFile());
		// each line's name and the ids of its direct and inverse edges
		List<String> linee = new ArrayList<>();
		org.w3c.dom.NodeList nodi = xml.getElementsByTagName("line");
		for (int i = 0; i < nodi.getLength(); i++) {
			org.w3c.dom.Element linea = (org.w3c.dom.Element) nodi.item(i);
			StringBuilder riga = new StringBuilder(linea.getElementsByTagName("name").item(0).getTextContent());
			for (String lato : List.of("directEdges", "inverseEdges")) {
				org.w3c.dom.NodeList archi = ((org.w3c.dom.Element) linea.getElementsByTagName(lato).item(0)).getChildNodes();
				riga.append(" |");
				for (int j = 0; j < archi.getLength(); j++) {
					riga.append(" ").append(((org.w3c.dom.Element) archi.item(j)).getElementsByTagName("id").item(0).getTextContent());
				}
			}
			linee.add(riga.toString());
		}
		assertEquals(List.of("NS | " + nordCentro + " " + centroSud + " |"), linee);
		List<String> treni = new ArrayList<>();
		nodi = xml.getElementsByTagName("number");
		for (int i = 0; i < nodi.getLength(); i++) {
			treni.add(nodi.item(i).getTextContent());
		}
		assertTrue(treni.containsAll(List.of("1001", "1003")), () -> "trains: " + treni);
		onEdt(() -> {
			window.close();
			return null;
		});
		Files.delete(programma);
		assertTrue(uncaught.isEmpty(), () -> "event thread: " + uncaught);
	}

	/**
	 * The dispatching rules keep a path whose name carries the tag "/P:0" and refuse one tagged
	 * otherwise, with the window's message; the rules file is written.
	 */
	@Test
	@Order(266)
	void dispatchingRulesKeepPathTagged() throws Exception {
		reteNordSud();
		Path dir = Files.createTempDirectory("regole");
		Path trafit = dir.resolve("trafit.xml");
		Files.writeString(trafit, "<trafIT><paths><path id=\"1\" name=\"P:Centro_I-Sud_I/P:0\"><route id=\"R1\"/></path>"
				+ "<path id=\"2\" name=\"P:Centro_I-Sud_I/P:1\"><route id=\"R2\"/></path></paths></trafIT>");
		Path regole = dir.resolve("regole.xml");
		com.cymelia.ot.rules.CreaRules window = onEdt(() -> new com.cymelia.ot.rules.CreaRules(base));
		com.cymelia.fondamentali.ParserLogFrame2 log = onEdt(() -> {
			((JComboBox<?>) get(window, "jComboBoxTipiCodice")).setSelectedItem("Codice");
			// What the Create button runs once the rules file is chosen.
			set(window, "idTipoCodiceSelezionato", codice.getID());
			com.cymelia.ot.rules.TrafitReader lettore = new com.cymelia.ot.rules.TrafitReader();
			javax.xml.parsers.SAXParserFactory.newInstance().newSAXParser().parse(trafit.toFile(), lettore);
			set(window, "paths", lettore.paths);
			com.cymelia.fondamentali.ParserLogFrame2 l = new com.cymelia.fondamentali.ParserLogFrame2();
			call(window, "elaboraRules", regole.toString(), l);
			return l;
		});
		assertEquals(List.of(testo("com.cymelia.ot.rules.testi", "CreaRules.erroreNomePath", "P:Centro_I-Sud_I/P:1")),
				new ArrayList<>((List<?>) get(log, "messaggi")));
		List<String> tenuti = onEdt(() -> {
			List<String> r = new ArrayList<>();
			for (com.cymelia.ot.rules.Path p : (List<com.cymelia.ot.rules.Path>) get(window, "paths")) {
				r.add(p.name + " " + (p.idBinarioStart == binarioCentro) + " " + (p.idBinarioStop == binarioSud));
			}
			log.dispose();
			window.dispose();
			return r;
		});
		assertEquals(List.of("P:Centro_I-Sud_I/P:0 true true"), tenuti);
		assertTrue(Files.readString(regole).contains("<otd>"), "rules written");
		assertTrue(uncaught.isEmpty(), () -> "event thread: " + uncaught);
	}

	/**
	 * The delay evolution's axis along the corridor Nord - Centro - Sud (12 km an arc) names each
	 * station at its own distance.
	 */
	@Test
	@Order(267)
	void delayEvolutionAxisNamesStationsAtTheirDistance() throws Exception {
		reteNordSud();
		InterfacciaOrario t = timetable();
		onEdt(() -> {
			com.cymelia.strutture.IDatiCorridoio corridoio = t.getRete().creaCorridoio("Nord - Sud", java.util.UUID.randomUUID().toString());
			t.getRete().setArchiCorridoio(corridoio, new LinkedList<>(List.of(new com.cymelia.strutture.DatiCorridoioArco(1, nordCentro, 0),
					new com.cymelia.strutture.DatiCorridoioArco(2, centroSud, 0))));
			return null;
		});
		com.cymelia.circolato.evoluzione.EvoluzioneRitardi window = onEdt(() -> new com.cymelia.circolato.evoluzione.EvoluzioneRitardi(base));
		List<String> etichette = onEdt(() -> {
			JComboBox<?> corridoi = (JComboBox<?>) get(window, "jComboBoxCorridoi");
			for (int i = 0; i < corridoi.getItemCount(); i++) {
				if (corridoi.getItemAt(i).toString().endsWith("] Nord - Sud")) {
					corridoi.setSelectedIndex(i);
				}
			}
			call(window, "updateChartAxis");
			org.jfree.chart.axis.NumberAxis asse = (org.jfree.chart.axis.NumberAxis) ((org.jfree.chart.plot.XYPlot) ((org.jfree.chart.JFreeChart) get(window, "jfreechart")).getPlot()).getDomainAxis();
			asse.setTickUnit(new org.jfree.chart.axis.NumberTickUnit(12));
			java.awt.Graphics2D g = new java.awt.image.BufferedImage(10, 10, java.awt.image.BufferedImage.TYPE_INT_RGB).createGraphics();
			List<String> r = new ArrayList<>();
			for (Object tick : asse.refreshTicks(g, new org.jfree.chart.axis.AxisState(), new java.awt.geom.Rectangle2D.Double(0, 0, 800, 400),
					org.jfree.ui.RectangleEdge.BOTTOM)) {
				org.jfree.chart.axis.NumberTick n = (org.jfree.chart.axis.NumberTick) tick;
				r.add(n.getValue() + " " + n.getText().split(" - ")[0].trim());
			}
			window.dispose();
			return r;
		});
		assertEquals(List.of("0.0 Nord", "12.0 Centro", "24.0 Sud"), etichette);
		assertTrue(uncaught.isEmpty(), () -> "event thread: " + uncaught);
	}

	// ---------------------------------------------------------------- precedence placement

	/**
	 * 3401 and 3403 placed on Centro's track "I" at overlapping times: the precedence window's track
	 * column shows "I", and the track "II" typed on 3401's row is saved as its placement there.
	 */
	@Test
	@Order(3401)
	void precedenceLocalisationSavesTypedTrack() throws Exception {
		reteNordSud();
		InterfacciaOrario t = timetable();
		int binarioII = onEdt(() -> {
			com.cymelia.strutture.DatiBinario binario = new com.cymelia.strutture.DatiBinario(true);
			binario.idLocalita = centro;
			binario.mappaDescrizioniBinario.put(codice.getID(), "II");
			return t.getDatiRete().aggiungiBinario(binario, false).idBinario;
		});
		List<TrenoRiferimento> treni = onEdt(() -> {
			LinkedList<DatiPercorsoLocalita> uno = percorsoNordSud(nord, nordCentro, 13 * 3600, 720, 480, 720);
			LinkedList<DatiPercorsoLocalita> due = percorsoNordSud(est, estCentro, 13 * 3600 + 300, 600, 60, 720);
			uno.get(1).idBinarioPiazzamento = binarioCentro;
			due.get(1).idBinarioPiazzamento = binarioCentro;
			List<TrenoRiferimento> r = List.of(treno(t, "3401", uno), treno(t, "3403", due));
			assertEquals(SaveResult.OK, t.save());
			return r;
		});
		com.cymelia.ot.LocalizzazionePrecedenze window = onEdt(() -> new com.cymelia.ot.LocalizzazionePrecedenze(base));
		assertEquals(List.of("3401|3403|Centro|I", "3403|3401|Centro|I"), cerca(window, "3401\n3403", "jTableConflitti", 4));
		int idTreno = onEdt(() -> {
			TableModel m = ((javax.swing.JTable) get(window, "jTableConflitti")).getModel();
			for (int i = 0; i < m.getRowCount(); i++) {
				if (m.getValueAt(i, 0).equals("3401")) {
					m.setValueAt("II", i, 3);
				}
			}
			call(window, "jButtonSalvaActionPerformed", (Object) null);
			return t.getTreni().cercaTreno("3401").getIDTreno();
		});
		assertEquals(List.of(String.valueOf(binarioII)),
				sql("SELECT \"IDBinario\" FROM \"tblPercorsoLocalita\" WHERE \"IDTreno\"=" + idTreno + " AND \"Passaggio\"=2"));
		chiudi(window, treni);
	}

	// ---------------------------------------------------------------- delay analysis scenarios and non-planned trains

	/** The remove button of a delay-analysis scenario: the scenario goes, and the running-time list's train numbers move with the scenarios left. */
	@Test
	@Order(4301)
	void deletedScenarioShiftsRunningTimeTrains() throws Exception {
		com.cymelia.circolato.qualita.AnalisiRitardi window = onEdt(() -> new com.cymelia.circolato.qualita.AnalisiRitardi(base));
		String numeri = onEdt(() -> {
			com.cymelia.circolato.qualita.AnalisiRitardiConfiguration configuration = (com.cymelia.circolato.qualita.AnalisiRitardiConfiguration) get(window, "configuration");
			int primo = configuration.getScenarios().size();
			for (String nome : List.of("Febbraio", "Marzo")) {
				com.cymelia.circolato.qualita.AnalisiRitardiScenarioDatabase rilevato = new com.cymelia.circolato.qualita.AnalisiRitardiScenarioDatabase();
				rilevato.setName(nome);
				configuration.addScenario(rilevato);
			}
			com.cymelia.circolato.qualita.RunningTimeTrainList lista = new com.cymelia.circolato.qualita.RunningTimeTrainList("P1", "Alfa", "Gamma");
			lista.setTrainNumbers(primo, "1003");
			lista.setTrainNumbers(primo + 1, "1001");
			configuration.addRunningTimeTrainList(lista);
			((javax.swing.table.AbstractTableModel) get(window, "scenarioTableModel")).fireTableDataChanged();
			// the remove button of the scenario table, clicked on "Febbraio"'s row
			javax.swing.JTable tabella = (javax.swing.JTable) get(window, "jTableScenarios");
			assertTrue(tabella.editCellAt(primo, 5));
			((AbstractButton) tabella.getEditorComponent()).doClick();
			String r = configuration.getScenarioAt(primo).getName() + " " + lista.getTrainNumbers(primo);
			window.dispose();
			return r;
		});
		assertEquals("Marzo 1001", numeri);
	}

	/** Trains per hour of the non-planned report: two trains leaving the origin at the same second give no value. */
	@Test
	@Order(4302)
	void trainsPerHourOfSimultaneousTrains() throws Exception {
		InterfacciaOrario t = timetable();
		List<Double> valori = onEdt(() -> {
			com.cymelia.circolato.analisiNonPianificato.ReportMeasure misura = new com.cymelia.circolato.analisiNonPianificato.ReportInputParser(
					t, codice, "dd/MM/yyyy", "HH:mm").parseMeasure("TRAINS_PER_HOUR");
			List<Double> v = new ArrayList<>();
			misura.addMeasures(List.of(new DatiCircolatoTrenoArco(1, "7101", 0, a, c, ORA1, ORA1, ORA1 + 1200, ORA1 + 1200),
					new DatiCircolatoTrenoArco(2, "7103", 0, a, c, ORA1, ORA1, ORA1 + 1260, ORA1 + 1260)), v::add);
			return v;
		});
		assertEquals(List.of(), valori);
	}

	/** Non-planned trains at Beta count this scenario's running only, not a same-named train of another scenario. */
	@Test
	@Order(4303)
	void nonPlannedTrainsCountOnlyThisScenario() throws Exception {
		int scenario = base.scenario.idScenario;
		for (int s : new int[] {scenario, scenario + 1000}) {
			sql("WITH t AS (INSERT INTO \"tblCircolatoTreno\" (\"Nome\", \"GiornataInizio\", \"IDScenario\") VALUES ('7201', 300, " + s
					+ ") RETURNING \"IDTrenoCircolato\") INSERT INTO \"tblCircolatoTrenoLocalita\" (\"IDCircolatoTreno\", \"Progressivo\", \"IDLocalita\", \"OraArrivo\", \"OraPartenza\")"
					+ " SELECT t.\"IDTrenoCircolato\", v.p, v.l, v.o, v.o FROM t, (VALUES (1, " + a + ", 36000), (2, " + b + ", 36600)) AS v(p, l, o)");
		}
		List<String> righe = onEdt(() -> {
			List<String> r = new ArrayList<>();
			for (TrenoCircolatoSenzaPianificato treno : new DBConnector(base.trenoMain.connection, scenario).leggiTreniSenzaPianificatoStazione(b, 300, 300,
					codice.getID())) {
				if (treno.nome.equals("7201")) {
					r.add(treno.nome + " " + treno.conteggio);
				}
			}
			return r;
		});
		assertEquals(List.of("7201 1"), righe);
	}

	// ---------------------------------------------------------------- compliance check

	/**
	 * A maximum journey time Alfa - Gamma of 15 minutes with one exception up to 20: both trains take
	 * 21 minutes, so each gets an NMD row with its exceptions, and the key station's table (written
	 * when an INFO line is given) lists them on its details sheet.
	 */
	@Test
	@Order(9)
	void compliancyCheckTableListsJourneyTimeExceptions() throws Exception {
		Path dir = Files.createTempDirectory("compliancy");
		Path file = dir.resolve("durata.csv");
		Files.write(file, List.of("TITLE;Beta", "ST;Beta;Key", "CALL;Gamma;To", "INFO;Beta;Key station", "CN;Beta;Gamma;Station A;Departure;2",
				"MD;Alfa;Gamma;15;Percentage;100;Exceptions;1;20"));
		com.cymelia.compliancycheck.CompliancyCheck window = onEdt(() -> new com.cymelia.compliancycheck.CompliancyCheck(base));
		assertTrue(load(window, file), () -> "loaded: " + messages);
		messages.clear();
		onEdt(() -> {
			((com.michaelbaranov.microba.calendar.DatePicker) get(window, "jDatePickerDataSelezionata"))
					.setDate(java.sql.Date.valueOf("2026-03-04"));
			call(window, "jButtonEffettuaCompliancyCheckActionPerformed", (Object) null);
			window.close();
			return null;
		});
		assertTrue(Files.exists(dir.resolve("errors/durata-errors.csv")), () -> "the check goes on: " + messages);
		assertTrue(Files.readAllLines(dir.resolve("errors/durata-errors.csv")).stream()
				.anyMatch(l -> l.startsWith("NMD;Alfa;Gamma;") && l.contains(";1001;") && l.contains(";Exceptions;")));
		List<String> righe = new ArrayList<>();
		try (org.apache.poi.xssf.usermodel.XSSFWorkbook wb = new org.apache.poi.xssf.usermodel.XSSFWorkbook(
				Files.newInputStream(dir.resolve("errors/durata-errors.xlsx")))) {
			for (org.apache.poi.ss.usermodel.Row row : wb.getSheet("Details")) {
				if (row.getCell(0) != null && "NMD".equals(row.getCell(0).getStringCellValue())) {
					righe.add(row.getCell(1).getStringCellValue() + "|" + row.getCell(2).getStringCellValue() + "|"
							+ row.getCell(10).getStringCellValue());
				}
			}
		}
		assertTrue(righe.contains("Alfa|Gamma|1001"), () -> righe.toString());
		assertTrue(uncaught.isEmpty(), () -> "event thread: " + uncaught);
	}

	/**
	 * A passenger level of 50 standing at Alfa from 08:00 to 10:00, inbound to the key station Beta:
	 * the line is read and, as no train has a composition with places, the whole demand is reported.
	 */
	@Test
	@Order(11)
	void compliancyCheckReadsPassengerLevels() throws Exception {
		Path dir = Files.createTempDirectory("compliancy");
		Path file = dir.resolve("livelli.csv");
		Files.write(file, List.of("TITLE;Beta", "ST;Beta;Key", "CALL;Gamma;To", "PCL;Alfa;L1;28800;36000;50;ST;Inbound"));
		com.cymelia.compliancycheck.CompliancyCheck window = onEdt(() -> new com.cymelia.compliancycheck.CompliancyCheck(base));
		messages.clear();
		assertTrue(load(window, file), () -> "loaded: " + messages);
		onEdt(() -> {
			((com.michaelbaranov.microba.calendar.DatePicker) get(window, "jDatePickerDataSelezionata"))
					.setDate(java.sql.Date.valueOf("2026-03-04"));
			call(window, "jButtonEffettuaCompliancyCheckActionPerformed", (Object) null);
			window.close();
			return null;
		});
		List<String> righe = Files.readAllLines(dir.resolve("errors/livelli-errors.csv"));
		assertEquals(1, righe.size(), () -> righe + " " + messages);
		assertTrue(righe.get(0).matches("NPCL;[^;]*;Alfa;28800;36000;50;50;0;0;Inbound"), righe.get(0));
		assertTrue(uncaught.isEmpty(), () -> "event thread: " + uncaught);
	}

	// ---------------------------------------------------------------- finished days and running over midnight

	/** Clearing the finished running of some days, for no train in particular, leaves another scenario's rows of those days. */
	@Test
	@Order(9007)
	void clearingFinishedDaysKeepsOtherScenarios() throws Exception {
		int scenario = base.scenario.idScenario;
		InterfacciaOrario t = timetable();
		int idTreno = onEdt(() -> t.getTreni().cercaTreno("1001").getIDTreno());
		sql("INSERT INTO \"tblCircolatoFine\" (\"IDTreno\", \"Passaggio\", \"Giornata\", \"IDScenario\") VALUES ("
				+ idTreno + ", 1, 300, " + scenario + "), (" + idTreno + ", 1, 300, " + (scenario + 1) + ")");
		Class<?> classe = com.cymelia.fondamentali.circulation.CirculationRepository.class;
		Object repository = classe.getConstructor(Connection.class, int.class).newInstance(main.connection, scenario);
		Method clear = classe.getDeclaredMethod("clearFinished", InterfacciaOrario.class, java.util.Collection.class, java.util.Set.class, java.util.Set.class);
		clear.setAccessible(true);
		clear.invoke(repository, t, null, null, java.util.Set.of(300));
		List<String> rimaste = sql("SELECT \"IDScenario\" FROM \"tblCircolatoFine\" WHERE \"Giornata\" = 300");
		sql("DELETE FROM \"tblCircolatoFine\" WHERE \"Giornata\" = 300");
		assertEquals(List.of(String.valueOf(scenario + 1)), rimaste);
	}

	/**
	 * The actual running of 1001 saved as a .circolato by the OT menu's import, read back arc by arc
	 * as the delay evolution reads it: the first arc Alfa - Beta is there too, from the departure
	 * at Alfa (one minute late) to the arrival at Beta (three minutes late), ten minutes planned.
	 */
	@Test
	@Order(3481)
	void circulationFileGivesTheFirstArc() throws Exception {
		Path dir = Files.createTempDirectory("circolato");
		Path xml = dir.resolve("marzo.xml");
		Files.copy(getClass().getResourceAsStream("circolato-railml.xml"), xml);
		Path circolato = dir.resolve("marzo.circolato");
		com.cymelia.ot.ImportaCircolatoRailML importa = onEdt(() -> new com.cymelia.ot.ImportaCircolatoRailML(base));
		onEdt(() -> {
			((JComboBox<?>) get(importa, "jComboBoxTipiCodice")).setSelectedItem("Codice");
			com.cymelia.ot.RailMLTimetableParser parser = new com.cymelia.ot.RailMLTimetableParser(base,
					(com.cymelia.ot.DBConnector) get(importa, "con"), (InterfacciaOrario) get(importa, "interfacciaOrario"),
					circolato.toFile(), (IDatiTipoCodice) get(importa, "tipoCodice"));
			parser.parse(xml.toString(), true, true);
			parser.chiudiFile();
			importa.close();
			return null;
		});
		// Read off the event thread, as the windows' workers read it.
		com.cymelia.fondamentali.interfacciaFile.InterfacciaFile file = com.cymelia.fondamentali.interfacciaFile.InterfacciaFile
				.createNew(circolato.toFile(), timetable(), true);
		file.caricaFile();
		List<TrenoRiferimento> treni = new ArrayList<>(file.getIDTrenoDaNumeroGlobMultiplo("1001"));
		List<String> archi = new ArrayList<>();
		for (java.util.Map<Integer, com.cymelia.graforete.DatiCircolatoPassaggio> m : file
				.leggiPercorsoLimitato(new java.util.HashSet<>(List.of(ab, bc)), treni, 0, 364).values()) {
			for (com.cymelia.graforete.DatiCircolatoPassaggio p : new java.util.TreeMap<>(m).values()) {
				archi.add(p.passaggio + " " + (p.idArco == ab ? "ab" : p.idArco == bc ? "bc" : "?") + " " + p.tempoDiPercorrenza + " "
						+ p.differenzePartenza.values() + " " + p.differenzeArrivo.values());
			}
		}
		assertEquals(List.of("1 ab 600 [60.0] [180.0]", "2 bc 600 [210.0] [240.0]"), archi);
		assertTrue(uncaught.isEmpty(), () -> "event thread: " + uncaught);
	}

	/**
	 * A simulation output (binary version 4) with 1001 leaving Alfa at 23:55 and reaching Beta at
	 * 00:05 the next day, run one minute late at Alfa and three at Beta: its absolute running
	 * time is twelve minutes, not a day less.
	 */
	@Test
	@Order(3482)
	void simulationFileRunningTimeOverMidnight() throws Exception {
		Path bin = Files.createTempDirectory("simulazione").resolve("notte.bin.gz");
		InterfacciaOrario t = timetable();
		try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(new java.util.zip.GZIPOutputStream(Files.newOutputStream(bin)))) {
			out.writeLong(4);
			out.writeLong(java.time.LocalDate.of(2026, 3, 4).toEpochDay());
			out.writeInt(0);
			out.writeLong(java.time.LocalDate.of(2026, 3, 5).toEpochDay());
			out.writeInt(0);
			out.writeInt(2); // stations
			out.writeUTF(t.getRete().getLocalita().get(a).uuid);
			out.writeInt(0);
			out.writeUTF(t.getRete().getLocalita().get(b).uuid);
			out.writeInt(1);
			out.writeInt(0); // tracks
			out.writeInt(1); // line tracks
			out.writeUTF(t.getRete().getArchi().get(ab).uuid);
			out.writeInt(0);
			out.writeInt(1); // trains
			out.writeUTF("1001");
			out.writeInt(0);
			out.writeInt(0);
			out.writeUTF("ETR");
			out.writeUTF("Regionale");
			out.writeInt(0);
			out.writeInt(2); // passages: index, arrival, departure, two placeholders, station, track, arc, stop
			for (int[] p : new int[][] { { 0, 86100, 86100, 0, -1 }, { 1, 86700, 86760, 1, -1 } }) {
				out.writeInt(p[0]);
				out.writeInt(p[1]);
				out.writeInt(p[2]);
				out.writeInt(0);
				out.writeInt(0);
				out.writeInt(p[3]);
				out.writeInt(-1);
				out.writeInt(p[0] == 0 ? 0 : -1);
				out.writeInt(0);
				out.writeInt(1); // one run: day, actual arrival, actual departure, track, arc
				out.writeInt(0);
				out.writeInt(p[0] == 0 ? 86160 : 86880);
				out.writeInt(p[0] == 0 ? 86160 : 86940);
				out.writeInt(-1);
				out.writeInt(p[0] == 0 ? 0 : -1);
			}
		}
		com.cymelia.fondamentali.interfacciaFile.InterfacciaFile file = com.cymelia.fondamentali.interfacciaFile.InterfacciaFile
				.createNew(bin.toFile(), t, true);
		file.caricaFile();
		TrenoRiferimento treno = file.getIDTrenoDaNumeroGlobMultiplo("1001").iterator().next();
		assertEquals(java.util.Map.of(720, 1), file.leggiPercorrenzaAssoluta(java.util.Map.of(treno, 1), java.util.Map.of(treno, 2), 0, 364, -3600, 3600));
	}

	/**
	 * Actual running read as times of day: 1099 leaves Beta at 23:51 by the timetable and at 00:02
	 * in the file, eleven minutes late, not a day less.
	 */
	@Test
	@Order(9903)
	void runningImportDelayOverMidnight() throws Exception {
		InterfacciaOrario t = timetable();
		onEdt(() -> {
			treno(t, "1099", 23 * 3600 + 40 * 60, 600);
			assertEquals(SaveResult.OK, t.save());
			return null;
		});
		assertEquals(List.of(testo("com.cymelia.importazioni.csv.testi", "ImportaCircolatoCSV.completato", 2, 0)), importa("circolato-mezzanotte.csv"));
		assertEquals(List.of("2|120|660|null"), circolato("1099", "2026-03-20"));
	}

	// ---------------------------------------------------------------- scenario comparison, reports and delay windows

	/**
	 * The scenario comparison by network (mean tab) and by station (sum tab) with the indicator
	 * field left empty: the indicator is only the first tab's, so both forms are built and shown.
	 */
	@Test
	@Order(9904)
	void scenarioComparisonWithoutIndicatorShowsMeanAndSum() throws Exception {
		ConfrontoScenari window = onEdt(() -> new ConfrontoScenari(base));
		List<String> righe = onEdt(() -> {
			((JTextComponent) get(window, "jTextIndicatoreI")).setText("");
			((JTextComponent) get(window, "jTextOraInizio")).setText("8");
			((JTextComponent) get(window, "jTextDurata")).setText("2");
			((javax.swing.JTabbedPane) get(window, "jTabbedTipoStatistica")).setSelectedIndex(1);
			((javax.swing.JTabbedPane) get(window, "jTabbedTipoAnalisi")).setSelectedIndex(2);
			call(window, "jButtonGoActionPerformed", (Object) null);
			java.awt.Window rete = (java.awt.Window) get(window, "confrontoScenariFormRete");
			TableModel fasce = ((javax.swing.JTable) get(rete, "jTableStatistiche")).getModel();
			List<String> r = new ArrayList<>();
			for (int i = 0; i < fasce.getRowCount(); i++) {
				r.add(rete.isShowing() + " " + fasce.getValueAt(i, 0));
			}
			((javax.swing.JTabbedPane) get(window, "jTabbedTipoStatistica")).setSelectedIndex(2);
			((javax.swing.JTabbedPane) get(window, "jTabbedTipoAnalisi")).setSelectedIndex(1);
			((JComboBox<?>) get(window, "jComboBoxLocalita")).setSelectedItem("Beta");
			call(window, "jButtonGoActionPerformed", (Object) null);
			java.awt.Window localita = (java.awt.Window) get(window, "confrontoScenariFormLocalita");
			r.add("Beta " + localita.isShowing());
			rete.dispose();
			localita.dispose();
			window.dispose();
			return r;
		});
		assertEquals(List.of("true 08:00:00 - 09:00:00", "true 09:00:00 - 10:00:00", "Beta true"), righe, () -> "messages: " + messages);
		assertTrue(uncaught.isEmpty(), () -> "event thread: " + uncaught);
	}

	/** The train-list report saved on a scenario with no simulation area: the window says so and writes nothing. */
	@Test
	@Order(9905)
	void trainListReportWithoutAreaSaysSo() throws Exception {
		Path csv = Files.createTempDirectory("report").resolve("liste.csv");
		InterfacciaOrario t = timetable();
		com.cymelia.circolato.creaListe.ReportListeTreni window = onEdt(
				() -> new com.cymelia.circolato.creaListe.ReportListeTreni(null, base, t, new ArrayList<>()));
		messages.clear();
		onEdt(() -> {
			rispostaChooser(csv);
			call(window, "jButtonCreaActionPerformed", (Object) null);
			window.dispose();
			return null;
		});
		String attesa = testo("com.cymelia.circolato.creaListe.testi", "ReportListeTreni.nessunaArea");
		assertTrue(messages.stream().anyMatch(m -> m.contains(attesa)), () -> attesa + " in " + messages);
		assertFalse(Files.exists(csv));
	}

	/** The delay evolution's Load pressed twice on a file it cannot read: both presses say the file is not valid. */
	@Test
	@Order(9906)
	void delayEvolutionRetriesAFileThatFailedToLoad() throws Exception {
		InterfacciaOrario t = timetable();
		onEdt(() -> {
			com.cymelia.strutture.IDatiCorridoio corridoio = t.getRete().creaCorridoio("Alfa - Gamma", java.util.UUID.randomUUID().toString());
			t.getRete().setArchiCorridoio(corridoio, new LinkedList<>(List.of(new com.cymelia.strutture.DatiCorridoioArco(1, ab, 0),
					new com.cymelia.strutture.DatiCorridoioArco(2, bc, 0))));
			return null;
		});
		Path file = Files.createTempDirectory("evoluzione").resolve("ritardi.txt");
		Files.write(file, List.of("1001;Beta;180"));
		com.cymelia.circolato.evoluzione.EvoluzioneRitardi window = onEdt(() -> new com.cymelia.circolato.evoluzione.EvoluzioneRitardi(base));
		messages.clear();
		onEdt(() -> {
			JComboBox<?> corridoi = (JComboBox<?>) get(window, "jComboBoxCorridoi");
			for (int i = 0; i < corridoi.getItemCount(); i++) {
				if (corridoi.getItemAt(i).toString().endsWith("] Alfa - Gamma")) {
					corridoi.setSelectedIndex(i);
				}
			}
			((AbstractButton) get(window, "jCheckBoxLoadFromFile")).setSelected(true);
			((JTextComponent) get(window, "placeHolderFile")).setText(file.toString());
			call(window, "jButtonCaricaActionPerformed", (Object) null);
			return null;
		});
		Thread.sleep(1000); // the watchdog closes the first message
		onEdt(() -> {
			call(window, "jButtonCaricaActionPerformed", (Object) null);
			window.dispose();
			return null;
		});
		Thread.sleep(1000);
		String attesa = testo("com.cymelia.circolato.evoluzione.testi", "EvoluzioneRitardi.fileNonValido");
		assertEquals(2, messages.stream().filter(m -> m.contains(attesa)).count(), () -> attesa + " twice in " + messages);
		assertTrue(uncaught.isEmpty(), () -> "event thread: " + uncaught);
	}

	/** A threshold typed in the delay analysis' empty last row, then cleared: the table hears of the row added, then removed. */
	@Test
	@Order(9907)
	void delayAnalysisThresholdRowsReachTheTable() throws Exception {
		com.cymelia.circolato.qualita.AnalisiRitardi window = onEdt(() -> new com.cymelia.circolato.qualita.AnalisiRitardi(base));
		List<String> righe = onEdt(() -> {
			javax.swing.JTable tabella = (javax.swing.JTable) get(window, "jTableStatisticsThresholds");
			List<String> r = new ArrayList<>(List.of("rows " + tabella.getRowCount()));
			tabella.getModel().addTableModelListener(e -> {
				if (!r.get(r.size() - 1).equals("rows " + tabella.getRowCount())) {
					r.add("rows " + tabella.getRowCount());
				}
			});
			int ultima = tabella.getRowCount() - 1;
			tabella.setValueAt(120, ultima, 0);
			tabella.setValueAt(null, ultima, 0);
			window.dispose();
			return r;
		});
		assertEquals(List.of("rows 1", "rows 2", "rows 1"), righe);
	}

	/** Two turnaround keys of the same train with different times are equal, so a set of them keeps one. */
	@Test
	@Order(9908)
	void turnaroundKeysOfOneTrainHashAlike() throws Exception {
		java.lang.reflect.Constructor<com.cymelia.fondamentali.circulation.PlatformKey> chiave = com.cymelia.fondamentali.circulation.PlatformKey.class
				.getDeclaredConstructor(TrenoRiferimento.class, Integer.class);
		chiave.setAccessible(true);
		TrenoRiferimento treno = new TrenoRiferimento(1001);
		java.util.Set<com.cymelia.fondamentali.circulation.PlatformKey> giri = new java.util.HashSet<>(List.of(chiave.newInstance(treno, 300)));
		assertTrue(giri.contains(chiave.newInstance(treno, 600)));
		giri.add(chiave.newInstance(treno, 600));
		assertEquals(1, giri.size());
	}

	/** A circulation file's train reference made from a train's data names that train. */
	@Test
	@Order(5324)
	void circulationFileReferenceFromTrainDataKeepsItsTrain() throws Exception {
		com.cymelia.strutture.DatiTrenoSingolo dati7 = new com.cymelia.strutture.DatiTrenoSingolo(), dati8 = new com.cymelia.strutture.DatiTrenoSingolo();
		dati7.idTreno = 7;
		dati8.idTreno = 8;
		com.cymelia.fondamentali.interfacciaFile.IDTrenoFile treno7 = new com.cymelia.fondamentali.interfacciaFile.IDTrenoFile(dati7);
		assertEquals(List.of(7, "TF:7", false), List.of(treno7.getIDTreno(), treno7.toString(),
				treno7.equals(new com.cymelia.fondamentali.interfacciaFile.IDTrenoFile(dati8))));
	}

	/** A named-parameter query of the analyses with a "::" cast: the cast's type name is no parameter. */
	@Test
	@Order(9909)
	void namedParameterQueryWithACast() throws Exception {
		int scenario = base.scenario.idScenario;
		String descrizione = onEdt(() -> {
			try (com.cymelia.editor.NamedParameterStatement query = new com.cymelia.editor.NamedParameterStatement(base.trenoMain.connection,
					"SELECT \"Descrizione\" FROM \"tblScenario\" WHERE \"IDScenario\" = :idScenario::integer")) {
				query.setParameter("idScenario", String.valueOf(scenario));
				java.sql.ResultSet rs = query.executeQuery();
				return rs.next() ? rs.getString(1) : null;
			}
		});
		assertEquals(base.scenario.descrizione, descrizione);
	}

	/**
	 * The precedence and connection searches, run on their own threads, hand their results to
	 * their tables on the event thread.
	 */
	@Test
	@Order(9910)
	void localisationSearchesFillTheirTablesOnTheEventThread() throws Exception {
		reteNordSud();
		InterfacciaOrario t = timetable();
		List<Boolean> eventi = Collections.synchronizedList(new ArrayList<>());
		List<TrenoRiferimento> treni = onEdt(() -> {
			LinkedList<DatiPercorsoLocalita> uno = percorsoNordSud(nord, nordCentro, 14 * 3600, 720, 480, 720);
			LinkedList<DatiPercorsoLocalita> due = percorsoNordSud(est, estCentro, 14 * 3600 + 300, 600, 60, 720);
			uno.get(1).idBinarioPiazzamento = binarioCentro;
			due.get(1).idBinarioPiazzamento = binarioCentro;
			return List.of(treno(t, "9911", uno), treno(t, "9913", due));
		});
		com.cymelia.ot.LocalizzazionePrecedenze precedenze = onEdt(() -> new com.cymelia.ot.LocalizzazionePrecedenze(base));
		onEdt(() -> {
			((javax.swing.JTable) get(precedenze, "jTableConflitti")).getModel().addTableModelListener(e -> eventi.add(SwingUtilities.isEventDispatchThread()));
			return null;
		});
		assertEquals(List.of("9911|9913|Centro", "9913|9911|Centro"), cerca(precedenze, "9911\n9913", "jTableConflitti", 3));
		chiudi(precedenze, treni);
		List<TrenoRiferimento> treni2 = onEdt(() -> List.of(
				treno(t, "9921", percorsoNordSud(nord, nordCentro, 15 * 3600, 720, 120, 720)),
				treno(t, "9923", percorsoNordSud(est, estCentro, 15 * 3600 + 120, 660, 240, 720))));
		com.cymelia.ot.Connections connections = onEdt(() -> new com.cymelia.ot.Connections(base));
		onEdt(() -> {
			((AbstractButton) get(connections, "jCheckBoxStessaCategoria")).setSelected(true);
			((javax.swing.JTable) get(connections, "jTableConnections")).getModel().addTableModelListener(e -> eventi.add(SwingUtilities.isEventDispatchThread()));
			return null;
		});
		assertEquals(List.of("9921|9923|Centro|60"), cerca(connections, "9921\n9923", "jTableConnections", 4));
		chiudi(connections, treni2);
		assertEquals(List.of(true, true), eventi);
	}

	/**
	 * The rostering's diagrams shown twice, then their window closed by the user while the control
	 * window stays open: the control window's print has no diagram left to preview.
	 */
	@Test
	@Order(9911)
	void rosteringPrintsNoClosedDiagram() throws Exception {
		com.cymelia.rostering.ControlloRostering window = onEdt(() -> new com.cymelia.rostering.ControlloRostering(base));
		List<String> anteprime = onEdt(() -> {
			((JTextComponent) get(window, "placeHolderOra")).setText("8");
			((JTextComponent) get(window, "placeHolderDurata")).setText("2");
			call(window, "jButtonCaricaActionPerformed", (Object) null);
			// shown again: the first diagram window gives way to a new one
			call(window, "jButtonCaricaActionPerformed", (Object) null);
			Window diagramma = (Window) get(window, "finestraRostering");
			diagramma.dispatchEvent(new java.awt.event.WindowEvent(diagramma, java.awt.event.WindowEvent.WINDOW_CLOSING));
			window.print();
			List<String> r = new ArrayList<>();
			for (Window w : Window.getWindows()) {
				if (w instanceof com.cymelia.fondamentali.PrintPreviewFrame && w.isShowing()) {
					r.add(((java.awt.Frame) w).getTitle());
					w.dispose();
				}
			}
			window.close();
			return r;
		});
		assertEquals(List.of(), anteprime);
		assertTrue(uncaught.isEmpty(), () -> "event thread: " + uncaught);
	}

	/** The delay analysis' group of files added by day, then whole: each scenario is named after its file without the extension. */
	@Test
	@Order(9912)
	void delayAnalysisGroupNamesScenariosAfterTheirFiles() throws Exception {
		com.cymelia.circolato.qualita.AnalisiRitardi window = onEdt(() -> new com.cymelia.circolato.qualita.AnalisiRitardi(base));
		List<String> nomi = onEdt(() -> {
			set(window, "selectedFiles", new ArrayList<>(List.of(new File("giorno1.circolato"), new File("run.det.gz"))));
			((JTextComponent) get(window, "jTextFieldSimulatedDataFromGroup")).setText("1");
			((JTextComponent) get(window, "jTextFieldSimulatedDataToGroup")).setText("1");
			List<com.cymelia.circolato.qualita.AnalisiRitardiScenario> scenari = ((com.cymelia.circolato.qualita.AnalisiRitardiConfiguration) get(window,
					"configuration")).getScenarios();
			int prima = scenari.size();
			((AbstractButton) get(window, "jCheckBoxSplitByDaySimulatedGroup")).setSelected(true);
			call(window, "jButtonAddSimulatedScenarioGroupActionPerformed", (Object) null);
			((AbstractButton) get(window, "jCheckBoxSplitByDaySimulatedGroup")).setSelected(false);
			call(window, "jButtonAddSimulatedScenarioGroupActionPerformed", (Object) null);
			List<String> r = new ArrayList<>();
			for (int i = prima; i < scenari.size(); i++) {
				r.add(scenari.get(i).getName());
			}
			window.dispose();
			return r;
		});
		assertEquals(List.of("giorno1 (day 1)", "run.det (day 1)", "giorno1", "run.det"), nomi);
	}

	@Test
	void milpExpressionBoundsTwoConstraints() {
		ModelWrapper model = ModelWrapper.getModelWrapper("OJALGO");
		Var x = model.addContVar(0, 10, "x");
		// 2 <= x <= 5 from one expression; maximise x
		LinExpr lhs = model.getNewLinearExpression().termAdd(1, x);
		model.addConstr(lhs, Sense.GREATER_EQUAL, 2, "low");
		model.addConstr(lhs, Sense.LESS_EQUAL, 5, "high");
		model.setObjective(model.getNewLinearExpression().termAdd(-1, x), "cost");
		model.optimize();
		assertEquals(5.0, x.getOptVal(), 1e-6);
	}
}
