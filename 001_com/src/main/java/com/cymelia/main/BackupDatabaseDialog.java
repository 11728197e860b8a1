/*
 * Lets the user back up a PostgreSQL database with pg_dump: the window collects a target .backup
 * file and a folder holding pg_dump, then hands the job to a BackupWorker while a LoadingDialog is
 * shown. Small listener classes route button, check box and window events into runBackup,
 * chooseBackupFile, chooseRuntimeFolder, toggleAutomaticRuntime and onWindowClosing. Remembered
 * paths, the automatic-runtime flag and window placement come from the 'BackupDatabase' map in
 * TrenoMain.defaultData.savedValues, read by the constructor. saveSettings writes the paths and
 * placement back on success or close. The worker reports its outcome through onBackupFinished,
 * which either keeps the window open with a warning or closes it.
 */
package com.cymelia.main;

import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.dialogs.LoadingDialog;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

public class BackupDatabaseDialog extends BaseFrame {

    /**
     * The ConnectionOptionsDialog is kept as parent only so it can be re-enabled when this window
     * closes or a backup succeeds.
     */
    public BackupDatabaseDialog(ConnectionOptionsDialog cod, ResourceBundle testi, String dbName, String host, String port, String username, String password, String pgVersion) {
        initComponents();
        this.parent = cod;
        this.testi = testi;
        // Creates the 'BackupDatabase' entry on first use, so valoriSalvati is never null and
        // later puts land in the map held by TrenoMain.defaultData.
        if (!TrenoMain.defaultData.savedValues.containsKey("BackupDatabase")) {
            TrenoMain.defaultData.savedValues.put("BackupDatabase", new HashMap<>());
        }
        valoriSalvati = TrenoMain.defaultData.savedValues.get("BackupDatabase");
        this.setTitle(testi.getString("BackupDatabase.titolo"));
        this.jLabelTitolo.setText(MessageFormat.format(testi.getString("BackupDatabase.backupDatabase"), dbName));
        this.jLabelBackupFile.setText(testi.getString("BackupDatabase.backupFileName"));
        this.jLabelRuntimeFolder.setText(testi.getString("BackupDatabase.pgsqlRuntimeDirectory"));
        this.jButtonRunBackup.setText(testi.getString("BackupDatabase.backup"));
        this.jButtonSelectBackupFile.setText(testi.getString("BackupDatabase.seleziona"));
        this.jButtonSelectRuntimeFolder.setText(testi.getString("BackupDatabase.seleziona"));
        this.jCheckBoxAutomaticRuntimeFolder.setText(testi.getString("BackupDatabase.automaticRuntimeFolder"));
        // Uses the saved runtime directory when present, else the default PgsqlRuntimeManager
        // gives for pgVersion; a saved value must be a String or the cast fails.
        this.jTextFieldRuntimeFolderPath.setText((String) valoriSalvati.getOrDefault("PGSqlRuntimeDirectory", PgsqlRuntimeManager.defaultRuntimeDirectory(pgVersion)));

        // The automatic option is offered only when os.name contains 'win', since it looks for
        // pg_dump.exe; elsewhere it is forced off and hidden, so runBackup always takes the manual
        // folder branch. The saved flag goes through toString, so a stored Boolean or String both
        // parse.
        if (System.getProperty("os.name").toLowerCase().contains("win")) {
            jCheckBoxAutomaticRuntimeFolder.setSelected(Boolean.parseBoolean(valoriSalvati.getOrDefault("PGSqlAutomaticRuntime", "false").toString()));
        } else {
            jCheckBoxAutomaticRuntimeFolder.setSelected(false);
            jCheckBoxAutomaticRuntimeFolder.setVisible(false);
        }
        this.dbName = dbName;
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;

        // A target is proposed only if the saved folder still exists as a directory; for dbName
        // 'sales' the name is the date as yy-MM-dd, a space, then 'sales.backup'.
        if (valoriSalvati.containsKey("BackupFolder")) {
            File f = new File((String) valoriSalvati.get("BackupFolder"));
            if (f.exists() && f.isDirectory()) {
                File selected = new File(f,
                        String.format("%s %s.backup", LocalDate.now().format(DateTimeFormatter.ofPattern("yy-MM-dd")), this.dbName));
                jTextFieldBackupFilePath.setText(selected.getAbsolutePath());
            }
        }
        progressDialog = null;
        // Placement is restored after initComponents has called pack(), so the saved bounds are
        // not overwritten by the preferred size.
        WindowPlacement.restoreWindow(this, valoriSalvati);
    }

