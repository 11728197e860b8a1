/*
 * Shared static Color fields for fills and alerts, most of them partly transparent. Alpha uses the
 * 0–255 scale of java.awt.Color, so 50 is about 20% opaque, 100 about 39% and 150 about 59%.
 * Colours built with three arguments are fully opaque. The fields are public and not final, so any
 * class can replace one, and every later reader then sees the new value.
 */
package com.cymelia.fondamentali.grafica;

import java.awt.Color;

/**
 * Useful colors.
 *
 *
 */
public class ColorPalette {

    static public Color blueFill = new Color(0, 109, 240, 50);//colore blu leggermente scuro a 50 di opacità
    static public Color lightBlueFill = new Color(81, 160, 254, 50);
    static public Color navyFill = new Color(0, 48, 106, 50);
    static public Color strongBlueFill = new Color(0, 109, 240, 100);//come sopra a 100 di opacità
    static public Color blueGreenFill = new Color(80, 109, 240, 50);
    static public Color skyFill = new Color(86, 160, 254, 50);
    static public Color violetFill = new Color(86, 60, 254, 50);
    static public Color strongGreenFill = new Color(80, 9, 240, 100);
    static public Color darkGreenFill = new Color(80, 48, 106, 50);
    static public Color greenFill = new Color(80, 109, 240, 100);
    /**
     * Opaque base; steelAlphaFill below repeats the same RGB at alpha 100.
     */
    static public Color steelFill = new Color(89, 165, 210);
    static public Color steelAlphaFill = new Color(89, 165, 210, 100);
    static public Color slateFill = new Color(89, 65, 210);
    static public Color slateAlphaFill = new Color(89, 65, 210, 100);
    /**
     * greyBlueStrongFill below repeats these RGB values at alpha 150.
     */
    static public Color greyBlueFill = new Color(103, 146, 197);
    static public Color greyBlueStrongFill = new Color(103, 146, 197, 150);
    static public Color lightSlateFill = new Color(123, 146, 197);
    static public Color paleBlueFill = new Color(109, 165, 210);
    static public Color alertRed = new Color(230, 20, 20);
    static public Color paleRed = new Color(230, 180, 180);
    /**
     * Refers to the Color.RED instance itself, which is opaque 255, 0, 0.
     */
    static public Color defaultRed = Color.RED;
}
