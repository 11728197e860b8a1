/*
 * Computes and shows line capacity on a schematic network diagram, with a side panel of inputs and
 * commands. The Apri button loads a schematic into panelSchemaLinee and clears earlier results.
 * The calculate button checks the inputs, builds Raggruppamento groups from the panel's edge
 * groups and a CalcolatoreUIC405, and reaches useTrilogy either at once or later through the
 * Trilogy management frame. Both useTrilogy and the results-load button end in
 * elaboraDatiCaricati, which sets edge thickness, colour and labels and fills mapCapacita and
 * mapContaTreni for the .uiccap writer. Settings come from the controller's default, catalog and
 * scenario maps in the constructor and go back to them in close().
 */
package com.cymelia.schemaLinee.UIC405;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.LoadingDialog;
import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.DateRangeVetoPolicy;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.fondamentali.PrintPreviewFrame;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.micro.TrilogyException;
import com.cymelia.micro.TrilogyManagementCallback;
import com.cymelia.micro.TrilogyManagementFrame;
import com.cymelia.micro.TrilogyManager;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiArcoLocalita;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiArco;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.IDatiTipoDiLocalita;
import com.cymelia.strutture.TimeInterval;

import java.awt.Color;
import java.awt.Font;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * This class allows to calculate and print capacity graphs.
 * 
 */
public class UIC405 extends BaseFrame implements AscoltatoreDati, DocumentHandle, TrilogyManagementCallback {

	/**
	 * Shared day/month/year pattern: the date picker displays dates with it and the automatic
	 * chart title formats the chosen day with it, so both show the same text.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy");
	

	/**
	 * Bold 16-point font applied to both the custom and the automatic chart title in
	 * aggiornaTitoloGrafico.
	 */
	private static final Font FONT_TITOLO = new Font("Tahoma", Font.BOLD, 16);
	
	/**
	 * Main-window controller: source of the scenario (dates, description, time intervals) and of
	 * the default, catalog and scenario maps that the constructor reads and close() writes under
	 * the key UIC405.
	 */
	private MainWindowController trenoBase;
	/**
	 * Localised texts; the constructor exits the program when the bundle is missing or its
	 * VersioneProgramma entry differs from TrenoMain.versioneProgramma, so every later getString
	 * call can assume the bundle exists.
	 */
	private ResourceBundle testi;
	
	/**
	 * Timetable and infrastructure access, obtained before initComponents because the diagram
	 * panel and the code-type combo model are built from it.
	 */
	private InterfacciaOrario interfacciaOrario;
	private TipoCodiceComboBox tipoCodiceComboBoxModel;
	/**
	 * Currently selected code type; used for the locality and edge descriptions written to files
	 * and passed to each new calculator, so change it only through
	 * jComboBoxTipiCodiceActionPerformed to keep the panel in step.
	 */
	private IDatiTipoCodice tipoCodice;
	
	/**
	 * Per-edge capacity and train count filled by elaboraDatiCaricati and printed by
	 * writeUicCapFile. Null until a calculation or load has started, and reset to null when a new
	 * schematic is opened; the save button treats null or empty as no results.
	 */
	private Map<IDatiArco, Float> mapCapacita;
	private Map<IDatiArco, Integer> mapContaTreni;
	
	/**
	 * Schematic file last opened with the Apri button; its name without the .sl suffix is written
	 * into .uiccap files, and the save button refuses to run while it is null.
	 */
	private File fileSchemaLinee;
	
	/**
	 * Calculator built anew by each calculation or results load; useTrilogy, elaboraDatiCaricati
	 * and writeUicResFile read it, so they rely on one of those steps having run first.
	 */
	private CalcolatoreUIC405 uic405;
	/**
	 * Edge groups built from the panel's groups in their order; each group is drawn and labelled
	 * as one line section.
	 */
	private Collection<Raggruppamento> raggruppamenti;
	/**
	 * Time window and the active parameter set are captured when the calculate button is pressed,
	 * so useTrilogy, which may run later from the Trilogy management frame, computes with those
	 * values even if the fields change meanwhile.
	 */
	private TimeInterval timeInterval;
	private double bufferS;
	private double bufferD;
	private double supplemento;
	
	/**
	 * Progress dialog created for each calculation and handed to the calculator.
	 */
	private LoadingDialog jDialogCaricamento;
	private javax.swing.ButtonGroup buttonGroupOraNormalePunta;
	private javax.swing.ButtonGroup buttonGroupTitle;
	private com.michaelbaranov.microba.calendar.DatePicker datePickerData;
	private javax.swing.JButton jButtonApri;
	private javax.swing.JButton jButtonCalcola;
	private javax.swing.JButton jButtonElencoLocalitaNodo;
	private javax.swing.JButton jButtonLoadResults;
	private javax.swing.JButton jButtonSaveResults;
	private javax.swing.JButton jButtonStampa;
	private javax.swing.JCheckBox jCheckBoxDisegnaEtichetteArchi;
	private javax.swing.JCheckBox jCheckBoxMostraTitolo;
	private javax.swing.JCheckBox jCheckBoxTreniLunghiLunghezzaFissa;
	private javax.swing.JComboBox jComboBoxTipiCodice;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabelBufferD1;
	private javax.swing.JLabel jLabelBufferD2;
	private javax.swing.JLabel jLabelBufferS1;
	private javax.swing.JLabel jLabelBufferS2;
	private javax.swing.JLabel jLabelDurata;
	private javax.swing.JLabel jLabelGiornoInizio;
	private javax.swing.JLabel jLabelLunghezzaTrenoLungo;
	private javax.swing.JLabel jLabelSupplemento1;
	private javax.swing.JLabel jLabelSupplemento2;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JRadioButton jRadioButtonAutomaticTitle;
	private javax.swing.JRadioButton jRadioButtonCustomTitle;
	private javax.swing.JRadioButton jRadioButtonOraNormale;
	private javax.swing.JRadioButton jRadioButtonOraPunta;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JSpinner jSpinnerScalaFermate;
	private javax.swing.JTextArea jTextAreaTitolo;
	private javax.swing.JTextField jTextBufferD1;
	private javax.swing.JTextField jTextBufferD2;
	private javax.swing.JTextField jTextBufferS1;
	private javax.swing.JTextField jTextBufferS2;
	private javax.swing.JTextField jTextDurata;
	private javax.swing.JTextField jTextLunghezzaTrenoLungo;
	private javax.swing.JTextField jTextOraInizio;
	private javax.swing.JTextField jTextSupplemento1;
	private javax.swing.JTextField jTextSupplemento2;
	/**
	 * Diagram panel that shows the schematic; this class sets its edge thickness, colours, labels,
	 * legend and title.
	 */
	private com.cymelia.schemaLinee.PanelSchemaLinee panelSchemaLinee;

	/**
	 * Creates new form UIC405
	 */
	public UIC405() {
		// Builds the components only: trenoBase, interfacciaOrario and the combo model stay null,
		// so the panel is created with null arguments and the combo box gets a null model.
		initComponents();
	}
	

	/**
	 * Creates new form UIC405
	 * @param trenoBase 
	 */
	public UIC405(MainWindowController trenoBase) {
		
		// interfacciaOrario and trenoBase must be assigned before initComponents, which passes
		// both to the PanelSchemaLinee constructor.
		this.interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);
		this.trenoBase = trenoBase;
		
		// A missing bundle, or a version entry that differs from the running program's version,
		// ends the whole JVM with status 0 and shows no message.
		try {
			testi = ResourceBundle.getBundle("com.cymelia.schemaLinee.UIC405.testi", TrenoMain.lingua);
			String versione = testi.getString("VersioneProgramma");
			if(!versione.equals(TrenoMain.versioneProgramma)) {
				System.exit(0);
			}
		}
		catch(MissingResourceException e) {
			System.exit(0);
		}
		
		// The combo model has to exist before initComponents, because initComponents installs it
		// on jComboBoxTipiCodice.
		tipoCodiceComboBoxModel = new TipoCodiceComboBox(interfacciaOrario.getAnagrafica().getTipiCodice());

		initComponents();
		
		// Three stores with different reach: defaultData holds window and input defaults,
		// catalogData the code type, scenarioData the chosen day, title settings and the last used
		// directory; close() writes back to the same keys.
		Map<String,Object> defaultData = trenoBase.getDefaultData("UIC405");
		Map<String,Object> catalogData = trenoBase.getCatalogData("UIC405");
		Map<String,Object> scenarioData = trenoBase.getScenarioData("UIC405");
		
		// Stop scale falls back to 100 when nothing was saved; otherwise it is the value close()
		// stored from the spinner.
		jSpinnerScalaFermate.setValue(defaultData.get("ScalaHalOth") == null ? 100 : defaultData.get("ScalaHalOth"));
		
		//Ripristina piazzamento finestra
		WindowPlacement.restoreWindow(this, defaultData);
		
		//Imposta tipo codice da catalogo
		if( catalogData.get("TipiCodice")!=null && 
			catalogData.get("TipiCodice") instanceof Integer ) 
		{
			// close() stores the selected code type's ID under TipiCodice; the instanceof test
			// skips the restore when the stored value is absent or not an Integer.
			tipoCodiceComboBoxModel.selectById((int)catalogData.get("TipiCodice"));
		}
		// Called directly so that tipoCodice and the panel's code type match the combo selection
		// whether or not selectById fired an action event.
		jComboBoxTipiCodiceActionPerformed(null);
		
		datePickerData.setDateFormat(DATE_FORMAT);
		datePickerData.setShowNoneButton(false);
		// Only dates between the scenario's start and end can be picked.
		datePickerData.setVetoPolicy(new DateRangeVetoPolicy(trenoBase.scenario.dataInizio, trenoBase.scenario.dataFine));
		
