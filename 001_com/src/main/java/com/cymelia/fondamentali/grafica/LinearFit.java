package com.cymelia.fondamentali.grafica;

import java.awt.geom.Point2D;
import java.util.LinkedList;

/**
 * Least-squares straight line through a point list; null entries are skipped in every sum and
 * count.
 */
public class LinearFit {

	private double intercept;

	private double slope;

	LinkedList<Point2D.Double> points;

	private Double minX;
	private Double maxX;
	private Double minY;
	private Double maxY;

	private int count;

	private Point2D.Double firstPoint;
	private Point2D.Double lastPoint;
	private Point2D.Double startPoint;
	private Point2D.Double endPoint;

	final GeometryUtils geometry;

	/**
	 * firstPoint is the first non-null point, and lastPoint is the last one.
	 */
	LinearFit(GeometryUtils geometry, LinkedList<Point2D.Double> points){
		this.geometry=geometry;
		minX=null;
		maxX=null;
		minY=null;
		maxY=null;
		count=0;
		firstPoint=null;
		lastPoint=null;
		startPoint=null;
		endPoint=null;
		for(Point2D.Double point:points){
			count += (point!=null)?1:0;
			if(firstPoint==null) {
				firstPoint=point;
			}
			if(point!=null){
				lastPoint=point;
			}
		}
		this.points=points;
		Point2D.Double varianza=variance(points);
		// A zero x variance, such as when all x values are equal or there is one point, is
		// replaced by 0.0001 to avoid dividing by zero.
		this.slope=covariance(points)/((varianza.x==0)?0.0001:varianza.x);
		Point2D.Double media=mean(points);
		this.intercept=media.y-this.slope*media.x;
		// The extremes come only from the first and last points, not from the whole list.
		if(firstPoint!=null&&lastPoint!=null){
			minX=Math.min(firstPoint.x,lastPoint.x);
			maxX=Math.max(firstPoint.x,lastPoint.x);
			minY=Math.min(firstPoint.y,lastPoint.y);
			maxY=Math.max(firstPoint.y,lastPoint.y);
			startPoint=lowerEnd();
			endPoint=upperEnd();
		}
	}
	/**
	 * Calcola la y della retta in corrispondenza di una x.
	 * @param x l'ascissa
	 * @return l'ordinata del punto nella retta
	 */
	public double valueAt(double x){
		return this.intercept+this.slope*x;
	}
	/**
	 * Calcola la x in corrispondenza di un punto nella retta.
	 * @param y l'ordinata
	 * @return la x del punto
	 */
	public double xAt(double y){
		// A zero slope uses 0.0001 as the divisor, which gives very large x values.
		return (y-this.intercept)/((this.slope==0)?0.0001:this.slope);
	}
	/**
	 * Calcola la covarianza di un insieme di punti.
	 */
	private double covariance(LinkedList<Point2D.Double> points){
		Point2D.Double barycenter=mean(points);
		double covariance=0;
		// With fewer than two points the sample covariance is undefined, so 0 is returned.
		if(this.count<2) {
			return covariance;
		}
		for(Point2D.Double point:points){
			if(point==null) continue;
			covariance += (point.x-barycenter.x)*(point.y-barycenter.y);
		}
		// Divides by n-1, the sample form, which matches variance so the ratio is the
		// least-squares slope.
		return covariance/(this.count-1);
	}
	/**
	 * Calcola la media di un insieme di punti.
	 */
	private Point2D.Double mean(LinkedList<Point2D.Double> points){
		Point2D.Double media=new Point2D.Double();
		if(this.count==0){
			return media;
		}
		for(Point2D.Double point:points){
			if(point==null) continue;
			media.x+=point.x;
			media.y+=point.y;
		}
		media.x/=this.count;
		media.y/=this.count;
		return media;
	}
	/**
	 * Calcola la varianza nei punti in esame.
	 * @param points
	 * @return la varianza lungo x e lungo y
	 */
	private Point2D.Double variance(LinkedList<Point2D.Double> points){
		Point2D.Double barycenter=mean(points);
		Point2D.Double varianza=new Point2D.Double();
		if(this.count<2) {
			return varianza;
		}
		for(Point2D.Double point:points) {
			if(point==null) continue;
			varianza.x+=Math.pow(point.x-barycenter.x,2.0);
			varianza.y+=Math.pow(point.y-barycenter.y,2.0);
		}
		varianza.x /= this.count-1;
		varianza.y /= this.count-1;
		return varianza;
	}
	/**
	 * Calcola un punto distribuito uniformemente sul tratto di retta fra i due estremi.
	 * @param index l'indice del punto.
	 * @return il punto individuato, oppure null se l'indice è fuori intervallo.
	 */
	public Point2D.Double pointAt(int index){
		// At least one non-null point is needed; otherwise startPoint is null.
		if(index>=0&&index<this.points.size()){
			Point2D.Double point=new Point2D.Double();
			// Points are spaced strictly inside the ends. Example: with 3 points the fractions are
			// 1/4, 2/4 and 3/4.
			point.x=this.startPoint.x + (this.endPoint.x-this.startPoint.x)*(index+1.0)/(this.points.size()+1.0);
			point.y=this.startPoint.y + (this.endPoint.y-this.startPoint.y)*(index+1.0)/(this.points.size()+1.0);
			return point;
		}
		return null;
	}
	/**
	 * Definisce l'estremo inferiore sulla retta in corrispondenza di minX, limitato a minY.
	 * @return il vertex individuato
	 */
	private Point2D.Double lowerEnd(){
		double x=minX, y=valueAt(minX);
		// If the line at minX falls below minY, the end moves along the line to y=minY.
		if(y<minY){
			y=minY;
			x=xAt(y);
		}
		return new Point2D.Double(x,y);
	}
	/**
	 * Definisce l'estremo superiore sulla retta in corrispondenza di maxX, limitato a maxY.
	 * @return il vertex trovato.
	 */
	private Point2D.Double upperEnd(){
		double x=maxX, y=valueAt(maxX);
		// If the line at maxX rises above maxY, the end moves along the line to y=maxY.
		if(y>maxY){
			y=maxY;
			x=xAt(y);
		}
		return new Point2D.Double(x,y);
	}
}
