/*
 * Draws the network map's legend as a translucent rounded box at the panel's lower-right corner.
 * The box holds groups of rows, each showing a sample line in a given colour and thickness beside
 * a label. updateLegend replaces the groups and clears the cached box size. The size is measured
 * again from the font metrics the next time disegna needs it. Measuring the width also records the
 * thickest line, which offsets every sample and label, so the width must be computed before rows
 * are drawn; the box fill does this first.
 */
package com.cymelia.graforete2;

import com.cymelia.fondamentali.grafica.LayerPanel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.List;

class LegendaGrafoRete {

    private static final int TOP_MARGIN = 15;
    private static final int LEFT_MARGIN = 8;
    private static final int BOTTOM_MARGIN = 0;
    private static final int RIGHT_MARGIN = 5;
    private static final int LINE_INTRAGROUP_SPACING = 2;
    private static final int LINE_INTERGROUP_SPACING = 7;
    private static final int LINE_LENGTH = 20;
    private static final int LINE_TEXT_MARGIN = 10;
    private static final int LEGEND_BOTTOM_MARGIN = 40;
    private static final int LEGEND_RIGHT_MARGIN = 20;

    /**
     * Cached legend box size; null means it must be measured again on the next paint.
     */
    private Integer height = null;
    private Integer width = null;
    private List<LegendLabelsGroup> legendLabelsList;
    private double maxThickness = 0;
    private LayerPanel pannelloGrafico;

    LegendaGrafoRete(LayerPanel pannelloGrafico) {
        this.pannelloGrafico = pannelloGrafico;
        legendLabelsList = new ArrayList<>();
    }

    void updateLegend(List<LegendLabelsGroup> legendLabels) {
        this.legendLabelsList = legendLabels;
        this.height = null;
        this.width = null;
    }

    protected void disegna(Graphics2D g) {
        AffineTransform defaultTransform = g.getTransform();

        Color coloreSfondo = new Color(0, 0, 0, 100);
        g.setTransform(pannelloGrafico.getTrasformataIniziale());

        g.setColor(coloreSfondo);

        // These locals hold the panel size in the initial transform's units, that is pixels
        // divided by scale, and they shadow the cached legend size fields.
        int height = (int) (pannelloGrafico.getHeight() / pannelloGrafico.getTrasformataIniziale().getScaleY());
        int width = (int) (pannelloGrafico.getWidth() / pannelloGrafico.getTrasformataIniziale().getScaleX());

        // The box sits LEGEND_RIGHT_MARGIN from the right edge and LEGEND_BOTTOM_MARGIN from the
        // bottom edge; this first getLarghezza call also sets the maxThickness used below.
        g.fillRoundRect(width - getLarghezza(g) - LEGEND_RIGHT_MARGIN,
                height - getAltezza(g) - LEGEND_BOTTOM_MARGIN,
                getLarghezza(g) + 10,
                getAltezza(g), 10, 10);

        FontMetrics fm = g.getFontMetrics();

        int larghezzaMassima = 0;
        int lx = width - getLarghezza(g) - LEGEND_RIGHT_MARGIN + LEFT_MARGIN;
        int ly = height - getAltezza(g) - LEGEND_BOTTOM_MARGIN + TOP_MARGIN;

        if (legendLabelsList != null) {
            for (int n = 0; n < legendLabelsList.size(); n++) {
                if (n > 0) {
                    // The 5-unit gap between groups matches the one added in aggiornaAltezza, so
                    // the content fits the box.
                    ly += 5;
                }

                LegendLabelsGroup group = legendLabelsList.get(n);
                g.setFont(g.getFont().deriveFont(Font.BOLD));
                g.setColor(Color.WHITE);
                g.drawString(group.getTitle(), lx, ly);
                ly += fm.getHeight() + LINE_INTRAGROUP_SPACING;
                larghezzaMassima = Math.max(larghezzaMassima, fm.stringWidth(group.getTitle()));

                g.setFont(g.getFont().deriveFont(Font.PLAIN));

                for (LegendRow legendRow : group.getRowsList()) {
                    // dy is the extra height when a stroke is thicker than the text. With font
                    // height 16 and thickness 20, dy is 4: the line drops by 2 and the row
                    // advances 16 + 4 + 2 = 22.
                    int dy = Math.max((int) Math.max(fm.getHeight(), legendRow.getThickness()) - fm.getHeight(), 0);

                    // The sample line sits a quarter of the font height above the text baseline.
                    // It is shifted right by half the thickest stroke so the round start cap
                    // begins at the left margin.
                    Line2D.Double linea = new Line2D.Double(lx + maxThickness / 2, ly - fm.getHeight() / 4 + dy / 2, lx + LINE_LENGTH + maxThickness / 2, ly - fm.getHeight() / 4 + dy / 2);

                    g.setColor(legendRow.getColor());
                    g.setStroke(new BasicStroke((float) legendRow.getThickness(), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                    g.draw(linea);
                    g.setColor(Color.WHITE);
                    g.drawString(legendRow.getLabel(), lx + LINE_LENGTH + LINE_TEXT_MARGIN + (int) maxThickness, ly + dy / 2);

                    ly += fm.getHeight() + dy + LINE_INTRAGROUP_SPACING;
                }
            }
        }

        g.setTransform(defaultTransform);
    }

    private int getLarghezza(Graphics2D g) {
        if (width == null) {
            aggiornaLarghezza(g);
        }

        return width;
    }

    private int getAltezza(Graphics2D g) {
        if (height == null) {
            aggiornaAltezza(g);
        }

        return height;
    }

    /**
     * Width is the widest title or label, plus the sample line, half the thickest stroke, the text
     * gap and both side margins. All text is measured with the metrics captured on entry.
     */
    private void aggiornaLarghezza(Graphics2D g) {
        FontMetrics fm = g.getFontMetrics();

        width = 0;
        maxThickness = 0;

        for (int n = 0; n < legendLabelsList.size(); n++) {
            LegendLabelsGroup group = legendLabelsList.get(n);

            g.setFont(g.getFont().deriveFont(Font.BOLD));
            width = Math.max(width, fm.stringWidth(group.getTitle()));

            g.setFont(g.getFont().deriveFont(Font.PLAIN));
            for (LegendRow legendRow : group.getRowsList()) {
                width = Math.max(width, fm.stringWidth(legendRow.getLabel()));
                maxThickness = Math.max(maxThickness, legendRow.getThickness());
            }
        }

        width = width + LINE_LENGTH + (int) (maxThickness / 2) + LINE_TEXT_MARGIN + LEFT_MARGIN + RIGHT_MARGIN;
    }

    /**
     * Height is TOP_MARGIN, plus each title line, plus each row at the larger of font height and
     * stroke thickness, each with spacing, minus the last spacing. With font height 16 and one
     * group of two thin rows: 15 + 18 + 18 + 18 - 2 = 67.
     */
    private void aggiornaAltezza(Graphics2D g) {
        FontMetrics fm = g.getFontMetrics();

        height = TOP_MARGIN;

        for (int n = 0; n < legendLabelsList.size(); n++) {
            if (n > 0) {
                height += 5;
            }

            LegendLabelsGroup group = legendLabelsList.get(n);
            height += fm.getHeight() + LINE_INTRAGROUP_SPACING;

            for (LegendRow legendRow : group.getRowsList()) {
                height += (int) Math.max(fm.getHeight(), legendRow.getThickness()) + LINE_INTRAGROUP_SPACING;
            }
        }

        if (!legendLabelsList.isEmpty()) {
            height -= LINE_INTRAGROUP_SPACING;
        }
    }

}
