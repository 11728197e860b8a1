package com.cymelia.ot.distribuzioni.ot;

import com.michaelbaranov.microba.calendar.DatePicker;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.editor.TrainsListener;
import com.cymelia.fondamentali.CheckBoxList;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.stato.EditableTable;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.LayoutStyle;
import javax.swing.tree.DefaultTreeModel;

/**
 * Frame with two tabs: one builds train groups and station groups, the other creates distributions
 * and assigns them to on-peak and off-peak tables.
 */
public class Distribuzioni extends BaseFrame implements TrainsListener, AscoltatoreDati, DocumentHandle {

    private DefaultTreeModel defaultTreeModel;
    private Map<Integer, AssignDistributionsTableModel> assignmentTMMap;
    private DistributionsManagerTableModel managerTM;
    private DatePicker datePickerDataGruppiTreni;
    private JButton jButtonAddCopy;
    private JButton jButtonAddDistributionFromFile;
    private JButton jButtonAddNewDistribution;
    private JButton jButtonAssignDistribution;
    private JButton jButtonAssignDistributionOffPeak;
    private JButton jButtonAssignDistributionPeak;
    private JButton jButtonCarica;
    private JButton jButtonConfermaLista;
    private JButton jButtonCopyPeakToOffPeak;
    private JButton jButtonCopyPeakToOffPeak1;
    private JButton jButtonCutAllSelectedCustom;
    private JButton jButtonDeleteAllDistributions;
    private JButton jButtonDeleteAllOffPeak;
    private JButton jButtonDeleteAllOnPeak;
    private JButton jButtonDeleteSelectedDistributions;
    private JButton jButtonDeleteUnusedDistributions;
    private JButton jButtonEditSelectedDistribution;
    private JButton jButtonExportAllDistributions;
    private JButton jButtonExportSelectedDistributions;
    private JButton jButtonGenerateFromReal;
    private JButton jButtonGruppiAutomatici;
    private JButton jButtonGruppo;
    private JButton jButtonIndividuale;
    private JButton jButtonPopolaListaTreni;
    private JButton jButtonRemoveAssignments;
    private JButton jButtonReplaceWithFittedDistributions;
    private JButton jButtonRimuoviGruppiVuoti;
    private JButton jButtonSalva;
    private JComboBox<String> jComboBoxDistributions;
    private JComboBox<String> jComboBoxTipiCodice;
    private JLabel jLabelAreeSim;
    private JLabel jLabelArrotondamento;
    private JLabel jLabelCostruttoreGruppiStazioni;
    private JLabel jLabelCostruttoreGruppiTreni;
    private JLabel jLabelFrom;
    private JLabel jLabelMediaVarianza;
    private JLabel jLabelOffPeakTitle;
    private JLabel jLabelOnPeakTitle;
    private JLabel jLabelParametriGruppi;
    private JLabel jLabelPickDistributionToAssign;
    private JLabel jLabelReferenceDate;
    private JLabel jLabelTipoCodice;
    private JLabel jLabelTo;
    private JLabel jLabelTrainsList;
    private JList<JCheckBox> jListGruppiStazioni;
    private JList<String> jListSetSimulazione;
    private JMenuItem jMenuItemGruppa;
    private JMenuItem jMenuItemNuovoGruppo;
    private JMenuItem jMenuItemRinomina;
    private JPanel jPanel1;
    private JPanel jPanel10;
    private JPanel jPanel3;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JPanel jPanelAssignDistributions;
    private JPanel jPanelAssignDistributionsButtons;
    private JPanel jPanelAssignDistributionsOffPeak;
    private JPanel jPanelAssignDistributionsOnPeak;
    private JPanel jPanelCreateDistributions;
    private JPanel jPanelDistrToAssign;
    private JPanel jPanelDistributionHistogram;
    private JPanel jPanelDistributions;
    private JPanel jPanelGruppiStazioni;
    private JPanel jPanelLargeCreateDistributions;
    private JPanel jPanelManageAddEditrButtons;
    private JPanel jPanelManageDeleteButtons;
    private JPanel jPanelManageExportButtons;
    private JPanel jPanelSelezioni;
    private JPanel jPanelSuddividiGruppi;
    private JPopupMenu jPopupMenu;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane10;
    private JScrollPane jScrollPane11;
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane3;
    private JScrollPane jScrollPane4;
    private JScrollPane jScrollPane5;
    private JScrollPane jScrollPane7;
    private JSeparator jSeparator2;
    private JSplitPane jSplitPaneAssignDistributions;
    private JSplitPane jSplitPaneCreateDistributions;
    private JSplitPane jSplitPaneDistributions;
    private JSplitPane jSplitPaneMain;
    private JTabbedPane jTabbedPaneDistributions;
    private JTable jTableAssignDistributionsOffPeak;
    private JTable jTableAssignDistributionsOnPeak;
    private JTable jTableDistributionsManager;
    private JTable jTableGruppiTreni;
    private JTextArea jTextAreaTreni;
    private JTextField jTextDurata;
    private JTextField jTextFieldArrotondamento;
    private JTextField jTextOraInizio;
    private JTree jTreeIniziale;

