/*
 * Serialises a java.awt BasicStroke to one comma-separated text value and parses it back for
 * XStream. The text holds six fields in a fixed order: width, cap name, join name, miter limit,
 * dash array and dash phase. Dash lengths inside the fifth field are separated by semicolons so
 * they do not clash with the field commas. Parsing splits on commas and hands each field to a
 * small parser whose position must match the order used when writing.
 */
package com.cyrilia.trilogy;

import com.thoughtworks.xstream.converters.SingleValueConverter;

import java.awt.BasicStroke;
import java.util.StringJoiner;

public class StrokeConverter implements SingleValueConverter {

    @Override
    public String toString(Object obj) {
        BasicStroke stroke = (BasicStroke)obj;
        // A null stroke yields null, not the empty string.
        if (stroke == null) {
            return null;
        }
        StringJoiner stringJoiner = new StringJoiner(", ");
        stringJoiner.add(Float.toString(stroke.getLineWidth()));
        // Cap and join codes are written as constant names rather than numbers. An unrecognised
        // code throws here rather than producing text that fromString could not read back.
        switch (stroke.getEndCap()) {
            case BasicStroke.CAP_BUTT:
                stringJoiner.add("CAP_BUTT");
                break;
            case BasicStroke.CAP_ROUND:
                stringJoiner.add("CAP_ROUND");
                break;
            case BasicStroke.CAP_SQUARE:
                stringJoiner.add("CAP_SQUARE");
                break;
            default:
                throw new IllegalStateException("Invalid Cap Type in stroke " + stroke);
        }
        switch (stroke.getLineJoin()) {
            case BasicStroke.JOIN_MITER:
                stringJoiner.add("JOIN_MITER");
                break;
            case BasicStroke.JOIN_ROUND:
                stringJoiner.add("JOIN_ROUND");
                break;
            case BasicStroke.JOIN_BEVEL:
                stringJoiner.add("JOIN_BEVEL");
                break;
            default:
                throw new IllegalStateException("Invalid Join Type in stroke " + stroke);
        }
        stringJoiner.add(Float.toString(stroke.getMiterLimit()));

        // A null dash array and an empty one both leave this field empty, for example "1.0,
        // CAP_BUTT, JOIN_MITER, 10.0, , 0.0". parseDashArray turns that empty field back into
        // null.
        StringJoiner dashArrayStringJoiner = new StringJoiner("; ");
        float[] dashArray = stroke.getDashArray();
        if (dashArray != null) {
            for (float f : dashArray) {
                dashArrayStringJoiner.add(Float.toString(f));
            }
        }
        stringJoiner.add(dashArrayStringJoiner.toString());

        stringJoiner.add(Float.toString(stroke.getDashPhase()));

        return stringJoiner.toString();
    }

    @Override
    public Object fromString(String string) {
        if (string == null) {
            return null;
        }
        // Any failure, such as fewer than six fields, an unparsable number or an unknown name, is
        // caught and yields null instead of an exception.
        try {
            // Fields were joined with ", ", so each one after the first starts with a space; every
            // parser trims before reading.
            String[] parts = string.split(",");
            float width = parseWidth(parts[0]);
            int capType = parseCapType(parts[1]);
            int joinType = parseJoinType(parts[2]);
            float miterlimit = parseMiterLimit(parts[3]);
            float[] dash = parseDashArray(parts[4]);
            float phase = parseDashPhase(parts[5]);
            // BasicStroke checks the values itself, for example a negative width or an all-zero
            // dash array throws IllegalArgumentException. The catch above turns that into null as
            // well.
            return new BasicStroke(width, capType, joinType, miterlimit, dash, phase);
        } catch (Exception ex) {
            return null;
        }
    }

    private float parseWidth(String width) {
        return Float.parseFloat(width.trim());
    }

    private float parseMiterLimit(String miterLimit) {
        return Float.parseFloat(miterLimit.trim());
    }

    private float parseDashPhase(String dashPhase) {
        return Float.parseFloat(dashPhase.trim());
    }

    private int parseJoinType(String joinType) {
        switch (joinType.trim()) {
            case "JOIN_BEVEL":
                return BasicStroke.JOIN_BEVEL;
            case "JOIN_MITER":
                return BasicStroke.JOIN_MITER;
            case "JOIN_ROUND":
                return BasicStroke.JOIN_ROUND;
            default:
                throw new IllegalArgumentException("Invalid joinType: " + joinType);
        }
    }

    private int parseCapType(String capType) {
        switch (capType.trim()) {
            case "CAP_BUTT":
                return BasicStroke.CAP_BUTT;
            case "CAP_ROUND":
                return BasicStroke.CAP_ROUND;
            case "CAP_SQUARE":
                return BasicStroke.CAP_SQUARE;
            default:
                throw new IllegalArgumentException("Invalid capType: " + capType);
        }
    }

    private float[] parseDashArray(String str) {
        str = str.trim();
        // An empty field means no dash pattern, and a BasicStroke with a null dash array draws
        // solid lines.
        if (str.isEmpty()) {
            return null;
        }
        // Values were joined with "; ", so each piece is trimmed: "4.0; 2.0" gives {4.0, 2.0}.
        String[] s = str.split(";");
        float[] dashArray = new float[s.length];
        for (int x = 0; x < s.length; x++) {
            dashArray[x] = Float.parseFloat(s[x].trim());
        }
        return dashArray;
    }

    @Override
    public boolean canConvert(Class type) {
        return BasicStroke.class.equals(type);
    }

}
