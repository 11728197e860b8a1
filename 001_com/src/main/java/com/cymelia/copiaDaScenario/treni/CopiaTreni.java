/*
 * Swing frame that copies trains, train families or whole collections from another scenario in the
 * database into the scenario open in the editor. Choosing a source scenario in the combo loads its
 * train numbers, family names and collections into three pairs of lists, and double-clicks move
 * entries between the not-selected and selected maps behind them. OK runs the copy for the visible
 * tab: elaboraCorrispondenze first matches source stations, tracks, lines and arcs to the current
 * network by equal mandatory codes. importaTreno and importaFamiglia then rebuild each selected
 * item with remapped ids, complete and check its arcs, and create it through the timetable
 * interface between inizia and termina. The match maps, the day offset between scenario starts and
 * the log frame must be set before the imports read them, and most per-item problems go to the log
 * instead of stopping the run.
 */
package com.cymelia.copiaDaScenario.treni;

import com.cymelia.editor.MainWindowController;
import com.cymelia.periodicita.PeriodicityCode;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.fondamentali.TrainNumberComparator;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.database.DateUtils2;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.core.operators.Describable;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.ErroreComposizione;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.ErroreParametro;
import com.cymelia.data.model.ErroreTrenoNonValido;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.modello.editor.ErroreGenerico;
import com.cymelia.modello.editor.ErroreOperazione;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiCambioComposizioneTreno;
import com.cymelia.strutture.DatiCambioNumero;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.DatiFamigliaPercorsoArco;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiFamigliaTreni;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoArco;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiPeriodicitaFamiglia;
import com.cymelia.strutture.DatiPeriodicitaTreno;
import com.cymelia.strutture.DatiScenario;
import com.cymelia.strutture.DatiTrenoFamiglia;
import com.cymelia.strutture.DatiTrenoSingolo;
import com.cymelia.strutture.IDatiTipoCodice;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Acts as data listener and document handle for the editor, but of those interface methods only
 * close does any work. Between events the frame keeps the chosen source scenario and the selection
 * maps, so the copy methods depend on jComboBoxScenariActionPerformed having run for the current
 * combo choice.
 */
public class CopiaTreni extends BaseFrame implements AscoltatoreDati, DocumentHandle {
    /**
     * Editor controller of the destination side: it supplies the scenario being edited (id, start
     * date, length in days), the per-frame settings map used to restore and save the layout, and
     * the TrenoMain that holds the database connection.
     */
    private MainWindowController trenoBase;
    private TrenoMain trenoMain;

    /**
     * Localized texts for every label, message and log line of the frame; the constructor requires
     * its VersioneProgramma entry to equal the running program version.
     */
    private java.util.ResourceBundle testi;

    /**
     * Reader for the source scenario built on the main connection; every read of the other
     * scenario's trains, families, network and collections goes through it, while writes go
     * through interfacciaOrario.
     */
    private DBConnector con;
    /**
     * Timetable of the scenario open in the editor; it is the destination, and its network maps,
     * collections, periodicity services, trains and families are both the match targets and the
     * place where copies are created.
     */
    private InterfacciaOrario interfacciaOrario;
    /**
     * Source scenarios keyed by the exact text shown in the combo, "description (start --> end)",
     * so the selected item string is looked up directly; two scenarios giving the same text share
     * one key and only the last one read is kept.
     */
    private Map<String, DatiScenario> datiScenari;
    /**
     * Scenario picked in the combo; stays null until a combo entry resolves to a scenario, and the
     * OK handler returns at once while it is null.
     */
    private DatiScenario datiScenarioOrigine;

    /**
     * Collections of the source scenario as read from the database, with one extra DatiCollezione
     * built with the true flag inserted at the head, so that entry is listed and matched like the
     * others.
     */
    private LinkedList<DatiCollezione> listaCollezioniOrigine;

    /**
     * False while the constructor fills the combo, because removeAllItems and addItem fire the
     * combo's action listener; the handler returns early until this is true.
     */
    private boolean inizializzato;

    /**
     * Train number to source train id, split into not selected (No) and selected (Si). Keys
     * compare without case, so numbers differing only in case share one entry, and moving a key
     * between the two maps keeps the id with it.
     */
    private TreeMap<String, Integer> mapTreniNo, mapTreniSi;
    /**
     * Family description to source family id, with the same No/Si split and case-insensitive keys
     * as the train maps.
     */
    private TreeMap<String, Integer> mapFamiglieNo, mapFamiglieSi;
    /**
     * Collection description to source collection id, with the same No/Si split; only the Si map
     * is read when copying whole collections.
     */
    private TreeMap<String, Integer> mapCollezioniNo, mapCollezioniSi;

    /**
     * Log window created fresh by each copy method before its import loops; importaTreno and
     * importaFamiglia write to it without checking, so it must be assigned before they run.
     */
    private ParserLogFrame2 log;

    /**
     * Source stations by id, filled by elaboraCorrispondenze; the import methods read it to name a
     * source station that has no match in the current network.
     */
    private Map<Integer, DatiLocalita> mapLocalitaScenarioOrigine;
    /**
     * Result of DateUtils2.daysBetween(current start, source start), computed on each combo
     * change; importaTreno moves source day i to destination day i minus this value.
     */
    private int differenzaDateInizioScenario;
    
    /**
     * Per mandatory code type, the descriptions already seen; elaboraCorrispondenze replaces it
     * before stations, lines and arcs, so a duplicate is detected only within one kind of element.
     */
    private HashMap<IDatiTipoCodice, Set<String>> mapDescrizioniControlloDuplicati;

    /**
     * Creates new form CopiaTreni
     */
    public CopiaTreni() {
    }

    /**
     * Builds the form, loads texts and settings, opens the reader and timetable access, then lists
     * the other scenarios. The steps run in this order because labels need initComponents and
     * testi, and the first source scenario can only be loaded after the maps and datiScenari
     * exist.
     */
    public CopiaTreni(MainWindowController trenoBase) {
        this.trenoBase = trenoBase;
        this.trenoMain = trenoBase.trenoMain;

        // Set before initComponents registers the combo listener, so no event reaches
        // jComboBoxScenariActionPerformed before the maps are built.
        inizializzato = false;

        initComponents();

        try {
            // The bundle is resolved for the program language; a missing bundle or missing
            // VersioneProgramma key ends up in the catch below.
            testi = java.util.ResourceBundle.getBundle("com.cymelia.copiaDaScenario.treni.testi", TrenoMain.lingua);

            // Controllo versione file testi
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
                // A texts file of another program version ends the application with exit code 0
                // before the frame is shown.
                System.exit(0);
            }
        } catch (java.util.MissingResourceException ex) {
            // Reached when the bundle or the VersioneProgramma key cannot be found; the
            // application also exits with code 0.
            System.exit(0);
        }

        // Raw map of saved layout values for this frame; close writes the same three divider keys
        // back under the same name, and a key that was never saved reads as null and is skipped
        // below.
        Map settings = trenoBase.getScenarioData("CopiaTreniDaScenario");

