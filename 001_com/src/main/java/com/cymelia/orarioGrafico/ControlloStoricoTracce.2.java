package com.cymelia.orarioGrafico;

import com.michaelbaranov.microba.calendar.DatePicker;
import com.cymelia.editor.SecondaryDelaysUpdater;
import com.cymelia.editor.TrainsListener;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.circolato.TimeIntervalSource;
import com.cymelia.fondamentali.ColorChangeListener;
import com.cymelia.fondamentali.CheckBoxList;
import com.cymelia.fondamentali.ColorPickerPanel;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.PlaceholderTextField;
import com.cymelia.fondamentali.SearchField;
import com.cymelia.fondamentali.combo.AreaSimulazioneItem;
import com.cymelia.fondamentali.combo.AreaComboBoxModel;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.CardLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;

/**
 * Settings window built entirely in initComponents: the left column holds the load controls and
 * two option tabs, and the right column holds file loading, corridor and filter lists, and the
 * layer grid. Every user action goes through a numbered ControlloStoricoTracceClosure object that
 * receives this frame.
 */
public class ControlloStoricoTracce extends BaseFrame implements TrainsListener, SecondaryDelaysUpdater, AscoltatoreDati, TimeIntervalSource, DocumentHandle, ColorChangeListener {
    /**
     * Package-private, unlike the other fields. It must be assigned before initComponents runs,
     * because line 339 installs whatever it holds at that moment as the combo model.
     */
    TipoCodiceComboBox tipoCodiceModel;
    /**
     * Must also be assigned before initComponents, because line 1018 reads it once to set the
     * simulation-area combo model.
     */
    private AreaComboBoxModel areaSimulazioneModel;
    // Elementi UI
    private ButtonGroup buttonGroup1;
    private ButtonGroup buttonGroup2;
    private ButtonGroup buttonGroup3;
    private ButtonGroup buttonGroup4;
    private ButtonGroup buttonGroupApplicazioneFiltroNumeriTreno;
    private ButtonGroup buttonGroupColori;
    private ButtonGroup buttonGroupEdgeTypeColors;
    private ButtonGroup buttonGroupMostraNTreniCircolato;
    private DatePicker datePickerData;
    private DatePicker datePickerPrimoGiorno;
    private DatePicker datePickerUltimoGiorno;
    private JButton jButtonCarica;
    private JButton jButtonCaricaFile;
    private JButton jButtonCorridorStatistics;
    private ButtonGroup jButtonGroupGraphTitle;
    private JButton jButtonHeadwayAnalysis;
    private JButton jButtonHistograms;
    private JButton jButtonRidimensionaFinestre;
    private JButton jButtonShiftAvanti;
    private JButton jButtonShiftIndietro;
    private JButton jButtonStampa;
    private JButton jButtonStationStatistics;
    private JPanel jCardPanel;
    private JCheckBox jCheckBoxCaricaFile;
    private JCheckBox jCheckBoxCircolato;
    private JCheckBox jCheckBoxDimensioniPersonalizzate;
    private JCheckBox jCheckBoxDisegnaRitardiSecondari;
    private JCheckBox jCheckBoxDom;
    private JCheckBox jCheckBoxEtichetteTreniSenzaPianificato;
    private JCheckBox jCheckBoxGio;
    private JCheckBox jCheckBoxKmPointsAssoluti;
    private JCheckBox jCheckBoxLun;
    private JCheckBox jCheckBoxMar;
    private JCheckBox jCheckBoxMedia;
    private JCheckBox jCheckBoxMediana;
    private JCheckBox jCheckBoxMer;
    private JCheckBox jCheckBoxMostraBinari;
    private JCheckBox jCheckBoxMostraData;
    private JCheckBox jCheckBoxMostraDirezioneInversa;
    private JCheckBox jCheckBoxMostraDirezioneNormale;
    private JCheckBox jCheckBoxMostraDistanze;
    private JCheckBox jCheckBoxMostraOreArriviPartenze;
    private JCheckBox jCheckBoxMostraTitolo;
    private JCheckBox jCheckBoxMostraTreniSenzaPianificato;
    private JCheckBox jCheckBoxNascondiPartePrimariaRitardiSecondari;
    private JCheckBox jCheckBoxOreInAlto;
    private JCheckBox jCheckBoxOreInBasso;
    private JCheckBox jCheckBoxPercentualeRitardo;
    private JCheckBox jCheckBoxPianificato;
    private JCheckBox jCheckBoxSab;
    private JCheckBox jCheckBoxVen;
    private JComboBox<AreaSimulazioneItem> jComboBoxAreaSimulazione;
    private JComboBox<IDatiTipoCodice> jComboBoxTipoCodice;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabelAltezza;
    private JLabel jLabelAnalysisButtons;
    private JLabel jLabelColore;
    private JLabel jLabelColore2;
    private JLabel jLabelColoreTreniSenzaPianificato;
    private JLabel jLabelCorridoi;
    private JLabel jLabelData;
    private JLabel jLabelEdgeTypeColor;
    private JLabel jLabelFont;
    private JLabel jLabelIntervalloTaccheCorte;
    private JLabel jLabelIntervalloTaccheGrigie;
    private JLabel jLabelIntervalloTaccheLunghe;
    private JLabel jLabelLarghezza;
    private JLabel jLabelLayers;
    private JLabel jLabelLayers2;
    private JLabel jLabelListaTreni;
    private JLabel jLabelOraInizioDurata;
    private JLabel jLabelPercentuale;
    private JLabel jLabelPosizioneNumeriTreni;
    private JLabel jLabelPrimoGiorno;
    private JLabel jLabelRitagliaRitardi;
    private JLabel jLabelSelezioneGiorni;
    private JLabel jLabelSimulationArea;
    private JLabel jLabelSpessoreLinea;
    private JLabel jLabelTipiDiLocalita;
    private JLabel jLabelTipoCodice;
    private JLabel jLabelTrasparenzaRitardiSecondariNonSelezionati;
    private JLabel jLabelUltimoGiorno;
    private JLabel jLabelVisualizzazioneNumeriTreni;
    private JLabel jLabelVisualizzazioneNumeriTreniCircolato;
    private JList<String> jListCorridoi;
    private JList<JCheckBox> jListTipiDiLocalita;
    private JPanel jPanel1;
    private JPanel jPanel10;
    private JPanel jPanel11;
    private JPanel jPanel12;
    private JPanel jPanel13;
    private JPanel jPanel14;
    private JPanel jPanel15;
    private JPanel jPanel16;

