/*
 * Shows the collection groups in an editable, sortable table backed by CollectionGroupTableModel
 * and lets the user add, duplicate, delete, fill and empty groups. Each button goes through its
 * own small listener class to an on* method here. Those methods change the groups through
 * interfacciaOrario and then call reloadGroups so the table shows the new state. The constructor
 * loads the localized texts, obtains the timetable interface for this frame and restores column
 * widths and window placement from the "GruppiDiCollezioni" preferences. close writes that state
 * back and releases the interface. dataRefreshed rebuilds the table columns when collections or
 * groups change and keeps the current widths.
 */
package com.cymelia.editor;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.SaveFeedback;
import com.cymelia.database.TimetableFactory;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.stato.ColumnVisibilityModel;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.stato.EditableTable;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiGruppoCollezioni;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;
import javax.swing.table.TableRowSorter;

public class GruppiDiCollezioniFrame extends BaseFrame implements AscoltatoreDati, DocumentHandle {
    
    /**
     * Data model interface obtained in the constructor. Every handler reads and changes groups
     * through it, and close releases it.
     */
    private InterfacciaOrario interfacciaOrario;
    private TrenoBase preferenze;
    private ResourceBundle testi;
    private CollectionGroupTableModel gruppiDiCollezioniTM;
    /**
     * Installed as the table's column model and used to read and set column widths by index.
     */
    private ColumnVisibilityModel columnModel;
    /**
     * Column count recorded the last time dataRefreshed rebuilt the columns. It stays null until
     * the first rebuild and is compared with the number of collections plus two.
     */
    private Integer nCols = null;
    private JButton jButtonClearSelection;
    private JButton jButtonDeleteSelected;
    private JButton jButtonDuplicate;
    private JButton jButtonNew;
    private JButton jButtonSalva;
    private JButton jButtonSelectAll;
    private JScrollPane jScrollPane1;
    private JTable jTableGruppiDiCollezioni;
    
    //********************************************************************************************************
    public GruppiDiCollezioniFrame() {
        // Only builds and lays out the components. No texts, table model or data interface are set
        // up here.
        initComponents();
    }
    
    public GruppiDiCollezioniFrame(TrenoBase preferenze) {
        
        this.preferenze = preferenze;
        
        //versione localizzata
        try {
            // The bundle is looked up with the program language, so the button and title texts
            // below come from the matching localization.
            this.testi = ResourceBundle.getBundle("com.cymelia.base.testi", TrenoMain.lingua);
            //Esce se i testi sono di un'altra versione del programma
            if (!this.testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
                System.exit(0);
            }
        } catch (MissingResourceException e) {
            // A missing bundle or a missing "VersioneProgramma" key also ends the process.
            System.exit(0);
        }
        
        // Interfaccia con il modello dati
        this.interfacciaOrario = TimetableFactory.getInstance(preferenze, this);
        // The model must exist before initComponents returns, because the sorter and the table
        // setup below read it.
        gruppiDiCollezioniTM = new CollectionGroupTableModel(interfacciaOrario, testi);
        
        initComponents(); //inizializza i componenti grafici
        // This must come after initComponents, because jButtonSalva is only created there.
        aggiornaBottoneSalva(interfacciaOrario, jButtonSalva);
        
        //Testi
        setTitle(testi.getString("GruppiDiCollezioni.titolo"));
        jButtonSalva.setText(testi.getString("GruppiDiCollezioni.salva"));
        jButtonNew.setText(testi.getString("GruppiDiCollezioni.nuovo"));
        jButtonDeleteSelected.setText(testi.getString("GruppiDiCollezioni.elimina"));
        jButtonSelectAll.setText(testi.getString("GruppiDiCollezioni.selezionaTutto"));
        jButtonClearSelection.setText(testi.getString("GruppiDiCollezioni.deselezionaTutto"));
        jButtonDuplicate.setText(testi.getString("GruppiDiCollezioni.duplica"));
        
        // The sorter sorts only the view. Handlers must therefore turn view rows into model rows
        // with convertRowIndexToModel.
        TableRowSorter<CollectionGroupTableModel> sorter = new TableRowSorter<>(gruppiDiCollezioniTM);
        //ordina la colonna delle descrizioni senza distinguere maiuscole e minuscole
        sorter.setComparator(1, String.CASE_INSENSITIVE_ORDER);
        
        jTableGruppiDiCollezioni.setRowSorter(sorter);
        // The column visibility model is installed before setModel, so the columns JTable creates
        // from the model are added to it.
        columnModel = new ColumnVisibilityModel(jTableGruppiDiCollezioni);
        jTableGruppiDiCollezioni.setColumnModel(columnModel);
        jTableGruppiDiCollezioni.setModel(gruppiDiCollezioniTM);
        
        // Each saved width is used only if its key exists and holds an Integer. A failed cast is
        // swallowed and leaves that width null.
        Map<String, Object> defaultData = preferenze.getDefaultData("GruppiDiCollezioni");
        Integer larghezzaColonnaId = null;
        Integer larghezzaColonnaDescrizione = null;
        Integer larghezzaAltreColonne = null;
        if (defaultData.get("LarghezzaColonnaId") != null) {
            try {
                larghezzaColonnaId = (Integer) defaultData.get("LarghezzaColonnaId");
            } catch (Exception e) {
            }
        }
        if (defaultData.get("LarghezzaColonnaDescrizione") != null) {
            try {
                larghezzaColonnaDescrizione = (Integer) defaultData.get("LarghezzaColonnaDescrizione");
            } catch (Exception e) {
            }
        }
        if (defaultData.get("LarghezzaAltreColonne") != null) {
            try {
                larghezzaAltreColonne = (Integer) defaultData.get("LarghezzaAltreColonne");
            } catch (Exception e) {
            }
        }
        // Widths are restored only when all three values were read, so a partial or corrupt entry
        // keeps the default widths.
        if (larghezzaColonnaId != null && larghezzaColonnaDescrizione != null && larghezzaAltreColonne != null) {
            //Ripristina la larghezza delle colonne
            setColumnWidths(larghezzaColonnaId, larghezzaColonnaDescrizione, larghezzaAltreColonne);
        }
        
        // Size and position come from the same preferences section that close writes to.
        WindowPlacement.restoreWindow(this, preferenze.getDefaultData("GruppiDiCollezioni"));
        
    }
    
