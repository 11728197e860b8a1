/*
 * Shows a table of trains run without a plan, loaded either for one corridor or for one station.
 * The user picks a day range inside the scenario's dates and can narrow the query by tipo codice.
 * The constructor loads localized texts and builds the widgets. It then restores window geometry,
 * dates and selections from a per-scenario map keyed by the class's simple name, and fills the
 * corridor and station combos. Each Aggiorna button turns the dates into day offsets from the
 * scenario start, clears the table and runs a DBConnector query on a SwingWorker, whose done step
 * installs the result in the nested table model. Closing writes the current choices back to the
 * same map so the next opening restores them.
 */
package com.cymelia.circolato;

import com.michaelbaranov.microba.calendar.DatePicker;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.database.DateUtils2;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.TimetableFactory;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.DateRangeVetoPolicy;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.TableClipboardHandler;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiCorridoio;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

/**
 * Dialog che visualizza i treni con stato senza pianificato
 *
 */
public class CircolatoSenzaPianificatoViewer extends BaseFrame implements AscoltatoreDati, DocumentHandle {

    /**
     * Localized texts for titles and labels; the constructor exits the process if the bundle is
     * missing or its VersioneProgramma entry differs from TrenoMain.versioneProgramma.
     */
    ResourceBundle testi;

    private TrenoBase trenoBase;
    private SimpleDateFormat sdf;
    /**
     * Query object bound to the main connection and the current scenario id; both background loads
     * go through it.
     */
    DBConnector con;

    /**
     * Combo model of tipi codice; its selected id filters both queries and also decides which
     * description names each station in the locality combo.
     */
    TipoCodiceComboBox tipoCodiceModel;

    private boolean inizializzato;
    /**
     * Shared by the JTable, its row sorter and both workers, which replace its list and then fire
     * a data change.
     */
    CircolatoSenzaPianificatoViewerTableModel tableModel;

    /**
     * Station entry for the locality combo; the combo shows toString, so id 12 named Nord appears
     * as 12 - Nord, while sorting in refreshCorridoiLocalita uses nome alone.
     */
    public static class Stazione {

        int id;
        String nome;

        @Override
        public String toString() {
            return id + " - " + nome;
        }

        public String getName() {
            return nome;
        }

        public int getId() {
            return id;
        }

        public Stazione(int _key, String _name) {
            id = _key;
            nome = _name;
        }

    }

    /**
     * Corridor entry copied from an IDatiCorridoio; the combo shows only the name, and getId is
     * the value handed to the corridor query.
     */
    public static class Corridoio {

        private String name;
        private int id;

        @Override
        public String toString() {
            return name;
        }

        public String getName() {
            return name;
        }

        public int getId() {
            return id;
        }

        public Corridoio(IDatiCorridoio corridoio) {
            name = corridoio.getNomeCorridoio();
            this.id = corridoio.getID();
        }
    }

    /**
     * Builds only the widgets; no scenario, connection, texts, table model or tipo codice model
     * are set.
     */
    public CircolatoSenzaPianificatoViewer() {
        initComponents();
    }

    /**
     * Order matters here: the timetable interface is needed to build the tipo codice model, and
     * the table and tipo codice models must exist before initComponents hands them to the widgets.
     */
    public CircolatoSenzaPianificatoViewer(TrenoBase _trenoBase) {
        interfacciaOrario = TimetableFactory.getInstance(_trenoBase, this);
        trenoBase = _trenoBase;
        inizializzato = false;
        con = new DBConnector(trenoBase.trenoMain.connection, trenoBase.scenario.idScenario);
        try {
            testi = ResourceBundle.getBundle("com.cymelia.circolato.testi", TrenoMain.lingua);
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
                System.exit(0);
            }
        } catch (MissingResourceException e) {
            System.exit(0);
        }
        tableModel = new CircolatoSenzaPianificatoViewerTableModel(this);
        tipoCodiceModel = new TipoCodiceComboBox(interfacciaOrario.getDatiBase().getTipiCodice());
        initComponents();
        // Same dd/MM/yyyy pattern used to write and read the saved CircolatoDa and CircolatoA
        // strings.
        sdf = new SimpleDateFormat("dd/MM/yyyy");
        datePickerDa.setDateFormat(new SimpleDateFormat("dd/MM/yyyy"));
        datePickerDa.setShowNoneButton(false);
        datePickerA.setDateFormat(new SimpleDateFormat("dd/MM/yyyy"));
        datePickerA.setShowNoneButton(false);

