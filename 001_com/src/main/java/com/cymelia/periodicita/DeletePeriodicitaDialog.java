/*
 * Lists the calendar editor's services that no train periodicity and no family periodicity
 * references, lets the user multi-select them and deletes them by id. The constructor gathers the
 * referenced service ids from both sources, keeps the other services in mapServizi keyed by full
 * name, and fills the list sorted case-insensitively. The delete button and the window-closing
 * event reach the frame through DeleteButtonListener and DeleteDialogWindowListener, which call
 * deleteSelected and handleWindowClosing. Window placement is restored on open and saved on close
 * under the same key.
 */
package com.cymelia.periodicita;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.editor.MainWindowController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeletePeriodicitaDialog extends javax.swing.JFrame {

    private com.cymelia.database.InterfacciaOrario periodicitaGateway;
    private MainWindowController messages;
    private java.util.ResourceBundle testi;
    /**
     * Full service name to service id, for unassigned services only; the list shows these names
     * and deleteSelected maps a selected name back to the id it deletes.
     */
    private java.util.Map<String, Integer> mapServizi;
    private javax.swing.JButton jButtonDelete;
    private javax.swing.JLabel jLabelPeriodicitaNonAssegnate;
    private javax.swing.JList<String> jListPeriodicita;
    private javax.swing.JScrollPane jScrollPane1;

    public DeletePeriodicitaDialog(MainWindowController messages, InterfacciaOrario periodicitaGateway, java.util.ResourceBundle testi) {
        this.messages = messages;
        this.periodicitaGateway = periodicitaGateway;
        this.testi = testi;

        // Must run before the setText calls below, which replace the placeholder texts and need
        // the components created here.
        initComponents();

        setTitle(testi.getString("EliminaPeriodicitaMultiplo.title"));
        jLabelPeriodicitaNonAssegnate.setText(testi.getString("EliminaPeriodicitaMultiplo.periodicitaNonAssegnate"));
        jButtonDelete.setText(testi.getString("EliminaPeriodicitaMultiplo.eliminaSelezionate"));

        // Ids of services used by any train's periodicities; null ids are skipped.
        Set<Integer> idServiziAssegnati = new java.util.HashSet<>();
        for (TrenoRiferimento trRif : periodicitaGateway.getPeriodicitaTreni().getTreni()) {
            for (com.cymelia.strutture.DatiPeriodicitaTreno pe : periodicitaGateway.getTreni().getPeriodicita(trRif)) {
                if (pe.idServizio != null) {
                    idServiziAssegnati.add(pe.idServizio);
                }
            }
        }

        // Service ids referenced by each family's periodicities join the same set.
        for (Integer id : periodicitaGateway.getFamiglie().getAllFamilyIds()) {
            for (com.cymelia.strutture.DatiPeriodicitaFamiglia pe : periodicitaGateway.getFamiglie().getFamilyPeriodicities(id)) {
                idServiziAssegnati.add(pe.idServizio);
            }
        }

        mapServizi = new HashMap<>();
        List<String> nomiServiziNonAssegnati = new ArrayList<>();
        // A service is kept only when its id is in the set of neither source: with ids 3 and 7
        // referenced and services A=3 and B=5, only B is listed.
        for (Map.Entry<String, Integer> e : periodicitaGateway.getCalendarEditor().getFullNameIds().entrySet()) {
            if (!idServiziAssegnati.contains(e.getValue())) {
                mapServizi.put(e.getKey(), e.getValue());
                nomiServiziNonAssegnati.add(e.getKey());
            }
        }

        // Case-insensitive order, so names that differ only in case sort next to each other.
        Collections.sort(nomiServiziNonAssegnati, String.CASE_INSENSITIVE_ORDER);
        jListPeriodicita.setListData(nomiServiziNonAssegnati.toArray(new String[nomiServiziNonAssegnati.size()]));

        // Placement data is looked up under the same key that handleWindowClosing saves to.
        WindowPlacement.restoreWindow(this, messages.getDefaultData("EliminaPeriodicitaMultiplo"));
    }

    private void initComponents() {

        jLabelPeriodicitaNonAssegnate = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jListPeriodicita = new javax.swing.JList<>();
        jButtonDelete = new javax.swing.JButton();

        // DISPOSE_ON_CLOSE frees the frame when it is closed from the title bar; windowClosing
        // still fires first, so the placement is saved before disposal.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new DeleteDialogWindowListener(this));

        // Placeholder text, replaced from the resource bundle by the constructor.
        jLabelPeriodicitaNonAssegnate.setText("unassigned per");

        jScrollPane1.setViewportView(jListPeriodicita);

        jButtonDelete.setText("del");
        jButtonDelete.addActionListener(new DeleteButtonListener(this));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addComponent(jLabelPeriodicitaNonAssegnate)
                                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 490, Short.MAX_VALUE))
                        .addContainerGap())
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonDelete)
                        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jLabelPeriodicitaNonAssegnate)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 524, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jButtonDelete)
                        .addContainerGap())
        );

        pack();
    }

    /**
     * Deletes each selected service through the calendar editor, then closes the frame; with
     * nothing selected it shows an error and stays open so the user can pick again.
     */
    void deleteSelected(java.awt.event.ActionEvent evt) {
        if (jListPeriodicita.getSelectedIndices().length == 0) {
            Dialogs.showMessageWithType(this, testi.getString("EliminaPeriodicitaMultiplo.nessunaPeriodicitaSelezionata"), testi.getString("EliminaPeriodicitaMultiplo.errore"), Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }

        for (int indiceSelezionato : jListPeriodicita.getSelectedIndices()) {
            // Names are unique keys of mapServizi, so each selected name resolves to exactly one
            // id.
            String nomeServizio = jListPeriodicita.getModel().getElementAt(indiceSelezionato);
            periodicitaGateway.getCalendarEditor().deleteService(mapServizi.get(nomeServizio));
        }
        // dispose() does not fire windowClosing, so closing the frame this way does not save its
        // placement.
        dispose();
    }

    /**
     * Stores the current window placement so the next constructor call can restore it.
     */
    void handleWindowClosing(java.awt.event.WindowEvent evt) {
        WindowPlacement.saveWindowState(this, messages.getDefaultData("EliminaPeriodicitaMultiplo"));
    }
}
