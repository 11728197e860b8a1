/*
 * A Swing panel for browsing one snapshot view: a scrollable Gantt canvas on the left, a sorted
 * list of train ids on the right, and zoom sliders, a highlight checkbox and a conflicts button
 * along the bottom. update stores the snapshot, rebuilds the train table and passes the view to
 * the canvas. Selecting a train in the table either focuses the canvas on it or highlights it,
 * depending on a checkbox. The conflicts button opens a ConflictsFrame from the stored snapshot,
 * keeping at most one open. onPanelClosing disposes that frame.
 */
package com.cyrilia.microaggr.tdsViewSnapshot.tdsGanttViewer;

import com.cyrilia.microaggr.tdsViewSnapshot.TdsView;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;

public class TdsGanttPanel extends JPanel {

    private JButton checkConflictsJB;
    /**
     * Read on every table selection change; it decides whether the canvas focuses on the chosen
     * train or only highlights it.
     */
    JCheckBox focusOnSelCB;
    private JCheckBox highlightSelectedCB;
    private JPanel jPanel3;
    private JPanel lowerPanel;
    private JScrollPane mainScrollPane;
    /**
     * Shown in the main scroll pane's viewport; it also supplies that pane's headers and corner.
     */
    TdsGanttCanvas tdsGanttCanvas;
    /**
     * Its model is replaced on every update; column 0 holds the train id that the selection
     * listener reads.
     */
    JTable trainsTable;
    private JScrollPane trainsTableScrollPane;
    private JPanel upperPanel;
    private JSlider xZoomSlider;
    private JSlider yZoomSlider;

    /**
     * initComponents must run before updateScrollFrame, because that method reads the canvas
     * created there.
     */
    public TdsGanttPanel() {
        initComponents();
        updateScrollFrame();

        trainsTable.getSelectionModel()
                .addListSelectionListener(new ListSelectionListener() {
                    @Override
                    public void valueChanged(ListSelectionEvent event) {
                        // Only selections made while the table has keyboard focus reach the
                        // canvas; selection events fired while another component has focus are
                        // ignored.
                        if (trainsTable.isFocusOwner()) {
                            try {
                                // getSelectedRow is a view index and JTable.getValueAt takes view
                                // indices, so this works under the row sorter. With no selection
                                // the row is -1, and an ArrayIndexOutOfBoundsException from that
                                // lookup is swallowed below.
                                String trainId = trainsTable.getValueAt(trainsTable.getSelectedRow(), 0).toString();
                                if (focusOnSelCB.isSelected()) {
                                    tdsGanttCanvas.focusOnTrain(trainId);
                                } else {
                                    tdsGanttCanvas.setHighlightedTrain(trainId);
                                }
                            } catch (ArrayIndexOutOfBoundsException ex) {
                                // no valid row selected
                            }
                        }
                    }
                });
    }

