/*
 * Shows on a map the result of comparing two rail networks, in a Swing frame. A right-hand column
 * holds a code-type selector, map provider and map type selectors, four visibility checkboxes, a
 * sorted list of locations without coordinates, and a print button. The constructor copies the
 * comparison maps and sets from a ConfrontoReti, builds the components, then restores the user's
 * last choices from the shared "ConfrontoScenari" settings map; close() writes them back. Each
 * selector or checkbox handler passes its value to the ConfrontoRetiPanel and asks it to rebuild
 * and repaint its layers. The init flag keeps updateTipoCodice inert until the code-type combo box
 * is filled.
 */
package com.cymelia.scenari;

import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.PrintPreviewFrame;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.graforete.layers.GMapsTileDownloader.GMapName;
import com.cymelia.graforete.layers.Layer;
import com.cymelia.graforete.layers.NoMapTileDownloader.NoMapMapName;
import com.cymelia.graforete.layers.OSMTileDownloader.OSMMapName;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiTipoCodice;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;

/**
 * Finestra di visualizzazione del confronto di due reti grafo.
 * 
 */
@SuppressWarnings("serial")
public class ConfrontoRetiGrafico extends BaseFrame implements DocumentHandle {

	
	/**
	 * These eight maps and the four sets below are assigned by reference in the constructor, so
	 * they are the same objects held by the ConfrontoReti, and changes through either side are
	 * seen by both; with the no-argument constructor the maps stay null.
	 */
	public Map<Integer, Map<Integer, DatiLocalita>> mapIdScenarioDatiLocalita;
	public Map<Integer, Map<Integer, DatiArco>> mapIdScenarioDatiArco;
	public Map<Integer, Integer> mapCorrispondenzeLocalita;
	public Map<Integer, Integer> mapCorrispondenzeArchi;
	public Map<Integer, TreeSet<String>> mapCommentiLocalita;
	public Map<Integer, TreeSet<String>> mapCommentiDatiArco;
	public Map<Integer, Color> mapIdLocalitaColori;
	public Map<Integer, Color> mapIdArcoColori;
	
	/**
	 * Oggetto che contiene i risultati del confronto delle due reti.
	 */
	
	public ConfrontoReti cs;
	
	/**
	 * Taken from the comparison before initComponents runs, because the map panel is built with
	 * it; print() reads its trenoMain to open the preview.
	 */
	MainWindowController trenoBase;
	
	/**
	 * Stays true while the code-type combo box is being filled, so the action events fired by
	 * addItem and setSelectedIndex reach updateTipoCodice and return at once instead of rebuilding
	 * the list for each item; with the no-argument constructor it is never cleared.
	 */
	boolean init = true;
	
	/**
	 * Maps the text shown in the code-type combo box back to its idTipoCodice; if two types share
	 * a description, the later put wins while the combo shows the text twice.
	 */
	Map<String, Integer> mappaDescrizioniTipiCodice;
	
	/**
	 * Source of the list in jList1, which is rebuilt from it by the constructor and by
	 * updateTipoCodice; an empty set gives an empty list.
	 */
	public HashSet<DatiLocalita> localitaSenzaCoordinate = new HashSet<DatiLocalita>();

	BufferedImage bufferedImageLayer = null;
	
	/**
	 * Lower bound applied to the zoom scale after each mouse-wheel step in formMouseWheelMoved.
	 */
	private static double SCALA_MIN = 0.35;
	
	/**
	 * Insieme degli archi del primo scenario senza corrispondenze.
	 */
	public Set<Integer> archi1SenzaCorrispondenze = new HashSet<Integer>();
	/**
	 * Insieme degli archi del secondo scenario senza corrispondenze.
	 */
	public Set<Integer> archi2SenzaCorrispondenze = new HashSet<Integer>();
	/**
	 * Insieme delle località del primo scenario senza corrispondenze.
	 */
	public Set<Integer> localita1SenzaCorrispondenze = new HashSet<Integer>();
	/**
	 * Insieme delle località del secondo scenario senza corrispondenze.
	 */
	public Set<Integer> localita2SenzaCorrispondenze = new HashSet<Integer>();
	
	/**
	 * Costruttore senza parametri della classe, senza nessuna inizializzazione degli attributi della classe.
	 */
	public ConfrontoRetiGrafico() {
		// Runs initComponents with cs and trenoBase still null, so the map panel gets a null
		// controller, jPanel2 has no titled border and the labels keep their placeholder texts.
		initComponents();
	}
	
