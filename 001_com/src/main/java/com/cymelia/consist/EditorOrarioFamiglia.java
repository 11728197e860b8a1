/*
 * Edits one train family in a Swing frame: its route of passages in the main table, cadence and
 * forward/backward departures, train numbering, elongation flags, name, category, manager,
 * periodicity, collection, colours and compositions. The constructor creates a new family or takes
 * a given id, builds the table models, lays out the widgets, restores window and column layout
 * from scenario data, and hides editing controls when rights are missing. Most handlers write one
 * change through interfacciaOrario.getDatiFamiglie(), grouping multi-step edits between
 * getGestoreModifiche().inizia() and termina(). dataRefreshed reloads the widgets from the stored
 * data, and inizializzato keeps the combo handlers quiet meanwhile. confirmAndClose deletes an
 * unusable family and saves preferences.
 */
package com.cymelia.consist;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.SaveFeedback;
import com.cymelia.database.TimetableFactory;
import com.cymelia.core.bitmask.DefaultNameValidator;
import com.cymelia.core.operators.DescrizioneColorata;
import com.cymelia.core.operators.ElencoDescrizioni;
import com.cymelia.modello.editor.ErroreGenerico;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.ErroreParametro;
import com.cymelia.data.model.ErroreRango;
import com.cymelia.data.model.ErroreTrenoNonValido;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.RtcStateListener;
import com.cymelia.editor.TrenoBase;
import com.cymelia.format.HourMinuteSecondFormat;
import com.cymelia.format.TimeFormat;
import com.cymelia.format.TimeFormatter;
import com.cymelia.fondamentali.CheckBoxList;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.AutoScrollListener;
import com.cymelia.fondamentali.ScrollPosition;
import com.cymelia.fondamentali.SimpleRtfEditDialog;
import com.cymelia.fondamentali.TableClipboardHandler;
import com.cymelia.fondamentali.TrainNumberComparator;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.stato.AutoComboBox;
import com.cymelia.fondamentali.stato.AutoComboCellEditor;
import com.cymelia.fondamentali.stato.ColumnVisibilityModel;
import com.cymelia.fondamentali.stato.EditableTable;
import com.cymelia.main.TrenoMain;
import com.cymelia.micro.CalcolatoreTempoPercorrenzaMicro;
import com.cymelia.micro.RTCState;
import com.cymelia.micro.SingleTrainGroupMicroRTCalculator;
import com.cymelia.micro.TrilogyManager;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.DatiFamigliaPercorsoArco;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPeriodicitaFamiglia;
import com.cymelia.strutture.IDatiCambioComposizioneFamiglia;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.PathLocation;
import com.cymelia.strutture.TipoPassaggio;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

public final class EditorOrarioFamiglia extends BaseFrame implements RtcStateListener, AscoltatoreDati, DocumentHandle {

	/**
	 * Id of the edited family, fixed in the constructor: either the family it creates or the one
	 * it is given.
	 */
	int idFamiglia;
	private TrenoBase trenoBase;
	/**
	 * Model of the route table; this window sets its visualizzaArchi, allungaTDP and editabile
	 * flags and the train it displays.
	 */
	FamilyTimetableTableModel orarioTableModel;
	/**
	 * Column model installed on the route table; its saveLayout and restoreLayout provide the
	 * column order that applyColumnMapping and confirmAndClose store.
	 */
	private ColumnVisibilityModel columnModel;
	/**
	 * Renderer of the route table; dataRefreshed fills its coloredRows map so that symmetry
	 * passages are painted yellow.
	 */
	private PermessiCellRenderer tableCellRenderer;
	private TrainNumberTableModel numeriTreniTableModel;
	private TrainCompositionTableModel composizioniTreniTableModel;
	/**
	 * Window for one train's composition changes; at most one is kept, and a left click on another
	 * train disposes it before a new one opens.
	 */
	private CompositionChangeEditor editorCambiComposizione = null;
	/**
	 * Copy of an existing family's composition changes, filled only when the family has more than
	 * one; otherwise it stays null.
	 */
	private List<IDatiCambioComposizioneFamiglia> cambioComposizione;
	private String descCambioComposizione;
	protected InterfacciaOrario interfacciaOrario;
	protected ResourceBundle testi;
	private ElencoDescrizioni datiGestori;
	/**
	 * Collections by id, read again on each full refresh in dataRefreshed.
	 */
	private Map<Integer, DatiCollezione> mapCollezioni;
	/**
	 * Parses and formats the departure-time text fields; updateUltimaPartenza formats the same
	 * stored values with formatSecondOfDay, so they are seconds of the day.
	 */
	protected TimeFormat oraParser;
	/**
	 * Micro running-time calculator window, reused while it is still displayable.
	 */
	private CalcolatoreTempoPercorrenzaMicro calcolatoreTempoPercorrenzaMicro;
	/**
	 * Family composition editor, replaced by a new instance on every openComposizioneEditor call.
	 */
	private FamilyCompositionEditor editorCambioComposizione;
	/**
	 * False during construction and while dataRefreshed refills the combos. The periodicity,
	 * collection, category and manager handlers return at once while it is false, so programmatic
	 * selections are not written back to the family.
	 */
	private boolean inizializzato = false;
	/**
	 * Keeps column order and widths for each set of display flags (arcs, percent add, percent
	 * supp). It starts from the mappingColonne_v2 preference and is saved back on close.
	 */
	private ColumnMappingCache gestoreMappingColonne;
	/**
	 * The percent-add and percent-supp states the current column layout was built for;
	 * applyColumnMapping stores the layout under these before copying the check boxes into them.
	 */
	private boolean statoPercentualiAdd;
	private boolean statoPercentualiSupp;
	/**
	 * Scroll helper on the route table's vertical bar, used to jump to the top or bottom after a
	 * passage is added.
	 */
	private AutoScrollListener verticalScrollAdjustmentListener;
	/**
	 * Rows targeted by the last right click on the route table. The popup actions read it and then
	 * set it to null, and a new right click clears it before collecting rows.
	 */
	HashSet<Integer> righeSelezionateAlClick = null;
	/**
	 * Model of the per-course colour table, installed in the constructor.
	 */
	private FamilyTrainsTableModel coloriTM;
	/**
	 * Value shown in the shift field when the family stores none; it reaches the family only when
	 * a handler reads the field, as onNumeroPrimoTrenoChanged does for unset values.
	 */
	private static final int DEFAULT_SHIFT_SIMMETRIC = 1;
	/**
	 * Value shown in the step field when the family stores none, reaching the family the same way
	 * as the shift default.
	 */
	private static final int DEFAULT_DELTA_TRAIN_NUMBER = 2;
	/**
	 * Set while confirmAndClose deletes the family, so any dataRefreshed call during the deletion
	 * returns at once instead of finding the family gone and calling close() again.
	 */
	private boolean blockRefresh = false;
	private ButtonGroup buttonGroupArchiLinea;
	private ButtonGroup buttonGroupCalcoloAllungamenti;
	private ButtonGroup buttonGroupTrenoVisualizzato;
	private SkippedTrainsPanel corseSaltatePanel1;
	private JButton jButtonAddCourseAtBegin;
	private JButton jButtonCommento;
	private JButton jButtonComposizioni;
	private JButton jButtonDeleteSelectedColors;
	private JButton jButtonDeviazioni;
	private JButton jButtonEditSelectedColors;
	private JButton jButtonMicro;
	private JButton jButtonNuovoPassaggioFine;
	private JButton jButtonNuovoPassaggioInizio;
	private JButton jButtonNuovoPassaggioLinea;
	private JButton jButtonOrarioPubblicato;
	private JButton jButtonPushPath;
	private JButton jButtonRemoveColor;
	private JButton jButtonReverse;
	private JButton jButtonRimuoviPrimoPassaggio;
	private JButton jButtonRimuoviSopraSelezione;
	private JButton jButtonRimuoviSottoSelezione;
	private JButton jButtonRimuoviUltimoPassaggio;
	private JButton jButtonSalva;
	private JButton jButtonUpdateMRT;
	private JButton jButtonUpdateTT;
	private JCheckBox jCheckBoxAllungaSempreTDP;
	private JCheckBox jCheckBoxAllungamentiCalcolati;
	protected JCheckBox jCheckBoxAllungamentiObbligatori;
	private JCheckBox jCheckBoxAllungamentiPercentualiAdd;
	private JCheckBox jCheckBoxAllungamentiPercentualiSupp;
	private JComboBox<String> jComboBoxCollezione;
	private JComboBox<String> jComboBoxPeriodicita;
	private JComboBox<String> jComboClassifica;
	private JComboBox<String> jComboGestore;
	private JLabel jLabel1;
	private JLabel jLabelCadenza;
	private JLabel jLabelCategoria;
	private JLabel jLabelChangeColor;
	private JLabel jLabelCollezione;
	private JLabel jLabelColor;
	private JLabel jLabelCorseForward;
	private JLabel jLabelGestore;
	private JLabel jLabelMST;
	private JLabel jLabelNome;
	private JLabel jLabelNumeriTreni;
	private JLabel jLabelNumeroPrimoTreno;
	private JLabel jLabelPartenzaBackward;
	private JLabel jLabelPartenzaForward;
	private JLabel jLabelPartenzaPrimoForward;
	private JLabel jLabelPartenzaUltimoForward;
	private JLabel jLabelPercentage;
	private JLabel jLabelPeriodicita;
	private JLabel jLabelQuestionMark;
	private JLabel jLabelServiceCode;
	private JLabel jLabelShiftSimmetrico;
	private JLabel jLabelStatistics;
	private JLabel jLabelStepSomma;
	private JLabel jLabelTDPMin;
	private JLabel jLabelTime;
	private JLabel jLabelTotTravelTime;
	private JLabel jLabelTotaleAllungamenti;
	private JLabel jLabelTotaleAllungamentiP;
	private JLabel jLabelTotaleAllungamentiS;
	private JLabel jLabelVCommerciale;
	private JList<JCheckBox> jListProgressiveSimmetria;
	private JList<String> jListTreniFamiglia;
	private JMenuItem jMenuItemFermata;
	private JMenuItem jMenuItemInterpolaTransiti;
	private JMenuItem jMenuItemRimuoviInterpolazioni;
	private JMenuItem jMenuItemTransito;
	private JPanel jPanel1;
	private JPanel jPanel10;
	private JPanel jPanel11;
	private JPanel jPanel2;
	private JPanel jPanel3;
	private JPanel jPanel4;
	private JPanel jPanel5;
	private JPanel jPanel6;
	private JPanel jPanel7;
	private JPanel jPanel8;
	private JPanel jPanel9;
	private JPanel jPanelColor;
	private JPanel jPanelColoriCorse;
	private JPanel jPanelDeparturesCourses;
	private JPanel jPanelDeparturesCourses1;
	private JPopupMenu jPopupMenuInterpolazioni;
	private JPopupMenu jPopupMenuTF;
	protected JRadioButton jRadioButtonAllungamentoSuMinimo;
	protected JRadioButton jRadioButtonAllungamentoSuTotale;
	private JRadioButton jRadioButtonArchi;
	private JRadioButton jRadioButtonLinea;
	private JRadioButton jRadioButtonVisualizzaOrario;
	private JRadioButton jRadioButtonVisualizzaTreno;
	private JScrollPane jScrollPane1;
	private JScrollPane jScrollPane2;
	private JScrollPane jScrollPane3;
	private JScrollPane jScrollPane4;
	private JScrollPane jScrollPane5;
	private JScrollPane jScrollPane6;
	private JSeparator jSeparator1;
	private JSeparator jSeparator2;
	private JTabbedPane jTabbedPane1;
	private JTabbedPane jTabbedPane2;
	private JTable jTableColoriCorse;
	private JTable jTableComposizioniTreno;
	private JTable jTableNumeriTreno;
	JTable jTableOrarioFamiglia;
	protected JTextField jTextAllungamentoPercentuale;
	protected JTextField jTextAllungamentoPercentualeP;
	protected JTextField jTextAllungamentoPercentualeS;
	private JTextField jTextCadenza;
	private JTextField jTextCorse;
	private JTextField jTextCorseSimmetrico;
	protected JTextField jTextFieldMST;
	private JTextField jTextFieldPartenzaUltimo;
	private JTextField jTextFieldPartenzaUltimoSimmetrico;
	private JTextField jTextFieldServiceCode;
	protected JTextField jTextFieldTotTravelTime;
	private JTextField jTextNomeFamiglia;
	private JTextField jTextNumeroPrimoTreno;
	protected JTextField jTextPartenzaPrimo;
	protected JTextField jTextPartenzaPrimoSimmetrico;
	private JTextField jTextShiftSimmetrico;
	private JTextField jTextStepSomma;
	protected JTextField jTextTDPMinimo;
	protected JTextField jTextTotaleAllungamenti;
	protected JTextField jTextTotaleAllungamentiP;
	protected JTextField jTextTotaleAllungamentiS;
	protected JTextField jTextVCommerciale;

	/**
	 * Builds only the widgets: no timetable interface, family or models are set, so the tables
	 * receive the still-null models and no data is loaded.
	 */
	public EditorOrarioFamiglia() {
		initComponents();
	}

