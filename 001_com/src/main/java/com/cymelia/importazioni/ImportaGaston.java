/*
 * Loads Gaston zip archives into the scenario: the user picks a code type and one or more
 * archives, and a CaricaGaston loader reads them on its own thread. The combo lists the names in
 * the code-type map, and the chosen name is turned back into its id for the loader. The loader
 * reports how many archives it has read through aggiornaProgressBar, whose maximum is the number
 * of selected files.
 */
package com.cymelia.importazioni;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.main.TrenoMain;

import java.awt.BorderLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Caricamento del circolato dagli archivi zip Gaston: sceglie gli archivi e il tipo codice delle
 * stazioni e li fa leggere a CaricaGaston, che aggiorna la barra di avanzamento per archivio.
 */
public class ImportaGaston extends BaseFrame implements AscoltatoreDati {

    final ResourceBundle testi;
    private final TrenoBase trenoBase;
    private final InterfacciaOrario interfacciaOrario;
    private final JComboBox<String> jComboBoxTipoCodice = new JComboBox<>();
    private final JProgressBar jProgressBar = new JProgressBar();
    private final JButton jButtonCarica;

    public ImportaGaston(TrenoBase trenoBase) {
        this.trenoBase = trenoBase;
        testi = ResourceBundle.getBundle("com.cymelia.importazioni.testi", TrenoMain.lingua);
        interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(testi.getString("ImportaGaston.titolo"));
        // Item text is the map key, which carica uses to look the id back up.
        for (String s : interfacciaOrario.getTipiCodice().getMappa().keySet()) {
            jComboBoxTipoCodice.addItem(s);
        }
        jButtonCarica = new JButton(testi.getString("ImportaGaston.carica"));
        jButtonCarica.addActionListener(e -> carica());
        jProgressBar.setStringPainted(true);
        JPanel p = new JPanel(new BorderLayout(6, 6));
        p.add(jComboBoxTipoCodice, BorderLayout.NORTH);
        p.add(jProgressBar, BorderLayout.CENTER);
        p.add(jButtonCarica, BorderLayout.SOUTH);
        getContentPane().add(p);
        pack();
    }

    private void carica() {
        // Several archives can be chosen at once, and the filter shows only .zip files.
        JFileChooser fc = new JFileChooser();
        fc.setMultiSelectionEnabled(true);
        fc.setFileFilter(new FileNameExtensionFilter("zip", "zip"));
        // Cancelling the chooser starts nothing.
        if (fc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        List<String> files = new ArrayList<>();
        for (File f : fc.getSelectedFiles()) {
            files.add(f.getAbsolutePath());
        }
        int idTipoCodice = interfacciaOrario.getTipiCodice().getMappa().get((String) jComboBoxTipoCodice.getSelectedItem());
        // The loader gets a DBConnector on the main connection for the current scenario, and
        // imposta hands it the file paths and this window for progress callbacks.
        CaricaGaston loader = new CaricaGaston(new DBConnector(trenoBase.trenoMain.connection, trenoBase.scenario.idScenario), trenoBase, idTipoCodice);
        loader.imposta(files, this);
        // Maximum is the archive count, so with three archives the bar is full after the callback
        // with 3.
        jProgressBar.setMaximum(files.size());
        jProgressBar.setValue(0);
        loader.start();
    }

    /**
     * Numero di archivi gia' letti; chiamato dal thread di caricamento.
     */
    void aggiornaProgressBar(int fileLetti) {
        // invokeLater moves the update onto the Swing event thread, since the loader calls this
        // from its own thread.
        SwingUtilities.invokeLater(() -> jProgressBar.setValue(fileLetti));
    }

    @Override
    public void dataRefreshed(FiltroTreni filtro) {
    }

    @Override
    public void aggiornaBottoneSalva() {
    }
}
