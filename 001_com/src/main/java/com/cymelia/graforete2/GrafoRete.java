/*
 * Builds and runs a window that draws a railway network as stacked layers on a PannelloRete, with
 * a control panel that is either floated over the map or docked beside it in a split pane. The
 * constructor loads the text bundle and timetable interface, creates the map, colored,
 * infrastructure, legend and title layers under fixed indices, and then restores saved settings.
 * UIC405 layers are added and removed at run time under computed indices, and all of them share
 * one maximum capacity kept in step by the add and remove methods. Data-change events are
 * collapsed into one rebuild of the infrastructure layer. Window state is written back under the
 * "GrafoRete2" key on close.
 */
package com.cymelia.graforete2;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.graforete.DBConnector;
import com.cymelia.database.TimetableFactory;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.editor.TrenoBase;
import com.cymelia.events.TrenoFareListener;
import com.cymelia.events.TrenoScheduleListener;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.PrintPreviewFrame;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.grafica.GraphicLayer;
import com.cymelia.fondamentali.grafica.controlli.MapLayer;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiTipoCodice;
import com.cymelia.strutture.IDatiTipoDiLocalita;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

public class GrafoRete extends BaseFrame implements TrenoFareListener, TrenoScheduleListener, AscoltatoreDati, DocumentHandle
{

	/**
	 * Must be set before initComponents runs, because both control panels are built there with
	 * this reference.
	 */
	TrenoBase trenoBase;
	ResourceBundle testi;
	DBConnector con;
	private LayerTitolo layerTitolo;
	private MapLayer geografico;
	LayerInfrastruttura infrastruttura;
	private LayerLegenda layerLegenda;
	private LayerColorato layerColorato;

	/**
	 * Maps each UIC405 layer's index in pannelloRete to the layer, so the same key can be used to
	 * remove it from the panel.
	 */
	Map<Integer, LayerUIC405> mapLayerUIC405;
	/**
	 * Keyed by code description with case-insensitive ordering, so descriptions differing only in
	 * case share one entry and the last one loaded wins.
	 */
	TreeMap<String, DatiTipoCodice> mapTipiCodice = new TreeMap<String, DatiTipoCodice>(String.CASE_INSENSITIVE_ORDER);
	private Map<Integer, LinkedList<DatiPercorsoLocalita>> mapTrenoPercorsoLocalitaEsteso = new HashMap<Integer, LinkedList<DatiPercorsoLocalita>>();
	private Map<Component, Color> mapComponentiSfondi = new HashMap<Component, Color>();
	/**
	 * Drag positions are stored in pannelloRete coordinates, not dragBar coordinates, so they stay
	 * valid while the floating panel moves under the mouse.
	 */
	private Point endPoint;
	private Point startPoint;
	/**
	 * Margin in pixels that controllaPosizionePannelloControllo keeps between the floating panel
	 * and each edge of pannelloRete.
	 */
	private Insets insetsDragPanel = new Insets(10, 10, 10, 10);
	InterfacciaOrario interfacciaOrario;

	/**
	 * Last non-zero split divider position, kept while the overlaid view collapses the divider to
	 * 0 so the side-by-side view can restore it.
	 */
	private Integer dividerLocation = null; 

	/**
	 * The three reserved indices sit at the top of the int range, so the indices that addLayerUIC
	 * computes for UIC layers stay below them.
	 */
	private static final int INDICE_LAYER_TITOLO = Integer.MAX_VALUE;
	private static final int INDICE_LAYER_LEGENDA = Integer.MAX_VALUE - 1;
	private static final int INDICE_LAYER_INFRASTRUTTURA = Integer.MAX_VALUE - 2;
	private static final int INDICE_LAYER_GEOGRAFICO = 1;
	private static final int INDICE_LAYER_COLORATO = 2;

	/**
	 * Last legend parameters, stored so the no-argument aggiornaLegenda can redraw the legend; all
	 * are null until the first full call.
	 */
	private Float minSpessoreLinea = null;
	private Float maxSpessoreLinea = null;
	private Boolean coloriProgressivi = null;
	private Integer minThreshold = null;
	private Integer maxThreshold = null;

