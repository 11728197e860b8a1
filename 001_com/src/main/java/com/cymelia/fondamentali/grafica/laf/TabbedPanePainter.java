/*
 * Paints one tab, or the tab area, of a tabbed pane with colours read from UIManager under
 * TrenoLookAndFeel.TabbedPane keys. Each instance is fixed to one TabState at construction; Swing
 * calls paint, which casts the component and hands off to paintTab. paintTab picks the border and
 * fill colours for that state and draws a rounded box whose bottom edge lies below the clip, so
 * the tab looks open at the bottom. It also draws a two-pixel line along the bottom, which
 * selected tabs cover with their body so they merge with the content below.
 */
package com.cymelia.fondamentali.grafica.laf;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;

import javax.swing.JComponent;
import javax.swing.Painter;
import javax.swing.UIManager;

/**
 * Dipinge il {@code TabbedPane} con la relativa texture, in base al suo stato.
 */

public class TabbedPanePainter implements Painter
{

    /**
     * Set once in the constructor and never changed by paintTab, so one painter instance always
     * draws the same tab look.
     */
    TabState state;
    /**
     * Corner arc diameter for the border; the fill uses arc - 1 so its corners sit just inside the
     * border's.
     */
    protected int arc = 5;
    /**
     * Only left, top and right are read: left and right narrow the tab and leave gaps that the
     * bottom-line stubs fill, and top adds to the one-pixel y offset.
     */
    Insets insets = new Insets(2, 1, 2, 1);

    /**
     * Costruttore
     */
    public TabbedPanePainter(TabState state)
    {
        this.state = state;
    }

