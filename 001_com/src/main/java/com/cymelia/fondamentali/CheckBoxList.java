/*
 * Shows JCheckBox objects that the model holds and paints directly. The renderer restyles each box
 * with the list's colours, font and enabled state and returns the box itself, so a box's checked
 * state lives in the box. Mouse presses and the popup items change boxes in place, then call
 * refresh, which repaints because the model fires no event for such changes.
 */
package com.cymelia.fondamentali;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * List of check boxes: a click toggles the box under the mouse. With the popup enabled, the right
 * button offers to check or uncheck all boxes.
 */
public class CheckBoxList extends JList<JCheckBox> {

    public CheckBoxList() {
        this(true);
    }

    public CheckBoxList(boolean popup) {
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setCellRenderer(new CheckBoxRenderer());
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                int index = locationToIndex(e.getPoint());
                // locationToIndex gives the nearest item even for a point below the last one, so
                // the cell bounds check stops a click in empty space from toggling the last box;
                // an empty list gives -1.
                if (!isEnabled() || index < 0 || !getCellBounds(index, index).contains(e.getPoint())) {
                    return;
                }
                // Only the left button toggles, so a right click can open the popup without
                // changing a box.
                if (SwingUtilities.isLeftMouseButton(e)) {
                    JCheckBox box = getModel().getElementAt(index);
                    // The box object itself changes, so the list needs a repaint, not a model
                    // update.
                    box.setSelected(!box.isSelected());
                    refresh();
                }
            }
        });
        if (popup) {
            JPopupMenu menu = new JPopupMenu();
            JMenuItem all = new JMenuItem("\u2611");
            all.addActionListener(e -> setAll(true));
            JMenuItem none = new JMenuItem("\u2610");
            none.addActionListener(e -> setAll(false));
            menu.add(all);
            menu.add(none);
            setComponentPopupMenu(menu);
        }
    }

    private void setAll(boolean selected) {
        for (int i = 0; i < getModel().getSize(); i++) {
            getModel().getElementAt(i).setSelected(selected);
        }
        refresh();
    }

    /** Replaces the boxes shown. */
    public void setCheckBoxes(List<JCheckBox> checkBoxes) {
        // The boxes are the caller's own objects, so their states as checked here are read
        // straight from the caller's boxes.
        setListData(checkBoxes.toArray(new JCheckBox[0]));
    }

    /** Called after boxes changed state; repaints the list. */
    protected void refresh() {
        repaint();
    }

    /** Shows boxes whose state was changed from outside. */
    public void aggiorna() {
        refresh();
    }

    private static class CheckBoxRenderer implements ListCellRenderer<JCheckBox> {
        @Override
        public Component getListCellRendererComponent(JList<? extends JCheckBox> list, JCheckBox box, int index, boolean isSelected, boolean cellHasFocus) {
            // Each press changes the box's state but not its looks; these are reset on every paint
            // so the box matches the list's selection and enabled state.
            box.setEnabled(list.isEnabled());
            box.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
            box.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
            box.setFont(list.getFont());
            box.setFocusPainted(false);
            return box;
        }
    }
}
