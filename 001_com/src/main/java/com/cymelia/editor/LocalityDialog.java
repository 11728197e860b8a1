/*
 * Modal editor for one location, opened from LocalityEditor. The constructor copies the lists of
 * location types, managers and station load factors from the timetable's base data, fills the
 * combos in that same order and preselects the values of the edited location. The names for each
 * code type are kept in a DescriptionTableModel. editComment keeps the comment as UTF-8 bytes.
 * saveLocality and confirmChanges both call salva, which checks the fields, adds the location the
 * first time it succeeds and updates it after that.
 */
package com.cymelia.editor;

import com.cymelia.cache.ValidationResult;
import com.cymelia.core.operators.DescrizioneColorata;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiStationLoadFactor;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.IDatiTipoDiLocalita;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;

/**
 * Modal dialog to create a location or change one: its names for each code type, its type, its
 * manager, its station load factor and its comment.
 */
class LocalityDialog extends JDialog {

    private final LocalityEditor parent;
    private final ResourceBundle testi;
    /** The location edited, or null while a new one is being created. */
    private DatiLocalita localita;
    /**
     * Holds one name per code type; salva reads its map and rejects the save if any name is blank.
     */
    private final DescriptionTableModel descrizioni;
    /**
     * tipi, gestori and stationLoadFactors keep the same order as the items of their combos, so in
     * salva a combo index picks the matching list element.
     */
    private final List<IDatiTipoDiLocalita> tipi;
    private final List<DescrizioneColorata> gestori;
    private final List<IDatiStationLoadFactor> stationLoadFactors;
    /**
     * Comment as UTF-8 bytes; null means no comment.
     */
    private byte[] commento;

    private final JTable jTableDescrizioni = new JTable();
    private final JComboBox<String> jComboBoxTipo = new JComboBox<>();
    private final JComboBox<String> jComboBoxGestore = new JComboBox<>();
    private final JComboBox<String> jComboBoxStationLoadFactor = new JComboBox<>();

    LocalityDialog(LocalityEditor parent, DatiLocalita localita, IDatiTipoCodice tipoCodice) {
        super(parent, true);
        this.parent = parent;
        this.testi = parent.trenoBase.bundle;
        this.localita = localita;
        this.descrizioni = new DescriptionTableModel(parent.interfacciaOrario, testi);
        this.tipi = parent.interfacciaOrario.getDatiBase().getTipiDiLocalita().getElenco();
        this.gestori = parent.interfacciaOrario.getDatiBase().getGestori().getElenco();
        this.stationLoadFactors = parent.interfacciaOrario.getDatiBase().getStationLoadFactors().getElenco();

        // Items are added in list order, and the first item added becomes the selection, so a new
        // location starts with the first type, manager and load factor already chosen.
        for (IDatiTipoDiLocalita t : tipi) {
            jComboBoxTipo.addItem(t.getDescrizione(tipoCodice));
        }
        for (DescrizioneColorata g : gestori) {
            jComboBoxGestore.addItem(g.getDescrizione(tipoCodice));
        }
        for (IDatiStationLoadFactor s : stationLoadFactors) {
            jComboBoxStationLoadFactor.addItem(s.getDescrizione());
        }
        // For a new location the name rows are loaded from a fresh DatiLocalita instead of from
        // null.
        DatiLocalita dati = localita == null ? new DatiLocalita(true) : localita;
        descrizioni.loadDescriptions(dati);
        if (localita != null) {
            // indexOf gives -1 for a type not in the list, which clears the selection; salva then
            // refuses to save until a type is chosen.
            jComboBoxTipo.setSelectedIndex(tipi.indexOf(localita.getTipo()));
            // Managers are matched by ID rather than by object. If none matches, the first manager
            // stays selected; if several match, the last one wins.
            for (int i = 0; i < gestori.size(); i++) {
                if (gestori.get(i).getID() == localita.idGestore) {
                    jComboBoxGestore.setSelectedIndex(i);
                }
            }
            jComboBoxStationLoadFactor.setSelectedIndex(stationLoadFactors.indexOf(localita.getStationLoadFactor()));
            commento = localita.getCommento();
        }
        initComponents();
        // The title shows whether a location is being created or changed, depending on whether one
        // was passed in.
        setTitle(testi.getString(localita == null ? "EditorLocalita.titoloNuova" : "EditorLocalita.titoloModifica"));
    }

