/*
 * A Swing window that starts and stops the external process driven by TrilogyManager, picks its
 * micro and rolling-stock project folders, and sets the restart-on-infrastructure-change,
 * autostart and debugger options. The constructor fills TrilogyManager from the scenario map
 * "ParametriCalcolatoreMicro" wherever the manager has nothing loaded yet. verificaStato then
 * reads the running state and updates every label, button text and enabled flag from it; the
 * buttons, focus listeners and refreshRTCState all call it again. The static field current keeps
 * one open frame: building a new frame closes the previous one first. Closing reports to the
 * callback when there is one; otherwise it saves the checkbox values and window placement back
 * into scenario data.
 */
package com.cymelia.micro;

import com.cymelia.editor.MainWindowController;
import com.cymelia.editor.RtcStateListener;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 *
 * Dialog per la configurazione di Trilogy
 * 
 */
public class TrilogyManagementFrame extends BaseFrame implements RtcStateListener {

    /**
     * Most recently built frame. The constructor closes the previous holder before replacing it.
     * formWindowClosing clears the field only if it still points at the closing frame, so closing
     * an older frame never clears a newer one.
     */
    private static TrilogyManagementFrame current;
    /**
     * Bundle for TrenoMain.lingua. Every visible text is read from it once initComponents has
     * created the components.
     */
    private ResourceBundle testi;
    private MainWindowController trenoBase;
    /**
     * Running state as last read by verificaStato or by the change button. It decides whether that
     * button stops or starts the process and whether the folder controls are locked.
     */
    private boolean statoLettoAttivo;
    /**
     * When non-null, the frame works as a configure-then-return step. The start button reads
     * attivaEChiudi, a successful start closes the frame, and closing reports to the callback
     * instead of saving settings.
     */
    private TrilogyManagementCallback callback;

    /**
     * Costruisce il dialog per il Trilogy Manager.
     * 
     * @param trenoBase istanza della finestra principale di Treno
     * @param callback Callback da contattare alla fine della configurazione di Trilogy. Se null,
     * non viene contattato nulla quando l'utente chiude il dialog.
     */
    public TrilogyManagementFrame(MainWindowController trenoBase, TrilogyManagementCallback callback) {
	this(trenoBase);
	this.callback = callback;
	if (callback != null) {
	    // Runs again because the delegated constructor called verificaStato while callback was
	    // still null, which labelled the start button for the plain mode.
	    verificaStato();
	    // Centres over the callback only when it is a component; otherwise the placement restored
	    // by the other constructor stays.
	    if (callback instanceof Component)
		setLocationRelativeTo((Component) callback);
	}
    }

