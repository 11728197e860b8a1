/*
 * A top-level window that hosts one TdsGanttPanel and forwards views and options to it. The
 * view-taking constructor and setView both pass the view to the panel's update. The with-methods
 * return the frame, so the calls can be chained. When the window closes, the panel is told to
 * dispose its conflicts window.
 */
package com.cyrilia.microaggr.tdsViewSnapshot.tdsGanttViewer;

import com.cyrilia.microaggr.tdsViewSnapshot.TdsView;

import java.awt.EventQueue;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;

import javax.swing.GroupLayout;
import javax.swing.JFrame;

public class TdsGanttViewerFrame extends JFrame {

    private TdsGanttPanel tdsGanttPanel1;

    public TdsGanttViewerFrame() {
        initComponents();
    }

    /**
     * this() must run first so the panel exists before setView uses it.
     */
    public TdsGanttViewerFrame(TdsView view) {
        this();
        setView(view);
    }

    private void initComponents() {

        tdsGanttPanel1 = new TdsGanttPanel();

        // Closing disposes the frame, and windowClosed fires only after a dispose; that is what
        // reaches formWindowClosed.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent evt) {
                formWindowClosed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(tdsGanttPanel1, GroupLayout.DEFAULT_SIZE, 1182, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(tdsGanttPanel1, GroupLayout.DEFAULT_SIZE, 878, Short.MAX_VALUE)
        );

        pack();
    }

    final void formWindowClosed(WindowEvent evt) {
        tdsGanttPanel1.onPanelClosing();
    }

    public static void main(String args[]) {
        /* Create and display the form */
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                // No view is set here, so the panel keeps its placeholder table until setView is
                // called.
                new TdsGanttViewerFrame().setVisible(true);
            }
        });
    }

    /**
     * May be called repeatedly; each call replaces the panel's train table and canvas content.
     */
    public void setView(TdsView view) {
        tdsGanttPanel1.update(view);
    }

    /**
     * Allows chaining, as in new
     * TdsGanttViewerFrame(view).withCustomRenderers(r).setVisible(true).
     */
    public TdsGanttViewerFrame withCustomRenderers(CustomRenderer... renderers) {
        tdsGanttPanel1.addCustomRenderers(renderers);
        return this;
    }

    public TdsGanttViewerFrame withCustomViews(CorridorView... views) {
        tdsGanttPanel1.setViews(Arrays.asList(views));
        return this;
    }
}
