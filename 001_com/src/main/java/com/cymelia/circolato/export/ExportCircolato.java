/*
 * Window that collects export settings (a day range within the scenario, a code type, filter and
 * interpolation flags, and a list of trains) and passes them to ThreadExportCircolato, which runs
 * while a modal loading dialog is shown. The constructor builds the shared objects in a fixed
 * order: io comes from TimetableFactory, pt is built on io, rete is taken from pt, and ct is built
 * on both. Dates, flags and code type are stored through salvaParametro in a nested map under
 * TrenoMain.defaultData.parametriFinestre, keyed by database catalog and scenario id, and
 * inizializzaElementi restores them when the window opens. The export button asks for a target
 * file in a CSV save dialog, then starts the worker, whose process and done overrides report
 * errors and completion back to this frame.
 */
package com.cymelia.circolato.export;

import com.michaelbaranov.microba.calendar.DatePicker;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.database.DateUtils2;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.TimetableFactory;
import com.cymelia.editor.TrainsListener;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.DateRangeVetoPolicy;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.circulation.ErrorCode;
import com.cymelia.fondamentali.circulation.HeadwayCalculator;
import com.cymelia.fondamentali.circulation.RailGraph;
import com.cymelia.fondamentali.circulation.SeparationTimes;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.dialogs.LoadingDialog;
import com.cymelia.main.TrenoMain;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

public class ExportCircolato extends BaseFrame implements TrainsListener, AscoltatoreDati, DocumentHandle {

    /**
     * Editor context that supplies the scenario (start and end dates, id) and the database
     * connection whose catalog keys the saved settings.
     */
    private TrenoBase tb;
    /**
     * Localized texts; after construction it is guaranteed to match the program version, since a
     * mismatch exits the program.
     */
    ResourceBundle testi;
    /**
     * Settings map for this window, laid out as catalog -> scenario id -> parameter key -> value;
     * the top level also holds DirectoryExport, written by selezionaFile.
     */
    private Map<String, Object> valoriSalvati;
    /**
     * Modal dialog shown while an export runs and hidden by the worker's done override.
     */
    LoadingDialog dialogCaricamento;
    private InterfacciaOrario io;
    /**
     * Kept because inside the anonymous worker subclass "this" is the worker, and its dialogs need
     * this frame as parent.
     */
    ExportCircolato ecFrame = this;
    private SeparationTimes pt;
    private HeadwayCalculator ct;
    private RailGraph rete;
    /**
     * Display name -> numeric id of each code type, filled by definisciJCBIDTipoCodice and read by
     * the combo box handler.
     */
    private Map<String, Integer> tipiCodici;
    /**
     * Id of the selected code type passed to the export; it can stay null if no saved or default
     * type resolves.
     */
    private Integer idTipoCodice;
    /**
     * Stays false while the combo box is being filled, so that selection events fired during
     * filling neither change idTipoCodice nor overwrite the saved type.
     */
    private boolean jcbIdTipoCodiceDefinita;

