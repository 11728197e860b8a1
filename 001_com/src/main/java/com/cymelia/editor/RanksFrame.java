/*
 * Shows the timetable's ranks in a sortable table with save and delete buttons, backed by a
 * SortedRanksTableModel over the InterfacciaOrario obtained from TimetableFactory. The constructor
 * restores window placement, column widths and column layout from the "Ranghi" catalog entry.
 * close() writes them back under the same keys, then releases the timetable and disposes the
 * frame. Deletion skips ranks used in any scenario and lists them in a warning. Timetable data
 * events update the save button and reload the rows when shared data changed.
 */
package com.cymelia.editor;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.database.SaveFeedback;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.stato.ColumnVisibilityModel;
import com.cymelia.fondamentali.stato.EditableTable;
import com.cymelia.strutture.IDatiRango;
import com.cymelia.strutture.IDatiTipoCodice;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.table.TableRowSorter;

public class RanksFrame extends BaseFrame implements AscoltatoreDati, DocumentHandle {

	private final MainWindowController trenoBase;
	private final InterfacciaOrario interfacciaOrario;

	private final ResourceBundle testi;

	private final SortedRanksTableModel tableModel;
	private final DataAccess scenarioRepository;
	private ColumnVisibilityModel columnModel;
	private javax.swing.JButton jButtonElimina;
	private javax.swing.JButton jButtonSalva;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JTable jTable;

	/**
	 * Order matters: the components must exist before the button state and texts are set, and the
	 * real model replaces the placeholder from initComponents before the columns are customised.
	 */
	public RanksFrame(MainWindowController trenoBase) {
		this.trenoBase = trenoBase;
		scenarioRepository = trenoBase.dataManager;
		testi = trenoBase.bundle;

		// The frame passes itself to the factory here, and close() hands it back through
		// TimetableFactory.release.
		interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);

		initComponents();

		setTitle(testi.getString("Ranghi.titolo"));

		aggiornaBottoneSalva(interfacciaOrario, jButtonSalva);

		// Prendo il catalogo, quello che mi serve sta sotto la chiave key
		Map<String, Object> catalogo = trenoBase.getCatalogData("Ranghi");

		// Inizializzo la finestra
		WindowPlacement.restoreWindow(this, catalogo);

		jButtonSalva.setText(testi.getString("Generic.salva"));
		jButtonElimina.setText(trenoBase.bundle.getString("Generic.cancella"));

		tableModel = new SortedRanksTableModel(interfacciaOrario, testi);
		jTable.setModel(tableModel);

		columnModel = new ColumnVisibilityModel(jTable);

		jTable.setColumnModel(columnModel);

		// Setting the model again after the new column model is installed lets JTable rebuild its
		// columns inside columnModel.
		jTable.setModel(tableModel);
		
		Map<Integer, Integer> colSize = null;
		Map<String, Integer> mappingC = null;

		// The layout mapping is read only when a width map was stored, so a mapping saved without
		// widths is ignored.
		if(catalogo.get("larghezzaCol")!=null)
		{
			colSize = (Map<Integer, Integer>)catalogo.get("larghezzaCol");
		
			if(catalogo.get("mapping")!=null)
				mappingC = (Map<String, Integer>)catalogo.get("mapping");
		}

		// Any exception here is swallowed, so a missing or partial saved layout leaves columns at
		// their defaults; with no stored widths colSize is null and the width lookup fails.
		try {
			columnModel.restoreLayout(mappingC);

			// Widths are keyed by column position, the same keys that close() writes.
			for (int i = 0; i < columnModel.getColumnCount2(true); i++) {
				columnModel.getColumnAt(i, true).setPreferredWidth(colSize.get(i));
			}
		}
		catch (Exception e){}

