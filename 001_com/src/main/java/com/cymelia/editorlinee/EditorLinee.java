/*
 * Edits one railway line in a Swing window as a table of passages (location, progressive distance,
 * edge type, operator) and writes the result to the network as pairs of direct (DN) and inverse
 * (IN) edges, each pair numbered by the 1-based row it leaves. The constructor loads the line into
 * ModelloLinea, checks the connections of trains running on its edges, and may fall back to
 * read-only. Menu items, buttons and the table model then edit the rows, while statoEditing locks
 * each session into either adding (AGGIUNTA) or deleting (CANCELLAZIONE) rows. mapSpostamenti
 * records where each original row now sits, and salvaLinea combines it with the change flags of
 * TableModelLinea to update, create, merge or delete edges, move trains, families and corridors
 * onto replacement edges, and build default station and junction layouts. A newly created line
 * closes the window once saved; an existing line is reloaded from the stored data and the session
 * returns to the free state.
 */
package com.cymelia.editorlinee;

import com.cymelia.database.SaveFeedback;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.cache.ValidationResult;
import com.cymelia.routing.matching.LocalitaCorrispondenzaException;
import com.cymelia.routing.matching.TrenoCorrispondenzaException;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.ErroreRango;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.Pair;
import com.cymelia.fondamentali.PassageRecord;
import com.cymelia.fondamentali.PlaceholderTextField;
import com.cymelia.fondamentali.PlatformLookup;
import com.cymelia.fondamentali.SearchField;
import com.cymelia.fondamentali.ViewHelpers;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.circulation.Event;
import com.cymelia.fondamentali.circulation.SeparationTimes;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.stato.AutoComboBox;
import com.cymelia.fondamentali.stato.AutoComboCellEditor;
import com.cymelia.fondamentali.stato.EditableTable;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiArcoLocalita;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiCorridoioArco;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiItinerarioDrittaBivio;
import com.cymelia.strutture.DatiItinerarioDrittaStazione;
import com.cymelia.strutture.DatiLineaProgressive;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiTipoDiArco;
import com.cymelia.strutture.DatiTipoDiLocalita;
import com.cymelia.strutture.IDatiArco;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiCorridoio;
import com.cymelia.strutture.IDatiLinea;
import com.cymelia.strutture.IDatiStationLoadFactor;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.IDatiTipoDiArco;
import com.cymelia.strutture.IDatiTipoDiLocalita;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;
import javax.swing.table.TableColumnModel;

/**
 * Editor delle linee: creazione di nuove linee, aggiunta e cancellazione di
 * passaggi su linee esistenti.
 */
public class EditorLinee extends BaseFrame implements AscoltatoreDati, DocumentHandle {

	/**
	 * Parent frame. It supplies the saved window defaults under the key EditorLinee, the
	 * scenario's editable flag read at the end of the constructor, and the context passed to
	 * SeparationTimes.
	 */
	TrenoBase trenoBase;

	/**
	 * Point of the last right click on the table, stored by clickSuTabella even when it misses
	 * every row. jMenuItemInserisciRigheActionPerformed turns it back into a row and does nothing
	 * while it is null or outside the rows.
	 */
	private Point clickPoint = null;

	/**
	 * Indica se ci sono modifiche non ancora salvate
	 */
	private boolean isModificato = false;

    /** forza la generazione dei layout di stazione al salvataggio */
    private boolean forceStationLaoutGeneration = false;

	/**
	 * Stato dell'editor: quando è libero è uguale a <code>null</code>
	 */
	private StatoEditing statoEditing;

	/**
	 * Localized texts for every label, menu item and message. The constructor ends the process if
	 * the bundle is missing or its VersioneProgramma entry differs from
	 * TrenoMain.versioneProgramma, so all later getString calls run against a bundle of the
	 * matching version.
	 */
	ResourceBundle testi;

	/**
	 * Timetable access obtained from TimetableFactory with this editor as the second argument.
	 * Every read and write of locations, edges, lines, corridors, trains, families and registry
	 * data in this class goes through it.
	 */
	private InterfacciaOrario interfacciaOrario;

	/**
	 * Code type under which names are shown and matched. Location names, edge type descriptions
	 * and operator names in the table are all resolved against this type's ID, and the line name
	 * typed by the user is stored under it.
	 */
	private IDatiTipoCodice tipoCodice;

	/**
	 * ID of the edited line. It is null for a new line until the CREAZIONE branch of salvaLinea
	 * creates the line and stores the new ID here; the later edge lookups by line and progressivo
	 * depend on it.
	 */
	private Integer idLinea;

	/**
	 * Contiene i dati relativi alla linea caricata, oppure
	 * <code>null</code> se è una nuova linea
	 */
	private IDatiLinea datiLinea = null;

	/**
	 * Row model shown by the table. righe holds the current rows; righeOriginali holds the rows as
	 * loaded, and the deletion code indexes it by original row number minus one to find the edges
	 * that existed before editing.
	 */
	ModelloLinea modello;

	/**
	 * Table model over modello. Besides serving the JTable it reports per-row changes (operator,
	 * station values, edge values), which salvaLinea uses to decide which locations and edges to
	 * rewrite.
	 */
	TableModelLinea tableModelLinea;

	/**
	 * Auto-completing combo editor shared by the location type, edge type and operator columns.
	 * aggiornaCellEditors replaces it with a new instance on each call and hands it to the table
	 * model as well.
	 */
	private AutoComboCellEditor cellEditor;

	/*
	 * Spostamenti righe: key = rigaVecchia, value = rigaNuova. Se un
	 * valore è null significa che la riga è stata eliminata.
	 */
	private Map<Integer, Integer> mapSpostamenti;

	/**
	 * Edge named in deletion error messages. possoEliminare sets it before most refusals, and the
	 * two row-removal handlers read it to look up the names of its two end locations.
	 */
	private DatiArco arcoNonEliminabile = null;

	/**
	 * Corridor named in the deletion error message for CORRIDOI_ESISTENTI. possoEliminare sets it
	 * when a corridor holds only one of the two edges around the row being removed.
	 */
	private IDatiCorridoio corridoioNonEliminabile = null;

    /**
	 * Per ogni riga, una coppia di booleani che indica i collegamenti
	 * alle micro stazioni, in ingresso e in uscita.
	 */
	private List<Pair<Boolean, Boolean>> listCollegamentiMicroStazioni;

	/**
	 * Selected stretches as (first row, end row) pairs, rebuilt on every right click by
	 * aggiornaItemEditTipoDiArco. The change edge type action loops from the first value up to,
	 * but excluding, the second.
	 */
	private List<Pair<Integer, Integer>> listTratteSelezionate;

	/**
	 * Usato per trovare i treni che passano su un arco, quando l'arco non
	 * può essere eliminato.
	 */
	private final SeparationTimes trainsByEdge;

    /**
     * Swing components created in initComponents. Their provisional texts are replaced by
     * caricaTesti with localized strings, and several of them are shown or hidden as statoEditing
     * changes.
     */
    private JButton jButtonFixSelectedStations;
    private JButton jButtonNuovaLocalita;
    private JButton jButtonSalva;
    private JCheckBox jCheckBoxGenerateStationLayout;
    private JComboBox<String> jComboBoxNuovaLocalita;
    private JLabel jLabelEditStatus;
    private JLabel jLabelSearchStation;
    private JLabel jLabelTipoCodice;
    private JMenuItem jMenuItemCambiaTipoDiArco;
    private JMenuItem jMenuItemEliminaRighe;
    private JMenuItem jMenuItemInserisciRighe;
    private JMenuItem jMenuItemRimuoviRigheVuote;
	private JMenuItem jMenuItemShiftProgressive;
	private JPanel jPanelEditorLinee;
    private JPopupMenu jPopupMenu;
    private JScrollPane jScrollPane1;
	private JTable jTableLinea;
    private JTextField jTextFieldTipoCodice;
	private PlaceholderTextField placeHolderTextFieldNomeLinea;
	private SearchField searchField;