    /**
     * Metodo che si occupa di disegnare il {@code JComponent} con la relativa
     * texture, in base al suo stato.
     */
    public void paintTab(Graphics2D g, JComponent c, int width, int height)
    {
        // Saved because each setClip below replaces the clip rather than narrowing it; without
        // restoring it, the caller's later painting would stay confined to these rectangles.
        Shape s = g.getClip();
        // Stays null for the AREA_ states, which never reach the fill calls because they set area.
        Color fillColor = null;
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        Color borderColor;
        // Colour of the bottom line, used by every state, including the edge stubs drawn beside
        // selected tabs.
        Color lineColor = UIManager.getColor(
                "TrenoLookAndFeel.TabbedPane:coloreBordoEnabled");
        // These two flags choose which later blocks run; DISABLED_SELECTED leaves selected false,
        // so it is drawn like an unselected tab with the full bottom line across it.
        boolean selected = false;
        boolean area = false;
        switch (state)
        {

            case AREA_DISABLED:
            case AREA_ENABLED:
            case AREA_ENABLED_MOUSEHOVER:
            case AREA_ENABLED_PRESSED:
                // borderColor gets a value here although the area path never draws with it; the
                // AREA_ states paint only the two bottom rows across the whole width.
                borderColor = UIManager.getColor(
                        "TrenoLookAndFeel.TabbedPane:coloreBordoEnabled");

                g.setColor(lineColor);
                g.drawLine(0, height - 2, width, height - 2);
                g.drawLine(0, height - 1, width, height - 1);
                area = true;
                break;
            case DISABLED_SELECTED:
                borderColor =
                        UIManager.getColor(
                        "TrenoLookAndFeel.TabbedPane:coloreBordoDisabledSelected");
                fillColor =
                        UIManager.getColor(
                        "TrenoLookAndFeel.TabbedPane:coloreRiempimentoDisabledSelected");
                break;
            case DISABLED:
                borderColor = UIManager.getColor(
                        "TrenoLookAndFeel.TabbedPane:coloreBordoDisabled");
                fillColor = UIManager.getColor(
                        "TrenoLookAndFeel.TabbedPane:coloreRiempimentoDisabled");
                break;
            case ENABLED:
                borderColor = UIManager.getColor(
                        "TrenoLookAndFeel.TabbedPane:coloreBordoEnabled");
                fillColor = UIManager.getColor(
                        "TrenoLookAndFeel.TabbedPane:coloreRiempimentoEnabled");
                break;
            case ENABLED_MOUSEHOVER:
                borderColor = UIManager.getColor(
                        "TrenoLookAndFeel.TabbedPane:coloreBordoEnabledMouseOver");
                fillColor = UIManager.getColor(
                        "TrenoLookAndFeel.TabbedPane:coloreRiempimentoEnabledMouseOver");
                break;
            case ENABLED_PRESSED:
                borderColor = UIManager.getColor(
                        "TrenoLookAndFeel.TabbedPane:coloreBordoEnabledPressed");
                fillColor = UIManager.getColor(
                        "TrenoLookAndFeel.TabbedPane:coloreRiempimentoEnabledPressed");
                break;
            case FOCUSED_MOUSEHOVER_SELECTED:
                borderColor =
                        UIManager.getColor(
                        "TrenoLookAndFeel.TabbedPane:coloreBordoFocusedMouseOverSelected");
                fillColor =
                        UIManager.getColor(
                        "TrenoLookAndFeel.TabbedPane:coloreRiempimentoFocusedMouseOverSelected");
                selected = true;
                break;
            case FOCUSED_PRESSED_SELECTED:
                borderColor =
                        UIManager.getColor(
                        "TrenoLookAndFeel.TabbedPane:coloreBordoFocusedPressedSelected");
                fillColor =
                        UIManager.getColor(
                        "TrenoLookAndFeel.TabbedPane:coloreRiempimentoFocusedPressedSelected");
                selected = true;
                break;
            case FOCUSED_SELECTED:
                borderColor =
                        UIManager.getColor(
                        "TrenoLookAndFeel.TabbedPane:coloreBordoFocusedSelected");
                fillColor =
                        UIManager.getColor(
                        "TrenoLookAndFeel.TabbedPane:coloreRiempimentoFocusedSelected");
                selected = true;
                break;
            case MOUSEHOVER_SELECTED:
                borderColor =
                        UIManager.getColor(
                        "TrenoLookAndFeel.TabbedPane:coloreBordoMouseOverSelected");
                fillColor =
                        UIManager.getColor(
                        "TrenoLookAndFeel.TabbedPane:coloreRiempimentoMouseOverSelected");
                selected = true;
                break;
            case PRESSED_SELECTED:
                borderColor =
                        UIManager.getColor(
                        "TrenoLookAndFeel.TabbedPane:coloreBordoPressedSelected");
                fillColor =
                        UIManager.getColor(
                        "TrenoLookAndFeel.TabbedPane:coloreRiempimentoPressedSelected");
                selected = true;
                break;
            case SELECTED:
                borderColor = UIManager.getColor(
                        "TrenoLookAndFeel.TabbedPane:coloreBordoSelected");
                fillColor = UIManager.getColor(
                        "TrenoLookAndFeel.TabbedPane:coloreRiempimentoSelected");
                selected = true;
                break;

            default:
                borderColor = UIManager.getColor(
                        "TrenoLookAndFeel.TabbedPane:coloreBordoDefault");
                fillColor = UIManager.getColor(
                        "TrenoLookAndFeel.TabbedPane:coloreRiempimentoDefault");
        }


        // The clip ends at height - 2, so the border, which reaches far below, shows only its top,
        // sides and upper corners.
        if (selected == false)
        {
            g.setClip(new Rectangle(0, 0, width, height - 2));
        } else
        {
            g.setClip(new Rectangle(0, 0, width, height - 2));
        }

        if (area == false)
        {
            g.setColor(fillColor);
            // With width 100 and height 30 the fill starts at (2, 3) and is 96 by 28, and the
            // border is 96 by 45, ending at y 48, so its bottom edge and lower corners fall
            // outside the clip at 28.
            g.fillRoundRect(1 + insets.left, 1 + insets.top,
                    width - 2 - insets.left - insets.right, height - 2,
                    arc - 1, arc - 1);
            g.setColor(borderColor);
            g.drawRoundRect(1 + insets.left, 1 + insets.top,
                    width - 2 - insets.left - insets.right, height + 10 + arc,
                    arc, arc);
        }
        // Restores the caller's clip before the full-height clip replaces it.
        g.setClip(s);
        if (selected == false)
        {
            // This clip covers the full height, including the two bottom rows that the previous
            // clip excluded.
            g.setClip(new Rectangle(0, 0, width, height));
        } else
        {
            g.setClip(new Rectangle(0, 0, width, height));
        }




        if (selected == false)
        {
            // Unselected tabs get the bottom line across their whole width, drawn over the body
            // painted above.
            g.setColor(lineColor);

            g.drawLine(0, height - 2, width, height - 2);
            g.drawLine(0, height - 1, width, height - 1);

        } else
        {
            // Selected tabs are drawn again under the full-height clip; the fill now reaches the
            // two bottom rows, so no line separates the tab from the content under it.
            g.setColor(fillColor);
            g.fillRoundRect(1 + insets.left, 1 + insets.top,
                    width - 2 - insets.left - insets.right, height - 2,
                    arc - 1, arc - 1);
            g.setColor(borderColor);
            g.drawRoundRect(1 + insets.left, 1 + insets.top,
                    width - 2 - insets.left - insets.right, height + 10 + arc,
                    arc, arc);
        }

        // Back to the caller's clip; with width 100 the stubs run from x 0 to 1 and from 99 to
        // 100, filling the inset gaps so the bottom line stays continuous beside a selected tab.
        g.setClip(s);
        g.setColor(lineColor);

        g.drawLine(0, height - 2, insets.left, height - 2);
        g.drawLine(0, height - 1, insets.left, height - 1);
        g.drawLine(width - insets.right, height - 2, width, height - 2);
        g.drawLine(width - insets.right, height - 1, width, height - 1);




    }

    /**
     * Ricompatta per chiamare il metodo {@code paintTab}.
     */
    @Override
    public void paint(Graphics2D g, Object c, int width, int height)
    {
        // The cast is unchecked, so c must be a JComponent or a ClassCastException is thrown.
        paintTab(g, ((JComponent) c), width, height);
    }
}