	/**
	 * True while a rebuild is queued on the event thread, so further change events in the meantime
	 * are dropped instead of queuing more rebuilds.
	 */
	boolean bloccoRefresh = false;


	/**
	 * Creates new form GrafoRete
	 */
	public GrafoRete()
	{
		initComponents();
	}

	/**
	 * Creates new form GrafoRete
	 */
	public GrafoRete(TrenoBase trenoBaseOriginale)
	{

		trenoBase = trenoBaseOriginale;

		// The timetable interface is fetched first because the code type map and the
		// infrastructure layer are both built from it.
		interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);

		try {
			// The bundle's "VersioneProgramma" must equal TrenoMain.versioneProgramma; on a
			// mismatch, or if the bundle is missing, the process exits.
			testi = ResourceBundle.getBundle("com.cymelia.graforete2.testi", TrenoMain.lingua);

			if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
				System.exit(0);
			}
		} catch (MissingResourceException ex) {
			System.exit(0);
		}

		con = new DBConnector(trenoBase.trenoMain.connection, trenoBase.scenario);

		for (DatiTipoCodice dati : interfacciaOrario.getTipiCodice().getMapTipiCodice().values()) {
			mapTipiCodice.put(dati.descrizioneCodice, dati);
		}

		// The network panel and its layers are created before initComponents, because
		// initComponents places pannelloRete in the split pane.
		pannelloRete = new PannelloRete(this, trenoBase);
		pannelloRete.setUsaRettangoloSelezione(true);
		pannelloRete.setDisegnaGriglia(false);

		layerColorato = new LayerColorato(pannelloRete);
		layerTitolo = new LayerTitolo(pannelloRete);
		geografico = new MapLayer(pannelloRete);
		layerLegenda = new LayerLegenda(testi, pannelloRete, true);
		mapLayerUIC405 = new TreeMap<Integer, LayerUIC405>();
		infrastruttura = new LayerInfrastruttura(interfacciaOrario, geografico, this);
		pannelloRete.aggiungiLayer(geografico, INDICE_LAYER_GEOGRAFICO);
		pannelloRete.aggiungiLayer(layerColorato, INDICE_LAYER_COLORATO);
		pannelloRete.aggiungiLayer(infrastruttura, INDICE_LAYER_INFRASTRUTTURA);
		pannelloRete.aggiungiLayer(layerLegenda, INDICE_LAYER_LEGENDA);
		pannelloRete.aggiungiLayer(layerTitolo, INDICE_LAYER_TITOLO);
		pannelloRete.setTransferHandler(new PanelTransferHandler(infrastruttura));
		pannelloRete.setDisegnaNoLayer(false);

		initComponents();

		// Overrides the 100-pixel minimum set in initComponents; setVistaAffiancata uses this 400
		// as the lowest divider position.
		jSplitPane1.getLeftComponent().setMinimumSize(new Dimension(400, 0));
		setTitle(testi.getString("GrafoRete.titolo"));

		if(TrenoMain.isLightOrDarkTheme()) {
			jPanelControllo.setBackground(new Color(0,0,0,0));
		}

		// Restored settings are applied only after the components exist, and before the listener
		// is registered at the next step.
		caricaDati();

		trenoBase.trenoMain.addTrenoEventListener(this);

		if(TrenoMain.isLightOrDarkTheme())
		{
			dragBar.setBackground(UIManager.getColor("activeCaption"));
		}

		pannelloControllo.aggiorna();
		// Sizes the floating container to the control panel's height plus the drag bar's height,
		// so nothing is clipped after aggiorna has resized the control panel.
		jPanelControllo.setSize(jPanelControllo.getWidth(), pannelloControllo.getHeight() + dragBar.getHeight());
		jPanelAffiancato.setSize(pannelloControllo.getWidth(), jPanelAffiancato.getHeight());

		caricaUltimoFileUsato();
	}

	LayerInfrastruttura getLayerInfrastruttura()
	{
		return infrastruttura;
	}

	MapLayer getLayerGeografico()
	{
		return geografico;
	}

	LayerLegenda getLayerLegenda()
	{
		return layerLegenda;
	}

	void aggiornaLegenda(float minSpessoreLinea, float maxSpessoreLinea, boolean coloriProgressivi, Integer min, Integer max)
	{
		this.minSpessoreLinea = minSpessoreLinea;
		this.maxSpessoreLinea = maxSpessoreLinea;
		this.coloriProgressivi = coloriProgressivi;
		minThreshold = min;
		maxThreshold = max;

		// The current UIC maximum is read at call time, so the legend shows the capacity scale of
		// the layers present now.
		layerLegenda.aggiornaLegenda(minSpessoreLinea, maxSpessoreLinea, coloriProgressivi, min, max, getMaxCapacitaUICCorrente());
	}

	/**
	 * Redraws the legend with the stored parameters after the UIC layers change; before any full
	 * call it passes nulls through.
	 */
	void aggiornaLegenda()
	{
		layerLegenda.aggiornaLegenda(minSpessoreLinea, maxSpessoreLinea, coloriProgressivi, minThreshold, maxThreshold, getMaxCapacitaUICCorrente());
	}

	void aggiornaTitolo(boolean layerTitoloVisualizzato, String titoloRete, int fontSize, Color colore)
	{
		layerTitolo.setIsVisualizzato(layerTitoloVisualizzato);
		layerTitolo.setTesto(titoloRete);
		layerTitolo.setFontSize(fontSize);
		layerTitolo.setForegroundColor(colore);
	}

	@Override
	public void setVisible(boolean b)
	{
		super.setVisible(b);
		if(b) {
			// Centers on the locations right away; the queued call below repeats this once layout
			// events already waiting have been processed.
			infrastruttura.centraVistaSuLocalitaPresenti();
		}
		EventQueue.invokeLater(() -> { // ricentra anche dopo gli eventi Swing già in coda
			if(b) {
				infrastruttura.centraVistaSuLocalitaPresenti();
			}
		});
	}


	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		jSplitPane1 = new JSplitPane();
		jPanelAffiancato = new JPanel();
		pannelloControllo2 = new PannelloControlloGrafoRete(trenoBase, this, false);
		pannelloRete = pannelloRete;
		jPanelControllo = new JPanel();
		dragBar = new JPanel();
		pannelloControllo = new PannelloControlloGrafoRete(trenoBase, this, true);

		// Closing is routed to formWindowClosing, which may keep the window open if the user
		// declines to discard drawing changes.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				formWindowClosing(evt);
			}
		});

		jSplitPane1.setDividerLocation(400);

		jPanelAffiancato.setMinimumSize(new Dimension(100, 0));

		GroupLayout jPanelAffiancatoLayout = new GroupLayout(jPanelAffiancato);
		jPanelAffiancato.setLayout(jPanelAffiancatoLayout);
		jPanelAffiancatoLayout.setHorizontalGroup(
				jPanelAffiancatoLayout.createParallelGroup(Alignment.LEADING)
				.addComponent(pannelloControllo2, GroupLayout.PREFERRED_SIZE, 298, Short.MAX_VALUE)
				);
		jPanelAffiancatoLayout.setVerticalGroup(
				jPanelAffiancatoLayout.createParallelGroup(Alignment.LEADING)
				.addComponent(pannelloControllo2, GroupLayout.DEFAULT_SIZE, 839, Short.MAX_VALUE)
				);

		jSplitPane1.setLeftComponent(jPanelAffiancato);

		pannelloRete.setMinimumSize(new Dimension(600, 600));
		pannelloRete.setLayout(null);

		dragBar.setBorder(BorderFactory.createEtchedBorder());
		dragBar.addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent evt) {
				dragBarMouseDragged(evt);
			}
		});
		dragBar.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent evt) {
				dragBarMousePressed(evt);
			}
		});

		GroupLayout dragBarLayout = new GroupLayout(dragBar);
		dragBar.setLayout(dragBarLayout);
		dragBarLayout.setHorizontalGroup(
				dragBarLayout.createParallelGroup(Alignment.LEADING)
				.addGap(0, 0, Short.MAX_VALUE)
				);
		dragBarLayout.setVerticalGroup(
				dragBarLayout.createParallelGroup(Alignment.LEADING)
				.addGap(0, 16, Short.MAX_VALUE)
				);

		GroupLayout jPanelControlloLayout = new GroupLayout(jPanelControllo);
		jPanelControllo.setLayout(jPanelControlloLayout);
		jPanelControlloLayout.setHorizontalGroup(
				jPanelControlloLayout.createParallelGroup(Alignment.LEADING)
				.addComponent(dragBar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addGroup(jPanelControlloLayout.createSequentialGroup()
						.addComponent(pannelloControllo, GroupLayout.PREFERRED_SIZE, 400, GroupLayout.PREFERRED_SIZE)
						.addGap(0, 0, Short.MAX_VALUE))
				);
		jPanelControlloLayout.setVerticalGroup(
				jPanelControlloLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING, jPanelControlloLayout.createSequentialGroup()
						.addComponent(dragBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addGap(0, 0, 0)
						.addComponent(pannelloControllo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				);

		pannelloRete.add(jPanelControllo);
		// The floating panel is positioned by hand, because pannelloRete has a null layout.
		jPanelControllo.setBounds(0, 0, 400, 720);

		jSplitPane1.setRightComponent(pannelloRete);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
						.addComponent(jSplitPane1, GroupLayout.DEFAULT_SIZE, 1029, Short.MAX_VALUE)
						.addGap(0, 0, 0))
				);
		layout.setVerticalGroup(
				layout.createParallelGroup(Alignment.LEADING)
				.addComponent(jSplitPane1)
				);

		pack();
	}// </editor-fold>//GEN-END:initComponents

	/**
	 * Combines every layer's modified flag with OR, so one modified layer is enough to trigger the
	 * confirmation; only an OK answer closes the window.
	 */
	final void formWindowClosing(WindowEvent evt) {// GEN-FIRST:event_formWindowClosing

		boolean disegnoModificato = false;

		for (GraphicLayer layer : pannelloRete.getLayers()) {
			disegnoModificato |= layer.isOggettiGraficiModificati();
		}

		if (disegnoModificato) {

			int risposta = Dialogs.askChoiceWithOptions(this, testi.getString("GrafoRete.sicuroDiVolerContinuare"), testi.getString("GrafoRete.sicuroDiVolerContinuareTitolo"), Dialogs.INPUT_TYPE, Dialogs.QUESTION_MESSAGE_TYPE);

			if (risposta == Dialogs.OK_RESULT) {
				close();
			}
		} else {
			close();
		}
	}

	/**
	 * Moves the floating panel by the mouse's movement since the last event, then clamps it.
	 * Example: panel at (100,50), press at local (5,5) gives start (105,55); a drag to local
	 * (15,8) gives end (115,58), so the panel moves by (10,3) to (110,53).
	 */
	final void dragBarMouseDragged(MouseEvent evt) {// GEN-FIRST:event_dragBarMouseDragged

		int xEvento = evt.getX() + jPanelControllo.getLocation().x;
		int yEvento = evt.getY() + jPanelControllo.getLocation().y;

		endPoint = new Point(xEvento, yEvento);
		jPanelControllo.setLocation(jPanelControllo.getLocation().x + endPoint.x - startPoint.x, jPanelControllo.getLocation().y + endPoint.y - startPoint.y);

		// Advancing startPoint makes each drag event apply only the movement since the previous
		// event.
		startPoint = endPoint;
		controllaPosizionePannelloControllo();

	}// GEN-LAST:event_dragBarMouseDragged

	/**
	 * Converts the press point to pannelloRete coordinates to match what dragBarMouseDragged
	 * computes.
	 */
	final void dragBarMousePressed(MouseEvent evt) {// GEN-FIRST:event_dragBarMousePressed

		int xEvento = evt.getX() + jPanelControllo.getLocation().x;
		int yEvento = evt.getY() + jPanelControllo.getLocation().y;

		startPoint = new Point(xEvento, yEvento);
	}// GEN-LAST:event_dragBarMousePressed


	void aggiornaLocalitaSenzaCoordinate() {

		pannelloControllo.aggiornaLocalitaSenzaCoordinate();

	}

	/**
	 * Switches to the overlaid layout: pannelloControllo takes its values from the docked panel,
	 * then the split divider is collapsed and hidden.
	 */
	void setVistaSovrapposta() {

		pannelloControllo.copiaValori(pannelloControllo2);

		jPanelAffiancato.setVisible(false);
		jPanelControllo.setVisible(true);

		// The position is saved only if it is not already 0, so calling this twice cannot
		// overwrite the stored position with the collapsed one.
		if (jSplitPane1.getDividerLocation() != 0) {
			dividerLocation = jSplitPane1.getDividerLocation();
		}

		jSplitPane1.setDividerLocation(0);

		jSplitPane1.setDividerSize(0);

		repaint();

	}

	/**
	 * Switches to the docked layout, giving pannelloControllo2 the floating panel's values and
	 * restoring the divider.
	 */
	void setVistaAffiancata() {

		pannelloControllo2.copiaValori(pannelloControllo);

		jPanelAffiancato.setVisible(true);
		jPanelControllo.setVisible(false);

		jSplitPane1.setDividerSize(5);

		// The divider returns to its saved position, but never to the left of the left component's
		// minimum width. Example: saved 350 with minimum 400 gives 400; if nothing was saved it
		// gives 400.
		jSplitPane1.setDividerLocation((dividerLocation != null) ? Math.max(jSplitPane1.getLeftComponent().getMinimumSize().width, dividerLocation) : jSplitPane1.getLeftComponent().getMinimumSize().width);
		jSplitPane1.repaint();
		repaint();
	}

	/**
	 * The floating panel's radio button is the source of truth for the current layout mode.
	 */
	boolean isVistaSovrapposta() {
		return pannelloControllo.jRadioButtonSovrapposto.isSelected();
	}

	private void caricaUltimoFileUsato()
	{
		// Creates the "GrafoRete2" map on first use so the lookup below cannot fail on a missing
		// map.
		if(TrenoMain.defaultData.mappe.get("GrafoRete2")==null) {
			TrenoMain.defaultData.mappe.put("GrafoRete2", new HashMap<>());
		}
		final String getUltimoFile = (String)TrenoMain.defaultData.mappe.get("GrafoRete2").getOrDefault("UltimoFile", null);
		if(getUltimoFile != null) {
			try {
				// Any exception while reopening the last file is swallowed, so an unreadable or
				// missing file does not stop the window from opening.
				infrastruttura.apriFile(getUltimoFile);
			}catch (Exception ex) {
				//Non faccio niente
			}
		}
	}
	@Override
	public void dataRefreshed(FiltroTreni filtro) {

		// Events are ignored while either control panel is saving.
		if(pannelloControllo.isSaving() || pannelloControllo2.isSaving()) return;

		if (pannelloControllo != null && pannelloControllo2 != null) {

			// Only a change to trains or to the network schedules a rebuild; the flag collapses a
			// burst of events into a single call to ricarica.
			if ((!filtro.treniModificati.isEmpty() || filtro.reteModificata) && !bloccoRefresh) {

				bloccoRefresh = true;

				SwingUtilities.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{

						// The flag is cleared before ricarica runs, so events raised during the
						// rebuild can schedule a new one.
						bloccoRefresh = false;

						ricarica();
					}
				});

			}
		}
	}

	/**
	 * Rebuilds the infrastructure layer from current data. The hidden control panel first takes
	 * the values of the visible one: a visible floating panel means the overlaid mode is active.
	 */
	final void ricarica() {
		
		if (jPanelControllo.isVisible()) {
			pannelloControllo2.copiaValori(pannelloControllo);
		} else {
			pannelloControllo.copiaValori(pannelloControllo2);
		}
		
		// Permitted location types and lines are copied before the old layer is discarded, so the
		// user's filters carry over to the new layer.
		HashSet<IDatiTipoDiLocalita> tipiLoc = new HashSet<>(infrastruttura.getTipiLocalitaPermessi());
		HashSet<Integer> lineePermesse = new HashSet<>(infrastruttura.getLineePermesse());
		
		// The old layer is removed under its reserved index before the replacement is added under
		// the same index.
		pannelloRete.rimuoviLayer(INDICE_LAYER_INFRASTRUTTURA);

		infrastruttura = new LayerInfrastruttura(interfacciaOrario, geografico, this);
		infrastruttura.setTipiLocalitaPermessi(tipiLoc);
		infrastruttura.setLineePermesse(lineePermesse);
		
		// Control updates are fired before the new layer is attached to the panel.
		pannelloControllo.fireAllUpdates();
		
		pannelloRete.aggiungiLayer(infrastruttura, INDICE_LAYER_INFRASTRUTTURA);
	}

	@Override
	public void aggiornaBottoneSalva() {
	}

	/**
	 * Finds the layer's index by equals, removes it from both the panel and the map, and lowers
	 * the shared maximum if the removed layer held it. Example: the removed layer reports 80 and
	 * the remaining maximum is 50; since 80 >= 50, every remaining layer gets 50. If no layers
	 * remain, the maximum is null and nothing is updated.
	 */
	void removeLayerUIC(LayerUIC405 layer) {
		Integer indice = null;
		Float getUltimaCapacitaMax = null;

		for (Integer i : mapLayerUIC405.keySet()) {
			if (mapLayerUIC405.get(i).equals(layer)) {
				getUltimaCapacitaMax = mapLayerUIC405.get(i).getCapacitaMax();
				indice = i;
				break;
			}
		}

		if (indice != null) {
			pannelloRete.rimuoviLayer(indice);
			mapLayerUIC405.remove(indice);
		}

		Float max = getMaxCapacitaUICCorrente();

		if (max != null && getUltimaCapacitaMax != null && getUltimaCapacitaMax >= max) {
			for (LayerUIC405 aux : mapLayerUIC405.values()) {
				aux.setCapacitaMax(getMaxCapacitaUICCorrente());
			}
		}

		repaint();
	}

	LayerColorato getLayerColorato() {
		return layerColorato;
	}

	@Override
	public void print()
	{
		new PrintPreviewFrame(trenoBase.trenoMain, pannelloRete, null, pannelloRete.getWidth(), pannelloRete.getHeight()).setVisible(true);
	}

	@Override
	public void save()
	{
		infrastruttura.salva(false);
	}

	@Override
	public void close()
	{
		// Settings are saved first, while the window and panels still hold their state; the
		// listener is removed so no events reach the window after dispose.
		salvaDati();
		trenoBase.trenoMain.removeTrenoEventListener(this);
		pannelloRete.close();
		TimetableFactory.isEditable(this);
		dispose();
	}

	private void caricaDati()
	{
		Map<String, Object> mappa = trenoBase.getDefaultData("GrafoRete2");

		WindowPlacement.restoreWindow(this, mappa);

		pannelloControllo.caricaDati(trenoBase, "GrafoRete2");
		pannelloControllo2.caricaDati(trenoBase, "GrafoRete2");

		// Overlaid mode is the default when no "Sovrapposto" value has been stored; both panels'
		// radio buttons are set so they agree.
		pannelloControllo.jRadioButtonSovrapposto.setSelected((Boolean) mappa.getOrDefault("Sovrapposto", true));

		if ((Boolean) mappa.getOrDefault("Sovrapposto", true)) {
			pannelloControllo.jRadioButtonSovrapposto.setSelected(true);
			pannelloControllo2.jRadioButtonSovrapposto.setSelected(true);
			setVistaSovrapposta();
		} else {
			pannelloControllo.jRadioButtonAffiancato.setSelected(true);
			pannelloControllo2.jRadioButtonAffiancato.setSelected(true);
			setVistaAffiancata();
		}
		
		try {
			// With no stored location it starts from (0,0), which the clamp then moves to (10,10).
			// A stored value that is not a Point throws and is reported with a stack trace.
			jPanelControllo.setLocation((Point) mappa.getOrDefault("LocationPannelloControllo", new Point()));
			controllaPosizionePannelloControllo();
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	private void salvaDati()
	{
		Map<String, Object> mappa = trenoBase.getDefaultData("GrafoRete2");
		WindowPlacement.saveWindowState(this, mappa);
		// Only the active control panel's settings are saved, since both panels store under the
		// same "GrafoRete2" key.
		if (pannelloControllo.jRadioButtonSovrapposto.isSelected()) {
			mappa.put("Sovrapposto", true);
			pannelloControllo.salvaDati(trenoBase, "GrafoRete2");
		} else {
			mappa.put("Sovrapposto", false);
			pannelloControllo2.salvaDati(trenoBase, "GrafoRete2");
		}
		
		mappa.put("LocationPannelloControllo", jPanelControllo.getLocation());
	}

	/**
	 * Clamps the floating panel inside pannelloRete minus the insets. The right and bottom edges
	 * are checked first, then the left and top, so the top-left edges win when the panel is larger
	 * than the area. Example: width 800, panel 400, x 450 gives 850 >= 790, so x becomes 390.
	 */
	private void controllaPosizionePannelloControllo() {
		if (jPanelControllo.getLocation().x + jPanelControllo.getWidth() >= pannelloRete.getWidth() - insetsDragPanel.right) {
			jPanelControllo.setLocation(pannelloRete.getWidth() - jPanelControllo.getWidth() - insetsDragPanel.right, jPanelControllo.getLocation().y);
		}
		if (jPanelControllo.getLocation().y + jPanelControllo.getHeight() >= pannelloRete.getHeight() - insetsDragPanel.bottom) {
			jPanelControllo.setLocation(jPanelControllo.getLocation().x, pannelloRete.getHeight() - jPanelControllo.getHeight() - insetsDragPanel.bottom);
		}
		if (jPanelControllo.getLocation().x < insetsDragPanel.left) {
			jPanelControllo.setLocation(insetsDragPanel.left, jPanelControllo.getLocation().y);
		}
		if (jPanelControllo.getLocation().y < insetsDragPanel.top) {
			jPanelControllo.setLocation(jPanelControllo.getLocation().x, insetsDragPanel.top);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void genericTrenoEvent(Class<?> classe, Object payload) {
		// Reacts only to TrenoFareListener events whose payload is a HashSet of arc ids; each id
		// must be a key in the network's arc map.
		if (classe.equals(TrenoFareListener.class) && payload != null && payload instanceof HashSet) {
			HashSet<Integer> idConvogli = (HashSet<Integer>) payload;

			HashSet<Integer> localita = new HashSet<>();

			// Collects both end locations of each arc, so the stations traversed are highlighted
			// together with the arcs.
			for (int idConvoglio : idConvogli) {
				DatiArco arco = interfacciaOrario.getRete().getMapArchi().get(idConvoglio);
				localita.add(arco.idLocalitaProvenienza);
				localita.add(arco.idLocalitaDestinazione);
			}

			infrastruttura.coloraArchiAttraversatiDaTreni(idConvogli);
			infrastruttura.coloraLocalitaAttraversateDaTreni(localita);
			// The back buffer is invalidated after recoloring so the next paint shows the new
			// colors.
			infrastruttura.invalidaBackBuffer();
		}
	}

	/**
	 * Builds a UIC405 layer with line widths taken from the floating panel's spinners, defaulting
	 * to 12 and 1 when a value cannot be read as a Float. The method returns null if an equal
	 * layer is already present.
	 */
	LayerUIC405 addLayerUIC(LayerUIC405Info infoLayerUIC, Map<Integer, Float> uiciPercorsi, Map<Integer, Integer> uiciPercorsiCapacitaMinuti, Set<Integer> sospesi, boolean usaVelMedia, int minuti, int senso) {
		double maxLineWidth = 12;

		try {
			maxLineWidth = new Double((Float) pannelloControllo.jSpinnerUICMaxLineWidth.getValue());
		} catch (Exception ex) {
		}
		double minLineWidth = 1;

		try {
			minLineWidth = new Double((Float) pannelloControllo.jSpinnerUICMinLineWidth.getValue());
		} catch (Exception ex) {
		}

		// The maximum is read before the new layer is added, so the comparison below detects
		// whether the new layer raises it.
		Float maxCapacitaCorrente = getMaxCapacitaUICCorrente();

		LayerUIC405 layer = new LayerUIC405(interfacciaOrario, infoLayerUIC, uiciPercorsi, uiciPercorsiCapacitaMinuti, sospesi, interfacciaOrario, geografico, minLineWidth, maxLineWidth, usaVelMedia, minuti, senso, maxCapacitaCorrente, this);

		if (layer.getCapacitaMax() != null && maxCapacitaCorrente != null && maxCapacitaCorrente < layer.getCapacitaMax()) {
			for (LayerUIC405 aux : mapLayerUIC405.values()) {
				aux.setCapacitaMax(layer.getCapacitaMax());
			}
		}

		if (addLayerUIC(layer)) {
			return layer;
		}

		return null;
	}

	/**
	 * Returns the largest non-null capacity over all UIC layers, or null when there are none.
	 * Example: 40, null and 75 give 75.
	 */
	Float getMaxCapacitaUICCorrente() {
		Float max = null;

		for (LayerUIC405 aux : mapLayerUIC405.values()) {
			if (aux.getCapacitaMax() != null && (max == null || max < aux.getCapacitaMax())) {
				max = aux.getCapacitaMax();
			}
		}

		return max;
	}

	/**
	 * Rejects duplicates by equals. The new index is one more than the highest index that is not
	 * reserved: if the panel reports 1, 2 and the three reserved indices, the set becomes {1, 2}
	 * and the new layer gets 3. The value 10 is used only when no other index remains.
	 */
	boolean addLayerUIC(LayerUIC405 layerDaAggiungere) {
		if (mapLayerUIC405.containsValue(layerDaAggiungere)) {
			return false;
		}

		Set<Integer> indiciLayer = new HashSet<>(pannelloRete.getIndiciLayer());
		indiciLayer.remove(INDICE_LAYER_LEGENDA);
		indiciLayer.remove(INDICE_LAYER_INFRASTRUTTURA);
		indiciLayer.remove(INDICE_LAYER_TITOLO);

		int indice = indiciLayer.isEmpty() ? 10 : Collections.max(indiciLayer) + 1;

		pannelloRete.aggiungiLayer(layerDaAggiungere, indice);
		mapLayerUIC405.put(indice, layerDaAggiungere);

		// After insertion every layer gets the overall maximum, so all UIC layers share one
		// capacity scale.
		if (getMaxCapacitaUICCorrente() != null) {
			for (LayerUIC405 aux : mapLayerUIC405.values()) {
				aux.setCapacitaMax(getMaxCapacitaUICCorrente());
			}
		}

		repaint();

		return true;
	}

	/**
	 * Both spinner updates are forwarded to every UIC layer, so existing layers pick up new line
	 * widths without being rebuilt.
	 */
	void updateMinSpessoreLinee(float min)
	{
		for (LayerUIC405 layer : mapLayerUIC405.values()) {
			layer.aggiornaSpessoreMinimo(min);
		}
	}

	void updateMaxSpessoreLinee(float max)
	{
		for (LayerUIC405 layer : mapLayerUIC405.values()) {
			layer.aggiornaSpessoreMassimo(max);
		}
	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
	protected javax.swing.JPanel dragBar;
	protected javax.swing.JPanel jPanelAffiancato;
	protected javax.swing.JPanel jPanelControllo;
	private javax.swing.JSplitPane jSplitPane1;
	protected PannelloControlloGrafoRete pannelloControllo;
	protected PannelloControlloGrafoRete pannelloControllo2;
	protected PannelloRete pannelloRete;
	// End of variables declaration//GEN-END:variables

		class TrenoAnimationDebug  extends java.util.TimerTask {
			double progr=0;
			boolean inv=false;
			int idArco;
			int id;
			java.util.Timer timer;
			java.awt.Toolkit toolkit;
			final GrafoRete grafoRete;

			TrenoAnimationDebug(GrafoRete grafoRete,int id,int idarco) {
				this.grafoRete=grafoRete;
				this.id=id;
				this.idArco=idarco;
				toolkit = java.awt.Toolkit.getDefaultToolkit();
				timer = new java.util.Timer();
				timer.schedule(this, 0, 5);  //subsequent rate
			}

			public void run() {
				// The progress moves by 10 per tick and turns back once it passes 3600, then again
				// at 0 or below, so it sweeps back and forth across the arc.
				progr+=inv?-10:10;
				if(progr>3600)inv=true;
				if(progr<=0)inv=false;
				// Called on the Timer's own thread, not the Swing event thread.
				grafoRete.infrastruttura.posizionaTrenoSuArco(id,idArco,(int)progr);
				grafoRete.pannelloRete.repaint();
			}
		}
}
