/*
 * Paints a table header cell as a filled rectangle with a one-pixel border, with both colours
 * taken from UIManager under TrenoLookAndFeel.TableHeader keys. The state is fixed in the
 * constructor. Swing calls paint, which casts the component and calls paintHeader. There a switch
 * maps the state to its pair of colours, and two draw calls paint the cell.
 */
package com.cymelia.fondamentali.grafica.laf;

import java.awt.Color;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.Painter;
import javax.swing.UIManager;

/**
 * Dipinge l'Header della Table, in base al suo stato.
 */
public class TableHeaderPainter implements Painter
{

    /**
     * Set once by the constructor, so each painter instance always draws the same header look.
     */
    TableHeaderState state;

    /**
     * Costruttore
     */
    public TableHeaderPainter(TableHeaderState state)
    {
        this.state = state;
    }

    /**
     * Dipinge l'Header della Table, in base al suo stato.
     */
    public void paintHeader(Graphics2D g, JComponent c, int width, int height)
    {
        Color borderColor;
        Color fillColor;



        // ENABLED has no case of its own and is handled by default; a null state makes this switch
        // throw NullPointerException.
        switch (state)
        {
            case MOUSEHOVER:
                borderColor = UIManager.getColor(
                        "TrenoLookAndFeel.TableHeader:coloreBordoMouseOver");
                fillColor = UIManager.getColor(
                        "TrenoLookAndFeel.TableHeader:coloreRiempimentoMouseOver");
                break;

            case PRESSED:
                borderColor = UIManager.getColor(
                        "TrenoLookAndFeel.TableHeader:coloreBordoPressed");
                fillColor = UIManager.getColor(
                        "TrenoLookAndFeel.TableHeader:coloreRiempimentoPressed");
                break;
            case DISABLED:
                borderColor = UIManager.getColor(
                        "TrenoLookAndFeel.TableHeader:coloreBordoDisabled");
                fillColor = UIManager.getColor(
                        "TrenoLookAndFeel.TableHeader:coloreRiempimentoFocusedDisabled");
                break;
            case DISABLED_SORTED:
                borderColor = UIManager.getColor(
                        "TrenoLookAndFeel.TableHeader:coloreBordoDisabledSorted");
                fillColor = UIManager.getColor(
                        "TrenoLookAndFeel.TableHeader:coloreRiempimentoDisabledSorted");
                break;
            case ENABLED_FOCUSED:
                borderColor = UIManager.getColor(
                        "TrenoLookAndFeel.TableHeader:coloreBordoEnabledFocused");
                fillColor = UIManager.getColor(
                        "TrenoLookAndFeel.TableHeader:coloreRiempimentoEnabledFocused");
                break;
            case ENABLED_FOCUSED_SORTED:
                borderColor = UIManager.getColor(
                        "TrenoLookAndFeel.TableHeader:coloreBordoEnabledFocusedSorted");
                fillColor = UIManager.getColor(
                        "TrenoLookAndFeel.TableHeader:coloreRiempimentoEnabledFocusedSorted");
                break;
            case ENABLED_SORTED:
                borderColor = UIManager.getColor(
                        "TrenoLookAndFeel.TableHeader:coloreBordoEnabledSorted");
                fillColor = UIManager.getColor(
                        "TrenoLookAndFeel.TableHeader:coloreRiempimentoEnabledSorted");
                break;


            default:
                borderColor = UIManager.getColor(
                        "TrenoLookAndFeel.TableHeader:coloreBordoEnabled");
                fillColor = UIManager.getColor(
                        "TrenoLookAndFeel.TableHeader:coloreRiempimentoEnabled");
                break;
        }



        // The fill goes first so the border is drawn over its edge pixels.
        g.setColor(fillColor);
        g.fillRect(0, 0, width, height);
        g.setColor(borderColor);
        // drawRect outlines width + 1 by height + 1 pixels, hence the minus one: for an 80 by 20
        // cell the border runs over pixels 0 to 79 and 0 to 19, inside the filled area.
        g.drawRect(0, 0, width - 1, height - 1);

    }

    /**
     * The cast is unchecked, so c must be a JComponent; paintHeader draws from width, height and
     * state alone.
     */
    @Override
    public void paint(Graphics2D g, Object c, int width, int height)
    {
        paintHeader(g, ((JComponent) c), width, height);
    }
}
