/*
 * Swing window for editing rerouting rules and applying them in bulk to single trains and train
 * families of the open timetable. The left column holds the rule list, CSV import and export, the
 * code-type selector and a free-text train list. The centre edits the selected rule's start and
 * end stations, stop types, tracks, lines and via stations, and the right column builds a new path
 * edge by edge. Most editing handlers read the rule selected in jListRules, change it, then call
 * refreshRuleView, which rereads that rule into every widget. The timetable context is taken from
 * TimetableFactory on construction and released in close.
 */
package com.cymelia.bulkreroute;

import com.google.common.collect.Iterables;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.TimetableFactory;
import com.cymelia.routing.matching.TrenoCorrispondenzaException;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.ErroreParametro;
import com.cymelia.data.model.ErroreRango;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.PathUpdateListener;
import com.cymelia.editor.TrainsListener;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.Pair;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.stato.AutoComboBox;
import com.cymelia.fondamentali.stato.AutoComboCellEditor;
import com.cymelia.fondamentali.combo.LocalitaComboBox;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.PathLocation;

import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;

/**
 * Finestra principale del bulk bulk reroute.
 */
public class BulkRerouteFrame extends BaseFrame implements PathUpdateListener, TrainsListener, AscoltatoreDati, DocumentHandle {
    private static final boolean DEBUG_MODE = false;
    /**
     * Supplies the timetable context and the scenario map stored under the key
     * BulkBulkRerouteFrame; that one map keeps the window placement and the last CSV directory
     * used by import and export.
     */
    private final TrenoBase settings;
    /**
     * Timetable shared with the rest of the program, obtained from TimetableFactory with this
     * frame passed in and handed back through TimetableFactory.release in close, so each
     * construction is paired with one close.
     */
    private final InterfacciaOrario dataContext;
    /**
     * Holds the rules listed in jListRules; new, rename, delete, CSV import and export and the
     * bulk reroute all read or change the rules through this model.
     */
    private final RuleListModel rulesModel;
    /**
     * Track models for the start side and the end side, reloaded from the selected rule whenever
     * the rule or the station on that side changes, and cleared when no rule is selected.
     */
    private final TrackListModel binariProvenienzaModel;
    private final TrackListModel binariDestinazioneModel;
    /**
     * Line models for the start and end sides, loaded with the same rule and side flag as the
     * track models above.
     */
    private final LineListModel lineeProvenienzaModel;
    private final LineListModel lineeDestinazioneModel;
    /**
     * Rows of the new-path table: the chain of edges that starts at the rule's start node, rebuilt
     * by refreshEdgesAdded.
     */
    private PathTableModel edgesAddedModel;
    /**
     * Draws candidate edges in the choose-path list; it is given the selected code type at
     * construction and again in onTipoCodiceChanged.
     */
    private final EdgeCellRenderer edgeRenderer;
    /**
     * Candidate edges leaving the station at the current end of the path chain, filled by
     * refreshEdgesToAdd and emptied when there is no chain end.
     */
    private EdgeListModel edgesToAddModel;
    /**
     * Table model of the selected rule's via stations; it receives the four column editors so
     * station, stop type, track and line cells are edited through combo boxes.
     */
    private ViaStationsTableModel viaStationsTableModel;
    /**
     * Start and end station combos carry an extra no-selection entry, which showRule selects with
     * id -1 when the rule has no node on that side.
     */
    private LocalitaComboBox localitaProvenienzaComboBoxModel;
    private StopTypeComboModel stopTypeProvenienzaComboBoxModel;
    private LocalitaComboBox localitaDestinazioneComboBoxModel;
    private StopTypeComboModel stopTypeDestinazioneComboBoxModel;
    /**
     * Station picker for new via stations; it has no no-selection entry and is reset to its first
     * station whenever no rule is selected.
     */
    private LocalitaComboBox viaStationModel;
    /**
     * Code type used to label stations, tracks, lines and edges; its current selection is handed
     * to each dependent model at construction and pushed again on every change.
     */
    private TipoCodiceComboBox tipoCodiceComboBoxModel;
    /**
     * Localised texts; every label, dialog message and button caption is looked up here, so it
     * must be loaded before any model that needs a text.
     */
    private ResourceBundle testi;

    /**
     * Builds the models first, then the widgets through initComponents, then installs the table
     * cell editors and the localised texts, and finally restores the saved window placement; the
     * models must exist before initComponents because it installs them into the widgets.
     */
    public BulkRerouteFrame(TrenoBase settings) {
        this.settings = settings;
        // Passing this frame ties the timetable instance to this window; close gives it back with
        // TimetableFactory.release.
        dataContext = TimetableFactory.getInstance(settings, this);
        try {
            // The bundle's VersioneProgramma entry must equal the running program version; a
            // different version or a missing bundle ends the process with status 0 before any
            // widget is built.
            testi = ResourceBundle.getBundle("com.cymelia.base.orario.bulkbulkreroute.testi", TrenoMain.lingua);
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
                System.exit(0);
            }
        } catch (MissingResourceException e) {
            System.exit(0);
        }

        // Created before every other model, since each of them is given this combo's selected code
        // type.
        tipoCodiceComboBoxModel = new TipoCodiceComboBox(dataContext.getAnagrafica().getTipiCodice());
        rulesModel = new RuleListModel();
        binariProvenienzaModel = new TrackListModel();
        lineeProvenienzaModel = new LineListModel();
        binariDestinazioneModel = new TrackListModel();
        lineeDestinazioneModel = new LineListModel();
        // The no-selection caption comes from testi, which is why the bundle is loaded above.
        localitaProvenienzaComboBoxModel = LocalitaComboBox.createWithNoSelection(dataContext.getInfrastructure().getStazioni().values(), testi.getString("BulkBulkRerouteFrame.noStationSelected"));
        stopTypeProvenienzaComboBoxModel = StopTypeComboModel.create(testi);
        localitaProvenienzaComboBoxModel.setTipoCodice(tipoCodiceComboBoxModel.getSelectedItem());
        stopTypeDestinazioneComboBoxModel = StopTypeComboModel.create(testi);
        localitaDestinazioneComboBoxModel = LocalitaComboBox.createWithNoSelection(dataContext.getInfrastructure().getStazioni().values(), testi.getString("BulkBulkRerouteFrame.noStationSelected"));
        localitaDestinazioneComboBoxModel.setTipoCodice(tipoCodiceComboBoxModel.getSelectedItem());
        viaStationModel = LocalitaComboBox.create(dataContext.getInfrastructure().getStazioni().values());
        viaStationModel.setTipoCodice(tipoCodiceComboBoxModel.getSelectedItem());
        viaStationModel.selectFirst();

        // Each editor starts with an empty combo; the via table model receives all four, and after
        // initComponents they are installed on columns 1 to 4 of the via table.
        AutoComboCellEditor stationEditor = new AutoComboCellEditor(new AutoComboBox(new ArrayList()));
        AutoComboCellEditor stopTypeEditor = new AutoComboCellEditor(new AutoComboBox(new ArrayList()));
        AutoComboCellEditor trackEditor = new AutoComboCellEditor(new AutoComboBox(new ArrayList()));
        AutoComboCellEditor lineEditor = new AutoComboCellEditor(new AutoComboBox(new ArrayList()));
        viaStationsTableModel = new ViaStationsTableModel(this, dataContext, testi, tipoCodiceComboBoxModel.getSelectedItem(),
                stationEditor, stopTypeEditor, trackEditor, lineEditor);
        edgesToAddModel = new EdgeListModel();
        // Editor for the edge column of the new-path table; installed on column 2 after
        // initComponents.
        AutoComboCellEditor edgeEditor = new AutoComboCellEditor(new AutoComboBox(new ArrayList()));
        edgesAddedModel = new PathTableModel(dataContext, testi, tipoCodiceComboBoxModel.getSelectedItem(), edgeEditor);
        // Builds and lays out every widget and installs the models created above, so it must run
        // after them.
        initComponents();

        // Rule-editing widgets stay disabled until a rule is selected; showRule enables them for a
        // selected rule and disables them again when the selection is cleared.
        jComboBoxFromStation.setEnabled(false);
        jComboBoxFromStopType.setEnabled(false);
        jComboBoxToStation.setEnabled(false);
        jComboBoxToStopType.setEnabled(false);
        jComboBoxAddViaStation.setEnabled(false);
        jButtonAddViaStation.setEnabled(false);
        jButtonRemoveViaStation.setEnabled(false);

        // Column 0 of the via table keeps its default editor; columns 1 to 4 take station, stop
        // type, track and line editors in that order.
        jTableViaStations.getColumnModel().getColumn(1).setCellEditor(stationEditor);
        jTableViaStations.getColumnModel().getColumn(2).setCellEditor(stopTypeEditor);
        jTableViaStations.getColumnModel().getColumn(3).setCellEditor(trackEditor);
        jTableViaStations.getColumnModel().getColumn(4).setCellEditor(lineEditor);
        jTableNewPath.getColumnModel().getColumn(2).setCellEditor(edgeEditor);