	/**
	 * Costruttore standard della classe, che inizializza la finestra a partire dai risultati del confronto.
	 * 
	 * @param confrontoReti Risultati del confronto delle due reti
	 */
	public ConfrontoRetiGrafico(ConfrontoReti confrontoReti) {
		// Must be set before initComponents, which reads cs to title the border of the list panel.
		this.cs = confrontoReti;
		
		this.trenoBase = confrontoReti.trenoBase;
		
		// Plain assignments, not copies: the window works on the comparison's own collections.
		this.mapIdScenarioDatiLocalita = confrontoReti.mapIdScenarioDatiLocalita;
		this.mapIdScenarioDatiArco = confrontoReti.mapIdScenarioDatiArco;
		this.mapCorrispondenzeLocalita = confrontoReti.mapCorrispondenzeLocalita;
		this.mapCorrispondenzeArchi = confrontoReti.mapCorrispondenzeArchi;
		this.mapCommentiLocalita = confrontoReti.mapCommentiLocalita;
		this.mapCommentiDatiArco = confrontoReti.mapCommentiArchi;
		this.mapIdLocalitaColori = confrontoReti.mapIdLocalitaColori;
		this.mapIdArcoColori = confrontoReti.mapIdArcoColori;
		this.archi1SenzaCorrispondenze = confrontoReti.archi1SenzaCorrispondenze;
		this.archi2SenzaCorrispondenze = confrontoReti.archi2SenzaCorrispondenze;
		this.localita1SenzaCorrispondenze = confrontoReti.localita1SenzaCorrispondenze;
		this.localita2SenzaCorrispondenze = confrontoReti.localita2SenzaCorrispondenze;
		
		// Called only after the fields above are set, since the components it builds read cs and
		// trenoBase.
		initComponents();
		
		// Replaces the placeholder texts set in initComponents with the localized ones from the
		// comparison's texts.
		jLabelTipiCodice.setText(confrontoReti.testi.getString("ConfrontoScenari.tipiCodice"));
		jLabelMapProvider.setText(confrontoReti.testi.getString("ConfrontoScenari.mapProvider"));
		jLabelMapType.setText(confrontoReti.testi.getString("ConfrontoScenari.mapType"));

		jButton1.setText(confrontoReti.testi.getString("Generic.OK"));
		jButton2.setText(confrontoReti.testi.getString("ConfrontoScenariGrafico.stampa"));
		setTitle(confrontoReti.testi.getString("ConfrontaScenari.titolo"));

		jCheckBox1.setText(confrontoReti.testi.getString("ConfrontoScenariGrafico.mostraUguali"));
		jCheckBox2.setText(confrontoReti.testi.getString("ConfrontoScenariGrafico.mostraDiversi"));
		jCheckBox3.setText(confrontoReti.testi.getString("ConfrontoScenariGrafico.mostraTrovatiInScenarioCorrente"));
		jCheckBox4.setText(confrontoReti.testi.getString("ConfrontoScenariGrafico.mostraTrovatiInScenarioConfrontato"));

		// Iterates in the order of mapTipiCodice.values(); each type is registered with the
		// comparison layer, added to the combo box and indexed by description, so combo order and
		// layer registration match.
		mappaDescrizioniTipiCodice = new HashMap<String, Integer>();
		// Riempimento della mappa con i tipi di codice
		for (DatiTipoCodice c : confrontoReti.mapTipiCodice.values()){
			confrontoScenariPanel.confrontoScenariLayer.addTipiCodice(c);
			jComboBoxTipiCodice.addItem(c.descrizioneCodice);
			mappaDescrizioniTipiCodice.put(c.descrizioneCodice, c.idTipoCodice);
		}
		// Selecting index 0 fires an action event, but init is still true, so it is ignored here.
		if (!confrontoReti.mapTipiCodice.values().isEmpty())
			jComboBoxTipiCodice.setSelectedIndex(0);
		// Clearing init first lets the explicit updateTipoCodice call set the panel's code type
		// and build the location list once, from the selection made above.
		init = false;
		updateTipoCodice();
		// With the provider combo still on its first entry (NoMap), this swaps in that provider's
		// tile downloader and fills the map type combo before the saved settings are applied.
		updateMapProvider();
		// Valori di default della finestra
		if (TrenoMain.defaultData.windowSettings.get("ConfrontoScenari") == null)
			TrenoMain.defaultData.windowSettings.put("ConfrontoScenari", new HashMap<String, Object>());
		// The settings map is created on first opening, so close() can later write into it;
		// defaults are written into it below only for keys still missing.
		Map<String, Object> mappa = TrenoMain.defaultData.windowSettings.get("ConfrontoScenari");
		// Imposta il tipo codice più recente
		if (mappa.get("TipiCodice") != null && mappaDescrizioniTipiCodice.containsKey(mappa.get("TipiCodice")))
			jComboBoxTipiCodice.setSelectedItem(mappa.get("TipiCodice"));
		// Default provider della mappa
		if (mappa.get("MapProvider") == null){
			// First-time default of no background map on white; it is applied through the combo
			// boxes further down.
			mappa.put("MapProvider", "NoMap");
			mappa.put("MapType", "White");
		}
		// Default mostra elementi uguali
		if (mappa.get("mostraUguali") == null)
			mappa.put("mostraUguali", "true");
		// Default mostra elementi diversi
		if (mappa.get("mostraDiversi") == null)
			mappa.put("mostraDiversi", "true");
		// Default mostra elementi scenario corrente
		if (mappa.get("mostraTrovatiInScenarioCorrente") == null)
			mappa.put("mostraTrovatiInScenarioCorrente", "true");
		// Default mostra elementi scenario confrontato
		if (mappa.get("mostraTrovatiInScenarioConfrontato") == null)
			mappa.put("mostraTrovatiInScenarioConfrontato", "true");
		// Ripristino delle impostazioni di quando era stata aperta e chiusa la finestra
		WindowPlacement.restoreWindow(this, mappa);
		// Ripristino dei checkbox
		jCheckBox1.setSelected(Boolean.parseBoolean(mappa.get("mostraUguali").toString()));
		// Values are either the String defaults written above or the Boolean objects close()
		// stores; toString turns both into text parseBoolean reads, e.g. Boolean.FALSE gives
		// "false" and so false. setSelected fires the item listener only when the state changes,
		// so a false value leaves the panel on its own default.
		jCheckBox2.setSelected(Boolean.parseBoolean(mappa.get("mostraDiversi").toString()));
		jCheckBox3.setSelected(Boolean.parseBoolean(mappa.get("mostraTrovatiInScenarioCorrente").toString()));
		jCheckBox4.setSelected(Boolean.parseBoolean(mappa.get("mostraTrovatiInScenarioConfrontato").toString()));
		// Ripristino dello stato della map
		jComboBoxMapProvider.setSelectedItem(mappa.get("MapProvider"));
		// Must follow the provider: selecting the provider fires updateMapProvider, which refills
		// this combo with that provider's types; a saved type not in the new list is not
		// selectable, and the first entry stays selected.
		jComboBoxMapType.setSelectedItem(mappa.get("MapType"));
		// Settaggio del tipo di codice da mostrare
		confrontoScenariPanel.confrontoScenariLayer.setTipoCodice(mappaDescrizioniTipiCodice.get(jComboBoxTipiCodice.getSelectedItem()));
		confrontoScenariPanel.fireLayerUpdate(); // Fire locations' type changing
		// Esposizione nella lista delle località non esposte sulla mappa
		DefaultListModel modelloLista = new DefaultListModel();
		
		// One string per location, sorted and without duplicates by the TreeSet. Cases: the
		// location's description for the selected code type; otherwise skipped if its id is a
		// value in the correspondence map, so a matched pair appears once; "#id/#match" if it is a
		// key; else "#id". E.g. 12 matched to 40, no descriptions: "#12/#40", and 40 is skipped.
		// Sorting is by text, so "#100" comes before "#20".
		TreeSet<String> treeSet = new TreeSet<String>();
		locSenzaCoord: for (DatiLocalita darecord: localitaSenzaCoordinate){
			// Fa vedere quello che è un Id al tipo di codice selezionato
			if (darecord.mappaDescrizioni.containsKey(confrontoScenariPanel.getTipoCodice())){						
				treeSet.add(darecord.mappaDescrizioni.get(confrontoScenariPanel.getTipoCodice()));
			}
			else if (confrontoReti.mapCorrispondenzeLocalita.containsValue(darecord.idLocalita)) continue locSenzaCoord;
			else if (confrontoReti.mapCorrispondenzeLocalita.containsKey(darecord.idLocalita)){
				treeSet.add("#" + darecord.idLocalita + "/#" + confrontoReti.mapCorrispondenzeLocalita.get(darecord.idLocalita));
			}
			else
				treeSet.add("#" + darecord.idLocalita);
		}
		// Riscrittura della lista delle località senza coordinate
		for (String s : treeSet){
			modelloLista.addElement(s);
		}
		// Replaces the whole model, so the list shows only this build.
		jList1.setModel(modelloLista);
	}
	
