/*
 * Shows a window where the user builds a station sequence, picks trains or train groups, and
 * reroutes every part of their paths that runs through that exact sequence. The station list
 * starts with every station; once the path has stations, it offers only the stations reachable by
 * an arc from the last one, using an origin-to-arcs map built once from the network. On a reroute
 * request, buildRerouteSelection scans each selected path for consecutive runs of the sequence and
 * asks for confirmation. InterpolationDialog then supplies the replacement arcs, which
 * performReroute writes back through the timetable store. Window placement and the chosen code
 * type are kept in the host's scenario data under "BulkReroute", restored in the constructor and
 * saved in close.
 */
package com.cymelia.bulkreroute2;

import com.cymelia.editor.MainWindowController;
import com.cymelia.editor.PathUpdateListener;
import com.cymelia.editor.TrainGroupsListener;
import com.cymelia.editor.TrainsListener;
import com.cymelia.consist.InterpolationDialog;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.routing.matching.TrenoCorrispondenzaException;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.ErroreRango;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.Pair;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.PathLocation;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Finestra pe attuare un instradamento globale per tutti i treni specificati.
 */
public class BulkReroute extends BaseFrame implements PathUpdateListener, TrainGroupsListener, TrainsListener, AscoltatoreDati, DocumentHandle
{

	/**
	 * Main window that supplies the scenario state map read in the constructor and written in
	 * close, and with which this window registers itself as open.
	 */
	private MainWindowController host;
	private InterfacciaOrario dataStore;
	private ResourceBundle testi;
	
	/**
	 * Station ids of the path to be replaced, in travel order; index k matches entry k of
	 * originalPathModel, so any change must be made to both lists.
	 */
	private List<Integer> originalPath;
	
	/**
	 * Display descriptions of originalPath, one per station, in the same order; the index picked
	 * in jListOriginalPath is used directly as an index into originalPath.
	 */
	private DefaultListModel originalPathModel;
	
	/**
	 * Model of jListStationChooser; it holds description strings, not ids, so getSelectedStationId
	 * must map a selected string back to an id.
	 */
	private DefaultListModel stationChooser;
	
	/**
	 * True while refreshStationChooser rebuilds the list; typeNameActionPerformed does nothing
	 * while it is set.
	 */
	private boolean creatingCombo = false;

	private Map<Integer, DatiLocalita> mapStations;

	/**
	 * Arcs grouped by their origin station id; built once in the constructor and also handed to
	 * InterpolationDialog.
	 */
	private Map<Integer, LinkedList<DatiArco>> mapStationOutgoingEdges;
	
	/**
	 * Used both as the combo box model and as the source of the code type id that picks which
	 * description of each station is shown and matched.
	 */
	private TipoCodiceComboBox tipoCodiceModel;

