package com.cymelia.fondamentali.grafica;

import com.cymelia.strutture.DatiTipoDiArco;
import com.cymelia.strutture.IDatiTipoDiArco;

import java.awt.Point;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Questa classe raccoglie una serie di funzioni di utile utilizzo in altre classi.
 * Aiuta le funzioni di disegno con funzioni di calcolo geometrico.
 */
public class GeometryUtils {
	/**
	 * Returns a when c, moved up by whole turns until it is at least a+PI, lies beyond a+2*PI;
	 * otherwise returns c. Example: a=0, c=1 gives m=1+2*PI, which is past 2*PI, so the result is
	 * 0.
	 */
	private static double normalizeAngle(double a, double c){
		double n=a+2.0*Math.PI;
		double m=c;
		while(m<n-Math.PI){
			m=m+2.0*Math.PI;
		}
		return (n<m)?a:c;
	}
	/**
	 * Restituisce un PathIterator compatto sul GeneralPath dato.
	 * @param percorso il GeneralPath che si vuole elaborare
	 * @return il PathIterator del GeneralPath
	 */
	public PathIterator iterate(GeneralPath percorso){
		// The iterator is given this instance as well as the path's own flattened-free iterator,
		// with no transform applied.
		return new CompactPathIterator(this,percorso.getPathIterator(null));
	}
	/**
	 * Ritaglia la parte del segmento che cade fuori dal rettangolo definito dato per argomento.
	 *
	 * @param x1,y1 primo punto della linea
	 * @param x2,y2 secondo punto della linea
	 * @param rettangolo rettangolo all'interno del quale il segmento non viene ritagliato.
	 * @return Line2D.Double il segmento di retta ritagliato, oppure null se il segmento sta tutto fuori.
	 */
	public static Line2D.Double clipLine(double x1,double y1,double x2,double y2,Rectangle2D rettangolo){
		// Outcode bits come from Rectangle2D: 1 means x<minX, 4 means x>maxX, 2 means y<minY, 8
		// means y>maxY.
		double dx=rettangolo.getMinX();
		double ex=rettangolo.getMaxX();
		double dy=rettangolo.getMinY();
		double ey=rettangolo.getMaxY();
		int codice1,codice2;
		codice1=rettangolo.outcode(x1,y1);
		codice2=rettangolo.outcode(x2,y2);
		// Each pass moves one outside endpoint onto the rectangle edge named by its first set bit,
		// then recomputes its outcode, until both codes are zero.
		while ((codice1|codice2)!=0){ // il fatto che almeno uno dei codici non sia nullo significa che almeno uno dei due punti sta fuori dal rettangolo.
			// A shared bit means both ends lie beyond the same edge, so no part of the segment can
			// be inside.
			if ((codice1&codice2)!=0){ // questo vuol dire che entrambi i punti stanno nello stesso semipiano, quello che non ci interessa.
				return null;
			}
			double proiezioneX=x2-x1;
			double proiezioneY=y2-y1;
			if (codice1!=0){ // il codice1 non è nullo, quindi una porzione va tagliata.
				// The zero-projection guards skip a division by zero when the segment is parallel
				// to the edge being tested.
				if ((codice1&0x1)==1&&proiezioneX!=0){ // punto a sinistra
					// The point slides along the line to x=minX, and y is moved by the same slope
					// ratio.
					y1=y1+(dx-x1)*proiezioneY/proiezioneX;
					x1=dx;
				} else if ((codice1&0x4)==4&&proiezioneX!=0){ // punto a destra
					y1=y1+(ex-x1)*proiezioneY/proiezioneX;
					x1=ex;
				} else if ((codice1&0x8)==8&&proiezioneY!=0){ // punto sopra
					x1=x1+(ey-y1)*proiezioneX/proiezioneY;
					y1=ey;
				} else if ((codice1&0x2)==2&&proiezioneY!=0){ // punto sotto
					x1=x1+(dy-y1)*proiezioneX/proiezioneY;
					y1=dy;
				}
				// il codice1 viene ricalcolato
				codice1=rettangolo.outcode(x1, y1);
            }else if (codice2!=0){  // stessa cosa per codice2 (solo che qui possiamo essere sicuri che questo codice è diverso da zero)
				if ((codice2&0x1)==1&&proiezioneX!=0){ 
					y2=y2+(dx-x2)*proiezioneY/proiezioneX;
					x2=dx;
				} else if ((codice2&0x4)==4&&proiezioneX!=0){
					y2=y2+(ex-x2)*proiezioneY/proiezioneX;
					x2=ex;
				} else if ((codice2&0x8)==8&&proiezioneY!=0){
					x2=x2+(ey-y2)*proiezioneX/proiezioneY;
					y2=ey;
				} else if ((codice2&0x2)==2&&proiezioneY!=0){
					x2=x2+(dy-y2)*proiezioneX/proiezioneY;
					y2=dy;
				}
				codice2=rettangolo.outcode(x2, y2);
			}
		}
		// Reached only when both outcodes are zero, so both endpoints now lie inside or on the
		// rectangle.
		return new Line2D.Double(x1,y1,x2,y2);
	}
	private double kappa=0.5522847498;
    
