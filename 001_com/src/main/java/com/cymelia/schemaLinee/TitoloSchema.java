/*
 * Draws a title, split into lines on newlines, in black with its own font onto a Graphics2D, then
 * restores the font, colour, stroke and transform.
 */
package com.cymelia.schemaLinee;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;

/**
  * Classe che gestisce la visualizzazione del titolo di uno schema
  */
public class TitoloSchema {

    private String titolo=null;
    private Font fontTitolo=null;

    public TitoloSchema(String titolo, Font fontTitolo)
    {
      this.titolo=titolo;
      this.fontTitolo=fontTitolo;
    }


    protected void disegna(Graphics2D g2)
    {
      AffineTransform old = g2.getTransform();
      Color oldC = g2.getColor();
      Stroke oldS = g2.getStroke();
      // Returns before any graphics state has been changed, so nothing is left to restore.
      if (titolo==null || titolo.isEmpty()) return;
      g2.setColor(Color.BLACK);
      Font oldF = g2.getFont();
      g2.setFont(fontTitolo);
      int y=0;
      // Each line's baseline drops by the font height from 0; a height of 15 puts three lines at
      // 0, 15 and 30.
      String[] righe = titolo.split("\n");
      for (String riga : righe)
      {
        g2.drawString(riga, 0, y);
        y+=g2.getFontMetrics().getHeight();
      }
      g2.setFont(oldF);
      g2.setTransform(old);
      g2.setColor(oldC);
      g2.setStroke(oldS);
    }

    void setTitolo(String titolo, Font fontTitolo)
    {
      this.titolo=titolo;
      this.fontTitolo=fontTitolo;
    }

}
