/*
 * Copies selected cells of a JTable to the system clipboard as tab-separated text and pastes such
 * text as new rows of a StepUpTableModel. The constructor binds Ctrl+C and Ctrl+V on the table to
 * this listener, and actionPerformed dispatches on the command string. Before a pasted row reaches
 * the model, its first two cells are matched to a station ID and a trainset under the current code
 * type.
 */
package com.cymelia.micro.distribuzioni;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;

class StepUpDriverCopyPasteActionListener implements ActionListener {

    private String rowstring;
    private Clipboard system;
    private StringSelection stsel;
    private JTable jTable;
    private final StepUpTableModel stepUpTM;
    private IDatiTipoCodice tipoCodice;
    private final InterfacciaOrario io;

    public StepUpDriverCopyPasteActionListener(JTable jTable, StepUpTableModel stepUpTM, InterfacciaOrario io, IDatiTipoCodice tipoCodice) {
        this.jTable = jTable;
        this.stepUpTM = stepUpTM;
        this.io = io;
        this.tipoCodice = tipoCodice;

        KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK, false);
        KeyStroke paste = KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK, false);

        // Both bindings work only while the table itself has focus, and these command strings are
        // the ones actionPerformed compares against.
        this.jTable.registerKeyboardAction(this, "Copy", copy, JComponent.WHEN_FOCUSED);
        this.jTable.registerKeyboardAction(this, "Paste", paste, JComponent.WHEN_FOCUSED);

        system = Toolkit.getDefaultToolkit().getSystemClipboard();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().compareTo("Copy") == 0) {
            StringBuffer sbf = new StringBuffer();
            int[] selectedRows = jTable.getSelectedRows();

            // Rows are joined by newlines and each copied cell, the last included, is followed by
            // a tab, so a row with no threshold copies as S1\tT1\t5\t\t.
            for (int rowNumber : selectedRows) {
                if (sbf.length() > 0) {
                    sbf.append("\n");
                }
                int[] selectedCols = jTable.getSelectedColumns();

                for (int colNumber : selectedCols) {
                    if (colNumber > 0) { // salto la prima colonna, quella della selezione
                        Object cellValue = jTable.getValueAt(rowNumber, colNumber);
                        // A null cell becomes empty text, which paste later reads as no threshold.
                        sbf.append((cellValue == null) ? "" : cellValue);
                        sbf.append("\t");
                    }
                }
            }
            stsel = new StringSelection(sbf.toString());
            // The StringSelection also serves as its own clipboard owner.
            system.setContents(stsel, stsel);
        }
        if (e.getActionCommand().compareTo("Paste") == 0) {
            this.paste();
        }

    }

    /**
     * Splits the clipboard text into rows on newlines and cells on tabs. StringTokenizer drops
     * empty tokens, so blank lines vanish and an empty cell keeps no position: A\tB\t\t7 gives
     * three cells. If the clipboard holds no text, the exception is printed and, with no rows
     * read, nothing changes.
     */
    void paste() {
        int rownum = 0;

        int iMaxNumberOfColumns = 0;
        List<List<String>> dati = new ArrayList<>();
        try {
            String trstring = (String) (system.getContents(this).getTransferData(DataFlavor.stringFlavor));
            StringTokenizer st1 = new StringTokenizer(trstring, "\n");
            while (st1.hasMoreTokens()) {
                rowstring = st1.nextToken();
                StringTokenizer st2 = new StringTokenizer(rowstring, "\t");
                List<String> tmpList = new ArrayList<>();
                int colnum = 0;
                while (st2.hasMoreTokens()) {
                    String value = st2.nextToken();
                    tmpList.add(value);
                    colnum++;
                }
                if (colnum > iMaxNumberOfColumns) {
                    iMaxNumberOfColumns = colnum;
                }
                dati.add(tmpList);
                rownum++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (rownum == 0) {
            return;
        }

        // colonne attese: stazione, composizione, tempo, soglia (opzionale)
        for (List<String> v : dati) {
            // Rows with fewer than three cells are skipped, and cells past the fourth are ignored.
            if (v.size() < 3) {
                continue;
            }
            int trainsetnum_v = 0;
            int time;

            try {
                // The time is parsed untrimmed, and a non-integer time skips the row.
                time = Integer.parseInt(v.get(2));
            } catch (Exception ex) {
                continue;
            }
            Integer threshold = null;
            // A missing or blank fourth cell means no threshold, while a non-numeric one skips the
            // whole row instead of importing it without threshold.
            if (v.size() >= 4 && !v.get(3).trim().isEmpty()) {
                try {
                    threshold = Integer.parseInt(v.get(3).trim());
                } catch (Exception ex) {
                    continue;
                }

            }

            addRow(time, threshold, v.get(0), v.get(1));
        }

    }

    /**
     * Looks up the station ID by name in the map for the current code type, and the trainset
     * through trovaComposizione; if either lookup gives null, the row is dropped. Adding with
     * overwrite false keeps the time and threshold of a pair already in the table.
     */
    private void addRow(int time, Integer threshold, String selItemStazione, String selItemTipoDistro) {
        Integer idLocalita = io.getLocalita().getMappaNomi(tipoCodice.getID()).get(selItemStazione);
        IDatiComposizione selectedComposizione = io.getMateriale().getComposizioni().trovaComposizione(selItemTipoDistro, tipoCodice);
        if (idLocalita == null || selectedComposizione == null) {
            return;
        }
        StationTrainsetPair newRow = new StationTrainsetPair(idLocalita, selectedComposizione);
        StepUpValue value;
        if (threshold == null) {
            value = new StepUpValue(time);
        } else {
            value = new StepUpValue(time, threshold);
        }
        List<StationTrainsetPair> keys = new ArrayList<>();
        keys.add(newRow);
        stepUpTM.addValues(keys, value, false);
    }

    /**
     * Names pasted after this call are resolved under the new code type.
     */
    void aggiornaTipoCodice(IDatiTipoCodice selectedTipoCodice) {
        this.tipoCodice = selectedTipoCodice;
    }
}
