/*
 * Runs a two-pass import of train families from an XML file into the timetable store obtained
 * through TimetableFactory. The parse pass runs ImportFamiglie with a false flag. It then fills a
 * checkbox list with the family names found, and fills seven fix tables (localita, linee,
 * categorie, collezioni, gestori, trainset, periodicita) with the names that had no match. The
 * import pass turns the user's column-1 choices back into maps from name to store object, and asks
 * for confirmation while any skip or none placeholder is still chosen. It then runs ImportFamiglie
 * again with those maps and the ticked family names. Most descriptions offered and matched depend
 * on the code type selected in the combo, so the editors and the lookups must read the same
 * selection.
 */
package com.cymelia.famiglieImportExport;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.core.operators.DescrizioneColorata;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.CheckBoxList;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.IDatiRango;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.DefaultCellEditor;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Besides the hooks of the handler frame it extends, it implements AscoltatoreDati because the
 * constructor passes this frame to TimetableFactory.getInstance in that role; the two listener
 * methods are left empty.
 */
public class ImportaFamiglieFrame extends ImportFamiglieHandlerFrame implements AscoltatoreDati {

	/**
	 * Obtained once in the constructor; the value lists are built from its contents at each
	 * refresh, and the getFix methods read it again at import time.
	 */
	private InterfacciaOrario dataStore;
	private MainWindowController settings;
	/**
	 * Besides labels, three of its strings (valoreSaltaLocalita, valoreNessuna, valoreNessuno)
	 * serve as placeholder values in the fix tables, compared by equality, so the same key must be
	 * used when filling a table, offering its choices and reading it back.
	 */
	private ResourceBundle testi;
	
	/**
	 * Also the model of jComboBoxTypeName, so getFixRanghi reading it and the other methods
	 * reading the combo see the same selected code type.
	 */
	private final TipoCodiceComboBox tipoCodiceComboBoxModel;

	/**
	 * Values from settings.getDefaultData: the last import folder under "DefaultPath", and
	 * whatever WindowPlacement.restoreWindow reads.
	 */
	private Map<String, Object> valoriSalvatiCrossDb;
	/**
	 * Values from settings.getScenarioData: the "saveLog" flag and the "logFilePath" chosen for
	 * the log.
	 */
	private Map<String, Object> valoriSalvatiScenario;

	/**
	 * Unmatched names per kind of data; they start empty, are replaced wholesale by
	 * importFamiglieCorrispondenzeNomiMancanti and emptied by the other two callbacks. The fix
	 * tables are filled from ImportFamiglie's getters, not from these fields.
	 */
	private Set<String> setCategorieNonCorrispondenti;
	private Set<String> setCollezioniNonCorrispondenti;
	private Set<String> setGestoriNonCorrispondenti;
	private Set<String> setComposizioniNonCorrispondenti;
	private Set<String> setLocalitaNonCorrispondenti;
	/**
	 * For each place, the track names that found no match; same lifecycle as the sets above.
	 */
	private Map<DatiLocalita, Set<String>> mapBinariNonCorrispondenti;
	private Set<String> setPeriodicitaNonCorrispondenti;
	
	/**
	 * One model per tab of jTabbedPaneParseFixes; each is read back through getMapFixes, whose
	 * keys become the keys of the maps handed to ImportFamiglie and whose values are compared with
	 * the descriptions offered in column 1.
	 */
	private FixDataTableModel fixLocalitaTM;
	private FixDataTableModel fixLineeTM;
	private FixDataTableModel fixCategorieTM;
	private FixDataTableModel fixCollezioniTM;
	private FixDataTableModel fixGestoriTM;
	private FixDataTableModel fixTrainsetTM;
	private FixDataTableModel fixPeriodicitaTM;
	/**
	 * Family names passed as the last argument of the import run; null until the first successful
	 * parse, after which the same set object is cleared and refilled by aggiornaListaNomiFamiglie.
	 */
	Set<String> nomiFamiglieSelezionate = null;
	
	
	/**
	 * Creates new form ImportaFamiglieFrame
	 */
	public ImportaFamiglieFrame(MainWindowController settings) {
		this.settings = settings;
		// The frame is passed as the AscoltatoreDati argument, which is why dataRefreshed and
		// aggiornaBottoneSalva are implemented below.
		dataStore = TimetableFactory.getInstance(settings, this);
		
		// Bundle picked by TrenoMain.lingua; every visible text and every placeholder value comes
		// from it.
		testi = ResourceBundle.getBundle("com.cymelia.famiglieImportExport.testi", TrenoMain.lingua);
		// When the bundle's VersioneProgramma entry differs from TrenoMain.versioneProgramma,
		// System.exit ends the whole JVM, not just this frame, before any component is built.
		if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
			System.exit(0);
		}
		
		// Both maps are used in place, so later put calls in this frame change the very map
		// objects returned by settings.
		valoriSalvatiCrossDb = settings.getDefaultData("EsportaImportaFamiglie");
		valoriSalvatiScenario = settings.getScenarioData("EsportaImportaFamiglie");
				
		// Created empty so the clear calls in the callbacks work even before any unmatched names
		// have been reported.
		setCategorieNonCorrispondenti = new HashSet<>();
		setCollezioniNonCorrispondenti = new HashSet<>();
		setGestoriNonCorrispondenti = new HashSet<>();
		setComposizioniNonCorrispondenti = new HashSet<>();
		setLocalitaNonCorrispondenti = new HashSet<>();
		mapBinariNonCorrispondenti = new HashMap<>();
		setPeriodicitaNonCorrispondenti = new HashSet<>();
				
		// Built before initComponents because initComponents installs it as the model of
		// jComboBoxTypeName.
		tipoCodiceComboBoxModel = new TipoCodiceComboBox(dataStore.getAnagrafiche().getTipiCodice());
		// The default code type is selected while no combo is attached to the model yet, so no
		// refresh can run before the tables exist.
		tipoCodiceComboBoxModel.setSelectedItem(dataStore.getAnagrafiche().getRegistroTipiCodice().getTipoCodiceDefault());
		
		// The seven models must exist before initComponents, which hands them to JTable.setModel.
		fixLocalitaTM = new FixDataTableModel(testi);
		fixLineeTM = new FixDataTableModel(testi);
		fixCategorieTM = new FixDataTableModel(testi);
		fixCollezioniTM = new FixDataTableModel(testi);
		fixGestoriTM = new FixDataTableModel(testi);
		fixTrainsetTM = new FixDataTableModel(testi);
		fixPeriodicitaTM = new FixDataTableModel(testi);
		
		// Everything below needs the components created here: titles, tab settings and the column
		// editors installed by the refresh methods.
		initComponents();
		
		// Replaces the short placeholder texts set inside initComponents with localized ones.
		setTitle(testi.getString("ImportaFamiglieFrame.titolo"));
		jLabelTipoCodice.setText(testi.getString("ImportaFamiglieFrame.tipoCodice"));
		jLabelFileImport.setText(testi.getString("ImportaFamiglieFrame.fileImport"));
		jButtonChooseFile.setText(testi.getString("ImportaFamiglieFrame.scegliFile"));
		jButtonImporta.setText(testi.getString("ImportaFamiglieFrame.scegliFile"));
		jButtonParseData.setText(testi.getString("ImportaFamiglieFrame.parse"));
		jButtonImporta.setText(testi.getString("ImportaFamiglieFrame.import"));
		jLabelTrainGroups.setText(testi.getString("ImportaFamiglieFrame.famiglie"));
		jLabelParseFixes.setText(testi.getString("ImportaFamiglieFrame.parseFixes"));
		jCheckBoxLogToFile.setText(testi.getString("ImportaFamiglieFrame.logToFile"));
		jButtonChooseLogFile.setText(testi.getString("ImportaFamiglieFrame.scegliFile"));
		// Indices 0 to 6 follow the addTab order in initComponents (localita, linee, categorie,
		// collezioni, gestori, trainset, periodicita); jButtonParseDataActionPerformed enables
		// tabs by the same indices.
		jTabbedPaneParseFixes.setTitleAt(0, testi.getString("ImportaFamiglieFrame.tabLocalita"));
		jTabbedPaneParseFixes.setTitleAt(1, testi.getString("ImportaFamiglieFrame.tabLinee"));
		jTabbedPaneParseFixes.setTitleAt(2, testi.getString("ImportaFamiglieFrame.tabCategorie"));
		jTabbedPaneParseFixes.setTitleAt(3, testi.getString("ImportaFamiglieFrame.tabCollezioni"));
		jTabbedPaneParseFixes.setTitleAt(4, testi.getString("ImportaFamiglieFrame.tabGestori"));
		jTabbedPaneParseFixes.setTitleAt(5, testi.getString("ImportaFamiglieFrame.tabTrainset"));
		jTabbedPaneParseFixes.setTitleAt(6, testi.getString("ImportaFamiglieFrame.tabPeriodicita"));