    /**
     * Creates every component, wires the listeners, builds the nested GroupLayouts and finally
     * packs the frame. Every layout below refers to fields created at the top of this method, so
     * creation has to stay ahead of layout. Calling it twice would replace all components and
     * register every listener again.
     */
    private void initComponents() {

        buttonGroup1 = new ButtonGroup();
        buttonGroup2 = new ButtonGroup();
        buttonGroup3 = new ButtonGroup();
        buttonGroup4 = new ButtonGroup();
        buttonGroupMostraNTreniCircolato = new ButtonGroup();
        buttonGroupColori = new ButtonGroup();
        buttonGroupApplicazioneFiltroNumeriTreno = new ButtonGroup();
        buttonGroupEdgeTypeColors = new ButtonGroup();
        jButtonGroupGraphTitle = new ButtonGroup();
        jPanel1 = new JPanel();
        datePickerData = new DatePicker();
        jLabelData = new JLabel();
        placeHolderOraInizio = new PlaceholderTextField();
        placeHolderDurata = new PlaceholderTextField();
        jLabelOraInizioDurata = new JLabel();
        jComboBoxTipoCodice = new JComboBox<>();
        jLabelTipoCodice = new JLabel();
        jButtonCarica = new JButton();
        jButtonStampa = new JButton();
        jTabbedPane1 = new JTabbedPane();
        jPanel2 = new JPanel();
        jCheckBoxMostraDirezioneNormale = new JCheckBox();
        jCheckBoxMostraDirezioneInversa = new JCheckBox();
        jSeparator1 = new JSeparator();
        jLabelSelezioneGiorni = new JLabel();
        jCheckBoxLun = new JCheckBox();
        jCheckBoxMar = new JCheckBox();
        jCheckBoxMer = new JCheckBox();
        jCheckBoxGio = new JCheckBox();
        jCheckBoxVen = new JCheckBox();
        jCheckBoxSab = new JCheckBox();
        jCheckBoxDom = new JCheckBox();
        jCardPanel = new JPanel();
        jPanel35 = new JPanel();
        jLabelPrimoGiorno = new JLabel();
        datePickerUltimoGiorno = new DatePicker();
        datePickerPrimoGiorno = new DatePicker();
        jLabelUltimoGiorno = new JLabel();
        jButtonShiftIndietro = new JButton();
        jButtonShiftAvanti = new JButton();
        jPanel37 = new JPanel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jSpinnerCircolatoDa = new JSpinner();
        jSpinnerCircolatoA = new JSpinner();
        jPanel43 = new JPanel();
        jLabelAnalysisButtons = new JLabel();
        jButtonHistograms = new JButton();
        jButtonHeadwayAnalysis = new JButton();
        jButtonCorridorStatistics = new JButton();
        jButtonStationStatistics = new JButton();
        jSeparator2 = new JSeparator();
        jPanel3 = new JPanel();
        jCheckBoxDimensioniPersonalizzate = new JCheckBox();
        jSpinnerLarghezza = new JSpinner();
        jSpinnerAltezza = new JSpinner();
        jLabelLarghezza = new JLabel();
        jLabelAltezza = new JLabel();
        placeHolderFont = new PlaceholderTextField();
        jLabelFont = new JLabel();
        jSpinnerIntervalloTaccheCorte = new JSpinner();
        jSpinnerIntervalloTaccheLunghe = new JSpinner();
        jSpinnerIntervalloTaccheGrigie = new JSpinner();
        jCheckBoxMostraTitolo = new JCheckBox();
        jCheckBoxOreInBasso = new JCheckBox();
        jCheckBoxMostraData = new JCheckBox();
        jCheckBoxMostraDistanze = new JCheckBox();
        jRadioButtonMostraKmPoints = new JRadioButton();
        jRadioButtonMostraInterdistanze = new JRadioButton();
        jCheckBoxMostraBinari = new JCheckBox();
        jLabelIntervalloTaccheCorte = new JLabel();
        jLabelIntervalloTaccheLunghe = new JLabel();
        jLabelIntervalloTaccheGrigie = new JLabel();
        jButtonRidimensionaFinestre = new JButton();
        jCheckBoxMostraOreArriviPartenze = new JCheckBox();
        jCheckBoxMostraTreniSenzaPianificato = new JCheckBox();
        jCheckBoxEtichetteTreniSenzaPianificato = new JCheckBox();
        jLabelVisualizzazioneNumeriTreni = new JLabel();
        jRadioButtonNumeriTreniMai = new JRadioButton();
        jRadioButtonNumeriTreniOnOver = new JRadioButton();
        jRadioButtonNumeriTreniSempre = new JRadioButton();
        jRadioButtonNumeriTreniInclinati = new JRadioButton();
        jRadioButtonNumeriTreniOrizzontali = new JRadioButton();
        jLabelPosizioneNumeriTreni = new JLabel();
        jRadioButtonNumeriTreniCircolatoMai = new JRadioButton();
        jRadioButtonNumeriTreniCircolatoOnOver = new JRadioButton();
        jRadioButtonNumeriTreniCircolatoSempre = new JRadioButton();
        jLabelVisualizzazioneNumeriTreniCircolato = new JLabel();
        jRadioButtonColoriCategorie = new JRadioButton();
        jRadioButtonColoriTreni = new JRadioButton();
        jCheckBoxOreInAlto = new JCheckBox();
        jCheckBoxKmPointsAssoluti = new JCheckBox();
        jSpinnerTrasparenzaRitardiSecondariNonSelezionati = new JSpinner();
        jLabelTrasparenzaRitardiSecondariNonSelezionati = new JLabel();
        jLabelEdgeTypeColor = new JLabel();
        jRadioButtonDefaultEdgeTypeColors = new JRadioButton();
        jRadioButtonCustomEdgeTypeColors = new JRadioButton();
        jRadioButtonODTitle = new JRadioButton();
        jRadioButtonCorridorNameTitle = new JRadioButton();
        jRadioButtonColoriTOC = new JRadioButton();
        jPanel4 = new JPanel();
        jCheckBoxCaricaFile = new JCheckBox();
        placeHolderFile = new PlaceholderTextField();
        jButtonCaricaFile = new JButton();
        jPanel5 = new JPanel();
        jPanel6 = new JPanel();
        jScrollPane1 = new JScrollPane();
        jListCorridoi = new JList<>();
        jLabelCorridoi = new JLabel();
        searchFieldFiltroStazione = new SearchField();
        jLabelSimulationArea = new JLabel();
        jComboBoxAreaSimulazione = new JComboBox<>();
        jPanel7 = new JPanel();
        jScrollPane2 = new JScrollPane();
        jListTipiDiLocalita = new CheckBoxList();
        jLabelTipiDiLocalita = new JLabel();
        jLabelListaTreni = new JLabel();
        jScrollPane3 = new JScrollPane();
        jTextAreaListaTreni = new JTextArea();
        jRadioButtonFiltraPianificatoECircolato = new JRadioButton();
        jRadioButtonFiltraSoloCircolato = new JRadioButton();
        jPanel33 = new JPanel();
        jPanel8 = new JPanel();
        jPanel21 = new JPanel();
        jCheckBoxMedia = new JCheckBox();
        jPanel22 = new JPanel();
        pannelloColoreMedia = new ColorPickerPanel();
        jPanel23 = new JPanel();
        jSpinnerSpessoreMedia = new JSpinner();
        jPanel24 = new JPanel();
        jCheckBoxMediana = new JCheckBox();
        jPanel25 = new JPanel();
        pannelloColoreMediana = new ColorPickerPanel();
        jPanel26 = new JPanel();
        jSpinnerSpessoreMediana = new JSpinner();
        jPanel27 = new JPanel();
        jCheckBoxPianificato = new JCheckBox();
        jPanel28 = new JPanel();
        jPanel29 = new JPanel();
        jSpinnerSpessorePianificato = new JSpinner();
        jPanel30 = new JPanel();
        jLabelRitagliaRitardi = new JLabel();
        jPanel31 = new JPanel();
        jPanel32 = new JPanel();
        placeHolderTaglioCode = new PlaceholderTextField();
        jPanel19 = new JPanel();
        jLabelColoreTreniSenzaPianificato = new JLabel();
        jPanel20 = new JPanel();
        pannelloColoreTreniSenzaPianificato = new ColorPickerPanel();
        jPanel42 = new JPanel();
        jSpinnerSpessoreCircolatoSenzaPianificato = new JSpinner();
        jPanel34 = new JPanel();
        jPanel9 = new JPanel();
        jLabelLayers = new JLabel();
        jPanel11 = new JPanel();
        jLabelColore2 = new JLabel();
        jPanel10 = new JPanel();
        jLabelPercentuale = new JLabel();
        jPanel36 = new JPanel();
        jPanel12 = new JPanel();
        jCheckBoxPercentualeRitardo = new JCheckBox();
        jPanel41 = new JPanel();
        pannelloColorePercentiliDa = new ColorPickerPanel();
        pannelloColorePercentiliA = new ColorPickerPanel();
        jPanel13 = new JPanel();
        placeHolderPercentuali = new PlaceholderTextField();
        jPanel38 = new JPanel();
        jPanel15 = new JPanel();
        jLabelLayers2 = new JLabel();
        jPanel16 = new JPanel();
        jLabelColore = new JLabel();
        jPanel17 = new JPanel();
        jPanel39 = new JPanel();
        jPanel18 = new JPanel();
        jCheckBoxCircolato = new JCheckBox();
        jCheckBoxDisegnaRitardiSecondari = new JCheckBox();
        jCheckBoxNascondiPartePrimariaRitardiSecondari = new JCheckBox();
        jPanel14 = new JPanel();
        jRadioButtonColoreCircolatoFisso = new JRadioButton();
        jRadioButtonColoreCircolatoDaTreno = new JRadioButton();
        pannelloColoreCircolato = new ColorPickerPanel();
        jPanel40 = new JPanel();
        jLabelSpessoreLinea = new JLabel();

        // Closing the window does nothing by default, so the window listener on the next line
        // fully decides what a close request does. Removing that listener would leave the close
        // button without effect.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new ControlloStoricoTracceClosure(this));

        jPanel1.setBorder(BorderFactory.createEtchedBorder());

        jLabelData.setText("jLabel1");

        jLabelOraInizioDurata.setText("jLabel1");

        // Installs the model held in the field at this moment. If the field is still null here,
        // the combo gets a null model, and assigning the field later does not reach the combo.
        jComboBoxTipoCodice.setModel(tipoCodiceModel);
        // Registered after setModel, so installing the model does not reach this listener. Any
        // later change to the selection or model will.
        jComboBoxTipoCodice.addActionListener(new ControlloStoricoTracceClosure2(this));

        jLabelTipoCodice.setText("jLabel2");

        jButtonCarica.setText("jButton1");
        jButtonCarica.addActionListener(new ControlloStoricoTracceClosure3(this));

        jButtonStampa.setText("jButton2");
        jButtonStampa.addActionListener(new ControlloStoricoTracceClosure4(this));

        jCheckBoxMostraDirezioneNormale.setText("jCheckBox1");
        jCheckBoxMostraDirezioneNormale.addItemListener(new ControlloStoricoTracceClosure5(this));

        jCheckBoxMostraDirezioneInversa.setText("jCheckBox2");
        jCheckBoxMostraDirezioneInversa.addItemListener(new ControlloStoricoTracceClosure6(this));

        jLabelSelezioneGiorni.setText("jLabel4");

        // All seven weekday boxes start selected, so by default every day of the week is included.
        // None of them has its own listener, so their state is only read when another action looks
        // at them.
        jCheckBoxLun.setSelected(true);
        jCheckBoxLun.setText("jCheckBox1");

        jCheckBoxMar.setSelected(true);
        jCheckBoxMar.setText("jCheckBox2");

        jCheckBoxMer.setSelected(true);
        jCheckBoxMer.setText("jCheckBox3");

        jCheckBoxGio.setSelected(true);
        jCheckBoxGio.setText("jCheckBox4");

        jCheckBoxVen.setSelected(true);
        jCheckBoxVen.setText("jCheckBox5");

        jCheckBoxSab.setSelected(true);
        jCheckBoxSab.setText("jCheckBox6");

        jCheckBoxDom.setSelected(true);
        jCheckBoxDom.setText("jCheckBox7");

        // A CardLayout shows one child at a time. The date-range panel (card2) and the spinner
        // panel (card3) share this space, and the first card added is the one shown initially. Any
        // code that switches cards must use the same "card2" and "card3" strings.
        jCardPanel.setLayout(new CardLayout());

        jLabelPrimoGiorno.setText("jLabel2");

        // Separate listeners for the last and first day; each fires on its own picker's action
        // events only.
        datePickerUltimoGiorno.addActionListener(new ControlloStoricoTracceClosure7(this));

        datePickerPrimoGiorno.addActionListener(new ControlloStoricoTracceClosure8(this));

        jLabelUltimoGiorno.setText("jLabel3");

        // The back and forward shift buttons sit on one baseline row below the two date pickers.
        jButtonShiftIndietro.setText("jButton1");
        jButtonShiftIndietro.addActionListener(new ControlloStoricoTracceClosure9(this));

        jButtonShiftAvanti.setText("jButton2");
        jButtonShiftAvanti.addActionListener(new ControlloStoricoTracceClosure10(this));

        GroupLayout layout = new GroupLayout(jPanel35);
        jPanel35.setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(datePickerPrimoGiorno, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(datePickerUltimoGiorno, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelPrimoGiorno)
                            .addComponent(jLabelUltimoGiorno)))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonShiftIndietro)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonShiftAvanti)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(jLabelPrimoGiorno, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(datePickerPrimoGiorno, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(jLabelUltimoGiorno, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(datePickerUltimoGiorno, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonShiftIndietro)
                    .addComponent(jButtonShiftAvanti))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The name "card2" is the key for CardLayout.show. Because this panel is added first, it
        // is the visible card when the frame opens.
        jCardPanel.add(jPanel35, "card2");

        jLabel1.setText("jLabel1");

        jLabel2.setText("jLabel2");

        // Minimum 0 with a null maximum, so the value has no upper bound. The model does not
        // require the "from" value to stay at or below the "to" value; the two spinners are
        // independent.
        jSpinnerCircolatoDa.setModel(new SpinnerNumberModel(Integer.valueOf(0), Integer.valueOf(0), null, Integer.valueOf(1)));

        jSpinnerCircolatoA.setModel(new SpinnerNumberModel(Integer.valueOf(0), Integer.valueOf(0), null, Integer.valueOf(1)));

        GroupLayout layout1 = new GroupLayout(jPanel37);
        jPanel37.setLayout(layout1);
        layout1.setHorizontalGroup(layout1.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout1.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout1.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(jSpinnerCircolatoDa, GroupLayout.DEFAULT_SIZE, 130, Short.MAX_VALUE)
                    .addComponent(jSpinnerCircolatoA))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout1.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel1)
                    .addComponent(jLabel2))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout1.setVerticalGroup(layout1.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout1.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout1.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jSpinnerCircolatoDa, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout1.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jSpinnerCircolatoA, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(42, Short.MAX_VALUE))
        );

        // The name "card3" is the key used to switch to the spinner card; renaming it breaks any
        // show call that uses the old string.
        jCardPanel.add(jPanel37, "card3");

        jLabelAnalysisButtons.setText("buttons");

        // The four analysis buttons each have their own closure. Their short texts are
        // placeholders, and the layout stretches all four to the same width.
        jButtonHistograms.setText("hist");
        jButtonHistograms.addActionListener(new ControlloStoricoTracceClosure11(this));

        jButtonHeadwayAnalysis.setText("hdwy");
        jButtonHeadwayAnalysis.addActionListener(new ControlloStoricoTracceClosure12(this));

        jButtonCorridorStatistics.setText("corr");
        jButtonCorridorStatistics.addActionListener(new ControlloStoricoTracceClosure13(this));

        jButtonStationStatistics.setText("stat");
        jButtonStationStatistics.addActionListener(new ControlloStoricoTracceClosure14(this));

        GroupLayout layout2 = new GroupLayout(jPanel43);
        jPanel43.setLayout(layout2);
        layout2.setHorizontalGroup(layout2.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout2.createSequentialGroup()
                .addComponent(jLabelAnalysisButtons)
                .addGap(0, 0, Short.MAX_VALUE))
            .addComponent(jButtonHistograms, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jButtonHeadwayAnalysis, GroupLayout.DEFAULT_SIZE, 238, Short.MAX_VALUE)
            .addComponent(jButtonCorridorStatistics, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jButtonStationStatistics, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout2.setVerticalGroup(layout2.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout2.createSequentialGroup()
                .addComponent(jLabelAnalysisButtons)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonHistograms)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonHeadwayAnalysis)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonCorridorStatistics)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonStationStatistics))
        );

        // First tab: the direction checkboxes, the card panel, the weekday list and the analysis
        // buttons, stacked vertically. The weekday boxes are indented by 10.
        GroupLayout layout3 = new GroupLayout(jPanel2);
        jPanel2.setLayout(layout3);
        layout3.setHorizontalGroup(layout3.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout3.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout3.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jSeparator1)
                    .addGroup(layout3.createSequentialGroup()
                        .addGroup(layout3.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jCheckBoxMostraDirezioneNormale)
                            .addComponent(jCheckBoxMostraDirezioneInversa)
                            .addComponent(jLabelSelezioneGiorni)
                            .addGroup(layout3.createSequentialGroup()
                                .addGap(10, 10, 10)
                                .addGroup(layout3.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jCheckBoxMar)
                                    .addComponent(jCheckBoxLun)
                                    .addComponent(jCheckBoxMer)
                                    .addComponent(jCheckBoxGio)
                                    .addComponent(jCheckBoxVen)
                                    .addComponent(jCheckBoxSab)
                                    .addComponent(jCheckBoxDom)))
                            .addComponent(jCardPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(jSeparator2)
                    .addComponent(jPanel43, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Vertical order here is direction boxes, then the card panel, then the weekdays, then the
        // analysis panel. The horizontal group above does not define this order.
        layout3.setVerticalGroup(layout3.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout3.createSequentialGroup()
                .addContainerGap()
                .addComponent(jCheckBoxMostraDirezioneNormale)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxMostraDirezioneInversa)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jCardPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelSelezioneGiorni)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jCheckBoxLun)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxMar)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxMer)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxGio)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxVen)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxSab)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxDom)
                .addGap(18, 18, 18)
                .addComponent(jSeparator2, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel43, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        jTabbedPane1.addTab("tab1", jPanel2);

        jCheckBoxDimensioniPersonalizzate.setText("jCheckBox6");
        jCheckBoxDimensioniPersonalizzate.addItemListener(new ControlloStoricoTracceClosure15(this));

        // Width and height are each limited to 500..10000 in steps of 1, and both start at the 500
        // minimum. Lowering the minimum below the initial value would make the model constructor
        // throw IllegalArgumentException.
        jSpinnerLarghezza.setModel(new SpinnerNumberModel(500, 500, 10000, 1));

        // Same limits as the width spinner, so the custom size can never be smaller than 500 by
        // 500.
        jSpinnerAltezza.setModel(new SpinnerNumberModel(500, 500, 10000, 1));

        jLabelLarghezza.setText("jLabel4");

        jLabelAltezza.setText("jLabel5");

        // The font field starts disabled, and a mouse listener is attached to it instead of an
        // action listener. Clicks therefore still reach the closure, because mouse events are
        // delivered even to a disabled component, while typing into the field is blocked.
        placeHolderFont.setEnabled(false);
        placeHolderFont.addMouseListener(new ControlloStoricoTracceClosure16(this));

        jLabelFont.setText("jLabel6");

        // The three tick intervals share the range 1..1440, with initial values 1, 5 and 60. A
        // minimum of 1 keeps every interval positive. The model does not keep the short interval
        // below the long one; each spinner is checked on its own.
        jSpinnerIntervalloTaccheCorte.setModel(new SpinnerNumberModel(1, 1, 1440, 1));
        jSpinnerIntervalloTaccheCorte.addChangeListener(new ControlloStoricoTracceClosure17(this));

        jSpinnerIntervalloTaccheLunghe.setModel(new SpinnerNumberModel(5, 1, 1440, 1));
        jSpinnerIntervalloTaccheLunghe.addChangeListener(new ControlloStoricoTracceClosure18(this));

        jSpinnerIntervalloTaccheGrigie.setModel(new SpinnerNumberModel(60, 1, 1440, 1));
        jSpinnerIntervalloTaccheGrigie.addChangeListener(new ControlloStoricoTracceClosure19(this));

        jCheckBoxMostraTitolo.setText("jCheckBox7");
        jCheckBoxMostraTitolo.addItemListener(new ControlloStoricoTracceClosure20(this));

        jCheckBoxOreInBasso.setText("jCheckBox8");
        jCheckBoxOreInBasso.addItemListener(new ControlloStoricoTracceClosure21(this));

        jCheckBoxMostraData.setText("jCheckBox9");
        jCheckBoxMostraData.addItemListener(new ControlloStoricoTracceClosure22(this));

        jCheckBoxMostraDistanze.setText("jCheckBox10");
        jCheckBoxMostraDistanze.addItemListener(new ControlloStoricoTracceClosure23(this));

        // Km points and inter-distances form an exclusive pair in buttonGroup1. Km points is
        // preselected, so exactly one of the two is always on. Both carry item listeners, so a
        // switch fires a deselect on one and a select on the other.
        buttonGroup1.add(jRadioButtonMostraKmPoints);
        jRadioButtonMostraKmPoints.setSelected(true);
        jRadioButtonMostraKmPoints.setText("jRadioButton7");
        jRadioButtonMostraKmPoints.addItemListener(new ControlloStoricoTracceClosure24(this));

        buttonGroup1.add(jRadioButtonMostraInterdistanze);
        jRadioButtonMostraInterdistanze.setText("jRadioButton8");
        jRadioButtonMostraInterdistanze.addItemListener(new ControlloStoricoTracceClosure25(this));

        jCheckBoxMostraBinari.setText("jCheckBox11");
        jCheckBoxMostraBinari.addItemListener(new ControlloStoricoTracceClosure26(this));

        jLabelIntervalloTaccheCorte.setText("jLabel1");

        jLabelIntervalloTaccheLunghe.setText("jLabel2");

        jLabelIntervalloTaccheGrigie.setText("jLabel3");

        jButtonRidimensionaFinestre.setText("jButton2");
        jButtonRidimensionaFinestre.addActionListener(new ControlloStoricoTracceClosure27(this));

        jCheckBoxMostraOreArriviPartenze.setText("jCheckBox1");
        jCheckBoxMostraOreArriviPartenze.addItemListener(new ControlloStoricoTracceClosure28(this));

        jCheckBoxMostraTreniSenzaPianificato.setText("jCheckBox1");
        jCheckBoxMostraTreniSenzaPianificato.addItemListener(new ControlloStoricoTracceClosure29(this));

        jCheckBoxEtichetteTreniSenzaPianificato.setText("jCheckBox1");
        jCheckBoxEtichetteTreniSenzaPianificato.addItemListener(new ControlloStoricoTracceClosure30(this));

        jLabelVisualizzazioneNumeriTreni.setText("Show train numbers");

        // The never / on-over / always choice for train numbers has no preselected button. Until
        // the user picks one, nothing in buttonGroup4 is selected and none of its listeners has
        // fired.
        buttonGroup4.add(jRadioButtonNumeriTreniMai);
        jRadioButtonNumeriTreniMai.setText("Never");
        jRadioButtonNumeriTreniMai.addItemListener(new ControlloStoricoTracceClosure31(this));

        buttonGroup4.add(jRadioButtonNumeriTreniOnOver);
        jRadioButtonNumeriTreniOnOver.setText("On over");
        jRadioButtonNumeriTreniOnOver.addItemListener(new ControlloStoricoTracceClosure32(this));

        buttonGroup4.add(jRadioButtonNumeriTreniSempre);
        jRadioButtonNumeriTreniSempre.setText("Always");
        jRadioButtonNumeriTreniSempre.addItemListener(new ControlloStoricoTracceClosure33(this));

        // The tilted / horizontal pair starts with tilted selected. setSelected is called after
        // addItemListener would be, but because the listener is added on the next line, the
        // initial selection fires nothing.
        buttonGroup2.add(jRadioButtonNumeriTreniInclinati);
        jRadioButtonNumeriTreniInclinati.setSelected(true);
        jRadioButtonNumeriTreniInclinati.setText("Tilted");
        jRadioButtonNumeriTreniInclinati.addItemListener(new ControlloStoricoTracceClosure34(this));

        buttonGroup2.add(jRadioButtonNumeriTreniOrizzontali);
        jRadioButtonNumeriTreniOrizzontali.setText("Horizontal");
        jRadioButtonNumeriTreniOrizzontali.addItemListener(new ControlloStoricoTracceClosure35(this));

        jLabelPosizioneNumeriTreni.setText("Show train numbers");

        // The group for actual train numbers also starts with no selection, unlike the tilted /
        // horizontal and colour groups.
        buttonGroupMostraNTreniCircolato.add(jRadioButtonNumeriTreniCircolatoMai);
        jRadioButtonNumeriTreniCircolatoMai.setText("Never");
        jRadioButtonNumeriTreniCircolatoMai.addItemListener(new ControlloStoricoTracceClosure36(this));

        buttonGroupMostraNTreniCircolato.add(jRadioButtonNumeriTreniCircolatoOnOver);
        jRadioButtonNumeriTreniCircolatoOnOver.setText("On over");
        jRadioButtonNumeriTreniCircolatoOnOver.addItemListener(new ControlloStoricoTracceClosure37(this));

        buttonGroupMostraNTreniCircolato.add(jRadioButtonNumeriTreniCircolatoSempre);
        jRadioButtonNumeriTreniCircolatoSempre.setText("Always");
        jRadioButtonNumeriTreniCircolatoSempre.addItemListener(new ControlloStoricoTracceClosure38(this));

        jLabelVisualizzazioneNumeriTreniCircolato.setText("Show actual train numbers");

        // The three colour modes (category, train, TOC) share buttonGroupColori and use action
        // listeners. An action listener fires only on user clicks, not on a programmatic
        // setSelected, so the initial category selection triggers nothing.
        buttonGroupColori.add(jRadioButtonColoriCategorie);
        jRadioButtonColoriCategorie.setSelected(true);
        jRadioButtonColoriCategorie.setText("col cat");
        jRadioButtonColoriCategorie.addActionListener(new ControlloStoricoTracceClosure39(this));

        buttonGroupColori.add(jRadioButtonColoriTreni);
        jRadioButtonColoriTreni.setText("col tr");
        jRadioButtonColoriTreni.addActionListener(new ControlloStoricoTracceClosure40(this));

        jCheckBoxOreInAlto.setText("jCheckBox1");
        jCheckBoxOreInAlto.addItemListener(new ControlloStoricoTracceClosure41(this));

        jCheckBoxKmPointsAssoluti.setText("jCheckBox1");
        jCheckBoxKmPointsAssoluti.addItemListener(new ControlloStoricoTracceClosure42(this));

        // Range 0..100 with an initial value of 80, step 1. The listener receives change events
        // for every step, including each tick while an arrow is held down.
        jSpinnerTrasparenzaRitardiSecondariNonSelezionati.setModel(new SpinnerNumberModel(80, 0, 100, 1));
        jSpinnerTrasparenzaRitardiSecondariNonSelezionati.addChangeListener(new ControlloStoricoTracceClosure43(this));

        jLabelTrasparenzaRitardiSecondariNonSelezionati.setText("unsel sec del trasp");

        jLabelEdgeTypeColor.setText("e type col");

        // The default and custom edge-type colours are exclusive, and default is preselected
        // before its listener is attached, so the initial state fires no event.
        buttonGroupEdgeTypeColors.add(jRadioButtonDefaultEdgeTypeColors);
        jRadioButtonDefaultEdgeTypeColors.setSelected(true);
        jRadioButtonDefaultEdgeTypeColors.setText("def");
        jRadioButtonDefaultEdgeTypeColors.addItemListener(new ControlloStoricoTracceClosure44(this));

        buttonGroupEdgeTypeColors.add(jRadioButtonCustomEdgeTypeColors);
        jRadioButtonCustomEdgeTypeColors.setText("cust");
        jRadioButtonCustomEdgeTypeColors.addItemListener(new ControlloStoricoTracceClosure45(this));

        // Title source: the OD option is preselected and has a listener. The corridor-name option,
        // on line 714, has none, so its selection is seen only through the OD listener's deselect
        // event or by reading the button later.
        jButtonGroupGraphTitle.add(jRadioButtonODTitle);
        jRadioButtonODTitle.setSelected(true);
        jRadioButtonODTitle.setText("OD");
        jRadioButtonODTitle.addItemListener(new ControlloStoricoTracceClosure46(this));

        jButtonGroupGraphTitle.add(jRadioButtonCorridorNameTitle);
        jRadioButtonCorridorNameTitle.setText("Corr");

        // The TOC colour button joins the same group as the category and train options, added
        // after them. A selection among the three is therefore exclusive even though this button
        // is created much later.
        buttonGroupColori.add(jRadioButtonColoriTOC);
        jRadioButtonColoriTOC.setText("col toc");
        jRadioButtonColoriTOC.addActionListener(new ControlloStoricoTracceClosure47(this));

        // Second tab, options for drawing. The inter-distance and custom-size controls are
        // indented by 21 under their parent checkbox. Vertically, the order runs from custom size
        // at the top to transparency at the bottom.
        GroupLayout layout4 = new GroupLayout(jPanel3);
        jPanel3.setLayout(layout4);
        layout4.setHorizontalGroup(layout4.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout4.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout4.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout4.createSequentialGroup()
                        .addComponent(jLabelEdgeTypeColor)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jRadioButtonDefaultEdgeTypeColors)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jRadioButtonCustomEdgeTypeColors))
                    .addGroup(layout4.createSequentialGroup()
                        .addComponent(jRadioButtonColoriCategorie)
                        .addGap(18, 18, 18)
                        .addComponent(jRadioButtonColoriTreni)
                        .addGap(18, 18, 18)
                        .addComponent(jRadioButtonColoriTOC))
                    .addComponent(jCheckBoxMostraOreArriviPartenze)
                    .addComponent(jCheckBoxMostraBinari)
                    .addComponent(jCheckBoxMostraDistanze)
                    .addComponent(jCheckBoxMostraTreniSenzaPianificato)
                    .addGroup(layout4.createSequentialGroup()
                        .addGap(21, 21, 21)
                        .addGroup(layout4.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jCheckBoxEtichetteTreniSenzaPianificato)
                            .addGroup(layout4.createSequentialGroup()
                                .addComponent(jRadioButtonMostraKmPoints)
                                .addGap(18, 18, 18)
                                .addComponent(jCheckBoxKmPointsAssoluti))
                            .addComponent(jRadioButtonMostraInterdistanze)))
                    .addGroup(layout4.createSequentialGroup()
                        .addComponent(jSpinnerTrasparenzaRitardiSecondariNonSelezionati, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabelTrasparenzaRitardiSecondariNonSelezionati))
                    .addComponent(jCheckBoxMostraData)
                    .addGroup(layout4.createSequentialGroup()
                        .addComponent(jCheckBoxMostraTitolo)
                        .addGap(18, 18, 18)
                        .addComponent(jRadioButtonODTitle)
                        .addGap(18, 18, 18)
                        .addComponent(jRadioButtonCorridorNameTitle))
                    .addComponent(jCheckBoxDimensioniPersonalizzate)
                    .addGroup(layout4.createSequentialGroup()
                        .addComponent(placeHolderFont, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabelFont))
                    .addGroup(layout4.createSequentialGroup()
                        .addGroup(layout4.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                            .addComponent(jSpinnerIntervalloTaccheGrigie, GroupLayout.Alignment.LEADING)
                            .addComponent(jSpinnerIntervalloTaccheLunghe, GroupLayout.Alignment.LEADING)
                            .addComponent(jSpinnerIntervalloTaccheCorte, GroupLayout.Alignment.LEADING))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout4.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelIntervalloTaccheCorte)
                            .addComponent(jLabelIntervalloTaccheLunghe)
                            .addComponent(jLabelIntervalloTaccheGrigie)))
                    .addGroup(layout4.createSequentialGroup()
                        .addGap(21, 21, 21)
                        .addGroup(layout4.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout4.createSequentialGroup()
                                .addGroup(layout4.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addComponent(jSpinnerLarghezza)
                                    .addComponent(jSpinnerAltezza))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout4.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabelLarghezza)
                                    .addComponent(jLabelAltezza)))
                            .addComponent(jButtonRidimensionaFinestre)))
                    .addComponent(jLabelVisualizzazioneNumeriTreni)
                    .addComponent(jLabelPosizioneNumeriTreni)
                    .addGroup(layout4.createSequentialGroup()
                        .addGap(6, 6, 6)
                        .addGroup(layout4.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout4.createSequentialGroup()
                                .addComponent(jRadioButtonNumeriTreniOrizzontali)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jRadioButtonNumeriTreniInclinati))
                            .addGroup(layout4.createSequentialGroup()
                                .addComponent(jRadioButtonNumeriTreniMai)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jRadioButtonNumeriTreniOnOver)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jRadioButtonNumeriTreniSempre))
                            .addGroup(layout4.createSequentialGroup()
                                .addComponent(jRadioButtonNumeriTreniCircolatoMai)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jRadioButtonNumeriTreniCircolatoOnOver)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jRadioButtonNumeriTreniCircolatoSempre))))
                    .addComponent(jLabelVisualizzazioneNumeriTreniCircolato)
                    .addGroup(layout4.createSequentialGroup()
                        .addComponent(jCheckBoxOreInAlto)
                        .addGap(18, 18, 18)
                        .addComponent(jCheckBoxOreInBasso)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout4.setVerticalGroup(layout4.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout4.createSequentialGroup()
                .addContainerGap()
                .addComponent(jCheckBoxDimensioniPersonalizzate)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout4.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jSpinnerLarghezza, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelLarghezza))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout4.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jSpinnerAltezza, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelAltezza))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonRidimensionaFinestre)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jLabelVisualizzazioneNumeriTreni)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout4.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonNumeriTreniMai)
                    .addComponent(jRadioButtonNumeriTreniSempre)
                    .addComponent(jRadioButtonNumeriTreniOnOver))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jLabelVisualizzazioneNumeriTreniCircolato)
                .addGap(3, 3, 3)
                .addGroup(layout4.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonNumeriTreniCircolatoMai)
                    .addComponent(jRadioButtonNumeriTreniCircolatoSempre)
                    .addComponent(jRadioButtonNumeriTreniCircolatoOnOver))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jLabelPosizioneNumeriTreni)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout4.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonNumeriTreniOrizzontali)
                    .addComponent(jRadioButtonNumeriTreniInclinati))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout4.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(placeHolderFont, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelFont))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout4.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jSpinnerIntervalloTaccheCorte, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelIntervalloTaccheCorte))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout4.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jSpinnerIntervalloTaccheLunghe, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelIntervalloTaccheLunghe))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout4.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jSpinnerIntervalloTaccheGrigie, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelIntervalloTaccheGrigie))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout4.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout4.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jRadioButtonODTitle)
                        .addComponent(jRadioButtonCorridorNameTitle))
                    .addComponent(jCheckBoxMostraTitolo))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxMostraData)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout4.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxOreInBasso)
                    .addComponent(jCheckBoxOreInAlto))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout4.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonDefaultEdgeTypeColors)
                    .addComponent(jRadioButtonCustomEdgeTypeColors)
                    .addComponent(jLabelEdgeTypeColor))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxMostraDistanze)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout4.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonMostraKmPoints)
                    .addComponent(jCheckBoxKmPointsAssoluti))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonMostraInterdistanze)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxMostraBinari)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxMostraOreArriviPartenze)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxMostraTreniSenzaPianificato)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxEtichetteTreniSenzaPianificato)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout4.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonColoriCategorie)
                    .addComponent(jRadioButtonColoriTreni)
                    .addComponent(jRadioButtonColoriTOC))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout4.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jSpinnerTrasparenzaRitardiSecondariNonSelezionati, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelTrasparenzaRitardiSecondariNonSelezionati))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jTabbedPane1.addTab("tab2", jPanel3);

        // The left column stacks the date, start time and duration, code type, load and print
        // buttons, and the tab pane, which takes the remaining height. The start-time and duration
        // fields are fixed at 100 wide each.
        GroupLayout layout5 = new GroupLayout(jPanel1);
        jPanel1.setLayout(layout5);
        layout5.setHorizontalGroup(layout5.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout5.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout5.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jTabbedPane1)
                    .addComponent(jButtonStampa, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonCarica, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.LEADING, layout5.createSequentialGroup()
                        .addGroup(layout5.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout5.createSequentialGroup()
                                .addComponent(datePickerData, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabelData))
                            .addGroup(layout5.createSequentialGroup()
                                .addGroup(layout5.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                    .addComponent(jComboBoxTipoCodice, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 206, GroupLayout.PREFERRED_SIZE)
                                    .addGroup(layout5.createSequentialGroup()
                                        .addComponent(placeHolderOraInizio, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(placeHolderDurata, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout5.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabelOraInizioDurata)
                                    .addComponent(jLabelTipoCodice))))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout5.setVerticalGroup(layout5.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout5.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout5.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(datePickerData, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jLabelData, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout5.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(placeHolderOraInizio, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(placeHolderDurata, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelOraInizioDurata))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout5.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxTipoCodice, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelTipoCodice))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonCarica)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonStampa)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jTabbedPane1)
                .addContainerGap())
        );

        jPanel4.setBorder(BorderFactory.createEtchedBorder());

        jCheckBoxCaricaFile.setText("jCheckBox8");
        jCheckBoxCaricaFile.addItemListener(new ControlloStoricoTracceClosure48(this));

        jButtonCaricaFile.setText("jButton3");
        jButtonCaricaFile.addActionListener(new ControlloStoricoTracceClosure49(this));

        GroupLayout layout6 = new GroupLayout(jPanel4);
        jPanel4.setLayout(layout6);
        layout6.setHorizontalGroup(layout6.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout6.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout6.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout6.createSequentialGroup()
                        .addComponent(jCheckBoxCaricaFile)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(layout6.createSequentialGroup()
                        .addComponent(placeHolderFile, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonCaricaFile)))
                .addContainerGap())
        );
        layout6.setVerticalGroup(layout6.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout6.createSequentialGroup()
                .addContainerGap()
                .addComponent(jCheckBoxCaricaFile)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout6.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(placeHolderFile, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonCaricaFile))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanel5.setBorder(BorderFactory.createEtchedBorder());
        // Two equal columns: the corridor panel on the left and the locality and train-number
        // panel on the right, in the order they are added.
        jPanel5.setLayout(new GridLayout(1, 2));

        jScrollPane1.setBorder(BorderFactory.createEtchedBorder());

        // Only one corridor can be selected at a time. The selection listener fires on every
        // change, including the intermediate events produced while the selection is adjusting.
        jListCorridoi.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jListCorridoi.addListSelectionListener(new ControlloStoricoTracceClosure50(this));

        jScrollPane1.setViewportView(jListCorridoi);

        jLabelCorridoi.setText("jLabel1");

        // The station filter reacts to key events, not document changes. Text set programmatically
        // or pasted without a key press does not reach the closure.
        searchFieldFiltroStazione.addKeyListener(new ControlloStoricoTracceClosure51(this));

        jLabelSimulationArea.setText("s ar");

        // Reads the field once, here. A null field at this point leaves the combo without the
        // intended model.
        jComboBoxAreaSimulazione.setModel(areaSimulazioneModel);
        // Added after setModel, so installing the model does not fire this listener.
        jComboBoxAreaSimulazione.addActionListener(new ControlloStoricoTracceClosure52(this));

        GroupLayout layout7 = new GroupLayout(jPanel6);
        jPanel6.setLayout(layout7);
        layout7.setHorizontalGroup(layout7.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout7.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout7.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 347, Short.MAX_VALUE)
                    .addComponent(searchFieldFiltroStazione, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout7.createSequentialGroup()
                        .addComponent(jLabelCorridoi)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(layout7.createSequentialGroup()
                        .addComponent(jLabelSimulationArea)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jComboBoxAreaSimulazione, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout7.setVerticalGroup(layout7.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout7.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelCorridoi)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 353, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(searchFieldFiltroStazione, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout7.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxAreaSimulazione, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelSimulationArea))
                .addContainerGap())
        );

        jPanel5.add(jPanel6);

        jScrollPane2.setBorder(BorderFactory.createEtchedBorder());

        jScrollPane2.setViewportView(jListTipiDiLocalita);

        jLabelTipiDiLocalita.setText("jLabel2");

        jLabelListaTreni.setText("Train numbers");

        jTextAreaListaTreni.setColumns(20);
        jTextAreaListaTreni.setRows(5);
        jScrollPane3.setViewportView(jTextAreaListaTreni);

        // The planned-and-actual train-number filter is the default. Neither button has a
        // listener, so the choice is only read on demand.
        buttonGroupApplicazioneFiltroNumeriTreno.add(jRadioButtonFiltraPianificatoECircolato);
        jRadioButtonFiltraPianificatoECircolato.setSelected(true);
        jRadioButtonFiltraPianificatoECircolato.setText("pianif e circ");

        buttonGroupApplicazioneFiltroNumeriTreno.add(jRadioButtonFiltraSoloCircolato);
        jRadioButtonFiltraSoloCircolato.setText("circ");

        GroupLayout layout8 = new GroupLayout(jPanel7);
        jPanel7.setLayout(layout8);
        layout8.setHorizontalGroup(layout8.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout8.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout8.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jScrollPane3)
                    .addComponent(jScrollPane2, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 347, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.LEADING, layout8.createSequentialGroup()
                        .addGroup(layout8.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(jLabelTipiDiLocalita, GroupLayout.Alignment.LEADING)
                            .addGroup(GroupLayout.Alignment.LEADING, layout8.createSequentialGroup()
                                .addComponent(jLabelListaTreni)
                                .addGap(18, 18, 18)
                                .addComponent(jRadioButtonFiltraPianificatoECircolato)
                                .addGap(18, 18, 18)
                                .addComponent(jRadioButtonFiltraSoloCircolato)))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout8.setVerticalGroup(layout8.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout8.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelTipiDiLocalita)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 282, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout8.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelListaTreni)
                    .addComponent(jRadioButtonFiltraPianificatoECircolato)
                    .addComponent(jRadioButtonFiltraSoloCircolato))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane3, GroupLayout.PREFERRED_SIZE, 96, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        jPanel5.add(jPanel7);

        jPanel33.setBorder(BorderFactory.createEtchedBorder());

        // Five rows by three columns with 4-pixel gaps. Cells fill in the order they are added,
        // row by row: average, median, planned, delay trimming, and trains without a plan, each
        // followed by its colour or blank cell and its thickness cell. Adding or removing a cell
        // shifts every following cell.
        jPanel8.setLayout(new GridLayout(5, 3, 4, 4));

        jCheckBoxMedia.setText("jCheckBox11");
        jCheckBoxMedia.addItemListener(new ControlloStoricoTracceClosure53(this));

        GroupLayout layout9 = new GroupLayout(jPanel21);
        jPanel21.setLayout(layout9);
        layout9.setHorizontalGroup(layout9.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout9.createSequentialGroup()
                .addContainerGap()
                .addComponent(jCheckBoxMedia)
                .addContainerGap(145, Short.MAX_VALUE))
        );
        layout9.setVerticalGroup(layout9.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout9.createSequentialGroup()
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(jCheckBoxMedia))
        );

        jPanel8.add(jPanel21);

        GroupLayout layout10 = new GroupLayout(jPanel22);
        jPanel22.setLayout(layout10);
        layout10.setHorizontalGroup(layout10.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout10.createSequentialGroup()
                .addContainerGap()
                .addComponent(pannelloColoreMedia, GroupLayout.DEFAULT_SIZE, 228, Short.MAX_VALUE))
        );
        layout10.setVerticalGroup(layout10.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout10.createSequentialGroup()
                .addGap(0, 11, Short.MAX_VALUE)
                .addComponent(pannelloColoreMedia, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        jPanel8.add(jPanel22);

        // Line thickness as a Float from 1 to 30 in steps of 1, starting at 1. Every value must be
        // a Float so the spinner model's comparisons do not throw ClassCastException.
        jSpinnerSpessoreMedia.setModel(new SpinnerNumberModel(Float.valueOf(1.0F), Float.valueOf(1.0F), Float.valueOf(30.0F), Float.valueOf(1.0F)));
        jSpinnerSpessoreMedia.addChangeListener(new ControlloStoricoTracceClosure54(this));

        GroupLayout layout11 = new GroupLayout(jPanel23);
        jPanel23.setLayout(layout11);
        layout11.setHorizontalGroup(layout11.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout11.createSequentialGroup()
                .addContainerGap()
                .addComponent(jSpinnerSpessoreMedia, GroupLayout.DEFAULT_SIZE, 228, Short.MAX_VALUE))
        );
        layout11.setVerticalGroup(layout11.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout11.createSequentialGroup()
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(jSpinnerSpessoreMedia, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        jPanel8.add(jPanel23);

        jCheckBoxMediana.setText("Median");
        jCheckBoxMediana.addItemListener(new ControlloStoricoTracceClosure55(this));

        GroupLayout layout12 = new GroupLayout(jPanel24);
        jPanel24.setLayout(layout12);
        layout12.setHorizontalGroup(layout12.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout12.createSequentialGroup()
                .addContainerGap()
                .addComponent(jCheckBoxMediana)
                .addContainerGap(173, Short.MAX_VALUE))
        );
        layout12.setVerticalGroup(layout12.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout12.createSequentialGroup()
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(jCheckBoxMediana))
        );

        jPanel8.add(jPanel24);

        GroupLayout layout13 = new GroupLayout(jPanel25);
        jPanel25.setLayout(layout13);
        layout13.setHorizontalGroup(layout13.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout13.createSequentialGroup()
                .addContainerGap()
                .addComponent(pannelloColoreMediana, GroupLayout.DEFAULT_SIZE, 228, Short.MAX_VALUE))
        );
        layout13.setVerticalGroup(layout13.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout13.createSequentialGroup()
                .addGap(0, 11, Short.MAX_VALUE)
                .addComponent(pannelloColoreMediana, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        jPanel8.add(jPanel25);

        jSpinnerSpessoreMediana.setModel(new SpinnerNumberModel(Float.valueOf(1.0F), Float.valueOf(1.0F), Float.valueOf(30.0F), Float.valueOf(1.0F)));
        jSpinnerSpessoreMediana.addChangeListener(new ControlloStoricoTracceClosure56(this));

        GroupLayout layout14 = new GroupLayout(jPanel26);
        jPanel26.setLayout(layout14);
        layout14.setHorizontalGroup(layout14.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout14.createSequentialGroup()
                .addContainerGap()
                .addComponent(jSpinnerSpessoreMediana, GroupLayout.DEFAULT_SIZE, 228, Short.MAX_VALUE))
        );
        layout14.setVerticalGroup(layout14.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout14.createSequentialGroup()
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(jSpinnerSpessoreMediana, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        jPanel8.add(jPanel26);

        jCheckBoxPianificato.setText("jCheckBox13");
        jCheckBoxPianificato.addItemListener(new ControlloStoricoTracceClosure57(this));

        GroupLayout layout15 = new GroupLayout(jPanel27);
        jPanel27.setLayout(layout15);
        layout15.setHorizontalGroup(layout15.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout15.createSequentialGroup()
                .addContainerGap()
                .addComponent(jCheckBoxPianificato)
                .addContainerGap(145, Short.MAX_VALUE))
        );
        layout15.setVerticalGroup(layout15.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout15.createSequentialGroup()
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(jCheckBoxPianificato))
        );

        jPanel8.add(jPanel27);

        // Empty filler cell that keeps the planned row's thickness spinner in the third column.
        GroupLayout layout16 = new GroupLayout(jPanel28);
        jPanel28.setLayout(layout16);
        layout16.setHorizontalGroup(layout16.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 238, Short.MAX_VALUE)
        );
        layout16.setVerticalGroup(layout16.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 32, Short.MAX_VALUE)
        );

        jPanel8.add(jPanel28);

        jSpinnerSpessorePianificato.setModel(new SpinnerNumberModel(Float.valueOf(1.0F), Float.valueOf(1.0F), Float.valueOf(30.0F), Float.valueOf(1.0F)));
        jSpinnerSpessorePianificato.addChangeListener(new ControlloStoricoTracceClosure58(this));

        GroupLayout layout17 = new GroupLayout(jPanel29);
        jPanel29.setLayout(layout17);
        layout17.setHorizontalGroup(layout17.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout17.createSequentialGroup()
                .addContainerGap()
                .addComponent(jSpinnerSpessorePianificato, GroupLayout.DEFAULT_SIZE, 228, Short.MAX_VALUE))
        );
        layout17.setVerticalGroup(layout17.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout17.createSequentialGroup()
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(jSpinnerSpessorePianificato, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        jPanel8.add(jPanel29);

        jLabelRitagliaRitardi.setText("jLabel10");

        GroupLayout layout18 = new GroupLayout(jPanel30);
        jPanel30.setLayout(layout18);
        layout18.setHorizontalGroup(layout18.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout18.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelRitagliaRitardi)
                .addContainerGap(188, Short.MAX_VALUE))
        );
        layout18.setVerticalGroup(layout18.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout18.createSequentialGroup()
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(jLabelRitagliaRitardi))
        );

        jPanel8.add(jPanel30);

        // Empty filler that keeps the trimming text field in the third column of the
        // delay-trimming row.
        GroupLayout layout19 = new GroupLayout(jPanel31);
        jPanel31.setLayout(layout19);
        layout19.setHorizontalGroup(layout19.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 238, Short.MAX_VALUE)
        );
        layout19.setVerticalGroup(layout19.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 32, Short.MAX_VALUE)
        );

        jPanel8.add(jPanel31);

        GroupLayout layout20 = new GroupLayout(jPanel32);
        jPanel32.setLayout(layout20);
        layout20.setHorizontalGroup(layout20.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout20.createSequentialGroup()
                .addContainerGap()
                .addComponent(placeHolderTaglioCode, GroupLayout.DEFAULT_SIZE, 228, Short.MAX_VALUE))
        );
        layout20.setVerticalGroup(layout20.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout20.createSequentialGroup()
                .addGap(0, 12, Short.MAX_VALUE)
                .addComponent(placeHolderTaglioCode, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        jPanel8.add(jPanel32);

        jLabelColoreTreniSenzaPianificato.setText("jLabel3");

        GroupLayout layout21 = new GroupLayout(jPanel19);
        jPanel19.setLayout(layout21);
        layout21.setHorizontalGroup(layout21.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout21.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelColoreTreniSenzaPianificato)
                .addContainerGap(194, Short.MAX_VALUE))
        );
        layout21.setVerticalGroup(layout21.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout21.createSequentialGroup()
                .addGap(0, 18, Short.MAX_VALUE)
                .addComponent(jLabelColoreTreniSenzaPianificato))
        );

        jPanel8.add(jPanel19);

        GroupLayout layout22 = new GroupLayout(jPanel20);
        jPanel20.setLayout(layout22);
        layout22.setHorizontalGroup(layout22.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout22.createSequentialGroup()
                .addContainerGap()
                .addComponent(pannelloColoreTreniSenzaPianificato, GroupLayout.DEFAULT_SIZE, 228, Short.MAX_VALUE))
        );
        layout22.setVerticalGroup(layout22.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout22.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(pannelloColoreTreniSenzaPianificato, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        jPanel8.add(jPanel20);

        // Same 1..30 Float thickness range as the other layer lines.
        jSpinnerSpessoreCircolatoSenzaPianificato.setModel(new SpinnerNumberModel(Float.valueOf(1.0F), Float.valueOf(1.0F), Float.valueOf(30.0F), Float.valueOf(1.0F)));
        jSpinnerSpessoreCircolatoSenzaPianificato.addChangeListener(new ControlloStoricoTracceClosure59(this));

        GroupLayout layout23 = new GroupLayout(jPanel42);
        jPanel42.setLayout(layout23);
        layout23.setHorizontalGroup(layout23.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout23.createSequentialGroup()
                .addContainerGap()
                .addComponent(jSpinnerSpessoreCircolatoSenzaPianificato, GroupLayout.DEFAULT_SIZE, 228, Short.MAX_VALUE))
        );
        layout23.setVerticalGroup(layout23.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout23.createSequentialGroup()
                .addGap(0, 12, Short.MAX_VALUE)
                .addComponent(jSpinnerSpessoreCircolatoSenzaPianificato, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        jPanel8.add(jPanel42);

        // GridLayout(1, 0) gives one row with as many equal columns as there are children. These
        // three header labels line up above the corresponding columns.
        jPanel34.setLayout(new GridLayout(1, 0));

        jLabelLayers.setText("jLabel5");

        GroupLayout layout24 = new GroupLayout(jPanel9);
        jPanel9.setLayout(layout24);
        layout24.setHorizontalGroup(layout24.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout24.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelLayers)
                .addContainerGap(194, Short.MAX_VALUE))
        );
        layout24.setVerticalGroup(layout24.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout24.createSequentialGroup()
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(jLabelLayers))
        );

        jPanel34.add(jPanel9);

        jLabelColore2.setText("jLabel8");

        GroupLayout layout25 = new GroupLayout(jPanel11);
        jPanel11.setLayout(layout25);
        layout25.setHorizontalGroup(layout25.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout25.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelColore2)
                .addContainerGap(194, Short.MAX_VALUE))
        );
        layout25.setVerticalGroup(layout25.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout25.createSequentialGroup()
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(jLabelColore2))
        );

        jPanel34.add(jPanel11);

        jLabelPercentuale.setText("jLabel6");

        GroupLayout layout26 = new GroupLayout(jPanel10);
        jPanel10.setLayout(layout26);
        layout26.setHorizontalGroup(layout26.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout26.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelPercentuale)
                .addContainerGap(194, Short.MAX_VALUE))
        );
        layout26.setVerticalGroup(layout26.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout26.createSequentialGroup()
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(jLabelPercentuale))
        );

        jPanel34.add(jPanel10);

        jPanel36.setLayout(new GridLayout(1, 0));

        jCheckBoxPercentualeRitardo.setText("jCheckBox9");
        jCheckBoxPercentualeRitardo.addItemListener(new ControlloStoricoTracceClosure60(this));

        GroupLayout layout27 = new GroupLayout(jPanel12);
        jPanel12.setLayout(layout27);
        layout27.setHorizontalGroup(layout27.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout27.createSequentialGroup()
                .addContainerGap()
                .addComponent(jCheckBoxPercentualeRitardo)
                .addGap(0, 0, Short.MAX_VALUE))
        );
        layout27.setVerticalGroup(layout27.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout27.createSequentialGroup()
                .addComponent(jCheckBoxPercentualeRitardo)
                .addGap(0, 0, Short.MAX_VALUE))
        );

        jPanel36.add(jPanel12);

        // The percentile "from" and "to" colour panels sit side by side, each 110 wide with an
        // 18-pixel gap.
        GroupLayout layout28 = new GroupLayout(jPanel41);
        jPanel41.setLayout(layout28);
        layout28.setHorizontalGroup(layout28.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout28.createSequentialGroup()
                .addComponent(pannelloColorePercentiliDa, GroupLayout.DEFAULT_SIZE, 110, Short.MAX_VALUE)
                .addGap(18, 18, 18)
                .addComponent(pannelloColorePercentiliA, GroupLayout.DEFAULT_SIZE, 110, Short.MAX_VALUE))
        );
        layout28.setVerticalGroup(layout28.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout28.createSequentialGroup()
                .addGroup(layout28.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(pannelloColorePercentiliDa, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(pannelloColorePercentiliA, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(0, 0, Short.MAX_VALUE))
        );

        jPanel36.add(jPanel41);

        // The initial text is a comma-separated list of values, here 0, 30, 60 and 90, in
        // ascending order. Nothing in this method checks the text's format.
        placeHolderPercentuali.setText("0,30,60,90");
        placeHolderPercentuali.setToolTipText("");

        GroupLayout layout29 = new GroupLayout(jPanel13);
        jPanel13.setLayout(layout29);
        layout29.setHorizontalGroup(layout29.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout29.createSequentialGroup()
                .addContainerGap()
                .addComponent(placeHolderPercentuali, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout29.setVerticalGroup(layout29.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout29.createSequentialGroup()
                .addComponent(placeHolderPercentuali, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE))
        );

        jPanel36.add(jPanel13);

        jPanel38.setLayout(new GridLayout(1, 0));

        jLabelLayers2.setText("jLabel7");

        GroupLayout layout30 = new GroupLayout(jPanel15);
        jPanel15.setLayout(layout30);
        layout30.setHorizontalGroup(layout30.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout30.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelLayers2)
                .addContainerGap(194, Short.MAX_VALUE))
        );
        layout30.setVerticalGroup(layout30.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout30.createSequentialGroup()
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(jLabelLayers2))
        );

        jPanel38.add(jPanel15);

        jLabelColore.setText("jLabel8");

        GroupLayout layout31 = new GroupLayout(jPanel16);
        jPanel16.setLayout(layout31);
        layout31.setHorizontalGroup(layout31.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout31.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelColore)
                .addContainerGap(194, Short.MAX_VALUE))
        );
        layout31.setVerticalGroup(layout31.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout31.createSequentialGroup()
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(jLabelColore))
        );

        jPanel38.add(jPanel16);

        // Empty filler that gives this header row its third column.
        GroupLayout layout32 = new GroupLayout(jPanel17);
        jPanel17.setLayout(layout32);
        layout32.setHorizontalGroup(layout32.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 238, Short.MAX_VALUE)
        );
        layout32.setVerticalGroup(layout32.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 14, Short.MAX_VALUE)
        );

        jPanel38.add(jPanel17);

        jPanel39.setLayout(new GridLayout(1, 0));

        jCheckBoxCircolato.setText("jCheckBox10");
        jCheckBoxCircolato.addItemListener(new ControlloStoricoTracceClosure61(this));

        jCheckBoxDisegnaRitardiSecondari.setText("rs");
        jCheckBoxDisegnaRitardiSecondari.addItemListener(new ControlloStoricoTracceClosure62(this));

        // Indented by 21 under the secondary-delay checkbox as its sub-option.
        jCheckBoxNascondiPartePrimariaRitardiSecondari.setText("jCheckBox1");
        jCheckBoxNascondiPartePrimariaRitardiSecondari.addItemListener(new ControlloStoricoTracceClosure63(this));

        GroupLayout layout33 = new GroupLayout(jPanel18);
        jPanel18.setLayout(layout33);
        layout33.setHorizontalGroup(layout33.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout33.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout33.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout33.createSequentialGroup()
                        .addComponent(jCheckBoxDisegnaRitardiSecondari)
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(layout33.createSequentialGroup()
                        .addGroup(layout33.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout33.createSequentialGroup()
                                .addGap(21, 21, 21)
                                .addComponent(jCheckBoxNascondiPartePrimariaRitardiSecondari))
                            .addComponent(jCheckBoxCircolato))
                        .addGap(0, 130, Short.MAX_VALUE))))
        );
        layout33.setVerticalGroup(layout33.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout33.createSequentialGroup()
                .addComponent(jCheckBoxCircolato)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxDisegnaRitardiSecondari)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxNascondiPartePrimariaRitardiSecondari)
                .addGap(0, 0, Short.MAX_VALUE))
        );

        jPanel39.add(jPanel18);

        // The actual-line colour is either taken from the train (preselected) or fixed. Both
        // buttons have listeners, and the colour panel sits below them.
        buttonGroup3.add(jRadioButtonColoreCircolatoFisso);
        jRadioButtonColoreCircolatoFisso.setText("jRadioButton1");
        jRadioButtonColoreCircolatoFisso.addItemListener(new ControlloStoricoTracceClosure64(this));

        buttonGroup3.add(jRadioButtonColoreCircolatoDaTreno);
        jRadioButtonColoreCircolatoDaTreno.setSelected(true);
        jRadioButtonColoreCircolatoDaTreno.setText("jRadioButton2");
        jRadioButtonColoreCircolatoDaTreno.addItemListener(new ControlloStoricoTracceClosure65(this));

        GroupLayout layout34 = new GroupLayout(jPanel14);
        jPanel14.setLayout(layout34);
        layout34.setHorizontalGroup(layout34.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout34.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout34.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout34.createSequentialGroup()
                        .addGroup(layout34.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jRadioButtonColoreCircolatoFisso)
                            .addComponent(jRadioButtonColoreCircolatoDaTreno))
                        .addGap(0, 135, Short.MAX_VALUE))
                    .addComponent(pannelloColoreCircolato, GroupLayout.DEFAULT_SIZE, 228, Short.MAX_VALUE))
                )
        );
        layout34.setVerticalGroup(layout34.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout34.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(jRadioButtonColoreCircolatoDaTreno)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonColoreCircolatoFisso)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(pannelloColoreCircolato, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0))
        );

        jPanel39.add(jPanel14);

        jLabelSpessoreLinea.setText("jLabel9");

        GroupLayout layout35 = new GroupLayout(jPanel40);
        jPanel40.setLayout(layout35);
        layout35.setHorizontalGroup(layout35.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout35.createSequentialGroup()
                .addGap(10, 10, 10)
                .addComponent(jLabelSpessoreLinea)
                .addContainerGap(194, Short.MAX_VALUE))
        );
        layout35.setVerticalGroup(layout35.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout35.createSequentialGroup()
                .addGap(0, 54, Short.MAX_VALUE)
                .addComponent(jLabelSpessoreLinea))
        );

        jPanel39.add(jPanel40);

        // jPanel8 and jPanel39 use a minimum width of 0, so they shrink instead of forcing the
        // frame wider. In the vertical direction only jPanel8 stretches, and jPanel39 is fixed at
        // 68.
        GroupLayout layout36 = new GroupLayout(jPanel33);
        jPanel33.setLayout(layout36);
        layout36.setHorizontalGroup(layout36.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout36.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout36.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel8, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                    .addComponent(jPanel34, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel36, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel38, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel39, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout36.setVerticalGroup(layout36.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout36.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel34, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel36, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel38, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel39, GroupLayout.PREFERRED_SIZE, 68, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel8, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        // The left column keeps its preferred width, while the three right-hand panels stretch.
        // Only the corridor panel, jPanel5 with minimum 0, grows vertically; the file and layer
        // panels keep their preferred height.
        GroupLayout layout37 = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout37);
        layout37.setHorizontalGroup(layout37.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout37.createSequentialGroup()
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout37.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel33, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
        );
        layout37.setVerticalGroup(layout37.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout37.createSequentialGroup()
                .addComponent(jPanel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel5, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel33, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // pack sizes the frame from the preferred sizes computed by all layouts above, so it must
        // come after the last layout is set.
        pack();
    }

}
