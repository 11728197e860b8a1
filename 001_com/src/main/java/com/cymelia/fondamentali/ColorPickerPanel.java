/*
 * A Swing control that shows a color swatch with a button beside it. The button opens a
 * JColorChooser dialog, and a confirmed choice replaces the held color, notifies each registered
 * ColorChangeListener and repaints the swatch. The swatch reads the colore field directly, so this
 * panel and its ColorLinePanel share that state.
 */
package com.cymelia.fondamentali;

import com.cymelia.main.TrenoMain;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ColorPickerPanel extends javax.swing.JPanel {
	/**
	 * Localized texts used for the dialog title; this stays null if the bundle fails to load or if
	 * its VersioneProgramma entry differs from TrenoMain.versioneProgramma.
	 */
	ResourceBundle testi;
	Color					 colore;

	/**
	 * A HashSet, so a listener added twice is registered once, and notification order is not
	 * defined.
	 */
	private Set<ColorChangeListener> listeners = new HashSet<>();
	private JButton						 jButton1;
	private JPanel						 pannelloColorato;

	public ColorPickerPanel() {
		colore = new Color(20, 20, 20);
		initComponents();

		try {
			this.testi = ResourceBundle.getBundle("com.cymelia.fondamentali.testi", TrenoMain.lingua);

			if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
				this.testi = null;
			}
		} catch (Exception e) {
			testi = null;
		}
	}

	@Override
	public void setEnabled(boolean abilitato) {
		this.pannelloColorato.setEnabled(abilitato);
		this.jButton1.setEnabled(abilitato);
		super.setEnabled(abilitato);
	}

	/**
	 * Does not repaint or notify listeners; the swatch shows the new color only at its next
	 * repaint.
	 */
	public void setColor(Color color) {
		this.colore = color;
	}

	public Color getColor() {
		return (this.colore);
	}

	/**
	 * Places the swatch and a 30-pixel-wide button side by side, with both stretching to the
	 * panel's full height.
	 */
	private void initComponents() {
		this.pannelloColorato = new ColorLinePanel(this);
		this.jButton1	= new JButton();

		GroupLayout pannelloColoratoLayout = new GroupLayout(pannelloColorato);
		pannelloColorato.setLayout(pannelloColoratoLayout);
		pannelloColoratoLayout.setHorizontalGroup(pannelloColoratoLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 65, Short.MAX_VALUE));
		pannelloColoratoLayout.setVerticalGroup(pannelloColoratoLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 0, Short.MAX_VALUE));
		jButton1.setIcon(new ImageIcon(getClass().getResource("/com/cymelia/fondamentali/grafica/colorpicker.png")));
		jButton1.setBorder(new JTextField().getBorder());
		jButton1.addActionListener(new ColorButtonListener(this));
		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addComponent(pannelloColorato, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addGap(0, 0, 0)
					.addComponent(jButton1, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(jButton1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(pannelloColorato, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		);
	}

	void onColorButtonClick(ActionEvent evt) {
		JColorChooser colorChooser = new JColorChooser();
		// Uses no title when testi is not loaded.
		Color					nuovo = JColorChooser.showDialog(this, testi != null ? testi.getString("PannelloSceltaColore.nuovoColore") : null, colore);

		// showDialog returns null when the dialog is cancelled, so the color and the listeners are
		// left untouched.
		if (nuovo != null) {
			colore = nuovo;

			for (ColorChangeListener listener : listeners) {
				listener.colorChanged();
			}
		}

		pannelloColorato.repaint();
	}

	public void addListener(ColorChangeListener listener) {
		listeners.add(listener);
	}

	public void clearListeners() {
		listeners.clear();
	}

}
