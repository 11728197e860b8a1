/*
 * Opens a window with two stacked tables of network diagnostics, each backed by its own
 * DiagnosticaReteTM and drawn by its own DiagnosticaReteCellRenderer, with sorting and clipboard
 * support. The first constructor wires models, sorters and renderers; the second only builds the
 * components and restores the saved window placement. Window placement lives in this form's map
 * inside TrenoMain.defaultData.mappeForm, which either constructor creates on demand and which is
 * written back on close. Progress is shown through setProgressoMassimo and setProgresso, which
 * hand the text to the event thread.
 */
package com.cymelia.graforete;

import com.cymelia.fondamentali.TrainNumberComparator;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.TableClipboardHandler;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.stato.EditableTable;
import com.cymelia.main.TrenoMain;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultRowSorter;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

public class DiagnosticaReteForm extends BaseFrame implements DocumentHandle {

    /**
     * La TableModel per gestire la tabella dei dati
     */
    protected DiagnosticaReteTM drTM1;

    /**
     * Model of the second table, built with tabella1 false so its columns 5 to 14 get the Sosta
     * and Start headers.
     */
    protected DiagnosticaReteTM drTM2;

    /**
     * Each renderer keeps the row sorter of its table, so it must stay paired with the table it
     * was built for.
     */
    protected DiagnosticaReteCellRenderer drcr1;
    protected DiagnosticaReteCellRenderer drcr2;

    JScrollPane jScrollPane1;
    JScrollPane jScrollPane2;
    JTable jTableRisultati1;
    JTable jTableRisultati2;

    /**
     * Costruttore
     * 
     * @param testi i testi localizzati per il controllo
     * @param isColoreAbilitato true abilita i colori delle celle
     */
    public DiagnosticaReteForm(final ResourceBundle testi, final boolean isColoreAbilitato) {
        // Builds the tables with placeholder models first; the real models set just below replace
        // them.
        initComponents();
        this.setIconImage(TrenoMain.trenoNaming.getIconImage());
        this.setTitle(testi.getString("DiagnosticaReteForm.titolo"));
        drTM1 = new DiagnosticaReteTM(testi, true);
        drTM2 = new DiagnosticaReteTM(testi, false);
        jTableRisultati1.setModel(drTM1);
        jTableRisultati2.setModel(drTM2);
        // The sorter is created here for the current model, so the models must already be set; the
        // renderers read it back below, so this must come before they are built.
        jTableRisultati1.setAutoCreateRowSorter(true);
        jTableRisultati2.setAutoCreateRowSorter(true);
        try {
            // Column 0 sorts with TrainNumberComparator and column 2 case-insensitively; if the
            // sorter is not a DefaultRowSorter the cast fails and the default comparators stay.
            javax.swing.DefaultRowSorter rowSorter = (DefaultRowSorter) jTableRisultati1.getRowSorter();
            rowSorter.setComparator(0, new TrainNumberComparator<>());
            rowSorter.setComparator(2, String.CASE_INSENSITIVE_ORDER);
        } catch (ClassCastException ignore) {
        }
        try {
            javax.swing.DefaultRowSorter rowSorter = (DefaultRowSorter) jTableRisultati2.getRowSorter();
            rowSorter.setComparator(0, new TrainNumberComparator<>());
            rowSorter.setComparator(2, String.CASE_INSENSITIVE_ORDER);
        } catch (ClassCastException ignore) {
        }
        // Ottiene la mappa di questa Form, se non esiste la crea
        if (TrenoMain.defaultData.mappeForm.get("DiagnosticaReteForm") == null) {
            TrenoMain.defaultData.mappeForm.put("DiagnosticaReteForm", new HashMap<>());
        }
        // The renderer holds this sorter object; setting another model later, which makes JTable
        // create a new sorter, would leave the renderer converting rows with the old one.
        drcr1 = new DiagnosticaReteCellRenderer(jTableRisultati1.getRowSorter(), true, isColoreAbilitato);
        // Registered for Object.class, which serves the String columns, and for the Integer and
        // Double columns, which JTable would otherwise give its own number renderers.
        jTableRisultati1.setDefaultRenderer(Object.class, drcr1);
        jTableRisultati1.setDefaultRenderer(Integer.class, drcr1);
        jTableRisultati1.setDefaultRenderer(Double.class, drcr1);
        drcr2 = new DiagnosticaReteCellRenderer(jTableRisultati2.getRowSorter(), false, isColoreAbilitato);
        jTableRisultati2.setDefaultRenderer(Object.class, drcr2);
        jTableRisultati2.setDefaultRenderer(Integer.class, drcr2);
        jTableRisultati2.setDefaultRenderer(Double.class, drcr2);

        // Each table gets its own TableClipboardHandler; the created objects are not stored.
        new TableClipboardHandler(jTableRisultati1);
        new TableClipboardHandler(jTableRisultati2);
    }