    public LinearFit fitLine(LinkedList<Point2D.Double> punti){
		return new LinearFit(this, punti);
	}
	/**
	 * Calcola il prodotto scalare fra i vettori p1-p2 e p2-p3.
	 * @param p1 primo vertice
	 * @param p2 secondo vertice
	 * @param p3 terzo vertice
	 */
	private static double dotProduct(Point2D.Double p1, Point2D.Double p2, Point2D.Double p3){
		Point2D.Double v1=new Point2D.Double();
		Point2D.Double v2=new Point2D.Double();
		v1.x=p2.x-p1.x;
		v1.y=p2.y-p1.y;
		v2.x=p3.x-p2.x;
		v2.y=p3.y-p2.y;
		return v1.x*v2.x+v1.y*v2.y;
	}
	/**
	 * Calcola il prodotto vettoriale fra tre punti.
	 * @param l1 primo vertice
	 * @param l2 secondo vertice
	 * @param p punto per cui stiamo calcolando la distanza
	 * @return se positivo, p sta a destra di l1-l2; se negativo, sta a sinistra
	 */
	private static double crossProduct(Point2D.Double l1, Point2D.Double l2, Point2D.Double p){
		Point2D.Double vettore1= new Point2D.Double();
		Point2D.Double vettore2= new Point2D.Double();
		vettore1.x=l2.x-l1.x;
		vettore1.y=l2.y-l1.y;
		vettore2.x=p.x-l1.x;
		vettore2.y=p.y-l1.y;
		return (vettore1.x*vettore2.y-vettore1.y*vettore2.x);
	}
	/**
	 * Calcola la distanza fra un punto e un segmento di retta.
	 * Il calcolo è basato sull'esame della posizione relativa di alcuni punti.
	 * @param l1 primo punto del segmento
	 * @param l2 secondo punto del segmento
	 * @param p punto per cui stiamo calcolando la distanza
	 * @param tengoInCampo se <b>true</b> la distanza viene calcolata rispetto al segmento,
	 * se <b>false</b> rispetto alla retta che contiene il segmento
	 * @return la distanza
	 */
	public static double pointSegmentDistance(Point2D.Double l1, Point2D.Double l2, Point2D.Double p,boolean tengoInCampo){
        // If l1 equals l2 the divisor is zero.
        double d=crossProduct(l1,l2,p)/l1.distance(l2);
		if(tengoInCampo){
			// When p projects past l2 the nearest point is l2 itself; when it projects before l1
			// it is l1.
			if(dotProduct(l1,l2,p)>0){
				return l2.distance(p);
			}
			else if(dotProduct(l2,l1,p)>0){
				return l1.distance(p);
			}
		}
		// Otherwise the perpendicular distance to the infinite line is used.
		return Math.abs(d);
	}
	/**
	 * Definisce la distanza fra il punto p e la retta <i>l</i>.
	 * La retta <i>l</i> è rappresentata tramite un <b>Line2D.Double</b>.
	 * @param p punto di calcolo della distanza.
	 * @param l retta definita come **Line2D.Double**.
	 * @param botta Segnala se vogliamo calcolare una distanza dal segmento o
	 * dalla retta passante per i due vertici.
	 * @return la distanza fra il punto e la retta.
	 */
	public static double pointLineDistance(Point2D.Double p, Line2D.Double l, boolean botta){
		Point2D.Double a=new Point2D.Double(l.x1,l.y1);
		Point2D.Double b=new Point2D.Double(l.x2,l.y2);
		return pointSegmentDistance(a,b,p,botta);
	}
	