        // DBConnector wraps the connection already opened by the main program rather than opening
        // a new one.
        con = new DBConnector(trenoMain.connection);
        interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);

        // Inizializzazione dialogo
        setTitle(testi.getString("CopiaTreni.titolo"));
        // Texts replace the placeholder strings set by the generated code, so these calls must
        // stay after initComponents.
        jButtonOK.setText(testi.getString("Generic.OK"));
        jButtonAnnulla.setText(testi.getString("Generic.Annulla"));
        jLabelScenarioProvenienza.setText(testi.getString("CopiaTreni.scenarioProvenienza"));
        jLabelTreni.setText(testi.getString("CopiaTreni.treni"));
        jLabelFamiglie.setText(testi.getString("CopiaTreni.famiglie"));
        jCheckBoxInCollection.setText(testi.getString("CopiaTreni.inserisciInCollezione"));
        jTabbedPane.setTitleAt(0, testi.getString("CopiaTreni.tabTreniFamiglie"));
        jTabbedPane.setTitleAt(1, testi.getString("CopiaTreni.tabCollezioni"));
        jLabelCollezioni.setText(testi.getString("CopiaTreni.tabCollezioni"));
        jLabelAddPrefixSuffix.setText(testi.getString("CopiaTreni.addPrefixSuffix"));
        jRadioButtonPrefix.setText(testi.getString("CopiaTreni.prefix"));
        jRadioButtonSuffix.setText(testi.getString("CopiaTreni.suffix"));
        // The example label starts with the bare localized train word, the same text
        // updateTrainExample produces when the prefix/suffix field is empty.
        jLabelPrefixSuffixExample.setText(
                java.text.MessageFormat.format(testi.getString("CopiaTreni.addPrefixSuffixExample"),
                        testi.getString("CopiaTreni.train")));
        jLabelTrainSorting.setText(testi.getString("CopiaTreni.sorting"));
        jRadioButtonTrainNumber.setText(testi.getString("CopiaTreni.trainNumber"));
        jRadioButtonString.setText(testi.getString("CopiaTreni.string"));

        // Posizione frame
        WindowPlacement.restoreWindow(this, settings);
        // One saved value drives both the train and the family split panes; their property
        // listeners keep the two dividers equal afterwards anyway.
        if (settings.get("DivisoreVert") != null) {
            // The stored value is unboxed from the raw map, so it has to be an Integer as written
            // by close.
            int divisore = (int) settings.get("DivisoreVert");

            jSplitPane1.setDividerLocation(divisore);
            jSplitPane2.setDividerLocation(divisore);
        }
        if (settings.get("DivisoreOr") != null) {
            jSplitPaneOrizz.setDividerLocation((int) settings.get("DivisoreOr"));
        }
        if (settings.get("Divisore3") != null) {
            jSplitPane3.setDividerLocation((int) settings.get("Divisore3"));
        }

        // All six selection maps are ordered without regard to case; the Si lists and the
        // collection lists are filled straight from this key order.
        mapTreniNo = new TreeMap(String.CASE_INSENSITIVE_ORDER);
        mapTreniSi = new TreeMap(String.CASE_INSENSITIVE_ORDER);
        mapFamiglieNo = new TreeMap(String.CASE_INSENSITIVE_ORDER);
        mapFamiglieSi = new TreeMap(String.CASE_INSENSITIVE_ORDER);
        mapCollezioniNo = new TreeMap(String.CASE_INSENSITIVE_ORDER);
        mapCollezioniSi = new TreeMap(String.CASE_INSENSITIVE_ORDER);

        // Mappa degli scenari
        jComboBoxScenari.removeAllItems();
        datiScenari = new HashMap<>();
        for (DatiScenario scenario : con.leggiScenari().values()) {
            // Date range is part of the key so scenarios with the same description but different
            // periods stay distinct in the combo.
            datiScenari.put(scenario.descrizione + " (" + scenario.dataInizio + " --> " + scenario.dataFine + ")", scenario);
        }
        // The read includes the current scenario, so fewer than two entries means there is nothing
        // else to copy from; the lists are emptied of their design-time placeholder items and OK
        // is disabled.
        if (datiScenari.size() < 2) {
            jListTreniSi.setListData(new Vector());
            jListTreniNo.setListData(new Vector());
            jListFamiglieSi.setListData(new Vector());
            jListFamiglieNo.setListData(new Vector());
            Dialogs.showMessageWithType(this,
                    testi.getString("CopiaTreni.nessunScenarioPossibile"),
                    "",
                    JOptionPane.WARNING_MESSAGE);
            jButtonOK.setEnabled(false);
        } else {
            // Ordina la lista degli scenari
            List<String> descrizioniScenari = new LinkedList<>(datiScenari.keySet());
            // Combo entries are sorted by natural, case-sensitive string order, unlike the
            // selection maps.
            Collections.sort(descrizioniScenari);

            for (String descrizione : descrizioniScenari) {
                // The scenario being edited is left out by id, so it can never be chosen as its
                // own source.
                if (datiScenari.get(descrizione).idScenario != trenoBase.scenario.idScenario) {
                    jComboBoxScenari.addItem(descrizione);
                }
            }
        }

        // From here on combo events are handled normally.
        inizializzato = true;

        // addItem on an empty combo selects the first entry, but that event was ignored, so the
        // handler is called once by hand to load the first source scenario; with no entries it
        // returns on the null selection.
        jComboBoxScenariActionPerformed(null);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        buttonGroupPrefixSuffix = new javax.swing.ButtonGroup();
        buttonGroupSorting = new javax.swing.ButtonGroup();
        jComboBoxScenari = new javax.swing.JComboBox<>();
        jLabelScenarioProvenienza = new javax.swing.JLabel();
        jButtonOK = new javax.swing.JButton();
        jButtonAnnulla = new javax.swing.JButton();
        jTabbedPane = new javax.swing.JTabbedPane();
        jPanel3 = new javax.swing.JPanel();
        jTextCollection = new javax.swing.JTextField();
        jCheckBoxInCollection = new javax.swing.JCheckBox();
        jSplitPaneOrizz = new javax.swing.JSplitPane();
        jSplitPane1 = new javax.swing.JSplitPane();
        jPanel1 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jListTreniNo = new javax.swing.JList<>();
        jLabelTreni = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        jScrollPane3 = new javax.swing.JScrollPane();
        jListTreniSi = new javax.swing.JList<>();
        jLabel1 = new javax.swing.JLabel();
        jSplitPane2 = new javax.swing.JSplitPane();
        jPanel5 = new javax.swing.JPanel();
        jScrollPane2 = new javax.swing.JScrollPane();
        jListFamiglieNo = new javax.swing.JList<>();
        jLabelFamiglie = new javax.swing.JLabel();
        jPanel6 = new javax.swing.JPanel();
        jScrollPane4 = new javax.swing.JScrollPane();
        jListFamiglieSi = new javax.swing.JList<>();
        jLabel2 = new javax.swing.JLabel();
        jLabelTrainSorting = new javax.swing.JLabel();
        jRadioButtonTrainNumber = new javax.swing.JRadioButton();
        jRadioButtonString = new javax.swing.JRadioButton();
        jPanel4 = new javax.swing.JPanel();
        jSplitPane3 = new javax.swing.JSplitPane();
        jPanel7 = new javax.swing.JPanel();
        jLabelCollezioni = new javax.swing.JLabel();
        jScrollPane5 = new javax.swing.JScrollPane();
        jListCollezioniNo = new javax.swing.JList<>();
        jPanel8 = new javax.swing.JPanel();
        jLabel4 = new javax.swing.JLabel();
        jScrollPane6 = new javax.swing.JScrollPane();
        jListCollezioniSi = new javax.swing.JList<>();
        jPanel9 = new javax.swing.JPanel();
        jRadioButtonPrefix = new javax.swing.JRadioButton();
        jLabelAddPrefixSuffix = new javax.swing.JLabel();
        jRadioButtonSuffix = new javax.swing.JRadioButton();
        jTextFieldPrefixSuffix = new javax.swing.JTextField();
        jLabelPrefixSuffixExample = new javax.swing.JLabel();

        // The close box does nothing by itself; windowClosing routes to close so layout is saved
        // before dispose.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jComboBoxScenari.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxScenariActionPerformed(evt);
            }
        });

        jLabelScenarioProvenienza.setText("jLabel1");

        jButtonOK.setText("jButton1");
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jButtonAnnulla.setText("jButton1");
        jButtonAnnulla.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAnnullaActionPerformed(evt);
            }
        });

        jCheckBoxInCollection.setText("jCheckBox1");

        jSplitPaneOrizz.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
        jSplitPaneOrizz.setResizeWeight(0.5);

        jSplitPane1.setDividerLocation(120);
        jSplitPane1.setResizeWeight(0.5);
        jSplitPane1.setToolTipText("");
        jSplitPane1.setPreferredSize(new java.awt.Dimension(397, 202));
        // Dragging either top divider moves the other one as well, so trains and families stay
        // aligned column by column.
        jSplitPane1.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                jSplitPane1PropertyChange(evt);
            }
        });

        jScrollPane1.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        // Design-time placeholder items; the constructor or the combo handler replaces every list
        // model before the user can act.
        jListTreniNo.setModel(new javax.swing.AbstractListModel<String>() {
            String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
            public int getSize() { return strings.length; }
            public String getElementAt(int i) { return strings[i]; }
        });
        jListTreniNo.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jListTreniNoMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(jListTreniNo);

        jLabelTreni.setText("jLabel1");

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 102, Short.MAX_VALUE)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jLabelTreni)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(jLabelTreni)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 127, Short.MAX_VALUE)
                .addContainerGap())
        );

        jSplitPane1.setLeftComponent(jPanel1);

        jScrollPane3.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        jListTreniSi.setModel(new javax.swing.AbstractListModel<String>() {
            String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
            public int getSize() { return strings.length; }
            public String getElementAt(int i) { return strings[i]; }
        });
        jListTreniSi.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jListTreniSiMouseClicked(evt);
            }
        });
        jScrollPane3.setViewportView(jListTreniSi);

        jLabel1.setText("   ");

        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane3, javax.swing.GroupLayout.DEFAULT_SIZE, 316, Short.MAX_VALUE)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addGap(0, 0, Short.MAX_VALUE))))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addComponent(jLabel1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane3, javax.swing.GroupLayout.DEFAULT_SIZE, 127, Short.MAX_VALUE)
                .addContainerGap())
        );

        jSplitPane1.setRightComponent(jPanel2);

        jSplitPaneOrizz.setLeftComponent(jSplitPane1);

        jSplitPane2.setDividerLocation(120);
        jSplitPane2.setResizeWeight(0.5);
        jSplitPane2.setPreferredSize(new java.awt.Dimension(397, 218));
        jSplitPane2.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                jSplitPane2PropertyChange(evt);
            }
        });

        jScrollPane2.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        jListFamiglieNo.setModel(new javax.swing.AbstractListModel<String>() {
            String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
            public int getSize() { return strings.length; }
            public String getElementAt(int i) { return strings[i]; }
        });
        jListFamiglieNo.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jListFamiglieNoMouseClicked(evt);
            }
        });
        jScrollPane2.setViewportView(jListFamiglieNo);

        jLabelFamiglie.setText("jLabel2");

        javax.swing.GroupLayout jPanel5Layout = new javax.swing.GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(
            jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addComponent(jLabelFamiglie)
                .addGap(0, 0, Short.MAX_VALUE))
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 109, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel5Layout.setVerticalGroup(
            jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelFamiglie)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 126, Short.MAX_VALUE)
                .addContainerGap())
        );

        jSplitPane2.setLeftComponent(jPanel5);

        jScrollPane4.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        jListFamiglieSi.setModel(new javax.swing.AbstractListModel<String>() {
            String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
            public int getSize() { return strings.length; }
            public String getElementAt(int i) { return strings[i]; }
        });
        jListFamiglieSi.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jListFamiglieSiMouseClicked(evt);
            }
        });
        jScrollPane4.setViewportView(jListFamiglieSi);

        jLabel2.setText("   ");

        javax.swing.GroupLayout jPanel6Layout = new javax.swing.GroupLayout(jPanel6);
        jPanel6.setLayout(jPanel6Layout);
        jPanel6Layout.setHorizontalGroup(
            jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel6Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane4, javax.swing.GroupLayout.DEFAULT_SIZE, 309, Short.MAX_VALUE)
                    .addGroup(jPanel6Layout.createSequentialGroup()
                        .addComponent(jLabel2)
                        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
        );
        jPanel6Layout.setVerticalGroup(
            jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel6Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel2)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane4, javax.swing.GroupLayout.DEFAULT_SIZE, 126, Short.MAX_VALUE)
                .addContainerGap())
        );

        jSplitPane2.setRightComponent(jPanel6);

        jSplitPaneOrizz.setRightComponent(jSplitPane2);

        jLabelTrainSorting.setText("sorting");

        buttonGroupSorting.add(jRadioButtonTrainNumber);
        // Train-number sorting is the starting choice, matching the sort used by the combo handler
        // at first load.
        jRadioButtonTrainNumber.setSelected(true);
        jRadioButtonTrainNumber.setText("train number");
        jRadioButtonTrainNumber.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonTrainNumberActionPerformed(evt);
            }
        });

        buttonGroupSorting.add(jRadioButtonString);
        jRadioButtonString.setText("string");
        jRadioButtonString.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonStringActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addComponent(jSplitPaneOrizz)
                        .addContainerGap())
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addComponent(jCheckBoxInCollection)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextCollection)
                        .addGap(11, 11, 11))
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addComponent(jLabelTrainSorting)
                        .addGap(18, 18, 18)
                        .addComponent(jRadioButtonTrainNumber)
                        .addGap(18, 18, 18)
                        .addComponent(jRadioButtonString)
                        .addGap(0, 248, Short.MAX_VALUE))))
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelTrainSorting)
                    .addComponent(jRadioButtonTrainNumber)
                    .addComponent(jRadioButtonString))
                .addGap(18, 18, 18)
                .addComponent(jSplitPaneOrizz, javax.swing.GroupLayout.DEFAULT_SIZE, 337, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextCollection, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jCheckBoxInCollection))
                .addGap(12, 12, 12))
        );

        jTabbedPane.addTab("tab2", jPanel3);

        jSplitPane3.setDividerLocation(150);

        jLabelCollezioni.setText("jLabel3");

        jScrollPane5.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        jListCollezioniNo.setModel(new javax.swing.AbstractListModel<String>() {
            String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
            public int getSize() { return strings.length; }
            public String getElementAt(int i) { return strings[i]; }
        });
        jListCollezioniNo.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jListCollezioniNoMouseClicked(evt);
            }
        });
        jScrollPane5.setViewportView(jListCollezioniNo);

        javax.swing.GroupLayout jPanel7Layout = new javax.swing.GroupLayout(jPanel7);
        jPanel7.setLayout(jPanel7Layout);
        jPanel7Layout.setHorizontalGroup(
            jPanel7Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel7Layout.createSequentialGroup()
                .addComponent(jLabelCollezioni)
                .addGap(0, 0, Short.MAX_VALUE))
            .addGroup(jPanel7Layout.createSequentialGroup()
                .addComponent(jScrollPane5, javax.swing.GroupLayout.DEFAULT_SIZE, 143, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel7Layout.setVerticalGroup(
            jPanel7Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel7Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelCollezioni)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane5, javax.swing.GroupLayout.DEFAULT_SIZE, 397, Short.MAX_VALUE))
        );

        jSplitPane3.setLeftComponent(jPanel7);

        jLabel4.setText(" ");

        jScrollPane6.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        jListCollezioniSi.setModel(new javax.swing.AbstractListModel<String>() {
            String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
            public int getSize() { return strings.length; }
            public String getElementAt(int i) { return strings[i]; }
        });
        jListCollezioniSi.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jListCollezioniSiMouseClicked(evt);
            }
        });
        jScrollPane6.setViewportView(jListCollezioniSi);

        javax.swing.GroupLayout jPanel8Layout = new javax.swing.GroupLayout(jPanel8);
        jPanel8.setLayout(jPanel8Layout);
        jPanel8Layout.setHorizontalGroup(
            jPanel8Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel8Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel8Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane6, javax.swing.GroupLayout.DEFAULT_SIZE, 291, Short.MAX_VALUE)
                    .addGroup(jPanel8Layout.createSequentialGroup()
                        .addComponent(jLabel4)
                        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
        );
        jPanel8Layout.setVerticalGroup(
            jPanel8Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel8Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel4)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane6, javax.swing.GroupLayout.DEFAULT_SIZE, 397, Short.MAX_VALUE))
        );

        jSplitPane3.setRightComponent(jPanel8);

        javax.swing.GroupLayout jPanel4Layout = new javax.swing.GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jSplitPane3, javax.swing.GroupLayout.DEFAULT_SIZE, 457, Short.MAX_VALUE))
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jSplitPane3, javax.swing.GroupLayout.Alignment.TRAILING)
        );

        jTabbedPane.addTab("tab3", jPanel4);

        buttonGroupPrefixSuffix.add(jRadioButtonPrefix);
        jRadioButtonPrefix.setText("pref");
        jRadioButtonPrefix.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonPrefixActionPerformed(evt);
            }
        });

        jLabelAddPrefixSuffix.setText("add prefix suffix asdasd");

        buttonGroupPrefixSuffix.add(jRadioButtonSuffix);
        // Suffix is the starting choice, so text typed in the field is appended unless the user
        // picks prefix.
        jRadioButtonSuffix.setSelected(true);
        jRadioButtonSuffix.setText("suff");
        jRadioButtonSuffix.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonSuffixActionPerformed(evt);
            }
        });

        // Every key release refreshes the example label, so the preview follows the text field as
        // it is typed.
        jTextFieldPrefixSuffix.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                jTextFieldPrefixSuffixKeyReleased(evt);
            }
        });

        jLabelPrefixSuffixExample.setText("e.g. pref_train_suff");

        javax.swing.GroupLayout jPanel9Layout = new javax.swing.GroupLayout(jPanel9);
        jPanel9.setLayout(jPanel9Layout);
        jPanel9Layout.setHorizontalGroup(
            jPanel9Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel9Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel9Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel9Layout.createSequentialGroup()
                        .addComponent(jLabelAddPrefixSuffix)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextFieldPrefixSuffix)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jRadioButtonPrefix)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jRadioButtonSuffix))
                    .addGroup(jPanel9Layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jLabelPrefixSuffixExample, javax.swing.GroupLayout.PREFERRED_SIZE, 442, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        jPanel9Layout.setVerticalGroup(
            jPanel9Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel9Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel9Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelAddPrefixSuffix)
                    .addComponent(jTextFieldPrefixSuffix, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jRadioButtonPrefix)
                    .addComponent(jRadioButtonSuffix))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelPrefixSuffixExample)
                .addContainerGap())
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonOK)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonAnnulla))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabelScenarioProvenienza)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jComboBoxScenari, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(jTabbedPane)
                    .addComponent(jPanel9, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelScenarioProvenienza)
                    .addComponent(jComboBoxScenari, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jTabbedPane)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel9, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonOK)
                    .addComponent(jButtonAnnulla))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Loads everything for the chosen source scenario and discards any previous selection: all Si
     * maps and lists are emptied and the No maps refilled from the database. Returns early during
     * construction, with no selection, or when the shown text has no scenario in datiScenari; in
     * that last case the previous datiScenarioOrigine and lists stay as they were.
     */
    final void jComboBoxScenariActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jComboBoxScenariActionPerformed
        if (!inizializzato) {
            return;
        }

        if (jComboBoxScenari.getSelectedItem() == null) {
            return;
        }

        String descrizione = jComboBoxScenari.getSelectedItem().toString();

        datiScenarioOrigine = datiScenari.get(descrizione);
        if (datiScenarioOrigine == null) {
            return;
        }
        
        // Differenza date di inizio
        differenzaDateInizioScenario = DateUtils2.daysBetween(trenoBase.scenario.dataInizio, datiScenarioOrigine.dataInizio);

        // Mappa TRENI
        mapTreniSi.clear();
        mapTreniNo.clear();
        // Train number to id as stored in the source scenario; entries equal except for case
        // collapse into one key of the case-insensitive map.
        mapTreniNo.putAll(con.leggiNumeriTreno(datiScenarioOrigine.idScenario));

        LinkedList<String> list = new LinkedList<>(mapTreniNo.keySet());
        // TrainNumberComparator or plain case-insensitive order depending on the radio buttons;
        // the same choice is applied to the family names below.
        if (jRadioButtonTrainNumber.isSelected()) {
            Collections.sort(list, new TrainNumberComparator());
        } else {
            Collections.sort(list, String.CASE_INSENSITIVE_ORDER);
        }
        jListTreniNo.setListData(list.toArray(new String[list.size()]));
        // Selected lists start empty for each new source, since ids from another scenario would
        // not be valid.
        jListTreniSi.setListData(new String[0]);

        // Mappa FAMIGLIE
        mapFamiglieSi.clear();
        mapFamiglieNo.clear();
        mapFamiglieNo.putAll(con.leggiNomiFamiglie(datiScenarioOrigine.idScenario));

        list = new LinkedList<>(mapFamiglieNo.keySet());
        if (jRadioButtonTrainNumber.isSelected()) {
            Collections.sort(list, new TrainNumberComparator());
        } else {
            Collections.sort(list, String.CASE_INSENSITIVE_ORDER);
        }
        jListFamiglieNo.setListData(list.toArray(new String[list.size()]));
        jListFamiglieSi.setListData(new String[0]);

        // Mappa COLLEZIONI
        mapCollezioniNo.clear();
        mapCollezioniSi.clear();
        // A new list is read on every change, so the default entry added next is inserted only
        // once per read.
        listaCollezioniOrigine = con.leggiCollezioni(datiScenarioOrigine.idScenario);
        DatiCollezione dCollezione = new DatiCollezione(true);
        listaCollezioniOrigine.addFirst(dCollezione);

        for (DatiCollezione collezione : listaCollezioniOrigine) {
            // The default entry is keyed by its own description and id like the read collections;
            // two collections with names equal except for case keep only the later id.
            mapCollezioniNo.put(collezione.descrizione, collezione.idCollezione);
        }

        // Collections are listed in key order; the sorting radio buttons do not apply to them.
        jListCollezioniNo.setListData(mapCollezioniNo.navigableKeySet().toArray(new String[mapCollezioniNo.size()]));
        jListCollezioniSi.setListData(new String[0]);
    }//GEN-LAST:event_jComboBoxScenariActionPerformed

    final void jButtonAnnullaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonAnnullaActionPerformed
        close();
    }//GEN-LAST:event_jButtonAnnullaActionPerformed

    final void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        close();
    }//GEN-LAST:event_formWindowClosing

    /**
     * Double-click moves every selected train to the selected side. The new selection index is one
     * above the first selected row, clamped at 0: selecting rows 4 to 6 and moving them leaves row
     * 3 selected. On an emptied list the JList ignores the out-of-range index.
     */
    final void jListTreniNoMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jListTreniNoMouseClicked
        if (evt.getClickCount() == 2) {
            int index = jListTreniNo.getSelectedIndex() - 1;
            index = index < 0 ? 0 : index;

            for (String descrizione : jListTreniNo.getSelectedValuesList()) {
                // remove returns null when the key is no longer in the map, so only entries
                // actually present are moved.
                Integer idTreno = mapTreniNo.remove(descrizione);
                if (idTreno != null) {
                    mapTreniSi.put(descrizione, idTreno);
                }
            }

            LinkedList<String> list = new LinkedList<>(mapTreniNo.keySet());
            // Both lists are rebuilt with TrainNumberComparator here, whatever the sorting radio
            // buttons show.
            Collections.sort(list, new TrainNumberComparator());
            jListTreniNo.setListData(list.toArray(new String[list.size()]));

            list = new LinkedList<>(mapTreniSi.keySet());
            Collections.sort(list, new TrainNumberComparator());
            jListTreniSi.setListData(list.toArray(new String[list.size()]));

            jListTreniNo.setSelectedIndex(index);
            jListTreniNo.ensureIndexIsVisible(index);
        }
    }//GEN-LAST:event_jListTreniNoMouseClicked

    /**
     * Moves selected trains back to the available side; both lists are rebuilt in the maps'
     * case-insensitive key order, not with TrainNumberComparator.
     */
    final void jListTreniSiMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jListTreniSiMouseClicked
        if (evt.getClickCount() == 2) {
            int index = jListTreniSi.getSelectedIndex() - 1;
            index = index < 0 ? 0 : index;

            for (String descrizione : jListTreniSi.getSelectedValuesList()) {
                Integer idTreno = mapTreniSi.remove(descrizione);
                if (idTreno != null) {
                    mapTreniNo.put(descrizione, idTreno);
                }
            }

            jListTreniNo.setListData(mapTreniNo.navigableKeySet().toArray(new String[mapTreniNo.size()]));
            jListTreniSi.setListData(mapTreniSi.navigableKeySet().toArray(new String[mapTreniSi.size()]));

            jListTreniSi.setSelectedIndex(index);
            jListTreniSi.ensureIndexIsVisible(index);
        }
    }//GEN-LAST:event_jListTreniSiMouseClicked

    /**
     * Same double-click move as for trains, for families from available to selected; lists are
     * rebuilt in map key order.
     */
    final void jListFamiglieNoMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jListFamiglieNoMouseClicked
        if (evt.getClickCount() == 2) {
            int index = jListFamiglieNo.getSelectedIndex() - 1;
            index = index < 0 ? 0 : index;

            for (String descrizione : jListFamiglieNo.getSelectedValuesList()) {
                Integer idFamiglia = mapFamiglieNo.remove(descrizione);
                if (idFamiglia != null) {
                    mapFamiglieSi.put(descrizione, idFamiglia);
                }
            }

            jListFamiglieNo.setListData(mapFamiglieNo.navigableKeySet().toArray(new String[mapFamiglieNo.size()]));
            jListFamiglieSi.setListData(mapFamiglieSi.navigableKeySet().toArray(new String[mapFamiglieSi.size()]));

            jListFamiglieNo.setSelectedIndex(index);
            jListFamiglieNo.ensureIndexIsVisible(index);
        }
    }//GEN-LAST:event_jListFamiglieNoMouseClicked

    /**
     * Moves selected families back to the available side, rebuilding both lists from map key
     * order.
     */
    final void jListFamiglieSiMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jListFamiglieSiMouseClicked
        if (evt.getClickCount() == 2) {
            int index = jListFamiglieSi.getSelectedIndex() - 1;
            index = index < 0 ? 0 : index;

            for (String descrizione : jListFamiglieSi.getSelectedValuesList()) {
                Integer idFamiglia = mapFamiglieSi.remove(descrizione);
                if (idFamiglia != null) {
                    mapFamiglieNo.put(descrizione, idFamiglia);
                }
            }

            jListFamiglieNo.setListData(mapFamiglieNo.navigableKeySet().toArray(new String[mapFamiglieNo.size()]));
            jListFamiglieSi.setListData(mapFamiglieSi.navigableKeySet().toArray(new String[mapFamiglieSi.size()]));

            jListFamiglieSi.setSelectedIndex(index);
            jListFamiglieSi.ensureIndexIsVisible(index);
        }
    }//GEN-LAST:event_jListFamiglieSiMouseClicked

    /**
     * Runs the copy for the visible tab: index 0 copies the selected trains and families, index 1
     * the selected collections. The enabled check stops the action when the constructor found no
     * other scenario, and the null check when no source scenario is loaded.
     */
    final void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
        // Controlli preliminari
        if (!jButtonOK.isEnabled()) {
            return;
        }
        if (datiScenarioOrigine == null) {
            return;
        }

        // Tab della copia dei treni/famiglie selezionata
        if (jTabbedPane.getSelectedIndex() == 0) {
            copiaTreniFamiglie();
        }

        // Tab della copia delle collezioni selezionata
        if (jTabbedPane.getSelectedIndex() == 1) {
            copiaCollezioni();
        }
    }//GEN-LAST:event_jButtonOKActionPerformed

    /**
     * Only dividerLocation changes are mirrored. Setting the other pane fires its listener, which
     * sets this pane to the value it already has; JSplitPane fires no event for an unchanged
     * value, so the two listeners do not loop.
     */
    final void jSplitPane1PropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_jSplitPane1PropertyChange
        if (evt.getPropertyName().equals("dividerLocation")) {
            jSplitPane2.setDividerLocation(jSplitPane1.getDividerLocation());
        }
    }//GEN-LAST:event_jSplitPane1PropertyChange

    /**
     * Mirror of jSplitPane1PropertyChange, copying the family pane divider to the train pane.
     */
    final void jSplitPane2PropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_jSplitPane2PropertyChange
        if (evt.getPropertyName().equals("dividerLocation")) {
            jSplitPane1.setDividerLocation(jSplitPane2.getDividerLocation());
        }
    }//GEN-LAST:event_jSplitPane2PropertyChange

    /**
     * Double-click moves the selected collections to the selected side, keeping each description
     * with its source id; selection lands one row above the first moved row.
     */
    final void jListCollezioniNoMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jListCollezioniNoMouseClicked
        if (evt.getClickCount() == 2) {
            int index = jListCollezioniNo.getSelectedIndex() - 1;
            index = index < 0 ? 0 : index;

            for (String descrizione : jListCollezioniNo.getSelectedValuesList()) {
                Integer idCollezione = mapCollezioniNo.remove(descrizione);
                if (idCollezione != null) {
                    mapCollezioniSi.put(descrizione, idCollezione);
                }
            }

            jListCollezioniNo.setListData(mapCollezioniNo.navigableKeySet().toArray(new String[mapCollezioniNo.size()]));
            jListCollezioniSi.setListData(mapCollezioniSi.navigableKeySet().toArray(new String[mapCollezioniSi.size()]));

            jListCollezioniNo.setSelectedIndex(index);
            jListCollezioniNo.ensureIndexIsVisible(index);
        }
    }//GEN-LAST:event_jListCollezioniNoMouseClicked

    /**
     * Moves selected collections back to the available side and rebuilds both lists from map key
     * order.
     */
    final void jListCollezioniSiMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jListCollezioniSiMouseClicked
        if (evt.getClickCount() == 2) {
            int index = jListCollezioniSi.getSelectedIndex() - 1;
            index = index < 0 ? 0 : index;

            for (String descrizione : jListCollezioniSi.getSelectedValuesList()) {
                Integer idCollezione = mapCollezioniSi.remove(descrizione);
                if (idCollezione != null) {
                    mapCollezioniNo.put(descrizione, idCollezione);
                }
            }

            jListCollezioniNo.setListData(mapCollezioniNo.navigableKeySet().toArray(new String[mapCollezioniNo.size()]));
            jListCollezioniSi.setListData(mapCollezioniSi.navigableKeySet().toArray(new String[mapCollezioniSi.size()]));

            jListCollezioniSi.setSelectedIndex(index);
            jListCollezioniSi.ensureIndexIsVisible(index);
        }
    }//GEN-LAST:event_jListCollezioniSiMouseClicked

    final void jTextFieldPrefixSuffixKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jTextFieldPrefixSuffixKeyReleased
        updateTrainExample();
    }//GEN-LAST:event_jTextFieldPrefixSuffixKeyReleased

    final void jRadioButtonPrefixActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonPrefixActionPerformed
        updateTrainExample();
    }//GEN-LAST:event_jRadioButtonPrefixActionPerformed

    final void jRadioButtonSuffixActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonSuffixActionPerformed
        updateTrainExample();
    }//GEN-LAST:event_jRadioButtonSuffixActionPerformed

    final void jRadioButtonTrainNumberActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonTrainNumberActionPerformed
        updateSorting();
    }//GEN-LAST:event_jRadioButtonTrainNumberActionPerformed

    final void jRadioButtonStringActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonStringActionPerformed
        updateSorting();
    }//GEN-LAST:event_jRadioButtonStringActionPerformed

    /**
     * Re-sorts only the available train and family lists with the chosen order; the selected lists
     * keep their current order.
     */
    private void updateSorting() {
        LinkedList<String> list = new LinkedList<>(mapTreniNo.keySet());
        if (jRadioButtonTrainNumber.isSelected()) {
            Collections.sort(list, new TrainNumberComparator());
        } else {
            Collections.sort(list, String.CASE_INSENSITIVE_ORDER);
        }
        jListTreniNo.setListData(list.toArray(new String[list.size()]));

        list = new LinkedList<>(mapFamiglieNo.keySet());
        if (jRadioButtonTrainNumber.isSelected()) {
            Collections.sort(list, new TrainNumberComparator());
        } else {
            Collections.sort(list, String.CASE_INSENSITIVE_ORDER);
        }
        jListFamiglieNo.setListData(list.toArray(new String[list.size()]));
    }

    /**
     * Builds the preview from the localized train word and the field text. With field "X" and the
     * word T, prefix gives XT and suffix gives TX; the result is inserted into the example message
     * format.
     */
    private void updateTrainExample() {
        String train = testi.getString("CopiaTreni.train");
        String example;
        if (jRadioButtonPrefix.isSelected()) {
            example = jTextFieldPrefixSuffix.getText() + train;
        } else {
            example = train + jTextFieldPrefixSuffix.getText();
        }

        jLabelPrefixSuffixExample.setText(
                java.text.MessageFormat.format(testi.getString("CopiaTreni.addPrefixSuffixExample"), example));
    }

    /**
     * Copies the trains and families in the Si maps. First builds id matches between networks; a
     * duplicate code aborts with a warning before anything is created. Then chooses the
     * destination collection of each item, opens a log, imports trains before families, finishes
     * the log and closes the frame.
     */
    private void copiaTreniFamiglie() {
        // Localita' correnti
        Map<Integer, DatiLocalita> localitaCorrenti = interfacciaOrario.getRete().getLocalita();
        Map<Integer, DatiArco> archiCorrenti = interfacciaOrario.getRete().getArchi();

        // Mappe per il collegamento di localita', binari, linee e archi
        HashMap<Integer, Integer> mapLocalita = new HashMap<>();
        HashMap<Integer, Integer> mapBinari = new HashMap<>();
        HashMap<Integer, Integer> mapLinee = new HashMap<>();
        HashMap<Integer, Integer> mapArchi = new HashMap<>();

        // Cerca i link corrispondenti tra scenario di partenza e di destinazione
        try {
            elaboraCorrispondenze(localitaCorrenti, archiCorrenti,
                    mapLocalita, mapBinari, mapLinee, mapArchi);
        } catch (RuntimeException e) {
            // The duplicate code message from controllaCodiciDuplicati is shown and nothing is
            // copied.
            Dialogs.showMessageWithType(this, e.getMessage(), "", JOptionPane.WARNING_MESSAGE);
            return;
        }

        // Mappa la "corrispondenza dei gruppi" tra scenario di partenza e di destinazione
        Map<Integer, Integer> mapCollezioni = new HashMap<>();
        // Source train id and source family id to the source collection that holds it.
        Map<Integer, Integer> mapCollezioniTreni = new HashMap<>();
        Map<Integer, Integer> mapCollezioniFamiglie = new HashMap<>();

        // Sistema la mappatura dei gruppi se richiesto
        Integer idCollezioneDestinazione = null;
        // A fixed target collection is used only when the checkbox is on and the text is not
        // empty; otherwise each item follows the collection it had in the source.
        if (jCheckBoxInCollection.isSelected() && !jTextCollection.getText().isEmpty()) {
            // Treni e famiglie devono appartenere a un gruppo specifico
            String sCollezione = jTextCollection.getText();

            for (DatiCollezione collezione : interfacciaOrario.getCompositionStore().getCollections().values()) {
                // Names compare exactly, case included. Each destination collection with this name
                // asks for confirmation; one refusal ends the whole copy before any import, and
                // with several confirmed matches the last one is used.
                if (collezione.descrizione.equals(sCollezione)) {
                    // Trovato il gruppo, serve conferma dall'utente per l'inserimento
                    if (Dialogs.askYesNo(this, testi.getString("CopiaTreni.confermaCollezioneEsistente"),
                            "", Dialogs.INPUT_TYPE) == Dialogs.OK_RESULT) {
                        idCollezioneDestinazione = collezione.idCollezione;
                    } else {
                        return;
                    }
                }
            }

            // Crea un nuovo gruppo
            if (idCollezioneDestinazione == null) {
                // No collection with this name exists, so one is created now, before any train is
                // imported.
                idCollezioneDestinazione = interfacciaOrario.getCollezioni().creaCollezione(sCollezione);
            }
        } else {
            // Ricerca il numero di gruppo di ogni treno/famiglia (se esiste)
            for (DatiCollezione collezione : listaCollezioniOrigine) {
                // A train or family listed in several source collections ends up mapped to the one
                // read last.
                for (Integer idTreno : con.leggiTreniCollezione(
                        datiScenarioOrigine.idScenario, collezione.idCollezione)) {
                    mapCollezioniTreni.put(idTreno, collezione.idCollezione);
                }
                for (Integer idFamiglia : con.leggiFamiglieCollezione(
                        datiScenarioOrigine.idScenario, collezione.idCollezione)) {
                    mapCollezioniFamiglie.put(idFamiglia, collezione.idCollezione);
                }
            }

            // Cerca le corrispondenze dei gruppi sulla base del nome
            for (DatiCollezione collezioneDesinazione : interfacciaOrario.getCompositionStore().getCollections().values()) {
                for (DatiCollezione collezioneOrigine : listaCollezioniOrigine) {
                    // Every destination collection with the same exact name as a source collection
                    // is a match; with several destination matches the last one in the store's
                    // iteration wins.
                    if (collezioneDesinazione.descrizione.equals(collezioneOrigine.descrizione)) {
                        mapCollezioni.put(collezioneOrigine.idCollezione, collezioneDesinazione.idCollezione);
                    }
                }
            }
        }

        // Inizio operazioni
        log = new ParserLogFrame2();
        // The log must exist before the import loops, which write to it directly.
        log.setVisible(true);

        // Ciclo sui TRENI
        for (int idTreno : mapTreniSi.values()) {
            int idGruppo = 0;

            // The fixed target collection wins; otherwise the train's source collection is
            // translated to the destination one, and 0 is used when there is none. Example: train
            // 17 in source collection 4, whose name matches destination collection 9, gets 9; a
            // train in no collection looks up null and gets 0.
            int id = idCollezioneDestinazione != null
                    ? idCollezioneDestinazione : mapCollezioni.getOrDefault(mapCollezioniTreni.get(idTreno), 0);

            importaTreno(idTreno, mapLocalita, mapArchi, mapBinari,
                    localitaCorrenti, archiCorrenti, id);
        }

        // Ciclo sulle FAMIGLIE
        for (int idFamiglia : mapFamiglieSi.values()) {
            int idGruppo = 0;
            
            // Same choice of collection as for trains, using the family's source collection.
            int id = idCollezioneDestinazione != null
                    ? idCollezioneDestinazione : mapCollezioni.getOrDefault(mapCollezioniFamiglie.get(idFamiglia), 0);

            importaFamiglia(idFamiglia, mapLocalita, mapArchi, mapBinari,
                    localitaCorrenti, archiCorrenti, id);
        }

        // finish is called after both loops so the log holds the messages of the whole run.
        log.finish();
        // Closing goes through close, so the layout is saved and the frame disposed once the copy
        // ends.
        jButtonAnnullaActionPerformed(null);
    }

    /**
     * Copies every train and family belonging to the collections in the Si map. Matches the
     * network as in copiaTreniFamiglie, pairs each selected collection with a destination
     * collection of the same name or creates one, collects the member trains and families, then
     * imports them into their paired collection and closes the frame.
     */
    private void copiaCollezioni() {
        // Localita' correnti
        Map<Integer, DatiLocalita> localitaCorrenti = interfacciaOrario.getRete().getLocalita();
        Map<Integer, DatiArco> archiCorrenti = interfacciaOrario.getRete().getArchi();

        // Mappe per il collegamento di localita', binari, linee e archi
        HashMap<Integer, Integer> mapLocalita = new HashMap<>();
        HashMap<Integer, Integer> mapBinari = new HashMap<>();
        HashMap<Integer, Integer> mapLinee = new HashMap<>();
        HashMap<Integer, Integer> mapArchi = new HashMap<>();

        // Cerca i link corrispondenti tra scenario di partenza e di destinazione
        try {
            elaboraCorrispondenze(localitaCorrenti, archiCorrenti,
                    mapLocalita, mapBinari, mapLinee, mapArchi);
        } catch (RuntimeException e) {
            Dialogs.showMessageWithType(this, e.getMessage(), "", JOptionPane.WARNING_MESSAGE);
            return;
        }

        // Mappa la "corrispondenza dei gruppi" tra scenario di partenza e di destinazione
        Map<Integer, Integer> mapCollezioni = new HashMap<>();
        Map<?, DatiCollezione> mapCollezioniEsistenti = interfacciaOrario.getCompositionStore().getCollections();

        for (Map.Entry<String, Integer> entry : mapCollezioniSi.entrySet()) {
            // Cerca se ci sono gruppi di destinazione con lo stesso nome
            int idCollezioneDestinazione = -1;
            for (DatiCollezione collezione : mapCollezioniEsistenti.values()) {
                if (entry.getKey().equals(collezione.descrizione)) {
                    idCollezioneDestinazione = collezione.idCollezione;
                }
            }

            // Se non ci sono gruppi con lo stesso nome, devo creare un nuovo gruppo
            if (idCollezioneDestinazione < 0) {
                // New collections are created before the log opens and before any import, so they
                // exist even if none of their members can be copied.
                idCollezioneDestinazione = interfacciaOrario.getCollezioni().creaCollezione(entry.getKey());
            }

            // Mappa la corrispondenza tra il gruppo dello scenario e quello di destinazione
            mapCollezioni.put(entry.getValue(), idCollezioneDestinazione);
        }

        // Map tra i treni e il gruppo dello scenario
        Map<Integer, Integer> mapCollezioniTreni = new HashMap<>();
        Map<Integer, Integer> mapCollezioniFamiglie = new HashMap<>();

        // A train or family in two selected collections keeps the collection processed last in
        // this hash map's key order.
        for (Integer idCollezioneOrigine : mapCollezioni.keySet()) {
            for (Integer idTreno : con.leggiTreniCollezione(datiScenarioOrigine.idScenario, idCollezioneOrigine)) {
                mapCollezioniTreni.put(idTreno, idCollezioneOrigine);
            }
            for (Integer idFamiglia : con.leggiFamiglieCollezione(datiScenarioOrigine.idScenario, idCollezioneOrigine)) {
                mapCollezioniFamiglie.put(idFamiglia, idCollezioneOrigine);
            }
        }

        // Inizio operazioni
        log = new ParserLogFrame2();
        log.setVisible(true);

        // Ciclo sui TRENI
        for (Map.Entry<Integer, Integer> entry : mapCollezioniTreni.entrySet()) {
            importaTreno(entry.getKey(), mapLocalita, mapArchi, mapBinari,
                    localitaCorrenti, archiCorrenti, mapCollezioni.get(entry.getValue()));
        }

        // Ciclo sulle FAMIGLIE
        for (Map.Entry<Integer, Integer> entry : mapCollezioniFamiglie.entrySet()) {
            importaFamiglia(entry.getKey(), mapLocalita, mapArchi, mapBinari,
                    localitaCorrenti, archiCorrenti, mapCollezioni.get(entry.getValue()));
        }

        log.finish();
        jButtonAnnullaActionPerformed(null);
    }

    /**
     * Fills the four id maps from source to destination. Two elements match when, for at least one
     * mandatory code type, both have the same non-empty description; if several destination
     * elements match, the last one iterated wins. Tracks are only searched inside matched
     * stations, and arcs only between matched stations. Throws RuntimeException, before any data
     * is created, when the source repeats a code within stations, lines or arcs.
     */
    private void elaboraCorrispondenze(Map<Integer, DatiLocalita> localitaCorrenti, Map<Integer, DatiArco> archiCorrenti,
            Map<Integer, Integer> mapLocalita, Map<Integer, Integer> mapBinari,
            Map<Integer, Integer> mapLinee, Map<Integer, Integer> mapArchi) {
        // Elabora i link corrispondenti tra lo scenario di partenza e quello di destinazione
        HashSet<IDatiTipoCodice> tipiCodice = new HashSet<>();
        for (IDatiTipoCodice tipo : interfacciaOrario.getAnagrafiche().getTipiCodice()) {
            // Only mandatory code types take part in matching and duplicate checks; an element
            // without any of them can never be matched.
            if (tipo.isObbligatorio()) {
                tipiCodice.add(tipo);
            }
        }

        // **************************************************************************************
        // Confronto tra le localita' dei due scenari
        mapLocalitaScenarioOrigine = con.mapLocalita(datiScenarioOrigine.idScenario,
                interfacciaOrario.getAnagrafiche().getTipiDiLocalita().getAll(),
                interfacciaOrario.getAnagrafiche().getStationLoadFactors().getAll());
        Map<Integer, DatiLinea> linee = con.mapLinee(datiScenarioOrigine.idScenario,
                interfacciaOrario.getAnagrafiche().getRegistroTipiCodice());
        Map<Integer, DatiArco> archi = con.mapArchi(datiScenarioOrigine.idScenario,
                interfacciaOrario.getAnagrafiche().getTipiDiArco().getAll());
        // Current lines come from the open network, while source lines are read from the database
        // with the code type registry.
        Map<Integer, DatiLinea> lineeCorrenti = interfacciaOrario.getRete().getMappaLinee();

        // Cerca le corrispondenze tra localita'
        mapDescrizioniControlloDuplicati = new HashMap<>();
        for (DatiLocalita localita : mapLocalitaScenarioOrigine.values()) {
            // Controllo se ci sono codici duplicati                    
            controllaCodiciDuplicati(localita, "stations", tipiCodice);

            for (DatiLocalita localitaCorrente : localitaCorrenti.values()) {
                // Controlla se la localita' del vecchio scenario e' mappata in una di quelle nel nuovo scenario
                boolean trovato = false;
                Iterator<IDatiTipoCodice> iTipi = tipiCodice.iterator();

                while (iTipi.hasNext() && !trovato) {
                    IDatiTipoCodice tipo = iTipi.next();
                    String s = localita.getDescrizione(tipo);
                    String s2 = localitaCorrente.getDescrizione(tipo);

                    // A match needs equal, non-null, non-empty text; empty codes never link two
                    // stations.
                    if ((s != null) && (s2 != null) && !s.isEmpty() && !s2.isEmpty() && (s.equals(s2))) {
                        trovato = true;
                        mapLocalita.put(localita.idLocalita, localitaCorrente.idLocalita);
                    }
                }
            }
        }

        // Cerca le corrispondenze tra binari
        for (Map.Entry<Integer, Integer> entry : mapLocalita.entrySet()) {
            int i = entry.getKey();
            int i2 = entry.getValue();

            // Tracks are read through the reader for the source station id and the matched
            // destination id, then compared with the same code rule as stations.
            List<DatiBinario> binari = con.leggiBinariStazione(i);
            List<DatiBinario> binari2 = con.leggiBinariStazione(i2);

            for (DatiBinario binario : binari) {
                for (DatiBinario binario2 : binari2) {
                    boolean trovato = false;
                    Iterator<IDatiTipoCodice> iTipi = tipiCodice.iterator();

                    while (iTipi.hasNext() && !trovato) {
                        IDatiTipoCodice tipo = iTipi.next();
                        String s = binario.getDescrizione(tipo);
                        String s2 = binario2.getDescrizione(tipo);

                        if ((s != null) && (s2 != null) && !s.isEmpty() && !s2.isEmpty() && (s.equals(s2))) {
                            trovato = true;
                            mapBinari.put(binario.idBinario, binario2.idBinario);
                        }
                    }
                }
            }
        }

        // Cerca le corrispondenze tra le linee
        mapDescrizioniControlloDuplicati = new HashMap<>();
        for (DatiLinea linea : linee.values()) {
            // Controllo se ci sono codici duplicati                    
            controllaCodiciDuplicati(linea, "lines", tipiCodice);

            for (DatiLinea lineaCorrente : lineeCorrenti.values()) {
                // Controlla se la linea del vecchio scenario e' mappata in una di quelle nel nuovo scenario
                boolean trovato = false;
                Iterator<IDatiTipoCodice> iTipi = tipiCodice.iterator();

                while (iTipi.hasNext() && !trovato) {
                    IDatiTipoCodice tipo = iTipi.next();
                    String s = linea.getDescrizione(tipo);
                    String s2 = lineaCorrente.getDescrizione(tipo);

                    if ((s != null) && (s2 != null) && !s.isEmpty() && !s2.isEmpty() && (s.equals(s2))) {
                        trovato = true;
                        // Line matches are not used for tracks; they only serve as fallback when
                        // matching arcs below.
                        mapLinee.put(linea.getID(), lineaCorrente.getID());
                    }
                }
            }
        }

        // **************************************************************************************
        // Confronto tra archi dei due scenari
        mapDescrizioniControlloDuplicati = new HashMap<>();
        for (DatiArco arco : archi.values()) {
            // Controllo se ci sono codici duplicati                    
            controllaCodiciDuplicati(arco, "edges", tipiCodice);

            for (DatiArco arcoCorrente : archiCorrenti.values()) {
                // Controlla se le localita' di provenienza e destinazione (se mappate) dell'arco
                // del vecchio scenario e di quello nel nuovo scenario sono uguali
                Integer localitaProvenienza = mapLocalita.get(arco.idLocalitaProvenienza);
                Integer localitaDestinazione = mapLocalita.get(arco.idLocalitaDestinazione);

                // Both endpoints, translated to destination ids, must equal the candidate arc's
                // endpoints in the same direction; a reversed arc is not a match here.
                if ((localitaProvenienza != null) && (localitaProvenienza == arcoCorrente.idLocalitaProvenienza)
                        && (localitaDestinazione != null) && (localitaDestinazione == arcoCorrente.idLocalitaDestinazione)) {
                    // Controlla se i codici dell'arco del vecchio scenario e di quello del nuovo scenario sono uguali
                    boolean trovato = false;
                    Iterator<IDatiTipoCodice> iTipi = tipiCodice.iterator();

                    while (iTipi.hasNext() && !trovato) {
                        IDatiTipoCodice tipo = iTipi.next();
                        String s = arco.getDescrizione(tipo);
                        String s2 = arcoCorrente.getDescrizione(tipo);

                        if ((s != null) && (s2 != null) && !s.isEmpty() && !s2.isEmpty() && (s.equals(s2))) {
                            trovato = true;
                            mapArchi.put(arco.idArco, arcoCorrente.idArco);
                        }
                    }

                    // Se il codice dell'arco non corrisponde, usa la corrispondenza tra le linee
                    if (!trovato && (arco.idLinea != null)) {
                        Integer linea = mapLinee.get(arco.idLinea);
                        if ((linea != null) && (arcoCorrente.idLinea != null) && linea.equals(arcoCorrente.idLinea)) {
                            mapArchi.put(arco.idArco, arcoCorrente.idArco);
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds each non-empty description of the element, per mandatory code type, to the shared set
     * and throws at the first one already present. Example: two source stations both coded "AB"
     * for the same type give "Duplicate value AB in stations". The set is not reset here, so the
     * caller decides the scope.
     */
    private void controllaCodiciDuplicati(Describable elemento, String elementi, HashSet<IDatiTipoCodice> tipiCodice) {
        for (IDatiTipoCodice tipo : tipiCodice) {
            String s = elemento.getDescrizione(tipo);
            if ((s != null) && !s.isEmpty()) {
                Set<String> set = mapDescrizioniControlloDuplicati.get(tipo);
                if (set == null) {
                    set = new HashSet<>();
                    mapDescrizioniControlloDuplicati.put(tipo, set);
                }

                if (set.contains(s)) {
                    throw new RuntimeException(
                            MessageFormat.format("Duplicate value {0} in {1}", new Object[]{s, elementi}));
                } else {
                    set.add(s);
                }
            }
        }
    }

    /**
     * Copies one source train into the current timetable. Reads the train, its route, composition
     * changes and periodicity, translates station, track and arc ids, completes missing arcs, and
     * returns after logging if the route cannot be used. Otherwise creates the train with a unique
     * number, route, number changes, shifted periodicity and composition changes inside one
     * inizia/termina bracket.
     */
    private void importaTreno(int idTreno, Map<Integer, Integer> mapLocalita,
            Map<Integer, Integer> mapArchi, Map<Integer, Integer> mapBinari,
            Map<Integer, DatiLocalita> localitaCorrenti, Map<Integer, DatiArco> archiCorrenti,
            int idCollezione) {
        // Prendo direttamente tutti i dati, anche quelli di piu' basso livello
        DatiTrenoSingolo d = con.leggiDatiTrenoSingolo(idTreno);
        // Reference to the source train, needed by leggiCambiComposizione to read its composition
        // changes.
        TrenoRiferimento trenoRif = new TrenoRiferimento(d, false);
        LinkedList<DatiPercorsoLocalita> percorso = con.leggiPercorsoTreno(idTreno);
        LinkedList<DatiCambioComposizioneTreno> cambioComp
                = con.leggiCambiComposizione(trenoRif,
                        interfacciaOrario.getAnagrafiche().getComposizioni(),
                        interfacciaOrario.getAnagrafiche().getRangoRepository());
        LinkedList<DatiPeriodicitaTreno> periodicita
                = con.leggiPeriodicitaTreno(idTreno);

        // Importa solo se tutti i dati sono stati recuperati
        if ((trenoRif != null) && (percorso != null) && (cambioComp != null) && (periodicita != null)) {
            DatiTrenoSingolo datiTrenoSingolo = d;

            // Controllo che le prime e ultime localita' del treno importato siano mappate
            Integer idLocalitaPartenza = mapLocalita.get(percorso.getFirst().idLocalita);
            Integer idLocalitaArrivo = mapLocalita.get(percorso.getLast().idLocalita);

            // Controllo localita' e binari
            LinkedList<DatiPercorsoLocalita> percorsoMappato = new LinkedList<>();
            // Route objects read from the source are modified in place: matched stops get
            // destination ids and are kept, unmatched stops are dropped and logged with the first
            // description of the source station.
            for (DatiPercorsoLocalita dPercorsoLocalita : percorso) {
                Integer idLocalita = mapLocalita.get(dPercorsoLocalita.idLocalita);
                if (idLocalita != null) {
                    dPercorsoLocalita.idLocalita = idLocalita;
                    percorsoMappato.add(dPercorsoLocalita);
                } else {
                    String descrizioneLocalita = mapLocalitaScenarioOrigine.get(dPercorsoLocalita.idLocalita)
                            .mappaDescrizioni.values().iterator().next();

                    log.logMessage(MessageFormat.format(testi.getString("CopiaTreni.erroreCorrispondenzaLocalita"), descrizioneLocalita));
                }
            }
            // Placement track ids become destination ids; a track with no match becomes null
            // through the map lookup.
            for (DatiPercorsoLocalita dPercorsoLocalita : percorsoMappato) {
                if (dPercorsoLocalita.idBinarioPiazzamento != null) {
                    dPercorsoLocalita.idBinarioPiazzamento = mapBinari.get(dPercorsoLocalita.idBinarioPiazzamento);
                }
            }

            // Controllo archi
            DatiPercorsoLocalita datiPercorsoPrec = null;
            for (DatiPercorsoLocalita datiPercorsoCorr : percorsoMappato) {
                if (datiPercorsoPrec != null) {
                    // The previous stop's arc leads to the current stop. Without a match it is set
                    // to 0 so interpolation can search for it; with a match it is taken only when
                    // its endpoints are these two stops, otherwise the value already there is
                    // kept.
                    Integer idArco = mapArchi.get(datiPercorsoPrec.datiPercorsoArco.idArco);

                    // Controlla che l'arco associato a una stazione sia lo stesso o senza arco
                    if (idArco == null) {
                        datiPercorsoPrec.datiPercorsoArco.idArco = 0;
                    } else {
                        DatiArco arco = archiCorrenti.get(idArco);

                        // Controlla che la localita' di partenza e arrivo sia la stessa
                        if ((arco.idLocalitaProvenienza == datiPercorsoPrec.idLocalita)
                                && (arco.idLocalitaDestinazione == datiPercorsoCorr.idLocalita)) {
                            datiPercorsoPrec.datiPercorsoArco.idArco = idArco;
                        }
                    }
                }

                datiPercorsoPrec = datiPercorsoCorr;
            }

            // Interpola il percorso
            LinkedList<DatiPercorsoLocalita> percorsoInterpolato = interpolaPercorsoTreno(percorsoMappato,
                    localitaCorrenti, archiCorrenti);
            // Fewer than two stops left leaves no route; the train number is logged and nothing is
            // created.
            if (percorsoInterpolato.size() < 2) {
                log.logMessage(MessageFormat.format(testi.getString("CopiaTreni.erroreTInterpolazione"),
                        datiTrenoSingolo.cambiNumero.getFirst().numero));
                return;
            } else {
                // Controlla che ci siano archi senza arco
                boolean archiMancanti = false;
                // Any arc still 0 means a pair of stops with no arc in the current network; the
                // train is logged and skipped.
                for (DatiPercorsoLocalita dPerc : percorsoInterpolato) {
                    if (dPerc.datiPercorsoArco != null) {
                        archiMancanti |= (dPerc.datiPercorsoArco.idArco == 0);
                    }
                }
                if (archiMancanti) {
                    log.logMessage(MessageFormat.format(testi.getString("CopiaTreni.erroreTInterpolazione"),
                            datiTrenoSingolo.cambiNumero.getFirst().numero));
                    return;
                }
            }

            // Crea il treno
            try {
                // Controlla che le prime e ultime localita' siano uguali a quelle nel percorso interpolato
                if ((idLocalitaPartenza == null) || (idLocalitaArrivo == null)
                        || (percorsoInterpolato.getFirst().idLocalita != idLocalitaPartenza)
                        || (percorsoInterpolato.getLast().idLocalita != idLocalitaArrivo)) {
                    // Genera un errore non fatale
                    log.logMessage(MessageFormat.format(testi.getString("CopiaTreni.warningTPrimaUltimaLocalita"),
                            datiTrenoSingolo.cambiNumero.getFirst().numero));
                }

                // Cerca un numero di treno unico
                String sTreno = datiTrenoSingolo.cambiNumero.getFirst().numero;
                // The prefix or suffix from the text field is applied to the first number of the
                // train.
                if (jRadioButtonPrefix.isSelected()) {
                    sTreno = jTextFieldPrefixSuffix.getText() + sTreno;
                } else {
                    sTreno = sTreno + jTextFieldPrefixSuffix.getText();
                }

                String sTrenoStr = sTreno;
                // Appends "#2", "#3" and so on until cercaTreno finds no train with that number.
                // Example: "1234" with suffix "B" gives "1234B", then "1234B#2" if that exists.
                for (int j = 2; interfacciaOrario.getTreni().cercaTreno(sTreno) != null; j++) {
                    sTreno = sTrenoStr + "#" + j;
                }

                // Crea il treno
                interfacciaOrario.getGestoreModifiche().inizia();
                TrenoRiferimento trenoNuovo = interfacciaOrario.getTreni().creaTreno();

                // Inserisce parametri nel treno
                interfacciaOrario.getTreni().setAttivo(trenoNuovo, datiTrenoSingolo.attivo);
                interfacciaOrario.getTreni().setBufferPrima(trenoNuovo, datiTrenoSingolo.bufferPrima);
                interfacciaOrario.getTreni().setCategoria(trenoNuovo, datiTrenoSingolo.idCategoria);
                interfacciaOrario.getTreni().setGestore(trenoNuovo, datiTrenoSingolo.idGestore);
                interfacciaOrario.getTreni().setNome(trenoNuovo, datiTrenoSingolo.nome);
                interfacciaOrario.getTreni().setNumeroTreno(trenoNuovo, sTreno);
                // Collection id chosen by the caller; 0 is passed when no collection applies.
                interfacciaOrario.getTreni().setCollezione(trenoNuovo, idCollezione);

                // Inserisce percorso
                interfacciaOrario.getTreni().setPercorso(trenoNuovo, percorsoInterpolato);

                // Inserisce cambia numero
                for (DatiCambioNumero cambio : datiTrenoSingolo.cambiNumero) {
                    String sCambio = cambio.numero;
                    if (jRadioButtonPrefix.isSelected()) {
                        sCambio = jTextFieldPrefixSuffix.getText() + sCambio;
                    } else {
                        sCambio = sCambio + jTextFieldPrefixSuffix.getText();
                    }

                    String sCambioStr = sCambio;
                    // Stops at the first free candidate, or when the candidate equals the number
                    // just given to the train. Example: sTreno "100#2" and a change number "100"
                    // that exists: the candidate becomes "100#2", equal to sTreno, and the loop
                    // stops there.
                    for (int j = 2; interfacciaOrario.getTreni().cercaTreno(sCambio) != null && !sCambio.equals(sTreno); j++) {
                        sCambio = sCambioStr + "#" + j;
                    }

                    // Each number change is attached at its own passage with the prefixed or
                    // suffixed number.
                    interfacciaOrario.getTreni().verificaNumero(trenoNuovo, cambio.daPassaggio, sCambio);
                }

                // Periodicita'
                if (periodicita.size() >= 1) {
                    DatiPeriodicitaTreno dPeriodicita = periodicita.get(0);
                    if (dPeriodicita.occorrenze != null) {
                        // Riallinea le occorrenze alla data di inizio dello scenario corrente
                        DatiPeriodicitaTreno dPeriodicitaTreno = new DatiPeriodicitaTreno();
                        dPeriodicitaTreno.idTreno = trenoNuovo;
                        dPeriodicitaTreno.daPassaggio = 1;
                        // Sized to the current scenario's length in days; days falling outside are
                        // dropped.
                        dPeriodicitaTreno.occorrenze = new boolean[trenoBase.scenario.durata];
                        // Source day i goes to destination day i minus the offset. With offset 2,
                        // source day 2 lands on day 0 and source days 0 and 1 are dropped; with
                        // offset -1, source day 0 lands on day 1.
                        for (int i = 0; i < dPeriodicita.occorrenze.length; i++) {
                            if ((dPeriodicitaTreno.occorrenze.length > i - differenzaDateInizioScenario)
                                    && ((i - differenzaDateInizioScenario) >= 0)) {
                                dPeriodicitaTreno.occorrenze[i - differenzaDateInizioScenario] = dPeriodicita.occorrenze[i];
                            }
                        }

                        // Inserisci periodicita'
                        interfacciaOrario.getTreni().setPeriodicita(trenoNuovo, Collections.singletonList(dPeriodicitaTreno));
                    } else {
                        // With no occurrence array, or no periodicity at all, the timetable's
                        // default periodicity is applied.
                        interfacciaOrario.getTreni().setPeriodicitaDefault(trenoNuovo);
                    }
                } else {
                    interfacciaOrario.getTreni().setPeriodicitaDefault(trenoNuovo);
                }

                // Inserisce cambi composizione treno
                for (DatiCambioComposizioneTreno dCambio : cambioComp) {
                    interfacciaOrario.getTreni().aggiungiCambioComposizione(trenoNuovo,
                            dCambio.getComposizione(), dCambio.getDaPassaggio(),
                            dCambio.getRango(), dCambio.getPesoTrailer(),
                            dCambio.getLunghezzaTrailer(), dCambio.getPesoTotale(),
                            dCambio.getLunghezzaTotale(), dCambio.getVelocitaMassima());
                }

                // Fine operazioni
                interfacciaOrario.getGestoreModifiche().termina();
            } catch (ErroreParametro | ErroreFamigliaNonValida | ErroreOperazione e) {
                // These errors are shown in a dialog instead of the log, and the remaining items
                // still run.
                Dialogs.showMessageWithType(this, e.getMessage(), "", JOptionPane.WARNING_MESSAGE);
            }
        } else {
            // One of the reads failed; the message names the train by "#" plus its source id when
            // no reference exists, otherwise by its first number.
            if (trenoRif == null) {
                log.logMessage(MessageFormat.format(testi.getString("CopiaTreni.erroreTDatoAltroScenario"), "#" + idTreno));
            } else {
                log.logMessage(MessageFormat.format(testi.getString("CopiaTreni.erroreTWDatoAltroScenario"),
                        d.cambiNumero.getFirst().numero));
            }
        }
    }

    /**
     * Copies one source family: reads its data, member trains, route, periodicity services and
     * per-train forced placements, then translates stations, tracks and arcs. Completes and checks
     * arcs in both directions, interpolates missing stop times, finds matching periodicity
     * services, creates the family with a unique description and restores the state, numbers and
     * placements of its generated trains.
     */
    private void importaFamiglia(int idFamiglia, Map<Integer, Integer> mapLocalita,
            Map<Integer, Integer> mapArchi, Map<Integer, Integer> mapBinari,
            Map<Integer, DatiLocalita> localitaCorrenti, Map<Integer, DatiArco> archiCorrenti,
            int idCollezione) {
        // Costruisce il nuovo oggetto famiglia
        DatiFamigliaTreni famigliaTreni
                = con.leggiDatiFamiglia(idFamiglia,
                        interfacciaOrario.getAnagrafiche().getComposizioni());
        List<DatiTrenoFamiglia> treniFamiglia = con.leggiDatiTreniFamiglia(famigliaTreni);
        LinkedList<DatiFamigliaPercorsoLocalita> percorso
                = con.leggiPercorsoFamiglia(idFamiglia);
        LinkedList<DatiPeriodicitaFamiglia> periodicita = con.leggiPeriodicitaFamiglia(idFamiglia);
        // Per passage of the family route, source train id to the track forced for that train.
        Map<Integer, Map<Integer, Integer>> piazzamentiTreno = con.leggiPiazzamentiPerTreniFamiglia(treniFamiglia);

        // Elabora i dati
        if ((famigliaTreni != null) && (treniFamiglia != null) && (percorso != null) && (periodicita != null)
                && (piazzamentiTreno != null)) {
            // Controllo che le prime e ultime localita' del treno importato siano mappate
            Integer idLocalitaPartenza = mapLocalita.get(percorso.getFirst().idLocalita);
            Integer idLocalitaArrivo = mapLocalita.get(percorso.getLast().idLocalita);

            // Controllo localita'
            LinkedList<DatiFamigliaPercorsoLocalita> percorsoMappato = new LinkedList<>();
            for (DatiFamigliaPercorsoLocalita dPercorsoLocalita : percorso) {
                // Source family ids are cleared on the route stops; the new family is assigned
                // when the route is set.
                dPercorsoLocalita.idFamiglia = 0;

                Integer idLocalita = mapLocalita.get(dPercorsoLocalita.idLocalita);
                if (idLocalita != null) {
                    dPercorsoLocalita.idLocalita = idLocalita;
                    percorsoMappato.add(dPercorsoLocalita);
                } else {
                    String descrizioneLocalita = mapLocalitaScenarioOrigine.get(dPercorsoLocalita.idLocalita)
                            .mappaDescrizioni.values().iterator().next();
                    log.logMessage(MessageFormat.format(testi.getString("CopiaTreni.erroreCorrispondenzaLocalita"),
                            descrizioneLocalita));
                }
            }

            // Controllo binari e tipologie di piazzamento e la corrispondenza con i treni
            Map<Integer, Map<Integer, Integer>> treniPiazzamenti = new HashMap<>();
            for (DatiFamigliaPercorsoLocalita dPercorsoLocalita : percorsoMappato) {
                // A static placement gets the destination track, or null when the track has no
                // match.
                if (dPercorsoLocalita.isPiazzamentoStatico1()) {
                    dPercorsoLocalita.setPiazzamento1(mapBinari.get(dPercorsoLocalita.getPiazzamento1()));
                }
                if (dPercorsoLocalita.isPiazzamentoDiverso1()) {
                    // A per-train placement needs a matched track; without it the placement falls
                    // back to DEFAULT and no per-train tracks are recorded for that passage.
                    Integer idBinario = mapBinari.get(dPercorsoLocalita.getPiazzamento1());
                    if (idBinario == null) {
                        // Se il binario associato al treno non esiste in destinazione, forza la tipologia come default
                        dPercorsoLocalita.setTipologiaPiazzamento1(DatiFamigliaPercorsoLocalita.TipologiaPiazzamento.DEFAULT);
                    } else {
                        // Se esiste in destinazione, imposta il binario e inserisce
                        // il binario per ogni treno nella famiglia
                        dPercorsoLocalita.setPiazzamento1(idBinario);

                        Map<Integer, Integer> trenoPiazzamento = piazzamentiTreno.get(dPercorsoLocalita.passaggio);
                        if (trenoPiazzamento != null) {
                            for (Map.Entry<Integer, Integer> en : trenoPiazzamento.entrySet()) {
                                Integer idTreno = en.getKey();
                                // Each train's own forced track is translated separately and may
                                // be null when it has no match.
                                idBinario = mapBinari.get(en.getValue());

                                Map<Integer, Integer> mapPiazzamenti = treniPiazzamenti.get(idTreno);
                                if (mapPiazzamenti == null) {
                                    mapPiazzamenti = new HashMap<>();
                                    treniPiazzamenti.put(idTreno, mapPiazzamenti);
                                }

                                mapPiazzamenti.put(dPercorsoLocalita.passaggio, idBinario);
                            }
                        }
                    }
                }
                // Second placement slot, handled exactly like the first one.
                if (dPercorsoLocalita.isPiazzamentoStatico2()) {
                    dPercorsoLocalita.setPiazzamento2(mapBinari.get(dPercorsoLocalita.getPiazzamento2()));
                }
                if (dPercorsoLocalita.isPiazzamentoDiverso2()) {
                    Integer idBinario = mapBinari.get(dPercorsoLocalita.getPiazzamento2());
                    if (idBinario == null) {
                        // Se il binario associato al treno non esiste in destinazione, forza la tipologia come default
                        dPercorsoLocalita.setTipologiaPiazzamento2(DatiFamigliaPercorsoLocalita.TipologiaPiazzamento.DEFAULT);
                    } else {
                        // Se esiste in destinazione, imposta il binario e inserisce
                        // il binario per ogni treno nella famiglia
                        dPercorsoLocalita.setPiazzamento2(idBinario);

                        Map<Integer, Integer> trenoPiazzamento = piazzamentiTreno.get(dPercorsoLocalita.passaggio);
                        if (trenoPiazzamento != null) {
                            for (Map.Entry<Integer, Integer> en : trenoPiazzamento.entrySet()) {
                                Integer idTreno = en.getKey();
                                idBinario = mapBinari.get(en.getValue());

                                Map<Integer, Integer> mapPiazzamenti = treniPiazzamenti.get(idTreno);
                                if (mapPiazzamenti == null) {
                                    mapPiazzamenti = new HashMap<>();
                                    treniPiazzamenti.put(idTreno, mapPiazzamenti);
                                }

                                mapPiazzamenti.put(dPercorsoLocalita.passaggio, idBinario);
                            }
                        }
                    }
                }
            }

            // Controllo archi
            DatiFamigliaPercorsoLocalita datiPercorsoPrec = null;
            for (DatiFamigliaPercorsoLocalita datiPercorsoCorr : percorsoMappato) {
                if (datiPercorsoPrec != null) {
                    // La famiglia associata all'arco deve essere 0
                    datiPercorsoPrec.datiFamigliaPercorsoArco.idFamiglia = 0;

                    Integer idArco = mapArchi.get(datiPercorsoPrec.datiFamigliaPercorsoArco.idArco);
                    // Controlla che l'arco associato a una stazione sia lo stesso o senza arco
                    if (idArco == null) {
                        datiPercorsoPrec.datiFamigliaPercorsoArco.idArco = 0;
                    } else {
                        DatiArco arco = archiCorrenti.get(idArco);

                        // Controlla che la localita' di partenza e arrivo sia la stessa
                        if ((arco.idLocalitaProvenienza == datiPercorsoPrec.idLocalita)
                                && (arco.idLocalitaDestinazione == datiPercorsoCorr.idLocalita)) {
                            datiPercorsoPrec.datiFamigliaPercorsoArco.idArco = idArco;
                        }
                    }

                    // The inverse arc must run from the current stop back to the previous one;
                    // without a match it is set to 0 for interpolation to search.
                    Integer idArcoInv = mapArchi.get(datiPercorsoPrec.datiFamigliaPercorsoArco.idArcoInverso);
                    if (idArcoInv == null) {
                        datiPercorsoPrec.datiFamigliaPercorsoArco.idArcoInverso = 0;
                    } else {
                        DatiArco arcoInv = archiCorrenti.get(idArcoInv);

                        // Controlla che la localita' di partenza e arrivo sia la stessa
                        if ((arcoInv.idLocalitaDestinazione == datiPercorsoPrec.idLocalita)
                                && (arcoInv.idLocalitaProvenienza == datiPercorsoCorr.idLocalita)) {
                            datiPercorsoPrec.datiFamigliaPercorsoArco.idArcoInverso = idArcoInv;
                        }
                    }
                }

                datiPercorsoPrec = datiPercorsoCorr;
            }

            // Interpola il percorso
            LinkedList<DatiFamigliaPercorsoLocalita> percorsoInterpolato = interpolaPercorsoFamiglia(percorsoMappato,
                    localitaCorrenti, archiCorrenti);
            // No route, or fewer than two usable stops once leading untimed stops are removed; the
            // family is logged and skipped.
            if ((percorsoInterpolato == null) || (percorsoInterpolato.size() < 2)) {
                log.logMessage(MessageFormat.format(testi.getString("CopiaTreni.erroreFInterpolazione"),
                        famigliaTreni.descrizione));
                return;
            }

            // Ricerca i nuovi codici di periodicita'
            LinkedList<DatiPeriodicitaFamiglia> periodicitaFamiglia = new LinkedList<>();
            for (DatiPeriodicitaFamiglia dPeriodicita : periodicita) {
                // Each source service is read as its day-occurrence array and compared exactly,
                // day by day, with every code of every destination service; the first equal one is
                // used.
                boolean[] occorrenze = con.leggiCodiceServizio(dPeriodicita.idServizio);

                boolean trovato = false;
                for (int idServizio : interfacciaOrario.getPeriodicita().getMappaDescrizioni().values()) {
                    for (PeriodicityCode codice
                            : interfacciaOrario.getPeriodicita().getServizio(idServizio).getPeriodicitaCodici()) {
                        if (Arrays.equals(codice.getCodice(), occorrenze)) {
                            DatiPeriodicitaFamiglia d = new DatiPeriodicitaFamiglia();
                            d.idServizio = idServizio;
                            d.daPassaggio = dPeriodicita.daPassaggio;

                            periodicitaFamiglia.add(d);
                            trovato = true;
                            break;
                        }
                    }

                    if (trovato) {
                        break;
                    }
                }

                // One service without an equal destination code stops the whole family before
                // anything is created.
                if (!trovato) {
                    // Non ho trovato una periodicita' corrispondente
                    log.logMessage(MessageFormat.format(testi.getString("CopiaTreni.erroreFPeriodicita"),
                            dPeriodicita.idServizio));
                    return;
                }
            }

            // Controlla che ci siano archi senza arco
            boolean archiMancanti = false;
            for (DatiFamigliaPercorsoLocalita dPerc : percorsoInterpolato) {
                if (dPerc.datiFamigliaPercorsoArco != null) {
                    // Both directions must be resolved; a 0 in either arc or inverse arc skips the
                    // family.
                    archiMancanti |= (dPerc.datiFamigliaPercorsoArco.idArco == 0)
                            | (dPerc.datiFamigliaPercorsoArco.idArcoInverso == 0);
                }
            }
            if (archiMancanti) {
                log.logMessage(MessageFormat.format(testi.getString("CopiaTreni.erroreFInterpolazione"),
                        famigliaTreni.descrizione));
                return;
            }

            // Controlla che le prime e ultime localita' siano uguali a quelle nel percorso interpolato
            if ((idLocalitaPartenza == null) || (idLocalitaArrivo == null)
                    || (percorsoInterpolato.getFirst().idLocalita != idLocalitaPartenza)
                    || (percorsoInterpolato.getLast().idLocalita != idLocalitaArrivo)) {
                // Genera un errore non fatale
                log.logMessage(MessageFormat.format(testi.getString("CopiaTreni.warningFPrimaUltimaLocalita"),
                        famigliaTreni.descrizione));
            }

            // Cerca una descrizione unica
            String sFamiglia = famigliaTreni.descrizione;
            if (jRadioButtonPrefix.isSelected()) {
                sFamiglia = jTextFieldPrefixSuffix.getText() + sFamiglia;
            } else {
                sFamiglia = sFamiglia + jTextFieldPrefixSuffix.getText();
            }

            String sFamigliaStr = sFamiglia;
            // Description made unique with "#2", "#3" and so on, as done for train numbers.
            for (int j = 2; interfacciaOrario.getFamiglie().cercaFamiglia(sFamiglia) != null; j++) {
                sFamiglia = sFamigliaStr + "#" + j;
            }

            try {
                // Crea la famiglia
                interfacciaOrario.getGestoreModifiche().inizia();
                int idFamigliaNuova = interfacciaOrario.getFamiglie().creaFamiglia();

                // Inserisce parametri nella famiglia
                interfacciaOrario.getFamiglie().setAllungamentiObbligatori(idFamigliaNuova, famigliaTreni.allungamentiObbigatori);
                interfacciaOrario.getFamiglie().setAllungamentiCalcolati(idFamigliaNuova, famigliaTreni.allungamentiCalcolati);
                interfacciaOrario.getFamiglie().setAllungamentiPercentualiAdd(idFamigliaNuova, famigliaTreni.allungamentiPercentualiAdd);
                interfacciaOrario.getFamiglie().setAllungamentiPercentualiSupp(idFamigliaNuova, famigliaTreni.allungamentiPercentualiSupp);
                // New periodicity entries get the new family id before they are added.
                for (DatiPeriodicitaFamiglia dPeriodicita : periodicitaFamiglia) {
                    dPeriodicita.idFamiglia = idFamigliaNuova;
                }
                interfacciaOrario.getFamiglie().aggiungiPeriodicita(periodicitaFamiglia);
                interfacciaOrario.getFamiglie().setDescrizione(idFamigliaNuova, sFamiglia);

                // Inserisce percorso
                interfacciaOrario.getFamiglie().setPercorso(idFamigliaNuova, percorsoInterpolato);

                // Parametri treni
                interfacciaOrario.getFamiglie().setBufferPrima(idFamigliaNuova, famigliaTreni.bufferPrima);
                interfacciaOrario.getFamiglie().setCadenza(idFamigliaNuova, famigliaTreni.cadenza);
                interfacciaOrario.getFamiglie().setDatiCalcoloTDP(idFamigliaNuova, famigliaTreni.datiCalcoloTDP);
                interfacciaOrario.getFamiglie().setCollezione(idFamigliaNuova, idCollezione);
                interfacciaOrario.getFamiglie().setCategoria(idFamigliaNuova, famigliaTreni.idCategoria);
                interfacciaOrario.getFamiglie().setGestore(idFamigliaNuova, famigliaTreni.idGestore);
                interfacciaOrario.getFamiglie().setNumeroCorse(idFamigliaNuova, famigliaTreni.numeroCorse);
                interfacciaOrario.getFamiglie().setNumeroCorseSimmetrico(idFamigliaNuova, famigliaTreni.numeroCorseSimmetrico);
                interfacciaOrario.getFamiglie().setPartenzaPrimoTreno(idFamigliaNuova, famigliaTreni.partenzaPrimoTreno);
                interfacciaOrario.getFamiglie().setPartenzaPrimoTrenoSimmetrico(idFamigliaNuova, famigliaTreni.partenzaPrimoTrenoSimmetrico);
                for (int progressiva : famigliaTreni.progressiveSimmetria) {
                    interfacciaOrario.getFamiglie().aggiungiProgressivaSimmetria(idFamigliaNuova, progressiva);
                }
                interfacciaOrario.getFamiglie().setNumeroPrimoTreno(idFamigliaNuova, famigliaTreni.numeroPrimoTreno);
                interfacciaOrario.getFamiglie().setShiftSimmetrico(idFamigliaNuova, famigliaTreni.shiftSimmetrico);
                interfacciaOrario.getFamiglie().setStepSomma(idFamigliaNuova, famigliaTreni.stepSomma);

                // Aggiorna i treni della famiglia
                Set<TrenoRiferimento> treni = interfacciaOrario.getFamiglie().getTreniFamiglia(idFamigliaNuova);
                for (TrenoRiferimento treno : new HashSet<>(treni)) {
                    for (DatiTrenoFamiglia datiTrenoFamiglia : treniFamiglia) {
                        // Generated trains are paired with source member trains by progressive
                        // number; trains of the symmetric run are paired further down through
                        // their symmetric progressive.
                        if (treno.getProgressivaTrenoFamiglia() != null
                                && treno.getProgressivaTrenoFamiglia().equals(datiTrenoFamiglia.progressivaTrenoFamiglia)) {
                            interfacciaOrario.getTreni().setAttivo(treno, datiTrenoFamiglia.attivo);
                            interfacciaOrario.getTreni().setDaPassaggioFamiglia(treno, datiTrenoFamiglia.daPassaggioFamiglia);
                            interfacciaOrario.getTreni().setAPassaggioFamiglia(treno, datiTrenoFamiglia.aPassaggioFamiglia);

                            // Cerca un numero di treno unico
                            String sTreno = datiTrenoFamiglia.numeroTreno;
                            // A null source number is passed on unchanged; otherwise "#2", "#3"
                            // and so on are appended until the number is free.
                            if (datiTrenoFamiglia.numeroTreno != null) {
                                String sTrenoStr = datiTrenoFamiglia.numeroTreno;
                                for (int j = 2; interfacciaOrario.getTreni().cercaTreno(sTreno) != null; j++) {
                                    sTreno = sTrenoStr + "#" + j;
                                }
                            }
                            interfacciaOrario.getTreni().setNumeroTreno(treno, sTreno);

                            // Piazzamenti forzati dei treni della famiglia
                            Map<Integer, Integer> trenoPiazzamento = treniPiazzamenti.get(datiTrenoFamiglia.idTreno);
                            if (trenoPiazzamento != null) {
                                for (Map.Entry<Integer, Integer> entry : trenoPiazzamento.entrySet()) {
                                    // The family passage is converted to the train's own passage;
                                    // only results from 1 to the train's route length are applied.
                                    int passaggio = interfacciaOrario.getTreni().convertPassageInverse(treno, entry.getKey());
                                    if ((passaggio > 0)
                                            && (passaggio <= interfacciaOrario.getTreni().getPercorso(treno).size())) {
                                        interfacciaOrario.getTreni().setPiazzamento(treno, passaggio, entry.getValue());
                                    }
                                }
                            }
                        }
                        // Trains of the symmetric run whose symmetric progressive equals the
                        // source progressive get the same state, number and placements.
                        if ((treno.getProgressivaTrenoFamigliaSimmetrico() != null)
                                && treno.getProgressivaTrenoFamigliaSimmetrico().equals(datiTrenoFamiglia.progressivaTrenoFamiglia)) {
                            interfacciaOrario.getTreni().setAttivo(treno, datiTrenoFamiglia.attivo);
                            interfacciaOrario.getTreni().setDaPassaggioFamiglia(treno, datiTrenoFamiglia.daPassaggioFamiglia);
                            interfacciaOrario.getTreni().setAPassaggioFamiglia(treno, datiTrenoFamiglia.aPassaggioFamiglia);

                            // Cerca un numero di treno unico
                            String sTreno = datiTrenoFamiglia.numeroTreno;
                            if (datiTrenoFamiglia.numeroTreno != null) {
                                String sTrenoStr = datiTrenoFamiglia.numeroTreno;
                                for (int j = 2; interfacciaOrario.getTreni().cercaTreno(sTreno) != null; j++) {
                                    sTreno = sTrenoStr + "#" + j;
                                }
                            }
                            interfacciaOrario.getTreni().setNumeroTreno(treno, sTreno);

                            // Piazzamenti forzati dei treni della famiglia
                            Map<Integer, Integer> trenoPiazzamento = treniPiazzamenti.get(datiTrenoFamiglia.idTreno);
                            if (trenoPiazzamento != null) {
                                for (Map.Entry<Integer, Integer> entry : trenoPiazzamento.entrySet()) {
                                    int passaggio = interfacciaOrario.getTreni().convertPassageInverse(treno, entry.getKey());
                                    if ((passaggio > 0)
                                            && (passaggio <= interfacciaOrario.getTreni().getPercorso(treno).size())) {
                                        interfacciaOrario.getTreni().setPiazzamento(treno, passaggio, entry.getValue());
                                    }
                                }
                            }
                        }
                    }
                }

                // Inserisce cambi composizione treno
                interfacciaOrario.getFamiglie().setCambiComposizione(idFamigliaNuova, famigliaTreni.getCambiComposizione());

                // Finalizza
                interfacciaOrario.getGestoreModifiche().termina();
            } catch (ErroreTrenoNonValido e) {
                // An invalid train, logged with the family description before suffixing and the
                // first train number; the other items still run.
                log.logMessage(MessageFormat.format(testi.getString("CopiaTreni.numeroTrenoDuplicato"),
                        sFamigliaStr, famigliaTreni.numeroPrimoTreno));
            } catch (ErroreParametro | ErroreFamigliaNonValida | ErroreComposizione e) {
                log.logMessage(e.getMessage());
            }
        } else {
            if (famigliaTreni == null) {
                log.logMessage(MessageFormat.format(testi.getString("CopiaTreni.erroreFDatoAltroScenario"), "#" + idFamiglia));
            } else {
                log.logMessage(MessageFormat.format(testi.getString("CopiaTreni.erroreFWDatoAltroScenario"),
                        famigliaTreni.descrizione));
            }
        }
    }

    /**
     * Completes the arcs of a train route from the given network instead of changing times. The
     * last stop's arc is cleared; for each next stop, an arc id of 0 or less is replaced by a
     * network arc from the previous to this stop, the last found winning. The route is marked not
     * usable when no arc is found or a stop other than the first follows a stop without arc data.
     * When marked, the list is returned as is, with unresolved arcs still 0, and importaTreno
     * rejects it.
     */
    private LinkedList<DatiPercorsoLocalita> interpolaPercorsoTreno(LinkedList<DatiPercorsoLocalita> percorsoDaInterpolare,
            Map<Integer, DatiLocalita> localita, Map<Integer, DatiArco> archi) {
        boolean percorsoNonInterpolabile = false;

        // Links da percorso
        int idLocalitaPrecedente = 0;
        DatiPercorsoArco datiArco = null;

        if (!percorsoDaInterpolare.isEmpty()) {
            // The last stop leads nowhere, so its arc is removed before checking.
            percorsoDaInterpolare.getLast().datiPercorsoArco = null;
        }

        // Controlla se il percorso e' interpolabile
        for (DatiPercorsoLocalita dPerc : percorsoDaInterpolare) {
            if (datiArco != null) {
                if (datiArco.idArco <= 0) {
                    // Se non c'e' l'arco, controlla se e' definibile univocamente
                    for (DatiArco arco : archi.values()) {
                        if ((arco.idLocalitaProvenienza == idLocalitaPrecedente)
                                && (arco.idLocalitaDestinazione == dPerc.idLocalita)) {
                            datiArco.idArco = arco.idArco;
                        }
                    }
                }
                // Se non c'e' l'arco non e' interpolabile
                if (datiArco.idArco <= 0) {
                    percorsoNonInterpolabile = true;
                }
            } else if (dPerc != percorsoDaInterpolare.getFirst()) {
                percorsoNonInterpolabile = true;
            }

            idLocalitaPrecedente = dPerc.idLocalita;
            datiArco = dPerc.datiPercorsoArco;
        }

        // When every pair was resolved, a final pass returns null if a non-last stop still lacks
        // an arc record or has an arc id of 0 or less.
        if (!percorsoNonInterpolabile) {
            // Controlla se tutte le localita' hanno l'arco (tranne l'ultima)
            for (DatiPercorsoLocalita dPerc : percorsoDaInterpolare) {
                if (((dPerc.datiPercorsoArco == null) && (dPerc != percorsoDaInterpolare.getLast()))
                        || ((dPerc.datiPercorsoArco != null) && (dPerc.datiPercorsoArco.idArco <= 0))) {
                    // Non sono stati determinati tutti gli archi
                    return null;
                }
            }
        }

        return percorsoDaInterpolare;
    }

    /**
     * Completes both arcs and inverse arcs of a family route, then fills missing stop times. Arcs
     * are resolved as for trains, with the inverse arc searched from the current stop back to the
     * previous one. Leading stops with no time are removed; untimed stops between two timed ones
     * get times spread by arc length. Returns null when fewer than two stops remain or an arc is
     * still missing.
     */
    private LinkedList<DatiFamigliaPercorsoLocalita> interpolaPercorsoFamiglia(
            LinkedList<DatiFamigliaPercorsoLocalita> percorsoDaInterpolare,
            Map<Integer, DatiLocalita> localita, Map<Integer, DatiArco> archi) {
        boolean percorsoNonInterpolabile = false;

        // Links da percorso
        int idLocalitaPrecedente = 0;
        DatiFamigliaPercorsoArco datiArco = null;

        if (!percorsoDaInterpolare.isEmpty()) {
            percorsoDaInterpolare.getLast().datiFamigliaPercorsoArco = null;
        }

        // Controlla se il percorso e' interpolabile
        for (DatiFamigliaPercorsoLocalita dPerc : percorsoDaInterpolare) {
            if (datiArco != null) {
                if (datiArco.idArco <= 0) {
                    // Se non c'e' l'arco, controlla se e' definibile univocamente
                    for (DatiArco arco : archi.values()) {
                        if ((arco.idLocalitaProvenienza == idLocalitaPrecedente)
                                && (arco.idLocalitaDestinazione == dPerc.idLocalita)) {
                            datiArco.idArco = arco.idArco;
                        }
                        // The reverse direction is searched in the same pass, so a pair needs a
                        // network arc each way to stay usable.
                        if ((arco.idLocalitaDestinazione == idLocalitaPrecedente)
                                && (arco.idLocalitaProvenienza == dPerc.idLocalita)) {
                            datiArco.idArcoInverso = arco.idArco;
                        }
                    }
                }
                // Se non c'e' l'arco non e' interpolabile
                if ((datiArco.idArco <= 0) || (datiArco.idArcoInverso <= 0)) {
                    percorsoNonInterpolabile = true;
                }
            } else if (dPerc != percorsoDaInterpolare.getFirst()) {
                percorsoNonInterpolabile = true;
            }

            idLocalitaPrecedente = dPerc.idLocalita;
            datiArco = dPerc.datiFamigliaPercorsoArco;
        }

        if (!percorsoNonInterpolabile) {
            // Controlla se tutte le localita' hanno l'arco (tranne l'ultima)
            for (DatiFamigliaPercorsoLocalita dPerc : percorsoDaInterpolare) {
                if (((dPerc.datiFamigliaPercorsoArco == null) && (dPerc != percorsoDaInterpolare.getLast()))
                        || ((dPerc.datiFamigliaPercorsoArco != null) && (dPerc.datiFamigliaPercorsoArco.idArco <= 0))) {
                    // Non sono stati determinati tutti gli archi
                    return null;
                }
            }
        }

        // Rimuove le localita' iniziali senza orari; se ne restano meno di due restituisce null
        DatiFamigliaPercorsoLocalita datiLocalita = null;
        // Drops untimed stops before the first timed one; stops after it keep their position even
        // without times.
        for (Iterator<DatiFamigliaPercorsoLocalita> iter = percorsoDaInterpolare.iterator(); iter.hasNext();) {
            DatiFamigliaPercorsoLocalita d = iter.next();

            if ((d.oraArrivo != null) || (d.oraPartenza != null)) {
                datiLocalita = d;
                break;
            } else {
                iter.remove();
            }
        }
        // With no timed stop at all the list is emptied and null is returned, so datiLocalita is
        // set below.
        if (percorsoDaInterpolare.size() < 2) {
            return null;
        }

        // Se c'e' l'ora di arrivo ma non di partenza, considera la partenza == arrivo
        if (datiLocalita.oraPartenza == null) {
            datiLocalita.oraPartenza = datiLocalita.oraArrivo;
        }

        // Interpola dal percorso
        Iterator<DatiFamigliaPercorsoLocalita> iter = percorsoDaInterpolare.iterator();
        // Running time starts at the first timed stop's departure, which falls back to its arrival
        // above.
        int oraPrecedenteTreno = datiLocalita.oraPartenza;
        int idArcoPrecedente = 0;

        LinkedList<DatiFamigliaPercorsoLocalita> localitaDaInterpolare = new LinkedList<>();
        while (iter.hasNext()) {
            DatiFamigliaPercorsoLocalita datiPercorsoCorrente = iter.next();

            if ((datiPercorsoCorrente.oraArrivo == null) && (datiPercorsoCorrente.oraPartenza == null)) {
                localitaDaInterpolare.addLast(datiPercorsoCorrente);
            } else {
                if (!localitaDaInterpolare.isEmpty()) {
                    // Ricava la ponderazione del tempo sugli archi da interpolare sulla lunghezza del percorso
                    int h = (datiPercorsoCorrente.oraArrivo - oraPrecedenteTreno + 24 * 3600) % (24 * 3600);

                    // Somma le lunghezze degli archi da interpolare
                    int lunghezzaTotale = 0;
                    LinkedList<Integer> pesi = new LinkedList<>();

                    // Poiche' l'arco non e' incluso in localitaDaInterpolare (che contiene solo le localita')
                    // calcolo prima la lunghezza dell'arco precedente e poi quelle all'interno di localitaDaInterpolare
                    if (archi.containsKey(idArcoPrecedente)) {
                        DatiArco arco = archi.get(idArcoPrecedente);
                        pesi.add(arco.lunghezza);
                        lunghezzaTotale += arco.lunghezza;
                    }

                    // Each untimed stop's own arc leads to the next stop, the last one reaching
                    // the timed stop.
                    for (DatiFamigliaPercorsoLocalita dati : localitaDaInterpolare) {
                        if (archi.containsKey(dati.datiFamigliaPercorsoArco.idArco)) {
                            DatiArco arco = archi.get(dati.datiFamigliaPercorsoArco.idArco);
                            pesi.add(arco.lunghezza);
                            lunghezzaTotale += arco.lunghezza;
                        }
                    }

                    // Aggiunge l'ora di partenza e di arrivo
                    int i = 0;
                    // Times are spread with integer division. Example: departure 36000, next
                    // arrival 37800, arcs 4000 and 2000 long: h = 1800, total 6000, and the
                    // untimed stop gets 36000 + 1800 * 4000 / 6000 = 37200.
                    int h1 = oraPrecedenteTreno;
                    for (DatiFamigliaPercorsoLocalita dati : localitaDaInterpolare) {
                        h1 = (h1 + h * pesi.get(i) / lunghezzaTotale + 24 * 3600) % (24 * 3600);
                        // Each untimed station gets the running time reached so far as both
                        // arrival and departure. The time is advanced by the arc leading to the
                        // station before it is assigned.
                        dati.oraArrivo = h1;
                        dati.oraPartenza = h1;

                        i++;
                    }

                    // Azzera la lista delle localita' da interpolare
                    localitaDaInterpolare.clear();
                }

                // A timed station with only an arrival time continues the running time from its arrival.
                oraPrecedenteTreno = datiPercorsoCorrente.oraPartenza != null
                        ? datiPercorsoCorrente.oraPartenza : datiPercorsoCorrente.oraArrivo;
                // The arc leaving this timed stop becomes the first weight of the next stretch; 0
                // when the stop has no arc record.
                idArcoPrecedente = datiPercorsoCorrente.datiFamigliaPercorsoArco != null
                        ? datiPercorsoCorrente.datiFamigliaPercorsoArco.idArco : 0;
            }
        }

        return percorsoDaInterpolare;
    }

    /**
     * No reaction is needed when editor data is refreshed, since the lists show only source
     * scenario data.
     */
    @Override
    public void dataRefreshed(FiltroTreni filtro) {
    }

    @Override
    public void aggiornaBottoneSalva() {
    }

    @Override
    public void print() {
    }

    @Override
    public void save() {
    }

    /**
     * Saves the layout and disposes the frame; called by Cancel, by the close box and at the end
     * of both copy methods. Only the first top pane divider is stored for the two linked panes,
     * because the listeners keep them equal.
     */
    @Override
    public void close() {
        // Salva la posizione del frame
        Map settings = trenoBase.getScenarioData("CopiaTreniDaScenario");
        settings.put("DivisoreVert", jSplitPane1.getDividerLocation());
        settings.put("DivisoreOr", jSplitPaneOrizz.getDividerLocation());
        settings.put("Divisore3", jSplitPane3.getDividerLocation());
        // Window position and size are stored in the same settings map the constructor restores
        // from.
        WindowPlacement.saveWindowState(this, settings);

        TimetableFactory.isEditable(this);

        // Chiude la finestra
        dispose();
    }

    // Variabili dichiarate alla fine del programma
    private javax.swing.ButtonGroup buttonGroupPrefixSuffix;
    private javax.swing.ButtonGroup buttonGroupSorting;
    private javax.swing.JButton jButtonAnnulla;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JCheckBox jCheckBoxInCollection;
    private javax.swing.JComboBox<String> jComboBoxScenari;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabelAddPrefixSuffix;
    private javax.swing.JLabel jLabelCollezioni;
    private javax.swing.JLabel jLabelFamiglie;
    private javax.swing.JLabel jLabelPrefixSuffixExample;
    private javax.swing.JLabel jLabelScenarioProvenienza;
    private javax.swing.JLabel jLabelTrainSorting;
    private javax.swing.JLabel jLabelTreni;
    private javax.swing.JList<String> jListCollezioniNo;
    private javax.swing.JList<String> jListCollezioniSi;
    private javax.swing.JList<String> jListFamiglieNo;
    private javax.swing.JList<String> jListFamiglieSi;
    private javax.swing.JList<String> jListTreniNo;
    private javax.swing.JList<String> jListTreniSi;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JPanel jPanel7;
    private javax.swing.JPanel jPanel8;
    private javax.swing.JPanel jPanel9;
    private javax.swing.JRadioButton jRadioButtonPrefix;
    private javax.swing.JRadioButton jRadioButtonString;
    private javax.swing.JRadioButton jRadioButtonSuffix;
    private javax.swing.JRadioButton jRadioButtonTrainNumber;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JScrollPane jScrollPane4;
    private javax.swing.JScrollPane jScrollPane5;
    private javax.swing.JScrollPane jScrollPane6;
    private javax.swing.JSplitPane jSplitPane1;
    private javax.swing.JSplitPane jSplitPane2;
    private javax.swing.JSplitPane jSplitPane3;
    private javax.swing.JSplitPane jSplitPaneOrizz;
    private javax.swing.JTabbedPane jTabbedPane;
    private javax.swing.JTextField jTextCollection;
    private javax.swing.JTextField jTextFieldPrefixSuffix;
    // End of variables declaration//GEN-END:variables
}
