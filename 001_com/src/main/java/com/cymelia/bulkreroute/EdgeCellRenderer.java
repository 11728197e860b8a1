/*
 * Paints each RerouteEdge in a JList as one line of text from RerouteEdge.describe, using the
 * current code type. When TrenoMain.isLightOrDarkTheme() is true at construction, a
 * DefaultListCellRenderer supplies the label. Otherwise this JLabel itself is reused for every
 * cell. Both paths then overwrite the colours from UIManager keys.
 */
package com.cymelia.bulkreroute;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

/**
 * Renderer degli archi in riavoramento
 */
public class EdgeCellRenderer extends JLabel implements ListCellRenderer {

    private final InterfacciaOrario m;
    private IDatiTipoCodice tipoCodice;
    /**
     * Stays null unless the theme check in the constructor passed; renderEdge chooses its label
     * source by testing this field.
     */
    private DefaultListCellRenderer defaultRenderer;

    /**
     * Costruisce un renderer
     *
     * @param m
     * @param tipoCodice
     */
    public EdgeCellRenderer(InterfacciaOrario m, IDatiTipoCodice tipoCodice) {
        super();
        this.m = m;
        this.tipoCodice = tipoCodice;
        if (TrenoMain.isLightOrDarkTheme()) {
            defaultRenderer = new DefaultListCellRenderer();
        }
    }

    /**
     * Imposta il tipo codice
     *
     * @param tipoCodice
     */
    public void setTipoCodice(IDatiTipoCodice tipoCodice) {
        this.tipoCodice = tipoCodice;
    }

    /**
     * Renderizza una componente
     *
     * @param list
     * @param value
     * @param index
     * @param isSelected
     * @param cellHasFocus
     */
    public Component renderEdge(JList<? extends RerouteEdge> list, RerouteEdge value, int index, boolean isSelected, boolean cellHasFocus) {
        JLabel lblDescription;
        if (defaultRenderer != null) {
            lblDescription = (JLabel) defaultRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        } else {
            lblDescription = this;
            // A JLabel is not opaque by default, so without this the background colours set below
            // would not be painted.
            lblDescription.setOpaque(true);
        }
        if (isSelected) {
            // Wrapping getRGB() in a new Color gives a plain opaque Color, because the single-int
            // constructor ignores the alpha bits.
            lblDescription.setBackground(new Color(UIManager.getColor("List[Selected].textBackground").getRGB()));
            lblDescription.setForeground(new Color(UIManager.getColor("List[Selected].textForeground").getRGB()));
        } else {
            lblDescription.setBackground(new Color(UIManager.getColor("nimbusLightBackground").getRGB()));
            lblDescription.setForeground((new Color(UIManager.getColor("List.foreground").getRGB())));
        }
        // A null value clears the text, so the reused label does not keep the description of the
        // previously painted cell.
        if (value == null) {
            lblDescription.setText("");
        } else {
            lblDescription.setText(value.describe(m, tipoCodice));
        }
        return lblDescription;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // The raw interface passes Object, so any value other than null or a RerouteEdge fails
        // this cast with ClassCastException.
        return renderEdge(list, (RerouteEdge) value, index, isSelected, cellHasFocus);
    }

}
