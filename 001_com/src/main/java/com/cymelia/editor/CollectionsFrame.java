/*
 * Shows the collections from a timetable's composition store in a sortable table and lets the user
 * save, delete, duplicate, set active flags from a chosen group, and switch an extended view. The
 * constructor obtains the timetable interface from TimetableFactory, reads saved settings from the
 * controller's "Collezioni" scenario map, and builds the table model before initComponents, which
 * installs it on the table. Button, checkbox and window events come back through small listener
 * classes into package-private methods. Closing stores the settings in the same map, releases the
 * timetable interface and disposes the window; duplication runs on a CollectionCopyThread and ends
 * in refreshAfterTask.
 */
package com.cymelia.editor;

import com.cymelia.database.OrarioListener;
import com.cymelia.database.SaveFeedback;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.CollectionCell;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.TableClipboardHandler;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.dialogs.LoadingDialog;
import com.cymelia.fondamentali.stato.EditableTable;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.DatiGruppoCollezioni;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Receives data refresh notices as an AscoltatoreDati, and answers save, close and save-button
 * updates as a DocumentHandle.
 */
@SuppressWarnings("serial")
public class CollectionsFrame extends BaseFrame implements AscoltatoreDati, DocumentHandle {

	/**
	 * Localized texts taken from the controller; every label and dialog message is looked up here.
	 */
	private ResourceBundle testi;
	private CollectionTableModel collezioniTM;
	/**
	 * Obtained from TimetableFactory in the constructor and handed back by
	 * TimetableFactory.release in close.
	 */
	private InterfacciaOrario interfacciaOrario;
	/**
	 * Controller that owns the "Collezioni" scenario map read at construction and written at
	 * close.
	 */
	private MainWindowController trenoBase;
	private CollectionCellRenderer strokeRenderer;
	/**
	 * Replaced on each duplication and hidden by refreshAfterTask once the copy finishes.
	 */
	private LoadingDialog progressDialog;

	private JButton jButtonCancella;
	private JButton jButtonDuplicate;
	private JButton jButtonSalva;
	private JButton jButtonSetActiveFromGroup;
	private JCheckBox jCheckBoxVisualizzazioneEstesa;
	private JScrollPane jScrollPane1;
	private JTable jTableCollezioni;

	public CollectionsFrame() {
		initComponents();
	}

	@SuppressWarnings("unchecked")
	public CollectionsFrame(MainWindowController treno) {
		trenoBase = treno;
		testi = treno.bundle;
		// Registers this frame with the factory; close must call release with the same frame.
		interfacciaOrario = TimetableFactory.getInstance(treno, this);
		Map<String, Object> scenarioData = treno.getScenarioData("Collezioni");
		// Defaults to true; a missing key, a null value (failing on unboxing) or a non-Boolean
		// value (failing on the cast) all leave it true, since the exception is swallowed.
		boolean showStrokeEditorInitiallyForEditCollectionsDialog = true;
		if (scenarioData.containsKey("ShowStrokeEditor")) {
			try {
				showStrokeEditorInitiallyForEditCollectionsDialog = (Boolean) scenarioData.get("ShowStrokeEditor");
			} catch (Exception ignored) { }
		}
		// Must exist before initComponents, which sets it as the table's model.
		collezioniTM = new CollectionTableModel(testi, interfacciaOrario, showStrokeEditorInitiallyForEditCollectionsDialog);

		initComponents();
		setTitle(testi.getString("Collezioni.titolo"));
		// Runs after initComponents because the save button is created there.
		aggiornaBottoneSalva(interfacciaOrario, jButtonSalva);
		jButtonSalva.setText(testi.getString("Collezioni.salva"));
		jButtonCancella.setText(testi.getString("Generic.cancella"));
		jButtonSetActiveFromGroup.setText(testi.getString("Collezioni.setActiveFromGroup"));
		jButtonDuplicate.setText(testi.getString("Collezioni.duplica"));
		jCheckBoxVisualizzazioneEstesa.setText(testi.getString("Collezioni.visualizzazioneEstesa"));
		// The key is written by handleWindowClosing; when absent, the checkbox keeps the selected
		// state set in initComponents.
		if (scenarioData.get("visualizzazioneEstesa") != null) {
			jCheckBoxVisualizzazioneEstesa.setSelected((Boolean) scenarioData.get("visualizzazioneEstesa"));
		}
		strokeRenderer = new CollectionCellRenderer(collezioniTM);
		// Cells whose column class is CollectionCell are drawn by a renderer that shares the table
		// model.
		jTableCollezioni.setDefaultRenderer(CollectionCell.class, strokeRenderer);
		// column 1 is sorted case-insensitively
		var sorter = new TableRowSorter<TableModel>(collezioniTM);
		// The comparator index refers to the model column, so, for example, "alpha" sorts before
		// "Beta" instead of after it.
		sorter.setComparator(1, String.CASE_INSENSITIVE_ORDER);
		jTableCollezioni.setRowSorter(sorter);
		// Duplication is offered only when the timetable interface reports the scenario as
		// editable.
		jButtonDuplicate.setVisible(interfacciaOrario.isScenarioEditable());

		new TableClipboardHandler(jTableCollezioni);
		// Counterpart of saveWindowState in close; both use the same scenario map.
		WindowPlacement.restoreWindow(this, scenarioData);
		// Replaces the 200x100 minimum set in initComponents.
		setMinimumSize(new Dimension(300, 120));
		// Pushes the possibly restored checkbox state into the model once; the event argument is
		// not read, so null is accepted.
		toggleExtendedView(null);
	}

