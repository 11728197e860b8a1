/*
 * Renders code types in a Swing list or combo box by handing the default renderer the code
 * description string instead of the object. The cell shows that text with standard selection and
 * focus styling.
 */
package com.cymelia.circolato.analisiNonPianificato;

import com.cymelia.strutture.DatiTipoCodice;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class TipoCodiceComboBoxRenderer implements ListCellRenderer<DatiTipoCodice> {

	private final DefaultListCellRenderer inner = new DefaultListCellRenderer();
	
	@Override
	public Component getListCellRendererComponent(JList<? extends DatiTipoCodice> list, DatiTipoCodice value, int index, boolean isSelected, boolean cellHasFocus) {
		return inner.getListCellRendererComponent(list, value.descrizioneCodice, index, isSelected, cellHasFocus);
	}

}
