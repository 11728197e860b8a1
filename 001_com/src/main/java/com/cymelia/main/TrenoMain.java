package com.cymelia.main;

import com.cymelia.db.DBMigration;
import com.cymelia.editor.TrenoBase;
import com.cymelia.events.TrenoEventListener;
import com.cymelia.fondamentali.AppRestarter;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.grafica.laf.LightTrenoLookAndFeel;
import com.cyrilia.keygensh.ProductLicense;
import com.impossibl.postgres.api.jdbc.PGConnection;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.time.Instant;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * Finestra principale del programma: barra dei menu, connessione al database e avvio dei moduli.
 */
public class TrenoMain extends BaseFrame
{
	public static final String versioneProgramma = "9.0.0";
	public static final String versioneEstesaProgramma = versioneProgramma;
	public static final String versioneChangeset = "";
	/** Cartella delle impostazioni (saves.dat, cache, runtime). */
	public static final String baseDir = System.getProperty("user.home") + File.separator + ".treno" + File.separator;
	/**
	 * Locale of the texts. main replaces it with the saved language and country when a language is
	 * saved.
	 */
	public static Locale lingua = Locale.getDefault();
	public static DefaultDataC defaultData;
	public static final TrenoNaming trenoNaming = new TrenoNaming();
	/** Chiave pubblica (hex, Ed25519) che verifica le licenze off-line: e' del programma, non dell'installazione; qui non e' nota. */
	private static final String licensePublicKey = "";
	private static ProductLicense license;

	public Connection connection;
	public PGConnection listenNotifyConnection;
	public JMenuBar jMenuBar;
	public ResourceBundle testi;
	public JFrame jFrameConsole;
	public LanguageOptionsDialog opzioniLingua;
	public VisualOptionsDialog opzioniDiVisualizzazione;
	MenuController menuController;
	private TrenoBase trenoBase;
	private final List<TrenoEventListener> trenoEventListeners = new CopyOnWriteArrayList<>();
	boolean disconnessioneRifiutata;

	/**
	 * Controlla la licenza, imposta il Look and Feel e apre la finestra principale.
	 */
	public static void main(String[] args)
	{
		AppRestarter.setArguments(args);
		// Creates the settings folder and its parents if missing. An existing folder is left as
		// is.
		new File(baseDir).mkdirs();
		defaultData = new DefaultDataC();
		if (defaultData.getLingua() != null)
		{
			// Locale rejects a null country, so a missing one becomes "".
			lingua = new Locale(defaultData.getLingua(), defaultData.getNazione() == null ? "" : defaultData.getNazione());
		}
		try
		{
			// Values 0 to 6 pick a theme. Any other value, negative or above 6, falls to
			// LightTrenoLookAndFeel(true).
			switch (defaultData.getLookAndFeel())
			{
				case 0: UIManager.setLookAndFeel(new CustomNimbusLookAndFeel()); break;
				case 1: UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel"); break;
				case 2: UIManager.setLookAndFeel("com.sun.java.swing.plaf.motif.MotifLookAndFeel"); break;
				case 3: UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel"); break;
				case 4: UIManager.setLookAndFeel("apple.laf.AquaLookAndFeel"); break;
				case 5: UIManager.setLookAndFeel("com.sun.java.swing.plaf.gtk.GTKLookAndFeel"); break;
				case 6: UIManager.setLookAndFeel(new LightTrenoLookAndFeel(false)); break;
				default: UIManager.setLookAndFeel(new LightTrenoLookAndFeel(true));
			}
		}
		catch (Exception e)
		{
			// A theme this platform lacks throws here. The error is printed and Swing keeps its
			// current look and feel.
			System.err.println(e);
		}
		// The frame is built on the event thread, after the look and feel is set.
		SwingUtilities.invokeLater(new TrenoMainLauncher());
	}

	/**
	 * Costruisce la finestra e avvia la sequenza licenza, login, migrazione, moduli.
	 */
	public TrenoMain()
	{
		// main may not have run, for example when the frame is created directly.
		if (defaultData == null)
		{
			defaultData = new DefaultDataC();
		}
		testi = ResourceBundle.getBundle("com.cymelia.main.testi", lingua);
		// Closing goes through the window listener, which can refuse to exit when the
		// disconnection is refused.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new TrenoMainWindowHandler(this));
		addMouseListener(new TrenoMainMouseHandler(this));
		setIconImage(trenoNaming.getIconImage());
		jMenuBar = new JMenuBar();
		setJMenuBar(jMenuBar);
		createConsole();
		pack();
		// The window is a fixed 900x80 menu bar, set after pack.
		setSize(900, 80);
		updateTitle(false, null);
		menuController = new MenuController(this);
		menuController.buildMenu();
		// Deferred so the frame finishes building before the licence dialog opens.
		SwingUtilities.invokeLater(this::start);
	}