	@Override
	public void setVisible(boolean aFlag) {
		// Widths are computed after the frame is shown because setColumnWidths divides the table's
		// current width, which is only meaningful once laid out.
		super.setVisible(aFlag);

		// fix the width of the first and the third column
		Map<Integer, Integer> columnWidth = new HashMap<>();
		// With a 500-pixel table and four columns this gives 80, round(360/2)=180, 60 and
		// 500-320=180.
		columnWidth.put(0, 80);
		columnWidth.put(2, 60);
		setColumnWidths(jTableCollezioni, columnWidth);
	}

	/**
	 * Sets the given columns to the prescribed widths. Other columns share the remaining table width,
	 * and the last column fills whatever width is left.
	 */
	static void setColumnWidths(JTable table, Map<Integer, Integer> columnWidth) {
		// Sums the fixed widths first so that the rest of the width can be split among the
		// unlisted columns.
		int desiredTotalColumnWidth = 0;
		for (var width : columnWidth.values()) {
			desiredTotalColumnWidth += width;
		}
		// Example: width 600, five columns, fixed {0:80, 2:60}: (600-140)/3 = 153.33, rounded to
		// 153.
		final int defaultWidth = (int) Math.round((double)(table.getSize().width - desiredTotalColumnWidth) / (table.getColumnCount() - columnWidth.size()));
		int maxTotal = 0;
		for (int i=0; i<table.getColumnCount(); i++) {
			int width = columnWidth.containsKey(i) ? columnWidth.get(i) : defaultWidth;
			// The last column always receives the leftover width, even if the map lists a width
			// for it, so rounding errors end up there.
			if (i == table.getColumnCount() - 1) {
				// stretch the last column to fill
				width = table.getSize().width - maxTotal;
			}
			table.getColumnModel().getColumn(i).setPreferredWidth(width);
			// Running total of assigned widths, used only to size the last column.
			maxTotal += width;
		}
	}

	/**
	 * Sets one column to the given width. Other columns share the remaining table width,
	 * and the last column fills whatever width is left.
	 * @param table the table to be styled.
	 * @param targetColumn which column to fix.
	 * @param targetWidth the fixed width of this column.
	 */
	static void setSingleColumnWidth(JTable table, int targetColumn, int targetWidth) {
		// Example: width 400, three columns, column 0 fixed at 100: round(300/2)=150, so widths
		// become 100, 150 and 400-250=150.
		final int defaultWidth = (int) Math.round((double)(table.getSize().width - targetWidth) / (table.getColumnCount() - 1));
		int maxTotal = 0;
		for (int i=0; i<table.getColumnCount(); i++) {
			int width = i == targetColumn ? targetWidth : defaultWidth;
			if (i == table.getColumnCount() - 1) {
				// stretch the last column to fill
				width = table.getSize().width - maxTotal;
			}
			table.getColumnModel().getColumn(i).setPreferredWidth(width);
			maxTotal += width;
		}
	}