    /**
     * Puts the canvas's own axis components into the scroll pane, so the column header scrolls
     * horizontally and the row header vertically with the Gantt area, while the corner stays
     * fixed.
     */
    private void updateScrollFrame() {
        mainScrollPane.setColumnHeaderView(tdsGanttCanvas.getXHeader());
        mainScrollPane.setRowHeaderView(tdsGanttCanvas.getYHeader());
        mainScrollPane.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, tdsGanttCanvas.getCorner());
    }

    /**
     * Builds the widget tree. The upper panel holds the Gantt scroll pane and, to its right, the
     * focus checkbox above the train table. The lower panel holds the highlight checkbox, the
     * conflicts button and the two sliders.
     */
    private void initComponents() {

        upperPanel = new JPanel();
        jPanel3 = new JPanel();
        focusOnSelCB = new JCheckBox();
        trainsTableScrollPane = new JScrollPane();
        trainsTable = new JTable();
        mainScrollPane = new JScrollPane();
        tdsGanttCanvas = new TdsGanttCanvas();
        lowerPanel = new JPanel();
        highlightSelectedCB = new JCheckBox();
        yZoomSlider = new JSlider();
        xZoomSlider = new JSlider();
        checkConflictsJB = new JButton();

        focusOnSelCB.setText("focus on selected train");

        // A placeholder 4x4 model, shown until the first update installs a TrainsTableModel.
        trainsTable.setModel(new DefaultTableModel(
                new Object[][]{
                    {null, null, null, null},
                    {null, null, null, null},
                    {null, null, null, null},
                    {null, null, null, null}
                },
                new String[]{
                    "Title 1", "Title 2", "Title 3", "Title 4"
                }
        ));
        trainsTableScrollPane.setViewportView(trainsTable);

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
                jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel3Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(focusOnSelCB)
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGroup(jPanel3Layout.createSequentialGroup()
                        .addComponent(trainsTableScrollPane, GroupLayout.PREFERRED_SIZE, 286, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 12, Short.MAX_VALUE))
        );
        jPanel3Layout.setVerticalGroup(
                jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel3Layout.createSequentialGroup()
                        .addComponent(focusOnSelCB)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(trainsTableScrollPane, GroupLayout.DEFAULT_SIZE, 668, Short.MAX_VALUE))
        );

        // The gaps give the canvas a layout size of 0 minimum, 14047 by 678 preferred and
        // unbounded maximum. The scroll pane uses that preferred size as the scrollable extent of
        // the viewport.
        GroupLayout tdsGanttCanvasLayout = new GroupLayout(tdsGanttCanvas);
        tdsGanttCanvas.setLayout(tdsGanttCanvasLayout);
        tdsGanttCanvasLayout.setHorizontalGroup(
                tdsGanttCanvasLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 14047, Short.MAX_VALUE)
        );
        tdsGanttCanvasLayout.setVerticalGroup(
                tdsGanttCanvasLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 678, Short.MAX_VALUE)
        );

        mainScrollPane.setViewportView(tdsGanttCanvas);

        GroupLayout upperPanelLayout = new GroupLayout(upperPanel);
        upperPanel.setLayout(upperPanelLayout);
        upperPanelLayout.setHorizontalGroup(
                upperPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, upperPanelLayout.createSequentialGroup()
                        .addComponent(mainScrollPane, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
        upperPanelLayout.setVerticalGroup(
                upperPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(mainScrollPane)
        );

        highlightSelectedCB.setText(" highlight selected train");
        highlightSelectedCB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                highlightSelectedCBActionPerformed(evt);
            }
        });

        // Integer zoom steps from 1 to 5, starting at 1; the y slider is configured the same way
        // as the x slider below.
        yZoomSlider.setFont(new Font("Lucida Grande", 0, 10)); // NOI18N
        yZoomSlider.setMajorTickSpacing(1);
        yZoomSlider.setMaximum(5);
        yZoomSlider.setMinimum(1);
        yZoomSlider.setPaintTicks(true);
        yZoomSlider.setValue(1);
        yZoomSlider.setBorder(BorderFactory.createTitledBorder(null, "y zoom", TitledBorder.LEFT, TitledBorder.TOP, new Font("Lucida Grande", 0, 10))); // NOI18N
        // The zoom factor is passed to the canvas only when the mouse button is released, not on
        // every value change while dragging.
        yZoomSlider.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent evt) {
                yZoomSliderMouseReleased(evt);
            }
        });

        xZoomSlider.setFont(new Font("Lucida Grande", 0, 10)); // NOI18N
        xZoomSlider.setMajorTickSpacing(1);
        xZoomSlider.setMaximum(5);
        xZoomSlider.setMinimum(1);
        xZoomSlider.setPaintTicks(true);
        xZoomSlider.setValue(1);
        xZoomSlider.setBorder(BorderFactory.createTitledBorder(null, "x zoom", TitledBorder.LEFT, TitledBorder.TOP, new Font("Lucida Grande", 0, 10))); // NOI18N
        xZoomSlider.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent evt) {
                xZoomSliderMouseReleased(evt);
            }
        });

        checkConflictsJB.setText("inspect conflicts");
        checkConflictsJB.setToolTipText("");
        checkConflictsJB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                checkConflictsJBActionPerformed(evt);
            }
        });

        // The 423-pixel preferred gap pushes the two sliders to the right edge; the sliders share
        // the remaining width.
        GroupLayout lowerPanelLayout = new GroupLayout(lowerPanel);
        lowerPanel.setLayout(lowerPanelLayout);
        lowerPanelLayout.setHorizontalGroup(
                lowerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(lowerPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(highlightSelectedCB)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(checkConflictsJB)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 423, Short.MAX_VALUE)
                        .addComponent(yZoomSlider, GroupLayout.DEFAULT_SIZE, 161, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(xZoomSlider, GroupLayout.DEFAULT_SIZE, 161, Short.MAX_VALUE)
                        .addContainerGap())
        );
        lowerPanelLayout.setVerticalGroup(
                lowerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(lowerPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(lowerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(highlightSelectedCB)
                                .addComponent(checkConflictsJB))
                        .addContainerGap(9, Short.MAX_VALUE))
                .addComponent(yZoomSlider, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                .addComponent(xZoomSlider, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
        );

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(upperPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(lowerPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(upperPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(lowerPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
    }   
    
    /**
     * Passes the checkbox's current state, so unchecking turns highlighting off again.
     */
    final void highlightSelectedCBActionPerformed(ActionEvent evt) {
        tdsGanttCanvas.setHighlightSelectedTrain(highlightSelectedCB.isSelected());
    }

    /**
     * Passes the slider's integer value, 1 to 5, straight through as the zoom factor.
     */
    final void xZoomSliderMouseReleased(MouseEvent evt) {
        tdsGanttCanvas.setxZoomFactor(xZoomSlider.getValue());
    }

    final void yZoomSliderMouseReleased(MouseEvent evt) {
        tdsGanttCanvas.setyZoomFactor(yZoomSlider.getValue());
    }

    /**
     * Any earlier conflicts window is disposed first, so repeated clicks leave at most one open.
     * With no snapshot loaded the click only closes the old window.
     */
    final void checkConflictsJBActionPerformed(ActionEvent evt) {
        if (Objects.nonNull(conflictsFrame)) {
            conflictsFrame.dispose();
        }
        if (Objects.nonNull(snapshot)) {
            // The conflict search runs at click time against the snapshot stored by the last
            // update.
            conflictsFrame = new ConflictsFrame(tdsGanttCanvas, snapshot.searchConflicts());
            conflictsFrame.setVisible(true);
        }
    }

    /**
     * The last view given to update; null until update is first called, or after update(null).
     */
    private TdsView snapshot = null;
    private ConflictsFrame conflictsFrame = null;

    /**
     * The field is assigned first because updateTrainTable reads it rather than the parameter.
     */
    public void update(TdsView snapshot) {
        this.snapshot = snapshot;
        updateTrainTable();
        tdsGanttCanvas.update(snapshot);
    }

    /**
     * Each call creates a fresh model and a fresh sorter, because a TableRowSorter is bound to the
     * model instance it was built with. A null snapshot leaves the table with zero rows.
     */
    private void updateTrainTable() {
        if (Objects.nonNull(snapshot)) {
            trainsTable.setModel(new TrainsTableModel(getTrainIds(snapshot)));
            // The cast holds because the model was set on the line above.
            trainsTable.setRowSorter(new TableRowSorter<>((TrainsTableModel) trainsTable.getModel()));
        } else {
            // With a null snapshot a new sorter is attached to the empty model as well. Calling
            // clear() on this model fails because the empty list is immutable.
            trainsTable.setModel(new TrainsTableModel(Collections.EMPTY_LIST));
            trainsTable.setRowSorter(new TableRowSorter<>((TrainsTableModel) trainsTable.getModel()));
        }
    }

    /**
     * Copies the per-train keys into a new list and sorts them in natural String order. For
     * example, the ids T2, T10 and A1 come out as A1, T10, T2.
     */
    private static List<String> getTrainIds(TdsView view) {
        List<String> trainIds = new ArrayList<>(view.getViewPerTrain().keySet());
        Collections.sort(trainIds);
        return trainIds;
    }

    /**
     * Forwarded unchanged to the canvas, which does the rendering.
     */
    public void addCustomRenderers(CustomRenderer... renderers) {
        tdsGanttCanvas.addCustomRenderers(renderers);
    }
    
    public void setViews(List<CorridorView> views) {
    }

    /**
     * Called by the hosting frame when it closes, so the conflicts window does not stay open after
     * the viewer is gone.
     */
    public void onPanelClosing() {
        if (Objects.nonNull(conflictsFrame)) {
            conflictsFrame.dispose();
        }
    }

}
