package com.cymelia.editor;

import java.awt.Color;

/**
 * Picks text colours that stay readable on a given background.
 */
public final class ColorUtils {

    private ColorUtils() {
    }

    /**
     * Perceived brightness of the colour, from 0 (black) to 255 (white).
     */
    private static double brightness(Color c) {
        // The weights sum to 1, so the result stays within 0 to 255. Pure red gives 76.2.
        return 0.299 * c.getRed() + 0.587 * c.getGreen() + 0.114 * c.getBlue();
    }

    /**
     * Black on light backgrounds, white on dark ones.
     */
    public static Color contrastColor(Color background) {
        // A mid grey of 128 still gets black text.
        return brightness(background) >= 128 ? Color.BLACK : Color.WHITE;
    }

    /**
     * Of the two candidates, the one whose brightness differs most from the background.
     */
    public static Color pickColor(Color background, Color first, Color second) {
        double b = brightness(background);
        return Math.abs(brightness(first) - b) >= Math.abs(brightness(second) - b) ? first : second;
    }
}
