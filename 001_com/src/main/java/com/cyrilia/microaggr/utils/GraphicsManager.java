/*
 * Converts hex colour codes to AWT colours and gives a set of trains colours from a palette. The
 * assignment is deterministic: the trains are copied, sorted by train id and then by base time,
 * and each one takes the next palette entry, going back to the first entry when the palette runs
 * out.
 */
package com.cyrilia.microaggr.utils;

import com.cyrilia.microaggr.model.Train;

import java.awt.Color;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class GraphicsManager {
    
    private static final List<Color> DEFAULT_PALETTE = Arrays.asList(
            fromHexStringToColor("898952"),
            fromHexStringToColor("B2945B"),
            fromHexStringToColor("D0E562"),
            fromHexStringToColor("B6D369"),
            fromHexStringToColor("93C48B")
    );

    /**
     * Reads the first six hex digits after an optional leading '#' and ignores any characters
     * after them; null, short or non-hex input is caught and gives null.
     */
    public static Color fromHexStringToColor(String hexString) {
        try {
            if (hexString.startsWith("#")) {
                hexString = hexString.substring(1);
            }
            int red = Integer.parseInt(hexString.substring(0, 2), 16);
            int green = Integer.parseInt(hexString.substring(2, 4), 16);
            int blue = Integer.parseInt(hexString.substring(4, 6), 16);
            return new Color(red, green, blue);
        } catch (Exception e) {
            return null; // Return null if the hex string is not valid
        }
    }
    
    public static void assignRandomColors(Collection<Train> trains, Color ... colors) {
        assignRandomColors(trains, Arrays.asList(colors));
    }

    public static void assignRandomColors(Collection<Train> trains, List<Color> palette) {
        
        List<Train> list = new LinkedList<Train>(trains);
        list.sort(Comparator.comparing(Train::getTrainId).thenComparing(Train::getBaseTime));
        
        int cnt = 0;
        
        for (Train train : list) {
            // Cycles through the palette by modulo, so with five colours the sixth train gets the
            // first colour again; an empty palette makes the modulo throw ArithmeticException.
            train.setColor(palette.get(cnt % palette.size()));
            cnt++;
        }
    }
    
    public static void assignRandomColors(Collection<Train> trains) {
        assignRandomColors(trains, DEFAULT_PALETTE);
    }
    
}
