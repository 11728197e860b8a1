/*
 * Shows the model's date exceptions in a Swing list, taking the size from the cached exception set
 * and each element from the cached list built from that set. Both therefore hold the same entries
 * in date order.
 */
package com.cymelia.circolato.analisiNonPianificato;

import javax.swing.AbstractListModel;

public class ReportInputDatesListModel extends AbstractListModel<LocalDateInclusion>{

    private final ReportInputModel reportInputModel;

    public ReportInputDatesListModel(ReportInputModel reportInputModel) {
        this.reportInputModel = reportInputModel;
    }    
    
    @Override
    public int getSize() {
        return reportInputModel.getDateExceptions().size();
    }

    @Override
    public LocalDateInclusion getElementAt(int i) {
        return reportInputModel.getDateExceptionsList().get(i);
    }
        
}
