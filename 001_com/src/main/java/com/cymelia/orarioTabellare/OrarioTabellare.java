/*
 * Builds a Swing window that shows when trains pass chosen stations of one corridor, for one date
 * and one code type, as a table of arrivals and departures. The user ticks arrival and departure
 * localities in the selection table. jButtonListaTreniActionPerformed turns those ticks into table
 * rows and a set of arcs, and asks getPercorsi() for the passages over those arcs on that day.
 * setTableModel then groups the passages per train, filters them by category, collection and
 * family, orders them and hands them to OrarioTabellareTM. The permitted category, collection and
 * family sets are shared by the filter checkbox lists, the template files and the per-scenario
 * state map, which caricaDati reads in the constructor and salvaDati writes on close. The
 * inizializzato flag keeps the combo handlers idle until the constructor has filled the combos,
 * and dataRefreshed reruns the search only for the trains named in a change notice.
 */
package com.cymelia.orarioTabellare;

import com.michaelbaranov.microba.calendar.DatePicker;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.localita.StationStop;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.CheckBoxList;
import com.cymelia.fondamentali.DateRangeVetoPolicy;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.TableClipboardHandler;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.combo.GruppoCollezioniComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.DatiCorridoioArco;
import com.cymelia.strutture.DatiGruppoCollezioni;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiCorridoio;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TimeInterval;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;

/**
 * Implements AscoltatoreDati so that change notices arrive through dataRefreshed, and
 * DocumentHandle so that close() runs the same shutdown as closing the window; print, save and
 * aggiornaBottoneSalva do nothing in this window.
 */
public class OrarioTabellare extends BaseFrame implements AscoltatoreDati, DocumentHandle {

    /**
     * Supplies the current scenario (dates, description, hash, day intervals) and the per-scenario
     * state map read under the key "OrarioTabellare".
     */
    private MainWindowController trenoBase;
    /**
     * Access point for the network, the registry, paths, train data, families and the composition
     * store; it is obtained from TimetableFactory with this window passed in.
     */
    InterfacciaOrario interfacciaOrario;
    private ResourceBundle testi;
    /**
     * Current code type. It stays null until the constructor reads the default, and aggiornaListe
     * does nothing while it is null, because every category label is looked up for this type.
     */
    IDatiTipoCodice tipoCodice = null;
    /**
     * Id of the corridor loaded into the selection model. It starts at 0 and changes only when the
     * combo names a corridor with a different id, so selecting the same corridor again keeps the
     * current ticks.
     */
    private int idCorridoioSelezionato;
    private Map<Integer, DatiLocalita> mapLocalita;
    private Map<Integer, DatiArco> mapArchi;
    private Map<Integer, IDatiCorridoio> mapCorridoi;
    /**
     * Arcs of the chosen corridor in corridor order. With n arcs, the selection rows index the n+1
     * localities from 0 to n, and row i lies between arc i-1 and arc i.
     */
    private LinkedList<DatiCorridoioArco> corridoioSelezionato;
    private SelezioneLocalitaCorridoioTM selezioneLocalitaCorridoioTM;
    private OrarioTabellareTM orarioTabellareTM;
    Map<Integer, DatiCollezione> mapCollezioni;

    /**
     * Whitelists read by filtriSoddisfatti: a train is shown only if its category, collection and
     * family ids are all present. The collection and family sets may also hold null, kept through
     * caricaDati and templates as the no-collection and no-family entries.
     */
    Set<Integer> categoriePermesse;
    Set<Integer> collezioniPermesse;
    Set<Integer> famigliePermesse;
    /**
     * Stays false until the constructor has filled both combos, so the item and action events
     * fired while they are being filled leave the handlers idle.
     */
    private boolean inizializzato = false;
    GruppoCollezioniComboBox gruppoCollezioniModel;
    /**
     * Maps collection id to its checkbox, in display order. aggiornaListaCollezione rebuilds it,
     * and the group combo handler ticks boxes through it.
     */
    LinkedHashMap<Integer, JCheckBox> mapCheckboxCollezioni;
    /**
     * Raised while the group combo handler sets checkboxes in code; a nested call of that handler
     * returns at once while it is true.
     */
    boolean isSelectingGroupOfCollections = false;

    /**
     * Arcs queried by the last search. It is null before the first search, which makes
     * dataRefreshed skip its partial refresh.
     */
    private Set<Integer> setArchi;

    /**
     * Timetable rows, one per ticked arrival or departure, in the order built by
     * jButtonListaTreniActionPerformed.
     */
    private LinkedList<LocalitaDato> righeTabella;

    public OrarioTabellare() {

        initComponents();
    }

    /**
     * Needs a controller whose scenario is loaded. The order of the steps below matters, because
     * the combo handlers and caricaDati read fields that are set earlier.
     */
    public OrarioTabellare(MainWindowController pTrenoBase) {

        trenoBase = pTrenoBase;

        // The whole application exits with status 0 when the text bundle is missing or when its
        // VersioneProgramma entry differs from the running program version.
        try {
            testi = ResourceBundle.getBundle("com.cymelia.orarioTabellare.testi", TrenoMain.lingua);
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
                System.exit(0);
            }
        } catch (MissingResourceException e) {
            System.exit(0);
        }

        // formWindowClosing later passes this same window to TimetableFactory.unregisterWindow.
        interfacciaOrario = TimetableFactory.getInstance(pTrenoBase, this);
        mapLocalita = interfacciaOrario.getRete().getMapLocalita();
        mapArchi = interfacciaOrario.getRete().getMapArchi();
        selezioneLocalitaCorridoioTM = new SelezioneLocalitaCorridoioTM(testi);
        orarioTabellareTM = new OrarioTabellareTM(testi, interfacciaOrario);
        // Combo model for collection groups, built from the groups in the store with the
        // custom-group text as its label; dataRefreshed rebuilds it in the same way.
        gruppoCollezioniModel = GruppoCollezioniComboBox.create(
                interfacciaOrario.getCompositionStore().getCollectionGroups().values(),
                testi.getString("OrarioTabellare.gruppoCollezioniCustom"));

        // Components are built only after the models exist, because initComponents puts both table
        // models on their tables.
        initComponents();

        // Replaces the placeholder items that initComponents put in the group combo.
        jComboBoxGruppoCollezioni.setModel(gruppoCollezioniModel);

        // This same dd/MM/yyyy pattern formats and parses the Data value in the state map and the
        // DATE line of templates. Changing it makes values saved with the old pattern fail to
        // parse.
        datePicker1.setDateFormat(new SimpleDateFormat("dd/MM/yyyy"));
        datePicker1.setShowNoneButton(false);

        // With auto-resize off, columns keep their widths and the timetable scrolls horizontally
        // instead of squeezing columns into the view.
        jTableOrarioTabellare.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        setTitle(testi.getString("OrarioTabellare.titolo"));

        jLabelCorridoio.setText(testi.getString("OrarioTabellare.corridoio"));
        jLabelData.setText(testi.getString("OrarioTabellare.data"));
        jLabelTipoCodice.setText(testi.getString("Generic.tipoCodice"));
        jRadioButtonDirezioneNormale.setText(testi.getString("OrarioTabellare.direzioneNormale"));
        jRadioButtonDirezioneInversa.setText(testi.getString("OrarioTabellare.direzioneInversa"));
        jButtonListaTreni.setText(testi.getString("OrarioTabellare.genera"));

        jTabbedPane1.setTitleAt(0, testi.getString("OrarioTabellare.arriviPartenze"));
        jTabbedPane1.setTitleAt(1, testi.getString("OrarioTabellare.filtri"));
        jLabelFiltroCategoria.setText(testi.getString("OrarioTabellare.filtraPerCategoria"));
        jLabelFiltroCollezione.setText(testi.getString("OrarioTabellare.filtraPerCollezione"));
        jLabelFiltroFamiglia.setText(testi.getString("OrarioTabellare.filtraPerFamiglia"));