    /**
     * Builds the widgets with English texts that the constructor then overwrites from the resource
     * bundle, wires each listener class to this dialog, and lays everything out with GroupLayout.
     */
    private void initComponents() {

        jLabelBackupFile = new JLabel();
        jTextFieldBackupFilePath = new JTextField();
        jButtonSelectBackupFile = new JButton();
        jLabelRuntimeFolder = new JLabel();
        jTextFieldRuntimeFolderPath = new JTextField();
        jButtonSelectRuntimeFolder = new JButton();
        jPanel1 = new JPanel();
        jButtonRunBackup = new JButton();
        jLabelTitolo = new JLabel();
        jCheckBoxAutomaticRuntimeFolder = new JCheckBox();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        addWindowListener(new BackupWindowListener(this));

        jLabelBackupFile.setText("backup file");

        // Both path fields are disabled, so paths only arrive through the choosers, the
        // constructor or the check box toggle, never by typing.
        jTextFieldBackupFilePath.setEnabled(false);

        jButtonSelectBackupFile.setText("select");
        jButtonSelectBackupFile.addActionListener(new ChooseBackupFileListener(this));

        jLabelRuntimeFolder.setText("runtime folder");
        jTextFieldRuntimeFolderPath.setEnabled(false);

        jButtonSelectRuntimeFolder.setText("select");
        jButtonSelectRuntimeFolder.addActionListener(new ChooseRuntimeFolderListener(this));

        jButtonRunBackup.setText("backup");
        jButtonRunBackup.addActionListener(new RunBackupListener(this));

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel1Layout.createSequentialGroup().addContainerGap(-1, Short.MAX_VALUE).addComponent(jButtonRunBackup).addContainerGap(-1, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup().addGap(0, 0, 0).addComponent(jButtonRunBackup).addGap(0, 0, 0))
        );

        jLabelTitolo.setFont(new Font("Tahoma", 0, 12));
        jLabelTitolo.setText("db backup");

