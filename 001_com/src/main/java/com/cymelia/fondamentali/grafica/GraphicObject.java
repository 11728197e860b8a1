/*
 * Abstract base for drawable objects placed in a GraphicLayer, holding an AffineTransform that
 * maps the subclass's shapes from local coordinates to layer coordinates. Subclasses supply the
 * drawing and the shapes from getShapeContenitrici. Hit tests, centre and drag all transform those
 * shapes or points with this matrix, chained after the layer's transform when panel coordinates
 * are involved. Translation, rotation and uniform-zoom setters return early when their flag is
 * false. The matrix is copied on set and on get, so callers never hold the live instance.
 */
package com.cymelia.fondamentali.grafica;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;

public abstract class GraphicObject
{
    /**
     * Local-to-layer matrix; setters either rebuild it from its six components or concatenate onto
     * it, and getTransform hands out copies only.
     */
    private AffineTransform affineTransform=new AffineTransform();

    /**
     * Supplies the layer transform for panel-coordinate conversions and the back-buffer setting
     * read by contienePunto.
     */
    private GraphicLayer layerGrafico;

    private boolean        isTraslabile=true;

    private boolean        isRotabile=true;

    private boolean        isZoomabile=true;

    /**
     * Stored flag with a getter and setter; nothing in this class reads it.
     */
    private boolean        nascondiControlloRotazione=false;

    /**
     * E' true se l'oggetto è stato modificato (ad esempio trascinato).
     */
    protected boolean      isModificato=false;

    public boolean isZoomabile()
    {
        return isZoomabile;
    }

    public boolean isTraslabile()
    {
        return isTraslabile;
    }

    public boolean isRotabile()
    {
        return isRotabile;
    }

    public boolean isModificato()
    {
        return isModificato;
    }

    public void setIsZoomabile(boolean isZoomabile)
    {
        this.isZoomabile=isZoomabile;
    }

    public void setIsTraslabile(boolean isTraslabile)
    {
        this.isTraslabile= isTraslabile;
    }

    public void setIsRotabile(boolean isRotabile)
    {
        this.isRotabile = isRotabile;
    }

    public abstract void disegna(Graphics2D g2d,LabelState labelState);

    public GraphicObject(GraphicLayer layerGrafico)
    {
		this.layerGrafico=layerGrafico;
	}

    public void setTransform(AffineTransform tx)
    {
        affineTransform=new AffineTransform(tx);
    }

    public AffineTransform getTransform()
    {
        return new AffineTransform(affineTransform);
    }

    public GraphicLayer getLayerGrafico()
    {
        return layerGrafico;
    }

    /**
     * Replaces the two diagonal entries while keeping shear and translation; unlike
     * setScala(double) it ignores isZoomabile. Example: translation (10,20) then setScala(2,3)
     * gives the matrix [2 m01 10; m10 3 20].
     */
    protected void setScala(double scalaX,double scalaY)
    {
        double offsetX=affineTransform.getTranslateX();
        double offsetY=affineTransform.getTranslateY();
        double m01=affineTransform.getShearX();
        double m10=affineTransform.getShearY();

        affineTransform=new AffineTransform(scalaX,m10,m01,scalaY,offsetX,offsetY);
    }

    /**
     * Rebuilds the matrix with a new horizontal translation, keeping the 2x2 part and the vertical
     * offset; the value is in layer coordinates, not scaled by the matrix.
     */
    public void setOffsetX(double offsetX)
    {
        if(!isTraslabile)
            return;
        double m00=affineTransform.getScaleX();
        double m10=affineTransform.getShearY();
        double m01=affineTransform.getShearX();
        double m11=affineTransform.getScaleY();
        double offsetY=affineTransform.getTranslateY();
        affineTransform=new AffineTransform(m00,m10,m01,m11,offsetX,offsetY);
    }

    public void setOffsetY(double offsetY)
    {
        if(!isTraslabile)
            return;
        double m00=affineTransform.getScaleX();
        double m10=affineTransform.getShearY();
        double m01=affineTransform.getShearX();
        double m11=affineTransform.getScaleY();
        double offsetX=affineTransform.getTranslateX();
        affineTransform=new AffineTransform(m00,m10,m01,m11,offsetX,offsetY);
    }

    /**
     * Sets both translations at once in layer coordinates; scale, shear and rotation are
     * untouched.
     */
    public void setOffset(double offsetX,double offsetY)
    {
        if(!isTraslabile)
            return;

        double m00=affineTransform.getScaleX();
        double m10=affineTransform.getShearY();
        double m01=affineTransform.getShearX();
        double m11=affineTransform.getScaleY();
        affineTransform=new AffineTransform(m00,m10,m01,m11,offsetX,offsetY);
    }

