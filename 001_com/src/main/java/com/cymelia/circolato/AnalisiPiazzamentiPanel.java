/*
 * Draws one horizontal row per DatiBinario, evenly spaced down the panel: a short marker line with
 * the description for idTipoCodice beneath it and, when a percentage is known for that entry, a
 * filled bar proportional to it followed by its value with two decimals. The entry whose id
 * matches piazzamentoDefault is drawn in red, the rest in black. The setters only store data and
 * the panel shows it on its next repaint; clear empties the list, so painting stops.
 */
package com.cymelia.circolato;

import com.cymelia.strutture.DatiBinario;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JPanel;

public class AnalisiPiazzamentiPanel extends JPanel
{
    private LinkedList<DatiBinario> listaDatiBinari;
    /**
     * Percentages on a 0 to 100 scale keyed by entry id; entries without a key get no bar.
     */
    private Map<Integer, Double> mapPercentuali;
    private Integer piazzamentoDefault;
    /**
     * Key into each entry's mappaDescrizioniBinario; it stays 0 when the no-argument constructor
     * is used.
     */
    protected int idTipoCodice;

    public AnalisiPiazzamentiPanel()
    {
        initComponents();
    }

    public AnalisiPiazzamentiPanel(final int tipoCodiceDefault)
    {
        initComponents();
        this.idTipoCodice = tipoCodiceDefault;
    }

    private void initComponents()
    {
        setBackground(new java.awt.Color(255, 255, 255));

        final GroupLayout thisLayout = new GroupLayout(this);
        setLayout(thisLayout);

        thisLayout.setHorizontalGroup(
            thisLayout.createParallelGroup(Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        thisLayout.setVerticalGroup(
            thisLayout.createParallelGroup(Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
        );
    }

	/* 
	 * (non-Javadoc)
	 * @see java.awt.Container#paint(java.awt.Graphics)
	 */
	@Override
	public void paint(final Graphics g) {
		super.paint(g);
		final Graphics2D g2 = (Graphics2D) g;
		final int canvasWidth = getWidth();
		final int canvasHeight = getHeight();
		paint(g2, canvasWidth, canvasHeight);
	}
	
    public void paint(final Graphics2D g, final int canvasWidth,
        final int canvasHeight)
    {
        if (listaDatiBinari == null)
        {
            return;
        }

        if (listaDatiBinari.isEmpty())
        {
            return;
        }
        
        final int mezzaBarra = 5;
        final int distanzaLineaPercentuale = 10;
        final int lineLenght = 50;
        final int gapTraBinari = distanzaLineaPercentuale + lineLenght;
        
        FontMetrics fontMetrics = g.getFontMetrics();
        DecimalFormat df = new DecimalFormat("0.00"); //$NON-NLS-1$
        
        final int totalBinari = listaDatiBinari.size();
        // larghezza disponibile per le barre, ripartita in cento parti
        final int totalLenght = canvasWidth - 100;
        // With a 500-pixel-wide panel totalLenght is 400 and one percent is 4 pixels, so a 25% bar
        // is 100 pixels long.
        double unPercento = totalLenght/100.;
        int i = 1;
        for (DatiBinario datiBinario : listaDatiBinari)
        {
            if(piazzamentoDefault != null && datiBinario.idBinario == piazzamentoDefault)
            {
                g.setColor(Color.red);
            } else
            {
                g.setColor(Color.black);
            }
            // Rows split the height into n+1 equal gaps: with 3 entries and a height of 400 they
            // sit at y = 100, 200 and 300.
            float y = (canvasHeight / (totalBinari + 1.0f)) * i;
            g.draw(new Line2D.Float(distanzaLineaPercentuale, y, gapTraBinari, y));
            String descrizione = datiBinario.mappaDescrizioniBinario.get(idTipoCodice);
            if(descrizione!=null)
            {
                // Centres the text on the marker line's midpoint, x = 60 - 25 = 35, one font
                // height below the line.
                float x = gapTraBinari - lineLenght/2.f - fontMetrics.stringWidth(descrizione)/2.f;
                g.drawString(descrizione, x, y+fontMetrics.getHeight());
            }
            
            if(mapPercentuali!=null)
            {
                Double percentuale = mapPercentuali.get(datiBinario.idBinario);
                if(percentuale!=null)
                {
                    double widthBarra = unPercento * percentuale;
                    // The bar is 10 pixels tall, centred on y, and starts at x = 70, 10 pixels
                    // after the marker line ends.
                    Rectangle2D rectangle2d = new Rectangle2D.Double(gapTraBinari + distanzaLineaPercentuale, y - mezzaBarra, widthBarra, mezzaBarra*2);
                    g.fill(rectangle2d);
                    String s = df.format(percentuale)+"%";
                    g.drawString(s, (float)widthBarra + (gapTraBinari + distanzaLineaPercentuale + mezzaBarra), y + fontMetrics.getDescent());
                }
            }
            i++;
        }
    }

    protected void clear()
    {
        // Only the panel's own copy is emptied; the map passed to setDatiBinari is left as it was.
        if(listaDatiBinari != null)
        {
            listaDatiBinari.clear();
        }
        mapPercentuali = null;
        piazzamentoDefault = null;
        repaint();
    }

    protected void setDatiBinari(final Map<Integer, DatiBinario> datiBinari)
    {
        listaDatiBinari = new LinkedList<DatiBinario>(datiBinari.values());
        Collections.sort(listaDatiBinari);
    }
    protected void setPiazzamenti(final Map<Integer, Double> possibiliPiazzamenti)
    {
        // Stores the caller's map by reference, so later changes to it appear on the next repaint.
        mapPercentuali = possibiliPiazzamenti;
    }

    protected void setPiazzamentoDefault(final Integer piazzamentoDefaultId)
    {
        this.piazzamentoDefault = piazzamentoDefaultId;
    }
}
