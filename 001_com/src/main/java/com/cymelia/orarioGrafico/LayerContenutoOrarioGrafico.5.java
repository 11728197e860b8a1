package com.cymelia.orarioGrafico;

import com.cymelia.database.TimetableInterface;
import com.cymelia.localita.StationStop;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.opzioni.ModalitaColoriTreni;
import com.cymelia.events.TrenoScheduleListener;
import com.cymelia.fondamentali.grafica.Geometria;
import com.cymelia.fondamentali.grafica.GraphicLayer;
import com.cymelia.fondamentali.grafica.GraphicObject;
import com.cymelia.fondamentali.grafica.TextLabel;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiTipoCodice;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class LayerContenutoOrarioGrafico extends GraphicLayer implements TrenoScheduleListener {
	private LinkedList<Integer> listaArchiDiretti, listaArchiInversi;
	
	private LinkedList<Integer> listaDistanzeLocalita;

	private Map<Integer, DatiArco> mapArchi;


	
	private int scalaYArchi=1; 
	protected int scalaX=1;
	
	private IDatiTipoCodice tipoCodice=null;
	
	protected static Color COLORE_STRUTTURA=new Color(60, 60, 60);
	protected Map<Integer, DatiCollezione> mapCollezioni;
	protected TimetableInterface interfacciaOrario;
	protected InterfacciaTreni interfacciaTreni;


	private Map<String, EtichettaTrenoOrarioGrafico> mapDescrittoreEtichetta;
	
	private LinkedList<Boolean> listaArchiDirettiIsFSB;
		
	private boolean primoAggiornamentoZoom=true;
	Rectangle2D.Double rettangoloContenuto=null;
	
	private boolean forzaZoomDueAssi=true;
	
	private Collection<VisualizzazioneTipoDiLocalita> tipiLocalitaPermessi=new HashSet<VisualizzazioneTipoDiLocalita>();
	private Collection<Integer> categoriePermesse=new HashSet<Integer>();
	private Collection<Integer> collezioniPermesse=new HashSet<Integer>();
	
	
	protected PosizioneEtichettaTreno posizioneEtichettaTreno = PosizioneEtichettaTreno.INCLINATA;
	private boolean mostraInterdistanze = false;
	
	private Double larghezzaKmPoints;
	
	
	
	private Map<String, TrenoRiferimento> mapDescrittoreTreno=new HashMap<String, TrenoRiferimento>();
	private Map<TrenoRiferimento, TrenoOrarioGrafico> mapTrenoOrarioGrafico=new HashMap<TrenoRiferimento, TrenoOrarioGrafico>();
	
	private Double larghezzaNomiLocalita=null;

	
	private TreeSet<StationStop> percorsi;



	/**
	 * There is one entry per station, so n arcs give n + 1 cumulative distances. Example: arc
	 * lengths 5 and 7 give 0, 5, 12. With no arcs the list stays empty.
	 */
	private void aggiornaListaDistanze() {
		listaDistanzeLocalita=new LinkedList<Integer>();
		if (listaArchiDiretti.isEmpty()) return;
		
		int distanza=0;
		listaDistanzeLocalita.addLast(distanza);
		for (int indiceArco: listaArchiDiretti) {
			distanza+=mapArchi.get(indiceArco).lunghezza;
			listaDistanzeLocalita.addLast(distanza);
		}
	}
	
	/**
	 * These are cumulative Y positions without station band heights. Example: distances 0, 5, 12
	 * with scalaYArchi 1 give Y values 0, 5, 12.
	 */
	protected Map<Integer, Double> getMapYLocalita(){
		Map<Integer, Double> map=new HashMap<Integer, Double>();

		double yCorrente=0;
		map.put(listaLocalitaOrarioGrafico.getFirst().localita.getID(),
				yCorrente);
		int y0=0;
		for (int i=1; i<listaLocalitaOrarioGrafico.size();i++) {
			int y=listaDistanzeLocalita.get(i);
			yCorrente+=scalaYArchi*Math.abs(y-y0);
			map.put(listaLocalitaOrarioGrafico.get(i).localita.getID(),
					yCorrente);
			y0=y;
		}
		return map;
	}
	
	
	
	/**
	 * This gives the Y of a station in model units, including the height of the real-time band
	 * below each earlier station. That height is divided by the Y scale and the transform scale,
	 * so it stays the same size on screen at any zoom. Returns null for an unknown id or an empty
	 * list. The first station is always at 0.
	 */
	protected Double getYLocalita(int idLocalita){
		if (listaLocalitaOrarioGrafico.isEmpty()) return null;
		double yCorrente=0;
		if (listaLocalitaOrarioGrafico.getFirst().localita.getID()==idLocalita) return 0.;
		int y0=0;
	
		yCorrente +=
				listaLocalitaOrarioGrafico.getFirst().getAltezzaTempoReale()/scalaYArchi/this.getTransform().getScaleY();
		
		for (int i=1; i<listaLocalitaOrarioGrafico.size();i++) {
			int y=listaDistanzeLocalita.get(i);
			yCorrente+=scalaYArchi*Math.abs(y-y0);
			if (listaLocalitaOrarioGrafico.get(i).localita.getID()==idLocalita)
				return yCorrente;
			yCorrente+=
					listaLocalitaOrarioGrafico.get(i).getAltezzaTempoReale()/
					scalaYArchi/this.getTransform().getScaleY();
			
			y0=y;
		}
		
		return null;
	}
	
	
	/**
	 * Times are measured from tempoInizio. For example, with scalaX 1 and tempoInizio 3600, second
	 * 5400 maps to X 1800.
	 */
	protected Double getXSecondo(int secondo){
		return scalaX*(double)(secondo-tempoInizio);
	}
		
	
	
	
	
	protected int secondiDurata;
	protected int tempoInizio;
	
	
	
	
	protected Color getColoreTreno(TrenoRiferimento idTreno){
		return interfacciaTreni.getColoreTreno(idTreno,
				usaColoriTreni);
	}
	
	
	
	protected LinkedList<LocalitaOrarioGrafico> listaLocalitaOrarioGrafico;
	
	void setPercorsi(TreeSet<StationStop> percorsi) {
		this.percorsi = percorsi;
		mapDescrittoreEtichetta= new HashMap<String, EtichettaTrenoOrarioGrafico>();
		String descrittorePassaggioPrecedente=null;
		// A label is created only when the descriptor differs from the one just before it. Equal
		// descriptors that are not adjacent each create a new label, and the later one replaces
		// the earlier.
		for (StationStop p: percorsi) {
			String descrittorePassaggio=getDescrittoreIDTrenoGiornata(p);
			if (descrittorePassaggio.equals(descrittorePassaggioPrecedente)) continue;
			
			IDatiCategoriaTreno categoria=
			interfacciaOrario.getStruttura().getCategorie().getCategoria(
					  interfacciaTreni.getCategoriaTreno(p.train));			
			Color coloreCategoria; 
			coloreCategoria=(categoria==null)?COLORE_STRUTTURA:categoria.getColore();			
			
			mapDescrittoreEtichetta.put(
					descrittorePassaggio, 
				new EtichettaTrenoOrarioGrafico(this,
						p.train, new Point2D.Double(),
				interfacciaTreni.getNumeroTreno(p.train)));
			mapDescrittoreEtichetta.get(descrittorePassaggio).borderColor=coloreCategoria;
			
				descrittorePassaggioPrecedente=descrittorePassaggio;
		}
		// The arc and station selectors of every train are cleared here, because they were built
		// for the previous set of routes.
		for (TrenoOrarioGrafico top: mapTrenoOrarioGrafico.values()) {
			top.selettoriArchi.clear();
			top.selettoriLocalita.clear();
		}
		invalidaBackBuffer();
	}
	
	
	@Override
	public void genericTrenoEvent(Class<?> classe, Object object) {	
		if (classe.equals(TrenoScheduleListener.class)) {
			if (object!=null && object instanceof HashSet) {
				HashSet<TrenoRiferimento> trenoSet=(HashSet<TrenoRiferimento>)object;
				// While the external selection is being applied, addOggettoSelezionato does not
				// fire the event again. Without this, receiving the event would send it straight
				// back out.
				disabilitaEventoSelezione=true;
					clearOggettiSelezionati();
				for (TrenoRiferimento idTreno: trenoSet) {
					TrenoOrarioGrafico trenoOrarioGrafico=mapTrenoOrarioGrafico.getOrDefault(idTreno, null);
					if (trenoOrarioGrafico!=null)
						addOggettoSelezionato(trenoOrarioGrafico);
				}
				disabilitaEventoSelezione=false;
			}			
		} 
		invalidaBackBuffer();
		pannelloGrafico.repaint();
	}

	
	private boolean disabilitaEventoSelezione=false;
	
	private Set<TrenoRiferimento> treniSelezionati=new HashSet<TrenoRiferimento>(); 
	
	private ModalitaColoriTreni usaColoriTreni=ModalitaColoriTreni.DA_TRENO;
	
	@Override
	public void addOggettoSelezionato(GraphicObject goSel) {
		super.addOggettoSelezionato(goSel);
		TrenoRiferimento idTreno=null;
		if (goSel instanceof TrenoOrarioGrafico)  {
			TrenoOrarioGrafico trenoOrarioGrafico=((TrenoOrarioGrafico)goSel);
			idTreno=trenoOrarioGrafico.idTreno;
			treniSelezionati.add(idTreno);
			// The selected train is recorded before this check, so the set stays accurate even
			// when no event is fired.
			if (disabilitaEventoSelezione) return;

			if (goSel instanceof TrenoOrarioGrafico)
				pannelloGrafico.trenoBase.eventDispatcher.fireEvent(
					TrenoScheduleListener.class,
					treniSelezionati);
			
		}
	}
	@Override
	public void removeOggettoSelezionato(GraphicObject goSel) {
		super.removeOggettoSelezionato(goSel);
		if (goSel instanceof TrenoOrarioGrafico) {
			TrenoOrarioGrafico trenoOrarioGrafico=((TrenoOrarioGrafico)goSel);
			treniSelezionati.remove(trenoOrarioGrafico.idTreno);
		}
	}
		

	@Override
	public void setScala(double scalaX, double scalaY) {
		
		// Unless both axes are forced, Shift changes only X, no modifier changes only Y, and Ctrl
		// changes both.
		if (forzaZoomDueAssi) super.setScala(scalaX, scalaY);
		else {
			if (pannelloGrafico.isShiftDown())
				super.setScala(scalaX, getScalaY());
			else if (!pannelloGrafico.isCtrlDown())
				super.setScala(getScalaX(), scalaY);
			else super.setScala(scalaX, scalaY);
		}
	}
	

	/**
	 * The minimum scale is the one at which the full height and the full time span fit inside the
	 * content rectangle. The maximum scale is fixed at 10 on both axes. The scale is reset to the
	 * minimum only on the first update or when forced.
	 */
	protected void aggiornaZoomMassimoEMinimo(Rectangle2D.Double rettangoloContenuto, 
			boolean forzaZoom){

		Double altezza=getAltezzaMassima();
		Double larghezza = getLarghezzaMassima();
		
		double scalaYMinima = altezza==null?1:rettangoloContenuto.height/altezza;
		
		double scalaXMinima =larghezza==null?1:rettangoloContenuto.width/larghezza;
		
		setScalaMinima(new Point2D.Double(scalaXMinima, scalaYMinima));
	
		setScalaMassima(new Point2D.Double(10,10));
		if (forzaZoom || primoAggiornamentoZoom) {				
			super.setScala(scalaXMinima, scalaYMinima);
			primoAggiornamentoZoom=false;
		}
		
		zoomSuPunto(
				new Point((int)rettangoloContenuto.getCenterX(),
				(int)rettangoloContenuto.getCenterY()), 
				getScalaX(), getScalaY());	
	}

	private double getAltezzaMassima() {
		if (listaLocalitaOrarioGrafico.isEmpty()) return 0;
		return getYLocalita(listaLocalitaOrarioGrafico.getLast().localita.getID());

}

private double getLarghezzaMassima() {
		return scalaX*(double)(secondiDurata);
	}
	
	/**
	 * The maximum translation keeps the origin at the content corner. The minimum translation
	 * keeps the end of the drawing at the opposite corner.
	 */
	void aggiornaTraslazioneMassimaEMinima(
			Rectangle2D.Double rettangoloContenuto) {		
		Point2D p0=
				getTransform()
				.transform(new Point2D.Double(), null);
		Point2D pFine=
				getTransform().transform(new Point2D.Double(getLarghezzaMassima(), getAltezzaMassima()), null);
		Point2D.Double sizeTotale=
				new Point2D.Double(pFine.getX()-p0.getX(),
								pFine.getY()-p0.getY());
		setTraslazioneMassima(new Point2D.Double(rettangoloContenuto.x , 
				rettangoloContenuto.y ));
		setTraslazioneMinima(
				new Point2D.Double(
						getTraslazioneMassima().x-sizeTotale.x+this.rettangoloContenuto.width, 
						getTraslazioneMassima().y-sizeTotale.y+this.rettangoloContenuto.height));
		
		
	}


	/**
	 * The limits are recomputed before every move, because they depend on the current scale.
	 */
	@Override
	protected void trasla(double dx, double dy) {
		aggiornaTraslazioneMassimaEMinima(rettangoloContenuto);
		super.trasla(dx, dy);
	}
	
	protected void setTipoCodice(IDatiTipoCodice tipoCodice) {
		this.tipoCodice = tipoCodice;
		for (LocalitaOrarioGrafico logArr: listaLocalitaOrarioGrafico) {
			logArr.etichettaLocalitaOrarioGrafico.setTesto(
					logArr.localita.getDescrizione(tipoCodice));
		}
		invalidaBackBuffer();
	}
	
	public IDatiTipoCodice getTipoCodice() {
		return tipoCodice;
	}
	
	
	protected void setFontNumeriTreno(Font font){
		for (EtichettaTrenoOrarioGrafico tt:mapDescrittoreEtichetta.values())
			tt.setFont(font);
		invalidaBackBuffer();
	}
	

	void setMapCollezioni(Map<Integer, DatiCollezione> mapCollezioni) {
		this.mapCollezioni=mapCollezioni;
	}

	LinkedList<Integer> getArchiDiretti() {
		return listaArchiDiretti;
	}

	/**
	 * mapArchi is reloaded every time a list of arcs is set, so length lookups always use the
	 * current arc structure.
	 */
	void setArchiDiretti(LinkedList<Integer> archiDiretti) {
		mapArchi=interfacciaOrario.getStrutturaArchi().getMapArchi();
		this.listaArchiDiretti = archiDiretti;
	}

	LinkedList<Integer> getArchiInversi() {
		return listaArchiInversi;
	}

	void setArchiInversi(LinkedList<Integer> archiInversi) {
		mapArchi=interfacciaOrario.getStrutturaArchi().getMapArchi();
		this.listaArchiInversi = archiInversi;
	}
	

	private void aggiornaListaTipiArchiDiretti() {
		listaArchiDirettiIsFSB=new LinkedList<Boolean>();
		for (int idArco: listaArchiDiretti){
			listaArchiDirettiIsFSB.addLast(mapArchi.get(idArco).getTipo().isFSB());
		}
	}
	
	void setRettangoloContenuto(Rectangle2D.Double rettangoloContenuto) {
		this.rettangoloContenuto = rettangoloContenuto;
	}
	
	/**
	 * Arc and station selectors are removed from the selection and cleared on every train whenever
	 * the zoom changes, since their positions are tied to the old scale.
	 */
	@Override
	public void zoomSuPunto(Point zoom0px, double scalaX,
			double scalaY) {
		aggiornaTraslazioneMassimaEMinima(rettangoloContenuto);
		Iterator<GraphicObject> iterator=getOggettiSelezionati().iterator();
		while (iterator.hasNext()) {
			GraphicObject obj =iterator.next();
			if (obj instanceof SelettoreArcoOrarioGrafico) 
				iterator.remove();
			if (obj instanceof SelettoreLocalitaOrarioGrafico) 
				iterator.remove();
		}
		for (TrenoOrarioGrafico top: mapTrenoOrarioGrafico.values()) {
			top.selettoriArchi.clear();
			top.selettoriLocalita.clear();
		}
		super.zoomSuPunto(zoom0px, scalaX, scalaY);
	}

	/**
	 * The cached widths depend on which station types are shown, so they are reset here and
	 * recomputed later.
	 */
	void setTipiLocalitaPermessi(
			Collection<VisualizzazioneTipoDiLocalita> tipi) {
		tipiLocalitaPermessi=tipi;
		larghezzaKmPoints=null;
		larghezzaNomiLocalita=null;
		invalidaBackBuffer();
		
	}

	void setCategoriePermesse(Collection<Integer> categorie) {
		categoriePermesse = categorie;
		invalidaBackBuffer();		
	}
	
	void setCollezioniPermesse(Collection<Integer> collezioni) {
		collezioniPermesse = collezioni;
		invalidaBackBuffer();		
	}
	Collection<Integer> getCollezioniPermesse() {		
		return collezioniPermesse;		
	}

	/**
	 * The view zooms first and then shifts, so that the point ends up at the centre of the content
	 * rectangle.
	 */
	private void centraSuPunto(Point punto, double scalaX, double scalaY) {
		zoomSuPunto(punto, scalaX, scalaY);
		trasla(
				rettangoloContenuto.getCenterX()-punto.x,
				rettangoloContenuto.getCenterY()-punto.y);			
	}

	private void generaPosizioneEtichettaTrenoSeNonFatta(
			Graphics2D g,
			Map<String, Point2D.Double> mapPosNum, 
			Map<String, Float> mapErroreRect, 
			Map<String, Double> mapAngoloNum,			
			String passId,	 
			Point2D p1, Point2D p2 		
			) {
		EtichettaTrenoOrarioGrafico tt=
				mapDescrittoreEtichetta.get(passId);		
		//(Aggiorna testo etichetta)
		if (tt!=null && !mapPosNum.containsKey(passId)) 
			tt.setTesto(getNumeroTreno(mapDescrittoreTreno.get(passId))); 

			// The first placement uses the line clipped to the full visible area. It fills the
			// position and angle maps, so the checks below always have a value to fall back on. A
			// track with no visible part gets its label hidden and no entry, so it is tried again
			// on the next call.
			if (!mapPosNum.containsKey(passId)) {
				Line2D.Double segmentoVis=
						Geometria.clipLine(
								p1.getX(), p1.getY(),
								p2.getX(), p2.getY(), 
								rettangoloContenuto);
				if (segmentoVis==null) {
					if (mapDescrittoreEtichetta.get(passId)!=null)						
						mapDescrittoreEtichetta.get(passId).setVisibile(false);
					else System.out.println("DEBUG: null mapDescrittoreEtichetta.get(descrittore)");
				} else {
					if (mapDescrittoreEtichetta.get(passId)!=null)
						mapDescrittoreEtichetta.get(passId).setVisibile(true);
					else System.out.println("DEBUG: null mapDescrittoreEtichetta.get(descrittore)");

					Point2D.Double centroVis=new Point2D.Double();
					centroVis.x=(segmentoVis.x1+segmentoVis.x2)/2;
					centroVis.y=(segmentoVis.y1+segmentoVis.y2)/2;				
					double angoloVis = 
							Math.atan2(segmentoVis.y2-segmentoVis.y1, segmentoVis.x2-segmentoVis.x1);			
					mapAngoloNum.put(passId, angoloVis);
					mapPosNum.put(passId, centroVis);
				}
			}
			// Placement is refined only while the best overflow is still above zero. Once a label
			// fits completely, later segments of the same train leave it in place.
			if ( tt!=null && mapPosNum.containsKey(passId) && 
					mapErroreRect.getOrDefault(passId, Float.MAX_VALUE)>0) {
				// The rectangle is shrunk by 5 px on every side, so the label centre stays a
				// little inside the visible edges.
				Rectangle2D.Double rect= 
						new Rectangle2D.Double(
								rettangoloContenuto.x+5, 
								rettangoloContenuto.y+5, 
								rettangoloContenuto.width-10, 
								rettangoloContenuto.height-10);
				Line2D.Double segmento =
						Geometria.clipLine(
								p1.getX(), p1.getY(),
								p2.getX(), p2.getY(),
								rect);				
				if (segmento!=null) {			
				Point2D.Double centro=new Point2D.Double();
				centro.x=(segmento.x1+segmento.x2)/2;
				centro.y=(segmento.y1+segmento.y2)/2;								
				double angolo=Math.atan2(segmento.y2-segmento.y1, segmento.x2-segmento.x1);

					preparaEtichettaTreno(g,tt,
							posizioneEtichettaTreno.equals(PosizioneEtichettaTreno.ORIZZONTALE)?0:angolo,
									centro);
					Rectangle2D.Double rect2=tt.getRectangle();
					if (rect2==null) return;
					Area result=new Area(rect2);
					result.transform(tt.getTransform());

					// parte dell'etichetta che esce dall'area visibile
					result.subtract(new Area(rettangoloContenuto));
					// The area that spills outside the visible rectangle is the error. The sign of
					// the shoelace area depends on the winding direction, so only the absolute
					// value is compared.
					float err=getShapeArea(result);
					
					err=Math.abs(err);
					
					// A segment is kept only if its overflow is strictly smaller than the best so
					// far. Otherwise the label is laid out again at the stored best position,
					// because the call above already moved it.
					if (err<mapErroreRect.getOrDefault(passId,Float.MAX_VALUE)){
						mapAngoloNum.put(passId, angolo);
						mapPosNum.put(passId, centro);
						mapErroreRect.put(passId, err);
					} else {

							preparaEtichettaTreno(g,tt, 
									posizioneEtichettaTreno.equals(PosizioneEtichettaTreno.ORIZZONTALE)?0:
										mapAngoloNum.get(passId),
											mapPosNum.get(passId));
					}
				}
			}
	}
	

	
	
	/**
	 * Returns the signed area enclosed by the straight segments of the path, halved. Quadratic and
	 * cubic segments are ignored. Example: the square (0,0), (1,0), (1,1), (0,1) gives a = 2, so
	 * the result is 1.
	 */
	public static float getShapeArea(Area area)
    {
        float a = 0.0f;

        PathIterator pi = area.getPathIterator(null);
        float[] coords = new float[6];
        float[] first = null;
        float[] prev = null;

        // formula di Gauss (shoelace) sui segmenti rettilinei del percorso
        while (!pi.isDone())
        {
            switch (pi.currentSegment(coords))
            {
                case PathIterator.SEG_MOVETO:
                    prev = new float[] { coords[0], coords[1] };

                    if (first == null) first = new float[] {coords[0], coords[1] };

                    break;

                case PathIterator.SEG_LINETO:
                    if (prev != null)
                    {
                        a = a + prev[0]*coords[1] - prev[1]*coords[0];
                    }
                    prev = new float[] { coords[0], coords[1] };
                    break;

                default:
            }

            pi.next();
        }
        // This closes the path from the last point back to the first point of the whole path. It
        // does not close back to the start of each subpath, so with several subpaths only the
        // final closing edge is added.
        if (prev != null && first != null) {
            a = a + prev[0] * first[1] - prev[1] * first[0];
        }

        return (float) a / 2.0f;
    }
	
	/**
	 * A day is 86400 seconds, so tempoInizio 90000 falls on day 1.
	 */
	int getGiornata() {
		return tempoInizio / 86400;
	}
	
	/**
	 * angolo in radianti
	 * @param g
	 * @param tt
	 * @param angolo
	 * @param posizione
	 */
	public void preparaEtichettaTreno(
			Graphics2D g,
			TextLabel tt,
			double angolo,
			Point2D.Double posizione) {
		Point2D.Double offsetEtic=new Point2D.Double();
		if (tt==null) {
			return;
		}
		Rectangle2D.Double rettangoloDim= null;
		// getRectangle(g) can throw, so it gets up to 10 attempts and any exception is ignored. If
		// all of them fail, the label is left where it was.
		for (int k=0; rettangoloDim==null && k<10;k++) try {
			rettangoloDim= tt.getRectangle(g);
		} catch (Exception e) {}
		if (rettangoloDim==null) return;
		offsetEtic.x= rettangoloDim.height*Math.sin(angolo);
		offsetEtic.y= -rettangoloDim.height*Math.cos(angolo);

		switch (posizioneEtichettaTreno) {
			// The offset pushes the label one text height away from the track, perpendicular to
			// it. At angle 0 it is (0, -height), straight up; at π/2 it is (height, 0).
			case INCLINATA:
				tt.setOffset(posizione.x+offsetEtic.x,
						posizione.y+offsetEtic.y);
				break;
			case ORIZZONTALE :
				tt.setOffset(posizione.x+rettangoloDim.width/2+offsetEtic.x,
						posizione.y+offsetEtic.y);
				break;
		}
		
		tt.setAngolo(angolo);
	}
	
	

	/**
	 * The width in km points depends on whether interdistances are shown, so the cached value is
	 * dropped.
	 */
	void setMostraInterdistanze(boolean mostra) {
		mostraInterdistanze=mostra;
		larghezzaKmPoints = null;
	}

}
