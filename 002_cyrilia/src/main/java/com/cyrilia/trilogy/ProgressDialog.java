/*
 * Displays an always-on-top dialog with a progress bar and a centred label that reads
 * value/maximum, a truncated percentage and an optional message. The bar itself holds the value
 * and maximum. The setters and both increment methods change the bar and then rebuild the label
 * through updateMessage, which reads the numbers back from the bar. done() fills the bar, shows
 * "Done" and starts a one-shot Swing timer that hides and disposes the dialog about two seconds
 * later.
 */
package com.cyrilia.trilogy;

import com.google.common.base.Strings;

import javax.swing.Timer;

public class ProgressDialog extends javax.swing.JDialog implements UIDisplayer.Progress {

    /**
     * Optional text shown after the counts; null or empty leaves it out. setString and
     * increment(String) replace it, and plain increment() keeps it.
     */
    private String string;
    
    /**
     * Creates new form ProgressDialog
     */
    public ProgressDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    /**
     * Every title gets a "Progress" prefix, so "Import" shows "Progress - Import", while a null or
     * empty title shows just "Progress".
     */
    @Override
    public void setTitle(String title) {
        if (Strings.isNullOrEmpty(title)) {
            super.setTitle("Progress");
        } else {
            super.setTitle("Progress - " + title);
        }
    }
    
    /**
     * Reads the value and maximum back from the bar, so it must run after the bar has changed.
     * With value 2, maximum 5 and message "Loading", the label reads "2/5 (40%) Loading"; "%%"
     * prints a literal percent sign.
     */
    private void updateMessage() {
        // Integer division truncates, so 1 of 3 shows 33%, and a maximum of zero shows 0%.
        int percentage = jProgressBar1.getMaximum() == 0 ? 0 : jProgressBar1.getValue() * 100 / jProgressBar1.getMaximum();
        if (Strings.isNullOrEmpty(string)) {
            jLabelMessage.setText(String.format("%d/%d (%d%%)", jProgressBar1.getValue(), jProgressBar1.getMaximum(), percentage));
        } else {
            jLabelMessage.setText(String.format("%d/%d (%d%%) %s", jProgressBar1.getValue(), jProgressBar1.getMaximum(), percentage, string));
        }
    }
    
    public void setString(String message) {
        this.string = message;
        updateMessage();
    }
    
    /**
     * The bar's model clamps the value into its range, and the label shows the clamped number
     * because it reads the value back.
     */
    public void setValue(int value) {
        jProgressBar1.setValue(value);
        updateMessage();
    }
    
    public int getValue() {
        return jProgressBar1.getValue();
    }
    
    public int getMaximum() {
        return jProgressBar1.getMaximum();
    }


    @Override
    public synchronized void increment() {
        jProgressBar1.setValue(jProgressBar1.getValue() + 1);
        updateMessage();
    }
    
    /**
     * Advances the count and swaps the message before one redraw, so the new text appears beside
     * the new count.
     */
    @Override
    public void increment(String message) {
        jProgressBar1.setValue(jProgressBar1.getValue() + 1);
        this.string = message;
        updateMessage();
    }
    
    /**
     * Writes "Done" straight to the label instead of calling updateMessage, so the counts and
     * message vanish. A setter called before the timer fires would overwrite "Done".
     */
    @Override
    public void done() {
        jProgressBar1.setValue(jProgressBar1.getMaximum());
        jLabelMessage.setText("Done");
        disposeTimer.start();
    }
    /**
     * The timer does not repeat and its action runs on the Swing event thread about 2000 ms after
     * start, hiding and then disposing the dialog. The anonymous subclass's initializer block sets
     * those options while the field is built, before the constructor body runs.
     */
    private final Timer disposeTimer = new Timer(2000,
            e -> {
                System.out.println("DisposeTimer triggered");
                setVisible(false);
                dispose();
            }) {
        {
            setRepeats(false);
            setInitialDelay(2000);
        }
    };

    /**
     * A maximum of zero is accepted; updateMessage then shows 0% instead of dividing by zero.
     */
    public void setMaximum(int maximum) {
        jProgressBar1.setMaximum(maximum);
        updateMessage();
    }
    
    /**
     * Only the bar's mode changes; the label text stays as it was.
     */
    public void setIndeterminate(boolean newValue) {
        jProgressBar1.setIndeterminate(newValue);
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        jProgressBar1 = new javax.swing.JProgressBar();
        jLabelMessage = new javax.swing.JLabel();

        // Closing the window disposes the dialog rather than merely hiding it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setAlwaysOnTop(true);

        jLabelMessage.setFont(new java.awt.Font("Lucida Grande", 0, 18)); // NOI18N
        jLabelMessage.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);

        // Both components stretch across the width between container gaps. The bar, with a
        // preferred width of 587, sits above the label, and only the label grows vertically.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jLabelMessage, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jProgressBar1, javax.swing.GroupLayout.DEFAULT_SIZE, 587, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jProgressBar1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelMessage, javax.swing.GroupLayout.DEFAULT_SIZE, 29, Short.MAX_VALUE)
                .addContainerGap())
        );

        pack();
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel */
        /* If Nimbus is not available, stay with the default look and feel. */
        try {
            // Picks Nimbus if it is installed; otherwise the loop ends with no change. Any failure
            // to load it is logged as SEVERE and the default look and feel stays.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(ProgressDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(ProgressDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(ProgressDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(ProgressDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }

        /* Create and display the dialog */
        java.awt.EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Standalone launch: a modal dialog whose parent is a new frame that is never
                // shown. The listener below ends the JVM when the window closes.
                ProgressDialog dialog = new ProgressDialog(new javax.swing.JFrame(), true);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                    @Override
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }

    // Variables declaration
    private javax.swing.JLabel jLabelMessage;
    private javax.swing.JProgressBar jProgressBar1;
    // End of variables declaration
}
