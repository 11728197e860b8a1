/*
 * Edits a table of timetable values through TdsMinimiTableModel, filtered by a code type chosen in
 * a combo box and by two checkbox lists of train categories and station load factors. The data
 * constructor gets an InterfacciaOrario from TimetableFactory and builds the table and combo
 * models. It lays out the components, then restores window placement and column layout from the
 * scenario map "TDSMinimi". Only then does it set inizializzato and call onTipoCodiceChanged to
 * fill both lists and push the filters to the model. Small listener classes route Swing events to
 * the package-private handlers here. close writes placement, layout, code type and checked ids
 * back into that same map, releases the interface and disposes the window.
 */
package com.cymelia.editor;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.SaveFeedback;
import com.cymelia.database.TimetableFactory;
import com.cymelia.fondamentali.CellRenderer;
import com.cymelia.fondamentali.CheckBoxList;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.TableClipboardHandler;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.stato.ColumnVisibilityModel;
import com.cymelia.fondamentali.stato.EditableTable;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiStationLoadFactor;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JCheckBox;
import javax.swing.table.TableRowSorter;

/**
 * Passes itself to TimetableFactory.getInstance in the constructor and to TimetableFactory.release
 * in close; the two calls bracket the window's life.
 */
public class TdsMinimiDialog extends BaseFrame implements AscoltatoreDati, DocumentHandle {

    private TrenoBase trenoBase;
    private ResourceBundle testi;
    private InterfacciaOrario interfacciaOrario;
    private TdsMinimiTableModel tdsMinimiTM;
    private TipoCodiceComboBox tipoCodiceModel;
    /**
     * Stays false until the constructor has restored all state, so onTipoCodiceChanged drops combo
     * events fired during setup; the no-argument constructor never sets it.
     */
    private boolean inizializzato;
    private ColumnVisibilityModel columnModel;
    /**
     * Column widths keyed by column position, saved by close and applied as preferred widths when
     * the dialog opens again.
     */
    private java.util.Map<Integer, Integer> larghezzaCol;
    /**
     * Column layout produced by columnModel.saveLayout and handed back to restoreLayout on the
     * next opening.
     */
    private java.util.Map<String, Integer> mapping;

    /**
     * Crea la finestra senza dati
     */
    public TdsMinimiDialog() {
        // Only builds the components: the models, trenoBase and interfacciaOrario stay null and
        // inizializzato stays false, so onTipoCodiceChanged does nothing.
        initComponents();
    }

