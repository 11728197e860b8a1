package com.cymelia.main;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Finestra "Informazioni su": logo, versione, licenza e copyright da {@link AboutInfo}.
 */
public class AboutDialog extends JDialog {

    public AboutDialog(Frame parent) {
        // The dialog is modal, so setVisible on it blocks its caller until OK is pressed or the
        // window is closed.
        super(parent, true);
        AboutInfo info = new AboutInfo(ResourceBundle.getBundle("com.cymelia.main.testi", TrenoMain.lingua));
        setTitle(info.getName());
        getContentPane().add(new JLabel(new ImageIcon(info.getLogo())), BorderLayout.NORTH);
        // Zero rows with one column lets the grid add one row per label.
        JPanel testi = new JPanel(new GridLayout(0, 1));
        testi.add(new JLabel(info.getVersionString()));
        testi.add(new JLabel(info.getDescription()));
        testi.add(new JLabel(info.getCopyright()));
        getContentPane().add(testi, BorderLayout.CENTER);
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> dispose());
        getContentPane().add(ok, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(parent);
    }
}
