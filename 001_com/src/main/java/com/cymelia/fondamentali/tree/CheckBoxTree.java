/*
 * Keeps the checked nodes in a set beside the tree model and draws every row as a check box whose
 * state is read from that set. A mouse press on a row toggles its node, repaints and tells each
 * listener. setChecked on its own neither repaints nor notifies.
 */
package com.cymelia.fondamentali.tree;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Tree whose nodes carry a check box: a click on a node toggles it, and listeners are told.
 */
public class CheckBoxTree extends JTree {

    /**
     * Nodes are compared by identity, so an equal but distinct node object is a separate entry,
     * and a node replaced in the model loses its check.
     */
    private final Set<Object> checked = Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    private final List<CheckBoxTreeListener> listeners = new ArrayList<>();

    public CheckBoxTree() {
        setCellRenderer(new CheckBoxRenderer());
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                TreePath path = getPathForLocation(e.getX(), e.getY());
                if (path != null && isEnabled()) {
                    Object node = path.getLastPathComponent();
                    setChecked(node, !isChecked(node));
                    repaint();
                    // The listener list is copied first, so a listener that adds another listener
                    // during the event does not disturb the loop.
                    for (CheckBoxTreeListener l : new ArrayList<>(listeners)) {
                        l.checkBoxTreeChangedEvent();
                    }
                }
            }
        });
    }

    public void addCheckBoxTreeListener(CheckBoxTreeListener listener) {
        listeners.add(listener);
    }

    public boolean isChecked(Object node) {
        return checked.contains(node);
    }

    public void setChecked(Object node, boolean value) {
        if (value) {
            checked.add(node);
        } else {
            checked.remove(node);
        }
    }

    private class CheckBoxRenderer extends DefaultTreeCellRenderer {
        private final JCheckBox box = new JCheckBox();

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            // The default renderer runs first only to work out the row's text and colours, which
            // are then copied onto the one check box shared by every row.
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            box.setText(getText());
            box.setSelected(isChecked(value));
            box.setOpaque(false);
            box.setForeground(getForeground());
            box.setEnabled(tree.isEnabled());
            return box;
        }
    }
}
