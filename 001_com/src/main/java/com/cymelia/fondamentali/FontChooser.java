/*
 * Modal dialog to pick a font by family, size, bold and italic, with a preview label. The controls
 * start from the initial font when one is given. Each control change rebuilds the preview through
 * currentFont. OK stores that same font in fontSelezionato and disposes the dialog. Being modal,
 * showing it blocks the caller until the dialog closes, after which the field can be read.
 */
package com.cymelia.fondamentali;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Modal font chooser: family, size, bold, italic, with a preview. After it closes,
 * {@link #fontSelezionato} holds the chosen font, or null if cancelled.
 */
public class FontChooser extends JDialog {

    /** Font scelto; null se la finestra e' stata chiusa senza conferma. */
    public Font fontSelezionato = null;

    private final JComboBox<String> famiglia = new JComboBox<>(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
    private final JSpinner dimensione = new JSpinner(new SpinnerNumberModel(12, 1, 200, 1));
    private final JCheckBox grassetto = new JCheckBox("B");
    private final JCheckBox corsivo = new JCheckBox("I");
    private final JLabel anteprima = new JLabel("AaBbYyZz 0123");

    public FontChooser(Frame owner, Font initial) {
        super(owner, true);
        if (initial != null) {
            // A non-editable combo box ignores an item that is not in its list, so an unknown
            // family leaves the first family selected.
            famiglia.setSelectedItem(initial.getFamily());
            dimensione.setValue(initial.getSize());
            grassetto.setSelected(initial.isBold());
            corsivo.setSelected(initial.isItalic());
        }
        // Listeners are added only after the initial values are set, so loading the initial font
        // does not rebuild the preview once per control.
        famiglia.addActionListener(e -> updatePreview());
        dimensione.addChangeListener(e -> updatePreview());
        grassetto.addActionListener(e -> updatePreview());
        corsivo.addActionListener(e -> updatePreview());
        JPanel scelte = new JPanel(new GridLayout(1, 0, 5, 5));
        scelte.add(famiglia);
        scelte.add(dimensione);
        scelte.add(grassetto);
        scelte.add(corsivo);
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> {
            // Only OK sets the field; the X button or closing the window leaves it null.
            fontSelezionato = currentFont();
            dispose();
        });
        JButton annulla = new JButton("X");
        annulla.addActionListener(e -> dispose());
        JPanel bottoni = new JPanel();
        bottoni.add(ok);
        bottoni.add(annulla);
        getContentPane().add(scelte, BorderLayout.NORTH);
        getContentPane().add(anteprima, BorderLayout.CENTER);
        getContentPane().add(bottoni, BorderLayout.SOUTH);
        // The preview gets the initial font before pack, so the dialog is sized for it.
        updatePreview();
        pack();
        setLocationRelativeTo(owner);
    }

    private Font currentFont() {
        // The style flags are ORed: with both boxes checked, BOLD | ITALIC gives 3; with neither,
        // 0 (plain).
        int style = (grassetto.isSelected() ? Font.BOLD : 0) | (corsivo.isSelected() ? Font.ITALIC : 0);
        // The spinner model was built with ints, so its value is an Integer.
        return new Font((String) famiglia.getSelectedItem(), style, (Integer) dimensione.getValue());
    }

    private void updatePreview() {
        anteprima.setFont(currentFont());
    }
}