    /**
     * Concatenates a translation, so dx and dy are in local coordinates: with scale 2, trasla(5,0)
     * raises getOffsetX by 10.
     */
    protected void trasla(double dx,double dy)
    {
        if(!isTraslabile)
            return;
        affineTransform.translate(dx,dy);
    }

    protected void setScala(double scala)
    {
        if(!isZoomabile)
            return;
        setScala(scala,scala);
    }
    public double getScalaX()
    {
        return affineTransform.getScaleX();
    }

    public double getScalaY()
    {
        return affineTransform.getScaleY();
    }

    /**
     * Sets each offset through setOffsetX and setOffsetY, which repeat the same isTraslabile
     * check.
     */
    public void posiziona(double offsetX,double offsetY)
    {
        if(!isTraslabile)
            return;
        setOffsetX(offsetX);
        setOffsetY(offsetY);
    }

    public double getOffsetX()
    {
        return affineTransform.getTranslateX();
    }

    public double getOffsetY()
    {
        return affineTransform.getTranslateY();
    }

    /**
     * Maps a local point to layer coordinates with this object's matrix only, not the layer's,
     * returning a new point.
     */
    public final Point2D.Double trasformaPunto(Point2D.Double pNonT)
    {
        Point2D pT=affineTransform.transform(pNonT,null);
        return new Point2D.Double(pT.getX(),pT.getY());
    }

    public final Point2D.Double trasformaPunto(Point pNonT)
    {
        Point2D pT=affineTransform.transform(pNonT,null);
        return new Point2D.Double(pT.getX(),pT.getY());
    }

    /**
     * Inverse of trasformaPunto; returns null when the matrix is singular, for instance after a
     * zero scale.
     */
    public Point2D.Double antitrasformaPunto(Point2D.Double pT)
    {
        Point2D pNonT;
        try
        {
            pNonT=affineTransform.inverseTransform(pT,null);
        } catch(NoninvertibleTransformException e)
        {
            return null;
        }
        return new Point2D.Double(pNonT.getX(),pNonT.getY());
    }

    /**
     * Rotates by da radians around the local origin, concatenated after the existing transform.
     */
    public void ruota(double da)
    {
        if(!isRotabile)
            return;
        affineTransform.rotate(da);
    }

    /**
     * Rotates by the difference from the current angle, so the result reads back as angolo; the
     * pivot is given in local coordinates.
     */
    public void setAngolo(double angolo,Point2D.Double centroGravita)
    {
        if(!isRotabile)
            return;
        double angoloAttuale=getAngolo();
        affineTransform.rotate(angolo-angoloAttuale,centroGravita.x,centroGravita.y);
    }

    public void setAngolo(double angolo)
    {
        if(!isRotabile)
            return;
        double angoloAttuale=getAngolo();
        affineTransform.rotate(angolo-angoloAttuale);
    }
    /**
     * Reads the rotation from the second matrix row: for a pure rotation by θ, m10 is sin θ and
     * m11 is cos θ, so a quarter turn gives atan2(1,0) = π/2.
     */
    public double getAngolo()
    {
        return Math.atan2(affineTransform.getShearY(),affineTransform.getScaleY());
    }

    /**
     * The rectangle is compared with shapes mapped by this object's matrix only. A shape matches
     * if it overlaps, encloses or lies inside the rectangle; the first match returns true, and no
     * shapes means false.
     */
    public boolean intersecaRettangolo(Rectangle2D.Double rettangolo)
    {
        Collection<Shape> shapesC=getShapeContenitrici();
        if(shapesC==null||shapesC.isEmpty())
            return false;
        AffineTransform tx=new AffineTransform(getTransform());
        for(Shape shape:shapesC)
        {
            Shape shapeTrasformata=tx.createTransformedShape(shape);
            if(shapeTrasformata.intersects(rettangolo)||
               shapeTrasformata.contains(rettangolo)||
               rettangolo.contains(shapeTrasformata.getBounds2D()))
                return true;
        }
        return false;
    }

    /**
     * True as soon as any one shape's transformed bounding box lies fully inside the rectangle;
     * the other shapes need not.
     */
    public boolean contenutoInRettangolo(Rectangle2D.Double rettangolo)
    {
        Collection<Shape> shapesC=getShapeContenitrici();
        if(shapesC==null||shapesC.isEmpty())
            return false;
        AffineTransform tx=new AffineTransform(getTransform());
        for(Shape shape:shapesC)
        {
            Shape shapeTrasformata=tx.createTransformedShape(shape);
            if(rettangolo.contains(shapeTrasformata.getBounds2D()))
                return true;
        }
        return false;
    }