	/**
	 * The placeholder texts set here are replaced with localized strings by the controller-based
	 * constructor.
	 */
	private void initComponents() {
		jScrollPane1 = new JScrollPane();
		jTableCollezioni = new EditableTable();
		jButtonCancella = new JButton();
		jButtonSalva = new JButton();
		jButtonDuplicate = new JButton();
		jCheckBoxVisualizzazioneEstesa = new JCheckBox();
		jButtonSetActiveFromGroup = new JButton();

		// Closing goes through CollectionsWindowListener and handleWindowClosing, so settings are
		// stored before the window is disposed.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setMinimumSize(new Dimension(200, 100));
		addWindowListener(new CollectionsWindowListener(this));

		jScrollPane1.setBorder(BorderFactory.createEtchedBorder());
		// Relies on collezioniTM having been assigned before this method is called.
		jTableCollezioni.setModel(collezioniTM);
		jScrollPane1.setViewportView(jTableCollezioni);

		jButtonCancella.setText("canc");
		jButtonCancella.addActionListener(new CollectionDeleteListener(this));

		jButtonSalva.setText("save");
		jButtonSalva.addActionListener(new CollectionSaveListener(this));

		jButtonDuplicate.setText("duplicate");
		jButtonDuplicate.addActionListener(new CollectionDuplicateListener(this));

		// Extended view starts selected unless the scenario map holds a saved value.
		jCheckBoxVisualizzazioneEstesa.setSelected(true);
		jCheckBoxVisualizzazioneEstesa.setText("jCheckBox1");
		jCheckBoxVisualizzazioneEstesa.addActionListener(new ExtendedViewListener(this));

		jButtonSetActiveFromGroup.setText("act from group");
		jButtonSetActiveFromGroup.addActionListener(new SetActiveGroupListener(this));

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// The table stretches horizontally; below it, save sits on the left, a flexible gap
		// follows, then the checkbox, duplicate, set-active and delete controls.
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 417, Short.MAX_VALUE).addGroup(layout.createSequentialGroup().addComponent(jButtonSalva).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jCheckBoxVisualizzazioneEstesa).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jButtonDuplicate).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jButtonSetActiveFromGroup).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jButtonCancella))).addContainerGap()));
		// The table takes all extra height, and the controls share one baseline row beneath it.
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addContainerGap().addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 177, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonCancella).addComponent(jButtonSalva).addComponent(jButtonDuplicate).addComponent(jCheckBoxVisualizzazioneEstesa).addComponent(jButtonSetActiveFromGroup)).addContainerGap()));
		pack();
	}

	// private methods

	/**
	 * Stores the extended view setting and closes the window.
	 */
	void handleWindowClosing(WindowEvent e) {
		// Stores only the checkbox state; close adds the stroke-editor flag and window placement
		// to the same map.
		trenoBase.getScenarioData("Collezioni").put("visualizzazioneEstesa", jCheckBoxVisualizzazioneEstesa.isSelected());
		close();
	}

	/**
	 * Listener for deleting collections.
	 */
	void deleteCollections(ActionEvent evt) {
		// raccolgo gli id delle collezioni selezionate
		HashSet<Integer> selezioneCollezioniTM = new HashSet<>();
		for (int selIdx : jTableCollezioni.getSelectedRows()) {
			// la tabella puo' essere ordinata: converto l'indice di vista in indice del modello
			int idxModel = jTableCollezioni.convertRowIndexToModel(selIdx);
			// Column 0 holds the collection id as an Integer; rows with a null id are skipped.
			Object colValue = collezioniTM.getValueAt(idxModel, 0);
			if (colValue != null)
				selezioneCollezioniTM.add((Integer) colValue);
		}

		// raccolgo i gruppi che includono collezioni selezionate
		Map<String, List<String>> gruppoConCeleIncluseEliminabili = new TreeMap<>();
		// Group id to description, kept so the affected groups can be rechecked after removal.
		Map<Integer, String> gruppiCeleUsate = new HashMap<>();
		// For each group, records the descriptions of the selected collections it contains, under
		// the group's description; groups sharing a description merge into one entry.
		for (DatiGruppoCollezioni gc : interfacciaOrario.getCompositionStore().getCollectionGroups().values()) {
			boolean agg = false;
			for (int idCs : selezioneCollezioniTM)
				if (gc.getCollezioniIncluse().contains(idCs)) {
					if (!gruppoConCeleIncluseEliminabili.containsKey(gc.getDescrizione()))
						gruppoConCeleIncluseEliminabili.put(gc.getDescrizione(), new ArrayList<>());
					gruppoConCeleIncluseEliminabili.get(gc.getDescrizione()).add(
							interfacciaOrario.getCompositionStore().getCollections().get(idCs).descrizione);
					gruppiCeleUsate.put(gc.getIdGruppoCollezioni(), gc.getDescrizione());
					agg = true;
				}
			if (agg) {
				// Sorts only this group's list, case-insensitively, so "a, B, c" appears in that
				// order.
				Collections.sort(gruppoConCeleIncluseEliminabili.get(gc.getDescrizione()), String.CASE_INSENSITIVE_ORDER);
			}
		}
		// ora creo la stringa di messaggio: un gruppo per riga
		String allGroupsMsg = "";
		for (String descGruppo : gruppoConCeleIncluseEliminabili.keySet()) {
			String descCele = "";
			for (String desc : gruppoConCeleIncluseEliminabili.get(descGruppo)) {
				if (!descCele.isEmpty()) descCele += ", ";
				descCele += desc;
			}
			if (!allGroupsMsg.isEmpty())
				allGroupsMsg += "\n";
			// Builds one line per group, passing the group description as argument 0 and the
			// joined collection names, e.g. "a, B", as argument 1.
			allGroupsMsg += MessageFormat.format(testi.getString("Collezioni.gruppoConCollezioniInEliminazione"),
					descGruppo, descCele);
		}
		// The warning appears only if a selected collection belongs to some group; any answer
		// other than yes returns before anything is removed.
		if (!allGroupsMsg.isEmpty() && Dialogs.askYesNo(this, MessageFormat.format(
				testi.getString("Collezioni.warningEliminazioneCollezioniInGruppo"), allGroupsMsg),
				testi.getString("Collezioni.titoloWarningEliminazioneCollezioniInGruppo"),
				Dialogs.YES_NO_OPTION_TYPE) != Dialogs.YES_RESULT)
			return;

		// procedo alla cancellazione
		interfacciaOrario.getGestoreModifiche().beginGroup();

		// The removals below fall between the beginGroup call above and the endGroup call after
		// the loop.
		List<Integer> celeNonCancellabili = new ArrayList<>();
		for (int idxCollezione : selezioneCollezioniTM) {

			// A collection is kept if any train's collection equals its id; the scan stops at the
			// first such train.
			boolean canDelete = true;
			for (TrenoRiferimento treno : interfacciaOrario.getTreni().getTrains())
				if (idxCollezione == interfacciaOrario.getTreni().getCollezioneTreno(treno)) {
					canDelete = false;
					break;
				}
			if (canDelete)
				// posso effettuare la rimozione
				interfacciaOrario.getCompositionStore().removeCollection(idxCollezione);
			else
				celeNonCancellabili.add(idxCollezione);
		}
		// Called even when every selected collection was kept.
		interfacciaOrario.getGestoreModifiche().endGroup();

		if (!celeNonCancellabili.isEmpty()) {
			// Joins the descriptions of the kept collections with commas, e.g. "X, Y".
			String listaCelelNonCancellabili = "";
			for (Integer cs : celeNonCancellabili) {
				listaCelelNonCancellabili += (listaCelelNonCancellabili.isEmpty() ? "" : ", ") +
						interfacciaOrario.getCompositionStore().getCollections().get(cs).descrizione;
			}
			Dialogs.showMessageWithType(this, MessageFormat.format(testi.getString(
							"Collezioni.listaCollezioniNonEliminabili"), listaCelelNonCancellabili),
					testi.getString("Collezioni.listaCollezioniNonEliminabiliTitolo"),
					11);
		}

		// se il gruppo e' rimasto vuoto, chiedo se va eliminato
		// i nomi dei gruppi sono ordinati senza distinzione tra maiuscole e minuscole
		Map<String, Integer> gruppiDaCancellare = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		// Looks up each recorded group again by id and offers for deletion only those whose
		// included list is now empty.
		for (DatiGruppoCollezioni gc : gruppiCeleUsate.keySet().stream().map(interfacciaOrario.getCompositionStore().getCollectionGroups()::get).toList())
			if (gc.getCollezioniIncluse().isEmpty()) {
				gruppiDaCancellare.put(gc.getDescrizione(), gc.getIdGruppoCollezioni());
			}
		if (!gruppiDaCancellare.isEmpty()) {
			String msg = "";
			// Names come out in case-insensitive order, e.g. "alpha, Beta".
			for (String gd : gruppiDaCancellare.keySet()) {
				if (!msg.isEmpty())
					msg += ", ";
				msg += gd;
			}
			if (Dialogs.askYesNo(this, MessageFormat.format(testi.getString(
					"Collezioni.messaggioRichiestaEliminazioneGruppiCollezioniVuoti"), msg),
					testi.getString("Collezioni.titoloRichiestaEliminazioneGruppiCollezioniVuoti"),
					Dialogs.YES_NO_OPTION_TYPE) == Dialogs.YES_RESULT) {
				// Group removals form their own change group, separate from the collection
				// removals.
				interfacciaOrario.getGestoreModifiche().beginGroup();
				for (int idGruppo : gruppiDaCancellare.values()) {
					interfacciaOrario.getCompositionStore().removeGroup(idGruppo);
				}
				interfacciaOrario.getGestoreModifiche().endGroup();
			}
		}
	}

	/**
	 * Listener for save button.
	 * @param evt the action.
	 */
	final void onSaveClicked(ActionEvent evt) {
		save();
	}

	final void duplicateCollection(ActionEvent event) {
		// A duplicate needs one selected row; otherwise an error is shown and nothing happens.
		if (jTableCollezioni.getSelectedRow() == -1) {
			Dialogs.showMessageWithType(this, testi.getString("Collezioni.nessunaCollezioneSelezionata"),
					testi.getString("Collezioni.errore"),
					Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}
		// getSelectedRow gives the first selected view row, converted to the model because the
		// table may be sorted.
		DatiCollezione dc = collezioniTM.getCollectionAt(jTableCollezioni.convertRowIndexToModel(jTableCollezioni.getSelectedRow()));

		// calcolo il suffisso
		int i = 2;
		String trimDesc = dc.descrizione.trim();
		boolean repeat;
		var existingCollections = interfacciaOrario.getCompositionStore().getCollections();
		do {
			repeat = false;
			// Any match restarts the full scan with the next number, since an earlier collection
			// may hold that name.
			for (DatiCollezione dci : existingCollections.values())
				if (dci.descrizione.trim().toLowerCase().equals(
						trimDesc.toLowerCase() + "_" + i)) {
					i++;
					repeat = true;
					break;
				}
		} while (repeat);

		// richiedo il nome (input)
		String result = Dialogs.promptTextWithInitial(this, testi.getString("Collezioni.messaggioDuplica"),
				trimDesc + "_" + i);
		// null means the prompt was cancelled.
		if (result == null)
			return;

		// controllo che il nome sia sensato
		result = result.trim();
		if (result.isEmpty()) {
			Dialogs.showMessageWithType(this, testi.getString("Collezioni.nomeCollezioneVuoto"),
					testi.getString("Collezioni.errore"), Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}
		// Rejects a name equal, ignoring case and outer spaces, to any existing collection.
		for (DatiCollezione dci : existingCollections.values())
			if (dci.descrizione.trim().toLowerCase().equals(result.toLowerCase())) {
				Dialogs.showMessageWithType(this, testi.getString("Collezioni.nomeCollezioneDuplicato"),
						testi.getString("Collezioni.errore"), Dialogs.ERROR_MESSAGE_TYPE);
				return;
			}

		// avvio il thread e mostro la finestra di attesa
		(new CollectionCopyThread(interfacciaOrario, this, dc.idCollezione, result)).start();
		progressDialog = new LoadingDialog(this, true);
		progressDialog.setVisible(true);
	}

	final void toggleExtendedView(ActionEvent event) {
		// The table is passed along with the flag so the model can act on the view as well.
		collezioniTM.setExtendedView(jCheckBoxVisualizzazioneEstesa.isSelected(), jTableCollezioni);
	}

	final void setActiveFromGroup(ActionEvent event) {
		// Keyed by description, ignoring case; groups whose descriptions differ only in case
		// collapse to the one added last.
		Map<String, DatiGruppoCollezioni> gruppi = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		interfacciaOrario.getCompositionStore().getCollectionGroups().values().stream().forEach(
				x -> gruppi.put(x.getDescrizione(), x));
		if (gruppi.isEmpty()) {
			Dialogs.showMessage(this, testi.getString("Collezioni.noGroupExists"), Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}

		// input
		String descGruppo = (String) Dialogs.askOption(this,
				testi.getString("Collezioni.selectGroupOfCollectionsForActive"),
				testi.getString("Collezioni.select"), Dialogs.QUESTION_MESSAGE_TYPE, null,
				gruppi.keySet().toArray(), gruppi.keySet().iterator().next());
		if (descGruppo == null) return;

		// gruppo scelto, output: per tutte le collezioni imposto le "active" in base all'appartenenza o meno al gruppo
		for (DatiCollezione dcp : interfacciaOrario.getCompositionStore().getCollections().values())
			interfacciaOrario.getCompositionStore().setCollectionFlag(dcp.idCollezione, gruppi.get(descGruppo).
					getCollezioniIncluse().contains(dcp.idCollezione));
	}

	// implementation of AscoltatoreDati

	@Override
	public void dataRefreshed(FiltroTreni ft) {
		aggiornaBottoneSalva(interfacciaOrario, jButtonSalva);
		// The table is reloaded only when the filter carries collection ids; the save button is
		// refreshed on every call.
		if (ft != null && ft.collezioniFiltro != null)
			collezioniTM.fireTableDataChanged();
	}

	// implementation of DocumentHandle.

	@Override
	public void aggiornaBottoneSalva() {
		aggiornaBottoneSalva(interfacciaOrario, jButtonSalva);
	}

	@Override
	public void print() {
	}

	@Override
	public void save() {
		SaveFeedback.showSaveResult(interfacciaOrario, this);
		// the window stays open after this operation
	}

	@Override
	public void close() {
		// Stores the stroke-editor visibility for the next constructor, which reads it under
		// "ShowStrokeEditor".
		Map<String, Object> scenarioData = trenoBase.getScenarioData("Collezioni");
		scenarioData.put("ShowStrokeEditor", collezioniTM.isStrokeEditorVisible());
		// Releases the interface obtained in the constructor before the window is disposed.
		TimetableFactory.release(this);
		WindowPlacement.saveWindowState(this, scenarioData);
		dispose();
	}

	void refreshAfterTask(boolean successfulTask) {
		// Null when no duplication has been started yet.
		if (progressDialog != null) progressDialog.setVisible(false);
		// Re-enables the frame, then reloads every row so the new collection appears.
		setEnabled(true);
		// aggiorno la tabella con i dati delle collezioni
		collezioniTM.fireTableDataChanged();

		((OrarioListener) interfacciaOrario).refreshSaveButtons();
	}

}