	/**
	 * Metodo che inizializza a componenti a schermo.
	 */
	private void initComponents() {

		jPanel1 = new JPanel();
		jButton2 = new JButton();
		jComboBoxTipiCodice = new JComboBox<String>();
		jComboBoxMapProvider = new JComboBox<String>();
		jComboBoxMapType = new JComboBox<String>();
		jLabelTipiCodice = new JLabel();
		jLabelMapProvider = new JLabel();
		jLabelMapType = new JLabel();
		jPanel2 = new JPanel();
		jScrollPane1 = new JScrollPane();
		jList1 = new JList<String>();
		jCheckBox1 = new JCheckBox();
		jCheckBox2 = new JCheckBox();
		jCheckBox3 = new JCheckBox();
		jCheckBox4 = new JCheckBox();
		// Built with the current trenoBase and with this frame before the constructor has
		// finished.
		confrontoScenariPanel = new ConfrontoRetiPanel(trenoBase, this);
		jButton1 = new JButton();

		// Closing with the title-bar button does nothing by itself; the window listener below
		// calls close(), which saves the state and disposes the frame.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setMinimumSize(new Dimension(700, 400));
		// Registered on the frame, so wheel movement zooms the map.
		addMouseWheelListener(new MouseWheelListener() {
			public void mouseWheelMoved(MouseWheelEvent evt) {
				formMouseWheelMoved(evt);
			}
		});
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				formWindowClosing(evt);
			}
		});

		jPanel1.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		// Keeps the right-hand control column at most 280 pixels wide, so extra width goes to the
		// map.
		jPanel1.setMaximumSize(new Dimension(280, 32767));
		jPanel1.setMinimumSize(new Dimension(280, 300));

		jButton2.setText("jButton2");
		jButton2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButton2ActionPerformed(evt);
			}
		});

		jComboBoxTipiCodice.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jComboBoxTipiCodiceActionPerformed(evt);
			}
		});

		// The order of these three entries is the index order that updateMapProvider and
		// updateMapType test (0 NoMap, 1 OpenStreetMap, 2 GoogleMaps), so both methods must change
		// with it.
		jComboBoxMapProvider.setModel(new DefaultComboBoxModel<String>(new String[] { "NoMap", "OpenStreetMap", "GoogleMaps" }));
		jComboBoxMapProvider.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jComboBoxMapProviderActionPerformed(evt);
			}
		});

		jComboBoxMapType.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jComboBoxMapTypeActionPerformed(evt);
			}
		});

		jLabelTipiCodice.setHorizontalAlignment(SwingConstants.TRAILING);
		jLabelTipiCodice.setText("jLabel1");

		jLabelMapProvider.setHorizontalAlignment(SwingConstants.TRAILING);
		jLabelMapProvider.setText("jLabel2");

		jLabelMapType.setHorizontalAlignment(SwingConstants.TRAILING);
		jLabelMapType.setText("jLabel3");

		// Guards the no-argument constructor, where no comparison texts exist.
		if (cs != null)
			jPanel2.setBorder(BorderFactory.createTitledBorder(cs.testi.getString("ConfrontoScenariGrafico.localitaSenzaCoordinate")));

		jScrollPane1.setBorder(BorderFactory.createEtchedBorder());
		jScrollPane1.setViewportView(jList1);

		GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
		jPanel2.setLayout(jPanel2Layout);
		jPanel2Layout.setHorizontalGroup(
			jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 282, Short.MAX_VALUE)
		);
		jPanel2Layout.setVerticalGroup(
			jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 387, Short.MAX_VALUE)
		);

		jCheckBox1.setText("jCheckBox1");
		jCheckBox1.setHorizontalTextPosition(SwingConstants.LEADING);
		jCheckBox1.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				jCheckBox1ItemStateChanged(evt);
			}
		});

		jCheckBox2.setText("jCheckBox2");
		jCheckBox2.setHorizontalTextPosition(SwingConstants.LEADING);
		jCheckBox2.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				jCheckBox2ItemStateChanged(evt);
			}
		});

		jCheckBox3.setText("jCheckBox3");
		jCheckBox3.setHorizontalTextPosition(SwingConstants.LEADING);
		jCheckBox3.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				jCheckBox3ItemStateChanged(evt);
			}
		});

		jCheckBox4.setText("jCheckBox4");
		jCheckBox4.setHorizontalTextPosition(SwingConstants.LEADING);
		jCheckBox4.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				jCheckBox4ItemStateChanged(evt);
			}
		});

		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(
			jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
					.addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addGroup(jPanel1Layout.createSequentialGroup()
						.addGap(0, 0, Short.MAX_VALUE)
						.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
							.addComponent(jCheckBox4)
							.addComponent(jCheckBox3)
							.addComponent(jCheckBox2)
							.addComponent(jCheckBox1)
							.addGroup(jPanel1Layout.createSequentialGroup()
								.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING,false)
									.addComponent(jLabelMapType, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 140, Short.MAX_VALUE)
									.addComponent(jLabelMapProvider, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
									.addComponent(jLabelTipiCodice, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING,false)
									.addComponent(jComboBoxTipiCodice, GroupLayout.Alignment.TRAILING, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
									.addComponent(jComboBoxMapProvider, GroupLayout.Alignment.TRAILING, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
									.addComponent(jComboBoxMapType, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))))
					.addComponent(jButton2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.addContainerGap())
		);
		jPanel1Layout.setVerticalGroup(
			jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jComboBoxTipiCodice, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(jLabelTipiCodice))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jComboBoxMapProvider, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(jLabelMapProvider))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jComboBoxMapType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(jLabelMapType))
				.addGap(18, 18, 18)
				.addComponent(jCheckBox1)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jCheckBox2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jCheckBox3)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jCheckBox4)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jButton2)
				.addContainerGap())
		);

		// The map panel has no fixed content; its preferred width of 566 only sizes the first
		// pack, and it stretches both ways.
		GroupLayout confrontoScenariPanelLayout = new GroupLayout(confrontoScenariPanel);
		confrontoScenariPanel.setLayout(confrontoScenariPanelLayout);
		confrontoScenariPanelLayout.setHorizontalGroup(
			confrontoScenariPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGap(0, 566, Short.MAX_VALUE)
		);
		confrontoScenariPanelLayout.setVerticalGroup(
			confrontoScenariPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGap(0, 0, Short.MAX_VALUE)
		);

		jButton1.setText("jButton1");
		jButton1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButton1ActionPerformed(evt);
			}
		});

		// The map panel fills the left side at full height, while the control column and the OK
		// button stack on the right.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
				.addComponent(confrontoScenariPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(jPanel1, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(jButton1, GroupLayout.Alignment.TRAILING))
				.addContainerGap())
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jButton1)
				.addContainerGap())
			.addComponent(confrontoScenariPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		);

		// Sizes the frame to the preferred sizes; the constructor later applies the restored
		// window placement over this.
		pack();
	}

	/**
	 * Gestore della chiusura della finestra.
	 * 
	 * @param evt
	 */
	
	final void formWindowClosing(WindowEvent evt) {
		// Routes the title-bar close through the same saving close() used by the OK button.
		close();
	}

	/**
	 * Gestore del cambio del fornitore delle mappe.
	 * 
	 * @param evt
	 */
	
	final void jComboBoxMapProviderActionPerformed(ActionEvent evt) {
		updateMapProvider();
	}

	/**
	 * Gestore del cambio del tipo di mappa.
	 * 
	 * @param evt
	 */
	
	final void jComboBoxMapTypeActionPerformed(ActionEvent evt) {
		updateMapType();
	}

	
	/**
	 * Gestore della rotella del mouse, che modifica la scala della mappa.
	 * 
	 * @param evt
	 */
	final void formMouseWheelMoved(MouseWheelEvent evt) {
		// The sign of the rotation sets the direction: the step is scala*0.1/rotazione, e.g. scala
		// 1.0 with rotation 1 gives 1.1, with -1 gives 0.9, and with 2 gives 1.05. From 0.36 with
		// -1 the result 0.324 is raised to SCALA_MIN, 0.35.
		int rotazione = evt.getWheelRotation();
		if (rotazione == 0)
			return;
		confrontoScenariPanel.scala += confrontoScenariPanel.scala * 0.1d / rotazione;
		// Limita la scala
		confrontoScenariPanel.scala = Math.max(confrontoScenariPanel.scala, SCALA_MIN);
		if (confrontoScenariPanel.scala <= 0d)
			confrontoScenariPanel.scala = 1d;
		// Every non-null layer gets the new scale before the rebuild and repaint, so all layers
		// draw at the same zoom.
		for (Layer x : confrontoScenariPanel.layers) {
			if (x != null)
				x.setScale(confrontoScenariPanel.scala);
		}
		confrontoScenariPanel.fireLayerUpdate();
		confrontoScenariPanel.repaint();
	}

	/**
	 * Gestore del cambio del tipo di codice.
	 * 
	 * @param evt
	 */
	
	final void jComboBoxTipiCodiceActionPerformed(ActionEvent evt) {
		updateTipoCodice();
	}

	/**
	 * Gestore del pulsante di conferma, che chiude la finestra.
	 * 
	 * @param evt
	 */

	final void jButton1ActionPerformed(ActionEvent evt) {
		close();
	}

	/**
	 * Gestore del pulsante di stampa.
	 * 
	 * @param evt
	 */
	final void jButton2ActionPerformed(ActionEvent evt) {
		print();
	}

	/**
	 * Gestore del checkbox che permette la selezione 
	 * della visualizzazione degli elementi uguali.
	 * 
	 * @param evt
	 */
	final void jCheckBox1ItemStateChanged(ItemEvent evt) {
		// Same pattern for all four checkboxes: pass the new flag to the panel, rebuild its
		// layers, then repaint.
		confrontoScenariPanel.setMostraElementiUguali(jCheckBox1.isSelected());
		confrontoScenariPanel.fireLayerUpdate();
		confrontoScenariPanel.repaint();
	}

	/**
	 * Gestore del checkbox che permette la selezione 
	 * della visualizzazione degli elementi diversi.
	 * 
	 * @param evt
	 */
	
	final void jCheckBox2ItemStateChanged(ItemEvent evt) {
		confrontoScenariPanel.setMostraElementiDiversi(jCheckBox2.isSelected());
		confrontoScenariPanel.fireLayerUpdate();
		confrontoScenariPanel.repaint();
	}

	/**
	 * Gestore del checkbox che permette la selezione 
	 * della visualizzazione degli elementi trovati nello scenario confrontato.
	 * 
	 * @param evt
	 */
	
	final void jCheckBox4ItemStateChanged(ItemEvent evt) {
		confrontoScenariPanel.setMostraElementiScenarioConfrontato(jCheckBox4
				.isSelected());
		confrontoScenariPanel.fireLayerUpdate();
		confrontoScenariPanel.repaint();
	}

	/**
	 * Gestore del checkbox che permette la selezione 
	 * della visualizzazione degli elementi trovati nello scenario corrente.
	 * 
	 * @param evt
	 */
	final void jCheckBox3ItemStateChanged(ItemEvent evt) {
		confrontoScenariPanel.setMostraElementiScenarioCorrente(jCheckBox3
				.isSelected());
		confrontoScenariPanel.fireLayerUpdate();
		confrontoScenariPanel.repaint();
	}

	/**
	 * Metodo che permette la sistemazione del tipo di codice da stampare a schermo.
	 */
	
	void updateTipoCodice() {
		// Does nothing during construction and when the combo box is empty.
		if (init)
			return;
		if (jComboBoxTipiCodice.getSelectedItem() != null) {
			// The description in the combo box is turned back into its type id through the
			// description map.
			confrontoScenariPanel.setTipoCodice(mappaDescrizioniTipiCodice.get(jComboBoxTipiCodice.getSelectedItem()));
			confrontoScenariPanel.repaint();
			// Riscrittura della lista delle località senza coordinate
			DefaultListModel modelloLista = new DefaultListModel();
			
			// Same rules as the list built in the constructor, using cs, which is the same
			// comparison object; the two must stay alike for the list to look the same after a
			// code-type change.
			TreeSet<String> treeSet = new TreeSet<String>();
			locSenzaCoord: for (DatiLocalita darecord: localitaSenzaCoordinate){
				// Fa vedere quello che è un Id al tipo di codice selezionato
				if (darecord.mappaDescrizioni.containsKey(confrontoScenariPanel.getTipoCodice())){						
					treeSet.add(darecord.mappaDescrizioni.get(confrontoScenariPanel.getTipoCodice()));
				}
				else if (cs.mapCorrispondenzeLocalita.containsValue(darecord.idLocalita)) continue locSenzaCoord;
				else if (cs.mapCorrispondenzeLocalita.containsKey(darecord.idLocalita)){
					treeSet.add("#" + darecord.idLocalita + "/#" + cs.mapCorrispondenzeLocalita.get(darecord.idLocalita));
				}
				else
					treeSet.add("#" + darecord.idLocalita);
			}
			for (String s : treeSet){
				modelloLista.addElement(s);
			}
			// Replaces the list model with the rebuilt one.
			jList1.setModel(modelloLista);
		}
	}

	/**
	 * Metodo che aggiorna il fornitore delle mappe.
	 */
	
	void updateMapProvider() {
		// The current downloader's cache is cleared before any switch.
		if (confrontoScenariPanel.geoLayer.tileDownloader != null)
			confrontoScenariPanel.geoLayer.tileDownloader.clearCache();
		// For each provider index, the map type combo is refilled with that provider's types, the
		// current downloader's threads are closed, and the provider's downloader is swapped in.
		// Refilling fires action events on the type combo, and the first added item becomes
		// selected, so a provider change resets the type to its first entry.
		if (jComboBoxMapProvider.getSelectedIndex() == 0) {
			// NoMap
			jComboBoxMapType.removeAllItems();
			jComboBoxMapType.addItem("White");
			jComboBoxMapType.addItem("Black");
			confrontoScenariPanel.geoLayer.tileDownloader.closeThreads();
			confrontoScenariPanel.geoLayer.tileDownloader = confrontoScenariPanel.geoLayer.noMapTileDownloader;
		}
		if (jComboBoxMapProvider.getSelectedIndex() == 1) {
			// OpenStreetMap
			jComboBoxMapType.removeAllItems();
			jComboBoxMapType.addItem("Mapnik");
			jComboBoxMapType.addItem("OpenCycleMap");
			jComboBoxMapType.addItem("OpenCycleMapTransport");
			jComboBoxMapType.addItem("OpenRailwayMap");
			confrontoScenariPanel.geoLayer.tileDownloader.closeThreads();
			confrontoScenariPanel.geoLayer.tileDownloader = confrontoScenariPanel.geoLayer.osmTileDownloader;
		}
		if (jComboBoxMapProvider.getSelectedIndex() == 2) {
			// GoogleMaps
			jComboBoxMapType.removeAllItems();
			jComboBoxMapType.addItem("Roadmap");
			jComboBoxMapType.addItem("Satellite");
			jComboBoxMapType.addItem("Hybrid");
			confrontoScenariPanel.geoLayer.tileDownloader.closeThreads();
			confrontoScenariPanel.geoLayer.tileDownloader = confrontoScenariPanel.geoLayer.gMapstileDownloader;
		}
		// Applies the type now selected to the downloader just chosen and rebuilds the layers.
		updateMapType();
	}

	/**
	 * Metodo che aggiorna il tipo di mappa.
	 */
	
	void updateMapType() {
		// Each provider-index and type-index pair picks one enum value on that provider's
		// downloader; an empty type combo (index -1) changes nothing but still triggers the
		// rebuild.
		if (jComboBoxMapProvider.getSelectedIndex() == 0) {
			// No Map
			if (jComboBoxMapType.getSelectedIndex() == 0) {
				// White
				confrontoScenariPanel.geoLayer.noMapTileDownloader
						.changeMapType(NoMapMapName.White);
			}
			if (jComboBoxMapType.getSelectedIndex() == 1) {
				// Black
				confrontoScenariPanel.geoLayer.noMapTileDownloader
						.changeMapType(NoMapMapName.Black);
			}
		}
		if (jComboBoxMapProvider.getSelectedIndex() == 1) {
			// Open Street Map
			if (jComboBoxMapType.getSelectedIndex() == 0) {
				// Mapnik
				confrontoScenariPanel.geoLayer.osmTileDownloader
						.changeMapType(OSMMapName.OSMMapnik);
			}
			if (jComboBoxMapType.getSelectedIndex() == 1) {
				// OpenCycleMap
				confrontoScenariPanel.geoLayer.osmTileDownloader
						.changeMapType(OSMMapName.OpenCycleMap);
			}
			if (jComboBoxMapType.getSelectedIndex() == 2) {
				// OpenCycleMapTransport
				confrontoScenariPanel.geoLayer.osmTileDownloader
						.changeMapType(OSMMapName.OpenCycleMapTransport);
			}
			
		}
		if (jComboBoxMapProvider.getSelectedIndex() == 2) {
			// Google Maps
			if (jComboBoxMapType.getSelectedIndex() == 0) {
				// Roadmap
				confrontoScenariPanel.geoLayer.gMapstileDownloader
						.changeMapType(GMapName.roadmap);
			}
			if (jComboBoxMapType.getSelectedIndex() == 1) {
				// Satellite
				confrontoScenariPanel.geoLayer.gMapstileDownloader
						.changeMapType(GMapName.satellite);
			}
			if (jComboBoxMapType.getSelectedIndex() == 2) {
				// Hybrid
				confrontoScenariPanel.geoLayer.gMapstileDownloader
						.changeMapType(GMapName.hybrid);
			}
		}
		// Rebuilds the layers so the new tiles are drawn.
		confrontoScenariPanel.fireLayerUpdate();
	}

	// Variables declaration - do not modify
	private ConfrontoRetiPanel confrontoScenariPanel;
	private JButton jButton1;
	private JButton jButton2;
	private JCheckBox jCheckBox1;
	private JCheckBox jCheckBox2;
	private JCheckBox jCheckBox3;
	private JCheckBox jCheckBox4;
	/**
	 * The index order of these items is the one updateMapProvider and updateMapType rely on.
	 */
	private JComboBox<String> jComboBoxMapProvider;
	private JComboBox<String> jComboBoxMapType;
	private JComboBox<String> jComboBoxTipiCodice;
	private JLabel jLabelMapProvider;
	private JLabel jLabelMapType;
	private JLabel jLabelTipiCodice;
	/**
	 * Holds the sorted location strings built by the constructor and updateTipoCodice.
	 */
	private JList<String> jList1;
	private JPanel jPanel1;
	private JPanel jPanel2;
	private JScrollPane jScrollPane1;

	// End of variables declaration

	@Override
	public void save() {
	}

	/**
	 * Chiude la finestra salvandone lo stato.
	 */
	
	@Override
	public void close() {
		// Salva lo stato in cui lascia la finestra
		Map<String, Object> mappa = TrenoMain.defaultData.windowSettings.get("ConfrontoScenari");
		// Relies on the constructor having created the "ConfrontoScenari" entry. The combo
		// selections are stored as their shown strings, which the constructor reselects by value
		// on the next opening.
		mappa.put("TipiCodice", jComboBoxTipiCodice.getSelectedItem());
		mappa.put("MapProvider", jComboBoxMapProvider.getSelectedItem());
		mappa.put("MapType", jComboBoxMapType.getSelectedItem());
		// Stored as Boolean objects; the constructor reads them back through toString and
		// parseBoolean.
		mappa.put("mostraUguali", jCheckBox1.isSelected());
		mappa.put("mostraDiversi", jCheckBox2.isSelected());
		mappa.put("mostraTrovatiInScenarioCorrente", jCheckBox3.isSelected());
		mappa.put("mostraTrovatiInScenarioConfrontato", jCheckBox4.isSelected());
		// Window position and size are saved into the same map, so the next opening restores them
		// together with the selections.
		WindowPlacement.saveWindowState(this, mappa);
		// Closes the panel's layers before the frame is disposed.
		confrontoScenariPanel.closeLayers();
		dispose();
	}

	/**
	 * Metodo che permette la possibilità di stampare.
	 */
	
	@Override
	public void print() {
		// Switches the panel out of fast rendering and clears the comparison layer's cached image,
		// so the preview draws fresh output at the panel's current width and height.
		confrontoScenariPanel.setFastRender(false);
		confrontoScenariPanel.confrontoScenariLayer.resettaBufferedImageLayer();
		PrintPreviewFrame previewFrame = new PrintPreviewFrame(trenoBase.trenoMain, confrontoScenariPanel, null, confrontoScenariPanel.getWidth(), confrontoScenariPanel.getHeight());
		previewFrame.setVisible(true);
		// Fast rendering is turned back on as soon as setVisible returns.
		confrontoScenariPanel.setFastRender(true);
	}
}
