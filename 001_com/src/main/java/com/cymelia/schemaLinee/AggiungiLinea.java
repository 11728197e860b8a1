/*
 * Dialog that lists the work plan's lines by their description in one language and lets the user
 * choose one to add to the line schema, either straight or reversed. The main constructor restores
 * the saved position and then processes each line. For each line it finds the first and last
 * locality by chaining the line's DN/DC arcs, then walks the outbound arcs between them to collect
 * the line's localities. Each line ends up invalid (shown in red and refused), dropped, or
 * selectable. aggiungi records the choice in premutoOk, idLineaSelezionata and lineaRovescia and
 * closes; nonVisualizzare is set when nothing can be offered.
 */
package com.cymelia.schemaLinee;

import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiArco;

import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle.ComponentPlacement;

public class AggiungiLinea extends JDialog implements DocumentHandle {

    @Override
    public void close() {
        // The position is saved into the same "SchemaLineeAggiungiLinea" memento the constructor
        // restores from, so the next opening reuses it; saving happens before dispose releases the
        // window.
        WindowPlacement.saveWindowState(this, rm.trenoBase.getDefaultData("SchemaLineeAggiungiLinea"));
        dispose();
    }

    @Override
    public void save() {
    }

    /**
     * Variabile booleana che se a true indica che l'utente ha premuto sull'opzione ok invece che su annulla.
     */
    protected boolean premutoOk = false;
    /**
     * Se true l'utente seleziona la linea rovesciata
     */
    protected boolean lineaRovescia = false;

    /**
     * Se a true il dialog non verrà visualizzato.
     */
    protected boolean nonVisualizzare = false;

    /**
     * Mappa che per ogni stringa contiene l'id della linea.
     */
    protected TreeMap<String, Integer> mapDescrizioneLinea;
    /**
     * Id della linea selezionata.
     */
    protected int idLineaSelezionata;
    /**
     * finestra di dialogo schema linee.
     */
    protected SchemaLinee rm;
    /**
     * Set di località con layout vuoto.
     */
    protected Set<String> setLocalitaSenzaLayout;

    /**
     * Mappa che per ogni stringa (formato html con font colore rosso) delle linee non inseribili contiene la
     * relativa stringa (visualizzata nel combo delle linee).
     */
    protected Map<String, String> mapStringheLineeNonValide = new HashMap<String, String>();

    /**
     * Costruttore..
     *
     * @param a_parent parent frame.
     * @param a_modal a_modal.
     */
    public AggiungiLinea(java.awt.Frame a_parent, boolean a_modal) {
        // Builds only the widgets: rm stays null and the combo stays empty, unlike the full
        // constructor.
        super(a_parent, a_modal);
        initComponents();
    }

    /**
     * Costruttore.
     *
     * @param a_schemaLinee finestra schema linee.
     * @param a_modal true se il dialog è modale.
     * @param a_locale testi localizzati.
     * @param a_listaIdLineeOmesse lista di linee id linee omesse.
     * @param mapLinee mappadi linee del piano di lavoro.
     * @param a_tipoLingua tipo lingua.
     */
    public AggiungiLinea(SchemaLinee a_schemaLinee, boolean a_modal, ResourceBundle a_locale, Collection<Integer> a_listaIdLineeOmesse, Collection<DatiLinea> mapLinee, int a_tipoLingua) {
        super(a_schemaLinee, a_modal);

        // rm is assigned before anything else because the helper methods below read the network
        // and schema data through it.
        rm = a_schemaLinee;
        initComponents();

        // Metto in memoria posizione dialog..
        Map<String, Object> a_memento = a_schemaLinee.trenoBase.getDefaultData("SchemaLineeAggiungiLinea");
        // When either coordinate is missing, the dialog opens 50 pixels right of and 100 below the
        // schema window's corner; a parent at (200,150) gives (250,250).
        if (a_memento.get("posX") == null || a_memento.get("posY") == null) {
            a_memento.put("posX", a_schemaLinee.getLocation().x + 50);
            a_memento.put("posY", a_schemaLinee.getLocation().y + 100);
        } else {
            Point p = new Point();
            // Stored values are read through toString and parsed, so each must hold decimal
            // integer text.
            p.x = Integer.parseInt(a_memento.get("posX").toString());
            p.y = Integer.parseInt(a_memento.get("posY").toString());
            //se il punto p non è contenuto nello schermo allora scrivo posX e posY vicino alla finestra schema linee
            if (!a_schemaLinee.getGraphicsConfiguration().getDevice().getDefaultConfiguration().getBounds().contains(p)) {
                a_memento.put("posX", a_schemaLinee.getLocation().x + 50);
                a_memento.put("posY", a_schemaLinee.getLocation().y + 100);
            }
        }
        // The memento has just been completed in both branches, so restoreWindow always receives
        // both coordinates.
        WindowPlacement.restoreWindow(this, a_memento);

        // Case-insensitive order sorts the combo alphabetically ignoring case; descriptions
        // differing only by case share one key, and the later id overwrites the earlier one.
        mapDescrizioneLinea = new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);

