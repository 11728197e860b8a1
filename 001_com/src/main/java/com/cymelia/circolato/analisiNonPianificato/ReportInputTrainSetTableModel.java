/*
 * Exposes the input model's train sets as PassageSlots rows, typed by the ReportInputTrainSet
 * class.
 */
package com.cymelia.circolato.analisiNonPianificato;

import com.cymelia.fondamentali.stato.PassageSlots;

public class ReportInputTrainSetTableModel extends PassageSlots<ReportInputTrainSet> {

    public ReportInputTrainSetTableModel(ReportInputModel model) {
        super(ReportInputTrainSet.class, model.getTrainSets());
    }

}
