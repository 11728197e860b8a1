/*
 * Frame for browsing and editing "circolato" records for one station and date range in the current
 * scenario. The user picks a code type, which controls how stations are labelled and matched in
 * the station combo. Refresh turns the picked dates into day offsets from the scenario start and
 * starts a background worker with them and the station id. Delete removes the selected table rows
 * through DBConnector and then refreshes again. The two interpolation buttons ask for confirmation
 * and run a worker behind a modal loading dialog. The code type, station and both dates live in
 * the scenario's "CircolatoViewer" map: the constructor restores them, refresh saves them, and
 * window placement is saved on close.
 */
package com.cymelia.circolato;

import com.michaelbaranov.microba.calendar.DatePicker;
import com.cymelia.editor.TrainsListener;
import com.cymelia.editor.TrenoBase;
import com.cymelia.database.DateUtils2;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.TimetableFactory;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.fondamentali.DateRangeVetoPolicy;
import com.cymelia.fondamentali.NumericStringComparator;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.DateStringComparator;
import com.cymelia.fondamentali.TableClipboardHandler;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.LoadingDialog;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiTipoCodice;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.SwingWorker;
import javax.swing.table.TableRowSorter;

/**
 * Also acts as a TrainsListener, a data listener and a document handle; only close and
 * updateTrainsList do anything for those roles.
 */
public class CircolatoViewer extends BaseFrame implements TrainsListener, AscoltatoreDati, DocumentHandle{

    /**
     * Localised texts, loaded once in the constructor; every label, title and confirmation message
     * reads its key from here.
     */
    private ResourceBundle testi;
    private TrenoBase trenoBase;
    /**
     * Pattern dd/MM/yyyy, used both by the date pickers and for the date strings stored in the
     * scenario map, so saved values can be parsed back with the same format.
     */
    private SimpleDateFormat sdf;
    /**
     * Code type currently selected; station descriptions are read with it, so the combo contents
     * and every name-to-id lookup depend on it.
     */
    private IDatiTipoCodice tipoCodice;
    DBConnector con;
    /**
     * Copy of the timetable's code types, taken in combo order so each combo entry lines up with
     * one element here.
     */
    private List<IDatiTipoCodice> listaDatiTipoCodice;
    /**
     * Stays false until the first station list is built, so the item events that fire while the
     * code-type combo is being filled are ignored.
     */
    private boolean inizializzato;
    CircolatoViewerTableModel tableModel;
    /**
     * Stays null when the no-argument constructor is used; every handler below relies on it being
     * set.
     */
    final InterfacciaOrario interfacciaOrario;
    /**
     * Package-visible and rebuilt for each interpolation run; other code in the package can reach
     * it.
     */
    LoadingDialog dialogCaricamento;

    /**
     * Builds only the Swing components. It leaves trenoBase, testi, the table model and the
     * timetable interface unset, so the handlers below cannot run on such an instance.
     */
    public CircolatoViewer() {
        initComponents();
        interfacciaOrario = null;
    }

