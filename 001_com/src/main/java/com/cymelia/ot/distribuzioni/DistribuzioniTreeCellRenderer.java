/*
 * Draws nodes of the distribution tree. A train node gets a dot icon coloured from the map of
 * delay group id to colour. Any other node has its text coloured when all train nodes beneath it
 * share one group. The renderer keeps the map passed to its constructor without copying it. A
 * train whose group has no entry in the map is flagged with red.
 */
package com.cymelia.ot.distribuzioni;

import java.awt.Color;
import java.awt.Component;
import java.util.Enumeration;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

public class DistribuzioniTreeCellRenderer extends DefaultTreeCellRenderer {

    private Map<Integer, Color> groupsColor;

    public DistribuzioniTreeCellRenderer(Map<Integer, Color> groupsColor) {
        super();
        this.groupsColor = groupsColor;
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // Calling super first sets the default text, icon and colours; the branches below only
        // override some of them.
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

        if (value instanceof DistribuzioniTreeMutableTreeNode) {
            DistribuzioniTreeMutableTreeNode mtn = (DistribuzioniTreeMutableTreeNode) value;
            if (mtn.isTreno()) {
                // An unselected train with a mapped group gets a dot of that colour on a
                // transparent row. Without a group, or with a group missing from the map, the row
                // is opaque red with a black dot.
                if (!selected) {
                    if (this.groupsColor.containsKey(mtn.getDelayGroupID())) {
                        this.setIcon(new DistribuzioniTreeGroupIcon(this.groupsColor.get(mtn.getDelayGroupID()), null));
                        this.setOpaque(false);
                    } else {
                        this.setOpaque(true);
                        this.setBackground(new Color(255, 0, 0));
                        this.setForeground(UIManager.getColor("Tree.textForeground"));
                        this.setIcon(new DistribuzioniTreeGroupIcon(Color.black, null));
                    }
                } else {
                    // Selected train rows are opaque and use the look-and-feel selection
                    // background, rebuilt as a plain RGB Color. A grouped train keeps its
                    // group-coloured dot; an ungrouped one shows a black dot on a red square.
                    this.setOpaque(true);
                    if (mtn.getDelayGroupID() != null) {
                        Color selBg = UIManager.getColor("Tree.selectionBackground");
                        this.setBackground(new Color(selBg.getRed(), selBg.getGreen(), selBg.getBlue()));
                        Color selFg = UIManager.getColor("Tree.selectionForeground");
                        this.setForeground(new Color(selFg.getRed(), selFg.getGreen(), selFg.getBlue()));
                        this.setIcon(new DistribuzioniTreeGroupIcon(this.groupsColor.get(mtn.getDelayGroupID()), null));
                    } else {
                        Color selBg = UIManager.getColor("Tree.selectionBackground");
                        this.setBackground(new Color(selBg.getRed(), selBg.getGreen(), selBg.getBlue()));
                        this.setIcon(new DistribuzioniTreeGroupIcon(Color.black, Color.red));
                    }
                }
            } else {
                // Il nodo non corrisponde a un treno; controllo il colore del sottogruppo
                Integer color_int = this.coloreSottogruppo(mtn, true);
                Color color = this.groupsColor.get(color_int);

                // With no matching colour the text falls back to the look-and-feel tree text
                // colour; both branches leave the row transparent.
                if (color == null) {
                    this.setOpaque(false);
                    this.setForeground(UIManager.getColor("Tree.textForeground"));
                } else {
                    this.setOpaque(false);
                    this.setForeground(color);
                }

            }
        }
        return this;
    }

    /**
     * Returns the group shared by a subtree. A train node gives its own group and an inner node
     * starts from its first child's result. That value becomes null when a later child reports a
     * different non-null group. Later nulls are ignored and a null first result is never replaced.
     * Examples: groups 3, null, 3 give 3; null, 3 gives null; 3, 5, 3 gives null; a node with no
     * children gives null.
     */
    private Integer coloreSottogruppo(DistribuzioniTreeMutableTreeNode mtn, boolean primo) {
        // Controlla se i gruppi dei sottonodi coincidono e, se così è, restituisce il gruppo corrispondente
        Integer color_int = null;

        if (mtn.isTreno()) {
            color_int = mtn.getDelayGroupID();
        } else {
            for (Enumeration en = mtn.children(); en.hasMoreElements();) {
                DistribuzioniTreeMutableTreeNode node = (DistribuzioniTreeMutableTreeNode) en.nextElement();
                // Passing true makes each nested child report its own group; within this
                // loop only the first child's result seeds the value.
                Integer c = coloreSottogruppo(node, true);
                if (primo) {
                    color_int = c;
                    primo = false;
                } else {
                    if (color_int != null && c != null) {
                        if (color_int.intValue() != c.intValue()) {
                            color_int = null;
                        }
                    }
                }
            }
        }

        return color_int;
    }
}
