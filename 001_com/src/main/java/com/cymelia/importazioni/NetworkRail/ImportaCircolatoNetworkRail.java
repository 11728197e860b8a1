/*
 * Runs a Network Rail timetable import in a small window: the user picks one or more files, and a
 * background ProgressWorker feeds each one to a single NetworkRailCircolatoParser, then calls
 * fixTransiti once after the last file. The parser needs the scenario's TIPLOC and STANOX code
 * types, so carica checks that both exist before doing anything else. Lines published by the loop
 * and by the parser are appended to the output area, and progress reports drive the bar. The
 * worker field is the shared state: carica sets it when an import starts, and fine clears it when
 * the import ends. While it is set, a second start is blocked, and close can cancel the running
 * import.
 */
package com.cymelia.importazioni.NetworkRail;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.tasks.OnEvent;
import com.cymelia.fondamentali.tasks.ProgressWorker;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.BorderLayout;
import java.io.File;
import java.util.ResourceBundle;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

/**
 * Importa il circolato Network Rail dai file TD output (CSV, anche compressi) con
 * NetworkRailCircolatoParser; i tipi codice TIPLOC e STANOX devono esistere nello scenario.
 */
public class ImportaCircolatoNetworkRail extends BaseFrame implements AscoltatoreDati, DocumentHandle {

    private final TrenoBase trenoBase;
    private final InterfacciaOrario interfacciaOrario;
    private final ResourceBundle testi;
    /**
     * Set by carica when an import starts and cleared by fine from the done, error and cancel
     * handlers; carica does nothing while it is set.
     */
    private ProgressWorker<Object> worker;

    private final JCheckBox jCheckBoxOrarioPubblicato;
    private final JCheckBox jCheckBoxVerbose;
    private final JButton jButtonCarica;
    private final JButton jButtonAnnulla;
    private final JProgressBar jProgressBar;
    private final JTextArea jTextAreaOutput;

    public ImportaCircolatoNetworkRail(TrenoBase trenoBase) {
        this.trenoBase = trenoBase;
        this.testi = ResourceBundle.getBundle("com.cymelia.importazioni.NetworkRail.testi", com.cymelia.main.TrenoMain.lingua);
        this.interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(testi.getString("ImportaCircolatoNetworkRail.titolo"));
        jCheckBoxOrarioPubblicato = new JCheckBox(testi.getString("ImportaCircolatoNetworkRail.orarioPubblicato"));
        jCheckBoxVerbose = new JCheckBox(testi.getString("ImportaCircolatoNetworkRail.verbose"));
        jButtonCarica = new JButton(testi.getString("ImportaCircolatoNetworkRail.carica"));
        jButtonAnnulla = new JButton(testi.getString("ImportaCircolatoNetworkRail.annulla"));
        jProgressBar = new JProgressBar();
        jProgressBar.setStringPainted(true);
        jTextAreaOutput = new JTextArea(12, 50);
        jTextAreaOutput.setEditable(false);
        jButtonCarica.addActionListener(e -> carica());
        jButtonAnnulla.addActionListener(e -> close());
        JPanel top = new JPanel();
        top.add(jCheckBoxOrarioPubblicato);
        top.add(jCheckBoxVerbose);
        top.add(jButtonCarica);
        top.add(jButtonAnnulla);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(top, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(jTextAreaOutput), BorderLayout.CENTER);
        getContentPane().add(jProgressBar, BorderLayout.SOUTH);
        pack();
    }

