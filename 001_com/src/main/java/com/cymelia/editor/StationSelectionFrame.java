/*
 * Frame where the user types station names and sends the matching localities back to a
 * LocalityEditor. The constructor builds the widgets, replaces their placeholder texts from the
 * resource bundle, and restores the window's placement from a per-window map kept in
 * TrenoMain.defaultData. Clicking the button reaches confirmSelection through
 * StationSelectionListener. That method searches the network with the stored code type, passes the
 * result to the editor's selectRows and disposes the frame.
 */
package com.cymelia.editor;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.main.TrenoMain;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class StationSelectionFrame extends BaseFrame {
	private InterfacciaOrario	timetable;
	private LocalityEditor parent;
	private IDatiTipoCodice	tipoCodice;
	private MainWindowController tabController;
	private Map<String, Object>	valoriSalvati;

	public StationSelectionFrame(InterfacciaOrario interfacciaOrario, MainWindowController tabbedPane, ResourceBundle testi, LocalityEditor parent, IDatiTipoCodice currentCodeType) {
		this.timetable = interfacciaOrario;
		this.tabController = tabbedPane;
		this.parent = parent;
		tipoCodice = currentCodeType;
		// Must run before the setText calls below, since the label and button are created there.
		initComponents();
		
		setTitle(testi.getString("MultipleStationSelectionFrame.title"));
		
		jLabelStationsList.setText(testi.getString("MultipleStationSelectionFrame.trainsList"));
		jButtonSelect.setText(testi.getString("MultipleStationSelectionFrame.select"));
		
		// The map is created on first use, so get never returns null and restoreWindow reads the
		// same map object that is stored in defaultData.
		if (!TrenoMain.defaultData.valoriFinestre.containsKey("MultipleStationSelectionFrame")) {
			TrenoMain.defaultData.valoriFinestre.put("MultipleStationSelectionFrame", new HashMap<String, Object>());
		}
		valoriSalvati = TrenoMain.defaultData.valoriFinestre.get("MultipleStationSelectionFrame");	
		WindowPlacement.restoreWindow(this, valoriSalvati);
		
	}

	private void initComponents() {

		jLabelStationsList = new JLabel();
		jScrollPane1 = new JScrollPane();
		jTextAreaStationsList = new JTextArea();
		jButtonSelect = new JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

		jLabelStationsList.setText("s list");

		jTextAreaStationsList.setColumns(20);
		jTextAreaStationsList.setRows(5);
		jScrollPane1.setViewportView(jTextAreaStationsList);

		jButtonSelect.setText("sel");
		jButtonSelect.addActionListener(new StationSelectionListener(this));

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// Label, button and scroll pane sit in one column; the button is offset 173 pixels and the
		// scroll pane has a fixed preferred width of 380.
		layout.setHorizontalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
								.addGroup(layout.createSequentialGroup()
										.addContainerGap()
										.addComponent(jLabelStationsList))
								.addGroup(layout.createSequentialGroup()
										.addGap(173, 173, 173)
										.addComponent(jButtonSelect))
								.addGroup(layout.createSequentialGroup()
										.addContainerGap()
										.addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 380, javax.swing.GroupLayout.PREFERRED_SIZE)))
						.addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		// Vertically the scroll pane starts at 224 pixels and takes any extra height, up to
		// Short.MAX_VALUE.
		layout.setVerticalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(jLabelStationsList)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 224, Short.MAX_VALUE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(jButtonSelect)
						.addContainerGap()));

		pack();
	}

	// Variables declaration
	private JButton		jButtonSelect;
	private JLabel		jLabelStationsList;
	private JScrollPane	jScrollPane1;
	private JTextArea	jTextAreaStationsList;

	final void confirmSelection(java.awt.event.ActionEvent evt) {
		// The raw text is passed to cercaLocalita together with the code type fixed at
		// construction; the frame is disposed once selectRows returns.
		parent.selectRows(timetable.getRete().cercaLocalita(this.jTextAreaStationsList.getText(), this.tipoCodice));
		this.dispose();
	}
}