	/**
	 * Crea ed apre la finestra di editing di un orario. Se l'id della famiglia è
	 * null crea una nuova famiglia: se idTreno è indicato ne copia le
	 * impostazioni, altrimenti usa i valori di default.
	 *
	 * @param idFamigliaIniziale id della famiglia da editare
	 * @param idTreno            id da cui copiare le impostazioni della nuova famiglia
	 */
	public EditorOrarioFamiglia(Integer idFamigliaIniziale, Integer idTreno, TrenoBase trenoBase, IDatiTipoCodice codice) {
		this.trenoBase = trenoBase;
		inizializzato = false;
		oraParser = new HourMinuteSecondFormat();
		// The interface is taken first because creating or reading the family and building all
		// three models go through it.
		interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);
		// The text bundle must exist and its VersioneProgramma must equal the running program
		// version; otherwise the whole process exits with status 0 before the window is shown.
		try {
			this.testi = ResourceBundle.getBundle("com.cymelia.base.orario.testi", TrenoMain.lingua);
			if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
				System.exit(0);
			}
		} catch (MissingResourceException ex) {
			System.exit(0);
		}

		// A null id creates a new family; its seed route and copied settings are written inside
		// one inizia/termina change group.
		if (idFamigliaIniziale == null) {
			try {
				interfacciaOrario.getGestoreModifiche().inizia();
				this.idFamiglia = interfacciaOrario.getDatiFamiglie().creaFamiglia();
				LinkedList<DatiFamigliaPercorsoLocalita> list = new LinkedList<>();
				// The seed route has one passage: number 1, a departure at time 0, at the first
				// locality in the key-set order of the network's locality map. With no localities,
				// next() throws NoSuchElementException.
				DatiFamigliaPercorsoLocalita dati = new DatiFamigliaPercorsoLocalita();
				dati.idFamiglia = this.idFamiglia;
				dati.passaggio = 1;
				dati.tipoPassaggio = TipoPassaggio.PARTENZA;
				dati.oraPartenza = 0;
				dati.idLocalita = interfacciaOrario.getDatiRete().getLocalita().keySet().iterator().next();
				list.add(dati);

				interfacciaOrario.getDatiFamiglie().setPercorso(this.idFamiglia, list);
				// Defaults are a cadence of 3600 and mandatory elongations on; since cadence is
				// multiplied into second-of-day departures in updateUltimaPartenza, 3600 is one
				// hour.
				if (idTreno == null) {
					//Famiglia vuota con i valori di default.
					interfacciaOrario.getDatiFamiglie().setCadenza(this.idFamiglia, 3600);
					interfacciaOrario.getDatiFamiglie().setAllungamentiObbligatori(this.idFamiglia, true);
				} else {
					// Here idTreno is read as a family id. That family's cadence, elongation
					// flags, category, collection, composition changes and manager are copied onto
					// the new one.
					interfacciaOrario.getDatiFamiglie().setCadenza(this.idFamiglia, interfacciaOrario.getDatiFamiglie().getCadenza(idTreno));
					interfacciaOrario.getDatiFamiglie().setAllungamentiObbligatori(this.idFamiglia, interfacciaOrario.getDatiFamiglie().isAllungamentiObbligatori(idTreno));
					interfacciaOrario.getDatiFamiglie().setCategoria(this.idFamiglia, interfacciaOrario.getDatiFamiglie().getCategoria(idTreno));
					interfacciaOrario.getDatiFamiglie().setCollezione(this.idFamiglia, interfacciaOrario.getDatiFamiglie().getCollezione(idTreno));
					interfacciaOrario.getDatiFamiglie().setCambiComposizione(this.idFamiglia, interfacciaOrario.getDatiFamiglie().getCambiComposizione(idTreno));
					interfacciaOrario.getDatiFamiglie().setGestore(this.idFamiglia, interfacciaOrario.getDatiFamiglie().getGestore(idTreno));
					interfacciaOrario.getDatiFamiglie().setAllungamentiObbligatori(this.idFamiglia, interfacciaOrario.getDatiFamiglie().isAllungamentiObbligatori(idTreno));
					interfacciaOrario.getDatiFamiglie().setAllungamentiCalcolati(this.idFamiglia, interfacciaOrario.getDatiFamiglie().isAllungamentiCalcolati(idTreno));
					interfacciaOrario.getDatiFamiglie().setAllungamentiPercentualiAdd(this.idFamiglia, interfacciaOrario.getDatiFamiglie().isAllungamentiPercentualiAdd(idTreno));
					interfacciaOrario.getDatiFamiglie().setAllungamentiPercentualiSupp(this.idFamiglia, interfacciaOrario.getDatiFamiglie().isAllungamentiPercentualiSupp(idTreno));
					// Only the service of the first periodicity entry is copied, applied from
					// passage 1. A null or empty source list leaves the new family without
					// periodicity; dataRefreshed fills in a default when it reads an empty list.
					LinkedList<DatiPeriodicitaFamiglia> listaInit = interfacciaOrario.getDatiFamiglie().getPeriodicita(idTreno);
					if (listaInit != null && !listaInit.isEmpty()) {
						LinkedList<DatiPeriodicitaFamiglia> listaPeriodicita = new LinkedList<>();
						DatiPeriodicitaFamiglia dfp = new DatiPeriodicitaFamiglia();
						dfp.daPassaggio = 1;
						dfp.idFamiglia = this.idFamiglia;
						dfp.idServizio = listaInit.getFirst().idServizio;
						listaPeriodicita.add(dfp);
						interfacciaOrario.getDatiFamiglie().setPeriodicita(listaPeriodicita);
					}
				}
				interfacciaOrario.getGestoreModifiche().termina();
			} catch (ErroreFamigliaNonValida | ErroreParametro ex) {
				Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
			}
		} else {
			// An existing family is used as it is; its composition changes are copied only when
			// there is more than one.
			this.idFamiglia = idFamigliaIniziale;
			List<IDatiCambioComposizioneFamiglia> cambi = interfacciaOrario.getDatiFamiglie().getCambiComposizione(idFamigliaIniziale);
			if (cambi != null && cambi.size() > 1) {
				this.cambioComposizione = new ArrayList<>();
				this.cambioComposizione.addAll(cambi);
			}
		}
		datiGestori = interfacciaOrario.getAnagrafiche().getGestori();
		// The models must exist before initComponents, which passes them to the table
		// constructors.
		this.orarioTableModel = new FamilyTimetableTableModel(this, interfacciaOrario, this.idFamiglia, codice);
		this.numeriTreniTableModel = new TrainNumberTableModel(interfacciaOrario);
		this.composizioniTreniTableModel = new TrainCompositionTableModel(interfacciaOrario, testi, codice);
		initComponents();
		aggiornaBottoneSalva(interfacciaOrario, jButtonSalva);

		// Shows the stored family colour, or the set-colour prompt when there is none.
		aggiornaColore(interfacciaOrario.getDatiFamiglie().getColore(idFamiglia));

		// The visibility-aware column model replaces the table's own; the shared renderer covers
		// both plain cells and LabeledIconItem cells.
		columnModel = new ColumnVisibilityModel(jTableOrarioFamiglia);
		jTableOrarioFamiglia.setColumnModel(columnModel);
		tableCellRenderer = new PermessiCellRenderer(orarioTableModel, this.orarioTableModel);
		jTableOrarioFamiglia.setDefaultRenderer(Object.class, tableCellRenderer);
		jTableOrarioFamiglia.setDefaultRenderer(LabeledIconItem.class, tableCellRenderer);
		new TableClipboardHandler(jTableOrarioFamiglia);
		// Window placement and the options below come from the scenario map keyed
		// EditorOrarioFamiglia, the same map that confirmAndClose writes back.
		Map<String, Object> props = trenoBase.getScenarioData("EditorOrarioFamiglia");
		WindowPlacement.restoreWindow(this, props);
		// A missing AllungaSempreTDP entry means unchecked; the model flag mirrors the box.
		jCheckBoxAllungaSempreTDP.setSelected(props.get("AllungaSempreTDP") == null ? false : (Boolean) props.get("AllungaSempreTDP"));
		orarioTableModel.allungaTDP = jCheckBoxAllungaSempreTDP.isSelected();

		jCheckBoxAllungamentiObbligatori.setSelected(interfacciaOrario.getDatiFamiglie().isAllungamentiObbligatori(this.idFamiglia));

		// Calculated elongations lock the percent-add box; otherwise the box is enabled.
		if (interfacciaOrario.getDatiFamiglie().isAllungamentiCalcolati(this.idFamiglia)) {
			jCheckBoxAllungamentiCalcolati.setSelected(true);
			jCheckBoxAllungamentiPercentualiAdd.setEnabled(false);
		} else {
			jCheckBoxAllungamentiCalcolati.setSelected(false);
			jCheckBoxAllungamentiPercentualiAdd.setEnabled(true);
		}

		jCheckBoxAllungamentiPercentualiAdd.setSelected(interfacciaOrario.getDatiFamiglie().isAllungamentiPercentualiAdd(this.idFamiglia));
		// Seeding the stato fields with the stored flags makes the first applyColumnMapping store
		// and restore under the same key.
		statoPercentualiAdd = interfacciaOrario.getDatiFamiglie().isAllungamentiPercentualiAdd(this.idFamiglia);
		jCheckBoxAllungamentiPercentualiSupp.setSelected(interfacciaOrario.getDatiFamiglie().isAllungamentiPercentualiSupp(this.idFamiglia));
		statoPercentualiSupp = interfacciaOrario.getDatiFamiglie().isAllungamentiPercentualiSupp(this.idFamiglia);

		// The table starts in line view; applyColumnMapping then reads the radio buttons and sets
		// visualizzaArchi from them.
		boolean arcVisibility = false;
		jRadioButtonArchi.setSelected(arcVisibility);
		jRadioButtonLinea.setSelected(!arcVisibility);
		// The saved mapping is loaded before the first layout is built, so the first column
		// arrangement already follows the stored order and widths.
		gestoreMappingColonne = new ColumnMappingCache(props.get("mappingColonne_v2"));
		applyColumnMapping();
		righeSelezionateAlClick = new HashSet<>();

		// The title is the family name, prefixed with "* " when the family is modified; a null
		// name counts as empty.
		String pathName = interfacciaOrario.getDatiFamiglie().getNome(idFamiglia);
		pathName = (pathName == null) ? "" : pathName;

		if (interfacciaOrario.getDatiFamiglie().isModificata(idFamiglia)) {
			this.setTitle("* " + testi.getString("EditorOrario.titoloFamiglia") + pathName);
		} else {
			this.setTitle(testi.getString("EditorOrario.titoloFamiglia") + pathName);
		}
		// A fixed prototype value gives the four combos the same width, whatever their items are.
		jComboClassifica.setPrototypeDisplayValue("XXXXXXXXXXXXXXXXXX");
		jComboGestore.setPrototypeDisplayValue("XXXXXXXXXXXXXXXXXX");
		jComboBoxPeriodicita.setPrototypeDisplayValue("XXXXXXXXXXXXXXXXXX");
		jComboBoxCollezione.setPrototypeDisplayValue("XXXXXXXXXXXXXXXXXX");

		//Settaggio della lingua.
		jButtonNuovoPassaggioFine.setText(testi.getString("EditorOrario.nuovoPassaggio"));
		// Placeholder texts from initComponents are replaced with localized ones; a missing key
		// makes getString throw MissingResourceException.
		jButtonNuovoPassaggioLinea.setText(testi.getString("EditorOrario.nuovoPassaggioLinea"));
		jButtonNuovoPassaggioInizio.setText(testi.getString("EditorOrario.nuovoPassaggioInizio"));
		jButtonRimuoviPrimoPassaggio.setText(testi.getString("EditorOrario.rimuoviPrimoPassaggio"));
		jButtonRimuoviUltimoPassaggio.setText(testi.getString("EditorOrario.rimuoviUltimoPassaggio"));
		jButtonRimuoviSottoSelezione.setText(testi.getString("EditorOrario.rimuoviSottoSelezione"));
		jButtonRimuoviSopraSelezione.setText(testi.getString("EditorOrario.rimuoviSopraSelezione"));
		jButtonComposizioni.setText(testi.getString("EditorOrario.composizioni"));
		jLabelCategoria.setText(testi.getString("EditorOrario.classifica"));
		jLabelGestore.setText(testi.getString("EditorOrario.gestore"));
		jLabelNome.setText(testi.getString("EditorOrario.nomeFamiglia"));
		jButtonSalva.setText(testi.getString("EditorOrario.salva"));
		jButtonCommento.setText(testi.getString("EditorOrario.commento"));
		jLabelTDPMin.setText(testi.getString("EditorOrario.TDPMinimo"));
		jLabelVCommerciale.setText(testi.getString("EditorOrario.vCommerciale"));
		jLabelStatistics.setText(testi.getString("EditorOrario.statistics"));
		jLabelTotaleAllungamenti.setText(testi.getString("EditorOrario.totaleAllungamenti"));
		jLabelTotaleAllungamentiS.setText(testi.getString("EditorOrario.totaleAllungamentiS"));
		jLabelTotaleAllungamentiP.setText(testi.getString("EditorOrario.totaleAllungamentiP"));
		jRadioButtonAllungamentoSuTotale.setText(testi.getString("EditorOrario.percentualiSuTotale"));
		jRadioButtonAllungamentoSuMinimo.setText(testi.getString("EditorOrario.percentualiSuMinimo"));
		// Tab titles are set by index, so they depend on the tab order built in initComponents.
		jTabbedPane1.setTitleAt(0, testi.getString("EditorOrario.intervalloSimmetria"));
		jTabbedPane1.setTitleAt(1, testi.getString("EditorOrario.nTreno"));
		jTabbedPane1.setTitleAt(2, testi.getString("EditorOrario.localitaBloccate"));
		jTabbedPane1.setTitleAt(3, testi.getString("EditorOrario.corseSaltate"));
		jTabbedPane2.setTitleAt(0, testi.getString("EditorOrario.editingOrario"));
		jTabbedPane2.setTitleAt(1, testi.getString("EditorOrario.orarioVisualizzato"));
		jTabbedPane2.setTitleAt(2, testi.getString("EditorOrario.composizioniSingole"));
		jTabbedPane2.setTitleAt(3, testi.getString("ColoriCorse.titoloTab"));
		jRadioButtonVisualizzaOrario.setText(testi.getString("EditorOrario.visualizzaOrario"));
		jRadioButtonVisualizzaTreno.setText(testi.getString("EditorOrario.visualizzaTreno"));
		jLabelNumeriTreni.setText(testi.getString("EditorOrario.numeriTreni"));
		jLabelCadenza.setText(testi.getString("EditorOrario.cadenzaFamiglia"));
		jLabelPartenzaForward.setText(testi.getString("EditorOrario.partenzaCorseForward"));
		jLabelPartenzaBackward.setText(testi.getString("EditorOrario.partenzaCorseBackward"));
		jLabelPartenzaPrimoForward.setText(testi.getString("EditorOrario.primaPartenza"));
		jLabelCorseForward.setText(testi.getString("EditorOrario.numeroCorse"));
		jLabelPartenzaUltimoForward.setText(testi.getString("EditorOrario.ultimaPartenza"));
		jButtonReverse.setText(testi.getString("EditorOrario.reverse"));
		jButtonAddCourseAtBegin.setText(testi.getString("EditorOrario.aggiungiCorsaAllInizio"));
		jLabelNumeroPrimoTreno.setText(testi.getString("EditorOrario.numeroPrimoTreno"));
		jLabelShiftSimmetrico.setText(testi.getString("EditorOrario.shiftSimmetrico"));
		jLabelStepSomma.setText(testi.getString("EditorOrario.stepSomma"));
		jLabelPeriodicita.setText(testi.getString("EditorOrario.periodicita"));
		jLabelServiceCode.setText(testi.getString("EditorOrario.serviceCode"));
		jButtonMicro.setText(testi.getString("EditorOrario.calcolatoreMicro"));
		jRadioButtonArchi.setText(testi.getString("EditorOrario.perArchi"));
		jRadioButtonLinea.setText(testi.getString("EditorOrario.perLinee"));
		jMenuItemTransito.setText(testi.getString("OrarioTrenoTableModel.transito"));
		jMenuItemFermata.setText(testi.getString("OrarioTrenoTableModel.fermata"));
		jMenuItemRimuoviInterpolazioni.setText(testi.getString("EditorOrario.rimuoviInterpolazioni"));
		jMenuItemInterpolaTransiti.setText(testi.getString("EditorOrario.interpolaTransiti"));
		jLabelCollezione.setText(testi.getString("EditorOrario.collezione"));
		jCheckBoxAllungaSempreTDP.setText(testi.getString("EditorOrario.allungaTDP"));
		jCheckBoxAllungamentiObbligatori.setText(testi.getString("EditorOrario.allungamentiObbligatori"));
		jCheckBoxAllungamentiCalcolati.setText(testi.getString("EditorOrario.allungamentiCalcolati"));
		jCheckBoxAllungamentiPercentualiAdd.setText(testi.getString("EditorOrario.allungamentiPercentualiAdd"));
		jCheckBoxAllungamentiPercentualiSupp.setText(testi.getString("EditorOrario.allungamentiPercentualiSupp"));
		jButtonOrarioPubblicato.setText(testi.getString("EditorOrario.orarioPubblicato"));
		jButtonDeviazioni.setText(testi.getString("EditorOrario.deviazioni"));
		jLabelColor.setText(testi.getString("EditorOrario.coloreGruppo"));
		jButtonRemoveColor.setText(testi.getString("EditorOrario.rimuoviColore"));
		jButtonUpdateMRT.setText(testi.getString("EditorOrario.aggiornaMRTMicro"));
		jButtonUpdateTT.setText(testi.getString("EditorOrario.aggiornaTTMicro"));
		jButtonPushPath.setText(testi.getString("EditorOrario.pushPath"));
		jLabelMST.setText(testi.getString("EditorOrario.minStopTime"));
		jLabelTotTravelTime.setText(testi.getString("EditorOrario.totalTravelTime"));
		jLabelTime.setText(testi.getString("EditorOrario.time"));
		jLabelPercentage.setText(testi.getString("EditorOrario.percentage"));
		// The help icon is loaded from the classpath and its text cleared, so only the icon and
		// its tooltip remain.
		jLabelQuestionMark.setIcon(new ImageIcon(getClass().getResource("/com/cymelia/fondamentali/grafica/questionmark.png")));
		jLabelQuestionMark.setToolTipText(testi.getString("EditorOrario.statisticsTooltip"));
		jLabelQuestionMark.setText("");

		// The micro buttons need an editable scenario and both the Orario and Micro entitlements.
		if (!trenoBase.scenario.editabile || !TrenoMain.getLicense().hasEntitlement("Orario") || !TrenoMain.getLicense().hasEntitlement("Micro")) {
			jButtonMicro.setVisible(false);
			jButtonUpdateMRT.setVisible(false);
			jButtonUpdateTT.setVisible(false);
		}
		// Without an editable scenario or the Orario entitlement, the route-editing controls are
		// hidden or disabled and the model becomes read-only. Tab 2 of the upper pane, the
		// symmetry list, is removed, so the skipped-courses tab moves to index 2.
		if (!trenoBase.scenario.editabile || !TrenoMain.getLicense().hasEntitlement("Orario")) {
			jButtonNuovoPassaggioFine.setVisible(false);
			jButtonNuovoPassaggioLinea.setVisible(false);
			jButtonDeviazioni.setVisible(false);
			jButtonRimuoviUltimoPassaggio.setVisible(false);
			jButtonNuovoPassaggioInizio.setVisible(false);
			jButtonRimuoviPrimoPassaggio.setVisible(false);
			jButtonMicro.setVisible(false);
			jButtonRimuoviSopraSelezione.setVisible(false);
			jButtonRimuoviSottoSelezione.setVisible(false);
			jButtonPushPath.setVisible(false);
			jTextCadenza.setEnabled(false);
			jTextPartenzaPrimo.setEnabled(false);
			jTextCorse.setEnabled(false);
			jTextPartenzaPrimoSimmetrico.setEnabled(false);
			jTextCorseSimmetrico.setEnabled(false);
			jButtonReverse.setVisible(false);
			jButtonAddCourseAtBegin.setVisible(false);
			jTextNumeroPrimoTreno.setEnabled(false);
			jTextShiftSimmetrico.setEnabled(false);
			jTextStepSomma.setEnabled(false);
			jTabbedPane1.getComponent(2).setVisible(false);
			jCheckBoxAllungaSempreTDP.setEnabled(false);
			jCheckBoxAllungamentiObbligatori.setEnabled(false);
			jCheckBoxAllungamentiCalcolati.setEnabled(false);
			jCheckBoxAllungamentiPercentualiAdd.setEnabled(false);
			jCheckBoxAllungamentiPercentualiSupp.setEnabled(false);
			jButtonOrarioPubblicato.setVisible(false);
			this.jTabbedPane1.remove(2);
			jListProgressiveSimmetria.setEnabled(false);
			jButtonMicro.setVisible(false);
			jButtonUpdateMRT.setVisible(false);
			jButtonUpdateTT.setVisible(false);
			orarioTableModel.editabile = false;
		}

		// Together with the previous block, this sets editabile in every case: true exactly when
		// the scenario is editable and Orario is licensed.
		if (trenoBase.scenario.editabile && TrenoMain.getLicense().hasEntitlement("Orario")) {
			orarioTableModel.editabile = true;
		}

		// The colour table's placeholder model is replaced by the per-course model; Color cells
		// use a plain PermessiCellRenderer.
		coloriTM = new FamilyTrainsTableModel(interfacciaOrario, testi, this.idFamiglia);
		jTableColoriCorse.setModel(coloriTM);
		jTableColoriCorse.setDefaultRenderer(Color.class, new PermessiCellRenderer());
		jButtonDeleteSelectedColors.setText(testi.getString("ColoriCorse.rimuovi"));
		jButtonEditSelectedColors.setText(testi.getString("ColoriCorse.modifica"));
		// Each key action receives this window and is reached through an input-map key and the
		// matching action-map entry.
		ClearSelectionAction clearSelection = new ClearSelectionAction(this);
		ResetTableAction clearcolors = new ResetTableAction(this);
		SetDepartureLabelAction clearColBranches = new SetDepartureLabelAction(this);
		RowSelectionAction selectColRow = new RowSelectionAction(this);
		SelectTimetableRowsAction clearColumn = new SelectTimetableRowsAction(this);
		SetArrivalLabelAction clearColLoops = new SetArrivalLabelAction(this);
		CommitTableEditAction DownAction = new CommitTableEditAction(this);
		CommitTableEditNextAction UpAction = new CommitTableEditNextAction(this);
		// Alt+N, M, B, E, S and P are bound on the root pane for
		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so they work wherever focus is inside the frame.
		final InputMap rootInputMap = getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		final ActionMap rootActionMap = getRootPane().getActionMap();
		if (rootInputMap != null && rootActionMap != null) {
			rootInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.ALT_MASK), "altN");
			rootActionMap.put("altN", clearSelection);
			rootInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_M, KeyEvent.ALT_MASK), "altM");
			rootActionMap.put("altM", clearcolors);
			rootInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_B, KeyEvent.ALT_MASK), "altB");
			rootActionMap.put("altB", clearColBranches);
			rootInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyEvent.ALT_MASK), "altE");
			rootActionMap.put("altE", clearColLoops);
			rootInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.ALT_MASK), "altS");
			rootActionMap.put("altS", selectColRow);
			rootInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.ALT_MASK), "altP");
			rootActionMap.put("altP", clearColumn);
		}
		// Up and Down inside the route table are bound to the commit actions, replacing JTable's
		// own row movement for those keys.
		final InputMap orarioInputMap = jTableOrarioFamiglia.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		final ActionMap orarioActionMap = jTableOrarioFamiglia.getActionMap();
		if (orarioInputMap != null && orarioActionMap != null) {
			orarioInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "UpArrow");
			orarioActionMap.put("UpArrow", UpAction);
			orarioInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "DownArrow");
			orarioActionMap.put("DownArrow", DownAction);
		}
		// Applies the view radio state to the model before the first load; the timetable view is
		// preselected.
		onVisualizzazioneTrenoChanged(null);
		// A null filter takes the full-reload branch of dataRefreshed, which fills every field and
		// combo from the stored family.
		dataRefreshed(null);
		verticalScrollAdjustmentListener = new AutoScrollListener();
		jScrollPane1.getVerticalScrollBar().addAdjustmentListener(verticalScrollAdjustmentListener);
		// The skipped-courses panel needs the model's code type, so it is initialised only after
		// the model exists.
		corseSaltatePanel1.init(interfacciaOrario, idFamiglia, orarioTableModel.tipoCodice, testi);
		// The compositions table is sorted by train number through TrainNumberComparator; a single
		// toggle gives ascending order.
		TableRowSorter<TrainCompositionTableModel> sorter = new TableRowSorter<>(composizioniTreniTableModel);
		sorter.setComparator(0, new TrainNumberComparator<>());
		jTableComposizioniTreno.setRowSorter(sorter);
		sorter.toggleSortOrder(0);
		// From here on, the combo handlers write user choices back to the family.
		inizializzato = true;
		smartPack();
	}

	/**
	 * Shows a family colour in the colour panel. With null, the panel takes default colours and
	 * the set-colour text; otherwise the panel takes the colour, and the label is white on dark
	 * colours and black on light ones.
	 */
	private void aggiornaColore(Color aValue) {
		Color reverseColor;
		if (aValue == null) {
			jLabelChangeColor.setForeground(jLabelColor.getForeground());
			jLabelChangeColor.setText(testi.getString("EditorOrario.impostaColore"));
			jPanelColor.setBackground(getBackground());
		} else {
			jLabelChangeColor.setText(testi.getString("EditorOrario.cambiaColore"));
			// Dark means R+G+B below 384, three times 128. For example, (100, 100, 100) sums to
			// 300 and gets white text, while (200, 200, 0) sums to 400 and gets black.
			reverseColor = (aValue.getRed() + aValue.getGreen() + aValue.getBlue() < (128 * 3)) ? Color.white : Color.black;
			jLabelChangeColor.setForeground(reverseColor);
			jPanelColor.setBackground(aValue);
		}
	}

	/**
	 * Crea e dispone i componenti della finestra.
	 */
	@SuppressWarnings("unchecked")
	private void initComponents() {

		// All widgets are created first, then configured and laid out; every listener object
		// receives this window.
		buttonGroupArchiLinea = new ButtonGroup();
		jPopupMenuTF = new JPopupMenu();
		jMenuItemTransito = new JMenuItem();
		jMenuItemFermata = new JMenuItem();
		buttonGroupCalcoloAllungamenti = new ButtonGroup();
		buttonGroupTrenoVisualizzato = new ButtonGroup();
		jPopupMenuInterpolazioni = new JPopupMenu();
		jMenuItemRimuoviInterpolazioni = new JMenuItem();
		jMenuItemInterpolaTransiti = new JMenuItem();
		jScrollPane1 = new JScrollPane();
		// The route, train-number and composition tables are built with the model fields, so those
		// must be assigned before this method runs; the no-arg constructor passes null.
		jTableOrarioFamiglia = new EditableTable(this.orarioTableModel);
		jPanel5 = new JPanel();
		jButtonRimuoviPrimoPassaggio = new JButton();
		jButtonNuovoPassaggioFine = new JButton();
		jButtonDeviazioni = new JButton();
		jButtonNuovoPassaggioLinea = new JButton();
		jButtonRimuoviUltimoPassaggio = new JButton();
		jButtonNuovoPassaggioInizio = new JButton();
		jButtonRimuoviSottoSelezione = new JButton();
		jButtonRimuoviSopraSelezione = new JButton();
		jButtonPushPath = new JButton();
		jPanel8 = new JPanel();
		jPanel4 = new JPanel();
		jLabelTotaleAllungamenti = new JLabel();
		jTextTotaleAllungamenti = new JTextField();
		jTextAllungamentoPercentuale = new JTextField();
		jLabelTotaleAllungamentiS = new JLabel();
		jLabelTotaleAllungamentiP = new JLabel();
		jTextTotaleAllungamentiS = new JTextField();
		jTextTotaleAllungamentiP = new JTextField();
		jTextAllungamentoPercentualeP = new JTextField();
		jTextAllungamentoPercentualeS = new JTextField();
		jRadioButtonAllungamentoSuTotale = new JRadioButton();
		jRadioButtonAllungamentoSuMinimo = new JRadioButton();
		jLabelPercentage = new JLabel();
		jLabelTime = new JLabel();
		jLabelQuestionMark = new JLabel();
		jLabelStatistics = new JLabel();
		jPanel11 = new JPanel();
		jLabelVCommerciale = new JLabel();
		jTextVCommerciale = new JTextField();
		jLabelTotTravelTime = new JLabel();
		jTextFieldTotTravelTime = new JTextField();
		jLabelTDPMin = new JLabel();
		jTextTDPMinimo = new JTextField();
		jLabelMST = new JLabel();
		jTextFieldMST = new JTextField();
		jPanel3 = new JPanel();
		jLabelCategoria = new JLabel();
		jComboClassifica = new JComboBox<>();
		jComboGestore = new JComboBox<>();
		jLabelNome = new JLabel();
		jLabelGestore = new JLabel();
		jTextNomeFamiglia = new JTextField();
		jComboBoxPeriodicita = new JComboBox<>();
		jLabelPeriodicita = new JLabel();
		jComboBoxCollezione = new JComboBox<>();
		jLabelCollezione = new JLabel();
		jButtonMicro = new JButton();
		jPanelColor = new JPanel();
		jLabelChangeColor = new JLabel();
		jButtonRemoveColor = new JButton();
		jLabelColor = new JLabel();
		jButtonSalva = new JButton();
		jButtonCommento = new JButton();
		jButtonUpdateMRT = new JButton();
		jButtonUpdateTT = new JButton();
		jLabelServiceCode = new JLabel();
		jTextFieldServiceCode = new JTextField();
		jButtonComposizioni = new JButton();
		jTabbedPane1 = new JTabbedPane();
		jPanel1 = new JPanel();
		jLabelCadenza = new JLabel();
		jTextCadenza = new JTextField();
		jButtonReverse = new JButton();
		jPanelDeparturesCourses = new JPanel();
		jLabelPartenzaPrimoForward = new JLabel();
		jLabelCorseForward = new JLabel();
		jLabelPartenzaUltimoForward = new JLabel();
		jTextPartenzaPrimo = new JTextField();
		jTextCorse = new JTextField();
		jTextFieldPartenzaUltimo = new JTextField();
		jTextPartenzaPrimoSimmetrico = new JTextField();
		jTextCorseSimmetrico = new JTextField();
		jTextFieldPartenzaUltimoSimmetrico = new JTextField();
		jPanelDeparturesCourses1 = new JPanel();
		jLabel1 = new JLabel();
		jLabelPartenzaForward = new JLabel();
		jLabelPartenzaBackward = new JLabel();
		jButtonAddCourseAtBegin = new JButton();
		jPanel6 = new JPanel();
		jTextNumeroPrimoTreno = new JTextField();
		jLabelNumeroPrimoTreno = new JLabel();
		jTextShiftSimmetrico = new JTextField();
		jTextStepSomma = new JTextField();
		jLabelShiftSimmetrico = new JLabel();
		jLabelStepSomma = new JLabel();
		jSeparator2 = new JSeparator();
		jLabelNumeriTreni = new JLabel();
		jScrollPane3 = new JScrollPane();
		jTableNumeriTreno = new EditableTable(numeriTreniTableModel);
		jPanel10 = new JPanel();
		jScrollPane5 = new JScrollPane();
		// Check-box list of symmetry passages, filled by dataRefreshed.
		jListProgressiveSimmetria = new CheckBoxList(false);
		corseSaltatePanel1 = new SkippedTrainsPanel();
		jTabbedPane2 = new JTabbedPane();
		jPanel2 = new JPanel();
		jRadioButtonLinea = new JRadioButton();
		jSeparator1 = new JSeparator();
		jCheckBoxAllungaSempreTDP = new JCheckBox();
		jCheckBoxAllungamentiObbligatori = new JCheckBox();
		jButtonOrarioPubblicato = new JButton();
		jCheckBoxAllungamentiPercentualiAdd = new JCheckBox();
		jRadioButtonArchi = new JRadioButton();
		jCheckBoxAllungamentiCalcolati = new JCheckBox();
		jCheckBoxAllungamentiPercentualiSupp = new JCheckBox();
		jPanel7 = new JPanel();
		jRadioButtonVisualizzaOrario = new JRadioButton();
		jRadioButtonVisualizzaTreno = new JRadioButton();
		jScrollPane2 = new JScrollPane();
		jListTreniFamiglia = new JList<>();
		jPanel9 = new JPanel();
		jScrollPane4 = new JScrollPane();
		jTableComposizioniTreno = new ToolTipTable(this, composizioniTreniTableModel);
		jPanelColoriCorse = new JPanel();
		jScrollPane6 = new JScrollPane();
		jTableColoriCorse = new JTable();
		jButtonDeleteSelectedColors = new JButton();
		jButtonEditSelectedColors = new JButton();

		// The two popup menus get placeholder texts that the constructor replaces;
		// onTableMouseClicked shows and positions them.
		jMenuItemTransito.setText("jMenuItem1");
		jMenuItemTransito.addActionListener(new SaveActionListener(this));
		jPopupMenuTF.add(jMenuItemTransito);

		jMenuItemFermata.setText("jMenuItem2");
		jMenuItemFermata.addActionListener(new RefreshActionListener(this));
		jPopupMenuTF.add(jMenuItemFermata);

		jMenuItemRimuoviInterpolazioni.setText("jMenuItem1");
		jMenuItemRimuoviInterpolazioni.addActionListener(new NewActionListener(this));
		jPopupMenuInterpolazioni.add(jMenuItemRimuoviInterpolazioni);

		jMenuItemInterpolaTransiti.setText("jMenuItem1");
		jMenuItemInterpolaTransiti.addActionListener(new PrintActionListener(this));
		jPopupMenuInterpolazioni.add(jMenuItemInterpolaTransiti);

		// The frame does not hide itself on close; the window listener added below handles
		// closing.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setMinimumSize(new Dimension(1225, 500));
		addWindowListener(new WindowClosingAdapter(this));

		// Multiple selection lets the range actions and the right-click popups act on many rows;
		// the selection is not remapped on sort.
		jTableOrarioFamiglia.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		jTableOrarioFamiglia.setUpdateSelectionOnSort(false);
		jTableOrarioFamiglia.addMouseListener(new TableClickAdapter(this));
		jTableOrarioFamiglia.addKeyListener(new KeyReleaseAdapter(this));
		jScrollPane1.setViewportView(jTableOrarioFamiglia);

		jButtonRimuoviPrimoPassaggio.setText("jButton1");
		jButtonRimuoviPrimoPassaggio.addActionListener(new ExportActionListener(this));

		jButtonNuovoPassaggioFine.setText("Nnew Pass");
		jButtonNuovoPassaggioFine.addActionListener(new ResetActionListener(this));

		jButtonDeviazioni.setText("jButton1");
		jButtonDeviazioni.addActionListener(new DeleteActionListener(this));

		jButtonNuovoPassaggioLinea.setText("jButton1");
		jButtonNuovoPassaggioLinea.addActionListener(new ReloadActionListener(this));

		jButtonRimuoviUltimoPassaggio.setText("RM Pass");
		jButtonRimuoviUltimoPassaggio.addActionListener(new SortActionListener(this));

		jButtonNuovoPassaggioInizio.setText("jButton1");
		jButtonNuovoPassaggioInizio.addActionListener(new FilterActionListener(this));

		jButtonRimuoviSottoSelezione.setText("jButton1");
		jButtonRimuoviSottoSelezione.addActionListener(new SearchActionListener(this));

		jButtonRimuoviSopraSelezione.setText("jButton1");
		jButtonRimuoviSopraSelezione.addActionListener(new InsertRowActionListener(this));

		jButtonPushPath.setText("pp");
		jButtonPushPath.addActionListener(new PushPathActionListener(this));

		// Passage buttons: end-of-route actions on the left, start-of-route actions on the right,
		// with stretchable gaps around the push-path button.
		GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
		jPanel5.setLayout(jPanel5Layout);
		jPanel5Layout.setHorizontalGroup(
			jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(jPanel5Layout.createSequentialGroup()
				.addComponent(jButtonNuovoPassaggioFine)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jButtonNuovoPassaggioLinea)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jButtonRimuoviUltimoPassaggio)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jButtonRimuoviSottoSelezione)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jButtonDeviazioni)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(jButtonPushPath)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(jButtonRimuoviSopraSelezione)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jButtonNuovoPassaggioInizio)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jButtonRimuoviPrimoPassaggio))
		);
		jPanel5Layout.setVerticalGroup(
			jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(jPanel5Layout.createSequentialGroup()
				.addGap(0, 0, 0)
				.addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(jButtonNuovoPassaggioFine, GroupLayout.Alignment.TRAILING)
						.addComponent(jButtonNuovoPassaggioLinea, GroupLayout.Alignment.TRAILING)
						.addGroup(GroupLayout.Alignment.TRAILING, jPanel5Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
							.addComponent(jButtonRimuoviUltimoPassaggio)
							.addComponent(jButtonDeviazioni)
							.addComponent(jButtonRimuoviSottoSelezione)
							.addComponent(jButtonPushPath)))
					.addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(jButtonRimuoviPrimoPassaggio, GroupLayout.Alignment.TRAILING)
						.addGroup(GroupLayout.Alignment.TRAILING, jPanel5Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
							.addComponent(jButtonNuovoPassaggioInizio)
							.addComponent(jButtonRimuoviSopraSelezione))))
				.addGap(1, 1, 1))
		);

		// Statistics panel with elongation totals in a time column and a percent column; all its
		// fields are disabled, so they only display values.
		jPanel4.setBorder(BorderFactory.createEtchedBorder());

		jLabelTotaleAllungamenti.setText("jLabel2");

		jTextTotaleAllungamenti.setEnabled(false);

		jTextAllungamentoPercentuale.setEnabled(false);

		jLabelTotaleAllungamentiS.setText("jLabel1");

		jLabelTotaleAllungamentiP.setText("jLabel3");

		jTextTotaleAllungamentiS.setEnabled(false);

		jTextTotaleAllungamentiP.setEnabled(false);

		jTextAllungamentoPercentualeP.setEnabled(false);

		jTextAllungamentoPercentualeS.setEnabled(false);

		// The two radio buttons share a group, with min as the default; a change on either one
		// recomputes the totals.
		buttonGroupCalcoloAllungamenti.add(jRadioButtonAllungamentoSuTotale);
		jRadioButtonAllungamentoSuTotale.setText("tot");
		jRadioButtonAllungamentoSuTotale.setHorizontalAlignment(SwingConstants.TRAILING);
		jRadioButtonAllungamentoSuTotale.setHorizontalTextPosition(SwingConstants.LEADING);
		jRadioButtonAllungamentoSuTotale.addItemListener(new PriceChangeListener(this));

		buttonGroupCalcoloAllungamenti.add(jRadioButtonAllungamentoSuMinimo);
		jRadioButtonAllungamentoSuMinimo.setSelected(true);
		jRadioButtonAllungamentoSuMinimo.setText("min");
		jRadioButtonAllungamentoSuMinimo.setHorizontalAlignment(SwingConstants.TRAILING);
		jRadioButtonAllungamentoSuMinimo.setHorizontalTextPosition(SwingConstants.LEADING);
		jRadioButtonAllungamentoSuMinimo.addItemListener(new StopChangeListener(this));

		jLabelPercentage.setHorizontalAlignment(SwingConstants.CENTER);
		jLabelPercentage.setText("%");

		jLabelTime.setHorizontalAlignment(SwingConstants.CENTER);
		jLabelTime.setText("T");

		jLabelQuestionMark.setBackground(new Color(51, 51, 255));
		jLabelQuestionMark.setHorizontalAlignment(SwingConstants.CENTER);
		jLabelQuestionMark.setText("?");

		jLabelStatistics.setFont(new Font("Tahoma", 3, 11));
		jLabelStatistics.setText("stats");

		// Four label/field rows: jTextVCommerciale, total travel time, MRT and MST.
		jPanel11.setLayout(new GridLayout(4, 2, 2, 5));

		jLabelVCommerciale.setText("V Comm");
		jPanel11.add(jLabelVCommerciale);

		jTextVCommerciale.setEnabled(false);
		jPanel11.add(jTextVCommerciale);

		jLabelTotTravelTime.setText("Tot trav time");
		jPanel11.add(jLabelTotTravelTime);

		jTextFieldTotTravelTime.setEnabled(false);
		jPanel11.add(jTextFieldTotTravelTime);

		jLabelTDPMin.setText("MRT");
		jPanel11.add(jLabelTDPMin);

		jTextTDPMinimo.setEnabled(false);
		jPanel11.add(jTextTDPMinimo);

		jLabelMST.setText("MST");
		jPanel11.add(jLabelMST);

		jTextFieldMST.setEnabled(false);
		jPanel11.add(jTextFieldMST);

		GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
		jPanel4.setLayout(jPanel4Layout);
		jPanel4Layout.setHorizontalGroup(
			jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(jPanel4Layout.createSequentialGroup()
				.addGap(8, 8, 8)
				.addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addGroup(jPanel4Layout.createSequentialGroup()
						.addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
							.addComponent(jLabelTotaleAllungamenti)
							.addComponent(jLabelTotaleAllungamentiS)
							.addComponent(jLabelTotaleAllungamentiP))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
							.addComponent(jTextTotaleAllungamentiS, GroupLayout.Alignment.TRAILING)
							.addComponent(jTextTotaleAllungamenti, GroupLayout.Alignment.TRAILING)
							.addComponent(jTextTotaleAllungamentiP, GroupLayout.Alignment.TRAILING)
							.addComponent(jLabelTime, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
						.addGap(8, 8, 8)
						.addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
							.addComponent(jLabelPercentage, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.addComponent(jTextAllungamentoPercentualeP)
							.addComponent(jTextAllungamentoPercentualeS)
							.addComponent(jTextAllungamentoPercentuale)))
					.addGroup(GroupLayout.Alignment.TRAILING, jPanel4Layout.createSequentialGroup()
						.addGap(0, 0, Short.MAX_VALUE)
						.addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
							.addComponent(jRadioButtonAllungamentoSuMinimo)
							.addComponent(jRadioButtonAllungamentoSuTotale)))
					.addGroup(jPanel4Layout.createSequentialGroup()
						.addComponent(jLabelStatistics)
						.addGap(18, 18, 18)
						.addComponent(jLabelQuestionMark)
						.addGap(0, 0, Short.MAX_VALUE))
					.addComponent(jPanel11, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 206, Short.MAX_VALUE))
				.addContainerGap())
		);
		jPanel4Layout.setVerticalGroup(
			jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(jPanel4Layout.createSequentialGroup()
				.addGap(8, 8, 8)
				.addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jLabelQuestionMark, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE)
					.addComponent(jLabelStatistics, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE))
				.addGap(8, 8, 8)
				.addComponent(jPanel11, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addGap(8, 8, 8)
				.addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jLabelPercentage)
					.addComponent(jLabelTime))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jLabelTotaleAllungamenti)
					.addComponent(jTextTotaleAllungamenti, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(jTextAllungamentoPercentuale, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jLabelTotaleAllungamentiS)
					.addComponent(jTextTotaleAllungamentiS, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(jTextAllungamentoPercentualeS, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jLabelTotaleAllungamentiP)
					.addComponent(jTextTotaleAllungamentiP, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(jTextAllungamentoPercentualeP, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jRadioButtonAllungamentoSuTotale)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jRadioButtonAllungamentoSuMinimo)
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);

		// Family properties panel: category, manager, name, periodicity, service code, collection
		// and colour, followed by the composition, micro, save and comment buttons.
		jPanel3.setBorder(BorderFactory.createEtchedBorder());

		jLabelCategoria.setText("train cat");

		jComboClassifica.addActionListener(new MoveUpActionListener(this));

		jComboGestore.addActionListener(new MoveDownActionListener(this));

		jLabelNome.setText("nome");

		jLabelGestore.setText("gest");

		jTextNomeFamiglia.addFocusListener(new StationFocusLostAdapter(this));
		jTextNomeFamiglia.addActionListener(new ExitActionListener(this));

		jComboBoxPeriodicita.addActionListener(new HelpActionListener(this));

		jLabelPeriodicita.setText("periodicita");

		jComboBoxCollezione.addActionListener(new CollezioneChangedListener(this));

		jLabelCollezione.setText("collezione");

		jButtonMicro.setText("jButtonMicro");
		jButtonMicro.addActionListener(new MicroCalculatorListener(this));

		jPanelColor.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
		jPanelColor.addMouseListener(new DirectionToggleMouseListener(this));

		jLabelChangeColor.setText("color");

		GroupLayout jPanelColorLayout = new GroupLayout(jPanelColor);
		jPanelColor.setLayout(jPanelColorLayout);
		jPanelColorLayout.setHorizontalGroup(
			jPanelColorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(GroupLayout.Alignment.TRAILING, jPanelColorLayout.createSequentialGroup()
				.addContainerGap(14, Short.MAX_VALUE)
				.addComponent(jLabelChangeColor, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
				.addContainerGap())
		);
		jPanelColorLayout.setVerticalGroup(
			jPanelColorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addComponent(jLabelChangeColor, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		);

		jButtonRemoveColor.setText("remove");
		jButtonRemoveColor.setMargin(new Insets(2, 6, 2, 6));
		jButtonRemoveColor.addActionListener(new RemoveColorListener(this));

		jLabelColor.setText("color");

		jButtonSalva.setText("jButtonSlv");
		jButtonSalva.addActionListener(new FilterDrawListener(this));

		jButtonCommento.setText("jButton1");
		jButtonCommento.addActionListener(new EditDeviazioniListener(this));

		jButtonUpdateMRT.setText("microMRT");
		jButtonUpdateMRT.addActionListener(new ApplyMicroRTListener(this));

		jButtonUpdateTT.setText("microTT");
		jButtonUpdateTT.addActionListener(new ApplyMicroTTListener(this));

		jLabelServiceCode.setText("service code");

		jTextFieldServiceCode.addFocusListener(new ServiceCodeFocusListener(this));
		jTextFieldServiceCode.addActionListener(new ServiceCodeListener(this));

		jButtonComposizioni.setText("jButtonComposizioni");
		jButtonComposizioni.setMaximumSize(new Dimension(93, 23));
		jButtonComposizioni.setMinimumSize(new Dimension(93, 23));
		jButtonComposizioni.setPreferredSize(new Dimension(93, 23));
		jButtonComposizioni.addActionListener(new OpenComposizioneEditorListener(this));

		GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
		jPanel3.setLayout(jPanel3Layout);
		jPanel3Layout.setHorizontalGroup(
			jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(jPanel3Layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(jButtonComposizioni, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(jButtonMicro, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addGroup(jPanel3Layout.createSequentialGroup()
						.addComponent(jButtonSalva)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(jButtonCommento))
					.addGroup(GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
						.addComponent(jButtonUpdateTT, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jButtonUpdateMRT, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
					.addGroup(jPanel3Layout.createSequentialGroup()
						.addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
							.addGroup(jPanel3Layout.createSequentialGroup()
								.addComponent(jLabelServiceCode)
								.addGap(58, 58, 58))
							.addGroup(jPanel3Layout.createSequentialGroup()
								.addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
									.addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
										.addComponent(jLabelGestore, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(jLabelCategoria, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 114, Short.MAX_VALUE)
										.addComponent(jLabelNome, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(jLabelColor, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
									.addComponent(jLabelPeriodicita, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
									.addComponent(jLabelCollezione, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)))
						.addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
							.addComponent(jComboBoxCollezione, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.addComponent(jTextFieldServiceCode)
							.addComponent(jComboBoxPeriodicita, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.addComponent(jTextNomeFamiglia)
							.addComponent(jComboGestore, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.addComponent(jComboClassifica, GroupLayout.Alignment.TRAILING, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.addGroup(jPanel3Layout.createSequentialGroup()
								.addComponent(jPanelColor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(jButtonRemoveColor)
								.addGap(0, 0, Short.MAX_VALUE)))))
				.addContainerGap())
		);
		jPanel3Layout.setVerticalGroup(
			jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(jPanel3Layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jLabelCategoria)
					.addComponent(jComboClassifica, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jLabelGestore)
					.addComponent(jComboGestore, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jLabelNome)
					.addComponent(jTextNomeFamiglia, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jComboBoxPeriodicita, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(jLabelPeriodicita))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jLabelServiceCode)
					.addComponent(jTextFieldServiceCode, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jComboBoxCollezione, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(jLabelCollezione))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(jLabelColor, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE)
					.addComponent(jPanelColor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(jButtonRemoveColor, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jButtonComposizioni, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jButtonMicro)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jButtonUpdateMRT)
					.addComponent(jButtonUpdateTT))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jButtonSalva)
					.addComponent(jButtonCommento))
				.addContainerGap())
		);

		// Upper tab pane in the order cadence and departures, train numbering, symmetry list,
		// skipped courses; the constructor's index-based titles and tab removal rely on this
		// order.
		jTabbedPane1.setBorder(BorderFactory.createEtchedBorder());

		jLabelCadenza.setText("jLabel1");

		// Placeholder cadence, overwritten by dataRefreshed.
		jTextCadenza.setText("3600");
		jTextCadenza.addFocusListener(new TimetableFocusLostRelay12400(this));
		jTextCadenza.addActionListener(new CadenzaListener(this));

		jButtonReverse.setText("jButton1");
		jButtonReverse.addActionListener(new AdjustCadenzaListener(this));

		// Three-column grid of first departure, number of courses and computed last departure,
		// with a forward row and a backward (symmetric) row. The last-departure fields are grey
		// and disabled because updateUltimaPartenza and updateUltimaPartenzaSimmetrico fill them.
		jPanelDeparturesCourses.setLayout(new GridLayout(0, 3, 5, 2));

		jLabelPartenzaPrimoForward.setHorizontalAlignment(SwingConstants.CENTER);
		jLabelPartenzaPrimoForward.setText("first dep");
		jPanelDeparturesCourses.add(jLabelPartenzaPrimoForward);

		jLabelCorseForward.setHorizontalAlignment(SwingConstants.CENTER);
		jLabelCorseForward.setText("n courses");
		jPanelDeparturesCourses.add(jLabelCorseForward);

		jLabelPartenzaUltimoForward.setHorizontalAlignment(SwingConstants.CENTER);
		jLabelPartenzaUltimoForward.setText("last dep");
		jPanelDeparturesCourses.add(jLabelPartenzaUltimoForward);

		jTextPartenzaPrimo.addFocusListener(new HourFocusListener(this));
		jTextPartenzaPrimo.addActionListener(new TimetableActionRelayPartenzaPrimo(this));
		jPanelDeparturesCourses.add(jTextPartenzaPrimo);

		jTextCorse.addFocusListener(new TimetableFocusLostRelay12600(this));
		jTextCorse.addActionListener(new TimetableActionRelayCorse(this));
		jPanelDeparturesCourses.add(jTextCorse);

		jTextFieldPartenzaUltimo.setBackground(new Color(204, 204, 204));
		jTextFieldPartenzaUltimo.setEnabled(false);
		jPanelDeparturesCourses.add(jTextFieldPartenzaUltimo);

		jTextPartenzaPrimoSimmetrico.addFocusListener(new TimetableFocusLostRelay12800(this));
		jTextPartenzaPrimoSimmetrico.addActionListener(new TimetableActionRelayPartenzaSimmetrico(this));
		jPanelDeparturesCourses.add(jTextPartenzaPrimoSimmetrico);

		jTextCorseSimmetrico.addFocusListener(new TimetableFocusLostRelay13000(this));
		jTextCorseSimmetrico.addActionListener(new TimetableActionRelayCorseSimmetrico(this));
		jPanelDeparturesCourses.add(jTextCorseSimmetrico);

		jTextFieldPartenzaUltimoSimmetrico.setBackground(new Color(204, 204, 204));
		jTextFieldPartenzaUltimoSimmetrico.setEnabled(false);
		jPanelDeparturesCourses.add(jTextFieldPartenzaUltimoSimmetrico);

		// Row labels; the blank first label lines them up with the header row of the grid.
		jPanelDeparturesCourses1.setLayout(new GridLayout(0, 1, 10, 5));

		jLabel1.setText(" ");
		jPanelDeparturesCourses1.add(jLabel1);

		jLabelPartenzaForward.setText("Forward");
		jPanelDeparturesCourses1.add(jLabelPartenzaForward);

		jLabelPartenzaBackward.setText("Backward");
		jPanelDeparturesCourses1.add(jLabelPartenzaBackward);

		jButtonAddCourseAtBegin.setText("jButton1");
		jButtonAddCourseAtBegin.addActionListener(new TimetableActionRelayResetCourseCount(this));

		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(
			jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(jPanel1Layout.createSequentialGroup()
				.addGap(10, 10, 10)
				.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
						.addComponent(jButtonReverse)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jButtonAddCourseAtBegin)
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
					.addGroup(jPanel1Layout.createSequentialGroup()
						.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
							.addComponent(jLabelCadenza)
							.addComponent(jPanelDeparturesCourses1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
							.addGroup(jPanel1Layout.createSequentialGroup()
								.addGap(43, 43, 43)
								.addComponent(jTextCadenza))
							.addGroup(jPanel1Layout.createSequentialGroup()
								.addGap(5, 5, 5)
								.addComponent(jPanelDeparturesCourses, GroupLayout.DEFAULT_SIZE, 180, Short.MAX_VALUE)))
						.addGap(10, 10, 10))))
		);
		jPanel1Layout.setVerticalGroup(
			jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(jPanel1Layout.createSequentialGroup()
				.addGap(10, 10, 10)
				.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jLabelCadenza)
					.addComponent(jTextCadenza, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addGap(15, 15, 15)
				.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
					.addComponent(jPanelDeparturesCourses, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(jPanelDeparturesCourses1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.addGap(12, 12, 12)
				.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jButtonReverse)
					.addComponent(jButtonAddCourseAtBegin))
				.addContainerGap(226, Short.MAX_VALUE))
		);

		jTabbedPane1.addTab("tab1", jPanel1);

		jTextNumeroPrimoTreno.addFocusListener(new TimetableFocusLostRelay13300(this));
		jTextNumeroPrimoTreno.addActionListener(new OpenActionListener(this));

		jLabelNumeroPrimoTreno.setText("jLabel1");

		jTextShiftSimmetrico.addFocusListener(new TimeFocusLostAdapter(this));
		jTextShiftSimmetrico.addActionListener(new CloseActionListener(this));

		jTextStepSomma.addFocusListener(new DurationFocusLostAdapter(this));
		jTextStepSomma.addActionListener(new PrintPreviewActionListener(this));

		jLabelShiftSimmetrico.setText("jLabel2");

		jLabelStepSomma.setText("jLabel3");

		jLabelNumeriTreni.setText("jLabel1");

		jScrollPane3.setViewportView(jTableNumeriTreno);

		GroupLayout jPanel6Layout = new GroupLayout(jPanel6);
		jPanel6.setLayout(jPanel6Layout);
		jPanel6Layout.setHorizontalGroup(
			jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(GroupLayout.Alignment.TRAILING, jPanel6Layout.createSequentialGroup()
				.addGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
					.addComponent(jSeparator2, GroupLayout.Alignment.LEADING)
					.addGroup(jPanel6Layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
							.addComponent(jScrollPane3, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
							.addGroup(jPanel6Layout.createSequentialGroup()
								.addGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
									.addComponent(jLabelNumeroPrimoTreno)
									.addComponent(jLabelShiftSimmetrico)
									.addComponent(jLabelStepSomma))
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 140, Short.MAX_VALUE)
								.addGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
									.addComponent(jTextStepSomma)
									.addComponent(jTextShiftSimmetrico)
									.addComponent(jTextNumeroPrimoTreno)))
							.addGroup(GroupLayout.Alignment.LEADING, jPanel6Layout.createSequentialGroup()
								.addComponent(jLabelNumeriTreni)
								.addGap(0, 0, Short.MAX_VALUE)))))
				.addContainerGap())
		);
		jPanel6Layout.setVerticalGroup(
			jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(jPanel6Layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jTextNumeroPrimoTreno, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(jLabelNumeroPrimoTreno))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jTextShiftSimmetrico, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(jLabelShiftSimmetrico))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jTextStepSomma, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(jLabelStepSomma))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jSeparator2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jLabelNumeriTreni)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jScrollPane3, GroupLayout.DEFAULT_SIZE, 251, Short.MAX_VALUE)
				.addContainerGap())
		);

		jTabbedPane1.addTab("tab2", jPanel6);

		jScrollPane5.setViewportView(jListProgressiveSimmetria);

		GroupLayout jPanel10Layout = new GroupLayout(jPanel10);
		jPanel10.setLayout(jPanel10Layout);
		jPanel10Layout.setHorizontalGroup(
			jPanel10Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(jPanel10Layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jScrollPane5, GroupLayout.DEFAULT_SIZE, 231, Short.MAX_VALUE)
				.addContainerGap())
		);
		jPanel10Layout.setVerticalGroup(
			jPanel10Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(jPanel10Layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jScrollPane5, GroupLayout.DEFAULT_SIZE, 370, Short.MAX_VALUE)
				.addContainerGap())
		);

		jTabbedPane1.addTab("tab3", jPanel10);

		jTabbedPane1.addTab("tab4", corseSaltatePanel1);

		// Lower tab pane: editing options, displayed timetable, per-train compositions and course
		// colours.
		jTabbedPane2.setBorder(BorderFactory.createEtchedBorder());

		// Line view is preselected; the arc and line radios share a group.
		buttonGroupArchiLinea.add(jRadioButtonLinea);
		jRadioButtonLinea.setSelected(true);
		jRadioButtonLinea.setText("jRadioButton2");
		jRadioButtonLinea.addActionListener(new ToggleViewActionListener(this));

		jCheckBoxAllungaSempreTDP.setText("jCheckBox1");
		jCheckBoxAllungaSempreTDP.addActionListener(new ConfirmActionListener(this));

		// Mandatory elongations start checked; the constructor then applies the stored flag.
		jCheckBoxAllungamentiObbligatori.setSelected(true);
		jCheckBoxAllungamentiObbligatori.setText("jCheckBox1");
		jCheckBoxAllungamentiObbligatori.addActionListener(new UndoActionListener(this));

		jButtonOrarioPubblicato.setText("jButton1");
		jButtonOrarioPubblicato.addActionListener(new RedoActionListener(this));

		jCheckBoxAllungamentiPercentualiAdd.setText("jCheckBox1");
		jCheckBoxAllungamentiPercentualiAdd.addActionListener(new CopyActionListener(this));

		buttonGroupArchiLinea.add(jRadioButtonArchi);
		jRadioButtonArchi.setText("jRadioButton1");
		jRadioButtonArchi.addActionListener(new PasteActionListener(this));

		jCheckBoxAllungamentiCalcolati.setText("jCheckBox1");
		jCheckBoxAllungamentiCalcolati.addActionListener(new SelectAllActionListener(this));

		jCheckBoxAllungamentiPercentualiSupp.setText("jCheckBox2");
		jCheckBoxAllungamentiPercentualiSupp.addActionListener(new CutActionListener(this));

		GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
		jPanel2.setLayout(jPanel2Layout);
		jPanel2Layout.setHorizontalGroup(
			jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(jPanel2Layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(jSeparator1)
					.addGroup(jPanel2Layout.createSequentialGroup()
						.addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
							.addComponent(jButtonOrarioPubblicato, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.addGroup(jPanel2Layout.createSequentialGroup()
								.addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
									.addComponent(jCheckBoxAllungamentiObbligatori)
									.addComponent(jCheckBoxAllungaSempreTDP)
									.addComponent(jCheckBoxAllungamentiCalcolati)
									.addComponent(jCheckBoxAllungamentiPercentualiAdd)
									.addComponent(jCheckBoxAllungamentiPercentualiSupp))
								.addGap(0, 0, Short.MAX_VALUE)))
						.addContainerGap())
					.addGroup(jPanel2Layout.createSequentialGroup()
						.addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
							.addComponent(jRadioButtonLinea)
							.addComponent(jRadioButtonArchi))
						.addGap(0, 174, Short.MAX_VALUE)))
				)
		);
		jPanel2Layout.setVerticalGroup(
			jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(jPanel2Layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jCheckBoxAllungaSempreTDP)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jCheckBoxAllungamentiObbligatori)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jCheckBoxAllungamentiCalcolati)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jCheckBoxAllungamentiPercentualiAdd)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jCheckBoxAllungamentiPercentualiSupp)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jRadioButtonLinea)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jRadioButtonArchi)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addComponent(jButtonOrarioPubblicato)
				.addContainerGap())
		);

		jTabbedPane2.addTab("tab1", jPanel2);

		// The timetable view is preselected, so onVisualizzazioneTrenoChanged leaves the train
		// list disabled at start.
		buttonGroupTrenoVisualizzato.add(jRadioButtonVisualizzaOrario);
		jRadioButtonVisualizzaOrario.setSelected(true);
		jRadioButtonVisualizzaOrario.setText("jRadioButton1");
		jRadioButtonVisualizzaOrario.addActionListener(new ExportPdfActionListener(this));

		buttonGroupTrenoVisualizzato.add(jRadioButtonVisualizzaTreno);
		jRadioButtonVisualizzaTreno.setText("jRadioButton2");
		jRadioButtonVisualizzaTreno.addActionListener(new ExportCsvActionListener(this));

		// Single selection; setListData in dataRefreshed later replaces this initial list model.
		jListTreniFamiglia.setModel(new ItemListModel(this));
		jListTreniFamiglia.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jListTreniFamiglia.addListSelectionListener(new SelectionChangeListener(this));
		jScrollPane2.setViewportView(jListTreniFamiglia);

		GroupLayout jPanel7Layout = new GroupLayout(jPanel7);
		jPanel7.setLayout(jPanel7Layout);
		jPanel7Layout.setHorizontalGroup(
			jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(jPanel7Layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(jScrollPane2)
					.addGroup(jPanel7Layout.createSequentialGroup()
						.addGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
							.addComponent(jRadioButtonVisualizzaOrario)
							.addComponent(jRadioButtonVisualizzaTreno))
						.addGap(0, 0, Short.MAX_VALUE)))
				.addContainerGap())
		);
		jPanel7Layout.setVerticalGroup(
			jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(jPanel7Layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jRadioButtonVisualizzaOrario)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jRadioButtonVisualizzaTreno)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 316, Short.MAX_VALUE)
				.addContainerGap())
		);

		jTabbedPane2.addTab("tab2", jPanel7);

		jTableComposizioniTreno.addMouseListener(new TableDoubleClickAdapter(this));
		jScrollPane4.setViewportView(jTableComposizioniTreno);

		GroupLayout jPanel9Layout = new GroupLayout(jPanel9);
		jPanel9.setLayout(jPanel9Layout);
		jPanel9Layout.setHorizontalGroup(
			jPanel9Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(jPanel9Layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jScrollPane4, GroupLayout.DEFAULT_SIZE, 288, Short.MAX_VALUE)
				.addContainerGap())
		);
		jPanel9Layout.setVerticalGroup(
			jPanel9Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(jPanel9Layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jScrollPane4, GroupLayout.DEFAULT_SIZE, 370, Short.MAX_VALUE)
				.addContainerGap())
		);

		jTabbedPane2.addTab("tab3", jPanel9);

		// Empty placeholder model, replaced in the constructor by the per-course colour model.
		jTableColoriCorse.setModel(new DefaultTableModel(
			new Object [][] {

			},
			new String [] {

			}
		));
		jTableColoriCorse.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		jTableColoriCorse.addMouseListener(new TableRowClickAdapter(this));
		jScrollPane6.setViewportView(jTableColoriCorse);

		jButtonDeleteSelectedColors.setText("jButton1");
		jButtonDeleteSelectedColors.addActionListener(new ApplyActionListener(this));

		jButtonEditSelectedColors.setText("jButton1");
		jButtonEditSelectedColors.addActionListener(new SaveAsActionListener(this));

		GroupLayout jPanelColoriCorseLayout = new GroupLayout(jPanelColoriCorse);
		jPanelColoriCorse.setLayout(jPanelColoriCorseLayout);
		jPanelColoriCorseLayout.setHorizontalGroup(
			jPanelColoriCorseLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(jPanelColoriCorseLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(jPanelColoriCorseLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(jScrollPane6, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
					.addGroup(jPanelColoriCorseLayout.createSequentialGroup()
						.addComponent(jButtonEditSelectedColors, GroupLayout.PREFERRED_SIZE, 135, GroupLayout.PREFERRED_SIZE)
						.addGap(15, 15, 15)
						.addComponent(jButtonDeleteSelectedColors, GroupLayout.PREFERRED_SIZE, 138, GroupLayout.PREFERRED_SIZE)))
				.addContainerGap())
		);
		jPanelColoriCorseLayout.setVerticalGroup(
			jPanelColoriCorseLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(jPanelColoriCorseLayout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jScrollPane6, GroupLayout.DEFAULT_SIZE, 341, Short.MAX_VALUE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(jPanelColoriCorseLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jButtonDeleteSelectedColors)
					.addComponent(jButtonEditSelectedColors))
				.addContainerGap())
		);

		jTabbedPane2.addTab("tab4", jPanelColoriCorse);

		// Bottom row: properties, lower tabs, upper tabs and statistics, side by side.
		GroupLayout jPanel8Layout = new GroupLayout(jPanel8);
		jPanel8.setLayout(jPanel8Layout);
		jPanel8Layout.setHorizontalGroup(
			jPanel8Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(jPanel8Layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jTabbedPane2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jTabbedPane1)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jPanel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addContainerGap())
		);
		jPanel8Layout.setVerticalGroup(
			jPanel8Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(jPanel8Layout.createSequentialGroup()
				.addGap(5, 5, 5)
				.addGroup(jPanel8Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
					.addComponent(jTabbedPane1)
					.addComponent(jTabbedPane2)
					.addComponent(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(jPanel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.addContainerGap())
		);

		// The route table on top takes the spare height, followed by the passage buttons and then
		// the panel row.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addComponent(jPanel8, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(jScrollPane1)
					.addComponent(jPanel5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.addContainerGap())
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 227, Short.MAX_VALUE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jPanel5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jPanel8, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addContainerGap())
		);

	}

	/**
	 * Restituisce l'Id della famiglia in editing alla finestra.
	 *
	 * @return l'id della famiglia
	 */
	public int getIdFamiglia() {
		return idFamiglia;
	}

	/**
	 * Sposta la selezione della tabella sulla prima riga editabile sotto o sopra
	 * quella selezionata, nella stessa colonna.
	 *
	 * @param direction true per spostare verso il basso, false verso l'alto
	 * @param aCol      indice di vista della colonna
	 */
	final void navigateEditableCell(boolean direction, int aCol) {
		// The row being looked for is kept in colNew; rows are used as model rows without sorter
		// conversion.
		int colNew;
		// isCellEditable on the model needs a model column index.
		aCol = jTableOrarioFamiglia.convertColumnIndexToModel(aCol);
		// Going down: step one row (not past the last), skip non-editable rows, then clamp to the
		// last row, which is chosen even if it is not editable. Example with 5 rows, row 1
		// selected and only rows 1 and 4 editable: rows 2 and 3 are skipped and row 4 is selected.
		if (direction) {
			colNew = jTableOrarioFamiglia.getSelectedRow();
			if (colNew < this.orarioTableModel.getRowCount() - 1) {
				colNew++;
			}
			while (colNew < this.orarioTableModel.getRowCount() && !orarioTableModel.isCellEditable(colNew, aCol)) {
				colNew++;
			}
			if (colNew >= this.orarioTableModel.getRowCount()) {
				colNew = this.orarioTableModel.getRowCount() - 1;
			}
		} else {
			// Going up mirrors this and clamps to row 0; with no selection getSelectedRow returns
			// -1, which also ends at row 0.
			colNew = jTableOrarioFamiglia.getSelectedRow();
			if (colNew > 0) {
				colNew--;
			}
			while (colNew >= 0 && !orarioTableModel.isCellEditable(colNew, aCol)) {
				colNew--;
			}
			if (colNew < 0) {
				colNew = 0;
			}
		}
		jTableOrarioFamiglia.setRowSelectionInterval(colNew, colNew);
		// Scrolls the first cell of the new row into view.
		jTableOrarioFamiglia.scrollRectToVisible(new Rectangle(jTableOrarioFamiglia.getCellRect(colNew, 0, true)));
	}

	/**
	 * Seleziona la riga rowIndex della tabella
	 *
	 * @param rowIndex riga da selezionare (parte da 1)
	 */
	public void selectRow(int rowIndex) {
		// Indices start at 1 here; values out of range make setRowSelectionInterval throw
		// IllegalArgumentException.
		jTableOrarioFamiglia.setRowSelectionInterval(rowIndex - 1, rowIndex - 1);
		jTableOrarioFamiglia.scrollRectToVisible(new Rectangle(jTableOrarioFamiglia.getCellRect(rowIndex - 1, 0, true)));
	}

	void refreshSkippedCourses() {
		// Resets the skipped-courses panel after the route has changed.
		corseSaltatePanel1.reset();
	}

	void removeLastPassaggio(ActionEvent evt)
	{
		try {
			// The route-changing actions below reset the skipped-courses panel, whose rows follow
			// the route, and show family errors in a dialog.
			interfacciaOrario.getDatiFamiglie().rimuoviUltimoPassaggio(idFamiglia);
			corseSaltatePanel1.reset();
		} catch (ErroreParametro | ErroreFamigliaNonValida ex) {
			Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
		}
	}

	void addPassaggioAtEnd(ActionEvent evt)
	{
		try {
			// Appends a passage and scrolls to the new last row.
			interfacciaOrario.getDatiFamiglie().aggiungiPassaggioFine(idFamiglia);
			verticalScrollAdjustmentListener.scrollTo(ScrollPosition.BOTTOM);
			corseSaltatePanel1.reset();
		} catch (ErroreParametro | ErroreFamigliaNonValida ex) {
			Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
		}
	}

	void addPassaggioAtBegin(ActionEvent evt)
	{
		try {
			// Calls aggiungiPassaggioLinea on the family and then, like the end insertion, scrolls
			// to the bottom.
			interfacciaOrario.getDatiFamiglie().aggiungiPassaggioLinea(idFamiglia);
			verticalScrollAdjustmentListener.scrollTo(ScrollPosition.BOTTOM);
			corseSaltatePanel1.reset();
		} catch (ErroreParametro | ErroreFamigliaNonValida ex) {
			Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
		}
	}

	/**
	 * Returns false only when the user cancels; otherwise the window closes and true is returned.
	 */
	public boolean confirmAndClose() {
		boolean goClose = false;
		// A family that still exists with at most one passage, or an invalid text in the name
		// field, is offered for deletion before closing.
		if ((interfacciaOrario.esisteFamiglia(idFamiglia) && interfacciaOrario.getDatiFamiglie().getPercorso(idFamiglia).size() <= 1) || !hasValidNomeFamiglia()) {
			goClose = true;
		}
		if (goClose) {
			String title;
			String text;
			// When both conditions hold, the too-short message is shown.
			if (interfacciaOrario.esisteFamiglia(idFamiglia) && interfacciaOrario.getDatiFamiglie().getPercorso(idFamiglia).size() <= 1) {
				title = "EditorOrarioFamiglia.famigliaTroppoCortaTitolo";
				text = "EditorOrarioFamiglia.famigliaTroppoCortaMessaggioChiudi";
			} else {
				title = "EditorOrarioFamiglia.nomeFamigliaInvalidoTitolo";
				text = "EditorOrarioFamiglia.nomeFamigliaInvalidoMessaggioChiudi";
			}
			// Only CANCEL_RESULT keeps the window open; any other answer deletes the family and
			// goes on closing.
			if (Dialogs.askYesNo(this, testi.getString(text), testi.getString(title), Dialogs.INPUT_TYPE) == Dialogs.CANCEL_RESULT) {
				return false;
			}
			final Set<Integer> idFamiglie = new HashSet<>();
			idFamiglie.add(idFamiglia);
			try {
				blockRefresh = true;
				interfacciaOrario.getDatiFamiglie().eliminaFamiglie(idFamiglie);
				blockRefresh = false;
			} catch (ErroreFamigliaNonValida ex) {
				Dialogs.showMessage(this, ex.getMessage(), Dialogs.ERROR_MESSAGE_TYPE);
			}
		}
		// The current column layout is stored under the key of the flags it was built for, as in
		// the first half of applyColumnMapping, and the whole mapping is saved as
		// mappingColonne_v2.
		final Map<String, Object> preferences = trenoBase.getScenarioData("EditorOrarioFamiglia");
		WindowPlacement.saveWindowState(this, preferences);
		Set<String> clsDisplayMode = new HashSet<>();
		if (orarioTableModel.visualizzaArchi) {
			clsDisplayMode.add("Archi");
		}
		if (statoPercentualiAdd) {
			clsDisplayMode.add("AllungamentiPercentualiAdd");
		}
		if (statoPercentualiSupp) {
			clsDisplayMode.add("AllungamentiPercentualiSupp");
		}
		Map<String, Integer> state = columnModel.saveLayout();
		Map<Integer, Integer> widthMapping = new HashMap<>();
		for (int i = 0; i < columnModel.getColumnCount2(true); i++) {
			widthMapping.put(i, columnModel.getColumnAt(i, true).getWidth());
		}
		gestoreMappingColonne.store(clsDisplayMode, state, widthMapping);
		preferences.put("mappingColonne_v2", gestoreMappingColonne.snapshot());
		// The state of the obbligatori box is saved under the key InserisciZeri.
		preferences.put("AllungaSempreTDP", jCheckBoxAllungaSempreTDP.isSelected());
		preferences.put("InserisciZeri", jCheckBoxAllungamentiObbligatori.isSelected());
		// Hidden and disposed before being released by the factory and removed from the main
		// panel list.
		setVisible(false);
		dispose();
		TimetableFactory.unregisterWindow(this);
		trenoBase.removeSecondaryPanel(idFamiglia);
		return true;
	}

	void addPassaggioAtTop(ActionEvent evt)
	{
		try {
			// Prepends a passage and scrolls to the top.
			interfacciaOrario.getDatiFamiglie().aggiungiPassaggioInizio(idFamiglia);
			verticalScrollAdjustmentListener.scrollTo(ScrollPosition.TOP);
			corseSaltatePanel1.reset();
		} catch (ErroreParametro | ErroreFamigliaNonValida ex) {
			Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
		}
	}

	void removeFirstPassaggio(ActionEvent evt)
	{
		try {
			interfacciaOrario.getDatiFamiglie().rimuoviPrimoPassaggio(idFamiglia);
			corseSaltatePanel1.reset();
		} catch (ErroreParametro | ErroreFamigliaNonValida ex) {
			Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
		}
	}

	void saveFromButton(ActionEvent evt)
	{
		save();
	}

	void onWindowClosing(WindowEvent evt)
	{
		// The result is ignored: after a cancel the frame stays open, since it never closes on its
		// own.
		confirmAndClose();
	}

	void onPercentualiChanged(ActionEvent evt)
	{
		// Rebuilds the column layout for the current display flags.
		applyColumnMapping();
	}

	void onVisualizzazioneChanged(ActionEvent evt)
	{
		applyColumnMapping();
	}

	void onTableMouseClicked(MouseEvent evt)
	{
		// Any click first hides both popups.
		if (jPopupMenuTF != null) jPopupMenuTF.setVisible(false);
		if (jPopupMenuInterpolazioni != null) jPopupMenuInterpolazioni.setVisible(false);
		if (evt.getButton() == MouseEvent.BUTTON3) {
			// A right click clears the previous popup target before collecting a new one.
			righeSelezionateAlClick = null;
			HashSet<Integer> rowSel = new HashSet<>();
			// A row counts only when it is selected and editable in the clicked view column; rows
			// are then used directly as route indices.
			int col = jTableOrarioFamiglia.columnAtPoint(evt.getPoint());
			for (int i = 0; i <= orarioTableModel.getRowCount(); i++) {
				if (jTableOrarioFamiglia.isRowSelected(i) && jTableOrarioFamiglia.isCellEditable(i, col)) {
					rowSel.add(i);
				}
			}
			// If nothing under the click is editable, no popup is shown.
			if (rowSel.isEmpty()) {
				return;
			}
			// From here on, col is a model index.
			col = jTableOrarioFamiglia.convertColumnIndexToModel(col);
			// Passage-number column: the interpolation popup appears when any chosen row is
			// interpolated or is a non-interpolated transit, showing only the menu items that
			// apply.
			if (col == 0) //Numero passaggio
			{
				if (!rowSel.isEmpty()) {
					boolean hasInterpolation = false;
					boolean hasTransit = false;
					for (int i : rowSel) {
						DatiFamigliaPercorsoLocalita dfpl = interfacciaOrario.getDatiFamiglie().getPercorso(idFamiglia).get(i);
						if (dfpl.orarioInterpolato) {
							hasInterpolation = true;
						}
						if (!dfpl.orarioInterpolato && dfpl.tipoPassaggio.isTransito()) {
							hasTransit = true;
						}
					}
					if (hasInterpolation || hasTransit) {
						jPopupMenuInterpolazioni.setVisible(true);
						jMenuItemRimuoviInterpolazioni.setVisible(hasInterpolation);
						jMenuItemInterpolaTransiti.setVisible(hasTransit);
						jPopupMenuInterpolazioni.setLocation(evt.getLocationOnScreen());
						righeSelezionateAlClick = rowSel;
					}
				}
				return;
			}
			// The transit/stop column is model column 3, or 4 in arc view; the transit and stop
			// actions use the same rule.
			int colTransito = 3;
			if (orarioTableModel.visualizzaArchi) {
				colTransito = 4;
			}
			if (col == colTransito)//  Transito/Fermata
			{
				if (!rowSel.isEmpty()) {
					jPopupMenuTF.setVisible(true);
					jPopupMenuTF.setLocation(evt.getLocationOnScreen());
					righeSelezionateAlClick = rowSel;
				}
				return;
			}
			// Past column 5, one typed value is written to every chosen row, but only when all of
			// them are editable in the model; the writes form one change group, and cancelling the
			// prompt writes nothing.
			if (col > 5) {
				boolean check = true;
				for (int i : rowSel) {
					check &= orarioTableModel.isCellEditable(i, col);
				}
				if (check) {
					String sel = Dialogs.askText(this, testi.getString("EditorOrario.inserimento"), "", Dialogs.QUESTION_MESSAGE_TYPE);
					if (sel != null) {
						interfacciaOrario.getGestoreModifiche().inizia();
						for (int i : rowSel) {
							orarioTableModel.setValueAt(sel, i, col);
						}
						interfacciaOrario.getGestoreModifiche().termina();
					}
				}
				return;
			}
		} else {
			// A left click with exactly one row selected tells the skipped-courses panel which row
			// is current.
			if (evt.getButton() == MouseEvent.BUTTON1 && jTableOrarioFamiglia.getSelectedRowCount() == 1) {
				corseSaltatePanel1.setCurrentRow(jTableOrarioFamiglia.getSelectedRow());
			}
		}
	}

	void applyTransitoToSelection(ActionEvent evt)
	{
		// Writes the localized transit text into the transit/stop column of each stored row, one
		// call per row, then hides the popup and drops the target.
		if (righeSelezionateAlClick != null) {
			for (int i : righeSelezionateAlClick) {
				orarioTableModel.setValueAt(testi.getString("OrarioTrenoTableModel.transito"), i, orarioTableModel.visualizzaArchi ? 4 : 3);
			}
		}
		jPopupMenuTF.setVisible(false);
		righeSelezionateAlClick = null;
	}

	void applyFermataToSelection(ActionEvent evt)
	{
		// Same as the transit action, with the localized stop text.
		if (righeSelezionateAlClick != null) {
			for (int i : righeSelezionateAlClick) {
				orarioTableModel.setValueAt(testi.getString("OrarioTrenoTableModel.fermata"), i, orarioTableModel.visualizzaArchi ? 4 : 3);
			}
		}
		jPopupMenuTF.setVisible(false);
		righeSelezionateAlClick = null;
	}

	final void editAllungamentoRange(ActionEvent evt)
	{
		int[] rows = jTableOrarioFamiglia.getSelectedRows();
		// Needs at least two selected rows; the first and last selected rows give the section
		// ends, whatever lies between them. Example: rows 2 and 5 selected give the passages of
		// rows 2 and 5.
		if (rows.length < 2) {
			return;
		}
		int rowInferiore = rows[0];
		int rowSuperiore = rows[rows.length - 1];
		DatiFamigliaPercorsoLocalita dataLower = orarioTableModel.getPercorso().get(rowInferiore);
		DatiFamigliaPercorsoLocalita dataUpper = orarioTableModel.getPercorso().get(rowSuperiore);
		// The dialog receives the localities at both ends, the network arcs, the model's
		// outgoing-arc map and the localities; a null result means it was cancelled.
		InterpolationDialog interpolationDialog = new InterpolationDialog(this, dataLower.idLocalita, dataUpper.idLocalita, interfacciaOrario.getDatiRete().getArchi(), orarioTableModel.mapArchiUscenti, interfacciaOrario.getDatiRete().getLocalita(), orarioTableModel.tipoCodice);
		interpolationDialog.setVisible(true);
		if (interpolationDialog.getRisultato() == null) {
			return;
		}
		try {
			// The section between the two passage numbers is replaced by the dialog's result, and
			// then the table and the skipped courses are refreshed.
			interfacciaOrario.getDatiFamiglie().sostituisciTratta(idFamiglia, dataLower.passaggio, dataUpper.passaggio, interpolationDialog.getRisultato());
			orarioTableModel.fireTableDataChanged();
			corseSaltatePanel1.reset();
		} catch (ErroreRango | ErroreFamigliaNonValida ex) {
			Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
		}
	}

	final void onAllungaTDPChanged(ActionEvent evt)
	{
		// Only the model flag changes here; the box state is saved as AllungaSempreTDP on close.
		orarioTableModel.allungaTDP = jCheckBoxAllungaSempreTDP.isSelected();
	}

	final void applyTimeOffsetToDepartures(ActionEvent evt)
	{
		RoundingDialog roundingDialog = new RoundingDialog(this, testi);
		roundingDialog.setVisible(true);
		// Nothing changes unless the rounding dialog is confirmed.
		if (!roundingDialog.ok) {
			return;
		}
		try {
			// The offset is the value in the first-departure field, added with the dialog's
			// rounding to every arrival and departure; missing times are written back as null.
			int toAdd = oraParser.parse(jTextPartenzaPrimo.getText());
			for (DatiFamigliaPercorsoLocalita dataFPL : orarioTableModel.getPercorso()) {
				if (dataFPL.oraArrivo == null) {
					interfacciaOrario.getDatiFamiglie().setOraArrivo(idFamiglia, dataFPL.passaggio, (Integer) null);
				} else {
					interfacciaOrario.getDatiFamiglie().setOraArrivo(idFamiglia, dataFPL.passaggio, roundingDialog.roundSum(dataFPL.oraArrivo, toAdd));
				}
				if (dataFPL.oraPartenza == null) {
					interfacciaOrario.getDatiFamiglie().setOraPartenza(idFamiglia, dataFPL.passaggio, (Integer) null);
					continue;
				}
				// Departures go through setDepartureTime with false as the last argument and
				// arrivals through setOraArrivo; these writes are not wrapped in a change group.
				interfacciaOrario.getDatiFamiglie().setDepartureTime(idFamiglia, dataFPL.passaggio, roundingDialog.roundSum(dataFPL.oraPartenza, toAdd), false);
			}
		} catch (ErroreFamigliaNonValida ex) {
			Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
		}
	}

	final void onAllungamentiPercentualiAddChanged(ActionEvent evt)
	{
		try {
			// Ticking opens a change group and looks for any arc with a non-zero additional
			// running time.
			if (jCheckBoxAllungamentiPercentualiAdd.isSelected()) {
				interfacciaOrario.getGestoreModifiche().inizia();
				boolean nonZero = false;
				LinkedList<DatiFamigliaPercorsoLocalita> data = interfacciaOrario.getDatiFamiglie().getPercorso(idFamiglia);
				for (DatiFamigliaPercorsoLocalita dfpl : data) {
					if (dfpl.datiFamigliaPercorsoArco != null && dfpl.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale != null && dfpl.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale != 0) {
						nonZero = true;
					}
				}
				if (nonZero) {
					// If such times exist, the user must agree to set all of them to zero;
					// refusing closes the group, unticks the box and leaves the flag unchanged.
					if (Dialogs.askYesNo(this, testi.getString("OrarioTrenoTableModel.erroreAllungamentoAggiuntoNonZero"), "", Dialogs.YES_NO_OPTION_TYPE) == Dialogs.YES_RESULT) {
						for (DatiFamigliaPercorsoLocalita dfpl : data) {
							interfacciaOrario.getDatiFamiglie().setTempoAddizionale(idFamiglia, dfpl.passaggio, 0);
						}
					} else {
						interfacciaOrario.getGestoreModifiche().termina();
						jCheckBoxAllungamentiPercentualiAdd.setSelected(false);
						return;
					}
				}
				// A true return from setAllungamentiPercentualiAdd is treated as failure: the
				// zero-minimum-times error is shown and the box is unticked.
				if (interfacciaOrario.getDatiFamiglie().setAllungamentiPercentualiAdd(idFamiglia, jCheckBoxAllungamentiPercentualiAdd.isSelected())) {
					Dialogs.showMessageWithType(this, testi.getString("OrarioTrenoTableModel.erroreTempiMinimiZero"), "", Dialogs.ERROR_MESSAGE_TYPE);
					jCheckBoxAllungamentiPercentualiAdd.setSelected(false);
				}
				interfacciaOrario.getGestoreModifiche().termina();
			} else {
				// Unticking writes the flag without a change group.
				if (interfacciaOrario.getDatiFamiglie().setAllungamentiPercentualiAdd(idFamiglia, jCheckBoxAllungamentiPercentualiAdd.isSelected())) {
					Dialogs.showMessageWithType(this, testi.getString("OrarioTrenoTableModel.erroreTempiMinimiZero"), "", Dialogs.ERROR_MESSAGE_TYPE);
					jCheckBoxAllungamentiPercentualiAdd.setSelected(false);
				}
			}
			// The column layout follows the new flag; statoPercentualiAdd is updated inside
			// applyColumnMapping.
			applyColumnMapping();
		} catch (ErroreFamigliaNonValida ex) {
			Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
		}
	}

	final void onPeriodicitaChanged(ActionEvent evt)
	{
		if (!inizializzato) {
			return;
		}
		// The family's periodicity becomes a single entry from passage 1, with the service id
		// looked up by the selected description.
		LinkedList<DatiPeriodicitaFamiglia> list = new LinkedList<>();
		DatiPeriodicitaFamiglia a = new DatiPeriodicitaFamiglia();
		a.idFamiglia = idFamiglia;
		a.daPassaggio = 1;
		a.idServizio = interfacciaOrario.getDatiPeriodicita().getMappaDescrizioni().get(jComboBoxPeriodicita.getSelectedItem().toString());
		list.add(a);
		try {
			interfacciaOrario.getDatiFamiglie().setPeriodicita(list);
		} catch (ErroreFamigliaNonValida ex) {
			Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
		}
	}

	final void onNomeFamigliaChanged(ActionEvent evt)
	{
		String originalName = interfacciaOrario.getDatiFamiglie().getNome(idFamiglia);
		try {
			String actualName = jTextNomeFamiglia.getText();
			// Trimmed texts are compared, with a null stored name counting as empty, so losing
			// focus without a real change writes nothing.
			if (actualName.trim().equals(originalName == null ? "" : originalName.trim())) {
				return;
			}
			// The name is validated before it is stored; on any failure the field goes back to the
			// stored name.
			interfacciaOrario.getNameValidator().validateFamilyName(actualName);
			interfacciaOrario.getDatiFamiglie().setNome(idFamiglia, actualName);
		} catch (ErroreFamigliaNonValida | IllegalArgumentException ex) {
			jTextNomeFamiglia.setText(originalName);
			System.out.println("Errore di rinomina non gestito");
		} catch (ErroreTrenoNonValido ex) {
			jTextNomeFamiglia.setText(originalName);
			Dialogs.showMessageWithType(this, testi.getString("EditorOrario.erroreNomeFamigliaDuplicato"), "", Dialogs.ERROR_MESSAGE_TYPE);
		} catch (ErroreGenerico ex) {
			jTextNomeFamiglia.setText(originalName);
			Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
		}
	}

	void onNomeFamigliaFocusLost(FocusEvent evt)
	{
		// Losing focus runs the same check and commit.
		onNomeFamigliaChanged(null);
	}

	final void onAllungamentiObbligatoriChanged(ActionEvent evt)
	{
		try {
			// Written directly, without a change group.
			interfacciaOrario.getDatiFamiglie().setAllungamentiObbligatori(idFamiglia, jCheckBoxAllungamentiObbligatori.isSelected());
		} catch (ErroreFamigliaNonValida ex) {
			Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
		}
	}

	final void onAllungamentiCalcolatiChanged(ActionEvent evt)
	{
		try {
			// Only the flag is written; the enabled state of the percent-add box is set by the
			// constructor and by dataRefreshed.
			interfacciaOrario.getDatiFamiglie().setAllungamentiCalcolati(idFamiglia, jCheckBoxAllungamentiCalcolati.isSelected());
		} catch (ErroreFamigliaNonValida ex) {
			Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
		}
	}

	final void onAllungamentiSuppChanged(ActionEvent evt)
	{
		try {
			// Ticking first asks the user to confirm the deprecated option; refusing unticks the
			// box without opening a change group.
			if (jCheckBoxAllungamentiPercentualiSupp.isSelected()) {
				if (Dialogs.askYesNo(this, testi.getString("OrarioTrenoTableModel.funzionalitaDeprecataAllungamenti"), "", Dialogs.YES_NO_OPTION_TYPE) == Dialogs.YES_RESULT) {
					interfacciaOrario.getGestoreModifiche().inizia();
					boolean nonZero = false;
					LinkedList<DatiFamigliaPercorsoLocalita> data = interfacciaOrario.getDatiFamiglie().getPercorso(idFamiglia);
					// The same zero check as for additional times, applied to each arc's
					// supplementary running time.
					for (DatiFamigliaPercorsoLocalita dfpl : data) {
						if (dfpl.datiFamigliaPercorsoArco != null && dfpl.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare != null && dfpl.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare != 0) {
							nonZero = true;
						}
					}
					if (nonZero) {
						if (Dialogs.askYesNo(this, testi.getString("OrarioTrenoTableModel.erroreAllungamentoSupplementareNonZero"), "", Dialogs.YES_NO_OPTION_TYPE) == Dialogs.YES_RESULT) {
							for (DatiFamigliaPercorsoLocalita dfpl : data) {
								interfacciaOrario.getDatiFamiglie().setTempoSupplementare(idFamiglia, dfpl.passaggio, 0);
							}
						} else {
							interfacciaOrario.getGestoreModifiche().termina();
							jCheckBoxAllungamentiPercentualiSupp.setSelected(false);
							return;
						}
					}
					// A true return is treated as failure, as for the percent-add flag.
					if (interfacciaOrario.getDatiFamiglie().setAllungamentiPercentualiSupp(idFamiglia, jCheckBoxAllungamentiPercentualiSupp.isSelected())) {
						Dialogs.showMessageWithType(this, testi.getString("OrarioTrenoTableModel.erroreTempiMinimiZero"), "", Dialogs.ERROR_MESSAGE_TYPE);
						jCheckBoxAllungamentiPercentualiSupp.setSelected(false);
					}
					interfacciaOrario.getGestoreModifiche().termina();
				} else {
					jCheckBoxAllungamentiPercentualiSupp.setSelected(false);
					return;
				}
			} else {
				if (interfacciaOrario.getDatiFamiglie().setAllungamentiPercentualiSupp(idFamiglia, jCheckBoxAllungamentiPercentualiSupp.isSelected())) {
					Dialogs.showMessageWithType(this, testi.getString("OrarioTrenoTableModel.erroreTempiMinimiZero"), "", Dialogs.ERROR_MESSAGE_TYPE);
					jCheckBoxAllungamentiPercentualiSupp.setSelected(false);
				}
			}
			applyColumnMapping();
		} catch (ErroreFamigliaNonValida ex) {
			Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
		}
	}

	final void onNumeroPrimoTrenoChanged(ActionEvent evt)
	{
		// Empty or non-numeric text gives null, which clears the first train number.
		Integer nPrimo = null;
		try {
			nPrimo = Integer.parseInt(jTextNumeroPrimoTreno.getText());
		} catch (NumberFormatException ex) {
		}
		try {
			interfacciaOrario.getDatiFamiglie().setNumeroPrimoTreno(idFamiglia, nPrimo);
			// When shift or step is unset in the family, the values shown in their fields (the
			// defaults, after a refresh) are stored too; exceptions from those handlers are caught
			// here.
			if (interfacciaOrario.getDatiFamiglie().getShiftSimmetrico(idFamiglia) == null) {
				try {
					onShiftSimmetricoChanged(null);
				} catch (Exception ex) {
				}
			}
			if (interfacciaOrario.getDatiFamiglie().getStepSomma(idFamiglia) == null) {
				try {
					onStepSommaChanged(null);
				} catch (Exception ex) {
				}
			}
		} catch (ErroreFamigliaNonValida | ErroreTrenoNonValido ex) {
			Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
		}
	}

	void onNumeroPrimoTrenoFocusLost(FocusEvent evt)
	{
		onNumeroPrimoTrenoChanged(null);
	}

	final void onShiftSimmetricoChanged(ActionEvent evt)
	{
		Integer newValue = null;
		try {
			// As for the first number, unparsable text stores null.
			newValue = Integer.parseInt(jTextShiftSimmetrico.getText());
		} catch (NumberFormatException ex) {
		}
		try {
			interfacciaOrario.getDatiFamiglie().setShiftSimmetrico(idFamiglia, newValue);
		} catch (ErroreFamigliaNonValida | ErroreTrenoNonValido ex) {
			Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
		}
	}

	void onShiftSimmetricoFocusLost(FocusEvent evt)
	{
		onShiftSimmetricoChanged(null);
	}

	final void onStepSommaChanged(ActionEvent evt)
	{
		Integer newValue = null;
		try {
			newValue = Integer.parseInt(jTextStepSomma.getText());
		} catch (NumberFormatException ex) {
		}
		try {
			interfacciaOrario.getDatiFamiglie().setStepSomma(idFamiglia, newValue);
		} catch (ErroreFamigliaNonValida | ErroreTrenoNonValido ex) {
			Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
		}
	}

	void onStepSommaFocusLost(FocusEvent evt)
	{
		onStepSommaChanged(null);
	}

	final void onVisualizzazioneTrenoChanged(ActionEvent evt)
	{
		// Train view enables the list and shows the train chosen in it; timetable view disables
		// the list and shows the family timetable.
		if (jRadioButtonVisualizzaTreno.isSelected()) {
			jListTreniFamiglia.setEnabled(true);
			TrenoRiferimento idTreno = interfacciaOrario.getDatiTreni().getTreno(jListTreniFamiglia.getSelectedValue());
			orarioTableModel.setIdOrarioTrenoVisualizzato(idTreno);
		} else {
			jListTreniFamiglia.setEnabled(false);
			orarioTableModel.setIdOrarioTrenoVisualizzato((TrenoRiferimento) null);
		}
	}

	final void onVisualizzazioneToggled(ActionEvent evt)
	{
		onVisualizzazioneTrenoChanged(null);
	}

	void onTrenoSelected(ListSelectionEvent evt)
	{
    	// A disabled list means timetable view, so selection events then clear the displayed
    	// train; the title then shows the train number or the family name.
    	if (jListTreniFamiglia.isEnabled()) {
    		TrenoRiferimento idTreno = interfacciaOrario.getDatiTreni().getTreno(jListTreniFamiglia.getSelectedValue());
    		orarioTableModel.setIdOrarioTrenoVisualizzato(idTreno);
    	} else {
    		orarioTableModel.setIdOrarioTrenoVisualizzato((TrenoRiferimento) null);
    	}
    	updateTitle();
	}

	final void removeCoursesAfterSelection(ActionEvent evt)
	{
		int[] rows = this.jTableOrarioFamiglia.getSelectedRows();
		if (rows.length == 0) {
			return;
		}
		int nString = 0;
		// Row r holds passage r+1, so the passages after the last selected row run from rowMax+2
		// to the row count, and only non-interpolated ones are counted. Example: with 10 rows and
		// row 6 last selected, passages 8 to 10 are checked, and if none is interpolated the last
		// passage is removed three times.
		int rowMax = rows[rows.length - 1];
		int nMax = jTableOrarioFamiglia.getRowCount();
		try {
			for (int i = rowMax + 2; i <= nMax; i++) {
				if (!interfacciaOrario.getDatiFamiglie().isPassaggioInterpolato(idFamiglia, i)) {
					nString++;
				}
			}
			// All removals form one change group.
			interfacciaOrario.getGestoreModifiche().inizia();
			for (int i = 0; i < nString; i++) {
				interfacciaOrario.getDatiFamiglie().rimuoviUltimoPassaggio(idFamiglia);
			}
			interfacciaOrario.getGestoreModifiche().termina();
			corseSaltatePanel1.reset();
		} catch (ErroreParametro | ErroreFamigliaNonValida ex) {
			Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
		}
	}

	final void removeCoursesBeforeSelection(ActionEvent evt)
	{
		int[] rows = this.jTableOrarioFamiglia.getSelectedRows();
		if (rows.length == 0) {
			return;
		}
		int nString = 0;
		// Passages 1 to rowMin are the rows above the first selected one. Example: with row 3
		// first selected, passages 1 to 3 are checked and the first passage is removed once for
		// each non-interpolated one, in one change group.
		int rowMin = rows[0];
		try {
			for (int i = 1; i < rowMin + 1; i++) {
				if (!interfacciaOrario.getDatiFamiglie().isPassaggioInterpolato(idFamiglia, i)) {
					nString++;
				}
			}
			interfacciaOrario.getGestoreModifiche().inizia();
			for (int i = 0; i < nString; i++) {
				interfacciaOrario.getDatiFamiglie().rimuoviPrimoPassaggio(idFamiglia);
			}
			interfacciaOrario.getGestoreModifiche().termina();
		} catch (ErroreParametro | ErroreFamigliaNonValida ex) {
			Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
		}
	}

	final void onCollezioneChanged(ActionEvent evt)
	{
		if (!inizializzato) {
			return;
		}
		if (jComboBoxCollezione.getSelectedItem() == null) {
			return;
		}
		// Every collection whose description equals the selected text is written, so with
		// duplicate descriptions the last one in map order remains.
		for (DatiCollezione d : interfacciaOrario.getCompositionStore().getCollections().values()) {
			if (d.descrizione.equals(jComboBoxCollezione.getSelectedItem().toString())) {
				try {
					interfacciaOrario.getDatiFamiglie().setCollezione(idFamiglia, d.idCollezione);
				} catch (ErroreFamigliaNonValida ex) {
					Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
				}
			}
		}
	}

	final void onClassificaChanged(ActionEvent evt)
	{
		if (!inizializzato) {
			return;
		}
		// The flag is cleared around the write so that combo events fired while it is processed do
		// not re-enter these handlers.
		inizializzato = false;
		String description = jComboClassifica.getSelectedItem().toString();
		// The category is looked up by its description under the model's code type.
		IDatiCategoriaTreno dct = interfacciaOrario.getAnagrafiche().getCategorieTreno().cercaPerDescrizione(orarioTableModel.tipoCodice, description);
		try {
			interfacciaOrario.getDatiFamiglie().setCategoria(idFamiglia, dct.getID());
		} catch (ErroreFamigliaNonValida ex) {
			Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
		}
		inizializzato = true;
	}

	final void onGestoreChanged(ActionEvent evt)
	{
		if (!inizializzato) {
			return;
		}
		inizializzato = false;
		String description = jComboGestore.getSelectedItem().toString();
		DescrizioneColorata nomeTipo = datiGestori.findByCodiceDescrizione(orarioTableModel.tipoCodice, description);
		try {
			// No match, as with the blank first item, clears the manager.
			if (nomeTipo == null) {
				interfacciaOrario.getDatiFamiglie().setGestore(idFamiglia, (Integer) null);
			} else {
				interfacciaOrario.getDatiFamiglie().setGestore(idFamiglia, nomeTipo.getID());
			}
		} catch (ErroreFamigliaNonValida ex) {
			Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
		}
		inizializzato = true;
	}

	final void onMicroCalculatorRequested(ActionEvent evt)
	{
		// Preconditions, in order: the button is visible (rights), the route has at least two
		// passages, the family has composition changes, and its state is not
		// RTCState.UNCALCULABLE.
		if (!jButtonMicro.isVisible()) {
			return;
		}
		if (orarioTableModel.getPercorso().size() < 2) {
			return;
		}
		if (this.interfacciaOrario.getDatiFamiglie().getCambiComposizione(idFamiglia).isEmpty()) {
			Dialogs.showMessageWithType(this, this.testi.getString("EditorOrario.mancanzaComposizione"), "", Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}
		if (TrilogyManager.getRTCState(this.interfacciaOrario, idFamiglia) == RTCState.UNCALCULABLE) {
			Dialogs.showMessage(this, this.testi.getString("EditorOrario.statoRTCNonCalcolabileGruppo"), Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}
		// The calculator window is reused while it is displayable; after disposal a new one is
		// built.
		if (calcolatoreTempoPercorrenzaMicro == null || !calcolatoreTempoPercorrenzaMicro.isDisplayable()) {
			calcolatoreTempoPercorrenzaMicro = new CalcolatoreTempoPercorrenzaMicro(trenoBase, orarioTableModel.tipoCodice);
		}
		// The calculator is shown only when inizializza accepts the family.
		if (calcolatoreTempoPercorrenzaMicro.inizializza(idFamiglia)) {
			calcolatoreTempoPercorrenzaMicro.setVisible(true);
		}
	}

	final void editDeviazioni(ActionEvent evt)
	{
		// Edits the family's RTF text in a dialog and stores whatever it returns after closing; a
		// null result clears the text.
		byte[] rtf = interfacciaOrario.getDatiFamiglie().getTestoRtf(idFamiglia);
		SimpleRtfEditDialog srt = new SimpleRtfEditDialog(this, rtf);
		srt.setVisible(true);
		byte[] newRtf = srt.getRtfData();
		try {
			if (newRtf == null) {
				interfacciaOrario.getDatiFamiglie().setTestoRtf(idFamiglia, (byte[]) null);
			} else {
				interfacciaOrario.getDatiFamiglie().setTestoRtf(idFamiglia, newRtf);
			}
		} catch (ErroreFamigliaNonValida ex) {
		}
	}

	final void adjustCadenzaToHour(ActionEvent evt)
	{
		try {
			// The first backward departure becomes the next cadence multiple above the first
			// forward departure, minus the route duration, and the backward course count is set to
			// the forward one. Example: forward at 25800 with cadence 3600 gives div 600, qnt1
			// 25200, qnt2 3000 and a sum of 28800; with a duration of 2700 the backward start is
			// 26100. If the forward time is already a multiple, div is 0 and the sum is one full
			// cadence later.
			int nTra = interfacciaOrario.getDatiFamiglie().getPartenzaPrimo(idFamiglia);
			int nCorse = interfacciaOrario.getDatiFamiglie().getNumeroCorse(idFamiglia);
			int tra = interfacciaOrario.getDatiFamiglie().getCadenza(idFamiglia);
			int div = nTra % tra;
			int qnt1 = nTra - div;
			int qnt2 = Math.abs(tra - div);
			try {
				interfacciaOrario.getDatiFamiglie().setPartenzaPrimoSimmetrico(idFamiglia, qnt1 + qnt2 - interfacciaOrario.getDatiFamiglie().getDurataPercorso(idFamiglia));
				interfacciaOrario.getDatiFamiglie().setNumeroCorseSimmetrico(idFamiglia, nCorse);
			} catch (ErroreParametro | ErroreFamigliaNonValida | ErroreTrenoNonValido ex) {
				Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
			}
		} catch (NumberFormatException ex) {
		}
	}

	final void onPartenzaSimmetricoChanged(ActionEvent evt)
	{
		int read = interfacciaOrario.getDatiFamiglie().getPartenzaPrimoSimmetrico(idFamiglia);
		try {
			int set = oraParser.parse(jTextPartenzaPrimoSimmetrico.getText());
			// Writes only when the parsed time differs; unparsable text leaves the stored value,
			// and this field is not reformatted here.
			if (set != read) {
				try {
					interfacciaOrario.getDatiFamiglie().setPartenzaPrimoSimmetrico(idFamiglia, set);
				} catch (ErroreParametro | ErroreFamigliaNonValida ex) {
					Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
				}
			}
		} catch (NumberFormatException | NullPointerException ex) {
		}
	}

	void onPartenzaSimmetricoFocusLost(FocusEvent evt)
	{
		onPartenzaSimmetricoChanged(null);
	}

	final void onPartenzaPrimoChanged(ActionEvent evt) {
		int read = interfacciaOrario.getDatiFamiglie().getPartenzaPrimo(idFamiglia);
		try {
			int set = oraParser.parse(jTextPartenzaPrimo.getText());
			if (set != read) {
				try {
					interfacciaOrario.getDatiFamiglie().setPartenzaPrimo(idFamiglia, set);
				} catch (ErroreParametro | ErroreFamigliaNonValida ex) {
					Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
				}
			}
		} catch (NumberFormatException | NullPointerException ex) {
		}
		// The field is always reformatted from the stored value, so rejected or unparsable input
		// is replaced by what is stored.
		jTextPartenzaPrimo.setText(oraParser.format(interfacciaOrario.getDatiFamiglie().getPartenzaPrimo(idFamiglia)));
	}

	void onPartenzaPrimoFocusLost(FocusEvent evt)
	{
		onPartenzaPrimoChanged(null);
	}

	final void onCorseSimmetricoChanged(ActionEvent evt)
	{
		int read = interfacciaOrario.getDatiFamiglie().getNumeroCorseSimmetrico(idFamiglia);
		try {
			int set = Integer.parseInt(jTextCorseSimmetrico.getText());
			try {
				// Written only when the value differs; the backward last departure is recomputed
				// in every case.
				if (set != read) {
					interfacciaOrario.getDatiFamiglie().setNumeroCorseSimmetrico(idFamiglia, set);
					read = set;
				}
			} catch (ErroreFamigliaNonValida | ErroreTrenoNonValido ex) {
				Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
			}
		} catch (NumberFormatException ex) {
		}
		updateUltimaPartenzaSimmetrico();
	}

	private void updateUltimaPartenzaSimmetrico() {
		Integer corse = interfacciaOrario.getDatiFamiglie().getNumeroCorseSimmetrico(idFamiglia);
		String lastPassageTime = "";
		Integer cadenza = interfacciaOrario.getDatiFamiglie().getCadenza(idFamiglia);
		Integer depTimeSimmetri = interfacciaOrario.getDatiFamiglie().getPartenzaPrimoSimmetrico(idFamiglia);
		// The last backward departure is first + cadence × (courses − 1); any missing value or a
		// course count of 0 or less leaves the field empty. Example: start 21600, cadence 1800 and
		// 5 courses give 28800, shown as 08:00:00.
		if (corse != null && cadenza != null && depTimeSimmetri != null && corse > 0) {
			int lastPass = depTimeSimmetri + cadenza * (corse - 1);
			TimeFormatter formatter = new TimeFormatter("HH:mm:ss");
			lastPassageTime = formatter.formatSecondOfDay(lastPass);
		}
		jTextFieldPartenzaUltimoSimmetrico.setText(lastPassageTime);
	}

	void onCorseSimmetricoFocusLost(FocusEvent evt)
	{
		onCorseSimmetricoChanged(null);
	}

	final void onCorseChanged(ActionEvent evt)
	{
		int read = interfacciaOrario.getDatiFamiglie().getNumeroCorse(idFamiglia);
		try {
			int set = Integer.parseInt(jTextCorse.getText());
			try {
				if (set != read) {
					interfacciaOrario.getDatiFamiglie().setNumeroCorse(idFamiglia, set);
					read = set;
				}
			} catch (ErroreFamigliaNonValida | ErroreTrenoNonValido ex) {
				Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
			}
		} catch (NumberFormatException ex) {
		}
		// The field and the forward last departure are refreshed from the stored count.
		jTextCorse.setText(interfacciaOrario.getDatiFamiglie().getNumeroCorse(idFamiglia).toString());
		updateUltimaPartenza();
	}

	private void updateUltimaPartenza() {
		Integer corse = interfacciaOrario.getDatiFamiglie().getNumeroCorse(idFamiglia);
		String lastPassageTime = "";
		Integer cadenza = interfacciaOrario.getDatiFamiglie().getCadenza(idFamiglia);
		Integer depTimeForward = interfacciaOrario.getDatiFamiglie().getPartenzaPrimo(idFamiglia);
		// Same rule as the backward one: a start of 25200 with cadence 3600 and 3 courses gives
		// 32400, shown as 09:00:00.
		if (corse != null && cadenza != null && depTimeForward != null && corse > 0) {
			int lastPass = depTimeForward + cadenza * (corse - 1);
			TimeFormatter formatter = new TimeFormatter("HH:mm:ss");
			lastPassageTime = formatter.formatSecondOfDay(lastPass);
		}
		jTextFieldPartenzaUltimo.setText(lastPassageTime);
	}

	void onCorseFocusLost(FocusEvent evt)
	{
		onCorseChanged(null);
	}

	final void onCadenzaChanged(ActionEvent evt)
	{
		int read = interfacciaOrario.getDatiFamiglie().getCadenza(idFamiglia);
		try {
			// Cadence is typed as whole seconds; the field is refreshed from the stored cadence,
			// so bad input reverts, and the last-departure fields are not recomputed here.
			int set = Integer.parseInt(jTextCadenza.getText());
			try {
				if (set != read) {
					interfacciaOrario.getDatiFamiglie().setCadenza(idFamiglia, set);
				}
			} catch (ErroreFamigliaNonValida | ErroreParametro ex) {
				Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
			}
		} catch (NumberFormatException ex) {
		}
		jTextCadenza.setText(interfacciaOrario.getDatiFamiglie().getCadenza(idFamiglia).toString());
	}

	void onCadenzaFocusLost(FocusEvent evt)
	{
		onCadenzaChanged(null);
	}

	final void removeColor(ActionEvent evt)
	{
		try {
			interfacciaOrario.getDatiFamiglie().setColore(idFamiglia, (Color) null);
		} catch (ErroreFamigliaNonValida ex) {
			// If the family rejects the change, the display keeps the old colour.
			return;
		}
		this.aggiornaColore((Color) null);
	}

	void onColorPanelClicked(MouseEvent evt)
	{
		// The chooser starts from the stored colour, and a null result means it was cancelled; the
		// panel itself is repainted by aggiornaColore in dataRefreshed.
		Color newColor = JColorChooser.showDialog(this, testi.getString("EditorOrario.scegliColore"), interfacciaOrario.getDatiFamiglie().getColore(idFamiglia));
		if (newColor != null) {
			try {
				interfacciaOrario.getDatiFamiglie().setColore(idFamiglia, newColor);
			} catch (ErroreFamigliaNonValida ex) {
			}
		}
	}

	final void refreshColorRows(ActionEvent evt)
	{
		// Clears the colours of the selected course rows.
		coloriTM.clearColors(jTableColoriCorse.getSelectedRows());
	}

	void onColorTableClicked(MouseEvent evt)
	{
		// Only left clicks on view column 1 open the chooser.
		if (evt.getButton() != MouseEvent.BUTTON1) {
			return;
		}
		int col = jTableColoriCorse.columnAtPoint(evt.getPoint());
		if (col != 1) return;
		Integer index = null;
		// With no selection, only the clicked row is used; otherwise the chooser starts from the
		// first selected row's colour and the result goes to every selected row. Example: with
		// rows 2 and 5 selected, a click on row 7 colours rows 2 and 5.
		if (jTableColoriCorse.getSelectedRow() < 0) index = jTableColoriCorse.rowAtPoint(evt.getPoint());
		Color newColor = JColorChooser.showDialog(this, testi.getString("EditorOrario.scegliColore"), (Color) coloriTM.getValueAt(index != null ? index : jTableColoriCorse.getSelectedRow(), col));
		if (newColor != null) {
			int[] rows = jTableColoriCorse.getSelectedRows();
			if (index != null) rows = new int[] { index };
			coloriTM.setColors(newColor, rows);
		}
	}

	void onTableKeyReleased(KeyEvent evt)
	{
		// Keyboard counterpart of the left-click update of the current row for the skipped
		// courses.
		if (jTableOrarioFamiglia.getSelectedRowCount() == 1) {
			corseSaltatePanel1.setCurrentRow(jTableOrarioFamiglia.getSelectedRow());
		}
	}

	final void applyMicroRT(ActionEvent evt)
	{
		// The last argument is false here and true in applyMicroTT; applica() runs straight away.
		new SingleTrainGroupMicroRTCalculator(this, trenoBase, interfacciaOrario, orarioTableModel.tipoCodice, this.idFamiglia, false).applica();
	}

	final void applyMicroTT(ActionEvent evt)
	{
		new SingleTrainGroupMicroRTCalculator(this, trenoBase, interfacciaOrario, orarioTableModel.tipoCodice, this.idFamiglia, true).applica();
	}

	final void pushPath(ActionEvent evt)
	{
		// Each selected row, in ascending order, becomes a PathLocation built from the route
		// passage at that index, and the list goes to trenoBase.refreshPaths.
		List<PathLocation> passaggi = new ArrayList<>();
		for (int i : jTableOrarioFamiglia.getSelectedRows()) {
			passaggi.add(new PathLocation(orarioTableModel.getPercorso().get(i)));
		}
		trenoBase.refreshPaths(passaggi);
	}

	void onAllungamentoTotaleSelected(ItemEvent evt)
	{
		// Both radio buttons recompute the totals; a switch fires a deselect on one button and a
		// select on the other, so the totals are computed twice.
		orarioTableModel.updateTotals();
	}

	void onAllungamentoMinimoSelected(ItemEvent evt)
	{
		orarioTableModel.updateTotals();
	}

	final void renumberInterpolatedRows(ActionEvent evt)
	{
		if (righeSelezionateAlClick != null && !righeSelezionateAlClick.isEmpty()) {
			interfacciaOrario.getGestoreModifiche().inizia();
			for (int i : righeSelezionateAlClick) {
				// Writes the bare passage number, row + 1 (for example "5" for row 4), into column
				// 0 of each stored row, in one change group.
				orarioTableModel.setValueAt(i + 1 + "", i, 0);
			}
			interfacciaOrario.getGestoreModifiche().termina();
		}
		jPopupMenuInterpolazioni.setVisible(false);
		righeSelezionateAlClick = null;
	}

	final void markTransitRows(ActionEvent evt)
	{
		if (righeSelezionateAlClick != null && !righeSelezionateAlClick.isEmpty()) {
			interfacciaOrario.getGestoreModifiche().inizia();
			for (int i : righeSelezionateAlClick) {
				DatiFamigliaPercorsoLocalita dfpl = interfacciaOrario.getDatiFamiglie().getPercorso(idFamiglia).get(i);
				// Only non-interpolated transit rows get the number followed by " *", for example
				// "5 *" for row 4.
				if (!dfpl.orarioInterpolato && dfpl.tipoPassaggio.isTransito()) {
					orarioTableModel.setValueAt(i + 1 + " *", i, 0);
				}
			}
			interfacciaOrario.getGestoreModifiche().termina();
		}
		jPopupMenuInterpolazioni.setVisible(false);
		righeSelezionateAlClick = null;
	}

	final void resetCourseCount(ActionEvent evt)
	{
		try {
			// Calls aggiungiCorsaInizio, then refreshes the course count and last-departure fields
			// even after an error.
			interfacciaOrario.getDatiFamiglie().aggiungiCorsaInizio(idFamiglia);
		} catch (ErroreFamigliaNonValida | ErroreTrenoNonValido ex) {
			Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
		}
		jTextCorse.setText(interfacciaOrario.getDatiFamiglie().getNumeroCorse(idFamiglia).toString());
		updateUltimaPartenza();
	}

	void onComposizioniTableClicked(MouseEvent evt) {
		int col = jTableComposizioniTreno.columnAtPoint(evt.getPoint());
		// Column 2 is a view index; the selected row goes through the sorter to reach the model's
		// train.
		if (evt.getButton() == MouseEvent.BUTTON1 && col == 2) {
			int rowSelezionata = jTableComposizioniTreno.getSelectedRow();
			TrenoRiferimento idTreno = composizioniTreniTableModel.getTrainAt(jTableComposizioniTreno.convertRowIndexToModel(rowSelezionata));
			if (editorCambiComposizione != null) {
				// Trains are compared by reference: if the same object is still on screen, its
				// editor is brought to the front; any other editor is disposed.
				if (editorCambiComposizione.isVisible() && editorCambiComposizione.getTreno() == idTreno) {
					editorCambiComposizione.toFront();
					return;
				}
				editorCambiComposizione.dispose();
			}
			// A new editor opens only when the train's composition is modifiable; otherwise no
			// editor is kept.
			if (interfacciaOrario.getDatiTreni().isComposizioneModificabile(idTreno)) {
				editorCambiComposizione = new CompositionChangeEditor(this.testi, this.trenoBase, this.orarioTableModel.tipoCodice, idTreno);
				editorCambiComposizione.setVisible(true);
			} else {
				editorCambiComposizione = null;
			}
			return;
		}
		// A right click on column 2 sets one composition on all selected trains. Descriptions are
		// sorted case-insensitively with "-" first, and the chosen text is matched back to a
		// composition, with the last match winning; "-" matches none unless a composition has that
		// description, so null is written.
		if (evt.getButton() == MouseEvent.BUTTON3 && col == 2) {
			List<IDatiComposizione> names = interfacciaOrario.getAnagrafiche().getComposizioni().getElenco();
			LinkedList<String> options = new LinkedList<>();
			for (IDatiComposizione cn : names) {
				options.add(cn.getDescrizione(orarioTableModel.tipoCodice));
			}
			Collections.sort(options, String.CASE_INSENSITIVE_ORDER);
			options.addFirst("-");
			Object sel = Dialogs.askOption(this, testi.getString("EditorOrario.composizioni"), "", Dialogs.QUESTION_MESSAGE_TYPE, null, options.toArray(), options.get(0));
			if (sel == null) {
				return;
			}
			String selString = sel.toString();
			IDatiComposizione compSelez = null;
			for (IDatiComposizione cn : names) {
				if (Objects.equals(cn.getDescrizione(orarioTableModel.tipoCodice), selString)) {
					compSelez = cn;
				}
			}
			// A set removes duplicate trains; all writes form one change group.
			Set<TrenoRiferimento> listaTreni = new HashSet<>();
			for (int i : jTableComposizioniTreno.getSelectedRows()) {
				listaTreni.add(composizioniTreniTableModel.getTrainAt(jTableComposizioniTreno.convertRowIndexToModel(i)));
			}
			try {
				interfacciaOrario.getGestoreModifiche().inizia();
				for (TrenoRiferimento idTreno : listaTreni) {
					interfacciaOrario.getDatiTreni().setComposizione(idTreno, compSelez);
				}
				interfacciaOrario.getGestoreModifiche().termina();
			} catch (ErroreFamigliaNonValida ex) {
				Dialogs.showMessageWithType(null, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
			}
		}
	}

    final void editSelectedColors(ActionEvent evt)
    {
    	// The chooser starts with no colour; with no rows selected, an empty row array is passed.
    	Color newColor = JColorChooser.showDialog(this, testi.getString("EditorOrario.scegliColore"), null);
		if (newColor != null) {
			int[] rows = jTableColoriCorse.getSelectedRows();
			coloriTM.setColors(newColor, rows);
		}
    }

	final void onServiceCodeChanged(ActionEvent evt)
	{
		String newValue = jTextFieldServiceCode.getText();
		// The field shows the summary from computeServiceCode, so leaving it unchanged, including
		// a "<A, B>" summary, writes nothing.
		if (newValue.equals(computeServiceCode())) {
			return;
		}
		// An empty field clears the code.
		if (newValue.isEmpty()) {
			newValue = null;
		}
		interfacciaOrario.getGestoreModifiche().inizia();
		// The forward and inverse codes of every passage get the same value, in one change group.
		for (DatiFamigliaPercorsoLocalita data : interfacciaOrario.getDatiFamiglie().getPercorso(idFamiglia)) {
			interfacciaOrario.getDatiFamiglie().setServiceCode(idFamiglia, data.passaggio, newValue);
			interfacciaOrario.getDatiFamiglie().setServiceCodeInverso(idFamiglia, data.passaggio, newValue);
		}
		interfacciaOrario.getGestoreModifiche().termina();
	}

	void onServiceCodeFocusLost(FocusEvent evt)
	{
		onServiceCodeChanged(null);
	}

	final void openComposizioneEditor(ActionEvent evt)
	{
		// Runs only when the button is enabled and this window is active; an empty route is
		// reported instead.
		if (!jButtonComposizioni.isEnabled()) {
			return;
		}
		if (!isActive()) {
			return;
		}
		if (orarioTableModel.getPercorso().isEmpty()) {
			Dialogs.showMessageWithType(this, testi.getString("EditorOrario.percorsoVuoto"), testi.getString("EditorOrario.errore"), Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}
		// A new family composition editor is built on each call.
		editorCambioComposizione = new FamilyCompositionEditor(testi, this.trenoBase, this.orarioTableModel.tipoCodice, this.idFamiglia);
		editorCambioComposizione.setVisible(true);
	}

	/**
	 * Rebuilds the route table's columns for the current display flags, keeping one saved layout
	 * per combination of flags.
	 */
	private void applyColumnMapping() {
		// First half: the key is built from the flags the current layout was made for, that is
		// visualizzaArchi and the stato fields before they are updated.
		Set<String> mappingSet = new HashSet<>();
		if (orarioTableModel.visualizzaArchi) {
			mappingSet.add("Archi");
		}
		if (statoPercentualiAdd) {
			mappingSet.add("AllungamentiPercentualiAdd");
		}
		if (statoPercentualiSupp) {
			mappingSet.add("AllungamentiPercentualiSupp");
		}
		// Column order comes from saveLayout and widths are keyed by position; both are stored
		// under that key.
		Map<String, Integer> state = columnModel.saveLayout();
		Map<Integer, Integer> widths = new HashMap<>();
		for (int i = 0; i < columnModel.getColumnCount2(true); i++) {
			widths.put(i, columnModel.getColumnAt(i, true).getWidth());
		}
		gestoreMappingColonne.store(mappingSet, state, widths);
		// Next the flags are taken from the widgets, the table structure is rebuilt and the cell
		// editors are set again on the new columns.
		orarioTableModel.visualizzaArchi = jRadioButtonArchi.isSelected();
		statoPercentualiAdd = jCheckBoxAllungamentiPercentualiAdd.isSelected();
		statoPercentualiSupp = jCheckBoxAllungamentiPercentualiSupp.isSelected();
		orarioTableModel.fireTableStructureChanged();
		applyCellEditors();
		try {
			// Second half: the layout stored under the new key is restored. Example: switching
			// from line to arc view stores the layout under the empty set and restores the one
			// stored under {Archi}; exceptions here are caught and the columns keep the rebuilt
			// layout.
			mappingSet = new HashSet<>();
			if (orarioTableModel.visualizzaArchi) {
				mappingSet.add("Archi");
			}
			if (jCheckBoxAllungamentiPercentualiAdd.isSelected()) {
				mappingSet.add("AllungamentiPercentualiAdd");
			}
			if (jCheckBoxAllungamentiPercentualiSupp.isSelected()) {
				mappingSet.add("AllungamentiPercentualiSupp");
			}
			columnModel.restoreLayout(gestoreMappingColonne.getNameMapping(mappingSet, columnModel.saveLayout()));
			Map<Integer, Integer> newWidths = gestoreMappingColonne.getIndexMapping(mappingSet, columnModel.saveLayout());
			for (int i = 0; i < columnModel.getColumnCount2(true); i++) {
				TableColumn col = columnModel.getColumnAt(i, true);
				if (col != null) {
					col.setPreferredWidth(newWidths.get(i));
				}
			}
		} catch (Exception ex) {
		}
	}

	private void applyCellEditors() {
		// One combo-box editor is shared by the listed view columns: 0 to 4, 7 and 8 in arc view,
		// and 0 to 3, 6 and 7 in line view.
		AutoComboBox cb = new AutoComboBox(new LinkedList<>());
		AutoComboCellEditor cellEditor = new AutoComboCellEditor(cb);
		try {
			if (orarioTableModel.visualizzaArchi) {
				jTableOrarioFamiglia.getColumnModel().getColumn(0).setCellEditor(cellEditor);
				jTableOrarioFamiglia.getColumnModel().getColumn(1).setCellEditor(cellEditor);
				jTableOrarioFamiglia.getColumnModel().getColumn(2).setCellEditor(cellEditor);
				jTableOrarioFamiglia.getColumnModel().getColumn(3).setCellEditor(cellEditor);
				jTableOrarioFamiglia.getColumnModel().getColumn(4).setCellEditor(cellEditor);
				jTableOrarioFamiglia.getColumnModel().getColumn(7).setCellEditor(cellEditor);
				jTableOrarioFamiglia.getColumnModel().getColumn(8).setCellEditor(cellEditor);
			} else {
				jTableOrarioFamiglia.getColumnModel().getColumn(0).setCellEditor(cellEditor);
				jTableOrarioFamiglia.getColumnModel().getColumn(1).setCellEditor(cellEditor);
				jTableOrarioFamiglia.getColumnModel().getColumn(2).setCellEditor(cellEditor);
				jTableOrarioFamiglia.getColumnModel().getColumn(3).setCellEditor(cellEditor);
				jTableOrarioFamiglia.getColumnModel().getColumn(6).setCellEditor(cellEditor);
				jTableOrarioFamiglia.getColumnModel().getColumn(7).setCellEditor(cellEditor);
			}
		} catch (ArrayIndexOutOfBoundsException ex) {
		}
		// The model gets the same editor as its cell listener.
		orarioTableModel.setCellListener(cellEditor);
	}

	private boolean showOrarioDialog() {
		// Shows the save result through SaveFeedback and returns true in every case.
		SaveFeedback.showSaveResult(interfacciaOrario, this);
		return true;
	}

	@Override
	public void print() {
	}

	private boolean hasValidNomeFamiglia() {
		// Checks the text in the name field, not the stored name.
		return DefaultNameValidator.isValidName(jTextNomeFamiglia.getText());
	}

	/*
	 * Metodo "entry point" comune all'action ed ai bottoni.
	 */
	@Override
	public void save() {
		// Checks, in order: more than one passage, a valid name in the field, then the window
		// being active or the save button enabled; the first failing check stops the save.
		if (interfacciaOrario.getDatiFamiglie().getPercorso(idFamiglia).size() <= 1) {
			Dialogs.showMessageWithType(this, testi.getString("EditorOrarioFamiglia.famigliaTroppoCortaMessaggioSalva"), testi.getString("EditorOrarioFamiglia.famigliaTroppoCortaTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}
		if (!hasValidNomeFamiglia()) {
			Dialogs.showMessageWithType(this, testi.getString("EditorOrarioFamiglia.nomeFamigliaInvalidoMessaggioSalva"), testi.getString("EditorOrarioFamiglia.nomeFamigliaInvalidoTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}
		if (!isActive() && !jButtonSalva.isEnabled()) {
			return;
		}
		showOrarioDialog();
	}

	@Override
	public void close() {
		// The result of confirmAndClose is dropped.
		confirmAndClose();
	}

	public void selezionaTreno(TrenoRiferimento id) {
		if (id != null) {
			// A train of another family is rejected with IllegalArgumentException.
			if (id.getIDFamiglia() != this.idFamiglia) {
				throw new IllegalArgumentException("Il treno non fa parte della famiglia!");
			} else {
				// Switches to train view and shows that train. The list entry whose train equals
				// it is selected, which also fires the list listener; with no matching entry the
				// list selection is left as it was.
				jListTreniFamiglia.setEnabled(true);
				jRadioButtonVisualizzaOrario.setSelected(false);
				jRadioButtonVisualizzaTreno.setSelected(true);
				orarioTableModel.setIdOrarioTrenoVisualizzato(id);
				for (int i = 0; i < jListTreniFamiglia.getModel().getSize(); i++) {
					if (id.equals(interfacciaOrario.getDatiTreni().getTreno(jListTreniFamiglia.getModel().getElementAt(i)))) {
						jListTreniFamiglia.setSelectedIndex(i);
						break;
					}
				}
				corseSaltatePanel1.selectCourse(id);
				this.updateTitle();
			}
		} else {
			// null returns to the family timetable view.
			jListTreniFamiglia.setEnabled(false);
			jRadioButtonVisualizzaOrario.setSelected(true);
			jRadioButtonVisualizzaTreno.setSelected(false);
			orarioTableModel.setIdOrarioTrenoVisualizzato((TrenoRiferimento) null);
		}
	}

	@Override
	public void dataRefreshed(FiltroTreni filtro) {
		// Skipped during the family deletion and while the models do not exist yet.
		if (blockRefresh || orarioTableModel == null) {
			return;
		}
		// If the family has been deleted elsewhere, this window closes.
		if (!interfacciaOrario.esisteFamiglia(idFamiglia)) {
			this.close();
			return;
		}
		aggiornaBottoneSalva(interfacciaOrario, jButtonSalva);
		// The model reloads its data only when the infrastructure changed or this family is among
		// the selected ids; a null filter skips this reload.
		if (filtro != null && (filtro.infrastrutturaModificata || (filtro.idSelezionati != null && filtro.idSelezionati.contains(idFamiglia)))) {
			orarioTableModel.loadData();
		}
		// containsDirect is true when the filter selects a non-single train of this family.
		boolean containsDirect = false;
		if (filtro != null && filtro.treniSelezionati != null) {
			for (TrenoRiferimento tr : filtro.treniSelezionati) {
				if (!tr.isTrenoSingolo() && tr.getIDFamiglia() == idFamiglia) {
					containsDirect = true;
				}
			}
		}
		// Widgets are refreshed for a null filter, a direct train match or a selected family id;
		// otherwise only the save button has been updated.
		if (filtro == null || containsDirect || (filtro.idSelezionati != null && filtro.idSelezionati.contains(idFamiglia) && orarioTableModel != null)) {
			aggiornaColore(interfacciaOrario.getDatiFamiglie().getColore(idFamiglia));
			coloriTM.reloadCourses();
			Set<TrenoRiferimento> filter = interfacciaOrario.getDatiFamiglie().getTreni(idFamiglia);
			// Combos are rebuilt only when there is a code type; inizializzato stays false
			// meanwhile, so the combo handlers ignore the programmatic selections.
			if (orarioTableModel.tipoCodice != null) {
				inizializzato = false;
				int index = interfacciaOrario.getDatiFamiglie().getCategoria(idFamiglia);
				jComboClassifica.removeAllItems();
				IDatiCategoriaTreno dp;
				List<String> listaClassifiche = new LinkedList<>();
				String selezionato = null;
				// Categories with no description for the code type are left out; after a
				// case-insensitive sort, the one with the family's category id is preselected.
				for (Object itemAt1 : interfacciaOrario.getAnagrafiche().getCategorieTreno().getElenco()) {
					dp = (IDatiCategoriaTreno) itemAt1;
					String classeTreno = dp.getDescrizione(orarioTableModel.tipoCodice);
					if (classeTreno != null) {
						listaClassifiche.add(classeTreno);
						if (dp.getID() == index) {
							selezionato = classeTreno;
						}
					}
				}
				Collections.sort(listaClassifiche, String.CASE_INSENSITIVE_ORDER);
				for (String a : listaClassifiche) {
					jComboClassifica.addItem(a);
				}
				if (selezionato != null) {
					jComboClassifica.setSelectedItem(selezionato);
				}
				// The blank first manager item stands for no manager and is selected when the
				// family has none.
				Integer idGestore = interfacciaOrario.getDatiFamiglie().getGestore(idFamiglia);
				selezionato = null;
				if (idGestore != null) {
					selezionato = datiGestori.getDescrizioneByIds(idGestore, orarioTableModel.tipoCodice.getID());
				}
				jComboGestore.removeAllItems();
				jComboGestore.addItem(" ");
				List<String> listaGestori = datiGestori.getNomi(orarioTableModel.tipoCodice.getID());
				Collections.sort(listaGestori, String.CASE_INSENSITIVE_ORDER);
				for (String a : listaGestori) {
					jComboGestore.addItem(a);
				}
				if (selezionato == null) {
					jComboGestore.setSelectedIndex(0);
				} else {
					jComboGestore.setSelectedItem(selezionato);
				}
				// The compositions table lists the family's trains.
				composizioniTreniTableModel.setTrains(filter);
				LinkedList<DatiPeriodicitaFamiglia> p = interfacciaOrario.getDatiFamiglie().getPeriodicita(idFamiglia);
				Map<String, Integer> periodicitaDisponibili = interfacciaOrario.getDatiPeriodicita().getMappaDescrizioni();
				LinkedList<String> per = new LinkedList<>(periodicitaDisponibili.keySet());
				Collections.sort(per, String.CASE_INSENSITIVE_ORDER);
				jComboBoxPeriodicita.removeAllItems();
				for (String s : per) {
					// In a read-only timetable, only the family's current periodicity is offered.
					// An empty list offers the default periodicity chosen below.
					if (interfacciaOrario.isEditabile() || (p.isEmpty() ? s.equals(per.getFirst()) : periodicitaDisponibili.get(s).equals(p.getFirst().idServizio))) {
						jComboBoxPeriodicita.addItem(s);
					}
				}
				// A family without periodicity gets the first description in sorted order as its
				// periodicity, written back from passage 1.
				if (p.isEmpty() && !periodicitaDisponibili.isEmpty()) {
					DatiPeriodicitaFamiglia dpf = new DatiPeriodicitaFamiglia();
					dpf.idFamiglia = idFamiglia;
					dpf.daPassaggio = 1;
					dpf.idServizio = periodicitaDisponibili.get(per.getFirst());
					p.add(dpf);
					try {
						interfacciaOrario.getDatiFamiglie().setPeriodicita(p);
					} catch (ErroreFamigliaNonValida ex) {
					}
				}
				// Selects the description whose service id equals that of the first periodicity
				// entry; with no periodicities available the loop body does not run, so the empty
				// list is not read.
				for (Map.Entry<String, Integer> entrySet : periodicitaDisponibili.entrySet()) {
					if (entrySet.getValue().intValue() == p.getFirst().idServizio) {
						jComboBoxPeriodicita.setSelectedItem(entrySet.getKey());
					}
				}
				jComboBoxCollezione.removeAllItems();
				int idCollezione = interfacciaOrario.getDatiFamiglie().getCollezione(idFamiglia);
				LinkedList<String> col = new LinkedList<>();
				String collSel = null;
				mapCollezioni = interfacciaOrario.getCompositionStore().getCollections();
				for (DatiCollezione c : mapCollezioni.values()) {
					col.add(c.descrizione);
					if (c.idCollezione == idCollezione) {
						collSel = c.descrizione;
					}
				}
				Collections.sort(col, String.CASE_INSENSITIVE_ORDER);
				for (String s : col) {
					jComboBoxCollezione.addItem(s);
				}
				// If the stored collection id matches nothing, the first collection alphabetically
				// is shown, if there is any, but it is not written back here.
				if (collSel == null && jComboBoxCollezione.getItemCount() > 0) {
					jComboBoxCollezione.setSelectedIndex(0);
				} else {
					jComboBoxCollezione.setSelectedItem(collSel);
				}
				// Skipped courses are refreshed last, before the combo handlers are enabled again.
				corseSaltatePanel1.refresh();
				inizializzato = true;
			}
			// Symmetry list: one check box per passage, labelled with its locality's description
			// and ticked when the passage is a symmetry passage. Those rows are also painted
			// yellow, keyed by passage − 1, so passage 3 colours row 2.
			jListProgressiveSimmetria.removeAll();
			List<JCheckBox> progrStrings = new LinkedList<>();
			Set<Integer> simmetriche = interfacciaOrario.getDatiFamiglie().getPassaggiSimmetria(idFamiglia);
			tableCellRenderer.coloredRows.clear();
			for (DatiFamigliaPercorsoLocalita dataFPL : orarioTableModel.getPercorso()) {
				DatiLocalita dataLoc = interfacciaOrario.getDatiRete().getLocalita().get(dataFPL.idLocalita);
				String dataDesc = dataLoc.getDescrizione(orarioTableModel.tipoCodice);
				dataDesc = (dataDesc == null) ? "" : dataDesc;
				JCheckBox cb = new JCheckBox();
				cb.setText(dataDesc);
				if (simmetriche.contains(dataFPL.passaggio)) {
					this.tableCellRenderer.coloredRows.put(dataFPL.passaggio - 1, Color.yellow);
					cb.setSelected(true);
				} else {
					cb.setSelected(false);
				}
				// Tick handlers are attached only when the timetable is editable.
				if (interfacciaOrario.isEditabile()) {
					cb.addActionListener(new TrainStopCheckListener(this, cb, dataFPL));
				}
				progrStrings.add(cb);
			}
			jListProgressiveSimmetria.setListData(progrStrings.toArray(new JCheckBox[progrStrings.size()]));
			String newName = interfacciaOrario.getDatiFamiglie().getNome(idFamiglia);
			newName = (newName == null) ? "" : newName;
			jTextNomeFamiglia.setText(newName);
			updateTitle();
			// Cadence, departures and course counts are shown from the stored values, and both
			// last-departure fields are recomputed.
			jTextCadenza.setText(interfacciaOrario.getDatiFamiglie().getCadenza(idFamiglia).toString());
			jTextPartenzaPrimo.setText(oraParser.format(interfacciaOrario.getDatiFamiglie().getPartenzaPrimo(idFamiglia)));
			jTextCorse.setText(interfacciaOrario.getDatiFamiglie().getNumeroCorse(idFamiglia).toString());
			updateUltimaPartenza();
			jTextPartenzaPrimoSimmetrico.setText(oraParser.format(interfacciaOrario.getDatiFamiglie().getPartenzaPrimoSimmetrico(idFamiglia)));
			jTextCorseSimmetrico.setText(interfacciaOrario.getDatiFamiglie().getNumeroCorseSimmetrico(idFamiglia).toString());
			updateUltimaPartenzaSimmetrico();
			orarioTableModel.fireTableDataChanged();
			jCheckBoxAllungamentiObbligatori.setSelected(interfacciaOrario.getDatiFamiglie().isAllungamentiObbligatori(idFamiglia));
			boolean aggiorna = false;
			if (interfacciaOrario.getDatiFamiglie().isAllungamentiCalcolati(idFamiglia)) {
				jCheckBoxAllungamentiCalcolati.setSelected(true);
				jCheckBoxAllungamentiPercentualiAdd.setEnabled(false);
				aggiorna |= !jCheckBoxAllungamentiCalcolati.isSelected();
			} else {
				jCheckBoxAllungamentiCalcolati.setSelected(false);
				aggiorna |= jCheckBoxAllungamentiCalcolati.isSelected();
				if (interfacciaOrario.isEditabile()) {
					jCheckBoxAllungamentiPercentualiAdd.setEnabled(true);
				}
			}
			// aggiorna becomes true when a stored percent flag differs from its box, for example
			// after a change made elsewhere; the column layout is then rebuilt at the end.
			boolean add = interfacciaOrario.getDatiFamiglie().isAllungamentiPercentualiAdd(idFamiglia);
			if (add != jCheckBoxAllungamentiPercentualiAdd.isSelected()) {
				aggiorna = true;
			}
			jCheckBoxAllungamentiPercentualiAdd.setSelected(add);
			boolean supp = interfacciaOrario.getDatiFamiglie().isAllungamentiPercentualiSupp(idFamiglia);
			if (supp != jCheckBoxAllungamentiPercentualiSupp.isSelected()) {
				aggiorna = true;
			}
			jCheckBoxAllungamentiPercentualiSupp.setSelected(supp);
			// A missing first train number shows an empty field; a missing shift or step shows
			// DEFAULT_SHIFT_SIMMETRIC (1) or DEFAULT_DELTA_TRAIN_NUMBER (2).
			Integer nPrimo = interfacciaOrario.getDatiFamiglie().getNumeroPrimoTreno(idFamiglia);
			if (nPrimo == null) {
				jTextNumeroPrimoTreno.setText("");
			} else {
				jTextNumeroPrimoTreno.setText(nPrimo.toString());
			}
			Integer shift = interfacciaOrario.getDatiFamiglie().getShiftSimmetrico(idFamiglia);
			if (shift == null) {
				shift = DEFAULT_SHIFT_SIMMETRIC;
			}
			jTextShiftSimmetrico.setText(shift.toString());
			Integer stepSomma = interfacciaOrario.getDatiFamiglie().getStepSomma(idFamiglia);
			if (stepSomma == null) {
				stepSomma = DEFAULT_DELTA_TRAIN_NUMBER;
			}
			jTextStepSomma.setText(stepSomma.toString());
			// Train numbers are listed in case-insensitive order, and the previous selection is
			// restored by position; after the set changes, the same index may point to another
			// train, and -1 clears the selection.
			LinkedList<String> listaTreniFamiglia = new LinkedList<>();
			for (TrenoRiferimento s : filter) {
				listaTreniFamiglia.add(interfacciaOrario.getDatiTreni().getNumeroTreno(s));
			}
			Collections.sort(listaTreniFamiglia, String.CASE_INSENSITIVE_ORDER);
			int index = jListTreniFamiglia.getSelectedIndex();
			jListTreniFamiglia.removeAll();
			jListTreniFamiglia.setListData(listaTreniFamiglia.toArray(new String[0]));
			jListTreniFamiglia.setSelectedIndex(index);
			// The train-number table, the totals and the service-code field follow the refreshed
			// data.
			numeriTreniTableModel.setTrains(filter);
			orarioTableModel.updateTotals();
			if (aggiorna) {
				applyColumnMapping();
			}
			jTextFieldServiceCode.setText(computeServiceCode());
		}
	}

	private String computeServiceCode() {
		// Collects the forward and inverse codes of each passage's arc data in route order,
		// without duplicates; passages with no arc data are skipped and null is removed. An empty
		// set gives "", one code gives that code, and more give a list, for example arcs (A, A)
		// and (A, B) give "<A, B>".
		Set<String> serviceCodeSet = new LinkedHashSet<>();
		for (DatiFamigliaPercorsoLocalita data : interfacciaOrario.getDatiFamiglie().getPercorso(idFamiglia)) {
			DatiFamigliaPercorsoArco dfpa = data.getDatiFamigliaPercorsoArco();
			if (dfpa == null) {
				continue;
			}
			serviceCodeSet.add(dfpa.getServiceCode());
			serviceCodeSet.add(dfpa.getServiceCodeInverso());
		}
		serviceCodeSet.remove(null);
		if (serviceCodeSet.isEmpty()) {
			return "";
		} else if (serviceCodeSet.size() == 1) {
			return serviceCodeSet.iterator().next();
		} else {
			return "<" + String.join(", ", serviceCodeSet) + ">";
		}
	}

	@Override
	public void aggiornaBottoneSalva() {
		// Delegates, passing this window's interface and save button.
		aggiornaBottoneSalva(interfacciaOrario, jButtonSalva);
	}

	private void updateTitle() {
		String newName;
		// When a train is displayed its number goes in the title, otherwise the family name; "* "
		// marks a modified family.
		if (orarioTableModel.getIdOrarioTrenoVisualizzato() == null) {
			newName = interfacciaOrario.getDatiFamiglie().getNome(idFamiglia);
		} else {
			newName = interfacciaOrario.getDatiTreni().getNumeroTreno(orarioTableModel.getIdOrarioTrenoVisualizzato());
		}
		newName = (newName == null) ? "" : newName;
		if (interfacciaOrario.getDatiFamiglie().isModificata(idFamiglia)) {
			this.setTitle("* " + testi.getString("EditorOrario.titoloFamiglia") + newName);
		} else {
			this.setTitle(testi.getString("EditorOrario.titoloFamiglia") + newName);
		}
	}

	@Override
	public void refreshRTCState() {
		// An RTC state change only refreshes the route table data.
		orarioTableModel.fireTableDataChanged();
	}
}
