/*
 * A Swing window for shunting data at one location: the user picks a code type and a station,
 * presses refresh, and the table model is filled with that location's route data and
 * correspondence trains. Small listener classes forward each button, combo and window-close event
 * to the on... handlers here. The handlers share state in fields: the selected location id, the
 * name-to-id maps rebuilt by refreshStazioni, and the route data loaded by onRefresh. So
 * refreshStazioni must run before any lookup by name, and onRefresh before the table shows
 * anything. Depot links of the selected location are added and removed through the timetable
 * interface and then read back into the depot combo.
 */
package com.cymelia.editor;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.SaveFeedback;
import com.cymelia.database.TimetableFactory;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.TableClipboardHandler;
import com.cymelia.fondamentali.TrainNumberComparator;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.stato.EditableTable;
import com.cymelia.strutture.DatiManovra;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiTrenoCorrispondente;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;

public class ShuntingFrame extends BaseFrame implements AscoltatoreDati, DocumentHandle {

    /**
     * Bundle for every visible text; only the one-argument constructor assigns it.
     */
    private ResourceBundle testi;
    /**
     * Supplies the bundle and the scenario map under "Manovre". onWindowClose writes the code type
     * and window placement into that map, and the constructor reads them from it.
     */
    private MainWindowController trenoBase;
    /**
     * Timetable access obtained from TimetableFactory for this frame and handed back with
     * TimetableFactory.release on close. Network, route, location-link and correspondence queries
     * all go through it.
     */
    private InterfacciaOrario interfacciaOrario;
    /**
     * Starts empty; onRefresh replaces it with route data for the selected location's trains, and
     * refreshManovre passes it to the table model.
     */
    private Set<DatiPercorsoLocalita> listaDatiPercorso;
    private Set<TrenoRiferimento> setTreni;
    /**
     * Starts at 0; onRefresh sets it from the station combo. refreshStazioni uses it to reselect
     * the same station after rebuilding the list.
     */
    private int idLocalitaSelezionata = 0;
    /**
     * Set from the depot combo by onDepositoSelected and onRemoveDeposito.
     */
    private int idDepositoSelezionato = 0;

    /**
     * Loaded once in the constructor and null before that. onTipoCodiceChanged checks for null so
     * that combo events fired during construction are ignored.
     */
    private Map<Integer, DatiLocalita> mapDatiLocalita;

    /*
	 * descrizione -> id
	 */
    private HashMap<String, Integer> mapNomiLocalitaConSegnaliPartenza;
    /**
     * Every location that has a description in the current code type. It resolves station names,
     * depot names and add-depot choices to ids, and when two locations share a name the last one
     * read wins.
     */
    private HashMap<String, Integer> mapNomiLocalita;

    /**
     * Names the locations in every combo; refreshStazioni re-reads it from the code-type combo.
     */
    private IDatiTipoCodice tipoCodice;

    /**
     * Replaces the table's initial empty model; it receives the code type and the refreshed data.
     */
    private ShuntingTableModel manovreTableModel;
    private TipoCodiceComboBox tipoCodiceComboBoxModel;

    
    private JButton jButtonAggiorna;
    private JButton jButtonAggiungiDeposito;
    private JButton jButtonRimuoviDeposito;
    private JButton jButtonSalva;
    private JComboBox<String> jComboBoxStazione;
    private JComboBox jComboBoxTipiCodice;
    private JComboBox<String> jComboDepositi;
    private JLabel jLabelDepositi;
    private JLabel jLabelLocalita;
    private JLabel jLabelTipoCodice;
    private JScrollPane jScrollPane1;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JTable jTableManovre;

    public ShuntingFrame() {
        initComponents();
    }

    public ShuntingFrame(MainWindowController trenoBase) {
        testi = trenoBase.bundle;
        this.trenoBase = trenoBase;
        this.interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);
        this.listaDatiPercorso = new HashSet<>();
        this.tipoCodiceComboBoxModel = new TipoCodiceComboBox(interfacciaOrario.getAnagrafica().getTipiCodice());

        initComponents();
        // Brings the save button in line with the interface now; dataRefreshed and
        // aggiornaBottoneSalva() do the same later.
        aggiornaBottoneSalva(interfacciaOrario, jButtonSalva);

