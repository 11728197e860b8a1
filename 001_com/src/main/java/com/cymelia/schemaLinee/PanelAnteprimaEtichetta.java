/*
 * Swing panel that previews one EtichettaSchema on the schema background colour and redraws it
 * centred whenever the panel paints. The copying constructor builds a separate label flagged as a
 * preview, so reassigning its coordinates for centring leaves the source label's coordinate field
 * unchanged.
 */
package com.cymelia.schemaLinee;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

public class PanelAnteprimaEtichetta extends JPanel {

	EtichettaSchema em = null;
	
    public PanelAnteprimaEtichetta() {
        initComponents();
    }
    
    public PanelAnteprimaEtichetta(EtichettaSchema e) {
        initComponents();
        //NON DEEP COPY
        em = new EtichettaSchema(e.prm, e.coordinate, e.getTesto());
        em.backgroundColor = e.backgroundColor;
        em.foregroundColor = e.foregroundColor;
        em.mostraOmbra = e.mostraOmbra;
        em.mostraSfondo = e.mostraSfondo;
        em.shadowColor = e.shadowColor;
        em.isAnteprima = true;
    }

    @Override
    public void paintComponent(Graphics g) {
    	// Without a label, the panel paints as a plain JPanel.
    	if (em == null) {
    		super.paintComponent(g);
    		return;
    	}
    	Graphics2D g2 = (Graphics2D) g;
    	g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    	g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
    	g2.setColor(PanelSchemaLinee.COLORE_SFONDO);
    	g2.fillRect(0, 0, getWidth(), getHeight());
		// The shape is refreshed before getRectangle is read, so the width used for centring
		// matches the current text. A 400-wide panel and a 100-wide label put the label at x =
		// 150, and vertically at half the panel height.
		if (em.needsUpdate()) {
			em.aggiornaShape(g2);
		}
		em.coordinate = new Point2D.Double((this.getWidth() - em.getRectangle().width) / 2.0, this.getHeight() / 2.0);
    	if (em != null) {
    		em.disegna(g2);
    	}
    }
    
    private void initComponents() {

        // Gives a preferred size of 400 by 300 that can grow without limit.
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
}