    private void initComponents() {
        // Closing from the title bar does nothing by itself and is left to the window listener
        // added next.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new PanelWindowAdapter(this));
        jTableDescrizioni.setModel(descrizioni);

        // Zero rows means as many rows as needed in two columns, so each label sits beside its
        // combo.
        JPanel campi = new JPanel(new GridLayout(0, 2, 8, 4));
        campi.add(new JLabel(testi.getString("EditorLocalita.tipo")));
        campi.add(jComboBoxTipo);
        campi.add(new JLabel(testi.getString("EditorLocalita.gestore")));
        campi.add(jComboBoxGestore);
        campi.add(new JLabel(testi.getString("EditorLocalita.stationLoadFactor")));
        campi.add(jComboBoxStationLoadFactor);

        JButton jButtonCommento = new JButton(testi.getString("EditorLocalita.commento"));
        jButtonCommento.addActionListener(new PanelActionListener(this));
        JButton jButtonApplica = new JButton(testi.getString("EditorLocalita.applica"));
        jButtonApplica.addActionListener(new PanelSaveListener(this));
        JButton jButtonOk = new JButton(testi.getString("Generic.OK"));
        jButtonOk.addActionListener(new PanelCancelListener(this));
        // In a read-only scenario Apply and OK are disabled, and salva checks the same flag again.
        boolean editabile = parent.trenoBase.scenario.editabile;
        jButtonApplica.setEnabled(editabile);
        jButtonOk.setEnabled(editabile);
        JPanel bottoni = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        bottoni.add(jButtonCommento);
        bottoni.add(jButtonApplica);
        bottoni.add(jButtonOk);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JScrollPane(jTableDescrizioni), BorderLayout.CENTER);
        getContentPane().add(campi, BorderLayout.NORTH);
        getContentPane().add(bottoni, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(parent);
    }

    /**
     * Asks for the comment text; cancelling keeps the previous comment.
     */
    final void editComment(ActionEvent evt) {
        // The stored bytes are shown as UTF-8 text; with no comment the prompt starts empty.
        String testo = Dialogs.promptTextWithInitial(this, testi.getString("EditorLocalita.commento"),
                commento == null ? "" : new String(commento, StandardCharsets.UTF_8));
        if (testo != null) {
            // Clearing the text removes the comment by storing null rather than zero bytes.
            commento = testo.isEmpty() ? null : testo.getBytes(StandardCharsets.UTF_8);
        }
    }

    /**
     * Writes the location to the network: a new one is added, an existing one updated. Every code
     * type needs a name and a type, manager and station load factor must be chosen.
     *
     * @return true when the network took the location
     */
    private boolean salva() {
        // A read-only scenario is refused without any message.
        if (!parent.trenoBase.scenario.editabile) {
            return false;
        }
        // A cell still being edited holds its text in the editor, not in the model; stopping the
        // edit commits that text so the check below sees it.
        if (jTableDescrizioni.isEditing()) {
            jTableDescrizioni.getCellEditor().stopCellEditing();
        }
        // Every code type must have a non-blank name, and one blank name stops the whole save with
        // an error.
        for (String nome : descrizioni.getDescriptions().values()) {
            if (nome == null || nome.trim().isEmpty()) {
                Dialogs.showMessageWithType(this, testi.getString("EditorLocalita.nomeMancante"),
                        testi.getString("Localita.errore"), Dialogs.ERROR_MESSAGE_TYPE);
                return false;
            }
        }
        // An index below zero means nothing is selected, for example after the edited location's
        // type was not in the list.
        if (jComboBoxTipo.getSelectedIndex() < 0 || jComboBoxGestore.getSelectedIndex() < 0
                || jComboBoxStationLoadFactor.getSelectedIndex() < 0) {
            Dialogs.showMessageWithType(this, testi.getString("EditorLocalita.datiMancanti"),
                    testi.getString("Localita.errore"), Dialogs.ERROR_MESSAGE_TYPE);
            return false;
        }
        // The values go onto a new DatiLocalita, which is built from the edited location when
        // there is one; names are stored trimmed.
        DatiLocalita dati = localita == null ? new DatiLocalita(true) : new DatiLocalita(localita);
        for (Map.Entry<IDatiTipoCodice, String> d : descrizioni.getDescriptions().entrySet()) {
            dati.setDescrizione(d.getKey(), d.getValue().trim());
        }
        dati.setTipo(tipi.get(jComboBoxTipo.getSelectedIndex()));
        dati.idGestore = gestori.get(jComboBoxGestore.getSelectedIndex()).getID();
        dati.setStationLoadFactor(stationLoadFactors.get(jComboBoxStationLoadFactor.getSelectedIndex()));
        dati.setCommento(commento);
        // A null localita means the location has not reached the network yet, so it is added;
        // otherwise it is updated.
        ValidationResult res = localita == null
                ? parent.interfacciaOrario.getRete().aggiungiLocalita(dati)
                : parent.interfacciaOrario.getRete().aggiornaLocalita(dati);
        // Any result other than OK leaves the dialog as it is and shows a generic error.
        if (res != ValidationResult.OK) {
            Dialogs.showMessageWithType(this, testi.getString("Localita.erroreGenerico"),
                    testi.getString("Localita.errore"), Dialogs.ERROR_MESSAGE_TYPE);
            return false;
        }
        // Once added, further saves update the same location.
        localita = dati;
        return true;
    }

    /**
     * Apply saves and keeps the dialog open, whatever the outcome.
     */
    final void saveLocality(ActionEvent evt) {
        salva();
    }

    /**
     * The dialog is disposed only after a save the network accepted, so a failed check leaves the
     * user's input in place.
     */
    final void confirmChanges(ActionEvent evt) {
        if (salva()) {
            dispose();
        }
    }

    /**
     * Closes without saving, so changes not yet applied are dropped.
     */
    final void formWindowClosing(WindowEvent evt) {
        dispose();
    }
}
