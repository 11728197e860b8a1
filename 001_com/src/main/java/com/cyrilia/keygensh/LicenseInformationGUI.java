/*
 * Builds a dialog over a ProductLicense that shows its state, takes a license key or an offline
 * machine file text, and switches between online and offline mode. A single static field holds the
 * dialog last opened; displayAndValidate disposes any previous one before showing a new one, then
 * reports whether the license is valid. Every button handler that touches the license ends with
 * refresh, so the status line follows the license, and showError puts the first error of a
 * response into a label.
 */
package com.cyrilia.keygensh;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

/**
 * Shows the license state and lets the user enter a license key or an offline license text. The
 * program goes on only with a valid license: closing the window leaves it invalid.
 */
public class LicenseInformationGUI extends JDialog {

    /**
     * Replaced by displayAndValidate, which disposes the previous dialog first; it is not cleared
     * when the window is closed, so get can return a dialog that is no longer shown.
     */
    private static LicenseInformationGUI current;

    private final ProductLicense license;
    private final JLabel stato = new JLabel();
    private final JLabel errore = new JLabel();
    private final JTextArea testo = new JTextArea(8, 50);
    private final JCheckBox dongle = new JCheckBox("Use USB dongle");

    private LicenseInformationGUI(Frame parent, boolean modal, ProductLicense license) {
        super(parent, "License", modal);
        this.license = license;
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        JPanel info = new JPanel(new GridLayout(0, 1));
        info.add(stato);
        info.add(new JLabel("License key or offline license text:"));
        getContentPane().add(info, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(testo), BorderLayout.CENTER);
        JPanel sotto = new JPanel(new BorderLayout());
        sotto.add(errore, BorderLayout.NORTH);
        JPanel bottoni = new JPanel();
        bottoni.add(dongle);
        JButton attiva = new JButton("Activate");
        attiva.addActionListener(e -> activate());
        bottoni.add(attiva);
        // The label is read from the mode when the dialog is built and read again after each
        // toggle, so it shows the mode the license is actually in whether or not the toggle
        // succeeded.
        JButton offline = new JButton(license.isOfflineMode() ? "Go online" : "Go offline");
        offline.addActionListener(e -> {
            boolean ok = license.isOfflineMode() ? license.goOnline() : license.goOffline();
            showError(ok ? null : license.getLastResponse());
            offline.setText(license.isOfflineMode() ? "Go online" : "Go offline");
            refresh();
        });
        bottoni.add(offline);
        JButton chiudi = new JButton("Close");
        chiudi.addActionListener(e -> dispose());
        bottoni.add(chiudi);
        sotto.add(bottoni, BorderLayout.SOUTH);
        getContentPane().add(sotto, BorderLayout.SOUTH);
        refresh();
        pack();
        setLocationRelativeTo(parent);
    }

    /** @return the window on screen, or null */
    public static LicenseInformationGUI get() {
        return current;
    }

    /**
     * Shows the license window; with modal set, waits until it is closed.
     *
     * @return true if the license is valid afterwards
     */
    public static boolean displayAndValidate(Frame parent, boolean modal, ProductLicense license) {
        if (current != null) {
            current.dispose();
        }
        current = new LicenseInformationGUI(parent, modal, license);
        current.setVisible(true);
        // With modal true, setVisible blocks until the dialog closes, so the result reflects what
        // the user did; with modal false it is read right after the window opens.
        return license.isLicenseValid();
    }

    private void refresh() {
        boolean valid = license.isLicenseValid();
        stato.setText((valid ? "Valid license" : "No valid license")
                + (license.getLicenseName() != null ? " - " + license.getLicenseName() : "")
                + (license.getGroupName() != null ? " - " + license.getGroupName() : "")
                + (license.isOfflineMode() ? " (offline)" : ""));
    }

    private void showError(RestResponse response) {
        if (response == null || response.getErrors().isEmpty()) {
            errore.setText(" ");
        } else {
            // Only the first error of the response is shown, as its title and detail.
            RestResponse$RestResponseErrors e = response.getErrors().get(0);
            errore.setText(e.getTitle() + ": " + e.getDetail());
        }
    }

    /** Stores the entered key (online) or offline text and validates it again. */
    private void activate() {
        String t = testo.getText().trim();
        if (t.isEmpty()) {
            return;
        }
        // Text with this marker is taken as an offline machine file: a license key found inside it
        // is stored without any request, then the whole text is set. Any other text is taken as a
        // license key, sent, and saved.
        if (t.contains("MACHINE FILE")) {
            String key = Utils.extractLicenseKey(t);
            if (!key.isEmpty()) {
                license.setLicenseKeyNoRequests(key, dongle.isSelected());
            }
            license.setLicenseText(t, dongle.isSelected());
            showError(license.getLastResponse());
        } else {
            showError(license.setLicenseKey(t, dongle.isSelected()));
            license.saveLicense();
        }
        // Validation runs after either path. On success any error is cleared; on failure the last
        // response is shown only if no error is on screen yet (a single space trims to empty), so
        // an earlier reason is kept.
        if (license.validateLicense(true)) {
            showError(null);
        } else if (errore.getText().trim().isEmpty()) {
            showError(license.getLastResponse());
        }
        refresh();
    }
}
