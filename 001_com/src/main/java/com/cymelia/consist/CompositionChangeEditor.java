/*
 * Opens one train's composition changes in a JTable backed by CompositionChangeTableModel. Editing
 * is allowed only when the scenario is editable and the licence has the Orario entitlement. As a
 * data listener, the window reloads the whole table on every refresh.
 */
package com.cymelia.consist;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;

/**
 * Window with the composition changes of one train along its path: from which station, which
 * composition and which rank. Editable only in an editable project with the timetable licence.
 */
public class CompositionChangeEditor extends BaseFrame implements AscoltatoreDati {

    private final TrenoRiferimento treno;
    private final CompositionChangeTableModel tableModel;

    public CompositionChangeEditor(ResourceBundle testi, TrenoBase trenoBase, IDatiTipoCodice tipoCodice, TrenoRiferimento treno) {
        this.treno = treno;
        InterfacciaOrario interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);
        boolean editabile = trenoBase.scenario.editabile && TrenoMain.getLicense().hasEntitlement("Orario");
        tableModel = new CompositionChangeTableModel(testi, interfacciaOrario, treno, tipoCodice, editabile);
        JTable table = new JTable(tableModel);
        // Editors are attached to model columns 2, 3 and 4 by position, so these indices must
        // match the model's column order.
        tableModel.setColumnEditors(table.getColumnModel().getColumn(2), table.getColumnModel().getColumn(3),
                table.getColumnModel().getColumn(4));
        getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
        setTitle(testi.getString("EditorCambioComposizione.siglaComposizione"));
        // Closing only disposes this frame; closeEditor does the same for callers.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * EditorOrarioFamiglia compares this reference with == to decide whether to reuse the window.
     */
    public TrenoRiferimento getTreno() {
        return treno;
    }

    public void closeEditor() {
        dispose();
    }

    @Override
    public void dataRefreshed(FiltroTreni dati) {
        // Every refresh reloads all rows, whatever the filter.
        tableModel.fireTableDataChanged();
    }

    @Override
    public void aggiornaBottoneSalva() {
    }
}