		// The sorter reorders only the view, which is why deleteSelectedRanks converts selected
		// rows to model indices.
		TableRowSorter<SortedRanksTableModel> sorter = new TableRowSorter<>(tableModel);
		jTable.setRowSorter(sorter);
	}

	/**
	 * Builds the scroll pane, the table and the two buttons in a GroupLayout; the button texts and
	 * the three-column model set here are placeholders that the constructor overwrites.
	 */
	private void initComponents() {
		jScrollPane1 = new javax.swing.JScrollPane();
		jTable = new EditableTable();
		jButtonSalva = new javax.swing.JButton();
		jButtonElimina = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
		setMinimumSize(new java.awt.Dimension(500, 261));
		addWindowListener(new RanksFrameWindowListener(this));

		jScrollPane1.setBorder(javax.swing.BorderFactory.createEtchedBorder());

		jTable.setModel(new RanksTableModel(this,
				new Object[][] { { null, null, null } }, new String[] { "#", "Nome", "abc" }));
		jScrollPane1.setViewportView(jTable);

		jButtonSalva.setText("jButton1");
		jButtonSalva.addActionListener(new RanksSaveListener(this));

		jButtonElimina.setText("jButton1");
		jButtonElimina.addActionListener(new ForwardingActionListener2(this));

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(
				getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(layout.createSequentialGroup().addContainerGap()
								.addGroup(layout
										.createParallelGroup(
												javax.swing.GroupLayout.Alignment.LEADING)
										.addComponent(
												jScrollPane1,
												javax.swing.GroupLayout.DEFAULT_SIZE,
												436, Short.MAX_VALUE)
										.addGroup(layout.createSequentialGroup()
												.addComponent(jButtonSalva)
												.addPreferredGap(
														javax.swing.LayoutStyle.ComponentPlacement.RELATED,
														javax.swing.GroupLayout.DEFAULT_SIZE,
														Short.MAX_VALUE)
												.addComponent(jButtonElimina)))
								.addContainerGap()));
		layout.setVerticalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(layout.createSequentialGroup().addContainerGap()
								.addComponent(jScrollPane1,
										javax.swing.GroupLayout.DEFAULT_SIZE, 142,
										Short.MAX_VALUE)
								.addPreferredGap(
										javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(layout.createParallelGroup(
										javax.swing.GroupLayout.Alignment.BASELINE)
										.addComponent(jButtonSalva)
										.addComponent(jButtonElimina))
								.addContainerGap()));

		pack();
	}

	void onSaveClicked(java.awt.event.ActionEvent evt) {
		save();
	}

	void onWindowClosing(java.awt.event.WindowEvent evt) {
		close();
	}

	// Elimina i ranghi selezionati non usati in alcuno scenario e avvisa per quelli non eliminabili
	final void deleteSelectedRanks(java.awt.event.ActionEvent evt) {
		int[] selezionate = jTable.getSelectedRows();
		// The set removes duplicates, and its iteration order, not the selection order, drives
		// deletion and the warning text.
		HashSet<IDatiRango> daCancellare = new HashSet<>();

		for (int i = 0; i < selezionate.length; i++) {
			// View indices are converted because the row sorter may have reordered the rows.
			int j = jTable.convertRowIndexToModel(selezionate[i]);

			daCancellare.add(tableModel.ranghiOrdinati.get(j));
		}

		List<IDatiRango> ranghiNonEliminati = new ArrayList<>();
		List<Integer> ranghiUtilizzati = scenarioRepository.leggiIDRanghiUsatiCrossScenario();

		for (IDatiRango rango : daCancellare) {
			// Because of ||, deleteRank is tried only for ranks that no scenario uses, and a false
			// return also counts the rank as not deleted.
			if (ranghiUtilizzati.contains(rango.getID()) || !interfacciaOrario.getAnagrafica().getRanghi().deleteRank(rango)) {
				ranghiNonEliminati.add(rango);
			}
		}

		if (!ranghiNonEliminati.isEmpty()) {
			int i = 0;
			int maxRanghiInRigaMessaggio = 5;
			// With more than five failures, the list starts on a new line.
			String msgEliminazioneNonRiuscitaParzialmente = ranghiNonEliminati
					.size() > maxRanghiInRigaMessaggio ? "\n" : "";


			IDatiTipoCodice tipoCodice = null;

			List<IDatiTipoCodice> lista = interfacciaOrario.getAnagrafica().getTipiCodice();

			// Picks the first mandatory code type, or else the first type, and stays null for an
			// empty list; for example, types A, B (mandatory) and C (mandatory) give B.
			for (IDatiTipoCodice t : lista) {
				if (tipoCodice == null || t.isObbligatorio())
					tipoCodice = t;
				if (t.isObbligatorio())
					break;
			}

			// Names are separated by commas, with a line break after every fifth; seven failures A
			// to G give "\nA, B, C, D, E, \nF, G".
			for (IDatiRango rango : ranghiNonEliminati) {
				if (i == 0)
					msgEliminazioneNonRiuscitaParzialmente += rango.getDescrizione(tipoCodice);
				else {
					msgEliminazioneNonRiuscitaParzialmente += ", ";
					if (i % maxRanghiInRigaMessaggio == 0)
						msgEliminazioneNonRiuscitaParzialmente += "\n";

					msgEliminazioneNonRiuscitaParzialmente += rango.getDescrizione(tipoCodice);
				}

				i++;
			}

			Dialogs.showMessageWithType(this,
					MessageFormat.format(testi.getString("Ranghi.ranghiNonEliminabili"), msgEliminazioneNonRiuscitaParzialmente),
					testi.getString("Generic.warning"), Dialogs.WARNING_MESSAGE_TYPE);
		}

		// The rows are reloaded even when nothing was deleted.
		tableModel.refresh();
		tableModel.fireTableDataChanged();
	}

	@Override
	public void print() {

	}

	@Override
	public void save() {
		SaveFeedback.showSaveResult(interfacciaOrario, this);
	}

	/**
	 * Chiude la finestra salvando nel catalogo lo stato della finestra,
	 * le larghezze e la disposizione delle colonne
	 */
	@Override
	public void close() {
		// The window and column state is captured before TimetableFactory.release and dispose()
		// tear the frame down.
		super.closeTrenoFrame();

		// Prendo il catalogo, quello che mi serve sta sotto la chiave key
		Map<String, Object> catalogo = trenoBase.getCatalogData("Ranghi");
		WindowPlacement.saveWindowState(this, catalogo);

		Map<Integer, Integer> currentColSizes = new HashMap<Integer, Integer>();

		for(int i=0; i < columnModel.getColumnCount2(true); i++)
		{
			// getWidth records the current, possibly user-resized width, which the constructor
			// restores as the preferred width.
			currentColSizes.put(i, columnModel.getColumnAt(i, true).getWidth());
		}

		Map<String, Integer> mappingC = columnModel.saveLayout();

		// These keys must match the ones the constructor reads.
		catalogo.put("larghezzaCol", currentColSizes);
		catalogo.put("mapping", mappingC);

		TimetableFactory.release(this);

		dispose();
	}

	@Override
	public void dataRefreshed(FiltroTreni f) {
		aggiornaBottoneSalva(interfacciaOrario, jButtonSalva);

		// Rows are reloaded only for changed shared data. The save button is updated on every event.
		if(f.datiComuniModificati)
			tableModel.refresh();
	}

	@Override
	public void aggiornaBottoneSalva() {
		aggiornaBottoneSalva(interfacciaOrario, jButtonSalva);
	}
}