	/** Error console: System.err is copied into its text area. */
	private void createConsole()
	{
		JTextArea area = new JTextArea();
		area.setEditable(false);
		jFrameConsole = new JFrame("Error Console");
		jFrameConsole.getContentPane().add(new JScrollPane(area), BorderLayout.CENTER);
		jFrameConsole.setSize(700, 400);
		OutputStream toArea = new OutputStream()
		{
			@Override
			public void write(int b)
			{
				// A single byte takes the same path as an array.
				write(new byte[] {(byte) b}, 0, 1);
			}

			@Override
			public void write(byte[] b, int off, int len)
			{
				// The text is copied now, so the caller may reuse its buffer before the event
				// thread appends it.
				String s = new String(b, off, len);
				// System.err can be written from any thread, but the text area is only changed on
				// the event thread.
				SwingUtilities.invokeLater(() -> area.append(s));
			}
		};
		System.setErr(new PrintStream(new ConsoleOutputStream(new PrintStream(toArea, true)), true));
	}

	/**
	 * Licenza, poi il dialogo di connessione; senza licenza valida il programma si chiude.
	 */
	private void start()
	{
		// Without a valid licence, settings are saved and the program exits.
		if (!validateLicenseInteractively())
		{
			shutdown();
			System.exit(0);
		}
		// Heart beats and periodic validation keep checking the licence while the program runs.
		getLicense().startTasks();
		new VersionChecker(this, testi, versioneProgramma).execute();
		// Automatic connection is tried only when enabled and a password is saved. Otherwise, or
		// if it fails, the user gets the dialog.
		if (!defaultData.isConnessioneAutomatica() || defaultData.getPassword() == null
				|| !connect(defaultData.getDbHost(), defaultData.getDbName(), defaultData.getUsername(), defaultData.getPassword()))
		{
			new ConnectionOptionsDialog(this).setVisible(true);
		}
	}

	/**
	 * Apre le connessioni al database, lo aggiorna con DBMigration e avvia TrenoBase, che mostra la
	 * scelta dello scenario e costruisce i menu.
	 *
	 * @return true se la connessione e' riuscita
	 */
	boolean connect(String host, String dbName, String user, char[] password)
	{
		String pwd = new String(password);
		DBMigration migration = new DBMigration(this, false);
		// migrate() answers whether work was started; the database is usable once it validates.
		migration.migrate(host, dbName, user, pwd);
		// No connection is opened unless the migrated database validates.
		if (!migration.isDatabaseReadyForUse())
		{
			return false;
		}
		try
		{
			// Login timeout of 5 seconds, applied to every DriverManager connection.
			DriverManager.setLoginTimeout(5);
			connection = DriverManager.getConnection("jdbc:postgresql://" + host + "/" + dbName, user, pwd);
			// A second connection through the pgsql driver, unwrapped to its PGConnection.
			listenNotifyConnection = DriverManager.getConnection("jdbc:pgsql://" + host + "/" + dbName, user, pwd).unwrap(PGConnection.class);
		}
		catch (SQLException e)
		{
			System.err.println(e);
			// The first connection may already be open when the second fails.
			menuController.disconnect(null);
			return false;
		}
		updateTitle(true, null);
		// The menu is rebuilt after trenoBase joins the listeners.
		trenoBase = new TrenoBase(this, menuController.listeners);
		menuController.listeners.add(trenoBase);
		menuController.buildMenu();
		return true;
	}

	/** La licenza del prodotto, creata alla prima richiesta. */
	public static ProductLicense getLicense()
	{
		// Created on first call and kept for the rest of the run.
		if (license == null)
		{
			// The server and account are settings of this installation; the public key is the program's own.
			license = new ProductLicense(Preferences.userNodeForPackage(TrenoMain.class),
					licensePublicKey, System.getProperty("treno.license.account", ""),
					System.getProperty("treno.license.url", "http://localhost"), System.getProperty("treno.license.productCode", ""),
					System.getProperty("treno.license.product", ""),
					Instant.parse("2026-12-01T00:00:00Z"));
			license.set();
		}
		return license;
	}

	/** Convalida la licenza, chiedendo i dati all'utente se serve. */
	public static boolean validateLicenseInteractively()
	{
		return getLicense().validateInteractively();
	}

	public static boolean useCustomDialogs()
	{
		return isLightOrDarkTheme();
	}

	/**
	 * True con i temi Treno chiaro o scuro (6 e 7), quando il tema e' installato: i suoi font
	 * ("verySmallDefaultFont"...) esistono solo nei default di LightTrenoLookAndFeel.
	 */
	public static boolean isLightOrDarkTheme()
	{
		// The installed look and feel is checked too, since setting it in main may have failed and
		// left another one.
		return defaultData != null && defaultData.getLookAndFeel() >= 6
				&& UIManager.getLookAndFeel() instanceof LightTrenoLookAndFeel;
	}

	public static boolean isTemaPersonalizzato()
	{
		return isLightOrDarkTheme();
	}

	/** Il TrenoBase attivo, null se non connesso. */
	public TrenoBase getPluginMenu()
	{
		// Null once the connection is gone, even if trenoBase is still set.
		return connection == null ? null : trenoBase;
	}

