/*
 * Describes a named train collection with an active flag and a base BasicStroke, and builds
 * drawing strokes from it. Each derive and override method starts from getStroke, so a null stroke
 * falls back to the shared one-unit solid stroke. Each of them returns a new BasicStroke and
 * leaves the stored one unchanged. Collections sort by name.
 */
package com.cyrilia.trilogy.macro.train;

import java.awt.BasicStroke;
import java.util.Comparator;
import java.util.Objects;

public class TrainCollection implements Comparable<TrainCollection> {
    private static final BasicStroke DEFAULT_STROKE = new BasicStroke(1.0f);
    /**
     * Shared fallback instance; it is declared after DEFAULT_STROKE because static fields
     * initialise in textual order, so the stroke is already set when this is built.
     */
    private static final TrainCollection DEFAULT = new TrainCollection("default", true, DEFAULT_STROKE);

    public static TrainCollection getDefault() {
        return DEFAULT;
    }

    private final String name;
    private final boolean active;
    private final BasicStroke stroke;

    public TrainCollection(String name, boolean active, BasicStroke stroke) {
        this.name = name;
        this.active = active;
        this.stroke = stroke;
    }

    @Override
    public String toString() {
        return name;
    }

    public String getName() {
        return name;
    }

    public boolean isActive() {
        return active;
    }

    public BasicStroke getStroke() {
        // A null stroke, which the constructor accepts, resolves to the one-unit default, so the
        // derive and override methods never work on null.
        return stroke == null ? DEFAULT_STROKE : stroke;
    }

    public BasicStroke deriveStroke(float widthMultiplier) {
        BasicStroke stroke = getStroke();
        // Only the width is scaled, e.g. width 2.0 with multiplier 1.5 gives 3.0; cap, join, miter
        // limit, dash pattern and phase are copied unchanged.
        return new BasicStroke(stroke.getLineWidth() * widthMultiplier, stroke.getEndCap(), stroke.getLineJoin(), stroke.getMiterLimit(), stroke.getDashArray(), stroke.getDashPhase());
    }

    public BasicStroke deriveStroke(float widthMultiplier, float dashSpacesMultiplier) {
        BasicStroke stroke = getStroke();
        // Scales the width as above and, through deriveDashArray, stretches only the gaps of the
        // dash pattern.
        return new BasicStroke(stroke.getLineWidth() * widthMultiplier, stroke.getEndCap(), stroke.getLineJoin(), stroke.getMiterLimit(), deriveDashArray(stroke.getDashArray(), dashSpacesMultiplier), stroke.getDashPhase());
    }

    public BasicStroke overrideStroke(float width) {
        BasicStroke stroke = getStroke();
        // Replaces the width outright instead of scaling it, keeping every other attribute of the
        // base stroke.
        return new BasicStroke(width, stroke.getEndCap(), stroke.getLineJoin(), stroke.getMiterLimit(), stroke.getDashArray(), stroke.getDashPhase());
    }

    public BasicStroke overrideStroke(float width, float[] dashArray) {
        BasicStroke stroke = getStroke();
        // Replaces both width and dash pattern; a null dashArray gives BasicStroke's solid line.
        return new BasicStroke(width, stroke.getEndCap(), stroke.getLineJoin(), stroke.getMiterLimit(), dashArray, stroke.getDashPhase());
    }

    /**
     * Dashes keep their length and gaps are multiplied. A solid base stroke becomes 5-unit dashes
     * with gaps of 5 times the multiplier. An odd-length pattern, which BasicStroke repeats with
     * dash and gap roles swapped, is padded to even length with a scaled copy of its last entry,
     * e.g. {4,2,1} with multiplier 2 becomes {4,4,1,2}.
     */
    private static float[] deriveDashArray(float[] dashArray, float dashSpacesMultiplier) {
        if (dashArray == null) {
            return new float[]{5.0f, 5.0f * dashSpacesMultiplier};
        }

        // spaces at odd indexes, dashes at even indexes
        // if dashArray length is odd, the spaces and dashes switch

        float[] newDashArray = new float[dashArray.length + dashArray.length % 2]; // if dashArray length is odd we add +1 to this so the array length is even

        for (int i = 0; i < newDashArray.length; i++) {
            if (i >= dashArray.length) {
                // we entered here if the dashArray array ends with an immediate dash
                newDashArray[i] = dashArray[dashArray.length - 1] * dashSpacesMultiplier;
            } else {
                if (i % 2 == 0) { // dash
                    newDashArray[i] = dashArray[i];
                } else { // space
                    newDashArray[i] = dashArray[i] * dashSpacesMultiplier;
                }
            }
        }

        return newDashArray;
    }

    @Override
    public int compareTo(TrainCollection o) {
        // Two null names compare equal; a single null name makes the natural-order comparator
        // throw NullPointerException.
        return Objects.compare(name, o.name, Comparator.naturalOrder());
    }
}
