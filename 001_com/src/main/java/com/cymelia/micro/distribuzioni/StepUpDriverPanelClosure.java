/*
 * Item listener for one name. Selecting its item adds the ID that the panel's station name map
 * gives for that name to the panel's selected-station set, and deselecting removes it; the map is
 * read at each event.
 */
package com.cymelia.micro.distribuzioni;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class StepUpDriverPanelClosure implements ItemListener {
    final String nome;
    final StepUpDriverPanel panel;

    StepUpDriverPanelClosure(StepUpDriverPanel panel, String nome) {
        this.panel = panel;
        this.nome = nome;
    }

    @Override
    public void itemStateChanged(ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            panel.setLocalitaSelezionate.add(panel.mapNomiLocalita.get(nome));
        } else {
            panel.setLocalitaSelezionate.remove(panel.mapNomiLocalita.get(nome));
        }
    }
}