		// Missing entries become empty strings; the calculate button then rejects an empty start
		// hour or duration.
		jTextOraInizio.setText(defaultData.getOrDefault("OraInizio", "").toString());
		jTextDurata.setText(defaultData.getOrDefault("Durata", "").toString());
		jTextLunghezzaTrenoLungo.setText(defaultData.getOrDefault("LunghezzaTrenoLungo", "").toString());
		// Giorno is the epoch-millisecond long that close() stores; without it the picker starts
		// at the scenario's first day. Any exception here is ignored and the picker keeps its
		// previous date.
		try {
			if(scenarioData.get("Giorno") != null)
				datePickerData.setDate(new Date((long)scenarioData.get("Giorno")));
			else
				datePickerData.setDate(trenoBase.scenario.dataInizio);
		}
		catch(Exception e) {
		}
		
		// Edge labels default to on. The flag is also copied to the panel here because setSelected
		// does not fire the checkbox's action listener.
		boolean disegnaEtichettArchi = (boolean) defaultData.getOrDefault("DisegnaEtichetteArchi", true);
		jCheckBoxDisegnaEtichetteArchi.setSelected(disegnaEtichettArchi);
		panelSchemaLinee.mostraEtichetteAggiuntiveArchiELocalita = disegnaEtichettArchi;
		
		setTitle(testi.getString("UIC405.titolo"));
		jButtonApri.setText(testi.getString("UIC405.apri"));
		jButtonCalcola.setText(testi.getString("UIC405.calcola"));
		jButtonElencoLocalitaNodo.setText(testi.getString("UIC405.elencoLocalita"));
		jRadioButtonOraNormale.setText(testi.getString("UIC405.oraNormale"));
		jRadioButtonOraPunta.setText(testi.getString("UIC405.oraPunta"));
		jLabelBufferD1.setText(testi.getString("UIC405.bufferD"));
		jLabelBufferD2.setText(testi.getString("UIC405.bufferD"));
		jLabelBufferS1.setText(testi.getString("UIC405.bufferS"));
		jLabelBufferS2.setText(testi.getString("UIC405.bufferS"));
		jLabelSupplemento1.setText(testi.getString("UIC405.supplemento"));
		jLabelSupplemento2.setText(testi.getString("UIC405.supplemento"));
		jLabel1.setText(testi.getString("UIC405.scalaFermate"));
		jButtonSaveResults.setText(testi.getString("UIC405.SaveResults"));
		jButtonLoadResults.setText(testi.getString("UIC405.LoadResults"));
		// Parameter defaults are fixed, not restored: normal hour uses 0.67 single-track buffer,
		// 0.67 double-track buffer and 0.25 supplement, and peak hour uses 0.33, 0.33 and 0.25.
		jTextBufferS1.setText("0.67");
		jTextBufferS2.setText("0.33");
		jTextBufferD1.setText("0.67");
		jTextBufferD2.setText("0.33");
		jTextSupplemento1.setText("0.25");
		jTextSupplemento2.setText("0.25");
		jLabelGiornoInizio.setText(testi.getString("UIC405.data"));
		jLabelDurata.setText(testi.getString("UIC405.ora/durata"));
		jButtonStampa.setText(testi.getString("UIC405.stampa"));
		jLabelLunghezzaTrenoLungo.setText(testi.getString("UIC405.lunghezzaTreniLunghi"));
		jCheckBoxTreniLunghiLunghezzaFissa.setText(testi.getString("UIC405.lunghezzaFissataTreniLunghi"));
		jCheckBoxDisegnaEtichetteArchi.setText(testi.getString("UIC405.disegnaEtichetteArchi"));
		jCheckBoxMostraTitolo.setText(testi.getString("UIC405.mostraTitolo"));
		jRadioButtonAutomaticTitle.setText(testi.getString("UIC405.titoloAutomatico"));
		
		// Called with null to enable only the parameter fields of the hour type selected in
		// initComponents, which is normal hour.
		jRadioButtonOraNormaleItemStateChanged(null);
		
		// Panel is set up for display only: selection locked, edge thicknesses kept as this class
		// sets them, grid hidden. The spinner handler then applies the restored stop scale and
		// redraws.
		panelSchemaLinee.bloccaSelezione = true;
		panelSchemaLinee.requestFocusInWindow();
		panelSchemaLinee.mantieniSpessoriArchiFissati = true;
		panelSchemaLinee.mostraGriglia = false;
		jSpinnerScalaFermateStateChanged(null);
		
