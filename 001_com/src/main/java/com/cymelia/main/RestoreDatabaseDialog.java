/*
 * Collects a backup file, a target database name and a folder holding pg_restore, then runs
 * DatabaseRestoreWorker under a modal LoadingDialog. Folder paths and window placement are kept in
 * the same saved-values section as the backup dialog. The parent ConnectionOptionsDialog stays
 * disabled while this window is open and is re-enabled in onWindowClosing, which is also called
 * after a successful restore.
 */
package com.cymelia.main;

import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.dialogs.LoadingDialog;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Ripristina un file di backup in un nuovo database, con pg_restore.
 */
public class RestoreDatabaseDialog extends BaseFrame {

    private final ConnectionOptionsDialog parent;
    private final ResourceBundle testi;
    private final String host;
    private final String username;
    private final String password;
    /**
     * This map is shared with the backup dialog under the BackupDatabase key, and changes made
     * here go into it directly.
     */
    private final Map<String, Object> valoriSalvati;
    private final JTextField jTextFieldBackupFilePath = new JTextField(30);
    private final JTextField jTextFieldDatabaseName = new JTextField();
    private final JTextField jTextFieldRuntimeFolderPath = new JTextField();
    private final JCheckBox jCheckBoxAutomaticRuntimeFolder = new JCheckBox();
    private final JButton jButtonSelectRuntimeFolder = new JButton();
    /**
     * Set only once a restore starts, which is why onRestoreFinished checks it for null.
     */
    private LoadingDialog progressDialog;

    public RestoreDatabaseDialog(ConnectionOptionsDialog cod, ResourceBundle testi, String host, String username, String password) {
        this.parent = cod;
        this.testi = testi;
        this.host = host;
        this.username = username;
        this.password = password;
        // computeIfAbsent guarantees the section exists before the get below.
        TrenoMain.defaultData.savedValues.computeIfAbsent("BackupDatabase", k -> new HashMap<>());
        valoriSalvati = TrenoMain.defaultData.savedValues.get("BackupDatabase");
        setTitle(testi.getString("RestoreDatabase.titolo"));
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new RestoreWindowListener(this));
        // getOrDefault evaluates its default eagerly, so the server is asked for its version every
        // time the dialog opens, even when a saved folder exists.
        jTextFieldRuntimeFolderPath.setText((String) valoriSalvati.getOrDefault("PGSqlRuntimeDirectory",
                PgsqlRuntimeManager.defaultRuntimeDirectory(PgsqlRuntimeManager.detectServerVersion(host, null, username, password))));
        jCheckBoxAutomaticRuntimeFolder.setText(testi.getString("BackupDatabase.automaticRuntimeFolder"));
        jCheckBoxAutomaticRuntimeFolder.addActionListener(new RestoreAutomaticRuntimeListener(this));
        // As in the backup dialog, the automatic runtime is offered only on Windows.
        jCheckBoxAutomaticRuntimeFolder.setVisible(System.getProperty("os.name").toLowerCase().contains("win"));
        JButton jButtonSelectBackupFile = new JButton(testi.getString("BackupDatabase.seleziona"));
        jButtonSelectBackupFile.addActionListener(new RestoreBackupFileListener(this));
        jButtonSelectRuntimeFolder.setText(testi.getString("BackupDatabase.seleziona"));
        jButtonSelectRuntimeFolder.addActionListener(new RestoreRuntimeFolderListener(this));
        JButton jButtonRunRestore = new JButton(testi.getString("RestoreDatabase.ripristina"));
        jButtonRunRestore.addActionListener(new RunRestoreListener(this));

