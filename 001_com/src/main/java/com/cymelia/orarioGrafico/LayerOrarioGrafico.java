/*
 * Draws the frame of the timetable graph: a cream background (skipped while exporting), a header
 * with title, weekday and date and optionally the permitted collections, then a bordered content
 * rectangle with a drop shadow. The train lines themselves are drawn by a
 * LayerContenutoOrarioGrafico, which this layer creates, sizes and passes most settings to. The
 * content rectangle is computed lazily on the first paint after aggiorna or resizedEvent clears
 * it. It is built from the panel size, the borders and the label widths reported by the content
 * layer. Setters that change header or label space call resizedEvent so the next paint rebuilds
 * it.
 */
package com.cymelia.orarioGrafico;

import com.cymelia.fondamentali.grafica.GraphicLayer;
import com.cymelia.fondamentali.grafica.GraphicObject;
import com.cymelia.main.TrenoMain;
import com.cymelia.modello.editor.ModalitaRicerca;
import com.cymelia.localita.StationStop;
import com.cymelia.occupazioneBinari.TrainNumberFormat;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TimeInterval;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.UIManager;

/**
 * Layer che mostra orario grafico, indicazione delle stazioni e
 * titolo (OD o nome predefinito)
 */
public class LayerOrarioGrafico extends GraphicLayer {

	/**
	 * Panel the layer belongs to; its width and height drive the content rectangle and the
	 * collections text position.
	 */
	protected OrarioGraficoBase orarioGraficoBase;

	/**
	 * Contenuto che mostra le righe orarie, numeri treno ecc
	 */
	LayerContenutoOrarioGrafico layerContenuto;
	
	/**
	 * Header texts; the title shown is titoloOD or titoloNomeCorridoio depending on
	 * mostraTitoloOD, and descrizioneData is built in inizializza.
	 */
	private String titoloOD;
	private String titoloNomeCorridoio;
	private String descrizioneData;

	/**
	 * Chooses which of the two titles getTitolo returns; set together with mostraTitolo.
	 */
	private boolean mostraTitoloOD = true;

	/**
	 * Localized texts for weekdays and collection labels; also read by the version check in the
	 * constructor.
	 */
	private ResourceBundle testi;

	/**
	 * Margins in pixels: top 10, left 10, bottom 10, right 30, used both for header placement and
	 * for the content rectangle.
	 */
	protected Insets bordi = new Insets(10, 10, 10, 30);

	/**
	 * Vertical offset added to bordi.top when any header element is shown, giving a content top of
	 * 60 instead of 30.
	 */
	private static double POSIZIONE_Y_RETTANGOLO_CONTENITORE = 50;

	/**
	 * Semi-transparent dark grey used to fill the shadow shape.
	 */
	private static Color COLORE_PREDEFINITO_OMBRA = new Color(20, 20, 20, 120);

	/**
	 * Rettangolo nel quale si colloca il LayerContenutoOrarioGrafico
	 */
	private Rectangle2D.Double rettangoloContenuto = null;
	
	/**
	 * Shadow outline rebuilt together with rettangoloContenuto, so both are valid or both stale.
	 */
	private Shape ombra = null;

	private boolean mostraData = true;
	private boolean mostraTitolo = true;
	
	/**
	 * Cream fill painted behind everything on screen.
	 */
	final Color COLORE_BACKGROUND_NOISE = new Color(248, 242, 218, 255);
	
	private boolean mostraCollezioni = false;


	public LayerOrarioGrafico(OrarioGraficoBase orarioGraficoBase) {
		super(orarioGraficoBase);
		this.orarioGraficoBase = orarioGraficoBase;
		// The content layer is created before the text bundle is loaded, so it exists even though
		// the constructor may exit the process below.
		inizializzaLayerContenuto();
		// LISTA DEI TESTI
		try {
			testi = ResourceBundle.getBundle("com.cymelia.orarioGrafico.testi", TrenoMain.lingua);
			// controllo versione
			if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
				System.exit(0);
			}
		} catch (MissingResourceException mre) {
			// non esiste la versione nella risorsa -> significa che è stata
			// modificata -> esco
			System.exit(0);
		}
		