    public ExportCircolato(TrenoBase tb) {
        // Widgets must exist before inizializzaElementi and caricaTesti touch them further down.
        initComponents();
        this.tb = tb;
        this.io = TimetableFactory.getInstance(tb, this);
        this.pt = new SeparationTimes(io, tb);
        rete = pt.getGraph();
        this.ct = new HeadwayCalculator(io, tb, pt);
        jcbIdTipoCodiceDefinita = false;
        
        // The map is fetched again after put so that valoriSalvati is the same instance stored in
        // the shared window settings, and later writes persist there.
        valoriSalvati = TrenoMain.defaultData.parametriFinestre.get("ExportCircolato");
        if (valoriSalvati == null) {
            TrenoMain.defaultData.parametriFinestre.put("ExportCircolato", new HashMap<String, Object>());
            valoriSalvati = TrenoMain.defaultData.parametriFinestre.get("ExportCircolato");
        }
        
        // the program quits when the text bundle is missing or belongs to another version
        try {
            testi = ResourceBundle.getBundle("com.cymelia.circolato.export.testi", TrenoMain.lingua);
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma) ) {
                System.exit(0);
            }
        } catch (MissingResourceException e) {
            System.exit(0);
        }

        // Needs testi and valoriSalvati loaded, and io ready for the code type list.
        inizializzaElementi();

        caricaTesti();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        dataInizioJT = new javax.swing.JLabel();
        dataInizioSelezionataJDP = new DatePicker();
        dataFineJT = new javax.swing.JLabel();
        dataFineSelezionataJDP = new DatePicker();
        interpolaJCB = new javax.swing.JCheckBox();
        filtraJCB = new javax.swing.JCheckBox();
        esportaJB = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        filtroTreniJTA = new javax.swing.JTextArea();
        filtroTreniJL = new javax.swing.JLabel();
        idTipoCodiceJCB = new javax.swing.JComboBox<String>();
        idTipoCodiceJL = new javax.swing.JLabel();
        includiSenzaCircolatoJCB = new javax.swing.JCheckBox();

        // Closing is routed through formWindowClosing to close(), so the window is always
        // unregistered before disposal.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        dataInizioJT.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        // The texts set in this method are placeholders; caricaTesti replaces them from the bundle
        // once the constructor has loaded it.
        dataInizioJT.setText("start date");

        dataInizioSelezionataJDP.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dataInizioSelezionataJDPActionPerformed(evt);
            }
        });

        dataFineJT.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        dataFineJT.setText("end date");

        dataFineSelezionataJDP.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dataFineSelezionataJDPActionPerformed(evt);
            }
        });

        interpolaJCB.setText("calculate interpolations");
        interpolaJCB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                interpolaJCBActionPerformed(evt);
            }
        });

        filtraJCB.setText("filter data");
        filtraJCB.setMaximumSize(new java.awt.Dimension(135, 23));
        filtraJCB.setMinimumSize(new java.awt.Dimension(135, 23));
        filtraJCB.setPreferredSize(new java.awt.Dimension(135, 23));
        filtraJCB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                filtraJCBActionPerformed(evt);
            }
        });

        esportaJB.setText("export");
        esportaJB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                esportaJBActionPerformed(evt);
            }
        });

        filtroTreniJTA.setColumns(20);
        filtroTreniJTA.setLineWrap(true);
        filtroTreniJTA.setRows(5);
        filtroTreniJTA.setWrapStyleWord(true);
        jScrollPane1.setViewportView(filtroTreniJTA);

        filtroTreniJL.setText("selected trains (specify train numbers)");

        idTipoCodiceJCB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                idTipoCodiceJCBActionPerformed(evt);
            }
        });

        idTipoCodiceJL.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        idTipoCodiceJL.setText("type name");

        includiSenzaCircolatoJCB.setText("include data without actual");

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontal layout: a 20 px left margin for the train list, its label and the
        // label/picker pair columns; the three check boxes and the export button are centred by
        // flexible gaps on both sides.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(20, 20, 20)
                .addComponent(jScrollPane1)
                .addGap(20, 20, 20))
            .addGroup(layout.createSequentialGroup()
                .addGap(20, 20, 20)
                .addComponent(filtroTreniJL)
                .addContainerGap(154, Short.MAX_VALUE))
            .addGroup(layout.createSequentialGroup()
                .addGap(20, 20, 20)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(dataInizioJT, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(dataFineJT, javax.swing.GroupLayout.DEFAULT_SIZE, 130, Short.MAX_VALUE)
                    .addComponent(idTipoCodiceJL, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(idTipoCodiceJCB, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(dataFineSelezionataJDP, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(dataInizioSelezionataJDP, javax.swing.GroupLayout.DEFAULT_SIZE, 130, Short.MAX_VALUE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addGroup(layout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(interpolaJCB, javax.swing.GroupLayout.DEFAULT_SIZE, 160, Short.MAX_VALUE)
                    .addComponent(filtraJCB, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(includiSenzaCircolatoJCB, javax.swing.GroupLayout.DEFAULT_SIZE, 160, Short.MAX_VALUE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(esportaJB)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Vertical layout top to bottom: dates, code type, the three check boxes, then a
        // stretchable gap (at least 29 px) above the train list, which is fixed at 123 px, and
        // finally the export button.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(20, 20, 20)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(dataInizioJT, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(dataInizioSelezionataJDP, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(dataFineSelezionataJDP, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(dataFineJT, javax.swing.GroupLayout.PREFERRED_SIZE, 21, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(idTipoCodiceJCB, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(idTipoCodiceJL))
                .addGap(18, 18, 18)
                .addComponent(filtraJCB, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(interpolaJCB)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(includiSenzaCircolatoJCB)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 29, Short.MAX_VALUE)
                .addComponent(filtroTreniJL)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 123, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(esportaJB)
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    final void dataInizioSelezionataJDPActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_dataInizioSelezionataJDPActionPerformed
        // Each date change is saved right away, so it is restored the next time this window opens
        // for the same catalog and scenario.
        salvaParametro("exportCircolato.DataInizioSelezionata", dataInizioSelezionataJDP.getDate());
}//GEN-LAST:event_dataInizioSelezionataJDPActionPerformed

    final void dataFineSelezionataJDPActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_dataFineSelezionataJDPActionPerformed
        salvaParametro("exportCircolato.DataFineSelezionata", dataFineSelezionataJDP.getDate());
}//GEN-LAST:event_dataFineSelezionataJDPActionPerformed

    final void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        close();
    }//GEN-LAST:event_formWindowClosing

    final void interpolaJCBActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_interpolaJCBActionPerformed
        // Interpolation requires filtering, so ticking it also ticks filtra and saves both flags.
        if (interpolaJCB.isSelected()) {
            filtraJCB.setSelected(true);
            salvaParametro("exportCircolato.filtra", filtraJCB.isSelected());
        }
        salvaParametro("exportCircolato.interpola", interpolaJCB.isSelected());
}//GEN-LAST:event_interpolaJCBActionPerformed

    final void filtraJCBActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_filtraJCBActionPerformed
        // The reverse rule: clearing filtra also clears interpolation, so interpolation can never
        // be saved as on while filtra is off.
        if (!filtraJCB.isSelected()) {
            interpolaJCB.setSelected(false);
            salvaParametro("exportCircolato.interpola", interpolaJCB.isSelected());
        }
        salvaParametro("exportCircolato.filtra", filtraJCB.isSelected());
    }//GEN-LAST:event_filtraJCBActionPerformed

    final void esportaJBActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_esportaJBActionPerformed
        // A cancelled save dialog aborts before any work or dialog is started.
        String fileName = selezionaFile();
        if (fileName == null) {
            return;
        }
        
        // Both dates become day offsets from the scenario start date.
        Integer dataInizio = getGiornataSelezionata(dataInizioSelezionataJDP);
        Integer dataFine = getGiornataSelezionata(dataFineSelezionataJDP);
        
        // Turns the free text of train numbers (typed by the user or filled by updateTrainsList)
        // into train ids.
        Collection idTreniSelezionati = io.getTreni().getIDTrenoDaNumeroGlobMultiplo(filtroTreniJTA.getText());
        
        dialogCaricamento = new LoadingDialog(this, true);
        // The worker takes a snapshot of all settings at this moment, so later changes in the
        // window do not affect a running export.
        new ThreadExportCircolato(this, tb, io, pt, ct, rete, idTipoCodice, dataInizio, dataFine, fileName, idTreniSelezionati, filtraJCB.isSelected(), interpolaJCB.isSelected(), includiSenzaCircolatoJCB.isSelected()) {
            @Override
            protected void done() {
                // Hiding the modal dialog releases the setVisible(true) call at the end of this
                // handler.
                dialogCaricamento.setVisible(false);
                // The completion message is shown from done, after any warnings that process has
                // shown.
                Dialogs.showMessageWithType(ecFrame, testi.getString("exportCircolato.exportCompletato"), testi.getString("exportCircolato.exportCompletatoTitolo"), 11);
            }

            @Override
            protected void process(java.util.List list) {
                // Only the first published item is inspected; it selects the text key, and any
                // other ErrorCode or a non-ErrorCode item falls back to the generic
                // delay-calculation message.
                if (list.size() > 0) {
                    String descrizioneErrore = "exportCircolato.erroreGenericoCalcoloRitardi";
                    ErrorCode errorCode = null;
                    if (ErrorCode.class.isInstance(list.get(0))) {
                        errorCode = (ErrorCode) list.get(0);
                    }

                    if (errorCode != null) {
                        switch (errorCode) {
                            case DATI_CIRCOLATO_NON_CORRETTI:
                                descrizioneErrore = "exportCircolato.importCircolatoSporco";
                                break;                                    
                            case CARICAMENTO_CIRCOLATO:
                                descrizioneErrore = "exportCircolato.importCircolatoFallito";
                                break;
                        }
                    }

                    Dialogs.showMessageWithType(ecFrame, testi.getString(descrizioneErrore), testi.getString("exportCircolato.erroreGenericoTitolo"), JOptionPane.WARNING_MESSAGE);
                }
            }
        }.execute();
        // Shown after execute: with a modal dialog this call blocks the handler until done hides
        // it, so the worker must already be running.
        dialogCaricamento.setVisible(true);
    }//GEN-LAST:event_esportaJBActionPerformed

    final void idTipoCodiceJCBActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_idTipoCodiceJCBActionPerformed
        // Ignores events fired while definisciJCBIDTipoCodice is still filling the box.
        if (jcbIdTipoCodiceDefinita) {
            String s = (String) idTipoCodiceJCB.getSelectedItem();
            // A selection with no mapped id (for example the null selection after removeAllItems)
            // leaves idTipoCodice and the saved type unchanged.
            if (!tipiCodici.containsKey(s)) {
                return;
            }
            idTipoCodice = tipiCodici.get(s);

            salvaParametro("exportCircolato.tipoCodice", s);
        }
    }//GEN-LAST:event_idTipoCodiceJCBActionPerformed

    private String selezionaFile() {
        // Makes sure the window map exists even if the shared settings were replaced after
        // construction.
        if (!TrenoMain.defaultData.parametriFinestre.containsKey("ExportCircolato")) {
            TrenoMain.defaultData.parametriFinestre.put("ExportCircolato", new HashMap<String, Object>());
        }
        Map<String, Object> map = TrenoMain.defaultData.parametriFinestre.get("ExportCircolato");
        JFileChooser fileSave = new JFileChooser();
        fileSave.setDialogTitle(testi.getString("exportCircolato.titoloFinestraSalvataggio"));
        // CSV is the only filter offered, because the accept-all filter is turned off.
        fileSave.addChoosableFileFilter(new FileNameExtensionFilter("CSV files", "csv"));
        fileSave.setAcceptAllFileFilterUsed(false);

        // Reopens the chooser in the last folder used for an export; this folder is stored at the
        // top level, shared across catalogs and scenarios.
        if (!(map.get("DirectoryExport") == null)) {
            fileSave.setCurrentDirectory((File) map.get("DirectoryExport"));
        }

        int m = fileSave.showSaveDialog(this);
        File f = fileSave.getSelectedFile();
        // On approval the folder is remembered and the absolute path returned; any other outcome,
        // including cancel or error, returns null.
        if (m == JFileChooser.APPROVE_OPTION) {
            map.put("DirectoryExport", fileSave.getCurrentDirectory());
            TrenoMain.defaultData.parametriFinestre.put("ExportCircolato", map);
            return f.getAbsolutePath();
        } else {
            return null;
        }
    }
    
    private void definisciJCBIDTipoCodice() {
        // Rebuilt from scratch; items are added in the key iteration order of the map returned by
        // the code type registry.
        idTipoCodiceJCB.removeAllItems();
        tipiCodici = io.getCodici().getRegistroTipiCodice().getMapNomiTipoCodice();
        for(String s : tipiCodici.keySet()) {
            idTipoCodiceJCB.addItem(s);
        }
        
        // Restores the saved type by name; if that throws, the first entry is selected instead,
        // and the inner guard keeps an empty list from stopping initialisation.
        try {
            String idTipoTrovato = (String) getParametroSalvato("exportCircolato.tipoCodice");
            // Fires the combo box handler while the flag is still false, so restoring a type does
            // not save it again.
            idTipoCodiceJCB.setSelectedItem(idTipoTrovato);
            idTipoCodice = tipiCodici.get(idTipoTrovato);
        } catch (Exception e) {
            idTipoCodiceJCB.setSelectedIndex(0);
            try {
                idTipoCodice = tipiCodici.get(idTipoCodiceJCB.getItemAt(0));
            } catch (Exception ee) { }
        }
        
        // From here on, user selections update idTipoCodice and are saved.
        jcbIdTipoCodiceDefinita = true;
    }
    
    private Integer getGiornataSelezionata(DatePicker datePicker) {
        // Offset in days of the picked date from tb.scenario.dataInizio, computed by
        // DateUtils2.daysBetween.
        return DateUtils2.daysBetween(tb.scenario.dataInizio, datePicker.getDate());
    }
    
    private void definisciDatePicker(DatePicker datePicker, Date setDate) {
        datePicker.setDateFormat(new SimpleDateFormat("dd/MM/yyyy"));
        // Without the none button the user cannot clear the date, so getGiornataSelezionata always
        // receives a picked date.
        datePicker.setShowNoneButton(false);
        // Veto policy built from the scenario start and end dates, limiting the dates the picker
        // offers.
        datePicker.setVetoPolicy(new DateRangeVetoPolicy(tb.scenario.dataInizio, tb.scenario.dataFine));

        // If setting the requested date throws (for example when the policy rejects it), the
        // picker falls back to the scenario start date; a second failure is ignored and leaves the
        // picker as it was.
        try {
            datePicker.setDate(setDate);
        } catch (Exception e) {
            try {
                datePicker.setDate(tb.scenario.dataInizio);
            } catch (Exception ee) { }
        }
    }
    
    private void inizializzaElementi() {
        Date dataInizioSelTmp;
        Date dataFineSelTmp;
        
        // getParametroSalvato returns null instead of throwing when nothing is stored, so this
        // catch covers a stored value that is not a Date.
        try {
            dataInizioSelTmp = (Date) getParametroSalvato("exportCircolato.DataInizioSelezionata");
        } catch (Exception e) {
            dataInizioSelTmp = tb.scenario.dataInizio;
        }
        try {
            definisciDatePicker(dataInizioSelezionataJDP, dataInizioSelTmp);
        } catch (Exception e) { }

        try {
            dataFineSelTmp = (Date) getParametroSalvato("exportCircolato.DataFineSelezionata");
        } catch (Exception e) {
            dataFineSelTmp = tb.scenario.dataFine;
        }
        try {
            definisciDatePicker(dataFineSelezionataJDP, dataFineSelTmp);
        } catch (Exception e) { }
                
        // A missing flag comes back as null, and unboxing it throws, so the catch turns "never
        // saved" into false.
        boolean calcolaInterpolazioneTmp;
        try {
            calcolaInterpolazioneTmp = (boolean) getParametroSalvato("exportCircolato.interpola");
        } catch (Exception e) {
            calcolaInterpolazioneTmp = false;
        }
        interpolaJCB.setSelected(calcolaInterpolazioneTmp);
                
        boolean filtraTmp;
        try {
            filtraTmp = (boolean) getParametroSalvato("exportCircolato.filtra");
        } catch (Exception e) {
            filtraTmp = false;
        }
        filtraJCB.setSelected(filtraTmp);
        
        // Runs last so that filling the combo box happens after the other saved values are
        // restored.
        definisciJCBIDTipoCodice();
    }
    
    /**
     * Replaces every visible text with the localized string; a missing key throws
     * MissingResourceException from the constructor.
     */
    private void caricaTesti() {
        setTitle(testi.getString("exportCircolato.titolo"));
        dataInizioJT.setText(testi.getString("exportCircolato.dataInizio"));
        dataFineJT.setText(testi.getString("exportCircolato.dataFine"));
        interpolaJCB.setText(testi.getString("exportCircolato.interpola"));
        filtraJCB.setText(testi.getString("exportCircolato.filtra"));
        includiSenzaCircolatoJCB.setText(testi.getString("exportCircolato.includiSenzaCircolato"));
        esportaJB.setText(testi.getString("exportCircolato.esporta"));
        filtroTreniJL.setText(testi.getString("exportCircolato.filtroTreni"));
        idTipoCodiceJL.setText(testi.getString("exportCircolato.idTipoCodice"));
    }
    
    @SuppressWarnings("unchecked")
    protected Object getParametroSalvato(String progressivoNomeTestoBackground) {
        Object ritorna;
        try {
            String catalogo = tb.trenoMain.connection.getCatalog();
            int s = tb.scenario.idScenario;
            // The scenario id is boxed to Integer, matching the keys that salvaParametro writes.
            ritorna = ((Map<String, Object>) ((Map<Integer, Object>) valoriSalvati.get(catalogo)).get(s)).get(progressivoNomeTestoBackground);
        } catch (Exception e) {
            ritorna = null;
        }
        return ritorna;
    }

    @SuppressWarnings("unchecked")
    protected void salvaParametro(String progressivoNomeTestoBackground, Object valore) {
        try {
            String catalogo = tb.trenoMain.connection.getCatalog();
            int s = tb.scenario.idScenario;
            if (!valoriSalvati.containsKey(catalogo)) {
                valoriSalvati.put(catalogo, new HashMap<Integer, Object>());
            }
            Map<Integer, Object> mapNomi = (Map<Integer, Object>) valoriSalvati.get(catalogo);
            if (!mapNomi.containsKey(s)) {
                mapNomi.put(s, new HashMap<String, Object>());
            }
            ((Map<String, Object>) mapNomi.get(s)).put(progressivoNomeTestoBackground, valore);
            // Re-puts the same map instance; the nested put above has already stored the value.
            valoriSalvati.put(catalogo, mapNomi);
        } catch (Exception e) {}
    }
    
    @Override
    public void dataRefreshed(FiltroTreni ft) {
        // A changed infrastructure reloads the rail graph; any explicit selection of ids
        // or trains resets the separation times, and both may happen on the same call.
        if (ft.infrastrutturaModificata) {
            rete.refresh();
        }
        if (!ft.idSelezionati.isEmpty() || !ft.treniSelezionati.isEmpty()) {
            pt.reset();
        }
    }

    @Override
    public void aggiornaBottoneSalva() {
    }

    @Override
    public void print() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void save() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void close() {
        // Releases this window from TimetableFactory, which received it in the constructor, before
        // the frame is disposed.
        TimetableFactory.unregisterWindow(this);
        dispose();
    }

    @Override
    public void updateTrainsList(String stringaFiltro) {
        // Train filter pushed from outside replaces the typed text and is read at the next export.
        filtroTreniJTA.setText(stringaFiltro);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel dataFineJT;
    private DatePicker dataFineSelezionataJDP;
    private javax.swing.JLabel dataInizioJT;
    private DatePicker dataInizioSelezionataJDP;
    private javax.swing.JButton esportaJB;
    private javax.swing.JCheckBox filtraJCB;
    private javax.swing.JLabel filtroTreniJL;
    private javax.swing.JTextArea filtroTreniJTA;
    private javax.swing.JComboBox<String> idTipoCodiceJCB;
    private javax.swing.JLabel idTipoCodiceJL;
    private javax.swing.JCheckBox includiSenzaCircolatoJCB;
    private javax.swing.JCheckBox interpolaJCB;
    private javax.swing.JScrollPane jScrollPane1;
    // End of variables declaration//GEN-END:variables
}