        jCheckBoxAutomaticRuntimeFolder.setText("automatic runtime");
        jCheckBoxAutomaticRuntimeFolder.addActionListener(new AutomaticRuntimeListener(this));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jPanel1, GroupLayout.Alignment.TRAILING, -1, -1, Short.MAX_VALUE).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(jCheckBoxAutomaticRuntimeFolder).addGap(0, 0, Short.MAX_VALUE)).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jLabelRuntimeFolder).addComponent(jLabelBackupFile)).addGap(18, 18, 18).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(jTextFieldBackupFilePath).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jButtonSelectBackupFile)).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(jTextFieldRuntimeFolderPath, -1, 328, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jButtonSelectRuntimeFolder)))).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addGap(0, 0, Short.MAX_VALUE).addComponent(jLabelTitolo).addGap(0, 0, Short.MAX_VALUE))).addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addGap(7, 7, 7).addComponent(jLabelTitolo).addGap(18, 18, 18).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelRuntimeFolder).addComponent(jTextFieldRuntimeFolderPath, -2, -1, -2).addComponent(jButtonSelectRuntimeFolder)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelBackupFile).addComponent(jTextFieldBackupFilePath, -2, -1, -2).addComponent(jButtonSelectBackupFile)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jCheckBoxAutomaticRuntimeFolder).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jPanel1, -2, -1, -2).addContainerGap(-1, Short.MAX_VALUE))
        );
        pack();
    }

    /**
     * Runs each check in order: target path set, pg_dump found, overwrite confirmed; any failed
     * check shows a warning or returns silently without starting a worker.
     */
    void runBackup(ActionEvent evt) {
        if (jTextFieldBackupFilePath.getText().isEmpty()) {
            Dialogs.showMessageWithType(this, testi.getString("BackupDatabase.noBackupFile"), testi.getString("BackupDatabase.errore"), JOptionPane.WARNING_MESSAGE);
            return;
        } else {
            File pgDumpFile;
            
            if (this.jCheckBoxAutomaticRuntimeFolder.isSelected()) {

                // The server is queried for its version and the result mapped to a folder name. If
                // that name were '16', the path would be baseDir + 'pgbin16' + separator +
                // 'pg_dump.exe', since baseDir and 'pgbin' are joined directly.
                String ver = RuntimeFolderNamer.folderName(PgsqlRuntimeManager.detectServerVersion(host, port, username, password));
                
                pgDumpFile = new File(TrenoMain.baseDir + "pgbin" + ver + File.separator + "pg_dump.exe");
                if (!pgDumpFile.exists()) {
                    // Install the runtime for this version, then look again
                    PgsqlRuntimeManager.installRuntime(ver);
                    // The same File is tested again after installRuntime; if it is still absent
                    // the backup is abandoned with the noPgDumpFile warning.
                    if (!pgDumpFile.exists()) {
                        Dialogs.showMessageWithType(this, testi.getString("BackupDatabase.noPgDumpFile"), testi.getString("BackupDatabase.errore"), JOptionPane.WARNING_MESSAGE);
                        return;
                    }
                }
            } else {
                // Manual mode tries pg_dump.exe first, then the bare pg_dump name; with an empty
                // field the path becomes the separator plus the file name, so the root is
                // searched.
                pgDumpFile = new File(jTextFieldRuntimeFolderPath.getText() + File.separator + "pg_dump.exe");
                if (!pgDumpFile.exists()) {
                    pgDumpFile = new File(jTextFieldRuntimeFolderPath.getText() + File.separator + "pg_dump");
                    if (!pgDumpFile.exists()) {
                        Dialogs.showMessageWithType(this, testi.getString("BackupDatabase.noPgDumpFile"), testi.getString("BackupDatabase.errore"), JOptionPane.WARNING_MESSAGE);
                        return;
                    }
                }
            }
            File targetFile = new File(jTextFieldBackupFilePath.getText());
            if (targetFile.exists()) {
                int choice = Dialogs.askYesNo(this, testi.getString("BackupDatabase.confermaSovrascritturaFileBackup"), testi.getString("BackupDatabase.conferma"), Dialogs.INPUT_TYPE);
                // Any answer other than Dialogs.OK_RESULT leaves the existing file alone and
                // starts nothing.
                if (choice != Dialogs.OK_RESULT) {
                    return;
                }
            }
            startBackup(pgDumpFile.getAbsolutePath(), jTextFieldBackupFilePath.getText());
        }
    }
    /**
     * The worker is started before the progress dialog is shown, so a blocking setVisible cannot
     * hold back execute(); onBackupFinished later hides this same dialog.
     */
    private void startBackup(String pgDumpFilePath, String backupFilePath) {
        BackupWorker backupWorker = new BackupWorker(this,pgDumpFilePath, backupFilePath, dbName, host, port, username, password);
        backupWorker.execute();

        progressDialog = new LoadingDialog(BackupDatabaseDialog.this, true);
        progressDialog.setVisible(true);
    }

    /**
     * A null result counts as a generic error, and each listed failure status gets its own bundle
     * text. Any other status falls into default, leaves message null and is treated as success.
     * Only success saves settings, re-enables the parent and disposes; on failure the window stays
     * open for another try.
     */
    void onBackupFinished(BackupResult result) {
        // progressDialog starts as null from the constructor, so it is checked before hiding.
        if (progressDialog != null) {
            progressDialog.setVisible(false);
        }
        
        var message = (String) null;
        if (result == null)
            message = testi.getString("BackupDatabase.genericError");
        else
            switch (result.getStatus()) {
                // INVALID_VERSION needs at least two details, filled into {0} and {1} of the
                // message; a shorter list throws IndexOutOfBoundsException here.
                case INVALID_VERSION ->
                    message = MessageFormat.format(testi.getString("BackupDatabase.invalidDumpVersion"), result.getDetails().get(0), result.getDetails().get(1));
                case EXCEPTION_VERSION_VERIFICATION ->
                    message = testi.getString("BackupDatabase.exceptionVersionVerification");
                case ERROR_BACKUP ->
                    message = testi.getString("BackupDatabase.errorBackup");
                // EXCEPTION_RESTORE and EXCEPTION_GENERIC share the exceptionBackup text.
                case EXCEPTION_RESTORE ->
                    message = testi.getString("BackupDatabase.exceptionBackup");
                case EXCEPTION_GENERIC ->
                    message = testi.getString("BackupDatabase.exceptionBackup");
                default -> {
                }
            }
        
        if (message != null) {
            Dialogs.showMessageWithType(this, message, testi.getString("BackupDatabase.errore"), JOptionPane.WARNING_MESSAGE);
        } else {
            Dialogs.showMessageWithType(this, testi.getString("BackupDatabase.backupCompletato"), testi.getString("BackupDatabase.fatto"), Dialogs.INFORMATION_MESSAGE_TYPE);
            // dispose() does not raise windowClosing, so settings and the parent are handled here
            // rather than through onWindowClosing.
            saveSettings();
            parent.setEnabled(true);
            this.dispose();
        }
    }

    /**
     * Called on a close request, before DISPOSE_ON_CLOSE disposes the window; paths and placement
     * are saved even if no backup ran.
     */
    void onWindowClosing(WindowEvent evt) {
        parent.setEnabled(true);
        saveSettings();
    }

    /**
     * Empty fields leave earlier values in place; in automatic mode the runtime field is empty, so
     * the last manual directory survives. The folder is stored only if the target's parent exists.
     */
    private void saveSettings() {
        WindowPlacement.saveWindowState(this, valoriSalvati);
        if (!jTextFieldRuntimeFolderPath.getText().isEmpty()) {
            valoriSalvati.put("PGSqlRuntimeDirectory", jTextFieldRuntimeFolderPath.getText());
        }
        if (!jTextFieldBackupFilePath.getText().isEmpty()) {
            File f = new File(jTextFieldBackupFilePath.getText());
            if (f.getParentFile() != null && f.getParentFile().exists()) {
                valoriSalvati.put("BackupFolder", f.getParentFile().getAbsolutePath());
            }
        }
    }

    /**
     * Picks the start folder in order: the parent of the current target, then the saved
     * BackupFolder. Only when one of them exists is a dated default name pre-filled, built as in
     * the constructor.
     */
    final void chooseBackupFile(ActionEvent evt) {
        JFileChooser chooser = new JFileChooser();
        boolean done = false;
        if (!jTextFieldBackupFilePath.getText().isEmpty()) {
            File f = new File(jTextFieldBackupFilePath.getText());

            if (f.getParentFile() != null && f.getParentFile().exists()) {
                chooser.setCurrentDirectory(f.getParentFile());
                done = true;
            }
        }
        if (!done) {
            if (valoriSalvati.containsKey("BackupFolder")) {
                File f = new File((String) valoriSalvati.get("BackupFolder"));
                if (f.exists() && f.isDirectory()) {
                    chooser.setCurrentDirectory(f);
                    done = true;
                }
            }
        }
        if (done) {
            File f = new File(chooser.getCurrentDirectory(),
                    String.format("%s %s.backup", LocalDate.now().format(DateTimeFormatter.ofPattern("yy-MM-dd")), dbName));
            chooser.setSelectedFile(f);
        }
        chooser.setMultiSelectionEnabled(false);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setFileFilter(new SimpleFileFilter("backup"));
        if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            var fc = chooser.getSelectedFile();
            // Appends .backup when missing, so 'nightly' becomes 'nightly.backup'; endsWith is
            // case sensitive, so 'x.BACKUP' also becomes 'x.BACKUP.backup'.
            if (!fc.getName().endsWith(".backup")) {
                fc = new File(fc.getAbsolutePath() + ".backup");
            }
            jTextFieldBackupFilePath.setText(fc.getAbsolutePath());
        }
    }

    /**
     * Starts at the parent of the current runtime folder, which then shows as an entry, or else at
     * the saved PGSqlRuntimeDirectory itself; only directories can be picked.
     */
    final void chooseRuntimeFolder(ActionEvent evt) {
        JFileChooser chooser = new JFileChooser();
        boolean done = false;
        if (!jTextFieldRuntimeFolderPath.getText().isEmpty()) {
            File f = new File(jTextFieldRuntimeFolderPath.getText());
            if (f.exists()) {
                if (f.getParentFile() != null) {
                    chooser.setCurrentDirectory(f.getParentFile());
                    done = true;
                }
            }
        }
        if (!done) {
            if (valoriSalvati.containsKey("PGSqlRuntimeDirectory")) {
                File f = new File((String) valoriSalvati.get("PGSqlRuntimeDirectory"));
                if (f.exists() && f.isDirectory()) {
                    chooser.setCurrentDirectory(f);
                    done = true;
                }
            }
        }
        chooser.setMultiSelectionEnabled(false);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            jTextFieldRuntimeFolderPath.setText(chooser.getSelectedFile().getAbsolutePath());
        }
    }

    /**
     * Selecting the box stores the current path and empties the field; clearing it restores the
     * path put aside when it was last selected.
     */
    final void toggleAutomaticRuntime(ActionEvent evt) {
        // The field and its button are enabled exactly when the box is clear, so automatic mode
        // cannot be edited or overridden by hand.
        jTextFieldRuntimeFolderPath.setEnabled(!jCheckBoxAutomaticRuntimeFolder.isSelected());
        jButtonSelectRuntimeFolder.setEnabled(!jCheckBoxAutomaticRuntimeFolder.isSelected());

        if (jCheckBoxAutomaticRuntimeFolder.isSelected()) {
            tempRuntimeFolder = jTextFieldRuntimeFolderPath.getText();
            jTextFieldRuntimeFolderPath.setText("");
        } else if (tempRuntimeFolder != null) {
            // tempRuntimeFolder is null until the box has been selected once, which keeps the
            // path already shown.
            jTextFieldRuntimeFolderPath.setText(tempRuntimeFolder);
        }
    }
    /**
     * Owner window, re-enabled on close or after a successful backup.
     */
    private ConnectionOptionsDialog parent;
    private String tempRuntimeFolder;
    private ResourceBundle testi;
    /**
     * The same map object stored under 'BackupDatabase', so puts made here are visible through
     * TrenoMain.defaultData.
     */
    private Map<String, Object> valoriSalvati;
    /**
     * Null until startBackup creates it.
     */
    private LoadingDialog progressDialog;
    /**
     * Connection details passed to BackupWorker and, in automatic mode, to the server version
     * check.
     */
    private String dbName;
    private String host;
    private String port;
    private String username;
    private String password;
    private JButton jButtonRunBackup;
    private JButton jButtonSelectBackupFile;
    private JButton jButtonSelectRuntimeFolder;
    private JCheckBox jCheckBoxAutomaticRuntimeFolder;
    private JLabel jLabelBackupFile;
    private JLabel jLabelRuntimeFolder;
    private JLabel jLabelTitolo;
    private JPanel jPanel1;
    private JTextField jTextFieldBackupFilePath;
    private JTextField jTextFieldRuntimeFolderPath;
}
