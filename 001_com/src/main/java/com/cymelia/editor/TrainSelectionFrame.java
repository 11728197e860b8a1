/*
 * Frame where the user types a list of trains or train groups; the resulting trains are sent as a
 * TrenoScheduleListener event through the controller's trenoMain. A mode flag, set in the
 * constructor and changeable through setSingleTrainsMode, picks both the label text and how
 * confirmSelection reads the text. Window placement is restored from the controller's scenario
 * data at construction. TrainSelectionWindowListener saves it back when the window is closed from
 * its frame. As a TrainsListener, the text area can also be filled from outside through
 * updateTrainsList.
 */
package com.cymelia.editor;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.events.TrenoScheduleListener;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;

import java.util.HashSet;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

class TrainSelectionFrame extends BaseFrame implements DocumentHandle,
		TrainsListener {

	private InterfacciaOrario			timetable;
	private MainWindowController		tabController;
	private TimetableFrame		orario;
	private Map<String, Object>	valoriSalvati;

	/**
	 * When true, the text is read as train numbers; when false, as train group identifiers whose
	 * member trains are collected.
	 */
	private boolean					singleTrainsMode;

	private final ResourceBundle	testi;

	/**
	 * Changing the mode only swaps the label and affects the next confirmSelection; the typed text
	 * is left untouched.
	 */
	public final void setSingleTrainsMode(boolean value) {
		this.singleTrainsMode = value;
		if (value) {
			this.jLabelTrainsList.setText(testi.getString("MultipleTrainSelectionFrame.trainsList"));
		} else {
			this.jLabelTrainsList.setText(testi.getString("MultipleTrainSelectionFrame.trainGroupsList"));
		}
	}

	/** Creates new form TrainSelectionFrame */
	public TrainSelectionFrame(InterfacciaOrario interfacciaOrario, MainWindowController tabbedPane, ResourceBundle testi, TimetableFrame tt, boolean modeSingleTrains) {
		this.timetable = interfacciaOrario;
		this.tabController = tabbedPane;
		this.orario = tt;
		this.singleTrainsMode = modeSingleTrains;
		this.testi = testi;
		initComponents();
		// Called after initComponents because the label it sets exists only from then on.
		setSingleTrainsMode(this.singleTrainsMode);
		setTitle(testi.getString("MultipleTrainSelectionFrame.title"));
		jButtonSelect.setText(testi.getString("MultipleTrainSelectionFrame.select"));
		// The map read here is the one saveWindowState later writes into on closing.
		this.valoriSalvati = tabbedPane.getScenarioData("MultipleTrainSelectionFrame");
		WindowPlacement.restoreWindow(this, this.valoriSalvati);

	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
	private void initComponents() {

		jLabelTrainsList = new javax.swing.JLabel();
		jScrollPane1 = new javax.swing.JScrollPane();
		jTextAreaList = new javax.swing.JTextArea();
		jPanel1 = new javax.swing.JPanel();
		jButtonSelect = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		// Placement is saved only on windowClosing, which AWT raises when the user closes the
		// frame from its window controls, not when confirmSelection calls dispose.
		addWindowListener(new TrainSelectionWindowListener(this));

		jLabelTrainsList.setText("t list");

		jTextAreaList.setColumns(20);
		jTextAreaList.setRows(5);
		jScrollPane1.setViewportView(jTextAreaList);

		jButtonSelect.setText("sel");
		jButtonSelect.addActionListener(new TrainSelectionButtonListener(this));

		javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		// Two flexible container gaps keep the select button centred in its panel, with no
		// vertical margin.
		jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(jPanel1Layout.createSequentialGroup()
						.addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(jButtonSelect)
						.addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(jPanel1Layout.createSequentialGroup()
						.addGap(0, 0, 0)
						.addComponent(jButtonSelect)
						.addGap(0, 0, 0)));

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
								.addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(jScrollPane1, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
								.addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
										.addComponent(jLabelTrainsList)
										.addGap(0, 0, Short.MAX_VALUE)))
						.addContainerGap()));
		// The scroll pane, preferred 380 wide and 219 tall, stretches in both directions; the
		// button panel sits 18 pixels below it.
		layout.setVerticalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(jLabelTrainsList)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 219, Short.MAX_VALUE)
						.addGap(18, 18, 18)
						.addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addContainerGap()));

		pack();
	}

	// Variables declaration
	private javax.swing.JButton		jButtonSelect;
	private javax.swing.JLabel		jLabelTrainsList;
	private javax.swing.JPanel		jPanel1;
	private javax.swing.JScrollPane	jScrollPane1;
	private javax.swing.JTextArea	jTextAreaList;

	void confirmSelection(java.awt.event.ActionEvent evt) {
		if (singleTrainsMode) {
			// The typed text goes to getIDTrenoDaNumeroGlobMultiplo, and its result is copied into
			// a new HashSet before the event is fired.
			tabController.trenoMain.<TrenoScheduleListener>fireTrenoEvent(TrenoScheduleListener.class,
					new HashSet<>(timetable.getTreni().getIDTrenoDaNumeroGlobMultiplo(jTextAreaList.getText())));
		} else {
			// Members of every matched group are merged into one HashSet and sent in a single
			// event.
			Set<TrenoRiferimento> st = new HashSet<TrenoRiferimento>();
			for (Integer giro : timetable.getGestoreFamiglie().findGroupIds(jTextAreaList.getText())) {
				st.addAll(timetable.getGestoreFamiglie().getTreniFamiglia(giro));
			}
			tabController.trenoMain.<TrenoScheduleListener>fireTrenoEvent(TrenoScheduleListener.class, st);
		}
		this.dispose();
	}

	void onWindowClosing(java.awt.event.WindowEvent e) {
		WindowPlacement.saveWindowState(this, this.valoriSalvati);
	}

	@Override
	public void print() {
	}

	@Override
	public void save() {
	}

	@Override
	public void close() {
	}

	@Override
	public void updateTrainsList(String listaTreni) {
		// Replaces the typed text rather than appending to it.
		this.jTextAreaList.setText(listaTreni);
	}

}
