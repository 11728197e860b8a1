/*
 * Preview window for calculated minimum running times. It builds a table model from the results in
 * mrtd and puts any calculation errors from cmrt above the table. Apply hands the same results to
 * MultipleMinRunningTimeEditor, which writes them. The window's placement is restored from, and
 * saved to, the scenario data reached through trenoBase under the key
 * "MinRunningTimePreviewerFrame". Each closing path (title bar, Close, successful Apply) goes
 * through close, which saves that placement before disposing the window.
 */
package com.cymelia.micro;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.ErroreParametro;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;

/**
 * Shows the minimum running times calculated by Trilogy before they are applied: unchanged rows in
 * grey. Apply writes them in the timetable.
 */
public class MinRunningTimePreviewerFrame extends JFrame {

    /**
     * Kept only to reach the scenario data that holds this window's placement, both when opening
     * and in close.
     */
    private final TrenoBase trenoBase;

    public MinRunningTimePreviewerFrame(MultipleMicroRTCalculatorFrame parent, InterfacciaOrario interfacciaOrario, TrenoBase trenoBase,
            MultipleRunningTimeData mrtd, MultipleRTCalculator cmrt) {
        this.trenoBase = trenoBase;
        ResourceBundle testi = ResourceBundle.getBundle("com.cymelia.micro.testi", TrenoMain.lingua);
        setTitle(testi.getString("MinRunningTimePreviewerFrame.title"));
        // DO_NOTHING_ON_CLOSE together with the listener below makes the title-bar close run
        // close(), so the placement is saved exactly as it is with the buttons.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                close();
            }
        });

        MinRunningTimePreviewerTableModel tableModel = new MinRunningTimePreviewerTableModel(interfacciaOrario, mrtd, new String[] {
            testi.getString("MinRunningTimePreviewerFrame.train"), testi.getString("MinRunningTimePreviewerFrame.segment"),
            testi.getString("MinRunningTimePreviewerFrame.current"), testi.getString("MinRunningTimePreviewerFrame.calculated")});
        JTable table = new JTable(tableModel);
        table.setAutoCreateRowSorter(true);
        MinRunningTimePreviewerCellRenderer renderer = new MinRunningTimePreviewerCellRenderer(tableModel);
        // The model reports String for column 0 and Integer for every other column, so registering
        // the renderer for both classes routes every cell through it.
        table.setDefaultRenderer(String.class, renderer);
        table.setDefaultRenderer(Integer.class, renderer);
        getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
        // Calculation errors only add a label above the table; Apply stays available, so whatever
        // results were produced can still be written.
        if (cmrt.hasErrori())
            getContentPane().add(new JLabel(cmrt.getStringErrori()), BorderLayout.NORTH);

        JButton jButtonApply = new JButton(testi.getString("MinRunningTimePreviewerFrame.apply"));
        JButton jButtonClose = new JButton(testi.getString("MinRunningTimePreviewerFrame.close"));
        jButtonApply.addActionListener(e -> {
            MultipleMinRunningTimeEditor mmrte = new MultipleMinRunningTimeEditor(interfacciaOrario, mrtd);
            // Train results are handled first, then family results.
            try {
                mmrte.getTempiDiPercorrenzaMinimiTreni(true, false, null);
                mmrte.getTempiDiPercorrenzaMinimi(true, false, null);
            } catch (ErroreFamigliaNonValida | ErroreParametro ex) {
                // On an invalid family or a parameter error, the message is shown and the return
                // keeps the frame open; only a run with no exception reaches close.
                Dialogs.showMessageWithType(this, ex.getMessage(), testi.getString("CalcolatoreTempoPercorrenza.errore"), Dialogs.ERROR_MESSAGE_TYPE);
                return;
            }
            close();
        });
        jButtonClose.addActionListener(e -> close());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(jButtonApply);
        buttons.add(jButtonClose);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        // Centred on the parent first, so a window with no saved placement still opens in a
        // sensible spot; restoreWindow then applies any saved placement.
        setLocationRelativeTo(parent);
        WindowPlacement.restoreWindow(this, trenoBase.getScenarioData("MinRunningTimePreviewerFrame"));
    }

    private void close() {
        WindowPlacement.saveWindowState(this, trenoBase.getScenarioData("MinRunningTimePreviewerFrame"));
        dispose();
    }
}
