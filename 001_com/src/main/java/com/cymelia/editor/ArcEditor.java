/*
 * Modal dialog that creates a new rail arc or edits an existing one. It collects the arc's two end
 * localities, operator, type, length and one name per code type, and checks them against the
 * registries reachable from InterfacciaOrario. It then adds the arc to the network or updates it
 * there. The constructor loads the text bundle, builds the widgets, fills the combo boxes and then
 * fills the fields from the given arc, or keeps defaults when the arc is null. OK and the
 * DocumentHandle save call both lead into saveArco, which either warns and keeps the dialog open
 * or ends in closeDialog; Cancel, window closing and close go straight to closeDialog.
 */
package com.cymelia.editor;

import com.cymelia.cache.ValidationResult;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.stato.EditableTable;
import com.cymelia.core.operators.DescrizioneColorata;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiTipoDiArco;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.IDatiTipoDiArco;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * The listener classes reach this dialog only through the package-private saveArco, closeDialog
 * and onWindowClosing methods, so those signatures are shared with them.
 */
public class ArcEditor extends JDialog implements DocumentHandle {
    private MainWindowController trenoBase;
    private InterfacciaOrario interfacciaOrario;
    private ResourceBundle testi;
    /**
     * Code type whose names fill the combo boxes and are matched against their selected text in
     * saveArco; filling and matching use this same instance, so the displayed strings and the
     * lookups agree.
     */
    private IDatiTipoCodice tipoCodice;

    /**
     * Network localities keyed by locality id, assigned in populateCombos; populateFields and
     * saveArco use it to turn ids into displayed names and back.
     */
    private Map<Integer, DatiLocalita> mapDatiLocalita;
    /**
     * Arc types read once in the constructor; they feed the type combo and the name-to-type lookup
     * in saveArco.
     */
    private Map<Integer, DatiTipoDiArco> mapTipiDiArco;
    /**
     * Arc being edited, null for a new arc. saveArco replaces it with a new DatiArco before
     * filling it in, and sets it back to null after a failed attempt on a new arc, so the next OK
     * again creates one.
     */
    private DatiArco datiArco;
    /**
     * Holds the per-code-type names shown in the table; saveArco reads the edited values back
     * through getDescrizioni.
     */
    private ArcTableModel arcTableModel;
    private ArchiEditor parent;
    private JButton jButtonAnnulla;
    protected JButton jButtonOK;
    private JComboBox<String> jComboGestori;
    private JComboBox<String> jComboLocalitaDestinazione;
    private JComboBox<String> jComboLocalitaProvenienza;
    private JComboBox<String> jComboTipologia;
    private JLabel jLabelGestore;
    private JLabel jLabelIDArco;
    private JLabel jLabelLocalitaDestinazione;
    private JLabel jLabelLocalitaPartenza;
    private JLabel jLabelLunghezza;
    private JLabel jLabelTipologia;
    private JPanel jPanelEditingAvanzato;
    private JScrollPane jScrollPane1;
    private JTable jTable;
    private JTextField jTextArco;
    private JTextField jTextLunghezza;

    /**
     * A null datiArco opens the dialog for a new arc; parent must already expose its
     * interfacciaOrario, which is read here.
     */
    protected ArcEditor(ArchiEditor parent, DatiArco datiArco, MainWindowController trenoBase, IDatiTipoCodice tipoCodice) {
        super(parent, true);

        this.parent = parent;
        this.datiArco = datiArco;
        this.trenoBase = trenoBase;
        // Reuses the parent editor's schedule interface, so both dialogs read and change the same
        // instance.
        this.interfacciaOrario = this.parent.interfacciaOrario;

        mapTipiDiArco = interfacciaOrario.getAnagrafiche().getMapTipiDiArco();

        //inizializza il resource bundle
        try {
            // Loads the UI texts for the program language; if the bundle is missing or its
            // VersioneProgramma differs from the running version, the whole application exits.
            testi = ResourceBundle.getBundle("com.cymelia.base.testi", TrenoMain.lingua);

            //per controllo versioni
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
                System.exit(0);
            }

        } catch (MissingResourceException mre) {
            System.exit(0);
        }

