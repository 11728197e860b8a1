/*
 * Holds the visual properties of a label item in a micro model (background, font, text colour,
 * opacity and X/Y margins) and reports changes through the inherited property-change support. Each
 * setter keeps the previous value, stores the new one, then fires an event with the property name,
 * both values and the setter itself as a method reference.
 */
package com.cyrilia.trilogy.micro.model;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;

import org.netbeans.api.annotations.common.NonNull;

/**
 * A basic label item.
 */
public class MicroLabel extends MicroItem {
	protected Color background = Color.white;
	protected Font  font = DEFAULT_FONT;
	protected boolean opaque = false;
	/**
	 * Margins of the label on direction X and Y.
	 */
	protected Point margins = new Point();
    private Color color = Color.black;

	/**
	 * Font.decode(null) gives the default Dialog font, plain style, size 12; being static it is
	 * set before any instance's font field is initialised.
	 */
	public static final Font DEFAULT_FONT = Font.decode(null);
	
	/**
	 * Each name equals the field it describes, and the XStream configurer passes PROP_COLOR,
	 * PROP_BACKGROUND and PROP_OPAQUE as field names, so a field cannot be renamed without its
	 * constant.
	 */
	public static final String PROP_BACKGROUND = "background";
	public static final String PROP_FONT = "font";
	public static final String PROP_COLOR = "color";
	public static final String PROP_OPAQUE = "opaque";
	public static final String PROP_MARGINS = "margins";
	
	public MicroLabel(@NonNull MicroModel model, @NonNull String name) {
		super(model, name);
	}
	
	public Color getBackground() {
		return background;
	}

	public final void setBackground(Color background) {
		Color oldBackground = this.background;
		this.background = background;
		// The old value is read before assignment so the event can carry both old and new values.
		propertyChangeSupport.firePropertyChange(PROP_BACKGROUND, oldBackground, background, this::setBackground);
	}
	
	public final Font getFont() {
		return font;
	}

	public final void setFont(Font font) {
		Font oldFont = this.font;
		this.font = font;
		propertyChangeSupport.firePropertyChange(PROP_FONT, oldFont, font, this::setFont);
	}
	
	public final boolean isOpaque() {
		return opaque;
	}

	public final void setOpaque(boolean opaque) {
		boolean oldOpaque = this.opaque;
		this.opaque = opaque;
		propertyChangeSupport.firePropertyChange(PROP_OPAQUE, oldOpaque, opaque, this::setOpaque);
	}
	
	public final Point getMargins() {
		return margins;
	}

	public final void setMargins(Point margins) {
		Point oldMargins = this.margins;
		this.margins = margins;
		propertyChangeSupport.firePropertyChange(PROP_MARGINS, oldMargins, margins, this::setMargins);
	}
	
    public final Color getColor() {
        return color;
    }

    public final void setColor(Color color) {
		Color oldColor = this.color;
        this.color = color;
		propertyChangeSupport.firePropertyChange(PROP_COLOR, oldColor, color, this::setColor);
    }
	
    @Override
    public Object readResolve() {
		// Deserialisation skips field initialisers, so stored data without a margins entry leaves
		// this null; it is reset to a zero Point before the superclass resolves the object.
		if (margins == null) {
			margins = new Point();
		}
		return super.readResolve();
    }

}
