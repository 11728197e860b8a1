package com.cymelia.fondamentali.grafica;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.font.GlyphVector;
import java.util.HashMap;
import java.util.Map;

/**
 * Outlines of texts drawn on a panel, kept by key so each text is laid out only once.
 */
public class GlyphShapeCache {

    /**
     * Shapes and ascents are stored under the same key. The maps are not synchronized.
     */
    private final Map<Object, Shape> shapes = new HashMap<>();
    private final Map<Object, Integer> ascents = new HashMap<>();

    /** One cache serves one panel. */
    public GlyphShapeCache(LayerPanel owner) {
    }

    public boolean contiene(Object key) {
        return shapes.containsKey(key);
    }

    public Shape getShape(Object key) {
        return shapes.get(key);
    }

    /** @return the ascent of the font the text under this key was made with, null if none */
    public Integer getAscent(Object key) {
        return ascents.get(key);
    }

    /** Makes the outline of the text in the given font, keeps it under the key and returns it. */
    public Shape createShape(String text, Object key, Font font, Graphics2D g) {
        // The outline follows the graphics' render context, so hints at first creation stay in the
        // cached shape.
        GlyphVector gv = font.createGlyphVector(g.getFontRenderContext(), text);
        Shape s = gv.getOutline();
        shapes.put(key, s);
        // The outline's origin is the baseline; the ascent lets callers shift it to the top of the
        // text.
        ascents.put(key, g.getFontMetrics(font).getAscent());
        return s;
    }
}