        // initComponents already attached TipoCodiceItemListener, so selections from here on reach
        // onTipoCodiceChanged; its null-map guard ignores them until mapDatiLocalita is loaded
        // below.
        jComboBoxTipiCodice.setModel(tipoCodiceComboBoxModel);

        setTitle(testi.getString("Manovre.titolo"));
        jLabelTipoCodice.setText(testi.getString("Generic.tipoCodice"));
        jLabelLocalita.setText(testi.getString("Manovre.localita"));
        jButtonAggiorna.setText(testi.getString("Manovre.aggiorna"));
        jButtonSalva.setText(testi.getString("Manovre.salva"));
        jLabelDepositi.setText(testi.getString("Manovre.depositi"));
        jButtonAggiungiDeposito.setText(testi.getString("Manovre.aggiungiDeposito"));
        jButtonRimuoviDeposito.setText(testi.getString("Manovre.rimuoviDeposito"));

        final Map<String, Object> scenarioData = trenoBase.getScenarioData("Manovre");
        WindowPlacement.restoreWindow(this, scenarioData);

        // onRefresh stores the code type as a String and onWindowClose stores it as an Integer, so
        // it is parsed from toString. For example, a stored 3 selects id 3, and a missing entry
        // gives 0.
        final int id = scenarioData.get("TipoCodice") != null ? Integer.parseInt(scenarioData.get("TipoCodice").toString()) : 0;
        this.tipoCodiceComboBoxModel.selectById(id);
        this.tipoCodice = this.tipoCodiceComboBoxModel.getSelectedItem();
        mapDatiLocalita = interfacciaOrario.getRete().getLocalita();
        mapNomiLocalitaConSegnaliPartenza = new HashMap<>();
        mapNomiLocalita = new HashMap<>();

        // Needs both name maps created just above; it runs before the table model exists.
        refreshStazioni();

        new TableClipboardHandler(jTableManovre);
        // The model gets the code type at once, so the first fill names locations in that type.
        manovreTableModel = new ShuntingTableModel(testi);
        jTableManovre.setModel(manovreTableModel);
        manovreTableModel.setCodeType(this.tipoCodice);

        DeleteKeyListener listener = new DeleteKeyListener(jTableManovre);
        jTableManovre.addKeyListener(listener);

