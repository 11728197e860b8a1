/*
 * Draws and edits one station's layout in a Swing panel: DatiBinario and DatiMarciapiede rows
 * stacked around a vertical centre line, Arco objects at the left and right borders, and the
 * itinerari that join an Arco to a binario or two Arco objects together. Mouse handlers set
 * oggettoSelezionato, dragging and mouseX/mouseY, renumber posizione values and write edits back
 * through interfacciaOrario.getRete(). aggiorna then rebuilds, in a fixed order, the quote (y
 * coordinates in pixels), label outlines, shapes and hit-test shapes kept in the map fields, and
 * paintComponent draws only from those caches. Labels must be measured before shapes are built,
 * because aggiornaEtichetteArchi widens distanzaArchiDaBordoLaterale, which sets the pixel width
 * every shape is scaled to.
 */
package com.cymelia.layoutStazione;

import com.google.common.collect.Sets;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.PlatformLookup;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiArcoLocalita;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiItinerarioDrittaBivio;
import com.cymelia.strutture.DatiItinerarioDrittaStazione;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiMarciapiede;
import com.cymelia.strutture.DatiTipoDiArco;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.font.GlyphVector;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import org.apache.commons.codec.digest.DigestUtils;

public class LayoutStazionePanel extends JPanel implements LayoutPanel
{
	/**
	 * Read by disegnaArco only while the "binariDefault" tab is selected; arcs are then filled
	 * with the colour from decidiColoreArco, cached on each Arco after its first computation.
	 */
	public  boolean             mostraColoreArchi       = false;
	/**
	 * When true, disegnaEtichettaArco also draws the label naming the località at the far end of
	 * each arc.
	 */
	public  boolean             mostraDestinazioneArchi = false;
	/**
	 * Chooses between the arc-name and the line-name label in disegnaEtichettaArco, and between
	 * the two lookups in debugNomeArco.
	 */
	public  boolean             mostraNomiArchi         = false;

	/**
	 * Most methods dereference this; aggiorna and calcolaQuoteArchi return early while it is null,
	 * so nothing is laid out until a località is loaded.
	 */
	protected  DatiLocalita       datiLocalitaCorrente            = null;
	/**
	 * Recorded on press for a binario or marciapiede; on release of a marciapiede it is compared
	 * with the new posizione to decide whether connections and shapes must be rebuilt.
	 */
	protected  Integer            posizioneOggettoSelezionato;
	/**
	 * Set on press to the arc's rank from posizioneArco and reset to null once an arc drop has
	 * been handled.
	 */
	protected  Integer            posizioneOriginariaArcoSelezionato = null;
	/**
	 * A TreeSet, so iteration (and therefore which binario claims a duplicate posizione first in
	 * calcolaQuoteBinariMarciapiedi) follows DatiBinario's own ordering.
	 */
	protected  Set<DatiBinario>   setDatiBinarioStazioneCorrente  = new TreeSet<>();
	protected  Set<DatiMarciapiede> setDatiMarciapiedeStazioneCorrente = new HashSet<>();
	protected  Map<String,IDatiTipoCodice> mapTipiCodice = new TreeMap<>();

	/**
	 * Keyed by idLocalita; used to find the località on the other end of an arc for tooltips,
	 * labels and direction texts.
	 */
	protected  Map<Integer,DatiLocalita> mapDatiLocalita = new HashMap<>();

	protected  ResourceBundle     testi;
	/**
	 * Selects which description variant is shown; its getID() is also the key into the binario
	 * signal-description maps.
	 */
	protected  IDatiTipoCodice    tipoCodice = null;
	/**
	 * Iterated by sistemaNomiBinario; it must be non-null before that method runs.
	 */
	protected  List<IDatiTipoCodice>     tipiCodice = null;

	/**
	 * These three are highlighted by paintComponent and disegnaArco only on the "binariDefault"
	 * tab with a table row selected; disegnaArco also compares them by identity to pick the
	 * incoming or outgoing arc shape.
	 */
	protected  Arco arcoEntranteBinarioPredefinito = null;
	protected  Arco arcoUscenteBinarioPredefinito  = null;
	protected  DatiBinario  binarioBinarioPredefinito    = null;


	/**
	 * Ad ogni idArco presente nel layout della località corrente, viene associato il relativo DatiArco.
	 */
	Map<Integer, DatiArco>                    mapDatiArcoCorrente          = new HashMap<>();
	/**
	 * Vengono raccolti tutti gli archi, sia sinistri sia destri, in un unico set
	 */
	Set<Arco>                                 setArcoCorrente              = new HashSet<>();
	/**
	 * Ad ogni idArco presente nel layout della località corrente, viene associato un DatiArcoLocalita.
	 */
	Map<Integer,DatiArcoLocalita>             mapDatiArcoLocalitaCorrente  = new HashMap<>();
	/**
	 * Pixel y of each binario's centre line; final because it also serves as the lock shared by
	 * calcolaQuoteBinariMarciapiedi and aggiornaMapShapeSelezioneOggetti.
	 */
	final Map<DatiBinario,Double>             mapDatiBinarioQuote          = new HashMap<>();
	/**
	 * Shapes are built around the origin and translated to (ascissaCentroStazione, quota) only
	 * when drawn, so a quota change alone does not require rebuilding them.
	 */
	Map<DatiBinario,Shape>                    mapDatiBinarioShape          = new HashMap<>();
	/**
	 * Etichette con le descrizioni dei binari della località corrente
	 */
	Map<DatiBinario,Shape>                    mapDatiBinarioEtichetta      = new HashMap<>();
	/**
	 * Etichette con le descrizioni dei segnali sinistri
	 */
	Map<DatiBinario,Shape>                    mapDatiBinarioEtichettaSx    = new HashMap<>();
	/**
	 * Etichette con le descrizioni dei segnali destri
	 */
	Map<DatiBinario,Shape>                    mapDatiBinarioEtichettaDx    = new HashMap<>();
	/**
	 * Offset of the name label from the binario centre: half the text width to the left and half
	 * the text height plus 8 pixels downward.
	 */
	Map<DatiBinario,Point2D.Double>           mapDatiBinarioOffsetEtichetta   = new HashMap<>();
	/**
	 * Posizione delle etichette dei segnali sinistri, relativa al centro del binario
	 */
	Map<DatiBinario,Point2D.Double>           mapDatiBinarioOffsetEtichettaSx = new HashMap<>();
	/**
	 * Offset of the right-signal label, centred horizontally on the right end of the binario and 5
	 * pixels above it.
	 */
	Map<DatiBinario,Point2D.Double>           mapDatiBinarioOffsetEtichettaDx = new HashMap<>();
	/**
	 * Measured text width and height of each binario name, used to size the label's hit rectangle.
	 */
	Map<DatiBinario,Dimension>                mapDatiBinarioDimensioniEtichetta= new HashMap<>();
	/**
	 * Pixel y of each marciapiede, produced together with the binario quote so the two never share
	 * a posizione.
	 */
	Map<DatiMarciapiede,Double>               mapDatiMarciapiedeQuote         = new HashMap<>();
	Map<DatiMarciapiede,Shape>                mapDatiMarciapiedeShape         = new HashMap<>();
	/**
	 * Border outline whose long sides are solid where a binario is linked and dashed otherwise;
	 * rebuilt on its own whenever links change.
	 */
	Map<DatiMarciapiede,Shape>                mapDatiMarciapiedeShapeBordo    = new HashMap<>();
	Map<DatiMarciapiede,Point2D.Double>       mapDatiMarciapiedeOffsetEtichetta= new HashMap<>();
	Map<DatiMarciapiede,Dimension>            mapDatiMarciapiedeDimensioniEtichetta= new HashMap<>();
	/**
	 * Values may be null when the referenced Arco or binario is missing; the keys also decide
	 * whether the arc popup menu is shown and feed ricalcolaDefaultPlatforms.
	 */
	Map<DatiItinerarioDrittaStazione,Shape>   mapDatiItinerariDrittaStazioneShape  = new HashMap<>();
	Map<DatiItinerarioDrittaBivio,Shape>      mapDatiItinerariDrittaBivioShape     = new HashMap<>();
	/**
	 * Pixel y of each Arco; final and filled by calcolaQuoteArchi, first from linked binari and
	 * then by interpolation.
	 */
	final Map<Arco,Double>                    mapArcoQuote                    = new HashMap<>();
	/**
	 * Arc label outlines are stored without position; the matching offset maps below place them
	 * relative to the arc anchor.
	 */
	Map<Arco,Shape>                           mapArcoEtichettaNomeLinea       = new HashMap<>();
	Map<Arco,Shape>                           mapArcoEtichettaNomeArco        = new HashMap<>();
	Map<Arco,Shape>                           mapArcoEtichettaLocalitaConnessa= new HashMap<>();
	Map<Arco,Point2D.Double>                  mapArcoOffsetEtichettaNomeArco      = new HashMap<>();
	Map<Arco,Point2D.Double>                  mapArcoOffsetEtichettaNomeLinea     = new HashMap<>();
	Map<Arco,Point2D.Double>                  mapArcoOffsetEtichettaLocalitaConnessa = new HashMap<>();
	/**
	 * Hit-test shapes mapped to the DatiBinario, DatiMarciapiede or Arco they select; rebuilt from
	 * scratch by aggiornaMapShapeSelezioneOggetti.
	 */
	Map<Shape,Object>                         mapShapeSelezioneOggetti        = new HashMap<>();
	/**
	 * Small handle circles at arc tips and binario ends; oggettoSelezionato(x,y) tests these
	 * before mapShapeSelezioneOggetti, so a press on a handle starts an itinerary drag instead of
	 * moving the object.
	 */
	Map<Shape,ItinerarioStazioneTrascinato>   mapShapeSelezioneItinerariDefault = new HashMap<>();
	/**
	 * Holds a DatiBinario, DatiMarciapiede, Arco or ItinerarioStazioneTrascinato; the drawing,
	 * dragging and popup code all branch on its runtime type.
	 */
	Object                                    oggettoSelezionato   = null;
	/**
	 * Null until aggiornaAscissaCentroStazione first runs; disegnaLineaCentroStazione skips
	 * drawing while it is null.
	 */
	Shape                                     shapeLineaCentroStazione;

	/**
	 * Set by every drag event and cleared at the end of formMouseReleased; while true, the
	 * selected object is drawn at the mouse instead of at its quota.
	 */
	boolean dragging = false;
	int     mouseX   = 0;
	int     mouseY   = 0;

	/**
	 * Null when built with the no-argument constructor, in which case testi also stays null.
	 */
	LayoutStazione parent = null;
	/**
	 * Half the panel width computed with integer division, so a width of 801 gives 400.0.
	 */
	protected double ascissaCentroStazione;
	private final InterfacciaOrario interfacciaOrario;
	/**
	 * Reset to 100 by aggiornaEtichetteArchi and then only increased, so it ends as the widest
	 * connected-località label plus its margin; it positions arcs and narrows the station area.
	 */
	private double distanzaArchiDaBordoLaterale      = 100.0;

	private JMenuItem jMenuItemDescrizioneSegnaleDxBinario;
	private JMenuItem jMenuItemDescrizioneSegnaleSxBinario;
	private JMenuItem jMenuItemEliminaBinario;
	private JMenuItem jMenuItemEliminaItinerario;
	private JMenuItem jMenuItemEliminaMarciapiede;
	private JMenuItem jMenuItemRinominaBinario;
	private JPopupMenu jPopupMenuArco;
	private JPopupMenu jPopupMenuBinario;
	private JPopupMenu jPopupMenuMarciapiede;


	/**
	 * Both parent and interfacciaOrario are null here, so the menu items keep the placeholder
	 * texts set in initComponents.
	 */
	public LayoutStazionePanel()
	{
		this(null,null);
	}

	/**
	 * testi must be read from parent before initComponents creates the menu items, since the items
	 * are relabelled right after.
	 */
	public LayoutStazionePanel(LayoutStazione parent, InterfacciaOrario interfacciaOrario)
	{
		this.parent = parent;
		this.interfacciaOrario = interfacciaOrario;
		if(parent!=null)
			testi = parent.testi;
		initComponents();

		if(testi!=null)
		{
			// Replaces the placeholder texts with localized ones; skipped entirely when no
			// ResourceBundle is available.
			jMenuItemRinominaBinario.setText(testi.getString("LayoutStazione.rinominaBinario"));
			jMenuItemDescrizioneSegnaleSxBinario.setText(testi.getString("LayoutStazione.impostaDescrizioneSegnaleSinistro"));
			jMenuItemDescrizioneSegnaleDxBinario.setText(testi.getString("LayoutStazione.impostaDescrizioneSegnaleDestro"));
			jMenuItemEliminaBinario.setText(testi.getString("LayoutStazione.cancellaBinario"));
			jMenuItemEliminaMarciapiede.setText(testi.getString("LayoutStazione.cancellaMarciapiede"));
			jMenuItemEliminaItinerario.setText(testi.getString("LayoutStazione.cancellaItinerario"));
		}
	}


	/**
	 * viene utilizzato per notificare all'orario le modifiche fatte a un DatiBinario
	 * @param binario
	 */
	void notificaBinarioModificato(DatiBinario binario)
	{
		// Hands the binario to the rete's eliminaBinario; this class makes the same call after
		// every kind of binario edit.
		interfacciaOrario.getRete().eliminaBinario(binario);
	}


	/**
	 * viene utilizzato per notificare all'orario le modifiche fatte a un DatiMarciapiede
	 * @param marciapiede
	 */
	void notificaMarciapiedeModificato(DatiMarciapiede marciapiede)
	{
		interfacciaOrario.getRete().eliminaMarciapiede(marciapiede);
	}


	/**
	 * Indica se sulle etichette degli archi vengono mostrati i nomi degli archi anziché quelli delle linee
	 * @return boolean
	 */
	@Override
	public boolean isMostraNomiArchi()
	{
		return mostraNomiArchi;
	}


	/**
	 * Descrive la direzione dell'arco rispetto alla località corrente, indicando la località che si trova al di là dell'arco
	 * @param arco arco di cui si vuole la descrizione della direzione
	 * @return la descrizione della direzione (entrante o uscente) con la località collegata
	 */
	String getDescrizioneDirezioneArco(DatiArco arco)
	{
		// Picks the endpoint that is not the current località: destination when it differs,
		// otherwise provenance. The description falls back to the id in parentheses; e.g. an arc
		// from località 5 to 7 seen from 5 describes 7 and uses the direzioneItinerarioUscente
		// text, because 5 is its provenance.
		String descrizione = null;

		if(datiLocalitaCorrente != null)
		{
			DatiLocalita localita = null;

			if(arco.idLocalitaDestinazione != datiLocalitaCorrente.idLocalita)
				localita = mapDatiLocalita.get(arco.idLocalitaDestinazione);

			else if(arco.idLocalitaProvenienza != datiLocalitaCorrente.idLocalita)
				localita = mapDatiLocalita.get(arco.idLocalitaProvenienza);

			// localita stays null when both endpoints equal the current località.
			descrizione = localita.getDescrizione(tipoCodice);

			if(descrizione==null)
				descrizione = "(" + localita.idLocalita + ")";
		}

		// An arc leaving the current località gets the outgoing text; every other arc gets the
		// incoming one.
		if(datiLocalitaCorrente.idLocalita == arco.idLocalitaProvenienza)
			return MessageFormat.format(testi.getString("LayoutStazione.direzioneItinerarioUscente"), descrizione);

		return MessageFormat.format(testi.getString("LayoutStazione.direzioneItinerarioEntrante"),descrizione);
	}


	/**
	 * Connette (o scollega) un marciapiede al binario sovrastante.
	 * @param marciapiede marciapiede da collegare al binario sovrastante
	 * @param collegato indica se fare un collegamento (<code>true</code>) o uno scollegamento (<code>false</code>)
	 */
	void connettiMarciapiedeSopra(DatiMarciapiede marciapiede, boolean collegato)
	{
		// Links or unlinks the binario exactly one slot above, i.e. with posizione one less; a
		// marciapiede at posizione 4 affects only a binario at 3. When no binario is there, only
		// the refresh steps below run.
		for(DatiBinario binario : setDatiBinarioStazioneCorrente)
			if(binario.posizione == marciapiede.posizione - 1)
			{
				// ok, collega
				binario.idMarciapiede = collegato? marciapiede.idMarciapiede: null;
			}

		// aggiorna le forme del marciapiede
		mapDatiMarciapiedeShapeBordo.put(marciapiede, creaShapeBordoMarciapiede(marciapiede));
		if(parent!=null) parent.datiMarciapiedeTableModel.fireTableDataChanged();
		notificaMarciapiedeModificato(marciapiede);

		repaint();
	}


	/**
	 * Connette (o scollega) un marciapiede al binario sottostante.
	 * @param marciapiede marciapiede da collegare al binario sottostante
	 * @param collegato indica se fare un collegamento (<code>true</code>) o uno scollegamento (<code>false</code>)
	 */
	void connettiMarciapiedeSotto(DatiMarciapiede marciapiede, boolean collegato)
	{
		// Mirror of connettiMarciapiedeSopra for the binario one slot below, posizione plus one.
		for(DatiBinario binario : setDatiBinarioStazioneCorrente)
			if(binario.posizione == marciapiede.posizione + 1)
			{
				// ok, collega
				binario.idMarciapiede = collegato? marciapiede.idMarciapiede: null;
			}

		// aggiorna le forme del marciapiede
		mapDatiMarciapiedeShapeBordo.put(marciapiede, creaShapeBordoMarciapiede(marciapiede));
		if(parent!=null) parent.datiMarciapiedeTableModel.fireTableDataChanged();
		notificaMarciapiedeModificato(marciapiede);

		repaint();
	}


