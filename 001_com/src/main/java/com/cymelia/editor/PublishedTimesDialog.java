/*
 * Lets the user write published arrival and departure times onto a set of selected trains or, when
 * no trains are given, onto a set of train families, derived from their scheduled times. The
 * constructor picks which of the two sets is active and fills the count label. onCreate reads the
 * extra destination minutes, calls applyPublication and reports its TrenoCheckResult.
 * applyPublication filters each set by the radio button choice, rounds every stop's arrival up and
 * departure down to a whole minute, and writes changed values through InterfacciaOrario inside one
 * beginGroup/endGroup pair of the change manager.
 */
package com.cymelia.editor;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.TipoPassaggio;

import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;

public class PublishedTimesDialog extends BaseFrame {

    /**
     * Source of train routes, family routes and the change manager; every read and write in
     * applyPublication and in the filters goes through it.
     */
    private InterfacciaOrario dataAccess;
    /**
     * Message bundle taken from the TrenoBase at construction; every user-visible label and error
     * text is looked up in it by key.
     */
    private ResourceBundle testi;
    
    // Elenco dei treni selezionati a cui applicare la risincronizzazione
    private Set<TrenoRiferimento> setTreniSelezionati;
    
    // Codici famiglia selezionate a cui applicare la risincronizzazione
    private Set<Integer> setFamiglieSelezionate;

    /**
     * Requires a non-null TrenoBase, whose bundle supplies all texts; the train set may be null or
     * empty, in which case the family set becomes the active one.
     */
    public PublishedTimesDialog(InterfacciaOrario dataAccess, TrenoBase trenoBase, Set<TrenoRiferimento> setTreniSelezionati, Set<Integer> setFamiglieSelezionate) {
        this.dataAccess = dataAccess;
        // initComponents must run first, because it creates the labels and buttons that the
        // following lines relabel; before it they are still null.
        initComponents();
        
        this.testi = trenoBase.bundle;
        // Normalmente setTreniSelezionati e setFamiglieSelezionate sono gestiti in modo mutualmente esclusivo.
        // Se sono specificati treni, esso ha la precedenza e il codice famiglia viene ignorato.
        // Se non sono specificati treni, se ne imposta il set vuoto e il set famiglie selezionate avrà il valore corrispondente.
        this.setTreniSelezionati = setTreniSelezionati;
        // Example: null trains with families {7, 9} give an empty train set and a family count of
        // 2; two trains with any families give an empty family set and a train count of 2.
        if (setTreniSelezionati == null || setTreniSelezionati.isEmpty()) {
            if (setTreniSelezionati == null) {
                // A null train set is replaced by an empty one so applyPublication can call
                // isEmpty and iterate it without null checks.
                this.setTreniSelezionati = new HashSet<TrenoRiferimento>();
            }
            this.setFamiglieSelezionate = setFamiglieSelezionate;
            // Title and count switch to the family wording because the family set is the one
            // applyPublication will actually process.
            jLabelNSelectedTrainsTitle.setText(testi.getString("CreaPubblicato.nFamiglie"));
            // Requires a non-null family set when no trains are given, since its size is read here
            // for the count label.
            jLabelNSelectedTrains.setText((new StringBuilder()).append("").append(this.setFamiglieSelezionate.size()).toString());
        } else {
            // Trains take precedence: any families passed alongside them are dropped by replacing
            // the field with an empty set.
            this.setFamiglieSelezionate = new HashSet<Integer>();
            jLabelNSelectedTrainsTitle.setText(testi.getString("CreaPubblicato.nTreni"));
            jLabelNSelectedTrains.setText((new StringBuilder()).append("").append(this.setTreniSelezionati.size()).toString());
        }
        
        jLabelTempoAggiuntivoDestinazione.setText(testi.getString("CreaPubblicato.tempoAggiuntivoDestinazione"));
        jLabelApplicaA.setText(testi.getString("CreaPubblicato.applicaA"));
        jRadioButtonApplicaATutti.setText(testi.getString("CreaPubblicato.tuttiITreni"));
        jRadioButtonApplicaASenzaPubblicato.setText(testi.getString("CreaPubblicato.treniSenzaPubblicato"));
        jButtonCreaPubblicato.setText(testi.getString("CreaPubblicato.crea"));
        jButtonAnnulla.setText(testi.getString("CreaPubblicato.annulla"));
        // The bundle text is wrapped in HTML so the label renders it centred and in the given text
        // colour.
        jLabelWarningFamiglie.setText("<html><text color=#FFFF99><center>" + testi.getString("CreaPubblicato.warningFamiglie") + "</center></text></html>");
        
        // Tests the family argument rather than the field, so the warning shows whenever families
        // were passed; the frame then grows by 40 pixels so the label has room.
        if (setFamiglieSelezionate != null && !setFamiglieSelezionate.isEmpty()) {
            jLabelWarningFamiglie.setVisible(true);
            setSize(getSize().width, getSize().height + 40);
        } else 
            jLabelWarningFamiglie.setVisible(false);
    }

