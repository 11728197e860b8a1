package com.cymelia.railml;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Finestra di console che mostra i messaggi di un'operazione; il pulsante e la chiusura della
 * finestra la chiudono.
 */
class ConsoleFrame extends JFrame {

    private final JTextArea jTextArea = new JTextArea(20, 70);

    ConsoleFrame(String titolo) {
        super(titolo);
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new ConsoleWindowListener(this));
        jTextArea.setEditable(false);
        JButton chiudi = new JButton("OK");
        chiudi.addActionListener(new ConsoleActionListener(this));
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JScrollPane(jTextArea), BorderLayout.CENTER);
        getContentPane().add(chiudi, BorderLayout.SOUTH);
        pack();
    }

    /**
     * Aggiunge una riga; si puo' chiamare da qualunque thread.
     */
    void append(String riga) {
        SwingUtilities.invokeLater(() -> jTextArea.append(riga + "\n"));
    }

    void onActionEvent(ActionEvent evt) {
        dispose();
    }

    void onWindowClosing(WindowEvent evt) {
        dispose();
    }
}