    /**
     * Costruisce il dialog per il Trilogy Manager
     * 
     * @param trenoBase istanza della finestra principale di Treno
     */
    public TrilogyManagementFrame(MainWindowController trenoBase) {
	this.trenoBase = trenoBase;
	try {
	    // The bundle must hold a VersioneProgramma equal to TrenoMain.versioneProgramma. A
	    // mismatch, a missing bundle or a missing key (getString also throws
	    // MissingResourceException) ends the JVM with status 0.
	    testi = ResourceBundle.getBundle("com.cymelia.micro.testi", TrenoMain.lingua);
	    if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma))
		System.exit(0);
	} catch (final MissingResourceException e) {
	    System.exit(0);
	}
	// The previous frame goes through its full closing path with a null event, so it notifies its
	// callback or saves its settings, before this frame becomes current.
	if (current != null)
	    current.formWindowClosing(null);
	current = this;
	// Must come before the text setup below, because the components are created here; the
	// placeholder texts it sets are overwritten right after.
	initComponents();
	setTitle(testi.getString("TrilogyManagementFrame.title")); //$NON-NLS-1$
	jButtonCheckState.setText(testi.getString("TrilogyManagementFrame.verificaStato")); //$NON-NLS-1$
	jLabelMicroFolder.setText(testi.getString("TrilogyManagementFrame.microDirectory")); //$NON-NLS-1$
	jLabelRollingStockFolder.setText(testi.getString("TrilogyManagementFrame.rollingStockDirectory")); //$NON-NLS-1$
	jCheckBoxRestartOnInfraChange.setText(testi.getString("TrilogyManagementFrame.restartOnInfraChange")); //$NON-NLS-1$
	jCheckBoxStartTrilogyAtTrenoLaunch.setText(testi.getString("TrilogyManagementFrame.autostart")); //$NON-NLS-1$
	jButtonScegliCartellaMicro.setText(testi.getString("TrilogyManagementFrame.selectFile")); //$NON-NLS-1$
	jButtonScegliCartellaRollingStock.setText(testi.getString("TrilogyManagementFrame.selectFile")); //$NON-NLS-1$

	// The debugger checkbox and port label are shown only with this license entitlement, but
	// verificaStato and the listeners still update them while they are hidden.
	jCheckBoxTrilogyDebuggerEnabled.setVisible(TrenoMain.getLicense().hasEntitlement("LFT")); //$NON-NLS-1$
	jLabelTrilogyDebuggerPort.setVisible(TrenoMain.getLicense().hasEntitlement("LFT")); //$NON-NLS-1$

	// With no micro folder loaded in the manager, the path saved in scenario data is used, and
	// only if it exists on disk. If setMicroFolder throws, the field stays blank and the manager
	// stays unset.
	if (TrilogyManager.getLoadedMicroFolder() == null) {
	    String directory = (String) trenoBase.getScenarioData("ParametriCalcolatoreMicro").get("MicroDirectory");//$NON-NLS-1$ //$NON-NLS-2$
	    if (directory != null) {
		File file = new File(directory);
		if (file.exists()) {
		    try {
			TrilogyManager.setMicroFolder(file);
			jTextFieldCartellaMicro.setText(file.getAbsolutePath());
		    } catch (TrilogyException e) {
		    }
		}
	    }
	} else {
	    // A folder already loaded in the manager wins over the scenario value.
	    jTextFieldCartellaMicro.setText(TrilogyManager.getLoadedMicroFolder().getAbsolutePath());
	}
	// Same fallback as for the micro folder, using the RollingStockDirectory key.
	if (TrilogyManager.getLoadedRollingStockFolder() == null) {
	    String directory = (String) trenoBase.getScenarioData("ParametriCalcolatoreMicro").get("RollingStockDirectory");//$NON-NLS-1$ //$NON-NLS-2$
	    if (directory != null) {
		File file = new File(directory);
		if (file.exists()) {
		    try {
			TrilogyManager.setRollingStockFolder(file);
			jTextFieldCartellaRollingStock.setText(file.getAbsolutePath());
		    } catch (TrilogyException e) {
		    }
		}
	    }
	} else {
	    jTextFieldCartellaRollingStock.setText(TrilogyManager.getLoadedRollingStockFolder().getAbsolutePath());
	}

	// A null from isRestartOnInfraChange means the manager has no value yet. It is seeded from
	// scenario data, which defaults to false when the key is missing.
	if (TrilogyManager.isRestartOnInfraChange() == null) {
	    boolean booleanValue = (Boolean) trenoBase.getScenarioData("ParametriCalcolatoreMicro")
		    .getOrDefault("RestartOnInfraChange", false);
	    try {
		TrilogyManager.setRestartOnInfraChange(booleanValue);
	    } catch (TrilogyException e) {
		e.printStackTrace();
	    }
	}
	// The checkbox mirrors the manager's value. Setting it here fires
	// jCheckBoxRestartOnInfraChangeItemStateChanged when the selection changes, which pushes the
	// same value back while the process is stopped.
	jCheckBoxRestartOnInfraChange.setSelected(TrilogyManager.isRestartOnInfraChange());

	// Autostart exists only in scenario data and is never passed to the manager. A non-Boolean
	// value (ClassCastException) or a null (unboxing NullPointerException) is swallowed and leaves
	// the checkbox unselected.
	if (trenoBase.getScenarioData("ParametriCalcolatoreMicro").containsKey("Autostart")) { //$NON-NLS-1$ //$NON-NLS-2$
	    try {
		jCheckBoxStartTrilogyAtTrenoLaunch
			.setSelected((Boolean) trenoBase.getScenarioData("ParametriCalcolatoreMicro").get("Autostart")); //$NON-NLS-1$ //$NON-NLS-2$
	    } catch (Exception e) {
	    }
	}
	// Runs after the fields are seeded, so a running process overwrites the folder fields with the
	// folders in use and locks them.
	verificaStato();

	// Reads the same "TrilogyManagementFrame" map that formWindowClosing writes with
	// saveWindowState.
	WindowPlacement.restoreWindow(this, trenoBase.getScenarioData("TrilogyManagementFrame")); //$NON-NLS-1$
    }

    /*
     * Verifica l'esistenza di processi gia' attivi
     */
    private void verificaStato() {
	// Read once and cached; everything below uses this value, not a fresh query.
	statoLettoAttivo = TrilogyManager.isRunning();
	// When the process is stopped or the version is unknown, the pattern is filled with an empty
	// string, so any fixed text around its placeholder still shows.
	if (statoLettoAttivo && (TrilogyManager.getTrilogyVersion() != null))
	    jLabelTrilogyVersion.setText(
		    MessageFormat.format(testi.getString("TrilogyManagementFrame.trilogyVersion"), //$NON-NLS-1$
			    TrilogyManager.getTrilogyVersion()));
	else
	    jLabelTrilogyVersion
		    .setText(MessageFormat.format(testi.getString("TrilogyManagementFrame.trilogyVersion"), //$NON-NLS-1$
			    ""));

	// The checkbox follows the manager setting whether or not the process runs. A change in
	// selection fires its item listener, which ignores the change while running.
	jCheckBoxTrilogyDebuggerEnabled.setSelected(TrilogyManager.isTrilogyDebuggerEnabled());
	// A port number follows "Port: " only while the process runs with the debugger enabled; in
	// every other case the label ends after the colon.
	if (statoLettoAttivo && TrilogyManager.isTrilogyDebuggerEnabled()) {
	    jLabelTrilogyDebuggerPort.setText("Port: " + TrilogyManager.getTrilogyDebuggerPort()); //$NON-NLS-1$
	} else {
	    jLabelTrilogyDebuggerPort.setText("Port: "); //$NON-NLS-1$
	}

	if (statoLettoAttivo) {
	    try {
		// A failed timestamp refresh is ignored, so the labels show whatever launch and build
		// times the manager already holds.
		TrilogyManager.updateTimestamps();
	    } catch (TrilogyException e) {
	    }
	    LocalDateTime lastBuildDateTime = TrilogyManager.getLastBuildDateTime();
	    // Both times use the day/month/year hour:minute:second pattern, and a missing last build
	    // shows as "-". trim removes surrounding whitespace from the formatted message.
	    jLabelTrilogyState.setText(MessageFormat.format(testi.getString("TrilogyManagementFrame.statoAttivo"), //$NON-NLS-1$
		    TrilogyManager.getProcessLaunchDateTime().format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss")),
		    lastBuildDateTime == null ? "-"
			    : lastBuildDateTime.format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss")))
				    .trim());
	    jTextFieldCartellaMicro.setText(TrilogyManager.getLoadedMicroFolder().getAbsolutePath());
	    jTextFieldCartellaRollingStock.setText(TrilogyManager.getLoadedRollingStockFolder().getAbsolutePath());
	    jButtonChangeTrilogyState.setText(testi.getString("TrilogyManagementFrame.disattiva")); //$NON-NLS-1$
	} else {
	    jLabelTrilogyState.setText(testi.getString("TrilogyManagementFrame.statoInattivo")); //$NON-NLS-1$
	    // Three button texts in all: disattiva while running; when stopped, attiva, or
	    // attivaEChiudi if a callback waits for the result.
	    jButtonChangeTrilogyState.setText(callback == null ? testi.getString("TrilogyManagementFrame.attiva") //$NON-NLS-1$
		    : testi.getString("TrilogyManagementFrame.attivaEChiudi")); //$NON-NLS-1$
	}
	// Folders and the restart option can be changed only while the process is stopped. The
	// debugger checkbox is not disabled here; its listener ignores changes while running.
	jTextFieldCartellaMicro.setEnabled(!statoLettoAttivo);
	jButtonScegliCartellaMicro.setEnabled(!statoLettoAttivo);
	jTextFieldCartellaRollingStock.setEnabled(!statoLettoAttivo);
	jButtonScegliCartellaRollingStock.setEnabled(!statoLettoAttivo);
	jCheckBoxRestartOnInfraChange.setEnabled(!statoLettoAttivo);

    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

	jLabelTrilogyState = new JLabel();
	jButtonCheckState = new JButton();
	jButtonChangeTrilogyState = new JButton();
	jLabelMicroFolder = new JLabel();
	jLabelRollingStockFolder = new JLabel();
	jButtonScegliCartellaMicro = new JButton();
	jButtonScegliCartellaRollingStock = new JButton();
	jTextFieldCartellaMicro = new JTextField();
	jTextFieldCartellaRollingStock = new JTextField();
	jCheckBoxRestartOnInfraChange = new JCheckBox();
	jCheckBoxStartTrilogyAtTrenoLaunch = new JCheckBox();
	jLabelTrilogyVersion = new JLabel();
	jCheckBoxTrilogyDebuggerEnabled = new JCheckBox();
	jLabelTrilogyDebuggerPort = new JLabel();

	// Closing the window does nothing by itself. The listener below routes it to
	// formWindowClosing, which notifies or saves and then disposes.
	setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	// pack at the end resizes the window to the layout's preferred size and enlarges it to this
	// minimum if it comes out smaller.
	setMinimumSize(new Dimension(565, 220));
	setResizable(false);
	setSize(new Dimension(565, 220));
	addWindowListener(new java.awt.event.WindowAdapter() {
	    public void windowClosing(WindowEvent evt) {
		formWindowClosing(evt);
	    }
	});

	// Placeholder texts; the constructor replaces every one except the port label's with bundle
	// strings.
	jLabelTrilogyState.setText("jLabelState"); //$NON-NLS-1$

	jButtonCheckState.setText("jButtonCheck"); //$NON-NLS-1$
	jButtonCheckState.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent evt) {
		jButtonCheckStateActionPerformed(evt);
	    }
	});

	jButtonChangeTrilogyState.setText("jButtonChange"); //$NON-NLS-1$
	jButtonChangeTrilogyState.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent evt) {
		jButtonChangeTrilogyStateActionPerformed(evt);
	    }
	});

	jLabelMicroFolder.setText("jLabelMicro"); //$NON-NLS-1$

	jLabelRollingStockFolder.setText("jLabelRS"); //$NON-NLS-1$

	jButtonScegliCartellaMicro.setText("Sfoglia"); //$NON-NLS-1$
	jButtonScegliCartellaMicro.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent evt) {
		jButtonScegliCartellaMicroActionPerformed(evt);
	    }
	});

	jButtonScegliCartellaRollingStock.setText("Sfoglia"); //$NON-NLS-1$
	jButtonScegliCartellaRollingStock.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent evt) {
		jButtonScegliCartellaRollingStockActionPerformed(evt);
	    }
	});

	// Folder text is validated only when the field loses focus, not on each keystroke.
	jTextFieldCartellaMicro.addFocusListener(new java.awt.event.FocusAdapter() {
	    public void focusLost(FocusEvent evt) {
		jTextFieldCartellaMicroFocusLost(evt);
	    }
	});

	jTextFieldCartellaRollingStock.addFocusListener(new java.awt.event.FocusAdapter() {
	    public void focusLost(FocusEvent evt) {
		jTextFieldCartellaRollingStockFocusLost(evt);
	    }
	});

	jCheckBoxRestartOnInfraChange.setText("restart"); //$NON-NLS-1$
	// Item listeners also fire on programmatic setSelected when the state changes, so the
	// constructor and the revert in the handler both pass through here.
	jCheckBoxRestartOnInfraChange.addItemListener(new ItemListener() {
	    public void itemStateChanged(ItemEvent evt) {
		jCheckBoxRestartOnInfraChangeItemStateChanged(evt);
	    }
	});

	jCheckBoxStartTrilogyAtTrenoLaunch.setText("autostart"); //$NON-NLS-1$

	jLabelTrilogyVersion.setText("jLabelVer"); //$NON-NLS-1$

	jCheckBoxTrilogyDebuggerEnabled.setText("Enable debugger"); //$NON-NLS-1$
	jCheckBoxTrilogyDebuggerEnabled.addItemListener(new ItemListener() {
	    public void itemStateChanged(ItemEvent evt) {
		jCheckBoxTrilogyDebuggerEnabledItemStateChanged(evt);
	    }
	});

	jLabelTrilogyDebuggerPort.setHorizontalAlignment(SwingConstants.LEFT);
	jLabelTrilogyDebuggerPort.setText("Port: "); //$NON-NLS-1$
	jLabelTrilogyDebuggerPort.setToolTipText("Double click to copy to the clipboard"); //$NON-NLS-1$
	// Only the double-click case in jLabelTrilogyDebuggerPortMouseClicked acts; single clicks do
	// nothing.
	jLabelTrilogyDebuggerPort.addMouseListener(new java.awt.event.MouseAdapter() {
	    public void mouseClicked(MouseEvent evt) {
		jLabelTrilogyDebuggerPortMouseClicked(evt);
	    }
	});

	GroupLayout layout = new GroupLayout(getContentPane());
	getContentPane().setLayout(layout);
	// Horizontally: state label with check button, version label, two label/field/browse rows,
	// checkboxes on the left with the debugger controls to the right, and the change button pushed
	// right by a zero-minimum stretching gap.
	layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		.addGroup(layout.createSequentialGroup().addContainerGap()
			.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup().addGap(0, 0, Short.MAX_VALUE)
					.addComponent(jButtonChangeTrilogyState).addContainerGap(-1, Short.MAX_VALUE))
				.addGroup(layout.createSequentialGroup()
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(jLabelTrilogyVersion, GroupLayout.DEFAULT_SIZE, -1,
							Short.MAX_VALUE)
						.addGroup(layout.createSequentialGroup()
							.addComponent(jLabelTrilogyState, GroupLayout.DEFAULT_SIZE, -1,
								Short.MAX_VALUE)
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
							.addComponent(jButtonCheckState))
						.addGroup(layout.createSequentialGroup()
							.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(jLabelMicroFolder).addComponent(jLabelRollingStockFolder))
							.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
							.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
								.addComponent(jTextFieldCartellaRollingStock).addComponent(jTextFieldCartellaMicro))
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
							.addGroup(
								layout.createParallelGroup(GroupLayout.Alignment.LEADING)
									.addComponent(jButtonScegliCartellaMicro,
										GroupLayout.Alignment.TRAILING)
									.addComponent(jButtonScegliCartellaRollingStock,
										GroupLayout.Alignment.TRAILING)))
						.addGroup(GroupLayout.Alignment.TRAILING,
							layout.createSequentialGroup()
								.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
									.addComponent(jCheckBoxRestartOnInfraChange)
									.addComponent(jCheckBoxStartTrilogyAtTrenoLaunch))
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 319,
									Short.MAX_VALUE)
								.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
									.addGroup(layout.createSequentialGroup().addGap(29, 29, 29)
										.addComponent(jLabelTrilogyDebuggerPort, GroupLayout.PREFERRED_SIZE, 107,
											GroupLayout.PREFERRED_SIZE))
									.addComponent(jCheckBoxTrilogyDebuggerEnabled))
								.addGap(9, 9, 9)))
					.addContainerGap()))));

	// Vertically the rows follow the same order. A stretching unrelated gap before the change
	// button keeps it at the bottom.
	layout.setVerticalGroup(
		layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup().addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jButtonCheckState).addComponent(jLabelTrilogyState,
						GroupLayout.PREFERRED_SIZE, 12, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jLabelTrilogyVersion).addGap(18, 18, 18)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jLabelMicroFolder).addComponent(jTextFieldCartellaMicro,
						GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(jButtonScegliCartellaMicro))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jLabelRollingStockFolder).addComponent(jButtonScegliCartellaRollingStock)
					.addComponent(jTextFieldCartellaRollingStock, GroupLayout.PREFERRED_SIZE,
						GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jCheckBoxRestartOnInfraChange)
					.addComponent(jCheckBoxTrilogyDebuggerEnabled))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jCheckBoxStartTrilogyAtTrenoLaunch)
					.addComponent(jLabelTrilogyDebuggerPort))
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE,
					Short.MAX_VALUE)
				.addComponent(jButtonChangeTrilogyState)));

	pack();
    }

    /**
     * All components are null until initComponents runs.
     */
    private javax.swing.JButton jButtonChangeTrilogyState;
    private javax.swing.JButton jButtonCheckState;
    private javax.swing.JButton jButtonScegliCartellaMicro;
    private javax.swing.JButton jButtonScegliCartellaRollingStock;
    private javax.swing.JCheckBox jCheckBoxRestartOnInfraChange;
    private javax.swing.JCheckBox jCheckBoxStartTrilogyAtTrenoLaunch;
    private javax.swing.JCheckBox jCheckBoxTrilogyDebuggerEnabled;
    private javax.swing.JLabel jLabelMicroFolder;
    private javax.swing.JLabel jLabelRollingStockFolder;
    private javax.swing.JLabel jLabelTrilogyDebuggerPort;
    private javax.swing.JLabel jLabelTrilogyState;
    private javax.swing.JLabel jLabelTrilogyVersion;
    private javax.swing.JTextField jTextFieldCartellaMicro;
    private javax.swing.JTextField jTextFieldCartellaRollingStock;

    final void jButtonCheckStateActionPerformed(java.awt.event.ActionEvent evt) {

	// Re-reads the process state on demand; it changes nothing in the manager.
	verificaStato();
    }

    final void jButtonChangeTrilogyStateActionPerformed(java.awt.event.ActionEvent evt) {

	// Chooses stop or start from the cached state, not a fresh query. On failure the exception
	// message is shown and the method returns without refreshing the labels.
	if (statoLettoAttivo) {
	    try {
		TrilogyManager.stop();
	    } catch (TrilogyException e) {
		e.printStackTrace();
		Dialogs.showMessageWithType(this, e.getMessage(), testi.getString("TrilogyManagementFrame.Error"), //$NON-NLS-1$
			JOptionPane.WARNING_MESSAGE);
		return;
	    }
	} else {// attivazione Trilogy
	    try {
		// Passes this frame, an RtcStateListener whose refreshRTCState re-runs verificaStato.
		TrilogyManager.run(trenoBase, this);
	    } catch (Exception e) {
		e.printStackTrace();
		Dialogs.showMessageWithType(this, e.getMessage(), testi.getString("TrilogyManagementFrame.Error"), //$NON-NLS-1$
			JOptionPane.WARNING_MESSAGE);
		return;
	    }
	}
	try {
	    // Sleeps the calling thread, the event dispatch thread for a button action, for one second
	    // before the state is read again.
	    Thread.sleep(1000);
	} catch (InterruptedException e) {
	}
	statoLettoAttivo = TrilogyManager.isRunning();
	verificaStato();
	// With a callback, only a successful start closes the frame, which then reports useTrilogy. A
	// stop, or a start that is not running one second later, leaves the frame open.
	if (statoLettoAttivo && callback != null)
	    formWindowClosing(null);
    }

    final void jButtonScegliCartellaMicroActionPerformed(java.awt.event.ActionEvent evt) {

	// A chooser keyed by this string for the micro project; the key passed for rolling stock
	// differs.
	JFileChooser d = new AntProjectChooser("com-cyrilia-trilogy-micro-project"); //$NON-NLS-1$
	d.setAcceptAllFileFilterUsed(true);
	d.setDialogTitle(testi.getString("CalcolatoreTempoPercorrenza.cartellaProgettoMicro")); //$NON-NLS-1$
	d.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	Map parametriCalcolatore = trenoBase.getScenarioData("ParametriCalcolatoreMicro"); //$NON-NLS-1$

	boolean selDirSet = false;
	// Starting folder: the typed micro path if it is an existing directory. Otherwise the parent
	// of the rolling-stock path, so the chooser opens beside the sibling project.
	if (!jTextFieldCartellaMicro.getText().isEmpty()) {
	    File cartellaSelezionata = new File(jTextFieldCartellaMicro.getText());
	    if (cartellaSelezionata.exists() && cartellaSelezionata.isDirectory()) {
		d.setCurrentDirectory(cartellaSelezionata);
		selDirSet = true;
	    }
	}
	if (!selDirSet && !jTextFieldCartellaRollingStock.getText().isEmpty()) {
	    File cartellaSelezionata = new File(jTextFieldCartellaRollingStock.getText());
	    if (cartellaSelezionata.exists() && cartellaSelezionata.getParentFile() != null) {
		d.setCurrentDirectory(cartellaSelezionata.getParentFile());
	    }
	}
	if (d.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
	    File selectedDirectory = d.getSelectedFile();
	    // Only a directory holding build.xml is accepted. Any other choice is dropped silently,
	    // with the field and the manager unchanged.
	    if (new File(selectedDirectory.getPath() + File.separator + "build.xml").exists()) { //$NON-NLS-1$
		try {
		    TrilogyManager.setMicroFolder(selectedDirectory);
		    jTextFieldCartellaMicro.setText(selectedDirectory.getPath());
		    // Written to scenario data only after the manager has accepted the folder; the map was
		    // fetched before the chooser opened.
		    parametriCalcolatore.put("MicroDirectory", selectedDirectory.getPath()); //$NON-NLS-1$ 
		} catch (TrilogyException e) {
		    System.out.println(e.getMessage());
		    Dialogs.showMessageWithType(this, e.getMessage(),
			    testi.getString("TrilogyManagementFrame.Error"), //$NON-NLS-1$ 
			    JOptionPane.WARNING_MESSAGE);
		}
	    }
	}
    }

    final void jButtonScegliCartellaRollingStockActionPerformed(java.awt.event.ActionEvent evt) {

	// Mirrors the micro chooser with rolling-stock keys, fields and scenario entry.
	JFileChooser d = new AntProjectChooser("com-cyrilia-trilogy-rollingstock-project"); //$NON-NLS-1$
	d.setAcceptAllFileFilterUsed(true);
	d.setDialogTitle(testi.getString("CalcolatoreTempoPercorrenza.cartellaProgettoRollingStock")); //$NON-NLS-1$
	d.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	Map parametriCalcolatore = trenoBase.getScenarioData("ParametriCalcolatoreMicro"); //$NON-NLS-1$

	boolean selDirSet = false;
	if (!jTextFieldCartellaRollingStock.getText().isEmpty()) {
	    File cartellaSelezionata = new File(jTextFieldCartellaRollingStock.getText());
	    if (cartellaSelezionata.exists() && cartellaSelezionata.isDirectory()) {
		d.setCurrentDirectory(cartellaSelezionata);
		selDirSet = true;
	    }
	}
	// Falls back to the parent of the micro path when the rolling-stock field gives no usable
	// directory.
	if (!selDirSet && !jTextFieldCartellaMicro.getText().isEmpty()) {
	    File cartellaSelezionata = new File(jTextFieldCartellaMicro.getText());
	    if (cartellaSelezionata.exists() && cartellaSelezionata.getParentFile() != null) {
		d.setCurrentDirectory(cartellaSelezionata.getParentFile());
		selDirSet = true;
	    }
	}
	if (d.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
	    File selectedDirectory = d.getSelectedFile();
	    if (new File(selectedDirectory.getPath() + File.separator + "build.xml").exists()) { //$NON-NLS-1$
		try {
		    TrilogyManager.setRollingStockFolder(selectedDirectory);
		    jTextFieldCartellaRollingStock.setText(selectedDirectory.getPath());
		    parametriCalcolatore.put("RollingStockDirectory", selectedDirectory.getPath()); //$NON-NLS-1$ 
		} catch (TrilogyException e) {
		    System.out.println(e.getMessage());
		    Dialogs.showMessageWithType(this, e.getMessage(),
			    testi.getString("TrilogyManagementFrame.Error"), //$NON-NLS-1$ 
			    JOptionPane.WARNING_MESSAGE);

		}
	    }
	}

    }

    /**
     * Also called with a null event by the next frame's constructor and by the change button.
     */
    final void formWindowClosing(java.awt.event.WindowEvent evt) {

	// With a callback, the result comes from a live isRunning check, and the settings and
	// placement are not saved. Folder paths are never saved here; they are stored when chosen.
	if (callback != null) {
	    if (TrilogyManager.isRunning())
		callback.useTrilogy();
	    else
		callback.abortUsingTrilogy();

	} else {
	    // salvataggio dati in chiusura
	    trenoBase.getScenarioData("ParametriCalcolatoreMicro").put("RestartOnInfraChange", //$NON-NLS-1$ //$NON-NLS-2$
		    jCheckBoxRestartOnInfraChange.isSelected());
	    trenoBase.getScenarioData("ParametriCalcolatoreMicro").put("Autostart", //$NON-NLS-1$ //$NON-NLS-2$
		    jCheckBoxStartTrilogyAtTrenoLaunch.isSelected());
	    WindowPlacement.saveWindowState(this, trenoBase.getScenarioData("TrilogyManagementFrame")); //$NON-NLS-1$
	}

	// Leaves current alone if a newer frame has already replaced this one.
	if (current == this) {
	    current = null;
	}
	dispose();
    }

    final void jTextFieldCartellaMicroFocusLost(java.awt.event.FocusEvent evt) {

	// Blank or whitespace-only text clears the manager's micro folder and ignores any error. The
	// scenario entry keeps its old path.
	if (jTextFieldCartellaMicro.getText().trim().isEmpty()) {
	    try {
		TrilogyManager.setMicroFolder(null);
	    } catch (TrilogyException e) {
	    }
	    return;
	}
	File selectedDirectory = new File(jTextFieldCartellaMicro.getText());
	// A missing path shows a warning and empties the field without touching the manager.
	if (!selectedDirectory.exists()) {
	    Dialogs.showMessageWithType(this, testi.getString("TrilogyManagementFrame.InvalidMicroFolder"), //$NON-NLS-1$
		    testi.getString("TrilogyManagementFrame.Error"), //$NON-NLS-1$
		    JOptionPane.WARNING_MESSAGE);
	    jTextFieldCartellaMicro.setText(""); //$NON-NLS-1$
	    return;
	}

	// An existing path without build.xml does nothing: the text stays, and the manager and
	// scenario keep their values. With build.xml the field is reset to File.getPath and the path
	// is saved.
	if (new File(selectedDirectory.getPath() + File.separator + "build.xml").exists()) { //$NON-NLS-1$
	    try {
		TrilogyManager.setMicroFolder(selectedDirectory);
		jTextFieldCartellaMicro.setText(selectedDirectory.getPath());
		trenoBase.getScenarioData("ParametriCalcolatoreMicro").put("MicroDirectory", //$NON-NLS-1$ //$NON-NLS-2$
			selectedDirectory.getPath());
	    } catch (TrilogyException e) {
		System.out.println(e.getMessage());
		Dialogs.showMessageWithType(this, e.getMessage(), testi.getString("TrilogyManagementFrame.Error"), //$NON-NLS-1$
			JOptionPane.WARNING_MESSAGE);
		// A folder the manager rejects is cleared from the field; the manager keeps its earlier
		// folder.
		jTextFieldCartellaMicro.setText(""); //$NON-NLS-1$
	    }
	}
    }

    final void jTextFieldCartellaRollingStockFocusLost(java.awt.event.FocusEvent evt) {

	// Same rules as the micro field, using the rolling-stock setter, message key and scenario
	// entry.
	if (jTextFieldCartellaRollingStock.getText().trim().isEmpty()) {
	    try {
		TrilogyManager.setRollingStockFolder(null);
	    } catch (TrilogyException e) {
	    }
	    return;
	}
	File selectedDirectory = new File(jTextFieldCartellaRollingStock.getText());
	if (!selectedDirectory.exists()) {
	    Dialogs.showMessageWithType(this, testi.getString("TrilogyManagementFrame.InvalidRollingStockFolder"), //$NON-NLS-1$
		    testi.getString("TrilogyManagementFrame.Error"), //$NON-NLS-1$
		    JOptionPane.WARNING_MESSAGE);
	    jTextFieldCartellaRollingStock.setText(""); //$NON-NLS-1$
	    return;
	}

	if (new File(selectedDirectory.getPath() + File.separator + "build.xml").exists()) { //$NON-NLS-1$
	    try {
		TrilogyManager.setRollingStockFolder(selectedDirectory);
		jTextFieldCartellaRollingStock.setText(selectedDirectory.getPath());
		trenoBase.getScenarioData("ParametriCalcolatoreMicro").put("RollingStockDirectory", //$NON-NLS-1$ //$NON-NLS-2$
			selectedDirectory.getPath());
	    } catch (TrilogyException e) {
		System.out.println(e.getMessage());
		Dialogs.showMessageWithType(this, e.getMessage(), testi.getString("TrilogyManagementFrame.Error"), //$NON-NLS-1$
			JOptionPane.WARNING_MESSAGE);
		jTextFieldCartellaRollingStock.setText(""); //$NON-NLS-1$
	    }
	}
    }

    final void jCheckBoxRestartOnInfraChangeItemStateChanged(java.awt.event.ItemEvent evt) {

	// Ignored while running, when the checkbox is disabled by verificaStato. On failure,
	// setSelected(false) re-enters this handler, which then sends false to the manager.
	if (!TrilogyManager.isRunning()) {
	    try {
		TrilogyManager.setRestartOnInfraChange(jCheckBoxRestartOnInfraChange.isSelected());
	    } catch (TrilogyException e) {
		System.out.println(e.getMessage());
		Dialogs.showMessageWithType(this, e.getMessage(), testi.getString("TrilogyManagementFrame.Error"), //$NON-NLS-1$ 
			JOptionPane.WARNING_MESSAGE);
		jCheckBoxRestartOnInfraChange.setSelected(false);
	    }
	}
    }

    final void jCheckBoxTrilogyDebuggerEnabledItemStateChanged(java.awt.event.ItemEvent evt) {

	// While running, a toggle reaches only the checkbox. The next verificaStato resets it to the
	// manager value. A rejected value is reverted to unselected.
	if (!TrilogyManager.isRunning()) {
	    try {
		TrilogyManager.setTrilogyDebuggerEnabled(jCheckBoxTrilogyDebuggerEnabled.isSelected());
	    } catch (TrilogyException e) {
		System.out.println(e.getMessage());
		Dialogs.showMessageWithType(this, e.getMessage(), testi.getString("TrilogyManagementFrame.Error"), //$NON-NLS-1$ 
			JOptionPane.WARNING_MESSAGE);
		jCheckBoxTrilogyDebuggerEnabled.setSelected(false);
	    }
	}
    }

    final void jLabelTrilogyDebuggerPortMouseClicked(java.awt.event.MouseEvent evt) {

	// Copies the manager's current port as decimal text to the system clipboard, even when the
	// label shows no number.
	if (evt.getClickCount() == 2) {
	    StringSelection stringSelection = new StringSelection(Integer.toString(TrilogyManager.getTrilogyDebuggerPort()));
	    Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
	    clpbrd.setContents(stringSelection, null);
	}
    }

    @Override
    public void refreshRTCState() {
	// Invoked through RtcStateListener and redraws the frame from the manager state with the same
	// rules as the check button.
	verificaStato();
    }

}
