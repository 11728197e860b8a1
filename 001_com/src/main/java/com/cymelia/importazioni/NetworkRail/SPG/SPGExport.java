package com.cymelia.importazioni.NetworkRail.SPG;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.TimetableFactory;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiTipoCodice;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

/**
 * Esporta l'orario dello scenario in un file SPG.
 * <p>
 * The SPG format written here is the plainest working form: a header line, then one line per
 * passage of every train of the scenario, fields separated by ';': train number, passage number,
 * location code in the chosen code type, arrival time, departure time (HH:mm:ss, hours past 23
 * for times on the following day, empty when the passage has no such time) and the kind of
 * passage (TipoPassaggio.toCSV). Trains are written in train number order.
 */
public class SPGExport extends BaseFrame implements AscoltatoreDati, DocumentHandle {

    private static final String NOME_MODULO = "SPGExport";
    private static final String DIRECTORY = "Directory";
    private static final String TIPO_CODICE = "TipoCodice";
    private static final String SEPARATORE = ";";

    private TrenoBase trenoBase;
    private InterfacciaOrario interfacciaOrario;
    private ResourceBundle testi;
    private TipoCodiceComboBox tipoCodiceModel;
    private ParserLogFrame2 log;
    private ThreadEsportazione threadEsportazione = null;

    private JComboBox<IDatiTipoCodice> jComboBoxTipoCodice;
    private JLabel jLabelTipoCodice;
    private JButton jButtonOK;
    private JButton jButtonAnnulla;