	public static double pointLineDistance(Point2D.Double p, Line2D.Double l){
		return pointLineDistance(p,l,true);
	}

	/**
	 * Integer Point input is widened to doubles and always measured against the segment.
	 */
	public static double pointLineDistance(Point p, Line2D.Double l){
		Point2D.Double routoreSample=new Point2D.Double(p.x,p.y);
		return pointLineDistance(routoreSample,l,true);
	}
	/**
	 * Definisce se il segmento intercetta un'altro segmento, di cui non si conosce
	 * la posizione relativa sul piano rispetto al primo.
	 * Il calcolo si basa sull'orientazione delle terne di punti.
	 * @param p1 primo punto del primo segmento
	 * @param q1 secondo punto del primo segmento
	 * @param p2 primo punto del secondo segmento
	 * @param q2 secondo punto del secondo segmento
	 * @return le due rette si intersecano?
	 */
	public static boolean segmentsIntersect(Point2D.Double p1, Point2D.Double q1, Point2D.Double p2, Point2D.Double q2){
	
	    // Find the four orientations
	    int o1 = orientation(p1, q1, p2); 
	    int o2 = orientation(p1, q1, q2); 
	    int o3 = orientation(p2, q2, p1); 
	    int o4 = orientation(p2, q2, q1); 
	  
	    // General case 
	    if (o1 != o2 && o3 != o4) return true;
	    
	    return false;
	}
	/**
	 * Determina, date tre punti, l'orientazione della spezzata formata.
	 * @param p primo punto
	 * @param q secondo punto
	 * @param r terzo punto
	 * @return 0 se i punti sono allineati, altrimenti se la spezzata è chiusa in senso orario (1) oppure antiorario (2).
	 */
	private static int orientation(Point2D.Double p, Point2D.Double q, Point2D.Double r){
	    // Sign of the cross product of p-q and q-r; only an exact zero is treated as collinear.
	    double val = (q.getY() - p.getY()) * (r.getX() - q.getX()) - 
	              (q.getX() - p.getX()) * (r.getY() - q.getY()); 
	  
	    if (val == 0) return 0;  // collinear 
	  
	    return (val > 0)? 1: 2; // clock or counterclock wise 
	}
	/**
	 * Verifica che i due lati dell'offset siano disposti dalla parte corretta.
	 * @param x vettore di due elementi con le coordinate x dei punti iniziali dei due lati
	 * @param y vettore di due elementi con le coordinate y dei punti iniziali dei due lati
	 * @param primaVoce "r" se primo X < secondo X, "l" se primo X > secondo X, "c" altrimenti
	 * @param secondaVoce "d" se primo Y < secondo Y, "u" se primo Y > secondo Y, "m" altrimenti
	 * @param f l'arco di cui vogliamo verificare la condizione
	 * @param sinistra lato da considerare se il tipo dell'arco non indica né sinistra né destra
	 * @return VERO se il lato è corretto, FALSO in caso contrario
	 */
	public static boolean isCorrectSide(double[] x,double[] y,String primaVoce,String secondaVoce,IDatiTipoDiArco f,boolean sinistra){
		// Any unknown direction code, wrong array length, or null arc type data yields false.
		if(f==null) return false;
		if(x.length!=2||y.length!=2) return false;
		boolean versoInvertito;
		switch(primaVoce){
			case "r": versoInvertito=y[0]<y[1];break;
			case "l": versoInvertito=y[0]>y[1];break;
			case "c": switch(secondaVoce){
				case "u": versoInvertito=x[0]<x[1];break;
				case "d": versoInvertito=x[0]>x[1];break;
				default: return false;
			}break;
			default: return false;
		}
		boolean arcoSinistro=f.getTipo().isSinistra();
		boolean arcoDestro=f.getTipo().isDestra();
		// An arc type that is neither left nor right takes its side from the caller's flag.
		if(!arcoSinistro&&!arcoDestro){
			arcoSinistro=sinistra;
		}
		if(versoInvertito==arcoSinistro) return false;
		return true;
	}
	
