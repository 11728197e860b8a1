/*
 * Item listener for one name. Selecting its item adds the ID that the panel's trainset name map
 * gives for that name to the panel's selected-trainset set, and deselecting removes it; the map is
 * read at each event.
 */
package com.cymelia.micro.distribuzioni;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class StepUpDriverPanelClosure2 implements ItemListener {
    final String nome;
    final StepUpDriverPanel panel;

    StepUpDriverPanelClosure2(StepUpDriverPanel panel, String nome) {
        this.panel = panel;
        this.nome = nome;
    }

    @Override
    public void itemStateChanged(ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            panel.setTrainsetSelezionati.add(panel.mapNomiTrainset.get(nome));
        } else {
            panel.setTrainsetSelezionati.remove(panel.mapNomiTrainset.get(nome));
        }
    }
}