        setTitle(testi.getString("CircolatoSenzaPianificatoViewer.titolo"));
        jLabelCorridoio.setText(testi.getString("CircolatoSenzaPianificatoViewer.corridoio"));
        jLabelLocalita.setText(testi.getString("CircolatoSenzaPianificatoViewer.localita"));
        jButtonAggiornaCorridoio.setText(testi.getString("CircolatoSenzaPianificatoViewer.aggiorna"));
        jButtonAggiornaLocalita.setText(testi.getString("CircolatoSenzaPianificatoViewer.aggiorna"));
        jLabelCircolatoDa.setText(testi.getString("CircolatoSenzaPianificatoViewer.circolatoDa"));
        jLabelCircolatoA.setText(testi.getString("CircolatoSenzaPianificatoViewer.circolatoA"));
        jLabelTipoCodice.setText(testi.getString("Generic.tipoCodice"));

        // Per-scenario store shared with formWindowClosing, jButtonAggiornaLocalitaActionPerformed
        // and refreshCorridoiLocalita.
        Map<String, Object> datiFinestra = _trenoBase.getScenarioData(CircolatoSenzaPianificatoViewer.class.getSimpleName());
        // Runs after initComponents has packed the frame, so pack does not override the restored
        // placement.
        WindowPlacement.restoreWindow(this, datiFinestra);

        // One policy instance limits both pickers to the scenario's start and end dates.
        DateRangeVetoPolicy dateRangeVeto = new DateRangeVetoPolicy(
                trenoBase.scenario.dataInizio,
                trenoBase.scenario.dataFine
        );
        datePickerDa.setVetoPolicy(dateRangeVeto);
        datePickerA.setVetoPolicy(dateRangeVeto);