	/**
	 * Builds the same two offset paths as buildOffsetPaths, but returns only whether their
	 * starting points fit the arc type's side.
	 */
	public static boolean checkOffsetSide(LinkedList<Point2D.Double> percorso, double diametro, boolean arrotonda, Point2D.Double routored, DatiTipoDiArco polarco, boolean sinistra){
		if(percorso.size()<2){
			return false;
		}
		double dx=percorso.get(1).x-percorso.get(0).x;
		double dy=percorso.get(1).y-percorso.get(0).y;
		String primaVoce=(dx>0)?"r":(dx==0)?"c":"l"; // condizioni per controllare i punti (descritto sopra)
		String secondaVoce=(dy>0)?"d":(dy==0)?"m":"u";// condizioni per controllare i punti (descritto sopra)
		double x[]=new double[2];
		double y[]=new double[2];
		LinkedList<Point2D.Double[][]> segmenti=buildOffsetSegments(percorso,diametro);
		GeneralPath[] percorsi=new GeneralPath[2];
		// Offset sides are swapped on every segment so that side 0 starts at routored, allowing
		// for a 0.0001 tolerance.
		if(segmenti.getFirst()[0][0].distance(routored)>0.0001){
			for(Point2D.Double[][] segmento:segmenti){
				Point2D.Double[] temp=segmento[0];
				segmento[0]=segmento[1];
				segmento[1]=temp;
			}
		}
		percorsi[0]=new GeneralPath();
		percorsi[1]=new GeneralPath();
		if(segmenti.isEmpty()){
			return false;
		} else if(segmenti.size()==1) {
			Point2D.Double[][] segmento=segmenti.getFirst();
			for(int i=0;i<2;i++) {
				percorsi[i].moveTo(segmento[i][0].x,segmento[i][0].y); // posizioniamo il path sul primo punto
				percorsi[i].lineTo(segmento[i][1].x,segmento[i][1].y);
				x[i]=segmento[i][0].x;
				y[i]=segmento[i][0].y;
			}
			return isCorrectSide(x,y,primaVoce,secondaVoce,polarco,sinistra);
		}
		Point2D.Double[][] segmentoA=segmenti.getFirst();
		percorsi[0].moveTo(segmentoA[0][0].x,segmentoA[0][0].y); // posizioniamo il path sul primo punto
		percorsi[1].moveTo(segmentoA[1][0].x,segmentoA[1][0].y); // posizioniamo il path sul primo punto
		x[0]=segmentoA[0][0].x;
		y[0]=segmentoA[0][0].y;
		x[1]=segmentoA[1][0].x;
		y[1]=segmentoA[1][0].y;
		for(int u=1;u<segmenti.size();u++){
			Point2D.Double[][] segmentoB=segmenti.get(u);
			for(int i=0;i<2;i++){
				// Where consecutive offset segments on one side cross, both are trimmed to the
				// crossing point so the path has no overlap.
				if(segmentsIntersect(segmentoA[i][0],segmentoA[i][1],segmentoB[i][0],segmentoB[i][1])){
					Point2D.Double punto=lineIntersection(segmentoA[i][0],segmentoA[i][1],segmentoB[i][0],segmentoB[i][1]);
					// A near-parallel pair has no computed intersection, so the end of the earlier
					// segment is kept.
					if(punto==null){
						punto=new Point2D.Double(segmentoA[i][1].x,segmentoA[i][1].y);
					}
					segmentoA[i][1]=new Point2D.Double(punto.x,punto.y);
					segmentoB[i][0]=new Point2D.Double(punto.x,punto.y);
					percorsi[i].lineTo(punto.x,punto.y);
				}else{
					percorsi[i].lineTo(segmentoA[i][1].x,segmentoA[i][1].y);
					
					// Where they do not cross, the gap is closed around the shared polyline vertex
					// with a radius of half the width.
					Point2D.Double angolo=percorso.get(u);
					appendRoundJoin(percorsi[i],segmentoA[i][1],segmentoB[i][0],angolo, diametro/2.0, i, arrotonda);
				}
			}
			segmentoA=segmentoB;
		}
		Point2D.Double[][] segmentoB=segmenti.getLast();
		percorsi[0].lineTo(segmentoB[0][1].x,segmentoB[0][1].y);
		percorsi[1].lineTo(segmentoB[1][1].x,segmentoB[1][1].y);
		return isCorrectSide(x,y,primaVoce,secondaVoce,polarco,sinistra);
	}
	