    private void carica() {
        // A second click during a running import is ignored; the disabled Carica button guards
        // against the same thing.
        if (worker != null) {
            return;
        }
        // Both code types are looked up by name in the scenario's code-type registry, and the
        // parser receives only their IDs.
        final IDatiTipoCodice tiploc = interfacciaOrario.getDataModel().getRegistroTipiCodice().getTypeByName("TIPLOC");
        final IDatiTipoCodice stanox = interfacciaOrario.getDataModel().getRegistroTipiCodice().getTypeByName("STANOX");
        // If either type is missing, the import stops before the file chooser opens and a message
        // is written to the output area.
        if (tiploc == null || stanox == null) {
            jTextAreaOutput.append(testi.getString("ImportaCircolatoNetworkRail.tipiCodiceMancanti") + "\n");
            return;
        }
        JFileChooser fc = new JFileChooser();
        // Several files can be chosen, and all of them go through the same parser instance, one
        // after another, in the order the chooser returns them.
        fc.setMultiSelectionEnabled(true);
        if (fc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        final File[] files = fc.getSelectedFiles();
        // The checkbox states are read here on the event thread, so the background work uses
        // values fixed at the moment the import started.
        final boolean pubblicato = jCheckBoxOrarioPubblicato.isSelected();
        final boolean verbose = jCheckBoxVerbose.isSelected();
        jButtonCarica.setEnabled(false);
        // The argument is one more than the number of files, which matches one parse call per file
        // plus the closing fixTransiti call; three files give 4.
        worker = new ProgressWorker<Object>(files.length + 1) {
            @Override
            protected Object doInBackground() {
                // Passing this::publish lets the parser send its own lines through the same event
                // handlers as the Reading messages below, and getProgressUpdater gives it the
                // worker's progress channel.
                NetworkRailCircolatoParser parser = new NetworkRailCircolatoParser(trenoBase.trenoMain.connection, interfacciaOrario,
                        tiploc.getID(), stanox.getID(), pubblicato, trenoBase.scenario, getProgressUpdater(), this::publish, verbose);
                for (File f : files) {
                    publish("Reading " + f.getName() + "...");
                    parser.parse(f, f.getName());
                }
                // Called once, after the last file has been parsed; if it were moved inside the
                // loop, it would run once per file.
                parser.fixTransiti();
                return null;
            }

            // Handles String events, such as the Reading line published above, and writes each one
            // as a line.
            @OnEvent
            public void onEvent(String event) {
                jTextAreaOutput.append(event + "\n");
            }

            // Handles array events by writing each element's toString on its own line.
            @OnEvent
            public void onEvent(Object[] event) {
                for (Object o : event) {
                    jTextAreaOutput.append(o + "\n");
                }
            }

            // Only the overall total, the indeterminate flag and the stage description are shown;
            // subTotal, stage and message are not used.
            @Override
            protected void onProgress(int total, int subTotal, boolean indeterminate, int stage, String stageDesc, String message) {
                jProgressBar.setValue(total);
                jProgressBar.setIndeterminate(indeterminate);
                jProgressBar.setString(stageDesc);
            }

            // Done, error and cancel all end in fine, so the Carica button is enabled again
            // however the import ends.
            @Override
            protected void onDone(Object result) {
                jTextAreaOutput.append(testi.getString("ImportaCircolatoNetworkRail.completato") + "\n");
                fine();
            }

            // Errors are written to the output area rather than shown in a dialog, and the window
            // stays open so the user can try again.
            @Override
            protected void onError(RuntimeException ex) {
                jTextAreaOutput.append("Error: " + ex.getLocalizedMessage() + "\n");
                fine();
            }

            @Override
            protected void onCancelled() {
                fine();
            }
        };
        worker.executeInNewThread();
    }

    /**
     * Undoes the state that carica set, so another import can be started.
     */
    private void fine() {
        worker = null;
        jButtonCarica.setEnabled(true);
    }

    /**
     * Print, save, dataRefreshed and aggiornaBottoneSalva are interface hooks with nothing to do
     * in this window, so they are left empty.
     */
    @Override
    public void print() {
    }

    @Override
    public void save() {
    }

    @Override
    public void close() {
        // Cancels a running import before the window is disposed; the worker's onCancelled handler
        // then calls fine.
        if (worker != null) {
            worker.cancel();
        }
        TimetableFactory.isEditable(this);
        dispose();
    }

    @Override
    public void dataRefreshed(FiltroTreni filtro) {
    }

    @Override
    public void aggiornaBottoneSalva() {
    }
}
