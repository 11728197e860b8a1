/*
 * Checks and upgrades the application's PostgreSQL schema with Flyway, using migrations from
 * classpath com/cymelia/db/v9, and reports results through dialogs. The constructor loads the
 * localized texts and ends the process if the bundle is missing or its version differs from the
 * program's. migrate validates the schema; a valid schema is ready at once. Otherwise, after the
 * user confirms (or directly in silent mode), it starts a MigrationThread and shows a spinner or a
 * loading dialog. The worker later calls migrationDone, which hides the dialog, sets the ready
 * flag on success and re-enables the parent frame.
 */
package com.cymelia.db;

import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.dialogs.LoadingDialog;
import com.cymelia.main.TrenoMain;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.flywaydb.core.Flyway;
import org.flywaydb.core.api.FlywayException;
import org.flywaydb.core.api.MigrationState;

public class DBMigration {

    private LoadingDialog progressDialog = null;
    private ResourceBundle texts;
    private BaseFrame parent;
    private boolean showInternalSpinner;
    /**
     * True only after validation passes or a migration ends without exception; when migrate
     * returns true for a started migration, read this after migrationDone.
     */
    private boolean isDatabaseReadyForUse = false;
    private boolean isSilentMode = false;

    public DBMigration(BaseFrame parent, boolean showInternalSpinner) {
        this.parent = parent;
        this.showInternalSpinner = showInternalSpinner;
        try {
            texts = ResourceBundle.getBundle("com.cymelia.db.testi", TrenoMain.lingua);
            if (!texts.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma))
                System.exit(0);
        } catch (MissingResourceException ex) {
            System.exit(0);
        }
        // Limits Flyway's logging to severe messages.
        Logger.getLogger("org.flywaydb").setLevel(Level.SEVERE);
    }

    public void setSilentMode(boolean isSilentMode) {
        this.isSilentMode = isSilentMode;
    }

    public boolean migrate(String dbHost, String dbName, String dbUser, String dbPassword) {
        // Create the Flyway instance
        try {
            // baselineOnMigrate lets Flyway take over a non-empty database that has no history
            // table; outOfOrder lets pending migrations run even if their version is below the
            // latest applied one.
            Flyway flyway = Flyway.configure().dataSource("jdbc:postgresql://" + dbHost + "/" + dbName + "?", dbUser, dbPassword).locations("classpath:/com/cymelia/db/v9").baselineOnMigrate(true).outOfOrder(true).load();

            try {
                // The first call doubles as a connection check: a failure here shows Flyway's
                // message and returns false.
                flyway.info();
            } catch (FlywayException ex) {
                Dialogs.showMessageWithType(parent, MessageFormat.format(texts.getString("FlywayGenericExceptionText"), ex.getMessage()), texts.getString("ErroreTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
                return false;
            }

            // FUTURE_SUCCESS means the database holds an applied migration newer than any this
            // program carries, so the user must agree before continuing.
            if (flyway.info().current() != null && flyway.info().current().getState() == MigrationState.FUTURE_SUCCESS) {
                if (
                        Dialogs.askYesNo(parent, texts.getString("OlderTRENOVersionConfirmContinue"), texts.getString("WarningTitle"), Dialogs.YES_NO_OPTION_TYPE) != Dialogs.YES_RESULT) {
                    return false;
                }
            }

            try {
                flyway.validate();
                isDatabaseReadyForUse = true;
            } catch (FlywayException ex) {
                //non passa la validazione, avvio l'upgrade
                if (isSilentMode || Dialogs.askYesNo(null, MessageFormat.format(texts.getString("UpdateDbConfirmMessage"), dbHost + "/" + dbName), texts.getString("UpdateDbTitle"), Dialogs.INPUT_TYPE) == Dialogs.OK_RESULT) {
                    // The migration runs on the worker thread; the true returned below only means
                    // a migration was started, not that it finished.
                    MigrationThread mt = new MigrationThread(this, flyway);
                    mt.execute();
                    if (!isSilentMode) {
                        if (showInternalSpinner) {
                            parent.setInCaricamento(texts.getString("MigrazioneDatabaseInCorso"));
                        } else {
                            progressDialog = new LoadingDialog(parent, true);
                            progressDialog.setVisible(true);
                        }
                    }
                    return true;
                }
            }
        } catch (Exception ex) {
            // Any other exception, including one while building Flyway, is shown as a connection
            // error.
            Dialogs.showMessageWithType(parent, texts.getString("ErroreDiConnessione"), texts.getString("ErroreTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
        }
        // Also reached when the user declines the upgrade.
        return false;
    }

    /**
     * ex is null on success; otherwise its message is shown unless silent mode is on.
     */
    void migrationDone(Exception ex) {
        parent.sblocca();
        if (progressDialog != null)
            progressDialog.setVisible(false);
        if (ex == null)
            isDatabaseReadyForUse = true;
        if (!isSilentMode) {
            if (ex != null) {
                Dialogs.showMessageWithType(parent, MessageFormat.format(texts.getString("MigrazioneFallita"), ex.getMessage()), texts.getString("ErroreTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
            } else {
                Dialogs.showMessageWithType(parent, texts.getString("MigrazioneCompletata"), texts.getString("Done"), Dialogs.PLAIN_MESSAGE_TYPE);
            }
        }
        parent.setVisible(true);
        parent.setEnabled(true);
    }

    public boolean isDatabaseReadyForUse() {
        return isDatabaseReadyForUse;
    }

}