        for (DatiLinea dl : mapLinee) {
            // Lines with no description in the requested language are skipped and never reach the
            // combo.
            if (!dl.mappaDescrizioni.containsKey(a_tipoLingua)) {
                continue;
            }
            // The line is registered before validation, so invalid lines stay in the map and are
            // later shown in red rather than hidden.
            mapDescrizioneLinea.put(dl.mappaDescrizioni.get(a_tipoLingua), dl.getID());
            int idArco;
            Set<Integer> insiemeIdLocalita = new HashSet<Integer>();
            Integer idLocalitaTermineLinea = getIdLocalitaDestinazioneLinea(dl.getID());
            Integer idLocalitaInizioLinea = getIdLocalitaProvenienzaLinea(dl.getID());
            // Null means the line has no DN/DC arcs to chain, so it is marked invalid. The key is
            // the red HTML text later shown in the combo, and the value is the plain description.
            if (idLocalitaTermineLinea == null || idLocalitaInizioLinea == null) {
                mapStringheLineeNonValide.put("<html><font color=red>" + dl.mappaDescrizioni.get(a_tipoLingua) + "</font></html>", dl.mappaDescrizioni.get(a_tipoLingua));
                continue;
            }
            insiemeIdLocalita.add(idLocalitaInizioLinea);
            // A line with no outbound arc list keeps only its first locality. Otherwise each outer
            // pass advances from the current locality along an arc to a locality not yet
            // collected. For example, arcs 5->7 and 7->9 with start 5 and end 9 collect {5,7,9}.
            if (rm.prm.mapLineaListaArchiAndata.containsKey(dl.getID())) {
                while (!Objects.equals(idLocalitaInizioLinea, idLocalitaTermineLinea)) {
                    Integer idLocalitaPrecedente = idLocalitaInizioLinea;
                    for (DatiArco da : rm.prm.mapLineaListaArchiAndata.get(dl.getID())) {
                        idArco = da.idLocalitaProvenienza;
                        if (idArco == idLocalitaInizioLinea && !insiemeIdLocalita.contains(da.idLocalitaDestinazione)) {
                            insiemeIdLocalita.add(da.idLocalitaDestinazione);
                            idLocalitaInizioLinea = da.idLocalitaDestinazione;//aggiorno la località di partenza
                            break;
                        }
                    }
                    // No arc advanced the walk in this pass, so it stops with what was collected;
                    // a gap or a loop back to a visited locality cannot make it spin forever.
                    if (Objects.equals(idLocalitaPrecedente, idLocalitaInizioLinea)) {
                        break;
                    }
                }
            }
            //se una località della linea ha layout incompleto la linea è segnalata come non valida
            if (lineaNonValida(insiemeIdLocalita)) {
                mapStringheLineeNonValide.put("<html><font color=red>" + dl.mappaDescrizioni.get(a_tipoLingua) + "</font></html>", dl.mappaDescrizioni.get(a_tipoLingua));
                continue;
            }

            // Lines not in the omitted list keep their entry unconditionally; only omitted lines
            // go through the check below.
            if (!a_listaIdLineeOmesse.contains(dl.getID())) {
                continue;
            }
            // An omitted line is dropped when none of its localities is a STA/JUN still missing
            // from the schema (and, when a usable set exists, also within it).
            if (lineaGiaInseritaECompleta(insiemeIdLocalita)) {
                mapDescrizioneLinea.remove(dl.mappaDescrizioni.get(a_tipoLingua));
            }
        }