        // The widgets must exist before the window placement is restored and the localized texts
        // are applied below.
        initComponents();
        // Hides the panel with localities, operator, type and length, so the user sees only the id
        // and the name table; the hidden controls are still filled here and read by saveArco.
        this.jPanelEditingAvanzato.setVisible(false);
        this.tipoCodice = tipoCodice;

        // Restores size and position stored under the EditorArco key, the same key closeDialog
        // writes to.
        WindowPlacement.restoreWindow(this, this.trenoBase.getScenarioData("EditorArco"));
        setTitle(testi.getString("EditorArco.titolo"));
        jButtonOK.setText(testi.getString("Generic.OK"));
        jButtonAnnulla.setText(testi.getString("Generic.Annulla"));
        jLabelIDArco.setText(testi.getString("EditorArco.idArco"));
        jLabelLocalitaPartenza.setText(testi.getString("EditorArco.localitaPartenza"));
        jLabelLocalitaDestinazione.setText(testi.getString("EditorArco.localitaDestinazione"));
        jLabelGestore.setText(testi.getString("EditorArco.nomeGestore"));
        jLabelTipologia.setText(testi.getString("EditorArco.tipologia"));

        jLabelLunghezza.setText(testi.getString("EditorArco.lunghezza"));
        // Replaces the placeholder model set in initComponents; the table takes its column
        // headings from trenoBase.bundle rather than from testi.
        this.arcTableModel = new ArcTableModel(this.interfacciaOrario, trenoBase.bundle);
        jTable.setModel(this.arcTableModel);
        // Commits a pending cell edit when focus leaves the table, so a name typed but not
        // confirmed with Enter is already in the model when a click on OK runs saveArco.
        jTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        // The combos must be filled before populateFields selects entries in them, and
        // populateCombos also assigns mapDatiLocalita, which populateFields dereferences.
        populateCombos();
        populateFields();