	/**
	 * Steps run in a fixed order: texts and version check, network maps, the code type model
	 * (needed by initComponents), the widgets, the list models (the lists exist only after
	 * initComponents), saved state, localized captions, the first station list, and finally
	 * registration with the host.
	 */
	public BulkReroute(MainWindowController parent) {
		host = parent;
		dataStore = TimetableFactory.getInstance(parent, this);

		try {
			// If the text bundle is missing, or its VersioneProgramma entry differs from
			// TrenoMain.versioneProgramma, the whole program ends with System.exit(0).
			testi = ResourceBundle.getBundle("com.cymelia.base.orario.bulkreroute.testi", TrenoMain.lingua);

			// Verifica della versione del programma
			if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma))
				System.exit(0);

		} catch (MissingResourceException e) {
			// File dei testi inesistente
			System.exit(0);
		}

		// Station id to station data; used for lookup by id and for the reverse lookup by
		// description.
		mapStations = dataStore.getNetwork().getStations();
		
		mapStationOutgoingEdges = buildOutgoingEdgesMap();
		
		originalPath = new ArrayList<>();
		
		// Must exist before initComponents, which installs it as the model of jComboBoxTypeName.
		tipoCodiceModel = new TipoCodiceComboBox(dataStore.getAnagrafica().getTipiCodice());
		
		initComponents();
		
		// Created here because jListOriginalPath and jListStationChooser are only built inside
		// initComponents.
		originalPathModel = new DefaultListModel();
		jListOriginalPath.setModel(originalPathModel);
		
		stationChooser = new DefaultListModel();
		jListStationChooser.setModel(stationChooser);
		
		// restore the window placement
		Map<String, Object> myState = parent.getScenarioData("BulkReroute");
		WindowPlacement.restoreWindow(this, myState);
		
		// Restores the saved code type id; any exception, for example when nothing was saved yet,
		// is ignored and the model keeps its default selection.
		try {
			tipoCodiceModel.selectById((Integer) myState.get("typeName"));
		}
		catch (Exception e)
		{}
		
		// Replaces the placeholder English captions set in initComponents with the bundle texts;
		// the two tab titles rely on trains being tab 0 and groups tab 1.
		setTitle(testi.getString("BulkReroute.title"));
		jLabelTypeName.setText(testi.getString("BulkReroute.typeName"));
		jLabelOriginalPath.setText(testi.getString("BulkReroute.originalPath"));
		jLabelSelectStation.setText(testi.getString("BulkReroute.selectStation"));
		jTabbedPaneReroute.setTitleAt(0, testi.getString("BulkReroute.trainsList"));
		jTabbedPaneReroute.setTitleAt(1, testi.getString("BulkReroute.trainGroupsList"));

		jButtonPathReroute.setText(testi.getString("BulkReroute.reroutePathTrainsList"));
		jButtonLineReroute.setText(testi.getString("BulkReroute.rerouteLineTrainsList"));
		
		// Fills the station list for the empty path, which means every station that has a
		// description for the selected code type.
		refreshStationChooser();
		
		host.addOpenWindow(this);
	}

	/**
	 * In the first part im allowed to choose everything
	 * When im building a path, im allowed to choose only the outgoings
	 * 
	 * @return the ids of the selectable stations
	 */
	private Set<Integer> getReachableStationIds() {
		
		//Nothing but I choose the origin
		if (originalPath.isEmpty()) {
			// With no origin chosen yet, every station id is offered; this returns the map's own
			// key set, so callers only iterate it.
			return mapStations.keySet();
		} 
		
		Set<Integer> localitaFromLastOrigin = new HashSet<>();
		// When the last station has no outgoing arcs, the map lookup yields null and the loop
		// throws; the catch turns that into an empty set, so the chooser ends up empty.
		try {
		  LinkedList<DatiArco> linked = mapStationOutgoingEdges.get(originalPath.get(originalPath.size() - 1));
		  for (DatiArco d: linked)
		    {
		      localitaFromLastOrigin.add(d.idLocalitaDestinazione);
		    }
		} catch(Exception e) { }

		return localitaFromLastOrigin;
		
	}

	/**
	 * Finds the id by comparing the selected string with each station's description for the
	 * current code type; returns the first match in key iteration order, or -1 when nothing is
	 * selected or no station matches.
	 */
	private int getSelectedStationId()
	{
		if (mapStations != null && jListStationChooser != null) {
			if (jListStationChooser.getSelectedValue() != null) {
				
				int idTipoCodice = tipoCodiceModel.getSelectedId();

				//Iterating through the map to reverse search by description. 
				for (int s : mapStations.keySet()) 
				{
					if (jListStationChooser.getSelectedValue().equals(mapStations.get(s).mappaDescrizioni.get(idTipoCodice)))
						return s;
				}
			}
			
		}
		return -1;
	}

	/**
	 * Rebuilds the station list from getReachableStationIds, sorted case-insensitively, and keeps
	 * the previously selected station selected if it is still offered; otherwise it selects the
	 * first entry. The list is disabled during the rebuild.
	 */
	private void refreshStationChooser() {
		
		creatingCombo = true;
		jListStationChooser.setEnabled(false);

		// remember the current selection before the model is cleared
		int selectedStationId = getSelectedStationId();

		// The selected id was read just before this point because clearing the model drops the
		// selection.
		stationChooser.clear();
		
		LinkedList<String> allOutgoing = new LinkedList<>();
		
		String select = null;
		
		int idTipoCodice = tipoCodiceModel.getSelectedId();
		
		// Puts all the descriptions of the station in the model 
		for (int outStation : getReachableStationIds())
		{
			DatiLocalita input = mapStations.get(outStation);
			//TODOIMPROVE perchè non un unico metodo che mi torna tutto?
			String descrizione = input.mappaDescrizioni.get(idTipoCodice);
			// Stations without a description for the selected code type are left out of the list
			// entirely.
			if (descrizione != null) 
			{
				allOutgoing.add(descrizione);
				if (input.idLocalita == selectedStationId)
					select = descrizione; 
			}
		}
		// For example, "bari", "Ancona" and "Como" end up as Ancona, bari, Como; the selection
		// index is set while appending, so it points at the matching row after sorting.
		Collections.sort(allOutgoing, String.CASE_INSENSITIVE_ORDER);
		for (String s:allOutgoing) {
			stationChooser.addElement(s);
			if (select!= null && s.equals(select)) {
				jListStationChooser.setSelectedIndex(stationChooser.getSize()-1);
			}
		}

		// If the old station is no longer reachable, the first row is selected, so Enter always
		// has something to add while the list is not empty.
		if (select == null && !stationChooser.isEmpty())
			jListStationChooser.setSelectedIndex(0);
		
		jListStationChooser.setEnabled(true);
		creatingCombo = false;
	}
	
	/**
	 * Builds and lays out the widgets: the station chooser and original path lists side by side,
	 * the code type combo above them, the trains/groups tabs below, and the two reroute buttons at
	 * the bottom.
	 */
	private void initComponents() {

        jPanel1 = new JPanel();
        jPanelOriginalPath = new JPanel();
        jLabelSelectStation = new JLabel();
        jScrollPane3 = new JScrollPane();
        jListStationChooser = new JList<String>();
        jPanel3 = new JPanel();
        jScrollPane2 = new JScrollPane();
        jListOriginalPath = new JList<String>();
        jLabelOriginalPath = new JLabel();
        jPanel2 = new JPanel();
        jButtonPathReroute = new JButton();
        jButtonLineReroute = new JButton();
        jLabelTypeName = new JLabel();
        jComboBoxTypeName = new JComboBox<IDatiTipoCodice>();
        jTabbedPaneReroute = new JTabbedPane();
        jScrollPane1 = new JScrollPane();
        jTextAreaTrainsList = new JTextArea();
        jScrollPane4 = new JScrollPane();
        jTextAreaTrainGroupsList = new JTextArea();

        // Closing is routed through WindowCloseListener to close(), so the state is saved before
        // dispose.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowCloseListener(this) );

        //TODO qui anziche' griglia mettere pannelli e ridimensionare
        
        jPanel1.setLayout(new GridLayout(1, 0, 10,0));

        jLabelSelectStation.setText("Select station (double click to add)");

        // A double click or Enter in this list appends the selected station to the original path.
        jListStationChooser.addMouseListener(new StationChooserMouseListener(this) );
        
        jListStationChooser.addKeyListener(new StationChooserKeyListener(this));
        jScrollPane3.setViewportView(jListStationChooser);

        GroupLayout jPanelOriginalPathLayout = new GroupLayout(jPanelOriginalPath);
        jPanelOriginalPath.setLayout(jPanelOriginalPathLayout);
        jPanelOriginalPathLayout.setHorizontalGroup(
            jPanelOriginalPathLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelOriginalPathLayout.createSequentialGroup()
                .addComponent(jLabelSelectStation)
                .addGap(0, 41, Short.MAX_VALUE))
            .addComponent(jScrollPane3, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
        );
        jPanelOriginalPathLayout.setVerticalGroup(
            jPanelOriginalPathLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelOriginalPathLayout.createSequentialGroup()
                .addComponent(jLabelSelectStation)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane3, GroupLayout.DEFAULT_SIZE, 270, Short.MAX_VALUE)
                .addGap(0, 0, 0)
            )
        );

        jPanel1.add(jPanelOriginalPath);

        jListOriginalPath.addMouseListener(new OriginalPathMouseListener(this));
        jScrollPane2.setViewportView(jListOriginalPath);

        jLabelOriginalPath.setText("Original path (double click to remove)");

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addComponent(jLabelOriginalPath)
                .addGap(0, 27, Short.MAX_VALUE))
            .addComponent(jScrollPane2, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addComponent(jLabelOriginalPath)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 270, Short.MAX_VALUE)
                .addGap(0, 0, 0)
            )
        );

        jPanel1.add(jPanel3);

        jButtonPathReroute.setText("Reroute");
        jButtonPathReroute.addActionListener(new PathRerouteListener(this));

        jButtonLineReroute.setText("Reroute");
        jButtonLineReroute.addActionListener(new LineRerouteListener(this));
        
        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(jButtonPathReroute)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jButtonLineReroute))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                .addGap(0, 0, Short.MAX_VALUE)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonPathReroute)
                    .addComponent(jButtonLineReroute))
            )
        );

        jLabelTypeName.setText("Type name");

        // The combo and the station descriptions share tipoCodiceModel, so changing the combo
        // changes which descriptions the lists show.
        jComboBoxTypeName.setModel(tipoCodiceModel);
        jComboBoxTypeName.addActionListener(new TypeNameListener(this));

        // Keeps the button captions in line with the active tab; buildTrainSelection reads the
        // same tab index to choose the input text.
        jTabbedPaneReroute.addChangeListener(new TabChangeListener(this));

        jTextAreaTrainsList.setColumns(20);
        jTextAreaTrainsList.setRows(1);
        jScrollPane1.setViewportView(jTextAreaTrainsList);

        // Tab 0 holds the train list and tab 1 the train group list; onTabChanged and
        // buildTrainSelection depend on this order.
        jTabbedPaneReroute.addTab("tab1", jScrollPane1);

        jScrollPane4.setPreferredSize(new Dimension(166, 24));

        jTextAreaTrainGroupsList.setColumns(20);
        jTextAreaTrainGroupsList.setRows(1);
        jScrollPane4.setViewportView(jTextAreaTrainGroupsList);

        jTabbedPaneReroute.addTab("tab2", jScrollPane4);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabelTypeName)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jComboBoxTypeName, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addComponent(jTabbedPaneReroute))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelTypeName)
                    .addComponent(jComboBoxTypeName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(19, 19, 19)
                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)

                .addComponent(jTabbedPaneReroute, GroupLayout.PREFERRED_SIZE, 77, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                    GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        pack();
    }

	/**
	 * On a code type change, both lists are rebuilt so that they show descriptions of the new
	 * type; this is skipped while creatingCombo is set.
	 */
	private void typeNameActionPerformed(ActionEvent e) {
		if (creatingCombo)
			return;

		refreshStationChooser();
		refreshOriginalPathModel();
	}

	/**
	 * Each static listener below holds the window and forwards its event to one private handler.
	 */
	private static class TypeNameListener implements ActionListener {
		private BulkReroute adaptee;

		public TypeNameListener(BulkReroute adaptee) {
			this.adaptee = adaptee;
		}

		public void actionPerformed(ActionEvent e) {
			adaptee.typeNameActionPerformed(e);
		}
	}

	private static class TabChangeListener implements ChangeListener {
		private BulkReroute adaptee;

		public TabChangeListener(BulkReroute adaptee) {
			this.adaptee = adaptee;
		}

		public void stateChanged(ChangeEvent e) {
			adaptee.onTabChanged(e);
		}
	}
	
	private static class PathRerouteListener implements ActionListener {
		private BulkReroute adaptee;

		public PathRerouteListener(BulkReroute adaptee) {
			this.adaptee = adaptee;
		}

		public void actionPerformed(ActionEvent e) {
			adaptee.onPathRerouteClicked(e);
		}
	}

	private static class LineRerouteListener implements ActionListener {
		private BulkReroute adaptee;

		public LineRerouteListener(BulkReroute adaptee) {
			this.adaptee = adaptee;
		}

		public void actionPerformed(ActionEvent e) {
			adaptee.onLineRerouteClicked(e);
		}
	}

	private static class OriginalPathMouseListener extends MouseAdapter {

		private BulkReroute adaptee;

		public OriginalPathMouseListener(BulkReroute adaptee) {
			this.adaptee = adaptee;
		}

		public void mouseClicked(MouseEvent e) {
			adaptee.onOriginalPathMouse(e);
		}
	}

	private static class WindowCloseListener extends WindowAdapter {

		private BulkReroute adaptee;

		public WindowCloseListener(BulkReroute adaptee) {
			this.adaptee = adaptee;
		}

		public void windowClosing(WindowEvent e) {
			adaptee.onWindowClosing(e);
		}	
	}
	
	private static class StationChooserMouseListener extends MouseAdapter {

		private BulkReroute adaptee;

		public StationChooserMouseListener(BulkReroute adaptee) {
			this.adaptee = adaptee;
		}

		public void mouseClicked(MouseEvent e) {
			adaptee.onStationChooserMouse(e);
		}
	}

	private static class StationChooserKeyListener extends KeyAdapter {

		private BulkReroute adaptee;

		public StationChooserKeyListener(BulkReroute adaptee) {
			this.adaptee = adaptee;
		}

		public void keyPressed(KeyEvent e) {
			adaptee.onStationChooserKey(e);
		}
	}

	/**
	 * A double click on a path row truncates the path at that row: the row and every row after it
	 * are removed.
	 */
	private void onOriginalPathMouse(MouseEvent e) {
		// trap double clicking to remove station from original path
		if (e.getClickCount() == 2 && jListOriginalPath.getSelectedIndex() > -1) {
			if (originalPath.isEmpty())
				return;
			
			// Removal runs from the end back to the chosen index so that earlier indices stay
			// valid; for A,B,C,D with B (index 1) chosen, indices 3, 2 and 1 go, leaving A.
			// remove(int) removes by position, not by value.
			int extreme = originalPath.size()-1;
			int chosen = jListOriginalPath.getSelectedIndex();
		
			// rimuovo.
			for (int i = extreme; i >= chosen; i--)
			{
				originalPathModel.remove(i);
				originalPath.remove(i);
			}

			refreshStationChooser();

		}
	}

	private void onWindowClosing(WindowEvent e) {
		close();
	}

	private void onStationChooserMouse(MouseEvent e) {
		// trap double clicking to add station to original path
		if (e.getClickCount() == 2) {
			addSelectedStation();
		}
	}

	/**
	 * Appends the selected station to both path lists, then rebuilds the chooser so that it offers
	 * only the successors of the new last station, and returns focus to the chooser for the next
	 * pick.
	 */
	private void addSelectedStation() {
		int selectedStationId = getSelectedStationId();
		if (selectedStationId != -1) {
			// Appendo a fine.
			originalPath.add(selectedStationId);
			originalPathModel.addElement(jListStationChooser.getSelectedValue());
			refreshStationChooser();
			jListStationChooser.requestFocus();
		}
	}

	/**
	 * Enter in the station list works the same as a double click.
	 */
	private void onStationChooserKey(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER)
			addSelectedStation();
	}
	
	/**
	 * Index 0 is the trains tab; any other index is treated as the groups tab.
	 */
	private void onTabChanged(ChangeEvent e) {
		if (jTabbedPaneReroute.getSelectedIndex() == 0 ) {
			jButtonPathReroute.setText(testi.getString("BulkReroute.reroutePathTrainsList"));
			jButtonLineReroute.setText(testi.getString("BulkReroute.rerouteLineTrainsList"));
		} else { //tab2
			jButtonPathReroute.setText(testi.getString("BulkReroute.reroutePathTrainGroupsList"));
			jButtonLineReroute.setText(testi.getString("BulkReroute.rerouteLineTrainGroupsList"));
		}
	}
	    
	/**
	 * 
	 * @param recursive
	 * @return null in case of error or CANCEL
	 */
	private RerouteSelection buildRerouteSelection(boolean recursive) {
		
		// At least two stations are needed, which means at least one arc to replace; otherwise an
		// error is shown and null returned.
		if (originalPath.size() < 2) {
			Dialogs.showMessageWithType(this, 
					testi.getString("BulkReroute.pathTooShort"), 
					testi.getString("BulkReroute.error"), 
					Dialogs.ERROR_MESSAGE_TYPE);

			return null;
		}
		
		// First set: individual trains; second set: group ids, including the groups of any group
		// member trains listed on the trains tab.
		Pair<Set<TrenoRiferimento>, Set<Integer>> explicitlySelected = buildTrainSelection();
		
		//TASK: look for matching trains
		RerouteSelection candidati = new RerouteSelection();
			
		// For each train, the path is walked looking for runs where passage start+k is at
		// originalPath[k]; a run found in full is recorded as the passage range from its first to
		// its last station. One train can yield several ranges.
		for (TrenoRiferimento t : explicitlySelected.getFirst()) // SingoliTreni
		{
			Integer start = null;
			for (DatiPercorsoLocalita loc : dataStore.getTrains().getPath(t)) 
			{
				// Searching in a running train
				if (start == null) 
				{
					// Looking for starting point
					if (loc.idLocalita == originalPath.get(0).intValue())
						start = loc.passaggio;
				}
				else 
				{
					// collecting the passages until the last station
					if (loc.idLocalita != originalPath.get(loc.passaggio - start).intValue())
					{
						//fallito riparto col subentro
						start = null;
					}					
					else 
					{
						// Example: originalPath [10,20,30] and a path with passages 0:5, 1:10,
						// 2:20, 3:30. Start becomes 1 at passage 1; passage 2 matches index 1; at
						// passage 3, 3-1 equals size-1 (2), so range (1,3) is recorded.
						if (loc.passaggio - start == originalPath.size()-1)
						{
							//trovato
							candidati.addTrainRange(t, start, loc.passaggio);
							// Resetting start lets a later occurrence of the same sequence in the
							// same path be found as another range.
							start = null;
						}						
					}
				}
			} // chiudo localita
		} //singoli treni
		
		// begin analogo per FamiglieNumeriTreno
		for (Integer t : explicitlySelected.getSecond()) 
		{
			Integer start = null;
			// Same scan over the group's own path data, with ranges recorded per group id.
			for (DatiFamigliaPercorsoLocalita loc : dataStore.getFamiglie().getPercorso(t)) 
			{
				// Searching in a running train
				if (start == null) 
				{
					// Looking for starting point
					if (loc.idLocalita == originalPath.get(0).intValue())
						start = loc.passaggio;
				}
				else 
				{
					// collecting the passages until the last station
					if (loc.idLocalita != originalPath.get(loc.passaggio - start).intValue())
					{
						//fallito riparto col subentro
						start = null;
					}						
					else 
					{
						if (loc.passaggio - start == originalPath.size()-1)
						{
							candidati.addGroupRange(t, start, loc.passaggio);
							start = null;
						}
					}
				}
			} // chiudo localita
		} // foreach famiglie
		
		//end analogo
		
		if (candidati.getTrains().isEmpty() && candidati.getGroups().isEmpty()) {
			Dialogs.showMessageWithType(this, 
					testi.getString("BulkReroute.noMatchingPathFound"), 
					testi.getString("BulkReroute.error"), 
					Dialogs.ERROR_MESSAGE_TYPE);

			return null;
		}

		// The count of matched trains and matched groups are the two arguments of the message; the
		// path and line variants use different texts.
		int selection;
		if (recursive)
		{
			selection = Dialogs.askYesNo(this, 
					MessageFormat.format(testi.getString("BulkReroute.confirmPathRerouteMessage"), 
							candidati.getTrains().size(), candidati.getGroups().size()), 
							testi.getString("BulkReroute.confirmPath"), 
							Dialogs.YES_NO_OPTION_TYPE);
		}
		else
		{
			selection = Dialogs.askYesNo(this, 
					MessageFormat.format(testi.getString("BulkReroute.confirmLineRerouteMessage"),
							candidati.getTrains().size(), candidati.getGroups().size()), 
							testi.getString("BulkReroute.confirmLine"), 
							Dialogs.YES_NO_OPTION_TYPE);
		}
			
		// Any answer other than yes returns null, which performReroute treats as cancel.
		if (selection != Dialogs.YES_RESULT) 
			return null;
		
		return candidati;
	}

	/**
	 * selects the train groups and the trains
	 * @return the single trains and the ids of the train groups
	 */
	private Pair<Set<TrenoRiferimento>, Set<Integer>> buildTrainSelection() {
		
		// The active tab decides the input: tab 0 parses the trains text area, any other tab looks
		// up groups by name from the groups text area.
		Set<TrenoRiferimento> singoliTreni = new HashSet<TrenoRiferimento>();
		Set<Integer> famiglie = new HashSet<Integer>();
		
		if (jTabbedPaneReroute.getSelectedIndex() == 0) {
			singoliTreni.addAll(dataStore.getTrains().getIDTrenoDaNumeroGlobMultiplo(jTextAreaTrainsList.getText()));
			// Trains to drop are collected separately and removed after the loop, because removing
			// from a HashSet while iterating it throws ConcurrentModificationException.
			Set<TrenoRiferimento> singoliDaEscludere = new HashSet<>();
			for (TrenoRiferimento t: singoliTreni)
			{
				//escludo dai singoliTreni i treni che fanno parte di una famiglia
				if (!t.isTrenoSingolo()) 
				{
					singoliDaEscludere.add(t);
					//inserisco la famiglia di riferimento
					famiglie.add(t.getIDFamiglia());
				}
			}
			singoliTreni.removeAll(singoliDaEscludere);
			
		} else {
			// On the groups tab, no individual trains are selected.
			famiglie.addAll(dataStore.getFamiglie().getIDFamiglieDaNomi(jTextAreaTrainGroupsList.getText()));
		}

		return new Pair<Set<TrenoRiferimento>, Set<Integer>>(singoliTreni, famiglie);
		
	}

	/**
	 * Groups every network arc under its origin station id; stations with no outgoing arc get no
	 * entry, so a lookup for them returns null.
	 */
	private Map<Integer, LinkedList<DatiArco>> buildOutgoingEdgesMap() {
		
		Map<Integer, LinkedList<DatiArco>> result = new HashMap<>();
		
		//Bring all the edges, 
		//for each of them 'memorize' the outgoing on the map
		Map<Integer,DatiArco> mapEdges = dataStore.getNetwork().getArcs();
		for (DatiArco e : mapEdges.values())
		{
			if (!result.containsKey(e.idLocalitaProvenienza))
			{
				result.put(e.idLocalitaProvenienza, new LinkedList<>());
			}
			result.get(e.idLocalitaProvenienza).add(e);
		}
		return result;
	}

	/**
	 * recursive true (path reroute) hands each range and the new arc list to reroute, so the new
	 * path may have any length; false (line reroute) overwrites the arcs one for one and requires
	 * the new path to match the original stations exactly.
	 */
	private void performReroute(boolean recursive) {

		RerouteSelection candidati = buildRerouteSelection(recursive);
		
		//TASK: exit if nothing found
		if (candidati == null || (candidati.getTrains().isEmpty() && candidati.getGroups().isEmpty()) )
		return;

		// The dialog gets the first and last station of the original path as endpoints, plus the
		// network, arc map, stations and code type, and yields the replacement arc list.
		InterpolationDialog interpolazione = new InterpolationDialog(this, originalPath.get(0), originalPath.get(originalPath.size()-1), dataStore.getNetwork(), mapStationOutgoingEdges, mapStations, tipoCodiceModel.getSelectedItem());
		
		interpolazione.setVisible(true);
	
		List<DatiArco> path = interpolazione.getPath();

		// A null path means no path was produced, and nothing is changed.
		if (path == null)
			return;
		
		// Trains are rerouted before groups; the first error shows its message and stops, leaving
		// earlier reroutes in place.
		if (recursive)
		{
			//recursive reroute
			try {
				for (ElementGroup c : candidati.getTrains()) {
					for (RangeSpan range : c.getRanges()) {
						dataStore.getTrains().reroute(c.getIdTreno(), range.getStart(), range.getEnd(), path);
					}
				}

				for (ElementGroup c : candidati.getGroups()) {
					for (RangeSpan range : c.getRanges()) {
						dataStore.getTrainGroups().reroute(c.getIdFamiglia(), range.getStart(), range.getEnd(), path);
					}
				}
			}
			catch (ErroreFamigliaNonValida | ErroreRango | TrenoCorrispondenzaException e2)
			{
				Dialogs.showMessageWithType(this, e2.getMessage(), testi.getString("BulkReroute.error"), Dialogs.ERROR_MESSAGE_TYPE);
				return;
			}
		}
		else
		{
			// Task: check path length
			if (path.size()+1 != originalPath.size())
			{
				// Reached when the new path does not have exactly one arc per consecutive pair of
				// original stations, e.g. 3 stations need 2 arcs.
				Dialogs.showMessageWithType(this, testi.getString("BulkReroute.unableToRerouteWithoutInterpolations"), testi.getString("BulkReroute.error"), Dialogs.ERROR_MESSAGE_TYPE);
				return;
			}
			
			// task: check path (stricly formal)
			Integer lastStation = null;
			// Arc k must leave originalPath[k]; after the loop, tickStation equals path.size(),
			// which is the index of the last original station.
			int tickStation = 0;
			for (DatiArco arco : path) {
				if (arco.idLocalitaProvenienza != originalPath.get(tickStation).intValue()) {
					Dialogs.showMessageWithType(this, testi.getString("BulkReroute.unableToRerouteWithoutInterpolations"), testi.getString("BulkReroute.error"), Dialogs.ERROR_MESSAGE_TYPE);
					return;
				}
				lastStation = arco.idLocalitaDestinazione;
				tickStation++;
			}

			// The last arc must arrive at the final original station; lastStation is null only
			// when the path has no arcs.
			if (lastStation == null || lastStation.intValue() != originalPath.get(tickStation).intValue()) {
				Dialogs.showMessageWithType(this, testi.getString("BulkReroute.unableToRerouteWithoutInterpolations"), testi.getString("BulkReroute.error"), Dialogs.ERROR_MESSAGE_TYPE);
				return;
			}

			try {
				for (ElementGroup c : candidati.getTrains()) {
					for (RangeSpan range : c.getRanges()) {
						// Range (start,end) spans end-start arcs; for range (1,3), passage 1 gets
						// path[0] and passage 2 gets path[1].
						for (int i = range.getStart(); i < range.getEnd();i++)
						{
							dataStore.getTrains().setArc(c.getIdTreno(), i, path.get(i - range.getStart()).idArco);
							
						}
					}
				}

				for (ElementGroup c : candidati.getGroups()) {
					for (RangeSpan range : c.getRanges()) {
						for (int i = range.getStart(); i < range.getEnd();i++)
						{
							//update both forward and backward
							dataStore.getTrainGroups().setArc(c.getIdFamiglia(), i, path.get(i - range.getStart()).idArco);
							// For groups, the reverse arc slot gets the arc paired with the new
							// one: same line and progressivo, other usoArco.
							dataStore.getTrainGroups().setReverseArc(c.getIdFamiglia(), i, findPairedArc(path.get(i - range.getStart()).idArco).idArco);
						}
					}		
				}
			}
			catch (ErroreFamigliaNonValida e2)
			{
				Dialogs.showMessageWithType(this, e2.getMessage(), testi.getString("BulkReroute.error"), Dialogs.ERROR_MESSAGE_TYPE);
				return;				
			}
		}
		
		// After a successful reroute the window closes, which also saves its state.
		Dialogs.showMessageWithType(this, testi.getString("BulkReroute.successMessage"), testi.getString("BulkReroute.done"), Dialogs.INFORMATION_MESSAGE_TYPE);
		
		close();

	}

	/**
	 * Collects matched ranges, with one ElementGroup per train or per group id; a further range
	 * for the same id is added to its existing ElementGroup.
	 */
	private static class RerouteSelection {
		
		private Set<ElementGroup> singleTrainsElementGroups;
		private Set<ElementGroup> groupElementGroups;
		
		public RerouteSelection()
		{
			singleTrainsElementGroups = new HashSet<>();
			groupElementGroups = new HashSet<>();
		}

		/**
		 * Linear search by id equality; a new ElementGroup is created only when no existing one
		 * holds this train.
		 */
		public void addTrainRange(TrenoRiferimento idTreno, int start_ind, int end_ind) {
			for (ElementGroup c : singleTrainsElementGroups)
			{
				if (c.getIdTreno().equals(idTreno))
				{
					c.addRange(start_ind, end_ind);
					return;
				}
			}
			// second case, the listed items do not match

			ElementGroup last = new ElementGroup();
			last.addRange(start_ind, end_ind);
			last.setIdTreno(idTreno);
			singleTrainsElementGroups.add(last);	
		}

		public void addGroupRange(Integer idFamiglia, int start_ind, int end_ind)
		{
			for (ElementGroup c : groupElementGroups)
			{	
				if (c.getIdFamiglia().equals(idFamiglia))
				{
					c.addRange(start_ind, end_ind);
					return;
				}
			}
			// second case, the listed items do not match
			ElementGroup last = new ElementGroup();
			last.addRange(start_ind, end_ind);
			last.setIdFamiglia(idFamiglia);
			groupElementGroups.add(last);	
		}
		
		public Set<ElementGroup> getTrains() {
			return singleTrainsElementGroups;
		}

		public Set<ElementGroup> getGroups() {
			return groupElementGroups;
		}
	}

	/**
	 * Returns the first arc, in map iteration order, that has the same idLinea and progressivo as
	 * the given arc and a different usoArco; null for a null id or when none matches.
	 */
	private DatiArco findPairedArc(Integer idArco) { 

		if (idArco == null)
			return null;
		
		Map<Integer, DatiArco> allEdges = 
				dataStore.getNetwork().getArcs();
		DatiArco current = allEdges.get(idArco);
		
		// the paired arc lies on the same line and progressive, with the other use
		for (DatiArco e : allEdges.values())
		{
			if (current.idLinea.equals(e.idLinea) && current.progressivo.equals(e.progressivo) && current.usoArco != e.usoArco)
				return e;
		}
		
		return null;
	}

	/**
	 * The path button reroutes with recursive true and the line button with false.
	 */
	private void onPathRerouteClicked(ActionEvent e) {
		performReroute(true);
		
	}

	final void onLineRerouteClicked(ActionEvent e) {
		performReroute(false);
	}
	
	/**
	 * Re-reads the descriptions of the current path for the selected code type; with no type
	 * selected (-1), the list keeps its old texts.
	 */
	private void refreshOriginalPathModel() {
		int idTipoCodice = tipoCodiceModel.getSelectedId();

		if (idTipoCodice == -1)
			return;
		
		originalPathModel.clear();
		
		for (int id: originalPath)
		{
			originalPathModel.addElement(mapStations.get(id).mappaDescrizioni.get(idTipoCodice));
		}
	}
	
	/**
	 * Printing and saving do nothing in this window.
	 */
	@Override
	public void print() {

	}

	@Override
	public void save() {

	}

	/**
	 * Writes the window placement and the code type id into the "BulkReroute" scenario map that
	 * the constructor reads back, unregisters from TimetableFactory, then disposes.
	 */
	@Override
	public void close() {
		// save the window position and the type name
		Map<String, Object> myState = host.getScenarioData("BulkReroute");
		WindowPlacement.saveWindowState(this, myState);
		
		// Other data that is not saved by window manager		
		myState.put("typeName", tipoCodiceModel.getSelectedId());
		TimetableFactory.unregisterWindow(this);
		
		
		dispose();

	}

	/**
	 * Data refreshes are ignored; the station and arc maps taken at construction are not rebuilt.
	 */
	@Override
	public void dataRefreshed(FiltroTreni filtro) {
	}

	@Override
	public void aggiornaBottoneSalva() {

	}

	/**
	 * Replaces the trains text, which buildTrainSelection parses when tab 0 is active.
	 */
	@Override
	public void updateTrainsList(String currentList) {
		jTextAreaTrainsList.setText(currentList);
	}

	@Override
	public void updateTrainGroupsList(String currentList) {
		jTextAreaTrainGroupsList.setText(currentList);
	}

	/**
	 * Replaces the whole original path with the given locations and refreshes the chooser from the
	 * new last station; a null or empty list leaves the current path unchanged.
	 */
	@Override
	public void updatePath(List<PathLocation> pathLocations) {
		if (pathLocations != null && !pathLocations.isEmpty())
		{
			// cleaning
			originalPath.clear();
			originalPathModel.clear();
			// copying
			for (PathLocation p : pathLocations) {
				originalPath.add(p.getIdLocalita());
				originalPathModel.addElement(dataStore.getNetwork().getStations().get(p.getIdLocalita()).getDescrizione(tipoCodiceModel.getSelectedItem()));
			}
			refreshStationChooser();
			jListStationChooser.requestFocus();
		}
	}

    // Variables declaration - do not modify                     
    private JButton jButtonLineReroute;
    private JButton jButtonPathReroute;
    private JComboBox<IDatiTipoCodice> jComboBoxTypeName;
    private JLabel jLabelOriginalPath;
    private JLabel jLabelSelectStation;
    private JLabel jLabelTypeName;
    private JList<String> jListOriginalPath;
    /**
     * Shows description strings; the selected string is mapped back to a station id by
     * getSelectedStationId.
     */
    private JList<String> jListStationChooser;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanelOriginalPath;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane3;
    private JScrollPane jScrollPane4;
    private JTabbedPane jTabbedPaneReroute;
    private JTextArea jTextAreaTrainGroupsList;
    private JTextArea jTextAreaTrainsList;
    // End of variables declaration                   
}
