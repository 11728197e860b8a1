/*
 * Tile layer that uses no downloaded tiles. Depending on style, it fills each tile with plain
 * black or white, or draws one of two images from the classpath. setStyle maps a NoMapStyle to a
 * name, and setType maps that name back to the style field read by paint and getTileImage.
 */
package com.cymelia.fondamentali.grafica.geo;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

public class NoMapLayer extends TileMapLayer {
    /**
     * Starts as WHITE until setStyle or setType changes it.
     */
    NoMapStyle style=NoMapStyle.WHITE;
    BufferedImage gridImage=null;
    BufferedImage honeycombImage=null;
    
    public NoMapLayer(JPanel panel, TileUpdateListener ouch) {
        super(panel, ouch);
        // If either resource is missing or unreadable, the empty catch leaves the image null.
        // paint then draws nothing for GRID or HONEYCOMB.
        try {
            this.gridImage=ImageIO.read(this.getClass().getResource("/com/cymelia/fondamentali/grafica/layers/geo/gridTile.png"));
            this.honeycombImage=ImageIO.read(this.getClass().getResource("/com/cymelia/fondamentali/grafica/layers/geo/honeycombTile.png"));
        } catch (Exception e) {
        }
    }
    
    @Override
    public TileIndex createTile() {
        return new NoMapTileSource(0,0,0,getMapCode());
    }

    /**
     * Each NoMapStyle is converted to the lowercase name that setType accepts.
     */
    public void setStyle(NoMapStyle style)
    {
        String tileMapType = null;
            switch (style) {
                case BLACK:
                    tileMapType = "black";
                    break;
                case WHITE:
                    tileMapType = "white";
                    break;
                case GRID:
                    tileMapType = "grid";
                    break;
                case HONEYCOMB:
                    tileMapType = "honeycomb";
                    break;
            }
        if (null != tileMapType)
            setType(tileMapType);
    }

   @Override
    public void setType(String s) {
        // Trimmed and lowercased, so " Grid " selects GRID. An unknown name leaves the style
        // unchanged.
        switch(s.trim().toLowerCase()){
            case "black":
                this.style=NoMapStyle.BLACK;
                break;
            case "white":
                this.style=NoMapStyle.WHITE;
                break;
            case "grid":
                this.style=NoMapStyle.GRID;
                break;
            case "honeycomb":
                this.style=NoMapStyle.HONEYCOMB;
                break;
            default:
                break;
        }
    }

   @Override
   public void paint(Graphics2D g, TileIndex t, int width, int height, double alfa) {
       // The colour and transform are saved so that every branch can restore them after scaling by
       // alfa.
       Color c=g.getColor();
       AffineTransform at=g.getTransform();
       g.scale(alfa, alfa);
       switch(style){
           case BLACK:
               g.setColor(Color.BLACK);
               // The fill runs one pixel past each edge of the tile: width 256 covers x from -1 to
               // 257.
               g.fillRect(-1, -1, (width+2), (height+2));
               g.setColor(c);
               g.setTransform(at);
               return;
           case WHITE:
               g.setColor(Color.WHITE);
               g.fillRect(-1, -1, (width+2), (height+2));
               g.setColor(c);
               g.setTransform(at);
               return;
           default:
               // The image branch never changes the colour, so only the transform is restored.
               BufferedImage bi=getTileImage(t);
               if (bi != null)
                   g.drawImage (bi, 0, 0, width, height, null);
               g.setTransform(at);
               return;
       }

   }

   @Override
    public BufferedImage getTileImage(TileIndex t) {
        // The tile index is ignored: every tile shares the same image. BLACK and WHITE give null.
        switch(style){
            case GRID:
                return(gridImage);
            case HONEYCOMB:
                return(honeycombImage);
        }
        return null;
    }
     
}