    /**
     * crea la finestra con i dati dell'orario
     *
     * @param base
     */
    public TdsMinimiDialog(TrenoBase base) {
        this.trenoBase = base;
        this.testi = base.bundle;
        interfacciaOrario = TimetableFactory.getInstance(base, this);
        inizializzato = false;

        // Both models must exist before initComponents, because it installs tipoCodiceModel into
        // the combo box.
        tdsMinimiTM = new TdsMinimiTableModel(testi, interfacciaOrario);
        tipoCodiceModel = new TipoCodiceComboBox(interfacciaOrario.getAnagrafica().getTipiCodice());
        initComponents();

        // The same helper runs again with the same arguments from dataRefreshed and from the
        // no-argument aggiornaBottoneSalva.
        aggiornaBottoneSalva(interfacciaOrario, jButtonSalva);

        /* piazzamento finestre */
        Map newMap = trenoBase.getScenarioData("TDSMinimi");
        // The "TDSMinimi" scenario map holds all restored state; rebuildCategorie and
        // rebuildStationLoadFactors read it again, and close writes into it.
        WindowPlacement.restoreWindow(this, newMap);

        /* testi */
        jButtonAnnulla.setText(testi.getString("Generic.Annulla"));
        jLabelTipoCodice.setText(testi.getString("Generic.tipoCodice"));
        setTitle(testi.getString("TDSMinimi.titolo"));
        jLabelTipiDiLocalita.setText(testi.getString("TDSMinimi.stationLoadFactor"));
        jLabelCategorie.setText(testi.getString("TDSMinimi.classificaTreno"));
        jTabbedPane.setTitleAt(0, testi.getString("TDSMinimi.dati"));
        jTabbedPane.setTitleAt(1, testi.getString("TDSMinimi.filtri"));

        // close stores an Integer id here; any exception, such as a ClassCastException for a value
        // of another type, is swallowed and the combo keeps its default selection.
        if (newMap.containsKey("TipoCodice")) {
            try {
                tipoCodiceModel.selectById((Integer) newMap.get("TipoCodice"));
            } catch (Exception e) {
            }
        }

        /* preparazione jtable */
        CellRenderer cr = new CellRenderer();
        columnModel = new ColumnVisibilityModel(jTable);

        // The column model goes in before the table model, so the columns JTable creates from
        // tdsMinimiTM are added to the ColumnVisibilityModel.
        jTable.setColumnModel(columnModel);
        jTable.setModel(tdsMinimiTM);
        jTable.setDefaultRenderer(Object.class, cr);

        // Unchecked casts; these values are the ones close put under the same keys.
        if (newMap.get("larghezzaCol") != null) {
            larghezzaCol = (Map<Integer, Integer>) newMap.get("larghezzaCol");
        }
        if (newMap.get("mapping") != null) {
            mapping = (Map<String, Integer>) newMap.get("mapping");
        }
        try {
            // On a first opening both fields are null, so the NullPointerException lands in the
            // empty catch and the table keeps its default layout.
            if (!larghezzaCol.isEmpty() && !mapping.isEmpty()) {
                columnModel.restoreLayout(mapping);
                for (int i = 0; i < columnModel.getColumnCount2(true); i++) {
                    // Position i here matches the loop in close that stored each width under its
                    // position.
                    columnModel.getColumnAt(i, true).setPreferredWidth(larghezzaCol.get(i));
                }
            }
        } catch (Exception e) {
        }

        // Set only after the layout is restored, so combo events from the steps above had no
        // effect and the next call below runs in full.
        inizializzato = true;
        tdsMinimiTM.setTipoCodice(tipoCodiceModel.getSelectedItem());

        jLabelSetValuesTo.setText(testi.getString("TDSMinimi.setValsTo"));
        jButtonSetValsTo.setText(testi.getString("TDSMinimi.setValsToButton"));
        jButtonSalva.setText(testi.getString("TDSMinimi.salva"));

        TableRowSorter rowSorter = new TableRowSorter<>(this.tdsMinimiTM);
        // With a comparator set, TableRowSorter compares raw model values: columns 0 and 1 must
        // hold Strings (ordered ignoring case), and columns 2 to 5 must hold mutually Comparable
        // values.
        rowSorter.setComparator(0, String.CASE_INSENSITIVE_ORDER);
        rowSorter.setComparator(1, String.CASE_INSENSITIVE_ORDER);
        rowSorter.setComparator(2, Comparator.naturalOrder());
        rowSorter.setComparator(3, Comparator.naturalOrder());
        rowSorter.setComparator(4, Comparator.naturalOrder());
        rowSorter.setComparator(5, Comparator.naturalOrder());
        // Once sorted, view rows differ from model rows, which is why onSetValues converts
        // indices.
        jTable.setRowSorter(rowSorter);

        /* gestione categorie e station load factor */
        onTipoCodiceChanged(null);

        /* copia-incolla */
        TableClipboardHandler tch = new TableClipboardHandler(jTable);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jButtonAnnulla = new javax.swing.JButton();
        jLabelTipoCodice = new javax.swing.JLabel();
        jComboBoxTipiCodice = new javax.swing.JComboBox<>();
        jLabelSetValuesTo = new javax.swing.JLabel();
        jTextFieldSetValsTo = new javax.swing.JTextField();
        jButtonSetValsTo = new javax.swing.JButton();
        jButtonSalva = new javax.swing.JButton();
        jTabbedPane = new javax.swing.JTabbedPane();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTable = new EditableTable();
        jPanel1 = new javax.swing.JPanel();
        jScrollPane3 = new javax.swing.JScrollPane();
        jListCategorie = new CheckBoxList();
        jLabelCategorie = new javax.swing.JLabel();
        jLabelTipiDiLocalita = new javax.swing.JLabel();
        jScrollPane4 = new javax.swing.JScrollPane();
        jListStationLoadFactor = new CheckBoxList();

        // Closing from the title bar does not dispose the window by itself;
        // TdsMinimiWindowListener calls closeFromWindow, which saves the state first.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new TdsMinimiWindowListener(this));

        // Placeholder texts such as this one are replaced with resource-bundle strings by the data
        // constructor.
        jButtonAnnulla.setText("jButton2");
        jButtonAnnulla.addActionListener(new CloseButtonListener(this));

        jLabelTipoCodice.setText("jLabel1");

        jComboBoxTipiCodice.setModel(tipoCodiceModel);
        // Combo selections reach onTipoCodiceChanged through this listener.
        jComboBoxTipiCodice.addActionListener(new TipoCodiceListener(this));

        jLabelSetValuesTo.setText("set vals to");

        // Starts at 0; the focus listener puts 0 back whenever non-numeric text is left in the
        // field.
        jTextFieldSetValsTo.setText("0");
        jTextFieldSetValsTo.addFocusListener(new SetValsFocusListener(this));

        jButtonSetValsTo.setText("set");
        jButtonSetValsTo.addActionListener(new SetValuesListener(this));

        jButtonSalva.setText("sav");
        jButtonSalva.addActionListener(new SaveButtonListener(this));

        jScrollPane1.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jScrollPane1.setViewportView(jTable);

        // Tab indexes 0 (table) and 1 (filter panel) are the ones the constructor retitles with
        // setTitleAt.
        jTabbedPane.addTab("tab1", jScrollPane1);

        jScrollPane3.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jScrollPane3.setViewportView(jListCategorie);

        jLabelCategorie.setText("jLabel7");

        jLabelTipiDiLocalita.setText("jLabel2");

        jScrollPane4.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jScrollPane4.setViewportView(jListStationLoadFactor);

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane3, javax.swing.GroupLayout.PREFERRED_SIZE, 230, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelCategorie))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabelTipiDiLocalita)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(jScrollPane4, javax.swing.GroupLayout.DEFAULT_SIZE, 219, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelCategorie)
                    .addComponent(jLabelTipiDiLocalita))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane4, javax.swing.GroupLayout.DEFAULT_SIZE, 196, Short.MAX_VALUE)
                    .addComponent(jScrollPane3))
                .addContainerGap())
        );

        jTabbedPane.addTab("tab2", jPanel1);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonSalva)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jLabelTipoCodice)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jComboBoxTipiCodice, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jLabelSetValuesTo)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextFieldSetValsTo, javax.swing.GroupLayout.PREFERRED_SIZE, 40, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonSetValsTo)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonAnnulla))
                    .addComponent(jTabbedPane))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jTabbedPane, javax.swing.GroupLayout.DEFAULT_SIZE, 266, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonAnnulla)
                    .addComponent(jLabelTipoCodice)
                    .addComponent(jComboBoxTipiCodice, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelSetValuesTo)
                    .addComponent(jTextFieldSetValsTo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonSetValsTo)
                    .addComponent(jButtonSalva))
                .addContainerGap())
        );

        pack();
    }

    /**
     * listener su close dalla finestra
     *
     * @param ev
     */
    void closeFromWindow(WindowEvent ev) {
        // Both close paths, window and button, end in close, so the state is saved however the
        // dialog is dismissed.
        this.close();
    }

    /**
     * listener su close da bottoni
     *
     * @param ev
     */
    void closeFromButton(ActionEvent ev) {
        this.close();
    }

    /**
     * quando cambia il tipo codice dev'essere ricostruita la lista dei tipi di
     * localita e delle classificazioni treno
     *
     * @param ev
     */
    final void onTipoCodiceChanged(ActionEvent ev) {
        // Events that arrive before the constructor sets inizializzato are dropped, such as any
        // fired while selectById restores the saved code type.
        if (inizializzato == false) {
            /* ignora gli eventi arrivati prima della fine della costruzione */
            return;
        }
        // The model receives the new code type before the lists are rebuilt, because category
        // descriptions depend on the selected code type.
        tdsMinimiTM.setTipoCodice(tipoCodiceModel.getSelectedItem());
        rebuildCategorie();
        rebuildStationLoadFactors();
    }

    /**
     * se nella textbox precedente al setvaluesto viene scritto un valore non
     * valido il campo viene reimpostato a 0
     *
     * @param ev
     */
    void onSetValsFocusLost(FocusEvent ev) {
        String sValue = jTextFieldSetValsTo.getText();
        // An empty field is left as it is, because onSetValues gives the empty value a meaning for
        // column 2.
        if (!sValue.isEmpty()) {
            try {
                // For example "12a" becomes "0", "-5" is kept because parseInt accepts a sign, and
                // "3000000000" overflows int and also becomes "0".
                Integer.parseInt(sValue);
            } catch (Exception e) {
                jTextFieldSetValsTo.setText("0");
            }
        }
    }

    /**
     * imposta il valore nella text box precedente in tutte le celle selezionate
     * della tabella
     *
     * @param ev
     */
    final void onSetValues(ActionEvent ev) {

        int selectedRow;
        int selectedColumn;

        /*
            recupero dei valori selezionati
         */
        Set<Integer> selectedRowsAsVM = new HashSet<>();
        Set<Integer> selectedColumnsAsVM = new HashSet<>();
        int[] selectedRows;

        // Selection indices are view positions; the table's sorting and column moves make them
        // differ from model positions. For example, with the table sorted, view row 0 may be model
        // row 7.
        selectedRows = jTable.getSelectedRows();
        for (int i : selectedRows) {
            selectedRowsAsVM.add(jTable.convertRowIndexToModel(i));
        }
        
        int[] selectedColumns = jTable.getSelectedColumns();
        for (int i : selectedColumns) {
            selectedColumnsAsVM.add(jTable.convertColumnIndexToModel(i));
        }

        /*
            con il campo vuoto, se la colonna 2 e' selezionata,
            viene modificata solo quella
         */
        
        if (selectedColumnsAsVM.contains(2)
                && jTextFieldSetValsTo.getText().isEmpty()) {
            selectedColumnsAsVM.clear();
            selectedColumnsAsVM.add(2);
        }

        /* update tabella */
        for (Integer i : selectedRowsAsVM) {
            selectedRow = i;
            for (Integer j : selectedColumnsAsVM) {
                selectedColumn = j;
                // The raw text is passed as is; turning it into a cell value is left to
                // tdsMinimiTM.setValueAt.
                tdsMinimiTM.setValueAt(jTextFieldSetValsTo.getText(), selectedRow, selectedColumn);
            }
        }

        // A single notification after all the writes, so the table and its sorter refresh once.
        tdsMinimiTM.fireTableDataChanged();

    }

    /**
     * salva i dati dell'orario
     *
     * @param ev
     */
    final void onSave(ActionEvent ev) {
        SaveFeedback.showSaveResult(interfacciaOrario, this);
    }

    /**
     * ricostruisce le caselle delle categorie treno in base ai dati
     * presenti nell'orario
     */
    private void rebuildCategorie() {
        // Returns without touching the list when there is no code-type model.
        if (tipoCodiceModel == null) {
            return;
        }
        IDatiTipoCodice selectedTipoCodice = tipoCodiceModel.getSelectedItem();
        // A case-insensitive TreeMap sorts the boxes alphabetically and merges descriptions that
        // differ only in case. For example, "IC" and "ic" yield one box for whichever category
        // comes later in the list. Categories with no description for this code type get no box.
        final java.util.Map<String, IDatiCategoriaTreno> mappaCategorie = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (IDatiCategoriaTreno d : interfacciaOrario.getAnagrafica().getCategorieTreno().getElenco()) {
            if (d.getDescrizione(selectedTipoCodice) != null) {
                mappaCategorie.put(d.getDescrizione(selectedTipoCodice), d);
            }
        }
        final LinkedList<JCheckBox> listaCategorie = new LinkedList<>();

        /* seleziona le categorie treno che erano selezionate nell'apertura precedente */
        Set<Integer> categorieInScenario;
        // Holds the ids saved by close; on a first opening it is absent, and every category starts
        // checked.
        if (trenoBase.getScenarioData("TDSMinimi").get("CategorieVisualizzate") == null) {
            categorieInScenario = null;
        } else {
            categorieInScenario = (Set<Integer>) trenoBase.getScenarioData("TDSMinimi").get("CategorieVisualizzate");
        }

        /* categorie selezionate, mostrate nella tabella */
        final Set<IDatiCategoriaTreno> categoriePermesse = new HashSet<>();

        for (IDatiCategoriaTreno c : mappaCategorie.values()) {
            final JCheckBox casellaCategoria = new JCheckBox();
            casellaCategoria.setText(c.getDescrizione(selectedTipoCodice));
            // With a saved set, only the categories whose ids it contains start checked, so a
            // category added since the last close starts unchecked. The scenario map is written
            // only by close, so a rebuild after a code-type change restores the last saved choice,
            // not the toggles made since.
            if (categorieInScenario == null) {
                casellaCategoria.setSelected(true);
                categoriePermesse.add(c);
            } else if (categorieInScenario.contains(c.getID())) {
                casellaCategoria.setSelected(true);
                categoriePermesse.add(c);
            }

            // On each toggle every box is checked again against every category by exact
            // description. Categories sharing one exact description, such as two named "R", are
            // added or removed together by the single box.
            casellaCategoria.addItemListener((ItemEvent evt) -> {
                for (JCheckBox casella : listaCategorie) {
                    for (IDatiCategoriaTreno r : interfacciaOrario.getAnagrafica().getCategorieTreno().getElenco()) {
                        String descrizione = r.getDescrizione(selectedTipoCodice);
                        if (casella.getText() != null && casella.getText().equals(descrizione)) {
                            if (casella.isSelected()) {
                                categoriePermesse.add(r);
                            } else {
                                categoriePermesse.remove(r);
                            }
                        }
                    }
                }
                // Each toggle sends the updated set to the model, which refilters the table.
                tdsMinimiTM.setCategoriePermesse(categoriePermesse);
            });

            listaCategorie.add(casellaCategoria);
        }
        // The listeners read listaCategorie, which is complete here, before any box can be
        // toggled.
        jListCategorie.setListData(listaCategorie.toArray(new JCheckBox[listaCategorie.size()]));
        // Pushes the initial filter even if the user never toggles a box.
        tdsMinimiTM.setCategoriePermesse(categoriePermesse);

        repaint();
    }

    /**
     * ricostruisce le caselle degli station load factor in base ai dati
     * presenti nell'orario
     */
    private void rebuildStationLoadFactors() {
        if (tipoCodiceModel == null) {
            return;
        }
        // Same merging as for categories, but descriptions here do not depend on the code type, so
        // a code-type change yields the same boxes.
        final java.util.Map<String, IDatiStationLoadFactor> mapTipiLocalita = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (IDatiStationLoadFactor d : interfacciaOrario.getAnagrafica().getStationLoadFactors().getElenco()) {
            if (d.getDescrizione() != null) {
                mapTipiLocalita.put(d.getDescrizione(), d);
            }
        }
        final LinkedList<JCheckBox> listaStationLoadFactors = new LinkedList<>();

        Set<Integer> stationLoadFactorsInScenario;
        // Ids saved by close; when absent, every station load factor starts checked.
        if (trenoBase.getScenarioData("TDSMinimi").get("StationLoadFactorVisualizzati") == null) {
            stationLoadFactorsInScenario = null;
        } else {
            stationLoadFactorsInScenario = (Set<Integer>) trenoBase.getScenarioData("TDSMinimi").get("StationLoadFactorVisualizzati");
        }

        final Set<IDatiStationLoadFactor> stationLoadFactorsPermesse = new HashSet<>();

        for (IDatiStationLoadFactor c : mapTipiLocalita.values()) {
            final JCheckBox casellaStationLoadFactorProvvisoria = new JCheckBox();
            casellaStationLoadFactorProvvisoria.setText(c.getDescrizione());
            // A saved set checks only the listed ids; as with categories, a rebuild goes back to
            // the state saved at the last close.
            if (stationLoadFactorsInScenario == null) {
                casellaStationLoadFactorProvvisoria.setSelected(true);
                stationLoadFactorsPermesse.add(c);
            } else if (stationLoadFactorsInScenario.contains(c.getID())) {
                casellaStationLoadFactorProvvisoria.setSelected(true);
                stationLoadFactorsPermesse.add(c);
            }

            // Recomputes membership from all boxes by exact description match, the same way as the
            // category listener.
            casellaStationLoadFactorProvvisoria.addItemListener((ItemEvent evt) -> {
                for (JCheckBox casellaFacenda : listaStationLoadFactors) {
                    for (IDatiStationLoadFactor r : interfacciaOrario.getAnagrafica().getStationLoadFactors().getElenco()) {
                        String descrizione = r.getDescrizione();
                        if (casellaFacenda.getText() != null && casellaFacenda.getText().equals(descrizione)) {
                            if (casellaFacenda.isSelected()) {
                                stationLoadFactorsPermesse.add(r);
                            } else {
                                stationLoadFactorsPermesse.remove(r);
                            }
                        }
                    }
                }
                tdsMinimiTM.setSLFPermesse(stationLoadFactorsPermesse);
            });

            listaStationLoadFactors.add(casellaStationLoadFactorProvvisoria);

        }
        jListStationLoadFactor.setListData(listaStationLoadFactors.toArray(new JCheckBox[listaStationLoadFactors.size()]));
        // Installs the starting filter so that the table matches the checked boxes at once.
        tdsMinimiTM.setSLFPermesse(stationLoadFactorsPermesse);
        repaint();
    }

    /**
     * l'implementazione dell'interfaccia DocumentHandle
     */
    @Override
    public void print() {
    }

    @Override
    public void save() {
    }

    /**
     * chiude la finestra salvandone lo stato
     */
    @Override
    public void close() {

        // Writes into the same scenario map the constructor and the rebuild methods read, so
        // everything stored here comes back on the next opening.
        Map newMap = trenoBase.getScenarioData("TDSMinimi");
        WindowPlacement.saveWindowState(this, newMap);
        mapping = columnModel.saveLayout();
        larghezzaCol = new HashMap<>();
        
        for(int i=0; i<columnModel.getColumnCount2(true); i++){
                // The current width is stored, and the constructor later applies it as the
                // preferred width.
                larghezzaCol.put(i, columnModel.getColumnAt(i, true).getWidth());
        }
        newMap.put("larghezzaCol", larghezzaCol);
        newMap.put("mapping", mapping);
        /* salvataggio tipo codice */
        newMap.put("TipoCodice", tipoCodiceModel.getSelectedId());

        // Read from the model, so these ids reflect the boxes as toggled at closing time; the
        // rebuild methods cast them back to Set<Integer>.
        newMap.put("CategorieVisualizzate", tdsMinimiTM.getCategoriePermesseIds());

        newMap.put("StationLoadFactorVisualizzati", tdsMinimiTM.getSLFPermesseIds());

        // Pairs with TimetableFactory.getInstance(base, this) in the constructor, before the
        // window is disposed.
        TimetableFactory.release(this);

        this.dispose();
    }

    @Override
    public void dataRefreshed(FiltroTreni ft) {
        // Runs on every refresh, so the save button keeps up with the timetable interface.
        aggiornaBottoneSalva(interfacciaOrario, jButtonSalva);

        // The combo and checkbox lists were built from the earlier registry data and are not
        // rebuilt here, so the window closes after saving its state.
        if (ft.datiComuniModificati || ft.infrastrutturaModificata) {
            close();
        }
    }

    @Override
    public void aggiornaBottoneSalva() {
        // No-argument variant for the listener interface, using the same interface and button as
        // the other calls.
        aggiornaBottoneSalva(interfacciaOrario, jButtonSalva);
    }
    
    private javax.swing.JButton jButtonAnnulla;
    private javax.swing.JButton jButtonSalva;
    private javax.swing.JButton jButtonSetValsTo;
    private javax.swing.JComboBox<IDatiTipoCodice> jComboBoxTipiCodice;
    private javax.swing.JLabel jLabelCategorie;
    private javax.swing.JLabel jLabelSetValuesTo;
    private javax.swing.JLabel jLabelTipiDiLocalita;
    private javax.swing.JLabel jLabelTipoCodice;
    private javax.swing.JList<JCheckBox> jListCategorie;
    private javax.swing.JList<JCheckBox> jListStationLoadFactor;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JScrollPane jScrollPane4;
    private javax.swing.JTabbedPane jTabbedPane;
    /**
     * An EditableTable holds it, with the ColumnVisibilityModel and the row sorter installed by
     * the data constructor.
     */
    private javax.swing.JTable jTable;
    private javax.swing.JTextField jTextFieldSetValsTo;
}
