/*
 * Edits a corridor as an ordered working list of arcs, archi, and writes it to the infrastructure
 * only when OK is pressed and applyAndClose runs. refreshClick is the single place where both
 * lists are rebuilt. It runs on construction, on combo changes, after each append or cut, and when
 * the data is refreshed. The left list and candidati are filled together, index for index, so list
 * clicks resolve through candidati. Every close path ends in onCancel, which disposes the window.
 */
package com.cymelia.editor;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiCorridoioArco;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiCorridoio;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.UUID;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;

/**
 * Creates a corridor or changes one, arc by arc. The list on the left offers the arcs that leave
 * the last location of the corridor (or the start location while it is empty), optionally only of
 * one line; a double click appends one. The list on the right shows the corridor; a double click
 * cuts it from that arc on.
 */
class CorridoioEditor extends BaseFrame implements AscoltatoreDati {

    private final TrenoBase trenoBase;
    /**
     * Null when a new corridor is being created; applyAndClose uses it to decide between creating
     * and renaming.
     */
    private final IDatiCorridoio corridoio;
    private final CorridorEditor parent;
    private final IDatiTipoCodice tipoCodice;
    private final ResourceBundle testi;
    private final InterfacciaOrario interfacciaOrario;
    /**
     * Working copy of the corridor: the constructor copies each arc into a new object, so the
     * stored corridor is untouched until applyAndClose.
     */
    private final LinkedList<DatiCorridoioArco> archi = new LinkedList<>();
    /**
     * Locations keyed by their description under tipoCodice, ignoring case. Descriptions that
     * differ only in case share a key, and the location put last keeps it. Locations with no
     * description are left out.
     */
    private final Map<String, DatiLocalita> localita = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /**
     * Kept in the same order as the line combo after its first "all lines" item, so combo index i
     * maps to linee.get(i - 1).
     */
    private final List<DatiLinea> linee = new ArrayList<>();
    /**
     * Rebuilt together with modelloSx, so a left-list index is also a valid index into this list.
     */
    private final List<DatiArco> candidati = new ArrayList<>();

    private final JTextField jTextFieldNome = new JTextField(20);
    private final JComboBox<String> jComboBoxLocalita = new JComboBox<>();
    private final JComboBox<String> jComboBoxLinea = new JComboBox<>();
    private final DefaultListModel<String> modelloSx = new DefaultListModel<>();
    private final DefaultListModel<String> modelloDx = new DefaultListModel<>();
    private final JList<String> listaSx = new JList<>(modelloSx);
    private final JList<String> listaDx = new JList<>(modelloDx);
    /**
     * A single space rather than empty text keeps the label's height in the layout while no arc is
     * selected.
     */
    private final JLabel jLabelArco = new JLabel(" ");

