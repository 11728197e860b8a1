/*
 * Shows text in a borderless, read-only popup at a given screen point and sizes it to fit the
 * text. The popup closes itself (hidden, then disposed) on a click, when it or its text area loses
 * focus, or on a window-closing request, so it disappears as soon as the user interacts elsewhere.
 */
package com.cymelia.occupazioneBinari;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class CircolatoDialog extends Dialog {

    //<editor-fold defaultstate="collapsed" desc="Attributi (types) (private)">
    private JPanel jPanel1;
    private JTextArea jTextArea1;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Costruttori (public)">
    /**
     * Creates new form CircolatoDialog
     */
    public CircolatoDialog(Frame parent, boolean modal, String text, Point point) {
        super(parent, modal);
        // The components must exist before the text is set; the final pack after setText and
        // setLocation resizes the window to the new text.
        initComponents();
        jTextArea1.setText(text);
        setLocation(point);
        pack();
    }

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Metodi (private)">
    private void initComponents() {

        jPanel1 = new JPanel();
        jTextArea1 = new JTextArea();

        // Without decorations there is no title bar or close button, so the listeners below are
        // the only ways to close it.
        setUndecorated(true);
        addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                formFocusLost(evt);
            }
        });
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                formMouseClicked(evt);
            }
        });
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        jTextArea1.setEditable(false);
        // A null background and a non-opaque area let the dialog's own background show through, so
        // the text appears drawn straight on the popup.
        jTextArea1.setBackground(null);
        jTextArea1.setColumns(20);
        jTextArea1.setFont(new Font("Tahoma", 0, 11));
        jTextArea1.setRows(5);
        // Placeholder text, replaced by the constructor.
        jTextArea1.setText("txt");
        jTextArea1.setBorder(null);
        jTextArea1.setOpaque(false);
        jTextArea1.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                jTextArea1FocusLost(evt);
            }
        });

        // The text area fills the panel, at least 44 by 16 and free to grow; the panel is kept at
        // its preferred size inside the dialog.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jTextArea1, GroupLayout.DEFAULT_SIZE, 44, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(jTextArea1, GroupLayout.DEFAULT_SIZE, 16, Short.MAX_VALUE)
                .addGap(0, 0, 0))
        );

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        );

        pack();
    }

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="Metodi costruiti dal netBeans">

    /**
     * Closes the dialog
     */
    final void closeDialog(WindowEvent evt) {
        // Hiding then disposing releases the native window; the event argument is not read, which
        // is why the other handlers pass null.
        setVisible(false);
        dispose();
    }

    final void formMouseClicked(MouseEvent evt) {
        closeDialog(null);
    }

    final void jTextArea1FocusLost(FocusEvent evt) {
        closeDialog(null);
    }

    final void formFocusLost(FocusEvent evt) {
        closeDialog(null);
    }

    //</editor-fold>
}