    public CircolatoViewer(TrenoBase trenoBase) {
        // Obtained first because the table model, the code-type registry and the station map are
        // all taken from it.
        interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);
        this.trenoBase = trenoBase;
        inizializzato = false;
        con = new DBConnector(this.trenoBase.trenoMain.connection, this.trenoBase.scenario.idScenario);
        try {
            testi = ResourceBundle.getBundle("com.cymelia.circolato.testi", TrenoMain.lingua);
            // Terminates the whole process if the bundle cannot be found or if its
            // "VersioneProgramma" text differs from the running program version.
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
                System.exit(0);
            }
        } catch (MissingResourceException ex) {
            System.exit(0);
        }
        // Must be created before initComponents, because that method calls
        // jTable.setModel(tableModel); it also needs testi, so the bundle is loaded first.
        tableModel = new CircolatoViewerTableModel(interfacciaOrario, testi, trenoBase, con);
        initComponents();
        sdf = new SimpleDateFormat("dd/MM/yyyy");
        datePickerDa.setDateFormat(sdf);
        datePickerDa.setShowNoneButton(false);
        datePickerA.setDateFormat(sdf);
        datePickerA.setShowNoneButton(false);

        setTitle(testi.getString("CircolatoViewer.titolo"));
        jLabelLocalita.setText(testi.getString("CircolatoViewer.localita"));
        jLabelListaTreni.setText(testi.getString("CircolatoViewer.listaTreni"));
        jButtonAggiorna.setText(testi.getString("CircolatoViewer.aggiorna"));
        jButtonCancella.setText(testi.getString("CircolatoViewer.cancella"));
        jLabelCircolatoDa.setText(testi.getString("CircolatoViewer.circolatoDa"));
        jLabelCircolatoA.setText(testi.getString("CircolatoViewer.circolatoA"));
        jLabelTipoCodice.setText(testi.getString("Generic.tipoCodice"));
        jButtonCreaInterpolazioni.setText(testi.getString("CircolatoViewer.calcolaInterpolazioni"));
        jButtonCalcolaInterpolazioniStazioneSingola.setText(testi.getString("CircolatoViewer.calcolaInterpolazioniStazioneSingola"));
        // Saved settings for this viewer; the same map instance is read here and written by
        // refresh and close.
        Map m = this.trenoBase.getScenarioData("CircolatoViewer");
        WindowPlacement.restoreWindow(this, m);
        // Set before the saved dates are applied, so a stored date the policy rejects raises
        // PropertyVetoException and the scenario start or end is used in its place.
        DateRangeVetoPolicy vetoPolicy = new DateRangeVetoPolicy(trenoBase.scenario.dataInizio, trenoBase.scenario.dataFine);
        datePickerDa.setVetoPolicy(vetoPolicy);
        datePickerA.setVetoPolicy(vetoPolicy);
        if (m.get("CircolatoDa") != null) {
            try {
                // If the stored text does not parse, the ParseException is ignored and the picker
                // keeps the date it already had.
                datePickerDa.setDate(sdf.parse(m.get("CircolatoDa").toString()));
            } catch (PropertyVetoException ex) {
                try {
                    datePickerDa.setDate(trenoBase.scenario.dataInizio);
                } catch (PropertyVetoException ex1) {
                    Logger.getLogger(CircolatoViewer.class.getName()).log(Level.SEVERE, null, ex1);
                }
            } catch (ParseException ex) {
            }
        } else {
            try {
                datePickerDa.setDate(trenoBase.scenario.dataInizio);
            } catch (PropertyVetoException ex) {
            }
        }
        if (m.get("CircolatoA") != null) {
            try {
                datePickerA.setDate(sdf.parse(m.get("CircolatoA").toString()));
            } catch (PropertyVetoException ex) {
                try {
                    datePickerA.setDate(trenoBase.scenario.dataFine);
                } catch (PropertyVetoException ex1) {
                    Logger.getLogger(CircolatoViewer.class.getName()).log(Level.SEVERE, null, ex1);
                }
            } catch (ParseException ex) {
            }
        } else {
            try {
                datePickerA.setDate(trenoBase.scenario.dataFine);
            } catch (PropertyVetoException ex) {
            }
        }
        // Columns 0 to 3 sort as case-insensitive text, date strings, and numbers held as strings;
        // without these comparators a value like "10" would sort before "9".
        final TableRowSorter<CircolatoViewerTableModel> sorter = new TableRowSorter<>(tableModel);
        sorter.setComparator(0, String.CASE_INSENSITIVE_ORDER);
        sorter.setComparator(1, new DateStringComparator());
        sorter.setComparator(2, new NumericStringComparator());
        sorter.setComparator(3, new NumericStringComparator());
        jTable.setRowSorter(sorter);
        /* imposto codice tipo codice di default */
        listaDatiTipoCodice = new LinkedList<>(interfacciaOrario.getGestioneCodici().getTipiCodice());
        // A stored id that is not a number is ignored; so is one the registry cannot resolve,
        // since a null result falls through to the default code type below.
        if (m.get("TipoCodice") != null) {
            try {
                this.tipoCodice = interfacciaOrario.getGestioneCodici().getRegistroTipiCodice().getTipoCodice(Integer.parseInt(m.get("TipoCodice").toString()));
            } catch (NumberFormatException e) {
            }
        }
        if (tipoCodice == null) {
            tipoCodice = interfacciaOrario.getGestioneCodici().getRegistroTipiCodice().getTipoCodiceDefault();
        }
        jComboBoxTipiCodice.removeAllItems();
        // Adding items fires item events, but inizializzato is still false, so the listener
        // returns early here; the entry whose id equals the chosen type becomes the selection.
        for (IDatiTipoCodice datiTipoCodice : listaDatiTipoCodice) {
            jComboBoxTipiCodice.addItem(datiTipoCodice.getDescrizione());
            if (datiTipoCodice.getID() == this.tipoCodice.getID()) {
                jComboBoxTipiCodice.setSelectedItem(datiTipoCodice.getDescrizione());
            }
        }

        // Fills the station combo once with the restored code type, then opens the listener guard.
        refreshLocalita();
        inizializzato = true;
        new TableClipboardHandler(jTable);
        // Called directly with a null event to load the stations; the handler never reads its
        // argument. Because inizializzato is now true, it reads the selected description and
        // rebuilds the station list.
        jComboBoxTipiCodiceItemStateChanged(null);// evento per caricare stazioni
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        jTable = new JTable();
        jLabelLocalita = new JLabel();
        jComboStazioni = new JComboBox<>();
        jLabelCircolatoDa = new JLabel();
        jLabelCircolatoA = new JLabel();
        jButtonAggiorna = new JButton();
        jLabelTipoCodice = new JLabel();
        jComboBoxTipiCodice = new JComboBox<>();
        datePickerDa = new DatePicker();
        datePickerA = new DatePicker();
        jButtonCancella = new JButton();
        jButtonCreaInterpolazioni = new JButton();
        jButtonCalcolaInterpolazioniStazioneSingola = new JButton();
        jLabelListaTreni = new JLabel();
        jScrollPane2 = new JScrollPane();
        jTextAreaListaTreni = new JTextArea();

        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jScrollPane1.setBorder(BorderFactory.createEtchedBorder());

        jTable.setModel(tableModel);
        jScrollPane1.setViewportView(jTable);

        jLabelLocalita.setText("jLabel1");

        jLabelCircolatoDa.setText("jLabel2");

        jLabelCircolatoA.setText("jLabel3");

        jButtonAggiorna.setText("jButton1");
        jButtonAggiorna.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonAggiornaActionPerformed(evt);
            }
        });

        jLabelTipoCodice.setText("jLabel2");

        jComboBoxTipiCodice.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                jComboBoxTipiCodiceItemStateChanged(evt);
            }
        });

        jButtonCancella.setText("jButton1");
        jButtonCancella.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCancellaActionPerformed(evt);
            }
        });

        jButtonCreaInterpolazioni.setText("calc int");
        jButtonCreaInterpolazioni.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCreaInterpolazioniActionPerformed(evt);
            }
        });

        jButtonCalcolaInterpolazioniStazioneSingola.setText("calc int staz");
        jButtonCalcolaInterpolazioniStazioneSingola.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCalcolaInterpolazioniStazioneSingolaActionPerformed(evt);
            }
        });

        jLabelListaTreni.setText("list");

        jTextAreaListaTreni.setColumns(20);
        jTextAreaListaTreni.setRows(1);
        jScrollPane2.setViewportView(jTextAreaListaTreni);

        // Layout, top to bottom: date pickers with the station combo, the train list area at a
        // fixed 80 px, the centred refresh button, the table (the only part that grows
        // vertically), the code-type row with delete, and the two interpolation buttons.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane2)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 589, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabelTipoCodice)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jComboBoxTipiCodice, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonCancella))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabelCircolatoDa)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(datePickerDa, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(jLabelCircolatoA)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(datePickerA, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jLabelLocalita)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jComboStazioni, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jButtonCreaInterpolazioni)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButtonCalcolaInterpolazioniStazioneSingola))
                            .addComponent(jLabelListaTreni))
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jButtonAggiorna, GroupLayout.PREFERRED_SIZE, 188, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                        .addComponent(datePickerDa, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(datePickerA, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jLabelCircolatoA, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jLabelCircolatoDa, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabelLocalita)
                        .addComponent(jComboStazioni, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelListaTreni)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonAggiorna)
                .addGap(18, 18, 18)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 283, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelTipoCodice)
                    .addComponent(jComboBoxTipiCodice, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonCancella))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonCreaInterpolazioni)
                    .addComponent(jButtonCalcolaInterpolazioniStazioneSingola))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Reload action, also called with a null event after a delete; the event is never read.
     */
    final void jButtonAggiornaActionPerformed(ActionEvent evt) {
        // Both dates become day counts from the scenario start through DateUtils2.daysBetween, so
        // the worker receives day offsets rather than Date objects.
        final int dataInizio = DateUtils2.daysBetween(trenoBase.scenario.dataInizio, datePickerDa.getDate());
        final int dataFine = DateUtils2.daysBetween(trenoBase.scenario.dataInizio, datePickerA.getDate());
        int idStazionePartenza = 0;
        // Matches the combo text against each station's description under the current code type.
        // The loop does not stop at the first hit, so when two stations share a description the
        // last one visited wins.
        for (DatiLocalita datiLocalita : interfacciaOrario.getGestioneLocalita().getMappaLocalita().values()) {
            String descrizioneLocalita = datiLocalita.getDescrizione(tipoCodice);
            if (descrizioneLocalita != null) {
                if (descrizioneLocalita.equals(jComboStazioni.getSelectedItem().toString())) {
                    idStazionePartenza = datiLocalita.idLocalita;
                }
            }
        }
        // When no station matches, idStazionePartenza stays 0 and the method returns without
        // saving settings or starting the worker; an id of 0 or below counts as not found.
        if (idStazionePartenza <= 0) {
            return;
        }

        /* salvo i valori nella struttura mappa */
        Map m = trenoBase.getScenarioData("CircolatoViewer");
        // Settings are saved only after a station has been resolved, so a failed refresh keeps the
        // previously stored values.
        m.put("TipoCodice", Integer.toString(tipoCodice.getID()));
        m.put("Localita", jComboStazioni.getSelectedItem().toString());
        m.put("CircolatoDa", sdf.format(datePickerDa.getDate()));
        m.put("CircolatoA", sdf.format(datePickerA.getDate()));

        SwingWorker<?, ?> sw = new CircolatoViewerClosure7(this, dataInizio, dataFine, idStazionePartenza);
        // Disabled before the worker starts; this method never turns it back on.
        jButtonAggiorna.setEnabled(false);
        sw.execute();

    }

    /**
     * Item listener on the code-type combo. A selection change fires a deselect event and then a
     * select event, so this can run twice for one change; each run re-reads the selection and
     * rebuilds the station list.
     */
    final void jComboBoxTipiCodiceItemStateChanged(ItemEvent evt) {
        if (!inizializzato) {
            return;
        }
        // Looks the type up by its displayed description, because the combo holds only description
        // strings.
        tipoCodice = interfacciaOrario.getGestioneCodici().getRegistroTipiCodice().cercaPerDescrizione((String) jComboBoxTipiCodice.getSelectedItem());
        refreshLocalita();
    }

    /**
     * Shared by the window's close event and by close(); the event is never read, so null is
     * accepted.
     */
    final void formWindowClosing(WindowEvent evt) {
        // Window placement goes into the same scenario map that the constructor reads through
        // WindowPlacement.restoreWindow.
        WindowPlacement.saveWindowState(this, trenoBase.getScenarioData("CircolatoViewer"));
        TimetableFactory.isEditable(this);
        dispose();
    }

    /**
     * Collects the selected rows and deletes them, then reloads the table with the current
     * filters.
     */
    final void jButtonCancellaActionPerformed(ActionEvent evt) {
        int[] rows = jTable.getSelectedRows();
        HashSet<DatiCircolatoPassaggioGiornata> list = new HashSet<>();
        for (int row : rows) {
            // Converts view indices to model indices, because the row sorter can reorder rows and
            // the model is indexed in its own order.
            int modelRow = jTable.convertRowIndexToModel(row);
            DatiCircolatoPassaggioGiornata datiCircolato = tableModel.getDatiCircolato(modelRow);
            list.add(datiCircolato);
        }
        // The HashSet drops rows that give the same object, and removing null drops any row for
        // which the model returned none, before the set goes to DBConnector.
        list.remove(null);
        con.eliminaDatoCircolato(list);
        // Reload goes through the normal refresh path, so it is skipped when no station in the
        // combo resolves to an id.
        jButtonAggiornaActionPerformed(null);

    }

    final void jButtonCreaInterpolazioniActionPerformed(ActionEvent evt) {
        // Any answer other than OK cancels the interpolation.
        if (Dialogs.askYesNo(this, testi.getString("CircolatoViewer.calcolaInterpolazioniConferma"), "", Dialogs.INPUT_TYPE) != Dialogs.OK_RESULT) {
            return;
        }
        // The modal dialog is created before the worker starts, and then setVisible(true) blocks
        // this handler until the dialog is hidden. Only after that is the completion message
        // shown.
        dialogCaricamento = new LoadingDialog(this, true);// dialog per calcolo interpolazioni
        new CircolatoViewerClosure8(this, this, trenoBase, interfacciaOrario).execute();

        dialogCaricamento.setVisible(true);
        Dialogs.showMessageWithType(this, testi.getString("CircolatoViewer.calcoloInterpolazioniCompletato"), "", Dialogs.INFORMATION_MESSAGE_TYPE);
    }

    final void jButtonCalcolaInterpolazioniStazioneSingolaActionPerformed(ActionEvent evt) {
        // The confirmation text is filled with the station name and both dates in dd/MM/yyyy form,
        // so the user sees exactly the range that will be processed.
        if (Dialogs.askYesNo(this, MessageFormat.format(testi.getString("CircolatoViewer.calcolaInterpolazioniStazioneSingolaConferma"),
                (String) jComboStazioni.getSelectedItem(),
                sdf.format(datePickerDa.getDate()),
                sdf.format(datePickerA.getDate())), "", Dialogs.INPUT_TYPE) != Dialogs.OK_RESULT) {
            return;
        }

        // trovo stazione selezionata e recupero l'id
        Integer idStazioneSelezionata = null;
        String nomeStazioneSelezionata = (String) jComboStazioni.getSelectedItem();
        // Unlike the refresh lookup, this stops at the first station whose description matches, so
        // when names are duplicated the two actions can resolve different ids.
        for (Map.Entry<Integer, DatiLocalita> entry : interfacciaOrario.getGestioneLocalita().getMappaLocalita().entrySet()) {
            if (nomeStazioneSelezionata.equals(entry.getValue().getDescrizione(tipoCodice))) {
                idStazioneSelezionata = entry.getKey();
                break;
            }
        }

        // Reports an error and stops when the combo text matches no station under the current code
        // type.
        if (idStazioneSelezionata == null) {
            Dialogs.showMessage(this, "Selection error", Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }

        dialogCaricamento = new LoadingDialog(this, true);// dialog per calcolo interpolazioni
        // Day numbers here come from the scenario's giornoDaData, not from DateUtils2.daysBetween
        // as in refresh.
        new CircolatoViewerClosure9(this, this, trenoBase, interfacciaOrario,
                idStazioneSelezionata,
                interfacciaOrario.getScenario().giornoDaData(datePickerDa.getDate()),
                interfacciaOrario.getScenario().giornoDaData(datePickerA.getDate())).execute();

        dialogCaricamento.setVisible(true);
        Dialogs.showMessageWithType(this, testi.getString("CircolatoViewer.calcoloInterpolazioniCompletato"), "", Dialogs.INFORMATION_MESSAGE_TYPE);
    }

    /*----------------------------------------------------------------------
     * refreshLocalita
     * ---------------------------------------------------------------------*/
    private void refreshLocalita() {
        Map m = trenoBase.getScenarioData("CircolatoViewer");
        String s;
        if (m.get("Localita") != null) {
            s = m.get("Localita").toString();
        } else {
            // With nothing saved, the empty string matches no entry, so the selection stays on the
            // first station added.
            s = "";
        }

        jComboStazioni.removeAllItems();
        List<String> listaStazioni = new LinkedList<>();
        // Locations with no description for this code type are left out; locations whose
        // descriptions are equal each get their own entry.
        for (DatiLocalita datiLocalita : interfacciaOrario.getGestioneLocalita().getMappaLocalita().values()) {
            String descrizioneLocalita = datiLocalita.getDescrizione(tipoCodice);
            if (descrizioneLocalita != null) {
                listaStazioni.add(descrizioneLocalita);
            }
        }

        // Case-insensitive order: for example "bologna", "Ancona" and "Roma" become Ancona,
        // bologna, Roma.
        Collections.sort(listaStazioni, String.CASE_INSENSITIVE_ORDER);
        for (String codiceLocalita : listaStazioni) {
            jComboStazioni.addItem(codiceLocalita);
        }

        try {
            // On a non-editable JComboBox, selecting a value that is not in the list leaves the
            // current selection unchanged, which is the first item added.
            jComboStazioni.setSelectedItem(s);
        } catch (Exception ex) {
        }
    }

    /**
     * The print, save, dataRefreshed and aggiornaBottoneSalva callbacks are empty, so those calls
     * have no effect on this viewer.
     */
    @Override
    public void print() {
    }

    @Override
    public void save() {
    }

    /**
     * Closing through the document handle goes through the same save-and-dispose path as the
     * window close button.
     */
    @Override
    public void close() {
        formWindowClosing(null);
    }

    @Override
    public void dataRefreshed(FiltroTreni ft) {
    }

    @Override
    public void aggiornaBottoneSalva() {
    }

    /**
     * Replaces the whole contents of the train list area with the given text; it does not append
     * to it.
     */
    @Override
    public void updateTrainsList(String string) {
        jTextAreaListaTreni.setText(string);

    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private DatePicker datePickerA;
    private DatePicker datePickerDa;
    /**
     * Package-visible, unlike most components, so other code in the package can change its enabled
     * state.
     */
    JButton jButtonAggiorna;
    private JButton jButtonCalcolaInterpolazioniStazioneSingola;
    private JButton jButtonCancella;
    private JButton jButtonCreaInterpolazioni;
    private JComboBox<String> jComboBoxTipiCodice;
    private JComboBox<String> jComboStazioni;
    private JLabel jLabelCircolatoA;
    private JLabel jLabelCircolatoDa;
    private JLabel jLabelListaTreni;
    private JLabel jLabelLocalita;
    private JLabel jLabelTipoCodice;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JTable jTable;
    /**
     * Package-visible like the refresh button; its text is set here through updateTrainsList.
     */
    JTextArea jTextAreaListaTreni;
    // End of variables declaration//GEN-END:variables
}
