/*
 * A marker attachable to any MicroItem that carries a text color, a background color and an
 * opacity flag, defaulting to black, white and false. Each setter saves the old value and fires a
 * change with the new value and the setter as a method reference. readResolve fills in default
 * colors after deserialization.
 */
package com.cyrilia.trilogy.micro.model;

import java.awt.Color;
import java.util.function.Consumer;

public class InfoMarker extends AbstractMarker<MicroItem> {
    public static final String PROP_COLOR = "color";
    public static final String PROP_BACKGROUND = "background";
    public static final String PROP_OPAQUE = "opaque";

    private Color color = Color.black;
    private Color background = Color.white;
    private boolean opaque = false;

    public InfoMarker(MicroModel microModel, MicroItem owner) {
        super(microModel, owner);
    }
    public final Color getColor() {
        return color;
    }

    public final void setColor(Color color) {
        Color oldColor = this.color;
        this.color = color;
        // The old value is captured before the assignment so that listeners receive both values.
        propertyChangeSupport.firePropertyChange(PROP_COLOR, oldColor, color, this::setColor);
    }

    public Color getBackground() {
        return background;
    }

    public final void setBackground(Color background) {
        Color oldBackground = this.background;
        this.background = background;
        propertyChangeSupport.firePropertyChange(PROP_BACKGROUND, oldBackground, background, this::setBackground);
    }

    public final boolean isOpaque() {
        return opaque;
    }

    public final void setOpaque(boolean opaque) {
        boolean oldOpaque = this.opaque;
        this.opaque = opaque;
        propertyChangeSupport.firePropertyChange(PROP_OPAQUE, oldOpaque, opaque, this::setOpaque);
    }

    /**
     * XStream rebuilds objects without running field initializers, so colors missing from the XML
     * arrive as null. This restores black and white. The opaque field needs no restore because a
     * missing boolean is already false.
     */
    @Override
    public Object readResolve() {
        super.readResolve();
        if (color == null) {
            color = Color.BLACK;
        }
        if (background == null) {
            background = Color.WHITE;
        }
        return this;
    }

    @Override
    public void applyToRelatedObjects(Consumer<Object> consumer) {
        super.applyToRelatedObjects(consumer);
    }
}
