/*
 * Shows and saves the connection settings and offers maintenance actions on a PostgreSQL database.
 * Every action reads the text fields when its button is pressed; connect, backup and restore first
 * persist them through saveSettings and disable this window. Rename and delete send SQL through
 * the postgres maintenance database, JSON export reads the named database directly, and backup and
 * restore open their own dialogs with the typed credentials.
 */
package com.cymelia.main;

import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Login al database (host, nome e utente restano in DefaultDataC) e gestione dei database:
 * backup, ripristino, rinomina, eliminazione, esportazione JSON.
 */
public class ConnectionOptionsDialog extends BaseFrame {

    private final TrenoMain trenoMain;
    private final ResourceBundle testi;
    /**
     * These fields are the source of every action; their values are read and trimmed when a button
     * is pressed, not cached.
     */
    private final JTextField jTextFieldHost = new JTextField();
    private final JTextField jTextFieldDatabase = new JTextField();
    private final JTextField jTextFieldUtente = new JTextField();
    private final JPasswordField jPasswordField = new JPasswordField();
    private final JCheckBox jCheckBoxAutomatica = new JCheckBox();

    public ConnectionOptionsDialog(TrenoMain trenoMain) {
        this.trenoMain = trenoMain;
        this.testi = trenoMain.testi;
        setTitle(testi.getString("OpzioniConnessione.titolo"));
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        DefaultDataC dd = TrenoMain.defaultData;
        jTextFieldHost.setText(dd.getDbHost());
        jTextFieldDatabase.setText(dd.getDbName());
        jTextFieldUtente.setText(dd.getUsername());
        // The stored password is null when none was ever saved, and the field is then left empty.
        if (dd.getPassword() != null) {
            jPasswordField.setText(new String(dd.getPassword()));
        }
        jCheckBoxAutomatica.setText(testi.getString("OpzioniConnessione.connessioneAutomatica"));
        jCheckBoxAutomatica.setSelected(dd.isConnessioneAutomatica());

        JPanel campi = new JPanel(new GridLayout(0, 2, 5, 5));
        campi.add(new JLabel(testi.getString("OpzioniConnessione.host")));
        campi.add(jTextFieldHost);
        campi.add(new JLabel(testi.getString("OpzioniConnessione.database")));
        campi.add(jTextFieldDatabase);
        campi.add(new JLabel(testi.getString("OpzioniConnessione.utente")));
        campi.add(jTextFieldUtente);
        campi.add(new JLabel(testi.getString("OpzioniConnessione.password")));
        campi.add(jPasswordField);
        campi.add(jCheckBoxAutomatica);

        JPanel bottoni = new JPanel(new FlowLayout());
        JButton connetti = new JButton(testi.getString("OpzioniConnessione.connetti"));
        connetti.addActionListener(this::onConnect);
        // Connect is offered only while the main window has no open connection.
        connetti.setEnabled(trenoMain.connection == null);
        bottoni.add(connetti);
        JButton backup = new JButton(testi.getString("OpzioniConnessione.backup"));
        backup.addActionListener(this::onBackup);
        bottoni.add(backup);
        JButton restore = new JButton(testi.getString("OpzioniConnessione.ripristina"));
        restore.addActionListener(new RestoreActionListener(this));
        bottoni.add(restore);
        JButton rename = new JButton(testi.getString("OpzioniConnessione.rinomina"));
        rename.addActionListener(new RenameDatabaseActionListener(this));
        bottoni.add(rename);
        JButton delete = new JButton(testi.getString("OpzioniConnessione.elimina"));
        delete.addActionListener(new DeleteDatabaseActionListener(this));
        bottoni.add(delete);
        JButton json = new JButton(testi.getString("OpzioniConnessione.esportaJson"));
        json.addActionListener(new JsonExportActionListener(this));
        bottoni.add(json);
        getContentPane().add(campi, BorderLayout.CENTER);
        getContentPane().add(bottoni, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(connetti);
        pack();
        // The placement map for this window is created on first use, so restoreWindow here and
        // saveWindowState in saveSettings always get a map.
        if (TrenoMain.defaultData.windowStates.get("OpzioniConnessione") == null) {
            TrenoMain.defaultData.windowStates.put("OpzioniConnessione", new HashMap<>());
        }
        WindowPlacement.restoreWindow(this, TrenoMain.defaultData.windowStates.get("OpzioniConnessione"));
    }

    /** Salva host, nome, utente e password inseriti. */
    private void saveSettings() {
        DefaultDataC dd = TrenoMain.defaultData;
        dd.setDbHost(jTextFieldHost.getText().trim());
        dd.setDbName(jTextFieldDatabase.getText().trim());
        dd.setUsername(jTextFieldUtente.getText().trim());
        dd.setPassword(jPasswordField.getPassword());
        dd.setConnessioneAutomatica(jCheckBoxAutomatica.isSelected());
        // Window placement is stored in the same save as the connection fields.
        WindowPlacement.saveWindowState(this, dd.windowStates.get("OpzioniConnessione"));
        dd.save();
    }

    private void onConnect(ActionEvent e) {
        saveSettings();
        // The window stays disabled while connect runs; it is disposed on success and re-enabled
        // on failure so the user can correct the fields.
        setEnabled(false);
        if (trenoMain.connect(jTextFieldHost.getText().trim(), jTextFieldDatabase.getText().trim(), jTextFieldUtente.getText().trim(), jPasswordField.getPassword())) {
            dispose();
        } else {
            setEnabled(true);
        }
    }

    private Connection openServer() throws Exception {
        // The login timeout is global to DriverManager, so the 5-second limit also applies to
        // connections opened later in the program.
        DriverManager.setLoginTimeout(5);
        // Connects to the postgres database rather than the one in the field, because PostgreSQL
        // cannot rename or drop the database a session is connected to.
        return DriverManager.getConnection("jdbc:postgresql://" + jTextFieldHost.getText().trim() + "/postgres",
                jTextFieldUtente.getText().trim(), new String(jPasswordField.getPassword()));
    }

    private static String quote(String identifier) {
        // Wraps a name as a quoted SQL identifier and doubles any inner quotes: my"db becomes
        // "my""db". Case and spaces in the name are preserved.
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    private void onBackup(ActionEvent e) {
        saveSettings();
        String host = jTextFieldHost.getText().trim();
        String user = jTextFieldUtente.getText().trim();
        String pwd = new String(jPasswordField.getPassword());
        // The server version is detected before the dialog opens, so this call can block the event
        // thread for up to the 5-second login timeout. A null port means the default 5432.
        setEnabled(false);
        new BackupDatabaseDialog(this, testi, jTextFieldDatabase.getText().trim(), host, null, user, pwd,
                PgsqlRuntimeManager.detectServerVersion(host, null, user, pwd)).setVisible(true);
    }

    void onRestore(ActionEvent e) {
        saveSettings();
        // RestoreDatabaseDialog re-enables this window in its onWindowClosing.
        setEnabled(false);
        new RestoreDatabaseDialog(this, testi, jTextFieldHost.getText().trim(), jTextFieldUtente.getText().trim(),
                new String(jPasswordField.getPassword())).setVisible(true);
    }

    void onRenameDatabase(ActionEvent e) {
        String vecchio = jTextFieldDatabase.getText().trim();
        String nuovo = Dialogs.askText(this, testi.getString("OpzioniConnessione.nuovoNome"), testi.getString("OpzioniConnessione.rinomina"), Dialogs.QUESTION_MESSAGE_TYPE);
        // Cancel or a blank answer leaves everything unchanged.
        if (nuovo == null || nuovo.trim().isEmpty()) {
            return;
        }
        if (execute("ALTER DATABASE " + quote(vecchio) + " RENAME TO " + quote(nuovo.trim()))) {
            // The field and the saved settings take the new name only when the ALTER succeeded.
            jTextFieldDatabase.setText(nuovo.trim());
            saveSettings();
        }
    }

    void onDeleteDatabase(ActionEvent e) {
        String nome = jTextFieldDatabase.getText().trim();
        // Only an explicit yes runs DROP DATABASE; the name in the field and the saved settings
        // stay as they are even after the drop.
        if (Dialogs.askYesNo(this, testi.getString("OpzioniConnessione.confermaElimina") + " " + nome, testi.getString("OpzioniConnessione.elimina"), Dialogs.YES_NO_OPTION_TYPE) == Dialogs.YES_RESULT) {
            execute("DROP DATABASE " + quote(nome));
        }
    }

    /** Esegue un comando sul server; mostra l'errore se fallisce. */
    private boolean execute(String sql) {
        // Each command opens and closes its own server connection. On failure the driver's message
        // is shown, and the boolean tells the caller whether to update its state.
        try (Connection c = openServer(); Statement st = c.createStatement()) {
            st.executeUpdate(sql);
            return true;
        } catch (Exception ex) {
            Dialogs.showMessageWithType(this, ex.getMessage(), testi.getString("OpzioniConnessione.errore"), Dialogs.ERROR_MESSAGE_TYPE);
            return false;
        }
    }

    /** Scrive ogni tabella del database come array JSON delle sue righe. */
    void onJsonExport(ActionEvent e) {
        JFileChooser chooser = new JFileChooser();
        // Proposes the database name with a .json extension as the file name.
        chooser.setSelectedFile(new File(jTextFieldDatabase.getText().trim() + ".json"));
        if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        String url = "jdbc:postgresql://" + jTextFieldHost.getText().trim() + "/" + jTextFieldDatabase.getText().trim();
        // The connection opens first, so the file is created or truncated only after the login
        // succeeds.
        try (Connection c = DriverManager.getConnection(url, jTextFieldUtente.getText().trim(), new String(jPasswordField.getPassword()));
             PrintWriter out = new PrintWriter(chooser.getSelectedFile(), "UTF-8")) {
            List<String> tabelle = new ArrayList<>();
            // Only base tables of the public schema are listed, so views are skipped. The names
            // are sorted, which fixes the key order in the output.
            try (PreparedStatement ps = c.prepareStatement("SELECT table_name FROM information_schema.tables WHERE table_schema = ? AND table_type = ? ORDER BY table_name")) {
                ps.setString(1, "public");
                ps.setString(2, "BASE TABLE");
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        tabelle.add(rs.getString(1));
                    }
                }
            }
            out.print("{");
            // sep is empty before the first table, so a comma precedes every entry except the
            // first.
            String sep = "";
            for (String t : tabelle) {
                try (Statement st = c.createStatement();
                     ResultSet rs = st.executeQuery("SELECT coalesce(json_agg(t), '[]'::json) FROM " + quote(t) + " t")) {
                    rs.next();
                    // Writes one key per table on its own line, e.g. "linee": [{"id":1}], escaping
                    // double quotes in the table name.
                    out.print(sep + "\n\"" + t.replace("\"", "\\\"") + "\": " + rs.getString(1));
                    sep = ",";
                }
            }
            // With no tables the file holds just an opening brace, a newline and a closing brace.
            out.println("\n}");
        } catch (Exception ex) {
            // Connection, query and file errors all end here and are shown with their message.
            Dialogs.showMessageWithType(this, ex.getMessage(), testi.getString("OpzioniConnessione.errore"), Dialogs.ERROR_MESSAGE_TYPE);
        }
    }
}