		// The frame stays fixed: no panning, zoom, rotation, translucency or back buffer at this
		// level.
		setTraslabile(false);
		setZoomabile(false);
		setRotabile(false);
		setTranslucent(false);
		setUsaBackBuffer(false);
	}

	///////////// permette di scatenare eventi impostando in modo opportuno i
	/////////////// flag del layer contenuto
	void inizializza(String titoloOD, String titoloNomeCorridoio, TimeInterval intervallo,
			LinkedList<Integer> archiDiretti, LinkedList<Integer> archiInversi,
			TrainNumberFormat trainNumberFormat, String separatoreNumeroTreno) {
		this.titoloOD = titoloOD;
		this.titoloNomeCorridoio = titoloNomeCorridoio;
		// The date text comes from the start of the interval only.
		this.descrizioneData = getDescrizioneData(intervallo.getDataInizio());
		// Arcs are handed over before the content layer is initialized with the interval; a null
		// format or separator leaves the content layer's current value unchanged.
		layerContenuto.setListaArchiDirettiEInversi(archiDiretti, archiInversi);
		layerContenuto.inizializza(intervallo);
		if (trainNumberFormat != null) {
			layerContenuto.setTrainNumberFormat(trainNumberFormat);
		}
		if (separatoreNumeroTreno != null) {
			layerContenuto.setSeparatoreNumeroTreno(separatoreNumeroTreno);
		}
	}

	public boolean isMostraTitolo() {
		return mostraTitolo;
	}

	public boolean isMostraData() {
		return mostraData;
	}
	
	public boolean isMostraCollezioni() {
		return mostraCollezioni;
	}

	public void setMostraTitolo(boolean stato, boolean mostraTitoloOD) {
		mostraTitolo = stato;
		this.mostraTitoloOD = mostraTitoloOD;
		// Header visibility changes the content top (60 versus 30), hence the resize.
		resizedEvent();
	}

	public void setMostraData(boolean stato) {
		mostraData = stato;
		resizedEvent();
	}
	
	public void setMostraCollezioni(boolean mostraCollezioni) {
		this.mostraCollezioni = mostraCollezioni;
		resizedEvent();
	}

	

	/**
	 * imposta la modalita' con cui il layer contenuto colora i treni
	 * 
	 * @param modalitaRicerca
	 */
	public void setUsaColoriTreni(ModalitaRicerca modalitaRicerca) {
		layerContenuto.setUsaColoriTreni(modalitaRicerca);
	}

	@Override
	public void invalidaBackBuffer() {
		// lascio che il layer si occupi di gestire il rendering in un buffer
		// per questioni di printing
		super.invalidaBackBuffer();
		// Also discards the content layer's buffer so both redraw together.
		layerContenuto.invalidaBackBuffer();
	}

	@Override
	public boolean isPrintable() {
		return true;
	}

	@Override
	public boolean isOggettiGraficiModificati() {
		// The frame has no graphic objects of its own to report as modified or hovered.
		return false;
	}

	private String getTitolo() {
		if (mostraTitoloOD) {
			return titoloOD;
		} else {
			return titoloNomeCorridoio;
		}
	}

	@Override
	public void disegna(Graphics2D g2d) {

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Font fontOriginale = g2d.getFont();
		Color coloreOriginale = g2d.getColor();

		// When exporting, the cream background is left out.
		if (!pannelloGrafico.isExporting()) {
			// disegna lo sfondo color crema
			g2d.setPaint(COLORE_BACKGROUND_NOISE);
			g2d.fillRect(0, 0, pannelloGrafico.getWidth(), pannelloGrafico.getHeight());
		}

		// Rebuilds the rectangle and shadow if aggiorna cleared them; the drawing below needs
		// both.
		if (rettangoloContenuto == null) {
			aggiornaRettangoloContenuto(g2d);
		}

		disegnaElementiFuoriLayerContenuto(g2d);

		g2d.setColor(coloreOriginale);
		g2d.setFont(fontOriginale);
	}

	private void disegnaElementiFuoriLayerContenuto(Graphics2D g2d) {
		// *** salvo e ripristino font e colore originali
		Font fontOriginale = g2d.getFont();
		Color coloreOriginale = g2d.getColor();

		AffineTransform trasformataOriginale = g2d.getTransform();
		Shape clipOriginale = g2d.getClip();

		// The header is drawn without clip, in the panel's initial transform, so panning or
		// zooming elsewhere does not move it.
		g2d.setClip(null);
		g2d.setTransform(pannelloGrafico.getTrasformataIniziale());

		g2d.setColor(new Color(20, 20, 20));

		// Theme fonts come from UIManager when a light or dark theme is active, otherwise fixed
		// Tahoma sizes.
		Font fontTitolo = TrenoMain.isLightOrDarkTheme() ? UIManager.getFont("mediumDefaultFont") : new Font("Tahoma", Font.PLAIN, 30);
		g2d.setFont(fontTitolo);
		
		int larghezzaUsata = 0;
		if (mostraTitolo) {
			// Title baseline at (10, 30); its width is remembered so the date can follow it.
			scriviStringa(g2d, getTitolo(), bordi.left, bordi.top + 20);
			larghezzaUsata += g2d.getFontMetrics(fontTitolo).stringWidth(getTitolo());
		}

		g2d.setFont(TrenoMain.isLightOrDarkTheme() ? UIManager.getFont("smallDefaultFont") : new Font("Tahoma", Font.PLAIN, 18)); 
		
		if (mostraData) {
			// scesa se c'è un titolo
			scriviStringa(g2d, descrizioneData, (larghezzaUsata > 0 ? 20 : bordi.left) + larghezzaUsata, bordi.top + 20);
			larghezzaUsata += 20 + g2d.getFontMetrics().stringWidth(descrizioneData);
		}
		
		// Receives the header width already used to limit the space for the collections text.
		disegnaCollection(g2d, larghezzaUsata);
		

		// *** rettangolo contenimento
		g2d.setColor(COLORE_PREDEFINITO_OMBRA);
		// Shadow is filled first so the border drawn next sits on top of it.
		g2d.fill(ombra);

		g2d.setColor(new Color(20, 20, 20));
		// Coordinates are cast to int, so the border may sit up to a pixel off the double
		// rectangle.
		g2d.drawRect((int) rettangoloContenuto.getX(), (int) rettangoloContenuto.getY(),
				(int) rettangoloContenuto.getWidth(), (int) rettangoloContenuto.getHeight());

		// Restores every graphics state changed above so later layers are unaffected.
		g2d.setClip(clipOriginale);
		g2d.setColor(coloreOriginale);
		g2d.setFont(fontOriginale);
		g2d.setTransform(trasformataOriginale);

	}

	public void setTipoCodice(IDatiTipoCodice datiTipoCodice) {
		layerContenuto.setTipoCodice(datiTipoCodice);
	}

	@Override
	public void close() {

	}

	@Override
	public Collection<GraphicObject> updateOggettiHover() {
		return new HashSet<GraphicObject>();
	}

	/**
	 * Metodo per impostare dall'esterno il font dei numeri treno
	 */
	void setFontNumeriTreno(Font font) {
		layerContenuto.setFontNumeriTreno(font);
	}

	/**
	 * Builds "weekday, dd/MM/yyyy"; when no bundle is loaded the weekday part stays empty and the
	 * text starts with the comma.
	 */
	private String getDescrizioneData(Date dataInizio) {
		String descrizioneData = "";
		if (dataInizio != null && testi != null) {

			Calendar calendar = new GregorianCalendar();
			calendar.setTime(dataInizio);
			switch (calendar.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.MONDAY:
				descrizioneData = testi.getString("OrarioGraficoBase.lun");
				break;
			case Calendar.TUESDAY:
				descrizioneData = testi.getString("OrarioGraficoBase.mar");
				break;
			case Calendar.WEDNESDAY:
				descrizioneData = testi.getString("OrarioGraficoBase.mer");
				break;
			case Calendar.THURSDAY:
				descrizioneData = testi.getString("OrarioGraficoBase.gio");
				break;
			case Calendar.FRIDAY:
				descrizioneData = testi.getString("OrarioGraficoBase.ven");
				break;
			case Calendar.SATURDAY:
				descrizioneData = testi.getString("OrarioGraficoBase.sab");
				break;
			case Calendar.SUNDAY:
				descrizioneData = testi.getString("OrarioGraficoBase.dom");
				break;
			}
		}

		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		return descrizioneData + ", " + sdf.format(dataInizio);
	}

	@Override
	public void resizedEvent() {
		// Only clears the cached rectangle; the real recomputation happens on the next disegna or
		// getRettangoloContenuto.
		aggiorna();
	}

	/**
	 * determina il rettangolo sul quale vengono disegnati i diagrammi
	 */
	private void aggiornaRettangoloContenuto(Graphics2D g2d) {
		double x = 0;
		// curare spostamento della y del rettangolo
		double y;
		
		// Any of the three header parts moves the content down to bordi.top + 50; with none shown
		// it starts at bordi.top + 20.
		if (mostraData || mostraTitolo || mostraCollezioni) {
			y = bordi.top + POSIZIONE_Y_RETTANGOLO_CONTENITORE;
		} else {
			y = bordi.top  + 20;
		}
		// esistono alcune cose da disegnare ...
		// POSIZIONE_Y_RETTANGOLO_CONTENITORE : bordi.top = titolo :
		// intestazione

		x += bordi.left;
		// Left edge grows by every label column the content layer draws left of the graph: km
		// points, station names, side tracks and track names.
		x += layerContenuto.getLarghezzaKmPoints(g2d);
		x += layerContenuto.getLarghezzaNomiLocalita(g2d);
		x += layerContenuto.getLarghezzaBinariALato(g2d);
		x += layerContenuto.getLarghezzaNomiBinari(g2d);

		// *** CALCOLA TUTTI I BORDI DELLA LAYER
		double larghezza = orarioGraficoBase.getWidth() - x - bordi.right;
		double altezza = orarioGraficoBase.getHeight() - y - bordi.bottom;

		// 20 px is kept free below the rectangle for hour labels.
		int spazioOreInBasso = 20;
		if (layerContenuto.isMostraOreSotto()) {
			spazioOreInBasso = 20;
		}

		rettangoloContenuto = new Rectangle2D.Double(x, y, larghezza, altezza - spazioOreInBasso);

		layerContenuto.setRettangoloContenuto(rettangoloContenuto);
		// Zoom and pan limits are recomputed with both axes forced to fit the new rectangle, then
		// the flag is released.
		layerContenuto.setForzaZoomDueAssi(true);
		layerContenuto.aggiornaZoomMassimoEMinimo(rettangoloContenuto, false);
		layerContenuto.aggiornaTraslazioneMassimaEMinima(rettangoloContenuto);
		layerContenuto.setForzaZoomDueAssi(false);

		// Rounded rectangle shifted 4 px right and down, minus the content rectangle, leaves an
		// L-shaped shadow on the right and bottom edges.
		RoundRectangle2D.Double pX = new RoundRectangle2D.Double(rettangoloContenuto.getX() + 4, rettangoloContenuto.getY() + 4,
				rettangoloContenuto.getWidth(), rettangoloContenuto.getHeight(), 5, 5);
		Area area = new Area(pX);
		area.subtract(new Area(rettangoloContenuto));

		ombra = area;
	}

	public void aggiorna() {
		rettangoloContenuto = null;
	}

	void setPercorsi(TreeSet<StationStop> percorsiValidi) {
		layerContenuto.setPercorsi(percorsiValidi);
	}

	void setIsFiltroTreniAttivo(boolean b) {
		layerContenuto.setIsFiltroTreniAttivo(b);
	}

	/**
	 * Lazily builds the rectangle like disegna, so callers outside painting get a valid value.
	 */
	Rectangle2D.Double getRettangoloContenuto(Graphics2D g2d) {
		if (rettangoloContenuto == null) {
			aggiornaRettangoloContenuto(g2d);
		}
		return rettangoloContenuto;
	}

	void setMapCollezioni(Map<Integer, DatiCollezione> mapCollezioni) {
		layerContenuto.setMapCollezioni(mapCollezioni);
	}

	void setArchiDiretti(LinkedList<Integer> archiDirettiNonInvertite) {
		layerContenuto.setArchiDiretti(archiDirettiNonInvertite);
	}

	void setArchiInversi(LinkedList<Integer> archiConTempiInvertiti) {
		layerContenuto.setArchiInversi(archiConTempiInvertiti);
	}

	void setTipiLocalitaPermessi(Collection<VisualizzazioneTipoDiLocalita> tipiLocalitaPermessi) {
		layerContenuto.setTipiLocalitaPermessi(tipiLocalitaPermessi);
	}

	void setCategoriePermesse(Collection<Integer> categoriePermesse) {
		layerContenuto.setCategoriePermesse(categoriePermesse);
	}

	void setCollezioniPermesse(Collection<Integer> collezioniPermesse) {
		layerContenuto.setCollezioniPermesse(collezioniPermesse);
	}

	Collection<Integer> getCollezioniPermesse() {
		return layerContenuto.getCollezioniPermesse();
	}

	public PosizioneEtichettaTreno getPosizioneEtichettaTreno() {
		return layerContenuto.getPosizioneEtichettaTreno();
	}

	public void setPosizioneEtichettaTreno(PosizioneEtichettaTreno posizioneEtichettaTreno) {
		layerContenuto.setPosizioneEtichettaTreno(posizioneEtichettaTreno);
	}

	public VisualizzazioneEtichettaTreno getVisualizzazioneEtichettaTreno() {
		return layerContenuto.getVisualizzazioneEtichettaTreno();
	}

	public void setVisualizzazioneEtichettaTreno(VisualizzazioneEtichettaTreno visualizzazioneEtichettaTreno) {
		layerContenuto.setVisualizzazioneEtichettaTreno(visualizzazioneEtichettaTreno);
	}

	protected void setIntervalloTaccheGrigie(int intervallo) {
		layerContenuto.setIntervalloTaccheGrigie(intervallo);
	}

	protected void setIntervalloTaccheLunghe(int intervallo) {
		layerContenuto.setIntervalloTaccheLunghe(intervallo);
	}

	protected void setIntervalloTaccheCorte(int intervallo) {
		layerContenuto.setIntervalloTaccheCorte(intervallo);
	}

	protected void setMostraKmPoints(boolean mostraKm) {
		layerContenuto.setMostraKmPoints(mostraKm);
		// Km point columns change the left label width, so both the buffer and the rectangle are
		// rebuilt.
		invalidaBackBuffer();
		resizedEvent();
	}

	protected void setMostraKmPointsAssoluti(boolean mostraKmPointsAssoluti) {
		layerContenuto.setMostraKmPointsAssoluti(mostraKmPointsAssoluti);
		invalidaBackBuffer();
		resizedEvent();
	}

	protected void setMostraInterdistanze(boolean mostraInterdistanze) {
		layerContenuto.setMostraInterdistanze(mostraInterdistanze);
		invalidaBackBuffer();
		resizedEvent();
	}

	/**
	 * Hour label options go through resizedEvent, though the reserved bottom space stays 20 px.
	 */
	protected void setMostraOreSotto(boolean stato) {
		layerContenuto.setMostraOreSotto(stato);
		resizedEvent();
	}

	protected void setMostraOreSopra(boolean stato) {
		layerContenuto.setMostraOreSopra(stato);
		resizedEvent();
	}

	/**
	 * The time shift is forwarded without rebuilding the rectangle, since it does not change label
	 * widths.
	 */
	void setShift(int minuti) {
		layerContenuto.setShift(minuti);
	}

	void setMostraBinariALato(boolean mostraBinariALato) {
		layerContenuto.setMostraBinariALato(mostraBinariALato);
		resizedEvent();
	}

	void ricalcolaMapLocalitaArco() {
		layerContenuto.ricalcolaMapLocalitaArco();
	}

	void aggiornaMatriciStazione() {
		layerContenuto.aggiornaMatriciStazione();
	}

	Set<Integer> getStazioniCorridoio() {
		return layerContenuto.getStazioniCorridoio();
	}

	boolean isBinarioPermesso(int idBinario) {
		return layerContenuto.isBinarioPermesso(idBinario);
	}

	protected void setBinariPermessi(Collection<Integer> binariPermessi) {
		layerContenuto.setBinariPermessi(binariPermessi);
	}

	private void inizializzaLayerContenuto() {
		layerContenuto = new LayerContenutoOrarioGrafico(orarioGraficoBase, this);
	}

	void scriviStringa(Graphics2D g, String text, float px, float py) {

		// Cache key joins the font description and the text, so the same text in another font gets
		// its own shape.
		String key = g.getFont().toString() + "+" + text;
		Shape s;
		if (!pannelloGrafico.cacheGrafica.contiene(key)) {
			// crea la forma del testo e la salva nella cache
			s = pannelloGrafico.cacheGrafica.createShape(text, key, g.getFont(), g);
		} else {
			s = pannelloGrafico.cacheGrafica.getShape(key);
		}

		// Move the text to its correct location, relative to the text anchor
		// position.
		g.translate(px, py);
		g.fill(s);
		g.translate(-px, -py);

	}

	/**
	 * Disegna le collezioni in alto a destra
	 * @param g
	 * @param larghezzaUsata
	 */
	private void disegnaCollection(Graphics2D g, int larghezzaUsata) {
		// Nothing is drawn unless collections are enabled and the content layer has a permitted
		// set.
		if (!mostraCollezioni) {
			return;
		}
		if(getCollezioniPermesse() == null){
			return;
		}
		
		// Copies the permitted ids so the null entry can be removed without touching the content
		// layer's collection.
		Set<Integer> c = new HashSet<Integer>(getCollezioniPermesse());
		c.remove(null);
		
		final String TAB = "";
		List<String> nomi = new ArrayList<String>();
		Map<Integer, DatiCollezione> map = layerContenuto.interfacciaOrario.getCompositionStore().getCollections();
		String testo;
		// When the permitted count equals the total count, a single "all collections" text is
		// used; only sizes are compared, not ids.
		if(map.size() == c.size()){
			testo = testi.getString("LayerOrarioGrafico.allCollections");
		} else {
			// Ids without a known collection are skipped; names are sorted and joined with ", ",
			// with the "none" text if none is left.
			for (Integer intero : c) {
				if(map.containsKey(intero)){
					nomi.add(map.get(intero).descrizione);
				}
			}
			Collections.sort(nomi);
			String elenco = null;
			for (String nome : nomi) {
				if(elenco == null){
					elenco = nome;
				} else {
					elenco += ", " + nome;
				}
			}
			if(nomi.isEmpty()){
				elenco = testi.getString("LayerOrarioGrafico.collectionsNone");
			}
			testo = MessageFormat.format(testi.getString("LayerOrarioGrafico.collections"), elenco);
		}
		FontMetrics fm;
		int font = 16;
		
		// Room left after the right and left borders, the header text and a 20 px gap.
		final int MAX_LARGHEZZA_DA_PROVARE = orarioGraficoBase.getWidth() - bordi.right - bordi.left - larghezzaUsata - 20;
		// Shrinks from 16 px one step at a time; the font set last is font + 1, so when the loop
		// ends with font 7 the 8 px size was reached whether or not the text fits.
		do {
			g.setFont(new Font("Tahoma", Font.PLAIN, font));
			fm = g.getFontMetrics();
			font--;
		} while(fm.stringWidth(testo) > MAX_LARGHEZZA_DA_PROVARE && font >= 8);
		// riduco sensibilmente le dimensioni (considero 8 il minimo)
		if (!(map.size() == c.size() || c.isEmpty())) {
			if(font < 8){
				// mostro il massimo numero di collezioni possibili e faccio un elenco
				int i = nomi.size();
				do {
					String elenco = null;
					int k = 0;
					for (String nome : nomi) {
						if(elenco == null){
							elenco = nome;
						} else {
							elenco += ", " + nome;
						}
						if(++k == i){
							break;
						}
					}
					if(nomi.isEmpty()){
						elenco = testi.getString("LayerOrarioGrafico.collectionsNone");
					}
					testo = MessageFormat.format(testi.getString("LayerOrarioGrafico.collections"), elenco);
					if(i == nomi.size()){
						// tutte
					} else {
						testo += ", " + MessageFormat.format(testi.getString("LayerOrarioGrafico.collectionsAndNmore"), nomi.size() - i);
					}
					i--;
				} while((fm.stringWidth(testo) > MAX_LARGHEZZA_DA_PROVARE) && i >= 1);

			}
		}
		
		// Right-aligned against the right border with baseline y = 25, level with the title.
		g.drawString(testo, orarioGraficoBase.getWidth() - bordi.right - fm.stringWidth(testo), 25);
	}

}