        // In a read-only scenario OK is disabled; saveArco repeats the check because save() can
        // reach it without the button.
        if (!this.trenoBase.scenario.editabile) {
            this.jButtonOK.setEnabled(false);
        }
    }

    /**
     * Builds the widgets and the GroupLayout; the button texts, labels, table model and combo
     * items set here are placeholders that the constructor and populateCombos replace.
     */
    private void initComponents() {

        jButtonOK = new javax.swing.JButton();
        jButtonAnnulla = new javax.swing.JButton();
        jTextArco = new javax.swing.JTextField();
        jLabelIDArco = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTable = new EditableTable();
        jPanelEditingAvanzato = new javax.swing.JPanel();
        jComboGestori = new javax.swing.JComboBox<>();
        jLabelTipologia = new javax.swing.JLabel();
        jLabelLunghezza = new javax.swing.JLabel();
        jComboLocalitaDestinazione = new javax.swing.JComboBox<>();
        jComboLocalitaProvenienza = new javax.swing.JComboBox<>();
        jTextLunghezza = new javax.swing.JTextField();
        jLabelGestore = new javax.swing.JLabel();
        jLabelLocalitaPartenza = new javax.swing.JLabel();
        jComboTipologia = new javax.swing.JComboBox<>();
        jLabelLocalitaDestinazione = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // The listener runs before the DISPOSE_ON_CLOSE disposal, so closing with the window
        // button also goes through closeDialog and saves the placement.
        addWindowListener(new WindowCloseListener2(this));

        jButtonOK.setText("jButton1");
        jButtonOK.addActionListener(new OkButtonListener(this));

        jButtonAnnulla.setText("jButton1");
        jButtonAnnulla.addActionListener(new CancelButtonListener(this));

        // The arc id is display-only; for a new arc it stays empty because populateFields sets it
        // only for an existing arc.
        jTextArco.setEditable(false);

        jLabelIDArco.setText("IDArco");

        jScrollPane1.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jTable.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][]{
                        {null, null, null, null},
                        {null, null, null, null},
                        {null, null, null, null},
                        {null, null, null, null}
                },
                new String[]{
                        "Title 1", "Title 2", "Title 3", "Title 4"
                }
        ));
        jScrollPane1.setViewportView(jTable);

        jComboGestori.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));
        jComboGestori.setMaximumSize(new java.awt.Dimension(55, 22));
        jComboGestori.setMinimumSize(new java.awt.Dimension(55, 18));

        jLabelTipologia.setText("Tipologia");

        jLabelLunghezza.setText("Lunghezza");

        jComboLocalitaDestinazione.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));
        jComboLocalitaDestinazione.setMaximumSize(new java.awt.Dimension(55, 22));
        jComboLocalitaDestinazione.setMinimumSize(new java.awt.Dimension(55, 18));

        jComboLocalitaProvenienza.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));
        jComboLocalitaProvenienza.setMaximumSize(new java.awt.Dimension(55, 22));
        jComboLocalitaProvenienza.setMinimumSize(new java.awt.Dimension(55, 18));

        // Default length for a new arc; populateFields overwrites it for an existing one.
        jTextLunghezza.setText("0");

        jLabelGestore.setText("Gestore");

        jLabelLocalitaPartenza.setText("Partenza");

        jComboTipologia.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));
        jComboTipologia.setMaximumSize(new java.awt.Dimension(55, 22));
        jComboTipologia.setMinimumSize(new java.awt.Dimension(55, 18));

        jLabelLocalitaDestinazione.setText("Destinazione");

        javax.swing.GroupLayout jPanelEditingAvanzatoLayout = new javax.swing.GroupLayout(jPanelEditingAvanzato);
        jPanelEditingAvanzato.setLayout(jPanelEditingAvanzatoLayout);
        jPanelEditingAvanzatoLayout.setHorizontalGroup(
                jPanelEditingAvanzatoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(jPanelEditingAvanzatoLayout.createSequentialGroup()
                                .addGap(0, 0, 0)
                                .addGroup(jPanelEditingAvanzatoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(jTextLunghezza)
                                        .addGroup(jPanelEditingAvanzatoLayout.createSequentialGroup()
                                                .addGroup(jPanelEditingAvanzatoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                        .addComponent(jLabelLunghezza)
                                                        .addComponent(jLabelTipologia)
                                                        .addComponent(jLabelLocalitaPartenza)
                                                        .addComponent(jLabelLocalitaDestinazione)
                                                        .addComponent(jLabelGestore))
                                                .addGap(0, 0, Short.MAX_VALUE))
                                        .addComponent(jComboTipologia, 0, -1, Short.MAX_VALUE)
                                        .addComponent(jComboGestori, 0, -1, Short.MAX_VALUE)
                                        .addComponent(jComboLocalitaDestinazione, 0, -1, Short.MAX_VALUE)
                                        .addComponent(jComboLocalitaProvenienza, 0, -1, Short.MAX_VALUE))
                                .addGap(0, 0, 0))
        );
        jPanelEditingAvanzatoLayout.setVerticalGroup(
                jPanelEditingAvanzatoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(jPanelEditingAvanzatoLayout.createSequentialGroup()
                                .addGap(0, 0, 0)
                                .addComponent(jLabelLocalitaPartenza)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jComboLocalitaProvenienza, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jLabelLocalitaDestinazione)
                                .addGap(1, 1, 1)
                                .addComponent(jComboLocalitaDestinazione, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabelGestore)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jComboGestori, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabelTipologia)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jComboTipologia, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(jLabelLunghezza)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jTextLunghezza, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGap(0, 0, 0))
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addGroup(layout.createSequentialGroup()
                                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                                        .addComponent(jTextArco, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.PREFERRED_SIZE, 111, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(jLabelIDArco, javax.swing.GroupLayout.Alignment.LEADING)
                                                        .addComponent(jScrollPane1, javax.swing.GroupLayout.Alignment.LEADING))
                                                .addGap(3, 3, 3))
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(jButtonOK)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(jButtonAnnulla))
                                        .addComponent(jPanelEditingAvanzato, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jLabelIDArco)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jTextArco, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 110, Short.MAX_VALUE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jPanelEditingAvanzato, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(jButtonOK)
                                        .addComponent(jButtonAnnulla))
                                .addContainerGap())
        );
        pack();
    }

    /**
     * Validates the form, writes it into a DatiArco and adds or updates the arc in the network;
     * each failed check shows a warning and returns with the dialog still open.
     */
    void saveArco(ActionEvent event) {
        if (!this.trenoBase.scenario.editabile) {
            return;
        }
        // nuovo keeps track of whether this call creates the arc, because datiArco itself is
        // reassigned just below.
        boolean nuovo = false;
        if (datiArco == null) {
            nuovo = true;
            datiArco = new DatiArco(true);
        } else {
            // The existing arc is not filled in directly; a new DatiArco built from it takes the
            // edits and is what aggiornaArco receives.
            datiArco = new DatiArco(datiArco);
        }

        try {
            //Ricerca per idLocalita;
            String lsProvenienza, lsDestinazione;
            // With no selection, getSelectedItem returns null and toString throws; the catch below
            // then leaves both locality ids as they were.
            lsProvenienza = jComboLocalitaProvenienza.getSelectedItem().toString();
            lsDestinazione = jComboLocalitaDestinazione.getSelectedItem().toString();

            // Selected names are turned back into ids by scanning every locality. If two
            // localities share a name, the last one in iteration order wins, and a locality with
            // no name under tipoCodice is never matched.
            for (Object oDatiLocalita : mapDatiLocalita.values()) {
                DatiLocalita localita = (DatiLocalita) oDatiLocalita;

                String s = localita.getDescrizione(this.tipoCodice);
                if (s != null) {
                    if (s.equals(lsProvenienza)) {
                        datiArco.idLocalitaProvenienza = localita.idLocalita;
                    }

                    if (s.equals(lsDestinazione)) {
                        datiArco.idLocalitaDestinazione = localita.idLocalita;
                    }
                }
            }
        } catch (NullPointerException e) {
            //devo ignorare
        }
        try {
            // A blank or non-numeric length such as "12a" throws NumberFormatException, which ends
            // in the erroreNumero warning below.
            datiArco.lunghezza = Integer.parseInt(jTextLunghezza.getText());

            // Looks the operator up by its displayed name under the current code type; a null
            // result means no operator carries that name.
            DescrizioneColorata descrizioneColorata = interfacciaOrario.getAnagrafiche().getGestori().cercaGestore(this.tipoCodice, jComboGestori.getSelectedItem().toString()); //PERO' PUO' ESSERE null!!!!!
            if (descrizioneColorata == null) {
                // Stops without saving; a new arc is reset to null so that the next OK starts over
                // as a creation.
                Dialogs.showMessageWithType(this, testi.getString("EditorArco.erroreGestore"), "", JOptionPane.WARNING_MESSAGE);
                if (nuovo) {
                    datiArco = null;
                }
                return;
            } else {
                datiArco.idGestore = descrizioneColorata.getID();
            }

            // Picks the type whose name equals the chosen entry. A type with no name under
            // tipoCodice throws inside the inner try and is skipped. If nothing matches, the arc
            // keeps its previous type, which the validity check below then judges.
            for (Object o : mapTipiDiArco.values()) {
                DatiTipoDiArco datiTipo = (DatiTipoDiArco) o;
                try {
                    if (datiTipo.getDescrizione(this.tipoCodice).equals(jComboTipologia.getSelectedItem().toString())) {
                        datiArco.setTipo(datiTipo);
                    }
                } catch (NullPointerException e) {
                    //devo ignorare
                }
            }
        } catch (NumberFormatException nfe) {
            Dialogs.showMessageWithType(this, testi.getString("EditorArco.erroreNumero"), "", JOptionPane.WARNING_MESSAGE);
            if (nuovo) {
                datiArco = null;
            }
            return;
        }

        // Rejects an arc that starts and ends at the same locality; for a new arc both combos
        // start on the same first name, so saving without changing one of them fails here.
        if (datiArco.idLocalitaProvenienza == datiArco.idLocalitaDestinazione) {
            Dialogs.showMessageWithType(this, testi.getString("EditorArco.erroreProvenienzaUgualeDestinazione"), testi.getString("EditorArco.errore"), JOptionPane.WARNING_MESSAGE);
            if (nuovo) {
                datiArco = null;
            }
            return;
        }

        //Test validita' arco
        boolean lbTipoValido = false;
        // The arc's type must equal one of the registered arc types; a type left unset never
        // equals a registered one, so it is rejected.
        for (IDatiTipoDiArco datiTipo : interfacciaOrario.getAnagrafiche().getTipiDiArco().getAll()) {
            if (datiTipo.equals(datiArco.getTipo())) {
                lbTipoValido = true;
                break;
            }
        }

        if (!lbTipoValido) {
            Dialogs.showMessageWithType(this, testi.getString("EditorArco.erroreTipoDiArco"), testi.getString("EditorArco.errore"), JOptionPane.WARNING_MESSAGE);
            if (nuovo) {
                datiArco = null;
            }
            return;
        }

        // Re-checks by id that the operator found above still exists in the registry.
        if (!interfacciaOrario.getAnagrafiche().getGestori().esisteGestore(datiArco.idGestore)) {
            Dialogs.showMessageWithType(this, testi.getString("EditorArco.erroreGestore"), testi.getString("EditorArco.errore"), JOptionPane.WARNING_MESSAGE);
            if (nuovo) {
                datiArco = null;
            }
            return;
        }

        // Both end localities must be ids present in the network's locality map; this catches ids
        // left unset when the name lookup above failed.
        if (!interfacciaOrario.getRete().getMapLocalita().containsKey(datiArco.idLocalitaProvenienza)) {
            Dialogs.showMessageWithType(this, testi.getString("EditorArco.erroreLocalitaProvenienza"), testi.getString("EditorArco.errore"), JOptionPane.WARNING_MESSAGE);
            if (nuovo) {
                datiArco = null;
            }
            return;
        }

        if (!interfacciaOrario.getRete().getMapLocalita().containsKey(datiArco.idLocalitaDestinazione)) {
            Dialogs.showMessageWithType(this, testi.getString("EditorArco.erroreLocalitaDestinazione"), testi.getString("EditorArco.errore"), JOptionPane.WARNING_MESSAGE);
            if (nuovo) {
                datiArco = null;
            }
            return;
        }

        // A line is optional, but if one is set it must exist in the network's line map.
        if (datiArco.idLinea != null) {
            if (!interfacciaOrario.getRete().getMapLinee().containsKey(datiArco.idLinea)) {
                Dialogs.showMessageWithType(this, testi.getString("EditorArco.erroreLinea"), testi.getString("EditorArco.errore"), JOptionPane.WARNING_MESSAGE);
                if (nuovo) {
                    datiArco = null;
                }
                return;
            }
        }

        // Every mandatory code type needs a non-blank name in the table; a name made only of
        // spaces counts as missing, and the warning names the code type concerned.
        for (Map.Entry<IDatiTipoCodice, String> codiceDescrizione : arcTableModel.getDescrizioni().entrySet()) {
            if ((codiceDescrizione.getKey().isObbligatorio()) && ((codiceDescrizione.getValue() == null) || codiceDescrizione.getValue().trim().isEmpty())) {
                Dialogs.showMessageWithType(this, MessageFormat.format(testi.getString("EditorArco.tipoCodiceObbligatorioDefaultMancante"), codiceDescrizione.getKey().getDescrizione()),
                        testi.getString("EditorLocalita.errore"), JOptionPane.WARNING_MESSAGE);
                if (nuovo) {
                    datiArco = null;
                }
                return;
            }
        }
        // Blank names for any code type are filled from the default code type's name with a
        // leading tilde; for example, a default name of "Nord-Sud" gives "~Nord-Sud" for an empty
        // row, while non-blank entries are stored as typed.
        String descrizioneDaCopiare = arcTableModel.getDescrizioni().get(interfacciaOrario.getAnagrafiche().getRegistroTipiCodice().getTipoCodiceDefault());
        for (IDatiTipoCodice codiceDaSovrascrivere : interfacciaOrario.getAnagrafiche().getRegistroTipiCodice().getTipiCodice()) {
            String descrizioneModificata = arcTableModel.getDescrizioni().get(codiceDaSovrascrivere);
            if (descrizioneModificata == null || descrizioneModificata.trim().isEmpty()) {
                descrizioneModificata = "~" + descrizioneDaCopiare;
            }
            datiArco.setDescrizione(codiceDaSovrascrivere, descrizioneModificata);
        }
        ValidationResult esito;
        if (nuovo) {
            // Three results have their own message, but any result other than OK, including one
            // with no message, drops the new arc and keeps the dialog open.
            esito = interfacciaOrario.getRete().aggiungiArco(datiArco);
            if (esito == ValidationResult.ALTRO) {
                Dialogs.showMessageWithType(this, testi.getString("EditorArco.datiNonValidiCreazione"), testi.getString("EditorArco.errore"), JOptionPane.WARNING_MESSAGE);
            }
            if (esito == ValidationResult.NOME_OBBLIGATORIO_DUPLICATO) {
                Dialogs.showMessageWithType(this, testi.getString("EditorArco.erroreNomeDuplicato"), testi.getString("EditorLocalita.errore"), JOptionPane.WARNING_MESSAGE);
            }
            if (esito == ValidationResult.NOME_OBBLIGATORIO_VUOTO) {
                Dialogs.showMessageWithType(this, testi.getString("EditorArco.erroreNomeVuoto"), testi.getString("EditorLocalita.errore"), JOptionPane.WARNING_MESSAGE);
            }
            if (esito != ValidationResult.OK) {
                datiArco = null;
                return;
            }
        } else {

            // On a failed update the dialog stays open and datiArco is not reset, because the arc
            // already exists and the next attempt must update it again.
            esito = interfacciaOrario.getRete().aggiornaArco(datiArco);
            if (esito == ValidationResult.ALTRO) {
                Dialogs.showMessageWithType(this, testi.getString("EditorArco.datiNonValidiModifica"), testi.getString("EditorArco.errore"), JOptionPane.WARNING_MESSAGE);
            }
            if (esito == ValidationResult.NOME_OBBLIGATORIO_DUPLICATO) {
                Dialogs.showMessageWithType(this, testi.getString("EditorArco.erroreNomeDuplicato"), testi.getString("EditorLocalita.errore"), JOptionPane.WARNING_MESSAGE);
            }
            if (esito == ValidationResult.NOME_OBBLIGATORIO_VUOTO) {
                Dialogs.showMessageWithType(this, testi.getString("EditorArco.erroreNomeVuoto"), testi.getString("EditorLocalita.errore"), JOptionPane.WARNING_MESSAGE);
            }
            if (esito != ValidationResult.OK) {
                return;
            }
        }

        // Reached only after a successful add or update.
        closeDialog(null);
    }

    /**
     * Shared exit for OK, Cancel, window closing and close(). It stores the window placement under
     * EditorArco before hiding and disposing the dialog, and writes nothing to the network.
     */
    final void closeDialog(ActionEvent event) {
        //Salvare le dimensioni della finestra
        WindowPlacement.saveWindowState(this, this.trenoBase.getScenarioData("EditorArco"));
        setVisible(false);
        dispose();

    }

    /**
     * Called by WindowCloseListener2; the event itself is not used.
     */
    void onWindowClosing(WindowEvent event) {
        closeDialog(null);
    }

    /**
     * Fills the combos from the registries: operator names and locality names sorted
     * case-insensitively, arc type names in map iteration order.
     */
    private void populateCombos() {
        jComboGestori.removeAllItems();
        List<String> listaNomiGestori = interfacciaOrario.getAnagrafiche().getGestori().getNomiGestori(this.tipoCodice);
        Collections.sort(listaNomiGestori, String.CASE_INSENSITIVE_ORDER);
        for (String s : listaNomiGestori) {
            jComboGestori.addItem(s);
        }

        jComboLocalitaProvenienza.removeAllItems();
        jComboLocalitaDestinazione.removeAllItems();

        // Also stores the locality map that populateFields and saveArco later use to translate
        // between ids and names.
        mapDatiLocalita = interfacciaOrario.getRete().getMapLocalita();
        // The same list object is cleared and reused for locality names; a locality with no name
        // under tipoCodice is left out and so cannot be chosen.
        listaNomiGestori.clear();
        for (Object oDatiLocalita : mapDatiLocalita.values()) {
            DatiLocalita localita = (DatiLocalita) oDatiLocalita;
            String stazione = localita.getDescrizione(this.tipoCodice);
            if (stazione != null) {
                listaNomiGestori.add(stazione);
            }
        }
        Collections.sort(listaNomiGestori, String.CASE_INSENSITIVE_ORDER);
        for (String s : listaNomiGestori) {
            // Both locality combos get the same sorted names, and the first item added becomes the
            // selection in each, which is the default for a new arc.
            jComboLocalitaProvenienza.addItem(s);
            jComboLocalitaDestinazione.addItem(s);
        }

        jComboTipologia.removeAllItems();
        for (Object oDatiTipo : mapTipiDiArco.values()) {
            DatiTipoDiArco datiTipo = (DatiTipoDiArco) oDatiTipo;
            jComboTipologia.addItem(datiTipo.getDescrizione(this.tipoCodice));
        }
    }

    /**
     * For an existing arc, loads its names into the table and selects its current values in the
     * combos. For a new arc only the table is reset, to empty names, and the other controls keep
     * the defaults from initComponents and populateCombos.
     */
    private void populateFields() {
        if (datiArco == null) {
            arcTableModel.loadFromArco(null);
        } else {
            arcTableModel.loadFromArco(datiArco);
            jTextArco.setText(Integer.toString(datiArco.idArco));
            jTextLunghezza.setText(Integer.toString(datiArco.lunghezza));
            // Selects the operator by its name for the current code type's id, so the shown entry
            // matches the names listed by populateCombos.
            jComboGestori.setSelectedItem(interfacciaOrario.getAnagrafiche().getGestori().getNomeGestore(datiArco.idGestore, this.tipoCodice.getID()));

            IDatiTipoDiArco tipo = datiArco.getTipo();
            if (tipo != null) {
                jComboTipologia.setSelectedItem(tipo.getDescrizione(this.tipoCodice));
            }

            // An id of 0 is treated as unset; any other id is expected to be in mapDatiLocalita,
            // since the result of get is dereferenced directly.
            if (datiArco.idLocalitaProvenienza != 0) {
                jComboLocalitaProvenienza.setSelectedItem(mapDatiLocalita.get(datiArco.idLocalitaProvenienza).getDescrizione(this.tipoCodice));
            }

            if (datiArco.idLocalitaDestinazione != 0) {
                jComboLocalitaDestinazione.setSelectedItem(mapDatiLocalita.get(datiArco.idLocalitaDestinazione).getDescrizione(this.tipoCodice));
            }
        }
    }

    @Override
    public void print() {
        //TODO STAMPA NON IMPLEMENTATA
    }

    @Override
    public void save() {
        saveArco(null);
    }

    @Override
    public void close() {
        // Closes the editor without saving, like Cancel.
        closeDialog(null);
    }

}