    /**
     * Builds only the components, restores the saved placement and sets the title from the
     * controller's texts; the tables keep the placeholder models from initComponents and get no
     * renderers.
     */
    public DiagnosticaReteForm(final DiagnosticaRete controller) {
        initComponents();
        // Ottiene la mappa di questa Form, se non esiste la crea
        if (TrenoMain.defaultData.mappeForm.get("DiagnosticaReteForm") == null) {
            TrenoMain.defaultData.mappeForm.put("DiagnosticaReteForm", new HashMap<>());
        }
        // Runs after the map is created above, so this lookup never yields null.
        com.cymelia.fondamentali.WindowPlacement.restoreWindow(this, TrenoMain.defaultData.mappeForm
                .get("DiagnosticaReteForm"));
        this.setTitle(controller.testi.getString("DiagnosticaReteForm.titolo"));
    }

    /**
     * Inizializza i componenti del Form.
     */
    private void initComponents() {
        jScrollPane1 = new JScrollPane();
        // Both tables are EditableTable instances; the 4 x 4 models of nulls below are only
        // placeholders.
        jTableRisultati1 = new EditableTable();
        jScrollPane2 = new JScrollPane();
        jTableRisultati2 = new EditableTable();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Closing goes through formWindowClosing so the placement is saved before the window is
        // disposed.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jScrollPane1.setBorder(BorderFactory.createEtchedBorder());

        jTableRisultati1.setModel(new DefaultTableModel(new Object[][] {
                {
                        null, null, null, null
                },
                {
                        null, null, null, null
                },
                {
                        null, null, null, null
                },
                {
                        null, null, null, null
                }
        }, new String[] {
                "Title 1", "Title 2", "Title 3", "Title 4"
        }));
        jScrollPane1.setViewportView(jTableRisultati1);

        jScrollPane2.setBorder(BorderFactory.createEtchedBorder());

        jTableRisultati2.setModel(new DefaultTableModel(new Object[][] {
                {
                        null, null, null, null
                },
                {
                        null, null, null, null
                },
                {
                        null, null, null, null
                },
                {
                        null, null, null, null
                }
        }, new String[] {
                "Title 1", "Title 2", "Title 3", "Title 4"
        }));
        jScrollPane2.setViewportView(jTableRisultati2);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Both scroll panes share the full width, preferred 612 pixels, and stack vertically at
        // 242 pixels each, growing to fill the frame.
        layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING).addGroup(Alignment.TRAILING,
                layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(Alignment.TRAILING)
                        .addComponent(jScrollPane2, javax.swing.GroupLayout.Alignment.LEADING,
                                GroupLayout.DEFAULT_SIZE, 612, Short.MAX_VALUE)
                        .addComponent(jScrollPane1, javax.swing.GroupLayout.Alignment.LEADING,
                                GroupLayout.DEFAULT_SIZE, 612, Short.MAX_VALUE))
                        .addContainerGap()));
        layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup().addContainerGap()
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 242, Short.MAX_VALUE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 242, Short.MAX_VALUE).addContainerGap()));

        pack();
    }

    /**
     * Save dei dati della Form e distruggi la finestra
     * 
     * @param evt un WindowEvent
     */
    final void formWindowClosing(final WindowEvent evt) {
        // Uses the map created in the constructor; the event is not read, so close can pass null.
        WindowPlacement.saveWindowState(this, TrenoMain.defaultData.mappeForm.get("DiagnosticaReteForm"));
        this.dispose();
    }

    /**
     * Upper bound shown in the progress text, set by setProgressoMassimo and read when each queued
     * update runs.
     */
    private int progressoMassimo = 0;

    /**
     * Locks the window while the diagnostics are computed, showing how far they have gone out of
     * massimo steps. Called from the worker thread.
     */
    public void setProgressoMassimo(final int massimo) {
        // Stores the maximum, then resets the display to zero of it, e.g. "0 / 120".
        progressoMassimo = massimo;
        setProgresso(0);
    }

    public void setProgresso(final int progresso) {
        // Updates are queued to the event thread because they change the window; progresso is
        // captured now, but progressoMassimo is read when the update runs, so 5 and 40 give "5 /
        // 40".
        javax.swing.SwingUtilities.invokeLater(() -> setInAttesa(progresso + " / " + progressoMassimo));
    }

    /**
     * DA IMPLEMENTARE
     */
    @Override
    public void print() {
    }

    /**
     * DA IMPLEMENTARE
     */
    @Override
    public void save() {
    }

    /**
     * Acts like the window's close button: saves the placement and disposes the frame.
     */
    @Override
    public void close() {
        this.formWindowClosing(null);
    }
}
