/*
 * Collects the inputs for a Queensland Rail timetable import and hands them to an
 * ImportaOrarioQueenslandRailThread. The two combos are filled once from the scenario's code types
 * and train categories. Open checks that the scenario is editable, asks for a CSV file, fills the
 * thread's fields and starts it with a new log window.
 */
package com.cymelia.importazioni;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.TimetableFactory;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.GridLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Importa il pianificato Queensland Rail da un file CSV (separatore ";"): sceglie tipo codice delle
 * fermate, categoria dei treni e file, poi lascia il calcolo a ImportaOrarioQueenslandRailThread.
 */
public class ImportaOrarioQueenslandRail extends BaseFrame implements AscoltatoreDati {

    private final TrenoBase trenoBase;
    private final InterfacciaOrario interfacciaOrario;
    private final JComboBox<IDatiTipoCodice> jComboBoxTipiCodice = new JComboBox<>();
    private final JComboBox<IDatiCategoriaTreno> jComboBoxCategorie = new JComboBox<>();
    private final JButton jButtonApriFile = new JButton("Open...");
    private final JButton jButtonAnnulla = new JButton("Cancel");

    public ImportaOrarioQueenslandRail(TrenoBase parent) {
        trenoBase = parent;
        interfacciaOrario = TimetableFactory.getInstance(parent, this);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Queensland Rail timetable import");
        // The combo items are the code-type objects themselves, so the selection goes to the
        // thread without a lookup; the same holds for categories.
        for (IDatiTipoCodice tc : interfacciaOrario.getAnagrafiche().getTipiCodice()) {
            jComboBoxTipiCodice.addItem(tc);
        }
        for (IDatiCategoriaTreno c : interfacciaOrario.getAnagrafiche().getCategorieTreno().getAll()) {
            jComboBoxCategorie.addItem(c);
        }
        JPanel p = new JPanel(new GridLayout(0, 1, 4, 4));
        p.add(jComboBoxTipiCodice);
        p.add(jComboBoxCategorie);
        p.add(jButtonApriFile);
        p.add(jButtonAnnulla);
        jButtonApriFile.addActionListener(e -> jButtonApriFileActionPerformed());
        jButtonAnnulla.addActionListener(e -> close());
        getContentPane().add(p);
        pack();
    }

    final void jButtonApriFileActionPerformed() {
        // A locked scenario stops the import before any file is chosen.
        if (!trenoBase.scenario.editabile) {
            Dialogs.showMessageWithType(this, "Scenario locked", getTitle(), Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }
        JFileChooser fc = new JFileChooser();
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setFileFilter(new SimpleFileFilter("csv"));
        if (fc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        // All inputs go into the thread's fields before start, including a DBConnector for the
        // current scenario, this window and a newly shown ParserLogFrame2 as its log.
        ImportaOrarioQueenslandRailThread t = new ImportaOrarioQueenslandRailThread(interfacciaOrario);
        t.f = fc.getSelectedFile();
        t.tipoCodice = (IDatiTipoCodice) jComboBoxTipiCodice.getSelectedItem();
        t.categoria = (IDatiCategoriaTreno) jComboBoxCategorie.getSelectedItem();
        t.con = new DBConnector(trenoBase.trenoMain.connection, trenoBase.scenario.idScenario);
        t.trenoBase = trenoBase;
        t.sup = this;
        ParserLogFrame2 log = new ParserLogFrame2();
        log.setVisible(true);
        t.log = log;
        t.start();
    }

    /**
     * Used by Cancel; the object given to getInstance in the constructor is passed to
     * TimetableFactory.release before the frame is disposed.
     */
    public void close() {
        TimetableFactory.release(this);
        dispose();
    }

    @Override
    public void dataRefreshed(FiltroTreni filtro) {
    }

    @Override
    public void aggiornaBottoneSalva() {
    }
}