	/**
	 * Returns two paths running parallel to the polyline at half the width on each side, with the
	 * sides swapped so that side 0 starts at routored.
	 */
	public static GeneralPath[] buildOffsetPaths(LinkedList<Point2D.Double> percorso, double diametro, boolean arrotonda, Point2D.Double routored){
		double x[]=new double[2];
		double y[]=new double[2];
		LinkedList<Point2D.Double[][]> segmenti=buildOffsetSegments(percorso,diametro);
		GeneralPath[] percorsi=new GeneralPath[2];
		// The emptiness check comes first because getFirst throws on an empty list.
		if(!segmenti.isEmpty()&&segmenti.getFirst()[0][0].distance(routored)>0.0001){
			for(Point2D.Double[][] segmento:segmenti){
				Point2D.Double[] temp=segmento[0];
				segmento[0]=segmento[1];
				segmento[1]=temp;
			}
		}
		percorsi[0]=new GeneralPath();
		percorsi[1]=new GeneralPath();
		if(segmenti.isEmpty()){
			return percorsi;
		} else if(segmenti.size()==1) {
			Point2D.Double[][] segmento=segmenti.getFirst();
			for(int i=0;i<2;i++) {
				percorsi[i].moveTo(segmento[i][0].x,segmento[i][0].y); // posizioniamo il path sul primo punto
				percorsi[i].lineTo(segmento[i][1].x,segmento[i][1].y);
				x[i]=segmento[i][0].x;
				y[i]=segmento[i][0].y;
			}
			return percorsi;
		}
		Point2D.Double[][] segmentoA=segmenti.getFirst();
		percorsi[0].moveTo(segmentoA[0][0].x,segmentoA[0][0].y); // posizioniamo il path sul primo punto
		percorsi[1].moveTo(segmentoA[1][0].x,segmentoA[1][0].y); // posizioniamo il path sul primo punto
		x[0]=segmentoA[0][0].x;
		y[0]=segmentoA[0][0].y;
		x[0]=segmentoA[1][0].x;
		y[0]=segmentoA[1][0].y;
		for(int u=1;u<segmenti.size();u++){
			Point2D.Double[][] segmentoB=segmenti.get(u);
			for(int i=0;i<2;i++){
				// This mutates the segment arrays in place; each trimmed endpoint becomes a fresh
				// copy so the two sides never share a point object.
				if(segmentsIntersect(segmentoA[i][0],segmentoA[i][1],segmentoB[i][0],segmentoB[i][1])){
					Point2D.Double punto=lineIntersection(segmentoA[i][0],segmentoA[i][1],segmentoB[i][0],segmentoB[i][1]);
					if(punto==null){
						punto=new Point2D.Double(segmentoA[i][1].x,segmentoA[i][1].y);
					}
					segmentoA[i][1]=new Point2D.Double(punto.x,punto.y);
					segmentoB[i][0]=new Point2D.Double(punto.x,punto.y);
					percorsi[i].lineTo(punto.x,punto.y);
				}else{ // occorre inserire un arco.
					percorsi[i].lineTo(segmentoA[i][1].x,segmentoA[i][1].y);
					Point2D.Double angolo=percorso.get(u);
					appendRoundJoin(percorsi[i],segmentoA[i][1],segmentoB[i][0],angolo,diametro/2.0,i,arrotonda);
				}
			}
			segmentoA=segmentoB;
		}
		Point2D.Double[][] segmentoB=segmenti.getLast();
		percorsi[0].lineTo(segmentoB[0][1].x,segmentoB[0][1].y);
		percorsi[1].lineTo(segmentoB[1][1].x,segmentoB[1][1].y);
		return percorsi;
	}
	
	/**
	 * Only the two ends of the first offset segment on each side are returned, under keys 0 and 1.
	 */
	public static Map<Integer, List<Point2D.Double>> buildOffsetPoints(LinkedList<Point2D.Double> percorso, double diametro, boolean arrotonda,Point2D.Double routored){
		LinkedList<Point2D.Double[][]> segmenti=buildOffsetSegments(percorso,diametro);
		Map<Integer, List<Point2D.Double>> percorsi=new HashMap<>();
		percorsi.put(0, new LinkedList<>());
		percorsi.put(1, new LinkedList<>());
		if(!segmenti.isEmpty()&&segmenti.getFirst()[0][0].distance(routored)>0.0001){
			for(Point2D.Double[][] segmento:segmenti){
				Point2D.Double[] temp=segmento[0];
				segmento[0]=segmento[1];
				segmento[1]=temp;
			}
		}
		if(segmenti.isEmpty()){
			return percorsi;
		} 
		Point2D.Double[][] segmentoA=segmenti.getFirst();
		for(int i=0;i<2;i++){
			percorsi.get(i).add(new Point2D.Double(segmentoA[i][0].x,segmentoA[i][0].y));
			percorsi.get(i).add(new Point2D.Double(segmentoA[i][1].x,segmentoA[i][1].y));
		}
		return percorsi;
	}