        // Also reached when every line lacked a description or was dropped. The warning is shown
        // from the constructor and the dialog is not closed here; callers learn of it through
        // nonVisualizzare.
        if (mapDescrizioneLinea.isEmpty()) {
            Dialogs.showMessageWithType(a_schemaLinee, a_locale.getString("SchemaLinee.nessunaLineaInseribile"), a_locale.getString("SchemaLinee.nessunaLineaInseribileTitolo"), JOptionPane.WARNING_MESSAGE);
            nonVisualizzare = true;
        }

        // The TreeMap iteration below gives the combo its sorted order.
        jComboBoxLinea.removeAllItems();
        for (Map.Entry<String, Integer> nodo : mapDescrizioneLinea.entrySet()) {
            // containsValue matches the plain description, so the item is given the same red HTML
            // text used as the key in mapStringheLineeNonValide, which aggiungi relies on to
            // recognise it.
            if (mapStringheLineeNonValide.containsValue(nodo.getKey())) {
                jComboBoxLinea.addItem("<html><font color=red>" + nodo.getKey() + "</font></html>");
            } else {
                jComboBoxLinea.addItem(nodo.getKey());
            }

        }

        // Localized texts replace the placeholder labels set in initComponents.
        setTitle(a_locale.getString("SchemaLinee.aggiungiLineaTitolo"));
        jButtonAggiungiDritto.setText(a_locale.getString("SchemaLinee.aggiungiLineaDritta"));
        jButtonAggiungiRovescio.setText(a_locale.getString("SchemaLinee.aggiungiLineaRovescia"));
        jButtonAnnulla.setText(a_locale.getString("Generic.Annulla"));
    }

    /**
     * Metodo che restituisce il primo id di provenienza della linea.
     *
     * @param a_idLinea a_idLinea.
     *
     */
    private Integer getIdLocalitaProvenienzaLinea(Integer a_idLinea) {
        // Collects only this line's arcs used as DN or DC; an empty set yields null, which the
        // constructor treats as an invalid line.
        Set<DatiArco> setArco = new HashSet<DatiArco>();
        for (DatiArco datiArco : rm.interfacciaOrario.getDatiRete().getMappaArchi().values()) {
            if (!a_idLinea.equals(datiArco.idLinea)) {
                continue;
            }
            if (IDatiArco.UsoArco.DN.equals(datiArco.usoArco) || IDatiArco.UsoArco.DC.equals(datiArco.usoArco)) {
                setArco.add(datiArco);
            }
        }
        if (setArco.isEmpty()) {
            return null;
        }
        // Chains the arcs into one path. The first arc examined seeds the list; after that, an arc
        // is appended if it starts where the list ends, or prepended if it ends where it starts.
        // Passes repeat until one removes nothing, so arcs seen before their neighbour was placed
        // get another chance, and arcs that never connect are left out. Example: seeding 2->3,
        // then 1->2 and 0->1 are prepended, giving 0..3 and a result of 0.
        LinkedList<DatiArco> listaArco = new LinkedList<DatiArco>();
        int dimensione = 0;
        while (setArco.size() != dimensione) {
            dimensione = setArco.size();
            for (Iterator<DatiArco> it = setArco.iterator(); it.hasNext();) {
                DatiArco datiArco = it.next();
                if (!(IDatiArco.UsoArco.DN.equals(datiArco.usoArco) || IDatiArco.UsoArco.DC.equals(datiArco.usoArco))) {
                    continue;
                }
                if (listaArco.isEmpty()) {
                    listaArco.add(datiArco);
                    it.remove();
                    continue;
                }
                if (datiArco.idLocalitaProvenienza == listaArco.getLast().idLocalitaDestinazione) {
                    listaArco.addLast(datiArco);
                    it.remove();
                    continue;
                }
                if (datiArco.idLocalitaDestinazione == listaArco.getFirst().idLocalitaProvenienza) {
                    listaArco.addFirst(datiArco);
                    it.remove();
                    continue;
                }
            }
        }
        // When the arcs form disconnected pieces, which piece gets built depends on the HashSet
        // iteration order.
        return listaArco.getFirst().idLocalitaProvenienza;
    }

    /**
     * Metodo che restituisce l'ultimo id di destinazione della linea.
     *
     * @param a_idLinea a_idLinea.
     *
     */
    private Integer getIdLocalitaDestinazioneLinea(Integer a_idLinea) {
        // Same collection and chaining as getIdLocalitaProvenienzaLinea; only the end that is
        // returned differs.
        Set<DatiArco> setArco = new HashSet<DatiArco>();
        for (DatiArco datiArco : rm.interfacciaOrario.getDatiRete().getMappaArchi().values()) {
            if (!a_idLinea.equals(datiArco.idLinea)) {
                continue;
            }
            if (IDatiArco.UsoArco.DN.equals(datiArco.usoArco) || IDatiArco.UsoArco.DC.equals(datiArco.usoArco)) {
                setArco.add(datiArco);
            }
        }
        if (setArco.isEmpty()) {
            return null;
        }
        LinkedList<DatiArco> listaArco = new LinkedList<DatiArco>();
        int dimensione = 0;
        while (setArco.size() != dimensione) {
            dimensione = setArco.size();
            for (Iterator<DatiArco> it = setArco.iterator(); it.hasNext();) {
                DatiArco datiArco = it.next();
                if (!(IDatiArco.UsoArco.DN.equals(datiArco.usoArco) || IDatiArco.UsoArco.DC.equals(datiArco.usoArco))) {
                    continue;
                }
                if (listaArco.isEmpty()) {
                    listaArco.add(datiArco);
                    it.remove();
                    continue;
                }
                if (datiArco.idLocalitaProvenienza == listaArco.getLast().idLocalitaDestinazione) {
                    listaArco.addLast(datiArco);
                    it.remove();
                    continue;
                }
                if (datiArco.idLocalitaDestinazione == listaArco.getFirst().idLocalitaProvenienza) {
                    listaArco.addFirst(datiArco);
                    it.remove();
                    continue;
                }
            }
        }
        // Destination of the last chained arc, for example 3 for the path 0->1->2->3.
        return listaArco.getLast().idLocalitaDestinazione;
    }

    @Override
    public void print() {
    }

    /**
     * Created in initComponents; the main constructor replaces their labels with localized text.
     */
    private JButton jButtonAggiungiDritto;
    private JButton jButtonAggiungiRovescio;
    private JButton jButtonAnnulla;
    private JComboBox<String> jComboBoxLinea;

    /**
     * dritto is true from the straight button or the Enter key, and false from the reversed
     * button.
     */
    private void aggiungi(boolean dritto) {
        // With nothing selected the dialog simply closes and premutoOk stays false.
        if (jComboBoxLinea.getSelectedItem() != null) {
            String localita = jComboBoxLinea.getSelectedItem().toString();
            // Red items are keys of the invalid map. The warning quotes the plain description and
            // the method returns without closing, so the user can choose again.
            if (mapStringheLineeNonValide.containsKey((String) jComboBoxLinea.getSelectedItem())) {
                Dialogs.showMessageWithType(this, MessageFormat.format(rm.testi.getString("SchemaLinee.lineaNonInseribile"), mapStringheLineeNonValide.get(localita)), rm.testi.getString("SchemaLinee.lineaNonInseribileTitolo"), JOptionPane.WARNING_MESSAGE);
                return;
            }
            premutoOk = true;
            // Only plain items reach this lookup, and each of them was added to the combo as a key
            // of mapDescrizioneLinea.
            idLineaSelezionata = mapDescrizioneLinea.get(jComboBoxLinea.getSelectedItem().toString());
            lineaRovescia = dritto ? false : true;
        }

        // Reached after a valid choice and also with an empty selection; close saves the position
        // and disposes the dialog.
        close();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        jButtonAnnulla = new JButton();
        jButtonAggiungiDritto = new JButton();
        jComboBoxLinea = new JComboBox<>();
        jButtonAggiungiRovescio = new JButton();

        // windowClosing is routed to close, so the position is also saved when the window's own
        // close button is used.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setResizable(false);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jButtonAnnulla.setText("jButton1");
        jButtonAnnulla.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonAnnullaActionPerformed(evt);
            }
        });

        jButtonAggiungiDritto.setText("jButton2");
        jButtonAggiungiDritto.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonAggiungiDrittoActionPerformed(evt);
            }
        });

        // Enter in the combo acts like the straight button.
        jComboBoxLinea.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                jComboBoxLineaKeyReleased(evt);
            }
        });

        jButtonAggiungiRovescio.setText("jButton1");
        jButtonAggiungiRovescio.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonAggiungiRovescioActionPerformed(evt);
            }
        });

        // The combo fills the top row and the three buttons share the row below, with a
        // stretchable gap (preferred 155 pixels) pushing Annulla to the right.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jComboBoxLinea, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonAggiungiDritto)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jButtonAggiungiRovescio)
                        .addPreferredGap(ComponentPlacement.RELATED, 155, Short.MAX_VALUE)
                        .addComponent(jButtonAnnulla)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jComboBoxLinea, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jButtonAnnulla)
                    .addComponent(jButtonAggiungiDritto)
                    .addComponent(jButtonAggiungiRovescio))
                .addContainerGap())
        );

        // pack sizes the dialog from the placeholder texts set above.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    final void jComboBoxLineaKeyReleased(KeyEvent evt) {//GEN-FIRST:event_jComboBoxLineaKeyReleased
        // Key code 10 is KeyEvent.VK_ENTER.
        if (evt.getKeyCode() == 10) {
            aggiungi(true);
        }
    }//GEN-LAST:event_jComboBoxLineaKeyReleased

    final void formWindowClosing(WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        close();
    }//GEN-LAST:event_formWindowClosing

    final void jButtonAnnullaActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonAnnullaActionPerformed
        close();
    }//GEN-LAST:event_jButtonAnnullaActionPerformed

    final void jButtonAggiungiDrittoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonAggiungiDrittoActionPerformed
        aggiungi(true);
    }//GEN-LAST:event_jButtonAggiungiDrittoActionPerformed

    final void jButtonAggiungiRovescioActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonAggiungiRovescioActionPerformed
        aggiungi(false);
    }//GEN-LAST:event_jButtonAggiungiRovescioActionPerformed

    /**
     * Metodo che verifica se la linea non è valida. Se ritorna true la linea viene mostrata in rosso nella combo e non
     * può essere inserita.
     *
     * @param a_setIdLocalita a_setIdLocalita.
     * @return true se almeno una località della linea ha layout incompleto o se l'insieme delle località è vuoto.
     */
    private boolean lineaNonValida(Set<Integer> a_setIdLocalita) {
        // Returns true at the first locality with an incomplete layout. Otherwise the result
        // depends only on emptiness, which the constructor never produces because it always adds
        // the first locality.
        DatiLocalita localita;
        for (int idLocalita : a_setIdLocalita) {
            localita = rm.interfacciaOrario.getDatiRete().getMappaLocalita().get(idLocalita);
            if (rm.prm.isLayoutIncompleto(localita)) {
                return true;
            }
        }
        return a_setIdLocalita.isEmpty();
    }

    /**
     * Metodo che stabilisce se una linea è da far vedere all'utente
     *
     * @param a_setIdLocalita a_setIdLocalita.
     * @return false se la linea deve essere visualizzata, cioè se contiene una località STA/JUN utilizzabile non ancora
     *         inserita nello schema.
     */
    private boolean lineaGiaInseritaECompleta(Set<Integer> a_setIdLocalita) {
        // Returns false as soon as a locality can still be added: a STA/JUN not yet in
        // mapLocalitaSchemaInserite. A null setIdLocalitaUtilizzabili means no restriction;
        // otherwise the locality must also be in that set. For example, localities {4,6}, where 6
        // is a usable STA/JUN missing from the schema, give false and the line stays listed.
        for (int idLocalita : a_setIdLocalita) {
            DatiLocalita dlLocalita = rm.interfacciaOrario.getDatiRete().getMappaLocalita().get(idLocalita);
            if (rm.prm.setIdLocalitaUtilizzabili == null) {
                if (rm.prm.isSTAJUN(dlLocalita) && !rm.prm.mapLocalitaSchemaInserite.containsKey(dlLocalita.idLocalita)) {
                    return false;
                }
            } else {
                //se una località della linea è di tipo STA/JUN, è presente nell'insieme delle località utilizzabili
                //e non è presente nella mappa delle località con schemaLayout allora la linea è da far vedere all'utente ritorno false.
                if (rm.prm.isSTAJUN(dlLocalita) && rm.prm.setIdLocalitaUtilizzabili.contains(dlLocalita.idLocalita) && !rm.prm.mapLocalitaSchemaInserite.containsKey(dlLocalita.idLocalita)) {
                    return false;
                }
            }

        }
        // Every locality is already placed, not STA/JUN, or not usable, so the caller drops the
        // omitted line; an empty set also ends here.
        return true;
    }
}