        jButtonEsportaCSV.setText(testi.getString("OrarioTabellare.esportaCSV"));
        jButtonSalvaTemplate.setText(testi.getString("OrarioTabellare.salvaTemplate"));
        jButtonCaricaTemplate.setText(testi.getString("OrarioTabellare.caricaTemplate"));
        jCheckBoxMostraOrigineDestinazione.setText(testi.getString("OrarioTabellare.mostraOrigineDestinazione"));
        jCheckBoxMostraSecondi.setText(testi.getString("OrarioTabellare.mostraSecondi"));
        jLabelCSVSeparator.setText(testi.getString("OrarioTabellare.sepratoreCSV"));

        mapCorridoi = interfacciaOrario.getRete().getMapCorridoi();
        mapCollezioni = interfacciaOrario.getCompositionStore().getCollections();
        // tipoCodice is still null here, so this call returns at once. The lists are built later,
        // through jComboBoxTipiCodiceItemStateChanged, after caricaDati has set the permitted sets
        // that the lists read.
        aggiornaListe();

        // The combo shows only names, sorted ignoring case; jComboBoxCorridoiActionPerformed maps
        // the chosen name back to an id.
        LinkedList<String> ll = new LinkedList<>();
        for (IDatiCorridoio c : mapCorridoi.values()) {
            ll.add(c.getNomeCorridoio());
        }
        Collections.sort(ll, String.CASE_INSENSITIVE_ORDER);
        jComboBoxCorridoi.removeAllItems();
        for (String s : ll) {
            jComboBoxCorridoi.addItem(s);
        }

        // Lists the descriptions of all code types with the default one preselected; the handler
        // resolves a description back to a type with cercaPerDescrizione.
        jComboBoxTipiCodice.removeAllItems();
        tipoCodice = interfacciaOrario.getAnagrafica().getRegistroTipiCodice().getTipoCodiceDefault();
        for (IDatiTipoCodice tc : interfacciaOrario.getAnagrafica().getTipiCodice()) {
            jComboBoxTipiCodice.addItem(tc.getDescrizione());
            if (tc.equals(tipoCodice)) {
                jComboBoxTipiCodice.setSelectedItem(tc.getDescrizione());
            }
        }

        // Set before caricaDati, so that any combo choice caricaDati changes runs its handler at
        // once.
        inizializzato = true;
        caricaDati();

        new TableClipboardHandler(jTableOrarioTabellare);
        new TableClipboardHandler(jTableSelezioni);