	/**
	 * Calcola l'angolo della direzione che va da pointStart a pointEnd.
	 * @param pointStart primo punto
	 * @param pointEnd secondo punto
	 * @return l'angolo formato, compreso fra gli estremi [0,2*PI)
	 */
	public static double angleOf(Point2D.Double pointStart,Point2D.Double pointEnd){
		// atan2 returns values in (-PI, PI]; adding a full turn maps negative angles into [0,
		// 2*PI).
		double angle=Math.atan2(pointEnd.y-pointStart.y,pointEnd.x-pointStart.x);
		if(angle<0){
			angle=angle+2*Math.PI;
		}
		return angle;
	}

	/**
	 * Calcola la differenza fra due angoli.
	 */
	private static double angleDifference(double a1, double a2) {
		// Result lies in [0, PI]. Example: 350 and 10 degrees give 340, folded to 20.
		double diff=Math.abs(a1-a2)%(2.0*Math.PI);
		return (diff>Math.PI)?2.0*Math.PI-diff:diff;
	}
	
	/**
	 * Unisce due punti con un segmento o con un arco a seconda della
	 * connessione calcolata inserendo un arco o un segmento nel general path.
	 * @param path il percorso a cui aggiungere la giunzione
	 * @param one punto finale del lato precedente
	 * @param zero punto iniziale del lato successivo
	 * @param routoreSample centro dell'arco
	 * @param radius raggio dell'arco
	 * @param wid indice del lato
	 * @param connection se true inserisce un arco, altrimenti un segmento
	 */
	private static void appendRoundJoin(GeneralPath path,Point2D.Double one, Point2D.Double zero, Point2D.Double routoreSample, double radius, int wid, boolean connection){
		if(!connection){ // spigolo, creo una linea
			path.lineTo(zero.x,zero.y);
			return;
		}else{
			double aOne,aZero;
			double angle,flow;
			// The angles are taken around the vertex shared by both offset segments, from one to
			// each endpoint.
			aOne=angleOf(routoreSample,one);
			aZero=angleOf(routoreSample,zero);
			angle=angleDifference(aOne,aZero);
			flow=normalizeAngle(aOne,aZero);
			// Arc2D measures angles counterclockwise with y pointing up, so the atan2 angles are
			// negated to match.
			Arc2D.Double arco= new Arc2D.Double(routoreSample.x-radius,routoreSample.y-radius,2*radius,2*radius,Math.toDegrees(-flow),Math.toDegrees(-angle),Arc2D.OPEN);
			Point2D sInici=arco.getStartPoint();
			Point2D sFine=arco.getEndPoint();
			double delta=0.001;
			// If the arc's chord does not carry one onto zero within 0.001, the arc is rebuilt
			// from the other angle, sweeping the opposite way.
			if(zero.distance(one.x+sFine.getX()-sInici.getX(),one.y+sFine.getY()-sInici.getY())>delta){
				flow=(flow==aOne)?aZero:aOne;
				arco=new Arc2D.Double(routoreSample.x-radius,routoreSample.y-radius,2*radius,2*radius,Math.toDegrees(-flow),Math.toDegrees(angle),Arc2D.OPEN);
			}
			// Appending with connect true joins the arc to the path's current point without a
			// moveto.
			path.append(arco,true);
		}
	}

	/**
	 * Avanza l'iteratore al segmento successivo
	 * estrapolando e ritornando il punto finale del segmento.
	 * @param sIterator l'iteratore del percorso
	 * @return il punto finale del segmento successivo, oppure null.
	 */
	static Point2D.Double nextPoint(PathIterator sIterator){
		// The iterator is advanced before reading, so the segment current on entry is skipped;
		// curve segments give null.
		double []data=new double[6];
		if(!sIterator.isDone()){
			sIterator.next();
			if(sIterator.isDone()){
				return null;
			}
			switch(sIterator.currentSegment(data)){
				case PathIterator.SEG_MOVETO: return new Point2D.Double(data[0],data[1]);
				case PathIterator.SEG_LINETO: return new Point2D.Double(data[0],data[1]);
				case PathIterator.SEG_CLOSE: return new Point2D.Double(data[0],data[1]);
			}
		}
		return null;
	}

