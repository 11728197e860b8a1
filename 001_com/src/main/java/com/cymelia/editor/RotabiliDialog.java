/*
 * Provides a Swing window that lists the rotabili of the timetable obtained from TimetableFactory
 * in a sortable, editable table, and lets the user duplicate, bulk-copy, delete and save them. The
 * table model also receives the code type chosen in a combo box. The constructor builds both
 * models before initComponents, which wires each button to a small listener class that calls back
 * into a package-private handler here. Handlers change data through the composition store, and the
 * table reloads when dataRefreshed reports rotabili or shared-data changes. Window position, size
 * and the chosen code type are kept in the "Rotabili" catalog map, read in the constructor and
 * written in close.
 */
package com.cymelia.editor;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.SaveFeedback;
import com.cymelia.database.TimetableFactory;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.TableClipboardHandler;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.stato.AutoComboBox;
import com.cymelia.fondamentali.stato.AutoComboCellEditor;
import com.cymelia.fondamentali.stato.EditableTable;
import com.cymelia.strutture.IDatiRotabile;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

/**
 * Acts both as data listener, through dataRefreshed, and as document handle, through save, close
 * and print, so the timetable layer and the host can drive it.
 */
public class RotabiliDialog extends BaseFrame implements AscoltatoreDati, DocumentHandle {

	private TrenoBase m_trenoBase;
	private InterfacciaOrario m_interfacciaOrario;
	private ResourceBundle m_testi;
	/**
	 * Stays false until the constructor finishes, so combo-box events fired during setup do not
	 * reach the table model.
	 */
	private boolean inizializzato = false;

	/**
	 * Created before initComponents so the table can be bound to it there; it stays null when the
	 * no-argument constructor is used.
	 */
	private RollingStockTableModel m_rotabiliTableModel;
	private TipoCodiceComboBox m_tipoCodiceModel;

	/**
	 * Builds only the components: both models stay null, so initComponents skips binding them and
	 * no timetable is loaded.
	 */
	public RotabiliDialog() {
		initComponents();
	}

