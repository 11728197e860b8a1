/*
 * Window that lists the platform assignments at one station and lets them be filtered, exported,
 * and replaced from a CSV file. The station, code type, collection, train and day filters all meet
 * in applyFilters, which asks PlatformTableModel for the station's rows and then drops the rows
 * that do not run on the chosen day. importCsv fills the model's pending map mapTrenoPiazzamento,
 * and onApplyAction writes that map into the timetable, clears it and reloads the table. The
 * chosen code type, station and window placement are kept in the scenario data under
 * TabellaPiazzamenti: the constructor reads them and close writes them back.
 */
package com.cymelia.editor;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.ErroreComposizione;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.database.DateUtils2;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TrenoPassaggio;
import com.cymelia.strutture.TrenoPassaggioCorrispondenza;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.WindowConstants;

/**
 * Tabella dei piazzamenti (M53) di una stazione: per ogni riga i treni in arrivo, il binario e i
 * treni in partenza. Filtri per collezione, per treno, per giorno e sui soli attestamenti;
 * esportazione CSV per la simulazione e importazione CSV dei piazzamenti.
 */
public class PlatformTableFrame extends BaseFrame implements AscoltatoreDati, DocumentHandle {

    private final TrenoBase trenoBase;
    private final ResourceBundle testi;
    private final InterfacciaOrario interfacciaOrario;
    /**
     * Shared by the code-type combo and every name lookup, so station and platform names are all
     * read in the same code type.
     */
    private final TipoCodiceComboBox tipoCodiceModel;
    /**
     * On each reload its selected collection IDs are passed to the table model as a filter.
     */
    private final CollectionFilterComboModel collezioniModel = new CollectionFilterComboModel();
    private final PlatformTableModel tableModel;
    /** Stazioni elencate nel combo, per nome nel tipo codice corrente. */
    private final Map<String, DatiLocalita> stazioni = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    private final JComboBox<IDatiTipoCodice> jComboBoxTipoCodice = new JComboBox<>();
    private final JComboBox<String> jComboBoxStazione = new JComboBox<>();
    private final JComboBox jComboBoxCollezioni = new JComboBox();
    private final JCheckBox jCheckBoxFiltroTreno = new JCheckBox();
    private final JTextField jTextFieldTreno = new JTextField(8);
    private final JCheckBox jCheckBoxFiltroData = new JCheckBox();
    private final JSpinner jSpinnerData;
    private final JCheckBox jCheckBoxSoloAttestamenti = new JCheckBox();
    private final JTable jTable = new JTable();

    public PlatformTableFrame(TrenoBase trenoBase) {
        this.trenoBase = trenoBase;
        this.testi = trenoBase.bundle;
        this.interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);
        this.tipoCodiceModel = new TipoCodiceComboBox(interfacciaOrario.getAnagrafica().getTipiCodice());
        this.tableModel = new PlatformTableModel(testi, interfacciaOrario);
        Date inizio = trenoBase.scenario.dataInizio;
        // Dates can be picked only within the scenario and step by day; the spinner starts on the
        // first scenario day.
        this.jSpinnerData = new JSpinner(new SpinnerDateModel(inizio, inizio, trenoBase.scenario.dataFine, Calendar.DAY_OF_MONTH));