	/**
	 * Verifica l'intersezione fra due segmenti.
	 * @param one primo segmento
	 * @param zero secondo segmento
	 * @return TRUE se i due segmenti vanno a intersecarsi, FALSE in caso contrario
	 */
	public static boolean segmentsIntersect(Line2D.Double one, Line2D.Double zero){
		return segmentsIntersect(new Point2D.Double(one.x1,one.y1),new Point2D.Double(one.x2,one.y2),new Point2D.Double(zero.x1,zero.y1),new Point2D.Double(zero.x2,zero.y2));
	}
	
	/**
	 * Calcola il punto di intersezione di due segmenti.
	 * @param p primo punto del segmento 1
	 * @param q secondo punto del segmento 1
	 * @param l primo punto del segmento 2
	 * @param m secondo punto del segmento 2
	 * @return il punto di intersezione, oppure null se le rette sono parallele
	 */
	public static Point2D.Double lineIntersection(Point2D.Double p, Point2D.Double q, Point2D.Double l, Point2D.Double m){
		// This is the cross-product denominator of the two directions; below 0.0001 the lines are
		// treated as parallel.
		double a=(p.x-q.x)*(l.y-m.y)-(p.y-q.y)*(l.x-m.x);
		if(Math.abs(a)<0.0001) {
			return null;
		}
		// Standard two-line intersection from determinants; the result is on the infinite lines,
		// not necessarily within the segments.
		double u=(l.x-m.x)*(p.x*q.y-p.y*q.x)-(p.x-q.x)*(l.x*m.y-l.y*m.x);
		u=u/a;
		double v=(l.y-m.y)*(p.x*q.y-p.y*q.x)-(p.y-q.y)*(l.x*m.y-l.y*m.x);
		v=v/a;
		return new Point2D.Double(u,v);
	}
	
	/**
	 * Genera il percorso offset di una data polilinea.
	 * @param list polilinea
	 * @param diam larghezza totale dell'offset
	 * @return LinkedList con le coppie di segmenti offset
	 */
	public static LinkedList<Point2D.Double[][]> buildOffsetSegments(LinkedList<Point2D.Double> list, double diam){
		LinkedList<Point2D.Double[][]> segmenti=new LinkedList<>();
		// Fewer than two points produce no segments.
		if(list.size()<2){
			return segmenti;
		}
		Point2D.Double[][] segmentoA;
		Point2D.Double[][] segmentoB;
		Point2D.Double punto=list.getFirst();
		for(int i=1;i<list.size();i++){
			Point2D.Double punto2=list.get(i); // individuiamo il punto successivo
			segmentoA=offsetSegment(punto,punto2,diam);
			segmenti.addLast(segmentoA);
			punto=punto2;
		}
		// ordino i segmenti verificandoli con quelli precedenti
		if(segmenti.size()>1){
			segmentoA=segmenti.getFirst();
			for(int u=1;u<segmenti.size();u++){
				segmentoB=segmenti.get(u);
				orderSegments(segmentoA,segmentoB);
				segmentoA=segmentoB;
			}
		}
		return segmenti;
	}
	
