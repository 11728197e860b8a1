/*
 * Bean property editor that shows a TrainOperator as its name and paints that name in the
 * operator's colour. isPaintable reports true only for a non-null value, which paintValue relies
 * on because it dereferences the value without a check.
 */
package com.cyrilia.trilogy.macro.train;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyEditorSupport;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

public class TrainOperatorPropertyEditor extends PropertyEditorSupport {
    /**
     * One label reused for every paint call; each call resets its border, colour, text and bounds
     * before painting.
     */
    private JLabel renderer = new JLabel();

    public TrainOperatorPropertyEditor() {
    }

    public TrainOperatorPropertyEditor(Object source) {
        super(source);
    }

    @Override
    public String getAsText() {
        TrainOperator trainOperator = (TrainOperator) getValue();
        if (trainOperator == null) {
            return null;
        }
        return trainOperator.getName();
    }

    @Override
    public void paintValue(Graphics g, Rectangle box) {
        TrainOperator trainOperator = (TrainOperator) getValue();
        // Empty border offsets the text three pixels from the left edge of box.
        renderer.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
        renderer.setForeground(trainOperator.getColor());
        renderer.setText(trainOperator.getName());
        renderer.setBounds(box);
        renderer.paint(g);
    }

    @Override
    public boolean isPaintable() {
        return getValue() != null;
    }
}
