/*
 * Shows, in a sortable table, the secondary delays of one train at a single passage of its route,
 * for a given departure day and delay type. The constructor loads localized texts, builds the
 * table model over the given delays, restores column widths and window placement from this frame's
 * entry in the data store defaults, and composes the title. On closing, the same entry receives
 * the current widths and window state before the frame is disposed, so the next instance opens
 * with the same layout.
 */
package com.cymelia.ritardisecondari.analisiFine;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.TimetableFactory;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.main.TrenoMain;
import com.cymelia.ritardisecondari.DateRenderer;
import com.cymelia.ritardisecondari.RitardoSecondario;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.table.TableRowSorter;

public class AnalisiRitardiSecondariPassaggioTrenoFrame extends BaseFrame implements AscoltatoreDati, DocumentHandle {

    private final MainWindowController dataStore;
    private final InterfacciaOrario timetable;
    private JScrollPane jScrollPane1;
    private JTable jTableRitardiSecondari;
    private AnalisiRitardiSecondariTableModel tableModel;

    @SuppressWarnings({ "null", "unchecked" })
    public AnalisiRitardiSecondariPassaggioTrenoFrame(MainWindowController dataStore, TrenoRiferimento idTreno,
            int giornataPartenzaTreno, int passaggio, IDatiTipoCodice tipoRitardo, List<RitardoSecondario> ritardi) {
        this.dataStore = dataStore;
        // The timetable obtained here is shared with the table model, which reads train numbers
        // from it.
        timetable = TimetableFactory.getInstance(dataStore, this);
        ResourceBundle testi = null;
        // The program exits with status 0 if the text bundle is missing or its VersioneProgramma
        // entry differs from the running program version.
        try {
            testi = ResourceBundle.getBundle(
                    "com.cymelia.ritardisecondari.analisiFine.testi", TrenoMain.lingua);
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
                System.exit(0);
            }
        } catch (MissingResourceException e) {
            System.exit(0);
        }
        // The model must exist before initComponents, which installs it on the table.
        tableModel = new AnalisiRitardiSecondariTableModel(dataStore, timetable, testi, ritardi);
        initComponents();
        // Column 1 holds Date values, as the model declares, so it gets the date renderer.
        jTableRitardiSecondari.getColumnModel().getColumn(1).setCellRenderer(new DateRenderer());
        // The sorter compares by the model's column classes, so dates and delay amounts sort by
        // value rather than as text.
        TableRowSorter sorter = new TableRowSorter<>(tableModel);
        jTableRitardiSecondari.setRowSorter(sorter);
        // Saved widths are keyed by column index, and a missing map keeps the layout defaults; a
        // stored entry 3 -> 90 sets the delay column's preferred width to 90.
        Map defaultData = dataStore.getDefaultData("AnalisiRitardiPassaggioTrenoFrame");
        Map<Integer, Integer> larghezzaColonne = (Map<Integer, Integer>) defaultData.get("larghezzaColonne");
        if (larghezzaColonne != null) {
            for (Map.Entry<Integer, Integer> entry : larghezzaColonne.entrySet()) {
                jTableRitardiSecondari.getColumnModel().getColumn(entry.getKey()).setPreferredWidth(entry.getValue());
            }
        }
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        // The pattern gets, in order, the train number, its departure date as dd/MM/yyyy, the
        // passage as text and the location's description for the delay type; the passage is
        // 1-based, so passage 1 reads the first route entry.
        this.setTitle(MessageFormat.format(testi.getString("AnalisiRitardiPassaggioTrenoFrame.titolo"),
                timetable.getTreni().getNumeroTreno(idTreno),
                sdf.format(dataStore.scenario.dataDaGiornata(giornataPartenzaTreno)), passaggio + "",
                (timetable.getLocalita().getMappaLocalita().
                get(timetable.getTreni().getPercorsoLocalita(idTreno).
                    get(passaggio - 1).idLocalita)).getDescrizione(tipoRitardo)));
        WindowPlacement.restoreWindow(this, dataStore.getDefaultData("AnalisiRitardiPassaggioTrenoFrame"));
    }

    private void initComponents() {
        jScrollPane1 = new JScrollPane();
        jTableRitardiSecondari = new JTable();

        // Closing is left to formWindowClosing, which saves state and then disposes the frame
        // itself.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jTableRitardiSecondari.setModel(tableModel);
        jScrollPane1.setViewportView(jTableRitardiSecondari);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The scroll pane fills the frame inside container gaps, preferring 380 by 278 and able to
        // grow up to 32767.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup().addContainerGap().addComponent(jScrollPane1, -1, 380, 32767)
                .addContainerGap()));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup().addContainerGap().addComponent(jScrollPane1, -1, 278, 32767)
                .addContainerGap()));

        pack();
    }

    /**
     * Replaces the stored width map with the actual width of every column, keyed by index, then
     * saves window state and disposes. Widths come from getWidth, so a user's resizing is kept and
     * returns as the preferred width next time.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    final void formWindowClosing(WindowEvent evt) {
        Map defaultData = dataStore.getDefaultData("AnalisiRitardiPassaggioTrenoFrame");
        Map larghezzaColonne = new HashMap<>();
        for (int i = 0; i < tableModel.getColumnCount(); i++) {
            larghezzaColonne.put(i, jTableRitardiSecondari.getColumnModel().getColumn(i).getWidth());
        }
        defaultData.put("larghezzaColonne", larghezzaColonne);
        WindowPlacement.saveWindowState(this, dataStore.getDefaultData("AnalisiRitardiPassaggioTrenoFrame"));
        TimetableFactory.isEditable(this);
        dispose();
    }

    @Override
    public void dataRefreshed(FiltroTreni filtroTreni) {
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
    }
}