	public void updateTitle(boolean connesso, String scenario)
	{
		// Example: "Treno 9.0.0 - host/db - scenario".
		String titolo = trenoNaming.getApplicationName() + " " + versioneEstesaProgramma;
		if (connesso)
		{
			titolo += " - " + defaultData.getDbHost() + "/" + defaultData.getDbName();
		}
		if (scenario != null)
		{
			titolo += " - " + scenario;
		}
		setTitle(titolo);
	}

	public void addTrenoEventListener(TrenoEventListener listener)
	{
		trenoEventListeners.add(listener);
	}

	public void removeTrenoEventListener(TrenoEventListener listener)
	{
		trenoEventListeners.remove(listener);
	}

	/**
	 * Invia l'evento a ogni ascoltatore registrato del tipo indicato.
	 */
	public void fireEvent(Class<? extends TrenoEventListener> tipoEvento, Object parametro)
	{
		// The CopyOnWriteArrayList lets listeners add or remove themselves during dispatch. The
		// loop sees the list as it was at the start.
		for (TrenoEventListener listener : trenoEventListeners)
		{
			// Only listeners implementing the given type are called. Other registered listeners
			// are skipped.
			if (tipoEvento.isInstance(listener))
			{
				listener.genericTrenoEvent(tipoEvento, parametro);
			}
		}
	}

	/**
	 * This and the next three methods are other names for fireEvent.
	 */
	public <T extends TrenoEventListener> void fireTrenoEvent(Class<T> tipoEvento, Object parametro)
	{
		fireEvent(tipoEvento, parametro);
	}

	public void notifyListeners(Class<? extends TrenoEventListener> tipoEvento, Object parametro)
	{
		fireEvent(tipoEvento, parametro);
	}

	public void notificaAscoltatori(Class<? extends TrenoEventListener> tipoEvento, Object parametro)
	{
		fireEvent(tipoEvento, parametro);
	}

	public void notificaListener(Class<? extends TrenoEventListener> tipoEvento, Object parametro)
	{
		fireEvent(tipoEvento, parametro);
	}

	/** Ricostruisce i menu dopo la scelta dello scenario. */
	public void refreshMenu()
	{
		menuController.buildMenu();
	}

	/** Disabilita tutti i menu tranne File, finche' non si sceglie uno scenario. */
	public void lockMenu()
	{
		// Starts at 1: the first menu stays enabled.
		for (int i = 1; i < jMenuBar.getMenuCount(); i++)
		{
			jMenuBar.getMenu(i).setEnabled(false);
		}
	}

	/** Applica la lingua salvata. */
	public void updateLocale()
	{
		lingua = new Locale(defaultData.getLingua(), defaultData.getNazione());
	}

	/** Chiude le connessioni e salva le impostazioni. */
	public void shutdown()
	{
		// If disconnecting is refused, nothing is saved and the licence tasks keep running.
		// onExitAction reads the flag and does not exit.
		disconnessioneRifiutata = connection != null && !menuController.disconnect(null);
		if (disconnessioneRifiutata)
		{
			return;
		}
		defaultData.save();
		// Tasks are stopped only if they were started.
		if (license != null && license.isTaskStarted())
		{
			license.stopTasks();
		}
	}

	void onExitAction(ActionEvent e)
	{
		shutdown();
		if (disconnessioneRifiutata)
		{
			return;
		}
		System.exit(0);
	}

	void onWindowClosing(WindowEvent e)
	{
		// Closing the window behaves like the Exit item.
		onExitAction(null);
	}

	void onMouseEvent(MouseEvent e)
	{
		if (defaultData.isMenuBarAlwaysOnTop())
		{
			toFront();
		}
	}

	/** Voci della finestra principale: opzioni, database, informazioni. */
	void addOptionItems(JMenu menu)
	{
		JMenuItem item = new JMenuItem(testi.getString("MainForm.Connetti"));
		// Connect is enabled only while no connection is open.
		item.setEnabled(connection == null);
		item.addActionListener(e -> new ConnectionOptionsDialog(this).setVisible(true));
		menu.add(item);
		item = new JMenuItem(testi.getString("MainForm.OpzioniLingua"));
		item.addActionListener(e -> {
			// Each options dialog is created on first use and reused afterwards.
			if (opzioniLingua == null) opzioniLingua = new LanguageOptionsDialog(this);
			opzioniLingua.setVisible(true);
		});
		menu.add(item);
		item = new JMenuItem(testi.getString("MainForm.OpzioniVisualizzazione"));
		item.addActionListener(e -> {
			if (opzioniDiVisualizzazione == null) opzioniDiVisualizzazione = new VisualOptionsDialog(this);
			opzioniDiVisualizzazione.setVisible(true);
		});
		menu.add(item);
		item = new JMenuItem(testi.getString("MainForm.Informazioni"));
		item.addActionListener(e -> new AboutDialog(this).setVisible(true));
		menu.add(item);
	}
}