    //******************************************************************************************************
    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {
        
        jScrollPane1 = new JScrollPane();
        jTableGruppiDiCollezioni = new EditableTable();
        jButtonSalva = new JButton();
        jButtonNew = new JButton();
        jButtonDeleteSelected = new JButton();
        jButtonSelectAll = new JButton();
        jButtonClearSelection = new JButton();
        jButtonDuplicate = new JButton();
        
        // Closing the window disposes it, and WindowCloseListener4 first routes the close through
        // close(), which saves the layout state.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new WindowCloseListener4(this));
        
        jScrollPane1.setViewportView(jTableGruppiDiCollezioni);
        
        jButtonSalva.setText("save");
        // Each button gets a listener object that only forwards the event to the matching on*
        // method of this frame.
        jButtonSalva.addActionListener(new SaveActionListener(this));
        
        jButtonNew.setText("add");
        jButtonNew.addActionListener(new AddGroupActionListener(this));
        
        jButtonDeleteSelected.setText("del");
        jButtonDeleteSelected.addActionListener(new DeleteSelectedActionListener(this));
        
        jButtonSelectAll.setText("sel all");
        jButtonSelectAll.addActionListener(new SelectAllActionListener(this));
        
        jButtonClearSelection.setText("clear");
        jButtonClearSelection.addActionListener(new ClearSelectionActionListener(this));
        
        jButtonDuplicate.setText("dupl");
        jButtonDuplicate.addActionListener(new DuplicateGroupActionListener(this));
        
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, save sits on the left, select and clear in the middle, and new, duplicate
        // and delete on the right, separated by stretchable gaps, with the table spanning the full
        // width above them.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(jButtonSalva)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                                                .addComponent(jButtonSelectAll)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jButtonClearSelection)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                                                .addComponent(jButtonNew)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jButtonDuplicate)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jButtonDeleteSelected))
                                        .addComponent(jScrollPane1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 671, Short.MAX_VALUE))
                                .addContainerGap())
        );
        // Vertically, the table takes the stretchable space, preferring a height of 326, and the
        // buttons form one baseline-aligned row below it.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 326, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jButtonSalva)
                                        .addComponent(jButtonNew)
                                        .addComponent(jButtonDeleteSelected)
                                        .addComponent(jButtonSelectAll)
                                        .addComponent(jButtonClearSelection)
                                        .addComponent(jButtonDuplicate))
                                .addContainerGap())
        );
        
        // pack sets the initial size, and restoreWindow in the constructor may replace it
        // afterwards.
        pack();
        
    }
    
    /**
     * Draws code points 48 to 122 inclusive. The filter drops 58–64 and 91–96, leaving ASCII
     * digits, uppercase and lowercase letters, and the first 10 kept values form the string.
     */
    public String randomAlphanumeric() {
        
        return new Random().ints(48, 122 + 1).filter(i -> {
            return (i <= 57 || i >= 65) && (i <= 90 || i >= 97);
        }).limit(10).collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append).toString();
        
    }
    
    /**
     * Each collection id is kept on a coin toss from a generator seeded with the current time, so
     * the set can be empty or hold every id.
     */
    public Set<Integer> randomCollectionIds() {
        Set<Integer> randomCollectionIds = new HashSet<>();
        Random rnd = new Random(System.currentTimeMillis());
        for (int id : interfacciaOrario.getCompositionStore().getCollections().keySet()) {
            if (rnd.nextBoolean()) {
                randomCollectionIds.add(id);
            }
        }
        return randomCollectionIds;
    }
    
    void onWindowClosing(WindowEvent e) {
        close();
    }
    
    void onSave(ActionEvent e) {
        save();
    }

    /**
     * A null answer ends without changes, and a blank or whitespace-only name shows an error.
     */
    final void onAddGroup(ActionEvent e) {
        String nomeGruppo = Dialogs.askText(this,
                testi.getString("GruppiDiCollezioni.inserisciNome"),
                testi.getString("GruppiDiCollezioni.inserisciNomeTitolo"),
                Dialogs.QUESTION_MESSAGE_TYPE);
        if (nomeGruppo == null) {
            return;
        }
        else {
            if (nomeGruppo.trim().isEmpty()) {
                Dialogs.showMessageWithType(
                        this,
                        testi.getString("GruppiDiCollezioni.nomeGruppoVuoto"),
                        testi.getString("GruppiDiCollezioni.errore"),
                        Dialogs.ERROR_MESSAGE_TYPE);
                return;
            }
            else {
                //check that the name is not already existing
                boolean duplicato = false;
                // Names are compared trimmed and lower-cased, so " Nord " clashes with an existing
                // "nord". The name that is stored is the untrimmed input.
                for (DatiGruppoCollezioni g : interfacciaOrario.getCompositionStore().getCollectionGroups().values()) {
                    if (nomeGruppo.trim().toLowerCase().equals(g.getDescrizione().trim().toLowerCase())) {
                        duplicato = true;
                        break;
                    }
                }
                if (duplicato) {
                    Dialogs.showMessageWithType(
                            this,
                            testi.getString("GruppiDiCollezioni.nomeGruppoEsistente"),
                            testi.getString("GruppiDiCollezioni.errore"),
                            Dialogs.ERROR_MESSAGE_TYPE);
                }
                else {
                    Set<Integer> gruppo = new HashSet<>();
                    gruppo.add(0); //Aggiunge la collezione 0
                    interfacciaOrario.getCollezioni().aggiungiGruppo(nomeGruppo, gruppo);
                    // Reloading the model is what makes the new group appear in the table.
                    gruppiDiCollezioniTM.reloadGroups();
                }
            }
        }
    }
    
    /**
     * Collects the groups of all selected rows. Rows for which getGroupAt returns null are
     * skipped, and nothing happens if no group remains.
     */
    final void onDeleteSelected(ActionEvent e) {
        //Delete groups that one selects
        List<DatiGruppoCollezioni> listaGruppi = new ArrayList<>();
        List<String> listaDescrizioni = new ArrayList<>();
        for (int selectedRow : jTableGruppiDiCollezioni.getSelectedRows()) {
            int col = jTableGruppiDiCollezioni.convertRowIndexToModel(selectedRow); //translation for possible sorting
            DatiGruppoCollezioni datiGruppo = gruppiDiCollezioniTM.getGroupAt(col);
            if (datiGruppo != null) {
                listaGruppi.add(datiGruppo);
                listaDescrizioni.add(datiGruppo.getDescrizione());
            }
        }
        if (!listaGruppi.isEmpty()) {
            
            //Chiede prima conferma
            Collections.sort(listaDescrizioni, String.CASE_INSENSITIVE_ORDER);
            String descrizioni = "";
            for (String descrizione : listaDescrizioni) {
                if (!descrizioni.isEmpty()) {
                    descrizioni = descrizioni + ", ";
                }
                descrizioni = descrizioni + descrizione;
            }
            // Deletion runs only when askYesNo returns 11.
            if (11 == Dialogs.askYesNo(this,
                    MessageFormat.format(testi.getString("GruppiDiCollezioni.confermaEliminazione"), descrizioni),
                    testi.getString("GruppiDiCollezioni.confermaEliminazioneTitolo"),
                    Dialogs.YES_NO_OPTION_TYPE)) {
                
                for (DatiGruppoCollezioni dato : listaGruppi) {
                    // Groups are removed by id, so the removal does not depend on the row order,
                    // which the reload below changes.
                    interfacciaOrario.getCompositionStore().removeGroup(dato.getIdGruppoCollezioni());
                }
                gruppiDiCollezioniTM.reloadGroups();
                
            }
        }
    }
    
    /**
     * Sets each selected group's collections to the full key set of the stored collections. The
     * table is reloaded once, after all groups are updated.
     */
    final void onSelectAllCollections(ActionEvent e) {
        for (int selectedRow : jTableGruppiDiCollezioni.getSelectedRows()) {
            int col = jTableGruppiDiCollezioni.convertRowIndexToModel(selectedRow); //translation for possible sorting
            DatiGruppoCollezioni datiGruppo = gruppiDiCollezioniTM.getGroupAt(col);
            if (datiGruppo != null) {
                interfacciaOrario.getCollezioni().setCollezioniGruppo(datiGruppo.getIdGruppoCollezioni(), interfacciaOrario.getCompositionStore().getCollections().keySet());
            }
        }
        gruppiDiCollezioniTM.reloadGroups();
    }
    
    /**
     * Replaces each selected group's collections with an empty set, then reloads once.
     */
    final void onClearCollections(ActionEvent e) {
        for (int selectedRow : jTableGruppiDiCollezioni.getSelectedRows()) {
            int col = jTableGruppiDiCollezioni.convertRowIndexToModel(selectedRow); //translation for possible sorting
            DatiGruppoCollezioni datiGruppo = gruppiDiCollezioniTM.getGroupAt(col);
            if (datiGruppo != null) {
                interfacciaOrario.getCollezioni().setCollezioniGruppo(datiGruppo.getIdGruppoCollezioni(), new HashSet<>());
            }
        }
        gruppiDiCollezioniTM.reloadGroups();
    }
    
    final void onDuplicateGroup(ActionEvent e) {
        
        // With no selection there is nothing to copy, so an error is shown instead.
        if (jTableGruppiDiCollezioni.getSelectedRow() == -1) {
            Dialogs.showMessage(this, testi.getString("GruppiDiCollezioni.noGroupSelected"), Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }
        
        // Only the first selected row is duplicated, even when several rows are selected.
        DatiGruppoCollezioni selectedGroup = gruppiDiCollezioniTM.getGroupAt(jTableGruppiDiCollezioni.convertRowIndexToModel(jTableGruppiDiCollezioni.getSelectedRow()));
        //generate a new non-existing name
        int counter = 2;
        // Appends " (2)" to the name and raises the number until the name is unused. For example,
        // with "Nord" and "Nord (2)" present the copy becomes "Nord (3)". This check is exact and
        // case-sensitive, unlike the one in onAddGroup.
        Set<String> groupNames = interfacciaOrario.getCompositionStore().getCollectionGroups().values().stream().map(g -> g.getDescrizione()).collect(Collectors.toSet());
        String newGroupName = selectedGroup.getDescrizione() + " (" + counter + ")";
        while (groupNames.contains(newGroupName)) {
            counter++;
            newGroupName = selectedGroup.getDescrizione() + " (" + counter + ")";
        }
        // The copy gets the same included collections as the original group.
        interfacciaOrario.getCollezioni().aggiungiGruppo(newGroupName, selectedGroup.getCollezioniIncluse());
        gruppiDiCollezioniTM.reloadGroups();
        
        //select again the row of the duplicated group
        Integer selectedIndex = null;
        // After the reload the row positions may change, so the original group is searched for by
        // equals and that index is selected again.
        for (int i = 0; i < gruppiDiCollezioniTM.getRowCount(); i++) {
            if (gruppiDiCollezioniTM.getGroupAt(i).equals(selectedGroup)) {
                selectedIndex = i;
                break;
            }
        }
        if (selectedIndex != null) {
            jTableGruppiDiCollezioni.getSelectionModel().setSelectionInterval(selectedIndex, selectedIndex);
        }
    }
    
    //***********************************************************************************************
    /**
     * @see DocumentHandle#print()
     */
    @Override
    public void print() {
    }

    /**
     * @see DocumentHandle#save()
     */
    @Override
    public void save() {
        // Shows the outcome of saving, then reloads collections and groups so the table matches
        // the data after the save.
        SaveFeedback.showSaveResult(interfacciaOrario, this);
        gruppiDiCollezioniTM.reloadCollections();
        gruppiDiCollezioniTM.reloadGroups();
    }
    
    @Override
    public void close() {
        
        // Releases the data interface obtained for this frame in the constructor.
        TimetableFactory.release(this);
        
        //Memorizza dimensioni e posizione della finestra
        Map<String, Object> defaultData = preferenze.getDefaultData("GruppiDiCollezioni");
        WindowPlacement.saveWindowState(this, defaultData);
        
        //Dati aggiuntivi ridimensionamento colonne
        defaultData.put("LarghezzaColonnaId", columnModel.getColumnAt(0, true).getWidth());
        defaultData.put("LarghezzaColonnaDescrizione", columnModel.getColumnAt(1, true).getWidth());
        defaultData.put("LarghezzaAltreColonne", columnModel.getTotalColumnWidth() - columnModel.getColumnAt(0, true).getWidth() - columnModel.getColumnAt(1, true).getWidth());
        
        // dispose comes last because the widths above are read from the live column model.
        dispose();
        
    }
    
    /**
     * Called on data changes. It always refreshes the save button and rebuilds the columns only
     * when a filter is non-empty and the column count no longer matches the collections plus two.
     */
    @Override
    public void dataRefreshed(FiltroTreni filtroTreni) {

        //dati aggiornati
        aggiornaBottoneSalva(interfacciaOrario, jButtonSalva);

        if (filtroTreni.collezioniFiltro != null && !filtroTreni.collezioniFiltro.isEmpty()
                && (nCols == null || nCols != (interfacciaOrario.getCompositionStore().getCollections().size() + 2))) {
            //Mantiene le larghezze delle colonne
            int w1 = columnModel.getColumnAt(0, true).getWidth();
            int w2 = columnModel.getColumnAt(1, true).getWidth();
            int w3 = 0;
            for (int idx = 2; idx < columnModel.getColumnCount(); idx++) {
                w3 = w3 + columnModel.getColumnAt(idx, true).getWidth();
            }
            //Aggiorna numero di colonne
            gruppiDiCollezioniTM.reloadCollections();
            setColumnWidths(w1, w2, w3);
            // Recording the new count can make the check in the groups branch below false, which
            // skips a second rebuild in the same call.
            nCols = columnModel.getColumnCount();
        }
        //Gruppi di collezioni
        if (filtroTreni.gruppiCollezioniFiltro != null && !filtroTreni.gruppiCollezioniFiltro.isEmpty()
                && (nCols == null || nCols != (interfacciaOrario.getCompositionStore().getCollections().size() + 2))) {
            
            //Mantiene le larghezze delle colonne
            int w1 = columnModel.getColumnAt(0, true).getWidth();
            int w2 = columnModel.getColumnAt(1, true).getWidth();
            int w3 = 0;
            for (int idx = 2; idx < columnModel.getColumnCount(); idx++) {
                w3 = w3 + columnModel.getColumnAt(idx, true).getWidth();
            }
            
            //Aggiorna numero di colonne
            gruppiDiCollezioniTM.reloadGroups();
            gruppiDiCollezioniTM.reloadCollections();
            setColumnWidths(w1, w2, w3);
            nCols = columnModel.getColumnCount();
            
        }
        
    }

    //**************************************************************************************************
    @Override
    public void aggiornaBottoneSalva() {
        // Refreshes the save button against the current data interface, as the constructor and
        // dataRefreshed also do.
        aggiornaBottoneSalva(interfacciaOrario, jButtonSalva);
    }
    
    /**
     * Splits w3 evenly over the columns after the first two, and column 2 takes the rounding
     * difference so the total is exactly w3. With 5 columns and w3 = 100, add = round(33.33) = 33
     * and remainder = 100 − 2·33 = 34, so the widths become 34, 33, 33.
     */
    private void setColumnWidths(int w1, int w2, int w3) {
        //resize columns in given proportions
        columnModel.getColumnAt(0, true).setPreferredWidth(w1);
        columnModel.getColumnAt(1, true).setPreferredWidth(w2);
        int add = Math.round(w3 / ((float) gruppiDiCollezioniTM.getColumnCount() - 2));
        int remainder = w3 - (gruppiDiCollezioniTM.getColumnCount() - 3) * add;
        columnModel.getColumnAt(2, true).setPreferredWidth(remainder);
        for (int index = 3; index < gruppiDiCollezioniTM.getColumnCount(); index++) {
            columnModel.getColumnAt(index, true).setPreferredWidth(add);
        }
    }
    
}