		// Title shown and automatic title come from scenario data, defaulting to hidden and
		// automatic. If TitoloAutomatico is false, setSelected(false) changes nothing in the
		// button group, so the custom button selected in initComponents stays selected.
		// aggiornaEnablingElementiTitolo is called directly because setSelected fires no action
		// event.
		jCheckBoxMostraTitolo.setSelected((boolean)scenarioData.getOrDefault("MostraTitolo", false));
		jRadioButtonAutomaticTitle.setSelected((boolean)scenarioData.getOrDefault("TitoloAutomatico", true));
		aggiornaEnablingElementiTitolo();

	}
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        buttonGroupOraNormalePunta = new javax.swing.ButtonGroup();
        buttonGroupTitle = new javax.swing.ButtonGroup();
        jPanel1 = new javax.swing.JPanel();
        jRadioButtonOraNormale = new javax.swing.JRadioButton();
        jTextBufferS2 = new javax.swing.JTextField();
        jTextBufferS1 = new javax.swing.JTextField();
        jTextSupplemento1 = new javax.swing.JTextField();
        jLabelSupplemento1 = new javax.swing.JLabel();
        jLabelSupplemento2 = new javax.swing.JLabel();
        jButtonApri = new javax.swing.JButton();
        jLabelBufferD2 = new javax.swing.JLabel();
        jRadioButtonOraPunta = new javax.swing.JRadioButton();
        jLabelBufferS1 = new javax.swing.JLabel();
        jButtonCalcola = new javax.swing.JButton();
        jTextSupplemento2 = new javax.swing.JTextField();
        jTextBufferD1 = new javax.swing.JTextField();
        jTextBufferD2 = new javax.swing.JTextField();
        jLabelBufferD1 = new javax.swing.JLabel();
        jLabelBufferS2 = new javax.swing.JLabel();
        jButtonElencoLocalitaNodo = new javax.swing.JButton();
        jComboBoxTipiCodice = new javax.swing.JComboBox<>();
        jButtonStampa = new javax.swing.JButton();
        jSpinnerScalaFermate = new javax.swing.JSpinner();
        jLabel1 = new javax.swing.JLabel();
        jLabelGiornoInizio = new javax.swing.JLabel();
        datePickerData = new com.michaelbaranov.microba.calendar.DatePicker();
        jLabelDurata = new javax.swing.JLabel();
        jTextOraInizio = new javax.swing.JTextField();
        jTextDurata = new javax.swing.JTextField();
        jLabelLunghezzaTrenoLungo = new javax.swing.JLabel();
        jTextLunghezzaTrenoLungo = new javax.swing.JTextField();
        jCheckBoxTreniLunghiLunghezzaFissa = new javax.swing.JCheckBox();
        jCheckBoxDisegnaEtichetteArchi = new javax.swing.JCheckBox();
        jButtonSaveResults = new javax.swing.JButton();
        jButtonLoadResults = new javax.swing.JButton();
        jCheckBoxMostraTitolo = new javax.swing.JCheckBox();
        jRadioButtonAutomaticTitle = new javax.swing.JRadioButton();
        jRadioButtonCustomTitle = new javax.swing.JRadioButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTextAreaTitolo = new javax.swing.JTextArea();
        // Uses trenoBase and interfacciaOrario as they are at this point, which is why the
        // constructor assigns them first; in the no-argument constructor both are null.
        panelSchemaLinee = new com.cymelia.schemaLinee.PanelSchemaLinee(trenoBase, interfacciaOrario, null);

        // The frame never hides itself on the close button; it goes away only through dispose(),
        // which close() calls after saving settings.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new UIC405Closure(this));

        jPanel1.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        buttonGroupOraNormalePunta.add(jRadioButtonOraNormale);
        // Normal hour starts selected, so the first parameter set is the active one.
        jRadioButtonOraNormale.setSelected(true);
        jRadioButtonOraNormale.setText("jRadioButton1");
        jRadioButtonOraNormale.addItemListener(new UIC405Closure2(this));
        jRadioButtonOraNormale.addActionListener(new UIC405Closure3(this));

        jTextBufferS2.addKeyListener(new UIC405Closure4(this));

        jTextBufferS1.addKeyListener(new UIC405Closure5(this));

        jTextSupplemento1.addKeyListener(new UIC405Closure6(this));

        jLabelSupplemento1.setText("jLabel2");

        jLabelSupplemento2.setText("jLabel2");

        jButtonApri.setText("jButtonApri");
        jButtonApri.addActionListener(new UIC405Closure7(this));

        jLabelBufferD2.setText("jLabel1");

        buttonGroupOraNormalePunta.add(jRadioButtonOraPunta);
        jRadioButtonOraPunta.setText("jRadioButton1");
        jRadioButtonOraPunta.addKeyListener(new UIC405Closure8(this));

        jLabelBufferS1.setText("jLabel1");

        jButtonCalcola.setText("jButtonCalcola");
        jButtonCalcola.addActionListener(new UIC405Closure9(this));

        jTextSupplemento2.addKeyListener(new UIC405Closure10(this));

        jTextBufferD1.addKeyListener(new UIC405Closure11(this));

        jTextBufferD2.addKeyListener(new UIC405Closure12(this));

        jLabelBufferD1.setText("jLabel1");

        jLabelBufferS2.setText("jLabel2");

        jButtonElencoLocalitaNodo.setText("jButton1");
        jButtonElencoLocalitaNodo.addActionListener(new UIC405Closure13(this));

        jComboBoxTipiCodice.setModel(tipoCodiceComboBoxModel);
        jComboBoxTipiCodice.addActionListener(new UIC405Closure14(this));

        jButtonStampa.setText("jButton1");
        jButtonStampa.addActionListener(new UIC405Closure15(this));

        // Spinner limited to 1..400 in steps of 1; the constructor then sets the saved or default
        // value.
        jSpinnerScalaFermate.setModel(new javax.swing.SpinnerNumberModel(1, 1, 400, 1));
        jSpinnerScalaFermate.addChangeListener(new UIC405Closure16(this));

        jLabel1.setText("jLabel1");

        jLabelGiornoInizio.setText("jLabel1");

        datePickerData.addActionListener(new UIC405Closure17(this));

        jLabelDurata.setText("jLabel1");

        jTextOraInizio.addKeyListener(new UIC405Closure18(this));

        jTextDurata.addKeyListener(new UIC405Closure19(this));

        jLabelLunghezzaTrenoLungo.setText("jLabel2");

        jTextLunghezzaTrenoLungo.addActionListener(new UIC405Closure20(this));

        jCheckBoxTreniLunghiLunghezzaFissa.setText("jCheckBox1");

        jCheckBoxDisegnaEtichetteArchi.setSelected(true);
        jCheckBoxDisegnaEtichetteArchi.setText("show edge labels");
        jCheckBoxDisegnaEtichetteArchi.addActionListener(new UIC405Closure21(this));

        jButtonSaveResults.setText("save res");
        jButtonSaveResults.addActionListener(new UIC405Closure22(this));

        jButtonLoadResults.setText("ld res");
        jButtonLoadResults.addActionListener(new UIC405Closure23(this));

        jCheckBoxMostraTitolo.setText("jCheckBox1");
        jCheckBoxMostraTitolo.addActionListener(new UIC405Closure24(this));

        buttonGroupTitle.add(jRadioButtonAutomaticTitle);
        jRadioButtonAutomaticTitle.setText("auto");
        jRadioButtonAutomaticTitle.addActionListener(new UIC405Closure25(this));

        buttonGroupTitle.add(jRadioButtonCustomTitle);
        // Custom title starts selected; the constructor may switch to automatic from scenario
        // data.
        jRadioButtonCustomTitle.setSelected(true);
        jRadioButtonCustomTitle.addActionListener(new UIC405Closure26(this));

        jScrollPane1.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        jTextAreaTitolo.setColumns(20);
        jTextAreaTitolo.setRows(5);
        jTextAreaTitolo.addKeyListener(new UIC405Closure27(this));
        jScrollPane1.setViewportView(jTextAreaTitolo);

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jComboBoxTipiCodice, javax.swing.GroupLayout.Alignment.TRAILING, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonApri, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jRadioButtonOraNormale, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jRadioButtonOraPunta, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelBufferS1, javax.swing.GroupLayout.DEFAULT_SIZE, 192, Short.MAX_VALUE)
                            .addComponent(jLabelBufferD1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jLabelSupplemento1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jTextSupplemento1, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jTextBufferD1, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jTextBufferS1, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelSupplemento2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jLabelBufferS2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jTextBufferS2, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jTextSupplemento2, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabelBufferD2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextBufferD2, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(jButtonElencoLocalitaNodo, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonCalcola, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonStampa, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonSaveResults, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jCheckBoxDisegnaEtichetteArchi, javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(jCheckBoxTreniLunghiLunghezzaFissa, javax.swing.GroupLayout.Alignment.TRAILING)
                            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                                .addComponent(jLabel1)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jSpinnerScalaFermate, javax.swing.GroupLayout.PREFERRED_SIZE, 78, javax.swing.GroupLayout.PREFERRED_SIZE))
                            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                                .addComponent(jLabelGiornoInizio)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(datePickerData, javax.swing.GroupLayout.PREFERRED_SIZE, 150, javax.swing.GroupLayout.PREFERRED_SIZE))
                            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                                .addComponent(jLabelLunghezzaTrenoLungo)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jTextLunghezzaTrenoLungo, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE))
                            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                                .addComponent(jLabelDurata)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jTextOraInizio, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jTextDurata, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE))))
                    .addComponent(jButtonLoadResults, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jCheckBoxMostraTitolo)
                        .addGap(18, 18, 18)
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addComponent(jRadioButtonCustomTitle)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addComponent(jRadioButtonAutomaticTitle)
                                .addGap(0, 0, Short.MAX_VALUE)))))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jButtonApri)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonOraNormale)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelBufferS1)
                    .addComponent(jTextBufferS1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jTextBufferD1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGap(6, 6, 6)
                        .addComponent(jLabelBufferD1, javax.swing.GroupLayout.PREFERRED_SIZE, 22, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelSupplemento1)
                    .addComponent(jTextSupplemento1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonOraPunta)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextBufferS2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelBufferS2))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextBufferD2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelBufferD2))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelSupplemento2)
                    .addComponent(jTextSupplemento2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jSpinnerScalaFermate, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel1))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(jLabelGiornoInizio, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(datePickerData, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelDurata)
                    .addComponent(jTextDurata, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jTextOraInizio, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelLunghezzaTrenoLungo)
                    .addComponent(jTextLunghezzaTrenoLungo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxTreniLunghiLunghezzaFissa)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxDisegnaEtichetteArchi)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxMostraTitolo)
                    .addComponent(jRadioButtonAutomaticTitle))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 65, Short.MAX_VALUE)
                    .addComponent(jRadioButtonCustomTitle))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jComboBoxTipiCodice, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(34, 34, 34)
                .addComponent(jButtonCalcola)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonStampa)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonSaveResults)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonLoadResults)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonElencoLocalitaNodo)
                .addContainerGap())
        );

        // Preferred height 0 lets the vertical layout decide the panel height; width 500 is only
        // the starting width.
        panelSchemaLinee.setPreferredSize(new java.awt.Dimension(500, 0));

        javax.swing.GroupLayout panelSchemaLineeLayout = new javax.swing.GroupLayout(panelSchemaLinee);
        panelSchemaLinee.setLayout(panelSchemaLineeLayout);
        panelSchemaLineeLayout.setHorizontalGroup(
            panelSchemaLineeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 480, Short.MAX_VALUE)
        );
        panelSchemaLineeLayout.setVerticalGroup(
            panelSchemaLineeLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The diagram panel takes all extra width, while the control panel keeps its preferred
        // width on the right.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(panelSchemaLinee, javax.swing.GroupLayout.DEFAULT_SIZE, 480, Short.MAX_VALUE)
                .addGap(0, 0, 0)
                .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(panelSchemaLinee, javax.swing.GroupLayout.DEFAULT_SIZE, 714, Short.MAX_VALUE)
            .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents
	
	/**
	 * Opens a schematic through the panel, starting in the last directory stored in scenario data.
	 * When a file is chosen, the earlier maps, calculator and groups are cleared, so the save and
	 * export steps cannot combine the new schematic with old numbers.
	 */
	final void jButtonApriActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonApriActionPerformed

		File directory = null;
		if(trenoBase.getScenarioData("UIC405").get("Directory") != null) {
			directory = (File)trenoBase.getScenarioData("UIC405").get("Directory");
		}
		
		fileSchemaLinee = panelSchemaLinee.apriFileSchemaLinee(directory);
		
		if (fileSchemaLinee != null) {
			mapCapacita = null;
			mapContaTreni = null;
			uic405 = null;
			raggruppamenti = null;
			// Stores the schematic file itself under Directory; the file choosers pass this value
			// to JFileChooser.setCurrentDirectory, which uses the parent folder of a non-directory
			// file.
			trenoBase.getScenarioData("UIC405").put("Directory", fileSchemaLinee);
		}
        
	}//GEN-LAST:event_jButtonApriActionPerformed

	/**
	 * Window-close handler: saves settings and disposes through close().
	 */
	final void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
		close();
	}//GEN-LAST:event_formWindowClosing

	/**
	 * Validates the input, prepares the calculator and starts the computation. Checks run in
	 * order: start hour and duration present and integer, at least one edge group in the
	 * schematic, parameters of the active hour type parse as doubles, and the day and hours give a
	 * time interval. Each failure shows an error and stops. The computation itself runs in
	 * useTrilogy, either directly here or later through the Trilogy management frame.
	 */
	final void jButtonCalcolaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCalcolaActionPerformed
		//Controlla se durata e orario di inizio sono definiti
		if (jTextOraInizio.getText().isEmpty() || jTextDurata.getText().isEmpty()) {
			Dialogs.showMessageWithType(this, testi.getString("UIC405.missingTimespan"), testi.getString("UIC405.Error"), Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}
		// Both must be whole numbers, for example 7 and 3; text such as 7.5 or 7h is rejected with
		// the same missing-timespan message.
		try{
			Integer.parseInt(jTextOraInizio.getText());
			Integer.parseInt(jTextDurata.getText());
		}
		catch(NumberFormatException e){	
			Dialogs.showMessageWithType(this, testi.getString("UIC405.missingTimespan"), testi.getString("UIC405.Error"), Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}
		// The maps are replaced before the remaining checks, so a later failure leaves them empty
		// and the save button reports that results must be calculated first.
		mapCapacita = new HashMap<>();
		mapContaTreni = new HashMap<>();
		raggruppamenti = new LinkedHashSet<>();
		
		for (Set<com.cymelia.strutture.DatiArco> raggruppamentoArco : panelSchemaLinee.getRaggruppamentiArco()) {
			Raggruppamento raggruppamento = new Raggruppamento(raggruppamentoArco, interfacciaOrario);
			raggruppamenti.add(raggruppamento);
		}
		
		if (raggruppamenti.isEmpty()) {
			Dialogs.showMessageWithType(this, testi.getString("UIC405.missingInfraFile"), testi.getString("UIC405.Error"), Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}
		
		try {
			// Only the set belonging to the selected hour type is read, and the disabled set is
			// ignored. A value such as 0,67 fails Double.parseDouble, and the exception message is
			// shown.
			if (jRadioButtonOraNormale.isSelected()) {
				bufferS = Double.parseDouble(jTextBufferS1.getText());
				bufferD = Double.parseDouble(jTextBufferD1.getText());
				supplemento = Double.parseDouble(jTextSupplemento1.getText());
			}
			else {
				bufferS = Double.parseDouble(jTextBufferS2.getText());
				bufferD = Double.parseDouble(jTextBufferD2.getText());
				supplemento = Double.parseDouble(jTextSupplemento2.getText());
			}
		}
		catch(NumberFormatException e) {
			Dialogs.showMessageWithType(this, e.getMessage(), testi.getString("UIC405.Error"), Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}
		
		try {
			// timeIntervalForDateAndHours signals a day or hours it cannot use with
			// IllegalArgumentException; timeInterval is cleared so no stale interval remains.
			timeInterval = trenoBase.scenario.timeIntervalForDateAndHours(datePickerData.getDate(), jTextOraInizio.getText(), jTextDurata.getText());
		}
		catch(IllegalArgumentException e) {
			timeInterval = null;
			Dialogs.showMessageWithType(this, testi.getString("UIC405.giornataNonValida"), "", Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}
		
		// Long-train length is optional: blank or non-numeric text leaves it null for the
		// calculator.
		Integer lunghezzaTrenoLungo = null;
		try {
			lunghezzaTrenoLungo = Integer.parseInt(jTextLunghezzaTrenoLungo.getText());
		}
		catch (NumberFormatException e) {
		}
		
		// Collects the IDs of every edge in the schematic groups, in group order, with duplicates
		// collapsed by the set.
		Set<Integer> idArchiInfrastructure = new LinkedHashSet<>();
		for (Set<com.cymelia.strutture.DatiArco> raggruppamentoArco : panelSchemaLinee.getRaggruppamentiArco()){
			idArchiInfrastructure.addAll(FluentIterable.from(raggruppamentoArco).transform(IDatiArco::getID).toSet());
		}
		
		uic405 = new CalcolatoreUIC405(trenoBase, interfacciaOrario, tipoCodice, lunghezzaTrenoLungo, jCheckBoxTreniLunghiLunghezzaFissa.isSelected(), idArchiInfrastructure, testi);
		jDialogCaricamento = new LoadingDialog(this, true, testi.getString("UIC405.calcolando"), "");
		
		// When Trilogy is not running, the management frame gets this window as its callback and
		// the window is disabled. The frame later calls useTrilogy or abortUsingTrilogy, and both
		// re-enable it.
		if (!TrilogyManager.isRunning()) {
			new TrilogyManagementFrame(trenoBase, this).setVisible(true);
			setEnabled(false);
			return;
		}
		
		try {
			// On failure the stack trace goes to standard output and the message goes to the user;
			// no calculation runs and the window stays enabled.
			TrilogyManager.run(trenoBase);
		}
		catch (TrilogyException e) {
			e.printStackTrace(System.out);
			Dialogs.showMessageWithType(this, e.getMessage(), testi.getString("UIC405.Error"), Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}
		
		useTrilogy();
	}//GEN-LAST:event_jButtonCalcolaActionPerformed

	/**
	 * Callback when Trilogy could not be made available: re-enables the window disabled by the
	 * calculate button, while the prepared calculator and groups stay in place.
	 */
	@Override
	public void abortUsingTrilogy() {
		setEnabled(true);
	}

	/**
	 * Callback when Trilogy is available, also called directly by the calculate button. Runs the
	 * calculation with the values captured at click time, then turns the results into thickness,
	 * colour and labels.
	 */
	@Override
	public void useTrilogy() {

		setEnabled(true);
		
		uic405.caricaDatiECalcola(raggruppamenti, timeInterval, bufferS, bufferD, supplemento, jDialogCaricamento);
		elaboraDatiCaricati();

	}
	
	/**
	 * Turns calculator results into diagram styling for each edge group and fills mapCapacita and
	 * mapContaTreni. For each group it splits the edges into two walks, one from the left end and
	 * one from the right, and takes the smallest capacity and largest train count along each walk.
	 * It then sets thickness, labels and colour. Finally it rebuilds the legend and title,
	 * redraws, and writes the .uiccap export when a schematic file is known.
	 */
	private void elaboraDatiCaricati() {
		
		// No capacity map means no results, so the diagram is left as it is.
		if(uic405.getMapArcoCapacita() == null)
			return;
			
		//Setta spessori
		double capacitaMassima = 0.1d;
		// The largest capacity over all edges scales the thickness; its start value 0.1 keeps the
		// divisor above zero when every capacity is zero or missing. With a top capacity of 40 and
		// 12 as the maximum thickness, a group whose usable capacity is 10 gets 10 / 40 * 12 = 3.
		double spessoreMassimoArchi = 12d;
		
		//Spessore archi in funzione del valore massimo
		for (double q : uic405.getMapArcoCapacita().values()) {
			capacitaMassima = Math.max(capacitaMassima, q);
		}
		for (Raggruppamento raggruppamento : raggruppamenti) {
			
			//Cerca le localita' estreme del raggruppamento
			Integer indiceLocalitaSStart = null;
			// Left end: the first edge of the group for which the panel reports a left locality;
			// the search stops at the first non-null answer.
			Iterator<IDatiArco> arcoIt = raggruppamento.readOnlyIterable().iterator();
			IDatiArco arco;
			while(arcoIt.hasNext() && indiceLocalitaSStart==null){
				arco = arcoIt.next();
				indiceLocalitaSStart = panelSchemaLinee.idLocalitaSinistra(arco);
			}
			
			Integer indiceLocalitaEnd = null;
			// Right end, found the same way with idLocalitaDestra.
			Iterator<IDatiArco> ait = raggruppamento.readOnlyIterable().iterator();
			while(ait.hasNext() && indiceLocalitaEnd==null){
				arco = ait.next();
				indiceLocalitaEnd = panelSchemaLinee.idLocalitaDestra(arco);
			}
			
			LinkedList<IDatiArco> archiLineaPari = new LinkedList<>();
			LinkedList<IDatiArco> archiLineaDispari = new LinkedList<>();
			
			//Percorre gli archi partendo dalla localita' di sinistra
			Integer indiceLocalitaCorrente = indiceLocalitaSStart;
			int indiceLocalitaPrecedente = -1;
			boolean trovatoArco = true;
			// Working copy of the group's DatiArco edges. Edges are removed as the two walks use
			// them, so the second walk only sees what the first walk left.
			Set<DatiArco> setRaggruppamento = Sets.newHashSet(Iterables.filter(raggruppamento.readOnlyIterable(), DatiArco.class));
			// Walk from the left end. At each step it takes an edge that starts at the current
			// locality and does not lead straight back to the previous one, appends it to
			// archiLineaPari and moves to the edge's end. It stops when the set is empty, no such
			// edge exists or the right end is reached. When several edges qualify, the first in
			// hash-set order wins.
			while( !setRaggruppamento.isEmpty() && trovatoArco && !Objects.equals(indiceLocalitaCorrente,indiceLocalitaEnd) ) {
				trovatoArco = false;
				for( DatiArco arco1 : setRaggruppamento ) {
					int downIndex = arco1.idLocalitaProvenienza;
					int upIndex = arco1.idLocalitaDestinazione;
					if( downIndex == indiceLocalitaCorrente && upIndex != indiceLocalitaPrecedente && !trovatoArco) {
						archiLineaPari.addLast(arco1);
						trovatoArco = true;
						indiceLocalitaCorrente = upIndex;
						indiceLocalitaPrecedente = downIndex;
					}
				}
				// The edge is removed only after the for loop ends, since removing it while
				// iterating the set would throw ConcurrentModificationException.
				if(trovatoArco)
					setRaggruppamento.remove(archiLineaPari.getLast());
			}
			
			//Percorre gli archi rimasti partendo dalla localita' di destra
			indiceLocalitaCorrente = indiceLocalitaEnd;
			indiceLocalitaPrecedente = -1;
			trovatoArco = true;
			// Walk back from the right end over the remaining edges, by the same rule. Example:
			// with edges A→B, B→C, C→B and B→A, left end A and right end C, the first walk takes
			// A→B then B→C, skipping B→A because A was the previous locality. This walk then takes
			// C→B and B→A, so archiLineaPari runs left to right and archiLineaDispari right to
			// left.
			while( !setRaggruppamento.isEmpty() && trovatoArco && !Objects.equals(indiceLocalitaCorrente,indiceLocalitaSStart) ) {
				trovatoArco = false;
				for( DatiArco arco1 : setRaggruppamento ) {
					int downIndex = arco1.idLocalitaProvenienza;
					int upIndex = arco1.idLocalitaDestinazione;
					if( downIndex == indiceLocalitaCorrente && upIndex != indiceLocalitaPrecedente && !trovatoArco) {
						archiLineaDispari.addLast(arco1);
						trovatoArco = true;
						indiceLocalitaCorrente = upIndex;
						indiceLocalitaPrecedente = downIndex;
					}
				}
				if(trovatoArco)
					setRaggruppamento.remove(archiLineaDispari.getLast());
			}

			// Double.MAX_VALUE marks a direction with no known capacity. Otherwise each direction
			// takes the smallest capacity along its walk: 12, 8 and 15 give 8. Edges without an
			// entry in the calculator map are skipped.
			double capacitaMassimaLineaPari = Double.MAX_VALUE;
			double capacitaMassimaLineaDispari = Double.MAX_VALUE;
			for( IDatiArco arcoDiLinea : archiLineaPari ) {
				Double q = uic405.getMapArcoCapacita().get(arcoDiLinea);
				if( q != null ) {
					capacitaMassimaLineaPari = Math.min(q, capacitaMassimaLineaPari);
				}
			}
			for( IDatiArco arcoDiLinea : archiLineaDispari ) {
				Double q = uic405.getMapArcoCapacita().get(arcoDiLinea);
				if( q != null ) {
					capacitaMassimaLineaDispari = Math.min(q, capacitaMassimaLineaDispari);
				}
			}
			
			// The group's capacity for thickness and colour is the smaller of the two directions;
			// it stays Double.MAX_VALUE only when neither direction has a value.
			double valoreUsatoPerLaCapacita = Math.min(capacitaMassimaLineaPari, capacitaMassimaLineaDispari);
			
			//Setta lo spessore dell'arco in base alla capacita' disponibile
			for (IDatiArco arco2 : raggruppamento.readOnlyIterable()) {
				// Thickness is proportional to the group's capacity over the largest capacity
				// overall; groups with no capacity get a fixed 3.
				if( valoreUsatoPerLaCapacita != Double.MAX_VALUE ) {
					panelSchemaLinee.setSpessoreArco(arco2, 1.0 * valoreUsatoPerLaCapacita / capacitaMassima * spessoreMassimoArchi);
				}
				else {
					panelSchemaLinee.setSpessoreArco(arco2, 3.0);
				}
			}
			
			//Conta i treni
			int treniLineaPari = 0;
			// Train count per direction is the highest count on any edge of its walk, staying 0
			// when no edge has a value.
			int treniLineaDispari = 0;
			for( IDatiArco arcoDiLinea : archiLineaPari ) {
				Integer q = uic405.getMapArcoTreni().get(arcoDiLinea);
				if( q != null && treniLineaPari < q ) {
					treniLineaPari = q;
				}
			}
			for( IDatiArco arcoDiLinea : archiLineaDispari ) {
				Integer q = uic405.getMapArcoTreni().get(arcoDiLinea);
				if( q != null && treniLineaDispari < q ) {
					treniLineaDispari = q;
				}
			}
			
			// Pattern #0 prints whole numbers: capacities are rounded first, and utilisation
			// percentages are rounded by the formatter. A direction without capacity is shown as a
			// dash.
			NumberFormat formatter = new DecimalFormat("#0");
			String capacitaMassimaLineaPariStr = (capacitaMassimaLineaPari!=Double.MAX_VALUE) ? formatter.format(Math.round(capacitaMassimaLineaPari)) : "-";
			String capacitaMassimaLineaDispariStr = (capacitaMassimaLineaDispari!=Double.MAX_VALUE) ? formatter.format(Math.round(capacitaMassimaLineaDispari)) : "-";
			
			//Vero se almeno una tratta del raggruppamento e' a binario singolo
			boolean binarioSingolo = false;
			// A single tratta without double track marks the whole group as single track; edges
			// without a tratta in the calculator map are not counted.
			for( IDatiArco datiArco : raggruppamento.readOnlyIterable() ) {
				Tratta tratta = uic405.getMapArcoArchiCorti().get(datiArco);
				if( tratta != null && !tratta.isDoppioBinario() ) {
					binarioSingolo = true;
				}
			}
			
			String utilizzoLineaPariStr;
			String utilizzoLineaDispariStr;
			int maxTreni;
			// Single track: both directions share one track, so the trains of both directions are
			// summed and divided by the left-to-right capacity; 4 + 3 trains with capacity 10 give
			// 70. Double track: each direction uses its own trains and capacity, and maxTreni is
			// the busier direction, used for the colour.
			if( binarioSingolo ) {
				utilizzoLineaPariStr = (capacitaMassimaLineaPari!=Double.MAX_VALUE) ? formatter.format( 100.0 * (treniLineaPari+treniLineaDispari) / capacitaMassimaLineaPari) : "-";
				utilizzoLineaDispariStr = utilizzoLineaPariStr;
				maxTreni = treniLineaPari+treniLineaDispari;
			}
			else {
				utilizzoLineaPariStr = (capacitaMassimaLineaPari!=Double.MAX_VALUE) ? formatter.format( 100.0 * treniLineaPari / capacitaMassimaLineaPari) : "-";
				utilizzoLineaDispariStr = (capacitaMassimaLineaDispari!=Double.MAX_VALUE) ? formatter.format( 100.0 * treniLineaDispari / capacitaMassimaLineaDispari) : "-";
				maxTreni = Math.max(treniLineaPari, treniLineaDispari);
			}
			
			// Single track gets one combined label on the first left-to-right edge. Double track
			// gets one label per direction, on the first edge of each walk, as trains / capacity /
			// utilisation%. A walk that found no edge gets no label.
			if( binarioSingolo ) {
				if(!archiLineaPari.isEmpty()) {
					IDatiArco primoArco = archiLineaPari.iterator().next();
					panelSchemaLinee.setEtichettaArco(primoArco, true, (treniLineaPari+treniLineaDispari)+" / "+capacitaMassimaLineaPariStr+" / "+utilizzoLineaPariStr+"%");
				}
			}
			else {
				if(!archiLineaPari.isEmpty()) {
					IDatiArco primoArco = archiLineaPari.iterator().next();
					panelSchemaLinee.setEtichettaArco(primoArco, false, treniLineaPari+" / "+capacitaMassimaLineaPariStr+" / "+utilizzoLineaPariStr+"%");
				}
				if(!archiLineaDispari.isEmpty()) {
					IDatiArco primoArco = archiLineaDispari.iterator().next();
					panelSchemaLinee.setEtichettaArco(primoArco, false, treniLineaDispari+" / "+capacitaMassimaLineaDispariStr+" / "+utilizzoLineaDispariStr+"%");
				}
			}
			
			/* Setta il colore dell'arco in base alla percentuale di utilizzo */
			Color colore = Color.black;
			// Colour stays black when the group has no capacity. Otherwise utilisation is maxTreni
			// against the group capacity: 7 trains on capacity 10 give 70%, which gradazioneRossi
			// maps to an orange hue, while 100% and above give red.
			if( valoreUsatoPerLaCapacita != Double.MAX_VALUE && maxTreni >= 0 ) {
				colore = gradazioneRossi( (float) maxTreni * 100 / (float) valoreUsatoPerLaCapacita);
				if( colore == null )
					colore = Color.BLACK;
			}
			
			// Single-track groups store the shared values on every edge. For double track, edges
			// of the left-to-right walk get that direction's values, and every other edge,
			// including edges neither walk reached, gets the right-to-left values. A missing
			// capacity of Double.MAX_VALUE becomes Float infinity in the cast and is printed as
			// Infinity in the .uiccap file.
			for (IDatiArco arco2 : raggruppamento.readOnlyIterable()) {
				if (binarioSingolo) {
					mapCapacita.put(arco2, (float) valoreUsatoPerLaCapacita);
					mapContaTreni.put(arco2, maxTreni);
				}
				else {
					if (archiLineaPari.contains(arco2)) {
						mapCapacita.put(arco2, (float) capacitaMassimaLineaPari);
						mapContaTreni.put(arco2, treniLineaPari);
					}
					else {
						mapCapacita.put(arco2, (float) capacitaMassimaLineaDispari);
						mapContaTreni.put(arco2, treniLineaDispari);
					}
				}
				
				panelSchemaLinee.setColoreArco(arco2, colore);
			}
			
		}
		
		// The legend is rebuilt from empty on each run: colour entries for black (not available),
		// red, orange and green, and thickness entries at 10, 5 and 1. The title is refreshed
		// before the panel repaints.
		panelSchemaLinee.mostraLegenda = true;
		panelSchemaLinee.mostraTitolo = jCheckBoxMostraTitolo.isSelected();
		panelSchemaLinee.svuotaLegenda();
		aggiornaTitoloGrafico();
		panelSchemaLinee.inserisciTitoloVociColoreLegenda(testi.getString("UIC405.capacitaUtilizzata"), new Font("Tahoma", Font.BOLD, 11));
		panelSchemaLinee.aggiungiVoceColore(testi.getString("UIC405.nonDisponibile"), new Font("Tahoma", Font.PLAIN, 12), Color.BLACK);
		panelSchemaLinee.aggiungiVoceColore(testi.getString("UIC405.scarsa"), new Font("Tahoma", Font.PLAIN, 12), Color.red);
		panelSchemaLinee.aggiungiVoceColore(testi.getString("UIC405.media"), new Font("Tahoma", Font.PLAIN, 12), Color.orange);
		panelSchemaLinee.aggiungiVoceColore(testi.getString("UIC405.alta"), new Font("Tahoma", Font.PLAIN, 12), Color.green);
		panelSchemaLinee.inserisciTitoloVociSpessoreLegenda(testi.getString("UIC405.capacitaMassima"), new Font("Tahoma", Font.BOLD, 11));
		panelSchemaLinee.aggiungiVoceSpessore(testi.getString("UIC405.massima"), new Font("Tahoma", Font.PLAIN, 12), 10.0);
		panelSchemaLinee.aggiungiVoceSpessore(testi.getString("UIC405.media"), new Font("Tahoma", Font.PLAIN, 12), 5.0);
		panelSchemaLinee.aggiungiVoceSpessore(testi.getString("UIC405.bassa"), new Font("Tahoma", Font.PLAIN, 12), 1.0);
	
		// The stop scale is applied again and the back buffer redrawn, so the new styling shows.
		panelSchemaLinee.setScalaFermate((Integer) jSpinnerScalaFermate.getValue());
		panelSchemaLinee.ridisegnaBackBuffer();
		panelSchemaLinee.repaint();
		panelSchemaLinee.requestFocusInWindow();
		
		// Every calculation or load with a known schematic overwrites UIC405Cap.uiccap in
		// TrenoMain.baseDir, named after the schematic without its .sl suffix.
		if (fileSchemaLinee != null) {
			String nomeFile = fileSchemaLinee.getName();
			if (nomeFile.endsWith(".sl")) {
				nomeFile = nomeFile.substring(0, nomeFile.length() - 3);
			}
			writeUicCapFile(new File(TrenoMain.baseDir + "UIC405Cap.uiccap"), nomeFile);
		}
	}

	/**
	 * Enables only the three parameter fields of the selected hour type. The listener sits on the
	 * normal-hour button only, but both buttons share a group, so picking peak hour deselects
	 * normal hour and still fires this item event.
	 */
	final void jRadioButtonOraNormaleItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jRadioButtonOraNormaleItemStateChanged
		if (jRadioButtonOraNormale.isSelected()) {
			jTextBufferS1.setEnabled(true);
			jTextBufferD1.setEnabled(true);
			jTextSupplemento1.setEnabled(true);
			jTextBufferS2.setEnabled(false);
			jTextBufferD2.setEnabled(false);
			jTextSupplemento2.setEnabled(false);
		}
		else {
			jTextBufferS1.setEnabled(false);
			jTextBufferD1.setEnabled(false);
			jTextSupplemento1.setEnabled(false);
			jTextBufferS2.setEnabled(true);
			jTextBufferD2.setEnabled(true);
			jTextSupplemento2.setEnabled(true);
		}
	}//GEN-LAST:event_jRadioButtonOraNormaleItemStateChanged

	/**
	 * Exports a tab-separated text file listing node localities of the active timetable families.
	 * It writes a header row with the code-type descriptions, selected type first and then the
	 * others in list order, and one row per locality with its descriptions in the same column
	 * order.
	 */
	final void jButtonElencoLocalitaNodoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonElencoLocalitaNodoActionPerformed
		JFileChooser fc = new JFileChooser();
		fc.setAcceptAllFileFilterUsed(true);
		fc.setDialogTitle(testi.getString("UIC405.apri"));
		fc.setDialogType(JFileChooser.SAVE_DIALOG);
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		SimpleFileFilter filter2 = new SimpleFileFilter("txt");
		fc.setFileFilter(filter2);

		if(trenoBase.getScenarioData("UIC405").get("Directory") != null) {
			fc.setCurrentDirectory((File) trenoBase.getScenarioData("UIC405").get("Directory"));
		}
		
		int returnVal = fc.showSaveDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {	
			fc.setCurrentDirectory((File)trenoBase.getScenarioData("UIC405").get("Directory"));
			
			// mappaValida records localities already judged, true or false, so they are skipped in
			// later families. idLocalitaBaseValide collects accepted localities in first-found
			// order and becomes the output rows.
			Map<Integer, Boolean> mappaValida = new HashMap<>();
			Set<Integer> idLocalitaBaseValide = new LinkedHashSet<>();
			
			//Cicla le famiglie orarie
			for(int idFamigliaOrario : interfacciaOrario.getFamiglie().getIdFamiglie()) {
				
				//Salta se non e' nel sunto corrente
				if(!interfacciaOrario.getFiltroCollezioni().isCollezioneAttiva(interfacciaOrario.getFamiglie().getCollezioneFamiglia(idFamigliaOrario)))
					continue;
				
				// Families whose collection is inactive in the current filter were skipped above;
				// this is the family's ordered locality path.
				LinkedList<DatiFamigliaPercorsoLocalita> fpl = interfacciaOrario.getFamiglie().getPercorsoLocalita(idFamigliaOrario);
				
				//Cicla la famiglia percorso
				for(DatiFamigliaPercorsoLocalita localita : fpl) {

					//Se e' stato gia' processato o e' una localita' base la salta
					if(idLocalitaBaseValide.contains(localita.idLocalita) || mappaValida.get(localita.idLocalita) != null) 
						continue;
					
					//Scarta le localita' che non sono stazioni o bivi
					IDatiTipoDiLocalita dtdl = interfacciaOrario.getInfrastruttura().getTipoDiLocalita(localita.idLocalita);
					// Localities that are neither stations nor junctions are marked rejected and
					// never reconsidered.
					if(!dtdl.isStazione() && !dtdl.isBivio()){
						mappaValida.put(localita.idLocalita, false);
						continue;
					} 
					Map<Integer, DatiArcoLocalita> archiLocalita = interfacciaOrario.getInfrastruttura().getArchiDiLocalita(localita.idLocalita);
					
					//Nessun arco associato
					if(archiLocalita == null) {
						// A locality with no edges is rejected.
						mappaValida.put(localita.idLocalita, false);
						continue;
					} else if(archiLocalita.size() == 4){
						
						//Valida se gli archi sono di tipi diversi
						Set<Object> archiLocalitaSet = new LinkedHashSet<>();
						for(DatiArcoLocalita datiArcoLocalita : archiLocalita.values()){
							DatiArco datiArco = interfacciaOrario.getInfrastruttura().getArchi().get(datiArcoLocalita.idArco);
							archiLocalitaSet.add(datiArco.getTipo());
						}
						// A locality with exactly four edges is accepted only when they have at
						// least two different edge types; four edges of one type reject it.
						if(archiLocalitaSet.size() > 1){
							mappaValida.put(localita.idLocalita, true);
							idLocalitaBaseValide.add(localita.idLocalita);
						} else {
							mappaValida.put(localita.idLocalita, false);
						}
						
					} else if(localita.passaggio > 1 && localita.passaggio < fpl.size()) { 
						// Other localities inside the path, with passaggio from 2 to fpl.size() -
						// 1, are accepted when the line of this entry's edge differs from the line
						// of the edge on the entry at index passaggio - 2. When the lines match
						// the locality is not recorded, so another family can still accept it.
						DatiFamigliaPercorsoLocalita fpl2 = fpl.get(localita.passaggio - 2);
						DatiArco arco = interfacciaOrario.getInfrastruttura().getArchi().get(fpl2.datiFamigliaPercorsoArco.idArco);
						DatiArco arco2 = interfacciaOrario.getInfrastruttura().getArchi().get(localita.datiFamigliaPercorsoArco.idArco);
						if(!Objects.equals(arco2.idLinea,arco.idLinea)){
							mappaValida.put(localita.idLocalita, true);
							idLocalitaBaseValide.add(localita.idLocalita);
						}
					} else {
						// Remaining cases, with passaggio at most 1 or at least fpl.size(), are
						// accepted.
						mappaValida.put(localita.idLocalita, true);
						idLocalitaBaseValide.add(localita.idLocalita);
					}
					
				}
				
				//Prima e ultima
				idLocalitaBaseValide.add(fpl.getFirst().idLocalita);
				// The first and last locality of every active family's path are listed whatever
				// the checks above decided.
				idLocalitaBaseValide.add(fpl.getLast().idLocalita);
				
			}

			StringJoiner sj;
			try {
				// Appends .txt unless the chosen name already ends with it.
				String nomeFile = fc.getSelectedFile().getAbsolutePath();
				if(!nomeFile.endsWith(".txt"))
					nomeFile += ".txt";
				// A file that cannot be opened raises FileNotFoundException, caught below as
				// IOException and only printed. PrintStream itself reports write errors through
				// checkError rather than through exceptions.
				PrintStream printStream = new PrintStream(new BufferedOutputStream(new FileOutputStream(nomeFile)));
				List<IDatiTipoCodice> codici = interfacciaOrario.getAnagrafica().getTipiCodice();
				sj = new StringJoiner("\t");
				sj.add(tipoCodice.getDescrizione());
				for (IDatiTipoCodice tc : codici) {
					if (tc.equals(tipoCodice))
						continue;
					sj.add(tc.getDescrizione());
				}
				printStream.println(sj.toString());

				// One row per accepted locality, in the order collected, with descriptions from
				// tipoCodice and then from each other code type.
				for (int idLocalita : idLocalitaBaseValide) {
					DatiLocalita localita = interfacciaOrario.getInfrastruttura().getLocalita().get(idLocalita);
					sj = new StringJoiner("\t");
					sj.add(localita.getDescrizione(tipoCodice));
					for (IDatiTipoCodice tc : codici) {
						if (tc.equals(tipoCodice))
							continue;
						sj.add(localita.getDescrizione(tc));
					}
					printStream.println(sj.toString());
				}

				printStream.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			
		}

	}//GEN-LAST:event_jButtonElencoLocalitaNodoActionPerformed

	/**
	 * Keeps tipoCodice and the panel's code type in step with the combo; the constructor calls
	 * this with null to apply the restored selection.
	 */
	final void jComboBoxTipiCodiceActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jComboBoxTipiCodiceActionPerformed
		tipoCodice = tipoCodiceComboBoxModel.getSelectedItem();
		panelSchemaLinee.setTipoCodice(tipoCodice);
	}//GEN-LAST:event_jComboBoxTipiCodiceActionPerformed

	/**
	 * The print button delegates to print().
	 */
	final void jButtonStampaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonStampaActionPerformed
		print();
	}//GEN-LAST:event_jButtonStampaActionPerformed

	/**
	 * Applies the spinner value as the panel's stop scale, then redraws the back buffer before
	 * repainting.
	 */
	final void jSpinnerScalaFermateStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_jSpinnerScalaFermateStateChanged
		panelSchemaLinee.setScalaFermate((Integer) jSpinnerScalaFermate.getValue());
		panelSchemaLinee.ridisegnaBackBuffer();
		panelSchemaLinee.repaint();
	}//GEN-LAST:event_jSpinnerScalaFermateStateChanged

    /**
     * Shows or hides the extra edge and locality labels; the back buffer must be redrawn for the
     * change to appear.
     */
    final void jCheckBoxDisegnaEtichetteArchiActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBoxDisegnaEtichetteArchiActionPerformed
        panelSchemaLinee.mostraEtichetteAggiuntiveArchiELocalita = jCheckBoxDisegnaEtichetteArchi.isSelected();
		panelSchemaLinee.ridisegnaBackBuffer();
		panelSchemaLinee.repaint();
    }//GEN-LAST:event_jCheckBoxDisegnaEtichetteArchiActionPerformed

    /**
     * Saves results either as a .uicres file written by the calculator or as a .uiccap capacity
     * map written here. Needs both an opened schematic and a non-empty mapCapacita, which only
     * elaboraDatiCaricati fills.
     */
    final void jButtonSaveResultsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonSaveResultsActionPerformed
		
		if( fileSchemaLinee == null ) {
			Dialogs.showMessageWithType(this, testi.getString("UIC405.ErrorLoadSchematicFileFirst"), testi.getString("UIC405.Error"), Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}
		
        if( mapCapacita == null || mapCapacita.isEmpty() ) {
			Dialogs.showMessageWithType(this, testi.getString("UIC405.ErrorCalculateResultsFirst"), testi.getString("UIC405.Error"), Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }
        
		JFileChooser fc = new JFileChooser();
		fc.setMultiSelectionEnabled(false);
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setAcceptAllFileFilterUsed(false);

		// Maps each filter description to its extension. With the accept-all filter disabled, the
		// chosen filter is one of these two, and its description looks up the extension below.
		LinkedHashMap<String, String> filtriEstensione = new LinkedHashMap<>();
		filtriEstensione.put("UIC405 results file (.uicres)","uicres");
		filtriEstensione.put("Capacity map file (.uiccap)","uiccap");
		
		for(String descrizioneFiltroEstensione : filtriEstensione.keySet()) {
			FileFilter filter = new FileNameExtensionFilter(descrizioneFiltroEstensione, filtriEstensione.get(descrizioneFiltroEstensione));
			fc.addChoosableFileFilter(filter);
		}
		
		Map<String,Object> scenarioData = trenoBase.getScenarioData("UIC405");
		// Directory may hold the schematic file itself or a parent folder; setCurrentDirectory
		// accepts either, and any failure is ignored.
		if( scenarioData.containsKey("Directory") ) {
			try {
				fc.setCurrentDirectory((File)scenarioData.get("Directory"));
			}
			catch(Exception e) {};
		}
		if( fc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION )
			return;
		
		//Genera nome file
		String nomeFileSalvataggio = fc.getSelectedFile().getAbsolutePath();
		String descrizioneFiltroEstensione = fc.getFileFilter().getDescription();
		String estensione = "."+filtriEstensione.get(descrizioneFiltroEstensione);
		// Adds the extension of the selected filter when the typed name lacks it, so net becomes
		// net.uiccap.
		if( !nomeFileSalvataggio.endsWith(estensione) )
			nomeFileSalvataggio += estensione;
		File file = new File(nomeFileSalvataggio);
		
		// An existing file is overwritten only after a yes answer.
		if( file.exists() && Dialogs.askYesNo(this, testi.getString("UIC405.ConfirmOverwriteFile"), testi.getString("UIC405.Confirm"), Dialogs.YES_NO_OPTION_TYPE) != Dialogs.YES_RESULT )
			return;
		
		//Aggiorna directory ultima apertura
		try {
			// Remembers the parent folder of the chosen file for the next file dialog; failures
			// here are ignored.
			scenarioData.put("Directory", fc.getSelectedFile().getParentFile());
		}
		catch(Exception e) {
		}
		
		//Salva
		String nomeFile = file.getName();
		// Removes the 7-character extension, .uicres or .uiccap, which the name is sure to end
		// with by now: net.uiccap gives net. For .uiccap this base name goes on the name line,
		// while the schematic name is written on its own line.
		nomeFile = nomeFile.substring(0, nomeFile.length() - 7);
		if( estensione.equals(".uiccap") ){
			if( writeUicCapFile(file, nomeFile) ) {
				Dialogs.showMessageWithType(this, testi.getString("UIC405.FileSuccessfullyWritten"), testi.getString("UIC405.Done"), Dialogs.INFORMATION_MESSAGE_TYPE);
			}
		}
		else {
			// .uicres content comes from the calculator; a false return, such as when no
			// calculator exists, shows no message.
			if( writeUicResFile(file) ) {
				Dialogs.showMessageWithType(this, testi.getString("UIC405.FileSuccessfullyWritten"), testi.getString("UIC405.Done"), Dialogs.INFORMATION_MESSAGE_TYPE);
			}
		}
    }//GEN-LAST:event_jButtonSaveResultsActionPerformed

    /**
     * Loads a .uicres file into a fresh calculator and styles the diagram from it; a schematic
     * with edge groups must already be loaded. The calculator uses the current code type,
     * long-train settings and edge IDs. The groups are rebuilt from the panel as the calculate
     * button does, so loaded results are matched against the schematic now shown.
     */
    final void jButtonLoadResultsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonLoadResultsActionPerformed
		
		if( panelSchemaLinee.getRaggruppamentiArco().isEmpty() ) {
			Dialogs.showMessageWithType(this, testi.getString("UIC405.missingInfraFile"), testi.getString("UIC405.Error"), Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}
		
        //File chooser
		JFileChooser fc = new JFileChooser();
		fc.setAcceptAllFileFilterUsed(true);
		fc.setDialogTitle(testi.getString("UIC405.apri"));
		fc.setDialogType(JFileChooser.SAVE_DIALOG);
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		SimpleFileFilter filter = new SimpleFileFilter(".uicres");
		fc.setFileFilter(filter);
		Map<String, Object> scenarioData = this.trenoBase.getScenarioData("UIC405");
		if( scenarioData.containsKey("Directory") ){
			try {
				fc.setCurrentDirectory((File)scenarioData.get("Directory"));
			}
			catch(Exception e) {};
		}
		//Apre
		if( fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION ) {
			
			try {
				scenarioData.put("Directory",fc.getSelectedFile().getParentFile());
			}
			catch(Exception e) {
			}
			
			Integer lunghezzaTrenoLungo = null;
			try {
				lunghezzaTrenoLungo = Integer.parseInt(jTextLunghezzaTrenoLungo.getText());
			}
			catch (NumberFormatException e) {
			}
			Set<Integer> idArchiInfrastructure = new LinkedHashSet<>();
			for (Set<DatiArco> raggruppamentoArco : panelSchemaLinee.getRaggruppamentiArco()) {
				// Same edge-ID set as in the calculate button, built with a stream instead of
				// FluentIterable.
				idArchiInfrastructure.addAll((Collection<? extends Integer>) raggruppamentoArco.stream().map(arco -> {
                    return arco.getID();
                }).collect(Collectors.toSet()));
			}
			// After this, the results file is parsed with messages going to a new ParserLogFrame2;
			// elaboraDatiCaricati then does nothing if the load produced no capacity map.
			uic405 = new CalcolatoreUIC405(trenoBase, interfacciaOrario, tipoCodice, lunghezzaTrenoLungo, jCheckBoxTreniLunghiLunghezzaFissa.isSelected(), idArchiInfrastructure, testi);
            
			mapCapacita = new HashMap<>();
			mapContaTreni = new HashMap<>();
			raggruppamenti = new LinkedHashSet<>();
			
			for (Set<DatiArco> raggruppamentoArco : panelSchemaLinee.getRaggruppamentiArco()) {
				Raggruppamento raggruppamento = new Raggruppamento(raggruppamentoArco, interfacciaOrario);
				raggruppamenti.add(raggruppamento);
			}
			
            //Carica i risultati
            uic405.caricaRisultati(raggruppamenti, fc.getSelectedFile(), new ParserLogFrame2());

            //Elabora
            elaboraDatiCaricati();
            
		}

    }//GEN-LAST:event_jButtonLoadResultsActionPerformed
	
	/**
	 * Title radios are usable only while the title is shown, and the text area only while the
	 * title is shown and custom.
	 */
	private void aggiornaEnablingElementiTitolo() {
		jRadioButtonAutomaticTitle.setEnabled(jCheckBoxMostraTitolo.isSelected());
		jRadioButtonCustomTitle.setEnabled(jCheckBoxMostraTitolo.isSelected());
		jTextAreaTitolo.setEnabled(jCheckBoxMostraTitolo.isSelected() && jRadioButtonCustomTitle.isSelected());
	}
	
    /**
     * The title checkbox and both title radios update the enabling first, then rebuild the title.
     */
    final void jCheckBoxMostraTitoloActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBoxMostraTitoloActionPerformed
        aggiornaEnablingElementiTitolo();
		aggiornaTitoloGrafico();
    }//GEN-LAST:event_jCheckBoxMostraTitoloActionPerformed

    final void jRadioButtonCustomTitleActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonCustomTitleActionPerformed
        aggiornaEnablingElementiTitolo();
		aggiornaTitoloGrafico();
    }//GEN-LAST:event_jRadioButtonCustomTitleActionPerformed

    final void jRadioButtonAutomaticTitleActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonAutomaticTitleActionPerformed
        aggiornaEnablingElementiTitolo();
		aggiornaTitoloGrafico();
    }//GEN-LAST:event_jRadioButtonAutomaticTitleActionPerformed

    final void jTextAreaTitoloKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jTextAreaTitoloKeyReleased
        aggiornaTitoloGrafico();
    }//GEN-LAST:event_jTextAreaTitoloKeyReleased

    /**
     * The handlers from here on rebuild the title after each edit, so an automatic title follows
     * the start hour, duration, date, hour type and parameter fields.
     */
    final void jRadioButtonOraNormaleActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonOraNormaleActionPerformed
        aggiornaTitoloGrafico();
    }//GEN-LAST:event_jRadioButtonOraNormaleActionPerformed

    final void jTextBufferS1KeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jTextBufferS1KeyReleased
        aggiornaTitoloGrafico();
    }//GEN-LAST:event_jTextBufferS1KeyReleased

    final void jTextBufferD1KeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jTextBufferD1KeyReleased
        aggiornaTitoloGrafico();
    }//GEN-LAST:event_jTextBufferD1KeyReleased

    final void jTextSupplemento1KeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jTextSupplemento1KeyReleased
        aggiornaTitoloGrafico();
    }//GEN-LAST:event_jTextSupplemento1KeyReleased

    final void jRadioButtonOraPuntaKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jRadioButtonOraPuntaKeyReleased
        aggiornaTitoloGrafico();
    }//GEN-LAST:event_jRadioButtonOraPuntaKeyReleased

    final void jTextBufferS2KeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jTextBufferS2KeyReleased
        aggiornaTitoloGrafico();
    }//GEN-LAST:event_jTextBufferS2KeyReleased

    final void jTextBufferD2KeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jTextBufferD2KeyReleased
        aggiornaTitoloGrafico();
    }//GEN-LAST:event_jTextBufferD2KeyReleased

    final void jTextSupplemento2KeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jTextSupplemento2KeyReleased
        aggiornaTitoloGrafico();
    }//GEN-LAST:event_jTextSupplemento2KeyReleased

    final void jTextLunghezzaTrenoLungoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jTextLunghezzaTrenoLungoActionPerformed
        aggiornaTitoloGrafico();
    }//GEN-LAST:event_jTextLunghezzaTrenoLungoActionPerformed

    final void datePickerDataActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_datePickerDataActionPerformed
        aggiornaTitoloGrafico();
    }//GEN-LAST:event_datePickerDataActionPerformed

    final void jTextOraInizioKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jTextOraInizioKeyReleased
        aggiornaTitoloGrafico();
    }//GEN-LAST:event_jTextOraInizioKeyReleased

    final void jTextDurataKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jTextDurataKeyReleased
        aggiornaTitoloGrafico();
    }//GEN-LAST:event_jTextDurataKeyReleased
	
	/**
	 * Shows the custom title text, builds the automatic one, or hides the title, then repaints.
	 * Returns early while the panel does not yet exist.
	 */
	private void aggiornaTitoloGrafico() {
	
		if( panelSchemaLinee == null ) {
			return;
		}
		
		if( jCheckBoxMostraTitolo.isSelected() ) {
			
			panelSchemaLinee.mostraTitolo = true;
			
			if( jRadioButtonCustomTitle.isSelected() ) {
				panelSchemaLinee.setTitolo(jTextAreaTitolo.getText(), FONT_TITOLO);
			}
			else {
				
				// A start hour or duration that cannot be parsed stays null and appears as a
				// question mark.
				Integer oraInizio = null;
				Integer durata = null;
				String buffers = null;
				String bufferd = null;
				String supplemento = null;
				
				try {
					oraInizio = Integer.parseInt(jTextOraInizio.getText());
				}
				catch(Exception e) {
				}
				try {
					durata = Integer.parseInt(jTextDurata.getText());
				}
				catch(Exception e) {
				}
				if( jRadioButtonOraNormale.isSelected() ) {
					buffers = jTextBufferS1.getText();
					bufferd = jTextBufferD1.getText(); 
					supplemento = jTextSupplemento1.getText();
				}
				else {
					buffers = jTextBufferS2.getText(); 
					bufferd = jTextBufferD2.getText(); 
					supplemento = jTextSupplemento2.getText();
				}
				// The UIC405.titoloGrafico pattern receives, in order: scenario description,
				// chosen day, start hour, end hour, hour-type label, single-track buffer,
				// double-track buffer and supplement. The end hour is start plus duration, so
				// start 7 and duration 3 give 10; it is a question mark if either is missing.
				// Parameter values are passed as typed, not parsed.
				panelSchemaLinee.setTitolo(MessageFormat.format(testi.getString("UIC405.titoloGrafico"), 
					trenoBase.scenario.descrizione,
					DATE_FORMAT.format(datePickerData.getDate()),
					( oraInizio==null ? "?" : (int) oraInizio ),
					( durata==null || oraInizio==null ? "?" : (int) oraInizio+durata ),
					( jRadioButtonOraNormale.isSelected() ? 
						testi.getString("UIC405.oraNormale") :
						testi.getString("UIC405.oraPunta") ),
					buffers,
					bufferd,
					supplemento
				), FONT_TITOLO);
			}
		}
		else{
			panelSchemaLinee.mostraTitolo = false;
		}
		
		panelSchemaLinee.repaint();
		
	}
	
	/**
	 * Writes the .uiccap capacity map as UTF-8 lines of semicolon-separated fields. Info lines
	 * carry name, start hour, duration, peak flag, the active parameters, the date in epoch
	 * milliseconds and the schematic name. Then come one edge line per mapCapacita entry with
	 * description, capacity and train count, and one node line per main locality of the panel. Any
	 * exception shows an error and returns false. Needs fileSchemaLinee non-null, which both
	 * callers check.
	 */
	private boolean writeUicCapFile(File file, String nomeFile) {
		try (PrintWriter printWriter =  new PrintWriter(file, "UTF-8")) {
			printWriter.println("info;name;"+nomeFile);
			printWriter.println("info;startHour;"+jTextOraInizio.getText());
			printWriter.println("info;duration;"+jTextDurata.getText());
			printWriter.println("info;peak;"+jRadioButtonOraPunta.isSelected());
			printWriter.println("info;singleTrackBuffer;"+(jRadioButtonOraNormale.isSelected() ? jTextBufferS1.getText() : jTextBufferS2.getText()));
			printWriter.println("info;doubleTrackBuffer;"+(jRadioButtonOraNormale.isSelected() ? jTextBufferD1.getText() : jTextBufferD2.getText()));
			printWriter.println("info;sectionMargin;"+(jRadioButtonOraNormale.isSelected() ? jTextSupplemento1.getText() : jTextSupplemento2.getText()));
			printWriter.println("info;date;"+datePickerData.getDate().getTime());
			// nomeFile is reused: the name line above got the caller's value, and this line gets
			// the schematic file name without .sl.
			nomeFile = fileSchemaLinee.getName();
			if (nomeFile.endsWith(".sl")) {
				nomeFile = nomeFile.substring(0, nomeFile.length() - 3);
			}
			printWriter.println("info;schematicNetworkFile;"+nomeFile);
			// Edge lines follow HashMap order, not diagram order.
			for(IDatiArco datiArco : mapCapacita.keySet()) {
				printWriter.println("edge;"+datiArco.getDescrizione(tipoCodice)+";"+mapCapacita.get(datiArco)+";"+mapContaTreni.get(datiArco));
			}
			for(int idLocalita : panelSchemaLinee.getLocalitaPrincipali()) {
				printWriter.println("node;"+interfacciaOrario.getInfrastruttura().getLocalita().get(idLocalita).getDescrizione(tipoCodice));
			}
		}
		catch(Exception e) {
			Dialogs.showMessageWithType(this, testi.getString("UIC405.ErrorWritingFile"), testi.getString("UIC405.Error"), Dialogs.ERROR_MESSAGE_TYPE);
			return false;
		}
		return true;
	}
    
	/**
	 * Returns false when no calculator exists; otherwise the calculator's own writer decides the
	 * result.
	 */
	private boolean writeUicResFile(File file) {
		if( uic405 == null ) {
			return false;
		}
		return uic405.scriviRisultatiUICRes(file);
	}
	
	/**
	 * Repaints, then opens a preview of the panel at its current on-screen width and height.
	 */
	@Override
	public void print() {
		
		if (panelSchemaLinee == null)
			return;
		
		panelSchemaLinee.repaint();
		
		new PrintPreviewFrame(
			trenoBase.trenoMain, 
			panelSchemaLinee,
			null,
			panelSchemaLinee.getWidth(),
			panelSchemaLinee.getHeight()
		).setVisible(true);
		
		panelSchemaLinee.requestFocusInWindow();
	}


	/**
	 * Nothing to save here: settings are stored in close() and results through the save button.
	 */
	@Override
	public void save() { }
	

	/**
	 * Stores settings back into the three maps read by the constructor, then disposes the window.
	 * The chosen day goes to scenario data as epoch milliseconds. Hours, duration, long-train
	 * length, stop scale, edge-label flag and window placement go to default data, and the
	 * code-type ID goes to catalog data.
	 */
	@Override
	public void close() {
		
		Map<String,Object> defaultData = trenoBase.getDefaultData("UIC405");
		Map<String,Object> catalogData = trenoBase.getCatalogData("UIC405");
		Map<String,Object> scenarioData = trenoBase.getScenarioData("UIC405");
		
		//Salva tipi codice
		catalogData.put("TipiCodice", tipoCodiceComboBoxModel.getSelectedItem().getID());
		
		//Salva piazzamento finestra
		WindowPlacement.saveWindowState(this, defaultData);
		
		//Salva scala fermate
		defaultData.put("ScalaHalOth", jSpinnerScalaFermate.getValue());
		defaultData.put("OraInizio", jTextOraInizio.getText());
		defaultData.put("Durata", jTextDurata.getText());
		scenarioData.put("Giorno", datePickerData.getDate().getTime());
		
		defaultData.put("LunghezzaTrenoLungo", jTextLunghezzaTrenoLungo.getText());
		defaultData.put("DisegnaEtichetteArchi", jCheckBoxDisegnaEtichetteArchi.isSelected());
		
		TimetableFactory.isEditable(this);
		
		dispose();
	}
	
	/**
	 * Calcola il colore in base alla percentuale di utilizzo
	 */
	private Color gradazioneRossi(float percentuale){
	    // Hue falls from 100/360 (green) at 0% to 0 (red) at 100%, with full saturation and
	    // brightness, and percentages above 100 are capped to red. At 50% the hue is 50/360, a
	    // yellow-orange; at 70% it is 30/360, orange.
	    return Color.getHSBColor((100-Math.min(percentuale, 100) )/ 360.0f, 1.0f, 1.0f);
	}

	/**
	 * Data refreshes are ignored; the diagram changes only through the calculate and load buttons.
	 */
	@Override
	public void dataRefreshed(FiltroTreni filtroTreni) {}

	/**
	 * No save state to report, in line with the empty save().
	 */
	@Override
	public void aggiornaBottoneSalva() {}
}
