/*
 * Modal Swing dialog that edits one DatiManovra in place. The constructor copies the manoeuvre's
 * start (a fixed time or an offset from a train passage), duration, minimum stop time,
 * depot-arrival flag, composition and depot location into the form. The OK handler writes the form
 * back into the same object and then hands it to the connection service. The composition and depot
 * combos show names, which are turned back into IDs through maps built with the same tipoCodice.
 * The time fields go through one TimeFormat in both directions. Each way out goes through close(),
 * which stores the window placement under the key the constructor restored it from.
 */
package com.cymelia.occupazioneBinari;

import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.format.HourMinuteSecondFormat;
import com.cymelia.format.TimeFormat;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiManovra;
import com.cymelia.strutture.IDatiCambioComposizioneTreno;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TrenoPassaggio;
import com.cymelia.strutture.TrenoPassaggioCorrispondenza;

import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Of the DocumentHandle methods shown, only close does any work; print and save have empty bodies.
 */
public class EditorManovraDialog extends javax.swing.JDialog implements DocumentHandle {

    /**
     * Source of the train data, the composition registry, the network's location names and the
     * connection service that OK calls.
     */
    private InterfacciaOrario interfacciaOrario;
    /**
     * Coding type whose ID selects the location-name map and which chooses each composition's
     * description, in the constructor and again in OK, so the names looked up match the names
     * shown.
     */
    private IDatiTipoCodice tipoCodice;
    /**
     * Case-insensitive map from displayed composition name to composition; the constructor builds
     * it and OK reads it to turn the selected combo text back into an ID.
     */
    private TreeMap<String, IDatiComposizione> mapNomiComposizioni;
    /**
     * IDs of the locations allowed in the depot combo; other locations from the network map are
     * skipped.
     */
    private Set<Integer> depositi;
    /**
     * The manoeuvre being edited; only the reference is stored, so OK writes straight into the
     * caller's object.
     */
    private DatiManovra dm;
    /**
     * Converts between the text in the time fields and the int values kept on dm, in both
     * directions.
     */
    private TimeFormat oraParser;
    /**
     * Train passage the dialog was opened on; it supplies train ID and passage for a new
     * registration and is the fallback reference for the delta tab.
     */
    private TrenoPassaggio trenoPassaggio;
    /**
     * Track ID passed unchanged to registraPassaggio for a new manoeuvre.
     */
    private int idBinario;
    /**
     * Chooses IN_ARRIVO or IN_PARTENZA for a new registration, and is the arrival flag used when
     * dm has no train passage of its own.
     */
    private boolean arrivo;

