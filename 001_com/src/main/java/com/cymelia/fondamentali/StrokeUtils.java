package com.cymelia.fondamentali;

import java.awt.BasicStroke;
import java.util.Locale;

/**
 * Line strokes written as text, "width;cap;join;miterLimit;dash,dash,...;dashPhase" (the dash
 * list empty for a solid line), and copies of strokes with another width.
 */
public final class StrokeUtils {

    private StrokeUtils() {
    }

    public static String encode(BasicStroke s) {
        StringBuilder dash = new StringBuilder();
        if (s.getDashArray() != null) {
            for (float d : s.getDashArray()) {
                dash.append(dash.length() == 0 ? "" : ",").append(d);
            }
        }
        return String.format(Locale.ROOT, "%s;%d;%d;%s;%s;%s", s.getLineWidth(), s.getEndCap(), s.getLineJoin(), s.getMiterLimit(), dash, s.getDashPhase());
    }

    /** @return the stroke written in the text; a plain 1-wide line for null or unreadable text */
    public static BasicStroke decode(String text) {
        try {
            String[] p = text.split(";", -1);
            float[] dash = null;
            if (!p[4].isEmpty()) {
                String[] d = p[4].split(",");
                dash = new float[d.length];
                for (int i = 0; i < d.length; i++) {
                    dash[i] = Float.parseFloat(d[i]);
                }
            }
            return new BasicStroke(Float.parseFloat(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]), Float.parseFloat(p[3]), dash, Float.parseFloat(p[5]));
        } catch (RuntimeException e) {
            return new BasicStroke(1f);
        }
    }

    public static BasicStroke toStroke(String text) {
        return decode(text);
    }

    public static BasicStroke copia(BasicStroke s) {
        return new BasicStroke(s.getLineWidth(), s.getEndCap(), s.getLineJoin(), s.getMiterLimit(), s.getDashArray(), s.getDashPhase());
    }

    /** @return the stroke with the given width */
    public static BasicStroke conSpessore(BasicStroke s, float width) {
        return new BasicStroke(width, s.getEndCap(), s.getLineJoin(), s.getMiterLimit(), s.getDashArray(), s.getDashPhase());
    }
}