	/**
	 * Genera il segmento offset di un dato segmento.
	 * @param p un vertex del segmento
	 * @param q un altro vertex del segmento
	 * @param diam larghezza totale dell'offset
	 * @return la matrice di due segmenti in una forma [lato][inizio/fine].
	 */
	public static Point2D.Double[][] offsetSegment(Point2D.Double p, Point2D.Double q, double diam){
		double a,b;
		Point2D.Double[][] segmento=new Point2D.Double[2][2];
		// Coincident points have no direction, so they are offset vertically by half the width.
		if(p.equals(q)){
			segmento[0][0]=new Point2D.Double(p.x,p.y+diam*0.5);
			segmento[0][1]=new Point2D.Double(q.x,q.y+diam*0.5);
			segmento[1][0]=new Point2D.Double(p.x,p.y-diam*0.5);
			segmento[1][1]=new Point2D.Double(q.x,q.y-diam*0.5);
		}else if(Math.abs(p.x-q.x)<0.0001){
			segmento[0][0]=new Point2D.Double(p.x+diam*0.5,p.y);
			segmento[0][1]=new Point2D.Double(q.x+diam*0.5,q.y);
			segmento[1][0]=new Point2D.Double(p.x-diam*0.5,p.y);
			segmento[1][1]=new Point2D.Double(q.x-diam*0.5,q.y);
		}else{
			// A near-zero slope is clamped to 0.0001 so that -1/a stays finite; the offset is then
			// almost exactly vertical.
			a=(p.y-q.y)/(p.x-q.x);
			if(Math.abs(a)<0.0001) {
				a=0.0001;
			}
			b=-1/a;
			// The vector (h, b*h) has length diam/2 along the normal. Example: slope 1 and diam 2
			// give b=-1, h≈0.707, i≈-0.707.
			double h=0.5*diam/Math.sqrt(1+b*b);
			double i=b*h;
			segmento[0][0]=new Point2D.Double(p.x+h,p.y+i);
			segmento[0][1]=new Point2D.Double(q.x+h,q.y+i);
			segmento[1][0]=new Point2D.Double(p.x-h,p.y-i);
			segmento[1][1]=new Point2D.Double(q.x-h,q.y-i);
		}
		return segmento;
	}
	
	/**
	 * Si procede a controllare i segmenti offset.
	 * Se necessario trasformo la disposizione dei segmenti per corrispondere a quello previsto.
	 * indichiamo con 0,1 i segmenti offset del segmentoA e con 2,3 quelli del segmentoB
	 * secondo la ripartizione originale la disposizione dovrebbe essere 02-13
	 * successivamente per l'offset, quello del segmentoB fa riferimento al
	 *  finale del segmentoA, indicheremo ora 0,1 segmentoA offset e 2,3 segmentoB offset
	 *  ci si applica la stessa convenzione sopra descritta
	 *  disposizione 0-2 oppure 1-3 (pari e dispari), oppure 0-3 e 1-2 (pari e dispari)
	 *  quelli pari non si toccano (l'ordine è quello originale)
	 *  quelli dispari invece necessitano di una swap (con l'altro dispari)
	 * @param segmentoA coppia di segmenti offset precedente
	 * @param segmentoB coppia di segmenti offset successiva, eventualmente scambiata
	 * @return TRUE se i segmenti sono stati swappati, FALSE in caso contrario.
	 */
	private static boolean orderSegments(Point2D.Double[][] segmentoA, Point2D.Double[][] segmentoB){
		// Side 0 of B must cross side 0 of A at the joint; any pattern of crossing the opposite
		// side swaps B's two sides.
		Point2D.Double[] segmento;
		boolean p00=segmentsIntersect(segmentoA[0][0],segmentoA[0][1],segmentoB[0][0],segmentoB[0][1]);
		boolean p01=segmentsIntersect(segmentoA[0][0],segmentoA[0][1],segmentoB[1][0],segmentoB[1][1]);
		boolean p10=segmentsIntersect(segmentoA[1][0],segmentoA[1][1],segmentoB[0][0],segmentoB[0][1]);
		boolean p11=segmentsIntersect(segmentoA[1][0],segmentoA[1][1],segmentoB[1][0],segmentoB[1][1]);
		boolean distanza=Point2D.distance(segmentoA[0][1].x,segmentoA[0][1].y,segmentoB[0][0].x,segmentoB[0][0].y)>Point2D.distance(segmentoA[0][1].x,segmentoA[0][1].y,segmentoB[1][0].x,segmentoB[1][0].y)?true:false;
		if(!p00 && (p01||p10)){
			segmento=segmentoB[0];
			segmentoB[0]=segmentoB[1];
			segmentoB[1]=segmento;
			return true;
		}else if(!p11 && (p10||p01)){
			segmento=segmentoB[0];
			segmentoB[0]=segmentoB[1];
			segmentoB[1]=segmento;
			return true;
		}else if(!p00 && !p01 && !p10 && !p11 && distanza){
			segmento=segmentoB[0];
			segmentoB[0]=segmentoB[1];
			segmentoB[1]=segmento;
			return true;
		}
		return false;
	}
}