        JPanel campi = new JPanel(new GridLayout(0, 3, 5, 5));
        campi.add(new JLabel(testi.getString("BackupDatabase.backupFileName")));
        campi.add(jTextFieldBackupFilePath);
        campi.add(jButtonSelectBackupFile);
        campi.add(new JLabel(testi.getString("RestoreDatabase.nomeDatabase")));
        campi.add(jTextFieldDatabaseName);
        // The empty cell keeps the three-column grid aligned, since the database row has no
        // button.
        campi.add(new JLabel());
        campi.add(new JLabel(testi.getString("BackupDatabase.pgsqlRuntimeDirectory")));
        campi.add(jTextFieldRuntimeFolderPath);
        campi.add(jButtonSelectRuntimeFolder);
        getContentPane().add(campi, BorderLayout.CENTER);
        JPanel sotto = new JPanel();
        sotto.add(jCheckBoxAutomaticRuntimeFolder);
        sotto.add(jButtonRunRestore);
        getContentPane().add(sotto, BorderLayout.SOUTH);
        pack();
        WindowPlacement.restoreWindow(this, valoriSalvati);
    }

    final void chooseBackupFile(ActionEvent evt) {
        // A null saved folder makes JFileChooser open in the user's default directory.
        JFileChooser chooser = new JFileChooser((String) valoriSalvati.get("BackupFolder"));
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            File f = chooser.getSelectedFile();
            jTextFieldBackupFilePath.setText(f.getAbsolutePath());
            // The database name is taken from the file only while the field is empty: rete.backup
            // gives rete, and any other extension is kept.
            if (jTextFieldDatabaseName.getText().isEmpty()) {
                jTextFieldDatabaseName.setText(f.getName().replaceFirst("\\.backup$", ""));
            }
        }
    }

    final void chooseRuntimeFolder(ActionEvent evt) {
        JFileChooser chooser = new JFileChooser(jTextFieldRuntimeFolderPath.getText());
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            jTextFieldRuntimeFolderPath.setText(chooser.getSelectedFile().getAbsolutePath());
        }
    }

    final void toggleAutomaticRuntime(ActionEvent evt) {
        // In automatic mode the manual path and its chooser are disabled, but the path text is
        // kept.
        boolean manual = !jCheckBoxAutomaticRuntimeFolder.isSelected();
        jTextFieldRuntimeFolderPath.setEnabled(manual);
        jButtonSelectRuntimeFolder.setEnabled(manual);
    }

    /** Trova pg_restore e avvia il ripristino. */
    void runRestore(ActionEvent evt) {
        // The backup path is checked as typed and the database name after trimming; if either is
        // empty, a warning is shown and nothing runs.
        if (jTextFieldBackupFilePath.getText().isEmpty() || jTextFieldDatabaseName.getText().trim().isEmpty()) {
            Dialogs.showMessageWithType(this, testi.getString("BackupDatabase.noBackupFile"), testi.getString("BackupDatabase.errore"), Dialogs.WARNING_MESSAGE_TYPE);
            return;
        }
        String folder = jTextFieldRuntimeFolderPath.getText();
        if (jCheckBoxAutomaticRuntimeFolder.isSelected()) {
            // In automatic mode the typed folder is ignored. A server at 15.3 uses baseDir +
            // "pgbin15", which is filled from the local installation only if that folder does not
            // exist yet.
            String ver = RuntimeFolderNamer.folderName(PgsqlRuntimeManager.detectServerVersion(host, null, username, password));
            folder = TrenoMain.baseDir + "pgbin" + ver;
            if (!new File(folder).exists()) {
                PgsqlRuntimeManager.installRuntime(ver);
            }
        }
        // Tries the Windows program name first, then the plain one.
        File pgRestore = new File(folder, "pg_restore.exe");
        if (!pgRestore.exists()) {
            pgRestore = new File(folder, "pg_restore");
        }
        if (!pgRestore.exists()) {
            Dialogs.showMessageWithType(this, testi.getString("RestoreDatabase.noPgRestoreFile"), testi.getString("BackupDatabase.errore"), Dialogs.WARNING_MESSAGE_TYPE);
            return;
        }
        // The worker starts before the modal dialog is shown, because setVisible on a modal dialog
        // blocks here until onRestoreFinished hides it.
        new DatabaseRestoreWorker(this, pgRestore.getAbsolutePath(), jTextFieldBackupFilePath.getText(), jTextFieldDatabaseName.getText().trim(),
                host, null, username, password).execute();
        progressDialog = new LoadingDialog(this, true);
        progressDialog.setVisible(true);
    }

    void onRestoreFinished(RestoreResult result) {
        if (progressDialog != null) {
            progressDialog.setVisible(false);
        }
        // On success, onWindowClosing is called directly to save state and re-enable the parent,
        // since dispose alone does not report a closing event.
        if (result.getResultCode() == RestoreStatus.SUCCESS) {
            Dialogs.showMessageWithType(this, testi.getString("RestoreDatabase.ripristinoCompletato"), testi.getString("BackupDatabase.fatto"), Dialogs.INFORMATION_MESSAGE_TYPE);
            onWindowClosing(null);
            dispose();
        } else {
            // Details are joined with commas, e.g. ["a", "b"] gives "a, b". The dialog stays open
            // so the restore can be retried.
            String details = result.getDetails() == null ? "" : String.join(", ", result.getDetails());
            Dialogs.showMessageWithType(this, MessageFormat.format(testi.getString("RestoreDatabase.errore"), result.getResultCode(), details),
                    testi.getString("BackupDatabase.errore"), Dialogs.WARNING_MESSAGE_TYPE);
        }
    }

    void onWindowClosing(WindowEvent evt) {
        WindowPlacement.saveWindowState(this, valoriSalvati);
        // An empty path does not overwrite a folder saved earlier.
        if (!jTextFieldRuntimeFolderPath.getText().isEmpty()) {
            valoriSalvati.put("PGSqlRuntimeDirectory", jTextFieldRuntimeFolderPath.getText());
        }
        // Undoes the setEnabled(false) done by ConnectionOptionsDialog.onRestore.
        parent.setEnabled(true);
    }
}
