/*
 * Shows a borderless notice window with the message, and a bold title above it when one is given,
 * centred on the owner component, or on the screen when the owner is missing or not showing. The
 * window disposes itself the first time the mouse enters its label or when a one-shot three-second
 * timer fires, whichever comes first.
 */
package com.cymelia.fondamentali.dialogs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Short notice shown over a component without asking for a click: it goes away when the mouse
 * passes over it, or after a few seconds.
 */
public class HoverDismisser {

    private static final int DELAY_MS = 3000;

    private final Component owner;
    private final String message;
    private final String title;

    public HoverDismisser(Component owner, String message, String title) {
        this.owner = owner;
        this.message = message;
        this.title = title;
    }

    public void show() {
        // A null owner gives the window no parent.
        Window parent = owner == null ? null : SwingUtilities.getWindowAncestor(owner);
        JWindow w = new JWindow(parent);
        String text = title == null || title.isEmpty() ? message : "<html><b>" + title + "</b><br>" + message + "</html>";
        JLabel label = new JLabel(text);
        label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(8, 12, 8, 12)));
        label.setOpaque(true);
        w.getContentPane().add(label, BorderLayout.CENTER);
        w.pack();
        if (owner != null && owner.isShowing()) {
            Point p = owner.getLocationOnScreen();
            // Centres the notice over the owner: an owner at (100, 200) sized 400x300 and a notice
            // of 200x50 give (100 + 100, 200 + 125) = (200, 325).
            w.setLocation(p.x + (owner.getWidth() - w.getWidth()) / 2, p.y + (owner.getHeight() - w.getHeight()) / 2);
        } else {
            w.setLocationRelativeTo(null);
        }
        label.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                w.dispose();
            }
        });
        Timer timer = new Timer(DELAY_MS, e -> w.dispose());
        // Without this the timer would keep firing every three seconds after the window is gone.
        timer.setRepeats(false);
        timer.start();
        w.setVisible(true);
    }
}
