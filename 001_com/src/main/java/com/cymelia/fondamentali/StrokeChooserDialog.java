package com.cymelia.fondamentali;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Panel to choose a line stroke: width and dash pattern, with a sample.
 */
public class StrokeChooserDialog extends JPanel {

    /** Dash patterns offered: solid, dashed, dotted, dash-dot. */
    private static final float[][] DASHES = {null, {8f, 6f}, {2f, 4f}, {8f, 4f, 2f, 4f}};

    private final JSpinner width = new JSpinner(new SpinnerNumberModel(1.0, 0.1, 20.0, 0.5));
    private final JComboBox<String> dash = new JComboBox<>(new String[] {"\u2014\u2014\u2014", "\u2013 \u2013 \u2013", "\u00b7 \u00b7 \u00b7", "\u2013 \u00b7 \u2013"});
    private final CollectionCell sample = new CollectionCell();

    public StrokeChooserDialog(BasicStroke initial) {
        super(new BorderLayout(5, 5));
        if (initial != null) {
            width.setValue((double) initial.getLineWidth());
            for (int i = 1; i < DASHES.length; i++) {
                if (java.util.Arrays.equals(DASHES[i], initial.getDashArray())) {
                    dash.setSelectedIndex(i);
                }
            }
        }
        JPanel choices = new JPanel(new GridLayout(0, 2, 5, 5));
        choices.add(new JLabel("\u2194"));
        choices.add(width);
        choices.add(new JLabel("- -"));
        choices.add(dash);
        add(choices, BorderLayout.NORTH);
        sample.setPreferredSize(new Dimension(200, 40));
        add(sample, BorderLayout.CENTER);
        width.addChangeListener(e -> updateSample());
        dash.addActionListener(e -> updateSample());
        updateSample();
    }

    private void updateSample() {
        sample.setStroke(getSelectedStroke());
        sample.repaint();
    }

    public BasicStroke getSelectedStroke() {
        float w = ((Number) width.getValue()).floatValue();
        float[] d = DASHES[dash.getSelectedIndex()];
        return d == null ? new BasicStroke(w) : new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, d, 0f);
    }
}
