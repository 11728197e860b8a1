/*
 * Shows the trains of tSet as a checkbox list with one box per distinct train number, and passes
 * the checked trains to the parent's esportaSubset together with the rows and seed maps received
 * at construction. The constructor stores its inputs, loads the localized texts, builds the
 * components and only then fills the list. Selection lives in tSelezionati, which the checkbox
 * listeners update. Pressing Export and closing the window both end in close(), which saves the
 * window placement, re-enables the parent and disposes the frame.
 */
package com.cymelia.micro.distribuzioni;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.CheckBoxList;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiPercorsoLocalita;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;

public class ExportSubsetFrame extends BaseFrame {
	
	private ResourceBundle testi;
	private InterfacciaOrario io;
	private MainWindowController tb;
	/**
	 * Every train offered for export; createListTreni groups these by train number.
	 */
	private Set<TrenoRiferimento> tSet;
	private List<TrenissimoTimeFixRow> ttfRows;
	private List<TrenissimoTrainOffRow> trainsOffRows;
	private Map<DatiPercorsoLocalita,String> mapSeedLocalitaTreni;
	private Map<TrenoRiferimento,String> mapSeedPerformanceTreni;
	private Distribuzioni parent;
	
	/**
	 * Trains currently checked. It starts empty and is filled while createListTreni sets each box
	 * selected, so every train starts out selected.
	 */
	Set<TrenoRiferimento> tSelezionati;
	
	@SuppressWarnings("OverridableMethodCallInConstructor")
	public ExportSubsetFrame(
			Distribuzioni parent, 
			InterfacciaOrario io, 
			MainWindowController tb, 
			Set<TrenoRiferimento> tSet, 
			List<TrenissimoTimeFixRow> ttfRows, 
			List<TrenissimoTrainOffRow> trainsOffRows,
			Map<DatiPercorsoLocalita,String> mapSeedLocalitaTreni,
			Map<TrenoRiferimento,String> mapSeedPerformanceTreni) {
		
		this.parent = parent;
		this.io = io;
		this.tb = tb;
		this.tSet = tSet;
		this.ttfRows = ttfRows;
		this.trainsOffRows = trainsOffRows;
		this.mapSeedLocalitaTreni = mapSeedLocalitaTreni;
		this.mapSeedPerformanceTreni = mapSeedPerformanceTreni;
		
		// Must exist before createListTreni runs, because the checkbox listeners write to it as
		// soon as each box is set selected.
		tSelezionati = new HashSet<>();
		
		try {
			// If the bundle or its VersioneProgramma key is missing, or that value differs from
			// TrenoMain.versioneProgramma, the JVM exits with status 0 before any window is built.
			testi = ResourceBundle.getBundle("com.cymelia.micro.distribuzioni.testi", TrenoMain.lingua);
			if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)){ System.exit(0); }
		} catch (MissingResourceException mre) {
			System.exit(0);
		}
		
		// initComponents must run first: createListTreni fills jListTrainsToExport, and the
		// setText calls below replace the placeholder labels it sets.
		initComponents();
		
		createListTreni();
		
		setTitle(testi.getString("ExportSubsetFrame.trainsToExport"));
		jButtonExport.setText(testi.getString("ExportSubsetFrame.export"));
		
		// Restores the size and position stored under the key ExportSubsetFrame; close() saves
		// them under the same key.
		WindowPlacement.restoreWindow(this, tb.getScenarioData("ExportSubsetFrame"));
		
	}
	
	/**
	 * Builds one checkbox per distinct train number and sorts the boxes by that number as a
	 * string.
	 */
	private void createListTreni() {
		
		jListTrainsToExport.removeAll();
		
		// The map is keyed by train number, so trains that share a number are grouped under one
		// entry and share one checkbox.
		Map<String, List<TrenoRiferimento>> map = new HashMap<>();
		
		for (final TrenoRiferimento c : tSet) {
			// The number string is the grouping key, so two trains both numbered "1234" end up in
			// the same list.
			String numero = io.getGestoreTreni().getNumeroTreno(c);
			List<TrenoRiferimento> treni = map.get(numero);
			if (treni == null) {
				treni = new ArrayList<>();
				map.put(numero, treni);
			}
			treni.add(c);
		}
		
		List<String> list = new ArrayList<>(map.keySet());
		// String order is lexicographic, so "100" comes before "25", which comes before "3".
		Collections.sort(list);
		
		List<JCheckBox> jcList = new ArrayList<>();
		
		for (final String s : list) {
			JCheckBox jcb = new JCheckBox();
			jcb.setText(s);
			// Toggles the whole group and ignores the event's new state. If any train of the group
			// is missing from tSelezionati, all of them are added; otherwise all are removed. For
			// example, with group {A, B} and an empty set, checking adds A and B, and unchecking
			// removes both.
			jcb.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					
					if(!tSelezionati.containsAll(map.get(s))) {
						tSelezionati.addAll(map.get(s));
					}
					else {
						tSelezionati.removeAll(map.get(s));
					}
					
				}
			});
			// Called after the listener is attached, so the false-to-true change fires it and the
			// group lands in tSelezionati. In the reverse order the boxes would show as checked
			// while nothing was selected.
			jcb.setSelected(true);
			jcList.add(jcb);
		}
		
		// The checkboxes themselves become the list data of the CheckBoxList.
		jListTrainsToExport.setListData(jcList.toArray(new JCheckBox[jcList.size()]));
		
	}
	
	private void initComponents() {
		
		jScrollPane1 = new JScrollPane();
		jListTrainsToExport = new CheckBoxList();
		jPanel1 = new JPanel();
		jButtonExport = new JButton();
		
		// Automatic closing is turned off so the window listener can route closing through
		// close(), which saves the placement and re-enables the parent.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowClosing(java.awt.event.WindowEvent evt) {
				formWindowClosing(evt);
			}
		});
		
		jListTrainsToExport.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		
		jScrollPane1.setViewportView(jListTrainsToExport);
		
		// Placeholder only; the constructor replaces it with the localized text.
		jButtonExport.setText("export");
		jButtonExport.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonExportActionPerformed(evt);
			}
		});
		
		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(jPanel1Layout.createSequentialGroup()
				.addContainerGap(-1, Short.MAX_VALUE)
				.addComponent(jButtonExport)
				.addContainerGap(-1, Short.MAX_VALUE))
		);
		jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
				.addGap(0, 0, 0)
				.addComponent(jButtonExport))
		);
		
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
					.addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(jScrollPane1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE))
				.addContainerGap())
		);
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 238, Short.MAX_VALUE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addContainerGap())
		);
		
		pack();
		
	}
	
	// Elementi controllo GUI
	private JButton jButtonExport;
	private JList<JCheckBox> jListTrainsToExport;
	private JPanel jPanel1;
	private JScrollPane jScrollPane1;
	
	// Gestori eventi
	final void jButtonExportActionPerformed(ActionEvent evt) {
		// Passes the tSelezionati field itself. Unchecked groups are left out, and if every box is
		// unchecked an empty set is passed.
		parent.esportaSubset(tSelezionati, ttfRows, trainsOffRows, mapSeedLocalitaTreni, mapSeedPerformanceTreni);
		close();
	}
	final void formWindowClosing(java.awt.event.WindowEvent evt) {
		close();
	}
	
	private void close() {
		// Saved before dispose so that the next frame's restoreWindow finds the latest size and
		// position.
		WindowPlacement.saveWindowState(this, tb.getScenarioData("ExportSubsetFrame"));
		// Hands control back to the parent window.
		parent.setEnabled(true);
		dispose();
	}
	
}