        // Sorting happens only in the view; column 0 uses TrainNumberComparator instead of the
        // sorter's default comparison.
        TableRowSorter sorter = new TableRowSorter(manovreTableModel);
        sorter.setComparator(0, new TrainNumberComparator());
        jTableManovre.setRowSorter(sorter);
    }

    /**
     * Creates the widgets with fixed texts, which the one-argument constructor replaces from the
     * bundle. It attaches each listener class to its control and arranges everything with
     * GroupLayout.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jLabelLocalita = new JLabel();
        jComboBoxStazione = new JComboBox<>();
        jLabelDepositi = new JLabel();
        jComboDepositi = new JComboBox<>();
        jButtonAggiungiDeposito = new JButton();
        jButtonRimuoviDeposito = new JButton();
        jLabelTipoCodice = new JLabel();
        jComboBoxTipiCodice = new JComboBox();
        jButtonAggiorna = new JButton();
        jSeparator1 = new JSeparator();
        jSeparator2 = new JSeparator();
        jScrollPane1 = new JScrollPane();
        // Multi-interval cell selection, set below, is what DeleteKeyListener walks through when
        // clearing cells.
        jTableManovre = new EditableTable();
        jButtonSalva = new JButton();

        // Swing disposes the frame after windowClosing, so the adapter added next saves state and
        // releases the timetable first.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        addWindowListener(new WindowCloseAdapter(this));

        jLabelLocalita.setText("locccccccccccccc");

        jLabelDepositi.setText("dposssssssss");

        jComboDepositi.addActionListener(new DepositoSelectionListener(this));

        jButtonAggiungiDeposito.setText("jButton1");
        jButtonAggiungiDeposito.addActionListener(new AddDepositoListener(this));

        jButtonRimuoviDeposito.setText("jButton2");
        jButtonRimuoviDeposito.addActionListener(new RemoveDepositoListener(this));

        jLabelTipoCodice.setText("tipo codice");

        jComboBoxTipiCodice.addItemListener(new TipoCodiceItemListener(this));

        jButtonAggiorna.setText("jButton1");
        jButtonAggiorna.addActionListener(new RefreshListener(this));

        jScrollPane1.setBorder(BorderFactory.createEtchedBorder());

        // An empty 4x5 model, shown only until the constructor installs ShuntingTableModel.
        jTableManovre.setModel(new DefaultTableModel(new Object[][]{{null, null, null, null, null},
            {null, null, null, null, null}, {null, null, null, null, null}, {null, null, null, null, null}},
                new String[]{"Title 1", "Title 2", "Title 3", "Title 4", "Title 5"}));
        jTableManovre.setCellSelectionEnabled(true);
        jTableManovre.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        jScrollPane1.setViewportView(jTableManovre);

        jButtonSalva.setText("jButton1");
        jButtonSalva.addActionListener(new SaveListener(this));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, the table, the separators and the depot buttons stretch with the window,
        // and the label and combo columns keep their preferred widths. The gap between refresh and
        // save grows, so save stays on the right edge.
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addComponent(jSeparator1, GroupLayout.DEFAULT_SIZE, 542, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(jLabelDepositi, GroupLayout.PREFERRED_SIZE, 107, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jComboDepositi, GroupLayout.PREFERRED_SIZE, 174, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                .addComponent(jButtonAggiungiDeposito, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 237, Short.MAX_VALUE)
                                .addComponent(jButtonRimuoviDeposito, GroupLayout.DEFAULT_SIZE, 237, Short.MAX_VALUE)))
                        .addComponent(jSeparator2, GroupLayout.DEFAULT_SIZE, 530, Short.MAX_VALUE)
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 530, Short.MAX_VALUE)
                        .addGroup(layout.createSequentialGroup()
                            .addGroup(layout.createParallelGroup(Alignment.LEADING, false)
                                .addComponent(jLabelTipoCodice, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jLabelLocalita, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addGroup(layout.createParallelGroup(Alignment.LEADING, false)
                                .addComponent(jComboBoxTipiCodice, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jComboBoxStazione, 0, 195, Short.MAX_VALUE))
                            .addGap(0, 0, Short.MAX_VALUE))
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(jButtonAggiorna)
                            .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jButtonSalva)))
                    .addContainerGap())
        );
        // From top to bottom: code type, station, refresh and save, a separator, the add-depot
        // button, depot label with combo and remove button, a separator, then the table, which
        // takes all extra height.
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jLabelTipoCodice)
                        .addComponent(jComboBoxTipiCodice, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jLabelLocalita)
                        .addComponent(jComboBoxStazione, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jButtonAggiorna)
                        .addComponent(jButtonSalva))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jButtonAggiungiDeposito)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jLabelDepositi)
                        .addComponent(jButtonRimuoviDeposito)
                        .addComponent(jComboDepositi, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jSeparator2, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 309, Short.MAX_VALUE)
                    .addContainerGap())
        );

        pack();
    }

    /**
     * @param event
     *            the event to handle
     * @see TipoCodiceItemListener
     */
    void onTipoCodiceChanged(ItemEvent event) {
        // A combo event can arrive during construction before the location map exists; nothing is
        // refreshed then.
        if (mapDatiLocalita != null) {
            // Runs first because it also re-reads tipoCodice from the combo, which the next two
            // calls use.
            refreshStazioni();
            // Depot names depend on the code type, so they are rebuilt for the same location id.
            // The table only gets the new code type; its data stays from the last refresh.
            refreshDepositi();
            manovreTableModel.setCodeType(tipoCodice);
        }
    }

    /**
     * @param event
     *            the event to handle
     * @see RefreshListener
     */
    void onRefresh(ActionEvent event) {
        final Map<String, Object> datiAutomatici = trenoBase.getScenarioData("Manovre");
        datiAutomatici.put("TipoCodice", Integer.toString(tipoCodice.getID()));

        // Every name in the station combo was also put into mapNomiLocalita, so the lookup finds
        // an id.
        idLocalitaSelezionata = mapNomiLocalita.get(jComboBoxStazione.getSelectedItem().toString());
        setTreni = interfacciaOrario.getPercorsi().getTreniInLocalita(idLocalitaSelezionata, null);
        // Route data is fetched for exactly the trains found at that location and kept for
        // refreshManovre.
        listaDatiPercorso = interfacciaOrario.getPercorsi().getDatiPercorso(setTreni, idLocalitaSelezionata);

        // Depots first, then the table; both read the new idLocalitaSelezionata.
        refreshDepositi();
        refreshManovre();

    }

    /**
     * @param event
     *            the event to handle
     * @see AddDepositoListener
     */
    final void onAddDeposito(ActionEvent event) {
        // Nothing can be linked until a refresh has chosen a location that is in the network map.
        if (!mapDatiLocalita.containsKey(idLocalitaSelezionata)) {
            return;
        }
        final String description = mapDatiLocalita.get(idLocalitaSelezionata).getDescrizione(tipoCodice);
        // Offers every described location, not only those passing haSegnaliPartenza, sorted
        // ignoring case, with the current location's own name preselected.
        final List<String> list = new LinkedList<>(mapNomiLocalita.keySet());
        Collections.sort(list, String.CASE_INSENSITIVE_ORDER);
        String selectedString = (String) Dialogs.askOption(this,
                MessageFormat.format(testi.getString("Manovre.depositoDi"), description), "", Dialogs.QUESTION_MESSAGE_TYPE,
                null, list.toArray(), description);

        final Integer idDepSel = mapNomiLocalita.get(selectedString);
        // A choice with no id, or the location itself, adds nothing; for example, location 12
        // choosing its own name creates no link.
        if ((idDepSel != null) && !idDepSel.equals(idLocalitaSelezionata)) {
            interfacciaOrario.getLocalita().aggiungiCollegamento(idLocalitaSelezionata, idDepSel);
        }

        // The combo is rebuilt even when no link was added.
        refreshDepositi();
    }

    /**
     * @param event
     *            the event to handle
     * @see RemoveDepositoListener
     */
    final void onRemoveDeposito(ActionEvent event) {
        if (!mapDatiLocalita.containsKey(idLocalitaSelezionata)) {
            return;
        }
        if (jComboDepositi.getSelectedItem() == null) {
            return;
        }
        // The id is re-read from the combo here rather than taken from the last selection event.
        idDepositoSelezionato = mapNomiLocalita.get(jComboDepositi.getSelectedItem().toString());
        // rimuoviCollegamento returns false when the link is not removed; an error message is then
        // shown and the combo is left as it is.
        final boolean nonLibero = !interfacciaOrario.getLocalita().rimuoviCollegamento(idLocalitaSelezionata, idDepositoSelezionato);
        if (nonLibero) {
            Dialogs.showMessageWithType(this, testi.getString("Manovre.depositoInUso"), "", Dialogs.ERROR_MESSAGE_TYPE);
        } else {
            refreshDepositi();
        }
    }

    /**
     * @param event
     *            the event to handle
     * @see DepositoSelectionListener
     */
    final void onDepositoSelected(ActionEvent event) {
        // refreshDepositi's removeAllItems and addItem also fire action events, so the selection
        // can be null while the combo is emptied.
        final Object selected = jComboDepositi.getSelectedItem();
        if (selected == null) {
            return;
        }
        idDepositoSelezionato = mapNomiLocalita.get(selected.toString());
    }

    /**
     * @param event
     *            the event to handle
     * @see WindowCloseAdapter
     */
    void onWindowClose(WindowEvent event) {
        // Stores the code type id and the window placement in the map the constructor reads, then
        // releases the timetable interface before disposing. close() passes a null event, which is
        // never read.
        final Map<String, Object> datiAutomatici = trenoBase.getScenarioData("Manovre");
        datiAutomatici.put("TipoCodice", tipoCodice.getID());

        WindowPlacement.saveWindowState(this, datiAutomatici);
        TimetableFactory.release(this);
        dispose();
    }

    /**
     * @param event
     *            the event to handle
     * @see SaveListener
     */
    final void onSalvaClicked(ActionEvent event) {
        save();
    }

    /**
     * Rebuilds both name maps and the station combo for the current code type. Locations with no
     * description in that type are skipped, and the rest enter mapNomiLocalita, but only those
     * passing haSegnaliPartenza are listed. After sorting, the previous id is reselected by name:
     * if location 7 was chosen and is still listed, its name is selected again; otherwise the
     * combo keeps its first item.
     */
    private void refreshStazioni() {
        // Emptied even when no code type is selected, so names from a previous type never remain.
        jComboBoxStazione.removeAllItems();
        tipoCodice = tipoCodiceComboBoxModel.getSelectedItem();
        if (tipoCodice != null) {
            String selezionato = "";
            mapNomiLocalitaConSegnaliPartenza.clear();
            mapNomiLocalita.clear();
            final LinkedList<String> localita = new LinkedList<>();
            for (DatiLocalita datiLocalita : mapDatiLocalita.values()) {
                final String name = datiLocalita.getDescrizione(tipoCodice);
                if (name == null) {
                    continue;
                }

                if (interfacciaOrario.getLocalita().haSegnaliPartenza(datiLocalita.idLocalita)) {
                    localita.add(name);
                    mapNomiLocalitaConSegnaliPartenza.put(name, datiLocalita.idLocalita);
                    if (idLocalitaSelezionata == datiLocalita.idLocalita) {
                        selezionato = name;
                    }
                }
                mapNomiLocalita.put(name, datiLocalita.idLocalita);
            }

            Collections.sort(localita, String.CASE_INSENSITIVE_ORDER);
            for (String loc : localita) {
                jComboBoxStazione.addItem(loc);
                if (loc.equals(selezionato)) {
                    jComboBoxStazione.setSelectedItem(loc);
                }
            }

        }
    }

    /**
     * Lists the locations linked to the selected one, named in the current code type and sorted
     * ignoring case. A null link set leaves the combo empty.
     */
    private void refreshDepositi() {
        jComboDepositi.removeAllItems();
        LinkedList<String> localita = new LinkedList<>();

        final Set<Integer> idLocaliodiDeposito = interfacciaOrario.getLocalita().getCollegamentiDi(idLocalitaSelezionata);
        if (idLocaliodiDeposito != null) {
            for (int idLoc : idLocaliodiDeposito) {
                final String name = mapDatiLocalita.get(idLoc).getDescrizione(tipoCodice);
                // Depots without a description in this code type are left out of the combo.
                if (name != null) {
                    localita.add(name);
                }
            }
            Collections.sort(localita, String.CASE_INSENSITIVE_ORDER);

            for (String loc : localita) {
                jComboDepositi.addItem(loc);
            }

        }
    }

    /**
     * For each correspondence at the selected location, collects its trains into one list, keeping
     * repeats. One setData call then passes the route data, interface, locations, correspondences
     * and that list to the table model.
     */
    private void refreshManovre() {
        final Set<DatiTrenoCorrispondente> corrispondenze = interfacciaOrario.getCorrispondenze().getCorrispondenzeInLocalita(idLocalitaSelezionata);
        final List<DatiManovra> listaID = new LinkedList<>();
        for (DatiTrenoCorrispondente corrispondenza : corrispondenze) {
            listaID.addAll(interfacciaOrario.getCorrispondenze().getTreniCorrispondenza(corrispondenza.getIDCorrispondenza()));
        }
        manovreTableModel.setData(listaDatiPercorso, interfacciaOrario, mapDatiLocalita, corrispondenze, listaID);
    }

    @Override
    public void print() {

    }

    @Override
    public void save() {
        // SaveFeedback both saves through the interface and reports the outcome.
        SaveFeedback.showSaveResult(interfacciaOrario, this);
    }

    @Override
    public void close() {
        onWindowClose(null);
    }

    @Override
    public void dataRefreshed(FiltroTreni filtro) {
        // Only the save button reacts to a data refresh; the filter is ignored and the table is
        // not reloaded.
        aggiornaBottoneSalva(interfacciaOrario, jButtonSalva);
    }

    @Override
    public void aggiornaBottoneSalva() {
        // Refreshes the save button with this frame's own interface and button.
        aggiornaBottoneSalva(interfacciaOrario, jButtonSalva);
    }
}
