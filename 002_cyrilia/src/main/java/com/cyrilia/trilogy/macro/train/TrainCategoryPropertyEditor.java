package com.cyrilia.trilogy.macro.train;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyEditorSupport;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * Bean property editor showing a TrainCategory by name, painted in its color.
 */
public class TrainCategoryPropertyEditor extends PropertyEditorSupport {

    /**
     * One label is reused for every paint call, so painting is not thread-safe across callers.
     */
    private JLabel renderer = new JLabel();

    public TrainCategoryPropertyEditor() {
        super();
    }

    public TrainCategoryPropertyEditor(Object source) {
        super(source);
    }

    /**
     * Gets a property's value as text. It returns the name of the train
     * category.
     *
     * @return The name of the train category
     */
    @Override
    public String getAsText() {

        TrainCategory trainCategory = (TrainCategory) getValue();
        if (trainCategory == null) {
            return null;
        }
        return trainCategory.getName();
    }

    /**
     * Paints a representation of the value of a property. In this case, it
     * paints the name of the train category.
     *
     * @param g The graphics context with which to paint
     * @param box The rectangle in which to paint
     */
    @Override
    public void paintValue(Graphics g, Rectangle box) {

        TrainCategory trainCategory = (TrainCategory) getValue();

        // Three-pixel left inset keeps the text off the cell edge.
        renderer.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
        renderer.setForeground(trainCategory.getColor());
        renderer.setText(trainCategory.getName());
        renderer.setBounds(box);
        renderer.paint(g);
    }

    /**
     * Indicates whether the value of the property can be painted.
     *
     * @return <code>true</code> if the object can be painted
     */
    @Override
    public boolean isPaintable() {
        // Paint only when a value is set, since paintValue would fail on null.
        return getValue() != null;
    }
}