        // setSelectedItem fires the handlers only when the choice changes, so both run once here.
        // The first pushes the code type to both table models and builds the filter lists; the
        // second loads the corridor if it is not yet loaded. The type handler runs first.
        jComboBoxTipiCodiceItemStateChanged(null);
        jComboBoxCorridoiActionPerformed(null);

    }

    /**
     * Creates and lays out the components: the controls and a tabbed selection and filter area on
     * the left of a split pane, and the timetable on the right. The constructor replaces most of
     * the texts set here with bundle texts.
     */
    private void initComponents() {

        buttonGroup = new ButtonGroup();
        jLabel2 = new JLabel();
        jSplitPane1 = new JSplitPane();
        jPanel1 = new JPanel();
        jScrollPane2 = new JScrollPane();
        jTableOrarioTabellare = new JTable();
        jPanel2 = new JPanel();
        jComboBoxTipiCodice = new JComboBox<>();
        jLabelTipoCodice = new JLabel();
        jLabelData = new JLabel();
        jComboBoxCorridoi = new JComboBox<>();
        jLabelCorridoio = new JLabel();
        jButtonListaTreni = new JButton();
        jRadioButtonDirezioneNormale = new JRadioButton();
        jRadioButtonDirezioneInversa = new JRadioButton();
        datePicker1 = new DatePicker();
        jTabbedPane1 = new JTabbedPane();
        jScrollPane1 = new JScrollPane();
        jTableSelezioni = new JTable();
        jPanel3 = new JPanel();
        jPanel4 = new JPanel();
        jLabelFiltroCategoria = new JLabel();
        jScrollPane4 = new JScrollPane();
        jListCategoria = new CheckBoxList();
        jPanel5 = new JPanel();
        jLabelFiltroCollezione = new JLabel();
        jScrollPane3 = new JScrollPane();
        jListCollezione = new CheckBoxList();
        jComboBoxGruppoCollezioni = new JComboBox<>();
        jPanel6 = new JPanel();
        jLabelFiltroFamiglia = new JLabel();
        jScrollPane5 = new JScrollPane();
        jListFamiglia = new CheckBoxList();
        jButtonEsportaCSV = new JButton();
        jButtonSalvaTemplate = new JButton();
        jButtonCaricaTemplate = new JButton();
        jCheckBoxMostraSecondi = new JCheckBox();
        jCheckBoxMostraOrigineDestinazione = new JCheckBox();
        jLabelCSVSeparator = new JLabel();
        jTextFieldCSVSeparator = new JTextField();

        jLabel2.setText("jLabel2");

        // Closing disposes only this frame; the rest of the application keeps running.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        addWindowListener(new OrarioTabellareClosure(this));

        // The left pane starts 250 pixels wide.
        jSplitPane1.setDividerLocation(250);

        jScrollPane2.setBorder(BorderFactory.createEtchedBorder());

        jTableOrarioTabellare.setModel(orarioTabellareTM);
        jScrollPane2.setViewportView(jTableOrarioTabellare);

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGap(0, 0, 0)
                        .addComponent(jScrollPane2))
        );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(Alignment.LEADING)
                .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 754, Short.MAX_VALUE)
        );

        jSplitPane1.setRightComponent(jPanel1);

        jComboBoxTipiCodice.addItemListener(new OrarioTabellareClosure2(this));

        jLabelTipoCodice.setText("jLabelTC");

        jLabelData.setText("jLabelData");

        jComboBoxCorridoi.addActionListener(new OrarioTabellareClosure3(this));

        jLabelCorridoio.setText("jLabelCorridoio");

        jButtonListaTreni.setText("jButton1");
        jButtonListaTreni.addActionListener(new OrarioTabellareClosure4(this));

        buttonGroup.add(jRadioButtonDirezioneNormale);
        // Normal direction is the default; caricaDati and template loading may switch it.
        jRadioButtonDirezioneNormale.setSelected(true);
        jRadioButtonDirezioneNormale.setText("jRadioButton1");

        buttonGroup.add(jRadioButtonDirezioneInversa);
        jRadioButtonDirezioneInversa.setText("jRadioButton2");

        jScrollPane1.setBorder(BorderFactory.createEtchedBorder());

        jTableSelezioni.setModel(selezioneLocalitaCorridoioTM);
        jScrollPane1.setViewportView(jTableSelezioni);

        // The constructor titles tabs by index, so the selection table must stay at index 0 and
        // the filters at index 1.
        jTabbedPane1.addTab("tab1", jScrollPane1);

        // The category, collection and family filter panels are stacked in three equal rows.
        jPanel3.setLayout(new GridLayout(3, 1));

        jLabelFiltroCategoria.setText("jLabel1");

        jScrollPane4.setViewportView(jListCategoria);

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
                jPanel4Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel4Layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(jPanel4Layout.createParallelGroup(Alignment.LEADING)
                                .addComponent(jScrollPane4, GroupLayout.DEFAULT_SIZE, 214, Short.MAX_VALUE)
                                .addGroup(jPanel4Layout.createSequentialGroup()
                                        .addComponent(jLabelFiltroCategoria)
                                        .addGap(0, 0, Short.MAX_VALUE)))
                        .addContainerGap())
        );
        jPanel4Layout.setVerticalGroup(
                jPanel4Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel4Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jLabelFiltroCategoria)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jScrollPane4, GroupLayout.DEFAULT_SIZE, 64, Short.MAX_VALUE)
                        .addContainerGap())
        );

        jPanel3.add(jPanel4);

        jLabelFiltroCollezione.setText("jLabel3");

        jScrollPane3.setViewportView(jListCollezione);

        // These placeholder items are replaced by gruppoCollezioniModel in the constructor.
        jComboBoxGruppoCollezioni.setModel(new DefaultComboBoxModel<>(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));
        jComboBoxGruppoCollezioni.addActionListener(new OrarioTabellareClosure5(this));

        GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(
                jPanel5Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel5Layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(jPanel5Layout.createParallelGroup(Alignment.LEADING)
                                .addComponent(jScrollPane3, GroupLayout.DEFAULT_SIZE, 214, Short.MAX_VALUE)
                                .addGroup(jPanel5Layout.createSequentialGroup()
                                        .addComponent(jLabelFiltroCollezione)
                                        .addGap(18, 18, 18)
                                        .addComponent(jComboBoxGruppoCollezioni, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                        .addContainerGap())
        );
        jPanel5Layout.setVerticalGroup(
                jPanel5Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel5Layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(jPanel5Layout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(jLabelFiltroCollezione)
                                .addComponent(jComboBoxGruppoCollezioni, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jScrollPane3, GroupLayout.DEFAULT_SIZE, 58, Short.MAX_VALUE)
                        .addContainerGap())
        );

        jPanel3.add(jPanel5);

        jLabelFiltroFamiglia.setText("jLabel4");

        jScrollPane5.setViewportView(jListFamiglia);

        GroupLayout jPanel6Layout = new GroupLayout(jPanel6);
        jPanel6.setLayout(jPanel6Layout);
        jPanel6Layout.setHorizontalGroup(
                jPanel6Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel6Layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(jPanel6Layout.createParallelGroup(Alignment.LEADING)
                                .addGroup(jPanel6Layout.createSequentialGroup()
                                        .addComponent(jLabelFiltroFamiglia)
                                        .addGap(0, 0, Short.MAX_VALUE))
                                .addComponent(jScrollPane5, GroupLayout.DEFAULT_SIZE, 214, Short.MAX_VALUE))
                        .addContainerGap())
        );
        jPanel6Layout.setVerticalGroup(
                jPanel6Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel6Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jLabelFiltroFamiglia)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jScrollPane5, GroupLayout.DEFAULT_SIZE, 64, Short.MAX_VALUE)
                        .addContainerGap())
        );

        jPanel3.add(jPanel6);

        jTabbedPane1.addTab("tab2", jPanel3);

        jButtonEsportaCSV.setText("jButton1");
        jButtonEsportaCSV.addActionListener(new OrarioTabellareClosure6(this));

        jButtonSalvaTemplate.setText("jButton1");
        jButtonSalvaTemplate.addActionListener(new OrarioTabellareClosure7(this));

        jButtonCaricaTemplate.setText("jButton2");
        jButtonCaricaTemplate.addActionListener(new OrarioTabellareClosure8(this));

        jCheckBoxMostraSecondi.setText("Mostra secondi");

        jCheckBoxMostraOrigineDestinazione.setText("Mostra origine destinazione");

        jLabelCSVSeparator.setText("csv sep");

        // Semicolon is the default CSV separator; the export accepts any single character.
        jTextFieldCSVSeparator.setText(";");

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
                jPanel2Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                        .addGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING)
                                .addComponent(jLabelTipoCodice, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jLabelData, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jLabelCorridoio, GroupLayout.DEFAULT_SIZE, 243, Short.MAX_VALUE)
                                .addComponent(jComboBoxCorridoi, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jComboBoxTipiCodice, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jButtonListaTreni, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jRadioButtonDirezioneInversa, GroupLayout.DEFAULT_SIZE, 242, Short.MAX_VALUE)
                                .addComponent(jRadioButtonDirezioneNormale, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(datePicker1, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jTabbedPane1, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 239, Short.MAX_VALUE)
                                .addComponent(jButtonEsportaCSV, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jButtonSalvaTemplate, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jButtonCaricaTemplate, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jCheckBoxMostraOrigineDestinazione, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jCheckBoxMostraSecondi, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addGroup(jPanel2Layout.createSequentialGroup()
                                        .addComponent(jLabelCSVSeparator)
                                        .addPreferredGap(ComponentPlacement.UNRELATED)
                                        .addComponent(jTextFieldCSVSeparator, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                                        .addGap(0, 0, Short.MAX_VALUE)))
                        .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
                jPanel2Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                        .addComponent(jLabelCorridoio)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jComboBoxCorridoi, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jLabelData)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(datePicker1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jLabelTipoCodice)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jComboBoxTipiCodice, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jTabbedPane1, GroupLayout.DEFAULT_SIZE, 346, Short.MAX_VALUE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jCheckBoxMostraSecondi)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jCheckBoxMostraOrigineDestinazione)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jRadioButtonDirezioneNormale)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jRadioButtonDirezioneInversa)
                        .addGap(18, 18, 18)
                        .addGroup(jPanel2Layout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(jLabelCSVSeparator)
                                .addComponent(jTextFieldCSVSeparator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addComponent(jButtonListaTreni)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jButtonEsportaCSV)
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addComponent(jButtonSalvaTemplate)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jButtonCaricaTemplate)
                        .addContainerGap())
        );

        jSplitPane1.setLeftComponent(jPanel2);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jSplitPane1, GroupLayout.DEFAULT_SIZE, 970, Short.MAX_VALUE)
                        .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jSplitPane1))
        );

        pack();
    }

    /**
     * Loads the corridor named by the combo into the selection model. It does nothing before
     * initialization ends or when nothing is selected.
     */
    final void jComboBoxCorridoiActionPerformed(ActionEvent evt) {

        if (!inizializzato) {
            return;
        }

        if (jComboBoxCorridoi.getSelectedItem() == null) {
            return;
        }
        String nomeCorridoio = jComboBoxCorridoi.getSelectedItem().toString();
        int id = 0;
        // Linear search by name. If two corridors share a name, the one met last in map order
        // wins; an unknown name leaves id at 0.
        for (Map.Entry<Integer, IDatiCorridoio> e : mapCorridoi.entrySet()) {
            if (e.getValue().getNomeCorridoio().equals(nomeCorridoio)) {
                id = e.getKey();
            }
        }
        // Only a different id reloads the model, so the handler firing again for the same corridor
        // keeps the ticked arrivals and departures.
        if (id != idCorridoioSelezionato) {
            idCorridoioSelezionato = id;
            corridoioSelezionato = mapCorridoi.get(idCorridoioSelezionato).getDatiCorridoioArchi();
            selezioneLocalitaCorridoioTM.setCorridoio(corridoioSelezionato, mapLocalita, mapArchi);
        }
    }

    /**
     * Resolves the chosen description to a code type, passes its id to both table models and
     * rebuilds the three filter lists, whose labels depend on the code type.
     */
    final void jComboBoxTipiCodiceItemStateChanged(ItemEvent evt) {

            if (!inizializzato) {
            return;
        }

        if (jComboBoxTipiCodice.getSelectedItem() == null) {
            return;
        }

        String nomeTipoCodice = jComboBoxTipiCodice.getSelectedItem().toString();
        tipoCodice = interfacciaOrario.getAnagrafica().getRegistroTipiCodice().cercaPerDescrizione(nomeTipoCodice);
        selezioneLocalitaCorridoioTM.setTipoCodice(tipoCodice.getID());
        orarioTabellareTM.setTipoCodice(tipoCodice.getID());
        aggiornaListe();

    }

    //Azione scatenata alla pressione del bottone.
    final void jButtonListaTreniActionPerformed(ActionEvent e) {

        // The search covers the chosen date from hour 0 to hour 24, as the scenario builds that
        // interval.
        TimeInterval interval = trenoBase.scenario.timeIntervalForDateAndHours(datePicker1.getDate(), 0, 24);

        // The arc set and the rows are rebuilt from scratch on each search; setArchi is kept
        // afterwards for dataRefreshed.
        setArchi = new HashSet<>();

        righeTabella = new LinkedList<>();

        LocalitaDato partenza, arrivo;

        // i runs over localities 0..n of an n-arc corridor. arco ends as the index of the corridor
        // arc next to locality i on the side of the ticked stop, or stays -1 when that side lies
        // beyond the corridor end.
        for (int i = 0; i <= corridoioSelezionato.size(); i++) {
            int arco = -1;

            if (selezioneLocalitaCorridoioTM.isSelectedArrivo(i)) {

                arrivo = new LocalitaDato();

                arrivo.arrivo = true;
                arrivo.idLocalita = selezioneLocalitaCorridoioTM.getLoc(i);

                // In normal direction an arrival comes over arc i-1 and a departure leaves over
                // arc i. In reverse direction the inverse arcs are used: an arrival over inverse
                // arc i and a departure over inverse arc i-1.
                if (jRadioButtonDirezioneNormale.isSelected()) {
                    arrivo.idArco = selezioneLocalitaCorridoioTM.getArco(i - 1);

                    if (i > 0) {
                        arco = i - 1;
                }
                } else {
                    arrivo.idArco = selezioneLocalitaCorridoioTM.getArcoInv(i);

                    if (i < corridoioSelezionato.size()) {
                        arco = i;
                    }
                }
                righeTabella.addLast(arrivo);
            }
            // When both boxes of a row are ticked, the departure overwrites the arrival's arco.
            // Example in normal direction, i = 2: the arrival sets arco 1, the departure sets arco
            // 2, and the block below adds the arcs at indices 2 and 1.
            if (selezioneLocalitaCorridoioTM.isSelectedPartenza(i)) {

                partenza = new LocalitaDato();

                partenza.arrivo = false;
                partenza.idLocalita = selezioneLocalitaCorridoioTM.getLoc(i);
                if (jRadioButtonDirezioneNormale.isSelected()) {
                    partenza.idArco = selezioneLocalitaCorridoioTM.getArco(i);
                    righeTabella.addLast(partenza);
                    if (i < corridoioSelezionato.size()) {
                        arco = i;
                    }
                } else {
                    partenza.idArco = selezioneLocalitaCorridoioTM.getArcoInv(i - 1);
                    // In reverse direction, a departure is inserted before an arrival row already
                    // added for the same locality, so that pair reads departure then arrival in
                    // corridor order. The isEmpty test keeps getLast away from an empty list.
                    if (righeTabella.isEmpty() ? false : righeTabella.getLast().idLocalita == partenza.idLocalita) {
                        righeTabella.add(righeTabella.size() - 1, partenza);
                } else {
                        righeTabella.addLast(partenza);
                    }
                    if (i > 0) {
                        arco = i - 1;
                    }
                }
            }

            // Adds the arc at index arco plus one neighbour: in normal direction the idArco of
            // arco and of arco-1, in reverse the idArcoInverso of arco and of arco+1. Example with
            // 3 arcs in reverse, arco 1: the inverse arcs at indices 1 and 2. The set drops
            // duplicates from adjacent stops.
            if (arco >= 0) {
                DatiCorridoioArco aa = corridoioSelezionato.get(arco);
                DatiCorridoioArco pa = null, ua = null;
                if (jRadioButtonDirezioneNormale.isSelected()) {
                    setArchi.add(aa.idArco);
                    if (arco > 0) {
                        pa = corridoioSelezionato.get(arco - 1);
                }
                    if (pa != null) {
                        setArchi.add(pa.idArco);
                }
                } else {
                    setArchi.add(aa.idArcoInverso);
                    if (arco < corridoioSelezionato.size() - 1) {
                        ua = corridoioSelezionato.get(arco + 1);
                    }
                    if (ua != null) {
                        setArchi.add(ua.idArcoInverso);
                }
                }
            }

        }

        Set<StationStop> set = interfacciaOrario.getPercorsi().findPassages(interval, setArchi);

        // true makes setTableModel replace every train in the table.
        setTableModel(set, true);
    }

    /**
     * Groups the passages per train, keeps the trains that pass the filters, orders each train's
     * stops and then the trains, and pushes everything with the display options to
     * OrarioTabellareTM. With full, a new map replaces the table content. Otherwise the model's
     * current map is reused: only trains present in set are removed and added back, so a train
     * that now fails the filters disappears while other trains stay.
     */
    private void setTableModel(Set<StationStop> set, boolean full) {

        HashMap<TrenoRiferimento, LinkedList<StationStop>> map = orarioTabellareTM.getVisualizzazioni();

        if (full) {
            map = new HashMap<>();
        } else {
            for (StationStop s : set) {
                map.remove(s.train);
            }
        }
        for (StationStop s : set) {
            if (filtriSoddisfatti(s.train)) {
                LinkedList<StationStop> l = map.get(s.train);
                if (l == null) {
                    l = new LinkedList<>();
                    map.put(s.train, l);
                }
                l.addLast(s);
            }
        }

       // Builds the corridor's locality sequence in travel order: each arc's origin, then the last
       // arc's destination. Example with arcs A→B and B→C: normal gives [A, B, C], and reverse, by
       // adding at the front, gives [C, B, A].
       LinkedList<Integer> lla = new LinkedList<>();
        for (DatiCorridoioArco a : corridoioSelezionato) {

            if (jRadioButtonDirezioneNormale.isSelected()) {
                lla.addLast(mapArchi.get(a.idArco).idLocalitaProvenienza);
            } else {
                lla.addFirst(mapArchi.get(a.idArco).idLocalitaProvenienza);
            }
        }

        // Requires at least one arc; getLast on an empty corridor throws NoSuchElementException.
        if (jRadioButtonDirezioneNormale.isSelected()) {
            lla.addLast(mapArchi.get(corridoioSelezionato.getLast().idArco).idLocalitaDestinazione);
        } else {
            lla.addFirst(mapArchi.get(corridoioSelezionato.getLast().idArco).idLocalitaDestinazione);
        }

        // Each train's stop list is sorted in place along that sequence. ComparatorePercorso then
        // receives the same map with these sorted lists.
        OrdinatorePercorso o = new OrdinatorePercorso(lla);

        for (LinkedList<StationStop> ll : map.values()) {

            Collections.sort(ll, o);

        }

        LinkedList<TrenoRiferimento> ll = new LinkedList<>();

        for (TrenoRiferimento t : map.keySet()) {
            ll.addLast(t);
        }

       ComparatorePercorso c = new ComparatorePercorso(lla, map);

        try {
            Collections.sort(ll, c);
        } catch (IllegalArgumentException ex) {
            // il comparatore può non rispettare il contratto: si ripiega su un ordinamento a bolle
            bubbleSort(ll, c);
        }

        // The display options are read from the checkboxes only here, so toggling them has no
        // effect until the next search or refresh.
        orarioTabellareTM.setMostraOrigineDestinazione(jCheckBoxMostraOrigineDestinazione.isSelected());
        orarioTabellareTM.setMostraSecondi(jCheckBoxMostraSecondi.isSelected());
        orarioTabellareTM.setData(righeTabella, map, ll, mapLocalita, jRadioButtonDirezioneNormale.isSelected());
    }

    /**
     * Also runs from close(), which passes null because the event is not read. It unregisters this
     * window and writes the current choices into the scenario state map.
     */
    final void formWindowClosing(WindowEvent evt) {

        TimetableFactory.unregisterWindow(this);

        salvaDati();
    }

    /**
     * Asks for a target file and writes the lines of OrarioTabellareTM.getAsCSV with the chosen
     * separator, one per line. The separator must be exactly one character: an empty field or ";;"
     * shows a warning and stops.
     */
    final void jButtonEsportaCSVActionPerformed(ActionEvent evt) {

        String separatore = jTextFieldCSVSeparator.getText();
        if (separatore.length() != 1) {
            Dialogs.showMessageWithType(this, testi.getString("OrarioTabellare.specificareSeparatoreCSV"), testi.getString("OrarioTabellare.errore"), JOptionPane.WARNING_MESSAGE);
            return;
        }

        JFileChooser jFileChooser = new JFileChooser();
        try {
            Map<String, Object> disco = trenoBase.getScenarioData("OrarioTabellare");

            // The stored value is the last chosen file; JFileChooser uses the parent of a path
            // that is not a directory.
            if (disco.get("DirectoryApri") != null) {
                jFileChooser.setCurrentDirectory(((File) disco.get("DirectoryApri")));
            }

            jFileChooser.setMultiSelectionEnabled(false);
            jFileChooser.setAcceptAllFileFilterUsed(false);

            jFileChooser.setFileFilter(new SimpleFileFilter("csv"));
            int returnVal = jFileChooser.showDialog(this, testi.getString("OrarioTabellare.esportaApproveButton"));
            if (returnVal != JFileChooser.APPROVE_OPTION) {
                return;
            }

            // .csv is appended unless the name already ends with it in any case: "out.CSV" is kept
            // and "out" becomes "out.csv".
            String fileName = jFileChooser.getSelectedFile().getCanonicalPath();
            if (!fileName.toLowerCase().endsWith(".csv")) {
                fileName += ".csv";
            }
            File file = new File(fileName);
            // An existing file is replaced only when the user confirms.
            if (file.exists()) {
                int n = Dialogs.askChoiceWithOptions(this, testi.getString("OrarioTabellare.sostituireFileEsistente"),
                        testi.getString("OrarioTabellare.sostituireFileEsistenteTitolo"), Dialogs.OK_CANCEL_OPTION_TYPE, Dialogs.WARNING_MESSAGE_TYPE);
                if (n != Dialogs.OK_RESULT) {
                    return;
                }
                }

            BufferedWriter bw = null;

            try {
                bw = new BufferedWriter(new FileWriter(file));
                for (String s : orarioTabellareTM.getAsCSV(separatore)) {
                    bw.write(s);
                    bw.newLine();
            }

            } finally {
                // If FileWriter fails, bw is still null and close throws; the empty catch swallows
                // that, and the writer's exception goes on to the outer catch.
                try {
                    bw.close();
                } catch (Exception ex) {
                }
            }

            disco.put("DirectoryApri", jFileChooser.getSelectedFile());

        } catch (Exception ex) {
            return;
        }

    }

    /**
     * Writes a template: a header line for each section followed by its values one per line, in
     * the order scenario hash, corridor name, date, code type name, direction, arrival ids,
     * departure ids, then the category, collection and family filter ids.
     * jButtonCaricaTemplateActionPerformed reads this format.
     */
    final void jButtonSalvaTemplateActionPerformed(ActionEvent evt) {

        JFileChooser jFileChooser = new JFileChooser();
        try {
            Map<String, Object> disco = trenoBase.getScenarioData("OrarioTabellare");

            if (disco.get("DirectoryTemplate") != null) {
                jFileChooser.setCurrentDirectory(((File) disco.get("DirectoryTemplate")));
            }

            jFileChooser.setMultiSelectionEnabled(false);
            jFileChooser.setAcceptAllFileFilterUsed(false);

            jFileChooser.setFileFilter(new SimpleFileFilter("cttemplate"));
            int returnVal = jFileChooser.showDialog(this, testi.getString("OrarioTabellare.salvaTemplateApproveButton"));
            if (returnVal != JFileChooser.APPROVE_OPTION) {
                return;
            }

            String fileName = jFileChooser.getSelectedFile().getCanonicalPath();
            if (!fileName.toLowerCase().endsWith(".cttemplate")) {
                fileName += ".cttemplate";
            }
            File file = new File(fileName);
            if (file.exists()) {
                int n = Dialogs.askChoiceWithOptions(this, testi.getString("OrarioTabellare.sostituireFileEsistente"),
                        testi.getString("OrarioTabellare.sostituireFileEsistenteTitolo"), Dialogs.OK_CANCEL_OPTION_TYPE, Dialogs.WARNING_MESSAGE_TYPE);
                if (n != Dialogs.OK_RESULT) {
                    return;
                }
            }

            BufferedWriter bw = null;

            try {
                bw = new BufferedWriter(new FileWriter(file));
                bw.write("SCENARIO:");
                    bw.newLine();
                    bw.write(trenoBase.scenario.hashCodeScenario);
                bw.newLine();
                bw.write("CORRIDOR:");
                bw.newLine();
                    // An empty line is written when no corridor or code type is selected, so the
                    // section still has its value line.
                    if (jComboBoxCorridoi.getSelectedItem() != null) {
                    bw.write((String) jComboBoxCorridoi.getSelectedItem());
                    }
                bw.newLine();
                bw.write("DATE:");
                bw.newLine();
                    bw.write(datePicker1.getDateFormat().format(datePicker1.getDate()));
                bw.newLine();
                bw.write("TYPE NAME:");
                bw.newLine();
                    if (jComboBoxTipiCodice.getSelectedItem() != null) {
                    bw.write((String) jComboBoxTipiCodice.getSelectedItem());
                }
                bw.newLine();
                bw.write("DIRECTION:");
                bw.newLine();
                // Only NORMAL and REVERSE are written; the loader treats any other text as
                // reverse.
                bw.write(jRadioButtonDirezioneNormale.isSelected() ? "NORMAL" : "REVERSE");
                bw.newLine();
                bw.write("ARRIVALS:");
                bw.newLine();
                for (int s : selezioneLocalitaCorridoioTM.getLocalitaArrivoSelezionate()) {
                    bw.write(String.valueOf(s));
                    bw.newLine();
                }
                bw.write("DEPARTURES:");
                bw.newLine();
                for (int s : selezioneLocalitaCorridoioTM.getLocalitaPartenzaSelezionate()) {
                    bw.write(String.valueOf(s));
                    bw.newLine();
                    }
                bw.write("CATEGORY FILTER:");
                bw.newLine();
                for (int s : categoriePermesse) {
                    bw.write(String.valueOf(s));
                    bw.newLine();
                    }
                bw.write("COLLECTION FILTER:");
                bw.newLine();
                // A null entry is written as the literal "null", which the loader turns back into
                // null.
                for (Integer s : collezioniPermesse) {
                    if (s == null) {
                        bw.write("null");
                    } else {
                        bw.write(s.toString());
                }
                    bw.newLine();
                }
                bw.write("TRAIN GROUP FILTER:");
                bw.newLine();
                for (Integer s : famigliePermesse) {
                    if (s == null) {
                        bw.write("null");
                    } else {
                        bw.write(s.toString());
                        }
                    bw.newLine();
                    }
            } finally {
                try {
                    bw.close();
                } catch (Exception ex) {
                }
            }
            disco.put("DirectoryTemplate", jFileChooser.getSelectedFile());

        } catch (Exception ex) {
            return;
        }

    }

    /**
     * Reads a template and applies it line by line. Header lines switch the current section and
     * every other line is a value for it; lines before the first header fall into the empty
     * section and are ignored. A NumberFormatException, ParseException or PropertyVetoException
     * ends the load through the outer catch, leaving the sections read so far applied.
     */
    final void jButtonCaricaTemplateActionPerformed(ActionEvent evt) {

        JFileChooser jFileChooser = new JFileChooser();
        try {
            Map<String, Object> disco = trenoBase.getScenarioData("OrarioTabellare");

            if (disco.get("DirectoryTemplate") != null) {
                jFileChooser.setCurrentDirectory(((File) disco.get("DirectoryTemplate")));
            }

            jFileChooser.setMultiSelectionEnabled(false);
            jFileChooser.setAcceptAllFileFilterUsed(false);

            jFileChooser.setFileFilter(new SimpleFileFilter("cttemplate"));
            int returnVal = jFileChooser.showDialog(this, testi.getString("OrarioTabellare.salvaTemplateApproveButton"));
            if (returnVal != JFileChooser.APPROVE_OPTION) {
                return;
            }

            String fileName = jFileChooser.getSelectedFile().getCanonicalPath();
            if (!fileName.toLowerCase().endsWith(".cttemplate")) {
                fileName += ".cttemplate";
        }
            File file = new File(fileName);
            BufferedReader br = null;

            try {
                br = new BufferedReader(new FileReader(file));

                String s;
                String sezione = "";
                while ((s = br.readLine()) != null) {
                    switch (s) {
                        case "SCENARIO:":
                        case "CORRIDOR:":
                        case "DATE:":
                        case "TYPE NAME:":
                        case "DIRECTION:":
                        case "ARRIVALS:":
                        case "DEPARTURES:":
                        case "CATEGORY FILTER:":
                        case "COLLECTION FILTER:":
                        case "TRAIN GROUP FILTER:":
                            sezione = s;
                            break;
                        default:
                            switch (sezione) {
                                case "SCENARIO:":
                                    // A hash that differs from the current scenario shows a
                                    // warning and stops; because SCENARIO is written first,
                                    // nothing else has been applied yet. A matching hash empties
                                    // the three filter sets, so they end up holding only the ids
                                    // listed later in the file.
                                    if (!trenoBase.scenario.hashCodeScenario.equals(s)) {
                                        Dialogs.showMessageWithType(this, testi.getString("OrarioTabellare.scenarioNonCorretto"),
                                                testi.getString("OrarioTabellare.scenarioNonCorrettoTitolo"), JOptionPane.WARNING_MESSAGE);
                                        return;
                                    }
                                    categoriePermesse = new HashSet<>();
                                    collezioniPermesse = new HashSet<>();
                                    famigliePermesse = new HashSet<>();
                                    break;
                                case "CORRIDOR:":
                                    // With inizializzato true, changing the choice runs
                                    // jComboBoxCorridoiActionPerformed at once, before azzera is
                                    // called. ARRIVALS and DEPARTURES ids are then accepted only
                                    // if they are among this corridor's localities.
                                    jComboBoxCorridoi.setSelectedItem(s);
                                    selezioneLocalitaCorridoioTM.azzera();
                                    break;
                                case "DATE:":
                                    datePicker1.setDate(datePicker1.getDateFormat().parse(s));
                                    break;
                                case "TYPE NAME:":
                                    jComboBoxTipiCodice.setSelectedItem(s);
                                    break;
                                case "DIRECTION:":
                                    // Both buttons are set explicitly; any value other than NORMAL
                                    // selects reverse direction.
                                    jRadioButtonDirezioneNormale.setSelected("NORMAL".equals(s));
                                    jRadioButtonDirezioneInversa.setSelected(!"NORMAL".equals(s));
                                    break;
                                case "ARRIVALS:": {
                                    int i = Integer.parseInt(s);
                                    if (selezioneLocalitaCorridoioTM.getListLocalita().contains(i)) {
                                        selezioneLocalitaCorridoioTM.setLocalitaArrivo(i, true);
                                    }
                                    break;
                                }
                                case "DEPARTURES:": {
                                    int i = Integer.parseInt(s);
                                    if (selezioneLocalitaCorridoioTM.getListLocalita().contains(i)) {
                                        selezioneLocalitaCorridoioTM.setLocalitaPartenza(i, true);
                                }
                                    break;
                                }
                                case "CATEGORY FILTER:": {
                                    int i = Integer.parseInt(s);
                                    // Only categories the registry still knows are kept, as
                                    // collections must be in mapCollezioni and family ids in
                                    // getIdFamiglie below.
                                    if (interfacciaOrario.getAnagrafica().getCategorieTreno().getCategoria(i) != null) {
                                        categoriePermesse.add(i);
                                    }
                                    break;
                                }
                                case "COLLECTION FILTER:":
                                    if (s.equals("null")) {
                                        collezioniPermesse.add(null);
                                    } else {
                                        int i = Integer.parseInt(s);
                                        if (mapCollezioni.containsKey(i)) {
                                            collezioniPermesse.add(i);
                                }
                                    }
                                    break;
                                case "TRAIN GROUP FILTER:":
                                    if (s.equals("null")) {
                                        famigliePermesse.add(null);
                                    } else {
                                        int i = Integer.parseInt(s);
                                        if (interfacciaOrario.getFamiglie().getIdFamiglie().contains(i)) {
                                            famigliePermesse.add(i);
                            }
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                    }
                }
            } finally {
                try {
                    br.close();
                } catch (Exception ex) {
                }
            }

            // Setting the combo to an unchanged code type fires nothing, so the type handler runs
            // here to rebuild the filter lists from the loaded sets. The corridor call loads the
            // corridor if the CORRIDOR section did not.
            disco.put("DirectoryTemplate", jFileChooser.getSelectedFile());

            jComboBoxTipiCodiceItemStateChanged(null);
            jComboBoxCorridoiActionPerformed(null);

        } catch (Exception ex) {
            return;
        }

    }

    /**
     * Ticks exactly the checkboxes of the chosen group's collections and clears all the others.
     * When getSelectedGruppo gives null, only the list is repainted through aggiorna.
     */
    final void jComboBoxGruppoCollezioniActionPerformed(ActionEvent evt) {
        if (isSelectingGroupOfCollections) {
                        return;
                    }
        // Each setSelected that changes a box fires its item listener; the flag stays raised
        // meanwhile, so this handler returns at once if it is reached again.
        isSelectingGroupOfCollections = true;
        DatiGruppoCollezioni g = gruppoCollezioniModel.getSelectedGruppo();
        if (g != null) {
            for (int c : interfacciaOrario.getCompositionStore().getCollections().keySet()) {
                mapCheckboxCollezioni.get(c).setSelected(g.getCollezioniIncluse().contains(c));
                }
            }
        ((CheckBoxList) jListCollezione).aggiorna();
        isSelectingGroupOfCollections = false;
    }

    /**
     * Sorts by repeated adjacent swaps and uses only pairwise compare results, so it finishes even
     * with an inconsistent comparator. It always makes size passes with no early exit, and
     * LinkedList get and set walk the list, so the cost grows with the cube of the train count.
     * Example [C, A, B] with A < B < C: the first pass moves C past A and then past B, giving [A,
     * B, C].
     */
    private void bubbleSort(LinkedList<TrenoRiferimento> ll, ComparatorePercorso c) {
        for (int x = 0; x < ll.size(); x++) {
            for (int y = 1; y < ll.size(); y++) {
                TrenoRiferimento p = ll.get(y - 1);
                TrenoRiferimento k = ll.get(y);
                if (c.compare(p, k) > 0) {
                    ll.set(y - 1, k);
                    ll.set(y, p);
                }
            }
        }
    }

    /**
     * Rebuilds the three filter checkbox lists from the permitted sets; it needs tipoCodice
     * because the category labels depend on it.
     */
    private void aggiornaListe() {
        if (tipoCodice == null) {
            return;
        }

        aggiornaListaCategoria();
        aggiornaListaCollezione();
        aggiornaListaFamiglia();

    }

    /**
     * Shows categories sorted by their description for the current code type, ignoring case.
     * Categories with no description for that type get no box, and descriptions equal ignoring
     * case keep only the last one put, so "ic" and "IC" give one box. A box is ticked when its id
     * is permitted.
     */
    private void aggiornaListaCategoria() {
        Iterator<IDatiCategoriaTreno> itCategorieTreno = interfacciaOrario.getAnagrafica().getCategorieTreno().getElencoCategorie().iterator();
        Map<String, IDatiCategoriaTreno> m = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        while (itCategorieTreno.hasNext()) {
            IDatiCategoriaTreno c = itCategorieTreno.next();
            String s = c.getDescrizione(tipoCodice);
            if (s == null) {
                continue;
                }
            m.put(s, c);
            }

        itCategorieTreno = m.values().iterator();
        LinkedList<JCheckBox> list = new LinkedList<>();
        IDatiCategoriaTreno categoriaTreno;
        while (itCategorieTreno.hasNext()) {
            categoriaTreno = itCategorieTreno.next();
            JCheckBox c = new JCheckBox();
            c.setText(categoriaTreno.getDescrizione(tipoCodice));
            if (categoriePermesse.contains(categoriaTreno.getID())) {
                c.setSelected(true);
                }
            // The listener receives the list before it is filled; because it is the same object,
            // the listener later sees every box.
            c.addItemListener(new OrarioTabellareClosure9(this, list));
            list.add(c);
        }
        jListCategoria.setListData(list.toArray(new JCheckBox[list.size()]));

    }

    /**
     * Rebuilds the collection checkboxes, keyed by id in display order, and ticks those whose id
     * is permitted. The group combo handler and dataRefreshed rely on this map being current.
     */
    private void aggiornaListaCollezione() {

        // Sorted by description, ignoring case; collections whose descriptions differ only by case
        // each get their own checkbox, as the lookup in jComboBoxGruppoCollezioniActionPerformed needs.
        Set<DatiCollezione> m = new TreeSet<>(Comparator.comparing((DatiCollezione k) -> k.descrizione,
                String.CASE_INSENSITIVE_ORDER).thenComparingInt(k -> k.idCollezione));
        m.addAll(mapCollezioni.values());

        Iterator<DatiCollezione> itGruppi = m.iterator();

        mapCheckboxCollezioni = new LinkedHashMap<>();
        DatiCollezione gruppo;
        while (itGruppi.hasNext()) {
            gruppo = itGruppi.next();
            JCheckBox c = new JCheckBox();
            c.setText(gruppo.descrizione);
            if (collezioniPermesse.contains(gruppo.idCollezione)) {
                c.setSelected(true);
                }
            c.addItemListener(new OrarioTabellareClosure10(this));
            mapCheckboxCollezioni.put(gruppo.idCollezione, c);
        }
        jListCollezione.setListData(mapCheckboxCollezioni.values().toArray(new JCheckBox[mapCheckboxCollezioni.size()]));

    }

    /**
     * Builds the family list: first a box for the no-family entry, which reflects null in
     * famigliePermesse, then one box per family name sorted ignoring case. Two families whose
     * names are equal ignoring case collapse into one box.
     */
    private void aggiornaListaFamiglia() {
        Map<String, Integer> m = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Integer famgigliaTreni : interfacciaOrario.getFamiglie().getIdFamiglie()) {
            m.put(interfacciaOrario.getFamiglie().getNomeFamiglia(famgigliaTreni), famgigliaTreni);
        }

        LinkedList<JCheckBox> list = new LinkedList<>();

        JCheckBox c = new JCheckBox();
        c.setText(testi.getString("OrarioTabellare.nessunaFamiglia"));
        if (famigliePermesse.contains(null)) {
            c.setSelected(true);
        }
        // The first listener keeps a reference to the no-family box; reassigning c below does not
        // change the box it holds.
        c.addItemListener(new OrarioTabellareClosure11(this, c));
        list.add(c);

        for (Map.Entry<String, Integer> e : m.entrySet()) {
            String famigliaTreni = e.getKey();
            int idFamiglia = e.getValue();
            c = new JCheckBox();
            c.setText(famigliaTreni);
            if (famigliePermesse.contains(idFamiglia)) {
                c.setSelected(true);
            }
            c.addItemListener(new OrarioTabellareClosure12(this, list, m));
            list.add(c);
        }
        jListFamiglia.setListData(list.toArray(new JCheckBox[list.size()]));

    }

    /**
     * The print, save and aggiornaBottoneSalva hooks do nothing in this window.
     */
    @Override
    public void print() {
        }

    @Override
    public void save() {
    }

    /**
     * Runs the same unregister-and-save steps as closing the window.
     */
    @Override
    public void close()
    {
        formWindowClosing(null);
    }

    /**
     * A train passes only when its category, collection and family are all permitted. Example:
     * with collezioniPermesse {4}, a train of collection 5 is dropped whatever its category and
     * family. A train whose family id is null passes that test only while null is permitted.
     */
    private boolean filtriSoddisfatti(TrenoRiferimento t) {
        int categoria = interfacciaOrario.getDatiTreni().getCategoriaTreno(t);
        int collezione = interfacciaOrario.getDatiTreni().getCollezioneTreno(t);

        return categoriePermesse.contains(categoria) && collezioniPermesse.contains(collezione) && famigliePermesse.contains(t.getIDFamiglia());
    }

    /**
     * Restores the window placement, the filters, the code type, the corridor, the locality ticks,
     * the direction, the display options and the date from the scenario state map. With no stored
     * value, every category, every collection and every family, plus the no-family entry, is
     * permitted.
     */
    private void caricaDati() {

        Map<String, Object> m = trenoBase.getScenarioData("OrarioTabellare");

        WindowPlacement.restoreWindow(this, m);

        Set<Integer> tutteCollezioni = mapCollezioni.keySet();

        Set<Integer> categorieSelezionate = new HashSet<>();
        for (IDatiCategoriaTreno c : interfacciaOrario.getAnagrafica().getCategorieTreno().getElencoCategorie()) {
            categorieSelezionate.add(c.getID());
        }
        // The stored category and collection sets come back by reference, so the retainAll calls
        // below also edit the sets held in the state map; only the family set is copied.
        categoriePermesse = (Set<Integer>) m.getOrDefault("CategorieSelezionate", categorieSelezionate);

        collezioniPermesse = (Set<Integer>) m.getOrDefault("CollezioniSelezionate", new HashSet<>(tutteCollezioni));

        Set<Integer> famiglieSelezionate = new HashSet<>(interfacciaOrario.getFamiglie().getIdFamiglie());

        // On first use the "no family" entry (null) is allowed as well, so single trains are shown.
        Set<Integer> tutteFamiglie = new HashSet<>(famiglieSelezionate);
        tutteFamiglie.add(null);
        famigliePermesse = new HashSet<>((Set<Integer>) m.getOrDefault("FamiglieSelezionate", tutteFamiglie));

        // Stored ids that no longer exist are dropped, while a null entry survives. Example:
        // stored collections {3, 7, null} with existing ids {3, 5} give {3}, and then {3, null}.
        categoriePermesse.retainAll(categorieSelezionate);

        boolean senzaColl=collezioniPermesse.contains(null);
        collezioniPermesse.retainAll(tutteCollezioni);
        if (senzaColl) {
            collezioniPermesse.add(null);
        }

        boolean senzaFam=famigliePermesse.contains(null);
        famigliePermesse.retainAll(famiglieSelezionate);
        if (senzaFam) {
            famigliePermesse.add(null);
        }

        // With inizializzato already true, a changed selection runs the matching handler at once.
        if (m.getOrDefault("TipoCodice", null) != null) {
            jComboBoxTipiCodice.setSelectedItem(m.getOrDefault("TipoCodice", null));
        }
        if (m.getOrDefault("Corridoio", null) != null) {
            jComboBoxCorridoi.setSelectedItem(m.getOrDefault("Corridoio", null));
    }

        // Locality ticks are restored only when the stored scenario description matches the
        // current one, and only for ids in the corridor's current locality list. On first use the
        // default is that whole list.
        if ((trenoBase.scenario.descrizione).equals(m.getOrDefault("Scenario", null))) {

            Collection<Integer> lc = (Collection<Integer>) m.getOrDefault("LocalitaArrivo", selezioneLocalitaCorridoioTM.getListLocalita());
            lc.retainAll(selezioneLocalitaCorridoioTM.getListLocalita());
            selezioneLocalitaCorridoioTM.setLocalitaArrivoSelezionate(lc);

            lc = (Collection<Integer>) m.getOrDefault("LocalitaPartenza", selezioneLocalitaCorridoioTM.getListLocalita());
            lc.retainAll(selezioneLocalitaCorridoioTM.getListLocalita());
            selezioneLocalitaCorridoioTM.setLocalitaPartenzaSelezionate(lc);

        }
        if (((boolean) m.getOrDefault("DirezioneNormale", true))) {
            jRadioButtonDirezioneNormale.setSelected(true);
        } else {
            jRadioButtonDirezioneInversa.setSelected(true);
        }

        jCheckBoxMostraOrigineDestinazione.setSelected((boolean) m.getOrDefault("MostraOrigineDestinazione", false));
        jCheckBoxMostraSecondi.setSelected((boolean) m.getOrDefault("MostraSecondi", false));

        // The veto policy is built from the scenario's start and end dates. A stored date the
        // picker vetoes falls back to the scenario start, and an unparsable one leaves the picker
        // as it was.
        DateRangeVetoPolicy d = new DateRangeVetoPolicy(trenoBase.scenario.dataInizio, (trenoBase.scenario.dataFine));
        datePicker1.setVetoPolicy(d);

        if (m.get("Data") != null) {
            try {
                datePicker1.setDate(datePicker1.getDateFormat().parse(m.get("Data").toString()));
            } catch (PropertyVetoException ex) {
                try {
                    datePicker1.setDate(trenoBase.scenario.dataInizio);
                } catch (PropertyVetoException e) {
                }
            } catch (ParseException e) {
            }
        } else {
            try {
                datePicker1.setDate(trenoBase.scenario.dataInizio);
            } catch (PropertyVetoException e) {
            }
        }

    }

    /**
     * Writes the window state, the combo choices, the formatted date, the direction, the display
     * options, the three filter sets and both locality selections into the scenario state map. The
     * scenario description is stored so that caricaDati restores the locality ticks only for the
     * same scenario.
     */
    private void salvaDati() {

        Map<String, Object> m = trenoBase.getScenarioData("OrarioTabellare");

        WindowPlacement.saveWindowState(this, m);

        m.put("TipoCodice", jComboBoxTipiCodice.getSelectedItem());
        m.put("Corridoio", jComboBoxCorridoi.getSelectedItem());
        m.put("Data", datePicker1.getDateFormat().format(datePicker1.getDate()));

        m.put("DirezioneNormale", jRadioButtonDirezioneNormale.isSelected());

        m.put("MostraSecondi", jCheckBoxMostraSecondi.isSelected());
        m.put("MostraOrigineDestinazione", jCheckBoxMostraOrigineDestinazione.isSelected());

        m.put("CategorieSelezionate", categoriePermesse);
        m.put("CollezioniSelezionate", collezioniPermesse);
        m.put("FamiglieSelezionate", famigliePermesse);

        m.put("LocalitaArrivo", selezioneLocalitaCorridoioTM.getLocalitaArrivoSelezionate());
        m.put("LocalitaPartenza", selezioneLocalitaCorridoioTM.getLocalitaPartenzaSelezionate());

        m.put("Scenario", trenoBase.scenario.descrizione);
    }

    @Override
    public void aggiornaBottoneSalva() {

    }

    /**
     * Refreshes only the trains named by the filter, by id or by reference, within the arcs of the
     * last search. Nothing happens before the first search, because setArchi is still null then.
     * The group combo and the collection list are rebuilt only when the filter carries collection
     * or collection group ids. The previously selected group id is reselected afterwards.
     */
    @Override
    public void dataRefreshed(FiltroTreni filtro) {
        // Changes to common data, infrastructure or corridors are rejected with an exception
        // instead of being refreshed.
        if (filtro.datiComuniModificati || filtro.infrastrutturaModificata || filtro.corridoiModificati != null) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        if (setArchi != null && ((filtro.idSelezionati != null && !filtro.idSelezionati.isEmpty())
                || (filtro.treniSelezionati != null && !filtro.treniSelezionati.isEmpty()))) {
            TimeInterval interval = trenoBase.scenario.timeIntervalForDateAndHours(datePicker1.getDate(), 0, 24);
            // A TreeSet merges the family and train results and drops passages that compare equal;
            // StationStop must be Comparable for this set. The partial refresh uses the picker's
            // current date, not necessarily the date of the last search.
            Set<StationStop> s = new TreeSet<>();
            if (filtro.idSelezionati != null && !filtro.idSelezionati.isEmpty()) {
                s.addAll(interfacciaOrario.getPercorsi().findPassagesByFamilies(interval, setArchi, filtro.idSelezionati));
            }
            if (filtro.treniSelezionati != null && !filtro.treniSelezionati.isEmpty()) {
                s.addAll(interfacciaOrario.getPercorsi().findPassagesByTrains(interval, setArchi, filtro.treniSelezionati));
            }
            setTableModel(s, false);
        }

        if ((filtro.collezioniFiltro == null || filtro.collezioniFiltro.isEmpty()) && (filtro.gruppiCollezioniFiltro == null || filtro.gruppiCollezioniFiltro.isEmpty())) {
            return;
        }

        // The selected group id is read from the old model before it is replaced, so the same
        // group can be chosen in the new one.
        int selectedId = gruppoCollezioniModel.getSelectedId();
        gruppoCollezioniModel = GruppoCollezioniComboBox.create(
                interfacciaOrario.getCompositionStore().getCollectionGroups().values(),
                testi.getString("OrarioTabellare.gruppoCollezioniCustom"));
        jComboBoxGruppoCollezioni.setModel(gruppoCollezioniModel);
        aggiornaListaCollezione();
        gruppoCollezioniModel.selectById(selectedId);

    }

    private ButtonGroup buttonGroup;
    private DatePicker datePicker1;
    private JButton jButtonCaricaTemplate;
    private JButton jButtonEsportaCSV;
    private JButton jButtonListaTreni;
    private JButton jButtonSalvaTemplate;
    private JCheckBox jCheckBoxMostraOrigineDestinazione;
    private JCheckBox jCheckBoxMostraSecondi;
    private JComboBox<String> jComboBoxCorridoi;
    private JComboBox jComboBoxGruppoCollezioni;
    private JComboBox<String> jComboBoxTipiCodice;
    private JLabel jLabel2;
    private JLabel jLabelCSVSeparator;
    private JLabel jLabelCorridoio;
    private JLabel jLabelData;
    private JLabel jLabelFiltroCategoria;
    private JLabel jLabelFiltroCollezione;
    private JLabel jLabelFiltroFamiglia;
    private JLabel jLabelTipoCodice;
    private JList<JCheckBox> jListCategoria;
    private JList<JCheckBox> jListCollezione;
    private JList<JCheckBox> jListFamiglia;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JRadioButton jRadioButtonDirezioneInversa;
    private JRadioButton jRadioButtonDirezioneNormale;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane3;
    private JScrollPane jScrollPane4;
    private JScrollPane jScrollPane5;
    private JSplitPane jSplitPane1;
    private JTabbedPane jTabbedPane1;
    private JTable jTableOrarioTabellare;
    private JTable jTableSelezioni;
    private JTextField jTextFieldCSVSeparator;

}
