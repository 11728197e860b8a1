/*
 * Shows a list of timetable periods, given as Report objects, and records the chosen Report's name
 * in timetablePeriod, or null when none is accepted. The full constructor turns each Report into a
 * display label, keys the reports by label in a case-insensitive TreeMap, fills the list in that
 * sorted order and restores the saved window placement. onOk parses the chosen Report's category
 * and status as start and end dates and compares them with the scenario's day range, asking for
 * confirmation when they fall outside it or do not match it. close saves the window placement and
 * disposes the dialog.
 */
package com.cymelia.railml;

import com.cymelia.database.DateUtils2;
import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.railml.model2.Report;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;

public class TimetablePeriodDialog2 extends JDialog implements DocumentHandle {
	/**
	 * Key under which this dialog's window placement is stored in
	 * TrenoMain.defaultData.windowStates.
	 */
	private static final String nomeModulo = "SelezioneTimetablePeriodDialog";

	/**
	 * Labels that differ only in letter case count as one key, so a later Report with an equal
	 * label replaces the earlier one.
	 */
	public TreeMap<String, Report> mapTimetablePeriods = new TreeMap<String, Report>(
			String.CASE_INSENSITIVE_ORDER);

	public ResourceBundle testi;

	private MainWindowController trenoBase;

	/**
	 * Set to the chosen Report's name in onOk; reset to null on cancel or when the user declines a
	 * warning.
	 */
	public String timetablePeriod = null;

	/**
	 * Builds only the components: testi, trenoBase and the list model stay unset, and no window
	 * placement is restored.
	 */
	public TimetablePeriodDialog2(java.awt.Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();
	}

	public TimetablePeriodDialog2(BaseFrame parent, boolean modal,
			Collection<Report> timetablePeriods, ResourceBundle testi,
			MainWindowController trenoBase) {
		super(parent, modal);
		this.testi = testi;
		this.trenoBase = trenoBase;
		initComponents();
		jButtonOK.setText(testi.getString("Generic.OK"));
		jButtonAnnulla.setText(testi.getString("Generic.Annulla"));
		this.setTitle(testi.getString("RailMLImport.selezionaTimetablePeriod"));

		DefaultListModel model = new DefaultListModel();
		for (Report r : timetablePeriods) {
			// The label is description, then "(category -> status)", with the sconosciuto text
			// standing in for a missing side; description "Winter" with category c and status s
			// gives "Winter (c -> s)". With only a description, the label keeps a trailing space.
			String name = "";
			if (r.description != null)
				name += r.description + " ";
			if (r.category != null && r.status != null)
				name += "(" + r.category + " -> " + r.status + ")";
			else if (r.category != null)
				name += "(" + r.category + " -> "
						+ testi.getString("RailMLImport.sconosciuto") + ")";
			else if (r.status != null)
				name += "("
						+ testi.getString("RailMLImport.sconosciuto")
						+ " -> " + r.status + ")";
			// When description, category and status are all null, the label becomes the
			// sconosciuto text followed by r.name.
			if (name.isEmpty())
				name += testi.getString("RailMLImport.sconosciuto") + r.name;
			mapTimetablePeriods.put(name, r);
		}

		// Iterating the TreeMap's keys adds the labels in case-insensitive sorted order, not in
		// the order of the collection.
		for (String name : mapTimetablePeriods.keySet()) {
			model.addElement(name);
		}
		jList1.setModel(model);
		// Preselecting the first entry gives onOk a selection whenever the list is not empty.
		if (jList1.getModel().getSize() > 0)
			jList1.setSelectedIndex(0);

		loadWindowState();
	}

	// è un default se il nome pagina non esiste
	private void loadWindowState() {

		// riempi le dimensioni e posizioni finestre di default
		if (!TrenoMain.defaultData.windowStates
				.containsKey(TimetablePeriodDialog2.nomeModulo)) {
			// Creates an empty placement map the first time, so restoreWindow and saveWindowState
			// both receive a map for this module.
			TrenoMain.defaultData.windowStates.put(
					TimetablePeriodDialog2.nomeModulo,
					new HashMap<>());

		}
		WindowPlacement.restoreWindow(
				this,
				TrenoMain.defaultData.windowStates
						.get(TimetablePeriodDialog2.nomeModulo));
	}

