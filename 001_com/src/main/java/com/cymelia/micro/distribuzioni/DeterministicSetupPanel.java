/*
 * Hosts two driver-setup subpanels side by side in a split pane, with driver performances on the
 * left and step-up values on the right, and acts only as a forwarder to them. The constructor
 * builds both subpanels, so they exist before initialize, the update methods or the getters
 * delegate to them. Data enters through initialize and the update methods, and it is read back
 * through the two getters, which return each subpanel's insertion-ordered map.
 */
package com.cymelia.micro.distribuzioni;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

public class DeterministicSetupPanel extends javax.swing.JPanel {

    private InterfacciaOrario io;
    private ResourceBundle testi;

    //Driver prestazioni
    private List<DatiTrainBundle> dgtList;
    /**
     * Creates new form DeterministicSetupPanel
     */
    public DeterministicSetupPanel() {
        initComponents();
    }

    /**
     * Stores the order-interface and text bundle, then initializes each subpanel. The performance
     * panel is handed a null bundle list here. Its bundles arrive separately through
     * updateTrainBundles.
     */
    void initialize(InterfacciaOrario io, ResourceBundle testi, IDatiTipoCodice tipoTreno) {
        this.io = io;
        this.testi = testi;

        //Driver prestazioni
        this.dgtList = null;
        this.deterministicDriverPerformancePanel.initialize(io, testi, this.dgtList);
        this.stepUpDriverPanel.initialize(io, testi, tipoTreno);
    }

    /**
     * Only the step-up panel reacts to a train-type change. Its station list, keyed by the type's
     * ID, is refreshed first, then its trainset list, then its table. The performance panel is
     * left unchanged.
     */
    void updateTipoCodice(IDatiTipoCodice tipoTreno) {
        this.stepUpDriverPanel.updateStationsList(tipoTreno.getID());
        this.stepUpDriverPanel.updateTrainsetsList(tipoTreno);
        this.stepUpDriverPanel.updateStepUpTable(tipoTreno);
    }

    //Driver prestazioni 
    LinkedHashMap<DatiTrainBundle, DeterministicTrainGroupPerformance> getDriverPerformancesMap() {
        // Returns whatever map the performance panel exposes. Being a LinkedHashMap, its iteration
        // follows insertion order.
        return this.deterministicDriverPerformancePanel.getDriverPerformancesMap();
    }

    /**
     * Same delegation for the step-up side, keyed by station and trainset pairs.
     */
    LinkedHashMap<StationTrainsetPair, StepUpValue> getStepUpDriverValuesMap() {
        return this.stepUpDriverPanel.getStepUpDriverValuesMap();
    }

    private void initComponents() {

        jSplitPane1 = new javax.swing.JSplitPane();
        deterministicDriverPerformancePanel = new com.cymelia.micro.distribuzioni.DeterministicDriverPerformancePanel();
        stepUpDriverPanel = new com.cymelia.micro.distribuzioni.StepUpDriverPanel();

        // The divider starts 440 px from the left. A resize weight of 0.4 hands 40% of any size
        // change to the left panel, so widening by 100 px gives it 40 px and the right panel 60
        // px.
        jSplitPane1.setDividerLocation(440);
        jSplitPane1.setResizeWeight(0.4);
        jSplitPane1.setLeftComponent(deterministicDriverPerformancePanel);
        jSplitPane1.setRightComponent(stepUpDriverPanel);

        // The 1000 and 656 gaps only set the panel's preferred width and height. The split pane
        // stretches to fill both directions.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 1000, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addComponent(jSplitPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 1000, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 656, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addComponent(jSplitPane1))
        );
    }

    // Variables declaration - do not modify                     
    private com.cymelia.micro.distribuzioni.DeterministicDriverPerformancePanel deterministicDriverPerformancePanel;
    private javax.swing.JSplitPane jSplitPane1;
    private com.cymelia.micro.distribuzioni.StepUpDriverPanel stepUpDriverPanel;
    // End of variables declaration                   

    public void updateTrainBundles(LinkedList<DatiTrainBundle> bundles) {
        // Forwards the bundle list unchanged to the performance panel.
        this.deterministicDriverPerformancePanel.updateTrainBundles(bundles);
    }

    void updateDriverPerformance(LinkedHashMap<DatiTrainBundle, DeterministicTrainGroupPerformance> performances) {
        this.deterministicDriverPerformancePanel.updateDriverPerformance(performances);
    }

    /**
     * Replaces the step-up panel's data with the given map.
     */
    void updateStepUpDriverData(LinkedHashMap<StationTrainsetPair, StepUpValue> stepUpValuesMap) {
        this.stepUpDriverPanel.updateStepUpDriverData(stepUpValuesMap);
    }
}
