/*
 * Drives the main window's File-menu jobs end to end against a live PostgreSQL server, in a fixed
 * order: connect to a freshly created, migrated database, back it up, restore, rename and drop the
 * copy, export JSON, change language and look and feel, then work on scenarios. Each UI action
 * runs on the event thread through onEdt, which blocks until it returns. Meanwhile a daemon
 * watchdog answers or closes the modal dialogs the action opens, as set beforehand in answerYes,
 * answerText and chooseFile. The TrenoMain instance, the connection dialog, the work folder and
 * the server's databases carry over from test to test, so the @Order values are required.
 */
package com.cymelia.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cymelia.db.DBMigration;
import com.cymelia.editor.ScenarioSelectionDialog;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.AppRestarter;
import com.cymelia.fondamentali.dialogs.LoadingDialog;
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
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
 * The jobs of the main window's File menu (MenuController and TrenoMain.addOptionItems), behind the
 * licence check as in TimetableProgramJobsTest: the licence dialog stays open and the test goes on
 * behind it. Each job runs through its menu item or the window that item opens, on the event
 * thread; questions are answered by the watchdog, other modal messages are closed by it.
 * Exit is not tested: ExitListener calls TrenoMain.onExitAction, which always ends in System.exit.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MainWindowJobsTest {

	/**
	 * Database the tests create, migrate and keep. The two names below derive from it, so one
	 * system property moves all three.
	 */
	static final String DB = System.getProperty("treno.test.main.db", "treno_main_jobs");
	/**
	 * Target of the restore job. It is dropped at start, created by
	 * restoreCreatesDatabaseFromBackup, and renamed away by the rename test.
	 */
	static final String RESTORED = DB + "_restored";
	/**
	 * Name the rename test gives to RESTORED. The delete test drops it again.
	 */
	static final String RENAMED = DB + "_renamed";
	static final String HOST = System.getProperty("treno.test.dbhost", "localhost");
	/**
	 * Every connection in this class passes an empty password, so the server must let this user in
	 * without one.
	 */
	static final String USER = System.getProperty("treno.test.dbuser", "postgres");

	TrenoMain main;
	/**
	 * Set by disconnectsThenOpensConnectionOptions and used by the tests up to the JSON export,
	 * which disposes it. Tests that run earlier see null.
	 */
	ConnectionOptionsDialog connectionDialog;
	/**
	 * Fresh temp folder for the dump, the JSON export and the scenario XML files. The restore test
	 * takes the first ".backup" file found here.
	 */
	File work;
	/**
	 * Throwables reported by the default handler and by the watchdog's event-thread callbacks. It
	 * is synchronized because those threads add while the test thread reads.
	 */
	final List<Throwable> uncaught = Collections.synchronizedList(new ArrayList<>());
	/**
	 * Texts of the modal dialogs the watchdog answered or closed. Asserts and failure messages
	 * read it, so tests clear it before the action they check.
	 */
	final List<String> messages = Collections.synchronizedList(new ArrayList<>());
	/**
	 * Set.add returns false for a window already in here, so each dialog is answered or disposed
	 * once even while it is still showing.
	 */
	final Set<Window> handled = Collections.synchronizedSet(new HashSet<>());
	/**
	 * Cleared by stop(), which ends the watchdog loop at its next wake-up.
	 */
	volatile boolean watching = true;
	/** Settings the language and visual jobs change, put back for the tests that follow. */
	Locale lingua;
	String language;
	String country;
	int lookAndFeel;
	/** The watchdog's answers to the next question: Yes/OK, the text to type, the file to choose. */
	volatile boolean answerYes;
	/**
	 * Read and reset to null by the watchdog at the next question. Null means nothing is typed.
	 */
	volatile String answerText;
	/**
	 * Consumed by the first modal dialog that contains a JFileChooser. A chooser met while this is
	 * null falls through to the answer or close branch.
	 */
	volatile File chooseFile;

	static {
		try {
			// Runs in the static initializer, before any test method touches TrenoMain, so
			// whatever the program derives from user.home lands in a throwaway folder.
			System.setProperty("user.home", Files.createTempDirectory("treno-main-home").toString());
		} catch (Exception e) {
			// Aborts class initialization, so no test runs.
			throw new ExceptionInInitializerError(e);
		}
	}

	@BeforeAll
	void startBehindLicenceCheck() throws Exception {
		// Connected to the "postgres" maintenance database, because a database cannot be dropped
		// or created from a session on itself.
		try (Connection c = server(); Statement s = c.createStatement()) {
			for (String db : new String[] {DB, RESTORED, RENAMED}) {
				// WITH (FORCE) ends other sessions first, so connections left over from an earlier
				// run don't block the drop. All three names go, so restore and rename start with
				// absent targets.
				s.execute("DROP DATABASE IF EXISTS " + db + " WITH (FORCE)");
			}
			// Only DB is created here. The other two come into being through the restore and
			// rename jobs.
			s.execute("CREATE DATABASE " + DB);
		}
		work = Files.createTempDirectory("treno-main-jobs").toFile();
		// As TrenoMain.main does before the settings are first saved.
		new File(TrenoMain.baseDir).mkdirs();
		// Catches exceptions that escape any thread without its own handler, the event thread
		// included, so assertNoErrors can fail the test that caused them.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
		// Started before the window is built, so modal messages raised during construction are
		// already being closed. The watchdog skips the licence dialog itself.
		startWatchdog();
		// As when the program is not started through TrenoMain.main: AppRestarter then prints an
		// error line instead of relaunching, so the restart the option dialogs ask for never exits.
		AppRestarter.setArguments(null);
		// onEdt returns even while the licence dialog's modal loop keeps the event thread busy, as
		// described at onEdt.
		main = onEdt(TrenoMain::new);
		// Kept so that stop() can put back what the language and look-and-feel tests change and
		// save.
		lingua = TrenoMain.lingua;
		language = TrenoMain.defaultData.getLingua();
		country = TrenoMain.defaultData.getNazione();
		lookAndFeel = TrenoMain.defaultData.getLookAndFeel();
	}

	@AfterAll
	void stop() {
		watching = false;
		// The static locale and the saved settings are restored, and save() writes them, so a
		// later run starts from the values found at start.
		TrenoMain.lingua = lingua;
		TrenoMain.defaultData.setLingua(language);
		TrenoMain.defaultData.setNazione(country);
		TrenoMain.defaultData.setLookAndFeel(lookAndFeel);
		TrenoMain.defaultData.save();
	}

	@Test
	@Order(1)
	void connectsToMigratedDatabaseWithScenario() throws Exception {
		// Built on the event thread with the main window as owner.
		DBMigration migration = onEdt(() -> new DBMigration(main, true));
		migration.setSilentMode(true);
		assertTrue(onEdt(() -> migration.migrate(HOST, DB, USER, "")));
		// A separate Flyway handle on the same database and the v9 scripts, used only for polling
		// below.
		org.flywaydb.core.Flyway flyway = org.flywaydb.core.Flyway.configure()
				.dataSource("jdbc:postgresql://" + HOST + "/" + DB, USER, "").locations("classpath:/com/cymelia/db/v9").load();
		// Polls every 500 ms for up to 180 seconds until validation succeeds. The loop does not
		// fail on timeout; a later step fails instead.
		long end = System.currentTimeMillis() + 180_000;
		while (!flyway.validateWithResult().validationSuccessful && System.currentTimeMillis() < end) {
			Thread.sleep(500);
		}
		// The connect method is only reached through reflection. It is called with the empty
		// password as a zero-length char array.
		Method connect = TrenoMain.class.getDeclaredMethod("connect", String.class, String.class, String.class, char[].class);
		connect.setAccessible(true);
		// The Boolean comes back through onEdt. Collected dialog texts go into the failure
		// message.
		assertTrue((Boolean) onEdt(() -> connect.invoke(main, HOST, DB, USER, new char[0])), () -> "connect: " + messages);
		// Not null only once connect has succeeded.
		TrenoBase base = main.getPluginMenu();
		assertNotNull(base);
		// After connecting, the selection dialog is the first frame, before any scenario is open.
		assertTrue(field(base, "startupFrame") instanceof ScenarioSelectionDialog, "the scenario selection shows first");
		// A scenario, as the selection dialog's "new scenario" stores it.
		onEdt(() -> invoke(field(base, "dataManager"), "aggiungiScenario", "jobs", java.sql.Date.valueOf("2026-01-01"),
				java.sql.Date.valueOf("2026-12-31"), false));
		// Read straight from tblScenario, so this proves the row reached the database, not only
		// the dialog.
		assertEquals(List.of("jobs"), scenarios(DB));
	}

	@Test
	@Order(2)
	void aboutShowsVersion() throws Exception {
		// Cleared so the check below sees only the about dialog's text.
		messages.clear();
		onEdtRun(() -> menuItem("MainForm.Informazioni").doClick()); // modal: the watchdog closes it
		// The text gathered by text(w) for the about dialog must include the extended version
		// string.
		assertTrue(messages.stream().anyMatch(m -> m.contains(TrenoMain.versioneEstesaProgramma)), () -> "about: " + messages);
		assertNoErrors();
	}

	@Test
	@Order(3)
	void consoleShowsErrorOutput() throws Exception {
		// The menu shows this entry only with the "LFT" entitlement; its listener is run directly.
		onEdtRun(() -> new ConsoleListener(main.menuController).actionPerformed(null));
		// The listener must show the console frame synchronously, before onEdtRun returns.
		assertTrue(main.jFrameConsole.isShowing());
		// Written from the test thread after the console opened. The console must pick up later
		// System.err output.
		System.err.println("main-jobs console marker");
		// The first JTextArea anywhere in the console frame's tree.
		JTextArea area = (JTextArea) find(main.jFrameConsole, JTextArea.class, c -> true);
		// The marker may reach the text area after the print returns, so it is polled for up to 10
		// seconds in 100 ms steps.
		long end = System.currentTimeMillis() + 10_000;
		while (!onEdt(area::getText).contains("main-jobs console marker") && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertTrue(onEdt(area::getText).contains("main-jobs console marker"));
		onEdtRun(() -> main.jFrameConsole.setVisible(false));
		assertNoErrors();
	}

	@Test
	@Order(4)
	void disconnectsThenOpensConnectionOptions() throws Exception {
		// Clicking disconnect must clear main.connection synchronously.
		onEdtRun(() -> menuItem("MainForm.Disonnetti").doClick());
		assertTrue(main.connection == null, "disconnected");
		// Snapshot of the open windows, so newWindow can tell which one the click adds.
		Set<Window> before = new HashSet<>(Arrays.asList(Window.getWindows()));
		onEdt(() -> {
			JMenuItem connetti = menuItem("MainForm.Connetti");
			// After disconnecting, the connect item must be enabled.
			assertTrue(connetti.isEnabled());
			connetti.doClick();
			return null;
		});
		// The connection dialog must not block the click, since newWindow looks for it only after
		// onEdt returns.
		connectionDialog = (ConnectionOptionsDialog) newWindow(before, ConnectionOptionsDialog.class);
		onEdt(() -> {
			// Host and user are set once here. Each later test sets the database field itself
			// before pressing its button.
			this.<JTextComponent>field(connectionDialog, "jTextFieldHost").setText(HOST);
			this.<JTextComponent>field(connectionDialog, "jTextFieldUtente").setText(USER);
			return null;
		});
		assertNoErrors();
	}

	@Test
	@Order(5)
	void backupWritesDumpFile() throws Exception {
		// Stored as the backup dialog's saved folder, so the dump is written into work.
		TrenoMain.defaultData.savedValues.computeIfAbsent("BackupDatabase", k -> new HashMap<>()).put("BackupFolder", work.getAbsolutePath());
		messages.clear();
		Set<Window> before = new HashSet<>(Arrays.asList(Window.getWindows()));
		onEdt(() -> {
			this.<JTextComponent>field(connectionDialog, "jTextFieldDatabase").setText(DB);
			// Pressed while the field names DB, so DB is the database backed up.
			button(connectionDialog, "OpzioniConnessione.backup").doClick();
			return null;
		});
		BackupDatabaseDialog backup = (BackupDatabaseDialog) newWindow(before, BackupDatabaseDialog.class);
		// Runs pg_dump behind the loading dialog; the result message is closed by the watchdog.
		onEdtRun(() -> this.<AbstractButton>field(backup, "jButtonRunBackup").doClick());
		// The completion text comes from the same bundle the program uses, so the check holds in
		// any language.
		assertTrue(messages.stream().anyMatch(m -> m.contains(main.testi.getString("BackupDatabase.backupCompletato"))), () -> "backup: " + messages);
		// Only the tail " <DB>.backup" is checked; whatever precedes the space is not. Exactly one
		// such file must exist in the fresh work folder.
		File[] dumps = work.listFiles((d, n) -> n.endsWith(" " + DB + ".backup"));
		assertEquals(1, dumps.length);
		assertTrue(dumps[0].length() > 0);
		assertNoErrors();
	}

	@Test
	@Order(6)
	void restoreCreatesDatabaseFromBackup() throws Exception {
		// The dump the backup test wrote, the only ".backup" file in this run's work folder.
		File dump = work.listFiles((d, n) -> n.endsWith(".backup"))[0];
		messages.clear();
		Set<Window> before = new HashSet<>(Arrays.asList(Window.getWindows()));
		onEdtRun(() -> button(connectionDialog, "OpzioniConnessione.ripristina").doClick());
		RestoreDatabaseDialog restore = (RestoreDatabaseDialog) newWindow(before, RestoreDatabaseDialog.class);
		onEdt(() -> {
			// Both fields are set before the restore button is pressed, in the same event-thread
			// call.
			this.<JTextComponent>field(restore, "jTextFieldBackupFilePath").setText(dump.getAbsolutePath());
			this.<JTextComponent>field(restore, "jTextFieldDatabaseName").setText(RESTORED);
			button(restore, "RestoreDatabase.ripristina").doClick();
			return null;
		});
		assertTrue(messages.stream().anyMatch(m -> m.contains(main.testi.getString("RestoreDatabase.ripristinoCompletato"))), () -> "restore: " + messages);
		// The new database must exist and hold the same "jobs" scenario as its source, so the dump
		// carried the data.
		assertTrue(databaseExists(RESTORED));
		assertEquals(List.of("jobs"), scenarios(RESTORED));
		assertNoErrors();
	}

	@Test
	@Order(7)
	void renameGivesDatabaseNewName() throws Exception {
		messages.clear();
		// Taken by the watchdog at the rename dialog's name question and typed in as the new name.
		answerText = RENAMED;
		onEdt(() -> {
			// The rename acts on the database named in this field, RESTORED.
			this.<JTextComponent>field(connectionDialog, "jTextFieldDatabase").setText(RESTORED);
			button(connectionDialog, "OpzioniConnessione.rinomina").doClick();
			return null;
		});
		assertTrue(databaseExists(RENAMED), () -> "rename: " + messages);
		assertFalse(databaseExists(RESTORED));
		// The saved default database name must follow the rename.
		assertEquals(RENAMED, TrenoMain.defaultData.getDbName());
		assertNoErrors();
	}

	@Test
	@Order(8)
	void deleteDropsDatabase() throws Exception {
		// Yes to the deletion confirmation.
		answerYes = true;
		onEdt(() -> {
			this.<JTextComponent>field(connectionDialog, "jTextFieldDatabase").setText(RENAMED);
			button(connectionDialog, "OpzioniConnessione.elimina").doClick();
			return null;
		});
		assertFalse(databaseExists(RENAMED), () -> "delete: " + messages);
		// DB must be untouched by dropping the other database.
		assertTrue(databaseExists(DB));
		assertNoErrors();
	}

	@Test
	@Order(9)
	void jsonExportWritesScenario() throws Exception {
		File json = new File(work, "export.json");
		// The watchdog selects this file in the save chooser the export opens.
		chooseFile = json;
		onEdt(() -> {
			this.<JTextComponent>field(connectionDialog, "jTextFieldDatabase").setText(DB);
			button(connectionDialog, "OpzioniConnessione.esportaJson").doClick();
			return null;
		});
		assertTrue(json.isFile(), () -> "json export: " + messages);
		String text = Files.readString(json.toPath(), StandardCharsets.UTF_8);
		// The failure message shows at most the first 300 characters of the export.
		assertTrue(text.contains("\"tblScenario\": [{\"IDScenario\":"), text.length() > 300 ? text.substring(0, 300) : text);
		assertTrue(text.contains("\"Descrizione\":\"jobs\""));
		onEdt(() -> {
			// Disposed here; no later test uses the connection dialog.
			connectionDialog.dispose();
			return null;
		});
		assertNoErrors();
	}

	@Test
	@Order(10)
	void languageOptionsSaveChosenLanguage() throws Exception {
		messages.clear();
		// The menu action stores the dialog it opens in main.opzioniLingua.
		onEdtRun(() -> menuItem("MainForm.OpzioniLingua").doClick());
		LanguageOptionsDialog dialog = main.opzioniLingua;
		assertNotNull(dialog);
		// English, then OK; the restart question is answered yes. Without main's arguments
		// AppRestarter only prints an error line instead of relaunching.
		answerYes = true;
		// Index 1 of the language list is expected to be English. OK then asks the restart
		// question, which answerYes answers.
		onEdt(() -> {
			this.<JList<?>>field(dialog, "jListaLingue").setSelectedIndex(1);
			this.<AbstractButton>field(dialog, "jButtonOK").doClick();
			return null;
		});
		// Read back through a new DefaultDataC, so the check covers what was stored, not only
		// TrenoMain.defaultData.
		DefaultDataC saved = onEdt(DefaultDataC::new);
		assertEquals("en", saved.getLingua(), () -> "language: " + messages);
		assertEquals("GB", saved.getNazione());
		// The static locale changes in the same step.
		assertEquals(new Locale("en", "GB"), TrenoMain.lingua);
		onEdt(() -> {
			dialog.dispose();
			return null;
		});
		assertNoErrors();
	}

	@Test
	@Order(11)
	void visualOptionsSaveChosenLookAndFeel() throws Exception {
		messages.clear();
		onEdtRun(() -> menuItem("MainForm.OpzioniVisualizzazione").doClick());
		VisualOptionsDialog dialog = main.opzioniDiVisualizzazione;
		assertNotNull(dialog);
		// Yes to the restart question. With arguments set to null, AppRestarter prints instead of
		// relaunching, so the run goes on.
		answerYes = true;
		onEdt(() -> {
			this.<JRadioButton>field(dialog, "jRadioButton3").setSelected(true); // Metal
			this.<AbstractButton>field(dialog, "jButtonOK").doClick();
			return null;
		});
		// 3 is the stored value for jRadioButton3, the Metal choice.
		assertEquals(3, onEdt(DefaultDataC::new).getLookAndFeel(), () -> "visual: " + messages);
		onEdt(() -> {
			dialog.dispose();
			return null;
		});
		assertNoErrors();
	}

	/**
	 * Throws the first collected throwable as cause and clears the list, so one event-thread
	 * failure is not reported again by later tests. Any further entries are dropped with it.
	 */
	void assertNoErrors() {
		if (!uncaught.isEmpty()) {
			AssertionError e = new AssertionError("failed on the event thread", uncaught.get(0));
			uncaught.clear();
			throw e;
		}
	}

	/**
	 * Searches only the first menu of the bar and matches by the text the item shows, looked up in
	 * main.testi. The first item with that text wins.
	 */
	JMenuItem menuItem(String key) {
		JMenu file = main.getJMenuBar().getMenu(0);
		String text = main.testi.getString(key);
		for (Component c : file.getMenuComponents()) {
			if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
				return (JMenuItem) c;
			}
		}
		throw new AssertionError("no menu item " + text);
	}

	/**
	 * Same text matching as menuItem, over the container's whole tree through find.
	 */
	AbstractButton button(Container in, String key) {
		String text = main.testi.getString(key);
		return (AbstractButton) find(in, AbstractButton.class, c -> text.equals(((AbstractButton) c).getText()));
	}

	/**
	 * Depth-first and pre-order: each child is tested before its own children are searched.
	 * Returns null when nothing matches.
	 */
	static Component find(Container in, Class<?> type, java.util.function.Predicate<Component> test) {
		for (Component c : in.getComponents()) {
			if (type.isInstance(c) && test.test(c)) {
				return c;
			}
			if (c instanceof Container) {
				Component found = find((Container) c, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Does not wait. The window must already be showing when the click's onEdt call returns, so
	 * this only finds windows a job opens without blocking the event thread.
	 */
	static Window newWindow(Set<Window> before, Class<?> type) {
		return Arrays.stream(Window.getWindows()).filter(w -> !before.contains(w) && type.isInstance(w) && w.isShowing())
				.findFirst().orElseThrow(() -> new AssertionError("no " + type.getSimpleName() + " opened"));
	}

	@SuppressWarnings("unchecked")
	<T> T field(Object owner, String name) throws Exception {
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(owner);
			} catch (NoSuchFieldException e) {
				// superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/**
	 * Matches on name and parameter count only, taking the first match in getDeclaredMethods
	 * order. Exceptions come back wrapped in InvocationTargetException, which onEdt unwraps.
	 */
	static Object invoke(Object owner, String name, Object... args) throws Exception {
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

	static Connection server() throws Exception {
		// The maintenance database, for catalog queries and for dropping or creating databases.
		return DriverManager.getConnection("jdbc:postgresql://" + HOST + "/postgres", USER, "");
	}

	static boolean databaseExists(String name) throws Exception {
		// pg_database lists every database on the server, so one row means the name exists.
		try (Connection c = server(); PreparedStatement ps = c.prepareStatement("SELECT 1 FROM pg_database WHERE datname = ?")) {
			ps.setString(1, name);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next();
			}
		}
	}

	/**
	 * Every scenario description in that database, in the order the server returns them.
	 */
	static List<String> scenarios(String db) throws Exception {
		List<String> names = new ArrayList<>();
		try (Connection c = DriverManager.getConnection("jdbc:postgresql://" + HOST + "/" + db, USER, "");
				Statement s = c.createStatement(); ResultSet rs = s.executeQuery("SELECT \"Descrizione\" FROM \"tblScenario\"")) {
			while (rs.next()) {
				names.add(rs.getString(1));
			}
		}
		return names;
	}

	/**
	 * Unlike Runnable, these two let the lambdas passed to onEdt throw checked exceptions such as
	 * those from reflection.
	 */
	interface EdtCall<T> {
		T call() throws Exception;
	}

	interface EdtRun {
		void run() throws Exception;
	}

	/** Runs on the event thread (which may be inside the licence dialog's modal loop) and waits. */
	static <T> T onEdt(EdtCall<T> call) throws Exception {
		// Completed from the event thread and waited on by the calling thread.
		CompletableFuture<T> result = new CompletableFuture<>();
		// Queued events are still dispatched while a modal dialog's loop runs on the event thread,
		// so the call runs behind the licence dialog.
		SwingUtilities.invokeLater(() -> {
			try {
				result.complete(call.call());
			} catch (Throwable e) {
				result.completeExceptionally(e);
			}
		});
		try {
			// Waits up to 180 seconds. A TimeoutException then fails the test, while the
			// event-thread task may still run.
			return result.get(180, TimeUnit.SECONDS);
		} catch (java.util.concurrent.ExecutionException e) {
			Throwable cause = e.getCause();
			// One layer of InvocationTargetException is removed, so reflective calls through
			// field, invoke or connect report the real cause.
			if (cause instanceof java.lang.reflect.InvocationTargetException) {
				cause = cause.getCause();
			}
			if (cause instanceof Exception) {
				throw (Exception) cause;
			}
			// Errors such as AssertionError come out wrapped in a new AssertionError.
			throw new AssertionError(cause);
		}
	}

	static void onEdtRun(EdtRun run) throws Exception {
		onEdt(() -> {
			run.run();
			return null;
		});
	}

	/**
	 * Answers the question the job asks (a file chooser, a text, a yes) and closes other modal
	 * messages, noting their text; the licence dialog and the loading dialogs are left alone.
	 */
	void startWatchdog() {
		// Polls the window list every 300 ms instead of listening for window events.
		Thread t = new Thread(() -> {
			while (watching) {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					return;
				}
				for (Window w : Window.getWindows()) {
					// Only showing modal dialogs are handled. The licence and loading dialogs are
					// skipped, and handled.add admits each dialog once.
					if (!(w instanceof Dialog) || !((Dialog) w).isModal() || !w.isShowing() || w instanceof LicenseInformationGUI
							|| w instanceof LoadingDialog || !handled.add(w)) {
						continue;
					}
					// Choosers are checked first. A chooser found while chooseFile is null falls
					// to the branches below.
					JFileChooser chooser = (JFileChooser) find(w, JFileChooser.class, c -> true);
					if (chooser != null && chooseFile != null) {
						File file = chooseFile;
						// Cleared before the event-thread call, so the file is used for one
						// chooser only.
						chooseFile = null;
						SwingUtilities.invokeLater(() -> {
							chooser.setSelectedFile(file);
							// Closes the chooser as if the user confirmed the selected file.
							chooser.approveSelection();
						});
					} else if (answerYes || answerText != null) {
						// Both answers are taken and reset together, so one question consumes
						// them. A text answer also clears a pending yes.
						String text = answerText;
						answerYes = false;
						answerText = null;
						messages.add(w.getClass().getSimpleName() + " " + ((Dialog) w).getTitle() + ": " + text(w));
						// Null when the dialog is not a JOptionPane, in which case the program's
						// own dialog fields are used below.
						JOptionPane pane = (JOptionPane) find(w, JOptionPane.class, c -> true);
						SwingUtilities.invokeLater(() -> {
							try {
								if (pane != null) {
									// The Swing dialogs Dialogs shows when the look and feel is not a Treno theme.
									if (text != null) {
										// The text is set as the input value before the pane's
										// value is set.
										pane.setInputValue(text);
									}
									// Setting the value closes the pane's dialog. YES_OPTION and
									// OK_OPTION are both 0, so the same value also answers an OK.
									pane.setValue(JOptionPane.YES_OPTION);
									return;
								}
								if (text != null) {
									// The program's own question dialog: the text goes into its
									// text field before a button is pressed.
									this.<JTextComponent>field(w, "placeHolderTextField").setText(text);
								}
								// jButtonSi is pressed when visible; otherwise jButtonOk is
								// pressed, covering dialogs that show only OK.
								AbstractButton yes = field(w, "jButtonSi");
								(yes.isVisible() ? yes : this.<AbstractButton>field(w, "jButtonOk")).doClick();
							} catch (Exception e) {
								// Reflection failures reach assertNoErrors through the same list.
								uncaught.add(e);
							}
						});
					} else {
						// Messages, and questions met with no answer set, are disposed unanswered.
						// visualOptionsRestartDeclinedChangesNothing relies on this to decline the
						// restart question.
						messages.add(w.getClass().getSimpleName() + " " + ((Dialog) w).getTitle() + ": " + text(w));
						SwingUtilities.invokeLater(w::dispose);
					}
				}
			}
		}, "main-jobs-watchdog");
		// A daemon thread, so the watchdog never keeps the JVM alive after the tests.
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Concatenates the texts of labels, text components and option-pane messages depth-first,
	 * skipping the insides of buttons so captions are left out. A pane's message can therefore
	 * appear twice: once from getMessage and once from the label showing it.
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
		// A dialog with one label "Done" and an OK button yields "Done": the trailing space is
		// trimmed and the button is skipped.
		return b.toString().trim();
	}

	// ---------------------------------------------------------------- scenario copy and backup, restart, the README's start

	/** The scenario selection of a connection to DB, made again if the jobs above left it disconnected. */
	ScenarioSelectionDialog scenarioSelection() throws Exception {
		// Reconnects when disconnect left no plugin menu, or the menu shows no selection dialog.
		if (main.getPluginMenu() == null || field(main.getPluginMenu(), "startupFrame") == null) {
			Method connect = TrenoMain.class.getDeclaredMethod("connect", String.class, String.class, String.class, char[].class);
			connect.setAccessible(true);
			assertTrue((Boolean) onEdt(() -> connect.invoke(main, HOST, DB, USER, new char[0])), () -> "connect: " + messages);
		}
		// Null if a scenario is open, since startupFrame is then null.
		return field(main.getPluginMenu(), "startupFrame");
	}

	@Test
	@Order(12)
	void emptyScenarioDuplicated() throws Exception {
		ScenarioSelectionDialog selection = scenarioSelection();
		messages.clear();
		answerYes = true; // the question "duplicate?"
		onEdtRun(() -> {
			// Selects the scenario by its value. false means the list does not scroll to it.
			this.<JList<?>>field(selection, "jListScenari").setSelectedValue("jobs", false);
			this.<AbstractButton>field(selection, "jButtonDuplicateScenario").doClick();
		});
		// The expected copy name comes from the dialog's own bundle pattern filled with "jobs", so
		// it matches in any language.
		String copy = java.text.MessageFormat.format(this.<java.util.ResourceBundle>field(selection, "testi").getString("SceltaScenario.copiaDi"), "jobs");
		List<String> names = scenarios(DB);
		// containsAll, since the row order of scenarios() is not fixed.
		assertTrue(names.containsAll(List.of("jobs", copy)), () -> names + ": " + messages);
		assertNoErrors();
	}

	@Test
	@Order(13)
	void unreadableBackupLeavesScenariosAsTheyAre() throws Exception {
		ScenarioSelectionDialog selection = scenarioSelection();
		List<String> before = scenarios(DB);
		// Text that is no scenario backup at all.
		File notBackup = new File(work, "not-a-backup.xml");
		Files.writeString(notBackup.toPath(), "not a scenario backup");
		messages.clear();
		onEdtRun(() -> {
			com.cymelia.editor.BackupScenarioDialog backup = new com.cymelia.editor.BackupScenarioDialog(selection);
			this.<JTextComponent>field(backup, "jTextFile").setText(notBackup.getAbsolutePath());
			this.<AbstractButton>field(backup, "jButtonOK").doClick();
		});
		// Exactly one message: the import's error, closed by the watchdog.
		assertEquals(1, messages.size(), () -> "the error is shown: " + messages);
		// The list must come back unchanged, with no partial scenario left behind.
		assertEquals(before, scenarios(DB), () -> "" + messages);
		assertNoErrors();
	}

	@Test
	@Order(14)
	void plainXmlBackupBecomesNewScenario() throws Exception {
		ScenarioSelectionDialog selection = scenarioSelection();
		TrenoBase base = main.getPluginMenu();
		messages.clear();
		onEdtRun(() -> {
			this.<JList<?>>field(selection, "jListScenari").setSelectedValue("jobs", false);
			// Called with a single null argument: opens the selected "jobs" scenario as the
			// current one.
			invoke(selection, "confirmSelection", (Object) null);
		});
		// The id of the original scenario, to tell it from the imported copy.
		int current = base.scenario.idScenario;
		depotAndCorrections(base);
		// Written as the scenario export writes a file whose name does not end in ".gz": plain XML.
		File xml = new File(work, "jobs-backup.xml");
		onEdtRun(() -> {
			try (java.io.OutputStream out = new java.io.FileOutputStream(xml)) {
				// Exported while "jobs" is open, with the depot, capacity, corrections and
				// shunting model made just above.
				com.cymelia.importazioni.backup.EsportaScenarioXML.exportScenarioBackup(main, base,
						com.cymelia.database.TimetableFactory.getInstance(base, null), out, true, true, true, true, true, true, true, true, true);
			}
			// As the export window does when done.
			com.cymelia.database.TimetableFactory.setDataListener(null);
		});
		// Back to the scenario choice as a user goes there, disconnecting: "jobs" is closed.
		onEdtRun(() -> menuItem("MainForm.Disonnetti").doClick());
		// Disconnecting cleared the plugin menu, so this reconnects and returns the new selection
		// dialog.
		ScenarioSelectionDialog choice = scenarioSelection();
		onEdtRun(() -> {
			com.cymelia.editor.BackupScenarioDialog backup = new com.cymelia.editor.BackupScenarioDialog(choice);
			this.<JTextComponent>field(backup, "jTextFile").setText(xml.getAbsolutePath());
			// The import is expected to end with the new scenario open as the current one.
			this.<AbstractButton>field(backup, "jButtonOK").doClick();
		});
		// Two rows named "jobs": the original and the import. The duplicate from
		// emptyScenarioDuplicated carries another name.
		assertEquals(2, scenarios(DB).stream().filter("jobs"::equals).count(), () -> "the backup is a new scenario: " + messages);
		try (Connection c = DriverManager.getConnection("jdbc:postgresql://" + HOST + "/" + DB, USER, "");
				PreparedStatement ps = c.prepareStatement("SELECT 1 FROM \"tblScenario\" WHERE \"IDScenario\" = ?")) {
			// The original scenario's row must still exist after the import.
			ps.setInt(1, current);
			try (ResultSet rs = ps.executeQuery()) {
				assertTrue(rs.next(), "the current scenario stays");
			}
		}
		// Read after the import. It must differ from the original id.
		int copy = main.getPluginMenu().scenario.idScenario;
		assertTrue(copy != current, "the new scenario is the current one");
		// The new scenario's depot link, depot capacity, corrections of station and track, shunting model.
		assertEquals(List.of("1"), rows("SELECT count(*) FROM \"tblLocalitaDeposito\" ld JOIN \"tblLocalita\" l ON l.\"IDLocalita\" = ld.\"IDLocalita\""
				+ " JOIN \"tblLocalita\" d ON d.\"IDLocalita\" = ld.\"IDDeposito\" AND d.\"IDScenario\" = l.\"IDScenario\" WHERE l.\"IDScenario\" = ?", copy));
		// 4 and 2 are the capacity and initial trains depotAndCorrections inserted for the
		// original depot, so the import copied them to the new scenario.
		assertEquals(List.of("4|2"), rows("SELECT \"CapacitaMassima\", \"NumeroTreniIniziali\" FROM \"tblDepositoCapacita\""
				+ " JOIN \"tblLocalita\" ON \"IDLocalita\" = \"IDDeposito\" WHERE \"IDScenario\" = ?", copy));
		// 10, 20, 30 and 40 are the station corrections inserted for Alfa, now found on the copy's
		// station.
		assertEquals(List.of("10|20|30|40"), rows("SELECT \"DeltaArrivoSx\", \"DeltaArrivoDx\", \"DeltaPartenzaSx\", \"DeltaPartenzaDx\""
				+ " FROM \"tblCorrezioniCircolatoLocalita\" c JOIN \"tblLocalita\" l ON l.\"IDLocalita\" = c.\"IDLocalita\" WHERE \"IDScenario\" = ?", copy));
		// 5, 6, 7 and 8 are the corrections inserted for Alfa's track, found through the copy's
		// track and station.
		assertEquals(List.of("5|6|7|8"), rows("SELECT \"DeltaArrivoSx\", \"DeltaArrivoDx\", \"DeltaPartenzaSx\", \"DeltaPartenzaDx\""
				+ " FROM \"tblCorrezioniCircolatoBinario\" c JOIN \"tblBinarioStazione\" b ON b.\"IDBinarioStazione\" = c.\"IDBinario\""
				+ " JOIN \"tblLocalita\" l ON l.\"IDLocalita\" = b.\"IDLocalita\" WHERE \"IDScenario\" = ?", copy));
		// 300 and 600 are the shunting model's minimum and maximum times, joined on the copy's
		// departure station.
		assertEquals(List.of("300|600"), rows("SELECT \"TempoMinimo\", \"TempoMassimo\" FROM \"tblModelloManovra\""
				+ " JOIN \"tblLocalita\" ON \"IDLocalita\" = \"IDLocalitaPartenza\" WHERE \"IDScenario\" = ?", copy));
		assertNoErrors();
	}

	/** target/, where the README starts the timetable program. */
	static File target() throws Exception {
		// The code source of TrenoMain is the compiled classes folder, and its parent is the build
		// folder.
		return new File(TrenoMain.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
	}

	/** The class path of the README's start, "java -jar treno-trilogy-1.0-SNAPSHOT-timetable.jar": the jar and its manifest's Class-Path. */
	static java.net.URLClassLoader readmeStart() throws Exception {
		// The jar must already be built. The test does not build it.
		File jar = new File(target(), "treno-trilogy-1.0-SNAPSHOT-timetable.jar");
		assertTrue(jar.isFile(), jar + " is built");
		// The platform loader as parent hides the test class path. Classes then come only from the
		// jar and from the jars its manifest Class-Path lists, which URLClassLoader follows.
		return new java.net.URLClassLoader(new java.net.URL[] {jar.toURI().toURL()}, ClassLoader.getPlatformClassLoader());
	}

	@Test
	@Order(15)
	void restartCommandStartsTimetableProgram() throws Exception {
		String command;
		try (java.net.URLClassLoader start = readmeStart()) {
			// Loaded and initialized through the jar's loader, so its static state is separate
			// from the AppRestarter the tests set earlier.
			Class<?> restarter = Class.forName(AppRestarter.class.getName(), true, start);
			// Empty arguments instead of null, so command() builds a command line rather than
			// failing.
			restarter.getMethod("setArguments", String[].class).invoke(null, (Object) new String[0]);
			// The private command method, read through reflection. toString gives the command
			// text.
			Method built = restarter.getDeclaredMethod("command");
			built.setAccessible(true);
			command = built.invoke(null).toString();
		}
		// "-jar" and the jar's file name, found in the working directory of the README's start.
		String jar = command.replaceFirst(".* -jar (\\S+)$", "$1");
		// Resolved against the build folder, where the started jar runs from.
		try (java.util.jar.JarFile file = new java.util.jar.JarFile(new File(target(), jar))) {
			// The jar named in the restart command must start TrenoMain.
			assertEquals(TrenoMain.class.getName(), file.getManifest().getMainAttributes().getValue("Main-Class"), command);
		}
	}

	@Test
	@Order(16)
	void datePickerLoadsFromReadmeStart() throws Exception {
		try (java.net.URLClassLoader start = readmeStart()) {
			// The graphic timetable's window, with its date picker and that picker's veto policy.
			Class<?> window = Class.forName("com.cymelia.orarioGrafico.ControlloOrarioGrafico", false, start);
			// At least one field's type comes from the date-picker library's package.
			assertTrue(Arrays.stream(window.getDeclaredFields()).anyMatch(f -> f.getType().getName().startsWith("com.michaelbaranov.microba.")));
			// The first interface the veto policy implements is taken as the library's veto
			// interface.
			Class<?> veto = Class.forName("com.cymelia.fondamentali.DateRangeVetoPolicy", false, start).getInterfaces()[0];
			assertEquals("com.michaelbaranov.microba.calendar.VetoPolicy", veto.getName());
			// The interface was loaded from a jar in the build folder's lib directory, so it
			// arrived through the manifest Class-Path.
			assertEquals(new File(target(), "lib"), new File(veto.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile());
		}
	}

	// ---------------------------------------------------------------- depots, corrections and shunting models in the backup

	/**
	 * Two stations of the current scenario, "Alfa backup" with a track and "Beta backup" its depot, and a
	 * composition, as the editors make them (LocalityDialog, the station layout, ShuntingFrame); then
	 * what only the backup import writes: the depot's capacity, the actual-running corrections of
	 * Alfa and of its track, a shunting model from Alfa to Beta.
	 */
	void depotAndCorrections(TrenoBase base) throws Exception {
		// Runs on the event thread. Returns the ids of Alfa, Beta, the track and the composition
		// for the direct inserts below.
		int[] ids = onEdt(() -> {
			com.cymelia.database.InterfacciaOrario t = com.cymelia.database.TimetableFactory.getInstance(base, null);
			// One new code type, under which every description below is stored.
			com.cymelia.strutture.IDatiTipoCodice codice = t.getAnagrafiche().getRegistroTipiCodice().creaTipoCodice("Codice backup", true);
			t.getAnagrafiche().getTipiDiLocalita().crea(codice, "Stazione backup").setStazione();
			com.cymelia.core.operators.DescrizioneColorata gestore = t.getAnagrafiche().getGestori().crea(true, true, java.awt.Color.BLUE);
			gestore.setDescrizione(codice, "Gestore backup");
			t.getAnagrafiche().getStationLoadFactors().creaStationLoadFactor("SLF backup");
			t.getAnagrafiche().getRanghi().crea(codice, "R backup");
			// The composition's id, later paired with Beta in the depot capacity row.
			int composizione = t.getAnagrafiche().getComposizioni().crea(codice, "ETR backup").getID();
			// Both stations take the type, operator and station load factor just created, through
			// nuovaLocalita.
			int alfa = nuovaLocalita(t, codice, gestore, "Alfa backup");
			int beta = nuovaLocalita(t, codice, gestore, "Beta backup");
			com.cymelia.strutture.DatiBinario binario = new com.cymelia.strutture.DatiBinario(true);
			binario.idLocalita = alfa;
			// The track's description "I" is stored under the new code type.
			binario.mappaDescrizioniBinario.put(codice.getID(), "I");
			int idBinario = t.getDatiRete().aggiungiBinario(binario, false).idBinario;
			t.getRete().aggiungiCollegamento(alfa, beta);
			// Writes the rows created above. The SQL below references their ids, so it must follow
			// a successful save.
			assertEquals(com.cymelia.database.SaveResult.OK, t.save());
			return new int[] {alfa, beta, idBinario, composizione};
		});
		// Plain JDBC for the rows the editors don't write, as the method comment says.
		try (Connection c = DriverManager.getConnection("jdbc:postgresql://" + HOST + "/" + DB, USER, "")) {
			// Beta, ids[1], is the depot, with composition ids[3], capacity 4 and 2 initial
			// trains.
			update(c, "INSERT INTO \"tblDepositoCapacita\" (\"IDDeposito\", \"IDComposizione\", \"CapacitaMassima\", \"NumeroTreniIniziali\")"
					+ " VALUES (?, ?, ?, ?)", ids[1], ids[3], 4, 2);
			update(c, "INSERT INTO \"tblCorrezioniCircolatoLocalita\" (\"IDLocalita\", \"DeltaArrivoSx\", \"DeltaArrivoDx\", \"DeltaPartenzaSx\","
					+ " \"DeltaPartenzaDx\") VALUES (?, ?, ?, ?, ?)", ids[0], 10, 20, 30, 40);
			update(c, "INSERT INTO \"tblCorrezioniCircolatoBinario\" (\"IDBinario\", \"DeltaArrivoSx\", \"DeltaArrivoDx\", \"DeltaPartenzaSx\","
					+ " \"DeltaPartenzaDx\") VALUES (?, ?, ?, ?, ?)", ids[2], 5, 6, 7, 8);
			// Shunting model from Alfa to Beta with minimum 300 and maximum 600.
			update(c, "INSERT INTO \"tblModelloManovra\" (\"IDLocalitaPartenza\", \"IDLocalitaArrivo\", \"TempoMinimo\", \"TempoMassimo\")"
					+ " VALUES (?, ?, ?, ?)", ids[0], ids[1], 300, 600);
		}
	}

	static int nuovaLocalita(com.cymelia.database.InterfacciaOrario t, com.cymelia.strutture.IDatiTipoCodice codice,
			com.cymelia.core.operators.DescrizioneColorata gestore, String nome) {
		// The station data takes the first entry of the type and load-factor lists, which the
		// caller's creations make non-empty.
		com.cymelia.strutture.DatiLocalita dati = new com.cymelia.strutture.DatiLocalita(true);
		dati.setDescrizione(codice, nome);
		dati.setTipo(t.getAnagrafiche().getTipiDiLocalita().getElenco().get(0));
		dati.idGestore = gestore.getID();
		dati.setStationLoadFactor(t.getAnagrafiche().getStationLoadFactors().getElenco().get(0));
		assertEquals(com.cymelia.cache.ValidationResult.OK, t.getRete().aggiungiLocalita(dati));
		// Read after aggiungiLocalita, which is expected to fill in the new station's id.
		return dati.idLocalita;
	}

	/**
	 * Binds the ints in order to parameters 1, 2, and so on.
	 */
	static void update(Connection c, String sql, int... values) throws Exception {
		try (PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				ps.setInt(i + 1, values[i]);
			}
			ps.executeUpdate();
		}
	}

	/** The rows of a query whose only parameter is a scenario, each as its columns joined by "|". */
	static List<String> rows(String sql, int scenario) throws Exception {
		List<String> rows = new ArrayList<>();
		try (Connection c = DriverManager.getConnection("jdbc:postgresql://" + HOST + "/" + DB, USER, "");
				PreparedStatement ps = c.prepareStatement(sql)) {
			// The query's single parameter is the scenario id.
			ps.setInt(1, scenario);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					StringBuilder b = new StringBuilder();
					for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
						// A NULL column appears as the text "null". Capacity 4 and initial 2 give
						// "4|2".
						b.append(i > 1 ? "|" : "").append(rs.getString(i));
					}
					rows.add(b.toString());
				}
			}
		}
		return rows;
	}

	/**
	 * A scenario whose deletion fails, as when another session holds its row past the lock timeout,
	 * stays listed; deleting it again once the row is free takes it away.
	 */
	@Test
	@Order(17)
	void scenarioDeletedAgainAfterAFailedDeletion() throws Exception {
		// Disconnecting first makes scenarioSelection reconnect and return a fresh selection
		// dialog.
		onEdtRun(() -> menuItem("MainForm.Disonnetti").doClick());
		ScenarioSelectionDialog selection = scenarioSelection();
		onEdtRun(() -> {
			invoke(field(main.getPluginMenu(), "dataManager"), "aggiungiScenario", "da eliminare", java.sql.Date.valueOf("2026-01-01"),
					java.sql.Date.valueOf("2026-12-31"), false);
			// Reloads the list so the new scenario can be selected.
			invoke(selection, "reloadScenarios");
			try (Statement s = main.connection.createStatement()) {
				// Statements on the program's connection wait at most one second for a locked row,
				// so the delete fails soon while the row is held.
				s.execute("SET lock_timeout = '1s'");
			}
		});
		try (Connection other = DriverManager.getConnection("jdbc:postgresql://" + HOST + "/" + DB, USER, "");
				Statement lock = other.createStatement()) {
			// With auto-commit off, the FOR UPDATE lock lasts until this connection closes at the
			// end of the try.
			other.setAutoCommit(false);
			lock.executeQuery("SELECT 1 FROM \"tblScenario\" WHERE \"Descrizione\" = 'da eliminare' FOR UPDATE").close();
			answerYes = true; // the question "delete?"
			onEdtRun(() -> {
				this.<JList<?>>field(selection, "jListScenari").setSelectedValue("da eliminare", false);
				// The delete waits one second on the held row and fails. Its error message is
				// closed by the watchdog.
				this.<AbstractButton>field(selection, "jButtonElimina").doClick();
			});
		}
		// Checked after the try, once the other session has closed and released the row.
		assertTrue(scenarios(DB).contains("da eliminare"), "the row was held: the scenario stays");
		answerYes = true;
		onEdtRun(() -> {
			this.<JList<?>>field(selection, "jListScenari").setSelectedValue("da eliminare", false);
			this.<AbstractButton>field(selection, "jButtonElimina").doClick();
		});
		// The same steps, now with the row free, must remove the scenario.
		assertFalse(scenarios(DB).contains("da eliminare"), () -> "deleted at the second try: " + messages);
		onEdtRun(() -> {
			try (Statement s = main.connection.createStatement()) {
				// Puts the program's connection back to the server's default lock timeout for
				// later use.
				s.execute("RESET lock_timeout");
			}
		});
	}

	/** Visual options: another look and feel, the restart question declined: nothing stored, no shutdown, the dialog stays. */
	@Test
	@Order(18)
	void visualOptionsRestartDeclinedChangesNothing() throws Exception {
		// Makes sure a connection and the selection dialog exist.
		scenarioSelection();
		messages.clear();
		int laf = TrenoMain.defaultData.getLookAndFeel();
		onEdtRun(() -> {
			// Cleared so the field read afterwards is the dialog this click opens, not the one
			// disposed earlier.
			main.opzioniDiVisualizzazione = null;
			menuItem("MainForm.OpzioniVisualizzazione").doClick();
		});
		VisualOptionsDialog dialog = main.opzioniDiVisualizzazione;
		// No answer set: the watchdog closes the restart question unanswered, which declines it.
		answerYes = false;
		onEdtRun(() -> {
			// Picks a look and feel other than the stored one: stored 6 gives jRadioButton7,
			// anything else gives jRadioButton6.
			this.<JRadioButton>field(dialog, laf == 6 ? "jRadioButton7" : "jRadioButton6").setSelected(true);
			this.<AbstractButton>field(dialog, "jButtonOK").doClick();
		});
		// Exactly one message: the restart question, with no further dialog after declining.
		assertEquals(1, messages.size(), () -> "the restart question: " + messages);
		assertNotNull(main.connection, "no shutdown: still connected");
		// Declining must leave the stored look and feel as it was, and the dialog still open.
		assertEquals(laf, onEdt(DefaultDataC::new).getLookAndFeel());
		assertTrue(onEdt(dialog::isShowing));
		onEdtRun(dialog::dispose);
		assertNoErrors();
	}
}