	private void saveWindowState() {
		WindowPlacement.saveWindowState(this,
				TrenoMain.defaultData.windowStates.get(TimetablePeriodDialog2.nomeModulo));
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {
		jScrollPane1 = new JScrollPane();
		jList1 = new JList<String>();
		jButtonOK = new JButton();
		jButtonAnnulla = new JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

		jScrollPane1.setBorder(BorderFactory.createEtchedBorder());

		jList1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jScrollPane1.setViewportView(jList1);

		jButtonOK.setText("jButton1");
		jButtonOK.addActionListener(new OkButtonListener(this));

		jButtonAnnulla.setText("jButton2");
		jButtonAnnulla.addActionListener(new CancelButtonListener(this));

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(
								layout.createParallelGroup(
										GroupLayout.Alignment.LEADING)
										.addComponent(jScrollPane1,
												GroupLayout.DEFAULT_SIZE, 380,
												Short.MAX_VALUE)
										.addGroup(
												layout.createSequentialGroup()
														.addComponent(jButtonOK)
														.addPreferredGap(
																LayoutStyle.ComponentPlacement.RELATED,
																GroupLayout.DEFAULT_SIZE,
																Short.MAX_VALUE)
														.addComponent(
																jButtonAnnulla)))
						.addContainerGap()));
		layout.setVerticalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(jScrollPane1,
								GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(
								LayoutStyle.ComponentPlacement.RELATED,
								GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addGroup(
								layout.createParallelGroup(
										GroupLayout.Alignment.BASELINE)
										.addComponent(jButtonOK)
										.addComponent(jButtonAnnulla))
						.addContainerGap()));

		pack();
	}// </editor-fold>//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton jButtonAnnulla;
	private javax.swing.JButton jButtonOK;
	private javax.swing.JList<String> jList1;
	private javax.swing.JScrollPane jScrollPane1;

	// End of variables declaration//GEN-END:variables

	final void onCancel(ActionEvent e) {
		// Clears the result before closing, so a caller reading timetablePeriod afterwards sees
		// null.
		timetablePeriod = null;
		close();
	}

	final void onOk(ActionEvent e) {
		// The selected label is looked up in the map to recover the Report it was built from.
		Report r = mapTimetablePeriods.get(jList1.getSelectedValue());
		timetablePeriod = r.name;
		try {
			Date fromDate = RailmlImporter.dateFormat.parse(r.category);
			Date toDate = RailmlImporter.dateFormat.parse(r.status);
			// Both dates are turned into day offsets from scenario.dataInizio. With durata 7,
			// start 0 and end 7 need no question; start 2 and end 5 ask whether a period that does
			// not match may be used; a negative end, or a start of 7 or more, asks about a period
			// outside the scenario.
			int start = DateUtils2.daysBetween(trenoBase.scenario.dataInizio,
					fromDate);
			int end = DateUtils2.daysBetween(trenoBase.scenario.dataInizio,
					toDate);
			if (end < 0 || start >= trenoBase.scenario.durata) {
				if (Dialogs.askYesNo(this, testi
						.getString("RailMLImport.timetablePeriodEsternoAScenario"), testi
						.getString("RailMLImport.timetablePeriodEsternoAScenarioTitolo"),
						Dialogs.YES_NO_OPTION_TYPE) != Dialogs.YES_RESULT) {
					timetablePeriod = null;
					return;
				}
			} else if (start != 0 || end != trenoBase.scenario.durata) {
				if (Dialogs.askYesNo(this, testi
						.getString("RailMLImport.timetablePeriodNonCombacia"), testi
						.getString("RailMLImport.timetablePeriodNonCombaciaTitolo"),
						Dialogs.YES_NO_OPTION_TYPE) != Dialogs.YES_RESULT) {
					timetablePeriod = null;
					return;
				}
			}
		} catch (Exception e1) {
			// If the dates cannot be parsed, or any other step fails, the dialog closes without
			// asking and keeps the name set above.
			e1.printStackTrace();
			close();
			return;
		}
		close();
	}

	/**
	 * DocumentHandle requires print and save; this dialog has nothing to print or save, so both do
	 * nothing.
	 */
	@Override
	public void print() {
	}

	@Override
	public void save() {
	}

	@Override
	public void close() {
		// The placement is saved from the live window before dispose, and every exit through onOk
		// or onCancel comes through here.
		saveWindowState();
		dispose();

	}
}