    /**
     * Builds the widgets with placeholder texts, which the constructor later replaces from the
     * bundle, and lays them out with GroupLayout before pack sizes the frame.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        buttonGroup1 = new javax.swing.ButtonGroup();
        jPanel1 = new javax.swing.JPanel();
        jLabelTempoAggiuntivoDestinazione = new javax.swing.JLabel();
        jTextFieldTempoAggiuntivoDestinazione = new javax.swing.JTextField();
        jLabelApplicaA = new javax.swing.JLabel();
        jRadioButtonApplicaATutti = new javax.swing.JRadioButton();
        jRadioButtonApplicaASenzaPubblicato = new javax.swing.JRadioButton();
        jButtonCreaPubblicato = new javax.swing.JButton();
        jButtonAnnulla = new javax.swing.JButton();
        jLabelNSelectedTrainsTitle = new javax.swing.JLabel();
        jLabelNSelectedTrains = new javax.swing.JLabel();
        jLabelWarningFamiglie = new javax.swing.JLabel();

        // Closing the frame from the window title bar disposes it, the same as onCancel, instead
        // of only hiding it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        jLabelTempoAggiuntivoDestinazione.setText("time last stat");

        // Defaults the extra destination time to 0 minutes; onCreate parses this text as an
        // integer.
        jTextFieldTempoAggiuntivoDestinazione.setText("0");

        jLabelApplicaA.setText("apply to");

        // Both radio buttons share buttonGroup1, so selecting one deselects the other; 'all
        // trains' starts selected, so both filters pass their input through unless the user
        // switches.
        buttonGroup1.add(jRadioButtonApplicaATutti);
        jRadioButtonApplicaATutti.setSelected(true);
        jRadioButtonApplicaATutti.setText("all t");

        buttonGroup1.add(jRadioButtonApplicaASenzaPubblicato);
        jRadioButtonApplicaASenzaPubblicato.setText("without pub");

        jButtonCreaPubblicato.setText("create");
        // The create and cancel buttons get ActionForwarderA and ActionForwarderB listeners, each
        // built with this frame.
        jButtonCreaPubblicato.addActionListener(new ActionForwarderA(this));

        jButtonAnnulla.setText("cancel");
        jButtonAnnulla.addActionListener(new ActionForwarderB(this));

        jLabelNSelectedTrainsTitle.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        jLabelNSelectedTrainsTitle.setText("n sel tr:");
        jLabelNSelectedTrainsTitle.setToolTipText("");

        jLabelNSelectedTrains.setFont(new java.awt.Font("Tahoma", 0, 14));
        jLabelNSelectedTrains.setText("N");

        jLabelWarningFamiglie.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabelWarningFamiglie.setText("warning famiglie");

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Horizontal layout: the radio buttons are indented under their label, the two buttons and
        // the count row sit between flexible gaps, and the warning label stretches across the
        // panel.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jRadioButtonApplicaASenzaPubblicato)
                            .addComponent(jRadioButtonApplicaATutti)))
                    .addComponent(jLabelApplicaA)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabelTempoAggiuntivoDestinazione)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jTextFieldTempoAggiuntivoDestinazione, javax.swing.GroupLayout.PREFERRED_SIZE, 35, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addGap(0, 143, Short.MAX_VALUE)
                .addComponent(jButtonCreaPubblicato)
                .addGap(18, 18, 18)
                .addComponent(jButtonAnnulla)
                .addContainerGap(153, Short.MAX_VALUE))
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jLabelNSelectedTrainsTitle)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelNSelectedTrains)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelWarningFamiglie, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        // Vertical layout from top to bottom: count row, warning label, extra time row, apply
        // label with radio buttons, then the button row; the warning label and the gaps with a
        // Short.MAX_VALUE maximum can stretch to take up added height.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelNSelectedTrainsTitle)
                    .addComponent(jLabelNSelectedTrains))
                .addGap(18, 18, Short.MAX_VALUE)
                .addComponent(jLabelWarningFamiglie, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelTempoAggiuntivoDestinazione)
                    .addComponent(jTextFieldTempoAggiuntivoDestinazione, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jLabelApplicaA)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jRadioButtonApplicaATutti)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonApplicaASenzaPubblicato)
                .addGap(18, 18, 18)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonCreaPubblicato)
                    .addComponent(jButtonAnnulla))
                .addGap(10, 10, 10))
        );

        // The panel fills the whole content pane in both directions.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // pack sets the frame to its preferred size; the constructor later reads this size when it
        // enlarges the frame for the warning.
        pack();
    }

    /**
     * Validates the extra minutes, runs applyPublication and shows one message per outcome; the
     * frame is disposed only on OK, so after any error the user can correct the input and retry.
     */
    void onCreate(ActionEvent e) {
        int tempoAggiuntivoDestinazione = 0;
        // Any parse failure, such as empty text or '1.5', shows an error and returns before any
        // data is touched.
        try {
            tempoAggiuntivoDestinazione = Integer.parseInt(jTextFieldTempoAggiuntivoDestinazione.getText());
        } catch (Exception ex) {
            Dialogs.showMessageWithType(this, testi.getString("CreaPubblicato.valoreTempoAggiuntivoNonValido"), "", Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }
        
        try {
            // NESSUN_TRENO and NESSUNA_FAMIGLIA mean the 'without published' filter removed every
            // selected item, and each gets its own error text.
            TrenoCheckResult res = applyPublication(tempoAggiuntivoDestinazione);
            switch (res) {
                case NESSUN_TRENO: {
                    Dialogs.showMessageWithType(this, testi.getString("CreaPubblicato.nessunTrenoSenzaPubblicato"), "", Dialogs.ERROR_MESSAGE_TYPE);
                    break;
                }
                case NESSUNA_FAMIGLIA: {
                    Dialogs.showMessageWithType(this, testi.getString("CreaPubblicato.nessunaFamigliaSenzaPubblicato"), "", Dialogs.ERROR_MESSAGE_TYPE);
                    break;
                }
                case OK: {
                    Dialogs.showMessageWithType(this, testi.getString("CreaPubblicato.creazioneCompletata"), "", 11);
                    dispose();
                    break;
                }
            }
        } catch (ErroreFamigliaNonValida ex) {
            // The exception's message is appended after a colon only when it is non-null and
            // non-empty; otherwise the failure text from the bundle stands alone.
            Dialogs.showMessageWithType(this, testi.getString("CreaPubblicato.creazioneFallita") + 
                    (ex.getMessage() != null && !ex.getMessage().isEmpty() ? ": " + ex.getMessage() : ""), "", Dialogs.ERROR_MESSAGE_TYPE);
        }
    }

    /**
     * Closes the frame without writing anything and without opening a change group.
     */
    void onCancel(ActionEvent e) {
        dispose();
    }
    
    // Riceve l'elenco dei treni da considerare ed in base al valore della radio box
    // selezionata (applicazione per tutti i treni o solo a treni che non hanno già
    // dati sul pubblicato associati) restituisce l'elenco dei treni sui quali poi
    // effettuare la dovuta attività.
    private Set<TrenoRiferimento> filterTrainsWithoutPublished(Set<TrenoRiferimento> trenieSelezionati) {
        // With 'all' selected the argument set itself is returned, not a new set, so callers must
        // not modify the result.
        if (jRadioButtonApplicaATutti.isSelected())
            return trenieSelezionati;
        else {
            Set<TrenoRiferimento> treni = new HashSet<TrenoRiferimento>();
            for (TrenoRiferimento treno : trenieSelezionati) {
                boolean hasPublished = false;
                // A train counts as published if any stop on its route has a published departure
                // or arrival; one such stop is enough, so the scan stops there.
                List<DatiPercorsoLocalita> listaDati = dataAccess.getTrainData().getRoute(treno);
                for (DatiPercorsoLocalita d : listaDati) {
                    if (d.partenzaPubblicata != null || d.arrivoPubblicato != null) {
                        hasPublished = true;
                        break;
                    }
                }
                
                if (!hasPublished) {
                    treni.add(treno);
                }
            }
            return treni;
        }
    }
    
    // Riceve l'elenco delle famiglie da considerare ed in base al valore della radio box
    // selezionata (applicazione per tutti le famiglie oppure solo a quelle non con già
    // dati sul pubblicato associati) restituisce l'elenco delle famiglie sui quali poi
    // effettuare la dovuta attività.
    private Set<Integer> filterFamiliesWithoutPublished(Set<Integer> codiciFamigliaSelezionate) {
        // With 'all' selected the argument set itself is returned, including any families whose
        // route is null.
        if (jRadioButtonApplicaATutti.isSelected())
            return codiciFamigliaSelezionate;
        else {
            Set<Integer> famiglie = new HashSet<Integer>();
            for (Integer codFamiglia : codiciFamigliaSelezionate) {
                boolean hasPublished = false;
                List<DatiFamigliaPercorsoLocalita> listaDati = dataAccess.getFamiglie().getRoute(codFamiglia);
                // In 'without published' mode a family with no route is dropped from the result
                // rather than kept, so it is never processed.
                if (listaDati == null)
                    continue;
                for (DatiFamigliaPercorsoLocalita d : listaDati) {
                    if (d.partenzaPubblicata != null || d.arrivoPubblicato != null) {
                        hasPublished = true;
                        break;
                    }
                }
                
                if (!hasPublished) {
                    famiglie.add(codFamiglia);
                }
            }
            return famiglie;
        }
    }

    /**
     * Treats two times in seconds as equivalent when they are equal (both null included) or
     * exactly one day (86400 s) apart, e.g. 3600 and 90000; null against a number is never
     * equivalent. applyPublication uses this to skip writes whose value matches the stored one or
     * differs from it by exactly one day.
     */
    private boolean isSameOrAdjacentDay(Integer t1, Integer t2) {
        if (Objects.equals(t1, t2)) {
            return true;
        }
        else if (t1 != null && t2 != null) {
            if (t1 + 86400 == t2 || t1 - 86400 == t2) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Returns OK after writing, or NESSUN_TRENO or NESSUNA_FAMIGLIA when the filter empties a
     * selection that was not empty to begin with.
     */
    private TrenoCheckResult applyPublication(int tempoAggiuntivoDestinazione) throws ErroreFamigliaNonValida {
        // Seleziona il sottoinsiemi di treni da considerare, in base alla radio button selezionata
        // (applica a tutti i treni o solo a quelli senza pubblicato già assegnato. Se la lista è
        // vuota, vuol dire che non esiste nessun treno su cui applicare l'operazione. Se però la
        // lista originale di partenza era comunque vuota, non si è dovuto filtrare nulla e quindi 
        // l'attività vera e propria andrà comunque svolta.
        // Anche i treni in famiglia verranno verificati con questo operatore di filtro.
        Set<TrenoRiferimento> trenieSelezionati = filterTrainsWithoutPublished(setTreniSelezionati);
        // This check runs before beginGroup, so returning here leaves no change group open; an
        // empty train selection falls through to the family part instead.
        if (!setTreniSelezionati.isEmpty() && trenieSelezionati.isEmpty())
            return TrenoCheckResult.NESSUN_TRENO;
        
        // Every train and family write below is recorded in a single group of the change manager.
        dataAccess.getGestoreModifiche().beginGroup();
        try {
        for (TrenoRiferimento treno : trenieSelezionati) {
            // Vengono considerati solo i treni singoli, non come treni in famiglia
            if (!treno.isTrenoSingolo())
                continue;

            // The flag stays false only for a train that already has published data while 'without
            // published' is selected.
            boolean aggiornaPubblicatoFermate;
            List<DatiPercorsoLocalita> listaDati = dataAccess.getTrainData().getRoute(treno);
            if (hasPublishedTrain(treno) && jRadioButtonApplicaASenzaPubblicato.isSelected()) {
                // Se ci sono già dei dati sul pubblicato e l'utente ha chiesto di applicare solo ai treni non ancora pubblicati,
                // non va più fatto nulla
                aggiornaPubblicatoFermate = false;
            } else {
                aggiornaPubblicatoFermate = true;
            }

            Integer oraPartenzaPubblicata;
            Integer oraArrivoPubblicata;

            if (aggiornaPubblicatoFermate) {
                for (DatiPercorsoLocalita d : listaDati) {
                    // The stop type decides which times are published: ARRIVO, FERMATA and
                    // FERMATA_DISCESA get an arrival; PARTENZA, FERMATA and FERMATA_SALITA get a
                    // departure; any other type gets null for both.
                    boolean isArrivo = (d.tipoPassaggio == TipoPassaggio.ARRIVO || d.tipoPassaggio == TipoPassaggio.FERMATA
                            || d.tipoPassaggio == TipoPassaggio.FERMATA_DISCESA);
                    boolean isPartenza;

                    if (d.tipoPassaggio == TipoPassaggio.PARTENZA)
                        isPartenza = true;
                    else if (d.tipoPassaggio == TipoPassaggio.FERMATA || d.tipoPassaggio == TipoPassaggio.FERMATA_SALITA) {
                        isPartenza = true;
                    }
                    else
                        isPartenza = false;

                    // Arrival is rounded up to the next whole minute: 3605 s has remainder 5, so
                    // 55 is added, giving 3660. Only at an ARRIVO stop are the extra minutes
                    // added, e.g. 2 minutes turns 3660 into 3780.
                    if (d.oraArrivo != null && isArrivo) {
                        oraArrivoPubblicata = d.oraArrivo;
                        if (oraArrivoPubblicata != null) {
                            if (oraArrivoPubblicata % 60 != 0) {
                                oraArrivoPubblicata += (60 - (oraArrivoPubblicata % 60));
                            }

                            if (d.tipoPassaggio == TipoPassaggio.ARRIVO) {
                                oraArrivoPubblicata += tempoAggiuntivoDestinazione * 60;
                            }
                        }
                    } else {
                        oraArrivoPubblicata = null;
                    }

                    // Departure is rounded down to a whole minute, e.g. 3605 becomes 3600, so a
                    // published departure is never later than the scheduled one and a published
                    // arrival never earlier.
                    if (d.oraPartenza != null && isPartenza) {
                        oraPartenzaPubblicata = d.oraPartenza;
                        if (oraPartenzaPubblicata != null) {
                            if (oraPartenzaPubblicata % 60 != 0) {
                                oraPartenzaPubblicata -= (oraPartenzaPubblicata % 60);
                            }
                        }
                    } else {
                        oraPartenzaPubblicata = null;
                    }

                    // Rounding in opposite directions can put the arrival after the departure at a
                    // short stop: arrival 3605 becomes 3660 and departure 3630 becomes 3600, so
                    // the arrival is pulled back to 3600.
                    if (oraPartenzaPubblicata != null && oraArrivoPubblicata != null) {
                        if (oraPartenzaPubblicata < oraArrivoPubblicata) {
                            oraArrivoPubblicata = oraPartenzaPubblicata;
                        }
                    }

                    // The stored arrival is rewritten only when it differs from the new value by
                    // something other than 0 or exactly one day. Before writing, the value is
                    // brought below 86400 by subtracting whole days, e.g. 90060 becomes 3660. A
                    // null new value clears a stored arrival that is not already null.
                    if (!isSameOrAdjacentDay(d.arrivoPubblicato, oraArrivoPubblicata)) {
                        if (oraArrivoPubblicata != null) {
                            while (oraArrivoPubblicata >= 86400)
                                oraArrivoPubblicata -= 86400;
                        }
                        dataAccess.getTrainData().setArrivoPubblicato(treno, d.passaggio, oraArrivoPubblicata);
                    }

                    // Departure follows the same compare, reduce-below-one-day and write rule as
                    // the arrival above.
                    if (!isSameOrAdjacentDay(d.partenzaPubblicata, oraPartenzaPubblicata)) {
                        if (oraPartenzaPubblicata != null) {
                            while (oraPartenzaPubblicata >= 86400)
                                oraPartenzaPubblicata -= 86400;
                        }
                        dataAccess.getTrainData().setPartenzaPubblicata(treno, d.passaggio, oraPartenzaPubblicata);
                    }
                }
            }
        }
        
        // Families are handled after the train loop, still inside the change group, so the train
        // writes already made belong to the same group.
        Set<Integer> famiglieSelezionate = filterFamiliesWithoutPublished(setFamiglieSelezionate);
        // Here the group is closed before the early return, unlike the NESSUN_TRENO return, which
        // happens before the group opens; the train writes above are not undone by this return.
        if (!setFamiglieSelezionate.isEmpty() && famiglieSelezionate.isEmpty()) {
            dataAccess.getGestoreModifiche().endGroup();
            return TrenoCheckResult.NESSUNA_FAMIGLIA;
        }

        for (Integer cod_famiglia : filterFamiliesWithoutPublished(setFamiglieSelezionate)) {
            // Se ci sono già dei dati sul pubblicato e l'utente ha chiesto di applicare solo alle famiglie non ancora pubblicate,
            // non va più fatto nulla
            if (jRadioButtonApplicaASenzaPubblicato.isSelected() && hasPublishedFamily(cod_famiglia))
                continue;

            LinkedList<DatiFamigliaPercorsoLocalita> listaDati = dataAccess.getFamiglie().getRoute(cod_famiglia);
            // A family with no route is skipped; in 'all' mode the filter keeps such families, so
            // this check is still needed.
            if (listaDati==null) 
                continue;
            
            // Route times are added to this base time to get absolute times; with a null base,
            // every published time for this family becomes null.
            Integer oraBasePubblicato = dataAccess.getFamiglie().getBaseTime(cod_famiglia);

            Integer oraArrivoPubblicata;
            Integer oraPartenzaPubblicata;

            for (DatiFamigliaPercorsoLocalita d : listaDati) {
                boolean isArrivo = (d.tipoPassaggio == TipoPassaggio.ARRIVO || d.tipoPassaggio == TipoPassaggio.FERMATA
                        || d.tipoPassaggio == TipoPassaggio.FERMATA_DISCESA);
                boolean isPartenza;

                if (d.tipoPassaggio == TipoPassaggio.PARTENZA)
                    isPartenza = true;
                else if (d.tipoPassaggio == TipoPassaggio.FERMATA || d.tipoPassaggio == TipoPassaggio.FERMATA_SALITA) {
                    isPartenza = true;
                }
                else
                    isPartenza = false;

                // Example: base 28800 plus arrival offset 125 gives 28925, which rounds up to
                // 28980; the departure uses the same sum and rounds down.
                if (d.oraArrivo != null && oraBasePubblicato != null && isArrivo) {
                    oraArrivoPubblicata = d.oraArrivo + oraBasePubblicato;
                    if (oraArrivoPubblicata % 60 != 0) {
                        oraArrivoPubblicata += (60 - (oraArrivoPubblicata % 60));
                    }

                    if (d.tipoPassaggio == TipoPassaggio.ARRIVO) {
                        oraArrivoPubblicata += tempoAggiuntivoDestinazione * 60;
                    }
                } else {
                    oraArrivoPubblicata = null;
                }

                if (d.oraPartenza != null && oraBasePubblicato != null && isPartenza) {
                    oraPartenzaPubblicata = d.oraPartenza + oraBasePubblicato;
                    if (oraPartenzaPubblicata % 60 != 0) {
                        oraPartenzaPubblicata -= (oraPartenzaPubblicata % 60);
                    }
                } else {
                    oraPartenzaPubblicata = null;
                }

                if (oraPartenzaPubblicata != null && oraArrivoPubblicata != null) {
                    if (oraPartenzaPubblicata < oraArrivoPubblicata) {
                        oraArrivoPubblicata = oraPartenzaPubblicata;
                    }
                }

                // The value to save is converted back to an offset from the base, e.g. 28980 -
                // 28800 = 180, and is compared with the stored offset using the same one-day
                // tolerance as for trains.
                Integer arrivoDaSalvare = (oraBasePubblicato != null && oraArrivoPubblicata != null && d.oraArrivo != null) ? (oraArrivoPubblicata-oraBasePubblicato) : null;
                if (!isSameOrAdjacentDay(d.arrivoPubblicato, arrivoDaSalvare)) {
                    if (oraArrivoPubblicata != null) {
                        while (oraArrivoPubblicata >= 86400)
                            oraArrivoPubblicata -= 86400;
                    }
                    dataAccess.getFamiglie().setPublishedArrival(cod_famiglia, d.passaggio, arrivoDaSalvare);
                }

                // Departure offset is derived and compared the same way: in the example, 28925
                // rounds down to 28920, and 28920 - 28800 = 120.
                Integer partenzaDaSalvare = (oraBasePubblicato != null && oraPartenzaPubblicata != null && d.oraPartenza != null) ? (oraPartenzaPubblicata-oraBasePubblicato) : null;
                if (!isSameOrAdjacentDay(d.partenzaPubblicata, partenzaDaSalvare)) {
                    if (oraPartenzaPubblicata != null) {
                        while (oraPartenzaPubblicata >= 86400)
                            oraPartenzaPubblicata -= 86400;
                    }
                    dataAccess.getFamiglie().setPublishedDeparture(cod_famiglia, d.passaggio, partenzaDaSalvare);
                }
            }
        }
        
        } catch (ErroreFamigliaNonValida ex) {
            dataAccess.getGestoreModifiche().endGroup();
            throw ex;
        }

        // Closes the batch begun before the train loop; an exception from the family setters
        // also closes it before propagating.
        dataAccess.getGestoreModifiche().endGroup();

        // OK is also returned when both selections were empty, since no filter then emptied a
        // selection that was not empty.
        return TrenoCheckResult.OK;
    }
    
    /**
     * Returns true as soon as any stop on the train's route carries a published arrival or
     * departure; an empty route returns false.
     */
    private boolean hasPublishedTrain(TrenoRiferimento treno) {
        for (DatiPercorsoLocalita d : dataAccess.getTrainData().getRoute(treno)) {
            if (d.arrivoPubblicato != null || d.partenzaPubblicata != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same check for a family route; called only for families the filter kept, whose route is not
     * null.
     */
    private boolean hasPublishedFamily(Integer cod_famiglia) {
        for (DatiFamigliaPercorsoLocalita d : dataAccess.getFamiglie().getRoute(cod_famiglia)) {
            if (d.arrivoPubblicato != null || d.partenzaPubblicata != null) {
                return true;
            }
        }
        return false;
    }

    // Variables declaration - do not modify
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JButton jButtonAnnulla;
    private javax.swing.JButton jButtonCreaPubblicato;
    private javax.swing.JLabel jLabelApplicaA;
    private javax.swing.JLabel jLabelNSelectedTrains;
    private javax.swing.JLabel jLabelNSelectedTrainsTitle;
    private javax.swing.JLabel jLabelTempoAggiuntivoDestinazione;
    private javax.swing.JLabel jLabelWarningFamiglie;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JRadioButton jRadioButtonApplicaASenzaPubblicato;
    private javax.swing.JRadioButton jRadioButtonApplicaATutti;
    /**
     * Holds the extra minutes for the final arrival; onCreate reads it and treats any text that is
     * not an integer as an error.
     */
    private javax.swing.JTextField jTextFieldTempoAggiuntivoDestinazione;
    // End of variables declaration
}
