/*
 * Drives the running desktop program end to end against a fresh PostgreSQL database. One setup
 * starts the main window, migrates and connects, then creates a scenario and a three-station line
 * with two morning trains and saves it. The ordered tests open each view, fill its fields and
 * press its buttons through reflection, then check what the views hold, draw or write. All Swing
 * work goes through onEdt, which runs it on the event thread and hands its result or exception
 * back to the test thread. A daemon watchdog closes modal dialogs and notes their text in
 * messages; percorsoScelto and fileScelto make it answer a path list or a file chooser instead.
 * The tests share one database in @Order order, so several of them read data that earlier ones
 * left behind.
 */
package com.cymelia.orarioGrafico;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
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
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiCorridoioArco;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoArco;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiCorridoio;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TipoPassaggio;
import com.cyrilia.keygensh.LicenseInformationGUI;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The timetable views' jobs on a small line A - B - C (arcs both ways, one corridor) with two
 * trains A to C, built through the editors' own calls: the graphic timetable, the tabular
 * timetable, track occupation, train division, bulk reroute and the simulator export.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TimetableViewsJobsTest {

	/**
	 * Database name, host and user come from system properties, with the defaults shown. The
	 * password is empty everywhere in this class. The database with this name is dropped and
	 * created again before the tests run, so it must not hold anything worth keeping.
	 */
	static final String DB = System.getProperty("treno.test.db", "treno_net");
	static final String HOST = System.getProperty("treno.test.dbhost", "localhost");
	static final String USER = System.getProperty("treno.test.dbuser", "postgres");
	/**
	 * Departure times of the two morning trains, in seconds from midnight: 28800 is 08:00 and
	 * 32400 is 09:00. Every route time in the tests is an offset from one of these or from ORA13.
	 */
	static final int ORA1 = 8 * 3600, ORA2 = 9 * 3600;

	/**
	 * Found among the open windows once the program has started; every view in the tests is built
	 * on the TrenoBase taken from it.
	 */
	TrenoMain main;
	TrenoBase base;
	/**
	 * Filled by the default uncaught-exception handler, which can run on any thread, so the list
	 * is synchronized. The first test checks that it is still empty after driving a view.
	 */
	final List<Throwable> uncaught = Collections.synchronizedList(new ArrayList<>());
	/**
	 * Holds each modal dialog's title and text as the watchdog sees it. The watchdog thread writes
	 * it while a test reads it, hence the synchronized list. A dialog still showing at the
	 * watchdog's next pass is noted again, so tests clear the list before an action and then count
	 * its entries.
	 */
	final List<String> messages = Collections.synchronizedList(new ArrayList<>());
	/**
	 * Set to false after all tests so that the watchdog loop ends at its next pass.
	 */
	volatile boolean watching = true;
	/** When set, the watchdog answers questions with yes and chooses this path in InterpolationDialog. */
	volatile String percorsoScelto;
	/** When set, the watchdog approves this file in a file chooser. */
	volatile java.io.File fileScelto;
	/**
	 * The code type created in setup. Every description and track name in these tests is stored
	 * under it, and views are looked up by those names.
	 */
	IDatiTipoCodice codice;
	int a, b, c, ab, bc, cb, ba, idCorridoio, binario1, binario2;
	TrenoRiferimento t1, t2;

	static {
		// Points user.home at a new temporary directory before the program is started, so anything
		// it reads or writes under the home directory starts out empty. If the directory cannot be
		// made, the class fails to load.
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
			// The target database cannot be dropped while connected to it, so this runs on the
			// server's postgres database. FORCE ends other sessions on the target so that the drop
			// does not wait for them.
			s.execute("DROP DATABASE IF EXISTS " + DB + " WITH (FORCE)");
			s.execute("CREATE DATABASE " + DB);
		}
		// Exceptions thrown on the event thread or on any worker thread end up in uncaught, where
		// the tests can check for them.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
		// Started before the program, so a modal dialog shown during startup is dismissed instead
		// of blocking the launch.
		startWatchdog();
		TrenoMain.main(new String[0]);
		// Polls every 200 ms for up to a minute until a TrenoMain is among the open windows. The
		// search itself runs on the event thread.
		long end = System.currentTimeMillis() + 60_000;
		while (main == null && System.currentTimeMillis() < end) {
			Thread.sleep(200);
			main = onEdt(() -> (TrenoMain) Arrays.stream(Window.getWindows()).filter(w -> w instanceof TrenoMain)
					.findFirst().orElse(null));
		}
		assertNotNull(main, "the main window opens");
		// Silent mode keeps the migration from asking questions, and migrate must return true for
		// setup to go on.
		DBMigration migration = onEdt(() -> new DBMigration(main, true));
		migration.setSilentMode(true);
		assertTrue(onEdt(() -> migration.migrate(HOST, DB, USER, "")));
		// A Flyway handle on the new database with the scripts under the v9 classpath folder. It
		// is used only to check that the schema matches those scripts.
		org.flywaydb.core.Flyway flyway = org.flywaydb.core.Flyway.configure()
				.dataSource("jdbc:postgresql://" + HOST + "/" + DB, USER, "").locations("classpath:/com/cymelia/db/v9").load();
		end = System.currentTimeMillis() + 180_000;
		// Waits half a second at a time, for up to three minutes, until Flyway validates the
		// schema. After the deadline setup goes on regardless, and the steps that follow fail if
		// the schema is not ready.
		while (!flyway.validateWithResult().validationSuccessful && System.currentTimeMillis() < end) {
			Thread.sleep(500);
		}
		// connect is private, so it is reached by reflection with host, database, user and an
		// empty password. If it returns false, the assertion message shows the dialog texts
		// collected so far.
		Method connect = TrenoMain.class.getDeclaredMethod("connect", String.class, String.class, String.class, char[].class);
		connect.setAccessible(true);
		assertTrue((Boolean) onEdt(() -> connect.invoke(main, HOST, DB, USER, new char[0])), () -> "connect: " + messages);
		base = (TrenoBase) get(main, "trenoBase");
		Object selection = get(base, "startupFrame");
		// Adds a scenario named "net" spanning one calendar year through the data manager's
		// private method. It then reloads the startup list, selects its only entry and confirms,
		// which loads the scenario into base.
		onEdt(() -> {
			Object dataManager = get(base, "dataManager");
			Method aggiungi = com.cymelia.editor.DataAccess.class.getDeclaredMethod("aggiungiScenario", String.class,
					java.sql.Date.class, java.sql.Date.class, boolean.class);
			aggiungi.setAccessible(true);
			aggiungi.invoke(dataManager, "net", java.sql.Date.valueOf("2026-01-01"), java.sql.Date.valueOf("2026-12-31"), false);
			call(selection, "reloadScenarios");
			((JList<?>) get(selection, "jListScenari")).setSelectedIndex(0);
			call(selection, "confirmSelection", (Object) null);
			return null;
		});
		assertEquals("net", base.scenario.descrizione);
		// From here the network is built through the timetable interface, the same way the editors
		// do it, all inside one call on the event thread.
		InterfacciaOrario t = timetable();
		onEdt(() -> {
			// Each registry gets one entry. localita and arco below take the first entry of the
			// location type, load factor and arc type registries, so these creations must come
			// before them.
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
			ab = arco(t, gestore, a, b, "Alfa-Beta");
			bc = arco(t, gestore, b, c, "Beta-Gamma");
			cb = arco(t, gestore, c, b, "Gamma-Beta");
			ba = arco(t, gestore, b, a, "Beta-Alfa");
			// One line over the arcs, as LineeDaArchiSingoli saves it: DN forward, IN back.
			com.cymelia.strutture.IDatiLinea linea = t.getRete().creaLinea(codice, "Linea");
			// progressivo counts the pairs: Alfa-Beta and Beta-Alfa get 1, Beta-Gamma and
			// Gamma-Beta get 2. Each arc is saved again once its line fields are set, and each of
			// those saves must validate.
			int progressivo = 1;
			for (int[] coppia : new int[][] { { ab, ba }, { bc, cb } }) {
				for (int id : coppia) {
					DatiArco arco = t.getRete().getArchi().get(id);
					arco.idLinea = linea.getID();
					arco.usoArco = id == coppia[0] ? com.cymelia.strutture.IDatiArco.UsoArco.DN
							: com.cymelia.strutture.IDatiArco.UsoArco.IN;
					arco.progressivo = progressivo;
					assertEquals(ValidationResult.OK, t.getRete().salvaArco(arco));
				}
				progressivo++;
			}
			binario1 = binario(t, b, "I", 1);
			binario2 = binario(t, b, "II", 2);
			// As CorridoioEditor.salva does.
			IDatiCorridoio corridoio = t.getInfrastruttura().creaCorridoio("Linea", java.util.UUID.randomUUID().toString());
			LinkedList<DatiCorridoioArco> archi = new LinkedList<>();
			archi.add(new DatiCorridoioArco(1, ab, ba));
			archi.add(new DatiCorridoioArco(2, bc, cb));
			assertTrue(t.getInfrastruttura().setArchiCorridoio(corridoio, archi));
			idCorridoio = corridoio.getID();
			// With percorso, 1001 leaves Alfa at 08:00, stands at Beta from 08:10 to 08:11 and
			// reaches Gamma at 08:21. 1003 runs the same times one hour later.
			t1 = t.getTreni().creaTrenoConPercorso("1001", percorso(ORA1, binario1));
			t2 = t.getTreni().creaTrenoConPercorso("1003", percorso(ORA2, binario2));
			// Running every day (as ImportaPianificatoCSV does), a category and an operator.
			for (TrenoRiferimento treno : List.of(t1, t2)) {
				t.getTreni().impostaPeriodicitaPredefinita(treno);
				t.getTreni().setCategoria(treno, t.getAnagrafiche().getCategorieTreno().getAll().get(0).getID());
				t.getTreni().setGestore(treno, gestore.getID());
			}
			// One save writes everything built in this lambda. The tests that follow read it back
			// through views they open fresh.
			assertEquals(SaveResult.OK, t.save());
			return null;
		});
	}


	@AfterAll
	void stop() {
		// The watchdog thread leaves its loop at its next pass; it is a daemon thread, so it does
		// not keep the JVM alive.
		watching = false;
	}

	/**
	 * Adds a station with the given name, the first location type and load factor, and the given
	 * operator. It asserts that validation passed and returns the id assigned on adding.
	 */
	int localita(InterfacciaOrario t, DescrizioneColorata gestore, String nome) {
		DatiLocalita dati = new DatiLocalita(true);
		dati.setDescrizione(codice, nome);
		dati.setTipo(t.getDatiBase().getTipiDiLocalita().getElenco().get(0));
		dati.idGestore = gestore.getID();
		dati.setStationLoadFactor(t.getDatiBase().getStationLoadFactors().getElenco().get(0));
		assertEquals(ValidationResult.OK, t.getRete().aggiungiLocalita(dati));
		return dati.idLocalita;
	}

	/**
	 * Adds an arc from da to verso, 10000 long, with the first arc type, and returns its new id.
	 * The arc belongs to no line until idLinea is set, which later tests rely on for the extra
	 * arcs they add.
	 */
	int arco(InterfacciaOrario t, DescrizioneColorata gestore, int da, int verso, String nome) {
		DatiArco arco = new DatiArco(true);
		arco.idLocalitaProvenienza = da;
		arco.idLocalitaDestinazione = verso;
		arco.lunghezza = 10000;
		arco.idGestore = gestore.getID();
		arco.setTipo(t.getAnagrafiche().getTipiDiArco().getAll().get(0));
		arco.setDescrizione(codice, nome);
		assertEquals(ValidationResult.OK, t.getRete().aggiungiArco(arco));
		return arco.idArco;
	}

	/** A track of a station, as CopiaLayoutStazione adds one. */
	int binario(InterfacciaOrario t, int idLocalita, String nome, int posizione) {
		// Added with the flag false; the returned data carries the id given to the new track.
		com.cymelia.strutture.DatiBinario nuovo = new com.cymelia.strutture.DatiBinario(true);
		nuovo.idLocalita = idLocalita;
		nuovo.posizione = posizione;
		nuovo.mappaDescrizioniBinario.put(codice.getID(), nome);
		return t.getDatiRete().aggiungiBinario(nuovo, false).idBinario;
	}

	/** A route A (departure) - B (stop on the given track) - C (arrival), ten minutes an arc, one minute at B. */
	LinkedList<DatiPercorsoLocalita> percorso(int partenza, int binarioB) {
		// Pass numbers run from 1 to 3. Only Alfa and Beta carry an arc, the one leaving them;
		// Gamma's arrival has none. With partenza 28800, Beta is 29400 to 29460 and Gamma 30060.
		LinkedList<DatiPercorsoLocalita> percorso = new LinkedList<>();
		percorso.add(passaggio(1, a, TipoPassaggio.PARTENZA, null, partenza, ab));
		percorso.add(passaggio(2, b, TipoPassaggio.FERMATA, partenza + 600, partenza + 660, bc));
		percorso.getLast().idBinarioPiazzamento = binarioB;
		percorso.add(passaggio(3, c, TipoPassaggio.ARRIVO, partenza + 1260, null, null));
		return percorso;
	}

	/**
	 * Builds one stop of a route; arrivo is null at the origin and partenza at the terminus. The
	 * arc record, when given, shares the stop's pass number and has a minimum running time of 600
	 * s, the ten minutes between stations.
	 */
	static DatiPercorsoLocalita passaggio(int n, int idLocalita, TipoPassaggio tipo, Integer arrivo, Integer partenza,
			Integer idArco) {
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
			p.datiPercorsoArco.tempoPercorrenzaMinimo = 600;
		}
		return p;
	}

	/**
	 * Loads the graph for hours 7 to 11 on the test day, on the only corridor, paints it
	 * off-screen and then reads which trains the content layer holds.
	 */
	@Test
	@Order(1)
	void graphicTimetableDrawsBothTrainsOverTheCorridor() throws Exception {
		ControlloOrarioGrafico window = onEdt(() -> new ControlloOrarioGrafico(base));
		Map<?, ?> finestre = onEdt(() -> {
			window.setVisible(true);
			// The corridor is already selected when the window opens, because the network has only
			// one.
			assertEquals(idCorridoio, get(window, "idCorridoioSelezionato"));
			setText(window, "placeHolderOraInizio", "7");
			setText(window, "placeHolderDurata", "4");
			setDate(window, "datePickerData");
			window.jButtonCaricaActionPerformed(null);
			return (Map<?, ?>) get(window, "finestreOrariGraficiBase");
		});
		// Loading opens one graph window per corridor, keyed by corridor id. A null here means the
		// load was refused, and the dialog texts explain why.
		FinestraOrarioGraficoBase finestra = (FinestraOrarioGraficoBase) finestre.get(idCorridoio);
		assertNotNull(finestra, "the corridor's graph opens: " + messages);
		Map<?, ?> disegnati = onEdt(() -> {
			Object contenuto = get(get(finestra.getOrarioGraficoBase(), "layerOrarioGrafico"), "layerContenuto");
			// The layer is painted into a 1200 by 800 image, so no window size is involved. Its
			// map of trains is read after that paint.
			BufferedImage img = new BufferedImage(1200, 800, BufferedImage.TYPE_INT_ARGB);
			((LayerContenutoOrarioGrafico) contenuto).disegna(img.createGraphics());
			return (Map<?, ?>) get(contenuto, "mapTrenoOrarioGrafico");
		});
		assertEquals(2, disegnati.size(), "both trains are drawn");
		assertTrue(disegnati.containsKey(t1) && disegnati.containsKey(t2));
		onEdt(() -> call(window, "close"));
		assertTrue(uncaught.isEmpty(), () -> "event thread: " + uncaught);
	}

	/**
	 * Lists the corridor's trains on the test day and reads the table model as CSV rows: a header
	 * naming the trains in column order, then one row per station with its times.
	 */
	@Test
	@Order(2)
	void tabularTimetableListsTrainsInOrderWithTheirTimes() throws Exception {
		com.cymelia.orarioTabellare.OrarioTabellare window = onEdt(
				() -> new com.cymelia.orarioTabellare.OrarioTabellare(base));
		List<String> csv = onEdt(() -> {
			setDate(window, "datePicker1");
			call(window, "jComboBoxCorridoiActionPerformed", (Object) null);
			call(window, "jButtonListaTreniActionPerformed", (Object) null);
			List<String> righe = ((com.cymelia.orarioTabellare.OrarioTabellareTM) get(window, "orarioTabellareTM"))
					.getAsCSV(";");
			window.dispose();
			return righe;
		});
		// 1001 passes earlier, so its column comes before 1003's; the header ends with the
		// separator after the last train.
		assertTrue(csv.get(0).endsWith(";1001;1003;"), () -> "trains in order of passage: " + csv);
		assertTrue(csv.stream().anyMatch(r -> r.startsWith("Alfa;") && r.contains("08:00") && r.contains("09:00")),
				() -> "departures from Alfa: " + csv);
		// 08:21 and 09:21 are the departure plus 1260 s, the arrival at Gamma.
		assertTrue(csv.stream().anyMatch(r -> r.startsWith("Gamma;") && r.contains("08:21") && r.contains("09:21")),
				() -> "arrivals at Gamma: " + csv);
	}

	/**
	 * Loads track occupation at Beta for hours 7 to 11 on the test day, then reads each
	 * occupation's track, arrival and departure.
	 */
	@Test
	@Order(3)
	void trackOccupationGivesEachTrainItsTrackAndTimes() throws Exception {
		com.cymelia.occupazioneBinari.OccupazioneBinari window = onEdt(
				() -> new com.cymelia.occupazioneBinari.OccupazioneBinari(base));
		List<?> occupazioni = onEdt(() -> {
			((javax.swing.JList<?>) get(window, "jListLocalita")).setSelectedValue("Beta", false);
			call(window, "jListLocalitaValueChanged", (Object) null);
			setText(window, "jTextOraInizio", "7");
			setText(window, "jTextDurata", "4");
			setDate(window, "datePicker1");
			call(window, "jButtonCaricaActionPerformed", (Object) null);
			Map<?, ?> forms = (Map<?, ?>) get(window, "occupazioneBinariForms");
			assertEquals(1, forms.size(), () -> "one station window: " + messages);
			Object panel = get(forms.values().iterator().next(), "occupazioneBinariPanel");
			// Copied on the event thread so the list can be read after the call returns.
			return new ArrayList<>((List<?>) get(panel, "listaOccupazioniBinario"));
		});
		// One occupation per train, each on its own track.
		assertEquals(2, occupazioni.size(), () -> "one occupation a train: " + occupazioni);
		Map<Integer, Integer> arrivoPerBinario = new java.util.HashMap<>();
		for (Object o : occupazioni) {
			List<?> arrivi = (List<?>) get(o, "descrittoreArrivo"), partenze = (List<?>) get(o, "descrittorePartenza");
			assertEquals(1, arrivi.size());
			assertEquals(1, partenze.size());
			int arrivo = (Integer) get(arrivi.get(0), "ora");
			// Each train stands at Beta from arrival to departure, 60 s apart.
			assertEquals(arrivo + 60, get(partenze.get(0), "ora"), "one minute on the track");
			arrivoPerBinario.put((Integer) get(o, "idBinarioPiazzamento"), arrivo);
		}
		int giorno = 62 * 86400; // 4 March, times count from the scenario start
		// Times are absolute seconds from the scenario start. For 1001: 5356800 + 28800 + 600 =
		// 5386200 on track I. 1003 arrives exactly 3600 s later on track II.
		assertEquals(Map.of(binario1, giorno + ORA1 + 600, binario2, giorno + ORA2 + 600), arrivoPerBinario);
		onEdt(() -> call(window, "close"));
	}

	/**
	 * Counts Beta's arrivals and departures per hour for hours 7 to 11 on the test day, using a
	 * 3600 s interval.
	 */
	@Test
	@Order(4)
	void usageDiagramCountsArrivalsAndDeparturesAnHour() throws Exception {
		com.cymelia.diagrammaUtilizzo.DiagrammaUtilizzo window = onEdt(
				() -> new com.cymelia.diagrammaUtilizzo.DiagrammaUtilizzo(base));
		Map<String, List<Integer>> perTipo = onEdt(() -> {
			((javax.swing.JRadioButton) get(window, "jRadioButtonLocalita")).setSelected(true);
			call(window, "updateListaElementi", false);
			((javax.swing.JComboBox<?>) get(window, "jComboBoxElemento")).setSelectedItem("Beta");
			setText(window, "jTextFieldInizio", "7");
			setText(window, "jTextFieldDurata", "4");
			setText(window, "jTextFieldIntervalloOrario", "3600");
			setDate(window, "datePicker1");
			call(window, "jButtonCalcolaActionPerformed", (Object) null);
			org.jfree.data.category.DefaultCategoryDataset dati = (org.jfree.data.category.DefaultCategoryDataset) get(window,
					"datasetTabella");
			// Each row is keyed by the passage type of its row key, and the TreeMap sorts the keys
			// by name. An empty cell counts as 0, so each list has one entry per hour column.
			Map<String, List<Integer>> conteggi = new java.util.TreeMap<>();
			for (int r = 0; r < dati.getRowCount(); r++) {
				List<Integer> ore = new ArrayList<>();
				for (int k = 0; k < dati.getColumnCount(); k++) {
					ore.add(dati.getValue(r, k) == null ? 0 : dati.getValue(r, k).intValue());
				}
				conteggi.put(String.valueOf(get(dati.getRowKey(r), "tipoPassaggio")), ore);
			}
			call(window, "dispose");
			return conteggi;
		});
		// 7-8, 8-9, 9-10, 10-11: one train each at 8:10 / 8:11 and 9:10 / 9:11.
		assertEquals(Map.of("ARRIVO", List.of(0, 1, 1, 0), "PARTENZA", List.of(0, 1, 1, 0)), perTipo);
	}

	/**
	 * Exports both trains to a temporary project folder and checks the simulator files: one per
	 * train, plus the index and the connections.
	 */
	@Test
	@Order(5)
	void microExportWritesTheSimulatorTimetableFiles() throws Exception {
		java.io.File project = Files.createTempDirectory("trilogy-timetable").toFile();
		com.cymelia.micro.MicroExport window = onEdt(() -> new com.cymelia.micro.MicroExport(base));
		onEdt(() -> {
			setText(window, "placeHolderCartellaTimetable", project.getPath());
			setText(window, "jTextListaTreni", "1001\n1003");
			call(window, "jButtonExportActionPerformed", (Object) null);
			return null;
		});
		java.io.File train1 = new java.io.File(project, "1001.train"), train2 = new java.io.File(project, "1003.train");
		// Waits up to a minute for both train files, then half a second more, because the index
		// and connections files are checked only once.
		long end = System.currentTimeMillis() + 60_000;
		while (!(train1.exists() && train2.exists()) && System.currentTimeMillis() < end) {
			Thread.sleep(300);
		}
		Thread.sleep(500);
		assertTrue(new java.io.File(project, "timetable.index").isFile(), "the index is written");
		assertTrue(new java.io.File(project, "timetable.connections").isFile(), "the connections are written");
		// The export's log windows are kept in logSet. Their label and text contents are joined to
		// explain a failure in the assertion message.
		String log = onEdt(() -> {
			StringBuilder b = new StringBuilder();
			for (Object frame : (java.util.Collection<?>) get(window, "logSet")) {
				b.append(text((java.awt.Component) frame));
			}
			return b.toString();
		});
		assertTrue(train1.isFile() && train2.isFile(), () -> "one file a train: " + Arrays.toString(project.list()) + " " + log);
		String xml = Files.readString(train1.toPath());
		assertTrue(xml.contains("trainNumber=\"1001\""), xml);
		// Each station's first mention must come after the previous one's, which follows the route
		// order Alfa, Beta, Gamma.
		assertTrue(xml.indexOf("Alfa") >= 0 && xml.indexOf("Alfa") < xml.indexOf("Beta") && xml.indexOf("Beta") < xml.indexOf("Gamma"),
				() -> "the stations in route order: " + xml);
		// 28800 is 1001's departure from Alfa, and 30060 = 28800 + 1260 is its arrival at Gamma.
		assertTrue(xml.contains("departureTime=\"28800\"") && xml.contains("arrivalTime=\"30060\""), xml);
		assertTrue(xml.contains("<controlPoint class=\"stationTrack\" track=\"I\" station=\"Beta\">"), "the stop on its track: " + xml);
		onEdt(() -> call(window, "dispose"));
	}

	/**
	 * Puts a directory where the index file should go, so writing the index fails, and checks that
	 * the export's log reports the failure and names the file.
	 */
	@Test
	@Order(5)
	void microExportShowsAFailureToWriteTheIndex() throws Exception {
		java.io.File project = Files.createTempDirectory("trilogy-timetable").toFile();
		// A folder in the way of the index file: writing the index fails.
		assertTrue(new java.io.File(project, "timetable.index").mkdir());
		com.cymelia.micro.MicroExport window = onEdt(() -> new com.cymelia.micro.MicroExport(base));
		onEdt(() -> {
			setText(window, "placeHolderCartellaTimetable", project.getPath());
			setText(window, "jTextListaTreni", "1001");
			call(window, "jButtonExportActionPerformed", (Object) null);
			return null;
		});
		String log = "";
		// Polls the log windows every 300 ms for up to 20 s until the failure text shows up.
		long end = System.currentTimeMillis() + 20_000;
		while (!log.contains("Export failed") && System.currentTimeMillis() < end) {
			Thread.sleep(300);
			log = onEdt(() -> {
				StringBuilder b = new StringBuilder();
				for (Object frame : (java.util.Collection<?>) get(window, "logSet")) {
					b.append(text((java.awt.Component) frame));
				}
				return b.toString();
			});
		}
		// An effectively final copy, so the assertion's message lambda can use it.
		String shown = log;
		assertTrue(shown.contains("Export failed") && shown.contains("timetable.index"), () -> "the failure is shown: " + shown);
		onEdt(() -> call(window, "dispose"));
	}

	/**
	 * Exporting into a folder that does not exist must stop with exactly one warning, whose text
	 * comes from the export's resource bundle in the program's language.
	 */
	@Test
	@Order(6)
	void microExportRefusesAFolderThatIsNotThere() throws Exception {
		com.cymelia.micro.MicroExport window = onEdt(() -> new com.cymelia.micro.MicroExport(base));
		// Cleared so that only this export's warning is counted.
		messages.clear();
		onEdt(() -> {
			setText(window, "placeHolderCartellaTimetable", "/nonexistent/project");
			call(window, "jButtonExportActionPerformed", (Object) null);
			window.dispose();
			return null;
		});
		assertEquals(1, messages.size(), () -> "one warning: " + messages);
		assertTrue(messages.get(0).contains(java.util.ResourceBundle.getBundle("com.cymelia.micro.testi", TrenoMain.lingua)
				.getString("MicroExport.cartellaProgettoNonValida")), () -> "" + messages);
	}

	/**
	 * Exports 1003 as a train template and checks that the file is written with the template class
	 * and times relative to the start.
	 */
	@Test
	@Order(8)
	void trainTemplatesExportWritesOneTemplateATrain() throws Exception {
		java.io.File project = Files.createTempDirectory("trilogy-templates").toFile();
		com.cymelia.micro.TrainTemplatesExport window = onEdt(() -> new com.cymelia.micro.TrainTemplatesExport(base));
		onEdt(() -> {
			setText(window, "placeHolderCartellaTimetable", project.getPath());
			setText(window, "jTextListaTreni", "1003");
			call(window, "jButtonExportActionPerformed", (Object) null);
			return null;
		});
		java.io.File template = new java.io.File(project, "1003.traintemplate");
		long end = System.currentTimeMillis() + 60_000;
		while (!template.exists() && System.currentTimeMillis() < end) {
			Thread.sleep(300);
		}
		Thread.sleep(500);
		assertTrue(template.isFile(), () -> "the template is written: " + Arrays.toString(project.list()));
		String xml = Files.readString(template.toPath());
		assertTrue(xml.contains("trainNumber=\"1003\"") && xml.contains("class=\"template\""), xml);
		// Times count from the departure at the origin.
		assertTrue(xml.contains("departureTime=\"0\"") && xml.contains("arrivalTime=\"1260\""), xml);
		onEdt(() -> call(window, "dispose"));
	}

	/**
	 * Divides 1001 at Beta and checks the two pieces: their stations, times, category, operator
	 * and running days. 1003 is left untouched.
	 */
	@Test
	@Order(7)
	void divisionSplitsATrainAtAnIntermediateStation() throws Exception {
		com.cymelia.dividetrains.gui.TrainDivisionFrame window = onEdt(
				() -> new com.cymelia.dividetrains.gui.TrainDivisionFrame(base));
		messages.clear();
		onEdt(() -> {
			setText(window, "jTextTreni", "1001");
			((javax.swing.JComboBox<?>) get(window, "jComboBoxLoc")).setSelectedItem("Beta");
			call(window, "onDivideClicked", (Object) null);
			window.dispose();
			return null;
		});
		InterfacciaOrario t = timetable();
		onEdt(() -> {
			// The pieces are named with the train number plus -I and -II.
			TrenoRiferimento primo = t.getTreni().getTrainByNumber("1001-I");
			TrenoRiferimento secondo = t.getTreni().getTrainByNumber("1001-II");
			assertNotNull(primo, () -> "first piece: " + messages);
			assertNotNull(secondo, () -> "second piece: " + messages);
			List<DatiPercorsoLocalita> p1 = t.getTreni().getPercorso(primo), p2 = t.getTreni().getPercorso(secondo);
			assertEquals(List.of(a, b), p1.stream().map(p -> p.idLocalita).toList());
			assertEquals(List.of(b, c), p2.stream().map(p -> p.idLocalita).toList());
			assertEquals(ORA1, p1.get(0).oraPartenza);
			// The second piece starts with Beta's departure, 28800 + 660 = 29460, and ends at
			// Gamma at 28800 + 1260.
			assertEquals(ORA1 + 660, p2.get(0).oraPartenza);
			assertEquals(ORA1 + 1260, p2.get(1).oraArrivo);
			assertEquals(t.getTreni().getCategoriaTreno(t1), t.getTreni().getCategoriaTreno(primo));
			assertEquals(t.getTreni().getGestoreTreno(t1), t.getTreni().getGestoreTreno(secondo));
			// The running days are compared by the length of the first periodicity's day array.
			assertEquals(t.getTreni().getPeriodicita(t1).get(0).occorrenze.length,
					t.getTreni().getPeriodicita(secondo).get(0).occorrenze.length);
			// The other train was not named, so it stays whole.
			assertEquals(3, t.getTreni().getPercorso(t2).size());
			return null;
		});
	}

	/**
	 * Adds a second Alfa-Beta arc and moves 1003 onto it with the line reroute, answering the path
	 * dialog through the watchdog.
	 */
	@Test
	@Order(10)
	void lineRerouteMovesTheTrainsOntoTheChosenArc() throws Exception {
		InterfacciaOrario t = timetable();
		// The new arc is on no line and serves as the alternative path.
		int ab2 = onEdt(() -> arco(t, t.getAnagrafiche().getGestori().getAll().get(0), a, b, "Alfa-Beta bis"));
		com.cymelia.bulkreroute2.BulkReroute window = onEdt(() -> new com.cymelia.bulkreroute2.BulkReroute(base));
		messages.clear();
		// When set, the watchdog selects this name in the path dialog's list and presses OK. It is
		// reset in finally so that later dialogs are closed, not answered.
		percorsoScelto = "Alfa-Beta bis";
		try {
			onEdt(() -> {
				@SuppressWarnings("unchecked")
				List<Integer> originale = (List<Integer>) get(window, "originalPath");
				originale.addAll(List.of(a, b));
				setText(window, "jTextAreaTrainsList", "1003");
				call(window, "onLineRerouteClicked", (Object) null);
				return null;
			});
		} finally {
			percorsoScelto = null;
		}
		onEdt(() -> {
			List<DatiPercorsoLocalita> percorso = t.getTreni().getPercorso(t2);
			assertEquals(ab2, percorso.get(0).datiPercorsoArco.idArco, () -> "rerouted on the second arc: " + messages);
			// Only the arc changes: the stations and the Beta-Gamma arc stay as they were.
			assertEquals(List.of(a, b, c), percorso.stream().map(p -> p.idLocalita).toList());
			assertEquals(bc, percorso.get(1).datiPercorsoArco.idArco);
			assertEquals(ab, t.getTreni().getPercorso(t1).get(0).datiPercorsoArco.idArco, "a train not listed keeps its arc");
			return null;
		});
	}

	/**
	 * Gives each view an invalid time window and checks that it opens nothing and shows exactly
	 * one message, its own text for that field.
	 */
	@Test
	@Order(9)
	void viewsRefuseAnInvalidTimeWindowWithTheirOwnMessage() throws Exception {
		java.util.ResourceBundle grafico = java.util.ResourceBundle.getBundle("com.cymelia.orarioGrafico.testi", TrenoMain.lingua);
		java.util.ResourceBundle binari = java.util.ResourceBundle.getBundle("com.cymelia.occupazioneBinari.testi", TrenoMain.lingua);
		ControlloOrarioGrafico graph = onEdt(() -> new ControlloOrarioGrafico(base));
		messages.clear();
		int finestre = onEdt(() -> {
			// The start hour must be below 24, so 24 is refused before any graph opens.
			setText(graph, "placeHolderOraInizio", "24");
			graph.jButtonCaricaActionPerformed(null);
			int n = ((Map<?, ?>) get(graph, "finestreOrariGraficiBase")).size();
			graph.close();
			return n;
		});
		assertEquals(0, finestre, "no graph for hour 24");
		assertTrue(messages.size() == 1 && messages.get(0).contains(grafico.getString("ControlloOrarioGrafico.oraInizioNonValida")),
				() -> "" + messages);
		com.cymelia.occupazioneBinari.OccupazioneBinari tracks = onEdt(
				() -> new com.cymelia.occupazioneBinari.OccupazioneBinari(base));
		messages.clear();
		int forms = onEdt(() -> {
			((javax.swing.JList<?>) get(tracks, "jListLocalita")).setSelectedValue("Beta", false);
			setText(tracks, "jTextOraInizio", "7");
			// A duration of 0 is refused the same way for track occupation.
			setText(tracks, "jTextDurata", "0");
			call(tracks, "jButtonCaricaActionPerformed", (Object) null);
			int n = ((Map<?, ?>) get(tracks, "occupazioneBinariForms")).size();
			tracks.close();
			return n;
		});
		assertEquals(0, forms, "no station window for a zero duration");
		assertTrue(messages.size() == 1 && messages.get(0).contains(binari.getString("OccupazioneBinari.durataNonValida")),
				() -> "" + messages);
	}

	/**
	 * Asks to reroute 1001 over a stretch it does not run. The reroute must report that no path
	 * matches and leave 1001's arcs as they were.
	 */
	@Test
	@Order(11)
	void rerouteOfAPathNoListedTrainRunsChangesNothing() throws Exception {
		java.util.ResourceBundle testi = java.util.ResourceBundle.getBundle("com.cymelia.base.orario.bulkreroute.testi", TrenoMain.lingua);
		InterfacciaOrario t = timetable();
		// The arc id of each stop, with 0 for Gamma's arrival, which has no arc, so the list can
		// be compared after the reroute.
		List<Integer> prima = onEdt(() -> t.getTreni().getPercorso(t1).stream().map(p -> p.datiPercorsoArco == null ? 0 : p.datiPercorsoArco.idArco).toList());
		com.cymelia.bulkreroute2.BulkReroute window = onEdt(() -> new com.cymelia.bulkreroute2.BulkReroute(base));
		messages.clear();
		onEdt(() -> {
			@SuppressWarnings("unchecked")
			List<Integer> originale = (List<Integer>) get(window, "originalPath");
			originale.addAll(List.of(c, b)); // 1001 runs A - B - C only
			setText(window, "jTextAreaTrainsList", "1001");
			call(window, "onLineRerouteClicked", (Object) null);
			return call(window, "dispose");
		});
		assertTrue(messages.size() == 1 && messages.get(0).contains(testi.getString("BulkReroute.noMatchingPathFound")),
				() -> "" + messages);
		assertEquals(prima, onEdt(() -> t.getTreni().getPercorso(t1).stream()
				.map(p -> p.datiPercorsoArco == null ? 0 : p.datiPercorsoArco.idArco).toList()));
	}

	/**
	 * Creates a train group named Navetta and exports it by name to an XML file, whose path the
	 * watchdog types into the save dialog.
	 */
	@Test
	@Order(12)
	void familiesExportWritesTheNamedTrainGroup() throws Exception {
		InterfacciaOrario t = timetable();
		String famiglia = "Navetta";
		// A new train group, as AutoTTTrainGroupCreator makes one.
		int idFamiglia = onEdt(() -> {
			int id = t.getFamiglie().creaFamiglia();
			t.getFamiglie().setDescrizione(id, famiglia);
			return id;
		});
		// The chooser is given this path without an extension, and the export writes it with
		// ".xml" added.
		java.io.File file = new java.io.File(Files.createTempDirectory("famiglie").toFile(), "famiglie");
		com.cymelia.famiglieImportExport.EsportaFamiglieFrame window = onEdt(
				() -> new com.cymelia.famiglieImportExport.EsportaFamiglieFrame(base));
		messages.clear();
		// The watchdog approves this file in the save dialog's file chooser instead of closing the
		// dialog.
		fileScelto = file;
		try {
			onEdt(() -> {
				setText(window, "jTextAreaNomiFamiglie", famiglia);
				call(window, "jButtonEsportaActionPerformed", (Object) null);
				return null;
			});
			java.io.File xml = new java.io.File(file.getPath() + ".xml");
			long end = System.currentTimeMillis() + 60_000;
			String fatto = java.util.ResourceBundle.getBundle("com.cymelia.famiglieImportExport.testi", TrenoMain.lingua)
					.getString("EsportaFamiglieFrame.completedMessage");
			// Waits up to a minute for the completion message before reading the file.
			while (messages.stream().noneMatch(m -> m.contains(fatto)) && System.currentTimeMillis() < end) {
				Thread.sleep(300);
			}
			assertTrue(xml.isFile(), () -> "the .xml file is written: " + famiglia + " " + messages);
			String testo = Files.readString(xml.toPath());
			// The XML must hold the group's description and the name of the code type it was
			// written under.
			assertTrue(testo.contains("<descrizione>" + famiglia + "</descrizione>") && testo.contains("Codice"), () -> idFamiglia + ": " + testo);
		} finally {
			fileScelto = null;
			onEdt(() -> call(window, "dispose"));
		}
	}

	/**
	 * Asks for the UIC 405 capacity with no line schematic opened. The result must stay null, with
	 * exactly one message saying the infrastructure file is missing.
	 */
	@Test
	@Order(13)
	void capacityRefusesToComputeWithoutALineSchematic() throws Exception {
		java.util.ResourceBundle testi = java.util.ResourceBundle.getBundle("com.cymelia.schemaLinee.UIC405.testi", TrenoMain.lingua);
		com.cymelia.schemaLinee.UIC405.UIC405 window = onEdt(() -> new com.cymelia.schemaLinee.UIC405.UIC405(base));
		messages.clear();
		Object risultato = onEdt(() -> {
			setText(window, "jTextOraInizio", "7");
			setText(window, "jTextDurata", "4");
			setDate(window, "datePickerData");
			call(window, "jButtonCalcolaActionPerformed", (Object) null);
			Object r = get(window, "uic405");
			window.dispose();
			return r;
		});
		// The groups of arcs come from the opened schematic: with none, nothing is computed.
		assertEquals(null, risultato);
		assertTrue(messages.size() == 1 && messages.get(0).contains(testi.getString("UIC405.missingInfraFile")),
				() -> "" + messages);
	}

	/**
	 * A timetable interface for base, fetched on the event thread. Tests call it again rather than
	 * keep one across views.
	 */
	InterfacciaOrario timetable() throws Exception {
		return onEdt(() -> TimetableFactory.getInstance(base, base));
	}

	/**
	 * Fields are found by name through get, so a renamed field makes the test fail with
	 * NoSuchFieldException.
	 */
	static void setText(Object window, String field, String text) throws Exception {
		((javax.swing.text.JTextComponent) get(window, field)).setText(text);
	}

	/** Wednesday 4 March 2026, day 62 of the scenario. */
	static void setDate(Object window, String field) throws Exception {
		((com.michaelbaranov.microba.calendar.DatePicker) get(window, field)).setDate(java.sql.Date.valueOf("2026-03-04"));
	}

	/**
	 * Looks the field up on the object's class, then on each superclass in turn. The first
	 * declaration found wins, so a subclass field hides a superclass field with the same name.
	 * Private fields are opened with setAccessible.
	 */
	static Object get(Object o, String name) throws Exception {
		for (Class<?> k = o.getClass(); k != null; k = k.getSuperclass()) {
			try {
				Field f = k.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// the superclass may declare it
			}
		}
		throw new NoSuchFieldException(name);
	}

	/**
	 * Invokes the first declared method, from the class upward, that has this name and this
	 * argument count. Argument types are not compared, so among overloads with the same count the
	 * one getDeclaredMethods lists first is called. Passing (Object) null gives one null argument,
	 * not a null array.
	 */
	static Object call(Object o, String name, Object... args) throws Exception {
		for (Class<?> k = o.getClass(); k != null; k = k.getSuperclass()) {
			for (Method m : k.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterCount() == args.length) {
					m.setAccessible(true);
					return m.invoke(o, args);
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	/**
	 * The body for onEdt: it returns a value and may throw checked exceptions, which Runnable
	 * cannot.
	 */
	interface EdtCall<T> {
		T call() throws Exception;
	}

	/**
	 * Queues the call on the event thread and waits up to 180 s; a timeout throws
	 * TimeoutException. Failures come back unwrapped, including the cause inside reflection's
	 * InvocationTargetException, so an assertion failing inside a view is thrown as itself. It
	 * must be called from the test thread: called on the event thread, it would wait for itself
	 * until the timeout.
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
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			// Covers a Throwable that is neither an Exception nor an Error.
			throw new AssertionError(cause);
		}
	}

	/** Closes modal messages (noting their text) so that nothing waits for a user. */
	void startWatchdog() {
		// Every 300 ms, scans the open windows for modal dialogs that are showing, skipping
		// licence-information and loading dialogs. It notes each dialog's text at once and handles
		// the dialog later on the event thread.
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
						SwingUtilities.invokeLater(() -> {
							// The file chooser comes first when fileScelto is set. Otherwise, with
							// no percorsoScelto, or when answer finds nothing to press, the dialog
							// is disposed.
							if (fileScelto != null && scegli(w)) {
								return;
							}
							if (percorsoScelto == null || !answer(w)) {
								w.dispose();
							}
						});
					}
				}
			}
		}, "modal-watchdog");
		// A daemon thread, so it does not hold the JVM open if watching is never cleared.
		t.setDaemon(true);
		t.start();
	}

	/** Approves fileScelto in the dialog's file chooser, if it has one. */
	boolean scegli(java.awt.Container k) {
		// Searches depth first. The first JFileChooser found gets fileScelto and is approved,
		// which closes its dialog as a user's choice would.
		for (java.awt.Component child : k.getComponents()) {
			if (child instanceof javax.swing.JFileChooser chooser) {
				chooser.setSelectedFile(fileScelto);
				chooser.approveSelection();
				return true;
			} else if (child instanceof java.awt.Container c && scegli(c)) {
				return true;
			}
		}
		return false;
	}

	/** Chooses percorsoScelto in the path list and presses OK, or presses the yes button. */
	boolean answer(java.awt.Container k) {
		try {
			// ConfirmDialog is recognised by its jButtonSi field. When the field is missing, get
			// throws, and the search goes on through the children.
			AbstractButton si = (AbstractButton) get(k, "jButtonSi"); // ConfirmDialog's yes
			if (si.isVisible()) {
				si.doClick();
				return true;
			}
		} catch (Exception e) {
			// not a ConfirmDialog
		}
		// Searches depth first. A JList gets percorsoScelto selected if it lists it, without
		// ending the search, and the first showing button labelled OK, Si, Sì, Yes or the look and
		// feel's yes text is clicked. So the path is selected only if its list comes before that
		// button in component order.
		for (java.awt.Component child : k.getComponents()) {
			if (child instanceof javax.swing.JList<?> list) {
				for (int i = 0; i < list.getModel().getSize(); i++) {
					if (percorsoScelto.equals(list.getModel().getElementAt(i))) {
						list.setSelectedIndex(i);
					}
				}
			} else if (child instanceof AbstractButton button && button.isShowing() && List.of("OK", "Si", "Sì", "Yes",
					String.valueOf(javax.swing.UIManager.getString("OptionPane.yesButtonText"))).contains(button.getText())) {
				button.doClick();
				return true;
			} else if (child instanceof java.awt.Container c && answer(c)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Joins, depth first, the message of each JOptionPane and the text of each JLabel and
	 * JTextArea, then trims the result. Other components add nothing, but their children are still
	 * searched.
	 */
	static String text(java.awt.Component k) {
		StringBuilder s = new StringBuilder();
		if (k instanceof javax.swing.JOptionPane) {
			s.append(((javax.swing.JOptionPane) k).getMessage()).append(' ');
		} else if (k instanceof javax.swing.JLabel) {
			s.append(((javax.swing.JLabel) k).getText()).append(' ');
		} else if (k instanceof javax.swing.JTextArea) {
			s.append(((javax.swing.JTextArea) k).getText()).append(' ');
		}
		if (k instanceof java.awt.Container) {
			for (java.awt.Component child : ((java.awt.Container) k).getComponents()) {
				s.append(text(child));
			}
		}
		return s.toString().trim();
	}

	// ---------------------------------------------------------------- timetable and network views

	static final int ORA13 = 13 * 3600, GIORNO62 = 62 * 86400;
	/** Two afternoon trains A - B - C, 25 minutes apart (2001 on track I at Beta, 2003 on II). */
	TrenoRiferimento t2001, t2003;

	/**
	 * Makes the afternoon trains once, as the setup makes its own, with 2001's running on 4 March as the running
	 * imports write it: 2 minutes late from Alfa, 3 at Beta and Gamma; on the line, at 13:01 and 13:06 on Alfa-Beta.
	 */
	void treniDelPomeriggio() throws Exception {
		// A non-null t2001 means the trains and their recorded running are already in the
		// database, so every test that needs them can call this method.
		if (t2001 != null) {
			return;
		}
		InterfacciaOrario t = timetable();
		onEdt(() -> {
			t2001 = t.getTreni().creaTrenoConPercorso("2001", percorso(ORA13, binario1));
			// 2003 leaves 1500 s later, at 13:25, and stops at Beta from 13:35 on track II.
			t2003 = t.getTreni().creaTrenoConPercorso("2003", percorso(ORA13 + 1500, binario2));
			for (TrenoRiferimento treno : List.of(t2001, t2003)) {
				t.getTreni().impostaPeriodicitaPredefinita(treno);
				t.getTreni().setCategoria(treno, t.getAnagrafiche().getCategorieTreno().getAll().get(0).getID());
				t.getTreni().setGestore(treno, t.getAnagrafiche().getGestori().getAll().get(0).getID());
			}
			assertEquals(SaveResult.OK, t.save());
			return null;
		});
		int id = t2001.getIDTreno();
		// 2001's recorded running on day 62, written straight to the tables. Pass 1 leaves 120 s
		// late, pass 2 arrives and leaves 180 s late, and pass 3 arrives 180 s late. The
		// diagnostics tests read these differences back as delays in seconds.
		sql("INSERT INTO \"tblCircolato\" (\"IDTreno\", \"Passaggio\", \"Giornata\", \"DifferenzaPartenza\", \"DifferenzaArrivo\")"
				+ " VALUES (?, 1, 62, 120, NULL), (?, 2, 62, 180, 180), (?, 3, 62, NULL, 180)", id, id, id);
		// Two positions on Alfa-Beta: progressive 0 at 46860 (13:01), and 5000, half the arc's
		// 10000, at 47160 (13:06).
		sql("INSERT INTO \"tblCircolatoLinea\" (\"IDTreno\", \"Giornata\", \"IDArco\", \"Progressiva\", \"Ora\")"
				+ " VALUES (?, 62, ?, 0, ?), (?, 62, ?, 5000, ?)", id, ab, ORA13 + 60, id, ab, ORA13 + 360);
	}

	/** Runs a statement on the test database with its values as parameters; the rows read, if any. */
	static List<List<Object>> sql(String query, Object... valori) throws Exception {
		// Opens a new connection for each call and closes it afterwards. Values bind by position
		// from 1. When the statement yields no result set, as INSERT and DELETE do, the returned
		// list is empty.
		try (Connection k = DriverManager.getConnection("jdbc:postgresql://" + HOST + "/" + DB, USER, "");
				java.sql.PreparedStatement ps = k.prepareStatement(query)) {
			for (int i = 0; i < valori.length; i++) {
				ps.setObject(i + 1, valori[i]);
			}
			List<List<Object>> righe = new ArrayList<>();
			if (ps.execute()) {
				try (java.sql.ResultSet rs = ps.getResultSet()) {
					while (rs.next()) {
						List<Object> riga = new ArrayList<>();
						// Each row keeps every column, in select order, as the objects the driver
						// returns.
						for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) {
							riga.add(rs.getObject(c));
						}
						righe.add(riga);
					}
				}
			}
			return righe;
		}
	}

	/**
	 * Adds track III at Beta through the station layout panel, saves the scenario and reads Beta's
	 * track names and positions from the database.
	 */
	@Test
	@Order(2501)
	void stationLayoutOpensAndAddsATrack() throws Exception {
		com.cymelia.layoutStazione.LayoutStazione window = onEdt(() -> new com.cymelia.layoutStazione.LayoutStazione(base));
		onEdt(() -> {
			((javax.swing.JComboBox<?>) get(window, "jComboBoxStazione")).setSelectedItem("Beta");
			// What the add-track button does with the name typed.
			call(get(window, "layoutStazionePanel"), "aggiungiBinario", "III");
			call(window, "aggiornaTabellaDatiBinario");
			window.close();
			return null;
		});
		// The program writes the changes when the scenario is saved.
		InterfacciaOrario t = timetable();
		// The new track reaches the database only through this save.
		assertEquals(SaveResult.OK, onEdt(() -> t.save()));
		Map<Object, Object> binari = new java.util.TreeMap<>();
		// DISTINCT keeps a track with more than one name row from showing up more than once. The
		// TreeMap holds name to position.
		for (List<Object> riga : sql("SELECT DISTINCT c.\"Nome\", b.\"Posizione\" FROM \"tblBinarioStazione\" b JOIN \"tblBinarioStazioneCodice\" c"
				+ " USING (\"IDBinarioStazione\") WHERE b.\"IDLocalita\" = ?", b)) {
			binari.put(riga.get(0), riga.get(1));
		}
		assertEquals(Map.of("I", 1, "II", 2, "III", 3), binari, "the new track below the others");
	}

	/**
	 * Draws the line running history for 13 to 15 on the test day with and without 2001's recorded
	 * positions. The pixels where the two drawings differ must fall between 13:00 and 13:10.
	 */
	@Test
	@Order(2502)
	void lineRunningHistoryDrawsTheRecordedPositions() throws Exception {
		treniDelPomeriggio();
		ControlloCircolatoLinea window = onEdt(() -> new ControlloCircolatoLinea(base));
		double[] xs = onEdt(() -> {
			((JList<?>) get(window, "jListCorridoi")).setSelectedValue("Linea", false);
			setText(window, "placeHolderOraInizio", "13");
			setText(window, "placeHolderDurata", "2");
			setDate(window, "datePickerData");
			call(window, "jButtonCaricaActionPerformed", (Object) null);
			CircolatoLinea grafico = (CircolatoLinea) ((Map<?, ?>) get(window, "orariGraficiBase")).get(idCorridoio);
			LayerContenutoCircolatoLinea contenuto = (LayerContenutoCircolatoLinea) get(get(grafico, "layerOrarioGrafico"), "layerContenuto");
			BufferedImage con = new BufferedImage(1200, 800, BufferedImage.TYPE_INT_ARGB);
			contenuto.disegna(con.createGraphics()); // the first drawing measures the labels
			con = new BufferedImage(1200, 800, BufferedImage.TYPE_INT_ARGB);
			contenuto.disegna(con.createGraphics());
			// Emptying the recorded running and painting again gives the same drawing without the
			// positions.
			grafico.setCircolatoLinea(new java.util.HashMap<>());
			BufferedImage senza = new BufferedImage(1200, 800, BufferedImage.TYPE_INT_ARGB);
			contenuto.disegna(senza.createGraphics());
			// The columns where the two drawings differ, and where 13:00 and 13:10 fall.
			double primo = Double.MAX_VALUE, ultimo = -1;
			// The leftmost and rightmost columns where the two drawings differ bound what the
			// records added. The records are at 13:01 and 13:06, so both columns must lie within 2
			// pixels of the x for 13:00 and 13:10 on day 62.
			for (int x = 0; x < con.getWidth(); x++) {
				for (int y = 0; y < con.getHeight(); y++) {
					if (con.getRGB(x, y) != senza.getRGB(x, y)) {
						primo = Math.min(primo, x);
						ultimo = Math.max(ultimo, x);
					}
				}
			}
			double[] r = { primo, ultimo, contenuto.getXSuPannello(contenuto.getTransform(), GIORNO62 + ORA13),
					contenuto.getXSuPannello(contenuto.getTransform(), GIORNO62 + ORA13 + 600) };
			window.close();
			return r;
		});
		assertTrue(xs[1] >= 0, "the recorded positions are drawn");
		assertTrue(xs[0] >= xs[2] - 2 && xs[1] <= xs[3] + 2, () -> "between 13:00 and 13:10: " + Arrays.toString(xs));
	}

	/**
	 * Loads Beta's running track occupation for 13 to 15 on the test day and lists each
	 * occupation's track and arrival, then the stay recorded for 2001.
	 */
	@Test
	@Order(2503)
	void runningTrackOccupationKeepsToTheChosenHours() throws Exception {
		treniDelPomeriggio();
		com.cymelia.occupazioneBinari.OccupazioneBinariCircolato window = onEdt(
				() -> new com.cymelia.occupazioneBinari.OccupazioneBinariCircolato(base));
		List<String> occupazioni = onEdt(() -> {
			((javax.swing.JComboBox<?>) get(window, "jComboBoxStazione")).setSelectedItem("Beta");
			setText(window, "jTextOraInizio", "13");
			setText(window, "jTextDurata", "2");
			setDate(window, "datePickerDataFrom");
			setDate(window, "datePickerDataTo");
			call(window, "jButtonCaricaActionPerformed", (Object) null);
			Object panel = get(get(window, "occupazioneBinariForm"), "occupazioneBinariPanel");
			List<String> r = new ArrayList<>();
			for (Object o : (List<?>) get(panel, "listaOccupazioniBinario")) {
				List<?> arrivi = (List<?>) get(o, "descrittoreArrivo");
				r.add(get(o, "idBinarioPiazzamento") + "@" + (arrivi.isEmpty() ? null : get(arrivi.get(0), "ora")));
			}
			// Only the occupation strings are sorted; the recorded stays are added after them.
			Collections.sort(r);
			// 2001's recorded stay at Beta: 3 minutes late on 4 March.
			for (Map<?, ?> giorni : ((Map<?, Map<?, ?>>) get(panel, "mapArriviPartenzeCircolato")).values()) {
				giorni.forEach((giorno, p) -> r.add(giorno + ":" + ((com.cymelia.fondamentali.Pair<?, ?>) p).getFirst() + "-"
						+ ((com.cymelia.fondamentali.Pair<?, ?>) p).getSecond()));
			}
			call(window, "close");
			return r;
		});
		// At most three occupations: the two afternoon trains, plus at most one more, so the
		// chosen hours keep the morning trains out.
		assertTrue(occupazioni.size() <= 3, () -> occupazioni.size() + " occupations");
		// Planned arrivals at Beta: 2001 at day 62 + 13:10, 2003 at ORA13 + 1500 + 600 = ORA13 +
		// 2100. 2001's recorded stay, 3 minutes late, runs from 13:13 to 13:14, ORA13 + 780 to
		// ORA13 + 840.
		assertEquals(List.of(binario1 + "@" + (GIORNO62 + ORA13 + 600), binario2 + "@" + (GIORNO62 + ORA13 + 2100),
				"62:" + (ORA13 + 780) + "-" + (ORA13 + 840)), occupazioni);
	}

	/**
	 * Computes the forward headway at Alfa for 13 to 15 on the test day, in one-hour intervals,
	 * and reads Alfa's row.
	 */
	@Test
	@Order(2504)
	void headwayLandsInTheIntervalOfItsTrains() throws Exception {
		treniDelPomeriggio();
		com.cymelia.diagrammaUtilizzo.TrainInterval window = onEdt(() -> new com.cymelia.diagrammaUtilizzo.TrainInterval(base));
		List<Integer> headway = onEdt(() -> {
			((AbstractButton) get(window, "jRadioButtonStation")).setSelected(true);
			((javax.swing.JComboBox<?>) get(window, "jComboBoxElement")).setSelectedItem("Alfa");
			setDate(window, "datePicker1");
			setText(window, "jTextFieldBeginHour", "13");
			setText(window, "jTextFieldTimeSpan", "2");
			setText(window, "jTextFieldHourlyInterval", "3600");
			((AbstractButton) get(window, "jRadioButtonForward")).setSelected(true);
			call(window, "jButtonCalculateHeadwayActionPerformed", (Object) null);
			org.jfree.data.category.DefaultCategoryDataset dati = (org.jfree.data.category.DefaultCategoryDataset) get(window, "datasetTabella");
			List<Integer> r = new ArrayList<>();
			for (int k = 0; k < dati.getColumnCount(); k++) {
				// The dataset row is keyed by the station id as text.
				r.add(dati.getValue(String.valueOf(a), dati.getColumnKey(k)).intValue());
			}
			window.dispose();
			return r;
		});
		// Departures from Alfa at 13:00 and 13:25: 25 minutes in 13-14, none in 14-15.
		assertEquals(List.of(25, 0), headway);
	}

	/**
	 * Runs network diagnostics with only the two dates set and reads the mean delay entering each
	 * arc from the result form.
	 */
	@Test
	@Order(2505)
	void networkDiagnosticsWithItsDefaultsGiveTheMeanDelay() throws Exception {
		treniDelPomeriggio();
		com.cymelia.graforete.DiagnosticaRete window = onEdt(() -> new com.cymelia.graforete.DiagnosticaRete(base));
		onEdt(() -> {
			setDate(window, "datePickerDa");
			setDate(window, "datePickerA");
			call(window, "calcola"); // its compute button, every other value left at its default
			return null;
		});
		// The computation runs on DiagnosticaReteWorker threads. Each one found running is joined
		// for up to a minute before the form is read.
		for (Thread worker : Thread.getAllStackTraces().keySet()) {
			if (worker instanceof com.cymelia.graforete.DiagnosticaReteWorker) {
				worker.join(60_000);
			}
		}
		Map<Object, Object> ritardoMedio = onEdt(() -> {
			// The results open in a separate form window, found among the showing windows.
			Window form = Arrays.stream(Window.getWindows()).filter(w -> w instanceof com.cymelia.graforete.DiagnosticaReteForm && w.isShowing())
					.findFirst().get();
			Object tm = get(form, "drTM2");
			Map<Object, Object> r = new java.util.TreeMap<>();
			// Row i of drTM2 pairs the arc name archi[i] with the mean delay lmArr[i]. Only 2001
			// has records: it leaves Alfa 120 s late and Beta 180 s late, which are the delays
			// entering the two arcs.
			List<?> archi = (List<?>) get(tm, "archi"), medie = (List<?>) get(tm, "lmArr");
			for (int i = 0; i < archi.size(); i++) {
				r.put(archi.get(i), medie.get(i));
			}
			form.dispose();
			window.dispose();
			return r;
		});
		// The mean delay entering each arc of 2001's route, in seconds as recorded.
		assertEquals(Map.of("Alfa - Beta", 120.0, "Beta - Gamma", 180.0), ritardoMedio);
	}

	/**
	 * Adds a Beta-Gamma arc on no line and picks it as the single step of a reroute rule from
	 * Beta. The new path table must show one row with an empty line column.
	 */
	@Test
	@Order(2506)
	void bulkReroutePathTableShowsAnArcOnNoLine() throws Exception {
		InterfacciaOrario t = timetable();
		int bc2 = onEdt(() -> {
			// The reroute lists stations only: the location type becomes one, as its registry window makes it.
			t.getDatiBase().getTipiDiLocalita().getElenco().get(0).setStazione();
			// The new arc has no idLinea, which is why the table's line column is empty for it.
			int arco = arco(t, t.getAnagrafiche().getGestori().getAll().get(0), b, c, "Beta-Gamma bis");
			assertEquals(SaveResult.OK, t.save());
			return arco;
		});
		com.cymelia.bulkreroute.BulkRerouteFrame window = onEdt(() -> new com.cymelia.bulkreroute.BulkRerouteFrame(base));
		List<Object> riga = onEdt(() -> {
			// A new rule (as its button makes it once named) from Beta, then the arc on no line from the list.
			call(get(window, "rulesModel"), "createRule", "Deviazione");
			((JList<?>) get(window, "jListRules")).setSelectedIndex(0);
			((com.cymelia.fondamentali.combo.LocalitaComboBox) get(window, "localitaProvenienzaComboBoxModel")).selectById(b);
			JList<?> archi = (JList<?>) get(window, "jListChooseNewPath");
			// Selects the list entry whose arc index is the new arc.
			for (int i = 0; i < archi.getModel().getSize(); i++) {
				if (((com.cymelia.bulkreroute.RerouteEdge) archi.getModel().getElementAt(i)).getArcIndex() == bc2) {
					archi.setSelectedIndex(i);
				}
			}
			call(window, "appendChoosePathEdge"); // what Enter or a double click on the list does
			javax.swing.JTable tabella = (javax.swing.JTable) get(window, "jTableNewPath");
			// The row count and the line column, index 1, of the first row.
			List<Object> r = Arrays.asList(tabella.getRowCount(), tabella.getValueAt(0, 1));
			window.dispose();
			return r;
		});
		assertEquals(Arrays.asList(1, ""), riga, "one step, on no line");
	}

	/**
	 * Creates an everyday service, and on it an hourly train group running Alfa-Beta-Gamma, then
	 * adds the service to the grid diagram. The train group must be drawn over both arcs.
	 */
	@Test
	@Order(2507)
	void gridDiagramDrawsTheFamilyOfTheChosenService() throws Exception {
		InterfacciaOrario t = timetable();
		int idFamiglia = onEdt(() -> {
			// A service every day, as the periodicity editor makes it, and an hourly train group on it.
			com.cymelia.strutture.DatiPeriodicitaServizio servizio = (com.cymelia.strutture.DatiPeriodicitaServizio) t.getServizi()
					.createService("Orario cadenzato", "OC");
			com.cymelia.strutture.DatiPeriodicitaCodice tuttiIGiorni = new com.cymelia.strutture.DatiPeriodicitaCodice(servizio);
			// Every day in the code's array is set to true.
			Arrays.fill(tuttiIGiorni.codice, true);
			assertTrue(servizio.setPeriodicitaCodici(List.of(tuttiIGiorni)));
			int id = t.getFamiglie().creaFamiglia();
			t.getFamiglie().setDescrizione(id, "Cadenzato");
			LinkedList<com.cymelia.strutture.DatiFamigliaPercorsoLocalita> percorso = new LinkedList<>();
			// Each row holds a station, the arc leaving it and that arc's inverse. Gamma ends the
			// route, and its zeros are never read because i < 2 skips it.
			int[][] fermate = { { a, ab, ba }, { b, bc, cb }, { c, 0, 0 } };
			for (int i = 0; i < 3; i++) {
				com.cymelia.strutture.DatiFamigliaPercorsoLocalita f = new com.cymelia.strutture.DatiFamigliaPercorsoLocalita();
				f.idFamiglia = id;
				f.passaggio = i + 1;
				f.idLocalita = fermate[i][0];
				f.tipoPassaggio = i == 0 ? TipoPassaggio.PARTENZA : i == 1 ? TipoPassaggio.FERMATA : TipoPassaggio.ARRIVO;
				// Times are relative: Alfa departs at 0, Beta is 600 to 660, and Gamma is reached
				// at 1200.
				f.oraArrivo = i == 0 ? null : i * 600;
				f.oraPartenza = i == 2 ? null : i * 660;
				if (i < 2) {
					f.datiFamigliaPercorsoArco = new com.cymelia.strutture.DatiFamigliaPercorsoArco();
					f.datiFamigliaPercorsoArco.idArco = fermate[i][1];
					f.datiFamigliaPercorsoArco.idArcoInverso = fermate[i][2];
				}
				percorso.add(f);
			}
			t.getFamiglie().setPercorso(id, percorso);
			// A cadence of 3600 s gives one train an hour.
			t.getFamiglie().setCadenza(id, 3600);
			com.cymelia.strutture.DatiPeriodicitaFamiglia periodicita = new com.cymelia.strutture.DatiPeriodicitaFamiglia();
			periodicita.idFamiglia = id;
			periodicita.daPassaggio = 1;
			periodicita.idServizio = servizio.idServizio;
			t.getFamiglie().setPeriodicita(new LinkedList<>(List.of(periodicita)));
			assertEquals(SaveResult.OK, t.save());
			return id;
		});
		com.cymelia.reticolare2.Reticolare window = onEdt(() -> new com.cymelia.reticolare2.Reticolare(base));
		Map<?, ?> archiPerFamiglia = onEdt(() -> {
			Object layer = get(window, "layerReticolare");
			for (int localita : new int[] { a, b, c }) {
				// Calls the layer directly with each station id, the step a click takes once a
				// location is chosen.
				call(layer, "aggiungiLocalita", localita); // what a click does once a location is chosen
			}
			// The add-service dialog, its list and its button.
			java.lang.reflect.Constructor<?> k = Class.forName("com.cymelia.reticolare2.AggiungiServizio")
					.getDeclaredConstructor(com.cymelia.reticolare2.Reticolare.class, int.class);
			// The dialog's constructor is not public, so it is opened by reflection with the
			// window and the code type id. Its content pane holds the service list inside a scroll
			// pane at index 0 and the confirm button at index 1.
			k.setAccessible(true);
			javax.swing.JDialog dialogo = (javax.swing.JDialog) k.newInstance(window, codice.getID());
			JList<?> servizi = (JList<?>) ((javax.swing.JScrollPane) dialogo.getContentPane().getComponent(0)).getViewport().getView();
			List<Object> nomi = new ArrayList<>();
			for (int i = 0; i < servizi.getModel().getSize(); i++) {
				nomi.add(servizi.getModel().getElementAt(i));
			}
			servizi.setSelectedIndex(nomi.indexOf("Orario cadenzato"));
			((AbstractButton) dialogo.getContentPane().getComponent(1)).doClick();
			// Copied so the map can be read after the window is disposed.
			Map<?, ?> r = new java.util.HashMap<>((Map<?, ?>) get(layer, "mapFamigliaArchiEsterni"));
			window.dispose();
			return r;
		});
		assertTrue(archiPerFamiglia.containsKey(idFamiglia), () -> "the train group is drawn: " + archiPerFamiglia);
		// The first map in the group's list has one entry per arc of its route.
		assertEquals(2, ((Map<?, ?>) ((List<?>) archiPerFamiglia.get(idFamiglia)).get(0)).size(), "Alfa - Beta and Beta - Gamma");
	}

	// ---------------------------------------------------------------- intervals shorter than an hour

	@Test
	@Order(3401)
	void capacityFillsTheLaterHalfHours() throws Exception {
		// 12 to 14 in 1800 s intervals gives four columns, 12:00, 12:30, 13:00 and 13:30. Both
		// departures from Alfa, at 13:00 and 13:25, fall into the third, and the later intervals
		// must be filled like the first.
		treniDelPomeriggio();
		com.cymelia.diagrammaUtilizzo.TrainInterval window = onEdt(() -> new com.cymelia.diagrammaUtilizzo.TrainInterval(base));
		List<Integer> partenze = onEdt(() -> {
			((AbstractButton) get(window, "jRadioButtonStation")).setSelected(true);
			((javax.swing.JComboBox<?>) get(window, "jComboBoxElement")).setSelectedItem("Alfa");
			setDate(window, "datePicker1");
			setText(window, "jTextFieldBeginHour", "12");
			setText(window, "jTextFieldTimeSpan", "2");
			setText(window, "jTextFieldHourlyInterval", "1800");
			((AbstractButton) get(window, "jRadioButtonForward")).setSelected(true);
			call(window, "jButtonCalculateCapacityActionPerformed", (Object) null);
			org.jfree.data.category.DefaultCategoryDataset dati = (org.jfree.data.category.DefaultCategoryDataset) get(window, "datasetTabella");
			List<Integer> r = new ArrayList<>();
			for (int k = 0; k < dati.getColumnCount(); k++) {
				r.add(dati.getValue(String.valueOf(a), dati.getColumnKey(k)).intValue());
			}
			window.dispose();
			return r;
		});
		// Departures from Alfa at 13:00 and 13:25, both in the half hour from 13:00.
		assertEquals(List.of(0, 0, 2, 0), partenze);
	}

	// ---------------------------------------------------------------- a reroute and the operating days

	/** Rerouting A-B of a train by C adds a stop, so its operating days section from B starts one pass later. */
	@Test
	@Order(9501)
	void rerouteMovesTheDaysSectionWithItsStop() throws Exception {
		InterfacciaOrario t = timetable();
		List<Integer> sezioni = onEdt(() -> {
			int ac = arco(t, t.getAnagrafiche().getGestori().getAll().get(0), a, c, "Alfa-Gamma");
			TrenoRiferimento treno = t.getTreni().creaTrenoConPercorso("9501", percorso(ORA13 + 3600, binario1));
			// One flag per scenario day. There are two sections, from pass 1 and from pass 2
			// (Beta), both running every day.
			boolean[] giorni = new boolean[base.scenario.durata];
			Arrays.fill(giorni, true);
			t.getTreni().impostaPeriodicita(treno, new LinkedList<>(List.of(new com.cymelia.strutture.DatiPeriodicitaTreno(treno, 1, giorni),
					new com.cymelia.strutture.DatiPeriodicitaTreno(treno, 2, giorni))));
			// Replaces the stretch between passes 1 and 2, Alfa-Beta, with Alfa-Gamma then
			// Gamma-Beta. Gamma becomes pass 2 and Beta moves to pass 3, so the section from pass
			// 2 must become 3.
			t.getTreni().aggiungiArchi(treno, 1, 2, List.of(t.getRete().getArchi().get(ac), t.getRete().getArchi().get(cb)));
			List<Integer> r = t.getTreni().getPeriodicita(treno).stream().map(p -> p.daPassaggio).toList();
			// The train and the extra arc are removed before returning, and nothing here is saved.
			t.getTreni().eliminaTreno(treno);
			assertTrue(t.getRete().eliminaArco(ac));
			return r;
		});
		assertEquals(List.of(1, 3), sezioni, "the section from B follows B to pass 3");
	}

	/**
	 * The tabular timetable's order (ComparatorePercorso, as OrarioTabellare builds it) of two trains
	 * with no corridor station in common: 1001 seen only leaving Alfa at 08:00, 1003 only ending at
	 * Gamma at 09:21, with no departure there. The earlier one, 1001, comes first.
	 */
	@Test
	@Order(6601)
	void corridorOrderOfTrainsWithNoStationInCommon() throws Exception {
		com.cymelia.localita.StationStop alfa = new com.cymelia.localita.StationStop();
		alfa.train = t1;
		alfa.station = a;
		// Departure and arrival are absolute seconds; 1003's arrival at Gamma is 32400 + 1260 =
		// 33660.
		alfa.absoluteDeparture = ORA1;
		com.cymelia.localita.StationStop gamma = new com.cymelia.localita.StationStop();
		gamma.train = t2;
		gamma.station = c;
		gamma.absoluteArrival = ORA2 + 1260;
		java.util.HashMap<TrenoRiferimento, LinkedList<com.cymelia.localita.StationStop>> visti = new java.util.HashMap<>();
		visti.put(t1, new LinkedList<>(List.of(alfa)));
		visti.put(t2, new LinkedList<>(List.of(gamma)));
		List<TrenoRiferimento> ordine = new ArrayList<>(List.of(t2, t1));
		// The comparator takes the corridor's station order and each train's stops as seen on it.
		// The list starts as 1003, 1001, so the sort must swap them.
		ordine.sort(new com.cymelia.orarioTabellare.ComparatorePercorso(new LinkedList<>(List.of(a, b, c)), visti));
		assertEquals(List.of(t1, t2), ordine);
	}

	/**
	 * The recorded running read from the database for the graphic timetable's history
	 * (TracceCircolato): 1001 on day 163 leaves Alfa on time and reaches Gamma two minutes late,
	 * with nothing recorded at Beta. Beta is filled at its share of the running time, ten of twenty
	 * minutes: one minute late.
	 */
	@Test
	@Order(6602)
	void runningHistoryFillsAStopWithNoRecord() throws Exception {
		// Records for day 163: pass 1 leaves on time, pass 3 arrives 120 s late, and pass 2 has no
		// record.
		int id = t1.getIDTreno();
		sql("INSERT INTO \"tblCircolato\" (\"IDTreno\", \"Passaggio\", \"Giornata\", \"DifferenzaPartenza\", \"DifferenzaArrivo\")"
				+ " VALUES (?, 1, 163, 0, NULL), (?, 3, 163, NULL, 120)", id, id);
		InterfacciaOrario t = timetable();
		List<String> archi = onEdt(() -> {
			// A TreeSet holding one stop of 1001 is the set of trains whose running is read.
			java.util.TreeSet<com.cymelia.localita.StationStop> treni = new java.util.TreeSet<>();
			com.cymelia.localita.StationStop fermata = new com.cymelia.localita.StationStop();
			fermata.train = t1;
			treni.add(fermata);
			List<String> r = new ArrayList<>();
			// One element per arc of 1001's route, with its entry and exit delays. Arc 1 leaves
			// Alfa at 0 and reaches Beta at 60. Arc 2 leaves at 60 and reaches Gamma at 120.
			for (ElementoPercorsoArcoRelativo e : TracceCircolato.getCircolatiArco(t, treni, new ArrayList<>(), 10000,
					java.util.Set.of(163), new DBConnector(base.trenoMain.connection, base.scenario.idScenario))) {
				r.add(e.passaggio + " " + e.differenzaIngresso + " " + e.differenzaUscita);
			}
			return r;
		});
		// Removes the day 163 records so that later tests read only the day 62 running.
		sql("DELETE FROM \"tblCircolato\" WHERE \"Giornata\" = 163");
		assertEquals(List.of("1 0 60", "2 60 120"), archi);
	}

	/**
	 * Bulk edit, families tab, over the whole route of the hourly train group of
	 * gridDiagramDrawsTheFamilyOfTheChosenService: the family editor's table shows the maximum speed
	 * columns, forward and inverse, after the setting speeds, and takes a value in them.
	 */
	@Test
	@Order(9701)
	void familyBulkEditShowsTheMaximumSpeedColumns() throws Exception {
		java.util.ResourceBundle testi = java.util.ResourceBundle.getBundle("com.cymelia.base.orario.bulkedit.testi", TrenoMain.lingua);
		com.cymelia.bulkedit.PathSelectionFrame window = onEdt(() -> new com.cymelia.bulkedit.PathSelectionFrame(base));
		List<Object> colonne = onEdt(() -> {
			@SuppressWarnings("unchecked")
			List<Integer> percorso = (List<Integer>) get(window, "path");
			// The whole route, Alfa to Gamma, is the path to edit.
			percorso.addAll(List.of(a, b, c));
			((javax.swing.JTabbedPane) get(window, "tabs")).setSelectedIndex(1);
			// The families tab at index 1 takes train group names. "Cadenzato" is the group made
			// in the grid diagram test, which runs earlier in the order.
			setText(window, "groupsText", "Cadenzato");
			call(window, "openEditor"); // the edit button
			Window editor = Arrays.stream(Window.getWindows())
					.filter(w -> w instanceof com.cymelia.bulkedit.FamigliaBulkEditor && w.isShowing()).findFirst().get();
			javax.swing.JTable tabella = (javax.swing.JTable) get(editor, "jTableEditor");
			List<Object> r = new ArrayList<>();
			r.add(tabella.getColumnCount());
			// Columns from index 14 on come after the setting speeds. With 16 columns, they are
			// exactly the forward and inverse maximum speed columns.
			for (int k = 14; k < tabella.getColumnCount(); k++) {
				r.add(tabella.getColumnName(k));
			}
			// The last column must take a value in the first row.
			r.add(tabella.isCellEditable(0, tabella.getColumnCount() - 1));
			editor.dispose();
			window.dispose();
			return r;
		});
		assertEquals(Arrays.asList(16, testi.getString("BulkEditorFamiglieTableModel.velocitaMassima"),
				testi.getString("BulkEditorFamiglieTableModel.velocitaMassimaInversa"), true), colonne);
	}

	/** The loading layer's cancel cross stays where it is drawn however often the mouse hit-tests it. */
	@Test
	@Order(5323)
	void loadingCrossStaysPutWhenHitTested() throws Exception {
		com.cymelia.reticolare2.Reticolare window = onEdt(() -> new com.cymelia.reticolare2.Reticolare(base));
		List<Object> forme = onEdt(() -> {
			com.cymelia.fondamentali.grafica.LayerPanel pannello = (com.cymelia.fondamentali.grafica.LayerPanel) get(window, "pannelloGrafico");
			// Shows the loading layer. Its handle's containing shapes are asked for twice, as
			// repeated hit tests would ask, and the bounds must match both times.
			pannello.setInCaricamento("Caricamento");
			Object handle = get(pannello.getLayerCaricamento(), "handle");
			List<Object> r = new ArrayList<>();
			for (int i = 0; i < 2; i++) {
				r.add(((java.awt.Shape) ((java.util.Collection<?>) call(handle, "getShapeContenitrici")).iterator().next()).getBounds2D());
			}
			window.dispose();
			return r;
		});
		assertEquals(forme.get(0), forme.get(1));
	}

	/**
	 * The network diagnostics tables show their numbers through their own renderer, under the Metal
	 * look and feel of the visual options too: the mean delays entering each arc with three decimals,
	 * the initial delays (both green) in the colour the worker gave them.
	 */
	@Test
	@Order(5325)
	void networkDiagnosticsShowTheirNumbersThroughTheirRenderer() throws Exception {
		treniDelPomeriggio();
		// The look and feel in use is kept so that it can be restored afterwards.
		javax.swing.LookAndFeel tema = javax.swing.UIManager.getLookAndFeel();
		com.cymelia.graforete.DiagnosticaRete window = onEdt(() -> {
			// Metal is set before the window is built, so its tables are created under Metal.
			javax.swing.UIManager.setLookAndFeel(new javax.swing.plaf.metal.MetalLookAndFeel());
			com.cymelia.graforete.DiagnosticaRete w = new com.cymelia.graforete.DiagnosticaRete(base);
			setDate(w, "datePickerDa");
			setDate(w, "datePickerA");
			call(w, "calcola");
			return w;
		});
		for (Thread worker : Thread.getAllStackTraces().keySet()) {
			if (worker instanceof com.cymelia.graforete.DiagnosticaReteWorker) {
				worker.join(60_000);
			}
		}
		List<String> celle = onEdt(() -> {
			// Restored on the event thread before the cells are read.
			javax.swing.UIManager.setLookAndFeel(tema);
			Window form = Arrays.stream(Window.getWindows()).filter(w -> w instanceof com.cymelia.graforete.DiagnosticaReteForm && w.isShowing())
					.findFirst().get();
			javax.swing.JTable tabella = (javax.swing.JTable) get(form, "jTableRisultati2");
			List<String> r = new ArrayList<>();
			for (int riga = 0; riga < tabella.getRowCount(); riga++) {
				// Column 11 is the mean delay as the renderer formats it, and column 10 the
				// initial delay, whose background the worker colours. The strings are sorted, so
				// row order does not matter.
				String media = ((javax.swing.JLabel) tabella.prepareRenderer(tabella.getCellRenderer(riga, 11), riga, 11)).getText();
				java.awt.Component iniziale = tabella.prepareRenderer(tabella.getCellRenderer(riga, 10), riga, 10);
				r.add(media + " " + java.awt.Color.GREEN.equals(iniziale.getBackground()));
			}
			Collections.sort(r);
			form.dispose();
			window.dispose();
			return r;
		});
		assertEquals(List.of("120.000 true", "180.000 true"), celle);
	}

	/** Track occupation's passage of a train on a day is found in a set whatever its passenger flag. */
	@Test
	@Order(9702)
	void trainPassageOfADayIsFoundWhateverItsPassengerFlag() {
		java.util.Set<com.cymelia.occupazioneBinari.TrenoPassaggioGiorno> visti = new java.util.HashSet<>();
		visti.add(new com.cymelia.occupazioneBinari.TrenoPassaggioGiorno(t1, 2, 62, false));
		// The two objects differ only in the flag. The lookup must still hit, which needs equals
		// and hashCode both to leave the flag out.
		assertTrue(visti.contains(new com.cymelia.occupazioneBinari.TrenoPassaggioGiorno(t1, 2, 62, true)));
	}

	/**
	 * Two collections whose names differ only in case, "Merci" and "MERCI", and a group of the first:
	 * picking the group in the line running history and in the graphic timetable ticks Merci alone.
	 */
	@Test
	@Order(9703)
	void collectionGroupTicksOnlyItsCollectionAmongNamesThatDifferInCase() throws Exception {
		InterfacciaOrario t = timetable();
		int[] id = onEdt(() -> {
			int merci = t.getCollezioni().creaCollezione("Merci"), maiuscolo = t.getCollezioni().creaCollezione("MERCI");
			// As GruppiDiCollezioniFrame makes a group.
			return new int[] { merci, maiuscolo, t.getCollezioni().aggiungiGruppo("Solo merci", new ArrayList<>(List.of(merci))) };
		});
		ControlloCircolatoLinea linea = onEdt(() -> new ControlloCircolatoLinea(base));
		ControlloOrarioGrafico grafico = onEdt(() -> new ControlloOrarioGrafico(base));
		com.cymelia.orarioTabellare.OrarioTabellare tabellare = onEdt(() -> new com.cymelia.orarioTabellare.OrarioTabellare(base));
		// The same check runs on three windows in turn, and each window is closed inside its
		// check.
		for (com.cymelia.fondamentali.dialogs.BaseFrame window : List.of(linea, grafico, tabellare)) {
			List<Boolean> spunte = onEdt(() -> {
				((com.cymelia.fondamentali.combo.GruppoCollezioniComboBox) get(window, "gruppoCollezioniModel")).selectById(id[2]);
				Map<?, ?> caselle = (Map<?, ?>) get(window, "mapCheckboxCollezioni");
				// The check boxes are keyed by collection id, so the two names that differ only in
				// case each have their own box.
				List<Boolean> r = List.of(((javax.swing.JCheckBox) caselle.get(id[0])).isSelected(),
						((javax.swing.JCheckBox) caselle.get(id[1])).isSelected());
				call(window, "close");
				return r;
			});
			assertEquals(List.of(true, false), spunte, window.getClass().getSimpleName());
		}
	}

	/** The graphic timetable's train number font, saved as text on closing, comes back on reopening. */
	@Test
	@Order(9704)
	void graphicTimetableKeepsItsTrainNumberFont() throws Exception {
		ControlloOrarioGrafico prima = onEdt(() -> new ControlloOrarioGrafico(base));
		onEdt(() -> {
			setText(prima, "placeHolderFont", "Serif, BOLD, 14"); // as the font chooser writes it
			// Closing saves the font text, which the next window reads back.
			prima.close();
			return null;
		});
		ControlloOrarioGrafico dopo = onEdt(() -> new ControlloOrarioGrafico(base));
		String font = onEdt(() -> {
			String r = ((javax.swing.text.JTextComponent) get(dopo, "placeHolderFont")).getText();
			dopo.close();
			return r;
		});
		assertEquals("Serif, BOLD, 14", font);
	}

	/** A grid diagram saved with a locality label in bold italic Serif 23 opens with that label font. */
	@Test
	@Order(9705)
	void gridDiagramKeepsItsLabelFont() throws Exception {
		java.io.File file = new java.io.File(Files.createTempDirectory("reticolare").toFile(), "rete.ret");
		java.awt.Font serif = new java.awt.Font("Serif", java.awt.Font.BOLD | java.awt.Font.ITALIC, 23);
		com.cymelia.reticolare2.Reticolare scritto = onEdt(() -> new com.cymelia.reticolare2.Reticolare(base));
		onEdt(() -> {
			Object layer = get(scritto, "layerReticolare");
			call(layer, "aggiungiLocalita", a);
			// What LabelEditorDialog does with the font chosen, then the save button with a file named.
			((com.cymelia.fondamentali.grafica.TextLabel) get(((Map<?, ?>) get(layer, "mapLocalitaInserite")).get(a), "etichetta")).setFont(serif);
			// fileName is private. Setting it lets the save button write to this path without a
			// chooser.
			java.lang.reflect.Field nome = com.cymelia.reticolare2.Reticolare.class.getDeclaredField("fileName");
			nome.setAccessible(true);
			nome.set(scritto, file.getPath());
			call(scritto, "jButtonSalvaActionPerformed", (Object) null);
			scritto.dispose();
			return null;
		});
		assertTrue(file.isFile(), () -> "the layout is written: " + messages);
		com.cymelia.reticolare2.Reticolare letto = onEdt(() -> new com.cymelia.reticolare2.Reticolare(base));
		// The watchdog approves this file in the open button's chooser.
		fileScelto = file;
		try {
			java.awt.Font font = onEdt(() -> {
				call(letto, "jButtonApriActionPerformed", (Object) null); // the open button, the file chosen
				Object localita = ((Map<?, ?>) get(get(letto, "layerReticolare"), "mapLocalitaInserite")).get(a);
				// Null when Alfa was not restored, so assertEquals reports the difference instead
				// of throwing.
				java.awt.Font r = localita == null ? null : ((com.cymelia.fondamentali.grafica.TextLabel) get(localita, "etichetta")).getFont();
				letto.dispose();
				return r;
			});
			assertEquals(serif, font, () -> "" + messages);
		} finally {
			fileScelto = null;
		}
	}

	/**
	 * A manoeuvre at Beta, to its depot Alfa, starting two minutes after 1001's arrival, edited in
	 * track occupation's manoeuvre editor: the offset changed to ten minutes on its tab is what OK keeps.
	 */
	@Test
	@Order(9706)
	void manoeuvreEditorKeepsTheChangedOffset() throws Exception {
		com.cymelia.occupazioneBinari.OccupazioneBinari window = onEdt(
				() -> new com.cymelia.occupazioneBinari.OccupazioneBinari(base));
		com.cymelia.strutture.DatiManovra manovra = new com.cymelia.strutture.DatiManovra();
		manovra.idCorrispondenza = Integer.MAX_VALUE; // no connection, so nothing is stored
		// The manoeuvre starts 120 s after 1001's pass 2, its arrival at Beta.
		manovra.setDeltaInizio(120, t1, 2, true);
		manovra.durataManovra = 300;
		manovra.tdsMinimo = 60;
		InterfacciaOrario t = timetable();
		Integer delta = onEdt(() -> {
			t.getLocalita().aggiungiCollegamento(b, a); // Alfa as Beta's depot, as ShuntingFrame links it
			((javax.swing.JList<?>) get(window, "jListLocalita")).setSelectedValue("Beta", false);
			call(window, "jListLocalitaValueChanged", (Object) null);
			setText(window, "jTextOraInizio", "7");
			setText(window, "jTextDurata", "4");
			setDate(window, "datePicker1");
			call(window, "jButtonCaricaActionPerformed", (Object) null);
			Object panel = get(((Map<?, ?>) get(window, "occupazioneBinariForms")).values().iterator().next(), "occupazioneBinariPanel");
			// As the panel opens it on a train of the track.
			com.cymelia.occupazioneBinari.EditorManovraDialog editor = new com.cymelia.occupazioneBinari.EditorManovraDialog(
					(javax.swing.JFrame) get(panel, "obf"), (InterfacciaOrario) get(panel, "interfacciaOrario"),
					(java.util.ResourceBundle) get(panel, "testi"), manovra, new com.cymelia.strutture.TrenoPassaggio(t1, 2), binario1, true,
					(IDatiTipoCodice) get(panel, "tipoCodice"), (java.util.Set<Integer>) get(panel, "setDepositi"));
			// The editor's field takes hh:mm:ss, and 00:10:00 is 600 s.
			setText(editor, "jTextDeltaRispettoTreno", "00:10:00");
			call(editor, "jButtonOKActionPerformed", (Object) null);
			call(window, "close");
			// The depot link is removed again so that later tests see Beta without a depot.
			t.getLocalita().rimuoviCollegamento(b, a);
			return manovra.getDeltaInizioRispettoTreno();
		});
		assertEquals((Integer) 600, delta);
		assertEquals(new com.cymelia.strutture.TrenoPassaggio(t1, 2), manovra.getTrenoPassaggio());
	}

	/** The line running history loaded with the normal direction unticked draws neither train A to C. */
	@Test
	@Order(9707)
	void lineRunningHistoryHidesTheUntickedDirection() throws Exception {
		ControlloCircolatoLinea window = onEdt(() -> new ControlloCircolatoLinea(base));
		Map<?, ?> disegnati = onEdt(() -> {
			((JList<?>) get(window, "jListCorridoi")).setSelectedValue("Linea", false);
			setText(window, "placeHolderOraInizio", "7");
			setText(window, "placeHolderDurata", "4");
			setDate(window, "datePickerData");
			AbstractButton normale = (AbstractButton) get(window, "jCheckBoxMostraDirezioneNormale");
			// The normal direction is Alfa to Gamma, the direction both morning trains run.
			normale.setSelected(false);
			call(window, "jButtonCaricaActionPerformed", (Object) null);
			CircolatoLinea grafico = (CircolatoLinea) ((Map<?, ?>) get(window, "orariGraficiBase")).get(idCorridoio);
			LayerContenutoCircolatoLinea contenuto = (LayerContenutoCircolatoLinea) get(get(grafico, "layerOrarioGrafico"), "layerContenuto");
			contenuto.disegna(new BufferedImage(1200, 800, BufferedImage.TYPE_INT_ARGB).createGraphics());
			normale.setSelected(true); // as the window is saved for the other cases
			window.close();
			// The map is read after the paint; no train descriptor means neither train was drawn.
			return (Map<?, ?>) get(contenuto, "mapTrenoDescrittori");
		});
		assertTrue(disegnati.isEmpty(), () -> "drawn: " + disegnati.keySet());
	}
}
