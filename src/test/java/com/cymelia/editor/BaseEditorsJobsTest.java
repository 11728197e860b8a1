/*
 * Drives the program's editing windows end to end against a freshly created PostgreSQL database:
 * it acts through their table models, buttons and dialogs, then discards the in-memory timetable
 * and checks what was read back. One test instance is shared (PER_CLASS) and tests run in @Order
 * value order, so ids, the code type and data made by earlier tests are used by later ones: the
 * types, localities, arc and categories, and the IC9801 family. Every Swing call goes through
 * onEdt, which runs it on the event thread and waits for it. A daemon watchdog closes modal
 * dialogs, records their text in messages and answers prompts from the answers queue, while file
 * choosers are answered by an AWT listener. Exceptions thrown on other threads are collected and
 * fail the test after which they surface.
 */
package com.cymelia.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.TimetableFactory;
import com.cymelia.db.DBMigration;
import com.cymelia.fondamentali.dialogs.LoadingDialog;
import com.cymelia.main.TrenoMain;
import com.cymelia.scenari.BloccaScenario;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.IDatiTipoDiLocalita;
import com.cyrilia.keygensh.LicenseInformationGUI;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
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
 * The base editors' jobs through the windows' own table models, dialogs and buttons: settings
 * (location and arc types, operators, load factors, train categories), the infrastructure
 * (localities, an arc), a composition, a train in TimetableFrame, and the scenario lock. Set up like
 * TimetableProgramJobsTest: TrenoMain behind its licence dialog, a fresh database, a scenario with
 * one code type.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BaseEditorsJobsTest {

	/**
	 * Name, host and user come from system properties, with local defaults. The database named
	 * here is dropped and created again at startup, and every connection uses an empty password.
	 */
	static final String DB = System.getProperty("treno.test.db", "treno_be");
	static final String HOST = System.getProperty("treno.test.dbhost", "localhost");
	static final String USER = System.getProperty("treno.test.dbuser", "postgres");

	/**
	 * Set once in startWithScenario and used by every test. codice is looked up again by reload(),
	 * because the old object belongs to the discarded timetable instance.
	 */
	TrenoMain main;
	TrenoBase base;
	IDatiTipoCodice codice;
	/**
	 * Filled by the default uncaught-exception handler from any thread and read by the test
	 * thread, hence the synchronized list.
	 */
	final List<Throwable> uncaught = Collections.synchronizedList(new ArrayList<>());
	/**
	 * Title and text of each modal dialog the watchdog has closed. Tests clear it before acting
	 * and search it afterwards, with assertMessage or a contains check.
	 */
	final List<String> messages = Collections.synchronizedList(new ArrayList<>());
	/** Texts the watchdog types into the next prompts, confirming them. */
	final Queue<String> answers = new ConcurrentLinkedQueue<>();
	/**
	 * Volatile so that the watchdog thread sees the write in stop() and leaves its loop.
	 */
	volatile boolean watching = true;

	static {
		// Runs before any test code touches the program, so anything it reads or writes under the
		// user's home starts from an empty temporary folder.
		try {
			System.setProperty("user.home", Files.createTempDirectory("treno-home").toString());
		} catch (Exception e) {
			// A failure here aborts class loading, so no test runs against the real home folder.
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * Builds the shared fixture in order: empty database, running program, migrated schema,
	 * connection, a scenario selected, and one code type saved. Every later step needs the
	 * previous one.
	 */
	@BeforeAll
	void startWithScenario() throws Exception {
		// Connects to the maintenance database "postgres", since PostgreSQL cannot drop the
		// database a session is connected to.
		try (Connection c = DriverManager.getConnection("jdbc:postgresql://" + HOST + "/postgres", USER, "");
				Statement s = c.createStatement()) {
			// WITH (FORCE) ends other sessions still open on the old database, so the drop does
			// not fail because a previous run left a connection behind.
			s.execute("DROP DATABASE IF EXISTS " + DB + " WITH (FORCE)");
			s.execute("CREATE DATABASE " + DB);
		}
		// Collects exceptions from threads without their own handler, the event thread among them.
		// noExceptionOnTheEventThread turns them into a failure after each test.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
		// Started before the program, so modal messages shown during startup are closed instead of
		// blocking the event thread. The licence dialog is excluded and left for the program's own
		// flow.
		startWatchdog();
		TrenoMain.main(new String[0]);
		// Polls every 200 ms for up to 60 s until a TrenoMain window exists. Window.getWindows is
		// read on the event thread through onEdt.
		long end = System.currentTimeMillis() + 60_000;
		while (main == null && System.currentTimeMillis() < end) {
			Thread.sleep(200);
			main = onEdt(() -> (TrenoMain) Arrays.stream(Window.getWindows()).filter(w -> w instanceof TrenoMain)
					.findFirst().orElse(null));
		}
		assertNotNull(main, "the main window opens");
		// The migration takes the main window as its parent, so it is built on the event thread.
		// Silent mode keeps it from asking questions.
		DBMigration migration = onEdt(() -> new DBMigration(main, true));
		migration.setSilentMode(true);
		assertTrue(onEdt(() -> migration.migrate(HOST, DB, USER, "")));
		// Flyway is pointed at the same scripts as the program's migration and used only to check
		// progress.
		org.flywaydb.core.Flyway flyway = org.flywaydb.core.Flyway.configure()
				.dataSource("jdbc:postgresql://" + HOST + "/" + DB, USER, "").locations("classpath:/com/cymelia/db/v9").load();
		// migrate returning true is not taken as the end. The loop validates every 500 ms for up
		// to 180 s, and validation succeeds only once the applied history matches the scripts, so
		// the schema is complete before the program connects.
		end = System.currentTimeMillis() + 180_000;
		boolean done = false;
		while (!done && System.currentTimeMillis() < end) {
			Thread.sleep(500);
			done = flyway.validateWithResult().validationSuccessful;
		}
		assertTrue(done, "migration did not finish");
		// connect is not public, so it is reached by reflection. The empty char array matches the
		// empty password used everywhere else.
		Method connect = TrenoMain.class.getDeclaredMethod("connect", String.class, String.class, String.class, char[].class);
		connect.setAccessible(true);
		// An exception from connect arrives wrapped in InvocationTargetException, and onEdt
		// unwraps it. The lazy message shows what the dialogs said if the connection fails.
		assertTrue((Boolean) onEdt(() -> connect.invoke(main, HOST, DB, USER, new char[0])), () -> "connect: " + messages);
		// The program's base object, read from a private field of the main window. Every editor
		// below is built on it.
		base = (TrenoBase) field(main, "trenoBase");
		// After a successful connect the startup frame is the scenario selection dialog, and it is
		// driven directly.
		ScenarioSelectionDialog selection = (ScenarioSelectionDialog) base.startupFrame;
		onEdt(() -> {
			// The scenario spans one whole non-leap year, 365 days. Holidays and services are
			// later stored as day offsets from its first day, and ScenarioInfo shows that 365.
			base.dataManager.aggiungiScenario("be", java.sql.Date.valueOf("2026-01-01"), java.sql.Date.valueOf("2026-12-31"), false);
			selection.reloadScenarios();
			((JList<?>) field(selection, "jListScenari")).setSelectedIndex(0);
			selection.confirmSelection(null);
			return null;
		});
		// Confirms that the selection loaded the new scenario into base.
		assertEquals("be", base.scenario.descrizione);
		onEdt(() -> {
			// Every description in these tests is stored and read per code type. This single one,
			// named "Codice", is created and saved so all windows have a column for it.
			codice = timetable().getAnagrafiche().getRegistroTipiCodice().creaTipoCodice("Codice", true);
			return timetable().save();
		});
	}

	@AfterAll
	void stop() {
		// Only stops the watchdog loop. The program's windows and the database are left as they
		// are.
		watching = false;
	}

	/**
	 * Every call asks the factory again, so after reload() tests see the new instance rather than
	 * a stale reference. The listener does nothing, since no window needs refreshing from here.
	 */
	InterfacciaOrario timetable() {
		return TimetableFactory.getInstance(base, NO_LISTENER);
	}

	/** Drops the editor's memory (nothing may be pending) so that the next use reads the database. */
	InterfacciaOrario reload() throws Exception {
		// Runs on the event thread like all timetable access.
		return onEdt(() -> {
			// Discarding with edits pending would silently lose them and make the checks that
			// follow meaningless, so this is asserted first.
			assertFalse(timetable().hasPendingSaveResult(), "everything was saved");
			TimetableFactory.discardInstance();
			InterfacciaOrario t = timetable();
			// The code type object belongs to the discarded instance. It is found again by its
			// description, which therefore has to stay unique.
			codice = t.getAnagrafiche().getRegistroTipiCodice().cercaPerDescrizione("Codice");
			return t;
		});
	}

	// ---------------------------------------------------------------- settings windows

	@Test
	@Order(1)
	void localityNeedsATypeFirst() throws Exception {
		// Runs first, on an empty scenario. Neither a locality nor a train can be created yet, and
		// each New button explains why.
		messages.clear();
		LocalityEditor editor = onEdt(() -> new LocalityEditor(base));
		onEdt(() -> {
			// The message is a modal dialog, so doClick only returns after the watchdog has closed
			// it, which is within about 300 ms.
			button(editor, "jButtonNuovo").doClick();
			editor.close();
			return null;
		});
		// Checked after onEdt has returned, once the watchdog has recorded the dialog's text.
		assertMessage("Localita.nessunTipoLocalitaDefinito");
		// Nor a train without a category.
		messages.clear();
		onEdt(() -> {
			// A train needs categories and rolling stock, and at this point there are none.
			TimetableFrame orario = new TimetableFrame(base);
			button(orario, "jButtonNuovo").doClick();
			orario.close();
			return null;
		});
		assertMessage("Orario.categorieERotabiliNecessariPerEdit");
		// No train editor was opened, so the timetable holds nothing open to save.
		assertFalse(onEdt(() -> timetable().isOrarioOpen()), "no train was created");
	}

	@Test
	@Order(2)
	void settingsWindowsCreateBaseDataAndSaveIt() throws Exception {
		// Creates one of each basic table through its window, then reloads from the database to
		// prove that each window saved its change.
		messages.clear();
		onEdt(() -> {
			TipiDiLocalitaFrame tipi = new TipiDiLocalitaFrame(base);
			TableModel m = (TableModel) field(tipi, "tableModel");
			// The model's last row is the empty row for a new entry. Typing a description into
			// column 1 creates a location type at once.
			m.setValueAt("Stazione", m.getRowCount() - 1, 1);
			assertEquals(1, timetable().getAnagrafica().getTipiDiLocalita().getAll().size(), () -> "type created: " + messages);
			// Column 3 takes the localized text of the station kind, as the cell's editor would
			// supply it.
			m.setValueAt(base.bundle.getString("TipiDiLocalita.stazione"), 0, 3);
			assertTrue(timetable().getAnagrafica().getTipiDiLocalita().getAll().get(0).isStazione());
			// The same description again creates nothing and says so.
			m.setValueAt("Stazione", m.getRowCount() - 1, 1);
			assertEquals(1, timetable().getAnagrafica().getTipiDiLocalita().getAll().size());
			tipi.close();

			TipiDiArchiFrame archi = new TipiDiArchiFrame(base);
			m = (TableModel) field(archi, "tableModel");
			// Arc types have the same layout, with the description in column 1 of the empty last
			// row.
			m.setValueAt("Binario", m.getRowCount() - 1, 1);
			assertEquals(1, timetable().getAnagrafica().getTipiDiArco().getAll().size());
			archi.close();

			GestoriFrame gestori = new GestoriFrame(base);
			m = (TableModel) field(gestori, "tableModel");
			// In the operators' window the description is in column 4; columns 2 and 3 hold flags,
			// as operatorFlagTickedInItsOwnColumn shows.
			m.setValueAt("RFI", m.getRowCount() - 1, 4);
			assertNotNull(timetable().getAnagrafiche().getGestori().findByCodiceDescrizione(codice, "RFI"));
			gestori.close();

			ClassificaTreniFrame categorie = new ClassificaTreniFrame(base);
			m = (TableModel) field(categorie, "tableModel");
			// Train categories also take their description in column 4. This "Regionale" is the
			// first of the two categories that test 9 expects.
			m.setValueAt("Regionale", m.getRowCount() - 1, 4);
			assertEquals(1, timetable().getAnagrafica().getCategorieTreno().getAll().size());
			categorie.close();
			return null;
		});
		assertMessage("Generic.descrizioneDuplicata");
		// The load factor's name is asked for in a prompt.
		StationLoadFactorWindow slf = onEdt(() -> new StationLoadFactorWindow(base));
		// Queued before the click because Add opens a modal prompt that blocks doClick. The
		// watchdog types "SLF" and presses the button matching "(?i)ok".
		answers.add("SLF");
		onEdt(() -> {
			button(slf, "jButtonAdd").doClick();
			// The load factor exists in memory as soon as the prompt is confirmed, before Save is
			// pressed.
			assertEquals(1, timetable().getAnagrafica().getStationLoadFactors().getElenco().size(), () -> "" + messages);
			button(slf, "jButtonSave").doClick();
			// Closes the window through its closing handler rather than through dispose.
			slf.onWindowClosing(null);
			return null;
		});

		InterfacciaOrario r = reload();
		onEdt(() -> {
			// Each list holds exactly one entry here, so get(0) is the entry created above.
			IDatiTipoDiLocalita tipo = r.getAnagrafica().getTipiDiLocalita().getAll().get(0);
			assertEquals("Stazione", tipo.getDescrizione(codice));
			assertTrue(tipo.isStazione());
			assertEquals("Binario", r.getAnagrafica().getTipiDiArco().getAll().get(0).getDescrizione(codice));
			assertNotNull(r.getAnagrafiche().getGestori().findByCodiceDescrizione(codice, "RFI"));
			assertEquals("Regionale", r.getAnagrafica().getCategorieTreno().getAll().get(0).getDescrizione(codice));
			assertEquals("SLF", r.getAnagrafica().getStationLoadFactors().getElenco().get(0).getDescrizione());
			return null;
		});
	}

	// ---------------------------------------------------------------- infrastructure

	int idAlfa, idBeta, idArco;

	@Test
	@Order(3)
	void localitiesAndArcThroughTheirDialogs() throws Exception {
		// Creates localities Alfa and Beta and the arc Alfa-Beta, 1200 m. Their ids are kept in
		// fields for later tests, which run on the same instance.
		messages.clear();
		LocalityEditor editor = onEdt(() -> new LocalityEditor(base));
		onEdt(() -> {
			// A locality without a name is refused with the dialog's message.
			LocalityDialog senzaNome = new LocalityDialog(editor, null, codice);
			senzaNome.confirmChanges(null);
			// Zero localities proves that the refusal added nothing.
			assertEquals(0, editor.interfacciaOrario.getRete().getLocalita().size());
			idAlfa = addLocality(editor, "Alfa");
			idBeta = addLocality(editor, "Beta");
			return null;
		});
		assertMessage("EditorLocalita.nomeMancante");

		messages.clear();
		ArchiEditor archi = onEdt(() -> new ArchiEditor(base));
		onEdt(() -> {
			// Both ends the same: refused.
			ArcEditor uguali = arcEditor(archi, "Alfa", "Alfa", "900");
			uguali.saveArco(null);
			assertEquals(0, archi.interfacciaOrario.getRete().getArchi().size());
			ArcEditor dialog = arcEditor(archi, "Alfa", "Beta", "1200");
			dialog.saveArco(null);
			assertEquals(1, archi.interfacciaOrario.getRete().getArchi().size(), () -> "arc added: " + messages);
			// The network now holds exactly one arc, so the first key is its id.
			idArco = archi.interfacciaOrario.getRete().getArchi().keySet().iterator().next();
			// Arcs are saved from the list window. The localities are saved along with them, since
			// both go through the same timetable.
			button(archi, "jButtonSalva").doClick();
			archi.close();
			editor.close();
			return null;
		});
		assertMessage("EditorArco.erroreProvenienzaUgualeDestinazione");

		InterfacciaOrario r = reload();
		onEdt(() -> {
			// Only the name was typed in the dialog, so the type and load factor seen here are its
			// defaults, the only ones that exist: "Stazione" and "SLF".
			DatiLocalita alfa = r.getRete().getLocalita().get(idAlfa);
			assertEquals("Alfa", alfa.getDescrizione(codice));
			assertEquals("Stazione", alfa.getTipo().getDescrizione(codice));
			assertEquals("SLF", alfa.getStationLoadFactor().getDescrizione());
			assertEquals("Beta", r.getRete().getLocalita().get(idBeta).getDescrizione(codice));
			DatiArco arco = r.getRete().getArchi().get(idArco);
			// Direction follows the combos: Alfa is the origin and Beta the destination.
			assertEquals(idAlfa, arco.idLocalitaProvenienza);
			assertEquals(idBeta, arco.idLocalitaDestinazione);
			assertEquals(1200, arco.lunghezza);
			// The description typed into the arc dialog's table, made from the two names joined by
			// "-".
			assertEquals("Alfa-Beta", arco.getDescrizione(codice));
			assertEquals("Binario", arco.getTipo().getDescrizione(codice));
			return null;
		});
	}

	/** As the New button's dialog: names typed in its table, first type, operator and load factor chosen, OK. */
	int addLocality(LocalityEditor editor, String nome) throws Exception {
		// Fills only the first row's name, in column 1, then confirms. Type, operator and load
		// factor keep the dialog's preselected values.
		LocalityDialog dialog = new LocalityDialog(editor, null, codice);
		((JTable) field(dialog, "jTableDescrizioni")).getModel().setValueAt(nome, 0, 1);
		dialog.confirmChanges(null);
		// The id is looked up by description, so names must be unique. get() throws if the dialog
		// refused the locality and nothing matches.
		return editor.interfacciaOrario.getRete().getLocalita().values().stream()
				.filter(l -> nome.equals(l.getDescrizione(codice))).findFirst().get().idLocalita;
	}

	/**
	 * Builds an arc dialog without confirming it, so each caller chooses when to call saveArco and
	 * can change fields after a refusal.
	 */
	ArcEditor arcEditor(ArchiEditor archi, String da, String a, String lunghezza) throws Exception {
		// Combos are selected by their display text: locality names, operator and arc type
		// descriptions as created in test 2.
		ArcEditor dialog = new ArcEditor(archi, null, base, codice);
		((JComboBox<?>) field(dialog, "jComboLocalitaProvenienza")).setSelectedItem(da);
		((JComboBox<?>) field(dialog, "jComboLocalitaDestinazione")).setSelectedItem(a);
		((JComboBox<?>) field(dialog, "jComboGestori")).setSelectedItem("RFI");
		((JComboBox<?>) field(dialog, "jComboTipologia")).setSelectedItem("Binario");
		((JTextField) field(dialog, "jTextLunghezza")).setText(lunghezza);
		((JTable) field(dialog, "jTable")).getModel().setValueAt(da + "-" + a, 0, 1);
		// Nothing is saved yet; the dialog only holds the typed values.
		return dialog;
	}

	// ---------------------------------------------------------------- rolling stock

	@Test
	@Order(4)
	void compositionCreatedFromItsPromptedName() throws Exception {
		// Compositions need a rank. Without one the New button only reports
		// Composizioni.nessunRango, and once a rank exists New prompts for the name.
		messages.clear();
		CompositionEditor editor = onEdt(() -> new CompositionEditor(base));
		// Without a rank nothing is asked.
		onEdt(() -> {
			// The first click, with no rank yet, asks nothing and only shows the message.
			button(editor, "jButtonNuovo").doClick();
			return null;
		});
		assertMessage("Composizioni.nessunRango");
		onEdt(() -> {
			// Ranks take their description in column 2 of the empty last row.
			RanksFrame ranghi = new RanksFrame(base);
			TableModel m = (TableModel) field(ranghi, "tableModel");
			m.setValueAt("R1", m.getRowCount() - 1, 2);
			assertEquals(1, timetable().getAnagrafica().getRanghi().getAll().size());
			ranghi.close();
			return null;
		});
		// The name for the prompt opened by the second click on New.
		answers.add("ETR");
		onEdt(() -> {
			button(editor, "jButtonNuovo").doClick();
			assertNotNull(timetable().getAnagrafica().getComposizioni().cerca("ETR", codice), () -> "created: " + messages);
			// The new composition opens in its editor.
			Window opened = Arrays.stream(Window.getWindows()).filter(w -> w instanceof CompositionEditor2 && w.isShowing())
					.findFirst().orElse(null);
			assertNotNull(opened, "the composition's editor opens");
			opened.dispose();
			// Saves through the composition list window before closing it, so reload() finds
			// nothing pending.
			button(editor, "jButtonSalva").doClick();
			editor.close();
			return null;
		});
		InterfacciaOrario r = reload();
		assertNotNull(onEdt(() -> r.getAnagrafica().getComposizioni().cerca("ETR", codice)), "the composition is back");
	}

	// ---------------------------------------------------------------- timetable

	@Test
	@Order(5)
	void newTrainFromTimetableFrameUndoRedoReload() throws Exception {
		// One train is created from the timetable window, then used to check the editable state,
		// undo and redo, and the delete question when its editor is closed. A second train checks
		// that Reload drops unsaved new trains.
		messages.clear();
		TimetableFrame orario = onEdt(() -> new TimetableFrame(base));
		com.cymelia.consist.TrainTimetableEditor e1 = newTrain(orario);
		// The editor's private field holding the reference of the train it shows.
		com.cymelia.data.model.TrenoRiferimento t1 = (com.cymelia.data.model.TrenoRiferimento) field(e1, "idTrenoCorrente");
		onEdt(() -> {
			// A train just created counts as modified and active in memory.
			assertTrue(timetable().getTreni().isModificato(t1));
			assertTrue(timetable().getTreni().isActive(t1));
			// Without the licence's "Orario" entitlement the train's route stays read-only.
			assertFalse((Boolean) field(field(e1, "ottm"), "editabile"));
			// A change made only so that the undo and redo steps below have something to act on.
			timetable().getTreni().setAttivo(t1, false);
			// Undo takes the last change back, redo makes it again (the actions of the menu entries,
			// which the licence shows only with its "Orario" and "LFT" entitlements).
			TimetableFactory.enableEditing();
			assertTrue(timetable().getTreni().isActive(t1), "undone");
			TimetableFactory.disableEditing();
			assertFalse(timetable().getTreni().isActive(t1), "redone");
			return null;
		});
		// Closing the editor of a train with no route asks, then deletes the train.
		answers.add("#(?i)yes|s.");
		onEdt(() -> e1.confirmClose());
		// Deleted before ever being saved, the train is no longer counted as modified.
		assertFalse(onEdt(() -> timetable().getTreni().isModificato(t1)), "the train without route is deleted");
		// The question's text is checked literally, as the program shows it in this run's
		// language.
		assertTrue(messages.stream().anyMatch(m -> m.contains("Close anyway and delete the train?")), () -> "" + messages);

		// Reload from database (the action of menu Orario > Reload; the menu's own path asks the
		// licence again), confirmed: an unsaved new train is dropped.
		com.cymelia.consist.TrainTimetableEditor e2 = newTrain(orario);
		com.cymelia.data.model.TrenoRiferimento t2 = (com.cymelia.data.model.TrenoRiferimento) field(e2, "idTrenoCorrente");
		// Confirms the question that cancelChanges asks before throwing away the in-memory edits.
		answers.add("#(?i)yes|s.");
		onEdt(() -> {
			TimetableFactory.cancelChanges();
			return null;
		});
		onEdt(() -> {
			// The new train existed only in memory, so reloading leaves nothing modified and
			// nothing open.
			assertFalse(timetable().getTreni().isModificato(t2), () -> "reloaded: " + messages);
			assertFalse(timetable().isOrarioOpen(), "nothing left to save");
			// The second editor was not closed by the reload. It is removed from base, disposed
			// and released from the factory, so no editor of the dropped train stays around.
			base.removeTrainPanel(t2);
			e2.dispose();
			TimetableFactory.release(e2);
			orario.close();
			return null;
		});
	}

	/** TimetableFrame's New button: a train is created and its editor opens. */
	com.cymelia.consist.TrainTimetableEditor newTrain(TimetableFrame orario) throws Exception {
		// A snapshot of the windows before the click, so that only an editor opened by this click
		// is returned, not one left from an earlier call.
		List<Window> before = Arrays.asList(Window.getWindows());
		onEdt(() -> {
			button(orario, "jButtonNuovo").doClick();
			return null;
		});
		// Searches showing TrainTimetableEditor windows that were not in the snapshot. Null means
		// New opened no editor, and the assertion then shows the recorded messages.
		com.cymelia.consist.TrainTimetableEditor editor = onEdt(() -> (com.cymelia.consist.TrainTimetableEditor) Arrays
				.stream(Window.getWindows()).filter(w -> w instanceof com.cymelia.consist.TrainTimetableEditor && w.isShowing()
						&& !before.contains(w)).findFirst().orElse(null));
		assertNotNull(editor, () -> "the new train's editor opens: " + messages);
		return editor;
	}

	// ---------------------------------------------------------------- scenario lock

	@Test
	@Order(6)
	void lockedScenarioRefusesEdits() throws Exception {
		// Locking is refused while a change is unsaved and accepted after saving. While locked,
		// the types table is read-only, New is hidden and ScenarioInfo reports the lock; pressing
		// the button again unlocks.
		messages.clear();
		// The scenario texts are in their own bundle, not in base.bundle, and are loaded in the
		// program's current language.
		java.util.ResourceBundle testi = java.util.ResourceBundle.getBundle("com.cymelia.scenari.testi", TrenoMain.lingua);
		BloccaScenario blocca = onEdt(() -> new BloccaScenario(base, main));
		ClassificaTreniFrame categorie = onEdt(() -> new ClassificaTreniFrame(base));
		onEdt(() -> {
			// With a change not saved the scenario is not locked.
			TableModel m = (TableModel) field(categorie, "tableModel");
			// Adds "Intercity" as a second category without saving it. Test 9 and the family tests
			// rely on this category once it has been saved below.
			m.setValueAt("Intercity", m.getRowCount() - 1, 4);
			// With that edit pending the lock button only warns, BloccaScenario.datiNonSalvati,
			// and the scenario stays editable.
			button(blocca, "jButtonBlocca").doClick();
			assertTrue(base.scenario.editabile);
			return null;
		});
		assertTrue(messages.stream().anyMatch(m -> m.contains(testi.getString("BloccaScenario.datiNonSalvati"))), () -> "" + messages);
		onEdt(() -> {
			// Saving the category first clears the pending edit, so the second press locks.
			button(categorie, "jButtonSalva").doClick();
			button(blocca, "jButtonBlocca").doClick();
			return null;
		});
		assertFalse(base.scenario.editabile, () -> "locked: " + messages);
		// The lock is also checked in the database's own column, not only in memory.
		assertEquals(true, bloccoEditing());

		messages.clear();
		onEdt(() -> {
			TipiDiLocalitaFrame tipi = new TipiDiLocalitaFrame(base);
			TableModel m = (TableModel) field(tipi, "tableModel");
			// Existing rows are read-only while the scenario is locked.
			assertFalse(m.isCellEditable(0, 1));
			// Both writes are ignored: the existing type keeps "Stazione" and no "Nuovo" row is
			// created, as the two assertions below check.
			m.setValueAt("Fermata", 0, 1);
			m.setValueAt("Nuovo", m.getRowCount() - 1, 1);
			assertEquals("Stazione", timetable().getAnagrafica().getTipiDiLocalita().getAll().get(0).getDescrizione(codice));
			assertEquals(1, timetable().getAnagrafica().getTipiDiLocalita().getAll().size());
			tipi.close();
			// The timetable offers no New button, and its action creates no train.
			TimetableFrame orario = new TimetableFrame(base);
			assertFalse(button(orario, "jButtonNuovo").isVisible());
			// The action is called directly because its button is hidden. It must still create no
			// train and open no editor.
			orario.onNewClicked(null);
			assertFalse(Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof com.cymelia.consist.TrainTimetableEditor && w.isShowing()));
			orario.close();
			// The scenario's info shows it locked.
			com.cymelia.scenari.ScenarioInfo info = new com.cymelia.scenari.ScenarioInfo(base);
			// Collects every label and text shown in the info window. Each expected line is a
			// bundle caption followed directly by its value.
			String shown = text(info);
			assertTrue(shown.contains(testi.getString("ScenarioInfo.descrizione") + "be"), shown);
			// 365 is the day count of the scenario created in startWithScenario, a full non-leap
			// year.
			assertTrue(shown.contains(testi.getString("ScenarioInfo.durata") + "365"), shown);
			assertTrue(shown.contains(testi.getString("ScenarioInfo.stato") + testi.getString("ScenarioInfo.bloccato")), shown);
			info.close();
			return null;
		});

		// Unlocking (no circulation data loaded) makes the scenario editable again.
		onEdt(() -> {
			// The same button toggles, and this time it unlocks. There is no circulation data
			// loaded that could prevent it.
			button(blocca, "jButtonBlocca").doClick();
			blocca.close();
			return null;
		});
		assertTrue(base.scenario.editabile);
		// The database column is cleared again as well.
		assertEquals(false, bloccoEditing());
	}

	// ---------------------------------------------------------------- holidays

	@Test
	@Order(7)
	void holidayAddedWithinTheScenarioAndSaved() throws Exception {
		// A holiday outside the scenario is asked for again, and a second holiday on the same date
		// is refused. Only one is saved, with its date as a day offset.
		messages.clear();
		java.util.ResourceBundle testi = java.util.ResourceBundle.getBundle("com.cymelia.base.periodicita.testi", TrenoMain.lingua);
		com.cymelia.periodicita.HolidayEditorFrame festivita = onEdt(() -> new com.cymelia.periodicita.HolidayEditorFrame(base));
		// A date outside the scenario is asked again.
		answers.addAll(List.of("Ferragosto", "15/08/2027", "15/08/2026"));
		onEdt(() -> {
			button(festivita, "jButtonAddNew").doClick();
			button(festivita, "jButtonSave").doClick();
			return null;
		});
		// Only the message's first twelve characters are compared.
		assertTrue(messages.stream().anyMatch(m -> m.contains(testi.getString("FestivitaNazionali.dateOutsideScenario").substring(0, 12))),
				() -> "" + messages);
		// The same date twice is not saved.
		answers.addAll(List.of("Assunzione", "15/08/2026"));
		onEdt(() -> {
			button(festivita, "jButtonAddNew").doClick();
			button(festivita, "jButtonSave").doClick();
			// After the refused duplicate, one holiday remains.
			assertEquals(1, timetable().getCalendarEditor().getHolidays().size());
			festivita.close();
			return null;
		});
		assertTrue(messages.stream().anyMatch(m -> m.contains(testi.getString("FestivitaNazionali.dateDuplicate"))), () -> "" + messages);
		InterfacciaOrario r = reload();
		com.cymelia.strutture.DatiFestivitaNazionali f = onEdt(() -> r.getCalendarEditor().getHolidays().iterator().next());
		assertEquals("Ferragosto", f.descrizione);
		// Stored as a zero-based day offset from the scenario's first day. The seven months before
		// August have 31+28+31+30+31+30+31 = 212 days, and the 15th adds 14, giving 226.
		assertEquals(226, f.data, "days from the scenario's start, 1 January");
	}

	// ---------------------------------------------------------------- traction, parts, rolling stock

	@Test
	@Order(8)
	void tractionSystemsPartsAndRollingStockFromTheirTables() throws Exception {
		// Creates a traction system, a composition part and two vehicles from their tables. A
		// vehicle with no part blocks saving until the part is filled in.
		messages.clear();
		onEdt(() -> {
			SistemiTrazioneDialog trazione = new SistemiTrazioneDialog(base);
			TableModel m = (TableModel) field(trazione, "tableModel");
			// Traction systems take their description in column 3 of the empty last row.
			m.setValueAt("3kV", m.getRowCount() - 1, 3);
			// The row after "3kV" is the new empty row. A blank description creates nothing, so
			// the count stays 1.
			m.setValueAt(" ", m.getRowCount() - 1, 3);
			assertEquals(1, timetable().getAnagrafica().getSistemiTrazione().getAll().size(), () -> "" + messages);
			button(trazione, "jButtonSalva").doClick();
			assertSaved("traction");
			trazione.close();

			PartiComposizioneFrame parti = new PartiComposizioneFrame(base);
			m = (TableModel) field(parti, "tableModel");
			m.setValueAt("ALe", m.getRowCount() - 1, 1);
			assertEquals(1, timetable().getAnagrafica().getPartiComposizione().getAll().size(), () -> "" + messages);
			// Column 2 takes the vehicle category by its enum constant name. reload() reads it
			// back as VehicleCategory.motorCoach.
			m.setValueAt("motorCoach", 0, 2);
			button(parti, "jButtonSalva").doClick();
			assertSaved("parts");
			parti.close();

			RotabiliDialog rotabili = new RotabiliDialog(base);
			m = (TableModel) field(rotabili, "m_rotabiliTableModel");
			// From the part's column the vehicle takes the part's name; from the number's, the number.
			m.setValueAt("ALe", m.getRowCount() - 1, 1);
			// The number typed on the next empty row creates a second vehicle, "801", with no
			// part, hence the count of 2.
			m.setValueAt("801", m.getRowCount() - 1, 2);
			assertEquals(2, timetable().getGestoreRotabili().listRotabili().size(), () -> "" + messages);
			// A vehicle without its part is not saved.
			button(rotabili, "jButtonSalva").doClick();
			assertTrue(timetable().hasPendingSaveResult());
			((RollingStockTableModel) m).reload();
			// Stops before the last row, which is the empty entry row, and sets the part on the
			// row whose number is "801".
			for (int i = 0; i < m.getRowCount() - 1; i++) {
				if ("801".equals(m.getValueAt(i, 2))) {
					m.setValueAt("ALe", i, 1);
				}
			}
			button(rotabili, "jButtonSalva").doClick();
			assertSaved("rolling stock");
			rotabili.close();
			return null;
		});
		assertMessage("Rotabili.datoIncompleto");
		InterfacciaOrario r = reload();
		onEdt(() -> {
			assertEquals(1, r.getAnagrafica().getSistemiTrazione().getAll().size());
			assertEquals("3kV", r.getAnagrafica().getSistemiTrazione().getAll().get(0).getDescrizione(codice));
			com.cymelia.strutture.IDatiParteComposizione parte = r.getAnagrafica().getPartiComposizione().getAll().get(0);
			assertEquals("ALe", parte.getDescrizione(codice));
			assertEquals(com.cymelia.strutture.IDatiParteComposizione.VehicleCategory.motorCoach, parte.getVehicleCategory());
			List<String> nomi = new ArrayList<>();
			for (com.cymelia.strutture.IDatiRotabile v : r.getGestoreRotabili().listRotabili()) {
				nomi.add(v.getDescrizione() + "/" + (v.getParteComposizione() == null ? null : v.getParteComposizione().getDescrizione(codice)));
			}
			Collections.sort(nomi);
			// Sorted "number/part" strings: the vehicle named after its part, and 801 with its
			// part now filled in.
			assertEquals(List.of("801/ALe", "ALe/ALe"), nomi);
			return null;
		});
	}

	// ---------------------------------------------------------------- minimum dwell times

	@Test
	@Order(9)
	void minimumDwellTimesSetOnTheSelectedCellsAndSaved() throws Exception {
		// The grid has one row per load factor and category. The Set button fills the selection,
		// off-peak values above peak are cleared, and the stored triples are checked after reload.
		messages.clear();
		onEdt(() -> {
			TdsMinimiDialog tds = new TdsMinimiDialog(base);
			JTable table = (JTable) field(tds, "jTable");
			TableModel m = table.getModel();
			// One row per (load factor, category), categories in alphabetical order.
			assertEquals(2, m.getRowCount());
			// Sorted by category name, so Intercity comes before Regionale.
			assertEquals("Intercity", m.getValueAt(0, 1));
			// The Set button writes its text into every selected cell.
			table.setRowSelectionInterval(0, 1);
			table.setColumnSelectionInterval(2, 2);
			((JTextField) field(tds, "jTextFieldSetValsTo")).setText("60");
			button(tds, "jButtonSetValsTo").doClick();
			// The model stores the value as an Integer, 60, not the typed text.
			assertEquals(60, m.getValueAt(1, 2));
			// Off-peak above peak is cleared; planned at or above it is kept.
			m.setValueAt("90", 1, 3);
			m.setValueAt("120", 1, 4);
			m.setValueAt("45", 0, 3);
			assertEquals(null, m.getValueAt(1, 3));
			button(tds, "jButtonSalva").doClick();
			assertSaved("dwell times");
			tds.close();
			return null;
		});
		InterfacciaOrario r = reload();
		onEdt(() -> {
			java.util.Map<String, String> stored = new java.util.TreeMap<>();
			for (com.cymelia.strutture.DatiTDSMinimo t : r.getTDSMinimi().getTutti()) {
				stored.put(t.getCategoriaTreno().getDescrizione(codice) + "@" + t.getStationLoadFactor().getDescrizione(),
						t.tdsMinimoPunta + "/" + t.tdsMinimoMorbida + "/" + t.tdsPianificato);
			}
			// Key "category@load factor", value "peak/off-peak/planned", so Intercity 60/45/null
			// and Regionale 60/null/120, matching the edits above.
			assertEquals(java.util.Map.of("Intercity@SLF", "60/45/null", "Regionale@SLF", "60/null/120"), stored);
			return null;
		});
	}

	// ---------------------------------------------------------------- lines

	@Test
	@Order(10)
	void lineThroughItsEditorOverTheExistingArc() throws Exception {
		// A line is made in its editor over Alfa and Beta. It is not saved without a name, and
		// once saved its arcs join the two localities at 1200 m.
		messages.clear();
		LineeFrame linee = onEdt(() -> new LineeFrame(base));
		// A snapshot of the windows, so the editor opened by New is told apart from any editor
		// still open.
		List<Window> before = onEdt(() -> Arrays.asList(Window.getWindows()));
		com.cymelia.editorlinee.EditorLinee editor = onEdt(() -> {
			button(linee, "jButtonNuovo").doClick();
			return (com.cymelia.editorlinee.EditorLinee) Arrays.stream(Window.getWindows())
					.filter(w -> w instanceof com.cymelia.editorlinee.EditorLinee && !before.contains(w)).findFirst().orElse(null);
		});
		assertNotNull(editor, () -> "the line editor opens: " + messages);
		onEdt(() -> {
			TableModel m = ((JTable) field(editor, "jTableLinea")).getModel();
			// Column 2 holds the locality and column 4 the progressive, in metres.
			m.setValueAt("Alfa", 0, 2);
			m.setValueAt("0", 0, 4);
			// Without a name nothing is saved.
			button(editor, "jButtonSalva").doClick();
			m.setValueAt("Beta", 1, 2);
			m.setValueAt("1200", 1, 4);
			button(editor, "jButtonSalva").doClick();
			// Still refused with two rows, because the name is missing.
			assertTrue(timetable().getNetwork().getLinee().isEmpty());
			((JTextField) field(editor, "placeHolderTextFieldNomeLinea")).setText("Linea AB");
			// The name goes into the text field behind the name placeholder; the third save goes
			// through.
			button(editor, "jButtonSalva").doClick();
			assertEquals(1, timetable().getNetwork().getLinee().size(), () -> "saved: " + messages);
			return null;
		});
		java.util.ResourceBundle testi = java.util.ResourceBundle.getBundle("com.cymelia.editorlinee.testi", TrenoMain.lingua);
		assertTrue(messages.stream().anyMatch(x -> x.contains(testi.getString("EditorLinee.nomeLineaVuoto"))), () -> "" + messages);
		onEdt(() -> {
			editor.dispose();
			linee.close();
			return null;
		});
		InterfacciaOrario r = reload();
		onEdt(() -> {
			com.cymelia.strutture.IDatiLinea linea = r.getNetwork().getLinee().get(0);
			assertEquals("Linea AB", linea.getDescrizione(codice));
			// The line's arcs join its two localities, 1200 m apart.
			List<DatiArco> archi = r.getNetwork().getArchiPerLinea().get(((com.cymelia.strutture.DatiLinea) linea).getID());
			assertFalse(archi == null || archi.isEmpty(), "the line has its arcs");
			for (DatiArco a : archi) {
				// Compared as sets, so an arc in either direction between Alfa and Beta passes.
				assertEquals(java.util.Set.of(idAlfa, idBeta), java.util.Set.of(a.idLocalitaProvenienza, a.idLocalitaDestinazione));
				assertEquals(1200, a.lunghezza);
			}
			return null;
		});
	}

	// ---------------------------------------------------------------- corridors

	@Test
	@Order(11)
	void corridorPickedArcByArcThenInverted() throws Exception {
		// Corridor C1 is built from one arc leaving Alfa, then inverted. Reload checks that the
		// inverse corridor swaps the arc and its reverse.
		messages.clear();
		CorridorEditor corridoi = onEdt(() -> new CorridorEditor(base));
		// A two-slot array, because the event-thread lambda cannot assign local variables of the
		// test method.
		int[] scelto = new int[2];
		onEdt(() -> {
			button(corridoi, "jButtonNuovo").doClick();
			// New keeps the dialog it opened in this field instead of showing a modal window the
			// test would have to wait on.
			CorridoioEditor nuovo = (CorridoioEditor) field(corridoi, "creaCorridoio");
			((JTextField) field(nuovo, "jTextFieldNome")).setText("C1");
			((JComboBox<?>) field(nuovo, "jComboBoxLocalita")).setSelectedItem("Alfa");
			// Refresh fills the candidate list with the arcs that leave the chosen locality.
			nuovo.refreshClick(null);
			JList<?> candidati = (JList<?>) field(nuovo, "listaSx");
			@SuppressWarnings("unchecked")
			List<DatiArco> archiDaAlfa = (List<DatiArco>) field(nuovo, "candidati");
			assertTrue(archiDaAlfa.stream().allMatch(a -> a.idLocalitaProvenienza == idAlfa), "only arcs leaving Alfa");
			// An arc with no reverse arc on its line is refused; the line's arc has one.
			DatiArco sulla = archiDaAlfa.stream().filter(a -> corridoi.findReverseArc(a.idArco) != null).findFirst().get();
			scelto[0] = sulla.idArco;
			scelto[1] = corridoi.findReverseArc(sulla.idArco).idArco;
			// The click point is the candidate's cell origin moved 2 pixels inward, so it lands
			// inside the cell rather than on its border.
			java.awt.Point p = candidati.indexToLocation(archiDaAlfa.indexOf(sulla));
			p.translate(2, 2);
			// A click count of 2 is the double click that moves the candidate into the corridor.
			nuovo.jListCorridoio1MouseClicked(new java.awt.event.MouseEvent(candidati, java.awt.event.MouseEvent.MOUSE_CLICKED,
					0, 0, p.x, p.y, 2, false));
			nuovo.applyAndClose(null);
			assertNotNull(timetable().getInfrastruttura().getCorridoioPerNome("C1"), () -> "created: " + messages);
			((JTable) field(corridoi, "jTableCorridoi")).setRowSelectionInterval(0, 0);
			// Inverting the selected corridor, row 0, creates "C1 (inverse)".
			button(corridoi, "jButtonInverti").doClick();
			button(corridoi, "jButtonSalva").doClick();
			assertSaved("corridors");
			corridoi.close();
			return null;
		});
		InterfacciaOrario r = reload();
		onEdt(() -> {
			List<com.cymelia.strutture.DatiCorridoioArco> c1 = r.getInfrastruttura().getCorridoioPerNome("C1").getDatiCorridoioArchi();
			assertEquals(1, c1.size());
			assertEquals(scelto[0], c1.get(0).idArco);
			assertEquals(scelto[1], c1.get(0).idArcoInverso);
			// The inverse corridor has the same pair of ids with the roles swapped.
			List<com.cymelia.strutture.DatiCorridoioArco> inv = r.getInfrastruttura().getCorridoioPerNome("C1 (inverse)").getDatiCorridoioArchi();
			assertEquals(scelto[1], inv.get(0).idArco);
			assertEquals(scelto[0], inv.get(0).idArcoInverso);
			return null;
		});
	}

	// ---------------------------------------------------------------- calendar

	@Test
	@Order(12)
	void serviceCreatedWithWeekdaysAndStartApplied() throws Exception {
		// A weekday service is created with a start day and applied. A second service with the
		// same name is refused, and reload checks the short name, the start offset and the weekday
		// pattern.
		messages.clear();
		java.util.ResourceBundle testi = java.util.ResourceBundle.getBundle("com.cymelia.base.periodicita.testi", TrenoMain.lingua);
		com.cymelia.periodicita.PeriodicitaEditor editor = onEdt(() -> new com.cymelia.periodicita.PeriodicitaEditor(base));
		// The two prompts behind New service: the name, then the short name.
		answers.addAll(List.of("Feriale", "FER"));
		onEdt(() -> {
			button(editor, "jButtonNuovoServizio").doClick();
			String[] giorni = { "Lunedi", "Martedi", "Mercoledi", "Giovedi", "Venerdi", "Sabato", "Domenica" };
			// Leaves Monday to Friday (i < 5) ticked and the weekend clear. A box is clicked only
			// when its state differs, since each click toggles it.
			for (int i = 0; i < 7; i++) {
				AbstractButton giorno = button(editor, "jCheckBox" + giorni[i]);
				if (giorno.isSelected() != i < 5) {
					giorno.doClick();
				}
			}
			((com.michaelbaranov.microba.calendar.DatePicker) field(editor, "datePickerDa")).setDate(java.sql.Date.valueOf("2026-01-05"));
			// Apply writes the ticked days and the start date into the service before saving.
			button(editor, "jButtonApplica").doClick();
			button(editor, "jButtonSalva").doClick();
			assertSaved("service");
			return null;
		});
		// Another service with the same name is refused.
		answers.addAll(List.of("Feriale", "FE2"));
		onEdt(() -> {
			button(editor, "jButtonNuovoServizio").doClick();
			editor.close();
			return null;
		});
		assertTrue(messages.stream().anyMatch(m -> m.contains(testi.getString("EditorPeriodicita.erroreNomeDuplicatoServizio"))), () -> "" + messages);
		InterfacciaOrario r = reload();
		onEdt(() -> {
			// Only one service name exists, so the duplicate left nothing.
			assertEquals(1, r.getCalendarEditor().getDescriptionIds().size());
			com.cymelia.periodicita.Service s = r.getCalendarEditor().getServizio(r.getCalendarEditor().getDescriptionIds().get("Feriale"));
			assertEquals("FER", s.getNomeBreve());
			// A start four days after the scenario's first day gives offset 4.
			assertEquals(4, s.getDaGiorno());
			// The code's seven flags: the five weekdays true, Saturday and Sunday false.
			assertTrue(Arrays.equals(new boolean[] { true, true, true, true, true, false, false }, s.getPeriodicitaCodici().get(0).getCodice()),
					() -> Arrays.toString(s.getPeriodicitaCodici().get(0).getCodice()));
			return null;
		});
	}

	// ---------------------------------------------------------------- collections

	@Test
	@Order(13)
	void collectionsDeactivatedAndDuplicatedFromTheirTable() throws Exception {
		// Collections are made as the importers make them. In the table one is deactivated and
		// another duplicated from a prompted name, then reload checks names and active flags.
		messages.clear();
		onEdt(() -> {
			// As the importers make them.
			assertTrue(timetable().getCollezioni().creaCollezione("Estate") > 0);
			assertTrue(timetable().getCollezioni().creaCollezione("Inverno") > 0);
			assertEquals(0, timetable().getCollezioni().creaCollezione("Estate"), "a name in use is refused");
			return timetable().save();
		});
		CollectionsFrame collezioni = onEdt(() -> new CollectionsFrame(base));
		// The name the duplicate prompt will ask for.
		answers.add("Estate copia");
		onEdt(() -> {
			JTable table = (JTable) field(collezioni, "jTableCollezioni");
			TableModel m = table.getModel();
			// Column 1 holds the name and column 2 the active flag.
			for (int i = 0; i < m.getRowCount(); i++) {
				if ("Inverno".equals(m.getValueAt(i, 1))) {
					m.setValueAt(false, i, 2);
				}
			}
			for (int i = 0; i < m.getRowCount(); i++) {
				if ("Estate".equals(m.getValueAt(i, 1))) {
					// The table may be sorted, so the model index is converted to a view index
					// before selecting.
					table.setRowSelectionInterval(table.convertRowIndexToView(i), table.convertRowIndexToView(i));
				}
			}
			button(collezioni, "jButtonDuplicate").doClick();
			return null;
		});
		onEdt(() -> {
			assertNotNull(timetable().getCollezioni().getCollectionId("Estate copia"), () -> "duplicated: " + messages);
			button(collezioni, "jButtonSalva").doClick();
			assertSaved("collections");
			collezioni.close();
			return null;
		});
		InterfacciaOrario r = reload();
		onEdt(() -> {
			java.util.Map<String, Boolean> attive = new java.util.TreeMap<>();
			for (com.cymelia.strutture.DatiCollezione c : r.getCollezioni().getCollections().values()) {
				attive.put(c.descrizione, c.attivo);
			}
			// With the scenario's own default collection.
			assertEquals(java.util.Map.of("default", true, "Estate", true, "Estate copia", true, "Inverno", false), attive);
			return null;
		});
	}

	/**
	 * Shared save check. On failure it prints the timetable's pending flags and the recorded
	 * messages to show what stayed unsaved.
	 */
	void assertSaved(String what) {
		InterfacciaOrario t = timetable();
		assertFalse(t.hasPendingSaveResult(), () -> what + " saved: " + t.hasPendingScheduleChanges() + "/" + t.isOrarioOpen() + "/"
				+ t.hasPendingStructureChanges() + " " + messages);
	}


	/**
	 * Reads the scenario's lock flag directly from the database on its own connection, independent
	 * of what the program holds in memory. The scenario's row has to exist.
	 */
	boolean bloccoEditing() throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:postgresql://" + HOST + "/" + DB, USER, "");
				Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("SELECT \"BloccoEditing\" FROM \"tblScenario\" WHERE \"IDScenario\"=" + base.scenario.idScenario)) {
			assertTrue(rs.next());
			return rs.getBoolean(1);
		}
	}

	/**
	 * An empty call queued behind every event pending so far, so exceptions from those events
	 * reach uncaught before the check. The first one fails the test, and the list is cleared so it
	 * does not fail the next test too.
	 */
	@org.junit.jupiter.api.AfterEach
	void noExceptionOnTheEventThread() throws Exception {
		onEdt(() -> null);
		if (!uncaught.isEmpty()) {
			AssertionError e = new AssertionError("failed on the event thread", uncaught.get(0));
			uncaught.clear();
			throw e;
		}
	}

	// ---------------------------------------------------------------- helpers

	void assertMessage(String key) {
		// The expected bundle text and each recorded message have their whitespace collapsed, and
		// HTML tags in the messages are replaced by spaces. A message then matches if it contains
		// the expected text.
		String expected = base.bundle.getString(key).replaceAll("\\s+", " ").trim();
		assertTrue(messages.stream().anyMatch(m -> m.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").contains(expected)),
				() -> "expected \"" + expected + "\" in " + messages);
	}

	/**
	 * A data listener that ignores both callbacks, since the tests refresh nothing on data
	 * changes.
	 */
	static final AscoltatoreDati NO_LISTENER = new AscoltatoreDati() {
		@Override
		public void dataRefreshed(FiltroTreni dati) {
		}

		@Override
		public void aggiornaBottoneSalva() {
		}
	};

	/**
	 * Reads a field, private ones included, by name from the object's class or the nearest
	 * superclass that declares it. NoSuchFieldException is thrown only when no class up to Object
	 * has it.
	 */
	static Object field(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// the superclass may have it
			}
		}
		throw new NoSuchFieldException(name);
	}

	/**
	 * A field read through field() and cast to AbstractButton. ClassCastException if it holds
	 * something else.
	 */
	static AbstractButton button(Object o, String name) throws Exception {
		return (AbstractButton) field(o, name);
	}

	/**
	 * Like Callable, but lets the tests' lambdas return a value and throw checked exceptions.
	 */
	interface EdtCall<T> {
		T call() throws Exception;
	}

	/**
	 * Must not be called from the event thread: the task is queued behind the running one, so the
	 * wait would time out after 180 s. A modal dialog opened inside the call keeps it waiting
	 * until the watchdog closes that dialog.
	 */
	static <T> T onEdt(EdtCall<T> call) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<>();
		SwingUtilities.invokeLater(() -> {
			try {
				// Throwable is caught so that assertion errors raised on the event thread also
				// complete the future, instead of reaching the uncaught handler.
				result.complete(call.call());
			} catch (Throwable e) {
				result.completeExceptionally(e);
			}
		});
		try {
			return result.get(180, TimeUnit.SECONDS);
		} catch (java.util.concurrent.ExecutionException e) {
			Throwable cause = e.getCause();
			// Calls made through Method.invoke wrap the real exception, and one level is removed
			// so tests see the program's own exception.
			if (cause instanceof java.lang.reflect.InvocationTargetException) {
				cause = cause.getCause();
			}
			if (cause instanceof Exception) {
				throw (Exception) cause;
			}
			// Errors, assertion failures among them, are rethrown wrapped in AssertionError,
			// because only Exception fits the throws clause.
			throw new AssertionError(cause);
		}
	}

	/**
	 * Closes modal messages and questions (noting their text); a prompt gets the next of
	 * {@link #answers} typed in and confirmed. The licence dialog and loading dialogs are left alone.
	 */
	void startWatchdog() {
		// Every 300 ms it scans all windows. Each showing modal dialog except the licence and
		// loading dialogs is recorded in messages, and possibly given an answer, before being
		// clicked or disposed on the event thread.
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
						JTextField input = find(w, JTextField.class, null);
						// An answer is taken only when the dialog has a text field or the next
						// answer is a "#" button choice. A plain message therefore never takes a
						// queued text, and any text answer taken always has a field to go into.
						String next = answers.peek();
						String answer = input != null || (next != null && next.startsWith("#")) ? answers.poll() : null;
						SwingUtilities.invokeLater(() -> {
							// Text answers are typed and then confirmed with the button matching
							// "(?i)ok". A "#" answer is not typed; the text after "#" is the
							// button's regular expression.
							if (answer != null && !answer.startsWith("#")) {
								input.setText(answer);
							}
							AbstractButton button = answer == null ? null
									: find(w, AbstractButton.class, answer.startsWith("#") ? answer.substring(1) : "(?i)ok");
							if (button != null) {
								button.doClick();
							} else {
								// Without an answer, or without a matching showing button, the
								// dialog is disposed, which closes it without confirming anything.
								w.dispose();
							}
						});
					}
				}
			}
		}, "modal-watchdog");
		// A daemon thread, so it never keeps the JVM alive after the tests.
		t.setDaemon(true);
		t.start();
	}

	/** The first showing component of the type that matches (a button by its text, as a regular expression). */
	static <C extends Component> C find(Component c, Class<C> type, String text) {
		// Depth-first, returning the first match in component order. A text pattern is applied
		// only with AbstractButton types, because the cast assumes one, and it must match the
		// whole button text.
		if (type.isInstance(c) && c.isShowing()
				&& (text == null || ((AbstractButton) c).getText() != null && ((AbstractButton) c).getText().matches(text))) {
			return type.cast(c);
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				C found = find(child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Gathers the text of labels, text components and option-pane messages, recursing into
	 * containers. Buttons are not entered, so button captions stay out of the recorded messages.
	 */
	static String text(Component c) {
		StringBuilder b = new StringBuilder();
		if (c instanceof javax.swing.JLabel) {
			b.append(((javax.swing.JLabel) c).getText()).append(' ');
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

	// ---------------------------------------------------------------- a holiday not saved yet

	@Test
	@Order(14)
	void unsavedHolidayRowDeleted() throws Exception {
		// The holidays saved so far, one after test 7. The new row is expected right after them,
		// at index saved.
		int saved = onEdt(() -> timetable().getCalendarEditor().getHolidays().size());
		com.cymelia.periodicita.HolidayEditorFrame festivita = onEdt(() -> new com.cymelia.periodicita.HolidayEditorFrame(base));
		// Name and date for the two prompts behind Add. The date falls inside the scenario, so the
		// prompt does not repeat.
		answers.addAll(List.of("Natale", "25/12/2026"));
		onEdt(() -> {
			button(festivita, "jButtonAddNew").doClick();
			JTable table = (JTable) field(festivita, "jTable");
			assertEquals(saved + 1, table.getRowCount());
			// Selects the new, unsaved row, which is the last one.
			table.setRowSelectionInterval(saved, saved);
			button(festivita, "jButtonDelete").doClick();
			assertEquals(saved, table.getRowCount(), "the new row is deleted");
			// Saves after the delete, so any save of the deleted row would show up in the count
			// after reload.
			button(festivita, "jButtonSave").doClick();
			festivita.close();
			return null;
		});
		InterfacciaOrario r = reload();
		assertEquals(saved, (int) onEdt(() -> r.getCalendarEditor().getHolidays().size()), () -> "nothing more saved: " + messages);
	}

	// ---------------------------------------------------------------- micro distributions

	/**
	 * Micro > Distributions: three trains Alfa-Beta in a simulation area, two of them leaving on time and
	 * one two minutes late on 2 March; the initial delay generated from that real running (peak; the
	 * empty off-peak column adds the EMPTY entry), then Export all in OT and R format: EMPTY is left out,
	 * and 2 of 3 on time is 66.7 % in OT and 2 runs in R.
	 */
	@Test
	@Order(3402)
	void realDistributionsExportedAll() throws Exception {
		// Runs at order 3402, after test 14. It builds three trains, a simulation area and real
		// running records directly, then drives the distributions window to generate and export
		// the initial delay.
		messages.clear();
		InterfacciaOrario t = timetable();
		// Three trains Alfa-Beta, each leaving at 8*3600 = 28800 s and arriving 600 s later on arc
		// idArco, given the default periodicity and the first category, then saved so the SQL
		// below can refer to their ids.
		List<Integer> treni = onEdt(() -> {
			List<Integer> ids = new ArrayList<>();
			for (String numero : List.of("3421", "3423", "3425")) {
				java.util.LinkedList<com.cymelia.strutture.DatiPercorsoLocalita> percorso = new java.util.LinkedList<>();
				percorso.add(passaggio(1, idAlfa, com.cymelia.strutture.TipoPassaggio.PARTENZA, null, 8 * 3600, idArco));
				percorso.add(passaggio(2, idBeta, com.cymelia.strutture.TipoPassaggio.ARRIVO, 8 * 3600 + 600, null, null));
				com.cymelia.data.model.TrenoRiferimento treno = t.getTreni().creaTrenoConPercorso(numero, percorso);
				t.getTreni().impostaPeriodicitaPredefinita(treno);
				t.getTreni().setCategoria(treno, t.getAnagrafiche().getCategorieTreno().getAll().get(0).getID());
				ids.add(treno.getIDTreno());
			}
			assertEquals(com.cymelia.database.SaveResult.OK, t.save(), () -> "trains saved: " + messages);
			return ids;
		});
		// The area as the simulation areas window saves it, the running as the running imports write it.
		sql("INSERT INTO \"tblAreaSimulazione\" (\"IDScenario\", \"Descrizione\") VALUES (?, 'Alfa-Beta')", base.scenario.idScenario);
		sql("INSERT INTO \"tblLocalitaAreaSimulazione\" (\"IDAreaSimulazione\", \"IDLocalita\") SELECT \"IDAreaSimulazione\", \"IDLocalita\""
				+ " FROM \"tblAreaSimulazione\", \"tblLocalita\" WHERE \"Descrizione\"='Alfa-Beta' AND \"IDLocalita\" IN (?, ?)", idAlfa, idBeta);
		// Day offset 60 is the second day of the scenario's third month (31+28 = 59 days before
		// it, zero-based). Delays are 0, 0 and 120 s, so two of three runs are on time.
		sql("INSERT INTO \"tblCircolato\" (\"IDTreno\", \"Passaggio\", \"Giornata\", \"DifferenzaPartenza\") VALUES (?, 1, 60, 0), (?, 1, 60, 0), (?, 1, 60, 120)",
				treni.toArray());
		java.util.ResourceBundle testi = java.util.ResourceBundle.getBundle("com.cymelia.micro.distribuzioni.testi", TrenoMain.lingua);
		com.cymelia.micro.distribuzioni.Distribuzioni window = onEdt(() -> new com.cymelia.micro.distribuzioni.Distribuzioni(base));
		onEdt(() -> {
			((JComboBox<?>) field(window, "jComboBoxSimArea")).setSelectedIndex(0);
			((JTextComponent) field(window, "jTextAreaTreni")).setText("3421, 3423, 3425");
			button(window, "jButtonConfermaLista").doClick();
			// Every cell of the initial delay gets the real distribution, then Generate from real.
			((JTable) field(window, "jTableAssignDistributionsInitialDelay")).getModel().setValueAt(true, 0, 0);
			button(window, "jButtonAssignDistributionInitialDelay").doClick();
			button(window, "jButtonGenerateFromRealInitialDelay").doClick();
			// The settings window opened by Generate from real. It is found while still on the
			// event thread, so it is assumed already showing when that click returns.
			Window parametri = Arrays.stream(Window.getWindows())
					.filter(w -> w instanceof com.cymelia.micro.distribuzioni.RealDistributionsSettingsFrame && w.isShowing()).findFirst().get();
			((com.michaelbaranov.microba.calendar.DatePicker) field(parametri, "datePickerDa")).setDate(java.sql.Date.valueOf("2026-03-01"));
			((com.michaelbaranov.microba.calendar.DatePicker) field(parametri, "datePickerA")).setDate(java.sql.Date.valueOf("2026-03-03"));
			// The Procedi caption is quoted, so its text is matched literally rather than read as
			// a regular expression.
			find(parametri, AbstractButton.class, java.util.regex.Pattern.quote(testi.getString("ManagerDistribuzioni.Procedi"))).doClick();
			return null;
		});
		java.nio.file.Path dir = Files.createTempDirectory("distribuzioni");
		// The next two file choosers get the XML file, then the CSV file.
		rispostaChooser(dir.resolve("tutte.xml"), dir.resolve("tutte.csv"));
		// Three "#" answers press, in turn, the dialog buttons whose captions are these bundle
		// texts, quoted for literal matching: export OT, export R, then export.
		for (String key : List.of("ExportDistribuzioni.exportOT", "ExportDistribuzioni.exportR", "ExportDistribuzioni.esporta")) {
			answers.add("#" + java.util.regex.Pattern.quote(testi.getString(key)));
		}
		onEdt(() -> {
			button(window, "jButtonExportAllDistributions").doClick();
			window.close();
			return null;
		});
		assertTrue(Files.exists(dir.resolve("tutte.xml")), () -> "written: " + uncaught + " " + messages);
		org.w3c.dom.NodeList steps = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(dir.resolve("tutte.xml").toFile()).getElementsByTagName("step");
		List<String> percentuali = new ArrayList<>();
		for (int i = 0; i < steps.getLength(); i++) {
			org.w3c.dom.Element step = (org.w3c.dom.Element) steps.item(i);
			percentuali.add(step.getAttribute("from") + "=" + step.getAttribute("percentage"));
		}
		// One step per non-empty bin, and EMPTY is left out. 2 of 3 runs is 66.7 % at 0 s and 1 of
		// 3 is 33.3 % at 120 s.
		assertEquals(List.of("0.0=66.7", "120.0=33.3"), percentuali);
		List<String> righe = Files.readAllLines(dir.resolve("tutte.csv"));
		assertEquals(2, righe.size(), () -> "" + righe);
		// The R line ends with each bin at its middle and its run count: 0.5 with 2 runs, 120.5
		// with 1 run.
		assertTrue(righe.get(1).startsWith("Real ") && righe.get(1).endsWith(";0.5;2;120.5;1"), righe.get(1));
	}

	/**
	 * Builds route point n at a locality with the given arrival and departure in seconds, or null
	 * where there is none. Only when idArco is given does it also carry arc data, with a minimum
	 * running time of 600 s, matching the 10-minute gap used by the tests.
	 */
	static com.cymelia.strutture.DatiPercorsoLocalita passaggio(int n, int idLocalita, com.cymelia.strutture.TipoPassaggio tipo,
			Integer arrivo, Integer partenza, Integer idArco) {
		com.cymelia.strutture.DatiPercorsoLocalita p = new com.cymelia.strutture.DatiPercorsoLocalita();
		p.passaggio = n;
		p.idLocalita = idLocalita;
		p.tipoPassaggio = tipo;
		p.oraArrivo = arrivo;
		p.oraPartenza = partenza;
		if (idArco != null) {
			p.datiPercorsoArco = new com.cymelia.strutture.DatiPercorsoArco();
			p.datiPercorsoArco.passaggio = n;
			p.datiPercorsoArco.idArco = idArco;
			p.datiPercorsoArco.tempoPercorrenzaMinimo = 600;
		}
		return p;
	}

	/** Runs a statement on the test database with its values as parameters. */
	static void sql(String query, Object... valori) throws Exception {
		// Opens a new connection on each call and closes it. The statement is executed with the
		// connection's default auto-commit, so its rows are visible to the program at once.
		try (Connection k = DriverManager.getConnection("jdbc:postgresql://" + HOST + "/" + DB, USER, "");
				java.sql.PreparedStatement ps = k.prepareStatement(query)) {
			for (int i = 0; i < valori.length; i++) {
				// Parameters are 1-based in JDBC, so the i-th value fills placeholder i+1.
				ps.setObject(i + 1, valori[i]);
			}
			ps.execute();
		}
	}

	/** Answers the next file choosers a job opens with these files, in turn, as soon as each opens. */
	void rispostaChooser(java.nio.file.Path... files) {
		// Files are handed out in the order given, one per chooser.
		Queue<java.nio.file.Path> restanti = new ConcurrentLinkedQueue<>(Arrays.asList(files));
		java.awt.Toolkit.getDefaultToolkit().addAWTEventListener(new java.awt.event.AWTEventListener() {
			@Override
			public void eventDispatched(java.awt.AWTEvent e) {
				// Reacts only to WINDOW_OPENED, on the event thread, searching the opened window
				// for a file chooser. Windows without one are ignored.
				javax.swing.JFileChooser chooser = e.getID() == java.awt.event.WindowEvent.WINDOW_OPENED
						? find((Component) e.getSource(), javax.swing.JFileChooser.class, null) : null;
				if (chooser != null) {
					chooser.setSelectedFile(restanti.poll().toFile());
					chooser.approveSelection();
					// The listener removes itself after the last file, so later choosers are not
					// answered and poll never runs on an empty queue.
					if (restanti.isEmpty()) {
						java.awt.Toolkit.getDefaultToolkit().removeAWTEventListener(this);
					}
				}
			}
		}, java.awt.AWTEvent.WINDOW_EVENT_MASK);
	}

	// ---------------------------------------------------------------- arcs, collection groups and locality quick editing

	/** The arc dialog refuses equal ends, the user picks another destination and confirms again: the arc is added. */
	@Test
	@Order(5001)
	void arcAddedAfterARefusedFirstTry() throws Exception {
		// Runs at order 5001. With Beta as both ends the arc is refused; the same dialog, changed
		// to Beta-Alfa, 800 m, is then accepted and saved.
		messages.clear();
		ArchiEditor archi = onEdt(() -> new ArchiEditor(base));
		onEdt(() -> {
			// The arc count before, since lines and earlier tests may already have added arcs.
			int prima = archi.interfacciaOrario.getRete().getArchi().size();
			ArcEditor dialog = arcEditor(archi, "Beta", "Beta", "800");
			dialog.saveArco(null);
			assertEquals(prima, archi.interfacciaOrario.getRete().getArchi().size());
			((JComboBox<?>) field(dialog, "jComboLocalitaDestinazione")).setSelectedItem("Alfa");
			((JTable) field(dialog, "jTable")).getModel().setValueAt("Beta-Alfa", 0, 1);
			dialog.saveArco(null);
			assertEquals(prima + 1, archi.interfacciaOrario.getRete().getArchi().size(), () -> "arc added: " + messages);
			assertTrue(archi.interfacciaOrario.getRete().getArchi().values().stream()
					.anyMatch(a -> a.idLocalitaProvenienza == idBeta && a.idLocalitaDestinazione == idAlfa && a.lunghezza == 800));
			button(archi, "jButtonSalva").doClick();
			archi.close();
			return null;
		});
		assertMessage("EditorArco.erroreProvenienzaUgualeDestinazione");
	}

	/** Two collections whose names differ only by case each get their column in the groups window, and either joins a group. */
	@Test
	@Order(5002)
	void collectionsDifferingByCaseJoinAGroup() throws Exception {
		// "Nord" and "nord" differ only by case, and both are created with their own positive ids.
		// The groups window must show a column for each, and ticking "nord" must add that one
		// only.
		messages.clear();
		int[] ids = onEdt(() -> new int[] { timetable().getCollezioni().creaCollezione("Nord"),
				timetable().getCollezioni().creaCollezione("nord") });
		assertTrue(ids[0] > 0 && ids[1] > 0);
		// An empty group created directly in the store, to be filled from the window.
		onEdt(() -> timetable().getCompositionStore().createCollectionGroup("Gruppo nord", List.of()));
		GruppiDiCollezioniFrame gruppi = onEdt(() -> new GruppiDiCollezioniFrame(base));
		onEdt(() -> {
			TableModel m = (TableModel) field(gruppi, "gruppiDiCollezioniTM");
			// One boolean column per collection, plus 2 leading columns, with the group's name in
			// column 1.
			assertEquals(timetable().getCollezioni().getCollections().size() + 2, m.getColumnCount());
			int riga = -1;
			for (int i = 0; i < m.getRowCount(); i++) {
				if ("Gruppo nord".equals(m.getValueAt(i, 1))) {
					riga = i;
				}
			}
			// Starts at column 2, the first collection column. Column names compare
			// case-sensitively, so only "nord" is ticked.
			for (int c = 2; c < m.getColumnCount(); c++) {
				if ("nord".equals(m.getColumnName(c))) {
					m.setValueAt(true, riga, c);
				}
			}
			com.cymelia.strutture.DatiGruppoCollezioni g = timetable().getCompositionStore().getCollectionGroups().values().stream()
					.filter(x -> "Gruppo nord".equals(x.getDescrizione())).findFirst().get();
			// The group contains exactly the lower-case collection's id.
			assertEquals(List.of(ids[1]), new ArrayList<>(g.getCollezioniIncluse()));
			gruppi.close();
			return timetable().save();
		});
	}

	/** Quick editing in the localities window: right click on the operator column, pick another operator from the menu. */
	@Test
	@Order(5003)
	void localityOperatorChosenFromTheRightClickMenu() throws Exception {
		// Adds a second operator, then changes Alfa's operator through the right-click menu of the
		// locality list, checking that the name is unchanged.
		messages.clear();
		onEdt(() -> {
			GestoriFrame gestori = new GestoriFrame(base);
			TableModel m = (TableModel) field(gestori, "tableModel");
			m.setValueAt("FNM", m.getRowCount() - 1, 4);
			gestori.close();
			return null;
		});
		LocalityEditor editor = onEdt(() -> new LocalityEditor(base));
		onEdt(() -> {
			// Quick editing has to be switched on first. The box is set and its handler called, as
			// a click would do.
			editor.jCheckBoxEditingAbilitato.setSelected(true);
			editor.onEditingToggled(null);
			JTable table = (JTable) field(editor, "jTable");
			int riga = -1;
			for (int i = 0; i < table.getRowCount(); i++) {
				// The model is searched in view order, converting each row; column 3 holds the
				// name.
				if ("Alfa".equals(table.getModel().getValueAt(table.convertRowIndexToModel(i), 3))) {
					riga = i;
				}
			}
			table.setRowSelectionInterval(riga, riga);
			// The operator column comes after the 3 fixed columns and one column per code type, so
			// with one code type it is model column 4, converted to its view index.
			java.awt.Rectangle cella = table.getCellRect(riga, table.convertColumnIndexToView(3 + timetable().getAnagrafica().getTipiCodice().size()), true);
			// A right-button release at a point 2 pixels inside that cell, flagged as the popup
			// trigger, which is what the context menu handler checks.
			editor.showContextMenu(new java.awt.event.MouseEvent(table, java.awt.event.MouseEvent.MOUSE_RELEASED, 0, 0, cella.x + 2, cella.y + 2,
					cella.x + 2, cella.y + 2, 1, true, java.awt.event.MouseEvent.BUTTON3));
			javax.swing.JPopupMenu menu = (javax.swing.JPopupMenu) field(editor, "jPopupMenuTipoLoc");
			// The menu offers one item per operator, and the one whose text is the new operator is
			// clicked.
			Arrays.stream(menu.getComponents()).map(c -> (AbstractButton) c).filter(b -> "FNM".equals(b.getText())).findFirst().get().doClick();
			assertEquals(timetable().getAnagrafiche().getGestori().findByCodiceDescrizione(codice, "FNM").getID(),
					timetable().getRete().getLocalita().get(idAlfa).idGestore);
			assertEquals("Alfa", timetable().getRete().getLocalita().get(idAlfa).getDescrizione(codice));
			editor.close();
			return timetable().save();
		});
	}

	// ---------------------------------------------------------------- a new line's empty rows

	/** A new line's last locality cleared, then Remove empty rows: only that row goes. */
	@Test
	@Order(3606)
	void newLineEmptyLastRowRemoved() throws Exception {
		// Runs at order 3606. A new line gets two localities; the second is cleared, then Remove
		// empty rows must take out exactly one row and leave Alfa first.
		messages.clear();
		LineeFrame linee = onEdt(() -> new LineeFrame(base));
		List<Window> before = onEdt(() -> Arrays.asList(Window.getWindows()));
		com.cymelia.editorlinee.EditorLinee editor = onEdt(() -> {
			button(linee, "jButtonNuovo").doClick();
			return (com.cymelia.editorlinee.EditorLinee) Arrays.stream(Window.getWindows())
					.filter(w -> w instanceof com.cymelia.editorlinee.EditorLinee && !before.contains(w)).findFirst().orElse(null);
		});
		assertNotNull(editor, () -> "the line editor opens: " + messages);
		onEdt(() -> {
			TableModel m = ((JTable) field(editor, "jTableLinea")).getModel();
			m.setValueAt("Alfa", 0, 2);
			m.setValueAt("Beta", 1, 2);
			// Clearing the name leaves row 1 empty, the row the menu item should remove.
			m.setValueAt("", 1, 2);
			int righe = m.getRowCount();
			button(editor, "jMenuItemRimuoviRigheVuote").doClick();
			assertEquals(righe - 1, m.getRowCount(), () -> "" + messages);
			assertEquals("Alfa", m.getValueAt(0, 2));
			editor.dispose();
			linee.close();
			return null;
		});
	}

	// ---------------------------------------------------------------- pasting into the minimum running times

	/** A pasted line of tabs only is skipped, the lines below move up, and the row pasted above it keeps its value. */
	@Test
	@Order(9007)
	void pastedTabsOnlyLineKeepsTheRowAbove() throws Exception {
		// Runs at order 9007. Three clipboard lines pasted from row 0 of column 4: the tabs-only
		// middle line is skipped, so 180 lands on row 1 and 150 stays on row 0.
		messages.clear();
		onEdt(() -> {
			TdsMinimiDialog tds = new TdsMinimiDialog(base);
			JTable table = (JTable) field(tds, "jTable");
			TableModel m = table.getModel();
			table.setRowSelectionInterval(0, 0);
			table.setColumnSelectionInterval(4, 4);
			java.awt.datatransfer.StringSelection testo = new java.awt.datatransfer.StringSelection("150\n\t\n180");
			// Writes the system clipboard, so the test needs a desktop session whose clipboard it
			// can use.
			java.awt.Toolkit.getDefaultToolkit().getSystemClipboard().setContents(testo, testo);
			// What Ctrl+V on the table runs.
			javax.swing.KeyStroke incolla = javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_V, java.awt.event.ActionEvent.CTRL_MASK, false);
			// Runs the action bound to Ctrl+V on the table, not a key event, so the table's own
			// paste handler reads the clipboard.
			table.getActionForKeyStroke(incolla).actionPerformed(new java.awt.event.ActionEvent(table, java.awt.event.ActionEvent.ACTION_PERFORMED, "Paste"));
			assertEquals(150, m.getValueAt(0, 4));
			assertEquals(180, m.getValueAt(1, 4));
			button(tds, "jButtonSalva").doClick();
			assertSaved("pasted dwell times");
			tds.close();
			return null;
		});
	}

	// ---------------------------------------------------------------- generated distributions

	/** A log-logistic generated from mean 60 and variance 400 has about that variance. */
	@Test
	@Order(9401)
	void logLogisticKeepsTheVarianceAsked() throws Exception {
		// Index 2 of the distribution combo, read here as the log-logistic. The mean must be
		// within 1 of 60 and the variance within 20 of 400, about 5 %.
		Map<Integer, Integer> h = generaDistribuzione(2, false);
		double[] mv = mediaVarianza(h);
		assertEquals(60, mv[0], 1, "mean");
		assertEquals(400, mv[1], 20, "variance");
	}

	/**
	 * A normal (60, 400) cut below 40 with the cut moved to a tail from the 90th percentile to 150:
	 * the tail starts past the peak, which keeps its weight, instead of flattening the whole histogram.
	 */
	@Test
	@Order(9402)
	void startCutMovedToTheTailKeepsThePeak() throws Exception {
		// Index 0 read as the normal. With variance 400 the standard deviation is 20, so the 90th
		// percentile is near 60 + 1.28 * 20, about 86: the tail begins past the peak at 60.
		Map<Integer, Integer> h = generaDistribuzione(0, true);
		// Without the cut moved to the tail the histogram would be flattened. The bin at 60 has to
		// hold more than twice the bin at 140.
		assertTrue(h.get(60) > 2 * h.get(140), () -> "peak " + h.get(60) + ", tail " + h.get(140));
	}

	/** The histogram Generate builds for mean 60 and variance 400 of the given type, with the start cut moved to the tail if asked. */
	Map<Integer, Integer> generaDistribuzione(int tipo, boolean taglioInCoda) throws Exception {
		// Builds the dialog with no parent and fills it as a user would: input type 0, the
		// distribution type, 60 and 400 in the first two value fields, 0 in the third.
		java.util.ResourceBundle testi = java.util.ResourceBundle.getBundle("com.cymelia.micro.distribuzioni.testi", TrenoMain.lingua);
		return onEdt(() -> {
			com.cymelia.micro.distribuzioni.GeneraDistribuzioneDialog d = new com.cymelia.micro.distribuzioni.GeneraDistribuzioneDialog(null, null, "Generata", testi, 1);
			((JComboBox<?>) field(d, "jComboBoxSelezionaTipoInput")).setSelectedIndex(0);
			((JComboBox<?>) field(d, "jComboBoxDistribuzione")).setSelectedIndex(tipo);
			((JTextField) field(d, "jTextV1")).setText("60");
			((JTextField) field(d, "jTextV2")).setText("400");
			((JTextField) field(d, "jTextV3")).setText("0");
			// The start cut of 40 is moved to a tail that runs from the 90th percentile to 150.
			if (taglioInCoda) {
				((AbstractButton) field(d, "jCheckBoxApplyStartCut")).setSelected(true);
				((JTextField) field(d, "jTextFieldStartCut")).setText("40");
				((AbstractButton) field(d, "jRadioButtonTaglioInizialeInCoda")).setSelected(true);
				((AbstractButton) field(d, "jCheckBoxApplyTail")).setSelected(true);
				((AbstractButton) field(d, "jRadioButtonStartTailPercentage")).setSelected(true);
				((JTextField) field(d, "jTextFieldStartTail")).setText("90");
				((JTextField) field(d, "jTextFieldEndTail")).setText("150");
			}
			button(d, "jButtonGenera").doClick();
			d.dispose();
			// distribution stays null if Generate refused the input, so the recorded messages are
			// shown.
			assertNotNull(d.distribution, () -> "generated: " + messages);
			return d.distribution.histogram;
		});
	}

	/** Mean and variance of a histogram as the dialog shows them, each bin at its middle. */
	static double[] mediaVarianza(Map<Integer, Integer> h) {
		// Each bin is taken at its middle, key + 0.5. The mean is sum((k+0.5)*n) / DEFINITION and
		// the variance sum((k+0.5)^2*n) / DEFINITION minus the mean squared.
		double media = 0, quadrati = 0;
		for (Map.Entry<Integer, Integer> e : h.entrySet()) {
			media += (e.getKey() + 0.5) * e.getValue();
			quadrati += (e.getKey() + 0.5) * (e.getKey() + 0.5) * e.getValue();
		}
		// Dividing by DEFINITION rather than by the counted total assumes the counts add up to it.
		// With all of them in bin 59 the mean is 59.5 and the variance 0.
		media /= com.cymelia.micro.distribuzioni.Distribution.DEFINITION;
		return new double[] { media, quadrati / com.cymelia.micro.distribuzioni.Distribution.DEFINITION - media * media };
	}

	// ---------------------------------------------------------------- OT distributions: groups and histograms from file

	/** OT > Distributions: a train group typed into the groups table's empty row keeps the folder and the name it was given. */
	@Test
	@Order(9107)
	void trainGroupTypedIntoTheEmptyRow() throws Exception {
		// A new train group typed into the OT groups table's empty row.
		messages.clear();
		com.cymelia.ot.distribuzioni.ot.Distribuzioni window = onEdt(() -> new com.cymelia.ot.distribuzioni.ot.Distribuzioni(base));
		onEdt(() -> {
			TableModel m = (TableModel) field(window, "gruppiTreniTM");
			int riga = m.getRowCount() - 1;
			// The name goes into column 2 of the empty last row, which adds a new empty row.
			m.setValueAt("Regionali", riga, 2);
			assertEquals("Regionali", m.getValueAt(riga, 2), () -> "" + messages);
			m.setValueAt("Nord", riga + 1, 1);
			assertEquals("Nord", m.getValueAt(riga + 1, 1));
			// Starting with riga+1 rows, each of the two entries adds one row, giving riga+3.
			assertEquals(riga + 3, m.getRowCount());
			window.dispose();
			return null;
		});
	}

	/** OT > Distributions: ticking a station group's box in the list takes in that group and leaves its neighbour as it was. */
	@Test
	@Order(9108)
	void stationGroupTickedInTheList() throws Exception {
		messages.clear();
		onEdt(() -> {
			// Adds a second location type, so the station groups list has at least two entries and
			// i-1 below is valid.
			timetable().getAnagrafiche().getTipiDiLocalita().crea(codice, "Fermata a richiesta");
			return timetable().save();
		});
		com.cymelia.ot.distribuzioni.ot.Distribuzioni window = onEdt(() -> new com.cymelia.ot.distribuzioni.ot.Distribuzioni(base));
		onEdt(() -> {
			JList<?> lista = (JList<?>) field(window, "jListGruppiStazioni");
			List<?> disponibili = (List<?>) field(window, "gruppiStazioneDisponibili");
			int i = disponibili.size() - 1;
			// Whether the neighbour was ticked before. It must be exactly the same afterwards.
			boolean vicino = ((List<?>) field(window, "gruppiStazioneSelezionati")).contains(disponibili.get(i - 1));
			lista.setSelectedIndex(i);
			javax.swing.JCheckBox box = (javax.swing.JCheckBox) lista.getModel().getElementAt(i);
			// Cleared, then set, so the box ends ticked whatever its state was and its change
			// reaches the window's selection.
			box.setSelected(false);
			box.setSelected(true);
			List<?> scelti = (List<?>) field(window, "gruppiStazioneSelezionati");
			assertTrue(scelti.contains(disponibili.get(i)));
			assertEquals(vicino, scelti.contains(disponibili.get(i - 1)));
			window.dispose();
			return null;
		});
	}

	/** OT > Distributions, Add from file: a .trenodistr file's last histogram, with a step other than the window's, is left out like any other. */
	@Test
	@Order(9109)
	void lastHistogramOfAnotherStepLeftOut() throws Exception {
		// Two histograms in one file. The second has its entries 2*passo apart instead of the
		// window's passo, and it must be left out like any other histogram with a different step.
		messages.clear();
		com.cymelia.ot.distribuzioni.ot.Distribuzioni window = onEdt(() -> new com.cymelia.ot.distribuzioni.ot.Distribuzioni(base));
		// The window's step, read from its private field, so the file is written to match it.
		int passo = (Integer) onEdt(() -> field(window, "arrotondamento"));
		java.nio.file.Path file = Files.createTempDirectory("trenodistr").resolve("istogrammi.trenodistr");
		// Each "distr;nonparametric" line starts a histogram, "name;" names it and
		// "entry;value;count" adds a bin.
		Files.write(file, List.of("distr;nonparametric", "name;Passo della finestra", "entry;0;500", "entry;" + passo + ";500",
				"distr;nonparametric", "name;Doppio passo", "entry;0;500", "entry;" + 2 * passo + ";500"));
		// The chooser opened by Add from file gets this file.
		rispostaChooser(file);
		List<Object> nomi = onEdt(() -> {
			button(window, "jButtonAddDistributionFromFile").doClick();
			List<Object> r = new ArrayList<>();
			for (Object d : (List<?>) field(field(window, "managerTM"), "distributions")) {
				r.add(field(d, "name"));
			}
			window.dispose();
			return r;
		});
		assertTrue(nomi.contains("Passo della finestra"), () -> nomi + " " + messages);
		assertFalse(nomi.contains("Doppio passo"), () -> "" + nomi);
	}

	// ---------------------------------------------------------------- operators' flags, a corridor from a group, distributed lengthening

	/** Operators window: ticking or clearing the infrastructure manager or the TOC box changes that flag, and only that one. */
	@Test
	@Order(9601)
	void operatorFlagTickedInItsOwnColumn() throws Exception {
		// Columns 2 and 3 are the two flags, and 5-c is the other one (2 and 3 swap). Each flag is
		// flipped, checked alone, then restored.
		messages.clear();
		onEdt(() -> {
			GestoriFrame gestori = new GestoriFrame(base);
			TableModel m = (TableModel) field(gestori, "tableModel");
			for (int c = 2; c <= 3; c++) {
				boolean prima = (Boolean) m.getValueAt(0, c), altra = (Boolean) m.getValueAt(0, 5 - c);
				m.setValueAt(!prima, 0, c);
				assertEquals(!prima, m.getValueAt(0, c), () -> m.getColumnName(2) + "/" + m.getColumnName(3));
				assertEquals(altra, m.getValueAt(0, 5 - c));
				m.setValueAt(prima, 0, c);
			}
			gestori.close();
			return timetable().save();
		});
	}

	/** Create corridor from a train or group with no single train to offer: the group is chosen and its list can be used. */
	@Test
	@Order(9602)
	void corridorDialogWithGroupsOnlyLetsTheGroupBePicked() throws Exception {
		onEdt(() -> {
			// No trains to offer (empty map), two groups and an empty set. The group option must
			// be preselected and its combo enabled.
			CreaCorridoioDialog d = new CreaCorridoioDialog(main, false, base, timetable(), base.bundle, new java.util.TreeMap<>(),
					new java.util.TreeMap<>(Map.of("Gruppo 1", 1, "Gruppo 2", 2)), java.util.Set.of());
			assertTrue(button(d, "jRadioButtonGruppoTreni").isSelected());
			assertTrue(((JComboBox<?>) field(d, "jComboBoxGruppoTreni")).isEnabled(), "the group list can be used");
			d.dispose();
			return null;
		});
	}

	/** Distributed lengthening: OK refused for a wrong number, then reduced performance chosen: the performance values are kept. */
	@Test
	@Order(9603)
	void distributedLengtheningRefusedOkKeepsThePerformance() throws Exception {
		// The dialog's parameters are injected as the family editor's constructor sets them. After
		// the refused and the accepted OK, the result must decode to the same two parameters.
		Map<String, String> risultato = onEdt(() -> {
			com.cymelia.consist.DistributedLengtheningDialog d = new com.cymelia.consist.DistributedLengtheningDialog(main, true);
			// The parameters as the family editor's constructor reads them.
			Field dati = d.getClass().getDeclaredField("mapDati");
			dati.setAccessible(true);
			dati.set(d, com.cymelia.fondamentali.ParamsCodec.parseQueryString("Accelerazione=0.5&Regime=80"));
			button(d, "jCheckBoxSec100km").doClick();
			button(d, "jCheckBoxSecOra").doClick();
			((JTextField) field(d, "jTextSec100km")).setText("10");
			((JTextField) field(d, "jTextSecOra")).setText("dieci");
			button(d, "jButtonOK").doClick();
			// Choosing reduced performance, the second OK is accepted, and the seconds values are
			// not written into the result.
			button(d, "jCheckBoxPrestazioniRidotte").doClick();
			button(d, "jButtonOK").doClick();
			return com.cymelia.fondamentali.ParamsCodec.parseQueryString(d.getResult());
		});
		assertEquals(Map.of("Accelerazione", "0.5", "Regime", "80"), risultato);
	}

	// ---------------------------------------------------------------- duplicating a train and a family

	/**
	 * Duplicate (DuplicaTreniDialog2): an Intercity train Alfa-Beta made into the family IC9801, and that
	 * family duplicated reversed into IC9801R: both families are Intercity, as the train.
	 */
	@Test
	@Order(9801)
	void familiesDuplicatedKeepTheCategory() throws Exception {
		// Runs at order 9801, after the Intercity category was saved in test 6. A train made into
		// a family, and that family duplicated reversed, must both keep Intercity.
		messages.clear();
		InterfacciaOrario t = timetable();
		int intercity = onEdt(() -> t.getAnagrafica().getCategorieTreno().getAll().stream()
				.filter(c -> "Intercity".equals(c.getDescrizione(codice))).findFirst().get().getID());
		DuplicaTreniDialog2 daTreno = onEdt(() -> {
			java.util.LinkedList<com.cymelia.strutture.DatiPercorsoLocalita> percorso = new java.util.LinkedList<>();
			percorso.add(passaggio(1, idAlfa, com.cymelia.strutture.TipoPassaggio.PARTENZA, null, 8 * 3600, idArco));
			percorso.add(passaggio(2, idBeta, com.cymelia.strutture.TipoPassaggio.ARRIVO, 8 * 3600 + 600, null, null));
			com.cymelia.data.model.TrenoRiferimento treno = t.getTreni().creaTrenoConPercorso("9801", percorso);
			t.getTreni().setCategoria(treno, intercity);
			// When the train has no composition changes the dialog asks whether to go on, and a
			// "#" confirm is queued only then.
			if (t.getTrains().getCompositionChanges(treno, true).isEmpty()) {
				answers.add("#(?i)yes|s."); // go on with the default compositions
			}
			return new DuplicaTreniDialog2(treno, base);
		});
		onEdt(() -> {
			((AbstractButton) field(daTreno, "jRadioButtonTrenoInFamiglia")).setSelected(true);
			((JTextField) field(daTreno, "jTextNuovoNome1")).setText("IC9801");
			((JTextField) field(daTreno, "jTextFieldCycleTime")).setText("3600");
			((JTextField) field(daTreno, "jTextFieldNCourses")).setText("2");
			button(daTreno, "jButtonOK").doClick();
			return null;
		});
		Integer famiglia = onEdt(() -> t.getFamilies().findFamilyByName("IC9801"));
		assertNotNull(famiglia, () -> "the family is made: " + messages);
		assertEquals(intercity, (int) onEdt(() -> t.getFamilies().getFamilyCategoryId(famiglia)));
		DuplicaTreniDialog2 invertita = onEdt(() -> new DuplicaTreniDialog2(famiglia, base));
		onEdt(() -> {
			((JTextField) field(invertita, "jTextNuovoNome2")).setText("IC9801R");
			((AbstractButton) field(invertita, "jCheckBoxInverti")).setSelected(true);
			button(invertita, "jButtonOK").doClick();
			return null;
		});
		Integer ritorno = onEdt(() -> t.getFamilies().findFamilyByName("IC9801R"));
		assertNotNull(ritorno, () -> "the reversed family is made: " + messages);
		assertEquals(intercity, (int) onEdt(() -> t.getFamilies().getFamilyCategoryId(ritorno)));
	}

	/** Duplicate, family into family without reversing: IC9801 stays and IC9801B is made beside it. */
	@Test
	@Order(9802)
	void familyDuplicatedBesideItsSource() throws Exception {
		// Runs after 9801, which created IC9801. Copying without reversing must add IC9801B, keep
		// the source's name and id, and keep the route Alfa then Beta.
		messages.clear();
		InterfacciaOrario t = timetable();
		Integer famiglia = onEdt(() -> t.getFamilies().findFamilyByName("IC9801"));
		DuplicaTreniDialog2 dialogo = onEdt(() -> new DuplicaTreniDialog2(famiglia, base));
		onEdt(() -> {
			((JTextField) field(dialogo, "jTextNuovoNome2")).setText("IC9801B");
			button(dialogo, "jButtonOK").doClick();
			return null;
		});
		Integer copia = onEdt(() -> t.getFamilies().findFamilyByName("IC9801B"));
		assertNotNull(copia, () -> "the copy is made: " + messages);
		assertEquals(famiglia, onEdt(() -> t.getFamilies().findFamilyByName("IC9801")), "the source keeps its name");
		assertEquals(List.of(idAlfa, idBeta), onEdt(() -> t.getFamilies().getPercorso(copia).stream().map(p -> p.idLocalita).toList()));
	}

	/**
	 * A new line's rows put in order of progressive: two rows at 1200 both stay, and a row with no
	 * progressive goes last.
	 */
	@Test
	@Order(3607)
	void lineRowsReorderedKeepSharedAndMissingProgressives() throws Exception {
		// Runs at order 3607. Rows 0-2 hold Alfa at 1200, Beta at 1200 and Gamma at 0, and row 3
		// holds Delta with no progressive.
		messages.clear();
		LineeFrame linee = onEdt(() -> new LineeFrame(base));
		List<Window> before = onEdt(() -> Arrays.asList(Window.getWindows()));
		com.cymelia.editorlinee.EditorLinee editor = onEdt(() -> {
			button(linee, "jButtonNuovo").doClick();
			return (com.cymelia.editorlinee.EditorLinee) Arrays.stream(Window.getWindows())
					.filter(w -> w instanceof com.cymelia.editorlinee.EditorLinee && !before.contains(w)).findFirst().orElse(null);
		});
		assertNotNull(editor, () -> "the line editor opens: " + messages);
		onEdt(() -> {
			TableModel m = ((JTable) field(editor, "jTableLinea")).getModel();
			String[][] righe = { { "Alfa", "1200" }, { "Beta", "1200" }, { "Gamma", "0" }, { "Delta", "" } };
			for (int i = 0; i < righe.length; i++) {
				m.setValueAt(righe[i][0], i, 2);
				m.setValueAt(righe[i][1], i, 4);
			}
			Object modello = field(editor, "modello");
			// The model's private reordering method, taking the selected rows and a direction
			// flag.
			Method riordina = modello.getClass().getDeclaredMethod("riordina", java.util.TreeSet.class, boolean.class);
			riordina.setAccessible(true);
			// Rows 0-2 with true sort ascending: Gamma (0) first, then Alfa and Beta, which keep
			// their order at equal 1200. Delta, outside the set, stays fourth.
			riordina.invoke(modello, new java.util.TreeSet<>(List.of(0, 1, 2)), true);
			assertEquals(List.of("Gamma", "Alfa", "Beta", "Delta"), Arrays.asList(m.getValueAt(0, 2), m.getValueAt(1, 2), m.getValueAt(2, 2), m.getValueAt(3, 2)));
			// All four rows with false: the 1200 rows (Alfa, Beta) before Gamma (0), and Delta,
			// with no progressive, last.
			riordina.invoke(modello, new java.util.TreeSet<>(List.of(0, 1, 2, 3)), false);
			assertEquals(List.of("Alfa", "Beta", "Gamma", "Delta"), Arrays.asList(m.getValueAt(0, 2), m.getValueAt(1, 2), m.getValueAt(2, 2), m.getValueAt(3, 2)));
			editor.dispose();
			linee.close();
			return null;
		});
	}

	// ---------------------------------------------------------------- micro running times and the OT tail start

	/**
	 * Micro running times of IC9801 calculated both ways (Alfa-Beta 100 s, Beta-Alfa 300 s), then
	 * again one way only (120 s): Modify timetable writes 120 s, not the earlier inverse 300 s.
	 */
	@Test
	@Order(9851)
	void runningTimeOneWayAfterBothWaysLeavesTheOldInverseOut() throws Exception {
		// The running-time tool is fed .times files in place of a real run: 100 s Alfa-Beta and
		// 300 s back first, then 120 s one way only. Modify timetable must write 120 s.
		messages.clear();
		InterfacciaOrario t = timetable();
		int famiglia = onEdt(() -> t.getFamilies().findFamilyByName("IC9801"));
		java.nio.file.Path cartella = Files.createTempDirectory("rtc");
		// Static folders of the trilogy manager, pointed at a temporary folder so the calculator
		// reads the files written below. They are cleared in finally so later tests see no folder.
		Field input = com.cymelia.micro.TrilogyManager.class.getDeclaredField("currentInputFolder");
		Field micro = com.cymelia.micro.TrilogyManager.class.getDeclaredField("loadedMicroFolder");
		input.setAccessible(true);
		micro.setAccessible(true);
		input.set(null, cartella.toFile());
		micro.set(null, cartella.toFile());
		try {
			com.cymelia.micro.CalcolatoreTempoPercorrenzaMicro calcolatore = onEdt(() -> {
				com.cymelia.micro.CalcolatoreTempoPercorrenzaMicro c = new com.cymelia.micro.CalcolatoreTempoPercorrenzaMicro(base, codice);
				c.inizializza(famiglia);
				return c;
			});
			for (String run : List.of("D", "Dmax")) {
				// Files are named family id + run + ".times". The D and Dmax runs are one
				// direction and U and Umax the other.
				Files.write(cartella.resolve(famiglia + run + ".times"), List.of("time", "0", "100"));
			}
			for (String run : List.of("U", "Umax")) {
				Files.write(cartella.resolve(famiglia + run + ".times"), List.of("time", "0", "300"));
			}
			onEdt(() -> {
				((AbstractButton) field(calcolatore, "jCheckBoxCalcolaDirezioneInversa")).setSelected(true);
				// Called as when a run finishes, with the inverse direction ticked, so both
				// directions are read.
				calcolatore.trilogyDone(List.of());
				return null;
			});
			for (String run : List.of("D", "Dmax")) {
				Files.write(cartella.resolve(famiglia + run + ".times"), List.of("time", "0", "120"));
			}
			onEdt(() -> {
				((AbstractButton) field(calcolatore, "jCheckBoxCalcolaDirezioneInversa")).setSelected(false);
				calcolatore.trilogyDone(List.of());
				button(calcolatore, "jButtonModificaOrario").doClick();
				return null;
			});
			assertEquals(120, (int) onEdt(() -> t.getFamilies().getPercorso(famiglia).get(0).datiFamigliaPercorsoArco.tempoPercorrenzaMinimo),
					() -> "" + messages);
			// Saves the change, so reload and later tests find nothing pending.
			onEdt(() -> t.save());
		} finally {
			input.set(null, null);
			micro.set(null, null);
		}
	}

	/** Minimum running times computed only for review (no timetable update) leave an edit already open as it was. */
	@Test
	@Order(9852)
	void reviewedMinimumRunningTimesLeaveTheOpenEditOpen() throws Exception {
		// An edit group is opened first, then the minimum running times are computed with both
		// flags false, for review only. The group must still be open afterwards.
		onEdt(() -> {
			com.cymelia.undo.ActionGroupManager modifica = (com.cymelia.undo.ActionGroupManager) timetable().getEditBatch();
			modifica.beginGroup();
			com.cymelia.micro.MultipleMinRunningTimeEditor editor = new com.cymelia.micro.MultipleMinRunningTimeEditor(timetable(),
					new com.cymelia.micro.MultipleRunningTimeData());
			Method calcola = editor.getClass().getDeclaredMethod("updateMultipleRunningTimeDataWithMinimumRunningTimes", boolean.class, boolean.class);
			calcola.setAccessible(true);
			calcola.invoke(editor, false, false);
			boolean aperta = modifica.isGroupOpen();
			// Cancelled before the assertion, so a failure does not leave the group open for the
			// following tests.
			modifica.cancelGroup();
			assertTrue(aperta, "the edit is still open");
			return null;
		});
	}

	/** OT > Distributions, Generate: an absolute tail start typed as 120.0 (a step multiple) generates the histogram. */
	@Test
	@Order(9853)
	void absoluteTailStartWithADecimalPointGenerates() throws Exception {
		messages.clear();
		java.util.ResourceBundle testi = java.util.ResourceBundle.getBundle("com.cymelia.ot.distribuzioni.ot.testi", TrenoMain.lingua);
		onEdt(() -> {
			// The OT generation dialog: tail start typed as "120.0", absolute, tail end 200, for a
			// normal of mean 60 and variance 400.
			com.cymelia.ot.distribuzioni.ot.GeneraDistribuzioneDialog d = new com.cymelia.ot.distribuzioni.ot.GeneraDistribuzioneDialog(null, null, "Coda", testi, 10);
			((JComboBox<?>) field(d, "jComboBoxSelezionaTipoInput")).setSelectedIndex(0);
			((JComboBox<?>) field(d, "jComboBoxDistribuzione")).setSelectedIndex(0);
			((JTextField) field(d, "jTextV1")).setText("60");
			((JTextField) field(d, "jTextV2")).setText("400");
			((JTextField) field(d, "jTextV3")).setText("0");
			((AbstractButton) field(d, "jCheckBoxApplyTail")).setSelected(true);
			((AbstractButton) field(d, "jRadioButtonStartTailAbsoluteValue")).setSelected(true);
			((JTextField) field(d, "jTextFieldStartTail")).setText("120.0");
			((JTextField) field(d, "jTextFieldEndTail")).setText("200");
			button(d, "jButtonGenera").doClick();
			d.dispose();
			assertNotNull(d.distribution, () -> "generated: " + messages);
			// The decimal text is taken as 120, a multiple of the step passed to the dialog.
			assertEquals(120, (int) d.distribution.tailStart);
			return null;
		});
	}

	/** A family train's TDP data are its family's: IC9801's performance read through each of its trains. */
	@Test
	@Order(9854)
	void familyTrainsReadTheFamilyTdpData() throws Exception {
		// The family's performance data are set and saved, then read through each of the family's
		// trains, which must return exactly the same string.
		InterfacciaOrario t = timetable();
		Integer famiglia = onEdt(() -> t.getFamilies().findFamilyByName("IC9801"));
		String dati = "Accelerazione=0.5&Decelerazione=0.6";
		onEdt(() -> {
			t.getFamilies().setFamilyTdpData(famiglia, dati);
			return t.save();
		});
		for (com.cymelia.data.model.TrenoRiferimento treno : onEdt(() -> t.getFamilies().getFamilyTrains(famiglia))) {
			assertEquals(dati, onEdt(() -> t.getTreni().getDatiCalcoloTDP(treno)));
		}
	}

	/**
	 * Duplicate (DuplicaTreniDialog), train 9860 into a family of two runs while a train 9860.A2
	 * exists: the second run's number is refused, the user is told, the dialog stays open and no
	 * family 9860 is left.
	 */
	@Test
	@Order(9861)
	void trainIntoFamilyRefusedForATakenRunNumberSaysSo() throws Exception {
		// Train 9860 is duplicated into a 2-run family while 9860.A2 exists. The second run's
		// number is taken, so the duplicate is refused.
		messages.clear();
		InterfacciaOrario t = timetable();
		DuplicaTreniDialog dialogo = onEdt(() -> {
			com.cymelia.data.model.TrenoRiferimento treno = null;
			for (String numero : List.of("9860", "9860.A2")) {
				java.util.LinkedList<com.cymelia.strutture.DatiPercorsoLocalita> percorso = new java.util.LinkedList<>();
				percorso.add(passaggio(1, idAlfa, com.cymelia.strutture.TipoPassaggio.PARTENZA, null, 9 * 3600, idArco));
				percorso.add(passaggio(2, idBeta, com.cymelia.strutture.TipoPassaggio.ARRIVO, 9 * 3600 + 600, null, null));
				com.cymelia.data.model.TrenoRiferimento creato = t.getTreni().creaTrenoConPercorso(numero, percorso);
				// Keeps the first train created, 9860; 9860.A2 is only there to occupy the second
				// run's number.
				treno = treno == null ? creato : treno;
			}
			if (t.getTrains().getCompositionChanges(treno, true).isEmpty()) {
				answers.add("#(?i)yes|s."); // go on with the default compositions
			}
			return new DuplicaTreniDialog(java.util.Set.of(treno), base);
		});
		boolean aperto = onEdt(() -> {
			((AbstractButton) field(dialogo, "jRadioButtonTrenoInFamiglia")).setSelected(true);
			((JTextField) field(dialogo, "jTextFieldCycleTime")).setText("3600");
			((JTextField) field(dialogo, "jTextFieldNCourses")).setText("2");
			button(dialogo, "jButtonOK").doClick();
			// Read before dispose: the dialog must still be displayable after the refused OK.
			boolean r = dialogo.isDisplayable();
			dialogo.dispose();
			return r;
		});
		String rifiuto = java.util.ResourceBundle.getBundle("com.cymelia.motoreOrario.testi", TrenoMain.lingua)
				.getString("InterfacciaOrario.erroreNumeroTrenoDuplicato2");
		assertTrue(messages.stream().anyMatch(m -> m.contains(rifiuto)), () -> "" + messages);
		assertTrue(aperto, "the dialog stays open");
		// No family 9860 survives the refusal.
		assertFalse(onEdt(() -> t.getFamilies().getAllFamilyIds().stream().anyMatch(f -> "9860".equals(t.getFamilies().getDescrizione(f)))),
				"no family 9860 is left");
		// The refusal must also have closed the edit group it opened.
		assertFalse(onEdt(() -> ((com.cymelia.undo.ActionGroupManager) t.getEditBatch()).isGroupOpen()), "no edit left open");
	}

	/**
	 * Bulk edit of trains 9870 and 9871 over Alfa-Beta, 9871 locked by another user: the recovery
	 * time typed for both is refused for 9871, the user is told, 9870 keeps its recovery time and the
	 * window stays open.
	 */
	@Test
	@Order(9862)
	void bulkEditRefusedForALockedTrainSaysSoAndChangesNothing() throws Exception {
		// Trains 9870 and 9871 are edited together while 9871 is locked by another user. The
		// recovery time for both is refused, 9870 keeps none, and the window stays open.
		messages.clear();
		InterfacciaOrario t = timetable();
		List<com.cymelia.data.model.TrenoRiferimento> treni = onEdt(() -> {
			List<com.cymelia.data.model.TrenoRiferimento> r = new ArrayList<>();
			for (String numero : List.of("9870", "9871")) {
				java.util.LinkedList<com.cymelia.strutture.DatiPercorsoLocalita> percorso = new java.util.LinkedList<>();
				percorso.add(passaggio(1, idAlfa, com.cymelia.strutture.TipoPassaggio.PARTENZA, null, 10 * 3600, idArco));
				percorso.add(passaggio(2, idBeta, com.cymelia.strutture.TipoPassaggio.ARRIVO, 10 * 3600 + 600, null, null));
				r.add(t.getTreni().creaTrenoConPercorso(numero, percorso));
			}
			// 9871 as loaded when another user holds its lock
			((com.cymelia.strutture.DatiTrenoSingolo) ((com.cymelia.database.TimetableEditor) t).trains.get(r.get(1))).utenteBlocco = "altro";
			return r;
		});
		com.cymelia.bulkedit.BulkEditorWindow window = onEdt(() -> {
			List<com.cymelia.bulkreroute2.ElementGroup> gruppi = new ArrayList<>();
			for (com.cymelia.data.model.TrenoRiferimento treno : treni) {
				com.cymelia.bulkreroute2.ElementGroup g = new com.cymelia.bulkreroute2.ElementGroup();
				g.setIdTreno(treno);
				// Each group covers passages 1 to 2, the whole Alfa-Beta route.
				g.addRange(1, 2);
				gruppi.add(g);
			}
			return new com.cymelia.bulkedit.BulkEditorWindow(base, codice, gruppi);
		});
		boolean aperta = onEdt(() -> {
			((JTable) field(window, "jTableEditor")).getModel().setValueAt("30", 0, 9);
			button(window, "jButtonEdit").doClick();
			boolean r = window.isDisplayable();
			window.close();
			((com.cymelia.strutture.DatiTrenoSingolo) ((com.cymelia.database.TimetableEditor) t).trains.get(treni.get(1))).utenteBlocco = null;
			return r;
		});
		String rifiuto = java.util.ResourceBundle.getBundle("com.cymelia.motoreOrario.testi", TrenoMain.lingua).getString("Permessi.bloccato");
		assertTrue(messages.stream().anyMatch(m -> m.contains(rifiuto)), () -> "" + messages);
		assertTrue(aperta, "the window stays open");
		// 9870 was not changed either: its additional running time stays null.
		assertEquals(null, onEdt(() -> t.getTreni().getPercorso(treni.get(0)).get(0).datiPercorsoArco.tempoPercorrenzaAddizionale));
		assertFalse(onEdt(() -> ((com.cymelia.undo.ActionGroupManager) t.getEditBatch()).isGroupOpen()), "no edit left open");
	}
}
