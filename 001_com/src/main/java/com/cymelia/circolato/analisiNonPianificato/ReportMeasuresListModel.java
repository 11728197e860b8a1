/*
 * Swing list model over the input model's measures. Size and elements are read from the model on
 * every call, and this class fires no change events itself.
 */
package com.cymelia.circolato.analisiNonPianificato;

import javax.swing.AbstractListModel;

public class ReportMeasuresListModel extends AbstractListModel<ReportMeasure> {

    private final ReportInputModel reportInputModel;

    public ReportMeasuresListModel(ReportInputModel reportInputModel) {
        this.reportInputModel = reportInputModel;
    }

    @Override
    public int getSize() {
        return reportInputModel.getMeasures().size();
    }

    @Override
    public ReportMeasure getElementAt(int index) {
        return reportInputModel.getMeasures().get(index);
    }

}