	/**
	 * Builds three popup menus (binario, marciapiede, arc) and registers the item, mouse, motion
	 * and component listener objects, each constructed with this panel.
	 */
	private void initComponents()
	{
		jPopupMenuBinario = new JPopupMenu();
		jMenuItemRinominaBinario = new JMenuItem();
		jMenuItemDescrizioneSegnaleSxBinario = new JMenuItem();
		jMenuItemDescrizioneSegnaleDxBinario = new JMenuItem();
		jMenuItemEliminaBinario = new JMenuItem();
		jPopupMenuMarciapiede = new JPopupMenu();
		jMenuItemEliminaMarciapiede = new JMenuItem();
		jPopupMenuArco = new JPopupMenu();
		jMenuItemEliminaItinerario = new JMenuItem();

		// Placeholder texts, replaced in the constructor when a ResourceBundle is available.
		jMenuItemRinominaBinario.setText("jMenuItem2");
		jMenuItemRinominaBinario.addActionListener(new LayoutStazionePanelClosure(this));
		jPopupMenuBinario.add(jMenuItemRinominaBinario);

		jMenuItemDescrizioneSegnaleSxBinario.setText("jMenuItem5");
		jMenuItemDescrizioneSegnaleSxBinario.addActionListener(new LayoutStazionePanelClosure2(this));
		jPopupMenuBinario.add(jMenuItemDescrizioneSegnaleSxBinario);

		jMenuItemDescrizioneSegnaleDxBinario.setText("jMenuItem6");
		jMenuItemDescrizioneSegnaleDxBinario.addActionListener(new LayoutStazionePanelClosure3(this));
		jPopupMenuBinario.add(jMenuItemDescrizioneSegnaleDxBinario);

		jMenuItemEliminaBinario.setText("jMenuItem2");
		jMenuItemEliminaBinario.addActionListener(new LayoutStazionePanelClosure4(this));
		jPopupMenuBinario.add(jMenuItemEliminaBinario);

		jMenuItemEliminaMarciapiede.setText("jMenuItem4");
		jMenuItemEliminaMarciapiede.addActionListener(new LayoutStazionePanelClosure5(this));
		jPopupMenuMarciapiede.add(jMenuItemEliminaMarciapiede);

		jMenuItemEliminaItinerario.setText("jMenuItem1");
		jMenuItemEliminaItinerario.addActionListener(new LayoutStazionePanelClosure6(this));
		jPopupMenuArco.add(jMenuItemEliminaItinerario);

		addMouseMotionListener(new LayoutStazionePanelClosure7(this));
		addMouseListener(new LayoutStazionePanelClosure8(this));
		addComponentListener(new LayoutStazionePanelClosure9(this));

		// Two zero-to-unbounded gaps give the panel a preferred size of 400 by 300 pixels that can
		// grow freely.
		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGap(0, 400, Short.MAX_VALUE)
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGap(0, 300, Short.MAX_VALUE)
		);
	}


	/**
	 * Stores the press point, hit-tests it, and records the starting slot of the hit object for
	 * comparison at release.
	 */
	final void formMousePressed(MouseEvent evt)
	{
		mouseX = evt.getX();
		mouseY = evt.getY();

		// identifica l'oggetto sotto il puntatore se è presente
		oggettoSelezionato = oggettoSelezionato(evt.getX(),evt.getY());

		// For an Arco only posizioneOriginariaArcoSelezionato is set; posizioneOggettoSelezionato
		// keeps its previous value in that case.
		if(oggettoSelezionato instanceof DatiBinario)
			posizioneOggettoSelezionato = ((DatiBinario)oggettoSelezionato).posizione;

		else if(oggettoSelezionato instanceof DatiMarciapiede)
			posizioneOggettoSelezionato = ((DatiMarciapiede)oggettoSelezionato).posizione;

		else if(oggettoSelezionato instanceof Arco)
			posizioneOriginariaArcoSelezionato = posizioneArco((Arco) oggettoSelezionato);

		else
			posizioneOggettoSelezionato = null;

		// evidenzia il corrispondente oggetto nella tabella
		if(parent != null && oggettoSelezionato != null)
		{
			// Only binari and marciapiedi have table rows, so arcs and itinerary handles leave the
			// tables untouched.
			if(oggettoSelezionato instanceof DatiBinario)
				parent.setBinarioSelezionatoInTabella((DatiBinario) oggettoSelezionato);

			else if(oggettoSelezionato instanceof DatiMarciapiede)
				parent.setMarciapiedeSelezionatoInTabella((DatiMarciapiede) oggettoSelezionato);
		}

		repaint();
	}


	/**
	 * The order matters: quote first (calcolaQuoteArchi also lays out binari and marciapiedi),
	 * then arc labels, which fix distanzaArchiDaBordoLaterale and so the station width used by
	 * every shape; the centre abscissa, shapes and binario labels follow, and hit shapes come last
	 * since they read the quote and label sizes.
	 */
	void aggiorna()
	{
		if(datiLocalitaCorrente == null)
			return;

		calcolaQuoteArchi(setArcoCorrente, setDatiBinarioStazioneCorrente, mapArcoQuote, mapDatiBinarioQuote);
		aggiornaEtichetteArchi();
		aggiornaAscissaCentroStazione();
		aggiornaShapeBinari();
		aggiornaEtichetteBinari();
		aggiornaShapeMarciapiedi();
		aggiornaShapeItinerari();
		aggiornaMapShapeSelezioneOggetti();

		repaint();
	}


	/**
	 * Identifica l'oggetto Arco a partire da un idArco
	 * @param idArco
	 * @return arco
	 */
	Arco getArcoDaIdArco(int idArco)
	{
		// One Arco can stand for several idArco values, so the test goes through contieneIdArco;
		// returns null when no arc of the current layout matches.
		for(Arco arco : setArcoCorrente)
			if(arco.contieneIdArco(idArco))
				return arco;

		return null;
	}


	/**
	 * Linear scan over the current station's binari; null when the id is not among them.
	 */
	DatiBinario getBinarioDaIdBinario(int idBinario)
	{
		// cerca fra i binari della stazione
		for(DatiBinario binario : setDatiBinarioStazioneCorrente)
			if(binario.idBinario == idBinario)
				return binario;

		return null;
	}


	/**
	 * Linear scan over the current station's marciapiedi; null when the id is not among them.
	 */
	DatiMarciapiede getMarciapiedeDaIdMarciapiede(int idMarciapiede)
	{
		// cerca fra i marciapiedi della stazione
		for(DatiMarciapiede marciapiede : setDatiMarciapiedeStazioneCorrente)
			if(marciapiede.idMarciapiede == idMarciapiede)
				return marciapiede;

		return null;
	}


	/**
	 * Quote, shapes and hit areas all depend on getWidth and getHeight, so any resize triggers a
	 * full recompute.
	 */
	final void formComponentResized(ComponentEvent evt)
	{
		aggiorna();
	}

	/**
	 * Applies a drag only when a drag actually happened; the local variables shadow the field so
	 * the field can be cleared before recomputing, which stops itinerary shapes and drawing from
	 * following the mouse. A plain click skips to the popup logic.
	 */
	final void formMouseReleased(MouseEvent evt)
	{
		// se c'era un oggetto selezionato
		if(dragging && oggettoSelezionato != null)
		{
			// The binario's posizione was already renumbered during the drag, so release only
			// recomputes quote and reconnects marciapiedi.
			if(oggettoSelezionato instanceof DatiBinario)
			{
				DatiBinario oggettoSelezionato = (DatiBinario) this.oggettoSelezionato;
				this.oggettoSelezionato = null;

				calcolaQuoteBinariMarciapiedi();
				aggiornaConnessioniBinariMarciapiedi(oggettoSelezionato);
			}

				else if(oggettoSelezionato instanceof DatiMarciapiede)
				{
					// A marciapiede drop rewires links and shapes only when it actually moved to
					// another slot.
					DatiMarciapiede oggettoSelezionato = (DatiMarciapiede) this.oggettoSelezionato;
					this.oggettoSelezionato = null;

					calcolaQuoteBinariMarciapiedi();

					// Compares the boxed starting slot with the new int posizione by unboxing.
					if(posizioneOggettoSelezionato != oggettoSelezionato.posizione)
					{
						aggiornaConnessioniBinariMarciapiedi(oggettoSelezionato);
						aggiornaShapeMarciapiedi();
					}

					if(parent != null)
					{
						parent.aggiornaTabellaDatiMarciapiede();
						// Re-sorts the table list by its natural ordering, since the reload may
						// leave it in the old order.
						Collections.sort(parent.datiMarciapiedeTableModel.listaDatiMarciapiede);
						parent.setMarciapiedeSelezionatoInTabella(oggettoSelezionato);
					}
				}

					else if(oggettoSelezionato instanceof Arco)
					{
						Arco oggettoSelezionato = (Arco) this.oggettoSelezionato;

						// aggiorna lato stazione e posizione degli archi modificati
						impostaDatiArcoLocalitaDaPosizione(oggettoSelezionato, evt.getX(), evt.getY());

						// Cleared only after impostaDatiArcoLocalitaDaPosizione has written the
						// new lato and posizione, so calcolaQuoteArchi below lays out the arc in
						// its new place.
						this.oggettoSelezionato = null;

						// After the arc quote, the hit shapes, itinerary paths and labels are
						// rebuilt since all of them depend on arc positions and sides.
						calcolaQuoteArchi(setArcoCorrente, setDatiBinarioStazioneCorrente, mapArcoQuote, mapDatiBinarioQuote);

						isArcoSopra(oggettoSelezionato);
						aggiornaMapShapeSelezioneOggetti();
						aggiornaShapeItinerari();
						aggiornaEtichetteArchi();
						repaint();
						posizioneOriginariaArcoSelezionato = null;
					}

						else if(oggettoSelezionato instanceof ItinerarioStazioneTrascinato)
						{
							// An itinerary drag started on a handle; the drop point is hit-tested
							// again to find what it was dropped on.
							ItinerarioStazioneTrascinato oggettoSelezionato = (ItinerarioStazioneTrascinato) this.oggettoSelezionato;
							this.oggettoSelezionato = null;

							// trova se c'era qualcosa alla fine del trascinamento
							Object altroOggetto =  oggettoSelezionato(evt.getX(),evt.getY()); // null se non c'era nulla

							// modifica temporaneamente l'altroOggetto, in modo da valorizzare solo o un arco o un binario
							if(altroOggetto != null && altroOggetto instanceof ItinerarioStazioneTrascinato)
							{
								// A drop on another handle is reduced to that handle's a field
								// when non-null, otherwise its db field, so the instanceof checks
								// below can match.
								ItinerarioStazioneTrascinato trascinato = (ItinerarioStazioneTrascinato) altroOggetto;
								if(trascinato.a!= null)
									altroOggetto = trascinato.a;
								else
								if(trascinato.db!= null)
									altroOggetto = trascinato.db;
							}

							// se risulta essere collegato con un arco
							if(oggettoSelezionato.a != null)
							{
								// se non c'era nulla, esci
								if(altroOggetto == null)
								{
									// Dropping an arc handle on empty space creates nothing.
									repaint();
									return;
								}

								// se l'altro capo era collegato a un binario
								else if(altroOggetto instanceof DatiBinario)
								{
									DatiBinario binario = (DatiBinario) altroOggetto;

									// Arc handle dropped on a binario: creates a station itinerary
									// from all ids grouped in the arc to that binario.
									interfacciaOrario.getRete().creaItinerarioStazione(datiLocalitaCorrente.idLocalita, oggettoSelezionato.a.getArchi(), binario.idBinario);
								}

								else if(altroOggetto instanceof Arco)
								{
									Arco arco = (Arco) altroOggetto;

									// distingue gli archi entranti da quelli uscenti
									Map<Integer, DatiArco> mappaDatiArco = interfacciaOrario.getRete().getMappaDatiArco();
									// Arc handle dropped on another arc: the ids of both arcs are
									// split by direction and passed to impostaItinerariBivio.
									Set<Integer> idArcoDestinazione = new HashSet<>();
									Set<Integer> idArcoProvenienza = new HashSet<>();

									for(DatiArcoLocalita localita : Sets.union(oggettoSelezionato.a.setDAL, arco.setDAL))
									{
										// An id whose DatiArco ends at the current località goes
										// to idArcoDestinazione, any other to idArcoProvenienza;
										// e.g. arc 12 arriving here and arc 15 leaving give {12}
										// and {15}.
										if(mappaDatiArco.get(localita.idArco).idLocalitaDestinazione == datiLocalitaCorrente.idLocalita)
											idArcoDestinazione.add(localita.idArco);
										else
											idArcoProvenienza.add(localita.idArco);
									}

									interfacciaOrario.getRete().impostaItinerariBivio(datiLocalitaCorrente.idLocalita, idArcoDestinazione, idArcoProvenienza);
								}
							}


							// se risulta essere collegato con un binario
							else if(oggettoSelezionato.db != null)
							{
								// se non c'era un arco, esci
								if(altroOggetto == null || !(altroOggetto instanceof Arco))
								{
									// A drag from a binario end only creates something when
									// dropped on an arc.
									repaint();
									return;
								}

								Arco arco = (Arco) altroOggetto;

								// Creates the station itinerary from the target arc's ids to the
								// binario the drag started from.
								interfacciaOrario.getRete().creaItinerarioStazione(datiLocalitaCorrente.idLocalita, arco.getArchi(), oggettoSelezionato.db.idBinario);
							}
						}
		}

		// Cleared after the drop branches, which read it, and before the popup check.
		dragging = false;

		// se ho fatto un click destro, mostra il corrispondente menu
		if(evt.getButton() == MouseEvent.BUTTON3 && oggettoSelezionato != null)
		{
			// Uses the field, which the drop branches above have cleared, so after a completed
			// drag no menu appears; a plain right click on an object shows its menu.
			if(oggettoSelezionato instanceof DatiBinario)
				jPopupMenuBinario.show(this, evt.getX(), evt.getY());
			else if(oggettoSelezionato instanceof DatiMarciapiede)
				jPopupMenuMarciapiede.show(this, evt.getX(), evt.getY());
			else if(oggettoSelezionato instanceof Arco)
			{
				// The arc menu offers only itinerary deletion, so it is shown only when some
				// cached itinerary shape key references one of this arc's ids.
				Arco oggettoSelezionatoArco = (Arco) oggettoSelezionato;

				// controlla se l'itinerario è realmente definito
				boolean acceso = false;
				// Scans the keys left by the last aggiornaShapeItinerari call, both station and
				// junction kinds.
				for(DatiItinerarioDrittaStazione iter1 : mapDatiItinerariDrittaStazioneShape.keySet())
					for(DatiArcoLocalita dal : oggettoSelezionatoArco.setDAL)
						if(iter1.idArco == dal.idArco)
							acceso = true;

				for(DatiItinerarioDrittaBivio iter2 : mapDatiItinerariDrittaBivioShape.keySet())
					for(DatiArcoLocalita dal : oggettoSelezionatoArco.setDAL)
						if(iter2.idArcoIngresso == dal.idArco || iter2.idArcoUscita == dal.idArco)
							acceso = true;

				// When no itinerary touches the arc, the right click shows nothing.
				if(acceso)
					jPopupMenuArco.show(this, evt.getX(), evt.getY());
			}
		}
	}


	/**
	 * Marks a drag and tracks the mouse; binari and marciapiedi are renumbered live so neighbours
	 * shift as the object passes them, while an arc only has its labels refreshed until the drop.
	 */
	final void formMouseDragged(MouseEvent evt)
	{
		dragging = true;
		mouseX   = evt.getX();
		mouseY   = evt.getY();

		// se sei sopra a un oggetto, allora stai muovendo questo oggetto
		if(oggettoSelezionato != null)
		{
			// aggiornaPosizioneBinariMarciapiedi reassigns every posizione by quota order and
			// already calls aggiorna; the table reload shows the new numbers.
			if(oggettoSelezionato instanceof DatiBinario)
			{
				aggiornaPosizioneBinariMarciapiedi((DatiBinario)oggettoSelezionato,mouseX,mouseY);
				if(parent != null)
					parent.aggiornaTabellaDatiBinario();
			}
			else
				if(oggettoSelezionato instanceof DatiMarciapiede)
				{
					aggiornaPosizioneBinariMarciapiedi((DatiMarciapiede)oggettoSelezionato,mouseX,mouseY);
					if(parent != null)
						parent.aggiornaTabellaDatiMarciapiede();
				}
			// se trascini un arco dall'altro lato della stazione, aggiornane le etichette
			else
				if(oggettoSelezionato instanceof Arco)
				{
					Arco oggettoSelezionatoArco = (Arco) oggettoSelezionato;
					// Which side of the centre line the mouse is on; an arc exactly on the line
					// counts as right.
					DatiArcoLocalita.LatoStazione latoStazioneRiferimento =
							mouseX< ascissaCentroStazione?
									DatiArcoLocalita.LatoStazione.S:
									DatiArcoLocalita.LatoStazione.D;

					// Labels are rebuilt only when the pointer crosses to the other side from the
					// arc's stored lato.
					if(latoStazioneRiferimento != oggettoSelezionatoArco.getLato())
					{
						aggiornaEtichetteArco(oggettoSelezionatoArco);
					}
				}
		}

		// Recomputes everything so the dragged object and its itineraries follow the mouse on the
		// next paint.
		aggiorna();
	}


	@Override
	public Map<Integer, DatiArco> getMapDatiArcoCorrente()
	{
		// Returns the live map, not a copy.
		return mapDatiArcoCorrente;
	}

	@Override
	public LayoutStazioneBivio getLayoutPanelParent()
	{
		// Returns the same parent as getLayoutPanelParentJFrame, typed as LayoutStazioneBivio.
		return parent;
	}

	@Override
	public JFrame getLayoutPanelParentJFrame()
	{
		return parent;
	}

	@Override
	public ResourceBundle getTesti()
	{
		return testi;
	}
	@Override
	public Map<Integer, DatiLocalita> getMapDatiLocalita()
	{
		return mapDatiLocalita;
	}

	@Override
	public void fireLocalitaCorrenteModificata()
	{
	}

	/**
	 * Opens the rename dialog only when a binario is selected; the dialog is built on parent with
	 * the current texts.
	 */
	final void jMenuItemRinominaBinarioActionPerformed(ActionEvent evt)
	{
		if(oggettoSelezionato == null)
			return;

		if(!(oggettoSelezionato instanceof DatiBinario))
			return;

		JDialogRinominaBinario dialog = new JDialogRinominaBinario(parent, true, testi);
		dialog.setVisible(true);
	}


	/**
	 * Completa le descrizioni mancanti del binario per i vari tipi di codice.
	 * Se nessuna descrizione è presente, usa l'idBinario fra parentesi; altrimenti copia la prima descrizione trovata
	 * @param binario binario di cui sistemare i nomi
	 */
	void sistemaNomiBinario(DatiBinario binario)
	{
		// Three cases over tipiCodice: all descriptions missing, each type gets the id in
		// parentheses, e.g. "(7)"; all present, nothing changes; some missing, each gap gets the
		// first non-null description in list order, so {A:null, B:"II", C:null} becomes all "II".
		boolean tuttiVuoti = true;
		boolean tuttiPieni = true;

		for(IDatiTipoCodice tipo : tipiCodice)
		{
			if(binario.mappaDescrizioniBinario.get(tipo.getID()) == null)
				tuttiPieni = false;
			else
				tuttiVuoti = false;
		}

		if(tuttiVuoti)
		{
			String nome = "(" + binario.idBinario + ")";
			for(IDatiTipoCodice tipo : tipiCodice)
				binario.mappaDescrizioniBinario.put(tipo.getID(), nome);

			return;
		}
		if(tuttiPieni)
			return;


		// Takes the first non-null description in tipiCodice order; at least one exists because
		// the all-empty case returned above.
		String nome = null;
		for(IDatiTipoCodice tipo : tipiCodice)
		{
			nome = binario.mappaDescrizioniBinario.get(tipo.getID());
			if(nome != null)
				break;
		}

		for(IDatiTipoCodice tipo : tipiCodice)
			if(binario.mappaDescrizioniBinario.get(tipo.getID()) == null)
				binario.mappaDescrizioniBinario.put(tipo.getID(), nome);
	}


	/**
	 * Renames the selected binario for the current tipoCodice only, then rebuilds its label so
	 * text width and offset match the new text.
	 */
	void rinominaBinario(String descrizione)
	{
		if(oggettoSelezionato == null)
			return;

		if(!(oggettoSelezionato instanceof DatiBinario))
			return;

		DatiBinario binario = (DatiBinario) oggettoSelezionato;
		binario.setDescrizione(tipoCodice, descrizione);

		aggiornaEtichettaBinario(binario , true);

		if(parent != null)
			parent.aggiornaTabellaDatiBinario();

		interfacciaOrario.getRete().eliminaBinario(binario);
		repaint();
	}


	/**
	 * Ricalcola i binari predefiniti a partire dagli itinerari di dritta stazione
	 */
	void ricalcolaDefaultPlatforms()
	{
		// Seeds the platform lookup of the current località from every station itinerary;
		// parent.caricando is true for the duration of the loop.
		parent.caricando = true;

		PlatformLookup platforms = interfacciaOrario.getRete().getPlatformLookup(datiLocalitaCorrente.idLocalita);

		for(DatiItinerarioDrittaStazione iter : mapDatiItinerariDrittaStazioneShape.keySet())
		{
			// Assumes every itinerary's arc is in setArcoCorrente; getArcoDaIdArco returns null
			// otherwise.
			Arco ingresso = getArcoDaIdArco(iter.idArco);

			for(DatiArcoLocalita daIngresso : ingresso.setDAL)
			{
				DatiArco arcoIngresso = mapDatiArcoCorrente.get(daIngresso.idArco);

				// arco entrante con lato stazione definito
				if(arcoIngresso.idLocalitaDestinazione == datiLocalitaCorrente.idLocalita
				   && daIngresso.lato != DatiArcoLocalita.LatoStazione.X)
				{
					// Entries are added only for ids whose lato is S or D; an X (undetermined
					// side) id contributes nothing.
					platforms.aggiungiVoce(arcoIngresso.idArco, null, "AN");
					platforms.addTime(arcoIngresso.idArco, null, "AN", 1, iter.idBinarioStazione);
				}

				// arco uscente con lato stazione definito
				if(arcoIngresso.idLocalitaProvenienza == datiLocalitaCorrente.idLocalita
				   && daIngresso.lato != DatiArcoLocalita.LatoStazione.X)
				{
					platforms.aggiungiVoce(null, arcoIngresso.idArco, "PN");
					platforms.addTime(null, arcoIngresso.idArco, "PN", 1, iter.idBinarioStazione);
				}

				// crea le coppie entrante-uscente che usano lo stesso binario da lati opposti
				if(arcoIngresso.idLocalitaDestinazione == datiLocalitaCorrente.idLocalita)
					for(DatiItinerarioDrittaStazione itera2 : mapDatiItinerariDrittaStazioneShape.keySet())
						for(DatiArcoLocalita daUscita : getArcoDaIdArco(itera2.idArco).setDAL)
						{
							DatiArco arcoUscita = mapDatiArcoCorrente.get(daUscita.idArco);

							// Both lati must be defined and different, so two ids on the same side
							// never form a pair.
							if(arcoUscita.idLocalitaProvenienza == datiLocalitaCorrente.idLocalita
							   && iter.idBinarioStazione == itera2.idBinarioStazione
							   && daIngresso.lato != DatiArcoLocalita.LatoStazione.X
							   && daUscita.lato != DatiArcoLocalita.LatoStazione.X
							   && daIngresso.lato != daUscita.lato)
							{
								platforms.aggiungiVoce(arcoIngresso.idArco, arcoUscita.idArco, "");
								platforms.aggiungiVoce(arcoIngresso.idArco, arcoUscita.idArco, "TN");
								platforms.aggiungiVoce(arcoIngresso.idArco, arcoUscita.idArco, "FN");
								platforms.addTime(arcoIngresso.idArco, arcoUscita.idArco, "", 1, iter.idBinarioStazione);
							}
						}
			}
		}
		// Reset only here, so an exception inside the loop leaves it true.
		parent.caricando = false;
	}


	/**
	 * An empty or blank text ends with no key for this tipoCodice, which hides the label in
	 * disegnaEtichettaSxBinario; the signal circle in creaShapeBinario stays while any tipo still
	 * has text. The label itself is rebuilt only at the next aggiorna.
	 */
	void impostaDescrizioneSegnaleSxBinario(String testo)
	{
		if(oggettoSelezionato == null)
			return;

		if(!(oggettoSelezionato instanceof DatiBinario))
			return;

		DatiBinario binario = (DatiBinario) oggettoSelezionato;

		// The put comes first so a non-blank text replaces any previous one; the remove below then
		// undoes it for blank input.
		binario.mappaDescrizioniSegnaleSx.put(tipoCodice.getID(), testo);

		if(testo == null || testo.trim().isEmpty())
			binario.mappaDescrizioniSegnaleSx.remove(tipoCodice.getID());

		interfacciaOrario.getRete().eliminaBinario(binario);
	}


	/**
	 * Right-signal twin of impostaDescrizioneSegnaleSxBinario, with the same put-then-remove rule
	 * for blank text.
	 */
	void impostaDescrizioneSegnaleDxBinario(String testo)
	{
		if(oggettoSelezionato == null)
			return;

		if(!(oggettoSelezionato instanceof DatiBinario))
			return;

		DatiBinario binario = (DatiBinario) oggettoSelezionato;

		binario.mappaDescrizioniSegnaleDx.put(tipoCodice.getID(), testo);

		if(testo == null || testo.trim().isEmpty())
			binario.mappaDescrizioniSegnaleDx.remove(tipoCodice.getID());

		interfacciaOrario.getRete().eliminaBinario(binario);
	}


	/**
	 * Returns null unless the selection is a binario; otherwise its description for the current
	 * tipoCodice.
	 */
	String getNomeBinarioCorrente()
	{
		if(oggettoSelezionato == null)
			return null;

		if(!(oggettoSelezionato instanceof DatiBinario))
			return null;

		DatiBinario binario = (DatiBinario) oggettoSelezionato;

		return binario.getDescrizione(tipoCodice);
	}


	/**
	 * Returns null unless the selection is a binario; otherwise its left-signal text for the
	 * current tipoCodice, which may itself be absent.
	 */
	String getDescrizioneSegnaleSxBinarioCorrente()
	{
		if(oggettoSelezionato == null)
			return null;

		if(!(oggettoSelezionato instanceof DatiBinario))
			return null;

		DatiBinario binario = (DatiBinario) oggettoSelezionato;

		return binario.mappaDescrizioniSegnaleSx.get(tipoCodice.getID());
	}


	/**
	 * Returns null unless the selection is a binario; otherwise its right-signal text for the
	 * current tipoCodice.
	 */
	String getDescrizioneSegnaleDxBinarioCorrente()
	{
		if(oggettoSelezionato == null)
			return null;

		if(!(oggettoSelezionato instanceof DatiBinario))
			return null;

		DatiBinario binario = (DatiBinario) oggettoSelezionato;

		return binario.mappaDescrizioniSegnaleDx.get(tipoCodice.getID());
	}


	/**
	 * Opens the left-signal dialog on parent without checking the selection.
	 */
	final void jMenuItemDescrizioneSegnaleSxBinarioActionPerformed(ActionEvent evt)
	{
		JDialogDescrizioneSegnaleSxBinario dialog = new JDialogDescrizioneSegnaleSxBinario(parent, true, testi);
		dialog.setVisible(true);
	}


	/**
	 * Opens the right-signal dialog on parent without checking the selection.
	 */
	final void jMenuItemDescrizioneSegnaleDxBinarioActionPerformed(ActionEvent evt)
	{
		JDialogDescrizioneSegnaleDxBinario dialog = new JDialogDescrizioneSegnaleDxBinario(parent, true, testi);
		dialog.setVisible(true);
	}


	/**
	 * Acts only when the current selection is a binario.
	 */
	final void jMenuItemEliminaBinarioActionPerformed(ActionEvent evt)
	{
		if(oggettoSelezionato == null)
			return;

		if(oggettoSelezionato instanceof DatiBinario)
			cancellaBinario((DatiBinario)oggettoSelezionato);
	}


	/**
	 * Acts only when the current selection is a marciapiede.
	 */
	final void jMenuItemEliminaMarciapiedeActionPerformed(ActionEvent evt)
	{
		if(oggettoSelezionato == null)
			return;

		if(oggettoSelezionato instanceof DatiMarciapiede)
			cancellaMarciapiede((DatiMarciapiede)oggettoSelezionato);
	}


	/**
	 * Scrivi un tooltip per indicare all'utente quale è la destinazione dell'arco
	 * @param evt
	 */
	final void formMouseMoved(MouseEvent evt)
	{
		// Builds an HTML tooltip only for arcs: a direction line (bidirectional for FSB, otherwise
		// incoming when the arc ends here) and a line naming the connected località; anything else
		// clears it.
		Object oggetto = oggettoSelezionato(evt.getX(), evt.getY());

		if(oggetto == null)
			setToolTipText(null);
		else if (oggetto instanceof Arco)
			{
				Arco arco = (Arco) oggetto;

				DatiArco datiArco = interfacciaOrario.getRete().getMappaDatiArco().get(arco.getDatiArcoLocalita().idArco);

				String testo = "<html><b>" + testi.getString("LayoutStazione.direzione") + "</b>: ";
				// The first else belongs to the inner direction test and the second to the FSB
				// test.
				if(arco.tipo!= DatiTipoDiArco.TipoDiArco.FSB)
					if(datiArco.idLocalitaDestinazione == datiLocalitaCorrente.idLocalita)
						testo += testi.getString("LayoutStazione.entrante");
					else
						testo += testi.getString("LayoutStazione.uscente");

				else
					testo += testi.getString("LayoutStazione.bidirezionale");

				testo += "<br><b>";

				if (datiLocalitaCorrente != null)
					{
						DatiLocalita localitaConnessa = null;

						if (datiArco.idLocalitaDestinazione != datiLocalitaCorrente.idLocalita)
							localitaConnessa = mapDatiLocalita.get(datiArco.idLocalitaDestinazione);

						else if (datiArco.idLocalitaProvenienza != datiLocalitaCorrente.idLocalita)
							     localitaConnessa = mapDatiLocalita.get(datiArco.idLocalitaProvenienza);

						// The second line is omitted when the connected località is not in
						// mapDatiLocalita; a missing description shows as an empty name.
						if(localitaConnessa != null)
						{
							String descrizione;
							descrizione = localitaConnessa.getDescrizione(tipoCodice);
							if(descrizione == null)
								descrizione = "";
							if(arco.tipo != DatiTipoDiArco.TipoDiArco.FSB)
								if(datiArco.idLocalitaDestinazione == datiLocalitaCorrente.idLocalita)
								{
									testo += testi.getString("LayoutStazione.localitaDiProvenienza") + "</b>: " + descrizione;
								}
								else
									testo += testi.getString("LayoutStazione.localitaDiDestinazione") + "</b>: " + descrizione;
							else
								testo += testi.getString("LayoutStazione.localitaCollegata") + "</b>: " + descrizione;
						}
					}

				setToolTipText(testo + "</html>");
			}
			else
				setToolTipText(null);
	}


	/**
	 * Splits only the selected arc's own ids by direction, as in the arc-to-arc drop, and passes
	 * them to impostaItinerariBivio.
	 */
	final void jMenuItemEliminaItinerarioActionPerformed(ActionEvent evt)
	{
		if (oggettoSelezionato != null)
			if (oggettoSelezionato instanceof Arco)
			{
				Arco arcoSinistro = (Arco) oggettoSelezionato;

				Map<Integer, DatiArco> mappaDatiArco = interfacciaOrario.getRete().getMappaDatiArco();
				Set<Integer> idArcoDestinazione = new HashSet<>();
				Set<Integer> idArcoProvenienza = new HashSet<>();

				for (DatiArcoLocalita localita : arcoSinistro.setDAL)
				{
					if (mappaDatiArco.get(localita.idArco).idLocalitaDestinazione == datiLocalitaCorrente.idLocalita)
						idArcoDestinazione.add(localita.idArco);
					else
						idArcoProvenienza.add(localita.idArco);
				}
				interfacciaOrario.getRete().impostaItinerariBivio(datiLocalitaCorrente.idLocalita, idArcoDestinazione, idArcoProvenienza);
			}
	}

	/**
	 * Looks up what uses the binario; TrenoRiferimento entries are listed by train number and
	 * Integer entries by famiglia description. Each list holds ten names per line, names are
	 * appended while its counter is at most 200, and a larger total is reported through andNmore
	 * as the count minus 200, so 250 trains gives 50. An empty result shows no message.
	 */
	void cancellaBinario(DatiBinario binario)
	{
		int NUMERO_MAX_TRENI = 200;

		// se il binario è in uso, segnala l'errore
		Set treniEntranti = interfacciaOrario.getRete().getUtilizziBinario(datiLocalitaCorrente.idLocalita, binario.idBinario);

		if(!treniEntranti.isEmpty())
		{

			String treno = null;
			String nomeIndirizzo = null;

			int i = 0; // numero di treni impattati.
			int j = 0; // numero di altri elementi impattati.

			for(Object elem : treniEntranti)
			{
				if(elem instanceof TrenoRiferimento)
				{
					String nomeTreno = interfacciaOrario.getTreni().getNumeroTreno((TrenoRiferimento) elem);

					if(i <= NUMERO_MAX_TRENI)
						if (treno == null)
						{
							treno = nomeTreno;
						}
						else
						{
							 // After a line break the separator is omitted, because the break
							 // itself already ended with a comma.
							 treno = treno + (i%10 == 0 ? "":", ") + nomeTreno;
						}
					// The counter advances here, after the name is added, so a break follows every
					// tenth name and none is added once the count reaches 200.
					if(++i < NUMERO_MAX_TRENI && i%10 == 0)
						treno += ",\n";
				}

				if(elem instanceof Integer)
				{
					String nome = interfacciaOrario.getFamiglie().getDescrizione((int) elem);

					if(j <= NUMERO_MAX_TRENI)
						if (nomeIndirizzo == null)
							nomeIndirizzo = nome;
						else
							nomeIndirizzo = nomeIndirizzo + (j%10 == 0 ? "":", ") + nome;

					// Same ten-per-line rule for famiglie, but the break carries no comma.
					if(++j < NUMERO_MAX_TRENI && j%10 == 0)
						nomeIndirizzo = nomeIndirizzo + "\n";
				}
			}

			if(i>NUMERO_MAX_TRENI) // indica quanti ne restano oltre il massimo
				treno += MessageFormat.format(testi.getString("LayoutStazione.andNmore"), i - NUMERO_MAX_TRENI);

			if(j>NUMERO_MAX_TRENI)
				nomeIndirizzo += MessageFormat.format(testi.getString("LayoutStazione.andNmore"), j - NUMERO_MAX_TRENI);

			// scrivi il MessageFormat
			String messaggio = MessageFormat.format(testi.getString("LayoutStazione.binarioInUso"), treno, nomeIndirizzo);

			Dialogs.showMessageWithType(this , messaggio, "", Dialogs.ERROR_MESSAGE_TYPE);
		}
	}

	void cancellaMarciapiede(DatiMarciapiede marciapiede)
	{
		// Removing from the local set first keeps the next paint from drawing it; the quote and
		// shape maps keep their entry until the next aggiorna.
		setDatiMarciapiedeStazioneCorrente.remove(marciapiede);

		// Drops a dangling selection so later menu actions cannot act on the removed object.
		if(oggettoSelezionato == marciapiede)
			oggettoSelezionato = null;

		// elimina effettivamente
		interfacciaOrario.getRete().esisteMarciapiede(datiLocalitaCorrente.idLocalita, marciapiede.idMarciapiede);
	}


	/**
	 * Collega il binario ai marciapiedi adiacenti, scollegando da quei marciapiedi gli altri binari sul lato opposto
	 */
	void aggiornaConnessioniBinariMarciapiedi(DatiBinario binario)
	{
		// Links the binario to the marciapiede directly above and then to the one directly below,
		// so when both exist the one below wins; e.g. binario at 5 with marciapiedi at 4 and 6
		// ends linked to 6. Each linked marciapiede is freed from any binario on its far side.
		binario.idMarciapiede = null;

		for(DatiMarciapiede marciapiede : setDatiMarciapiedeStazioneCorrente)
			if(marciapiede.posizione == binario.posizione - 1)
			{
				// Any binario above this marciapiede that still points to it is detached, leaving
				// this binario as its upper link.
				binario.idMarciapiede = marciapiede.idMarciapiede;

				// trova binari con stessa idMarciapiede
				for(DatiBinario altroBinario : setDatiBinarioStazioneCorrente)
					if(altroBinario.idMarciapiede != null)
						if(altroBinario.idMarciapiede == marciapiede.idMarciapiede)
							if(altroBinario.posizione < marciapiede.posizione)
								altroBinario.idMarciapiede = null;
			}

		for(DatiMarciapiede marciapiede : setDatiMarciapiedeStazioneCorrente)
			if(marciapiede.posizione == binario.posizione + 1)
			{
				binario.idMarciapiede = marciapiede.idMarciapiede;

				// trova binari con stessa idMarciapiede
				for(DatiBinario altroBinario : setDatiBinarioStazioneCorrente)
					if(altroBinario.idMarciapiede != null)
						if(altroBinario.idMarciapiede == marciapiede.idMarciapiede)
							if(altroBinario.posizione > marciapiede.posizione)
								altroBinario.idMarciapiede = null;
			}

		// apri la transazione
		interfacciaOrario.getGestoreModifiche().beginGroup();

		// salva i binari
		for(DatiBinario db : setDatiBinarioStazioneCorrente)
			interfacciaOrario.getRete().eliminaBinario(db);

		// salva i marciapiedi
		for(DatiMarciapiede dm : setDatiMarciapiedeStazioneCorrente)
			interfacciaOrario.getRete().eliminaMarciapiede(dm);

		// chiudi la transazione
		interfacciaOrario.getGestoreModifiche().endGroup();
	}


	/**
	 * Associa il marciapiede ai soli binari immediatamente sopra e sotto
	 * @param marciapiede marciapiede modificato
	 */
	void aggiornaConnessioniBinariMarciapiedi(DatiMarciapiede marciapiede)
	{
		// First detaches every binario from this marciapiede, then links the binari one slot above
		// and one slot below, overwriting whatever marciapiede they pointed to before.
		Set<DatiBinario> binariAlterati = new HashSet<>();

		// togli l'associazione a questo marciapiede da tutti i binari
		for(DatiBinario binario : setDatiBinarioStazioneCorrente)
		{
			if(binario.idMarciapiede != null)
				if(binario.idMarciapiede == marciapiede.idMarciapiede)
				{
					binario.idMarciapiede = null;
					binariAlterati.add(binario);
				}
		}

		// collega i binari uno a sopra uno a sotto
		for(DatiBinario binario : setDatiBinarioStazioneCorrente)
			if(binario.posizione == marciapiede.posizione - 1 || binario.posizione == marciapiede.posizione + 1)
			{
				// Both neighbours share the same idMarciapiede, so one marciapiede can serve a
				// binario on each side.
				binario.idMarciapiede = marciapiede.idMarciapiede;
				binariAlterati.add(binario);
			}



		// apri la transazione
		interfacciaOrario.getGestoreModifiche().beginGroup();

		// salva i binari
		for(DatiBinario db : setDatiBinarioStazioneCorrente)
			interfacciaOrario.getRete().eliminaBinario(db);

		// salva i marciapiedi
		for(DatiMarciapiede dm : setDatiMarciapiedeStazioneCorrente)
			interfacciaOrario.getRete().eliminaMarciapiede(dm);

		// chiudi la transazione
		interfacciaOrario.getGestoreModifiche().endGroup();
	}


	/**
	 * Restituisce <code>true</code> se il tipo di arco passato è un binario semplice
	 * @param tipoDiArco
	 * @return <code>true</code> se è un binario semplice (FSB)
	 */
	boolean isBinarioSemplice(DatiTipoDiArco tipoDiArco)
	{
		return tipoDiArco.tipo == DatiTipoDiArco.TipoDiArco.FSB;
	}


	/**
	 * Restituisce <code>true</code> se il tipo di arco passato è un binario semplice
	 * @param tipoDiArco
	 * @return <code>true</code> se è un binario semplice (FSB)
	 */
	boolean isBinarioSemplice(DatiTipoDiArco.TipoDiArco tipoDiArco)
	{
		return tipoDiArco == DatiTipoDiArco.TipoDiArco.FSB;
	}


	/**
	 * Aggiunge un binario alla stazione e lo restituisce
	 */
	DatiBinario aggiungiBinario(String descrizione)
	{
		// New binari go below all others: posizione is the current maximum plus one, or 1 for an
		// empty station.
		int posizioneMassima = 0;

		for(DatiBinario db : setDatiBinarioStazioneCorrente)
			posizioneMassima = Math.max(db.posizione, posizioneMassima);

		DatiBinario db = interfacciaOrario.getRete().trovaBinario(datiLocalitaCorrente.idLocalita, descrizione);
		// A null length makes drawing and hit areas use the 25-unit default half-length.
		db.lunghezza = null;
		db.posizione = posizioneMassima + 1;

		interfacciaOrario.getRete().eliminaBinario(db);

		setDatiBinarioStazioneCorrente.add(db);

		aggiorna();

		return db;
	}


	/**
	 * Aggiunge un marciapiede alla stazione
	 */
	DatiMarciapiede aggiungiMarciapiede()
	{
		// Created at posizione 1 and saved through the rete; it is not added to
		// setDatiMarciapiedeStazioneCorrente here, and calcolaQuoteBinariMarciapiedi bumps its
		// posizione past occupied slots once it is.
		DatiMarciapiede marciapiede = new DatiMarciapiede(true);
		marciapiede.idLocalita = datiLocalitaCorrente.idLocalita;
		marciapiede.posizione = 1;

		interfacciaOrario.getRete().salvaMarciapiede(marciapiede, true);

		return marciapiede;
	}


	// il colore dipende dall'hash del nome dell'arco, così resta stabile fra un disegno e l'altro
	Color decidiColoreArco(Arco arco)
	{
		// The palette index is the absolute hashCode of the upper-cased MD5 hex of the arc name,
		// modulo the palette length; S and X arcs use the left palette. Each channel is then
		// lowered by 75 and clamped at 0, so (200, 60, 120) becomes (125, 0, 45).
		int modulo = Math.abs(DigestUtils.md5Hex(getNomeArco(arco)).toUpperCase().hashCode());
		Color coloreBase;

		if(arco.getLato() == DatiArcoLocalita.LatoStazione.S || arco.getLato() == DatiArcoLocalita.LatoStazione.X)
			coloreBase = Generale.COLORI_ARCHI_SINISTRI[modulo % Generale.COLORI_ARCHI_SINISTRI.length];
		else
			coloreBase = Generale.COLORI_ARCHI_DESTRI[modulo % Generale.COLORI_ARCHI_DESTRI.length];

		// scurisci leggermente il colore
		int r = coloreBase.getRed() - 75;
		int g = coloreBase.getGreen()- 75;
		int b = coloreBase.getBlue() - 75;

		if (r < 0)
			r = 0;

		if (g < 0)
			g = 0;

		if (b < 0)
			b = 0;

		return new Color(r,g,b);
	}


	public String getNomeArco(Arco arco)
	{
		// Uses the DatiArco of the arc's getDatiArcoLocalita id and returns "" for a missing
		// description, so hashing in decidiColoreArco always receives a string.
		DatiArco datiArco = interfacciaOrario.getRete().getMappaDatiArco().get(arco.getDatiArcoLocalita().idArco);
		String nomeArco = datiArco.getDescrizione(tipoCodice);

		return nomeArco == null ? "" : nomeArco;
	}


	/**
	 * Ricalcola l'ascissa del centro della stazione
	 */
	void aggiornaAscissaCentroStazione()
	{
		// The centre line shape depends on this value, so it is rebuilt right after.
		ascissaCentroStazione = getWidth() / 2;

		aggiornaShapeLineaCentroStazione();
	}


	/**
	 * Calcola la distanza in metri dal centro della stazione dell'estremo del binario più lungo
	 * @return la distanza massima sx/dx dal centro della stazione
	 */
	double distanzaSxDxStazioneCorrente()
	{
		// Longest half-length over all binari, with a binario of unknown length counting as 25;
		// lengths 400 and null give max(200, 25) = 200. With no binari the maximum stays 0 and 500
		// is used instead, so the scale factors derived from it never divide by zero.
		double distanzaSxDx = 0.0;

		if(datiLocalitaCorrente == null)
			return 0.0;

		for(DatiBinario binario : setDatiBinarioStazioneCorrente)
			if(binario.lunghezza != null)
				distanzaSxDx = Math.max(distanzaSxDx , (double) binario.lunghezza / 2.0);
			else
				distanzaSxDx = Math.max(distanzaSxDx , 25.0);

		if(distanzaSxDx <= 0)
			distanzaSxDx = 500;

		return distanzaSxDx;
	}


	/**
	 * Crea le shape in pixel di tutti i binari presenti nella stazione
	 */
	void aggiornaShapeBinari()
	{
		// Cleared first so a removed binario loses its shape.
		mapDatiBinarioShape.clear();

		for(DatiBinario binario : setDatiBinarioStazioneCorrente)
			mapDatiBinarioShape.put(binario, creaShapeBinario(binario));
	}


	/**
	 * Crea le shape in pixel di tutti i marciapiedi presenti nella stazione
	 */
	void aggiornaShapeMarciapiedi()
	{
		// Both maps are cleared together so body and border never refer to different sets of
		// marciapiedi.
		mapDatiMarciapiedeShape.clear();
		mapDatiMarciapiedeShapeBordo.clear();

		for(DatiMarciapiede marciapiede : setDatiMarciapiedeStazioneCorrente)
		{
			mapDatiMarciapiedeShape.put(marciapiede, creaShapeMarciapiede(marciapiede));
			mapDatiMarciapiedeShapeBordo.put(marciapiede, creaShapeBordoMarciapiede(marciapiede));
		}
	}


	/**
	 * Aggiorna le shape degli itinerari, seguendo il mouse per quelli collegati all'oggetto trascinato
	 */
	void aggiornaShapeItinerari()
	{
		// Rebuilds both itinerary kinds from the rete on each call; during an arc or binario drag,
		// the station itineraries touching the dragged object are rebuilt again with the dragging
		// flag so one end follows the mouse.
		Set<DatiItinerarioDrittaStazione> setItinerariDrittaStazione = interfacciaOrario.getRete().getItinerariDrittaStazione(datiLocalitaCorrente.idLocalita);

		mapDatiItinerariDrittaStazioneShape.clear();
		for(DatiItinerarioDrittaStazione iter : setItinerariDrittaStazione)
		{
			mapDatiItinerariDrittaStazioneShape.put(iter, creaShapeItinerario(iter, false, Generale.STROKE_ITINERARIO_DEFAULT));
		}

		Set<DatiItinerarioDrittaBivio> setItinerariDrittaBivio = interfacciaOrario.getRete().getItinerariDrittaBivio(datiLocalitaCorrente.idLocalita);

		mapDatiItinerariDrittaBivioShape.clear();
		// The junction variant decides by itself from oggettoSelezionato whether an end follows
		// the mouse, so the false passed here does not stop that.
		for(DatiItinerarioDrittaBivio iter : setItinerariDrittaBivio)
			mapDatiItinerariDrittaBivioShape.put(iter, creaShapeItinerario(iter, false, Generale.STROKE_ITINERARIO_DEFAULT));

		if(dragging && oggettoSelezionato != null)
		{
			if(oggettoSelezionato instanceof Arco)
			{
				Arco oggetto = (Arco) oggettoSelezionato;

				// per ogni DAL
				for(DatiArcoLocalita dal : oggetto.setDAL)
					// se ha un itinerario di dritta stazione, ricalcolalo
					for(DatiItinerarioDrittaStazione iter : setItinerariDrittaStazione)
						if(iter.idArco == dal.idArco)
							mapDatiItinerariDrittaStazioneShape.put(iter, creaShapeItinerario(iter, true, Generale.STROKE_ITINERARIO_DEFAULT));
			}
			else if(oggettoSelezionato instanceof DatiBinario)
			{
				DatiBinario binario = (DatiBinario) oggettoSelezionato;

				for(DatiItinerarioDrittaStazione iter : setItinerariDrittaStazione)
					if(iter.idBinarioStazione == binario.idBinario)
						mapDatiItinerariDrittaStazioneShape.put(iter, creaShapeItinerario(iter, true, Generale.STROKE_ITINERARIO_DEFAULT));

			}
		}
	}


	/**
	 * Rebuilds every hit area from the current quote, sizes and distanzaArchiDaBordoLaterale; arc
	 * rectangles and handle circles are placed at fixed pixel offsets from the borders, binario
	 * and marciapiede rectangles at their scaled extent.
	 */
	void aggiornaMapShapeSelezioneOggetti()
	{
		mapShapeSelezioneOggetti.clear();
		mapShapeSelezioneItinerariDefault.clear();

		double distanzaSxDx = distanzaSxDxStazioneCorrente();

		for(Entry<Arco,Double> entry : mapArcoQuote.entrySet())
		{
			// Only D arcs go to the right border; S and X arcs both sit on the left.
			if(entry.getKey().getLato() != DatiArcoLocalita.LatoStazione.S && entry.getKey().getLato() != DatiArcoLocalita.LatoStazione.X)
			{
				// Right arc: rectangle 86 by 26 starting 73 pixels left of the arc anchor; with
				// width 800, margin 100 and quota 200 it spans x 627 to 713 and y 187 to 213.
				Shape shapeArco = new Rectangle2D.Double(-5.0 + getWidth() - distanzaArchiDaBordoLaterale - 8.0 - 60.0, -5.0 + entry.getValue() - 8.0, 86.0, 26.0);
				mapShapeSelezioneOggetti.put(shapeArco,entry.getKey());

				// The right handle circle sits at the rectangle's inner, station-facing edge, 26
				// pixels across; with the same numbers it spans x 627 to 653.
				Shape shape = new Ellipse2D.Double(-5.0 + getWidth() - distanzaArchiDaBordoLaterale - 8.0 - 60.0, entry.getValue() - 8.0 - 5.0, 16.0 + 10.0, 16.0 + 10.0);
				mapShapeSelezioneItinerariDefault.put(shape, new ItinerarioStazioneTrascinato(entry.getKey()));
			}
			else
			{
				// Left arc: rectangle 78 by 26 starting 13 pixels left of the anchor; with margin
				// 100 and quota 200 it spans x 87 to 165.
				Shape shapeArco = new Rectangle2D.Double(-5.0 + distanzaArchiDaBordoLaterale - 8.0,
						entry.getValue() - 8.0 - 5.0,
						60.0 + 8.0 + 10.0,
						26.0);
				mapShapeSelezioneOggetti.put(shapeArco, entry.getKey());

				// The left handle circle starts 47 pixels right of the anchor, spanning x 147 to
				// 173, again the edge facing the station.
				Shape shape = new Ellipse2D.Double(-5.0 + distanzaArchiDaBordoLaterale - 8.0 + 60.0,
						entry.getValue() - 8.0 - 5.0,
						16.0 + 10.0,
						16.0 + 10.0);
				mapShapeSelezioneItinerariDefault.put(shape, new ItinerarioStazioneTrascinato(entry.getKey()));
			}
		}

		// shape di selezione dei binari
		synchronized(mapDatiBinarioQuote)
		{
			// Holds the same lock as calcolaQuoteBinariMarciapiedi so the quote are not rewritten
			// while this loop reads them.
			for(Entry<DatiBinario,Double> entry : mapDatiBinarioQuote.entrySet())
			{
				double sx,dx;
				// Pixels per length unit; width 800 and margin 100 give a station width of
				// max(100, 800 − 200 − 220) = 380, and a longest binario of 400 gives 380 / 400 =
				// 0.95.
				double scale = calcolaLarghezzaStazioneInPixel() / (distanzaSxDx * 2.0);
				if(entry.getKey().lunghezza != null)
				{
					// With that scale a 400-long binario spans 190 pixels each side of the centre,
					// x 210 to 590 on a centre of 400.
					sx = ascissaCentroStazione - ((double)entry.getKey().lunghezza / 2.0) * scale;
					dx = ascissaCentroStazione + ((double)entry.getKey().lunghezza / 2.0) * scale;

					// estremi del binario da cui trascinare un itinerario
					Shape sinistra = new Ellipse2D.Double(sx - 5.0, entry.getValue() - 5.0, 10.0, 10.0);
					// Each end gets a 10-pixel handle for dragging an itinerary toward an arc.
					Shape destra = new Ellipse2D.Double(dx - 5.0, entry.getValue() - 5.0, 10.0, 10.0);

					mapShapeSelezioneItinerariDefault.put(sinistra,new ItinerarioStazioneTrascinato(entry.getKey()));
					mapShapeSelezioneItinerariDefault.put(destra,new ItinerarioStazioneTrascinato(entry.getKey()));
				}
				else
				{
					sx = ascissaCentroStazione - 25.0 * scale;
					dx = ascissaCentroStazione + 25.0 * scale;

					Shape sinistra = new Ellipse2D.Double(sx - 5.0, entry.getValue() - 5.0, 10.0, 10.0);
					Shape destra = new Ellipse2D.Double(dx - 5.0, entry.getValue() - 5.0, 10.0, 10.0);

					mapShapeSelezioneItinerariDefault.put(sinistra,new ItinerarioStazioneTrascinato(entry.getKey()));
					mapShapeSelezioneItinerariDefault.put(destra,new ItinerarioStazioneTrascinato(entry.getKey()));
				}

				// The body rectangle adds 5 pixels around the line on every side.
				Shape shapeBinario = new Rectangle2D.Double((sx - 5.0), (entry.getValue() - 5.0), (dx - sx + 10.0), 10.0);
				mapShapeSelezioneOggetti.put(shapeBinario, entry.getKey());

				// etichetta binario
				Dimension size = mapDatiBinarioDimensioniEtichetta.get(entry.getKey());
				if(size != null)
				{
					// The label rectangle is centred on the station axis and starts 5 pixels above
					// the binario line, 10 pixels larger than the measured text.
					Shape shapeEtichetta = new Rectangle2D.Double(ascissaCentroStazione-size.width/2 -5, entry.getValue() - 5.0, size.width + 10.0, size.height + 10.0);

					mapShapeSelezioneOggetti.put(shapeEtichetta, entry.getKey());
				}
			}
		}
		// shape di selezione dei marciapiedi
		for(Entry<DatiMarciapiede,Double> entry : mapDatiMarciapiedeQuote.entrySet())
		{
			double sx, dx;
			double scale = calcolaLarghezzaStazioneInPixel() / (distanzaSxDx * 2.0);
			// A marciapiede with both length and axis position extends posizioneAsseStazione units
			// to the left and the rest of its length to the right, as in creaShapeMarciapiede.
			if(entry.getKey().lunghezza != null && entry.getKey().posizioneAsseStazione !=null)
			{
				sx = ascissaCentroStazione - ( (double)entry.getKey().posizioneAsseStazione ) * scale;
				dx = ascissaCentroStazione + ( (double)entry.getKey().lunghezza - (double)entry.getKey().posizioneAsseStazione) * scale;
			}
			else
			{
				sx = ascissaCentroStazione - 25.0 * scale;
				dx = ascissaCentroStazione + 25.0 * scale;
			}

			// The rectangle starts 12 pixels above the quota and is 17 tall.
			Shape shapeBinario = new Rectangle2D.Double((sx - 5.0), (entry.getValue() - 5.0 - 7), (dx - sx + 10), 7 + 10);
			mapShapeSelezioneOggetti.put(shapeBinario, entry.getKey());
		}
	}


	/**
	 * Crea la shape di un binario
	 */
	Shape creaShapeBinario(DatiBinario binario)
	{
		// A 5-pixel stroke with round caps and joins turns the horizontal centre line into a
		// filled shape centred on the origin.
		Stroke stroke = new BasicStroke(5.0f, 1, 1);
		GeneralPath gp = new GeneralPath();

		// Doubled to cover both sides, so scale maps the longest binario's full length onto the
		// station width.
		double distanzaSxDx = 2.0 * distanzaSxDxStazioneCorrente();

		double scale = calcolaLarghezzaStazioneInPixel() / distanzaSxDx;
		double sx, dx;

		// A missing length falls back to 25 units per side, matching distanzaSxDxStazioneCorrente
		// and the hit areas.
		if(binario.lunghezza != null)
		{
			sx = -(double)binario.lunghezza / 2.0 * scale;
			dx =  (double)binario.lunghezza / 2.0 * scale;
		}
		else 
		{
			sx = -25.0 * scale;
			dx =  25.0 * scale;
		}

		gp.moveTo(sx,0);
		gp.lineTo(dx,0);

		Shape shape = stroke.createStrokedShape(gp);

		// esiste un segnale sinistro
		if(!binario.mappaDescrizioniSegnaleSx.isEmpty())
		{
			// When any tipo has a left-signal text, an 8-pixel circle and its stroked outline are
			// merged onto the left end.
			Shape sinistra = new Area(shape);
			Shape cerchioS = new Ellipse2D.Double(sx - 4, -4, 8, 8);
			((Area)sinistra).add(new Area( cerchioS));
			((Area)sinistra).add(new Area( stroke.createStrokedShape( cerchioS)));

			shape = sinistra;
		}

		// esiste un segnale destro
		if(!binario.mappaDescrizioniSegnaleDx.isEmpty())
		{
			// Same for the right end, applied to the shape that may already carry the left circle.
			Shape destra = new Area(shape);
			Shape cerchioD = new Ellipse2D.Double(dx - 4, -4, 8, 8);
			((Area)destra).add(new Area( cerchioD));
			((Area)destra).add(new Area( stroke.createStrokedShape( cerchioD)));

			shape = destra;
		}

		return shape;
	}


	/**
	 * Crea la shape di un marciapiede
	 */
	Shape creaShapeMarciapiede(DatiMarciapiede marciapiede)
	{
		// Returns a 14-pixel tall rectangle centred vertically on the origin; with axis position
		// 30, length 100 and scale 2 it runs from x −60 to 140, off-centre by design.
		double distanzaSxDx = 2.0 * distanzaSxDxStazioneCorrente();

		double scale = calcolaLarghezzaStazioneInPixel() / distanzaSxDx;
		double sx, dx;

		if(marciapiede.posizioneAsseStazione != null && marciapiede.lunghezza != null)
		{
			sx = -marciapiede.posizioneAsseStazione * scale;
			dx = (marciapiede.lunghezza - marciapiede.posizioneAsseStazione) * scale;
		}
		else if(marciapiede.lunghezza != null)
		{
			sx = -(double)marciapiede.lunghezza / 2.0 * scale;
			dx =  (double)marciapiede.lunghezza / 2.0 * scale;
		}
		else 
		{
			sx = -25.0 * scale;
			dx =  25.0 * scale;
		}

		return new Rectangle2D.Double(sx, -7.0, dx - sx,14.0);
	}


	/**
	 * Crea la shape del bordo di un marciapiede: continuo sui lati collegati a un binario, tratteggiato altrimenti
	 */
	Shape creaShapeBordoMarciapiede(DatiMarciapiede marciapiede)
	{
		// Builds the outline on the same extent as the body: the short ends are always solid, each
		// long side solid when a linked binario lies on that side and dashed otherwise.
		double distanzaSxDx = 2.0 * distanzaSxDxStazioneCorrente();

		double scale = calcolaLarghezzaStazioneInPixel() / distanzaSxDx;
		double sx, dx;

		if(marciapiede.posizioneAsseStazione != null && marciapiede.lunghezza != null)
		{
			sx = -marciapiede.posizioneAsseStazione * scale;
			dx = (marciapiede.lunghezza - marciapiede.posizioneAsseStazione) * scale;
		}
		else if(marciapiede.lunghezza != null)
		{
			sx = -(double)marciapiede.lunghezza / 2.0 * scale;
			dx =  (double)marciapiede.lunghezza / 2.0 * scale;
		}
		else
		{
			sx = -25.0 * scale;
			dx =  25.0 * scale;
		}

		// vertici del marciapiede in pixel
		Point2D[] punti = new Point2D[4];

		// Corners in order top-left, top-right, bottom-right, bottom-left, 7 pixels above and
		// below the centre.
		punti[0] = new Point2D.Double(sx,-7.0);
		punti[1] = new Point2D.Double(dx,-7.0);
		punti[2] = new Point2D.Double(dx, 7.0);
		punti[3] = new Point2D.Double(sx, 7.0);

		GeneralPath ps = new GeneralPath();
		boolean sopra = false;
		boolean sotto = false;
		// Both short ends go into a single path so one stroke covers them.
		ps.moveTo(punti[0].getX(),punti[0].getY());
		ps.lineTo(punti[3].getX(),punti[3].getY());
		ps.moveTo(punti[1].getX(),punti[1].getY());
		ps.lineTo(punti[2].getX(),punti[2].getY());

		// lati corti sempre continui
		Area area = new Area(Generale.STROKE_BORDO_MARCIAPIEDE_CONTINUO.createStrokedShape(ps));

		// A linked binario with a smaller posizione is drawn higher (the quota grows with
		// posizione), so it marks the top side.
		for(DatiBinario binario : setDatiBinarioStazioneCorrente)
			if(binario.idMarciapiede != null)
				if(binario.idMarciapiede == marciapiede.idMarciapiede)
				{
					if(binario.posizione < marciapiede.posizione)
						sopra = true;
					else
						sotto = true;
				}

		// lato superiore
		ps = new GeneralPath();

		ps.moveTo(punti[0].getX(),punti[0].getY());
		ps.lineTo(punti[1].getX(),punti[1].getY());

		// The top edge joins corners 0 and 1; the bottom edge below joins 3 and 2.
		if(sopra)
			area.add(new Area(Generale.STROKE_BORDO_MARCIAPIEDE_CONTINUO.createStrokedShape(ps)));
		else
			area.add(new Area(Generale.STROKE_BORDO_MARCIAPIEDE_TRATTEGGIATO.createStrokedShape(ps)));

		// lato inferiore
		ps = new GeneralPath();
		ps.moveTo(punti[3].getX(),punti[3].getY());
		ps.lineTo(punti[2].getX(),punti[2].getY());

		if (sotto)
			area.add(new Area(Generale.STROKE_BORDO_MARCIAPIEDE_CONTINUO.createStrokedShape(ps)));
		else
			area.add(new Area(Generale.STROKE_BORDO_MARCIAPIEDE_TRATTEGGIATO.createStrokedShape(ps)));

		return area;
	}


	/**
	 * Crea la shape di un itinerario
	 * @param iter itinerario dritta stazione fra arco e binario
	 */
	Shape creaShapeItinerario(DatiItinerarioDrittaStazione iter, boolean dragging, Stroke stroke)
	{
		// Path for an arc-to-binario itinerary: from the arc handle a 10-pixel stub toward the
		// centre, a slanted segment to 10 pixels outside the nearer binario end (left arcs use the
		// left end), then 10 pixels onto the binario. Returns null when either end is missing.
		// E.g. left arc at y 200 with margin 100, binario from x 210 at y 300: (160,200) to
		// (170,200) to (200,300) to (210,300).
		Arco        arco         = null;
		DatiBinario binario      = null;
		double      sx, sy; // punto di partenza
		double      fx;     // estremo sul binario
		Shape       linea = null;

		// recupera gli oggetti collegati all'itinerario
		for(Arco ar : setArcoCorrente)
		{
			// An Arco matches when any of its ids equals the itinerary's; the outer loop stops at
			// the first match.
			for(DatiArcoLocalita dal : ar.setDAL)
				if(dal.idArco == iter.idArco)
					arco = ar;

			if(arco != null)
				break;
		}

		for(DatiBinario dm : setDatiBinarioStazioneCorrente)
		{
			if(dm.idBinario == iter.idBinarioStazione)
				binario = dm;
		}

		if (arco == null || binario == null )
			return linea;

		// The dragging parameter shadows the field; only calls that pass true from
		// aggiornaShapeItinerari move the arc end to the mouse, 60 pixels inward like the handle.
		if(dragging && oggettoSelezionato instanceof Arco)
		{
			sx = arco.getLato() == DatiArcoLocalita.LatoStazione.S || arco.getLato() == DatiArcoLocalita.LatoStazione.X ?
					mouseX + 60.0  : mouseX - 60.0;
			sy = mouseY;
		}
		else
		{
			sx = arco.getLato() == DatiArcoLocalita.LatoStazione.S  || arco.getLato() == DatiArcoLocalita.LatoStazione.X ?
					distanzaArchiDaBordoLaterale + 60.0  : getWidth() - distanzaArchiDaBordoLaterale - 60.0;
			sy = mapArcoQuote.get(arco);
		}

		GeneralPath gp = new GeneralPath();

		gp.moveTo(sx, sy);
		// The stub points toward the station: right for S and X arcs, left for D arcs.
		gp.lineTo(sx + (arco.getLato() == DatiArcoLocalita.LatoStazione.S || arco.getLato() == DatiArcoLocalita.LatoStazione.X ? 10.0 : -10.0), sy);

		if(dragging && oggettoSelezionato instanceof DatiBinario) // il binario segue il mouse
		{
			sy = mouseY;
		}
		else
		{
			// If the binario has no quota the unboxing throws, the message is printed, and sy
			// keeps the arc's y so the path stays horizontal.
			try
			{
				sy = mapDatiBinarioQuote.get(binario);
			}
			catch(NullPointerException e)
			{
				System.out.println("NPE");
			}
		}

		double distanzaSxDx = 2.0 * distanzaSxDxStazioneCorrente();

		double scale = calcolaLarghezzaStazioneInPixel() / distanzaSxDx;

		// The endpoints lie 10 pixels beyond each binario end, using the same 25-unit default for
		// unknown lengths.
		if(binario.lunghezza!=null)
		{
			sx = -(double)binario.lunghezza / 2.0 * scale + ascissaCentroStazione - 10.0;
			fx = (double)binario.lunghezza / 2.0 * scale + ascissaCentroStazione + 10.0;
		}
		else
		{
			sx = -25.0 * scale + ascissaCentroStazione - 10.0;
			fx = 25.0 * scale + ascissaCentroStazione + 10.0;
		}

		// The assignment picks the end on the arc's side; the final segment then moves 10 pixels
		// inward onto the binario.
		gp.lineTo(fx = arco.getLato() == DatiArcoLocalita.LatoStazione.S || arco.getLato() == DatiArcoLocalita.LatoStazione.X ? sx : fx , sy);
		gp.lineTo(fx + (arco.getLato() == DatiArcoLocalita.LatoStazione.S || arco.getLato() == DatiArcoLocalita.LatoStazione.X ? 10.0 : -10.0), sy);

		return stroke.createStrokedShape(gp);
	}


	/**
	 * Crea la shape di un itinerario
	 * @param iter itinerario dritta bivio fra arco di ingresso e arco di uscita
	 */
	Shape creaShapeItinerario(DatiItinerarioDrittaBivio iter, boolean dragging, Stroke stroke)
	{
		// Path for an arc-to-arc itinerary: from the entry arc's handle a 10-pixel stub, then
		// straight to the exit arc's stub point and back to its handle. Returns null when either
		// arc is not in the current layout.
		Arco        arcoIngresso = null;
		Arco        arcoUscita   = null;
		double      sx, sy; // punto di partenza
		double      fx;

		// recupera gli oggetti collegati all'itinerario
		for(Arco a : setArcoCorrente)
		{
			for(DatiArcoLocalita dal : a.setDAL)
			{
				if(dal.idArco == iter.idArcoIngresso)
					arcoIngresso = a;

				if(dal.idArco == iter.idArcoUscita)
					arcoUscita   = a;
			}

		}

		if (arcoIngresso == null || arcoUscita == null)
			return null;

		// The dragging parameter shadows the field; with false, the mouse-following branch runs
		// only when the selected Arco is one of the two ends.
		GeneralPath gp = new GeneralPath();

		// l'estremo dell'arco selezionato segue il mouse
		if(oggettoSelezionato instanceof Arco && (dragging || oggettoSelezionato == arcoIngresso || oggettoSelezionato == arcoUscita))
		{
			// identifica quale è trascinato e quale no
			Arco trascinato   = oggettoSelezionato == arcoIngresso ? arcoIngresso: arcoUscita;
			// The end that is the selected Arco follows the mouse; the other stays at its border
			// position and quota.
			Arco nontrascinato= oggettoSelezionato == arcoIngresso ? arcoUscita : arcoIngresso;

			sx = trascinato.getLato() == DatiArcoLocalita.LatoStazione.S || trascinato.getLato() == DatiArcoLocalita.LatoStazione.X ?
					mouseX + 60.0  : mouseX - 60.0;
			sy = mouseY;

			gp.moveTo(sx, sy);
			gp.lineTo(fx = sx + (trascinato.getLato() == DatiArcoLocalita.LatoStazione.S || trascinato.getLato() == DatiArcoLocalita.LatoStazione.X ? 10.0 : -10.0), sy);

			// trova l'altra estremità
			sx = nontrascinato.getLato() == DatiArcoLocalita.LatoStazione.S || nontrascinato.getLato() == DatiArcoLocalita.LatoStazione.X ?
					distanzaArchiDaBordoLaterale + 60.0 : getWidth() - distanzaArchiDaBordoLaterale - 60.0;
			// The fixed end needs a quota; the path cannot be built for an arc missing from
			// mapArcoQuote.
			sy = mapArcoQuote.get(nontrascinato);

			// Step to the fixed arc's stub point, 10 pixels toward the station.
			double fine = sx + (nontrascinato.getLato() != DatiArcoLocalita.LatoStazione.S && nontrascinato.getLato() != DatiArcoLocalita.LatoStazione.X ? -10.0 : 10.0);

			gp.lineTo(fine, sy);

			// Stepping back by the same amount lands exactly on the fixed arc's handle.
			fine = fine - (nontrascinato.getLato() != DatiArcoLocalita.LatoStazione.S && nontrascinato.getLato() != DatiArcoLocalita.LatoStazione.X ? -10.0 : 10.0);

			gp.lineTo(fine, sy);

			return stroke.createStrokedShape(gp);

		}

		// Normal case: both ends at their border positions, the entry stub drawn first.
		sx = arcoIngresso.getLato() == DatiArcoLocalita.LatoStazione.S  || arcoIngresso.getLato() == DatiArcoLocalita.LatoStazione.X ?
				distanzaArchiDaBordoLaterale + 60.0  : getWidth() - distanzaArchiDaBordoLaterale - 60.0;
		sy = mapArcoQuote.get(arcoIngresso);

		gp.moveTo(sx, sy);
		gp.lineTo(fx = sx + (arcoIngresso.getLato() == DatiArcoLocalita.LatoStazione.S || arcoIngresso.getLato() == DatiArcoLocalita.LatoStazione.X ? 10.0 : -10.0), sy);

		sx = arcoUscita.getLato() == DatiArcoLocalita.LatoStazione.S  || arcoUscita.getLato() == DatiArcoLocalita.LatoStazione.X ?
				distanzaArchiDaBordoLaterale + 60.0  : getWidth() - distanzaArchiDaBordoLaterale - 60.0;
		sy = mapArcoQuote.get(arcoUscita);

		// fine starts at the exit arc's stub point and returns to its handle on the next step.
		double fine = sx + (arcoUscita.getLato() == DatiArcoLocalita.LatoStazione.S || arcoUscita.getLato() == DatiArcoLocalita.LatoStazione.X ? 10.0 : -10.0);

		gp.lineTo(fine, sy);

		fine = fine - (arcoUscita.getLato() == DatiArcoLocalita.LatoStazione.S || arcoUscita.getLato() == DatiArcoLocalita.LatoStazione.X ? 10.0 : -10.0);

		gp.lineTo(fine, sy);

		return stroke.createStrokedShape(gp);
	}


	/**
	 * Restituisce true se al marciapiede è collegato qualsiasi binario sopra
	 * @param marciapiede
	 * @return
	 */
	boolean isMarciapiedeCollegatoSopra(DatiMarciapiede marciapiede)
	{
		// True when any linked binario lies anywhere above, unlike isMarciapiedeCollegabileSopra,
		// which asks only whether a binario occupies the slot right above.
		for(DatiBinario binario : setDatiBinarioStazioneCorrente)
			if(binario.idMarciapiede != null)
				if(binario.idMarciapiede == marciapiede.idMarciapiede && binario.posizione < marciapiede.posizione)
					return true;

		return false;
	}


	/**
	 * Restituisce true se al marciapiede è collegato qualsiasi binario sotto
	 * @param marciapiede
	 * @return
	 */
	boolean isMarciapiedeCollegatoSotto(DatiMarciapiede marciapiede)
	{
		// True when any linked binario lies anywhere below.
		for(DatiBinario binario : setDatiBinarioStazioneCorrente)
			if(binario.idMarciapiede != null)
				if(binario.idMarciapiede == marciapiede.idMarciapiede && binario.posizione > marciapiede.posizione)
					return true;

		return false;
	}


	/**
	 * Restituisce true se immediatamente sopra il marciapiede c'è un binario
	 * @param marciapiede
	 * @return
	 */
	boolean isMarciapiedeCollegabileSopra(DatiMarciapiede marciapiede)
	{
		// Only the exact slot posizione − 1 counts.
		for(DatiBinario binario : setDatiBinarioStazioneCorrente)
			if(binario.posizione == marciapiede.posizione - 1)
				return true;

		return false;
	}


	/**
	 * Restituisce true se immediatamente sotto il marciapiede c'è un binario
	 * @param marciapiede
	 * @return
	 */
	boolean isMarciapiedeCollegabileSotto(DatiMarciapiede marciapiede)
	{
		// Only the exact slot posizione + 1 counts.
		for(DatiBinario binario : setDatiBinarioStazioneCorrente)
			if(binario.posizione == marciapiede.posizione + 1)
				return true;

		return false;
	}


	/**
	 * Measures and stores the binario name label; it needs a displayable panel, because the font
	 * context and metrics come from getGraphics. With salva true the binario is also passed to the
	 * rete. E.g. a name 60 pixels wide and 16 tall gets offset (−30, 16): centred and drawn below
	 * the line.
	 */
	void aggiornaEtichettaBinario(DatiBinario binario, boolean salva)
	{
		String testo = binario.getDescrizione(tipoCodice);
		if(testo == null)
			testo = "";

		if(salva)
			interfacciaOrario.getRete().eliminaBinario(binario);

		GlyphVector glyphVector = Generale.FONT_PREDEFINITO.createGlyphVector(((Graphics2D)this.getGraphics()).getFontRenderContext(), testo);

		Shape shape = glyphVector.getOutline();

		Area area = new Area(shape);
		Area areaContorno = new Area(new BasicStroke(4.0f, 1, 1).createStrokedShape(shape));
		areaContorno.subtract(area);

		int altezza = this.getGraphics().getFontMetrics(Generale.FONT_PREDEFINITO).getHeight();
		int lunghezza = this.getGraphics().getFontMetrics(Generale.FONT_PREDEFINITO).stringWidth(testo);

		mapDatiBinarioEtichetta.put(binario, area);
		// Integer division halves the width, so an odd width of 61 gives −30.
		mapDatiBinarioOffsetEtichetta.put(binario, new Point2D.Double(-lunghezza / 2, altezza / 2 + 8.0));
		mapDatiBinarioDimensioniEtichetta.put(binario, new Dimension(lunghezza, altezza));

	}


	/**
	 * Crea le shape in pixel della descrizione di tutti i binari presenti nella stazione
	 */
	void aggiornaEtichetteBinari()
	{
		// All seven label maps are cleared so labels of removed binari or removed signal texts
		// disappear.
		mapDatiBinarioEtichetta.clear();
		mapDatiBinarioEtichettaSx.clear();
		mapDatiBinarioEtichettaDx.clear();
		mapDatiBinarioOffsetEtichetta.clear();
		mapDatiBinarioOffsetEtichettaSx.clear();
		mapDatiBinarioOffsetEtichettaDx.clear();
		mapDatiBinarioDimensioniEtichetta.clear();

		for(DatiBinario binario : setDatiBinarioStazioneCorrente)
		{
			aggiornaEtichettaBinario(binario , false);

			aggiornaEtichetteSegnaliBinario(binario);
		}
	}


	/**
	 * Crea le shape in pixel delle etichette di tutti gli archi
	 */
	void aggiornaEtichetteArchi()
	{
		// The margin is reset so it can also shrink when the longest location name becomes
		// shorter.
		mapArcoEtichettaNomeArco.clear();
		mapArcoEtichettaNomeLinea.clear();
		mapArcoEtichettaLocalitaConnessa.clear();
		mapArcoOffsetEtichettaNomeArco.clear();
		mapArcoOffsetEtichettaNomeLinea.clear();
		mapArcoOffsetEtichettaLocalitaConnessa.clear();

		distanzaArchiDaBordoLaterale = 100.0;

		for(Arco arco : setArcoCorrente)
			aggiornaEtichetteArco(arco);
	}


	/**
	 * Aggiorna le etichette dell'arco specificato
	 */
	void aggiornaEtichetteArco(Arco arco)
	{
		// Builds three label outlines for the arc, arc name, line name and connected località,
		// plus their offsets from the arc anchor; names resolve through the current tipoCodice,
		// with "" for any that are missing. Left labels (S or X) extend to the right and right
		// labels to the left, except the location label, which points outward.
		DatiArco datiArco = interfacciaOrario.getRete().getMappaDatiArco().get(arco.getDatiArcoLocalita().idArco);

		if(datiArco == null)
			return;

		String nomeArco = datiArco.getDescrizione(tipoCodice);

		String nomeLinea = null;

		if(datiArco.idLinea != null)
			nomeLinea = interfacciaOrario.getRete().getMappaDatiLinea().get(datiArco.idLinea).getDescrizione(tipoCodice);

		// dato l'arco, trova la località collegata
		String nomeLocalitaConnessa = null;
		if(datiLocalitaCorrente != null)
		{
			// Same endpoint rule as getDescrizioneDirezioneArco: the destination unless it is the
			// current località.
			if(datiArco.idLocalitaDestinazione != datiLocalitaCorrente.idLocalita)
				nomeLocalitaConnessa = mapDatiLocalita.get(datiArco.idLocalitaDestinazione).getDescrizione(tipoCodice);

			else if(datiArco.idLocalitaProvenienza != datiLocalitaCorrente.idLocalita)
				nomeLocalitaConnessa = mapDatiLocalita.get(datiArco.idLocalitaProvenienza).getDescrizione(tipoCodice);
		}

		if(nomeLocalitaConnessa == null)
			nomeLocalitaConnessa = "";
		if(nomeArco == null)
			nomeArco = "";
		if(nomeLinea == null)
			nomeLinea = "";

		String testo;

		Shape shape;
		GlyphVector glyphVector;

		// nome arco
		testo = nomeArco;

		glyphVector = Generale.FONT_PREDEFINITO.createGlyphVector(((Graphics2D)this.getGraphics()).getFontRenderContext(), testo);

		shape = glyphVector.getOutline();

		Area areaNomeArco = new Area(shape);

		int h = this.getGraphics().getFontMetrics(Generale.FONT_PREDEFINITO).getHeight();
		int l = this.getGraphics().getFontMetrics(Generale.FONT_PREDEFINITO).stringWidth(testo);

		double offsetX,offsetY;

		mapArcoEtichettaNomeArco.put(arco, areaNomeArco);
		// For a right-side arc the label is shifted left by the offset plus its own width so it
		// ends just short of the anchor.
		offsetX = arco.getLato() != DatiArcoLocalita.LatoStazione.S && arco.getLato() != DatiArcoLocalita.LatoStazione.X?
				-Generale.OFFSET_ETICHETTE_NOME_ARCO.x - l: Generale.OFFSET_ETICHETTE_NOME_ARCO.x;
		// The text height is added because glyph outlines have their baseline at y 0.
		offsetY = Generale.OFFSET_ETICHETTE_NOME_ARCO.y + h;

		mapArcoOffsetEtichettaNomeArco.put(arco, new Point2D.Double(offsetX, offsetY));

		// nome linea
		testo = nomeLinea;

		glyphVector = Generale.FONT_PREDEFINITO.createGlyphVector(((Graphics2D)this.getGraphics()).getFontRenderContext(), testo);

		shape = glyphVector.getOutline();

		Area areaNomeLinea = new Area(shape);

		int bl = this.getGraphics().getFontMetrics(Generale.FONT_PREDEFINITO).getDescent();
		l = this.getGraphics().getFontMetrics(Generale.FONT_PREDEFINITO).stringWidth(testo);

		mapArcoEtichettaNomeLinea.put(arco, areaNomeLinea);
		offsetX = arco.getLato() != DatiArcoLocalita.LatoStazione.S && arco.getLato() != DatiArcoLocalita.LatoStazione.X?
				-Generale.OFFSET_ETICHETTE_NOME_LINEA.x - l: Generale.OFFSET_ETICHETTE_NOME_LINEA.x;
		// The line-name label sits on its offset line, raised by the font descent so descenders
		// stay above it.
		offsetY = Generale.OFFSET_ETICHETTE_NOME_LINEA.y - bl;

		mapArcoOffsetEtichettaNomeLinea.put(arco, new Point2D.Double(offsetX, offsetY));

		// nome località connessa
		Font font = Generale.FONT_PREDEFINITO;
		testo = nomeLocalitaConnessa;

		h = this.getGraphics().getFontMetrics(font).getHeight();
		l = this.getGraphics().getFontMetrics(font).stringWidth(testo);

		// la distanza degli archi dal bordo laterale deve lasciare spazio all'etichetta della località
		distanzaArchiDaBordoLaterale = Math.max(l + Generale.OFFSET_ETICHETTE_LOCALITA_CONNESSA.x + 24.0, distanzaArchiDaBordoLaterale);

		shape = font.createGlyphVector(((Graphics2D) this.getGraphics()).getFontRenderContext(), testo).getOutline();

		Area areaLocalitaConnessa = new Area(shape);

		mapArcoEtichettaLocalitaConnessa.put(arco, areaLocalitaConnessa);
		// The location label is placed outward: to the right of a right arc and to the left of a
		// left arc, shifted by its own width.
		offsetX = arco.getLato() != DatiArcoLocalita.LatoStazione.S && arco.getLato() != DatiArcoLocalita.LatoStazione.X?
				Generale.OFFSET_ETICHETTE_LOCALITA_CONNESSA.x:
				-Generale.OFFSET_ETICHETTE_LOCALITA_CONNESSA.x - l;

		offsetY = Generale.OFFSET_ETICHETTE_LOCALITA_CONNESSA.y + (double)h / 2.0;

		mapArcoOffsetEtichettaLocalitaConnessa.put(arco, new Point2D.Double(offsetX, offsetY));
	}


	/**
	 * Restituisce l'oggetto la cui shape di selezione contiene le coordinate passate come parametro
	 * @param x ascissa
	 * @param y ordinata
	 * @return {@code oggetto}, se presente, null altrimenti
	 */
	Object oggettoSelezionato(double x, double y)
	{
		// nella scheda dei binari predefiniti non si seleziona nulla
		if(parent != null)
			if(parent.jTabbedPaneAvanzate.getSelectedComponent().getName().equals("binariDefault"))
				return null;

		// Nothing is selectable while the "binariDefault" tab is shown. Handle circles are tested
		// before object shapes; within each map the HashMap order decides which of several
		// overlapping shapes wins.
		for(Entry<Shape,ItinerarioStazioneTrascinato> entry: mapShapeSelezioneItinerariDefault.entrySet())
			if(entry.getKey().contains(new Point2D.Double(x,y)))
				return entry.getValue();

		for(Entry<Shape,Object> entry : mapShapeSelezioneOggetti.entrySet())
			if(entry.getKey().contains(new Point2D.Double(x,y)))
				return entry.getValue();

		return null;
	}


	/**
	 * The same lock as aggiornaMapShapeSelezioneOggetti guards the rewrite of mapDatiBinarioQuote.
	 */
	void calcolaQuoteBinariMarciapiedi()
	{
		synchronized(mapDatiBinarioQuote)
		{
			calcolaQuoteBinariMarciapiedi(setDatiBinarioStazioneCorrente, setDatiMarciapiedeStazioneCorrente, mapDatiBinarioQuote, mapDatiMarciapiedeQuote);
		}
	}


	/**
	 * The parameters shadow the fields of the same name; aggiorna passes the fields themselves.
	 */
	void calcolaQuoteArchi(Set<Arco> setArco,Set<DatiBinario> setDatiBinario,Map<Arco,Double> mapArcoQuote,Map<DatiBinario,Double> mapDatiBinarioQuote)
	{
		if(datiLocalitaCorrente == null)
			return;

		// Cleared before calcolaQuoteBinariMarciapiedi runs, so getAltezzaInizialeBinari on this
		// path treats every arc as not yet placed.
		mapArcoQuote.clear();

		Set<DatiItinerarioDrittaStazione> setItinerariDrittaStazione = interfacciaOrario.getRete().getItinerariDrittaStazione(datiLocalitaCorrente.idLocalita);

		calcolaQuoteBinariMarciapiedi();

		// gli archi collegati a un binario ne prendono la quota
		for(Arco arco : setArco)
		{
			// An arc with a station itinerary takes its binario's quota; with several itineraries
			// the last match wins.
			for(DatiArcoLocalita datiArcoLocalita : arco.setDAL)
			{
				for(DatiItinerarioDrittaStazione itinerario : setItinerariDrittaStazione)
				{
					if(itinerario.idArco == datiArcoLocalita.idArco)
						for(DatiBinario db : setDatiBinario)
							if(itinerario.idBinarioStazione == db.idBinario)
								mapArcoQuote.put(arco, mapDatiBinarioQuote.get(db));
				}
			}
		}

		// Interpolated values are kept apart until the end, so interpolation only anchors on arcs
		// linked to binari.
		Map<Arco,Double> quoteArchiInterpolate = new HashMap<>();

		for(Arco arco : setArco)
		{
			if(mapArcoQuote.get(arco) == null)
			{
				// All interpolations use the same anchors, so identical values are possible and
				// are separated below.
				double quota = interpolaQuotaArco(arco);

				// evita quote coincidenti
				while(quoteArchiInterpolate.containsValue(quota))
				{
					// Ties move up by 0.01 pixels, except within 1 pixel of the top margin at 50,
					// where they move down; two arcs at 120 end at 120 and 119.99.
					if(Math.abs(quota - 50.0) < 1)
						quota += 0.01;
					else
						quota -= 0.01;
				}

				quoteArchiInterpolate.put(arco, quota);
			}
		}
		// Merged only after the loop, so no interpolated arc served as an anchor for another.
		mapArcoQuote.putAll(quoteArchiInterpolate);
	}


	/**
	 * Resolves duplicate posizione values by incrementing them in place (the data objects
	 * themselves change), then places each row at a y proportional to its posizione, centred on
	 * getAltezzaInizialeBinari.
	 */
	void calcolaQuoteBinariMarciapiedi(Set<DatiBinario> setDatiBinario, Set<DatiMarciapiede> setDatiMarciapiede, Map<DatiBinario,Double> mapDatiBinarioQuote,
												  Map<DatiMarciapiede,Double> mapDatiMarciapiedeQuote)
	{
		// calcola i valori Y dei binari in modo da evitare collisioni
		mapDatiBinarioQuote.clear();
		mapDatiMarciapiedeQuote.clear();

		Map<Integer,DatiBinario> posizioneBinari = new TreeMap<>();
		Map<Integer,DatiMarciapiede> posizioneMarciapiedi = new TreeMap<>();

		for(DatiBinario db : setDatiBinario)
		{
			while(posizioneBinari.containsKey(db.posizione))
			{
				// Binari are handled first, so a later binario with the same posizione is pushed
				// down one slot at a time.
				db.posizione++;
				System.out.println("posizione Db già presente");
			}

			posizioneBinari.put(db.posizione, db);
		}

		for(DatiMarciapiede dm : setDatiMarciapiede)
		{
			// la posizione non deve coincidere con quella di un binario
			while(posizioneBinari.containsKey(dm.posizione))
			{
				// Marciapiedi yield to binari and then to each other; gaps between positions are
				// kept, not compacted.
				dm.posizione++;
				System.out.println("posizione Dm già presente");
			}

			// né con quella di un altro marciapiede
			while(posizioneMarciapiedi.containsKey(dm.posizione))
			{
				dm.posizione++;
				System.out.println("posizione Dm già presente 2");
			}

			posizioneMarciapiedi.put(dm.posizione, dm);
		}

		// delta is the smaller of MASSIMA_INTERQUOTA_BINARI and the usable height (panel minus
		// 100) split into numeroElementi + 1 gaps; with a height of 300 and four rows that is 200
		// / 5 = 40.
		double numeroElementi = posizioneBinari.size() + posizioneMarciapiedi.size();

		// distanza verticale fra due elementi consecutivi, al massimo 50 pixel
		double delta = Math.min(Generale.MASSIMA_INTERQUOTA_BINARI, (getHeight() - 50.0 - 50.0) / Math.max(1.0, numeroElementi + 1.0));
		// Reference y around which the block of rows is centred.
		double altezzaInizialeBinari = getAltezzaInizialeBinari();


		for(Entry<Integer,DatiBinario> entry : posizioneBinari.entrySet())
		{
			double quota = 0.0;

			// y = base + delta·(posizione + 0.5 − n/2); with n = 4, delta 40 and base 150,
			// posizioni 1 to 4 land at 130, 170, 210 and 250. Equal results are nudged by 0.01
			// until unique.
			while(mapDatiBinarioQuote.containsValue(altezzaInizialeBinari + delta * ((double) entry.getValue().posizione + 0.50 - numeroElementi * 0.50) + quota ))
			{
				quota += 0.01;
			}

			mapDatiBinarioQuote.put(entry.getValue(), altezzaInizialeBinari + delta * ((double) entry.getValue().posizione + 0.50 - numeroElementi * 0.50) + quota);
		}

		for(Entry<Integer,DatiMarciapiede> entry : posizioneMarciapiedi.entrySet())
		{
			double quota = 0.0;

			while(mapDatiMarciapiedeQuote.containsValue(altezzaInizialeBinari + delta * ((double) entry.getValue().posizione + 0.50 - numeroElementi * 0.50) + quota ))
			{
				quota += 0.01;
			}

			// Marciapiedi use the same formula; their map is checked separately, since their
			// posizione already differs from every binario.
			mapDatiMarciapiedeQuote.put(entry.getValue(), altezzaInizialeBinari + delta * ((double) entry.getValue().posizione + 0.50 - numeroElementi * 0.50) + quota);
		}
	}


	/**
	 * @return la quota interpolata minima fra gli archi non collegati a binari e non sopra di essi, al massimo metà altezza del pannello
	 */
	private double getAltezzaInizialeBinari()
	{
		// Interpolates every arc that has no quota yet and returns the smallest value among those
		// without a station itinerary and not above the linked arcs, capped at half the panel
		// height.
		Map<Arco,Double> quoteInterpolate = new HashMap<>();

		Set<DatiItinerarioDrittaStazione> setItinerariDrittaStazione = interfacciaOrario.getRete().getItinerariDrittaStazione(datiLocalitaCorrente.idLocalita);

		for(Arco arco : setArcoCorrente)
		{
			if(mapArcoQuote.get(arco) == null)
			{
				double quota = interpolaQuotaArco(arco);

				while(quoteInterpolate.containsValue(quota))
				{
					if(Math.abs(quota - 50.0) < 1)
						quota += 0.01;
					else
						quota -= 0.01;
				}

				quoteInterpolate.put(arco, quota);
			}
		}

		double min = Double.MAX_VALUE;
		double max = 0.0;
		Arco argmin = null;
		Arco argmax = null;

		for(Arco arco : quoteInterpolate.keySet())
			if(!setItinerariDrittaStazione.stream().anyMatch(iter -> arco.setDAL.stream().map(dal -> dal.idArco).anyMatch(idArco -> idArco == iter.idArco)))
				if(!isArcoSopra(arco))
				{
					// Only the minimum feeds the result.
					if(quoteInterpolate.get(arco) < min)
					{
						min = quoteInterpolate.get(arco);
						argmin = arco;
					}

					if(quoteInterpolate.get(arco) > max)
					{
						max = quoteInterpolate.get(arco);
						argmax = arco;
					}
				}

		// With no qualifying arc, min stays at Double.MAX_VALUE, so the rows centre on half the
		// height (integer division).
		return Math.min(getHeight() / 2, min);
	}


	/**
	 * Riordina le posizioni di binari e marciapiedi in base alla quota, usando per l'oggetto trascinato la quota del mouse
	 * @param oggetto oggetto da spostare
	 * @param x asse delle x di dove si trova l'oggetto (in pixel)
	 * @param y asse delle y di dove si trova l'oggetto (in pixel)
	 */
	void aggiornaPosizioneBinariMarciapiedi(Object oggetto, double x, double y)
	{
		// Keys every binario and marciapiede by pixel y in a TreeMap, the dragged object at the
		// mouse y and the others at their current quota, then renumbers posizione from 1 in y
		// order. E.g. A at 100, P at 140, B at 180 with B dragged to 120 gives A = 1, B = 2, P =
		// 3. The x argument is not read.
		TreeMap ordinati = new TreeMap();

		// aggiungi l'oggetto spostato
		ordinati.put(y, oggetto);

		// aggiungi tutti i binari non trascinati
		for(Entry<DatiBinario, Double> entry : mapDatiBinarioQuote.entrySet())
			if(entry.getKey() != oggetto)
			{
				double delta = 0.0;

				// A non-dragged object whose y is already a key moves 0.1 pixels down, so the
				// dragged object stays ahead of it in order.
				while(ordinati.containsKey(entry.getValue() + delta))
					delta += 0.1;

				ordinati.put(entry.getValue() + delta, entry.getKey());
			}

		// aggiungi tutti i marciapiedi non trascinati
		for(Entry<DatiMarciapiede, Double> entry : mapDatiMarciapiedeQuote.entrySet())
			if(entry.getKey() != oggetto)
			{
				double delta = 0.0;

				while(ordinati.containsKey(entry.getValue() + delta))
					delta += 0.1;

				ordinati.put(entry.getValue() + delta, entry.getKey());
			}

		// Objects without a quota are not in the map and keep their previous posizione.
		int i = 1;
		// aggiorna la posizione di marciapiedi e binari
		for(Entry<Double,Object> entry : ((Set<Entry>)ordinati.entrySet()))
		{
			if(entry.getValue() instanceof DatiBinario)
				((DatiBinario)entry.getValue()).posizione = i;
			else
				if(entry.getValue() instanceof DatiMarciapiede)
					((DatiMarciapiede)entry.getValue()).posizione = i;

			i++;
		}

		aggiorna();
	}


	/**
	 * Restituisce il nome dell'arco specificato, o della sua linea
	 * @param idArco idarco a cui associare il testo
	 * @return il nome se presente, altrimenti idArco fra parentesi
	 */
	String debugNomeArco(int idArco)
	{
		// When mostraNomiArchi is set, returns the arc name; otherwise the line name. Each falls
		// back to "(id)", and a missing arc or line anywhere in the lookup gives the fixed
		// placeholder instead of an exception.
		try
		{
			if(mostraNomiArchi)
			{
				String nomeArco = mapDatiArcoCorrente.get(idArco).getDescrizione(tipoCodice);

				if(nomeArco == null)
					nomeArco = "(" + idArco + ")";

				return nomeArco;
			}

			DatiArco datiArco = interfacciaOrario.getRete().getMappaDatiArco().get(idArco);

			String nomeLinea = null;

			if(datiArco.idLinea != null)
				nomeLinea = interfacciaOrario.getRete().getMappaDatiLinea().get(datiArco.idLinea).getDescrizione(tipoCodice);

			if(nomeLinea == null)
				nomeLinea = "(" + idArco + ")";

			return nomeLinea;
		}
		catch(NullPointerException e)
		{
			return "<nome arco assente>";
		}
	}


	/**
	 * Aggiorna lato stazione e posizione dei DatiArcoLocalita dell'arco e, se sono stati modificati, li salva
	 * @param arco Oggetto arco da modificare
	 * @param x asse delle x di dove si trova l'oggetto (in pixel)
	 * @param y asse delle y di dove si trova l'oggetto (in pixel)
	 */
	private boolean impostaDatiArcoLocalitaDaPosizione(Arco arco, double x, double y)
	{
		// Moves a dropped arc to the side of the drop x and reorders all arcs on both sides by
		// quota, the moved one at the drop y; its posizione values are then renumbered from 0 per
		// side. Changes are saved through setArchiLocalita only when a lato or posizione actually
		// changed; returns whether a save happened.
		Set<DatiArcoLocalita> setDatiArcoLocalitaSalvati = new HashSet<>();

		boolean cambiato = false;
		// archi ordinati per quota, escluso quello spostato
		TreeMap<Double, Arco> aSinistra = new TreeMap<>();
		TreeMap<Double, Arco> aDestra = new TreeMap<>();

		// The moved arc is left out here so it can be re-inserted at its drop y.
		for(Entry<Arco,Double> datoLineaArco : mapArcoQuote.entrySet())
		{
			if(!datoLineaArco.getKey().equals(arco))
				if(datoLineaArco.getKey().getLato() == DatiArcoLocalita.LatoStazione.S || datoLineaArco.getKey().getLato() == DatiArcoLocalita.LatoStazione.X )
					aSinistra.put(datoLineaArco.getValue(), datoLineaArco.getKey());
				else
					aDestra.put(datoLineaArco.getValue(), datoLineaArco.getKey());
		}

		// caricando stays true while the itinerari and archi are rewritten and is reset on both
		// return paths.
		parent.caricando = true;

		// A drop exactly on the centre line counts as right.
		if(x<ascissaCentroStazione)
		{
			for(DatiArcoLocalita datiArcoLocalita : arco.setDAL)
			{
				// Itineraries are updated only for ids whose lato really changes, read before the
				// new lato is assigned.
				if(datiArcoLocalita.lato != DatiArcoLocalita.LatoStazione.S)
				{
					cambiato = true;

					interfacciaOrario.getRete().aggiornaItinerariDrittaStazione(datiLocalitaCorrente.idLocalita, arco.getArchi());
					interfacciaOrario.getRete().aggiornaItinerariDrittaBivio(datiLocalitaCorrente.idLocalita, arco.getArchi());
				}

				datiArcoLocalita.lato = DatiArcoLocalita.LatoStazione.S;
			}

			// Inserting at the drop y places the arc between the neighbours whose quota bracket
			// that y.
			aSinistra.put(y, arco);
		}
		else
		{
			for(DatiArcoLocalita datiArcoLocalita : arco.setDAL)
			{
				if(datiArcoLocalita.lato != DatiArcoLocalita.LatoStazione.D)
				{
					cambiato = true;

					interfacciaOrario.getRete().aggiornaItinerariDrittaStazione(datiLocalitaCorrente.idLocalita, arco.getArchi());
					interfacciaOrario.getRete().aggiornaItinerariDrittaBivio(datiLocalitaCorrente.idLocalita, arco.getArchi());
				}

				datiArcoLocalita.lato = DatiArcoLocalita.LatoStazione.D;
			}

			aDestra.put(y, arco);
		}

		// rinumera le posizioni in base all'ordine per quota
		int j = 0;
		// Each id of an arc gets its own consecutive number; left arcs P at y 100 (one id) and Q
		// at 200 (two ids) with R dropped at 150 give P 0, R 1, Q 2 and 3.
		int k = 0;

		for(Entry<Double,Arco> entry : aSinistra.entrySet())
			for (DatiArcoLocalita daltf : entry.getValue().setDAL)
			{
				// Any renumbered id marks a change even when no lato moved.
				int i = j++;
				if(i != daltf.posizione)
					cambiato = true;

				daltf.posizione = i;
				setDatiArcoLocalitaSalvati.add(daltf);
			}

		for(Entry<Double,Arco> entry : aDestra.entrySet())
			for (DatiArcoLocalita daltf : entry.getValue().setDAL)
			{
				int i = k++;
				if(i != daltf.posizione)
					cambiato = true;

				daltf.posizione = i;

				setDatiArcoLocalitaSalvati.add(daltf);
			}

		// salva i cambiamenti degli archi
		if(cambiato)
		{
			parent.caricando = false;

			interfacciaOrario.getRete().setArchiLocalita(datiLocalitaCorrente.idLocalita, setDatiArcoLocalitaSalvati);
			return true;
		}

		parent.caricando = false;

		return false;
	}


	/**
	 * S and X count as the same side, matching their drawing on the left; D matches only D.
	 */
	private boolean latoStazioneEquivalente(DatiArcoLocalita.LatoStazione ls1, DatiArcoLocalita.LatoStazione ls2)
	{
		if(ls1==ls2)
			return true;

		if(ls1 == DatiArcoLocalita.LatoStazione.S && ls2 == DatiArcoLocalita.LatoStazione.X)
			return true;

		if(ls1 == DatiArcoLocalita.LatoStazione.X && ls2 == DatiArcoLocalita.LatoStazione.S)
			return true;

		return false;
	}


	/**
	 * Calcola la quota di un arco interpolando fra le quote degli archi già posizionati dello stesso lato
	 * @return la quota calcolata
	 */
	double interpolaQuotaArco(Arco arco)
	{
		// Estimates an arc's y from the nearest placed arcs of the same side: the closest lower
		// rank gives the start, the closest higher rank gives the end, with 50 and height − 50 as
		// defaults. Between two anchors it is linear: anchors at ranks 1 (y 100) and 4 (y 400) put
		// rank 2 at 200.
		double minimoSopra = 0;
		double quotaEntroMinimoSopra = Double.MAX_VALUE;

		Arco argminimo = null;
		Arco argminimoSopra = null;

		int posizione = posizioneArco(arco);

		// Only arcs already in mapArcoQuote serve as anchors; during calcolaQuoteArchi those are
		// the arcs linked to binari.
		for(Arco dl : setArcoCorrente)
			if(arco != dl)
				if(latoStazioneEquivalente(arco.getLato(),dl.getLato()))
					if(posizioneArco(dl) > posizione)
					{
						// Despite its name, quotaEntroMinimoSopra holds the smallest rank above,
						// not a y value.
						if(mapArcoQuote.get(dl) != null && posizioneArco(dl) < quotaEntroMinimoSopra)
						{
							quotaEntroMinimoSopra = Math.min(quotaEntroMinimoSopra, posizioneArco(dl));
							argminimoSopra = dl;
						}
					}
					else if(posizioneArco(dl) < posizione)
					{
						// minimoSopra holds the largest rank below.
						if(mapArcoQuote.get(dl) != null && (argminimo == null || posizioneArco(dl) > minimoSopra))
						{
							minimoSopra = Math.max(minimoSopra, posizioneArco(dl));
							argminimo = dl;
						}
					}

		double inizio = 50.0;
		double fine = getHeight() - 50.0;

		if(argminimo != null)
			inizio = mapArcoQuote.get(argminimo);
		if(argminimoSopra != null)
			fine = mapArcoQuote.get(argminimoSopra);

		int posizioneMinimo = 0, posizioneMinimoSopra = 0;

		if(argminimo == null)
			posizioneMinimo = 0;
		else
			posizioneMinimo = posizioneArco(argminimo);

		// Without an upper anchor the last rank on this side is treated as sitting at fine.
		if(argminimoSopra == null)
			posizioneMinimoSopra = numeroArchi(arco.getLato()) - 1;
		else
			posizioneMinimoSopra = posizioneArco(argminimoSopra);

		// Equal ranks would divide by zero, so the lower one is moved back by one.
		if(posizioneMinimoSopra - posizioneMinimo == 0)
			posizioneMinimo--;

		double quota = inizio + (fine-inizio) * (posizione-posizioneMinimo) / (posizioneMinimoSopra-posizioneMinimo);

		// A 0/0 case falls back to y 0.
		if(Double.isNaN(quota))
			quota = 0;


		// With one anchor or none, the spacing is capped at 50 pixels instead of filling the whole
		// range. With no anchors, height 600 and three left arcs the step is min(50, 500 / 2) =
		// 50, so ranks 0, 1 and 2 land at 450, 500 and 550; a single arc lands at 550.
		if(argminimoSopra == null && argminimo != null)
		{
			if(mapArcoQuote.containsKey(argminimo))
				quota = fine - Math.min(50, (fine-inizio) / ((numeroArchi(arco.getLato()) - 1) - posizioneMinimo)) * ((numeroArchi(arco.getLato()) - 1) - posizione);
		}
		else if(argminimo == null && argminimoSopra != null)
		{
			if(mapArcoQuote.containsKey(argminimoSopra))
			{
				// Only an upper anchor: arcs are spaced down from the top margin, at most 50
				// pixels apart.
				if(posizioneMinimoSopra > 0)
					quota = inizio + Math.min(50, (fine - inizio) / posizioneMinimoSopra) * posizione;
			}
		}
		else if(argminimo == null && argminimoSopra == null)
			quota = fine - Math.min(50, (fine-inizio)/(numeroArchi(arco.getLato()) - 1)) * ((numeroArchi(arco.getLato()) - 1) - posizione);

		return quota;
	}


	/**
	 * True when the arc ranks before every arc of exactly the same lato that has a station
	 * itinerary; with no such arc the bound stays at Integer.MAX_VALUE and the result is true.
	 */
	boolean isArcoSopra(Arco arco)
	{
		Set<DatiItinerarioDrittaStazione> setItinerariDrittaStazione = interfacciaOrario.getRete().getItinerariDrittaStazione(datiLocalitaCorrente.idLocalita);

		int posizione = Integer.MAX_VALUE;

		for(Arco dl : setArcoCorrente)
			if(arco.getLato() == dl.getLato())
				// trova quello collegato a binari e col più piccolo valore di posizione
				if(setItinerariDrittaStazione.stream().anyMatch(iter -> dl.setDAL.stream().map(dal -> dal.idArco).anyMatch(idArco -> idArco == iter.idArco)))
					if(posizione > posizioneArco(dl))
						posizione = posizioneArco(dl);

		if(posizioneArco(arco) < posizione)
			return true;

		return false;
	}


	/**
	 * Counts S and X arcs together, as interpolaQuotaArco treats them as one side.
	 */
	int numeroArchi(DatiArcoLocalita.LatoStazione latoStazione)
	{
		int i = 0;

		for(Arco dl : setArcoCorrente)
			if(latoStazioneEquivalente(dl.getLato(),latoStazione ))
				i++;

		return i;
	}


	/**
	 * Calcola la posizione di un arco all'interno della lista degli archi dello stesso lato
	 * @param arco di cui calcola la posizione relativa
	 * @return posizione
	 */
	int posizioneArco(Arco arco)
	{
		// Rank among arcs of exactly the same lato, ordered by their smallest DatiArcoLocalita
		// posizione; arcs with equal minima share a rank.
		int numeroSinistri = 0;
		int posizione      = 0;

		int minimaPosizioneDatiArcoLocalita = arco.getMinimaPosizioneDatiArcoLocalita();

		for(Arco dl : setArcoCorrente)
			if(dl.getLato() == DatiArcoLocalita.LatoStazione.S)
				numeroSinistri++;


		for(Arco dl : setArcoCorrente)
			if(arco != dl)
				if(dl.getLato() == arco.getLato())
					if(dl.getMinimaPosizioneDatiArcoLocalita() < minimaPosizioneDatiArcoLocalita )
						posizione++;

		// gli archi di lato indeterminato vanno dopo i sinistri
		if(arco.getLato() == DatiArcoLocalita.LatoStazione.X)
			return posizione + numeroSinistri;

		return posizione;
	}


	/**
	 * Aggiorna la shape della linea centrale della stazione.
	 */
	void aggiornaShapeLineaCentroStazione()
	{
		// A 1-pixel stroke dashed 10 on, 10 off, turned into a shape spanning the full panel
		// height at the centre abscissa.
		Stroke baseStroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10.0f, new float[] { 10.0f }, 0.0f);

		GeneralPath gp = new GeneralPath();

		gp.moveTo(ascissaCentroStazione, 0);
		gp.lineTo(ascissaCentroStazione, getHeight());

		shapeLineaCentroStazione = baseStroke.createStrokedShape(gp);
	}


	/**
	 * Controlla se il binario è fuori stazione
	 * @param db db da controllare
	 * @return true: fuori stazione, false: è in stazione
	 */
	boolean isBinarioFuoriStazione(DatiBinario db, DatiLocalita localita)
	{
		// Only checks that a località is given and the binario has a length; the station limits
		// are not consulted.
		if(localita == null)
			return true;

		if(db.lunghezza == null)
			return true;

		return false;
	}


	/**
	 * Controlla se il marciapiede è fuori stazione
	 * @param dm marciapiede da controllare
	 * @return {@code true}: fuori stazione / {@code false}: è in stazione
	 */
	boolean isMarciapiedeFuoriStazione(DatiMarciapiede dm, DatiLocalita localita)
	{
		// Inside means the part left of the axis is at least 1 and less than distanzaPSSx, and the
		// part right of it at least 1 and less than distanzaPSDx. With limits 200 and 300, axis
		// position 50 and length 150 the parts are 50 and 100, so it is inside.
		if(localita == null)
			return true;

		if(localita.distanzaPSSx == null)
			return true;

		if(localita.distanzaPSDx == null)
			return true;

		if(dm.posizioneAsseStazione == null)
			return true;

		if(dm.posizioneAsseStazione >= localita.distanzaPSSx)
			return true;

		if(dm.posizioneAsseStazione < 1)
			return true;

		if(dm.lunghezza - dm.posizioneAsseStazione < 1)
			return true;

		if(dm.lunghezza - dm.posizioneAsseStazione >= localita.distanzaPSDx)
			return true;

		return false;
	}