    public abstract Collection<Shape> getShapeContenitrici();

    public boolean contienePunto(Point2D.Double punto)
    {
        return contienePunto(punto,true);
    }

    /**
     * With layerIncluso the point is taken in panel coordinates and inverted through the layer and
     * object matrices, otherwise through the object matrix alone.
     */
    public boolean contienePunto(Point2D.Double punto,boolean layerIncluso)
    {
        if(punto==null)
            return false;
        Collection<Shape> shapesC=getShapeContenitrici();
        if(shapesC==null||shapesC.isEmpty())
            return false;
        AffineTransform tx;
        if(layerIncluso)
        {
            tx=new AffineTransform(layerGrafico.getTransform());
            tx.concatenate(getTransform());
        }
        else
        {
            tx=new AffineTransform(getTransform());
        }
        Point2D.Double pAux=new Point2D.Double(punto.x,punto.y);
        // When the layer uses a back buffer, the panel's width and height are added to the point
        // before it is inverted.
        if(layerGrafico.isUsaBackBuffer())
        {
            pAux.x+=layerGrafico.pannelloGrafico.getWidth();
            pAux.y+=layerGrafico.pannelloGrafico.getHeight();
        }
        // A singular matrix yields false rather than an exception.
        Point2D pPuntoInv=null;
        try
        {
            pPuntoInv=tx.inverseTransform(pAux,null);
        } catch(NoninvertibleTransformException e)
        {
            return false;
        }
        for(Shape shape:shapesC)
        {
            // Null entries in the collection are skipped.
            if(shape!=null&&shape.contains(pPuntoInv))
                return true;
        }
        return false;
    }

    /**
     * Base version returns false; the method is not final, so subclasses can override it.
     */
    public boolean elimina()
    {
        return false;
    }

    /**
     * Moves the object by the panel-space distance between the two points. Example: identity
     * layer, object scale 2, drag from (0,0) to (10,0) gives a local delta of 5, which trasla
     * turns into 10 panel units.
     */
    public void drag(Point pInzio,Point pFine)
    {
        if(!isTraslabile)
            return;
        try
        {
            // The flag is set before the conversion, so it stays true even when a singular matrix
            // aborts the move.
            isModificato=true;
            // riporta i punti del pannello nelle coordinate dell'oggetto
            AffineTransform trasformazione=new AffineTransform(getLayerGrafico().getTransform());
            trasformazione.concatenate(getTransform());
            Point2D pInizioA=trasformazione.inverseTransform(new Point2D.Double(pInzio.x,pInzio.y),null);
            Point2D pFineA=trasformazione.inverseTransform(new Point2D.Double(pFine.x,pFine.y),null);
            trasla(pFineA.getX()-pInizioA.getX(),pFineA.getY()-pInizioA.getY());
        } catch(NoninvertibleTransformException e)
        {
        }

    }

    /**
     * Centre of the union of the shapes' untransformed bounding boxes, in local coordinates, or
     * null when there are no shapes. Example: boxes spanning x 0–10 and 20–30, y 0–4, give (15,2).
     */
    public Point2D.Double getCentro()
    {
        Collection<Shape> shapesC=getShapeContenitrici();
        if(shapesC==null||shapesC.isEmpty())
            return null;
        // Starting from the extreme values lets the first box set all four limits.
        double xMin=Double.MAX_VALUE,
               yMin=Double.MAX_VALUE,
               xMax=-Double.MAX_VALUE,
               yMax=-Double.MAX_VALUE;
        for(Shape shape:shapesC)
        {
            Rectangle2D bounds=shape.getBounds2D();
            xMin=Math.min(xMin,bounds.getMinX());
            yMin=Math.min(yMin,bounds.getMinY());
            xMax=Math.max(xMax,bounds.getMaxX());
            yMax=Math.max(yMax,bounds.getMaxY());
        }
        return new Point2D.Double((xMin+xMax)/2.0,(yMin+yMax)/2.0);
    }

    /**
     * Maps getCentro through the layer matrix followed by this object's matrix, giving the centre
     * in panel coordinates.
     */
    public Point2D.Double getCentroSuPanel()
    {
        AffineTransform tx=new AffineTransform(layerGrafico.getTransform());
        tx.concatenate(affineTransform);
        Point2D centroT=tx.transform(getCentro(),null);
        return new Point2D.Double(centroT.getX(),centroT.getY());
    }

    public boolean isNascondiControlloRotazione()
    {
        return nascondiControlloRotazione;
    }

    public void setNascondiControlloRotazione(boolean nascondiControlloRotazione)
    {
        this.nascondiControlloRotazione=nascondiControlloRotazione;
    }
}