    CorridoioEditor(TrenoBase trenoBase, IDatiCorridoio corridoio, CorridorEditor parent, IDatiTipoCodice tipoCodice) {
        this.trenoBase = trenoBase;
        this.corridoio = corridoio;
        this.parent = parent;
        this.tipoCodice = tipoCodice;
        this.testi = trenoBase.bundle;
        this.interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);
        if (corridoio != null) {
            jTextFieldNome.setText(corridoio.getNomeCorridoio());
            // Copies the progressive and both arc ids into a new object for each arc.
            for (DatiCorridoioArco a : corridoio.getDatiCorridoioArchi()) {
                archi.add(new DatiCorridoioArco(a.progressivo, a.idArco, a.idArcoInverso));
            }
        }
        initComponents();
        setTitle(testi.getString("Corridoi.titolo"));
        // Fills both lists before the window is shown; for an empty corridor, the start is the
        // location the combo selected when its first item was added.
        refreshClick(null);
    }

    private void initComponents() {
        // The default close is disabled, so closing is handled by the window listener added next.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new DialogWindowAdapter(this));
        for (DatiLocalita l : interfacciaOrario.getInfrastruttura().getLocalita().values()) {
            if (l.getDescrizione(tipoCodice) != null) {
                localita.put(l.getDescrizione(tipoCodice), l);
            }
        }
        for (String nome : localita.keySet()) {
            jComboBoxLocalita.addItem(nome);
        }
        jComboBoxLocalita.addItemListener(new DialogItemListener(this));
        // Index 0 is "all lines", which refreshClick reads as no line filter.
        jComboBoxLinea.addItem(testi.getString("Corridoi.tutteLeLinee"));
        for (DatiLinea l : interfacciaOrario.getInfrastruttura().getMappaLinee().values()) {
            linee.add(l);
            jComboBoxLinea.addItem(l.getDescrizione(tipoCodice));
        }
        jComboBoxLinea.addItemListener(new DialogItemStateListener(this));
        listaSx.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        listaSx.addListSelectionListener(new DialogSelectionListener(this));
        listaSx.addMouseListener(new DialogRowMouseAdapter(this));
        listaDx.addMouseListener(new DialogClickAdapter(this));

        JPanel nord = new JPanel(new GridLayout(0, 2, 8, 4));
        nord.add(new JLabel(testi.getString("Corridoi.nome")));
        nord.add(jTextFieldNome);
        nord.add(new JLabel(testi.getString("Corridoi.localitaPartenza")));
        nord.add(jComboBoxLocalita);
        nord.add(new JLabel(testi.getString("Corridoi.linea")));
        nord.add(jComboBoxLinea);
        JPanel liste = new JPanel(new GridLayout(1, 2, 8, 0));
        liste.add(new JScrollPane(listaSx));
        liste.add(new JScrollPane(listaDx));

        JButton jButtonAggiorna = new JButton(testi.getString("Corridoi.aggiorna"));
        jButtonAggiorna.addActionListener(new DialogRefreshListener(this));
        JButton jButtonEsporta = new JButton(testi.getString("Corridoi.esporta"));
        jButtonEsporta.addActionListener(new DialogApplyListener(this));
        JButton jButtonOk = new JButton(testi.getString("Generic.OK"));
        jButtonOk.addActionListener(new DialogOkListener(this));
        jButtonOk.setEnabled(trenoBase.scenario.editabile);
        JButton jButtonAnnulla = new JButton(testi.getString("Generic.Annulla"));
        jButtonAnnulla.addActionListener(new DialogCancelListener(this));
        JPanel sud = new JPanel(new BorderLayout());
        JPanel bottoni = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        bottoni.add(jButtonAggiorna);
        bottoni.add(jButtonEsporta);
        bottoni.add(jButtonOk);
        bottoni.add(jButtonAnnulla);
        sud.add(jLabelArco, BorderLayout.NORTH);
        sud.add(bottoni, BorderLayout.SOUTH);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(nord, BorderLayout.NORTH);
        getContentPane().add(liste, BorderLayout.CENTER);
        getContentPane().add(sud, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(parent);
    }

    /**
     * Formats an arc as "origin - destination" using tipoCodice descriptions. Both end locations
     * must be in the location map, or this throws NullPointerException.
     */
    private String descrizioneArco(DatiArco a) {
        Map<Integer, DatiLocalita> loc = interfacciaOrario.getInfrastruttura().getLocalita();
        return loc.get(a.idLocalitaProvenienza).getDescrizione(tipoCodice) + " - "
                + loc.get(a.idLocalitaDestinazione).getDescrizione(tipoCodice);
    }

    /**
     * Rebuilds both lists: the corridor, and the arcs that may follow it.
     */
    final void refreshClick(ActionEvent evt) {
        Map<Integer, DatiArco> tutti = interfacciaOrario.getInfrastruttura().getArchi();
        modelloDx.clear();
        for (DatiCorridoioArco a : archi) {
            modelloDx.addElement(descrizioneArco(tutti.get(a.idArco)));
        }
        // The location the next arc must start from; null leaves the candidate list empty.
        Integer da;
        if (archi.isEmpty()) {
            // With an empty corridor, the start is the selected location, or null when nothing is
            // selected.
            DatiLocalita partenza = jComboBoxLocalita.getSelectedItem() == null ? null : localita.get(jComboBoxLocalita.getSelectedItem().toString());
            da = partenza == null ? null : partenza.idLocalita;
        } else {
            // Otherwise the start is where the last arc ends, so any arc appended keeps the
            // corridor contiguous.
            da = tutti.get(archi.getLast().idArco).idLocalitaDestinazione;
        }
        // The first arc fixes the start, so the start combo can change only while the corridor is
        // empty.
        jComboBoxLocalita.setEnabled(archi.isEmpty());
        int indiceLinea = jComboBoxLinea.getSelectedIndex();
        // Example: index 0 gives null (no filter), and index 3 gives the id of linee.get(2).
        Integer idLinea = indiceLinea <= 0 ? null : linee.get(indiceLinea - 1).getID();
        candidati.clear();
        modelloSx.clear();
        for (DatiArco a : tutti.values()) {
            // An arc with a null line never equals a chosen line, so it appears only under "all
            // lines".
            if (da != null && a.idLocalitaProvenienza == da && (idLinea == null || idLinea.equals(a.idLinea))) {
                candidati.add(a);
                modelloSx.addElement(descrizioneArco(a));
            }
        }
    }

    /**
     * Acts only on SELECTED, because a combo change also fires DESELECTED for the old item; this
     * way the lists are rebuilt once per change.
     */
    final void comboLocalitàStateChanged(ItemEvent evte) {
        if (evte.getStateChange() == ItemEvent.SELECTED) {
            refreshClick(null);
        }
    }

    final void tipoTrenoStateChanged(ItemEvent evte) {
        if (evte.getStateChange() == ItemEvent.SELECTED) {
            refreshClick(null);
        }
    }

    /**
     * The index is -1 after the lists are cleared or the selection is removed; the label then
     * falls back to a blank.
     */
    final void listaSxValueChanged(ListSelectionEvent evte) {
        int i = listaSx.getSelectedIndex();
        if (i < 0 || i >= candidati.size()) {
            jLabelArco.setText(" ");
            return;
        }
        DatiArco a = candidati.get(i);
        jLabelArco.setText(a.getDescrizione(tipoCodice) + " (" + a.lunghezza + " m)");
    }

    /**
     * A double click appends the arc to the corridor, with its reverse arc; an arc already in the
     * corridor, either way, is refused.
     */
    final void jListCorridoio1MouseClicked(MouseEvent evte) {
        int i = listaSx.locationToIndex(evte.getPoint());
        if (evte.getClickCount() < 2 || i < 0 || i >= candidati.size()) {
            return;
        }
        DatiArco a = candidati.get(i);
        // An arc with no reverse arc is refused with an error, and nothing is appended.
        DatiArco inverso = parent.findReverseArc(a.idArco);
        if (inverso == null) {
            Dialogs.showMessage(this, java.text.MessageFormat.format(testi.getString("Corridoi.arcoInversoMalformato"), a.idArco), Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }
        for (DatiCorridoioArco c : archi) {
            // Example: if the corridor holds arc 7 with reverse 8, candidate 8 matches
            // idArcoInverso and is refused.
            if (c.idArco == a.idArco || c.idArcoInverso == a.idArco) {
                Dialogs.showMessage(this, java.text.MessageFormat.format(testi.getString("Corridoi.DoppioPassaggioPerarco"), a.getDescrizione(tipoCodice)), Dialogs.ERROR_MESSAGE_TYPE);
                return;
            }
        }
        // The progressive is the new size, so the first arc gets 1; after a cut that leaves two
        // arcs, the next arc appended gets 3.
        archi.add(new DatiCorridoioArco(archi.size() + 1, a.idArco, inverso.idArco));
        refreshClick(null);
    }

    /**
     * A double click removes that arc and those after it, so the corridor stays contiguous.
     */
    final void listaDxMouseClicked(MouseEvent evte) {
        int i = listaDx.locationToIndex(evte.getPoint());
        if (evte.getClickCount() < 2 || i < 0 || i >= archi.size()) {
            return;
        }
        // i is zero-based, so arcs 0 to i-1 remain; for example, five arcs cut at row 2 keep two.
        while (archi.size() > i) {
            archi.removeLast();
        }
        refreshClick(null);
    }

    /**
     * Writes this corridor in the format of the corridor export: name, progressive, origin,
     * destination, arc, reverse arc, line.
     */
    final void exportCsv(ActionEvent evt) {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setAcceptAllFileFilterUsed(false);
        SimpleFileFilter.addFilters(fileChooser, ".csv");
        // Nothing is written when the corridor is empty or the dialog is not approved.
        if (archi.isEmpty() || fileChooser.showDialog(this, testi.getString("Corridoi.esporta")) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = fileChooser.getSelectedFile();
        // The extension check ignores case, so "route.CSV" is kept as it is.
        if (!file.getName().toLowerCase().endsWith(".csv")) {
            file = new File(file.getPath() + ".csv");
        }
        Map<Integer, DatiArco> tutti = interfacciaOrario.getInfrastruttura().getArchi();
        Map<Integer, DatiLocalita> loc = interfacciaOrario.getInfrastruttura().getLocalita();
        Map<Integer, DatiLinea> mappaLinee = interfacciaOrario.getInfrastruttura().getMappaLinee();
        // Try-with-resources closes the writer even when a write fails; FileWriter uses the
        // platform's default charset.
        try (BufferedWriter out = new BufferedWriter(new FileWriter(file))) {
            out.write("Corr;Prog;Orig;Dest;Edge;Inv.edge;Line\n");
            for (DatiCorridoioArco c : archi) {
                DatiArco a = tutti.get(c.idArco);
                // An arc with no line writes an empty last field.
                DatiLinea linea = a.idLinea == null ? null : mappaLinee.get(a.idLinea);
                // Fields are joined with ';' and not quoted. The name is trimmed, as it is when
                // stored.
                out.write(jTextFieldNome.getText().trim() + ";" + c.progressivo + ";"
                        + loc.get(a.idLocalitaProvenienza).getDescrizione(tipoCodice) + ";"
                        + loc.get(a.idLocalitaDestinazione).getDescrizione(tipoCodice) + ";"
                        + c.idArco + ";" + c.idArcoInverso + ";"
                        + (linea == null ? "" : linea.getDescrizione(tipoCodice)) + "\n");
            }
        } catch (IOException ex) {
            Dialogs.showMessageWithType(this, testi.getString("Corridoi.erroreExport"), testi.getString("Corridoi.errore"), Dialogs.ERROR_MESSAGE_TYPE);
        }
    }

    /**
     * Stores the corridor, under a name no other corridor uses, and closes.
     */
    final void applyAndClose(ActionEvent evte) {
        // When the scenario is not editable, this returns without closing; the OK button is also
        // disabled in that case.
        if (!trenoBase.scenario.editabile) {
            return;
        }
        String nome = jTextFieldNome.getText().trim();
        IDatiCorridoio omonimo = interfacciaOrario.getInfrastruttura().getCorridoioPerNome(nome);
        // The same error is shown for an empty name and for a name held by another corridor; the
        // edited corridor may keep its own name.
        if (nome.isEmpty() || (omonimo != null && (corridoio == null || omonimo.getID() != corridoio.getID()))) {
            Dialogs.showMessageWithType(this, java.text.MessageFormat.format(testi.getString("Corridoi.erroreImportCorridoiNomeUsato"), nome), testi.getString("Corridoi.errore"), Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }
        // An empty corridor is not stored, and the window stays open with no message.
        if (archi.isEmpty()) {
            return;
        }
        IDatiCorridoio c = corridoio;
        if (c == null) {
            // A new corridor gets a random UUID string along with its name.
            c = interfacciaOrario.getInfrastruttura().creaCorridoio(nome, UUID.randomUUID().toString());
        } else if (!nome.equals(c.getNomeCorridoio())) {
            interfacciaOrario.getInfrastruttura().rinominaCorridoio(c, nome);
        }
        // When creation yields null, no arcs are stored, but the parent table is still refreshed
        // and the window still closes.
        if (c != null) {
            interfacciaOrario.getInfrastruttura().setArchiCorridoio(c, archi);
        }
        // The parent table is refreshed before closing, so the change shows at once.
        parent.tableModelCorridoi.refresh();
        onCancel(evte);
    }

    final void onCancel(ActionEvent evte) {
        // Every close path (OK, cancel and the window's close box) runs this before dispose.
        TimetableFactory.isEditable(this);
        dispose();
    }

    final void formWindowClosing(WindowEvent evt) {
        onCancel(null);
    }

    /**
     * Rebuilds the lists from the current infrastructure; archi is not re-read, so unsaved edits
     * survive a refresh.
     */
    @Override
    public void dataRefreshed(FiltroTreni dati) {
        refreshClick(null);
    }

    @Override
    public void aggiornaBottoneSalva() {
    }
}