        // If the veto policy rejects a stored start date, the picker falls back to the scenario
        // start, and a veto of that is logged. If the stored text cannot be parsed, the picker
        // keeps whatever date it already had.
        if (datiFinestra.get("CircolatoDa") != null) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                datePickerDa.setDate(sdf.parse(datiFinestra.get("CircolatoDa").toString()));
            } catch (PropertyVetoException ex) {
                try {
                    datePickerDa.setDate(_trenoBase.scenario.dataInizio);
                } catch (PropertyVetoException ex1) {
                    Logger.getLogger(CircolatoSenzaPianificatoViewer.class.getName()).log(Level.SEVERE, null, ex1);
                }
            } catch (ParseException ex) {
            }
        } else {
            try {
                datePickerDa.setDate(_trenoBase.scenario.dataInizio);
            } catch (PropertyVetoException ex) {
            }
        }
        // The end date follows the same rules, falling back to the scenario end.
        if (datiFinestra.get("CircolatoA") != null) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                datePickerA.setDate(sdf.parse(datiFinestra.get("CircolatoA").toString()));
            } catch (PropertyVetoException ex) {
                try {
                    datePickerA.setDate(_trenoBase.scenario.dataFine);
                } catch (PropertyVetoException ex1) {
                    Logger.getLogger(CircolatoSenzaPianificatoViewer.class.getName()).log(Level.SEVERE, null, ex1);
                }

            } catch (ParseException ex) {
            }
        } else {
            try {
                datePickerA.setDate(_trenoBase.scenario.dataFine);
            } catch (PropertyVetoException ex) {
            }
        }
        // Columns 0 to 2 hold strings and sort ignoring case, so alfa and Beta order as alfa,
        // Beta. Column 3 holds Integer counts and sorts numerically, matching the model's column
        // classes.
        TableRowSorter<CircolatoSenzaPianificatoViewerTableModel> sorter = new TableRowSorter<>(tableModel);
        sorter.setComparator(0, String.CASE_INSENSITIVE_ORDER);
        sorter.setComparator(1, String.CASE_INSENSITIVE_ORDER);
        sorter.setComparator(2, String.CASE_INSENSITIVE_ORDER);
        sorter.setComparator(3, Comparator.naturalOrder());
        jTable.setRowSorter(sorter);

        // A missing key or a value that is not an Integer throws here; the exception is swallowed
        // and the combo keeps its default selection.
        try {
            int idTipoCodice = (int) datiFinestra.get("TipoCodice");
            tipoCodiceModel.selectById(idTipoCodice);
        } catch (Exception e) {
        }

        // Runs after the tipo codice selection is restored, because station names depend on the
        // selected id.
        refreshCorridoiLocalita();

        inizializzato = true;
        TableClipboardHandler clipboardHandler = new TableClipboardHandler(jTable); // serve per copiare le tabella

        // The handler never reads its event, so passing null rebuilds the corridor and station
        // lists through the same path a user change takes.
        jComboBoxTipiCodiceItemStateChanged(null);

    }

    /**
     * *
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        jTable = new JTable();
        jLabelCorridoio = new JLabel();
        jComboCorridoi = new JComboBox<>();
        jLabelCircolatoDa = new JLabel();
        jLabelCircolatoA = new JLabel();
        jButtonAggiornaCorridoio = new JButton();
        jLabelTipoCodice = new JLabel();
        jComboBoxTipiCodice = new JComboBox<>();
        datePickerDa = new DatePicker();
        datePickerA = new DatePicker();
        jProgressBar1 = new JProgressBar();
        jLabelLocalita = new JLabel();
        jComboStazioni = new JComboBox<>();
        jButtonAggiornaLocalita = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        // Closing the window goes through formWindowClosing, which saves state and then disposes.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jScrollPane1.setBorder(BorderFactory.createEtchedBorder());

        // In the scenario constructor tableModel already exists at this point, so the table gets a
        // live model.
        jTable.setModel(tableModel);
        jScrollPane1.setViewportView(jTable);

        jLabelCorridoio.setText("Corridoio");

        jComboCorridoi.setModel(comboBoxCorridoiModel);

        jLabelCircolatoDa.setText("Dal");

        jLabelCircolatoA.setText("Al");

        jButtonAggiornaCorridoio.setText("Aggiorna");
        jButtonAggiornaCorridoio.setToolTipText("");
        jButtonAggiornaCorridoio.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonAggiornaCorridoioActionPerformed(evt);
            }
        });

        jLabelTipoCodice.setText("jLabel2");

        jComboBoxTipiCodice.setModel(tipoCodiceModel);
        // Swing notifies item listeners for both the deselected and the selected item, so one
        // change of tipo codice rebuilds the lists on each of the two events.
        jComboBoxTipiCodice.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                jComboBoxTipiCodiceItemStateChanged(evt);
            }
        });

        jLabelLocalita.setText("Località");

        jComboStazioni.setModel(comboBoxStazioniModel);

        jButtonAggiornaLocalita.setText("Aggiorna");
        jButtonAggiornaLocalita.setToolTipText("");
        jButtonAggiornaLocalita.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonAggiornaLocalitaActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jScrollPane1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 589, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addComponent(jLabelTipoCodice)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jComboBoxTipiCodice, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jProgressBar1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addGap(14, 14, 14)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(jLabelCorridoio)
                            .addComponent(jLabelLocalita, GroupLayout.PREFERRED_SIZE, 53, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jComboCorridoi, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButtonAggiornaCorridoio, GroupLayout.PREFERRED_SIZE, 114, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jLabelCircolatoDa))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jComboStazioni, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButtonAggiornaLocalita, GroupLayout.PREFERRED_SIZE, 114, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jLabelCircolatoA)))
                        .addGap(4, 4, 4)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(datePickerDa, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(datePickerA, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(11, 11, 11)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabelCorridoio)
                        .addComponent(jComboCorridoi, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabelCircolatoDa)
                        .addComponent(jButtonAggiornaCorridoio))
                    .addComponent(datePickerDa, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabelCircolatoA)
                        .addComponent(jLabelLocalita)
                        .addComponent(jComboStazioni, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jButtonAggiornaLocalita))
                    .addComponent(datePickerA, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 280, Short.MAX_VALUE)
                .addGap(8, 8, 8)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabelTipoCodice)
                        .addComponent(jComboBoxTipiCodice, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addComponent(jProgressBar1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap()
            )
        );

        // Sizes the frame to the layout's preferred sizes; 589 and 280 are the table area's
        // preferred width and height.
        pack();
    }// </editor-fold>                        

    /**
     * Loads trains for the selected corridor. The picker dates become day offsets from the
     * scenario start through DateUtils2.daysBetween, and the worker captures these locals. A
     * corridor must be selected, since getSelectedItem returns null when the combo is empty.
     */
    final void jButtonAggiornaCorridoioActionPerformed(ActionEvent evt) {
        int giornoInizio = DateUtils2.daysBetween(trenoBase.scenario.dataInizio, datePickerDa.getDate());
        int giornoFine = DateUtils2.daysBetween(trenoBase.scenario.dataInizio, datePickerA.getDate());
        Corridoio corridoioSel = (Corridoio) comboBoxCorridoiModel.getSelectedItem();
        final int id = corridoioSel.getId();

        // Empties the table before the load starts, so rows from a previous query are not shown
        // while the new one runs.
        tableModel.listaDatiCircolato = Collections.emptyList();
        tableModel.fireTableDataChanged();

        SwingWorker<List<TrenoCircolatoSenzaPianificato>, Integer> worker;

        worker = new SwingWorker<List<TrenoCircolatoSenzaPianificato>, Integer>() {
            @Override
            protected List<TrenoCircolatoSenzaPianificato> doInBackground() {
                // Runs off the event thread; the tipo codice id is read when the worker runs, not
                // when the button was pressed.
                return con.leggiTreniSenzaPianificatoCorridoio(id, giornoInizio, giornoFine, tipoCodiceModel.getSelectedId());
            }

            @Override
            protected void done() {
                try {
                    tableModel.listaDatiCircolato = get();
                    tableModel.fireTableDataChanged();
                    jProgressBar1.setIndeterminate(false);

                } catch (InterruptedException | ExecutionException ex) {
                    Logger.getLogger(CircolatoSenzaPianificatoViewer.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        };
        // Set before execute so the bar is already moving when the query begins.
        jProgressBar1.setIndeterminate(true);
        worker.execute();

    }

    /**
     * Ignores its event argument, which lets the constructor call it with null.
     */
    final void jComboBoxTipiCodiceItemStateChanged(ItemEvent evt) {
        refreshCorridoiLocalita();
    }

    /**
     * Saves the dialog's state to the per-scenario map and disposes the window; close also reaches
     * it, with a null event.
     */
    final void formWindowClosing(WindowEvent evt) {
        Map<String, Object> datiFinestra = trenoBase.getScenarioData(CircolatoSenzaPianificatoViewer.class.getSimpleName());
        datiFinestra.put("TipoCodice", tipoCodiceModel.getSelectedId());

        // Wrapped so that an empty corridor combo, whose selected item is null, only skips storing
        // Corridoio.
        try {
            Corridoio corridoioSel = (Corridoio) comboBoxCorridoiModel.getSelectedItem();
            final int id = corridoioSel.getId();
            datiFinestra.put("Corridoio", id);
        } catch (Exception e) {
        }
        // Stored as dd/MM/yyyy strings, the form the constructor parses back.
        datiFinestra.put("CircolatoDa", sdf.format(datePickerDa.getDate()));
        datiFinestra.put("CircolatoA", sdf.format(datePickerA.getDate()));

        WindowPlacement.saveWindowState(this, datiFinestra);
        // Releases this window from TimetableFactory, which received it in the constructor's
        // getInstance call.
        TimetableFactory.unregisterWindow(this);

        this.dispose();
    }

    /**
     * Same flow as the corridor load, but keyed by the selected station id and run through
     * leggiTreniSenzaPianificatoStazione.
     */
    final void jButtonAggiornaLocalitaActionPerformed(ActionEvent evt) {
        int giornoInizio = DateUtils2.daysBetween(trenoBase.scenario.dataInizio, datePickerDa.getDate());
        int giornoFine = DateUtils2.daysBetween(trenoBase.scenario.dataInizio, datePickerA.getDate());
        Stazione stazioneSel = (Stazione) comboBoxStazioniModel.getSelectedItem();
        final int id = stazioneSel.getId();

        tableModel.listaDatiCircolato = Collections.emptyList();
        tableModel.fireTableDataChanged();

        SwingWorker<List<TrenoCircolatoSenzaPianificato>, Integer> worker;
        worker = new SwingWorker<List<TrenoCircolatoSenzaPianificato>, Integer>() {
            @Override
            protected List<TrenoCircolatoSenzaPianificato> doInBackground() {
                return con.leggiTreniSenzaPianificatoStazione(id, giornoInizio, giornoFine, tipoCodiceModel.getSelectedId());
            }

            @Override
            protected void done() {
                try {
                    tableModel.listaDatiCircolato = get();
                    tableModel.fireTableDataChanged();
                    jProgressBar1.setIndeterminate(false);
                } catch (InterruptedException | ExecutionException ex) {
                    Logger.getLogger(CircolatoSenzaPianificatoViewer.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        };
        jProgressBar1.setIndeterminate(true);
        worker.execute();

        // Records the query parameters in the scenario map as soon as the worker starts, without
        // waiting for its result.
        Map<String, Object> datiFinestra = trenoBase.getScenarioData(CircolatoSenzaPianificatoViewer.class.getSimpleName());
        datiFinestra.put("TipoCodice", Integer.toString(tipoCodiceModel.getSelectedId()));
        datiFinestra.put("Localita", id);
        datiFinestra.put("CircolatoDa", sdf.format(datePickerDa.getDate()));
        datiFinestra.put("CircolatoA", sdf.format(datePickerA.getDate()));
    }

    /**
     * Rebuilds both combos from the timetable infrastructure and reselects the items whose ids
     * were saved. Stored ids are read back with an int cast, so they must be Integer values.
     */
    private void refreshCorridoiLocalita() {

        Map<String, Object> datiFinestra = trenoBase.getScenarioData(CircolatoSenzaPianificatoViewer.class.getSimpleName());
        // With -1 or an id that matches nothing, no explicit selection is made.
        // DefaultComboBoxModel then selects the first element added after removeAllElements, which
        // is the first in sorted order.
        int idCorridoio = -1;

        if (datiFinestra.get("Corridoio") != null) {
            idCorridoio = (int) datiFinestra.get("Corridoio");
        }
        comboBoxCorridoiModel.removeAllElements();
        List<Corridoio> corridoi = new java.util.ArrayList<>();
        for (IDatiCorridoio corridoio : interfacciaOrario.getInfrastruttura().getCorridoi().values()) {
            corridoi.add(new Corridoio(corridoio));
        }
        // Sorted by name in natural String order, which is case-sensitive, so Zeta sorts before
        // alfa.
        Collections.sort(corridoi, Comparator.comparing(Corridoio::getName));
        for (Corridoio corridoio : corridoi) {
            comboBoxCorridoiModel.addElement(corridoio);
            if (idCorridoio == corridoio.getId()) {
                comboBoxCorridoiModel.setSelectedItem(corridoio);
            }
        }

        int idStazione = -1;
        if (datiFinestra.get("Localita") != null) {
            idStazione = (int) datiFinestra.get("Localita");
        }
        // Stations follow the same reselection pattern as corridors, including the -1 default.
        comboBoxStazioniModel.removeAllElements();
        List<Stazione> stazioni = new java.util.ArrayList<>();
        for (Map.Entry<Integer, DatiLocalita> entry : interfacciaOrario.getInfrastruttura().getLocalita().entrySet()) {
            int id = entry.getKey();
            DatiLocalita datiLocalita = entry.getValue();
            // questo pezzo di codice serve per la localita da visualizzare
            // in questo caso non importa la localita con nome che ha il codice del tipo codice
            // ma, se esiste, scegliamo la descrizione dello stesso tipo
            // altrimenti, prendiamo il nome di altre localita
            String nome = datiLocalita.mappaDescrizioni.get(tipoCodiceModel.getSelectedId());
            // Example: with descriptions {1: A, 2: B} and tipo 2 selected the name is B. With tipo
            // 3 it is whichever value the map iterates first. With no descriptions nome stays
            // null.
            if ((nome == null) && (!datiLocalita.mappaDescrizioni.isEmpty())) {
                nome = datiLocalita.mappaDescrizioni.values().iterator().next();
            }
            stazioni.add(new Stazione(id, nome));
        }
        // Null names are ordered last, so a station without any description sorts at the end.
        Collections.sort(stazioni, Comparator.comparing(Stazione::getName, Comparator.nullsLast(Comparator.naturalOrder())));
        for (Stazione stazione : stazioni) {
            comboBoxStazioniModel.addElement(stazione);
            if (idStazione == stazione.id) {
                comboBoxStazioniModel.setSelectedItem(stazione);
            }
        }
    }

    // Variables declaration - do not modify
    private DatePicker datePickerA;
    private DatePicker datePickerDa;
    private JButton jButtonAggiornaCorridoio;
    private JButton jButtonAggiornaLocalita;
    private JComboBox jComboBoxTipiCodice;
    private JComboBox<Corridoio> jComboCorridoi;
    private JComboBox<Stazione> jComboStazioni;
    private JLabel jLabelCircolatoA;
    private JLabel jLabelCircolatoDa;
    private JLabel jLabelCorridoio;
    private JLabel jLabelLocalita;
    private JLabel jLabelTipoCodice;
    /**
     * Package-visible; indeterminate while a worker runs and switched back once its result is
     * installed.
     */
    JProgressBar jProgressBar1;
    private JScrollPane jScrollPane1;
    private JTable jTable;
    /**
     * Field initializers, so both combo models exist before initComponents runs in either
     * constructor.
     */
    private final DefaultComboBoxModel<Corridoio> comboBoxCorridoiModel = new DefaultComboBoxModel<>();
    private final DefaultComboBoxModel<Stazione> comboBoxStazioniModel = new DefaultComboBoxModel<>();
    // End of variables declaration

    private InterfacciaOrario interfacciaOrario;

    @Override
    public void print() {
    }

    @Override
    public void save() {
    }

    /**
     * Closing through the DocumentHandle interface takes the same save-and-dispose path as the
     * window's close button.
     */
    @Override
    public void close() {
        formWindowClosing(null);
    }

    @Override
    public void dataRefreshed(FiltroTreni _filtroTreni) {
    }

    @Override
    public void aggiornaBottoneSalva() {
    }

    /**
     * Read-only model over the list the viewer's workers install, with four columns fixed by
     * nomeColonne and clsTypes.
     */
    static class CircolatoSenzaPianificatoViewerTableModel extends AbstractTableModel {

        private final CircolatoSenzaPianificatoViewer cc;

        /**
         * Loaded once when the class initializes, in the language TrenoMain.lingua holds at that
         * moment.
         */
        private static final ResourceBundle testi = ResourceBundle.getBundle("com.cymelia.circolato.testi", TrenoMain.lingua);

        private final String[] nomeColonne = {
            testi.getString("CircolatoSenzaPianificatoViewer.treno"),
            testi.getString("CircolatoSenzaPianificatoViewer.orario"),
            testi.getString("CircolatoSenzaPianificatoViewer.stato"),
            testi.getString("CircolatoSenzaPianificatoViewer.pm")};

        /**
         * Column classes the JTable uses to pick renderers; the last column is Integer, which fits
         * the numeric comparator set on the sorter.
         */
        private final Class[] clsTypes = {
            String.class, String.class, String.class, Integer.class
        };

        /**
         * The viewer replaces this list as a whole and never edits it in place; during a load it
         * holds an immutable empty list.
         */
        List<TrenoCircolatoSenzaPianificato> listaDatiCircolato;

        public CircolatoSenzaPianificatoViewerTableModel(CircolatoSenzaPianificatoViewer _cc) {
            cc = _cc;
            listaDatiCircolato = new java.util.ArrayList<>();
        }

        @Override
        public int getRowCount() {
            // Null-safe, so the table shows no rows if the list is unset.
            if (listaDatiCircolato == null) {
                return 0;
            } else {
                return listaDatiCircolato.size();
            }
        }

        @Override
        public int getColumnCount() {
            return nomeColonne.length;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // Returns null for a row index past the end of the current list instead of throwing.
            if (rowIndex >= listaDatiCircolato.size()) {
                return null;
            }
            TrenoCircolatoSenzaPianificato dati = listaDatiCircolato.get(rowIndex);
            // Example: column 3 of a row returns its conteggio, which sorts numerically; any index
            // past 3 returns null.
            switch (columnIndex) {
                case 0:
                    return dati.nome;
                case 1:
                    return dati.localitaOrigine;
                case 2:
                    return dati.localitaDestinazione;
                case 3:
                    return dati.conteggio;

                default:
                    return null;

            }
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        }

        @Override
        public String getColumnName(int columnIndex) {
            // No bounds check; JTable only asks for the indices 0 to 3 that getColumnCount allows.
            return nomeColonne[columnIndex];
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Every cell is read-only, so editing in the table never reaches setValueAt.
            return false;
        }

        @Override
        public Class<?> getColumnClass(int jColumnIndex) {
            return clsTypes[jColumnIndex];
        }

    }

}