	/**
	 * Costruttore principale da usare per modificare una linea esistente
	 * 
	 * @param idLinea
	 *            null se si vuole creare una nuova linea
	 * @param tipoCodice
	 *            il tipo di codice da usare per l'editor
	 */
	public EditorLinee(TrenoBase parentFrame, Integer idLinea,
			IDatiTipoCodice tipoCodice) {
		// The three constructor arguments are stored before anything else, because the timetable
		// interface, the model and the read-only decision below all use them.
		this.trenoBase = parentFrame;
		this.idLinea = idLinea;
		this.tipoCodice = tipoCodice;

		// A missing bundle or a version mismatch ends the whole process with System.exit(0) before
		// any window appears; the catch covers both the missing bundle and a missing
		// VersioneProgramma key.
		try {
			testi = ResourceBundle.getBundle(
					"com.cymelia.editorlinee.testi",
					TrenoMain.lingua);

			if (!testi.getString("VersioneProgramma").equals(
					TrenoMain.versioneProgramma)) {
				System.exit(0);
			}
		} catch (MissingResourceException e) {
			System.exit(0);
		}
		// The timetable interface must exist before SeparationTimes and ModelloLinea, which both
		// receive it. ModelloLinea also receives the code type, so its names follow the same code
		// type as this editor.
		interfacciaOrario = TimetableFactory.getInstance(parentFrame, this);
		trainsByEdge = new SeparationTimes(interfacciaOrario, this.trenoBase);
		modello = new ModelloLinea(interfacciaOrario, tipoCodice);

		// se stiamo modificando una linea cerco i suoi dati
		if (idLinea != null) {
			// For an existing line its data is looked up by ID. When idLinea is null, datiLinea
			// keeps its initial null and is passed to caricaLinea as it is.
			datiLinea = interfacciaOrario.getNetwork().getLines()
					.get(idLinea);
		}

		// A failed load shows an error and returns early. In that case mapSpostamenti, the table
		// model and the Swing components are never created, so the frame has no contents.
		if (!modello.caricaLinea(datiLinea)) {
			Dialogs.showMessageWithType(
					this,
					testi.getString("EditorLinee.caricamentoLineaFallito"),
					testi.getString("EditorLinee.errore"),
					Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}

		// costruzione mappaSpostamenti
		mapSpostamenti = new TreeMap<Integer, Integer>();
		// Identity mapping for rows 1 to size. With three rows the map is {1=1, 2=2, 3=3}. The
		// keys are original row numbers counted from 1 and never change; the values follow
		// insertions and deletions, and become null for deleted rows.
		for (int i = 1; i <= modello.getSize(); i++) {
			mapSpostamenti.put(i, i);
		}

		// creazione e configurazione del TableModel
		tableModelLinea = new TableModelLinea(this);
		// The table model must exist before initComponents installs it on the table, and
		// aggiornaBottoneSalva needs the save button that initComponents creates.
		initComponents();
		this.aggiornaBottoneSalva();

		// Setto lo statoEditing e jLabelEditStatus
		if (idLinea == null) {
			// A null idLinea means a new line, so the session starts in CREAZIONE with an empty
			// status label. An existing line starts in the free state (null) and hides the remove
			// empty rows menu item.
			statoEditing = StatoEditing.CREAZIONE;
			jLabelEditStatus.setText("");
		} else {
			statoEditing = null;
			jLabelEditStatus.setText(testi.getString("EditorLinee.statoEditingLibero"));
			jMenuItemRimuoviRigheVuote.setVisible(false);
		}

		// renderer per tutte le celle della tabella
		jTableLinea.setDefaultRenderer(Object.class, new CellRenderer(modello,
				tableModelLinea));

		searchField.getDocument().addDocumentListener(new EditorLineeClosure(this));

		caricaTesti();

		new CopyPasteAdapter(jTableLinea);

		aggiornaCellEditors();

		aggiornaTipoCodiceEComboLocalita();

		placeHolderTextFieldNomeLinea.getDocument().addDocumentListener(new EditorLineeClosure2(this));

		// With terminateEditOnFocusLost set, JTable stops the cell being edited when focus leaves
		// the table. A value typed just before pressing Save is then handed to the model rather
		// than left in the editor.
		jTableLinea.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

		// se esiste almeno un tipo di codice obbligatorio oltre a quello
		// attuale avviso che le nuove localita non potranno essere salvate
		if (esisteAltroTipoCodiceObbligatorio()) {
			// Builds a comma-separated list of the descriptions of the other mandatory code types.
			// For example, two such types described as A and B give "A, B", which is placed in the
			// warning next to the current type's description.
			String altriTipiCodice = "";
			for (IDatiTipoCodice tc : interfacciaOrario.getAnagrafica().getTipiCodice()) {
				if (tc.isObbligatorio() && tc.getID() != tipoCodice.getID()) {
					if (!altriTipiCodice.isEmpty()) {
						altriTipiCodice += ", ";
					}
					altriTipiCodice += tc.getDescrizione();
				}
			}
			Dialogs.showMessageWithType(
					this,
					MessageFormat.format(
							testi.getString("EditorLinee.warningImpossibileSalvareLocalitaTipoCodice"),
							tipoCodice.getDescrizione(),
							altriTipiCodice),
					testi.getString("EditorLinee.warning"),
					Dialogs.WARNING_MESSAGE_TYPE);
		}

        // impostazioni salvate della finestra
        Map defaults = trenoBase.getDefaultData("EditorLinee");
        // The checkbox state saved by close is restored here, defaulting to selected when no value
        // was stored. The cast assumes that the stored value, when present, is a Boolean.
        jCheckBoxGenerateStationLayout.setSelected((Boolean) defaults.getOrDefault("jCheckBoxGenerateStationLayout", true));
        WindowPlacement.restoreWindow(this, defaults);

        // Collects the IDs of every line edge and of its inverse, so that checkGiri covers trains
        // in both directions. Rows whose idArco is null or unknown to the network add nothing;
        // getDatiArcoInverso also returns null for them.
        Set<Integer> datiArco = new HashSet<>();
        for (int i=0; i<modello.righe.size(); i++) {
			RigaModello r = modello.righe.get(i);
			DatiArco da = interfacciaOrario.getNetwork().getEdges().get(r.idArco);
			DatiArco da2 = this.getDatiArcoInverso(r.idArco);
			if (da != null) datiArco.add(da.idArco);
			if (da2 != null) datiArco.add(da2.idArco);
        }

        // A non-editable scenario makes the editor read-only without checking connections. In an
        // editable scenario the connection check below can still force read-only.
        if (!trenoBase.scenario.editabile) {
        	statoEditing = StatoEditing.READONLY;
        	jLabelEditStatus.setText(testi.getString("EditorLinee.statoEditingSolaLettura"));
        	tableModelLinea.setIsReadOnly(true);
		} else {
			// controlla le corrispondenze dei treni che usano gli archi della linea
            try {
                // checkGiri throws when any train on the line's edges has inconsistent
                // connections. The catch decides whether editing can continue.
                checkGiri(datiArco);
            } catch (TrenoCorrispondenzaException ex) {
                // Editing stays enabled only if the user agrees to remove the reported
                // connections, the removal succeeds, and a second checkGiri passes. Every other
                // path, including an exception that lists no connections, ends in read-only.
                boolean giriSistemati = false;
				
				// se ci sono passaggi coinvolti, l'utente può scegliere di eliminarli
				if (!ex.getCorrispondenzeErrate().isEmpty()) {
					// The user is asked before anything is removed; any answer but yes leaves
					// giriSistemati false, which makes the editor read-only.
					int risposta = Dialogs.askYesNo(
								this,
								MessageFormat.format(
										testi.getString("EditorLinee.conflittiGiriRisolvibili"),
										ex.getMessage()),
								testi.getString("EditorLinee.warning"),
								Dialogs.YES_NO_OPTION_TYPE);
					if (risposta == Dialogs.YES_RESULT) {
						// eliminaGiriTreniPassaggi returns false if a removal throws. The removals
						// done before the failure stay in the change group that it opened.
						if (!eliminaGiriTreniPassaggi(ex.getCorrispondenzeErrate())) {
							Dialogs.showMessageWithType(
									this,
									testi.getString("EditorLinee.erroreEliminazioneGiri"),
									testi.getString("EditorLinee.errore"),
									Dialogs.ERROR_MESSAGE_TYPE);
						} else {					
							giriSistemati = true;
							
							// The check is repeated after the removals, because removing the
							// reported connections does not by itself show that no other error is
							// left.
							try {
								checkGiri(datiArco);								
							} catch (TrenoCorrispondenzaException ex2) {
								Dialogs.showMessageWithType(
										this,
										MessageFormat.format(
												testi.getString("EditorLinee.conflittiGiri"),
												ex2.getMessage()),
										testi.getString("EditorLinee.warning"),
										Dialogs.WARNING_MESSAGE_TYPE);
								giriSistemati = false;					
							}
						}
					}
				} else {
					Dialogs.showMessageWithType(
							this,
							MessageFormat.format(
									testi.getString("EditorLinee.conflittiGiri"),
									ex.getMessage()),
							testi.getString("EditorLinee.warning"),
							Dialogs.WARNING_MESSAGE_TYPE);
				}
				
				// Reached for every failed path above; the label and the table model both switch
				// to read-only so that cells can no longer be edited.
				if (!giriSistemati) {
					statoEditing = StatoEditing.READONLY;
					jLabelEditStatus.setText(testi
							.getString("EditorLinee.statoEditingSolaLettura"));
					tableModelLinea.setIsReadOnly(true);
				}
			}
        }
    }

	/**
	 * Elimina i passaggi indicati, all'interno di una transazione.
	 * 
	 * @return false se l'eliminazione non è riuscita
	 */
	private boolean eliminaGiriTreniPassaggi(Set<Integer> archiDaEliminare) {
		// Starts as true and turns false at the first exception. Connections after the failing one
		// are not processed.
		boolean result = true;
		// beginGroup and endGroup bracket all removals in one group of the change manager.
		// endGroup runs whether or not a removal threw, because the catch does not rethrow.
		interfacciaOrario.getGestoreModifiche().beginGroup();
		try {
			for (int idArco : archiDaEliminare) {
				interfacciaOrario.getCorrispondenze().rimuoviCorrispondenza(idArco);
			}
		} catch (Exception ex) {
			result = false;
			ex.printStackTrace();
		}
		interfacciaOrario.getGestoreModifiche().endGroup();
		return result;
	} // fine eliminaGiriTreniPassaggi

	/**
	 * Costruttore che crea e salva subito una nuova linea con le righe date,
	 * poi rende l'editor non modificabile.
	 */
	EditorLinee(TrenoBase parentFrame, String nomeProposto,
                IDatiTipoCodice tipoCodice, List<RigaModello> righe,
				List<Pair<Boolean, Boolean>> listCollegamentiMicroStazioni) {
        // Runs the main constructor with a null line, so this editor starts in CREAZIONE with an
        // empty model before the given rows are put in.
        this(parentFrame, null, tipoCodice);

		// The proposed name goes into the name field that salvaLinea reads and requires to be
		// non-blank.
		placeHolderTextFieldNomeLinea.setText(nomeProposto);

		// assegno alla jTable le righe
		modello.righeOriginali = righe;
		// righeOriginali and righe refer to the same list object here, so a change made through
		// one is seen through the other.
		modello.righe = righe;
		tableModelLinea.fireTableDataChanged();

        // One (entry side, exit side) pair per row. When present it replaces the type-based guess
        // about micro station links in creaLayoutDefaultNuoveStazioniEBivi, which indexes it by
        // row, so it needs at least as many entries as there are rows.
        this.listCollegamentiMicroStazioni = listCollegamentiMicroStazioni;

        // Makes shouldGenerateStationLayout true whatever the checkbox says, so the immediate save
        // builds default layouts for the new stations and junctions.
        forceStationLaoutGeneration = true;

		// save runs salvaLinea, which does nothing while isModificato is false. On success in
		// CREAZIONE, salvaLinea closes the window itself.
		this.save();
		// dopo aver salvato la linea la rendo "non editabile"
		statoEditing = StatoEditing.READONLY;
		// Hides every control that could add rows or save again, and sets the state to READONLY,
		// which the table menu, the save button and the row restore button all check.
		jComboBoxNuovaLocalita.setVisible(false);
		jButtonNuovaLocalita.setVisible(false);
		jButtonFixSelectedStations.setVisible(false);
		jButtonSalva.setVisible(false);
        jCheckBoxGenerateStationLayout.setVisible(false);
	}

	/**
	 * Segna se ci sono modifiche e aggiorna <code>jButtonSalva</code>.
	 */
	void setModificato(boolean modificato) {
		// Every edit path goes through here, so the save button follows the modified flag at once.
		isModificato = modificato;
		aggiornaBottoneSalva();
	}

    /**
	 * Enables or disables <code>jButtonSalva</code>.
	 */
	@Override
	public final void aggiornaBottoneSalva() {
		// With unsaved edits the button is always enabled. Otherwise the BaseFrame overload
		// decides from the timetable interface, so pending changes held there can still enable it.
		if (isModificato) {
			jButtonSalva.setEnabled(true);
		} else {
			((BaseFrame) this).aggiornaBottoneSalva(
					interfacciaOrario,
					jButtonSalva);
		}
	} // fine aggiornaBottoneSalva

    /**
	 * Cerca il testo del searchField
	 */
	final void cercaTesto() {
		// Blank or whitespace-only text is ignored, so clearing the field leaves the current
		// selection unchanged; otherwise the trimmed text is searched.
		if (!searchField.getText().trim().isEmpty()) {
			cercaTesto(searchField.getText().trim());
		}
	} // fine cercaTesto

    /**
	 * Seleziona la riga della località con il testo dato, oppure la prima riga.
	 *
	 * @param qualeTesto
	 *            il testo da cercare
	 */
	private void cercaTesto(String qualeTesto) {
		// A name that matches no row selects row 0 instead of clearing the selection. The model
		// row index is then used directly as the view row for selection and scrolling.
		Integer idRigaDaSelezionare = modello.getRigaLocalita(qualeTesto);
		if (idRigaDaSelezionare == null) {
			idRigaDaSelezionare = 0;
		}
		jTableLinea.getSelectionModel().setSelectionInterval(
				idRigaDaSelezionare, idRigaDaSelezionare);
		jTableLinea.scrollRectToVisible(new Rectangle(jTableLinea.getCellRect(
				idRigaDaSelezionare, 0, true)));
	} // fine cercaTesto


    /**
	 * Initialize components.
	 */
	@SuppressWarnings("unchecked")
	private void initComponents() {

		// Builds the popup menu, the widgets and the GroupLayout. The placeholder texts set in
		// this method are overwritten later by caricaTesti.
		jPopupMenu = new JPopupMenu();
		jMenuItemInserisciRighe = new JMenuItem();
		jMenuItemEliminaRighe = new JMenuItem();
		jMenuItemShiftProgressive = new JMenuItem();
		jMenuItemRimuoviRigheVuote = new JMenuItem();
        jMenuItemCambiaTipoDiArco = new JMenuItem();

        jPanelEditorLinee = new JPanel();
		jScrollPane1 = new JScrollPane();
		// The table is an EditableTable held in a JTable field. Later code calls only JTable
		// methods on it.
		jTableLinea = new EditableTable();
		placeHolderTextFieldNomeLinea = new PlaceholderTextField();
		jComboBoxNuovaLocalita = new JComboBox<>();
		jButtonNuovaLocalita = new JButton();
		jButtonSalva = new JButton();
		jLabelTipoCodice = new JLabel();
		searchField = new SearchField();
		jTextFieldTipoCodice = new JTextField();
		jLabelSearchStation = new JLabel();
		jButtonFixSelectedStations = new JButton();
		jLabelEditStatus = new JLabel();
        jCheckBoxGenerateStationLayout = new JCheckBox();

        // Each popup item and button delegates to one of the numbered closure classes, which
        // receive this editor.
        jMenuItemInserisciRighe.setText("jMenuItem1");
		jMenuItemInserisciRighe.addActionListener(new EditorLineeClosure3(this));

		jPopupMenu.add(jMenuItemInserisciRighe);

		jMenuItemEliminaRighe.setText("jMenuItem1");
		jMenuItemEliminaRighe.addActionListener(new EditorLineeClosure4(this));

		jPopupMenu.add(jMenuItemEliminaRighe);

		jMenuItemShiftProgressive.setText("jMenuItem1");
		jMenuItemShiftProgressive.addActionListener(new EditorLineeClosure5(this));

		jPopupMenu.add(jMenuItemShiftProgressive);

		jMenuItemRimuoviRigheVuote.setText("jMenuItem1");
		jMenuItemRimuoviRigheVuote.addActionListener(new EditorLineeClosure6(this));

		jPopupMenu.add(jMenuItemRimuoviRigheVuote);

        jMenuItemCambiaTipoDiArco.setText("jMenuItem1");
        jMenuItemCambiaTipoDiArco.addActionListener(new EditorLineeClosure7(this));

        jPopupMenu.add(jMenuItemCambiaTipoDiArco);

		// With DO_NOTHING_ON_CLOSE the window is not hidden automatically; closing goes through
		// the window listener added next and formWindowClosing, which calls close(). close() can
		// keep the window open when the user declines to discard unsaved changes.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new EditorLineeClosure8(this));

		jScrollPane1.setBorder(BorderFactory.createEtchedBorder());

		// The table model must be set before CellRenderer, aggiornaCellEditors and
		// CopyPasteAdapter work on this table in the constructor.
		jTableLinea.setModel(tableModelLinea);
		jTableLinea.addMouseListener(new EditorLineeClosure9(this));
		jScrollPane1.setViewportView(jTableLinea);

		placeHolderTextFieldNomeLinea.addFocusListener(new EditorLineeClosure10(this));

		jComboBoxNuovaLocalita.addKeyListener(new EditorLineeClosure11(this));

		jButtonNuovaLocalita.setText("new loc");
		jButtonNuovaLocalita.addActionListener(new EditorLineeClosure12(this));

		jButtonSalva.setText("save");
		jButtonSalva.addActionListener(new EditorLineeClosure13(this));

		jLabelTipoCodice.setText("type n");

		jTextFieldTipoCodice.setEditable(false);

		jLabelSearchStation.setText("search stat");

		jButtonFixSelectedStations.setText("fix stations");
		jButtonFixSelectedStations.addActionListener(new EditorLineeClosure14(this));

		jLabelEditStatus.setText("edit status");

        jCheckBoxGenerateStationLayout.setSelected(true);
        jCheckBoxGenerateStationLayout.setText("jCheckBoxGenerateStationLayout");

		// Horizontal layout: the table and the name field span the width; below them is a row with
		// the location combo, the add location button, the status label and the selected stations
		// button, then a row with the save button, the code type, the layout checkbox and the
		// search field.
		GroupLayout jPanelEditorLineeLayout = new GroupLayout(jPanelEditorLinee);
		jPanelEditorLinee.setLayout(jPanelEditorLineeLayout);
		jPanelEditorLineeLayout.setHorizontalGroup(jPanelEditorLineeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanelEditorLineeLayout.createSequentialGroup().addGap(8, 8, 8)
						.addGroup(jPanelEditorLineeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 846, Short.MAX_VALUE)
								.addComponent(placeHolderTextFieldNomeLinea, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addGroup(jPanelEditorLineeLayout.createSequentialGroup()
										.addComponent(jComboBoxNuovaLocalita, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(jButtonNuovaLocalita)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(jLabelEditStatus)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(jButtonFixSelectedStations))
								.addGroup(jPanelEditorLineeLayout.createSequentialGroup()
										.addComponent(jButtonSalva)
										.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
										.addComponent(jLabelTipoCodice)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(jTextFieldTipoCodice, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
										.addComponent(jCheckBoxGenerateStationLayout)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(jLabelSearchStation)
										.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
										.addComponent(searchField, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)))
						.addGap(8, 8, 8)));
		// Vertical layout: the name field, then the table, which takes the extra height, then the
		// two control rows with gaps of 10 and 8 pixels.
		jPanelEditorLineeLayout.setVerticalGroup(jPanelEditorLineeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanelEditorLineeLayout.createSequentialGroup().addGap(8, 8, 8)
						.addComponent(placeHolderTextFieldNomeLinea, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 394, Short.MAX_VALUE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(jPanelEditorLineeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addGroup(GroupLayout.Alignment.TRAILING, jPanelEditorLineeLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
										.addComponent(jComboBoxNuovaLocalita, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addComponent(jButtonNuovaLocalita))
								.addGroup(GroupLayout.Alignment.TRAILING, jPanelEditorLineeLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
										.addComponent(jButtonFixSelectedStations)
										.addComponent(jLabelEditStatus)))
						.addGap(10, 10, 10)
						.addGroup(jPanelEditorLineeLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jButtonSalva)
								.addComponent(jLabelTipoCodice)
								.addComponent(searchField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(jTextFieldTipoCodice, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(jLabelSearchStation)
								.addComponent(jCheckBoxGenerateStationLayout))
						.addGap(8, 8, 8)));

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(jPanelEditorLinee, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(jPanelEditorLinee, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));

		pack();
	} // fine initComponents

    /**
	 * Associated to the form window closing event.
	 */
	final void formWindowClosing(WindowEvent evt) {
		// Closing the window is the same as calling close(), including the confirmation when there
		// are unsaved changes.
		this.close();
	}

    /**
	 * Salva la linea, se l'editor non è in sola lettura.
	 */
	final void jButtonSalvaActionPerformed(ActionEvent evt) {
		// Read-only sessions ignore the save button, including the one left by the second
		// constructor after its immediate save.
		if (statoEditing == StatoEditing.READONLY)
			return;
		this.save();
	}

	/**
	 * Restituisce la versione inversa della mappa spostamenti: le chiavi
	 * sono gli id di riga attuali, i valori quelli originali.
	 *
	 * @return la mappa inversa della mappaSpostamenti.
	 */
	private TreeMap<Integer, Integer> getMapSpostamentiInversa() {
		// Inverts mapSpostamenti, skipping deleted rows. For example, {1=1, 2=null, 3=2} gives
		// {1=1, 2=3}. The result is a TreeMap, so callers can use firstKey and lastKey for the
		// lowest and highest current rows that came from original rows.
		TreeMap<Integer, Integer> risultato = new TreeMap<Integer, Integer>();
		for (Integer i : mapSpostamenti.keySet()) {
			if (mapSpostamenti.get(i) != null) {
				risultato.put(mapSpostamenti.get(i), i);
			}
		}
		return risultato;
	}

	/**
	 * Aggiorna la mappa degli spostamenti dopo l'inserimento di righe.
	 *
	 * @param daIndice
	 *            la riga a partire dalla quale vengono shiftate le righe
	 * @param daoAggiunti
	 *            il numero di righe inserite
	 */
	private void spostamentiInserisci(int daIndice, int daoAggiunti) {
		// Builds an inverse map and a reverse-sorted list of its keys before the shift that
		// changes mapSpostamenti.
		TreeMap<Integer, Integer> mapSpostamentiInversa = getMapSpostamentiInversa();
		LinkedList<Integer> righeKey = new LinkedList<Integer>(
				mapSpostamentiInversa.keySet());
		Collections.sort(righeKey, Collections.reverseOrder());

		// Every current row at or after daIndice moves forward by daoAggiunti. Example: starting
		// from {1=1, 2=2, 3=3}, daIndice 2 with 2 added rows gives {1=1, 2=4, 3=5}. Current rows
		// with no original row are not tracked, so they need no update.
		spostamentiShifta(getSetRigheAPartireDa(daIndice), daoAggiunti);
	} // fine spostamentiInserisci

	private void spostamentiElimina(Set<Integer> righeDaEliminare) {
		// Takes 1-based current rows. The inverse map is built once before any shift; it stays
		// correct because rows are handled from highest to lowest, and a shift only moves rows
		// above the one being deleted.
		TreeMap<Integer, Integer> mapSpostamentiInversa = getMapSpostamentiInversa();
		LinkedList<Integer> righeKey = new LinkedList<Integer>(righeDaEliminare);
		Collections.sort(righeKey, Collections.reverseOrder());

		// Example: starting from {1=1, 2=2, 3=3, 4=4}, deleting {2, 3} first handles 3, giving
		// {1=1, 2=2, 3=null, 4=3}, then handles 2, giving {1=1, 2=null, 3=null, 4=2}.
		for (Integer i : righeKey) {
			if (mapSpostamentiInversa.containsKey(i)) {
				// la vecchia riga non ha più una riga attuale
				mapSpostamenti.put(mapSpostamentiInversa.get(i), null);
			}

			// compatta le righe successive a quella eliminata
			spostamentiShifta(getSetRigheAPartireDa(i + 1), -1);
		} // fine for
	} // fine spostamentiElimina

	/**
	 * Returns the current rows (values of mapSpostamenti) at or after daId. Inserted rows never
	 * appear, since they are not values of the map.
	 */
	private Set<Integer> getSetRigheAPartireDa(int daId) {
		TreeMap<Integer, Integer> mapSpostamentiInversa = getMapSpostamentiInversa();
		Set<Integer> risultato = new HashSet<Integer>();

		// For example, with current rows {1, 2, 4} and daId 2 the result is {2, 4}.
		for (Integer k : mapSpostamentiInversa.keySet()) {
			if (k >= daId) {
				risultato.add(k);
			}
		}

		return risultato;
	} // fine getSetRigheAPartireDa

	/**
	 * Writes go through the inverse map computed before the loop, so each original row is moved
	 * exactly once and the order of iteration does not change the result.
	 */
	private void spostamentiShifta(Set<Integer> set, int quanto) {
		TreeMap<Integer, Integer> mapSpostamentiInversa = getMapSpostamentiInversa();
		Set<Integer> copiaSet = new HashSet<Integer>(set);
		// A positive quanto moves every row in the set forward by quanto.
		if (quanto > 0) { // avanti
            List<Integer> righeOrdinate = new LinkedList<Integer>(copiaSet);

			Collections.sort(righeOrdinate, Collections.reverseOrder());
			for (Integer riga : righeOrdinate) {
				if (mapSpostamentiInversa.containsKey(riga)) {
					mapSpostamenti.put(
							mapSpostamentiInversa.get(riga), riga + quanto);
				}
			}
        } else if (quanto < 0) {
            // indietro: le righe iniziali consecutive da 1 restano ferme
            for (int i=1; copiaSet.contains(i); i++) {
                // Leading rows 1, 2, 3 ... that are in the set are dropped, so no row is moved to
                // 0. For example, the set {1, 2, 5} with quanto -1 moves only 5, to 4.
                copiaSet.remove(i);
            }

            List<Integer> righeOrdinate = new LinkedList<Integer>();
            for (Integer i : copiaSet) {
                righeOrdinate.add(i);
            }
            // dagli id più bassi a quelli più alti
            Collections.sort(righeOrdinate);

            // For any negative quanto each remaining row moves back by exactly one (i-1); a quanto
            // of 0 moves nothing.
            for (Integer i : righeOrdinate) {
                if (mapSpostamentiInversa.containsKey(i)) {
                    mapSpostamenti.put(mapSpostamentiInversa.get(i), i-1);
                }
            }
		}
	} // fine spostamentiShifta

    /**
	 * Inserisce righe vuote nella jTable dopo la riga cliccata.
	 */
	final void jMenuItemInserisciRigheActionPerformed(ActionEvent evt) {
		// Needs a prior right click stored by clickSuTabella. A click that did not land on a row
		// gives rowAtPoint -1, and the method returns without asking anything.
		if (clickPoint == null) {
			return;
		}

		// se la rigaClick < 0 non stiamo cliccando una riga esistente
		int rigaClick = jTableLinea.rowAtPoint(clickPoint);
		if (rigaClick < 0) {
			return;
		}

		int qta = 0;
		String s;

		// Insertion is refused while rows are being deleted, so one session never mixes insertions
		// and deletions before a save.
		if (statoEditing == StatoEditing.CANCELLAZIONE) {
			return;
		}

		// Converts the clicked view row to the model index that modello uses.
		int daId = jTableLinea.convertRowIndexToModel(rigaClick);

		// Asks until a positive integer is entered or the dialog is cancelled (null). Text that is
		// not a number, zero, negative values and any exception thrown by the insertion steps all
		// show the error and ask again.
		do {
			try {
				s = Dialogs.askText(
						this,
						testi.getString("EditorLinee.numeroRigheDaInserire"),
						testi.getString("EditorLinee.numeroRigheDaInserireTitolo"),
						Dialogs.QUESTION_MESSAGE_TYPE);
				if (s==null) return;
				qta = Integer.parseInt(s);
				if (qta <= 0) {
					throw new Exception();
				}

				// possoAggiungere moves a free session into AGGIUNTA and hides the delete items.
				// It refuses in CANCELLAZIONE and READONLY, and the method then returns with
				// nothing changed.
				if (!possoAggiungere()) {
					return;
				}

				// The model rows are inserted first, then the mapping is updated to match.
				modello.inserisciRighe(daId, qta);
				// The mapping counts rows from 1, so model index daId is row daId+1, the first row
				// to move. For example, clicking model row 0 and adding 2 rows moves every
				// original row two places forward.
				spostamentiInserisci(daId + 1, qta);
                setModificato(true);
			} catch (Exception e) {
				Dialogs.showMessageWithType(
						this,
						testi.getString("EditorLinee.numeroRigheDaInserireNonValido"),
						testi.getString("EditorLinee.numeroRigheDaInserireNonValidoTitolo"),
						Dialogs.ERROR_MESSAGE_TYPE);
				continue;
			}
			break;
		} while (true);

		// The table is refreshed only after a successful insertion; the early returns above skip
		// it.
		tableModelLinea.fireTableDataChanged();
	}

    /**
	 * Elimina le righe selezionate.
	 */
	final void jMenuItemEliminaRigheActionPerformed(
			ActionEvent evt) {
		// The selected view indexes are used directly as model indexes, with no call to
		// convertRowIndexToModel.
		int[] righe = jTableLinea.getSelectedRows();
		int righeJtable = jTableLinea.getRowCount();
		if (righe.length == 0) {
			return;
		}

		int daId;
		TreeSet<Integer> righeDaEliminareId = new TreeSet<Integer>();
		TreeSet<Integer> righeId = new TreeSet<Integer>();
		// With a table of one row nothing is collected. Each valid index goes into
		// righeDaEliminareId as a 0-based model index and into righeId as the 1-based row used by
		// mapSpostamenti; for example, selection {2, 3} gives {2, 3} and {3, 4}.
		if (righe.length > 0 && righeJtable > 1) {
			for (int i : righe) {
				daId = i;
				if (daId >= 0 && daId < modello.getSize()) {
					righeDaEliminareId.add(daId);
					// la mappa spostamenti conta le righe da 1
                    righeId.add(i + 1);
                }
			}
		}

		// Collects rows whose edited new progressive differs from the stored one. Deleting such
		// rows needs a confirmation and a recomputation of the progressive of the row that
		// follows.
		List<Integer> cambiateProgressiva = new ArrayList<Integer>();
		for (Integer id : righeDaEliminareId) {
			Integer daIdArco = modello.righe.get(id).idArco;
			Integer daIdArcoPrecedente = id == 0 ? null:modello.righe.get(id - 1).idArco;
			
			if (modello.righe.get(id).nuovaProgressivaMem != null && !Objects.equals(modello.righe.get(id).progressivaMem, modello.righe.get(id).nuovaProgressivaMem)) {
				cambiateProgressiva.add(id);
			}
			
			// Each row is checked against its own edge and the edge of the row above (null for row
			// 0). The first refusal shows a message and aborts the whole deletion before the model
			// or the mapping changes. A CONSENTITA result moves a free session into CANCELLAZIONE.
			RisultatoPermessoCancellazione permessoCancellazione = null;
			if ((permessoCancellazione = possoEliminare(daIdArco, daIdArcoPrecedente))
					.getPermessoCancellazione() != PermessoCancellazione.CONSENTITA) {
				// arcoNonEliminabile is null when no possoEliminare call has set it, for example
				// before any STATO_INCOMPATIBILE refusal, so both location names are then null.
				String localitaProvenienza = arcoNonEliminabile == null ? null:interfacciaOrario
						.getNetwork()
						.getLocationName(
								arcoNonEliminabile.idLocalitaProvenienza,
								tipoCodice.getID());
				String localitaDestinazione = arcoNonEliminabile == null ? null:interfacciaOrario
						.getNetwork()
						.getLocationName(
								arcoNonEliminabile.idLocalitaDestinazione,
								tipoCodice.getID());
				String testoMessaggioErrore;
				switch (permessoCancellazione.getPermessoCancellazione()) {
				case STATO_INCOMPATIBILE:
					testoMessaggioErrore = testi
							.getString("EditorLinee.operazioneNonConsentita");
					break;
				case TRENI_RIBATTUTA:
					testoMessaggioErrore = MessageFormat.format(
							testi.getString("EditorLinee.arcoNonEliminabilePerTreniInRibattuta"),
							localitaProvenienza, localitaDestinazione,
							interfacciaOrario.getTrains().getNumeroTreno(permessoCancellazione.getIdTreno()));
					break;
				case FAMIGLIE_RIBATTUTA:
					testoMessaggioErrore = MessageFormat.format(
							testi.getString("EditorLinee.arcoNonEliminabilePerFamiglieInRibattuta"),
							localitaProvenienza, localitaDestinazione,
							interfacciaOrario.getFamilies().getFamilyTdpData(permessoCancellazione.getIdFamiglia()));
					break;
				case TRENI_ESISTENTI_PRIMO_ARCO:
					testoMessaggioErrore = MessageFormat.format(
							testi.getString("EditorLinee.arcoNonEliminabilePerUtilizzoTreniPrimoArco"),
							localitaProvenienza, localitaDestinazione,
							interfacciaOrario.getTrains().getNumeroTreno(permessoCancellazione.getIdTreno()));
					break;
				case TRENI_ESISTENTI_ULTIMO_ARCO:
					testoMessaggioErrore = MessageFormat.format(
							testi.getString("EditorLinee.arcoNonEliminabilePerUtilizzoTreniUltimoArco"),
							localitaProvenienza, localitaDestinazione,
							interfacciaOrario.getTrains().getNumeroTreno(permessoCancellazione.getIdTreno()));
					break;
				case FAMIGLIE_ESISTENTI_PRIMO_ARCO:
					testoMessaggioErrore = MessageFormat.format(
							testi.getString("EditorLinee.arcoNonEliminabilePerUtilizzoFamigliePrimoArco"),
							localitaProvenienza, localitaDestinazione,
							interfacciaOrario.getFamilies().getFamilyTdpData(permessoCancellazione.getIdFamiglia()));
					break;
				case FAMIGLIE_ESISTENTI_ULTIMO_ARCO:
					testoMessaggioErrore = MessageFormat.format(
							testi.getString("EditorLinee.arcoNonEliminabilePerUtilizzoFamiglieUltimoArco"),
							localitaProvenienza, localitaDestinazione,
							interfacciaOrario.getFamilies().getFamilyTdpData(permessoCancellazione.getIdFamiglia()));
					break;
				case CORRIDOI_ESISTENTI:
					testoMessaggioErrore = MessageFormat.format(
							testi.getString("EditorLinee.localitaNonEliminabilePerUtilizzoCorridoio"),
							corridoioNonEliminabile == null ? "?"
									: corridoioNonEliminabile.getNomeCorridoio());
					break;
				// Any other result shows the resource key text itself rather than a localized
				// message.
				default:
					testoMessaggioErrore = "EditorLinee.impossibileCompletareOperazione";
				}
				Dialogs.showMessageWithType(
						this,
						testoMessaggioErrore,
						testi.getString("EditorLinee.impossibileCompletareOperazione"),
						Dialogs.ERROR_MESSAGE_TYPE);
				return;
			}
		}
		
		// Rows with a changed progressive need confirmation; any answer but OK cancels the
		// deletion with nothing changed.
		if (!cambiateProgressiva.isEmpty()) {
			int avvisoModifiche = Dialogs.askYesNo(this, testi.getString("EditorLinee.confermaEliminazioneCambioChilometrica"), testi.getString("EditorLinee.conferma"), Dialogs.INPUT_TYPE); 
			if (avvisoModifiche != Dialogs.OK_RESULT) {
				return;
			}
			
			/*
			 * Per ogni gruppo di righe consecutive eliminate a partire da una
			 * riga con cambio di progressiva, ricalcola la progressiva della
			 * prima riga rimasta sommando le lunghezze degli archi eliminati.
			 */
			Map<Integer, Integer> nuoveProgressive = new LinkedHashMap<Integer, Integer>();
			// cambiateProgressiva is in ascending order. id remembers the last row already
			// covered, so a changed row inside a run handled earlier is skipped.
			Integer id = null;
			for (Integer idcp : cambiateProgressiva) {
				if (id == null || idcp > id) {
					id = idcp;
				} else {
					continue;
				}
				// Walks a run of consecutive deleted rows, carrying the progressive forward by
				// edge lengths. Example: row 0 starts at 10, its edge is 5 long, deleted row 1 has
				// an edge 7 long, so row 2 gets 10+5+7 = 22. If row 2 were also deleted with an
				// edge of 4, the entry would move on to row 3 with 26.
				do {
					int idprec = modello.getRiga(id-1) == null||modello.getRiga(id-1).idArco == null ? 0:interfacciaOrario.getNetwork().getEdges().get(modello.getRiga(id-1).idArco).lunghezza;
					int idi = modello.getRiga(id).idArco == null ? 0:interfacciaOrario.getNetwork().getEdges().get(modello.getRiga(id).idArco).lunghezza;
					int pnp = modello.getRiga(id-1) == null ? 0:modello.getRiga(id-1).nuovaProgressiva != null ? modello.getRiga(id-1).nuovaProgressiva:modello.getRiga(id-1).progressiva;
					// Each step replaces the entry of the current row with one for the next row,
					// so at the end only the first surviving row after the run keeps an entry.
					nuoveProgressive.put(id+1, (nuoveProgressive.containsKey(id) ? nuoveProgressive.get(id):pnp+idprec)+idi);
					if (nuoveProgressive.containsKey(id)) {
						nuoveProgressive.remove(id);
					}
					id = id+1;
				} while (righeDaEliminareId.contains(id));
			}
			
			// The new progressives are written before eliminaRighe, while the indexes still refer
			// to the rows before deletion. The old progressiva is kept in nuovaProgressiva if that
			// was unset, and progressiva takes the computed value, for example 22 above.
			for (Integer idmp : nuoveProgressive.keySet()) {
				if (modello.getRiga(idmp).nuovaProgressiva == null) {
					modello.getRiga(idmp).nuovaProgressiva = modello.getRiga(idmp).progressiva;
				}
				modello.getRiga(idmp).progressiva = nuoveProgressive.get(idmp);
			}
		}
		
		// Model rows are removed by 0-based index and mapping rows by 1-based number; the two sets
		// name the same rows.
		modello.eliminaRighe(righeDaEliminareId);
		spostamentiElimina(righeId);

        setModificato(true);
		tableModelLinea.fireTableDataChanged();
	}

    /**
	 * Shift delle progressive delle righe selezionate di un valore chiesto all'utente.
	 */
	final void jMenuItemShiftProgressiveActionPerformed(
			ActionEvent evt) {
		String s;
		// Asks until an integer is entered or the dialog is cancelled. Text that is not an
		// integer, or any exception from shiftProgressive, shows the error and asks again.
		do {
			try {
				s = Dialogs.askText(
						this,
						testi.getString("EditorLinee.valoreShift"),
						testi.getString("EditorLinee.valoreShiftTitolo"),
						Dialogs.QUESTION_MESSAGE_TYPE);
				if (s==null) {
					return;
				}
				// Negative values are accepted, so progressives can be shifted in either
				// direction.
				shiftProgressive(Integer.parseInt(s));
				return;
			} catch (Exception e) {
				Dialogs.showMessageWithType(
						this,
						testi.getString("EditorLinee.valoreShiftNonValido"),
						testi.getString("EditorLinee.valoreShiftNonValidoTitolo"),
						Dialogs.ERROR_MESSAGE_TYPE);
			}
		} while (true);
	}

	private void shiftProgressive(int valore) {
		// Selected view indexes are taken as model indexes. With no selection, or a table of one
		// row, the set stays empty, yet modello.shift is still called and the editor is marked
		// modified.
		int[] righe = jTableLinea.getSelectedRows();
		int righeJtable = jTableLinea.getRowCount();

		int daId;
		TreeSet<Integer> righeId = new TreeSet<Integer>();
		if (righe.length > 0 && righeJtable > 1) {
			for (int i : righe) {
				daId = i;
				if (daId >= 0 && daId < this.modello.getSize()) {
					righeId.add(daId);
				}
			}
		}

		modello.shift(righeId, valore);
        setModificato(true);
		tableModelLinea.fireTableDataChanged();
	}

    /**
	 * Rimuove le righe vuote.
	 */
	final void jMenuItemRimuoviRigheVuoteActionPerformed(
			ActionEvent evt) {
		// Collects the 1-based numbers of empty rows; for example, empty model rows 1 and 4 give
		// {2, 5}.
		TreeSet<Integer> righe = new TreeSet<Integer>();
		for (int i = 0; i < modello.getSize(); i++) {
			if (modello.righe.get(i).isEmpty()) {
				righe.add(i + 1);
			}
		}

		if (righe.isEmpty()) {
			return;
		}

		// Each empty row is checked with its own edge and the edge of the row above (null for row
		// 1). A refusal shows its message and aborts before the mapping or the model changes.
		for (Integer id : righe) {
			Integer daIdArco = modello.righe.get(id - 1).idArco;
			Integer daIdArcoPrecedente = id == 1 ? null:modello.righe.get(id - 2).idArco;
			RisultatoPermessoCancellazione permessoCancellazione = null;
			if ((permessoCancellazione = possoEliminare(daIdArco, daIdArcoPrecedente))
					.getPermessoCancellazione() != PermessoCancellazione.CONSENTITA) {
				String localitaProvenienza = arcoNonEliminabile == null ? null : interfacciaOrario.getNetwork()
						.getLocationName(arcoNonEliminabile.idLocalitaProvenienza,
								tipoCodice.getID());
				String localitaDestinazione = arcoNonEliminabile == null ? null : interfacciaOrario.getNetwork()
						.getLocationName(arcoNonEliminabile.idLocalitaDestinazione,
								tipoCodice.getID());
				String testoMessaggioErrore;
				switch (permessoCancellazione.getPermessoCancellazione()) {
				case STATO_INCOMPATIBILE:
					testoMessaggioErrore = testi
							.getString("EditorLinee.operazioneNonConsentita");
					break;
				case TRENI_RIBATTUTA:
					testoMessaggioErrore = MessageFormat.format(
							testi.getString("EditorLinee.arcoNonEliminabilePerTreniInRibattuta"),
							localitaProvenienza, localitaDestinazione,
							interfacciaOrario.getTrains().getNumeroTreno(permessoCancellazione.getIdTreno()));
					break;
				case FAMIGLIE_RIBATTUTA:
					testoMessaggioErrore = MessageFormat.format(
							testi.getString("EditorLinee.arcoNonEliminabilePerFamiglieInRibattuta"),
							localitaProvenienza, localitaDestinazione,
							interfacciaOrario.getFamilies().getFamilyTdpData(permessoCancellazione.getIdFamiglia()));
					break;
				case TRENI_ESISTENTI_PRIMO_ARCO:
					testoMessaggioErrore = MessageFormat.format(
							testi.getString("EditorLinee.arcoNonEliminabilePerUtilizzoTreniPrimoArco"),
							localitaProvenienza, localitaDestinazione,
							interfacciaOrario.getTrains().getNumeroTreno(permessoCancellazione.getIdTreno()));
					break;
				case TRENI_ESISTENTI_ULTIMO_ARCO:
					testoMessaggioErrore = MessageFormat.format(
							testi.getString("EditorLinee.arcoNonEliminabilePerUtilizzoTreniUltimoArco"),
							localitaProvenienza, localitaDestinazione,
							interfacciaOrario.getTrains().getNumeroTreno(permessoCancellazione.getIdTreno()));
					break;
				case FAMIGLIE_ESISTENTI_PRIMO_ARCO:
					testoMessaggioErrore = MessageFormat.format(
							testi.getString("EditorLinee.arcoNonEliminabilePerUtilizzoFamigliePrimoArco"),
							localitaProvenienza, localitaDestinazione,
							interfacciaOrario.getFamilies().getFamilyTdpData(permessoCancellazione.getIdFamiglia()));
					break;
				case FAMIGLIE_ESISTENTI_ULTIMO_ARCO:
					testoMessaggioErrore = MessageFormat.format(
							testi.getString("EditorLinee.arcoNonEliminabilePerUtilizzoFamiglieUltimoArco"),
							localitaProvenienza, localitaDestinazione,
							interfacciaOrario.getFamilies().getFamilyTdpData(permessoCancellazione.getIdFamiglia()));
					break;
				case CORRIDOI_ESISTENTI:
					testoMessaggioErrore = MessageFormat.format(
							testi.getString("EditorLinee.localitaNonEliminabilePerUtilizzoCorridoio"),
							corridoioNonEliminabile == null ? "?"
									: corridoioNonEliminabile.getNomeCorridoio());
					break;
				default:
					testoMessaggioErrore = "EditorLinee.impossibileCompletareOperazione";
				}
				Dialogs.showMessageWithType(
						this,
						testoMessaggioErrore,
						testi.getString("EditorLinee.impossibileCompletareOperazione"),
						Dialogs.ERROR_MESSAGE_TYPE);
				return;
			}
		}

		// The mapping is updated first, using the 1-based numbers, and then comprimiRighe compacts
		// the model.
		spostamentiElimina(righe);
		modello.comprimiRighe();

		tableModelLinea.fireTableDataChanged();
	}

    /**
	 * Aggiunge una località alla linea, se possibile.
	 */
	final void jButtonNuovaLocalitaActionPerformed(
			ActionEvent evt) {
		// Adding a location is refused while rows are being deleted or the editor is read-only. A
		// free session becomes AGGIUNTA after a successful add.
		if (statoEditing != StatoEditing.CANCELLAZIONE
				&& statoEditing != StatoEditing.READONLY) {
			String nomeLocalita = (String) jComboBoxNuovaLocalita
					.getSelectedItem();
			if (nomeLocalita == null) {
				return;
			}

			// Resolves the chosen name to a location ID in the current code type, then reads that
			// location's operator to fill the row's operator cell.
			int idLocalita = interfacciaOrario.getNetwork()
					.getLocationIdsByName(tipoCodice.getID())
					.get(nomeLocalita);
			DatiLocalita dl = interfacciaOrario.getNetwork().getLocations()
					.get(idLocalita);
			String nomeGestore = modello.gestori.getOperatorName(dl.idGestore, tipoCodice.getID());

			// Target row: the highest selected model row, or the row count (one past the end) when
			// nothing is selected. For example, with 5 rows a selection of {1, 3} gives 3, and no
			// selection gives 5.
			int maxv = 0;
			int[] selectedRows = jTableLinea.getSelectedRows();
			for (int i=0; i<selectedRows.length; i++) {
				selectedRows[i] = jTableLinea.convertRowIndexToModel(selectedRows[i]);
				maxv = Math.max(selectedRows[i], maxv);
			}
			int id = modello.getSize();
			if (selectedRows.length>0) {
				id = maxv;
			}

			// isNuovoPassaggio takes a 1-based row, hence id+1. A selected row that came from the
			// loaded line is not overwritten: the method returns silently.
			if (!isNuovoPassaggio(id+1)) {
				return;
			}

			// Only a target at or past the end gets a new row; a selected inserted row is filled
			// in place.
			if (id >= modello.getSize()) {
				modello.inserisciRighe(id, 1);
			}
			if (id < 0) {
				modello.inserisciRighe(0, 1);
				id = 0;
			}

			// Name and operator are written into the model by row index, so the table shows them
			// after the refresh below.
			modello.setDescrizioneLocalita(id, nomeLocalita);
			modello.setGestore(id, nomeGestore);

            setModificato(true);
			tableModelLinea.fireTableDataChanged();
			// Moves the selection one row below the current selected row, capped at the last row
			// of the table.
			int ultima = Math.min(jTableLinea.getSelectedRow() + 1, jTableLinea
					.getRowCount()-1);
			jTableLinea.getSelectionModel().setSelectionInterval(ultima, ultima);

			// A free session becomes AGGIUNTA here. Unlike possoAggiungere, this path does not
			// hide the delete menu items.
			if (statoEditing == null) {
				statoEditing = StatoEditing.AGGIUNTA;
				jLabelEditStatus.setText(testi.getString("EditorLinee.statoEditingInserimento"));
			}
		}
	}

    /**
	 * Con il tasto invio aggiunge la località selezionata nella combo.
	 */
	final void jComboBoxNuovaLocalitaKeyReleased(
			KeyEvent evt) {
		// Enter in the combo runs the same code as the add button, with a null event.
		if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
			jButtonNuovaLocalitaActionPerformed(null);
		}
	}

    /**
	 * Con il tasto destro mostra il menu della tabella.
	 *
	 * @param evt
	 *            l'evento del mouse
	 */
	final void jTableLineaMouseClicked(MouseEvent evt) {
		// Read-only sessions get no popup menu at all.
		if (statoEditing == StatoEditing.READONLY) {
			return;
		}
		// Only the right button (BUTTON3) opens the menu; other clicks are left to the table's
		// default handling.
		if (evt.getButton() == MouseEvent.BUTTON3) {
			clickSuTabella(evt.getPoint());
		}
	}

    /**
	 * Ripristina i dati memorizzati delle righe selezionate.
	 */
	final void jButtonFixSelectedStationsActionPerformed(
			ActionEvent evt) {
		if (statoEditing == StatoEditing.READONLY) {
			return;
		}
		// The selected view indexes are passed unchanged to ripristinaDatiMemorizzatiRiga.
		for (int riga : jTableLinea.getSelectedRows()) {
			modello.ripristinaDatiMemorizzatiRiga(riga);
		}
		tableModelLinea.fireTableDataChanged();
	}

    /**
     * Cambia il tipo di arco delle tratte selezionate.
     * @param evt
     */
    final void jMenuItemCambiaTipoDiArcoActionPerformed(ActionEvent evt) {
        // Maps each edge type's description in this code type to the type. If two types share a
        // description, only the later one is kept.
        Map<String, IDatiTipoDiArco> tipiTreno = new HashMap<String, IDatiTipoDiArco>();
        for (IDatiTipoDiArco r : interfacciaOrario.getAnagrafica().getTipiDiArco().getAll()) {
            tipiTreno.put(r.getDescrizione(tipoCodice), r);
        }

        String risultato;
        // Options come in the map's key order, and the first key is preselected. A cancelled
        // dialog returns null and changes nothing.
        if ((risultato = (String) Dialogs.askOption(
                this,
                testi.getString("EditorLinee.selezionaNuovoTipoArco"),
                testi.getString("EditorLinee.nuovoTipoArcoTitolo"),
                Dialogs.QUESTION_MESSAGE_TYPE,
                null, tipiTreno.keySet().toArray(), tipiTreno.keySet().iterator().next()
        )) == null) return;

        // The chosen description is looked up again so that a missing type is reported and nothing
        // is changed.
        IDatiTipoDiArco dtda = tipiTreno.get(risultato);
        if (dtda == null) {
            System.err.println("dtda is null!");
            return;
        }

        // For each stretch, rows from the first value up to but excluding the second get the new
        // description. For example, the pair (2, 5) updates rows 2, 3 and 4; only rows whose text
        // actually changes mark the editor modified.
        for (Pair<Integer, Integer> i : listTratteSelezionate) {
            for (int j=i.getFirst(); j<i.getSecond(); j++) {
                if (!modello.righe.get(j).tipoDiArco.equals(risultato)) {
                    modello.righe.get(j).tipoDiArco = risultato;
                    setModificato(true);
                }
            }
        }
    }

    /**
	 * Aggiorna il bottone salva quando il campo nome linea perde il focus.
	 * @param evt l'evento di focus
	 */
    final void placeHolderTextFieldNomeLineaFocusLost(FocusEvent evt) {
		aggiornaBottoneSalva();
	}

    /**
	 * Chiamato quando si clicca col tasto destro sulla tabella: seleziona la
	 * riga cliccata, se non già selezionata, e mostra il menu.
	 *
     * @param punto il punto del click
	 */
	private void clickSuTabella(Point punto) {
		// The point is stored before the row check, so a later insert request finds rowAtPoint
		// negative and stops.
		clickPoint = punto;
		int rigaClick = jTableLinea.rowAtPoint(punto);
		if (rigaClick < 0) {
			return;
		}

		// Checks whether the clicked row is already in the current selection.
		int[] righeSelezionate = jTableLinea.getSelectedRows();
		boolean giaSelezionata = false;
		for (int i=0; i<righeSelezionate.length; i++) {
			if (righeSelezionate[i] == rigaClick) {
				giaSelezionata = true; break;
			}
		}
		// Right-clicking inside an existing selection keeps the whole selection, so menu actions
		// apply to all selected rows; clicking any other row selects only that row.
		if (!giaSelezionata) {
			jTableLinea.setRowSelectionInterval(rigaClick, rigaClick);
		}

        // The stretches are rebuilt before the menu is shown, so the change edge type item follows
        // the current selection.
        aggiornaItemEditTipoDiArco(jTableLinea);
		jPopupMenu.show(jTableLinea, punto.x, punto.y);
	} // fine clickSuTabella

    /**
     * Raggruppa le righe selezionate in tratte contigue e mostra la voce
     * "cambia tipo di arco" solo se ogni tratta inizia e finisce in una
     * stazione o in un bivio.
     */
    private void aggiornaItemEditTipoDiArco(JTable jTable) {
        // Groups the selected rows, which getSelectedRows returns in ascending order, into runs of
        // consecutive rows.
        listTratteSelezionate = new ArrayList<Pair<Integer, Integer>>();
        
        Integer igr = null;
        Integer pgr = null;
        
        // A gap between selected rows closes the current run. Its end is one row past the run's
        // last row, unless that row is the table's last row, and it is capped at getRowCount()-2.
        // For example, with 10 rows, selection {2, 3, 4, 7} gives (2, 5) and (7, 8).
        for (int i : jTable.getSelectedRows()) {
            if (pgr == null || pgr+1 != i) {
                if (pgr != null) {
                    listTratteSelezionate.add(new Pair<Integer, Integer>(igr, Math.min(jTable.getRowCount() - 2, pgr + (pgr != jTable.getRowCount() - 1 ? 1 : 0))));
                }
                igr = i;
            }
            pgr = i;
        }
        
        // Closes the last run with the same rule as above.
        if (pgr != null) {
            listTratteSelezionate.add(new Pair<Integer, Integer>(igr, Math.min(jTable.getRowCount() - 2, pgr + (pgr != jTable.getRowCount() - 1 ? 1 : 0))));
        }

        // Only the first and last row of each stretch are checked. Rows whose location type is
        // unknown (null) do not hide the item.
        boolean result = true;
        for (Pair<Integer, Integer> i : listTratteSelezionate) {
            // controllo solo le righe di partenza e di arrivo
            IDatiTipoDiLocalita pIni = tableModelLinea.modello.getTipoDiLocalitaDaRiga(tableModelLinea.modello.getRiga(i.getFirst()));
            // The item stays visible only if each stretch starts and ends at a station or a
            // junction (bivio).
            if (pIni != null && !pIni.isStazione() && !pIni.isBivio()) {
                result = false;
                break;
            }
            IDatiTipoDiLocalita pFin = tableModelLinea.modello.getTipoDiLocalitaDaRiga(tableModelLinea.modello.getRiga(i.getSecond()));
            if (pFin != null && !pFin.isStazione() && !pFin.isBivio()) {
                result = false;
                break;
            }
        }
        jMenuItemCambiaTipoDiArco.setVisible(result);
    }

    @Override
	public void print() {
	}

    @Override
	public void save() {
		salvaLinea();
	}

    @Override
    public void close() {
        // With unsaved changes the user must confirm discarding them; any answer but yes keeps the
        // window open and the changes in place.
        if (isModificato) {
            if (Dialogs.askYesNo(
                    this,
                    testi.getString("EditorLinee.annullaModifiche"),
                    testi.getString("EditorLinee.annullaModificheTitolo"),
                    Dialogs.YES_NO_OPTION_TYPE) != Dialogs.YES_RESULT) {
                return;
            }
        }
        // The flag is cleared before saving the window state, so the close cannot ask again.
        isModificato = false;
        
        // The checkbox state and the window placement go into the shared defaults map under
        // EditorLinee, which the constructor reads when the editor is next opened.
        Map map = trenoBase.getDefaultData("EditorLinee");
        map.put("jCheckBoxGenerateStationLayout", jCheckBoxGenerateStationLayout.isSelected());
        WindowPlacement.saveWindowState(this, map);

        // TimetableFactory.isEditable, closeTrenoFrame and dispose run last, after the defaults
        // have been written.
        TimetableFactory.isEditable(this);
        super.closeTrenoFrame();
        this.dispose();
    }

	private void caricaTesti() {
		// Replaces the provisional texts from initComponents with localized ones. Every key must
		// exist in testi, or ResourceBundle.getString throws MissingResourceException.
		setTitle(testi.getString("EditorLinee.titolo"));

		placeHolderTextFieldNomeLinea.setPlaceholder(testi.getString("EditorLinee.nomeLinea"));
		jButtonSalva.setText(testi.getString("EditorLinee.salva"));
        jCheckBoxGenerateStationLayout.setText(testi.getString("EditorLinee.generaStationLayout"));
		jButtonNuovaLocalita.setText(testi
				.getString("EditorLinee.aggiungiLocalita"));
		jLabelTipoCodice.setText(testi
				.getString("EditorLinee.tipoCodice"));
		jLabelSearchStation.setText(testi
				.getString("EditorLinee.cercaStazione"));
		searchField.setPlaceholder(testi.getString("EditorLinee.trovaLocalita"));
		jButtonFixSelectedStations.setText(testi
				.getString("EditorLinee.fixStazioni"));
		jMenuItemInserisciRighe.setText(testi
				.getString("EditorLinee.inserisciRighe"));
		jMenuItemEliminaRighe.setText(testi
				.getString("EditorLinee.eliminaRighe"));
		jMenuItemShiftProgressive.setText(testi
				.getString("EditorLinee.shiftProgressive"));
		jMenuItemRimuoviRigheVuote.setText(testi
				.getString("EditorLinee.rimuoviRigheVuote"));
        jMenuItemCambiaTipoDiArco.setText(testi.getString("EditorLinee.cambiaTipoDiArco"));

    }

	/**
	 * Aggiorna il bottone salva e, se non ci sono modifiche, ricarica i dati
	 * dell'editor.
	 *
	 * @param dataManagerEvent
	 *            l'evento di aggiornamento
	 */
	@Override
	public void dataRefreshed(FiltroTreni filtro) {
		// Called when the data change elsewhere. The save button is always rechecked.
		this.aggiornaBottoneSalva();
		// Model lists, cell editors, code type field and location combo are reloaded only when
		// there are no unsaved edits, so pending edits are not overwritten by the refresh.
		if (!isModificato) {
			modello.aggiornaListeDati();

			aggiornaCellEditors();
			aggiornaTipoCodiceEComboLocalita();
		}
	} // fine dataRefreshed

	private void aggiornaTipoCodiceEComboLocalita() {
		// Shows the description of the code type used by this editor.
		jTextFieldTipoCodice.setText(tipoCodice.getDescrizione());

		// aggiorno nome linea
		if ((idLinea) != null) {
			// The name field is refreshed from the stored line only for an existing line; a new
			// line keeps whatever the user typed.
			datiLinea = interfacciaOrario.getNetwork().getLines()
					.get(idLinea);
			if (datiLinea != null) {
				placeHolderTextFieldNomeLinea.setText(datiLinea.getDescrizione(tipoCodice));
			}
		}

		// aggiorno la Combo
		jComboBoxNuovaLocalita.removeAllItems();
		// The set sorts names case-insensitively and also treats names that differ only in case as
		// equal, so "Aa" and "AA" appear once, the first one added winning. Locations with no name
		// in this code type are left out.
		TreeSet<String> ts = new TreeSet<String>(
				String.CASE_INSENSITIVE_ORDER);
		for (int k : interfacciaOrario.getNetwork().getLocations().keySet()) {
			String valore = interfacciaOrario.getNetwork().getLocationName(k, tipoCodice.getID());
			if (valore != null) {
				ts.add(valore);
			}
		}

		for (String s : ts) {
			jComboBoxNuovaLocalita.addItem(s);
		}
	}

	/**
	 * Crea il cell editor e lo assegna alle colonne che lo usano.
	 */
	private void aggiornaCellEditors() {
		// Each call builds a new editor with an empty item list; the table model receives it
		// through setCellEditor.
		AutoComboBox autoComboTipiLocalita = new AutoComboBox(new LinkedList<>());
		cellEditor = new AutoComboCellEditor(autoComboTipiLocalita);

		this.tableModelLinea.setCellEditor(cellEditor);

		TableColumnModel columnModel = jTableLinea.getColumnModel();
		// The same editor instance serves the location type, edge type and operator columns.
		columnModel.getColumn(TableModelLinea.colonnaTipoDiLocalita).setCellEditor(cellEditor);
		columnModel.getColumn(TableModelLinea.colonnaTipoDiArco).setCellEditor(cellEditor);
		columnModel.getColumn(TableModelLinea.colonnaGestore).setCellEditor(cellEditor);

		tableModelLinea.fireTableDataChanged();
	}

    private boolean shouldGenerateStationLayout() {
        // True if the second constructor forced generation or the checkbox is selected. Only the
        // CREAZIONE branch of salvaLinea consults it.
        return forceStationLaoutGeneration || jCheckBoxGenerateStationLayout.isSelected();
    }

	/**
	 * Salva i dati della linea, se soddisfano i controlli di integrità.
	 */
	protected void salvaLinea() {
		// Nothing happens without pending changes. The checks that follow run in order, and the
		// first that fails shows a message and returns.
		if (!isModificato)
			return;

		// A line needs at least two rows, so that there is at least one edge.
		if (modello.getSize() < 2) {
			Dialogs.showMessageWithType(
					this,
					testi.getString("EditorLinee.almenoDuePassaggiNecessari"),
					testi.getString("EditorLinee.impossibileCompletareOperazione"),
					Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}

		// The trimmed name must not be blank.
		if (placeHolderTextFieldNomeLinea.getText().trim().isEmpty()) {
			Dialogs.showMessageWithType(
					this,
					testi.getString("EditorLinee.nomeLineaVuoto"),
					testi.getString("EditorLinee.errore"),
					Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}

        List<IDatiTipoCodice> tipiCodice = interfacciaOrario.getAnagrafica().getTipiCodice();
        Set<IDatiTipoCodice> tipiCodiceObbligatori = new HashSet<>();
        for (IDatiTipoCodice dtc : tipiCodice) if (dtc.isObbligatorio()) tipiCodiceObbligatori.add(dtc);

        // Collects every edge created during this save. A later failure deletes them all, and
        // creaLayoutDefaultNuoveStazioniEBivi searches this set for the edges around new
        // locations.
        Set<DatiArco> archiAggiunti = new HashSet<>();

        // For an existing line the name is stored on the line object here, before the remaining
        // checks. setDescrizione returns false when the name cannot be used, and the save stops.
        if (idLinea != null) {
            if (!datiLinea.setDescrizione(tipoCodice, placeHolderTextFieldNomeLinea.getText().trim())) {
                Dialogs.showMessageWithType(this, testi.getString("EditorLinee.nomeLineaNonDisponibile"), testi.getString("EditorLinee.errore"), Dialogs.ERROR_MESSAGE_TYPE);
                return;
            }
        }

        // il nome di una nuova località non deve esistere in un altro tipo di codice obbligatorio
        for (int indiceRiga = 0; indiceRiga < tableModelLinea.getRowCount() - 1; indiceRiga++) {
            // Looks at each table row except the last. A location not yet in the network whose
            // name is already used under another mandatory code type blocks the save.
            if (!modello.getEsisteLocalita(indiceRiga)) {
                IDatiTipoCodice altroTipoCodiceObb = modello.getAltroTipoCodiceObbligatorioEsistenzaNome(indiceRiga);
                if (altroTipoCodiceObb != null) {
                    Dialogs.showMessageWithType(
                            this,
                            MessageFormat.format(
                                    testi.getString("EditorLinee.impossibileSalvareLocalitaTipoCodice"),
                                    modello.getDescrizioneLocalita(indiceRiga),
                                    altroTipoCodiceObb.getDescrizione()),
                            testi.getString("EditorLinee.errore"),
                            Dialogs.ERROR_MESSAGE_TYPE);
                    return;
                }
            }
        }

		// tutte le celle devono essere valide
        for ( int i = 0; i < tableModelLinea.getRowCount()-1; i++) {
            // Every cell of those rows must pass isCellaValida; one invalid cell blocks the save
            // with a generic message.
            for (int j = 0; j < tableModelLinea.getColumnCount(); j++) {
                if (!tableModelLinea.isCellaValida(i, j)) {
                    Dialogs.showMessageWithType(this, testi.getString("EditorLinee.datiNonValidi"), testi.getString("EditorLinee.errore"), Dialogs.ERROR_MESSAGE_TYPE);
                    return;
                }
            }
        }

        // la prima e l'ultima località devono essere bivi o stazioni
		IDatiTipoDiLocalita tdl = modello.getTipoDiLocalitaDaRiga(
											modello.getRiga(0));
		// The first model row must be a junction (bivio) or a station.
		if (!tdl.isBivio() && !tdl.isStazione()) {
			Dialogs.showMessageWithType(
					this,
					testi.getString("EditorLinee.primaLocalitaNonBivioOStazione"),
					testi.getString("EditorLinee.errore"),
					Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}
		// The last model row must also be a junction or a station.
		tdl = modello.getTipoDiLocalitaDaRiga(
					modello.getRiga(modello.getSize() - 1));
		if (!tdl.isBivio() && !tdl.isStazione()) {
			Dialogs.showMessageWithType(
					this,
					testi.getString("EditorLinee.ultimaLocalitaNonBivioOStazione"),
					testi.getString("EditorLinee.errore"),
					Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}

		// se cambia la semplicità del tipo di arco, la località in mezzo deve essere una junction o una stazione
        IDatiTipoDiArco tipoDiArcoPrec = null;
        // Walks the rows that own an edge. A switch between a simple and a non-simple edge type is
        // allowed only where the row's location is a junction (JUN) or a station (STA). For
        // example, 0-based rows 2 and 3 with a simple then a non-simple type require row 3's
        // location to qualify, and the message names row 4.
        for (int rigaId = 0; rigaId < modello.righe.size()-1; rigaId++) {
            RigaModello rm = modello.righe.get(rigaId);
            IDatiTipoDiArco tipoDiArco = interfacciaOrario.getAnagrafica().getTipiDiArco().findByCodiceDescrizione(tipoCodice, rm.tipoDiArco);
            if (tipoDiArcoPrec != null && tipoDiArco.getTipo().isSemplice() != tipoDiArcoPrec.getTipo().isSemplice()) {
                DatiTipoDiLocalita.TipoDiLocalita tdloc = modello.getTipoDiLocalitaDaRiga(rm).getTipo();
                if (tdloc != DatiTipoDiLocalita.TipoDiLocalita.JUN && tdloc != DatiTipoDiLocalita.TipoDiLocalita.STA) {
                    Dialogs.showMessageWithType(this, MessageFormat.format(testi.getString("EditorLinee.erroreCambioTipoDiArcoFuoriDaStationOJunction"), rigaId + 1),
                            testi.getString("EditorLinee.errore"), Dialogs.ERROR_MESSAGE_TYPE);
                    return;
                }
            }
            tipoDiArcoPrec = tipoDiArco;
        }

		// A pending save result from an earlier operation is shown before any more writes are
		// made.
		if (interfacciaOrario.hasPendingSaveResult()) {
			SaveFeedback.showSaveResult(interfacciaOrario, this);
		}

		// righe con gestore modificato
		Set<Integer> gestoreModificato = new HashSet<Integer>();

		// Rows whose operator cell changed. They force both the location update and the edge
		// update below, whatever the other flags say.
		for (int rigaId = 0; rigaId < tableModelLinea.getRowCount() - 1; rigaId++) {
			if (tableModelLinea.isGestoreModificato(rigaId)) {
				gestoreModificato.add(rigaId);
			}
		}

        // aggiornamento dati località per ogni riga
        Set<DatiLocalita> localitaNuove = new HashSet<DatiLocalita>();
        // A row's location is written only when its operator changed, one of its station values
        // changed, or the location does not exist yet.
        for (int rigaId = 0; rigaId < tableModelLinea.getRowCount() - 1; rigaId++) {
            boolean modificaStazione = tableModelLinea
                    .isQualcheValoreStazioneModificato(rigaId);
            if (!gestoreModificato.contains(rigaId) && !modificaStazione
                    && modello.getEsisteLocalita(rigaId))
                continue;

            // New locations start as a fresh object; existing ones are copied from the network and
            // then edited.
            DatiLocalita dl = null;
            // A new location gets the row's name in every code type and a default station load
            // factor.
            if (!modello.getEsisteLocalita(rigaId)) {
                // nuova località
                dl = new DatiLocalita(true);
                for (IDatiTipoCodice tipoCodiceLoop : interfacciaOrario.getAnagrafica().getTipiCodice()) {
                    dl.setDescrizione(tipoCodiceLoop, modello.getDescrizioneLocalita(rigaId));
                }
                dl.setStationLoadFactor(getStationLoadFactorDefaultARiga(rigaId));
            } else {
                // copia della località esistente
                int idLocalita = interfacciaOrario.getNetwork()
                        .getLocationIdsByName(tipoCodice.getID())
                        .get(modello.getDescrizioneLocalita(rigaId));
                // An existing location is copied, edited and written back with aggiornaLocalita.
                dl = new DatiLocalita(interfacciaOrario.getNetwork().getLocations().get(idLocalita));
            }

            dl.setTipo(modello.getTipoDiLocalitaDaRiga(modello.righe.get(rigaId)));
            dl.idGestore = modello.getIdGestoreDaRiga(modello.righe.get(rigaId));
            // Coordinates come from the row's text. If either value is not a number, both are set
            // to null, so a location never gets only one of the two.
            try {
                dl.latitudine = Double.parseDouble(modello.getLatitudine(rigaId));
                dl.longitudine = Double.parseDouble(modello.getLongitudine(rigaId));
            } catch (NumberFormatException e) {
                dl.latitudine = null;
                dl.longitudine = null;
            }

            // New locations are added and remembered for the default layout step; existing ones
            // are updated in place.
            if (modello.getEsisteLocalita(rigaId)) {
                interfacciaOrario.getNetwork().aggiornaLocalita(dl);
            } else {
                interfacciaOrario.getNetwork().addLocation(dl);
                localitaNuove.add(dl);
            }

            modello.setMemStazioni(rigaId);
        }

		// aggiornamento dati arco per ogni riga

        // località ai capi di archi con tipo cambiato
        Set<Integer> localitaTipoArcoCambiato = new HashSet<Integer>();

        // The condition reduces to: the row's operator changed, its edge values changed, or the
        // next row's edge values changed. The next row's progressive sets the length of this row's
        // edge.
        for (int rigaId = 0; rigaId < tableModelLinea.getRowCount() - 1; rigaId++) {
            boolean modificaGestore = gestoreModificato.contains(rigaId);
            if (!(modificaGestore
                    || tableModelLinea.isQualcheValoreArcoModificato(rigaId)
                    || rigaId != tableModelLinea.getRowCount() - 1
                    && (rigaId >= tableModelLinea.getRowCount() - 1
                    || tableModelLinea.isQualcheValoreArcoModificato(rigaId + 1))))
                    continue;

            // Rows with no edge yet get their edges in the branches for each state further down.
            RigaModello rm = modello.getRiga(rigaId);

            // Only rows that already have an edge are updated here.
            if (rm.idArco != null) {
                DatiArco da = interfacciaOrario.getNetwork().getEdges()
                        .get(rm.idArco);
                // da2 is the inverse edge found by line, progressivo and swapped ends. Both
                // directions get the same operator, type and length.
                DatiArco da2 = getDatiArcoInverso(rm.idArco);
                da.idGestore = modello.getIdGestoreDaRiga(rm);
                da2.idGestore = da.idGestore;

                IDatiTipoDiArco dtdaRiga = getTipoDiArco(rm.tipoDiArco);

                // If either direction changes type, both end locations are remembered so that
                // their station routes can be rebuilt afterwards.
                if (da.getTipo().getTipo() != dtdaRiga.getTipo() || da2.getTipo().getTipo() != dtdaRiga.getTipo()) {
                    localitaTipoArcoCambiato.add(da.idLocalitaProvenienza);
                    localitaTipoArcoCambiato.add(da.idLocalitaDestinazione);
                }

                // Both directions take the row's type. The length is the absolute gap between the
                // next row's progressiva and this row's start (nuovaProgressiva if set, otherwise
                // progressiva); for example, a start of 40 with the next row at 47 gives 7.
                da.setTipo(dtdaRiga);
                da2.setTipo(dtdaRiga);

                // update distance
                da.lunghezza = Math.abs(modello.getRiga(rigaId + 1).progressiva
                                - (rm.nuovaProgressiva != null ? rm.nuovaProgressiva
                                        : rm.progressiva));
                da2.lunghezza = da.lunghezza;

                // For each mandatory code type, both edges get a name that is unique among all
                // edges.
                for (IDatiTipoCodice tc : interfacciaOrario.getAnagrafica().getTipiCodice())
                    if (tc.isObbligatorio()) {
                        da.setDescrizione(tc, getUniqueEdgeName(da, tc));
                        da2.setDescrizione(tc, getUniqueEdgeName(da2, tc));
                    }

                // Both edges are written back only after all their fields have been set.
                interfacciaOrario.getNetwork().updateEdge(da);
                interfacciaOrario.getNetwork().updateEdge(da2);
            }
        }

        // sistema gli itinerari delle località con archi di tipo cambiato
        for (int idSta : localitaTipoArcoCambiato) {
            if (interfacciaOrario.getNetwork().isJunction(idSta)) {
                interfacciaOrario.getNetwork().getJunctionRoutes(idSta);
            }

            // For stations touched by a type change, the routes are grouped by track and by side
            // (S or D).
            if (interfacciaOrario.getNetwork().isStation(idSta)) {
                Set<DatiItinerarioDrittaStazione> idds = interfacciaOrario.getNetwork().getStationRoutes(idSta);
                Map<Integer, DatiArcoLocalita> dals = interfacciaOrario.getNetwork().getEdgeLocations(idSta);

                // archi per binario, lato S e lato D
                Map<Integer, DatiArco> archiS = new HashMap<Integer, DatiArco>(), archiD = new HashMap<Integer, DatiArco>();
                // The first edge seen on a track and side is kept. A later edge on the same track
                // and side is joined to it in one route when its type isFSB; otherwise its routes
                // are removed.
                for (DatiItinerarioDrittaStazione idd : idds) {
                    DatiArco da = interfacciaOrario.getNetwork().getEdges().get(idd.idArco);
                    DatiArcoLocalita.LatoStazione ls = dals.get(idd.idArco).lato;

                    if (ls == DatiArcoLocalita.LatoStazione.S) {
                        if (archiS.containsKey(idd.idBinarioStazione)) {
                            if (da.getTipo().isFSB()) {
                                Set<Integer> category = new HashSet<Integer>();
                                category.add(archiS.get(idd.idBinarioStazione).idArco);
                                category.add(da.idArco);

                                interfacciaOrario.getNetwork().addStationRoute(idSta, category, idd.idBinarioStazione);
                            } else {
                                interfacciaOrario.getNetwork().removeStationRoutes(idSta, Collections.singleton(da.idArco));
                            }
                        } else archiS.put(idd.idBinarioStazione, da);
                    }
                    if (ls == DatiArcoLocalita.LatoStazione.D) {
                        if (archiD.containsKey(idd.idBinarioStazione)) {
                            if (da.getTipo().isFSB()) {
                                Set<Integer> category = new HashSet<Integer>();
                                category.add(archiD.get(idd.idBinarioStazione).idArco);
                                category.add(da.idArco);

                                interfacciaOrario.getNetwork().addStationRoute(idSta, category, idd.idBinarioStazione);
                            } else {
                                interfacciaOrario.getNetwork().removeStationRoutes(idSta, Collections.singleton(da.idArco));
                            }
                        } else archiD.put(idd.idBinarioStazione, da);
                    }
                }
            }
        }

		// CREAZIONE: creates the line, one edge pair per consecutive pair of rows, the progressive
		// change points and, if enabled, default layouts. A successful save closes the editor.
		if (statoEditing == StatoEditing.CREAZIONE) {
			// creo la linea
			datiLinea = interfacciaOrario.getNetwork().creaLinea(
					tipoCodice, "temporaneo123");

			for (IDatiTipoCodice tc : tipiCodice)
				if (datiLinea.isNomeAutogenerato(tc) || tc == tipoCodice)
					datiLinea.setDescrizione(tc, placeHolderTextFieldNomeLinea.getText().trim());

			// The new ID is needed right away, because creaArco stores it in every new edge.
			idLinea = datiLinea.getID();

			// creaArcoPrecedenteARiga takes 1-based rows. For k+1 = 1 it returns null, as there is
			// no row above, so edges are created into rows 2 to size, each linking a row to the
			// one before it.
			for (int k = 0; k < modello.getSize(); k++) {
				try {
					// A pair can be null, for example when the row's location name is unknown, and
					// such pairs are skipped.
					Pair<DatiArco, DatiArco> pairArchi = creaArcoPrecedenteARiga(k + 1);
					if (pairArchi != null){

						if (pairArchi.getFirst() != null)
							archiAggiunti.add(pairArchi.getFirst());
						if (pairArchi.getSecond() != null)
							archiAggiunti.add(pairArchi.getSecond());
					}
				} catch (EditorLineeException e) {
                    // elimina gli archi già creati
                    for (DatiArco da : archiAggiunti) {
                        // On failure every edge created so far in this save is deleted and the
                        // message for the exception's resource key is shown.
                        interfacciaOrario.getNetwork().deleteEdge(da.idArco);
                    }

                    Dialogs.showMessageWithType(
							this,
							testi.getString(e.getResourceKey()),
							testi.getString("EditorLinee.errore"),
							Dialogs.ERROR_MESSAGE_TYPE);

					return;
				}
			}

			// Progressive change points are written after all edges exist.
			interfacciaOrario.getNetwork().setLineProgressives(idLinea, getProgressiveLinea());
			
            // Default layouts are built only when forced or when the checkbox is selected.
            if (shouldGenerateStationLayout()) {
                creaLayoutDefaultNuoveStazioniEBivi(localitaNuove, archiAggiunti);
            }

			// If showSaveResult returns true, the method returns before the modified flag is
			// cleared.
			if (SaveFeedback.showSaveResult(interfacciaOrario, this)) {
				return;
			}
			
			// The flag is cleared before close, so close does not ask for confirmation.
			this.setModificato(false);
			// The answer to the success dialog is not used; close follows in every case.
			Dialogs.askYesNo(
					this,
					testi.getString("EditorLinee.lineaCreataConSuccesso"),
					testi.getString("EditorLinee.successo"),
					11);
			this.close();
			return;
		}


		// The inverse map is shared by the AGGIUNTA and CANCELLAZIONE branches below.
		TreeMap<Integer, Integer> mapSpostamentiInversa = getMapSpostamentiInversa();
		// AGGIUNTA: updates the changed edges, renumbers shifted edges, creates edges around
		// inserted rows and reroutes traffic off the edges they replace.
		if (statoEditing == StatoEditing.AGGIUNTA) {
			// aggiorna gli archi esistenti modificati
			for (Integer riga : mapSpostamentiInversa.keySet()) {
				// Considers each original row, now at row riga (1-based), whose edge data changed
				// and which is not the last row. riga-1 is its model index.
				if (!(tableModelLinea.isDatiArcoModificati(riga - 1) && riga < modello.getSize()))
					continue;

                // Edges are numbered by the 1-based row they leave, so the original row number
                // finds the original edge in each direction.
                DatiArco da = this.getArcoLineaConProgressivaInDirezione(
                        idLinea, mapSpostamentiInversa.get(riga), IDatiArco.UsoArco.DN);
                DatiArco da2 = this.getArcoLineaConProgressivaInDirezione(
                        idLinea, mapSpostamentiInversa.get(riga),
                        IDatiArco.UsoArco.IN);
                // If either direction cannot be found, the row is skipped.
                if (da == null || da2 == null) {
                    continue;
                }

				// The length runs from this row's start (nuovaProgressiva if set) to the
				// progressiva of model row riga, which is the following row.
				RigaModello rm = modello.righe.get(riga - 1);

                da.lunghezza = Math.abs(modello.righe.get(riga).progressiva
                                - (rm.nuovaProgressiva != null ? rm.nuovaProgressiva
                                        : rm.progressiva));
                da.setTipo(getTipoDiArco(rm.tipoDiArco));

                da2.lunghezza = da.lunghezza;
                da2.setTipo(da.getTipo());

                for (IDatiTipoCodice tipoCodiceLoop : interfacciaOrario.getAnagrafica()
						.getTipiCodice()) {
					if (tipoCodiceLoop.isObbligatorio()) {
                        da.setDescrizione(tipoCodiceLoop, getUniqueEdgeName(da, tipoCodiceLoop));
                        da2.setDescrizione(tipoCodiceLoop, getUniqueEdgeName(da2, tipoCodiceLoop));
                    }
				}
				interfacciaOrario.getNetwork().updateEdge(da);
				interfacciaOrario.getNetwork().updateEdge(da2);

				modello.setMemArchi(riga - 1);
			}

			// The current row of the first original row. Rows inserted above it get new edges
			// further down.
			Integer primaRiga = mapSpostamentiInversa.firstKey();
			Integer mapSpostamentiPrec = null;
			
			// The progressive change points are cleared here and written again at the end of the
			// save, once all edges exist.
			interfacciaOrario.getNetwork().setLineProgressives(idLinea, new LinkedList<DatiLineaProgressive>());
			
			// aggiorna il progressivo degli archi delle righe spostate
			List<Integer> righe = new LinkedList<Integer>(mapSpostamenti.keySet());
			// Original rows in descending order. Renumbering from the top keeps a lower lookup
			// from finding an edge that was already renumbered. For example, with {1=1, 2=3, 3=4,
			// 4=5}, ascending order would move edge 2 to 3, and the lookup for edge 3 could then
			// find it.
			Collections.sort(righe, Collections.reverseOrder());
			for (int i2 = 0; i2<righe.size(); i2++) {
				Integer m = righe.get(i2);
				// Applies only when the next higher original row moved and the two rows are still
				// adjacent. The edge that leaves m then keeps both its ends and only needs its
				// progressivo changed to m's current row.
				if (mapSpostamentiPrec != null && mapSpostamenti.get(m) != null && mapSpostamenti.get(mapSpostamentiPrec)!=null && !mapSpostamenti.get(mapSpostamentiPrec).equals(mapSpostamentiPrec)) {
					// For example, with {1=1, 2=4, 3=5}, edge 2 becomes 4. Edge 1 is not
					// renumbered, because rows 1 and 4 are no longer adjacent; the gap loop below
					// replaces it.
					if (mapSpostamenti.get(mapSpostamentiPrec).equals(mapSpostamenti.get(m)+1)) {
                        DatiArco datiArco;
                        // Renumbering changes the names only for mandatory code types, and those
                        // are made unique again.
                        if ((datiArco = this.getArcoLineaConProgressivaInDirezione(idLinea, m, IDatiArco.UsoArco.DN)) != null) {
                            datiArco.progressivo = mapSpostamenti.get(m);
                            for (IDatiTipoCodice tipoCodiceLoop : interfacciaOrario.getAnagrafica()
                                    .getTipiCodice()) {
                                if (tipoCodiceLoop.isObbligatorio()) {
                                    datiArco.setDescrizione(tipoCodiceLoop, getUniqueEdgeName(datiArco, tipoCodiceLoop));
                                }
                            }
                            interfacciaOrario.getNetwork().updateEdge(datiArco);
                        }
                        if ((datiArco = this.getArcoLineaConProgressivaInDirezione(idLinea, m, IDatiArco.UsoArco.IN)) != null) {
                            datiArco.progressivo = mapSpostamenti.get(m);
                            for (IDatiTipoCodice tipoCodiceLoop : interfacciaOrario.getAnagrafica().getTipiCodice()) {
                                if (tipoCodiceLoop.isObbligatorio()) {
                                    datiArco.setDescrizione(tipoCodiceLoop, getUniqueEdgeName(datiArco, tipoCodiceLoop));
                                }
                            }
                            interfacciaOrario.getNetwork().updateEdge(datiArco);
                        }
					}
				}
				mapSpostamentiPrec = m;
			}

			// crea gli archi delle righe inserite prima della prima riga originale
			for (int k = 2; k <= (primaRiga == null?modello.getSize():primaRiga); k++) {
				try {
					Pair<DatiArco, DatiArco> pairArchi = creaArcoPrecedenteARiga(k);
					if (pairArchi != null) {
						if (pairArchi.getFirst() != null)
							archiAggiunti.add(pairArchi.getFirst());
						if (pairArchi.getSecond() != null)
							archiAggiunti.add(pairArchi.getSecond());
					}
				} catch (EditorLineeException e) {
                    for (DatiArco da : archiAggiunti) {
                        interfacciaOrario.getNetwork().deleteEdge(da.idArco);
                    }

                    Dialogs.showMessageWithType(
							this,
							testi.getString(e.getResourceKey()),
						testi.getString("EditorLinee.errore"),
						Dialogs.ERROR_MESSAGE_TYPE);

					return;
				}
			}

			// sostituisce gli archi originali tra righe tra cui sono state inserite nuove righe
            Integer ridp = null;
            // Walks the original rows in ascending order. Wherever two consecutive original rows
            // are no longer adjacent, the original edge between them is replaced by a chain
            // through the inserted rows.
            for (Integer riga : mapSpostamenti.keySet()) {
                // For example, {1=1, 2=4} means rows 2 and 3 were inserted, and new edges are
                // created into rows 2, 3 and 4.
                if (ridp != null && mapSpostamenti.get(riga) - mapSpostamenti.get(ridp) != 1) {
                    int indiceColonnaP = mapSpostamenti.get(ridp),
                        indiceColonnaA = mapSpostamenti.get(riga);

                    List<DatiArco> listaDN = new LinkedList<DatiArco>();
                    List<DatiArco> listaIN = new LinkedList<DatiArco>();
                    // Collects the DN and IN halves of each new edge, in line order, for the
                    // redirects below.
                    for (int n=indiceColonnaP+1; n<=indiceColonnaA; n++) {
                        try {
                            Pair<DatiArco, DatiArco> pairArchi = creaArcoPrecedenteARiga(n);
                            if (pairArchi != null) {
                                if (pairArchi.getFirst() != null) {
                                    listaDN.add(pairArchi.getFirst());
                                    archiAggiunti.add(pairArchi.getFirst());
                                }
                                if (pairArchi.getSecond() != null) {
                                    listaIN.add(pairArchi.getSecond());
                                    archiAggiunti.add(pairArchi.getSecond());
                                }
                            }
                        } catch (EditorLineeException e) {
                            for (DatiArco da : archiAggiunti) {
                                interfacciaOrario.getNetwork().deleteEdge(da.idArco);
                            }

                            Dialogs.showMessageWithType(
                                    this,
                                    testi.getString(e.getResourceKey()),
                                    testi.getString("EditorLinee.errore"),
                                    Dialogs.ERROR_MESSAGE_TYPE);

                            return;
                        }
                    }

                    // arco originale
                    Integer dati = modello.righe.get(indiceColonnaP - 1).idArco;

                    // The edge leaving the earlier original row, now at row P; model index P-1
                    // still holds its ID.
                    DatiArco da = interfacciaOrario.getNetwork().getEdges().get(dati);
                    DatiArco da2 = getDatiArcoInverso(da.idArco);

                    if (dati != null) {
                        // Moves trains, families and corridors of the DN edge onto the chain. If
                        // either redirect fails, the save ends at once.
                        if (!redirigiTreniEFamiglie(dati, listaDN, listaIN)) return;
                        // The inverse edge runs from the far end back, so the IN chain must be
                        // reversed before its redirect; the DN list is reversed too, because it
                        // pairs with the IN list by index for corridors. Both lists are reversed
                        // in place.
                        Collections.reverse(listaIN);
                        Collections.reverse(listaDN);
                        if (!redirigiTreniEFamiglie(da2.idArco, listaIN, listaDN)) return;

                        // sostituisciArchiInStationLayout picks, for each end, the new edge
                        // touching that location (the first in the list, or else the last), so the
                        // reversed order still gives the right edges.
                        sostituisciArchiInStationLayout(da, listaDN);
                        sostituisciArchiInStationLayout(da2, listaIN);

                        // l'arco originale va eliminato per ultimo
                        eliminaArco(dati);
                        // The original edges are deleted last, after the redirects and the layout
                        // updates.
                        eliminaArco(da2.idArco);
                    }
                }
                ridp = riga;
            }

			// crea gli archi delle righe aggiunte dopo l'ultima riga originale
			Integer ultimaRiga = mapSpostamentiInversa.lastKey();
			// Rows appended after the last original row get edges into rows ultimaRiga+1 to size;
			// for example, a last original row at position 5 of 7 creates edges into rows 6 and 7.
			if (ultimaRiga < modello.getSize()) {
				for (int k = ultimaRiga+1; k <= modello.getSize(); k++) {
					try {
						Pair<DatiArco, DatiArco> pairArchi = creaArcoPrecedenteARiga(k);
						if (pairArchi != null) {
							if (pairArchi.getFirst() != null)
								archiAggiunti.add(pairArchi.getFirst());
							if (pairArchi.getSecond() != null)
								archiAggiunti.add(pairArchi.getSecond());
						}
					} catch (EditorLineeException e) {
						for (DatiArco da : archiAggiunti) {
							interfacciaOrario.getNetwork().deleteEdge(da.idArco);
						}

						Dialogs.showMessageWithType(
								this,
								testi.getString(e.getResourceKey()),
								testi.getString("EditorLinee.errore"),
								Dialogs.ERROR_MESSAGE_TYPE);

						return;
					}
				}
			}

            // This branch builds default layouts without consulting shouldGenerateStationLayout.
            creaLayoutDefaultNuoveStazioniEBivi(localitaNuove, archiAggiunti);
		} else if (statoEditing == StatoEditing.CANCELLAZIONE) {
			// CANCELLAZIONE: at least two original rows must survive; the size of the inverse map
			// counts them.
			if (mapSpostamentiInversa.size() <= 1) {
				Dialogs.showMessageWithType(
						this,
						testi.getString("EditorLinee.almenoDuePassaggiNecessari"),
						testi.getString("EditorLinee.impossibileCompletareOperazione"),
						Dialogs.ERROR_MESSAGE_TYPE);
				return;
			}

			// se la prima riga è stata eliminata, elimino gli archi fino alla prima riga rimasta
			if (mapSpostamenti.get(1) == null) {
				// If original row 1 was deleted, the edges leaving original rows 1 up to the row
				// before the first surviving one are deleted. For example, {1=null, 2=null, 3=1}
				// deletes the edges of rows 1 and 2.
				Integer prec = null;
				for (Integer m : mapSpostamenti.keySet()) {
					if (mapSpostamenti.get(m) != null) {
						prec = m;
						break;
					}
				}

				// A non-null result is the edge that could not be deleted; it is reported with the
				// trains on it, and the save stops.
				Integer idArcoBloccato = eliminaArchiTraPassaggi(1, prec - 1);

				if (idArcoBloccato != null) {
					String stringaTreniSuArco = getStringaTreniSuArco(idArcoBloccato);
					String stringaAggiuntivaTreniSuArco = "";
					if (stringaTreniSuArco != null) {
						stringaAggiuntivaTreniSuArco = MessageFormat.format(
								testi.getString("EditorLinee.treniSuArco"),
								stringaTreniSuArco);
					}
					Dialogs.showMessageWithType(
							this,
							MessageFormat.format(
									testi.getString("EditorLinee.impossibileEliminareArco"),
									idArcoBloccato,
									stringaAggiuntivaTreniSuArco),
							testi.getString("EditorLinee.errore"),
							Dialogs.ERROR_MESSAGE_TYPE);
					return;
				}
			}

			// Walks the current rows, comparing the original rows of each current row and of the
			// next.
			for (int i = 1; i <= mapSpostamentiInversa.size(); i++) {
				// righe originali di due righe attuali consecutive
				Integer mapInversa = mapSpostamentiInversa.get(i);
				Integer mapInversaSucc = mapSpostamentiInversa.get(i + 1);

                // tra le due sono state eliminate righe: gli archi vengono sostituiti da uno solo
                if (mapInversaSucc != null
                        && mapInversa != mapInversaSucc - 1) {
                    // A gap means original rows between them were deleted, so their edges are
                    // replaced by one merged edge. For example, originals 1 to 5 with 3 and 4
                    // deleted give the inverse map {1=1, 2=2, 3=5}; at i = 2 the edges leaving
                    // rows 2, 3 and 4 are merged.
                    LinkedList<DatiArco> vecchiArchi = new LinkedList<DatiArco>();
                    LinkedList<Integer> idVecchiArchi = new LinkedList<Integer>();
                    LinkedList<Integer> idVecchiArchiInv = new LinkedList<Integer>();
                    // Each old edge is read from righeOriginali, because the current rows no
                    // longer hold the deleted ones.
                    for (int r = mapInversa; r < mapInversaSucc; r++) {
                        Integer dati = modello.righeOriginali.get(r - 1).idArco;

                        DatiArco da = interfacciaOrario.getNetwork()
                                .getEdges().get(dati);
                        vecchiArchi.add(da);
                        idVecchiArchi.add(da.idArco);

                        DatiArco da2 = this
                                .getDatiArcoInverso(da.idArco);
                        // Adding at the front orders the inverse edges from the far end back: for
                        // old edges 2, 3, 4 it lists the inverses of 4, 3, 2, the order in which
                        // trains run in the inverse direction.
                        idVecchiArchiInv.add(0, da2.idArco);
                    }

                    // The merged edge runs from the start of the first old edge to the end of the
                    // last.
                    DatiArco primoVA = vecchiArchi.getFirst();
                    DatiArco ultimoVA = vecchiArchi.getLast();

                    // Unique names for both directions, built from the end locations' names.
                    Pair<String, String> nomiArchi = getNomiArchi(
                            primoVA.idLocalitaProvenienza,
                            ultimoVA.idLocalitaDestinazione);

                    String nomeArcoAndata = nomiArchi.getFirst();
                    String nomeArcoRitorno = nomiArchi.getSecond();

                    // The merged DN edge takes operator, line, type and station-stretch flag from
                    // the first old edge.
                    DatiArco nuovoArco = new DatiArco(true);
                    nuovoArco.idGestore = primoVA.idGestore;
                    nuovoArco.idLinea = primoVA.idLinea;

                    nuovoArco.idLocalitaProvenienza = primoVA.idLocalitaProvenienza;
                    nuovoArco.idLocalitaDestinazione = ultimoVA.idLocalitaDestinazione;
                    nuovoArco.setTipo(primoVA.getTipo());

                    // The row's start is nuovaProgressiva if set, otherwise progressiva; the
                    // length runs from it to the next current row's progressiva.
                    int valoreProgAttuale = modello.righe.get(i - 1).nuovaProgressiva == null ? modello.righe
                            .get(i - 1).progressiva
                            : modello.righe.get(i - 1).nuovaProgressiva;

                    nuovoArco.lunghezza = Math
                            .abs(modello.righe.get(i).progressiva
                                    - valoreProgAttuale);
                    nuovoArco.mappaDescrizioni = new HashMap<Integer, String>();

                    for (IDatiTipoCodice tipoCodiceLoop : interfacciaOrario.getAnagrafica()
                            .getTipiCodice()) {
                        nuovoArco.mappaDescrizioni.put(tipoCodiceLoop.getID(),
                                nomeArcoAndata);
                    }
                    // The merged pair takes the current row number i as its progressivo, following
                    // the rule that edges are numbered by the row they leave.
                    nuovoArco.progressivo = i;
                    nuovoArco.trattaDiStazione = primoVA.trattaDiStazione;

                    nuovoArco.usoArco = IDatiArco.UsoArco.DN;

                    DatiArco nuovoArco2 = new DatiArco(true);
                    nuovoArco2.idGestore = primoVA.idGestore;
                    nuovoArco2.idLinea = primoVA.idLinea;

                    nuovoArco2.idLocalitaProvenienza = ultimoVA.idLocalitaDestinazione;
                    nuovoArco2.idLocalitaDestinazione = primoVA.idLocalitaProvenienza;
                    nuovoArco2.setTipo(primoVA.getTipo());
                    nuovoArco2.lunghezza = nuovoArco.lunghezza;
                    nuovoArco2.mappaDescrizioni = new HashMap<Integer, String>();
                    for (IDatiTipoCodice tipoCodiceLoop : interfacciaOrario.getAnagrafica()
                            .getTipiCodice()) {
                        nuovoArco2.mappaDescrizioni.put(tipoCodiceLoop
                                .getID(), nomeArcoRitorno);
                    }
                    nuovoArco2.progressivo = i;
                    nuovoArco2.trattaDiStazione = primoVA.trattaDiStazione;

                    nuovoArco2.usoArco = IDatiArco.UsoArco.IN;

                    // If adding either new edge fails validation, all edges created in this save
                    // are deleted and the save stops.
                    ValidationResult vr = interfacciaOrario.getNetwork()
                            .addEdge(nuovoArco);
                    if (vr != ValidationResult.OK) {
                        for (DatiArco da : archiAggiunti) {
                            interfacciaOrario.getNetwork().deleteEdge(da.idArco);
                        }
                        Dialogs.showMessageWithType(
                                this,
                                testi.getString("EditorLinee.erroreEliminazioneArco"),
                                testi.getString("EditorLinee.errore"),
                                Dialogs.ERROR_MESSAGE_TYPE);
                        return;
                    }
                    // Recorded so that a later failure also removes it.
                    archiAggiunti.add(nuovoArco);

                    vr = interfacciaOrario.getNetwork().addEdge(nuovoArco2);
                    if (vr != ValidationResult.OK) {
                        for (DatiArco da : archiAggiunti) {
                            interfacciaOrario.getNetwork().deleteEdge(da.idArco);
                        }

                        Dialogs.showMessageWithType(
                                this,
                                testi.getString("EditorLinee.erroreEliminazioneArco"),
                                testi.getString("EditorLinee.errore"),
                                Dialogs.ERROR_MESSAGE_TYPE);
                        return;
                    }
                    archiAggiunti.add(nuovoArco2);

                    // sposta treni, famiglie e corridoi dai vecchi archi ai nuovi
                    redirigiTreniFamiglieCorridoi(
                            idVecchiArchi, nuovoArco, nuovoArco2);
                    // Traffic on the old DN chain moves to the merged DN edge, and traffic on the
                    // inverse chain to the merged IN edge, before the old edges are deleted.
                    redirigiTreniFamiglieCorridoi(
                            idVecchiArchiInv, nuovoArco2, nuovoArco);

                    // Deletes the old edges of original rows mapInversa to succ-1, for example
                    // rows 2 to 4 above.
                    Integer idArcoBloccato = eliminaArchiTraPassaggi(mapInversa, mapInversaSucc - 1);
                    if (idArcoBloccato != null) {
                        String stringaTreniSuArco = getStringaTreniSuArco(idArcoBloccato);
                        String stringaAggiuntivaTreniSuArco = "";
                        if (stringaTreniSuArco != null) {
                            stringaAggiuntivaTreniSuArco = MessageFormat.format(
                                    testi.getString("EditorLinee.treniSuArco"),
                                    stringaTreniSuArco);
                        }
                        Dialogs.showMessageWithType(
                                this,
                                MessageFormat.format(
                                        testi.getString("EditorLinee.impossibileEliminareArco"),
                                        idArcoBloccato,
                                        stringaAggiuntivaTreniSuArco),
                                testi.getString("EditorLinee.errore"),
                                Dialogs.ERROR_MESSAGE_TYPE);
                        return;
                    }
                } else if (mapInversa != i) {
                    // riga spostata: aggiorno il progressivo dei suoi archi
                    DatiArco da3 = interfacciaOrario.getNetwork().getEdges().get(modello.righeOriginali.get(mapInversa - 1).idArco);

                    // A surviving row whose original number differs from its current one, but
                    // whose next row is still adjacent, keeps its edges; only their progressivo
                    // changes to i. For example, original row 5 now at row 3 gets edges numbered
                    // 3. A last row without an edge is skipped.
                    if (da3 != null) {
                        DatiArco da4 = getDatiArcoInverso(da3.idArco);

                        DatiArco nuovoArco2d = new DatiArco(da3);
                        DatiArco nuovoArco2i = new DatiArco(da4);

                        // The changes are made on new DatiArco objects built from the stored edges
                        // and then written with updateEdge.
                        nuovoArco2d.progressivo = i;
                        nuovoArco2i.progressivo = i;

                        for (IDatiTipoCodice tc : interfacciaOrario.getAnagrafica()
                                .getTipiCodice()) {
                            if (tc.isObbligatorio()) {
                                nuovoArco2d.setDescrizione(tc, getUniqueEdgeName(nuovoArco2d, tc));
                                nuovoArco2i.setDescrizione(tc, getUniqueEdgeName(nuovoArco2i, tc));
                            }
                        }

                        interfacciaOrario.getNetwork().updateEdge(nuovoArco2d);
                        interfacciaOrario.getNetwork().updateEdge(nuovoArco2i);
                    }
				}
			}

			// se l'ultima riga è stata eliminata, elimino gli archi dopo l'ultima riga rimasta
			if (mapSpostamenti.get(mapSpostamenti.size()) == null) {
				// If the highest original row (key mapSpostamenti.size()) was deleted, edges from
				// the last surviving original row up to it are deleted. For example, 6 rows with 5
				// and 6 deleted deletes the edges of rows 4 to 6.
				Integer nuova = null;
				for (Integer m : mapSpostamenti.keySet()) {
					if (mapSpostamenti.get(m) != null) {
						nuova = m;
					}
				}

				// The scan keeps the highest original row that still has a current row.
				Integer idArcoBloccato = eliminaArchiTraPassaggi(nuova,
						mapSpostamenti.size());

				if (idArcoBloccato != null) {
					String stringaTreniSuArco = getStringaTreniSuArco(idArcoBloccato);
					String stringaAggiuntivaTreniSuArco = "";
					if (stringaTreniSuArco != null) {
						stringaAggiuntivaTreniSuArco = MessageFormat.format(
								testi.getString("EditorLinee.treniSuArco"),
								stringaTreniSuArco);
					}
					Dialogs.showMessageWithType(
							this,
							MessageFormat.format(
									testi.getString("EditorLinee.impossibileEliminareArco"),
									idArcoBloccato,
									stringaAggiuntivaTreniSuArco),
							testi.getString("EditorLinee.errore"),
							Dialogs.ERROR_MESSAGE_TYPE);
					return;
				}
			}
		}

		// The progressive change points are rebuilt from the current rows; a free session with
		// edits only to values also reaches this point.
		interfacciaOrario.getNetwork().setLineProgressives(idLinea, getProgressiveLinea());

		// If showSaveResult returns true, the method returns before the panel is reset.
		if (SaveFeedback.showSaveResult(interfacciaOrario, this)) {
			return;
		}

		tableModelLinea.fireTableDataChanged();
		// resetPanel reloads the model from datiLinea and resets the mapping and the state, so the
		// table shows the stored line.
		resetPanel();
		setModificato(false);
	}

    /**
     * Restituisce la descrizione dell'arco, resa unica aggiungendo "#n" se
     * è già usata da un altro arco.
     */
    private String getUniqueEdgeName(DatiArco da, IDatiTipoCodice tipoCodiceLoop) {
        // Appends #2, #3, ... until no other edge has the same description in this code type.
        String s = da.getDescrizione(tipoCodiceLoop);

        Integer tentativi = null;
        boolean valido = false;
        // Suffixes accumulate: "A_B" used by another edge becomes "A_B#2", and if that is also
        // taken it becomes "A_B#2#3". A null description becomes "#2".
        do {
            valido = true;
            for (DatiArco ill : interfacciaOrario.getNetwork().getEdges().values()) {
                String sl = ill.getDescrizione(tipoCodiceLoop);
                // The edge's own ID is excluded from the comparison, so an edge never clashes with
                // itself.
                if (s == null || s.equals(sl) && da.idArco != ill.idArco) {
                    valido = false;

                    tentativi = tentativi == null?2:tentativi+1;

                    if (s == null) s = "";
                    s += "#" + tentativi;

                    break;
                }
            }
        } while (!valido);

        return s;
    }

    private IDatiStationLoadFactor getStationLoadFactorDefaultARiga(int rigaId) {
        // Chooses a default station load factor for a new location.
        RigaModello rm = this.modello.righe.get(rigaId);
        // valore di default per il tipo di località, altrimenti il primo disponibile
        IDatiTipoDiLocalita tdl = this.modello.getTipoDiLocalitaDaRiga(rm);
        // First tries a load factor named like the row's location type, as described in the
        // default code type.
        if (tdl != null) {
            IDatiStationLoadFactor slff = interfacciaOrario.getAnagrafica().getStationLoadFactors().findByNomeOrNull(tdl.getDescrizione(interfacciaOrario.getTipiCodice().getTipoCodiceDefault()));
            if (slff != null) return slff;
        }
        // Otherwise the first load factor in the list is used, and one named "default SLF" is
        // created first when the list is empty, so a value is always returned.
        if (interfacciaOrario.getAnagrafica().getStationLoadFactors().getElenco().isEmpty()) interfacciaOrario.getAnagrafica().getStationLoadFactors().creaStationLoadFactor("default SLF");
        return interfacciaOrario.getAnagrafica().getStationLoadFactors().getElenco().get(0);
    }

    /**
	 * Crea lo station layout di default per le stazioni e i bivi nuovi.
	 */
	private void creaLayoutDefaultNuoveStazioniEBivi(Set<DatiLocalita> localitaNuoveLoop, Set<DatiArco> archiAggiunti) {
		// Locations are indexed by their name in the current code type; with duplicate names, the
		// last one iterated wins.
		Map<String, DatiLocalita> localita = new HashMap<String, DatiLocalita>();
		for (DatiLocalita dl : interfacciaOrario.getNetwork().getLocations().values()) {
			localita.put(dl.getDescrizione(tipoCodice), dl);
		}

		// lp: località precedente, lpp: località della riga, ls: località successiva
        DatiLocalita lp = null, lpp = null;
		// lp, lpp and ls move along the rows: previous, current and next location. lp is carried
		// over from the previous iteration even when that row was skipped.
		for (int rigaId = 0; rigaId < modello.righe.size(); rigaId++) {
            lp = lpp; lpp = localita.get(modello.righe
                    .get(rigaId).descrizioneLocalita);
			DatiLocalita ls = rigaId + 1 == modello.righe.size()?null:localita.get(modello.righe.get(rigaId + 1).descrizioneLocalita);

			// Only new locations that are stations or junctions get a layout; existing locations
			// keep theirs.
			if (!localitaNuoveLoop.contains(lpp) || !(lpp.getTipo().isStazione() || lpp.getTipo().isBivio()))
				continue;

			// individuo gli archi verso la località precedente e la successiva
			DatiArco dai1, la1, da3, di3;
			// Up to four edges created in this save touch the location: dai1 arrives from the
			// previous location, la1 leaves toward it, da3 leaves toward the next, and di3 arrives
			// from it.
			dai1 = la1 = da3 = di3 = null;
			for (DatiArco da : archiAggiunti) {
				if (lp != null && da.idLocalitaProvenienza == lp.idLocalita
						&& da.idLocalitaDestinazione == lpp.idLocalita) {
					dai1 = da;
				} else if (lp != null && da.idLocalitaProvenienza == lpp.idLocalita
						&& da.idLocalitaDestinazione == lp.idLocalita) {
					la1 = da;
				} else if (ls != null && lpp.idLocalita == da.idLocalitaProvenienza
						&& ls.idLocalita == da.idLocalitaDestinazione) {
					da3 = da;
				} else if (ls != null && ls.idLocalita == da.idLocalitaProvenienza
						&& lpp.idLocalita == da.idLocalitaDestinazione) {
					di3 = da;
				}
			}

            // ta and tf are the types of the entry-side and exit-side edges, null when that side
            // has no new edge.
            DatiTipoDiArco.TipoDiArco ta = dai1 == null?null:dai1.getTipo().getTipo();
            DatiTipoDiArco.TipoDiArco tf = da3 == null?null:da3.getTipo().getTipo();

            Boolean ma, mf;
            // Micro station links come from the list given to the second constructor. Otherwise a
            // side counts as linked when its edge type is not simple, and as unknown (null) when
            // the side has no edge.
            if (this.listCollegamentiMicroStazioni != null) {
                ma = this.listCollegamentiMicroStazioni.get(rigaId).getFirst();
                mf = this.listCollegamentiMicroStazioni.get(rigaId).getSecond();
            } else {
                ma = ta == null?null:!ta.isSemplice();
                mf = tf == null?null:!tf.isSemplice();
            }

            // Side S faces the previous location and side D the next. posizione orders the two
            // edges of a side as 0 and 1, swapped when the type is neither simple nor left; for
            // example, a simple or left type gives dai1 0 and la1 1.
            Set<DatiArcoLocalita> sdal = new HashSet<DatiArcoLocalita>();

            if (dai1 != null) {
                DatiArcoLocalita dal = new DatiArcoLocalita();
                dal.idArco = dai1.idArco;
                dal.idLocalita = lpp.idLocalita;
                dal.lato = DatiArcoLocalita.LatoStazione.S;
                dal.posizione = ta.isSemplice() || ta.isSinistra() ? 0 : 1;

                sdal.add(dal);
            }
            if (la1 != null) {
                DatiArcoLocalita dal = new DatiArcoLocalita();
                dal.idArco = la1.idArco;
                dal.idLocalita = lpp.idLocalita;
                dal.lato = DatiArcoLocalita.LatoStazione.S;
                dal.posizione = ta.isSemplice() || ta.isSinistra() ? 1 : 0;

                sdal.add(dal);
            }
            if (da3 != null) {
                DatiArcoLocalita dal = new DatiArcoLocalita();
                dal.idArco = da3.idArco;
                dal.idLocalita = lpp.idLocalita;
                dal.lato = DatiArcoLocalita.LatoStazione.D;
                dal.posizione = tf.isSemplice() || tf.isSinistra() ? 0 : 1;

                sdal.add(dal);
            }
            if (di3 != null) {
                DatiArcoLocalita dal = new DatiArcoLocalita();
                dal.idArco = di3.idArco;
                dal.idLocalita = lpp.idLocalita;
                dal.lato = DatiArcoLocalita.LatoStazione.D;
                dal.posizione = tf.isSemplice() || tf.isSinistra() ? 1 : 0;

                sdal.add(dal);
            }

            // These side entries replace the location's edge locations as a whole.
            interfacciaOrario.getNetwork().setEdgeLocations(lpp.idLocalita, sdal);

            // Stations get track 01, and also track 02 when either side is marked as a micro
            // station link.
            if (lpp.getTipo().isStazione()) {
                DatiBinario db1 = interfacciaOrario.getNetwork().addTrack(lpp.idLocalita, "01");
                db1.posizione = 1;

                DatiBinario db2 = null;
                if (Objects.equals(ma, true) || Objects.equals(mf, true)) {
                    // con archi doppi serve un secondo binario
                    db2 = interfacciaOrario.getNetwork().addTrack(lpp.idLocalita, "02");
                    db2.posizione = 2;
                }

                // With one track, each side's arriving and leaving edges share a route on track
                // 01.
                if (db2 == null) {
                    // un solo binario per entrambi i sensi
                    if (dai1 != null && la1 != null) {
                        Set<Integer> idArchi = new HashSet<Integer>();
                        idArchi.add(dai1.idArco);
                        idArchi.add(la1.idArco);

                        interfacciaOrario.getNetwork().addStationRoute(lpp.idLocalita, idArchi, db1.idBinario);
                    }
                    if (da3 != null && di3 != null) {
                        Set<Integer> idArchi = new HashSet<Integer>();
                        idArchi.add(da3.idArco);
                        idArchi.add(di3.idArco);

                        interfacciaOrario.getNetwork().addStationRoute(lpp.idLocalita, idArchi, db1.idBinario);
                    }
                } else {
                    // lato di ingresso
                    if (ta != null) {
                        // With two tracks, a simple side routes both of its edges over track 01.
                        if (ta.isSemplice()) {
                            Set<Integer> idArchi = new HashSet<Integer>();
                            idArchi.add(dai1.idArco);
                            idArchi.add(la1.idArco);

                            interfacciaOrario.getNetwork().addStationRoute(lpp.idLocalita, idArchi, db1.idBinario);
                        } else {
                            // A non-simple side routes each direction to its own track: the
                            // arriving edge goes to 02 when the type isDestra and to 01 otherwise,
                            // and the leaving edge to the other track.
                            interfacciaOrario.getNetwork().addStationRoute(lpp.idLocalita, Collections.singleton(dai1.idArco), ta.isDestra() ? db2.idBinario : db1.idBinario);
                            interfacciaOrario.getNetwork().addStationRoute(lpp.idLocalita, Collections.singleton(la1.idArco), ta.isDestra() ? db1.idBinario : db2.idBinario);
                        }
                    }

                    // lato di uscita
                    if (tf != null) {
                        // The exit side follows the same rule with tf, da3 and di3.
                        if (tf.isSemplice()) {
                            Set<Integer> idArchi = new HashSet<Integer>();
                            idArchi.add(da3.idArco);
                            idArchi.add(di3.idArco);

                            interfacciaOrario.getNetwork().addStationRoute(lpp.idLocalita, idArchi, db1.idBinario);
                        } else {
                            interfacciaOrario.getNetwork().addStationRoute(lpp.idLocalita, Collections.singleton(da3.idArco), tf.isDestra() ? db2.idBinario : db1.idBinario);
                            interfacciaOrario.getNetwork().addStationRoute(lpp.idLocalita, Collections.singleton(di3.idArco), tf.isDestra() ? db1.idBinario : db2.idBinario);
                        }
                    }
                }

                // scelte binario di default
                PlatformLookup pco = interfacciaOrario.getNetwork().getPlatformLookup(lpp.idLocalita);

                // bta is track 01 and bft is track 02, or 01 again with one track. The flags fp,
                // bp and nt are true when both sides are simple or absent; otherwise they follow
                // isSinistra of the non-simple side, preferring ta for fp and nt and tf for bp.
                // For example, ta not left and tf left give fp false, bp true, nt false.
                int bta = db1.idBinario, bft = db2 == null ? db1.idBinario : db2.idBinario;
                // lato sinistro preferito per il senso di ingresso
                boolean fp = (ta == null || ta.isSemplice()) && (tf == null || tf.isSemplice()) ? true : (
                        ta == null || ta.isSemplice() ? tf.isSinistra() : ta.isSinistra());
                // lato sinistro preferito per il senso di uscita
                boolean bp = (ta == null || ta.isSemplice()) && (tf == null || tf.isSemplice()) ? true : (
                        tf == null || tf.isSemplice() ? ta.isSinistra() : tf.isSinistra());
                // lato sinistro preferito per i transiti
                boolean nt = (ta == null || ta.isSemplice()) && (tf == null || tf.isSemplice()) ? true : (
                        ta == null || ta.isSemplice() ? tf.isSinistra() : ta.isSinistra());

                // The "AN" choice for dai1, the "PN" choice for da3 and the run from dai1 to da3
                // use bta when their flag is true and bft otherwise.
                if (dai1 != null) sovrascriviSceltaBinario(pco, dai1.idArco, fp ? bta:bft, 1, null, "AN");
                if (da3 != null) sovrascriviSceltaBinario(pco, null, bp ? bta:bft, 1, da3.idArco, "PN");

                if (dai1 != null && da3 != null) sovrascriviSceltaBinario(pco, dai1.idArco, nt ? bta:bft, 1, da3.idArco, null);

                // The opposite direction (di3, la1) takes the mirrored track, so with two tracks
                // the two senses use different tracks.
                if (di3 != null) sovrascriviSceltaBinario(pco, di3.idArco, bp ? bft : bta, 1, null, "AN");
                if (la1 != null) sovrascriviSceltaBinario(pco, null, fp ? bft : bta, 1, la1.idArco, "PN");

                if (di3 != null && la1 != null) sovrascriviSceltaBinario(pco, di3.idArco, nt ? bft : bta, 1, la1.idArco, null);
            }
            // bivio con archi su entrambi i lati
            else if (dai1 != null && la1 != null && da3 != null && di3 != null) {
                // A junction gets routes only when all four edges exist and both types are known.
                Set<Integer> idArchi1 = new HashSet<Integer>();
                idArchi1.add(dai1.idArco);
                idArchi1.add(la1.idArco);

                Set<Integer> idArchi2 = new HashSet<Integer>();
                idArchi2.add(da3.idArco);
                idArchi2.add(di3.idArco);

                if (ta != null && tf != null) {
                    // One route from dai1 to da3 when either side is simple; when both are not
                    // simple, a second route from di3 to la1.
                    if (ta.isSemplice() || tf.isSemplice()) {
                        interfacciaOrario.getNetwork().addJunctionRoute(lpp.idLocalita, Collections.singleton(dai1.idArco), Collections.singleton(da3.idArco));
                    } else {
                        interfacciaOrario.getNetwork().addJunctionRoute(lpp.idLocalita, Collections.singleton(dai1.idArco), Collections.singleton(da3.idArco));

                        interfacciaOrario.getNetwork().addJunctionRoute(lpp.idLocalita, Collections.singleton(di3.idArco), Collections.singleton(la1.idArco));
                    }
                }
            }
		}
	}

    /**
     * Sostituisce la scelta binario per la coppia di archi data.
     * @param pco
     * @param idArco
     * @param idBinario
     * @param tipo tipo di binario
     * @param idArcoUscita
     * @param lato
     */
    private void sovrascriviSceltaBinario(PlatformLookup pco, Integer idArco, int idBinario, int tipo, Integer idArcoUscita, String lato) {
        // Existing choices for the pair are removed both under a null lato and under the given
        // lato, and then the new one is added. Every caller in this class passes 1 as tipo.
        pco.removeChoices(idArco, idArcoUscita, null);
        pco.removeChoices(idArco, idArcoUscita, lato);
        pco.addChoice(idArco, idArcoUscita, lato, tipo, idBinario);
    }

    /**
     * Controlla le corrispondenze dei treni che passano sugli archi dati.
     * L'eccezione contiene i messaggi di errore e i passaggi coinvolti.
     * 
     * @param idArchi
	 * @throws TrenoCorrispondenzaException se ci sono corrispondenze errate
     */
    private void checkGiri(Set<Integer> idArchi)
			throws TrenoCorrispondenzaException {
        // tutti i treni che passano sugli archi
        Set<Integer> idCategorie = new HashSet<>();
        // Every train category is included, so the category filter lets trains of any category
        // through.
        for (IDatiCategoriaTreno c : interfacciaOrario.getAnagrafica().getTrainCategories().getAll()) {
            idCategorie.add(c.getID());
        }
		// Trains on any of the given edges within the range 0 to 24*60*60.
		Set<TrenoRiferimento> idTreni = interfacciaOrario.getPercorsi().filterTrainsByCategory(idArchi, idCategorie, 0, (24 * 60 * 60));
		
		// Gathers the connections involved across all trains, for the exception thrown at the end.
		Set<Integer> passaggiCoinvolti = new HashSet<Integer>();
        List<String> errori = new ArrayList<String>();
		for (TrenoRiferimento treno : idTreni) {
            try {
				// clearLocalita reports a broken connection by throwing. Every train is checked
				// and the errors are collected, instead of stopping at the first.
				interfacciaOrario.getCorrispondenze().clearLocalita(treno);
            } catch (TrenoCorrispondenzaException e) {
                // Location errors get an English message naming the station in the current code
                // type.
                if (e instanceof LocalitaCorrispondenzaException) {
                    LocalitaCorrispondenzaException lce = (LocalitaCorrispondenzaException) e;
                    errori.add(MessageFormat.format(
							"Trains within connection have no equivalent trainset parts at station {0}:\n{1}",
							lce.getDatiLocalita().getDescrizione(tipoCodice), lce.getDescrizioneCorrispondenza()));
                } else {
                    errori.add(e.getMessage());
                }

				// Connections can be null on an exception; those errors add only their message.
				if (e.getCorrispondenzeErrate() != null) {
					passaggiCoinvolti.addAll(e.getCorrispondenzeErrate());
				}
            }
		}

        if (!errori.isEmpty()) {
            // At most 15 messages are joined with newlines. If there are more than 16, a line
            // counting the rest is added; for example, 20 errors show 15 and report 5 more, while
            // exactly 16 are all shown.
            int maxVisualized = 15;
            String message = "";
            int count = 0;
            for (String msg : errori) {
                message += (!message.isEmpty() ? "\n" : "") + msg;
                count++;

                if (count == maxVisualized && errori.size() > maxVisualized + 1) {
                    message += "\n" + MessageFormat.format(
                            testi.getString("EditorLinee.altriNErrori"),
                            errori.size() - maxVisualized);
                    break;
                }
            }

            // The exception carries the joined text and the involved connections; the constructor
            // offers to remove them.
            throw new TrenoCorrispondenzaException(message, passaggiCoinvolti);
        }
    }

    /**
	 * Determina i nomi, non ancora usati, per l'arco di andata e quello di
	 * ritorno tra due località.
	 */
	private Pair<String, String> getNomiArchi(int idProvenienza,
			int idDestinazione) {
		// Both location names are taken in the current code type.
		String localitaProvenienza = interfacciaOrario
				.getNetwork().getLocationName(idProvenienza, tipoCodice.getID());
		String localitaDestinazione = interfacciaOrario
				.getNetwork().getLocationName(idDestinazione, tipoCodice.getID());

		String nomeArcoAndata, nomeArcoRitorno;

        // Collects every existing edge name in every code type, so the new names clash with none
        // of them.
        Set<String> nomi = new HashSet<String>();
        for (DatiArco da : interfacciaOrario.getNetwork().getEdges().values()) {
            for (IDatiTipoCodice tpco : interfacciaOrario.getAnagrafica().getTipiCodice())
				if (da.mappaDescrizioni.containsKey(tpco.getID()))
                    nomi.add(da.mappaDescrizioni.get(tpco.getID()));
        }

		// Tries from_to, then from_to_1, from_to_2 and so on until a name is free; for example,
		// with "A_B" taken the result is "A_B_1".
		for (int contatore = 0; nomi.contains(nomeArcoAndata = localitaProvenienza + "_"
                + localitaDestinazione
                + (contatore == 0 ? "" : "_" + contatore)); contatore++) {
		}
        // The forward name is added to the set before the return name is chosen, so the two can
        // never be equal.
        nomi.add(nomeArcoAndata);

		for (int contatore = 0; nomi.contains(nomeArcoRitorno = localitaDestinazione + "_"
                + localitaProvenienza
                + (contatore == 0 ? "" : "_" + contatore)); contatore++) {
		}
        nomi.add(nomeArcoRitorno);

		return new Pair<String, String>(nomeArcoAndata, nomeArcoRitorno);
	} // fine getNomiArchi

	private boolean esisteAltroTipoCodiceObbligatorio() {
		// True as soon as one mandatory code type has an ID other than this editor's.
		for (IDatiTipoCodice tc : interfacciaOrario.getAnagrafica().getTipiCodice()) {
			if (tc.isObbligatorio() && tc.getID() != tipoCodice.getID()) {
				return true;
			}
		}

		return false;
	}

	@SuppressWarnings("unused")
	private void debugMapArchi() {
		// Prints every edge with its ends, line and progressivo to standard output.
		System.out
				.println("Contenuto di map archi:");
		Map<Integer, DatiArco> mappaArchi = interfacciaOrario.getNetwork()
				.getEdges();
		for (Integer id : mappaArchi.keySet()) {
			DatiArco arco = mappaArchi.get(id);
			System.out.println("IDArco = " + id + ", idProvenienza = "
					+ arco.idLocalitaProvenienza + ", idDestinazione = "
					+ arco.idLocalitaDestinazione + ", idLinea = "
					+ arco.idLinea + ", progressivo = " + arco.progressivo);
		}
		System.out.println("");
	} // fine debugMapArchi

	@SuppressWarnings("unused")
	private void debugMapSpostamenti() {
		// Prints each original row and its current row, or null for a deleted row.
		System.out.println("Contenuto di map spostamenti:");
		for (Integer k : mapSpostamenti.keySet()) {
			System.out.println("" + k + " -> " + mapSpostamenti.get(k));
		}
		System.out.println("");
	} // fine debugMapSpostamenti

    /**
	 * Ricarica il contenuto dai dati salvati.
	 */
	private void resetPanel() {
		// Reloads the model from datiLinea. The table model gets the same model object again, and
		// the refresh shows the stored line.
		modello.caricaLinea(datiLinea);
		tableModelLinea.modello = modello;
		// The mapping is reset to the identity, since the reloaded rows are the new originals.
		mapSpostamenti = new TreeMap<Integer, Integer>();
		for (int i = 1; i <= modello.getSize(); i++) {
			mapSpostamenti.put(i, i);
		}
		tableModelLinea.fireTableDataChanged();
		// The session becomes free: insert and delete items are shown, and remove empty rows is
		// hidden.
		statoEditing = null;
		jLabelEditStatus.setText(testi.getString("EditorLinee.statoEditingLibero"));
		jMenuItemRimuoviRigheVuote.setVisible(false);
		jMenuItemInserisciRighe.setVisible(true);
		jMenuItemEliminaRighe.setVisible(true);
		aggiornaCellEditors();
		aggiornaTipoCodiceEComboLocalita();
	}

	/**
	 * Elimina fisicamente gli archi, diretti e inversi, delle righe originali
	 * indicate.
	 * 
	 * @param rigaInizioOrig
	 *            la prima riga originale (da 1)
	 * @param rigaFineOrig
	 *            l'ultima riga originale (da 1)
	 * @return l'idArco che non è stato possibile eliminare, altrimenti null
	 */
	private Integer eliminaArchiTraPassaggi(int rigaInizioOrig,
			int rigaFineOrig) {
		// Works on original rows: each row's stored idArco is its DN edge.
		for (int passaggio = rigaInizioOrig; passaggio <= rigaFineOrig; passaggio++) {
			Integer diretto = modello.righeOriginali.get(passaggio - 1).idArco;
			// The inverse is found before the DN edge is deleted, because getDatiArcoInverso reads
			// the DN edge from the network.
			Integer rovescio = getDatiArcoInverso(diretto) != null?getDatiArcoInverso(diretto).idArco:null;

			if (diretto != null) {
				DatiArco da = interfacciaOrario.getNetwork().getEdges().get(diretto);
				// The first edge that deleteEdge refuses stops the loop and is returned, after the
				// trains using it are logged. Edges deleted before it stay deleted.
				if (!interfacciaOrario.getNetwork().deleteEdge(diretto)) {
					System.err
							.println("Failed deleting edge " + diretto);
					String stringaTreniSuArco = getStringaTreniSuArco(diretto);
					if (stringaTreniSuArco != null) {
						System.err.println("Trains on edge: "
								+ stringaTreniSuArco);
					} else {
						System.err.println("No trains found on edge");
					}
					return diretto;
				}
			}

			if (rovescio != null) {
				DatiArco da = interfacciaOrario.getNetwork().getEdges().get(rovescio);
				if (!interfacciaOrario.getNetwork().deleteEdge(rovescio)) {
					System.err
							.println("Failed deleting edge " + rovescio);
					String stringaTreniSuArco = getStringaTreniSuArco(rovescio);
					if (stringaTreniSuArco != null) {
						System.err.println("Trains on edge: "
								+ stringaTreniSuArco);
					} else {
						System.err.println("No trains found on edge");
					}
					return rovescio;
				}
			}
		}
		// Null means every edge in the range was deleted.
		return null;
	} // fine eliminaArchiTraPassaggi

	/**
	 * Se ci sono treni sull'arco, restituisce una stringa con i loro numeri
	 * di treno, altrimenti null
	 */
	private String getStringaTreniSuArco(int idArco) {
		// The passages on the edge come from SeparationTimes.
		List<Event> trains = trainsByEdge.getPassagesUsingArc(idArco);
		if (trains == null || trains.isEmpty()) {
			return null;
		}

		// Train numbers are deduplicated and sorted as text, so "10" comes before "9".
		// formatTruncatedList then shortens the list, with the localized text for the remaining
		// count.
		List<String> elencoTreni = new ArrayList<String>();
		for (Event e : trains) {
			String numero = interfacciaOrario.getTrains().getNumeroTreno(
					e.getSource());
			if (!elencoTreni.contains(numero)) {
				elencoTreni.add(numero);
			}
		}

		Collections.sort(elencoTreni);
		return ViewHelpers.formatTruncatedList(elencoTreni, 15,
				10, testi.getString("EditorLinee.altreN"));
	} // fine getStringaTreniSuArco

    private DatiArco getDatiArcoInverso(Integer diretto) {
		// Returns null for a null ID or an unknown edge.
		if (diretto == null) return null;

		Map<Integer, DatiArco> listaArchi = interfacciaOrario.getNetwork().getEdges();
		DatiArco risp = listaArchi.get(diretto);
		if (risp == null) return null;

        // Linear scan over all edges for an IN edge on the same line with the same progressivo and
        // swapped ends. Only IN edges are searched, so it finds the partner of a DN edge. Edges
        // without a line are skipped.
        for (Integer retro : listaArchi.keySet()) {
            DatiArco datiArcoRetro = listaArchi.get(retro);

            if (datiArcoRetro == null || datiArcoRetro.idLinea == null) {
                continue;
            }

            if (datiArcoRetro.idLinea.equals(risp.idLinea)
                    && datiArcoRetro.progressivo.equals(risp.progressivo)
                    && datiArcoRetro.usoArco == IDatiArco.UsoArco.IN
                    && datiArcoRetro.idLocalitaProvenienza == risp.idLocalitaDestinazione
                    && datiArcoRetro.idLocalitaDestinazione == risp.idLocalitaProvenienza) {
                return datiArcoRetro;
            }
		}

        return null;
	}

	private void eliminaArco(int idArco) {
		// A missing edge is ignored.
		DatiArco arcoDaEliminare = interfacciaOrario.getNetwork().getEdges().get(idArco);
		if (arcoDaEliminare == null) {
			return;
		}

		// A refused deletion is only logged, and the save goes on.
		if (!interfacciaOrario.getNetwork().deleteEdge(idArco)) {
			System.err.println("Failed deleting edge " + idArco);
        }
    }

	/**
	 * Sposta treni, famiglie e corridoi dall'arco dato alla sequenza di nuovi
	 * archi che lo sostituisce.
	 *
	 * @return false se la sequenza non collega gli stessi estremi o se un
	 *         treno o una famiglia non può essere reinstradato
	 */
	private boolean redirigiTreniEFamiglie(int idArco, List<DatiArco> newList, List<DatiArco> newListInv) {
		DatiArco da = interfacciaOrario.getNetwork().getEdges().get(idArco);

		// Returns false with no changes for a missing edge or an empty list.
		if (da == null || newList == null || newList.isEmpty()) {
			return false;
		}

		// la sequenza deve partire dalla provenienza dell'arco
		DatiArco daTemp = null;
		// The new chain must start at the old edge's origin and end at its destination; the links
		// in between are not checked here.
		for (DatiArco aa : newList) {
			if (daTemp == null) {
				if (aa.idLocalitaProvenienza != da.idLocalitaProvenienza) {
					return false;
				}
			}

			daTemp = aa;
		}

		// e arrivare alla sua destinazione
		if (daTemp == null || daTemp.idLocalitaDestinazione != da.idLocalitaDestinazione) {
			return false;
		}

		Set<Integer> idArchi = new HashSet<Integer>();
		idArchi.add(idArco);

		Set<Integer> idCategorie = new HashSet<Integer>();
		for (IDatiCategoriaTreno c : interfacciaOrario.getAnagrafica().getTrainCategories()
				.getAll()) {
			idCategorie.add(c.getID());
		}

		// Trains on the old edge within the range 0 to 24*60*60, of every category.
		Set<TrenoRiferimento> idTreni = interfacciaOrario.getPercorsi().filterTrainsByCategory(idArchi, idCategorie, 0, (24 * 60 * 60));
		for (TrenoRiferimento idTreno : idTreni) {
			// Trains that belong to a family are skipped here and moved with their family below.
			if (idTreno.getIDFamiglia() != null) {
				// i treni di una famiglia vengono reinstradati con la famiglia
				continue;
			}

			// The path is copied before the loop, so rerouting does not change the list being
			// walked.
			List<DatiPercorsoLocalita> lpl = new LinkedList<DatiPercorsoLocalita>(interfacciaOrario
					.getTrains().getTrainPath(idTreno));

			Integer preId = null;
			Integer passaggioFinale = null;
			// A passage at the origin location marks the start, and the next passage at the
			// destination closes the segment, which is rerouted onto the chain. The markers are
			// then reset, so a later crossing in the same path is handled too.
			for (DatiPercorsoLocalita dpl : lpl) {
				if (dpl.idLocalita == da.idLocalitaProvenienza) {
					preId = dpl.passaggio;
				} else if (preId != null
						&& dpl.idLocalita == da.idLocalitaDestinazione) {
					passaggioFinale = dpl.passaggio;

					// Any reroute error is logged, shown to the user, and returns false. Trains
					// rerouted before it stay rerouted.
					try {
						interfacciaOrario.getTrains().rerouteTrain(idTreno,
								preId, passaggioFinale, newList);
						preId = null;
						passaggioFinale = null;
					} catch (ErroreFamigliaNonValida e) {
						System.err.println("Unable to reroute train "
								+ interfacciaOrario.getTrains().getNumeroTreno(idTreno)
								+ "(#" + idTreno.getIDTreno() + ")");
						Dialogs.showMessageWithType(
								this,
								MessageFormat.format("Error rerouting train {0}:\n{1}",
										interfacciaOrario.getTrains().getNumeroTreno(idTreno),
										e.getMessage()),
								"Error",
								Dialogs.ERROR_MESSAGE_TYPE);
						return false;
					} catch (ErroreRango e) {
						System.err.println("Unable to reroute train "
								+ interfacciaOrario.getTrains().getNumeroTreno(idTreno)
								+ "(#" + idTreno.getIDTreno() + ")");
						Dialogs.showMessageWithType(
								this,
								MessageFormat.format("Error rerouting train {0}:\n{1}",
										interfacciaOrario.getTrains().getNumeroTreno(idTreno),
										e.getMessage()),
								"Error",
								Dialogs.ERROR_MESSAGE_TYPE);
						return false;
					} catch (TrenoCorrispondenzaException e) {
						System.err.println("Unable to reroute train "
								+ interfacciaOrario.getTrains().getNumeroTreno(idTreno)
								+ "(#" + idTreno.getIDTreno() + ")");
						Dialogs.showMessageWithType(
								this,
								MessageFormat.format("Error rerouting train {0}:\n{1}",
										interfacciaOrario.getTrains().getNumeroTreno(idTreno),
										e.getMessage()),
								"Error",
								Dialogs.ERROR_MESSAGE_TYPE);
						return false;
					}
				}
			}
		} // fine for di redirezione dei treni per l'arco da modificare

        // Families whose paths use the old edge are rerouted by the same walk, through
        // rerouteFamily.
        Set<Integer> idFamiglie = this.getFamiglieArchi(idArchi, interfacciaOrario
                .getFamilies().getFamilyIds());
        for (Integer idFamiglia : idFamiglie) {
            List<DatiFamigliaPercorsoLocalita> lfpl = new LinkedList<DatiFamigliaPercorsoLocalita>(
                    interfacciaOrario.getFamilies()
                            .getFamilyPath(idFamiglia));

            Integer preId = null;
            Integer passaggioFinale = null;
            for (DatiFamigliaPercorsoLocalita dfpl : lfpl) {
                if (dfpl.idLocalita == da.idLocalitaProvenienza) {
                    preId = dfpl.passaggio;
                } else if (preId != null
                        && dfpl.idLocalita == da.idLocalitaDestinazione) {
                    passaggioFinale = dfpl.passaggio;

                    try {
                        interfacciaOrario.getFamilies().rerouteFamily(idFamiglia,
                                preId, passaggioFinale, newList);
                        preId = null;
                        passaggioFinale = null;
                    } catch (ErroreFamigliaNonValida e) {
                        Dialogs.showMessageWithType(
                                this,
                                MessageFormat.format("Error rerouting train group {0}:\n{1}",
                                        interfacciaOrario.getFamilies().getFamilyTdpData(idFamiglia),
                                        e.getMessage()),
                                "Error",
                                Dialogs.ERROR_MESSAGE_TYPE);
                        return false;
                    } catch (ErroreRango e) {
                        Dialogs.showMessageWithType(
                                this,
                                MessageFormat.format("Error rerouting train group {0}:\n{1}",
                                        interfacciaOrario.getFamilies().getFamilyTdpData(idFamiglia),
                                        e.getMessage()),
                                "Error",
                                Dialogs.ERROR_MESSAGE_TYPE);
                        return false;
                    }
                }
            }
        }

		// sostituisce l'arco nei corridoi con la sequenza di nuovi archi
		Map<Integer, IDatiCorridoio> corridoi = interfacciaOrario.getNetwork().getCorridors();
		// In each corridor the old edge is replaced in place by the new chain, pairing newList[i]
		// with newListInv[i] as direct and inverse, so newListInv must be at least as long as
		// newList.
		for (IDatiCorridoio cr : corridoi.values()) {
			boolean mod = false;
            LinkedList<DatiCorridoioArco> lists = new LinkedList<DatiCorridoioArco>();

            List<DatiCorridoioArco> datiCorridoioArchi = cr.getDatiCorridoioArchi();
			for (DatiCorridoioArco dca : datiCorridoioArchi) {
                // For example, entries 1:X, 2:old, 3:Y with a chain of two become 1:X, 2:n1, 3:n2,
                // 4:Y.
                if (idArco == dca.idArco) {
                    for (int i = 0; i < newList.size(); i++) {
                        DatiArco nuovoArco = newList.get(i);
                        DatiArco nuovoArco2 = newListInv.get(i);

                        DatiCorridoioArco ndca = new DatiCorridoioArco();
                        ndca.idArco = nuovoArco.idArco;
                        ndca.idArcoInverso = nuovoArco2.idArco;
                        ndca.progressivo = lists.size() + 1;

                        lists.add(ndca);
                    }
                    mod = true;
                } else {
                    // dopo la sostituzione i progressivi vanno rinumerati
                    DatiCorridoioArco ndca = dca;
                    // Entries after the replacement are copied with progressivo set to their new
                    // position; entries before it keep their object.
                    if (mod) {
                        ndca = new DatiCorridoioArco();
                        ndca.idArco = dca.idArco;
                        ndca.idArcoInverso = dca.idArcoInverso;
                        ndca.progressivo = lists.size() + 1;
                    }
                    lists.add(ndca);
                }
            }
            // Only corridors that contained the old edge are written back.
            if (mod) {
                interfacciaOrario.getNetwork().setCorridorEdges(cr, lists);
            }
        }
        return true;
    }

    /**
     * Sposta treni, famiglie e corridoi dalla sequenza di archi eliminati
     * al nuovo arco che li sostituisce.
     */
    private void redirigiTreniFamiglieCorridoi(LinkedList<Integer> eliminati, DatiArco nuovo, DatiArco nuovoInv) {
        // Moves everything on a chain of removed edges onto one new edge. The chain's first and
        // last IDs mark the segment.
        Set<Integer> idCategorie = new HashSet<Integer>();
        for (IDatiCategoriaTreno c : interfacciaOrario.getAnagrafica().getTrainCategories().getAll()) {
            idCategorie.add(c.getID());
        }
        // Trains on any of the removed edges within the range 0 to 24*60*60, of every category.
        Set<TrenoRiferimento> idTreni = interfacciaOrario.getPercorsi()
                .filterTrainsByCategory(new HashSet<Integer>(eliminati), idCategorie, 0, (24*60*60));

        // The first and last entries of the chain mark where the segment starts and ends.
        int idArco1 = eliminati.getFirst().intValue();
        int idArco2 = eliminati.getLast().intValue();

        // Trains that belong to a family are moved with their family below.
        for (TrenoRiferimento idTreno : idTreni) {
            if (idTreno.getIDFamiglia() != null) {
                continue;
            }

            List<DatiPercorsoLocalita> lpl = new LinkedList<DatiPercorsoLocalita>(interfacciaOrario.getTrains()
                    .getTrainPath(idTreno));

            Integer preId = null;
            Integer passaggioFinale = null;
            for (DatiPercorsoLocalita dpl : lpl) {
                // The segment starts at the first passage whose edge is the first removed edge.
                if (preId == null && dpl.datiPercorsoArco != null && dpl.datiPercorsoArco.idArco == idArco1) {
                    preId = dpl.passaggio;
                }

                // The segment ends after the passage using the last removed edge (passaggio+1),
                // and that range is replaced by the single new edge. Reroute errors are only
                // printed, so the save goes on.
                if (preId != null && passaggioFinale == null && dpl.datiPercorsoArco != null && dpl.datiPercorsoArco.idArco == idArco2) {
                    passaggioFinale = dpl.passaggio+1;

                    try {
                        interfacciaOrario.getTrains().rerouteTrain(idTreno, preId, passaggioFinale, Collections.singletonList(nuovo));

                        preId = null;
                        passaggioFinale = null;
                    } catch (ErroreFamigliaNonValida e) {
                        e.printStackTrace();
                    } catch (ErroreRango e) {
                        e.printStackTrace();
                    } catch (TrenoCorrispondenzaException e) {
                        e.printStackTrace();
                    }
                }
            }
        } // fine for di redirezione dei treni

        // Families are handled the same way, through rerouteFamily.
        Set<Integer> idFamiglie = getFamiglieArchi(new HashSet<Integer>(
                eliminati), interfacciaOrario.getFamilies().getFamilyIds());
        for (Integer idFamiglia : idFamiglie) {
            List<DatiFamigliaPercorsoLocalita> lfpl = new LinkedList<DatiFamigliaPercorsoLocalita>(
                    interfacciaOrario.getFamilies()
                            .getFamilyPath(idFamiglia));

            Integer preId = null;
            Integer passaggioFinale = null;
            for (DatiFamigliaPercorsoLocalita dfpl : lfpl) {
                if (preId == null && dfpl.datiFamigliaPercorsoArco != null && dfpl.datiFamigliaPercorsoArco.idArco == idArco1) {
                    preId = dfpl.passaggio;
                }

                if (preId != null && passaggioFinale == null && dfpl.datiFamigliaPercorsoArco != null && dfpl.datiFamigliaPercorsoArco.idArco == idArco2) {
                    passaggioFinale = dfpl.passaggio+1;

                    try {
                        interfacciaOrario.getFamilies().rerouteFamily(idFamiglia, preId, passaggioFinale, Collections.singletonList(nuovo));

                        preId = null;
                        passaggioFinale = null;
                    } catch (ErroreFamigliaNonValida e) {
                        e.printStackTrace();
                    } catch (ErroreRango e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // sostituisce nei corridoi gli archi eliminati con il nuovo arco
        Map<Integer, IDatiCorridoio> corridoi = interfacciaOrario.getNetwork().getCorridors();

        // In each corridor holding a removed edge, every entry from the first removed progressivo
        // up to the last one is dropped and replaced by one entry for the new edge.
        for (IDatiCorridoio cr : corridoi.values()) {
            Integer primoProgressivo = null, secondoProgressivo = null;

            for (DatiCorridoioArco dca : cr.getDatiCorridoioArchi()) {
                if (eliminati.contains(dca.idArco)) {
                    if (primoProgressivo == null) {
                        primoProgressivo = dca.progressivo;
                    }
                    secondoProgressivo = dca.progressivo+1;
                }
            }

            // Corridors that hold none of the removed edges are left unchanged.
            if (primoProgressivo == null || secondoProgressivo == null) {
                continue;
            }

            // Example: entries 1 to 6 with 3, 4 and 5 removed give primo 3 and secondo 6. Entries
            // 1 and 2 are kept, entry 6 becomes 6-(6-3)+1 = 4, and the new edge is inserted at
            // index 2 with progressivo 3.
            LinkedList<DatiCorridoioArco> nuovoCorridoio = new LinkedList<DatiCorridoioArco>();
            for (DatiCorridoioArco dca : cr.getDatiCorridoioArchi()) {
                if (dca.progressivo < primoProgressivo) {
                    nuovoCorridoio.add(dca);
                } else if (dca.progressivo >= secondoProgressivo) {
                    // rinumera gli archi successivi
                    DatiCorridoioArco ndca = new DatiCorridoioArco();
                    ndca.idArco = dca.idArco;
                    ndca.idArcoInverso = dca.idArcoInverso;
                    ndca.progressivo = dca.progressivo-(secondoProgressivo-primoProgressivo)+1;
                    nuovoCorridoio.add(ndca);
                }
            }

            // The new entry pairs the new DN edge with its inverse.
            DatiCorridoioArco dca = new DatiCorridoioArco();
            dca.idArco = nuovo.idArco;
            dca.idArcoInverso = nuovoInv.idArco;

            dca.progressivo = primoProgressivo;

            nuovoCorridoio.add(primoProgressivo-1, dca);

            interfacciaOrario.getNetwork().setCorridorEdges(cr, nuovoCorridoio);
        }
    }

    /**
     * A family is selected when any edge in its path is one of the given IDs; each path is scanned
     * only up to its first match.
     */
    private Set<Integer> getFamiglieArchi(Set<Integer> idArchi, Set<Integer> idFamiglie) {
        Set<Integer> idFamiglieDaRedirigere = new HashSet<Integer>();
        for (Integer idFamiglia : idFamiglie) {
            for (DatiFamigliaPercorsoLocalita fpl : interfacciaOrario.getFamilies()
                    .getFamilyPath(idFamiglia)) {
                if (fpl.datiFamigliaPercorsoArco != null) {
                    if (idArchi.contains(fpl.datiFamigliaPercorsoArco.idArco)) {
                        idFamiglieDaRedirigere.add(idFamiglia);
                        break;
                    }
                }
            }
        }
        return idFamiglieDaRedirigere;
    }

    /**
     * Cerca l'arco della linea con il progressivo e l'uso arco dati.
     * @param idLinea l'id della linea
     * @param progressivo
     * @param da il tipo di uso arco cercato
     * @return l'arco trovato, oppure null
     */
    private DatiArco getArcoLineaConProgressivaInDirezione(int idLinea, int progressivo,
                                                IDatiArco.UsoArco da) {
        // Linear scan over all edges; returns the first edge of the line with this progressivo and
        // direction (DN or IN), or null.
        Map<Integer, DatiArco> instr = interfacciaOrario.getNetwork().getEdges();
        for (Integer dai : instr.keySet()) {
            DatiArco datiArco = instr.get(dai);
            // The int parameters make == compare values, because idLinea and progressivo are
            // unboxed.
            if (datiArco.idLinea != null && datiArco.progressivo != null
                    && datiArco.idLinea == idLinea
                    && datiArco.progressivo == progressivo
                    && datiArco.usoArco == da) {
                return datiArco;
            }
        }

        return null;
    }

    private void sostituisciArchiInStationLayout(DatiArco da,
                                                 List<DatiArco> knw) {
        int eliminando, idl;
        // For each end of the old edge, the new edge touching that location is chosen: the first
        // in the list if it touches it, otherwise the last. For example, A→D replaced by A→B, B→C,
        // C→D gives A→B for end A and C→D for end D.
        idl = da.idLocalitaProvenienza;
        if (knw.get(0).idLocalitaProvenienza == idl
                || knw.get(0).idLocalitaDestinazione == idl) {
            eliminando = knw.get(0).idArco;
        } else eliminando = knw.get(knw.size() - 1).idArco;

        sostituisciArchiInStationLayoutStaz(idl, da, eliminando);

        // The destination end uses the same rule.
        idl = da.idLocalitaDestinazione;
        if (knw.get(0).idLocalitaProvenienza == idl
                || knw.get(0).idLocalitaDestinazione == idl) {
            eliminando = knw.get(0).idArco;
        } else eliminando = knw.get(knw.size()-1).idArco;

        sostituisciArchiInStationLayoutStaz(idl, da, eliminando);
    }

    private void sostituisciArchiInStationLayoutStaz(int idl, DatiArco eliminando,
                                                     int idArcoStralcio) {
        // Only stations and junctions have layouts to update.
        if (interfacciaOrario.getNetwork().isStation(idl) ||
                interfacciaOrario.getNetwork().isJunction(idl)) {
            Map<Integer, DatiArcoLocalita> info = interfacciaOrario.getNetwork().getEdgeLocations(idl);

            Set<DatiArcoLocalita> newInfo = new HashSet<DatiArcoLocalita>();
            // Entries with side X are dropped, any existing entry of the new edge is dropped, and
            // the old edge's entry is switched to the new edge by changing its idArco in place.
            for (DatiArcoLocalita i : info.values()) {
                // servono solo gli archi con lato definito
                if (i.lato == DatiArcoLocalita.LatoStazione.X) continue;
                if (i.idArco == idArcoStralcio) continue;
                if (i.idArco == eliminando.idArco) i.idArco = idArcoStralcio;
                newInfo.add(i);
            }

            // The rebuilt set replaces the location's edge locations.
            interfacciaOrario.getNetwork().setEdgeLocations(idl, newInfo);

            // itinerari di stazione e scelte binario
            if (interfacciaOrario.getNetwork().isStation(idl)) {
                // The station routes are read before the old edge's routes are removed.
                Set<DatiItinerarioDrittaStazione> ditt = interfacciaOrario.getNetwork().getStationRoutes(idl);

                interfacciaOrario.getNetwork().removeStationRoutes(idl, Collections.singleton(eliminando.idArco));

                // Each route of the old edge is added again for the new edge on the same track.
                for (DatiItinerarioDrittaStazione i : ditt) {
                    if (i.idArco != eliminando.idArco) continue;

                    interfacciaOrario.getNetwork().addStationRoute(idl, Collections.singleton(idArcoStralcio), i.idBinarioStazione);
                }

                PlatformLookup pl = interfacciaOrario.getNetwork().getPlatformLookup(idl);

                // Platform choices that name the old edge as origin or destination are added again
                // with the new edge. The old choices are not removed here.
                for (PassageRecord psd : pl.getChoices()) {
                    if (Objects.equals(psd.origin, eliminando.idArco)) pl.addChoice(idArcoStralcio, psd.destination, psd.type, psd.sequence, psd.time);
                    if (Objects.equals(psd.destination, eliminando.idArco)) pl.addChoice(psd.origin, idArcoStralcio, psd.type, psd.sequence, psd.time);
                }
            }

            // itinerari di bivio
            if (interfacciaOrario.getNetwork().isJunction(idl)) {
                // Junction routes are rewritten the same way, keeping the other end of each route.
                Set<DatiItinerarioDrittaBivio> ddb = interfacciaOrario.getNetwork().getJunctionRoutes(idl);

                interfacciaOrario.getNetwork().removeJunctionRoutes(idl, Collections.singleton(eliminando.idArco));

                for (DatiItinerarioDrittaBivio i : ddb) {
                    if (i.idArcoIngresso == eliminando.idArco) interfacciaOrario.getNetwork().addJunctionRoute(idl, Collections.singleton(idArcoStralcio), Collections.singleton(i.idArcoUscita));
                    if (i.idArcoUscita == eliminando.idArco) interfacciaOrario.getNetwork().addJunctionRoute(idl, Collections.singleton(i.idArcoIngresso), Collections.singleton(idArcoStralcio));
                }
            }
        }
    }

    private List<DatiLineaProgressive> getProgressiveLinea() {
		List<DatiLineaProgressive> listaDLP = new LinkedList<DatiLineaProgressive>();

		RigaModello rm, rmp;
		Boolean kmUpPrec = null, kmUpCurr;
		// An entry is added when a row has a nuovaProgressiva, when it is the first row with a
		// progressiva above 0, or when the distance direction toward the next row is known and
		// differs from the previous row's.
		for (int ir = 0 ; ir < modello.getSize(); ir++) {
			rm = modello.righe.get(ir);
			rmp = ir+1<modello.getSize()?modello.righe.get(ir+1):null;

			// verso delle progressive verso la riga successiva
			kmUpCurr = null;
			// kmUpCurr is true when the next row's progressiva is at least this row's start
			// (nuovaProgressiva, else progressiva, else 0), and null for the last row.
			if (rmp != null) {
				kmUpCurr = rmp.progressiva >= (rm.nuovaProgressiva != null?rm.nuovaProgressiva:rm.progressiva==null?0:rm.progressiva);
			}

			// Example: progressives 0, 5, 12, 8 give (row 1, start 0, increasing) because the
			// first direction is new, and (row 3, start 12, decreasing) at the turn; rows 2 and 4
			// add nothing.
			if (!(rm.nuovaProgressiva != null || (ir == 0 && rm.progressiva > 0) || (!Objects.equals(kmUpPrec, kmUpCurr) && kmUpCurr != null))) {
				kmUpPrec = kmUpCurr;
				continue;
			}

			DatiLineaProgressive dlp = new DatiLineaProgressive();
			dlp.idLinea = idLinea;

			// A row with no next row is recorded as increasing.
			dlp.kmCrescente = kmUpCurr == null?true:kmUpCurr;

			// The 1-based row number, which is also the progressivo of the edge leaving that row.
			dlp.progressivaArco = ir+1;
			dlp.nuovaProgressiva = rm.nuovaProgressiva != null?rm.nuovaProgressiva:rm.progressiva;
			dlp.puntoCambioProgressiva = 0;
			listaDLP.add(dlp);

			kmUpPrec = kmUpCurr;
		}

		return listaDLP;
	}

    /**
	 * Crea gli archi (della linea) tra la riga id-1 e la riga id.
	 *
	 * @param id
	 *            id della riga (da 1)
	 * @return la coppia con l'arco di andata e quello di ritorno, oppure null
	 * @throws EditorLineeException
	 *             se la creazione degli archi fallisce
	 */
	private Pair<DatiArco, DatiArco> creaArcoPrecedenteARiga(int id)
			throws EditorLineeException {
		// id is the 1-based row the edge arrives at. Row 1, or a row past the end, gives null.
		if (id - 1 >= 0 && id <= modello.getSize()) {
			RigaModello rm = modello.righe.get(id - 1);
			RigaModello rmPrecedente = id - 2 >= 0?modello.righe.get(id - 2):null;

			if (rmPrecedente == null) {
				return null;
			}

			Integer idDestinazione = interfacciaOrario.getNetwork()
					.getLocationIdsByName(tipoCodice.getID())
					.get(rm.descrizioneLocalita);

			// Also null when the row's location name is unknown in this code type.
			if (idDestinazione == null) {
				return null;
			}

			Integer idProvenienza = interfacciaOrario.getNetwork()
					.getLocationIdsByName(tipoCodice.getID())
					.get(rmPrecedente.descrizioneLocalita);

			// The length runs from the previous row's start (nuovaProgressiva if set) to this
			// row's progressiva. For example, a previous start of 30 and this row at 34 give 4;
			// creaArco stores the absolute value.
			int progRiga = rm.progressiva, lunghezza;

			if (rmPrecedente.nuovaProgressiva != null)
				lunghezza = progRiga - rmPrecedente.nuovaProgressiva;
			else
				lunghezza = progRiga - rmPrecedente.progressiva;

			// Type and operator come from the previous row, which owns the edge leaving it.
			IDatiTipoDiArco dtda = getTipoDiArco(rmPrecedente.tipoDiArco);

			int idGestore = interfacciaOrario.getAnagrafica().getGestori().getIdByDescrizione(tipoCodice.getID(),
                    rmPrecedente.gestore);

            // The progressivo is id-1, the 1-based row the edge leaves.
            return creaArco(id - 1, idProvenienza, idDestinazione, idLinea, lunghezza, dtda, idGestore);
        }

		return null;
	}

    private IDatiTipoDiArco getTipoDiArco(String tipoDiArco) {
        // Matches by description in the editor's code type; null when nothing matches.
        for (IDatiTipoDiArco dtda : interfacciaOrario.getAnagrafica().getTipiDiArco().getAll()) {
            if (dtda.getDescrizione(tipoCodice).equals(tipoDiArco)) {
                return dtda;
            }
        }
        return null;
    }

	/**
	 * Crea e aggiunge una coppia di archi, di andata (DN) e di ritorno (IN),
	 * con lo stesso progressivo.
	 *
	 * @param ir
	 *            il progressivo degli archi
	 * @param idLocalitaProvenienza
	 *            id della località di partenza dell'arco di andata
	 * @param idLocalitaDestinazione
	 *            id della località di arrivo dell'arco di andata
	 * @param idLinea
	 *            id della linea
	 * @param lunghezza
	 *            la lunghezza (se ne usa il valore assoluto)
	 * @param dtda
	 *            tipo di arco
	 * @param idGestore
	 *            id del gestore
	 * @return la coppia di archi di andata e di ritorno
	 * @throws EditorLineeException
	 *             se uno dei due archi non può essere aggiunto
	 */
	private Pair<DatiArco, DatiArco> creaArco(int ir,
			int idLocalitaProvenienza, int idLocalitaDestinazione, int idLinea,
			int lunghezza,
			IDatiTipoDiArco dtda,
			int idGestore) throws EditorLineeException {
		// Both names are chosen before either edge is built; the forward name runs from origin to
		// destination.
		Pair<String, String> nomiArchi = getNomiArchi(idLocalitaProvenienza,
				idLocalitaDestinazione);
		String nomeArcoAndata = nomiArchi.getFirst();
		String nomeArcoRitorno = nomiArchi.getSecond();

		// arco d'andata
		DatiArco nuovoArco = new DatiArco(true);

        // Every code type gets the same name for each direction.
        for (IDatiTipoCodice tipoCodiceLoop : interfacciaOrario.getAnagrafica().getTipiCodice()) {
			nuovoArco.setDescrizione(tipoCodiceLoop, nomeArcoAndata);
		}
		nuovoArco.setDescrizione(tipoCodice, nomeArcoAndata);
		nuovoArco.progressivo = ir;
		nuovoArco.idLocalitaProvenienza = idLocalitaProvenienza;
		nuovoArco.idLocalitaDestinazione = idLocalitaDestinazione;
		nuovoArco.idLinea = idLinea;
		// Both directions store the absolute length, so a decreasing progressive still gives a
		// positive length.
		nuovoArco.lunghezza = Math.abs(lunghezza);
		nuovoArco.usoArco = IDatiArco.UsoArco.DN;
		nuovoArco.idGestore = idGestore;
		nuovoArco.setTipo(dtda);

		// arco di ritorno
		DatiArco nuovoArco2 = new DatiArco(true);

        for (IDatiTipoCodice tipoCodiceLoop : interfacciaOrario.getAnagrafica().getTipiCodice()) {
			nuovoArco2.setDescrizione(tipoCodiceLoop, nomeArcoRitorno);
		}

		// The inverse edge has the same progressivo and swapped ends, which is what
		// getDatiArcoInverso searches for.
		nuovoArco2.progressivo = ir;
		nuovoArco2.idLocalitaProvenienza = idLocalitaDestinazione;
		nuovoArco2.idLocalitaDestinazione = idLocalitaProvenienza;
		nuovoArco2.idLinea = idLinea;
		nuovoArco2.lunghezza = Math.abs(lunghezza);
		nuovoArco2.usoArco = IDatiArco.UsoArco.IN;
		nuovoArco2.idGestore = idGestore;
		nuovoArco2.setTipo(dtda);

		// The DN edge is added first. If it fails, EditorLineeException with CREAZIONE_ARCO is
		// thrown and the caller deletes the other edges of this save.
		ValidationResult vr = interfacciaOrario.getNetwork().addEdge(nuovoArco);
		if (vr != ValidationResult.OK) {
			throw new EditorLineeException(
					EditorLineeErrorType.CREAZIONE_ARCO);
		}

		// If the IN edge fails, the DN edge just added is deleted, so neither edge of the pair is
		// left.
		vr = interfacciaOrario.getNetwork().addEdge(nuovoArco2);
		if (vr != ValidationResult.OK) {
			// elimino l'arco di andata già aggiunto
			interfacciaOrario.getNetwork().deleteEdge(nuovoArco.idArco);
			throw new EditorLineeException(
					EditorLineeErrorType.CREAZIONE_ARCO);
		}

		return new Pair<DatiArco, DatiArco>(nuovoArco, nuovoArco2);
	}

    /**
	 * Dice se è possibile aggiungere righe. Se l'editor è libero, lo
	 * statoEditing diventa AGGIUNTA.
	 */
	boolean possoAggiungere() {
		// A free session switches to AGGIUNTA and hides the delete items.
		if (statoEditing == null) {
			statoEditing = StatoEditing.AGGIUNTA;
			jMenuItemEliminaRighe.setVisible(false);
			jMenuItemRimuoviRigheVuote.setVisible(false);
			jLabelEditStatus.setText(testi.getString("EditorLinee.statoEditingInserimento"));
			return true;
		}

		if (statoEditing == StatoEditing.CANCELLAZIONE
				|| statoEditing == StatoEditing.READONLY) {
			return false;
		}

		// CREAZIONE and AGGIUNTA also return true.
		return true;
	}

	private RisultatoPermessoCancellazione possoEliminare(Integer idArco,
			Integer idArco1) {
		// Refused outright in AGGIUNTA and READONLY; CREAZIONE and a free session go on to the
		// checks.
		if (statoEditing == StatoEditing.AGGIUNTA
				|| statoEditing == StatoEditing.READONLY) {
			return RisultatoPermessoCancellazione
					.newPermesso(PermessoCancellazione.STATO_INCOMPATIBILE);
		}

		// arcoPrima enters the row's location from the row above, and arcoDopo leaves it.
		// arcoPrimaRitorno and arcoDopoRitorno are their inverses; either ID may be null at the
		// first or last row.
		DatiArco arcoPrima = interfacciaOrario.getNetwork().getEdges()
				.get(idArco1);
		DatiArco arcoDopo = interfacciaOrario.getNetwork().getEdges().get(
				idArco);
		DatiArco arcoPrimaRitorno = getDatiArcoInverso(idArco1);
		DatiArco arcoDopoRitorno = getDatiArcoInverso(idArco);

		// PARTE 1: Treni
		for (TrenoRiferimento idTreno : interfacciaOrario.getTrains().getAllTrains()) {
			// For each train, deletion is refused if the train reverses over one of the edges,
			// enters on arcoPrima or arcoDopoRitorno and then ends or changes line (ULTIMO), or
			// leaves on arcoDopo or arcoPrimaRitorno after starting there or coming from another
			// line (PRIMO). Running straight through along the same line is allowed.
			List<DatiPercorsoLocalita> listaPassaggi = interfacciaOrario
					.getTrains().getTrainPath(idTreno);

			Integer idPrecedente = null;
			boolean stato = false;
			DatiArco arcoPrevio = null;

			for (DatiPercorsoLocalita dpl : listaPassaggi) {
				if (dpl.passaggio > 1 && dpl.datiPercorsoArco != null) {
					// Takes the previous passage by position, which assumes passaggio numbers are
					// 1-based list positions.
					DatiPercorsoLocalita passaggioPrec = listaPassaggi
							.get(dpl.passaggio - 2);
					DatiArco arcoPrecInverso = getDatiArcoInverso(idArco1);
					DatiArco arcoDopodiricordonInverso = getDatiArcoInverso(idArco);

					// il treno torna indietro su uno degli archi
					if ((idArco1 != null
							&& passaggioPrec.datiPercorsoArco.idArco == idArco1
							.intValue() && dpl.datiPercorsoArco.idArco == arcoPrecInverso.idArco)
							|| (idArco != null
									&& passaggioPrec.datiPercorsoArco.idArco == arcoDopodiricordonInverso.idArco && dpl.datiPercorsoArco.idArco == idArco
									.intValue())) {
						// Refused when consecutive passages use arcoPrima then its inverse, or the
						// inverse of arcoDopo then arcoDopo.
						arcoNonEliminabile = arcoPrevio;
						return RisultatoPermessoCancellazione
								.newPermessoTreno(PermessoCancellazione.TRENI_RIBATTUTA,
										idTreno);
					}
				}

				// A passage without an edge right after an entering edge means the path ends at
				// the location: refused as ULTIMO.
				if (dpl == null || dpl.datiPercorsoArco == null) {
					if (stato) {
						arcoNonEliminabile = arcoPrevio;
						return RisultatoPermessoCancellazione
								.newPermessoTreno(PermessoCancellazione.TRENI_ESISTENTI_ULTIMO_ARCO,
										idTreno);
					} else {
						continue;
					}
				}

				// The edge's line is compared with the line of the previous edge in the path.
				int idDatiArcoThis = dpl.datiPercorsoArco.idArco;

				Integer idlinea = (interfacciaOrario.getNetwork().getEdges()
						.get(idDatiArcoThis)).idLinea;

				// dopo un arco da eliminare il treno deve restare sulla stessa linea
				if (stato
						&& !Objects.equals(
								idPrecedente,
								(interfacciaOrario.getNetwork()
										.getEdges().get(idDatiArcoThis)).idLinea)) {
                    // stato holds from an entering edge to the next edge, which must be on the
                    // same line (idPrecedente); otherwise the deletion is refused as ULTIMO.
                    arcoNonEliminabile = arcoPrevio;
					return RisultatoPermessoCancellazione
							.newPermessoTreno(PermessoCancellazione.TRENI_ESISTENTI_ULTIMO_ARCO,
									idTreno);
				} else if (stato) {
					stato = false;
                    arcoPrevio = null;
                }

				// An entering edge in either direction sets stato, and the next edge is checked.
				if (arcoPrima != null && arcoPrima.idArco == idDatiArcoThis) {
					stato = true;
                    arcoPrevio = arcoPrima;
                } else if (arcoDopoRitorno != null && arcoDopoRitorno.idArco == idDatiArcoThis) {
					stato = true;
                    arcoPrevio = arcoDopoRitorno;
				} else if (arcoDopo != null && arcoDopo.idArco == idDatiArcoThis) {
					// prima di un arco da eliminare il treno deve essere sulla stessa linea
					if (idlinea != null
							&& (idPrecedente == null
							|| !Objects.equals(idPrecedente, idlinea))) {
						// A leaving edge must follow an edge of the same line. A null
						// idPrecedente, meaning the path starts here, or a different line refuses
						// as PRIMO; edges with no line are accepted.
						arcoNonEliminabile = arcoDopo;
						return RisultatoPermessoCancellazione
								.newPermessoTreno(PermessoCancellazione.TRENI_ESISTENTI_PRIMO_ARCO,
										idTreno);
					}
				} else if (arcoPrimaRitorno != null && arcoPrimaRitorno.idArco == idDatiArcoThis) {
					if (idlinea != null
							&& (idPrecedente == null
							|| !Objects.equals(idPrecedente, idlinea))) {
						arcoNonEliminabile = arcoPrimaRitorno;
						return RisultatoPermessoCancellazione
								.newPermessoTreno(PermessoCancellazione.TRENI_ESISTENTI_PRIMO_ARCO,
										idTreno);
					}
				}
				// Remembers this edge's line for the next passage.
				idPrecedente = (interfacciaOrario.getNetwork().getEdges().get(
						idDatiArcoThis)).idLinea;
			}

			// A path that ends on an entering edge is refused as ULTIMO.
			if (stato) {
                arcoNonEliminabile = arcoPrevio;
				return RisultatoPermessoCancellazione.newPermessoTreno(
								PermessoCancellazione.TRENI_ESISTENTI_ULTIMO_ARCO, idTreno);
			}
		}

		// PARTE 2: Famiglie
		Set<Integer> listaFamiglie = interfacciaOrario.getFamilies().getFamilyIds();
		// Family paths are checked by the same rules, with the FAMIGLIE results.
		for (int idFamiglia : listaFamiglie) {
			List<DatiFamigliaPercorsoLocalita> listaPassaggi = interfacciaOrario
                    .getFamilies().getFamilyPath(idFamiglia);

			Integer idPrecedente = null;
			boolean stato = false;
			DatiArco arcoPrevio = null;

			for (DatiFamigliaPercorsoLocalita dpl : listaPassaggi) {
				if (dpl.passaggio > 1 && dpl.datiFamigliaPercorsoArco != null) {
					DatiFamigliaPercorsoLocalita passaggioPrec = listaPassaggi
							.get(dpl.passaggio - 2);
					DatiArco arcoPrecInverso = getDatiArcoInverso(idArco1);
					DatiArco arcoDopodiricordonInverso = getDatiArcoInverso(idArco);

					if ((idArco1 != null
							&& passaggioPrec.datiFamigliaPercorsoArco.idArco == idArco1
							.intValue() && dpl.datiFamigliaPercorsoArco.idArco == arcoPrecInverso.idArco)
							|| (idArco != null && passaggioPrec.datiFamigliaPercorsoArco.idArco == arcoDopodiricordonInverso.idArco && dpl.datiFamigliaPercorsoArco.idArco == idArco
									.intValue())) {
                        arcoNonEliminabile = arcoPrevio;
                        return RisultatoPermessoCancellazione
								.newPermessoFamiglia(PermessoCancellazione.FAMIGLIE_RIBATTUTA,
										idFamiglia);
					}
				}

				if (dpl == null || dpl.datiFamigliaPercorsoArco == null) {
					if (stato) {
                        arcoNonEliminabile = arcoPrevio;
						return RisultatoPermessoCancellazione
								.newPermessoFamiglia(PermessoCancellazione.FAMIGLIE_ESISTENTI_ULTIMO_ARCO,
										idFamiglia);
					} else
						continue;
				}

				int idDatiArcoThis = dpl.datiFamigliaPercorsoArco.idArco;

				Integer idlinea = (interfacciaOrario.getNetwork().getEdges()
						.get(idDatiArcoThis)).idLinea;

				if (stato
						&& !Objects.equals(
								idPrecedente,
								(interfacciaOrario.getNetwork()
										.getEdges().get(idDatiArcoThis)).idLinea)) {
					arcoNonEliminabile = arcoPrevio;
					return RisultatoPermessoCancellazione
							.newPermessoFamiglia(PermessoCancellazione.FAMIGLIE_ESISTENTI_ULTIMO_ARCO,
									idFamiglia);
				} else if (stato) {
					stato = false;
                    arcoPrevio = null;
                }

				if (arcoPrima != null && arcoPrima.idArco == idDatiArcoThis) {
					stato = true;
                    arcoPrevio = arcoPrima;
				} else if (arcoDopoRitorno != null && arcoDopoRitorno.idArco == idDatiArcoThis) {
					stato = true;
                    arcoPrevio = arcoDopoRitorno;
				} else if (arcoDopo != null && arcoDopo.idArco == idDatiArcoThis) {
					if (idlinea != null
							&& (idPrecedente == null || !idPrecedente
									.equals(idlinea))) {
						arcoNonEliminabile = arcoDopo;
						return RisultatoPermessoCancellazione
								.newPermessoFamiglia(PermessoCancellazione.FAMIGLIE_ESISTENTI_PRIMO_ARCO,
										idFamiglia);
					}
				} else if (arcoPrimaRitorno != null && arcoPrimaRitorno.idArco == idDatiArcoThis) {
					if (idlinea != null
							&& (idPrecedente == null || !idPrecedente
									.equals(idlinea))) {
						arcoNonEliminabile = arcoPrimaRitorno;
						return RisultatoPermessoCancellazione
								.newPermessoFamiglia(PermessoCancellazione.FAMIGLIE_ESISTENTI_PRIMO_ARCO,
										idFamiglia);
					}
				}
				idPrecedente = (interfacciaOrario.getNetwork().getEdges().get(
						idDatiArcoThis)).idLinea;
			}

			if (stato) {
                arcoNonEliminabile = arcoPrevio;
				return RisultatoPermessoCancellazione
						.newPermessoFamiglia(PermessoCancellazione.FAMIGLIE_ESISTENTI_ULTIMO_ARCO,
								idFamiglia);
			}
		}

		// PARTE 3: Corridoi
		Map<Integer, IDatiCorridoio> corridoi = interfacciaOrario.getNetwork()
				.getCorridors();
		// A corridor that holds exactly one of the two direct edges, or exactly one of the two
		// inverse edges, blocks the deletion. Corridors with both or neither are accepted.
		for (IDatiCorridoio cr : corridoi.values()) {
			Set<Integer> idCorridoiArcoDiretto = new HashSet<Integer>();

			Set<Integer> idCorridoiArcoInverso = new HashSet<Integer>();

            List<DatiCorridoioArco> datiCorridoioArchi = cr.getDatiCorridoioArchi();
            for (DatiCorridoioArco dca : datiCorridoioArchi) {
				if (idArco1 != null && idArco1.equals(dca.idArco)
						|| idArco != null && idArco.equals(dca.idArco)) {
					idCorridoiArcoDiretto.add(dca.idArco);
				}

				if (arcoPrimaRitorno != null && dca.idArco == arcoPrimaRitorno.idArco
                        || arcoDopoRitorno != null && dca.idArco == arcoDopoRitorno.idArco) {
					idCorridoiArcoInverso.add(dca.idArco);
				}
			}

			// il corridoio deve contenere entrambi gli archi o nessuno
			if ((!idCorridoiArcoDiretto.isEmpty() && idCorridoiArcoDiretto
					.size() != 2)
					|| (!idCorridoiArcoInverso.isEmpty() && idCorridoiArcoInverso
							.size() != 2)) {
				corridoioNonEliminabile = cr;
				return RisultatoPermessoCancellazione
						.newPermesso(PermessoCancellazione.CORRIDOI_ESISTENTI);
			}
		}

		// Only when every check passes does a free session switch to CANCELLAZIONE and hide the
		// insert item; CREAZIONE keeps its state.
		if (statoEditing == null) {
			statoEditing = StatoEditing.CANCELLAZIONE;
			jMenuItemInserisciRighe.setVisible(false);
			jLabelEditStatus.setText(testi.getString("EditorLinee.statoEditingEliminazione"));
		}
		return RisultatoPermessoCancellazione
				.newPermesso(PermessoCancellazione.CONSENTITA);
	}

	/**
	 * Ritorna lo stato dell'editing.
	 *
	 * @return lo stato dell'editing, oppure null se l'editor è libero
	 */
	StatoEditing getStatoEditing() {
		return this.statoEditing;
	}

	/**
	 * Dice se la riga data non corrisponde a nessuna riga originale.
	 *
	 * @param nuovoId
	 *            id della riga, a partire da 1
	 * @return vero se la riga è un nuovo passaggio
	 */
	boolean isNuovoPassaggio(int nuovoId) {
		// A current row is new when no original row maps to it. For example, with {1=1, 2=4, 3=5},
		// rows 2 and 3 are new, while rows 1, 4 and 5 are not.
		TreeMap<Integer, Integer> mappaInversa = getMapSpostamentiInversa();
		return !mappaInversa.containsKey(nuovoId);
	}

}