        // The restore order matters. The code type is set before the stations are listed, so their
        // names match it, and the saved station is selected only after the list exists.
        Map<String, Object> settings = trenoBase.getScenarioData("TabellaPiazzamenti");
        if (settings.get("TipoCodice") != null) {
            tipoCodiceModel.selectById(Integer.parseInt(settings.get("TipoCodice").toString()));
        }
        initComponents();
        setTitle(testi.getString("TabellaPiazzamenti.titolo"));
        reloadStazioni();
        collezioniModel.reload(interfacciaOrario.getCompositionStore().getCollections().values(),
                interfacciaOrario.getCompositionStore().getCollectionGroups().values());
        if (settings.get("Stazione") != null) {
            // A saved name that is no longer in the list leaves the selection unchanged, because
            // the combo is not editable.
            jComboBoxStazione.setSelectedItem(settings.get("Stazione").toString());
        }
        WindowPlacement.restoreWindow(this, settings);
        // First fill of the table, using the restored choices.
        applyFilters(null);
    }

    private void initComponents() {
        // Closing from the title bar is left to the window listener added next.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new PlatformTableFrameWindowListener(this));

        jComboBoxTipoCodice.setModel(tipoCodiceModel);
        // Station names depend on the code type, so the list is rebuilt before the filters run
        // again.
        jComboBoxTipoCodice.addActionListener(e -> {
            reloadStazioni();
            applyFilters(e);
        });
        jComboBoxStazione.addActionListener(new ApplyFiltersListener(this));
        jComboBoxCollezioni.setModel(collezioniModel);
        jComboBoxCollezioni.addActionListener(new CollectionFilterListener(this));
        jCheckBoxFiltroTreno.setText(testi.getString("TabellaPiazzamenti.filtroTreno"));
        jCheckBoxFiltroTreno.addItemListener(new OpzioneFiltroListener(this));
        // The train field and the date spinner stay disabled until their filter box is ticked.
        jTextFieldTreno.setEnabled(false);
        jCheckBoxFiltroData.setText(testi.getString("TabellaPiazzamenti.filtroData"));
        jCheckBoxFiltroData.addActionListener(new DateFilterToggleListener(this));
        jSpinnerData.setEditor(new JSpinner.DateEditor(jSpinnerData, "dd/MM/yyyy"));
        jSpinnerData.setEnabled(false);
        jCheckBoxSoloAttestamenti.setText(testi.getString("TabellaPiazzamenti.soloAttestamenti"));
        jCheckBoxSoloAttestamenti.addItemListener(new SoloAttestamentiListener(this));

        JButton jButtonFiltra = new JButton(testi.getString("TabellaPiazzamenti.applicaFiltri"));
        jButtonFiltra.addActionListener(new ApplyFiltersListener(this));
        JButton jButtonEsporta = new JButton(testi.getString("TabellaPiazzamenti.esportaSimulazione"));
        jButtonEsporta.addActionListener(new ExportSimulationCsvListener(this));
        JButton jButtonImporta = new JButton(testi.getString("TabellaPiazzamenti.importaCsv"));
        jButtonImporta.addActionListener(new ImportCsvListener2(this));
        JButton jButtonApplica = new JButton(testi.getString("TabellaPiazzamenti.applica"));
        jButtonApplica.addActionListener(new ApplyActionListener(this));
        // Apply writes to the timetable, so it is off in a read-only scenario; onApplyAction
        // checks the same flag too.
        jButtonApplica.setEnabled(trenoBase.scenario.editabile);
        JButton jButtonChiudi = new JButton(testi.getString("TabellaPiazzamenti.chiudi"));
        jButtonChiudi.addActionListener(new CloseActionListener(this));

        JPanel filtri = new JPanel(new FlowLayout(FlowLayout.LEFT));
        filtri.add(new JLabel(testi.getString("Generic.tipoCodice")));
        filtri.add(jComboBoxTipoCodice);
        filtri.add(new JLabel(testi.getString("TabellaPiazzamenti.stazione")));
        filtri.add(jComboBoxStazione);
        filtri.add(new JLabel(testi.getString("TabellaPiazzamenti.collezione")));
        filtri.add(jComboBoxCollezioni);
        filtri.add(jCheckBoxFiltroTreno);
        filtri.add(jTextFieldTreno);
        filtri.add(jCheckBoxFiltroData);
        filtri.add(jSpinnerData);
        filtri.add(jCheckBoxSoloAttestamenti);
        filtri.add(jButtonFiltra);
        JPanel bottoni = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        bottoni.add(jButtonEsporta);
        bottoni.add(jButtonImporta);
        bottoni.add(jButtonApplica);
        bottoni.add(jButtonChiudi);

        jTable.setModel(tableModel);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(filtri, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(jTable), BorderLayout.CENTER);
        getContentPane().add(bottoni, BorderLayout.SOUTH);
        pack();
    }

    /**
     * Fills the station combo with every location named in the current code type, sorted by name.
     */
    private void reloadStazioni() {
        // The current choice is remembered by name, so it survives the rebuild if the station
        // still has that name.
        Object selezionata = jComboBoxStazione.getSelectedItem();
        stazioni.clear();
        // Locations with no name in this code type are left out. When two names are equal apart
        // from case, only the later location is kept.
        for (DatiLocalita localita : interfacciaOrario.getRete().getLocalita().values()) {
            String nome = localita.getDescrizione(tipoCodiceModel.getSelectedItem());
            if (nome != null) {
                stazioni.put(nome, localita);
            }
        }
        jComboBoxStazione.removeAllItems();
        for (String nome : stazioni.keySet()) {
            jComboBoxStazione.addItem(nome);
        }
        if (selezionata != null) {
            jComboBoxStazione.setSelectedItem(selezionata);
        }
    }

    /**
     * Reloads the rows of the selected station with the current filters. An unreadable train id
     * with the train filter on leaves the table unchanged.
     */
    final void applyFilters(ActionEvent evt) {
        // If no station is selected, or the name is not in the map, the table is left as it was.
        DatiLocalita localita = jComboBoxStazione.getSelectedItem() == null ? null : stazioni.get(jComboBoxStazione.getSelectedItem().toString());
        if (localita == null) {
            return;
        }
        Integer idTreno = null;
        // A ticked box with an empty field means no train filter. For example, " 123 " filters on
        // train 123, while "12a" shows an error and stops.
        if (jCheckBoxFiltroTreno.isSelected() && !jTextFieldTreno.getText().trim().isEmpty()) {
            try {
                idTreno = Integer.valueOf(jTextFieldTreno.getText().trim());
            } catch (NumberFormatException ex) {
                Dialogs.showMessageWithType(this, testi.getString("TabellaPiazzamenti.trenoNonValido"), "", Dialogs.ERROR_MESSAGE_TYPE);
                return;
            }
        }
        Set<Integer> filtri = collezioniModel.selectedCollectionIds();
        // The model reloads the station's rows using the code type, train and collection filters;
        // the day filter is applied afterwards, directly on its lists.
        tableModel.setStation(localita, tipoCodiceModel.getSelectedItem(), idTreno, filtri);
        if (jCheckBoxFiltroData.isSelected()) {
            // Only the rows with at least one passage running on the chosen day stay.
            int giorno = DateUtils2.daysBetween(trenoBase.scenario.dataInizio, (Date) jSpinnerData.getValue());
            // Both lists are trimmed directly, so the model has to be told afterwards that its
            // data changed.
            tableModel.righe.removeIf(riga -> !circolaNelGiorno(riga, giorno));
            tableModel.righeNoTransito.removeIf(riga -> !circolaNelGiorno(riga, giorno));
            tableModel.fireTableDataChanged();
        }
    }

    /**
     * Returns true as soon as one arriving or departing passage of the row runs on that day; a row
     * with both lists empty is dropped.
     */
    private boolean circolaNelGiorno(PlatformRow riga, int giorno) {
        for (TrenoPassaggioCorrispondenza tpc : riga.arrivals) {
            if (interfacciaOrario.getTrainQuery().isPassageOnDay(tpc.getIDTreno(), giorno, tpc.getPassaggio())) {
                return true;
            }
        }
        for (TrenoPassaggioCorrispondenza tpc : riga.departures) {
            if (interfacciaOrario.getTrainQuery().isPassageOnDay(tpc.getIDTreno(), giorno, tpc.getPassaggio())) {
                return true;
            }
        }
        return false;
    }

    final void onCollectionFilterChanged(ActionEvent evt) {
        applyFilters(evt);
    }

    final void onOpzioneFiltroChanged(ItemEvent evt) {
        jTextFieldTreno.setEnabled(jCheckBoxFiltroTreno.isSelected());
        applyFilters(null);
    }

    final void onDateFilterToggled(ActionEvent evt) {
        jSpinnerData.setEnabled(jCheckBoxFiltroData.isSelected());
        applyFilters(evt);
    }

    final void onSoloAttestamentiChanged(ItemEvent evt) {
        // Only switches which row list the model shows; the filters are not run again.
        tableModel.setOnlyArrivals(tipoCodiceModel.getSelectedItem(), jCheckBoxSoloAttestamenti.isSelected());
    }

    private File chooseCsv(boolean save) {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setMultiSelectionEnabled(false);
        // Only .csv files are offered.
        fileChooser.setAcceptAllFileFilterUsed(false);
        SimpleFileFilter.addFilters(fileChooser, ".csv");
        int ret = save ? fileChooser.showSaveDialog(this) : fileChooser.showOpenDialog(this);
        if (ret != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        File file = fileChooser.getSelectedFile();
        // On save a missing extension is added, checked without regard to case: "out" becomes
        // "out.csv", while "out.CSV" stays as it is.
        if (save && !file.getName().toLowerCase().endsWith(".csv")) {
            file = new File(file.getPath() + ".csv");
        }
        return file;
    }

    /**
     * Writes the rows shown, one a line: arriving trains, their visit counts, arrival times,
     * origins and times of departure from there, the platform, then departing trains, their visit
     * counts, departure times, destinations and times of arrival there. Lists inside a field are comma separated, fields are separated by ';'.
     */
    final void exportSimulationCsv(ActionEvent evt) {
        File file = chooseCsv(true);
        if (file == null) {
            return;
        }
        try (BufferedWriter out = new BufferedWriter(new FileWriter(file))) {
            // Writes the list the model is showing: righeNoTransito when soloAttestamenti is on,
            // and righe otherwise.
            for (PlatformRow r : tableModel.soloAttestamenti ? tableModel.righeNoTransito : tableModel.righe) {
                // Eleven fields per line, in the order the method comment lists.
                out.write(String.join(";", r.getArrivalTrainIds(), r.getArrivalPositions(), r.getArrivalTimes(),
                        r.getArrivalStationNames(), r.getArrivalOriginDepartureTimes(), r.getBinarioDescription(),
                        r.getDepartureTrainIds(), r.getDeparturePositions(), r.getDepartureTimes(),
                        r.getDepartureDestinationStations(), r.getDepartureDestinationArrivalTimes()));
                out.newLine();
            }
        } catch (IOException ex) {
            // A write error is logged and then reported to the user.
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            Dialogs.showMessageWithType(this, testi.getString("TabellaPiazzamenti.erroreFile"), "", Dialogs.ERROR_MESSAGE_TYPE);
        }
    }

    /**
     * Reads platform assignments for the shown station: each line holds a train code and a
     * platform description separated by ';'. Every passage of that train in the table gets the
     * platform; the assignments are kept until Apply writes them.
     */
    final void importCsv(ActionEvent evt) {
        File file = chooseCsv(false);
        if (file == null) {
            return;
        }
        // Platforms are looked up at the station shown; if there is none, nothing is read.
        DatiLocalita localita = stazioni.get(String.valueOf(jComboBoxStazione.getSelectedItem()));
        if (localita == null) {
            return;
        }
        IDatiTipoCodice tipoCodice = tipoCodiceModel.getSelectedItem();
        // Maps platform names in the current code type to their IDs, matched without regard to
        // case; if two platforms share a name, the later ID is kept.
        Map<String, Integer> binariPerNome = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        Map<Integer, DatiBinario> binari = interfacciaOrario.getRete().getBinari(localita.getID());
        if (binari != null) {
            for (Map.Entry<Integer, DatiBinario> b : binari.entrySet()) {
                binariPerNome.put(b.getValue().getDescrizione(tipoCodice), b.getKey());
            }
        }
        int scartate = 0;
        // Earlier pending assignments are dropped, so each import replaces the previous one; on a
        // read error the assignments read so far remain.
        tableModel.mapTrenoPiazzamento.clear();
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            String riga;
            while ((riga = in.readLine()) != null) {
                // For example, "1234;3" assigns the platform named 3 to train code 1234. Fields
                // after the second are ignored, and a line such as "1234;" splits into one field
                // and is discarded.
                String[] campi = riga.split(";");
                Integer idBinario = campi.length < 2 ? null : binariPerNome.get(campi[1].trim());
                // A line counts as discarded when it lacks a platform, names an unknown one, or
                // matches no passage in the table.
                if (idBinario == null || !assegnaBinario(campi[0].trim(), idBinario)) {
                    scartate++;
                }
            }
        } catch (IOException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            Dialogs.showMessageWithType(this, testi.getString("TabellaPiazzamenti.erroreFile"), "", Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }
        // The first number is the count of passages given a platform, not of lines read, since one
        // line can cover several passages.
        Dialogs.showMessageWithType(this, MessageFormat.format(testi.getString("TabellaPiazzamenti.importazioneCompletata"),
                tableModel.mapTrenoPiazzamento.size(), scartate), "", Dialogs.INFORMATION_MESSAGE_TYPE);
    }

    /**
     * Records the platform for every passage of the table whose train code is the given one.
     */
    private boolean assegnaBinario(String codiceTreno, int idBinario) {
        // Searches righe, the full row list, even when the table shows righeNoTransito.
        boolean trovato = false;
        for (PlatformRow r : tableModel.righe) {
            for (TrenoPassaggioCorrispondenza tpc : r.arrivals) {
                // For an arrival the code is taken at the previous passage index, and for a
                // departure at the passage itself. A passage found in several rows is stored only
                // once, keyed by train and passage.
                if (codiceTreno.equals(interfacciaOrario.getTrainData().getNumeroTrenoAPassaggio(tpc.getIDTreno(), tpc.getPassaggio() - 1))) {
                    tableModel.mapTrenoPiazzamento.put(new TrenoPassaggio(tpc.getIDTreno(), tpc.getPassaggio()), idBinario);
                    trovato = true;
                }
            }
            for (TrenoPassaggioCorrispondenza tpc : r.departures) {
                if (codiceTreno.equals(interfacciaOrario.getTrainData().getNumeroTrenoAPassaggio(tpc.getIDTreno(), tpc.getPassaggio()))) {
                    tableModel.mapTrenoPiazzamento.put(new TrenoPassaggio(tpc.getIDTreno(), tpc.getPassaggio()), idBinario);
                    trovato = true;
                }
            }
        }
        // True when at least one passage matched.
        return trovato;
    }

    /**
     * Writes the imported platforms into the timetable and reloads the table.
     */
    final void onApplyAction(ActionEvent evt) {
        // There is nothing to write in a read-only scenario or when no import is pending.
        if (!trenoBase.scenario.editabile || tableModel.mapTrenoPiazzamento.isEmpty()) {
            return;
        }
        try {
            // An error stops the loop: assignments after the failing one are not written, yet all
            // of them are still cleared below.
            for (Map.Entry<TrenoPassaggio, Integer> e : tableModel.mapTrenoPiazzamento.entrySet()) {
                interfacciaOrario.getTrainData().setPlatformId(e.getKey().getIDTreno(), e.getKey().getPassaggio(), e.getValue());
            }
        } catch (ErroreFamigliaNonValida | ErroreComposizione ex) {
            Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
        }
        // The reload shows the platforms now held in the timetable.
        tableModel.mapTrenoPiazzamento.clear();
        applyFilters(evt);
    }

    final void onCloseAction(ActionEvent evt) {
        close();
    }

    final void onWindowClosing(WindowEvent evt) {
        close();
    }

    @Override
    public void dataRefreshed(FiltroTreni filtro) {
        // Timetable changes made elsewhere reload the table with the current filters.
        applyFilters(null);
    }

    @Override
    public void aggiornaBottoneSalva() {
    }

    @Override
    public void print() {
    }

    /**
     * Nothing is saved here; imported platforms reach the timetable only through onApplyAction.
     */
    @Override
    public void save() {
    }

    @Override
    public void close() {
        // This is the same settings map the constructor reads, so the next opening restores the
        // code type, the station and the window placement.
        Map<String, Object> settings = trenoBase.getScenarioData("TabellaPiazzamenti");
        settings.put("TipoCodice", tipoCodiceModel.getSelectedId());
        if (jComboBoxStazione.getSelectedItem() != null) {
            settings.put("Stazione", jComboBoxStazione.getSelectedItem().toString());
        }
        WindowPlacement.saveWindowState(this, settings);
        TimetableFactory.isEditable(this);
        dispose();
    }
}
