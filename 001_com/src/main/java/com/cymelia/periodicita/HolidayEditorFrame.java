/*
 * Shows the scenario's holidays in an editable table and writes the edits back to the timetable's
 * calendar editor. The constructor loads texts, obtains the timetable interface, builds the
 * components and then loads the holidays into a FestivitaTableModel. Small listener classes route
 * button clicks and the window-close request to the package-private on* handlers. Changes stay
 * pending in the table model until onSave replays them as deletions, additions and modifications.
 * Closing asks for confirmation when edits are pending, then releases the timetable interface and
 * stores the window placement.
 */
package com.cymelia.periodicita;

import com.cymelia.database.DateUtils2;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.SaveFeedback;
import com.cymelia.database.TimetableFactory;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.stato.EditableTable;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiFestivitaNazionali;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;

/**
 * Editor delle festività nazionali.
 */
@SuppressWarnings("serial")
public class HolidayEditorFrame extends BaseFrame implements AscoltatoreDati, DocumentHandle {

	/**
	 * Source of the scenario's start date, duration and editability, and of the per-scenario data
	 * used for window placement.
	 */
	private TrenoBase trenoBase;
	/**
	 * Obtained from TimetableFactory with this frame as owner and handed back in close(); its
	 * calendar editor is both where loadHolidays reads and where save() writes.
	 */
	private InterfacciaOrario interfacciaOrario;
	protected ResourceBundle testi;
	/**
	 * Null until loadHolidays runs; it holds the pending deletions, additions and edits that
	 * save() replays.
	 */
	private FestivitaTableModel tableModel;
	private Collection<DatiFestivitaNazionali> listaFestivitaNazionali;

	// Variables declaration - do not modify
	private JButton jButtonAddNew;
	private JButton jButtonDelete;
	private JButton jButtonSave;
	private JScrollPane jScrollPane1;
	private JTable jTable;

	// End of variables declaration

	public HolidayEditorFrame() {
		initComponents();
		setIconImage(TrenoMain.trenoNaming.getIconImage());
	}

	/**
	 * Steps run in a fixed order: texts and the timetable interface come first, because the button
	 * labels and the save-button check need them. Components are built next, and holidays are
	 * loaded after the window placement is restored.
	 */
	public HolidayEditorFrame(TrenoBase inTrenoBase) {
		trenoBase = inTrenoBase;

		try {
			testi = ResourceBundle.getBundle("com.cymelia.base.periodicita.testi", TrenoMain.lingua);
			// If the bundle is missing, or its VersioneProgramma differs from the running
			// program's, the whole process ends through System.exit and no window is shown.
			if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
				System.exit(0);
			}
		} catch(MissingResourceException e) {
			System.exit(0);
		}

		interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);

		initComponents();

		// Runs before loadHolidays, so tableModel is still null and the base-class rule sets the
		// initial enabled state.
		aggiornaBottoneSalva(interfacciaOrario, jButtonSave);

		setTitle(testi.getString("FestivitaNazionali.titolo"));
		jButtonAddNew.setText(testi.getString("FestivitaNazionali.addNew"));
		jButtonDelete.setText(testi.getString("FestivitaNazionali.delete"));
		jButtonSave.setText(testi.getString("FestivitaNazionali.salva"));

		WindowPlacement.restoreWindow(this, trenoBase.getScenarioData("FestivitaNazionali"));

		loadHolidays();

		// Only the delete button is disabled here; save() separately skips every write when the
		// scenario is not editable.
		if (!trenoBase.scenario.editabile) {
			jButtonDelete.setEnabled(false);
		}
	}

	/**
	 * Pending table edits always enable the button; otherwise the base frame's rule for the
	 * timetable interface decides.
	 */
	@Override
	public void aggiornaBottoneSalva(InterfacciaOrario interfacciaOrario, JButton button) {
		if (tableModel != null && tableModel.hasChanges()) {
			button.setEnabled(true);
		} else {
			super.aggiornaBottoneSalva(interfacciaOrario, button);
		}
	}

	// GEN-BEGIN:initComponents
	// <editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents() {

		jScrollPane1 = new JScrollPane();
		jTable = new EditableTable();
		jButtonSave = new JButton();
		jButtonDelete = new JButton();
		jButtonAddNew = new JButton();

		// Closing is left to HolidayWindowListener, which calls onWindowClosing so that unsaved
		// edits can be confirmed first.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
		addWindowListener(new HolidayWindowListener(this));

		jScrollPane1.setBorder(javax.swing.BorderFactory.createEtchedBorder());

		// Placeholder model only; loadHolidays replaces it with the FestivitaTableModel.
		jTable.setModel(new javax.swing.table.DefaultTableModel(
				new Object [][] {
						{null, null, null, null},
						{null, null, null, null},
						{null, null, null, null},
						{null, null, null, null}
				},
				new String [] {
						"Title 1", "Title 2", "Title 3", "Title 4"
				}
				));
		jTable.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_ALL_COLUMNS);
		jScrollPane1.setViewportView(jTable);

		jButtonSave.setText("jButton1");
		jButtonSave.addActionListener(new SaveActionListener(this));

		jButtonDelete.setText("jButton1");
		jButtonDelete.addActionListener(new DeleteActionListener(this));

		jButtonAddNew.setText("jButton1");
		jButtonAddNew.addActionListener(new AddActionListener(this));

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 475, Short.MAX_VALUE)
								.addGroup(layout.createSequentialGroup()
										.addComponent(jButtonSave)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(jButtonAddNew)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(jButtonDelete)))
										.addContainerGap())
				);
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 254, Short.MAX_VALUE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jButtonSave)
								.addComponent(jButtonDelete)
								.addComponent(jButtonAddNew))
								.addContainerGap())
				);

		pack();
	}// </editor-fold>
	// GEN-END:initComponents

	void onWindowClosing(WindowEvent evt) {
		// Needs tableModel to be loaded. The window stays open only when there are changes and the
		// answer is the cancel result; any other answer closes it and drops the edits.
		if (tableModel.hasChanges() && Dialogs.askYesNo(this, testi.getString("FestivitaNazionali.confermaChiudiSenzaSalvare"), testi.getString("FestivitaNazionali.datiNonSalvati"), Dialogs.INPUT_TYPE) == Dialogs.CANCEL_RESULT) {
			// Non chiudo la finestra.
			return;
		}

		close();
	}

	void onSave(ActionEvent evt) {
		// Duplicate dates block the save entirely, so nothing reaches the calendar editor.
		if (tableModel.hasDuplicateDates()) {
			Dialogs.showMessageWithType(this, testi.getString("FestivitaNazionali.dateDuplicate"), testi.getString("FestivitaNazionali.errore"), Dialogs.ERROR_MESSAGE_TYPE);
			// Non salvo.
			return;
		}
		save();
		// Comes after save() because save() reads the model's deleted, added and modified lists,
		// which must still be intact when it runs.
		tableModel.applyChanges();
		SaveFeedback.showSaveResult(interfacciaOrario, this);
	}

	final void onDelete(ActionEvent evt) {
		// An empty selection gives an empty list and removes nothing.
		List<Integer> selectedRows = new ArrayList<Integer>();
		for (int i : jTable.getSelectedRows()) {
			selectedRows.add(i);
		}

		// Devo cancellare dalla fine, altrimenti l'indice si sballa.
		Collections.sort(selectedRows, Collections.reverseOrder());

		// With rows 1 and 3 selected, row 3 goes first and then row 1. Ascending order would
		// remove row 1 first and then hit the row that had shifted from 4 to 3.
		for (int i : selectedRows) {
			tableModel.removeRow(i);
		}
	}

	final void onAddNew(ActionEvent evt) {
		// Prendo il nome della festività
		String name = Dialogs.askText(this, testi.getString("FestivitaNazionali.enterHolidayName"), "", 10);
		// Only a null answer cancels; an empty name is accepted and added as it is.
		if (name == null) {
			// Annullo l'operazione.
			return;
		}

		String dateFormatString = "dd/MM/yyyy";
		// SimpleDateFormat is lenient by default, so a day such as 31/02 parses and rolls into the
		// next month instead of failing.
		SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatString);

		Integer dayIndex = null;
		do {
			// Chiedo il giorno finché non lo ottengo correttamente (o fino a cancellazione).
			String day = Dialogs.askText(this, MessageFormat.format(testi.getString("FestivitaNazionali.enterHolidayDate"), dateFormatString), "", 10);
			if (day == null) {
				// Annullo l'operazione.
				return;
			}

			try {
				// The index counts days from the scenario start and must fall in 0 to durata-1.
				// With durata 30, an index of 30 is rejected and the user is asked again.
				dayIndex = DateUtils2.daysBetween(trenoBase.scenario.dataInizio, dateFormat.parse(day));
				if (dayIndex < 0 || dayIndex >= trenoBase.scenario.durata) {
					dayIndex = null; // Invalido.
					Dialogs.showMessageWithType(this, MessageFormat.format(testi.getString("FestivitaNazionali.dateOutsideScenario"),
							dateFormat.format(trenoBase.scenario.dataInizio),
							dateFormat.format(trenoBase.scenario.dataFine)), testi.getString("FestivitaNazionali.error"), Dialogs.ERROR_MESSAGE_TYPE);
				}
			} catch (ParseException e) {
				Dialogs.showMessageWithType(this, MessageFormat.format(testi.getString("FestivitaNazionali.invalidDateFormat"), dateFormatString), testi.getString("FestivitaNazionali.error"), Dialogs.ERROR_MESSAGE_TYPE);
				dayIndex = null;
			}
		} while (dayIndex == null);

		// Reached only with a valid index; cancelling either dialog returns earlier and leaves the
		// table unchanged.
		tableModel.addHoliday(name, dayIndex);
	}

	/**
	 * Builds a fresh table model over the calendar editor's holidays and installs it, replacing
	 * any earlier model along with its pending changes.
	 */
	protected void loadHolidays() {
		listaFestivitaNazionali = interfacciaOrario.getCalendarEditor().getHolidays();
		tableModel = new FestivitaTableModel(this, testi, listaFestivitaNazionali, trenoBase.scenario);
		jTable.setModel(tableModel);
	}

	@Override
	public void print() {
	}

	@Override
	public void save() {
		// Ignoro se non editabile.
		if (!trenoBase.scenario.editabile) {
			return;
		}

		// Cancellazioni.
		for (DatiFestivitaNazionali removed : tableModel.getDeletedHolidays()) {
			interfacciaOrario.getCalendarEditor().removeHoliday(removed.data);
		}

		// Aggiunte.
		for (DatiFestivitaNazionali added : tableModel.getAddedHolidays()) {
			interfacciaOrario.getCalendarEditor().addHoliday(added);
		}

		// Modifiche.
		for (DatiFestivitaNazionali modified : tableModel.getModifiedHolidays()) {
			// An edited holiday is replaced by removing whatever sits at its date and then adding
			// the new data.
			interfacciaOrario.getCalendarEditor().removeHoliday(modified.data);
			interfacciaOrario.getCalendarEditor().addHoliday(modified);
		}
	}

	@Override
	public void close() {
		// Chiudo il frame.
		super.closeTrenoFrame();
		// Hands back the timetable interface obtained in the constructor. The window state is
		// stored under the same FestivitaNazionali key used to restore it.
		TimetableFactory.release(this);
		WindowPlacement.saveWindowState(this, trenoBase.getScenarioData("FestivitaNazionali"));

		dispose();
	}

	@Override
	public void dataRefreshed(FiltroTreni filter) {
	}

	@Override
	public void aggiornaBottoneSalva() {
		// Unlike the two-argument overload, this version ignores the base-class rule and follows
		// only the table's changes.
		jButtonSave.setEnabled(tableModel.hasChanges());
	}

}