        // The placeholder captions set in initComponents are replaced here with bundle strings.
        setTitle(testi.getString("BulkBulkRerouteFrame.title"));
        // With no rule selected, the noSelectedRule text is formatted into the selectedRule
        // pattern, the same text refreshRuleView shows later for a null selection.
        jLabelSelectedRule.setText(MessageFormat.format(testi.getString("BulkBulkRerouteFrame.selectedRule"), testi.getString("BulkBulkRerouteFrame.noSelectedRule")));
        jButtonImportFromCsv.setText(testi.getString("BulkBulkRerouteFrame.importCsv"));
        jLabelTipoCodice.setText(testi.getString("BulkBulkRerouteFrame.tipoCodice"));
        jLabelTrainsList.setText(testi.getString("BulkBulkRerouteFrame.listaTreni"));
        jButtonReroute.setText(testi.getString("BulkBulkRerouteFrame.reroute"));
        jButtonNew.setText(testi.getString("BulkBulkRerouteFrame.new"));
        jButtonDelete.setText(testi.getString("BulkBulkRerouteFrame.delete"));
        jButtonSaveCsv.setText(testi.getString("BulkBulkRerouteFrame.export"));
        jLabelRules.setText(testi.getString("BulkBulkRerouteFrame.rules"));
        jButtonRenameRule.setText(testi.getString("BulkBulkRerouteFrame.renameRule"));
        jLabelFrom.setText(testi.getString("BulkBulkRerouteFrame.fromStation"));
        jLabelTo.setText(testi.getString("BulkBulkRerouteFrame.toStation"));
        jLabelViaStations.setText(testi.getString("BulkBulkRerouteFrame.viaStations"));
        jButtonAddViaStation.setText(testi.getString("BulkBulkRerouteFrame.addViaStation"));
        jButtonRemoveViaStation.setText(testi.getString("BulkBulkRerouteFrame.removeViaStation"));
        jCheckBoxStrictMatch.setText(testi.getString("BulkBulkRerouteFrame.viaStationsStrictMatch"));
        jLabelFromTracks.setText(testi.getString("BulkBulkRerouteFrame.fromTracks"));
        jLabelFromLines.setText(testi.getString("BulkBulkRerouteFrame.fromLines"));
        jLabelToTracks.setText(testi.getString("BulkBulkRerouteFrame.toTracks"));
        jLabelToLines.setText(testi.getString("BulkBulkRerouteFrame.toLines"));
        jLabelNewPath.setText(testi.getString("BulkBulkRerouteFrame.newPath"));
        jLabelChooseNewPath.setText(testi.getString("BulkBulkRerouteFrame.chooseNewPathStation"));
        // Built with the code type selected now; onTipoCodiceChanged keeps it in step with the
        // selector afterwards.
        edgeRenderer = new EdgeCellRenderer(dataContext, tipoCodiceComboBoxModel.getSelectedItem());
        jListChooseNewPath.setCellRenderer(edgeRenderer);