    /**
     * Calls only the JDialog constructor, so none of the components or fields of this class are
     * set on an instance made this way.
     */
    public EditorManovraDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
    }

    public EditorManovraDialog(JFrame parent, InterfacciaOrario interfacciaOrario, ResourceBundle messages, DatiManovra dm, TrenoPassaggio tp, int idBinario, boolean arrivo, IDatiTipoCodice tipoCodice, Set<Integer> depositi) {
        super(parent, true); // il true sta ad indicare che e' modale

        this.interfacciaOrario = interfacciaOrario;
        this.tipoCodice = tipoCodice;
        this.depositi = depositi;

        this.dm = dm;
        this.trenoPassaggio = tp;
        this.idBinario = idBinario;
        this.arrivo = arrivo;
        oraParser = new HourMinuteSecondFormat();

        // Components must exist before the placement is restored and the texts below are set,
        // since every component field is null until this call.
        initComponents();

        // ripristino posizione della finestra
        if (TrenoMain.defaultData.windowStates.get("EditorManovraDialog") == null) {
            TrenoMain.defaultData.windowStates.put("EditorManovraDialog", new HashMap());
        }
        WindowPlacement.restoreWindow(this, TrenoMain.defaultData.windowStates.get("EditorManovraDialog"));

        // Tab 0 holds the absolute start time and tab 1 the offset from the train; the selection
        // below and the index check in OK both rely on this order.
        jTabbedPaneInizio.setTitleAt(0, messages.getString("EditorManovraDialog.oraInizio"));
        jTabbedPaneInizio.setTitleAt(1, messages.getString("EditorManovraDialog.differenza"));

        jCheckBoxArrivoDaDeposito.setText(messages.getString("EditorManovraDialog.arrivoDaDeposito"));

        jLabelDurataManovra.setText(messages.getString("EditorManovraDialog.durata"));

        jLabelMinStopTime.setText(messages.getString("EditorManovraDialog.minStopTime"));

        jLabelComposizione.setText(messages.getString("EditorManovraDialog.composizione"));

        jLabelParcoDiRiferimento.setText(messages.getString("EditorManovraDialog.parcoRiferimento"));

        jButtonOK.setText(messages.getString("Generic.OK"));

        jButtonAnnulla.setText(messages.getString("Generic.Annulla"));

        // A null delta means a fixed start: tab 0 is shown and filled only when dm has a departure
        // time, otherwise the field keeps its hh:mm:ss placeholder; a non-null delta selects tab 1
        // instead.
        if (dm.getDeltaInizioRispettoTreno() == null) {
            jTabbedPaneInizio.setSelectedIndex(0);
            Integer oraPartenza = dm.getOraPartenza();
            if (oraPartenza != null) {
                jTextOraInizioManovra.setText(oraParser.format(oraPartenza));
            }
        } else {
            jTabbedPaneInizio.setSelectedIndex(1);
            jTextDeltaRispettoTreno.setText(oraParser.format(dm.getDeltaInizioRispettoTreno()));
        }

        // A missing duration gets the placeholder text; a missing minimum stop time below leaves
        // the field as initComponents set it.
        if (dm.durataManovra != null) {
            jTextDurataManovra.setText(oraParser.format(dm.durataManovra));
        } else {
            jTextDurataManovra.setText("hh:mm:ss");
        }

        if (dm.tdsMinimo != null) {
            jTextMinStopTime.setText(oraParser.format(dm.tdsMinimo));
        }

        jCheckBoxArrivoDaDeposito.setSelected(dm.arrivoDaDeposito);

        // Drops the designer's placeholder items before the real names are added.
        jComboBoxComposizione.removeAllItems();

        // per una nuova manovra la composizione viene presa dal primo o dall'ultimo cambio composizione del treno
        if (dm.idCorrispondenza == 0) {
            List<IDatiCambioComposizioneTreno> ccterf = interfacciaOrario.getTreni().getCambiComposizione(tp.getIDTreno(), true);
            if (ccterf != null && ccterf.size() > 0) {
                // Passage 1 takes the first change in the list and any other passage the last;
                // with changes to compositions A, B, C, passage 1 gives A and passage 2 gives C.
                if (tp.getPassaggio() == 1) {
                    dm.idComposizione = ccterf.get(0).getIdComposizione();
                } else {
                    dm.idComposizione = ccterf.get(ccterf.size() - 1).getIdComposizione();
                }
            }
        }

        // Names that differ only in case collapse to one key and the composition put last wins;
        // compositions with no description for this coding type are left out and cannot be chosen.
        mapNomiComposizioni = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (IDatiComposizione dc : interfacciaOrario.getAnagrafica().getComposizioni().getAll()) {
            String nomeComposizione = dc.getDescrizione(tipoCodice);
            if (nomeComposizione != null) {
                mapNomiComposizioni.put(nomeComposizione, dc);
            }
        }

        // Adds names in sorted order and selects the one whose ID matches dm; if none matches, the
        // combo keeps the first item added as selected, and that is what OK saves.
        for (Map.Entry<String, IDatiComposizione> entry : mapNomiComposizioni.entrySet()) {
            jComboBoxComposizione.addItem(entry.getKey());
            if (dm.idComposizione == entry.getValue().getID()) {
                jComboBoxComposizione.setSelectedItem(entry.getKey());
            }
        }
        // Only locations whose ID is in depositi are listed; the one equal to
        // dm.idLocalitaDeposito is selected, otherwise the first listed stays selected.
        jComboBoxDepositi.removeAllItems();
        for (Map.Entry<String, Integer> entry : interfacciaOrario.getRete().getMappaNomiLocalita(tipoCodice.getID()).entrySet()) {
            if (depositi.contains(entry.getValue())) {
                jComboBoxDepositi.addItem(entry.getKey());
                if (dm.idLocalitaDeposito == entry.getValue().intValue()) {
                    jComboBoxDepositi.setSelectedItem(entry.getKey());
                }
            }
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabelParcoDiRiferimento = new javax.swing.JLabel();
        jComboBoxDepositi = new javax.swing.JComboBox<>();
        jButtonOK = new javax.swing.JButton();
        jButtonAnnulla = new javax.swing.JButton();
        jTabbedPaneInizio = new javax.swing.JTabbedPane();
        jPanel1 = new javax.swing.JPanel();
        jTextOraInizioManovra = new javax.swing.JTextField();
        jPanel2 = new javax.swing.JPanel();
        jTextDeltaRispettoTreno = new javax.swing.JTextField();
        jTextDurataManovra = new javax.swing.JTextField();
        jLabelComposizione = new javax.swing.JLabel();
        jComboBoxComposizione = new javax.swing.JComboBox<>();
        jLabelMinStopTime = new javax.swing.JLabel();
        jTextMinStopTime = new javax.swing.JTextField();
        jLabelDurataManovra = new javax.swing.JLabel();
        jCheckBoxArrivoDaDeposito = new javax.swing.JCheckBox();

        // Closing by the window frame also runs formWindowClosing and so close(), which saves the
        // placement; DISPOSE_ON_CLOSE disposes the dialog as well.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        // Designer placeholder; the constructor replaces it with a localized string, as it does
        // for the other labels, both buttons and the checkbox.
        jLabelParcoDiRiferimento.setText("jLabel2");

        jButtonOK.setText("jButtonOK");
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jButtonAnnulla.setText("jButton2");
        jButtonAnnulla.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAnnullaActionPerformed(evt);
            }
        });

        // Enter and loss of focus both run the same normalising handler.
        jTextOraInizioManovra.setText("hh:mm:ss");
        jTextOraInizioManovra.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                jTextOraInizioManovraFocusLost(evt);
            }
        });
        jTextOraInizioManovra.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jTextOraInizioManovraActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jTextOraInizioManovra, javax.swing.GroupLayout.DEFAULT_SIZE, 357, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jTextOraInizioManovra, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        );

        jTabbedPaneInizio.addTab("tab1", jPanel1);

        // The delta field has no listeners, so its text is parsed only when OK is pressed.
        jTextDeltaRispettoTreno.setText("hh:mm:ss");

        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jTextDeltaRispettoTreno, javax.swing.GroupLayout.DEFAULT_SIZE, 357, Short.MAX_VALUE)
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jTextDeltaRispettoTreno, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        );

        jTabbedPaneInizio.addTab("tab2", jPanel2);

        jTextDurataManovra.setText("hh:mm:ss");
        jTextDurataManovra.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                jTextDurataManovraFocusLost(evt);
            }
        });
        jTextDurataManovra.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jTextDurataManovraActionPerformed(evt);
            }
        });

        jLabelComposizione.setText("jLabel1");

        jComboBoxComposizione.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));

        jLabelMinStopTime.setText("jLabel1");

        jTextMinStopTime.setText("hh:mm:ss");
        jTextMinStopTime.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                jTextMinStopTimeFocusLost(evt);
            }
        });
        jTextMinStopTime.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jTextMinStopTimeActionPerformed(evt);
            }
        });

        jLabelDurataManovra.setText("jLabel1");

        jCheckBoxArrivoDaDeposito.setText("jCheckBox1");

        // Stacks start tabs, depot checkbox, duration, minimum stop time, composition and depot
        // from top to bottom, with OK and Annulla on one baseline at the bottom.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jTabbedPaneInizio)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonOK)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonAnnulla))
                    .addComponent(jTextDurataManovra)
                    .addComponent(jComboBoxComposizione, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jComboBoxDepositi, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jTextMinStopTime)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelDurataManovra)
                            .addComponent(jLabelComposizione)
                            .addComponent(jLabelParcoDiRiferimento)
                            .addComponent(jLabelMinStopTime))
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(jCheckBoxArrivoDaDeposito, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jTabbedPaneInizio, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxArrivoDaDeposito)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelDurataManovra)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jTextDurataManovra, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelMinStopTime)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jTextMinStopTime, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelComposizione)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jComboBoxComposizione, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelParcoDiRiferimento)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jComboBoxDepositi, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonAnnulla)
                    .addComponent(jButtonOK))
                .addContainerGap())
        );

        // Sizes the dialog to its preferred layout; the constructor then applies the saved
        // placement on top.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Writes the form into dm field by field, then calls the service; only ErroreFamigliaNonValida
     * is handled.
     */
    final void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
        // The delta tab writes the offset from the manoeuvre's own train passage, else from the
        // passage the dialog was opened on; with neither, the existing start setting is kept.
        TrenoPassaggio riferimento = dm.getTrenoPassaggio() != null ? dm.getTrenoPassaggio() : trenoPassaggio;
        // Tab 0 fixes the start time; on tab 1 the offset is stored with the reference passage's
        // train, passage number and arrival flag, the flag taken from dm when dm has its own
        // passage and from arrivo otherwise.
        if (jTabbedPaneInizio.getSelectedIndex() == 0) {
            dm.setOrariFissi(oraParser.parse(jTextOraInizioManovra.getText()));
        } else if (riferimento != null) {
            dm.setDeltaInizio(oraParser.parse(jTextDeltaRispettoTreno.getText()), riferimento.getIDTreno(), riferimento.getPassaggio(),
                    dm.getTrenoPassaggio() != null ? dm.isTrenoPassaggioArrivo() : arrivo);
        }
        dm.durataManovra = oraParser.parse(jTextDurataManovra.getText());
        dm.tdsMinimo = oraParser.parse(jTextMinStopTime.getText());
        // Any vehicle list on dm is cleared whenever the manoeuvre is saved from here.
        dm.idRotabili = null;
        // Maps the selected names back to IDs through the same maps the constructor filled, so the
        // stored IDs match what was shown.
        dm.idComposizione = mapNomiComposizioni.get(jComboBoxComposizione.getSelectedItem().toString()).getID();
        dm.idLocalitaDeposito = interfacciaOrario.getRete().getMappaNomiLocalita(tipoCodice.getID()).get(jComboBoxDepositi.getSelectedItem().toString());
        dm.arrivoDaDeposito = jCheckBoxArrivoDaDeposito.isSelected();

        try {
            // A new manoeuvre (idCorrispondenza 0) is registered against the opening passage, with
            // state IN_ARRIVO when arrivo is true and IN_PARTENZA otherwise; an existing one is
            // passed to eliminaManovra instead.
            if (dm.idCorrispondenza == 0) {
                TrenoPassaggioCorrispondenza.Stato stato = (arrivo ? TrenoPassaggioCorrispondenza.Stato.IN_ARRIVO : TrenoPassaggioCorrispondenza.Stato.IN_PARTENZA);
                interfacciaOrario.getConnectionService().registraPassaggio(
                        dm,
                        new TrenoPassaggioCorrispondenza(trenoPassaggio.getIDTreno(), trenoPassaggio.getPassaggio(), stato, false),
                        idBinario,
                        arrivo
                );
            } else {
                interfacciaOrario.getConnectionService().eliminaManovra(dm);
            }
            // Reached only when the service call returned without an exception.
            close();
        } catch (ErroreFamigliaNonValida ex) {
            // The dialog stays open and shows the message as a warning; the values already written
            // into dm are not rolled back.
            Dialogs.showMessageWithType(this, ex.getMessage(), "", JOptionPane.WARNING_MESSAGE);
        }
    }//GEN-LAST:event_jButtonOKActionPerformed

    final void jButtonAnnullaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonAnnullaActionPerformed
        close();
    }//GEN-LAST:event_jButtonAnnullaActionPerformed

    final void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        close();
    }//GEN-LAST:event_formWindowClosing

    /**
     * Rewrites valid input in the formatter's own form; blank text is left untouched, and text
     * that fails to parse is replaced by the manoeuvre's current start time from dm.
     */
    final void jTextOraInizioManovraActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jTextOraInizioManovraActionPerformed
        if (jTextOraInizioManovra.getText().trim().isEmpty()) {
            return;
        }
        try {
            int p = oraParser.parse(jTextOraInizioManovra.getText());
            jTextOraInizioManovra.setText(oraParser.format(p));
        } catch (DateTimeParseException eParse) {
            int p = dm.getOraInizioManovra();
            jTextOraInizioManovra.setText(oraParser.format(p));
        }
    }//GEN-LAST:event_jTextOraInizioManovraActionPerformed

    final void jTextOraInizioManovraFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jTextOraInizioManovraFocusLost
        // The event is not used, so passing null is enough to reuse the Enter logic.
        this.jTextOraInizioManovraActionPerformed(null);
    }//GEN-LAST:event_jTextOraInizioManovraFocusLost

    /**
     * Same normalising as the start field, but text that fails to parse falls back to
     * dm.durataManovra, or to an empty field when dm has no duration.
     */
    final void jTextDurataManovraActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jTextDurataManovraActionPerformed
        if (jTextDurataManovra.getText().trim().isEmpty()) {
            return;
        }
        try {
            int p = oraParser.parse(jTextDurataManovra.getText());
            jTextDurataManovra.setText(oraParser.format(p));
        } catch (DateTimeParseException eParse) {
            if (dm.durataManovra == null) {
                jTextDurataManovra.setText("");
            } else {
                jTextDurataManovra.setText(oraParser.format(dm.durataManovra));
            }
        }
    }//GEN-LAST:event_jTextDurataManovraActionPerformed

    final void jTextDurataManovraFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jTextDurataManovraFocusLost
        this.jTextDurataManovraActionPerformed(null);
    }//GEN-LAST:event_jTextDurataManovraFocusLost

    /**
     * Same pattern for the minimum stop time, falling back to dm.tdsMinimo or to an empty field.
     */
    final void jTextMinStopTimeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jTextMinStopTimeActionPerformed
        if (jTextMinStopTime.getText().trim().isEmpty()) {
            return;
        }
        try {
            int p = oraParser.parse(jTextMinStopTime.getText());
            jTextMinStopTime.setText(oraParser.format(p));
        } catch (DateTimeParseException eParse) {
            if (dm.tdsMinimo == null) {
                jTextMinStopTime.setText("");
            } else {
                jTextMinStopTime.setText(oraParser.format(dm.tdsMinimo));
            }
        }
    }//GEN-LAST:event_jTextMinStopTimeActionPerformed

    final void jTextMinStopTimeFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jTextMinStopTimeFocusLost
        this.jTextMinStopTimeActionPerformed(null);
    }//GEN-LAST:event_jTextMinStopTimeFocusLost


    @Override
    public void print() {
    }

    @Override
    public void save() {
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonAnnulla;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JCheckBox jCheckBoxArrivoDaDeposito;
    private javax.swing.JComboBox<String> jComboBoxComposizione;
    private javax.swing.JComboBox<String> jComboBoxDepositi;
    private javax.swing.JLabel jLabelComposizione;
    private javax.swing.JLabel jLabelDurataManovra;
    private javax.swing.JLabel jLabelMinStopTime;
    private javax.swing.JLabel jLabelParcoDiRiferimento;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JTabbedPane jTabbedPaneInizio;
    private javax.swing.JTextField jTextDeltaRispettoTreno;
    private javax.swing.JTextField jTextDurataManovra;
    private javax.swing.JTextField jTextMinStopTime;
    private javax.swing.JTextField jTextOraInizioManovra;
    // End of variables declaration//GEN-END:variables

    @Override
    public void close() {
        // salvataggio finestra
        WindowPlacement.saveWindowState(this, TrenoMain.defaultData.windowStates.get("EditorManovraDialog"));
        // Called from OK on success, from Annulla and from the window's close box; the state is
        // saved before dispose releases the window.
        this.dispose();
    }

}
