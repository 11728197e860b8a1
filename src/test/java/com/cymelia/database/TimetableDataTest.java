/*
 * Checks the timetable data layer end to end against a PostgreSQL database that is created fresh
 * for each run. The setup drops and re-creates the database and migrates it. It then connects
 * TrenoMain by reflection and creates and confirms one scenario. Each test gets the editor from
 * TimetableFactory and does its work on the event thread through onEdt. Many tests save and then
 * call reopen, so the values they read back come from the database. The tests share state in a
 * fixed @Order sequence: the locality and arc ids and trains 1001 and 1003 made by early tests are
 * used by later ones. A watchdog thread closes modal dialogs and records their titles, and an
 * @AfterEach check fails a test if anything was thrown on the event thread.
 */
package com.cymelia.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.core.operators.DescrizioneColorata;
import com.cymelia.core.operators.Esito;
import com.cymelia.data.model.ErroreTrenoNonValido;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.db.DBMigration;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.dialogs.LoadingDialog;
import com.cymelia.main.TrenoMain;
import com.cymelia.modello.editor.ErroreGenerico;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoArco;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.TipoPassaggio;
import com.cyrilia.keygensh.LicenseInformationGUI;
import java.awt.Dialog;
import java.awt.Window;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The rules of the data layer that the timetable windows rest on, through the same
 * {@link InterfacciaOrario} calls the editors make. Set up like TimetableProgramJobsTest: TrenoMain
 * starts behind its licence dialog, a fresh database is migrated and a scenario is chosen.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TimetableDataTest {

	/**
	 * Name of the database that startWithScenario drops and creates again, so this property must
	 * name a database whose contents can be lost.
	 */
	static final String DB = System.getProperty("treno.test.db", "treno_data_jobs");
	/**
	 * Host used both for the JDBC URLs and for the migration and connect calls; the password
	 * passed everywhere is empty.
	 */
	static final String HOST = System.getProperty("treno.test.dbhost", "localhost");
	static final String USER = System.getProperty("treno.test.dbuser", "postgres");

	/**
	 * Set by startWithScenario; base is then read from its private trenoBase field and is the
	 * owner every factory call and the permissions window receive.
	 */
	TrenoMain main;
	TrenoBase base;
	/**
	 * Filled by the default uncaught-exception handler from any thread and drained by
	 * noUncaughtExceptions on the test thread, hence the synchronized wrapper.
	 */
	final List<Throwable> uncaught = Collections.synchronizedList(new ArrayList<>());
	/**
	 * Titles of the modal dialogs the watchdog closed; the reload tests treat a non-empty list as
	 * proof that an error was shown, and the connect and closeAll assertions print it.
	 */
	final List<String> messages = Collections.synchronizedList(new ArrayList<>());
	/**
	 * Volatile so the watchdog thread sees the false written by stop() and leaves its loop.
	 */
	volatile boolean watching = true;

	/** Ids of what the base data test created, for the later tests. */
	int idLocalitaA, idLocalitaB, idArco;

	static {
		// Points user.home at a new temporary directory before TrenoMain is built, so any path the
		// program resolves from that property during the run falls in an empty throwaway
		// directory.
		try {
			System.setProperty("user.home", Files.createTempDirectory("treno-home").toString());
		} catch (Exception e) {
			// Failing class initialisation here means no test runs against the real home
			// directory.
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * With the PER_CLASS lifecycle this method can be non-static and store main and base in
	 * instance fields that every test then reads.
	 */
	@BeforeAll
	void startWithScenario() throws Exception {
		// Connects to the maintenance database "postgres", because PostgreSQL will not drop the
		// database a session is connected to.
		try (Connection c = DriverManager.getConnection("jdbc:postgresql://" + HOST + "/postgres", USER, "");
				Statement s = c.createStatement()) {
			// WITH (FORCE) makes PostgreSQL end other sessions still open on the database, so
			// connections left behind by an earlier run do not block the drop.
			s.execute("DROP DATABASE IF EXISTS " + DB + " WITH (FORCE)");
			s.execute("CREATE DATABASE " + DB);
		}
		// Installed before the program starts, so exceptions escaping the event thread during
		// startup are collected too.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
		// Started before TrenoMain is built, so a modal message raised while it starts or migrates
		// is closed rather than blocking the event thread.
		startWatchdog();
		main = onEdt(TrenoMain::new);

		// The migration object is built on the event thread like every other program call; silent
		// mode is set before migrate runs.
		DBMigration migration = onEdt(() -> new DBMigration(main, true));
		migration.setSilentMode(true);
		assertTrue(onEdt(() -> migration.migrate(HOST, DB, USER, "")));
		// A separate Flyway instance over the v9 scripts is used only to observe the database;
		// validation succeeds once the applied migrations match those scripts.
		org.flywaydb.core.Flyway flyway = org.flywaydb.core.Flyway.configure()
				.dataSource("jdbc:postgresql://" + HOST + "/" + DB, USER, "").locations("classpath:/com/cymelia/db/v9").load();
		// Polls every 500 ms for at most 180 s, in case the schema is still being brought up after
		// migrate has returned.
		long end = System.currentTimeMillis() + 180_000;
		boolean done = false;
		while (!done && System.currentTimeMillis() < end) {
			Thread.sleep(500);
			done = flyway.validateWithResult().validationSuccessful;
		}
		assertTrue(done, "migration did not finish");

		// connect is private and takes the password as a char array; it is called reflectively
		// with an empty array.
		Method connect = TrenoMain.class.getDeclaredMethod("connect", String.class, String.class, String.class, char[].class);
		connect.setAccessible(true);
		// The message supplier is only evaluated on failure, and shows the titles of any dialogs
		// the watchdog closed during the connection.
		assertTrue((Boolean) onEdt(() -> connect.invoke(main, HOST, DB, USER, new char[0])), () -> "connect: " + messages);
		base = (TrenoBase) field(TrenoMain.class, "trenoBase").get(main);
		assertNotNull(base);
		// A non-null startupFrame shows the scenario selection window is open, which the following
		// steps drive as a user would.
		Object selection = field(TrenoBase.class, "startupFrame").get(base);
		assertNotNull(selection, "the scenario selection shows first");
		onEdt(() -> {
			// dataManager is looked up on MainWindowController, where it is declared, because
			// getDeclaredField does not search superclasses; get(base) works only because base is
			// an instance of that class.
			Object dataManager = field(com.cymelia.editor.MainWindowController.class, "dataManager").get(base);
			Method aggiungi = dataManager.getClass().getDeclaredMethod("aggiungiScenario", String.class, java.sql.Date.class,
					java.sql.Date.class, boolean.class);
			aggiungi.setAccessible(true);
			// Creates the scenario "data" with a start and end date and false for the last flag,
			// through the private method the selection window's own data manager uses.
			aggiungi.invoke(dataManager, "data", java.sql.Date.valueOf("2026-01-01"), java.sql.Date.valueOf("2026-12-31"), false);
			// The list is reloaded so the new scenario appears in jListScenari before row 0 is
			// selected.
			Method reload = selection.getClass().getDeclaredMethod("reloadScenarios");
			reload.setAccessible(true);
			reload.invoke(selection);
			((JList<?>) field(selection.getClass(), "jListScenari").get(selection)).setSelectedIndex(0);
			Method confirm = selection.getClass().getDeclaredMethod("confirmSelection", java.awt.event.ActionEvent.class);
			confirm.setAccessible(true);
			// The cast to Object makes invoke receive one null argument (the ActionEvent) rather
			// than treating null as the whole argument array.
			confirm.invoke(selection, (Object) null);
			return null;
		});
		// The scenario's description proves confirmSelection applied the chosen scenario to base.
		assertEquals("data", base.scenario.descrizione);
	}

	/** Nothing the data layer queued on the event thread may have thrown. */
	@AfterEach
	void noUncaughtExceptions() throws Exception {
		// Queues an empty task and waits for it; since the event queue runs tasks in order,
		// everything the test queued earlier has finished before the list is checked.
		onEdt(() -> null);
		// Only the first throwable becomes the cause; the list is cleared so the next test does
		// not fail for the same exception.
		if (!uncaught.isEmpty()) {
			AssertionError e = new AssertionError("thrown on the event thread", uncaught.get(0));
			uncaught.clear();
			throw e;
		}
	}

	@AfterAll
	void stop() {
		// Ends the watchdog loop; the thread is a daemon as well, so it would not keep the JVM
		// alive anyway.
		watching = false;
	}

	/**
	 * Every test starts here; the call runs on the event thread and hands the editor for base,
	 * with base as both arguments.
	 */
	InterfacciaOrario timetable() throws Exception {
		return onEdt(() -> TimetableFactory.getInstance(base, base));
	}

	/** Drops the editor through the factory's own close path (nothing may be pending) and opens it again. */
	InterfacciaOrario reopen() throws Exception {
		// closeAll returns false when it refuses to close, and the assertion shows any dialog
		// titles recorded meanwhile.
		assertTrue(onEdt(TimetableFactory::closeAll), () -> "closeAll refused: " + messages);
		// A null factory instance after closeAll is what lets the following timetable() call
		// return an editor that is not the one just closed; the round-trip tests rely on that to
		// read saved values back.
		assertEquals(null, TimetableFactory.instance, "closeAll drops the editor");
		return timetable();
	}

	// ---------------------------------------------------------------- 1. base data round trip

	@Test
	@Order(1)
	void baseDataRoundTrip() throws Exception {
		// Test 1 creates every piece of base data the later tests use and stores the two locality
		// ids and the arc id in fields.
		InterfacciaOrario t = timetable();
		onEdt(() -> {
			// "Codice" is created mandatory and "Sigla" optional; the reload checks both flags,
			// and later tests look them up by these descriptions.
			IDatiTipoCodice codice = t.getAnagrafiche().getRegistroTipiCodice().add("Codice", true); // as TypeCodeTableModel
			assertNotNull(codice);
			IDatiTipoCodice sigla = t.getAnagrafiche().getRegistroTipiCodice().add("Sigla", false);
			assertNotNull(sigla);
			// A locality type, a station load factor and an arc type must exist before addLocalita
			// and the arc below, which take the first element of each list.
			assertNotNull(t.getAnagrafiche().getTipiDiLocalita().crea(codice, "Stazione"));
			// The two flags are the ones read back later as infrastructure manager true and
			// railway operator false; the manager's name is set afterwards under the mandatory
			// code type.
			DescrizioneColorata gestore = t.getAnagrafiche().getGestori().crea(true, false, java.awt.Color.BLUE);
			gestore.setDescrizione(codice, "RFI");
			assertNotNull(t.getAnagrafiche().getStationLoadFactors().creaStationLoadFactor("SLF"));
			assertNotNull(t.getAnagrafiche().getTipiDiArco().crea(codice, "Binario"));
			idLocalitaA = addLocalita(t, codice, gestore, "Alfa");
			idLocalitaB = addLocalita(t, codice, gestore, "Beta");
			// The stored locality is copied and the copy is edited; aggiornaLocalita then applies
			// the copy and returns OK when it is accepted.
			DatiLocalita a = new DatiLocalita(t.getRete().getLocalita().get(idLocalitaA));
			a.setDescrizione(sigla, "ALF");
			a.latitudine = 45.5;
			a.longitudine = 9.25;
			a.distanzaPSSx = 100;
			a.distanzaPSDx = 200;
			a.coincidenzaStessoMarciapiede = 3;
			a.coincidenzaAltroMarciapiede = 5;
			a.stazioneDiConfine = true;
			a.setGradoImportanza(2);
			// The comment is stored as bytes, so it is read back through the same UTF-8 charset.
			a.setCommento("nota".getBytes(java.nio.charset.StandardCharsets.UTF_8));
			assertEquals(com.cymelia.cache.ValidationResult.OK, t.getRete().aggiornaLocalita(a));
			// DatiArco(true) starts a new arc; aggiungiArco fills its idArco, which is read into
			// the field right after the call.
			DatiArco arco = new DatiArco(true);
			arco.trattaDiStazione = true;
			arco.idLocalitaProvenienza = idLocalitaA;
			arco.idLocalitaDestinazione = idLocalitaB;
			arco.lunghezza = 1234;
			arco.idGestore = gestore.getID();
			arco.setTipo(t.getAnagrafiche().getTipiDiArco().getAll().get(0));
			arco.setDescrizione(codice, "Alfa-Beta");
			assertEquals(com.cymelia.cache.ValidationResult.OK, t.getRete().aggiungiArco(arco));
			idArco = arco.idArco;
			// The rules LocalityDialog and ArcEditor report: a mandatory name is unique, an arc joins two localities.
			DatiLocalita doppia = new DatiLocalita(true);
			// Same mandatory-type name as locality A, so aggiungiLocalita must return
			// NOME_OBBLIGATORIO_DUPLICATO even though every other field is valid.
			doppia.setDescrizione(codice, "Alfa");
			doppia.setTipo(t.getDatiBase().getTipiDiLocalita().getElenco().get(0));
			doppia.idGestore = gestore.getID();
			doppia.setStationLoadFactor(t.getDatiBase().getStationLoadFactors().getElenco().get(0));
			assertEquals(com.cymelia.cache.ValidationResult.NOME_OBBLIGATORIO_DUPLICATO, t.getRete().aggiungiLocalita(doppia));
			// A copy of the saved arc with both ends at A and a new name, so the name rule cannot
			// be what refuses it and the result is ALTRO.
			DatiArco anello = new DatiArco(arco);
			anello.idLocalitaDestinazione = idLocalitaA;
			anello.setDescrizione(codice, "Anello");
			assertEquals(com.cymelia.cache.ValidationResult.ALTRO, t.getRete().aggiungiArco(anello));
			// Runs the other way, B to A, but reuses the name "Alfa-Beta", so the refusal shows
			// names are checked even between different end points; the family test later adds the
			// B to A arc under its own name.
			DatiArco doppio = new DatiArco(true);
			doppio.idLocalitaProvenienza = idLocalitaB;
			doppio.idLocalitaDestinazione = idLocalitaA;
			doppio.idGestore = gestore.getID();
			doppio.setTipo(arco.getTipo());
			doppio.setDescrizione(codice, "Alfa-Beta");
			assertEquals(com.cymelia.cache.ValidationResult.NOME_OBBLIGATORIO_DUPLICATO, t.getRete().aggiungiArco(doppio));
			// The counts show that none of the three refused objects was added.
			assertEquals(2, t.getRete().getLocalita().size());
			assertEquals(1, t.getRete().getArchi().size());
			assertEquals(SaveResult.OK, t.save());
			return null;
		});

		InterfacciaOrario r = reopen();
		onEdt(() -> {
			// Code types are looked up by description after the reload, since only the locality
			// and arc ids were kept in fields.
			IDatiTipoCodice codice = r.getAnagrafiche().getRegistroTipiCodice().cercaPerDescrizione("Codice");
			assertNotNull(codice, "the code type is back");
			assertTrue(codice.isObbligatorio());
			IDatiTipoCodice sigla = r.getAnagrafiche().getRegistroTipiCodice().cercaPerDescrizione("Sigla");
			assertNotNull(sigla, "the second code type is back");
			assertFalse(sigla.isObbligatorio());
			// Exactly the two code types created above are back.
			assertEquals(2, r.getAnagrafiche().getRegistroTipiCodice().getTipiCodice().size());
			assertEquals(1, r.getAnagrafiche().getTipiDiLocalita().getElenco().size());
			assertEquals("Stazione", r.getAnagrafiche().getTipiDiLocalita().getElenco().get(0).getDescrizione(codice));
			DescrizioneColorata gestore = r.getAnagrafiche().getGestori().findByCodiceDescrizione(codice, "RFI");
			assertNotNull(gestore, "the manager is back");
			// The locality and arc ids kept before the save still find the objects, so the ids
			// survive the reload.
			DatiLocalita a = r.getRete().getLocalita().get(idLocalitaA);
			DatiLocalita b = r.getRete().getLocalita().get(idLocalitaB);
			assertNotNull(a, "locality A is back");
			assertNotNull(b, "locality B is back");
			assertEquals("Alfa", a.getDescrizione(codice));
			assertEquals("ALF", a.getDescrizione(sigla));
			assertEquals("~Beta", b.getDescrizione(sigla), "a missing optional name is filled from the default one");
			assertEquals("Beta", b.getDescrizione(codice));
			assertEquals(gestore.getID(), a.idGestore);
			assertEquals("Stazione", a.getTipo().getDescrizione(codice));
			assertEquals("SLF", a.getStationLoadFactor().getDescrizione());
			assertEquals(45.5, a.latitudine);
			assertEquals(9.25, a.longitudine);
			assertEquals(100, a.distanzaPSSx);
			assertEquals(200, a.distanzaPSDx);
			assertEquals(3, a.coincidenzaStessoMarciapiede);
			assertEquals(5, a.coincidenzaAltroMarciapiede);
			assertTrue(a.stazioneDiConfine);
			assertFalse(b.stazioneDiConfine);
			assertEquals(2, a.getGradoImportanza());
			assertEquals("nota", new String(a.getCommento(), java.nio.charset.StandardCharsets.UTF_8));
			assertEquals(java.awt.Color.BLUE, gestore.getColore());
			assertTrue(gestore.isGestoreInfrastruttura());
			assertFalse(gestore.isOperatoreFerroviario());
			// The arc copy with its length, manager, name, type and station-section flag must all
			// come back as set before the save.
			DatiArco arco = r.getRete().getArchi().get(idArco);
			assertNotNull(arco, "the arc is back");
			assertEquals(idLocalitaA, arco.idLocalitaProvenienza);
			assertEquals(idLocalitaB, arco.idLocalitaDestinazione);
			assertEquals(1234, arco.lunghezza);
			assertEquals(gestore.getID(), arco.idGestore);
			assertEquals("Alfa-Beta", arco.getDescrizione(codice));
			assertEquals("Binario", arco.getTipo().getDescrizione(codice));
			assertTrue(arco.trattaDiStazione);
			return null;
		});
	}

	/** As LocalityDialog.salva does for a new locality. */
	static int addLocalita(InterfacciaOrario t, IDatiTipoCodice codice, DescrizioneColorata gestore, String nome) {
		// Relies on at least one locality type and one station load factor existing, since get(0)
		// on an empty list throws; the name goes under the given code type.
		DatiLocalita dati = new DatiLocalita(true);
		dati.setDescrizione(codice, nome);
		dati.setTipo(t.getDatiBase().getTipiDiLocalita().getElenco().get(0));
		dati.idGestore = gestore.getID();
		dati.setStationLoadFactor(t.getDatiBase().getStationLoadFactors().getElenco().get(0));
		assertEquals(com.cymelia.cache.ValidationResult.OK, t.getRete().aggiungiLocalita(dati));
		// aggiungiLocalita has filled idLocalita by the time it returns OK, and the caller keeps
		// the returned id.
		return dati.idLocalita;
	}

	// ---------------------------------------------------------------- 2. a single train

	static final int PARTENZA = 8 * 3600, ARRIVO = 8 * 3600 + 1800;

	/** A route from A (departure) to B (arrival); the arc is left for the editor to find, as importers do. */
	LinkedList<DatiPercorsoLocalita> percorso() {
		// Times are seconds from midnight: departure at A 28800 (08:00), arrival at B 30600
		// (08:30), published times one minute inside those, 28860 and 30540.
		LinkedList<DatiPercorsoLocalita> percorso = new LinkedList<>();
		DatiPercorsoLocalita a = new DatiPercorsoLocalita();
		a.passaggio = 1;
		a.idLocalita = idLocalitaA;
		a.tipoPassaggio = TipoPassaggio.PARTENZA;
		a.oraPartenza = PARTENZA;
		DatiPercorsoLocalita b = new DatiPercorsoLocalita();
		b.passaggio = 2;
		b.idLocalita = idLocalitaB;
		b.tipoPassaggio = TipoPassaggio.ARRIVO;
		b.oraArrivo = ARRIVO;
		a.partenzaPubblicata = PARTENZA + 60;
		b.arrivoPubblicato = ARRIVO - 60;
		b.tempoDiSostaMinimo = 30;
		b.tempoDiSostaAddizionale = 15;
		// The run from A to B hangs on the passage it leaves, so only passage 1 carries
		// DatiPercorsoArco.
		a.datiPercorsoArco = new DatiPercorsoArco();
		a.datiPercorsoArco.passaggio = 1;
		a.datiPercorsoArco.idArco = idArco;
		// The running times add up to 1500 + 120 + 60 = 1680 s, within the 1800 s between
		// departure and arrival.
		a.datiPercorsoArco.tempoPercorrenzaMinimo = 1500;
		a.datiPercorsoArco.tempoPercorrenzaAddizionale = 120;
		a.datiPercorsoArco.tempoPercorrenzaSupplementare = 60;
		percorso.add(a);
		percorso.add(b);
		// A new list is built on every call, so each test may change its passages without
		// affecting another.
		return percorso;
	}

	@Test
	@Order(2)
	void singleTrainRoundTrip() throws Exception {
		InterfacciaOrario t = timetable();
		// A one-element array carries the category id out of the first event-thread block into the
		// second, since a lambda cannot assign a local variable.
		int[] idCategoria = new int[1];
		onEdt(() -> {
			IDatiTipoCodice codice = t.getAnagrafiche().getRegistroTipiCodice().cercaPerDescrizione("Codice");
			// A train needs a category and a default trainset (TimetableFrame asks for both).
			assertNotNull(t.getAnagrafiche().getCategorieTreno().crea(codice, "Regionale"));
			// A second category is created so that a train has a category to change to; the undo
			// test picks the one it does not have.
			idCategoria[0] = t.getAnagrafiche().getCategorieTreno().crea(codice, "Intercity").getID();
			assertNotNull(t.getAnagrafiche().getRanghi().crea(codice, "R1"));
			assertNotNull(t.getAnagrafiche().getComposizioni().crea(codice, "ETR"));
			// Creates train 1001 from the route of A to B; later tests find it by this number.
			TrenoRiferimento treno = t.getTreni().creaTrenoConPercorso("1001", percorso());
			assertNotNull(treno);
			t.getTreni().setCategoria(treno, idCategoria[0]);
			int idGestore = t.getAnagrafiche().getGestori().getAll().get(0).getID();
			t.getTreni().setGestore(treno, idGestore);
			t.getTreni().setNomeTreno(treno, "Treno di prova");
			assertEquals(SaveResult.OK, t.save());
			return null;
		});

		InterfacciaOrario r = reopen();
		onEdt(() -> {
			// The train is found by its number after the reload, which proves the number is
			// stored.
			TrenoRiferimento treno = r.getTreni().getTrainByNumber("1001");
			assertNotNull(treno, "the train is back under its number");
			assertEquals("1001", r.getTreni().getNumeroTreno(treno));
			assertEquals(idCategoria[0], r.getTreni().getCategoriaTreno(treno));
			assertEquals(r.getAnagrafiche().getGestori().getAll().get(0).getID(), r.getTreni().getGestoreTreno(treno));
			assertEquals("Treno di prova", r.getTreni().getNoteTreno(treno));
			// A saved and reloaded train is expected to be active.
			assertTrue(r.getTreni().isActive(treno));
			List<DatiPercorsoLocalita> route = r.getTreni().getPercorso(treno);
			assertEquals(2, route.size(), "the route has both passages");
			assertEquals(idLocalitaA, route.get(0).idLocalita);
			assertEquals(idLocalitaB, route.get(1).idLocalita);
			assertEquals(PARTENZA, route.get(0).oraPartenza);
			assertEquals(ARRIVO, route.get(1).oraArrivo);
			assertEquals(TipoPassaggio.PARTENZA, route.get(0).tipoPassaggio);
			assertEquals(TipoPassaggio.ARRIVO, route.get(1).tipoPassaggio);
			assertEquals(1, route.get(0).passaggio);
			assertEquals(2, route.get(1).passaggio);
			assertNotNull(route.get(0).datiPercorsoArco, "the route runs over the arc");
			assertEquals(idArco, route.get(0).datiPercorsoArco.idArco);
			assertEquals(1500, route.get(0).datiPercorsoArco.tempoPercorrenzaMinimo);
			assertEquals(120, route.get(0).datiPercorsoArco.tempoPercorrenzaAddizionale);
			assertEquals(60, route.get(0).datiPercorsoArco.tempoPercorrenzaSupplementare);
			assertEquals(PARTENZA + 60, route.get(0).partenzaPubblicata);
			assertEquals(ARRIVO - 60, route.get(1).arrivoPubblicato);
			// The loader gives the last stop of an arriving train no minimum dwell (ScenarioStore).
			assertNull(route.get(1).tempoDiSostaMinimo);
			// The additional dwell at the last stop survives the reload even though the minimum
			// dwell does not.
			assertEquals(15, route.get(1).tempoDiSostaAddizionale);
			return null;
		});
	}

	@Test
	@Order(3)
	void duplicateTrainNumberRejected() throws Exception {
		// Runs after the save of test 2, so train 1001 already exists.
		InterfacciaOrario t = timetable();
		onEdt(() -> {
			TrenoRiferimento esistente = t.getTreni().getTrainByNumber("1001");
			assertNotNull(esistente);
			// The creation with a number refuses a number in use.
			IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
					() -> t.getTreni().creaTrenoConPercorso("1001", percorso()));
			// The number check in the creation call throws with an English message, not the bundle
			// text.
			assertEquals("numeroTreno is duplicate", e.getMessage());
			// The same route under another number is accepted: only the number has to be unique.
			TrenoRiferimento altro = t.getTreni().creaTrenoConPercorso("1002", percorso());
			assertNotNull(altro);
			// The windows' check (TrainTimetableModel, TrainNumberTableModel) gives the code's message.
			ErroreTrenoNonValido dup = assertThrows(ErroreTrenoNonValido.class, () -> t.getNameValidator().checkUnique(altro, "1001"));
			// The expected text comes from the editor's own resource bundle, so the comparison
			// holds whatever locale the bundle loads.
			assertEquals(((TimetableEditor) t).messages.getString("InterfacciaOrario.numeroTrenoDuplicato"), dup.getMessage());
			// The same number on the same train is no duplicate.
			t.getNameValidator().checkUnique(esistente, "1001");
			// Renaming onto a number in use is refused and changes nothing.
			assertFalse(t.getTreni().setNumeroTreno(altro, "1001"));
			// The refused rename leaves both trains with their old numbers.
			assertEquals("1002", t.getTreni().getNumeroTreno(altro));
			assertEquals(esistente, t.getTreni().getTrainByNumber("1001"));
			// Deleting 1002 frees its number, which the next line checks.
			t.getTreni().eliminaTreno(altro);
			assertNull(t.getTreni().getTrainByNumber("1002"));
			// A train created and deleted before saving leaves nothing to save.
			assertEquals(SaveResult.NESSUNA_MODIFICA, t.save());
			// After this test the editor's data match what was saved in test 2, which the undo
			// test relies on.
			return null;
		});
	}

	@Test
	@Order(4)
	void forbiddenCharactersRejected() throws Exception {
		InterfacciaOrario t = timetable();
		onEdt(() -> {
			// The bundle is read once so every expected message below comes from the editor's own
			// texts.
			java.util.ResourceBundle messages = ((TimetableEditor) t).messages;
			// A slash gets its own message, built by MessageFormat from the number as given and
			// the bundle's name for the slash.
			ErroreGenerico e = assertThrows(ErroreGenerico.class, () -> t.getNameValidator().validateTrainNumber("10/01"));
			assertEquals(MessageFormat.format(messages.getString("InterfacciaOrario.carattereNumeroTrenoVietato"), "10/01",
					messages.getString("InterfacciaOrario.carattereSlash")), e.getMessage());
			// The other characters are only checked for being refused, not for their message; the
			// third argument labels a failure with the bad number.
			for (String bad : new String[] { "1,2", "1\\2", "1:2", "1*2", "1?2", "1\"2", "1<2", "1>2", "1|2" }) {
				assertThrows(ErroreGenerico.class, () -> t.getNameValidator().validateTrainNumber(bad), bad);
			}
			// A number of spaces alone counts as empty, with its own message.
			ErroreGenerico empty = assertThrows(ErroreGenerico.class, () -> t.getNameValidator().validateTrainNumber("  "));
			assertEquals(messages.getString("InterfacciaOrario.erroreNumeroTrenoVuoto"), empty.getMessage());
			// A hyphen inside a number is accepted, as the last line shows, but "-12", starting
			// with one, is refused with the generic message.
			ErroreGenerico edge = assertThrows(ErroreGenerico.class, () -> t.getNameValidator().validateTrainNumber("-12"));
			assertEquals(messages.getString("InterfacciaOrario.carattereNumeroTrenoVietatoGeneric"), edge.getMessage());
			// The accepted number holds a space and an inner hyphen; returning without an
			// exception is the check.
			t.getNameValidator().validateTrainNumber("IC 512-A");
			return null;
		});
	}

	// ---------------------------------------------------------------- 3. undo / redo

	@Test
	@Order(5)
	void undoRedoOfTrainEdit() throws Exception {
		// Works on train 1001 as saved, so every edit here is unsaved and can be undone down to
		// the saved state.
		InterfacciaOrario t = timetable();
		onEdt(() -> {
			TrenoRiferimento treno = t.getTreni().getTrainByNumber("1001");
			assertNotNull(treno);
			// Any category other than the current one will do; getAsInt throws if test 2 had not
			// created a second category.
			int categoria = t.getTreni().getCategoriaTreno(treno);
			int altraCategoria = t.getAnagrafiche().getCategorieTreno().getAll().stream().mapToInt(c -> c.getID())
					.filter(id -> id != categoria).findFirst().getAsInt();
			// Two edits, each its own group of changes.
			assertTrue(t.getTreni().setNumeroTreno(treno, "2001"));
			// The category change forms the second group, so it is the first one undo takes back.
			t.getTreni().setCategoria(treno, altraCategoria);
			assertEquals("2001", t.getTreni().getNumeroTreno(treno));
			assertEquals(altraCategoria, t.getTreni().getCategoriaTreno(treno));

			// Each call takes back the latest group still applied, so the number edit stays until
			// a later call.
			TimetableFactory.enableEditing(); // the menu's undo: the category edit
			assertEquals(categoria, t.getTreni().getCategoriaTreno(treno), "undo brings the category back");
			assertEquals("2001", t.getTreni().getNumeroTreno(treno), "undo leaves the earlier edit");
			TimetableFactory.disableEditing(); // the menu's redo
			assertEquals(altraCategoria, t.getTreni().getCategoriaTreno(treno), "redo applies the category again");

			// Two calls: the first undoes the category edit that redo applied again, the second
			// the number edit.
			TimetableFactory.enableEditing();
			TimetableFactory.enableEditing(); // and the number edit
			assertEquals(categoria, t.getTreni().getCategoriaTreno(treno));
			assertEquals("1001", t.getTreni().getNumeroTreno(treno), "undo brings the number back");
			// The number index follows undo as well: 1001 finds the train again and 2001 finds
			// nothing.
			assertEquals(treno, t.getTreni().getTrainByNumber("1001"));
			assertNull(t.getTreni().getTrainByNumber("2001"), "the undone number is free again");
			// With every group undone the editor holds nothing unsaved, since it now matches what
			// test 2 saved.
			assertFalse(t.isOrarioOpen(), "undoing every edit leaves nothing to save");
			return null;
		});
	}

	// ---------------------------------------------------------------- 4. scenario lock

	@Test
	@Order(6)
	void lockedScenarioRefusesEdits() throws Exception {
		// Train 1001 must exist; a save first leaves nothing pending, which is the state in which
		// the scenario is locked.
		InterfacciaOrario t = timetable();
		onEdt(() -> {
			SaveResult saved = t.save();
			// NESSUNA_MODIFICA is accepted as well, because the earlier tests may have left
			// nothing to save.
			assertTrue(saved == SaveResult.OK || saved == SaveResult.NESSUNA_MODIFICA, saved::toString);
			TrenoRiferimento treno = t.getTreni().getTrainByNumber("1001");
			assertNotNull(treno);
			// BloccaScenario: nothing pending, then the editor stops editing and the scenario is locked.
			t.stopOrarioEditing();
			// The unlock sits in finally so that a failing assertion does not leave the scenario
			// locked for every later test.
			try {
				assertFalse(base.scenario.editabile, "the scenario is locked");
				// Creating a train with a number throws IllegalStateException while locked, with
				// the message checked on the next line.
				IllegalStateException e = assertThrows(IllegalStateException.class,
						() -> t.getTreni().creaTrenoConPercorso("3001", percorso()));
				assertEquals("Scenario is not editable", e.getMessage());
				// The creation without a number is refused the same way.
				assertThrows(IllegalStateException.class, () -> t.getTreni().creaTreno());
				// A rename while locked throws IllegalArgumentException, where the duplicate
				// rename of test 3 returned false instead.
				assertThrows(IllegalArgumentException.class, () -> t.getTreni().setNumeroTreno(treno, "3002"));
				// The number change of the timetable window (TrainTimetableModel) names the lock.
				IllegalArgumentException numero = assertThrows(IllegalArgumentException.class,
						() -> t.getTreni().verificaNumero(treno, 1, "3003"));
				// verificaNumero gives the window's localised message for the lock, taken from the
				// same bundle.
				assertEquals(((TimetableEditor) t).messages.getString("InterfacciaOrario.scenarioBloccato"), numero.getMessage());
				assertEquals("1001", t.getTreni().getNumeroTreno(treno));
				assertNull(t.getTreni().getTrainByNumber("3001"));
				// The refused calls leave nothing to save.
				assertFalse(t.isOrarioOpen(), "nothing is left to save");
			} finally {
				t.startOrarioEditing(); // BloccaScenario's unlock
			}
			// Unlocking makes the scenario editable again for the remaining tests.
			assertTrue(base.scenario.editabile);
			return null;
		});
	}

	// ---------------------------------------------------------------- 2b. editing a saved train

	/** The setters the timetable window (TrainTimetableModel) uses, on a saved train, saved and reloaded. */
	@Test
	@Order(7)
	void trainEditRoundTrip() throws Exception {
		// Two held times let the reloaded route be compared with what the editor had before
		// saving.
		InterfacciaOrario t = timetable();
		int[] orari = new int[2];
		onEdt(() -> {
			TrenoRiferimento treno = t.getTreni().getTrainByNumber("1001");
			assertNotNull(treno);
			// Passages are addressed by number: 1 is A and 2 is B. Departure becomes 29100,
			// arrival 31200, published departure 29160, published arrival 31140.
			t.getTreni().setOraPartenza(treno, 1, PARTENZA + 300);
			t.getTreni().setOraArrivo(treno, 2, ARRIVO + 600);
			t.getTreni().setPartenzaPubblicata(treno, 1, PARTENZA + 360);
			t.getTreni().setArrivoPubblicato(treno, 2, ARRIVO + 540);
			// The four running times are set on passage 1, the one carrying the arc, each with
			// false as the last argument.
			t.getTreni().setTempoPercorrenzaMinimo(treno, 1, 1400, false);
			t.getTreni().setTempoPercorrenzaAddizionale(treno, 1, 100, false);
			t.getTreni().setTempoPercorrenzaSupplementare(treno, 1, 50, false);
			t.getTreni().setTempoPercorrenzaUlteriore(treno, 1, 20, false);
			// A dwell change on the terminus; the reload below expects the 15 s set by percorso()
			// to be unchanged.
			t.getTreni().setTempoSostaAddizionale(treno, 2, 25, false);
			// Running times set after the times may move them (the departure follows the arrival
			// less the running time), so the times are compared with what the editor holds.
			List<DatiPercorsoLocalita> route = t.getTreni().getPercorso(treno);
			orari[0] = route.get(0).oraPartenza;
			orari[1] = route.get(1).oraArrivo;
			// The arrival keeps the time set, 30600 + 600 = 31200; only the departure may have
			// moved.
			assertEquals(ARRIVO + 600, orari[1]);
			assertEquals(SaveResult.OK, t.save());
			return null;
		});
		InterfacciaOrario r = reopen();
		onEdt(() -> {
			TrenoRiferimento treno = r.getTreni().getTrainByNumber("1001");
			assertNotNull(treno);
			List<DatiPercorsoLocalita> route = r.getTreni().getPercorso(treno);
			assertEquals(2, route.size());
			// Compared with the times held before saving, not with the values passed to the
			// setters.
			assertEquals(orari[0], route.get(0).oraPartenza, "departure");
			assertEquals(orari[1], route.get(1).oraArrivo, "arrival");
			assertEquals(PARTENZA + 360, route.get(0).partenzaPubblicata, "published departure");
			assertEquals(ARRIVO + 540, route.get(1).arrivoPubblicato, "published arrival");
			assertEquals(1400, route.get(0).datiPercorsoArco.tempoPercorrenzaMinimo, "minimum running time");
			assertEquals(100, route.get(0).datiPercorsoArco.tempoPercorrenzaAddizionale, "additional running time");
			assertEquals(50, route.get(0).datiPercorsoArco.tempoPercorrenzaSupplementare, "supplementary running time");
			assertEquals(20, route.get(0).datiPercorsoArco.tempoPercorrenzaUlteriore, "further running time");
			// The dwell of the last passage is never edited (TrainEditorImpl.setTempoSostaAddizionale).
			assertEquals(15, route.get(1).tempoDiSostaAddizionale, "additional dwell at the terminus");
			return null;
		});
	}

	// ---------------------------------------------------------------- 1b. editing saved base data

	@Test
	@Order(8)
	void baseDataEditRoundTrip() throws Exception {
		InterfacciaOrario t = timetable();
		onEdt(() -> {
			IDatiTipoCodice codice = t.getAnagrafiche().getRegistroTipiCodice().cercaPerDescrizione("Codice");
			// As with locality A in test 1, locality B is changed through a copy and
			// aggiornaLocalita, and the arc through a copy and aggiornaArco.
			DatiLocalita b = new DatiLocalita(t.getRete().getLocalita().get(idLocalitaB));
			b.setDescrizione(codice, "Beta Centrale");
			b.latitudine = 44.0;
			b.stazioneDiConfine = true;
			assertEquals(com.cymelia.cache.ValidationResult.OK, t.getRete().aggiornaLocalita(b));
			DatiArco arco = new DatiArco(t.getRete().getArchi().get(idArco));
			arco.lunghezza = 2000;
			arco.setDescrizione(codice, "Alfa-Beta C");
			assertEquals(com.cymelia.cache.ValidationResult.OK, t.getRete().aggiornaArco(arco));
			// The manager is changed directly on the object the registry returns, with no update
			// call; the save alone has to store it.
			DescrizioneColorata gestore = t.getAnagrafiche().getGestori().findByCodiceDescrizione(codice, "RFI");
			gestore.setDescrizione(codice, "RFI 2");
			gestore.setColore(java.awt.Color.RED);
			gestore.setOperatoreFerroviario(true);
			assertEquals(SaveResult.OK, t.save());
			return null;
		});
		InterfacciaOrario r = reopen();
		onEdt(() -> {
			IDatiTipoCodice codice = r.getAnagrafiche().getRegistroTipiCodice().cercaPerDescrizione("Codice");
			DatiLocalita b = r.getRete().getLocalita().get(idLocalitaB);
			assertEquals("Beta Centrale", b.getDescrizione(codice));
			assertEquals(44.0, b.latitudine);
			assertTrue(b.stazioneDiConfine);
			// Locality A keeps its name, so updating B changed only B.
			assertEquals("Alfa", r.getRete().getLocalita().get(idLocalitaA).getDescrizione(codice));
			DatiArco arco = r.getRete().getArchi().get(idArco);
			assertEquals(2000, arco.lunghezza);
			assertEquals("Alfa-Beta C", arco.getDescrizione(codice));
			// The manager is found under its new name, which proves the rename was stored.
			DescrizioneColorata gestore = r.getAnagrafiche().getGestori().findByCodiceDescrizione(codice, "RFI 2");
			assertNotNull(gestore, "the renamed manager is back");
			assertEquals(java.awt.Color.RED, gestore.getColore());
			// The infrastructure flag set in test 1 stays, next to the operator flag turned on
			// here.
			assertTrue(gestore.isGestoreInfrastruttura());
			assertTrue(gestore.isOperatoreFerroviario());
			return null;
		});
	}

	// ---------------------------------------------------------------- 1c. code types and deletions

	/** The rules TypeCodeTableModel (TipoCodiceWindow) shows, and the removals saved and reloaded. */
	@Test
	@Order(9)
	void codeTypeRulesAndRemovals() throws Exception {
		InterfacciaOrario t = timetable();
		// The new locality's id is carried out of the first block for the checks after each
		// reload.
		int[] idGamma = new int[1];
		onEdt(() -> {
			com.cymelia.core.operators.CodeTypeRegistry registro = t.getAnagrafica().getRegistroTipiCodice();
			IDatiTipoCodice codice = registro.cercaPerDescrizione("Codice");
			IDatiTipoCodice sigla = registro.cercaPerDescrizione("Sigla");
			// Adding a duplicate throws, while the update methods below report a refusal as an
			// Esito value instead.
			assertThrows(IllegalArgumentException.class, () -> registro.add("Codice", false), "a duplicate code type is refused");
			assertEquals(Esito.NOME_DUPLICATO, registro.updateDescrizione(sigla, "Codice"));
			// "Codice" is the only mandatory code type, so it can neither be made optional nor
			// removed.
			assertEquals(Esito.OBBLIGATORIO_NECESSARIO, registro.updateObbligatorio(codice, false), "the last mandatory code type stays");
			assertEquals(Esito.OBBLIGATORIO_NECESSARIO, registro.remove(codice));
			// After these two steps the optional type is named "Sigla breve" with register "REG1",
			// which the reload checks.
			assertEquals(Esito.OK, registro.updateDescrizione(sigla, "Sigla breve"));
			assertEquals(Esito.OK, registro.updateRegister(sigla, "REG1"));
			// A register already taken by another code type is refused.
			assertEquals(Esito.REGISTER_DUPLICATO, registro.updateRegister(codice, "REG1"));
			DescrizioneColorata gestore = t.getAnagrafiche().getGestori().getAll().get(0);
			// Gamma is added only so that its deletion can be saved and checked after the next
			// reload.
			idGamma[0] = addLocalita(t, codice, gestore, "Gamma");
			assertEquals(SaveResult.OK, t.save());
			return null;
		});
		InterfacciaOrario r = reopen();
		onEdt(() -> {
			com.cymelia.core.operators.CodeTypeRegistry registro = r.getAnagrafica().getRegistroTipiCodice();
			// The old description finds nothing after the rename.
			assertNull(registro.cercaPerDescrizione("Sigla"));
			IDatiTipoCodice sigla = registro.cercaPerDescrizione("Sigla breve");
			assertNotNull(sigla, "the renamed code type is back");
			assertEquals("REG1", sigla.getRegister());
			assertEquals("Codice", registro.getTipoCodiceDefault().getDescrizione(), "the mandatory code type stays the default");
			// Locality A's name under the renamed type is still ALF, so a rename keeps the names
			// given under the type.
			assertEquals("ALF", r.getRete().getLocalita().get(idLocalitaA).getDescrizione(sigla));
			assertNotNull(r.getRete().getLocalita().get(idGamma[0]), "the new locality is back");
			// The optional type can be removed, unlike the mandatory one; Gamma, which has no
			// arcs, is deleted in the same save.
			assertEquals(Esito.OK, registro.remove(sigla));
			assertTrue(r.getRete().eliminaLocalita(idGamma[0]));
			assertEquals(SaveResult.OK, r.save());
			return null;
		});
		InterfacciaOrario r2 = reopen();
		onEdt(() -> {
			com.cymelia.core.operators.CodeTypeRegistry registro = r2.getAnagrafica().getRegistroTipiCodice();
			// Only the mandatory code type remains after the removal.
			assertEquals(1, registro.getTipiCodice().size(), "the removed code type stays removed");
			assertNull(r2.getRete().getLocalita().get(idGamma[0]), "the removed locality stays removed");
			// Locality A and the arc stay after removing the code type and Gamma.
			assertNotNull(r2.getRete().getLocalita().get(idLocalitaA));
			assertNotNull(r2.getRete().getArchi().get(idArco));
			return null;
		});
	}

	// ---------------------------------------------------------------- 2c. a train with a stop on the way

	@Test
	@Order(10)
	void trainWithIntermediateStopRoundTrip() throws Exception {
		InterfacciaOrario t = timetable();
		// Slot 0 holds the new locality Delta, slot 1 the arc from B to Delta.
		int[] ids = new int[2];
		onEdt(() -> {
			IDatiTipoCodice codice = t.getAnagrafiche().getRegistroTipiCodice().cercaPerDescrizione("Codice");
			DescrizioneColorata gestore = t.getAnagrafiche().getGestori().getAll().get(0);
			ids[0] = addLocalita(t, codice, gestore, "Delta");
			DatiArco arco = new DatiArco(true);
			arco.idLocalitaProvenienza = idLocalitaB;
			arco.idLocalitaDestinazione = ids[0];
			arco.lunghezza = 4321;
			arco.idGestore = gestore.getID();
			arco.setTipo(t.getAnagrafiche().getTipiDiArco().getAll().get(0));
			arco.setDescrizione(codice, "Beta-Delta");
			assertEquals(com.cymelia.cache.ValidationResult.OK, t.getRete().aggiungiArco(arco));
			ids[1] = arco.idArco;
			// The basic route is extended: B turns from the terminus into a stop and Delta becomes
			// the new terminus.
			LinkedList<DatiPercorsoLocalita> percorso = percorso();
			DatiPercorsoLocalita b = percorso.getLast();
			// At B the train arrives at 30600 and leaves at 30720; the dwell times 60 + 40 + 20 =
			// 120 s exactly fill that stop, and the published departure is 30780.
			b.tipoPassaggio = TipoPassaggio.FERMATA;
			b.oraPartenza = ARRIVO + 120;
			b.tempoDiSostaMinimo = 60;
			b.tempoDiSostaAddizionale = 40;
			b.tempoDiSostaSupplementare = 20;
			b.partenzaPubblicata = ARRIVO + 180;
			// B now leaves over an arc too, so it carries the arc data for the run to Delta as
			// passage 2.
			b.datiPercorsoArco = new DatiPercorsoArco();
			b.datiPercorsoArco.passaggio = 2;
			b.datiPercorsoArco.idArco = ids[1];
			// The run to Delta needs 900 + 45 = 945 s and is given 30600 + 1200 - 30720 = 1080 s.
			b.datiPercorsoArco.tempoPercorrenzaMinimo = 900;
			b.datiPercorsoArco.tempoPercorrenzaUlteriore = 45;
			DatiPercorsoLocalita d = new DatiPercorsoLocalita();
			d.passaggio = 3;
			d.idLocalita = ids[0];
			d.tipoPassaggio = TipoPassaggio.ARRIVO;
			d.oraArrivo = ARRIVO + 1200;
			percorso.add(d);
			// The route has three passages and is saved under number 1003, which the long-stop
			// test later reads.
			assertNotNull(t.getTreni().creaTrenoConPercorso("1003", percorso));
			assertEquals(SaveResult.OK, t.save());
			return null;
		});
		InterfacciaOrario r = reopen();
		onEdt(() -> {
			TrenoRiferimento treno = r.getTreni().getTrainByNumber("1003");
			assertNotNull(treno);
			List<DatiPercorsoLocalita> route = r.getTreni().getPercorso(treno);
			assertEquals(3, route.size());
			DatiPercorsoLocalita b = route.get(1);
			assertEquals(idLocalitaB, b.idLocalita);
			assertEquals(ids[0], route.get(2).idLocalita);
			assertEquals(TipoPassaggio.FERMATA, b.tipoPassaggio);
			// The arrival at B is the ARRIVO value percorso() set, kept when the passage became a
			// stop.
			assertEquals(ARRIVO, b.oraArrivo, "arrival at the stop");
			assertEquals(ARRIVO + 120, b.oraPartenza, "departure from the stop");
			assertEquals(60, b.tempoDiSostaMinimo, "minimum dwell");
			assertEquals(40, b.tempoDiSostaAddizionale, "additional dwell");
			assertEquals(20, b.tempoDiSostaSupplementare, "supplementary dwell");
			// The published arrival at B is the 30540 percorso() gave the old terminus.
			assertEquals(ARRIVO - 60, b.arrivoPubblicato, "published arrival");
			assertEquals(ARRIVO + 180, b.partenzaPubblicata, "published departure");
			assertEquals(ids[1], b.datiPercorsoArco.idArco);
			assertEquals(900, b.datiPercorsoArco.tempoPercorrenzaMinimo);
			assertEquals(45, b.datiPercorsoArco.tempoPercorrenzaUlteriore);
			assertEquals(ARRIVO + 1200, route.get(2).oraArrivo);
			assertEquals(3, route.get(2).passaggio);
			// The new arc's length came back with the reload as well.
			assertEquals(4321, r.getRete().getArchi().get(ids[1]).lunghezza);
			return null;
		});
	}

	// ---------------------------------------------------------------- helpers

	static Field field(Class<?> type, String name) throws NoSuchFieldException {
		// getDeclaredField looks only at the given class, so callers must pass the class that
		// declares the field; setAccessible lets get read private fields.
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/**
	 * Unlike Supplier, call may throw checked exceptions, which the reflective calls in the tests
	 * do.
	 */
	interface EdtCall<T> {
		T call() throws Exception;
	}

	/** Runs on the event thread (which may be inside the licence dialog's modal loop) and waits. */
	static <T> T onEdt(EdtCall<T> call) throws Exception {
		// The future carries either the result or the throwable from the event thread back to the
		// waiting test thread.
		CompletableFuture<T> result = new CompletableFuture<>();
		// invokeLater together with a bounded get means an event thread that never runs the task
		// fails the test after 180 s instead of hanging it.
		SwingUtilities.invokeLater(() -> {
			try {
				result.complete(call.call());
			} catch (Throwable e) {
				result.completeExceptionally(e);
			}
		});
		try {
			// A TimeoutException after 180 s is not caught here and fails the test directly.
			return result.get(180, TimeUnit.SECONDS);
		} catch (java.util.concurrent.ExecutionException e) {
			Throwable cause = e.getCause();
			// Reflective calls wrap the real exception in InvocationTargetException; one level is
			// removed so that a failing assertion or call inside them reaches JUnit as itself.
			if (cause instanceof java.lang.reflect.InvocationTargetException) {
				cause = cause.getCause();
			}
			if (cause instanceof Exception) {
				throw (Exception) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			// Only a throwable that is neither an Exception nor an Error gets here, and it is
			// wrapped.
			throw new AssertionError(cause);
		}
	}

	/** Closes modal messages (noting their text) so that nothing waits for a user. */
	void startWatchdog() {
		// Every 300 ms it checks all windows and closes each showing modal dialog, noting its
		// title first.
		Thread t = new Thread(() -> {
			while (watching) {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					// An interrupt ends the thread.
					return;
				}
				for (Window w : Window.getWindows()) {
					if (w instanceof Dialog && ((Dialog) w).isModal() && w.isShowing()
							&& !(w instanceof LicenseInformationGUI) && !(w instanceof LoadingDialog)) {
						// The title is recorded before the dialog goes, so a test can tell
						// afterwards that a message was shown.
						messages.add(((Dialog) w).getTitle());
						// Disposal is queued on the event thread, since the dialog belongs to
						// Swing.
						SwingUtilities.invokeLater(w::dispose);
					}
				}
			}
		}, "modal-watchdog");
		// As a daemon thread it does not keep the JVM alive after the tests end.
		t.setDaemon(true);
		t.start();
	}

	// ---------------------------------------------------------------- platforms of a station

	/**
	 * The station layout's steps on a new station: two tracks, a platform after them and one moved
	 * before them; removing the platform after them leaves no track linked to it, in memory nor once
	 * saved and read again.
	 */
	@Test
	@Order(11)
	void removedPlatformLeavesNoTrackLinked() throws Exception {
		// Slot 0 holds the new station Epsilon, slot 1 the id of its track 2.
		InterfacciaOrario t = timetable();
		int[] ids = new int[2];
		onEdt(() -> {
			IDatiTipoCodice codice = t.getAnagrafiche().getRegistroTipiCodice().cercaPerDescrizione("Codice");
			DescrizioneColorata gestore = t.getAnagrafiche().getGestori().getAll().get(0);
			ids[0] = addLocalita(t, codice, gestore, "Epsilon");
			t.getRete().addTrack(ids[0], "1");
			ids[1] = t.getRete().addTrack(ids[0], "2").idBinario;
			com.cymelia.strutture.DatiMarciapiede nuovo = new com.cymelia.strutture.DatiMarciapiede(true);
			nuovo.idLocalita = ids[0];
			// The same new platform object is saved twice; the two results are the platforms the
			// test calls after and before.
			com.cymelia.strutture.DatiMarciapiede dopo = t.getRete().salvaMarciapiede(nuovo, true);
			com.cymelia.strutture.DatiMarciapiede prima = t.getRete().salvaMarciapiede(nuovo, true);
			// The platform's position is set to 0 before the call, in the order the existing note
			// gives.
			prima.posizione = 0;
			assertTrue(t.getRete().eliminaMarciapiede(prima)); // the layout's move: the position, then the update
			// At this point track 2 must point at the platform saved first.
			assertEquals(dopo.idMarciapiede, t.getRete().getBinari(ids[0]).get(ids[1]).idMarciapiede, "track 2 is on it");
			assertTrue(t.getRete().esisteMarciapiede(ids[0], dopo.idMarciapiede)); // what the layout's delete calls
			// Straight after that call, track 2 is expected to have no platform id.
			assertNull(t.getRete().getBinari(ids[0]).get(ids[1]).idMarciapiede);
			assertEquals(SaveResult.OK, t.save());
			return null;
		});
		InterfacciaOrario r = reopen();
		// The value read on the event thread is checked on the test thread after the reopen, so
		// the empty platform link must also come from the database.
		assertNull(onEdt(() -> r.getRete().getBinari(ids[0]).get(ids[1]).idMarciapiede), "none stored either");
	}

	// ---------------------------------------------------------------- a run over midnight

	@Test
	@Order(104)
	void runTimeOverMidnightKeepsMinimum() throws Exception {
		// Nothing here is saved; only the interpolated arc values are checked.
		InterfacciaOrario t = timetable();
		onEdt(() -> {
			// A night run from 23:50 to 00:10 whose allowances (15 + 10 minutes) exceed its 20 minutes,
			// interpolated as the railML importers do.
			LinkedList<DatiPercorsoLocalita> route = percorso();
			// Departure 23:50 is 85800 s and arrival 00:10 is 600 s; across midnight the run lasts
			// 86400 - 85800 + 600 = 1200 s.
			route.getFirst().oraPartenza = 23 * 3600 + 50 * 60;
			route.getLast().oraArrivo = 10 * 60;
			DatiPercorsoArco arco = route.getFirst().datiPercorsoArco;
			// Minimum 1500 s from percorso(), plus 900 and 600 of allowances, far exceed the 1200
			// s available, so the whole run becomes the minimum time.
			arco.tempoPercorrenzaAddizionale = 900;
			arco.tempoPercorrenzaSupplementare = 600;
			// interpolateRoute changes the route's own arc data, which the assertions read from
			// the same object.
			com.cymelia.core.bitmask.TravelTimeInterpolator.interpolateRoute(t, route, false);
			assertEquals(1200, arco.tempoPercorrenzaMinimo, "the whole run, over midnight, becomes minimum time");
			assertEquals(0, arco.tempoPercorrenzaAddizionale);
			assertEquals(0, arco.tempoPercorrenzaSupplementare);
			return null;
		});
	}

	// ---------------------------------------------------------------- a family with two periodicity sections

	@Test
	@Order(105)
	void familyTrainRunsOnEverySectionOfItsPeriodicity() throws Exception {
		InterfacciaOrario t = timetable();
		onEdt(() -> {
			// A family runs both ways, so its route needs the arc back from B to A as well.
			IDatiTipoCodice codice = t.getAnagrafiche().getRegistroTipiCodice().cercaPerDescrizione("Codice");
			// Named "Beta-Alfa", so the B to A arc is accepted where test 1 refused one named
			// "Alfa-Beta".
			DatiArco ritorno = new DatiArco(true);
			ritorno.idLocalitaProvenienza = idLocalitaB;
			ritorno.idLocalitaDestinazione = idLocalitaA;
			ritorno.lunghezza = 1234;
			ritorno.idGestore = t.getAnagrafiche().getGestori().getAll().get(0).getID();
			ritorno.setTipo(t.getAnagrafiche().getTipiDiArco().getAll().get(0));
			ritorno.setDescrizione(codice, "Beta-Alfa");
			assertEquals(com.cymelia.cache.ValidationResult.OK, t.getRete().aggiungiArco(ritorno));
			// As EditorOrarioFamiglia does: a new family, its route A to B and back, then one
			// periodicity from pass 1 and another from the stop at B.
			int idFamiglia = t.getDatiFamiglie().creaFamiglia();
			// Family passages: leave A at 28800, stop at B from 30600 to 30900, arrive back at A
			// at 32700.
			LinkedList<com.cymelia.strutture.DatiFamigliaPercorsoLocalita> route = new LinkedList<>();
			com.cymelia.strutture.DatiFamigliaPercorsoLocalita a = new com.cymelia.strutture.DatiFamigliaPercorsoLocalita();
			a.passaggio = 1;
			a.idLocalita = idLocalitaA;
			a.tipoPassaggio = TipoPassaggio.PARTENZA;
			a.oraPartenza = PARTENZA;
			com.cymelia.strutture.DatiFamigliaPercorsoLocalita b = new com.cymelia.strutture.DatiFamigliaPercorsoLocalita();
			b.passaggio = 2;
			b.idLocalita = idLocalitaB;
			b.tipoPassaggio = TipoPassaggio.FERMATA;
			b.oraArrivo = ARRIVO;
			b.oraPartenza = ARRIVO + 300;
			com.cymelia.strutture.DatiFamigliaPercorsoLocalita c = new com.cymelia.strutture.DatiFamigliaPercorsoLocalita();
			c.passaggio = 3;
			c.idLocalita = idLocalitaA;
			c.tipoPassaggio = TipoPassaggio.ARRIVO;
			c.oraArrivo = ARRIVO + 2100;
			route.add(a);
			route.add(b);
			route.add(c);
			// The route is stored on the new family; the size check reads it back through the same
			// store.
			t.getDatiFamiglie().setPercorso(idFamiglia, route);
			assertEquals(3, t.getDatiFamiglie().getPercorso(idFamiglia).size(), "the route runs from A to B and back");
			// The service is created under a name and a short name, and its weekly code is set
			// next.
			com.cymelia.periodicita.Service servizio = t.getPeriodicities().createService("Giornaliero a tratti", "GT");
			assertNotNull(servizio);
			// Every weekday, as the periodicity editor sets its weekly code.
			com.cymelia.strutture.DatiPeriodicitaCodice ogniGiorno = new com.cymelia.strutture.DatiPeriodicitaCodice(
					(com.cymelia.strutture.DatiPeriodicitaServizio) servizio);
			// Every entry of the weekly code is set to true before the code is applied to the
			// service.
			java.util.Arrays.fill(ogniGiorno.codice, true);
			assertTrue(servizio.setPeriodicitaCodici(List.of(ogniGiorno)));
			LinkedList<com.cymelia.strutture.DatiPeriodicitaFamiglia> periodicita = new LinkedList<>();
			// Two periodicity entries with the same service, one from passage 1 and one from
			// passage 2, give the family two sections.
			for (int daPassaggio = 1; daPassaggio <= 2; daPassaggio++) {
				com.cymelia.strutture.DatiPeriodicitaFamiglia p = new com.cymelia.strutture.DatiPeriodicitaFamiglia();
				p.idFamiglia = idFamiglia;
				p.daPassaggio = daPassaggio;
				p.idServizio = servizio.getId();
				periodicita.add(p);
			}
			t.getDatiFamiglie().setPeriodicita(periodicita);
			assertEquals(2, t.getDatiFamiglie().getPeriodicita(idFamiglia).size());
			// The first train the family's collection yields is the one checked below.
			TrenoRiferimento treno = t.getDatiFamiglie().getTrains(idFamiglia).iterator().next();
			// The check TTPRXmlWriter and SeparationTimes make: does the train run on the first day from its first pass.
			assertTrue(t.getTrainQuery().isPassageOnDay(treno, 0, 1), "the first section keeps its days");
			// The same train is also expected on day index 3.
			assertTrue(t.getTrainQuery().isPassageOnDay(treno, 0, 3));
			return null;
		});
	}

	// ---------------------------------------------------------------- a stop over midnight

	/** A train stopping at B from 23:58 to 00:02 is found among the trains at B between 00:00 and 01:00 of the next day. */
	@Test
	@Order(1104)
	void stopOverMidnightFoundInTheNextHour() throws Exception {
		// Uses locality B and a new arc to a new locality Zeta; the train is saved before the
		// search.
		InterfacciaOrario t = timetable();
		onEdt(() -> {
			IDatiTipoCodice codice = t.getAnagrafiche().getRegistroTipiCodice().cercaPerDescrizione("Codice");
			DescrizioneColorata gestore = t.getAnagrafiche().getGestori().getAll().get(0);
			int idZeta = addLocalita(t, codice, gestore, "Zeta");
			DatiArco arco = new DatiArco(true);
			arco.idLocalitaProvenienza = idLocalitaB;
			arco.idLocalitaDestinazione = idZeta;
			arco.lunghezza = 2345;
			arco.idGestore = gestore.getID();
			arco.setTipo(t.getAnagrafiche().getTipiDiArco().getAll().get(0));
			arco.setDescrizione(codice, "Beta-Zeta");
			assertEquals(com.cymelia.cache.ValidationResult.OK, t.getRete().aggiungiArco(arco));
			LinkedList<DatiPercorsoLocalita> percorso = percorso();
			// Departure from A at 23:30 is 84600 s; the published departure percorso() set is
			// cleared.
			percorso.getFirst().oraPartenza = 23 * 3600 + 30 * 60;
			percorso.getFirst().partenzaPubblicata = null;
			DatiPercorsoLocalita b = percorso.getLast();
			b.tipoPassaggio = TipoPassaggio.FERMATA;
			// Arrival at B is 86280 (23:58) and departure 86520, given above 86400 as 00:02 of the
			// next day; the published arrival is cleared too.
			b.oraArrivo = 23 * 3600 + 58 * 60;
			b.oraPartenza = 24 * 3600 + 2 * 60;
			b.arrivoPubblicato = null;
			b.datiPercorsoArco = new DatiPercorsoArco();
			b.datiPercorsoArco.passaggio = 2;
			b.datiPercorsoArco.idArco = arco.idArco;
			b.datiPercorsoArco.tempoPercorrenzaMinimo = 600;
			DatiPercorsoLocalita e = new DatiPercorsoLocalita();
			e.passaggio = 3;
			e.idLocalita = idZeta;
			e.tipoPassaggio = TipoPassaggio.ARRIVO;
			// Arrival at Zeta 87120 is 86520 + 600, exactly the minimum running time of the new
			// arc.
			e.oraArrivo = 24 * 3600 + 12 * 60;
			percorso.add(e);
			TrenoRiferimento treno = t.getTreni().creaTrenoConPercorso("1104", percorso);
			assertNotNull(treno);
			t.getTreni().impostaPeriodicitaPredefinita(treno);
			assertEquals(SaveResult.OK, t.save());
			// The interval for day index 1, hours 0 to 1, the first hour of the day after the
			// train's start.
			com.cymelia.strutture.TimeInterval primaOra = base.scenario.timeIntervalForDayIndexAndHours(1, 0, 1);
			// The finder searches that interval at locality B only, and must find the train from
			// its 00:02 departure.
			assertTrue(t.getTrainFinder().findTrains(primaOra, List.of(idLocalitaB)).contains(treno),
					"the train leaving B at 00:02 is in the hour");
			return null;
		});
	}

	// ---------------------------------------------------------------- copies and long stops

	/** A copy asked for under a number in use is refused with the code's message, and no copy is left. */
	@Test
	@Order(106)
	void copyUnderANumberInUseLeavesNoCopy() throws Exception {
		// Uses train 1001 as saved; the number of trains is counted before and after the refused
		// copy.
		InterfacciaOrario t = timetable();
		onEdt(() -> {
			TrenoRiferimento esistente = t.getTreni().getTrainByNumber("1001");
			assertNotNull(esistente);
			int treni = t.getTreni().getTrains().size();
			// creaTrenoFamiglia with the number already in use throws ErroreOperazione with the
			// bundle's duplicate-number text.
			com.cymelia.modello.editor.ErroreOperazione e = assertThrows(com.cymelia.modello.editor.ErroreOperazione.class,
					() -> t.getTreni().creaTrenoFamiglia(esistente, "1001", 0));
			assertEquals(((TimetableEditor) t).messages.getString("InterfacciaOrario.numeroTrenoDuplicato"), e.getMessage());
			// Same count afterwards, so the refused copy left no train behind.
			assertEquals(treni, t.getTreni().getTrains().size(), "no copy is left");
			return null;
		});
	}

	/** A stop whose departure is given more than a day after its arrival keeps the arrival's day. */
	@Test
	@Order(107)
	void stopLongerThanADayKeepsTheArrivalDay() throws Exception {
		InterfacciaOrario t = timetable();
		onEdt(() -> {
			// Train 1003's route, saved in test 10, provides the arc from B and the terminus Delta
			// for the new train.
			List<DatiPercorsoLocalita> via = t.getTreni().getPercorso(t.getTreni().getTrainByNumber("1003"));
			LinkedList<DatiPercorsoLocalita> percorso = percorso();
			DatiPercorsoLocalita b = percorso.getLast();
			b.tipoPassaggio = TipoPassaggio.FERMATA;
			// Departure is given as 30600 + 86400 + 120 = 117120; the editor is expected to keep
			// only the time of day and place it on the arrival's day, 30720.
			b.oraPartenza = ARRIVO + 86400 + 120;
			b.datiPercorsoArco = new DatiPercorsoArco();
			b.datiPercorsoArco.passaggio = 2;
			b.datiPercorsoArco.idArco = via.get(1).datiPercorsoArco.idArco;
			DatiPercorsoLocalita d = new DatiPercorsoLocalita();
			d.passaggio = 3;
			d.idLocalita = via.get(2).idLocalita;
			d.tipoPassaggio = TipoPassaggio.ARRIVO;
			d.oraArrivo = ARRIVO + 1200;
			percorso.add(d);
			TrenoRiferimento treno = t.getTreni().creaTrenoConPercorso("1005", percorso);
			assertEquals(ARRIVO + 120, t.getTreni().getPercorso(treno).get(1).oraPartenza, "the departure's time of day, on the arrival's day");
			// The new train is deleted, not saved, so later tests see only the trains saved
			// earlier.
			t.getTreni().eliminaTreno(treno);
			return null;
		});
	}

	// ---------------------------------------------------------------- undo snapshots of services and collection groups

	/** A service brought back by undo can still be edited: its snapshot keeps the timetable. */
	@Test
	@Order(2201)
	void serviceBackFromUndoCanBeRenamed() throws Exception {
		// Every step is undone at the end, so the service leaves nothing behind for the later
		// tests.
		InterfacciaOrario t = timetable();
		onEdt(() -> {
			com.cymelia.periodicita.Service servizio = t.getPeriodicities().createService("Festivo ripristinato", "FR");
			assertNotNull(servizio);
			// The short name is changed once so that undo has a rename to take back.
			assertTrue(servizio.setNomeBreve("FRb"));
			TimetableFactory.enableEditing(); // the menu's undo: the rename
			// The service is fetched again by id after the undo instead of reusing the old
			// reference.
			com.cymelia.periodicita.Service ripristinato = t.getPeriodicities().getServizio(servizio.getId());
			assertEquals("FR", ripristinato.getNomeBreve());
			assertTrue(ripristinato.setNomeBreve("FRc"), "the restored service takes a new short name");
			// Two more undos take back the rename to FRc and then the service's creation.
			TimetableFactory.enableEditing();
			TimetableFactory.enableEditing(); // and the creation
			return null;
		});
	}

	/** Undoing a rename of a collection group keeps the collections it includes. */
	@Test
	@Order(2202)
	void groupBackFromUndoKeepsItsCollections() throws Exception {
		InterfacciaOrario t = timetable();
		onEdt(() -> {
			// A non-zero id means the group was created; its included collections are the two
			// given in the list.
			int id = t.getCompositionStore().createCollectionGroup("Gruppo con collezioni", List.of(7, 8));
			assertTrue(id != 0);
			t.getCompositionStore().setGroupName(id, "Gruppo rinominato");
			TimetableFactory.enableEditing(); // the menu's undo: the rename
			// The group is fetched again by id after the undo, and its collections are compared as
			// sets so their order does not matter.
			com.cymelia.strutture.DatiGruppoCollezioni gruppo = t.getCompositionStore().getCollectionGroups().get(id);
			assertEquals("Gruppo con collezioni", gruppo.getDescrizione());
			assertEquals(new java.util.HashSet<>(List.of(7, 8)), new java.util.HashSet<>(gruppo.getCollezioniIncluse()));
			// Undoing the creation as well leaves no group behind.
			TimetableFactory.enableEditing(); // and the creation
			return null;
		});
	}

	/** A rename cancelled with its group and then made again is undone back to the name before both. */
	@Test
	@Order(108)
	void renameAfterCancelledRenameIsUndone() throws Exception {
		InterfacciaOrario t = timetable();
		onEdt(() -> {
			// The editor's action-group manager is used directly to open and cancel a group around
			// one rename.
			com.cymelia.undo.ActionGroupManager gruppi = ((TimetableEditor) t).actionGroup;
			int id = t.getCompositionStore().createCollectionGroup("Gruppo da rinominare", new ArrayList<>());
			assertTrue(id != 0);
			// The rename inside the group is rolled back by cancelGroup, and the next line checks
			// the old name is back.
			gruppi.beginGroup();
			t.getCompositionStore().setGroupName(id, "Nome annullato");
			gruppi.cancelGroup();
			assertEquals("Gruppo da rinominare", t.getCompositionStore().getCollectionGroups().get(id).getDescrizione(), "cancel restores the name");
			// A second rename made outside any explicit group, which the next undo takes back.
			t.getCompositionStore().setGroupName(id, "Nome rifatto");
			TimetableFactory.enableEditing(); // the menu's undo
			com.cymelia.strutture.DatiGruppoCollezioni gruppo = t.getCompositionStore().getCollectionGroups().get(id);
			// The null check makes a missing group fail this assertion with its message instead of
			// a NullPointerException; the group's creation is not undone.
			assertEquals("Gruppo da rinominare", gruppo == null ? null : gruppo.getDescrizione(), "undo restores the name");
			return null;
		});
	}

	// ---------------------------------------------------------------- permissions window

	/** The permissions window lists a family created while it is open, on the refresh naming that family. */
	@Test
	@Order(3001)
	void permissionsWindowListsANewFamily() throws Exception {
		InterfacciaOrario t = timetable();
		onEdt(() -> {
			// The window is built with base; its private families table is read so rows can be
			// counted before and after.
			com.cymelia.consist.PermessiFrame frame = new com.cymelia.consist.PermessiFrame(base); // as the menu opens it
			javax.swing.JTable famiglie = (javax.swing.JTable) field(com.cymelia.consist.PermessiFrame.class, "jTablePermessiFamiglie").get(frame);
			int righe = famiglie.getRowCount();
			// The family's id is the only one passed to the refresh, in the fifth set; all other
			// sets are empty.
			int id = t.getDatiFamiglie().creaFamiglia(); // as EditorOrarioFamiglia does
			((TimetableEditor) t).dispatchRefresh(new java.util.HashSet<>(), new java.util.HashSet<>(), new java.util.HashSet<>(),
					new java.util.HashSet<>(), java.util.Set.of(id), new java.util.HashSet<>());
			int dopo = famiglie.getRowCount();
			// The window is closed and the creation undone before the assertion, so a failure
			// leaves neither behind.
			frame.close();
			TimetableFactory.enableEditing(); // the menu's undo: the creation
			assertEquals(righe + 1, dopo, "the new family is listed");
			return null;
		});
	}

	// ---------------------------------------------------------------- a reload the database refuses

	/** A reload of the infrastructure that the database refuses is reported, not passed off as done. */
	@Test
	@Order(3002)
	void failedInfrastructureReloadIsReported() throws Exception {
		// Cast to TimetableEditor to reach transactionControl, whose begin is what this test makes
		// fail.
		TimetableEditor t = (TimetableEditor) timetable();
		// A connection of its own, outside the program, renames a table the reload needs.
		try (Connection c = DriverManager.getConnection("jdbc:postgresql://" + HOST + "/" + DB, USER, "");
				Statement s = c.createStatement()) {
			// With a lock timeout the ALTER fails after 30 s if the program holds a lock on the
			// table, instead of waiting forever.
			s.execute("SET lock_timeout = '30s'");
			s.execute("ALTER TABLE \"tblCorridoio\" RENAME TO \"tblCorridoioAssente\"");
			// Cleared so that only dialogs raised by this reload count.
			messages.clear();
			// The table is renamed back in finally, so later tests find it whether or not begin
			// throws.
			try {
				onEdt(() -> {
					t.transactionControl.begin();
					return null;
				});
			} finally {
				s.execute("ALTER TABLE \"tblCorridoioAssente\" RENAME TO \"tblCorridoio\"");
			}
			// One second is longer than the 300 ms watchdog period, so a dialog shown by the
			// reload has been recorded by now.
			Thread.sleep(1000); // the watchdog notes any message shown
			assertFalse(messages.isEmpty(), "the failed reload shows an error");
		} finally {
			// begin runs again once the table is back, so the editor is loaded from an intact
			// database for the next test.
			onEdt(() -> {
				t.transactionControl.begin();
				return null;
			});
			messages.clear();
		}
	}

	/** A reload of the common data that the database refuses is reported, not passed off as done. */
	@Test
	@Order(3003)
	void failedCommonDataReloadIsReported() throws Exception {
		// The same pattern as the previous test, this time breaking the table read by
		// databaseSaver.loadAll.
		TimetableEditor t = (TimetableEditor) timetable();
		try (Connection c = DriverManager.getConnection("jdbc:postgresql://" + HOST + "/" + DB, USER, "");
				Statement s = c.createStatement()) {
			s.execute("SET lock_timeout = '30s'");
			// Only this table is renamed, so the failure is confined to the common data reload.
			s.execute("ALTER TABLE \"tblComposizioneCodice\" RENAME TO \"tblComposizioneCodiceAssente\"");
			messages.clear();
			try {
				onEdt(() -> {
					t.databaseSaver.loadAll();
					return null;
				});
			} finally {
				// Restored in finally, as in the previous test, whatever loadAll did.
				s.execute("ALTER TABLE \"tblComposizioneCodiceAssente\" RENAME TO \"tblComposizioneCodice\"");
			}
			Thread.sleep(1000); // the watchdog notes any message shown
			assertFalse(messages.isEmpty(), "the failed reload shows an error");
		} finally {
			onEdt(() -> {
				// Both the common data and the transaction are loaded again after the table is
				// back, before the messages are cleared.
				t.databaseSaver.loadAll();
				t.transactionControl.begin();
				return null;
			});
			messages.clear();
		}
	}
}
