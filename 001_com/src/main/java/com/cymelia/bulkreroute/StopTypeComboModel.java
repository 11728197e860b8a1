/*
 * Combo box model listing the stop types ANY, STOP and PASS as StopTypeItem entries with localized
 * labels. A selection can be made with a StopType, a StopTypeItem or null, and it is resolved to
 * one of the model's own items, which getStopType then reads. The constructor selects the first
 * entry, so a selection exists from the start.
 */
package com.cymelia.bulkreroute;

import com.cymelia.fondamentali.combo.SortedComboBoxModel;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

public class StopTypeComboModel extends SortedComboBoxModel<StopTypeItem> {

    private final ResourceBundle testi;
    private final List<StopTypeItem> dati;

    private StopTypeComboModel(ResourceBundle testi) {
        super(null);

        this.testi = testi;
        this.dati = new ArrayList<>();
        dati.add(new StopTypeItem(testi, StopType.ANY));
        dati.add(new StopTypeItem(testi, StopType.STOP));
        dati.add(new StopTypeItem(testi, StopType.PASS));
        super.setObjects(dati);
        this.selectFirst();
    }

    public static StopTypeComboModel create(ResourceBundle texts) {
        return new StopTypeComboModel(texts);
    }

    @Override
    public void setSelectedItem(Object o) {
        // null resets the selection to the first entry. Objects of any other type are ignored and
        // leave the selection as it was.
        if (o == null) {
            selectFirst();
        } else {
            if (o instanceof StopType) {
                selectStopType((StopType) o);
            } else if (o instanceof StopTypeItem) {
                // An outside item with the same stop type is swapped for the instance held in
                // dati, so the selected object is always one of the model's own.
                for (StopTypeItem t : dati) {
                    if (t.getStopType() == ((StopTypeItem) o).getStopType()) {
                        super.setSelectedItem(t);
                        return;
                    }
                }
            }
        }
    }

    public void selectStopType(StopType type) {
        if (type == null) {
            selectFirst();
        } else {
            for (StopTypeItem t : dati) {
                if (t.getStopType() == type) {
                    super.setSelectedItem(t);
                    return;
                }
            }
        }
    }

    /**
     * dati keeps the order in which items were added, so this selects the ANY item.
     */
    public void selectFirst() {
        setSelectedItem(dati.get(0));
    }

    public StopType getStopType() {
        return getSelectedItem().getStopType();
    }
}
