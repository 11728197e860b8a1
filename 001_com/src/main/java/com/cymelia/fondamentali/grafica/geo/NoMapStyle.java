/*
 * NoMapLayer styles: plain black or white fill, or a tiled image.
 */
package com.cymelia.fondamentali.grafica.geo;

public enum NoMapStyle {
    BLACK, 
    WHITE,
    GRID,
    HONEYCOMB
}