		// All seven tabs stay disabled until a parse reports unmatched names for them.
		for (int i=0; i<7; i++) {
			jTabbedPaneParseFixes.setEnabledAt(i, false);
		}
		
		// Left blank until a parse reports the code type read from the file.
		jLabelFileTypeNameRead.setText("");
		
		// Collezioni and periodicita are refreshed only here. The type-name combo listener calls
		// refresh() and refreshTrainset(), so these two editors keep the descriptions built at
		// construction.
		refresh();
		refreshCollezioni();
		refreshTrainset();
		refreshPeriodicita();
		
		// The cast requires the stored value to be a Boolean, which is how
		// jCheckBoxLogToFileActionPerformed stores it. The path field is filled and enabled only
		// when the box comes up ticked; otherwise it stays empty and disabled as set in
		// initComponents.
		jCheckBoxLogToFile.setSelected((Boolean)valoriSalvatiScenario.getOrDefault("saveLog", false));
		if (jCheckBoxLogToFile.isSelected()) {
			jTextFieldLogFile.setText((String)valoriSalvatiScenario.getOrDefault("logFilePath", ""));
			jTextFieldLogFile.setEnabled(true);
		}
		
		
		
		// Runs after initComponents has called pack, so the saved placement is applied last.
		WindowPlacement.restoreWindow(this, valoriSalvatiCrossDb);
	}
	
	
	
	
	
	
	/**
	 * Rebuilds the column-1 editors of the four tables whose choices depend on the selected code
	 * type.
	 */
	private void refresh() {
		
		refreshLocalita();

		refreshLinee();
		
		refreshCategorie();
		
		refreshGestori();
	}
	
	/**
	 * Installs a fresh combo editor with the current choices on column 1 and resets its renderer
	 * to the plain default; updateUI then refreshes the table. Each call discards the combo built
	 * by the previous one.
	 */
	private void refreshLocalita() {
		JComboBox<String> combo = new JComboBox<>();
		for (String descrizione : getListLocalitaDisponibili()) {
			combo.addItem(descrizione);
		}
		jTableFixLocalita.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(combo));
		jTableFixLocalita.getColumnModel().getColumn(1).setCellRenderer(new DefaultTableCellRenderer());
		jTableFixLocalita.updateUI();
	}
	/**
	 * Collects the description of every place for the selected code type, sorts them and puts the
	 * skip placeholder at index 0. For example, places described as "Beta" and "Alfa" give [skip
	 * text, "Alfa", "Beta"]. getFixLocalita matches chosen cells against these same descriptions.
	 */
	private List<String> getListLocalitaDisponibili() {
		List<String> toReturn = new ArrayList<>();
		for (DatiLocalita dl : dataStore.getRete().getMapLocalita().values()) {
			toReturn.add(dl.getDescrizione((IDatiTipoCodice) jComboBoxTypeName.getSelectedItem()));
		}
		// Sorting comes before the insert, so the placeholder stays first whatever its
		// alphabetical position.
		Collections.sort(toReturn);
		
		toReturn.add(0, testi.getString("ImportaFamiglieFrame.valoreSaltaLocalita"));
		return toReturn;
	}

	
	/**
	 * Same editor rebuild for the linee table.
	 */
	private void refreshLinee() {
		JComboBox<String> combo = new JComboBox<>();
		for (String descrizione : getListLineeDisponibili()) {
			combo.addItem(descrizione);
		}
		jTableFixLinee.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(combo));
		jTableFixLinee.getColumnModel().getColumn(1).setCellRenderer(new DefaultTableCellRenderer());
		jTableFixLinee.updateUI();
	}
	/**
	 * Same shape as the localita list, with valoreNessuna first; choosing it makes getFixLinee map
	 * the name to null.
	 */
	private List<String> getListLineeDisponibili() {
		List<String> toReturn = new ArrayList<>();
		for (DatiLinea dl : dataStore.getRete().getMapLinee().values()) {
			toReturn.add(dl.getDescrizione((IDatiTipoCodice) jComboBoxTypeName.getSelectedItem()));
		}
		Collections.sort(toReturn);
		
		toReturn.add(0, testi.getString("ImportaFamiglieFrame.valoreNessuna"));
		return toReturn;
	}
	
	
	/**
	 * Same editor rebuild for the categorie table.
	 */
	private void refreshCategorie() {
		JComboBox<String> combo = new JComboBox<>();
		for (String descrizione : getListCategorieDisponibili()) {
			combo.addItem(descrizione);
		}
		jTableFixCategorie.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(combo));
		jTableFixCategorie.getColumnModel().getColumn(1).setCellRenderer(new DefaultTableCellRenderer());
		jTableFixCategorie.updateUI();
	}
	/**
	 * Categorie descriptions for the selected code type, sorted, with valoreNessuna first;
	 * getFixCategorie maps that choice to null.
	 */
	private List<String> getListCategorieDisponibili() {
		List<String> toReturn = new ArrayList<>();
		for (IDatiCategoriaTreno idct : dataStore.getAnagrafiche().getCategorieTreno().getListaCategorie()) {
			toReturn.add(idct.getDescrizione((IDatiTipoCodice) jComboBoxTypeName.getSelectedItem()));
		}
		
		Collections.sort(toReturn);
		
		toReturn.add(0, testi.getString("ImportaFamiglieFrame.valoreNessuna"));
		return toReturn;
	}
	
	
	
	/**
	 * The choices use the plain descrizione field of each collection and do not depend on the code
	 * type.
	 */
	private void refreshCollezioni() {
		JComboBox<String> combo = new JComboBox<>();
		for (String descrizione : getListCollezioniDisponibili()) {
			combo.addItem(descrizione);
		}
		jTableFixCollection.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(combo));
		jTableFixCollection.getColumnModel().getColumn(1).setCellRenderer(new DefaultTableCellRenderer());
		jTableFixCollection.updateUI();
	}
	/**
	 * Puts the collection with idCollezione 0 first and the rest after it in sorted order, with no
	 * placeholder text. For example, collections 0 "Zeta", 1 "Mu" and 2 "Beta" give ["Zeta",
	 * "Beta", "Mu"]. If no collection has id 0, the result is just the sorted descriptions.
	 */
	private List<String> getListCollezioniDisponibili() {
		List<String> toReturn = new ArrayList<>();
		DatiCollezione collezioneDefault = null;
		for (DatiCollezione dc : dataStore.getCollezioni().getMapCollezioni().values()) {
			// The id-0 collection is kept aside so that sorting cannot move it from the first
			// position.
			if (dc.idCollezione == 0) {
				collezioneDefault = dc;
			} else {
				toReturn.add(dc.descrizione);
			}
		}
		Collections.sort(toReturn);
		if (collezioneDefault != null) {
			toReturn.add(0, collezioneDefault.descrizione);
		}
		return toReturn;
	}
	




	/**
	 * Same editor rebuild for the gestori table.
	 */
	private void refreshGestori() {
		JComboBox<String> combo = new JComboBox<>();
		for (String descrizione : getListGestoriDisponibili()) {
			combo.addItem(descrizione);
		}
		jTableFixGestori.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(combo));
		jTableFixGestori.getColumnModel().getColumn(1).setCellRenderer(new DefaultTableCellRenderer());
		jTableFixGestori.updateUI();
	}
	/**
	 * Gestori use the valoreNessuno key, not valoreNessuna; isFixGestoriConDefault and
	 * getFixGestori compare against the same key.
	 */
	private List<String> getListGestoriDisponibili() {
		List<String> toReturn = new ArrayList<>();
		for (DescrizioneColorata gestore : dataStore.getAnagrafiche().getGestori().getListaGestori()) {
			toReturn.add(gestore.getDescrizione((IDatiTipoCodice) jComboBoxTypeName.getSelectedItem()));
		}
		Collections.sort(toReturn);
		toReturn.add(0, testi.getString("ImportaFamiglieFrame.valoreNessuno"));



		return toReturn;
	}
	
	/**
	 * Trainset editor; runs on each code-type change together with refresh.
	 */
	private void refreshTrainset() {
		JComboBox<String> combo = new JComboBox<>();
		for (String descrizione : getListTrainsetDisponibili()) {
			combo.addItem(descrizione);
		}
		jTableFixTrainset.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(combo));
		jTableFixTrainset.getColumnModel().getColumn(1).setCellRenderer(new DefaultTableCellRenderer());
		jTableFixTrainset.updateUI();
	}
	/**
	 * Composizioni descriptions for the selected code type, sorted, with valoreNessuno first.
	 */
	private List<String> getListTrainsetDisponibili() {
		List<String> toReturn = new ArrayList<>();
		for (IDatiComposizione idcomp : dataStore.getAnagrafiche().getComposizioni().getListaComposizioni()) {
			toReturn.add(idcomp.getDescrizione((IDatiTipoCodice) jComboBoxTypeName.getSelectedItem()));
		}
		Collections.sort(toReturn);
		toReturn.add(0, testi.getString("ImportaFamiglieFrame.valoreNessuno"));



		return toReturn;
	}
	

	
	/**
	 * Periodicita editor; its choices are the periodicity names themselves.
	 */
	private void refreshPeriodicita() {
		JComboBox<String> combo = new JComboBox<>();
		for (String descrizione : getListPeriodicitaDisponibili()) {
			combo.addItem(descrizione);
		}
		jTableFixPeriodicita.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(combo));
		jTableFixPeriodicita.getColumnModel().getColumn(1).setCellRenderer(new DefaultTableCellRenderer());
		jTableFixPeriodicita.updateUI();
	}
	/**
	 * Uses the keys of getFullNameIds rather than a code-type description; getFixPeriodicita turns
	 * a chosen key back into its Integer through the same map.
	 */
	private List<String> getListPeriodicitaDisponibili() {
		List<String> toReturn = new ArrayList<>();
		for (String s : dataStore.getPeriodicita().getFullNameIds().keySet()) {
			toReturn.add(s);
		}
		Collections.sort(toReturn);
		toReturn.add(0, testi.getString("ImportaFamiglieFrame.valoreNessuna"));



		return toReturn;
	}
	
	
	/**
	 * This method is called from within the constructor to initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is always
	 * regenerated by the Form Editor.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		// The fix-table models and the combo model used below were already created by the
		// constructor.
		jButtonImporta = new JButton();
		jLabelTipoCodice = new JLabel();
		jComboBoxTypeName = new JComboBox<>();
		jLabelFileImport = new JLabel();
		jTextFieldImportFile = new JTextField();
		jButtonChooseFile = new JButton();
		jButtonParseData = new JButton();
		jScrollPane1 = new JScrollPane();
		jListTrainGroups = new CheckBoxList();
		jLabelTrainGroups = new JLabel();
		jTabbedPaneParseFixes = new JTabbedPane();
		jPanelLocalita = new JPanel();
		jScrollPane2 = new JScrollPane();
		jTableFixLocalita = new JTable();
		jPanelLinee = new JPanel();
		jScrollPane4 = new JScrollPane();
		jTableFixLinee = new JTable();
		jPanelCategorie = new JPanel();
		jScrollPane5 = new JScrollPane();
		jTableFixCategorie = new JTable();
		jPanelCollezioni = new JPanel();
		jScrollPane6 = new JScrollPane();
		jTableFixCollection = new JTable();
		jPanelGestori = new JPanel();
		jScrollPane7 = new JScrollPane();
		jTableFixGestori = new JTable();
		jPanelTrainset = new JPanel();
		jScrollPane8 = new JScrollPane();
		jTableFixTrainset = new JTable();
		jPanelPeriodicita = new JPanel();
		jScrollPane9 = new JScrollPane();
		jTableFixPeriodicita = new JTable();
		jLabelParseFixes = new JLabel();
		jLabelFileTypeNameRead = new JLabel();
		jCheckBoxLogToFile = new JCheckBox();
		jTextFieldLogFile = new JTextField();
		jButtonChooseLogFile = new JButton();

		// Swing neither hides nor disposes the window by itself; closing is left to the window
		// listener added next.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new ImportaFamiglieFrameClosure(this));

		jButtonImporta.setText("imp");
		// Every listener object added in this method is built with this frame.
		jButtonImporta.addActionListener(new ImportaFamiglieFrameClosure2(this));

		jLabelTipoCodice.setText("t name");

		// The combo shares tipoCodiceComboBoxModel, which already holds the default code type.
		jComboBoxTypeName.setModel(tipoCodiceComboBoxModel);
		jComboBoxTypeName.addActionListener(new ImportaFamiglieFrameClosure3(this));

		jLabelFileImport.setText("imp file");

		// Disabled so the path cannot be typed in; it is filled by
		// jButtonChooseFileActionPerformed.
		jTextFieldImportFile.setEnabled(false);

		jButtonChooseFile.setText("chs");
		jButtonChooseFile.addActionListener(new ImportaFamiglieFrameClosure4(this));

		jButtonParseData.setText("prse");
		jButtonParseData.addActionListener(new ImportaFamiglieFrameClosure5(this));

		jScrollPane1.setViewportView(jListTrainGroups);

		jLabelTrainGroups.setText("t groups");

		// Tab titles are shown down the left side.
		jTabbedPaneParseFixes.setTabPlacement(SwingConstants.LEFT);

		// Each fix table gets its model from the constructor; the column-1 editors are installed
		// later by the refresh methods.
		jTableFixLocalita.setModel(fixLocalitaTM);
		jScrollPane2.setViewportView(jTableFixLocalita);

		GroupLayout jPanelLocalitaLayout = new GroupLayout(jPanelLocalita);
		jPanelLocalita.setLayout(jPanelLocalitaLayout);
		jPanelLocalitaLayout.setHorizontalGroup(jPanelLocalitaLayout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanelLocalitaLayout.createSequentialGroup()
						.addContainerGap()
						.addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE,
								407, Short.MAX_VALUE).addContainerGap()));
		jPanelLocalitaLayout.setVerticalGroup(jPanelLocalitaLayout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanelLocalitaLayout.createSequentialGroup()
						.addContainerGap()
						.addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE,
								412, Short.MAX_VALUE).addContainerGap()));

		// First tab, index 0; the following addTab calls give linee index 1 through periodicita
		// index 6.
		jTabbedPaneParseFixes.addTab("loc", jPanelLocalita);

		jTableFixLinee.setModel(fixLineeTM);
		jScrollPane4.setViewportView(jTableFixLinee);

		GroupLayout jPanelLineeLayout = new GroupLayout(jPanelLinee);
		jPanelLinee.setLayout(jPanelLineeLayout);
		jPanelLineeLayout.setHorizontalGroup(jPanelLineeLayout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanelLineeLayout.createSequentialGroup()
						.addContainerGap()
						.addComponent(jScrollPane4, GroupLayout.DEFAULT_SIZE,
								407, Short.MAX_VALUE).addContainerGap()));
		jPanelLineeLayout.setVerticalGroup(jPanelLineeLayout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanelLineeLayout.createSequentialGroup()
						.addContainerGap()
						.addComponent(jScrollPane4, GroupLayout.DEFAULT_SIZE,
								412, Short.MAX_VALUE).addContainerGap()));

		jTabbedPaneParseFixes.addTab("lin", jPanelLinee);

		jTableFixCategorie.setModel(fixCategorieTM);
		jScrollPane5.setViewportView(jTableFixCategorie);

		GroupLayout jPanelCategorieLayout = new GroupLayout(jPanelCategorie);
		jPanelCategorie.setLayout(jPanelCategorieLayout);
		jPanelCategorieLayout.setHorizontalGroup(jPanelCategorieLayout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanelCategorieLayout.createSequentialGroup()
						.addContainerGap()
						.addComponent(jScrollPane5, GroupLayout.DEFAULT_SIZE,
								407, Short.MAX_VALUE).addContainerGap()));
		jPanelCategorieLayout.setVerticalGroup(jPanelCategorieLayout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanelCategorieLayout.createSequentialGroup()
						.addContainerGap()
						.addComponent(jScrollPane5, GroupLayout.DEFAULT_SIZE,
								412, Short.MAX_VALUE).addContainerGap()));

		jTabbedPaneParseFixes.addTab("cat", jPanelCategorie);

		jTableFixCollection.setModel(fixCollezioniTM);
		jScrollPane6.setViewportView(jTableFixCollection);

		GroupLayout jPanelCollezioniLayout = new GroupLayout(jPanelCollezioni);
		jPanelCollezioni.setLayout(jPanelCollezioniLayout);
		jPanelCollezioniLayout
				.setHorizontalGroup(jPanelCollezioniLayout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								jPanelCollezioniLayout
										.createSequentialGroup()
										.addContainerGap()
										.addComponent(jScrollPane6,
												GroupLayout.DEFAULT_SIZE, 407,
												Short.MAX_VALUE)
										.addContainerGap()));
		jPanelCollezioniLayout
				.setVerticalGroup(jPanelCollezioniLayout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								jPanelCollezioniLayout
										.createSequentialGroup()
										.addContainerGap()
										.addComponent(jScrollPane6,
												GroupLayout.DEFAULT_SIZE, 412,
												Short.MAX_VALUE)
										.addContainerGap()));

		jTabbedPaneParseFixes.addTab("coll", jPanelCollezioni);

		jTableFixGestori.setModel(fixGestoriTM);
		jScrollPane7.setViewportView(jTableFixGestori);

		GroupLayout jPanelGestoriLayout = new GroupLayout(jPanelGestori);
		jPanelGestori.setLayout(jPanelGestoriLayout);
		jPanelGestoriLayout.setHorizontalGroup(jPanelGestoriLayout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanelGestoriLayout.createSequentialGroup()
						.addContainerGap()
						.addComponent(jScrollPane7, GroupLayout.DEFAULT_SIZE,
								407, Short.MAX_VALUE).addContainerGap()));
		jPanelGestoriLayout.setVerticalGroup(jPanelGestoriLayout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanelGestoriLayout.createSequentialGroup()
						.addContainerGap()
						.addComponent(jScrollPane7, GroupLayout.DEFAULT_SIZE,
								412, Short.MAX_VALUE).addContainerGap()));

		jTabbedPaneParseFixes.addTab("gest", jPanelGestori);

		jTableFixTrainset.setModel(fixTrainsetTM);
		jScrollPane8.setViewportView(jTableFixTrainset);

		GroupLayout jPanelTrainsetLayout = new GroupLayout(jPanelTrainset);
		jPanelTrainset.setLayout(jPanelTrainsetLayout);
		jPanelTrainsetLayout.setHorizontalGroup(jPanelTrainsetLayout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanelTrainsetLayout.createSequentialGroup()
						.addContainerGap()
						.addComponent(jScrollPane8, GroupLayout.DEFAULT_SIZE,
								407, Short.MAX_VALUE).addContainerGap()));
		jPanelTrainsetLayout.setVerticalGroup(jPanelTrainsetLayout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanelTrainsetLayout.createSequentialGroup()
						.addContainerGap()
						.addComponent(jScrollPane8, GroupLayout.DEFAULT_SIZE,
								412, Short.MAX_VALUE).addContainerGap()));

		jTabbedPaneParseFixes.addTab("tset", jPanelTrainset);

		jTableFixPeriodicita.setModel(fixPeriodicitaTM);
		jScrollPane9.setViewportView(jTableFixPeriodicita);

		GroupLayout jPanelPeriodicitaLayout = new GroupLayout(jPanelPeriodicita);
		jPanelPeriodicita.setLayout(jPanelPeriodicitaLayout);
		jPanelPeriodicitaLayout
				.setHorizontalGroup(jPanelPeriodicitaLayout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								jPanelPeriodicitaLayout
										.createSequentialGroup()
										.addContainerGap()
										.addComponent(jScrollPane9,
												GroupLayout.DEFAULT_SIZE, 407,
												Short.MAX_VALUE)
										.addContainerGap()));
		jPanelPeriodicitaLayout
				.setVerticalGroup(jPanelPeriodicitaLayout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								jPanelPeriodicitaLayout
										.createSequentialGroup()
										.addContainerGap()
										.addComponent(jScrollPane9,
												GroupLayout.DEFAULT_SIZE, 412,
												Short.MAX_VALUE)
										.addContainerGap()));

		// Index 6, the last of the seven tabs the constructor titles and disables.
		jTabbedPaneParseFixes.addTab("per", jPanelPeriodicita);

		jLabelParseFixes.setText("p fixes");

		jLabelFileTypeNameRead.setText("tn read");

		jCheckBoxLogToFile.setText("log");
		jCheckBoxLogToFile.addActionListener(new ImportaFamiglieFrameClosure6(this));

		// Enabled by the log checkbox handler, or by the constructor when the saved choice is on.
		jTextFieldLogFile.setEnabled(false);

		jButtonChooseLogFile.setText("sel");
		jButtonChooseLogFile.addActionListener(new ImportaFamiglieFrameClosure7(this));

		// Top rows hold the code type, import file, parse and log controls; below them the family
		// list, at a fixed preferred width of 180, sits beside the tabbed fix tables.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(
								layout.createParallelGroup(
										GroupLayout.Alignment.LEADING)
										.addGroup(
												layout.createSequentialGroup()
														.addGroup(
																layout.createParallelGroup(
																		GroupLayout.Alignment.LEADING)
																		.addComponent(
																				jScrollPane1,
																				GroupLayout.PREFERRED_SIZE,
																				180,
																				GroupLayout.PREFERRED_SIZE)
																		.addComponent(
																				jLabelTrainGroups))
														.addPreferredGap(
																LayoutStyle.ComponentPlacement.RELATED)
														.addGroup(
																layout.createParallelGroup(
																		GroupLayout.Alignment.LEADING)
																		.addGroup(
																				layout.createSequentialGroup()
																						.addComponent(
																								jLabelParseFixes)
																						.addGap(0,
																								0,
																								Short.MAX_VALUE))
																		.addComponent(
																				jTabbedPaneParseFixes)))
										.addGroup(
												layout.createSequentialGroup()
														.addGroup(
																layout.createParallelGroup(
																		GroupLayout.Alignment.LEADING)
																		.addGroup(
																				layout.createSequentialGroup()
																						.addComponent(
																								jLabelTipoCodice)
																						.addGap(18,
																								18,
																								18)
																						.addComponent(
																								jComboBoxTypeName,
																								GroupLayout.PREFERRED_SIZE,
																								160,
																								GroupLayout.PREFERRED_SIZE)
																						.addGap(18,
																								18,
																								18)
																						.addComponent(
																								jLabelFileImport))
																		.addGroup(
																				layout.createSequentialGroup()
																						.addComponent(
																								jButtonParseData)
																						.addGap(18,
																								18,
																								18)
																						.addComponent(
																								jLabelFileTypeNameRead)))
														.addPreferredGap(
																LayoutStyle.ComponentPlacement.RELATED)
														.addGroup(
																layout.createParallelGroup(
																		GroupLayout.Alignment.LEADING)
																		.addGroup(
																				layout.createSequentialGroup()
																						.addComponent(
																								jCheckBoxLogToFile)
																						.addPreferredGap(
																								LayoutStyle.ComponentPlacement.RELATED)
																						.addComponent(
																								jTextFieldLogFile)
																						.addPreferredGap(
																								LayoutStyle.ComponentPlacement.RELATED)
																						.addComponent(
																								jButtonChooseLogFile)
																						.addGap(18,
																								18,
																								18)
																						.addComponent(
																								jButtonImporta))
																		.addGroup(
																				layout.createSequentialGroup()
																						.addComponent(
																								jTextFieldImportFile)
																						.addPreferredGap(
																								LayoutStyle.ComponentPlacement.RELATED)
																						.addComponent(
																								jButtonChooseFile)))))
						.addContainerGap()));
		layout.setVerticalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(
								layout.createParallelGroup(
										GroupLayout.Alignment.BASELINE)
										.addComponent(jLabelTipoCodice)
										.addComponent(
												jComboBoxTypeName,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(jLabelFileImport)
										.addComponent(
												jTextFieldImportFile,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(jButtonChooseFile))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(
								layout.createParallelGroup(
										GroupLayout.Alignment.BASELINE)
										.addComponent(jButtonImporta)
										.addComponent(jButtonParseData)
										.addComponent(jLabelFileTypeNameRead)
										.addComponent(jCheckBoxLogToFile)
										.addComponent(
												jTextFieldLogFile,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(jButtonChooseLogFile))
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addGroup(
								layout.createParallelGroup(
										GroupLayout.Alignment.BASELINE)
										.addComponent(jLabelTrainGroups)
										.addComponent(jLabelParseFixes))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(
								layout.createParallelGroup(
										GroupLayout.Alignment.LEADING)
										.addComponent(jTabbedPaneParseFixes)
										.addComponent(jScrollPane1))
						.addContainerGap()));

		// Sizes the frame to the preferred layout; the constructor applies the saved placement
		// afterwards.
		pack();
	}// </editor-fold>//GEN-END:initComponents

	/**
	 * The window is disposed here because its default close operation does nothing.
	 */
	final void formWindowClosing(WindowEvent evt) {// GEN-FIRST:event_formWindowClosing
		TimetableFactory.isEditable(this);
		dispose();
	}// GEN-LAST:event_formWindowClosing

	/**
	 * Runs the import after three gates: a log path when logging is on, an existing import file,
	 * and a yes/no confirmation if any fix table still holds its placeholder. Failing a gate
	 * returns before ImportFamiglie is created.
	 */
	final void jButtonImportaActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jButtonImportaActionPerformed
		// A path made only of spaces counts as missing, since it is trimmed before the empty test.
		if (jCheckBoxLogToFile.isSelected() && jTextFieldLogFile.getText().trim().isEmpty()) {
			Dialogs.showMessageWithType(this, testi.getString("ImportaFamiglieFrame.fileLogMancante"), testi.getString("ImportaFamiglieFrame.error"), Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}
		String fileName = jTextFieldImportFile.getText();
		// Checked here as well, whether or not a parse has been run.
		if (!new File(fileName).exists()) {
			// file non esistente, messaggio d'errore
			Dialogs.showMessageWithType(this, testi.getString("ImportaFamiglieFrame.fileNonEsistente"), testi.getString("ImportaFamiglieFrame.error"), Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}
		// Builds a comma-separated list of the tab titles whose tables still hold a placeholder,
		// in tab order. For example, if only the localita and gestori tables hold one, the text is
		// the localita title, ", " and the gestori title. It stays null when none does, and then
		// no dialog is shown. Collezioni is not checked because its table has no placeholder
		// value.
		String fixConDefault = null;
		if (isFixLocalitaConDefault()) {
			fixConDefault = testi.getString("ImportaFamiglieFrame.tabLocalita");
		}
		if (isFixLineeConDefault()) {
			if (fixConDefault != null) {
				fixConDefault += ", " + testi.getString("ImportaFamiglieFrame.tabLinee");
			} else {
				fixConDefault = testi.getString("ImportaFamiglieFrame.tabLinee");
			}
		}
		if (isFixCategorieConDefault()) {
			if (fixConDefault != null) {
				fixConDefault += ", " + testi.getString("ImportaFamiglieFrame.tabCategorie");
			} else {
				fixConDefault = testi.getString("ImportaFamiglieFrame.tabCategorie");
			}
		}
		if (isFixGestoriConDefault()) {
			if (fixConDefault != null) {
				fixConDefault += ", " + testi.getString("ImportaFamiglieFrame.tabGestori");
			} else {
				fixConDefault = testi.getString("ImportaFamiglieFrame.tabGestori");
			}
		}
		if (isFixTrainsetConDefault()) {
			if (fixConDefault != null) {
				fixConDefault += ", " + testi.getString("ImportaFamiglieFrame.tabTrainset");
			} else {
				fixConDefault = testi.getString("ImportaFamiglieFrame.tabTrainset");
			}
		}
		if (isFixPeriodicitaConDefault()) {
			if (fixConDefault != null) {
				fixConDefault += ", " + testi.getString("ImportaFamiglieFrame.tabPeriodicita");
			} else {
				fixConDefault = testi.getString("ImportaFamiglieFrame.tabPeriodicita");
			}
		}
		// Any answer other than Dialogs.OK_RESULT cancels the import.
		if (fixConDefault != null) {
			if (Dialogs.askYesNo(this,
					MessageFormat.format(testi.getString("ImportaFamiglieFrame.presentiDatiConDefault"), fixConDefault),
					testi.getString("ImportaFamiglieFrame.confermaImportConDefault"),
					Dialogs.INPUT_TYPE) != Dialogs.OK_RESULT) {
				return;
			}
		}
		// import
		ImportFamiglie importFamiglie = new ImportFamiglie(dataStore,
				fileName,
				this,
				(IDatiTipoCodice) jComboBoxTypeName.getSelectedItem(),
				true, getFixCategorie(),
				true, getFixCollezioni(),
				true, getFixGestori(),
				true, getFixTrainset(), getFixRanghi(),
				true, getFixLocalita(),
				true, null,
				true, getFixPeriodicita(),
				true, getFixLinee(),
				true, nomiFamiglieSelezionate);
		// The run above gets the selected code type, the maps from the seven fix tables, the rank
		// map from getFixRanghi, null in one map position, and nomiFamiglieSelezionate, which is
		// still null if no parse has filled it. An exception ends in
		// importFamiglieRaisedException; otherwise valutaRisultati is called on the finished run.
		try {
			importFamiglie.esegui();
		} catch (Exception e) {
			// import non completato, messaggio d'errore
			importFamiglieRaisedException(e);
			return;
		}
		// import completato, controllo se ha importato tutto o qualcosa è andato in errore
		importFamiglie.valutaRisultati();
		
	}// GEN-LAST:event_jButtonImportaActionPerformed

	/**
	 * True as soon as one categorie row holds valoreNessuna; an empty table gives false.
	 */
	private boolean isFixCategorieConDefault() {
		Map<String, String> mapFixes = fixCategorieTM.getMapFixes();
		for (String dao : mapFixes.keySet()) {
			if (mapFixes.get(dao).equals(testi.getString("ImportaFamiglieFrame.valoreNessuna"))) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Turns each row into a name and categoria pair: null for valoreNessuna, otherwise the first
	 * categoria whose description for the selected code type equals the cell. A cell with no
	 * matching description leaves that name out of the map, unlike the null case. For example, row
	 * "IC" set to valoreNessuna gives IC → null.
	 */
	private Map<String, IDatiCategoriaTreno> getFixCategorie() {
		Map<String, IDatiCategoriaTreno> toReturn = new HashMap<>();
		Map<String, String> mapFixes = fixCategorieTM.getMapFixes();
		for (String dao : mapFixes.keySet()) {
			String s = mapFixes.get(dao);
			if (s.equals(testi.getString("ImportaFamiglieFrame.valoreNessuna"))) {
				toReturn.put(dao, null);
			} else {
				// Linear scan; if two categorie share a description, the first in
				// getListaCategorie order wins.
				for (IDatiCategoriaTreno idtc : dataStore.getAnagrafiche().getCategorieTreno().getListaCategorie()) {
					if (idtc.getDescrizione((IDatiTipoCodice) jComboBoxTypeName.getSelectedItem()).equals(s)) {
						toReturn.put(dao, idtc);
						break;
					}
				}
			}
		}
		return toReturn;
	}
	/**
	 * There is no placeholder branch: every cell is matched against the plain descrizione of the
	 * collections, and the first match in map iteration order is used. An unmatched cell leaves
	 * the name out.
	 */
	private Map<String, DatiCollezione> getFixCollezioni() {
		Map<String, DatiCollezione> toReturn = new HashMap<>();
		Map<String, String> mapFixes = fixCollezioniTM.getMapFixes();
		for (String dao : mapFixes.keySet()) {
			String s = mapFixes.get(dao);
			for (DatiCollezione dc : dataStore.getCollezioni().getMapCollezioni().values()) {
				if (dc.descrizione.equals(s)) {
					toReturn.put(dao, dc);
					break;
				}
			}
		}
		return toReturn;
	}
	/**
	 * Same test as for categorie, but against valoreNessuno.
	 */
	private boolean isFixGestoriConDefault() {
		Map<String, String> mapFixes = fixGestoriTM.getMapFixes();
		for (String dao : mapFixes.keySet()) {
			if (mapFixes.get(dao).equals(testi.getString("ImportaFamiglieFrame.valoreNessuno"))) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Same mapping as getFixCategorie, over the gestori list, with valoreNessuno giving null.
	 */
	private Map<String, DescrizioneColorata> getFixGestori() {
		Map<String, DescrizioneColorata> toReturn = new HashMap<>();
		Map<String, String> mapFixes = fixGestoriTM.getMapFixes();
		for (String dao : mapFixes.keySet()) {
			String s = mapFixes.get(dao);
			if (s.equals(testi.getString("ImportaFamiglieFrame.valoreNessuno"))) {
				toReturn.put(dao, null);
			} else {
				for (DescrizioneColorata dc : dataStore.getAnagrafiche().getGestori().getListaGestori()) {
					if (dc.getDescrizione((IDatiTipoCodice) jComboBoxTypeName.getSelectedItem()).equals(s)) {
						toReturn.put(dao, dc);
						break;
					}
				}
			}
		}
		return toReturn;
	}
	/**
	 * Trainset placeholder test, also against valoreNessuno.
	 */
	private boolean isFixTrainsetConDefault() {
		Map<String, String> mapFixes = fixTrainsetTM.getMapFixes();
		for (String dao : mapFixes.keySet()) {
			if (mapFixes.get(dao).equals(testi.getString("ImportaFamiglieFrame.valoreNessuno"))) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Same mapping over getListaComposizioni; the result is passed to ImportFamiglie next to
	 * getFixRanghi.
	 */
	private Map<String, IDatiComposizione> getFixTrainset() {
		Map<String, IDatiComposizione> toReturn = new HashMap<>();
		Map<String, String> mapFixes = fixTrainsetTM.getMapFixes();
		for (String dao : mapFixes.keySet()) {
			String s = mapFixes.get(dao);
			if (s.equals(testi.getString("ImportaFamiglieFrame.valoreNessuno"))) {
				toReturn.put(dao, null);
			} else {
				for (IDatiComposizione dc : dataStore.getAnagrafiche().getComposizioni().getListaComposizioni()) {
					if (dc.getDescrizione((IDatiTipoCodice) jComboBoxTypeName.getSelectedItem()).equals(s)) {
						toReturn.put(dao, dc);
						break;
					}
				}
			}
		}
		return toReturn;
	}
	/**
	 * This does not read the fix tables. It collects every rank that has a description for the
	 * selected code type, keyed by that description.
	 */
	private Map<String, IDatiRango> getFixRanghi() {
		// Two ranks with the same description collapse into one entry, the later one in list
		// order. Ranks with no description for this code type are left out.
		Map<String, IDatiRango> toReturn = new HashMap<>();
		// Reads the shared model, which holds the same selection as jComboBoxTypeName.
		IDatiTipoCodice idtc = tipoCodiceComboBoxModel.getSelectedItem();
		for (IDatiRango idr : dataStore.getAnagrafiche().getRanghi().getListaRanghi()) {
			if (idr.getDescrizione(idtc)!=null) {
				// rango presente in questo db
				toReturn.put(idr.getDescrizione(idtc), idr);
			}
		}
		
		return toReturn;
	}
	/**
	 * Localita use valoreSaltaLocalita as their placeholder.
	 */
	private boolean isFixLocalitaConDefault() {
		Map<String, String> mapFixes = fixLocalitaTM.getMapFixes();
		for (String dao : mapFixes.keySet()) {
			if (mapFixes.get(dao).equals(testi.getString("ImportaFamiglieFrame.valoreSaltaLocalita"))) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Maps a skipped place to null, and any other cell to the first place whose description for
	 * the code type equals it. Cells with no match are left out. Duplicate descriptions resolve to
	 * whichever place comes first in getMapLocalita().values().
	 */
	private Map<String, DatiLocalita> getFixLocalita() {
		Map<String, DatiLocalita> toReturn = new HashMap<>();
		Map<String, String> mapFixes = fixLocalitaTM.getMapFixes();
		for (String dao : mapFixes.keySet()) {
			String s = mapFixes.get(dao);
			if (s.equals(testi.getString("ImportaFamiglieFrame.valoreSaltaLocalita"))) {
				toReturn.put(dao, null);
			} else {
				for (DatiLocalita dl : dataStore.getRete().getMapLocalita().values()) {
					if (dl.getDescrizione((IDatiTipoCodice) jComboBoxTypeName.getSelectedItem()).equals(s)) {
						toReturn.put(dao, dl);
						break;
					}
				}
			}
		}
		return toReturn;
	}
	/**
	 * Periodicita placeholder test against valoreNessuna.
	 */
	private boolean isFixPeriodicitaConDefault() {
		Map<String, String> mapFixes = fixPeriodicitaTM.getMapFixes();
		for (String dao : mapFixes.keySet()) {
			if (mapFixes.get(dao).equals(testi.getString("ImportaFamiglieFrame.valoreNessuna"))) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Maps valoreNessuna to null and any other cell to the Integer stored under that name in
	 * getFullNameIds. For example, a cell holding a name stored with 5 gives that name → 5; a name
	 * no longer in the map is left out.
	 */
	private Map<String, Integer> getFixPeriodicita() {
		Map<String, Integer> toReturn = new HashMap<>();
		Map<String, String> mapFixes = fixPeriodicitaTM.getMapFixes();
		for (String dao : mapFixes.keySet()) {
			String s = mapFixes.get(dao);
			if (s.equals(testi.getString("ImportaFamiglieFrame.valoreNessuna"))) {
				toReturn.put(dao, null);
			} else {
				for (String periodicita : dataStore.getPeriodicita().getFullNameIds().keySet()) {
					if (periodicita.equals(s)) {
						toReturn.put(dao, dataStore.getPeriodicita().getFullNameIds().get(periodicita));
						break;
					}
				}
			}
		}
		return toReturn;
	}
	private boolean isFixLineeConDefault() {
		Map<String, String> mapFixes = fixLineeTM.getMapFixes();
		for (String dao : mapFixes.keySet()) {
			if (mapFixes.get(dao).equals(testi.getString("ImportaFamiglieFrame.valoreNessuna"))) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Same mapping over the lines in getMapLinee, with valoreNessuna giving null.
	 */
	private Map<String, DatiLinea> getFixLinee() {
		Map<String, DatiLinea> toReturn = new HashMap<>();
		Map<String, String> mapFixes = fixLineeTM.getMapFixes();
		for (String dao : mapFixes.keySet()) {
			String s = mapFixes.get(dao);
			if (s.equals(testi.getString("ImportaFamiglieFrame.valoreNessuna"))) {
				toReturn.put(dao, null);
			} else {
				for (DatiLinea dl : dataStore.getRete().getMapLinee().values()) {
					if (dl.getDescrizione((IDatiTipoCodice) jComboBoxTypeName.getSelectedItem()).equals(s)) {
						toReturn.put(dao, dl);
						break;
					}
				}
			}
		}
		return toReturn;
	}

	/**
	 * Analysis pass: runs ImportFamiglie with a false flag and null, then shows what it found. On
	 * an exception, the family list and the tables keep their previous content and only the error
	 * dialog appears.
	 */
	final void jButtonParseDataActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jButtonParseDataActionPerformed
		String fileName = jTextFieldImportFile.getText();
		if (!new File(fileName).exists()) {
			// file non esistente, messaggio d'errore
			Dialogs.showMessageWithType(this, testi.getString("ImportaFamiglieFrame.fileNonEsistente"), testi.getString("ImportaFamiglieFrame.error"), Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}
		// The parse needs only the store, the file, this frame and the selected code type.
		ImportFamiglie importFamiglie = new ImportFamiglie(dataStore,
				fileName,
				this,
				(IDatiTipoCodice) jComboBoxTypeName.getSelectedItem(),
				false, null);
		try {
			importFamiglie.esegui();
		} catch (Exception e) {
			// analisi non completata, messaggio d'errore
			importFamiglieRaisedException(e);
			return;
		}
		// analisi completata, aggiorno la lista delle famiglie e le tabelle delle correzioni
		ArrayList<String> al = new ArrayList<>(importFamiglie.getSetNomiFamiglieTrovate());
		Collections.sort(al);
		aggiornaListaNomiFamiglie(al);
		// A tab is enabled only when its kind of data has unmatched names, so tabs left enabled by
		// a previous parse are disabled again when this file has none.
		jTabbedPaneParseFixes.setEnabledAt(0, !importFamiglie.getSetLocalitaNonCorrispondenti().isEmpty());
		jTabbedPaneParseFixes.setEnabledAt(1, !importFamiglie.getSetLineeNonCorrispondenti().isEmpty());
		jTabbedPaneParseFixes.setEnabledAt(2, !importFamiglie.getSetCategorieNonCorrispondenti().isEmpty());
		jTabbedPaneParseFixes.setEnabledAt(3, !importFamiglie.getSetCollezioniNonCorrispondenti().isEmpty());
		jTabbedPaneParseFixes.setEnabledAt(4, !importFamiglie.getSetGestoriNonCorrispondenti().isEmpty());
		jTabbedPaneParseFixes.setEnabledAt(5, !importFamiglie.getSetComposizioniNonCorrispondenti().isEmpty());
		jTabbedPaneParseFixes.setEnabledAt(6, !importFamiglie.getSetPeriodicitaNonCorrispondenti().isEmpty());
		
		// Each table gets its new names with the placeholder text that the matching isFix and
		// getFix methods test for, so these keys must stay in step with those methods.
		fixLocalitaTM.updateData(importFamiglie.getSetLocalitaNonCorrispondenti(), testi.getString("ImportaFamiglieFrame.valoreSaltaLocalita"));
		fixLineeTM.updateData(importFamiglie.getSetLineeNonCorrispondenti(), testi.getString("ImportaFamiglieFrame.valoreNessuna"));
		fixCategorieTM.updateData(importFamiglie.getSetCategorieNonCorrispondenti(), testi.getString("ImportaFamiglieFrame.valoreNessuna"));
		// Collections have no placeholder; the description of the collection stored under key 0 of
		// getMapCollezioni is given instead.
		fixCollezioniTM.updateData(importFamiglie.getSetCollezioniNonCorrispondenti(), dataStore.getCollezioni().getMapCollezioni().get(0).descrizione);
		fixGestoriTM.updateData(importFamiglie.getSetGestoriNonCorrispondenti(), testi.getString("ImportaFamiglieFrame.valoreNessuno"));
		fixTrainsetTM.updateData(importFamiglie.getSetComposizioniNonCorrispondenti(), testi.getString("ImportaFamiglieFrame.valoreNessuno"));
		fixPeriodicitaTM.updateData(importFamiglie.getSetPeriodicitaNonCorrispondenti(), testi.getString("ImportaFamiglieFrame.valoreNessuna"));

		// Shows the code type that ImportFamiglie reports having read from the file.
		jLabelFileTypeNameRead.setText(MessageFormat.format(testi.getString("ImportaFamiglie.typeNameRead"), importFamiglie.getTipoCodice()));
	}// GEN-LAST:event_jButtonParseDataActionPerformed
	
	/**
	 * Opens an XML chooser in the last used folder. If "DefaultPath" is absent, JFileChooser
	 * receives null and opens the user's default directory.
	 */
	final void jButtonChooseFileActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jButtonChooseFileActionPerformed
		String cartellaAperturaFile = (String) valoriSalvatiCrossDb.get("DefaultPath");
		JFileChooser fileChooser = new JFileChooser(cartellaAperturaFile);
		fileChooser.setMultiSelectionEnabled(false);
		fileChooser.setFileFilter(new SimpleFileFilter(".xml"));
		int returnValue = fileChooser.showOpenDialog(this);
		// The path and the folder are stored only for an approved choice with a selected file;
		// other outcomes leave both unchanged.
		if (returnValue == JFileChooser.APPROVE_OPTION) {
			if (fileChooser.getSelectedFile() != null) {
				jTextFieldImportFile.setText(fileChooser.getSelectedFile().getAbsolutePath());
				// The folder goes into the cross-database map, so the next chooser opens there.
				valoriSalvatiCrossDb.put("DefaultPath", fileChooser.getCurrentDirectory().getAbsolutePath());
			} else {
				return;
			}
		} else if (returnValue == JFileChooser.CANCEL_OPTION) {
			return;
		}
	}// GEN-LAST:event_jButtonChooseFileActionPerformed

	/**
	 * Replaces only the editors whose choices depend on the code type (localita, linee, categorie,
	 * gestori, trainset). The getFix methods match cell values against descriptions for whichever
	 * code type is selected at import time.
	 */
	final void jComboBoxTypeNameActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jComboBoxTypeNameActionPerformed
		refresh();
		refreshTrainset();
		
		
	}// GEN-LAST:event_jComboBoxTypeNameActionPerformed

	/**
	 * Keeps the path field enabled only while logging is on, and records the flag under "saveLog"
	 * in the scenario map. The path text is kept when the box is unticked.
	 */
	final void jCheckBoxLogToFileActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jCheckBoxLogToFileActionPerformed
		jTextFieldLogFile.setEnabled(jCheckBoxLogToFile.isSelected());
		valoriSalvatiScenario.put("saveLog", jCheckBoxLogToFile.isSelected());
	}// GEN-LAST:event_jCheckBoxLogToFileActionPerformed

	/**
	 * Lets the user pick the log file, starting from the saved path when its parent folder still
	 * exists.
	 */
	final void jButtonChooseLogFileActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jButtonChooseLogFileActionPerformed
		String logPath = (String)valoriSalvatiScenario.get("logFilePath");
		File dir;
		// No path has been saved yet.
		if (logPath == null) {
			dir = null;
		} else {
			dir = new File(logPath).getParentFile();
		}
		JFileChooser jfc;
		// A saved path whose parent folder is missing also falls back to the chooser's default
		// directory.
		if (dir == null || !dir.exists()) {
			jfc = new JFileChooser();
		} else {
			jfc = new JFileChooser(logPath);
		}
		jfc.setFileFilter(new SimpleFileFilter(".txt"));
		int returnValue = jfc.showSaveDialog(this);
		if (returnValue == JFileChooser.APPROVE_OPTION) {
			// Appends ".txt" unless the path already ends with it, matching case exactly: "run"
			// becomes "run.txt", "run.txt" stays, and "run.TXT" becomes "run.TXT.txt". The result
			// goes both to the field and under "logFilePath".
			String fileName = jfc.getSelectedFile().getAbsolutePath() + (jfc.getSelectedFile().getAbsolutePath().endsWith(".txt") ? "" : ".txt");
			jTextFieldLogFile.setText(fileName);
			valoriSalvatiScenario.put("logFilePath", fileName);
		}
	}// GEN-LAST:event_jButtonChooseLogFileActionPerformed

	
	
	/**
	 * Replaces the family list with one ticked checkbox per name and resets
	 * nomiFamiglieSelezionate to exactly those names, so after a parse every family found is
	 * selected.
	 */
	private void aggiornaListaNomiFamiglie(List<String> l) {
		// riempi la lista delle famiglie da importare, tutte selezionate
		if (nomiFamiglieSelezionate == null) {
			// Created on first use; later parses clear and refill the same set, so any holder of
			// this reference sees the new names.
			nomiFamiglieSelezionate = new HashSet<>();
		} else {
			nomiFamiglieSelezionate.clear();
		}
		jListTrainGroups.removeAll();
		
		List<JCheckBox> listaComboBox = new ArrayList<>();
		for (String s : l) {
			JCheckBox jcb = new JCheckBox(s);
			nomiFamiglieSelezionate.add(s);
			jcb.setSelected(true);
			// Each checkbox gets an item listener built with this frame and its own family name.
			jcb.addItemListener(new ImportaFamiglieFrameClosure8(this, s));
			listaComboBox.add(jcb);
		}
		// setListData replaces whatever items a previous parse put in the list.
		jListTrainGroups.setListData(listaComboBox.toArray(new JCheckBox[listaComboBox.size()]));
	}
	
	/**
	 * Empty: notifications received as AscoltatoreDati change nothing in this frame.
	 */
	@Override
	public void dataRefreshed(FiltroTreni filtroTreni) {
	}
	
	/**
	 * Empty as well.
	 */
	@Override
	public void aggiornaBottoneSalva() {
	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private JButton jButtonChooseFile;
	private JButton jButtonChooseLogFile;
	private JButton jButtonImporta;
	private JButton jButtonParseData;
	private JCheckBox jCheckBoxLogToFile;
	/**
	 * Declared with IDatiTipoCodice items; each getDescrizione call casts the selected item to
	 * that type.
	 */
	private JComboBox<IDatiTipoCodice> jComboBoxTypeName;
	private JLabel jLabelFileImport;
	private JLabel jLabelFileTypeNameRead;
	private JLabel jLabelParseFixes;
	private JLabel jLabelTipoCodice;
	private JLabel jLabelTrainGroups;
	/**
	 * Holds the JCheckBox items, one per family, shown through CheckBoxList.
	 */
	private JList<JCheckBox> jListTrainGroups;
	private JPanel jPanelCategorie;
	private JPanel jPanelCollezioni;
	private JPanel jPanelGestori;
	private JPanel jPanelLinee;
	private JPanel jPanelLocalita;
	private JPanel jPanelPeriodicita;
	private JPanel jPanelTrainset;
	private JScrollPane jScrollPane1;
	private JScrollPane jScrollPane2;
	private JScrollPane jScrollPane4;
	private JScrollPane jScrollPane5;
	private JScrollPane jScrollPane6;
	private JScrollPane jScrollPane7;
	private JScrollPane jScrollPane8;
	private JScrollPane jScrollPane9;
	private JTabbedPane jTabbedPaneParseFixes;
	private JTable jTableFixCategorie;
	private JTable jTableFixCollection;
	private JTable jTableFixGestori;
	private JTable jTableFixLinee;
	private JTable jTableFixLocalita;
	private JTable jTableFixPeriodicita;
	private JTable jTableFixTrainset;
	private JTextField jTextFieldImportFile;
	private JTextField jTextFieldLogFile;
	// End of variables declaration//GEN-END:variables

	public void importFamiglieRaisedException(Exception e) {
		// Empties the unmatched-name collections, prints the stack trace and shows the exception
		// message in an error dialog. Because importFamiglieCorrispondenzeNomiMancanti stores the
		// caller's sets by reference, these clear calls empty those same objects.
		setCategorieNonCorrispondenti.clear();
		setCollezioniNonCorrispondenti.clear();
		setGestoriNonCorrispondenti.clear();
		setComposizioniNonCorrispondenti.clear();
		setLocalitaNonCorrispondenti.clear();
		mapBinariNonCorrispondenti.clear();
		setPeriodicitaNonCorrispondenti.clear();
		e.printStackTrace();
		Dialogs.showMessageWithType(this, MessageFormat.format(testi.getString("ImportaFamiglieFrame.errorMessage"), e.getMessage()), testi.getString("ImportaFamiglieFrame.error"), Dialogs.ERROR_MESSAGE_TYPE);
	}

	/**
	 * Clears the same collections, then reports counts. With no messages in the list, an
	 * information dialog shows the imported and failed family counts. Otherwise every message goes
	 * to a ParserLogFrame2, which is given the chosen log path when logging is on, and a warning
	 * dialog follows.
	 */
	@Override
	public void importFamiglieCompleted(int numFamiglieImportate, int numFamiglieErrore, List<String> numTreniErroreList) {
		setCategorieNonCorrispondenti.clear();
		setCollezioniNonCorrispondenti.clear();
		setGestoriNonCorrispondenti.clear();
		setComposizioniNonCorrispondenti.clear();
		setLocalitaNonCorrispondenti.clear();
		mapBinariNonCorrispondenti.clear();
		setPeriodicitaNonCorrispondenti.clear();
		if (numTreniErroreList.isEmpty()) {
			Dialogs.showMessageWithType(this, MessageFormat.format(testi.getString("ImportaFamiglieFrame.completedMessage"), numFamiglieImportate, numFamiglieErrore), testi.getString("ImportaFamiglieFrame.done"), Dialogs.INFORMATION_MESSAGE_TYPE);
		} else {
			ParserLogFrame2 f;
			// The path is read from the text field as it is now; the import button has already
			// refused an empty path while logging is on.
			if (jCheckBoxLogToFile.isSelected()) {
				f = new ParserLogFrame2(jTextFieldLogFile.getText());
			} else {
				f = new ParserLogFrame2();
			}
			// Messages are logged in list order before the log window is shown.
			for (String msg : numTreniErroreList) {
				f.logMessage(msg);
			}
			f.setVisible(true);
			Dialogs.showMessageWithType(this, MessageFormat.format(testi.getString("ImportaFamiglieFrame.completedWithErrorsMessage"), numFamiglieImportate, numFamiglieErrore), testi.getString("ImportaFamiglieFrame.doneWithErrors"), Dialogs.WARNING_MESSAGE_TYPE);
		}
	}

	/**
	 * Stores the given collections by reference, replacing the frame's own, then shows a warning
	 * that name matching failed.
	 */
	@Override
	public void importFamiglieCorrispondenzeNomiMancanti(Set<String> setCategorieNonCorrispondenti, Set<String> setCollezioniNonCorrispondenti, Set<String> setGestoriNonCorrispondenti, Set<String> setComposizioniNonCorrispondenti, Set<String> setLocalitaNonCorrispondenti, Map<DatiLocalita, Set<String>> mapBinariNonCorrispondenti, Set<String> setPeriodicitaNonCorrispondenti) {
		this.setCategorieNonCorrispondenti = setCategorieNonCorrispondenti;
		this.setCollezioniNonCorrispondenti = setCollezioniNonCorrispondenti;
		this.setGestoriNonCorrispondenti = setGestoriNonCorrispondenti;
		this.setComposizioniNonCorrispondenti = setComposizioniNonCorrispondenti;
		this.setLocalitaNonCorrispondenti = setLocalitaNonCorrispondenti;
		this.mapBinariNonCorrispondenti = mapBinariNonCorrispondenti;
		this.setPeriodicitaNonCorrispondenti = setPeriodicitaNonCorrispondenti;
		Dialogs.showMessageWithType(this, testi.getString("ImportFamiglie.corrispondenzeNomiFallite"), testi.getString("ImportFamiglie.warning"), Dialogs.WARNING_MESSAGE_TYPE);
	}

}