    /**
     * Creates, wires and lays out all the components of the frame: the train
     * groups tab and the distributions tab.
     */
    private void initComponents() {
        jPopupMenu = new JPopupMenu();
        jMenuItemNuovoGruppo = new JMenuItem();
        jMenuItemRinomina = new JMenuItem();
        jMenuItemGruppa = new JMenuItem();
        jTabbedPaneDistributions = new JTabbedPane();
        jPanelSuddividiGruppi = new JPanel();
        jPanelSelezioni = new JPanel();
        jScrollPane1 = new JScrollPane();
        jListSetSimulazione = new JList<>();
        jLabelAreeSim = new JLabel();
        jLabelReferenceDate = new JLabel();
        jLabelFrom = new JLabel();
        jTextOraInizio = new JTextField();
        jTextDurata = new JTextField();
        jLabelTo = new JLabel();
        jLabelTipoCodice = new JLabel();
        jComboBoxTipiCodice = new JComboBox<>();
        jButtonPopolaListaTreni = new JButton();
        jButtonConfermaLista = new JButton();
        jSeparator2 = new JSeparator();
        jPanel10 = new JPanel();
        datePickerDataGruppiTreni = new DatePicker();
        jScrollPane2 = new JScrollPane();
        jTextAreaTreni = new JTextArea();
        jLabelTrainsList = new JLabel();
        jButtonSalva = new JButton();
        jButtonCarica = new JButton();
        jLabelParametriGruppi = new JLabel();
        jLabelArrotondamento = new JLabel();
        jTextFieldArrotondamento = new JTextField();
        jSplitPaneMain = new JSplitPane();
        jPanel3 = new JPanel();
        jLabelCostruttoreGruppiTreni = new JLabel();
        jPanel5 = new JPanel();
        jScrollPane4 = new JScrollPane();
        // EditableTable is declared as a JTable field, so only JTable methods are used through it
        // here.
        jTableGruppiTreni = new EditableTable();
        jButtonRimuoviGruppiVuoti = new JButton();
        jButtonGruppiAutomatici = new JButton();
        jPanel6 = new JPanel();
        jScrollPane3 = new JScrollPane();
        jTreeIniziale = new JTree();
        jButtonIndividuale = new JButton();
        jButtonGruppo = new JButton();
        jPanelGruppiStazioni = new JPanel();
        jLabelCostruttoreGruppiStazioni = new JLabel();
        jScrollPane5 = new JScrollPane();
        // CheckBoxList is stored as JList<JCheckBox>, so the list's elements are the check boxes
        // themselves.
        jListGruppiStazioni = new CheckBoxList();
        jPanelDistributions = new JPanel();
        jSplitPaneDistributions = new JSplitPane();
        jPanelLargeCreateDistributions = new JPanel();
        jSplitPaneCreateDistributions = new JSplitPane();
        jPanelCreateDistributions = new JPanel();
        jScrollPane7 = new JScrollPane();
        jTableDistributionsManager = new JTable();
        jPanelManageAddEditrButtons = new JPanel();
        jButtonAddNewDistribution = new JButton();
        jButtonAddDistributionFromFile = new JButton();
        jButtonEditSelectedDistribution = new JButton();
        jButtonAddCopy = new JButton();
        jPanelManageDeleteButtons = new JPanel();
        jButtonDeleteSelectedDistributions = new JButton();
        jButtonDeleteAllDistributions = new JButton();
        jButtonDeleteUnusedDistributions = new JButton();
        jPanelManageExportButtons = new JPanel();
        jButtonExportSelectedDistributions = new JButton();
        jButtonExportAllDistributions = new JButton();
        jPanel1 = new JPanel();
        // The histogram panel comes from createChart() instead of a plain JPanel. Its layout is
        // replaced further down with an empty GroupLayout.
        jPanelDistributionHistogram = createChart();
        jLabelMediaVarianza = new JLabel();
        jPanelAssignDistributions = new JPanel();
        jSplitPaneAssignDistributions = new JSplitPane();
        jPanelAssignDistributionsOnPeak = new JPanel();
        jScrollPane10 = new JScrollPane();
        jTableAssignDistributionsOnPeak = new JTable();
        jLabelOnPeakTitle = new JLabel();
        jButtonCopyPeakToOffPeak = new JButton();
        jButtonDeleteAllOnPeak = new JButton();
        jPanelAssignDistributionsOffPeak = new JPanel();
        jLabelOffPeakTitle = new JLabel();
        jButtonCopyPeakToOffPeak1 = new JButton();
        jButtonDeleteAllOffPeak = new JButton();
        jScrollPane11 = new JScrollPane();
        jTableAssignDistributionsOffPeak = new JTable();
        jButtonCutAllSelectedCustom = new JButton();
        jButtonGenerateFromReal = new JButton();
        jButtonRemoveAssignments = new JButton();
        jPanelDistrToAssign = new JPanel();
        jLabelPickDistributionToAssign = new JLabel();
        jComboBoxDistributions = new JComboBox<>();
        jPanelAssignDistributionsButtons = new JPanel();
        jButtonAssignDistributionPeak = new JButton();
        jButtonAssignDistribution = new JButton();
        jButtonAssignDistributionOffPeak = new JButton();
        jButtonReplaceWithFittedDistributions = new JButton();

        jMenuItemNuovoGruppo.setText("jMenu nuovo gruppo");
        jMenuItemNuovoGruppo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItemNuovoGruppoActionPerformed(evt);
            }
        });
        jPopupMenu.add(jMenuItemNuovoGruppo);

        jMenuItemRinomina.setText("jMenuItem1");
        jMenuItemRinomina.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItemRinominaActionPerformed(evt);
            }
        });
        jPopupMenu.add(jMenuItemRinomina);

        jMenuItemGruppa.setText("jMenuItem1");
        jMenuItemGruppa.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItemGruppaActionPerformed(evt);
            }
        });
        jPopupMenu.add(jMenuItemGruppa);

        // 0 is WindowConstants.DO_NOTHING_ON_CLOSE: the window stays open until formWindowClosing
        // decides what to do. Any other mode would close or dispose the frame before that handler
        // can act.
        setDefaultCloseOperation(0);
        // 0 is Cursor.DEFAULT_CURSOR.
        setCursor(new Cursor(0));
        // The layout below is sized around this minimum. Shrinking it lets the fixed 161-pixel
        // simulation list and the preferred heights squeeze out the group panels.
        setMinimumSize(new Dimension(956, 826));
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jScrollPane1.setBorder(BorderFactory.createEtchedBorder());
        // 0 is ListSelectionModel.SINGLE_SELECTION: only one simulation set can be picked at a
        // time.
        jListSetSimulazione.setSelectionMode(0);
        jScrollPane1.setViewportView(jListSetSimulazione);

        jLabelAreeSim.setText("jLabelAreeSim");
        jLabelReferenceDate.setText("jLabelReferenceDate");
        jLabelFrom.setText("jLabelFrom");
        jLabelTo.setText("jLabelTo");
        jLabelTipoCodice.setText("jLabel5");

        // Placeholder items. Anything that relies on their text must wait until they are replaced
        // with the real code types.
        jComboBoxTipiCodice.setModel(new DefaultComboBoxModel<>(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));
        // ItemListener fires twice per change, once with DESELECTED for the old item and once with
        // SELECTED for the new one. The handler gets both events.
        jComboBoxTipiCodice.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                jComboBoxTipiCodiceItemStateChanged(evt);
            }
        });

        jButtonPopolaListaTreni.setText("jButtonTrainList");
        jButtonPopolaListaTreni.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonPopolaListaTreniActionPerformed(evt);
            }
        });

        jButtonConfermaLista.setText("jButtonConfermaLista");
        jButtonConfermaLista.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonConfermaListaActionPerformed(evt);
            }
        });

        jPanel10.setLayout(new GridLayout(1, 0));

        jScrollPane2.setBorder(BorderFactory.createEtchedBorder());
        jTextAreaTreni.setColumns(20);
        // Style 0 is Font.PLAIN.
        jTextAreaTreni.setFont(new Font("Tahoma", 0, 11));
        // With word wrap on, a long list of trains wraps at word boundaries instead of scrolling
        // sideways. The single-row and 20-column settings only set the preferred size.
        jTextAreaTreni.setLineWrap(true);
        jTextAreaTreni.setRows(1);
        jTextAreaTreni.setWrapStyleWord(true);
        jTextAreaTreni.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        jScrollPane2.setViewportView(jTextAreaTreni);

        jLabelTrainsList.setText("trains list");

        jButtonSalva.setText("jButtonSalva");
        jButtonSalva.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonSalvaActionPerformed(evt);
            }
        });

        jButtonCarica.setText("jButtonCarica");
        jButtonCarica.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonCaricaActionPerformed(evt);
            }
        });

        jLabelParametriGruppi.setText("train groups parameters");
        jLabelArrotondamento.setText("step (locked after confirm)");
        // Initial step value of 30. The label states that the step is locked once the list is
        // confirmed.
        jTextFieldArrotondamento.setText("30");

        // In these GroupLayout calls, -1 is GroupLayout.DEFAULT_SIZE, -2 is PREFERRED_SIZE and
        // 32767 is Short.MAX_VALUE. For example, (-1, -1, 32767) means default minimum and
        // preferred size with unlimited growth, and (-2, 111, -2) fixes the size at 111 pixels.
        GroupLayout layout = new GroupLayout(jPanelSelezioni);
        jPanelSelezioni.setLayout(layout);
        // Save and Load are each flanked by (0, 0, 32767) gaps, which keep the pair centred as the
        // panel widens.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jPanel10, GroupLayout.Alignment.TRAILING, -1, -1, 32767)
                .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jButtonConfermaLista, -1, -1, 32767).addComponent(jScrollPane1)
                                .addGroup(layout.createSequentialGroup().addContainerGap()
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addGroup(layout.createSequentialGroup().addGap(0, 0, 32767).addComponent(jButtonSalva)
                                                        .addGap(27, 27, 27).addComponent(jButtonCarica).addGap(0, 0, 32767))
                                                .addGroup(layout.createSequentialGroup()
                                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jLabelTipoCodice)
                                                                .addComponent(jLabelFrom, -2, 111, -2).addComponent(jLabelTo)
                                                                .addComponent(jLabelReferenceDate, GroupLayout.Alignment.TRAILING, -2, 111, -2))
                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                .addComponent(jComboBoxTipiCodice, 0, -1, 32767).addComponent(jTextDurata).addComponent(jTextOraInizio)
                                                                .addComponent(datePickerDataGruppiTreni, GroupLayout.Alignment.TRAILING, -1, -1, 32767)))))
                                .addComponent(jSeparator2).addComponent(jButtonPopolaListaTreni, -1, -1, 32767)
                                .addComponent(jScrollPane2)
                                .addGroup(layout.createSequentialGroup()
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jLabelAreeSim)
                                                .addComponent(jLabelParametriGruppi).addComponent(jLabelTrainsList)).addGap(0, 0, 32767)))
                        .addGap(3, 3, 3))
                .addGroup(layout.createSequentialGroup().addContainerGap(-1, 32767).addComponent(jLabelArrotondamento)
                        .addGap(15, 15, 15).addComponent(jTextFieldArrotondamento, -2, 50, -2).addContainerGap(-1, 32767)));
        // The simulation list is held at 161 pixels tall. The trains text area has no size bounds
        // and takes up the remaining vertical space.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING,
                        layout.createSequentialGroup().addComponent(jLabelAreeSim)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jScrollPane1, -2, 161, -2)
                                .addGap(5, 5, 5).addComponent(jLabelParametriGruppi)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jComboBoxTipiCodice, -2, -1, -2).addComponent(jLabelTipoCodice)).addGap(5, 5, 5)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(layout.createSequentialGroup().addComponent(jLabelReferenceDate, -2, 21, -2)
                                                .addGap(10, 10, 10)
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelFrom)
                                                        .addComponent(jTextOraInizio, -2, -1, -2))).addComponent(datePickerDataGruppiTreni, -2, -1, -2))
                                .addGap(5, 5, 5)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jTextDurata, -2, -1, -2).addComponent(jLabelTo)).addGap(10, 10, 10)
                                .addComponent(jButtonPopolaListaTreni).addGap(10, 10, 10).addComponent(jSeparator2, -2, -1, -2)
                                .addGap(10, 10, 10).addComponent(jLabelTrainsList).addGap(8, 8, 8).addComponent(jScrollPane2)
                                .addGap(8, 8, 8)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelArrotondamento)
                                        .addComponent(jTextFieldArrotondamento, -2, -1, -2)).addGap(10, 10, 10)
                                .addComponent(jButtonConfermaLista).addGap(15, 15, 15)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonSalva)
                                        .addComponent(jButtonCarica)).addGap(1, 1, 1).addComponent(jPanel10, -2, -1, -2).addGap(0, 0, 0)));

        // The divider starts 580 pixels from the left. The last location of 470 is where the
        // divider returns when toggled back, not its starting position.
        jSplitPaneMain.setDividerLocation(580);
        jSplitPaneMain.setLastDividerLocation(470);

        // A 0×0 preferred size stops the left pane from widening the split pane, so the divider
        // location above decides its width.
        jPanel3.setPreferredSize(new Dimension(0, 0));

        jLabelCostruttoreGruppiTreni.setText("train groups");

        jScrollPane4.setBorder(BorderFactory.createEtchedBorder());
        // The groups table starts disabled, so the user cannot edit it directly. The mouse
        // listener below is still attached.
        jTableGruppiTreni.setEnabled(false);
        jTableGruppiTreni.setMinimumSize(new Dimension(200, 200));
        jTableGruppiTreni.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                jTableGruppiTreniMouseClicked(evt);
            }
        });
        jScrollPane4.setViewportView(jTableGruppiTreni);

        jButtonRimuoviGruppiVuoti.setText("jBRGVuoti");
        jButtonRimuoviGruppiVuoti.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonRimuoviGruppiVuotiActionPerformed(evt);
            }
        });

        jButtonGruppiAutomatici.setText("jBGAuto");
        jButtonGruppiAutomatici.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonGruppiAutomaticiActionPerformed(evt);
            }
        });

        GroupLayout layout1 = new GroupLayout(jPanel5);
        jPanel5.setLayout(layout1);
        // Equal container gaps of 63 pixels with unbounded growth on either side keep the two
        // buttons centred under the table.
        layout1.setHorizontalGroup(layout1.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout1.createSequentialGroup().addContainerGap(63, 32767)
                        .addComponent(jButtonGruppiAutomatici).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonRimuoviGruppiVuoti).addContainerGap(63, 32767))
                .addGroup(layout1.createSequentialGroup().addComponent(jScrollPane4, -2, 0, 32767).addGap(5, 5, 5)));
        layout1.setVerticalGroup(layout1.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING,
                        layout1.createSequentialGroup().addGap(5, 5, 5).addComponent(jScrollPane4, -1, 611, 32767)
                                .addGap(10, 10, 10)
                                .addGroup(layout1.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jButtonGruppiAutomatici).addComponent(jButtonRimuoviGruppiVuoti)).addGap(10, 10, 10)));

        jScrollPane3.setBorder(BorderFactory.createEtchedBorder());
        jTreeIniziale.setModel(defaultTreeModel);
        jTreeIniziale.setMinimumSize(new Dimension(200, 200));
        jTreeIniziale.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                jTreeInizialeMouseClicked(evt);
            }
        });
        jScrollPane3.setViewportView(jTreeIniziale);

        jButtonIndividuale.setText("jBIndividuale");
        jButtonIndividuale.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonIndividualeActionPerformed(evt);
            }
        });

        jButtonGruppo.setText("jBGruppo");
        jButtonGruppo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonGruppoActionPerformed(evt);
            }
        });

        GroupLayout layout2 = new GroupLayout(jPanel6);
        jPanel6.setLayout(layout2);
        layout2.setHorizontalGroup(layout2.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout2.createSequentialGroup().addGap(5, 5, 5)
                        .addGroup(layout2.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jScrollPane3, GroupLayout.Alignment.TRAILING)
                                .addGroup(GroupLayout.Alignment.TRAILING,
                                        layout2.createSequentialGroup().addGap(0, 48, 32767).addComponent(jButtonIndividuale)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jButtonGruppo)
                                                .addGap(0, 48, 32767))).addGap(5, 5, 5)));
        layout2.setVerticalGroup(layout2.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING,
                        layout2.createSequentialGroup().addGap(5, 5, 5).addComponent(jScrollPane3).addGap(10, 10, 10)
                                .addGroup(layout2.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonIndividuale)
                                        .addComponent(jButtonGruppo)).addGap(10, 10, 10)));

        GroupLayout layout3 = new GroupLayout(jPanel3);
        jPanel3.setLayout(layout3);
        layout3.setHorizontalGroup(layout3.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout3.createSequentialGroup()
                        .addGroup(layout3.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(layout3.createSequentialGroup().addGap(5, 5, 5).addComponent(jPanel6, -1, -1, 32767)
                                        .addGap(5, 5, 5).addComponent(jPanel5, -1, -1, 32767))
                                .addGroup(layout3.createSequentialGroup().addGap(10, 10, 10).addComponent(jLabelCostruttoreGruppiTreni)))
                        .addGap(5, 5, 5)));
        layout3.setVerticalGroup(layout3.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING,
                        layout3.createSequentialGroup().addGap(10, 10, 10).addComponent(jLabelCostruttoreGruppiTreni)
                                .addGap(5, 5, 5)
                                .addGroup(layout3.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jPanel5, -1, -1, 32767).addComponent(jPanel6, -1, -1, 32767))));

        jSplitPaneMain.setLeftComponent(jPanel3);

        jLabelCostruttoreGruppiStazioni.setText("station groups");

        // 0 is SINGLE_SELECTION here too. Checking boxes in the CheckBoxList is separate from this
        // selection.
        jListGruppiStazioni.setSelectionMode(0);
        jScrollPane5.setViewportView(jListGruppiStazioni);

        GroupLayout layout4 = new GroupLayout(jPanelGruppiStazioni);
        jPanelGruppiStazioni.setLayout(layout4);
        layout4.setHorizontalGroup(layout4.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout4.createSequentialGroup().addGap(10, 10, 10)
                        .addGroup(layout4.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(layout4.createSequentialGroup().addComponent(jLabelCostruttoreGruppiStazioni)
                                        .addContainerGap(98, 32767))
                                .addGroup(layout4.createSequentialGroup().addComponent(jScrollPane5, -2, 0, 32767).addGap(10, 10, 10)))));
        layout4.setVerticalGroup(layout4.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout4.createSequentialGroup().addGap(10, 10, 10)
                        .addComponent(jLabelCostruttoreGruppiStazioni).addGap(10, 10, 10)
                        .addComponent(jScrollPane5, -1, 610, 32767).addGap(44, 44, 44)));

        jSplitPaneMain.setRightComponent(jPanelGruppiStazioni);

        GroupLayout layout5 = new GroupLayout(jPanelSuddividiGruppi);
        jPanelSuddividiGruppi.setLayout(layout5);
        layout5.setHorizontalGroup(layout5.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout5.createSequentialGroup().addGap(8, 8, 8).addComponent(jPanelSelezioni, -2, -1, -2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jSplitPaneMain, -1, 763, 32767)
                        .addContainerGap()));
        layout5.setVerticalGroup(layout5.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout5.createSequentialGroup().addGap(6, 6, 6)
                        .addGroup(layout5.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(layout5.createSequentialGroup().addComponent(jSplitPaneMain).addContainerGap())
                                .addGroup(layout5.createSequentialGroup().addComponent(jPanelSelezioni, -1, -1, 32767)
                                        .addGap(20, 20, 20)))));

        jTabbedPaneDistributions.addTab("tabSuddividiGruppi", jPanelSuddividiGruppi);

        // The distributions panel starts disabled. Disabling a container does not disable its
        // children, so its buttons stay active unless they are disabled elsewhere.
        jPanelDistributions.setEnabled(false);
        // componentShown fires each time this tab becomes visible, because JTabbedPane shows and
        // hides tab components on selection. This makes it a hook to refresh the panel on entry.
        jPanelDistributions.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent evt) {
                jPanelDistributionsComponentShown(evt);
            }
        });

        jSplitPaneDistributions.setDividerLocation(300);
        // 0 is JSplitPane.VERTICAL_SPLIT: the create panel goes on top and the assign panel below,
        // split 300 pixels from the top.
        jSplitPaneDistributions.setOrientation(0);

        jPanelLargeCreateDistributions.setBorder(BorderFactory.createEtchedBorder());

        // Both creation and assignment split at 510 pixels, matching the minimum scroll widths
        // below so the columns line up.
        jSplitPaneCreateDistributions.setDividerLocation(510);

        jPanelCreateDistributions.setBorder(BorderFactory.createEtchedBorder());

        jTableDistributionsManager.setModel(managerTM);
        // 2 is MULTIPLE_INTERVAL_SELECTION, so the "delete selected" and "export selected" buttons
        // can act on several rows at once.
        jTableDistributionsManager.setSelectionMode(2);
        jScrollPane7.setViewportView(jTableDistributionsManager);

        jButtonAddNewDistribution.setText("add new");
        jButtonAddNewDistribution.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonAddNewDistributionActionPerformed(evt);
            }
        });

        jButtonAddDistributionFromFile.setText("add from file");
        jButtonAddDistributionFromFile.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonAddDistributionFromFileActionPerformed(evt);
            }
        });

        jButtonEditSelectedDistribution.setText("edit selected");
        jButtonEditSelectedDistribution.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonEditSelectedDistributionActionPerformed(evt);
            }
        });

        jButtonAddCopy.setText("add copy");
        jButtonAddCopy.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonAddCopyActionPerformed(evt);
            }
        });

        GroupLayout layout6 = new GroupLayout(jPanelManageAddEditrButtons);
        jPanelManageAddEditrButtons.setLayout(layout6);
        layout6.setHorizontalGroup(layout6.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout6.createSequentialGroup().addContainerGap(68, 32767)
                        .addComponent(jButtonAddNewDistribution).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonAddDistributionFromFile).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonAddCopy).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonEditSelectedDistribution).addContainerGap(68, 32767)));
        layout6.setVerticalGroup(layout6.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout6.createSequentialGroup().addGap(1, 1, 1)
                        .addGroup(layout6.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jButtonAddNewDistribution).addComponent(jButtonEditSelectedDistribution)
                                .addComponent(jButtonAddDistributionFromFile).addComponent(jButtonAddCopy)).addGap(1, 1, 1)));

        jButtonDeleteSelectedDistributions.setText("delete selected");
        jButtonDeleteSelectedDistributions.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonDeleteSelectedDistributionsActionPerformed(evt);
            }
        });

        jButtonDeleteAllDistributions.setText("delete all");
        jButtonDeleteAllDistributions.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonDeleteAllDistributionsActionPerformed(evt);
            }
        });

        jButtonDeleteUnusedDistributions.setText("delete unused");
        jButtonDeleteUnusedDistributions.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonDeleteUnusedDistributionsActionPerformed(evt);
            }
        });

        GroupLayout layout7 = new GroupLayout(jPanelManageDeleteButtons);
        jPanelManageDeleteButtons.setLayout(layout7);
        layout7.setHorizontalGroup(layout7.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING,
                        layout7.createSequentialGroup().addContainerGap(-1, 32767)
                                .addComponent(jButtonDeleteSelectedDistributions)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jButtonDeleteAllDistributions)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jButtonDeleteUnusedDistributions)
                                .addContainerGap(-1, 32767)));
        layout7.setVerticalGroup(layout7.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout7.createSequentialGroup().addGap(1, 1, 1)
                        .addGroup(layout7.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(layout7.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jButtonDeleteSelectedDistributions).addComponent(jButtonDeleteAllDistributions))
                                .addComponent(jButtonDeleteUnusedDistributions)).addGap(1, 1, 1)));

        jButtonExportSelectedDistributions.setText("export selected");
        jButtonExportSelectedDistributions.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonExportSelectedDistributionsActionPerformed(evt);
            }
        });

        jButtonExportAllDistributions.setText("export all");
        jButtonExportAllDistributions.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonExportAllDistributionsActionPerformed(evt);
            }
        });

        GroupLayout layout8 = new GroupLayout(jPanelManageExportButtons);
        jPanelManageExportButtons.setLayout(layout8);
        layout8.setHorizontalGroup(layout8.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING,
                        layout8.createSequentialGroup().addContainerGap(-1, 32767)
                                .addComponent(jButtonExportSelectedDistributions)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jButtonExportAllDistributions)
                                .addContainerGap(-1, 32767)));
        layout8.setVerticalGroup(layout8.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING,
                        layout8.createSequentialGroup().addGap(1, 1, 1)
                                .addGroup(layout8.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jButtonExportSelectedDistributions).addComponent(jButtonExportAllDistributions))
                                .addGap(1, 1, 1)));

        GroupLayout layout9 = new GroupLayout(jPanelCreateDistributions);
        jPanelCreateDistributions.setLayout(layout9);
        layout9.setHorizontalGroup(layout9.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout9.createSequentialGroup().addGap(5, 5, 5)
                        .addGroup(layout9.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(layout9.createSequentialGroup().addComponent(jScrollPane7, -1, 495, 32767).addGap(5, 5, 5))
                                .addGroup(GroupLayout.Alignment.TRAILING,
                                        layout9.createSequentialGroup().addComponent(jPanelManageAddEditrButtons, -1, -1, 32767)
                                                .addContainerGap())))
                .addGroup(layout9.createSequentialGroup().addComponent(jPanelManageDeleteButtons, -1, -1, 32767)
                        .addContainerGap())
                .addComponent(jPanelManageExportButtons, GroupLayout.Alignment.TRAILING, -1, -1, 32767));
        layout9.setVerticalGroup(layout9.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING,
                        layout9.createSequentialGroup().addGap(5, 5, 5).addComponent(jScrollPane7, -1, 185, 32767)
                                .addGap(5, 5, 5).addComponent(jPanelManageAddEditrButtons, -2, -1, -2).addGap(2, 2, 2)
                                .addComponent(jPanelManageDeleteButtons, -2, -1, -2).addGap(2, 2, 2)
                                .addComponent(jPanelManageExportButtons, -2, -1, -2).addGap(5, 5, 5)));

        jSplitPaneCreateDistributions.setLeftComponent(jPanelCreateDistributions);

        jPanelDistributionHistogram.setBackground(new Color(255, 255, 255));
        jPanelDistributionHistogram.setBorder(BorderFactory.createEtchedBorder());
        jPanelDistributionHistogram.setMinimumSize(new Dimension(200, 50));

        // This layout holds no components, only a gap with a minimum of 0, preferred 255 and
        // maximum unbounded. It exists to give the panel a preferred height of 255 pixels while
        // still letting it stretch.
        GroupLayout layout10 = new GroupLayout(jPanelDistributionHistogram);
        jPanelDistributionHistogram.setLayout(layout10);
        layout10.setHorizontalGroup(layout10.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 0, 32767));
        layout10.setVerticalGroup(layout10.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 255, 32767));

        // 0 is SwingConstants.CENTER.
        jLabelMediaVarianza.setHorizontalAlignment(0);
        jLabelMediaVarianza.setText("average variance");

        GroupLayout layout11 = new GroupLayout(jPanel1);
        jPanel1.setLayout(layout11);
        layout11.setHorizontalGroup(layout11.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jPanelDistributionHistogram, -1, -1, 32767)
                .addGroup(layout11.createSequentialGroup().addContainerGap(217, 32767).addComponent(jLabelMediaVarianza)
                        .addContainerGap(217, 32767)));
        layout11.setVerticalGroup(layout11.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout11.createSequentialGroup().addComponent(jPanelDistributionHistogram, -1, -1, 32767)
                        .addGap(5, 5, 5).addComponent(jLabelMediaVarianza).addGap(5, 5, 5)));

        jSplitPaneCreateDistributions.setRightComponent(jPanel1);

        GroupLayout layout12 = new GroupLayout(jPanelLargeCreateDistributions);
        jPanelLargeCreateDistributions.setLayout(layout12);
        layout12.setHorizontalGroup(layout12.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout12.createSequentialGroup().addGap(5, 5, 5).addComponent(jSplitPaneCreateDistributions)
                        .addGap(5, 5, 5)));
        layout12.setVerticalGroup(layout12.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING,
                        layout12.createSequentialGroup().addGap(5, 5, 5).addComponent(jSplitPaneCreateDistributions)
                                .addGap(5, 5, 5)));

        jSplitPaneDistributions.setLeftComponent(jPanelLargeCreateDistributions);

        jPanelAssignDistributions.setBorder(BorderFactory.createEtchedBorder());

        jSplitPaneAssignDistributions.setDividerLocation(510);

        jPanelAssignDistributionsOnPeak.setBorder(BorderFactory.createEtchedBorder());

        // Key 0 of assignmentTMMap backs the on-peak table. A missing key yields null, and
        // JTable.setModel rejects null with an IllegalArgumentException.
        jTableAssignDistributionsOnPeak.setModel(assignmentTMMap.get(0));
        // 0 is JTable.AUTO_RESIZE_OFF: columns keep their widths and the scroll pane scrolls
        // horizontally instead of squeezing them.
        jTableAssignDistributionsOnPeak.setAutoResizeMode(0);
        // Column reordering is off, so view column indexes match model column indexes for the
        // click and key handlers.
        jTableAssignDistributionsOnPeak.getTableHeader().setReorderingAllowed(false);
        jTableAssignDistributionsOnPeak.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                jTableAssignDistributionsOnPeakMouseClicked(evt);
            }
        });
        jTableAssignDistributionsOnPeak.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                jTableAssignDistributionsOnPeakKeyPressed(evt);
            }
        });
        jScrollPane10.setViewportView(jTableAssignDistributionsOnPeak);

        jLabelOnPeakTitle.setText("on peak");

        // "->" belongs to the on-peak side and "<-" to the off-peak side. The two handlers are
        // wired separately.
        jButtonCopyPeakToOffPeak.setText("->");
        jButtonCopyPeakToOffPeak.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonCopyPeakToOffPeakActionPerformed(evt);
            }
        });

        jButtonDeleteAllOnPeak.setText("clear");
        jButtonDeleteAllOnPeak.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // The on-peak "clear" button is wired to the handler named ...All1, and the
                // off-peak one to ...All2.
                jButtonDeleteAll1ActionPerformed(evt);
            }
        });

        GroupLayout layout13 = new GroupLayout(jPanelAssignDistributionsOnPeak);
        jPanelAssignDistributionsOnPeak.setLayout(layout13);
        layout13.setHorizontalGroup(layout13.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout13.createSequentialGroup().addGap(5, 5, 5)
                        .addGroup(layout13.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(layout13.createSequentialGroup().addComponent(jButtonDeleteAllOnPeak)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, 32767).addComponent(jLabelOnPeakTitle)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, 32767)
                                        .addComponent(jButtonCopyPeakToOffPeak))
                                .addComponent(jScrollPane10, GroupLayout.Alignment.TRAILING, -1, 490, 32767)).addContainerGap()));
        layout13.setVerticalGroup(layout13.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout13.createSequentialGroup().addGap(5, 5, 5)
                        .addGroup(layout13.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelOnPeakTitle)
                                .addComponent(jButtonDeleteAllOnPeak).addComponent(jButtonCopyPeakToOffPeak)).addGap(5, 5, 5)
                        .addComponent(jScrollPane10, -1, 234, 32767).addGap(5, 5, 5)));

        jSplitPaneAssignDistributions.setLeftComponent(jPanelAssignDistributionsOnPeak);

        jPanelAssignDistributionsOffPeak.setBorder(BorderFactory.createEtchedBorder());

        jLabelOffPeakTitle.setText("off peak");

        jButtonCopyPeakToOffPeak1.setText("<-");
        jButtonCopyPeakToOffPeak1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonCopyPeakToOffPeak1ActionPerformed(evt);
            }
        });

        jButtonDeleteAllOffPeak.setText("clear");
        jButtonDeleteAllOffPeak.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonDeleteAll2ActionPerformed(evt);
            }
        });

        // Key 1 of assignmentTMMap backs the off-peak table, under the same rule as key 0.
        jTableAssignDistributionsOffPeak.setModel(assignmentTMMap.get(1));
        // Off-peak table uses the same settings as the on-peak table, so both views index columns
        // the same way.
        jTableAssignDistributionsOffPeak.setAutoResizeMode(0);
        jTableAssignDistributionsOffPeak.getTableHeader().setReorderingAllowed(false);
        jTableAssignDistributionsOffPeak.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                jTableAssignDistributionsOffPeakMouseClicked(evt);
            }
        });
        jTableAssignDistributionsOffPeak.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                jTableAssignDistributionsOffPeakKeyPressed(evt);
            }
        });
        jScrollPane11.setViewportView(jTableAssignDistributionsOffPeak);

        GroupLayout layout14 = new GroupLayout(jPanelAssignDistributionsOffPeak);
        jPanelAssignDistributionsOffPeak.setLayout(layout14);
        layout14.setHorizontalGroup(layout14.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout14.createSequentialGroup().addGap(8, 8, 8).addComponent(jButtonCopyPeakToOffPeak1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, 32767).addComponent(jLabelOffPeakTitle)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, 32767)
                        .addComponent(jButtonDeleteAllOffPeak).addGap(8, 8, 8))
                .addGroup(GroupLayout.Alignment.TRAILING,
                        layout14.createSequentialGroup().addContainerGap().addComponent(jScrollPane11, -1, 499, 32767)
                                .addGap(5, 5, 5)));
        layout14.setVerticalGroup(layout14.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING,
                        layout14.createSequentialGroup().addGap(5, 5, 5)
                                .addGroup(layout14.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jButtonDeleteAllOffPeak)
                                        .addGroup(layout14.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                .addComponent(jButtonCopyPeakToOffPeak1).addComponent(jLabelOffPeakTitle))).addGap(5, 5, 5)
                                .addComponent(jScrollPane11, -1, 234, 32767).addGap(5, 5, 5)));

        jSplitPaneAssignDistributions.setRightComponent(jPanelAssignDistributionsOffPeak);

        jButtonCutAllSelectedCustom.setText("cut all selected custom distributions");
        jButtonCutAllSelectedCustom.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonCutAllSelectedCustomActionPerformed(evt);
            }
        });

        jButtonGenerateFromReal.setText("generate custom from real");
        jButtonGenerateFromReal.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonGenerateFromRealActionPerformed(evt);
            }
        });

        jButtonRemoveAssignments.setText("remove selected assignments");
        jButtonRemoveAssignments.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonRemoveAssignmentsActionPerformed(evt);
            }
        });

        jLabelPickDistributionToAssign.setText("distribution to assign:");

        // ActionListener fires on every selection, including changes made in code through
        // setSelectedItem or a model swap, not only on user picks.
        jComboBoxDistributions.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jComboBoxDistributionsActionPerformed(evt);
            }
        });

        GroupLayout layout15 = new GroupLayout(jPanelDistrToAssign);
        jPanelDistrToAssign.setLayout(layout15);
        layout15.setHorizontalGroup(layout15.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING,
                        layout15.createSequentialGroup().addContainerGap(-1, 32767).addComponent(jLabelPickDistributionToAssign)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jComboBoxDistributions, -2, 400, -2).addContainerGap(-1, 32767)));
        layout15.setVerticalGroup(layout15.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout15.createSequentialGroup().addGap(1, 1, 1)
                        .addGroup(layout15.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jComboBoxDistributions, -2, -1, -2).addComponent(jLabelPickDistributionToAssign))
                        .addGap(1, 1, 1)));

        jButtonAssignDistributionPeak.setText("assign to peak");
        jButtonAssignDistributionPeak.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonAssignDistributionPeakActionPerformed(evt);
            }
        });

        jButtonAssignDistribution.setText("assign to both");
        jButtonAssignDistribution.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonAssignDistributionActionPerformed(evt);
            }
        });

        jButtonAssignDistributionOffPeak.setText("assign to off peak");
        jButtonAssignDistributionOffPeak.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonAssignDistributionOffPeakActionPerformed(evt);
            }
        });

        GroupLayout layout16 = new GroupLayout(jPanelAssignDistributionsButtons);
        jPanelAssignDistributionsButtons.setLayout(layout16);
        layout16.setHorizontalGroup(layout16.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout16.createSequentialGroup().addContainerGap(-1, 32767)
                        .addComponent(jButtonAssignDistributionPeak).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonAssignDistribution).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonAssignDistributionOffPeak).addContainerGap(-1, 32767)));
        layout16.setVerticalGroup(layout16.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING,
                        layout16.createSequentialGroup().addGap(1, 1, 1)
                                .addGroup(layout16.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jButtonAssignDistributionOffPeak, -1, -1, 32767)
                                        .addGroup(layout16.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                .addComponent(jButtonAssignDistribution).addComponent(jButtonAssignDistributionPeak))).addGap(1, 1, 1)));

        jButtonReplaceWithFittedDistributions.setText("fit replace");
        jButtonReplaceWithFittedDistributions.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonReplaceWithFittedDistributionsActionPerformed(evt);
            }
        });

        GroupLayout layout17 = new GroupLayout(jPanelAssignDistributions);
        jPanelAssignDistributions.setLayout(layout17);
        layout17.setHorizontalGroup(layout17.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout17.createSequentialGroup().addGap(5, 5, 5).addComponent(jSplitPaneAssignDistributions)
                        .addGap(5, 5, 5))
                .addGroup(layout17.createSequentialGroup().addContainerGap(-1, 32767)
                        .addComponent(jButtonGenerateFromReal).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonCutAllSelectedCustom).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonRemoveAssignments).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonReplaceWithFittedDistributions).addContainerGap(-1, 32767))
                .addGroup(GroupLayout.Alignment.TRAILING,
                        layout17.createSequentialGroup().addContainerGap().addComponent(jPanelDistrToAssign, -1, -1, 32767)
                                .addContainerGap())
                .addGroup(layout17.createSequentialGroup().addContainerGap()
                        .addComponent(jPanelAssignDistributionsButtons, -1, -1, 32767).addContainerGap()));
        layout17.setVerticalGroup(layout17.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING,
                        layout17.createSequentialGroup().addGap(5, 5, 5).addComponent(jPanelDistrToAssign, -2, -1, -2)
                                .addGap(3, 3, 3).addComponent(jPanelAssignDistributionsButtons, -2, -1, -2).addGap(8, 8, 8)
                                .addComponent(jSplitPaneAssignDistributions).addGap(9, 9, 9)
                                .addGroup(layout17.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jButtonCutAllSelectedCustom).addComponent(jButtonGenerateFromReal)
                                        .addComponent(jButtonRemoveAssignments).addComponent(jButtonReplaceWithFittedDistributions))
                                .addGap(4, 4, 4)));

        jSplitPaneDistributions.setRightComponent(jPanelAssignDistributions);

        GroupLayout layout18 = new GroupLayout(jPanelDistributions);
        jPanelDistributions.setLayout(layout18);
        layout18.setHorizontalGroup(layout18.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout18.createSequentialGroup().addGap(10, 10, 10).addComponent(jSplitPaneDistributions)
                        .addGap(10, 10, 10)));
        layout18.setVerticalGroup(layout18.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout18.createSequentialGroup().addGap(10, 10, 10).addComponent(jSplitPaneDistributions)
                        .addGap(10, 10, 10)));

        jTabbedPaneDistributions.addTab("tabDistributions", jPanelDistributions);

        GroupLayout layout19 = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout19);
        layout19.setHorizontalGroup(layout19.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING,
                        layout19.createSequentialGroup().addComponent(jTabbedPaneDistributions).addGap(0, 0, 0)));
        layout19.setVerticalGroup(layout19.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jTabbedPaneDistributions));

        // pack() sizes the frame to the preferred layout, but never below the 956×826 minimum set
        // above.
        pack();
    }
}