        // Restores size and position from the same scenario map that close writes with
        // saveWindowState.
        WindowPlacement.restoreWindow(this, settings.getScenarioData("BulkBulkRerouteFrame"));
    }

    /**
     * Builds a three-column grid: the rule panel on the left, a three-row grid with start, end and
     * via panels in the centre, and a two-row grid with the choose-path and new-path panels on the
     * right. Texts set here are placeholders that the constructor overwrites from testi. Each
     * widget listener is a small relay object that receives this frame.
     */
    private void initComponents() {

        jPanelLeft = new JPanel();
        jButtonSaveCsv = new JButton();
        jComboBoxTipiCodice = new JComboBox<>();
        jLabelRules = new JLabel();
        jLabelTipoCodice = new JLabel();
        jScrollPane2 = new JScrollPane();
        jListRules = new JList<>();
        jPanel1 = new JPanel();
        jButtonReroute = new JButton();
        jButtonRenameRule = new JButton();
        jButtonDelete = new JButton();
        jLabelTrainsList = new JLabel();
        jScrollPane1 = new JScrollPane();
        jTextAreaTrainsList = new JTextArea();
        jButtonNew = new JButton();
        jButtonImportFromCsv = new JButton();
        jPanelCenter = new JPanel();
        jPanelFrom = new JPanel();
        jLabelFrom = new JLabel();
        jComboBoxFromStation = new JComboBox<>();
        jLabelSelectedRule = new JLabel();
        jComboBoxFromStopType = new JComboBox<>();
        jPanelFromTracksLines = new JPanel();
        jLabelFromTracks = new JLabel();
        jLabelFromLines = new JLabel();
        jPanel3 = new JPanel();
        jScrollPane4 = new JScrollPane();
        jListFromTracks = new TrackSelectionPanel(this);
        jScrollPane9 = new JScrollPane();
        jListFromLines = new LineSelectionPanel(this);
        jPanelTo = new JPanel();
        jLabelTo = new JLabel();
        jComboBoxToStation = new JComboBox<>();
        jComboBoxToStopType = new JComboBox<>();
        jPanelFromTracksLines1 = new JPanel();
        jLabelToTracks = new JLabel();
        jLabelToLines = new JLabel();
        jPanelToTracksLines = new JPanel();
        jScrollPane10 = new JScrollPane();
        jListToLines = new TrackSelectionPanel(this);
        jScrollPane5 = new JScrollPane();
        jListToTracks = new LineSelectionPanel(this);
        jPanelVia = new JPanel();
        jScrollPane7 = new JScrollPane();
        jTableViaStations = new JTable();
        jComboBoxAddViaStation = new JComboBox<>();
        jButtonRemoveViaStation = new JButton();
        jLabelViaStations = new JLabel();
        jButtonAddViaStation = new JButton();
        jCheckBoxStrictMatch = new JCheckBox();
        jPanelRight = new JPanel();
        jPanelChoosePath = new JPanel();
        jLabelChooseNewPath = new JLabel();
        jScrollPane6 = new JScrollPane();
        jListChooseNewPath = new JList<>();
        jPanelNewPath = new JPanel();
        jLabelNewPath = new JLabel();
        jScrollPane3 = new JScrollPane();
        jTableNewPath = new JTable();

        // DISPOSE_ON_CLOSE frees the window when it is closed; the added listener is given this
        // frame.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new ParentWindowListener(this));
        // One row of three equal columns with 5-pixel gaps, filled in order by the left, centre
        // and right panels.
        getContentPane().setLayout(new GridLayout(1, 3, 5, 5));

        jButtonSaveCsv.setText("sv");
        // The export button's relay receives this frame; onExportCsv performs the export.
        jButtonSaveCsv.addActionListener(new ExportCsvListener(this));

        jComboBoxTipiCodice.setModel(tipoCodiceComboBoxModel);
        // Changing the code type passes through a relay to this frame; onTipoCodiceChanged pushes
        // the new type to every dependent model.
        jComboBoxTipiCodice.addActionListener(new EditorActionRelayB(this));

        jLabelRules.setText("r");

        jLabelTipoCodice.setText("t name");

        jListRules.setModel(rulesModel);
        // Selection changes in the rule list reach this frame through a relay; onRuleSelected
        // rereads the selected rule into the editors.
        jListRules.addListSelectionListener(new EditorSelectionRelayC(this));
        jScrollPane2.setViewportView(jListRules);

        jButtonReroute.setText("rer");
        jButtonReroute.addActionListener(new EditorActionRelayD(this));

        // Flexible container gaps on both sides keep the reroute button centred horizontally in
        // its panel.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonReroute)
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                    .addGap(0, 0, 0)
                    .addComponent(jButtonReroute)
                    .addGap(0, 0, 0))
        );

        jButtonRenameRule.setText("ren");
        jButtonRenameRule.addActionListener(new EditorActionRelayE(this));

        jButtonDelete.setText("del");
        jButtonDelete.addActionListener(new EditorActionRelayF(this));

        jLabelTrainsList.setText("list");

        jTextAreaTrainsList.setColumns(20);
        jTextAreaTrainsList.setRows(5);
        jScrollPane1.setViewportView(jTextAreaTrainsList);

        jButtonNew.setText("n");
        jButtonNew.addActionListener(new EditorActionRelayG(this));

        jButtonImportFromCsv.setText("csv");
        jButtonImportFromCsv.addActionListener(new EditorActionRelayH(this));

        // The left panel stacks, top to bottom, the code-type row, the rules label and list, the
        // row of rule buttons, the train list label and text area, and the reroute panel; only the
        // rules list and the gap before the import button stretch.
        GroupLayout jPanelLeftLayout = new GroupLayout(jPanelLeft);
        jPanelLeft.setLayout(jPanelLeftLayout);
        jPanelLeftLayout.setHorizontalGroup(
            jPanelLeftLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelLeftLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanelLeftLayout.createParallelGroup(Alignment.LEADING)
                        .addComponent(jScrollPane1, Alignment.TRAILING)
                        .addGroup(jPanelLeftLayout.createSequentialGroup()
                            .addComponent(jLabelTipoCodice)
                            .addPreferredGap(ComponentPlacement.UNRELATED)
                            .addComponent(jComboBoxTipiCodice, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addGroup(jPanelLeftLayout.createSequentialGroup()
                            .addComponent(jButtonNew)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jButtonRenameRule)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jButtonDelete)
                            .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jButtonImportFromCsv)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jButtonSaveCsv))
                        .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 338, Short.MAX_VALUE)
                        .addComponent(jPanel1, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(jPanelLeftLayout.createSequentialGroup()
                            .addGroup(jPanelLeftLayout.createParallelGroup(Alignment.LEADING)
                                .addComponent(jLabelTrainsList)
                                .addComponent(jLabelRules))
                            .addGap(0, 0, Short.MAX_VALUE)))
                    .addContainerGap())
        );
        // Vertically the rules list is the only stretching part (default 348), so extra window
        // height goes to the rule list while the train text area keeps its preferred height.
        jPanelLeftLayout.setVerticalGroup(
            jPanelLeftLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelLeftLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanelLeftLayout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jComboBoxTipiCodice, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabelTipoCodice))
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addComponent(jLabelRules)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 348, Short.MAX_VALUE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(jPanelLeftLayout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jButtonImportFromCsv)
                        .addComponent(jButtonNew)
                        .addComponent(jButtonDelete)
                        .addComponent(jButtonSaveCsv)
                        .addComponent(jButtonRenameRule))
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addComponent(jLabelTrainsList)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap())
        );

        getContentPane().add(jPanelLeft);

        // Three equal rows with 5-pixel gaps for the start, end and via panels.
        jPanelCenter.setLayout(new GridLayout(3, 1, 5, 5));

        jLabelFrom.setText("fr");

        jComboBoxFromStation.setModel(localitaProvenienzaComboBoxModel);
        // Selecting a start station reaches onFromStationChanged through this listener; that
        // handler ignores a selection equal to the rule's current start station.
        jComboBoxFromStation.addActionListener(new FromStationListener(this));

        // Larger font so the selected rule's name stands out above the start panel.
        jLabelSelectedRule.setFont(new Font("Tahoma", 0, 14));
        jLabelSelectedRule.setText("sel");

        jComboBoxFromStopType.setModel(stopTypeProvenienzaComboBoxModel);
        // Changing the start stop type reaches onFromStopTypeChanged, which writes it into the
        // selected rule.
        jComboBoxFromStopType.addActionListener(new FromStopTypeListener(this));

        // The caption row uses the same one-row grid as the lists below, so each caption sits
        // above its list.
        jPanelFromTracksLines.setLayout(new GridLayout(1, 0, 5, 0));

        jLabelFromTracks.setText("tr");
        jPanelFromTracksLines.add(jLabelFromTracks);

        jLabelFromLines.setText("ln");
        jPanelFromTracksLines.add(jLabelFromLines);

        jPanel3.setLayout(new GridLayout(1, 0, 5, 0));

        // Start tracks and start lines sit side by side in a one-row grid, tracks on the left.
        jListFromTracks.setModel(binariProvenienzaModel);
        jScrollPane4.setViewportView(jListFromTracks);

        jPanel3.add(jScrollPane4);

        jListFromLines.setModel(lineeProvenienzaModel);
        jScrollPane9.setViewportView(jListFromLines);

        jPanel3.add(jScrollPane9);

        // The start panel places the selected-rule label, then the station and stop-type row, then
        // the captions, then the two lists; only the lists and the stop-type combo stretch.
        GroupLayout jPanelFromLayout = new GroupLayout(jPanelFrom);
        jPanelFrom.setLayout(jPanelFromLayout);
        jPanelFromLayout.setHorizontalGroup(
            jPanelFromLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelFromLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanelFromLayout.createParallelGroup(Alignment.LEADING)
                        .addGroup(jPanelFromLayout.createSequentialGroup()
                            .addComponent(jLabelFrom)
                            .addGap(18, 18, 18)
                            .addComponent(jComboBoxFromStation, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jComboBoxFromStopType, 0, 126, Short.MAX_VALUE))
                        .addGroup(jPanelFromLayout.createSequentialGroup()
                            .addComponent(jLabelSelectedRule)
                            .addGap(0, 0, Short.MAX_VALUE))
                        .addComponent(jPanelFromTracksLines, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jPanel3, GroupLayout.DEFAULT_SIZE, 338, Short.MAX_VALUE))
                    .addContainerGap())
        );
        jPanelFromLayout.setVerticalGroup(
            jPanelFromLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelFromLayout.createSequentialGroup()
                    .addGap(12, 12, 12)
                    .addComponent(jLabelSelectedRule)
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addGroup(jPanelFromLayout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jLabelFrom)
                        .addComponent(jComboBoxFromStation, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jComboBoxFromStopType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jPanelFromTracksLines, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jPanel3, GroupLayout.DEFAULT_SIZE, 112, Short.MAX_VALUE)
                    .addGap(0, 0, 0))
        );

        jPanelCenter.add(jPanelFrom);

        jLabelTo.setText("t");

        jComboBoxToStation.setModel(localitaDestinazioneComboBoxModel);
        // Selecting an end station reaches onToStationChanged, which ignores a selection equal to
        // the rule's current end station.
        jComboBoxToStation.addActionListener(new ToStationListener(this));

        jComboBoxToStopType.setModel(stopTypeDestinazioneComboBoxModel);
        // Changing the end stop type reaches onToStopTypeChanged.
        jComboBoxToStopType.addActionListener(new ToStopTypeListener(this));

        jPanelFromTracksLines1.setLayout(new GridLayout(1, 0, 5, 0));

        jLabelToTracks.setText("tr");
        jPanelFromTracksLines1.add(jLabelToTracks);

        jLabelToLines.setText("ln");
        jPanelFromTracksLines1.add(jLabelToLines);

        jPanelToTracksLines.setLayout(new GridLayout(1, 0, 5, 0));

        // The left scroll pane of the end panel shows the end tracks model and the right one the
        // end lines model, matching the captions above them.
        jListToLines.setModel(binariDestinazioneModel);
        jScrollPane10.setViewportView(jListToLines);

        jPanelToTracksLines.add(jScrollPane10);

        jListToTracks.setModel(lineeDestinazioneModel);
        jScrollPane5.setViewportView(jListToTracks);

        jPanelToTracksLines.add(jScrollPane5);

        // The end panel mirrors the start panel without a selected-rule label; its top gap of 24
        // stands in for that label's height.
        GroupLayout jPanelToLayout = new GroupLayout(jPanelTo);
        jPanelTo.setLayout(jPanelToLayout);
        jPanelToLayout.setHorizontalGroup(
            jPanelToLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelToLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanelToLayout.createParallelGroup(Alignment.LEADING)
                        .addGroup(jPanelToLayout.createSequentialGroup()
                            .addComponent(jLabelTo)
                            .addGap(18, 18, 18)
                            .addComponent(jComboBoxToStation, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jComboBoxToStopType, 0, 130, Short.MAX_VALUE))
                        .addComponent(jPanelFromTracksLines1, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jPanelToTracksLines, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                    .addContainerGap())
        );
        jPanelToLayout.setVerticalGroup(
            jPanelToLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelToLayout.createSequentialGroup()
                    .addGap(24, 24, 24)
                    .addGroup(jPanelToLayout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jLabelTo)
                        .addComponent(jComboBoxToStation, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jComboBoxToStopType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jPanelFromTracksLines1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jPanelToTracksLines, GroupLayout.DEFAULT_SIZE, 117, Short.MAX_VALUE)
                    .addContainerGap())
        );

        jPanelCenter.add(jPanelTo);

        // Multiple-interval selection lets onRemoveViaStation remove several selected via stations
        // at once.
        jTableViaStations.setModel(viaStationsTableModel);
        jTableViaStations.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        jScrollPane7.setViewportView(jTableViaStations);

        jComboBoxAddViaStation.setModel(viaStationModel);

        jButtonRemoveViaStation.setText("rm");
        // Removing reads the via table's selected rows and is handled by onRemoveViaStation.
        jButtonRemoveViaStation.addActionListener(new RemoveViaStationListener(this));

        jLabelViaStations.setText("v");

        jButtonAddViaStation.setText("ad");
        // Adding takes the station picked in jComboBoxAddViaStation and is handled by
        // onAddViaStation.
        jButtonAddViaStation.addActionListener(new AddViaStationListener(this));

        jCheckBoxStrictMatch.setText("strict");
        // Toggling strict matching is handled by onStrictMatchChanged, which stores the checkbox
        // state on the selected rule.
        jCheckBoxStrictMatch.addActionListener(new StrictMatchListener(this));

        // The via panel puts the caption and strict-match checkbox on top, the via table in the
        // middle, and the add combo with add and remove buttons at the bottom.
        GroupLayout jPanelViaLayout = new GroupLayout(jPanelVia);
        jPanelVia.setLayout(jPanelViaLayout);
        jPanelViaLayout.setHorizontalGroup(
            jPanelViaLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelViaLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanelViaLayout.createParallelGroup(Alignment.LEADING)
                        .addComponent(jScrollPane7, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                        .addGroup(jPanelViaLayout.createSequentialGroup()
                            .addComponent(jComboBoxAddViaStation, GroupLayout.PREFERRED_SIZE, 162, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jButtonAddViaStation)
                            .addPreferredGap(ComponentPlacement.RELATED, 80, Short.MAX_VALUE)
                            .addComponent(jButtonRemoveViaStation))
                        .addGroup(jPanelViaLayout.createSequentialGroup()
                            .addComponent(jLabelViaStations)
                            .addGap(18, 18, 18)
                            .addComponent(jCheckBoxStrictMatch)
                            .addGap(0, 0, Short.MAX_VALUE)))
                    .addContainerGap())
        );
        jPanelViaLayout.setVerticalGroup(
            jPanelViaLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelViaLayout.createSequentialGroup()
                    .addGap(0, 0, 0)
                    .addGroup(jPanelViaLayout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jLabelViaStations)
                        .addComponent(jCheckBoxStrictMatch))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jScrollPane7, GroupLayout.DEFAULT_SIZE, 128, Short.MAX_VALUE)
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addGroup(jPanelViaLayout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jComboBoxAddViaStation, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jButtonRemoveViaStation)
                        .addComponent(jButtonAddViaStation))
                    .addContainerGap())
        );

        jPanelCenter.add(jPanelVia);

        getContentPane().add(jPanelCenter);

        // Two equal rows: candidate edges on top and the path built so far below.
        jPanelRight.setLayout(new GridLayout(2, 1, 5, 5));

        jLabelChooseNewPath.setText("v");

        // Single selection, because a double click or Enter appends exactly the selected edge to
        // the rule's path.
        jListChooseNewPath.setModel(edgesToAddModel);
        jListChooseNewPath.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jListChooseNewPath.addMouseListener(new ParentMouseClickListener(this));
        jListChooseNewPath.addKeyListener(new ParentKeyListener(this));
        jScrollPane6.setViewportView(jListChooseNewPath);

        // The candidate list stretches to fill its panel; the 38-pixel top gap lines its caption
        // up with the centre column.
        GroupLayout jPanelChoosePathLayout = new GroupLayout(jPanelChoosePath);
        jPanelChoosePath.setLayout(jPanelChoosePathLayout);
        jPanelChoosePathLayout.setHorizontalGroup(
            jPanelChoosePathLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelChoosePathLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanelChoosePathLayout.createParallelGroup(Alignment.LEADING)
                        .addComponent(jScrollPane6, GroupLayout.DEFAULT_SIZE, 338, Short.MAX_VALUE)
                        .addGroup(jPanelChoosePathLayout.createSequentialGroup()
                            .addComponent(jLabelChooseNewPath)
                            .addGap(0, 0, Short.MAX_VALUE)))
                    .addContainerGap())
        );
        jPanelChoosePathLayout.setVerticalGroup(
            jPanelChoosePathLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelChoosePathLayout.createSequentialGroup()
                    .addGap(38, 38, 38)
                    .addComponent(jLabelChooseNewPath)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jScrollPane6, GroupLayout.DEFAULT_SIZE, 242, Short.MAX_VALUE)
                    .addGap(0, 0, 0))
        );

        jPanelRight.add(jPanelChoosePath);

        jLabelNewPath.setText("v");

        // A double click on a row of this table is handled by onNewPathMouse, which cuts the path
        // at that row.
        jTableNewPath.setModel(edgesAddedModel);
        jTableNewPath.addMouseListener(new ParentMouseClickListenerAlt(this));
        jScrollPane3.setViewportView(jTableNewPath);

        GroupLayout jPanelNewPathLayout = new GroupLayout(jPanelNewPath);
        jPanelNewPath.setLayout(jPanelNewPathLayout);
        jPanelNewPathLayout.setHorizontalGroup(
            jPanelNewPathLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanelNewPathLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanelNewPathLayout.createParallelGroup(Alignment.LEADING)
                        .addComponent(jScrollPane3, GroupLayout.DEFAULT_SIZE, 338, Short.MAX_VALUE)
                        .addGroup(jPanelNewPathLayout.createSequentialGroup()
                            .addComponent(jLabelNewPath)
                            .addGap(0, 0, Short.MAX_VALUE)))
                    .addContainerGap())
        );
        jPanelNewPathLayout.setVerticalGroup(
            jPanelNewPathLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, jPanelNewPathLayout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(jLabelNewPath)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jScrollPane3, GroupLayout.DEFAULT_SIZE, 258, Short.MAX_VALUE)
                    .addContainerGap())
        );

        jPanelRight.add(jPanelNewPath);

        getContentPane().add(jPanelRight);

        // Sizes the frame to the preferred sizes of the layout; the constructor may then resize it
        // from the saved placement.
        pack();
    }

    /**
     * Lets the user pick one CSV file and loads its rules into the rule model with the selected
     * code type. The directory of the chosen file is stored in the scenario map so the next import
     * or export opens there.
     */
    void importRulesFromCsv(ActionEvent evt) {
        JFileChooser chooser = new JFileChooser();
        chooser.setMultiSelectionEnabled(false);
        chooser.setFileFilter(new SimpleFileFilter(".csv"));
        // A stored directory is used only if it still exists and is a directory; otherwise the
        // chooser opens at its own default.
        if (settings.getScenarioData("BulkBulkRerouteFrame").containsKey("DefaultDirectoryPath")) {
            File pathLocation = new File((String) settings.getScenarioData("BulkBulkRerouteFrame").get("DefaultDirectoryPath"));
            if (pathLocation.exists() && pathLocation.isDirectory()) {
                chooser.setCurrentDirectory(pathLocation);
            }
        }
        // Cancelling or closing the chooser leaves rules and stored directory unchanged.
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        // The directory is stored before loading, so it is kept even when the load then fails.
        settings.getScenarioData("BulkBulkRerouteFrame").put("DefaultDirectoryPath", chooser.getSelectedFile().getParentFile().getAbsolutePath());
        try {
            // loadRules returns the duplicates it found; an empty list means the file was loaded
            // without duplicates.
            List<RulePair> duplicates = rulesModel.loadRules(dataContext, tipoCodiceComboBoxModel.getSelectedItem(), chooser.getSelectedFile());
            if (!duplicates.isEmpty()) {
                // One line per duplicate as rule name, dash, name; for two duplicates the text is
                // "R1 - X" and "R2 - Y" joined by a newline.
                String duplicateNames = "";
                for (RulePair duplicate : duplicates) {
                    if (!duplicateNames.isEmpty()) {
                        duplicateNames += "\n";
                    }
                    duplicateNames += duplicate.getRuleName() + " - " + duplicate.getName();
                }
                Dialogs.showMessageWithType(this, duplicateNames, testi.getString("BulkBulkRerouteFrame.warning"), Dialogs.WARNING_MESSAGE_TYPE);
                // With duplicates reported, the method returns before refreshRuleView, so the
                // editors are not reread here.
                return;
            }
        } catch (RerouteException e) {
            // A RerouteException from loading is shown with its own message as an error.
            Dialogs.showMessageWithType(this, e.getMessage(), testi.getString("BulkBulkRerouteFrame.error"), Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }
        // Rereads the selected rule so the editors match the model after the load.
        refreshRuleView();
    }

    void onWindowClosing(WindowEvent evt) {
        close();
    }

    /**
     * Rerouting needs at least one rule in the model. The selected rules, possibly an empty list,
     * go to RerouteChoiceDialog; rerouteRules treats a null list as every rule.
     */
    void onReroute(ActionEvent evt) {
        if (rulesModel.getRules() != null && !rulesModel.getRules().isEmpty()) {
            new RerouteChoiceDialog(this, jListRules.getSelectedValuesList()).setVisible(true);
        } else {
            Dialogs.showMessageWithType(this, testi.getString("BulkBulkRerouteFrame.noRuleDefined"), testi.getString("BulkBulkRerouteFrame.error"), Dialogs.ERROR_MESSAGE_TYPE);
        }
    }

    /**
     * Applies rules to the trains and families named in the train text area. Rules whose path does
     * not reach its end are left out, with a confirmation when some are dropped. Each rule is run
     * first over single trains, then over families, inside one change group of the timetable, and
     * every outcome is counted and reported in a summary dialog.
     */
    void rerouteRules(List<Rule> givenRules) {
        List<Rule> rules = new ArrayList<>();
        List<Rule> discardedRules = new ArrayList<>();
        String discardedRulesName = "";
        // A null argument means every rule in the model; an empty list means no rules, which leads
        // to the error below.
        for (Rule rule : givenRules != null ? givenRules : rulesModel.getRules()) {
            if (rule.reachesEnd(dataContext)) {
                rules.add(rule);
            } else {
                discardedRules.add(rule);
                // Names of dropped rules are joined with ", ", e.g. "A" then "B" gives "A, B".
                discardedRulesName += (!discardedRulesName.isEmpty() ? ", " : "") + rule.getName();
            }
        }
        // With no rule reaching its end there is nothing to apply, so the method stops before
        // touching the timetable.
        if (rules.isEmpty()) {
            Dialogs.showMessage(this, testi.getString("BulkBulkRerouteFrame.noValidReroutingRuleFound"), Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }
        // When some rules were dropped the user must confirm before the valid ones are applied;
        // any answer other than OK stops here.
        if (!discardedRules.isEmpty() && Dialogs.askYesNo(this, MessageFormat.format(testi.getString("BulkBulkRerouteFrame.invalidReroutingRulesSelected"), discardedRulesName),
                testi.getString("BulkBulkRerouteFrame.warning"), Dialogs.INPUT_TYPE) != Dialogs.OK_RESULT) {
            return;
        }
        List<String> messages = new ArrayList<>();
        // Splits the text area into single trains and family ids; see collectTrainSelection.
        Pair<Set<TrenoRiferimento>, Set<Integer>> trainSelection = collectTrainSelection();
        Set<TrenoRiferimento> trains = trainSelection.getFirst();
        Set<Integer> familyIds = trainSelection.getSecond();
        int total = 0;
        int ok = 0;
        // Every change made by the loops below falls between beginGroup and endGroup of the same
        // change manager, bracketing the whole bulk edit as one group.
        dataContext.getGestoreModifiche().beginGroup();
        for (Rule rule : rules) {
            for (TrenoRiferimento train : trains) {
                // One rule and one single train can yield several segments, each applied and
                // counted on its own.
                List<RerouteSegment> baseOutcome = rule.buildCoursePath(dataContext, train);
                for (RerouteSegment reroute : baseOutcome) {
                    // Counted before applying, so total includes outcomes that fail or throw. With
                    // 3 valid rules, 2 single trains giving one segment each and 1 family giving
                    // one outcome, total is 3×2 + 3×1 = 9.
                    total++;
                    try {
                        // APPLIED adds to ok, FAILED adds a message with rule name and train
                        // number; NOT_NEEDED adds neither.
                        switch (reroute.applyReroute(rule, dataContext)) {
                        //nulla da fare se non_necessario
                        case APPLIED:
                            ok++;
                            break;
                        case FAILED:
                            messages.add(MessageFormat.format(testi.getString("BulkBulkRerouteFrame.infeasibleReroute"), rule.getName(), dataContext.getTreni().getNumeroTreno(train)));
                            break;
                        case NOT_NEEDED:
                            System.out.println("");
                            break;
                        }
                    } catch (TrenoCorrispondenzaException | ErroreFamigliaNonValida | ErroreRango | ErroreParametro e) {
                        messages.add(MessageFormat.format(testi.getString("BulkBulkRerouteFrame.rerouteException"), rule.getName(), dataContext.getTreni().getNumeroTreno(train), e.getMessage()));
                    }
                }
            }
        }
        // Families are run after all single trains, with buildPath taking the family id and
        // messages naming the family number.
        for (Rule rule : rules) {
            for (Integer family : familyIds) {
                List<IdRerouteOutcome> outcomes = rule.buildPath(dataContext, family);
                for (IdRerouteOutcome reroute : outcomes) {
                    total++;
                    try {
                        switch (reroute.applyReroute(rule, dataContext)) {
                        //nulla da fare se non_necessario
                        case APPLIED:
                            ok++;
                            break;
                        case FAILED:
                            messages.add(MessageFormat.format(testi.getString("BulkBulkRerouteFrame.infeasibleReroute"),
                                    rule.getName(), dataContext.getFamiglie().getNumeroFamiglia(family)));
                            break;
                        case NOT_NEEDED:
                            System.out.println("");
                            break;
                        }
                    } catch (TrenoCorrispondenzaException | ErroreFamigliaNonValida | ErroreRango | ErroreParametro e) {
                        messages.add(MessageFormat.format(testi.getString("BulkBulkRerouteFrame.rerouteException"), rule.getName(),
                                dataContext.getFamiglie().getNumeroFamiglia(family), e.getMessage()));
                    }
                }
            }
        }
        // Closes the change group opened before the loops.
        dataContext.getGestoreModifiche().endGroup();
        // Messages are joined one per line; past 20 the rest are summed up. With 25 messages the
        // text holds the first 20 and then the andNOtherMessages line with 5; with exactly 21 the
        // limit does not apply and all 21 are listed.
        if (!messages.isEmpty()) {
            String fullMessage = "";
            int count = 0;
            for (String message : messages) {
                if (count == 20 && messages.size() > 21) {
                    fullMessage += "\n"
                            + MessageFormat.format(testi.getString("BulkBulkRerouteFrame.andNOtherMessages"), messages.size() - count);
                    break;
                }
                if (!fullMessage.isEmpty()) {
                    fullMessage += "\n";
                }
                fullMessage += message;
                count++;
            }
            // Each outcome adds at most one message, so equality with total means every outcome
            // failed or threw and the dialog is an error; otherwise it is a warning.
            if (messages.size() == total) {
                Dialogs.showMessageWithType(this, MessageFormat.format(testi.getString("BulkBulkRerouteFrame.rerouteErrorMessage"), fullMessage), testi.getString("BulkBulkRerouteFrame.error"), Dialogs.ERROR_MESSAGE_TYPE);
            } else {
                Dialogs.showMessageWithType(this, MessageFormat.format(testi.getString("BulkBulkRerouteFrame.rerouteWarningMessage"), fullMessage), testi.getString("BulkBulkRerouteFrame.warning"), Dialogs.WARNING_MESSAGE_TYPE);
            }
        } else {
            // With no message the summary shows total and ok; when no train or family matched,
            // both are 0.
            Dialogs.showMessageWithType(this, MessageFormat.format(testi.getString("BulkBulkRerouteFrame.rerouteCompleted"), total, ok), testi.getString("BulkBulkRerouteFrame.done"), Dialogs.INFORMATION_MESSAGE_TYPE);
        }
    }

    /**
     * Reads the train text area and returns single trains in the first set and family ids in the
     * second. Any matched train that is not a single train is moved to the families set through
     * its family id, and families named directly by number are added too. HashSets remove repeats,
     * so a family reached both ways appears once.
     */
    private Pair<Set<TrenoRiferimento>, Set<Integer>> collectTrainSelection() {
        Set<TrenoRiferimento> trains = new HashSet<>();
        Set<Integer> familyIds = new HashSet<>();
        trains.addAll(dataContext.getTreni().getIDTrenoDaNumeroGlobMultiplo(jTextAreaTrainsList.getText()));
        // Removals are gathered and applied after the loop, since removing from the set while
        // iterating over it would throw ConcurrentModificationException.
        Set<TrenoRiferimento> trainsToRemove = new HashSet<>();
        for (TrenoRiferimento train : trains) {
            if (!train.isTrenoSingolo()) {
                trainsToRemove.add(train);
                familyIds.add(train.getIDFamiglia());
            }
        }
        trains.removeAll(trainsToRemove);
        // Family numbers are matched against the same text, so a line can select trains and
        // families at once.
        familyIds.addAll(dataContext.getFamiglie().getIdFamiglieByNumeri(jTextAreaTrainsList.getText()));
        return new Pair<>(trains, familyIds);
    }

    /**
     * Deletes the selected rules after a confirmation whose text depends on the number selected,
     * then clears the selection and rereads the editors.
     */
    void onDeleteRule(ActionEvent evt) {
        // Nothing selected means nothing to delete, and no dialog is shown.
        if (jListRules.getSelectedIndices().length == 0 || jListRules.getSelectedIndex() == -1) {
            return;
        }
        String confirmMessage;
        // One rule gets the single-delete text; more get the plural text with the count, e.g. 3.
        if (jListRules.getSelectedIndices().length == 1) {
            confirmMessage = testi.getString("BulkBulkRerouteFrame.confirmSingleDeleteMessage");
        } else {
            confirmMessage = MessageFormat.format(testi.getString("BulkBulkRerouteFrame.confirmDeleteMessage"), jListRules.getSelectedIndices().length);
        }
        if (Dialogs.askYesNo(this, confirmMessage, testi.getString("BulkBulkRerouteFrame.confirmDeleteTitle"), Dialogs.INPUT_TYPE) != Dialogs.OK_RESULT) {
            return;
        }
        rulesModel.setRules(jListRules.getSelectedValuesList());
        // Clearing the selection makes refreshRuleView show the empty state.
        jListRules.getSelectionModel().clearSelection();
        refreshRuleView();
    }

    /**
     * Asks for a name and creates a rule with it, trimmed. A cancelled prompt returns null and an
     * empty answer is ignored. Names are compared case-insensitively after trimming, so "Main" is
     * refused when " main" exists.
     */
    final void onNewRule(ActionEvent evt) {
        String newName;
        if ((newName = Dialogs.promptTextWithInitial(this, testi.getString("BulkBulkRerouteFrame.newName"), "")) == null) {
            return;
        }
        if (newName.isEmpty()) {
            return;
        }

        for (Rule rule : rulesModel.getRules()) {
            if (rule.getName().toLowerCase().trim().equals(newName.toLowerCase().trim())) {
                Dialogs.showMessage(this, testi.getString("BulkBulkRerouteFrame.ruleNameAlreadyExists"), Dialogs.ERROR_MESSAGE_TYPE);
                return;
            }
        }
        rulesModel.createRule(newName.trim());
    }

    /**
     * Any selection change rereads the rule into the editors.
     */
    void onRuleSelected(ListSelectionEvent evt) {
        refreshRuleView();
    }

    /**
     * Sets the selected-rule label, using the noSelectedRule text when nothing is selected, then
     * fills every editor from the rule through showRule.
     */
    void refreshRuleView() {
        Rule selectedRule = getSelectedRule();
        if (selectedRule == null) {
            jLabelSelectedRule.setText(MessageFormat.format(testi.getString("BulkBulkRerouteFrame.selectedRule"), testi.getString("BulkBulkRerouteFrame.noSelectedRule")));
        } else {
            jLabelSelectedRule.setText(MessageFormat.format(testi.getString("BulkBulkRerouteFrame.selectedRule"), selectedRule.getName()));
        }
        showRule(selectedRule);
    }

    /**
     * With several rules selected this returns the first selected one, so the editors show that
     * rule.
     */
    private Rule getSelectedRule() {
        return jListRules.getSelectedValue();
    }

    /**
     * Copies a rule into all editing widgets, or with null resets every widget to its empty state
     * and disables it.
     */
    private void showRule(Rule selectedRule) {
        if (selectedRule == null) {
            // Id -1 selects the no-selection entry in both station combos.
            localitaProvenienzaComboBoxModel.selectById(-1);
            stopTypeProvenienzaComboBoxModel.selectFirst();
            binariProvenienzaModel.clearTracks();
            binariDestinazioneModel.clearTracks();
            lineeProvenienzaModel.clearLines();
            lineeDestinazioneModel.clearLines();
            localitaDestinazioneComboBoxModel.selectById(-1);
            stopTypeDestinazioneComboBoxModel.selectFirst();
            jComboBoxFromStation.setEnabled(false);
            jComboBoxFromStopType.setEnabled(false);
            jComboBoxToStation.setEnabled(false);
            jComboBoxToStopType.setEnabled(false);
            jComboBoxAddViaStation.setEnabled(false);
            // The strict-match box is unticked and disabled, so it shows no stale state when no
            // rule is selected.
            jCheckBoxStrictMatch.setSelected(false);
            jCheckBoxStrictMatch.setEnabled(false);
            jButtonAddViaStation.setEnabled(false);
            jButtonRemoveViaStation.setEnabled(false);
            viaStationsTableModel.setRule(null);
            viaStationModel.selectFirst();
            edgesAddedModel.clear();
            edgesToAddModel.clear();
        } else {
            // A rule without a start node shows the no-selection entry; the end side below follows
            // the same rule.
            localitaProvenienzaComboBoxModel.selectById(selectedRule.getStartNode() == null ? -1 : selectedRule.getStartNode().getIndex());
            if (selectedRule.getStartNode() != null) {
                stopTypeProvenienzaComboBoxModel.selectStopType(selectedRule.getStartNode().getStopType());
            } else {
                stopTypeProvenienzaComboBoxModel.selectFirst();
            }
            // A stop type can be chosen only once the side has a node; the station combos
            // themselves are always enabled for a selected rule.
            jComboBoxFromStopType.setEnabled(selectedRule.hasStartNode());
            // The boolean picks the side: true loads the start side, false the end side.
            binariProvenienzaModel.loadTracksFor(dataContext, selectedRule, true, tipoCodiceComboBoxModel.getSelectedItem());
            binariDestinazioneModel.loadTracksFor(dataContext, selectedRule, false, tipoCodiceComboBoxModel.getSelectedItem());
            lineeProvenienzaModel.loadLinesFor(dataContext, selectedRule, true, tipoCodiceComboBoxModel.getSelectedItem());
            lineeDestinazioneModel.loadLinesFor(dataContext, selectedRule, false, tipoCodiceComboBoxModel.getSelectedItem());
            localitaDestinazioneComboBoxModel.selectById(selectedRule.getEndNode() == null ? -1 : selectedRule.getEndNode().getIndex());
            if (selectedRule.getEndNode() != null) {
                stopTypeDestinazioneComboBoxModel.selectStopType(selectedRule.getEndNode().getStopType());
            } else {
                stopTypeDestinazioneComboBoxModel.selectFirst();
            }
            jComboBoxToStopType.setEnabled(selectedRule.hasEndNode());
            jComboBoxFromStation.setEnabled(true);
            jComboBoxToStation.setEnabled(true);
            jComboBoxAddViaStation.setEnabled(true);
            jButtonAddViaStation.setEnabled(true);
            jButtonRemoveViaStation.setEnabled(true);
            viaStationsTableModel.setRule(selectedRule);
            jCheckBoxStrictMatch.setEnabled(true);
            jCheckBoxStrictMatch.setSelected(selectedRule.isStrictMatch());
            // The candidate edges and the built path are recomputed last, after the rule's nodes
            // are in the widgets.
            refreshEdgesToAdd();
            refreshEdgesAdded();
        }
    }

    /**
     * Writes every rule to a CSV file with the selected code type. Rules whose path does not reach
     * its end are named in a warning that must be confirmed before the file dialog opens. A
     * missing .csv suffix is added, and an existing file is overwritten only after a yes answer.
     */
    final void onExportCsv(ActionEvent evt) {
        String discardedRulesName = "";
        // The names of rules not reaching their end are joined with ", " for the warning.
        for (Rule rule : rulesModel.getRules()) {
            if (!rule.reachesEnd(dataContext)) {
                if (!discardedRulesName.isEmpty()) {
                    discardedRulesName += ", ";
                }
                discardedRulesName += rule.getName();
            }
        }
        if (!discardedRulesName.isEmpty()) {
            if (Dialogs.askYesNo(this, MessageFormat.format(testi.getString("BulkBulkRerouteFrame.invalidRulesWarning"), discardedRulesName),
                    testi.getString("BulkBulkRerouteFrame.warning"), Dialogs.INPUT_TYPE) != Dialogs.OK_RESULT) {
                return;
            }
        }
        JFileChooser chooser = new JFileChooser();
        chooser.setMultiSelectionEnabled(false);
        chooser.setFileFilter(new SimpleFileFilter(".csv"));
        // Opens at the directory stored by the last import or export, if it still exists.
        if (settings.getScenarioData("BulkBulkRerouteFrame").containsKey("DefaultDirectoryPath")) {
            File pathLocation = new File((String) settings.getScenarioData("BulkBulkRerouteFrame").get("DefaultDirectoryPath"));
            if (pathLocation.exists() && pathLocation.isDirectory()) {
                chooser.setCurrentDirectory(pathLocation);
            }
        }
        if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        // The stored directory is taken from the chosen file before the suffix is added; both
        // files share the same parent.
        settings.getScenarioData("BulkBulkRerouteFrame").put("DefaultDirectoryPath", chooser.getSelectedFile().getParentFile().getAbsolutePath());
        File selectedFile = chooser.getSelectedFile();
        // endsWith is case-sensitive: "rules" becomes "rules.csv", and "rules.CSV" becomes
        // "rules.CSV.csv".
        if (!selectedFile.getName().endsWith(".csv")) {
            selectedFile = new File(chooser.getSelectedFile().getAbsolutePath() + ".csv");
        }
        // The overwrite check uses the name after the suffix was added.
        if (selectedFile.exists()) {
            if (Dialogs.askYesNo(this, testi.getString("BulkBulkRerouteFrame.confirmOverwriteFile"), "", Dialogs.YES_NO_OPTION_TYPE) != Dialogs.YES_RESULT) {
                return;
            }
        }
        // Any exception from saving is shown with its message and the success dialog is skipped.
        try {
            rulesModel.saveRules(dataContext, tipoCodiceComboBoxModel.getSelectedItem(), selectedFile);
        } catch (Exception e) {
            Dialogs.showMessageWithType(this, e.getMessage(), testi.getString("BulkBulkRerouteFrame.error"), Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }
        Dialogs.showMessageWithType(this, testi.getString("BulkBulkRerouteFrame.exportCompleted"), testi.getString("BulkBulkRerouteFrame.done"), Dialogs.INFORMATION_MESSAGE_TYPE);
    }

    /**
     * Renames the one selected rule. An unchanged name (compared after trimming, case-sensitively)
     * does nothing. Other rules are compared case-insensitively after trimming, so renaming "Main"
     * to "main" goes ahead, while renaming to "Branch" is refused if "branch " exists. The name is
     * stored as typed.
     */
    final void onRenameRule(ActionEvent evt) {
        if (jListRules.getSelectedIndices().length != 1) {
            Dialogs.showMessage(this, testi.getString("BulkBulkRerouteFrame.renameRuleSelectOne"), Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }
        Rule rule = jListRules.getSelectedValue();
        String newName;
        if ((newName = Dialogs.promptTextWithInitial(this, testi.getString("BulkBulkRerouteFrame.newName"), rule.getName())) == null) {
            return;
        }
        if (newName.isEmpty() || rule.getName().trim().equals(newName.trim())) {
            return;
        }

        // The rule being renamed is skipped, so its own current name never counts as a clash.
        for (Rule other : rulesModel.getRules()) {
            if (other.equals(rule)) {
                continue;
            }
            if (other.getName().toLowerCase().trim().equals(newName.toLowerCase().trim())) {
                Dialogs.showMessage(this, testi.getString("BulkBulkRerouteFrame.ruleNameAlreadyExists"), Dialogs.ERROR_MESSAGE_TYPE);
                return;
            }
        }
        rulesModel.renameRule(rule, newName);
        // Only the label is updated; the other editors are not reread.
        jLabelSelectedRule.setText(MessageFormat.format(testi.getString("BulkBulkRerouteFrame.selectedRule"), newName));
    }

    /**
     * Writes the chosen start station into the selected rule, reloads the start tracks and lines,
     * drops the path built from the old start and rereads the rule.
     */
    final void onFromStationChanged(ActionEvent evt) {
        Rule selectedRule = getSelectedRule();
        if (selectedRule == null) {
            return;
        }
        // A selection equal to the rule's current start station changes nothing, so the path built
        // from it is kept.
        if (selectedRule.getStartNode() != null && selectedRule.getStartNode().getIndex() == localitaProvenienzaComboBoxModel.getSelectedId()) {
            return;
        }
        rulesModel.setRuleStartLocality(selectedRule, localitaProvenienzaComboBoxModel.getSelectedId());
        binariProvenienzaModel.loadTracksFor(dataContext, selectedRule, true, tipoCodiceComboBoxModel.getSelectedItem());
        lineeProvenienzaModel.loadLinesFor(dataContext, selectedRule, true, tipoCodiceComboBoxModel.getSelectedItem());
        // The path hangs off the start node, so clearing its next edge empties the chain that
        // refreshEdgesAdded walks.
        selectedRule.getStartNode().setNextReroute(null);
        refreshEdgesToAdd();
        // The new-path table is emptied to match the cleared chain.
        edgesAddedModel.clear();
        refreshRuleView();
    }

    /**
     * Lists the edges leaving the station at the current chain end; with no selected rule or no
     * chain end the list is emptied.
     */
    private void refreshEdgesToAdd() {
        if (getSelectedRule() == null || getSelectedRule().findChainEnd() == null) {
            edgesToAddModel.clear();
        } else {
            edgesToAddModel.setEdges(findEdgesFrom(getSelectedRule().findChainEnd().getIndex()));
        }
    }

    /**
     * Collects the edges whose start locality is idStation, keyed by their description under the
     * selected code type. The TreeMap sorts them by description ignoring case, and edges with
     * equal descriptions, such as "Line A" and "line a", collapse into the one met last.
     */
    private List<RerouteEdge> findEdgesFrom(int idStation) {
        Map<String, RerouteEdge> uniqueMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (DatiArco edge : dataContext.getInfrastructure().getArchi().values()) {
            if (edge.idLocalitaProvenienza == idStation) {
                // One RerouteEdge gives the description key and a second one with the same arc id
                // is stored as the value.
                uniqueMap.put(new RerouteEdge(edge.idArco).describe(dataContext, tipoCodiceComboBoxModel.getSelectedItem()), new RerouteEdge(edge.idArco));
            }
        }
        // Returned in description order, since the TreeMap iterates by key.
        return new ArrayList<>(uniqueMap.values());
    }

    /**
     * Writes the chosen end station into the selected rule and reloads the end tracks and lines.
     * The built path is kept, but its label is recomputed because completeness is judged against
     * the end node.
     */
    final void onToStationChanged(ActionEvent evt) {
        Rule selectedRule = getSelectedRule();
        if (selectedRule == null) {
            return;
        }
        // A selection equal to the rule's current end station changes nothing.
        if (selectedRule.getEndNode() != null && selectedRule.getEndNode().getIndex() == localitaDestinazioneComboBoxModel.getSelectedId()) {
            return;
        }
        rulesModel.setRuleEndLocality(selectedRule, localitaDestinazioneComboBoxModel.getSelectedId());
        binariDestinazioneModel.loadTracksFor(dataContext, selectedRule, false, tipoCodiceComboBoxModel.getSelectedItem());
        lineeDestinazioneModel.loadLinesFor(dataContext, selectedRule, false, tipoCodiceComboBoxModel.getSelectedItem());
        refreshNewPathLabel();
        refreshRuleView();
    }

    /**
     * Appends the station chosen in the via picker to the selected rule with any stop type, any
     * track, no line and any interpolation; each field can then be edited in the via table.
     */
    final void onAddViaStation(ActionEvent evt) {
        Rule rule = getSelectedRule();
        if (rule == null) {
            return;
        }
        rule.addVia(viaStationModel.getSelectedId(), StopType.ANY, TrackChoice.anyTrack(), null, InterpolationType.ANY);
        // The via table holds its own row list, so it is rebuilt after the rule changes.
        viaStationsTableModel.rebuildStations();
        refreshRuleView();
    }

    /**
     * Removes every via station whose row is selected in the via table, then rebuilds the table
     * and rereads the rule.
     */
    final void onRemoveViaStation(ActionEvent evt) {
        Rule rule = getSelectedRule();
        if (rule == null) {
            return;
        }
        Set<ViaStation> toRemove = new HashSet<>();
        for (int index : jTableViaStations.getSelectedRows()) {
            ViaStation selected = viaStationsTableModel.getStationAt(index);
            if (selected == null) {
                // If any selected row has no station the method returns before removing anything,
                // so a partial removal does not happen.
                return;
            }
            // Stations are gathered first and removed afterwards, so row indices stay valid while
            // they are read.
            toRemove.add(selected);
        }
        for (ViaStation viaStation : toRemove) {
            rule.removeVia(viaStation);
        }
        viaStationsTableModel.rebuildStations();
        refreshRuleView();
    }

    /**
     * Pushes the new code type to every model and renderer that shows codes, then recomputes the
     * candidate edges.
     */
    final void onTipoCodiceChanged(ActionEvent evt) {
        localitaProvenienzaComboBoxModel.setTipoCodice(tipoCodiceComboBoxModel.getSelectedItem());
        localitaDestinazioneComboBoxModel.setTipoCodice(tipoCodiceComboBoxModel.getSelectedItem());
        binariProvenienzaModel.setCodice(tipoCodiceComboBoxModel.getSelectedItem());
        binariDestinazioneModel.setCodice(tipoCodiceComboBoxModel.getSelectedItem());
        lineeProvenienzaModel.setCodice(tipoCodiceComboBoxModel.getSelectedItem());
        lineeDestinazioneModel.setCodice(tipoCodiceComboBoxModel.getSelectedItem());
        viaStationModel.setTipoCodice(tipoCodiceComboBoxModel.getSelectedItem());
        viaStationsTableModel.setTipoCodice(tipoCodiceComboBoxModel.getSelectedItem());
        edgeRenderer.setTipoCodice(tipoCodiceComboBoxModel.getSelectedItem());
        // Candidate edges are keyed and sorted by a description that depends on the code type, so
        // the list is rebuilt rather than only redrawn.
        refreshEdgesToAdd();
        edgesAddedModel.setTipoCodice(tipoCodiceComboBoxModel.getSelectedItem());
    }

    /**
     * Enter in the candidate list appends the selected edge, like a double click.
     */
    void onChoosePathKey(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            appendChoosePathEdge();
        }
    }

    /**
     * Only a double click appends; a single click just selects.
     */
    void onChoosePathMouse(MouseEvent evt) {
        if (evt.getClickCount() == 2) {
            appendChoosePathEdge();
        }
    }

    /**
     * Writes the chosen start stop type into the selected rule and rereads it. A value equal to
     * the start node's current stop type changes nothing.
     */
    final void onFromStopTypeChanged(ActionEvent evt) {
        Rule selectedRule = getSelectedRule();
        if (selectedRule == null) {
            return;
        }
        if (selectedRule.getStartNode() != null && selectedRule.getStartNode().getStopType() == stopTypeProvenienzaComboBoxModel.getStopType()) {
            return;
        }
        rulesModel.setRuleStartDirection(selectedRule, stopTypeProvenienzaComboBoxModel.getStopType());
        refreshRuleView();
    }

    /**
     * Writes the chosen end stop type into the selected rule and rereads it, skipping a value
     * equal to the end node's current one.
     */
    final void onToStopTypeChanged(ActionEvent evt) {
        Rule selectedRule = getSelectedRule();
        if (selectedRule == null) {
            return;
        }
        if (selectedRule.getEndNode() != null && selectedRule.getEndNode().getStopType() == stopTypeDestinazioneComboBoxModel.getStopType()) {
            return;
        }
        rulesModel.setRuleEndDirection(selectedRule, stopTypeDestinazioneComboBoxModel.getStopType());
        refreshRuleView();
    }

    /**
     * A double click on a row of the new-path table passes that row index to truncatePath on the
     * selected rule, then rebuilds both path views.
     */
    void onNewPathMouse(MouseEvent evt) {
        if (evt.getClickCount() != 2) {
            return;
        }
        Rule rule = getSelectedRule();
        if (rule == null) {
            return;
        }

        rule.truncatePath(jTableNewPath.getSelectedRow());
        refreshEdgesAdded();
        // The chain end may have moved, so the candidate edges are recomputed from the new end.
        refreshEdgesToAdd();
    }

    /**
     * Stores the checkbox state on the selected rule; nothing else on screen depends on it, so no
     * refresh follows.
     */
    final void onStrictMatchChanged(ActionEvent evt) {
        Rule rule = getSelectedRule();
        if (rule == null) {
            return;
        }
        rule.setStrictMatch(jCheckBoxStrictMatch.isSelected());
    }

    /**
     * Appends the edge selected in the candidate list to the selected rule's path. An
     * IllegalArgumentException from appendEdge is ignored, leaving the views as they were.
     */
    private void appendChoosePathEdge() {
        RerouteEdge selected = jListChooseNewPath.getSelectedValue();
        if (selected == null) {
            return;
        }

        try {
            getSelectedRule().appendEdge(dataContext, selected);
            // The built path is redrawn first, then the candidates are recomputed from the new
            // chain end.
            refreshEdgesAdded();
            refreshEdgesToAdd();
            // Focus goes back to the list so the next edge can be chosen with the keyboard and
            // Enter.
            jListChooseNewPath.requestFocus();
        } catch (IllegalArgumentException e) {
            return;
        }
    }

    /**
     * Walks the chain from the rule's start node: each node's next edge is recorded and its track
     * becomes the next node, until a node is null or has no next edge. A start node with no edge
     * gives an empty table.
     */
    private void refreshEdgesAdded() {
        List<RerouteEdge> edges = new ArrayList<>();
        RoutingStop iterator = getSelectedRule().getStartNode();
        while (iterator != null && iterator.getNextReroute() != null) {
            edges.add(iterator.getNextReroute());
            iterator = iterator.getNextReroute().getTrack();
        }
        edgesAddedModel.setEdges(edges);
        // The label is recomputed together with the table so both describe the same chain.
        refreshNewPathLabel();
    }

    /**
     * Chooses the new-path caption. No chain end, or an end that is the start node itself, shows
     * the plain caption; an end whose index equals the end node's shows the complete caption; any
     * other end shows the incomplete one.
     */
    private void refreshNewPathLabel() {
        Rule selectedRule = getSelectedRule();
        RoutingStop end = selectedRule.findChainEnd();
        // The start node is compared by identity, so only a chain with no edge at all counts as
        // empty.
        if (end == null || end == selectedRule.getStartNode()) {
            jLabelNewPath.setText(testi.getString("BulkBulkRerouteFrame.newPath"));
            return;
        }
        if (selectedRule.getEndNode() != null && end.getIndex() == selectedRule.getEndNode().getIndex()) {
            jLabelNewPath.setText(testi.getString("BulkBulkRerouteFrame.newPathComplete"));
            return;
        }
        jLabelNewPath.setText(testi.getString("BulkBulkRerouteFrame.newPathIncomplete"));
    }

    // Variables declaration - do not modify
    private JButton jButtonAddViaStation;
    private JButton jButtonDelete;
    private JButton jButtonImportFromCsv;
    private JButton jButtonNew;
    private JButton jButtonRemoveViaStation;
    private JButton jButtonRenameRule;
    private JButton jButtonReroute;
    private JButton jButtonSaveCsv;
    private JCheckBox jCheckBoxStrictMatch;
    private JComboBox jComboBoxAddViaStation;
    private JComboBox jComboBoxFromStation;
    private JComboBox jComboBoxFromStopType;
    private JComboBox jComboBoxTipiCodice;
    private JComboBox jComboBoxToStation;
    private JComboBox jComboBoxToStopType;
    private JLabel jLabelChooseNewPath;
    private JLabel jLabelFrom;
    private JLabel jLabelFromLines;
    private JLabel jLabelFromTracks;
    private JLabel jLabelNewPath;
    private JLabel jLabelRules;
    private JLabel jLabelSelectedRule;
    private JLabel jLabelTipoCodice;
    private JLabel jLabelTo;
    private JLabel jLabelToLines;
    private JLabel jLabelToTracks;
    private JLabel jLabelTrainsList;
    private JLabel jLabelViaStations;
    /**
     * Holds the candidate edges; its single selection feeds appendChoosePathEdge.
     */
    private JList<RerouteEdge> jListChooseNewPath;
    private JList jListFromLines;
    private JList jListFromTracks;
    /**
     * The rule list; its first selected value is the rule edited everywhere else.
     */
    private JList<Rule> jListRules;
    private JList jListToLines;
    private JList jListToTracks;
    private JPanel jPanel1;
    private JPanel jPanel3;
    private JPanel jPanelCenter;
    private JPanel jPanelChoosePath;
    private JPanel jPanelFrom;
    private JPanel jPanelFromTracksLines;
    private JPanel jPanelFromTracksLines1;
    private JPanel jPanelLeft;
    private JPanel jPanelNewPath;
    private JPanel jPanelRight;
    private JPanel jPanelTo;
    private JPanel jPanelToTracksLines;
    private JPanel jPanelVia;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane10;
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane3;
    private JScrollPane jScrollPane4;
    private JScrollPane jScrollPane5;
    private JScrollPane jScrollPane6;
    private JScrollPane jScrollPane7;
    private JScrollPane jScrollPane9;
    private JTable jTableNewPath;
    private JTable jTableViaStations;
    /**
     * Free-text train and family numbers, filled by updateTrainsList and parsed by
     * collectTrainSelection when rerouting.
     */
    private JTextArea jTextAreaTrainsList;
    // End of variables declaration//GEN-END:variables

    @Override
    public void print() {
    }

    @Override
    public void save() {
    }

    /**
     * Saves the window placement, hands the timetable back to TimetableFactory and disposes the
     * frame, in that order, so the placement is read while the window still exists.
     */
    @Override
    public void close() {
        WindowPlacement.saveWindowState(this, settings.getScenarioData("BulkBulkRerouteFrame"));
        TimetableFactory.release(settings);
        dispose();
    }

    /**
     * A refresh for changed infrastructure clears every rule, after a warning. Filtered or null
     * refreshes, or an empty rule list, leave the rules untouched.
     */
    @Override
    public void dataRefreshed(FiltroTreni filtro) {
        if (filtro == null || !filtro.infrastrutturaModificata || rulesModel.getRules().isEmpty()) {
            return;
        }
        Dialogs.showMessageWithType(this, testi.getString("BulkBulkRerouteFrame.infraChanged"), testi.getString("BulkBulkRerouteFrame.warning"), Dialogs.WARNING_MESSAGE_TYPE);
        rulesModel.clearRules();
    }

    @Override
    public void aggiornaBottoneSalva() {
    }

    /**
     * Replaces the whole train list text; the next reroute parses the new text.
     */
    @Override
    public void updateTrainsList(String listaTreni) {
        jTextAreaTrainsList.setText(listaTreni);
    }

    /**
     * Receives a path of locations and asks where to put it. An empty or null path, or no selected
     * rule, does nothing. A rule without a start node, or with an unassigned one, takes the
     * locations directly as its start, vias and end; otherwise the user chooses between rewriting
     * the rule and appending edges to its new path.
     */
    @Override
    public void updatePath(List<PathLocation> destinazioni) {
        if (destinazioni == null || destinazioni.isEmpty()) {
            return;
        }
        Rule activeRule = getSelectedRule();
        if (activeRule == null) {
            return;
        }
        // With no usable start node there is no path to extend, so the locations are written into
        // the rule without asking.
        if (activeRule.getStartNode() == null || activeRule.getStartNode().isUnassigned()) {
            applyPathFromLocations(destinazioni);
            return;
        }
        String ruleLabel = testi.getString("BulkBulkRerouteFrame.rule");
        String newPathLabel = testi.getString("BulkBulkRerouteFrame.newPath");
        String undoLabel = testi.getString("BulkBulkRerouteFrame.cancel");
        Object[] options = new Object[]{
            ruleLabel,
            newPathLabel,
            undoLabel
        };
        // The three options are the rule, the new path and cancel, with the rule as the default.
        int option = Dialogs.askOptionChoice(this, MessageFormat.format(testi.getString("BulkBulkRerouteFrame.whereToPushPath"), activeRule.getName()),
                "", Dialogs.YES_NO_CANCEL_OPTION_TYPE, Dialogs.QUESTION_MESSAGE_TYPE, null, options, options[0]);
        // YES_RESULT rewrites the rule from the locations, NO_RESULT appends matching edges to the
        // path, and any other result changes nothing.
        switch (option) {
        case Dialogs.YES_RESULT:
            applyPathFromLocations(destinazioni);
            break;
        case Dialogs.NO_RESULT:
            applyPathWithEdges(destinazioni);
            break;
        default:
            break;
        }
    }

    /**
     * Rewrites the selected rule from a list of locations: the first becomes the start node, the
     * last the end node, and each one between becomes a via station. Vias, the start edge and the
     * start and end tracks are cleared first. For A, B, C, D the start is A, the vias are B and C
     * and the end is D; for A alone the start and end are both A.
     */
    private void applyPathFromLocations(List<PathLocation> destinazioni) {
        Rule activeRule = getSelectedRule();
        activeRule.clearVia();
        activeRule.clearStartEdge();
        // The start node takes any track; a given track is instead kept in the rule's start-track
        // list just below.
        activeRule.setStartNode(new RoutingStop(destinazioni.get(0).getIdLocalita(), StopType.fromPassageType(destinazioni.get(0).getTipoPassaggio()), TrackChoice.anyTrack()));
        activeRule.clearStartTracks();
        if (null != destinazioni.get(0).getIdBinario()) {
            activeRule.addStartTrack(destinazioni.get(0).getIdBinario());
        }
        // Runs over all but the last location and skips index 0, so only the inner locations
        // become vias.
        for (int i = 0; i < destinazioni.size() - 1; i++) {
            if (i > 0) {
                activeRule.addVia(destinazioni.get(i).getIdLocalita(),
                        StopType.fromPassageType(destinazioni.get(i).getTipoPassaggio()),
                        TrackChoice.anyTrack(), null, InterpolationType.ANY);
                if (null != destinazioni.get(i).getIdBinario()) {
                    // A via's track is looked up among the tracks of that location by the given
                    // track id.
                    activeRule.getVia().get(activeRule.getVia().size() - 1)
                            .setTrack(TrackChoice.ofBinario(dataContext.getInfrastructure().getBinari(destinazioni.get(i).getIdLocalita()).get(destinazioni.get(i).getIdBinario())));
                }
                if (null != destinazioni.get(i).getIdArco()) {
                    // A via's line is taken from the line of the given arc; when no line is found
                    // the via keeps no line.
                    DatiLinea linea = dataContext.getInfrastructure().getMappaLinee().get(dataContext.getInfrastructure().getArchi().get(destinazioni.get(i).getIdArco()).idLinea);
                    if (null != linea) {
                        activeRule.getVia().get(activeRule.getVia().size() - 1)
                                .setLinea(linea);
                    }
                }
            }
        }
        // The end node, like the start, takes any track, and a given track goes into the end-track
        // list.
        activeRule.setEndNode(new RoutingStop(destinazioni.get(destinazioni.size() - 1).getIdLocalita(),
                StopType.fromPassageType(destinazioni.get(destinazioni.size() - 1).getTipoPassaggio()),
                TrackChoice.anyTrack()));
        activeRule.clearEndTracks();
        if (null != destinazioni.get(destinazioni.size() - 1).getIdBinario()) {
            activeRule.addEndTrack(destinazioni.get(destinazioni.size() - 1).getIdBinario());
        }
        // Rereads the rewritten rule into every editor.
        refreshRuleView();
    }

    /**
     * Extends the selected rule's path by matching each location except the last to an edge
     * leaving it with the given arc id. The start edge is cleared first, so the path is rebuilt
     * from the start node.
     */
    private void applyPathWithEdges(List<PathLocation> destinazioni) {
        if (destinazioni.isEmpty()) {
            return;
        }
        Rule activeRule = getSelectedRule();
        activeRule.clearStartEdge();
        try {
            // The last location is only the arrival point and has no edge of its own to match.
            for (PathLocation destinazione : Iterables.limit(destinazioni, destinazioni.size() - 1)) {
                List<RerouteEdge> suitableEdges = findEdgesFrom(destinazione.getIdLocalita());
                RerouteEdge suitable = null;
                // The whole list is scanned, so with several matching edges the last one found is
                // used.
                for (RerouteEdge edge : suitableEdges) {
                    if (edge.getArcIndex() == destinazione.getIdArco()) {
                        suitable = edge;
                    }
                }
                // A location without a matching edge stops the method at once, with no message.
                if (null == suitable) {
                    return;
                }
                activeRule.appendEdge(dataContext, suitable);
            }
            refreshEdgesAdded();
            refreshEdgesToAdd();
        } catch (IllegalArgumentException e) {
            Dialogs.showMessage(this, testi.getString("BulkBulkRerouteFrame.incompatiblePath"), Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }
    }
}