//******************
// paint
//******************

	@Override
	protected void paintComponent(Graphics g)
	{
		// Paints in layers, each covering the previous: background, station area, centre line,
		// itineraries, the dragged itinerary, marciapiedi, binari, arcs, labels, then the selected
		// object again on top. On the "binariDefault" tab with a row selected, the
		// default-platform arcs and binario are drawn last.
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		disegnaSfondo(g2d);
		disegnaSfondoStazione(g2d);
		disegnaLineaCentroStazione(g2d);

		disegnaItinerarioPredefinito(g2d);

		// disegna l'itinerario a partire dall'oggetto selezionato
		if(oggettoSelezionato != null)
			if(oggettoSelezionato instanceof ItinerarioStazioneTrascinato)
				disegnaItinerarioTrascinato(g2d,(ItinerarioStazioneTrascinato)oggettoSelezionato);

		// Marciapiedi come before binari so a binario line stays visible over a neighbouring
		// platform border.
		for(DatiMarciapiede ds : setDatiMarciapiedeStazioneCorrente)
			disegnaMarciapiede(g2d,ds);

		for(DatiBinario ds : setDatiBinarioStazioneCorrente)
			disegnaBinario(g2d,ds);

		for(Arco a : setArcoCorrente)
			disegnaArco(g2d,a);

		if(oggettoSelezionato != null)
		{
			// A selected arc or marciapiede is drawn again here so it covers other arcs and
			// platforms before the labels are drawn.
			if (oggettoSelezionato instanceof Arco)
				disegnaArco(g2d, (Arco) oggettoSelezionato);
			else if (oggettoSelezionato instanceof DatiMarciapiede)
				disegnaMarciapiede(g2d, (DatiMarciapiede) oggettoSelezionato);
		}

		for(Arco a : setArcoCorrente)
			disegnaEtichettaArco(g2d,a);

		for(DatiBinario ds : setDatiBinarioStazioneCorrente)
		{
			disegnaEtichettaBinario(g2d,ds);
			disegnaEtichettaSxBinario(g2d,ds);
			disegnaEtichettaDxBinario(g2d,ds);
		}

		// The selected object is repainted after all labels so it and its own labels sit above
		// everything else.
		if(oggettoSelezionato != null)
		{
			if(oggettoSelezionato instanceof DatiBinario)
			{
				// ridisegna sopra agli altri
				DatiBinario temp = (DatiBinario)oggettoSelezionato;
				disegnaBinario(g2d,temp);
				disegnaEtichettaBinario(g2d,temp);
				disegnaEtichettaSxBinario(g2d,temp);
				disegnaEtichettaDxBinario(g2d,temp);
			}

			else if(oggettoSelezionato instanceof DatiMarciapiede)
				disegnaMarciapiede(g2d, (DatiMarciapiede) oggettoSelezionato);

			else if(oggettoSelezionato instanceof Arco)
			{
				Arco temp = (Arco)oggettoSelezionato;
				disegnaArco(g2d,temp);
				disegnaEtichettaArco(g2d,temp);
			}
		}

		if(parent != null)
		{
			if (parent.jTabbedPaneAvanzate.getSelectedComponent().getName().equals("binariDefault"))
				if(parent.jTableBinariPredefiniti.getSelectedRow() >= 0)
				{
					if(arcoEntranteBinarioPredefinito!=null)
						disegnaArco(g2d, arcoEntranteBinarioPredefinito);

					if(arcoUscenteBinarioPredefinito!=null)
						disegnaArco(g2d, arcoUscenteBinarioPredefinito);

					if(binarioBinarioPredefinito!=null)
						disegnaBinario(g2d, binarioBinarioPredefinito);
				}
		}
	}


	/**
	 * Null shapes, produced when an itinerary's arc or binario is missing, are skipped.
	 */
	void disegnaItinerarioPredefinito(Graphics2D g2d)
	{
		Color coloreOriginale = g2d.getColor();
		g2d.setColor(Generale.COLORE_ITINERARIO_PREDEFINITO);

		for(  Shape iterario : mapDatiItinerariDrittaStazioneShape.values())
			if(iterario != null)
				g2d.fill(iterario);

		g2d.setColor(Generale.COLORE_ITINERARIO_PREDEFINITO);

		for(Shape ds : mapDatiItinerariDrittaBivioShape.values())
			if(ds != null)
				g2d.fill(ds);

		g2d.setColor(coloreOriginale);
	}


	/**
	 * Draws a straight line from the drag origin to the mouse: an arc start uses its handle
	 * position and quota, a binario start uses whichever end lies on the mouse's side of the
	 * centre.
	 */
	void disegnaItinerarioTrascinato(Graphics2D g2d, ItinerarioStazioneTrascinato iterarioStazioneTrascinato)
	{
		Color coloreOriginale = g2d.getColor();
		g2d.setColor(Generale.COLORE_ITINERARIO_SELEZIONATO);

		// disegna una linea dritta dal punto di partenza al mouse
		GeneralPath s = new GeneralPath();


		double startX = 0.0, startY = 0.0, endX = 0.0;

		double distanzaSxDx = distanzaSxDxStazioneCorrente() * 2.0;

		double scale = calcolaLarghezzaStazioneInPixel() / distanzaSxDx;

		if(iterarioStazioneTrascinato.a != null)
		{
			startX = iterarioStazioneTrascinato.a.getLato() ==
					DatiArcoLocalita.LatoStazione.S || iterarioStazioneTrascinato.a.getLato() == DatiArcoLocalita.LatoStazione.X ?
					distanzaArchiDaBordoLaterale + 60.0  : getWidth() - distanzaArchiDaBordoLaterale - 60.0;
			// An arc with no quota draws nothing.
			if(mapArcoQuote.get(iterarioStazioneTrascinato.a) == null)
				return;

			startY = mapArcoQuote.get(iterarioStazioneTrascinato.a);
		}

		else if(iterarioStazioneTrascinato.db != null)
		{
			if(iterarioStazioneTrascinato.db.lunghezza != null)
			{
				double sx = ascissaCentroStazione - ((double)iterarioStazioneTrascinato.db.lunghezza / 2.0) * scale;
				double dx = ascissaCentroStazione + ((double)iterarioStazioneTrascinato.db.lunghezza / 2.0) * scale;

				// The starting end switches as the mouse crosses the centre line.
				endX = mouseX < ascissaCentroStazione ? sx  : dx;
			}
			else
			{
				double sx = ascissaCentroStazione - 25.0 * scale;
				double dx = ascissaCentroStazione + 25.0 * scale;

				endX = mouseX < ascissaCentroStazione ? sx  : dx;
			}

			startX = endX;
			startY = mapDatiBinarioQuote.get(iterarioStazioneTrascinato.db);
		}

		s.moveTo(startX, startY);
		s.lineTo(mouseX,mouseY);

		g2d.fill(Generale.STROKE_ITINERARIO.createStrokedShape(s));

		g2d.setColor(coloreOriginale);
	}


	/**
	 * @return la larghezza in pixel disponibile per i binari, tolti gli archi ai lati (minimo 100)
	 */
	private double calcolaLarghezzaStazioneInPixel()
	{
		// Station width in pixels: the panel minus both arc margins and 220 more pixels for arcs
		// and handles, never under 100; width 800 with margin 100 gives 380.
		return Math.max(100.0, getWidth() - 2.0 * distanzaArchiDaBordoLaterale - 120.0 - 100.0);
	}


	void disegnaLineaCentroStazione(Graphics2D g2d)
	{
		if(shapeLineaCentroStazione == null)
			return;

		Color coloreOriginale = g2d.getColor();
		g2d.setColor(Generale.COLORE_LINEA_CENTRO_STAZIONE);

		g2d.draw(shapeLineaCentroStazione);

		g2d.setColor(coloreOriginale);
	}


	/**
	 * Fills a rectangle of the station width and the panel height minus 40, centred in the panel
	 * by translating there and back; when a località is loaded its type is written at the top
	 * left.
	 */
	void disegnaSfondoStazione(Graphics2D g2d)
	{
		double l = calcolaLarghezzaStazioneInPixel();
		double a = getHeight() - 20.0 - 20.0;

		Color colore = g2d.getColor();
		g2d.setColor(Generale.COLORE_SFONDO_STAZIONE);


		// Integer division, matching the centre abscissa computed the same way.
		g2d.translate(getWidth() / 2, getHeight() / 2);

		Rectangle2D.Double rettangolo = new Rectangle2D.Double(-l / 2.0,- a / 2.0, l, a);

		g2d.fill(rettangolo);
		g2d.setColor(Generale.COLORE_BORDO_STAZIONE);

		g2d.draw(rettangolo);

		g2d.translate(-getWidth() / 2, -getHeight() / 2);

		if (datiLocalitaCorrente != null)
		{
			g2d.setColor(Color.black);

			g2d.drawString
					(
					MessageFormat.format(testi.getString("LayoutStazione.tipoLocalita"),
					datiLocalitaCorrente.getTipo().getDescrizione(tipoCodice)),
					10,
					getGraphics().getFontMetrics(Generale.FONT_PREDEFINITO).getHeight()
					);
		}

		g2d.setColor(colore);
	}


	/**
	 * Draws the cached shape translated to the centre and the quota, or to the mouse y while this
	 * binario is dragged; the same values undo the translation. The "binariDefault" highlight
	 * overrides the selection colour.
	 */
	void disegnaBinario(Graphics2D g2d, DatiBinario binario)
	{
		// A binario without a quota has not been laid out yet and is skipped.
		if(!mapDatiBinarioQuote.containsKey(binario))
			return;

		double quota = mapDatiBinarioQuote.get(binario);
		Color coloreOriginale = g2d.getColor();
		Color colore = Generale.COLORE_BINARIO;

		if(oggettoSelezionato == binario)
		{
			if(!dragging)
				colore = Generale.COLORE_OGGETTO_SELEZIONATO;
			else
				colore = Generale.COLORE_OGGETTO_DRAGGED;

		}

		if(parent != null)
			if(parent.jTabbedPaneAvanzate.getSelectedComponent().getName().equals("binariDefault"))
				if(parent.jTableBinariPredefiniti.getSelectedRow() >= 0)
					if(binario == binarioBinarioPredefinito)
						colore = Generale.COLORE_OGGETTO_SELEZIONATO;

		g2d.setColor(colore);

		// sposta il puntamento al centro del binario
		if(dragging && oggettoSelezionato == binario)
			g2d.translate(ascissaCentroStazione, mouseY);
		else
			g2d.translate(ascissaCentroStazione, quota);

		Shape shape = mapDatiBinarioShape.get(binario);

		// The shadow is drawn before the fill so it appears underneath.
		if(oggettoSelezionato == binario)
			disegnaOmbraShape(g2d, shape, true);

		if(parent != null)
			if(parent.jTabbedPaneAvanzate.getSelectedComponent().getName().equals("binariDefault"))
				if(parent.jTableBinariPredefiniti.getSelectedRow() >= 0)
					if(binario == binarioBinarioPredefinito)
						disegnaOmbraShape(g2d, shape, true);

		g2d.fill(mapDatiBinarioShape.get(binario));

		// ripristina il puntamento
		if(dragging && oggettoSelezionato == binario)
			g2d.translate(-ascissaCentroStazione, -mouseY);
		else
			g2d.translate(-ascissaCentroStazione, -quota);

		g2d.setColor(coloreOriginale);
	}


	/**
	 * Like disegnaBinario, with the border filled over the body in its own colour.
	 */
	void disegnaMarciapiede(Graphics2D g2d, DatiMarciapiede marciapiede)
	{
		if(!mapDatiMarciapiedeQuote.containsKey(marciapiede))
			return;

		double quota = mapDatiMarciapiedeQuote.get(marciapiede);
		Color coloreOriginale = g2d.getColor();
		Color colore = Generale.COLORE_MARCIAPIEDE;

		if(oggettoSelezionato == marciapiede)
		{
			if(!dragging)
				colore = Generale.COLORE_OGGETTO_SELEZIONATO;
			else
				colore = Generale.COLORE_OGGETTO_DRAGGED;
		}

		g2d.setColor(colore);

		// disegna il solido del marciapiede
		if(dragging && oggettoSelezionato == marciapiede)
			g2d.translate(ascissaCentroStazione, mouseY);
		else
			g2d.translate(ascissaCentroStazione, quota);

		// Requires a body shape for every marciapiede with a quota; both maps are filled together
		// in aggiornaMapShapeSelezioneOggetti's counterpart aggiornaShapeMarciapiedi.
		Shape shape = mapDatiMarciapiedeShape.get(marciapiede);

		if(oggettoSelezionato == marciapiede)
			disegnaOmbraShape(g2d, shape, true);

		g2d.fill(shape);

		// disegna il bordo del marciapiede
		g2d.setColor(Generale.COLORE_BORDO_MARCIAPIEDE);
		g2d.fill(mapDatiMarciapiedeShapeBordo.get(marciapiede));

		g2d.setColor(colore);

		// ripristina il puntamento
		if(dragging && oggettoSelezionato == marciapiede)
			g2d.translate(-ascissaCentroStazione, -mouseY);
		else
			g2d.translate(-ascissaCentroStazione, -quota);

		g2d.setColor(coloreOriginale);
	}


	/**
	 * Chooses one of the predefined arc shapes for the arc's side, picks a colour, and fills it at
	 * the border position and quota (or at the mouse while dragged).
	 */
	void disegnaArco(Graphics2D g2d, Arco arco)
	{
		if(!mapArcoQuote.containsKey(arco))
			return;

		// sceglie la forma dell'arco
		Area arcoDestroFSB;

		if(arco.getLato() == DatiArcoLocalita.LatoStazione.S || arco.getLato() == DatiArcoLocalita.LatoStazione.X)
		{
			// A simple FSB arc keeps its plain shape unless it is exactly one of the
			// default-platform arcs; when it is both at once it also stays plain. Otherwise
			// incoming or outgoing follows the default role, and for non-FSB arcs it follows
			// whether the arc leaves the current località.
			if(arcoEntranteBinarioPredefinito != arco && arcoUscenteBinarioPredefinito != arco && isBinarioSemplice(arco.tipo))
				arcoDestroFSB = Generale.shapes.arcoSinistroFSB;
			else if(arcoEntranteBinarioPredefinito == arcoUscenteBinarioPredefinito && isBinarioSemplice(arco.tipo))
				arcoDestroFSB = Generale.shapes.arcoSinistroFSB;
			else if(arcoEntranteBinarioPredefinito == arco && isBinarioSemplice(arco.tipo))
				arcoDestroFSB = Generale.shapes.arcoSinistroEntrante;
			else if(arcoUscenteBinarioPredefinito == arco && isBinarioSemplice(arco.tipo))
				arcoDestroFSB = Generale.shapes.arcoSinistroUscente;
			// altrimenti la forma dipende dal verso dell'arco
			else if(mapDatiArcoCorrente.get(arco.getDatiArcoLocalita().idArco).idLocalitaProvenienza == datiLocalitaCorrente.idLocalita)
				arcoDestroFSB = Generale.shapes.arcoSinistroUscente;
			else
				arcoDestroFSB = Generale.shapes.arcoSinistroEntrante;
		}
		else
		{
			if(arcoEntranteBinarioPredefinito != arco && arcoUscenteBinarioPredefinito != arco && isBinarioSemplice(arco.tipo))
				arcoDestroFSB = Generale.shapes.arcoDestroFSB;
			else if(arcoEntranteBinarioPredefinito == arcoUscenteBinarioPredefinito && isBinarioSemplice(arco.tipo))
				arcoDestroFSB = Generale.shapes.arcoDestroFSB;
			else if(arcoEntranteBinarioPredefinito == arco && isBinarioSemplice(arco.tipo))
				arcoDestroFSB = Generale.shapes.arcoDestroEntrante;
			else if(arcoUscenteBinarioPredefinito == arco && isBinarioSemplice(arco.tipo))
				arcoDestroFSB = Generale.shapes.arcoDestroUscente;
			// altrimenti la forma dipende dal verso dell'arco
			else if(mapDatiArcoCorrente.get(arco.getDatiArcoLocalita().idArco).idLocalitaProvenienza == datiLocalitaCorrente.idLocalita)
				arcoDestroFSB = Generale.shapes.arcoDestroUscente;
			else
				arcoDestroFSB = Generale.shapes.arcoDestroEntrante;
		}

		// Left-side arcs (S and X) are anchored at the margin, right-side arcs at the width minus
		// the margin.
		double sx = arco.getLato() == DatiArcoLocalita.LatoStazione.S || arco.getLato() == DatiArcoLocalita.LatoStazione.X ?
				distanzaArchiDaBordoLaterale : getWidth() - distanzaArchiDaBordoLaterale;
		double y = mapArcoQuote.get(arco);

		Color coloreOriginale = g2d.getColor();
		Color colore = Generale.COLORE_ARCO;

		// An X arc is coloured as undetermined.
		if(arco.getLato() == DatiArcoLocalita.LatoStazione.X)
			colore = Generale.COLORE_ARCO_INDETERMINATO;

		// The hashed colour is used only on the "binariDefault" tab, and computed once per Arco.
		if(parent != null)
			if(parent.jTabbedPaneAvanzate.getSelectedComponent().getName().equals("binariDefault"))
				if (mostraColoreArchi)
				{
					if(arco.getColore() == null)
					{
						arco.setColore(decidiColoreArco(arco));
					}

					colore = arco.getColore();
				}


		// Selection colours override the hashed colour; the default-platform highlight below
		// overrides both.
		if(oggettoSelezionato == arco)
		{
			if(!dragging)
				colore = Generale.COLORE_OGGETTO_SELEZIONATO;
			else
				colore = Generale.COLORE_OGGETTO_DRAGGED;
		}

		if(parent != null)
			if(parent.jTabbedPaneAvanzate.getSelectedComponent().getName().equals("binariDefault"))
				if(parent.jTableBinariPredefiniti.getSelectedRow() >= 0)
					if(arco == arcoEntranteBinarioPredefinito || arco == arcoUscenteBinarioPredefinito)
						colore = Generale.COLORE_OGGETTO_SELEZIONATO;

		g2d.setColor(colore);

		// sposta il puntamento sull'arco
		if(dragging && oggettoSelezionato == arco)
			g2d.translate(mouseX, mouseY);
		else
			g2d.translate(sx, y);

		// The shadow goes underneath the fill, for a selected arc or a default-platform arc.
		if(oggettoSelezionato == arco)
			disegnaOmbraShape(g2d, arcoDestroFSB, true);

			if(parent != null)
				if(parent.jTabbedPaneAvanzate.getSelectedComponent().getName().equals("binariDefault"))
					if(parent.jTableBinariPredefiniti.getSelectedRow() >= 0)
						if(arco == arcoEntranteBinarioPredefinito || arco == arcoUscenteBinarioPredefinito)
							disegnaOmbraShape(g2d, arcoDestroFSB, true);

		if(parent != null)
			if(parent.jTabbedPaneAvanzate.getSelectedComponent().getName().equals("binariDefault"))
				if(mostraColoreArchi)
					if(arco != arcoEntranteBinarioPredefinito && arco != arcoUscenteBinarioPredefinito)
						g2d.setColor(colore);

		g2d.fill(arcoDestroFSB);

		// ripristina il puntamento
		if(dragging && oggettoSelezionato == arco)
			g2d.translate(-mouseX, -mouseY);
		else
			g2d.translate(-sx, -y);

		g2d.setColor(coloreOriginale);
	}


	/**
	 * Draws the shape offset by OFFSET_OMBRE in the shadow colour, filled or outlined, then
	 * restores colour and translation so the caller's state is unchanged.
	 */
	void disegnaOmbraShape(Graphics2D g2d,Shape shape, boolean fill)
	{
		if(shape == null)
			return;

		g2d.translate(Generale.OFFSET_OMBRE.x, Generale.OFFSET_OMBRE.y);

		Color coloreOriginale = g2d.getColor();
		g2d.setColor((Generale.COLORE_OMBRE));

		// riempi la shape oppure disegna solo il contorno
		if(fill)
			g2d.fill(shape);
		else
			g2d.draw(shape);

		g2d.setColor(coloreOriginale);
		g2d.translate(-Generale.OFFSET_OMBRE.x, -Generale.OFFSET_OMBRE.y);
	}


	/**
	 * Draws the chosen name label and, when mostraDestinazioneArchi is set, the location label at
	 * the arc anchor plus their offsets. Each is stroked first in the background colour with the
	 * label stroke, leaving a halo, then filled in the arc colour on top.
	 */
	void disegnaEtichettaArco(Graphics2D g2d, Arco arco)
	{
		// Returns when the label needed by the current mode was never built, e.g. when its
		// DatiArco is missing.
		if(mostraNomiArchi)
		{
			if(!mapArcoEtichettaNomeArco.containsKey(arco))
				return;
		}
		else
		{
			if(!mapArcoEtichettaNomeLinea.containsKey(arco))
				return;
		}

		if(!mapArcoQuote.containsKey(arco))
			return;


		Shape shape = arco.getLato() == DatiArcoLocalita.LatoStazione.S || arco.getLato() == DatiArcoLocalita.LatoStazione.X ?
				Generale.shapes.arcoSinistro : Generale.shapes.arcoDestro;

		double sx = arco.getLato() == DatiArcoLocalita.LatoStazione.S || arco.getLato() == DatiArcoLocalita.LatoStazione.X ?
				distanzaArchiDaBordoLaterale : getWidth() - distanzaArchiDaBordoLaterale;
		double y = mapArcoQuote.get(arco);

		Color coloreOriginale = g2d.getColor();
		Color colore = Generale.COLORE_ARCO;

		if(oggettoSelezionato == arco)
		{
			if (!dragging)
				colore = Generale.COLORE_OGGETTO_SELEZIONATO;

			else
				colore = Generale.COLORE_OGGETTO_DRAGGED;
		}

		g2d.setColor(colore);

		// sposta il puntamento sull'arco
		if(dragging && oggettoSelezionato == arco)
			g2d.translate(mouseX, mouseY);

		else
			g2d.translate(sx, y);

		Shape s = mostraNomiArchi
				?
				mapArcoEtichettaNomeArco.get(arco)
				:
				mapArcoEtichettaNomeLinea.get(arco);

		if(s != null)
		{
			Point2D.Double offset = mostraNomiArchi
					?
					mapArcoOffsetEtichettaNomeArco.get(arco)
					:
					mapArcoOffsetEtichettaNomeLinea.get(arco);

			// The label offset is applied on top of the arc translation and removed again after
			// filling.
			g2d.translate(offset.x, offset.y);
			g2d.setColor(Generale.COLORE_SFONDO);

			Stroke proprioStroke = g2d.getStroke();
			g2d.setStroke(Generale.STROKE_CONTORNO_ETICHETTE);

			// disegna l'ombra dell'etichetta
			if(oggettoSelezionato == arco)
				disegnaOmbraShape(g2d, s, false);

			// disegna il contorno
			g2d.draw(s);

			// disegna l'etichetta
			g2d.setColor(colore);
			g2d.setStroke(proprioStroke);
			g2d.fill(s);

			g2d.translate(-offset.x, -offset.y);
		}


			// The location label is optional and independent of the name label, so it is checked
			// separately.
			Shape s1 = mostraDestinazioneArchi
					?
					mapArcoEtichettaLocalitaConnessa.get(arco)
					:
					null;

			if(s1 != null)
			{
				Point2D.Double offset = mapArcoOffsetEtichettaLocalitaConnessa.get(arco);

				g2d.translate(offset.x, offset.y);
				g2d.setColor(Generale.COLORE_SFONDO);

				Stroke proprioStroke = g2d.getStroke();
				g2d.setStroke(Generale.STROKE_CONTORNO_ETICHETTE);

				// disegna l'ombra dell'etichetta
				if(oggettoSelezionato == arco)
					disegnaOmbraShape(g2d, s1, false);

				// disegna il contorno
				g2d.draw(s1);

				// disegna l'etichetta
				g2d.setColor(colore);
				g2d.setStroke(proprioStroke);
				g2d.fill(s1);

				g2d.translate(-offset.x, -offset.y);
			}

		// ripristina il puntamento
		if(dragging && oggettoSelezionato == arco)
			g2d.translate(-mouseX, -mouseY);
		else
			g2d.translate(-sx, -y);

		g2d.setColor(coloreOriginale);
	}


	/**
	 * Draws the name label centred under the binario with the same halo technique as the arc
	 * labels, following the mouse while the binario is dragged.
	 */
	void disegnaEtichettaBinario(Graphics2D g2d, DatiBinario binario)
	{
		if(!mapDatiBinarioQuote.containsKey(binario))
			return;

		if(!mapDatiBinarioOffsetEtichetta.containsKey(binario))
			return;

		double quota = mapDatiBinarioQuote.get(binario);
		Color coloreOriginale = g2d.getColor();
		Color colore = Generale.COLORE_BINARIO;

		if(oggettoSelezionato == binario)
		{
			if(!dragging)
				colore = Generale.COLORE_OGGETTO_SELEZIONATO;
			else
				colore = Generale.COLORE_OGGETTO_DRAGGED;
		}

		g2d.setColor(colore);

		// sposta il puntamento al centro del binario
		if(dragging && oggettoSelezionato == binario)
			g2d.translate(ascissaCentroStazione, mouseY);
		else
			g2d.translate(ascissaCentroStazione, quota);

		Point2D.Double offset = mapDatiBinarioOffsetEtichetta.get(binario);
		g2d.translate(offset.x, offset.y);
		g2d.setColor(Generale.COLORE_SFONDO);

		Stroke proprioStroke = g2d.getStroke();
		g2d.setStroke(Generale.STROKE_CONTORNO_ETICHETTE);


		Shape s = mapDatiBinarioEtichetta.get(binario);

		// disegna l'ombra dell'etichetta
		if(oggettoSelezionato == binario)
			disegnaOmbraShape(g2d, s, false);

		// disegna il contorno
		g2d.draw(s);

		// disegna l'etichetta
		g2d.setColor(colore);
		g2d.setStroke(proprioStroke);
		g2d.fill(s);

		g2d.translate(-offset.x, -offset.y);

		// ripristina il puntamento
		if(dragging && oggettoSelezionato == binario)
			g2d.translate(-ascissaCentroStazione, -mouseY);
		else
			g2d.translate(-ascissaCentroStazione, -quota);

		g2d.setColor(coloreOriginale);
	}


	/**
	 * Drawn only when a left-signal text exists for the current tipoCodice and its label was built
	 * in aggiornaEtichetteSegnaliBinario.
	 */
	void disegnaEtichettaSxBinario(Graphics2D g2d, DatiBinario binario)
	{
		if(!mapDatiBinarioQuote.containsKey(binario))
			return;

		if(!mapDatiBinarioOffsetEtichettaSx.containsKey(binario))
			return;

		if(!binario.mappaDescrizioniSegnaleSx.containsKey(tipoCodice.getID()))
			return;

		double quota = mapDatiBinarioQuote.get(binario);
		Color coloreOriginale = g2d.getColor();
		Color colore = Generale.COLORE_BINARIO;

		if(oggettoSelezionato == binario)
		{
			if(!dragging)
				colore = Generale.COLORE_OGGETTO_SELEZIONATO;
			else
				colore = Generale.COLORE_OGGETTO_DRAGGED;
		}

		g2d.setColor(colore);

		// sposta il puntamento al centro del binario
		if(dragging && oggettoSelezionato == binario)
			g2d.translate(ascissaCentroStazione, mouseY);
		else
			g2d.translate(ascissaCentroStazione, quota);

		Point2D.Double offset = mapDatiBinarioOffsetEtichettaSx.get(binario);
		g2d.translate(offset.x, offset.y);
		g2d.setColor(Generale.COLORE_SFONDO);

		Stroke proprioStroke = g2d.getStroke();
		g2d.setStroke(Generale.STROKE_CONTORNO_ETICHETTE);

		Shape s = mapDatiBinarioEtichettaSx.get(binario);

		// disegna l'ombra dell'etichetta
		if(oggettoSelezionato == binario)
			disegnaOmbraShape(g2d, s, false);

		// disegna il contorno
		g2d.draw(s);

		// disegna l'etichetta
		g2d.setColor(colore);
		g2d.setStroke(proprioStroke);
		g2d.fill(s);

		g2d.translate(-offset.x, -offset.y);

		// ripristina il puntamento
		if(dragging && oggettoSelezionato == binario)
			g2d.translate(-ascissaCentroStazione, -mouseY);
		else
			g2d.translate(-ascissaCentroStazione, -quota);

		g2d.setColor(coloreOriginale);
	}


	/**
	 * Right-signal twin of disegnaEtichettaSxBinario.
	 */
	void disegnaEtichettaDxBinario(Graphics2D g2d, DatiBinario binario)
	{
		if(!mapDatiBinarioQuote.containsKey(binario))
			return;

		if(!mapDatiBinarioOffsetEtichettaDx.containsKey(binario))
			return;

		if(!binario.mappaDescrizioniSegnaleDx.containsKey(tipoCodice.getID()))
			return;

		double quota = mapDatiBinarioQuote.get(binario);
		Color coloreOriginale = g2d.getColor();
		Color colore = Generale.COLORE_BINARIO;

		if(oggettoSelezionato == binario)
		{
			if(!dragging)
				colore = Generale.COLORE_OGGETTO_SELEZIONATO;
			else
				colore = Generale.COLORE_OGGETTO_DRAGGED;
		}

		g2d.setColor(colore);

		// sposta il puntamento al centro del binario
		if(dragging && oggettoSelezionato == binario)
			g2d.translate(ascissaCentroStazione, mouseY);
		else
			g2d.translate(ascissaCentroStazione, quota);

		Point2D.Double offset = mapDatiBinarioOffsetEtichettaDx.get(binario);
		g2d.translate(offset.x, offset.y);
		g2d.setColor(Generale.COLORE_SFONDO);

		Stroke proprioStroke = g2d.getStroke();
		g2d.setStroke(Generale.STROKE_CONTORNO_ETICHETTE);

		Shape s = mapDatiBinarioEtichettaDx.get(binario);

		// disegna l'ombra dell'etichetta
		if(oggettoSelezionato == binario)
			disegnaOmbraShape(g2d, s, false);

		// disegna il contorno
		g2d.draw(s);

		// disegna l'etichetta
		g2d.setColor(colore);
		g2d.setStroke(proprioStroke);
		g2d.fill(s);

		g2d.translate(-offset.x, -offset.y);

		// ripristina il puntamento
		if(dragging && oggettoSelezionato == binario)
			g2d.translate(-ascissaCentroStazione, -mouseY);
		else
			g2d.translate(-ascissaCentroStazione, -quota);

		g2d.setColor(coloreOriginale);
	}


	/**
	 * Fills the whole panel first so nothing from a previous paint remains.
	 */
	void disegnaSfondo(Graphics2D g2d)
	{
		Color colore = g2d.getColor();
		g2d.setColor(Generale.COLORE_SFONDO);
		g2d.fillRect(0, 0, getWidth(), getHeight());
		g2d.setColor(colore);
	}


	/**
	 * Builds signal labels only for binari with some signal text, and only for the current
	 * tipoCodice. Each label is centred on its binario end and raised 5 pixels; a 30-pixel text at
	 * a left end of −190 gets offset x −205.
	 */
	private void aggiornaEtichetteSegnaliBinario(DatiBinario binario)
	{
		if(binario.mappaDescrizioniSegnaleSx.isEmpty() && binario.mappaDescrizioniSegnaleDx.isEmpty())
			return;

		// Uses the same scale and 25-unit default as creaShapeBinario so labels line up with the
		// signal circles.
		double distanzaSxDx = 2.0 * distanzaSxDxStazioneCorrente();

		double scala = calcolaLarghezzaStazioneInPixel() / distanzaSxDx;
		double sx, dx;

		if(binario.lunghezza != null)
		{
			sx = -(double)binario.lunghezza / 2.0 * scala;
			dx =  (double)binario.lunghezza / 2.0 * scala;
		}
		else
		{
			sx = -25.0 * scala;
			dx =  25.0 * scala;
		}

		if(binario.mappaDescrizioniSegnaleSx.containsKey(tipoCodice.getID()))
		{
			String testo = binario.mappaDescrizioniSegnaleSx.get(tipoCodice.getID());
			if(testo == null)
				testo = "";

			GlyphVector glyphVector = Generale.FONT_PREDEFINITO.createGlyphVector(((Graphics2D) this.getGraphics()).getFontRenderContext(), testo);

			Shape shape = glyphVector.getOutline();

			Area area = new Area(shape);
			Area areaContorno = new Area(new BasicStroke(4.0f, 1, 1).createStrokedShape(shape));
			areaContorno.subtract(area);

			int lunghezza = this.getGraphics().getFontMetrics(Generale.FONT_PREDEFINITO).stringWidth(testo);

			mapDatiBinarioEtichettaSx.put(binario, area);
			mapDatiBinarioOffsetEtichettaSx.put(binario, new Point2D.Double(-lunghezza / 2 + sx, -5.0));
		}

		if(binario.mappaDescrizioniSegnaleDx.containsKey(tipoCodice.getID()))
		{
			String testo = binario.mappaDescrizioniSegnaleDx.get(tipoCodice.getID());
			if(testo == null)
				testo = "";

			GlyphVector glyphVector = Generale.FONT_PREDEFINITO.createGlyphVector(((Graphics2D) this.getGraphics()).getFontRenderContext(), testo);

			Shape shape = glyphVector.getOutline();

			Area area = new Area(shape);
			Area areaContorno = new Area(new BasicStroke(4.0f, 1, 1).createStrokedShape(shape));
			areaContorno.subtract(area);

			int lunghezza = this.getGraphics().getFontMetrics(Generale.FONT_PREDEFINITO).stringWidth(testo);

			mapDatiBinarioEtichettaDx.put(binario, area);
			mapDatiBinarioOffsetEtichettaDx.put(binario, new Point2D.Double(-lunghezza / 2 + dx, -5.0));
		}

	}
}