	public RotabiliDialog(TrenoBase a_trenoBase) {
		m_trenoBase = a_trenoBase;
		m_testi = a_trenoBase.bundle;

		// Passes this dialog to the factory together with the base; close later passes the same
		// dialog to TimetableFactory.isEditable before disposing.
		m_interfacciaOrario = TimetableFactory.getInstance(a_trenoBase, this);

		List<IDatiTipoCodice> tipiCodice = m_interfacciaOrario.getAnagrafica().getTipiCodice();
		m_tipoCodiceModel = new TipoCodiceComboBox(tipiCodice);
		// The model starts with the combo's initial selection; the type is applied again at the
		// end of the constructor, after any saved selection is restored.
		m_rotabiliTableModel = new RollingStockTableModel(m_interfacciaOrario, m_testi, m_tipoCodiceModel.getSelectedItem());

		// Must run after both models exist, because initComponents binds them only when they are
		// non-null.
		initComponents();

		// Needs jButtonSalva, which exists only after initComponents.
		aggiornaBottoneSalva(m_interfacciaOrario, jButtonSalva);

		setTitle(m_testi.getString("Rotabili.titolo"));

		jButtonSalva.setText(m_testi.getString("Generic.salva"));

		jButtonDuplica.setText(m_testi.getString("Rotabili.duplica"));
		jButtonCopyN.setText(m_testi.getString("Rotabili.copyN"));
		jButtonCancella.setText(m_testi.getString("Generic.cancella"));

		jLabelTipoCodice.setText(m_testi.getString("Generic.tipoCodice"));

		// carica posizione e dimensione:
		Map<String, Object> mapWindow = a_trenoBase.getCatalogData("Rotabili");
		WindowPlacement.restoreWindow(this, mapWindow);
		// A saved code type, stored by close under "TipoCodice" as an Integer id, overrides the
		// combo's initial choice; a missing key keeps that choice.
		if (mapWindow.get("TipoCodice") != null) {
			m_tipoCodiceModel.selectById((Integer) mapWindow.get("TipoCodice"));
		}

		// Attaches clipboard support to jTable; the handler instance itself is not stored.
		new TableClipboardHandler(jTable);

		// abilita sort:
		TableRowSorter<RollingStockTableModel> tableSorter = new TableRowSorter<RollingStockTableModel>(m_rotabiliTableModel);
		// Columns 1 and 2 sort without regard to case, so "b" sorts between "A" and "C".
		tableSorter.setComparator(1, String.CASE_INSENSITIVE_ORDER);
		tableSorter.setComparator(2, String.CASE_INSENSITIVE_ORDER);
		// With a sorter in place, view rows can differ from model rows, which is why the handlers
		// call convertRowIndexToModel.
		jTable.setRowSorter(tableSorter);

		TableColumnModel colonne = jTable.getColumnModel();
		// gruppo
		AutoComboBox autoComboBox = new AutoComboBox(new LinkedList<>());
		AutoComboCellEditor autoComboEditor = new AutoComboCellEditor(autoComboBox);
		colonne.getColumn(1).setCellEditor(autoComboEditor);
		m_rotabiliTableModel.setOptionsHandler(autoComboEditor);

		// Applies the code type after a possible restore from saved state, because
		// onTipoCodiceChanged ignores events until inizializzato is set.
		m_rotabiliTableModel.setTipoCodice(m_tipoCodiceModel.getSelectedItem());

		inizializzato = true;
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		jButtonSalva = new JButton();
		jScrollPane1 = new JScrollPane();
		jTable = new EditableTable();
		jButtonDuplica = new JButton();
		jButtonCancella = new JButton();
		jButtonCopyN = new JButton();
		jComboBoxTipiCodice = new JComboBox<IDatiTipoCodice>();
		jLabelTipoCodice = new JLabel();

		// Closing is routed through the window listener to close(), which stores the window state
		// before disposing.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new RotabiliWindowClosingListener(this));

		jButtonSalva.setText("jButton1");
		jButtonSalva.addActionListener(new RotabiliSaveListener(this));

		jScrollPane1.setBorder(BorderFactory.createEtchedBorder());

		// Null only when the no-argument constructor is used.
		if (m_rotabiliTableModel != null) {
			jTable.setModel(m_rotabiliTableModel);
		}
		jScrollPane1.setViewportView(jTable);

		jButtonDuplica.setText("jButton1");
		jButtonDuplica.addActionListener(new RotabiliDuplicaListener(this));

		jButtonCancella.setText("jButton1");
		jButtonCancella.addActionListener(new RotabiliCancellaListener(this));

		jButtonCopyN.setText("jButton1");
		jButtonCopyN.addActionListener(new RotabiliCopyNListener(this));

		if (m_tipoCodiceModel != null) {
			jComboBoxTipiCodice.setModel(m_tipoCodiceModel);
		}
		// The listener is added during construction, and onTipoCodiceChanged drops its events
		// until the constructor sets inizializzato.
		jComboBoxTipiCodice.addActionListener(new RotabiliTipoCodiceListener(this));

		jLabelTipoCodice.setText("jLabel1");

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING).addGroup(
				layout.createSequentialGroup().addContainerGap().addGroup(
						layout.createParallelGroup(Alignment.LEADING).addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 528,
								Short.MAX_VALUE).addGroup(
								layout.createSequentialGroup().addComponent(jButtonSalva).addPreferredGap(ComponentPlacement.RELATED)
										.addComponent(jLabelTipoCodice).addPreferredGap(ComponentPlacement.RELATED).addComponent(
												jComboBoxTipiCodice, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE).addPreferredGap(ComponentPlacement.RELATED,
												GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jButtonDuplica)
										.addPreferredGap(ComponentPlacement.RELATED).addComponent(jButtonCopyN).addPreferredGap(
												ComponentPlacement.RELATED).addComponent(jButtonCancella))).addContainerGap()));
		layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING).addGroup(
				Alignment.TRAILING,
				layout.createSequentialGroup().addContainerGap().addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 263,
						Short.MAX_VALUE).addPreferredGap(ComponentPlacement.RELATED).addGroup(
						layout.createParallelGroup(Alignment.LEADING).addGroup(
								layout.createParallelGroup(Alignment.BASELINE).addComponent(jLabelTipoCodice).addComponent(
										jComboBoxTipiCodice, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE).addGroup(
										layout.createParallelGroup(Alignment.BASELINE).addComponent(jButtonDuplica).addComponent(
												jButtonCancella).addComponent(jButtonCopyN))).addComponent(jButtonSalva)).addContainerGap()));

		pack();
	}// </editor-fold>//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private JButton jButtonCancella;
	private JButton jButtonCopyN;
	private JButton jButtonDuplica;
	private JButton jButtonSalva;
	private JComboBox<IDatiTipoCodice> jComboBoxTipiCodice;
	private JLabel jLabelTipoCodice;
	private JScrollPane jScrollPane1;
	private JTable jTable;

	// End of variables declaration//GEN-END:variables

	void onWindowClosing(WindowEvent evt) {
		close();
	}

	void onSaveAction(ActionEvent evt) {
		save();
	}

	final void onDuplica(ActionEvent evt) {
		// Duplicate makes exactly one copy, using the same numbering rules as Copy N.
		duplicateRotabile(1);
	}

	final void onCancella(ActionEvent evt) {
		// Selected rows are view indices and are converted to model indices before lookup.
		int[] selezionati = jTable.getSelectedRows();

		// converti in indici del model:
		Set<IDatiRotabile> aCancellare = new HashSet<IDatiRotabile>();
		for (int selezionato : selezionati) {
			selezionato = jTable.convertRowIndexToModel(selezionato);
			aCancellare.add(m_rotabiliTableModel.getRotabile(selezionato));
		}

		for (IDatiRotabile rotabile : aCancellare) {
			m_interfacciaOrario.getCompositionStore().removeRotabile(rotabile);
		}
	}

	final void onCopyN(ActionEvent evt) {
		// The prompt is pre-filled with "1"; a null result returns without changing anything.
		String valore = Dialogs.promptTextWithValue(m_testi.getString("Rotabili.copiaNChiediQuanti"), "1");
		if (valore == null) {
			return;
		}

		try {
			// Text such as "two" throws NumberFormatException and shows the invalid-value error,
			// while "0" or "-3" parse but are rejected below. The catch also covers
			// duplicateRotabile, so a NumberFormatException raised there is shown as the same
			// message.
			int quanti = Integer.parseInt(valore);

			if (quanti <= 0) {
				Dialogs.showMessageWithType(this, m_testi.getString("Rotabili.copiaNValoreNonValido"), m_testi.getString("Rotabili.errore"),
						Dialogs.ERROR_MESSAGE_TYPE);
				return;
			}
			duplicateRotabile(quanti);
		} catch (NumberFormatException ex) {
			Dialogs.showMessageWithType(this, m_testi.getString("Rotabili.copiaNValoreNonValido"), m_testi.getString("Rotabili.errore"),
					Dialogs.ERROR_MESSAGE_TYPE);
		}
	}

	final void onTipoCodiceChanged(ActionEvent evt) {
		if (!inizializzato) {
			return;
		}

		m_rotabiliTableModel.setTipoCodice(m_tipoCodiceModel.getSelectedItem());
	}

	/**
	 * Creates quante copies of the single selected rotabile, each named with the original's text
	 * prefix and a new number padded to three digits, in the same parteComposizione. Does nothing
	 * when no row is selected or the row yields no rotabile.
	 */
	private void duplicateRotabile(int quante) {
		int selezionato = jTable.getSelectedRow();
		if (selezionato >= 0) {
			selezionato = jTable.convertRowIndexToModel(selezionato);
			IDatiRotabile rotabile = m_rotabiliTableModel.getRotabile(selezionato);

			if (rotabile == null) {
				return;
			}

			String descrizioneRotabile = rotabile.getDescrizione();

			// leva cifre finali:
			Pattern patt = Pattern.compile("^(.+?)([0-9]*)$");
			Matcher matcher = patt.matcher(descrizioneRotabile);
			int nuovoNumero = 1;

			if (!matcher.matches()) {
				throw new IllegalArgumentException("Rotabile senza nome?");
			}

			String idRotabile = matcher.group(1);
			String numeris = matcher.group(2);
			// Without trailing digits numbering starts at 1, and with them it starts one above, so
			// "Coach7" starts at 8. A digit run beyond int range makes parseInt throw
			// NumberFormatException.
			if (!numeris.isEmpty()) {
				nuovoNumero = Integer.parseInt(numeris) + 1;
			}

			// cerca il numero più alto in base al gruppo:
			for (int quanti = 0; quanti < quante; quanti++) {
				String largoNum = "";
				// Pads to at least three digits: 8 becomes "008", 42 becomes "042", and 465 stays
				// "465".
				if (nuovoNumero < 10) {
					largoNum = "00";
				} else if (nuovoNumero < 100) {
					largoNum = "0";
				}

				String nuovoNome = idRotabile + largoNum + nuovoNumero;

				// Lifts nuovoNumero to at least one above the highest trailing number among the
				// rotabili with the same parteComposizione, whatever their prefix. With "Coach012"
				// and "Wagon020" in that part, a start of 8 becomes 21 in either iteration order.
				for (IDatiRotabile rotabile2 : m_interfacciaOrario.getCompositionStore().listRotabili()) {
					if (Objects.equals(rotabile2.getParteComposizione(), rotabile.getParteComposizione())) {

						matcher = patt.matcher(rotabile2.getDescrizione());

						if (matcher.matches()) {
							if (!matcher.group(2).isEmpty()) {
								// abbiamo un numero

								if (Integer.parseInt(matcher.group(2)) >= nuovoNumero) {
									nuovoNumero = Integer.parseInt(matcher.group(2)) + 1;
								}
							}
						}
					}
				}

				// crea rotabile:
				while (true) {
					largoNum = "";
					if (nuovoNumero < 10) {
						largoNum = "00";
					} else if (nuovoNumero < 100) {
						largoNum = "0";
					}
					nuovoNome = idRotabile + largoNum + nuovoNumero;

					boolean vie = false;
					for (IDatiRotabile rotabile2 : m_interfacciaOrario.getCompositionStore().listRotabili()) {
						if (rotabile2.getDescrizione().equals(nuovoNome)) {
							vie = true;
							break;
						}
					}

					if (vie) {
						nuovoNumero += 1;
					}

					// A free name is added under the original's parteComposizione, and the loop
					// ends.
					if (!vie) {
						// trovato numero libero:
						m_interfacciaOrario.getCompositionStore().addRotabile(nuovoNome, rotabile.getParteComposizione());
						nuovoNumero += 1; // usa il prossimo
						break;
					}
				}

			}
		}

	}

	@Override
	public void close() {
		// Writes to the same "Rotabili" map the constructor reads: the window placement plus the
		// selected code type id under "TipoCodice".
		Map<String, Object> mapWindow = m_trenoBase.getCatalogData("Rotabili");
		WindowPlacement.saveWindowState(this, mapWindow);
		mapWindow.put("TipoCodice", m_tipoCodiceModel.getSelectedId());

		// Receives this dialog, matching the getInstance call in the constructor, after the state
		// is stored and before the window is disposed.
		TimetableFactory.isEditable(this);
		dispose();
	}

	@Override
	public void print() {
	}

	@Override
	public void save() {
		// Any incomplete rotabile blocks the whole save with an error; otherwise the timetable is
		// handed to SaveFeedback.showSaveResult.
		if (m_rotabiliTableModel.hasIncompleteRotabili()) {
			Dialogs.showMessage(this, m_testi.getString("Rotabili.datoIncompleto"), Dialogs.ERROR_MESSAGE_TYPE);
		} else
			SaveFeedback.showSaveResult(m_interfacciaOrario, this);
	}

	@Override
	public void dataRefreshed(FiltroTreni filtroTreniVisibili) {
		// The save button state is refreshed on every notification, even when the table is not
		// reloaded.
		aggiornaBottoneSalva(m_interfacciaOrario, jButtonSalva);

		// Reloads only when rolling stock ids are given or shared data changed. The selected view row is
		// reselected by index, so it may point at a different rotabile after the reload.
		if (filtroTreniVisibili.rotabiliAggiornati != null || filtroTreniVisibili.datiComuniModificati) {
			// Read before the reload because fireTableDataChanged clears the JTable selection.
			int selezionato = jTable.getSelectedRow();

			// refresh table model:
			m_rotabiliTableModel.reload();
			m_rotabiliTableModel.fireTableDataChanged();

			if (selezionato != -1) {
				jTable.setRowSelectionInterval(selezionato, selezionato);
			}
		}
	}

	@Override
	public void aggiornaBottoneSalva() {
		// Lets callers refresh the save button without knowing the timetable or the button, by
		// delegating to the two-argument form.
		aggiornaBottoneSalva(m_interfacciaOrario, jButtonSalva);
	}

}