    public SPGExport(TrenoBase trenoBase) {
        this.trenoBase = trenoBase;
        this.interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);
        try {
            testi = ResourceBundle.getBundle("com.cymelia.base.testi", TrenoMain.lingua);
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
                System.exit(0);
            }
        } catch (MissingResourceException e) {
            System.exit(0);
        }
        this.tipoCodiceModel = new TipoCodiceComboBox(interfacciaOrario.getDatiBase().getTipiCodice());
        initComponents();

        setTitle(testi.getString("MenuOrario.esportaOrarioSPG"));
        jLabelTipoCodice.setText(testi.getString("Generic.tipoCodice"));
        jButtonOK.setText(testi.getString("Generic.OK"));
        jButtonAnnulla.setText(testi.getString("Generic.Annulla"));

        Map<String, Object> dati = trenoBase.getScenarioData(NOME_MODULO);
        if (dati.get(TIPO_CODICE) instanceof Integer) {
            tipoCodiceModel.selectById((Integer) dati.get(TIPO_CODICE));
        }
        WindowPlacement.restoreWindow(this, dati);
    }

    private void initComponents() {
        jLabelTipoCodice = new JLabel();
        jComboBoxTipoCodice = new JComboBox<>();
        jButtonOK = new JButton();
        jButtonAnnulla = new JButton();

        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                close();
            }
        });

        jLabelTipoCodice.setText("Code type");
        jComboBoxTipoCodice.setModel(tipoCodiceModel);

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(evt -> jButtonOKActionPerformed());

        jButtonAnnulla.setText("Cancel");
        jButtonAnnulla.addActionListener(evt -> close());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabelTipoCodice)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jComboBoxTipoCodice, 0, 200, Short.MAX_VALUE))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jButtonOK)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jButtonAnnulla)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelTipoCodice)
                    .addComponent(jComboBoxTipoCodice, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonOK)
                    .addComponent(jButtonAnnulla))
                .addContainerGap())
        );
        pack();
    }

    final void jButtonOKActionPerformed() {
        // Only one export runs at a time; esporta clears the field when it ends.
        if (threadEsportazione != null) {
            return;
        }
        IDatiTipoCodice tipoCodice = tipoCodiceModel.getSelectedItem();
        if (tipoCodice == null) {
            Dialogs.showMessageWithType(this, "No code type selected", "SPG", Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }
        File file = chiediFile();
        if (file == null) {
            return;
        }
        threadEsportazione = new ThreadEsportazione(file, tipoCodice);
        threadEsportazione.start();
    }

    /**
     * Asks for the file to write; ".spg" is added to a name without it. Returns null when the user
     * cancels.
     */
    private File chiediFile() {
        JFileChooser chooser = new JFileChooser();
        chooser.setAcceptAllFileFilterUsed(true);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setFileFilter(new SimpleFileFilter("spg"));
        Map<String, Object> dati = trenoBase.getScenarioData(NOME_MODULO);
        if (dati.get(DIRECTORY) instanceof File) {
            chooser.setCurrentDirectory((File) dati.get(DIRECTORY));
        }
        if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        File file = chooser.getSelectedFile();
        if (!file.getName().toLowerCase().endsWith(".spg")) {
            file = new File(file.getAbsolutePath() + ".spg");
        }
        dati.put(DIRECTORY, file.getParentFile());
        return file;
    }

    class ThreadEsportazione extends Thread {
        private final File file;
        private final IDatiTipoCodice tipoCodice;

        ThreadEsportazione(File file, IDatiTipoCodice tipoCodice) {
            this.file = file;
            this.tipoCodice = tipoCodice;
        }

        @Override
        public void run() {
            esporta(file, tipoCodice);
        }
    }

    /**
     * Writes every train of the scenario to the file. A train that fails is logged and left out;
     * an I/O failure stops the export.
     */
    final void esporta(File file, IDatiTipoCodice tipoCodice) {
        int treniEsportati = 0;
        boolean errore = false;
        log = new ParserLogFrame2();
        try {
            List<TrenoRiferimento> treni = new ArrayList<>(interfacciaOrario.getTreni().getTreni());
            treni.sort(Comparator.comparing(treno -> String.valueOf(interfacciaOrario.getTreni().getNumeroTreno(treno))));

            setInCaricamento("Export SPG");
            setAnnullabile(false);
            setIndeterminate(false);
            setProgressoMassimo(treni.size());

            try (PrintStream out = new PrintStream(file, "UTF-8")) {
                out.println(String.join(SEPARATORE, "TrainNumber", "Pass", "Location", "Arrival", "Departure", "Type"));
                int progresso = 0;
                for (TrenoRiferimento treno : treni) {
                    setProgresso(++progresso);
                    String numero = interfacciaOrario.getTreni().getNumeroTreno(treno);
                    try {
                        List<String> righe = new ArrayList<>();
                        for (DatiPercorsoLocalita localita : interfacciaOrario.getTreni().getPercorso(treno)) {
                            righe.add(String.join(SEPARATORE,
                                    numero,
                                    Integer.toString(localita.passaggio),
                                    interfacciaOrario.getRete().getDescrizioneLocalita(localita.idLocalita, tipoCodice.getID()),
                                    formattaOra(localita.oraArrivo),
                                    formattaOra(localita.oraPartenza),
                                    localita.tipoPassaggio == null ? "" : localita.tipoPassaggio.toCSV()));
                        }
                        // A train is written only once all its lines are built, so a failing
                        // train leaves no partial lines in the file.
                        for (String riga : righe) {
                            out.println(riga);
                        }
                        treniEsportati++;
                    } catch (RuntimeException ex) {
                        log.logMessage("Error exporting train " + numero + ": " + ex.getMessage());
                    }
                }
                if (out.checkError()) {
                    throw new IOException("Error writing " + file.getPath());
                }
            }
        } catch (IOException ex) {
            errore = true;
            log.logMessage(ex.getMessage());
        } finally {
            threadEsportazione = null;
            sblocca();
            log.finish();
            if (errore) {
                Dialogs.showMessageWithType(this, "SPG export failed", "SPG", Dialogs.ERROR_MESSAGE_TYPE);
            } else {
                Dialogs.showMessageWithType(this, MessageFormat.format("SPG export completed: {0} trains written", treniEsportati), "SPG", Dialogs.INFORMATION_MESSAGE_TYPE);
            }
        }
    }

    /**
     * Seconds from midnight as HH:mm:ss; hours are not wrapped, so 90000 gives 25:00:00. Null gives
     * an empty field.
     */
    private static String formattaOra(Integer secondi) {
        if (secondi == null) {
            return "";
        }
        int s = secondi;
        return String.format("%02d:%02d:%02d", s / 3600, (s % 3600) / 60, s % 60);
    }

    @Override
    public void dataRefreshed(FiltroTreni filtro) {
    }

    @Override
    public void aggiornaBottoneSalva() {
    }

    @Override
    public void print() {
    }

    @Override
    public void save() {
    }

    @Override
    public void close() {
        super.closeTrenoFrame();
        Map<String, Object> dati = trenoBase.getScenarioData(NOME_MODULO);
        WindowPlacement.saveWindowState(this, dati);
        if (tipoCodiceModel.getSelectedItem() != null) {
            dati.put(TIPO_CODICE, tipoCodiceModel.getSelectedItem().getID());
        }
        TimetableFactory.isEditable(this);
        dispose();
    }
}
